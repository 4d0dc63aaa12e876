package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is used to handle Beep actions in the GPIO Map
 * 
 */
public class BeepAction extends LabelAction 
{ 
	/**
	 * Held within 1 to 5 by setBeepCount; read bypasses that clamp.
	 */
	private int beepCount = 1;

    private int intervalMs = 0;

    private int durationMs = 0;

	/**
	 * Beep actions are always latched.
	 */
	public BeepAction() 
    { 
        super("Beep", 18); 
        latched = true;
    }

    public void setBeepCount(int req)
    {
        beepCount = (req < 1) ? 1 : (req > 5) ? 5 : req;
    }

	public int getBeepCount()
	{
		return beepCount;
	}

	public String describe() 
	{ 
		return (name + " " + '\u0104' + beepCount + '\u0104' + " times.");
	}

	/**
	 * Reads the Entity's contents from the input stream
	 * into a new instance.
	 *
	 * @param stream The stream to read from.
	 * @exception IOException
	 */
	public GpioEntity read(DataInputStream stream) throws IOException
	{
		// Reads only the fields after the header that write emits; the leading short, id and
		// length are expected to be consumed by the caller.
		BeepAction ba = new BeepAction();
		ba.setGpioProperties(manager);
		ba.beepCount = stream.readShort();
		ba.intervalMs = stream.readInt();
		ba.durationMs = stream.readInt();
		return ba;
	}

	/**
	 * Writes the Entity's contents to an output stream.
	 *
	 * @param stream The stream to write to.
	 * @exception IOException
	 */
	public void write(DataOutputStream stream) throws IOException
	{
		// Record layout: short 0, int id, short 10 (byte count of the payload: 2 + 4 + 4), then
		// count, interval and duration; read must consume the payload in this order.
		stream.writeShort(0);
		stream.writeInt(id);
		stream.writeShort(10);
		stream.writeShort(beepCount);
		stream.writeInt(intervalMs);
		stream.writeInt(durationMs);
	}
}

/*
 * Action that holds a startup LED state clamped to 0-2 and an integer blink rate. read builds a
 * new instance from a byte and an int, while write first puts a zero short, the id and the short 5
 * before that same byte and int, so read expects the stream to sit just past that header.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BlinkLedEntity extends AgmAction
{

    public int STATE_OFF = 0;
    public int STATE_ON = 1;
    public int STATE_BLINK = 2;
    public int DEFAULT_STATE = 1;

    private String[] STATE_NAMES = {"Off", "On", "Blink"};

    private int state = STATE_OFF;
    private int blinkRate = DEFAULT_STATE;

    public BlinkLedEntity()
    {
      super("Blink", 19);
      hasParameters = true;
    }

    public void setState(int aState)
    {
        // Clamps to the range 0-2, so -1 becomes 0 and 7 becomes 2, which keeps STATE_NAMES[state]
        // in getInfo within bounds.
        state = aState<STATE_OFF?STATE_OFF:aState>STATE_BLINK?STATE_BLINK:aState;
    }

    public int getStartupState()
    {
      return state;
    }

    public void setBlinkRate(int aBlinkRate)
    {
      blinkRate = aBlinkRate;
    }

    public int getBlinkRate()
    {
      return blinkRate;
    }

    @Override
    public String getInfo()
    {
      return " Set state for \u0100Online Led/Lamp\u0100 to \u0100" + STATE_NAMES[state] + '\u0100';
    }

    @Override
    public GpioEntity read(DataInputStream in) throws IOException
    {
        BlinkLedEntity entity = new BlinkLedEntity();
        // readByte is signed, so a stored 0xFF reads as -1 and is clamped to Off.
        int aState = in.readByte();
        entity.setState(aState);
        int aRate = in.readInt();
        entity.setBlinkRate(aRate);
        return entity;
    }

    @Override
    public void write(DataOutputStream out) throws IOException
    {
        out.writeShort(0);  // source
        out.writeInt(id);
        out.writeShort(5);
        out.writeByte(state);
        out.writeInt(blinkRate);
    }

}

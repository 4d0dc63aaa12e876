/*
 * Models an input event carrying one byte (0 to 255), which getCode adds to the event code and
 * describe shows as a character or hex.
 */
package com.dalvivik.pma.gpio;

public class UcpDataIn extends BinaryEvent
{
	//
	// attributes
	//
	public static int MIN_VALUE = 0x00;
	public static int MAX_VALUE = 0xFF;

	private int value = MIN_VALUE;

	public UcpDataIn()
	{
		this(0x0000);
		try
		{
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public UcpDataIn(int value)
	{
		super("UCP Data In", 0x00020100);
		setFileVersion(4);
		// The remainder maps 300 to 44; a negative argument gives a negative remainder, which
		// setValue ignores, leaving 0.
		setValue(value % (MAX_VALUE + 1));
		invertible = true;
	}

	public void setValue(int value)
	{
		if ((value < 0x00) || (value > 0xFF))
			return;
		else
		{
			if (this.value != value)
			{
				this.value = value;
			}
		}
	}

	public int getValue()
	{
		return this.value;
	}

	public String describe()
	{
		return "UCP Data In - value = \u0104" + (value > 0x7F ? "0x" + Integer.toHexString(value).toUpperCase() : "" + (char) value) + '\u0104';
	}

	public int getCode()
	{
		// For example, value 0x41 gives 0x00020141.
		return 0x00020100 + this.value;
	}

	private void init() throws Exception
	{}
}

/*
 * Prints byte arrays as hex and character dump lines on standard output when tracing is on. The
 * enabled flag is static, so one instance built with CTRLPORT_TRACE set turns dumps on for all
 * instances.
 */
package com.dalvivik.pma.ctrlport;

public class HexTrace
{
    public static boolean enabled = false;

    public HexTrace ()
    {
	// Enable tracing when the system property is set to anything
	// other than "off".

	if (!"off".equals (System.getProperty ("CTRLPORT_TRACE", "off")))
	{
	    enabled = true;
	}
    }

    public void dump (byte b[], int len, String prefix)
    {
	String hexDump = "";
	String charDump = "";

	if (len == 0 || !enabled)
	{
	    return;
	}

	for (int i = 0; i < len; i++)
	{
	    if (b[i] < 16)
	    {
		hexDump += "0";
	    }
	    hexDump += (Integer.toHexString (b[i]) + " ");

	    if (b[i] >= 32)
	    {
		charDump += (char) b[i];
	    }
	    else
	    {
		charDump += ".";
	    }
	    if (i % 16 == 15 || i + 1 == len)
	    {
		if (i + 1 == len)
		{
		    // Pads a short last line with three spaces per missing byte, so the character column
		    // lines up, e.g. 11 pads for 5 bytes.
		    for (int j = 0; j < 15 - (i % 16); j++)
		    {
			hexDump += "   ";
		    }
		}

		System.out.println (prefix + hexDump + "(" + charDump + ")");
		hexDump = "";
		charDump = "";
	    }
	}
    }

    public void dump (byte b[], String prefix)
    {
	this.dump (b, b.length, prefix);
    }
}

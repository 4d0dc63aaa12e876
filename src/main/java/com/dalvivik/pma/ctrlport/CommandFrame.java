package com.dalvivik.pma.ctrlport;

public class CommandFrame
{
    public String name = null;
    public byte pattern[] = null;
    public int length = 0;

    /**
     * @param n command/data frame name of 4 or 8 characters.  In an 8
     *  character name the last 4 characters name a data extension.
     */
    public CommandFrame (String n)
    {
	setName (n);
    }


    /**
     * Checks whether the frame pattern ends at index pos of b, so pos is an end index that can
     * equal the array length.
     */
    public boolean matchesAt (byte b[], int pos)
    {
	boolean matches = true;

	if (pos < length)
	{
	    matches = false;
	}
	else
	{
	    for (int i = 0; i < length; i++)
	    {
		if (pattern[i] != b[pos - length + i])
		{
		    matches = false;
		    break;
		}
	    }
	}
	return (matches);
    }

    public void setName (String n)
    {
	byte bytes[] = n.getBytes ();
	name = n;
	length = n.length ();
	// The pattern is 0x01 and the four-character ID, then for an eight-character name 0x02 and the
	// four-character extension. For example, "PANLPLLB" gives 10 bytes.
	if (length == 8)
	{
	    pattern = new byte[10];
	    pattern[5] = 2;			   // means next 4 are data extension
	    for (int i = 0; i < 4; i++)
	    {
		pattern[6 + i] = bytes[4 + i];
	    }
	    length += 2;
	}
	else
	{
	    pattern = new byte[5];
	    length++;
	}

	// The ID bytes come from the first four bytes of the name, so a name shorter than four bytes
	// throws.
	for (int i = 0; i < 4; i++)
	{
	    pattern[0] = 1;			   // means next 4 are command ID
	    pattern[1 + i] = bytes[i];
	}
    }

    public void setSuffix (String s)
    {
	// Keeps the command ID and replaces the data extension.
	String mergeOld = name.substring (0, 4);
	setName (mergeOld + s);
    }


    /**
     * Tests the last pattern byte for '$'.
     */
    public boolean endsWithTerminator ()
    {
	if (pattern[length - 1] == '$')
	{
	    return (true);
	}
	return (false);
    }
}

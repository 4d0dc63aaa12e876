/*
 * Encodes a stream name into a tagged byte form and checks whether received data ends with it.
 * updateName sets nameArray and arrayLen, and equalsEnd and isEvent read them, so both reflect the
 * last name set.
 */
package com.dalvivik.pma.ctrlport;

public class PmaStreamName
{
    public String   name = null;
    public byte[]   nameArray = null;
    public int      arrayLen = 0;

    public PmaStreamName(String streamName)
    {
        updateName(streamName);
    }

    /**
     * Compares against the last arrayLen bytes of b[0..len); for example, a 5-byte encoding with
     * len 12 is checked against b[7..11].
     */
    public boolean equalsEnd(byte[] b, int len)
    {
        if (len < this.arrayLen)
            return false;

        for (int i=0; i<this.arrayLen; i++)
        {
            if (this.nameArray[i] != b[len-this.arrayLen+i])
                return false;
        }

        return true;
    }

    /**
     * The name needs at least four bytes. ABCDEFGH encodes as 0x01 A B C D 0x02 E F G H, and names
     * of any other length keep only 0x01 A B C D.
     */
    public void updateName(String streamName)
    {
        byte[] bb = streamName.getBytes();
        this.name = streamName;
        this.arrayLen = streamName.length();

        if (this.arrayLen == 8)
        {
            this.nameArray = new byte[10];
            this.nameArray[5] = 0x2;

            for (int i=0; i<4; i++)
                this.nameArray[6+i] = bb[4+i];

            // arrayLen is the length of the encoded name, e.g. 8 + 2 = 10 or 4 + 1 =
            // 5.
            this.arrayLen += 2;
        }
        else
        {
            this.nameArray = new byte[5];
            this.arrayLen = 5;
        }

        for (int i=0; i<4; i++)
        {
            this.nameArray[0] = 0x1;
            this.nameArray[1+i] = bb[i];
        }
    }

    public void updateSecondary(String name)
    {
        // Keeps the first four characters, so a four-character suffix gives the two-part encoding.
        String oldname = this.name.substring(0, 4);

        updateName(oldname+name);
    }

    public boolean isEvent()
    {
        if (this.nameArray[this.arrayLen-1] == (byte)'$')
            return true;

        return false;
    }
}

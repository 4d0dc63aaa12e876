/*
 * Collects a stream's text into one string for a caller that polls isComplete and then reads
 * getData. In UTF-8 mode the incomplete trailing bytes of each chunk are held in pending and put
 * in front of the next chunk. complete decodes whatever is still held.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TextStreamConsumer implements StreamConsumer
{
    private Printer printer = null;
    private String data = "";
    private boolean complete = false;
    private byte[] pending = new byte[0];

    public TextStreamConsumer(Printer printer)
    {
        this.printer = printer;
    }

    @Override
    public void handleStreamData(String streamName, byte[] data)
    {
        // Bytes of a UTF-8 sequence split across chunks are held until the rest arrives.
        if(printer.isUTF8())
        {
            try
            {
                byte[] buf = Arrays.copyOf(pending, pending.length + data.length);
                System.arraycopy(data, 0, buf, pending.length, data.length);
                int cut = completeLength(buf);
                pending = Arrays.copyOfRange(buf, cut, buf.length);
                String tempStr = new String(buf, 0, cut, "UTF-8");
                // Each decoded piece is also echoed to standard output.
                System.out.println(tempStr);
                this.data += tempStr;
            }
            catch(UnsupportedEncodingException e)
            {
                System.out.println("UTF-8 Encoding Error");
            }
        }
        else
        {
            // Without UTF-8, decodes with the platform default charset.
            this.data += new String(data);
        }
    }

    /**
     * Returns how many leading bytes end on a whole character, looking back at most three bytes.
     * For a buffer ending E2 82, 0x82 is a continuation byte, and 0xE2 needs 3 bytes but only 2
     * remain, so the cut falls at the 0xE2.
     */
    private static int completeLength(byte[] b)
    {
        for(int i = b.length - 1; i >= 0 && i >= b.length - 3; i--)
        {
            int c = b[i] & 0xFF;
            if((c & 0xC0) == 0x80)
                continue;
            int need = c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : c >= 0xC0 ? 2 : 1;
            return (b.length - i < need) ? i : b.length;
        }
        return b.length;
    }

    @Override
    public void complete(String streamName)
    {
        if(pending.length > 0)
        {
            // Held bytes are decoded as they stand, so an incomplete sequence turns into
            // replacement characters.
            this.data += new String(pending, Charset.forName("UTF-8"));
            pending = new byte[0];
        }
        this.complete = true;
    }

    @Override
    public Printer getPrinter()
    {
        return this.printer;
    }

    public boolean isComplete()
    {
        return this.complete;
    }

    public String getData()
    {
        return this.data;
    }
}

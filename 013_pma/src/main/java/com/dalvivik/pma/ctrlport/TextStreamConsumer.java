package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;

import java.io.UnsupportedEncodingException;

public class TextStreamConsumer implements StreamConsumer
{
    private Printer printer = null;
    private String data = "";
    private boolean complete = false;

    public TextStreamConsumer(Printer printer)
    {
        this.printer = printer;
    }

    @Override
    public void handleStreamData(String streamName, byte[] data)
    {
        // Each chunk is decoded on its own, so a UTF-8 sequence split across chunks would not
        // decode right.
        if(printer.isUTF8())
        {
            try
            {
                String tempStr = new String(data,"UTF-8");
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
            // Uses the platform default charset.
            this.data += new String(data);
        }
    }

    @Override
    public void complete(String streamName)
    {
        // Only set and never cleared, so one instance serves a single stream.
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

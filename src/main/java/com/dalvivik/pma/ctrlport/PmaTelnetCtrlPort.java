/*
 * Control port over a plain TCP socket. Set the host name and port, call init to connect, then
 * move raw bytes with writeBytes and readBytes, each logged to trace when set; closePort ends the
 * session.
 */
package com.dalvivik.pma.ctrlport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class PmaTelnetCtrlPort extends DefaultCtrlPort
{
    protected String hostName;
    protected int port;

    private Socket skt;

    // inbound
    protected DataInputStream in;
    // outbound
    protected DataOutputStream out;

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getHostName()
    {
        return (this.hostName);
    }

    public void setPort(int rawPort)
    {
        this.port = rawPort;
    }

    /**
     * Returns false when the close throws, including when init never ran; the socket reference is
     * cleared either way.
     */
    public boolean closePort()
    {
        if (trace!=null)
            trace.flush();
        try
        {
            this.skt.close();
            this.skt = null;
            return true;
        }
        catch (Exception e)
        {
            this.skt = null;
            return false;
        }
    }

    public int init() throws Exception
    {
        this.skt = new Socket(this.hostName, this.port);

        // Turns off Nagle buffering so short command writes go out at once.
        this.skt.setTcpNoDelay(true);

        this.in  = new DataInputStream(new BufferedInputStream(this.skt.getInputStream()));
        this.out = new DataOutputStream(this.skt.getOutputStream());

        return 0;
    }

    /**
     * retries counts extra attempts after the first: with 2 it writes up to three times and then
     * rethrows the last IOException.
     */
    public void writeBytes(byte[] b, int retries) throws IOException
    {
        boolean writeComplete = false;

        if (trace != null)
            trace.putBytes(b, ">  ");

        while (!writeComplete)
        {
            try
            {
                this.out.write(b);

                // The write idle timer restarts only after a successful write.
                this.writeIdleStart = System.currentTimeMillis();

                writeComplete = true;
            }
            catch (IOException ioe)
            {
                if (retries-- <= 0)
                {
                    throw ioe;
                }
            }
        }
    }

    /**
     * Checks available first so it does not wait for data, and returns 0 when nothing is buffered.
     * It makes up to three attempts and, after each IOException, asks the parent to reset the port
     * if the parent is open; if every attempt fails, an open parent's printer gets error 59.
     */
    public int readBytes(byte[] b)
    {
        int val = 0;
        int attempts = 0;
        boolean readComplete = false;

        while ( (!readComplete) && (attempts < 3) )
        {
            try
            {
                if (this.in.available() == 0) {
                    val = 0;
                } else {
                    val = this.in.read(b);
                    this.readIdleStart = System.currentTimeMillis();
                }
                readComplete = true;
            }
            catch (IOException ioe)
            {
                if (this.parent.isOpen()) {
                    this.parent.resetCtrlPort(true, 0);
                }
            }
            attempts++;
        }
        if (!readComplete) {
            if (this.parent.isOpen()) {
                this.parent.getPrinter().setError(59);
            }
        }
        if (trace!=null)
            trace.putBytes(b, val, "<  ");

        return val;
    }

    @Override
    public int available() throws IOException
    {
        // Reports 0 before init has created the stream.
        return (this.in == null ? 0 : this.in.available());
    }


}

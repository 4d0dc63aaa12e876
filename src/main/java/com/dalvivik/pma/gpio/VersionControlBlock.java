/*
 * Reads and writes the version information text held by one VersionControlBase. That object is
 * static, so every VersionControlBlock shares it.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.versionctrl.VersionControlBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VersionControlBlock extends GpioBlock
{
    private final static VersionControlBase vcb = new VersionControlBase();

    public VersionControlBlock()
    {
        id = 32771;
        name = "Version Control Block";
    }

    public VersionControlBase getVersionControlBase()
    {
        return vcb;
    }

    /***************************************************************************
     * implement methods from gpioBlock
     **************************************************************************/
    public void readProperties(DataInputStream dis) throws IOException
    {
        // The leading short is read and discarded; writeProperties writes 0 in its place.
        dis.readShort();

        // Reads exactly 44 bytes, so the text from getVersionInfo must be 44 chars long for
        // writeProperties output to read back. writeBytes keeps only the low byte of each char.
        byte[] tBuf = new byte[44];
        dis.readFully(tBuf);
        vcb.setVersionInfo(new String(tBuf));
    }

    public void writeProperties(DataOutputStream dos) throws IOException
    {
        dos.writeShort(0);

        dos.writeBytes(vcb.getVersionInfo());

    }
}

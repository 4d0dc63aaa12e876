/*
 * Named port configuration holding an index, a flag word, an interface type and a Vector of
 * ConfigEntry records. write emits 16-bit header fields, the length-prefixed name, the interface
 * type and the entry count, then hands each entry to ConfigEntry.write. The stream constructor
 * reads the same layout back and builds each entry with ConfigEntry's stream constructor. Equality
 * depends on the name alone, and toString uses interfaceType as an index into INTERFACE_NAMES.
 */
package com.dalvivik.pma.cst;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PortConfig {

    public static final int DEFAULT_INTERFACE  = 0;

    public static final int INTERFACE_ACTIVE   = 0;
    public static final int INTERFACE_SERIAL   = 1;
    public static final int INTERFACE_PARALLEL = 2;    
    public static final int INTERFACE_NETWORK  = 3;

    public static final String[] INTERFACE_NAMES = { "Active", "Serial", "Parallel", "Network" };

    /**
     * Mask covering the low eight flag bits.
     */
    public static final int ALL_FLAGS = 0x000000FF;

    private int reserved = 0;
    /**
     * Stays -1 until setIndex is called. write sends it as 0xFFFF and read sign-extends it back to
     * -1.
     */
    private int index    = -1;
    private String name = "";
    private int flags = 0;
    private int interfaceType = DEFAULT_INTERFACE;

    private Vector entries = new Vector();

    public PortConfig() {}
    public PortConfig(String name) { this.name = name; }
    public PortConfig(DataInputStream din) throws IOException {
        read(din);
    }

    public Vector getEntries() {
        return entries;
    }

    /**
     * Stores the caller's Vector itself, so later addEntry calls and getEntries work on that same
     * object.
     */
    public void setEntries(Vector entries) {
        this.entries = entries;
    }

    public void addEntry(ConfigEntry configEntry) {
        entries.addElement(configEntry);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setInterfaceType(int interfaceType) {
        this.interfaceType = interfaceType;
    }

    public int getInterfaceType() {
        return interfaceType;
    }  

    public void addFlags(int newFlags) {
        flags |= newFlags;
    }

    public int getFlags() {
        return flags;
    }

    public void removeFlags(int removeFlags) {
        // Clears only the given bits: flags 0x0F with 0x05 removed leaves 0x0A.
        flags &= ~removeFlags;
    }

    /**
     * Two ports with the same name are equal whatever their index, flags, interface type or
     * entries.
     */
    public boolean equals(Object o) {
        boolean status = false;
        if (o instanceof PortConfig) {
            status = this.name.equals(((PortConfig) o).getName());
        }
        return status;
    }

    public String toString() {
        StringBuffer description = new StringBuffer();
        description.append(name)
                   .append(" - Interface: ")
                   .append(INTERFACE_NAMES[interfaceType]);
        return description.toString();
    }

    public void write(DataOutputStream dout) throws IOException {
        dout.writeShort(reserved);
        dout.writeShort(index);
        // Flags go out in 16 bits, so bits above 15 are dropped. read sign-extends, so 0x8000
        // comes back as -32768.
        dout.writeShort(flags);
        dout.writeShort(name.length());
        dout.writeBytes(name);
        dout.writeShort(interfaceType);
        // The count precedes the entries so that read knows how many ConfigEntry records follow.
        dout.writeShort(entries.size());

        Enumeration connections = entries.elements();
        while (connections.hasMoreElements()) {
            ConfigEntry cnx = (ConfigEntry) connections.nextElement();
            cnx.write(dout);
        }
    }

    private void read(DataInputStream din) throws IOException {
        reserved = din.readShort();
        index    = din.readShort();
        flags    = din.readShort();

        byte[] name = new byte[din.readShort()];
        // readFully blocks until the whole name has been read, so later fields stay aligned.
        din.readFully(name);
        this.name = new String(name);

        interfaceType = din.readShort();

        // A count of zero, or a negative value from the signed short, adds no entries.
        int count = din.readShort();
        for (int i=0; i < count; i++) {
            // Entries are appended to the Vector made by the field initializer, so a freshly read
            // port holds exactly the entries in the stream.
            entries.add(new ConfigEntry(din));
        }
    }

}

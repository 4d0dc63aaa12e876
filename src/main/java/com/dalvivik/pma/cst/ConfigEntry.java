/*
 * Key/value configuration record with a numeric code and an integer hash; equals and hashCode use
 * only the hash. write produces a length-prefixed key, a 16-bit code, a length-prefixed hash
 * section and a length-prefixed value, and the stream constructor reads that same layout back.
 */
package com.dalvivik.pma.cst;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConfigEntry {

    /**
     * Masks for the top four bits of an int. FLAG_SIGN is the sign bit, so its int value is
     * negative.
     */
    public static final int FLAG_NONE  = 0x00000000;
    public static final int FLAG_SIGN  = 0x80000000;
    public static final int FLAG_BIT30 = 0x40000000;
    public static final int FLAG_BIT29 = 0x20000000;
    public static final int FLAG_BIT28 = 0x10000000;

    public int code    = 0;
    public String key   = "";
    public String value = "";
    public int hash   = 0;

    public ConfigEntry() {}
    public ConfigEntry(String key, String value) {
        this.key   = key;
        this.value = value;
    }
    public ConfigEntry(DataInputStream din) throws IOException {
        read(din);
    }

    public boolean equals(Object o) {
        boolean status = false;
        if (o instanceof ConfigEntry) {
            if (o == this) {
                status = true;
            } else {
                // Different keys with the same hash compare equal; hashCode returns the hash as well.
                status = this.hash == ((ConfigEntry) o).hash;
            }
        }
        return status;
    }

    public int hashCode() {
        return hash;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(key).append(" -> ").append(value);
        return s.toString();
    }

    public void write(DataOutputStream dout) throws IOException {
        // Lengths go out as 16-bit counts. writeBytes keeps only the low byte of each char, so
        // each length equals the number of bytes written.
        dout.writeShort(key.length());
        dout.writeBytes(key);

        // writeShort keeps only the low 16 bits of code, and read sign-extends them, so 0x8000
        // comes back as -32768.
        dout.writeShort(code);

        // only the top byte of the hash is written
        dout.writeShort(1);
        dout.writeByte(hash >> 24);

        dout.writeShort(value.length());
        dout.writeBytes(value);
    }

    private void read(DataInputStream din) throws IOException {
        // A zero length leaves key at its default empty string.
        byte[] key = new byte[din.readShort()];
        if (key.length > 0) {
            din.readFully(key);
            this.key = new String(key);
        }

        this.code = din.readShort();      

        int size = din.readShort();
        if (size > 0) {
            byte[] hash = new byte[size];
            din.readFully(hash);
            for (int i=0; i < hash.length; i++) {
                // With the single byte that write produces, that byte moves to the top of the int:
                // a hash of 0x12345678 is written as 0x12 and read back as 0x12000000.
                this.hash = (hash[i] << (24 - (8 * i)));
            }
        }
        // The value is always read; a zero length yields an empty string.
        byte[] value = new byte[din.readShort()];
        din.readFully(value);
        this.value = new String(value);
    }

}

/*
 * Keeps the configuration password as block 32769; the password is trimmed on set and cleared by
 * afterLoad. The payload holds the BitScrambler encoding of the password, and nothing is written
 * for an empty password. The scrambler's table index is reset before each encode and decode, so
 * neither depends on where an earlier call left it.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.dalvivik.pma.scramble.BitScrambler;

/**
 * Holds the configuration password, stored through BitScrambler.
 */
public class PasswordBlock extends BlockEntity
{
    private static final String   PASSWORD_BLOCK_NAME   = "Password Block";

    private String      password;


    public PasswordBlock (GpioProperties owner)
    {
        super (owner);

        password = "";
        id = 32769;
        name = PASSWORD_BLOCK_NAME;
    }


    public void setPassword (String pwd)
    {
        password = pwd.trim();
    }


    public String getPassword ()
    {
        return password;
    }


    public void afterLoad ()
    {
        password = "";
    }


    public void readPayload (DataInputStream dataStream) throws IOException
    {
        byte[]  pwdBuffer;

        BitScrambler.resetTableIndex ();

        // Every byte that available() reports is taken as the encoded password.
        pwdBuffer = new byte[dataStream.available()];
        dataStream.read (pwdBuffer);

        password = BitScrambler.decode (new String (pwdBuffer));
    }


    public void writePayload (DataOutputStream dataStream) throws IOException
    {
        if (password.length() > 0) {
            BitScrambler.resetTableIndex ();
            dataStream.write (BitScrambler.encode (password).getBytes());
        }
    }
}

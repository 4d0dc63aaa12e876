/*
 * Holds a password as block 32769 and stores it through ActionLog's encode and decode, calling
 * ActionLog.init before each. The body has no length prefix: reading takes every byte the stream
 * reports as available, and writing emits nothing for an empty password.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.messages.ActionLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//============================================================================
public class PasswordBlock extends AbstractGpioBlock {

    private static final String BLOCK_NAME = "Password Block";

    private String password = "";

    public PasswordBlock(GpioManager manager) {
        super(manager);

        id = 32769;
        name = BLOCK_NAME;
    }

    public void setPassword(String password) {
        // Surrounding whitespace is dropped; a null argument throws NullPointerException from
        // trim().
        this.password = password.trim();
    }

    public String getPassword() {
        return password;
    }

    public void reset() {
        password = "";
    }

    // ========================================================================
    // IO
    // ========================================================================

    public void readBody(DataInputStream data) throws IOException {
        // decode the stored password
        ActionLog.init();
        byte[] nameBytes = new byte[data.available()];  // rest of the stream

        data.read(nameBytes);
        // The bytes become a String with the platform default charset before decoding.
        password = ActionLog.decode(new String(nameBytes));
    }

    public void writeBody(DataOutputStream data) throws IOException {
        if (password.length() > 0) {    // only if needed
            // encode the password
            ActionLog.init();
            data.write(ActionLog.encode(password).getBytes());
        }
    }
}

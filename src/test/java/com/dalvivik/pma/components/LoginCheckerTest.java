package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web log-in check and password change on PpmLogin.xml. */
class LoginCheckerTest {

    @TempDir
    File dir;

    @BeforeEach
    void loginFile() throws Exception {
        Files.writeString(new File(dir, "PpmLogin.xml").toPath(),
            "<PpmLogin><LoginDatabase><UserDatabase>"
            + "<userid password=\"secret\" privilege=\"admin\">admin</userid>"
            + "</UserDatabase><MachineDatabase><ipAddressIncluded>127.0.0.1</ipAddressIncluded>"
            + "</MachineDatabase></LoginDatabase></PpmLogin>");
        System.setProperty("LOGINFILE_DIR", dir.getPath());
    }

    @AfterEach
    void clear() {
        System.clearProperty("LOGINFILE_DIR");
    }

    @Test
    void plainPasswordOfAnOlderFileStillLogsIn() {
        assertEquals(30, new LoginChecker("admin", "secret", "127.0.0.1").getAccessLevel());
        assertEquals(0, new LoginChecker("admin", "wrong", "127.0.0.1").getAccessLevel());
    }

    @Test
    void changedPasswordIsStoredHashedAndLogsIn() throws Exception {
        assertTrue(new LoginChecker().setPassword("admin", "n3wPass"));
        assertFalse(Files.readString(new File(dir, "PpmLogin.xml").toPath()).contains("n3wPass"));
        assertEquals(30, new LoginChecker("admin", "n3wPass", "127.0.0.1").getAccessLevel());
        assertEquals(0, new LoginChecker("admin", "secret", "127.0.0.1").getAccessLevel());
    }
}

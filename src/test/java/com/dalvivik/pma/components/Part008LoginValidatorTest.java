package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Remote login against PpmLogin.xml: user, password, privilege and allowed address ranges. */
class Part008LoginValidatorTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void loginFile() throws Exception {
        Files.writeString(dir.resolve("PpmLogin.xml"),
                "<root><LoginDatabase>"
                + "<UserDatabase><userid password=\"secret\" privilege=\"admin\">ann</userid>"
                + "<userid password=\"pw\" privilege=\"standard\">bob</userid></UserDatabase>"
                + "<MachineDatabase><ipAddressIncludeRange start=\"127.0.0.1\" end=\"127.0.0.9\"/>"
                + "<ipAddressExcluded>127.0.0.5</ipAddressExcluded></MachineDatabase>"
                + "</LoginDatabase></root>");
        System.setProperty("LOGINFILE_DIR", dir.toString());
    }

    @AfterAll
    static void clear() {
        System.clearProperty("LOGINFILE_DIR");
    }

    @Test
    void privilegeComesFromUserAndAddress() {
        assertEquals(30, new LoginValidator("ann", "secret", "127.0.0.2").authenticate());
        assertEquals(10, new LoginValidator("bob", "pw", "127.0.0.9").authenticate());
    }

    @Test
    void wrongPasswordGetsNothing() {
        assertEquals(0, new LoginValidator("ann", "guess", "127.0.0.2").authenticate());
    }

    @Test
    void addressOutsideRangeOrExcludedOnlyLogsIn() {
        assertEquals(1, new LoginValidator("ann", "secret", "127.0.1.2").authenticate());
        assertEquals(1, new LoginValidator("ann", "secret", "127.0.0.5").authenticate());
    }
}

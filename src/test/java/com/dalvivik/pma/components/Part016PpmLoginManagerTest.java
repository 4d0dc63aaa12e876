package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part016PpmLoginManagerTest {

    @TempDir
    File dir;

    @BeforeEach
    void loginFile() throws Exception {
        String xml = "<PpmLogin><LoginDatabase>"
            + "<UserDatabase><userid password=\"pw\" privilege=\"admin\">alice</userid>"
            + "<userid password=\"\" privilege=\"standard\">bob</userid></UserDatabase>"
            + "<MachineDatabase><ipAddressIncluded>127.0.0.1</ipAddressIncluded>"
            + "<ipAddressExcluded>127.0.0.9</ipAddressExcluded>"
            + "<ipAddressIncludeRange start=\"127.0.0.10\" end=\"127.0.0.20\"/>"
            + "<ipAddressExcludeRange start=\"127.0.0.15\" end=\"127.0.0.16\"/>"
            + "</MachineDatabase></LoginDatabase></PpmLogin>";
        Files.write(new File(dir, "PpmLogin.xml").toPath(), xml.getBytes("UTF-8"));
        System.setProperty("LOGINFILE_DIR", dir.getPath());
    }

    @AfterEach
    void clear() {
        System.clearProperty("LOGINFILE_DIR");
    }

    private int level(String user, String pw, String ip) {
        return new PpmLoginManager(user, pw, ip).getAccessLevel();
    }

    @Test
    void levelFollowsPasswordAndAddress() {
        assertEquals(30, level("alice", "pw", "127.0.0.1"));
        assertEquals(0, level("alice", "wrong", "127.0.0.1"));
        assertEquals(10, level("bob", "anything", "127.0.0.12"));
        // a known user from an excluded or unlisted address only gets basic access
        assertEquals(1, level("alice", "pw", "127.0.0.9"));
        assertEquals(1, level("alice", "pw", "127.0.0.15"));
        assertEquals(1, level("alice", "pw", "127.0.0.30"));
    }

    @Test
    void rangeSpanningAnOctetBoundaryIncludesAnAddressInside() throws Exception {
        String xml = "<PpmLogin><LoginDatabase>"
            + "<UserDatabase><userid password=\"pw\" privilege=\"admin\">alice</userid></UserDatabase>"
            + "<MachineDatabase><ipAddressIncludeRange start=\"10.0.0.200\" end=\"10.0.1.20\"/>"
            + "</MachineDatabase></LoginDatabase></PpmLogin>";
        Files.write(new File(dir, "PpmLogin.xml").toPath(), xml.getBytes("UTF-8"));
        assertEquals(30, level("alice", "pw", "10.0.1.5"));
    }

    @Test
    void updatedPasswordIsRequiredAfterwards() {
        assertEquals(true, new PpmLoginManager().updatePassword("alice", "new"));
        assertEquals(0, level("alice", "pw", "127.0.0.1"));
        assertEquals(30, level("alice", "new", "127.0.0.1"));
    }
}

package com.dalvivik.pma.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part001BackupManagerTest {

    @TempDir
    File dir;

    @Test
    void backsUpListsAndRestoresAProgramFile() throws Exception {
        File source = new File(dir, "part001probe.gpf");
        byte[] body = "<gpio program/>".getBytes("UTF-8");
        Files.write(source.toPath(), body);
        ProgramVersion version = new ProgramVersion();
        version.setName("probe");
        try {
            assertTrue(BackupManager.backupFile(source, version, "before edit"));
            File[] backups = BackupManager.listBackups(source);
            assertEquals(1, backups.length);
            String[] info = BackupManager.readBackupInfo(backups[0]);
            assertEquals(version.getVersionLabel(), info[1]);
            assertEquals("before edit", info[5]);

            File restored = new File(dir, "restored.gpf");
            BackupManager.extractBackupTo(backups[0], restored);
            assertArrayEquals(body, Files.readAllBytes(restored.toPath()));
        } finally {
            BackupManager.deleteBackups(source);
        }
        assertFalse(BackupManager.hasBackups(source));
    }

    @Test
    void fullHistoryDropsTheOldestBackup() throws Exception {
        File source = new File(dir, "part001rotate.gpf");
        Files.write(source.toPath(), "<gpio program/>".getBytes("UTF-8"));
        File appDir = new File(new File(System.getProperty("user.dir"), "backup"), "part001rotate");
        appDir.mkdirs();
        try {
            for (int i = 0; i < 20; i++) {
                File old = new File(appDir, "~old" + i + ".bck");
                Files.write(old.toPath(), new byte[0]);
                old.setLastModified(1000000000000L + i * 60000L);
            }
            assertTrue(BackupManager.backupFile(source, new ProgramVersion(), null));
            assertFalse(new File(appDir, "~old0.bck").exists());
            assertTrue(new File(appDir, "~old19.bck").exists());
        } finally {
            BackupManager.deleteBackups(source);
        }
    }

    @Test
    void fileWithoutBackupMarkerGivesNoInfo() throws Exception {
        File other = new File(dir, "plain.txt");
        Files.write(other.toPath(), "not a backup at all".getBytes("UTF-8"));
        assertNull(BackupManager.readBackupInfo(other));
        assertNull(BackupManager.extractToTemp(other));
    }
}

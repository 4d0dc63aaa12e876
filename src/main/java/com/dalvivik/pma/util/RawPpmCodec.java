package com.dalvivik.pma.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes the raw bytes of a program data file, as the upgrade wizard keeps its record
 * in lib/ptrupg.jpeg. A clear file exists but holds nothing.
 */
public class RawPpmCodec {

    private RawPpmCodec() {
    }

    /** True when the file holds no bytes (or can't be read). */
    public static boolean isClear(String fileName) {
        return new File(fileName).length() == 0;
    }

    /** The file's bytes, or an empty array when it can't be read. */
    public static byte[] readBytes(String fileName) {
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException e) {
            System.out.println("Can't read " + fileName + ": " + e);
            return new byte[0];
        }
    }

    /** Replaces the file's contents. */
    public static void writeBytes(String fileName, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(bytes);
        } catch (IOException e) {
            System.out.println("Can't write " + fileName + ": " + e);
        }
    }

    /** Empties the file, keeping it. */
    public static void clear(String fileName) {
        writeBytes(fileName, new byte[0]);
    }
}

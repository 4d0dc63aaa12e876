/*
 * Keeps a size-capped log in a RandomAccessFile. open must run before append3 or trim, because
 * both use the handle it creates and the size it reads. append3 writes the text's bytes at offset
 * size, first calling trim when size plus the text length would pass maxSize. trim moves the kept
 * tail to the start of the file and truncates it. readFile is a separate static helper that
 * returns a whole file as a String.
 */
package com.dalvivik.pma.components;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogFile {

    long maxSize = 10000;

    long trimSize = 1000;

    /**
     * Offset of the next append; open, clear, trim and append3 each keep it at the logical end of
     * the file.
     */
    long size = 0;

    RandomAccessFile file;

    String path;

    public LogFile(String nm) {
        path = nm;
    }

    public void open() throws IOException {
        file = new RandomAccessFile(path, "rw");
        size = file.length();
    }

    /**
     * Also works before open: with no handle, only size is reset. Failures are printed, not
     * thrown.
     */
    public void clear() {
        try {
            if (file != null) {
                file.setLength(0);
            }
            size = 0;
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("LogFile clear error: ")
                    .append(e).toString());
        }

    }

    public void clearFile(String filepath) throws IOException {
        try {
            new RandomAccessFile(path, "rw").setLength(0);
            size = 0;
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("LogFile clear error: ")
                    .append(e).toString());
        }

    }

    // Drops everything up to the first line end after trimSize by moving the rest to the start.
    public void trim() throws IOException {
        // Skips the rest of the line that spans trimSize, so the kept text starts at a line
        // boundary.
        file.seek(trimSize);
        file.readLine();
        long filep = file.getFilePointer();
        long insert = 0;
        while (true) {
            if (filep >= file.length()) {
                break;
            }
            // Moves two bytes per pass with readChar and writeChar; insert trails filep, so no
            // byte is overwritten before it is read.
            char ch = 0;
            try {
                file.seek(filep);
                ch = file.readChar();
            } catch (EOFException e) {
                file.seek(filep);
                int last = file.read();
                file.seek(insert);
                file.write(last);
                file.setLength(insert + 1);
                size = insert + 1;
                return;
            }
            filep = file.getFilePointer();
            file.seek(insert);
            file.writeChar(ch);
            insert = file.getFilePointer();
        }
        file.setLength(insert);
        size = insert;
    }

    public void append3(String text) throws IOException {
        if (size + text.length() > maxSize) {
            trim();
        }
        file.seek(size);
        byte b[] = text.getBytes();
        file.write(b);
        size = file.getFilePointer();

    }

    public void setMaxSize(int m) {
        // Values of 1000 or less are ignored; setMaxSize(5000) gives maxSize 5000 and trimSize
        // 500.
        if (m > 1000) {
            maxSize = m;
            trimSize = maxSize / 10;
        }
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setTrimSize(int m) {
        // the argument is not used; the trim size follows setMaxSize
        trimSize = trimSize;
    }

    public long getTrimSize() {
        return trimSize;
    }

    public static String readFile(String name) {
        try {
            RandomAccessFile file = new RandomAccessFile(name, "r");
            file.seek(0);
            byte bbb[] = new byte[(int) file.length()];
            file.readFully(bbb);
            String result = new String(bbb);
            return result;
        } catch (IOException e) {
            // Any IOException, including a missing file, returns the text File Empty instead of
            // throwing.
            return new String("File Empty");
        }

    }

}

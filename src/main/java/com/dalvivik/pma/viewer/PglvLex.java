package com.dalvivik.pma.viewer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Lexer for PGL files. After each call of Next, sym holds the symbol code of the current token,
 * ident its text (the text between the '*' delimiters for a string) and number its integer
 * value. The state is static: one file is read at a time.
 */
public class PglvLex {

    /** The special function control code that starts a mode command. */
    public static final char SFCC = '~';

    public static int sym;
    public static String ident = "";
    public static int number;

    private static byte[] data = new byte[0];
    private static int pos;

    private static final Hashtable keywords = new Hashtable();

    static {
        keyword("ALPHA", 1);
        keyword("FONT", 2);
        keyword("FACE", 3);
        keyword("POINT", 4);
        keyword("BARCODE", 5);
        keyword("BOX", 6);
        keyword("LOGO", 7);
        keyword("ON", 10);
        keyword("OFF", 11);
        keyword("STOP", 12);
        keyword("END", 12);
        keyword("LEFT", 21);
        keyword("RIGHT", 22);
        keyword("VERT", 23);
        keyword("HORZ", 24);
        keyword("CW", 25);
        keyword("CCW", 26);
        keyword("INV", 27);
        keyword("BOLD", 28);
        keyword("SLANT", 29);
        keyword("PCX", 38);
        keyword("TIFF", 39);
        keyword("FLIP", 40);
        keyword("EJECT", 41);
        keyword("DARK", 43);
        keyword("DOT", 45);
        keyword("CHAR", 46);
        keyword("WIDTH", 48);
        keyword("SCALE", 49);
        keyword("PAPER", 50);
        keyword("ROTATE", 53);
        keyword("LENGTH", 54);
    }

    private static void keyword(String word, int code) {
        keywords.put(word, Integer.valueOf(code));
    }

    /**
     * Reads the named file and the first token. A file that can't be read gives end of file.
     */
    public PglvLex(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            System.out.println("PGL viewer: cannot read " + fileName + ": " + e.getMessage());
            data = new byte[0];
        }
        pos = 0;
        Next();
    }

    private static int peek() {
        return (pos < data.length) ? (data[pos] & 0xff) : -1;
    }

    /** Reads the next token. */
    public static void Next() {
        int c = peek();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
            pos++;
            c = peek();
        }
        number = 0;
        if (c < 0) {
            sym = 17;
            ident = "EOF";
        } else if (c == '\n') {
            pos++;
            sym = 16;
            ident = "EOL";
        } else if (c == ';') {
            pos++;
            sym = 14;
            ident = ";";
        } else if (c == SFCC) {
            pos++;
            sym = 15;
            ident = "" + SFCC;
        } else if (c == '/') {
            pos++;
            sym = 34;
            ident = "/";
        } else if (c == '*') {
            // a string runs to the next '*' on the same line
            pos++;
            int start = pos;
            while (peek() >= 0 && peek() != '*' && peek() != '\n') {
                pos++;
            }
            ident = new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (peek() == '*') {
                pos++;
            }
            sym = 32;
        } else if (Character.isDigit(c) || ((c == '-' || c == '.') && pos + 1 < data.length && Character.isDigit(data[pos + 1]))) {
            int start = pos;
            pos++;
            while (Character.isDigit(peek()) || peek() == '.') {
                pos++;
            }
            ident = new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
            // fractions are dropped
            number = (int)Double.parseDouble(ident);
            sym = 30;
        } else if (Character.isLetterOrDigit(c)) {
            int start = pos;
            while (peek() >= 0 && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '.' || peek() == '-')) {
                pos++;
            }
            ident = new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
            Integer code = (Integer)keywords.get(ident.toUpperCase());
            sym = (code != null) ? code.intValue() : 31;
        } else {
            pos++;
            sym = 0;
            ident = "" + (char)c;
        }
    }

    /**
     * Reads the image data of a PCX or TIFF logo into ident, one character per byte: everything
     * after the current line up to a line holding only END, which ends the logo. The next token
     * follows that line.
     */
    public static void GetPCXorTIFFData() {
        // the data starts on the line after the logo command
        while (peek() >= 0 && peek() != '\n') {
            pos++;
        }
        if (peek() == '\n') {
            pos++;
        }
        int start = pos;
        int end = data.length;
        for (int i = start; i < data.length; i++) {
            if ((i == start || data[i - 1] == '\n') && i + 3 <= data.length
                    && data[i] == 'E' && data[i + 1] == 'N' && data[i + 2] == 'D'
                    && (i + 3 == data.length || data[i + 3] == '\r' || data[i + 3] == '\n')) {
                end = i;
                break;
            }
        }
        String image = new String(data, start, end - start, java.nio.charset.StandardCharsets.ISO_8859_1);
        pos = Math.min(data.length, end + 3);
        Next();
        ident = image;
    }

    /**
     * Reads the rest of the current line as it stands, after the current token; the line end
     * becomes the current token.
     */
    public static String restOfLine() {
        int start = pos;
        while (peek() >= 0 && peek() != '\n') {
            pos++;
        }
        String rest = new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
        Next();
        return rest;
    }
}

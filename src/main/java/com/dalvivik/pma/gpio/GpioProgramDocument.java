package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class holds the GPIO Program document, keeping the program name
 * with the program as it is edited, loaded and saved.
 */
public class GpioProgramDocument extends GpioBlock {
    public static final String DOCUMENT_NAME_CHANGED = "DocumentNameChanged";
    private final static String DEFAULT_BLOCK_NAME = "Document Name Block";
    private final static String DEFAULT_FILE_PREFIX = "GPIOProgram";
    private final static String FILE_EXTENSION = ".gpf";
    private String name2;
    public static int programNumber = 0;
    /**
     * Constructor assigns owner and ID, and sets the block name.
     */
    public GpioProgramDocument(GpioProperties owner) {
        super();
        name2 = "";
        // Fixed id 32768 identifies the document name block.
        id = 32768;
        name = DEFAULT_BLOCK_NAME;
    }
    /**
     * Method for setting the document name.
     */
    public void setName(String s) {
        // Names are stored trimmed, and a change event fires only when the trimmed name differs,
        // so "a " after "a" fires nothing.
        s = s.trim();
        if (!s.equals(name2)) {
            String old = name2;
            name2 = s;
            firePropertyChanged(DOCUMENT_NAME_CHANGED, old, name2);
        }
    }
    /**
     * Get the name for the document.
     */
    public String getName() { return name2; }
    /**
     * Sets the document name to the default program file name.
     */
    public void afterLoad() {
        // Every load resets the name to the default, e.g. "GPIOProgram3.gpf" when programNumber is
        // 3, replacing any name read from the payload.
        setName(DEFAULT_FILE_PREFIX + programNumber + FILE_EXTENSION);
    }
    /**
     * Read the entire rest of the file.
     */
    public void readProperties(DataInputStream in) throws IOException {
        // Takes whatever the stream reports as available as the name, so the name must be the last
        // data in the stream; bytes are decoded with the platform default charset.
        byte [] b = new byte[in.available()];
        in.read(b);
        setName(new String(b));
    }
    /**
     * Write the name out.
     */
    public void writeProperties(DataOutputStream out) throws IOException {
        // An empty name writes no bytes, which reads back as an empty name.
        if (name2.length() > 0)
            out.write(name2.getBytes());
    }
}

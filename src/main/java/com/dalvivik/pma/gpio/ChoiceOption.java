package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Defines a object used to map a list of keys to string labels.
*/
public class ChoiceOption extends NumericValueEntity {

    public static final int OPTION_FALSE = 0;
    public static final int OPTION_OFF = 1;
    public static final int OPTION_NO = 2;
    public static final int OPTION_INACTIVE = 3;
    public static final int OPTION_DEACTIVATE = 4;

    /**
     * Row index is the OPTION_* constant; column 0 is the label for the cleared state, column 1
     * for the set state.
     */
    private static final String[][] LABELS = {
        {"False", "True"},
        {"Off", "On"},
        {"No", "Yes"},
        {"Inactive", "Active"},
        {"Deactivate", "Activate"}
    };

    private int choice = 0;

    /** constructor */
    public ChoiceOption() {
        this("", -1, OPTION_FALSE);
    }

    /**
    * constructor
    * @param name name of the option.
    * @param entityId entity id associated with this option.
    */
    public ChoiceOption(String name, int entityId) {
        this(name, entityId, OPTION_FALSE);
    }

    /**
    * constructors
    * @param name name of the option.
    * @param fieldId field id associated with this option.
    * @param choice options choice.
    */
    public ChoiceOption(String name, int fieldId, int choice) {
        // 7 is passed through as the type code for this mapper; the field is one byte wide.
        super(name, 7, fieldId);
        setChoice(choice);
    }

    /** constructor */
    public ChoiceOption(String name, int fieldId, int choice, int requiredLevel) {
        this(name, fieldId, choice);
        setLevel(requiredLevel);
    }

    public int getChoice() { return choice; }
    public void setChoice(int c) {
        // Out-of-range choices are ignored and the previous choice is kept.
        if (c<0 || c>= LABELS.length) return;
        choice = c;
    }

    @Override
    public int getSize() { return 1; }
    @Override
    public long getMinValue() { return 0; }
    @Override
    public long getMaxValue() { return 1; }

    /**
    * Gets the label for this option.
    * @param state true for the label of the set state; false otherwise.
    * @return label for this option.
    */
    public String getLabel(boolean state) {
        return labelsFor(choice)[state?1:0];
    }

    /**
    * Gets all the labels for this option.
    * @return labels for this option.
    */
    public String[] getLabels() {
        return labelsFor(choice);
    }

    public static String[] labelsFor(int choice) {
        // Index 0 and any invalid index fall back to the False/True labels.
        return (choice>0 && choice<LABELS.length) ? LABELS[choice] : LABELS[0];
    }

    /**
    * Reads the settings for this option.
    * @param in input stream.
    * @throws IOException thrown if error occured while reading the settings.
    */
    @Override
    public void readInitialValue(DataInputStream in)
        throws IOException {

        // The leading short is the setting length; it is skipped because the size is always one
        // byte.
        in.readShort();
        // Bit 0 holds the value and the higher bits hold the choice, e.g. 5 reads as choice 2
        // (No/Yes) with value 1. A choice read here bypasses the range check in setChoice.
        int v = in.read();
        choice = v >> 1;
        value = v & 0x1;
    }

    /**
    * Writes the settings for this option.
    * @param out output stream.
    * @throws IOException thrown if error occured while writing the params to the stream.
    */
    @Override
    public void writeInitialValue(DataOutputStream out)
        throws IOException {

        // Inverse of readSetting: choice 3 with value 1 packs to 3*2+1 = 7.
        int V = (int)((value&0x1) + (choice<<1));
        // Length prefix of one byte, matching getDataSize.
        out.writeShort(1);
        out.write(V);
    }
}

package com.dalvivik.pma.update;

import com.dalvivik.pma.products.ProductFrame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Saves the upgrade serial number, the order for upgrades and the cancellation confirmation code
 * in text files for the user.
 */
public class SaveCancelUpgrade {

    /** File name offered for the serial number and for the cancellation code. */
    public static final String CANCEL_KEY_FILE = "CancelKey.txt";

    private SaveCancelUpgrade() {
    }

    /**
     * Saves the serial number and the count of needed upgrades: in a file the user picks, or,
     * when skipSave is set or the user cancels, in CancelKey.txt in the program's home.
     * @return the path of the file written
     */
    public static String UpgradeSerialNum(String serialNumber, String neededCount, boolean skipSave) {
        File file = null;
        if (!skipSave) {
            file = chooseFile();
        }
        if (file == null) {
            file = new File(ProductFrame.ppmHome, CANCEL_KEY_FILE);
        }
        write(file, "Upgrade Serial Number: " + serialNumber + "\nUpgrades Needed: " + neededCount + "\n");
        return file.getPath();
    }

    /** Writes the order items (serial number and needed upgrades) to path/fileName. */
    public static void writeToFileSave(File path, String fileName, String serialNumber, String neededCount) {
        write(new File(path, fileName), "Upgrade Order\n\nUpgrade Serial Number: " + serialNumber
                + "\nUpgrades Needed: " + neededCount + "\n");
    }

    /**
     * Saves the confirmation code of a cancelled upgrade in a file the user picks (or in
     * CancelKey.txt in the program's home).
     * @return the path of the file written
     */
    public static String CancelUpgrade(String serialNumber, String confirmationCode) {
        File file = chooseFile();
        if (file == null) {
            file = new File(ProductFrame.ppmHome, CANCEL_KEY_FILE);
        }
        write(file, "Upgrade Serial Number: " + serialNumber + "\nConfirmation Code: " + confirmationCode + "\n");
        return file.getPath();
    }

    private static File chooseFile() {
        JFileChooser chooser = new JFileChooser(ProductFrame.ppmHome);
        chooser.setSelectedFile(new File(ProductFrame.ppmHome, CANCEL_KEY_FILE));
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    private static void write(File file, String text) {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        } catch (IOException e) {
            System.out.println("Can't write " + file + ": " + e);
        }
    }
}

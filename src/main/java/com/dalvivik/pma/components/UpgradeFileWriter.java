/*
 * Writes an upgrade order or a cancellation record as a short labelled text file and returns the
 * path written to. The save methods store the serial, and for orders the printer count, in public
 * static fields. They take a directory and name from a save dialog, or fall back to
 * ProductFrame.ppmHome with a default name. Both are then passed to the matching write method,
 * which joins them with the platform separator.
 */
package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ExtensionFileFilter;

public class UpgradeFileWriter {
    /**
     * Shared by all callers and overwritten by each save call; saveCancelKey sets only
     * upgradeSerial.
     */
    static public String upgradeSerial;

    static public String printerCount;

    static public String confirmationNumber;


    static public String saveUpgradeOrder(String Serial, String nPrinters, boolean isSilent) {
        // These initial values last only when the dialog is approved with no selected file;
        // nothing is written then, and the result is "aFile" followed by the separator.
        File file = new File("aFile");
        String target = "";
        String saveDate = "";

        upgradeSerial = Serial;
        printerCount = nPrinters;

        String separator = System.getProperty("file.separator");

        // Silent mode skips the dialog and always writes upgradeOrder.txt into ppmHome.
        if (!isSilent) {

            // The frame only parents the dialog and is never made visible here.
            JFrame parentFrame = new JFrame("Save Upgrade Information");
            parentFrame.setSize(400, 150);
            Container contentPane = parentFrame.getContentPane();
            contentPane.setBackground(Color.white);
            contentPane.setLayout(new FlowLayout());

            String[] filterName = { "txt" };
            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(false);
            chooser.addChoosableFileFilter(new ExtensionFileFilter(filterName,
                    "Text (*.txt)"));
            chooser.setCurrentDirectory(new File(ProductFrame.ppmHome));
            chooser.setSelectedFile(new File("upgradeOrder.txt"));
            int i = chooser.showSaveDialog(parentFrame);
            if (i == JFileChooser.APPROVE_OPTION) {
                if (chooser.getSelectedFile() != null) {
                    target = chooser.getSelectedFile().getName();
                    // JFileChooser uses the parent of a non-directory file as the current
                    // directory, so choosing /data/orders/o.txt gives file /data/orders and target
                    // o.txt.
                    chooser.setCurrentDirectory(chooser.getSelectedFile());
                    file = chooser.getCurrentDirectory();
                    writeUpgradeOrder(file, target, upgradeSerial, printerCount);
                }
            } else {
                file = new File(ProductFrame.ppmHome);
                target = "upgradeOrder.txt";
                writeUpgradeOrder(file, target, upgradeSerial, printerCount);
            }
        }else {
            file = new File(ProductFrame.ppmHome);
            target = "upgradeOrder.txt";
            writeUpgradeOrder(file, target, upgradeSerial, printerCount);
        }
        // With ppmHome /opt/ppm and the default name this yields /opt/ppm/upgradeOrder.txt. Write
        // errors are only printed, so the path is returned even when no file was made.
        saveDate= file.toString()+ separator  + target ; 
        return saveDate;
    }

    /**
     * Always shows the dialog; the fallback on cancel uses CancelKey.txt, while the dialog
     * suggests cancelKey.txt.
     */
    static public String saveCancelKey(String Serial, String cancelKey) {
        File file = new File("aFile");
        String target = "";
        String saveDate = "";

        upgradeSerial = Serial;

        JFrame parentFrame = new JFrame("Cancel Upgrade Information");
        parentFrame.setSize(400, 150);
        Container contentPane = parentFrame.getContentPane();
        contentPane.setBackground(Color.white);
        contentPane.setLayout(new FlowLayout());

        String[] filterName = { "txt" };
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.addChoosableFileFilter(new ExtensionFileFilter(filterName,
        "Text (*.txt)"));
        String separator = System.getProperty("file.separator");
        chooser.setCurrentDirectory(new File(ProductFrame.ppmHome));
        chooser.setSelectedFile(new File("cancelKey.txt"));
        int i = chooser.showSaveDialog(parentFrame);
        if (i == JFileChooser.APPROVE_OPTION) {
            if (chooser.getSelectedFile() != null) {
                target = chooser.getSelectedFile().getName();
                chooser.setCurrentDirectory(chooser.getSelectedFile());
                file = chooser.getCurrentDirectory();
                writeCancellation(file, target, upgradeSerial, cancelKey);
            }
        } else {
            file = new File(ProductFrame.ppmHome);
            target = "CancelKey.txt";
            writeCancellation(file, target, upgradeSerial, cancelKey);
        }
        saveDate= file.toString()+ separator  + target ; 

      return saveDate;
    }
        

    /**
     * target is the directory and file is the name. FileWriter without append replaces any
     * existing file, and the date uses the default locale's date format.
     */
    public static void writeUpgradeOrder(File target, String file, String serial,
            String nPrinters) {
        String fileName = "";
        BufferedWriter outFile;
        String UpgradeMessage = "Management Software upgrade";
        String date = DateFormat.getDateInstance().format(new Date());
        String sep = System.getProperty("file.separator");

        try {
            fileName = target + sep + file;

            outFile = new BufferedWriter(new FileWriter(fileName));


            outFile.write("Description:                       NIC and "
                    + UpgradeMessage);
            outFile.newLine();
            outFile.write("Upgrade Serial Number:             " + serial);
            outFile.newLine();

            outFile.write("Number of Printers to Upgrade:     " + nPrinters);
            outFile.newLine();

            // The last line has no trailing newline.
            outFile.write("Date of Request:                   " + date);

            outFile.close();
        }

        catch (EOFException e) {

            System.out.println("End of Stream");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Same layout as writeUpgradeOrder, with the confirmation number in place of the printer count
     * and a cancellation date.
     */
    public static void writeCancellation(File target, String file, String serial,
            String cancelKey) {
        String fileName = "";
        BufferedWriter outFile;
        String UpgradeMessage = "Management Software upgrade";
        String date = DateFormat.getDateInstance().format(new Date());

        String sep = System.getProperty("file.separator");

        try {
            fileName = target + sep + file;

            outFile = new BufferedWriter(new FileWriter(fileName));

            outFile.write("Description:                          NIC and "
                    + UpgradeMessage);
            outFile.newLine();
            outFile.write("Upgrade Serial Number:                " + serial);
            outFile.newLine();

            outFile.write("Cancellation Confirmation Number:     " + cancelKey);
            outFile.newLine();

            outFile.write("Date of Cancellation:                 " + date);
            outFile.close();
        }

        catch (EOFException e) {

            System.out.println("End of Stream");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }
}

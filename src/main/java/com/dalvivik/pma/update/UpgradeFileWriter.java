/*
 * Writes two small text records for an upgrade: an order file with the serial number, printer
 * count and date, and a cancellation file with the serial number, confirmation number and date.
 * The choose methods store their arguments in the static fields and pick the directory and file
 * name, through a save dialog or the ppmHome default. They then call the matching write method and
 * return the directory, separator and name joined. The write methods print I/O errors to standard
 * output instead of throwing, so a path is returned even when writing failed.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ExtensionFileFilter;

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

public class UpgradeFileWriter {
    public static String serialNumber;
    public static String printerCount;
    public static String lastPath;

    /**
     * Writes the upgrade order file, asking for its location unless option is set.
     *
     * @return the path of the written file
     */

    public static String chooseUpgradeOrderFile(String sn, String pc, boolean option) {
	String finalFile = "";
	String aFileName = "";
	File aFile = new File("aFile");
	serialNumber = sn;
	printerCount = pc;
	String sep = System.getProperty("file.separator");

	// With option true, no dialog is shown and upgradeOrder.txt is written straight into
	// ProductFrame.ppmHome.
	if (option == false) {
	    // The frame serves only as the chooser's parent and is not made visible.
	    JFrame jf = new JFrame("Save Upgrade Information");
	    jf.setSize(400,150);
	    Container cp = jf.getContentPane();
	    cp.setBackground(Color.white);
	    cp.setLayout(new FlowLayout());
	    String[] extensions = { "txt" };

	    JFileChooser fc = new JFileChooser();
	    fc.setMultiSelectionEnabled(false);
	    fc.addChoosableFileFilter( new ExtensionFileFilter(extensions, "Text (*.txt)") );

	    // The chooser opens in ppmHome with upgradeOrder.txt proposed as the name.
	    fc.setCurrentDirectory(new File(ProductFrame.ppmHome));

	    fc.setSelectedFile(new File("upgradeOrder.txt"));

	    int choice = fc.showSaveDialog(jf);
	    if (choice == JFileChooser.APPROVE_OPTION) {
		if (fc.getSelectedFile() != null) {
		    // File choosen. Get name
		    aFileName = fc.getSelectedFile().getName();
		    // Passing the selected file, which is not a directory, makes the chooser switch to its
		    // parent. aFile thus becomes the folder holding the chosen file, while aFileName keeps
		    // its name.
		    fc.setCurrentDirectory(fc.getSelectedFile());
		    aFile = fc.getCurrentDirectory();
		    writeUpgradeOrder(aFile, aFileName, serialNumber, printerCount);
		}
	    } else {
		// Cancelling the chooser does not abort: the order is still written to ppmHome under the
		// default name.
		aFile = new File(ProductFrame.ppmHome);
		aFileName = "upgradeOrder.txt";
		writeUpgradeOrder(aFile, aFileName, serialNumber, printerCount);
	    }

	}
	else {
	    aFile = new File(ProductFrame.ppmHome);
	    aFileName = "upgradeOrder.txt";
	    writeUpgradeOrder(aFile, aFileName, serialNumber, printerCount);
	}

	// Example: directory /home/u and name upgradeOrder.txt on Unix give
	// "/home/u/upgradeOrder.txt".
	finalFile = aFile.toString() + sep + aFileName;
	return finalFile;
    }

    public static String chooseCancelKeyFile(String sn, String confirmation) {
	String finalFile = "";
	String aFileName = "";
	File aFile = new File("aFile");
	serialNumber = sn;
		JFrame jf = new JFrame("Cancel Upgrade Information");
	    jf.setSize(400,150);
	    Container cp = jf.getContentPane();
	    cp.setBackground(Color.white);
	    cp.setLayout(new FlowLayout());
	    String[] extensions = { "txt" };

	    JFileChooser fc = new JFileChooser();
	    fc.setMultiSelectionEnabled(false);
	    fc.addChoosableFileFilter( new ExtensionFileFilter(extensions, "Text (*.txt)") );

	    String sep = System.getProperty("file.separator");
	    fc.setCurrentDirectory(new File(ProductFrame.ppmHome));

	    fc.setSelectedFile(new File("cancelKey.txt"));

	    int choice = fc.showSaveDialog(jf);
	    if (choice == JFileChooser.APPROVE_OPTION) {
		if (fc.getSelectedFile() != null) {
		    // File choosen. Get name
		    aFileName = fc.getSelectedFile().getName();
		    fc.setCurrentDirectory(fc.getSelectedFile());
		    aFile = fc.getCurrentDirectory();
		    writeCancelKey(aFile, aFileName, serialNumber, confirmation);
		}
	    } else {
		// On cancel the key is still written, into ppmHome as CancelKey.txt.
		aFile = new File(ProductFrame.ppmHome);
		aFileName = "CancelKey.txt";
		writeCancelKey(aFile, aFileName, serialNumber, confirmation);
	    }

	finalFile = aFile.toString() + sep + aFileName;
	return finalFile;
    }

    public static void writeUpgradeOrder(File path, String name, String sn, String printerCount) {
	java.util.Date today = new java.util.Date();
	// The date uses the default locale's default date style, with no time part.
	DateFormat dateFormatter = DateFormat.getDateInstance();
	String date = dateFormatter.format(today);
	String sep = System.getProperty("file.separator");
	String strPath = path + sep + name;
	try {
	    // FileWriter replaces any existing file at that path.
	    BufferedWriter orderOutput = new BufferedWriter(new FileWriter(strPath));
	    orderOutput.write("Description:                       NIC and Management Software upgrade");
	    orderOutput.newLine();
	    orderOutput.write("Upgrade Serial Number:             " + sn);
	    orderOutput.newLine();
	    orderOutput.write("Number of Printers to Upgrade:     " + printerCount);
	    orderOutput.newLine();
	    orderOutput.write("Date of Request:                   " + date);
	    // The last line gets no newLine(), so the file ends without a line terminator.
	    orderOutput.close();
	} catch (EOFException e) {
	    System.out.println("End of Stream");
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	}
    }

    public static void writeCancelKey(File path, String name, String sn, String confirmation) {
	java.util.Date today = new java.util.Date();
	DateFormat dateFormatter = DateFormat.getDateInstance();
	String date = dateFormatter.format(today);
	String sep = System.getProperty("file.separator");
	String strPath = path + sep + name;
	try {
	    BufferedWriter orderOutput = new BufferedWriter(new FileWriter(strPath));
	    orderOutput.write("Description:                          NIC and Management Software upgrade");
	    orderOutput.newLine();
	    orderOutput.write("Upgrade Serial Number:                " + sn);
	    orderOutput.newLine();
	    orderOutput.write("Cancellation Confirmation Number:     " + confirmation);
	    orderOutput.newLine();
	    orderOutput.write("Date of Cancellation:                 " + date);
	    orderOutput.close();
	} catch (EOFException e) {
	    System.out.println("End of Stream");
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	}
    }
}

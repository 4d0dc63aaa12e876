/*
 * Saves an upgrade order or a cancellation key as a short labelled text file. The save methods
 * pick a location with a Swing save dialog and call the matching write method. If the dialog is
 * not approved, they write a default name in ProductFrame.ppmHome instead. They return the path
 * they built. The static fields keep the latest values passed in and are shared by every caller.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ExtensionFileFilter2;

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

/**
 * Writes upgrade order and cancellation key text files.
 */

public class UpgradeOrderWriter {
  
  public static String serialNumber;
  public static String printerCount;
  public static String defaultFileName;

  
  /**
   * The dialog appears only when fileSave is false. If the dialog is approved but getSelectedFile
   * is null, nothing is written and the result is "aFile" plus the separator and an empty name.
   */
  public static String saveUpgradeOrder(String inSerialNumber, 
                                        String inCount,
                                        boolean fileSave) {
                                          
    File file = new File("aFile");
    String fName = "";
    
    serialNumber = inSerialNumber;
    printerCount = inCount;
    String fileSeparator = System.getProperty("file.separator");
    
    if (fileSave == false) {
      // The frame is only the dialog's parent; it is sized and styled but never made visible here.
      JFrame saveFrame = new JFrame("Save Upgrade Information");
      saveFrame.setSize(400, 150);
      Container content = saveFrame.getContentPane();
      content.setBackground(Color.white);
    
      content.setLayout(new FlowLayout ());
      String [] fileType = {"txt"};
     
      JFileChooser fc = new JFileChooser();
      fc.setMultiSelectionEnabled(false);
      fc.addChoosableFileFilter(new ExtensionFileFilter2(fileType, "Text (*.txt)"));
      fc.setCurrentDirectory(new File(ProductFrame.ppmHome));
      fc.setSelectedFile(new File("upgradeOrder.txt"));

      int returnVal = fc.showSaveDialog(saveFrame);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
          if (fc.getSelectedFile() != null) {
             fName = fc.getSelectedFile().getName();

             // Given a file, the chooser moves to that file's parent directory, so
             // getCurrentDirectory gives the folder the chosen name is written into.
             fc.setCurrentDirectory(fc.getSelectedFile());
             file = fc.getCurrentDirectory();
             writeUpgradeOrder(file, fName, serialNumber, printerCount);
          }
      }
      else {
        // A cancelled or failed dialog still writes the order, using the default name.
        file = new File(ProductFrame.ppmHome);
        fName = "upgradeOrder.txt";
        writeUpgradeOrder(file, fName, serialNumber, printerCount);
      }
    }
    else {
      // When fileSave is true, no dialog is shown and the order goes straight to the default
      // location.
      file = new File(ProductFrame.ppmHome);
      fName = "upgradeOrder.txt";
      writeUpgradeOrder(file, fName, serialNumber, printerCount);
    }
    return (file.toString() + fileSeparator + fName);
  }
  
  /**
   * Works like saveUpgradeOrder, except that the dialog is always shown.
   */
  public static String saveCancelKey(String inSerialNumber,
                               String confirmationNumber) {
    
    File file = new File("aFile");
    String fName = "";
    
    serialNumber = inSerialNumber;

    
    JFrame saveFrame = new JFrame("Cancel Upgrade Information");
    saveFrame.setSize(400, 150);
    Container content = saveFrame.getContentPane();
    content.setBackground(Color.white);
    
    content.setLayout(new FlowLayout ());
    String [] fileType = {"txt"};

    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);
    fc.addChoosableFileFilter(new ExtensionFileFilter2(fileType, "Text (*.txt)"));

    String fileSeparator = System.getProperty("file.separator");
    fc.setCurrentDirectory(new File(ProductFrame.ppmHome));
    fc.setSelectedFile(new File("cancelKey.txt"));

    int returnVal = fc.showSaveDialog(saveFrame);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
        if (fc.getSelectedFile() != null) {
           fName = fc.getSelectedFile().getName();

           fc.setCurrentDirectory(fc.getSelectedFile());
           file = fc.getCurrentDirectory();
           writeCancelKey(file, fName, serialNumber, confirmationNumber);
        }
    }
    else {
      file = new File(ProductFrame.ppmHome);
      // The fallback name is CancelKey.txt, capitalised unlike the cancelKey.txt the chooser
      // suggests.
      fName = "CancelKey.txt";
      writeCancelKey(file, fName, serialNumber, confirmationNumber);
    }
  
    return (file.toString() + fileSeparator + fName);
    
  }
  
  /**
   * Writes four labelled lines to dirName plus separator plus fileName, replacing any existing
   * file: description, serial number, printer count and today's date in the default locale's
   * format.
   */
  public static void writeUpgradeOrder(File dirName, String fileName, 
                             String inSerialNumber, String inCount) {
    // write the upgrade order for later use
                                    
    String today = DateFormat.getDateInstance().format(new Date());
    String fileSeparator = System.getProperty("file.separator");
    BufferedWriter bw;
        
    try {
      bw = new BufferedWriter(new FileWriter(dirName +
                              fileSeparator + fileName));
    
      bw.write("Description:                       NIC and Management Software upgrade");
      bw.newLine();
      bw.write("Upgrade Serial Number:             " + inSerialNumber);
      bw.newLine();
      bw.write("Number of Printers to Upgrade:     " + inCount);
      bw.newLine();
      bw.write("Date of Request:                   " + today);
      bw.close();
    }
    catch (EOFException e) {
      System.out.println("End of Stream");
    }
    catch (IOException e) {
      // Failures are printed to standard output and not rethrown, so the save methods still return
      // the path even when nothing was written.
      System.out.println(e.getMessage());
    }
  }
  
  /**
   * Uses the same layout as writeUpgradeOrder, with the confirmation number and cancellation date
   * on the last two lines.
   */
  public static void writeCancelKey(File dirName, String fileName, 
                             String inSerialNumber, String confirmationNumber) {
    
    String today = DateFormat.getDateInstance().format(new Date());
    String fileSeparator = System.getProperty("file.separator");
    BufferedWriter bw;
        
    try {
      bw = new BufferedWriter(new FileWriter(dirName +
                              fileSeparator + fileName));
    
      bw.write("Description:                          NIC and Management Software upgrade");
      bw.newLine();
      bw.write("Upgrade Serial Number:                " + inSerialNumber);
      bw.newLine();
      bw.write("Cancellation Confirmation Number:     " + confirmationNumber);
      bw.newLine();
      bw.write("Date of Cancellation:                 " + today);
      bw.close();
    }
    catch (EOFException e) {
      System.out.println("End of Stream");
    }
    catch (IOException e) {
      System.out.println(e.getMessage());
    }
  }

}

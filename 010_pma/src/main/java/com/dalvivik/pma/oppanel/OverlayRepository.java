package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.common.StringUtils;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterInfo;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.XmlUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * This implements a persistant repository for Overlays displayed on VFP equipped printers.
 */
public final class OverlayRepository {

  /**
   * A source key starting with this marker is built from the printer name, not a part number; such
   * tables are skipped on load and do not by themselves mark the repository dirty.
   */
  protected final static String NO_PARTNUMBER_MARKER = "@@@NO_PARTNUMBER@@@";
  /**
   * imageData maps a CRC32 of the image bytes to those bytes, so identical overlays from different
   * printers are stored once; partTables maps a part key to a table of overlay name to CRC.
   */
  private static Hashtable imageData = new Hashtable();
  private static Hashtable partTables = new Hashtable();
  public static String repositoryPath = System.getProperty("user.dir") + File.separatorChar
      + "OverlayRepository.xml";
  private static boolean dirty = false;
  private static CRC32 crc = new CRC32();

  static {
    // Loading happens once, when the class is first used; a missing file just leaves both tables
    // empty.
    File rf = new File(repositoryPath);
    if (rf.exists()) {

      // read XML format
      XmlPropertyIO addonXml = new XmlPropertyIO(rf.getPath(), "OverlayRepository") {
        @Override
        public void readBody(Element body) {
          readRepository(body);
        };

        @Override
        public void writeBody(Element body) {};
      };
      addonXml.load();
    }

    // used to write the repository to file if it was modified
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        if (dirty && imageData.size() > 0) {
          // writing XML format
          XmlPropertyIO addonXml = new XmlPropertyIO(repositoryPath, "OverlayRepository") {
            @Override
            public void readBody(Element body) {};

            @Override
            public void writeBody(Element body) {
              writeRepository(body);
            }
          };
          addonXml.save();
        }
      }
    });

  }

  /**
   * Check the name of an overlay file. Return true if it's name suggests that the file contains an
   * overlay.
   * 
   * @param name
   *          a string
   * @return boolean true if this file contains an overlay.
   */
  static public boolean isPanoverlay(String name) {
    if (name == null) {
      return false;
    }
    return name.startsWith("panovly");
  }

  /**
   * Load all overlays from a printer.
   */
  private static void loadFromPrinter(Printer printer) {
    if (printer == null) {
      return;
    }

    // first get exclusive access to the printer
    if (!printer.getExclusiveAccess(partTables)) {
      return; // no overlays loaded
    }

    // get a vector of printerfile headers from the printer
    Vector headers = printer.getFlashFileHeaders(partTables);
    if (headers != null && headers.size() > 0) {
      for (Iterator iter = headers.iterator(); iter.hasNext();) {
        PrinterFile pf = (PrinterFile) iter.next();
        String name = pf.getName();
        // check if it seems to be an overlay
        if (isPanoverlay(name)) {
          // load the overlay data
          byte[] data = printer.getFileData(name, partTables);
          // extract the overlay key from the name
          String key = FileHandler.getNameWithoutExtension(name);
          int index = key.indexOf('_');
          // The text after the first underscore of the base name is the key; with no underscore,
          // or one at index 0, the key is "Default".
          key = index > 0 ? key.substring(index + 1, key.length()) : "Default";
          // write the overlay data to the repository
          storeOverlay(printer, data, key);
        }
      }
    }
    // finally give up the exclusive access without waiting
    printer.giveUpExclusiveAccess(partTables, 0);
  }

  // write the overlay to the repository
  static private void storeOverlay(Printer printer, byte[] data, String key) {
    if (data == null) {
      return;
    }
    // create a fingerprint for the overlay data and use this as a key to insert
    // the overlay if current fingerprint is not found
    crc.reset();
    crc.update(data);
    Long crckey = new Long(crc.getValue());
    // Existing bytes under the same checksum are kept; only a new image marks the repository
    // dirty.
    if (!imageData.containsKey(crckey)) {
      imageData.put(crckey, data);
      dirty = true;
    }
    // get the key for the printer type
    String printerName = getPartKey(printer);
    // try to find a source table for current printer type
    Hashtable table = (Hashtable) partTables.get(printerName);
    if (table == null) {
      // create a source table for the current printer type
      table = new Hashtable();
      partTables.put(printerName, table);
      if (!printerName.startsWith(NO_PARTNUMBER_MARKER))
        dirty = true;
    }
    // add the fingerprint for this overlay to the table under the overlay key
    table.put(key, crckey);
  }

  private static String getPartKey(Printer printer) {
    String printerName = null;
    if (printer != null) {
      PrinterInfo pinfo = printer.getPrinterInfo();
      if (pinfo != null && pinfo.partNumber.length() > 0
          && !PrinterInfo.DEFAULTS.partNumber.equals(pinfo.partNumber)) {
        printerName = pinfo.partNumber;
      }
      // Without a real part number (empty or the default), the key falls back to the marker plus
      // the printer name; a null printer yields a null key.
      if (printerName == null || printerName.length() == 0) {
        printerName = NO_PARTNUMBER_MARKER + printer.getName();
      }
    }
    return printerName;
  }

  /**
   * Returns true if a repository (source table) exists for a particular printer type.
   */
  public static boolean hasOverlays(Printer printer) {
    return partTables.containsKey(getPartKey(printer));
  }

  /**
   * Get a Hashtable with overlays for this printer
   */
  public static Hashtable getOverlays(Printer printer) {
    return getOverlaysOrLoad(printer, false);
  }

  /**
   * Get a Hashtable with overlays for this printer
   * 
   * @param load
   *          the repository if it does not exist yet
   */
  public static Hashtable getOverlaysOrLoad(Printer printer, boolean load) {
    Hashtable set = null;
    Hashtable pt = (Hashtable) partTables.get(getPartKey(printer));
    // The printer is read only when asked and no table exists yet for its key; a failed load
    // leaves the result null.
    if (load && pt == null) {
      loadFromPrinter(printer);
      pt = (Hashtable) partTables.get(getPartKey(printer));
    }
    if (pt != null) {
      set = new Hashtable();
      for (Enumeration en = pt.keys(); en.hasMoreElements();) {
        String key = (String) en.nextElement();
        Long id = (Long) pt.get(key);
        // insert this overlay into the set if the image was loaded
        if (imageData.containsKey(id)) {
          set.put(key, new ImageIcon((byte[]) imageData.get(id)));
        }
      }
    }
    return set;
  }

  /**
   * Read the repository
   */
  private static void readRepository(Element body) {
    // Iterate over each Overlay element in the SharedContent element
    Element shareContent = body.getChild("SharedContent");
    for (Iterator it = shareContent.getChildren("Overlay").iterator(); it.hasNext();) {
      Element ovl = (Element) it.next();
      // get the key (CRC) for the image
      String key = XmlUtils.getStringAttribute(ovl, "key", "");
      // get base64 encoded image data into a byte array
      byte[] data = StringUtils.decodeBase64(XmlUtils.getUTF8StringAttribute(ovl
          .getChild("Image"), "data", ""));
      // store the image
      imageData.put(new Long(key), data);
    }
    // Iterate over each Source table
    for (Iterator it = body.getChildren("Source").iterator(); it.hasNext();) {
      Hashtable table = new Hashtable();
      Element part = (Element) it.next();
      String partKey = XmlUtils.getStringAttribute(part, "key", "");
      // Printer-name tables are not restored, so they are rebuilt from the printer on each run.
      if (partKey.startsWith(NO_PARTNUMBER_MARKER))
        continue;
      partTables.put(partKey, table);
      // Iterate over each overlay in each source table
      for (Iterator eit = part.getChildren("Reference").iterator(); eit.hasNext();) {
        Element ovl = (Element) eit.next();
        String ovlkey = XmlUtils.getStringAttribute(ovl, "name", "");
        String crcKey = XmlUtils.getStringAttribute(ovl, "key", "");
        table.put(ovlkey, new Long(crcKey));
      }
    }
  }

  /**
   * Write the repository
   */
  private static void writeRepository(Element body) {
    // Write header information
    body.addContent(new Comment("Title        : VFP Overlay Repository"));
    body.addContent(new Comment("Abbreviation : VOR"));
    body.addContent(new Comment("CopyRight    : (C) 2009 Acme Devices Corp. All Rights Reserved"));
    body.addContent(new Comment("Version      : 1.0"));
    body.addContent(new Comment("Author       : Jane Doe"));

    Enumeration enk = imageData.keys();
    // Create the SharedContent element
    Element shareContent = new Element("SharedContent");
    body.addContent(shareContent);
    while (enk.hasMoreElements()) {
      // Add overlay element
      Element ovl = new Element("Overlay");
      shareContent.addContent(ovl);
      // add the unique id
      Long key = (Long) enk.nextElement();
      XmlUtils.setStringAttribute(ovl, "key", key.toString(), "");
      // add the image element
      Element img = new Element("Image");
      // Encode the image data base64
      XmlUtils.setUTF8StringAttribute(img, "data", StringUtils
          .encodeBase64((byte[]) imageData.get(key)), "");
      ovl.addContent(img);
    }

    enk = partTables.keys();

    // Write out the source tables for each printer type
    while (enk.hasMoreElements()) {
      String part = (String) enk.nextElement();
      // create a source element
      Element partEl = new Element("Source");
      body.addContent(partEl);
      // NO_PARTNUMBER_MARKER is given to the attribute setter as the default value for the key.
      XmlUtils.setStringAttribute(partEl, "key", part, NO_PARTNUMBER_MARKER);
      // get the overlays for this source type
      Hashtable ovltab = (Hashtable) partTables.get(part);
      // write all the overlays for this source type
      Enumeration eno = ovltab.keys();
      while (eno.hasMoreElements()) {
        Element ovl = new Element("Reference");
        partEl.addContent(ovl);
        String ovlkey = (String) eno.nextElement();
        XmlUtils.setStringAttribute(ovl, "name", ovlkey, "");
        XmlUtils.setStringAttribute(ovl, "key", ((Long) ovltab.get(ovlkey)).toString(), "");
      }
    }
  }
}

/*
 * Keeps one shared cache of overlay images, stored once per distinct CRC32 checksum of their
 * bytes, and for each printer source a table that maps overlay names to those checksums. Class
 * loading reads the XML file if it exists. A shutdown hook writes the file back only when
 * something new was added and at least one image is held. getOverlays with upload set reads the
 * overlay files from a printer's flash when that printer has no source yet. Sources are keyed by
 * part number, or by a prefixed printer name when no usable part number exists.
 */
package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterInfo;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.HttpUtils;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.XmlPropertyIO;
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

public final class OverlayRepository
{
  /**
   * Prefix for source keys built from the printer name. Such sources are skipped when the file is
   * loaded, and creating one does not set hasChanged.
   */
  protected static final String NO_PARTNUMBER = "@@@NO_PARTNUMBER@@@";
  /**
   * Checksum to image bytes. Identical images reported by several printers are held once.
   */
  private static Hashtable<Long,byte[]> overlayRepository = new Hashtable<Long,byte[]>();
  /**
   * Source key from getKey to a table of overlay name to checksum key into overlayRepository.
   * Several names may point to one image.
   */
  private static Hashtable<String,Hashtable<String,Long>> sourceRepository = new Hashtable<String,Hashtable<String,Long>>();
  public static String repositoryFileName = System.getProperty("user.dir") + File.separatorChar + "OverlayRepository.xml";
  /**
   * Set only by addOverlay, never by loading, so a session that adds nothing new leaves the file
   * untouched.
   */
  private static boolean hasChanged = false;
  /**
   * Shared instance that addOverlay resets before each image, so earlier data never leaks into a
   * new checksum.
   */
  private static CRC32 checksum = new CRC32();
  
  static
  {
    // Runs once at class load, before any lookup, so printers known from earlier sessions are
    // found without contacting them.
    File file = new File(repositoryFileName);
    if (file.exists())
    {
      new XmlPropertyIO(file.getPath(), "OverlayRepository")
      {
        public void extractProperties(Element base)
        {
          extractRepositoryData(base);
        }
        
        public void writeProperties(Element base)
        {
        }
      }.read();
    }

    Runtime.getRuntime().addShutdownHook(new Thread()
    {
      public void run()
      {
        // When no images are held, nothing is written, so an existing file is never replaced by an
        // empty repository.
        if (hasChanged && overlayRepository.size() > 0)
        {
          new XmlPropertyIO(repositoryFileName, "OverlayRepository")
          {
            public void extractProperties(Element base)
            {
            }
            
            public void writeProperties(Element base)
            {
              writeRepositoryData(base);
            }
          }.write();
        }
      }
    });
  }
  
  public static boolean isOverlay(String fileName)
  {
    // Overlay files are recognised only by this name prefix. A null name counts as no overlay.
    return fileName == null ? false : fileName.startsWith("panovly");
  }
  
  /**
   * Returns without reading anything if exclusive access to the printer is refused. Once access is
   * granted, it is released at the end even when the printer lists no files.
   */
  private static void uploadOverlays(Printer printer)
  {
    if (printer == null) return;
    
    if (!printer.getExclusiveAccess(sourceRepository))
    {
      return;
    }
    
    Vector fileHeaders = printer.getFlashFileHeaders(sourceRepository);
    
    if (fileHeaders != null && fileHeaders.size() > 0)
    {
      Iterator i = fileHeaders.iterator();
      
      while (i.hasNext())
      {
        PrinterFile pf = (PrinterFile) i.next();
        
        String fileName = pf.getName();
        
        if (isOverlay(fileName))
        {
          byte[] data = printer.getFileData(fileName, sourceRepository);
          
          fileName = FileHandler.getNameWithoutExtension(fileName);
          
          // Keeps the text after the first underscore: panovly_Copy becomes Copy and panovly_A_B
          // becomes A_B. A name with no underscore, or one starting with one, becomes Default.
          int uIndex = fileName.indexOf('_');
          
          if (uIndex > 0)
          {
            fileName = fileName.substring(uIndex + 1, fileName.length());
          }
          else
          {
            // The default overlay would have no _<text>
            fileName = "Default";
          }
          
          // A file whose data came back null is skipped inside addOverlay, so no name is recorded
          // for it.
          addOverlay(printer, data, fileName);
        }
      }
    }
    
    printer.giveUpExclusiveAccess(sourceRepository, 0);
  }
  
  /**
   * Stores the bytes under their checksum unless an image with that checksum is already held, in
   * which case the first array is kept. It then maps the name in the printer's source table, so a
   * repeated name takes the newest checksum. The source table is created even for name-keyed
   * printers.
   */
  private static void addOverlay(Printer printer, byte[] imageData, String name)
  {
    if (imageData == null) return;
    
    checksum.reset();
    checksum.update(imageData);
    
    Long overlayKey = new Long(checksum.getValue());
    
    if (!overlayRepository.containsKey(overlayKey))
    {
      overlayRepository.put(overlayKey, imageData);
      hasChanged = true;
    }
    
    String sourceKey = getKey(printer);
    
    Hashtable source = sourceRepository.get(sourceKey);
    
    if (source == null)
    {
      source = new Hashtable();
      sourceRepository.put(sourceKey, source);
      
      // Name-keyed sources are never reloaded, so creating one alone must not force a save.
      if (!sourceKey.startsWith(NO_PARTNUMBER))
      {
        hasChanged = true;
      }
    }
    
    source.put(name, overlayKey);
  }
  
  /**
   * Uses the part number when it is non-empty and differs from the default part number. Otherwise
   * it uses the prefix plus printer name, so printers without a part number still get separate
   * entries. A null printer gives null.
   */
  private static String getKey(Printer printer)
  {
    String key = null;
    
    if (printer != null)
    {
      PrinterInfo printerInfo = printer.getPrinterInfo();
      
      if (printerInfo != null && printerInfo.partNumber.length() > 0 && !PrinterInfo.DEFAULTS.partNumber.equals(printerInfo.partNumber))
      {
        key = printerInfo.partNumber;
      }
      
      if (key == null || key.length() == 0)
      {
        // NO_PARTNUMBER with printer name is used to be able to distinguish printers.
        key = NO_PARTNUMBER + printer.getName();
      }
    }
    
    return key;
  }
  
  public static boolean hasOverlay(Printer printer)
  {
    // True once any source table exists for this printer, whether loaded from the file or built by
    // an upload.
    return sourceRepository.containsKey(getKey(printer));
  }
  
  /**
   * Returns the raw image bytes, or null when the printer has no source or no overlay under that
   * name.
   */
  public static byte[] getOverlay(Printer printer, String key)
  {
    Hashtable<String,Long> source = sourceRepository.get(getKey(printer));
    
    Long overlayKey = source == null ? null : source.get(key);
    return overlayKey == null ? null : overlayRepository.get(overlayKey);
  }
  
  public static Hashtable<String,ImageIcon> getOverlays(Printer printer)
  {
    return getOverlays(printer, false);
  }
  
  /**
   * Uploads only when the printer has no source yet, so a known printer is never read again.
   * Returns null when no source exists afterwards. Names whose checksum has no stored image are
   * left out of the result.
   */
  public static Hashtable<String,ImageIcon> getOverlays(Printer printer, boolean upload)
  {
    Hashtable<String,ImageIcon> overlays = null;
    
    Hashtable<String,Long> source = sourceRepository.get(getKey(printer));
    
    if (upload && source == null)
    {
      uploadOverlays(printer);
      
      // Looked up again because the upload may just have created the source.
      source = sourceRepository.get(getKey(printer));
    }
    
    if (source != null)
    {
      overlays = new Hashtable<String,ImageIcon>();
      
      Enumeration<String> nameKeys = source.keys();
      
      while (nameKeys.hasMoreElements())
      {
        String overlayname = nameKeys.nextElement();
        
        // Multiple overlayname in each source/partnumber can point to the same overlay image 
        
        Long overlayKey = source.get(overlayname);
        
        if (overlayRepository.containsKey(overlayKey))
        {
          overlays.put(overlayname, new ImageIcon(overlayRepository.get(overlayKey)));
        }
      }
    }
    
    return overlays;
  }
  
  /**
   * Reverses writeRepositoryData. It expects a SharedContent child holding Overlay entries, and
   * Source entries directly under base holding Reference name and key pairs.
   */
  private static void extractRepositoryData(Element base)
  {
    Element sharedElement = base.getChild("SharedContent");
    
    java.util.List overlays = sharedElement.getChildren("Overlay");
    
    Iterator i = overlays.iterator();
    
    while (i.hasNext())
    {
      Element overlayElement = (Element) i.next();
      
      String key = XmlUtils.getStringAttribute(overlayElement, "key", "");
      
      Element dataElement = overlayElement.getChild("Image");
      
      String binaryString = XmlUtils.getUTF8StringAttribute(dataElement, "data", "");
      // The attribute holds the compressed form written by getCompressedBinary, and this turns it
      // back into image bytes.
      byte[] data = HttpUtils.getUnCompressedBinary(binaryString);
      
      overlayRepository.put(new Long(key), data);
    }
    
    java.util.List sources = base.getChildren("Source");
    
    i = sources.iterator();
    
    while (i.hasNext())
    {
      Hashtable referenceTable = new Hashtable();
      
      Element sourceElement = (Element) i.next();
      
      String sourceKey = XmlUtils.getStringAttribute(sourceElement, "key", "");
      
      // Name-keyed sources are dropped here, so such printers have no source after a restart and
      // are uploaded again when overlays are requested with upload set.
      if (!sourceKey.startsWith(NO_PARTNUMBER))
      {
        sourceRepository.put(sourceKey, referenceTable);

        java.util.List references = sourceElement.getChildren("Reference");
        
        Iterator k = references.iterator();
        
        while (k.hasNext())
        {
          Element referenceElement = (Element) k.next();
          
          String name = XmlUtils.getStringAttribute(referenceElement, "name", "");
          String key = XmlUtils.getStringAttribute(referenceElement, "key", "");
          
          referenceTable.put(name, new Long(key));
        }
      }
    }
  }

  /**
   * Writes header comments, one SharedContent element with an Overlay per image, then one Source
   * element per source key with a Reference per name.
   */
  private static void writeRepositoryData(Element base)
  {
    // Header comments only; extractRepositoryData ignores them.
    base.addContent(new Comment("Title        : VFP Overlay Repository"));
    base.addContent(new Comment("Abbreviation : VOR"));
    base.addContent(new Comment("CopyRight    : (C) 2009 Example Corp. All Rights Reserved"));
    base.addContent(new Comment("Version      : 1.0"));
    base.addContent(new Comment("Author       : Jane Doe"));
    
    Enumeration overlayKeys = overlayRepository.keys();
    
    Element sharedElement = new Element("SharedContent");
    
    base.addContent(sharedElement);
    
    while (overlayKeys.hasMoreElements())
    {
      Element overlayElement = new Element("Overlay");
      
      sharedElement.addContent(overlayElement);
      
      Long overLayKey = (Long) overlayKeys.nextElement();
      
      XmlUtils.setStringAttribute(overlayElement, "key", overLayKey.toString(), "");
      
      Element data = new Element("Image");
      
      // Image bytes are compressed and stored as a string attribute. They are read back through
      // getUnCompressedBinary.
      XmlUtils.setUTF8StringAttribute(data, "data", HttpUtils.getCompressedBinary(overlayRepository.get(overLayKey)), "");
      
      overlayElement.addContent(data);
    }
    
    Enumeration<String> sources = sourceRepository.keys();
    
    while (sources.hasMoreElements())
    {
      String sourceKey = sources.nextElement();
      
      Element sourceElement = new Element("Source");
      
      base.addContent(sourceElement);
      
      XmlUtils.setStringAttribute(sourceElement, "key", sourceKey, NO_PARTNUMBER);
      
      Hashtable<String,Long> referenceTable = sourceRepository.get(sourceKey);
      
      Enumeration<String> referenceKeys = referenceTable.keys();
      
      while (referenceKeys.hasMoreElements())
      {
        Element referenceElement = new Element("Reference");
        
        sourceElement.addContent(referenceElement);
        
        String name = referenceKeys.nextElement();
        
        XmlUtils.setStringAttribute(referenceElement, "name", name, "");
        
        Long overlayKey = referenceTable.get(name);
        
        XmlUtils.setStringAttribute(referenceElement, "key", overlayKey.toString(), "");
      }
    }
  }
}

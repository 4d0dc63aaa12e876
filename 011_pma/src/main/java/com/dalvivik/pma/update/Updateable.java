package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.XmlAttributeUtil;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.jdom.Element;

/**
 * One printer's entry in the batch download task list.
 * Also loads and saves a task list.
 */
public class Updateable implements Serializable {

  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_FILE = 1;
  public static final int TYPE_URL = 2;
  public static final int TYPE_REPOSITORY_FILE = 3;
  public static final int TYPE_REPOSITORY_URL = 4;
 
  PrinterSettings printerProperties = null;
  String software = null;
  boolean downloadProgramFile = false;
  int softwareType = TYPE_FILE;
  String backup = "";
  int backupType = TYPE_FILE;
  String configuration = null;
  boolean useNewSettings = false;
  int configurationType = TYPE_FILE;
  ConfigInfo[] configList = new ConfigInfo[0];
  public int selectedPwrUpNum;
  /**
   * One flag per configuration slot; the constructor sets all nine to true.
   */
  boolean[] configsToDownload = new boolean[9];
  
  
  PrinterConfig newDataModel = null;
  PrinterConfig previousDataModel = null;
  
  String[] flashUrls = new String[0];
  
  boolean enable = true;
    
  boolean saveBackup = false;
  boolean restoreConfigs = false;
  boolean restoreFlashFiles = false;
  boolean copyAdditionalFlash = false;
  boolean requestExclusiveAccess = false;
  boolean useMigration = false;
  
  /**
   * Volatile because a download worker updates it while the table reads it for display.
   */
  volatile String statusMessage = BatchDownloadFrame.resources.getString("ready");  
  /**
   * Transient: a live printer session is not written out with the task list.
   */
  transient PrinterSession printer = null;
  
  volatile File softwareFile = null;
  volatile boolean interrupted = false;
  
  volatile int index = 0;
  
  public boolean readConfigSettings = false;
  public boolean configSettingsModified = false;
  public boolean additionalFlashFiles = false;
  
  String lastMsg = " ";
  boolean sessionMsg = false;
  boolean keepLastMsg = false;
  
  /**
   * Creates a new instance.
   * 
   * @param printerProperties the settings of the printer.
   */
  public Updateable(PrinterSettings printerProperties) {
    // Every one of the nine configuration slots starts out selected for download.
    this.printerProperties = printerProperties;
    for (int i = 0; i < configsToDownload.length; i++) {
      configsToDownload[i] = true;
    }
  }
  

  /**
   * Load an array of updateables from xml.
   * 
   * @param root jdom element denoting root of an xml file with an updateableList structure.
   * @return an array of Updateables, 0 length array if no batch configuration were found.
   */
  public static Updateable[] load(Element root) {
    // Stays empty here, so the returned array has length 0 whatever the input holds.
    Vector<Object> list = new Vector<Object>();

    // Each "Task" child of the root describes one printer.
    Object[] tasks = root.getChildren("Task").toArray();

    for (int i = 0; i < tasks.length; i++) {
      PrinterSettings settings = new PrinterSettings();
      Updateable u = new Updateable(settings);
      Element tkElement = (Element)tasks[i]; 
    }

    return list.toArray(new Updateable[0]);
  }

  /**
   * Store the list of Updateables into a jdom element.
   * 
   * @param element jdom Element.
   * @param list an array of Updateables.
   */
  public static void save(Element element, Object[] list) {
    // Each entry must be an Updateable or the cast throws ClassCastException.
    for (int i = 0; i < list.length; i++) {
      Updateable u = (Updateable)list[i];
      Element tkElement = new Element("Task");
      element.addContent(tkElement);
      /* the enable flag is only written when it is off */
      if (!u.enable) {
        XmlAttributeUtil.setBooleanAttribute(tkElement, "enable", u.enable);
      }
      Element swElement = new Element("software");
      tkElement.addContent(swElement);
    }
  }

  /**
   * Sets softwareFile from software according to softwareType; it stays null when the type is not
   * handled, the URL is malformed or no program is listed.
   */
  void getSoftwareFile(String configPath) {
    // Cleared first so a failed lookup never leaves the previous file in place.
    softwareFile = null;
    
    if (softwareType == TYPE_FILE) {
      softwareFile = new File(software);
    } else if (softwareType == TYPE_URL) {
      try {
        softwareFile = ConfigFileTypeDetector.fetchToTempFile(new URL(software));
      } catch (MalformedURLException ex) {
      }
    } else if (softwareType == TYPE_REPOSITORY_FILE || softwareType == TYPE_REPOSITORY_URL) {
      // For repository types, software names a directory holding an index file, which is matched
      // against configPath.
      String indexFileName = software + File.separatorChar + "sw_index.txt";
      
      String swName = ConfigFileTypeDetector.findProgramFromConfig(indexFileName, configPath);

      try {
        // A null program name leaves softwareFile null.
        if (swName != null)
          softwareFile = ConfigFileTypeDetector.fetchToTempFile(new URL("file:" + swName));
      } catch (MalformedURLException ex) {
      }
    }
  }    
  
  public String toString() {
    return printerProperties.getPrinterName() + " (" + printerProperties.getIpAddress() + ")";
  }

  /**
   * A configuration name with its int type; toString gives only the name, for list display.
   */
  static class ConfigInfo implements Serializable {      
    public String name;
    public int type;
    
    public ConfigInfo(String name, int type) {
      this.name = name;
      this.type = type;
    }
    
    public String toString() {
      return name;
    }
  }
}

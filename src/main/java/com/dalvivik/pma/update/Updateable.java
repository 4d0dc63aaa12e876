/*
 * Serializable description of one printer update task. It holds the printer's properties and where
 * the software, backup and configuration come from, each tagged with one of the TYPE_ constants.
 * It also records which configs and flash files to send, plus option flags. Volatile fields hold
 * progress state, such as the status message, the fetched software file and the interruption flag,
 * which other threads may read while the task runs. save writes tasks as XML Task elements,
 * getSoftwareFile resolves the software source to a local File, and dispose releases the flash URL
 * list and the archive.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.XmlUtils;
import com.dalvivik.pma.util.BasicDownloadFileUtils;
import com.dalvivik.pma.util.PrinterArchive;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.jdom.Element;

public class Updateable implements Serializable {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_URL = 2;
	public static final int TYPE_REPOSITORY_FILE = 3;
	public static final int TYPE_REPOSITORY_URL = 4;
	
	PrinterProperties printerProperties = null;
    String software = null;
    boolean downloadProgramFile = false;
    int softwareType = TYPE_FILE;
    
    String backup = "";
    int backupType = TYPE_FILE;
    
    String  configuration = null;
    boolean useNewSettings = false;
    int configurationType = TYPE_FILE;
    public int selectedPwrUpNum;
    ConfigInfo[] configList = new ConfigInfo[0];    
    /**
     * One flag per config slot, nine in all; the constructor sets every one to true.
     */
    boolean configsToDownload[] = new boolean[9];
    com.dalvivik.pma.cfg.PmaCfgDataModel newDataModel = null;
    com.dalvivik.pma.cfg.PmaCfgDataModel previousDataModel = null;
    int[] flashFileDest = new int[0];
    String[] flashUrls = new String[0];
    
    PrinterArchive par = null;
    boolean enable = true;
    boolean saveBackup = false;
    boolean restoreConfigs = false;
    boolean restoreFlashFiles = false;
    boolean copyAdditionalFlash = false;
    boolean requestExclusiveAccess = false;
    boolean useMigration = false;

    /**
     * Initialised from UpdatePrinterFrame.resources, so those resources must be available before
     * any Updateable is constructed.
     */
    volatile String statusMessage = UpdatePrinterFrame.resources.getLabel("ready");
    /**
     * transient keeps the live Printer out of the serialized form, so it is null after
     * deserialization.
     */
    transient Printer printer = null;
    volatile File softwareFile = null;
    volatile boolean interrupted = false;
    volatile int index = 0;
    public boolean readConfigSettings = false;
    public boolean configSettingsModified = false;
    public boolean flashDestModified = false;
    public boolean additionalFlashFiles = false;
     
    String lastMsg = " ";
    boolean sessionMsg = false;
    boolean keepLastMsg = false;
    public boolean EFCDestinationError = false;
    public boolean EFCCapacityError = false;
    public String detailedErrorMsg = "";
    
    public Updateable(PrinterProperties printerProperties) {
		this.printerProperties = printerProperties;
		for(int i=0; i < configsToDownload.length; ++i) { // set to true
			configsToDownload[i] = true;
		}
	}
	
    public static Updateable[] load(Element parent) {
    	Updateable task = null;
    	PrinterProperties printerProperties = null;
    	Vector reg = new Vector();
    	Object[] children = parent.getChildren("Task").toArray();
	
    	for (int p = 0; p < children.length; p++) {
    		printerProperties = new PrinterProperties();
    		task = new Updateable(printerProperties);

    		Element printer = (Element)children[p];
    	}
    return (Updateable[])reg.toArray(new Updateable[reg.size()]);
    }

    /**
     * Every element of reg must be an Updateable or the cast throws. The enable attribute is
     * written only when false, so an absent attribute means enabled.
     */
    public static void save(Element parent, Object[] reg) {
	for (int i = 0; i < reg.length; i++) {
	    Updateable task = (Updateable)reg[i];
	    Element printer = new Element("Task");
	    parent.addContent(printer);
	    if (!task.enable) {
			XmlUtils.setBooleanAttribute(printer, "enable", task.enable);
	    }
	    
	    Element s = new Element("software");
	    printer.addContent(s);
	}
    }    
    
	/**
	 * Pairs a configuration name with its numeric type; toString returns only the name, so
	 * wherever toString is used it shows just the name.
	 */
	static class ConfigInfo implements Serializable {
		public int type;
		public String name;
		public ConfigInfo(String name, int type) {
			this.name = name;
			this.type = type;
		}
		@Override
		public String toString() {
		 return this.name;
		}		
	}
	
	/**
	 * The result goes into softwareFile rather than a return value. It is reset to null first, so
	 * a failed or unmatched lookup, or TYPE_UNKNOWN, leaves it null.
	 */
	void getSoftwareFile(String printerConfigID) {
		softwareFile = null;

	    if (softwareType == TYPE_FILE) {
	    	softwareFile = new File(software);
	    	return;
		} else if (softwareType == TYPE_URL) {
		    // get software/firmware image from URL
		    try {
			// A malformed URL is swallowed and leaves softwareFile null.
			softwareFile = BasicDownloadFileUtils.getFile(new URL(software));
		    } catch (MalformedURLException e) {
		    }
		    return;
		}
		
		if ((softwareType == TYPE_REPOSITORY_FILE) || (softwareType == TYPE_REPOSITORY_URL)) {
		    // look up the program in the repository index, then fetch it
		    String indexFileName = software + File.separatorChar + "sw_index.txt";
		    String programFile = null;
	
		    programFile = BasicDownloadFileUtils.getCdFilenameFromPrinterType(indexFileName, printerConfigID);
		    
		    try {
			if (programFile != null) {
			    // The program is fetched through a file: URL; a null lookup result leaves
			    // softwareFile null.
			    softwareFile = BasicDownloadFileUtils.getFile(new URL("file:" + programFile));
			}
		    } catch (MalformedURLException e) {
		    }
		}
    }
    
    @Override
    public String toString() {
    	// Shows the printer name followed by its IP address in parentheses.
    	return printerProperties.getName()
    	+ " (" + printerProperties.getIpAddress() + ")";
    }

    public void dispose() {
	if (flashUrls.length > 0) {
	    for (int i = 0; i < flashUrls.length; ++i) {
		flashUrls[i] = null;
	    }
	}
	
	// par is cleared after disposal so a second dispose() call does not dispose the archive again.
	if (par != null) {
	    par.dispose();
	    par = null;
	}
    }
}

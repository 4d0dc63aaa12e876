package com.dalvivik.pma.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.dalvivik.pma.cfg.PmaCfgSetting;

/**
 * This class loads and saves a Printer Archive file.  It is titled with
 * the conventional .par extension and wraps a JAR file.  The class
 * provides an easy to use interface for reading and writing the entry
 * files contained within it.
 */
public class PrinterArchive implements Serializable {

	public File file;

	public Vector configFiles = new Vector();

	// The BINARY file based on the master file
	public File tempFile = null;

	public String baseName = "";

	// Boolean flag that specifies which config files are loaded
	public boolean[] loadedConfigs = {true,false,false,false,false,false,false,false,false};

	// Vector of configuration settings
	public Vector settings = new Vector();

	public String[] configNames = {"1","2","3","4","5","6","7","8"};

	public int powerUpConfig = 0;
	// Currently loaded program imaging

	public ProgramImage currentEntry = null;

	private JarFile jarFile = null;
	private String fileName = "";
	private String fullPath = "";
	private JarOutputStream output;
	private String directory;
	// Standard header for writing to the printer archive
	private static String manifestHeader =
		"Manifest-Version: 1.0\n" +
		"Specification-Title: Dalvivik Printer Archive\n";

	// Constructor using two arguments - directory and base file name.
	// Notes: The directory must include the trailing path
	// separator character.
	// The file name extension will be set to .par.

	public PrinterArchive(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
	}

	// Constructor using one argument - full file path name.
	public PrinterArchive(String fullPath) {
		this.fullPath = fullPath;
	}

	// Constructor using the jar file.
	public PrinterArchive(JarFile jarFile) {
		this.jarFile = jarFile;
	}

	/**
	 * Loads all JAR entries into a list for use.
	 */
	public void loadEntries(){
		// Entries are classified one by one; only types 6 and 15 are kept, any other type is
		// skipped without notice.
		ZipEntry jarEntry = null;
		try {
			// A JarFile given to the constructor is used as is; otherwise the path comes from
			// fullPath, or directory plus fileName plus ".par" when fullPath is empty.
			if (this.jarFile == null) {
				String name ="";
				if (this.fullPath != null && this.fullPath.length() > 0) {
					name = this.fullPath;
				}
				else {
					name = this.directory + this.fileName + ".par";
				}
				jarFile = new JarFile(name);
			}
			Enumeration jarList = this.jarFile.entries();
			File file = null;
			while (jarList.hasMoreElements()) {
				jarEntry = (ZipEntry) jarList.nextElement();
				int fileType = ConfigAwareFileDetector.classifyZipEntry(jarFile, jarEntry);
				// JAR config files
				if( fileType == 6 ){
					file = FileDetector.extractEntry(jarFile, jarEntry, true);
					configFiles.add(file);
				}
				// BIN config files
				if( fileType == 15 ){
					// Each type 15 entry is parsed into this object's fields, so a later one
					// overwrites tempFile and baseName and adds more settings.
					parseConfig(FileDetector.extractEntry(jarFile, jarEntry, true));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
        }
	}

	/**
	 * Parse the master binary file.
	 */
	private void parseConfig(File config){
		Document document = null;
		Element element;

		// Create document build
		try {
			// Parse errors are printed but not rethrown, so document stays null and the
			// getDocumentElement call below fails into the outer catch, which prints "Unable to
			// read file".
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder;
			try {
				// Do not resolve external entities or DTDs
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builderFactory.setExpandEntityReferences(false);
				documentBuilder = builderFactory.newDocumentBuilder();
				// A file whose first line does not show "xml" at characters 2 to 4 is taken as
				// gzip data and unpacked to a temporary file before parsing.
				if( isXmlFile(config)){
					document = documentBuilder.parse(config);
				} else {
					document = documentBuilder.parse( ConfigAwareFileDetector.gunzipToTempFile(config) );
				}
				// The extracted master file is kept so writeEntries can put it back into the
				// archive under baseName and cleanup can delete it.
				this.tempFile = config;
				baseName =  config.getName();
			} catch (SAXException sxe) {
				// Error generated during parsing)
				Exception x = sxe;
				if (sxe.getException() != null) x = sxe.getException();
				x.printStackTrace();
			} catch (ParserConfigurationException pce) {
				// Parser with specified options can't be built
				pce.printStackTrace();
			} catch (IOException ioe) {
				// I/O error
				ioe.printStackTrace();
			}

			element = document.getDocumentElement();

			// Get Config names
			Vector vec = findElements(element,"ConfigName");
			// Names are taken by position, so a ninth ConfigName element overflows the eight slot
			// array and ends the parse through the outer catch.
			for( int x=0; x<vec.size(); x++ ){
				Element e = (Element)vec.get(x);

				if( e==null ){
					throw new Exception("Missing 'ConfigName' element");
				}

				if (e.getAttributeNode("name") != null)
					configNames[x] = e.getAttribute("name");
			}

			// Get loadedConfigs
			Element loadedElement = findElement(element, "LoadedConfigs");
			if( loadedElement==null ){
				throw new Exception("Missing 'LoadedConfigs' element");
			}
			// Slot 0 is forced to true whatever the file says; slots 1 to 8 change only when their
			// config_N attribute is present.
			for( int x=0; x<loadedConfigs.length; x++ ){

				if( x==0 ) {
					loadedConfigs[0] = true;
				}
				else if (loadedElement.getAttributeNode("config_"+String.valueOf(x)) != null) {
					String cfg = loadedElement.getAttribute("config_"+String.valueOf(x));
					loadedConfigs[x] = Boolean.valueOf(cfg).booleanValue();
				}
			}

			// Get powerUpConfig #
			Element powerUpElement = findElement(element, "PowerUpCfg");
			if( powerUpElement==null ){
				throw new Exception("Missing 'PowerUpCfg' element");
			}
			if (powerUpElement.getAttributeNode("number") != null) {
				String pongfig = powerUpElement.getAttribute("number");
				// A number that is not an integer throws NumberFormatException and abandons the
				// rest of the parse, so no settings are read.
				powerUpConfig = Integer.parseInt(pongfig);
			}

			// Get configuration settings
			vec = findElements(element,"ConfigSetting");
			for( int x=0; x<vec.size(); x++ ){
				Element e = (Element)vec.get(x);

				if( e==null ){
					throw new Exception("Missing 'ConfigSetting' element");
				}

				PmaCfgSetting pcs = new PmaCfgSetting();
				if (e.getAttributeNode("cfgNum") != null) {
					String cfgNum = e.getAttribute("cfgNum");
					// Values are cast down, so a cfgNum or type above 127 wraps negative in a
					// byte, and an access above 32767 wraps in a short.
					pcs.settingType = (byte)Integer.parseInt(cfgNum);
				}
				if (e.getAttributeNode("value") != null) {
					String value = e.getAttribute("value");
					pcs.address = Integer.parseInt(value);
				}
				if (e.getAttributeNode("access") != null) {
					String access = e.getAttribute("access");
					pcs.flags = (short)Integer.parseInt(access);
				}
				if (e.getAttributeNode("tag") != null) {
					String tag = e.getAttribute("tag");
					pcs.name = tag;
				}
				if (e.getAttributeNode("type") != null) {
					String type = e.getAttribute("type");
					pcs.formatCode = (byte)Integer.parseInt(type);
				}
				settings.add(pcs);
			}
		} catch(Exception e) {
			System.out.println("Unable to read file "+config.getName());
			if (e.getMessage() != null) System.out.println("\nError: "+e.getMessage());
		}
	}

	/**
	 * Helper method to get an element from the
	 * master file.
	 */
	private Element findElement( Element e, String s){
		Element el = null;
		NodeList nl = e.getElementsByTagName(s);
		for (int x = 0; x < nl.getLength(); x++) {
			if (nl.item(x).getNodeName().equals(s))
					el = (Element)nl.item(x);
		}
		return el;
	}

	/**
	 * Helper method to get ALL the elements from the
	 * master binary file.
	 */
	private Vector findElements( Element e, String tag ){
		Vector vec = new Vector();
		NodeList nl = e.getElementsByTagName(tag);
		for (int x = 0; x < nl.getLength(); x++) {
			if (nl.item(x).getNodeName().equals(tag))
				vec.add(nl.item(x));
		}
		return vec;
	}

	/** Identifies a file as XML or not.
	 *
	 */
	private boolean isXmlFile( File file){
		try {
			// An empty file makes readLine return null and a first line shorter than five
			// characters makes substring throw; neither is an IOException, so both escape to the
			// caller.
			BufferedReader r = new BufferedReader(new FileReader(file));
			if( !r.readLine().substring(2,5).equals("xml") ) {
				return false;
			}
		} catch( IOException ioe ) {
			return false;
		}
	    return true;
	 }

	/** Prepare the archive to write out the entries.
	 *
	 * @throws java.io.IOException
	 */
	public void open() throws IOException{
		String name ="";
		if (this.fullPath != null && this.fullPath.length() > 0) {
			name = this.fullPath;
		}
		else {
			name = this.directory + this.fileName + ".par";
		}
		file = new File(name);
		InputStream manifestIs = new ByteArrayInputStream(manifestHeader.getBytes());
		Manifest manifest = new Manifest(manifestIs);
		// The manifest parser needs the header lines ended by newlines, as manifestHeader
		// supplies.
		output = new JarOutputStream (new FileOutputStream(file), manifest);
	}

	/**
	 * Close the file, no longer needed.
	 *
	 */
	public void close(){
		try{
			// Throws NullPointerException if open was never called.
			output.close();
		} catch(IOException e) {
			return;
		}
	}

	/**
	 * The memory consuming objects are freed or closed here.
	 *
	 */
	public void cleanup(){
		// Delete tempfile
		if(tempFile!=null && tempFile.exists()){
			if( !tempFile.delete() ) {
				System.out.println("Temp configuration file could not be deleted");
			}
		}
		// Remove PmaCfgSetting
		if( settings.size()>0 ){
			settings.removeAllElements();
		}
		// Remove files in configFiles
		if( configFiles.size()>0 ){
			for(int i=0; i<configFiles.size(); i++){
				// Only TempFile entries are deleted from disk; other File entries are just dropped
				// from the list.
				if(configFiles.elementAt(i) instanceof TempFile){

					TempFile jcf =
						(TempFile)configFiles.elementAt(i);
					// The delete flag is set before delete is called on the file.
					jcf.markForDelete(true);
					boolean deleted = jcf.delete();
					if(!deleted) {
						System.out.println("Error: deleting file "+jcf.getAbsolutePath());
					}

				}
			}
			configFiles.removeAllElements();
			configFiles = null;
		}
		//nullify configNames
		if( configNames.length >0 ) {
			for( int i=0; i<configNames.length; i++ ) {
				configNames[i] = null;
			}
		}
	}

	/**
	 * Write a list of entries' data to the printer archive.
	 *
	 * @throws java.io.IOException
	 */
	public void writeEntries() throws IOException {
		// Config files are written first and the master file last.
		for (int x=0; x < configFiles.size(); x++){
			writeEntry(configFiles.elementAt(x));
		}

		if( tempFile!=null && tempFile.exists() ){
			writeEntry( tempFile );
		}
	}

	/**
	 * Write an entry to the Printer Archive file.
	 *
	 * @param entry an entry file to write the data out
	 * @throws java.io.IOException
	 */
	public void writeEntry (Object entry) throws IOException {
		if( entry instanceof Vector ){
			for(int x=0; x<((Vector)entry).size(); x++){
				writeEntry(((Vector)entry).elementAt(x));
			}
		}else
		if (entry instanceof ProgramImage) {
			writeFile(((ProgramImage)entry).file, ((ProgramImage)entry).file.getName());
		}else
		// Temp File, written under the base name
		if (entry instanceof File ) {
			// A ProgramImage is also a plain File only if its class extends File, so the
			// ProgramImage check must stay before this one.
			writeFile( (File)entry, entry == tempFile ? baseName : ((File)entry).getName());
		}
		else
		if( entry instanceof FlashImage ) {
			writeStream(
					new ByteArrayInputStream(((FlashImage)entry).getBytesWithHeader()),
					((FlashImage)entry).getName());
		}
		else
			throw new IOException("Entry type not supported");
	}

	/**
	 * Writes the file out to the Printer Archive JAR.
	 *
	 * @param file a file to write to the Printer Archive
	 * @param fileName the name of the file in the Printer Archive
	 * @throws java.io.IOException
	 */
	private void writeFile( File file, String fileName ) throws IOException{
		FileInputStream fis = new FileInputStream(file);
		try{
			writeStream(fis, fileName);
		} catch(IOException e1){
			System.out.println("Unable to write "+file.getName()+
							   " to the printer archive file.");
			throw e1;
		} finally {
			if( fis!=null ) {
				fis.close();
			}
		}
	}

	/**
	 * Writes the file out to the Printer Archive JAR.
	 *
	 * @param is an InputStream
	 * @param fileName the name of the file in the Printer Archive
	 * @throws java.io.IOException
	 */
	private void writeStream( InputStream is, String fileName ) throws IOException {
		if( output==null )throw new IOException("Printer archive does not exist");

		// The entry is left open; the next putNextEntry or close ends it.
		output.putNextEntry(new JarEntry(fileName));
		int amt;
		byte[] buffer = new byte[1024];
		while( (amt = is.read(buffer)) != -1){
			output.write(buffer, 0, amt);
		}
	}
}

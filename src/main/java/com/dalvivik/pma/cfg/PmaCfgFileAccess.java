package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.DownloadFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class PmaCfgFileAccess {

	/**
	 * Single shared instance handed out by getAccess(); every caller gets this same object, so the
	 * synchronized read and write methods lock on it.
	 */
	private static PmaCfgFile key = new PmaCfgFile();

	protected PmaCfgFileAccess() {
		// only subclasses can be created
	}

	/**
	 * Returns the shared instance rather than a new one each call.
	 */
	public static PmaCfgFileAccess getAccess() {
		return key;
	}

	/**
	 * Builds the document for any format version other than 1; version 1 is built in this class by
	 * saveConfigurations.
	 */
	abstract Document saveConfigurationAsVersion( PmaCfgDataModel dm, int version );

	/**
	 * save the configuration file
	 * 
	 * @param file File object to save to
	 * @throws IOException 
	 */
	synchronized public void writeCfgs(File file, PmaCfgDataModel dm, int version ) throws IOException {

		// create XML document
		Document doc = null; 
		// Version 1 is the only layout written here; readXml reads that same layout back.
		if ( version == 1 ) {
			doc = saveConfigurations( dm );
		} else {
			doc = saveConfigurationAsVersion( dm, version );
		}

		Writer out;
		// Compression is off unless the "GZipPdb" system property is set to something other than
		// "off", in any letter case. For example, "OFF" still writes plain XML and "on" writes
		// gzip. loadConfigurations accepts both, because a file without an XML header is unzipped
		// before parsing.
		if (System.getProperty("GZipPdb", "off").toLowerCase().equals("off")) {
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		} else { 
			FileOutputStream fos = new FileOutputStream(file);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);
			out = new OutputStreamWriter(gzos, "UTF-8");
		}

		// serialize the XML document
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// Transformer errors are printed, the writer is closed and the error is thrown as an
		// IOException, so the caller does not take a partly written file as saved.
		try {
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			out.close();
			throw new IOException(e.getMessage(), e);
		} catch (TransformerException e) {
			e.printStackTrace();
			out.close();
			throw new IOException(e.getMessage(), e);
		}
		
		// write to the file
		out.flush();
		out.close();
	}

	/**
	 * save configurations using XML
	 */
	Document saveConfigurations( PmaCfgDataModel dm ) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();

			// create the root elements of the document
			Element rootElement = doc.createElement( "PrinterConfigurations" );

			// create the general element, which is a child of the root element
			Element generalProps = doc.createElement( "General" );
			// Dates are written in the default locale's date format. readXml first parses with
			// that same format, then falls back to the MEDIUM format of every available locale, so
			// a file saved under another locale can still be read.
			generalProps.setAttribute( "creationDate", DateFormat.getDateInstance().format( dm.getCreateDate() ) );
			if ( dm.getSavedDate() != null ) {
				generalProps.setAttribute( "savedDate",  DateFormat.getDateInstance().format( dm.getSavedDate() ) );
			}


			// PaaInfo is written only when there is at least one name. Each name goes into a
			// numbered attribute, cstName0 to cstName(count-1), and "count" records how many there
			// are.
			String[] cstNames = dm.getCstNames();
			if ( cstNames != null && cstNames.length > 0 ) {
				Element paaInfo = doc.createElement( "PaaInfo" );
				paaInfo.setAttribute( "source", "printer" );
				paaInfo.setAttribute( "count", "" + cstNames.length );
				for ( int i = 0; i < cstNames.length; i++ ) {
					paaInfo.setAttribute( "cstName" + i, cstNames[ i ] );
				}
				generalProps.appendChild( paaInfo );
			}

			// write out Hide mCfg No NVM Flag
			generalProps.setAttribute( "hideCfgNoNVMFlag", String.valueOf( dm.getHide_mCfg_NoNVM() ) );
			// write out language
			generalProps.setAttribute( "currentLanguage", String.valueOf( dm.currentLanguage ) );
			// write out current config number
			generalProps.setAttribute( "currentCfgNumber", String.valueOf( dm.currentCfgNum ) );
			// write out config name size
			generalProps.setAttribute( "configNameSize", String.valueOf( dm.cfgnamesize ) );
			// write out power up config
			generalProps.setAttribute( "powerUpCfg", String.valueOf( dm.powerUpConfig ) );
			// write out Printer Model
			generalProps.setAttribute( "printerModel", String.valueOf( dm.getPrinterModel() ) );
			// write out Migration Save flag.
			generalProps.setAttribute( "migrationSave", String.valueOf( dm.isMigrationSave() ) );

			// child of the General node
			Element loadedConfigs = doc.createElement( "LoadedConfigurations" );
			// Index 0 is written as "configFactory" and the other indices as "config1", "config2"
			// and so on. readXml ignores configFactory and always sets configLoaded[0] to true.
			for ( int i = 0; i < dm.configLoaded.length; i++ ) {
				if ( i == 0 )
					loadedConfigs.setAttribute( "configFactory", String.valueOf( dm.configLoaded[ i ] ) );
				else
					loadedConfigs.setAttribute( "config" + String.valueOf( i ), String.valueOf( dm.configLoaded[ i ] ) );
			}
			generalProps.appendChild( loadedConfigs );

			if ( dm.langTags.length > 0 ) {
				Element loadedLang = doc.createElement( "LoadedLanguages" );
				for ( int i = 0; i < dm.langTags.length; i++ ) {
					String langName = PmaCfgDataModel.getLanguageNameFromTag( dm.langTags[ i ] );

					// XML names cannot contain spaces, so each space becomes "_" (for example "A
					// B" becomes "A_B"). readXml applies the same replacement when it looks these
					// names up, so both sides must change together.
					if ( langName.indexOf( " " ) > 0 ) {
						for ( int j = 0; j < langName.length(); j++ )
							if ( langName.charAt( j ) == ' ' ) {	// we replace all space into "_"
								StringBuffer sb = new StringBuffer( langName );
								sb.replace(j, j + 1, "_");
								langName = sb.toString();
							}
					}

					// An empty language name would not be a valid attribute name, so it is
					// skipped.
					if ( langName.length() > 0 ) {
						loadedLang.setAttribute( langName, String.valueOf( dm.loadedLanguages[ i ] ) );
					}

				}

				generalProps.appendChild( loadedLang );
			}

			// Names are 1-based in the file: cfgname[0] is written as "config1". readXml reverses
			// this.
			Element configNames = doc.createElement( "ConfigurationNames" );
			for ( int i = 0; i < dm.cfgname.length; i++ ) {
				configNames.setAttribute( "config" + String.valueOf( i + 1 ), dm.cfgname[ i ] );
			}

			generalProps.appendChild( configNames );	// ConfigurationNames as child

			rootElement.appendChild( generalProps );	// General as child

			Element configMenus = doc.createElement( "Menus" );
			Enumeration e = dm.getMenus();
			while ( e.hasMoreElements() ) {
				// create a menu element
				PmaCfgMenu menu = (PmaCfgMenu) e.nextElement();
				// Menus without a tag cannot be referenced again, so they are not written.
				if ( menu.pchName == null ) {
					continue;
				}
				// A "paa_" menu is written only when PaaMenuFactory accepts it for version 1. The
				// same check filters the child links further down, so a skipped menu is never
				// linked to.
				if ( ( menu.pchName.startsWith( "paa_" ) ) && ( ! PaaMenuFactory.writeVersion1Menu( dm, menu ) ) ) {
					continue;
				}
				
				// save the tag
				Element name = doc.createElement( "Menu" );
				name.setAttribute( "tag", String.valueOf( menu.pchName ) );

				name.setAttribute( "type", String.valueOf( menu.Mt ) );
				if ( menu.parent != null )
					name.setAttribute( "parent", menu.parent.getTag() );

				name.setAttribute( "nvmOffset", String.valueOf( menu.wNvmOffset ) );

				name.setAttribute( "editable", String.valueOf( menu.fEditable ) );
				name.setAttribute( "feature", String.valueOf( menu.fFeature ) );
				name.setAttribute( "hasRules", String.valueOf( menu.fHasRules ) );
				name.setAttribute( "getString", String.valueOf( menu.fGetString ) );
				name.setAttribute( "decimalPlaces", String.valueOf( menu.iDecimal ) );
				name.setAttribute( "integerInc", String.valueOf( menu.lInc ) );
				name.setAttribute( "activeCfg", String.valueOf( menu.getActiveCfg() ) );

				name.setAttribute( "migrationReportChange",  String.valueOf( menu.updateState ) );

				// create child nodes in the menu element
				Element access = doc.createElement( "MenuAccess" );
				// The per-menu arrays use a fixed layout: index 0 is factory, indices 1 to 8 are
				// config1 to config8, and index 9 is base. fAccess, lValue, lMin and lMax must
				// each hold at least 10 entries.
				access.setAttribute( "factory", String.valueOf( menu.fAccess[ 0 ] ) );
				for ( int i = 1; i < 9; i++ ) {
					access.setAttribute( "config" + String.valueOf( i ), String.valueOf( menu.fAccess[ i ] ) );
				}
				access.setAttribute( "base", String.valueOf( menu.fAccess[ 9 ] ) );
				name.appendChild( access );

				Element text = doc.createElement( "MessageText" );
				// add all messages for languages which are different than the English text
				int diffMessages = 0;
				// Index 0 is the English text. If no other language's message differs from it,
				// only a single shared message is stored.
				for ( int i = 0; i < dm.langTags.length; i++ ) {
					if ( menu.getMessage( 0 ) != null && menu.getMessage( i ) != null )
						if ( ! menu.getMessage( 0 ).equals( menu.getMessage( i ) ) )
							diffMessages++;
				}

				if ( diffMessages > 0 ) {	// there are messages in other languages that differ from the English
					for ( int i = 0; i < dm.langTags.length; i++ ) {
						if( menu.getMessage( i ) != null ){	// skip languages without a message
							String langNameStr = PmaCfgDataModel.getLanguageNameFromTag( dm.langTags[ i ] );

							if ( langNameStr.indexOf( " " ) > 0 ) {
								for ( int j = 0; j < langNameStr.length(); j++ ) {
									if ( langNameStr.charAt( j ) == ' ' ) {	// we replace all space into "_"
										StringBuffer sb = new StringBuffer( langNameStr );
										sb.replace( j, j + 1, "_" );
										langNameStr = sb.toString();
									}
								}
							}

							Element langName =  doc.createElement( langNameStr );

							// When UTF-8 is not supported, non-ASCII characters are replaced in
							// the model's own message, not just in the output.
							if ( ! dm.supportsUTF8 ) {
								menu.setMessage( exchangeNonPrintableASCIIChars( menu.getMessage( i ) ), i );
							}
							// Messages are trimmed on save, so leading and trailing spaces do not
							// survive a save and reload.
							langName.setAttribute( "message", menu.getMessage( i ).trim() );
							text.appendChild( langName );
						}
					}
					text.setAttribute( "sameAsEnglish", "false" );
				} else {
					if ( menu.getMessage( 0 ) != null ) {
						text.setAttribute( "sameAsEnglish", "true" );
						text.setAttribute( "message", menu.getMessage( 0 ).trim() );
					}
				}

				// The MessageText element is left out only when the menu has no English message
				// and no other message differs from it.
				if ( text.getAttributes().getLength() > 0 )
					name.appendChild( text );

				// configuration values for the menu types that hold a value
				if ( menu.Mt == 3 || menu.Mt == 9 || menu.Mt == 8 || menu.Mt == 6 || menu.Mt == 2 ) {
					// all the configuration values are stored as attributes of one element
					Element configValues = doc.createElement( "ConfigurationValues" );
					configValues.setAttribute( "factory", String.valueOf( menu.lValue[ 0 ] ) );

					for ( int i = 1; i < 9; i++ ) {
						configValues.setAttribute( "config" + String.valueOf( i ), String.valueOf( menu.lValue[ i ] ) );
					}

					configValues.setAttribute( "base", String.valueOf( menu.lValue[ 9 ] ) );
					name.appendChild( configValues );
				}

				// minimum and maximum values
				if ( menu.Mt == 3 || menu.Mt == 6 ) {
					Element configMinValues = doc.createElement( "ConfigMinimumValues" );
					configMinValues.setAttribute( "factory", String.valueOf( menu.lMin[ 0 ] ) );
					for ( int i = 1; i < 9; i++ ) {
						configMinValues.setAttribute( "config" + String.valueOf( i ), String.valueOf( menu.lMin[ i ] ) );
					}
					configMinValues.setAttribute( "base", String.valueOf( menu.lMin[ 9 ] ) );
					name.appendChild( configMinValues );

					Element configMaxValues = doc.createElement( "ConfigMaximumValues" );
					configMaxValues.setAttribute( "factory", String.valueOf( menu.lMax[ 0 ] ) );
					for ( int i = 1; i < 9; i++ ) {
						configMaxValues.setAttribute( "config" + String.valueOf( i ), String.valueOf( menu.lMax[ i ] ) );
					}
					configMaxValues.setAttribute( "base", String.valueOf( menu.lMax[ 9 ] ) );
					name.appendChild( configMaxValues );
				}

				// enumeration values
				if ( ( menu.Mt == 9 || menu.Mt == 8 ) && menu.lEnumeration != null ) {
					Element enumValues = doc.createElement( "Enumeration" );
					for ( int i = 0; i < menu.lEnumeration.length; i++ )
						enumValues.setAttribute( "value" + String.valueOf( i ), String.valueOf( menu.lEnumeration[ i ] ) );
					name.appendChild( enumValues );
				}

				if ( menu.children != null ) {
					// create the submenu elements for this menu element
					Element submenus = doc.createElement( "SubMenus" );
					
					// Handle the special case of an enable/disable pair of submenus
					boolean enableDisableMenus = false;
					boolean disableEnableMenus = false;
					// An enable/disable pair of children is stored as a single attribute instead
					// of MenuLinks. readXml rebuilds the two children from that attribute in the
					// same order.
					if ( menu.children.size() == 2 ) {
						PmaCfgMenu firstChild = (PmaCfgMenu) menu.children.get( 0 );
						if ( firstChild.pchName.equalsIgnoreCase( "enable" ) ) {
							PmaCfgMenu secondChild = (PmaCfgMenu) menu.children.get( 1 );
							if ( secondChild.pchName.equalsIgnoreCase( "disable" ) ) {
								submenus.setAttribute( "enableDisableMenus", "true" );
								enableDisableMenus = true;
								disableEnableMenus = false;
							}
						}
						if ( firstChild.pchName.equalsIgnoreCase( "disable" ) ) {
							PmaCfgMenu secondChild = (PmaCfgMenu) menu.children.get( 1 );
							if ( secondChild.pchName.equalsIgnoreCase( "enable" ) ) {
								submenus.setAttribute( "disableEnableMenus", "true" );
								disableEnableMenus = true;
								enableDisableMenus = false;
							}
						}
					}

					// MenuLinks are written only for submenus that are not an enable/disable pair.
					// A pair gets an empty SubMenus element that carries the flag attribute.
					if ( ! enableDisableMenus && ! disableEnableMenus ) {

						// now write out all other menu sublinks
						Iterator iterator = menu.children.iterator();
						while ( iterator.hasNext() ) {
							PmaCfgMenu child = (PmaCfgMenu) iterator.next();
							if ( ( child.pchName.startsWith( "paa_" ) ) && ( ! PaaMenuFactory.writeVersion1Menu( dm, child ) ) ) {
								continue;
							}
							// write out a MenuLink tag for each child
							Element submenu = doc.createElement( "MenuLink" );
							submenu.setAttribute( "tag", child.pchName );
							submenus.appendChild( submenu );
						}
					}
					// append the submenus
					name.appendChild( submenus );
				}

				// append the menu
				configMenus.appendChild( name );
			}
			rootElement.appendChild( configMenus );	// MENU as child

			// add the root element to the document
			doc.appendChild( rootElement );
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		return(doc);
	}

	/*
	 * Search for a child node (with the specified tag name) of the specified
	 *   node.  Return its reference if found, or null otherwise.
	 */
	protected Element getChild( Element element, String tagName ){
		// getElementsByTagName searches all descendants, not just direct children. When several
		// elements match, the last one in document order is returned.
		Element child = null;
		NodeList children = element.getElementsByTagName( tagName );
		for ( int i = 0; i < children.getLength(); i++ ) {
			if ( children.item( i ).getNodeName().equals( tagName ) ) {
				child = (Element) children.item( i );
			}
		}
		return child;
	}

	/**
	 * Open a file and check the header for an xml-ish header
	 * @param filename - name of file
	 * @return true is the file has an xml header, false if not
	 */
	private boolean checkXMLHeader(File filename) {
		try{
			BufferedReader br = new BufferedReader(new FileReader(filename));
			String s = br.readLine();
			// The first line must have "xml" at characters 2 to 4, as in "<?xml". A missing or
			// shorter first line throws an unchecked exception that the IOException handler does
			// not catch.
			if(!s.substring(2, 5).equals("xml")){
				return(false);
			}
		} catch(IOException ioe){
			return(false);
		}
		return(true);
	} 

	/**
	 * read configurations from file, synchronized to prevent other method calls
	 * 
	 * @param file File object to read the configuration from
	 * @return flag to ascertain if read was successful
	 */
	synchronized public boolean readCfgs( File file, PmaCfgDataModel dm ) {
		// Shares the lock on the shared instance with writeCfgs, so a read and a write cannot
		// overlap. loadConfigurations is public and can be called without this lock.
		boolean success = false;
		success = loadConfigurations( file, dm );
		return(success);
	}

	public boolean loadConfigurations( File file, PmaCfgDataModel dm ) {
		boolean success = true;
		Document document = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				File uncompressedFile = null;
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Without an XML header the file is treated as compressed and unzipped before
				// parsing.
				if (checkXMLHeader(file)) {
					document = builder.parse(file);
				} else {
					uncompressedFile=DownloadFileUtils.getUnZippedFile(file);
					document = builder.parse(uncompressedFile);
				}
			} catch (SAXException sxe) {
				// Error generated during parsing
				Exception x = sxe;
				if (sxe.getException() != null)
					x = sxe.getException();
				x.printStackTrace();

			} catch (ParserConfigurationException pce) {
				// Parser with specified options can’t be built
				pce.printStackTrace();

			} catch (IOException ioe) {
				// I/O error
				ioe.printStackTrace();
			}
			// This runs even after a parse failure. A null document then makes readXml throw, and
			// the outer handler turns that into a false result.
			readXml( document, dm );
		} catch(Exception e){
			Logger.getLogger("global").log(Level.SEVERE, "Unable to load configuration file, cause " + e.getMessage());
			success = false;
		}
		return(success);
	}

	/**
	 * read configurations using XML
	 */
	protected void readXml( Document document, PmaCfgDataModel dm ) throws Exception {
		// get root
		Element root = document.getDocumentElement();
		// get the general element
		Element generalProps = getChild( root, "General" );
		if ( generalProps == null )
			throw( new Exception( "Missing 'General' element" ) );
		String dateStr = "";
		try { // Parse the date with the default locale
			if (generalProps.getAttributeNode("creationDate") != null) {
				dateStr = generalProps.getAttribute("creationDate");
				dm.setCreateDate( DateFormat.getDateInstance().parse( dateStr ) );
			}
		} catch(ParseException pe) { // Try the medium date format of every available locale
			Locale[] l = Locale.getAvailableLocales();
			for(int i = 0; i < l.length; i++){
				try{
					Date date = DateFormat.getDateInstance(DateFormat.MEDIUM, l[i]).parse(dateStr);
					dm.setCreateDate( date );
					break;
				} catch(ParseException nextPe) {
					// ignore exceptions, this could be just the locale.
				}
			}
		}

		try { // Parse the date with the default locale
			if ( generalProps.getAttributeNode("savedDate" ) != null ) {
				dateStr = generalProps.getAttribute("savedDate");
				dm.setSavedDate( DateFormat.getDateInstance().parse( dateStr ) );
			}
		} catch( ParseException pe ) { // Try the medium date format of every available locale
			Locale[] l = Locale.getAvailableLocales();
			for ( int i = 0; i < l.length; i++ ) {
				try{ 
					Date date = DateFormat.getDateInstance( DateFormat.MEDIUM, l[ i ] ).parse( dateStr );
					dm.setSavedDate( date );
					break;
				} catch( ParseException nextPe ) {
					// ignore exceptions, this could be just the locale.
				}
			}
		}

		if ( generalProps.getAttributeNode( "hideCfgNoNVMFlag" ) != null ) {
			String hideAttribute = generalProps.getAttribute( "hideCfgNoNVMFlag" );
			// Boolean.valueOf yields false for any text other than "true", ignoring case.
			dm.setHide_mCfg_NoNVM( Boolean.valueOf( hideAttribute ) );
		}
		if ( generalProps.getAttributeNode( "currentLanguage" ) != null ) {
			String cl = generalProps.getAttribute( "currentLanguage" );
			dm.currentLanguage = Integer.parseInt( cl );
		}
		if ( generalProps.getAttributeNode( "currentCfgNumber" ) != null ) {
			String cfgNum = generalProps.getAttribute( "currentCfgNumber" );
			dm.currentCfgNum = Integer.parseInt( cfgNum );
		}
		if ( generalProps.getAttributeNode( "configNameSize" ) != null ) {
			String cfgNameSize = generalProps.getAttribute( "configNameSize" );
			dm.cfgnamesize = Integer.parseInt( cfgNameSize );
		}
		if ( generalProps.getAttributeNode( "powerUpCfg" ) != null ) {
			String pwrUpCfg = generalProps.getAttribute( "powerUpCfg" );
			dm.powerUpConfig = Integer.parseInt( pwrUpCfg );
		}
		if ( generalProps.getAttributeNode( "printerModel" ) != null ) {
			String prtModel = generalProps.getAttribute( "printerModel" );
			dm.setPrinterModel( Integer.parseInt( prtModel ) );
		}
		
		if ( generalProps.getAttributeNode( "migrationSave" ) != null ) {
			String ms = generalProps.getAttribute( "migrationSave" );
			PmaCfgFrame.showMenuChangeIcons = Boolean.valueOf(ms);
		}
		
		// get the loaded configurations
		Element loadedConfigs = getChild( generalProps, "LoadedConfigurations" );
		if ( loadedConfigs == null )
			throw( new Exception( "Missing 'LoadedConfigurations' element" ) );

		String lc = "";

		// configLoaded[0] is always forced to true. The other entries change only when their
		// attribute is present.
		for ( int i = 0; i < dm.configLoaded.length; i++ ) {
			if ( i == 0 ) {
				dm.configLoaded[ 0 ] = true;
				continue;
			}
			if ( loadedConfigs.getAttributeNode( "config" + String.valueOf( i ) ) != null ) {
				lc = loadedConfigs.getAttribute( "config" + String.valueOf( i ) );
				dm.configLoaded[ i ] = Boolean.valueOf( lc );
			}
		}

		// get the loaded languages
		Element loadedLang = getChild( generalProps, "LoadedLanguages" );
		if ( loadedLang == null )
			throw( new Exception( "Missing 'LoadedLanguages' element" ) );

		// get the config names
		Element configNames = getChild( generalProps, "ConfigurationNames" );
		if ( configNames == null )
			throw( new Exception( "Missing 'ConfigurationNames' element" ) );

		for ( int i = 0; i < dm.cfgname.length; i++ ) {
			if ( configNames.getAttributeNode( "config" + String.valueOf( i + 1 ) ) != null ) {
				dm.cfgname[ i ] = configNames.getAttribute( "config" + String.valueOf( i + 1 ) );
			}
		}

		// First pass: only the "display_lan" menu is used here, to rebuild langTags and
		// loadedLanguages. The message lookup in the second pass depends on langTags, so this pass
		// must come first.
		Element configMenus = getChild( root, "Menus" );
		NodeList menuList = configMenus.getElementsByTagName("Menu");


		for ( int i = 0; i < menuList.getLength(); i++ ) {
			Element menu = (Element) menuList.item(i);
			if ( menu.getAttributeNode( "tag" ) != null ) {
				String tag = menu.getAttribute( "tag" );
				if( tag.equals( "display_lan" ) ) {
					Element sub = getChild( menu, "SubMenus" );
					// The array is sized by all MenuLinks, but index only advances for links that
					// have a tag. Links without a tag therefore leave null entries at the end of
					// the array.
					dm.langTags = new String[ sub.getElementsByTagName( "MenuLink" ).getLength() ];
					int index = 0;
					NodeList menuLinkList = sub.getElementsByTagName("MenuLink");
					for ( int j = 0; j < menuLinkList.getLength(); j++ ) {
						Element link = (Element) menuLinkList.item(j);
						if ( link.getAttributeNode( "tag" ) != null ) {
							dm.langTags[ index ] = link.getAttribute( "tag" );
							String langNameStr = PmaCfgDataModel.getLanguageNameFromTag( dm.langTags[ index ] );
							if ( langNameStr.indexOf(" ") > 0 ) {
								for ( int k = 0; k < langNameStr.length(); k++ ) {
									if ( langNameStr.charAt( k ) == ' ' ) {	// we replace all space into "_"
										StringBuffer sb = new StringBuffer( langNameStr );
										sb.replace( k, k + 1, "_" );
										langNameStr = sb.toString();
									}
								}
							}
							if ( loadedLang.getAttributeNode( langNameStr ) != null ) {
								String ldLang = loadedLang.getAttribute( langNameStr );
								dm.loadedLanguages[ index ] = Boolean.valueOf( ldLang );
							}
							index++;
						}
					}
				}
			}
		}

		// now that the config names and languages are set, we initialize the menus
		dm.clearMenus();

		menuList = configMenus.getElementsByTagName("Menu");
		// ======================== Now we indeed load the menus ====================================
		for ( int i = 0; i < menuList.getLength(); i++ ) {
			Element menu = (Element) menuList.item(i);
			if ( menu.getAttributeNode( "tag" ) != null ) {
				// The menu is obtained before the paa check. A "paa_" menu that fails validation
				// is skipped, so none of its fields below are loaded.
				PmaCfgMenu cfgMenu = PmaCfgMenu.getMenu( menu.getAttribute( "tag" ), dm, true );

				if ( ( menu.getAttribute( "tag" ).startsWith( "paa_" ) ) && ( ! PaaCfgMenu.validatePaaMenu( menu.getAttribute( "tag" ), dm ) ) ) {
					continue;
				}

				if ( menu.getAttributeNode( "type" ) != null ) {
					String type = menu.getAttribute( "type" );
					// The type is stored as a byte, so values outside the byte range wrap around.
					cfgMenu.Mt = (byte) Integer.parseInt( type );
				}
				if ( menu.getAttributeNode( "parent" ) != null )
					cfgMenu.parent = PmaCfgMenu.getMenu( menu.getAttribute( "parent" ), dm, true );

				if ( menu.getAttributeNode( "nvmOffset" ) != null ) {
					String offset = menu.getAttribute( "nvmOffset" );
					cfgMenu.wNvmOffset = Boolean.valueOf( offset );
				}
				if ( menu.getAttributeNode( "editable" ) != null ) {
					String editable = menu.getAttribute( "editable" );
					cfgMenu.fEditable = Boolean.valueOf( editable );
				}
				if ( menu.getAttributeNode( "feature" ) != null ) {
					String feature = menu.getAttribute( "feature" );
					cfgMenu.fFeature = Boolean.valueOf( feature );
				}
				if ( menu.getAttributeNode( "hasRules" ) != null ) {
					String fRules = menu.getAttribute( "hasRules" );
					cfgMenu.fHasRules = Boolean.valueOf( fRules );
				}
				if ( menu.getAttributeNode( "getString" ) != null ) {
					String gStr = menu.getAttribute( "getString" );
					cfgMenu.fGetString = Boolean.valueOf( gStr );
				}
				if ( menu.getAttributeNode( "decimalPlaces" ) != null ) {
					String dp = menu.getAttribute( "decimalPlaces" );
					cfgMenu.iDecimal = Integer.parseInt( dp );
				}
				if ( menu.getAttributeNode( "integerInc" ) != null ) {
					String iInc = menu.getAttribute( "integerInc" );
					cfgMenu.lInc = Integer.parseInt( iInc );
				}
				if ( menu.getAttributeNode( "activeCfg" ) != null ) {
					String actCfg = menu.getAttribute( "activeCfg" );
					cfgMenu.setActiveCfg( Integer.parseInt( actCfg ) );
				}
				if ( menu.getAttributeNode( "migrationReportChange" ) != null ) {
					String mrc = menu.getAttribute( "migrationReportChange" );
					cfgMenu.updateState = Integer.parseInt( mrc );
				}

				// read the menu access
				Element access = getChild( menu, "MenuAccess" );
				if ( access != null ) {
					cfgMenu.fAccess[ 0 ] = Integer.parseInt( access.getAttribute( "factory" ) );
					for ( int j = 1; j < 9; j++ ) {
						cfgMenu.fAccess[ j ] = Integer.parseInt( access.getAttribute( "config" + String.valueOf( j ) ) );
					}
					cfgMenu.fAccess[ 9 ] = Integer.parseInt( access.getAttribute( "base" ) );
				}

				// read the Message Texts
				Element msgTxt = getChild( menu, "MessageText" );
				if ( msgTxt != null ) {
					// either one message for all languages, or one per loaded language
					boolean englishOnly = msgTxt.getAttribute( "sameAsEnglish" ).equalsIgnoreCase( "true" );
					// The loop covers every known language. Languages beyond langTags, or a file
					// marked sameAsEnglish, fall back to the single "message" attribute. A language
					// element missing from the file (saved without a message) leaves no message.
					for ( int j = 0; j < PmaCfgTokens.languages.length; j++ ) {
						if ( englishOnly )
							cfgMenu.setMessage( msgTxt.getAttribute( "message" ), j );
						else { 
							if ( j < dm.langTags.length ) {
								String langNameStr = PmaCfgDataModel.getLanguageNameFromTag( dm.langTags[ j ] );

								if ( langNameStr.indexOf(" ") > 0 ) {
									for ( int k = 0; k < langNameStr.length(); k++ ) {
										if ( langNameStr.charAt( k ) == ' ' ) {	// we replace all space into "_"
											StringBuffer sb = new StringBuffer( langNameStr );
											sb.replace( k, k + 1, "_" );
											langNameStr = sb.toString();
										}
									}
								}
								Element langName = getChild( msgTxt, langNameStr );
								if ( langName != null )
									cfgMenu.setMessage( langName.getAttribute( "message" ), j );
							} else
								cfgMenu.setMessage( msgTxt.getAttribute( "message" ), j );
						}
					}
				}

				Element cfgValues = getChild( menu, "ConfigurationValues" );
				if ( cfgValues != null ) {
					cfgMenu.lValue[ 0 ] = Integer.parseInt( cfgValues.getAttribute( "factory" ) );
					for ( int j = 1; j < 9; j++ ) {
						cfgMenu.lValue[ j ] = Integer.parseInt( cfgValues.getAttribute( "config" + String.valueOf( j ) ) );
					}
					cfgMenu.lValue[ 9 ] = Integer.parseInt( cfgValues.getAttribute( "base" ) );
				}
				Element cfgMinValues = getChild( menu, "ConfigMinimumValues" );
				if ( cfgMinValues != null ) {
					cfgMenu.lMin[ 0 ] = Integer.parseInt( cfgMinValues.getAttribute( "factory" ) );
					for ( int j = 1; j < 9; j++ ) {
						cfgMenu.lMin[ j ] = Integer.parseInt( cfgMinValues.getAttribute( "config" + String.valueOf( j ) ) );
					}
					cfgMenu.lMin[ 9 ] = Integer.parseInt( cfgMinValues.getAttribute( "base" ) );
				}
				Element cfgMaxValues = getChild( menu, "ConfigMaximumValues" );
				if ( cfgMaxValues != null ) {
					cfgMenu.lMax[ 0 ] = Integer.parseInt( cfgMaxValues.getAttribute( "factory" ) );
					for ( int j = 1; j < 9; j++ ) {
						cfgMenu.lMax[ j ] = Integer.parseInt( cfgMaxValues.getAttribute( "config" + String.valueOf( j ) ) );
					}
					cfgMenu.lMax[ 9 ] = Integer.parseInt( cfgMaxValues.getAttribute( "base" ) );
				}
				Element enumValues = getChild( menu, "Enumeration" );
				if ( enumValues != null ) {
					// The array is sized by the number of attributes, which assumes the element
					// holds only value0 to value(n-1). For example, 3 attributes give value0,
					// value1 and value2.
					cfgMenu.lEnumeration = new int[ enumValues.getAttributes().getLength() ];
					for ( int j = 0; j < cfgMenu.lEnumeration.length; j++ ) {
						cfgMenu.lEnumeration[ j ] = Integer.parseInt( enumValues.getAttribute( "value" + String.valueOf( j ) ) );
					}
				}

				Element subMenus = getChild( menu, "SubMenus" );

				if ( subMenus != null ) {
					// For now, children holds tag strings. The pass after the loop replaces them
					// with the matching menu objects.
					if ( cfgMenu.children == null )
						cfgMenu.children = new Vector<>();

					if ( subMenus.getAttributeNode("enableDisableMenus") != null ) {
						cfgMenu.children.addElement("enable");
						cfgMenu.children.addElement("disable");
					} else if ( subMenus.getAttributeNode("disableEnableMenus") != null ) {
						cfgMenu.children.addElement("disable");
						cfgMenu.children.addElement("enable");
					} else {
						NodeList menuLinkList = subMenus.getElementsByTagName("MenuLink");
						for ( int j = 0; j < menuLinkList.getLength(); j++ ) {
							Element subMenu = (Element) menuLinkList.item(j);
							cfgMenu.children.addElement( subMenu.getAttribute( "tag" ) );
						}
					}
				}
			}
		}

		// ================================================================
		// the children of each menu are still tag strings - replace them with the PmaCfgMenu items

		Enumeration tags = dm.getMenuTags();
		while ( tags.hasMoreElements() ) {
			String tag = (String) tags.nextElement();
			PmaCfgMenu menu = dm.getMenu( tag );
			Vector childmenus = menu.getchildren();
			if ( childmenus != null ) {
				Vector submenus = new Vector<>();
				for ( int i = 0; i < childmenus.size(); i++ ) {
					PmaCfgMenu dmMenu = dm.getMenu( (String) childmenus.get( i ) );
					if ( dmMenu != null ) {
						submenus.addElement( dmMenu );
					}
				}
				// The vector is refilled in place, so any reference to it held elsewhere sees the
				// resolved menus.
				childmenus.removeAllElements();
				childmenus.addAll( submenus );
			}
		}
		// ================================================================
	}

	protected String exchangeNonPrintableASCIIChars( String s ) {
		for(int i = 0; i < s.length(); i++){
			if(s.charAt(i) > 127){	// replace every non-ASCII character (> 127) with '?'
				// String.replace changes every occurrence of that character at once. The length
				// stays the same, so the loop index is still valid.
				s = s.replace( s.charAt( i ), '?' );
			}
		}

		return ( s );
	}

	/**
	 * get the current date and time in the format of yyMMddHHmm
	 * @return date and time string
	 */
	String getDateTimeString(){
		Date date = new Date();
		// Ten digits, for example "2403151230" for 15 March 2024, 12:30.
		DateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		return(sdf.format(date));
	}

	/**
	 * change the date in the attribute creationDate to be in yyMMddHHmm format
	 * @param cfgFile File - the file to change the creation date of.
	 */
	private void replaceDate(File cfgFile) {
		RandomAccessFile raf = null;
		try {
			// Open the selected file for R/W
			raf = new RandomAccessFile(cfgFile, "rw");
			long startOfQuote=0;
			long endOfQuote=0;
			byte buf[] = new byte[12];
			boolean notFound = true;
			// Start at top of file, looking for "creationDate"
			// We need to use offsets for searching and eventual
			// replacement.
			raf.seek(0);
			// The scan has no end check of its own. Reaching the end of the file throws
			// EOFException, which leaves the file unchanged.
			while(notFound){
				byte next = raf.readByte();
				if(next=='c'){
					buf[0] = next;
					for(int j=1;j<12;j++){
						buf[j] = raf.readByte();
					}
					if(new String(buf).equals("creationDate")){
						// After the 12 name bytes the pointer is at the byte after the name, which
						// is expected to be '='. startOfQuote + 1 is then the first character
						// inside the opening quote, which assumes no spaces around '='.
						startOfQuote = raf.getFilePointer()+1;
						raf.seek(startOfQuote+1);
						while( raf.readByte() != '"' );
						endOfQuote = raf.getFilePointer()+1;
						String newDate = getDateTimeString();
						// Replace old date with new date
						raf.seek(startOfQuote+1);
						// The new date is always 10 bytes long, so an old value shorter than that
						// would be overwritten past its closing quote.
						raf.write(newDate.getBytes());
						raf.write('"');
						// If the old date was longer, then blank it out.
						for(long j=raf.getFilePointer()+1; j<endOfQuote; j++){
							raf.write(' ');
						}
						notFound=false;
					}
				}
			}
		} catch(IOException e){
			// the date is left unchanged
		} finally {
			try {
				if(raf != null){
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only for an XML file whose root has a ConfigSetting element. A file without an
	 * XML header leaves the document null, and the resulting exception is caught, reported and
	 * turned into false.
	 */
	public boolean isRestoredConfigFile( File file ) {

		boolean aCfgFile=false;
		Document document = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				if (checkXMLHeader(file)) {
					document = builder.parse(file);
				}
			} catch (SAXException sxe) {
				// Error generated during parsing
				Exception x = sxe;
				if (sxe.getException() != null)
					x = sxe.getException();
				x.printStackTrace();

			} catch (ParserConfigurationException pce) {
				// Parser with specified options can’t be built
				pce.printStackTrace();

			} catch (IOException ioe) {
				// I/O error
				ioe.printStackTrace();
			}
			// get root
			Element root = document.getDocumentElement();
			Element cfgSetting = getChild( root, "ConfigSetting" );
			if ( cfgSetting != null)
				aCfgFile = true;
		} catch(Exception e){
			System.out.println("Unable to read file " + file.getName());
			if(e.getMessage()!=null){
				System.out.println("\nError: " + e.getMessage());
			}
		}
		return ( aCfgFile );
	}

}

package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.ctrlport.MenuFontConsumer;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterInfo;
import com.dalvivik.pma.util.HttpUtils;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import org.jdom.Element;

/**
 * Responsible of maintaining the database of Menu Fonts.
 */

public final class MenuFontRepository {

	/** identifier for no partnumber defined. */
	private static final String NO_PARTNUMBER = "@@@NO_PARTNUMBER@@@";

	/** the font type for basic fonts. */
	public static final int TYPE_FONT_BASIC = 0;

	/** the font type for small fonts. */
	public static final int TYPE_FONT_SMALL = 1;

	/** the font type for icon fonts. */
	public static final int TYPE_ICON = 2;

	/** the font type for Asian fonts. */
	public static final int TYPE_ASIAN = 3;

	/** the lowest font type.	 */
	public static final int TYPE_MIN = TYPE_FONT_BASIC;

	/** the highest font type. */
	public static final int TYPE_MAX = TYPE_ASIAN;

	/** the hashtable containing all available fonts, keyed by Long checksum, containing MenuFont objects. */
	private static Hashtable fontRepository = new Hashtable();

	/** the hashtable containing all available fonts, keyed by String key, containing Long checksums. */
	private static Hashtable sourceRepository = new Hashtable();

	/** the name of the xml output file for serializing and persisting the font repository. */
	private static String repositoryFileName =
		 System.getProperty("user.dir") + File.separatorChar + "FontRepository.xml";

	/** flag to assess if anything has to be written to persistent storage. */
	private static boolean hasChanged = false;

	/** the checksum algorithm. */
	private static CRC32 checksum = new CRC32();

	/** used while converting a font from text format to bytes. */
	private static int height = 0;

	/** used while converting a font from text format to bytes. */
	private static int width = 0;

	/** used while converting a font from text format to bytes. */
	private static int fontNumber = 0;

	static {
		// read the persistent content
		File file = new File(repositoryFileName);
		if (file.exists()) {
			XmlPropertyIO xpio = new XmlPropertyIO(file.getPath(), "FontRepository") {
				public void extractProperties(Element elem) {
					extractRepositoryData(elem);
				}

				public void writeProperties(Element elem) {
				}
			};
			xpio.read();
		}

		// start a shutdown hook to persist the data while exiting
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (hasChanged == true) {
					XmlPropertyIO xpio =
						new XmlPropertyIO(repositoryFileName, "FontRepository") {
						public void extractProperties(Element elem) {
						}

						public void writeProperties(Element elem) {
							writeRepositoryData(elem);
						}
					};
					xpio.write();
				}
			}
		});
	}

	/**
	 * Parses a MenuFont from the data and stores the result in the fontRepository.
	 *
	 * @param printer  the printer providing the font data.
	 * @param type     the font type, see constants for details.
	 * @param data     the font data in original byte format.
	 */
	public static void parseMenuFont(Printer printer, int type, byte[] data) {
		if (data == null) {
			return;
		}

		// compute a checksum of the data that is used as the fontRepository key.
		checksum.reset();
		checksum.update(data);
		Long fontKey = new Long(checksum.getValue());

		if (!fontRepository.containsKey(fontKey)) {
			// convert and store the font.
			boolean isUTF8 = printer.isUTF8();
			Hashtable glyphs = convertFont(data, isUTF8, type);
			MenuFont menuFont = new MenuFont(isUTF8, type, data, glyphs);
			menuFont.setDimension(new Dimension(width, height));
			menuFont.setFontNumber(fontNumber);

			fontRepository.put(fontKey, menuFont);
			hasChanged = true;
		}

		// now store the reference between the printer and font via the sourceRepository.
		String sourceKey = getKey(printer);
		Hashtable source = (Hashtable) sourceRepository.get(sourceKey);
		if (source == null) {
			source = new Hashtable();
			sourceRepository.put(sourceKey, source);

			// only persist those fonts that can be referenced back to a printer.
			if (!sourceKey.startsWith(NO_PARTNUMBER)) {
				hasChanged = true;
			}
		}

		// now combine the source information with the newly acquired font through the checksum.
		// we always create an entity, we only persist those that have a partnumber. Also see getKey().
		source.put(new Integer(type), fontKey);
	}

	/**
	 * Responsible for converting a MenuFont downloaded from the printer into
	 * a Hashtable containing all font glyphs mapped to the key int code point.
	 *
	 * @param data    the font data in original byte format.
	 * @param isUTF8  true if the font data is encoded in UTF8, false otherwise.
	 * @param type    the font type, see constants for details.
	 *
	 * @return a Hashtable with all the font glyphs.
	 */
	public static Hashtable convertFont(byte[] data, boolean isUTF8, int type) {

		StringTokenizer st = new StringTokenizer(new String(data), '\u000F' + "", false);
		String token = st.nextToken();

		// extract introductory height, width and value from 1st line of data.
		fontNumber = Integer.parseInt(token.substring(0, 2), 16);
		height = Integer.parseInt(token.substring(2, 4), 16);
		width = Integer.parseInt(token.substring(4, 6), 16);
		int offset = 0;

		Hashtable glyphs = new Hashtable();
		int glyphKey = -1;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			offset = 0;
			if (isUTF8) {
				int numChar = offset;
				offset += 8;
				int code = Integer.parseInt(token.substring(numChar, offset), 16);
				if (type == TYPE_ICON) {
					glyphKey++;
				} else if (code > 127) {
					// the font contains ONLY regular numbered UTF-8 chars; no custom codes.
					// therefore extract the actual 2 or 3 byte utf-8 code in order to calculate
					// the single, real Java 16 bit 'char' that is used as key in the glyph table.

					// convert to utf8 and extract the value from the last byte, since this is
					// the only byte that will remain filled, since the actual value still
					// resides on either 2 or 3 bytes.
					try {
						byte[] utfCode = {
								(byte) ((code >> 24) & 0xFF),
								(byte) ((code >> 16) & 0xFF),
								(byte) ((code >> 8) & 0xFF),
								(byte) (code & 0xFF)};
						String sUTF8 = new String(utfCode, "UTF-8");
						glyphKey = sUTF8.charAt(sUTF8.length() - 1);
					} catch (Exception e) {
						System.out.println(e);
					}
				} else {
					glyphKey = code;
				}
			} else {
				glyphKey++;
			}

			int numberChar = offset;
			offset += 2;
			int glyphHeight = Integer.parseInt(token.substring(numberChar, offset), 16);

			numberChar = offset;
			offset += 2;
			int glyphWidth = Integer.parseInt(token.substring(numberChar, offset), 16);

			BufferedImage glyph = new BufferedImage(glyphWidth, glyphHeight,
					 BufferedImage.TYPE_BYTE_BINARY, PnlLcd.normalColorModel);
			DataBuffer buf = glyph.getRaster().getDataBuffer();

			int index = 0;
			int len = token.length();
			while (offset < len) {
				numberChar = offset;
				offset += 2;
				buf.setElem(index++, Integer.parseInt(token.substring(numberChar, offset), 16));
			}
			glyphs.put(new Integer(glyphKey), glyph);
		}

		return glyphs;
	}

	/**
	 * Initiates the download of all the font types from the printer.
	 *
	 * @param printer  the printer to upload the fonts from.
	 */
	public static void uploadFonts(Printer printer) {
		int[] types = new int[]{TYPE_FONT_BASIC, TYPE_FONT_SMALL, TYPE_ICON, TYPE_ASIAN};
		uploadFonts(printer, types);
	}

	/**
	 * Initiates the download of all the specified font types from the printer.
	 *
	 * @param printer  the printer to upload the fonts from.
	 * @param types    the font types, see constants for details.
	 */
	public static void uploadFonts(Printer printer, int[] types) {
		if (printer == null || types == null) {
			return;
		}

		for (int i = 0; i < types.length; i++) {
			MenuFontConsumer.upload(printer, types[i]);
		}
	}

	/**
	 * Responsible for creating a unique key per printer.
	 * The key is created based on partnumber or, if not available, a concatenation
	 * of a fixed prefix and the name of that printer.
	 *
	 * @param printer  the printer for which to create the unique key.
	 *
	 * @return the unique key for that printer or null when a bad printer is provided.
	 */
	private static String getKey(Printer printer) {
		String key = null;
		if (printer != null) {
			PrinterInfo printerInfo = printer.getPrinterInfo();
			if (printerInfo != null) {
				if ((printerInfo.partNumber != "") &&
					 (!PrinterInfo.DEFAULTS.partNumber.equals(printerInfo.partNumber))) {
					key = printerInfo.partNumber;
				}
			}
			if (key == null || key.equals("")) {
				key = NO_PARTNUMBER + printer.getName();
			}
		}
		return key;
	}

	/**
	 * Responsible of checking whether there are any fonts available for the specified printer.
	 *
	 * @param printer  the printer for which to check the availability of fonts.
	 *
	 * @return true if there are fonts available for this printer, false otherwise.
	 */
	public static boolean hasFont(Printer printer) {
		return sourceRepository.containsKey(getKey(printer));
	}

	/**
	 * Responsible for retrieving all fonts for the requested printer.
	 *
	 * @param printer  the printer for which to retrieve all available fonts.
	 *
	 * @return a Hashtable with the font types, see constants for details and all the corresponding MenuFont objects.
	 */
	public static Hashtable getFonts(Printer printer) {
		Hashtable fonts = null;

		Hashtable source = (Hashtable) sourceRepository.get(getKey(printer));
		if (source != null) {
			fonts = new Hashtable();
			Enumeration sourceKeys = source.keys();
			while (sourceKeys.hasMoreElements()) {
				Integer typeKey = (Integer) sourceKeys.nextElement();
				Long fontKey = (Long) source.get(typeKey);
				if (fontRepository.containsKey(fontKey)) {
					fonts.put(typeKey, fontRepository.get(fontKey));
				}
			}
		}

		return fonts;
	}

	/**
	 * Responsible for retrieving the persistent data from the XML document.
	 *
	 * @param elem  the JDOM Element containing the data read from the XML document.
	 */
	private static void extractRepositoryData(Element elem) {
		// extract all fonts
		Iterator iFonts = elem.getChildren("Font").iterator();
		while (iFonts.hasNext()) {
			// extract all Font parameters
			Element fontElem = (Element) iFonts.next();
			String key = XmlUtils.getStringAttribute(fontElem, "key", "");
			boolean isUTF8 = XmlUtils.getBooleanAttribute(fontElem, "isUFT8", false);
			int type = XmlUtils.getIntAttribute(fontElem, "type", TYPE_FONT_BASIC);
			byte[] data = HttpUtils.getUnCompressedBinary(
				 XmlUtils.getUTF8StringAttribute(fontElem, "data", ""));

			// convert and store the font data into the fontRepository.
			Hashtable glyphs = convertFont(data, isUTF8, type);
			MenuFont menuFont = new MenuFont(isUTF8, type, data, glyphs);
			menuFont.setDimension(new Dimension(width, height));
			menuFont.setFontNumber(fontNumber);

			fontRepository.put(new Long(key), menuFont);
		}

		// extract all sources with their fonts
		Iterator iSources = elem.getChildren("Source").iterator();
		while (iSources.hasNext()) {
			Hashtable font = new Hashtable();

			// extract all Source parameters
			Element sourceElem = (Element) iSources.next();
			String key = XmlUtils.getStringAttribute(sourceElem, "key", "");
			if (!key.startsWith(NO_PARTNUMBER)) {
				sourceRepository.put(key, font);

				Iterator iReference = sourceElem.getChildren("Reference").iterator();
				while (iReference.hasNext()) {
					// extract all Reference parameters
					Element refElem = (Element) iReference.next();

					int type = XmlUtils.getIntAttribute(refElem, "type", -1);
					String ref = XmlUtils.getStringAttribute(refElem, "font", "");
					font.put(new Integer(type), new Long(ref));
				}
			}
		}
	}

	/**
	 * Responsible for storing the data persistently in an XML document.
	 *
	 * @param rootElem  the JDOM Element which is the root of the XML document in which to save the data.
	 */
	private static void writeRepositoryData(Element rootElem) {
		// first loop through all Fonts
		Enumeration fonts = fontRepository.keys();
		while (fonts.hasMoreElements()) {
			// create the Font parent element for this font and add it to the XML document
			Element fontElem = new Element("Font");
			rootElem.addContent(fontElem);

			Long fontKey = (Long) fonts.nextElement();
			MenuFont fontInfo = (MenuFont) fontRepository.get(fontKey);

			// write all Font parameters
			XmlUtils.setStringAttribute(fontElem, "key", fontKey.toString(), "");
			XmlUtils.setBooleanAttribute(fontElem, "isUFT8", fontInfo.isUTF8, false);
			XmlUtils.setIntAttribute(fontElem, "type", fontInfo.type, TYPE_FONT_BASIC);
			XmlUtils.setUTF8StringAttribute(fontElem, "data",
				 HttpUtils.getCompressedBinary(fontInfo.data), "");
		}

		// now loop through all Sources and reference to its Fonts
		Enumeration sources = sourceRepository.keys();
		while (sources.hasMoreElements()) {
			String sourceKey = (String) sources.nextElement();

			// create the Source parent element for this source and add it to the XML document
			Element sourceElem = new Element("Source");
			rootElem.addContent(sourceElem);

			// write all Source parameters
			XmlUtils.setStringAttribute(sourceElem, "key", sourceKey, NO_PARTNUMBER);

			// loop through all the references of that Source
			Hashtable font = (Hashtable) sourceRepository.get(sourceKey);
			Enumeration references = font.keys();
			while (references.hasMoreElements()) {
				// create the Reference element and add it to the XML document
				Element refElem = new Element("Reference");
				sourceElem.addContent(refElem);

				Integer type = (Integer) references.nextElement();

				// write all Reference parameters
				XmlUtils.setIntAttribute(refElem, "type", type.intValue(), -1);

				// store the reference to the Font
				Long fontType = (Long) font.get(type);
				XmlUtils.setStringAttribute(refElem, "font", fontType.toString(), "");
			}
		}
	}
}

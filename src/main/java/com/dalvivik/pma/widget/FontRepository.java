/*
 * Caches printer display fonts as glyph bitmaps and remembers which font each printer uses for
 * each font type. addFont checksums raw font data with CRC32, parses unseen data through
 * parseGlyphs into a glyph-index-to-image table wrapped in an OverlayData, and links that checksum
 * under the session's key; getFonts follows the same two tables back to the entries. Class
 * initialization fills both tables from an XML file through readRepository, and a shutdown hook
 * writes them back through writeRepository only when dirty is set. parseGlyphs leaves the header's
 * flags, height and width in static fields that each caller reads right after the call.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.event.PrinterInfo;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.Base64Codec;
import com.dalvivik.pma.util.XmlPropertyIO;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import org.jdom.Element;

/**
 * <code>FontRepository</code> is a repository of printer->font and font->bitmap associations
 * for printer display fonts.
 */
public final class FontRepository {

    /**
     * Keys starting with this marker stand in for printers without a usable part number; adding
     * one does not set dirty, and readRepository skips them on load, so they only last for the
     * current run.
     */
    private final static String NO_PARTNUMBER_PREFIX = "@@@NO_PARTNUMBER@@@";
    public final static int DIR_RIGHT = 0;
    public final static int DIR_LEFT = 1;
    public final static int DIR_UP = 2;
    public final static int DIR_DOWN = 3;
    public final static int DIR_RIGHT_CODE = 0;
    public final static int DIR_DOWN_CODE = 3;

    private static Hashtable FONTS_BY_CRC = new Hashtable();// key=Long(CRC32 of font data), value=font entry

    /**
     * Each stored CRC is a key into FONTS_BY_CRC, so printers that sent identical font data share
     * one entry; getFonts drops references whose CRC is missing there.
     */
    private static Hashtable FONTS_BY_SOURCE = new Hashtable();// key=printer part number, value=font type -> CRC

    /**
     * Resolved once, at class initialization, against the JVM's working directory; loading and
     * saving both use this path.
     */
    private static String FONT_REPOSITORY_PATH = System.getProperty("user.dir") + File.separatorChar
            + "FontRepository.xml";

    /**
     * Set by addFont when a new font or a non-placeholder source is added; the shutdown hook
     * writes the file only when it is true.
     */
    private static boolean dirty = false;
    /**
     * One shared instance, reset before each use in addFont.
     */
    private static CRC32 crc = new CRC32(); // used to calculate onscreen font images checksum

    /**
     * Filled by parseGlyphs from the font header and copied into the OverlayData right after each
     * parse, so no other parseGlyphs call may run between a parse and those setSize and
     * setCurrentPage calls.
     */
    private static int fontHeight = 0;
    private static int fontWidth = 0;
    private static int fontFlags = 0;

    static {
        File initialSettings = new File(FONT_REPOSITORY_PATH);
        if (initialSettings.exists()) {
            XmlPropertyIO xml = new XmlPropertyIO(initialSettings.getPath(), "FontRepository") {
                @Override
                public void extractProperties(Element root) {
                    readRepository(root);
                }

                @Override
                public void writeProperties(Element root) {
                    // nothing to write when loading
                }
            };
            xml.read();
        }

        /*
         * arrange to save configuration to file if it changed
         */
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Runs at JVM shutdown; when nothing was added since load, the file is left as it
                // is.
                if (dirty) {
                    XmlPropertyIO xml = new XmlPropertyIO(FONT_REPOSITORY_PATH, "FontRepository") {
                        @Override
                        public void extractProperties(Element root) {
                            // nothing to read when saving
                        }

                        @Override
                        public void writeProperties(Element root) {
                            writeRepository(root);
                        }
                    };
                    xml.write();
                }
            }
        });
    }

    /**
     * Adds this font to the repository and records it for the session's printer.
     */
    public static void addFont(PrinterSession session, int fontIndex, byte[] fontData) {
        if (fontData == null) {
            return;
        }

        // Reset first because the CRC32 is shared and would otherwise fold in bytes from the
        // previous font.
        crc.reset();
        crc.update(fontData);
        Long fontCrc = new Long(crc.getValue());
        // Identical data is parsed only once: a second printer sending the same bytes reuses the
        // existing entry and only gets a new reference below.
        if (!FONTS_BY_CRC.containsKey(fontCrc)) {
            boolean enableUTF = session.supportsUtf8();
            Hashtable imageTable = parseGlyphs(fontData, enableUTF, fontIndex);
            OverlayData fontEntry = new OverlayData(enableUTF, fontIndex, fontData, imageTable);
            fontEntry.setSize(new Dimension(fontWidth, fontHeight));
            fontEntry.setCurrentPage(fontFlags);
            FONTS_BY_CRC.put(fontCrc, fontEntry);
            dirty = true;
        }

        String pn = partNumberKey(session);
        Hashtable fontRef = (Hashtable) FONTS_BY_SOURCE.get(pn);
        if (fontRef == null) {
            fontRef = new Hashtable();
            FONTS_BY_SOURCE.put(pn, fontRef);
            if (!pn.startsWith(NO_PARTNUMBER_PREFIX)) {
                dirty = true;
            }
        }
        // A later font of the same type replaces this printer's earlier reference; the old font
        // entry stays in FONTS_BY_CRC.
        fontRef.put(new Integer(fontIndex), fontCrc);
    }

    public static Hashtable parseGlyphs(byte[] fontData, boolean uTF8, int fontIndex) {
        // Bytes are decoded with the platform charset and split on the separator character;
        // StringTokenizer skips empty tokens, so repeated separators give no empty rows, and the
        // first token is the header.
        StringTokenizer rows = new StringTokenizer(new String(fontData), "\017", false);

        // header: flags, height, width
        String fontHdr = rows.nextToken();
        // The header holds three two-digit hex fields; for example a header starting 01100C gives
        // flags 1, height 16 and width 12.
        fontFlags = Integer.parseInt(fontHdr.substring(0, 2), 16);
        fontHeight = Integer.parseInt(fontHdr.substring(2, 4), 16);
        fontWidth = Integer.parseInt(fontHdr.substring(4, 6), 16);

        Hashtable imageTable = new Hashtable();

        int cursor, dataLen, dataOffset, w, h;
        // Starting at -1 gives the first sequentially numbered glyph index 0.
        int index = -1; // needed in case uFT8 is not active
        BufferedImage cellBuffer;
        while (rows.hasMoreTokens()) {
            String aRow = rows.nextToken();
            cursor = 0;
            if (uTF8) {
                dataOffset = cursor;
                cursor += 8; // UTF
                int code = Integer.parseInt(aRow.substring(dataOffset, cursor), 16);
                // type 2 fonts are indexed sequentially
                if (fontIndex == 2) {
                    index++;
                } else {
                    // Codes above 127 are split into four bytes, high byte first, and decoded as
                    // UTF-8, and the last decoded character becomes the key. For example code
                    // 0000C3A9 gives bytes 00 00 C3 A9, which decode to two null characters and é,
                    // so the key is 233.
                    if (code > 127) {
                        try {
                            byte buf[] = new byte[4];
                            buf[0] = (byte) ((code >> 24) & 0xFF);
                            buf[1] = (byte) ((code >> 16) & 0xFF);
                            buf[2] = (byte) ((code >> 8) & 0xFF);
                            buf[3] = (byte) (code & 0xFF);
                            String str;
                            str = new String(buf, "UTF-8");
                            index = str.charAt(str.length() - 1);
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    } else {
                        index = code;
                    }
                }

            } else {
                index++;
            }
            // Every row then has two hex digits of height and two of width, e.g. 0806 gives a cell
            // 8 high and 6 wide.
            dataOffset = cursor;
            cursor += 2; // Height
            h = Integer.parseInt(aRow.substring(dataOffset, cursor), 16);
            dataOffset = cursor;
            cursor += 2; // Width
            w = Integer.parseInt(aRow.substring(dataOffset, cursor), 16);
            cellBuffer = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, LcdDisplay.grayBlackModel);
            int i = 0;
            DataBuffer data = cellBuffer.getRaster().getDataBuffer();
            dataLen = aRow.length();
            // Each remaining pair of hex digits becomes the next data buffer element of the cell
            // image, in order, so the row's length decides how many elements are written.
            while (cursor < dataLen) {
                dataOffset = cursor;
                cursor += 2; // pixel data
                data.setElem(i++, Integer.parseInt(aRow.substring(dataOffset, cursor), 16));
            }
            imageTable.put(new Integer(index), cellBuffer);
        }

        return imageTable;
    }

    public static void loadFonts(PrinterSession session) {
        // Asks for font types 0 through 3; this only sends requests through MfntRequest and adds
        // nothing to the repository itself.
        requestFonts(session, new int[] { 0, 1, 2, 3 });
    }

    /**
     * This will request fonts from a connected printer
     * 
     * @param session
     *            - the printer from which fonts are downloaded
     * @param fontList
     *            - list of types of fonts to download
     */
    public static void requestFonts(PrinterSession session, int[] fontList) {
        if (session != null && fontList != null) {
            for (int i = 0; i < fontList.length; i++) {
                MfntRequest.requestSetting(session, fontList[i]);
            }
        }
    }

    /**
     * Gives the key both tables are indexed by: the session's part number, unless it is empty or
     * equals the part number of PrinterInfo.INSTANCE, in which case the placeholder prefix plus
     * the printer name is used. A null session gives a null key.
     */
    private static String partNumberKey(PrinterSession session) {
        String key = null;
        if (session != null) {
            PrinterInfo info = session.getSessionState();
            // ignore the default info
            if (info != null && info.partNumber != "" && !PrinterInfo.INSTANCE.partNumber.equals(info.partNumber)) {
                key = info.partNumber;
            }
            if (key == null || key.equals("")) {
                key = NO_PARTNUMBER_PREFIX + session.getPrinterName();
            }
        }
        return key;
    }

    public static boolean hasFonts(PrinterSession session) {
        return FONTS_BY_SOURCE.containsKey(partNumberKey(session));
    }

    /**
     * Returns null when the printer's key has no entry, otherwise a new table from font type to
     * OverlayData built by resolving each stored CRC.
     */
    public static Hashtable getFonts(PrinterSession session) {
        Hashtable catalog = null;
        Hashtable fonts = (Hashtable) FONTS_BY_SOURCE.get(partNumberKey(session));
        if (fonts != null) {
            catalog = new Hashtable();
            Integer type;
            Long master;
            Enumeration keys = fonts.keys();
            while (keys.hasMoreElements()) {
                type = (Integer) keys.nextElement();
                master = (Long) fonts.get(type);
                if (FONTS_BY_CRC.containsKey(master)) {
                    catalog.put(type, FONTS_BY_CRC.get(master));
                }
            }
        }
        return catalog;
    }

    /**
     * Each Font element's data is Base64-decoded and parsed again into glyph images, so the file
     * holds only raw font data plus key, type and UTF flag.
     */
    private static void readRepository(Element root) {
        String key, data;
        int type;
        boolean uTF8 = false;
        List children = root.getChildren("Font");
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element font = (Element) it.next();
            key = AttributeHelper.getJdomString(font, "key", "");
            uTF8 = AttributeHelper.getJdomBoolean(font, "isUFT8", false);
            type = AttributeHelper.getInt(font, "type", 0);
            data = AttributeHelper.getString(font, "data", "");
            byte[] rawData = Base64Codec.decode(data);
            Hashtable imageTable = parseGlyphs(rawData, uTF8, type);
            OverlayData cacheItem = new OverlayData(uTF8, type, rawData, imageTable);
            cacheItem.setSize(new Dimension(fontWidth, fontHeight));
            cacheItem.setCurrentPage(fontFlags);
            // The key attribute holds the CRC as a decimal number, the form writeRepository
            // stores.
            FONTS_BY_CRC.put(new Long(key), cacheItem);
        }

        Hashtable printerProfile;
        List printerList = root.getChildren("Source");
        for (Iterator it = printerList.iterator(); it.hasNext();) {
            printerProfile = new Hashtable();
            Element printer = (Element) it.next();
            key = AttributeHelper.getJdomString(printer, "key", "");
            // Placeholder sources are not restored, so hasFonts stays false for such printers
            // until addFont runs again.
            if (!key.startsWith(NO_PARTNUMBER_PREFIX)) {
                FONTS_BY_SOURCE.put(key, printerProfile);
                List entryList = printer.getChildren("Reference");
                for (Iterator itt = entryList.iterator(); itt.hasNext();) {
                    Element entry = (Element) itt.next();
                    type = AttributeHelper.getInt(entry, "type", -1);
                    data = AttributeHelper.getJdomString(entry, "font", "");
                    printerProfile.put(new Integer(type), new Long(data));
                }
            }
        }
    }

    /**
     * Writes every font as a Font element and every source, placeholders included, as a Source
     * element holding one Reference per font type. For Font attributes the trailing argument
     * matches the default readRepository uses when reading the same attribute.
     */
    private static void writeRepository(Element root) {
        String key, data;
        Long fontRef;
        Enumeration fonts = FONTS_BY_CRC.keys();
        for (Element font; fonts.hasMoreElements();) {
            font = new Element("Font");
            root.addContent(font);
            fontRef = (Long) fonts.nextElement();
            OverlayData cacheItem = (OverlayData) FONTS_BY_CRC.get(fontRef);
            key = fontRef.toString();
            AttributeHelper.setStringIfChanged(font, "key", key, "");
            AttributeHelper.setBooleanIfChanged(font, "isUFT8", cacheItem.enabled, false);
            AttributeHelper.setIntIfChanged(font, "type", cacheItem.index, 0);
            data = Base64Codec.encode(cacheItem.data);
            AttributeHelper.setUrlEncodedString(font, "data", data, "");
        }

        Hashtable printerProfile;
        Enumeration printers = FONTS_BY_SOURCE.keys();
        for (Element entry; printers.hasMoreElements();) {
            key = (String) printers.nextElement();
            Element printer = new Element("Source");
            root.addContent(printer);
            AttributeHelper.setStringIfChanged(printer, "key", key, NO_PARTNUMBER_PREFIX);
            printerProfile = (Hashtable) FONTS_BY_SOURCE.get(key);
            Enumeration fontIds = printerProfile.keys();
            for (Integer fontId; fontIds.hasMoreElements();) {
                entry = new Element("Reference");
                printer.addContent(entry);
                fontId = (Integer) fontIds.nextElement();
                AttributeHelper.setIntIfChanged(entry, "type", fontId.intValue(), -1);
                data = ((Long) printerProfile.get(fontId)).toString();
                AttributeHelper.setStringIfChanged(entry, "font", data, "");
            }
        }
    }
}

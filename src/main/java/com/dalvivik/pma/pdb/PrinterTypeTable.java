/*
 * Reads printertypes.xml with JDOM into a three-level in-memory table: emulations hold targets,
 * and targets hold lines. setSourcePath may be called first so that getPrinterTypesPath prefers a
 * copy beside the sw_index.txt file. load parses that file and then calls loadEmulations to fill
 * the lists. Every getter takes zero-based indexes into these lists, and the flag getters return
 * the strings "true" or "false" rather than booleans.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class PrinterTypeTable {
    private String sourcePath = null;
    private org.jdom.Document document;
    private org.jdom.Element root;
    /**
     * One emulation element: its id attribute and its target entries in document order.
     */
    private class EmulationEntry {
        private String id;
        private Vector targets = new Vector();
    }

    private class TargetEntry {
        private Vector lines = new Vector();
    }

    /**
     * One line element; the three flags hold what was read from start_of_line, check_rest and
     * contains_text.
     */
    private class LineEntry {
        private int number;
        private String text;
        private boolean startOfLine;
        private boolean checkRest;
        private boolean containsText;
    }

    private Vector emulations = new Vector();

    /**
     * Walks emulation, target and line children in document order. The attribute readers are given
     * fallbacks of an empty id and text, number 0, start_of_line true, check_rest false and
     * contains_text true. Entries are appended without clearing emulations, so each call adds the
     * whole table again. document must already be set by a successful load.
     */
    void loadEmulations() {
        root = document.getRootElement();

        List emulationElements = root.getChildren("emulation");
        for (int i = 0; i < emulationElements.size(); i++) {
            EmulationEntry emulation;
            Element emulationElement = (Element) emulationElements.get(i);
            emulation = new EmulationEntry();
            emulation.id = PpmUtils.getStringAttribute(emulationElement, "id", "");
            List targetElements = emulationElement.getChildren("target");
            for (int j = 0; j < targetElements.size(); j++) {
                Element targetElement = (Element) targetElements.get(j);
                TargetEntry target = new TargetEntry();
                emulation.targets.add(target);
                List lineElements = targetElement.getChildren("line");
                for (int k = 0; k < lineElements.size(); k++) {
                    Element lineElement = (Element) lineElements.get(k);
                    LineEntry line = new LineEntry();
                    line.number = PpmUtils.getIntAttribute(lineElement, "number", 0);
                    line.text = PpmUtils.getStringAttribute(lineElement, "text", "");
                    line.startOfLine = PpmUtils.getBooleanAttribute(lineElement, "start_of_line", true);
                    line.checkRest = PpmUtils.getBooleanAttribute(lineElement, "check_rest", false);
                    line.containsText = PpmUtils.getBooleanAttribute(lineElement, "contains_text", true);
                    target.lines.add(line);
                }
            }
            emulations.add(emulation);
        }
    }

    /**
     * Indexes must be in range, because Vector.elementAt throws ArrayIndexOutOfBoundsException
     * rather than returning null. The same holds for every indexed getter below.
     */
    public String getEmulationId(int emulationIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return null;
        return emulation.id;
    }

    public int getEmulationCount() {
        return emulations.size();
    }

    public int getTargetCount(int emulationIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return 0;
        return emulation.targets.size();
    }

    public int getLineCount(int emulationIndex, int targetIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return 0;
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return 0;
        return target.lines.size();
    }

    /**
     * Returns the line's number attribute, or -1 on the null branches.
     */
    public int getLineNumber(int emulationIndex, int targetIndex, int lineIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return -1;
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return -1;
        LineEntry line = (LineEntry) target.lines.elementAt(lineIndex);
        if (line == null)
            return -1;
        return line.number;
    }


    /**
     * This getter and the three flag getters below return the string "-1" on their null branches.
     */
    public String getLineText(int emulationIndex, int targetIndex, int lineIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return "-1";
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return "-1";
        LineEntry line = (LineEntry) target.lines.elementAt(lineIndex);
        if (line == null)
            return "-1";
        return line.text;
    }

    public String isLineStartOfLine(int emulationIndex, int targetIndex, int lineIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return "-1";
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return "-1";
        LineEntry line = (LineEntry) target.lines.elementAt(lineIndex);
        if (line == null)
            return "-1";
        if (line.startOfLine)
            return "true";
        return "false";
    }

    public String isCheckRest(int emulationIndex, int targetIndex, int lineIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return "-1";
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return "-1";
        LineEntry line = (LineEntry) target.lines.elementAt(lineIndex);
        if (line == null)
            return "-1";
        if (line.checkRest)
            return "true";
        return "false";
    }

    public String isContainsText(int emulationIndex, int targetIndex, int lineIndex) {
        EmulationEntry emulation = (EmulationEntry) emulations.elementAt(emulationIndex);
        if (emulation == null)
            return "-1";
        TargetEntry target = (TargetEntry) emulation.targets.elementAt(targetIndex);
        if (target == null)
            return "-1";
        LineEntry line = (LineEntry) target.lines.elementAt(lineIndex);
        if (line == null)
            return "-1";
        if (line.containsText)
            return "true";
        return "false";
    }

    /**
     * Retrieves the full path to the table of emulations.
     * 
     * @return Full path to printertypes.xml file.
     */
    String getPrinterTypesPath() {
        // sourcePath must contain sw_index.txt, otherwise indexOf gives -1 and substring throws.
        // For /data/pkg/sw_index.txt the candidate is /data/pkg/printertypes.xml, used only if it
        // exists; otherwise the copy in ProductFrame.ppmHome is used.
        String path = null;
        if (sourcePath != null) {
            int index = sourcePath.indexOf("sw_index.txt");
            path = sourcePath.substring(0, index);
            path = path + "printertypes.xml";
            File testFile = new File(path);
            if (testFile.exists()) {
                return path;
            }
        }
        return ProductFrame.ppmHome + System.getProperty("file.separator") + "printertypes.xml";
    }

    /**
     * Specifies a new path to the source index file. The table of emulations
     * is first looked up in the directory of this file.
     * 
     * @param newPath
     *            New path for source index file.
     */
    void setSourcePath(String newPath) {
        sourcePath = newPath;
    }

    /**
     * Reads raw data from the table of emulations.
     * 
     * @return Flag indicating success.
     */
    public boolean load() {

        try {
            File xmlFile = new File(getPrinterTypesPath());

            org.jdom.input.SAXBuilder saxBuilder = new org.jdom.input.SAXBuilder();
            // Java encoding names are accepted in the XML declaration, and external general
            // entities, parameter entities and external DTDs are not loaded.
            saxBuilder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            document = saxBuilder.build(xmlFile);
        } catch (Exception ex) {
            // Any failure, including a missing file, prints a message and returns false without
            // calling loadEmulations, so emulations is left as it was.
            System.out.println("Could not read " + getPrinterTypesPath() + " file: " + ex);
            return false;
        }
        loadEmulations();
        return true;
    }

    /**
     * Writes the parsed document to System.out with two-space indentation, new lines and UTF-8
     * encoding. An IOException is ignored.
     */
    void print() {
        org.jdom.output.XMLOutputter output = new org.jdom.output.XMLOutputter("  ", true,
                "UTF-8");
        try {
            output.output(document, System.out);
        } catch (java.io.IOException ex) {
        }
    }

}

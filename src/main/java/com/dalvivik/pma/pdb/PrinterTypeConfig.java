/*
 * Reads an XML file of printer emulations into nested lists and answers queries about them by
 * position. load resolves the file through getConfigFile, parses it with JDOM's SAXBuilder and
 * then calls loadEmulations. loadEmulations builds one Emulation per emulation element, one Target
 * per target element inside it, and one Line per line element inside each target. The getters walk
 * emulation i, target j and line k, and the flag getters answer with the strings "true" or
 * "false". setConfigPath has to be called before load for a file next to sw_index.txt to be tried
 * at all.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PrinterTypeConfig {
    private String configPath = null;
    private Element rootElement;
    private Document document;
    /**
     * Emulations in document order; index i in every getter refers to a position in this Vector.
     */
    private Vector emulations = new Vector();

    /**
     * Requires document from a successful load, and builds entries in element order, so the getter
     * indices match the order in the file.
     */
    void loadEmulations() {
        this.rootElement = this.document.getRootElement();
        List<Element> emulationElements = rootElement.getChildren("emulation");

        for (int i = 0; i < emulationElements.size(); i++) {
            Element element = emulationElements.get(i);
            Emulation emulation = new Emulation();
            emulation.id = PpmUtils.getStringAttribute(element, "id", "");
            List targets = element.getChildren("target");
            for (int j = 0; j < targets.size(); j++) {
                Element targetElement = (Element) targets.get(j);
                Target target = new Target();
                // The target is added before its lines are filled in, and the lines still appear
                // under it because the same object is shared.
                emulation.targets.add(target);
                List lines = targetElement.getChildren("line");
                for (int k = 0; k < lines.size(); k++) {
                    Element lineElement = (Element) lines.get(k);
                    Line line = new Line();
                    // Missing attributes take defaults: number 0, text an empty string,
                    // start_of_line true, check_rest false, contains_text true.
                    line.number = PpmUtils.getIntAttribute(lineElement, "number", 0);
                    line.text = PpmUtils.getStringAttribute(lineElement, "text", "");
                    line.startOfLine = PpmUtils.getBooleanAttribute(lineElement, "start_of_line", true);
                    line.checkRest = PpmUtils.getBooleanAttribute(lineElement, "check_rest", false);
                    line.containsText = PpmUtils.getBooleanAttribute(lineElement, "contains_text", true);
                    target.lines.add(line);
                }
            }

            // Each call appends to emulations without clearing it, so a second load adds a second
            // copy of every entry.
            this.emulations.add(emulation);
        }

    }

    public String getEmulationId(int i) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        // The null checks in this and the other getters cover only null elements, and an index
        // outside 0..size-1 makes elementAt throw ArrayIndexOutOfBoundsException.
        if (emulation == null) {
            return null;
        }
        return emulation.id;
    }

    public int getEmulationCount() {
        return this.emulations.size();
    }

    public int getTargetCount(int i) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return 0;
        }
        return emulation.targets.size();
    }

    public int getLineCount(int i, int j) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return 0;
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return 0;
        }
        return target.lines.size();
    }

    /**
     * Returns -1 when a level is null, which differs from the default line number 0.
     */
    public int getLineNumber(int i, int j, int k) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return -1;
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return -1;
        }
        Line line = (Line) target.lines.elementAt(k);
        if (line == null) {
            return -1;
        }
        return line.number;
    }

    /**
     * The String getters return "-1" for a null level, so a caller that tests only for "true" or
     * "false" matches neither.
     */
    public String getLineText(int i, int j, int k) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return "-1";
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return "-1";
        }
        Line line = (Line) target.lines.elementAt(k);
        if (line == null) {
            return "-1";
        }
        return line.text;
    }

    public String getLineStartOfLine(int i, int j, int k) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return "-1";
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return "-1";
        }
        Line line = (Line) target.lines.elementAt(k);
        if (line == null) {
            return "-1";
        }
        if (line.startOfLine == true) {
            return "true";
        } else {
            return "false";
        }
    }

    public String getLineCheckRest(int i, int j, int k) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return "-1";
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return "-1";
        }
        Line line = (Line) target.lines.elementAt(k);
        if (line == null) {
            return "-1";
        }
        if (line.checkRest == true) {
            return "true";
        } else {
            return "false";
        }
    }

    public String getLineContainsText(int i, int j, int k) {
        Emulation emulation = (Emulation) this.emulations.elementAt(i);
        if (emulation == null) {
            return "-1";
        }
        Target target = (Target) emulation.targets.elementAt(j);
        if (target == null) {
            return "-1";
        }
        Line line = (Line) target.lines.elementAt(k);
        if (line == null) {
            return "-1";
        }
        if (line.containsText == true) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * With configPath set to /data/sw_index.txt, it tries /data/printertypes.xml. If that file
     * does not exist, or no path was set, it returns ppmHome, the platform file separator and
     * printertypes.xml.
     */
    String getConfigFile() {
        if (this.configPath != null) {
            // printertypes.xml is looked for next to sw_index.txt first
            int i = this.configPath.indexOf("sw_index.txt");
            String path = new StringBuffer().append(this.configPath.substring(0, i))
                    .append("printertypes.xml").toString();
            if (new File(path).exists()) {
                return path;
            }
        }
        return new StringBuffer().append(ProductFrame.ppmHome)
                .append(System.getProperty("file.separator")).append("printertypes.xml").toString();
    }

    void setConfigPath(String s) {
        this.configPath = s;
    }

    /**
     * On any exception it prints the path and the exception to standard output, returns false and
     * leaves emulations as they were. On success it replaces document and appends the parsed
     * emulations.
     */
    public boolean load() {
        SAXBuilder saxbuilder = null;
        try {
            File file = new File(getConfigFile());
            saxbuilder = new SAXBuilder();
            // Lets the parser accept Java encoding names in the XML declaration.
            saxbuilder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
            // keep external entities and DTDs from being loaded
            saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxbuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            this.document = saxbuilder.build(file);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Could not read ")
                    .append(getConfigFile()).append(" file: ").append(exception).toString());
            return false;
        }
        this.loadEmulations();
        return true;
    }

    /**
     * Writes the loaded document to standard output as UTF-8, with new lines and two-space indent,
     * and an IOException is ignored.
     */
    void print() {
        try {
            XMLOutputter xmloutputter = new XMLOutputter("  ", true, "UTF-8");
            xmloutputter.output(this.document, System.out);
        } catch (IOException _ex) {
        }
    }

    /**
     * One line entry, holding its number, its text and the three flags read from the line element.
     */
    private class Line {
        private int number;
        private String text;
        private boolean startOfLine;
        private boolean checkRest;
        private boolean containsText;

    }

    /**
     * Holds the Line entries of one target element, in file order.
     */
    private class Target {
        private Vector lines;

        private Target() {
            this.lines = new Vector();
        }

    }

    /**
     * One emulation element: its id attribute and the targets inside it.
     */
    private class Emulation {
        private Vector targets;
        private String id;

        private Emulation() {
            this.targets = new Vector();
        }

    }

}

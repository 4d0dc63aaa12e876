/*
 * Loads an XML repository of emulations and serves its contents through index-based getters. The
 * caller sets a source with setSource (a path String, a File or a URL) and then calls load. load
 * parses the source with SAXBuilder, then loadEmulations walks root, emulation, target and line
 * elements into nested Emulation, Target and Line objects held in the emulations vector. Every
 * getter navigates that vector by position. Before a successful load the vector is empty, and
 * because it is never cleared, a second load appends another copy.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class EmulationRepository {
  /**
   * Only a String, File or URL is accepted; anything else, including null, makes load return
   * false.
   */
  private Object source = null;
  private Element rootElement;
  private Document document;
  /**
   * Holds Emulation objects in the order of their elements in the document.
   */
  private Vector emulations = new Vector();


//- NESTED CLASSES
//------------------------------------------------------------------------------

  private class Emulation {
    private Vector targets = new Vector();
    private String id;

  }

//------------------------------------------------------------------------------

  private class Target {
    private Vector lines = new Vector();
  }

//------------------------------------------------------------------------------

  private class Line {
    /**
     * Each field is filled from one line element's attributes in loadEmulations.
     */
    private int number;
    private String text;
    private boolean startOfLine;
    private boolean checkRest;
    private boolean containsText;
  }

//------------------------------------------------------------------------------

  void loadEmulations() {
    // Needs document to be set already; load calls it only after a successful parse.
    rootElement = document.getRootElement();
    // getChildren returns only direct children with that name, so emulation elements nested deeper
    // are ignored.
    List emul = rootElement.getChildren("emulation");
    for (int eInd = 0; eInd < emul.size(); eInd++) {
      Element eElem = (Element) emul.get(eInd);
      Emulation emulation = new Emulation();
      emulation.id = PpmUtils.getStringAttribute(eElem, "id", "");
      List tar = eElem.getChildren("target");
      for (int tInd = 0; tInd < tar.size(); tInd++) {
        Element tElem = (Element) tar.get(tInd);
        Target target = new Target();
        emulation.targets.add(target);
        List lines = tElem.getChildren("line");
        for (int lInd = 0; lInd < lines.size(); lInd++) {
          Element lElem = (Element) lines.get(lInd);
          Line line = new Line();
          line.number = PpmUtils.getIntAttribute(lElem, "number", 0);
          line.text = PpmUtils.getStringAttribute(lElem, "text", "");
          // Missing or unparsable attributes fall back as follows: number 0, text empty,
          // start_of_line true, check_rest false and contains_text true.
          line.startOfLine = PpmUtils.getBooleanAttribute(lElem, "start_of_line", true);
          line.checkRest = PpmUtils.getBooleanAttribute(lElem, "check_rest", false);
          line.containsText = PpmUtils.getBooleanAttribute(lElem, "contains_text", true);
          target.lines.add(line);
        }
      }
      emulations.add(emulation);
    }
  }

//------------------------------------------------------------------------------

  public String getEmulationId(int index) {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size - 1,
    // so a bad index raises an exception rather than returning null.
    Emulation emul = (Emulation) emulations.elementAt(index);
    if (emul == null) return null;
    return emul.id;
  }

//------------------------------------------------------------------------------

  public int getEmulationCount() {
    return emulations.size();
  }

//------------------------------------------------------------------------------

  public int getTargetCount(int emulIndx) {
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return 0;
    return emul.targets.size();
  }

//------------------------------------------------------------------------------

  public int getLineCount(int emulIndx, int targIndx) {
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return 0;
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return 0;
    return targ.lines.size();
  }

//------------------------------------------------------------------------------

  public int getLineNumber(int emulIndx, int targIndx, int lineIndx) {
    // Returns -1 on the null paths. A line without a number attribute still reads as 0.
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return -1;
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return -1;
    Line line = (Line) targ.lines.elementAt(lineIndx);
    if (line == null) return -1;
    return line.number;
    
  }

//------------------------------------------------------------------------------

  public String getLineText(int emulIndx, int targIndx, int lineIndx) {
    // Because the string getters use the text "-1" as their null-path result, that sentinel shares
    // the return type with real line text.
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return "-1";
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return "-1";
    Line line = (Line) targ.lines.elementAt(lineIndx);
    if (line == null) return "-1";
    return line.text;
  }

//------------------------------------------------------------------------------

  public String isStartOfLine(int emulIndx, int targIndx, int lineIndx) {
    // Returns the strings "true" or "false" rather than a boolean, plus "-1" on the null paths;
    // the two getters below follow the same pattern.
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return "-1";
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return "-1";
    Line line = (Line) targ.lines.elementAt(lineIndx);
    if (line == null) return "-1";
    if (line.startOfLine) return "true";
    return "false";
  }

//------------------------------------------------------------------------------

  public String isCheckRest(int emulIndx, int targIndx, int lineIndx) {
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return "-1";
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return "-1";
    Line line = (Line) targ.lines.elementAt(lineIndx);
    if (line == null) return "-1";
    if (line.checkRest) return "true";
    return "false";
  }

//------------------------------------------------------------------------------

  public String isContainsText(int emulIndx, int targIndx, int lineIndx) {
    Emulation emul = (Emulation) emulations.elementAt(emulIndx);
    if (emul == null) return "-1";
    Target targ = (Target) emul.targets.elementAt(targIndx);
    if (targ == null) return "-1";
    Line line = (Line) targ.lines.elementAt(lineIndx);
    if (line == null) return "-1";
    if (line.containsText) return "true";
    return "false";
  }

//------------------------------------------------------------------------------

  void setSource(Object newSource) {
    source = newSource;
  }
//------------------------------------------------------------------------------

  public boolean load() {
    SAXBuilder builder = new SAXBuilder();
    // This is a Xerces feature that lets the XML declaration name an encoding by its Java name.
    builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
    // Do not resolve external entities while parsing
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    try {
      if (source instanceof String) {
      	// A String source is treated as a file path, not a URL.
      	document = builder.build(new File((String) source));
      } 
      else if (source instanceof File) {
        document = builder.build((File) source);
      } 
      else if (source instanceof URL) {
      	document = builder.build(((URL) source).openStream());
      } 
      else return false;
    } 
    catch (Exception io) {
    	// Any parse or I/O failure prints a message and returns false. The emulations vector is
    	// left unchanged in that case.
    	System.out.println("Could not read repository: " + io);
      return false;
    }
    // Adds the parsed emulations to any already held.
    loadEmulations();
    return true;
  }

//------------------------------------------------------------------------------

  void dump() {
    try {
      // Prints the current document with two-space indentation and line breaks, encoded as UTF-8.
      // Write errors are ignored.
      new XMLOutputter("  ", true, "UTF-8").output(document, System.out);
    } 
    catch (IOException e) {
    }
  }

}

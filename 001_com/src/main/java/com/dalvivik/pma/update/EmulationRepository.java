/*
 * Reads an XML file of emulations, each holding targets, each holding lines, and keeps them as
 * nested Vectors that callers read by index. Call setSource before load. load builds the JDOM
 * document and then calls parseDocument, which walks the emulation, target and line children in
 * document order. parseDocument only appends to emulations, so a second successful load adds its
 * entries after the first set. Each getter indexes into the same Vectors, and the flag getters
 * return the strings "true" or "false".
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
	 * Holds one line element. When an attribute is absent or is not a boolean, startOfLine falls
	 * back to true, checkRest to false and containsText to true.
	 */
	private class Line {
		private int number;
		private String text;
		private boolean startOfLine;
		private boolean checkRest;
		private boolean containsText;
	}

	private class Target {
		private Vector lines;

		Target() {
			lines = new Vector();
		}
	}

	private class Emulation {
		private Vector targets;
		private String emulationId;

		Emulation() {
			targets = new Vector();
		}
	}

	private Object source = null;
	private Element rootElement;
	private Document document;
	/**
	 * Emulations in parse order. The emulationIndex passed to each getter is a position in this
	 * Vector.
	 */
	private Vector emulations;

	public EmulationRepository() {
		emulations = new Vector();
	}

	void parseDocument() {
		rootElement = document.getRootElement();
		List emulationList = rootElement.getChildren("emulation");

		for (int i = 0; i < emulationList.size(); i ++) {
			Element emulationElement = (Element) emulationList.get(i);
			Emulation emulation = new Emulation();
			// An id attribute that is absent comes back as "", the default of the two-argument
			// getStringAttribute.
			emulation.emulationId = PpmUtils.getStringAttribute(emulationElement, "id");
			List targetList = emulationElement.getChildren("target");

			for (int j = 0; j < targetList.size(); j ++) {
				Element targetElement = (Element) targetList.get(j);
				Target target = new Target();
				emulation.targets.add(target);
				List lineList = targetElement.getChildren("line");

				for (int k = 0; k < lineList.size(); k ++) {
					Element lineElement = (Element) lineList.get(k);
					Line line = new Line();
					// A number attribute that is absent or not an int becomes 0, so 0 is also what
					// a line with no number reads back as.
					line.number = PpmUtils.getIntAttribute(lineElement, "number");
					line.text = PpmUtils.getStringAttribute(lineElement, "text");
					line.startOfLine = PpmUtils.getBooleanAttribute(lineElement,
							"start_of_line", true);
					line.checkRest = PpmUtils.getBooleanAttribute(lineElement,
							"check_rest", false);
					line.containsText = PpmUtils.getBooleanAttribute(lineElement,
							"contains_text", true);
					target.lines.add(line);
				}
			}

			emulations.add(emulation);
		}
	}

	public String getEmulationId(int emulationIndex) {
		// An index outside 0 to getEmulationCount()-1 makes elementAt throw
		// ArrayIndexOutOfBoundsException rather than return null. The same holds for the target
		// and line indexes below.
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return null;
		return emulation.emulationId;
	}

	public int getEmulationCount() {
		return emulations.size();
	}

	public int getTargetCount(int emulationIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return 0;
		return emulation.targets.size();
	}

	public int getLineCount(int emulationIndex, int targetIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return 0;

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return 0;

		return target.lines.size();
	}

	public int getLineNumber(int emulationIndex, int targetIndex,
			int lineIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		// -1 marks a null entry, since line numbers come from the XML as ints.
		if (emulation == null)
			return -1;

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return -1;

		Line line = (Line) target.lines.elementAt(lineIndex);
		if (line == null)
			return -1;
		return line.number;
	}

	public String getLineText(int emulationIndex, int targetIndex, int lineIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		// The string getters return the text "-1" rather than null for a null entry.
		if (emulation == null)
			return "-1";

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return "-1";

		Line line = (Line) target.lines.elementAt(lineIndex);
		if (line == null)
			return "-1";
		return line.text;
	}

	public String getStartOfLine(int emulationIndex, int targetIndex,
			int lineIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return "-1";

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return "-1";

		Line line = (Line) target.lines.elementAt(lineIndex);
		if (line == null)
			return "-1";

		// The flag is turned into text. For example, a line with no start_of_line attribute was
		// parsed as true and reads back as "true".
		if (line.startOfLine) {
			return "true";
		} else {
			return "false";
		}
	}

	public String getCheckRest(int emulationIndex, int targetIndex, int lineIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return "-1";

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return "-1";

		Line line = (Line) target.lines.elementAt(lineIndex);
		if (line == null)
			return "-1";

		if (line.checkRest) {
			return "true";
		} else {
			return "false";
		}
	}

	public String getContainsText(int emulationIndex, int targetIndex,
			int lineIndex) {
		Emulation emulation = (Emulation) emulations.elementAt(emulationIndex);
		if (emulation == null)
			return "-1";

		Target target = (Target) emulation.targets.elementAt(targetIndex);
		if (target == null)
			return "-1";

		Line line = (Line) target.lines.elementAt(lineIndex);
		if (line == null)
			return "-1";

		if (line.containsText) {
			return "true";
		} else {
			return "false";
		}
	}

	void setSource(Object source) {
		this.source = source;
	}

	/**
	 * Returns false when the source is unset, is not a String path, File or URL, or fails to read
	 * or parse. parseDocument runs only after build succeeds.
	 */
	public boolean load() {
		SAXBuilder saxb = new SAXBuilder();
		// Lets the XML declaration name an encoding by its Java name, a Xerces parser feature.
		saxb.setFeature("http://apache.org/xml/features/allow-java-encodings",
				true);
		// do not resolve external entities
		saxb.setFeature("http://xml.org/sax/features/external-general-entities",
				false);
		// Parameter entities are turned off as well, so the DTD cannot pull in outside content.
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities",
				false);
		try {
			if (source instanceof String)
				document = saxb.build(new File((String) source));
			else if (source instanceof File)
				document = saxb.build((File) source);
			else if (source instanceof URL)
				document = saxb.build(((URL) source).openStream());
			else
				return false;
		} catch (Exception e) {
			System.out.println("Could not read repository: " + e);
			return false;
		}
		parseDocument();
		return true;
	}

	void print() {
		try {
			// Uses a two-space indent, new lines and UTF-8. print needs a prior successful load,
			// because document stays null until then.
			XMLOutputter xmlOut = new XMLOutputter("  ", true, "UTF-8");
			xmlOut.output(document, System.out);
		} catch (IOException e) {
		}
	}
} // EmulationRepository

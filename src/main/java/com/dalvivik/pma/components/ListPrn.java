/*
 * Picks labelled values out of a printer's text reply. readValues splits the reply into lines and,
 * for each label from getItemNames in order, adds a NameValuePair of the label and the trimmed
 * text after it, once for each line containing that label.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.NameValuePair;

import java.util.StringTokenizer;
import java.util.Vector;

public class ListPrn extends Telnet {

	private final String[] list = { "interface:",
			"control:",
			"printer lcd:",
			"status:" };

	public ListPrn() {
		super();
	}

	public String[] getItemNames() {
		return list;
	}

	@Override
	public Vector readValues(String response, String[] items) {
		Vector nameValue = new Vector();

		StringTokenizer st = new StringTokenizer(response, System.getProperty("line.separator"));
		int vCount = st.countTokens();
		String[] tempValues = new String[vCount];
		for (int i = 0; i < vCount; i++) {
			tempValues[i] = st.nextToken();
		}

		String name = "";
		String value = "";

		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < tempValues.length; j++) {
				// indexOf > 0 skips a label that sits at the very start of a line. A label found
				// on several lines yields one pair per line.
				if (tempValues[j].indexOf(items[i]) > 0) {
					if (items[i].equals("printer lcd:")) {
						name = items[i];
						value = tempValues[j].substring(tempValues[j].indexOf(items[i]) + items[i].length(),
								tempValues[j].length());
						value = value.trim();
						nameValue.addElement(new NameValuePair(name, value));
						name = "";
						value = "";
						// The "printer lcd:" line adds two pairs: the rest of that line, then the
						// next line after its first colon under an empty name (empty when no line
						// follows).
						if (j + 1 < tempValues.length) {
							j++;
							value = tempValues[j].substring(tempValues[j].indexOf(":") + 1, tempValues[j].length());
						}

					}
					else {
						name = items[i];
						// A line "  status: ready" gives the pair ("status:", "ready").
						value = tempValues[j].substring(tempValues[j].indexOf(items[i]) + items[i].length(),
								tempValues[j].length());
					}
					value = value.trim();
					nameValue.addElement(new NameValuePair(name, value));
				}
			}
		}
		return nameValue;
	}

}

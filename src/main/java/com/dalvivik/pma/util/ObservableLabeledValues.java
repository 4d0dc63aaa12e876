/*
 * Holds a label, a qualified name and two string values chosen by index, all starting as empty
 * strings, as an Observable. The namespace is derived from the qualified name.
 */
package com.dalvivik.pma.util;

import java.util.Observable;

public class ObservableLabeledValues extends Observable {
	String label = "", primaryValue = "", secondaryValue = "", qualifiedName = "";

	public static final int INDEX_PRIMARY = 0;
	public static final int INDEX_SECONDARY = 1;

	/**
	 * Any index other than INDEX_PRIMARY, including 2 or a negative, selects the secondary value.
	 */
	public String getValue(int index) {
		if (index == INDEX_PRIMARY) {
			return primaryValue;
		} else {
			return secondaryValue;
		}
	}

	public void setValue(int index, String value) {
		if (index == INDEX_PRIMARY) {
			this.primaryValue = value;
		} else {
			this.secondaryValue = value;
		}
	}

	/**
	 * Returns the text before the first colon; "xs:string" gives "xs", and a name without a colon
	 * gives an empty string.
	 */
	public String getNamespace() {
		if (qualifiedName.indexOf(":") != -1) {
			return qualifiedName.substring(0, qualifiedName.indexOf(":"));
		} else {
			return "";
		}
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}
}

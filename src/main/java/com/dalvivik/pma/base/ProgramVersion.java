/*
 * Holds a program's name, version (1-9), revision (0-99), letter level, checksum and build date,
 * and turns them into a label such as "V1.05C". toRecordString writes a fixed 44-character record
 * that parseRecord reads back field by field. The name, version, revision, level and date setters
 * report changes to registered listeners through PropertyChangeSupport. The increment methods cap
 * the part they raise and zero the parts below it.
 */
package com.dalvivik.pma.base;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgramVersion {

	// Constants for alphabet for the version level e.g. A, B, C ...
	// Define the letters A-Z in an array.
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final char[] ALPHABET_CHARS = ALPHABET.toCharArray();

	private static final int ALPHABET_SIZE = ALPHABET_CHARS.length; // 26

	/**
	 * Levels 0-25 are one letter A-Z, and 26 up to 701 are two letters AA-ZZ, so 701 is the last
	 * value formatVersion can show.
	 */
	public static final int MAX_LEVEL = ALPHABET_SIZE * (ALPHABET_SIZE + 1) - 1; // 26 * 27 - 1

	// Max version number: 1 - 9
	public static final int MAX_VERSION = 9;

	// Max revision number: 0 - 99
	public static final int MAX_REVISION = 99;

	// Field name for the property change
	public static final String NAME_PROPERTY_KEY = "NAME_PROPERTY";

	public static final String VERSION_PROPERTY_KEY = "VERSION_PROPERTY";

	public static final String REVISION_PROPERTY_KEY = "REVISION_PROPERTY";

	public static final String LEVEL_PROPERTY_KEY = "LEVEL_PROPERTY";

	public static final String DATE_PROPERTY_KEY = "DATE_PROPERTY";

	public static final String CHECKSUM_PROPERTY_KEY = "CHECKSUM_PROPERTY";

	/**
	 * dd-MMM-yy always gives nine characters, a length the record layout depends on.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);

	// Instance variables
	private Date buildDate = new Date(System.currentTimeMillis());

	private String name = "";

	private int version = 1;

	private int revision = 0;

	private int level = 0;

	private long checksum = 0;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public synchronized void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void removeChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void reset() {
		setName("");
		setVersion(1);
		setRevision(0);
		setLevel(0);
	}

	/**
	 * Example: V1.05C becomes V2.00A, and from version 9 it stays at 9 while revision and level
	 * are still cleared.
	 */
	public void incrementVersion() {
		// Clear lower level
		setVersion(Math.min(MAX_VERSION, version + 1));
		setRevision(0);
		setLevel(0);
	}

	public void incrementRevision() {
		// Clear lower level
		setRevision(Math.min(MAX_REVISION, revision + 1));
		setLevel(0);
	}

	public void incrementLevel() {
		setLevel(level + 1);
	}

	public String formatDate() {
		return DATE_FORMAT.format(buildDate);
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public long getChecksum() {
		return checksum;
	}

	public String getChecksumHex() {
		// Setting bit 32 forces at least nine hex digits, and the leading one is dropped. For a
		// checksum below 2^32 this zero-pads to eight digits, for example 0xABC becomes 100000ABC
		// and then 00000ABC.
		return Long.toHexString(checksum | 0x100000000L).substring(1, 9).toUpperCase();
	}

	public String toRecordString() {
		String s = name;

		int len = s.length();

		// Names shorter than 16 characters are padded with spaces; setName already caps them at
		// 16, so the name field is always 16 wide.
		if (len < 16) {
			s += "                ".subSequence(0, (16 - len));
		}

		// Name: 16 bytes
		s += (char) 0;

		// Version label
		s += getVersionLabel() + " ";

		// Checksum: 8 bytes
		s += getChecksumHex() + " ";

		// Date
		s += formatDate();

		// NULL terminator
		s += (char) 0;

		return s;
	}

	public void parseRecord(String s) {
		// Record size = 16 + 1 + 8 + 8 + 1 + 9 + 1 = 44
		if (s.length() == 44) {
			// If parsing fails partway, the fields set before the exception keep their new values
			// and the others keep the values reset gave them. Checksum and date are not touched by
			// reset.
			reset();

			try {
				String temp_name = s.substring(0, 16);
				int temp_version = Integer.parseInt(s.substring(18, 19));
				int temp_revision = Integer.parseInt(s.substring(20, 22));

				String levelChar = s.substring(22, 24);
				int temp_level = 0;

				long temp_checksum = Long.parseLong(s.substring(25, 33), 16);
				String temp_date_str = s.substring(34, 43);

				// setName trims the space padding that toRecordString added.
				setName(temp_name);
				setVersion(temp_version);
				setRevision(temp_revision);

				if (ALPHABET.indexOf(levelChar.charAt(0)) >= 0) {
					temp_level = levelChar.charAt(0) - 'A';
				}

				if (ALPHABET.indexOf(levelChar.charAt(1)) >= 0) {
					// A single letter plus a space gives its index, for example "C " gives 2. Two
					// letters give (first + 1) * 26 + second, for example "AB" gives 1 * 26 + 1 =
					// 27.
					temp_level = ((temp_level + 1) * ALPHABET_SIZE) + (levelChar.charAt(1) - 'A');
				}

				setLevel(temp_level);
				this.checksum = temp_checksum;

				buildDate = DATE_FORMAT.parse(temp_date_str);
			} catch (Exception ex) {
				// Ignore malformed records
			}
		}
	}

	public String getVersionLabel() {
		return formatVersion(0);
	}

	/**
	 * step 0 shows the current label, 1 the next level, 2 the next revision, 3 the next version
	 * and 4 the initial V1.00A. Any other step behaves like 0. Example: V1.05C with step 2 gives
	 * "V1.06A ".
	 */
	public String formatVersion(int step) {
		int temp_level = level;
		int temp_revision = revision;
		int temp_version = version;

		// Auto-version displaying...
		switch (step) {
			case 1:
				temp_level = Math.min(MAX_LEVEL, level + 1);
				break;
			case 2:
				temp_level = 0;
				temp_revision = Math.min(MAX_REVISION, revision + 1);
				break;
			case 3:
				temp_level = 0;
				temp_revision = 0;
				temp_version = Math.min(MAX_VERSION, version + 1);
				break;
			case 4:
				temp_version = 1;
				temp_revision = 0;
				temp_level = 0;
				break;
		}

		// Levels beyond Z are shown as two letters (AA, AB, ...)
		String temp_rev_str = (temp_revision < 10) ? "0" + temp_revision : "" + temp_revision;
		String temp_level_str;

		if (temp_level < ALPHABET_SIZE) {
			// A single letter is padded with a space so the label keeps the same width as a
			// two-letter one.
			temp_level_str = "" + ALPHABET_CHARS[temp_level] + " ";
		}
		else {
			// This is the inverse of parseRecord's encoding: 27 gives index 27/26 - 1 = 0 ('A')
			// and 27 % 26 = 1 ('B'), so "AB".
			temp_level_str = "" + ALPHABET_CHARS[(temp_level / ALPHABET_SIZE) - 1] + ALPHABET_CHARS[temp_level % ALPHABET_SIZE];
		}

		return "V" + temp_version + "." + temp_rev_str + temp_level_str;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		// Trailing and leading spaces are dropped and the name is cut to 16 characters.
		// PropertyChangeSupport sends no event when the old and new names are equal.
		String new_name = s.trim();

		if (new_name.length() > 16) {
			new_name = new_name.substring(0, 16);
		}

		changeSupport.firePropertyChange(NAME_PROPERTY_KEY, name, new_name);
		name = new_name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int new_version) {
		changeSupport.firePropertyChange(VERSION_PROPERTY_KEY, version, new_version);
		version = new_version;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int new_revision) {
		changeSupport.firePropertyChange(REVISION_PROPERTY_KEY, revision, new_revision);
		revision = new_revision;
	}

	public void setLevel(int new_level) {
		changeSupport.firePropertyChange(LEVEL_PROPERTY_KEY, level, new_level);
		level = new_level;
	}

	public int getLevel() {
		return level;
	}

	public void setDate(long new_date) {
		// The event is fired before the stored date changes.
		changeSupport.firePropertyChange(DATE_PROPERTY_KEY, buildDate.getTime(), new_date);
		buildDate.setTime(new_date);
	}

	public long getDate() {
		return buildDate.getTime();
	}

	/**
	 * Copies through the setters, so the target's listeners hear each change. Only the checksum
	 * goes through setChecksum, which fires no event.
	 */
	public void copyTo(ProgramVersion other) {
		if (other != null) {
			other.setName(name);
			other.setVersion(version);
			other.setRevision(revision);
			other.setLevel(level);
			other.setChecksum(checksum);
			other.setDate(buildDate.getTime());
		}
	}
}

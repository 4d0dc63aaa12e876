/*
 * Keeps an ordered list of CstEntry rows as a Swing table model, together with header settings:
 * emulation flags, auto-reset, description, prefix, suffix, timestamp and PAA entities.
 * readFromStream clears state, reads an 8-byte name and a record count, then sends each record
 * either to readRecord, which fills fields or builds PaaEntity objects by reflection, or to a new
 * CstEntry. writeEntries collects every record in a buffer first, so the record count can go into
 * the header in front of them. The insert and remove methods keep totalLength equal to the sum of
 * the entries' encoded lengths and fire table events. buildErrorTree turns the entries into
 * validation tree nodes and counts, and EditInfoDialog edits the emulation, auto-reset and memo
 * fields of its owner directly.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.session.SessionCipher;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Column 0 is the only editable column and shows whether an entry lacks flag 16384. Every other
 * column returns the CstEntry itself, so renderers choose their own view of it.
 */
public class CharacterSequenceTable
		extends AbstractTableModel
		implements Cloneable {

	static MessageBundle resources =
			new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");

	/**
	 * The check compares strings character by character. For example "1.8.0" passes, and "11" also
	 * passes because '1' sorts after '.'. Only getHtmlName reads this value.
	 */
	static boolean javaVersionAtLeast14 = System.getProperty("java.version").compareTo("1.4") >= 0;

	/**
	 * These are record types passed to writeRecordHeader. TAG_ARGUMENT picks the emulation-flags
	 * record (type 1), and TAG_SEQUENCE picks the sequence record that writeEntries writes last.
	 */
	public static final int TAG_SEQUENCE = 0;
	public static final int TAG_ARGUMENT = 1;
	public static final int TAG_FLAGS = 2;
	public static final int TAG_PROTOCOL = 3;

	public static final int FLAG_PAGE_LEVEL = 0x2000;
	public static final int FLAG_STATE_MASK = 0x0010;
	public static final int FLAG_ENTRY_MARK = 0x0008;

	public static final int SEQ_NONE = 0;
	public static final int SEQ_ONE = 1;
	public static final int SEQ_TWO = 2;
	public static final int SEQ_THREE = 3;
	public static final int SEQ_FOUR = 4;
	public static final int SEQ_FIVE = 5;

	public static final int MODE_NONE = 0x0000;
	public static final int MODE_ONE = 0x0001;
	public static final int MODE_TWO = 0x0002;
	public static final int MODE_THREE = 0x0003;
	public static final int MODE_FOUR = 0x0004;
	public static final int MODE_FIVE = 0x0005;
	public static final int MODE_SIX = 0x0006;
	public static final int MODE_SEVEN = 0x0007;
	public static final int MODE_EIGHT = 0x0008;
	public static final int MODE_NINE = 0x0009;
	public static final int MODE_TEN = 0x000A;
	public static final int MODE_ELEVEN = 0x000B;
	public static final int MODE_TWELVE = 0x000C;

	// EMULATION TYPES
	public static final long EMUL_LPP = 0x0001; // LPP MODE
	public static final long EMUL_PGL = 0x0002; // PGL MODE
	public static final long EMUL_VGL = 0x0004; // VGL MODE
	public static final long EMUL_CTHI = 0x0008; // CTHI MODE
	public static final long EMUL_PCL2 = 0x0010; // PCL2 MODE
	public static final long EMUL_LG = 0x0020; // LG MODE
	public static final long EMUL_ANSI = 0x0040; // ANSI MODE
	public static final long EMUL_IPDS = 0x0080; // IPDS MODE
	public static final long EMUL_PPL = 0x0100; // PPL MODE
	/**
	 * This bit lies above the 32 bits that writeRecordHeader stores for record type 1, so it is
	 * never written. readRecord sets it again when it loads the flags.
	 */
	public static final long EMUL_PPI_FLAG = 0x100000000L; // PRINT INSTRUCTION MODE FLAG

	public static final long EMUL_ZGL = 0x0200; // PPI(ZGL1) MODE
	public static final long EMUL_PPI = 0x0400; // PRINT INSTRUCTION MODE MASK
	public static final long EMUL_TGL = 0x0800; // PPI(TGL2) MODE
	/**
	 * These codes have bit 31 set, which is the bit readRecord tests to decide that a loaded
	 * emulation is a PPI one.
	 */
	public static final long EMUL_IGL = 0x8000_0001L; // PPI(IGL3) MODE - implies Emul_PPI
	public static final long EMUL_STGL = 0x8000_0002L; // PPI(STGL4) MODE - implies Emul_PPI
	public static final long EMUL_DGL = 0x8000_0004L; // DGL MODE - implies Emul_PPI

	public static final long EMUL_EXT_A = 0x8000_0008L; // implies Emul_PPI
	public static final long EMUL_EXT_B = 0x8000_0010L; // implies Emul_PPI
	public static final long EMUL_EXT_C = 0x8000_0020L; // implies Emul_PPI
	public static final long EMUL_EXT_D = 0x8000_0040L; // implies Emul_PPI

	/**
	 * An entry's index is used as its radio button's action command, and buildContent lays the
	 * entries out two per row. Reordering this array therefore changes both the saved selection
	 * and the layout.
	 */
	static final NamedCode[] EMULATIONS = {
			new NamedCode("LPP", EMUL_LPP),
			new NamedCode("PGL", EMUL_PGL),
			new NamedCode("VGL", EMUL_VGL),
			new NamedCode("CTHI", EMUL_CTHI),
			new NamedCode("PCL2", EMUL_PCL2),
			new NamedCode("LG", EMUL_LG),
			new NamedCode("ANSI", EMUL_ANSI),
			new NamedCode("IPDS", EMUL_IPDS),
			new NamedCode("PPL", EMUL_PPL),
			new NamedCode("PPI/", EMUL_PPI_FLAG) };

	/**
	 * This array is the model of the dialog's combo box, and selectedPpiIndex indexes into it.
	 */
	static final NamedCode[] PPI_EMULATIONS = {
			new NamedCode("ZGL(PPI1)", EMUL_ZGL),
			new NamedCode("TGL(PPI2)", EMUL_TGL),
			new NamedCode("IGL(PPI3)", EMUL_IGL),
			new NamedCode("STGL(PPI4)", EMUL_STGL),
			new NamedCode("DGL", EMUL_DGL) };

	/**
	 * Only the low 32 bits reach the stream. EMUL_PPI_FLAG is worked out again on read.
	 */
	private long emulationFlags = 0x0001; // LPP MODE
	private String description = "";
	private boolean autoReset = false;
	/**
	 * Formats timestamp for the "LM:" part of getEmulationString, with a medium date and a long
	 * time.
	 */
	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
	/**
	 * Loaded from record 5. When writing, record 5 takes the clock at write time, so this field
	 * holds the time stored in the last stream that was read.
	 */
	private long timestamp = System.currentTimeMillis();
	/**
	 * Holds the payloads of type 9 records, keyed by the Integer id read in front of each one.
	 */
	private Hashtable binaryInfo = new Hashtable();

	// COLUMN NAMES
	private static String columnNames[] = {
			resources.getLabel("on"),
			resources.getLabel("input"),
			resources.getLabel("mode"),
			resources.getLabel("output") };

	/**
	 * Counts error-level nodes added by the last buildErrorTree call. getWarningCount returns it.
	 */
	private int warningCount = 0;

	/**
	 * Counts warning-level nodes added by the last buildErrorTree call. getEntryCount returns this
	 * count.
	 */
	private int flushCount = 0;

	private String name = resources.getLabel("default");
	/**
	 * Sum of encodedLength over entries. insertEntryAt refuses an entry that would bring it to
	 * 8176 or more.
	 */
	private int totalLength = 0;
	/**
	 * Holds CstEntry objects in table-row order.
	 */
	private Vector entries = new Vector();

	private boolean caseSensitive = true;

	/**
	 * Set from record 0 on read. writeEntries resets it and then raises it to the largest value
	 * returned by the entries and entity groups.
	 */
	int maxSequence = SEQ_ONE;

	int sequenceCounter = SEQ_NONE;

	protected String prefix = "";

	protected String suffix = "";

	/**
	 * PaaEntity objects from every PAA record type end up in this one list. writeEntries does not
	 * read it and takes its groups from its caller instead.
	 */
	private Vector paaEntities = new Vector();

	/**
	 * When false, the dialog hides the IPDS radio button unless IPDS is already selected, and
	 * binds a keyboard shortcut to it instead.
	 */
	static boolean ipdsAllowed = false;

	/**
	 * readFromStream calls clear() first, so any field that clear() resets keeps its default when
	 * the stream has no record for it.
	 */
	public CharacterSequenceTable(DataInputStream dcis) throws IOException {
		readFromStream(dcis);
	}

	public CharacterSequenceTable(String name) {
		super();
		this.name = name;
	}

	/**
	 * Unlike removeAllEntries, this also resets the header fields. The name is kept.
	 */
	public void clear() {
		removeAllEntries();
		emulationFlags = EMUL_LPP; // LPP MODE
		description = "";
		autoReset = false;
		prefix = "";
		paaEntities.removeAllElements();
	}

	public boolean isAutoReset() {
		return autoReset;
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Stops at the first entry without flag 16384. An empty table returns false.
	 */
	public final boolean hasUnmarkedEntries() {
		boolean result = false;
		Enumeration e = entries.elements();
		while (e.hasMoreElements()) {
			CstEntry entry = (CstEntry) e.nextElement();
			if (!entry.hasFlag(16384)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * The class comes from row 0. In an empty table getValueAt returns a new CstEntry, so every
	 * column, column 0 included, then reports CstEntry.
	 */
	public Class getColumnClass(int column) {
		return getValueAt(0, column).getClass();
	}

	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		CstEntry entry = null;
		Object cellValue = null;
		// A row outside the range gets a blank CstEntry instead of an exception.
		if (row >= 0 && row < entries.size()) {
			entry = (CstEntry) entries.elementAt(row);
			switch (column) {
				case 0: {
					cellValue = new Boolean(!entry.hasFlag(16384));
					break;
				}
				default: {
					cellValue = entry;
				}
			}
		} else { // REQUESTED ROW DOES NOT EXIST
			cellValue = new CstEntry();
		}
		return cellValue;
	}

	/**
	 * Removes rows from the end, so each index passed to removeEntry is still valid. Each call
	 * subtracts that entry's length and fires a row-deleted event. A single data-changed event
	 * follows the counter reset.
	 */
	public void removeAllEntries() {
		int count = entries.size();
		while (count > 0) {
			--count;
			removeEntry(count);
		}
		flushCount = 0;
		warningCount = 0;
		fireTableDataChanged();

	}

	/**
	 * Writes the records in this order: PAA groups, prefix, suffix, emulation (type 1), auto-reset
	 * (4), timestamp (5), description (2), each entry, and finally the sequence record (0). The
	 * 16-byte header goes in front of them. The return value is the largest sequence value
	 * reported along the way.
	 */
	public int writeEntries(DataOutputStream dcos, Vector[] paaems) throws IOException {
		// Resets the sequence state before recomputing it, so a value left from an earlier write
		// or read does not carry over.
		maxSequence = SEQ_ONE;
		sequenceCounter = SEQ_NONE;
		int recCount = 0;
		// Records go into a buffer because the header that precedes them needs the final recCount.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream bufferOut = new DataOutputStream(baos);
		// WRITE OUT PAA RECORDS FIRST IF ANY EXIST
		if (paaems != null) {
			int pattCharEnds = 0;
			for (int i = 0; i < paaems.length; i++) {
				// writeEntityGroup returns -1 for a null or empty group. Such a group writes
				// nothing and is not counted.
				pattCharEnds = writeEntityGroup(bufferOut, paaems[i]);
				if (pattCharEnds != -1) {
					maxSequence = Math.max(maxSequence, pattCharEnds);
					recCount++;
				}
			}
		}
			// WRITE OUT PREFIX
			if (prefix.length() > 0) {
				// The record length is given in 16-bit words, which is half the prefix's character
				// count.
				writeRecordHeader(bufferOut, 3, prefix.length() / 2);
				recCount++;
			}
			// WRITE OUT SUFFIX
			if (suffix.length() > 0) {
				// Pads the suffix with a space to an even length so that its word count covers
				// every character. For example "ABC" becomes "ABC ", which is 2 words.
				if (suffix.length() % 2 != 0) {
					suffix += " ";
				}
				writeRecordHeader(bufferOut, 10, suffix.length() / 2);
				suffix.trim();
				recCount++;
			}

		// WRITE OUT REQUIRED SPECIAL FIELDS
		writeRecordHeader(bufferOut, TAG_ARGUMENT, 2);
		writeRecordHeader(bufferOut, 4, 1);
		writeRecordHeader(bufferOut, 5, 4); // 8 BYTES
		recCount += 3;
		if (description.length() > 0) {
			// Rounds the byte length up to words. For example 5 bytes gives 3 words, and
			// writeRecordHeader adds the space that fills the sixth byte.
			writeRecordHeader(bufferOut, 2, (description.getBytes().length + 1) / 2);
			recCount++;
		}
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			// Each entry writes its own record and returns a sequence value, and the largest one
			// is kept.
			maxSequence = Math.max(((CstEntry) entries.elementAt(i)).write(bufferOut), maxSequence);
			recCount++;
		}

		// Written after the entries so that it carries the maxSequence gathered from every group
		// and entry. readFromStream checks it once all records are read.
		writeRecordHeader(bufferOut, TAG_SEQUENCE, 2);
		recCount++;

		// HEADER
		byte[] nameBytes = new byte[8];
		// Copies at most 8 bytes. A shorter name leaves trailing zero bytes, which trim() strips
		// when the stream is read back.
		System.arraycopy(name.getBytes(), 0, nameBytes, 0,
				Math.min(nameBytes.length, name.length()));
		dcos.write(nameBytes);
		// The three zero words after the count match the three words that readFromStream skips.
		dcos.writeShort(recCount);
		dcos.writeShort(0);
		dcos.writeShort(0);
		dcos.writeShort(0);

		dcos.write(baos.toByteArray());
		return maxSequence;
	}

	public boolean hasDescription() {
		return prefix == null ? false : prefix.length() > 0;
	}

	/**
	 * Emits one record whose type is the info id of the first entity. The body is an entity count
	 * followed by each entity's own bytes. It is buffered so that its length in words,
	 * (bytes+1)/2, can be written first. For example, 7 body bytes give 4 words and one zero pad
	 * byte. Returns the largest value from the entities' write calls, or -1 when the group is null
	 * or empty.
	 */
	private int writeEntityGroup(DataOutputStream out, Vector pvec) throws IOException {
		int tsrc = -1;
		if (pvec != null && pvec.size() > 0) {
			int id = ((PaaEntity) pvec.elementAt(0)).getInfoId();
			DataOutputStream groupOut;
			ByteArrayOutputStream groupBytes = new ByteArrayOutputStream();
			groupOut = new DataOutputStream(groupBytes);
			groupOut.writeShort(pvec.size());
			Enumeration e = pvec.elements();
			while (e.hasMoreElements()) {
				PaaEntity p = (PaaEntity) e.nextElement();
				tsrc = Math.max(p.write(groupOut), tsrc);
			}
			byte[] ba = groupBytes.toByteArray();
			out.writeShort(0x01);
			out.writeShort(((ba.length + 1) / 2));
			// This is the same 1024 that writeRecordHeader writes, so the reader's 0x0C00 test
			// sends this record to readRecord.
			out.writeShort(1024);
			out.writeShort(id);
			out.write(ba);
			if (ba.length % 2 != 0) {
				out.writeByte(0x00);
			}
		}
		return tsrc;
	}

	private void readPaaEntities(DataInputStream dcis, String entityClassName) throws IOException {
		short size = dcis.readShort();
		try {
			// The record type chooses a class from the com.dalvivik.pma.paa package by name;
			// reflection failures are only printed, while IOExceptions still propagate.
			Class c = Class.forName("com.dalvivik.pma.paa." + entityClassName);
			// Each new instance reads its own bytes. If reflection fails, the rest of the record
			// is still skipped, because readFromStream resets to its mark and skips the whole
			// record length.
			for (int i = 0; i < size; i++) {
				PaaEntity p = (PaaEntity) c.newInstance();
				p.read(dcis);
				paaEntities.add(p);
			}
		} catch (IOException oe) {
			throw oe;
		} catch (Exception e) {
			System.out.println(" CharacterSequenceTable.readPaaEntity() - " + e.getMessage());
		}
	}

	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector getPaaEntities() {
		return paaEntities;
	}

	/**
	 * Here i is the record type and j is the payload length in 16-bit words. The first word 0x01
	 * becomes poss0 on read and covers the type word, so the reader skips (1 + j) * 2 bytes after
	 * the three header words. Types not handled below get j zero words.
	 */
	private void writeRecordHeader(DataOutputStream out, int i, int j) throws IOException {
		out.writeShort(0x01);
		out.writeShort(j);
		out.writeShort(1024);
		out.writeShort(i);
		switch (i) {
			case TAG_SEQUENCE: {
				out.writeShort(maxSequence);
				out.writeShort(sequenceCounter);
				break;
			}
			case 1: { // EMULATION TYPE
				// Keeps only the low 32 bits, which drops EMUL_PPI_FLAG. readRecord rebuilds it.
				out.writeInt((int) (emulationFlags & 0xFFFFFFFFL));
				break;
			}
			case 2: { // DESCRIPTION
				byte[] descBytes = description.getBytes();
				out.write(descBytes);
				// Pads odd-length text with a space so that the payload fills whole words.
				if (descBytes.length % 2 != 0) {
					out.writeByte(' ');
				}
				break;
			}
			case 3: { // PREFIX
				out.write(prefix.getBytes());
				break;
			}
			case 4: { // AUTO RESET
				out.writeShort(autoReset ? 1 : 0);
				break;
			}
			case 5: { // TIMESTAMP
				out.writeLong(System.currentTimeMillis());
				break;
			}
			case 10: { // SUFFIX
				out.write(suffix.getBytes());
				break;
			}
			default: {
				out.write(new byte[j * 2]);
			}
		}

	}

	/**
	 * Reads from offset to the end of the array.
	 */
	public void readFromBytes(byte[] b, int offset) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(b, offset, b.length - offset);
		DataInputStream dcis = new DataInputStream(bais);
		readFromStream(dcis);
	}

	public void readFromStream(DataInputStream dcis) throws IOException {
		clear();
		byte[] nameBytes = new byte[8];
		int count = 0, poss0, poss1, entityFlag;
		byte[] data = null;
		// GET THE CST NAME
		dcis.read(nameBytes);
		setName(new String(nameBytes).trim());

		// GET THE TOTAL NUMBER OF RECORDS

		count = dcis.readUnsignedShort();
		// Skips the three reserved header words that writeEntries writes as zero.
		dcis.readUnsignedShort();
		dcis.readUnsignedShort();
		dcis.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			// For entry records, poss0 and poss1 are the input and output lengths in words. For
			// header records poss0 is 1, covering the type word, and poss1 is the payload length.
			poss0 = dcis.readUnsignedShort();
			poss1 = dcis.readUnsignedShort();
			entityFlag = dcis.readUnsignedShort();

			// SET A READ MARK AND JUST SKIP THIS ENTRY LETS HANDLE THE HEADER
			dcis.mark((poss0 + poss1) * 2);
			// When bits 0x0C00 of the third word equal 0x0400, as in records written with 1024,
			// the data is a header record. Any other value is an entry, and its third word becomes
			// the CstEntry's flags.
			if ((entityFlag & 0x0C00) == 0x0400) {
				readRecord(dcis, poss1 * 2);
			} else {

				data = new byte[poss0 * 2];
				dcis.read(data);
				byte[] outputData = new byte[poss1 * 2];
				dcis.read(outputData);
				// addEntryIfAbsent passes true, which appends without a duplicate check. The 8176
				// length cap still applies, and the result code is ignored, so an entry over the
				// cap is dropped.
				addEntryIfAbsent(new CstEntry(data, (short) entityFlag, outputData));
			}
			dcis.reset();
			dcis.skip((poss0 + poss1) * 2);
		}
		// The stored maxSequence, or the previous value if the stream has no record 0, below
		// SEQ_TWO clears the output flags on every entry.
		if (maxSequence < SEQ_TWO) {
			Enumeration e = entries.elements();
			while (e.hasMoreElements()) {
				((CstEntry) e.nextElement()).clearOutputFlags();
			}
		}
		fireTableDataChanged();
	}

	/**
	 * length is the payload size in bytes (poss1 * 2) and does not include the type word already
	 * read.
	 */
	private void readRecord(DataInputStream dcis, int length) throws IOException {
		int recType = dcis.readUnsignedShort();
		switch (recType) {
			case 8: {
				readPaaEntities(dcis, "StatusProtocol");
				break;
			}
			case 11: {
				readPaaEntities(dcis, "FormattedPattern");
				break;
			}
			case 12: {
				readPaaEntities(dcis, "PaaVariable");
				break;
			}
			case 6: {
				readPaaEntities(dcis, "PatternCharacter");
				break;
			}
			case 7: {
				readPaaEntities(dcis, "Pattern");
				break;
			}
			case 1: { // EMULATION TYPE
				// readInt is sign-extended to long. A stored IGL value of 0x80000001 therefore
				// becomes 0xFFFFFFFF80000001, and the check below sees bit 31 set.
				emulationFlags = dcis.readInt();
				// ZGL and TGL lack bit 31, so only an exact match marks them as PPI.
				if ((emulationFlags == EMUL_ZGL) || (emulationFlags == EMUL_TGL)
						|| ((emulationFlags & 0x80000000L) != 0)) {
					emulationFlags |= EMUL_PPI_FLAG;
				}
				break;
			}
			case 4: { // AUTO RESET
				// Only the value 1 enables auto-reset.
				autoReset = dcis.readUnsignedShort() == 1;
				break;
			}
			case 5: { // TIMESTAMP
				timestamp = dcis.readLong();
				break;
			}
			case 9: { // binarydata
				Integer id = new Integer(dcis.readUnsignedShort());
				// The id word has already used 2 bytes of the payload. For example, length 10
				// leaves 8 data bytes.
				byte[] buff = new byte[length - 2];
				dcis.read(buff);
				binaryInfo.put(id, buff);
				break;
			}
			case TAG_SEQUENCE: {
				maxSequence = dcis.readUnsignedShort();
				sequenceCounter = dcis.readUnsignedShort();
				break;
			}
			// Types 2, 3 and 10 keep their raw bytes as text, including any padding space the
			// writer added. Other unknown types are read and discarded.
			default: {
				byte[] data = new byte[length];
				dcis.read(data);
				if (recType == 2) {
					description = new String(data);
				} else if (recType == 3) {
					prefix = new String(data);
				} else if (recType == 10) {
					suffix = new String(data);
					suffix.trim();
				}
			}
		}
	}

	protected void setCaseSensitive(boolean yesno) {
		caseSensitive = yesno;
	}

	protected boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setName(String name) {
		// A name longer than 8 characters is cut to its first 7, and an 8-character name stays
		// whole. buildErrorTree applies the same cut before comparing names.
		this.name = name.length() > 8 ? name.substring(0, 7) : name;
	}

	public String getName() {
		return name;
	}

	public String getHtmlName() {
		String result = name;
		// On older runtimes this returns the plain name. Otherwise it returns HTML that adds an
		// info image when a description is present.
		if (javaVersionAtLeast14) {
			result = "<HTML>"
					+ name
					+ (description.length() > 0 ? (" <IMG src=" + resources.getImageUrl("info") + " alt=NI!> ") : "")
					+ "</HTML>";
		}
		return result;
	}

	public int getEntryCount() {
		return flushCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public int getTotalLength() {
		// 8 is added to the sum of the entries' encoded lengths. getMaxLength doubles the result.
		return 8 + totalLength;
	}

	public int getMaxLength() {
		return getTotalLength() * 2;
	}

	/**
	 * All the add and insert variants lead to insertEntryAt. This one appends with the duplicate
	 * check. The result codes are 0 for added, 1 when the length cap would be reached, 2 for a
	 * duplicate and 4 for null.
	 */
	public int addEntryAtEnd(CstEntry entry) {
		return insertEntryChecked(entry, entries.size());
	}

	public int addEntryIfAbsent(CstEntry entry) {
		return insertEntryAt(entry, true, entries.size());
	}

	/**
	 * Skips the duplicate check and ignores the result code.
	 */
	public void insertEntry(CstEntry entry, int position) {
		insertEntryAt(entry, true, position);
	}

	/**
	 * Inserts at position 0, so the new entry becomes the first row, with the duplicate check.
	 */
	public int addEntry(CstEntry entry) {
		return addEntryOption(entry, false);
	}

	public int insertEntryChecked(CstEntry entry, int position) {
		return insertEntryAt(entry, false, position);
	}

	/**
	 * Always inserts at position 0. True skips the duplicate check.
	 */
	public int addEntryOption(CstEntry entry, boolean allowRedundantEntries) {
		return insertEntryAt(entry, allowRedundantEntries, 0);
	}

	/**
	 * options true means no duplicate check. The requested position is clamped to 0..size. The
	 * length cap is tested first. For example, totalLength 8000 plus an entry of length 200 gives
	 * 8200, so the result is 1 and nothing is added.
	 */
	private int insertEntryAt(CstEntry entry, boolean options, int requestedPosition) {
		int result = 0;
		if (entry != null) {
			int length = entry.encodedLength();
			int newLength = totalLength + length;
			if (newLength < 8176) {
				int count = entries.size();
				int insertPosition;
				if (requestedPosition < 0) {
					insertPosition = 0;
				} else {
					insertPosition = requestedPosition > count
							? count
							: requestedPosition;
				}
				if (options) { // ADD ITEM
					entry.validate();
					entries.insertElementAt(entry, insertPosition);
					totalLength = newLength;
					fireTableRowsInserted(insertPosition, insertPosition);
				} else { // DO NOT ALLOW DUPLICATES
					int position = 0, compare = -1;
					// A linear scan with compareInputs. On a match, position steps back to the
					// matching index and count drops to 0 to end the loop, leaving compare at 0.
					// An empty table leaves compare at -1, so the entry is inserted.
					while (position < count) {
						compare = entry.compareInputs((CstEntry) entries.elementAt(position++));
						if (compare == 0) {
							position--;
							count = 0;
						}
					}
					if (compare != 0) {
						entry.validate();
						entries.insertElementAt(entry, insertPosition);
						totalLength = newLength;
						fireTableRowsInserted(insertPosition, insertPosition);
					} else {
						result = 2; // DUPLICATE
					}
				}
			} else {
				result = 1; // TOO BIG
			}
		} else {
			result = 4;
		}
		return result;
	}

	/**
	 * A negative position clamps to 0 and then no longer equals the request, so nothing is
	 * removed.
	 */
	public void removeEntry(int position) {
		int count = entries.size();
		int tmpPosition = position < 0 ? 0 : position;
		int delPosition = tmpPosition > count ? count : tmpPosition;
		if (position == delPosition) {
			CstEntry ce = (CstEntry) entries.elementAt(delPosition);
			// The entry's length is subtracted before it leaves the vector, so totalLength stays
			// equal to the sum over the remaining entries.
			totalLength -= ((CstEntry) entries.elementAt(delPosition)).encodedLength();
			entries.removeElement(ce);
			fireTableRowsDeleted(delPosition, delPosition);
		}
	}

	/**
	 * Works backwards through the array. When the indices are ascending, later rows go first and
	 * the earlier indices stay valid.
	 */
	public void removeEntries(int[] selectedRows) {
		int count = selectedRows.length;
		while (count > 0) {
			removeEntry(selectedRows[count - 1]);
			count--;
		}
	}

	/**
	 * Returns clones, so later edits to them do not touch the table's entries.
	 */
	public Vector cloneEntries(int[] selectedRows) {
		Vector result = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			result.addElement(getEntry(selectedRows[i]).clone());
		}
		return result;
	}

	public Vector getEntries() {
		return entries;
	}

	public CstEntry getEntry(int position) {
		int result = position < 0 ? 0 : position > entries.size() ? entries.size() : position;
		return (CstEntry) entries.elementAt(result);
	}

	/**
	 * Copies the new values into the existing object, so the same instance stays in the vector.
	 * totalLength changes by the difference in encoded length, and the 8176 cap is not checked
	 * here.
	 */
	public int replaceEntry(int position, CstEntry newEntry) {
		int result = 0;
		CstEntry prevEntry = (CstEntry) entries.elementAt(position);
		if (prevEntry != null) {
			totalLength -= prevEntry.encodedLength();
			prevEntry.copyFrom(newEntry);
			totalLength += (prevEntry.encodedLength());
			fireTableDataChanged();
		} else {
			result = 3;
		}
		return result;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		CstEntry entry = (CstEntry) entries.elementAt(rowIndex);
		switch (columnIndex) {
			case 0: {
				boolean checked = ((Boolean) aValue).booleanValue();
				if (checked) {
					// Checking the box clears flag 16384 only when validateEntities returns false,
					// so a check can leave the entry marked. Unchecking always sets the flag.
					if (!entry.validateEntities()) {
						entry.clearFlag(16384);
					}
				} else {
					entry.setFlag(16384);
				}
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}
	}

	/**
	 * Rebuilds both counters and adds one node per finding under root. true in
	 * EntryValidationStatus marks an error, counted in warningCount. false marks a warning,
	 * counted in flushCount. Returns true when there is at least one error. position counts only
	 * unmarked entries, so "Entry (n)" numbers skip marked rows, and after the loop position
	 * equals the number of unmarked entries.
	 */
	public boolean buildErrorTree(DefaultMutableTreeNode root, Vector cstList) {
		CstEntry entry;
		warningCount = 0;
		flushCount = 0;
		boolean foundScsStart = false, foundScsEnd = false;
		boolean foundTransparentStart = false, foundTransparentEnd = false;
		boolean foundCstOn = false, foundCstOff = false;
		String baseDebugString = "";
		String baseDescriptionString = "";
		// An empty table, or one whose entries all have flag 16384, gives a single error at
		// position 0.
		if (!hasUnmarkedEntries()) {
			warningCount++;
			baseDebugString = "CST: " + resources.getMessage("cstHasNoEntries1") + " - ";
			baseDescriptionString = baseDebugString + resources.getMessage("cstHasNoEntries2");
			EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, 0, true);
			root.add(new DefaultMutableTreeNode(cfm, false));
		} else {
			Enumeration e = entries.elements();
			int position = 0;
			while (e.hasMoreElements()) {
				entry = (CstEntry) e.nextElement();
				if (entry.hasFlag(16384)) {
					// NOTHING WRITTEN FOR MARKED ENTRIES
				} else {
					baseDebugString = "Entry (" + position + "): " + entry.describeMode() + " - ";
					if (entry.hasError()) {
						warningCount++;
						baseDescriptionString = baseDebugString + entry.getMessage();
						EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, true);
						root.add(new DefaultMutableTreeNode(cfm, false));
						// The prefix is rebuilt after each node so that the next message does not
						// include the text just added.
						baseDebugString = "Entry (" + position + "): " + entry.describeMode() + " - ";
					}
					if (entry.hasWarning()) {
						baseDescriptionString = baseDebugString + entry.getMessage();
						EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
						flushCount++;
						root.add(new DefaultMutableTreeNode(cfm, false));
						baseDebugString = "Entry (" + position + "): " + entry.describeMode() + " - ";
					}
					switch (entry.getMode()) {
						// For entries that are not attribute-complete, this records whether any
						// active input carries flag 2 or flag 4. The checks after the loop report
						// unmatched ones as "Flush Mode" start or end.
						case MODE_THREE: {
							if (!entry.isAttributeComplete()) {
								CstCharacter character = entry.findActiveInput();
								if (!foundScsStart) {
									foundScsStart = character.hasAnyFlag(2);
								}
								if (!foundScsEnd) {
									foundScsEnd = character.hasAnyFlag(4);
								}
							}
							break;
						}
						// Same tracking for the pair reported as "Transparent Mode".
						case MODE_FOUR: {
							if (!entry.isAttributeComplete()) {
								CstCharacter character = entry.findActiveInput();
								if (!foundTransparentStart) {
									foundTransparentStart = character.hasAnyFlag(2);
								}
								if (!foundTransparentEnd) {
									foundTransparentEnd = character.hasAnyFlag(4);
								}
							}
							break;
						}
						case MODE_FIVE: {
							// The output names another table. A name over 8 characters gives a
							// warning and is cut to 7, matching setName. The name is then checked
							// against this table's own name, which is an error, and otherwise must
							// appear among the names in cstList, or it is also an error.
							String name = entry.outputString().trim();
							if (name.length() > 8) {
								flushCount++;
								baseDebugString = baseDebugString + resources.getMessage("cstNameToLong1") + " - ";
								baseDescriptionString = baseDebugString + resources.getMessage("cstNameToLong2");
								EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
								root.add(new DefaultMutableTreeNode(cfm, false));
								name = name.substring(0, 7);
								baseDebugString = "Entry (" + position + "): " + entry.describeMode() + " - ";
							}
							if (this.name.equals(name)) {
								warningCount++;
								baseDebugString = baseDebugString + resources.getMessage("cstNameEqualsOutput1") + " - ";
								baseDescriptionString = baseDebugString + resources.getMessage("cstNameEqualsOutput2");
								EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, true);
								root.add(new DefaultMutableTreeNode(cfm, false));
								baseDebugString = "Entry (" + position + "): " + entry.describeMode() + " - ";
							} else {
								Enumeration foundCst = cstList.elements();
								boolean found = false;
								while (foundCst.hasMoreElements()) {
									String tmpName = ((CharacterSequenceTable) foundCst.nextElement()).name;
									if (name.equals(tmpName)) {
										found = true;
									}
								}
								if (!found) {
									warningCount++;
									baseDebugString = baseDebugString + resources.getMessage("cstDoesNotExist1") + " - ";
									baseDescriptionString = baseDebugString + resources.getMessage("cstDoesNotExist2");
									EntryValidationStatus cfm = new EntryValidationStatus(
											this, baseDescriptionString, position, true);
									root.add(new DefaultMutableTreeNode(cfm, false));
									baseDebugString =
											"Entry (" + position + "): " + entry.describeMode() + " - ";
								}
							}
							break;
						}
						// MODE_SEVEN and MODE_EIGHT are paired by the "Select CST Mode" checks
						// below.
						case MODE_SEVEN: {
							foundCstOn = true;
							break;
						}
						case MODE_EIGHT: {
							foundCstOff = true;
							break;
						}
					}
					position++;
				}
			}
			// A start without an end is an error. An end without a start is only a warning. Both
			// CST on/off mismatches are warnings.
			if (foundScsStart && !foundScsEnd) {
				warningCount++;
				baseDebugString = "CST: Flush Mode, " + resources.getMessage("startWithoutEnd1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("startWithoutEnd2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, true);
				root.add(new DefaultMutableTreeNode(cfm, false));
			} else if (foundScsEnd && !foundScsStart) {
				flushCount++;
				baseDebugString = "CST: Flush Mode, " + resources.getMessage("endWithoutStart1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("endWithoutStart2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
				root.add(new DefaultMutableTreeNode(cfm, false));
			}
			if (foundTransparentStart && !foundTransparentEnd) {
				warningCount++;
				baseDebugString = "CST: Transparent Mode, " + resources.getMessage("startWithoutEnd1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("startWithoutEnd2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, true);
				root.add(new DefaultMutableTreeNode(cfm, false));
			} else if (foundTransparentEnd && !foundTransparentStart) {
				flushCount++;
				baseDebugString = "CST: Transparent Mode, " + resources.getMessage("endWithoutStart1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("endWithoutStart2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
				root.add(new DefaultMutableTreeNode(cfm, false));
			}
			if (foundCstOn == true && foundCstOff == false) {
				flushCount++;
				baseDebugString = "CST: Select CST Mode, " + resources.getMessage("cstOnWithoutCstOff1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("cstOnWithoutCstOff2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
				root.add(new DefaultMutableTreeNode(cfm, false));
			} else if (foundCstOff == true && foundCstOn == false) {
				flushCount++;
				baseDebugString = "CST: Select CST Mode, " + resources.getMessage("endWithoutStart1") + " - ";
				baseDescriptionString = baseDebugString + resources.getMessage("endWithoutStart2");
				EntryValidationStatus cfm = new EntryValidationStatus(this, baseDescriptionString, position, false);
				root.add(new DefaultMutableTreeNode(cfm, false));
			}
		}
		return warningCount > 0;
	}

	/**
	 * Any exception while building or showing the dialog is printed and gives false. Otherwise
	 * this returns the dialog's isValid() after setVisible(true).
	 */
	public boolean showEditDialog(JFrame frame) {
		boolean result = false;
		try {
			EditInfoDialog editDialog = new EditInfoDialog(this, frame);
			editDialog.buildContent();
			editDialog.setVisible(true);
			result = editDialog.isValid();
		} catch (Exception x) {
			System.out.println(x);
		}
		return result;
	}

	/**
	 * For example, a table named MAIN with 3 entries shows as "MAIN (3)".
	 */
	public String toString() {
		return name + " (" + entries.size() + ")";
	}

	public int getMaxSequence() {
		return maxSequence;
	}

	public int getSequenceCounter() {
		return sequenceCounter;
	}

	/**
	 * A code matches only when all its bits are set in emulationFlags. When EMUL_PPI_FLAG is set,
	 * only PPI names are listed. For example, flags 0x0003 give "EMUL: LPP|PGL|", and IGL read as
	 * 0xFFFFFFFF80000001 gives "EMUL: IGL(PPI3)|". Auto-reset and the formatted timestamp are
	 * always added at the end.
	 */
	public String getEmulationString() {
		String emulations = "EMUL: ";
		if ((emulationFlags & EMUL_PPI_FLAG) == EMUL_PPI_FLAG) { // PRINT INSTRUCTION SET
			for (int i = 0; i < PPI_EMULATIONS.length; i++) {
				long emulationCode = PPI_EMULATIONS[i].code;
				if ((emulationFlags & emulationCode) == emulationCode) {
					emulations += (PPI_EMULATIONS[i].getName() + "|");
				}
			}
		} else {
			for (int i = 0; i < EMULATIONS.length; i++) {
				long emulationCode = EMULATIONS[i].code;
				if ((emulationFlags & emulationCode) == emulationCode) {
					emulations += (EMULATIONS[i].getName() + "|");
				}
			}
		}
		emulations += "AR: " + (autoReset ? resources.getLabel("enabled") : resources.getLabel("disabled")) + "|";
		emulations += "LM: " + dateFormat.format(new Date(timestamp));
		return emulations;
	}

	/**
	 * Edits the owner's emulationFlags, autoReset and description. Changes are written only when
	 * "ok" is pressed. buildContent must run after construction and before the dialog is shown.
	 */
	static class EditInfoDialog extends ButtonDialog {

		MessageBundle resourceManager = resources;

		JCheckBox autoResetBox = new JCheckBox(resourceManager.getLabel("autoReset"));

		JTextArea memoArea = new JTextArea();

		JComboBox emulationCombo = new JComboBox(PPI_EMULATIONS);

		JFrame ownerFrame = null;

		/**
		 * Holds the pending emulation value, which is copied to the owner on "ok".
		 */
		long selectedFlags = EMUL_LPP;

		/**
		 * Kept between events, so switching the PPI radio off and on restores the last combo
		 * choice.
		 */
		int selectedPpiIndex = 0;

		/**
		 * Ctrl+Alt+Shift+I, triggered on key release.
		 */
		KeyStroke ipdsShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_I,
				KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, true);

		private Action ipdsAction = new IpdsToggleAction(this);

		private final CharacterSequenceTable owner;

		public EditInfoDialog(CharacterSequenceTable owner, JFrame parentFrame) {
			super(parentFrame);
			this.owner = owner;
			ownerFrame = parentFrame;
			memoArea.setLineWrap(true);
			memoArea.setWrapStyleWord(true);
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			String command = e.getActionCommand();
			try {
				if (source instanceof JRadioButton) {
					// A radio choice replaces the whole value with one code. Saving therefore
					// keeps only one base emulation, even if the loaded flags had several bits
					// set.
					selectedFlags = EMULATIONS[Integer.parseInt(command)].getCode();
					if (selectedFlags == EMUL_PPI_FLAG) { // PRINT INSTRUCTIONS
						selectedFlags |= PPI_EMULATIONS[selectedPpiIndex].code;
						emulationCombo.setEnabled(true);
						emulationCombo.setSelectedIndex(selectedPpiIndex);
					} else {
						emulationCombo.setEnabled(false);
					}
				} else if (source == emulationCombo) {
					selectedPpiIndex = emulationCombo.getSelectedIndex();
					// Picking from the combo always includes EMUL_PPI_FLAG, so the result is
					// treated as PPI when shown and when saved.
					selectedFlags = (PPI_EMULATIONS[selectedPpiIndex].code | EMUL_PPI_FLAG);
				} else if (source instanceof JButton) {
					if (command.equals("ok")) {
						owner.emulationFlags = selectedFlags;
						owner.autoReset = autoResetBox.isSelected();
						owner.description = memoArea.getText();
						owner.description = owner.description.trim();
						// The memo is trimmed, capped at 1024 characters and padded to even
						// length.
						int max = Math.min(1024, owner.description.length());
						owner.description = owner.description.substring(0, max);
						if (owner.description.length() % 2 != 0) {
							owner.description += " ";
						}
						// Only "ok" sets valid. Any other button just hides the dialog.
						valid = true;
					}
					setVisible(false);
				}
			} catch (Exception x) {
				System.out.println(x);
			}
		}

		public void buildContent() throws Exception {
			setTitle(resourceManager.getTitle("editInfo") + " - [" + owner.name + "]");
			autoResetBox.setSelected(owner.autoReset);
			emulationCombo.addActionListener(this);
			SessionCipher.resetKeyIndex();
			// Seeded from the owner so that pressing "ok" with no changes keeps the current flags.
			selectedFlags = owner.emulationFlags;
			boolean isPpi = ((owner.emulationFlags & EMUL_PPI_FLAG) != 0L);
			JTabbedPane temp = new JTabbedPane(JTabbedPane.TOP);

			// LOCATE THE CORRECT INDEX FOR THE PPI
			if (isPpi) {
				// Compares only the low 32 bits, which removes EMUL_PPI_FLAG and the sign-extended
				// high bits. For example, 0xFFFFFFFF80000001 masks to 0x80000001, giving index 2
				// (IGL), and ZGL with the flag masks to 0x200, giving index 0.
				while ((selectedPpiIndex < PPI_EMULATIONS.length)
						&& (PPI_EMULATIONS[selectedPpiIndex].code != (owner.emulationFlags & 0xFFFFFFFFL))) {
					selectedPpiIndex++;
				}
				emulationCombo.setSelectedIndex(selectedPpiIndex);
				emulationCombo.setEnabled(true);
			} else {
				emulationCombo.setEnabled(false);
			}

			// MAKE A BOX FOR THE EMULATION TYPES
			JPanel rightPane = new JPanel(new GridBagLayout());
			ButtonGroup bg = new ButtonGroup();
			rightPane.setBorder(BorderFactory.createTitledBorder(resourceManager.getLabel("selectEmulation")));
			for (int i = 0; i < EMULATIONS.length; i++) {
				JRadioButton emulationButton = new JRadioButton(EMULATIONS[i].getName());
				emulationButton.setActionCommand("" + i);
				bg.add(emulationButton);
				// Two buttons per row, each normally spanning 2 columns. The PPI button spans 1 so
				// that the combo fits beside it. Index 9 gives y = 4 and x = 2, with the combo in
				// column 3.
				int y = i / 2;
				int x = (i % 2) * 2;
				long code = EMULATIONS[i].getCode();

				if (code == EMUL_PPI_FLAG) {
					emulationButton.setSelected(isPpi);
					rightPane.add(emulationButton, new GridBagConstraints(
							x, y, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
					rightPane.add(emulationCombo, new GridBagConstraints(
							x + 1, y, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				} else {
					rightPane.add(emulationButton, new GridBagConstraints(
							x, y, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
					// A button is selected when it shares any bit with the flags. Because the
					// ButtonGroup keeps only one selection, the last matching button wins.
					boolean found = ((selectedFlags & code) != 0L);
					emulationButton.setSelected(found);
					// When the IPDS button is hidden, the shortcut is put in the input map with
					// the button itself as key, and the action map binds that key to ipdsAction.
					if (EMULATIONS[i].getName().equals("IPDS")) {
						emulationButton.setVisible(ipdsAllowed || found);
						if (!found && !ipdsAllowed) {
							ActionMap am = getRootPane().getActionMap();
							getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
									.put(ipdsShortcut, emulationButton);
							am.put(emulationButton, ipdsAction);
						}
					}
				}
				emulationButton.addActionListener(this);
			}

			JPanel generalPage = new JPanel(new GridBagLayout()); // GENERAL PAGE
			generalPage.add(rightPane, new GridBagConstraintsCreator(0, 0, 1, 5, 1.0, 1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 12, 5, 0), 0, 0)); // EMULATION TYPE
			// BOX

			generalPage.add(autoResetBox,
					new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(5, 12, 5, 12), 0, 0)); // AUTO
			// RESET

			temp.add(resourceManager.getLabel("general"), generalPage);
			temp.add(resourceManager.getLabel("memo"), new JScrollPane(memoArea));

			addToMessagePanel(temp, BorderLayout.CENTER);
			pack();
			WindowLocator.centerOnFrame(ownerFrame, this);
			// The memo text is set after pack(), so the dialog's size is computed with an empty
			// memo area.
			memoArea.setText(owner.description);
		}

	}

}

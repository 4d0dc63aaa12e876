/*
 * Acts as the Swing table model for one character sequence table: a list of CstEntry rows plus
 * table-wide settings (emulation, auto reset, info text, pattern and extra text, subtitle, PAA
 * entities). readFrom parses a binary block made of an 8-byte name, a record count, three reserved
 * shorts and then records. Records whose attribute marks them as typed fill the settings, and
 * every other record becomes a row. write2 writes the same layout back, with the version record
 * last because its value is gathered while the other records are written. buildTree checks the
 * rows and adds error and warning nodes to a tree. InfoEditDialog edits the emulation, auto reset
 * and info text in place.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.paa.EmulationInfo;
import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.util.ResourceUiFactory;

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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;

public class CstModel extends AbstractTableModel implements Cloneable {

	/**
	 * Shared by the model and InfoEditDialog for column names, labels, messages and the info icon
	 * URL.
	 */
	static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");
	/**
	 * Plain string comparison of java.version, e.g. "1.8.0" and "11" both sort after "1.4".
	 * getDisplayName reads this to choose between an HTML label and the bare name.
	 */
	static boolean           isJava14OrLater =
	    (System.getProperty("java.version").compareTo("1.4") >= 0) ? true : false;

	/**
	 * Format codes numbered 0 to 3, each one more than the one before.
	 */
	public static final int FORMAT_RAW   = 0;
	public static final int FORMAT_SHORT = FORMAT_RAW + 1;
	public static final int FORMAT_LONG  = FORMAT_SHORT + 1;
	public static final int FORMAT_MIXED = FORMAT_LONG + 1;

	public static final int FLAG_EXT_8192 = 0x2000;
	public static final int FLAG_EXT_16   = 0x0010;
	public static final int FLAG_EXT_8    = 0x0008;

	public static final int ATTR_ZERO  = 0x0000;
	public static final int ATTR_ONE   = 0x0001;
	public static final int ATTR_TWO   = 0x0002;
	public static final int ATTR_THREE = 0x0003;
	public static final int ATTR_FOUR  = 0x0004;
	public static final int ATTR_FIVE  = 0x0005;

	/**
	 * Record type codes, written as the fourth short of a typed record by writeRecord and switched
	 * on in readRecord.
	 */
	public static final int SUB_MAX_VERSION       = 0;
	public static final int SUB_EMULATION         = 1;
	public static final int SUB_INFO              = 2;
	public static final int SUB_PATTERN_TEXT      = 3;
	public static final int SUB_AUTO_RESET        = 4;
	public static final int SUB_RESERVED_5        = 5;
	public static final int SUB_PATTERN_CHAR      = 6;
	public static final int SUB_PATTERN           = 7;
	public static final int SUB_STATUS_PROTOCOL   = 8;
	public static final int SUB_UNKNOWN           = 9;
	public static final int SUB_EXTRA_TEXT        = 10;
	public static final int SUB_FORMATTED_PATTERN = 11;
	public static final int SUB_PAA_VARIABLE      = 12;
	public static final int SUB_SUBTITLE          = 13;

	public static final long EMUL_LPP    = 0x00000001;
	public static final long EMUL_PGL    = 0x00000002;
	public static final long EMUL_VGL    = 0x00000004;
	public static final long EMUL_CTHI   = 0x00000008;
	public static final long EMUL_PCL2   = 0x00000010;
	public static final long EMUL_LG     = 0x00000020;
	public static final long EMUL_ANSI   = 0x00000040;
	public static final long EMUL_IPDS   = 0x00000080;
	public static final long EMUL_PPL    = 0x00000100;
	public static final long EMUL_ZGL    = 0x00000200;
	public static final long EMUL_UNUSED_1024 = 0x00000400;
	public static final long EMUL_TGL    = 0x00000800;
	/**
	 * These masks have bit 31 set, so they are long literals that stay positive (0x80000001l is
	 * 2147483649). writeRecord stores the low 32 bits as an int and readRecord masks them back
	 * with 0xffffffffL, so EMUL_IGL is written as -2147483647 and read back as 2147483649.
	 */
	public static final long EMUL_IGL    = 0x80000001l;
	public static final long EMUL_STGL   = 0x80000002l;
	public static final long EMUL_DGL    = 0x80000004l;
	public static final long EMUL_IEGL   = 0x80000008l;
	public static final long EMUL_MGL    = 0x80000010l;
	public static final long EMUL_UNUSED_A   = 0x80000020l;
	public static final long EMUL_UNUSED_B   = 0x80000040l;

	/**
	 * The array order matters: the dialog uses each index as a radio button action command and
	 * grid slot, and populate renames index 11 (STGL). Emulation ids not listed here match no
	 * entry in getSummary or the dialog.
	 */
	static final EmulationInfo   EMULATIONS[] =
	{
	 new EmulationInfo("LPP", EMUL_LPP), new EmulationInfo("PGL", EMUL_PGL), new EmulationInfo("VGL", EMUL_VGL),
	 new EmulationInfo("CTHI", EMUL_CTHI), new EmulationInfo("PCL2", EMUL_PCL2), new EmulationInfo("LG", EMUL_LG),
	 new EmulationInfo("ANSI", EMUL_ANSI),new EmulationInfo("PPL", EMUL_PPL), new EmulationInfo("ZGL", EMUL_ZGL),
	 new EmulationInfo("TGL", EMUL_TGL),
	 new EmulationInfo("IGL", EMUL_IGL), new EmulationInfo("STGL", EMUL_STGL),new EmulationInfo("DGL", EMUL_DGL),
	 new EmulationInfo("IEGL", EMUL_IEGL), new EmulationInfo("MGL", EMUL_MGL), new EmulationInfo("IPDS", EMUL_IPDS)
	};
	private final int           baseLength         = 12;
	private long                emulationId        = EMUL_LPP;
	private String              infoText           = "";
	private boolean             autoReset          = false;
                                                 
	private DateFormat          dateFormat         =
	    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

	/**
	 * When null, write2 writes no subtitle record. readRecord sets it from a subtitle record's
	 * body.
	 */
	public String subtitle = null;

	/**
	 * Bodies of SUB_UNKNOWN records, keyed by their first unsigned short. A later record with the
	 * same key replaces the earlier one, and reset does not clear this table.
	 */
	private Hashtable unknownRecords = new Hashtable();

	/**
	 * Four columns. Column 0 is the active checkbox, and getValueAt returns the CstEntry itself
	 * for the other three.
	 */
	private static String[] COLUMN_NAMES =
	    {resources.getLabel("on"), resources.getLabel("input"), resources.getLabel("mode"),
	     resources.getLabel("output")};
	/**
	 * Set by buildTree and zeroed by clearEntries.
	 */
	private int             problemCount = 0;
	private int             warningCount = 0;
	private String          name         = resources.getLabel("default");      //$NON-NLS-1$
	/**
	 * Running sum of getEntrySize over all rows. addEntry, removeEntry and replaceEntry keep it
	 * current, and addEntry checks it against the size limit.
	 */
	private int             totalLength  = 0;
	private Vector          entries      = new Vector();
	private boolean         infoEnabled  = true;
	/**
	 * Raised by write2 from each written entity and entry, and replaced by readRecord from the
	 * max-version record. readFrom uses it to decide whether row outputs are reset.
	 */
	int maxVersion = 1;
	int paaFlags = 0;
	protected String     patternText     = "";
	protected String     extraText       = "";
	/**
	 * Filled by readEntities while loading and emptied by reset. write2 writes the lists passed in
	 * paaList, not this vector.
	 */
	private Vector paaEntities			 = new Vector();
	
	/* Hide IPDS and allow showing it with keystroke */
	private static boolean showIpds = false;

	/**
	 * Parses a whole block with readFrom, so the name comes from the block's header.
	 */
	public CstModel(DataInputStream dis) throws IOException {

		readFrom(dis);
	}

	public CstModel(String name) {
		// Stored as given, without the cut that setName applies.
		this.name = name;
	}

	/**
	 * Leaves name, maxVersion, paaFlags and unknownRecords untouched. clearEntries also zeroes the
	 * counts and fires a data-changed event.
	 */
	public void reset() {

		clearEntries();
		emulationId = EMUL_LPP;
		infoText = "";
		autoReset = false;
		patternText = "";
		extraText = "";
		paaEntities.removeAllElements();
		subtitle = null;
	}

	public boolean isAutoReset() {
		return autoReset;
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	/**
	 * @return true if at least one entry is active (16384 marks an inactive entry).
	 */
	public final boolean hasActiveEntry() 
	{
		// Stops at the first row without flag 16384. An empty table returns false.
		boolean hasActive = false; 
		Enumeration i = entries.elements();
		while (i.hasMoreElements()) 
		{
			CstEntry entry = (CstEntry) i.nextElement();
			if (!entry.hasFlag(16384)) {
				hasActive = true;
				break;
			}			
		}
		return hasActive;
	}

	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	public Class getColumnClass(int c) {
		// With no rows, getValueAt returns a blank CstEntry, so every column reports CstEntry.
		// With rows, column 0 reports Boolean, so a JTable draws it as a checkbox.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col) {
		// Only the active checkbox is editable; setValueAt handles its changes.
		return (col == 0);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		CstEntry record;

		// A row outside the table yields a new blank CstEntry for every column, column 0 included.
		if (0 <= rowIndex && rowIndex < entries.size()) {
			record = (CstEntry) entries.elementAt(rowIndex);
			if (columnIndex == 0) {
				value = new Boolean(!record.hasFlag(16384));
				return value;
			}
		} else {
			record = new CstEntry();
		}
		value = record;
		return value;
	}

	public void clearEntries() 
	{
		// Removes from the last row down so each index stays valid, e.g. three rows are removed as
		// 2, 1, 0. Each removeEntry also subtracts that row's size from totalLength.
		int i = entries.size();
		while (i > 0) {
			removeEntry(--i);
		}
		warningCount = problemCount = 0;
		fireTableDataChanged();
	}

	/**
	 * Records are first built in a buffer because the header holds the record count, which is
	 * known only afterwards. Subtitle, PAA lists, pattern text and extra text are written only
	 * when paaList is non-null. Emulation, auto reset, info text, rows and the max-version record
	 * always follow in that order. Returns the highest version reported by any written entity or
	 * entry, never below 1.
	 */
	public int write2(DataOutputStream out, Vector paaList[]) throws IOException 
	{
		// Reset so the version and flags describe only this write, not an earlier read.
		maxVersion = 1;
		paaFlags = 0;

		int reserved = 0;
		int len = 0;

		int recordCount = 0;

		ByteArrayOutputStream cst = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(cst);

		// Subtitle
		if (paaList != null) 
		{
			if (subtitle != null) 
			{
				// Declared length is 22 words, or 44 bytes; writeRecord zero-pads or cuts the
				// subtitle to that, so the declared length and actual bytes always agree.
				recordCount += writeRecord(dos, SUB_SUBTITLE, 11*2);
			}
			
			// PAA entity lists
			for (int i=0; i<paaList.length; i++) 
			{
				// writeEntities returns -1 for a null or empty list, which then adds no record.
				len = writeEntities(dos, paaList[i]);
				if (len != -1) 
				{
					maxVersion = Math.max(maxVersion, len);
					recordCount++;
				}
			}
			
			
			// Pattern Text
			if (patternText.length() > 0) {

				// The declared length is the character count halved, e.g. a 10-character text
				// declares 5 words.
				recordCount += writeRecord(dos, SUB_PATTERN_TEXT, patternText.length() / 2);
			}

			// Extra Text
			if (extraText.length() > 0) {

				// Padded to an even byte count so bytes/2 words covers every byte.
				if (extraText.getBytes().length % 2 != 0)
				{
					extraText += " ";
				}
				recordCount += writeRecord(dos, SUB_EXTRA_TEXT, extraText.getBytes().length / 2);
				extraText.trim();
			}
		}

		// Emulation takes 2 words (one int) and auto reset 1 word (one short), matching the bodies
		// writeRecord writes.
		recordCount += writeRecord(dos, SUB_EMULATION, 2);
		recordCount += writeRecord(dos, SUB_AUTO_RESET, 1);

		// Info Text
		if (infoText.length() > 0) {

			// Declared as the encoded byte count / 2, rounded up; writeRecord pads an odd byte
			// count with a space.
			recordCount += writeRecord(dos, SUB_INFO, (infoText.getBytes().length + 1) / 2);
		}

		int own = entries.size();
		for (int i = 0; i < own; i++) {

			// Each row writes itself as one record and returns its version, which raises
			// maxVersion.
			maxVersion = Math.max(((CstEntry) (entries.elementAt(i))).write(dos), maxVersion);
			recordCount++;
		}

		// max version record, written last
		recordCount += writeRecord(dos, SUB_MAX_VERSION, 2);

		// The zero-filled 8-byte field takes at most the first 8 name bytes, e.g. "ABC" becomes A,
		// B, C and five zero bytes. readFrom trims the zeros off again.
		byte[] mgmtFields = new byte[8];
		System.arraycopy(name.getBytes(), 0, mgmtFields, 0, Math.min(mgmtFields.length, name
		    .length()));

		out.write(mgmtFields); // n8 - cst name
		out.writeShort(recordCount); // b16 - cst record count
		out.writeShort(reserved); // b16 - reserved
		out.writeShort(reserved); // b16 - reserved
		out.writeShort(reserved); // b16 - reserved
		out.write(cst.toByteArray());

		return maxVersion;
	}
	
	public boolean hasPatternText() 
	{
		return (patternText == null)? false: patternText.length()>0;
	}

	/**
	 * Writes the given PAA entities as one record.
	 * @return the max version num for all PAA entities written, or -1 if none
	 * @throws IOException
	 */
	private int writeEntities(DataOutputStream someStream, Vector someVector) throws IOException 
	{
		int maxVersion = -1;
		if (someVector != null && someVector.size()>0) 
		{
			
			// This one id is the record type for every entity in the list.
			int infoId = ((PaaEntity) someVector.elementAt(0)).getInfoId();
			
			ByteArrayOutputStream cst = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(cst);
	
			//write the number of paa entities
			dos.writeShort(someVector.size());
	
			//write each paa entity
			Enumeration pc = someVector.elements();
			while (pc.hasMoreElements()) 
			{
				maxVersion = Math.max(((PaaEntity) pc.nextElement()).write(dos), maxVersion);
			}
			
			byte[] data = cst.toByteArray();
			// Same header shape as writeRecord: input length 1 covers the type word, and attribute
			// 0x0400 marks the record as typed for readFrom.
			someStream.writeShort(1); // input length
			someStream.writeShort((data.length+1)/2); // record length
			someStream.writeShort(0x0400); // record attribute
			someStream.writeShort(infoId);
			someStream.write(data);
			if ((data.length % 2)!= 0) {
				someStream.writeByte(0);
			}
		}
		return maxVersion;
	}

	/**
	 * reads required entity type
	 * @param infile to read in
	 * @param whichEntity is the entity to use via reflection
	 * @throws IOException if some error occurs reading the file
	 */
	private void readEntities(DataInputStream infile, String whichEntity) throws IOException 
	{
		//read num entities
		short nEntities = infile.readShort();
		
		try 
		{
			//create instance based on passed parm type
			Class entityClass = Class.forName("com.dalvivik.pma.paa."+whichEntity);
			for (int i=0; i<nEntities; i++) 
			{
				//instantiate a new entity
				PaaEntity entity = (PaaEntity) entityClass.newInstance();
	
				//read in the entity data from the file
				entity.read(infile);
				
				//finally add the entity
				paaEntities.add(entity);
			}
		} 
		catch (IOException e) 
		{
			// I/O failures propagate and stop readFrom. Lookup, instantiation or cast failures are
			// only printed, which leaves the rest of the list unread; readFrom's reset and skip
			// still move past the whole record.
			throw e;
		}
		catch (Exception e) 
		{
			System.out.println(" CharacterSequenceTable.readPaaEntity() - "+e.getMessage());
		}
	}

	public Vector getPaaEntities() 
	{
		// Returns the live vector, not a copy.
		return paaEntities;
	}
	
	/**
	 * Writes the 4-short header: input length 1 for the type word, the body length in words,
	 * attribute 0x0400 and the type. The body for the type follows, and types without a case get
	 * length*2 zero bytes. Returns 1 so callers can add it to their record count. For example, the
	 * emulation record is 6 header bytes, then 2 type bytes and 4 int bytes, which is exactly the
	 * 2*(1+2) bytes readFrom skips.
	 */
	private int writeRecord(DataOutputStream dos, int recordType, int length) throws IOException {
		dos.writeShort(1);
		dos.writeShort(length);
		dos.writeShort(0x0400);
		dos.writeShort(recordType);
		switch (recordType) {
			case SUB_INFO:
				byte[] infoBytes = infoText.getBytes();
				dos.write(infoBytes);
				// An odd byte count gets one space so the body fills the declared words, which
				// write2 rounds up.
				if ((infoBytes.length % 2) != 0) {
					dos.writeByte(' ');
				}
				break;
			case SUB_MAX_VERSION:
				dos.writeShort(maxVersion);
				dos.writeShort(paaFlags);
				break;
			case SUB_EMULATION:
				dos.writeInt((int) (emulationId & 0xffffffffL));
				break;
			case SUB_AUTO_RESET:
				dos.writeShort(autoReset ? 1 : 0);
				break;
			case SUB_RESERVED_5:
				dos.writeLong(0);
				break;
			case SUB_PATTERN_TEXT:
				dos.write(patternText.getBytes());
				break;
			case SUB_EXTRA_TEXT:
				dos.write(extraText.getBytes());
				break;
			case SUB_SUBTITLE:
				// Keeps at most length*2 characters. writeBytes writes the low byte of each
				// character and zeros fill the rest; e.g. with length 22, a 10-character subtitle
				// gives 10 bytes plus 34 zeros.
				String sub = subtitle.length() > length * 2 ? subtitle.substring(0, length * 2) : subtitle;
				dos.writeBytes(sub);
				dos.write(new byte[length * 2 - sub.length()]);
				break;
			default:
				dos.write(new byte[length * 2]);
		}
		return 1;
	}

	public void read(byte[] cstBlock, int offset) throws IOException {
		// Parses from offset to the end of the array.
		readFrom(new DataInputStream(new ByteArrayInputStream(cstBlock, offset, cstBlock.length - offset)));
	}
	
	public void readFrom(DataInputStream dis) throws IOException 
	{
		// Clears entries and metadata first so a reload never mixes old and new records;
		// paaFlags and unknownRecords are not cleared here.
		reset();
		// Starts at 1 so a block without a max-version record counts as version 1, which triggers
		// the output reset below.
		maxVersion = 1;

		byte[] mgmtFields = new byte[8];
		dis.read(mgmtFields); // n8 - cst name
		setName(new String(mgmtFields).trim());
		// Read unsigned, so up to 65535 records.
		int recordCount = dis.readUnsignedShort(); // b16 - record count
		dis.readUnsignedShort(); // b16 - reserved
		dis.readUnsignedShort(); // b16 - reserved
		dis.readUnsignedShort(); // b16 - reserved

		for (int i = 0; i < recordCount; i++) 
		{
			int inputLen = dis.readUnsignedShort();
			int outputLen = dis.readUnsignedShort();
			int attributes = dis.readUnsignedShort();
			// The mark covers the whole record after its 3-short header. Reset and skip then land
			// on the next record however many bytes the record parser consumed.
			dis.mark(2 * (inputLen + outputLen));
			// Records whose bits under 0x0C00 equal 0x0400, as writeRecord and writeEntities write
			// them, are typed records. Every other record becomes a row holding its input bytes,
			// its attribute cut to a short and its output bytes.
			if ((attributes & 0x0C00) == 0x0400) 
			{
				// The output length counts the body words after the type word.
				readRecord(dis, outputLen * 2);
			} 
			else 
			{
				byte[] in = new byte[inputLen * 2];
				byte[] out = new byte[outputLen * 2];
				dis.read(in);
				dis.read(out);
				// Added with force, so duplicate inputs from a file are kept rather than rejected.
				appendEntry(new CstEntry(in, (short) attributes, out));
			}
			dis.reset();
			dis.skip(2 * (inputLen + outputLen));
		}

		// Only a max-version record of 2 or more keeps the loaded row outputs; otherwise every
		// row's outputs are reset.
		if (maxVersion < 2) 
		{
			Enumeration rs = entries.elements();
			while (rs.hasMoreElements()) 
			{
				((CstEntry) rs.nextElement()).resetOutputs();
			}
		}
		fireTableDataChanged();
	}
	
	private void readRecord(DataInputStream inStream, int dataLength) throws IOException 
	{
		int type;

		type = inStream.readUnsignedShort();
		
		switch(type) 
    	{
    		case SUB_MAX_VERSION:
				maxVersion = inStream.readUnsignedShort();
				paaFlags = inStream.readUnsignedShort();
				break;
			case SUB_EMULATION:
				// The mask restores the unsigned 32-bit mask; see the EMUL_ constants.
				emulationId = inStream.readInt() & 0xffffffffL;
				break;
			case SUB_AUTO_RESET:
				autoReset = (inStream.readUnsignedShort() == 1);
				break;
			case SUB_RESERVED_5:
				// The 8 bytes are read and not kept.
				long reserved = inStream.readLong();
				break;
			case SUB_UNKNOWN:
				Integer rid = new Integer(inStream.readUnsignedShort());
				// The first word was the key, so the body is the rest of the record's bytes.
				byte[] rec9Body = new byte[dataLength - 2];
				inStream.read(rec9Body);
				unknownRecords.put(rid, rec9Body);
				break;
				
			case SUB_PATTERN_CHAR:
				readEntities(inStream, "PatternCharacter");
				break;
			case SUB_PATTERN:
				readEntities(inStream, "Pattern");
				break;
			case SUB_STATUS_PROTOCOL:
				readEntities(inStream, "StatusProtocol");
				break;
			case SUB_FORMATTED_PATTERN:
				readEntities(inStream, "FormattedPattern");
				break;
			case SUB_PAA_VARIABLE:
				readEntities(inStream, "PaaVariable");
				break;
    	
			default:
				// Info, pattern, extra and subtitle bodies become text decoded with the platform
				// default charset, the same one getBytes uses on write. Bodies of any other type
				// are read and dropped.
				byte[] body = new byte[dataLength];
				inStream.read(body);

				if (type == SUB_INFO) {
					infoText = new String(body);
				} else if (type == SUB_PATTERN_TEXT) {
					patternText = new String(body);
				} else if (type == SUB_EXTRA_TEXT) {
					extraText = new String(body);
					extraText.trim();
				} else if (type == SUB_SUBTITLE) {
					subtitle = new String(body);
				}
		}
	}

	protected void setInfoEnabled(boolean flip) {
		infoEnabled = flip;
	}

	protected boolean isInfoEnabled() {
		return infoEnabled;
	}

	public void setName(String n) {
		// Names longer than 8 characters keep their first 7, e.g. "ABCDEFGHI" becomes "ABCDEFG";
		// names of 8 or fewer are kept whole.
		name = (n.length() > 8) ? n.substring(0, 7) : n;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {

		if (isJava14OrLater) {

			// An HTML label, with an info icon appended when infoText is non-empty.
			return "<HTML>" + name
			    + ((infoText.length() > 0) ? (" <IMG src=" + resources.getIconUrl("info") + " alt=NI!> ")
			        : "") + "</HTML>";
		} else {
			return name;
		}
	}

	public int getWarningCount() {
		return warningCount;
	}

	public int getProblemCount() {
		return problemCount;
	}

	public int getLength() {
		// The 8 covers the 16-byte header (8-byte name plus four shorts) in 2-byte words, the unit
		// getByteLength doubles.
		return 8 + totalLength;
	}

	public int getByteLength() {
		return 2 * getLength();
	}

	public int indexOfEntry(CstEntry badRecord) {

		// Appends at the end with the duplicate check and returns addEntry's status code, not a
		// position.
		return addEntryAt(badRecord, entries.size());
	}

	public int appendEntry(CstEntry toBeAdded) {
		// Forced, so no duplicate check; only the size limit and null can reject it.
		return addEntry(toBeAdded, true, entries.size());
	}

	public void insertEntry(CstEntry elt, int idx) {
		addEntry(elt, true, idx);
	}
	
	public int addEntry(CstEntry toBeAdded) {
		// Checks for duplicates and inserts at index 0, the front of the table.
		return addEntry(toBeAdded, false);
	}

	public int addEntryAt(CstEntry toBeAdded, int atIndex) {
		return addEntry(toBeAdded, false, atIndex);
	}

	public int addEntry(CstEntry toBeAdded, boolean force) {
		return addEntry(toBeAdded, force, 0);
	}

	/**
	 * 
	 * @param toBeAdded
	 * @param force
	 * @param atIndex
	 * @return 0 on success, 1 if the table gets too long, 2 for a duplicate input,
	 *         4 for a null entry
	 * @see CstEntry
	 */
	private int addEntry(CstEntry toBeAdded, boolean force, int atIndex) {

		int returnStatus = 0;

		if (toBeAdded != null) {

			int toBeLength = totalLength + (toBeAdded).getEntrySize();

			if (toBeLength < 16 * 511) {

				int idx = 0;
				int last = entries.size();

				// Clamped to 0..size, so an out-of-range index inserts at the nearer end.
				atIndex = atIndex < 0 ? 0 : atIndex > last ? last : atIndex;

				if (force) {

					(toBeAdded).validate();
					entries.insertElementAt(toBeAdded, atIndex);
					totalLength = toBeLength;
					fireTableRowsInserted(atIndex, atIndex);
				} else {

					// With an empty table rc stays -1, so the entry is inserted.
					int rc = -1;

					while (idx < last) {
						rc = toBeAdded.compareInputs(((CstEntry) entries.elementAt(idx++)));
						if (rc == 0) {
							// Setting last to 0 ends the scan on the first match, leaving rc at 0.
							last = 0;
							idx--;
						}
					}

					if (rc != 0) {

						(toBeAdded).validate();
						entries.insertElementAt(toBeAdded, atIndex);
						totalLength = toBeLength;
						fireTableRowsInserted(atIndex, atIndex);
					} else {
						returnStatus = 2;
					}
				}
			} else {
				returnStatus = 1;
			}
		} else {
			returnStatus = 4;
		}
		return returnStatus;
	}

	public void removeEntry(int index) {

		int last = entries.size();

		// only indices inside the table are removed
		if (index == ((index > last) ? last : index < 0 ? 0 : index)) {

			CstEntry deleted = (CstEntry) entries.elementAt(index);
			// The size is taken off before the removal so totalLength stays the sum over the
			// remaining rows.
			totalLength -= ((CstEntry) entries.elementAt(index)).getEntrySize();
			entries.removeElement(deleted);
			fireTableRowsDeleted(index, index);
		}
	}

	public void removeEntries(int[] selected) {

		// Walks the array from its last element, so for ascending selections such as {1, 3}, row 3
		// goes before row 1 and the lower index still names the same row.
		for (int i = selected.length; i > 0; i--) {

			removeEntry(selected[i - 1]);
		}
	}

	public Vector getEntries(int[] selected) {

		Vector subset = new Vector();

		for (int i = 0; i < selected.length; i++) {

			// Each selected row is passed through clone() before being collected.
			subset.addElement(getEntry(selected[i]).clone());
		}

		return subset;
	}

	public Vector getEntryList() {
		// Returns the live vector; changes made through it skip totalLength and table events.
		return entries;
	}

	public CstEntry getEntry(int index) {
		// Negative indices read row 0.
		index = (index < 0) ? 0 : (index > entries.size()) ? entries.size() : index;
		return (CstEntry) entries.elementAt(index);
	}

	public int replaceEntry(int index, CstEntry toBeAdded) {

		int returnStatus = 0;

		// Copies into the existing row object, so holders of that object see the new data.
		// totalLength changes by the size difference between old and new. Returns 3 when the slot
		// holds null.
		CstEntry toBeReplaced = (CstEntry) entries.elementAt(index);

		if (toBeReplaced == null) {
			returnStatus = 3;
		} else {
			totalLength -= toBeReplaced.getEntrySize();
			toBeReplaced.copyFrom(toBeAdded);
			totalLength += toBeReplaced.getEntrySize();

			fireTableDataChanged();
		}

		return returnStatus;
	}

	public void setValueAt(Object aValue, int rowIndex, int colIndex) {

		CstEntry record = (CstEntry) entries.elementAt(rowIndex);

		switch (colIndex) {

			case 0 :
				// Checking the box clears inactive flag 16384 unless the row has an unknown
				// entity, which keeps such rows inactive. Unchecking always sets the flag.
				if (((Boolean) aValue).booleanValue()) {
					if (!record.hasUnknownEntity()) {
						record.clearFlag(16384);
					}
				} else {
					record.setFlag(16384);
				}
				fireTableRowsUpdated(rowIndex, rowIndex);
				break;
		}
	}

	/**
	 * 
	 * @param rootNode
	 *          - the node that the tree hangs off of
	 * @param cstList
	 *          - list of CST for validation of OUT CST
	 * @return boolean value that says if Errors were encountered (true) or not (false)
	 */
	public boolean buildTree(DefaultMutableTreeNode rootNode, Vector cstList) {

		String errorPrefix;
		CstTreeNodeInfo userObj;
		String nodeText;

		problemCount = warningCount = 0;
		
		// Flush and transparent mode start/end flags
		boolean sawStartScan1 = false;
		boolean sawEndScan1 = false;
		boolean sawStartScan2 = false;
		boolean sawEndScan2 = false;
		
		// Select CST mode flags
		boolean sawStartCapture = false;
		boolean sawStopCapture = false;
		
		String cstName = "";
		boolean cstFound = false;
		
		// Verify there is at least one active record in the CST
		if (!hasActiveEntry()) 
		{
			problemCount += 1;
			nodeText = "CST: " + resources.getMessage("cstHasNoEntries1") + " - ";
			nodeText += resources.getMessage("cstHasNoEntries2");
			userObj = new CstTreeNodeInfo(this, nodeText, 0, true);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
			// With no active row this single problem node is the whole result, so the method
			// returns true.
			return problemCount > 0;
		}
		
		Enumeration enum1 = entries.elements();
		int row = 0;

		// Loop through each CST entry/record (default tab)
		// Find problems or warnings, verify validity
		while (enum1.hasMoreElements()) 
		{
			CstEntry record = (CstEntry) enum1.nextElement();

			// ignore inactive records (they are not counted)
			if (!record.hasFlag(16384)) 
			{
				// Setup for error or warning node
				errorPrefix = "Entry (" + row + "): " + record.describeMode() + " - ";
					
				// Validate entries, add nodes for bad ones
				if (record.hasError()) 
				{
					problemCount += 1;
					nodeText = errorPrefix + record.getMessage();
					userObj = new CstTreeNodeInfo(this, nodeText, row, true);
					rootNode.add(new DefaultMutableTreeNode(userObj, false));
					
					// Change errorPrefix for any warning coming from below.
					errorPrefix= "Entry (" + row + "): " + record.describeMode() + " - "; 
				}
				
				// Add nodes for regular entry warnings
				if (record.hasWarning()) 
				{
					nodeText = errorPrefix + record.getMessage();
					userObj = new CstTreeNodeInfo(this, nodeText, row, false);
					warningCount += 1;
					rootNode.add(new DefaultMutableTreeNode(userObj, false));
					
					// Change errorPrefix for any warning coming from below.
					errorPrefix= "Entry (" + row + "): " + record.describeMode() + " - "; 
				}
				
				// Validate mode entry pairs
				switch (record.getType()) 
				{
					// Flush mode start/end
					case 3:
						if (!record.isEmpty()) 
						{
							// Only the first set attribute decides; flag 2 counts as a start and
							// flag 4 as an end. Once seen, either one stays true for the rest of
							// the scan.
							CellAttribute attr = record.findFirstSet();

							if (!sawStartScan1)
								sawStartScan1 = attr.hasAnyFlag(2);
							if (!sawEndScan1)
								sawEndScan1 = attr.hasAnyFlag(4);
						}
						break;
					
					// Transparent mode start/end
					case 4:
						if (!record.isEmpty()) 
						{
							CellAttribute attr = record.findFirstSet();

							if (!sawStartScan2)
								sawStartScan2 = attr.hasAnyFlag(2);
							if (!sawEndScan2)
								sawEndScan2 = attr.hasAnyFlag(4);
						}
						break;
					
					// Validate name of the selected CST
					case 5:
					{
						// The output text names the CST to switch to. Over 8 characters gives a
						// warning and is cut to 7 for the checks, as setName would cut it.
						String name = record.getOutputText().trim();
						if (name.length() > 8) 
						{
							warningCount += 1;
							nodeText = errorPrefix + resources.getMessage("cstNameToLong1") +
									" - " + resources.getMessage("cstNameToLong2");
							userObj = new CstTreeNodeInfo(this, nodeText, row, false);
							rootNode.add(new DefaultMutableTreeNode(userObj, false));
							name = name.substring(0, 7);
							
							// Change errorPrefix for any warning coming from below.
							errorPrefix = "Entry (" + row + "): " + record.describeMode() + " - ";
						}
						
						// the CST selects itself
						if (this.name.equals(name)) 
						{
							problemCount += 1;
							nodeText = errorPrefix + resources.getMessage("cstNameEqualsOutput1") +
									" - " + resources.getMessage("cstNameEqualsOutput2");
							userObj = new CstTreeNodeInfo(this, nodeText, row, true);
							rootNode.add(new DefaultMutableTreeNode(userObj, false));
							
							// Change errorPrefix for any warning coming from below.
							errorPrefix = "Entry (" + row + "): " + record.describeMode() + " - ";
							// A CST that selects itself is reported once; break skips the
							// existence check.
							break;
						}
						
						// the selected name must be in cstList
						Enumeration x = cstList.elements();
						cstFound = false;
						// Compares against every model's name field and does not stop at the first
						// match.
						while(x.hasMoreElements()) 
						{
							cstName = ((CstModel)x.nextElement()).name;
							if (name.equals(cstName)) 
							{
								cstFound = true;
							}
						}
						if (!cstFound) 
						{
							problemCount += 1;
							nodeText = errorPrefix + resources.getMessage("cstDoesNotExist1") +
									" - " + resources.getMessage("cstDoesNotExist2");
							userObj = new CstTreeNodeInfo(this, nodeText, row, true);
							rootNode.add(new DefaultMutableTreeNode(userObj, false));
							
							// Change errorPrefix for any warning coming from below.
							errorPrefix = "Entry (" + row + "): " + record.describeMode() + " - ";
						}
						break;
					}
					
					// Select CST mode on/off
					case 7:
						sawStartCapture = true;
						break;
					case 8:
						sawStopCapture = true;
						break;
					
				}
				
				row += 1;        // entry number
			} // if not inactive
		} // while enum1.hasMoreElements()

		// Report Warnings for Modes that aren't balanced
		
		// Flush Mode
		if (sawStartScan1 && !sawEndScan1) 
		{
			problemCount += 1;
			nodeText = "CST: Flush Mode, " + resources.getMessage("startWithoutEnd1") +
				" - " + resources.getMessage("startWithoutEnd2");
			// These summary nodes carry the active-row count as their row.
			userObj = new CstTreeNodeInfo(this, nodeText, row, true);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		}
		else if (sawEndScan1 && !sawStartScan1) 
		{
			warningCount += 1;
			nodeText = "CST: Flush Mode, " + resources.getMessage("endWithoutStart1") +
			" - " + resources.getMessage("endWithoutStart2");
			userObj = new CstTreeNodeInfo(this, nodeText, row, false);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		}

		// Transparent Mode
		if (sawStartScan2 && !sawEndScan2) {
			
			problemCount += 1;
			nodeText = "CST: Transparent Mode, " + resources.getMessage("startWithoutEnd1") +
			" - " + resources.getMessage("startWithoutEnd2");
			userObj = new CstTreeNodeInfo(this, nodeText, row, true);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		} 
		else if (sawEndScan2 && !sawStartScan2) {

			warningCount += 1;
			nodeText = "CST: Transparent Mode, " + resources.getMessage("endWithoutStart1") +
			" - " + resources.getMessage("endWithoutStart2");
			userObj = new CstTreeNodeInfo(this, nodeText, row, false);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		}
		
		// Select CST Mode
		if (sawStartCapture && !sawStopCapture) 
		{
			warningCount += 1;
			nodeText = "CST: "+ "Select CST Mode, " + resources.getMessage("cstOnWithoutCstOff1") +
					" - " + resources.getMessage("cstOnWithoutCstOff2");
			userObj = new CstTreeNodeInfo(this, nodeText, row, false);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		}
		else if (sawStopCapture && !sawStartCapture) 
		{
			warningCount += 1;
			nodeText = "CST: "+ "Select CST Mode, " + resources.getMessage("endWithoutStart1") +
					" - " + resources.getMessage("endWithoutStart2");
			userObj = new CstTreeNodeInfo(this, nodeText, row, false);
			rootNode.add(new DefaultMutableTreeNode(userObj, false));
		}
		
		return problemCount > 0;
	}

	/**
	 * Returns dlg.isValid() after the dialog is shown; actionPerformed sets valid only on ok. Any
	 * exception is printed and gives false.
	 */
	public boolean showEditor(final JFrame aFrame) {

		boolean created = false;
		try {
			InfoEditDialog dlg = new InfoEditDialog(aFrame);
			dlg.populate();
			dlg.setVisible(true);
			created = dlg.isValid();
		} catch (Exception x) {
			System.out.println(x);
		}
		return created;
	}

	public String toString() {
		return name + " (" + entries.size() + ")";
	}
	
	public int getMaxVersion() 
	{
		return maxVersion;
	}
	
	public int getPaaFlags() 
	{
		return paaFlags;
	}

	public String getSummary() {
		String summary = "EMUL: ";
		for (int i = 0; i < EMULATIONS.length; i++) {
			// Needs an exact mask match; an emulation id not in EMULATIONS adds no abbreviation,
			// e.g. PGL with auto reset off gives "EMUL: PGL|AR: " plus the disabled label and "|".
			if (emulationId == EMULATIONS[i].getBitMask()) {
				summary = summary + EMULATIONS[i].getAbbreviation() + "|";
				break;
			}
		}
		return summary + "AR: " + (autoReset ? resources.getLabel("enabled") : resources.getLabel("disabled")) + "|";
	}

	/**
	 * Holds the chosen emulation in selectedEmulation until ok, then writes straight into the
	 * outer model's fields.
	 */
	class InfoEditDialog extends BaseDialog {
		ResourceUiFactory resources = CstModel.resources;
		JCheckBox         autoResetBox    = new JCheckBox(resources.getLabel("autoReset"));
		JTextArea         memoArea        = new JTextArea();
		JFrame            owner           = null;
		long              selectedEmulation = EMUL_LPP;
		int               spare           = 0;
		
		/**
		 * Ctrl+Alt+Shift+I, fired on key release.
		 */
		private KeyStroke ipdsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I,
		    KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, true);
		private Action    ipdsToggleAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// populate binds the keystroke to the IPDS button itself as the action key, so the
				// input map lookup returns that button. The flag flips and the button's visibility
				// follows it.
				JRadioButton ipdsButton = (JRadioButton) InfoEditDialog.this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(InfoEditDialog.this.ipdsKeyStroke);
				showIpds = !showIpds;
				ipdsButton.setVisible(showIpds);
			}
		};

		public InfoEditDialog(final JFrame aFrame) {
			super(aFrame);
            owner = aFrame;
            memoArea.setLineWrap(true);
            memoArea.setWrapStyleWord(true);
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			
			Object source = ev.getSource();
			String action = ev.getActionCommand();
			
			try 
			{
			    if (source instanceof JRadioButton) 
			    {
			        // The action command is the button's index in EMULATIONS, set in populate.
			        int index = Integer.parseInt(action);
					selectedEmulation = EMULATIONS[index].getBitMask();		
			    } 
			    else if (source instanceof JButton) 
			    {
					if (action.equals("ok")) 
					{
						emulationId = selectedEmulation;
						autoReset = autoResetBox.isSelected();
						infoText = memoArea.getText();
						infoText = infoText.trim();
						// Trimmed, cut to 1024 characters and padded to an even length, e.g. a
						// 5-character text gets a trailing space to become 6.
						int allowed = Math.min(1024, infoText.length());
						infoText = infoText.substring(0, allowed);
						// make it even length
						if (infoText.length() % 2 != 0)
						{
							infoText += " ";
						}
						valid = true;
					}
					// Every button closes the dialog; only "ok" commits the values.
					setVisible(false);
				}
			} 
			catch(Exception x) 
			{
			    System.out.println(x);
			}
		}

		@Override
		public void populate() throws Exception 
		{
			setTitle(resources.getTitle("editInfo") + " - [" + CstModel.this.name + "]");
			
			// Get OEM type.
			String oem = System.getProperty("OemType", "standard").toLowerCase();
			// If OEM type has been specified to be Sato, rename the STGL entry to SBPL.
			if (oem.equals("sato")) 
			{
				// Index 11 is STGL in EMULATIONS. This changes the shared static array, so the new
				// name lasts for every later dialog and summary.
				EMULATIONS[11].setAbbreviation("SBPL");
			}
			
			autoResetBox.setSelected(autoReset);
			ChallengeVerifier.verify();
			// Starts from the current emulation so ok without a click keeps it.
			selectedEmulation = emulationId;

			JTabbedPane tabPane = new JTabbedPane(SwingConstants.TOP);
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			ButtonGroup group = new ButtonGroup();

			buttonPanel.setBorder(
			    BorderFactory.createTitledBorder(resources.getLabel("selectEmulation")));

			for (int i = 0; i < EMULATIONS.length; i++) {
				JRadioButton button = new JRadioButton(EMULATIONS[i].getAbbreviation());

				button.setActionCommand("" + i);
				group.add(button);

				// Three buttons per row, each two cells wide at columns 0, 3 and 6; e.g. index 10
				// lands at row 3, column 3.
				int row = i / 3;
				int col = (i % 3) * 3;
				long value = EMULATIONS[i].getBitMask();
				
				buttonPanel.add(
				    button,
				    new GridBagConstraints(
				        col, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				
				// Exact match only, so an emulation id not in EMULATIONS leaves no button
				// selected.
				boolean selected = (value == emulationId);  
				button.setSelected(selected);
				
				// Hide IPDS. Allow to be shown if currently set
				if(EMULATIONS[i].getAbbreviation().equals("IPDS")){
					// The IPDS button shows when toggled on or when it is the current emulation.
					// The keystroke is bound only when the button starts hidden.
					button.setVisible(showIpds || selected);
					if(!selected && !showIpds){
						ActionMap actionMap = getRootPane().getActionMap();
						getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(ipdsKeyStroke, button);
						actionMap.put(button, ipdsToggleAction);
					}
				}

				button.addActionListener(this);
			}// end for

			JPanel panel = new JPanel(new GridBagLayout());

			panel.add(
			    buttonPanel,
			    new GridBagConstraintsCreator(
			        0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			        new Insets(5, 12, 5, 0), 0, 0));
			
			panel.add(
			    autoResetBox,
			    new GridBagConstraintsCreator(
			        1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			        new Insets(5, 12, 5, 12), 0, 0));
			tabPane.add(resources.getLabel("general"), panel);

			tabPane.add(resources.getLabel("memo"), new JScrollPane(memoArea));
			addToCenter(tabPane, BorderLayout.CENTER);
			pack();
			
			DialogPlacer.place(owner,this);
			memoArea.setText(infoText);
		}
	}
}

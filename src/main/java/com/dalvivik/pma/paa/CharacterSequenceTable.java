package com.dalvivik.pma.paa;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.ResourceHandler;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
* Character Sequence Table with all entries and information
*/
public class CharacterSequenceTable extends AbstractTableModel implements Cloneable {

	/** Resource Handler gets strings from the resource file */
	static final ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");

	/**
	 * This is a string comparison of the version property, not a numeric one; it decides whether
	 * tab names may use HTML.
	 */
	static boolean NOTES_COMPATIBLE = System.getProperty("java.version").compareTo("1.4") >= 0 ? true : false;

    /** On Column Index */
	public static final int COLUMN_OFF    = 0;
	/** Input  Column Index */
	public static final int COLUMN_INPUT  = 1;
	/** Mode   Column Index */
	public static final int COLUMN_MODE   = 2;
	/** Output Column Index */
	public static final int COLUMN_OUTPUT = 3;

	/** Max Table size including Header */
	public static final int MAX_SIZE = 8192;
	/** Cst Header Size -> 8 byte name + entry count + 3 reserved words = 16 bytes */
	public static final int HEADER_SIZE = 16;
	/** Offset of the entry count in the header */
	public static final int OFFS_SEQ_COUNT = 8;
	public static final int NO_ERROR = 0;
	public static final int ENTRY_TO_LARGE = 1;
	public static final int DUPLICATE_ENTRY = 2;
	public static final int ENTRY_DOES_NOT_EXIST = 3;
	public static final int ENTRY_IS_NULL = 4;
	public static final int ENTRY_NO_FREE_VAR_ID = 5;

	public static final int INFO_VERSION_CONTROL = 0;
	public static final int INFO_EMUL = 1;
	public static final int INFO_MEMO = 2;
	public static final int INFO_PASSWORD = 3;
	public static final int INFO_ONCE_AUTO_RESET = 4;
	public static final int INFO_LAST_MODIFIED = 5;
	public static final int INFO_PATTERN_CHARACTER = 6;
	public static final int INFO_PATTERN = 7;
	public static final int INFO_PROTOCOL = 8;
	public static final int INFO_ENTRY_FLAGS = 9;
	public static final int INFO_DOCUMENT_NAME = 10;
	public static final int INFO_FORMATTED_PATTERN = 11;
	public static final int INFO_VARIABLE = 12;
	public static final int INFO_USER_VERSION = 13;

	public final static long BIT_MASK_LPP  = 0x01;
	public final static long BIT_MASK_PGL  = 0x02;
	public final static long BIT_MASK_VGL  = 0x04;
	public final static long BIT_MASK_CTHI = 0x08;
	public final static long BIT_MASK_PCL2 = 0x10;
	public final static long BIT_MASK_LG   = 0x20;
	public final static long BIT_MASK_ANSI = 0x40;
	public final static long BIT_MASK_IPDS = 0x80;
	public final static long BIT_MASK_PPL  = 0x100;

	public final static long BIT_MASK_ZGL  = 0x00000200;
	public final static long BIT_MASK_PCL5 = 0x00000400;
	public final static long BIT_MASK_TGL  = 0x00000800;
	/**
	 * TGL and MID share the value 0x800.
	 */
	public final static long BIT_MASK_MID  = 0x00000800;
	public final static long BIT_MASK_BOT  = 0x00001000;
	public final static long BIT_MASK_DWN  = 0x00002000;
	public final static long BIT_MASK_TG   = 0x00004000;
	public final static long BIT_MASK_PDL  = 0x00008000;

	/**
	 * These masks set bit 31 together with a low bit, so they differ from the low-bit masks such
	 * as LPP (0x01) only by the high bit.
	 */
	public final static long BIT_MASK_IGL   = 0x80000001L;
	public final static long BIT_MASK_STGL  = 0x80000002L;
	public final static long BIT_MASK_DGL   = 0x80000004L;
	public final static long BIT_MASK_IEGL  = 0x80000008L;
	public final static long BIT_MASK_MGL   = 0x80000010L;
	public final static long BIT_MASK_CGL   = 0x80000020L;
	public final static long BIT_MASK_PPI9  = 0x80000040L;

	/**
	 * All 32 bits set stands for "no emulation selected"; it is the default and what init()
	 * restores.
	 */
	private static final long BIT_MASK_NONE = 0xFFFFFFFFL;

	private static final EmulationInfo[] emulations = new EmulationInfo[] {
		new EmulationInfo("LPP",  BIT_MASK_LPP),
		new EmulationInfo("PGL",  BIT_MASK_PGL),
		new EmulationInfo("VGL",  BIT_MASK_VGL),
		new EmulationInfo("CTHI", BIT_MASK_CTHI),
		new EmulationInfo("PCL2", BIT_MASK_PCL2),
		new EmulationInfo("LG",   BIT_MASK_LG),
		new EmulationInfo("ANSI", BIT_MASK_ANSI),
		new EmulationInfo("PPL",  BIT_MASK_PPL),
		new EmulationInfo("ZGL",  BIT_MASK_ZGL),
		new EmulationInfo("TGL",  BIT_MASK_TGL),
		new EmulationInfo("IGL",  BIT_MASK_IGL),
		new EmulationInfo("STGL", BIT_MASK_STGL),
		new EmulationInfo("DGL",  BIT_MASK_DGL),
		new EmulationInfo("IEGL", BIT_MASK_IEGL),
		new EmulationInfo("MGL",  BIT_MASK_MGL),
		new EmulationInfo("PS", BIT_MASK_PDL),
		new EmulationInfo("IPDS", BIT_MASK_IPDS)
	};
	/**
	 * Index into emulations; entry 11 is the STGL entry, whose label init() changes for one OEM
	 * type.
	 */
	private final int INDX_STGL_EMULATION = 11;

	private long emulationMask = BIT_MASK_NONE;
	private String memo = "";
	private boolean autoReset = false;
	private DateFormat date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

	public String sVersionInfo = null;

	private final HashMap entryFlags = new HashMap();

	private static String[] names = {
		resources.getLabel("on"),
		resources.getLabel("input"),
		resources.getLabel("mode"),
		resources.getLabel("output")
	};

	private int errorCount   = 0;
	private int warningCount = 0;

	private String cstName = resources.getLabel("default");

	private int size = 0;

	private LinkedList entries = new LinkedList();
	private boolean isCstOn = true;
	int version  = 1;
	int revision = 0;

	protected String password = "";
	protected String documentName = "";

	private LinkedList paaEntities = new LinkedList();

	private static boolean showIPDS = false;

	/**
	* Constructor: CharacterSequenceTable
	*/
	public CharacterSequenceTable(DataInputStream dis) throws IOException {
		read(dis);
	}

	/**
	* Constructor: CharacterSequenceTable
	*/
	public CharacterSequenceTable(String newName) {
		cstName = newName;
	}

	/**
	* Method: init
	*
	* @param  none
	* @return  nothing
	*/
	public void init() {
		removeAll();
		emulationMask = BIT_MASK_NONE;
		memo = "";
		autoReset = false;
		password = "";
		paaEntities.clear();
		sVersionInfo = null;
	}

	/**
	* Method: getAutoReset
	*
	* @param  none
	* @return  boolean <code>true</code> if autoReset active
	*          boolean <code>false</code> autoReset inactive
	*/
	public boolean getAutoReset() {
		return autoReset;
	}

	/**
	* Method: getRowCount
	*
	* @param  none
	* @return  int, returns the number of rows in the model
	*/
	public int getRowCount() {
		return entries.size();
	}

	/**
	* Method: getColumnCount
	*
	* @param  none
	* @return  int, returns the number of columns in the model
	*/
	public int getColumnCount() {
		return names.length;
	}

	/**
	* Method: hasActiveEntries
	*
	* @param  none
	* @return  boolean <code>true</code> if found
	*
	*/
	public final  boolean hasActiveEntries() {
		Iterator enumList = entries.iterator();
		while (enumList.hasNext()) {
			// Flag 16384 marks an entry as switched off; the table has active entries when at
			// least one entry lacks it.
			if (!((CstEntry) enumList.next()).testFlag(16384)) {
				return true;
			}
		}
		return false;
	}

	/**
	* Method: getColumnName
	*
	* @param  int columnIndex
	* @return  string name of column with columnIndex
	*/
	public String getColumnName(int columnIndex) {
		return names[columnIndex];
	}

	/**
	* Method: getColumnClass
	*
	* @param  int columnIndex
	* @return  class of type Object
	*/
	public Class getColumnClass(int columnIndex) {
		// This uses row 0; with an empty table getValueAt returns a fresh CstEntry, so the column
		// class is still defined.
		return getValueAt(0, columnIndex).getClass();
	}

	/**
	* Method: isCellEditable
	*
	* @param  int rowIndex, int columnIndex
	* @return  if table is editable (on column) return true.
	*/
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == COLUMN_OFF;
	}

	/**
	* Method: getValueAt
	*
	* @param  int rowIndex, int columnIndex
	* @return  Object entry
	*/
	public Object getValueAt(int rowIndex, int columnIndex) {
		CstEntry entry = null;
		if (rowIndex >= 0 && rowIndex < entries.size()) {
			entry = (CstEntry) entries.get(rowIndex);
			if (columnIndex == COLUMN_OFF) {
				// The On column shows the inverse of the off flag (16384).
				return new Boolean(!entry.testFlag(16384));
			}
		}
		else {
			entry = new CstEntry();
		}
		return entry;
	}

	/**
	* Method: removeAll
	*
	* @param  none
	* @return  nothing
	*/
	public void removeAll() {
		// Removing from the end keeps the remaining indices valid and keeps the size total reduced
		// entry by entry.
		int iSize = entries.size();
		while(iSize > 0) {
			removeEntry(--iSize);
		}
		iSize = warningCount = errorCount = 0;
		fireTableDataChanged();
	}

	/**
	* Method: write Cst to binary output stream
	*
	* @param  DataOutputStream
	* @param  Vector[] vector containing data
	* @return  int, the highest version of the written entries
	*/
	public int write(DataOutputStream dos, Vector[] entityContainers) throws IOException {
		// Version and revision are reset on each write and rebuilt from what is written, so after
		// a write they reflect that output, not the last read.
		version  = 1;
		revision = 0;
		int entryCount = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream tmpDos = new DataOutputStream(baos);

		if (entityContainers != null) {
			int result;
			// The user version info entry is written before the others
			if (sVersionInfo != null) {
				// The user version entry is declared as 22 words, i.e. 44 bytes; writeInfoEntry
				// zero-pads or cuts sVersionInfo to that length.
				writeInfoEntry(tmpDos, INFO_USER_VERSION, 22);
				entryCount++;
			}
			
			for (int i = 0; i < entityContainers.length; i++) {
				result = writePaaEntities(tmpDos, entityContainers[i]);
				if (result != -1) {
					version = Math.max(version, result);
					entryCount++;
				}
			}

			// Contains the password key. Only write the password if there is actually one. Otherwise
			// do not add any up.
			if (password.length() > 0) {
				// Lengths are given in words, so the string length must be even; with an odd
				// length the word count is rounded down while all bytes are still written.
				writeInfoEntry(tmpDos, INFO_PASSWORD, (password.length()/2));
				entryCount++;
			}

			// Contains Document Name. Only write the document name if there is actually one. Otherwise
			// do not add any up.
			if (documentName.length() > 0) {
				// The document name is padded to an even length so that its byte count equals the
				// word count times 2; it is trimmed again right after writing.
				if(documentName.length() % 2 != 0) {
					documentName += " ";
				}
				writeInfoEntry(tmpDos, INFO_DOCUMENT_NAME, (documentName.length()/2));
				documentName = documentName.trim();
				entryCount++;
			}
		}

		// Contains the emulation mask
		writeInfoEntry(tmpDos, INFO_EMUL, 2);
		writeInfoEntry(tmpDos, INFO_ONCE_AUTO_RESET, 1);
		entryCount += 2;

		// contains memo, only write memo if there is actually one.
		if (memo.length() > 0) {
			// Declared as the encoded byte count / 2, rounded up; an odd byte count gets a space.
			writeInfoEntry(tmpDos, INFO_MEMO, ((memo.getBytes().length + 1)/2));
			entryCount++;
		}

		int count = entries.size();
		for (int i = 0; i < count; i++) {
			// The table version is raised to the highest version returned by any entry's own
			// write.
			version = Math.max(((CstEntry)entries.get(i)).write(tmpDos), version);
			entryCount++;
		}

		// The version control entry is written last
		writeInfoEntry(tmpDos, INFO_VERSION_CONTROL, 2);
		entryCount++;

		// Transfer to proper CST buffer, the header needs the entry count
		// so the entries are written first.
		byte [] nameBuf = new byte[8];
		// The name is cut to 8 bytes and zero-padded; read() trims it back. The copy length uses
		// the character count, which matches the byte count only for single-byte characters.
		System.arraycopy(cstName.getBytes(), 0, nameBuf, 0, Math.min(nameBuf.length, cstName.length()));
		dos.write(nameBuf);
		dos.writeShort(entryCount);
		dos.writeShort(0); // reserved
		dos.writeShort(0);
		dos.writeShort(0);
		dos.write(baos.toByteArray());
		return version;
	}

	/**
	* Method: hasPassword
	*
	* @param  none
	* @return boolean True if there is a password.
	*/
	public boolean hasPassword() {
		return password == null ? false : password.length() > 0;
	}//end method hasPassword


	/**
	* Method: writePaaEntities
	*
	* @param  DataOutputStream
	* @param  Vector container
	* @return  int
	*/
	private int writePaaEntities(DataOutputStream dos, Vector container) throws IOException {
		// -1 means nothing was written; write() then neither counts an entry nor raises the
		// version.
		int iVersion = -1;

		if (container != null && container.size() > 0) {
			// All entities in one container are written under the info ID of the first element, so
			// a container is expected to hold a single kind.
			int infoId = ((PaaEntity) container.elementAt(0)).getInfoId();

			// pre-output
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputDos = new DataOutputStream(baos);
			outputDos.writeShort(container.size());
			// process Container
			for (Enumeration enumList = container.elements(); enumList.hasMoreElements();) {
				iVersion = Math.max(((PaaEntity) enumList.nextElement()).write(outputDos), iVersion);
			}
			// write to Stream
			byte[] output = baos.toByteArray();
			dos.writeShort(1);
			// The output length is stated in words, rounded up: 7 bytes give (7+1)/2 = 4 words,
			// and one pad byte is written after the data.
			dos.writeShort((output.length+1)/2);
			dos.writeShort(0x0400);
			dos.writeShort(infoId);
			dos.write(output);
			if (output.length % 2 != 0) {
				dos.writeByte(0);
			}
		}
		return iVersion;
	}

	/**
	* Method: readPaaEntities
	*
	* @param  DataInputStream dis
	* @param  String className
	* @return  nothing
	*/
	private void readPaaEntities(DataInputStream dis, String className) throws IOException {
		// The entity count is the first short of the info entry's data, matching the count written
		// first in writePaaEntities.
		int entityCount = dis.readShort();

		try {
			// The entity class is looked up by name in this package, so each class passed in must
			// exist here, be a PaaEntity and have a no-argument constructor.
			Class type = Class.forName("com.dalvivik.pma.paa."+className);
			for (int i = 0; i < entityCount; i++) {
				PaaEntity entity = (PaaEntity) type.newInstance();
				entity.read(dis);
				paaEntities.add(entity);
			}
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			System.out.println(" CharacterSequenceTable.readPaaEntity() - "+e.getMessage());
		}
	}

	/**
	* Method: getPaaEntities
	*
	* @param  none
	* @return Vector (LinkedList paaEntities)
	*/
	public Vector getPaaEntities() {
		return new Vector(paaEntities);
	}


	/**
	* Method: writeInfoEntry
	*
	* @param  DataOutputStream
	* @param  int INFO_ID
	* @param  int outLen
	* @return  nothing
	*/
	private void writeInfoEntry(DataOutputStream dos, final int INFO_ID, int outLen) throws IOException {
		// Info entry layout: input length 1, output length in words, mode 0x0400, then the info
		// ID. The ID fills the single input word and the data fills the output words.
		dos.writeShort(1);
		dos.writeShort(outLen);
		dos.writeShort(0x0400);
		dos.writeShort(INFO_ID);
		switch (INFO_ID) {
			case INFO_VERSION_CONTROL: {
				dos.writeShort(version);
				dos.writeShort(revision);
				break;
			}
			case INFO_EMUL: {
				// The mask is stored as an unsigned 32-bit value; read() masks it back with
				// 0xFFFFFFFF, so the high-bit masks such as 0x80000001 survive a round trip.
				dos.writeInt((int)(emulationMask & 0xFFFFFFFFL));
				break;
			}
			case INFO_ONCE_AUTO_RESET: {
				dos.writeShort(autoReset ? 1 : 0);
				break;
			}
			case INFO_LAST_MODIFIED: {
				dos.writeLong(0);
				break;
			}
			case INFO_MEMO: {
				byte[] memoBytes = memo.getBytes();
				dos.write(memoBytes);
				if ((memoBytes.length % 2) != 0) {
					dos.writeByte(' ');
				}
				break;
			}
			case INFO_PASSWORD: {
				dos.write(password.getBytes());
				break;
			}
			case INFO_DOCUMENT_NAME: {
				dos.write(documentName.getBytes());
				break;
			}
			case INFO_USER_VERSION: {
				String info = sVersionInfo.length() > outLen * 2 ? sVersionInfo.substring(0, outLen * 2) : sVersionInfo;
				dos.writeBytes(info);
				dos.write(new byte[outLen * 2 - info.length()]);
				break;
			}
			// Any other ID gets outLen words of zeros, so the written length always matches the
			// declared one.
			default: {
				dos.write(new byte[(outLen)*2]);
			}
		}
	}


	/**
	* Method: setData with parameters
	*
	* @param  byte[] buf, int offs
	* @return  nothing
	*/
	public void setData(byte[] buf, int offs) throws IOException {
		read(new DataInputStream(new ByteArrayInputStream(buf, offs, buf.length - offs)));
	}

	/**
	* Method: read from input Stream
	*
	* @param  DataInputStream dis
	* @return  nothing
	*/
	public final void read(DataInputStream dis) throws IOException {
		// init() clears entries, info fields and PAA entities first, so reading into an existing
		// table replaces its contents instead of merging.
		init();
		byte[] name = new byte[8];
		dis.read(name);
		setName(new String(name).trim());
		int entryCount = dis.readUnsignedShort();
		int reserved   = dis.readUnsignedShort();
		reserved = dis.readUnsignedShort();
		reserved = dis.readUnsignedShort();
		for (int i = 0; i < entryCount; i++) {
			int inLen   = dis.readUnsignedShort();
			int outLen  = dis.readUnsignedShort();
			int mode   = dis.readUnsignedShort();
			// Mark before dispatching so that, whatever the info reader consumes, reset plus skip
			// moves the stream to exactly the end of this entry. Lengths are in 16-bit words,
			// hence the factor 2.
			dis.mark((inLen+outLen)*2);
			// Bits 0x0C00 of the mode word select the entry kind; 0x0400 marks an info entry,
			// matching the mode word written by writeInfoEntry and writePaaEntities.
			switch (mode & 0x0C00) {
				case 0x0400: {
					readInfoEntry(dis, outLen*2);
					break;
				}
				default: {
					byte[] in  = new byte[inLen*2];
					byte[] out = new byte[outLen*2];
					dis.read(in);
					dis.read(out);
					CstEntry entry = new CstEntry(in, (short) mode, out);
					appendAlways(entry);
				}
			}
			dis.reset();
			dis.skip((inLen+outLen)*2);
		}
		// Tables whose version-control entry is below 2 (or that have none, leaving the default of
		// 1) get their output attributes cleared on every entry.
		if (version < 2) {
			Iterator enumList = entries.iterator();
			while (enumList.hasNext()) {
				((CstEntry) enumList.next()).clearOutputAttributtes();
			}
		}
		fireTableDataChanged();
	}

	/**
	* Method: readInfoEntry read out info entry from input stream
	*
	* @param  DataInputStream dis, int length
	* @return  nothing
	*/
	private void readInfoEntry(DataInputStream dis, int length) throws IOException {
		int infoID = dis.readUnsignedShort();
		switch (infoID) {
			case INFO_VERSION_CONTROL: {
				version  = dis.readUnsignedShort();
				revision = dis.readUnsignedShort();
				break;
			}
			case INFO_EMUL: {
				emulationMask = ((long)dis.readInt() & 0xFFFFFFFFL);
				break;
			}
			case INFO_ONCE_AUTO_RESET: {
				autoReset = dis.readUnsignedShort() == 1;
				break;
			}
			case INFO_LAST_MODIFIED: {
				dis.readLong();
				break;
			}
			case INFO_PATTERN_CHARACTER: {
				readPaaEntities(dis, "PatternCharacter");
				break;
			}
			case INFO_PATTERN: {
				readPaaEntities(dis, "Pattern");
				break;
			}
			case INFO_PROTOCOL: {
				readPaaEntities(dis, "StatusProtocol");
				break;
			}
			case INFO_ENTRY_FLAGS: {
				Integer ID = new Integer(dis.readUnsignedShort());
				// The flag ID takes the first 2 bytes of the entry's output area; the rest is the
				// bit data, e.g. outLen 3 words gives 6 - 2 = 4 bytes.
				byte[] bitData = new byte[length-2];
				dis.read(bitData);
				entryFlags.put(ID, bitData);
				break;
			}
			case INFO_FORMATTED_PATTERN: {
				readPaaEntities(dis, "FormattedPattern");
				break;
			}
			case INFO_VARIABLE: {
				readPaaEntities(dis, "PaaVariable");
				break;
			}
			// Unrecognised info IDs land here too; their bytes are read and dropped, while memo,
			// password, document name and user version are kept as strings.
			default: {
				byte [] data = new byte[length];
				dis.read(data);
				if (infoID == INFO_MEMO) {
					memo = new String(data);
				} else if (infoID == INFO_PASSWORD) {
					password = new String(data);
				} else if (infoID == INFO_DOCUMENT_NAME) {
					documentName = new String(data);
					documentName = documentName.trim();
				} else if (infoID == INFO_USER_VERSION) {
					sVersionInfo = new String(data);
                }
			}
		}
	}

	/**
	* Method: setCstOn
	*
	* @param  boolean cstOn
	* @return  nothing
	*/
	protected void setCstOn(boolean cstOn) {
		isCstOn = cstOn;
	}

	/**
	* Method: isCstOn
	*
	* @param  none
	* @return  boolean isCstOn
	*/
	protected boolean isCstOn() {
		return isCstOn;
	}

	/**
	* Method: setName
	*
	* @param  String name
	* @return  nothing
	*/
	public void setName(String name) {
		// Names longer than 8 characters become 7 characters long; names of exactly 8 are kept.
		cstName = name.length() > 8 ? name.substring(0, 7) : name;
	}//end method setName

	/**
	* Method: getName
	*
	* @param  none
	* @return  String cstName
	*/
	public String getName() {
		return cstName;
	}

	/**
	* Method: getTabName
	*
	* @param  none
	* @return  (String)
	*/
	public String getTabName() {
		return NOTES_COMPATIBLE
		       ? "<HTML>"+cstName+(memo.length() > 0 ? " <IMG src="+resources.getImageURL("info")+" alt=NI!> " : "")+"</HTML>"
		       : cstName;
	}

	/**
	* Method: getWarningCount
	*
	* @param  none
	* @return  int warningCount
	*/
	public int getWarningCount() {
		return warningCount;
	}

	/**
	* Method: getErrorCount
	*
	* @param  none
	* @return  int errorCount
	*/
	public int getErrorCount() {
		return errorCount;
	}

	/**
	* Method: getWordSize
	*
	* @param  none
	* @return  int
	*/
	public int getWordSize() {
		return HEADER_SIZE / 2 + size;
	}

	/**
	* Method: getSize
	*
	* @param  none
	* @return  int
	*/
	public int getSize() {
		return getWordSize()*2;
	}

	/**
	* Method: appendEntry
	*
	* @param  CstEntry entry
	* @return  int
	*/
	public int appendEntry(CstEntry entry) {
		return insertEntry(entry, entries.size());
	}

	/**
	* Method: appendAlways
	*
	* @param  CstEntry entry
	* @return  int
	*/
	public int appendAlways(CstEntry entry) {
		return insertEntry(entry, true, entries.size());
	}

	public void insertAlways(CstEntry entry, int index) {
		insertEntry(entry, true, index);
	}
	/**
	* Method: insertEntry
	*
	* @param  CstEntry entry
	* @return  int
	*/
	public int insertEntry(CstEntry entry) {
		return insertEntry(entry, false);
	}

	/**
	* Method: insertEntry
	*
	* @param  CstEntry entry, int index
	* @return  int
	*/
	public int insertEntry(CstEntry entry, int index) {
		return insertEntry(entry, false, index);
	}

	/**
	* Method: insertEntry (almost same as append entry with boolean)
	*
	* @param  CstEntry entry, boolean always
	* @return  int
	*/
	public int insertEntry(CstEntry entry, boolean always) {
		return insertEntry(entry, always, 0);
	}

	/**
	* Method: insertEntry
	*
	* @param  CstEntry entry, boolean always, int index
	* @return  int
	*/
	private int insertEntry(CstEntry entry, boolean always, int index) {
		int result = NO_ERROR;
		if (entry != null) {
			int newSize = entry.getSize()+size;
			if (newSize < MAX_SIZE - HEADER_SIZE) {
				int ind = 0;
				int cnt = entries.size();
				// The index is clamped to 0..entry count, so a negative index inserts at the front
				// and a too-large one appends.
				index = index < 0 ? 0 : index > cnt ? cnt : index;
				// The "always" path skips the duplicate check; read() uses it so that a stored
				// table is loaded exactly as written, duplicates included.
				if (always) {
					entry.validate();
					entries.add(index, entry);
					size = newSize;
					fireTableRowsInserted(index,index);
				}
				else {
					int compare = -1;
					// Duplicate scan: compare stops the loop by forcing cnt to 0 on the first
					// equal entry; with an empty table compare stays -1, so the entry is always
					// added.
					while (ind < cnt) {
						compare = entry.compareTo((CstEntry) entries.get(ind++));
						if (compare == 0) {
							ind--;
							cnt = 0;
						}
					}
					if (compare != 0) {
						entry.validate();
						entries.add(index, entry);
						size = newSize;
						
						fireTableRowsInserted(index,index);
					}
					else {
						result = DUPLICATE_ENTRY;
					}
				}
			}
			else {
				result = ENTRY_TO_LARGE;
			}
		}
		else {
			result = ENTRY_IS_NULL;
		}
		return result;
	}

	/**
	* Method: removeEntry
	*
	* @param  int ind
	* @return  nothing
	*/
	public void removeEntry(int ind) {
		// Index outside the list is clamped; it only matches ind when 0 <= ind <= size, and ind ==
		// size reaches get() with an index past the end.
		int index = ind > entries.size()
		            ? entries.size()
		            : ind < 0
		              ? 0
		              : ind;
		if (ind == index) {
			CstEntry entry = (CstEntry) entries.get(ind);
			size -= entry.getSize();
			entries.remove(entry);
			fireTableRowsDeleted(ind,ind);
		}
	}

	/**
	* Method: removeEntries
	*
	* @param  int[] entryArray
	* @return  nothing
	*/
	public void removeEntries(int[] entryArray) {
		// Removal goes from the last array element to the first, so with ascending indices the
		// earlier removals do not shift later ones.
		for (int i = entryArray.length; i > 0; i--) {
			removeEntry(entryArray[i-1]);
		}
	}

	/**
	* Method: getEntries
	*
	* @param  int[] entryArray
	* @return  Vector result
	*/
	public Vector getEntries(int[] entryArray) {
		Vector result = new Vector();
		for (int i = 0; i < entryArray.length; i++) {
			result.addElement(getEntryAt(entryArray[i]).clone());
		}
		return result;
	}

	/**
	* Method: getEntries
	*
	* @param  none
	* @return  new Vector(entries)
	*/
	public Vector getEntries() {
		return new Vector(entries);
	}

	/**
	* Method: getEntryAt
	*
	* @param  int ind
	* @return  CstEntry entry
	*/
	public CstEntry getEntryAt(int ind) {
		ind = ind < 0 ? 0 : ind > entries.size() ? entries.size() : ind;
		return (CstEntry) entries.get(ind);
	}

	/**
	* Method: updateEntry
	*
	* @param  int index, CstEntry newEntry
	* @return  int result
	*/
	public int updateEntry(int index, CstEntry newEntry) {
		int result = NO_ERROR;
		CstEntry entry = (CstEntry) entries.get(index);
		if (entry != null) {
			// The entry's old size is subtracted and the new one added, so the running size stays
			// equal to the sum of all entry sizes; the MAX_SIZE limit is not checked here.
			size -= entry.getSize();
			entry.setProperties(newEntry);
			size += entry.getSize();
			fireTableDataChanged();
		}
		else {
			result = ENTRY_DOES_NOT_EXIST;
		}
		return result;
	}

	/**
	* Method: setValueAt
	*
	* @param  Object aValue, int rowIndex, int columnIndex
	* @return  nothing
	*/
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		CstEntry entry = (CstEntry) entries.get(rowIndex);
		
		switch(columnIndex) {
			case COLUMN_OFF    : {
				if (((Boolean)aValue).booleanValue()) {
					// Turning an entry on clears the off flag only when validatePaaEntities
					// returns false; otherwise the entry stays off.
					if (!entry.validatePaaEntities()) {
						entry.clearFlag(16384);
					}
				}
				else {
					entry.setFlag(16384);
				}
				fireTableRowsUpdated(rowIndex,rowIndex);
			}
		}
	}

	/**
	* Method: validate
	*
	* @param  DefaultMutableTreeNode node
	* @return  true if error count is over 0.
	*/
	public boolean validate(DefaultMutableTreeNode node, Vector cstTables) {
		errorCount = warningCount = 0;
		boolean isFlushStartSet   = false;
		boolean isFlushEndSet     = false;
		boolean isTransStartSet   = false;
		boolean isTransEndSet     = false;
		boolean foundCstOn        = false;
		boolean foundCstOff       = false;
		Enumeration csts;
		String desrcription = "";
		EntryValidationStatus evs;
		CstEntry entry;

		// A mask still at BIT_MASK_NONE means no emulation was chosen, which counts as an error.
		if (emulationMask == BIT_MASK_NONE) {
			errorCount++;
			evs = new EntryValidationStatus(this, ResourceHandler.getLabelText("noEmulationSelected"), 0, true);
			node.add(new DefaultMutableTreeNode(evs, false));
		}

		if (!hasActiveEntries()) {
			errorCount++;
			desrcription = "CST: "+resources.getMessage("cstHasNoEntries1");
			desrcription += " - ";
			desrcription += resources.getMessage("cstHasNoEntries2");
			evs = new EntryValidationStatus(this, desrcription, 0, true);
			node.add(new DefaultMutableTreeNode(evs, false));
			// Without active entries validation stops here; no per-entry or pairing checks run.
			return errorCount > 0;
		}

		// index counts the active entries only
		int index = 0;
		for (Iterator enumList = entries.iterator(); enumList.hasNext(); ) {
			entry = (CstEntry) enumList.next();
			if(entry.testFlag(16384)) {
				continue;
			}
			desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
			if (entry.hasError()) {
				errorCount++;
				desrcription += entry.getToolTipText();
				evs = new EntryValidationStatus(this, desrcription, index, true);
				node.add(new DefaultMutableTreeNode(evs, false));
				desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
			}
			if (entry.hasWarning()) {
				desrcription += entry.getToolTipText();
				evs = new EntryValidationStatus(this, desrcription, index, false);
				warningCount++;
				node.add(new DefaultMutableTreeNode(evs, false));
				desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
			}
			switch (entry.getMode()) {
				// Flush and transparent mode collect start (attribute 2) and end (attribute 4)
				// markers from unlinked entries; a start without an end is an error and an end
				// without a start only a warning.
				case 3: { // flush mode
					if (!entry.hasLinkedStartEnd()) {
						CstCharacter ch = entry.getFirstAttribute();
						if (!isFlushStartSet) {
							isFlushStartSet = ch.hasModeAttribute(2);
						}
						if (!isFlushEndSet) {
							isFlushEndSet = ch.hasModeAttribute(4);
						}
					}
					break;
				}
				case 4: { // transparent mode
					if (!entry.hasLinkedStartEnd()) {
						CstCharacter ch = entry.getFirstAttribute();
						if (!isTransStartSet) {
							isTransStartSet = ch.hasModeAttribute(2);
						}
						if (!isTransEndSet) {
							isTransEndSet   = ch.hasModeAttribute(4);
						}
					}
					break;
				}
				case 5: { // select CST, check names
					String output = entry.getOutputString().trim(); 
					int len = output.length();

					if (len > 8) {
						warningCount++;
						desrcription += resources.getMessage("cstNameToLong1");
						desrcription += " - ";
						desrcription += resources.getMessage("cstNameToLong2");
						evs = new EntryValidationStatus(this, desrcription, index, false);
						node.add(new DefaultMutableTreeNode(evs, false));
						// Names over 8 characters are cut to 7 before comparison, matching
						// setName.
						output = output.substring(0, 7);
						desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
					}
					if (cstName.equals(output)) {
						errorCount++;
						desrcription += resources.getMessage("cstNameEqualsOutput1");
						desrcription += " - ";
						desrcription += resources.getMessage("cstNameEqualsOutput2");
						evs = new EntryValidationStatus(this, desrcription, index, true);
						node.add(new DefaultMutableTreeNode(evs, false));
						desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
					}
					else {
						csts = cstTables.elements();
						boolean foundName = false;
						while (csts.hasMoreElements()) {
							CharacterSequenceTable cst = (CharacterSequenceTable) csts.nextElement();
							if (output.equals(cst.cstName)) {
								foundName = true;
							}
						}
						if (!foundName) {
							errorCount++;
							desrcription += resources.getMessage("cstDoesNotExist1");
							desrcription += " - ";
							desrcription += resources.getMessage("cstDoesNotExist2");
							evs = new EntryValidationStatus(this, desrcription, index, true);
							node.add(new DefaultMutableTreeNode(evs, false));
							desrcription = "Entry ("+index+"): "+entry.getModeContext()+" - ";
						}
					}
					break;
				}
				case 7: { // CST on
					foundCstOn = true;
					break;
				}
				case 8: { // CST off
					foundCstOff = true;
					break;
				}
			}
			index++;
		}
		// chek on start-end count..
		if (isFlushStartSet && !isFlushEndSet) {
			errorCount++;
			desrcription = "CST: Flush Mode, "+resources.getMessage("startWithoutEnd1");
			desrcription += " - ";
			desrcription += resources.getMessage("startWithoutEnd2");
			evs = new EntryValidationStatus(this, desrcription, index, true);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		else if (isFlushEndSet && !isFlushStartSet) {
			warningCount++;
			desrcription = "CST: Flush Mode, "+resources.getMessage("endWithoutStart1");
			desrcription += " - ";
			desrcription += resources.getMessage("endWithoutStart2");
			evs = new EntryValidationStatus(this, desrcription, index, false);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		if (isTransStartSet && !isTransEndSet) {
			errorCount++;
			desrcription = "CST: Transparent Mode, "+resources.getMessage("startWithoutEnd1");
			desrcription += " - ";
			desrcription += resources.getMessage("startWithoutEnd2");
			evs = new EntryValidationStatus(this, desrcription, index, true);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		else if(isTransEndSet && !isTransStartSet) {
			warningCount++;
			desrcription = "CST: Transparent Mode, "+resources.getMessage("endWithoutStart1");
			desrcription += " - ";
			desrcription += resources.getMessage("endWithoutStart2");
			evs = new EntryValidationStatus(this, desrcription, index, false);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		// Check on CST on/off pairing.
		if (foundCstOn && !foundCstOff) {
			warningCount++;
			desrcription = "CST: Select CST Mode, "+resources.getMessage("cstOnWithoutCstOff1");
			desrcription += " - ";
			desrcription += resources.getMessage("cstOnWithoutCstOff2");
			evs = new EntryValidationStatus(this, desrcription, index, false);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		else if (foundCstOff && !foundCstOn) {
			warningCount++;
			desrcription = "CST: Select CST Mode, "+resources.getMessage("endWithoutStart1");
			desrcription += " - ";
			desrcription += resources.getMessage("endWithoutStart2");
			evs = new EntryValidationStatus(this, desrcription, index, false);
			node.add(new DefaultMutableTreeNode(evs, false));
		}
		return errorCount > 0;
	}

	/**
	* Method: editInfo to Show the CST information Dialog
	*
	* @param  JFrame parent
	* @return  true if the dialog was closed with ok
	*/
	public boolean editInfo(JFrame parent) {
		boolean infoChanged = false;
		try {
			InfoDialog infoDialog = new InfoDialog(parent);
			infoDialog.init();
			infoDialog.setVisible(true);

			infoChanged = infoDialog.isValid();
		}
		catch (Exception e) {
			System.out.println(e);
		}
		return infoChanged;
	}

	/**
	* Method: toString of CharacterSequenceTable class
	*
	* @param  none
	* @return  String from cstName and entries
	*/
	public String toString() {
		return cstName+" ("+entries.size()+")";
	}

	/**
	* Method: getVersionID
	*
	* @param  none
	* @return  int version
	*/
	public int getVersionID() {
		return version;
	}

	/**
	* Method: getRevisionID
	*
	* @param  none
	* @return  int revision
	*/
	public int getRevisionID() {
		return revision;
	}

	/**
	* Method: getInfoDesrciption
	*
	* @param  none
	* @return  String (infoDescription)
	*/
	public String getInfoDesrciption() {

		String infoDescription = ResourceHandler.getLabelText("emulation") + ": ";
		if (emulationMask == CharacterSequenceTable.BIT_MASK_NONE) {
			infoDescription += ResourceHandler.getLabelText("none");
		}
		else
		    if (emulationMask == CharacterSequenceTable.BIT_MASK_TG) {
				infoDescription += "TG";
		     }
			else {
			    for (int i = 0; i < emulations.length; i++) {
				    if (emulationMask == emulations[i].bitMask) {
					    infoDescription += emulations[i].getAbbreviation();
					    break;
				    }
				}
			}
			infoDescription += " - "+ResourceHandler.getLabelText("autoreset")+": "+ (autoReset ? ResourceHandler.getLabelText("on") : ResourceHandler.getLabelText("off"));
		return infoDescription;
	}

	/** Dialog to edit the Character Sequence Table information */
	class InfoDialog extends BaseDialog {
		ResourceHandler resources = CharacterSequenceTable.resources;
		
		JCheckBox jcbAutoReset = new JCheckBox(resources.getLabel("autoReset"));
		JTextArea memoField    = new JTextArea();
		JFrame parentFrame     = null;

		ButtonGroup ptnxGroup   = new ButtonGroup();
		long emulMask           = BIT_MASK_NONE;
		int ppiIndex = 0;
		
		private KeyStroke ipdsKeyStroke = 
		    KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK + KeyEvent.ALT_MASK, true);
		
		private Action enableIpdsAction = 
		    new AbstractAction() {
		    
		        public void actionPerformed(ActionEvent e) {
	            JRootPane rootPane = getRootPane();
	            InputMap im = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	            // The input map holds the button itself as the action key, so the button is read
	            // back from it directly.
	            JRadioButton jrbIpds = (JRadioButton) im.get(ipdsKeyStroke);
	            showIPDS = !showIPDS;
	            jrbIpds.setVisible(showIPDS);
		        
		    }
		};

		/** Constructor: constructs the information dialog */
		public InfoDialog(JFrame owner) {
			super(owner);
			parentFrame = owner;
			memoField.setLineWrap(true);
			memoField.setWrapStyleWord(true);
		}

		/** Method: actionPerformed
		*
		* @param  ActionEvent ae
		* @return  nothing
		*/
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			String actionCommand = ae.getActionCommand();
			try {
				// if was radio button
				if (source instanceof JRadioButton) {
					if (actionCommand.equals("productPTNX")) {
						emulMask = CharacterSequenceTable.BIT_MASK_NONE;
						
						for (Enumeration<AbstractButton> buttons = ptnxGroup.getElements(); buttons.hasMoreElements(); ) {
						    AbstractButton button = buttons.nextElement();
						    button.setEnabled(true);
						    if (button.isSelected()) {
						    	// The action command of each emulation button is its index in
						    	// emulations, so the parse gives the array position.
						    	emulMask = CharacterSequenceTable.emulations[Integer.parseInt(button.getActionCommand())].getBitMask();
						    }
						}
					}
					else
					    if (actionCommand.equals("productTG")) {
							emulMask = CharacterSequenceTable.BIT_MASK_TG;

					    for (Enumeration<AbstractButton> buttons =
							ptnxGroup.getElements(); buttons.hasMoreElements(); ) {
					    AbstractButton button = buttons.nextElement();
					    button.setEnabled(false);
					}
					}
					else {
					    emulMask = CharacterSequenceTable.emulations[Integer.parseInt(actionCommand)].getBitMask();
					}
				}
				// if was OkButton
				else if (source instanceof JButton) {
					if (actionCommand.equals("ok")) {
						emulationMask = emulMask;
						autoReset = jcbAutoReset.isSelected();
						memo = memoField.getText();
						memo = memo.trim();
						// The memo is trimmed, cut to 1024 characters and padded to an even
						// length, because it is stored in 16-bit words.
						int mLen = Math.min(1024, memo.length());
						memo = memo.substring(0, mLen);
						if (memo.length() % 2 != 0) {
							memo = memo + " ";
						}
						valid = true;
					}
					setVisible(false);
				}
			}
			catch (Exception unKnownEvent) {
				System.out.println(unKnownEvent);
			}
		}

		/** Method: init
		*
		* @param  none
		* @return  nothing
		*/
		public void init() throws java.lang.Exception {
			setTitle(resources.getTitle("editInfo")+" - ["+cstName+"]");

			if(System.getProperty("OemType", "standard").toLowerCase().equals("sato")) {

				// This changes the shared static emulations array, so the new label stays for all
				// tables after the first dialog opens.
				emulations[INDX_STGL_EMULATION].setAbbreviation("SBPL");
			}//end if

			jcbAutoReset.setSelected(autoReset);

			SecurityCheck.resetKey();

			emulMask = emulationMask;
			JTabbedPane infoPane = new JTabbedPane(SwingConstants.TOP);

			ButtonGroup productGroup = new ButtonGroup();
			JRadioButton jrbPtnx = new JRadioButton("Dalvivik", (emulMask != BIT_MASK_NONE && emulMask != BIT_MASK_TG));
			jrbPtnx.setActionCommand("productPTNX");
			JRadioButton jrbTG = new JRadioButton("Tally Genicom", (emulMask == BIT_MASK_TG));
			jrbTG.setActionCommand("productTG");
			productGroup.add(jrbPtnx);
			productGroup.add(jrbTG);
			JPanel productPanel = new JPanel();
			productPanel.setBorder(BorderFactory.createTitledBorder("Product"));
			productPanel.add(jrbPtnx);
			productPanel.add(jrbTG);

			jrbPtnx.addActionListener(this);
			jrbTG.addActionListener(this);

			//emulation panel:
			JPanel emulationPanel = new JPanel(new GridBagLayout());
			emulationPanel.setBorder(BorderFactory.createTitledBorder(resources.getLabel("selectEmulation")));
			JRadioButton jrbBtn;
			int row, col;
			
			for (int i = 0; i < emulations.length; i++) {
				jrbBtn = new JRadioButton(emulations[i].getAbbreviation());
				jrbBtn.setActionCommand(""+i);
				ptnxGroup.add(jrbBtn);

				// Buttons are placed three per row; each takes two grid columns with a step of 3
				// between them, e.g. i = 4 gives row 1, column 3.
				row = i / 3;
				col =  (i % 3) * 3;

				long bitMask = emulations[i].getBitMask();
				emulationPanel.add(jrbBtn,
				    new GridBagConstraints(
				    	col, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		    	boolean selected =  (bitMask == emulMask);
		    	jrbBtn.setSelected(selected);
		    	
		    	jrbBtn.setEnabled(jrbPtnx.isSelected());

		    	if (emulations[i].getAbbreviation().equals("IPDS")) {
					// IPDS stays hidden unless selected; the key stroke toggles it
		    		jrbBtn.setVisible(showIPDS || selected);
		    		if (!selected && !showIPDS) {
						final ActionMap am = getRootPane().getActionMap();
			            final InputMap im = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			            im.put(ipdsKeyStroke, jrbBtn);
			            am.put(jrbBtn, enableIpdsAction); 
		    		}
		    	}
		    	jrbBtn.addActionListener(this);
			}  //for loop

			JPanel generalInfo = new JPanel(new GridBagLayout());

			generalInfo.add(productPanel,
			                new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
			                                              GridBagConstraints.NORTHWEST,
			                                              GridBagConstraints.BOTH, new Insets(5, 12, 5,
				0),  0, 0));

			generalInfo.add(emulationPanel,
			                new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
			                                              GridBagConstraints.NORTHWEST,
			                                              GridBagConstraints.BOTH, new Insets(5, 12, 5,
				0), 0, 0));

			generalInfo.add(jcbAutoReset,
			                new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
			                                              GridBagConstraints.WEST,
			                                              GridBagConstraints.HORIZONTAL, new Insets(5, 12, 5,
				12), 0, 0));

			infoPane.add(resources.getLabel("general"), generalInfo);
			infoPane.add(resources.getLabel("memo"),    new JScrollPane(memoField));

			addControl(infoPane, "Center");

			pack();
			DialogManager.centerToParent(parentFrame, this);
			

			memoField.setText(CharacterSequenceTable.this.memo);
		}
	}//end class InfoDialog
}

package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Represents a Character Sequence Table (CST).
 */
@SuppressWarnings("serial")
public class CharacterSequenceTable extends AbstractTableModel implements Cloneable {
  static MessageBundle resourceBundle = CstManager.resources;

  /**
   * This is a plain string comparison of the version property. getHtmlName uses it to decide
   * whether HTML labels are produced.
   */
  static boolean isJava14OrLater = System.getProperty("java.version").compareTo("1.4") >= 0; // $NON-NLS-1$

  public static final int MODE_OFF = 0;
  public static final int MODE_ON = 1;
  public static final int MODE_INPUT = 2;
  public static final int MODE_OUTPUT = 3;

  public static final int BUFFER_SIZE = 8192;
  public static final int SEGMENT_SIZE = 16;

  public static final int NAME_LENGTH = 8;

  // section types
  public static final int SECTION_HEADER = 0;
  public static final int SECTION_ATTRIBUTES = 1;
  public static final int SECTION_RECORDS = 2;
  public static final int SECTION_EXTENSIONS = 3;
  public static final int SECTION_MEMO = 4;

  // types
  public static final int TYPE_VERSION = 0;
  public static final int TYPE_COUNTERS = 1;
  public static final int TYPE_FLAGS = 2;
  public static final int TYPE_ENTRIES = 3;
  public static final int TYPE_TITLE = 4;
  public static final int TYPE_MEMO = 5;
  public static final int TYPE_TIMESTAMP = 6;
  public static final int TYPE_ATTRIBUTES = 7;
  public static final int TYPE_RECORDS = 8;

  public static final int FLAG_LPP = 1;
  public static final int FLAG_PGL = 2;
  public static final int FLAG_VGL = 4;
  public static final int FLAG_CTHI = 8;
  public static final int FLAG_PCL2 = 16;
  public static final int FLAG_LG = 32;
  public static final int FLAG_ANSI = 64;
  public static final int FLAG_PPL = 128;
  public static final int FLAG_PPI1 = 256;
  public static final int FLAG_PPI_SIZE = 512;
  public static final int FLAG_PPI2 = 1024;
  public static final int FLAG_PPI_EXTRA = 2048;

  /**
   * The PPL, PPI1 and PPI2 entries use raw bit values here rather than the FLAG_ constant of the
   * same name. Changing either side alters which bit describe() and the dialog map to each label.
   */
  static final NamedCount[] EMULATIONS = {
      new NamedCount("LPP", FLAG_LPP), // $NON-NLS-1$
      new NamedCount("PGL", FLAG_PGL), // $NON-NLS-1$
      new NamedCount("VGL", FLAG_VGL), // $NON-NLS-1$
      new NamedCount("CTHI", FLAG_CTHI), // $NON-NLS-1$
      new NamedCount("PCL2", FLAG_PCL2), // $NON-NLS-1$
      new NamedCount("LG", FLAG_LG), // $NON-NLS-1$
      new NamedCount("ANSI", FLAG_ANSI), // $NON-NLS-1$
      new NamedCount("PPL", 256), // $NON-NLS-1$
      new NamedCount("PPI1", 512), // $NON-NLS-1$
      new NamedCount("PPI2", 2048), // $NON-NLS-1$
  };

  private int emulationFlags = FLAG_LPP;
  private String memo = "";//$NON-NLS-1$
  private boolean autoReset = false;

  private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

  private long lastModified = System.currentTimeMillis();

  private static String[] columnNames = { resourceBundle.getString("on"), resourceBundle.getString("input"), //$NON-NLS-1$ //$NON-NLS-2$
      resourceBundle.getString("mode"), resourceBundle.getString("output") }; //$NON-NLS-1$ //$NON-NLS-2$
  private int warningCount = 0;
  private int errorCount = 0;
  private String name = CstManager.resources.getString("default"); //$NON-NLS-1$
  private int totalLength = 0;
  private Vector entries = new Vector();
  private Vector pendingEntries = new Vector();
  private boolean newFlag = true;
  private int version = 1;
  private int subVersion = 0;

  // extended CST
  protected String comment = "";
  protected Vector attributes = null;
  protected Vector extensions = null;
  protected Vector records = null;

  /**
   * Constructor
   */
  public CharacterSequenceTable(DataInputStream in) throws IOException {
    read(in);
  }

  /**
   * Constructor
   */
  public CharacterSequenceTable(String name) {
    this.name = name;
  }

  /**
   * Reset internal state
   */
  public void reset() {
    this.version = 1;
    this.subVersion = 0;
    clearEntries();
    emulationFlags = FLAG_LPP;
    memo = "";//$NON-NLS-1$
    autoReset = false;
    lastModified = System.currentTimeMillis();

    comment = "";
    attributes = null;
    extensions = null;
    records = null;
  }

  /**
   * Access method for Auto Reset flag
   */
  public boolean isAutoReset() {
    return autoReset;
  }

  /**
   * Returns the number of rows in the table
   */
  public int getRowCount() {
    return entries.size();
  }

  /**
   * Returns the number of columns in the table
   */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Returns true if the table has enabled entries
   */
  public final boolean hasEntries() {
    Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      if (((ControlSequence) e.nextElement()).isEnabled()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns name for column at given index
   */
  public String getColumnName(int col) {
    return columnNames[col];
  }

  /**
   * Returns the class used to represent the column at given index
   */
  public Class getColumnClass(int col) {
    // The class comes from the value in row 0. Column 0 is Boolean when entries exist, but a
    // ControlSequence when the table is empty.
    return getValueAt(0, col).getClass();
  }

  /**
   * Returns true if the cell at given index is editable
   */
  public boolean isCellEditable(int row, int col) {
    return col == 0;
  }

  /**
   * Returns the value for the cell at given row and column indices
   */
  public Object getValueAt(int row, int col) {
    Object result = null;

    ControlSequence cs;
    // An out-of-range row yields a blank ControlSequence instead of throwing. This lets
    // getColumnClass probe row 0 of an empty table.
    if ((row < 0) || (row >= entries.size())) {
      cs = new ControlSequence();
      result = cs;
    } else {
      cs = (ControlSequence) entries.elementAt(row);
      if (col == 0) {
        result = new Boolean(cs.isEnabled());
      } else {
        result = cs;
      }
    }

    return result;
  }

  /**
   * Removes all entries in the table
   */
  public void clearEntries() {
    entries.removeAllElements();
    totalLength = 0;

    errorCount = 0;
    warningCount = 0;

    fireTableDataChanged();
    lastModified = System.currentTimeMillis();
  }

  /**
   * Writes the CST to an output stream. If <i>full</i> is set, the version written to the header is at least <i>ver</i>.
   * 
   * @param out
   *          the output stream
   * @param full
   *          write all features
   * @param ver
   *          CST version to be written to header
   * 
   * @throws IOException
   */
  public void write(DataOutputStream out, boolean full, int ver) throws IOException {
    // write Header (SC 0)
    byte[] temp = new byte[NAME_LENGTH];

    System.arraycopy(name.getBytes(), 0, temp, 0, Math.min(temp.length, name.length()));

    out.write(temp);
    out.writeShort(countSections(full));
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(0);

    // The version is recomputed on every write. Each entry's writeTo result can raise it, so the
    // version section is written last, after all entries.
    version = CharacterSequenceTable.TYPE_VERSION;
    subVersion = 0;

    if (full) {
      version = ver;

      // write lines for custom extensions
      writeExtensions(out);

      // write lines for custom attributes
      writeAttributes(out);

      // write records
      writeRecords(out);

      // write comment
      if (comment.length() > 0) {
        writeSection(out, SECTION_EXTENSIONS, comment.length() / 2);
      }
    }

    // write SC 1
    writeSection(out, SECTION_ATTRIBUTES, 2);

    // write SC Auto Reset
    writeSection(out, SECTION_MEMO, 1);

    // write SC Modification Date/Time
    writeSection(out, 5, 4);

    // write SC Memo
    if (memo.length() > 0) {
      // The memo's declared size is its encoded byte count / 2, rounded up. An odd byte count is
      // padded with one space byte in writeSection.
      writeSection(out, SECTION_RECORDS, (memo.getBytes().length + 1) / 2);
    }

    // write lines
    int length = entries.size();
    for (int i = 0; i < length; i++) {
      ControlSequence line = (ControlSequence) entries.elementAt(i);
      version = Math.max(line.writeTo(out), version);
    }

    // write SC Header again (new version)
    writeSection(out, SECTION_HEADER, 2);
  }

  /**
   * Returns a byte array containing the CST data in binary format
   * 
   * @return binary data
   */
  private byte[] getData() {
    byte[] result = null;

    try {
      ByteArrayOutputStream ba = new ByteArrayOutputStream(BUFFER_SIZE);
      // This is the short form without extended blocks. On an IOException, null is returned.
      write(new DataOutputStream(ba), false, 0);

      result = ba.toByteArray();
    } catch (IOException x) {
      System.out.println("byte [] CharacterSequenceTable.getData() - " + x); //$NON-NLS-1$
    }

    return result;
  }

  /**
   * Returns true if the CST has a associated comment
   */
  public boolean hasComment() {
    // A null comment is treated like an empty one.
    return (comment == null) ? false : comment.length() > 0;
  }

  /**
   * Reads user-defined extensions from SC 6. Called exclusively by <code>readSection()</code>.
   */
  private void readExtensions(DataInputStream in) throws IOException {
    // Layout per extension: code short, description length and chars, data length and bytes. This
    // mirrors writeExtensions.
    int counter = in.readShort();

    extensions = new Vector(counter);

    char[] desc;

    for (int i = 0; i < counter; i++) {
      short code = in.readShort();

      desc = new char[in.readShort()];
      for (int j = 0; j < desc.length; j++) {
        desc[j] = in.readChar();
      }

      byte[] data = new byte[in.readShort()];
      in.read(data);

      ByteRangeSet brs = new ByteRangeSet(code, data, new String(desc));
      extensions.add(brs);
    }
  }

  /**
   * Helper for <code>write()</code>, adds custom extensions to Supplemental Code
   */
  private void writeExtensions(DataOutputStream out) throws IOException {
    if ((extensions == null) || (extensions.size() <= 0)) {
      return;
    }

    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(ba);

    // entries
    dout.writeShort(extensions.size());

    Enumeration e = extensions.elements();
    while (e.hasMoreElements()) {
      ByteRangeSet pc = (ByteRangeSet) e.nextElement();

      String desc = pc.getDescription();
      byte[] data = pc.toByteArray();

      dout.writeChar(pc.getCode());
      dout.writeShort(desc.length());
      dout.writeChars(desc);

      dout.writeShort(data.length);
      dout.write(data);
    }

    byte[] temp = ba.toByteArray();

    // write extended lines
    out.writeShort(SECTION_ATTRIBUTES);
    // Length is stored in shorts, rounded up. For example, 7 data bytes give 4 shorts, and the pad
    // byte written below keeps the stream at the declared (offset + length) * 2 boundary the
    // reader skips to.
    out.writeShort((temp.length + 1) / 2);
    out.writeShort(0x0400);
    out.writeShort(6);

    out.write(temp);
    if ((temp.length % 2) != 0) {
      out.writeByte(0x00);
    }
  }

  /**
   * Reads user-defined pattern definitions from SC 7. Called exclusively by <code>readSection()</code>.
   */
  private void readAttributes(DataInputStream in) throws IOException {
    int counter = in.readShort();

    attributes = new Vector(counter);

    char[] textChars;
    char[] descriptionChars;

    for (int i = 0; i < counter; i++) {
      short code = in.readShort();

      textChars = new char[in.readShort()];
      for (int j = 0; j < textChars.length; j++) {
        textChars[j] = in.readChar();
      }

      descriptionChars = new char[in.readShort()];
      for (int j = 0; j < descriptionChars.length; j++) {
        descriptionChars[j] = in.readChar();
      }

      // The stored order is pattern text first, then description. The constructor receives them as
      // (code, description, text).
      Pattern pc = new Pattern(code, new String(descriptionChars), new String(textChars));
      attributes.add(pc);
    }
  }

  /**
   * Helper for <code>write()</code>, adds custom pattern definitions to Supplemental Code
   */
  private void writeAttributes(DataOutputStream out) throws IOException {
    if ((attributes == null) || (attributes.size() <= 0)) {
      return;
    }

    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(ba);

    // attributes
    dout.writeShort(attributes.size());

    Enumeration e = attributes.elements();
    while (e.hasMoreElements()) {
      Pattern pc = (Pattern) e.nextElement();

      String pattern = pc.getText();
      String desc = pc.getDescription();

      dout.writeChar(pc.getCode());
      dout.writeShort(pattern.length());
      dout.writeChars(pattern);
      dout.writeShort(desc.length());
      dout.writeChars(desc);
    }

    byte[] temp = ba.toByteArray();

    // write extended lines
    out.writeShort(SECTION_ATTRIBUTES);
    // Every field written here is a short or a char, so the buffer length is always even and
    // dividing by 2 is exact. No pad byte is needed.
    out.writeShort(temp.length / 2);
    out.writeShort(0x0400);
    out.writeShort(TYPE_ATTRIBUTES);

    out.write(temp);
  }

  /**
   * Helper for <code>write()</code>, adds the port configuration records to Supplemental Code
   */
  private void writeRecords(DataOutputStream out) throws IOException {
    if ((records == null) || (records.size() <= 0)) {
      return;
    }

    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(ba);

    // records
    dout.writeShort(records.size());

    Enumeration e = records.elements();
    while (e.hasMoreElements()) {
      PortConfig pc = (PortConfig) e.nextElement();
      pc.write(dout);
    }

    byte[] temp = ba.toByteArray();

    // write records section
    out.writeShort(SECTION_ATTRIBUTES);
    // Record data written by PortConfig may have an odd byte count. The length is therefore
    // rounded up and padded the same way as in writeExtensions.
    out.writeShort((temp.length + 1) / 2);
    out.writeShort(0x0400);
    out.writeShort(TYPE_RECORDS);

    out.write(temp);
    if ((temp.length % 2) != 0) {
      out.writeByte(0x00);
    }
  }

  /**
   * Helper for <code>readSection()</code>, reads data from SC 8.
   */
  private void readRecords(DataInputStream in) throws IOException {
    int counter = in.readShort();

    records = new Vector(counter);

    for (int i = 0; i < counter; i++) {
      PortConfig pt = new PortConfig(in);
      records.add(pt);
    }
  }

  /**
   * Helper for <code>write()</code>, returns the number of sections in the CST, e.g. needed by the CST header
   */
  private int countSections(boolean full) {
    // Four sections are always written: emulation flags, auto reset, modification time and the
    // trailing version section. One more is added per entry, and one each for the optional blocks.
    // This total must stay in step with the branches in write(), because read() loops exactly this
    // many times.
    int total = 4 + entries.size();

    if (full) {
      if ((extensions != null) && (extensions.size() > 0)) {
        total++;
      }

      if ((attributes != null) && (attributes.size() > 0)) {
        total++;
      }

      if ((records != null) && (records.size() > 0)) {
        total++;
      }

      // Comment and the extended blocks are counted only in full mode, matching write().
      if (comment.length() > 0) {
        total++;
      }
    }

    if (memo.length() > 0) {
      total++;
    }

    return total;
  }

  /**
   * Helper for <code>write()</code>
   */
  private void writeSection(DataOutputStream out, int type, int shorts) throws IOException {
    // section header
    out.writeShort(1); // entry
    out.writeShort(shorts); // characters
    out.writeShort(0x0400);

    // control byte
    out.writeShort(type);

    // actual data
    switch (type) {
    case TYPE_VERSION:
      out.writeShort(version);
      out.writeShort(subVersion);
      break;

    case TYPE_COUNTERS:
      out.writeInt(emulationFlags);
      break;

    case 2: // memo
      byte[] memoBytes = memo.getBytes();
      out.write(memoBytes);
      if ((memoBytes.length % 2) != 0) {
        out.writeByte(' ');
      }
      break;

    case 3: // comment
      out.write(comment.getBytes());
      break;

    case 4: // auto reset
      out.writeShort(autoReset ? 1 : 0);
      break;

    case 5: // modification date/time
      out.writeLong(lastModified);
      break;

    // Unknown types are written as zeros of the declared size, so the section still has the length
    // its header claims.
    default:
      out.write(new byte[shorts * 2]);
    }
  }

  /**
   * Copies data from another CST
   * 
   * @param cst
   *          the source CST
   * 
   * @throws IOException
   */
  public void copyFrom(CharacterSequenceTable cst) throws IOException {
    // copy name
    name = new String(cst.name);

    // copy version
    version = cst.version;
    subVersion = cst.subVersion;

    // copy entries
    entries = (Vector) cst.entries.clone();

    // copy settings
    emulationFlags = cst.emulationFlags;
    memo = new String(cst.memo);
    autoReset = cst.autoReset;
    lastModified = cst.lastModified;

    // totalLength is copied rather than recomputed, which keeps the size limit in insertEntryAt
    // consistent with the copied entries.
    totalLength = cst.totalLength;

    comment = cst.comment;
    extensions = cst.extensions;
    attributes = cst.attributes;
    records = cst.records;

    fireTableDataChanged();
  }

  // load/save routines **************************************

  public void load(byte[] buffer, int offset) throws IOException {
    read(new DataInputStream(new ByteArrayInputStream(buffer, offset, buffer.length - offset)));
  }

  /**
   * Reads the CST from an input stream, replacing the current state.
   * 
   * @param in
   *          the input stream
   * @exception IOException
   *              CST somehow corrupted
   */
  public void read(DataInputStream in) throws IOException {
    reset();

    int i = 0;
    // SC 0
    byte[] temp = new byte[NAME_LENGTH];
    // The name field is always NAME_LENGTH bytes. Trailing padding is removed by trim() before
    // setName applies its own length rule.
    i += in.read(temp);

    setName(new String(temp).trim());

    // header
    int lines = in.readUnsignedShort();
    in.readUnsignedShort(); // characters
    in.readUnsignedShort(); // unsigned[] buffer
    in.readUnsignedShort(); // paket type

    for (i = 0; i < lines; i++) {
      // header
      int offset = in.readUnsignedShort();
      int length = in.readUnsignedShort();
      int flags = in.readUnsignedShort();

      // Mark the position just past the three-short section header so the stream can be rewound
      // and then advanced by exactly (offset + length) * 2 bytes. This keeps the reader aligned no
      // matter how many bytes readSection or the ControlSequence parsing actually consumed. The
      // mark limit covers that whole span.
      in.mark((offset + length) * 2);

      // sections with bit 0x0400 set carry table settings instead of a control sequence
      if ((flags & 0x0c00) == 0x0400) {
        readSection(in, length * 2);
      } else {
        temp = new byte[offset * 2];
        byte[] outputBytes = new byte[length * 2];

        in.read(temp);
        in.read(outputBytes);

        ControlSequence cs = new ControlSequence(temp, (short) flags, outputBytes);

        addEntry(cs);
      }

      // Rewind and skip, rather than trusting the bytes already read. A section that reads less or
      // more than its declared size would otherwise shift every later section.
      in.reset();
      in.skip((offset + length) * 2);
    }

    // Tables read with a version below 2 get their entry outputs reset after all entries are
    // loaded. The version is only known once its section has been read, and that section may come
    // after the entries.
    if (version < 2) {
      Enumeration e = entries.elements();
      while (e.hasMoreElements()) {
        ControlSequence ce = (ControlSequence) e.nextElement();
        ce.resetOutputs();
      }
    }

    fireTableDataChanged();
  }

  /**
   * Helper for <code>read()</code>
   */
  private void readSection(DataInputStream in, int maxLength) throws IOException {
    int type = in.readUnsignedShort();
    switch (type) {
    case TYPE_VERSION:
      version = in.readUnsignedShort();
      subVersion = in.readUnsignedShort();
      break;

    case TYPE_COUNTERS:
      emulationFlags = in.readInt();
      break;

    case 4: // auto reset
      autoReset = in.readUnsignedShort() == 1;
      break;

    case 5: // modification date/time
      lastModified = in.readLong();
      break;

    case 6: // extensions
      readExtensions(in);
      break;

    case TYPE_ATTRIBUTES:
      readAttributes(in);
      break;

    case TYPE_RECORDS:
      readRecords(in);
      break;

    default:
      // Memo (2), comment (3) and unknown types are read as raw bytes of the declared length. Only
      // 2 and 3 are kept.
      byte[] sectionBytes = new byte[maxLength];
      in.read(sectionBytes);

      if (type == 2) {
        memo = new String(sectionBytes);
      } else if (type == 3) {
        comment = new String(sectionBytes);
      }
    }
  }

  // CST edit routines **************************************

  /**
   * Sets the "new" flag of the CST
   * 
   * @param isNew
   *          the new flag value
   */
  protected void setNewFlag(boolean isNew) {
    newFlag = isNew;
  }

  protected boolean isNewFlag() {
    return newFlag;
  }

  /**
   * Sets the name of the CST
   * 
   * @param newName
   *          the new table name
   */
  public void setName(String newName) {
    // Names longer than NAME_LENGTH are cut to NAME_LENGTH - 1 characters. For example,
    // "ABCDEFGHI" becomes "ABCDEFG", while an 8-character name is kept whole.
    name = (newName.length() > NAME_LENGTH) ? newName.substring(0, NAME_LENGTH - 1) : newName;
    lastModified = System.currentTimeMillis();
  }

  /**
   * Returns the name of the CST
   * 
   * @return the table name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns HTML representation of the CST name
   * 
   * @return HTML String representing the CST name
   */
  public String getHtmlName() {
    if (isJava14OrLater) {
      return "<HTML>" + name + ((memo.length() > 0) ? (" <IMG src=" //$NON-NLS-1$//$NON-NLS-2$
          + resourceBundle.getImageUrl("info") + " alt=NI!> ") : "") //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
          + "</HTML>"; //$NON-NLS-1$
    } else {
      return name;
    }
  }

  /**
   * Number of warnings found during scanning or loading
   * 
   * @return number of warnings
   */
  public int getWarningCount() {
    return warningCount;
  }

  /**
   * Number of errors found during scanning or loading
   * 
   * @return number of errors
   */
  public int getErrorCount() {
    return errorCount;
  }

  /**
   * Returns the size of the CST, including the name field
   * 
   * @return the size of the CST
   */
  public int getLength() {
    return NAME_LENGTH + totalLength;
  }

  /**
   * Returns the doubled size of the CST
   * 
   * @return twice the value of <code>getLength()</code>
   */
  public int getBitLength() {
    // This doubles the length from getLength, for example 8 + 100 = 108 becomes 216.
    return getLength() * 2;
  }

  /**
   * Adds a Control Sequence at the end of the CST, checks for duplicate input entries
   * 
   * @param cs
   *          the control sequence
   * @return 0 or error code
   */
  public int appendEntry(ControlSequence cs) {
    return tryInsertEntryAt(cs, entries.size());
  }

  /**
   * Adds a Control Sequence at the end of the CST without checking for collisions
   * 
   * @param cs
   *          the control sequence
   * @return 0 or error code
   */
  public int addEntry(ControlSequence cs) {
    return insertEntryAt(cs, true, entries.size());
  }

  /**
   * Inserts a Control Sequence at a specified index
   * 
   * @param cs
   *          the control sequence
   * @param index
   *          the insertion index
   */
  public void insertEntry(ControlSequence cs, int index) {
    insertEntryAt(cs, true, index);
  }

  /**
   * Inserts a Control Sequence at the start of the CST, checks for duplicate input entries
   * 
   * @param cs
   *          the control sequence
   * @return 0, 1 (size exceeded), 2 (duplicate input)
   */
  public int tryInsertEntry(ControlSequence cs) {
    return insertEntryChecked(cs, false);
  }

  /**
   * Inserts a Control Sequence at a specified index, checks for duplicate input entries
   * 
   * @param cs
   *          the control sequence
   * @param index
   *          the insertion index
   * @return 0, 1 (size exceeded), 2 (duplicate input)
   */
  public int tryInsertEntryAt(ControlSequence cs, int index) {
    return insertEntryAt(cs, false, index);
  }

  /**
   * Inserts a Control Sequence into the CST with/without checking for collisions
   * 
   * @param cs
   *          the control sequence
   * @param noCheck
   *          skip the collision check
   * @return 0, 1 (size exceeded), 2 (duplicate input)
   */
  public int insertEntryChecked(ControlSequence cs, boolean noCheck) {
    return insertEntryAt(cs, noCheck, 0);
  }

  /**
   * Validates and inserts a Control Sequence into the CST.
   * 
   * @param cs
   *          the control sequence
   * @param noCheck
   *          skip the collision check
   * @return 0, 1 (size exceeded), 2 (duplicate input), 4 (no control sequence)
   */
  private int insertEntryAt(ControlSequence cs, boolean noCheck, int index) {
    int result = 0;

    if (cs != null) {
      int l = cs.getEncodedSize();

      int newSize = l + totalLength;
      // An insert is accepted only while the encoded total stays below BUFFER_SIZE - SEGMENT_SIZE,
      // which is 8192 - 16 = 8176. An entry bringing the total to exactly 8176 is rejected with
      // code 1.
      if (newSize < BUFFER_SIZE - SEGMENT_SIZE) { // leave a margin of 0x10
        int i = 0;

        int size = entries.size();

        // The index is clamped into 0..size. A negative index inserts at the front, and one past
        // the end appends.
        int newIndex = (index < 0) ? 0 : ((index > size) ? size : index);

        if (!noCheck) { // check for possible collisions in the CST
          int ret = -1;
          for (; i < size; i++) {
            ret = cs.compareInputs((ControlSequence) entries.elementAt(i));
            // When an entry with equal inputs is found, setting size to 0 ends the loop while ret
            // keeps 0, so the insert is refused with code 2. The i-- has no effect after that.
            if (ret == 0) {
              i--;
              size = 0;
            }
          }

          // ret is still -1 for an empty table, so the first entry is always accepted.
          if (ret != 0) {
            cs.validate();
            entries.insertElementAt(cs, newIndex);
            totalLength = newSize;
            fireTableRowsInserted(newIndex, newIndex);
            lastModified = System.currentTimeMillis();
          } else {
            result = 2;
          }
        } else {
          // no collission check
          cs.validate();
          entries.insertElementAt(cs, newIndex);
          totalLength = newSize;
          fireTableRowsInserted(newIndex, newIndex);
          lastModified = System.currentTimeMillis();
        }
      } else {
        result = 1;
      }
    } else {
      result = 4;
    }

    return result;
  }

  /**
   * Removes Control Sequence at a given index
   * 
   * @param index
   *          the index
   */
  public void removeEntry(int index) {
    int size = entries.size();

    int newIndex = (index < 0) ? 0 : ((index > size) ? size : index);

    // Only indices that survive clamping to 0..size unchanged are acted on. Negative or too-large
    // values are ignored.
    if (newIndex == index) {
      ControlSequence cs = (ControlSequence) entries.elementAt(index);
      totalLength -= cs.getEncodedSize();

      entries.removeElementAt(index);
      fireTableRowsDeleted(index, index);
      lastModified = System.currentTimeMillis();
    }
  }

  /**
   * Removes multiple entries, starting with the last index in the array
   * 
   * @param indices
   *          the index array
   */
  public void removeEntries(int[] indices) {
    int length = indices.length;

    // Removal runs from the last index in the array to the first. With ascending indices, this
    // stops earlier removals from shifting the positions of later ones.
    for (int i = length; i > 0; i--) {
      int index = indices[i - 1];

      removeEntry(index);
    }
  }

  /**
   * Copies multiple entries
   * 
   * @param indices
   *          the index array
   * @return vector of copied entries
   */
  public Vector copyEntries(int[] indices) {
    Vector result = new Vector();

    for (int i = 0; i < indices.length; i++) {
      int index = indices[i];

      ControlSequence cs = getEntry(index);
      result.addElement(cs.clone());
    }

    return result;
  }

  /**
   * Returns the entries of the CST
   * 
   * @return vector of entries
   */
  public Vector getEntries() {
    return entries;
  }

  /**
   * Returns the Control Sequence at a given index
   * 
   * @param index
   *          the index
   */
  public ControlSequence getEntry(int index) {
    int size = entries.size();
    index = (index < 0) ? 0 : ((index > size) ? size : index);
    return (ControlSequence) entries.elementAt(index);
  }

  /**
   * Replaces an entry, if check flag is set, no checks will be performed for possible collisions
   * 
   * @param sequence
   * @param cs
   * @param noCheck
   * @return error code or 0
   */
  public int replaceEntry(ControlSequence sequence, ControlSequence cs, boolean noCheck) {
    int result = 0;

    int index = entries.indexOf(sequence);
    if (index != -1) {
      // The old entry is removed before the check, so it does not collide with its own
      // replacement.
      entries.removeElement(sequence);
      totalLength -= sequence.getEncodedSize();

      if (noCheck) {
        result = insertEntryAt(cs, true, index);
        if (result != 0) {
          insertEntryAt(sequence, true, index);
        }
      } else {
        result = insertEntryAt(cs, false, index);

        // If the checked insert fails, the original entry is restored at the same position without
        // a check. The table is then unchanged, and the error code is returned.
        if (result != 0) {
          insertEntryAt(sequence, true, index);
        }
      }

      fireTableDataChanged();
    } else {
      // 3 means the entry to be replaced is not in the table.
      result = 3;
    }

    return result;
  }

  /**
   * Updates the value of a cell at a given row/column index
   */
  public void setValueAt(Object value, int row, int col) {
    ControlSequence cs = (ControlSequence) entries.elementAt(row);

    switch (col) {
    case 0:
      cs.setEnabled((Boolean) value);
      fireTableRowsUpdated(row, row);
      break;
    }
  }

  /**
   * Scans for errors and reports problems to the passed root node
   * 
   * @param root
   *          the root node of the diagnostics tree
   * @param cstList
   *          a Vector containing all loaded CSTs
   * @return true, if warnings were found
   */
  public boolean collectDiagnostics(DefaultMutableTreeNode root, Vector cstList) {
    warningCount = 0;
    errorCount = 0;

    boolean flush = false;
    boolean flushEnd = false;
    boolean trans = false;
    boolean transEnd = false;

    boolean selectCst = false;
    boolean selectCstOff = false;

    int i = 0;

    String prefix = ""; //$NON-NLS-1$

    // A table without any enabled entry gets a single warning, and the other checks are skipped.
    if (!hasEntries()) {
      warningCount++;
      i = 0;

      prefix = "CST: " + resourceBundle.getMessage("cstHasNoEntries1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      String temp = prefix + resourceBundle.getMessage("cstHasNoEntries2"); //$NON-NLS-1$

      FieldDescriptor fd = new FieldDescriptor(this, temp, 0, true);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
      return warningCount > 0;
    }

    Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      ControlSequence l = (ControlSequence) e.nextElement();
      if (!l.isEnabled()) {
        continue;
      }

      // i counts only enabled entries, so the number shown can differ from the table row.
      prefix = "Entry (" + i + "): " + l.getModeDescription() + " - "; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
      if (l.isInvalid()) {
        warningCount++;

        String temp = prefix + l.getErrorMessage();

        FieldDescriptor fd = new FieldDescriptor(this, temp, i, true);
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
        root.add(tn);

        prefix = "Entry (" + i + "): " + l.getModeDescription() + " - ";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      if (l.isSameAsInput()) {
        String temp = prefix + l.getErrorMessage();

        FieldDescriptor fd = new FieldDescriptor(this, temp, i, false);
        errorCount++;
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
        root.add(tn);

        prefix = "Entry (" + i + "): " + l.getModeDescription() + " - "; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
      }

      switch (l.getMode()) {
      case MODE_OUTPUT:
        if (!l.hasEndFlag()) {
          int flags = l.getAttributeBits();
          // Bit 2 of the attribute bits marks a start and bit 4 marks an end. Entries with the end
          // flag are not considered, and once set, each marker stays set.
          if (!flush) {
            flush = (flags & 2) != 0;
          }
          if (!flushEnd) {
            flushEnd = (flags & 4) != 0;
          }
        }
        break;

      case 4:
        if (!l.hasEndFlag()) {
          int flags = l.getAttributeBits();
          if (!trans) {
            trans = (flags & 2) != 0;
          }
          if (!transEnd) {
            transEnd = (flags & 4) != 0;
          }
        }
        break;

      case 5:
        String temp = l.getOutput().trim();
        if (temp.length() > CharacterSequenceTable.NAME_LENGTH) {
          errorCount++;

          String s = prefix + resourceBundle.getMessage("cstNameToLong1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
          s += resourceBundle.getMessage("cstNameToLong2"); //$NON-NLS-1$

          FieldDescriptor fd = new FieldDescriptor(this, s, i, false);
          DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
          root.add(tn);

          // A name that is too long is cut to NAME_LENGTH - 1 characters, the same way setName
          // does, before it is compared with this table and the loaded tables.
          temp = temp.substring(0, CharacterSequenceTable.NAME_LENGTH - 1);

          prefix = "Entry (" + i + "): " + l.getModeDescription() + " - ";//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }

        if (this.name.equals(temp)) {
          warningCount++;
          String s = prefix + resourceBundle.getMessage("cstNameEqualsOutput1") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
          s += resourceBundle.getMessage("cstNameEqualsOutput2"); //$NON-NLS-1$

          FieldDescriptor fd = new FieldDescriptor(this, s, i, true);
          DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
          root.add(tn);
          prefix = "Entry (" + i + "): " + l.getModeDescription() + " - "; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
          // Matching this table's own name ends the checks for the entry, so no "does not exist"
          // warning follows.
          break;
        }

        Enumeration cstEnum = cstList.elements();
        boolean found = false;
        while (cstEnum.hasMoreElements()) {
          CharacterSequenceTable cst = (CharacterSequenceTable) cstEnum.nextElement();
          if (temp.equals(cst.name)) {
            found = true;
          }
        }

        if (!found) {
          warningCount++;

          String s = prefix + resourceBundle.getMessage("cstDoesNotExist1") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
          s += resourceBundle.getMessage("cstDoesNotExist2"); //$NON-NLS-1$

          FieldDescriptor fd = new FieldDescriptor(this, s, i, true);
          DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
          root.add(tn);

          prefix = "Entry (" + i + "): " + l.getModeDescription() + " - "; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
        break;

      case 7:
        selectCst = true;
        break;

      case 8:
        selectCstOff = true;
        break;
      }

      i++;
    }

    // A start without an end counts as a warning. An end without a start counts as an error.
    if (flush == true && flushEnd == false) {
      warningCount++;
      // Flush start without end

      prefix = "CST: Flush Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("startWithoutEnd1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("startWithoutEnd2");//$NON-NLS-1$

      String label = prefix;
      // Table-wide findings use the count of enabled entries as their index.
      FieldDescriptor fd = new FieldDescriptor(this, label, i, true);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    } else if (flushEnd == true && flush == false) {
      errorCount++;

      // Flush end without start
      prefix = "CST: Flush Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("endWithoutStart1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("endWithoutStart2");//$NON-NLS-1$

      String label = prefix;
      FieldDescriptor fd = new FieldDescriptor(this, label, i, false);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    }

    if (trans == true && transEnd == false) {
      warningCount++;

      // Transparent start without end
      prefix = "CST: Transparent Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("startWithoutEnd1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("startWithoutEnd2");//$NON-NLS-1$

      String label = prefix;
      FieldDescriptor fd = new FieldDescriptor(this, label, i, true);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    } else if (transEnd == true && trans == false) {
      errorCount++;

      // Transparent end without start
      prefix = "CST: Transparent Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("endWithoutStart1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("endWithoutStart2");//$NON-NLS-1$
      String label = prefix;
      FieldDescriptor fd = new FieldDescriptor(this, label, i, false);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    }

    // Either half of the Select CST pair without the other counts as an error.
    if (selectCst == true && selectCstOff == false) {
      errorCount++;

      // CstOn without CstOff
      prefix = "CST: Select CST Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("cstOnWithoutCstOff1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("cstOnWithoutCstOff2");//$NON-NLS-1$

      String label = prefix;
      FieldDescriptor fd = new FieldDescriptor(this, label, i, false);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    } else if (selectCstOff == true && selectCst == false) {
      errorCount++;

      // CstOff without CstOn
      prefix = "CST: Select CST Mode, ";//$NON-NLS-1$
      prefix += resourceBundle.getMessage("endWithoutStart1") + " - ";//$NON-NLS-1$ //$NON-NLS-2$
      prefix += resourceBundle.getMessage("endWithoutStart2");//$NON-NLS-1$

      String label = prefix;
      FieldDescriptor fd = new FieldDescriptor(this, label, i, false);
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fd, false);
      root.add(tn);
    }

    return warningCount > 0;
  }

  // dialog routines **************************************

  /**
   * Opens a dialog for editing the CST extended attributes
   * 
   * @param parent
   *          the parent frame
   * @return true, if the CST has been successfully edited
   */
  public boolean showEditor(JFrame parent) {
    boolean result = false;
    try {
      EditInfoDialog infoEditor = new EditInfoDialog(this, parent);
      infoEditor.buildContent();
      infoEditor.setVisible(true);

      // Any exception while building or showing the dialog is printed, and the method returns
      // false.
      result = infoEditor.isValid();
    } catch (Exception x) {
      System.out.println(x);
    }

    return result;
  }

  /**
   * Returns the string representation of the CST
   * 
   * @return the CST name followed by number of entries within the CST in par.
   */
  public String toString() {
    return name + " (" + entries.size() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public int getVersion() {
    return version;
  }

  public int getSubVersion() {
    return subVersion;
  }

  public String describe() {
    String result = "EMUL: "; //$NON-NLS-1$

    for (int i = 0; i < EMULATIONS.length; i++) {
      if ((emulationFlags & EMULATIONS[i].getCount()) != 0) {
        result += EMULATIONS[i].getName() + "|"; //$NON-NLS-1$
      }
    }

    result += "AR: " + ((autoReset) ? // $NON-NLS-1$
        resourceBundle.getString("enabled") : resourceBundle.getString("disabled")) + "|"; //$NON-NLS-2$//$NON-NLS-2$ //$NON-NLS-3$
    result += "LM: " + dateFormat.format(new Date(lastModified)); //$NON-NLS-1$

    return result;
  }

  /**
   * Modeless dialog for editing CST information
   */
  static class EditInfoDialog extends BaseDialog {
    MessageBundle bundle;
    JCheckBox autoResetBox;
    JTextArea memoArea;
    private final CharacterSequenceTable table;

    JFrame owner = null;
    int selectedFlags = FLAG_LPP;

    public EditInfoDialog(CharacterSequenceTable cst, JFrame parent) {
      super(parent);
      table = cst;
      bundle = CstManager.resources;

      autoResetBox = new JCheckBox(bundle.getString("autoReset")); //$NON-NLS-1$
      memoArea = new JTextArea();

      owner = parent;

      memoArea.setLineWrap(true);
      memoArea.setWrapStyleWord(true);
    }

    public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      String cmd = ae.getActionCommand();

      try {
        if (source instanceof JRadioButton) {
          // A radio choice replaces all flags with the single bit of that emulation, so only one
          // emulation is stored.
          selectedFlags = EMULATIONS[Integer.parseInt(cmd)].getCount();
        } else if (source instanceof JButton) {
          if (cmd.equals("ok")) { // $NON-NLS-1$
            table.emulationFlags = selectedFlags;
            table.autoReset = autoResetBox.isSelected();

            table.memo = memoArea.getText();
            table.memo = table.memo.trim();
            // The memo is trimmed and capped at 1024 characters. An odd length gets a trailing
            // space, so write() can declare its size as length / 2 shorts. For example, 5
            // characters become 6, which is declared as 3.
            int len = Math.min(1024, table.memo.length());

            table.memo = table.memo.substring(0, len);
            if ((table.memo.length() % 2) != 0) {
              table.memo += " "; //$NON-NLS-1$
            }

            table.lastModified = System.currentTimeMillis();
            // valid is set only on OK. Cancel leaves it false, so showEditor reports no edit.
            valid = true;
            setVisible(false);
          } else {
            setVisible(false);
          }
        }
      } catch (Exception x) {
        System.out.println(x);
      }
    }

    public void buildContent() throws Exception {
      setTitle(bundle.getTitle("editInfo") + " - [" + table.name + "]"); //$NON-NLS-1$ //$NON-NLS-2$

      autoResetBox.setSelected(table.autoReset);

      BitScrambler.resetTableIndex();

      selectedFlags = table.emulationFlags;

      JTabbedPane settingsPane = new JTabbedPane(JTabbedPane.TOP);

      // settings
      JPanel lPanel = new JPanel(new GridLayout(0, 2, 30, 0));
      ButtonGroup bGroup = new ButtonGroup();

      lPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("selectEmulation")));
      for (int i = 0; i < EMULATIONS.length; i++) {
        AbstractButton bBox = new JRadioButton(EMULATIONS[i].getName());
        bBox.setActionCommand("" + i); //$NON-NLS-1$

        bGroup.add(bBox);
        bBox.setSelected((selectedFlags & EMULATIONS[i].getCount()) != 0);
        bBox.addActionListener(this);

        lPanel.add(bBox);
      }
      Container lGlobal = new JPanel(new GridBagLayout());
      lGlobal.add(lPanel, new GridBagConstraintsCreator(0, 0, 1, 5, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 0), 0, 0));
      lGlobal.add(autoResetBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 5, 12), 0, 0));
      settingsPane.add(bundle.getString("general"), lGlobal);
      // memo
      settingsPane.add(bundle.getString("memo"), new JScrollPane(memoArea));

      addContent(settingsPane, BorderLayout.CENTER);

      pack();
      WindowLocator.centerOnFrame(owner, this);

      // The memo text is set after pack(), so its length does not influence the initial dialog
      // size.
      memoArea.setText(table.memo);
    }
  }
}

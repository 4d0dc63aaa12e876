package com.dalvivik.pma.cell;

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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.ButtonDialog;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.session.SessionCipher;

/**
 * The CharacterSequenceTable class is a table model holding a list of Command objects together with the table
 * name, emulation flags, comment, password and auto reset flag.
 */
public class CharacterSequenceTable extends AbstractTableModel implements Cloneable {

  static MessageBundle messages = CstManager.resources;

  public final static int BUFFER_SIZE = 8192;

  public final static int   MAX_PASSWORD_LENGTH    = 16;
  public final static int   FIELD_WIDTH            = 8;
  public final static int   SEQ_MODE_NONE          = 0;
  public final static int   SEQ_MODE_ONE           = 1;
  public final static int   SEQ_MODE_TWO           = 2;
  public final static int   SEQ_MODE_THREE         = 3;
  public final static int   SEQ_MODE_FOUR          = 4;

  public final static int TYPE_COUNTS      = 0;
  public final static int TYPE_EMULATION   = 1;
  public final static int TYPE_COMMENT     = 2;
  public final static int TYPE_PASSWORD    = 3;
  public final static int TYPE_AUTO_RESET  = 4;
  public final static int TYPE_TIMESTAMP   = 5;

  public final static int LPP_FLAG   = 1;
  public final static int PGL_FLAG   = 2;
  public final static int VGL_FLAG   = 4;
  public final static int CTHI_FLAG  = 8;
  public final static int PCL2_FLAG  = 16;
  public final static int LG_FLAG    = 32;
  public final static int ANSI_FLAG  = 64;
  public final static int FLAG_128   = 128;
  public final static int PPL_FLAG   = 256;
  public final static int FLAG_512   = 512;
  public final static int PCL5_FLAG  = 1024;

  final static ProductInfo[] emulationModes =
    {new ProductInfo("LPP",   LPP_FLAG),
     new ProductInfo("PGL",   PGL_FLAG),
     new ProductInfo("VGL",   VGL_FLAG),
     new ProductInfo("CTHI",  CTHI_FLAG),
     new ProductInfo("PCL2",  PCL2_FLAG),
     new ProductInfo("LG",    LG_FLAG),
     new ProductInfo("ANSI",  ANSI_FLAG),
     new ProductInfo("PPL",   PPL_FLAG),
     new ProductInfo("PCL5",  PCL5_FLAG)
    };

  private int             emulationFlags   = LPP_FLAG;
  private String          comment          = "";
  private String          encodedPassword  = "";
  private boolean         autoReset        = false;
  private DateFormat      dateFormat       = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
  private long            lastModified     = System.currentTimeMillis();

  private static String[] columnNames      = {CharacterSequenceTable.messages.getLabel ("input"), CharacterSequenceTable.messages.getLabel ("mode"), CharacterSequenceTable.messages.getLabel ("output")};

  // Validation stuff
  private int errorCount   = 0;
  private int warningCount = 0;

  private String             name        = CstManager.resources.getLabel ("default");
  private int                totalLength = 0;

  private Vector             entries      = new Vector();
  private Vector             spareEntries = new Vector();

  private boolean active = true;
  private int     maxRevision = 1;
  private int     revision = 0;

  /**
   * Check if this table is automatically reset.
   *
   * @return auto reset flag
   */
  public boolean isAutoReset() {
    return autoReset;
  }

  /**
   * Returns the number of entries in the CST.
   *
   * @return number of entries
   */
  public int getRowCount() {
    return entries.size();
  }

  /**
   * Returns the number of columns used by the table.
   *
   * @return number of colums
   */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Returns the name of the column specified.
   *
   * @param column
   *            the column to get the name from
   * @return the column name
   */
  public String getColumnName(int column) {
    return columnNames[column];
  }

  /**
   * Returns the class type of the object used to represent the contents of the table.
   *
   * @param column
   *            the column to get the type
   * @return the class type
   */
  public Class getColumnClass(int column) {
    // The column class is taken from row 0. getValueAt returns a fresh Command when the
    // table is empty, so this works even with no rows.
    return this.getValueAt(0, column).getClass();
  }

  /**
   * Returns true if the cell at row,column is editable.
   *
   * @param row
   *            row index
   * @param column
   *            column index
   * @return true if the cell is editable, false otherwise
   */
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /**
   * Returns the value at the row, column position in the CharacterSequenceTable.
   *
   * @param row
   *            row index
   * @param column
   *            column index
   * @return the value
   */
  public Object getValueAt(int row, int column) {
    Command value = null;

    if (row >= 0 && row < entries.size()) {
      value = (Command) entries.elementAt(row);
    }

    else {
      value = new Command();
    }

    return value;
  }

  /**
   * Constructs a CharacterSequenceTable object doing nothing.
   */
  public CharacterSequenceTable() {
    super();
  }

  /**
   * Creates a CharacterSequenceTable object from a byte array.
   *
   * @param data
   *            contains the CharacterSequenceTable data
   */
  public CharacterSequenceTable(byte[] data) {
    this(data, 0);
  }

  /**
   * Creates a CharacterSequenceTable object from a byte array at a given offset.
   *
   * @param data
   *            contains the CharacterSequenceTable data
   */
  public CharacterSequenceTable(byte[] data, int offset) {
    super();

    try {
      this.load(data, offset);

    }

    catch (Exception exc) {
      System.out.println("Constructor CharacterSequenceTable(byte [] data, int offset) - " + exc);
    }
  }

  /**
   * Creates a CharacterSequenceTable object reading in the data from inStream.
   */
  public CharacterSequenceTable(DataInputStream inStream) throws IOException {
    super();
    this.readFrom(inStream);
  }

  /**
   * Creates a CharacterSequenceTable object with a given name.
   *
   */
  public CharacterSequenceTable(String name) {
    super();
    this.name = name;
  }

  /**
   * Method to remove all of the CharacterSequenceTable data.
   *
   */
  public void reset() {
    maxRevision = 1;
    revision = 0;
    clearEntries();
    emulationFlags  = LPP_FLAG;
    comment         = "";
    encodedPassword = "";
    autoReset       = false;
    this.lastModified = System.currentTimeMillis();
  }

  /**
   * Remove all of the entries in the CharacterSequenceTable.
   */
  public void clearEntries() {
    entries.removeAllElements();
    totalLength = 0;
    warningCount = 0;
    errorCount = 0;
    this.fireTableDataChanged();
    this.lastModified = System.currentTimeMillis();
  }

  /**
   * Write the table data to a stream.
   */
  public void write(DataOutputStream outStream) throws IOException {
    int n;

    // The revision counters are reset before the write so that the trailing counts field reflects
    // only the entries written in this call.
    maxRevision = 1;
    revision = 0;

    byte[] nameBuf = new byte[FIELD_WIDTH];
    // Copies only as many bytes as the name has chars, capped at FIELD_WIDTH (8); the rest of
    // nameBuf stays zero, so a short name is zero-padded and readFrom's trim() strips the padding
    // again.
    System.arraycopy(name.getBytes(), 0, nameBuf, 0, Math.min(nameBuf.length, name.length()));
    // stream name
    outStream.write(nameBuf);
    // stream counts
    outStream.writeShort(countHeaderEntries());
    // These three shorts fill the rest of the fixed header. readFrom reads and discards the same
    // three shorts.
    outStream.writeShort(0);
    outStream.writeShort(0);
    outStream.writeShort(0);
    // stream flags
    writeField(outStream, TYPE_EMULATION, 2);
    // stream autoReset
    writeField(outStream, TYPE_AUTO_RESET, 1);
    // stream lastModified
    writeField(outStream, TYPE_TIMESTAMP, 4);
    // stream comment
    if (comment.length() > 0) {
      // The length field counts 16-bit words of the encoded comment bytes. An odd byte count is
      // rounded up and writeField pads the last word with a space.
      writeField(outStream, TYPE_COMMENT, ((comment.getBytes().length + 1) / 2));
    }
    // stream password
    if (encodedPassword.length() > 0) {
      // Same word count as the comment: the encoded password length is halved, so an odd-length
      // encoded string would declare one byte less than writeField then writes.
      writeField(outStream, TYPE_PASSWORD, (encodedPassword.length() / 2));
    }
    // stream entries
    n = entries.size();

    for (int i = 0; i < n; i++) {
      maxRevision = Math.max(((Command) entries.elementAt(i)).write(outStream), maxRevision);
    }
    // stream null entry
    writeField(outStream, TYPE_COUNTS, 2);
  }

  /**
   * Convert data to writable byte array.
   */
  public byte[] getData() {
    byte[] result = null;

    try {
      ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(BUFFER_SIZE);
      this.write(new DataOutputStream(bufferStream));
      result = bufferStream.toByteArray();

    }

    catch (IOException exc) {
      System.out.println("byte [] CharacterSequenceTable.getData() - " + exc);
    }

    return result;
  }

  /**
   * Count entries for header field.
   */
  private int countHeaderEntries() {
    // The 4 stands for the fixed fields that write() always emits: emulation, auto reset,
    // timestamp and the trailing counts field.
    int n = 4;
    n += entries.size();

    if (comment.length() > 0) {
      n++;
    }

    if (encodedPassword.length() > 0) {
      n++;
    }

    return n;
  }

  /**
   * Write field into stream.
   */
  private void writeField(DataOutputStream out, int type, int length) throws IOException {
    // Each field record has a 4-short header: control, length in words, data type 1024 and field
    // id. readFrom recognises header fields by the 1024 data type in the third short.
    out.writeShort(1); // Control
    out.writeShort(length);
    out.writeShort(1024); // DataType
    out.writeShort(type); // FieldId

    switch (type) {
    case TYPE_EMULATION:
      out.writeInt(emulationFlags); // Emulation Id Field Data
      break;

    case TYPE_COMMENT:
      byte[] commentBytes = comment.getBytes();
      out.write(commentBytes);
      if ((commentBytes.length % 2) != 0) {
        out.write(' ');
      }
      break;

    case TYPE_PASSWORD:
      out.write(encodedPassword.getBytes());
      break;

    case TYPE_AUTO_RESET:
      out.writeShort((autoReset) ? 1 : 0);
      break;

    case TYPE_TIMESTAMP:
      out.writeLong(lastModified);
      break;

    case TYPE_COUNTS:
      out.writeShort(maxRevision);
      out.writeShort(revision);
      break;

    default:
      // An unknown type writes length * 2 zero bytes, so the declared length still matches the
      // bytes that follow.
      out.write(new byte[length * 2]);
      break;
    }
  }

  /**
   * Copy data of another CharacterSequenceTable.
   */
  public void copyFrom(CharacterSequenceTable src) throws IOException {
    name            = src.name;
    maxRevision     = src.maxRevision;
    revision        = src.revision;
    // The entries Vector is copied, so adding or removing entries in either table does not
    // affect the other.
    entries         = new Vector(src.entries);
    emulationFlags  = src.emulationFlags;
    comment         = src.comment;
    encodedPassword = src.encodedPassword;
    autoReset       = src.autoReset;
    lastModified    = src.lastModified;
    totalLength     = src.totalLength;
    this.fireTableDataChanged();
  }

  /**
   * Load CST entries from a byte array.
   */
  public void load(byte[] buffer, int offset) throws IOException {
    this.readFrom(new DataInputStream(new ByteArrayInputStream(buffer, offset, buffer.length - offset)));
  }

  /**
   * Read data from stream
   */
  public void readFrom(DataInputStream inStream) throws IOException {
    // reset to default
    this.reset();

    // read name (8 bytes)
    byte[] nameBuf = new byte[FIELD_WIDTH];
    inStream.read(nameBuf);
    this.setName(new String(nameBuf).trim());

    // read CST counts
    int entryCount = inStream.readUnsignedShort();
    inStream.readUnsignedShort();
    inStream.readUnsignedShort();
    // read unused
    inStream.readUnsignedShort();

    // read entries
    for (int ii = 0; ii < entryCount; ii++) {
      int inputTupleLength = inStream.readUnsignedShort();
      int outputTupleLength = inStream.readUnsignedShort();
      int opcodeRaw = inStream.readUnsignedShort();

      // header fields carry the data type 1024
      if ((opcodeRaw & 0xc00) == 1024) {
        // The second short of a header field is its length in 16-bit words, so it is doubled to
        // give the byte length that readField uses for comments, passwords and unknown fields.
        this.readField(inStream, outputTupleLength * 2);
      }

      else {
        // assemble sequence entry
        byte[] insBuf = new byte[inputTupleLength * 2];
        byte[] outsBuf = new byte[outputTupleLength * 2];
        inStream.read(insBuf);
        inStream.read(outsBuf);

        Command seqEntry = new Command(insBuf, (short) opcodeRaw, outsBuf);
        // add entry in CST
        this.appendEntry(seqEntry);
      }
    }

    // fire CST data available
    this.fireTableDataChanged();
  }

  /**
   * Read field from stream.
   */
  private void readField(DataInputStream inStream, int blockLength) throws IOException {
    // read type
    int type = inStream.readUnsignedShort();

    // depending on type...
    switch (type) {
    case TYPE_EMULATION:
      // process emulation flag
      // if type is EMULATION type
      emulationFlags = inStream.readInt(); // 4 bytes only
      break;

    case TYPE_PASSWORD:
      // process password string
      // if type is PASSWORD type keep..
      byte[] pwStr = new byte[blockLength];
      inStream.read(pwStr);
      encodedPassword = new String(pwStr);
      break;

    case TYPE_COMMENT:
      // process comment string
      // if type is COMMENT type keep..
      byte[] commentStr = new byte[blockLength];
      inStream.read(commentStr);
      comment = new String(commentStr);
      break;

    case TYPE_AUTO_RESET:
      autoReset = (inStream.readUnsignedShort() == 1);
      break;

    case TYPE_TIMESTAMP:
      lastModified = inStream.readLong();
      break;

    case TYPE_COUNTS:
      maxRevision = inStream.readUnsignedShort();
      revision = inStream.readUnsignedShort();
      break;

    default:
      // unknown field, skip its data
      byte[] skipBuf = new byte[blockLength];
      inStream.read(skipBuf);
      break;
    }
  }

  protected void setActive(boolean activeFlag) {
    active = activeFlag;
  }

  protected boolean isActive() {
    return active;
  }

  /**
   * Method to rename the CharacterSequenceTable.
   *
   * @param name
   *            - new name for the CharacterSequenceTable
   */
  public void setName(String name) {
    // Names longer than FIELD_WIDTH are cut to FIELD_WIDTH - 1 characters. A 10-character name
    // therefore becomes 7 characters, while a name of exactly 8 is kept whole.
    this.name = (name.length() > FIELD_WIDTH) ? name.substring(0, FIELD_WIDTH - 1) : name;
    this.lastModified = System.currentTimeMillis();
  }

  /**
   * Method to return the CharacterSequenceTable name.
   *
   * @return name - return the CST name
   */
  public String getName() {
    return name;
  }

  /**
   * Get current warning count.
   */
  public int getWarningCount() {
    return warningCount;
  }

  /**
   * Get current error count.
   */
  public int getErrorCount() {
    return errorCount;
  }

  /**
   * Method to get the encoded protection password for this CST.
   */
  public String getEncodedPassword() {
    return encodedPassword;
  }

  protected void setEncodedPassword(String pw) {
    encodedPassword = pw;
    lastModified = System.currentTimeMillis();
  }

  /**
   * Get the CST length including the header fields.
   */
  public int computeSize() {
    int length = this.getHeaderSize();
    length += 6;
    length += 6;
    length += 8;
    length += 5;

    if (comment.length() > 0) {
      length += 4 + (comment.length() / 2);
    }

    if (encodedPassword.length() > 0) {
      length += 4 + (encodedPassword.length() / 2);
    }

    return length;
  }

  /**
   * Get length of CST without the header fields.
   */
  public int getHeaderSize() {
    return 8 + totalLength;
  }

  /**
   * Get length of CST in bytes.
   */
  public int getRawSize() {
    return this.getHeaderSize() * 2;
  }

  /**
   * Add a Command.
   */
  public int addEntry(Command entry) {
    return this.insertEntry(entry, entries.size());
  }

  /**
   * Append a Command.
   */
  public int appendEntry(Command entry) {
    return this.insertEntryAt(entry, true, entries.size());
  }

  /**
   * Put a Command at certain position.
   */
  public void putEntry(Command entry, int pos) {
    this.insertEntryAt(entry, true, pos);
  }

  /**
   * Add a Command at the first position, checking it for conflicts.
   */
  public int tryAddEntry(Command entry) {
    return this.addEntryChecked(entry, false);
  }

  /**
   * Insert a Command.
   */
  public int insertEntry(Command entry, int pos) {
    return this.insertEntryAt(entry, false, pos);
  }

  /**
   * Add a new entry in the CharacterSequenceTable. The basic rules for adding entries are:
   * <p>
   * <ul>
   * <li>The entry is not empty.
   * <li>the CST limit is not reached.
   * <li>the entry has no conflict with existing entries in the CST, unless autoAdd is set.
   * </ul>
   *
   * @param entry
   *            a reference to a Command object.
   * @return a status code
   */
  public int addEntryChecked(Command entry, boolean autoAdd) {
    return this.insertEntryAt(entry, autoAdd, 0);
  }

  /**
   * insert at position.
   */
  private int insertEntryAt(Command entry, boolean autoAdd, int pos) {
    // Status codes: 0 added, 1 size limit reached, 2 input conflict, 4 null entry. replaceEntry
    // adds 3 for an entry not found.
    int result = 0;

    if (entry != null) {
      // compute the byte length of the sequence entry provided..
      int seqLength = entry.getEncodedLength() + totalLength;

      // The total encoded length of all entries must stay below 8176. When the new entry would
      // reach that limit it is rejected with status 1 and nothing changes.
      if (seqLength < 8176) {
        int cnt = entries.size();

        // check position
        pos = pos < 0 ? 0 : (pos > cnt ? cnt : pos);

        int ii = 0;

        if (!autoAdd) {
          int comparison = -1;

          // Duplicate check: an entry whose inputs compare equal to any existing entry is rejected
          // with status 2. When autoAdd is set this check is skipped, so duplicates are allowed.
          while (ii < cnt) {
            comparison = entry.compareInputs((Command) entries.elementAt(ii++));

            if (comparison == 0) {
              ii--; // since ii incremented already
              cnt = 0;

              break;
            }
          }

          // comparison stays -1 when the table is empty, so the first entry is always accepted.
          if (comparison != 0) {
            entry.validate();
            entries.insertElementAt(entry, pos); // Insert in vector
            totalLength = seqLength; // Increment total length
            this.fireTableRowsInserted(pos, pos);
            this.lastModified = System.currentTimeMillis();
          }

          else {
            result = 2; // conflict with an existing entry
          }
        }

        else {
          entry.validate();
          entries.insertElementAt(entry, pos); // Insert in vector
          totalLength = seqLength; // Increment total length
          this.fireTableRowsInserted(pos, pos);
          this.lastModified = System.currentTimeMillis();
        }
      }

      else {
        result = 1; // CST limit reached
      }
    }

    else {
      result = 4; // no entry
    }

    return result;
  }

  /**
   * This method removes an entry from the CST at index.
   *
   * @param index
   *            is the position in the vector the entry is at..
   */
  public void removeEntry(int index) {
    int cnt = entries.size();
    // An index that clamping would change is ignored. The clamp still allows index == size, and
    // elementAt then throws for that index.
    int clamped = (index > cnt) ? cnt : ((index < 0) ? 0 : index);

    if (index == clamped) {
      Command oldEntry = (Command) entries.elementAt(index);
      totalLength -= oldEntry.getEncodedLength();
      entries.removeElementAt(index);
      this.fireTableRowsDeleted(index, index);
      this.lastModified = System.currentTimeMillis();
    }
  }

  /**
   * Remove Command's from the CST at the index(es), from the last index to the first.
   *
   * @param indices
   *            an array of indices to the entries.
   */
  public void removeEntries(int[] indices) {
    // Indices are removed from last to first, so that earlier removals do not shift the positions
    // still to be removed. This assumes the array is sorted in ascending order.
    for (int ii = indices.length; ii > 0; ii--) {
      this.removeEntry(indices[ii - 1]);
    }
  }

  /**
   * Get copies of the Command's from the CST at the index(es).
   *
   * @param indices
   *            an array of indices to the entries.
   * @return entryList contains copies of the entries. This can be later used to insert at (other) CST's.
   */
  public Vector getEntries(int[] indices) {
    Vector entryList = new Vector();

    for (int ii = 0; ii < indices.length; ++ii) {
      Command origEntry = this.getEntry(indices[ii]);
      Object tempEntry = origEntry.clone();
      entryList.addElement(tempEntry);
    }

    return entryList;
  }

  /**
   * This method returns the list of entries.
   */
  public Vector entryList() {
    return entries;
  }

  /**
   * This method returns the Command at index.
   *
   * @param index
   *            is the position in the vector the entry is at..
   */
  public Command getEntry(int index) {
    int cnt = entries.size();
    // The index is clamped into 0..size, so an out-of-range index returns the first entry rather
    // than the requested one, and an index equal to size still throws.
    index = (index > cnt) ? cnt : ((index < 0) ? 0 : index);
    return (Command) entries.elementAt(index);
  }

  /**
   * Replaces an existing Command. This method preserves the position of the entry in the CST. If the new entry
   * cannot be inserted, oldEntry is reinserted.
   *
   * @return a status value.
   */
  public int replaceEntry(Command oldEntry, Command newEntry, boolean autoAdd) {
    int result = 0;
    int index = entries.indexOf(oldEntry);

    if (index != -1) {
      // The old entry's length is taken out of totalLength before the reinsert, so the 8176 limit
      // is checked against the table without it.
      entries.removeElement(oldEntry);
      totalLength -= oldEntry.getEncodedLength();

      if (autoAdd) {
        result = insertEntryAt(newEntry, true, index);

        if (result != 0) {
          insertEntryAt(oldEntry, true, index);
        }
      }

      else {
        // check error status
        result = insertEntryAt(newEntry, false, index);

        // When the new entry is rejected, the old entry goes back at its original index with
        // autoAdd set, so the restore cannot fail on a conflict.
        if (result != 0) {
          insertEntryAt(oldEntry, true, index);
        }
      }

      this.fireTableDataChanged();
    }

    else {
      result = 3; // entry not found
    }

    return result;
  }

  /**
   * Sets the value at the row, column location.
   *
   * @param value
   *            to be set at column row
   */
  public void setValueAt(Object value, int row, int column) {
    Command entry = (Command) entries.elementAt(row);

    switch (column) {
    case 0:
      entry.setInputs((Vector) value);
      break;

    case 1:
      entry.setOpcode(((Integer) value).shortValue());
      break;

    case 2:
      entry.setOutputs((Vector) value);
      break;

    default:
      break;
    }
  }

  public boolean validate(DefaultMutableTreeNode root, Vector cstEntries) {
    errorCount = 0;
    warningCount = 0;

    boolean transModeStart = false;
    boolean transModeEnd = false;

    boolean cstModeStart = false;
    boolean cstModeEnd = false;

    boolean selectCstOn = false;
    boolean selectCstOff = false;

    int modeCount = 0;
    char lastChar = ' ';
    String seqDsc = "";

    // first check that there is at least one sequence
    int n = entries.size();

    // A table without entries gets one warning and returns at once, so none of the mode checks
    // below run for it.
    if (n < 1) {
      // report warning
      warningCount++;
      String errStr = messages.getMessage("cstHasNoEntries1");
      seqDsc = "CST: ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("cstHasNoEntries2");
      ListEntry theReport = new ListEntry(this, errStr, 0, false);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);

      return (errorCount > 0);
    }

    // now check for sequence errors
    Enumeration entriesEnum = entries.elements();

    for (int i = 0; entriesEnum.hasMoreElements(); i++) {
      Command entry = (Command) entriesEnum.nextElement();
      seqDsc = "Entry (" + i + "): ";
      seqDsc = seqDsc + entry.describe();
      seqDsc += " - ";

      if (entry.isError()) {
        // add node to report panel
        errorCount++;
        String errStr = entry.getMessage();
        errStr = seqDsc + errStr;
        ListEntry theReport = new ListEntry(this, errStr, i, true);
        DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
        root.add(theNode);
        seqDsc = "Entry (" + i + "): ";
        seqDsc = seqDsc + entry.describe();
        seqDsc += " - ";
      }

      if (entry.isWarning()) {
        // add node to report panel
        String errStr = entry.getMessage();
        errStr = seqDsc + errStr;
        ListEntry theReport = new ListEntry(this, errStr, i, false);
        warningCount++;
        DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
        root.add(theNode);
        seqDsc = "Entry (" + i + "): ";
        seqDsc = seqDsc + entry.describe();
        seqDsc += " - ";
      }

      switch (entry.getOpcode()) {
      case 3: // flush mode

        if (!entry.isEndPresent()) {
          // Bit 2 of the last attribute marks a mode start and bit 4 marks a mode end. Each flag
          // latches once it is true, and the pairs are compared after the loop.
          int data = entry.getLastAttribute();

          if (!transModeStart) {
            transModeStart = ((data & 2) != 0) ? true : false; // mode start
          }

          if (!transModeEnd) {
            transModeEnd = ((data & 4) != 0) ? true : false; // mode end
          }
        }

        break;

      case 4: // transparent mode

        if (!entry.isEndPresent()) {
          int data = entry.getLastAttribute();

          if (!cstModeStart) {
            cstModeStart = ((data & 2) != 0) ? true : false; // mode start
          }

          if (!cstModeEnd) {
            cstModeEnd = ((data & 4) != 0) ? true : false; // mode end
          }
        }

        break;

      case 5: // select CST by name
        String printerName = entry.getOutputString();
        printerName = printerName.trim();

        // An over-long target name is cut to FIELD_WIDTH - 1 characters, the same rule setName
        // applies, before it is compared with the table names.
        if (printerName.length() > FIELD_WIDTH) {
          warningCount++;
          String errStr = messages.getMessage("cstNameToLong1");
          errStr = seqDsc + errStr + " - ";
          errStr += messages.getMessage("cstNameToLong2");
          ListEntry theReport = new ListEntry(this, errStr, i, false);
          DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
          root.add(theNode);
          printerName = printerName.substring(0, FIELD_WIDTH - 1);
          seqDsc = "Entry (" + i + "): ";
          seqDsc = seqDsc + entry.describe();
          seqDsc += " - ";
        }

        // A table selecting itself by name is an error, and only other names are looked up in
        // cstEntries.
        if (name.equals(printerName)) {
          errorCount++;
          String errStr = messages.getMessage("cstNameEqualsOutput1");
          errStr = seqDsc + errStr + " - ";
          errStr += messages.getMessage("cstNameEqualsOutput2");
          ListEntry theReport = new ListEntry(this, errStr, i, true);
          DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
          root.add(theNode);
          seqDsc = "Entry (" + i + "): ";
          seqDsc = seqDsc + entry.describe();
          seqDsc += " - ";
        }

        else {
          Enumeration cstNamesEnum = cstEntries.elements();
          boolean ok = false;

          while (cstNamesEnum.hasMoreElements()) {
            CharacterSequenceTable cst = (CharacterSequenceTable) cstNamesEnum.nextElement();

            if (printerName.equals(cst.name)) {
              ok = true;
            }
          }

          if (!ok) {
            errorCount++;
            String errStr = messages.getMessage("cstDoesNotExist1");
            errStr = seqDsc + errStr + " - ";
            errStr += messages.getMessage("cstDoesNotExist2");
            ListEntry theReport = new ListEntry(this, errStr, i, true);
            DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
            root.add(theNode);
            seqDsc = "Entry (" + i + "): ";
            seqDsc = seqDsc + entry.describe();
            seqDsc += " - ";
          }
        }

        break;

      case 7: // select CST on
        selectCstOn = true;
        break;
      case 8: // select CST off
        selectCstOff = true;
        break;

      case 10: // reply mode
        modeCount++;

        // Every reply mode entry must begin with the same first character as the first one.
        // charAt(0) assumes the input string is not empty.
        if (modeCount == 1) {
          lastChar = entry.getInputString().charAt(0);
        }

        else {
          char currentChar = entry.getInputString().charAt(0);

          if (lastChar != currentChar) {
            errorCount++;
            String errStr = messages.getMessage("firstCharMismatch1");
            errStr = seqDsc + errStr + " - ";
            errStr += messages.getMessage("firstCharMismatch2");
            ListEntry theReport = new ListEntry(this, errStr, i, true);
            DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
            root.add(theNode);
            seqDsc = "Entry (" + i + "): ";
            seqDsc = seqDsc + entry.describe();
            seqDsc += " - ";
          }
        }

        break;

      default:
        break;
      } // end of switch

    } // end of for

    // now check for FLUSH MODE start/end
    if (transModeStart && !transModeEnd) {
      errorCount++;
      String errStr = messages.getMessage("startWithoutEnd1");
      seqDsc = "CST: Flush Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("startWithoutEnd2");
      // Table-level reports use n, one past the last entry index, as their row.
      ListEntry theReport = new ListEntry(this, errStr, n, true);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    else if (transModeEnd && !transModeStart) {
      warningCount++;
      String errStr = messages.getMessage("endWithoutStart1");
      seqDsc = "CST: Flush Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("endWithoutStart2");
      ListEntry theReport = new ListEntry(this, errStr, n, false);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    // now check for TRANSPARENT TRANSLATION MODE

    if (cstModeStart && !cstModeEnd) {
      errorCount++;
      String errStr = messages.getMessage("startWithoutEnd1");
      seqDsc = "CST: Transparent Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("startWithoutEnd2");
      ListEntry theReport = new ListEntry(this, errStr, n, true);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    else if (cstModeEnd && !cstModeStart) {
      warningCount++;
      String errStr = messages.getMessage("endWithoutStart1");
      seqDsc = "CST: Transparent Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("endWithoutStart2");
      ListEntry theReport = new ListEntry(this, errStr, n, false);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    // now check for SELECT CST MODE on/off

    if (selectCstOn && !selectCstOff) {
      warningCount++;
      String errStr = messages.getMessage("cstOnWithoutCstOff1");
      seqDsc = "CST: Select CST Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("cstOnWithoutCstOff2");
      ListEntry theReport = new ListEntry(this, errStr, n, false);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    else if (selectCstOff && !selectCstOn) {
      warningCount++;
      String errStr = messages.getMessage("endWithoutStart1");
      seqDsc = "CST: Select CST Mode, ";
      errStr = seqDsc + errStr + " - ";
      errStr += messages.getMessage("endWithoutStart2");
      ListEntry theReport = new ListEntry(this, errStr, n, false);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    // now check that there are no more than 2 reply mode entries
    if (modeCount > 2) {
      errorCount++;
      String errStr = messages.getMessage("modeCountExceeded1");
      seqDsc = "CST: Reply Mode, ";
      errStr = seqDsc + errStr + " " + modeCount + ", ";
      errStr += messages.getMessage("modeCountExceeded2");
      errStr += " 2";
      ListEntry theReport = new ListEntry(this, errStr, n, true);
      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theReport, false);
      root.add(theNode);
    }

    return (errorCount > 0);
  }

  /**
   * Dialog to edit the emulation, auto reset flag, password and memo of a CharacterSequenceTable.
   */
  static class EditDialog extends ButtonDialog {
    MessageBundle strings;

    // components
    JCheckBox autoResetBox;
    JTextArea memoArea;
    JPasswordField passwordField;
    JPasswordField confirmField;

    JFrame frame;
    int selectedMode;

    // cst instance reference
    private final CharacterSequenceTable owner;

    // Constructor

    public EditDialog(final CharacterSequenceTable cst, JFrame frame) {
      super(frame);
      owner = cst;
      strings = CstManager.resources;
      this.autoResetBox = new JCheckBox(strings.getLabel ("autoReset"));
      this.memoArea = new JTextArea();
      this.passwordField = new JPasswordField();
      this.confirmField = new JPasswordField();
      this.frame = null;
      this.selectedMode = LPP_FLAG;

      this.frame = frame;

      this.memoArea.setLineWrap(true);
      this.memoArea.setWrapStyleWord(true);
    }

    // *****************************************************************************************************************
    // *******************************************Action
    // *****************************************************************************************************************

    public void actionPerformed(ActionEvent evt) {
      Object cmp = evt.getSource();
      String cmd = evt.getActionCommand();

      try {
        // check event source
        if (cmp instanceof JRadioButton) { // emulation selector
          int pos = Integer.parseInt(cmd);
          selectedMode = emulationModes[pos].getVersion();

        }

        else if (cmp instanceof JPasswordField) { // limit password field input
          char[] pwBuf = ((JPasswordField) cmp).getPassword();

          // Typed passwords are cut to 10 characters here, while the OK handler accepts up to
          // MAX_PASSWORD_LENGTH (16).
          if (pwBuf.length > 10) {
            ((JPasswordField) cmp).setText(new String(pwBuf, 0, 10));
          }

        }

        else if (cmp instanceof JButton) { // OK or Cancel
          if (cmd.equals("ok")) { // OK button
            // check password
            String passWord = new String(this.passwordField.getPassword());
            String confirm = new String(this.confirmField.getPassword());

            if (passWord.equals(confirm)) {
              // write on CST
              owner.emulationFlags = selectedMode;
              owner.autoReset = this.autoResetBox.isSelected();
              // Encrypt String
              SessionCipher.resetKeyIndex();
              if (passWord.length() > MAX_PASSWORD_LENGTH) {
                passWord = passWord.substring(0, MAX_PASSWORD_LENGTH);
              }

              owner.encodedPassword = SessionCipher.encodeString(passWord);
              // get comment
              owner.comment = memoArea.getText();
              owner.comment = owner.comment.trim();

              // check size
              int len = Math.min(1024, owner.comment.length());
              owner.comment = owner.comment.substring(0, len);

              if (((owner.comment.length()) % 2) != 0) {
                owner.comment += " ";
              }

              owner.lastModified = System.currentTimeMillis();
              valid = true;
              setVisible(false);

            }

            else { // passwords do not match
              JOptionPane.showMessageDialog(this, strings.getMessage ("passwordsMismatch"), strings.getTitle ("information"), JOptionPane.INFORMATION_MESSAGE);
              passwordField.requestFocus();
            }

          }

          else { // Cancel button
            // just dismiss dialog window
            setVisible(false);
          }
        }

      } // end of try

      catch (Exception exc) {
        System.out.println(exc);
      }
    }

    // ******************************************************************************************************************
    // *******************************************Methods
    // ******************************************************************************************************************
    /**
     * Create contents. All swing containers, buttons and so on are created by this method.
     */

    public void createContents() throws Exception {
      Insets leftIns = new Insets(5, 12, 5, 0);
      Insets rightIns = new Insets(5, 12, 5, 12);
      int align = GridBagConstraints.NORTHWEST;

      // window title
      String title = strings.getTitle ("editInfo");
      title += " - [" + owner.name + "]";
      this.setTitle(title);

      // auto reset box
      boolean selected = owner.autoReset;
      autoResetBox.setSelected(selected);

      // set password fields
      // decrypt password
      SessionCipher.resetKeyIndex();
      String passWord = SessionCipher.decodeString(owner.encodedPassword);
      this.passwordField.setText(passWord);
      this.confirmField.setText(passWord);

      // Emulation Panel
      this.selectedMode = owner.emulationFlags;

      // tabs panel
      JTabbedPane tabbedPanel = new JTabbedPane(JTabbedPane.TOP);
      String tabTitle = strings.getLabel ("general");

      /**
       * General Panel
       */
      // emulation panel ( top in general panel )
      JPanel emulationPanel = new JPanel(new GridLayout(0, 2, 30, 0));
      ButtonGroup modeGroup = new ButtonGroup();
      String emuTitle = strings.getLabel ("selectEmulation");
      emulationPanel.setBorder(BorderFactory.createTitledBorder(emuTitle));

      // add to panels
      for (int i = 0; i < emulationModes.length; i++) {
        // Every mode whose bit is set in the flags is marked selected. The ButtonGroup then keeps
        // only the last one of them checked.
        int modeMask = this.selectedMode;
        JRadioButton radio = new JRadioButton(emulationModes[i].getName());
        radio.setActionCommand("" + i);
        modeGroup.add(radio);
        selected = (modeMask & emulationModes[i].getVersion()) != 0;
        radio.setSelected(selected);
        radio.addActionListener(this);
        emulationPanel.add(radio);
      }

      // add components to general panel
      Container component = new JPanel(new GridBagLayout());
      component.add(emulationPanel, new GridBagConstraintsCreator(0, 0, 1, 5, 1.0, 1.0, align, GridBagConstraints.BOTH, leftIns, 0, 0));

      component.add(this.autoResetBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, align, GridBagConstraints.HORIZONTAL, rightIns, 0, 0));

      tabbedPanel.add(tabTitle, component);

      /**
       * Memo Panel
       */
      // get comment
      tabTitle = strings.getLabel ("memo");
      JScrollPane scrollPanel = new JScrollPane(memoArea);
      tabbedPanel.add(tabTitle, scrollPanel);
      addContent(tabbedPanel, BorderLayout.CENTER);

      pack();

      // center dialog
      WindowLayout.centerWindow(frame, this);

      // set comment text
      this.memoArea.setText(this.owner.comment);
    }

  } // end of class EditDialog

  /**
   * Pops up a dialog containing info about the Character Sequence Table.
   *
   * @param frame
   *            - parent frame of this dialog.
   * @return the dialog's valid state
   */
  public boolean showEditDialog(JFrame frame) {
    boolean result = false;

    try {
      EditDialog editDialog = new EditDialog(this, frame);
      editDialog.createContents();
      editDialog.setVisible(true);
      // isValid() is expected to report the dialog's valid flag, which the OK handler sets only
      // when both password fields match.
      result = editDialog.isValid();
    }

    catch (Exception exc) {
      System.out.println(exc);
    }

    return result;
  }

  public String toString() {
    return name + " (" + entries.size() + ")";
  }

  /**
   * Returns the max sequence entry revision.
   */
  public int getMaxRevision() {
    return maxRevision;
  }

  /**
   * Returns the sequence entry revision.
   */
  public int getRevision() {
    return revision;
  }

  /**
   * Get flags in human-readable form.
   */
  public String describeFlags() {
    String bits = "";

    for (int i = 0; i < emulationModes.length; i++) {
      if ((emulationFlags & emulationModes[i].getVersion()) != 0) {
        bits += emulationModes[i].getName() + "|";
      }
    }
    bits += "AR: " + this.autoReset + "|";
    bits += "LM: " + dateFormat.format(new Date(this.lastModified));

    return bits;
  }

}

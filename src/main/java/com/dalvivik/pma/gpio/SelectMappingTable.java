package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>SelectMappingTable</code> class represents a Select Mapping Table
 * command.
 */
public class SelectMappingTable extends AgmAction {

  /**
   * Written as the selection word to mean "return to the previous table"; it lies outside the
   * index range of any listed mapping table.
   */
  public static final int PREVIOUS  = 0x0100;
  /**
   * Bit OR-ed into the written index when the selected table has its flag set; it is stripped
   * again on setTableIndex.
   */
  private static final int CALL_FLAG = 0x0200;
  
  private int tableIndex = -1;

  /**
   * Constructs a <code>SelectMappingTable</code> instance.
   */
  public SelectMappingTable() {
    super("Select Mapping Table", 1280);
    hasParameters = true;
    setLevel(3);
  }

  public boolean usesGpioEntity(int kind, int index, DefaultMutableTreeNode parentNode) {
    boolean result = false;
    if (kind == 6 && index == tableIndex) {
      parentNode.add(createInfoNode());
      result = true;
    }
    return result;
  }

  /**
   * Sets the index of the Mapping Table. The call flag is stripped.
   */
  public void setTableIndex(int tableIndex) {
    // Clearing the call flag means a value read back from a written selection compares equal to a
    // plain index.
    this.tableIndex = tableIndex & ~CALL_FLAG;
  }

  /**
   * Returns the index of the Mapping Table. Bear in mind that it may not be
   * valid. To get the valid Mapping Table use <code>getSelectedTable()</code>.
   * 
   * @see #getSelectedTable()
   */
  public int getTableIndex() {
    return tableIndex;
  }

  /**
   * Returns <code>true</code> if the script engine should continue with the
   * previous mapping table.
   */
  public boolean isReturnToPrevious() {
    return tableIndex == PREVIOUS;
  }

  /**
   * Status 2 is returned when PREVIOUS is chosen but no mapping tables exist, or when the index
   * does not point at an existing table.
   */
  public int validateEntity() {
    int sts = super.validateEntity();
    if (tableIndex == PREVIOUS) {
      if (GpioProperties.getEntityContainer(6).size() <= 0) {
        sts = 2;
      }
    } else if (getSelectedTable() == null) {
      // must be valid
      sts = 2;
    }
    return sts;
  }
  
  private MappingTable getSelectedTable() {
    Vector mappingTables = GpioProperties.getEntityContainer(6);
    // Out-of-range or negative indexes give null instead of throwing.
    return tableIndex >= 0 && tableIndex < mappingTables.size() ? (MappingTable) mappingTables.elementAt(tableIndex)
                                                                     : null;
  }

  public String getInfo() {
    String caption = "";
    if (tableIndex == PREVIOUS) {
      caption = "Return to " + '\u0100' + "Previous" + '\u0100' + " table.";
    } else {
      MappingTable tbl = getSelectedTable();
      // Tables with the flag set are described as a call rather than with this command's title.
      String prefix = tbl != null && tbl.isSubroutineTable() ? "Call Mapping Table " : getName() + ' ';
      String labelName = tbl == null ? "\u0100<NOT FOUND>\u0100" : '\u0100' + tbl.getName() + '\u0100';
      caption = prefix + labelName;
    }
    return caption;
  }

  public boolean equals(Object other) {
    // Equality looks only at the table index; hashCode is not overridden alongside it.
    return other instanceof SelectMappingTable ? ((SelectMappingTable) other).tableIndex == tableIndex : false;
  }

  protected void writeParameters(DataOutputStream out) throws IOException {
    // Record length in bytes: a single short follows.
    out.writeShort(2);
    if (tableIndex == PREVIOUS) {
      out.writeShort(tableIndex);
    } else {
      MappingTable tbl = getSelectedTable();
      // If the selected table is null, indexOf gives -1 and that index is written as it is.
      int idx = GpioProperties.getEntityContainer(6).indexOf(tbl);
      if (tbl != null && tbl.isSubroutineTable())
        idx |= CALL_FLAG;
      out.writeShort(idx);
    }
  }
}

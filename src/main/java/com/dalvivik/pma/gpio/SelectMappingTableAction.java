package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class handles selection of a Mapping Table.
 */
public class SelectMappingTableAction extends AgmAction {
  public static final int RETURN_TO_PREVIOUS = 256;

  /**
   * In the written index this bit marks a call table. It is removed when the index is set, so it
   * is never kept in tableIndex.
   */
  private static final int CALL_FLAG = 512;
  private int tableIndex = -1;

  /**
   * Contructs a new instance with a default name.
   */
  public SelectMappingTableAction() {
    super("Select Mapping Table", 1280);
    hasParameters = true;
    this.setLevel(3);
  }

  /**
   * Determines whether this action uses the specified entity.
   * 
   * @param entityTypeCode the type code number.
   * @param entityIndex the index number.
   * @param entityNode The node to which the uses entries will be added.
   * @return <code>true</code> if this entity uses the specified entity.
   */
  @Override
  public boolean usesGpioEntity(int entityTypeCode, int entityIndex,
      DefaultMutableTreeNode entityNode) {

    // Kind 6 is the entity kind of mapping tables, used by GpioProperties.getEntityContainer(6) below.
    if (entityTypeCode == 6 && entityIndex == tableIndex) {
      entityNode.add(createInfoNode());
      return true;
    }
    return false;
  }

  /**
   * Sets the index of the selected Mapping table.
   * 
   * @param index The index of the selected Mapping table.
   */
  public void setTableIndex(int index) {
    // For example, 0x205 becomes 5. RETURN_TO_PREVIOUS (256) does not overlap CALL_FLAG and passes
    // through unchanged.
    tableIndex = index & ~CALL_FLAG;
  }

  /**
   * Gets the index of the selected Mapping table.
   * 
   * @return The index of the selected Mapping table, or -1 if none.
   */
  public int getTableIndex() {
    return tableIndex;
  }

  /**
   * Determines whether this is a return action.
   * 
   * @return <code>true</code> if this is a return action, otherwise <code>false</code>.
   */
  public boolean isReturnToPrevious() {
    // 256 is checked before findTable. Index 256 is taken as a return even when that many tables
    // exist.
    return (tableIndex == RETURN_TO_PREVIOUS);
  }

  /**
   * This method ensures that entityIndex is a valid index into the Mappings in the specified config
   * file.
   * 
   * @return the result of validation (0: no problem, 1: minor problem, 2: serious problem)
   */
  @Override
  public int validateEntity() {
    int status = super.validateEntity();
    if (tableIndex == RETURN_TO_PREVIOUS) {
      // A return needs at least one mapping table to be defined.
      if (GpioProperties.getEntityContainer(6).size() <= 0) {
        status = 2;
      }
    } else {
      MappingTable mt = findTable();
      if (mt == null) {
        status = 2;
      }
    }
    return status;
  }

  /**
   * Finds the MappingTable defined by this action's tableIndex.
   *
   * @return the MappingTable or null if not found.
   */
  private MappingTable findTable() {
    Vector entities = GpioProperties.getEntityContainer(6);
    // A negative index or one past the end gives null rather than an exception.
    return (tableIndex >= 0 && tableIndex < entities.size())
        ? (MappingTable) entities.elementAt(tableIndex)
        : null;
  }

  /**
   * Gets the description of this action.
   * 
   * @return A description.
   */
  @Override
  public String getInfo() {
    String text = "";
    if (tableIndex == RETURN_TO_PREVIOUS) {
      text = "Return to " + "\u0100Previous\u0100" + " table.";
    } else {
      MappingTable mt = findTable();
      String name;
      if (mt != null && mt.isSubroutineTable()) {
        name = "Call Mapping Table ";
      } else {
        name = getName() + " ";
      }
      text = name + (mt == null ? "\u0100<NOT FOUND>\u0100"
          : '\u0100' + mt.getName() + '\u0100');
    }
    return text;
  }

  /**
   * Compares this action to another.
   * 
   * @param other The object to compare this SelectMappingTableAction to.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SelectMappingTableAction) {
      return ((SelectMappingTableAction) other).tableIndex == tableIndex;
    } else
      return false;
  }

  /**
   * Writes the specific action parameters to a stream.
   * 
   * @param destination
   *          Data output stream to save the parameters to.
   * @throws java.io.IOException
   *           if there is an error writing the parameters.
   */
  @Override
  protected void writeParameters(DataOutputStream destination) throws IOException {
    // The 2 is the length in bytes of the parameter short that follows.
    destination.writeShort(2);
    if (tableIndex == RETURN_TO_PREVIOUS) {
      destination.writeShort(tableIndex);
    } else {
      MappingTable table = findTable();
      if (table != null) {
        // The index is looked up again by position in the table list. indexOf uses equals, so it
        // finds the first equal table.
        int t = GpioProperties.getEntityContainer(6).indexOf(table);
        if (table.isSubroutineTable()) {
          t = t | CALL_FLAG;
        }
        destination.writeShort(t);
      } else {
        // A table that is missing is written as -1.
        destination.writeShort(-1);
      }
    }
  }
}

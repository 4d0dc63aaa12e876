/*
 * Node of the printer database tree, built on DefaultMutableTreeNode with itself as user object.
 * Each node carries an integer type code and a state code, which the static set/get name methods
 * turn into names and back, plus printer properties, status text and supply information. For
 * printer nodes the displayed text is composed from the properties and status, and toString
 * returns it. The node can be dragged as a Transferable whose only flavor hands over the node
 * itself, and compareTo orders siblings with folders first.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.AlphanumComparator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class PrinterTree extends DefaultMutableTreeNode
    implements PrinterTreeConstants, Transferable, Comparable<PrinterTree>  {

  static final long serialVersionUID = 7165756024134876766l;

  /**
   * Delegates to compareTo, for APIs that need a Comparator object.
   */
  public static final Comparator<PrinterTree> COMPARATOR = new Comparator<PrinterTree>() {
    @Override
    public int compare(PrinterTree o1, PrinterTree o2) {
      return o1.compareTo(o2);
    }   
  };

  /**
   * Starts at 7, a code setTypeName maps to an empty string.
   */
  protected int type = 7;
  protected String text = null;
  protected Object value = null;
  protected boolean active = true;
  protected boolean collapsed = false;
  protected PrinterProperties printerProperties = null;
  protected String address = null;
  protected int state = 0;
  protected String status = null;
  protected PrinterSupplyInfo supplyInfo = null;
  protected int signalStrength = 0;
  protected int id = -1;
  protected int nextSiblingID = -1;
  protected int firstChildID = -1;

  /**
   * These links are separate from the ones DefaultMutableTreeNode keeps; this parent field hides
   * the inherited one, so getParent, insert and getChildAt use the inherited links, not these.
   */
  protected PrinterTree parent = null;
  protected PrinterTree firstChild = null;
  protected PrinterTree nextSibling = null;
  protected PrinterTree prevSibling = null;


  /**
   * Its representation class is PrinterTree, so a transfer with this flavor carries the node
   * object.
   */
  public static final DataFlavor INFO_FLAVOR =
      new DataFlavor(PrinterTree.class, "Printer Database Node");
  static DataFlavor[] flavors = new DataFlavor[] { INFO_FLAVOR };

  public PrinterTree() {
    this.userObject = this;
  }


  public boolean isDataFlavorSupported(DataFlavor df) {
    return df.equals(INFO_FLAVOR);
  }


  public Object getTransferData(DataFlavor df)
      throws UnsupportedFlavorException, IOException {

    if (df.equals(INFO_FLAVOR)) {
      // The node itself is returned, not a copy.
      return this;
    }
    else {
      throw new UnsupportedFlavorException(df);
    }
  }
   

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }


  /**
   * Creates and returns a copy of this node and its subtree.
   */
  public PrinterTree cloneNode() {

    // super.clone gives a shallow copy with no parent and no children, and field values such as
    // printerProperties are shared with this node. Each child is then cloned recursively and
    // inserted at its own index, so a node with children A and B yields a copy holding copies of A
    // and B at 0 and 1.
    PrinterTree copy = (PrinterTree)super.clone();
    int childCount = getChildCount();

    for (int i=0; i < childCount; ++i) {
      PrinterTree child = (PrinterTree)getChildAt(i);
      copy.insert(child.cloneNode(), i);
    }

    return copy;
  }


  /**
   * Dispose of Tree.
   */
  public void dispose() {

    // Clears text, properties, address and the parent, firstChild and nextSibling fields; the
    // inherited tree links and prevSibling stay as they are.
    text = null;
    printerProperties = null;
    address = null;

    parent = null;
    firstChild = null;
    nextSibling = null;
  }


  public void setType(int type) {
    this.type = type;
  }


  public int getType() {
    return type;
  }


  public void setText(String text) {
    this.text = text;
  }


  public String getText() {

    String str = this.text;

    // Printer nodes ignore text and show name, optional description and status. Name P1,
    // description Lab and status Ready give "P1 (Lab) Ready", and with no status the result ends
    // in a space, "P1 (Lab) ".
    if (type == 2) {
      if (printerProperties.getDescription() == null) {
        str = printerProperties.getName() + ' ' + getStatus();
      } 
      else {
        str = printerProperties.getName() + " (" +
            printerProperties.getDescription() + ")" + ' ' + getStatus();
      }
    }

    return str;
  }


  public void setValue(Object value) {
    this.value = value;
  }


  public Object getValue() {
    return value;
  }


  public void setState(int state) {
    this.state = state;
  }


  public int getState() {
    return this.state;
  }


  public void setStatus(String status) {
    this.status = status;
  }


  public String getStatus() {
    if (this.status == null) {
      // Empty instead of null, so getText never shows the word null.
      return "";
    }
    return this.status;
  }


  public void setSupplyInfo(PrinterSupplyInfo supplyInfo) {
    this.supplyInfo = supplyInfo;
  }


  public PrinterSupplyInfo getSupplyInfo() {
    return this.supplyInfo;
  }


  public void setID(int id) {
    this.id = id;
  }


  public int getID() {
    return id;
  }


  public void setNextSiblingID(int nextSiblingID) {
    this.nextSiblingID = nextSiblingID;
  }


  public int getNextSiblingID() {
    return this.nextSiblingID;
  }


  public void setFirstChildID(int firstChildID) {
    this.firstChildID = firstChildID;
  }


  public int getFirstChildID() {
    return this.firstChildID;
  }


  public void setPrinterProperties(PrinterProperties props) {
    this.printerProperties = props;
  }


  public PrinterProperties getPrinterProperties() {
    return this.printerProperties;
  }


  public void setAddress(String address) {
    this.address = address;
  }


  public String getIpAddress() {
    if (printerProperties==null) {
      return "";
    }

    // Read from the properties; the address field set by setAddress is not used here.
    return printerProperties.getIpAddress();
  }


  public void setActive(boolean active) {
    this.active = active;
  }


  public boolean isActive() {
    return this.active;
  }


  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }


  public boolean isCollapsed() {
    return this.collapsed;
  }


  public String getPrinterName() {
    if (printerProperties==null) {
      return "";
    }

    return printerProperties.getName();
  }


  public String toString() {
    return this.getText();
  }


  /**
   * Codes 7 and any unknown value give an empty string.
   */
  public static String setTypeName(int type) {

    String typeName = "";

    switch (type) {

      case 0:
        typeName = "CONFIG";
        break;
      case 1:
        typeName = "FOLDER";
        break;
      case 2:
        typeName = "PRINTER";
        break;
      case 3:
        typeName = "UPGRADE";
        break;
      case 4:
        typeName = "SUBNET";
        break;
      case 5:
        typeName = "PNLOC";
        break;
      case 6:
        typeName = "PNPTRS";
        break;
      case 8:
        typeName = "STATUS";
        break;
      default:
        typeName = "";
        break;
    }
    return typeName;
  }


  /**
   * Inverse of setTypeName; unknown names give -1 and a null name throws NullPointerException.
   */
  public static int getTypeName(String type) {

    int typeName = -1;


    if (type.equals("CONFIG")) {
      typeName = 0;
    } else if (type.equals("FOLDER")) {
      typeName = 1;
    } else if (type.equals("PRINTER")) {
      typeName = 2;
    } else if (type.equals("UPGRADE")) {
      typeName = 3;
    } else if (type.equals("SUBNET")) {
      typeName = 4;
    } else if (type.equals("PNLOC")) {
      typeName = 5;
    } else if (type.equals("PNPTRS")) {
      typeName = 6;
    } else if (type.equals("STATUS")) {
      typeName = 8;
    } else {
      typeName = -1;
    }
    return typeName;
  }


  public static String setStateName(int state) {
    String stateName = "";

    switch (state) {

      case 0:
        stateName = "STALE";
        break;
      case 1:
        stateName = "OK";
        break;
      case 2:
        stateName = "WARNING";
        break;
      case 3:
        stateName = "ERROR";
        break;
      default:
        stateName = "";
        break;
    }
    return stateName;
  }


  /**
   * Inverse of setStateName; unknown names give -1 and a null name throws NullPointerException.
   */
  public static int getStateName(String state) {
    int stateName = -1;
    if (state.equals("STALE")) {
      stateName = 0;
    } else if (state.equals("OK")) {
      stateName = 1;
    } else if (state.equals("WARNING")) {
      stateName = 2;
    } else if (state.equals("ERROR")) {
      stateName = 3;
    } else {
      stateName = -1;
    }
    return stateName;
  }


  /**
   *  Compares this PrinterTree with another for ordering.
   *  Nodes of the same type are ordered by their text; otherwise by type.
   *
   * @param   o  the PrinterTree to compare with.
   * @return  a negative integer, zero, or a positive integer as this object is
   *          less than, equal to, or greater than the specified object.
   */
  public int compareTo(PrinterTree o) {
    int pos = 0;

    if (o != null) {
      int oType = o.getType();
      if (this.type == oType) {
        // Same type: texts, including the composed printer text, are compared with
        // AlphanumComparator.doCompare.
        pos = AlphanumComparator.doCompare(getText(), o.getText());
      }
      else {
        // this node sorts after a folder
        if (oType == 1) {
          pos = 1;
        }
        else if (this.type == 1) {
          pos = -1;
        }
        else {
          // Neither is a folder: the lower type code sorts first, so type 0 against type 2 gives
          // -1.
          pos = oType > this.type ? -1 : 1;
        }
      }
    }
    else {
      // A null argument sorts before this node.
      pos = 1;
    }
    return pos;
  }
}

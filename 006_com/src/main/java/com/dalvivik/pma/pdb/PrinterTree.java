/*
 * Tree node for the printer database view. It extends Swing's DefaultMutableTreeNode and adds a
 * node type code, display text, an attached PrinterProperties, an address, a state, integer IDs,
 * and its own parent, child and sibling references for linking nodes. For printer nodes the label
 * is built from the printer's name and description instead of the stored text. toString returns
 * that label, which is what a JTree shows by default.
 */
package com.dalvivik.pma.pdb;

import javax.swing.tree.DefaultMutableTreeNode;

public class PrinterTree extends DefaultMutableTreeNode implements PrinterTreeConstants {
	
	static final long serialVersionUID      = 7165756024134876766L;

	protected int															type																	= PTC_FREE;
	protected String													text																				= null;
	protected Object													value																				= null;

	protected boolean											active																				= true;
	protected boolean											collapsed																		= false;
	protected PrinterProperties	printerProperties														= null;
	protected String	address																												= null;

	protected int															state																	= 0;
	protected int																  id																								= -1;
	protected int																	nextSiblingID													= -1;
	protected int															  firstChildID																	= -1;

	/**
	 * This field hides the inherited DefaultMutableTreeNode parent, so getParent(), insert and
	 * remove work on the inherited field and never see this one.
	 */
	protected PrinterTree	parent																											= null;
	protected PrinterTree	firstChild																									= null;
	protected PrinterTree	nextSibling																								= null;
	protected PrinterTree	prevSibling																								= null;
	
	public PrinterTree cloneNode() {
	  // DefaultMutableTreeNode.clone gives a shallow copy with no parent and no children. Each
	  // child is therefore cloned recursively and inserted at the same index, giving a deep copy
	  // of the subtree.
	  PrinterTree clone = (PrinterTree)super.clone();
	  int count = getChildCount();
	  for (int i = 0; i < count; i++) {
	    PrinterTree childClone = ((PrinterTree)getChildAt(i)).cloneNode();
	    clone.insert(childClone,i);
	  }
	  return (clone);
	}
	
	/**
	 * Drops references so the node no longer holds its properties and neighbours. The inherited
	 * Swing child list is left as it is.
	 */
	public void dispose() {
		text 							= null;
		printerProperties = null;
		address           = null;
		parent            = null;
		
		firstChild        = null;
		nextSibling       = null;
	}

	public PrinterTree() {
		super();
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return(type);
	}

	public void setText(String s) {
		text = s;
	}

	public String getText() {
		// Printer nodes need printerProperties set, or this throws NullPointerException. For
		// example, name "P1" with description "Lab" gives "P1 (Lab)", and a null description gives
		// just "P1".
		if (type ==  PTC_PRINTER) {
			if (printerProperties.getDescription() == null) {
				return(printerProperties.getName());
			}
			else {
				return(printerProperties.getName()+" ("+printerProperties.getDescription()+")");
			}
		}
		else {
			return(text);
		}
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return(value);
	}

	public void setState(int value) {
		this.state = value;
	}

	public int getState() {
		return(state);
	}

	public void setID(int value) {
		this.id = value;
	}

	public int getID() {
		return(id);
	}

	public void setNextSiblingID(int value) {
		this.nextSiblingID = value;
	}

	public int getNextSiblingID() {
		return(nextSiblingID);
	}

	public void setFirstChildID(int value) {
		this.firstChildID = value;
	}

	public int getFirstChildID() {
		return(firstChildID);
	}

	public void setPrinterProperties(PrinterProperties value) {
		this.printerProperties = value;
	}

	public PrinterProperties getPrinterProperties() {
		return(printerProperties);
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public String getAddress() {
		return(address);
	}

	public void setActive(boolean value) {
		this.active = value;
	}

	public boolean isActive() {
		return(active);
	}

	public void setCollapsed(boolean value) {
		this.collapsed = value;
	}

	public boolean isCollapsed() {
		return(collapsed);
	}

	/**
	 *	retrieves the printer name.
	 */
	public String getPrinterName() {
	  // Unlike getText, a node without properties gives an empty name instead of failing.
	  if (printerProperties == null) {
	    return("");
	  }
	  return(printerProperties.getName());
	}
	public String toString() {
		return(getText());
	}	
}

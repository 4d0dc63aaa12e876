/*
 * Holds one node of the printer database tree: a DefaultMutableTreeNode that also carries a type
 * code, display text, a free value, printer properties, status and download-mode settings, and
 * integer IDs for linking nodes by number. A JTree shows each node through toString. For printer
 * nodes that text is rebuilt from the printer properties and current status, and the stored text
 * is not used. cloneNode copies a whole subtree, and dispose drops references before a node is
 * discarded. Static helpers turn the type, state and download-mode codes of PrinterTreeConstants
 * into their upper-case names and back.
 */
package com.dalvivik.pma.pdb;

import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * PrinterTree.java
 * <h3>Description</h3>
 *
 * The PrinterTree class is the implementation for a tree element
 * in the Printer Database's Tree.  Elements contain the type of 
 * entry (e.g. PRINTER, FOLDER, SUBNET, etc.), a display text for
 * the element, a value, and an active state.
 *
 * @see com.dalvivik.pma.pdb.PrinterDataBase
 */

public class PrinterTree extends DefaultMutableTreeNode 
    implements PrinterTreeConstants {
    
    static final long serialVersionUID = 7165756024134876766L;
    /**
     * Nodes start as PTC_FREE, which setTypeName has no case for, so an untyped node's type name
     * is the empty string.
     */
    protected int type = PTC_FREE;
    protected String text = null;
    protected Object value = null;
    protected boolean active = true;
    protected boolean collapsed = false;
    protected PrinterProperties printerProperties = null;
    protected String address = null;
    /**
     * Status starts as stale until setState is called.
     */
    protected int state = PTC_STATUS_STALE;
    protected String status = null;
    protected SlotId supplyInfo = null;
    protected int signalStrength = 0;
    /**
     * These three IDs default to -1 and are only stored and returned here;
     * DefaultMutableTreeNode's own child list does not read them.
     */
    protected int id = -1;
    protected int nextSiblingID = -1;
    protected int firstChildID = -1;
    /**
     * Starts as PTC_PRESERVE_NOT_SET, which setDownloadModeName does not list by name.
     */
    protected int downloadMode = PTC_PRESERVE_NOT_SET;
    
    //Internal Variables Used to document the tree
    protected PrinterTree parent = null;
    /**
     * These link fields are separate from DefaultMutableTreeNode's child list, and parent hides
     * the inherited field of the same name. insert, getParent and getChildAt never read or set
     * them, so they change only where code assigns them directly.
     */
    protected PrinterTree firstChild = null;
    protected PrinterTree nextSibling = null;
    protected PrinterTree prevSibling = null;
    
    /**
     * Clone Printer Tree
     *
     * <p>Clones a node's complete set of information 
     * into a second instance.  The second instance is 
     * not a part of the node's tree.
     */
    public PrinterTree cloneNode() {
	// DefaultMutableTreeNode.clone returns a shallow copy with no parent and no children, so the
	// copy starts detached. Object fields such as value, printerProperties and supplyInfo are
	// copied by reference and shared with this node.
	PrinterTree newPrinterTree = (PrinterTree) super.clone();
	PrinterTree clonedTreeChild;

	int childCount = getChildCount();
	
	for(int loop = 0; loop < childCount; loop ++) {
	    // Each child is cloned recursively and inserted at its own index, so the copy keeps the
	    // child order. Every child must be a PrinterTree or the cast fails.
	    clonedTreeChild = ((PrinterTree)getChildAt(loop)).cloneNode();
	    newPrinterTree.insert(clonedTreeChild,loop);
	}
	return newPrinterTree;
    }
    
    /**
     * Dispose Printer Tree
     *
     * <p>Clears a node's references to external items and
     * to its linked nodes.
     */ 
    public void dispose() {
	// Tree membership held by DefaultMutableTreeNode is not touched here, so removing the node
	// from its parent is a separate step.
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
        return ( this.type );
    }

    public void setText(String text) {
        this.text = text;
    }
    
    public String getText() {
	// Nodes that are not printers return the stored text as it is. Printer nodes ignore it and
	// rebuild the text, which needs printer properties to be set.
	String updatedText = text;
	if(type == PTC_PRINTER) {
	    PrinterProperties pp = this.getPrinterProperties();
	    String compLevel = pp.getCompatibilityLevelString();

        // Example: name "Lab1", no description and no status gives the compatibility string
        // followed by "Lab1 " with a trailing space. With description "North" and status "OK" the
        // name part becomes "Lab1 (North) OK".
        if (pp.getDescription() == null) {
	        updatedText = compLevel + pp.getName() + " " + getStatus();
	    } else {
	        updatedText = compLevel + pp.getName() + " (" +
			    pp.getDescription() + ")" + " " + getStatus();
	    	}
    } 	
	return updatedText;
    }
    	
    public void setDownloadMode(int downloadMode) {
	this.downloadMode = downloadMode;
    }
    
    public int getDownloadMode() {
	return this.downloadMode;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return ( this.value );
    }

    public void setState(int state) {
	this.state = state;
    }

    public int getState() {
	return(state);
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public String getStatus() {
	// Returning "" instead of null keeps getText from appending the word null.
	if (status == null) {
	    return "";
	}
	return(this.status);
    }

    public void setSupplyInfo(SlotId supplyInfo) {
	this.supplyInfo = supplyInfo;
    }

    public SlotId getSupplyInfo() {
	return(this.supplyInfo);
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return ( this.id );
    }

    public void setNextSiblingID(int nextSiblingID) {
        this.nextSiblingID = nextSiblingID;
    }

    public int getNextSiblingID() {
        return ( this.nextSiblingID );
    }

    public void setFirstChildID(int firstChildID) {
        this.firstChildID = firstChildID;
    }

    public int getFirstChildID() {
        return ( this.firstChildID );
    }

    public void setPrinterProperties(PrinterProperties printerProperties) {
        this.printerProperties = printerProperties;
    }

    public PrinterProperties getPrinterProperties() {
        return ( printerProperties );
    }

    public void setAddress(String address) {
        this.address = address;
    }
 
    /**
     * Method to get ip address of printer
     * @return String - ip address of printer
     */
    public String getIpAddress() {
        // A node without printer properties yields "" instead of failing.
        if (printerProperties == null) {
            return "";
        } else {
            return printerProperties.getIpAddress();
        } 
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return ( this.active );
    }

    public void setCollapsed(boolean collapsed) { 
	this.collapsed = collapsed;
    }

    public boolean isCollapsed() {
	return ( this.collapsed );
    }

    /**
     * Method to get name of printer
     * @return String - printer name
     */
    public String getPrinterName() {
        
        // Same fallback as getIpAddress: no properties gives "".
        if (printerProperties == null) {
            return "";
        } else {
            return printerProperties.getName();
        } 
    }
    
    /**
     * Returns the display text of the node.
     */

    public String toString() {
	// JTree's default renderer labels nodes with toString, so tree labels follow getText,
	// including live printer status.
	return( getText() );
    }

    /**
     * Returns the Printer Type Name based on its
     * integer constant
     * 
     * @see com.dalvivik.pma.pdb.PrinterTreeConstants
     */
    public static String setTypeName(int type) {
	
	// Reverse of getTypeName for the eight named types; PTC_FREE, PTC_TYPES and any other code
	// yield "".
	String returnValue = "";

	 switch(type) {
	 case PTC_CONFIG: returnValue = "CONFIG"; break; 
	 case PTC_FOLDER: returnValue = "FOLDER"; break;  
	 case PTC_PRINTER: returnValue = "PRINTER"; break;  
	 case PTC_UPGRADE: returnValue = "UPGRADE"; break;  
	 case PTC_SUBNET: returnValue = "SUBNET"; break;  
	 case PTC_PNLOC: returnValue = "PNLOC"; break;  
	 case PTC_PNPTRS: returnValue = "PNPTRS"; break;  
	 case PTC_STATUS: returnValue = "STATUS"; break;  
	 }
	 return(returnValue);
    }
    
    /**
     * Returns the integer constant associated
     * with the specified string
     */
    public static int getTypeName(String name) {
	
	// The match is exact and case-sensitive. Unknown names give -1, and a null name throws
	// NullPointerException.
	int returnValue = -1;

	if (name.equals("CONFIG")) { returnValue = PrinterTree.PTC_CONFIG; }
	else if (name.equals("FOLDER")) { returnValue = PrinterTree.PTC_FOLDER; }
	else if (name.equals("PRINTER")) { returnValue = PrinterTree.PTC_PRINTER; }
	else if (name.equals("UPGRADE")) { returnValue = PrinterTree.PTC_UPGRADE; }
	else if (name.equals("SUBNET")) { returnValue = PrinterTree.PTC_SUBNET; }
	else if (name.equals("PNLOC")) { returnValue = PrinterTree.PTC_PNLOC; }
	else if (name.equals("PNPTRS")) { returnValue = PrinterTree.PTC_PNPTRS; }
	else if (name.equals("STATUS")) { returnValue = PrinterTree.PTC_STATUS; }
	return(returnValue);
    }
	
    public static String setStateName(int StateType) {

	// Codes outside the four states yield "".
	String returnValue = "";
	switch(StateType) {
	case PTC_STATUS_STALE: returnValue = "STALE"; break;  
	case PTC_STATUS_OK: returnValue = "OK"; break;  
	case PTC_STATUS_WARNING: returnValue = "WARNING"; break;  
	case PTC_STATUS_ERROR: returnValue = "ERROR"; break;   
	}
	return(returnValue);
    }

    public static int getStateName(String StateName) {

	// Unknown names give -1; like the other parsers, a null argument throws.
	int returnValue = -1;
	if (StateName.equals("STALE")) { returnValue = PrinterTree.PTC_STATUS_STALE; }
	else if (StateName.equals("OK")) { returnValue = PrinterTree.PTC_STATUS_OK; }
	else if (StateName.equals("WARNING")) { returnValue = PrinterTree.PTC_STATUS_WARNING; }
	else if (StateName.equals("ERROR")) { returnValue = PrinterTree.PTC_STATUS_ERROR; }	
	return(returnValue);
    }

    public static String setDownloadModeName(int downloadMode) {

	// Unmatched codes, including PTC_PRESERVE_NOT_SET and PTC_SKIP_THIS_ENTRY, fall back to this
	// name. So a node left at NOT_SET (0), written out and read back through getDownloadModeName,
	// becomes PTC_PRESERVE_NOT_APPLICABLE (1).
	String returnValue = "PRESERVE_NOT_APPLICABLE";
	switch(downloadMode) {
	case PTC_PRESERVE_NOT_APPLICABLE: returnValue = "PRESERVE_NOT_APPLICABLE"; break;  
	case PTC_PRESERVE_NONE: returnValue = "PRESERVE_NONE"; break;  
	case PTC_PRESERVE_CONFIG_ONLY: returnValue = "PRESERVE_CONFIG_ONLY"; break;  
	case PTC_PRESERVE_FLASH_ONLY: returnValue = "PRESERVE_FLASH_ONLY"; break;   
	case PTC_PRESERVE_CONFIG_AND_FLASH: returnValue = "PRESERVE_CONFIG_AND_FLASH"; break;   
	}
	return(returnValue);
    }

    public static int getDownloadModeName(String downloadMode) {

	// Unknown strings give PTC_PRESERVE_NOT_SET, not -1 as in getTypeName and getStateName.
	int returnValue = PTC_PRESERVE_NOT_SET;
	if (downloadMode.equals("PRESERVE_NOT_APPLICABLE")) { returnValue = PrinterTree.PTC_PRESERVE_NOT_APPLICABLE; }
	else if (downloadMode.equals("PRESERVE_NONE")) { returnValue = PrinterTree.PTC_PRESERVE_NONE; }
	else if (downloadMode.equals("PRESERVE_CONFIG_ONLY")) { returnValue = PrinterTree.PTC_PRESERVE_CONFIG_ONLY; }
	else if (downloadMode.equals("PRESERVE_FLASH_ONLY")) { returnValue = PrinterTree.PTC_PRESERVE_FLASH_ONLY; }
	else if (downloadMode.equals("PRESERVE_CONFIG_AND_FLASH")) { returnValue = PrinterTree.PTC_PRESERVE_CONFIG_AND_FLASH; }	
	return(returnValue);
    }
}

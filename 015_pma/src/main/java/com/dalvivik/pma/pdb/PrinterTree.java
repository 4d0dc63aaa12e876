/*
 * A Swing tree node for one entry of a printer tree, holding a numeric type, state, download mode,
 * link ids and, for printer nodes, printer properties. getText, and so toString, builds the label
 * a JTree shows: for type 2 it comes from the printer properties and status, and for other types
 * it is the stored text. cloneNode copies a whole subtree and dispose drops held references.
 * Static pairs map type, state and download-mode codes to names and back.
 */
package com.dalvivik.pma.pdb;

import javax.swing.tree.DefaultMutableTreeNode;

public class PrinterTree extends DefaultMutableTreeNode implements PrinterTreeConstants {
    static final long serialVersionUID = 7165756024134876766L;
    /**
     * The default type 7 has no case in setTypeName, which returns an empty string for it.
     */
    protected int type = 7;
    protected String text = null;
    protected Object value = null;
    protected boolean active = true;
    protected boolean collapsed = false;
    protected PrinterProperties  printerProperties = null;
    protected String address = null;
    protected int state = 0;
    protected String status = null;
    protected NodeKey supplyInfo = null;
    protected int signalStrength = 0;
    /**
     * The three numeric ids default to -1 and are only set and read through their accessors;
     * nothing in this class derives them from the object links below.
     */
    protected int id = -1;
    protected int nextSiblingID = -1;
    protected int firstChildID = -1;
    protected int downloadMode = 0;
    /**
     * These link fields are separate from the child list of DefaultMutableTreeNode, which insert,
     * getChildAt and getChildCount use.
     */
    protected PrinterTree parent = null;
    protected PrinterTree firstChild = null;
    protected PrinterTree nextSibling = null;
    protected PrinterTree prevSibling = null;

    public PrinterTree() {
    }

    /**
     * DefaultMutableTreeNode.clone returns a copy with no parent or children, so each child is
     * cloned recursively and inserted at its original index, copying the whole subtree. Fields
     * declared in this class are copied by reference, so printerProperties, value and the link
     * fields point to the same objects as the original's.
     */
    public PrinterTree cloneNode() {
        PrinterTree clone = null;
        clone = (PrinterTree) super.clone();

        int i = 0;

        int count = this.getChildCount();
        for (i=0;i<count;i++) {
            PrinterTree n = (PrinterTree) this.getChildAt(i);
            PrinterTree cn = n.cloneNode();
            clone.insert(cn, i);
        }

        return clone;
    }

    /**
     * Clears references held in these fields; it does not remove the node from its parent or its
     * children from it.
     */
    public void dispose() {
        text = null;
        printerProperties = null;
        address = null;
        parent = null;
        firstChild = null;
        nextSibling = null;
    }

    public void setType(int n) {
        type = n;
    }

    public int getType()                   { 
        return type; 
    }

    public void setText( String s )         {
        text = s;
    }

    /**
     * Type 2 is PRINTER in setTypeName. For it, the label ignores text and needs printerProperties
     * to be set. Example: name P1, description Lab and status OK give the compatibility level
     * string followed directly by "P1 (Lab) OK". With no description the result is that string
     * plus "P1 OK", and a null status leaves just the trailing space.
     */
    public String getText()                {
        String ret = text;
        String configstrings = "";
        if (type == 2) {
            configstrings = printerProperties.getCompatibilityLevelString();
            if (printerProperties.getDescription() == null) {
                ret = configstrings + printerProperties.getName() + " " + getStatus();
            } else {
                ret = configstrings + printerProperties.getName() + " (" + printerProperties.getDescription() + ")" + " " + getStatus();
            }
        }

        return ret;
    }

    public void setDownloadMode( int downloadMode ) {
		this.downloadMode = downloadMode;        
	}

    public int getDownloadMode() {
		return	downloadMode;        
	}

    public void setValue(Object obj)      {
        value = obj;
    }
    public Object getValue()            {
        return value;
    }

    public void setState( int n )           {
        state = n;
    }
    public int  getState()                 {
        return state;
    }
    public void setStatus( String s )           {
        status = s;
    }
    /**
     * A null status reads as an empty string, so getText never shows "null" for it.
     */
    public String  getStatus()                 {
        if (status == null)
            return "";
        return status;
    }

    public void setSupplyInfo(NodeKey nk)     {
        supplyInfo = nk;
    }

    public NodeKey getSupplyInfo()            {
        return supplyInfo;
    }

    public void setID( int n )              {
        id = n;
    }
    public int  getID()                    {
        return id;
    }

    public void setNextSiblingID( int n )   {
        nextSiblingID = n;
    }
    public int  getNextSiblingID()         {
        return nextSiblingID;
    }

    public void setFirstChildID( int n )   {
        firstChildID = n;
    }
    public int  getFirstChildID()          {
        return firstChildID;
    }

    public void setPrinterProperties( PrinterProperties p )   {
        printerProperties = p;
    }
    public PrinterProperties getPrinterProperties() {
        return printerProperties;
    }

    public void setAddress( String s )     {
        address = s;
    }
    /**
     * The address comes from printerProperties, not from the field set by setAddress, and is an
     * empty string when no properties are set.
     */
    public String getIpAddress()         {
        if (printerProperties == null)
            return "";

        return printerProperties.getIpAddress();

    }

    public void setActive( boolean b )      {
        active = b;
    }
    public boolean isActive()              {
		return active;
	}

    public void setCollapsed( boolean b )      {
        collapsed = b;
    }
    public boolean isCollapsed()              {
	return collapsed;
	}

    /**
     * Empty string when no properties are set.
     */
    public String getPrinterName()         {
	if (printerProperties == null)
		return "";

	return printerProperties.getName();
        
    }

    /**
     * JTree turns a node into its label through toString, so this is the text a tree displays.
     */
    public String toString()   {
        return getText();
    }

    /**
     * Maps a type code to its name. Code 7 and any other code without a case give an empty string;
     * getTypeName is the reverse.
     */
    public static String setTypeName( int i) {
        switch(i) {
            case 0:
                return "CONFIG";
            case 1:
                return "FOLDER";
            case 2:
                return "PRINTER";
            case 3:
                return "UPGRADE";
            case 4:
                return "SUBNET";
            case 5:
                return "PNLOC";
            case 6:
                return "PNPTRS";
            case 8:
                return "STATUS";
            default:
                return "";
        }
    }

    /**
     * Reverse of setTypeName. An unknown name gives -1, and a null argument throws
     * NullPointerException from equals.
     */
    public static int getTypeName( String s) {
	 if(s.equals("CONFIG")) 	{
		return 0;
        }
	 if(s.equals("FOLDER")) 	{
		return 1;
        }
	 if(s.equals("PRINTER")) 	{
		return 2;
        }
	 if(s.equals("UPGRADE")) 	{
		return 3;
        }
	 if(s.equals("SUBNET")) 	{
		return 4;
        }
	 if(s.equals("PNLOC")) 	{
		return 5;
        }
	 if(s.equals("PNPTRS")) 	{
		return 6;
        }
	 if(s.equals("STATUS")) 	{
		return 8;
        }
	return -1;

    }

    /**
     * Maps state codes 0 to 3 to names; other codes give an empty string. getStateName reverses it
     * and returns -1 for unknown names.
     */
    public static String setStateName( int i) {
        switch(i) {
            case 0:
                return "STALE";
            case 1:
                return "OK";
            case 2:
                return "WARNING";
            case 3:
                return "ERROR";
            default:
                return "";
        }
    }

    public static int getStateName( String s) {
	 if(s.equals("STALE")) 	{
		return 0;
        }
	 if(s.equals("OK")) 	{
		return 1;
        }
	 if(s.equals("WARNING")) 	{
		return 2;
        }
	 if(s.equals("ERROR")) 	{
		return 3;
        }
	return -1;

    }

    /**
     * Codes 2 to 5 have their own names; 1 and every other code map to PRESERVE_NOT_APPLICABLE.
     */
    public static String setDownloadModeName( int i) {
        switch(i) {
            case 2:
                return "PRESERVE_NONE";
            case 3:
                return "PRESERVE_CONFIG_ONLY";
            case 4:
                return "PRESERVE_FLASH_ONLY";
            case 5:
                return "PRESERVE_CONFIG_AND_FLASH";
            default:
                return "PRESERVE_NOT_APPLICABLE";
        }
    }

    /**
     * Unknown names give 0. setDownloadModeName turns 0 into PRESERVE_NOT_APPLICABLE, and that
     * name reads back as 1, so 0 does not survive a round trip.
     */
    public static int getDownloadModeName( String s) {
	 if(s.equals("PRESERVE_NOT_APPLICABLE")) 	{
		return 1;
        }
	 if(s.equals("PRESERVE_NONE")) 	{
		return 2;
        }
	 if(s.equals("PRESERVE_CONFIG_ONLY")) 	{
		return 3;
        }
	 if(s.equals("PRESERVE_FLASH_ONLY")) 	{
		return 4;
        }
	 if(s.equals("PRESERVE_CONFIG_AND_FLASH")) 	{
		return 5;
        }
	return 0;

    }

};

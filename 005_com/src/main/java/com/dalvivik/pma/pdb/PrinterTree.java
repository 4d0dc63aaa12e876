package com.dalvivik.pma.pdb;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.printer.PrinterProperties;

/**
  Printer tree node definition class.
**/
public class PrinterTree extends DefaultMutableTreeNode
  implements PrinterTreeConstants, Transferable
{
  /**
   * Fixed so that serialized nodes stay compatible as long as the fields do not change.
   */
  static final long serialVersionUID = 7165756024134876766L;

  /** Type of this node */
	protected int      type = 7;
  /** Text displayed in tree node */
	protected String   text = null;
  /** Generic user data */
	protected Object   value = null;
  /** Only active nodes are displayed */
  protected boolean  active = true;
  /** If this node has children, then collapse it? */
  protected boolean  collapsed = false;
	/** A full fledged printer properties class */
	protected PrinterProperties  printerProperties = null;
	/** IP address or serial path */
	protected String   address = null;
  /** Current state of this printer.
      Valid values:
      STALE, OK, WARNING, ERROR (see setStateName) */
  protected int      state = 0;

	/**
   * Status text of this printer.
   */
  protected String   status = null;
  /** Supply info */
  protected SupplyInfo	supplyInfo = null;
  /** Signal strength value */
  protected int      signalStrength = 0;
  /** ID of this node */
  protected int      id = -1;
  /** ID of the sibling of this node */
  protected int      nextSiblingID = -1;
  /** ID of the first child of this node */
  protected int      firstChildID = -1;



  /** Pointer to parent node */
  protected PrinterTree parent = null;
  /** Pointer to first child */
  protected PrinterTree firstChild = null;
  /** Pointer to next sibling */
  protected PrinterTree nextSibling = null;
  /** Pointer to previous sibling */
  protected PrinterTree prevSibling = null;

  /** Drag-Drop data flavor */
  public static final DataFlavor INFO_FLAVOR = new DataFlavor(PrinterTree.class ,"Printer Database Node");
  static DataFlavor[] flavors = {INFO_FLAVOR};

    /**
    * Constructor
    */
    public PrinterTree()
    {
        super();
        // The node acts as its own user object, so code that reads getUserObject() gets the
        // PrinterTree itself.
        userObject = (Object)this;
    }

    /**
      Checks for drag support
      @param flavor data flavor to check
    */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
   	    return flavor.equals(INFO_FLAVOR);
    }

    /**
      Supports DragNDrop
    */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
       if ( flavor.equals(INFO_FLAVOR) )
       {
          // Drag and drop transfers this live node, not a copy; cloneNode() is there to make
          // copies.
          return (Object)this;
       }
       else
       {
          throw new UnsupportedFlavorException(flavor);
       }
     }

    /**
      Recursively clones this node and its children
    */
    public PrinterTree cloneNode()
    {
       // DefaultMutableTreeNode.clone() gives a shallow copy with no parent and no children, so
       // the children are cloned one by one and reinserted at the same index.
       PrinterTree cloneTree = (PrinterTree) this.clone();
       int numChildren = this.getChildCount();
       for ( int i = 0; i < numChildren; i++)
       {
          cloneTree.insert( (((PrinterTree)getChildAt(i)).cloneNode()), i);
       }
       return cloneTree;
    }

    /**
    * DragNDrop support property
    * Return the Data Flavor of printerInfo
    */
    public DataFlavor[] getTransferDataFlavors(){
        return flavors;
    }

    /**
    * Dispose routine
    */
    public void dispose(){
      // Clears references to help garbage collection. prevSibling, value, status and supplyInfo
      // are left as they are.
      text  = null;
			printerProperties  = null;
			address = null;
      parent = null;
      firstChild = null;
      nextSibling = null;
    }

    /**
    * Set type
    */
    public void setType(int type){ this.type = type; }

    /**
    * Get type
    */
    public int getType(){ return type; }

    /**
    * Set text
    */
    public void setText(String text){ this.text = text; }

    /**
    * Get text
    */
    public String getText(){
			String text = this.text;
			// A PRINTER node always builds its label from printerProperties, so one without
			// properties fails here with a NullPointerException. Other node types return the
			// stored text, which may be null.
			if(this.type == 2)
			{
				if (printerProperties.getLabel() == null)
					text = printerProperties.getName()+" "+getStatus();
        else
			  	text = printerProperties.getName()+" ("+printerProperties.getLabel()+")"+" "+getStatus() ;
			}
			return (text);
    }

    /**
    * Set value
    */
    public void setValue(Object value){ this.value = value; }

    /**
    * Get value
    */
    public Object getValue(){ return value; }

    /**
    * Set state
    */
    public void setState(int state){ this.state = state; }

    /**
    * Get state
    */
    public int getState(){ return state; }

    /**
    * Set status
    */
    public void setStatus(String status){ this.status = status; }

    /**
    * Get status
    */
    public String getStatus(){
      if (status == null)
        return "";
      else
        return status;
     }

    /**
     * Set the supply info. object
     */
    public void setSupplyInfo(SupplyInfo suppInfo) { this.supplyInfo = suppInfo; }

    /**
    * Get the supply info object
    */
    public SupplyInfo getSupplyInfo() { return supplyInfo; }

    /**
    * Set ID
    */
    public void setID(int id){ this.id = id; }

    /**
    * Get ID
    */
    public int getID(){ return id; }

    /**
    * Set nextSiblingID
    */
    public void setNextSiblingID(int nextSiblingID){ this.nextSiblingID = nextSiblingID; }

    /**
    * Get nextSiblingID
    */
    public int getNextSiblingID(){ return nextSiblingID; }

    /**
    * Set firstChildID
    */
    public void setFirstChildID(int firstChildID){ this.firstChildID = firstChildID; }

    /**
    * Get firstChildID
    */
    public int getFirstChildID(){ return firstChildID; }

		/*
		* Set printer properties object of this node
		*/
		public void setPrinterProperties(PrinterProperties pProps){ this.printerProperties = pProps; }

		/**
		* Get printer properties object  of this node
		*/
		public PrinterProperties getPrinterProperties(){ return printerProperties; }

    /**
    * Set address
    */
    public void setAddress(String address){ this.address = address; }
  
    public String getIpAddress()
    {
      if (printerProperties == null)
        return "";
      else
        return printerProperties.getIpAddress();
    }

    /**
    * Mark as active
    */
    public void setActive(boolean state){ this.active = state; }

    /**
    * Get active
    */
    public boolean isActive(){ return active; }

    /**
    * Set the state of last collapsing
    */
    public void setCollapsed(boolean state) {  this.collapsed = state; }

    /**
    * Get the stored state of last collapsing
    */
    public boolean isCollapsed() { return this.collapsed;}

		/*
		* Get the name of the printer at this node
		*/
		public String getPrinterName()
		{
			if (printerProperties == null)
				return "";
			else
				return printerProperties.getName();
		}
	
	  /**
	  * Return text with tostring
	  */
    public String toString(){
      // JTree renders a node through toString(), so this is the label the user sees.
      String s = getText();
      return s;
    }

    /**
    * Constract Static nodeType String for a given value.
    */
    public static String setTypeName(int value){
      // The codes here must match getTypeName; code 7, the default node type, has no name in
      // either direction.
      switch(value){
        case 0: return "CONFIG";
        case 1: return "FOLDER";
        case 2: return "PRINTER";
        case 3: return "UPGRADE";
        case 4: return "SUBNET";
        case 5: return "PNLOC";
        case 6: return "PNPTRS";
        case 8: return "STATUS";
        default: return "";
      }
    }

    /**
    * Construct Static nodeType int for a given name.
    */
    public static int getTypeName(String s){
      // A null name throws; an unknown name returns -1.
      if(s.equals("CONFIG")) return 0;
      else if(s.equals("FOLDER")) return 1;
      else if(s.equals("PRINTER")) return 2;
      else if(s.equals("UPGRADE")) return 3;
      else if(s.equals("SUBNET")) return 4;
      else if(s.equals("PNLOC")) return 5;
      else if(s.equals("PNPTRS")) return 6;
      else if(s.equals("STATUS")) return 8;
      else return -1;
    }

    /**
    * Constract Static nodeState String for a given value.
    */
    public static String setStateName(int value){
      // State codes: 0 STALE, 1 OK, 2 WARNING, 3 ERROR. This must match getStateName.
      switch(value){
        case 0: return "STALE";
        case 1: return "OK";
        case 2: return "WARNING";
        case 3: return "ERROR";
        default: return "";
      }
    }

    /**
    * Construct Static nodeState int for a given name.
    */
    public static int getStateName(String s){
      if(s.equals("STALE")) return 0;
      else if(s.equals("OK")) return 1;
      else if(s.equals("WARNING")) return 2;
      else if(s.equals("ERROR")) return 3;
      else return -1;
    }

}

package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.pdb.PrinterSupplyInfo;
import com.dalvivik.pma.status.PrinterSettings;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the printer database tree. A node can also be transferred, e.g. for
 * drag and drop.
 */
public class PrinterTree extends DefaultMutableTreeNode implements
   PrinterTreeConstants, Transferable
{
	/**
	 * Tree node that is also its own user object and its own drag-and-drop payload.
	 */
	static final long serialVersionUID = 7165756024134876766L;
	protected int type = 7;
	protected String text = null;
	protected Object value = null;  // decide type after we know what value is
	protected boolean active = true;
	protected boolean collapsed = false;
	protected PrinterSettings printerProperties = null;
	protected String address = null;
	protected int state = 0;
	protected String status = null;
	protected PrinterSupplyInfo supplyInfo = null;
	protected int signalStrength = 0;

	// node ids and links between nodes
	protected int id = -1;           // ID of this node
	/**
	 * The ID fields link nodes by number, defaulting to -1 for none; the reference fields below
	 * are the in-memory form of the same links.
	 */
	protected int nextSiblingID = -1;// ID of the next sibling
	protected int firstChildID = -1; // ID of the first child
	protected PrinterTree parent = null;
	protected PrinterTree firstChild = null;
	protected PrinterTree nextSibling = null;
	protected PrinterTree prevSibling = null;

	/**
	 * Declare a DataFlavor for printer info.
	 */
	public static final DataFlavor INFO_FLAVOR =
	   new DataFlavor(PrinterTree.class, "Printer Database Node");


	/**
	 * The supported flavors.
	 */
	static DataFlavor[] flavors = { INFO_FLAVOR };

	/**
	 * simple constructor.
	 */
	public PrinterTree()
	{
		super();
		// The node is its own user object, so renderers calling toString show getText().
		userObject = this;
	}

	/**
	 * Return true if INFO_FLAVOR is DataFlavor.
	 * @param flavor DataFlavor
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Only INFO_FLAVOR is accepted; the transfer returns this node itself, not a copy.
		return flavor.equals(INFO_FLAVOR);
	}


	/**
	 * Return a reference to this object, if the data flavor is supported.
	 */
	public Object getTransferData(DataFlavor flavor)
	   throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(INFO_FLAVOR))
		{
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}


	/**
	 * Return an array of the supported flavors.
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	/**
	 * Do a deep copy of this node.
	 * @return PrinterTree new tree
	 */
	public PrinterTree cloneNode()
	{
		// super.clone() is shallow and leaves the copy without children, so each child is cloned
		// recursively and inserted at the same index. The other fields, such as printerProperties,
		// are shared with the original.
		PrinterTree clone = (PrinterTree)(super.clone());
		// Also clone my children.
		int NListChilds = getChildCount();
		PrinterTree child = null;
		PrinterTree childClone = null;
		for (int i = 0; i < NListChilds; i++)
		{
			child = (PrinterTree)getChildAt(i);
			childClone = child.cloneNode();
			clone.insert(childClone, i);
		}
		return clone;
	}


	/**
	 * Clear references.
	 */
	public void dispose()
	{
		// Only these references are cleared; prevSibling, supplyInfo, value and the Swing parent
		// and children remain.
		text = null;
		printerProperties = null;
		address = null;
		parent = null;
		firstChild = null;
		nextSibling = null;
	}


	/**
	 * Set PrinterTree node type.
	 * @param int nodeType
	 */
	public void setType(int nodeType)
	{
		type = nodeType;
	}

	/**
	 * Get PrinterTree node type.
	 * @return int nodeType
	 *
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Set a user friendly name.
	 * @param String sNewText
	 */
	public void setText(String sNewText)
	{
		text = sNewText;
	}

	/**
	 * Get a user friendly name (getter).
	 * @return String text
	 */
	public String getText()
	{
		String s_Text = text;
		// Type 2 ("PRINTER" in setTypeName) builds the label from printerProperties, which must be
		// non-null for such nodes, and ignores text.
		if (type == 2)
		{
			if (printerProperties.getDescription() == null)
			{
				s_Text = printerProperties.getPrinterName() + " " + getStatus();
			}
			else
			{
				s_Text = printerProperties.getPrinterName() + " ("
				   + printerProperties.getDescription() + ")" + " " +
				   getStatus();
			}
		}
		return s_Text;
	}

	/**
	 * Set a common Object value - this can be polymorph.
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * Get a common Object value - this can be polymorph.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Set a state (OK, ERROR, WARNING).
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Get a state (OK, ERROR, WARNING).
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * Set printer status.
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * Get printer status (getter).
	 * @return String status
	 */
	public String getStatus()
	{
		// Never returns null, so getText can append the status directly.
		if (status == null)
		{
			return "";
		}
		else
		{
			return status;
		}
	}

	/**
	 * Set printer supply info.
	 */
	public void setSupplyInfo(PrinterSupplyInfo supplyInfo)
	{
		this.supplyInfo = supplyInfo;
	}

	/**
	 * Get printer supply info.
	 */
	public PrinterSupplyInfo getSupplyInfo()
	{
		return supplyInfo;
	}

	/**
	 * Set the ID representing this node.
	 * @param int id
	 */
	public void setID(int id)
	{
		this.id = id;
	}

	/**
	 * Get the ID representing this node.
	 */
	public int getID()
	{
		return id;
	}

	/**
	 * Set the ID representing the next sibling of this node.
	 * @param int nextSiblingID
	 */
	public void setNextSiblingID(int nextSiblingID)
	{
		this.nextSiblingID = nextSiblingID;
	}

	/**
	 * Get the ID representing the next sibling of this node.
	 */
	public int getNextSiblingID()
	{
		return nextSiblingID;
	}

	/**
	 * Set the ID representing the first child of this node.
	 * @param int firstChildID
	 */
	public void setFirstChildID(int firstChildID)
	{
		this.firstChildID = firstChildID;
	}

	/**
	 * Get the ID representing the first child of this node.
	 * @return int firstChildID
	 */
	public int getFirstChildID()
	{
		return firstChildID;
	}

	/**
	 * Set printer attributes object.
	 * @param PrinterSettings printerProperties
	 */
	public void setPrinterProperties(PrinterSettings printerProperties)
	{
		this.printerProperties = printerProperties;
	}

	/**
	 * Get printer attributes object (getter).
	 * @return PrinterSettings printerProperties
	 */
	public PrinterSettings getPrinterProperties()
	{
		return printerProperties;
	}

	/**
	 * Set the address of the printer.
	 * @param String address
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Get an IP address.
	 * @return the IP address in form of a string, or "" without printer properties
	 */
	public String getIpAddress()
	{
		if (printerProperties == null)
		{
			return "";
		}
		else
		{
			return printerProperties.getIpAddress();
		}
	}

	/**
	 * Set active state.
	 * @param boolean active
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Get active state (getter).
	 * @return true, if the node is active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Set collapsed state.
	 * @param boolean collapsed
	 */
	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	/**
	 * Get collapsed state (getter).
	 */
	public boolean isCollapsed()
	{
		return collapsed;
	}

	/**
	 * Get a printer name.
	 */
	public String getPrinterName()
	{
		if (printerProperties == null)
		{
			return "";
		}
		else
		{
			return printerProperties.getPrinterName();
		}
	}

	/**
	 * Output a user friendly name.
	 * @return String text
	 */
	public String toString()
	{
		return getText();
	}

	/********************************
	 * Static utility methods
	 *******************************/

	/**
	 * Output a string representation of the node type (String)
	 * @param nodeType int
	 * @return String node type
	 */
	public static String setTypeName(int nodeType)
	{
		// Codes 7 and above 8 have no name and give ""; 7 is also the default node type.
		switch (nodeType)
		{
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
	 * Output node type code (integer) based on a string representation off it.
	 * @param name String
	 */
	public static int getTypeName(String name)
	{
		// Reverse of setTypeName; unknown names give -1, and a null name throws.
		if (name.equals("CONFIG"))
		{
			return 0;
		}
		else if (name.equals("FOLDER"))
		{
			return 1;
		}
		else if (name.equals("PRINTER"))
		{
			return 2;
		}
		else if (name.equals("UPGRADE"))
		{
			return 3;
		}
		else if (name.equals("SUBNET"))
		{
			return 4;
		}
		else if (name.equals("PNLOC"))
		{
			return 5;
		}
		else if (name.equals("PNPTRS"))
		{
			return 6;
		}
		else if (name.equals("STATUS"))
		{
			return 8;
		}
		else
		{
			return (-1);
		}
	}

	/**
	 * Output node state name based on a node state code.
	 * @param int stateCode
	 */
	public static String setStateName(int stateCode)
	{
		// Reverse pair with getStateName; unknown codes give "" and unknown names -1.
		switch (stateCode)
		{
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

	/**
	 * Output a code based on a node state name.
	 * @return int code
	 */
	public static int getStateName(String name)
	{
		if (name.equals("STALE"))
		{
			return 0;
		}
		else if (name.equals("OK"))
		{
			return 1;
		}
		else if (name.equals("WARNING"))
		{
			return 2;
		}
		else if (name.equals("ERROR"))
		{
			return 3;
		}
		else
		{
			return (-1);
		}
	}

}

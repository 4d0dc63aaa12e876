/*
 * Tree node for the printer database that is also its own drag-and-drop payload: the constructor
 * makes the node its own user object, and the single data flavor hands back the node itself. Each
 * node carries a type code, display text, printer configuration, state code, status text, supply
 * information and integer ids. For printer nodes (type 2), the label that toString shows is built
 * from the configuration and status instead of the stored text. Static helpers convert type and
 * state codes to names and back, returning "" or -1 for values they don't know.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.event.PrinterConfig;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class PrinterTree
    extends DefaultMutableTreeNode
    implements PrinterTreeConstants, Transferable
{
    static final long serialVersionUID = 7165756024134876766L;

    /**
     * Defaults to 7, which setTypeName maps to "" because 7 has no case there; type 2 switches
     * getText to the printer label.
     */
    protected int type = 7;
    protected String text = null;
    protected Object value = null;
    protected boolean active = true;
    protected boolean collapsed = false;
    protected PrinterConfig printerProperties = null;
    protected String address = null;
    /**
     * State codes 0 to 3 correspond to STALE, OK, WARNING and ERROR in setStateName and
     * getStateName.
     */
    protected int state = 0;
    protected String status = null;
    protected SupplyInfo supplyInfo = null;
    protected int signalStrength = 0;
    /**
     * These ids start at -1 and are only stored and returned by this class.
     */
    protected int id = -1;
    protected int nextSiblingID = -1;
    protected int firstChildID = -1;

    protected PrinterTree parent = null;
    protected PrinterTree firstChild = null;
    protected PrinterTree nextSibling = null;
    protected PrinterTree prevSibling = null;

    /**
     * The representation class is PrinterTree, and flavors holds only this flavor, so a transfer
     * can yield nothing but a node.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(PrinterTree.class,
                                      "Printer Database Node");
    static DataFlavor[] flavors =
    {INFO_FLAVOR};

    public PrinterTree()
    {
        super();
        // the node itself is what gets transferred
        userObject = this;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(INFO_FLAVOR);
    }

    public Object getTransferData(DataFlavor flavor) throws
        UnsupportedFlavorException, IOException
    {
        // Returns this same node, so the drop side works on the dragged node itself.
        if (flavor.equals(INFO_FLAVOR))
            return this;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // Hands out the shared static array, so writing into it affects every node.
        return flavors;
    }

    // Deep copy: clones this node and every node below it.
    public PrinterTree cloneNode()
    {
        PrinterTree type = null;

        // DefaultMutableTreeNode.clone gives a copy with no parent or children, and Object.clone
        // shares field references such as printerProperties. Each child is then cloned recursively
        // and inserted at its original index.
        type = (PrinterTree)super.clone();

        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            type.insert( ( (PrinterTree) this.getChildAt(i)).cloneNode(), i);
        }

        return type;

    }

    public void dispose()
    {
        text = null;
        printerProperties = null;
        address = null;
        parent = null;
        firstChild = null;
        nextSibling = null;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return this.type;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * A printer node needs a non-null printerProperties here. Example: name "P1" and status null
     * give "P1 " (getStatus returns ""); description "Lab" and status "OK" give "P1 (Lab) OK".
     */
    public String getText()
    {
        String text = this.text;

        if (this.type == 2)
        {
            if(this.printerProperties.getDescription() == null)
                text = this.printerProperties.getPrinterName() +" "+ getStatus();
            else
                text = this.printerProperties.getPrinterName() + " (" +
                    this.printerProperties.getDescription()+")" +" "+ getStatus();
        }

        return text;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return this.value;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return this.state;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        // Returning "" keeps the printer label from containing the word "null".
        if (status == null)
        {
            return "";
        }
        return this.status;
    }

    public void setSupplyInfo(SupplyInfo supplyInfo)
    {
        this.supplyInfo = supplyInfo;
    }

    public SupplyInfo getSupplyInfo()
    {
        return this.supplyInfo;
    }

    public void setID(int id)
    {
        this.id = id;
    }

    public int getID()
    {
        return this.id;
    }

    public void setNextSiblingID(int nextSiblingID)
    {
        this.nextSiblingID = nextSiblingID;
    }

    public int getNextSiblingID()
    {
        return this.nextSiblingID;
    }

    public void setFirstChildID(int firstChildID)
    {
        this.firstChildID = firstChildID;
    }

    public int getFirstChildID()
    {
        return this.firstChildID;
    }

    public void setPrinterProperties(PrinterConfig printerProperties)
    {
        this.printerProperties = printerProperties;
    }

    public PrinterConfig getPrinterProperties()
    {
        return this.printerProperties;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * Reads the address from the printer configuration, not from the field set by setAddress.
     */
    public String getIpAddress()
    {
        if (printerProperties == null)
        {
            return "";
        }
        return this.printerProperties.getIpAddress();
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return this.active;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    public boolean isCollapsed()
    {
        return this.collapsed;
    }

    public String getPrinterName()
    {
        if (printerProperties == null)
        {
            return "";
        }
        return this.printerProperties.getPrinterName();
    }

    @Override
    public String toString()
    {
        // JTree's default renderer shows a node through toString, so this is the visible label.
        return this.getText();
    }

    /**
     * Despite its name, this returns the name for a type code; 7 and any code outside 0 to 6 and 8
     * give "".
     */
    public static String setTypeName(int type)
    {
        switch (type)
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
     * Inverse of setTypeName: getTypeName(setTypeName(4)) is 4, and an unknown name, including "",
     * gives -1. A null argument throws NullPointerException.
     */
    public static int getTypeName(String typeName)
    {
        if (typeName.equals("CONFIG"))
            return 0;
        if (typeName.equals("FOLDER"))
            return 1;
        if (typeName.equals("PRINTER"))
            return 2;
        if (typeName.equals("UPGRADE"))
            return 3;
        if (typeName.equals("SUBNET"))
            return 4;
        if (typeName.equals("PNLOC"))
            return 5;

        if (typeName.equals("PNPTRS"))
            return 6;

        if (typeName.equals("STATUS"))
            return 8;

        return -1;
    }

    /**
     * Returns the name for a state code; any value other than 0 to 3 gives "".
     */
    public static String setStateName(int state)
    {
        switch (state)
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
     * Inverse of setStateName; an unknown name gives -1, and null throws NullPointerException.
     */
    public static int getStateName(String stateName)
    {
        if (stateName.equals("STALE"))
            return 0;
        if (stateName.equals("OK"))
            return 1;
        if (stateName.equals("WARNING"))
            return 2;
        if (stateName.equals("ERROR"))
            return 3;
        return -1;
    }

}

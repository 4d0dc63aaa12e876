package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.BundleCodec;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.window.ButtonDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class is the printer database model. We use a PrinterTree to hold
 * the actual printer database data. The PrinterTree can accommodate
 * many different types of nodes that represent unique printers or user defined
 * groups of printers. This class attempts to encapsulate all PrinterTree
 * operations so that the PrinterTree requires the minimum amount of
 * external protection.
 */
public class PrinterDataBase implements PrinterTreeConstants, Observer, TreeExpansionListener
{
  private Vector openPrinters = new Vector();	// list of active printers
  protected PrinterTree treeClipboard = null;	// node clipboard
  // always instantiate a tree icon loader to make sure the
  // icons are loaded into memory for use by the GUI.
  public TreeIconLoader treeImages = null;
  public MainFrame frame = null;
  public PrinterTree2 treeControl = null;
  public String filename = null;
  public boolean singleLevel = false;
  private boolean formatChanged = false;	// newly loaded tree is different
  private ResourceUiFactory messages = MainFrame.resources;
  private boolean exclusiveBusy = false;	// lock out multiple access
  private int xmlIndex = 0;	// Index used to collect or load XML data

  /**
   * This is the class constructor that accepts a MainFrame as an
   * argument. The implementation expects the MainFrame to create and
   * hold the instance of PrinterDataBase, and pass itself along to the
   * PrinterDataBase when it is created.
   * @param mf MainFrame instance
   */
  public PrinterDataBase(MainFrame mf)
  {
    frame = mf;
    treeControl = new PrinterTree2(this);
    // add listener for tracking asynchronous node expand/collapse actions
    treeControl.addTreeExpansionListener(this);
    // enable tool tips for the tree, etc.
    ToolTipManager.sharedInstance().registerComponent(treeControl);

    // always instantiate a tree icon loader to make sure the icons are
    // loaded into memory for use by the GUI.
    treeImages = new TreeIconLoader();
    treeImages.loadIcons(frame);
  } // end constructor(MainFrame)

  /**
   * This method is merely present for debugging purposes. It has no
   * other function. It tests the getSelections(int) method by printing
   * out any printer nodes that are selected to the console each time
   * the method is called.
   */
  public void test()
  {
    Enumeration elems = getSelections(2).elements();
    while (elems.hasMoreElements())
    {
      PrinterTree pt = (PrinterTree)elems.nextElement();
      System.out.println(getText(pt));
    }
  } // end test()

  /**
   * This method adds a new printer node with a unique name below the
   * currently selected node (or the root if nothing is selected).
   */
  public void newPrinter()
  {
    // creates a new printer node
    String newPrinterName = messages.getString("newPrinter") + " 1";
    int i = 1;
    PrinterTree printer = null;
    PrinterTree root = (PrinterTree) getRoot();

    while (findPrinterByName(root, newPrinterName) != null)
    {
      // name already exists, so append the next number
      newPrinterName = messages.getString("newPrinter") + " " + ++i;
    }

    printer = addChild(2, newPrinterName);
    printer.printerProperties = new PrinterProperties();
    printer.printerProperties.setName(newPrinterName);
    //-- Refresh the tree
    refresh(printer);
  } // end newPrinter()

  /**
   * This method adds a new printer node as a child of the provided
   * tree node. A generic name of "new printer" is used.
   */
  public PrinterTree newPrinter(PrinterTree start)
  {
    PrinterTree newP = addChild(start, 2, messages.getString("newPrinter"));
    newP.printerProperties = new PrinterProperties();
    return newP;
  } // end newPrinter(PrinterTree)
  
  /**
   * This method checks if the specified IP address is already being used
   * by a printer. A type code of 2 compares the address against the printer
   * named by selectionString; any other code compares it against all
   * printers in the folder named by selectionString.
   * @param type code for searching by printer name or by folder name
   * @param selectionString printer or folder name
   * @param ipAddress IP address to check
   * @return true if the IP address is already being used by the named
   * printer, or by a printer in the named folder
   */
  public boolean isIPFound(int type, String selectionString, String ipAddress)
  {
		String IpStr = "";
		PrinterConnection p[] = null;
		boolean match = false;
		boolean found = false;
		PrinterTree pt = null;
		
		if (type == 2)
		{
			pt = findPrinterByName((PrinterTree) getRoot(), selectionString);

			if (pt != null)
			{
				// Compare the IP address from the printer properties
				// with the target IP address.
				IpStr = pt.getPrinterProperties().getIpAddress();
				if (PpmUtils.getIp(ipAddress) == PpmUtils.getIp(IpStr))
					match = true;
			}
		}
		else
		{
			// Search the folder's printers for a match.
			Vector groups = new Vector();

			findNodes((PrinterTree) getRoot(), groups, 1);
			Enumeration e = groups.elements();
			while (e.hasMoreElements())
			{
				pt = (PrinterTree) e.nextElement();
				
				if (pt.getText().equals(selectionString))
				{
					found = true;
					break;
				}
			}
			if (found)
			{
				p = this.getPrinters(pt, false, false);
				for (int i = 0; i < p.length; i++)
				{
					IpStr = p[i].getPrinterIpAddress();
					if (PpmUtils.getIp(ipAddress) == PpmUtils.getIp(IpStr))
					{
						match = true;
						break;
					}
				} 
			}
		}
		
		return match;
  } // end isIPFound()

  /**
   * This method will search the database printers for a match to the specified
   * IP address. If found, it returns its printer name, otherwise it
   * returns an empty string.
   * @param ipAddress The IP address of the printer.
   * @return String The name found for the printer.
   */
  public String findPrinterName(String ipAddress)
  {
    PrinterConnection pConn = findPrinterByIp(ipAddress);
    return (pConn == null)? "" : pConn.getPrinterName();
  }

  /**
   * This method will search the database printers for a match to the specified
   * IP address. If found, it returns its printer properties, otherwise it
   * returns null.
   * @param ipAddress The IP address of the printer.
   * @return PrinterProperties properties of the printer.
   */
  public PrinterProperties findPrinterProperties(String ipAddress)
  {
    PrinterConnection pConn = findPrinterByIp(ipAddress);
    return (pConn == null)? null : pConn.getProperties(); 
  }

  /**
   * This method will search the database printers for a match to the specified
   * IP address. If found, it returns its PrinterConnection object
   * otherwise it returns null.
   * @param ipAddress IP address of the printer.
   * @return PrinterConnection Connection object found for the printer.
   */
  public PrinterConnection findPrinterByIp(String ipAddress)
  {
    PrinterConnection pConn = null;
    String IpStr = "";
    PrinterConnection p[] = null;

    // Search the database printers for a match. 
    p = this.getPrinters((PrinterTree) getRoot(), false, false);

    for (int i = 0; i < p.length; i++)
    {
      // Get the IP address from the Printer properties
      IpStr = p[i].getPrinterIpAddress();
      if (PpmUtils.getIp(ipAddress) == PpmUtils.getIp(IpStr))
      {
        pConn = p[i];
        break;
      }
    }
    return pConn;
  } // end findPrinterByIp(String)


  /**
   * This method will search the database for a match to the specified
   * folder name. If found, it returns the tree node. Otherwise it
   * returns null.
   * @param folderName folder name
   * @return PrinterTree node
   */
  public PrinterTree findFolder(String folderName)
  {
    PrinterTree pt = null;
    boolean match = false;

    Vector groups = new Vector();

    findNodes((PrinterTree) getRoot(), groups, 1);
    Enumeration e = groups.elements();
    while (e.hasMoreElements())
    {
      pt = (PrinterTree) e.nextElement();

      if (pt.getText().equals(folderName))
      {
        match = true;
        break;
      }
    }
    if (!match)
      pt = null;
    return pt;
  }

  /**
   * This method will search the database from the specified starting point
   * and return a list of the folder (or group) names discovered. A value
   * of null starting point will begin the search from the tree root.
   * @param start starting point in the tree hierarchy
   * @return list folder names
   */
  public Vector getFolderNames(PrinterTree start)
  {
    Vector groups = new Vector();
    Vector grpNames = new Vector();
    PrinterTree pt = null;

    if (start == null)
      findNodes((PrinterTree) getRoot(), groups, 1);
    else
      findNodes(start, groups, 1);

    // Create a list of folder names.
    Enumeration e = groups.elements();
    while (e.hasMoreElements())
    {
      pt = (PrinterTree) e.nextElement();
      grpNames.addElement(pt.getText());
    }
    return grpNames;
  } // end getFolderNames(PrinterTree)

  /**
   * This method will search the database from the specified starting point
   * getting a group of printers from the first folder (or group) found,
   * and return a list of the printer names discovered. A value
   * of null starting point will begin the search from the tree root.
   * @param start starting point in the tree hierarchy
   * @return list printer names
   */
  public Vector getPrinterNames(PrinterTree start)
  {
    Vector groups = new Vector();
    PrinterTree pt = null;
    PrinterConnection p[] = null;
    Vector printerNames = new Vector();

    if (start == null)
      findNodes((PrinterTree) getRoot(), groups, 1);
    else
      findNodes(start, groups, 1);

    // Get the printers from the first folder found.
    pt = (PrinterTree) groups.elements().nextElement();
    p = getPrinters(pt, false, false);

    // Create a list of printer names.
    for (int i=0; i < p.length; i++)
      printerNames.addElement(p[i].getPrinterName());

    return printerNames;
  }

  /**
   * This method returns the open connection for the named printer, or
   * creates a new connection object for it, calls addObserver()
   * and then returns the connection object.
   * @param name printer to look for in the database
   */
  public PrinterConnection attachPrinter(String name)
  {
    return attachPrinter(name, this.frame);
  }

  /**
   * This method returns the open connection for the named printer, or
   * creates a new connection object for it, calls addObserver()
   * and then returns the connection object.
   * @param name printer to look for in the database
   * @param theFrame Main or Console Frame
   */
  public PrinterConnection attachPrinter(String name, JFrame theFrame)
  {
    PrinterConnection cfg = null;
    PrinterTree pptr = null;
    String theMsg = " " + messages.getString("on") + " ";

    // wait for exclusive access to begin cycle
    setExclusiveAccess(true);
    // Check if printer already open before making connection attempt.
    Enumeration e = openPrinters.elements();
    while (e.hasMoreElements())
    {
      cfg = (PrinterConnection)e.nextElement();
      if (name.equals(cfg.getPrinterName()))
      {
        // yield control of printer resources (once found)
        setExclusiveAccess(false);
        return cfg;
      }
    }
    // locate the printer in the database
    pptr = findPrinterByName((PrinterTree)getRoot(), name);
    // if there is no such printer in the database, get out.
    if (pptr == null)
    {
      setExclusiveAccess(false);
      return null;
    }

    // check if requesting more than one IP address for the same printer
    String ip2 = pptr.getPrinterProperties().getInterfaceLink();
    if (!ip2.equals(""))
    {
      // search for an already open port with this printer
      e = openPrinters.elements();
      while (e.hasMoreElements())
      {
        cfg = (PrinterConnection) e.nextElement();
        if (ip2.equals(cfg.getPrinterIpAddress()))
        {
          // only one IP connection per printer timeslice
          frame.showStatus(theMsg + pptr.getPrinterName(),
            new String[]
            {
              messages.getString("multipleIPs") + '\n'
            },
            false, true, 0);
          // yield control of printer resources
          setExclusiveAccess(false);
          return null;
        }
      }
    } // end if requesting more than one IP address for the same printer

    // found the printer in the database, so create the connection
    cfg = new PrinterConnection(pptr);
    // set some initial connection parameters
    cfg.setObserverFlags(frame.getLeaseTime());
    cfg.setSupportedCodes(frame.getProductTypes());
    cfg.setDownloadStatus(frame.getFirstProductType());
    cfg.setPrinterCodes(frame.getTypeIds());
    // both the frame and this object will be observing
    cfg.addObserver(this);
    cfg.addObserver(frame);
    // yield control of printer resources
    setExclusiveAccess(false);
    // return the connection to the caller
    return cfg;
  } // end attachPrinter(String, JFrame)

  /**
   * This method locks exclusive access to the printer connection.
   * Each time the call is made setting the lock to true, the caller must
   * also call the method with false, at least once, to release the lock
   * for the next caller.
   * @param lock true to set the lock, or false to release the lock.
   */
  protected void setExclusiveAccess(boolean lock)
  {
    if (lock)
    {
      // wait for ownership
      while (this.exclusiveBusy)
        PpmUtils.pause(100);
      // lock out anyone else
      this.exclusiveBusy = true;
    }
    else
    {
      // release exclusive access
      this.exclusiveBusy = false;
    }
  } // end setExclusiveAccess()

  /**
   * This method is used for closing all open printer sessions.
   */
  public void closeAllOpenPrinters()
  {
    // copy of the open printers list
    Vector openList = new Vector();
    int j = 0;
    Enumeration e = openPrinters.elements();
    while (e.hasMoreElements())
    {
      openList.addElement(e.nextElement());
      j++;
    }
    for (int i = 0; i < j; i++)
    {
      ((PrinterConnection)openList.elementAt(i)).closeSession();
    }
  }

  /**
   * This method checks if a printer is currently selected. Also, if
   * the current selection is a network or just a user defined grouping
   * of printers, then the method displays an error message and returns
   * false. This method is used to determine if an action should be taken
   * by the caller, or if the action should be suppressed followed by an
   * error or warning message.
   * @return true if only a printer is selected.
   */
  public boolean mustBePrinterSelection(Frame theFrame)
  {
    if (getSelection() != null && getSelection().getType() == 2)
    {
      return true;
    }
    else
    {
      JOptionPane.showMessageDialog(theFrame,
                                    messages.getMessage("selectPrinter"),
                                    messages.getTitle("selectionError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  } // end mustBePrinterSelection()

  /**
   * This method attaches to the printer named by the current selection
   * and returns the connection.
   * @param theFrame parent frame for posting messages
   * @return connection object or null
   */
  public PrinterConnection mustAttachPrinterSelection(JFrame theFrame)
  {
    return attachPrinter(getSelection().getPrinterName(), theFrame);
  }

  public boolean isPrinterOpen(PrinterConnection cfg)
  {
    return openPrinters.contains(cfg);
  }

  public void addOpenPrinter(PrinterConnection cfg)
  {
    openPrinters.addElement(cfg);
  }

  public void removeOpenPrinter(PrinterConnection cfg)
  {
    openPrinters.remove(cfg);
  }

  public PrinterConnection getOpenPrinter(String printerName)
  {
    PrinterConnection pc = null;
    // search the open printers for the printer name
    Enumeration e = openPrinters.elements();
    while (e.hasMoreElements())
    {
      pc = (PrinterConnection)e.nextElement();
      if (printerName.equals(pc.getPrinterName()))
      {
        return pc;
      }
    }
    return null;
  }

  /**
   * This method returns the raw text value of the specified node.
   */
  public String getText(PrinterTree pt)
  {
    return pt.getText();
  }

  /**
   * This method checks the state of the node and all parent nodes
   * all the way to the root. If the specified node and each parent node
   * attached to it are all in an active state, then true is returned,
   * otherwise false is returned. The overall idea is that a node may
   * be switched to an active state, but since its higher-level group
   * node is not set to active, the method will return false and reject
   * it.
   */
  public boolean isActive(PrinterTree pt)
  {
    // the root may appear as a null node at this level
    if (pt == null) return false;
    while (pt != null)
    {
      // if the current node is set to "inactive", don't go any further
      if (!pt.active)
        return false;
      pt = (PrinterTree)pt.getParent();  // check the parent
    } // end while
    // got this far, so all tests passed
    return true;
  } // end isActive()

  /**
   * If the specified node found in the database tree changes for any
   * reason, then the visual JTree component on the screen is refreshed
   * for the specified node.
   */
  public void refresh(PrinterTree pt)
  {
    DefaultTreeModel tm = getTreeModel();
    if (tm != null) tm.nodeChanged(pt);
  }

  /**
   * This method is used to set the control properties of the JTree database
   * panel display on the main screen. If a node is specified, it is used as
   * the root of a new tree model. A new instance of the DataBaseRenderer
   * class is set as the cell renderer. Additionally, the tree's style
   * properties are set for lines between nodes.
   */
  public void setTreeProperties(PrinterTree root)
  {
    if (root != null)
    {
      treeControl.setModel(new DefaultTreeModel(root));
    }
    treeControl.setCellRenderer(new DataBaseRenderer(this));
    treeControl.putClientProperty("JTree.lineStyle", "Angled");
  }

  /**
   * This method builds a new tree control with a single printer node
   * below a root folder node titled with the filename.
   * @param fileName name of file being loaded
   */
  public void newTree(String fileName)
  {
    PrinterTree root = new PrinterTree();

    this.filename = fileName;
    // the root is a folder titled with the file name
    root.type = 1;
    root.text = this.filename;
    // setTreeProperties creates a new model in the treeControl, which
    // effectively removes references to all the previous tree nodes,
    // so at this point our new database is empty
    setTreeProperties(root);
    root = (PrinterTree) getRoot();
    addChild(root, 2, "P1");
    treeControl.expandPath(new TreePath(root.getPath()));
    // freshly created tree matches current format
    formatChanged = false;
  } // end newTree(String)

  /**
   * This method inserts the old contents of the saved tree into the
   * newly formed tree. The traversal is done recursively since the
   * savedState is a typical binary tree structure. The new tree control
   * is refreshed for each non-collapsed parent node as needed.
   * @param savedState saved PrinterTree
   */
  public void insertOldNode(PrinterTree savedState)
  {
    while (savedState != null)
    {
      savedState.setAllowsChildren(true);
      getTreeModel().insertNodeInto(savedState, savedState.parent, savedState.parent.getChildCount());
      // Keep the node expansion state.
      if (!savedState.collapsed)
      {
        treeControl.expandRow(
            treeControl.getRowForPath(new TreePath(savedState.parent.getPath())));
      }
      // still nodes below this position?
      if (savedState.firstChild != null) insertOldNode(savedState.firstChild);
      // continue at the same level to get all sibling nodes
      savedState = savedState.nextSibling;
    }
  } // end insertOldNode(PrinterTree)

  /**
   * This method builds the JTree using the old root of the saved tree
   * as the new root and then the children are copied one-by-one
   * directly to the new tree model. The visual control is refreshed
   * as each new node is inserted.
   * @param oldRoot saved PrinterTree
   */
  public void createOldTree(PrinterTree oldRoot)
  {
    // use the old root node verbatim
    setTreeProperties(oldRoot);
    //usually, root will have non-null children
    oldRoot.setAllowsChildren(true);
    if (oldRoot.firstChild != null)	// first child born?
    {
      // traverse child list one-by-one and insert them into the new tree
      insertOldNode(oldRoot.firstChild);
      treeControl.expandPath(treeControl.getPathForRow(0));
    }
  } // end createOldTree(PrinterTree)

  /**
   * This method takes an element of Vector data, basically a flattened
   * tree. This method will recurse the saved data one PrinterTree node
   * at a time and infer other properties from indicators in the saved
   * version, like nextSiblingID and the firstChildID. Essentially, the
   * method uses the same logic as other tree-driven methods, but it only
   * has access to the flattened tree.
   * NOTE: This method assumes that the parent is not NULL.
   * @param parent PrinterTree node in data tree
   * @param data saved data
   */
  private void loadNodes(PrinterTree parent, Vector data)
  {
    PrinterTree child = (PrinterTree) data.elementAt(xmlIndex++);

    while (child != null)
    {
      if (child.getType() == 2)
      {
        // try to find an associated printer name in the tree
        PrinterTree associatedNode = findPrinterByName((PrinterTree)getRoot(),
          child.getPrinterName());

        if (associatedNode != null)
        {
          // pull the printer properties from the associated node
          child.setPrinterProperties(associatedNode.getPrinterProperties());
        }
      }
      getTreeModel().insertNodeInto(child, parent, parent.getChildCount());
      // refresh view for new expanded nodes
      if (!parent.isCollapsed())
        treeControl.expandPath(new TreePath(parent.getPath()));
      // branch to next level if there are any child nodes
      if (child.getFirstChildID() != -1)
      {
        loadNodes(child, data);
      }
      // discover siblings at this level (if any)
      if (child.getNextSiblingID() != -1)
      {
        child = (PrinterTree) data.elementAt(xmlIndex++);
      }
      else
      {
        child = null;
      }
    } // end while
  } // end loadNodes(PrinterTree, Vector)

  /**
   * Once all properties of a new JTree object are set, the DefaultTreeModel
   * is updated to the new model by this method, and the tree is recursively
   * built from the data found in the Vector argument.
   * @param data the data array
   */
  public void setXMLdata(Vector data)
  {
    xmlIndex = 0;
    PrinterTree rootNode = (PrinterTree) data.elementAt(xmlIndex++);
    setTreeProperties(rootNode);
    if (rootNode.getFirstChildID() != -1)
    {
      loadNodes(rootNode, data);
      treeControl.expandPath(treeControl.getPathForRow(0));
    }
    // select the root node
    treeControl.setSelectionPath(new TreePath(rootNode.getPath()));
  } // end setXMLdata(Vector)

  /**
   * This method sets the values of the root node to the current
   * filename held by the tree control. If the filename is changed by other
   * actions such as loading or saving a different file name, then
   * this method can be called to update the visual control to match
   * the current model.
   */
  public void updateTreeControl()
  {
    PrinterTree root = (PrinterTree) getRoot();
    root.type = 1;
    root.text = this.filename;
    root.active = true;	// root must be enabled
    refresh(root);
  } // end updateTreeControl()
  
  /**
  * Method checkSaveFormat is a precheck before saving a tree format. If the tree 
  * file format has changed, the function makes sure the user is 
  * aware and wants to continue.
  */
  public boolean checkSaveFormat()
  {
    boolean okToCont = true;

    if (this.formatChanged)
    {
      int result = JOptionPane.showConfirmDialog(frame,
          messages.getMessage("newFormat"),
          messages.getTitle("newFormat"),
          JOptionPane.OK_CANCEL_OPTION);
      okToCont= (result == JOptionPane.OK_OPTION);
    }
    
    return okToCont;
  }
  
  /**
   * This method recurses down through all subnodes of the specified node
   * and expands each node passed by the algorithm.
   * @param node tree node
   */
  private void expandSubtree(PrinterTree node)
  {
    Enumeration e = node.children();

    while (e.hasMoreElements())
    {
      PrinterTree rNode = (PrinterTree) e.nextElement();

      if (rNode.getChildCount() > 0)
      {
        expandSubtree(rNode);
      }
    }
    treeControl.expandPath(new TreePath(node.getPath()));
  } // end expandSubtree(PrinterTree)

  /**
   * This method starts at the root node of the current tree model and
   * expands every branch node, thereby "opening" the entire tree.
   */
  private void expandAll()
  {
    // expand everything below the root
    expandSubtree(getRoot());
  }

  /**
   * This method recurses down through all non-leaf nodes of the
   * specified node and collapses each node passed by the algorithm.
   * @param node tree node
   */
  private void collapseSubtree(PrinterTree node)
  {
    Enumeration e = node.children();

    while (e.hasMoreElements())
    {
      PrinterTree rNode = (PrinterTree) e.nextElement();

      if (rNode.getChildCount() > 0)
      {
        collapseSubtree(rNode);
      }
    }
    treeControl.collapsePath(new TreePath(node.getPath()));
  } // end collapseSubtree(PrinterTree)

  /**
   * This method collapses every branch below the first generation of
   * children of the root, and then re-expands and reselects the
   * current selection, if any.
   */
  private void collapseAllButSelection()
  {
    PrinterTree selectedNode = (PrinterTree)getSelection();
    Enumeration e = ((PrinterTree)getRoot()).children();	// children of the root

    // for each first-level node branching off the root, collapse its child branch nodes
    while (e.hasMoreElements())
    {
      collapseSubtree((PrinterTree)e.nextElement());
    }
    // reset the selection path after collapsing everything
    if (selectedNode != null && !selectedNode.isRoot())
    {
      treeControl.expandPath(new TreePath(((PrinterTree) selectedNode.getParent()).getPath()));
      treeControl.setSelectionPath(new TreePath(selectedNode.getPath()));
    }
  } // end collapseAllButSelection()

  /**
   * This method makes sure that all branches in the tree control are
   * collapsed or expanded depending on the boolean data member value.
   * This is used to switch the view between a single level and full tree.
   */
  public void updateTreeViewLevel()
  {
    if (this.singleLevel)
      collapseAllButSelection();
    else
      expandAll();
  } // end updateTreeViewLevel()

  /**
   * This method inserts a new node into the tree as a child of the
   * specified parent node for the type specified, and with the specified text.
   * A new node object is instantiated here.
   * @param parent parent node in the data tree
   * @param type node type
   * @param text node text
   * @return new node
   */
  public PrinterTree addChild(PrinterTree parent, int type, String text)
  {
    PrinterTree node = new PrinterTree();

    if (type == 2)
      node.printerProperties = new PrinterProperties();

    node.type = type;
    node.text = text;
    getTreeModel().insertNodeInto(node, parent, parent.getChildCount());
    treeControl.expandPath(new TreePath(parent.getPath()));
    return node;
  } // end addChild(PrinterTree, int, String)

  /**
   * This method inserts a new node into the tree as a child of the CURRENTLY
   * SELECTED node in the JTree control. This method calls down to
   * addChild(PrinterTree, int, String).
   * @param type node type
   * @param text node text
   * @return new node
   */
  public PrinterTree addChild(int type, String text)
  {
    // find out what is the currently selected node
    PrinterTree parent = getSelection();

    if (parent == null)
    {
      // no selection exists, so pick the top of the tree
      parent = (PrinterTree)getRoot();
    }
    return addChild(parent, type, text);
  } // end addChild(int, String)

  /**
   * This method compares the binary flags set for the selected printer
   * name against the bitmask for the product type number specified.
   * @param cfgName printer to be checked in the database
   * @param productID product type ID
   * @return true if the firmware product type is supported in the printer.
   **/
  public boolean isCompatibleByName(String cfgName, int productID)
  {
    return getPrinterPropertiesByName(cfgName).isCompatible(productID);
  }

  /**
   * This method locates the specified printer name in the database and
   * returns its printer properties.
   */
  public PrinterProperties getPrinterPropertiesByName(String printerName)
  {
    return findPrinterByName((PrinterTree)getRoot(), printerName).getPrinterProperties();
  }

  /**
   * This method looks for the specified printer name in the database
   * and returns the node or returns null if unsuccessful.
   */
  public PrinterTree findPrinterByName(PrinterTree startingPoint, String printerName)
  {
    PrinterTree ptDone = null;
    // Get printer name and perform an equality check
    if (startingPoint.getPrinterName().equals(printerName))
    {
      return startingPoint;
    }
    else
    {
      // No luck this time. Let's see which printer is next for checking.
      if (startingPoint.getChildCount() > 0)
      {
        // get the left-most child and try looking children for each sibling
        PrinterTree ptDown = (PrinterTree)startingPoint.getFirstChild();
        while (ptDown != null)
        {
          ptDone = findPrinterByName(ptDown, printerName);
          if (ptDone != null)
          {
            break;
          }
          // move the sibling level
          ptDown = (PrinterTree)ptDown.getNextSibling();
        }
        return ptDone;	// null if nothing was found
      }
      else
      {
        // hit a leaf node, so return nothing
        return null;
      }
    }
  } // end findPrinterByName(PrinterTree, String)

  /**
   * This method collects up a list of all printer nodes from the entire
   * database subtree starting from the specified starting point.
   * For example, if the starting point is the root, then every printer
   * node in the entire tree is examined.
   * @param startingPoint the tree root or other starting node
   * @return enumeration of printer nodes
   **/
  public Enumeration findPrinters(PrinterTree startingPoint)
  {
    return this.enumerateNodes(startingPoint, 2);
  }

  public Enumeration findStatusNodes(PrinterTree startingPoint)
  {
    return enumerateNodes(startingPoint, 8);
  }

  public Enumeration findUpgradeNodes(PrinterTree startingPoint)
  {
    return enumerateNodes(startingPoint, 3);
  }

  /**
   * This method collects up a list of all nodes that are of type
   * as indicated by the int type argument, from the entire database
   * subtree starting from the specified starting point. Full ancestry
   * is considered by recursing all the levels below startingPoint, if any.
   * NOTE: The method expects that the passed node may have children below
   * it, but could also be a leaf node with no children.
   * @param startingPoint tree node of starting search
   * @param type node type
   * @return enum list of nodes that match type
   **/
  public Enumeration enumerateNodes(PrinterTree startingPoint, int type)
  {
    Vector list = new Vector();

    if (startingPoint != null)
    {
      if (startingPoint.type == type)
        list.addElement(startingPoint);
      // peek down at the children for matches
      if (startingPoint.getChildCount() > 0)
      {
        findNodes((PrinterTree)startingPoint.getFirstChild(), list, type);
      }
    }
    return list.elements();
  } // end enumerateNodes(PrinterTree, int)

  /**
   * This method returns the active printers found below the
   * specified starting point.
   */
  public PrinterConnection[] getPrinters(PrinterTree startingPoint)
  {
    return getPrinters(startingPoint, true);
  }

  /**
   * This method returns the distinct addresses of the active printers
   * found below the specified starting point.
   * @return array of printer addresses
   */
  public InetAddress[] getPrinterAddresses(PrinterTree startingPoint)
  {
    PrinterConnection[] p = getPrinters(startingPoint, true);
    Hashtable ht = new Hashtable();

    // If more than one printer with the same connection, make sure that the address is NOT included
    // more than once. This can happen if the tree is constructed with the same printers in more than
    // one group.
    for (int i = 0; i < p.length; i++)
    {
      try
      {
	String ip = p[i].getPrinterIpAddress();
	ht.put(ip, InetAddress.getByName(ip));
      }
      catch (UnknownHostException e)
      {
	System.out.println("getPrinterAddresses : UnknownHostException = " + e.getMessage());
      }
    }

    InetAddress[] pin = new InetAddress[ht.size()];
    int i = 0;
    Enumeration e = ht.elements();
    while (e.hasMoreElements())
    {
      pin[i++] = (InetAddress) e.nextElement();
    }

    return pin;
  } // end getPrinterAddresses(PrinterTree)

  /**
   * This method returns an array of PrinterConnection objects given
   * a starting point for the search. If
   * activeOnly is false, then all printers in the tree are returned. If
   * activeOnly is set to true, then the printer itself and all its parent
   * nodes must be active for inclusion in the returned list.
   * @param startingPoint node to start search from
   * @param activeOnly true is only active printers should be included
   * @return printer configuration list
   */
  public PrinterConnection[] getPrinters(PrinterTree startingPoint, boolean activeOnly)
  {
    return getPrinters(startingPoint, activeOnly, false);
  }

  /**
   * This method returns an array of PrinterConnection objects given
   * a starting point for the search. The
   * method assembles the list by calling a recursive function to search
   * out all printer nodes in the subtree of the starting point. If
   * activeOnly is false, then all printers in the tree are returned. If
   * activeOnly is set to true, then the printer itself and all its parent
   * nodes must be active for inclusion in the returned list.
   * If selectedOnly is set to true, then the method uses the selected
   * printers in the database instead of the subtree.
   * Printers with the same name are only included once.
   * @param startingPoint node to start search from
   * @param activeOnly true is only active printers
   * @param selectedOnly true if only selections should be included
   * @return printer configuration list
   */
  public PrinterConnection[] getPrinters(PrinterTree startingPoint, boolean activeOnly, boolean selectedOnly)
  {
    Enumeration e;
    if (selectedOnly)
    {
      e = getSelections(2).elements();
    }
    else
    {
      e = findPrinters(startingPoint);
    }
    Vector list = new Vector();
    while (e.hasMoreElements())
    {
      PrinterTree temp = (PrinterTree)e.nextElement();
      if (!activeOnly || isActive(temp))
      {
        PrinterConnection cfg = new PrinterConnection(temp);
        // traverse list and check for identical printers, which could
        // both be activated and within different folders...
        boolean found = false;
        Enumeration e2 = list.elements();
        while (e2.hasMoreElements())
        {
          PrinterConnection current = (PrinterConnection)e2.nextElement();
          if (current.getPrinterName().equals(cfg.getPrinterName()))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          list.addElement(cfg);
        }
      }
    }
    PrinterConnection pc[] = new PrinterConnection[list.size()];
    for (int i = 0; i < pc.length; i++)
    {
      pc[i] = (PrinterConnection)list.elementAt(i);
    }
    return pc;
  } // end getPrinters(PrinterTree, boolean, boolean)

  /**
   * This method collects the nodes of the specified type from the node,
   * its following siblings and all their descendants into the list.
   * A type of 9 collects all nodes.
   * @param node tree node of starting search
   * @param list result list
   * @param type node type
   **/
  public void findNodes(PrinterTree node, Vector list, int type)
  {
    while (node != null)
    {
      if (node.type == type || type == 9)
        list.addElement(node);
      if (node.getChildCount() > 0)
      {
        findNodes((PrinterTree)node.getFirstChild(), list, type);
      }
      // get the right-side sibling
      node = (PrinterTree)node.getNextSibling();
    }
  } // end findNodes(PrinterTree, Vector, int)

  /**
   * This method looks for the named printer among the visible rows
   * of the JTree control and selects it.
   */
  private void selectPrinterRow(String name)
  {
    System.out.println("Trying to find path for " + name + " - " +
        "visible rowcount = " + treeControl.getRowCount());
    // now find the visible row where the selected line is in the JTree
    int visible = treeControl.getRowCount();	// visible rows
    for (int row = 0; row < visible; row++)
    {
      TreePath path = treeControl.getPathForRow(row);
      Object lastPc = path.getLastPathComponent();
      if (lastPc instanceof PrinterTree)
      {
        PrinterTree ptp = (PrinterTree)lastPc;
        if (ptp.getType() == 2 && name.equals(ptp.getPrinterName()))
        {
          treeControl.setSelectionPath(path);
          return;
        }
      }
    }
  } // end selectPrinterRow(String)

  /**
   * This method takes a tree path and tries to set the specified node
   * in the tree as the current selected node. If the path is not visible
   * and the node is a printer node, then the method tries to select a
   * visible row showing the same printer.
   * @param path tree selection path
   */
  public void setSelectionPath(TreePath path)
  {
    if (path != null)
    {
      int row = treeControl.getRowForPath(path);
      if (row == -1)
      {
        // path refers to a node whose parents, or parents parents etc. have
        // not been expanded yet, so the row cannot be found. For printers,
        // select the printer row, if any (the printer name).
        Object lastPc = path.getLastPathComponent();
        if (lastPc instanceof PrinterTree)
        {
          if (((PrinterTree)lastPc).getType() == 2)
          {
            selectPrinterRow(((PrinterTree)lastPc).getPrinterName());
          }
        }
      }
      else
      {
        // valid path found, so set the selection
        treeControl.setSelectionPath(path);
      }
    } // else no node is selected
  } // end setSelectionPath(TreePath)

  /**
   * This method returns the current selection path of the tree control.
   */
  public TreePath getSelectionPath()
  {
    return treeControl.getSelectionPath();
  }

  /**
   * This method returns the first node selected in the database panel.
   * It returns null if there is no current selection. The caller should
   * check for null before accessing any members or calling methods on
   * the returned PrinterTree object.
   */
  public PrinterTree getSelection()
  {
    if (treeControl.getSelectionPath() != null &&
        treeControl.getSelectionPath().getLastPathComponent() instanceof PrinterTree)
      return (PrinterTree)treeControl.getSelectionPath().getLastPathComponent();
    else
      return null;
  } // end getSelection()

  /**
   * This method simply relieves the caller from having to cast the
   * TreeModel of the tree control to a DefaultTreeModel.
   */
  private DefaultTreeModel getTreeModel()
  {
    return ((DefaultTreeModel)treeControl.getModel());
  }

  /**
   * This method returns the root node.
   * NOTE: The return value could be NULL !!!
   */
  public PrinterTree getRoot()
  {
    return (PrinterTree)getTreeModel().getRoot();
  }

  /**
   * This method returns a vector of the selected PrinterTree
   * nodes. If there are no selections then an empty vector is returned.
   */
  public Vector getSelections(int type)
  {
    Vector selections = new Vector();

    int selectedCount = treeControl.getSelectionCount();
    if (selectedCount > 0)
    {
      TreePath paths[] = treeControl.getSelectionPaths();
      // process each of the selected paths
      for (int cnt = 0; cnt < selectedCount; cnt++)
      {
        PrinterTree sel = (PrinterTree)paths[cnt].getLastPathComponent();
        if (sel == null) continue;
        // the tree is full of nodes at different levels, so
        // we sometimes have to find all printers below the
        // current level, either a folder or a network
        if (type == 2 &&
            (sel.type == 1 || sel.type == 6))
        {
          Enumeration printerNodes = findPrinters(sel);
          while (printerNodes.hasMoreElements())
          {
            selections.addElement(printerNodes.nextElement());
          }
        }
        else if (type == 8 &&
            (sel.type == 1 ||
             sel.type == 6 ||
             sel.type == 2))
        {
          Enumeration printerNode = findStatusNodes(sel);
          while (printerNode.hasMoreElements())
          {
            selections.addElement(printerNode.nextElement());
          }
        }
        // if this is the specifically requested node type, or
        // we are grabbing a list of all selected nodes
        else if (sel.type == type || type == 9)
        {
          selections.addElement(sel);
        }
      } // end for each selected path
    }
    return selections;
  } // end getSelections(int)

  /**
   * This method returns the selected PrinterTree nodes that are not
   * folder or network nodes. If there are no selections in the tree,
   * then an empty vector is returned.
   */
  public Vector getOnlyPrinterSelections()
  {
    Vector selections = new Vector();

    int selectedCount = treeControl.getSelectionCount();
    if (selectedCount > 0)
    {
      TreePath paths[] = treeControl.getSelectionPaths();
      // process each of the selected paths
      for (int cnt = 0; cnt < selectedCount; cnt++)
      {
        PrinterTree sel = (PrinterTree)paths[cnt].getLastPathComponent();
        if (sel != null)
        {
          if (sel.type != 1 && sel.type != 6)
            selections.addElement(sel);
        }
      } // end for each selected path
    }
    return selections;
  } // end getOnlyPrinterSelections()

  /**
   * This method toggles the "active" flag of the selected node, unless it
   * is the root. This then permits or prohibits the processing of the node
   * during operations.
   */
  public void toggleActive()
  {
    // toggle the node's tracking status
    PrinterTree node = getSelection();
    if (node != null && !node.isRoot())	// the root is not toggled
    {
      node.active = !node.active;
      refresh(node);
    }
  } // end toggleActive()

  /**
   * This method cuts the current selection from the current tree and
   * stores the branch in the clipboard object.
   */
  public void cutSelection()
  {
    Vector list = null;
    // merge all selection types for cutting
    Vector fVect = getSelections(1);
    Vector nVect = getSelections(6);
    Vector pVect = getOnlyPrinterSelections();
    list = new Vector();
    list.addAll(fVect);
    list.addAll(nVect);
    list.addAll(pVect);
    cutSelectionFromTree(list);
  } // end cutSelection()

  /**
   * This method copies the current selection from the current tree and
   * stores the branch in the clipboard object.
   */
  public void copySelection()
  {
    Vector list = null;
    // merge all selection types for copying
    Vector fVect = getSelections(1);
    Vector nVect = getSelections(6);
    Vector pVect = getOnlyPrinterSelections();
    list = new Vector();
    list.addAll(fVect);
    list.addAll(nVect);
    list.addAll(pVect);
    copyTree(list);
  } // end copySelection()

  /**
   * This method pastes the contents of the internal clipboard after
   * the currently selected node.
   */
  public void pasteSelection()
  {
    pasteTree(getSelection());
  }

  /**
   * This method inserts the contents of the internal clipboard into
   * the currently selected node.
   */
  public void insertSelection()
  {
    insertTree(getSelection());
  }

  /**
   * This method removes the selected nodes from the current tree
   * without saving them to the clipboard.
   */
  public void deleteSelection()
  {
    TreePath paths[] = treeControl.getSelectionPaths();
    if (paths != null)
    {
      // must work backwards through the list, otherwise we get
      // into trouble with multiple node deletions.
      for (int cnt = paths.length - 1; cnt >= 0; cnt--)
        cutTree((PrinterTree)paths[cnt].getLastPathComponent(), false);
    }
  } // end deleteSelection()

  /**
   * This method is used to detach the branch from the existing
   * database. If requested, a clone of the branch is first saved in the
   * clipboard data member. After removal, the next sibling, the previous
   * sibling or the parent is selected.
   * @param node tree node to be cut
   * @param copy true to save copy of node to clipboard
   */
  public void cutTree(PrinterTree node, boolean copy)
  {
    if (node == null || node.isRoot()) return;
    // copy if requested - first, make a copy for the clipboard
    if (copy)
    {
      disposeTree(this.treeClipboard);
      this.treeClipboard = cloneTree(node);
    }
    // remove the node from the tree
    // - check if either the forward or backward sibling is available
    PrinterTree sibling = (PrinterTree)node.getNextSibling();
    if (sibling == null)	// any node after the selection?
    { // no, select the one before it
      sibling = (PrinterTree)node.getPreviousSibling();
    }
    if (sibling == null)
    { // no, the node has no siblings, so select parent
      sibling = (PrinterTree)node.getParent();
    }
    // - now really delete the node from the tree
    getTreeModel().removeNodeFromParent(node);
    if (sibling != null)
    {
      treeControl.setSelectionPath(new TreePath(sibling.getPath()));
    }
  } // end cutTree(PrinterTree, boolean)

  /**
   * This method removes the node and the subtree below it from the model.
   * @param node tree node to be deleted
   */
  public void deleteTree(PrinterTree node)
  {
    cutTree(node, false);
  }

  /**
   * This method takes a list of PrinterTree nodes, removes them from
   * the database, and copies them to a PrinterTree object to be held in
   * the clipboard data member.
   */
  public void cutSelectionFromTree(Vector selection)
  {
    if (selection.size() == 0) return;
    // first, clear out clipboard
    disposeTree(this.treeClipboard);
    this.treeClipboard = new PrinterTree();
    // next, copy the contents of the list to the clipboard object
    int i = 0;
    Enumeration e = selection.elements();
    while (e.hasMoreElements())
    {
      PrinterTree node = (PrinterTree)e.nextElement();
      if (node != null)
      {
        treeClipboard.insert(node.cloneNode(), i++);
        getTreeModel().removeNodeFromParent(node);
      }
    }
  } // end cutSelectionFromTree(Vector)

  /**
   * This method takes a list of PrinterTree nodes and copies them to
   * a PrinterTree object to be held in the clipboard data member.
   */
  public void copyTree(Vector selection)
  {
    if (selection.size() == 0) return;
    // first, clear out clipboard
    disposeTree(this.treeClipboard);
    this.treeClipboard = new PrinterTree();
    // next, copy the contents of the list to the clipboard object
    int i = 0;
    Enumeration e = selection.elements();
    while (e.hasMoreElements())
    {
      PrinterTree node = (PrinterTree)e.nextElement();
      if (node != null)
        treeClipboard.insert(node.cloneNode(), i++);
    }
  } // end copyTree(Vector)

  /**
   * This method pastes copies of the clipboard contents right after the
   * specified node in its parent. If the node is the root, the copies are
   * inserted at the top of the root.
   */
  public void pasteTree(PrinterTree node)
  {
    if (node == null || treeClipboard == null) return;
    // find if we are at root level of the tree
    PrinterTree parent = (PrinterTree)node.getParent();
    if (parent != null)
    {
      for (int i = 0; i < treeClipboard.getChildCount(); i++)
      {
        PrinterTree tTree = (PrinterTree)treeClipboard.getChildAt(i);
        tTree = tTree.cloneNode();
        getTreeModel().insertNodeInto(tTree, parent, parent.getIndex(node) + (i + 1));
        expandSubtree(tTree);
      }
    }
    else	// user wants to paste at top level
    {
      for (int i = 0; i < treeClipboard.getChildCount(); i++)
      {
        PrinterTree tTree = (PrinterTree)treeClipboard.getChildAt(i);
        tTree = tTree.cloneNode();
        PrinterTree top = (PrinterTree)getRoot();
        getTreeModel().insertNodeInto(tTree, top, i);
      }
    }
  } // end pasteTree(PrinterTree)

  /**
   * This method inserts copies of the clipboard contents as the last
   * children of the specified node. For the root, pasteTree is used.
   */
  public void insertTree(PrinterTree node)
  {
    if (node == null || treeClipboard == null) return;
    if (node.getParent() != null)
    {
      for (int i = 0; i < treeClipboard.getChildCount(); i++)
      {
        PrinterTree tTree = (PrinterTree)treeClipboard.getChildAt(i);
        tTree = tTree.cloneNode();
        getTreeModel().insertNodeInto(tTree, node, node.getChildCount());
        treeControl.expandPath(new TreePath(node.getPath()));
        expandSubtree(tTree);
      }
    }
    else
    {
      // The method pasteTree handles all the work for the root node.
      pasteTree(node);
    }
  } // end insertTree(PrinterTree)

  /**
   * This method returns a clone of the specified node, or null if
   * no node is specified.
   */
  public PrinterTree cloneTree(PrinterTree source)
  {
    if (source == null) return null;
    return source.cloneNode();
  } // end cloneTree(PrinterTree)

  /**
   * This method calls dispose() on each of the nodes contained
   * in the specified tree branch.
   */
  public void disposeTree(PrinterTree node)
  {
    if (node == null) return;
    Vector nodes = new Vector();

    findNodes(node, nodes, 9);
    Enumeration e = nodes.elements();
    while (e.hasMoreElements())
    {
      PrinterTree temp = (PrinterTree)e.nextElement();
      temp.dispose();
    }
  } // end disposeTree()

  /**
   * This method lets the user edit the specified node depending on
   * its type.
   * @param folder node to be edited
   */
  public void editNode(PrinterTree folder)
  {
    if (folder.getParent() != null)	// allow editing of all but root
    {
      switch (folder.type)
      {
        case 0: // configuration file node
        {
          FileChooser fileChooser = new FileChooser("cfg",
              messages.getString("configurationFiles"));
          fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int returnVal = fileChooser.showOpenDialog(frame);
          File newFile = fileChooser.getSelectedFile();

          if (returnVal == JFileChooser.APPROVE_OPTION &&
              newFile != null && newFile.getName() != null)
          {
            folder.text = newFile.getPath();
            frame.markModified();
          }
          break;
        }
        case 1: // folder node
        {
          String newFolderName = (String)JOptionPane.showInputDialog(
              frame,
              messages.getString("folderName"),
              messages.getTitle("folderName"),
              JOptionPane.QUESTION_MESSAGE,
              null,
              null,
              folder.text);
          if (newFolderName != null)
            folder.text = newFolderName;
          frame.markModified();
          break;
        }
        case 2: // printer node
        {
          // Attempt to edit the printers properties. If Printer Open,
          // show a dialog indicating that.
          PrinterProperties cloning = (PrinterProperties)folder.getPrinterProperties().clone();
          PrinterConnection pconn = getOpenPrinter(cloning.getName());
          if (pconn != null && pconn.isPortReady())
          {
            JOptionPane.showMessageDialog(frame,
                                          messages.getMessage("changePrinterPrefNotAllowed"),
                                          messages.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            if (cloning.edit(this) == true)
            {
              frame.markModified();
              // Propagate any changes to the printer to any other
              // occurrences of the printer in the tree.
              boolean found = false;
              Enumeration printers = findPrinters((PrinterTree)getRoot());
              while (printers.hasMoreElements())
              {
                PrinterTree pn = ((PrinterTree)printers.nextElement());
                if (pn.getPrinterName().equals(cloning.getName()))
                {
                  pn.setPrinterProperties(cloning);
                  found = true;
                }
              }
              // If it's a single dropped printer
              if (!found)
              {
                folder.setPrinterProperties(cloning);
              }

            }
          }
          if (pconn != null)
          {
            System.out.println("The new printer name is " + pconn.getPrinterName());
          }
          break;
        } // end case printer node
        case 3: // upgrade node
        {
          FileChooser fileChooser = new FileChooser();
          fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int returnVal = fileChooser.showOpenDialog(frame);

          File newFile = fileChooser.getSelectedFile();
          if (returnVal == JFileChooser.APPROVE_OPTION &&
              newFile != null && newFile.getName() != null)
          {
            folder.text = newFile.getPath();
            // now also set the download mode
            int operation = BundleCodec.findAndSetDefaultButton(folder.text);
            if (operation == 1)
            {
              DownloadModeDialog mode = new DownloadModeDialog(this, frame, folder);
              mode.buildContent();
              mode.setVisible(true);
            }
            else if (operation == 0)
              folder.downloadMode = 5;
            else
              folder.downloadMode = 1;
            frame.markModified();
          }
          break;
        }
        case 4: // subnet node
        {
          IpAddressDialog id = new IpAddressDialog(frame,
                                                   messages.getTitle("subnet"));
          id.setName(folder.text);
          id.show();
          String name = id.getName();
          if (id.isValid())
          {
            folder.text = name;
            frame.markModified();
          }
          break;
        }
        default:	// can't do anything if none of the types above
          break;
      } // end switch for editing type
      refresh(folder);	// finally make sure affected node is refreshed
    }
  } // end editNode(PrinterTree)

  /**
   * This method searches for the current selection in the tree and
   * attempts to edit the current node depending on its type.
   */
  public void editSelection()
  {
    PrinterTree node = getSelection();
    if (node == null)
    {
      JOptionPane.showMessageDialog(frame,
                                    messages.getMessage("selectDatabaseItem"),
                                    messages.getTitle("selectionError"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    else
      editNode(node);
  } // end editSelection()

  /**
   * This method pops up the download mode menu for a selected firmware
   * node. The node is stored with the popup, which is updated
   * if the user chooses an option in the menu.
   */
  public void showPopUpMenu(MouseEvent me)
  {
    PrinterTree selectedNode = getSelection();
    if (selectedNode.type == 3 && selectedNode.downloadMode != 1)
    {
      DownloadModePopup popup = new DownloadModePopup(this, selectedNode);
      popup.show(treeControl, me.getX(), me.getY());
    }
  } // end showPopUpMenu(MouseEvent)

  /**
   * This method loads the specified database file. The XML format is
   * tried first; otherwise the file is read as a legacy serialized tree.
   * Afterwards, firmware nodes without a download mode get a default mode.
   * @return true if the file was loaded
   */
  public boolean loadTree(File configFile)
  {
    boolean success = false;

    if (configFile != null && configFile.exists())
    {
      try
      {
        String theFile = configFile.getPath();
        PrinterDatabase pdb = new PrinterDatabase(theFile);
        if (!pdb.load())
        {
          // XML-based configuration file
          Vector elements = pdb.getTrees();
          if (elements != null)
          {
            setXMLdata(elements);
            // update title bar and accept the new file format in memory
            this.filename = theFile;
            // file is already in the current format
            this.formatChanged = false;
            success = true;
          }
        }
        else
        {
          // legacy file format was a serialized object
          FileInputStream fis = new FileInputStream(theFile);
          GZIPInputStream gzis = new GZIPInputStream(fis);
          ObjectInputStream ois = new ObjectInputStream(gzis)
          {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
              if (!isDatabaseClass(desc.getName()))
              {
                throw new InvalidClassException(desc.getName(), "Unexpected class in database file");
              }
              return super.resolveClass(desc);
            }

            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
              for (int i = 0; i < interfaces.length; i++)
              {
                if (!isDatabaseClass(interfaces[i]))
                {
                  throw new InvalidClassException(interfaces[i], "Unexpected class in database file");
                }
              }
              return super.resolveProxyClass(interfaces);
            }
          };
          Object node = ois.readObject();
          // close the stream, we don't need it anymore
          ois.close();
          if (node instanceof PrinterTree2)
          {
            frame.setTreeControl((PrinterTree2) node);
            setTreeProperties(null);
            // loaded tree is in the old format
            this.formatChanged = true;
          }
          else
          {
            PrinterTree root = (PrinterTree)node;
            root.setText(configFile.getPath());
            createOldTree(root);
            // loaded tree is in the old format
            this.formatChanged = true;
          }
          // update title bar and accept the new file format in memory
          this.filename = theFile;
          // select the root node of the loaded tree
          treeControl.setSelectionPath(new TreePath(getRoot().getPath()));
          success = true;
        }
      }
      catch (Exception e)	// catchall for all problems encountered while processing the database file
      {
        JOptionPane.showMessageDialog(frame,
                                      messages.getMessage("invalidDatabaseFile"),
                                      messages.getTitle("fileError"),
                                      JOptionPane.ERROR_MESSAGE);
      }
      if (success)
      {
        // show the file name on the root node
        getRoot().setText(this.filename);
      }
    }
    if (success)
    {
      // regardless of xml or legacy format, process firmware packages
      Enumeration elements = findUpgradeNodes(getRoot());
      while (elements.hasMoreElements())
      {
        PrinterTree next = (PrinterTree) elements.nextElement();
        // nodes loaded without a mode get a default mode
        if (next.downloadMode == 0)
        {
          int operation =
              BundleCodec.findAndSetDefaultButton(next.text);
          if (operation == 1 ||
              operation == 0)
            next.downloadMode = 5;
          else
            next.downloadMode = 1;
        }
      }
    }
    return success;
  } // end loadTree(File)

  /**
   * Accepts a serialized class name only if it is a java., javax. or com.dalvivik. type; array
   * names such as "[[Lcom.x.Y;" are stripped of their leading brackets and the L...; wrapper
   * first, and arrays of a primitive type ("[I", "[[B") are always accepted.
   */
  private static boolean isDatabaseClass(String className)
  {
    String name = className;
    while (name.startsWith("["))
    {
      name = name.substring(1);
    }
    if (name.startsWith("L") && name.endsWith(";"))
    {
      name = name.substring(1, name.length() - 1);
    }
    else if (name.length() == 1 && !name.equals(className))
    {
      // array of a primitive type
      return true;
    }
    return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("com.dalvivik.");
  }

  /**
   * This method saves contents of the database to a file whose name
   * is already known. Discovered printer folders are removed and the
   * status nodes are reset before saving. If saving fails, a message is
   * printed to the console.
   */
  public void saveTree()
  {
    removeDiscoveredPrinters();
    removeStaleStatus();
    // Create a printer database with current data and save.
    PrinterDatabase pdb = new PrinterDatabase(this.filename, getXMLdata());
    if (pdb.save())
    {
      System.out.println("Error during creation/saving printerdatabase file ");
    }

  } // end saveTree()

  /**
   * This method allows an object to retrieve the preference settings
   * held by the main frame code.
   */
  public ProductPreferences getGlobalPrefs()
  {
    return frame.getPreferences();
  }

  /**
   * This method removes all discovered (unassigned) printer folders
   * from the tree.
   */
  public void removeDiscoveredPrinters()
  {
    Enumeration e = enumerateNodes(getRoot(), 6);
    while (e.hasMoreElements())
    {
      deleteTree((PrinterTree)e.nextElement());
    }
  } // end removeDiscoveredPrinters()

  /**
   * This method adds a new folder node labeled "Unassigned Printers"
   * below the root to hold discovered printers. Such folders are
   * removed before the tree is saved.
   */
  public PrinterTree getDiscoveredPrintersFolder()
  {
    return addChild(getRoot(), 6, messages.getString("unassignedPrinters"));
  }

  /**
   * This method resets all status nodes to the "new status line" text
   * with an empty status and state, and clears the status and state of
   * all printer nodes.
   */
  public void removeStaleStatus()
  {
    Enumeration statusNodes = enumerateNodes(getRoot(), 8);
    while (statusNodes.hasMoreElements())
    {
      PrinterTree node = (PrinterTree)statusNodes.nextElement();
      node.setText(messages.getString("newStatline"));
      node.setState(0);
      node.setStatus("");
    }

    statusNodes = enumerateNodes(getRoot(), 2);
    while (statusNodes.hasMoreElements())
    {
      PrinterTree node = (PrinterTree)statusNodes.nextElement();
      node.setState(0);
      node.setStatus("");
    }
  }

  public void update(Observable observable, Object arg)
  {
    if (observable instanceof PrinterConnection)
    {
      if (arg instanceof PrinterMessages.StatusMessage)
      {
        // status messages are not handled here
      }
    }
  } // end update(Observable, Object)

  /**
   * This method records the closed or collapsed state of a node in the tree.
   * @param e tree expansion event
   */
  public void treeCollapsed(TreeExpansionEvent e)
  {
    ((PrinterTree)e.getPath().getLastPathComponent()).setCollapsed(true);
  }

  /**
   * This method records the open or expanded state of a node in the tree.
   * @param e tree expansion event
   */
  public void treeExpanded(TreeExpansionEvent e)
  {
    ((PrinterTree)e.getPath().getLastPathComponent()).setCollapsed(false);
  }
  
  /**
   * This is a pop up menu class for changing the download mode.
   */
  static class DownloadModePopup extends JPopupMenu implements ActionListener
  {
    ButtonGroup downloadGroup;
    JRadioButtonMenuItem cfgOnlyItem;
    JRadioButtonMenuItem flashOnlyItem;
    JRadioButtonMenuItem noneItem;
    JRadioButtonMenuItem cfgAndFlashItem;
    JMenuItem modeItems[];
    PrinterTree node;	// the selected node in the database
    private final PrinterDataBase owner;

    /**
     * Constructor.
     * Initializes button groups and other components.
     *
     * @param database printer database
     * @param selected tree node
     */
    public DownloadModePopup(PrinterDataBase database, PrinterTree selected)
    {
      this.owner = database;
      downloadGroup = new ButtonGroup();	// allows stickiness
      node = selected;
      noneItem = new JRadioButtonMenuItem(database.messages.getString("preserveNone"),
                                          false);
      noneItem.setMnemonic(database.messages.getMnemonic("preserveNone"));
      cfgOnlyItem = new JRadioButtonMenuItem(database.messages.getString("preserveCfgOnly"),
                                             false);
      cfgOnlyItem.setMnemonic(database.messages.getMnemonic("preserveCfgOnly"));
      flashOnlyItem = new JRadioButtonMenuItem(database.messages.getString("preserveFlashOnly"),
                                               false);
      flashOnlyItem.setMnemonic(database.messages.getMnemonic("preserveFlashOnly"));
      cfgAndFlashItem = new JRadioButtonMenuItem(database.messages.getString("preserveCfgAndFlash"),
                                                 false);
      cfgAndFlashItem.setMnemonic(database.messages.getMnemonic("preserveCfgAndFlash"));
      modeItems = new JMenuItem[]
                  {
                      noneItem, cfgOnlyItem, flashOnlyItem, cfgAndFlashItem
                  };
      // now, build the layout as follows:
      JPanel messagePanel = null;
      JLabel label = new JLabel(" " + database.messages.getString("lblDownloadDescr"));
      label.setForeground(SystemColor.activeCaptionText);
      messagePanel = new JPanel();
      messagePanel.setBackground(SystemColor.activeCaption);
      messagePanel.add(label);
      add(messagePanel);
      // add each button to the menu
      for (int i = 0; i < modeItems.length; i++)
      {
        add(modeItems[i]);				// add to popup menu
        modeItems[i].addActionListener(this);	// listen for button press
        downloadGroup.add(modeItems[i]);		// add to button group
      }
      switch (node.downloadMode)
      {
        case 3:
        {
          cfgOnlyItem.setSelected(true);
          break;
        }
        case 4:
        {
          flashOnlyItem.setSelected(true);
          break;
        }
        case 5:
        {
          cfgAndFlashItem.setSelected(true);
          break;
        }
        default:
        {
          noneItem.setSelected(true);
        }
      } // end switch
    } // end constructor(PrinterDataBase, PrinterTree)

    /**
     * This method responds to the radio button presses.
     *
     * @param e triggered action event
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
      JMenuItem source = (JMenuItem)e.getSource();
      if (source == noneItem) node.downloadMode = 2;
      else if (source == cfgOnlyItem) node.downloadMode = 3;
      else if (source == flashOnlyItem) node.downloadMode = 4;
      else node.downloadMode = 5;
    } // end actionPerformed(ActionEvent)
  }

  /**
   * This dialog asks for the download mode when the user chooses a
   * firmware bundle file for an upgrade node.
   */
  static class DownloadModeDialog extends ButtonDialog
  {
    ButtonGroup buttonGroup;
    JRadioButton noneButton;
    JRadioButton cfgOnlyButton;
    JRadioButton flashOnlyButton;
    JRadioButton cfgAndFlashButton;
    JRadioButton modeButtons[];	// for convenience
    PrinterTree node;
    private final PrinterDataBase owner;

    /**
     * Construct.
     *
     * @param database printer database
     * @param parent parent frame
     * @param selected tree node
     */
    public DownloadModeDialog(PrinterDataBase database,
                              JFrame parent,
                              PrinterTree selected)
    {
      super(parent);
      this.owner = database;
      buttonGroup = new ButtonGroup();	// allows stickiness
      setTitle(database.messages.getTitle("question"));
      node = selected;
    } // end constructor(PrinterDataBase, JFrame, PrinterTree)

    /**
     * This method builds the content for the dialog box panel.
     */
    public void buildContent()
    {
      noneButton = new JRadioButton(owner.messages.getString("preserveNone"), false);
      cfgOnlyButton = new JRadioButton(owner.messages.getString("preserveCfgOnly"), false);
      flashOnlyButton = new JRadioButton(owner.messages.getString("preserveFlashOnly"), false);
      cfgAndFlashButton = new JRadioButton(owner.messages.getString("preserveCfgAndFlash"), false);
      modeButtons = new JRadioButton[]
                    {
                        noneButton, cfgOnlyButton, flashOnlyButton, cfgAndFlashButton
                    };
      // now, build the layout as follows:
      String lines[] = owner.messages.getLines("downloadModeMessage");
      Icon qIcon = UIManager.getIcon("OptionPane.questionIcon");
      JLabel qLabel = new JLabel("", qIcon, JLabel.LEFT);
      JPanel group = new JPanel(new GridBagLayout());
      group.add(qLabel,
                new GridBagConstraintsCreator(
                    0, 0, 1, 2, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(5, 0, 12, 0), 0, 0));
      int wide = 5;
      // arrange the label text in alignment with the icon
      for (int i = 0; i < lines.length; i++)
      {
        JLabel questionLabel = new JLabel(lines[i]);
        questionLabel.setForeground(Color.black);
        group.add(questionLabel,
                  new GridBagConstraintsCreator(1, i, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets(wide, 5, 5, 0), 0, 0));
        wide = 0;	// only the first label line gets the top inset
      }
      // place the buttons in a panel with a titled border
      JPanel radioPanel = new JPanel();
      radioPanel.setBorder(new TitledBorder(
          new EtchedBorder(EtchedBorder.LOWERED),
          owner.messages.getTitle("preserve")));
      radioPanel.setLayout(new GridLayout(0, 1));
      for (int i = 0; i < modeButtons.length; i++)
      {
        radioPanel.add(modeButtons[i]);	// add to panel
        buttonGroup.add(modeButtons[i]);	// add to button group
      }
      group.add(radioPanel,
                new GridBagConstraintsCreator(0, lines.length, 2, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 0, 5, 0), 0, 0));
      addToContentPanel(group, BorderLayout.CENTER);
      cfgAndFlashButton.setSelected(true);
      pack();	// adjust to size and layout
    } // end buildContent()

    /**
     * This method stores the selected download mode in the node when
     * the "ok" button is pressed, and hides the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand() == "ok")
      {
        // keep the updated cfg mode for the selected printer
        if (noneButton.isSelected()) node.downloadMode = 2;
        else if (cfgOnlyButton.isSelected()) node.downloadMode = 3;
        else if (flashOnlyButton.isSelected()) node.downloadMode = 4;
        else node.downloadMode = 5;	// default
      }
      setVisible(false);	// hide the dialog
    } // end actionPerformed(ActionEvent)
  } // end class DownloadModeDialog
} // end class PrinterDataBase

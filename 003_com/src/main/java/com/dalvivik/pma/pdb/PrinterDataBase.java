package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.BundleReader;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Class to manage the tree that displays the printer database.
 */

public class PrinterDataBase
    implements PrinterTreeConstants,
               Observer {

  protected Vector openPrinters;
  protected PrinterTree treeClipboard;

  public PrinterDataBaseTree treeControl;
  public TreeIconSet treeImages;
  public ProductFrame frame;
  public String filename;
  public boolean singleLevel;
  private boolean modified;
  private MessageBundle messages;
  private boolean accessLocked = false;

  /**
   * Constructs the printer database and its tree control.
   *
   * @param f  application frame
   */

  public PrinterDataBase(ProductFrame f) {

    this.openPrinters = new Vector();
    this.treeClipboard = null;
    this.filename = null;
    this.frame = null;
    this.singleLevel = false;
    this.modified = false;
    this.treeImages = null;
    this.messages = ProductFrame.resources;

    this.frame = f;
    treeControl = new PrinterDataBaseTree(this);
    ToolTipManager.sharedInstance().registerComponent(treeControl);
    this.treeImages = new TreeIconSet();
    this.treeImages.loadIcons(f);

  }

  public void test() {
    Vector v = this.getSelections(2);
    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      PrinterTree t = (PrinterTree) en.nextElement();
      System.out.println(getText(t));
    }
  }

  /** Adds a "New Printer" node to the selected node. */

  public void newPrinter() {
    String baseName = messages.getString("newPrinter");
    String nodeName = baseName+" 1";
    int i = 1;
    PrinterTree root = this.getRoot();

    while (this.findPrinterByName(root, nodeName) != null) {
      ++i;
      nodeName =  baseName+" "+i;
    }
    PrinterTree newNode = this.addChild(2, nodeName);
    newNode.printerProperties = new PrinterProperties();
    newNode.printerProperties.setName(nodeName);
	this.refresh(newNode);
  }
  
    /** Adds a "New Printer" node to a given tree node. */

  public PrinterTree newPrinter(PrinterTree parent) {
  	PrinterTree newNode = this.addChild(parent, 2, messages.getString("newPrinter"));
  	newNode.printerProperties = new PrinterProperties();
    return newNode;
  }
  
	/**
	 * Checks whether an IP address belongs to a printer in the named folder or,
	 * for the printer node type, to the printer with the given name.
	 */
  public boolean isIPFound(int passedInNodeType, String nodeName, String IPaddr) {
  	boolean isNew = false;
  	int i;
    String temp1, temp2;

  	if (passedInNodeType != 2) {
		Vector foundTrees = new Vector();
		PrinterTree fNode = null;
		boolean treeFound = false;
		this.findNodes(this.getRoot(), foundTrees,1);
		Enumeration en = foundTrees.elements();
		while (en.hasMoreElements()) {
			fNode = (PrinterTree) en.nextElement();
			if (fNode.getText().equals(nodeName)) {
				treeFound = true;
				break;
			}
		}
		if (treeFound) {
			PrinterConnection pc[] = this.getPrinters(fNode, false, false);
			for (i=0;i<pc.length;i++) {
				temp2 = pc[i].getPrinterAddress();
				if (PpmUtils.getIp(IPaddr) == PpmUtils.getIp(temp2))
					return true;
			}
			return false;
		}
	}
  	else {
  		PrinterTree node = this.findPrinterByName(this.getRoot(), nodeName);
  		if (node != null) {
  			temp1 = IPaddr;
  			temp2 = node.getPrinterProperties().getIpAddress();
  			if (PpmUtils.getIp(temp1) == PpmUtils.getIp(temp2))
  				return true;
  		}
  		else
  			return false;
  }
  	return isNew;
  }

  /** Finds the name associated with a given IP address. */

  public String findPrinterName(String ip) {
    PrinterConnection p = this.findPrinterByIp(ip);
    String name;
    if (p == null)
      name = "";
    else
      name = p.getPrinterName();
    return name;
  }

  /** Finds the printer properties associated with a given IP address. */

  public PrinterProperties findPrinterProperties(String ip) {
    PrinterConnection p = this.findPrinterByIp(ip);
    if (p == null)
      return null;
    else
      return p.getProperties();
  }

	/** Function to find a printer when passed the IP address
	 * 	
	 * @param addr - IP address as a string
	 */
	public PrinterConnection findPrinterByIp(String addr) {
		PrinterConnection pc = null, np[];
		int i;
		String temp1;

		np = this.getPrinters(this.getRoot(), false, false);
		for (i=0;i<np.length;i++) {
			temp1 = np[i].getPrinterAddress();
			if (PpmUtils.getIp(addr) == PpmUtils.getIp(temp1)) {
				pc = np[i];
				break;
			}
		}

		return(pc);
	}

  public PrinterTree findFolder(String folderName) {
  	PrinterTree fNode = null;
  	boolean treeFound = false;
    Vector foundTrees = new Vector();

	this.findNodes(this.getRoot(), foundTrees,1);
	Enumeration en = foundTrees.elements();
	while (en.hasMoreElements()) {
		fNode = (PrinterTree) en.nextElement();
		if (fNode.getText().equals(folderName)) {
			treeFound = true;
			break;
		}
	}
  	if (!treeFound)
  		fNode = null;

  	return fNode;
  }
  
  public Vector getFolderNames(PrinterTree start) {
  	Vector fNode = new Vector();
  	Vector foundTrees = new Vector();
    
    if (start == null)
    	this.findNodes(this.getRoot(), foundTrees,1);
    else
    	this.findNodes(start, foundTrees,1);
  	Enumeration en = foundTrees.elements();
	while (en.hasMoreElements()) {
		PrinterTree fNode2 = (PrinterTree) en.nextElement();
		fNode.addElement(fNode2.getText());
	}
  	return fNode;
  }
  
  public Vector getPrinterNames(PrinterTree start) {
    Vector foundTrees = new Vector();
  	PrinterTree fNode2 = null;
  	Vector pNames = new Vector();
  	
  	if (start == null)
    	this.findNodes(this.getRoot(), foundTrees,1);
    else
    	this.findNodes(start, foundTrees,1);
    Enumeration en = foundTrees.elements();
	fNode2 = (PrinterTree) en.nextElement();
	PrinterConnection[] pc = this.getPrinters(fNode2, false, false);
	for (int i=0;i<pc.length;i++)
		pNames.addElement(pc[i].getPrinterName());
  	
  	return pNames;
  }
  
  /**
   * Attaches to a printer found in the database by name.
   *
   * @param  name  printer name.
   */

  public PrinterConnection attachPrinter(String name) {
    return attachPrinter(name, frame);
  }

  /**
   * Attaches to a printer found in the database by name.
   *
   * @param  name  printer name
   */
  public PrinterConnection attachPrinter(String name, JFrame f) {

    PrinterConnection printer;
    Enumeration lookup = this.openPrinters.elements();
    PrinterTree printerNode;

    setExclusiveAccess(true);

    while (lookup.hasMoreElements()) {
      printer = (PrinterConnection) lookup.nextElement();
      if (name.equals(printer.getPrinterName())) {
      	setExclusiveAccess(false);	
        return printer;
      }
    }

    printerNode = this.findPrinterByName(this.getRoot(), name);
    printer = new PrinterConnection(printerNode);
    this.openPrinters.addElement(printer);
    printer.setDeleteMode(frame.getLeaseTime());
    printer.setAllowedList(frame.getCapabilities());
    printer.setVariant(frame.getOemType());
    printer.setTimeout(this.frame.getSeatCount());
    printer.setVersionLimits(this.frame.getValidRates());
    printer.addObserver(this);
    printer.addObserver(frame);

	setExclusiveAccess(false);	
    return printer;

  }
  
  protected void setExclusiveAccess(boolean aFlag) {

	if (aFlag) {
	  while (true) {
	    if (!accessLocked) {
	      break;
	    } else {
	      PpmUtils.pause(100);
	    }
	  }
	  accessLocked = true;   
	 } 
	 else {
	  accessLocked = false; 
	 }
  }

  /** Closes all open printer sessions. */

  public void closeAllOpenPrinters() {
    Vector v = new Vector();
    PrinterConnection printer;
    int count = 0;
    int i;

    Enumeration lookup = this.openPrinters.elements();
    while (lookup.hasMoreElements()) {
      v.addElement(lookup.nextElement());
      ++count;
    }

    for (i=0; i < count; i++) {
      printer = (PrinterConnection) v.elementAt(i);
      printer.closeSession();
    }

  }

  /**
   * Predicate that returns true if the current database tree selection is a leaf node
   * that represents a single printer.
   *
   * @param   f  frame for dialog parent
   */

  public boolean mustBePrinterSelection(Frame f) {
    if (this.getSelection() != null &&
        this.getSelection().getType() == 2) {
      return true;
    } else {
      JOptionPane.showMessageDialog(f, messages.getMessage("selectPrinter"),
              messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Attaches to the printer of the current database tree selection.
   *
   * @param   f  frame for dialog parent
   */

  public PrinterConnection mustAttachPrinterSelection(JFrame f) {
    return this.attachPrinter(this.getSelection().getPrinterName(), f);
  }

  /**
   * Returns true if there is a printer session open for connection.
   *
   * @param  printer printer connection to be checked
   */

  public boolean isPrinterOpen(PrinterConnection printer) {
    return this.openPrinters.contains(printer);
  }

  /**
   * Returns a printer currently "open" in a session.
   *
   * @param  name printer name
   */

  public PrinterConnection getOpenPrinter(String name) {
    Enumeration lookup = this.openPrinters.elements();
    PrinterConnection printer;
    while (lookup.hasMoreElements()) {
      printer = (PrinterConnection) lookup.nextElement();
      if (name.equals(printer.getPrinterName())) {
        return printer;
      }
    }
    return null;
  }

  /**
   * Accessor for string value of tree node.
   *
   * @param   node  node to query.
   */

  public String getText(PrinterTree node) {
    return (String) node.getText();
  }

  /**
   * Predicate that tells whether the node is active, by checking the state of
   * actives variable for this node and all its ancestors.
   *
   * @param   node  node to query.
   */

  public boolean isActive(PrinterTree node) {
    if (node == null) {
      return false;
    }
    while (node != null) {
      if (!node.active) {
        return false;
      } else {
        node = (PrinterTree) node.getParent();
      }
    }
    return true;
  }

  /**
   * Forces the display tree to be rebuilt for a given node.
   *
   * @param   node  node for which display is to be rebuilt.
   */

  public void refresh(PrinterTree node) {
    DefaultTreeModel tws = this.getTreeModel();
    if (tws != null) {
      tws.nodeChanged(node);
    }
  }

 public void setTreeProperties(PrinterTree mainNode) {
    if (mainNode != null)
      treeControl.setModel(new DefaultTreeModel(mainNode));
    treeControl.setCellRenderer(new PrinterTreeCellRenderer(this));
    treeControl.putClientProperty("JTree.lineStyle", "Angled");
  }

  /** Creates a new printer tree. */

  public void newTree(String name) {
    PrinterTree mainNode = new PrinterTree();
    this.filename = name;
    mainNode.type = 1;
    mainNode.text = this.filename;
    this.setTreeProperties(mainNode);
    mainNode = this.getRoot();
    this.addChild(mainNode, 2, "P1");
    treeControl.expandPath(new TreePath(mainNode.getPath()));
    this.modified = false;
  }

  // insertOldNode is called by createOldTree when opening a printer
  // database file in the old serialized format and inserts the given node,
  // its children and its siblings into the tree model
  public void insertOldNode(PrinterTree node) {
	DefaultTreeModel tween = null;
	PrinterTree first;

	while (node != null) {
	  node.setAllowsChildren(true);
      tween = this.getTreeModel();
      tween.insertNodeInto(node, node.parent,
                           node.parent.getChildCount());
	  if (!node.collapsed) {
        int line = treeControl.getRowForPath(new
          	                        TreePath(node.parent.getPath()));
        treeControl.expandRow(line);
      }
      if (node.firstChild != null) {
        first = (PrinterTree) node.firstChild;
        insertOldNode(first);
      }
      // If there are any siblings, insert those into tree node under parent
      node = node.nextSibling;
      }
    }

  public void createOldTree(PrinterTree newTree) {

    this.setTreeProperties(newTree);
    newTree.setAllowsChildren(true);

	if (newTree.firstChild != null) {
	  PrinterTree first = (PrinterTree) newTree.firstChild;

	  insertOldNode(first);

	  // expand the root node or else that's not shown
	  treeControl.expandPath(treeControl.getPathForRow(0));
    }
  }
  
	private Vector nodeList = null;
  
	private int mkIndex = 0;
	
	private void insertXmlNodes(PrinterTree root, Vector v) {
      PrinterTree thisNewNode = (PrinterTree) v.elementAt(mkIndex++);
      PrinterTree foundNode;
      boolean done = false;
      while (!done) {
      	if (thisNewNode.getType() == 2) {
      		foundNode = this.findPrinterByName(this.getRoot(), 
      		                                   thisNewNode.getPrinterName());
      		if (foundNode != null) 
      			thisNewNode.setPrinterProperties(foundNode.getPrinterProperties());
      	}
      	this.getTreeModel().insertNodeInto(thisNewNode, root, root.getChildCount());
  		if (!root.isCollapsed())
			treeControl.expandPath(new TreePath(root.getPath()));
  		if (thisNewNode.getFirstChildID() != -1) 
  			insertXmlNodes(thisNewNode, v);
  		if (thisNewNode.getNextSiblingID() == -1)
  			done = true;
  		else 
  			thisNewNode = (PrinterTree) v.elementAt(mkIndex++);
   	  }
  
	}
  
  public void setXMLdata(Vector v) {
	mkIndex = 0;
	PrinterTree mainNode = (PrinterTree) v.elementAt(mkIndex++);
	setTreeProperties(mainNode);
    if (mainNode.getFirstChildID() != -1) {
      insertXmlNodes(mainNode, v);
      treeControl.expandPath(treeControl.getPathForRow(0));
    }
    treeControl.setSelectionPath(new TreePath(mainNode.getPath()));
  }

  /**
   * Forces the tree control to be rebuilt.
   */

  public void updateTreeControl() {
    PrinterTree mainNode = this.getRoot();
    mainNode.type = 1;
    mainNode.text = this.filename;
    mainNode.active = true;
    this.refresh(mainNode);
  }

  /**
   * Predicate that asks for permission to change format if necessary, returns true if permission
   * is granted or not needed.
   */

  public boolean checkSaveFormat() {

    boolean result = true;
    if (this.modified) {
      result = JOptionPane.showConfirmDialog(this.frame,
                   messages.getMessage("newFormat"), 
                   messages.getTitle("newFormat"), JOptionPane.OK_CANCEL_OPTION)==0;
    }
    return result;
  }

  /**
   * Expands the entire tree subtree from a given tree node.
   *
   * @param  root node to start from.
   */

  private void expandSubtree(PrinterTree root) {
    Enumeration kids = root.children();

    while (kids.hasMoreElements()) {
      PrinterTree ktn = (PrinterTree) kids.nextElement();
      if (ktn.getChildCount() > 0) {
        expandSubtree(ktn);
      }
    }
    treeControl.expandPath(new TreePath(root.getPath()));
  }

  /**
   * Expands the printer tree from its root.
   */

  private void expandAll() {
    expandSubtree(this.getRoot());
  }

  /**
   * Collapses a subtree from a given node.
   *
   * @param  root node to start from.
   */

  private void collapseSubtree(PrinterTree root) {
    Enumeration kids = root.children();

    while (kids.hasMoreElements()) {
      PrinterTree ktn = (PrinterTree) kids.nextElement();
      if (ktn.getChildCount() > 0) {
        collapseSubtree(ktn);
      }
    }
    treeControl.collapsePath(new TreePath(root.getPath()));
  }

  /**
   * Collapses the tree to display a single level.
   */

  private void collapseToSingleLevel() {
    PrinterTree selected = (PrinterTree)this.getSelection();
    Enumeration secondLevel = this.getRoot().children();
    while (secondLevel.hasMoreElements()) {
      PrinterTree ktn = (PrinterTree) secondLevel.nextElement();
      collapseSubtree(ktn);
    }
    if (selected != null && !selected.isRoot()) {
      PrinterTree ptn = (PrinterTree)selected.getParent();
      treeControl.expandPath(new TreePath(ptn.getPath()));
      treeControl.setSelectionPath(new TreePath(selected.getPath()));
    }
  }

  /**
   * Updates the tree control to show or hide levels below the first, depending
   * on the flag singleLevel.
   */

  public void updateTreeViewLevel() {
    if (this.singleLevel) {
      this.collapseToSingleLevel();
    } else {
      this.expandAll();
    }
  }

  /**
   * Adds a child to specified parent node, relies on PrinterTree constructor.
   *
   * @param  parent node to be parent of child
   * @param  ntype  type of node to be created
   * @param  ntext  label to appear for child
   */

  public PrinterTree addChild(PrinterTree parent, int ntype, String ntext) {
    PrinterTree child = new PrinterTree();
    if (ntype == 2) {
      child.printerProperties = new PrinterProperties();
    }
    child.type = ntype;
    child.text = ntext;
    this.getTreeModel().insertNodeInto(child, parent, parent.getChildCount());
    treeControl.expandPath(new TreePath(parent.getPath()));
    return child;
  }

  /**
   * Adds a child to the current selected node.
   *
   * @param  ntype  type of node to be created
   * @param  ntext  label to appear for child
   */

  public PrinterTree addChild(int ntype, String ntext) {
    PrinterTree selected = this.getSelection();
    if (selected == null) {
      selected = this.getRoot();
    }
    return this.addChild(selected, ntype, ntext);

  }

  /**
   * Predicate that tells if printer named is compatible with passed OEM type.
   */

  public boolean isCompatibleByName(String name, int oemType) {
    PrinterProperties theControl = this.getPrinterPropertiesByName(name);
    return theControl.isCompatible(oemType);
  }

  /**
   * Returns properties for a printer by name.
   *
   * @param  name  printer name.
   */

  public PrinterProperties getPrinterPropertiesByName(String name) {
    PrinterTree thePrinter = this.findPrinterByName(this.getRoot(), name);
    return thePrinter.getPrinterProperties();
  }

  /**
   * Searches tree from given root node for node with the given name, returning
   * first match found.
   *
   * @param  root    where to start search
   * @param  name    printer name to search for
   */

  public PrinterTree findPrinterByName(PrinterTree root, String name) {

    PrinterTree child;

    if ( ( (String) root.getPrinterName()).equals(name)) {
      return root;
    }

    if (root.getChildCount() > 0) {
      child = (PrinterTree) root.getFirstChild();
      while (child != null) {
        PrinterTree node = findPrinterByName(child, name);
        if (node != null) {
          return node;
        }
        child = (PrinterTree) child.getNextSibling();
      }
      // no match found by searching kids
      return null;
    }
    return null;
  }

  /**
   * Finds all nodes of printer type associated
   * with a given tree node.
   *
   * @param   root  tree node to search from
   */

  public Enumeration findPrinters(PrinterTree root) {
 	return this.enumerateNodes(root, 2);
  }

  public Enumeration findStatusNodes(PrinterTree root) {
 	return this.enumerateNodes(root, 8);
  }

  public Enumeration findUpgradeNodes(PrinterTree root) {
 	return this.enumerateNodes(root, 3);
  }

  public Enumeration enumerateNodes(PrinterTree root, int ntype) {
    Vector found = new Vector();

    if (root != null) {
      if (root.type == ntype) {
        found.addElement(root);
      }

      if (root.getChildCount() > 0) {
        findNodes((PrinterTree)root.getFirstChild(), found, ntype);
     }
    }
    return found.elements();
  }

  /**
   * Accessor for array of PrinterProperties for all printers in tree from a given root, only
   * includes active printers.
   *
   * @param  root  root node to search from
   */

  public PrinterConnection[] getPrinters(PrinterTree root) {
    return this.getPrinters(root, true);
  }

  public InetAddress[] getPrinterAddresses(PrinterTree root) {
    final PrinterConnection[] printers = this.getPrinters(root, true);
    final Hashtable table = new Hashtable();
    for(int i = 0; i < printers.length; i++) {
      try {
          final String sPrinterAddress = printers[i].getPrinterAddress();
       table.put(sPrinterAddress, InetAddress.getByName(sPrinterAddress));
      }
      catch (UnknownHostException e) {
  	System.out.println("getPrinterAddresses : UnknownHostException = "+e.getMessage());
      }	  
    }
    final InetAddress[] addrs = new InetAddress[table.size()];
    int i = 0;
    for(final Enumeration e = table.elements(); e.hasMoreElements();) {
     addrs[i++] = (InetAddress)e.nextElement();
    }
	
    return addrs;
  }
  
  /**
   * Searches for printers within a given tree using the findPrinters
   * routine and constructs an array of PrinterProperties objects
   * that represent them. Flag active indicates if only active printers are
   * included or if inactive ones are allowed too.
   *
   * @param  root 		root node to search from
   * @param  active		flag indicates if only active nodes are included
   */

  public PrinterConnection[] getPrinters(PrinterTree root, boolean active) {
    return getPrinters(root, active, false);
  }

  public PrinterConnection[] getPrinters(PrinterTree root, boolean active, boolean sel) {
    Enumeration pipeline;
    if (sel)
      pipeline = this.getSelections(2).elements();
    else
      pipeline = this.findPrinters(root);
    Vector allVector = new Vector();
    PrinterTree np;
    PrinterConnection pc;
    boolean found = false;

    while (pipeline.hasMoreElements()) {
      np = (PrinterTree) pipeline.nextElement();
      if (active && !isActive(np)) {
        continue;
      }
      pc = new PrinterConnection(np);
      found = false;
      Enumeration allPrinters = allVector.elements();
      while (allPrinters.hasMoreElements()) {
        PrinterConnection npc = (PrinterConnection)allPrinters.nextElement();
        if (npc.getPrinterAddress().equals(pc.getPrinterAddress()))
          found = true;
      }
      if (!found)
      	allVector.addElement(pc);
    }
    PrinterConnection[] all = new PrinterConnection[allVector.size()];
    for (int i = 0; i < all.length; i++)
      all[i] = (PrinterConnection)allVector.elementAt(i);
    return all;
  }

  /**
   * Finds all nodes of a given type in a tree, its siblings and their subtrees.
   *
   * @param  root    	tree node to search from
   * @param 	found	accumulates list of found nodes
   * @param	nodeType type of trees to include
   */

  public void findNodes(PrinterTree root, Vector found, int nodeType) {
    while (root != null) {
      if ((root.type == nodeType) || (nodeType == 9))
        found.addElement(root);
      if (root.getChildCount() > 0) {
        findNodes((PrinterTree) root.getFirstChild(), found, nodeType);
      }
      root = (PrinterTree) root.getNextSibling();
    }
  }

  private void copyNodesForXml(PrinterTree root, Vector found) {
  	PrinterTree child;
  	PrinterTree copy;
  	PrinterTree previousCopy = null;
  	
  	while (root != null) {
  		root.setID(this.mkIndex++);
  		root.setNextSiblingID(-1);
  		root.setCollapsed(treeControl.isCollapsed(new TreePath(root.getPath())));
  		copy = (PrinterTree) root.clone();
  		found.addElement(copy);
  		if (previousCopy != null)
  			previousCopy.setNextSiblingID(copy.getID());
  		if (root.getChildCount() > 0) {
  			child = (PrinterTree) root.getFirstChild();
  			copyNodesForXml(child, found);
  			copy.setFirstChildID(child.getID());
  		}
  		else 
  			copy.setFirstChildID(-1);
  		previousCopy = copy;
  		root = (PrinterTree) root.getNextSibling();
  	}
  }

  public Vector getXMLdata() {
	Vector found = new Vector();
	this.mkIndex = 0;
	this.copyNodesForXml(this.getRoot(), found);
	return found;
  }

  /**
   * Algorithm "climbs" the tree looking at ancestors of given node until
   * the node of the given type is found. Returns the node if one of that type
   * is found.
   *
   * @param	node	node to process
   * @param nodeType	node type to search for
   */
  public PrinterTree findAssociatedNode(PrinterTree node, int nodeType) {

    PrinterTree ptn = null;

    while (node != null) {
      ptn = findChildNode(node, nodeType);
      if (ptn != null) {
        break;
      }
      node = (PrinterTree) node.getParent();
    }
    return ptn;
  }

  /**
   * Searches the children of a given node for the node with given type and
   * flag active set. Returns the tree that meets those conditions.
   *
   * @param	node node to process
   * @param	nodeType node type to search for
   */

  public PrinterTree findChildNode(PrinterTree node, int nodeType) {
    PrinterTree ptn = null;
    if (node.getChildCount() > 0) {
      ptn = (PrinterTree)node.getFirstChild();
      while (ptn != null) {
        if (ptn.type == nodeType && ptn.active)
          break;
        ptn = (PrinterTree) ptn.getNextSibling();
      }
    }
    return ptn;
  }
  
  
  private void selectPrinterRow(String name) {
  	// select the visible row of the printer with the given name
  	
  	System.out.println("Trying to find path for "+name+" - "
  	                     +"visible rowcount = "+treeControl.getRowCount());
  	for (int i=0;i<treeControl.getRowCount();i++) {
  		TreePath tp = treeControl.getPathForRow(i);
  		Object obj = tp.getLastPathComponent();
  		if (obj instanceof PrinterTree) {
  			PrinterTree ptn = (PrinterTree) obj;
  			if ( (ptn.getType() == 2)
  			   && name.equals(ptn.getPrinterName())) {
  				 treeControl.setSelectionPath(tp);
  				 return;
  			}
  		} 
  	}
  }

  public void setSelectionPath(TreePath p) {
  	Object obj;
  	if (p != null) {
  		if (treeControl.getRowForPath(p)==-1) {
  			obj = p.getLastPathComponent();
  			if ( (obj instanceof PrinterTree) 
  			   && (((PrinterTree)obj).getType()==2)) {
  				selectPrinterRow(((PrinterTree)obj).getPrinterName());
  			}
  		}
  		else
  			treeControl.setSelectionPath(p);
  	}
  }
  
  public TreePath getSelectionPath() {
    return(treeControl.getSelectionPath());
  }

  /**
   * Accessor.
   */

  public PrinterTree getSelection() {
    Object path;
    PrinterTree ptn = null;
    if (this.treeControl.getSelectionPath() != null) {
      path = (Object)this.treeControl.getSelectionPath().getLastPathComponent();
      if (path instanceof PrinterTree) {
        ptn = (PrinterTree)path;
      }
    }
    return ptn;
  }

  private DefaultTreeModel getTreeModel() {
    return (DefaultTreeModel) treeControl.getModel();
  }

  public PrinterTree getRoot() {
    return (PrinterTree) getTreeModel().getRoot();
  }

  /**
   * Collects the selected nodes of the given type. When printer or status
   * nodes are requested and a folder is selected, the matching nodes
   * within it are included.
   */

  public Vector getSelections(int type) {
    Vector selections = new Vector();
    PrinterTree current = null;
    int numRows=0;
    
    numRows = treeControl.getSelectionCount();

    if (numRows > 0) {
      TreePath[] selectedRows = treeControl.getSelectionPaths();
      for (int i=0; i < numRows; i++) {
        current = (PrinterTree) selectedRows[i].getLastPathComponent();
        if (current == null)
          continue;
        if ((type == 2) &&
            ((current.type == 1) || (current.type == 6))) {
          Enumeration en = findPrinters(current);
          while (en.hasMoreElements()) {
            selections.addElement(en.nextElement());
          }
        } else if ((type == 8) &&
                    ((current.type == 1) || (current.type == 6)
                      || (current.type == 2))) {
          Enumeration en = findStatusNodes(current);
          while (en.hasMoreElements()) {
            selections.addElement(en.nextElement());
          }
        } else if (current.type == type || type == 9) {
          selections.addElement(current);
        }
      }
      return selections;
    }
    else
      return selections;
  }

  /**
   * Establishes active flag for selected node.
   */

  public void toggleActive() {
    PrinterTree selected = this.getSelection();
    if (selected != null && !selected.isRoot()) {
      selected.active = !selected.active;
      this.refresh(selected);
    }
  }

  /**
   * Cuts currently selected node and its subtree.
   */

  public void cutSelection() {
    this.cutTree(this.getSelection(), true);
  }

  /**
   * Copies selection node to clipboard.
   */

  public void copySelection() {
    this.copyTree(this.getSelection());
  }

  /**
   * Pastes clipboard to selection.
   */

  public void pasteSelection() {
    this.pasteTree(this.getSelection());
  }

  /**
   * Inserts clipboard contents to selection.
   */

  public void insertSelection() {
    this.insertTree(this.getSelection());
  }

  /**
   * Deletes selection node and its subtree.
   */

  public void deleteSelection() {
    this.deleteTree(this.getSelection());
  }

  /**
   * Cuts tree achieves either cut or delete function depending
   * on flag keepcopy.
   *
   * @param  node      node to cut
   * @param  keepcopy  flag tells if cut or delete should be done
   */

  public void cutTree(PrinterTree node, boolean keepcopy) {
    DefaultMutableTreeNode newSelection;

    if (node == null || node.isRoot()) {
      return;
    }
    if (keepcopy) {
      this.disposeTree(this.treeClipboard);
      this.treeClipboard = this.cloneTree(node);
    }
    newSelection = (PrinterTree) node.getNextSibling();
    if (newSelection == null) {
      newSelection = (PrinterTree) node.getPreviousSibling();
    }
    if (newSelection == null) {
      newSelection = (PrinterTree) node.getParent();
    }
    this.getTreeModel().removeNodeFromParent(node);
    if (newSelection != null) {
      treeControl.setSelectionPath(new TreePath(newSelection.getPath()));
    }
  }

  /**
   * Convenience method that cuts without saving a copy to clipboard.
   *
   * @param  node node to delete
   */

  public void deleteTree(PrinterTree node) {
    this.cutTree(node, false);
  }

  /**
   * Copies given tree to clipboard.
   *
   * @param   node  node to be copied
   */

  public void copyTree(PrinterTree node) {
    if (node == null) {
      return;
    }
    this.disposeTree(this.treeClipboard);
    this.treeClipboard = this.cloneTree(node);
  }

  /**
   * Pastes clipboard just below given node.
   *
   * @param  node  node after which paste will be done
   */

  public void pasteTree(PrinterTree node) {
    if (node != null && this.treeClipboard != null) {
      PrinterTree parent = (PrinterTree) node.getParent();
      if (parent != null) {
        PrinterTree ptn = this.cloneTree(this.treeClipboard);
        this.getTreeModel().insertNodeInto(ptn, parent,
                                          parent.getIndex(node) + 1);
        this.expandSubtree(ptn);
      }
    }
  }

  /**
   * Pastes clipboard into given node.
   *
   * @param  node  node into which paste will be done
   */

  public void insertTree(PrinterTree node) {
    if (node != null && this.treeClipboard != null &&
        node.getParent() != null) {
      PrinterTree ptn = this.cloneTree(this.treeClipboard);
      this.getTreeModel().insertNodeInto(ptn, node, node.getChildCount());
      treeControl.expandPath(new TreePath(node.getPath()));
      this.expandSubtree(ptn);
     }
  }

  /**
   * Creates a deep copy of a given tree.
   */

  public PrinterTree cloneTree(PrinterTree root) {
    if (root == null) {
      return null;
    }

    PrinterTree copyRoot = (PrinterTree)root.cloneNode();

    return copyRoot;
  }

  /**
   * Disposes all nodes in tree, currently looks only at common resources
   * associated with nodes.
   *
   * @param root root node of tree to be disposed.
   */

  public void disposeTree(PrinterTree root) {
    if (root == null) {
      return;
    }
    Vector found = new Vector();
    this.findNodes(root, found, 9);
    Enumeration fk = found.elements();
    while (fk.hasMoreElements()) {
      PrinterTree ptn = (PrinterTree) fk.nextElement();
      ptn.dispose();
    }
  }

  /**
   * Edits given node, brings up dialog appropriate to node type ands deals
   * with returned data appropriately.
   *
   * @param   node node to be updated
   */

  public void editNode(PrinterTree node) {
    File newFile;
    if (node.getParent() == null) {
      return;
    }
    switch (node.type) {
      case 1:
        {
          String newName = (String)JOptionPane.showInputDialog(frame,
              messages.getString("folderName"),
              messages.getTitle("folderName"),
              JOptionPane.QUESTION_MESSAGE, null, null, node.text);
          if (newName != null) {
            node.text = newName;
          }
          frame.markModified();
          break;
        }
      case 2:
        {
		
		
          PrinterProperties printer = (PrinterProperties) node.
              getPrinterProperties().clone();		
		  PrinterConnection openPc = getOpenPrinter(printer.getName());
          if ((openPc != null) && openPc.isSessionActive()) {
          	JOptionPane.showMessageDialog(frame,
          	                              messages.getMessage("changePrinterPrefNotAllowed"), 
          	                              messages.getTitle("error"),
              							JOptionPane.ERROR_MESSAGE);
          }
          else if (printer.edit(this)) {
            boolean found = false;
            frame.markModified();
            
            Enumeration en = this.findPrinters(this.getRoot());
          	while (en.hasMoreElements()) {
          		PrinterTree tempnode = (PrinterTree) en.nextElement();
          		if (tempnode.getPrinterName().equals(printer.getName())) {
          			tempnode.setPrinterProperties(printer);
          			found = true;
          		}
          		if (!found)
          			node.setPrinterProperties(printer);
          	}	
          }
		  		  
          if (openPc != null)
	      	System.out.println("The new printer name is "+openPc.getPrinterName());
          	
          break;
        }
      case 3:
	    {
          FileChooser chooser = new FileChooser();
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int returnVal = chooser.showOpenDialog(this.frame);
          newFile = chooser.getSelectedFile();
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (newFile != null && newFile.getName() != null) {
              node.text = newFile.getPath();
			  int fileType = BundleReader.classifyFile(node.text);
	          if (fileType == 1) {
	          	DownloadModeDialog dmd = 
	          	    new DownloadModeDialog(this, this.frame, node);
	          	dmd.buildContent();
	          	dmd.setVisible(true);
	          }
	          else if (fileType == 0)
	          	node.downloadMode = 5;
	          else
	          	node.downloadMode = 1;
              this.frame.markModified();
            }
          }
	      break;
		}
      case 0:
        {
          newFile = null;
          FileChooser chooser = new FileChooser("cfg",
              messages.getString("configurationFiles"));
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int returnVal = chooser.showOpenDialog(this.frame);
          newFile = chooser.getSelectedFile();
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (newFile != null && newFile.getName() != null) {
              node.text = newFile.getPath();
              this.frame.markModified();
            }
          }
          break;
        }
      case 4:
        {
          NetworkSettingsDialog dialog = new NetworkSettingsDialog(this.frame,
              messages.getTitle("subnet"));
          dialog.setName(node.text);
          dialog.show();
          String newName = dialog.getName();
          if (!dialog.isValid()) {
            break;
          }
          node.text = newName;
          this.frame.markModified();
          break;
        }
    }
  refresh(node);
  }

  /**
   * Convenience method that updates currently selected node.
   */

  public void editSelection() {
    PrinterTree selected = this.getSelection();
    if (selected == null) {
      JOptionPane.showMessageDialog(this.frame,
          messages.getMessage("selectDatabaseItem"),
          messages.getTitle("selectionError"),
          JOptionPane.ERROR_MESSAGE);
    } else {
      this.editNode(selected);
    }
  }

  /**
   * Show popup menu that applies to the selected node
   *
   * @param   e  mouse event
   */

  public void showPopUpMenu(MouseEvent e) {

    PrinterTree p = (PrinterTree)getSelection();
    if (p.type == 3 && p.downloadMode != 1) {
	  DownloadModeMenu menu = new DownloadModeMenu(this, p);
  	  menu.show(treeControl, e.getX(), e.getY());
	}
  }

  /**
   * Loads printer tree from an XML database file or from an older
   * compressed serialized form.
   *
   * @param file  file containing saved tree
   */

  public boolean loadTree(File file) {
    PrinterDataBaseTree theNewTree;
    String newName;
    boolean result = false;

    if (file != null && file.exists()) {
      try {
        newName = file.getPath();
    	PrinterDatabaseStore store = new PrinterDatabaseStore(newName);
    	if (!store.load()) {
      	  Vector found = store.getEntries();
          if (found != null) {
          	this.setXMLdata(found);
        	this.filename = newName;
			result = true;
	  	    this.modified = false;
          }
        }
        else {
    	  FileInputStream fin = new FileInputStream(newName);
    	  GZIPInputStream zin = new GZIPInputStream(fin);
        
		  ObjectInputStream in = new ObjectInputStream(zin) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
              if (!isDatabaseClass(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "Unexpected class in database file");
              }
              return super.resolveClass(desc);
            }

            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
              for (int i = 0; i < interfaces.length; i++) {
                if (!isDatabaseClass(interfaces[i])) {
                  throw new InvalidClassException(interfaces[i], "Unexpected class in database file");
                }
              }
              return super.resolveProxyClass(interfaces);
            }
          };
		  Object theObject = in.readObject();

          in.close();
          if (theObject instanceof PrinterDataBaseTree) {
            theNewTree = (PrinterDataBaseTree) theObject;
            frame.setTreeControl(theNewTree);
            this.setTreeProperties(null);
            this.modified = true;
          }
          else {
            PrinterTree tree = (PrinterTree) theObject;
  	        tree.setText(file.getPath());
  	        this.createOldTree(tree);
        	this.modified = true;
          }
          this.filename = newName;
          treeControl.setSelectionPath(new TreePath(this.getRoot().getPath()));
          result = true;
        }
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(this.frame,
            messages.
            getMessage("invalidDatabaseFile"),
            messages.
            getTitle("fileError"),
            JOptionPane.ERROR_MESSAGE);
      }
       if (result)
         this.getRoot().setText(this.filename);
     }

    if (result) {
      Enumeration en = this.findUpgradeNodes(this.getRoot());
      while (en.hasMoreElements()) {
        PrinterTree tempnode = (PrinterTree) en.nextElement();
        if (tempnode.downloadMode == 0) {
	        int fileType = BundleReader.classifyFile(tempnode.text);
	        if (fileType == 0 || fileType == 1)
	        	tempnode.downloadMode = 5;
	        else
	        	tempnode.downloadMode = 1;
	    }
      }
    }
    return result;
  }

  /**
   * Accepts a serialized class name only if it is a java., javax. or com.dalvivik. type; array
   * names such as "[[Lcom.x.Y;" are stripped of their leading brackets and the L...; wrapper
   * first, and arrays of a primitive type ("[I", "[[B") are always accepted.
   */
  private static boolean isDatabaseClass(String className) {
    String name = className;
    while (name.startsWith("[")) {
      name = name.substring(1);
    }
    if (name.startsWith("L") && name.endsWith(";")) {
      name = name.substring(1, name.length() - 1);
    } else if (name.length() == 1 && !name.equals(className)) {
      // array of a primitive type
      return true;
    }
    return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("com.dalvivik.");
  }

  /** Saves printer tree where the file would be opened. */

  public void saveTree() {
    this.removeDiscoveredPrinters();
    this.removeStaleStatus();
  	PrinterDatabaseStore store = new PrinterDatabaseStore(this.filename, this.getXMLdata());
  	if (store.save()) {
  		System.out.println("Error during creation/saving printerdatabase file ");
    }
    
  }

  public ProductPreferences getGlobalPrefs() {
    return this.frame.getPreferences();
  }

  /**
   * Removes the discovered printers folders from the tree.
   */

  public void removeDiscoveredPrinters() {
    Enumeration items = this.enumerateNodes(this.getRoot(), 6);
    while (items.hasMoreElements()) {
      PrinterTree node = (PrinterTree) items.nextElement();
      this.deleteTree(node);
    }
  }

  /**
   * Adds a folder node for discovered printers.
   */

  public PrinterTree getDiscoveredPrintersFolder() {
    PrinterTree newNode = this.addChild(this.getRoot(), 6,
        messages.getString("unassignedPrinters"));
    return newNode;
  }

  /**
   * Resets the text, state and status of status nodes and the state and
   * status of printer nodes.
   */

  public void removeStaleStatus() {
    final String newText = messages.getString("newStatline");
    PrinterTree node;
    Enumeration statuses, printers;

    statuses = this.enumerateNodes(this.getRoot(), 8);
    /* while there are items, reset the text, state and info */
    while (statuses.hasMoreElements()) {
      node = (PrinterTree) statuses.nextElement();
      node.setText(newText);
      node.setState(0);
      node.setStatus("");
    }
    printers = this.enumerateNodes(this.getRoot(), 2);
    /* if there are printer, reset their state and info */
    while (printers.hasMoreElements()) {
      node = (PrinterTree) printers.nextElement();
      node.setState(0);
      node.setStatus("");
    }
  }

  public void update(Observable o, Object arg) {
    MessageSource.Message msg;
    if (o instanceof PrinterConnection && arg instanceof MessageSource.Message) {
      // messages from printer connections are not handled further
      msg = (MessageSource.Message) arg;
    }
  }

  static class DownloadModeMenu
      extends JPopupMenu implements ActionListener {

    ButtonGroup group;
    JRadioButtonMenuItem cfgOnlyItem, flashOnlyItem, cfgAndFlashItem,
      noneItem;
    JMenuItem[] items;
    PrinterTree tree;
    private PrinterDataBase db;

    public DownloadModeMenu(PrinterDataBase db, PrinterTree tree) {
      super();
      this.db = db;
      group = new ButtonGroup();
      this.tree = tree;
	
	  noneItem = new JRadioButtonMenuItem(db.messages.getString("preserveNone"), false);
	  noneItem.setMnemonic(db.messages.getMnemonic("preserveNone"));
      cfgOnlyItem = new JRadioButtonMenuItem(db.messages.getString("preserveCfgOnly"), false);
      cfgOnlyItem.setMnemonic(db.messages.getMnemonic("preserveCfgOnly"));
      flashOnlyItem = new JRadioButtonMenuItem(db.messages.getString("preserveFlashOnly"), false);
      flashOnlyItem.setMnemonic(db.messages.getMnemonic("preserveFlashOnly"));
      cfgAndFlashItem = new JRadioButtonMenuItem(db.messages.getString("preserveCfgAndFlash"), false);
      cfgAndFlashItem.setMnemonic(db.messages.getMnemonic("preserveCfgAndFlash"));

      items = new JMenuItem[] {
              noneItem, cfgOnlyItem, flashOnlyItem, cfgAndFlashItem};

      JLabel label = new JLabel(" " + db.messages.getString("lblDownloadDescr"));
      label.setForeground(SystemColor.activeCaptionText);
      JPanel labelPanel = new JPanel();
      labelPanel.setBackground(SystemColor.activeCaption);
      labelPanel.add(label);
      add(labelPanel);
      for (int i = 0; i < items.length; i++) {
        add(items[i]);
        items[i].addActionListener(this);
        group.add(items[i]);
      }
	  switch (tree.downloadMode) {
	  	case 3:
	  		cfgOnlyItem.setSelected(true);
	  		break;
	  	case 4:
	  		flashOnlyItem.setSelected(true);
	  		break;
	  	case 5:
	  		cfgAndFlashItem.setSelected(true);
	  		break;
	  	default:
	  		noneItem.setSelected(true);
	  	}	
    }

    public void actionPerformed(ActionEvent evt) {
      JMenuItem option = (JMenuItem) evt.getSource();
      if (option == noneItem)
      	tree.downloadMode = 2;
      else if (option == cfgOnlyItem)
        tree.downloadMode = 3;
      else if (option == flashOnlyItem)
      	tree.downloadMode = 4;
      else
      	tree.downloadMode = 5;
    }
  }

  static class DownloadModeDialog
      extends BaseDialog {

    ButtonGroup group;
    JRadioButton cfgOnlyOption, flashOnlyOption, cfgAndFlashOption,
        noneOption;
    JRadioButton[] options;
    PrinterTree tree;
    PrinterDataBase db;

    public DownloadModeDialog(PrinterDataBase db, JFrame f, PrinterTree tree) {
    	super(f);
    	this.db = db;
        group = new ButtonGroup();

        setTitle(db.messages.getTitle("question"));
        this.tree = tree;
    }

    public void buildContent() {
        noneOption = new JRadioButton(db.messages.
            getString("preserveNone"), false);
        cfgOnlyOption = new JRadioButton(db.messages.
            getString("preserveCfgOnly"), false);
		flashOnlyOption = new JRadioButton(db.messages.
			getString("preserveFlashOnly"), false);
        cfgAndFlashOption = new JRadioButton(db.messages.
            getString("preserveCfgAndFlash"), false);
        options = new JRadioButton[]
            {noneOption, cfgOnlyOption, flashOnlyOption, cfgAndFlashOption};
        String[] message = db.messages.getStrings("downloadModeMessage");
        JPanel pane = new JPanel(new GridBagLayout());

		pane.add(new JLabel("", UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT),
            new GridBagConstraintsCreator(0, 0, 1, 2, 0.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 0, 12, 0), 0, 0));

        int diffInset = 5;
        for (int i = 0; i < message.length; i++) {
		  JLabel mess = new JLabel(message[i]);
	      mess.setForeground(Color.black);
          pane.add(mess,
                   new GridBagConstraintsCreator(1, i, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(diffInset, 5, 5, 0), 0, 0));
          diffInset = 0;
        }

		JPanel preserved = new JPanel();
        preserved.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), db.messages.getTitle("preserve")));
        GridLayout layoutGrid = new GridLayout(0,1);
        preserved.setLayout(layoutGrid);

        for (int i = 0; i < options.length; i++) {
          preserved.add(options[i]);
          group.add(options[i]);
        }

		pane.add(preserved, 
            new GridBagConstraintsCreator(0, message.length, 2, 1, 0.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.HORIZONTAL,
                                new Insets(10, 0, 5, 0), 0, 0));
        this.addContent(pane, BorderLayout.CENTER);
        cfgAndFlashOption.setSelected(true);
        this.pack();
    }

    public void actionPerformed(ActionEvent event) {
	  if (event.getActionCommand()=="ok") {
	      if (noneOption.isSelected())
	      	tree.downloadMode = 2;
	      else if (cfgOnlyOption.isSelected()) {
	        tree.downloadMode = 3;
	      }
	      else if (flashOnlyOption.isSelected()) {
	      	tree.downloadMode = 4;
	      }
	      else {
	      	tree.downloadMode = 5;
	      }
	  }
	  this.setVisible(false);
	}
  }
}

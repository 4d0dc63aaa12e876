package com.dalvivik.pma.pdb;

import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

//---------------------------------------------------------------------------
/**
 * <p>
 * Description: Tree controller for printer database control tasks
 * </p>
 */
//---------------------------------------------------------------------------
public class PrinterDataBase implements PrinterTreeConstants {

	/** Vector of all printers that are open */
	protected Vector openPrinters = new Vector();
	/** Tree clipboard for cut/copy/paste methods */
	protected PrinterTree treeClipboard = null;
	/** Icon images for graphical display of tree nodes */
	public TreeIcons treeImages = null;
	public ProductFrame frame = null; // parent of this database
	/** Tree control used for database view */
	public DataBaseTree treeControl = null;
	public String filename = null; // file name of data
	public boolean singleLevel = false; // single level view control flag
	/**
	 * format modified flag for the database. If true, the database was loaded
	 * from the old serialized format.
	 */
	private boolean formatModified = false;
	private MessageBundle messages = ProductFrame.resources;
	private boolean accessLocked = false; // open connection table access locked
	private Vector pendingPrinters = null;

	private int nodeIndex = 0;

	/**
	 * ctor
	 */
	public PrinterDataBase(ProductFrame frame) {
		this.frame = frame;
		treeControl = new DataBaseTree(this);
		treeImages = new TreeIcons();
		treeImages.loadIcons();
	}

	/**
	 * New Printer
	 */
	public void newPrinter() {
		String newPrinterName = messages.getString("newPrinter") + " 1";
		int suffix = 1;
		PrinterTree root = getRoot();
		while (findPrinterByName(root, newPrinterName) != null) {
			suffix++;
			newPrinterName = messages.getString("newPrinter") + " " + suffix;
		}

		PrinterTree node = addChild(2, newPrinterName); // printer node
		node.printerProperties = new PrinterProperties();
		node.printerProperties.setName(newPrinterName);
		refresh(node);
	}

	/**
	 * New Printer
	 * 
	 * @return PrinterTree
	 */
	public PrinterTree newPrinter(PrinterTree parent) {
		PrinterTree node = addChild(parent, 2,
				messages.getString("newPrinter"));
		node.printerProperties = new PrinterProperties();
		return node;
	}

	/*****************************************************************************
	 * Attach a printer by name. If the printer is already open its usage count
	 * is incremented, otherwise a new connection is made while a dialog is
	 * displayed on the given frame.
	 ****************************************************************************/
	public PrinterController attachPrinter(String name) {
		return attachPrinter(name, frame);
	}

	public PrinterController attachPrinter(String name, JFrame master) {
		Dialog dlg = null;

		setExclusiveAccess(true); // prevent access while we attach

		for (Enumeration e = openPrinters.elements(); e.hasMoreElements();) {
			PrinterController pc = (PrinterController) e.nextElement();
			if (name.equals(pc.getName2())) {
				// if the requested printer is already open, just increment
				// usage count
				pc.incrementOpenCount();
				setExclusiveAccess(false); // allow access to database again
				return pc;
			}
		}
		PrinterController printer = new PrinterController(frame);

		printer.setProperties(findPrinterByName(getRoot(), name).printerProperties);
		printer.setDataBase(this);
		printer.setName(name);

		if (master != null) {
			dlg = new CancelableDialog(master, messages.getTitle("connecting") + " ["
					+ getSelection().getPrinterName() + "]", messages
					.getMessage("connecting"), printer);
		}
		if (!printer.connect()) { // open the printer
			if (dlg != null) {
				dlg.dispose(); // remove dialog
			}
			setExclusiveAccess(false); // allow access to database again
			return null;
		}
		if (dlg != null) {
			dlg.dispose(); // remove dialog
		}
		String hdr = " " + messages.getString("on") + " ";

		if (!frame.containsLevel(printer.connection.getAccessLevel())) {
			frame.logError(
							hdr + printer.properties.getName(), messages
									.getErrorMessage("securityViolation"), true);
			setExclusiveAccess(false); // allow access to database again
			printer.release();
			return null;
		}
		int tooold = frame.classifyLevel(printer.connection.getVersion());
		if (tooold != 0) {
			frame.logError(
							hdr + printer.properties.getName(), (tooold < 0) ? messages
									.getErrorMessage("printerSoftwareTooOld")
									: messages.getErrorMessage("managerSoftwareTooOld"),
							true);
			setExclusiveAccess(false); // allow access to database again
			printer.release();
			return null;
		}
		openPrinters.addElement(printer); // add the new printer to list
		setExclusiveAccess(false); // allow access to database again
		if (!printer.isBusy()) {
			frame.logStatus(hdr + printer.getName2(),
							messages.getString("connected"), "", true);
		}
		return printer;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set or clear exclusive access to the open printers vector.
	 * 
	 * @param locked
	 *            boolean - true to set exclusive access, false to clear.
	 */
	// ---------------------------------------------------------------------------
	protected void setExclusiveAccess(boolean locked) {
		if (locked) {
			while (accessLocked) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) { // ignore
				}
			}
			accessLocked = true;
		} else {
			accessLocked = false;
		}
	}

	/*****************************************************************************
	 * Close a printer attachment. If the release succeeds, the printer is
	 * removed from the list of open printers.
	 ****************************************************************************/
	public void releasePrinter(PrinterController pc) {
		setExclusiveAccess(true);
		// close the specified printer
		if (pc.release()) {
			openPrinters.removeElement(pc); // close was successful, remove it
			frame.logStatus(" " + messages.getString("on") + " " + pc.getName2(),
							messages.getString("disconnected"), "", false);
		}
		setExclusiveAccess(false);
	}

	/*****************************************************************************
	 * Remove a printer from the list of open printers without releasing it.
	 ****************************************************************************/
	public void releaseAll(PrinterController pc) {
		if (openPrinters.contains(pc)) {
			openPrinters.removeElement(pc);
		}
	}

	/**
	 * Close all open printers. Waits until no printer threads are active, then
	 * calls shutdown on every open printer.
	 */
	public void closeAllOpenPrinters() {
		int i = 0;
		Vector v = new Vector();

		while (PrinterController.hasActiveThreads()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}

		for (Enumeration enum1 = openPrinters.elements(); enum1
				.hasMoreElements();) {
			v.addElement(enum1.nextElement());
			i += 1;
		}
		for (int j = 0; j < i; j++) {
			((PrinterController) v.elementAt(j)).shutdown();
		}
	}

	/**
	 * Looks at the database selection, if it is not a printer, displays an error
	 * message.
	 * 
	 * @param frame
	 *            Frame the GUI to display the message on
	 * @return boolean true if node is printer, false otherwise
	 */
	public boolean mustBePrinterSelection(Frame frame) {
		if (getSelection() != null && getSelection().getType() == 2) {
			return true;
		}
		JOptionPane.showMessageDialog(frame,
				messages.getMessage("selectPrinter"), messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Attach the currently selected printer
	 * 
	 * @param parent
	 *            is visual component that parents and sync printer dialog box
	 * @return PrinterController if sucessful, null otherwise
	 */
	public PrinterController mustAttachPrinterSelection(JFrame parent) {
		return attachPrinter(getSelection().getPrinterName(), parent);
	}

	/**
	 * Is the printer open
	 * 
	 * @param pc
	 *            printer of interest
	 * @return boolean true if open, otherwise false
	 */
	public boolean isPrinterOpen(PrinterController pc) {
		return openPrinters.contains(pc);
	}

	/**
	 * Get name of a PrinterTree node
	 * 
	 * @param node
	 *            PrinterTree of interest
	 * @return node name
	 */
	public String getText(PrinterTree node) {
		return node.getText();
	}

	/**
	 * Is this a active folder or printer in the database.
	 * 
	 * @param node
	 *            folder or printer of interest
	 * @return true if active, false otherwise
	 */
	public boolean isActive(PrinterTree node) {
		if (node == null) {
			return false;
		}
		while (node != null) {
			if (node.active == false) {
				return false;
			}
			node = (PrinterTree) node.getParent();
		}
		return true;
	}

	/**
	 * refresh the database display control
	 * 
	 * @param parent
	 *            node when refresh originated
	 */
	public void refresh(PrinterTree parent) {
		DefaultTreeModel model = getTreeModel();
		if (model != null) {
			model.nodeChanged(parent);
		}
	}

	/**
	 * Set the tree properties attached to the display tree control
	 * 
	 * @param parent
	 *            is root of the model
	 */
	public void setTreeProperties(PrinterTree parent) {
		if (parent != null) {
			treeControl.setModel(new DefaultTreeModel(parent));
		}
		treeControl.setCellRenderer(new PrinterTreeCellRenderer(this));
		treeControl.putClientProperty("JTree.lineStyle", "Angled");
	}

	/**
	 * new tree chosen
	 * 
	 * @param fileName
	 *            for this database tree
	 */
	public void newTree(String fileName) {
		// create root node
		PrinterTree parent = new PrinterTree();
		this.filename = fileName;
		parent.type = 1;
		parent.text = this.filename;

		// create tree control
		setTreeProperties(parent);
		PrinterTree root = getRoot();

		// add an initial printer node to the root
		addChild(root, 2, "P1");

		// expand tree to show the new child
		treeControl.expandPath(new TreePath(root.getPath()));
		formatModified = false;
	}

	public void insertOldNode(PrinterTree child) {
		while (child != null) {
			getTreeModel().insertNodeInto(child, child.parent,
					child.parent.getChildCount());
			if (!child.collapsed)
				treeControl.expandRow(treeControl
						.getRowForPath(new TreePath(child.parent.getPath())));

			if (child.firstChild != null) {
				insertOldNode(child.firstChild);
			}
			child = (PrinterTree) child.nextSibling;
		}
	}

	public void createOldTree(PrinterTree parent) {
		setTreeProperties(parent);
		if (parent.firstChild != null) {
			insertOldNode(parent.firstChild);
			treeControl.expandPath(treeControl.getPathForRow(0));
		}

	}

	/**
	 * Insert Nodes
	 * 
	 * @param parent
	 *            PrinterTree
	 * @param nodes
	 *            Vector main data file
	 */
	private void insertNodes(PrinterTree parent, Vector nodes) {
		PrinterTree child = (PrinterTree) nodes.elementAt(nodeIndex++);

		while (child != null) {
			if (child.getType() == 2) {
				// retrieves the most recent printer
				// properties values from the tree
				PrinterTree printer = findPrinterByName(getRoot(), child
						.getPrinterName());
				if (printer != null) {

					PrinterProperties printerProperties = printer
							.getPrinterProperties();
					child.setPrinterProperties(printerProperties);
				}
			}
			getTreeModel().insertNodeInto(child, parent,
					parent.getChildCount());
			if (!parent.isCollapsed()) {
				treeControl.expandPath(new TreePath(parent.getPath()));
			}
			int firstID = child.getFirstChildID();
			if (firstID != -1) {
				insertNodes(child, nodes);
			}
			int siblingID = child.getNextSiblingID();
			if (siblingID != -1) {
				child = (PrinterTree) nodes.elementAt(nodeIndex++);
			} else {
				child = null;
			}
		}
	}

	/**
	 * Sets the XML data from the file and displays the tree
	 * 
	 * @param data
	 *            Vector vector of nodes forming the tree
	 */
	public void setXMLdata(Vector data) {
		nodeIndex = 0;
		PrinterTree parent = (PrinterTree) data.elementAt(nodeIndex++);
		// create tree control
		setTreeProperties(parent);
		int firstID = parent.getFirstChildID();
		if (firstID != -1) {
			insertNodes(parent, data);
			treeControl.expandPath(treeControl.getPathForRow(0));
		}
		treeControl.setSelectionPath(new TreePath(parent.getPath()));
	}

	/**
	 * Updates the database tree control
	 */
	public void updateTreeControl() {
		PrinterTree root = getRoot();
		root.type = 1;
		root.text = filename;
		root.active = true;
		refresh(root);
	}

	/**
	 * If the database was loaded from the old format ask the user for the
	 * action to undertake to save the database
	 * 
	 * @return true if the check is OK false otherwise
	 */
	public boolean checkSaveFormat() {
		boolean saveOk = true;
		if (formatModified) {
			int result = JOptionPane.showConfirmDialog(frame,
					messages.getMessage("newFormat"),
					messages.getTitle("newFormat"), JOptionPane.OK_CANCEL_OPTION);
			saveOk = result == JOptionPane.OK_OPTION;
		}
		return saveOk;
	}

	/** expand subtree */
	private void expandSubtree(PrinterTree parent) {
		PrinterTree node;
		for (Enumeration enum1 = parent.children(); enum1.hasMoreElements();) {
			node = (PrinterTree) enum1.nextElement();
			if (node.getChildCount() > 0) {
				expandSubtree(node);
			}
		}
		treeControl.expandPath(new TreePath(parent.getPath()));
	}

	/** expand whole tree below root */
	private void expandAll() {
		expandSubtree(getRoot());
	}

	/** collapse subtree */
	private void collapseSubtree(PrinterTree parent) {
		PrinterTree node;
		for (Enumeration enum1 = parent.children(); enum1.hasMoreElements();) {
			node = (PrinterTree) enum1.nextElement();
			if (node.getChildCount() > 0) {
				collapseSubtree(node);
			}
		}
		treeControl.collapsePath(new TreePath(parent.getPath()));
	}

	/** collapse whole tree */
	private void collapseAll() {
		DefaultMutableTreeNode selection = getSelection();
		PrinterTree root = getRoot(), child;
		for (Enumeration enum1 = root.children(); enum1.hasMoreElements();) {
			child = (PrinterTree) enum1.nextElement();
			collapseSubtree(child);
		}
		if (selection != null && !selection.isRoot()) {
			treeControl.expandPath(new TreePath(((PrinterTree) selection
					.getParent()).getPath()));
			treeControl.setSelectionPath(new TreePath(selection.getPath()));
		}
	}

	/** update tree view based on single level flag */
	public void updateTreeViewLevel() {
		if (singleLevel)
			collapseAll();
		else
			expandAll();
	}

	/** add child to tree */
	public PrinterTree addChild(PrinterTree parent, int nodeType, String name) {
		PrinterTree child = new PrinterTree();
		if (nodeType == 2) {
			child.printerProperties = new PrinterProperties();
		}
		child.type = nodeType;
		child.text = name;
		getTreeModel().insertNodeInto(child, parent, parent.getChildCount());
		treeControl.expandPath(new TreePath(parent.getPath()));
		return child;
	}

	/**
	 * Add a new node to this database to the selected item.
	 * 
	 * @param nodeType
	 *            int type of node to insert
	 * @param name
	 *            String text to be associated with new node
	 * @return PrinterTree node added
	 */
	public PrinterTree addChild(int nodeType, String name) {
		PrinterTree parent = getSelection(), child = null;
		if (parent == null) {
			parent = getRoot();
		}
		child = addChild(parent, nodeType, name);
		return child;
	}

	/** Find printer recursively by name */
	public PrinterTree findPrinterByName(PrinterTree parent, String name) {
		if (parent.getPrinterName().equals(name)) {
			return parent;
		}
		if (parent.getChildCount() > 0) {
			PrinterTree child = (PrinterTree) parent.getFirstChild();
			while (child != null) {
				PrinterTree found = findPrinterByName(child, name);
				if (found != null) {
					return found;
				} else {
					child = (PrinterTree) child.getNextSibling();
				}
			}
		}
		return null;
	}

	/**
	 * Finds all printer types from a given parent node in the tree.
	 * 
	 * @param parent
	 *            PrinterTree node to start searching from. If the node is a
	 *            leaf, only that node is enumerated.
	 * @return Enumeration All printer node found.
	 */
	public Enumeration findPrinters(PrinterTree parent) {
		return enumerateNodes(parent, 2);
	}

	/**
	 * Finds all status line nodes from a given parent node in the tree.
	 * 
	 * @param parent
	 *            PrinterTree node to start searching from. If the node is a
	 *            leaf, only that node is enumerated.
	 * @return Enumeration All status nodes found.
	 */
	public Enumeration findStatusNodes(PrinterTree parent) {
		return enumerateNodes(parent, 8);
	}

	/**
	 * Enumerate the tree for nodes of a specific type.
	 * 
	 * @param parent
	 *            PrinterTree subtree to enumerate
	 * @param nodeType
	 *            int filter to limit nodes returned
	 * @return Enumeration of matching nodes
	 */
	public Enumeration enumerateNodes(PrinterTree parent, int nodeType) {
		Vector list = new Vector();

		if (parent != null) { // if not NULL pointer
			if (parent.type == nodeType) {
				list.addElement(parent); // if requested, add it
			}
			if (parent.getChildCount() > 0) {
				findNodes((PrinterTree) parent.getFirstChild(), list,
						nodeType); // if parent has child node, start recursion
			}
		}
		return list.elements();
	}

	/**
	 * convenience method for getPrinters(PrinterTree parent, boolean onlyActive)
	 * with onlyActive set to true.
	 * 
	 * @param parent
	 *            PrinterTree the choosen branch to start from
	 * @return PrinterController all active printers
	 */
	public PrinterController[] getPrinters(PrinterTree parent) {
		return getPrinters(parent, true);
	}

	/**
	 * convenience method for
	 * getPrinters(PrinterTree parent,boolean onlyActive,boolean onlySelected)
	 * with onlySelected set to false.
	 * 
	 * @param parent
	 *            PrinterTree the choosen branch to start from
	 * @param onlyActive
	 *            boolean specify if only active printer should be returned
	 * @return PrinterController all active printers
	 */
	public PrinterController[] getPrinters(PrinterTree parent,
			boolean onlyActive) {
		return getPrinters(parent, onlyActive, false);
	}

	/**
	 * Gets all printers defined. If the selection is active, that branch is
	 * searched from parent.
	 * 
	 * @param parent
	 *            PrinterTree the choosen branch to start from
	 * @param onlyActive
	 *            boolean specify if only active printer should be returned
	 * @param onlySelected
	 *            boolean only selected printer will be returned
	 * @return PrinterController[] all found printers controllers array
	 */
	public PrinterController[] getPrinters(PrinterTree parent,
			boolean onlyActive, boolean onlySelected) {
		Enumeration pE = null;

		if (onlySelected) {
			pE = getSelections(2);
		} else {
			pE = findPrinters(parent);
		}
		Vector list = new Vector();

		while (pE.hasMoreElements()) {
			PrinterTree node = (PrinterTree) pE.nextElement();

			if (onlyActive && !isActive(node)) {
				continue; // db node is inactive
			}

			PrinterController tPrinter = new PrinterController();
			tPrinter.setProperties(node.printerProperties);
			if (!list.contains(tPrinter)) {
				list.addElement(tPrinter); // add if not a duplicate node
				tPrinter.setDataBase(this);
			}
		}
		PrinterController printers[] = new PrinterController[list.size()];
		for (int i = 0; i < printers.length; i++) {
			printers[i] = (PrinterController) list.elementAt(i);
		}
		return printers;
	}

	/**
	 * Traverse a database to find each node of the requested type below parent
	 * and add those nodes to Vector list.
	 * 
	 * @param parent
	 *            PrinterTree subtree to look in
	 * @param list
	 *            Vector of nodes that satisfy query
	 * @param nodeType
	 *            int specify the node type requested, or 9 for all nodes
	 */
	public void findNodes(PrinterTree parent, Vector list, int nodeType) {
		while (parent != null) {
			if (parent.type == nodeType || nodeType == 9) {
				list.addElement(parent); // if requested, add it
			}
			if (parent.getChildCount() > 0) {
				findNodes((PrinterTree) parent.getFirstChild(), list,
						nodeType);
			}
			parent = (PrinterTree) parent.getNextSibling();
		}
	}

	/**
	 * Flattens the tree into a single Vector for XML data storage
	 * 
	 * @param parent
	 *            PrinterTree top of thei tree to be flatten
	 * @param nodes
	 *            Vector of treeNodes
	 */
	private void flattenTree(PrinterTree parent, Vector nodes) {
		PrinterTree child;
		PrinterTree sibling = null;
		while (parent != null) {
			parent.setID(nodeIndex++);
			parent.setNextSiblingID(-1);
			parent.setCollapsed(treeControl
					.isCollapsed(new TreePath(parent.getPath())));
			PrinterTree lightNode = (PrinterTree) parent.clone();
			nodes.addElement(lightNode);
			if (sibling != null) {

				sibling.setNextSiblingID(lightNode.getID());
			}

			if (parent.getChildCount() > 0) { // has children
				child = (PrinterTree) parent.getFirstChild();
				flattenTree(child, nodes); // recurse to have child node
											// flattened
				lightNode.setFirstChildID(child.getID());
			} else {
				lightNode.setFirstChildID(-1); // no more
			}
			parent = (PrinterTree) parent.getNextSibling();

			sibling = lightNode;
		}
	}

	/**
	 * get the XML data to be saved
	 * 
	 * @return Vector vector of nodes forming the tree
	 */
	public Vector getXMLdata() {
		Vector list = new Vector();
		PrinterTree root = getRoot();
		nodeIndex = 0;
		flattenTree(root, list);
		return list;
	}

	/**
	 * Get a named subtree that is associated with this node node by walking up
	 * the tree and looking for an adjacent node of the required type.
	 * 
	 * @param root
	 *            PrinterTree node to start look from
	 * @param type
	 *            int sibling node type
	 * @return PrinterTree requested sibling
	 */
	public PrinterTree findAssociatedNode(PrinterTree root, int type) {
		PrinterTree sibling = null;
		while (root != null) {
			sibling = findChildNode(root, type);
			if (sibling != null) {
				break;
			}
			root = (PrinterTree) root.getParent();
		}
		return sibling;
	}

	/**
	 * look through all adjacent sibling nodes and find one of the required
	 * type.
	 * 
	 * @param root
	 *            PrinterTree node to look under
	 * @param type
	 *            int type of sibling node required
	 * @return PrinterTree node if found else null
	 */
	public PrinterTree findChildNode(PrinterTree root, int type) {
		PrinterTree sibling = null;
		if (root.getChildCount() > 0) {
			sibling = (PrinterTree) root.getFirstChild();
			while (sibling != null) {
				if (sibling.type != type || sibling.active == false) {
					sibling = (PrinterTree) sibling.getNextSibling();
				} else {
					return sibling;
				}
			}
		}
		return sibling;
	}

	/**
	 * Returns the first selected item in the tree. This allows getting the
	 * printer name.
	 * 
	 * @return PrinterTree node selected.
	 */
	public PrinterTree getSelection() {
		if (treeControl.getSelectionPath() != null) {
			Object next = treeControl.getSelectionPath()
					.getLastPathComponent();
			if (next instanceof PrinterTree)
				return (PrinterTree) next;
		}
		return null;
	}

	/**
	 * Returns the table model of the tree.
	 * 
	 * @return DefaultTreeModel.
	 */
	private DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) treeControl.getModel();
	}

	/**
	 * Get the root node of this database.
	 * 
	 * @return PrinterTree Root node.
	 */
	public PrinterTree getRoot() {
		return (PrinterTree) getTreeModel().getRoot();
	}

	/**
	 * Get all the nodes of subtype selected.
	 * 
	 * @return Enumeration vector of nodes.
	 */
	public Enumeration getSelections(int selection) {
		Vector list = new Vector();
		PrinterTree found;
		int n = treeControl.getSelectionCount();
		if (n > 0) {
			TreePath selectionPaths[] = treeControl.getSelectionPaths();
			for (int i = 0; i < n; i++) {
				found = (PrinterTree) selectionPaths[i].getLastPathComponent();
				if (found != null) { // in case entire branch was cut
					if (selection == 2
							&& (found.type == 1 || found.type == 6)) {
						Enumeration e = findPrinters(found);
						while (e.hasMoreElements()) {
							list.addElement(e.nextElement());
						}
					} else if (selection == 8
							&& (found.type == 1 || found.type == 6 || found.type == 2)) {
						Enumeration e = findStatusNodes(found);
						while (e.hasMoreElements()) {
							list.addElement(e.nextElement());
						}
					} else if (found.type == selection || selection == 9) {
						list.addElement(found);
					}
				}
			}
		}
		return list.elements();
	}

	/** Toggles active status of current selection */
	public void toggleActive() {
		PrinterTree selection = getSelection();
		if (selection != null && !selection.isRoot()) {
			selection.active = !selection.active;
			refresh(selection);
		}
	}

	/** Cut current selected node and subtree from control */
	public void cutSelection() {
		cutTree(getSelection(), true);
	}

	/** Copy current selected node and subtree to paste buffer */
	public void copySelection() {
		copyTree(getSelection());
	}

	/** Paste a control selected node parent subtree from paste buffer */
	public void pasteSelection() {
		pasteTree(getSelection());
	}

	/** Insert selected subtree into a subtree */
	public void insertSelection() {
		insertTree(getSelection());
	}

	/** delete selection */
	public void deleteSelection() {
		deleteTree(getSelection());
	}

	/**
	 * Cut a subtree and optionally put it in the clipboard.
	 * 
	 * @param subtree
	 *            PrinterTree 1st subtree node. The subtree is removed from the
	 *            control tree. If paste is true, a copy of the subtree is kept
	 *            in the clipboard.
	 * @param paste
	 *            boolean if true then save a copy for a later paste
	 */
	public void cutTree(PrinterTree subtree, boolean paste) {
		if (subtree == null || subtree.isRoot()) {
			return; // no tree, dont do anything
		}
		if (paste) { // if saving for paste
			disposeTree(treeClipboard); // dispose old clipboard content
			treeClipboard = cloneTree(subtree);
		}

		DefaultMutableTreeNode newNode = (PrinterTree) subtree.getNextSibling();
		if (newNode == null) {
			newNode = (PrinterTree) subtree.getPreviousSibling();
		}
		if (newNode == null) {
			newNode = (PrinterTree) subtree.getParent();
		}
		// remove the subtree from its parent
		getTreeModel().removeNodeFromParent(subtree);
		if (newNode != null) {
			treeControl.setSelectionPath(new TreePath(newNode.getPath()));
		}
	}

	/**
	 * Deletes a subtree from the tree.
	 * 
	 * @param subtree
	 *            PrinterTree subtree top node
	 */
	public void deleteTree(PrinterTree subtree) {
		cutTree(subtree, false);
	}

	/**
	 * Save a duplicate subtree in paste buffer. See pasteTree()
	 * 
	 * @param subtree
	 *            last selected node
	 */
	public void copyTree(PrinterTree subtree) {
		if (subtree == null) {
			return; // No data to save
		}
		disposeTree(treeClipboard); // dispose old clipboard content
		treeClipboard = cloneTree(subtree); // save subtree for paste
	}

	/**
	 * Paste subtree. See pasteSelection(). Pastes a copy of the subtree saved
	 * by copyTree() or cutTree() after the given node.
	 * 
	 * @param parent
	 *            PrinterTree node after which the subtree is inserted
	 */
	public void pasteTree(PrinterTree parent) {
		if (parent == null) {
			return;
		}
		PrinterTree root = treeClipboard;
		if (root == null) {
			return; // No data to paste
		}
		PrinterTree parentNode = (PrinterTree) parent.getParent();
		if (parentNode != null) {
			root = cloneTree(treeClipboard);
			getTreeModel().insertNodeInto(root, parentNode,
					parentNode.getIndex(parent) + 1);
			expandSubtree(root);
		}
	}

	/**
	 * Insert clipboard subtree into another subtree. See insertSelection()
	 * 
	 * @param target
	 *            PrinterTree node to insert the subtree in
	 */
	public void insertTree(PrinterTree target) {
		if (target == null) {
			return;
		}
		PrinterTree root = treeClipboard;
		if (root == null) {
			return; // No data to paste
		}
		PrinterTree parentNode = (PrinterTree) target.getParent();
		if (parentNode != null) {
			root = cloneTree(treeClipboard);
			getTreeModel().insertNodeInto(root, target,
					target.getChildCount());
			// expand the target node
			treeControl.expandPath(new TreePath(target.getPath()));
			expandSubtree(root);
		}
	}

	/**
	 * Clone a tree done from the top DOWN! Starting at the selected node
	 * duplicate the whole subtree (down)
	 * 
	 * @param node
	 *            PrinterTree starting node point
	 * @return PrinterTree subtree root.
	 */
	public PrinterTree cloneTree(PrinterTree node) {
		if (node == null) {
			return null;
		}
		return node.cloneNode();
	}

	/**
	 * Dispose every node of a subtree, from the top down.
	 * 
	 * @param deadNode
	 *            PrinterTree tree root
	 */
	public void disposeTree(PrinterTree deadNode) {
		if (deadNode == null) {
			return;
		}
		Vector list = new Vector();
		PrinterTree node;
		findNodes(deadNode, list, 9); // all nodes
		for (Enumeration enum1 = list.elements(); enum1.hasMoreElements();) {
			node = (PrinterTree) enum1.nextElement();
			node.dispose();
		}
	}

	/**
	 * Edit a node of the tree
	 * 
	 * @param node
	 *            PrinterTree node to edit
	 */
	public void editNode(PrinterTree node) {
		// if no parent this is the root

		if (node.getParent() == null) {
			return;
		}
		switch (node.type) {
		case 2: // printer
			if (node.getPrinterProperties().edit(this)) {
				frame.markModified();
			}
			break;
		case 1: // folder
			String folderName = (String) JOptionPane.showInputDialog(frame,
					messages.getString("folderName"),
					messages.getTitle("folderName"),
					JOptionPane.QUESTION_MESSAGE, null, null, node.text);
			// get folder name
			if (folderName != null) {
				node.text = folderName;
			}

			frame.markModified();
			break;
		case 0: // configuration file
			FileChooser chooser = new FileChooser("cfg",
					messages.getString("configurationFiles"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int result = chooser.showOpenDialog(frame);
			File file = chooser.getSelectedFile();
			if (result == JFileChooser.APPROVE_OPTION && file != null
					&& file.getName() != null) { // didn't cancel
				node.text = file.getPath();
				frame.markModified(); // configuration file changed
			}
			break;
		case 4: // subnet
			SubnetConfigDialog subnetDialog = new SubnetConfigDialog(
					frame,
					messages.getTitle("subnet"));
			subnetDialog.setName(node.text);
			subnetDialog.show();
			String subnet = subnetDialog.getName(); // get text
			if (subnetDialog.isValid() == false) { // cancelled
				break;
			}
			node.text = subnet; // new subnet
			frame.markModified();
			break;
		case 3: // file
			chooser = new FileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			result = chooser.showOpenDialog(frame);
			file = chooser.getSelectedFile();
			if (result == JFileChooser.APPROVE_OPTION && file != null
					&& file.getName() != null) { // didn't cancel
				node.text = file.getPath();
				frame.markModified(); // file changed
			}
			break;
		}
		refresh(node);
	}

	/** edit selection */
	public void editSelection() {
		PrinterTree selection = getSelection();
		if (selection == null) {
			JOptionPane.showMessageDialog(frame,
					messages.getMessage("selectDatabaseItem"),
					messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);

		} else {
			editNode(selection);
		}
	}

	/**
	 * loads a new configuration file
	 * 
	 * @param file
	 *            File data file, either XML or old serialized format
	 * @return boolean true if load was fine
	 */
	public boolean loadTree(File file) {
		Vector data;
		boolean ret = false;
		if (file == null || !file.exists()) {
			return ret;
		}
		try {
			String name = file.getPath();

			PrinterDatabaseFile databaseFile = new PrinterDatabaseFile(name);
			if (databaseFile.load()) {
				// old format: gzipped serialized tree
				FileInputStream fis = new FileInputStream(name);
				GZIPInputStream gzip = new GZIPInputStream(fis);
				ObjectInputStream ois = new ObjectInputStream(gzip) {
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
				Object object = ois.readObject();
				ois.close();
				if (object instanceof DataBaseTree) {

					frame.setTreeControl((DataBaseTree) object);
					setTreeProperties(null);
					formatModified = true;
				} else {
					PrinterTree tree = (PrinterTree) object;
					tree.setText(file.getPath());
					createOldTree(tree);
					formatModified = true;
				}
				filename = name;
				// Select the Root node
				treeControl.setSelectionPath(new TreePath(getRoot().getPath()));
				ret = true;

			} else {
				data = databaseFile.getTrees();
				if (data != null) {
					setXMLdata(data);
					filename = name;
					ret = true;
					formatModified = false;
				}
			}
		} catch (Exception e2) {
			JOptionPane.showMessageDialog(frame,
					messages.getMessage("invalidDatabaseFile"),
					messages.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
		}
		return ret;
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

	/** saves the tree */
	public void saveTree() {
		removeDiscoveredPrinters();
		removeStaleStatus();
		PrinterDatabaseFile databaseFile = new PrinterDatabaseFile(filename,
				getXMLdata());
		if (databaseFile.save()) {
			System.out.println("Error during creation/saving printerdatabase file ");
		}
	}

	/**
	 * returns the global preferences
	 * 
	 * @return ProductPreferences
	 */
	public ProductPreferences getGlobalPrefs() {
		return frame.getPreferences();
	}

	/** removes all discovered printer nodes */
	public void removeDiscoveredPrinters() {
		for (Enumeration e = enumerateNodes(getRoot(), 6); e
				.hasMoreElements();) {
			deleteTree((PrinterTree) e.nextElement());
		}
	}

	/** resets all nodes marked as status lines */
	public void removeStaleStatus() {
		for (Enumeration enum1 = enumerateNodes(getRoot(), 8); enum1
				.hasMoreElements();) {
			PrinterTree node = (PrinterTree) enum1.nextElement();
			node.setText(messages.getString("newStatline"));
			node.setState(0);
		}
	}
}

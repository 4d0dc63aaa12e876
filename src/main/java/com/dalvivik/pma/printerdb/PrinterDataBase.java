package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.status.PrinterPropertiesDialog;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class provides the printer database interface to the following:
 *  <p>
 * <b>printerTree</b> - database tree that contains the printer data. Printers
 * can be grouped into folders or be on the root/base.
 * <p>
 * <b>treeImages</b> - icons and images that represent the components in the
 * printer database.
 * 
 */
public class PrinterDataBase implements PrinterTreeConstants, Observer,
        TreeExpansionListener {
    private Vector open_printers = new Vector();

    // tree support
    protected PrinterTree treeClipboard = null;
    public PrinterTreeIcons treeImages = null;
    public ProductFrame frame = null;
    public PrinterTreeHandler treeControl = null;
    public String filename = null;
    public boolean singleLevel = false;
    private boolean legacyFormat = false;
    private MessageBundle messages = ProductFrame.resources;
    private boolean accessLocked = false;
    private int nodeIndex = 0;

    public PrinterDataBase(ProductFrame frame) {
        this.frame = frame;
        this.treeControl = new PrinterTreeHandler(this);
        treeControl.addTreeExpansionListener(this);
        ToolTipManager.sharedInstance().registerComponent(treeControl);
        this.treeImages = new PrinterTreeIcons();
        treeImages.loadIcons(frame);
    }

    public void test() {
        Enumeration selections = getSelections(2).elements();
        while (selections.hasMoreElements()) {
            PrinterTree node = (PrinterTree) selections.nextElement();
            System.out.println(getText(node));
        }
    }

    public void newPrinter() {
        String base_name = messages.getString("newPrinter") + " 1";

        int n = 1;
        PrinterTree root = getRoot();
        while (findPrinterByName(root, base_name) != null) {
            n++;
            base_name = messages.getString("newPrinter") + " " + n;
        }

        PrinterTree node = addChild(2, base_name);
        node.printerProperties = new PrinterSettings();
        node.printerProperties.setPrinterName(base_name);
        refresh(node);
    }

    public PrinterTree newPrinter(PrinterTree folder) {
        PrinterTree node = addChild(folder, 2, messages.getString("newPrinter"));
        node.printerProperties = new PrinterSettings();
        return node;
    }

    /**
     * @param printerOrFolder 2 to look up a printer by name, any other value
     *        to look up a folder by name
     * @return true if the printer with this ip is found, false otherwise false
     * is also returned if the printer is not found the printer with the given
     * name or if it does not have the given ip address in the corresponding
     * folder or root.
     */
    public boolean isIPFound(int printerOrFolder, String name, String ip) {
        boolean found = false;
        boolean isFolderFound = false;
        String h;
        PrinterTree folder = null;

        switch (printerOrFolder) {
            default:
            case 1: // lookup folder
                Vector nodes = new Vector();
                findNodes(getRoot(), nodes, 1);
                Enumeration selection = nodes.elements();
                while (selection.hasMoreElements()) {
                    folder = (PrinterTree) selection.nextElement();
                    if (folder.getText().equals(name)) {
                        isFolderFound = true;
                        break;
                    }
                }

                if (isFolderFound) {
                    // lookup printers in folder
                    PrinterObserver[] printers = getPrinters(folder, false,
                            false);
                    for (int i = 0; i < printers.length; i++) {
                        h = printers[i].getLabel();
                        if (PpmUtils.getIp(ip) == PpmUtils.getIp(h)) {
                            return true;
                        }
                    }
                }
                break;

            case 2: // lookup printer
                PrinterTree sel = findPrinterByName(getRoot(), name);
                if (sel != null) {
                    h = sel.getPrinterProperties().getIpAddress();
                    if (PpmUtils.getIp(ip) == PpmUtils.getIp(h)) {
                        found = true;
                    }
                }
                break;
        }

        return found;
    }

    /**
     * returns printer name for this ip address or empty string if not found
     */
    public String findPrinterName(String ip) {
        PrinterObserver po = findPrinterByIp(ip);
        if (po == null) {
            return "";
        }

        return po.getSessionName();
    }

    /**
     * returns printer properties for this ip address or null if not found
     */
    public PrinterSettings findPrinterProperties(String ip) {
        PrinterObserver po = findPrinterByIp(ip);
        if (po == null) {
            return null;
        }

        return po.getSessionInfo();
    }

    /**
     * @param ip printer's ip address
     * @return PrinterObserver for this ip if found, null otherwise
     */
    public PrinterObserver findPrinterByIp(String ip) {
        PrinterObserver found = null;
        String h = "";

        // lookup printer
        PrinterObserver[] pos = getPrinters(getRoot(), false, false);
        for (int i = 0; i < pos.length; i++) {
            h = pos[i].getLabel();
            if (PpmUtils.getIp(ip) == PpmUtils.getIp(h)) {
                found = pos[i];
                break;
            }
        }

        return found;
    }

    /**
     * Checks if a folder exists with given name Essenstially a name check
     * without validation. Null is returned if no folder found.
     */
    public PrinterTree findFolder(String foldername) {
        boolean found = false;
        PrinterTree pt = null;
        Vector nodes = new Vector();
        findNodes(getRoot(), nodes, 1);
        Enumeration selection = nodes.elements();
        while (selection.hasMoreElements()) {
            pt = (PrinterTree) selection.nextElement();
            if (pt.getText().equals(foldername)) {
                found = true;
                break;
            }
        }

        if (!found) {
            pt = null;
        }

        return pt;
    }

    /**
     * Builds a vector of all the folder names including the given folder tree
     * node children and all other children in the tree.
     * 
     * @param startfolder - null for the root children
     * @return all folder names found (can be empty)
     */
    public Vector getFolderNames(PrinterTree startfolder) {
        Vector nodes = new Vector();
        Vector names = new Vector();
        PrinterTree s = null;

        if (startfolder == null) {
            findNodes(getRoot(), nodes, 1);
        } else {
            findNodes(startfolder, nodes, 1);
        }

        Enumeration selection = nodes.elements();
        while (selection.hasMoreElements()) {
            PrinterTree n = (PrinterTree) selection.nextElement();
            names.addElement(n.getText());
        }

        return names;
    }

    /**
     * Builds a vector of the printer names below the first folder found from
     * the given node.
     * 
     * @param startfolder - null for the root subtree
     * @return printer names found (can be empty)
     */
    public Vector getPrinterNames(PrinterTree startfolder) {
        Vector nodes = new Vector();
        PrinterTree s = null;
        Vector names = new Vector();

        if (startfolder == null) {
            findNodes(getRoot(), nodes, 1);
        } else {
            findNodes(startfolder, nodes, 1);
        }

        Enumeration selection = nodes.elements();
        PrinterObserver[] printers = getPrinters(
                ((PrinterTree) selection.nextElement()), false, false);
        for (int i = 0; i < printers.length; i++) {
            names.addElement(printers[i].getSessionName());
        }

        return names;
    }

    /**
     * Will attach to the printer if not already open. If a printer with this
     * name is already open, that printer observer is returned.
     * 
     * @param name of printer
     * @return printer observer (or null if unable to open/attach)
     */
    public PrinterObserver attachPrinter(String name) {
        PrinterObserver po = null;
        String prefix = " " + messages.getString("on") + " ";

        try {
            setExclusiveAccess(true);
            // if already opened printer exists with the same name
            // return is already open
            Enumeration printers = open_printers.elements();
            while (printers.hasMoreElements()) {
                po = (PrinterObserver) printers.nextElement();
                if (name.equals(po.getSessionName())) {
                    throw new Exception("Printer already open.");
                }
            }

            PrinterTree sel = findPrinterByName(getRoot(), name);
            if (sel == null) {
                po = null;
                throw new Exception("Printernode not found.");
            }

            String macID = sel.getPrinterProperties().getMacAddress();

            if (!macID.equals("")) {
                // an open printer matching this address blocks the attach
                printers = open_printers.elements();
                while (printers.hasMoreElements()) {
                    po = (PrinterObserver) printers.nextElement();
                    if (macID.equals(po.getLabel())) {
                        frame.showStatus(prefix + sel.getPrinterName(),
                                new String[] { messages.getString("multipleIPs") + '\n' },
                                false, true, 0);
                        po = null;
                        throw new Exception(messages.getString("multipleIPs"));
                    }
                }
            }

            po = new PrinterObserver(sel.getPrinterProperties());
            po.setObserverMask(frame.getLeaseTime());
            po.setAllowedIds(frame.getAllowedOEMID());
            po.database = this;
            po.setSupportedLevels(frame.getCompatibleVersions());
            po.addObserver(PrinterDataBase.this);
            po.addObserver(frame);
        } catch (Exception e) {
            return po;
        } finally {
            setExclusiveAccess(false);
        }
        return po;
    }

    /**
     * @param lock boolean: true - lock false - unlock
     */
    protected void setExclusiveAccess(boolean lock) {
        if (!lock) {
            accessLocked = false;
        } else {
            while (accessLocked) {
                PpmUtils.pause(100L); // wait for lock to be free
            }
            accessLocked = true;
        }
    }

    /**
     * disconnect, remove and dispose of all open printers.
     */
    public void closeAllOpenPrinters() {
        int n = 0;
        Vector local = new Vector();
        PrinterObserver po;

        Enumeration local_enum = open_printers.elements();
        while (local_enum.hasMoreElements()) { // get local copy
            local.addElement(local_enum.nextElement());
            n++;
        }

        for (int i = 0; i < n; i++) {
            po = (PrinterObserver) local.elementAt(i);
            po.releasePort();
        }
    }

    /**
     * Displays warning message and returns false if no printer is seleceted
     * (false if a folder or root is selected.)
     * 
     * @param warning_location the frame that is the parent of the warning
     *        dialog.
     */
    public boolean mustBePrinterSelection(Frame warning_location) {
        if (getSelection() == null || getSelection().getType() != 2) {
            JOptionPane.showMessageDialog(warning_location,
                    messages.getMessage("selectPrinter"),
                    messages.getTitle("selectionError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Attaches the printer of the current selection.
     */
    public PrinterObserver mustAttachPrinterSelection() {
        return attachPrinter(getSelection().getPrinterName());
    }

    /**
     * @param po printer observer to check
     * @return true if this PrinterObserver is in the list of open printers,
     *         false otherwise
     */
    public boolean isPrinterOpen(PrinterObserver po) {
        return open_printers.contains(po);
    }

    /**
     * Add the PrinterObserver to the list of open_printers. Check should be
     * done to verify if the printer is already opened or not.
     */
    public void addOpenPrinter(PrinterObserver po) {
        open_printers.addElement(po);
    }

    /**
     * @param po printer observer to remove from the open printers
     */
    public void removeOpenPrinter(PrinterObserver po) {
        open_printers.remove(po);
    }

    /**
     * @param name printer name to look for
     * @return printer observer if a printer with this name is opened
     */
    public PrinterObserver getOpenPrinter(String name) {
        Enumeration v = open_printers.elements();
        while (v.hasMoreElements()) {
            PrinterObserver po = (PrinterObserver) v.nextElement();
            if (name.equals(po.getSessionName())) {
                return po;
            }
        }
        return null;
    }

    /**
     * @return text of node
     */
    public String getText(PrinterTree node) {
        return node.getText();
    }

    /**
     * Returns true if the parent and node is active.
     * 
     * @param node (or null)
     */
    public boolean isActive(PrinterTree node) {
        if (node == null) {
            return false;
        }

        while (node != null) {
            if (!node.active) {
                return false;
            }
            node = (PrinterTree) node.getParent();
        }
        return true;
    }

    /**
     * Notifies the tree model that the node has changed.
     */
    public void refresh(PrinterTree node) {
        DefaultTreeModel model = getTreeModel();
        if (model != null) {
            model.nodeChanged(node);
        }
    }

    /**
     * Sets a new tree model for the given root (if not null), the cell
     * renderer and the line style of the tree control.
     * 
     * @param root node
     */
    public void setTreeProperties(PrinterTree root) {
        if (root != null) {
            treeControl.setModel(new DefaultTreeModel(root));
        }

        // setup the properties for this tree
        treeControl.setCellRenderer(new DataBaseRenderer(this));
        treeControl.putClientProperty("JTree.lineStyle", "Angled");
    }

    /**
     * Initializes empty tree with a filename.
     * 
     * @param filename
     */
    public void newTree(String filename) {
        PrinterTree root = new PrinterTree();

        this.filename = filename;

        root.type = 1;
        root.text = this.filename;
        setTreeProperties(root);

        root = getRoot();
        addChild(root, 2, "P1");
        treeControl.expandPath(new TreePath(root.getPath()));

        legacyFormat = false;
    }

    /**
     * Inserts the node, its siblings and their children into the tree model,
     * expanding the parents that are not collapsed.
     */
    public void insertOldNode(PrinterTree n) {
        while (n != null) {
            n.setAllowsChildren(true);

            getTreeModel().insertNodeInto(n, n.parent, n.parent.getChildCount());
            if (!n.collapsed) {
                treeControl.expandRow(treeControl.getRowForPath(new TreePath(
                        n.parent.getPath())));
            }

            if (n.firstChild != null) {
                insertOldNode(n.firstChild);
            }

            n = n.nextSibling;
        }
    }

    /**
     * Builds the tree control from a root node of the legacy file format.
     */
    public void createOldTree(PrinterTree root) {
        setTreeProperties(root);
        root.setAllowsChildren(true);

        if (root.firstChild != null) {
            insertOldNode(root.firstChild);
            treeControl.expandPath(treeControl.getPathForRow(0));
        }
    }

    /**
     * Loads the nodes depth first for the given parent sibling. Children are
     * added and siblings are added at the end.
     */
    private void loadNodes(PrinterTree parent, Vector vector_data) {
        PrinterTree n = (PrinterTree) vector_data.elementAt(nodeIndex++);
        while (n != null) {
            if (n.getType() == 2) {
                PrinterTree ref = findPrinterByName(getRoot(),
                        n.getPrinterName());
                if (ref != null) {
                    n.setPrinterProperties(ref.getPrinterProperties());
                }
            }

            getTreeModel().insertNodeInto(n, parent, parent.getChildCount());

            if (!parent.isCollapsed()) {
                treeControl.expandPath(new TreePath(parent.getPath())); // force
                                                                        // expand
            }

            if (n.getFirstChildID() != -1) {
                loadNodes(n, vector_data); // go subtree
            }

            if (n.getNextSiblingID() != -1) {
                n = (PrinterTree) vector_data.elementAt(nodeIndex++);
            } else {
                n = null;
            }
        }
    }

    /**
     * Loads the tree from the vector data.
     */
    public void setXMLdata(Vector vector_data) {
        nodeIndex = 0;
        PrinterTree root = (PrinterTree) vector_data.elementAt(nodeIndex++);
        setTreeProperties(root);
        if (root.getFirstChildID() != -1) { // child of root
            loadNodes(root, vector_data);
            treeControl.expandPath(treeControl.getPathForRow(0));
        }

        treeControl.setSelectionPath(new TreePath(root.getPath()));
    }

    /**
     * updates any changed properties to the tree control
     */
    public void updateTreeControl() {
        PrinterTree root = getRoot();
        root.type = 1;
        root.text = filename;
        root.active = true;
        refresh(root);
    }

    /**
     * Checks if file was loaded is legacy format
     * 
     * @return true if ok to save, false is user wants to cancel
     */
    public boolean checkSaveFormat() {
        boolean saveCurrent = true;

        if (legacyFormat) {
            saveCurrent = JOptionPane.showConfirmDialog(frame,
                    messages.getMessage("newFormat"), messages.getTitle("newFormat"),
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        }

        return saveCurrent;
    }

    private void expandRecursive(PrinterTree node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            PrinterTree child = (PrinterTree) children.nextElement();
            if (child.getChildCount() > 0) {
                expandRecursive(child);
            }
        }
        treeControl.expandPath(new TreePath(node.getPath()));
    }

    private void expandAll() {
        expandRecursive(getRoot());
    }

    private void collapseRecursive(PrinterTree node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            PrinterTree child = (PrinterTree) children.nextElement();
            if (child.getChildCount() > 0) {
                collapseRecursive(child);
            }
        }
        treeControl.collapsePath(new TreePath(node.getPath()));
    }

    private void collapseOthers() {
        PrinterTree selection = getSelection();
        Enumeration rootchildren = getRoot().children();
        while (rootchildren.hasMoreElements()) {
            collapseRecursive((PrinterTree) rootchildren.nextElement());
        }
        if (selection != null && !selection.isRoot()) {
            PrinterTree parent = (PrinterTree) selection.getParent();
            treeControl.expandPath(new TreePath(parent.getPath()));
            treeControl.setSelectionPath(new TreePath(selection.getPath()));
        }
    }

    /**
     * updates the tree view level based on singleLevel boolean value
     */
    public void updateTreeViewLevel() {
        if (singleLevel) {
            collapseOthers();
        } else {
            expandAll();
        }
    }

    /**
     * Adds a new child of the given type and given text to the supplied parent.
     * 
     * @return the newly created node
     */
    public PrinterTree addChild(PrinterTree parent, int type, String text) {
        PrinterTree node = new PrinterTree();
        if (type == 2) {
            node.printerProperties = new PrinterSettings();
        }
        node.type = type;
        node.text = text;
        getTreeModel().insertNodeInto(node, parent, parent.getChildCount());
        treeControl.expandPath(new TreePath(parent.getPath()));
        return node;
    }

    /**
     * Adds a new child of the given type and given text to the selection or
     * root if no selection.
     * 
     * @return the newly created node
     */
    public PrinterTree addChild(int type, String text) {
        PrinterTree parent = getSelection();
        if (parent == null) {
            parent = getRoot();
        }
        return addChild(parent, type, text);
    }

    /**
     * will return true is the printer properties compare to within the given
     * print_model_2_based_property
     * 
     * @return true if properties are found compatible.
     */
    public boolean isCompatibleByName(String name,
            int print_model_2_based_property) {
        return getPrinterPropertiesByName(name)
                .isSupported(print_model_2_based_property);
    }

    public PrinterSettings getPrinterPropertiesByName(String name) {
        return findPrinterByName(getRoot(), name).getPrinterProperties();
    }

    /**
     * Searches the tree for a named printer starting at the given node.
     * 
     * @return a reference to the first found printer or null if none exists The
     *         first database search will be done top down depth first.
     * 
     */
    public PrinterTree findPrinterByName(PrinterTree node, String printername) {
        PrinterTree sel = null;

        if (node.getPrinterName().equals(printername)) {
            return node;
        }

        if (node.getChildCount() > 0) {
            PrinterTree c = (PrinterTree) node.getFirstChild();
            while (c != null) {
                sel = findPrinterByName(c, printername);
                if (sel != null) {
                    return sel;
                }
                c = (PrinterTree) c.getNextSibling();
            }
        }

        return null;
    }

    /**
     * parses the entire database looking for printers starting at node to the
     * very end of the database.
     * 
     * @return an enumeration of printers PrinterTree nodes.
     * 
     */
    public Enumeration findPrinters(PrinterTree node) {
        return enumerateNodes(node, 2);
    }

    /**
     * parses the entire database looking for status nodes starting at the given
     * node to the very end of the database.
     * 
     * @return an enumeration of status_board PrinterTree nodes.
     * 
     */
    public Enumeration findStatusNodes(PrinterTree node) {
        return enumerateNodes(node, 8);
    }

    /**
     * parses the entire database looking for upgrade nodes starting at the
     * given node to the very end of the database.
     * 
     * @return an enumeration of upgrades PrinterTree nodes.
     * 
     */
    public Enumeration findUpgradeNodes(PrinterTree node) {
        return enumerateNodes(node, 3);
    }

    /**
     * parses the entire database looking for the given type of nodes starting
     * at the given node to the very end of the database.
     * 
     * @return an enumeration of the corresponding PrinterTree nodes.
     * 
     */
    public Enumeration enumerateNodes(PrinterTree node, int type) {
        Vector list = new Vector();

        if (node != null) {
            if (node.type == type) {
                list.addElement(node);
            }

            if (node.getChildCount() > 0) {
                findNodes((PrinterTree) node.getFirstChild(), list, type);
            }
        }
        return list.elements();
    }

    /**
     * Returns new PrinterObservers for the active printers found from the
     * given node, one per printer name.
     */
    public PrinterObserver[] getPrinters(PrinterTree current_node) {
        return getPrinters(current_node, true);
    }

    /**
     * Resolves the addresses of the active printers found from the given node.
     * Addresses that cannot be resolved are skipped.
     */
    public InetAddress[] getPrinterAddresses(PrinterTree current_node) {
        PrinterObserver[] printers = getPrinters(current_node, true);
        Hashtable addresses = new Hashtable();

        for (int i = 0; i < printers.length; i++) {
            try {
                String host = printers[i].getLabel();
                addresses.put(host, InetAddress.getByName(host));
            } catch (UnknownHostException e) {
                System.out.println("getPrinterAddresses : UnknownHostException = "
                        + e.getMessage());
            }
        }

        InetAddress[] array_of_addresses = new InetAddress[addresses.size()];
        int n = 0;
        Enumeration address_enum = addresses.elements();
        while (address_enum.hasMoreElements()) {
            array_of_addresses[n++] = (InetAddress) address_enum.nextElement();
        }

        return array_of_addresses;
    }

    /**
     * Returns new PrinterObservers for the printers found from the given node,
     * one per printer name.
     * 
     * @param only_active_printers - if true, only active printers are returned
     */
    public PrinterObserver[] getPrinters(PrinterTree current_node,
            boolean only_active_printers) {
        return getPrinters(current_node, only_active_printers, false);
    }

    /**
     * Returns new PrinterObservers for the printers found from the given node
     * (or for the selected printers), one per printer name.
     * 
     * @param only_active_printers - if true, only active printers are returned
     * @param only_selections - if true, the printers of the current selection
     *        are used instead of the given node
     */
    public PrinterObserver[] getPrinters(PrinterTree current_node,
            boolean only_active_printers, boolean only_selections) {
        Vector list = new Vector();
        PrinterTree t;
        boolean exists;
        Enumeration nodes;

        if (only_selections) {
            nodes = getSelections(2).elements();
        } else {
            nodes = findPrinters(current_node);
        }

        while (nodes.hasMoreElements()) {
            t = (PrinterTree) nodes.nextElement();
            if (only_active_printers) {
                if (!isActive(t)) {
                    continue;
                }
            }

            PrinterObserver po = new PrinterObserver(t.getPrinterProperties());
            po.database = this;
            exists = false;
            Enumeration list_check = list.elements();
            while (list_check.hasMoreElements()) {
                if (((PrinterObserver) list_check.nextElement()).getSessionName().equals(
                        po.getSessionName())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                list.addElement(po);
            }
        }
        PrinterObserver[] array_of_printers = new PrinterObserver[list.size()];
        for (int i = 0; i < array_of_printers.length; i++) {
            array_of_printers[i] = (PrinterObserver) list.elementAt(i);
        }

        return array_of_printers;
    }

    /**
     * Searches the tree starting at the given node and its following siblings
     * looking for the specified type (9 matches all types). A reference to all
     * nodes of the specified type will be added to the given vector. A
     * recursive method using depth-first approach.
     */
    public void findNodes(PrinterTree node, Vector found_nodes, int node_type) {
        while (node != null) {
            if (node.type == node_type || node_type == 9) {
                found_nodes.addElement(node);
            }

            if (node.getChildCount() > 0) {
                findNodes((PrinterTree) node.getFirstChild(), found_nodes,
                        node_type);
            }

            node = (PrinterTree) node.getNextSibling();
        }
    }

    /**
     * Flattens the tree into a vector of cloned nodes linked by their ids.
     */
    private void flattenNodes(PrinterTree node, Vector treevector) {
        PrinterTree cloned_node = null;
        PrinterTree last_visited = null;

        while (node != null) {
            node.setID(nodeIndex++);
            node.setNextSiblingID(-1);
            node.setCollapsed(treeControl.isCollapsed(new TreePath(node
                    .getPath())));
            cloned_node = (PrinterTree) node.clone();
            treevector.addElement(cloned_node);

            if (last_visited != null) {
                // link the previous sibling's clone to this node
                last_visited.setNextSiblingID(cloned_node.getID());
            }

            if (node.getChildCount() > 0) {
                PrinterTree next_lvl_node = (PrinterTree) node.getFirstChild();
                flattenNodes(next_lvl_node, treevector);
                cloned_node.setFirstChildID(next_lvl_node.getID());
            } else {
                cloned_node.setFirstChildID(-1); // no child
            }
            last_visited = cloned_node;
            if (node.getNextSibling() != null) {
                node = (PrinterTree) node.getNextSibling();
            } else {
                node = null;
            }
        }
    }

    /**
     * Converts the current printerdatabase tree to a vector of nodes
     * representing the printerdatabase.
     */
    public Vector getXMLdata() {
        Vector vt = new Vector();
        nodeIndex = 0;
        flattenNodes(getRoot(), vt);
        return vt;
    }

    /**
     * Searches up the tree to find an asoociated set of nodes for the given
     * starting node, of the specified type.
     * 
     * @return the first node found of the specified type. Returns null if no
     *         type is found.
     */
    public PrinterTree findAssociatedNode(PrinterTree node, int node_type) {
        PrinterTree found = null;
        PrinterTree[] found_nodes = null;

        while (node != null) {
            found_nodes = findChildNodes(node, node_type);
            if (found_nodes.length > 0) {
                found = found_nodes[0];
                break;
            }
            node = (PrinterTree) node.getParent(); // move up
        }
        return found;
    }

    /**
     * Searches up the tree to find the associated set of nodes for the given
     * starting node, of the specified type.
     * 
     * @return all the active child nodes of the specified type of the given
     *         node and of each of its ancestors.
     */
    public PrinterTree[] findAssociatedNodes(PrinterTree node, int node_type) {
        Vector vector_of_nodes = new Vector();
        PrinterTree[] found = null;

        while (node != null) {
            found = findChildNodes(node, node_type);
            for (int i = 0; i < found.length; i++) {
                vector_of_nodes.add(found[i]);
            }
            node = (PrinterTree) node.getParent(); // move up
        }

        found = new PrinterTree[vector_of_nodes.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = (PrinterTree) vector_of_nodes.elementAt(i);
        }

        return vectorToNodeArray(vector_of_nodes);
    }

    /**
     * Searches the immediate child nodes for active nodes of the given type.
     */
    public PrinterTree[] findChildNodes(PrinterTree parent, int type) {
        Vector selection = new Vector();
        PrinterTree found = null;

        // look at sibling type matches, starting with parent.firstChild
        if (parent.getChildCount() > 0) {
            PrinterTree child = (PrinterTree) parent.getFirstChild();
            while (child != null) {
                if ((child.type == type) && (child.active)) {
                    selection.addElement(child);
                }
                child = (PrinterTree) child.getNextSibling();
            }
        }
        return vectorToNodeArray(selection);
    }

    /**
     * Converts a vector to an array of nodes.
     * 
     * @return array of nodes in the same element order
     */
    public static PrinterTree[] vectorToNodeArray(Vector vec) {
        PrinterTree[] list = new PrinterTree[vec.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (PrinterTree) vec.elementAt(i);
        }
        return list;
    }

    private void selectPrinterRow(String printerName) {
        System.out.println("Trying to find path for " + printerName + " - " +
                "visible rowcount = " +
                treeControl.getRowCount());
        int rowcount = treeControl.getRowCount();
        for (int row = 0; row < rowcount; row++) {
            TreePath tp = treeControl.getPathForRow(row);
            Object comp = tp.getLastPathComponent();
            if (comp instanceof PrinterTree) {
                PrinterTree pt = (PrinterTree) comp;
                if (pt.getType() == 2) {
                    if (printerName.equals(pt.getPrinterName())) {
                        treeControl.setSelectionPath(tp);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets the selection path. If the path is not visible and ends in a
     * printer, the first visible row with the same printer name is selected.
     */
    public void setSelectionPath(TreePath tp) {
        if (tp != null) {
            if (treeControl.getRowForPath(tp) == -1) {
                Object comp = tp.getLastPathComponent();
                if (comp instanceof PrinterTree) {
                    PrinterTree pt = (PrinterTree) comp;
                    if (pt.getType() == 2) {
                        selectPrinterRow(pt.getPrinterName());
                    }
                }
            } else {
                treeControl.setSelectionPath(tp);
            }
        }
    }

    /**
     * Returns the selection path.
     * 
     * @return A TreePath object identifying the current selection. (null if
     *         nothing selected)
     */
    public TreePath getSelectionPath() {
        return treeControl.getSelectionPath();
    }

    /**
     * Finds the current selected node.
     * 
     * @return the node of the first selection path or null if nothing is
     *         selected
     */
    public PrinterTree getSelection() {
        PrinterTree s = null;

        if (treeControl.getSelectionPath() != null) {
            Object o = treeControl.getSelectionPath().getLastPathComponent();
            if (o instanceof PrinterTree) {
                s = (PrinterTree) o;
            }
        }
        return s;
    }

    /**
     * Convenient access to the tree model.
     * 
     * @return DefaultTreeModel of the tree
     */
    private DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) treeControl.getModel();
    }

    /**
     * Convenient access to the tree root.
     * 
     * @return the root node
     */
    public PrinterTree getRoot() {
        return (PrinterTree) getTreeModel().getRoot();
    }

    /**
     * Returns an array of selections for a specified type of node. Simply
     * converts vector to this array.
     */
    public PrinterTree[] getSelectionsArray(int type) {
        Vector v = getSelections(type);
        PrinterTree[] selections = new PrinterTree[v.size()];
        for (int i = 0; i < v.size(); i++) {
            selections[i] = (PrinterTree) v.elementAt(i);
        }

        return selections;
    }

    /**
     * Returns all the selections for a specified type of node. Printer and
     * status types also return the matching nodes below selected folders.
     * 
     * @param type the type of nodes to find (9 for all types)
     * @return a vector of the -uncloned- nodes (empty if no selections found)
     */
    public Vector getSelections(int type) {
        Vector selection = new Vector();
        PrinterTree root = null;
        int n = treeControl.getSelectionCount();
        if (n > 0) {
            TreePath[] selections = treeControl.getSelectionPaths();
            for (int i = 0; i < n; i++) {
                Object o = selections[i].getLastPathComponent();
                root = (PrinterTree) o;
                if (root != null) {
                    if ((type == 2)
                            && ((root.type == 1) || (root.type == 6))) {
                        // add the selected printer set
                        Enumeration local = findPrinters(root);
                        while (local.hasMoreElements()) {
                            selection.addElement(local.nextElement());
                        }
                    } else if ((type == 8)
                            && ((root.type == 1)
                                    || (root.type == 6) || (root.type == 2))) {
                        Enumeration local = findStatusNodes(root);
                        while (local.hasMoreElements()) {
                            selection.addElement(local.nextElement());
                        }
                    } else if ((root.type == type) || (type == 9)) {
                        selection.addElement(root);
                    }
                }
            }
        }
        return selection;
    }

    /**
     * Returns only the selected printers excluding any folders or discovered
     * printers folders
     * 
     */
    public Vector getOnlyPrinterSelections() {
        Vector selection = new Vector();
        PrinterTree root = null;
        int n = treeControl.getSelectionCount();
        if (n > 0) {
            TreePath[] selections = treeControl.getSelectionPaths();
            for (int i = 0; i < n; i++) {
                Object o = selections[i].getLastPathComponent();
                root = (PrinterTree) o;
                if (root != null) {
                    if (root.type != 1
                            && root.type != 6) {
                        selection.addElement(root);
                    }
                }
            }
        }
        return selection;
    }

    /**
     * Method for toggling the active node. If no selection is made the command
     * is ignored. If the root is selected the command is igored.
     */
    public void toggleActive() {
        PrinterTree selection = getSelection();

        if (selection != null) {
            if (!selection.isRoot()) { // root is always set active
                selection.active = !selection.active;
                refresh(selection);
            }
        }
    }

    /**
     * Copies all selected nodes to a local copy clipboard. The nodes are pulled
     * off the tree and stored in a temporary tree.
     * 
     */
    public void cutSelection() {
        Vector folders = getSelections(1);
        Vector rootNodes = getSelections(6);
        Vector printers = getOnlyPrinterSelections();

        Vector finalSelections = new Vector();
        finalSelections.addAll(folders);
        finalSelections.addAll(rootNodes);
        finalSelections.addAll(printers);

        cutSelectionFromTree(finalSelections);
    }

    /**
     * Copies all selected nodes to a local copy clipboard. The nodes are
     * copied, however no nodes are actually removed from the tree.
     * 
     */
    public void copySelection() {
        Vector folders = getSelections(1);
        Vector rootNodes = getSelections(6);
        Vector printers = getOnlyPrinterSelections();

        Vector finalSelections = new Vector();
        finalSelections.addAll(folders);
        finalSelections.addAll(rootNodes);
        finalSelections.addAll(printers);
        copyTree(finalSelections);
    }

    /**
     * Pastes the cut/copied nodes after the current selection.
     */
    public void pasteSelection() {
        pasteTree(getSelection());
    }

    /**
     * Inserts the cut/copied nodes as children of the current selection.
     */
    public void insertSelection() {
        insertTree(getSelection());
    }

    /**
     * Deletes all the currently selected nodes. Works with multiple selections.
     */
    public void deleteSelection() {
        PrinterTree selection = null;
        TreePath[] tpArray = treeControl.getSelectionPaths();

        if (tpArray != null) {
            for (int i = tpArray.length - 1; i >= 0; i--) {
                selection = (PrinterTree) tpArray[i].getLastPathComponent();
                cutTree(selection, false);
            }
        }
    }

    /**
     * Removes the node from the tree, optionally keeping a clone in the local
     * copy clipboard, and selects a neighbouring node.
     * 
     */
    public void cutTree(PrinterTree node, boolean addToClipboard) {
        PrinterTree newSel = null;
        if ((node == null) || node.isRoot()) { // need to keep the root
            return;
        }

        if (addToClipboard) {
            disposeTree(treeClipboard); // remove the last clipboard contents
            treeClipboard = cloneTree(node);
        }

        newSel = (PrinterTree) node.getNextSibling();
        if (newSel == null) {
            newSel = (PrinterTree) node.getPreviousSibling();
        }
        if (newSel == null) {
            newSel = (PrinterTree) node.getParent();
        }

        getTreeModel().removeNodeFromParent(node);

        if (newSel != null) {
            treeControl.setSelectionPath(new TreePath(newSel.getPath()));
        }
    }

    /**
     * Deletes the node and its children from the tree.
     */
    public void deleteTree(PrinterTree node) {
        cutTree(node, false);
    }

    /**
     * Copies the given nodes to the local copy clipboard and removes them from
     * the tree. Replaces the current copy clipboard.
     * 
     */
    public void cutSelectionFromTree(Vector selection) {

        if (selection.size() == 0) {
            return;
        }

        disposeTree(treeClipboard); // remove the last clipboard contents
        treeClipboard = new PrinterTree();

        int cntr = 0;
        PrinterTree s = null;

        Enumeration selectionEnum = selection.elements();
        while (selectionEnum.hasMoreElements()) {
            s = (PrinterTree) selectionEnum.nextElement();
            if ((s != null) && !s.isRoot()) {
                treeClipboard.insert(s.cloneNode(), cntr++);
                getTreeModel().removeNodeFromParent(s);
            }
        }
    }

    /**
     * Copies the given nodes to the local copy clipboard. Replaces the current
     * copy clip. No traces are left on the tree.
     * 
     */
    public void copyTree(Vector selection) {

        if (selection.size() == 0) {
            return;
        }

        disposeTree(treeClipboard); // remove the last clipboard contents
        treeClipboard = new PrinterTree();

        int cntr = 0;
        PrinterTree s = null;

        Enumeration selectionEnum = selection.elements();

        while (selectionEnum.hasMoreElements()) {
            s = (PrinterTree) selectionEnum.nextElement();
            if (s != null) {
                treeClipboard.insert(s.cloneNode(), cntr++);
            }
        }
    }

    /**
     * Copies the contents of the local copy clip after the given node. A clone
     * of the clipboard is made.
     * <p>
     * Note: For the root the contents are inserted at the top of the root
     * level. To add as children, use insertTree().
     * 
     */
    public void pasteTree(PrinterTree node) {
        PrinterTree parent = null, n;
        if ((node == null) || (treeClipboard == null)) {
            return;
        }

        parent = (PrinterTree) node.getParent();
        if (parent != null) { // belongs to a tree
            for (int i = 0; i < treeClipboard.getChildCount(); i++) {
                n = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
                getTreeModel().insertNodeInto(n, parent,
                        parent.getIndex(node) + (i + 1));
                expandRecursive(n);
            }
        } else { // must be a root and have no parent
            for (int i = 0; i < treeClipboard.getChildCount(); i++) {
                n = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
                parent = getRoot();
                getTreeModel().insertNodeInto(n, parent, i);
            }
        }
    }

    /**
     * Copies the contents of the local copy clip to the selection. A clone of
     * the clipboard is made.
     * <p>
     * Note: The contents are appended as children of the node. For the root,
     * pasteTree is used.
     * 
     */
    public void insertTree(PrinterTree node) {
        PrinterTree n;
        if ((node == null) || (treeClipboard == null)) {
            return;
        }

        if (node.getParent() != null) { // belongs to a tree
            for (int i = 0; i < treeClipboard.getChildCount(); i++) {
                n = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
                getTreeModel().insertNodeInto(n, node, node.getChildCount());
                treeControl.expandPath(new TreePath(node.getPath()));
                expandRecursive(n);
            }
        } else { // must be a root and have no parent
            pasteTree(node);
        }
    }

    /**
     * Creates a clone at the parent level from the given node.
     */
    public PrinterTree cloneTree(PrinterTree node) {
        if (node == null) {
            return null;
        }

        return node.cloneNode();
    }

    /**
     * Disposes the given node and its siblings and children recursively.
     * 
     * @param node the first node to dispose
     */
    public void disposeTree(PrinterTree node) {
        if (node == null) {
            return;
        }

        Vector vec = new Vector();
        findNodes(node, vec, 9);

        Enumeration vecEnum = vec.elements();
        while (vecEnum.hasMoreElements()) {
            ((PrinterTree) vecEnum.nextElement()).dispose();
        }
    }

    /**
     * Displays an edit dialog based on the type of the node. The string is
     * updated based on the returned value set by the user. (except of the root,
     * parent is null then edit is disregarded)
     */
    public void editNode(PrinterTree selection) {
        String newName;

        if (selection.getParent() != null) {

            switch (selection.type) {
                case 3: // upgrade
                    DownloadDialog download = new DownloadDialog(PrinterDataBase.this,
                            frame);
                    download.setName(selection.text);
                    download.setVisible(true);
                    newName = download.getName();

                    if (download.isValid()) {
                        selection.text = newName;
                        setChanged();
                    }
                    break;
                case 4: // subnet
                    SubnetDialog subnet = new SubnetDialog(frame, messages.getTitle("subnet"));
                    subnet.setName(selection.text);
                    subnet.setVisible(true);
                    newName = subnet.getName();

                    if (subnet.isValid()) {
                        selection.text = newName;
                        setChanged();
                    }
                    break;
                case 1: // folder
                    newName = (String) JOptionPane.showInputDialog(frame,
                            messages.getString("folderName"),
                            messages.getTitle("folderName"),
                            JOptionPane.QUESTION_MESSAGE, null, null,
                            selection.text);
                    if (newName != null) {
                        selection.text = newName;
                    }
                    setChanged();
                    break;
                case 0: // configuration file
                    FileChooserDialog chooser;
                    chooser = new FileChooserDialog("cfg", messages.getString("configurationFiles"));
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    int result = chooser.showOpenDialog(frame);
                    File file = chooser.getSelectedFile();

                    if ((result == JFileChooser.APPROVE_OPTION) &&
                            (file != null) && (file.getName() != null)) {
                        selection.text = file.getPath();
                        setChanged();
                    }
                    break;
                case 2: // printer
                    PrinterSettings pp = (PrinterSettings) selection.getPrinterProperties().clone();

                    PrinterObserver po = getOpenPrinter(pp.getPrinterName());
                    if (po != null && po.isBusy()) { // edit not allowed now
                        JOptionPane.showMessageDialog(frame,
                                messages.getMessage("changePrinterPrefNotAllowed"),
                                messages.getTitle("error"),
                                JOptionPane.ERROR_MESSAGE);
                        break;
                    }

                    Vector existingNames = getPrinterNames(getRoot());

                    int dialogType;
                    if (ProductFrame.getProductType() == 1) {
                        dialogType = 3;
                    } else {
                        dialogType = 3;
                    }
                    frame.setWait(true);
                    PrinterPropertiesDialog pDialog = new PrinterPropertiesDialog(frame, pp,
                            existingNames, dialogType);
                    frame.setWait(false);

                    if (pDialog.isValid()) {
                        setChanged();
                        if (po != null) {
                            po.setSessionInfo(pp);
                        }

                        if (selection.getPrinterName().equals(
                                pp.getPrinterName())) { // refresh properties for duplicates
                            Enumeration printers = findPrinters(getRoot());
                            while (printers.hasMoreElements()) {
                                PrinterTree pt = (PrinterTree) printers.nextElement();
                                if (pt.getPrinterName().equals(pp.getPrinterName())) {
                                    pt.setPrinterProperties(pp);
                                }
                            }
                        } else {
                            selection.setPrinterProperties(pp);
                        }
                    }
                    break;
                default:
                    break;
            }
            refresh(selection);
        }
    }

    public void setChanged() {
        frame.setChanged();
    }

    /**
     * call method for the edit based on one selection.
     */
    public void editSelection() {
        PrinterTree selection = getSelection();
        if (selection == null) {
            JOptionPane.showMessageDialog(frame,
                    messages.getMessage("selectDatabaseItem"),
                    messages.getTitle("selectionError"),
                    JOptionPane.ERROR_MESSAGE);

        } else {
            editNode(selection);
        }
    }

    /**
     * Only queries the current selection; no menu is shown.
     */
    public void showPopUpMenu() {
        PrinterTree selection = getSelection();
    }

    public boolean loadTree(File nfile) {
        boolean loaded = false;

        if ((nfile != null) && (nfile.exists())) {
            try {
                String name = nfile.getPath();
                DatabaseXmlFile xml = new DatabaseXmlFile(name);

                // first check if its XML format
                if (!xml.isLegacyFormat()) {
                    // try to read as xml
                    Vector xml_data = xml.readNodes();
                    if (xml_data != null) {
                        setXMLdata(xml_data);
                        this.filename = name;
                        loaded = true;
                        legacyFormat = false;
                    }
                } else {
                    // must be legacy format: a gzipped serialized tree
                    FileInputStream fin = new FileInputStream(name);
                    GZIPInputStream gzin = new GZIPInputStream(fin);
                    ObjectInputStream inputFile = new ObjectInputStream(gzin) {
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!com.dalvivik.pma.pdb.PrinterDataBase.isDatabaseClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in database file");
                            }
                            return super.resolveClass(desc);
                        }

                        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            for (int i = 0; i < interfaces.length; i++) {
                                if (!com.dalvivik.pma.pdb.PrinterDataBase.isDatabaseClass(interfaces[i])) {
                                    throw new InvalidClassException(interfaces[i], "Unexpected class in database file");
                                }
                            }
                            return super.resolveProxyClass(interfaces);
                        }
                    };
                    Object import_data = inputFile.readObject();
                    inputFile.close();
                    if (import_data instanceof PrinterTreeHandler) {
                        treeControl = (PrinterTreeHandler) import_data;
                        treeControl.setDatabase(this);
                        setTreeProperties(null); // rebuild icons
                        legacyFormat = true;
                    } else { // must be old version database
                        PrinterTree root = (PrinterTree) import_data;

                        root.setText(nfile.getPath());
                        createOldTree(root);
                        legacyFormat = true;
                    }
                    this.filename = name;
                    treeControl.setSelectionPath(new TreePath(getRoot().getPath()));
                    loaded = true;
                }
            } catch (Exception e) { // bad file
                JOptionPane.showMessageDialog(frame,
                        messages.getMessage("invalidDatabaseFile"),
                        messages.getTitle("fileError"),
                        JOptionPane.ERROR_MESSAGE);
            }

            if (loaded) {
                getRoot().setText(this.filename);
            }

        }
        return loaded;
    }

    public void saveTree() {
        // dicoveredfolder should not be saved
        removeDiscoveredPrinters();
        removeStaleStatus();

        // Save the tree in XML file
        DatabaseXmlFile xmlhandle = new DatabaseXmlFile(filename, getXMLdata());
        if (xmlhandle.save()) {
            System.out.println("Error during creation/saving printerdatabase file ");
        }
    }

    /**
     * @return the product preferences associated with this class
     */
    public ProductPreferences getGlobalPrefs() {
        return ProductFrame.getPreferences();
    }

    /**
     * Deletes all discovered printers from the database
     */
    public void removeDiscoveredPrinters() {
        Enumeration enumDiscTree = enumerateNodes(getRoot(), 6);
        while (enumDiscTree.hasMoreElements()) {
            deleteTree((PrinterTree) enumDiscTree.nextElement());
        }
    }

    /**
     * Adds a new unassigned printers folder to the root.
     * 
     * @return the unassigned printers folder
     */
    public PrinterTree getDiscoveredPrintersFolder() {
        return addChild(getRoot(), 6,
                messages.getString("unassignedPrinters"));
    }

    /**
     * Removes all the status information from the statuslines
     */
    public void removeStaleStatus() {
        Enumeration enumStatusTree = enumerateNodes(getRoot(), 8);
        while (enumStatusTree.hasMoreElements()) {
            PrinterTree n = (PrinterTree) enumStatusTree.nextElement();
            n.setText(messages.getString("newStatline"));
            n.setState(0);
            n.setStatus("");
        }

        enumStatusTree = enumerateNodes(getRoot(), 2);
        while (enumStatusTree.hasMoreElements()) {
            PrinterTree n = (PrinterTree) enumStatusTree.nextElement();
            n.setState(0);
            n.setStatus("");
        }
    }

    /**
     * Observer callback of the attached printers; no action is taken.
     */
    public void update(Observable observable, Object o) {
    }

    // tree expansion handling

    public void treeCollapsed(TreeExpansionEvent event) {
        PrinterTree coll = (PrinterTree) event.getPath().getLastPathComponent();
        coll.setCollapsed(true);
    }

    public void treeExpanded(TreeExpansionEvent event) {
        PrinterTree coll = (PrinterTree) event.getPath().getLastPathComponent();
        coll.setCollapsed(false);
    }

    /**
     * dialog for choosing a download file
     */
    static class DownloadDialog extends ButtonDialog {
        JButton browseButton;
        JTextArea pathArea;
        boolean initialized;
        private final PrinterDataBase database;

        public DownloadDialog(PrinterDataBase printerDataBase, JFrame parent) {
            super(parent, ProductFrame.resources.getTitle("downloadFileDialog"),
                    new String[] { "test", "ok", "cancel" });
            this.database = printerDataBase;

            browseButton = new JButton(ProductFrame.resources.getString("browse"));
            pathArea = new JTextArea();
            initialized = false;

            this.setTitle(ProductFrame.resources.getTitle("downloadFileDialog"));
            this.setResizable(true);

            try {
                buildContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WindowLocator.centerOnFrame(
                    parent == null ? (Frame) this.getParent() : parent, this);
            this.setResizable(false);
        }

        public void buildContent() throws Exception {
            buildPanel();
            this.pack();
            browseButton.addActionListener(this);
        }

        void buildPanel() throws Exception {
            JPanel panel = new JPanel(new GridBagLayout());
            addToMessagePanel(panel, "Center");

            JTextArea infoText = new JTextArea(database.messages.getMessage("downloadHelp"));

            infoText.setEditable(false);
            infoText.setBackground(UIManager.getColor("Label.background"));

            // add info text and display area
            panel.add(infoText, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 3, 2), 0, 0));
            panel.add(pathArea, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 3, 2), 0, 0));

            // add browse button
            browseButton.setMargin(new Insets(0, 0, 0, 0));
            panel.add(browseButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(10, 0, 10, 10), 0, 0));
        }

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            String cmd = e.getActionCommand();

            if (cmd.equals("ok")) {
                valid = true;
                this.setVisible(false);
            } else if (cmd.equals("cancel")) {
                this.setVisible(false);
            } else if (src == browseButton) {
                FileChooserDialog chooser;
                chooser = new FileChooserDialog();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                int result = chooser.showOpenDialog(database.frame);
                File file = chooser.getSelectedFile();

                if ((result == JFileChooser.APPROVE_OPTION) &&
                        (file != null) && (file.getName() != null)) {
                    setName(file.getPath());
                }
            } else if (cmd.equals("test")) {
                testDownloadFile(getName());
            }
        }

        public String getName() {
            return pathArea.getText();
        }

        public void setName(String name) {
            pathArea.setText(name);
        }

        public void testDownloadFile(String filename) {
            int filetype = ConfigFileTypeDetector.detectArchiveType(filename);
            JOptionPane.showMessageDialog(database.frame, "Filetype = "
                    + ConfigFileTypeDetector.FILE_TYPE_NAMES[filetype], "Download File Test", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}

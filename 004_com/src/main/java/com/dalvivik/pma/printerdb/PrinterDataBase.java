/*
 * Keeps a tree of folders, printers, status lines and other entries for a Swing tree view, and
 * handles editing, clipboard operations, persistence and opening printer sessions for it. Every
 * lookup walks the DefaultTreeModel behind treeControl, starting from getRoot() and using
 * findNodes, enumerateNodes or findPrinterByName. Persistence flattens the tree into a preorder
 * Vector of cloned nodes linked by child and sibling IDs, and rebuilds it from that Vector in the
 * same order. Both directions share the xmlIndex cursor. Older gzip-serialized databases are read
 * through a class-name filter and rebuilt with insertOldNode. Node types are plain ints: the code
 * treats 1 as a folder, 2 as a printer, 6 as the folder removed by removeDiscoveredPrinters, 8 as
 * a status node and 9 as "any type".
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterPropertiesDialog;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.PdbLock;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class PrinterDataBase implements PrinterTreeConstants, Observer, TreeExpansionListener {

  /**
   * PrinterSession objects registered through addOpenPrinter. getOpenPrinter, isPrinterOpen,
   * attachPrinter and editNode look sessions up here by name or identity.
   */
  private Vector openPrinters = new Vector();
  /**
   * Holds the result of cut or copy. For cut and copy of a selection it is a fresh parentless node
   * whose children are clones of the selected nodes. For cutTree with putInClipboard it is the
   * clone of the cut node itself. pasteTree and insertTree insert clones of its children.
   */
  protected PrinterTree treeClipboard = null;
  public PrinterIcons treeImages = null;
  public ProductFrame frame = null;
  public PrinterTreeControl treeControl = null;
  public String filename = null;
  /**
   * Chooses the view mode in updateTreeViewLevel: true collapses everything below the root except
   * the path to the selection, false expands the whole tree.
   */
  public boolean singleLevel = false;
  /**
   * Set when a database was read from the serialized format. checkSaveFormat uses it to ask the
   * user before writing the XML form. newTree and an XML load clear it.
   */
  private boolean formatChanged = false;
  private ResourceUiFactory messages = ProductFrame.messages;
  /**
   * Busy flag polled by setExclusiveAccess. Only attachPrinter uses it here.
   */
  private boolean exclusiveBusy = false;

  // for xml data save/restore
  private int xmlIndex = 0;
  /**
   * Wraps the database lock handed out by getPdbLock and released by unlockPdbLock.
   */
  private PdbLock pdbLock = null;

  /**
   * treeControl must exist before anything else, because every tree accessor here goes through
   * treeControl.getModel(). Registering it with the ToolTipManager enables per-node tooltips from
   * the cell renderer.
   */
  public PrinterDataBase(ProductFrame frame) {
    this.pdbLock = new PdbLock();

    this.frame = frame;

    treeControl = new PrinterTreeControl(this);
    treeControl.addTreeExpansionListener(this);
    ToolTipManager.sharedInstance().registerComponent(treeControl);
    treeImages = new PrinterIcons();
    treeImages.loadIcons(frame);
  }

  public void test() {
    // Prints the text of every printer node in the selection. Selected folders expand to all
    // printers beneath them, as getSelections(2) does.
    Vector pvt = getSelections(2);
    PrinterTree prnt;
    Enumeration enumeration = pvt.elements();
    while (enumeration.hasMoreElements()) {
      prnt = (PrinterTree) enumeration.nextElement();
      System.out.println(getText(prnt));

    }
  }

  /**
   * Picks the first free name of the form label plus a number. For example, if "<label> 1" and
   * "<label> 2" exist, the loop stops at sno = 3. The node goes under the current selection, or
   * under the root when nothing is selected.
   */
  public void newPrinter() {

    String kuladoodle = messages.getLabel("newPrinter") + " 1";

    int sno = 1;

    PrinterTree mainnode = getRoot();

    // make sure this name doesn't already exist in database!
    while (findPrinterByName(mainnode, kuladoodle) != null) {

      ++sno;
      kuladoodle = messages.getLabel("newPrinter") + " " + String.valueOf(sno);
    }

    PrinterTree newnode = addChild(2, kuladoodle);
    // addChild already gave the node an empty PrinterConfig. It is replaced here so the config
    // carries the generated name.
    newnode.printerProperties = new PrinterConfig();
    newnode.printerProperties.setPrinterName(kuladoodle);
    refresh(newnode);

  }

  /**
   * Unlike newPrinter(), the new node gets the plain label with no number and an unnamed config.
   * It is inserted through the tree control's synchronous path.
   */
  public PrinterTree newPrinter(PrinterTree targetnode) {

    PrinterTree newnode = addChildSynchronously(targetnode, 2, messages.getLabel("newPrinter"));
    newnode.printerProperties = new PrinterConfig();
    return newnode;
  }

  /**
   * For nodeType 2, compares ipAddr with the IP of the printer named nodeName. For any other type,
   * looks for a type-1 folder named nodeName and compares ipAddr with every printer under it. It
   * returns false when the named node does not exist.
   */
  public boolean isIPFound(int nodeType, String nodeName, String ipAddr) {
    boolean isFound = false;
    boolean nodeFound = false;
    String prnName = "";
    String nodeIP = "";
    PrinterTree nodeSelected = null;

    if (nodeType != 2) {
      Vector printerNodes = new Vector();
      PrinterTree mainnode = getRoot();
      // findNodes from the root visits the whole tree, because the root has no siblings. The first
      // folder in preorder with a matching text wins.
      findNodes(mainnode, printerNodes, 1);
      Enumeration nodeEnum = printerNodes.elements();

      while (nodeEnum.hasMoreElements()) {
        PrinterTree pvt = (PrinterTree) nodeEnum.nextElement();
        prnName = pvt.getText();

        if (prnName.equals(nodeName)) {
          nodeFound = true;
          nodeSelected = pvt;
          break;
        }
      }

      if (nodeFound) {
        // Active and inactive printers are both checked, and printers with a duplicate name are
        // counted once.
        PrinterSession[] printers = getPrinters(nodeSelected, false, false);

        for (int sno = 0; sno < printers.length; sno++) {
          String printerId = printers[sno].getPrinterId();

          // If ipaddress is already present
          if (PpmUtils.getIp(ipAddr) == PpmUtils.getIp(printerId)) {
            isFound = true;
            break;
          }
        }
      }
    } else {
      PrinterTree pvtSel = null;

      // find this printer in current database
      pvtSel = findPrinterByName(getRoot(), nodeName);

      if (pvtSel != null) {
        nodeIP = pvtSel.getPrinterProperties().getIpAddress();

        // If ipaddress is already present
        if (PpmUtils.getIp(ipAddr) == PpmUtils.getIp(nodeIP)) {
          isFound = true;
        }
      }

    }

    return isFound;
  }

  /**
   * Returns an empty string rather than null when no printer has that address.
   */
  public String findPrinterName(String ipAddr) {
    String printerName = "";

    PrinterSession printerSession;

    printerSession = findPrinterByIp(ipAddr);

    if (printerSession == null) {
      return printerName;
    }

    printerName = printerSession.getPrinterName();

    return printerName;
  }

  public PrinterConfig findPrinterProperties(String ipAddr) {

    PrinterConfig prnProp;
    PrinterSession printerSession;

    printerSession = findPrinterByIp(ipAddr);

    if (printerSession == null) {
      return null;
    }

    prnProp = printerSession.getPrinterInfo();

    return prnProp;
  }

  /**
   * Scans every printer in the tree, inactive ones included, and returns the first whose printer
   * ID resolves to the same IP as ipAddr. It returns null when none does.
   */
  public PrinterSession findPrinterByIp(String ipAddr) {
    String prnName = "";
    PrinterSession nodeSelected = null;

    PrinterSession[] printers = getPrinters(getRoot(), false, false);

    for (int sno = 0; sno < printers.length; sno++) {
      String printerId = printers[sno].getPrinterId();

      // If ipaddress is present
      if (PpmUtils.getIp(ipAddr) == PpmUtils.getIp(printerId)) {
        nodeSelected = printers[sno];
        break;
      }
    }

    return nodeSelected;
  }

  /**
   * Returns the first type-1 node in preorder whose text equals folderName, or null.
   */
  public PrinterTree findFolder(String folderName) {
    PrinterTree pvtFolder = null;

    Vector folders = new Vector();
    PrinterTree mainnode = getRoot();
    findNodes(mainnode, folders, 1);

    String folName;
    boolean folderFound = false;

    Enumeration folderEnum = folders.elements();
    while (folderEnum.hasMoreElements()) {
      PrinterTree pvt = (PrinterTree) folderEnum.nextElement();
      folName = pvt.getText();

      if (folName.equals(folderName)) {
        folderFound = true;
        pvtFolder = pvt;
        break;
      }
    }

    if (!folderFound) {
      pvtFolder = null;
    }

    return pvtFolder;

  }

  /**
   * With a null argument, every folder in the tree is listed. With a node given, findNodes also
   * walks the siblings that follow it, not only the node's own subtree.
   */
  public Vector getFolderNames(PrinterTree folderNode) {
    Vector folders = new Vector();
    Vector folderNames = new Vector();

    Enumeration folderEnum = null;

    if (folderNode == null) {
      PrinterTree mainnode = getRoot();
      findNodes(mainnode, folders, 1);

    } else {
      PrinterTree mainnode = folderNode;
      findNodes(mainnode, folders, 1);
    }

    folderEnum = folders.elements();
    while (folderEnum.hasMoreElements()) {
      PrinterTree pvt = (PrinterTree) folderEnum.nextElement();
      folderNames.addElement(pvt.getText());

    }

    return folderNames;

  }

  /**
   * Collects printer names under the first folder found at or after folderNode, which is the root
   * itself when the root is passed and is a folder. At least one folder must be found, or
   * nextElement throws NoSuchElementException.
   */
  public Vector getPrinterNames(PrinterTree folderNode) {
    Vector folders = new Vector();

    PrinterTree pvtFolder = null;

    Vector prnNames = new Vector();

    if (folderNode == null) {
      PrinterTree mainnode = getRoot();
      findNodes(mainnode, folders, 1);

    } else {
      PrinterTree mainnode = folderNode;
      findNodes(mainnode, folders, 1);
    }

    pvtFolder = (PrinterTree) folders.elements().nextElement();
    PrinterSession[] printers = getPrinters(pvtFolder, false, false);

    for (int sno = 0; sno < printers.length; sno++) {
      prnNames.addElement(printers[sno].getPrinterName());
    }

    return prnNames;

  }

  /**
   * Returns a new session for the named printer, or null when the name is already open, no node
   * has that name, or the printer's Kerberos domain equals the ID of an open session. Failures are
   * thrown as Exceptions only to leave the try block, and the catch turns them into the null
   * result. The session is not put into openPrinters here; that is left to addOpenPrinter.
   */
  public PrinterSession attachPrinter(String name) {
    PrinterSession printer = null;
    PrinterTree node = null;
    String onWord = " " + messages.getLabel("on") + " ";

    try {

      // Only one attach runs at a time, and the finally block always clears the flag, even when
      // the try block exits through an exception.
      setExclusiveAccess(true);

      Enumeration enumeration = openPrinters.elements();
      while (enumeration.hasMoreElements()) {
        printer = (PrinterSession) enumeration.nextElement();

        if (name.equals(printer.getPrinterName())) {
          throw new Exception("Printer already open.");
        }
      }

      node = findPrinterByName(getRoot(), name);
      if (node == null) {
        printer = null;
        throw new Exception("Printernode not found.");
      }

      // A non-empty domain means several addresses share one name. The domain is then compared
      // against the IDs of open sessions, so a second connection to the same group is refused and
      // reported in the status area.
      String domainName = node.getPrinterProperties().getKerberosDomain();
      if (!domainName.equals("")) {
        // multiple ip for one name
        // check if one ip already connected
        enumeration = openPrinters.elements();
        while (enumeration.hasMoreElements()) {
          printer = (PrinterSession) enumeration.nextElement();
          if (domainName.equals(printer.getPrinterId())) {

            frame.showStatus(onWord + node.getPrinterName(), new String[] {
                messages.getLabel("multipleIPs") + '\n'
            }, false, true, 0);
            printer = null;
            throw new Exception(messages.getLabel("multipleIPs"));
          }
        }
      }

      // The session is configured from the frame's current lease time, product types, OEM type and
      // connection types. Both this object and the frame observe it.
      printer = new PrinterSession(node.getPrinterProperties());
      printer.setObserverFlags(frame.getLeaseTime());
      printer.setAllowedIds(frame.getProductTypes());
      printer.setModeCode(frame.getOemType());
      printer.setAllowedCodes(frame.getConnectionTypes());
      printer.addObserver(this);
      printer.addObserver(frame);

    } catch (Exception e) {
      // opening connection to printer failed
    } finally {
      setExclusiveAccess(false);
    }

    return printer;
  }

  /**
   * Acquiring polls every 100 ms until the flag is clear and then sets it. Releasing just clears
   * the flag, so each true call must be paired with a false call.
   */
  protected void setExclusiveAccess(boolean gain_access) {
    if (!gain_access) {
      exclusiveBusy = false;
    } else {
      while (exclusiveBusy) {
        PpmUtils.pause(100);
      }
      exclusiveBusy = true;
    }
  }

  public void closeAllOpenPrinters() {

    int i = 0;
    Enumeration enumeration;
    // The loop closes ports from a snapshot copy, so changes to openPrinters made while ports
    // close do not disturb it.
    Vector opn = new Vector();

    enumeration = openPrinters.elements();
    while (enumeration.hasMoreElements()) {
      opn.addElement(enumeration.nextElement());
      i++;
    }

    PrinterSession psn = null;
    for (i = 0; i < opn.size(); i++) {
      psn = (PrinterSession) opn.elementAt(i);
      psn.closePort();
    }
  }

  /**
   * Returns true only when the single current selection is a printer node. Otherwise it shows an
   * error dialog over window and returns false.
   */
  public boolean mustBePrinterSelection(Frame window) {
    if ((getSelection() != null) && (getSelection().getType() == 2)) {
      return (true);
    } else {
      JOptionPane.showMessageDialog(window, messages.getMessage("selectPrinter"), messages.getTitle("selectionError"),
          JOptionPane.ERROR_MESSAGE);

      return (false);
    }
  }

  /**
   * Precondition: something must be selected, because getSelection() returning null would throw
   * here.
   */
  public PrinterSession mustAttachPrinterSelection() {
    return (attachPrinter(getSelection().getPrinterName()));
  }

  public boolean isPrinterOpen(PrinterSession prn) {
    return (openPrinters.contains(prn));
  }

  public void addOpenPrinter(PrinterSession prn) {
    openPrinters.addElement(prn);
  }

  public void removeOpenPrinter(PrinterSession prn) {
    openPrinters.remove(prn);
  }

  public PrinterSession getOpenPrinter(String name) {
    PrinterSession ps = null;

    Enumeration enumeration = openPrinters.elements();
    while (enumeration.hasMoreElements()) {
      ps = (PrinterSession) enumeration.nextElement();

      if (name.equals(ps.getPrinterName())) {
        return ps;
      }
    }

    return null;
  }

  public String getText(PrinterTree pvt) {
    return (pvt.getText());
  }

  /**
   * A node counts as active only if it and every ancestor up to the root have the active flag set.
   * Deactivating a folder therefore disables all printers below it without touching their own
   * flags.
   */
  public boolean isActive(PrinterTree pvt) {
    if (pvt == null) {
      return (false);
    }

    do {
      if (pvt.active == false) {
        return (false);
      }
      pvt = (PrinterTree) pvt.getParent();
    } while (pvt != null);

    return (true);
  }

  // refresh single node
  public void refresh(PrinterTree pvt) {
    // nodeChanged only repaints this node's label and icon; structural changes must go through the
    // model's insert and remove methods instead.
    DefaultTreeModel model = getTreeModel();

    if (model != null) {
      model.nodeChanged(pvt);
    }

  }

  /**
   * A null root keeps the current model and only reinstalls the renderer and the angled line
   * style. loadTree relies on this after swapping in a deserialized tree control.
   */
  public void setTreeProperties(PrinterTree pvtRoot) {
    if (pvtRoot != null) {
      treeControl.setModel(new DefaultTreeModel(pvtRoot));
    }
    treeControl.setCellRenderer(new DataBaseTreeCellRenderer(this));
    treeControl.putClientProperty("JTree.lineStyle", "Angled");

  }

  public void setTreeFontProperties(String fontname, int fontsize) {
    if (treeControl != null) {
      ((DataBaseTreeCellRenderer) (treeControl.getCellRenderer())).applyFont(fontname, fontsize);
    }
  }

  /**
   * Starts an empty database whose root is a folder labelled with the file name and holds one
   * printer "P1". formatChanged is cleared because this data has never been in the old format.
   */
  public void newTree(String name) {
    PrinterTree rootnode = new PrinterTree();
    this.filename = name;
    rootnode.type = 1;
    rootnode.text = this.filename;
    setTreeProperties(rootnode);

    // create initial ID printer number
    PrinterTree mainnode = getRoot();
    addChild(mainnode, 2, "P1");

    treeControl.expandPath(new TreePath(mainnode.getPath()));

    formatChanged = false;
  }

  /**
   * Rebuilds a serialized tree through the model. Each node in the sibling chain starting at
   * parent is re-inserted under its stored parent field at the end, so order is preserved. Its
   * children are then added recursively from firstChild. The stored parent's row is expanded when
   * the node was not saved as collapsed.
   */
  public void insertOldNode(PrinterTree parent) {
    while (parent != null) {
      parent.setAllowsChildren(true);
      getTreeModel().insertNodeInto(parent, (PrinterTree) (parent.parent), parent.parent.getChildCount());

      if (!parent.collapsed) {
        treeControl.expandRow(treeControl.getRowForPath(new TreePath(((PrinterTree) (parent.parent)).getPath())));
      }

      if (parent.firstChild != null) {
        insertOldNode((PrinterTree) (parent.firstChild));
      }
      parent = (PrinterTree) (parent.nextSibling);
    }

  }

  /**
   * The deserialized root becomes the model root directly, and the descendants are re-inserted so
   * the model fires insert events for them. Row 0 (the root) is then expanded.
   */
  public void createOldTree(PrinterTree root) {
    setTreeProperties(root);
    root.setAllowsChildren(true);
    if (root.firstChild != null) {
      insertOldNode((PrinterTree) (root.firstChild));
      treeControl.expandPath(treeControl.getPathForRow(0));
    }
  }

  /**
   * Consumes nodes from vt in the same preorder in which collectXmlNodes wrote them, advancing the
   * shared xmlIndex. The ID fields serve only as -1 end markers, so the Vector order is what
   * rebuilds the shape. For the Vector [R, A, A1, B], with A.first = 2 and A.next = 3, the call
   * for R takes A, recurses to take A1 (whose next is -1), and then takes B.
   */
  private void loadXmlNodes(PrinterTree parent, Vector vt) {
    PrinterTree pvt = (PrinterTree) vt.elementAt(xmlIndex++);

    while (pvt != null) {
      // if node is printer, replace it properties with equivalently named one
      if (pvt.getType() == 2) {
        // The search runs over the partly built tree, which does not yet contain pvt. A printer
        // therefore reuses the properties of the first printer with that name already inserted,
        // which keeps same-named printers on one configuration.
        PrinterTree prnNode = findPrinterByName(getRoot(), pvt.getPrinterName());

        if (prnNode != null) {
          pvt.setPrinterProperties(prnNode.getPrinterProperties());
        }

      }

      getTreeModel().insertNodeInto(pvt, parent, parent.getChildCount());

      if (!parent.isCollapsed()) {
        treeControl.expandPath(new TreePath(parent.getPath()));
      }

      if (pvt.getFirstChildID() != -1) {
        loadXmlNodes(pvt, vt);
      }

      if (pvt.getNextSiblingID() != -1) {
        pvt = (PrinterTree) vt.elementAt(xmlIndex++);
      } else {
        pvt = null;
      }

    }

  }

  /**
   * The root is always element 0; its children are loaded only when its first-child ID is not -1.
   * Selecting the root at the end leaves getSelection non-null after a load.
   */
  public void setXMLdata(Vector data) {
    xmlIndex = 0;

    PrinterTree rootnode = (PrinterTree) data.elementAt(xmlIndex++);
    setTreeProperties(rootnode);

    if (rootnode.getFirstChildID() != -1) {
      loadXmlNodes(rootnode, data);

      treeControl.expandPath(treeControl.getPathForRow(0));
    }

    treeControl.setSelectionPath(new TreePath(rootnode.getPath()));
  }

  /**
   * Reasserts the root as an active folder labelled with the current file name, then repaints it.
   */
  public void updateTreeControl() {
    PrinterTree rootnode = getRoot();
    rootnode.type = 1;
    rootnode.text = filename;
    rootnode.active = true;
    refresh(rootnode);
  }

  /**
   * Returns true when no confirmation is needed. Otherwise it returns whether the user pressed OK.
   * JOptionPane.OK_OPTION and YES_OPTION have the same value, so the comparison works for the
   * OK/Cancel dialog.
   */
  public boolean checkSaveFormat() {
    boolean retval = true;
    if (formatChanged) {

      retval = (JOptionPane.showConfirmDialog(frame, messages.getMessage("newFormat"), messages.getTitle("newFormat"),
          JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION);
    }

    return (retval);
  }

  /**
   * Expands children before the parent (post-order), so the whole subtree ends up open, not just
   * the parent's own row.
   */
  private void expandSubtree(PrinterTree parent) {
    PrinterTree pvt;

    Enumeration enumeration = parent.children();
    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();
      if (pvt.getChildCount() > 0) {
        expandSubtree(pvt);
      }
    }

    treeControl.expandPath(new TreePath(parent.getPath()));
    return;
  }

  private void expandAll() {
    PrinterTree root = getRoot();
    expandSubtree(root);
  }

  /**
   * Collapses in post-order, so inner folders are closed too and do not reopen when an ancestor is
   * expanded later.
   */
  private void collapseSubtree(PrinterTree parent) {
    PrinterTree pvt;

    Enumeration enumeration = parent.children();
    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();
      if (pvt.getChildCount() > 0) {
        collapseSubtree(pvt);
      }
    }

    treeControl.collapsePath(new TreePath(parent.getPath()));
    return;
  }

  /**
   * Collapses each child of the root but never the root itself, so the top level stays visible.
   * The selection's parent is then expanded and the selection restored, which keeps the selected
   * node on screen.
   */
  private void collapseAllExceptSelection() {

    PrinterTree selection = getSelection();
    PrinterTree root = getRoot();
    PrinterTree pvt = null;

    Enumeration enumeration = root.children();
    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();
      collapseSubtree(pvt);
    }

    if ((selection != null) && (!selection.isRoot())) {
      treeControl.expandPath(new TreePath(((PrinterTree) selection.getParent()).getPath()));
      treeControl.setSelectionPath(new TreePath(selection.getPath()));
    }

    return;
  }

  /*
   * Updates the view level according to the singleLevel flag. singleLevel == false view tree un-collapsed singleLevel == true view tree
   * collapsed, only the root children are viewable. The selected node is also shown as selected. The parent folder of the selected node
   * is expanded so the selected node is visible.
   */
  public void updateTreeViewLevel() {

    if (singleLevel) {
      collapseAllExceptSelection();
    } else {
      expandAll();
    }

    return;

  }

  /**
   * Printer nodes get an empty PrinterConfig so code that reads printer properties finds one. The
   * node goes through treeControl.insertNodeSynchronously instead of the model, and the parent is
   * expanded so the new child is visible.
   */
  public PrinterTree addChildSynchronously(PrinterTree parent, int branchType, String text) {
    PrinterTree pvt = new PrinterTree();

    if (branchType == 2) {
      pvt.printerProperties = new PrinterConfig();
    }

    pvt.type = branchType;
    pvt.text = text;

    treeControl.insertNodeSynchronously(pvt, parent, true);
    treeControl.expandPath(new TreePath(parent.getPath()));

    return (pvt);
  }

  /**
   * Same node setup as addChildSynchronously, but inserts through the model as the last child of
   * parent.
   */
  public PrinterTree addChild(PrinterTree parent, int branchType, String text) {
    PrinterTree pvt = new PrinterTree();

    if (branchType == 2) {
      pvt.printerProperties = new PrinterConfig();
    }

    pvt.type = branchType;
    pvt.text = text;

    getTreeModel().insertNodeInto(pvt, parent, parent.getChildCount());

    treeControl.expandPath(new TreePath(parent.getPath()));

    return (pvt);
  }

  /**
   * Adds under the current selection, which may itself be a printer, or under the root when
   * nothing is selected.
   */
  public PrinterTree addChild(int branchType, String text) {
    PrinterTree parent = getSelection();

    if (parent == null) {
      parent = getRoot();
    }

    return (addChild(parent, branchType, text));
  }

  /**
   * Precondition: a node with printerName must exist; otherwise findPrinterByName returns null and
   * this throws NullPointerException. getPrinterPropertiesByName has the same precondition.
   */
  public boolean isCompatibleByName(String printerName, int protocolType) {
    return (getPrinterPropertiesByName(printerName).isSupported(protocolType));
  }

  public PrinterConfig getPrinterPropertiesByName(String printerName) {
    return (findPrinterByName(getRoot(), printerName).getPrinterProperties());
  }

  /**
   * Depth-first preorder search over node and its descendants only, comparing getPrinterName() on
   * every node whatever its type. It returns the first match or null.
   */
  public PrinterTree findPrinterByName(PrinterTree node, String name) {
    PrinterTree pvt;

    if (node.getPrinterName().equals(name)) {
      return (node);
    }

    if (node.getChildCount() > 0) {
      pvt = (PrinterTree) node.getFirstChild();
      while (pvt != null) {
        PrinterTree result = findPrinterByName(pvt, name);

        if (result != null) {
          return (result);
        }

        pvt = (PrinterTree) pvt.getNextSibling();
      }
    }

    return (null);
  }

  public Enumeration findPrinters(PrinterTree start) {
    return (enumerateNodes(start, 2));
  }

  public Enumeration findStatusNodes(PrinterTree start) {
    return (enumerateNodes(start, 8));
  }

  public Enumeration findUpgradeNodes(PrinterTree start) {
    return (enumerateNodes(start, 3));
  }

  /**
   * Returns start when its type matches, followed by every matching descendant in preorder.
   * Passing the first child to findNodes keeps start's siblings out of the result. A null start
   * gives an empty enumeration.
   */
  public Enumeration enumerateNodes(PrinterTree start, int match) {
    Vector v = new Vector();

    if (start != null) {
      if (start.type == match) {
        v.addElement(start);
      }

      if (start.getChildCount() > 0) {
        findNodes((PrinterTree) start.getFirstChild(), v, match);
      }
    }

    return (v.elements());
  }

  public PrinterSession[] getPrinters(PrinterTree start) {
    return (getPrinters(start, true));
  }

  /**
   * Only active printers are resolved. Results are keyed by printer ID, so equal IDs are resolved
   * once. IDs that fail to resolve are logged and left out, so the array can be shorter than the
   * printer list, and its order follows the Hashtable rather than the tree.
   */
  public InetAddress[] getPrinterAddresses(PrinterTree start) {
    PrinterSession[] printers = getPrinters(start, true);
    Hashtable ht = new Hashtable();
    InetAddress[] addresses = null;

    for (int index = 0; index < printers.length; index++) {
      try {
        String printerId = printers[index].getPrinterId();
        ht.put(printerId, InetAddress.getByName(printerId));

      } catch (UnknownHostException e) {
        System.out.println("getPrinterAddresses : UnknownHostException = " + e.getMessage());
      }

    }

    addresses = new InetAddress[ht.size()];

    int counter = 0;
    // Putting the address objects in an array from the Hashtable
    for (Enumeration e = ht.elements(); e.hasMoreElements(); counter++) {
      addresses[counter] = (InetAddress) (InetAddress) e.nextElement();
    }
    return addresses;
  }

  public PrinterSession[] getPrinters(PrinterTree start, boolean mustBeActive) {
    return (getPrinters(start, mustBeActive, false));
  }

  /**
   * With useSelected, start is ignored and the printers come from the current selection, with
   * selected folders expanded to their printers. Each kept node gets a new PrinterSession over its
   * properties. Printers whose name already appears are dropped, so the first node with a given
   * name wins.
   */
  public PrinterSession[] getPrinters(PrinterTree start, boolean mustBeActive, boolean useSelected) {
    PrinterTree pvt = null;
    PrinterSession printer = null;
    PrinterSession[] prnArray = null;
    boolean isDuplicate = false;

    Enumeration enumeration;
    if (useSelected) {
      enumeration = getSelections(2).elements();
    } else {
      enumeration = findPrinters(start);
    }

    Vector v = new Vector();

    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();

      // Skipping by isActive excludes printers that are switched off themselves or that sit under
      // an inactive folder.
      if (mustBeActive && !isActive(pvt)) {
        continue;
      }

      printer = new PrinterSession(pvt.getPrinterProperties());

      isDuplicate = false;

      Enumeration prnVec = v.elements();
      while (prnVec.hasMoreElements()) {
        PrinterSession pses = (PrinterSession) prnVec.nextElement();

        if (pses.getPrinterName().equals(printer.getPrinterName())) {
          isDuplicate = true;
          break;
        }
      }

      if (!isDuplicate) {
        v.addElement(printer);
      }

    }

    prnArray = new PrinterSession[v.size()];

    for (int i = 0; i < prnArray.length; i++) {
      prnArray[i] = (PrinterSession) v.elementAt(i);
    }

    return (prnArray);
  }

  // match type 9 collects every node
  public void findNodes(PrinterTree start, Vector pvtlist, int matchtype) {
    PrinterTree pvt = start;

    while (pvt != null) {
      if ((pvt.type == matchtype) || (matchtype == 9)) {
        pvtlist.addElement(pvt);
      }

      if (pvt.getChildCount() > 0) {
        findNodes((PrinterTree) pvt.getFirstChild(), pvtlist, matchtype);
      }

      pvt = (PrinterTree) pvt.getNextSibling();
    }

    return;
  }

  /**
   * Numbers nodes in preorder with the shared xmlIndex and appends a clone of each to vt. The IDs
   * and the collapsed flag are set on the original before cloning, so the clone carries them.
   * Resetting nextSiblingID to -1 first leaves -1 on the last sibling. Each following sibling then
   * fills in its predecessor's nextSiblingID on the clone.
   */
  private void collectXmlNodes(PrinterTree pvt, Vector vt) {
    PrinterTree lastParsedNode = null;

    while (pvt != null) {
      pvt.setID(xmlIndex++);
      pvt.setNextSiblingID(-1);
      pvt.setCollapsed(treeControl.isCollapsed(new TreePath(pvt.getPath())));

      PrinterTree node = (PrinterTree) pvt.clone();
      vt.addElement(node);

      if (lastParsedNode != null) {
        lastParsedNode.setNextSiblingID(node.getID());
      }

      if (pvt.getChildCount() > 0) {
        PrinterTree fchild = (PrinterTree) pvt.getFirstChild();
        collectXmlNodes(fchild, vt);
        // The first child's ID is known only after the recursion has numbered it. For a root R
        // with children A (holding A1) and B, the IDs are R=0, A=1, A1=2, B=3, giving R.first = 1,
        // A.first = 2 and A.next = 3.
        node.setFirstChildID(fchild.getID());
      } else {
        node.setFirstChildID(-1);
      }

      lastParsedNode = node;

      pvt = (PrinterTree) pvt.getNextSibling();
    }

  }

  /**
   * xmlIndex must start at 0 so the IDs match the Vector positions that loadXmlNodes reads back.
   */
  public Vector getXMLdata() {
    Vector vt = new Vector();
    xmlIndex = 0;

    collectXmlNodes(getRoot(), vt);
    return (vt);
  }

  /**
   * Looks for an active direct child of the given type on pvt, then on its parent, and so on up to
   * the root. It returns the first one at the nearest level, or null.
   */
  public PrinterTree findAssociatedNode(PrinterTree pvt, int nodetype) {
    PrinterTree[] associates;
    PrinterTree associate;

    associate = null;
    while (pvt != null) {
      associates = findChildNodes(pvt, nodetype);

      if (associates.length > 0) {
        associate = associates[0];

        break;
      }

      pvt = (PrinterTree) pvt.getParent();
    }

    return (associate);
  }

  /**
   * Collects every active direct child of the given type at pvt and at each ancestor, nearest
   * level first.
   */
  public PrinterTree[] findAssociatedNodes(PrinterTree pvt, int nodetype) {
    PrinterTree[] associates;
    Vector v;
    int i;

    v = new Vector();
    while (pvt != null) {
      associates = findChildNodes(pvt, nodetype);

      for (i = 0; i < associates.length; i++)

      {
        v.add(associates[i]);
      }

      pvt = (PrinterTree) pvt.getParent();
    }

    associates = new PrinterTree[v.size()];

    for (i = 0; i < associates.length; i++)

    {
      associates[i] = (PrinterTree) v.elementAt(i);
    }

    return (vectorToNodeArray(v));
  }

  /**
   * Only direct children are examined, and inactive ones are skipped.
   */
  public PrinterTree[] findChildNodes(PrinterTree pvt, int nodetype) {
    PrinterTree[] associates = null;
    Vector v;

    v = new Vector();
    if (pvt.getChildCount() > 0) {
      PrinterTree fchild = (PrinterTree) pvt.getFirstChild();

      while (fchild != null) {
        if (fchild.type == nodetype) {
          if (fchild.active) {
            v.addElement(fchild);
          }
        }

        fchild = (PrinterTree) fchild.getNextSibling();
      }
    }

    return (vectorToNodeArray(v));
  }

  public static PrinterTree[] vectorToNodeArray(Vector v) {
    PrinterTree associates[] = new PrinterTree[v.size()];

    for (int i = 0; i < associates.length; i++)

    {
      associates[i] = (PrinterTree) v.elementAt(i);
    }

    return associates;
  }

  /**
   * Only rows currently shown are searched, so a printer inside a collapsed folder is not found.
   * The first visible printer row with the name is selected.
   */
  private void selectPrinterByName(String printerName) {
    System.out.println("Trying to find path for " + printerName + " - " + "visible rowcount = "
        + treeControl.getRowCount());

    for (int i = 0, n = treeControl.getRowCount(); i < n; i++) {
      TreePath path = treeControl.getPathForRow(i);
      Object obj = path.getLastPathComponent();

      if (obj instanceof PrinterTree) {
        PrinterTree pvt = (PrinterTree) obj;
        if (pvt.getType() == 2 && printerName.equals(pvt.getPrinterName())) {
          treeControl.setSelectionPath(path);
          break;
        }
      }
    }

    return;

  }

  public void setSelectionPath(TreePath path) {
    /*
     * A path that is not visible in the tree control is not selected directly. If it ends in a printer node, the printer is looked up
     * among the visible rows by name and that row is selected instead.
     */

    if (path == null) {
      return;
    }

    // getRowForPath returns -1 for a path that is not displayed, whether it sits in a collapsed
    // folder or is not in the model.
    if (treeControl.getRowForPath(path) == -1) {
      /*
       * path currently not in view - collapsed trees or paths not added to the treeControl. If the selected node is a printer, call the
       * selectPrinterByName function to select the printer node.
       */

      Object obj = path.getLastPathComponent();

      if (obj instanceof PrinterTree && ((PrinterTree) obj).getType() == 2) {
        selectPrinterByName(((PrinterTree) obj).getPrinterName());
      }
      return;

    }

    treeControl.setSelectionPath(path);
  }

  public TreePath getSelectionPath() {
    return (treeControl.getSelectionPath());
  }

  public PrinterTree getSelection() {
    if (treeControl.getSelectionPath() != null) {
      Object last = treeControl.getSelectionPath().getLastPathComponent();

      if (last instanceof PrinterTree) {
        return ((PrinterTree) last);
      }
    }

    return (null);
  }

  private DefaultTreeModel getTreeModel() {
    return ((DefaultTreeModel) treeControl.getModel());
  }

  public PrinterTree getRoot() {
    return ((PrinterTree) getTreeModel().getRoot());
  }

  public PrinterTree[] getSelectionsArray(int type) {
    Vector selections = getSelections(type);
    PrinterTree[] nodes = new PrinterTree[selections.size()];

    for (int loop = 0; loop < selections.size(); loop++) {
      nodes[loop] = (PrinterTree) selections.elementAt(loop);
    }

    return nodes;
  }

  /**
   * Asking for printers (type 2) expands each selected folder (type 1 or 6) into every printer
   * beneath it. Asking for status nodes (type 8) expands selected folders and printers into the
   * status nodes beneath them. Any other request adds selected nodes of exactly that type, or
   * every selected node when type is 9. A printer selected together with its folder is added
   * twice.
   */
  public Vector getSelections(int type) {
    Vector v = new Vector();
    int count = treeControl.getSelectionCount();

    if (count > 0) {
      TreePath[] selectnodes = treeControl.getSelectionPaths();

      for (int i = 0; i < count; i++) {
        PrinterTree pvt = (PrinterTree) selectnodes[i].getLastPathComponent();

        if (pvt != null) {
          if ((type == 2) && ((pvt.type == 1) || (pvt.type == 6))) {
            Enumeration enumeration = findPrinters(pvt);

            while (enumeration.hasMoreElements()) {
              v.addElement(enumeration.nextElement());
            }
          } else if ((type == 8) && (((pvt.type == 1) || (pvt.type == 6)) || (pvt.type == 2))) {
            Enumeration enumeration = findStatusNodes(pvt);

            while (enumeration.hasMoreElements()) {
              v.addElement(enumeration.nextElement());
            }

          } else if ((pvt.type == type) || (type == 9)) {
            v.addElement(pvt);
          }
        }
      }
    }

    return (v);
  }

  /**
   * Despite the name, this returns every selected node whose type is neither 1 nor 6, so
   * non-printer leaves such as status nodes are included too.
   */
  public Vector getOnlyPrinterSelections() {

    Vector v = new Vector();
    PrinterTree pvt = null;

    int count = treeControl.getSelectionCount();

    if (count > 0) {
      TreePath[] selectnodes = treeControl.getSelectionPaths();

      for (int i = 0; i < count; i++) {
        pvt = (PrinterTree) selectnodes[i].getLastPathComponent();

        if (pvt != null) {
          if (((pvt.type != 1) && (pvt.type != 6))) {
            v.addElement(pvt);
          }
        }
      }
    }

    return (v);

  }

  /**
   * The root cannot be switched off. Only the node's own flag flips, and isActive applies it to
   * every descendant.
   */
  public void toggleActive() {
    PrinterTree pvt = getSelection();

    if ((pvt != null) && (!pvt.isRoot())) {
      pvt.active = !(pvt.active);
      refresh(pvt);
    }
  }

  /**
   * Folders, discovered-printer folders and all other selected nodes are combined so that a single
   * cut covers a mixed selection.
   */
  public void cutSelection() {
    Vector v = getSelections(1);
    Vector d = getSelections(6);
    Vector p = getOnlyPrinterSelections();

    Vector combinedvec = new Vector();
    combinedvec.addAll(v);
    combinedvec.addAll(d);
    combinedvec.addAll(p);

    cutSelectionFromTree(combinedvec);
  }

  public void copySelection() {

    Vector v = getSelections(1);
    Vector d = getSelections(6);
    Vector p = getOnlyPrinterSelections();

    Vector combinedvec = new Vector();
    combinedvec.addAll(v);
    combinedvec.addAll(d);
    combinedvec.addAll(p);
    copyTree(combinedvec);
  }

  public void pasteSelection() {
    pasteTree(getSelection());
  }

  public void insertSelection() {
    insertTree(getSelection());
  }

  /**
   * Removes selected paths from last to first, and none of them go to the clipboard. Each removal
   * moves the selection to a neighbour, as cutTree does.
   */
  public void deleteSelection() {
    TreePath[] trash = treeControl.getSelectionPaths();

    if (trash != null) {

      for (int i = trash.length - 1; i >= 0; i--) {
        cutTree((PrinterTree) trash[i].getLastPathComponent(), false);
      }
    }
  }

  /**
   * The node that receives the selection afterwards is chosen before removal, while the sibling
   * links are still valid. The next sibling is preferred, then the previous one, then the parent.
   * The root is never removed.
   */
  public void cutTree(PrinterTree pvt, boolean putInClipboard) {
    if ((pvt == null) || pvt.isRoot()) {
      return;
    }

    if (putInClipboard) {
      disposeTree(treeClipboard);
      treeClipboard = cloneTree(pvt);
    }

    PrinterTree pvtselect = (PrinterTree) pvt.getNextSibling();

    if (pvtselect == null) {
      pvtselect = (PrinterTree) pvt.getPreviousSibling();
    }

    if (pvtselect == null) {
      pvtselect = (PrinterTree) pvt.getParent();
    }

    getTreeModel().removeNodeFromParent(pvt);

    if (pvtselect != null) {
      treeControl.setSelectionPath(new TreePath(pvtselect.getPath()));
    }

    return;
  }

  /**
   * Same choice of next selection as cutTree, but removal goes through the tree control's
   * synchronous path and the clipboard is left alone.
   */
  public void cutTreeSynchronously(PrinterTree pvt) {
    if ((pvt == null) || pvt.isRoot()) {
      return;
    }

    PrinterTree pvtselect = (PrinterTree) pvt.getNextSibling();

    if (pvtselect == null) {
      pvtselect = (PrinterTree) pvt.getPreviousSibling();
    }

    if (pvtselect == null) {
      pvtselect = (PrinterTree) pvt.getParent();
    }

    treeControl.removeNodeSynchronously(pvt, true);

    if (pvtselect != null) {
      treeControl.setSelectionPath(new TreePath(pvtselect.getPath()));
    }

    return;
  }

  public void deleteTree(PrinterTree pvt) {
    cutTree(pvt, false);
  }

  public void deleteTree(Enumeration delnodes) {
    while (delnodes.hasMoreElements()) {
      cutTreeSynchronously((PrinterTree) delnodes.nextElement());
    }
  }

  /**
   * The clipboard is replaced only when the selection is not empty, so an empty cut keeps the
   * previous clipboard. Each node is cloned into the clipboard before it leaves the model, and the
   * root is skipped.
   */
  public void cutSelectionFromTree(Vector combinedvec) {

    if (combinedvec.size() == 0) {
      return;
    }

    disposeTree(treeClipboard);
    treeClipboard = new PrinterTree();

    PrinterTree pvt = null;

    int nodeIndex = 0;

    Enumeration iter = combinedvec.elements();

    while (iter.hasMoreElements()) {
      pvt = (PrinterTree) iter.nextElement();

      if ((pvt != null) && !pvt.isRoot()) {
        treeClipboard.insert(pvt.cloneNode(), nodeIndex++);
        getTreeModel().removeNodeFromParent(pvt);
      }
    }

  }

  /**
   * Copying clones the nodes into a fresh clipboard root without touching the tree. An empty
   * selection keeps the old clipboard.
   */
  public void copyTree(Vector combinedvec) {

    if (combinedvec.size() == 0) {
      return;
    }

    disposeTree(treeClipboard);
    treeClipboard = new PrinterTree();

    PrinterTree pvt = null;

    int nodeIndex = 0;

    Enumeration iter = combinedvec.elements();

    while (iter.hasMoreElements()) {
      pvt = (PrinterTree) iter.nextElement();

      if (pvt != null) {
        treeClipboard.insert(pvt.cloneNode(), nodeIndex++);
      }
    }

  }

  /**
   * Each clipboard child is cloned again, so the clipboard can be pasted many times. With pvt at
   * index 2 and three clipboard entries, the clones land at indexes 3, 4 and 5 right after pvt.
   * When pvt is the root, the clones go at the top of the root, at indexes 0, 1 and 2.
   */
  public void pasteTree(PrinterTree pvt) {
    PrinterTree pvtparent;

    if ((pvt == null) || (treeClipboard == null)) {
      return;
    }

    pvtparent = (PrinterTree) pvt.getParent();

    if (pvtparent != null) {
      for (int i = 0; i < treeClipboard.getChildCount(); i++) {
        PrinterTree pvn = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
        getTreeModel().insertNodeInto(pvn, pvtparent, pvtparent.getIndex(pvt) + (i + 1));
        expandSubtree(pvn);
      }
    }

    else {
      for (int i = 0; i < treeClipboard.getChildCount(); i++) {
        PrinterTree pvn = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
        PrinterTree parent = getRoot();
        getTreeModel().insertNodeInto(pvn, parent, i);
      }
    }

    return;
  }

  /**
   * Clones become the last children of pvt, and pvt is expanded. For the root, this falls back to
   * pasteTree, which also puts them under the root.
   */
  public void insertTree(PrinterTree pvt) {
    if ((pvt == null) || (treeClipboard == null)) {
      return;
    }

    if (pvt.getParent() != null) {
      for (int i = 0; i < treeClipboard.getChildCount(); i++) {
        PrinterTree pvn = ((PrinterTree) treeClipboard.getChildAt(i)).cloneNode();
        getTreeModel().insertNodeInto(pvn, pvt, pvt.getChildCount());
        treeControl.expandPath(new TreePath(pvt.getPath()));
        expandSubtree(pvn);
      }
    } else {
      pasteTree(pvt);
    }

  }

  public PrinterTree cloneTree(PrinterTree pvt) {
    if (pvt == null)

    {
      return (null);
    }

    return (pvt.cloneNode());
  }

  /**
   * Disposes pvt, every node beneath it and any siblings after it, because findNodes with match
   * type 9 collects them all.
   */
  public void disposeTree(PrinterTree pvt) {
    Vector v;
    PrinterTree lpvt;

    if (pvt == null) {
      return;
    }

    v = new Vector();
    findNodes(pvt, v, 9);

    Enumeration enumC = v.elements();
    while (enumC.hasMoreElements()) {
      lpvt = (PrinterTree) enumC.nextElement();
      lpvt.dispose();
    }

    return;
  }

  /**
   * The root is never edited. Each case opens an editor suited to the node type and writes the
   * result back into the node, with setChanged marking the frame as modified. The node is
   * repainted after every case.
   */
  public void editNode(PrinterTree pvt) {
    if (pvt.getParent() != null) {
      switch (pvt.type) {
        // configuration file
        case 0: {
          ExtensionFileChooser fileSelect = new ExtensionFileChooser("cfg", messages
              .getLabel("configurationFiles"));
          fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);

          int result = fileSelect.showOpenDialog(frame);
          File file = fileSelect.getSelectedFile();

          if ((result == JFileChooser.APPROVE_OPTION) && (file != null) && (file.getName() != null)) {
            pvt.text = file.getPath();
            setChanged();
          }

          break;
        }

        // folder
        case 1: {
          String text = (String) JOptionPane.showInputDialog(frame, messages.getLabel("folderName"), messages
              .getTitle("folderName"), JOptionPane.QUESTION_MESSAGE, null, null, pvt.text);

          if (text != null) {
            pvt.text = text;
          }

          // A folder edit marks the document dirty even when the input dialog was cancelled.
          setChanged();
          break;
        }

        // printer
        case 2: {
          // The dialog edits a clone, so a cancelled dialog leaves the node's configuration
          // untouched.
          PrinterConfig prnConfig = (PrinterConfig) pvt.getPrinterProperties().clone();
          PrinterSession thisPrn = this.getOpenPrinter(prnConfig.getPrinterName());

          // If the printer is already open don't allow preferences Change
          if (thisPrn != null && thisPrn.isPortOpen()) {
            JOptionPane.showMessageDialog(frame, messages.getMessage("changePrinterPrefNotAllowed"), messages
                .getTitle("error"),
                JOptionPane.ERROR_MESSAGE);
            break;
          }

          Vector existingPrinterNames = getPrinterNames(getRoot());

          int openAs = 3;

          if (ProductFrame.getProductType() == 1) {
            openAs = 3;
          }

          frame.setWaitCursor(true);
          PrinterPropertiesDialog prnPropDlg = new PrinterPropertiesDialog(frame, prnConfig, existingPrinterNames, openAs);
          frame.setWaitCursor(false);

          if (prnPropDlg.isValid()) {
            setChanged();

            // update the prninfo of the active printer tab (if it's open)
            if (thisPrn != null) {
              thisPrn.setPrinterInfo(prnConfig);
            }

            // if name hasn't been changed, update all other printers having the same name
            if (pvt.getPrinterName().equals(prnConfig.getPrinterName())) {
              Enumeration pvEnum = findPrinters(getRoot());

              PrinterTree pvx = null;

              while (pvEnum.hasMoreElements()) {
                pvx = (PrinterTree) pvEnum.nextElement();

                if (pvx.getPrinterName().equals(prnConfig.getPrinterName())) {
                  pvx.setPrinterProperties(prnConfig);
                }

              }

            } else {
              // name does not match, so just update this one and leave the others alone.
              pvt.setPrinterProperties(prnConfig);
            }

          }

          break;
        }

        // download file
        case 3: {
          DownloadFileDialog dlgDownload = new DownloadFileDialog(frame);

          dlgDownload.setName(pvt.text);
          dlgDownload.setVisible(true);

          String text = dlgDownload.getName();

          // The text is read from the field before the validity check. The node changes only when
          // OK set the dialog's valid flag.
          if (dlgDownload.isValid()) {
            pvt.text = text;
            setChanged();
          }

          break;
        }

          // subnet dialog
        case 4: {
          SubnetDialog sndlg = new SubnetDialog(frame, messages.getTitle("subnet"));
          sndlg.setName(pvt.text);
          sndlg.setVisible(true);

          String text = sndlg.getName();

          if (sndlg.isValid()) {
            pvt.text = text;
            setChanged();
          }
          break;
        }
      }

      refresh(pvt);
    }

  }

  public void setChanged() {
    frame.markDirty();
  }

  public void editSelection() {
    PrinterTree pvt = getSelection();

    if (pvt == null) {
      JOptionPane.showMessageDialog(frame, messages.getMessage("selectDatabaseItem"), messages
          .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);

      return;
    } else {
      editNode(pvt);
    }

  }

  public void showPopUpMenu() {
    PrinterTree pvs = getSelection();
  }

  /**
   * Returns true only when the file exists and loads; any exception during loading shows an
   * "invalid database" dialog. A false result from load() takes the XML path. Otherwise the file
   * is read as gzip-compressed Java serialization.
   */
  public boolean loadTree(File file) {
    boolean result = false;

    if ((file != null) && file.exists()) {
      try {
        String name = file.getPath();

        PrinterDatabaseFile pdb = new PrinterDatabaseFile(name);

        if (!pdb.load()) // check here for valid xml file
        {
          Vector printertrees = pdb.getTrees();

          if (printertrees != null) {
            setXMLdata(printertrees);
            filename = name;
            result = true;
            formatChanged = false;

          }

        } else {
          // read from serialized file
          FileInputStream fi = new FileInputStream(name);
          GZIPInputStream in = new GZIPInputStream(fi);

          // Every class and proxy interface named in the stream must pass isTreeFileClass before
          // it is resolved. Any other name raises InvalidClassException, which the outer catch
          // reports as an invalid file.
          ObjectInputStream obj = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
              if (!isTreeFileClass(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "unexpected class in database file");
              }
              return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
              for (int i = 0; i < interfaces.length; i++) {
                if (!isTreeFileClass(interfaces[i])) {
                  throw new InvalidClassException(interfaces[i], "unexpected class in database file");
                }
              }
              return super.resolveProxyClass(interfaces);
            }
          };

          Object tree = obj.readObject();
          obj.close();

          // The stream may hold a whole tree control, which the frame takes over, or a bare root
          // node rebuilt by createOldTree. Both cases set formatChanged, so checkSaveFormat asks
          // before the data is saved as XML.
          if (tree instanceof PrinterTreeControl) {
            frame.setTreeControl((PrinterTreeControl) tree);
            setTreeProperties(null);
            formatChanged = true;

          } else {
            PrinterTree pvt = (PrinterTree) tree;
            pvt.setText(file.getPath());
            createOldTree(pvt);
            formatChanged = true;

          }

          filename = name;
          treeControl.setSelectionPath(new TreePath(getRoot().getPath()));
          result = true;

        }
      } catch (Exception e) {
        JOptionPane.showMessageDialog(frame, messages.getMessage("invalidDatabaseFile"), messages
            .getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
      }

      if (result) {
        getRoot().setText(filename);
      }

    }

    return (result);
  }

  /**
   * Strips leading "[" array markers first. A single character left over is a primitive array
   * descriptor, so "[I" is accepted. An object array such as "[Ljava.lang.String;" is reduced to
   * "java.lang.String". The remaining name is accepted only under the java., javax. or
   * com.dalvivik.pma. prefixes.
   */
  private static boolean isTreeFileClass(String name) {
    String type = name;
    boolean isArray = false;
    while (type.startsWith("[")) {
      type = type.substring(1);
      isArray = true;
    }
    if (isArray) {
      if (type.length() == 1) {
        return true;
      }
      if (type.startsWith("L") && type.endsWith(";")) {
        type = type.substring(1, type.length() - 1);
      }
    }
    return type.startsWith("java.") || type.startsWith("javax.") || type.startsWith("com.dalvivik.pma.");
  }

  /**
   * Discovered-printer folders and runtime status are cleared first, so neither is written to the
   * file. A true result from save() is reported as a failure.
   */
  public void saveTree() {
    // remove any links to discovered printers
    removeDiscoveredPrinters();

    removeStaleStatus();

    PrinterDatabaseFile pdb = new PrinterDatabaseFile(filename, getXMLdata());
    if (pdb.save()) {
      System.out.println("Error during creation/saving printerdatabase file ");
    }
  }

  public ProductPreferences getGlobalPrefs() {
    return (frame.getCurrentPreferences());
  }

  /**
   * Removes all discovered printer folders from the tree.
   */
  public void removeDiscoveredPrinters() {
    Enumeration enumeration = enumerateNodes(getRoot(), 6);

    while (enumeration.hasMoreElements()) {
      deleteTree((PrinterTree) enumeration.nextElement());
    }

  }

  /**
   * Removes all discovered printer folders from the tree synchronously.
   */
  public void removeDiscoveredPrintersSynchronously() {
    // Passes one enumeration built before any removal, so the whole set is deleted through
    // cutTreeSynchronously.
    deleteTree(enumerateNodes(getRoot(), 6));
  }

  /**
   * Adds a new discovered-printers folder under the root on every call; it does not look for an
   * existing one.
   */
  public PrinterTree getDiscoveredPrintersFolder() {
    return (addChildSynchronously(getRoot(), 6, messages.getLabel("unassignedPrinters")));
  }

  // resets the text, state and status of all status nodes
  public void removeStaleStatus() {
    Enumeration enumeration;
    PrinterTree pvt = null;
    // Status nodes get back the default label with state 0 and an empty status, and printer nodes
    // get state 0 and an empty status. Together these steps drop live status information from the
    // tree.
    enumeration = enumerateNodes(getRoot(), 8);

    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();
      pvt.setText(messages.getLabel("newStatline"));
      pvt.setState(0);
      pvt.setStatus("");
    }

    // also reset state and status of printer nodes
    enumeration = enumerateNodes(getRoot(), 2);
    while (enumeration.hasMoreElements()) {
      pvt = (PrinterTree) enumeration.nextElement();
      pvt.setState(0);
      pvt.setStatus("");
    }

  }

  public void update(Observable o, Object arg) {
  }

  /**
   * The expansion listeners keep each node's collapsed flag in step with the view, so
   * insertOldNode and loadXmlNodes can restore the expansion.
   */
  public void treeCollapsed(TreeExpansionEvent event) {
    TreePath tpath = event.getPath();
    PrinterTree pvt = (PrinterTree) tpath.getLastPathComponent();
    pvt.setCollapsed(true);
  }

  public void treeExpanded(TreeExpansionEvent event) {
    TreePath tpath = event.getPath();
    PrinterTree pvt = (PrinterTree) tpath.getLastPathComponent();
    pvt.setCollapsed(false);
  }

  public boolean getPdbLock(boolean obtain) throws Throwable {
    return (pdbLock.acquire(obtain));
  }

  public void unlockPdbLock() {
    pdbLock.release();
  }

  /**
   * Edits a file path in a text area, with a browse button to fill it in. OK sets the inherited
   * valid flag read by editNode, Cancel just hides the dialog, and "test" reports the detected
   * file type. The "efc" and "printerflash" commands rewrite the named file with a flash header.
   */
  class DownloadFileDialog extends BaseDialog {
    JButton browseButton = new JButton(ProductFrame.messages.getLabel("browse"));
    JTextArea fileField = new JTextArea();
    boolean fileSelected = false;

    public DownloadFileDialog(JFrame frame) {
      super(frame, ProductFrame.messages.getTitle("downloadFileDialog"), new String[] {
          "test", "ok", "cancel"
      });

      setTitle(ProductFrame.messages.getTitle("downloadFileDialog"));
      setResizable(true);

      try {
        populate();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The dialog is centred over the given frame, or over its own parent when the frame is null.
      // Resizing is turned off only after placement.
      Frame f = null;

      if (frame == null) {
        f = (Frame) getParent();
      } else {
        f = frame;
      }

      DialogPlacer.center(f, this);
      setResizable(false);
    }

    @Override
    public void populate() throws Exception {
      buildPanel();
      pack();

      browseButton.addActionListener(this);

    }

    void buildPanel() throws Exception {
      JPanel panel1 = new JPanel(new GridBagLayout());

      addToCenter(panel1, "Center");

      JTextArea fileHelp = new JTextArea(messages.getMessage("downloadHelp"));
      fileHelp.setEditable(false);
      fileHelp.setBackground(UIManager.getColor("Label.background"));

      panel1.add(fileHelp, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(5, 10, 3, 2), 0, 0));
      panel1.add(fileField, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(5, 10, 3, 2), 0, 0));

      browseButton.setMargin(new Insets(0, 0, 0, 0));
      panel1.add(browseButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
          new Insets(10, 0, 10, 10), 0, 0));

    }

    @Override
    public void actionPerformed(ActionEvent evt) {

      Object obj = evt.getSource();
      String cmd = evt.getActionCommand();

      // Buttons are told apart by action command, but the browse button is matched by source
      // object, because it has no command of its own in this dialog.
      if (cmd.equals("ok")) {
        valid = true;
        setVisible(false);
      } else if (cmd.equals("cancel")) {
        setVisible(false);
      } else if (obj == browseButton) {
        ExtensionFileChooser fileSelect = new ExtensionFileChooser();
        fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int result = fileSelect.showOpenDialog(PrinterDataBase.this.frame);

        File file = fileSelect.getSelectedFile();

        if ((result == JFileChooser.APPROVE_OPTION) && (file != null) && (file.getName() != null)) {
          setName(file.getPath());
        }
      }
      else if (cmd.equals("test")) {
        String filename = getName();
        showFileType(filename);
      }
      // File->EFC For Efc
      else if (cmd.equals("efc")) {
        writeDownloadFile(true);
      }
      // File->PrinterFlash for Efc
      else if (cmd.equals("printerflash")) {
        writeDownloadFile(false);
      }

    }

    @Override
    public String getName() {
      return (fileField.getText());
    }

    @Override
    public void setName(String name) {
      fileField.setText(name);
    }

    /**
     * Uses the first font name listed in the file and reads that font's bytes. The 4 bytes at
     * offset 68 become the magic string, so the data must be at least 72 bytes long. The result,
     * with header mode 2 for EFC and 1 otherwise, is written back over the same file. Write errors
     * are ignored.
     */
    private void writeDownloadFile(boolean p_isForEfc) {
      int i = 0;
      byte[] byte_magic = new byte[4];
      String filepath = null;

      File file = null;
      Vector vFontNames = null;

      filepath = getName();

      file = new File(filepath);

      vFontNames = FontFile.listFontNames(file);
      byte[] valuez = FontFile.readFontBytes(getName(), (String) vFontNames.get(i));

      // the 4 magic bytes start at offset 68
      System.arraycopy(valuez, 68, byte_magic, 0, 4);

      String magicString = new String(byte_magic);

      byte valueBE = 65;
      FlashImage fi = new FlashImage((String) vFontNames.get(i), magicString, valuez, valueBE);

      if (p_isForEfc) {
        fi.applyHeaderMode(2);
      } else {
        fi.applyHeaderMode(1);
      }

      FileOutputStream fos;
      try {
        fos = new FileOutputStream(file);

        fos.write(fi.getBytesWithHeader());
        fos.close();
      } catch (FileNotFoundException e) {
      } catch (IOException e) {
      }

    }

    public void showFileType(String filenm) {
      // The detected type is used as an index into TYPE_NAMES, so it must be a valid position in
      // that array.
      int filetype = ConfigAwareFileDetector.detectExistingType(filenm);
      String typeMsg = ConfigAwareFileDetector.TYPE_NAMES[filetype];

      JOptionPane.showMessageDialog(PrinterDataBase.this.frame, "Filetype = " + typeMsg, "Download File Test",
          JOptionPane.INFORMATION_MESSAGE);

    }

  };

}

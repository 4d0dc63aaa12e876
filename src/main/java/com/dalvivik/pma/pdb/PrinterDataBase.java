/*
 * Keeps the printer database as a Swing tree of PrinterTree nodes held in treeControl's
 * DefaultTreeModel. It builds a fresh tree, loads one from XML or from an older gzip-serialized
 * form, flattens it back to XML, and supports editing, cut/copy/paste, sorting and lookups of
 * printers by name or IP. Nodes carry a numeric type: type-1 nodes act as folders, and type-2
 * nodes carry PrinterProperties, which the attach methods turn into PdbPrinter, PrinterController
 * or session objects. As a CommDriver observer it reacts to USB port events by scheduling timed
 * probes that add or refresh USB printer nodes. Lookups start from getRoot() or the current
 * selection, so newTree, loadTree or setXMLdata must install a model first.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.lib.io.CommDriver;
import com.dalvivik.lib.io.CommPortEvent;
import com.dalvivik.lib.io.CommPortIdentifier;
import com.dalvivik.lib.io.PortInUseException;
import com.dalvivik.lib.io.USBPort;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PropertyEditor;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.AccessLock;
import com.dalvivik.pma.util.DownloadFileUtils;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Observer receives CommPortEvent notifications from CommDriver in update. TreeExpansionListener
 * keeps each node's collapsed flag in line with the view, and insertNodes reads that flag back
 * when a saved tree is rebuilt.
 */
public class PrinterDataBase implements PrinterTreeConstants, Observer, TreeExpansionListener {

	/**
	 * Client properties on treeControl double as a map from USB device to printer. The key is this
	 * prefix followed by the device ID, and the value is the PrinterProperties of the USB printer
	 * bound to that device, or null once cleared. populateUSB, cutTree and update clear entries,
	 * checkUsbDevice fills them, and update reads them to mark a device unavailable.
	 */
	private static final String CLIENT_PROPERTY_USB_DEVICE = "USB_DEVICE";

	/**
	 * Holds the PdbPrinter objects registered through addOpenPrinter and dropped through
	 * removeOpenPrinter. attachPrinter(String) refuses names already present here, getOpenPrinter
	 * looks up by exact name, and editNode refuses to edit a printer found here while it is
	 * connected.
	 */
	private Vector openPrinters = new Vector();
	// session controllers opened by attachPrinter(String, JFrame)
	private Vector openControllers = new Vector();

	/**
	 * Holds copies, not live nodes: cutSelectionFromTree and copyTree put a clone of each chosen
	 * node under a fresh unattached PrinterTree. pasteTree and insertTree clone those children
	 * again, so one clipboard can be pasted any number of times. The previous content is passed to
	 * disposeTree before it is replaced.
	 */
	protected PrinterTree treeClipboard = null;
	public ProductFrame frame = null;
	public DataBaseTree treeControl = null;
	/**
	 * Path the tree belongs to: newTree and loadTree set it, saveTree writes the XML there, and
	 * the root node's text is set to it.
	 */
	public String filename = null;
	/**
	 * Read by updateTreeViewLevel: true collapses everything below the root's children except the
	 * parent of the selection, and false expands the whole tree.
	 */
	public boolean singleLevel = false;
	/**
	 * Set after a load in the old serialized form, so checkSaveFormat asks before the file is
	 * written in the new form; newTree and an XML load clear it.
	 */
	private boolean oldFormat = false;
	private ResourceHandler resources = ProductFrame.resources;
	/**
	 * Flag behind setExclusiveAccess; it is true while a caller holds it.
	 */
	private boolean exclusiveAccess = false;
	/**
	 * Running index shared by the XML pair. getXMLdata resets it and identifyNodes hands out IDs
	 * from it; setXMLdata resets it and insertNodes reads the flat list in that same order. The
	 * two must not interleave, since both advance it.
	 */
	private int nodeID = 0;
	/**
	 * Taken and released only through getPdbLock and unlockPdbLock; no method here takes it
	 * itself.
	 */
	private AccessLock pdbLock = new AccessLock();

	/**
	 * Wires up the tree view: the node renderer, angled connecting lines, tooltips, image loading,
	 * and this object as expansion listener.
	 */
	public PrinterDataBase(ProductFrame frame) {
		this.frame = frame;
		treeControl = new DataBaseTree(this);
		treeControl.addTreeExpansionListener(this);
		treeControl.setCellRenderer(new DataBaseRenderer(this));
		treeControl.putClientProperty("JTree.lineStyle", "Angled");
		TreeImages.LOAD_IMAGES();
		ToolTipManager.sharedInstance().registerComponent(treeControl);
		// From here on update is called for comm port events, including USB plug and state
		// changes.
		CommDriver.addObserver(this);
	}

	/**
	 * Prints the text of each type-2 node in the selection. getSelections(2) expands a selected
	 * folder into every printer below it, so one folder selection can print many lines.
	 */
	public void test() {
		Enumeration enumList = getSelections(2).elements();
		while (enumList.hasMoreElements()) {
			PrinterTree nextNode = (PrinterTree)enumList.nextElement();
			System.out.println(getText(nextNode));
		}
	}

	/**
	 * Picks the first free numbered name: with "<label> 1" and "<label> 2" already present, the
	 * loop stops at count 3. findPrinterByName tests every node, so the search covers the whole
	 * tree. The node goes under the lead selection, or under the root when nothing is selected.
	 */
	public void newPrinter() {
		String newName = resources.getLabel("newPrinter") + " 1";
		int newCount = 1;

		PrinterTree root = getRoot();
		while (findPrinterByName(root, newName) != null) {
			newCount++;
			newName = resources.getLabel("newPrinter") + " " + newCount;
		}

		PrinterTree node = addChild(2, newName);
		// addChild already gave the node empty properties; they are replaced here so that the
		// properties carry the new name.
		node.printerProperties = new PrinterProperties();
		node.printerProperties.setName(newName);
		refresh(node);
	}

    /**
     * Unlike newPrinter(), the node text is the bare label with no number and no uniqueness check,
     * and the properties carry no name. Insertion goes through treeControl.insertNode rather than
     * straight into the model.
     */
    public PrinterTree newPrinter(PrinterTree parent) {
        PrinterTree node = null;

        node = addChildSynchronously(parent, 2, resources.getLabel("newPrinter"));
        node.printerProperties = new PrinterProperties();

        return node;
    }
    
	/**
	 * For type 2 the name is a printer name, and only that node's address is compared. For any
	 * other type the name is matched against folder texts, and only the first folder in preorder
	 * with that text is searched, covering inactive printers and those in subfolders. Addresses
	 * are compared by the values PpmUtils.getIp derives from the two strings. Returns false when
	 * nothing matches.
	 */
	public boolean isIPFound(int type, String name, String ipAddr) {
		PrinterTree folder = null;
		PrinterTree node = null;
		Vector container = new Vector();

		if (type != 2) {
			findNodes(getRoot(), container, 1);
			Enumeration folders = container.elements();
			String compareIP = "";
			while (folders.hasMoreElements()) {
				folder = (PrinterTree)folders.nextElement();
				String folderName = folder.getText();
				if (folderName.equals(name)) {
					PdbPrinter[] printers = getPrinters(folder, false, false);
					for (int i = 0; i < printers.length; i++) {
						compareIP = printers[i].getIpAddress();
						if ( PpmUtils.getIp(ipAddr) == PpmUtils.getIp(compareIP)) {
							return true;
						}
					}
					break;
				}
			}
		} else {
			node = findPrinterByName(getRoot(), name);
			if (node != null) {
				String compareIP = node.getPrinterProperties().getIpAddress();
				if ( PpmUtils.getIp(ipAddr) == PpmUtils.getIp(compareIP)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the empty string, not null, when no printer has the address.
	 */
	public String findPrinterName(String ipAddr) {
		PdbPrinter printer = findPrinterByIp(ipAddr);
		if(printer == null) {
			return "";
		}
		return printer.getName();
	}

	public PrinterProperties findPrinterProperties(String ipAddr) {
		PdbPrinter printer = findPrinterByIp(ipAddr);
		if (printer == null) {
			return null;
		}

		return (printer.getPrinterProperties());
	}

	/**
	 * Builds fresh PdbPrinter wrappers for every printer under the root, active or not, one per
	 * distinct name. It returns the first in preorder whose address matches, or null when none
	 * does. The result is a new object, not one of the open printers.
	 */
	public PdbPrinter findPrinterByIp(String ipAddr) {

		PdbPrinter printer = null;
		String compareIP = "";

		PdbPrinter[] printers = getPrinters(getRoot(), false, false);

		for (int i = 0; i < printers.length; i++) {
			compareIP = printers[i].getIpAddress();

			if (PpmUtils.getIp(ipAddr) == PpmUtils.getIp(compareIP)) {
				printer = printers[i];
				break;
			}
		}

		return printer;
	}

	/**
	 * Scans type-1 nodes in preorder from the root. The root itself is a candidate, since newTree
	 * gives it type 1 with the file path as text. The flag is needed because folder still holds
	 * the last visited node when the loop ends without a match.
	 */
	public PrinterTree findFolder(String name) {

		PrinterTree folder = null;
		boolean foundFolder = false;
		Vector folderNodes = new Vector();

		findNodes(getRoot(), folderNodes, 1);
		Enumeration folders = folderNodes.elements();

		while (folders.hasMoreElements()) {
			folder = (PrinterTree)folders.nextElement();
			String folderName = folder.getText();

			if (folderName.equals(name)) {
				foundFolder = true;
				break;
			}
		}

		if (! foundFolder) {
			folder = null;
		}
		return folder;
	}

	/**
	 * With a start node, findNodes also walks the start node's later siblings and their subtrees,
	 * not only its own subtree; a null start means the whole tree. Names come back in preorder and
	 * may repeat.
	 */
	public Vector getFolderNames(PrinterTree startNode) {

		Vector folderNodes = new Vector();
		Vector folderNames = new Vector();

		PrinterTree folder = null;

		if (startNode == null) {
			findNodes(getRoot(), folderNodes, 1);
		} else {
			findNodes(startNode, folderNodes, 1);
		}

		Enumeration folders = folderNodes.elements();
		while (folders.hasMoreElements()) {
			folder = (PrinterTree)folders.nextElement();
			folderNames.addElement(folder.getText());
		}

		return folderNames;
	}

	/**
	 * The printers come from the first type-1 node findNodes reaches. When the root has type 1, as
	 * newTree sets it, that node is the root, so the names cover the whole tree, one per distinct
	 * name. At least one type-1 node must exist, or nextElement throws. editNode passes the result
	 * as the names in use.
	 */
	public Vector getPrinterNames(PrinterTree startNode) {

		Vector folderNodes = new Vector();
		PrinterTree folder = null;
		Vector printerNames = new Vector();

		if (startNode == null) {
			findNodes(getRoot(), folderNodes, 1);
		} else {
			findNodes(startNode, folderNodes, 1);
		}
		Enumeration folders = folderNodes.elements();
		folder = (PrinterTree)folders.nextElement();
		PdbPrinter[] printers = getPrinters(folder, false, false);

		for (int i = 0; i < printers.length; i++) {
			printerNames.addElement(printers[i].getName());
		}

		return printerNames;
	}

	/**
	 * Builds a PdbPrinter for the named tree printer while holding exclusive access. It gives up
	 * when a printer of that name is already in openPrinters, when the tree has no such printer,
	 * or when an open printer's address equals this node's interface link. These cases throw
	 * inside the try and are swallowed; the not-found and shared-link cases return null. The new
	 * printer is not added to openPrinters here.
	 */
	public PdbPrinter attachPrinter(String name) {
		PdbPrinter printer = null;
		PrinterTree node = null;
		String onString = " " + resources.getLabel("on") + " ";

		try {
			setExclusiveAccess(true);

			Enumeration printers = openPrinters.elements();
			while (printers.hasMoreElements()) {
				printer = (PdbPrinter)printers.nextElement();

				if (name.equals(printer.getName())) {
					throw (new Exception("Printer already open."));
				}
			}

			node = findPrinterByName(getRoot(), name);

			if (node == null) {
				printer = null;
				throw (new Exception("Printernode not found."));
			}

			// An empty link skips the check. Otherwise each open printer's address is compared
			// with the link, and a match shows a status line on the frame before failing.
			String otherIP = node.getPrinterProperties().getInterfaceLink();

			if (! otherIP.equals("")) {
				printers = openPrinters.elements();
				while (printers.hasMoreElements()) {
					printer = (PdbPrinter)printers.nextElement();
					if (otherIP.equals(printer.getIpAddress())) {
						frame.showStatus(onString + node.getPrinterName(), new String[] {
								resources.getLabel("multipleIPs") + '\n'}, false, true, 0);
						printer = null;
						throw (new Exception(resources.getLabel("multipleIPs")));
					}
				}
			}

			// Lease time, OEM IDs and compatible versions come from the frame, so each attached
			// printer starts with the frame's current values; this object and the frame both
			// observe it.
			printer = new PdbPrinter(node.getPrinterProperties());

			printer.setLeaseTime(frame.getLeaseTime());
			printer.setAllowedOEMID(frame.getAllowedOEMID());
			printer.setOEMCfgID(frame.getOEMCfgID());
			printer.setCompatibleVersions(frame.getCompatibleVersions());
			printer.addObserver(this);
			printer.addObserver(frame);
		} catch (Exception e) {}
		finally {
			setExclusiveAccess(false);
		}
		return printer;
	}

	/**
	 * The older windows' form: the named printer opened through its own session controller, or
	 * null when the tree has no such printer or it does not connect. A printer already opened this
	 * way is shared (its open count goes up); releasePrinter(PrinterController) gives it back.
	 */
	public PrinterController attachPrinter(String name, JFrame master) {
		// Exclusive access is taken before the search, so the check for an existing controller and
		// the insertion of a new one happen under one hold. The finally releases it on each of the
		// four return paths.
		setExclusiveAccess(true);
		try {
			for (int i = 0; i < openControllers.size(); i++) {
				PrinterController pc = (PrinterController) openControllers.elementAt(i);
				if (name.equals(pc.getName2())) {
					pc.incrementOpenCount();
					return pc;
				}
			}
			PrinterTree node = findPrinterByName(getRoot(), name);
			if (node == null) {
				return null;
			}
			// The controller gets a new properties object filled from the node's settings by
			// sessionProperties, not the node's own properties object.
			PrinterController printer = new PrinterController(frame);
			printer.setProperties(sessionProperties(node.getPrinterProperties()));
			printer.setDataBase(this);
			printer.setName(name);
			// with a master window, a cancelable "connecting" box shows while the session opens
			CancelableDialog dlg = (master == null) ? null : new CancelableDialog(master,
					ProductFrame.resources.getTitle("connecting") + " [" + name + "]",
					ProductFrame.resources.getMessage("connecting"), printer);
			// The dialog is disposed whether connect succeeds or not. Only a connected controller
			// is added to openControllers, so a failed attempt leaves no entry and the next call
			// tries afresh.
			boolean connected = printer.connect();
			if (dlg != null) {
				dlg.dispose();
			}
			if (!connected) {
				return null;
			}
			openControllers.addElement(printer);
			return printer;
		} finally {
			setExclusiveAccess(false);
		}
	}

	/**
	 * The controller leaves openControllers only when its release() returns true. Otherwise it
	 * stays listed, and later attachPrinter calls for that name keep reusing it.
	 */
	public void releasePrinter(PrinterController pc) {
		setExclusiveAccess(true);
		if (pc.release()) {
			openControllers.removeElement(pc);
		}
		setExclusiveAccess(false);
	}

	/**
	 * The 011 windows' form: the named tree printer as a status.PrinterSession, which connects
	 * when its first job attaches; null when the tree has no such printer.
	 */
	public com.dalvivik.pma.status.PrinterSession attachSession(String name) {
		// No connection is made here; the session gets a fresh settings object from
		// sessionSettings.
		PrinterTree node = findPrinterByName(getRoot(), name);
		if (node == null) {
			return null;
		}
		return new com.dalvivik.pma.status.PrinterSession(sessionSettings(node.getPrinterProperties()));
	}

	// a node's connection settings in the 011 windows' form (status.PrinterSettings)
	public static com.dalvivik.pma.status.PrinterSettings sessionSettings(PrinterProperties p) {
		// Carries the name, description, passwords, access method, address, TCP port and the two
		// timeouts. Unlike attachEventSession and sessionProperties, it carries no download mode,
		// serial or modem settings.
		com.dalvivik.pma.status.PrinterSettings s = new com.dalvivik.pma.status.PrinterSettings();
		s.setPrinterName(p.getName());
		s.setDescription(p.getDescription());
		s.setUserPassword(p.getUserPassword());
		s.setRootPassword(p.getRootPassword());
		s.setRootPasswordEnabled(p.getRootPasswordEnabled());
		s.setAccessMethod(p.getAccessMethod());
		s.setIpAddress(p.getIpAddress());
		s.setTcpPort(p.getTcpPort());
		s.setTimeOut(p.getTimeOut());
		s.setDownloadTimeout(p.getDownloadTimeout());
		return s;
	}

	/**
	 * The 004 tool windows' form (CST and GPIO managers): the named tree printer as an
	 * event.PrinterSession over its stored settings; null when the tree has no such printer.
	 */
	public com.dalvivik.pma.event.PrinterSession attachEventSession(String name) {
		PrinterTree node = findPrinterByName(getRoot(), name);
		if (node == null) {
			return null;
		}
		PrinterProperties p = node.getPrinterProperties();
		// Also fills the telnet and guest passwords, download mode, serial and modem settings; the
		// session timeout is taken from the node's download initial delay.
		com.dalvivik.pma.event.PrinterConfig c = new com.dalvivik.pma.event.PrinterConfig();
		c.setPrinterName(p.getName());
		c.setDescription(p.getDescription());
		c.setUserPassword(p.getUserPassword());
		c.setRootPassword(p.getRootPassword());
		c.setTelnetRootPassword(p.getTelnetRootPassword());
		c.setGuestPassword(p.getGuestPassword());
		c.setRootPasswordEnabled(p.getRootPasswordEnabled());
		c.setAccessMethod(p.getAccessMethod());
		c.setIpAddress(p.getIpAddress());
		c.setTcpPort(p.getTcpPort());
		c.setTimeOut(p.getTimeOut());
		c.setDownloadMode(p.getDownloadMode());
		c.setDownloadTimeout(p.getDownloadTimeout());
		c.setSessionTimeout(p.getDownloadInitialDelay());
		c.setSerialSettings(p.getSerialSettings());
		c.setModemProperties(p.getModemProps());
		return new com.dalvivik.pma.event.PrinterSession(c);
	}

	// a node's connection settings in the session controller's properties form
	private static com.dalvivik.pma.pdb.PrinterProperties sessionProperties(PrinterProperties node) {
		// Inside this class the simple name PrinterProperties means the imported
		// com.dalvivik.pma.device type, because a single-type import shadows a class of the same
		// name in the class's own package. The fully qualified name is needed to reach the pdb
		// type. The result carries mode, serial and modem settings but not the telnet or guest
		// passwords.
		com.dalvivik.pma.pdb.PrinterProperties p = new com.dalvivik.pma.pdb.PrinterProperties();
		p.setName(node.getName());
		p.setDescription(node.getDescription());
		p.setUserPassword(node.getUserPassword());
		p.setRootPassword(node.getRootPassword());
		p.setRootPasswordEnabled(node.getRootPasswordEnabled());
		p.setAccessMethod(node.getAccessMethod());
		p.setIpAddress(node.getIpAddress());
		p.setTcpPort(node.getTcpPort());
		p.setTimeOut(node.getTimeOut());
		p.setDownloadMode(node.getDownloadMode());
		p.setDownloadTimeout(node.getDownloadTimeout());
		p.setSerialSettings(node.getSerialSettings());
		p.setModemProps(node.getModemProps());
		return p;
	}

	/**
	 * Acquiring polls every 100 ms until the flag is clear and then sets it; releasing clears it
	 * unconditionally. The flag is not reentrant: a holder that asks again waits forever.
	 */
	protected void setExclusiveAccess(boolean wantAccess) {
		if (! wantAccess) {
			exclusiveAccess = false;
		} else {
			while (exclusiveAccess) {
				PpmUtils.pause(100);
			}
			exclusiveAccess = true;
		}
	}

	/**
	 * Disposes from a snapshot of openPrinters, so the loop is unaffected if dispose removes
	 * printers from that list.
	 */
	public void closeAllOpenPrinters() {
		Vector printers = new Vector();
		int printerCount = 0;

		Enumeration enumList = openPrinters.elements();
		while (enumList.hasMoreElements()) {
			printers.addElement(enumList.nextElement());
			printerCount++;
		}
		for (int i = 0; i < printerCount; i++) {
			((PdbPrinter)printers.elementAt(i)).dispose();
		}
	}

	/**
	 * Returns true only when the lead selection exists and has type 2; otherwise it shows an error
	 * box on the given frame and returns false. Only the lead path counts, not the rest of a
	 * multiple selection.
	 */
	public boolean mustBePrinterSelection(Frame frame) {
		if ( (getSelection() != null) && getSelection().getType() == 2) {
			return (true);
		} else {
			JOptionPane.showMessageDialog(frame, resources.getMessage("selectPrinter"),
										  resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			return (false);
		}
	}

	/**
	 * Requires a selection: a null from getSelection() makes this throw. The result is whatever
	 * attachPrinter(String) returns.
	 */
	public PdbPrinter mustAttachPrinterSelection() {
		PdbPrinter printer = attachPrinter(getSelection().getPrinterName());
		return printer;
	}

	public boolean isPrinterOpen(PdbPrinter printer) {
		return openPrinters.contains(printer);
	}

	public void addOpenPrinter(PdbPrinter printer) {
		openPrinters.addElement(printer);
	}

	public void removeOpenPrinter(PdbPrinter printer) {
		openPrinters.remove(printer);
	}

	/**
	 * Returns the first open printer whose name is exactly equal, or null.
	 */
	public PdbPrinter getOpenPrinter(String printerName) {
		Enumeration printers = openPrinters.elements();

		while (printers.hasMoreElements()) {
			PdbPrinter printer = (PdbPrinter)printers.nextElement();
			if (printerName.equals(printer.getName())) {
				return printer;
			}
		}
		return null;
	}

	public String getText(PrinterTree node) {
		return node.getText();
	}

	/**
	 * A node counts as active only if it and each ancestor up to the root have the active flag
	 * set. A printer under a folder toggled off is inactive although its own flag is still true. A
	 * null node is inactive.
	 */
	public boolean isActive(PrinterTree node) {
		if (node == null) {
			return false;
		}

		while (node != null) {
			if (! node.active) {
				return false;
			}
			node = (PrinterTree)node.getParent();
		}
		return true;
	}

    /**
     * nodeChanged must run on the event thread. From any other thread it is queued with
     * invokeLater, so the repaint can happen after this method returns. With no model, nothing is
     * done.
     */
    public void refresh(PrinterTree node) {

        final PrinterTree fNode = node;
        final DefaultTreeModel treeModel = getModel();

        if(treeModel == null) return;

        if (SwingUtilities.isEventDispatchThread()) {
            treeModel.nodeChanged(fNode);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    treeModel.nodeChanged(fNode);
                }
            });
        }
    }

	/**
	 * Installs a new DefaultTreeModel around the given root; null keeps the current model.
	 */
	private void setTreeProperties(PrinterTree newRoot) {
		if (newRoot != null) {
			treeControl.setModel(new DefaultTreeModel(newRoot));
		}
	}

	/**
	 * For each port of type 6, the device's mapping entry is cleared first, so no entry still
	 * points at properties from an earlier scan or tree. A port whose getState(1) holds is then
	 * probed, but only when USB is enabled in the global preferences. The probe runs on a timer,
	 * so new USB nodes appear later, not when this method returns.
	 */
	private void populateUSB() {
		Iterator<CommPortIdentifier> iterator = CommPortIdentifier.getPortIdentifiers(6);
		while (iterator.hasNext()) {
			CommPortIdentifier cpi = iterator.next();

			// Clear the client property entry of the tree whose key is this device ID.
			treeControl.putClientProperty(CLIENT_PROPERTY_USB_DEVICE + cpi.getDeviceId(), null);

			if (cpi.getState(1)) {
				if (getGlobalPrefs().usbEnabled == true) {
					checkUsbDevice(cpi);
				}
			}
		}
	}

	/**
	 * The row height is recomputed from the renderer's preferred size so that rows fit the new
	 * font; without a tree, nothing changes.
	 */
	public void setTreeFontProperties(String fontName, int fontSize) {
		if (treeControl != null) {
			DataBaseRenderer treeRenderer = (DataBaseRenderer)treeControl.getCellRenderer();
			treeRenderer.setFont(fontName, fontSize);
			treeControl.setRowHeight(treeRenderer.getPreferredSize().height);
			treeControl.invalidate();
			treeControl.repaint();
		}
	}

	/**
	 * A new tree is a type-1 root whose text is the given name, with one type-2 child "P1" holding
	 * fresh properties. USB probes are then scheduled and the root is expanded.
	 */
	public void newTree(String name) {
		PrinterTree root = new PrinterTree();
		filename = name;
		root.type = 1;
		root.text = filename;

		setTreeProperties(root);
		root = getRoot();

		addChild(root, 2, "P1");
		populateUSB();
		treeControl.expandPath(new TreePath(root.getPath()));
		oldFormat = false;
	}

	/**
	 * Rebuilds old-format children from their own link fields. Each node in the sibling chain is
	 * appended to its stored parent through the model, the parent's row is expanded unless the
	 * node was saved collapsed, and the node's first child is handled recursively. Parents are
	 * inserted before their children, which insertNodeInto needs.
	 */
	public void insertOldNode(PrinterTree node) {
		for (; node != null; node = node.nextSibling) {
			node.setAllowsChildren(true);
			getModel().insertNodeInto(node, node.parent, node.parent.getChildCount());

			if (!node.collapsed) {
				treeControl.expandRow(treeControl.getRowForPath(new TreePath(node.parent.getPath())));
			}

			if (node.firstChild != null) {
				insertOldNode(node.firstChild);
			}
		}
	}

	/**
	 * The deserialized root becomes the model root directly; only its descendants are re-inserted,
	 * through insertOldNode.
	 */
	public void createOldTree(PrinterTree tree) {
		setTreeProperties(tree);
		tree.setAllowsChildren(true);
		if (tree.firstChild != null) {
			insertOldNode(tree.firstChild);
			treeControl.expandPath(treeControl.getPathForRow(0));
		}
		populateUSB();
	}

	/**
	 * Rebuilds one sibling run from the flat preorder list, taking entries in order with nodeID.
	 * The stored IDs are only tested against -1, so the list order must match the order getXMLdata
	 * wrote. Example: for the list root, A, A1, B, where A has a child and a next sibling,
	 * setXMLdata takes root and this call takes A. The recursion takes A1 and returns, since A1
	 * has no sibling, and then B is taken as A's sibling.
	 */
	private void insertNodes(PrinterTree parent, Vector allNodes) {
		PrinterTree node = null;

		node = (PrinterTree)allNodes.elementAt(nodeID++);

		while (node != null) {
			// A printer whose name already exists in the rebuilt tree takes over that node's
			// properties object. Same-named entries thus share one set of settings, which editNode
			// then updates together.
			if (node.getType() == 2) {
				PrinterTree ptr;
				ptr = findPrinterByName(getRoot(), node.getPrinterName());
				if (ptr != null) {
					node.setPrinterProperties(ptr.getPrinterProperties());
				}
				if(node.getPrinterProperties().getAccessMethod() == 6) {
					node.getPrinterProperties().setDescription("USB Attached");
				}
			}

			// The parent's saved collapsed flag decides whether its path is expanded once the
			// child is in.
			getModel().insertNodeInto(node, parent, parent.getChildCount());

			if(! parent.isCollapsed()) {
				treeControl.expandPath(new TreePath(parent.getPath()));
			}

			if (node.getFirstChildID() != -1) {
				insertNodes(node, allNodes);
			}

			if (node.getNextSiblingID() != -1) {
				node = (PrinterTree)allNodes.elementAt(nodeID++);
			} else {
				node = null;
			}
		}
	}

	/**
	 * Element 0 must be the root. It becomes the model root before its children are inserted, and
	 * it is selected at the end.
	 */
	public void setXMLdata(Vector allNodes) {

		nodeID = 0;
		PrinterTree root = (PrinterTree)allNodes.elementAt(nodeID++);

		setTreeProperties(root);

		if (root.getFirstChildID() != -1) {
			insertNodes(root, allNodes);
			treeControl.expandPath(treeControl.getPathForRow(0));
		}

		populateUSB();
		treeControl.setSelectionPath(new TreePath(root.getPath()));
	}

	/**
	 * Restores the root's folder type, its text from filename and its active flag, then repaints
	 * it.
	 */
	public void updateTreeControl() {
		PrinterTree node = getRoot();
		node.type = 1;
		node.text = filename;
		node.active = true;
		refresh(node);
	}

	/**
	 * Only a tree loaded in the old form asks; OK allows the save and cancel refuses it.
	 */
	public boolean checkSaveFormat() {
		boolean okToSave = true;

		if (oldFormat) {
			okToSave = JOptionPane.showConfirmDialog(frame, resources.getMessage("newFormat"),
					resources.getTitle("newFormat"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
		}

		return okToSave;
	}

	/**
	 * Expands bottom-up: children that have children of their own are expanded first, then the
	 * node itself, so the whole subtree ends up open.
	 */
	public void expandSubTrees(PrinterTree node) {
		PrinterTree descendent = null;
		Enumeration descendents = node.children();

		while (descendents.hasMoreElements()) {
			descendent = (PrinterTree)descendents.nextElement();
			if (descendent.getChildCount() > 0) {
				expandSubTrees(descendent);
			}
		}
		treeControl.expandPath(new TreePath(node.getPath()));
	}

	private void expandTree() {
		expandSubTrees(getRoot());
	}

	public void collapseSubTrees(PrinterTree node) {
		PrinterTree descendent = null;
		Enumeration descendents = node.children();

		while (descendents.hasMoreElements()) {
			descendent = (PrinterTree)descendents.nextElement();
			if (descendent.getChildCount() > 0) {
				collapseSubTrees(descendent);
			}
		}
		treeControl.collapsePath(new TreePath(node.getPath()));
	}

	/**
	 * Collapses the subtrees under each of the root's children, leaving the root open. It then
	 * re-expands the selected node's parent and reselects the node so that the selection stays
	 * visible.
	 */
	private void collapseTree() {
		PrinterTree selected = getSelection();

		Enumeration descendents = getRoot().children();
		while (descendents.hasMoreElements()) {
			collapseSubTrees((PrinterTree)descendents.nextElement());
		}
		if (selected != null && ! selected.isRoot()) {
			treeControl.expandPath(new TreePath(((PrinterTree)selected.getParent()).getPath()));
			treeControl.setSelectionPath(new TreePath(selected.getPath()));
		}
	}

	public void updateTreeViewLevel() {
		if (singleLevel) {
			collapseTree();
		} else {
			expandTree();
		}
	}

	/**
	 * Sets up the node as addChild does, but inserts it through treeControl.insertNode instead of
	 * the model; type-2 nodes get empty properties.
	 */
	public PrinterTree addChildSynchronously(PrinterTree parent, int type, String name) {
		PrinterTree node = new PrinterTree();

		if (type == 2) {
			node.printerProperties = new PrinterProperties();
		}
		node.type = type;
		node.text = name;
		treeControl.insertNode(node, parent, true);
		treeControl.expandPath(new TreePath(parent.getPath()));

		return node;
	}

	/**
	 * Appends the new node after the parent's last child.
	 */
	public PrinterTree addChild(PrinterTree parent, int type, String name) {
		return addChild(parent, type, name, parent.getChildCount());
	}

	/**
	 * Inserting through the model notifies the view, and the parent is expanded so that the new
	 * node is visible.
	 */
	private PrinterTree addChild(PrinterTree parent, int type, String name, int index) {
		PrinterTree node = new PrinterTree();

		if (type == 2) {
			node.printerProperties = new PrinterProperties();
		}
		node.type = type;
		node.text = name;
		getModel().insertNodeInto(node, parent, index);
		treeControl.expandPath(new TreePath(parent.getPath()));
		return node;
	}

	/**
	 * The parent is the lead selection, whatever its type, or the root when nothing is selected.
	 */
	public PrinterTree addChild(int type, String name) {
		PrinterTree parent = getSelection();

		if (parent == null) {
			parent = getRoot();
		}
		return addChild(parent, type, name);
	}

	/**
	 * Requires an existing printer of that name: otherwise getPrinterPropertiesByName calls
	 * through a null node and throws.
	 */
	public boolean isCompatibleByName(String printerName, int level) {
		PrinterProperties props = getPrinterPropertiesByName(printerName);
		return (props.isCompatible(level));
	}

	public PrinterProperties getPrinterPropertiesByName(String printerName) {
		PrinterTree node = findPrinterByName(getRoot(), printerName);
		return (node.getPrinterProperties());
	}

	/**
	 * Searches depth-first in preorder, testing the node itself before its children. Any node type
	 * whose getPrinterName is equal can match, and the first in tree order wins. The node must not
	 * be null.
	 */
	public PrinterTree findPrinterByName(PrinterTree node, String printerName) {
		if (node.getPrinterName().equals(printerName)) {
			return node;
		}

		if (node.getChildCount() > 0) {
			PrinterTree childNode = (PrinterTree)node.getFirstChild();
			while (childNode != null) {
				PrinterTree foundNode;

				foundNode = findPrinterByName(childNode, printerName);
				if (foundNode != null) {
					return foundNode;
				}
				childNode = (PrinterTree)childNode.getNextSibling();
			}
		}
		return null;
	}

	public Enumeration findPrinters(PrinterTree node) {
		return enumerateNodes(node, 2);
	}

	public Enumeration findStatusNodes(PrinterTree node) {
		return enumerateNodes(node, 8);
	}

	public Enumeration findUpgradeNodes(PrinterTree node) {
		return enumerateNodes(node, 3);
	}

	/**
	 * Tests the node itself, then hands its first child to findNodes, which walks that child's
	 * siblings too. This covers the node's whole subtree but not the node's own siblings. Results
	 * come from a snapshot vector, so the caller may remove nodes while enumerating.
	 */
	public Enumeration enumerateNodes(PrinterTree node, int type) {
		Vector nodes = new Vector();

		if (node != null) {
			if (node.type == type) {
				nodes.addElement(node);
			}
			if (node.getChildCount() > 0) {
				findNodes((PrinterTree)node.getFirstChild(), nodes, type);
			}
		}
		return nodes.elements();
	}

	public PdbPrinter[] getPrinters(PrinterTree node) {
		return getPrinters(node, true);
	}

	/**
	 * Only active printers are resolved, each through InetAddress.getByName, which can block on a
	 * name lookup. Keying by the address string drops duplicates, and unresolvable addresses are
	 * logged and skipped. The array follows the Hashtable's order, not tree order.
	 */
	public InetAddress [] getPrinterAddresses(PrinterTree node) {
		PdbPrinter [] printers = getPrinters(node, true);
		Hashtable ht = new Hashtable();

		for (int i = 0; i < printers.length; i++) {	
			try {
				String ip = printers [i].getIpAddress();
				InetAddress addr = InetAddress.getByName(ip);
				ht.put (ip, addr);
			}
			catch(UnknownHostException uhe) {
				System.out.println("getPrinterAddresses : UnknownHostException = " + uhe.getMessage());	
			}
		}

		InetAddress [] addrs = new InetAddress [ht.size()];
		int i = 0;
		Enumeration enumList = ht.elements();
		while (enumList.hasMoreElements()) {
			addrs [i++] = (InetAddress) enumList.nextElement();
		}

		return addrs;
	}

	public PdbPrinter[] getPrinters(PrinterTree node, boolean checkActiveState) {
		return getPrinters(node, checkActiveState, false);
	}

	/**
	 * With selectedOnly, the node is ignored and the printers come from the selection, where a
	 * selected folder expands to its printers; otherwise all printers under the node are used.
	 * Inactive ones are skipped when checkActiveState is set. Same names collapse to the first
	 * seen, so printer "A" filed in two folders yields one entry.
	 */
	public PdbPrinter[] getPrinters(PrinterTree node, boolean checkActiveState, boolean selectedOnly) {
		Enumeration enumList;
		PdbPrinter printer;
		PrinterTree nextNode;
		Vector printers = new Vector();
		if (selectedOnly) {
			enumList = getSelections(2).elements();
		} else {
			enumList = findPrinters(node);
		}

		while (enumList.hasMoreElements()) {
			nextNode = (PrinterTree)enumList.nextElement();
			if (checkActiveState && ! isActive(nextNode)) {
				continue;
			}
			printer = new PdbPrinter(nextNode.getPrinterProperties());
			
			boolean foundPrinter = false;
			Enumeration printerList = printers.elements();
			while (printerList.hasMoreElements()) {
				PdbPrinter tempPrinter = (PdbPrinter)printerList.nextElement();
				if(tempPrinter.getName().equals(printer.getName())) {
					foundPrinter = true;
					break;
				}
			}
			if (!foundPrinter) {
				printers.addElement(printer);
			}
		}

		PdbPrinter result[] = new PdbPrinter[printers.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = (PdbPrinter)printers.elementAt(i);
		}

		return result;
	}

	/**
	 * Walks the node, its subtree, then each later sibling and its subtree, in preorder; type 9
	 * matches every node.
	 */
	public void findNodes(PrinterTree node, Vector nodes, int type) {
		while (node != null) {
			if (node.type == type || type == 9 ) {
				nodes.addElement(node);
			}

			if (node.getChildCount() > 0) {
				findNodes((PrinterTree)node.getFirstChild(), nodes, type);
			}
			node = (PrinterTree)node.getNextSibling();
		}
	}

	/**
	 * Flattens one sibling run in preorder. Each live node gets the next ID and its current
	 * collapsed state, and a clone of it is added to the list. The next-sibling ID is reset to -1
	 * before cloning, so the clone keeps -1 unless a later sibling links it. Example: a root with
	 * children A and B, where A has child A1, gives IDs root 0, A 1, A1 2 and B 3, with A's clone
	 * linked to child 2 and sibling 3.
	 */
	private PrinterTree identifyNodes(PrinterTree node, Vector allNodes) {
		PrinterTree xmlNode = null;
		PrinterTree firstChild = null;
		PrinterTree prevNode = null;

		while (node != null) {
			node.setID(nodeID++);
			node.setNextSiblingID(-1);
			// The collapsed state is read from the view, not from the node's stored flag.
			node.setCollapsed(treeControl.isCollapsed(new TreePath(node.getPath())));

			xmlNode = (PrinterTree)node.clone();
			allNodes.addElement(xmlNode);

			if (firstChild == null) {
				firstChild = node;
			}

			if (prevNode != null) {
				prevNode.setNextSiblingID(xmlNode.getID());
			}

			xmlNode.setFirstChildID(-1);

			if (node.getChildCount() > 0) {
				PrinterTree fNode = identifyNodes((PrinterTree)node.getFirstChild(), allNodes);
				if (fNode != null) {
					xmlNode.setFirstChildID(fNode.getID());
				}
			}
			prevNode = xmlNode;

			node = (PrinterTree)node.getNextSibling();
		}
		// The live first node is returned because its ID, set before cloning, equals its clone's
		// ID; the caller stores it as its first-child ID.
		return firstChild;
	}

	/**
	 * Resets the counter so that IDs start at 0 with the root. The root has no siblings, so the
	 * whole tree is one run.
	 */
	public Vector getXMLdata() {
		Vector allNodes = new Vector();

		nodeID = 0;
		identifyNodes(getRoot(), allNodes);
		return allNodes;
	}

	/**
	 * Climbs from the node toward the root and returns the first active direct child of the given
	 * type at the nearest level. For a printer under folder F, the printer's own children are
	 * checked first, then F's, then the root's. Returns null when no level has one.
	 */
	public PrinterTree findAssociatedNode( PrinterTree node, int type) {
		PrinterTree target = null;
		PrinterTree[] children;

		while (node != null) {
			children = findChildNodes(node, type);

			if (children.length > 0) {
				target = children[0];
				break;
			}
			node = (PrinterTree)node.getParent();
		}
		return target;
	}

	/**
	 * Gathers each active direct child of the given type at every level from the node up to the
	 * root, nearest level first.
	 */
	public PrinterTree[] findAssociatedNodes(PrinterTree node, int type) {
		PrinterTree[] children;

		Vector vector = new Vector();
		PrinterTree nodes[] = null;

		while (node != null) {
			children = findChildNodes(node, type);

			// add the nodes in the children array to the vector
			for (int i=0; i<children.length; i++)
				vector.add(children[i]);

			node = (PrinterTree)node.getParent();
		}

		// create the array used to return the associated nodes
		nodes = new PrinterTree[vector.size()];

		for (int i=0; i<nodes.length; i++)
			nodes[i] = (PrinterTree)vector.elementAt(i);

		return(vectorToNodeArray(vector));
	}

	/**
	 * Only direct children are checked, and only their own active flag, not their ancestors'
	 * flags.
	 */
	public PrinterTree[] findChildNodes(PrinterTree node, int type) {
		Vector vector = new Vector();
		PrinterTree child = null;

		if (node.getChildCount() > 0) {
			child = (PrinterTree)node.getFirstChild();
			while (child != null) {
				if (child.type == type && child.active) {
					vector.addElement(child);
				}
				child = (PrinterTree)child.getNextSibling();
			}
		}

		return(vectorToNodeArray(vector));
	}

	public static PrinterTree[] vectorToNodeArray(Vector vector) {
		PrinterTree nodes[] = new PrinterTree[vector.size()];
		for (int i=0; i<nodes.length; i++)
			nodes[i] = (PrinterTree)vector.elementAt(i);
		return (nodes);
	}

	/**
	 * Only visible rows are searched, so a printer inside a collapsed folder cannot be found. The
	 * first printer row with that name is selected, and nothing happens when none matches.
	 */
	private void selectPathByName(String name) {

		System.out.println("Trying to find path for " + name + " - visible rowcount = " + treeControl.getRowCount());

		int rowCount = treeControl.getRowCount();
		for (int i=0; i<rowCount; i++) {
			TreePath path = treeControl.getPathForRow(i);
			Object lastComponent = path.getLastPathComponent();
			if (lastComponent instanceof PrinterTree) {
				PrinterTree node = (PrinterTree)lastComponent;
				if (node.getType() == 2) {
					if (name.equals(node.getPrinterName())) {
						treeControl.setSelectionPath(path);
						return;
					}
				}
			}
		}
	}

	/**
	 * A path that has no row, because it is hidden under a collapsed parent or its nodes are no
	 * longer in the model, is replaced by a visible printer row of the same name. Other hidden
	 * paths are ignored.
	 */
	public void setSelectionPath(TreePath path) {
		if (path != null) {
			if (treeControl.getRowForPath(path) == -1) {
				Object lastComponent = path.getLastPathComponent();
				if (lastComponent instanceof PrinterTree &&
						((PrinterTree)lastComponent).getType() == 2 ) {
					selectPathByName(((PrinterTree)lastComponent).getPrinterName());
				}
			} else {
				treeControl.setSelectionPath(path);
			}
		}
	}

	public TreePath getSelectionPath() {
		return treeControl.getSelectionPath();
	}

	/**
	 * Reads only the lead selection path and returns null when nothing is selected.
	 */
	public PrinterTree getSelection() {

		if (treeControl.getSelectionPath() != null) {
			Object lastComponent = treeControl.getSelectionPath().getLastPathComponent();
			if (lastComponent instanceof PrinterTree) {
				return (PrinterTree)lastComponent;
			}
		}
		return null;
	}

	private DefaultTreeModel getModel() {
		return (DefaultTreeModel)treeControl.getModel();
	}

	/**
	 * The model root must be a PrinterTree.
	 */
	public PrinterTree getRoot() {
		return (PrinterTree)getModel().getRoot();
	}

	public PrinterTree[] getSelectionsArray(int type) {
		Vector vector = getSelections(type);
		PrinterTree nodes[] = new PrinterTree[vector.size()];

		for (int i = 0; i < vector.size(); i++) {
			nodes[i] = (PrinterTree)vector.elementAt(i);
		}
		return nodes;
	}

	/**
	 * Works per selected path. For type 2, a selected type-1 or type-6 node contributes every
	 * printer below it. For type 8, a selected folder or printer contributes every type-8 node
	 * below it. Otherwise the node itself is added if its type matches or the requested type is 9.
	 * There is no deduplication, so a folder and a printer inside it that are both selected yield
	 * that printer twice.
	 */
	public Vector getSelections(int type) {
		PrinterTree node;
		TreePath[] selections;
		int selCount;
		Vector nodes = new Vector();

		selCount = treeControl.getSelectionCount();

		if (selCount > 0) {
			Enumeration enumList;
			selections = treeControl.getSelectionPaths();

			for (int i = 0; i < selCount; i++) {
				node = (PrinterTree)selections[i].getLastPathComponent();

				if (node != null) {
					if (type == 2 &&
							(node.type == 1 ||
							 node.type == 6) ) {

						enumList = findPrinters(node);
						while (enumList.hasMoreElements()) {
							nodes.addElement(enumList.nextElement());
						}

					} else {
						if (type == 8 &&
								(node.type == 1 ||
								 node.type == 6 ||
								 node.type == 2) ) {
							enumList = findStatusNodes(node);
							while (enumList.hasMoreElements()) {
								nodes.addElement(enumList.nextElement());
							}

						} else if (node.type == type || type == 9) {
							nodes.addElement(node);
						}
					}
				}
			}

		}
		return nodes;
	}

	/**
	 * Keeps each selected node that is not of type 1 or 6, which includes printers and any other
	 * non-folder type.
	 */
	public Vector getOnlyPrinterSelections() {
		PrinterTree node;
		TreePath[] selections;
		int selCount;
		Vector nodes = new Vector();

		selCount = treeControl.getSelectionCount();

		if (selCount > 0) {
			selections = treeControl.getSelectionPaths();

			for (int i = 0; i < selCount; i++) {
				node = (PrinterTree)selections[i].getLastPathComponent();

				if (node != null && node.type != 1 &&
					node.type != 6) {

					nodes.addElement(node);
				}
			}
		}
		return nodes;
	}

	/**
	 * The root is never toggled. Turning a folder off makes isActive false for everything below
	 * it.
	 */
	public void toggleActive() {
		PrinterTree node = getSelection();

		if (node != null && ! node.isRoot()) {
			node.active = ! node.active;
			refresh(node);
		}
	}

	/**
	 * Folders and type-6 nodes come first, then the other selected nodes; all of them go to the
	 * clipboard as clones and leave the tree.
	 */
	public void cutSelection() {
		Vector folders = getSelections(1);
		Vector prtNetFolders = getSelections(6);
		Vector printers = getOnlyPrinterSelections();
		Vector allSelections = new Vector();

		allSelections.addAll(folders);
		allSelections.addAll(prtNetFolders);
		allSelections.addAll(printers);
		cutSelectionFromTree(allSelections);
	}

	public void copySelection() {
		Vector folders = getSelections(1);
		Vector prtNetFolders = getSelections(6);
		Vector printers = getOnlyPrinterSelections();
		Vector allSelections = new Vector();

		allSelections.addAll(folders);
		allSelections.addAll(prtNetFolders);
		allSelections.addAll(printers);
		copyTree(allSelections);
	}

	public void pasteSelection() {
		pasteTree(getSelection());
	}

	public void insertSelection() {
		insertTree(getSelection());
	}

	/**
	 * The warning is shown only when the preferences ask for it, and cancelling deletes nothing.
	 * Deleted nodes do not go to the clipboard.
	 */
	public void deleteSelection() {
		if (ProductFrame.prefs.showDestructiveWarning) {
			int result = JOptionPane.showConfirmDialog(frame, resources.getMessage("areYouSure"),
					                                   resources.getTitle("deleteEntry"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (result != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// The selected paths are captured once, before any removal, because each cutTree call
		// moves the selection.
		TreePath[] paths = treeControl.getSelectionPaths();

		// Delete all selected nodes, in reverse order
		if (paths != null) {
			for (int i = paths.length - 1; i >= 0; i--) {
				Object lastComponent = paths[i].getLastPathComponent();
				cutTree((PrinterTree)lastComponent, false);
			}
		}
	}

	public void cutTree(PrinterTree node, boolean copyToClipBoard) {
		cutTree(node, copyToClipBoard, false);
	}

	/**
	 * Without force, null and the root are ignored, and a USB printer's device mapping is cleared.
	 * The next selection is chosen before removal, while the node's links still exist: the next
	 * sibling, else the previous sibling, else the parent. Removing the middle one of three
	 * siblings selects the last one.
	 */
	private void cutTree(PrinterTree node, boolean copyToClipBoard, boolean force) {

		if (!force) {
			if (node == null || node.isRoot()) {
				return;
			}

			PrinterProperties props = node.getPrinterProperties();

			// Forget the USB device entry of a removed USB printer.
			if ( props!= null && props.getAccessMethod() == 6) {
				treeControl.putClientProperty(CLIENT_PROPERTY_USB_DEVICE + props.commPortDeviceId, null);
			}
		}

		if (copyToClipBoard) {
			disposeTree(treeClipboard);
			treeClipboard = cloneTree(node);
		}

		PrinterTree newSelection = (PrinterTree)node.getNextSibling();

		if (newSelection == null) {
			newSelection = (PrinterTree)node.getPreviousSibling();
		}
		if (newSelection == null) {
			newSelection = (PrinterTree)node.getParent();
		}
		getModel().removeNodeFromParent(node);
		if (newSelection != null) {
			treeControl.setSelectionPath(new TreePath(newSelection.getPath()));
		}
	}

	/**
	 * Uses the same neighbor choice as cutTree, but removal goes through treeControl.removeNode
	 * and no USB mapping is cleared.
	 */
	public void cutTreeSynchronously(PrinterTree node) {
		if (node == null || node.isRoot()) {
			return;
		}

		PrinterTree newSelection = (PrinterTree)node.getNextSibling();

		if (newSelection == null) {
			newSelection = (PrinterTree)node.getPreviousSibling();
		}
		if (newSelection == null) {
			newSelection = (PrinterTree)node.getParent();
		}

		treeControl.removeNode(node, true);

		if (newSelection != null) {
			treeControl.setSelectionPath(new TreePath(newSelection.getPath()));
		}
	}

	public void deleteTree(PrinterTree node) {
        cutTree(node, false);
	}

	/**
	 * Removes each enumerated node with cutTreeSynchronously. An enumeration from enumerateNodes
	 * comes from a snapshot, so removing nodes while iterating does not disturb it.
	 */
	public void deleteTree(Enumeration enumList) {
		while (enumList.hasMoreElements()) {
			cutTreeSynchronously((PrinterTree)enumList.nextElement());
		}
	}

	/**
	 * An empty list leaves the clipboard as it was. Otherwise the clipboard is replaced by a
	 * holder whose children are clones in list order, and each original non-root node is removed
	 * from the model.
	 */
	public void cutSelectionFromTree(Vector treeNodes) {
		if (treeNodes.size() == 0) {
			return;
		}

		disposeTree(treeClipboard);
		treeClipboard = new PrinterTree();

		int nodeIndex = 0;
		Enumeration e = treeNodes.elements();
		while (e.hasMoreElements()) {
			PrinterTree node  = (PrinterTree)e.nextElement();
			if (node != null && !node.isRoot()) {
				treeClipboard.insert(node.cloneNode(), nodeIndex++);
				getModel().removeNodeFromParent(node);
			}
		}
	}

	/**
	 * Works like cutSelectionFromTree, but nothing is removed and the root may be copied too.
	 */
	public void copyTree(Vector treeNodes) {
		if (treeNodes.size() == 0) {
			return;
		}

		disposeTree(treeClipboard);
		treeClipboard = new PrinterTree();

		int nodeIndex = 0;
		Enumeration e = treeNodes.elements();
		while (e.hasMoreElements()) {
			PrinterTree node  = (PrinterTree)e.nextElement();
			if (node != null) {
				treeClipboard.insert(node.cloneNode(), nodeIndex++);
			}
		}
	}

	/**
	 * Clipboard children are cloned again and inserted as siblings right after the node, in
	 * clipboard order: with the node at index 2 and two clipboard entries, they land at 3 and 4.
	 * When the node is the root, which has no parent, they go to the front of the root's children
	 * instead.
	 */
	public void pasteTree(PrinterTree node) {
		if (node != null && treeClipboard != null) {
			PrinterTree parent = (PrinterTree)node.getParent();
			if (parent != null) {
				for (int i = 0; i < treeClipboard.getChildCount(); i++) {
					PrinterTree newNode = ((PrinterTree)treeClipboard.getChildAt(i)).cloneNode();
					getModel().insertNodeInto(newNode, parent, parent.getIndex(node) + (i + 1));
					expandSubTrees(newNode);
				}
			} else {
				for (int i = 0; i < treeClipboard.getChildCount(); i++) {
					PrinterTree newNode = ((PrinterTree)treeClipboard.getChildAt(i)).cloneNode();
					parent = getRoot();
					getModel().insertNodeInto(newNode, parent, i);
				}
			}
		}
	}

	/**
	 * Clipboard entries are cloned and appended as the last children of the node. On the root this
	 * falls back to pasteTree, which puts them at the front of the root's children.
	 */
	public void insertTree(PrinterTree node) {
		if ((node != null) && (treeClipboard != null)) {
			if (node.getParent() != null) {
				for (int i = 0; i < treeClipboard.getChildCount(); i++) {
					PrinterTree newNode = ((PrinterTree)treeClipboard.getChildAt(i)).cloneNode();
					getModel().insertNodeInto(newNode, node, node.getChildCount());
					treeControl.expandPath(new TreePath(node.getPath()));
					expandSubTrees(newNode);
				}
			} else {
				pasteTree(node);
			}
		}
	}

	public PrinterTree cloneTree(PrinterTree node) {
		if (node == null) {
			return null;
		}
		return node.cloneNode();
	}

	/**
	 * findNodes with type 9 collects every node of the subtree, plus the node's later siblings,
	 * and each one is disposed.
	 */
	public void disposeTree(PrinterTree node) {
		if (node == null) {
			return;
		}

		PrinterTree printerNode;
		Vector nodes = new Vector();

		findNodes(node, nodes, 9);
		Enumeration enumList = nodes.elements();
		while (enumList.hasMoreElements()) {
			printerNode = (PrinterTree)enumList.nextElement();
			printerNode.dispose();
		}
	}

	/**
	 * The root is never edited. Types 0 and 1 take a file path or a folder name, type 2 opens the
	 * property editor, and types 3 and 4 use the download-file and subnet dialogs. The node is
	 * repainted afterwards in every case.
	 */
	public void editNode(PrinterTree node) {
		if (node.getParent() != null) {
			int option = JOptionPane.NO_OPTION;

			switch (node.type) {
				case 0:
					FileHandler filer = new FileHandler("cfg",resources.getLabel("configurationFiles"));
					filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
					option = filer.showOpenDialog(frame);
					File f = filer.getSelectedFile();
					// Only an approved choice of a file replaces the text and marks a change.
					if (option == JFileChooser.APPROVE_OPTION && f != null && f.getName() != null) {
						node.text = f.getPath();
						setChanged();
					}
					break;

				case 1:
					String newName = (String)JOptionPane.showInputDialog(frame, resources.getLabel("folderName"),
							resources.getTitle("folderName"), JOptionPane.QUESTION_MESSAGE, null,
							null, node.text);
					if (newName != null) {
						node.text = newName;
					}
					setChanged();
					break;

				case 2:
					// The editor works on a clone, so a cancelled edit leaves the node's
					// properties untouched.
					PrinterProperties printerProps = (PrinterProperties)node.getPrinterProperties().clone();
					PdbPrinter printer = getOpenPrinter(printerProps.getName());

					// A printer that is open and connected may not be edited.
					if (printer != null && printer.isConnected()) {
						JOptionPane.showMessageDialog(frame, resources.getMessage("changePrinterPrefNotAllowed"),
								                      resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					} else {
						Vector namesInUse = getPrinterNames(getRoot());
						int dialogType = 0;

						// A USB printer gets no advanced parameters
						if(printerProps.getAccessMethod() == 6) {
							dialogType = 0;
						} else {
							if(ProductFrame.getProductType() == 1) {
								dialogType = 15;
							} else {
								dialogType = 15;
							}
						}
						
						frame.setWait(true);
						PropertyEditor pe = new PropertyEditor(frame, printerProps, namesInUse, dialogType);
						frame.setWait(false);
						// isValid() decides whether the edited clone is applied; the open printer,
						// if any, is given the clone as well.
						if (pe.isValid()) {
							setChanged();
							if (printer != null) {
								printer.setPrinterProperties(printerProps);
							}
							// If the name is unchanged, each printer node of that name gets the
							// edited object, keeping shared entries in step; after a rename, only
							// this node gets it. Editing "P1" while two nodes are named "P1"
							// updates both, but renaming one of them to "P2" updates just that
							// one.
							if (node.getPrinterName().equals(printerProps.getName())) {
								Enumeration printers = findPrinters(getRoot());
								while (printers.hasMoreElements()) {
									PrinterTree printerNode = (PrinterTree)printers.nextElement();
									if (printerNode.getPrinterName().equals(printerProps.getName())) {
										printerNode.setPrinterProperties(printerProps);
									}
								}
							} else {
								node.setPrinterProperties(printerProps);
							}
						}
					}
					break;

				case 3:
					// The dialog starts with the current text, and its result is read before the
					// check. The node takes the new text only when the dialog's isValid() holds.
					DownloadFileDialog dlg = new DownloadFileDialog(frame);
					dlg.setName(node.text);
					dlg.setVisible(true);
					String dln = dlg.getName();
					if (! dlg.isValid()) {
						break;
					}
					node.text = dln;
					setChanged();
					break;

				case 4:
					// Follows the same pattern for the subnet dialog: the text changes only when
					// isValid() holds.
					SubnetDialog subnetDlg = new SubnetDialog(frame, resources.getTitle("subnet"));
					subnetDlg.setName(node.text);
					subnetDlg.setVisible(true);
					String name = subnetDlg.getName();
					if (! subnetDlg.isValid()) {
						break;
					}
					node.text = name;
					setChanged();
					break;
					
				default:

					break;
			}
			refresh(node);
		}
	}

	public void setChanged() {
		frame.setChanged();
    }

	public void editSelection() {
		PrinterTree selection = getSelection();

		if (selection == null) {
			JOptionPane.showMessageDialog(frame, resources.getMessage("selectDatabaseItem"),
					                      resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
		} else {
			editNode(selection);
		}
	}

	/**
	 * Needs a selection. Edit and delete are offered for non-root nodes, expand and collapse for
	 * nodes with children, and sort only for type-1 nodes with children. The menu opens at the
	 * mouse position on the tree.
	 */
	public void showPopUpMenu(MouseEvent e) {
		PrinterTree treeNode = getSelection();
		TreePath tPath = treeControl.getSelectionPath();
		JPopupMenu pMenu = null;

		if (tPath != null) {
			pMenu = new JPopupMenu();

			if (getRoot() != treeNode) {
				pMenu.add(new JMenuItem(resources.getAction("edit", treeNode) ));
				pMenu.add(new JMenuItem(resources.getAction("delete", treeNode) ));
			}

			if ( treeNode.getChildCount() > 0 ) {
				pMenu.add( new JSeparator() );
				pMenu.add(new JMenuItem(resources.getAction("expand", treeNode) ));
				pMenu.add(new JMenuItem(resources.getAction("collapse", treeNode) ));

				if(treeNode.getType() == 1) {
					pMenu.add(new JMenuItem(resources.getAction("sort", treeNode)));
				}
			}

			// show menu
			pMenu.show(treeControl, e.getX(), e.getY());
		}
	}

	/**
	 * A missing file returns false with no message. A false result from XmlPdb.load() is taken as
	 * a successful XML load, while true falls back to the old gzip-serialized form. Any exception
	 * shows the invalid-file message and leaves success false. On success, the root text becomes
	 * the file path.
	 */
	public boolean loadTree(File file) {
		boolean success = false;
		if (file != null && file.exists()) {
			try {
				String name = file.getPath();
				XmlPdb x = new XmlPdb(name);
				if (!x.load()) {
					// A null database counts as a failure but shows no message.
					Vector allTreeNodes = x.getDatabase();
					if (allTreeNodes != null) {
						setXMLdata(allTreeNodes);
						filename = name;
						success = true;
						oldFormat = false;
					}
				} else {
					FileInputStream fileIn = new FileInputStream(name);
					GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
					// Class names are checked before resolution, so a stream that names a class
					// outside the allowed prefixes stops with InvalidClassException. The outer
					// catch reports that as an invalid file.
					ObjectInputStream objectIn = new ObjectInputStream(gzipIn) {
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!isDatabaseClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "Unexpected class in database file");
							}
							return super.resolveClass(desc);
						}

						// Proxy classes are checked through each of their interface names.
						protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
							for (int i = 0; i < interfaces.length; i++) {
								if (!isDatabaseClass(interfaces[i])) {
									throw new InvalidClassException(interfaces[i], "Unexpected class in database file");
								}
							}
							return super.resolveProxyClass(interfaces);
						}
					};
					Object loaded = objectIn.readObject();
					objectIn.close();

					// An old pdb file was loaded.
					if (loaded instanceof DataBaseTree) {
						// A whole DataBaseTree goes to the frame's replaceTree, while a
						// PrinterTree root is rebuilt here with its text set to the file path.
						// Both cases mark the old format.
						frame.replaceTree((DataBaseTree)loaded);
						setTreeProperties(null);
						oldFormat = true;
					} else {
						PrinterTree oldTree = (PrinterTree)loaded;
						oldTree.setText(file.getPath());
						createOldTree(oldTree);
						oldFormat = true;
					}
					filename = name;
					treeControl.setSelectionPath(new TreePath(getRoot().getPath()));
					success = true;
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, resources.getMessage("invalidDatabaseFile"),
						                      resources.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
			}
			if (success) {
				getRoot().setText(filename);
			}
		}
		return success;
	}

	/**
	 * Accepts a serialized class name only if it is a java., javax. or com.dalvivik. type; array
	 * names such as "[[Lcom.x.Y;" are stripped of their leading brackets and the L...; wrapper
	 * first, and arrays of a primitive type ("[I", "[[B") are always accepted.
	 */
	public static boolean isDatabaseClass(String className) {
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		// Examples: "[[Lcom.dalvivik.a.B;" becomes "com.dalvivik.a.B" and passes. "[I" becomes
		// "I", which differs from the input, so it passes. A bare "I" is unchanged, falls through
		// to the prefix test and fails. "[Lorg.x.Y;" fails the prefix test.
		if (name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		} else if (name.length() == 1 && !name.equals(className)) {
			// array of a primitive type
			return true;
		}
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("com.dalvivik.");
	}

	/**
	 * Type-6 nodes leave the live tree and status fields are cleared there too, not only in the
	 * saved copy, before the tree is flattened. A true result from XmlPdb.save() is reported as an
	 * error, on the console only.
	 */
	public void saveTree() {
		removeDiscoveredPrinters();
		removeStaleStatus();

		if (new XmlPdb(filename, getXMLdata()).save()) {
			System.out.println("Error during creation/saving printerdatabase file ");
		}
	}

	public ProductPreferences getGlobalPrefs() {
		return frame.getGlobalPrefs();
	}

	/**
	 * Each type-6 node goes through cutTree together with its whole subtree; none of it reaches
	 * the clipboard.
	 */
	public void removeDiscoveredPrinters() {
		// Delete all the unassigned printer folders.
		Enumeration enumList = enumerateNodes(getRoot(), 6);
		while (enumList.hasMoreElements()) {
			deleteTree((PrinterTree)enumList.nextElement());
		}
	}

	/**
	 * Works like removeDiscoveredPrinters but through cutTreeSynchronously.
	 */
	public void removeDiscoveredPrintersSynchronously() {
		Enumeration enumList = enumerateNodes(getRoot(), 6);

		deleteTree(enumList);
	}

	/**
	 * Adds a new type-6 node under the root on each call; an existing one is not reused.
	 */
	public PrinterTree getDiscoveredPrintersFolder() {
		return addChildSynchronously(getRoot(), 6, resources.getLabel("unassignedPrinters"));
	}

	/**
	 * Type-8 nodes get the default label, state 0 and an empty status. Printer nodes get state 0
	 * and an empty status but keep their text.
	 */
	public void removeStaleStatus() {

		PrinterTree node;
		Enumeration enumList = enumerateNodes(getRoot(), 8);

		while (enumList.hasMoreElements()) {
			node = (PrinterTree)enumList.nextElement();
			node.setText(resources.getLabel("newStatline"));
			node.setState(0);
			node.setStatus("");
		}

		enumList = enumerateNodes(getRoot(), 2);

		while (enumList.hasMoreElements()) {
			node = (PrinterTree)enumList.nextElement();
			node.setState(0);
			node.setStatus("");
		}
	}

	/**
	 * Only CommPortEvents from ports of type 6 are handled. Event 0 clears the device's mapping
	 * entry. Event 1 with state true schedules a probe when USB is enabled; with state false it
	 * marks the mapped properties unavailable and changes their description.
	 */
	public void update(Observable o, Object arg) {

		// A USB port event: update the printer that belongs to this port.
		if(arg instanceof CommPortEvent) {

			CommPortEvent cpe = (CommPortEvent)arg;

			CommPortIdentifier cpi = (CommPortIdentifier)cpe.getSource();
 
			int eventId = cpe.getEventId();

			if(cpi.getPortType() == 6) {

				if(eventId == 0) {
					treeControl.putClientProperty(CLIENT_PROPERTY_USB_DEVICE + cpi.getDeviceId(), null);
				}
				else if(eventId == 1) {

					if(cpe.getState()) {
						if (getGlobalPrefs().usbEnabled == true) {
							checkUsbDevice(cpi);
						}

					} else {
						Object clientProperty = treeControl.getClientProperty(CLIENT_PROPERTY_USB_DEVICE + cpi.getDeviceId());
						if (clientProperty instanceof PrinterProperties) {
							((PrinterProperties)clientProperty).setDescription("No Longer Available");
							((PrinterProperties)clientProperty).bIsAvailable = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Probes one device on a one-shot Swing timer after 60000 ms, so the work runs on the event
	 * thread. The serial string is read and matched against USB printer nodes, and the enable byte
	 * decides whether a node is created or refreshed and bound to the device ID. A failure raised
	 * with a message starting "INFO" restarts the timer, so the probe repeats every 60 s. The
	 * device, once obtained, is closed in the finally.
	 */
	private void checkUsbDevice(final CommPortIdentifier cpi) {
		Timer usbDetectTimer = new Timer(60000, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				USBPort device = null;

				Timer timer = (Timer)e.getSource();
				try {
					// When the port's state 1 no longer holds, the probe ends without retrying.
					if (cpi.getState(1)) {

						try {
							// "PDB" is passed as the owner name. A port held elsewhere raises
							// PortInUseException, which becomes an INFO message so that the probe
							// retries.
							device = (USBPort)cpi.getCommPort("PDB");

							if (device == null) {
								throw new Throwable("INFO - Device(" + cpi.getName() + "), could not get instance.");
							}
						} catch (PortInUseException piue) {
							throw new Throwable("INFO - Device(" + cpi.getName() + ") is owned by " + piue.currentOwner + ".");
						}

						try {
							device.open();
						} catch (IOException ioe) {
							if (device != null) {
								device.close();
							}
							throw new Throwable("INFO - " + ioe.getMessage());
						}

						byte[] rBuf = new byte[20];
						boolean bfound = false;
						boolean bEnabled = false;
						int bytesRead = 0;

						if (device != null) {
							// Reads up to 20 bytes with vendor request 1 into rBuf; only the bytes
							// actually read are used.
							bytesRead = device.VendorGet(1, 0, rBuf, 0, rBuf.length);
						}
						if (bytesRead > 0) {

							String sTmpNumber = new String(rBuf, 0, Math.min(bytesRead, rBuf.length));
							// Keeps only characters from 0x20 to 0x7F, so a reply of "AB12"
							// followed by zero bytes becomes "AB12". An empty result becomes
							// "N/A".
							String sNumber = sTmpNumber.replaceAll("[^\\x20-\\x7F]", "");
							if (sNumber == null || sNumber.length() == 0) {
								sNumber = "N/A";
							}
							int i;
							// i stops at the first non-space. Reaching the end means the serial
							// was all spaces, and a single space then serves as the no-serial
							// marker for the naming below.
							for (i = 0; i < sNumber.length() && sNumber.charAt(i) == ' '; i++) {}

							// If sNumber is all spaces
							if (i >= sNumber.length()) {
								sNumber = " ";
							}
							PrinterTree pTree = null;
							PrinterProperties props = null;

							// Looks for an existing type-2 node with access method 6 and the same
							// serial; when one is found, props keeps that node's properties.
							Enumeration enumerateNodes = enumerateNodes(getRoot(), 2);
							while (enumerateNodes.hasMoreElements()) {

								pTree = (PrinterTree)enumerateNodes.nextElement();
								props = pTree.getPrinterProperties();

								if (props != null && props.getAccessMethod() == 6 &&
										props.serialnumber.equals(sNumber)) {

									bfound = true;
									break;
								}
							}
							// Vendor request 0 reads one byte into rBuf. The device counts as
							// enabled only when that byte is 1, and a failed read leaves it
							// disabled.
							bytesRead = device.VendorGet(0, 0, rBuf, 0, 1);
							if (bytesRead > 0) {
								bEnabled = rBuf[0] == 1;
							}

							if (bEnabled) {
								// A device that has no node yet gets a new printer node at index 0
								// of the root, with text "USB_PRINTER"; the properties are named
								// below.
								if (!bfound) {
									PrinterTree newChild = addChild(getRoot(), 2, "USB_PRINTER", 0);
									props = newChild.getPrinterProperties();
									props.serialnumber = sNumber;

									props.setAccessMethod(6);
								}
								// A serial longer than 5 characters keeps only its last 6, so port
								// name X with serial "ABC123456" gives "[X] U_123456". The
								// no-serial marker gives "[X]", or "[USB_Printer]" when the port
								// name is empty. Shorter serials are used whole, so "N/A" gives
								// "[X] U_N/A".
								if (sNumber.length() > 5) {
									props.setName("[" + cpi.getName() + "] U" + "_" + sNumber.substring(sNumber.length() - 6, sNumber.length()));
								} else if (sNumber.length() == 1 && sNumber.charAt(0) == ' ') {

									// Do not have a serial number
									if (cpi.getName().length() > 0) {
										props.setName("[" + cpi.getName() + "]");
									} else {
										props.setName("[" + "USB_Printer" + "]");
									}
								} else {
									if (cpi.getName().length() > 0) {
										props.setName("[" + cpi.getName() + "] U_" + sNumber);
									} else {
										props.setName("[" + "USB_Printer" + "] U_" + sNumber);
									}
								}

								// Describe the printer by its USB device ID
								if (sNumber.length() == 1 && sNumber.charAt(0) == ' ') {

									// Do not have serial number
									props.setDescription((bEnabled ? "" : "!") + "USB" + cpi.getDeviceId());
								} else {

									// We might have a serial number or port name
									props.setDescription((bEnabled ? "" : "!") + "USB" + cpi.getDeviceId() + ", " + sNumber);
								}

								// attachEventSession passes this value on as the session timeout,
								// so USB printers start with 0 there.
								props.setDownloadInitialDelay(0);

								props.commPortDeviceId = cpi.getDeviceId();
								// Binding the properties under the device key lets update mark
								// them unavailable on a state change, and lets cutTree clear the
								// binding when the node is removed.
								treeControl.putClientProperty(CLIENT_PROPERTY_USB_DEVICE + cpi.getDeviceId(), props);

								props.bIsAvailable = true;
							} else {
								// props belongs to the matched node only when bfound is set, hence
								// the guard.
								if (bfound) {
									props.bIsAvailable = false;
								}
								throw new Throwable("INFO - Device not enabled.");
							}
						} else {

							// No response read from device
							throw new Throwable("INFO - Device not responding.");
						}
					}
				} catch (Throwable t) {
					// Only messages starting with "INFO" restart the timer; any other failure ends
					// the probing of this device.
					if (t.getMessage().startsWith("INFO")) {
						timer.restart();
					}
				} finally {
					if (device != null) {
						device.close();
					}
				}
			}
		});
		usbDetectTimer.setRepeats( false );
		usbDetectTimer.start();
	}

	
	
	private String formatSerial(String s) {
		char[] tBuf;
		int i;
		int outPos;

		// format the serial number
		int l = s.length();
		i = ( l/2 - 1 ) + l%2;
		tBuf = new char[i+l];
		outPos = tBuf.length;
		while( l > 1 ) {
			tBuf[--outPos] = s.charAt(--l);
			tBuf[--outPos] = s.charAt(--l);
			tBuf[--outPos] = ':';
		}

		// if there is an odd # of bytes, then copy the last one
		if( l > 0 ) {
			tBuf[--outPos] = s.charAt(--l);
		}

		return( new String(tBuf) );
	}

	// ---------------------------------------------------------------------
	// Interface TreeExpansionListener
	// ---------------------------------------------------------------------

	//---- treeCollapsed -----------------------------------------------------------

	public void treeCollapsed( TreeExpansionEvent tee )
	{
		// Keeps the node's collapsed flag in step with the view; the path's last component must be
		// a PrinterTree.
		PrinterTree node;

		node = (PrinterTree)tee.getPath().getLastPathComponent();
		node.setCollapsed( true );
	}

	//---- treeExpanded ------------------------------------------------------------

	public void treeExpanded( TreeExpansionEvent tee )
	{
		// Clears the flag when the view expands the node, so a later rebuild by insertNodes
		// expands its parent path again.
		PrinterTree node;

		node = (PrinterTree)tee.getPath().getLastPathComponent();
		node.setCollapsed( false );
	}

    /**
     * Delegates to the AccessLock; a caller that gets the lock must release it with unlockPdbLock.
     */
    public boolean getPdbLock(boolean waitForLock) throws Throwable {
        return(pdbLock.getLock(waitForLock));
    }
    
    public void unlockPdbLock() {
        pdbLock.unlock();
    }
    
    /**
     * sortActionPerformed - this function will sort the children of the selected
     * folder so that they are in ascending order.
     */
    public void sortActionPerformed(final ActionEvent e) {

        // Retrieve the node that triggered this action
        PrinterTree pNode = getSelection();
        // Requires a selection; nodes of any type other than 1 are left alone.
        if(pNode.getType() != 1) {
            return;
        }

        //
        // Sort needed if there is more than one child node
        //
        int childCount = pNode.getChildCount();

        // A folder with a single child is already in order.
        if(pNode.getChildCount() > 1) {

            PrinterTree pCurr = null;

            Boolean isSorted = Boolean.TRUE;

            LinkedList<PrinterTree> nodes = new LinkedList<PrinterTree>();

            int idx = 0;
            
            PrinterTree pPrev = null;
        
            // Build the sort list while checking for already sorted node order
            while(idx < childCount) {
                
                // The children are copied into a list while adjacent pairs are compared with
                // compareTo. One pair out of order, such as B before A, marks the folder as
                // unsorted.
                pCurr = (PrinterTree)pNode.getChildAt(idx++);

                nodes.add(pCurr);

                if(pPrev != null) {
                    if(pPrev.compareTo(pCurr) > 0) {
                        isSorted = Boolean.FALSE;
                    }
                }

                pPrev = pCurr;
            }

            // Only sort if nodes are not in ascending order
            if(isSorted == Boolean.FALSE) {
                 
                // Sort using our internal comparator
                nodes.sort(PrinterTree.COMPARATOR);
                
                // The children are detached directly and re-inserted through the model one by one
                // in sorted order. nodeStructureChanged then makes the view reload the folder, and
                // the path is expanded again so that it stays open. An already sorted folder is
                // left untouched and is not marked as changed.
                pNode.removeAllChildren();
                
                // Insert each node under the selected parent node
                for(idx = 0; idx < nodes.size(); idx++) {
                    getModel().insertNodeInto((PrinterTree)nodes.get(idx), pNode, idx);
                }
    
                // Update the tree representation
                getModel().nodeStructureChanged(pNode);    
                treeControl.expandPath(new TreePath(pNode.getPath()));

                // Mark the database as changed
                setChanged();
            }
        }
    }  


    /**
     * Dialog for one download file path, with test, ok and cancel buttons plus a browse button.
     * getName and setName are redefined to read and write the path text, so they no longer refer
     * to the component name. The valid field is set only by ok.
     */
    class DownloadFileDialog extends BaseDialog {
		JButton jbBrowse = new JButton(ProductFrame.resources.getLabel("browse"));
		JTextArea jtaFile = new JTextArea();
		boolean tested = false;

		public DownloadFileDialog(JFrame frame) {
			super(frame, ProductFrame.resources.getTitle("downloadFileDialog"), new String[] {"test", "ok", "cancel"});
			setTitle(ProductFrame.resources.getTitle("downloadFileDialog"));
			setResizable(true);
			try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The dialog is centred on the given frame, or on its own parent when no frame is
			// given. Resizing is allowed during construction and switched off afterwards.
			DialogManager.centerToParent((frame == null) ? (Frame)this.getParent() : frame, this);
			setResizable(false);
		}

		public void init() throws Exception {
			buildDialog();
			pack();
			jbBrowse.addActionListener(this);
		}

		/**
		 * The help text on row 0 spans both columns. The path field fills row 2, column 0, and the
		 * browse button sits unstretched beside it in column 1.
		 */
		void buildDialog() throws Exception {
			JPanel main = new JPanel(new GridBagLayout());

			addControl(main, "Center");

			JTextArea msg = new JTextArea(PrinterDataBase.this.resources.getMessage("downloadHelp"));
			msg.setEditable(false);
			msg.setBackground(UIManager.getColor("Label.background"));
			main.add(msg,
					 new GridBagConstraintsCreator(0, // gridx
												   0, // gridy
												   2, // gridwidth
												   1, // gridheight
												   1.0, // xweight
												   1.0, // yweight
												   GridBagConstraints.CENTER,
												   GridBagConstraints.HORIZONTAL,
												   new Insets(5, 10, 3, 2),
												   0, // ipadx
												   0)); // ipady

			main.add(jtaFile,
					 new GridBagConstraintsCreator(0, // gridx
												   2, // gridy
												   1, // gridwidth
												   1, // gridheight
												   1.0, // xweight
												   1.0, // yweight
												   GridBagConstraints.WEST,
												   GridBagConstraints.HORIZONTAL,
												   new Insets(5, 10, 3, 2),
												   0, // ipadx
												   0)); // ipady

			jbBrowse.setMargin(new Insets(0, 0, 0, 0));


			main.add(jbBrowse,
					 new GridBagConstraintsCreator(1, // gridx
												   2, // gridy
												   1, // gridwidth
												   1, // gridheight
												   0.0, // xweight
												   0.0, // yweight
												   GridBagConstraints.CENTER,
												   GridBagConstraints.NONE,
												   new Insets(10, 0, 10, 10),
												   0, // ipadx
												   0)); // ipady
		}

		/**
		 * The ok and cancel commands hide the dialog, and only ok sets valid. Browse replaces the
		 * path with an approved file choice, and test reports the file type of the current path.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			String cmd = e.getActionCommand();

			if (cmd.equals("ok")) {
				valid = true;
				setVisible(false);
			} else if (cmd.equals("cancel")) {
				setVisible(false);
			} else if (source == jbBrowse) {
				FileHandler filer = new FileHandler();
				filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int option = filer.showOpenDialog(PrinterDataBase.this.frame);
				File f = filer.getSelectedFile();
				if (option == JFileChooser.APPROVE_OPTION && f != null && f.getName() != null) {
					setName(f.getPath());
				}
			} else if (cmd.equals("test")) {
				test(getName());
			} else if (cmd.equals("efc")) {
				changeDestination(true);
			} else if (cmd.equals("printerflash")) {
				changeDestination(false);
			}
		}

		public String getName() {
			return jtaFile.getText();
		}

		public void setName(String text) {
			jtaFile.setText(text);
		}

		/**
		 * Rewrites the flash file in place. The first entry's data is read, bytes 68 to 71 become
		 * the property string, the destination is set to 2 for efc and 1 otherwise, and the whole
		 * file is overwritten with the rebuilt download data. The file must hold at least one
		 * entry of 72 or more bytes.
		 */
		private void changeDestination(boolean efc) {
			byte[] property = new byte[4];
			File flashFile = new File(getName());
			Vector names = FlashFile.getFlashFileNames(flashFile);

			byte[] data  = FlashFile.getFlashFileData(getName(), (String)names.get(0));
			System.arraycopy(data, 68, property, 0, 4);
			PrinterFile ptrFile = new PrinterFile((String)names.get(0), new String(property), data, (byte)0x41);

			if (efc) {
				ptrFile.changeFileDestination(2);
			} else {
				ptrFile.changeFileDestination(1);
			}
			try {
				FileOutputStream fos = new FileOutputStream(flashFile);
				fos.write(ptrFile.getDownloadData());
				fos.close();
			} catch (FileNotFoundException fnfe) {
			} catch (IOException ioe) {
			}
		}

		/**
		 * The type returned by testDownloadFile is used as an index into DL_NAMES, so it must lie
		 * within that array.
		 */
		public void test(String name) {
			int type = DownloadFileUtils.testDownloadFile(name);
			JOptionPane.showMessageDialog(PrinterDataBase.this.frame, ResourceHandler.getLabelText("fileType") + " = " +
					                      DownloadFileUtils.DL_NAMES[type], PrinterDataBase.this.resources.getTitle("downloadFileTest"),
					                      JOptionPane.INFORMATION_MESSAGE);
		}
	}
}

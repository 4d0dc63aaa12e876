/*
 * Swing frame that moves a GPIO mapping table between the editor and a printer picked through the
 * owning product frame. After registering four named actions, it swaps the inherited menu bar and
 * tool bar for ones built from resource keys. Upload reads the printer's "_gpiomap.dat", parses it
 * into the table and detaches it from any disk file. Download serializes the table and passes it
 * to a DownloadTask on its own thread. For each direction, the last printer picked is kept in a
 * field and reused while the matching check-box menu item is ticked.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.pdb.PdbItem;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileData;
import com.dalvivik.pma.util.FileTransfer;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class GpioMapFrame extends GpioConfigFrame {

    /**
     * Owner used to pick an attached printer; it is also passed on to each download task.
     */
    private ProductFrame parent = null;
    /**
     * Holds the printer picked for the latest upload. A cancelled choice leaves it null, so the
     * next upload asks again even with the shortcut ticked.
     */
    private PdbItem uploadSource = null;
    private PdbItem downloadSource = null;

    /**
     * Any exception from building the menus is printed and swallowed, so the frame is still
     * returned with whatever setup had finished.
     */
    public GpioMapFrame(ProductFrame parent) {
	try {
	    this.parent = parent;
	    initComponents();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void initComponents() throws Exception {
	Container cp = getContentPane();
	AbstractAction action;

	// register actions
	String actNames[] = { "upload", "download", "jcbUpUseLastSelected", "jcbDownUseLastSelected" };
	// Each action is registered under the value of its Action.NAME property before the menu bar
	// and tool bar are built from resources.
	for (int i = 0; i < actNames.length; i++) {
	    action = new GpioConfigManager.GpioManagerAction(this, actNames[i]);
	    resources.registerAction(action.getValue(Action.NAME), action);
	}

	menuBar = resources.createMenuBar("atkmenubar");
	setJMenuBar(menuBar);

	// The superclass's tool bar is taken out so that only the new one sits in the north slot of
	// the content pane.
	cp.remove(toolBar);
	toolBar = resources.createToolBar("atktoolbar");
	toolBar.setFloatable(false);
	cp.add(toolBar, BorderLayout.NORTH);
    }

    public void requestClose() {
	confirmExit();
    }

    /**
     * Hides the frame rather than disposing it. Returns true unless the user cancels the
     * discard-changes prompt, so callers can tell whether the close went ahead.
     */
    protected boolean confirmExit() {
	if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
	    setVisible(false);
	    return true;
	} else {
	    return false;
	}
    }

    private void startUploadAsync() {
	new Thread() {
	    public void run() {
		performUpload();
	    }
	}.start();
    }

    /**
     * A cancelled discard prompt skips everything. Otherwise the frame stays disabled with a wait
     * cursor for the whole transfer and is re-enabled at the end, whether or not a printer was
     * chosen or the file arrived.
     */
    final void performUpload() {
	if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
	    setEnabled(false);
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    // single upload shortcut on last selected item
	    if (false == ((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbUpUseLastSelected")).getState()
		    || uploadSource == null) {
		uploadSource = parent.chooseAttachedPrinter(this);
	    }

	    if (uploadSource != null) {
		FileTransfer xfer = new FileTransfer();
		FileData fd;

		// Each progress message the transfer publishes is cast to String and shown in the status
		// bar.
		xfer.addObserver(new Observer() {
		    public void update(Observable source, Object arg) {
			showStatus((String) arg, 10);
		    }
		});

		// A null result means nothing was received, and the table is left as it was.
		fd = xfer.receiveFile(uploadSource, "_gpiomap.dat");
		if (fd != null) { // Upload was successful!
		    showStatus("File uploaded", 8);
		    parseFile(fd.getBytes());
		    // Clearing currentFile detaches the uploaded table from any file opened earlier before
		    // the title is refreshed.
		    currentFile = null;
		    setFileName(fileName, true);
		}

		// The beep and raise follow every attempt that had a printer, whether it succeeded or not.
		Toolkit.getDefaultToolkit().beep();
		toFront();
	    }
	    setEnabled(true);
	    setCursor(Cursor.getDefaultCursor());
	}
    }

    /**
     * Stops with a warning dialog and a status message when no mapping is enabled. A transfer
     * starts only once a printer is chosen and serialization returns data, and it runs on a
     * separate thread, so this method returns at once.
     */
    private void downloadMappings() {
	byte fileContent[];
	FileData fd;
	DownloadTask downloadTask;

	try {
	    if (!((MappingTableModel) mappingTable.getModel()).hasEnabledMappings()) {
		// Display warning if no active mappings
		JOptionPane.showMessageDialog(this, resources.getString("noActiveMappings"), resources.getTitle("warning"),
			JOptionPane.WARNING_MESSAGE);

		showStatus(resources.getString("statusNoActiveMappings"), 6);
		return;
	    }

	    // single download shortcut on last selected item
	    if (false == ((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbDownUseLastSelected")).getState()
		    || downloadSource == null) {
		downloadSource = parent.chooseAttachedPrinter(this);
	    }

	    if (downloadSource != null) {
		GpioMapFrame frame = this;

		if ((fileContent = serializeFile()) != null) {
		    // Uses the same file name that upload reads back from the printer.
		    fd = new FileData("_gpiomap.dat", "GPIO", fileContent, (byte) 65);
		    downloadTask = new DownloadTask(parent, frame, downloadSource, fd);
		    new Thread(downloadTask).start();
		}
	    }
	} catch (Exception e) {
	    // An exception is printed to standard output, and no transfer starts unless the thread was
	    // already launched.
	    System.out.println(e);
	}
    }
}

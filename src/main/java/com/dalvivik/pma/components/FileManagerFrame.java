/*
 * Shows a window listing the printers from a PrinterDataBase and, for the selected printer, the
 * files of its flash file system, and runs file actions on that printer. Button clicks go through
 * ButtonAction to startAction, which sets uploadInProgress and runs executeAction on a new thread,
 * so only one action runs at a time. performAction attaches a session, locks the entry and then
 * loads, optimizes, reads, deletes or saves files. Per-printer results live in the FfsInfo objects
 * shown in printerList, and the file list holds TaskStatus wrappers whose state the actions change
 * row by row. A Swing Timer puts the selected printer's summary back in the status label once each
 * message's duration has passed.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gpio.GpioBase;
import com.dalvivik.pma.gui.PasswordDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PdbPrinter;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.LinkFileUploader;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileManagerFrame extends JFrame implements Observer {
	/**
	 * Supplies texts, titles and messages, and also holds the named actions that buildLayout
	 * registers; the rest of the class finds them again through messages.action(name).
	 */
	MessageBundle			messages				= new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

	private PrinterDataBase	printerDataBase			= null;

	private JLabel			statusLabel				= new JLabel(messages.text("idle"));
	/**
	 * Its initial delay is reset by setStatus on every message, so the delay changes from message
	 * to message.
	 */
	private Timer			statusTimer;

	/**
	 * Starts empty; loadPrinters replaces it with one FfsInfo per database printer, each holding
	 * only the name until an action fills in the rest.
	 */
	private FfsInfo[]		printers				= new FfsInfo[0];
	// printer list showing the file info of the printer under the mouse as tooltip
	private JList			printerList				= new JList() {
														// Returns the file summary of the row under the
														// pointer. Returns null, so no tooltip shows, when
														// no row is found or the row is not an FfsInfo.
														public String getToolTipText(MouseEvent e) {
															// get the item under the mouse pointer
															int row = locationToIndex(e.getPoint());
															if (row == -1) {
																return null;
															}
															Object value = getModel().getElementAt(row);
															if (value instanceof FfsInfo) {
																return ((FfsInfo) value).describeFileInfo();
															}
															return null;
														}
													};

	private FileListModel	fileListModel			= new FileListModel();
	private JList			fileList				= new JList(fileListModel);

	/**
	 * Stays set for as long as any action thread runs, not only uploads. It is volatile because
	 * the worker thread writes it while the event thread reads it in the listener, window closing
	 * and updateSelection.
	 */
	volatile boolean		uploadInProgress		= false;

	private ListSelectionListener	selectionListener	= new ListSelectionListener() {
															// Ignores selection changes while an action runs,
															// since the worker itself moves the file selection
															// to follow its progress. Otherwise a printer change
															// reloads the file list and a file change recomputes
															// the buttons.
															public void valueChanged(ListSelectionEvent e) {
																if (uploadInProgress) {
																	return;
																}
																Object src = e.getSource();
																if (src == printerList) {
																	updateSelection();
																} else if (src == fileList) {
																	updateButtons();
																}
															}
														};

	/**
	 * Exceptions during setup are only printed, so the frame can still be built with a partial
	 * layout.
	 */
	public FileManagerFrame(JFrame parentFrame, PrinterDataBase database) {
		try {
			setTitle(messages.title("fileManager"));
			printerDataBase = database;
			printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			buildLayout();
			WindowLocator.centerOnFrame(parentFrame, this);
			ToolTipManager.sharedInstance().registerComponent(printerList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false, after an error dialog, when the database yields no printers for its current
	 * root and selection.
	 */
	public boolean refreshPrinters() {
		return loadPrinters();
	}

	/**
	 * Keeps the window open while an action runs by dropping the closing event and showing a
	 * notice; all other events pass through.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING && uploadInProgress) {
			JOptionPane.showMessageDialog(e.getWindow(), messages.message("uploadInProgress"), messages
					.title("information"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			super.processWindowEvent(e);
		}
	}

	private void buildLayout() throws Exception {
		// Each name is both a resource key and the action's name. Registering one ButtonAction per
		// name lets the buttons and the later enable and disable calls share the same Action
		// object. statusTimer has no button and drives the Timer instead.
		String buttonActions[] = { "statusTimer", "getFileInfo", "upload", "reset", "delete", "optimize",
				"deleteAndOptimize", "saveas" };

		for (int ndx = 0; ndx < buttonActions.length; ndx++) {
			AbstractAction action = new ButtonAction(this, buttonActions[ndx]);
			messages.register(action.getValue(AbstractAction.NAME), action);
		}
		JButton getInfo = new JButton(messages.action("getFileInfo"));
		getInfo.setText(messages.text("getFileInfo"));

		JButton upload = new JButton(messages.action("upload"));
		upload.setText(messages.text("upload"));

		JButton refresh = new JButton(messages.action("reset"));
		refresh.setText("Refresh");

		JButton delete = new JButton(messages.action("delete"));
		delete.setText(messages.text("delete"));

		JButton optimize = new JButton(messages.action("optimize"));
		optimize.setText(messages.text("optimize"));

		JButton deleteAndOptimize = new JButton(messages.action("deleteAndOptimize"));
		deleteAndOptimize.setText(messages.text("deleteAndOptimize"));

		JButton saveAs = new JButton(messages.action("saveas"));
		saveAs.setText(messages.text("saveas"));

		statusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		JPanel printerPanel = new JPanel(new GridBagLayout());
		printerPanel.add(new JLabel(messages.text("printerList")), new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		printerPanel.add(refresh, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JPanel actionPanel = new JPanel(new GridBagLayout());
		actionPanel.add(getInfo, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		actionPanel.add(optimize, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		actionPanel.add(new JSeparator(), new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		actionPanel.add(upload, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		actionPanel.add(delete, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		actionPanel.add(deleteAndOptimize, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		// Only the last button has weight 1, so spare vertical space collects below the column and
		// the buttons stay at the top.
		actionPanel.add(saveAs, new GridBagConstraintsCreator(0, 6, 1, 1, 1, 1, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(printerPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		JScrollPane listScroller = new JScrollPane(printerList);
		listScroller.setPreferredSize(new Dimension(250, 350));
		topPanel.add(listScroller, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		topPanel.add(actionPanel, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

		topPanel.add(new JLabel(messages.text("fileList")), new GridBagConstraintsCreator(2, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		listScroller = new JScrollPane(fileList);
		listScroller.setPreferredSize(new Dimension(250, 350));
		topPanel.add(listScroller, new GridBagConstraintsCreator(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(topPanel, BorderLayout.CENTER);
		contentPane.add(statusLabel, BorderLayout.SOUTH);

		// Ten seconds is the repeat interval; setStatus overrides only the initial delay of each
		// message.
		statusTimer = new Timer(10000, messages.action("statusTimer"));
		statusTimer.start();

		fileList.addListSelectionListener(selectionListener);
		printerList.addListSelectionListener(selectionListener);
		pack();
	}

	private void startAction(final String actionName) {
		// The check and the set happen under the frame's monitor so that two quick clicks cannot
		// both start a worker; the second click gets a notice instead.
		synchronized (this) {
			if (uploadInProgress) {
				JOptionPane.showMessageDialog(this, messages.message("uploadInProgress"), messages
						.title("information"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			uploadInProgress = true;
		}
		new Thread() {
			public void run() {
				try {
					FileManagerFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					executeAction(actionName);
				} catch (Exception e) {
					// Only failures that escape executeAction end up here, shown for ten seconds.
					setStatus("Error proccessing '" + messages.text(actionName) + "' - " + e.getMessage(), 10);
				} finally {
					// Runs on success and failure alike, so the flag is always cleared and the
					// buttons are recomputed once the selection listener works again.
					uploadInProgress = false;
					updateButtons();
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}.start();
	}

	final void executeAction(String actionName) throws Exception {
		// reset and saveas need no printer session; every other name goes to performAction, which
		// needs a selected printer.
		if (actionName.equals("reset")) {
			loadPrinters();
		} else if (actionName.equals("saveas")) {
			saveFile();
		} else {
			performAction(actionName);
		}
	}

	/**
	 * The order matters: attach a session by printer name, take the entry's lock for this frame,
	 * then acquire the session lock. Errors inside the dispatched action are caught and shown
	 * here, so startAction only sees failures that happen before the session lock is held.
	 */
	private void performAction(String actionName) throws Exception {
		Object selected = printerList.getSelectedValue();
		if (!(selected instanceof FfsInfo)) {
			throw new Exception(messages.message("selectPrinter"));
		}
		FfsInfo printer = (FfsInfo) selected;

		// attachSession gives null when the name is no longer in the database, which is handled
		// below.
		printer.fileEntry = printerDataBase.attachSession(printer.fileName);
		setStatus(messages.text("connecting"), 180);

		if (printer.fileEntry == null) {
			printer.lastStatus = "Printer not found, use 'Refresh' option to sync with printer database.";
			throw new Exception(printer.lastStatus);
		}
		if (!printer.fileEntry.tryLock(this)) {
			printer.lastStatus = messages.message("couldNotGetExclusiveAccess");
			throw new Exception(printer.lastStatus);
		}
		// A null waiter means the lock was not obtained; the reason is read back from statusLabel
		// and copied to lastStatus.
		JobWaiter jobWaiter = printer.fileEntry.acquireSessionLock(this, statusLabel);
		if (jobWaiter != null) {
			try {
				// infoState is read before each action; the Delete, Delete-and-Optimize and
				// Optimize buttons need it to be above zero.
				printer.infoState = printer.fileEntry.getFirmwareVersion();
				if (actionName.equals("getFileInfo")) {
					loadFileList(printer, true);
				} else if (actionName.equals("optimize")) {
					optimizePrinter(printer);
				} else if (actionName.equals("upload")) {
					uploadFiles(printer);
				} else if (actionName.equals("delete")) {
					deleteFiles(printer, false);
				} else if (actionName.equals("deleteAndOptimize")) {
					deleteFiles(printer, true);
				}
				// Reached only when the action did not throw, and shown for three seconds.
				printer.lastStatus = messages.text(actionName) + " " + messages.text("completed");
				setStatus(printer.lastStatus, 3);
			} catch (Exception e) {
				printer.lastStatus = e.getMessage();
				setStatus("Status '" + messages.text(actionName) + "' - " + printer.lastStatus, 10);
			} finally {
				printerList.repaint();
				jobWaiter.detach();
			}
		} else {
			printer.lastStatus = statusLabel.getText();
			setStatus("Status '" + messages.text(actionName) + "' - " + printer.lastStatus, 10);
		}
		// Runs after both the waiter path and the null-waiter path; an exception thrown before the
		// session lock skips it.
		printer.fileEntry.setIdleTimeoutFor(this, 0);
	}

	/**
	 * Marks the printer with operation 1 while loading and 5 once the list is in hand, repainting
	 * so the change shows. The model is updated before the final check, so an empty result still
	 * clears the file list before the noFilesFound error is thrown.
	 */
	private void loadFileList(FfsInfo printer, boolean showErrors) throws Exception {
		printer.operation = 1;
		printerList.repaint();

		printer.parseHeader(printer.fileEntry.loadFileSystemInfo(this, statusLabel));

		Vector fileVector = printer.fileEntry.listFileEntries(this, statusLabel);
		// Null file headers trigger the slower fallback only when errors are wanted; with
		// showErrors false a null vector counts as an empty list.
		if (fileVector == null && showErrors) {
			setStatus("No file headers received, revert to old method.", 99);
			LinkFileUploader fileUploader = new LinkFileUploader();
			try {
				printer.fileEntry.setIdleTimeoutFor(this, 0);
				registerObserver(fileUploader);
				fileUploader.uploadFiles(printer.fileEntry, false);
				printer.files = fileUploader.getFiles();
			} catch (Exception e) {
				printer.files = null;
			} finally {
				unregisterObserver(fileUploader);
				// The lock is asked for again in finally, whether or not the fallback succeeded.
				printer.fileEntry.tryLock(this);
			}
		} else {
			// With showErrors false, or when headers arrived, files is never null after this line.
			printer.files = (fileVector == null) ? new Object[0] : fileVector.toArray();
		}
		printer.operation = 5;

		// Raw FlashFileEntry entries are wrapped in TaskStatus so each row can show its own progress
		// state; after a failed fallback the list becomes empty.
		if (printer.files != null) {
			Object[] list = printer.files;
			// For example, three entries give a TaskStatus[3] in place of the Object[3]. Every
			// entry must be a FlashFileEntry, or the cast aborts the load.
			printer.files = new TaskStatus[list.length];
			for (int ndx = 0; ndx < list.length; ndx++) {
				TaskStatus taskStatus = new TaskStatus();
				taskStatus.item = (FlashFileEntry) list[ndx];
				printer.files[ndx] = taskStatus;
			}
		} else if (showErrors) {
			printer.files = new TaskStatus[0];
		}
		fileListModel.setListData(printer.files);
		printerList.repaint();
		// Refreshes the enabled buttons from the new list and selects its first file.
		updateSelection();
		if (printer.files.length <= 0) {
			throw new Exception(messages.message("noFilesFound"));
		}
	}

	/**
	 * Refuses with a security message unless the entry reports ready. After success it disables
	 * Optimize and sets infoState to -1, which keeps Optimize, Delete and Delete-and-Optimize off
	 * until the next action reads infoState again.
	 */
	private void optimizePrinter(FfsInfo printer) throws Exception {
		if (!printer.fileEntry.isReady()) {
			throw new Exception(messages.message("securityViolation"));
		}
		printer.operation = 2;
		printerList.repaint();
		if (!printer.fileEntry.optimizeFileSystem(this, statusLabel)) {
			throw new Exception(messages.message("optimizeFailed"));
		}
		messages.action("optimize").setEnabled(false);
		printer.operation = 0;
		printer.infoState = -1;
	}

	/**
	 * Fetches file contents from the printer into each selected file whose data is null or empty;
	 * files that already have data are skipped. Each file is selected in turn so the list scrolls
	 * to it, and it is marked with state 1 during the read and 0 after. The original selection is
	 * then restored by index.
	 */
	private void uploadFiles(FfsInfo printer) throws Exception {
		printer.operation = 4;
		printerList.repaint();
		setStatus(messages.text("uploadFlashData"), 99);

		// Indices are saved first because selecting each file during the loop replaces the user's
		// selection.
		int flist[] = fileList.getSelectedIndices();
		Object selected[] = fileList.getSelectedValues();
		for (int ndx = 0; ndx < selected.length; ndx++) {
			TaskStatus taskStatus = (TaskStatus) selected[ndx];
			FlashFileEntry file = taskStatus.item;
			byte data[] = file.getData();
			if (data == null || data.length == 0) {
				taskStatus.state = 1;
				fileList.repaint();
				file.setLoading(true);
				fileList.setSelectedValue(taskStatus, true);
				file.setData(printer.fileEntry.readFile(file.getName(), this, statusLabel));
				file.setLoading(false);
				taskStatus.state = 0;
				fileList.repaint();
			}
		}
		fileList.setSelectedIndices(flist);
	}

	/**
	 * Removes a row only when the printer confirms the delete. The status shows progress, for
	 * example "Deleting file 2/3". With no file selected nothing is deleted and nothing is
	 * reloaded.
	 */
	private void deleteFiles(FfsInfo printer, boolean andOptimize) throws Exception {
		if (!printer.fileEntry.isReady()) {
			throw new Exception(messages.message("securityViolation"));
		}
		printer.operation = 3;
		printerList.repaint();

		Object[] selected = fileList.getSelectedValues();
		if (selected != null && selected.length > 0) {
			for (int ndx = 0; ndx < selected.length; ndx++) {
				setStatus("Deleting file " + (ndx + 1) + "/" + selected.length, 99);
				TaskStatus taskStatus = (TaskStatus) selected[ndx];
				fileList.setSelectedValue(taskStatus, true);
				FlashFileEntry file = taskStatus.item;
				taskStatus.state = 2;
				fileList.repaint();
				if (printer.fileEntry.deleteFile(file.getName(), this, statusLabel)) {
					fileListModel.removeElement(taskStatus);
				}
				taskStatus.state = 0;
				fileList.repaint();
			}
			if (andOptimize) {
				optimizePrinter(printer);
			} else {
				// showErrors false means a missing header list leaves an empty list instead of
				// running the fallback; an empty result still reports noFilesFound.
				loadFileList(printer, false);
			}
		}
	}

	/**
	 * The name stored as the action's NAME decides what happens. statusTimer only refreshes the
	 * label on the event thread; every other name starts a background action.
	 */
	static class ButtonAction extends AbstractAction {
		private final FileManagerFrame	frame;

		public ButtonAction(FileManagerFrame fileFrame, String name) {
			super(name);
			this.frame = fileFrame;
		}

		public void actionPerformed(ActionEvent e) {
			String actionName = getValue(AbstractAction.NAME).toString();
			if (actionName.equals("statusTimer")) {
				Object selected = frame.printerList.getSelectedValue();
				if (selected instanceof FfsInfo) {
					FfsInfo printer = (FfsInfo) selected;
					frame.statusLabel.setText(printer.describeFileInfo());
				} else {
					frame.statusLabel.setText(frame.messages.text("idle"));
				}
			} else {
				frame.startAction(actionName);
			}
		}
	}

	/**
	 * Receives progress from the fallback uploader while it is registered in loadFileList; only
	 * String arguments are shown, each for 99 seconds.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof String) {
			setStatus((String) arg, 99);
		}
	}

	/**
	 * duration is in seconds, so 10 becomes an initial delay of 10000 ms before the statusTimer
	 * action replaces the text. restart drops any pending firing, so the newest message gets its
	 * full time.
	 */
	public void setStatus(String msg, int duration) {
		statusLabel.setText(msg);
		statusTimer.setInitialDelay(duration * 1000);
		statusTimer.restart();
	}

	private void registerObserver(Observable observable) {
		observable.addObserver(this);
	}

	private void unregisterObserver(Observable observable) {
		observable.deleteObserver(this);
	}

	public boolean isUploadInProgress() {
		return uploadInProgress;
	}

	/**
	 * Writes every selected file that has data into one chosen file, in selection order, as its
	 * header bytes followed by its data. A file already in state 5 from an earlier save skips the
	 * viewer. The others go through showFileViewer, which may ask for a password. Cancelling the
	 * dialog writes nothing.
	 */
	public void saveFile() throws Exception {
		FileChooserDialog dialog = new FileChooserDialog("pff", "Acme Flash File");
		if (dialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File saveFile = dialog.getSelectedFile();
			if (saveFile != null) {
				Object selected[] = fileList.getSelectedValues();
				FileOutputStream out = new FileOutputStream(saveFile);
				for (int ndx = 0; ndx < selected.length; ndx++) {
					TaskStatus taskStatus = (TaskStatus) selected[ndx];
					byte data[] = taskStatus.item.getData();
					if (data != null && data.length > 0
							&& (taskStatus.state == 5 || showFileViewer(taskStatus))) {
						taskStatus.state = 3;
						fileList.repaint();
						out.write(taskStatus.item.getHeaderBytes());
						out.write(data);
						taskStatus.state = 5;
						fileList.repaint();
					}
				}
				out.close();
			}
		}
	}

	/**
	 * Show viewer window for special files
	 * @param taskStatus
	 * @return true if file can be saved
	 */
	private boolean showFileViewer(TaskStatus taskStatus) {
		// Only these two names, compared after trimming, are special. For each, a title is derived
		// from the file's data. When that title is not null, a password dialog decides, and a
		// failed check marks the row with state 6.
		final String GPIOMAP = "_gpiomap.dat";
		final String CSTMAP = "CSTFILES.ALL";

		// State 4 marks the row while it is checked; on success saveFile overwrites it with 3 and
		// then 5.
		taskStatus.state = 4;
		fileList.repaint();

		String filename = taskStatus.item.getName().trim();

		String title = null;
		boolean isCst = false;
		if (filename.equals(GPIOMAP)) {
			title = GpioBase.getPassword(taskStatus.item.getData());
		} else if (filename.equals(CSTMAP)) {
			title = PaaBase.getPassword(taskStatus.item.getData());
			isCst = true;
		}
		if (title != null) {
			PasswordDialog dialog = new PasswordDialog(this, title, isCst);
			dialog.setSubject(filename);
			dialog.setVisible(true);
			if (!dialog.isValid()) {
				taskStatus.state = 6;
				fileList.repaint();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds fresh FfsInfo objects holding only names, so file lists and results from earlier
	 * loads are dropped. It then clears the file list and selects the first printer. When this
	 * runs from the Refresh button an action is in progress, so the listener ignores that
	 * selection and startAction's final updateButtons sets the buttons. An empty result keeps the
	 * old list.
	 */
	private boolean loadPrinters() {
		PdbPrinter[] list = printerDataBase.getPrinters(printerDataBase.getRoot(), true, printerDataBase
				.getSelection() != null);
		if (list.length == 0) {
			JOptionPane.showMessageDialog(this, messages.message("onlyFoldersOrPrinters"), messages
					.title("selectionError"), JOptionPane.ERROR_MESSAGE);
		} else {
			printers = new FfsInfo[list.length];
			for (int row = 0; row < list.length; row++) {
				printers[row] = new FfsInfo();
				printers[row].fileName = list[row].getName();
			}
			fileListModel.setListData(new Object[0]);
			printerList.setListData(printers);
			printerList.setSelectedIndex(0);
			messages.action("saveas").setEnabled(false);
		}
		return list.length > 0;
	}

	private void updateSelection() {
		Object selected = printerList.getSelectedValue();
		if (selected instanceof FfsInfo) {
			FfsInfo printer = (FfsInfo) selected;
			messages.action("getFileInfo").setEnabled(true);
			// Optimize is offered only after a load reported infoState above zero and trashedBytes
			// above zero.
			messages.action("optimize").setEnabled(printer.infoState > 0 && printer.trashedBytes > 0);
			fileListModel.setListData(printer.files);
			if (fileListModel.getSize() > 0) {
				fileList.setSelectedIndex(0);
			}
			// The label is left alone during an action so that progress text is not overwritten.
			if (!uploadInProgress) {
				statusLabel.setText(printer.describeFileInfo());
			}
		} else {
			messages.action("getFileInfo").setEnabled(false);
			messages.action("optimize").setEnabled(false);
			fileListModel.setListData((Object[]) null);
		}
		updateButtons();
	}

	/**
	 * With no file selected all four file actions are off. Otherwise Upload is on if any selected
	 * file has no data and Save As if any has data. For example, two selected files, one read and
	 * one not, turn on both. The two delete actions follow the selected printer's infoState.
	 */
	final void updateButtons() {
		boolean disabled = false;
		if (fileList.getSelectedIndex() == -1) {
			disabled = true;
		}
		Object selected[] = fileList.getSelectedValues();

		Action uploadAction = messages.action("upload");
		Action saveAsAction = messages.action("saveas");

		if (disabled) {
			saveAsAction.setEnabled(false);
			uploadAction.setEnabled(false);
			messages.action("delete").setEnabled(false);
			messages.action("deleteAndOptimize").setEnabled(false);
		} else {
			uploadAction.setEnabled(false);
			saveAsAction.setEnabled(false);

			for (int ndx = 0; ndx < selected.length; ndx++) {
				if (selected[ndx] instanceof TaskStatus) {
					TaskStatus taskStatus = (TaskStatus) selected[ndx];
					FlashFileEntry file = taskStatus.item;
					if (file.getData() == null) {
						uploadAction.setEnabled(true);
					} else {
						saveAsAction.setEnabled(true);
					}
				}
			}
			FfsInfo actualPrinter = (FfsInfo) printerList.getSelectedValue();
			messages.action("delete").setEnabled(actualPrinter.infoState > 0);
			messages.action("deleteAndOptimize").setEnabled(actualPrinter.infoState > 0);
		}
	}
}

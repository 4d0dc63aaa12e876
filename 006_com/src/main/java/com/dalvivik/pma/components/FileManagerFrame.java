/*
 * Shows the printers read from a PrinterDataBase and, in a background UploadThread, copies the
 * selected printer's files into a file list that Save As writes to one local file. While an upload
 * runs, the frame observes the FileUploader, so each String it publishes lands in the status label
 * through update. The uploadTask field is shared by the frame and the thread: it is non-null while
 * an upload is active, which blocks both closing the window and starting a second upload. The
 * printer list stays empty until loadPrinters is called.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterDataBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;

/**
 * This class implements the window that allows the user to view the files
 * stored on one of the previously defined printers.
 * 
 * @see PrinterDataBase
 * @see FileUploader
 */
public class FileManagerFrame extends JFrame implements ActionListener,
		java.util.Observer {

	/**
	 * The message bundle is the static one held by ProductFrame, so labels and messages come from
	 * the same bundle.
	 */
	private com.dalvivik.pma.file.MessageBundle resources = com.dalvivik.pma.products.ProductFrame.resources;
	/**
	 * Entries from the last upload that returned files. It is null at start and after Clear or a
	 * printer reload; Save As is enabled only while it is set.
	 */
	private com.dalvivik.pma.file.FileEntry files[] = null;
	/**
	 * This array is also the printer list's data, so a selected index in printerList indexes it
	 * directly.
	 */
	private com.dalvivik.pma.pdb.PrinterController printers[] = null;
	private PrinterDataBase printerDatabase = null;
	private JButton uploadButton = new JButton(resources.getLabel("upload"));
	private JButton updateButton = new JButton(resources.getLabel("update"));
	private JButton saveAsButton = new JButton(resources.getLabel("saveas"));
	private JButton clearButton = new JButton(resources.getLabel("clear"));
	private JLabel statusLabel = new JLabel(resources.getLabel("idle"));
	private JList printerList = new JList();
	private JList fileList = new JList();
	/**
	 * Set by UploadThread under the frame's lock and cleared when that upload ends;
	 * processWindowEvent and UploadThread.run both test it.
	 */
	private com.dalvivik.pma.file.FileUploader uploadTask = null;
	/**
	 * Refers to this frame, not the constructor's parent argument; UploadThread uses it as the
	 * owner of its busy dialog.
	 */
	private JFrame parent = this;

	/**
	 * Any exception during setup is only printed, so the frame can come back partly built.
	 */
	public FileManagerFrame(JFrame parent, PrinterDataBase printerDatabase) {
		super();
		try {
			setTitle(resources.getTitle("fileManager"));
			this.printerDatabase = printerDatabase;
			this.printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			buildLayout();
			com.dalvivik.pma.layout.WindowLayout.placeDialog(parent, this);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only WINDOW_CLOSING is intercepted; every other window event goes straight to the
	 * superclass.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (uploadTask != null) {
				// Cannot close if data transfer in progress.
				JOptionPane.showMessageDialog(e.getWindow(),
						resources.getMessage("uploadInProgress"),
						resources.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
				// Returning without calling super drops the close request, so the window stays
				// open.
				return;
			}
		}
		super.processWindowEvent(e);
	}

	/**
	 * Columns 0 and 2 take the extra space (weight 1.0) for the printer and file panels, column 1
	 * holds only the Upload button, and the status bar spans all three columns in row 4.
	 */
	private void buildLayout() throws Exception {
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());

		JPanel p, p2, p3;

		// Left side of the window.
		p = new JPanel(new BorderLayout());
		p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
		p2.add(updateButton);
		p.add(new JScrollPane(printerList), BorderLayout.CENTER);
		p.add(p2, BorderLayout.SOUTH);

		// Right side of the window.
		p3 = new JPanel(new BorderLayout());
		p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
		p2.add(clearButton);
		p2.add(Box.createHorizontalStrut(5));
		p2.add(saveAsButton);
		p3.add(p2, BorderLayout.SOUTH);
		p3.add(new JScrollPane(fileList), BorderLayout.CENTER);
		p3.setPreferredSize(new Dimension(100, 40));

		// Status bar.
		p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		p2.add(statusLabel);
		p2.setPreferredSize(new Dimension(200, 30));

		// Disabled until an upload supplies files.
		saveAsButton.setEnabled(false);

		c.add(new JLabel(resources.getLabel("printerList")),
				new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 0, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		c.add(new JLabel(resources.getLabel("fileList")),
				new com.dalvivik.pma.layout.GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		c.add(p, new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 1, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 0), 0, 0));
		c.add(uploadButton, new com.dalvivik.pma.layout.GridBagConstraintsCreator(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		c.add(p3, new com.dalvivik.pma.layout.GridBagConstraintsCreator(2, 1, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));
		c.add(p2, new com.dalvivik.pma.layout.GridBagConstraintsCreator(0, 4, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// All four buttons share actionPerformed, which dispatches on the event source.
		uploadButton.addActionListener(this);
		updateButton.addActionListener(this);
		saveAsButton.addActionListener(this);
		clearButton.addActionListener(this);
	}

	/**
	 * Display the file dialog box allowing the user to save the file.
	 */
	public void saveFile() {
		// For each entry, in list order, its header bytes are written and then its data bytes. The
		// method depends on files being set, which the Save As button's enabled state ensures.
		com.dalvivik.pma.file.FileChooser fc = new com.dalvivik.pma.file.FileChooser(
				"pff", "Acme Flash File");
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();
				if (file != null) {
					FileOutputStream os = new FileOutputStream(file);
					for (int i = 0; i < files.length; i++) {
						os.write(files[i].buildHeader());
						os.write(files[i].getData());
					}
					os.close();
				}
			} 
			catch (Exception e) {
				// Any failure, including a failed open or write, is shown in an error dialog
				// instead of being thrown.
				JOptionPane.showMessageDialog(this, e.toString(),
						resources.getTitle("fileManager"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * With no printers loaded, only a status hint is shown. With no selection (index -1), nothing
	 * happens. Otherwise each click starts a new thread, and that thread decides whether another
	 * upload is already running.
	 */
	private void uploadFromPrinter() {
		if (printers == null || printers.length <= 0) {
			setStatus(resources.getMessage("selectPrinter"));
			return;
		}
		int index = printerList.getSelectedIndex();
		if (index != -1) {
			String printerName = printers[index].getName2();

			(new UploadThread(this, printerName, "UA000")).start();
		}
	}

	/**
	 * @see java.util.Observable.notifyObservers
	 */
	public void update(java.util.Observable o, Object arg) {
		
		// Non-String notifications are ignored.
		if (arg instanceof String) {
			setStatus((String) arg);
		}
	}

	public void setStatus(String s) {
		statusLabel.setText(s);
	}

	private void addObserver(java.util.Observable o) {
		o.addObserver(this);
	}

	private void removeObserver(java.util.Observable o) {
		o.deleteObserver(this);
	}

	/**
	 * @return true if files are being uploaded
	 */
	public boolean isUploading() {
		return (uploadTask != null);
	}

	/**
	 * Construct the list of printers that have been attached to the monitor.
	 * 
	 * @see PrinterDataBase
	 * @return true if printers are available
	 */
	public boolean loadPrinters() {
		
		// A reload also resets the selection to the first printer and empties the file list.
		printers = printerDatabase.getPrinters(null, true, true);
		// An empty result still reaches setListData below, which clears any printers shown before.
		if (printers.length == 0) {
			JOptionPane.showMessageDialog(this, 
				resources.getMessage("onlyFoldersOrPrinters"),
				resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
		}
		printerList.setListData(printers);
		if (printers.length > 0) {
			printerList.setSelectedIndex(0);
		}

		saveAsButton.setEnabled(false);
		fileList.setListData(new Object[0]);
		files = null;
		return printers.length > 0;
	}

	/*
	 * Implementing the ActionListener interface.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == uploadButton) {
			uploadFromPrinter();
		}
		else if (o == updateButton) {
			loadPrinters();
		}
		else if (o == saveAsButton) {
			saveFile();
		}
		else if (o == clearButton) {
			// Same file reset as loadPrinters, without reloading printers.
			saveAsButton.setEnabled(false);
			fileList.setListData(new Object[0]);
			files = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ---- U P L O A D T H R E A D -------------------
	/**
	 * This thread will transfer files from a printer to this host.
	 * 
	 */
	static class UploadThread extends Thread {
		private String printerName;
		private final FileManagerFrame frame;

		/**
		 * @param printerName
		 * @param command
		 */
		public UploadThread(final FileManagerFrame frame, String printerName, String command) {
			this.frame = frame;
			this.printerName = "";
			
			// Device to query for list of files.
			this.printerName = printerName;
		}

		/**
		 * The thread claims the upload slot, connects to the printer by name, and registers the
		 * frame as observer only around upload(). It then releases the connection and publishes
		 * the files.
		 */
		public void run() {
			// The uploadTask check and the assignment are made together while holding the frame's
			// lock, so only one thread can start an upload.
			boolean idle;
			synchronized (frame) {
				idle = frame.uploadTask == null;
				if (idle) {
					frame.uploadTask = new com.dalvivik.pma.file.FileUploader();
				}
			}
			if (idle) {
				frame.setStatus(frame.resources.getMessage("connecting"));
				com.dalvivik.pma.pdb.PrinterController connection = frame.printerDatabase
						.attachPrinter(printerName, null);

				if (connection != null) {
					frame.addObserver(frame.uploadTask);
					frame.uploadTask.upload(connection);
					connection.release();
					frame.removeObserver(frame.uploadTask);
					// When getFiles returns null, the earlier file list is kept, and Save As
					// follows whether one exists.
					com.dalvivik.pma.file.FileEntry f[] = frame.uploadTask.getFiles();
					if (f != null) {
						frame.files = f;
						frame.fileList.setListData(frame.files);
					}
					frame.saveAsButton.setEnabled(frame.files != null);
					frame.setStatus(frame.resources.getLabel("completed"));
					// Cleared once the upload has finished.
					frame.uploadTask = null;
				} else {
					// On a failed connection the slot is freed at once, so a new upload can be
					// tried.
					frame.uploadTask = null;
					frame.setStatus(frame.resources.getMessage("connectionFailed"));
				}
			} else {
				// Another upload holds the slot; this thread only informs the user and ends.
				JOptionPane.showMessageDialog(frame.parent, frame.resources
						.getMessage("uploadInProgress"), frame.resources
						.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

		/**
		 * Has no effect unless an upload is active.
		 */
		public void cancel() {
			if (frame.uploadTask != null) {
				frame.uploadTask.cancel();
			}
		}
	}
}

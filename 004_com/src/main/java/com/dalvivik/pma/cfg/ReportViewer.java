/*
 * Shows a report file read-only in a frame placed next to the config editor that opened it. The
 * constructor reads the whole file into the text area. One inner handler dispatches every toolbar
 * and menu action on its name: it copies the file, prints it through a launcher, hides the frame,
 * or has the parent rewrite the file and reloads it on a background thread. Closing the window
 * only hides it.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FileLauncher;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class ReportViewer extends javax.swing.JFrame {
	protected int generation = 0;

	/**
	 * Static, so all viewers share one factory.
	 */
	public static ResourceUiFactory resources = new ResourceUiFactory('e',
			"com.dalvivik.pma.resources.ReportViewer");

	/**
	 * Each of the initial load, saveAs and the regeneration thread opens a fresh reader into this
	 * field.
	 */
	private InputStreamReader reader;

	protected JTextArea textArea = new JTextArea();

	private File file;

	private boolean saved = false;

	private JMenuBar menuBar;

	private ConfigEditFrame parent;

	private JToolBar toolBar;

	/**
	 * Starts true. The generate action clears it just before starting a worker whose wait loop
	 * polls it every 25 ms.
	 */
	private boolean generating = true;

	public ReportViewer(ConfigEditFrame parent, File file) {
		this.parent = parent;
		this.file = file;
		buildUi();
	}

	/**
	 * Create the menus, toolbar and text area and load the report file.
	 */
	private void buildUi() {
		// Each name is the action's Name value and its key in the factory, and actionPerformed
		// branches on the same string, so a renamed entry must change there too.
		String[] actionNames = { "save", "print", "generate", "close" };
		for (int i = 0; i < actionNames.length; i++) {
			AbstractAction action = new ActionHandler(actionNames[i]);
			resources.putAction(action.getValue("Name"), action);
		}

		menuBar = resources.getMenuBar();
		toolBar = resources.getToolBar();
		setJMenuBar(menuBar);
		getContentPane().setLayout(new BorderLayout());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolBar, "North");
		this.setTitle(resources.getString("Title"));
		textArea.setEditable(false);
		textArea.setBackground(Color.white);
		textArea.setForeground(Color.blue);
		textArea.setFont(new Font("Courier", Font.PLAIN, 12));

		try {
			// The buffer is sized from the byte length cast to int and filled by one read call. On
			// IOException the reader is closed if opened, the text area stays empty, and the frame
			// is still built.
			long length = file.length();
			char[] readBuffer = new char[(int) length];
			reader = new InputStreamReader(new FileInputStream(file));
			reader.read(readBuffer, 0, (int) length);
			textArea.append(new String(readBuffer));
			textArea.setCaretPosition(0);
			reader.close();
		} catch (IOException e) {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}

		contentPane.add(new JScrollPane(textArea), "Center");
		DialogPlacer.placeRelativeTo(parent, this);
	}

	/**
	 * Copies the report file on disk, not the text area, to the chosen path. saved records whether
	 * the last copy succeeded, and cancelling the chooser leaves it unchanged.
	 */
	private void saveAs() {
		ExtensionFileChooser chooser = new ExtensionFileChooser("txt",
				"Text Files");
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String filename = chooser.getSelectedFile().getPath();
			File newFile = new File(filename);

			long length = file.length();
			char[] readBuffer = new char[(int) length];
			try {
				reader = new InputStreamReader(new FileInputStream(file));
				reader.read(readBuffer, 0, (int) length);
				PrintWriter out = new PrintWriter(
						new FileOutputStream(newFile), true);
				out.write(readBuffer);
				out.close();
				reader.close();
				saved = true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, resources
						.getMessage("saveFailed"), resources
						.getTitle("saveError"), JOptionPane.ERROR_MESSAGE);
				saved = false;
			}
		}
	}

	void close() {
		setVisible(false);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Not calling super here skips the frame's default close operation and its window
		// listeners, so the viewer is only hidden and can be shown again.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			close();
		} else
			super.processWindowEvent(e);
	}

	/**
	 * Handles all menu and toolbar actions.
	 */
	class ActionHandler extends AbstractAction {
		public ActionHandler(String actionName) {
			super(actionName);
		}

		public void actionPerformed(ActionEvent e) {
			String actionName = getValue("Name").toString();
			if (actionName.equals("save")) {
				saveAs();
			} else if (actionName.equals("print")) {
				new FileLauncher(file.getPath());
			} else if (actionName.equals("generate")) {

				// Cleared before the thread starts, so the wait loop below exits at once unless
				// the flag is set again before it checks.
				generating = false;
				new Thread() {
					@Override
					public void run() {
						try {
							// Wait while a report generation is flagged as
							// running
							while (generating)
								try {
									sleep(25L);
								} catch (InterruptedException e) {
								}

							// Reload report of current config and display in
							// view window
							textArea.setText("");
							textArea
									.setText("Please wait ... Regenerating report with new properties.");
							// The view shows whatever this call left in the file. If any step
							// throws IOException, the exception is dropped and the wait message
							// stays shown.
							parent.saveMigrationFile(file);
							long length = file.length();
							char[] readBuffer = new char[(int) length];
							reader = new InputStreamReader(new FileInputStream(
									file));
							reader.read(readBuffer, 0, (int) length);
							textArea.setText("");
							textArea.append(new String(readBuffer));
							textArea.setCaretPosition(0);
							reader.close();
						} catch (IOException ex) {
						}
					}
				}.start();

			} else if (actionName.equals("close")) {
				close();
			} else {
				System.out.println("No action defined yet for " + actionName);
			}
		}
	}
}

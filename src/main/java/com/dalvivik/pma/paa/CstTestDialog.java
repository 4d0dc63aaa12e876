package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.PpmEditorPane;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This is a CST test frame. The user enters or loads input data, which is
 * passed to a worker thread, and the generated output is shown in the
 * output pane.
 */
@SuppressWarnings("serial")
public class CstTestDialog extends JFrame implements ActionListener {

	/** Contains the messages and actions resource for this class. */
	private ResourceHandler resources =
			new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");
	/** This panel holds the buttons responsible for runnung and stopping the tasks. */
	private JPanel pnlNorth = new JPanel(new GridBagLayout());
	/** Send the input data to the worker thread. */
	private JButton btnRun = new JButton(resources.getLabel("run"));
	/** Stop the worker thread. */
	private JButton btnStop = new JButton(resources.getLabel("stop"));
	/** Contains the input and the output panel. */
	private JSplitPane spCenter = null;
	/** Contains the input file layout. */
	private JPanel pnlInput = new JPanel(new GridBagLayout());
	/** The input file label that show the current file opened. */
	private JLabel lblInputFile = new JLabel(resources.getLabel("input"));
	/** Load and/or modify inlut files. */
	private PpmEditorPane epInput = new PpmEditorPane();
	/** Open input file. */
	private JButton btnOpenInFile = new JButton(resources.getLabel("open"));
	/** Save input file. */
	private JButton btnSaveInFile = new JButton(resources.getLabel("save"));
	/** Save input file as. */
	private JButton btnSaveInFileAs = new JButton(resources.getLabel("saveas"));
	/** Contains the output file layout. */
	private JPanel pnlOutput = new JPanel(new GridBagLayout());
	/** The output file label that show the current file saved. */
	private JLabel lblOutputFile = new JLabel(resources.getLabel("output"));
	/** Shows the output data. */
	private PpmEditorPane epOutput = new PpmEditorPane();
	/** Save output file. */
	private JButton btnSaveOutFile = new JButton(resources.getLabel("save"));
	/** Save output as. */
	private JButton btnSaveOutFileAs = new JButton(resources.getLabel("saveas"));
	/** Last input file opened/saved. */
	private File inFile = null;
	/** Last output file saved. */
	private File outFile = null;
	/** The worker thread used to transmit the input buffer if available. */
	private RunCommand runCommand;
	/** The cst manager owner. */
	private PaaBase cstManager;
	/** The state linked to the input field caret position. */
	private JLabel jlblInputState = new JLabel();
	/** The state linked to the output field caret position. */
	private JLabel jlblOutputState = new JLabel();
	/** The caret listener which updates the status labels. */
	private CaretListener caretListener = new CaretListener() {
		public void caretUpdate(CaretEvent e) {
			// Both panes share one listener, so any caret move refreshes both status labels
			// together.
			updateStatus();
		}
	};

	
	/*****************************************************************************************
	 * Overrides                                                                             *
	 *****************************************************************************************/
	/**
	 * Creates a new CST test dialog for the passed owner.
	 * @param parent the owner
	 * @param title the window title
	 */
	public CstTestDialog(PaaBase parent, String title) {
		super(title);
		cstManager = parent;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		DialogManager.setApplicationGeometry(parent, this);
		DialogManager.centerToParent(parent, this);
		// The divider is placed only after jbInit has packed the frame and DialogManager has sized
		// it, so getSize() reflects the final width; for a width of 810 the divider sits at 400,
		// splitting the two panels evenly.
		spCenter.setDividerLocation((getSize().width-10)/2);
	}
	/**
	 * Initializes this panel. Creates the borders, the layouts and adds
	 * all listeners. The method invoked from within the constructor
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// create container and it's layout
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		// create button panels first
		JPanel pnlButtonsCtrl = new JPanel(new GridLayout());
		((GridLayout)pnlButtonsCtrl.getLayout()).setHgap(5);
		pnlButtonsCtrl.add(btnRun, null);
		pnlButtonsCtrl.add(btnStop, null);
		pnlNorth.add(pnlButtonsCtrl,
				new GridBagConstraintsCreator(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		JPanel pnlButtonsIn = new JPanel(new GridLayout(1, 0, 5, 0));
		pnlButtonsIn.add(btnOpenInFile);
		pnlButtonsIn.add(btnSaveInFile);
		pnlButtonsIn.add(btnSaveInFileAs);

		jlblInputState.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		pnlInput.add(lblInputFile,
				new GridBagConstraintsCreator(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnlInput.add(new JScrollPane(epInput),
				new GridBagConstraintsCreator(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlInput.add(jlblInputState,
				new GridBagConstraintsCreator(0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlInput.add(pnlButtonsIn,
				new GridBagConstraintsCreator(0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		JPanel pnlButtonsOut = new JPanel(new GridLayout(1, 0, 5, 0));
		pnlButtonsOut.add(btnSaveOutFile);
		pnlButtonsOut.add(btnSaveOutFileAs);

		jlblOutputState.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		pnlOutput.add(lblOutputFile,
				new GridBagConstraintsCreator(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnlOutput.add(new JScrollPane(epOutput),
				new GridBagConstraintsCreator(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlOutput.add(jlblOutputState,
				new GridBagConstraintsCreator(0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlOutput.add(pnlButtonsOut,
				new GridBagConstraintsCreator(0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		spCenter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pnlInput, pnlOutput);
		// One touch expansion lets either the input or the output panel be collapsed quickly.
		spCenter.setOneTouchExpandable(true);
		
		// disable/enable components
		epOutput.setEditable(false);
		epInput.enablePopupMenu(true);
		epOutput.enablePopupMenu(true);

		// add components
		c.add(pnlNorth, BorderLayout.NORTH);
		c.add(spCenter, BorderLayout.CENTER);

		// add listeners
		addWindowListener(new CstTestDialog_this_windowAdapter(this));
		btnRun.addActionListener(this);
		btnStop.addActionListener(this);
		btnOpenInFile.addActionListener(this);
		btnSaveInFile.addActionListener(this);
		btnSaveInFileAs.addActionListener(this);
		btnSaveOutFile.addActionListener(this);
		btnSaveOutFileAs.addActionListener(this);
		epInput.addCaretListener(caretListener);
		epOutput.addCaretListener(caretListener);
		
		// initialize values/states
		enableControls(true);
		updateStatus();
		// pack sizes the frame from the preferred sizes before the constructor applies the stored
		// application geometry.
		pack();
	}

	/*****************************************************************************************
	 * Methods                                                                               *
	 *****************************************************************************************/
	/**
	 * Starts the worker thread in order to transmit the current inlut file
	 * content.
	 */
	private void runActionPerformed() {
		// The test only runs when the current table has at least one active entry; otherwise an
		// error dialog is shown and no worker is created.
		if (cstManager.getCurrentCST().hasActiveEntries()) {
			// A new worker is created for every run, so runCommand always refers to the most
			// recent run; the output pane is cleared before start so results of earlier runs never
			// mix with the new output.
			runCommand = new RunCommand(cstManager, this);
			epOutput.setText("");
			runCommand.start();
		}
		else {
			JOptionPane.showMessageDialog(this, resources.getMessage("testCstError"), resources.getLabel("testcst"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Stops the worker thread when data is currently transmitted.
	 */
	private void stopActionPerformed() {
		// Stop is a request to the worker rather than a forced halt; before the first run
		// runCommand is still null and the button does nothing.
		if (runCommand != null) {
			runCommand.requestStop();
		}
	}
	/**
	 * Saves the input field (type is <code>true</code>) or the output field to
	 * a text file. 
	 * @param file the file to save
	 * @param isInput <code>true</code> save the inlut (output if <code>false</code>)
	 * field data
	 * @param saveAs if <code>true</code> or if <code>file</code> is null, a file 
	 * chooser is open and asks for a new target.
	 */
	private void saveActionPerformed(File file, boolean isInput, boolean saveAs) {
		boolean canceled = false;
		// non standard saveAs or file not given?
		if (saveAs || file == null) { // show filechooser
			FileHandler filer = new FileHandler();
			if (filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				file = filer.getSelectedFile();
			}
			else {
				canceled = true;
			}
		}
		// now save the field data
		if (file != null && !canceled) {
			try {
				if (isInput) {
					FileHandler.saveFile(file, epInput.getBuffer(), false);
					inFile = file;
					lblInputFile.setText(resources.getLabel("input")+" - "+inFile.getPath());
				}
				else {
					FileHandler.saveFile(file, epOutput.getBuffer(), false);
					outFile = file;
					lblOutputFile.setText(resources.getLabel("output")+" - "+outFile.getPath());
				}
			}
			catch (IOException ioe) {
				// Write failures are printed and shown in an error dialog, leaving the remembered
				// file and label unchanged.
				System.out.println(ioe.toString());
				JOptionPane.showMessageDialog(this, ioe.toString(), resources.getLabel("save"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Loads an new input file.
	 */
	private void openActionPerformed() {
		// The chooser is limited to the listed extensions for CST input files.
		FileHandler filer = new FileHandler("txt;cap;pgl;vgl", "CST Input Files");
		if (filer.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// A file that does not exist yet is remembered so a later plain save targets it; an
			// existing file is remembered only after it has been loaded.
			File selected = filer.getSelectedFile();
			if (selected != null && selected.exists()) {
				try {
					// The buffer is loaded before the caret is reset, so the view starts at the
					// top of the new content rather than at the old caret offset.
					epInput.setBuffer(FileHandler.getFileData(selected), 1);
					inFile = selected;
					lblInputFile.setText(resources.getLabel("input")+" - "+inFile.getPath());
					epInput.setCaretPosition(0);
				}
				catch (IOException ioe) {
					System.out.println(ioe.toString());
					JOptionPane.showMessageDialog(this, ioe.toString(), resources.getLabel("open"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				inFile = selected;
			}
		}
	}

	/*****************************************************************************************
	 * Getters                                                                               *
	 *****************************************************************************************/
	/**
	 * Gets the input field.
	 */
	public PpmEditorPane getInputTextArea() {
		return epInput;
	}

	/**
	 * Gets the output field.
	 */
	public PpmEditorPane getOutputTextArea() {
		return epOutput;
	}
	
	/*****************************************************************************************
	 * Protected methods                                                                     *
	 *****************************************************************************************/
	/**
	 * Enables the file and run buttons and the input field if <code>enable</code>
	 * is <code>true</code> and disables them otherwise. The stop button gets
	 * the opposite state.
	 * @param enable if <code>true</code> enables the buttons and input field.
	 */
	protected void enableControls(boolean enable) {
		btnOpenInFile.setEnabled(enable);
		btnSaveInFile.setEnabled(enable);
		btnSaveInFileAs.setEnabled(enable);
		btnSaveOutFile.setEnabled(enable);
		btnSaveOutFileAs.setEnabled(enable);
		btnRun.setEnabled(enable);
		// While a run is active the input pane is read only, so the data handed to the worker
		// cannot be edited mid run; the stop button is the only control enabled then.
		epInput.setEditable(enable);
		btnStop.setEnabled(!enable);
	}

	/**
	 * Updates the state bar elements with the state of the editor panes.
	 */
	private void updateStatus() {
		// The status labels show whatever each editor pane's toString returns.
		jlblInputState.setText(epInput.toString());
		jlblOutputState.setText(epOutput.toString());
	}
	
	/*****************************************************************************************
	 * Interface implementations                                                             *
	 *****************************************************************************************/
	/**
	 * Reacts to the action fired from several compnents within this panel.
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == btnOpenInFile) {
			openActionPerformed();
		}
		else if (source == btnSaveInFile) {
			// Plain save passes the remembered file, which may still be null before any open or
			// save.
			saveActionPerformed(inFile, true, false);
		}
		else if (source == btnSaveInFileAs) {
			// Save as passes the remembered file too, but always shows the chooser.
			saveActionPerformed(inFile, true, true);
		}
		else if (source == btnSaveOutFile) {
			saveActionPerformed(outFile, false, false);
		}
		else if (source == btnSaveOutFileAs) {
			saveActionPerformed(outFile, false, true);
		}
		else if (source == btnRun) {
			runActionPerformed();
		}
		else if (source == btnStop) {
			stopActionPerformed();
		}
	}

	/**
	 * Will be invoked from within the window listener and removes the
	 * reference of the panel to prevent it from unneccesarry live time.
	 * @param e
	 */
	void this_windowClosing(WindowEvent e) {
		// Clearing the owner's reference lets a later request create a fresh dialog instead of
		// reusing this disposed one, and lets the frame be garbage collected.
		cstManager.cstTestDialog = null;
		dispose();
	}
}

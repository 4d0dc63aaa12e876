package com.dalvivik.pma.cstupload;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.components.HexEditorPane;
import com.dalvivik.pma.gui.ActionRegistry;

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
 * Implement a simple text file editor frame for 
 * testing CST files.
 **/
public class CstManagerFrame extends JFrame implements ActionListener {

	// build resources
	private MessageBundle resources = new MessageBundle('e',
			"com.dalvivik.pma.resources.CstManager");

	// main panels
	private JPanel topPanel = new JPanel(new GridBagLayout());
	/**
	 * The resources field must stay declared above these fields, because field initializers run in
	 * declaration order and the button labels are looked up from it.
	 */
	private JButton runButton = new JButton(resources.getLabel("run"));
	private JButton stopButton = new JButton(resources.getLabel("stop"));
	private JSplitPane splitPane = null;
	private JPanel inputPanel = new JPanel(new GridBagLayout());
	private JLabel inputLabel = new JLabel(resources.getLabel("input"));
	private HexEditorPane inputArea = new HexEditorPane();
	private JButton openButton = new JButton(resources.getLabel("open"));
	private JButton saveButton = new JButton(resources.getLabel("save"));
	private JButton saveAsButton = new JButton(resources.getLabel("saveas"));
	private JPanel outputPanel = new JPanel(new GridBagLayout());
	private JLabel outputLabel = new JLabel(resources.getLabel("output"));
	private HexEditorPane outputArea = new HexEditorPane();
	private JButton saveOutputButton = new JButton(resources.getLabel("save"));
	private JButton saveAsOutputButton = new JButton(resources.getLabel("saveas"));
	private File inputFile = null;
	private File outputFile = null;
	private CstTester tester;
	private CstFileDecoder model;
	private JLabel inputStatus = new JLabel();
	private JLabel outputStatus = new JLabel();

	// listeners
	private CaretListener caretListener = new CaretListener() {
		public void caretUpdate(CaretEvent ce) {
			updateStatus();
		}
	};

	// construct the form
	public CstManagerFrame(CstFileDecoder model, String frameTitle) {
		// create the frame
		super(frameTitle);
		// Kept so that a test run can read its target and so that closing the window can clear the
		// model's reference to this frame.
		this.model = model;
		// create the interface
		try { 
			// Any failure while building is only printed, so the frame is still registered and
			// shown with whatever was built.
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Registration happens after the layout is built, so the registry sees a fully built
        // frame.
        ActionRegistry.placeWindow( model, this );
        ActionRegistry.centerOnFrame( model, this );
		// split pane...
		splitPane.setDividerLocation((this.getSize().width - 10) / 2);
	}

	// Component initialization
	private void buildLayout() throws Exception {
		// content pane
		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		// run and stop buttons
		JPanel buttonPanel = new JPanel(new GridLayout());
		((GridLayout)buttonPanel.getLayout()).setHgap(5);
		// A plain GridLayout gives run and stop equal widths.
		buttonPanel.add(runButton, null);
		buttonPanel.add(stopButton, null);
		// Horizontal weight 1.0 with NONE and WEST lets the row take the extra width while the
		// buttons keep their size at the left.
		topPanel.add(buttonPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// file input management
		JPanel inputButtonPanel = new JPanel(new GridLayout(1, 0, 5, 0));
		inputButtonPanel.add(openButton);
		inputButtonPanel.add(saveButton);
		inputButtonPanel.add(saveAsButton);

		// The lowered bevel sets the status line apart from the text area above it.
		inputStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		inputPanel.add(inputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// This is the only cell with weight in both directions, so the text area takes all extra
		// space when the frame is resized.
		inputPanel.add(new JScrollPane(inputArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		inputPanel.add(inputStatus, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		inputPanel.add(inputButtonPanel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// file output management
		buttonPanel = new JPanel(new GridLayout(1, 0, 5, 0));
		buttonPanel.add(saveOutputButton);
		buttonPanel.add(saveAsOutputButton);

		outputStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		outputPanel.add(outputLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		outputPanel.add(new JScrollPane(outputArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		outputPanel.add(outputStatus, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		outputPanel.add(buttonPanel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// create the split pane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, inputPanel,
				outputPanel);
		// One-touch arrows let either side be collapsed.
		splitPane.setOneTouchExpandable(true);

		// disable the output area from editing
		outputArea.setEditable(false);
		
		// Both areas get enhanced editing, even though the output area is read-only.
		inputArea.setPopupEnabled( true );
		outputArea.setPopupEnabled( true );

		// content arrangement
		content.add(topPanel, BorderLayout.NORTH);
		content.add(splitPane, BorderLayout.CENTER);

		// add the listeners
		this.addWindowListener(new WindowCloseListener( this ));
		// Every button reports to this frame, and actionPerformed tells them apart by source.
		runButton.addActionListener(this);
		stopButton.addActionListener(this);
		openButton.addActionListener(this);
		saveButton.addActionListener(this);
		saveAsButton.addActionListener(this);
		saveOutputButton.addActionListener(this);
		saveAsOutputButton.addActionListener(this);
		// Both areas share one listener, so moving either caret refreshes both status lines.
		inputArea.addCaretListener(caretListener);
		outputArea.addCaretListener(caretListener);
		
		// set controls
		setControlsEnabled(true);
		// update status values
		updateStatus();

		// size the frame appropriately
		this.pack();

	}

	/**
	 * Run the test.
	 **/
	private void runTest() {
		// A tester is started only when the target is ready; otherwise the user sees an error and
		// nothing changes.
		if( model.getCurrentCst().hasUnmarkedEntries() ) {
			// A new tester is created on every run, so stopTest always halts the most recent one.
			tester = new CstTester(model, this);
			// Output is cleared before the thread starts, so old and new results never mix.
			outputArea.setText("");
			tester.start();
		} else {
			JOptionPane.showMessageDialog( this, resources
					.getMessage("testCstError"), resources.getLabel("testcst"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Stop the test.
	 **/
	private void stopTest() {
		// Stop can be pressed before any run, when no tester exists yet.
		if( tester != null ) {
			tester.halt();
		}
	}

	/**
	 * Save a file to disk...
	 * @param file the file to check for saving.
	 * @param input whether or not the file is the input or output file
	 * @param forceFileChooser if false, will default to the provided file if valid (non-null).
	 **/
	private void saveFile(File file, boolean input, boolean forceFileChooser) {
		// This separates a cancelled chooser from a missing file, so a cancel never writes
		// anything.
		boolean cancelled = false;
		// determine if we need to prompt for the file...
		if( forceFileChooser || file == null ) {
			// file selection...
			FileChooser fileDialog = new FileChooser();
			int status = fileDialog.showSaveDialog(this);
			if (status == JFileChooser.APPROVE_OPTION) {
				file = fileDialog.getSelectedFile();
			} else
				cancelled = true;
		}
		// determine if we need to save
		if (file != null && cancelled == false) {
			// On a write error the remembered file and the label stay as they were, and the error
			// is printed and shown to the user.
			try {
				// check if we're saving the input or output file
				if (input == true) {
					// save the file
					FileChooser.saveFile(file, inputArea.getBytes3(), false);
					// signify the last file
					inputFile = file;
					// show the file path
					inputLabel.setText( resources.getLabel( "input") + " - " + inputFile.getPath());

				} else {
					// save the file
					FileChooser.saveFile(file, outputArea.getBytes3(), false);
					// signify the last file
					outputFile = file;
					// show the file path
					outputLabel.setText(resources.getLabel("output") + " - " + outputFile.getPath());
				}
			} 
			catch (IOException except) {
				System.out.println( except.toString() );
				JOptionPane.showMessageDialog( this, except.toString(),
						resources.getLabel("save"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Opens up a file from disk...
	 **/
	private void openInputFile() {
		// file selection...
		FileChooser fileDialog = new FileChooser( 
				"txt;cap;pgl;vgl",
				"CST Input Files");
		int status = fileDialog.showOpenDialog(this);
		if (status == JFileChooser.APPROVE_OPTION) {
			File previousFile = inputFile;
			inputFile = fileDialog.getSelectedFile();
			// If the chooser returns a path that does not exist, nothing is loaded, but inputFile
			// still keeps that path.
			if (inputFile != null && inputFile.exists()) {
				try {
					// set the text data
					inputArea.setBytes(FileChooser.loadFile( inputFile ),
							1);
					// show the file path
					inputLabel.setText(resources.getLabel("input") + " - " + inputFile.getPath());
					// The view returns to the top of the newly loaded text.
					inputArea.setCaretPosition(0);
				} catch (IOException except) {
					inputFile = previousFile;
					System.out.println( except.toString() );
				}
			}
		}
	}

	/**
	 * Provides the input text area.
	 **/
	public HexEditorPane getInputArea() {
		return (inputArea);
	}

	/**
	 * Provides the output text area.
	 **/
	public HexEditorPane getOutputArea() {
		return (outputArea);
	}

	/**
	 * Sets the controls enabled value.
	 **/
	protected void setControlsEnabled(boolean enabled) {
		// control buttons
		openButton.setEnabled(enabled);
		// Saving, opening, editing and running are all allowed only while enabled is true. Stop is
		// always in the opposite state, so exactly one of run and stop is usable.
		saveButton.setEnabled(enabled);
		saveAsButton.setEnabled(enabled);
		saveOutputButton.setEnabled(enabled);
		saveAsOutputButton.setEnabled(enabled);
		runButton.setEnabled(enabled);
		// disable the editing
		inputArea.setEditable(enabled);
		// enable the stop button
		stopButton.setEnabled(!enabled);
	}

	/**
	 * Updates the status information for the input and output.
	 **/
	private void updateStatus() {
		// update input status
		inputStatus.setText(inputArea.toString());
		// update output status
		outputStatus.setText(outputArea.toString());
	}

	/**
	 * Action items processing...
	 **/
	public void actionPerformed(ActionEvent stuff) {
		// determine the item selected
		Object button = stuff.getSource();
		// Buttons are compared by identity, and an unknown source is ignored.
		if (button == openButton) {
			openInputFile();
		} else if (button == saveButton) {
			// save the file, not forcing the file chooser, on input
			saveFile(inputFile, true, false);
		} else if (button == saveAsButton) {
			// save the file, forcing the file chooser, on input
			saveFile(inputFile, true, true);
		} else if (button == saveOutputButton) {
			// save the file, not forcing the file chooser, on output
			saveFile(outputFile, false, false);
		} else if (button == saveAsOutputButton) {
			// save the file, forcing the file chooser, on output
			saveFile(outputFile, false, true);
		} else if (button == runButton) {
			runTest();
		} else if (button == stopButton) {
			stopTest();
		}
	}

	/**
	 * Closes the window.
	 */
	void onWindowClosing( WindowEvent e ) {
		// set the reference to null
		model.managerFrame = null;
		// clean up & dispose
		this.dispose();
	}

}

/*
 * Runs a window of ten macro slots that each print either typed text or a file through one shared
 * PrintSender, and saves or loads all ten slot settings as one gzip-compressed Java object stream.
 * The constructor builds the controls, then loads the file named in the parent's preferences. Slot
 * panels report edits by setting the package-visible modified flag, and confirmSave checks that
 * flag before new, open or close can discard the slots. A slot's run button calls applyMacro, the
 * PrintSender reports progress back through update as an Observer, and the stop button cancels the
 * print. The parent is cast to ProductFrame when closing and when loading the default file, and
 * loading rejects serialized classes outside three package prefixes.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

/**
 * Observer receives print progress from the PrintSender, and ActionListener is registered only on
 * the stop button.
 */
public class MacroEditorFrame extends JFrame implements Observer, ActionListener {

	// constants
	public static ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.MacroEdit");

	// objects
	private MacroSlotPanel[] slots = new MacroSlotPanel[10];
	private JMenuBar menuBar;
	/**
	 * Set true by MacroSlotPanel when a slot is edited, and cleared after a successful load or
	 * write or when the user declines to save; confirmSave prompts only while it is true.
	 */
	boolean modified = false;
	/**
	 * One sender serves every slot, so the printer chosen through setPrintModule or
	 * setNetworkPrinter stays in effect for each macro run after it.
	 */
	private PrintSender printer = new PrintSender();
	/**
	 * Cast to ProductFrame by closeWindow and loadDefaultFile, so a parent of another type makes
	 * those calls throw ClassCastException.
	 */
	private Frame parent;

	// controls
	private JPanel slotPanel = new JPanel();
	private JProgressBar progressBar = new JProgressBar();
	private JButton stopButton = new JButton(messages.getLabel("stop"));
	/**
	 * Shows "LPT1" only until setPrintModule or setNetworkPrinter replaces it with a port name,
	 * network address or id.
	 */
	private JLabel printerLabel = new JLabel("LPT1");
	private JLabel printToLabel = new JLabel(messages.getLabel("printTo"));
	private JLabel statusLabel = new JLabel(messages.getLabel("status"));
	private JLabel statusValue = new JLabel(messages.getLabel("idle"));
	private JLabel macroNameLabel = new JLabel(messages.getLabel("macroName"));
	private JLabel copiesLabel = new JLabel(messages.getLabel("copies"));

	// state
	private File currentFile = null;
	/**
	 * Base title; open and save append " - " and the file name, for example "<title> -
	 * labels.mcf".
	 */
	private String title = messages.getString("Title");

	// --------------------------------------------------------------------------------------

	public MacroEditorFrame(Frame parent) {
		// Any exception during setup, including one from loading the default file, is printed and
		// swallowed, so the frame can come back partly built.
		this.parent = parent;
		try {
			setTitle(title);
			buildUi();
			pack();
			DialogPlacer.placeWindow(parent, this);
			setResizable(false);
			// Runs last because loadFile fills the slot panels that buildUi creates; calling it
			// earlier would hit null slots.
			loadDefaultFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Construct UI components
	 */
	private void buildUi() throws Exception {
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// register the menu actions and create the menu bar
		String[] menuActions = new String[] { "new", "open", "save", "saveas", "close" };
		// Each action's Name is its command key; the action is stored in the shared factory under
		// that key, and MenuAction.actionPerformed dispatches on the same string.
		for (int n = 0; n < menuActions.length; n++) {
			MenuAction action = new MenuAction(menuActions[n]);
			messages.putAction(action.getValue("Name"), action);
		}
		menuBar = messages.getMenuBar();
		setJMenuBar(menuBar);

		stopButton.addActionListener(this);
		progressBar.setBorder(new EtchedBorder());
		progressBar.setStringPainted(true);
		progressBar.setToolTipText(messages.getTooltip("progress"));
		// Stays disabled until applyMacro starts a print; update and stopMacro disable it again.
		stopButton.setEnabled(false);
		slotPanel.setLayout(new BoxLayout(slotPanel, BoxLayout.Y_AXIS));
		contentPane.add(macroNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(11, 5, 0, 0), 0, 0));
		contentPane.add(copiesLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(11, 12, 0, 25), 0, 0));
		contentPane.add(slotPanel, new GridBagConstraintsCreator(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(printToLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		contentPane.add(printerLabel, new GridBagConstraintsCreator(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
		contentPane.add(statusLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		contentPane.add(statusValue, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
		contentPane.add(progressBar, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
		contentPane.add(stopButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));

		// events
		printer.addObserver(this);

		// create slot panels
		for (int n = 0; n < 10; n++) {
			slots[n] = new MacroSlotPanel(this, new Integer(n + 1).toString());
			slotPanel.add(slots[n]);
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Check if there are unsaved changes and pop up a dialog to ask how to deal with them. Return true if they canceled.
	 */
	protected boolean confirmSave(boolean allowCancel) {
		// Returns false without a dialog when nothing is modified, so callers go ahead at once.
		boolean cancel = false;
		if (modified) {
			int dialogType = allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			switch (JOptionPane.showConfirmDialog(MacroEditorFrame.this, messages.getMessage("saveFirst"), messages.getTitle("question"),
				dialogType, JOptionPane.QUESTION_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				// Shows the save dialog; if the user backs out of it or the write fails, modified
				// stays true and the result becomes cancel.
				saveFileAs();
				if (modified) {
					cancel = true;
				}
				break;
			case JOptionPane.NO_OPTION:
				// Declining to save clears the flag so the caller may discard the slots.
				modified = false;
				break;
			case JOptionPane.CANCEL_OPTION:
				cancel = true;
				break;
			case JOptionPane.CLOSED_OPTION:
				// Closing the dialog with its window button cancels only when a cancel choice was
				// offered; otherwise the result is no cancel while modified is still true.
				cancel = allowCancel;
				break;
			}
		}
		return cancel;
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Check for unsaved changes before closing the window
	 */
	protected void closeWindow(boolean dismissOnCancel) {
		// closeMacroEditor on the parent is reached only when confirmSave reports no cancel.
		boolean cancel = confirmSave(dismissOnCancel);
		if (!cancel) {
			((ProductFrame) parent).closeMacroEditor();
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Ask if user wants to close, without offering to cancel.
	 */
	public void requestClose() {
		// Passes false, so the prompt offers only yes and no, and the editor closes unless a
		// chosen save is abandoned or fails.
		closeWindow(false);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Load settings and macro text from file
	 */
	protected void loadFile(String fileName) {
		try {
			// Reads exactly ten MacroProperties objects in slot order, the layout writeFile
			// produces; any read, cast or class-check failure lands in the catch and shows one
			// error dialog.
			FileInputStream fi = new FileInputStream(fileName);
			GZIPInputStream gzi = new GZIPInputStream(fi);
			ObjectInputStream oi = new ObjectInputStream(gzi) {

				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream, including those of nested field types,
					// passes through here; a name outside the allowed prefixes stops
					// deserialization with InvalidClassException.
					if (!isMacroFileClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in macro file");
					}
					return super.resolveClass(desc);
				}
			};
			for (int n = 0; n < 10; n++) {
				MacroProperties props = (MacroProperties) oi.readObject();
				// Slots are updated as each object is read, so a failure partway leaves earlier
				// slots holding the new values and later ones unchanged, with modified left as it
				// was.
				slots[n].setProperties(props);
			}
			oi.close();
			modified = false;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(MacroEditorFrame.this, messages.getMessage("invalidMacroFile"), messages.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Return true if the named class may appear in a macro configuration file
	 */
	private static boolean isMacroFileClass(String name) {
		String element = name;
		// Array class names are unwrapped first: "[[I" loses both brackets to become "I", and any
		// one-character element name, a primitive type, is accepted.
		if (element.startsWith("[")) {
			while (element.startsWith("[")) {
				element = element.substring(1);
			}
			if (element.length() == 1) {
				return true;
			}
			// Object arrays end as "L...;", so "[Ljava.lang.String;" becomes "java.lang.String"
			// and is then checked like a plain class name.
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		// Plain and unwrapped names pass only under these three prefixes, so "java.util.ArrayList"
		// is accepted while "javax.swing.JLabel" is not.
		return element.startsWith("com.dalvivik.pma.") || element.startsWith("java.lang.") || element.startsWith("java.util.");
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Prompt to load an existing macro configuration file
	 */
	void openFile() {
		// check for modifications
		if (!confirmSave(true)) {
			// load the file
			ExtensionFileChooser chooser = new ExtensionFileChooser("mcf", messages.getLabel("mcfFiles"));
			// Reached only after confirmSave returns false, so unsaved edits are either written or
			// discarded before the chooser opens.
			chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
			chooser.setDialogTitle(messages.getTitle("loadMacroConfigs"));
			int option = chooser.showOpenDialog(MacroEditorFrame.this);
			switch (option) {
			// Results other than these two cases leave the frame as it was.
			case javax.swing.JFileChooser.APPROVE_OPTION:
				// load the file
				currentFile = chooser.getSelectedFile();
				// The chosen file becomes the save target before loading starts.
				if (currentFile != null) {
					String macrosFile = currentFile.getPath();
					loadFile(macrosFile);
					setTitle(title + " - " + currentFile.getName());
				} else {
					JOptionPane.showMessageDialog(MacroEditorFrame.this, messages.getMessage("macroFileNotFound"),
						messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				}
				break;
			case javax.swing.JFileChooser.CANCEL_OPTION:
				break;
			}
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Load macro configurations from the settings file, if it exists
	 */
	protected void loadDefaultFile() {
		// The path comes from the parent's preferences; a missing file leaves the ten default
		// slots and no current file.
		String macrosFile = ((ProductFrame) parent).getPreferences().macroConfigFile;
		File file = new File(macrosFile);
		if (file.exists()) {
			loadFile(macrosFile);
			currentFile = file;
			setTitle(title + " - " + currentFile.getName());
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Overwrite current file, or if one isn't set, call saveAs
	 */
	void saveFile() {
		// With no current file, for example after new or when no default file existed, save
		// behaves as save-as.
		if (currentFile == null) {
			saveFileAs();
		} else {
			writeFile();
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Write data to the current file
	 */
	void writeFile() {
		try {
			// create compressed settings file
			FileOutputStream fo = new FileOutputStream(currentFile.getPath());
			GZIPOutputStream go = new GZIPOutputStream(fo);
			ObjectOutputStream so = new ObjectOutputStream(go);
			// Writes one object per slot, slot 1 first, matching the read order in loadFile.
			for (int n = 0; n < 10; n++) {
				MacroProperties props = slots[n].getProperties();
				so.writeObject(props);
			}
			so.flush();
			// Closing the object stream also closes the gzip stream, which writes the gzip trailer
			// needed for a complete compressed file.
			so.close();
			// Reached only when every write succeeded, which lets confirmSave tell a finished save
			// from a failed one.
			modified = false;
		} catch (IOException e) {
			// The exception itself is the dialog message, and modified stays true.
			JOptionPane.showMessageDialog(this, e, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Pop up a save dialog
	 */
	void saveFileAs() {
		ExtensionFileChooser chooser = new ExtensionFileChooser("mcf", messages.getLabel("mcfFiles"));
		chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(messages.getTitle("saveMacroConfigs"));
		int option = chooser.showSaveDialog(this);
		switch (option) {
		case javax.swing.JFileChooser.APPROVE_OPTION:
			// Becomes the save target before writing, and its name goes into the title after the
			// write call returns.
			currentFile = chooser.getSelectedFile();
			if (currentFile != null) {
				// save the file
				writeFile();
				setTitle(title + " - " + currentFile.getName());
			} else {
				JOptionPane.showMessageDialog(this, messages.getMessage("macroFileNotFound"), messages.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			}
			break;
		case javax.swing.JFileChooser.CANCEL_OPTION:
			break;
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Handle status messages from the PrintSender
	 */
	public void update(Observable o, Object arg) {
		// The PrintSender is the only observable this frame registers with, so the cast holds; arg
		// is ignored and the state is read from the sender.
		PrintSender sender = (PrintSender) o;
		int progress = sender.getProgress();
		progressBar.setValue(progress);
		statusValue.setText(sender.getStatus());
		// Reaching 100 percent disables stop the same way stopMacro does; other values leave the
		// button as it was.
		if (progress == 100) {
			stopButton.setEnabled(false);
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Set the printer address to send data to
	 */
	public void setNetworkPrinter(String address, String id) {
		PrintModuleProperties props = new PrintModuleProperties();
		// Type 2 is the value setPrintModule treats as a network printer, labelling it with
		// networkAddress instead of portName; here the label shows the given id instead.
		props.type = 2;
		props.networkAddress = address;
		printer.setPrinterProperties(props);
		printerLabel.setText(id);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Set target printer
	 */
	public void setPrintModule(PrintModuleProperties props) {
		printer.setPrinterProperties(props);
		// Any type other than 2 is labelled with its port name.
		if (props.type == 2) {
			printerLabel.setText(props.networkAddress);
		} else {
			printerLabel.setText(props.portName);
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Print with the current parameters for the selected macro slot
	 */
	protected void applyMacro(MacroProperties props) {
		// Enabled first; update or stopMacro turn it off again.
		stopButton.setEnabled(true);
		// The slot's repeat count, kept at 1 or more by MacroSlotPanel, sets the number of copies.
		printer.setCopies(props.getRepeatCount());
		if (props.getUseFile()) {
			// true passes the first argument as a file name and false below passes literal text;
			// only the file call's return value is checked.
			if (!printer.setDataSource(props.getFileName(), true)) {
				JOptionPane.showMessageDialog(MacroEditorFrame.this, messages.getMessage("cannotOpenFile"), messages.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			}
		} else {
			String macro = props.getMacroString();
			// An empty text macro is reported instead of being sent.
			if (macro.length() > 0) {
				printer.setDataSource(macro, false);
			} else {
				JOptionPane.showMessageDialog(MacroEditorFrame.this, messages.getMessage("noTextOrFileSet"), messages.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Interrupt print process
	 */
	void stopMacro() {
		// Cancels through the shared sender and disables the button at once rather than waiting
		// for a progress update.
		printer.cancel();
		stopButton.setEnabled(false);
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Reset the slots to their default names. Check for unsaved changes before clearing.
	 */
	void resetSlots() {
		// Proceeds only when confirmSave gave no cancel; clearing currentFile makes the next save
		// ask for a name.
		if (!confirmSave(true)) {
			currentFile = null;
			for (int n = 0; n < 10; n++) {
				// Each slot gets a new properties object built from its default label string.
				slots[n].setProperties(new MacroProperties(new Integer(n + 1).toString()));
			}
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Handle window events
	 */
	protected void processWindowEvent(WindowEvent event) {
		// Closing is routed through closeWindow and not passed to super, so the frame's default
		// close operation does not run on this event and the user may cancel.
		switch (event.getID()) {
		case WindowEvent.WINDOW_CLOSING:
			closeWindow(true);
			break;
		default:
			super.processWindowEvent(event);
			break;
		}
	}

	// --------------------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		// Only the stop button is registered with this listener.
		if (e.getSource() == stopButton) {
			stopMacro();
		}
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Handle menu actions
	 */
	class MenuAction extends AbstractAction {

		/**
		 * Construct new instance
		 */
		public MenuAction(String command) {
			// The command string becomes the action's Name, which buildUi also uses as the
			// registration key.
			super(command);
		}

		/**
		 * Handle action events
		 */
		public void actionPerformed(ActionEvent e) {
			// Dispatches on the Name set at construction; an unknown name does nothing.
			String command = getValue("Name").toString();
			if (command.equals("new")) {
				resetSlots();
			} else if (command.equals("open")) {
				openFile();
			} else if (command.equals("save")) {
				saveFile();
			} else if (command.equals("saveas")) {
				saveFileAs();
			} else if (command.equals("close")) {
				// Menu close offers a cancel choice, unlike requestClose.
				closeWindow(true);
			}
		}
	}

	// --------------------------------------------------------------------------------------

}

// --------------------------------------------------------------------------------------

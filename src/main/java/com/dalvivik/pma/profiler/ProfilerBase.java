/*
 * Builds a Swing main window for a media profiler: a toolbar with a zoom combo box, a scrollable
 * profile view in the center, and a five-field status bar, while subclasses supply opening,
 * saving, capturing, stopping and device information. Each command is a ProfilerAction registered
 * under its command string with the resource handler before the menubar and toolbar are built;
 * firing one queues a dispatch by id on the event thread. The window listens to the model:
 * profiler events arm a stop timer, enable the save and notes actions once samples exist, and fill
 * the device fields. The saveNeeded flag is shared by setSaveNeeded, checkSaveNeeded and the
 * window title, and checkSaveNeeded gates starting and clearing.
 */
package com.dalvivik.pma.profiler;

import com.dalvivik.pma.util.NumericFilter;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AbstractDocument;

/**
 * Receives model events through proccessProfilerEvent, registered as a listener at the end of the
 * constructor.
 */
public abstract class ProfilerBase extends JFrame implements MediaProfilerListener {
	public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.MediaProfiler");
	public static final String ZOOM_FIT_WIDTH = resources.getLabel("fitWidth");
	/**
	 * Key under which each ProfilerAction stores its integer id; actionPerformed reads it back to
	 * choose the handler.
	 */
	private final static String KEY_ACTION_ID = "ACTION_ID";
	public static final int TYPE_MEDIA_PROFILER_DATA = 0x4d5044;
	/**
	 * These ids also index the actions array, so their values must match the array's order; for
	 * example, actions[ACTION_ZOOM] must be the zoom action.
	 */
	public static final int ACTION_OPEN = 0;
	public static final int ACTION_SAVE = 1;
	public static final int ACTION_EXIT = 2;
	public static final int ACTION_START = 3;
	public static final int ACTION_STOP = 4;
	public static final int ACTION_SHOW_CROSSHAIR = 5;
	public static final int ACTION_CLEAR = 6;
	public static final int ACTION_ZOOM = 7;
	public static final int ACTION_NOTES = 8;
	public static final int ACTION_SAVE_AS = 9;

	/**
	 * Prefixes for the status bar fields; each field's text is its prefix followed by the current
	 * value.
	 */
	private static final String SB_STATUS = " " + resources.getLabel("status") + ": ";
	private static final String SB_INFO = " " + resources.getLabel("note") + ": ";
	private static final String SB_MODEL = " " + resources.getLabel("model") + ": ";
	private static final String SB_VERSION = " " + resources.getLabel("version") + ": ";
	private static final String SB_PARTNUMBER = " " + resources.getLabel("partNumber") + ": ";

	/**
	 * Indexes into jlblStatus, statusLabels and SBLBL_WEIGHT; the three device indexes are also
	 * passed to getDeviceInfo.
	 */
	protected static final int SBNDX_STATUS = 0;
	protected static final int SBNDX_INFO = 1;
	protected static final int SBNDX_MODEL = 2;
	protected static final int SBNDX_VERSION = 3;
	protected static final int SBNDX_PARTNUMBER = 4;

	/**
	 * GridBag horizontal weights that share extra width among the fields; the weights total 1.5,
	 * so the status field takes about 0.8/1.5, a little over half.
	 */
	private static final double[] SBLBL_WEIGHT = {
		0.8,				// SBNDX_STATUS
		0.4,				// SBNDX_INFO
		0.1,				// SBNDX_MODEL
		0.1,				// SBNDX_VERSION
		0.1					// SBNDX_PARTNUMBER
	};

	/**
	 * Placeholder texts shown until updateStatus writes real values.
	 */
	protected JLabel[] jlblStatus = {
		new JLabel(SB_STATUS),
		new JLabel(SB_INFO + "N/A"),
		new JLabel(SB_MODEL + "N/A "),
		new JLabel(SB_VERSION + "N/A "),
		new JLabel(SB_PARTNUMBER + "N/A")
	};

	/**
	 * Same order as jlblStatus, so updateStatus can rebuild a field from its index.
	 */
	private static final String[] statusLabels = {
		SB_STATUS,
		SB_INFO,
		SB_MODEL,
		SB_VERSION,
		SB_PARTNUMBER
	};

	protected DefaultMediaProfilerModel model = new DefaultMediaProfilerModel();
	protected DefaultProfilerView profileView = new DefaultProfilerView(model);

	/**
	 * Init selects index 2, which is 100%; the last entry switches the view to fit-width mode.
	 */
	private JComboBox zoomBox = new JComboBox(new Object[] {
		"400%", "200%", "100%", "75%", "50%", "25%", ZOOM_FIT_WIDTH
	});

	protected String documentName = "Empty";
	protected String notes = "";
	protected int captureTime = 0;
	protected String printerName = "";
	/**
	 * Drives the save prompt in checkSaveNeeded and the trailing asterisk in the title.
	 */
	protected boolean saveNeeded = false;
	protected boolean printProfile = false;
	/**
	 * Created with no delay; when event 1 arrives, the real initial delay is set from captureTime
	 * before the timer starts, ending the capture automatically.
	 */
	protected final Timer captureTimer = new Timer(0, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			stopActionPerformed();
		}
	});

	/**
	 * The third argument is the initial enabled state; save, stop, notes and save-as start
	 * disabled until samples or a capture make them apply.
	 */
	protected final AbstractAction [] actions = new ProfilerAction[] {
		new ProfilerAction(ACTION_OPEN, "open", true),
		new ProfilerAction(ACTION_SAVE, "save", false),
		new ProfilerAction(ACTION_EXIT, "exit", true),
		new ProfilerAction(ACTION_START, "start", true),
		new ProfilerAction(ACTION_STOP, "stop", false),
		new ProfilerAction(ACTION_SHOW_CROSSHAIR, "jcbShowCrosshair", true),
		new ProfilerAction(ACTION_CLEAR, "clear", true),
		new ProfilerAction(ACTION_ZOOM, "zoom", true),
		new ProfilerAction(ACTION_NOTES, "notes", false),
		new ProfilerAction(ACTION_SAVE_AS, "saveAs", false)
	};

	protected abstract void openActionPerformed();

	protected abstract void saveAsActionPerformed();

	protected abstract void saveActionPerformed();

	protected abstract Vector getProfileSources();

	protected abstract void startCapture(); // should run in it's own thread

	protected abstract void stopActionPerformed();

	/**
	 * Called with SBNDX_MODEL, SBNDX_VERSION or SBNDX_PARTNUMBER; the returned text goes into that
	 * field.
	 */
	protected abstract String getDeviceInfo(int informationType);

	/**
	 * Builds the UI first, then subscribes to the view's zoom changes and the model's events.
	 */
	public ProfilerBase() {
		super(resources.getTitle(""));
		init();
		profileView.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				handleProfilerViewPropertyChangeEvent(evt);
			}
		});
		model.addMediaProfilerListener(this);
	}

	/**
	 * Actions are registered by command string before the menubar and toolbar are created from
	 * resources.
	 */
	private void init() {
		int i;
		for (i = 0; i < actions.length; i++) {
			resources.putCommand(actions[i].getValue(Action.ACTION_COMMAND_KEY), actions[i]);
		}

		JMenuBar menuBar = resources.createMenubar();
		setJMenuBar(menuBar);
		((JCheckBoxMenuItem) resources.getMenuItem("jcbShowCrosshair")).setSelected(true);

		// The action is attached before the initial selection, so selecting 100% runs the zoom
		// action once.
		zoomBox.setAction(actions[ACTION_ZOOM]);
		zoomBox.setEditable(true);
		zoomBox.setSelectedIndex(2);

		JToolBar toolBar = resources.createToolbar();
		toolBar.addSeparator();
		toolBar.add(zoomBox);
		JPanel jpnlToolBar = new JPanel(new GridBagLayout());
		jpnlToolBar.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(3, 0, 0, 0), 0, 0));

		JPanel jpnlStatus = new JPanel(new GridBagLayout());
		for (i = 0; i < jlblStatus.length; i++) {
			jlblStatus[i].setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

 			jpnlStatus.add(jlblStatus[i],
							new GridBagConstraints(i, 0, 1, 1, SBLBL_WEIGHT[i], 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
		}

		// The vertical scrollbar is always shown, and the horizontal one only when the zoomed view
		// is wider than the viewport.
		JScrollPane jspView =  new JScrollPane(profileView,
							    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
							    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Makes the option dialogs used throughout this class follow the resource locale.
		JOptionPane.setDefaultLocale(ResourceHandler.getLocale());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(jpnlToolBar, BorderLayout.NORTH);
		contentPane.add(jspView, BorderLayout.CENTER);
		contentPane.add(jpnlStatus, BorderLayout.SOUTH);
	}

	/**
	 * Only the ZOOM_FACTOR property is handled, and its new value must be a Float.
	 */
	private void handleProfilerViewPropertyChangeEvent(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ZOOM_FACTOR")) {
			updateZoomBox(((Float) evt.getNewValue()).floatValue());
		}
	}

	/**
	 * Clears the selection, then writes the percentage straight into the editor, so values outside
	 * the list appear too; for example, 0.333 shows as "33%" after truncation. zoomActionPerformed
	 * ignores the null selection because it is not a String.
	 */
	private void updateZoomBox(float zoomValue) {
		zoomBox.setSelectedItem(null);
		int z = (int) (zoomValue * 100);
		zoomBox.getEditor().setItem(""+z+"%");
	}

	/**
	 * With zero samples there is nothing to save, so the flag is forced false. The status and
	 * title are refreshed only when the flag actually changes.
	 */
	protected void setSaveNeeded(boolean needed) {
		if (model.getSampleCount() == 0) { // have nothing to save
			needed = false;
		}

		if (saveNeeded != needed) {
			saveNeeded = needed;
			updateStatus(resources.getMessage("ready"));
		}
	}

	public MediaProfilerModel getModel() {
		return model;
	}

	/**
	 * Edits the notes in a modal dialog; the text is trimmed, and only a real change marks the
	 * document as needing a save.
	 */
	private void notesActionPerformed() {
		JTextArea jtaNotes = new JTextArea(notes);
		JScrollPane jspNotes = new JScrollPane(jtaNotes);
		jspNotes.setPreferredSize(new Dimension(400, 300));
		int result = JOptionPane.showConfirmDialog(this, jspNotes, resources.getTitle("addNotes"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			String newNotes = jtaNotes.getText().trim();
			if (! notes.equals(newNotes)) {
				setNotes(newNotes);
				setSaveNeeded(true);
			}
		}
	}

	/**
	 * Only the first line appears in the status bar; for example, "a\nb" shows "a".
	 */
	protected final void setNotes(String newNotes) {
		notes = newNotes;
		int idx = notes.indexOf('\n');
		updateStatus(idx == -1? notes : notes.substring(0, idx), SBNDX_INFO);
	}

	/**
	 * Only hides the frame; anything beyond that is left to subclasses or the frame's close
	 * handling.
	 */
	protected void exitActionPerformed() {
		setVisible(false);
	}

	/**
	 * Returns early if the user cancels the save prompt. It then asks for the source, the print
	 * option and the run time, and starts the capture on OK.
	 */
	protected void startActionPerformed() {
		if (!checkSaveNeeded()) {
			return;
		}

		JComponent sNames = null;
		Vector profileSources = getProfileSources();
		if ((profileSources != null) && (profileSources.size() > 0)) {

			// With several sources, the choice is a combo box preselected with the previously used
			// printerName when it is still listed.
			if (profileSources.size() > 1) {
				JComboBox jcbNames = new JComboBox(profileSources);
				int index = profileSources.indexOf(printerName);
				if (index != -1) {
					jcbNames.setSelectedIndex(index);
				}
				sNames = jcbNames;
			} else {
				printerName = profileSources.elementAt(0).toString();
				sNames = new JLabel(printerName);
				sNames.setEnabled(false);
			}

			JCheckBox jcbPrintProfile = new JCheckBox(resources.getLabel("printProfile"), printProfile);
			JTextField psbCaptureTime = new JTextField(""+captureTime);
			((AbstractDocument) psbCaptureTime.getDocument()).setDocumentFilter(new NumericFilter(0, 3600));
			// Selects the whole field on focus, so typing replaces the old number.
			psbCaptureTime.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					JTextField tf = (JTextField) e.getComponent();
					tf.setSelectionStart(0);
					tf.setSelectionEnd(tf.getText().length());
				}
			});

			JPanel jpnlMain = new JPanel(new GridBagLayout());
			jpnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jpnlMain.add(new JLabel(resources.getLabel("profileSource")),
								new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(5, 5, 5, 5), 0, 0));
			jpnlMain.add(sNames,
								new GridBagConstraints(1, 0, 2, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
			jpnlMain.add(jcbPrintProfile,
								new GridBagConstraints(1, 1, 2, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 0, 5), 0, 0));
			jpnlMain.add(new JLabel(resources.getLabel("runFor")),
								new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(5, 5, 5, 5), 0, 0));
			jpnlMain.add(psbCaptureTime,
								new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
			jpnlMain.add(new JLabel(resources.getLabel("seconds")),
								new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(5, 5, 5, 5), 0, 0));
			jpnlMain.add(new JLabel("1..3600s, 0= " + resources.getLabel("manualstop")),
								new GridBagConstraints(1, 3, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 5, 5, 5), 0, 0));

			int result = JOptionPane.showConfirmDialog(this, jpnlMain, resources.getTitle("startProfiling"), JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE);

			// Reads the dialog back only on OK; cancelling leaves printerName, printProfile and
			// captureTime unchanged.
			if (result == JOptionPane.OK_OPTION) {
				if (sNames instanceof JComboBox) {
					printerName = ((JComboBox)sNames).getSelectedItem().toString();
				}
				printProfile = jcbPrintProfile.isSelected();
				// An empty field keeps the previous value, since the numeric filter lets it through.
				if (psbCaptureTime.getText().length() > 0) {
					captureTime = Integer.parseInt(psbCaptureTime.getText());
				}

				// startCapture runs off the event thread so the UI stays responsive;
				// updateStatus(String) moves its status updates back onto the event thread.
				new Thread() {
						public void run() {
							startCapture();
						}
				}.start();
			}
		} else {
			// No sources: the message goes both to the status bar and to an information dialog.
			String msg = resources.getMessage("noProfileSources");
			updateStatus(msg);
			JOptionPane.showMessageDialog(this, msg, resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Parses the typed or chosen text. "150%" and "150" both give 1.5, while unparsable text such
	 * as "abc" keeps the current factor, because zoom starts from it and the finally block applies
	 * it regardless. updateZoomBox then normalizes the displayed text.
	 */
	private void zoomActionPerformed() {
		Object selected = zoomBox.getSelectedItem();
		if (selected instanceof String) {
			String value = (String)selected;
			if (value.equals(ZOOM_FIT_WIDTH)) {
				profileView.setZoomToFit();
			} else {
				int zoom = (int) (profileView.getZoomFactor() * 100);
				try {
					int eIdx = value.indexOf('%');
					zoom = Integer.parseInt(value.substring(0, eIdx == -1? value.length() : eIdx));
				} catch (Exception ignore) {
				} finally {
					profileView.setZoomFactor(zoom / 100f);
				}
			}
			updateZoomBox(profileView.getZoomFactor());
		}
	}

	/**
	 * Clears only if unsaved work was saved or deliberately discarded.
	 */
	private void clearActionPerformed() {
		if (checkSaveNeeded()) {
			clear();
		}
	}

	/**
	 * Resets the document name, samples and notes. setSaveNeeded(false) refreshes the title only
	 * if the flag was set.
	 */
	protected void clear() {
		documentName = "Empty";
		model.clearSamples();
		setNotes("");
		setSaveNeeded(false);
	}

	/**
	 * Returns true to proceed: nothing to save, the user chose No (discarding), or Yes followed by
	 * a save that cleared the flag. Returns false on Cancel, on closing the dialog, or when the
	 * save left the flag set.
	 */
	protected boolean checkSaveNeeded() {
		if (saveNeeded) {
			int result = JOptionPane.showConfirmDialog(this, resources.getMessage("saveChanges"), resources.getTitle("saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			switch (result) {
			case JOptionPane.YES_OPTION:
				saveActionPerformed();
				if (saveNeeded) {
					return false;
				}
				break;
			case JOptionPane.CANCEL_OPTION:
			case JOptionPane.CLOSED_OPTION:
				return false;
			}
		}
		return true;
	}

	/**
	 * Event 1 arms the stop timer only if it is idle and captureTime is positive; for example, 30
	 * gives a 30000 ms delay, while 0 leaves stopping to the user. Events 2 and 3 toggle the
	 * sample-dependent actions, and event 11 refreshes the three device fields.
	 */
	public void proccessProfilerEvent(MediaProfilerEvent e) {
		switch (e.getId()) {
		case 1:
			if ((!captureTimer.isRunning()) && (captureTime > 0)) {
				captureTimer.setInitialDelay(captureTime * 1000);
				captureTimer.start();
			}
			setSaveNeeded(true);
			updateStatus(resources.getMessage("capturing"));
			break;

		case 2:
		case 3:
			boolean hasSamples = model.getSampleCount() > 0;
			actions[ACTION_NOTES].setEnabled(hasSamples);
			actions[ACTION_SAVE].setEnabled(hasSamples);
			actions[ACTION_SAVE_AS].setEnabled(hasSamples);
			break;

		case 11:
			updateStatus(getDeviceInfo(SBNDX_MODEL), SBNDX_MODEL);
			updateStatus(getDeviceInfo(SBNDX_VERSION), SBNDX_VERSION);
			updateStatus(getDeviceInfo(SBNDX_PARTNUMBER), SBNDX_PARTNUMBER);
			break;
		}
	}

	public final void updateStatus(String status, int index) {
		// The title is rebuilt on every call, for example "[Empty]*" while unsaved, so it stays in
		// step with documentName and saveNeeded.
		setTitle(resources.getTitle("") + " - [" + documentName + "]" + (saveNeeded ? "*" : ""));

		// An out-of-range index updates only the title.
		if ((index >= 0) && (index < jlblStatus.length)) {
			jlblStatus[index].setText(statusLabels[index] + status);
		}
	}

	/**
	 * Safe to call from the capture thread: off the event thread, the update is queued with
	 * invokeLater.
	 */
	public final void updateStatus(String status) {
		if (!SwingUtilities.isEventDispatchThread()) {
			final String fStatus = status;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateStatus(fStatus, SBNDX_STATUS);
				}
			});
		} else {
			updateStatus(status, SBNDX_STATUS);
		}
	}

	protected class ProfilerException extends Exception {
		public ProfilerException(String msg) {
			super(msg);
		}
	}

	/**
	 * Configures itself from resources keyed by the command string and turns each firing into a
	 * call to the matching handler.
	 */
	class ProfilerAction extends AbstractAction {
		public ProfilerAction(int actionID, String cmd, boolean enable) {
			putValue(KEY_ACTION_ID, new Integer(actionID));
			putValue(Action.ACTION_COMMAND_KEY, cmd);
			// Falls back to the raw command string when no label resource exists.
			String name = resources.getResourceString(cmd + "Label");
			putValue(Action.NAME, name == null? cmd : name);
			// The accelerator is optional; it is set only if the resource parses to a KeyStroke.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(resources.getResourceString(cmd + "Accelerator"));
			if (keyStroke != null) {
				putValue(Action.ACCELERATOR_KEY, keyStroke);
			}
			putValue(Action.SHORT_DESCRIPTION, resources.getTooltip(cmd));
			setEnabled(enable);
		}

		/**
		 * The id and source are captured, and the handler is queued with invokeLater so it runs
		 * after the current event finishes.
		 */
		public void actionPerformed(ActionEvent e) {
			final int actionId = ((Integer) getValue(KEY_ACTION_ID)).intValue();
			final Object source = e.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doAction(actionId, source);
				}
			});
		}

		private void doAction(int actionId, Object source) {
			switch(actionId) {
			case ACTION_OPEN: openActionPerformed();
				break;
			case ACTION_SAVE: saveActionPerformed();
				break;
			case ACTION_EXIT: exitActionPerformed();
				break;
			case ACTION_START: startActionPerformed();
				break;
			case ACTION_STOP: stopActionPerformed();
				break;
			// Reads the checked state from the event source, which this cast requires to be the
			// checkbox menu item.
			case ACTION_SHOW_CROSSHAIR: profileView.setShowCrosshair(((JCheckBoxMenuItem) source).isSelected());
				break;
			case ACTION_CLEAR: clearActionPerformed();
				break;
			case ACTION_ZOOM: zoomActionPerformed();
				break;
			case ACTION_NOTES: notesActionPerformed();
				break;
			case ACTION_SAVE_AS: saveAsActionPerformed();
				break;
			}
		}
	}
}

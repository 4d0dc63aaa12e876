package com.dalvivik.pma.profiler;

import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

/** 
	Abstract class that defines the user interface for the media profiler.
	The methods open(), save(), saveAs(), getSources(), runProfile(), stop() 
	and getFieldText() must be implemented by subclasses.
*/
public abstract class ProfilerFrame 
	extends JFrame
	implements com.dalvivik.pma.profiler.MediaGraphListener
	{

	/**
	 * The shared bundle is created before every other static field that reads from it, so it must
	 * stay first in declaration order.
	 */
	public static com.dalvivik.pma.util.MessageBundle 
		resources = new com.dalvivik.pma.util.MessageBundle('e', "com.dalvivik.pma.resources.MediaProfiler");
	
	public static final String fitWidthItem = resources.getString("fitWidth");

	private static final String actionIdKey = "ACTION_ID";
	
	public static final int magicNumber = 0x4d5044;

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

	private static final String 
		statusPrefix = " " + resources.getString("status") + ": ",
		notePrefix = " " + resources.getString("note") + ": ",
		modelPrefix = " " + resources.getString("model") + ": ",
		versionPrefix = " " + resources.getString("version") + ": ",
		partNumberPrefix = " " + resources.getString("partNumber") + ": ";

	protected static final int FIELD_STATUS = 0;
	protected static final int FIELD_NOTE = 1;
	protected static final int FIELD_MODEL = 2;
	protected static final int FIELD_VERSION = 3;
	protected static final int FIELD_PART_NUMBER = 4;
	
	/** Horizontal layout weight of each status label. */
	private static final double[] columnWeights = {0.8, 0.4, 0.1,  0.1, 0.1};

	/** Text labels shown in the status bar. */
	protected JLabel[] fieldLabels = {
		new JLabel(statusPrefix),
		new JLabel(notePrefix + "N/A"),
		new JLabel(modelPrefix + "N/A "),
		new JLabel(versionPrefix + "N/A "),
		new JLabel(partNumberPrefix + "N/A")
	};
	
	/** Prefixes used by the status box labels. */
	private static final String[] labelPrefixes = {
		statusPrefix,
		notePrefix,
		modelPrefix,
		versionPrefix,
		partNumberPrefix
	};
	
	/** Media profile data presented by this class. */
	protected DefaultProfileModel model = new DefaultProfileModel();

	/** Graph of media motion data. */
	protected MediaGraph view = new MediaGraph(model);
	
	private JComboBox
		zoomBox = new JComboBox(new Object[] {
			"400%", "200%", "100%",
			"75%", "50%", "25%", fitWidthItem
		});

	protected String profileName = "Empty";
	protected String notes = "";
	protected int profileSeconds = 0;
	protected String profileSource = "";
	protected boolean modified = false;
	protected boolean printProfile = false;

	/**
	 * The delay is set only when a run starts, so the zero passed here never takes effect; each
	 * time the timer fires it calls stop() once on the event thread.
	 */
	protected final Timer runTimer = new Timer(0, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			stop(); //stop profiling
		}
 	});

	/**
	 * Each action sits at the index equal to its ACTION_ constant, because actions[ACTION_ZOOM]
	 * and similar lookups depend on that order.
	 */
	protected final AbstractAction[] actions = new ProfileAction[] {
			new ProfileAction(this, ACTION_OPEN, "open", true),
			new ProfileAction(this, ACTION_SAVE, "save", false),
			new ProfileAction(this, ACTION_EXIT, "exit", true),
			new ProfileAction(this, ACTION_START, "start", true),
			new ProfileAction(this, ACTION_STOP, "stop", false),
			new ProfileAction(this, ACTION_SHOW_CROSSHAIR, "jcbShowCrosshair", true),
			new ProfileAction(this, ACTION_CLEAR, "clear", true),
			new ProfileAction(this, ACTION_ZOOM, "zoom", true),
			new ProfileAction(this, ACTION_NOTES, "notes", false),
			new ProfileAction(this, ACTION_SAVE_AS, "saveAs", false)
	};
	
	/** Opens a profile and loads the graph view. */
	protected abstract void open();
	
	/** Saves the current profile to a file. */
	protected abstract void saveAs();

	/** Saves the current profile to the current file. */
	protected abstract void save();

	/**
	 * Returns a list of objects that represent media profile sources.
	 * @return Vector of available media sources or null if no sources were found.
	 */
	protected abstract Vector getSources();
	
	/** Starts a new profiling session. */
	protected abstract void runProfile();
	
	/** Ends a profiling session. */
	protected abstract void stop();
	
	/**
	 * Gets the text used to display the line at the specified position.
	 * @param index Index of status line to retrieve (0-4).
	 * @return The text of the status line without any prefix.
	 */
	protected abstract String getFieldText(int index);

	/**
	 * The layout is built before the listeners are added, so setup such as the first zoom
	 * selection happens before any graph or model event can reach this frame.
	 */
	public ProfilerFrame() {
		super(resources.getMessage(""));

		initLayout();

		//listen for changes to graph view
		view.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				onPropertyChange(e);
			}
		});

		//listen for events from media motion model
		model.addListener(this);
	}

	private void initLayout() {
		// Each action is registered under its command key so the bundle can attach it to the menu
		// and toolbar items it builds next.
		for(int action = 0; action < actions.length; ++action)
			resources.register(actions[action].getValue(Action.ACTION_COMMAND_KEY), actions[action]);

		// initialize the menu bar
		setJMenuBar(resources.createMenuBar());
		
		//the crosshair is active by default
		((JCheckBoxMenuItem)resources.getMenuItem("jcbShowCrosshair")).setSelected(true);

		// create the combo box used to select the graph zoom
		zoomBox.setAction(actions[ACTION_ZOOM]);
		zoomBox.setEditable(true);
		// Index 2 is "100%", which makes normal size the starting choice.
		zoomBox.setSelectedIndex(2);

		JToolBar bar = resources.createToolBar();
		bar.addSeparator();
		bar.add(zoomBox);

		//place the toolbar in its own panel at the top of the frame
		JPanel toolbarPanel = new JPanel(new GridBagLayout());
		
		// The 0.5 weight with NONE fill keeps the toolbar at its preferred width, aligned to the
		// west edge.
		toolbarPanel.add(bar, new GridBagConstraints(0, 0, 1, 1, 0.5, 1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

		JPanel labelPanel = new JPanel(new GridBagLayout());

		for(int labelIndex = 0; labelIndex < fieldLabels.length; ++labelIndex) {
			fieldLabels[labelIndex].setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			// The label at index i goes into grid column i with weight columnWeights[i], so the
			// status field gets the largest share of spare width.
			labelPanel.add(fieldLabels[labelIndex], new GridBagConstraints(labelIndex, 0, 1, 1, columnWeights[labelIndex], 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		JScrollPane scrollPane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolbarPanel, BorderLayout.NORTH);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(labelPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Responds to changes in the media graph.
	 * @param e MediaGraph property change event.
	 */
	private void onPropertyChange(PropertyChangeEvent e) {
		// Only zoom changes are handled; any other graph property is ignored.
		if(e.getPropertyName().equals("ZOOM_FACTOR")) {
			updateZoomText(((Float)e.getNewValue()).floatValue());
		}
	}

	private void updateZoomText(final float zoom) {
		// Clearing the selection first lets the editor show any value, even one that is not in the
		// list. For example, a zoom of 1.337 shows as "133%".
		zoomBox.setSelectedItem(null);
		zoomBox.getEditor().setItem("" + (int)(zoom * 100) + "%");
	}
	
	/**
	 * Marks the current profile document as modified/not modified.
	 * @param value True if the profile document has been modified,
	 * otherwise false.
	 */
	protected void setDirty(boolean value) {
		//we don't want the profiling being modified with no data
		if(model.getLength() == 0)
			value = false;
		
		if(modified != value) {
			modified = value;
			// The status line is refreshed here because setStatusLine also rebuilds the window
			// title, which shows or drops the "*" marker.
			setStatus("ready.");
		}
	}

	public MediaSource getModel() {
		return(model);
	}

	private void editNotes() {
		//let the user edit the notes as free-form text
		final JTextArea tempArea = new JTextArea(notes);
		
		//use a scroll pane to ensure the text area is big enough
		JScrollPane scrollPane = new JScrollPane(tempArea);
		scrollPane.setPreferredSize(new Dimension(400, 300));

		// display the dialog box where the user enters the information
		int result = JOptionPane.showConfirmDialog(this, scrollPane,
			resources.getMessage("addNotes"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if(result == JOptionPane.OK_OPTION) {
			//get a trimmed copy of the text
			String newNotes = tempArea.getText().trim();

			//if notes changed, update the notes...
			if(!notes.equals(newNotes)) {
				setNotes(newNotes);

				//...and set the dirty flag
				setDirty(true);
			}
		}
	}

	/** Changes the notes for the current profile. */
	protected final void setNotes(String newNotes) {
		notes = newNotes;

		//use the first line of text to display in the notes status box
		int newLineIndex = notes.indexOf('\n');
		// Only the text before the first newline is shown; all of it is kept in notes.
		setStatusLine(newLineIndex == -1 ? notes : notes.substring(0, newLineIndex), FIELD_NOTE);
	}

	protected void close() {
		setVisible(false);
	}

	protected void startProfiling() {
		// When the user cancels the discard prompt, nothing is started and no sources are queried.
		if(!confirmDiscard())
			return;
	
		Vector sources = getSources();

		//make sure at least one source was found
		if((sources != null) && (sources.size() > 0)) {
			JComponent profileSourceComp = null;
			JPanel panel;
			if(sources.size() > 1) {
				//If multiple profile sources are available, let the user choose one.
				JComboBox sourceBox = new JComboBox(sources);
				
				//select the last source used
				int sourceIndex = sources.indexOf(profileSource);
				
				if(sourceIndex != -1)
					sourceBox.setSelectedIndex(sourceIndex);
					
				profileSourceComp = sourceBox;
			}
			else {
				//there are no other sources available, so don't allow the
				//user to change it
				profileSource = sources.elementAt(0).toString();
				JLabel sourceLabel = new JLabel(profileSource);
				sourceLabel.setEnabled(false);
				
				profileSourceComp = sourceLabel;
			}
			
			JCheckBox printCheckBox = new JCheckBox(resources.getString("printProfile"), printProfile);
			// The run time goes from 0 to 3600 seconds in steps of 5. A value of 0 means the run
			// timer is never started.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(new Integer(profileSeconds), new Integer(0), new Integer(3600), new Integer(5));
			JSpinner spinner = new JSpinner(spinnerModel);

			panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			
			panel.add(new JLabel(resources.getString("profileSource")), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(profileSourceComp, new GridBagConstraints(1, 0, 2, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			
			panel.add(printCheckBox, new GridBagConstraints(1, 1, 2, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

			panel.add(new JLabel(resources.getString("runFor")), new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(spinner, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(new JLabel(resources.getString("seconds")), new GridBagConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			
			int result = JOptionPane.showConfirmDialog(ProfilerFrame.this, panel, resources.getMessage("startProfiling"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			if(result == JOptionPane.OK_OPTION) {
				if(profileSourceComp instanceof JComboBox)
					profileSource = ((JComboBox)profileSourceComp).getSelectedItem().toString();
					
				printProfile = printCheckBox.isSelected();

				profileSeconds = ((Number)spinner.getValue()).intValue();
				
				//start profiling in a separate thread
				Thread profileThread = new Thread() {
					public void run() {
						runProfile();
					}
				};
				
				profileThread.start();
			}
		}
		else {
			String promptText = resources.getPrompt("noProfileSources");
			
			setStatus(promptText);

			JOptionPane.showMessageDialog(ProfilerFrame.this, promptText, resources.getMessage("information"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void applyZoom() {
		Object selected = zoomBox.getSelectedItem();

		if(selected instanceof String) {
			String zoomText = (String)selected;
			
			// Fit-width computes its own zoom, so the editor is updated with the real percentage
			// instead of the label text.
			if(zoomText.equals(fitWidthItem)) {
				view.zoomToFit();
				updateZoomText(view.getZoom());
			}
			else {
				//the zoom amount will either be an item from the list, or text
				//typed in by the user in the form "##%"
				int indexAt = (int)(view.getZoom() * 100);

				// Both "150%" and "150" parse as 150. On a parse error the finally block still
				// applies indexAt, which still holds the current zoom, so the graph is left
				// unchanged.
				try {
					int endIndex = zoomText.indexOf('%');
					indexAt = Integer.parseInt(zoomText.substring(0, endIndex == -1 ? zoomText.length() : endIndex));
				}
				catch(Exception ex) {
					return;
				}
				finally {
					view.setZoom(indexAt / 100f);
				}
			}
		}
	}
	
	private void clearProfile() {
		if(confirmDiscard())
			reset();
	}

	protected void reset() {
		profileName = "Empty";
		model.clear();
		setNotes("");
		setDirty(false);
	}

	protected boolean confirmDiscard() {
		if(modified) {
			//ask the user whether to save the changes first
			int result = JOptionPane.showConfirmDialog(this, resources.getPrompt("saveChanges"), resources.getMessage("saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Answering No falls through to the default case and discards the changes; closing
			// the dialog counts as Cancel.
			switch(result) {
				case JOptionPane.YES_OPTION: {
					save();

					//if user canceled save operation then don't open new file
					if(modified)
						return(false);
					break;
				}
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					return(false);
				default:
					break;
			}
		}
		
		return(true);
	}

	/**
	 * Responds to events passed from the media motion model.
	 * @param e Media motion model event.
	 */
	public void onChange(ProfileEvent e) {
		switch(e.getEventType()) {
			case ProfileEvent.EVENT_SAMPLES_ADDED:
			case ProfileEvent.EVENT_SAMPLES_CLEARED: {
				//notes and saving are only available while the model has data
				boolean hasData = model.getLength() > 0;

				actions[ACTION_NOTES].setEnabled(hasData);
				actions[ACTION_SAVE].setEnabled(hasData);
				actions[ACTION_SAVE_AS].setEnabled(hasData);
				
				break;
			}
			case ProfileEvent.EVENT_RUNNING: {
				//keep track of how long we've been profiling
				
				//start timer that will run for 'profileSeconds'
				if(!runTimer.isRunning() && (profileSeconds > 0)) {
					runTimer.setInitialDelay(profileSeconds * 1000);
					runTimer.start();
				}

				//show file has been modified
				setDirty(true);
				setStatus(resources.getPrompt("capturing"));
				break;
			}
			case ProfileEvent.EVENT_MAX_VALUE: {
				setStatusLine(getFieldText(FIELD_MODEL), FIELD_MODEL);
				setStatusLine(getFieldText(FIELD_VERSION), FIELD_VERSION);
				setStatusLine(getFieldText(FIELD_PART_NUMBER), FIELD_PART_NUMBER);
				break;
			}
		}
	}

	/**
	 * Sets the text for a particular status line and updates
	 * the title of the main window.
	 * @param text Text to display in the status line without any prefix.
	 * @param lineIndex Line to change (0-4).
	 */
	public final void setStatusLine(String text, int lineIndex) {
		// Every call to this method also rebuilds the title, so title changes from profileName or
		// modified need some status line to be set before they appear.
		setTitle(resources.getMessage("") +
			" - [" +
			profileName +
			"]" +
			(modified ? "*" : ""));

		if((lineIndex >= 0) && (lineIndex < fieldLabels.length))
			fieldLabels[lineIndex].setText(labelPrefixes[lineIndex] + text);
	}

	/** Sets the text for the status line 0. */
	public final void setStatus(final String status) {
		// Swing components may be touched only on the event thread, so calls from other threads,
		// such as the profiling thread, are passed to invokeLater.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setStatusLine(status, FIELD_STATUS);
				}
			});
		}
		else
			setStatusLine(status, FIELD_STATUS);
	}
	
	public static class ProfilerException extends Exception {
		private final ProfilerFrame owner;
		
		public ProfilerException(ProfilerFrame owner, String message) {
			super(message);
			
			this.owner = owner;
		}
	}

	static class ProfileAction extends AbstractAction {
		private final ProfilerFrame owner;
		
		public ProfileAction(ProfilerFrame owner, final int actionId, String actionKey, boolean enabled) {
			this.owner = owner;
			
			//create an action that dispatches the action id and source component
			//to the owning frame
			putValue(actionIdKey, new Integer(actionId));
			putValue(Action.ACTION_COMMAND_KEY, actionKey);
			
			String label = resources.getOptional(actionKey + "Label");
			putValue(NAME, label == null ? actionKey : label);
			
			KeyStroke accelerator = KeyStroke.getKeyStroke(resources.getOptional(actionKey + "Accelerator"));
			
			if(accelerator != null)
				putValue(ACCELERATOR_KEY, accelerator);
			
			putValue(Action.SHORT_DESCRIPTION, resources.getTooltip(actionKey));
			
			setEnabled(enabled);
		}
		
		/**
		 * Dispatch is deferred to a later event-queue turn, so handlers run after the event that
		 * triggered them has been fully processed.
		 */
		public void actionPerformed(ActionEvent e) {
			final int intValue = ((Integer)(getValue(actionIdKey))).intValue();
			final Object source = e.getSource();
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispatch(intValue, source);
				}
			});
		}

		final void dispatch(final int actionId, final Object actionSource) {
			switch(actionId) {
				case ACTION_OPEN:
					owner.open();
					break;
				case ACTION_SAVE:
					owner.save();
					break;
				case ACTION_EXIT:
					owner.close();
					break;
				case ACTION_START:
					owner.startProfiling();
					break;
				case ACTION_STOP:
					owner.stop();
					break;
				case ACTION_CLEAR:
					owner.clearProfile();
					break;
				case ACTION_ZOOM:
					owner.applyZoom();
					break;
				case ACTION_NOTES:
					owner.editNotes();
					break;
				case ACTION_SAVE_AS:
					owner.saveAs();
					break;
				case ACTION_SHOW_CROSSHAIR:
					// The crosshair action is expected to come from its checkbox menu item; any
					// other source would fail this cast.
					owner.view.setActive(((JCheckBoxMenuItem)actionSource).isSelected());
					break;
			}
		}
	}
}

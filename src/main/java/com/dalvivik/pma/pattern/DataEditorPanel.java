package com.dalvivik.pma.pattern;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.paa.AttributeEvent;
import com.dalvivik.pma.paa.AttributeListener;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DataEditorPanel is a UI for a single CstEntry that can edit the entries '
 * data. Changing what's displayed is as simple as calling
 * DataEditorPanel.setData() and passing a new CstEntry
 */
public class DataEditorPanel extends JPanel implements ActionListener, AttributeListener {

	private ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");

	private PatternTextPane patternField = new PatternTextPane(0);
	private PatternTextPane sideField = new PatternTextPane(2);
	private PatternTextPane valueField = new PatternTextPane(1);
	private JComboBox modeCombo = new JComboBox();
	/**
	 * Mode and flags are static, so every DataEditorPanel shares the same current mode and flags;
	 * setData and setMode overwrite them for all instances.
	 */
	private static int mode = 0;
	private static int flags = 0;

	/**
	 * The count spinner is reused as an event ID for mode 11, so setData and resetFields reset its
	 * bounds each time the mode changes.
	 */
	protected SpinBox countSpinner = new SpinBox(1L, 1L, 999999L);
	private JCheckBox onceBox = new JCheckBox(resources.getLabel("once"));
	private JCheckBox ebcdicBox = new JCheckBox(resources.getLabel("ebcdic"));
	private JSplitPane splitPane = new JSplitPane();
	private JLabel outputLabel = new JLabel(this.resources.getLabel("output") + ":");
	private JLabel inputLabel = new JLabel(this.resources.getLabel("input") + ":");
	private JLabel modeLabel = new JLabel(this.resources.getLabel("mode") + ":");
	private JLabel countLabel = new JLabel(this.resources.getLabel("count") + ":");
	private Component lastFocused = null;
	// data mode shown at each combo box position; the mapping is its own inverse
	private int[] modeIndexes = { 0, 1, 2, 3, 4, 6, 5, 7, 8, 9, 10, 11, 12, 13 };

	/**
	 * Remembers the last text field that lost focus, so actionPerformed can send focus back to it
	 * after a combo or checkbox click.
	 */
	private FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent event) {
		}

		public void focusLost(FocusEvent event) {
			lastFocused = event.getComponent();
		}
	};

	/**
	 * Constructor to build a DataEditorPanel.
	 */
	public DataEditorPanel() {
		// The field listeners are attached before buildLayout, so they stay in place even if the
		// layout step throws and only prints the trace.
		addFocusListenerToAll(this.focusListener);
		this.countSpinner.addActionListener(this);
		try {
			buildLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a CaretListener to textfields that can generate carentEvents
	 * 
	 * @param listener
	 *            the CaretListener to receive events from this DataEditorPanel
	 */
	public void addCaretListenerToAll(CaretListener listener) {
		this.patternField.addCaretListener(listener);
		this.valueField.addCaretListener(listener);
		this.sideField.addCaretListener(listener);
	}

	/**
	 * Adds a FocusListener to this DataEditorPanel's textfields.
	 * 
	 * @param listener
	 *            the FocusListener to receive events from this DataEditorPanel
	 */
	public void addFocusListenerToAll(FocusListener listener) {
		this.patternField.addFocusListener(listener);
		this.valueField.addFocusListener(listener);
		this.sideField.addFocusListener(listener);
	}

	/**
	 * Does the layout of this DataEditorPanel
	 * 
	 * @throws Exception
	 */
	private void buildLayout() throws Exception {
		setLayout(new GridBagLayout());
		this.splitPane.setBorder(null);
		this.splitPane.setLeftComponent(this.patternField);
		this.splitPane.setRightComponent(this.sideField);
		this.splitPane.setResizeWeight(0.7);
		this.splitPane.setDividerSize(0);

		JPanel dataBox = new JPanel(new GridBagLayout());
		dataBox.add(this.onceBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		dataBox.add(this.inputLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		dataBox.add(this.modeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		dataBox.add(this.splitPane, new GridBagConstraints(1, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
				0, 0, 0), 0, 0));
		dataBox.add(this.modeCombo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
				5, 0, 12), 0, 0));
		dataBox.add(this.outputLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		dataBox.add(this.countLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(
				5, 5, 0, 0), 0, 0));
		dataBox.add(this.countSpinner, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 12), 0, 0));
		dataBox.add(this.valueField, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(dataBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));
		this.modeCombo.addActionListener(this);
		this.onceBox.addActionListener(this);
		this.ebcdicBox.addActionListener(this);
		this.patternField.addAttributeListener(this);
		this.sideField.addAttributeListener(this);
		this.countSpinner.setEnabled(false);
		// Combo items are added after the action listener is registered, so the first addItem can
		// fire actionPerformed and call setMode.
		for (int i = 0; i < this.modeIndexes.length; i++) {
			this.modeCombo.addItem(CstEntry.MODE_NAMES[this.modeIndexes[i]]);
		}
	}

	/**
	 * Composes and returns a CstEntry from this DataEditorPane's subcomponents '
	 * values.
	 * 
	 * @return CstEntry the CstEntry built from the DataEditorPanel
	 */
	public CstEntry buildData() {
		CellAttribute attribute = new CellAttribute();
		String pattern = this.patternField.getText();
		String value = this.valueField.getText();
		// Each mode writes its output differently. Mode 1 stores no output, and mode 10 gets a
		// leading NUL character.
		if (mode == 1) {
			value = "";
		} else if (mode == 10) {
			value = '\0' + value;
		} else if (mode == 3 || mode == 4) {
			// In modes 3 and 4 the side text is appended to the pattern, with flag 32 set on its
			// first cell. splitData uses that flag to split the two apart again.
			if (this.sideField.isVisible()) {
				String side = this.sideField.getText();
				char[] chars = side.toCharArray();
				if (chars.length > 0) {
					attribute.setPacked(chars[0]);
					attribute.setFlags(32);
					chars[0] = (char) attribute.getPacked();
					pattern += new String(chars);
				}
			} else {
				// The count is left-padded to six digits ahead of the output, for example 42
				// becomes "000042". splitData reads back exactly those six digits. The spinner
				// maximum of 999999 keeps the count at six digits or fewer, so the substring bound
				// stays valid.
				if (this.countSpinner.isEnabled()) {
					String count = Integer.toString(this.countSpinner.getValue());
					String leadingZeros = "000000";
					leadingZeros = leadingZeros.substring(0, 6 - count.length());
					value = leadingZeros + count + value;
				}
			}
		} else if (mode == 11) {
			// Mode 11 stores the event ID as a single char, so values run from 0 to 65535.
			value = "" + (char) this.countSpinner.getValue();
		}
		CstEntry entry = new CstEntry(pattern, (short) (mode | flags), value);
		// Flag 16384 is always cleared here, and the EBCDIC checkbox decides mark 128.
		entry.clearFlag(16384);
		if (this.ebcdicBox.isSelected()) {
			entry.setMarked(128);
		} else {
			entry.clearMarked(128);
		}
		return entry;
	}

	/**
	 * Sets this DataEditorPanel's subcomponents'values from the specified
	 * CstEntry
	 * 
	 * @param entry
	 *            CstEntry that contains the new data values to describe
	 * @param asAscii
	 *            boolean indicating if the CstEntry should be displayed as text
	 *            or binary values.
	 */
	public void setData(CstEntry entry, boolean asAscii) {
		// Parsing works on a clone, so the entry that was passed in is never modified here.
		CstEntry lString = (CstEntry) entry.clone();
		mode = entry.getType();
		flags = entry.getFlags();
		this.onceBox.setSelected(lString.hasFlag(32768));
		// mode indexes modeIndexes directly, so an entry type of 14 or more throws
		// ArrayIndexOutOfBoundsException.
		this.modeCombo.setSelectedIndex(this.modeIndexes[mode]);
		this.lastModeIndex = this.modeIndexes[mode];
		// The value is reset before the bounds change, so the spinner is never left holding a
		// value outside the new range.
		this.countSpinner.setIntValue(this.countSpinner.getMinimum());
		this.countSpinner.setMinimum(1);
		this.countSpinner.setMaximum(999999);
		this.countLabel.setText(this.resources.getLabel("count") + ":");

		// The EBCDIC box follows the entry's mark 128.
		this.ebcdicBox.setSelected(entry.isMarked(128));
		if (!asAscii && entry.isMarked(128)) {
			this.ebcdicBox.setSelected(true);
			this.patternField.setVisible(true);
		}

		if (mode == 3 || mode == 4) {
			splitData(lString);
		} else {
			this.patternField.setPatternText(lString.getInputString(true), mode);
			this.valueField.setPatternText(lString.getOutputString(true), mode);
			this.sideField.setVisible(false);
			this.sideField.setText("");
			this.splitPane.setRightComponent(null);
			this.splitPane.setDividerSize(0);
			this.splitPane.revalidate();
			this.countSpinner.setEnabled(false);
			this.countSpinner.setMinimum(0);
			this.countSpinner.setMaximum(65535);
			this.outputLabel.setText(this.resources.getLabel("output") + ":");
			switch (mode) {
			case 11:
				this.countSpinner.setEnabled(true);
				// For mode 11, the first output cell's packed value is the event ID, the same
				// value buildData writes as one char.
				this.countSpinner.setIntValue(((CellAttribute) lString.getOutputs().elementAt(0)).getPacked());
				this.countLabel.setText(this.resources.getLabel("eventID"));
				break;
			default:
				this.countSpinner.setIntValue(1);
				break;
			}
		}
		updateValueField();
		this.patternField.requestFocus();
	}

	/**
	 * The input is scanned for a cell with flag 2 (pipe). The first flag-32 cell after it starts
	 * the side text, and that flag is cleared for display. If a flag-8 cell appears first, the
	 * first six output characters are read as the count.
	 */
	private void splitData(CstEntry lString) {
		CellAttribute attribute = new CellAttribute();
		String strInput = lString.getInputString(true);
		String strOutput = lString.getOutputString(true);
		String strRight = "";
		char[] inputs = strInput.toCharArray();
		char[] outputs = strOutput.toCharArray();
		boolean pipeFound = false;
		for (int i = 0; i < inputs.length; i++) {
			attribute.setPacked(inputs[i]);
			if (!pipeFound && attribute.hasAnyFlag(2)) {
				pipeFound = true;
			} else {
				if (pipeFound && attribute.hasAnyFlag(32)) {
					attribute.clearFlags(32);
					inputs[i] = (char) attribute.getPacked();
					strRight = new String(inputs, i, inputs.length - i);
					strInput = new String(inputs, 0, i);
					break;
				} else {
					if (attribute.hasAnyFlag(8)) {
						// for count field that needs to be removed
						int offset = (outputs.length > 6 ? 6 : outputs.length);

						this.countSpinner.setIntValue(Integer.parseInt(strOutput.substring(0, offset)));

						// now remove count digits from write field
						strOutput = strOutput.substring(offset, strOutput.length());
						break;
					}
				}
			}
		}
		this.patternField.setPatternText(strInput, mode);
		this.sideField.setPatternText(strRight, mode);
		this.valueField.setPatternText(strOutput, mode);
	}

	/**
	 * Enables or disables the valuefield according to what data Mode is
	 * selected.
	 */
	private void updateValueField() {
		// These modes have no output value, so the field is disabled and emptied.
		boolean shouldDisable = ((mode == 1) || (mode == 8) || (mode == 7) || (mode == 9)
				|| (mode == 11) || (mode == 13));
		if (shouldDisable) {
			this.valueField.setEnabled(false);
			this.valueField.setPatternText("", mode);
		} else {
			this.valueField.setEnabled(true);
		}
	}

	/**
	 * fireStateChanged lets all ChangeListeners know that some portion of this
	 * component's interior has changed.
	 * 
	 * @param source
	 *            Object the event source
	 */
	protected void fireStateChanged(Object source) {
		Object[] listeners = this.listenerList.getListenerList();
		// Listeners are stored as class/instance pairs, so the loop steps by two from the end and
		// calls them in reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener) listeners[(i + 1)]).stateChanged(new ChangeEvent(source));
			}
		}
	}

	/**
	 * Requests focus on a selected field via the specified key.
	 * 
	 * @param key
	 *            char denoting which field should get focus
	 */
	public void focusByKey(char key) {
		if (key == 'I') {
			this.patternField.requestFocus();
		} else if (key == 'O') {
			this.valueField.requestFocus();
		}
	}

	/**
	 * Catches AttributeEvents to handle changes in field visibility or states.
	 * 
	 * @param event
	 *            AttributeEvent describing what kind of change has happened
	 */
	public void attributesChanged(AttributeEvent event) {
		// This call's return value is unused.
		event.getSource();
		switch (event.getID()) {
		case 0:
			if (event.getSource() == this.patternField) {
				updateVisibility(event);
			}
			break;
		case 1:
			if (event.getSource() == this.patternField) {
				resetFields();
			}
			break;
		case 5:
		case 6:
			// Index changes in the pattern are forwarded so the output field can adjust its own
			// indices.
			this.valueField.updateIndices(event.getID(), (int[]) event.getUserObject());
		}
		revalidate();
		repaint();
	}

	/**
	 * Configures the DataEditorPanel's text fields to start fresh.
	 */
	private void resetFields() {
		this.sideField.setVisible(false);
		this.countSpinner.setEnabled(false);
		this.countSpinner.setMinimum(1);
		this.countSpinner.setIntValue(1);
		this.countSpinner.setMaximum(999999);
		switch (mode) {
		case 11:
			this.countSpinner.setEnabled(true);
			// The maximum is set to 0 and then to 65535, while the minimum left above stays 1.
			// setData uses 0 as the minimum for this mode.
			this.countSpinner.setMaximum(0);
			this.countSpinner.setMaximum(65535);
			this.countSpinner.setIntValue(0);
			this.countLabel.setText(this.resources.getLabel("eventID") + ":");

			break;
		default:
			this.countLabel.setText(this.resources.getLabel("count") + ":");
		}
		this.splitPane.setRightComponent(null);
		this.splitPane.setDividerSize(0);
		this.splitPane.revalidate();
	}

	/**
	 * Configures the DataEditorPanel's text fields to display appropriate
	 * things for the current mode.
	 * 
	 * @param event
	 *            AttributeEvent containing the mode information have been set
	 */
	private void updateVisibility(AttributeEvent event) {
		int left;
		boolean isVisible;
		switch (mode) {
		case 3:
		case 4:

			// The event value is the attribute of the pattern cell, or -1 for none. The high byte
			// holds the flags: 2 shows the side field, and 8 enables the count.
			left = ((Integer) event.getUserObject()).intValue();
			isVisible = this.sideField.isVisible();
			if (left != -1) {
				int right = (left & 0xFF00) >> 8;
				if ((right & 2) > 0) {
					this.sideField.setVisible(true);
					this.countSpinner.setEnabled(false);
				} else if ((right & 8) > 0) {
					this.sideField.setVisible(false);
					this.countSpinner.setEnabled(true);
				} else {
					this.sideField.setVisible(false);
					this.countSpinner.setEnabled(false);
				}
			} else {
				this.sideField.setVisible(false);
				this.countSpinner.setEnabled(false);
			}

			// The split pane is only rebuilt when visibility actually changes. The 0.7 ratio
			// matches the resize weight.
			if (isVisible != this.sideField.isVisible()) {
				this.splitPane.setDividerSize(this.sideField.isVisible() ? 2 : 0);
				this.splitPane.setRightComponent(this.sideField.isVisible() ? this.sideField : null);
				this.splitPane.revalidate();
				this.splitPane.setDividerLocation(0.7D);
			}
		// Cases 3 and 4 fall through to default on purpose; default does nothing.
		default:
			break;
		}
	}

	int lastModeIndex = 0;

	/**
	 * Sets the data mode of the DataEditorPanel, checking to see if that mode
	 * is valid in this circumstance.
	 */
	private void setMode(int index) {

		// Modes 10 and 12 need entries in PaaBase groups 3 and 4. When those are empty the combo
		// is set back to the last accepted position, which fires actionPerformed again with the
		// old mode.
		if (index != mode) {
			if (index == 10) {
				if (PaaBase.getContainer(3).size() == 0) {
					JOptionPane.showMessageDialog(getParent(), this.resources.getMessage("noProtocolDefined"), this.resources
							.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					this.modeCombo.setSelectedIndex(this.lastModeIndex);
					return;
				}
			}
			// check here to make sure vars are defined before switching to
			// this mode
			else if (index == 12) {
				if (PaaBase.getContainer(4).size() == 0) {
					JOptionPane.showMessageDialog(getParent(), "No Variables defined.\n 'Store' needs at least one variable to be defined.",
							this.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					this.modeCombo.setSelectedIndex(this.lastModeIndex);
					return;
				}
			}
			// Saved before mode changes, so a later rejection can restore this position.
			this.lastModeIndex = this.modeCombo.getSelectedIndex();
			mode = index;
			this.patternField.setKind(mode);
			this.valueField.setKind(mode);
			this.sideField.setKind(mode);
			updateValueField();
		}
	}

	/**
	 * actionPerformed
	 * 
	 * @param event
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.modeCombo) {
			setMode(this.modeIndexes[this.modeCombo.getSelectedIndex()]);
		} else if (source == this.onceBox) {
			// Bit 0x8000 is the "once" flag, the same one setData reads through hasFlag(32768).
			flags = ((JCheckBox) source).isSelected() ? flags | 0x8000 : flags & ~0x8000;
		}
		// Focus returns to the last field that lost focus only while it is visible and enabled;
		// otherwise it goes to the pattern field.
		if (this.lastFocused != null) {
			if ((this.lastFocused.isVisible()) && (this.lastFocused.isEnabled())) {
				this.lastFocused.requestFocus();
			} else {
				this.patternField.requestFocus();
			}
		}
	}
}

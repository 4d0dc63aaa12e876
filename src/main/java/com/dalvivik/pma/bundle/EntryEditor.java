/*
 * A Swing panel that edits one CstEntry. It offers an input field that can be split into a main
 * and an extra part, an output value field, a mode combo box, a once check box and a count
 * spinner. loadEntry spreads an entry over these controls, and buildEntry packs them into a new
 * entry. Mode changes go through actionPerformed and setMode, and attribute events from the input
 * fields decide whether the extra field or the count spinner is in use.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.util.MessageBundle;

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

public class EntryEditor extends JPanel implements ActionListener, AttributeListener {

	private MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
	private ColorScheme primaryField = new ColorScheme(0);
	private ColorScheme extraField = new ColorScheme(2);
	private ColorScheme valueField = new ColorScheme(1);
	private JComboBox modeCombo = new JComboBox();

	/**
	 * These are static, so loadEntry, setMode and the once box change them for every instance;
	 * buildEntry combines them as mode | flags.
	 */
	private static int mode = 0;
	private static int flags = 0;

	protected SpinBox countSpinner = new SpinBox(1L, 1L, 999999L);
	private JCheckBox onceBox = new JCheckBox(messages.getLabel("once"));
	private JCheckBox ebcdicBox = new JCheckBox(messages.getLabel("ebcdic"));
	private JSplitPane splitPane = new JSplitPane();

	private JLabel outputLabel = new JLabel(messages.getLabel("output") + ":");
	private JLabel inputLabel = new JLabel(messages.getLabel("input") + ":");
	private JLabel modeLabel = new JLabel(messages.getLabel("mode") + ":");
	private JLabel countLabel = new JLabel(messages.getLabel("count") + ":");

	private Component lastFocused = null;

	// entry mode for each combo box position
	private int[] modeIndexes = new int[] {
		0, 1, 2, 3, 4, 6, 5, 7, 8, 9, 10, 11, 12, 13
	};

	/**
	 * Remembers the field that last lost focus, so actionPerformed can send focus back to it after
	 * a combo or check box click.
	 */
	private FocusListener focusListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {}
		@Override
		public void focusLost(FocusEvent e) {
			lastFocused = e.getComponent();
		}
	};

	public EntryEditor() {
		addFocusListenerToFields(focusListener);

		countSpinner.addActionListener(this);

		try {
			buildLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addCaretListenerToFields(CaretListener l) {
		primaryField.addCaretListener(l);
		valueField.addCaretListener(l);
		extraField.addCaretListener(l);
	}

	public void addFocusListenerToFields(FocusListener l) {
		primaryField.addFocusListener(l);
		valueField.addFocusListener(l);
		extraField.addFocusListener(l);
	}

	private void buildLayout() throws Exception {
		this.setLayout(new GridBagLayout());

		// The right side of the split holds extraField only while it is in use, and a zero divider
		// size hides the split. loadEntry, resetFields and updateOutputVisibility swap the right
		// component.
		splitPane.setBorder(null);
		splitPane.setLeftComponent(primaryField);
		splitPane.setRightComponent(extraField);
		splitPane.setResizeWeight(.7);
		splitPane.setDividerSize(0);

		JPanel fieldsPanel = new JPanel(new GridBagLayout());

		fieldsPanel.add(onceBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		fieldsPanel.add(inputLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		fieldsPanel.add(modeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		fieldsPanel.add(splitPane, new GridBagConstraints(1, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		fieldsPanel.add(modeCombo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 12), 0, 0));
		fieldsPanel.add(outputLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		fieldsPanel.add(countLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		fieldsPanel.add(countSpinner, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 12), 0, 0));
		fieldsPanel.add(valueField, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		this.add(fieldsPanel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		modeCombo.addActionListener(this);
		onceBox.addActionListener(this);
		ebcdicBox.addActionListener(this);

		primaryField.addAttributeListener(this);
		extraField.addAttributeListener(this);

		countSpinner.setEnabled(false);

		for(int i = 0; i < modeIndexes.length; i++) {
			modeCombo.addItem(CstEntry.commandNames[modeIndexes[i]]);
		}
	}

	/**
	 * Builds a new CstEntry from the field texts, the static mode and flags, and the ebcdic box.
	 */
	public CstEntry buildEntry() {
		CstCharacter splitbyte = new CstCharacter();

		String inabtis = primaryField.getText();
		String outabtis = valueField.getText();

		if(mode == 1) {
			outabtis = "";
		} else if(mode == 10) {
			outabtis = ((char)0) + outabtis;
		} else if((mode == 3) || (mode == 4)) {
			if(extraField.isVisible()) {
				char[] accum = extraField.getText().toCharArray();
				if(accum.length > 0) {
					// The first char of the extra text gets FLAG_E (0x20) in its high byte, which
					// distributeEntry later uses to find where the extra part begins; for example,
					// 0x0141 becomes 0x2141.
					splitbyte.decode(accum[0]);
					splitbyte.setFlags(CstCharacter.CATEGORY_FLAG_E);
					accum[0] = (char)splitbyte.encode();
					inabtis += new String(accum);
				}
			} else if(countSpinner.isEnabled()) {
				// count is prefixed to the output as six zero-padded digits
				String tmp = Integer.toString(countSpinner.getValue());
				String mask = "000000";
				// Example: count 42 gives tmp "42", mask "0000" and the prefix "000042".
				mask = mask.substring(0, 6 - tmp.length());
				outabtis = mask + tmp + outabtis;
			}
		} else if(mode == 11) {
			outabtis = "" + (char)countSpinner.getValue();
		}

		CstEntry entry = new CstEntry(inabtis, (short)(mode | flags), outabtis);
		entry.clearFlag(16384);

		if(ebcdicBox.isSelected()) {
			entry.setBit(128);
		} else {
			entry.clearBit(128);
		}

		return entry;
	}

	public void loadEntry(final CstEntry entry, final boolean ignoreEbcdic) {
		CstEntry clone = (CstEntry)entry.clone();

		mode = entry.getMode();
		flags = entry.getFlags();

		onceBox.setSelected(clone.hasFlag(0x8000));
		// modeIndexes only swaps positions 5 and 6, so it is its own inverse, and mode can index
		// it to find the combo position. Because mode is already set above, any action event this
		// selection fires reaches setMode with an equal mode and changes nothing.
		modeCombo.setSelectedIndex(modeIndexes[mode]);
		lastModeIndex = modeCombo.getSelectedIndex();

		countSpinner.setValue(countSpinner.getMinimum());
		countSpinner.setMinimum(1);
		countSpinner.setMaximum(999999);
		countLabel.setText(messages.getLabel("count") + ":");

		// Checks the ebcdic box when bit 128 is set and ignoreEbcdic is false; a clear bit then
		// unchecks it.
		if(!ignoreEbcdic && entry.isBitSet(128)) {
			ebcdicBox.setSelected(true);
			primaryField.setVisible(true);
		} else if(!ignoreEbcdic) {
			ebcdicBox.setSelected(false);
		}

		// Modes 3 and 4 may pack an extra part and a count into the entry, so distributeEntry
		// splits them out. Other modes load the texts whole and hide the extra field.
		if((mode == 3) || (mode == 4)) {
			distributeEntry(clone);
		} else {
			primaryField.loadText(clone.inputString(true), mode);
			valueField.loadText(clone.outputText(true), mode);

			extraField.setVisible(false);
			extraField.setText("");
			splitPane.setRightComponent(null);
			splitPane.setDividerSize(0);
			splitPane.revalidate();

			countSpinner.setEnabled(false);
			countSpinner.setMinimum(0);
			countSpinner.setMaximum(0xFFFF);
			outputLabel.setText(messages.getLabel("output") + ":");

			switch(mode) {
				case 11 : {
					// the spinner holds the event id
					countSpinner.setEnabled(true);
					countSpinner.setValue(((CstCharacter)clone.getOutputs().elementAt(0)).encode());
					countLabel.setText(messages.getLabel("eventID"));
				} break;
				default : {
					countSpinner.setValue(1);
					break;
				}
			}
		}

		updateValueField();
		primaryField.requestFocus();
	}

	/**
	 * Reverses buildEntry for modes 3 and 4. After the first input char whose high byte carries
	 * FLAG_A, the next char with FLAG_E marks where the extra part starts, and that flag is
	 * cleared. A char with FLAG_F that the FLAG_A test did not take makes up to six leading output
	 * chars the count and strips them from the output. Either case ends the scan.
	 */
	private void distributeEntry(final CstEntry entry) {
		CstCharacter splitbyte = new CstCharacter();

		String inabtis = entry.inputString(true);
		String outabtis = entry.outputText(true);
		String extra = "";

		final char[] accumulator = inabtis.toCharArray();
		final char[] output = outabtis.toCharArray();

		final int fetchMode = 0;
		final int extraMode = 1;
		int resource = fetchMode;

		for(int i=0; i<accumulator.length; i++) {
			splitbyte.decode(accumulator[i]);

			if(resource == fetchMode && splitbyte.hasAnyFlag(CstCharacter.FLAG_A)) {
				resource = extraMode;
			} else {
				if(resource == extraMode && splitbyte.hasAnyFlag(CstCharacter.CATEGORY_FLAG_E)) {
					splitbyte.clearFlags(CstCharacter.CATEGORY_FLAG_E);
					accumulator[i] = (char)splitbyte.encode();
					extra = new String(accumulator, i, accumulator.length - i);
					inabtis = new String(accumulator, 0, i);
					break;
				}
				if(splitbyte.hasAnyFlag(CstCharacter.FLAG_F)) {
					int len = (output.length > 6) ? 6 : output.length;
					countSpinner.setValue(Integer.parseInt(outabtis.substring(0, len)));
					outabtis = outabtis.substring(len, outabtis.length());
					break;
				}
			}
		}

		primaryField.loadText(inabtis, mode);
		extraField.loadText(extra, mode);
		valueField.loadText(outabtis, mode);
	}

	private void updateValueField() {
		// these modes take no output value
		boolean takesNoValue = ((mode == 1) ||
		                (mode == 8) ||
		                (mode == 7) ||
		                (mode == 9) ||
		                (mode == 11) ||
		                (mode == 13));

		// Those modes get an emptied, disabled value field; any other mode re-enables it without
		// touching its text.
		if(takesNoValue) {
			valueField.setEnabled(false);
			valueField.loadText("", mode);
		} else {
			valueField.setEnabled(true);
		}
	}

	/**
	 * EventListenerList stores class and listener in pairs, so the walk runs from the end in steps
	 * of two and notifies only ChangeListener entries, the most recently added first.
	 */
	protected void fireStateChanged(Object source) {
		Object[] listeners = this.listenerList.getListenerList();

		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			if(listeners[i] == ChangeListener.class) {
				((ChangeListener)listeners[(i + 1)]).stateChanged(new ChangeEvent(source));
			}
		}
	}

	public void focusField(final char field) {
		if(field == 'I') {
			primaryField.requestFocus();
		} else
		if(field == 'O') {
			valueField.requestFocus();
		}
	}

	@Override
	public void attributesChanged(AttributeEvent e) {
		Object source = e.getSource();

		// Visibility updates and resets react only to events from primaryField. Entity additions
		// and removals from any source pass their int[] payload on to valueField.
		switch(e.getID()) {
			case AttributeEvent.ATTRIBUTE_CHANGED : {
				if(e.getSource() == primaryField) {
					updateOutputVisibility(e);
				}
				break;
			} case AttributeEvent.ATTRIBUTE_CLEARED : {
				if(e.getSource() == primaryField) {
					resetFields();
				}
				break;
			} case AttributeEvent.PAA_ENTITY_REMOVED :
				case AttributeEvent.PAA_ENTITY_ADDED : {
					valueField.updateEntities(e.getID(), (int[])e.getValue());
				break;
			}
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Hides the extra field and returns the spinner to a disabled count of 1. In mode 11 the
	 * spinner instead stays enabled as a 0..65535 event id starting at 0.
	 */
	private void resetFields() {
		extraField.setVisible(false);
		countSpinner.setEnabled(false);
		countSpinner.setMinimum(1);
		countSpinner.setValue(1);
		countSpinner.setMaximum(999999);

		switch(mode) {
			case 11 : {
				countSpinner.setEnabled(true);
				countSpinner.setMinimum(0);
				countSpinner.setMaximum(65535);
				countSpinner.setValue(0);
				countLabel.setText(messages.getLabel("eventID") + ":");
			} break;
			default : {
				countLabel.setText(messages.getLabel("count") + ":");
			} break;
		}

		splitPane.setRightComponent(null);
		splitPane.setDividerSize(0);
		splitPane.revalidate();
	}

	/**
	 * Only modes 3 and 4 react. The event value is an Integer in which -1 means no character;
	 * otherwise its high byte is tested, and FLAG_B shows the extra field or, failing that, FLAG_F
	 * enables the count. Example: 0x0241 gives 0x02 and shows the extra field; 0x0841 gives 0x08
	 * and enables the count.
	 */
	private void updateOutputVisibility(AttributeEvent e) {
		switch(mode) {
			case 3 :
			case 4 : {
				int mask = (Integer)e.getValue();
				boolean oldStateVisible = extraField.isVisible();

				if(mask != -1) {
					mask = (mask & 0xFF00) >> 8;
					if((mask & CstCharacter.FLAG_B) > 0) {
						extraField.setVisible(true);
						countSpinner.setEnabled(false);
					} else if((mask & CstCharacter.FLAG_F) > 0) {
						extraField.setVisible(false);
						countSpinner.setEnabled(true);
					} else {
						extraField.setVisible(false);
						countSpinner.setEnabled(false);
					}
				} else {
					extraField.setVisible(false);
					countSpinner.setEnabled(false);
				}

				// The split pane is rebuilt only when visibility changed; showing the extra field
				// sets a 2-pixel divider at 70 percent.
				if(oldStateVisible != extraField.isVisible()) {
					splitPane.setDividerSize((extraField.isVisible()) ? 2 : 0);
					splitPane.setRightComponent((extraField.isVisible()) ? extraField : null);
					splitPane.revalidate();
					splitPane.setDividerLocation(.7);
				}
				break;
			}
		}
	}

	private void setMode(int newMode) {
		if(newMode != mode) {
			// Modes 10 and 12 need at least one entry in PaaBase containers 3 and 4. Otherwise the
			// combo goes back to lastModeIndex, and any action event that fires reaches setMode
			// with the unchanged mode, which does nothing.
			if(newMode == 10) {
				if(PaaBase.getContainer(3).size() == 0) {
					JOptionPane.showMessageDialog(getParent(), messages.getMessage("noProtocolDefined"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					modeCombo.setSelectedIndex(lastModeIndex);
					return;
				}
			} else if(newMode == 12) {
				if(PaaBase.getContainer(4).size() == 0) {
					JOptionPane.showMessageDialog(getParent(), "No Variables defined.\n 'Store' needs at least one variable to be defined.", messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					modeCombo.setSelectedIndex(lastModeIndex);
					return;
				}
			}
			// Only an accepted mode updates lastModeIndex and pushes the mode to all three fields.
			lastModeIndex = modeCombo.getSelectedIndex();
			mode = newMode;
			primaryField.setMode(mode);
			valueField.setMode(mode);
			extraField.setMode(mode);
			updateValueField();
		}
	}

	/**
	 * Combo position of the last accepted mode, used to undo a rejected selection.
	 */
	int lastModeIndex = 0;

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if(source == modeCombo) {
			setMode(modeIndexes[modeCombo.getSelectedIndex()]);
		} else
		if(source == onceBox) {
			// Bit 0x8000 of flags is the once marker that loadEntry reads back with
			// hasFlag(0x8000).
			flags = (((JCheckBox)source).isSelected()) ? flags | 0x8000 : flags & ~0x8000;
		}

		// Focus goes back to the field that last lost it, or to the input field when that one is
		// hidden or disabled.
		if(lastFocused != null) {
			if(lastFocused.isVisible() && lastFocused.isEnabled()) {
				lastFocused.requestFocus();
			} else {
				primaryField.requestFocus();
			}
		}
	}
}

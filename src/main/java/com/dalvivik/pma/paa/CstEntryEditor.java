package com.dalvivik.pma.paa;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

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
 * This panel provides a row of input/mode/output compents to gether with the
 * capabilities to change the current mode and to show and hide additional
 * specialized components.
 */
@SuppressWarnings("serial")
public class CstEntryEditor extends JPanel implements ActionListener, AttributeListener {

	/** Contains the messages and actions resource for this class. */
	private ResourceHandler resources =
			new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");
	/** The input edit field. */
	private CstEntryField inputField = new CstEntryField(0);
	/** The end edit field. */
	private CstEntryField endField = new CstEntryField(2);
	/** The output edit field. */
	private CstEntryField outputField = new CstEntryField(1);
	/** This combobox stores all currently supported modes and display them on seleection. */
	private JComboBox cmbbMode = new JComboBox();
	/** The last selected mode. */
	private static int mode = 0;
	/** The last selected flags. */
	private static int flags = 0;
	/**
	 * This spinbox is used for mode related data, such as sequential blank
	 * processing or text event logging.
	 */
	protected PmaSpinBox psbCount = new PmaSpinBox(1L, 1L, 999999L);
	/** This check box represents the One field of the current entry. */
	private JCheckBox jcbOnce = new JCheckBox(resources.getLabel("once"));
	/** This check box represents the EBCDIC field of the current entry. */
	private JCheckBox jcbEbcdic = new JCheckBox(resources.getLabel("ebcdic"));
	/** Used instead of code duplication to show and hide the end field. */
	private JSplitPane sp = new JSplitPane();
	/** The output label. */
	private JLabel lblOutput = new JLabel(resources.getLabel("output") + ":");
	/** The input label. */
	private JLabel lblInput = new JLabel(resources.getLabel("input") + ":");
	/** The mode label. */
	private JLabel lblMode = new JLabel(resources.getLabel("mode") + ":");
	/** The count label. */
	private JLabel lblCount = new JLabel(resources.getLabel("count") + ":");
	/**
	 * Stores the last focused editor component. Used in order to restore the
	 * focus after an input performed such as mode selection or checkbox
	 * selection.
	 */
	private Component lastFocusComponent = null;
	/**
	 * This array stores the modes that are currently supported, in the order
	 * of the mode combobox entries.
	 */
	private int[] modeArray = {0, 1, 2, 3, 4, 6, 5, 7, 8, 9, 10, 11, 12, 13};
	
	/*****************************************************************************************
	 * Interface implementations                                                             *
	 *****************************************************************************************/
	/**
	 * This focus listener is added to all three text editfields.
	 */
	private FocusListener focusListener = new FocusListener()
	{
		public void focusGained(FocusEvent e) {}
		public void focusLost(FocusEvent e) {
			lastFocusComponent = e.getComponent();
		}
	};

	/*****************************************************************************************
	 * Overrides                                                                             *
	 *****************************************************************************************/
	/**
	 * Creates the editor and adds the focus listener to the editfields.
	 */
	public CstEntryEditor()
	{
		super();
		addEditfieldFocusListener(focusListener);
	    psbCount.addActionListener(this);
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/*****************************************************************************************
	 * Methods                                                                               *
	 *****************************************************************************************/
	/**
	 * Add a CaretListener.
	 * @param cl the listener
	 */
	public void addEditfieldCaretListener(CaretListener cl) {
		inputField.addCaretListener(cl);
		outputField.addCaretListener(cl);
		endField.addCaretListener(cl);
	}
	/**
	 * Adds a FocusListener.
	 * @param fl the listener
	 */
	public void addEditfieldFocusListener(FocusListener fl) {
		inputField.addFocusListener(fl);
		outputField.addFocusListener(fl);
		endField.addFocusListener(fl);
	}
	
	/**
	 * Initializes the panel and it's subcompnents.
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// set the layout
		setLayout(new GridBagLayout());
		sp.setBorder(null);
		sp.setLeftComponent(inputField);
		sp.setRightComponent(endField);
		sp.setResizeWeight(0.7d);
		sp.setDividerSize(0);
		
		JPanel pnlCenter = new JPanel(new GridBagLayout());
		pnlCenter.add(jcbOnce, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		pnlCenter.add(lblInput, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		pnlCenter.add(lblMode, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		pnlCenter.add(sp, new GridBagConstraints(1, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pnlCenter.add(cmbbMode, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 12), 0, 0));
		pnlCenter.add(lblOutput, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		pnlCenter.add(lblCount, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		pnlCenter.add(psbCount, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 12), 0, 0));
		pnlCenter.add(outputField, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		add(pnlCenter, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// add/set listeners
		cmbbMode.addActionListener(this);
		jcbOnce.addActionListener(this);
		jcbEbcdic.addActionListener(this);
		inputField.addAttributeListener(this);
		endField.addAttributeListener(this);
		psbCount.setEnabled(false);
		// add the data for the mode combobox
		for (int i=0; i<modeArray.length; i++)
			cmbbMode.addItem(CstEntry.modes[modeArray[i]]);
	}
	
	/**
	 * Creates a new CST entry based on the current layout. The 
	 * option flags are computed automatically.
	 * @return the CST entry
	 */
	public CstEntry getEntry() {
		CstCharacter ch = new CstCharacter();
		String in = inputField.getText();
		String out = outputField.getText();
		if (mode == 1) {
			out = "";
		} else if (mode == 10) {
			out = '\u0000' + out;
		} else if ((mode == 3) || (mode == 4)) {
			if (endField.isVisible()) {
				char[] end = endField.getText().toCharArray();
				if (end.length > 0) {
					ch.setProperties(end[0]);
					ch.setModeAttributte(32);
					end[0] = (char)ch.getProperties();
					in += new String(end);
				}
			} else if (psbCount.isEnabled()) {
				String count = Integer.toString(psbCount.getValue());
				String prefix = "000000".substring(0, 6-count.length());
				out = prefix + count + out;
			}
		} else if (mode == 11) {
			out = ""+(char)psbCount.getValue();
		}
		CstEntry entry = new CstEntry(in, (short)(mode | flags), out);
		entry.clearFlag(16384);
		if (jcbEbcdic.isSelected())
			entry.setAdditionalFlag(128);
		else
			entry.clearAdditionalFlag(128);
		return entry;
	}
	
	/**
	 * Sets the layout based on the passed entry.
	 * @param entry contains the properties that are seted as layout
	 * @param isNewEntry <code>true</code> if the entry is a new one
	 */
	public void setEntry(CstEntry entry, boolean isNewEntry) {
		// do a hard copy of the entry
		CstEntry copy = (CstEntry)entry.clone();
		mode = entry.getMode();
		flags = entry.getFlags();
		jcbOnce.setSelected(copy.testFlag(32768));
		// modeArray is its own inverse, so it maps the mode to its combobox index
		cmbbMode.setSelectedIndex(modeArray[mode]);
		oldModeSelectionIndex = cmbbMode.getSelectedIndex();
		psbCount.setIntValue(psbCount.getMinimum());
		psbCount.setMinimum(1);
		psbCount.setMaximum(999999);
		lblCount.setText(resources.getLabel("count")+":");
		// the EBCDIC box follows the entry's flag 128
		jcbEbcdic.setSelected(entry.testAdditionalFlag(128));
		if (!isNewEntry) {
			if (entry.testAdditionalFlag(128)) {
				jcbEbcdic.setSelected(true);
				inputField.setVisible(true);
			}
		}
		// compute input/end/mode/output data
		if ((mode != 3) && (mode != 4)) {
			inputField.setData(copy.getInputString(true), mode);
			outputField.setData(copy.getOutputString(true), mode);
			endField.setVisible(false);
			endField.setText("");
			sp.setRightComponent(null);
			sp.setDividerSize(0);
			sp.revalidate();
			psbCount.setEnabled(false);
			psbCount.setMinimum(0);
			psbCount.setMaximum(65535);
			lblOutput.setText(resources.getLabel("output")+":");
			switch (mode) {
				case 11: {
					psbCount.setEnabled(true);
					psbCount.setIntValue(((CstCharacter)copy.getOutput().elementAt(0)).getProperties());
					lblCount.setText(resources.getLabel("eventID"));
					break;
				}
				default: {
					psbCount.setIntValue(1);
					break;
				}
			}
		} else {
			initEditFields(copy);
		}
		updateLayout();
		inputField.requestFocus();
	}
	
	/**
	 * Analyzes the passed entry and inits the corresponding editfields.
	 * @param entry
	 */
	private void initEditFields(CstEntry entry) {
		CstCharacter cstChar = new CstCharacter();

		String in = entry.getInputString(true);
		String out = entry.getOutputString(true);
		String end = "";
		char[] input = in.toCharArray();
		char[] output = out.toCharArray();

		boolean foundStart = false;
		for (int index=0; index<input.length; index++) {
			cstChar.setProperties(input[index]);
			if (!foundStart && cstChar.hasModeAttribute(2)) {
				foundStart = true;
			}
			else if (foundStart && cstChar.hasModeAttribute(32)) {
				cstChar.clearModeAttributte(32);
				input[index] = (char)cstChar.getProperties();
				end = new String(input, index, input.length-index);
				in  = new String(input, 0, index);
				break;
			}
			else if (cstChar.hasModeAttribute(8)){
				// the first (up to six) output characters hold the count
				int outLen = output.length>6?6:output.length;
				psbCount.setIntValue(Integer.parseInt(out.substring(0,outLen)));
				out = out.substring(outLen, out.length());
				break;
			}
		}

		inputField.setData(in, mode);
		endField.setData(end, mode);
		outputField.setData(out, mode);
	}

	/**
	 * Updates the layout of this panel depending on the current mode by
	 * enabling or disabling (and clearing) the output field.
	 */
	private void updateLayout() {
		boolean outputDisabled;

		outputDisabled = ((mode == 1)
				  || (mode == 8)
				  || (mode == 7)
				  || (mode == 9)
				  || (mode == 11)
				  || (mode == 13));
                
                if(outputDisabled){
                  outputField.setEnabled(false);
                  outputField.setData("", mode); 
                  
                } else {
                  outputField.setEnabled(true);
                }
	}
	
	/**
	 * Fires all registered <code>ChangeListeners</code>.
	 * @param source the event source
	 */
	protected void fireStateChanged(Object source) {
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener)listeners[i+1]).stateChanged(new ChangeEvent(source));
			}
		}
	}

	/**
	 * Sets the focus on the mentioned editfield.
	 * @param key the field selector, <code>'I'</code> for the input field or
	 * <code>'O'</code> for the output field
	 */
	public void setFocus(char key) {
		if (key == 'I')
			inputField.requestFocus();
		else if (key == 'O')
			outputField.requestFocus();
	}
	
	/*****************************************************************************************
	 * Interface implementations                                                             *
	 *****************************************************************************************/
	/**
	 * Updates the layout of the view depending on the mode and the received
	 * attribute event.
	 * @param ae the event
	 */
	public void attributesChanged(AttributeEvent ae) {
		int type = ae.getID();

		switch (type) {
			case 0: {
				if (ae.getSource() == inputField) {
					handleAttributesChangedEvent(ae);
				}
				break;
			}
			case 1: {
				if (ae.getSource() == inputField) {
					handleAttributesClearedEvent();
				}
				break;
			}
		// we also must care for possible label updates
                        case 5:
                        case 6: {
				outputField.verifyPaaEntityLabels(ae.getID(), (int[])ae.getUserObject()); 
				break;
			}
 		}		

		revalidate();
		repaint();
	}

	/**
	 * Reacts on a cleared attributes event and updates the layout.
	 */
	private void handleAttributesClearedEvent() {
		endField.setVisible(false);
		psbCount.setEnabled(false);
	    	psbCount.setMinimum(1);
		psbCount.setIntValue(1);
		psbCount.setMaximum(999999);
		switch (mode) {
			case 11: {
				psbCount.setEnabled(true);
				psbCount.setMinimum(0);
				psbCount.setMaximum(65535);
				psbCount.setIntValue(0);
				lblCount.setText(resources.getLabel("eventID")+":");
				break;
			}
			default: {
				lblCount.setText(resources.getLabel("count")+":");
				break;
			}
		}
		sp.setRightComponent(null);
		sp.setDividerSize(0);
		sp.revalidate();
	}

	/**
	 * Handles the reaction on state change request.
	 * @param ae the event
	 */
	private void handleAttributesChangedEvent(AttributeEvent ae) {
		switch (mode) {
			case 3:
			case 4: {
				int character = ((Integer)ae.getUserObject()).intValue();
				boolean endFieldVisible = endField.isVisible();
				if (character != -1) {
					int attributte = (character & 0xff00) >> 8;
					if ((attributte & 2) > 0) {
						endField.setVisible(true);
						psbCount.setEnabled(false);
					}
					else if ((attributte & 8) > 0) {
						endField.setVisible(false);
						psbCount.setEnabled(true);
					}
					else {
						endField.setVisible(false);
						psbCount.setEnabled(false);
					}
				}
				else {
					endField.setVisible(false);
					psbCount.setEnabled(false);
				}
				if (endFieldVisible != endField.isVisible()) {
					sp.setDividerSize(endField.isVisible()?2:0);
					sp.setRightComponent(endField.isVisible()?endField:null);
					sp.revalidate();
					sp.setDividerLocation(0.7d);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	int oldModeSelectionIndex=0;
	/**
	 * Reacts to the action fired from cmbbMode.
	 * <p> If the previous mode is not equal to the new mode, it will check
	 * first if the mode was valid to be set. The mode validity factor is based
	 * on the available PaaEntity. First, if the PaaEntity count is 0, the mode
	 * cannot be chosen. If user defines a Protocol or a Variable, then there will
	 * be entity to be used to generate the code and this mode is accepted.
	 * After checking mode, this updates the layout for the new mode by invoking
	 * updateLayout method, and the current mode is new mode.
	 * @param newMode integer value of the passed mode
	 */
        private void newModeActionPerformed(int newMode)
  	{
    		if (newMode != mode) 
    		{
      			if (newMode == 10 && PaaBase.getEntityContainer(3).size() == 0) {
				
				JOptionPane.showMessageDialog(getParent(), resources.getMessage("noProtocolDefined"),
						resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				cmbbMode.setSelectedIndex(oldModeSelectionIndex);
				return;
      			}
			else if (newMode == 12 && PaaBase.getEntityContainer(4).size() == 0) 
			{
				JOptionPane.showMessageDialog(getParent(), resources.getMessage("noVariables"),
						resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				cmbbMode.setSelectedIndex(oldModeSelectionIndex);
				return;
			}
      			oldModeSelectionIndex = cmbbMode.getSelectedIndex();
      			mode = newMode;
      			inputField.setMode(mode);
      			outputField.setMode(mode);
      			endField.setMode(mode);
      			updateLayout();
    		}
  	}

	/**
	 * Reacts to the action fired from several compnents within this panel.
	 * <p> Switches the layout depending on the current mode and the check box
	 * <code>jcbOnce</code> state. The former enables or disables specialized
	 * components while the later alters the <code>flags</code> property that
	 * stores the worm flag.
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		if (source == cmbbMode) 
		{
      			newModeActionPerformed(modeArray[cmbbMode.getSelectedIndex()]);
			
    		}
		else if (source == jcbOnce) {
			flags = ((JCheckBox)source).isSelected() ? 
					 flags | 0x8000 :
					 flags & (~0x8000); 
		}
		if (lastFocusComponent != null) {
			if (!lastFocusComponent.isVisible() || !lastFocusComponent.isEnabled()) {
				inputField.requestFocus();
			}
			else {
				lastFocusComponent.requestFocus();
			}
		}
	}
}

/*
 * Modal dialog that edits a GpioEvent in place. The constructor stores the action and calls
 * buildLayout, which adds OK and Cancel and then picks a control builder by action type: 256
 * default input state, 257 and 258 opto-coupler or relay, 519 move paper, 768 reply to host. Each
 * builder loads the action's current values into its controls and sets the border title; the
 * shared listener keeps the relay mode and enabled states in step while the dialog is open. Only
 * onOk writes values back, switching on the same type codes, so each builder and its onOk branch
 * must agree on how values are encoded.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cfg.NumericSpinner;
import com.dalvivik.pma.components.ReplyTextField;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Allow user to edit the parameters of a GPIO action:
 * relay or opto-coupler output, reply to host, moving paper,
 * or the default state of the inputs.
 */
public class GpioEditDialog extends JDialog {
	//---------------------------------------------------------------------------------
	//      Related to string resources
	//---------------------------------------------------------------------------------
	public static MessageBundle resources =
	    new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
	//---------------------------------------------------------------------------------
	//                 Data for an instance of this class
	//---------------------------------------------------------------------------------
	private GpioEvent action      = null;
	private JPanel buttonPanel  = new JPanel(new GridBagLayout());
	private JPanel optionsPanel = new JPanel(new GridBagLayout());
    private JButton cancelButton  = new JButton(resources.getString("cancel"));
    private JButton okButton      = new JButton(resources.getString("ok"));
    /**
     * Set by the chosen builder and read afterwards by buildLayout for the border; it stays null
     * for an unknown type.
     */
    private String title      = null;
    /**
     * Reused as scratch for every JLabel the builders add; only its last value is kept.
     */
    private JLabel label      = null;
    //--- Related to options unique to relay actions
    private NumericSpinner channelSpinner;  // choose relay or opto-coupler number
    private NumericSpinner pulseSpinner;    // duration of change, in ms
    /**
     * Holds the GpioItem.ACTION_* value that onOk copies into action.number; the listener keeps it
     * current, and it is not read back from the buttons on OK.
     */
    private int mode              = GpioItem.ACTION_DEACTIVATE;
    /**
     * Index i of this array stands for ACTION_* value i+1 for the two pulse modes: MODE_PULSE 1 is
     * ACTION_PULSE 2 and MODE_REPEATED_PULSE 2 is ACTION_REPEATED_PULSE 3, which
     * buildRelayControls relies on with mode-1.
     */
    private JRadioButton[] actionButtons; // select state/pulse/repeated pulse
    private JRadioButton relayButton;     // toggles the output state (state button only) 
    //--- Indexes of the action radio buttons
    public  static final int MODE_STATE        = 0;
    public  static final int MODE_PULSE        = 1;
    public  static final int MODE_REPEATED_PULSE = 2;
    //--- Related to options unique to text reply actions
    private ReplyTextField   replyField = new ReplyTextField();
    /**
     * Active is left out, so combo index i stands for interface number i+1; Network (3) sits at
     * index 2. buildReplyControls subtracts 1 and onOk adds 1.
     */
    private static final String[] INTERFACE_CHOICES = new String[] {
		GpioItem.INTERFACE_NAMES[GpioItem.INTERFACE_SERIAL], 
		GpioItem.INTERFACE_NAMES[GpioItem.INTERFACE_PARALLEL], 
		GpioItem.INTERFACE_NAMES[GpioItem.INTERFACE_NETWORK]};
    private JComboBox         interfaceCombo = new JComboBox(INTERFACE_CHOICES);
	//---------------------------------------------------------------------
	//     Actions unique to configure distance for moving paper
	//---------------------------------------------------------------------
    public  static final int DIRECTION_FORWARD  = 0; 
    public  static final int DIRECTION_BACKWARD = 1;
    private JRadioButton[] directionButtons;   // select forward or backward
    private JCheckBox      toTofCheckBox;      // if checked, ignore distanceSpinner and
                                               // move paper to top of form
    private NumericSpinner distanceSpinner;    // distance to move paper
    //---------------------------------------------------------------------
    //     Actions unique to define default input state
	//---------------------------------------------------------------------
    private JRadioButton[] inputButtons;     // check which inputs are on by default

	//---------------------------------------------------------------------
	//     Listen for actions on this dialog's components
	//---------------------------------------------------------------------
    private ActionListener listener = new ActionListener() {
        // OK and Cancel are handled for every type; any other source is dispatched by action type,
        // since the only other controls given this listener are the relay or opto-coupler buttons
        // and the top-of-form check box.
        public void actionPerformed(ActionEvent event) {
        	Object source = event.getSource();
        	if (source == cancelButton) {
        		onCancel(event);
        	} else if (source == okButton) {
        		onOk(event);
        	} else {
        		switch (action.getType()) {
        		case 257:
        		case 258: // same controls for relays and opto-couplers
        			// Choosing State re-derives mode from the relay toggle, because coming back
        			// from a pulse mode would otherwise leave a pulse value in mode.
        			if (source == actionButtons[MODE_STATE]) {
        				pulseSpinner.setEnabled(false);
        				relayButton.setEnabled(true);
        				mode = relayButton.isSelected() ? GpioItem.ACTION_ACTIVATE : 
        					                              GpioItem.ACTION_DEACTIVATE;
        			} else if (source == relayButton) {
        				// The toggle is enabled only in State mode, so it switches mode between
        				// ACTION_ACTIVATE and ACTION_DEACTIVATE.
        				mode = relayButton.isSelected() ? GpioItem.ACTION_ACTIVATE : 
        					                              GpioItem.ACTION_DEACTIVATE;
        			} else if (source == actionButtons[MODE_PULSE]) {
        				pulseSpinner.setEnabled(true);
        				relayButton.setEnabled(false);
        				mode = GpioItem.ACTION_PULSE;
        			} else if (source == actionButtons[MODE_REPEATED_PULSE]) {
        				pulseSpinner.setEnabled(true);
        				relayButton.setEnabled(false);
        				mode = GpioItem.ACTION_REPEATED_PULSE;
        			}
        			break;
        		
        		case 519: // move paper
        			// When moving to top of form, onOk ignores the distance, so the spinner is
        			// greyed out.
        			if (source == toTofCheckBox) {
        				distanceSpinner.setEnabled(!toTofCheckBox.isSelected());
        			}
        			break;
        		default:
        			break;
        		}
        	}
        }  // actionPerformed(ActionEvent)
    };
    //---------------------------------------------------------------------
    //     Constructor(s)
    //---------------------------------------------------------------------
    public GpioEditDialog(Frame owner, GpioEvent current) {
    	// true makes the dialog modal.
    	super(owner, true);
        // Any exception during building is printed and the dialog is still created, possibly with
        // part of its layout.
        try {
            // Must be set before buildLayout, which switches on its type; onOk writes into this
            // same object rather than a copy.
            action = current;
            buildLayout();
            setTitle(resources.getTitle("setActionParameters") );
            pack();
            setResizable(false);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }  // GpioEditDialog(Frame, GpioEvent)
    //---------------------------------------------------------------------
    //     Other Methods
    //---------------------------------------------------------------------
    void buildLayout() throws Exception {
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        //-- Buttons for this panel
        buttonPanel.add(okButton,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        //-- Controls for this panel
        switch (action.getType()) {
        case 256:   // default input state
        	buildInputControls();
        	break;
        case 257:
        case 258:   // opto-coupler or relay output
        	buildRelayControls();
            break;
        case 519:   // move paper
        	buildDistanceControls();
            break;
        case 768:   // reply to host
        	buildReplyControls();
            break;
        default:
        }
        //-- Titled border for options, with action description as title
        optionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white,new Color(134, 134, 134)),title));
        //-- Assemble components !!
        pane.add(buttonPanel,  BorderLayout.SOUTH);
        pane.add(optionsPanel, BorderLayout.NORTH);
        //-- Establish listener for buttons
        cancelButton.addActionListener(listener);
        okButton.addActionListener(listener);
    }  // buildLayout()
    
   /**
    * Set up layout of display elements related to choosing relay or opto-coupler options
    */
    private void buildRelayControls() {
    	// Type 258 is a relay and 257 an opto-coupler; the choice picks the title, the number
    	// range and the icon set.
    	boolean relay = action.getType() == 258;   // else opto-coupler
    	title = resources.getTitle(relay?"relaySettings":"optocouplerSettings");
    	label = new JLabel(resources.getString("number")+(relay?" (1..4)":" (1..8)"));
		optionsPanel.add(label, new GridBagConstraints(
			2, 0, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		// Created with a maximum of 8 and narrowed to 4 for relays; the displayed numbers start at
		// 1 while relayNumber starts at 0.
		channelSpinner = new NumericSpinner(1,1,8);
		channelSpinner.setPreferredSize(new Dimension(50,21));
		channelSpinner.setMaximum(relay?4:8);  // four relays, eight opto-couplers
		optionsPanel.add(channelSpinner, new GridBagConstraints(
			2, 1, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0,5,0,5), 0, 0));

    	//-- Set up the three radio buttons vertically
    	actionButtons = new JRadioButton[] {
    			new JRadioButton(resources.getString("state")),
    			new JRadioButton(resources.getString("pulse")),
    			new JRadioButton(resources.getString("repeatedPulse")) };
    	relayButton   = new JRadioButton(); // placed beside the state button
    	relayButton.setIcon(        relay?resources.getIcon("relaicon"):resources.getIcon("optoicon"));
    	relayButton.setSelectedIcon(relay?resources.getIcon("relaysel"):resources.getIcon("optosel"));
    	relayButton.setPressedIcon( relay?resources.getIcon("relapres"):resources.getIcon("optopres"));
    	relayButton.setRolloverIcon(relay?resources.getIcon("relayrol"):resources.getIcon("optoroll"));
    	relayButton.setRolloverSelectedIcon(relay?resources.getIcon("relarsel"):resources.getIcon("optorsel"));
    	relayButton.addActionListener(listener);
    	
		label = new JLabel(resources.getString("action"));
		optionsPanel.add(label, new GridBagConstraints(
			0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

    	optionsPanel.add(actionButtons[0], new GridBagConstraints(
			0, 1, 1, 1, 0.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	optionsPanel.add(relayButton,      new GridBagConstraints(
			1, 1, 1, 1, 0.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	optionsPanel.add(actionButtons[1], new GridBagConstraints(
			0, 2, 2, 1, 0.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	optionsPanel.add(actionButtons[2], new GridBagConstraints(
			0, 3, 2, 1, 0.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	
    	//-- Fill grid bag with a numeric spinner field 
		label = new JLabel(resources.getString("pulseDuration")+" (ms)");
		optionsPanel.add(label, new GridBagConstraints(
			2, 2, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		// Pulse length in milliseconds, starting at 250 with a minimum and step of 50.
		pulseSpinner = new NumericSpinner(250,50,Integer.MAX_VALUE-50);
		pulseSpinner.setIncrement(50);
		pulseSpinner.setPreferredSize(new Dimension(100,21));
		optionsPanel.add(pulseSpinner, new GridBagConstraints(
			2, 3, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		
		//-- set up values to reflect existing action 
    	ButtonGroup group = new ButtonGroup();  // allow only one toggle button to be active
    	// The group makes the three mode buttons exclusive; relayButton stays outside it so it can
    	// toggle independently.
    	for (int i = 0; i < actionButtons.length; i++) {
    		group.add(actionButtons[i]);
    		actionButtons[i].addActionListener(listener);
    	}
		// Adding 1 shows the zero-based relayNumber as 1 to 4 or 1 to 8; onOk subtracts it again.
		channelSpinner.setValue(action.relayNumber+1);
    	mode = action.number;  // mode from radio buttons independent of duration
    	// ACTION_DEACTIVATE (0) and ACTION_ACTIVATE (1) both select State, with the toggle
    	// selected only for ACTIVATE; 2 selects the Pulse button and 3 selects Repeated Pulse, so
    	// action.number is expected to be 0 to 3.
    	if (mode < GpioItem.ACTION_PULSE) {
    		actionButtons[0].setSelected(true);
    		pulseSpinner.setEnabled(false);
    		relayButton.setSelected(mode == GpioItem.ACTION_ACTIVATE);
    	} else {
    		actionButtons[mode-1].setSelected(true);
    		pulseSpinner.setEnabled(true);
    		relayButton.setEnabled(false);
    	}
    	// The duration is loaded even in State mode so it is kept if the user switches to a pulse;
    	// onOk always writes it back.
    	pulseSpinner.setValue(action.duration);	
    }  // buildRelayControls()
    
   /**
    * Set up layout of display elements related to specifying text reply parameters
    */
    private void buildReplyControls() {
    	title = resources.getString("replyToHostSettings");
		label = new JLabel(resources.getString("reply")+":");
		optionsPanel.add(label, new GridBagConstraints(
			0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,
	        GridBagConstraints.NONE, new Insets(0, 22, 0, 11), 0, 0));
		replyField.setPreferredSize(new Dimension(100,40));
		optionsPanel.add(replyField, new GridBagConstraints(
			1, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER,
	        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		//-- another text label and combo box
		label = new JLabel(resources.getString("interface")+":");
		optionsPanel.add(label, new GridBagConstraints(
			0, 1, 1, 1, 1.0, 0.0,GridBagConstraints.EAST,
	        GridBagConstraints.NONE, new Insets(0, 22, 0, 11), 0, 0));
		optionsPanel.add(interfaceCombo, new GridBagConstraints(
			1, 1, 1, 1, 0.0, 1.0,GridBagConstraints.CENTER,
	        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 200, 0));
		//-- load existing settings
		interfaceCombo.setSelectedIndex(action.interfaceIndex-1);
		// A null reply shows as an empty field; the bytes are decoded with the platform charset,
		// matching getBytes in onOk.
		replyField.setText(action.replyText == null ? "" : new String(action.replyText));
	}  // buildReplyControls()
    
   /**
    * Set up layout of display elements related to specifying distance to move paper
    */
    private void buildDistanceControls() {
		title = resources.getTitle("movePaperSettings");
    	label = new JLabel(resources.getString("distance")+":");
		optionsPanel.add(label, new GridBagConstraints(
			0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    	
    	// tofOffset encoding: 0 means move to top of form forward, 4001 to top of form backward, 1
    	// to 2000 a forward distance in hundredths of an inch, and 2001 to 4000 a backward
    	// distance plus 2000.
    	boolean toTof = action.tofOffset == 0 || action.tofOffset == 4001;
    	toTofCheckBox = new JCheckBox(resources.getString("toTof"),toTof);
    	toTofCheckBox.addActionListener(listener);
		optionsPanel.add(toTofCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			,new Insets(0, 5, 5, 11), 0, 0));
		// For 2150 the spinner shows 150 (backward); when moving to top of form it shows 100 and
		// is disabled.
		int temp = (toTof?100:(action.tofOffset - 
			(action.tofOffset>2000?2000:0)));   // remove "backward" flag
		distanceSpinner = new NumericSpinner(temp,1,2000);
		distanceSpinner.setPreferredSize(new Dimension(50,21));
        distanceSpinner.setEnabled(!toTof);
		optionsPanel.add(distanceSpinner, new GridBagConstraints(
			0, 2, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		label = new JLabel(" /100\"");
		optionsPanel.add(label, new GridBagConstraints(
			1, 2, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,
	        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
		label = new JLabel(resources.getString("direction")+":");
		optionsPanel.add(label, new GridBagConstraints(
			2, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));
		
		directionButtons = new JRadioButton[] {
            new JRadioButton(resources.getString("forward")),
            new JRadioButton(resources.getString("backward")) };
		ButtonGroup group = new ButtonGroup();
    	for (int i = 0; i < directionButtons.length; i++) {
    		group.add(directionButtons[i]);
    		optionsPanel.add(directionButtons[i], new GridBagConstraints(
				2, i+1, 1, 1, 0.0, 1.0,GridBagConstraints.WEST,
		        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    	}
    	// Anything above 2000, including 4001, selects Backward.
    	directionButtons[action.tofOffset>2000?DIRECTION_BACKWARD:DIRECTION_FORWARD].setSelected(true);
    }  // buildDistanceControls()
    
   /**
    * Set up layout of display elements related to specifying initial input states
    */
    private void buildInputControls() {
    	title = resources.getTitle("defaultGpioInputState");
    	// Each of the eight inputs stands for one bit of inputState, input i+1 for bit i;
    	// inputState 5 selects inputs 1 and 3.
    	inputButtons = new JRadioButton[8];
    	for (int i = 0; i < inputButtons.length; i++) {
    		inputButtons[i] = new JRadioButton("Input Opto-coupler "+(i+1));
    		inputButtons[i].setSelected((action.inputState & (1 << i)) > 0);
    		inputButtons[i].setIcon(        resources.getIcon("optoicon"));
        	inputButtons[i].setSelectedIcon(resources.getIcon("optosel"));
        	inputButtons[i].setPressedIcon( resources.getIcon("optopres"));
        	inputButtons[i].setRolloverIcon(resources.getIcon("optoroll"));
        	inputButtons[i].setRolloverSelectedIcon(resources.getIcon("optorsel"));
			optionsPanel.add(inputButtons[i], new GridBagConstraints(
				0, i+1, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,
		        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	}
    }  // buildInputControls()

   /**
    * If "OK" button is clicked, update action variable with user-set parameters
    */
    void onOk(ActionEvent event) {
        // The dialog is hidden first; nothing is returned, the chosen values are written into
        // action below.
        setVisible(false);
        switch (action.getType()) {
        case 256:
        	// The mask is rebuilt from scratch, so inputs 1 and 3 selected give 1|4 = 5.
        	action.inputState = 0;
        	for (int i = 0; i < inputButtons.length; i++) {
        		if (inputButtons[i].isSelected()) {
        			action.inputState |= (1 << i);
        		}
        	}
        	System.out.println("inputStateBitMask = "+action.inputState);
        	break;
        case 257:
        case 258:
        	// mode comes from the listener; relayNumber goes back to zero-based, and duration is
        	// stored whatever the mode.
        	action.number = mode;
        	action.relayNumber = channelSpinner.getValue()-1;
        	action.duration = pulseSpinner.getValue();
            break;
        case 768:
        	// Adding 1 restores the interface numbering that skips Active, so the Serial entry at
        	// index 0 becomes 1.
        	action.interfaceIndex = interfaceCombo.getSelectedIndex()+1;
        	String temp = replyField.getText();
        	// An empty reply is stored as null, which buildReplyControls and the table renderer
        	// both handle.
        	action.replyText = (temp.length()>0?temp.getBytes():null);
        	break;
        case 519:
    		if (toTofCheckBox.isSelected()) {
    			// Top of form is encoded as 0 forward or 4001 backward; otherwise Backward adds
    			// 2000, so 150 backward becomes 2150.
    			action.tofOffset = directionButtons[DIRECTION_FORWARD].isSelected()?0:4001;
    		} else {
    			action.tofOffset = distanceSpinner.getValue() + (directionButtons[DIRECTION_FORWARD].isSelected()?0:2000);
    		}
        	System.out.println("Distance = "+action.tofOffset);
        	break;
        default:
        }
    }  // onOk(ActionEvent)

   /**
    * If "Cancel" button is clicked, simply close window.
    */
    void onCancel(ActionEvent event) {
        // The action is left untouched, since only onOk writes to it.
        setVisible(false);
    }  // onCancel(ActionEvent)
}  // class GpioEditDialog

/*
 * Builds and drives a settings form for one relay or optocoupler action and turns the form back
 * into a GpioAction. init copies the incoming action into the widgets and lays them out on the
 * inherited grid. The shared actionListener then keeps the duration box, the state toggle and
 * signalType in step as the user clicks. getAction reads signalType and both spin boxes into a
 * fresh action, so init must run first, because getAction takes the name and id from the action
 * init stored.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

// ----------------------------------------------------------------------------
/**
* <pre> 
* IO parameter panel (optocoupler and relay)
* </pre>
*/
// ----------------------------------------------------------------------------
class IoParameterPanel extends ParameterPanel {

    // ----------------------------------------------------------------------------
    // PUBLIC FIELDS
    // ----------------------------------------------------------------------------
    /** state button */
    public static final int BTN_STATE      = 0;
    /** pulse button */
    public static final int BTN_PULSE_ONCE = 1;
    /** repeated pulse button */
    public static final int BTN_PULSE_REPEAT = 2;

    // ----------------------------------------------------------------------------
    // MEMBER VARIABLES
    // ----------------------------------------------------------------------------
    /** array of radio buttons */
    private JRadioButton[] radioButtons = {
        new JRadioButton(resources.getLabel("state")),
        new JRadioButton(resources.getLabel("pulse")),
        new JRadioButton(resources.getLabel("repeatedPulse"))
    };
    /** pin number */
    private GpioSpinBox psbPinNumber = new GpioSpinBox(1L, 1L, 8L);
   
    /** pulse duration */
    private GpioSpinBox psbPulseDuration = new GpioSpinBox(250L, 1L, 2147483647L);
    /** signal type */
    private int signalType = 0;
    /** state toggle button */
    private JRadioButton jrbState = new JRadioButton();
    /**
     * Action listener to handle radio button selection
     */
    private ActionListener actionListener = new ActionListener() {
        // signalType holds the stored ioState code, not a button index: 0 is state off, 1 is state
        // on, 2 is single pulse and 3 is repeated pulse, and each branch below writes one of these
        // codes.
        @Override
        public void actionPerformed(ActionEvent e) {

            Object src = e.getSource();

            // State mode has no duration, so the box is disabled and the code comes from the
            // toggle: selected gives 1 and cleared gives 0.
            if (src == radioButtons[BTN_STATE]) {
                psbPulseDuration.setEnabled(false);
                jrbState.setEnabled(true);
                signalType =
                    (jrbState.isSelected()) ? BTN_PULSE_ONCE : BTN_STATE;
            } else if (src == jrbState) {
                // The toggle is outside the button group and is disabled in both pulse modes, so
                // its clicks only flip the code between 0 and 1 while state mode is active.
                signalType =
                    (jrbState.isSelected()) ? BTN_PULSE_ONCE : BTN_STATE;
            } else if (src == radioButtons[BTN_PULSE_ONCE]) {
                // Both pulse modes use the duration and lock the toggle; the single-pulse button
                // stores code 2 and the repeated-pulse button stores 3.
                psbPulseDuration.setEnabled(true);
                jrbState.setEnabled(false);
                signalType = BTN_PULSE_REPEAT;
            } else if (src == radioButtons[BTN_PULSE_REPEAT]) {
                psbPulseDuration.setEnabled(true);
                jrbState.setEnabled(false);
                signalType = BTN_PULSE_REPEAT + 1;
            }
            
        }
    };

    // ----------------------------------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------------------------------

    // ----------------------------------------------------------------------------------------------------
    /**
     * Initialize panel.
     * 
     * @param aGpioAction action
     * @return boolean
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean init(GpioAction aGpioAction) {

        gpioAction = aGpioAction;
        // An action id of 258 selects the relay texts, icons and the 1..4 pin range; any other id
        // is treated as an optocoupler.
        boolean isRelay = gpioAction.id == 258;

        init(isRelay ? "relaySettings" : "optocouplerSettings");

        // Block 7 is cast to ConfigurationBlock; its extended-IO setting raises the optocoupler
        // range from 8 to 16 pins and has no effect for relays.
        ConfigurationBlock cfgB = (ConfigurationBlock) GpioProperties.getBlock(7);
        boolean useExtendedIO = cfgB.isExtendedIOEnabled();
        
        // number of pin's on the box
        JLabel jlblTemp = new JLabel(resources.getLabel("number") + (isRelay ? " (1..4)" : useExtendedIO ? " (1..16)":" (1..8)"));
        add(jlblTemp, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        psbPinNumber.setPreferredSize(new Dimension(100, 26));
        // This maximum replaces the 8 given at construction and must match the range written into
        // the label above.
        psbPinNumber.setMaximum(isRelay ? 4 : useExtendedIO ? 16:8);
        add(psbPinNumber,
            new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // Initialise imageicons
        jrbState.setIcon(isRelay
            ? resources.getImageIcon("relaicon")
            : resources.getImageIcon("optoicon")
        );
        jrbState.setSelectedIcon(isRelay
            ? resources.getImageIcon("relaysel")
            : resources.getImageIcon("optosel")
        );
        jrbState.setPressedIcon(isRelay
            ? resources.getImageIcon("relapres")
            : resources.getImageIcon("optopres")
        );
        jrbState.setRolloverIcon(isRelay
            ? resources.getImageIcon("relayrol")
            : resources.getImageIcon("optoroll")
        );
        jrbState.setRolloverSelectedIcon(isRelay
            ? resources.getImageIcon("relarsel")
            : resources.getImageIcon("optorsel")
        );

        // Add actionlistener to jrbState
        jrbState.addActionListener(actionListener);

        // signal action
        jlblTemp = new JLabel(resources.getLabel("action"));
        add(jlblTemp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // Column 0 holds the three mode radios in rows 1 to 3, and the toggle sits beside the
        // state radio in column 1. The two pulse radios span two columns because column 1 is empty
        // in their rows.
        add(radioButtons[0],
            new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        add(jrbState, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        add(radioButtons[1],
            new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        add(radioButtons[2],
            new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        jlblTemp = new JLabel(resources.getLabel("pulseDuration") + " (ms)");
        add(jlblTemp, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        psbPulseDuration.setIncrement(1);
        psbPulseDuration.setPreferredSize(new Dimension(100, 26));
        add(psbPulseDuration,
            new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // The group makes the three mode radios mutually exclusive, and each radio shares the
        // listener with the toggle.
        ButtonGroup buttonGroup1 = new ButtonGroup();

        for (int i = 0; i < radioButtons.length; ++i) {
            buttonGroup1.add(radioButtons[i]);
            radioButtons[i].addActionListener(actionListener);
        }

        // Pins are stored zero-based and shown one-based, so a stored pin 0 appears as 1;
        // getAction subtracts the 1 again.
        psbPinNumber.setValue(aGpioAction.pinNumber + 1);
        signalType = aGpioAction.ioState;

        // Codes 0 and 1 both select the state radio and differ only in the toggle. Codes 2 and 3
        // pick radioButtons[1] or radioButtons[2] through signalType - 1; for example, 3 - 1 = 2
        // selects repeated pulse.
        if (signalType < BTN_PULSE_REPEAT) {
            radioButtons[BTN_STATE].setSelected(true);
            psbPulseDuration.setEnabled(false);
            jrbState.setSelected(signalType == BTN_PULSE_ONCE);
        } else {
            radioButtons[signalType - 1].setSelected(true);
            psbPulseDuration.setEnabled(true);
            jrbState.setEnabled(false);
        }

        // The duration is loaded in every mode, so a state action keeps its stored duration in the
        // disabled box, and getAction writes it back.
        psbPulseDuration.setValue(aGpioAction.pulseDuration);

        return true;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Get the gpio action from this panel
     *
     * @return GpioAction - the selected type
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public GpioAction getAction() {

        // A new action is built instead of editing the stored one, and only its name and id are
        // taken from the action passed to init.
        GpioAction action = new GpioAction(gpioAction.name, gpioAction.id);
        action.ioState = signalType;
        action.pinNumber = psbPinNumber.getValue() - 1;
        action.pulseDuration = psbPulseDuration.getValue();
        
        return action;
    }
    
}

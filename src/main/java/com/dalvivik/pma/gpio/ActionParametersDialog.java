package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.components.TextInputField;
import com.dalvivik.pma.cst.PortConfig;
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
 * Modal dialog for editing the parameters of a GPIO action.
 */
public class ActionParametersDialog extends JDialog {
  public static MessageBundle RESOURCES = GpioConfigFrame.resources;

  private GpioAction action = null;

  private JPanel buttonPanel = new JPanel(new GridBagLayout());
  private JPanel contentPanel = new JPanel(new GridBagLayout());
  private JButton cancelButton = new JButton(RESOURCES.getString("cancel"));
  private JButton okButton = new JButton(RESOURCES.getString("ok"));
  private String title = null;
  private JLabel label = null;
  private NumberSpinner numberField;
  private NumberSpinner delayField;
  /**
   * This holds GpioItem mode values (0..3), not this class's STATE/PULSE/REPEATED_PULSE constants.
   */
  private int selectedMode = 0;
  private JRadioButton[] actionButtons;
  private JRadioButton stateButton;
  public static final int STATE = 0;
  public static final int PULSE = 1;
  public static final int REPEATED_PULSE = 2;

  ///Reply To Host action
  private TextInputField replyArea = new TextInputField();
  private static final String[] INTERFACE_ITEMS = {
                                  PortConfig.INTERFACE_NAMES[1],
                                  PortConfig.INTERFACE_NAMES[2],
                                  PortConfig.INTERFACE_NAMES[3] };
  private JComboBox interfaceCombo = new JComboBox(INTERFACE_ITEMS);

  ///Move Paper action
  public static final int FORWARD = 0;
  public static final int BACKWARD = 1;
  private JRadioButton[] directionButtons;
  private JCheckBox toTofCheckBox;
  private NumberSpinner distanceField;

  private JRadioButton[] inputButtons;

  private ActionListener listener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == cancelButton) { ///Cancel
        onCancel(e);
      }
      else if (source == okButton) { ///OK
        applySettings(e);
      }
      else { ///Relevant parameter
        // Parameter buttons only exist for the type whose panel was built. That is why each branch
        // here checks only the sources that type registered.
        switch (action.getId()) {
          case 257: ///opto-coupler
          case 258: ///relay
            if (source == actionButtons[0]) { ///On/Off
              delayField.setEnabled(false);
              stateButton.setEnabled(true);
              // Choosing State restores the On/Off sub-mode from stateButton, so toggling back
              // from Pulse keeps the previous state.
              selectedMode = stateButton.isSelected() ? GpioItem.ACTIVATE : GpioItem.DEACTIVATE;
            }
            else if (source == stateButton) {
              selectedMode = stateButton.isSelected() ? GpioItem.ACTIVATE : GpioItem.DEACTIVATE;
            }
            else if (source == actionButtons[1]) { ///Pulse
              delayField.setEnabled(true);
              stateButton.setEnabled(false);
              selectedMode = GpioItem.PULSE;
            }
            else if (source == actionButtons[2]) { ///Repeated Pulse
              delayField.setEnabled(true);
              stateButton.setEnabled(false);
              selectedMode = GpioItem.REPEATED_PULSE;
            }
            break;

          case 519: ///move paper: To Top of Form checkbox
            if (source == toTofCheckBox) {
              distanceField.setEnabled(!toTofCheckBox.isSelected());
            }
            break;

          default:
        }
      }
    }

  };

  /**
   * Creates dialog
   * @param frame Frame
   * @param gpioAction GpioAction
   */
  public ActionParametersDialog(Frame frame,
                                GpioAction gpioAction) {
    // The dialog is modal, so the constructor's caller stays blocked until applySettings or
    // onCancel hides it. After that, the caller reads the edited action.
    super(frame, true); ///must be modal

    try {
      action = gpioAction;
      initComponents();
      setTitle(RESOURCES.getTitle("setActionParameters"));
      pack();
      setResizable(false);
    }
    catch (Exception exception) {
      // Errors are only printed, so the dialog may be shown with its panels only partly built.
      exception.printStackTrace();
    }
  }

  /**
   * Creates dialog components.
   * @throws Exception
   */
  void initComponents() throws Exception {
    Container cp = this.getContentPane();
    cp.setLayout(new BorderLayout());

    ///OK button
    buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                     GridBagConstraints.EAST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(5, 5, 5, 5), 0,
                                                     0));

    ///Cancel button
    buttonPanel.add(cancelButton,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 0, 5, 5), 0, 0));

    ///Relevant parameter
    switch (action.getId()) {
      case 257: ///opto-coupler
      case 258: ///relay
        buildActionPanel();
        break;

      case 768: ///send reply to host
        buildReplyPanel();
        break;

      case 519: ///move paper
        buildMovePaperPanel();
        break;

      case 256: ///input opto-coupler
        buildInputPanel();
        break;

      default:

    }

    ///Set border
    contentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), title));

    ///Add in all panels.
    cp.add(buttonPanel, BorderLayout.SOUTH);
    cp.add(contentPanel, BorderLayout.NORTH);

    ///Add listener
    cancelButton.addActionListener(listener);
    okButton.addActionListener(listener);

  } ///initComponents()

  /**
   * Builds action panel for Opto-coupler and Relay.
   * Lets to turn the Relay/Opto-coupler state(ON/OFF);
   * pulse;
   * repeated pulse.
   */
  private void buildActionPanel() {
    boolean isRelay = action.getId() == 258;

    title = RESOURCES.getTitle(isRelay ? "relaySettings" : "optocouplerSettings");
    label = new JLabel(RESOURCES.getString("number") + (isRelay ? " (1..4)" : " (1..8)"));
    contentPanel.add(label,
                     new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 5, 11), 0, 0));
    numberField = new NumberSpinner(1, 1, 8); ///Here, the range is defined for the opto-coupler, not for a Relay
    numberField.setPreferredSize(new Dimension(50, 21));
    // The relay's maximum of 4 replaces the opto-coupler's 8 given in the constructor.
    numberField.setMaximum(isRelay ? 4 : 8);
    contentPanel.add(numberField,
                     new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));

    ///Mode changes Action, so we need to add listener
    actionButtons = new JRadioButton[] { new JRadioButton(RESOURCES.getString("state")),
                                   new JRadioButton(RESOURCES.getString("pulse")),
                                   new JRadioButton(RESOURCES.getString("repeatedPulse")) };
    stateButton = new JRadioButton(); ///"State" mode has two sub-modes: Off and On
    stateButton.setIcon(isRelay ? RESOURCES.getIcon("relaicon") : RESOURCES.getIcon("optoicon"));
    stateButton.setSelectedIcon(isRelay ? RESOURCES.getIcon("relaysel") : RESOURCES.getIcon("optosel"));
    stateButton.setPressedIcon(isRelay ? RESOURCES.getIcon("relapres") : RESOURCES.getIcon("optopres"));
    stateButton.setRolloverIcon(isRelay ? RESOURCES.getIcon("relayrol") : RESOURCES.getIcon("optoroll"));
    stateButton.setRolloverSelectedIcon(isRelay ? RESOURCES.getIcon("relarsel") : RESOURCES.getIcon("optorsel"));
    stateButton.addActionListener(listener);
    label = new JLabel(RESOURCES.getString("action"));
    contentPanel.add(label,
                     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
    contentPanel.add(actionButtons[0],
                     new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
    contentPanel.add(stateButton,
                     new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
    contentPanel.add(actionButtons[1],
                     new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
    contentPanel.add(actionButtons[2],
                     new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));

    ///Timing: applied to both Pulse and Repeated Pulse
    label = new JLabel(RESOURCES.getString("pulseDuration") + " (ms)");
    contentPanel.add(label,
                     new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 11), 0, 0));
    delayField = new NumberSpinner(250, 50, Integer.MAX_VALUE - 50); ///step=50 ms, default value = 250 ms, range = 50..Integer.MAX_VALUE - 50
    delayField.setStep(50);
    delayField.setPreferredSize(new Dimension(100, 21));
    contentPanel.add(delayField,
                     new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));

    ///Group radio buttons
    ButtonGroup bg = new ButtonGroup();
    for (int i = 0; i < actionButtons.length; ++i) {
      bg.add(actionButtons[i]);
      actionButtons[i].addActionListener(listener);
    }

    ///Initialize
    numberField.setValue2(action.pinNumber + 1);
    selectedMode = action.ioState;
    // Modes 0 and 1 both select the State button, and stateButton shows On or Off. Modes 2 and 3
    // map to actionButtons[mode - 1]: 2 gives Pulse (index 1) and 3 gives Repeated Pulse (index
    // 2).
    if (selectedMode < GpioItem.PULSE) {
      actionButtons[0].setSelected(true);
      delayField.setEnabled(false);
      stateButton.setSelected(selectedMode == GpioItem.ACTIVATE);
    }
    else {
      actionButtons[selectedMode - 1].setSelected(true);
      delayField.setEnabled(true);
      stateButton.setEnabled(false);
    }
    // The duration is loaded even in State mode, so switching to Pulse shows the stored value.
    delayField.setValue2(action.pulseDuration);
  }

  /**
   * Builds reply-to-host panel.
   */
  private void buildReplyPanel() {
    title = RESOURCES.getString("replyToHostSettings");
    label = new JLabel(RESOURCES.getString("reply") + ":");
    contentPanel.add(label,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 22, 0, 11), 0, 0));

    replyArea.setPreferredSize(new Dimension(100, 40));
    contentPanel.add(replyArea,
                     new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 5), 0, 0));

    label = new JLabel(RESOURCES.getString("interface") + ":");
    contentPanel.add(label,
                     new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 22, 0, 11), 0, 0));
    contentPanel.add(interfaceCombo,
                     new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 5), 200, 0));

    // The combo lists interface ids 1..3, so the index is id - 1: id 2 gives index 1.
    // applySettings adds the 1 back.
    interfaceCombo.setSelectedIndex(action.interfaceType - 1);
    // A null reply is shown as empty text; applySettings stores empty text back as null.
    replyArea.setText(action.replyData == null ? "" : new String(action.replyData));

  } ///buildReplyPanel();

  /**
   * Builds move-paper panel.
   */
  private void buildMovePaperPanel() {
    title = RESOURCES.getTitle("movePaperSettings");

    ///Distance: checkbox + NumberField
    label = new JLabel(RESOURCES.getString("distance") + ":");
    contentPanel.add(label,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(5, 5, 5, 11), 0, 0));
    // Written encoding (MovePaperAction): 0 means forward to top of form and 4001 backward to top of form.
    // Values 1..2000 are a forward distance, and 2001..4000 are a backward distance plus 2000.
    MovePaperAction move = (MovePaperAction)action;
    boolean tof = move.isToTof(); ///define appearance
    toTofCheckBox = new JCheckBox(RESOURCES.getString("toTof"), tof);
    toTofCheckBox.addActionListener(listener);
    contentPanel.add(toTofCheckBox,
                     new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 5, 5, 11), 0, 0));
    // The distance has no backward offset here. When top of form is chosen, the spinner just
    // shows 100.
    int dv = tof ? 100 : move.getDistance();
    distanceField = new NumberSpinner(dv, 1, 2000);
    distanceField.setPreferredSize(new Dimension(50, 21));
    distanceField.setEnabled(!tof);
    contentPanel.add(distanceField,
                     new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 5, 5, 0), 0, 0));
    label = new JLabel(" /100\"");
    contentPanel.add(label,
                     new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 5, 5), 0, 0));

    ///Direction
    label = new JLabel(RESOURCES.getString("direction") + ":");
    contentPanel.add(label,
                     new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(5, 0, 5, 11), 0, 0));
    directionButtons = new JRadioButton[] {
        new JRadioButton(RESOURCES.getString("forward")),
        new JRadioButton(RESOURCES.getString("backward")) };
    ButtonGroup bg = new ButtonGroup();
    for (int i = 0; i < directionButtons.length; ++i) {
      bg.add(directionButtons[i]);
      contentPanel.add(directionButtons[i],
                       new GridBagConstraints(2, i + 1, 1, 1, 0.0, 1.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 0, 5, 5), 0, 0));
    }
    // Any value above 2000, including 4001, selects Backward.
    directionButtons[move.isForward() ? FORWARD : BACKWARD].setSelected(true);

  } ///buildMovePaperPanel();

  /**
   * Builds input panel.
   */
  private void buildInputPanel() {
    title = RESOURCES.getTitle("defaultGpioInputState");
    inputButtons = new JRadioButton[8];

    for (int i = 0; i < inputButtons.length; ++i) {

      inputButtons[i] = new JRadioButton("Input Opto-coupler " + (i + 1));
      // Bit i is input i + 1: stateByte 0x05 selects inputs 1 and 3.
      inputButtons[i].setSelected( (action.inputStateBitMask & (1 << i)) > 0);
      inputButtons[i].setIcon(RESOURCES.getIcon("optoicon"));
      inputButtons[i].setSelectedIcon(RESOURCES.getIcon("optosel"));
      inputButtons[i].setPressedIcon(RESOURCES.getIcon("optopres"));
      inputButtons[i].setRolloverIcon(RESOURCES.getIcon("optoroll"));
      inputButtons[i].setRolloverSelectedIcon(RESOURCES.getIcon("optorsel"));
      contentPanel.add(inputButtons[i],
                       new GridBagConstraints(0, i + 1, 1, 1, 1.0, 0.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 5), 0, 0));
    }
  }

  /**
   * Hides the dialog first, which releases the modal caller. It then writes the choices into the
   * action object the caller passed in; Cancel leaves that object untouched.
   */
  void applySettings(ActionEvent e) {
    setVisible(false);

    ///Get parameters
    switch (action.getId()) {
      case 257: ///opto-coupler
      case 258: ///relay
        action.ioState = selectedMode;
        action.pinNumber = numberField.readValue() - 1;
        action.pulseDuration = delayField.readValue();
        break;

      case 768: ///send reply to host
        action.interfaceType = interfaceCombo.getSelectedIndex() + 1;
        String s = replyArea.getText();
        // Empty text is stored as no bytes, which the action writes and shows as "no reply".
        action.replyData = s.length() > 0 ? s.getBytes() : new byte[0];
        break;

      case 519: ///move paper
        MovePaperAction move = (MovePaperAction)action;
        // The action encodes top of form and the backward bias with the direction when written.
        move.setToTof(toTofCheckBox.isSelected());
        move.setForward(directionButtons[FORWARD].isSelected());
        if (!move.isToTof()) { ///configured to special distance
          move.setDistance(distanceField.readValue());
        }
        System.out.println("Distance = " + move.getDistance());
        break;

      case 256: ///input opto-coupler
        // Rebuilt from scratch so that cleared buttons clear their bits.
        action.inputStateBitMask = 0;
        for (int i = 0; i < inputButtons.length; ++i) {
          if (inputButtons[i].isSelected()) {
            action.inputStateBitMask |= (1 << i);
          }
        }
        System.out.println("inputStateBitMask = " + action.inputStateBitMask);
        break;

      default:
    }
  } ///applySettings

  void onCancel(ActionEvent e) {
    setVisible(false);
  }
}

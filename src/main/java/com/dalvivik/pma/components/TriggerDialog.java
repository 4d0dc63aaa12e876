/*
 * Builds a modal-style dialog for editing start and stop trigger settings and copies values
 * between its controls and a TriggerProperties object. setProperties loads every control from the
 * object it is given, and getProperties writes the controls back into that same object, or into a
 * new one if none was loaded. The stop-after-length checkbox switches which controls are usable:
 * when it is ticked, the stop trigger group is disabled and the maximum-bytes spinner is enabled,
 * and when it is cleared the reverse holds. actionPerformed sets the inherited valid flag only for
 * the "ok" command, and it hides the dialog on every command.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TriggerDialog extends BaseDialog implements ItemListener {
  private ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.JobCapture");
  private JPanel grbStartTrigger = new JPanel(new GridBagLayout());
  private JPanel grbStopTrigger = new JPanel(new GridBagLayout());
  private JCheckBox cbIgnoreCaseStart = new JCheckBox(resources.getLabel("ignoreCase"));
  private JCheckBox cbIgnoreCaseStop = new JCheckBox(resources.getLabel("ignoreCase"));
  private JCheckBox cbStopLength = new JCheckBox();
  private PpmTextField streditStartTrig = new PpmTextField();
  private PpmTextField streditStopTrig = new PpmTextField();
  /**
   * The count spinners and the max-to-save spinner are built with 1 in the first two arguments,
   * while the two offset spinners use 0; all five share the same upper bound of 99999.
   */
  private PmaSpinBox spbStartTrigCount = new PmaSpinBox(1L, 1L, 99999L);
  private PmaSpinBox spbStartTrigOffset = new PmaSpinBox(0L, 0L, 99999L);
  private PmaSpinBox spbStopTrigCount = new PmaSpinBox(1L, 1L, 99999L);
  private PmaSpinBox spbStopTrigOffset = new PmaSpinBox(0L, 0L, 99999L);
  private PmaSpinBox spbMaxToSave = new PmaSpinBox(1L, 1L, 99999L);
  private JLabel lblStartTrigCount = new JLabel(resources.getLabel("triggerCount") + ":");
  private JLabel lblStartTrigOffset = new JLabel(resources.getLabel("bytesBeforeTrigger") + ":");
  private JLabel lblStopTrigCount = new JLabel(resources.getLabel("triggerCount") + ":");
  private JLabel lblStopTrigOffset = new JLabel(resources.getLabel("bytesAfterTrigger") + ":");
  private JLabel lblLimitLength = new JLabel(resources.getLabel("stopAfterSaving") + ":");
  private JLabel lblBytes = new JLabel(resources.getLabel("bytes"));
  /**
   * Stays null until setProperties runs; getProperties creates an instance when it finds none.
   */
  private TriggerProperties props = null;
  /**
   * A frame that is not a JFrame is passed to the superclass as null. init runs before pack so
   * that pack sizes the dialog around the finished controls, and centering comes after pack so it
   * uses the final size. Any exception from these steps is printed and swallowed, so construction
   * never fails, but the dialog may be left partly built.
   */
  public TriggerDialog(Frame frame, String title) {
    super(frame instanceof JFrame ? (JFrame)frame : null);
    try {
      setTitle(title);
      init();
      pack();
      DialogManager.centerToParent(frame, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void init() throws Exception {
    grbStartTrigger.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), resources.getTitle("startTrigger")));    
    grbStopTrigger.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), resources.getTitle("stopTrigger")));       
    // Both trigger groups use the same grid: row 0 holds the trigger text spanning five columns,
    // and row 1 holds the count label and spinner, the offset label and spinner, and the
    // ignore-case box, in that order.
    grbStartTrigger.add(streditStartTrig, new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 0, 12), 0, 0));
    grbStartTrigger.add(lblStartTrigCount, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 0), 0, 0));
    grbStartTrigger.add(spbStartTrigCount, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 5), 0, 0));
    grbStartTrigger.add(lblStartTrigOffset, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 0), 0, 0));
    grbStartTrigger.add(spbStartTrigOffset, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 5), 0, 0));
    grbStartTrigger.add(cbIgnoreCaseStart, new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
           
    grbStopTrigger.add(streditStopTrig, new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 0, 12), 0, 0));   
    grbStopTrigger.add(lblStopTrigCount, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 0), 0, 0));
    grbStopTrigger.add(spbStopTrigCount, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 5), 0, 0));
    grbStopTrigger.add(lblStopTrigOffset, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 0), 0, 0));
    grbStopTrigger.add(spbStopTrigOffset, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 5), 0, 0));    
    grbStopTrigger.add(cbIgnoreCaseStop, new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
               
    JPanel controlPanel = new JPanel(new GridBagLayout());
    controlPanel.setBorder(new EtchedBorder());
    controlPanel.add(grbStartTrigger, new GridBagConstraintsCreator(0, 0, 4, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));    
    controlPanel.add(grbStopTrigger, new GridBagConstraintsCreator(0, 1, 4, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 5, 12), 0, 0));
    controlPanel.add(cbStopLength, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 17, 5, 0), 0, 0));
    controlPanel.add(lblLimitLength, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    controlPanel.add(spbMaxToSave, new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 12, 5, 0), 0, 0));
    controlPanel.add(lblBytes, new GridBagConstraintsCreator(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    
    addControl(controlPanel, BorderLayout.CENTER);
    // Only cbStopLength has a listener, so itemStateChanged reacts to that checkbox alone.
    cbStopLength.addItemListener(this);
  }
  /**
   * trigProps must not be null, because its getters are called at once. The reference is kept, so
   * a later getProperties call writes into the caller's own object.
   */
  public void setProperties(TriggerProperties trigProps) {
    props = trigProps;
    streditStartTrig.setText(props.getStartTrigger());
    spbStartTrigCount.setIntValue(props.getStartTrigCount());
    spbStartTrigOffset.setIntValue(props.getStartTrigOffset());
    cbIgnoreCaseStart.setSelected(props.getStartTrigIgnoreCase());
    streditStopTrig.setText(props.getStopTrigger());    
    spbStopTrigCount.setIntValue(props.getStopTrigCount());
    spbStopTrigOffset.setIntValue(props.getStopTrigOffset());    
    cbIgnoreCaseStop.setSelected(props.getStopTrigIgnoreCase());
    cbStopLength.setSelected(props.getStopOnLength());
    spbMaxToSave.setIntValue(props.getMaxToSave());
    // This call is needed even though a listener exists. setSelected raises an item event only
    // when the state actually changes, so if the box already matched the loaded value, the enabled
    // state would otherwise be left out of date.
    setFixedAmountState(cbStopLength.isSelected());
  }
  /**
   * Returns the object given to setProperties, now overwritten with the current control values.
   * For example, if the start offset spinner shows 12, the returned object's start offset becomes
   * 12, even if it held another value before.
   */
  public TriggerProperties getProperties() {
    if (props == null) {
      props = new TriggerProperties();
    }
    props.setStartTrigger(streditStartTrig.getText());
    props.setStartTrigCount(spbStartTrigCount.getValue());
    props.setStartTrigOffset(spbStartTrigOffset.getValue());        
    props.setStartTrigIgnoreCase(cbIgnoreCaseStart.isSelected());
    props.setStopTrigger(streditStopTrig.getText());     
    props.setStopTrigCount(spbStopTrigCount.getValue());    
    props.setStopTrigOffset(spbStopTrigOffset.getValue());
    props.setStopTrigIgnoreCase(cbIgnoreCaseStop.isSelected());
    props.setStopOnLength(cbStopLength.isSelected());
    props.setMaxToSave(spbMaxToSave.getValue());
    return props;
  }
  /**
   * Any command other than "ok", such as a cancel, only hides the dialog and leaves valid as it
   * was.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok")) {
      valid = true;
    }
    setVisible(false);
  }

  /**
   * With enable true, the stop trigger group is disabled and spbMaxToSave is enabled. With enable
   * false, the stop trigger group is enabled and spbMaxToSave is disabled, so exactly one way of
   * stopping is editable at a time.
   */
  private void setFixedAmountState(boolean enable) {
    DialogManager.setEnabled(grbStopTrigger, !enable);
    DialogManager.setEnabled(spbMaxToSave, enable);
  }
  public void itemStateChanged(ItemEvent e) {
    setFixedAmountState(cbStopLength.isSelected());
  }
}

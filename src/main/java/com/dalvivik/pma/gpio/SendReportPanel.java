/*
 * Edits a send-report action. init fills a source combo with the entities of GpioProperties
 * container 2 and adds a destination combo. A duration spin box and a channel combo share one grid
 * cell, and the values come from the given SendReport. getAction builds a new SendReport from the
 * controls. The timeout holds milliseconds for destinations 0 and 1, and a channel index for 4 and
 * 5.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SendReportPanel extends ParameterPanel {

  private JComboBox sourceCombo;

  private JComboBox destCombo;

  private JComboBox channelCombo;

  private GpioSpinBox durationField;

  private JLabel durationLabel;

  public boolean init(GpioAction actionData) {
    gpioAction = actionData;
    init("sendReportSettings");
    // The same vector feeds the combo and the id search below, so combo indexes equal vector
    // indexes.
    Vector v = GpioProperties.getEntityContainer(2);
    sourceCombo = new JComboBox(v);
    add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    destCombo = new JComboBox(SendReport.TARGET_NAMES);
    add(new JLabel("Destination"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(destCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Limits the duration to 0 through 2678400 seconds, which is 31 × 86400.
    durationField = new GpioSpinBox(0L, 0L, 2678400L);
    durationLabel = new JLabel("Seconds, 0 is infinite.");
    add(durationLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(durationField, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 15));
    channelCombo = new JComboBox(SendReport.CHANNEL_NAMES);
    // The channel combo occupies the same cell (1,3) as the duration field, and the listener shows
    // only one of them at a time.
    add(channelCombo, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    channelCombo.setVisible(false);
    destCombo.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // The empty cases 0 and 4 fall through to 1 and 5. The default case covers 2, 3 and any
          // other index: it disables the controls but leaves their visibility unchanged.
          switch (destCombo.getSelectedIndex()) {
          case 0:
            ;
          case 1:
            durationField.setEnabled(true);
            durationField.setVisible(true);
            channelCombo.setVisible(false);
            durationLabel.setText("Seconds, 0 is infinite.");
            durationLabel.setEnabled(true);
            break;
          case 4:
            ;
          case 5:
            durationField.setVisible(false);
            channelCombo.setVisible(true);
            channelCombo.setEnabled(true);
            durationLabel.setText("Channel");
            durationLabel.setEnabled(true);
            break;
          default:
            durationField.setEnabled(false);
            channelCombo.setEnabled(false);
            durationLabel.setEnabled(false);
          }
        }
      }
    });

    // The action must be a SendReport; any other GpioAction makes these casts throw
    // ClassCastException.
    int sourceIndex = ((SendReport) actionData).getEntityIndex();
    int target = ((SendReport) actionData).getTarget();
    Object timeout = ((SendReport) actionData).getTimeout();
    int count = v.size();
    // If no entity id matches, the source combo keeps the selection it already had.
    for (int i = 0; i < count; i++) {
      if (((GpioBaseEntity) v.elementAt(i)).getId() == sourceIndex) {
        sourceCombo.setSelectedIndex(i);
        break;
      }
    }
    // A changed selection fires the listener above, which switches the visible control before the
    // value is set. Target 0 fires nothing, since it is already selected, and the initial layout
    // already shows the duration field.
    destCombo.setSelectedIndex(target);

    switch (target) {
    case 0:
      ;
    case 1:
      // Milliseconds become seconds by integer division: 90000 gives 90 and 1500 gives 1.
      durationField.setValue(((Long) timeout).longValue() / 1000);
      break;
    case 4:
      ;
    case 5:
      // For these targets the timeout Long holds the channel index, not a time.
      channelCombo.setSelectedIndex(((Long) timeout).intValue());
      break;
    default:
      // Fall through on purpose for no target.
    }
    return true;
  }

  public GpioAction getAction() {
    SendReport actionData = new SendReport();
    actionData.setEntityIndex(((GpioEntity) sourceCombo.getSelectedItem()).getId());
    int target = destCombo.getSelectedIndex();
    actionData.setTarget(target);
    switch (target) {
    case 0:
      ;
    case 1:
      // Seconds become milliseconds in long arithmetic. The maximum 2678400 × 1000 = 2678400000 is
      // above the int limit of 2147483647.
      actionData.setTimeout(new Long(durationField.getIntValue() * 1000L));
      break;
    case 4:
      ;
    case 5:
      // For any other target setTimeout is not called, so the timeout stays at SendReport's
      // default.
      actionData.setTimeout(new Long(channelCombo.getSelectedIndex()));
      break;
    default:
      // Fall through on purpose for no target.
    }
    return actionData;
  }
}

/*
 * Builds an editor for a send-report action: a chooser for the source entity, a chooser for the
 * destination, and one shared slot that shows either a seconds field or a channel chooser,
 * depending on the destination. init lays out the widgets, registers the destination listener and
 * then preselects values from the given action, so the listener can set up the slot. getAction
 * reads the widgets back into a new SendReportEvent. Destinations 0 and 1 carry a timeout and 4
 * and 5 a channel index, both kept in the action's timeout value.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.LabeledValue;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class ReportSettingsPanel extends ParameterPanel {

  private JComboBox sourceCombo;
  private JComboBox destinationCombo;
  private JComboBox channelCombo;
  private GpioSpinBox timeField;
  private JLabel timeHintLabel;

  @Override
  public boolean init(GpioAction action) {
    init("sendReportSettings");
    SendReportEvent sre = (SendReportEvent) action;
    Vector v = GpioProperties.getEntityContainer(2);

    sourceCombo = new JComboBox(v);

    this.add(new JLabel("Source"),
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

    this.add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    LabeledValue[] destinationOptions = SendReportEvent.getDestinationsForModel();
    destinationCombo = new JComboBox(destinationOptions);
    this.add(new JLabel("Destination"),
        new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(destinationCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The allowed range is 0 to 2678400 seconds, which is 31 days.
    timeField = new GpioSpinBox(0L, 0L, 31L * 24 * 3600);
    timeHintLabel = new JLabel("Seconds, 0 is infinite.");
    this.add(timeHintLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(timeField, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 15));
    channelCombo = new JComboBox(SendReportEvent.MODE_TEXT_NAMES);
    // Shares the grid cell of timeField; the listener keeps only one of the two visible.
    this.add(channelCombo,
        new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    channelCombo.setVisible(false);

    destinationCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          LabeledValue destination = (LabeledValue) destinationCombo.getSelectedItem();
          switch (((Number) destination.getTarget()).intValue()) {
            case 0:
            case 1:
              timeField.setEnabled(true);
              timeField.setVisible(true);
              channelCombo.setVisible(false);
              timeHintLabel.setText("Seconds, 0 is infinite.");
              timeHintLabel.setEnabled(true);
              break;
            case 4:
            case 5:
              timeField.setVisible(false);
              channelCombo.setVisible(true);
              channelCombo.setEnabled(true);
              timeHintLabel.setText("Channel");
              timeHintLabel.setEnabled(true);
              break;
            // Other destinations only disable the controls; whichever one was visible stays
            // visible.
            default:
              timeField.setEnabled(false);
              channelCombo.setEnabled(false);
              timeHintLabel.setEnabled(false);
              break;
          }
        }
      }
    });

    int target = sre.getTarget();
    int mode = sre.getMode3();
    Object time = sre.getTimeout();
    int max = v.size();
    // When no entity has the target id, the combo stays on its first entry.
    for (int i = 0; i < max; i++) {
      if (((GpioBaseEntity) v.elementAt(i)).getId() == target) {
        sourceCombo.setSelectedIndex(i);
        break;
      }
    }
    // The listener is already registered, so a changed selection updates the slot; if this option
    // is already selected, no event fires and the starting layout, with the seconds field shown
    // and the channel hidden, stays.
    destinationCombo.setSelectedItem(LabeledValue.findKey(destinationOptions, mode));
    switch (mode) {
      case 0:
      case 1:
        // The timeout is stored in milliseconds and must be a Long here; 90000 shows as 90, and
        // 1500 truncates to 1.
        timeField.setValue(((Long) time).longValue() / 1000l);
        break;
      case 4:
      case 5:
        channelCombo.setSelectedIndex(((Long) time).intValue());
        break;
      default:
        break;
    }

    return true;
  }

  @Override
  public GpioAction getAction() {
    SendReportEvent sre = new SendReportEvent();
    GpioBaseEntity report = (GpioBaseEntity) sourceCombo.getSelectedItem();
    sre.setTarget(report.getId());
    LabeledValue destination = (LabeledValue) destinationCombo.getSelectedItem();
    int mode = ((Number) destination.getTarget()).intValue();
    sre.setMode(mode);
    switch (mode) {
      case 0:
      case 1:
        // Seconds become milliseconds, so 90 gives 90000; for other destinations the timeout stays
        // as the new event sets it.
        sre.setTimeout(new Long(timeField.getLongValue() * 1000l));
        break;
      case 4:
      case 5:
        sre.setTimeout(new Long(channelCombo.getSelectedIndex()));
        break;
      default:
        break;
    }
    return sre;
  }

}

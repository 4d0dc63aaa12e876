/*
 * Edits one send-report action in a form with a source report list, a destination list, and one
 * cell that shows either a timeout spinner or a channel list depending on the destination.
 * acceptsAction must run first: it builds the widgets, wires the destination listener and loads
 * the action's values. getAction later reads those values back into a new entity. The entity's
 * timeout holds milliseconds for destinations 0 and 1 and a channel index for destinations 4 and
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

/**
 * <p>Title: SendReportSettingsPanel</p>
 *
 * <p>Description: Panel for editing the send report settings.</p>
 */
class SendReportSettingsPanel extends EntityPanel
{

  private JComboBox sourceCombo, destinationCombo, channelCombo;
  private NumberSpinner timeoutField;
  private JLabel hintLabel;

  public SendReportSettingsPanel()
  {
  }

  /**
   * Builds the panel and fills it with the values of the given action.
   *
   * @param action GpioAction
   * @return boolean
   */
  public boolean acceptsAction(GpioAction action)
  {
    initBorder("sendReportSettings");
    // create and add the source combo
    Vector sources = this.owner.getEntityContainer(2);
    // Sources come from the owner's entity container 2 and must be reports, since getAction casts
    // the selection to Report.
    sourceCombo = new JComboBox(sources);
    add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // create and add the destination combo
    destinationCombo = new JComboBox(SendReportEntity.DESTINATION_NAMES);
    add(new JLabel("Destination"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(destinationCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // create and add the timeout spinbox
  	timeoutField = new NumberSpinner(0L, 0L, 2678400L);	// timeout limit is 31days
    // The same label doubles as the channel caption when a channel destination is chosen.
    hintLabel = new JLabel("Seconds, 0 is infinite.");
    add(hintLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(timeoutField, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 15));
    // create and add the channel combo
    channelCombo = new JComboBox(SendReportEntity.CHANNEL_NAMES);
    // This shares grid cell (1,3) with the timeout spinner, and the listener shows only one of the
    // two at a time. It starts hidden, which matches the initial destination index 0.
    add(channelCombo, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    channelCombo.setVisible(false);
    // The listener is registered before the stored destination is selected below, so selecting it
    // updates which field is shown.
    destinationCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event)
      {
        if (event.getStateChange()==ItemEvent.SELECTED)
        {
          int dest = destinationCombo.getSelectedIndex();
          switch(dest)
          {
            // destinations that use a timeout
            case 0:
            case 1:
              timeoutField.setEnabled(true);
              timeoutField.setVisible(true);
              channelCombo.setVisible(false);
              hintLabel.setText("Seconds, 0 is infinite.");
              hintLabel.setEnabled(true);
              break;
            // destinations that use a channel
            case 4:
            case 5:
              timeoutField.setVisible(false);
              channelCombo.setVisible(true);
              channelCombo.setEnabled(true);
              hintLabel.setText("Channel");
              hintLabel.setEnabled(true);
              break;
            // Other destinations disable the controls but leave their visibility as it was.
            default:
              timeoutField.setEnabled(false);
              channelCombo.setEnabled(false);
              hintLabel.setEnabled(false);
          }
        }
      }
    });
    // set the values int the fields
    int srcId = ((SendReportEntity) action).getSourceId();
    int destination = ((SendReportEntity) action).getDestination();
    Object timeout = ((SendReportEntity) action).getTimeout();
    int size = sources.size();
    for (int i = 0; i < size; i++)
    {
      // If no source has the stored id, the combo keeps its default selection.
      if ( ( (GpioBaseEntity) sources.elementAt(i)).getId() == srcId)
      {
        sourceCombo.setSelectedIndex(i);
        break;
      }
    }
    destinationCombo.setSelectedIndex(destination);
    switch(destination)
    {
      case 0:
      case 1:
        // Stored milliseconds are shown as whole seconds, e.g. 90000 becomes 90, and any remainder
        // is dropped.
        timeoutField.applyValue(((Long)timeout).longValue()/1000L);
        break;
      case 4:
      case 5:
        // For channel destinations the timeout value is reused as the channel index, e.g. 2
        // selects the third channel.
        channelCombo.setSelectedIndex(((Long)timeout).intValue());
    }
    return true;
  }

  public GpioAction getAction()
  {
    SendReportEntity result = new SendReportEntity();
    // get the report id from the source (selected value)
    result.setSourceId( ( (Report) sourceCombo.getSelectedItem()).getId());
    // get the selected destination
    int destination = destinationCombo.getSelectedIndex();
    result.setDestination(destination);
    // get the timeout
    switch (destination)
    {
      // Seconds are converted back to milliseconds, e.g. 90 becomes 90000. Destinations other than
      // 0, 1, 4 and 5 are given no timeout here.
      case 0:
      case 1:
        // 1 second, 1000 mili-second.
        result.setTimeout(new Long(timeoutField.getValueLong()
                                   * 1000L));
        break;
      case 4:
      case 5:
        result.setTimeout(new Long(channelCombo.getSelectedIndex()));
    }
    return result;
  }

}

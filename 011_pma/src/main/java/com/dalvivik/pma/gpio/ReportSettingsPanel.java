/*
 * Edits one report-sending action in a grid-bag form. acceptsAction builds the source,
 * destination, duration and channel controls and fills them from a SendReportEntity, and getAction
 * reads them back into a new SendReportEntity. The destination index decides what the second value
 * means: for indices 0 and 1 it is a duration, shown in seconds and stored in milliseconds, and
 * for 4 and 5 it is a channel index. Any other index leaves it unset. A listener on the
 * destination combo keeps the visible control in step with that choice, so acceptsAction must run
 * before getAction reads the fields.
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
 * Contains GUI objects and code for displaying/changing attributes of a
 * SendReportEntity.
 */
class ReportSettingsPanel extends EntityPanel {
    /**
     * Lists the entities from owner.getEntities(2); getAction casts the selected item to
     * ReportEntity, so a source must be selected before it is called.
     */
    private JComboBox sourceCombo;
    private JComboBox destinationCombo;
    private JComboBox channelCombo;
    private NumberSpinner durationField;
    private JLabel durationLabel;

    /**
     * Builds the panel's controls and shows the attributes of the given
     * action. Always returns true.
     */
    public boolean acceptsAction(GpioAction action) {
        initBorder("sendReportSettings");
        Vector reportEntities = owner.getEntities(2);
        sourceCombo = new JComboBox(reportEntities);
        add(new JLabel("Source"),
                new GridBagConstraints( 0,0, 1,1, 1.0,1.0, GridBagConstraints.WEST,GridBagConstraints.NONE,
                                        new Insets(5,5,0,5), 0,0 ));
        add(sourceCombo,
            new GridBagConstraints( 0,1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.NONE,
                                    new Insets(5,5,5,5), 0,0 ));
        destinationCombo = new JComboBox(SendReportEntity.DESTINATION_NAMES);
        add(new JLabel("Destination"),
                new GridBagConstraints( 1,0, 1,1, 1.0,1.0, GridBagConstraints.WEST,GridBagConstraints.NONE,
                                        new Insets(5,5,0,5), 0,0 ));
        add(destinationCombo,
            new GridBagConstraints( 1,1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                                    new Insets(5,5,5,5), 0,0 ));
        /* The Time panel */
        durationField = new NumberSpinner( 0l,0l,31*24*60*60 );
        // The spinner above allows 0 to 31*24*60*60 = 2,678,400 seconds (31 days). This label is
        // shared and the destination listener relabels it "Channel" for channel destinations.
        durationLabel = new JLabel("Seconds, 0 is infinite.");
        add(durationLabel,
           new GridBagConstraints( 1,2, 1,1, 1.0,1.0, GridBagConstraints.WEST,GridBagConstraints.NONE,
                                   new Insets(5,5,0,5), 0,0 ));
        add(durationField,
            new GridBagConstraints( 1,3, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                                    new Insets(5,5,5,5), 0,15 ));
        /* The Channel panel */
        channelCombo = new JComboBox( SendReportEntity.CHANNEL_NAMES );
        // Occupies the same cell (1,3) as durationField; the destination listener shows only one
        // of the two at a time.
        add( channelCombo,
             new GridBagConstraints( 1,3, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                                     new Insets(5,5,5,5), 0,0 ));
        // Hidden at first so the initial layout matches destination index 0, a timed destination.
        channelCombo.setVisible(false );
        /* Add item listener for destination panel entries */
        destinationCombo.addItemListener
            ( new ItemListener() {
                    public void itemStateChanged(ItemEvent ev) {
                        // Only SELECTED events act, so the DESELECTED event from the same change
                        // does not run the switch a second time.
                        if ( ev.getStateChange() == ItemEvent.SELECTED )
                            switch (destinationCombo.getSelectedIndex()) {
                            case 0: // destinations with a time limit
                            case 1:
                                durationField.setEnabled(true);
                                durationField.setVisible (true);
                                channelCombo .setVisible (false);
                                durationLabel.setText    ("Seconds, 0 is infinite.");
                                durationLabel.setEnabled(true);
                                break;
                            case 4: // destinations with a channel
                            case 5:
                                durationField.setVisible( false );
                                channelCombo.setVisible( true );
                                channelCombo.setEnabled( true );
                                durationLabel.setText("Channel");
                                durationLabel.setEnabled(true);
                                break;
                            // Other destinations only disable the controls and keep their
                            // visibility as the last case left it. For example, going from 4 to 2
                            // leaves the channel combo shown but greyed.
                            default:
                                durationField.setEnabled(false);
                                channelCombo .setEnabled(false);
                                durationLabel.setEnabled(false);
                                break;
                            }
                    }
                });
        /* Apply attributes as indicated */
        int oid = ((SendReportEntity) action).getTargetId();
        int value1 = ((SendReportEntity) action).getDestination();
        Object value2 = ((SendReportEntity) action).getTime();
        int n = reportEntities.size();
        // Selects the source whose id equals the action's target id; if none matches, the combo
        // keeps its initial selection.
        for (int i = 0; i < n; i++) {
            if (((AbstractGpioEntity) reportEntities.elementAt(i)).getId() == oid) {
                sourceCombo.setSelectedIndex(i);
                break;
            }
        }
        // The listener is already attached, so this selection switches the controls. If index 0
        // was already selected, no event fires, but the initial layout already suits that case.
        destinationCombo.setSelectedIndex(value1);
        // getTime is cast to Long for these destinations. For example, 90000 ms shows as 90
        // seconds, and a stored 3 selects channel entry 3.
        if ((value1 == 0) || (value1 == 1))
            durationField.applyValue(((Long)value2).longValue() / 1000l);
        else if ((value1 == 4) || (value1 == 5))
            channelCombo.setSelectedIndex(((Long)value2).intValue());
        return true;
    }

    /**
     * Returns a SendReportEntity object for the displayed attributes.
     */
    public GpioAction getAction() {
        SendReportEntity retval = new SendReportEntity();
        retval.setTargetId( ((ReportEntity)sourceCombo.getSelectedItem()).getId() );
        int value = destinationCombo.getSelectedIndex();
        retval.setDestination(value);
        switch (value) {
        case 0:
        case 1:
            // Converts seconds back to milliseconds, the inverse of the division in acceptsAction:
            // 90 becomes 90000.
            retval.setTime(new Long(durationField.getValueLong() * 1000L));
            break;
        case 4:
        case 5:
            retval.setTime(new Long(channelCombo.getSelectedIndex()));
            break;
        // Other destinations leave the time as a new SendReportEntity holds it.
        default:
            break;
        }
        return retval;
    }
}

/*
 * Builds a dialog for editing start and stop trigger settings and moves them in and out of a
 * PrintParameters object. The constructor lays out the controls, sizes the window and centers it
 * on the parent; setSettings copies ten PrintParameters properties into the controls and
 * getSettings copies them back. The stop-enabled check box switches between the stop trigger
 * fields and the stop-after-saving spinner, so only one of the two is active at a time. An "ok"
 * action marks the dialog valid, and any action hides it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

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

public class TriggerCaptureDialog extends ButtonDialog implements ItemListener
{
    /**
     * Captions come from the JobCapture bundle, getString for labels and getTitle for the border
     * titles.
     */
    private MessageBundle resources =
	new MessageBundle('e',
			  "com.dalvivik.pma.resources.JobCapture");

    /**
     * Both titled panels share one layout: row 0 holds the trigger text across five columns, row 1
     * the count, byte spinner and ignore-case box.
     */
    private JPanel  startTriggerPanel             = new JPanel(new GridBagLayout());
    private JPanel   stopTriggerPanel             = new JPanel(new GridBagLayout());

    private JCheckBox   startIgnoreCase           = new JCheckBox(resources.getString("ignoreCase"));
    private JCheckBox    stopIgnoreCase           = new JCheckBox(resources.getString("ignoreCase"));
    /**
     * Has no text of its own; stopAfterSavingLabel in the next cell serves as its caption.
     */
    private JCheckBox      stopEnabledBox         = new JCheckBox();

    private TextInputField   startTriggerText          = new TextInputField();
    private TextInputField    stopTriggerText          = new TextInputField();

    private SpinBox      startTriggerCount        = new SpinBox(1L,1L,99999L);
    private SpinBox      bytesBeforeSpinner       = new SpinBox(0L,0L,99999L);

    private SpinBox       stopTriggerCount        = new SpinBox(1L,1L,99999L);
    private SpinBox       bytesAfterSpinner       = new SpinBox(0L,0L,99999L);
    private SpinBox       stopAfterSpinner        = new SpinBox(1L,1L,99999L);

    private JLabel triggerCountLabel              = new JLabel(resources.getString("triggerCount")+":");
    private JLabel bytesBeforeLabel               = new JLabel(resources.getString("bytesBeforeTrigger")+":");

    private JLabel stopTriggerCountLabel          = new JLabel(resources.getString("triggerCount")+":");
    private JLabel bytesAfterLabel                = new JLabel(resources.getString("bytesAfterTrigger")+":");
    private JLabel stopAfterSavingLabel           = new JLabel(resources.getString("stopAfterSaving")+":");
    private JLabel bytesLabel                     = new JLabel(resources.getString("bytes"));
    
    /**
     * Null until setSettings or getSettings supplies one; getSettings writes into this same
     * object.
     */
    private PrintParameters  settings             = null;
    
    public TriggerCaptureDialog(Frame parent, String name)
    {
	// A Frame that is not a JFrame is passed to ButtonDialog as null.
	super((parent instanceof JFrame)?(JFrame)parent:null);
	// Exceptions from building are printed and swallowed, so the dialog can exist with part of its
	// content missing.
	try
	    {
		setTitle(name);
		buildContent();
		// pack must follow buildContent so the size fits the controls, and centering uses that
		// size, so it comes last.
		pack();
		WindowLocator.centerOnFrame(parent,this);
	    }
	catch(Exception e)
	    {
		e.printStackTrace();
	    }
    }

    public void buildContent()
	throws Exception
    {
	startTriggerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
						resources.getTitle("startTrigger")));

	stopTriggerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
					       resources.getTitle("stopTrigger")));

	// Start Trigger panel
        startTriggerPanel.add(startTriggerText, 
			 new GridBagConstraintsCreator(0,0,5,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
					     new Insets(5,12,0,12),0,0));

        startTriggerPanel.add(triggerCountLabel, 
			 new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
					     new Insets(5,12,5,0),0,0));

        startTriggerPanel.add(startTriggerCount, 
			 new GridBagConstraintsCreator(1,1,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,
					     new Insets(5,12,5,5),0,0));

        startTriggerPanel.add(bytesBeforeLabel, 
			 new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
					     new Insets(5,12,5,0),0,0));

        startTriggerPanel.add(bytesBeforeSpinner, 
			 new GridBagConstraintsCreator(3,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,
					     new Insets(5,12,5,5),0,0));

        // Weight x of 1.0 only on the last cell gives it the spare width, keeping the labels and
        // spinners packed to the left.
        startTriggerPanel.add(startIgnoreCase, 
			 new GridBagConstraintsCreator(4,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
					     new Insets(5,12,5,12),0,0));

	// Stop trigger panel
        stopTriggerPanel.add(stopTriggerText, 
			 new GridBagConstraintsCreator(0,0,5,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
					     new Insets(5,12,0,12),0,0));

        stopTriggerPanel.add(stopTriggerCountLabel, 
			 new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
					     new Insets(5,12,5,0),0,0));

        stopTriggerPanel.add(stopTriggerCount, 
			 new GridBagConstraintsCreator(1,1,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,
					     new Insets(5,12,5,5),0,0));

        stopTriggerPanel.add(bytesAfterLabel, 
			 new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
					     new Insets(5,12,5,0),0,0));

        stopTriggerPanel.add(bytesAfterSpinner, 
			 new GridBagConstraintsCreator(3,1,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,
					     new Insets(5,12,5,5),0,0));

        stopTriggerPanel.add(stopIgnoreCase, 
			 new GridBagConstraintsCreator(4,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
					     new Insets(5,12,5,12),0,0));

	// Outer panel with both trigger panels and the stop-after-saving row
	JPanel stopAfterPanel = new JPanel(new GridBagLayout());
	// The stop-after row sits at row 2, under the two trigger panels that span its four columns.
	stopAfterPanel.setBorder(new EtchedBorder());

        stopAfterPanel.add(startTriggerPanel, 
			new GridBagConstraintsCreator(0,0,4,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
					     new Insets(12,12,0,12),0,0));

        stopAfterPanel.add(stopTriggerPanel, 
			new GridBagConstraintsCreator(0,1,4,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
					     new Insets(5,12,5,12),0,0));

        stopAfterPanel.add(stopEnabledBox, 
			new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
					     new Insets(5,17,5,0),0,0));
	
        stopAfterPanel.add(stopAfterSavingLabel, 
			new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
					     new Insets(5,0,5,0),0,0));

        stopAfterPanel.add(stopAfterSpinner, 
			new GridBagConstraintsCreator(2,2,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,
					     new Insets(5,12,5,0),0,0));

        // The bytes label takes the row's spare width so the check box, its label and the spinner
        // stay together on the left.
        stopAfterPanel.add(bytesLabel, 
			new GridBagConstraintsCreator(3,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
					     new Insets(5,12,5,12),0,0));

	addToMessagePanel(stopAfterPanel, BorderLayout.CENTER);

	// The listener is added after layout; it keeps the enabled states in step with the box
	// whenever the box is toggled.
	stopEnabledBox.addItemListener( this );
    }


    public void setSettings(PrintParameters parameters)
    {
	// The object is kept, not copied, so getSettings later writes back into the caller's instance.
	settings = parameters;
	// Each control is paired with one property: name and copies for the start text and count,
	// lines for bytes before, landscape for start ignore case, comment, priority and pages for the
	// stop text, count and bytes after, duplex for stop ignore case, collate for the stop check
	// box and offset for the stop-after spinner; getSettings must use the same pairs.
	startTriggerText.setText(settings.getName());
	startTriggerCount.setValue(settings.getCopies());
	bytesBeforeSpinner.setValue(settings.getLines());
	startIgnoreCase.setSelected(settings.isLandscape());
	stopTriggerText.setText(settings.getComment());
	stopTriggerCount.setValue(settings.getPriority());
	bytesAfterSpinner.setValue(settings.getPages());
	stopIgnoreCase.setSelected(settings.isDuplex());
	stopEnabledBox.setSelected(settings.isCollate());
	stopAfterSpinner.setValue(settings.getOffset());

	// setSelected fires itemStateChanged only when the state changes, so this call sets the
	// enabled states even when the box already had the loaded value.
	updateStopFields(stopEnabledBox.isSelected());
    }

    public PrintParameters getSettings()
    {
	// Without an earlier setSettings a new PrintParameters is created and kept, so later calls
	// return that same object.
	if ( settings == null )
	    {
		settings = new PrintParameters();
	    }
	
	settings.setName(startTriggerText.getText());
	settings.setCopies(startTriggerCount.getValue());
	settings.setLines(bytesBeforeSpinner.getValue());
	settings.setLandscape(startIgnoreCase.isSelected());
	settings.setComment(stopTriggerText.getText());
	settings.setPriority(stopTriggerCount.getValue());
	settings.setPages(bytesAfterSpinner.getValue());
	settings.setDuplex(stopIgnoreCase.isSelected());
	settings.setCollate(stopEnabledBox.isSelected());
	settings.setOffset(stopAfterSpinner.getValue());
	return settings;
    }


    public void actionPerformed(ActionEvent evt)
    {
	// Only the "ok" command sets valid; every command hides the dialog, and nothing here sets
	// valid back to false.
	if (evt.getActionCommand().equals("ok")) valid=true;
	setVisible(false);
    }


    private void updateStopFields(boolean selected)
    {
	// With the box selected the stop trigger panel is disabled and the stop-after spinner enabled;
	// with it cleared, the reverse.
	WindowLocator.setEnabledRecursive(stopTriggerPanel,!selected);
        WindowLocator.setEnabledRecursive(stopAfterSpinner,selected);
    }

    public void itemStateChanged(ItemEvent e)
    {
	updateStopFields(stopEnabledBox.isSelected());
    }
}

/*
 * Edits a TriggerProperties object that says when a capture starts and stops: a start text with a
 * count, a byte offset before it and an ignore-case option, a matching stop text with a byte
 * offset after it, and an alternative stop once a number of bytes has been saved. The caller
 * passes an object in with setConfig, which copies its values into the controls, and after the
 * dialog closes reads them back with getConfig, which writes the controls into that same object or
 * into a new one if none was set. Ticking the stop-after-saving box greys the stop panel and
 * enables the byte-count spinbox, and actionPerformed marks the dialog valid only for "ok".
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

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

public class CaptureTriggerDialog
	extends BaseDialog
	implements  ItemListener
{

    /**
     * Declared before every label because field initializers run top to bottom and each label
     * reads its text from it.
     */
    private ResourceUiFactory bundle = new ResourceUiFactory(
    	'e',
			"com.dalvivik.pma.resources.JobCapture");

	/**
	 * Kept as fields so updateEnabledState can switch the stop panel, with everything inside it,
	 * in one call.
	 */
	private JPanel startPanel = new JPanel(new GridBagLayout());
	private JPanel stopPanel = new JPanel(new GridBagLayout());

	private JCheckBox startIgnoreCase =
		new JCheckBox(bundle.getLabel("ignoreCase"));
	private JCheckBox stopIgnoreCase =
		new JCheckBox(bundle.getLabel("ignoreCase"));
	/**
	 * The box has no text of its own; its caption is stopAfterSavingLabel, placed to its right in
	 * the same row.
	 */
	private JCheckBox stopAfterSaving =
		new JCheckBox();

	private PpmTextField startTriggerField = new PpmTextField();
	private PpmTextField stopTriggerField = new PpmTextField();

	private SpinBox startTriggerCount = new SpinBox(1L, 1L, 99999L);
	private SpinBox startBytesBefore = new SpinBox(0L, 0L, 99999L);
	private SpinBox stopTriggerCount = new SpinBox(1L, 1L, 99999L);
	private SpinBox stopBytesAfter = new SpinBox(0L, 0L, 99999L);
	private SpinBox bytesToSave  = new SpinBox(1L, 1L, 99999L);

	private JLabel startTriggerCountLabel = new JLabel(bundle.getLabel("triggerCount") + ":");
	private JLabel bytesBeforeLabel = new JLabel(bundle.getLabel("bytesBeforeTrigger") + ":");
	private JLabel stopTriggerCountLabel = new JLabel(bundle.getLabel("triggerCount") + ":");
	private JLabel bytesAfterLabel = new JLabel(bundle.getLabel("bytesAfterTrigger") + ":");
	private JLabel stopAfterSavingLabel = new JLabel(bundle.getLabel("stopAfterSaving") + ":");
	private JLabel bytesLabel = new JLabel(bundle.getLabel("bytes"));

	/**
	 * Stays null until setConfig is called; getConfig then creates a fresh object instead.
	 */
	private TriggerProperties config = null;

	public CaptureTriggerDialog(
		Frame frm,
		String msg)
	{
		// A Frame that is not a JFrame gives the dialog a null owner rather than failing on the
		// cast.
		super (  (frm instanceof JFrame) ? (JFrame) frm : null );
		// Any exception is only printed, and the steps after the failing one are skipped, so a
		// populate failure leaves the dialog unpacked and unplaced.
		try
		{
			setTitle(msg);
			populate();
			pack();
			DialogPlacer.place(frm, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void populate()
		throws Exception
	{
		//----- create start panel sub items

		startPanel.setBorder
			(new TitledBorder(new EtchedBorder
			(EtchedBorder.LOWERED), bundle.getTitle("startTrigger")));

		// The trigger text spans five columns so it stretches over the five controls of row 1:
		// label, count, label, offset and checkbox in columns 0 to 4.
		startPanel.add(
			startTriggerField,
			new GridBagConstraintsCreator
				(0, 0, 5, 1, 0.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 12, 0, 12), 0, 0));

		startPanel.add(
			startTriggerCountLabel,
			new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 0), 0, 0));

		startPanel.add(
			startTriggerCount,
			new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL,
				new Insets(5, 12, 5, 5), 0, 0));

		startPanel.add(
			bytesBeforeLabel,
			new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 0), 0, 0));

		startPanel.add(
			startBytesBefore,
			new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL,
				new Insets(5, 12, 5, 5), 0, 0));

		// Only this last column has a horizontal weight (1.0), so any extra width goes to it and
		// the controls to its left stay against the left edge.
		startPanel.add(
			startIgnoreCase,
			new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 12), 0, 0));

		//----- create stop panel sub items

		stopPanel.setBorder
			(new TitledBorder(new EtchedBorder
			(EtchedBorder.LOWERED), bundle.getTitle("stopTrigger")));

		// The stop panel repeats the start panel's grid cell for cell, with bytes after in place
		// of bytes before.
		stopPanel.add(
			stopTriggerField,
			new GridBagConstraintsCreator(0, 0, 5, 1, 0.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 12, 0, 12), 0, 0));

		stopPanel.add(
			stopTriggerCountLabel,
			new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 0), 0, 0));

		stopPanel.add(
			stopTriggerCount,
			new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL,
				new Insets(5, 12, 5, 5), 0, 0));

		stopPanel.add(
			bytesAfterLabel,
			new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 0), 0, 0));

		stopPanel.add(
			stopBytesAfter,
			new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL,
				new Insets(5, 12, 5, 5), 0, 0));

		stopPanel.add(
			stopIgnoreCase,
			new GridBagConstraintsCreator(4, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 12), 0, 0));

		//----- add start and stop panels to central panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(new EtchedBorder());

		// Both trigger panels span four columns so they sit above row 2, which holds four cells:
		// checkbox, its caption, the spinbox and the bytes label.
		mainPanel.add(
			startPanel,
			new GridBagConstraintsCreator(0, 0, 4, 1, 0.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(12, 12, 0, 12), 0, 0));

		mainPanel.add(
			stopPanel,
			new GridBagConstraintsCreator(0, 1, 4, 1, 0.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 12, 5, 12), 0, 0));

		mainPanel.add(
			stopAfterSaving,
			new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 17, 5, 0), 0, 0));

		// Zero left inset keeps the caption right against its checkbox.
		mainPanel.add(
			stopAfterSavingLabel,
				new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST,
					GridBagConstraints.NONE,
					new Insets(5, 0, 5, 0), 0, 0));

		mainPanel.add(
			bytesToSave,
			new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL,
				new Insets(5, 12, 5, 0), 0, 0));

		// This trailing label takes weightx 1.0 and absorbs spare width, so row 2 stays
		// left-aligned.
		mainPanel.add(
			bytesLabel,
			new GridBagConstraintsCreator(3, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 12, 5, 12), 0, 0));

		//----- finally, put main panel on dialog
		addToCenter(mainPanel, BorderLayout.CENTER);
		// Registered once the controls exist; from then on every change of the box, including
		// setSelected in setConfig, runs itemStateChanged.
		stopAfterSaving.addItemListener(this);
	}

	//---------------------------------------------------------------------------------------------
	// Public methods
	//---------------------------------------------------------------------------------------------

	/**
	 * Sets the command object to edit.
	 */
	public void setConfig(TriggerProperties cfg)
	{
		// keep new object
		config = cfg;

		// initialize graphical presentation
		startTriggerField.setText(config.getStartTrigger());
		// cfg must not be null, since every line here reads from it, the first one included.
		startTriggerCount.setIntValue(config.getStartTrigCount());
		startBytesBefore.setIntValue(config.getStartTrigOffset());
		startIgnoreCase.setSelected(config.getStartTrigIgnoreCase());

		stopTriggerField.setText(config.getStopTrigger());
		stopTriggerCount.setIntValue(config.getStopTrigCount());
		stopBytesAfter.setIntValue(config.getStopTrigOffset());
		stopIgnoreCase.setSelected(config.getStopTrigIgnoreCase());

		// setSelected fires an item event only when the state actually changes, so the explicit
		// updateEnabledState call after it is what sets the enabled state when the value stays the
		// same.
		stopAfterSaving.setSelected(config.getStopOnLength());
		bytesToSave.setIntValue(config.getMaxToSave());

		// set up enabled state of stop trigger controls
		updateEnabledState(stopAfterSaving.isSelected());
	}

	/**
	 * Returns the (modified) command object.
	 * This value MAY have been null upon enter.
	 */
	public TriggerProperties getConfig()
	{
		// if the command object is null, create a new object.
		if (config == null)
		{
			// Without a prior setConfig the result is built entirely from the controls' current
			// values.
			config = new TriggerProperties();
		}

		// write info from graphical display to command object
		config.setStartTrigger(startTriggerField.getText());
		config.setStartTrigCount(startTriggerCount.getValue());
		config.setStartTrigOffset(startBytesBefore.getValue());
		config.setStartTrigIgnoreCase(startIgnoreCase.isSelected());

		config.setStopTrigger(stopTriggerField.getText());
		config.setStopTrigCount(stopTriggerCount.getValue());
		config.setStopTrigOffset(stopBytesAfter.getValue());
		config.setStopTrigIgnoreCase(stopIgnoreCase.isSelected());

		config.setStopOnLength(stopAfterSaving.isSelected());
		config.setMaxToSave(bytesToSave.getValue());

		// This is the object given to setConfig, changed in place, so the caller's reference
		// already holds the new values; the write happens whichever button closed the dialog.
		return config;
	}

	//-------------------------------------------------------------------------------------------------
	// Action Handler Methods
	//-------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Every command hides the dialog, but only "ok" sets valid; any other leaves it as it was.
		if (evt.getActionCommand().equals("ok"))
		{
			valid = true;
		}
		setVisible(false);
	}

	//-------------------------------------------------------------------------
	// Implementation of item listener
	//-------------------------------------------------------------------------

	/**
	 * Enables or disables the stop trigger controls and the save spinbox.
	 */
	private void updateEnabledState(boolean state)
	{
		DialogPlacer.setEnabledRecursive(stopPanel, !state);	// if stop after saving is selected, grey the stop trigger.
		DialogPlacer.setEnabledRecursive(bytesToSave, state);	// if stop after saving is selected, enable the save spinbox
	}

	/**
	 * Reads the box itself rather than the event, so select and deselect both pass the box's
	 * current state to updateEnabledState.
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		updateEnabledState(stopAfterSaving.isSelected());
	}
}

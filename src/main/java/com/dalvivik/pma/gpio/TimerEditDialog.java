/*
 * Swing dialog that edits a list of GpioTimer entries held in a ListEditor and, on OK, writes that
 * list back into the GpioProperties configuration. The constructor builds the layout, loads the
 * list and shows the dialog. After that, all work runs through actionPerformed, which dispatches
 * list commands (add, insert, update, edit, remove) and mode and checkbox events. buildTimer turns
 * the form fields into a new timer and validate checks it; onEdit goes the other way and copies a
 * selected timer back into the fields. The mode field records which option layout fills
 * optionsPanel, and buildTimer reads it to decide which fields are stored.
 */
package com.dalvivik.pma.gpio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.LogTree;

/**
 *
 * This dialog box allows for timers to be configured.
 *
 * @see com.dalvivik.pma.gpio.GpioTimer
 * @see com.dalvivik.pma.gpio.EntityBlock
 * @see com.dalvivik.pma.gpio.GpioProperties
 */
public class TimerEditDialog extends ButtonDialog
{
	/**
	 * Mode values double as indexes into modeButtons and as the value stored by GpioTimer.setMode,
	 * so their order must match the radio buttons declared below.
	 */
	private static final int MODE_DELAY     = 0;
	private static final int MODE_DAILY     = 1;
	private static final int MODE_WEEKLY    = 2;
	private static final int MODE_SPARE     = 3;

	/**
	 * Unit factors that totalMillis and setMillis use to combine the HH/MM/SS/ms spinners into one
	 * millisecond count and split it again.
	 */
	private static final int MS_PER_SECOND  = 1000;
	private static final int MS_PER_MINUTE  = (1000 * 60);
	private static final int MS_PER_HOUR    = (1000 * 60 * 60);
	private static final int MAX_INT                = 2147483647;

	private MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
	
	private GpioProperties config = null;
	private ListEditor timerList = new ListEditor();

	private JTextField nameField = new JTextField();
	private JCheckBox repeatBox = new JCheckBox("", false);
	private NumberSpinner occurrencesField = new NumberSpinner(1, 1, MAX_INT);
	private JCheckBox initialDelayBox = new JCheckBox("Initial Delay", false);

	private NumberSpinner  hoursField   = new NumberSpinner(12,0,23);
	private NumberSpinner  minutesField = new NumberSpinner(0,0,59);
	private NumberSpinner  secondsField = new NumberSpinner(0,0,59);

	private JPanel optionsPanel = new JPanel(new GridBagLayout());
	private JPanel initialDelayPanel = new JPanel(new GridBagLayout());
	private JPanel repeatPanel = new JPanel(new GridBagLayout());
	/**
	 * Starts at -1 so that the first showDelayPanel call (made from resetFields during
	 * buildContent) finds a different mode and actually fills optionsPanel.
	 */
	private int mode = -1;
	/**
	 * Copied into flag 2 of every timer built; it is only set from an edited timer's flag in
	 * onEdit and cleared again by resetFields.
	 */
	private boolean useInitialDelay = false;

	private final JRadioButton modeButtons[] = { new JRadioButton("delay"), 
												 new JRadioButton("daily"),
												 new JRadioButton("weekly")    };
	/**
	 * Spinners for hours, minutes, seconds and milliseconds, in that order; totalMillis and
	 * setMillis depend on this index order.
	 */
	private final NumberSpinner delayFields[] = { new NumberSpinner(0, 0, 596), 
												  new NumberSpinner(0, 0, 59), 
												  new NumberSpinner(0, 0, 59), 
												  new NumberSpinner(100, 0, 950) };
	private final NumberSpinner initialDelayFields[] = { new NumberSpinner(0, 0, 596), 
														 new NumberSpinner(0, 0, 59), 
														 new NumberSpinner(0, 0, 59), 
														 new NumberSpinner(100, 0, 950) };
	/**
	 * Index i of this array maps to bit i of the weekday mask, so Monday is bit 0 and Sunday is
	 * bit 6.
	 */
	private final JCheckBox dayBoxes[] = { 
		new JCheckBox(messages.getLabel("monday")),
		new JCheckBox(messages.getLabel("tuesday")),
		new JCheckBox(messages.getLabel("wednesday")),
		new JCheckBox(messages.getLabel("thursday")),
		new JCheckBox(messages.getLabel("friday")),
		new JCheckBox(messages.getLabel("saturday")),
		new JCheckBox(messages.getLabel("sunday")),
	};

	/**
	 * Everything in the constructor runs inside one try block, so an exception during layout or
	 * list loading is only printed to standard output and the dialog may be left partly built.
	 */
	public TimerEditDialog(JFrame parent, GpioProperties config) 
	{ 
		super(parent);	
		try {
			setTitle(messages.getText("defineTimers"));
			this.config = config;
			buildContent();
			setEnterMovesFocus(true);
			setDefaultOnFocus(true);
			setDefaultButton2("add");
			// The list is seeded from entity container 7, and onOk stores the edited list into
			// block 6 of the same configuration.
			timerList.setListData(GpioProperties.getEntityContainer(7).toArray());
			setVisible(true);
		} catch (Exception ex) { System.out.println(ex.getMessage()); }
	}

	/**
	 * Lays out the timer list on the left. To its right go the common fields across the top, the
	 * mode radio buttons below on the left and the swappable options panel beside them.
	 */
	public void buildContent() throws Exception
	{
		repeatPanel.add(new JLabel("Occurrences:"), 
				 		new GridBagConstraints(0, 0, 1, 1, 0, 0.0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 11), 0, 0));
		repeatPanel.add(occurrencesField, 
				 		new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
									GridBagConstraints.WEST,
									GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 0, 15));

		JPanel common = new JPanel(new GridBagLayout());
		common.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					Color.white, new Color(148, 145, 140)), "Common"));
		common.add(new JLabel("Name:"), 
				 	   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, 
										new Insets(5, 5, 5, 11), 0, 0));
		common.add(nameField,
				 	   new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0,	     
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, 
								new Insets(5, 0, 5, 5), 0, 0));
		common.add(new JLabel("Repeat:"), 
				 	   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, 
										new Insets(5, 5, 5, 11), 0, 0));
		common.add(repeatBox, 
				 	   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.WEST,
										GridBagConstraints.NONE, 
										new Insets(5, 0, 5, 5), 0, 0));
		common.add(repeatPanel, 
				 	   new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
									 	GridBagConstraints.WEST,
									 	GridBagConstraints.BOTH, 
									 	new Insets(5, 0, 5, 5), 0, 0));
		// Checkbox and occurrences events all end up in updateEnabledState, which keeps the
		// initial-delay controls consistent with the repeat settings.
		repeatBox.addActionListener(this);
		occurrencesField.addActionListener(this);
		initialDelayBox.addActionListener(this);
		JPanel buttons = new JPanel(new GridBagLayout());
		buttons.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					Color.white, new Color(148, 145, 140)), "Mode"));

		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < modeButtons.length; i++)
		{ modeButtons[i].addActionListener(this);
		  // The untranslated text becomes the action command before the label is localized, so
		  // actionPerformed can match "delay", "daily" and "weekly" whatever the display language.
		  modeButtons[i].setActionCommand(modeButtons[i].getText());
		  modeButtons[i].setText(messages.getLabel(modeButtons[i].getText()));
		  group.add(modeButtons[i]);
		  // Only the last button gets vertical weight 1.0, so spare height collects below the
		  // group and the buttons stay packed at the top.
		  buttons.add(modeButtons[i], 
				 	   new GridBagConstraints(0, i, 1, 1, 1.0, (i == (modeButtons.length-1)) ? 1.0 : 0.0,
												GridBagConstraints.NORTHWEST,
												GridBagConstraints.NONE, 
												new Insets(0, 0, 0, 0), 0, 0));
		}

		optionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					Color.white, new Color(148, 145, 140)), "Options"));
		// Step the milliseconds fields in increments of 50.
		initialDelayFields[3].setStep(50);
		delayFields[3].setStep(50);

		timerList.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					Color.white, new Color(148, 145, 140)), "Timer List"));		
		timerList.addActionListener(this);

		// A fixed preferred size keeps the packed dialog size independent of which mode's content
		// is in the options panel when pack runs.
		optionsPanel.setPreferredSize(new Dimension(200, 175));
		JPanel panel = new JPanel(new GridBagLayout())
		{
			// Keep focus traversal within this panel.
			public boolean isFocusCycleRoot() { return true; }
		};
		panel.add(common, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
									 	GridBagConstraints.CENTER,
									 	GridBagConstraints.BOTH, 
									 	new Insets(0, 5, 5, 0), 0, 0));
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									 	GridBagConstraints.CENTER,
									 	GridBagConstraints.VERTICAL, 
									 	new Insets(0, 5, 0, 5), 0, 0));
		panel.add(optionsPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
									 	GridBagConstraints.CENTER,
									 	GridBagConstraints.BOTH, 
									 	new Insets(0, 0, 0, 0), 0, 0));
		JPanel content = new JPanel(new GridBagLayout());
		content.add(timerList, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
		content.add(panel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
		// Must run before pack: resetFields calls showDelayPanel, which fills optionsPanel for the
		// first time.
		resetFields();
		addToMessagePanel(content, "East");
		optionsPanel.addContainerListener(containerListener);
		pack();
	}

	/**
	 * Focus can only be requested reliably once the window is really open, so the name field
	 * receives it on WINDOW_OPENED.
	 */
	public void processWindowEvent(WindowEvent evt)
	{
		super.processWindowEvent(evt);

		if (evt.getID() == WindowEvent.WINDOW_OPENED)
			nameField.requestFocus();
	}

	/**
	 * Builds a new GpioTimer from the current field values; nothing is stored until a caller
	 * adds it to the list.
	 */
	private GpioTimer buildTimer()
	{
		GpioTimer timer = new GpioTimer();

		// Flag 2 mirrors useInitialDelay.
		if (useInitialDelay)
			timer.setFlag(2);
		timer.setName(nameField.getText());

		// A repeating timer is marked with flag 1 and an occurrence count of 0. Otherwise flag 1
		// is cleared and the spinner's count (at least 1) is stored.
		if (repeatBox.isSelected())
		{ timer.setFlag(1);
		  timer.setOcurrences(0);
		} else
		{ timer.clearFlag(1);
		  timer.setOcurrences(occurrencesField.getValue());
		}
		timer.setMode(mode);

		// Only the fields of the current mode are written. MODE_WEEKLY deliberately falls through
		// to MODE_DAILY so that weekly timers also receive their time of day.
		switch (mode)
		{ 
		case MODE_DELAY:
			int ms = totalMillis(delayFields);
			timer.setDelay(ms);
			// When the initial-delay box is disabled or unchecked, the initial delay is set equal
			// to the delay. onEdit relies on this, because it treats equal values as "no separate
			// initial delay".
			timer.setIntitalDelay((initialDelayBox.isEnabled() && initialDelayBox.isSelected())
							 ? totalMillis(initialDelayFields) : ms);
			break;

		case MODE_WEEKLY:
			// Builds a bit mask from the checked days. For example, Monday (bit 0) and Wednesday
			// (bit 2) give 1 | 4 = 5.
			int flags = 0;
			for (int i = 0; i < dayBoxes.length; i++)
			{ if (dayBoxes[i].isSelected()) 
				flags |= (1 << i);
			}
			timer.setWeekDays(flags);
		case MODE_DAILY:
			// Stored as seconds since midnight; for example, 12:30:15 gives 12*3600 + 30*60 + 15 =
			// 45015.
			timer.setTime(hoursField.getValue() * 3600 +
							   minutesField.getValue() * 60 + 
							   secondsField.getValue());
			break;
		}
		return timer;
	}

	/**
	 * Rejects an empty name, a name already used by another list entry, or a delay-mode timer
	 * whose delay is zero, and shows an error box for the first failure found.
	 */
	private boolean validate(GpioTimer timer, GpioTimer current)
	{
		String id = timer.getName();
		if (id.length() == 0)
		{ JOptionPane.showMessageDialog(this, messages.getMessage("nameNotDefined"),
						messages.getText("error"), JOptionPane.ERROR_MESSAGE);
		  return false;
		}

		Object objects[] = timerList.getlistData();
		for (int i = 0; i < objects.length; i++)
		{ if (((GpioTimer)objects[i]) == current) continue;
		  if (id.equals(((GpioTimer)objects[i]).getName()))
		  {	JOptionPane.showMessageDialog(this, messages.getMessage("duplicateName"), 
						messages.getText("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		  }
		}

		if ((mode == MODE_DELAY) && (timer.getDelay() == 0))
		{ JOptionPane.showMessageDialog(this, "No delay time specified.", 
										messages.getText("error"),
										JOptionPane.ERROR_MESSAGE);
		  return false;
		}

		return true;
	}

	private void onOk()
	{ 
		((EntityBlock)config.getBlock(6)).setEntities(timerList.getlistData());
		valid = true;
		setVisible(false);
	}

	private void onCancel()
	{ 
		valid = false;
		setVisible(false);
	}

	/**
	 * Restores the defaults for a new timer (noon, one occurrence, zero delays, no days) and
	 * switches back to the delay layout.
	 */
	private void resetFields()
	{
		nameField.setText("");
		hoursField.applyValue(12);
		minutesField.applyValue(0);
		secondsField.applyValue(0);
		repeatBox.setSelected(false);
		occurrencesField.applyValue(1);
		setMillis(delayFields, 0);
		setMillis(initialDelayFields, 0);
		initialDelayBox.setSelected(false);
		modeButtons[MODE_DELAY].setSelected(true);
		useInitialDelay = false;
		for (int i=0; i < dayBoxes.length; i++)
			dayBoxes[i].setSelected(false);
		showDelayPanel();
	}

	private void onAdd()
	{
		GpioTimer timer = buildTimer();
		if (validate(timer, null)) timerList.addItem(timer);
	}

	/**
	 * Returns true when at least one selected timer was kept because it is still referenced. The
	 * source must be an Object[] of GpioTimer entries, and this array is modified in place.
	 */
	private boolean onRemove(Object source)
	{
		Object objects[] = (Object[])source;
		EntryValidationStatus top = new EntryValidationStatus(this, "Remove Log: " + 
								messages.getMessage("objectInUse") +
								" timer(s).", messages.getIcon("gpioLog"));
		DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(top);

		// The in-use check is only possible when the dialog's parent is a GpioBase; with any other
		// parent, every selected timer is handed to removeItems.
		Container container = this.getParent();
		if (container instanceof GpioBase)
		{
			GpioBase parent = (GpioBase)container;
			for (int i = 0; i < objects.length; i++)
			{ 
				GpioTimer timer = (GpioTimer)objects[i];

				EntryValidationStatus topmsg = new EntryValidationStatus(this, timer.getInfo() + " used by:", 
												   timer.getIcon());
				DefaultMutableTreeNode timerNode = new DefaultMutableTreeNode(topmsg);

				// usesGpioEntity receives timerNode so it can attach the referencing entries below
				// it; only timers that turn out to be in use are added to the report tree.
				if (parent.usesGpioEntity(7, timer.getId(), timerNode))
				{ 
					topNode.add(timerNode);

					// null object to prevent it from
					// being deleted further down. 
					objects[i] = null;
				}
			}
		}
		timerList.removeItems(objects);
		// A single error dialog lists all blocked timers and what uses them, shown after the other
		// timers have already been removed.
		if (topNode.getChildCount() > 0)
		{ JOptionPane.showMessageDialog(this, new JScrollPane(new LogTree(topNode)),
										messages.getText("error") + " - Removing Timer(s)",
										JOptionPane.ERROR_MESSAGE);
		}
		return (topNode.getChildCount() > 0);
	}

	private void onInsert(Object source)
	{
		GpioTimer timer = buildTimer();
		if (validate(timer, null)) timerList.insertItem(timer);
	}

	private void onUpdate(Object source)
	{
		GpioTimer timer = buildTimer();
		// The edited original is passed as current, so its own name does not count as a duplicate.
		if (validate(timer, (GpioTimer)source)) 
			timerList.updateItem(timer);
	}

	/**
	 * Combines HH/MM/SS/ms spinners into milliseconds; for example, 1 h 2 m 3 s 50 ms gives
	 * 3600000 + 120000 + 3000 + 50 = 3723050.
	 */
	private int totalMillis(NumberSpinner fields[])
	{
		return  fields[0].getValue() * MS_PER_HOUR +
				fields[1].getValue() * MS_PER_MINUTE +
				fields[2].getValue() * MS_PER_SECOND +
				fields[3].getValue();
	}

	/**
	 * The inverse of totalMillis. 3723050 splits into 1 hour (remainder 123050), 2 minutes
	 * (remainder 3050), 3 seconds and 50 ms.
	 */
	private void setMillis(NumberSpinner fields[], int ms)
	{
		fields[0].applyValue(ms / MS_PER_HOUR);
		ms = ms % MS_PER_HOUR;
		fields[1].applyValue(ms / MS_PER_MINUTE);
		ms = ms % MS_PER_MINUTE;
		fields[2].applyValue(ms / MS_PER_SECOND);
		fields[3].applyValue(ms % MS_PER_SECOND);
	}

	/**
	 * Ignores sources that are not a GpioTimer. It resets the form first so that fields belonging
	 * to other modes show their defaults rather than values from the previous timer.
	 */
	private void onEdit(Object source)
	{
		if (source instanceof GpioTimer)
		{ 
			GpioTimer timer = (GpioTimer)source;
			int req;
			resetFields();
			useInitialDelay = timer.testFlag(2);

			switch (timer.getMode())
			{
			case MODE_DELAY:
				int mode = timer.getDelay();
				int initial = timer.getInitialDelay();
				setMillis(delayFields, mode);
				// A differing initial delay is taken to mean the initial-delay option was used, so
				// the box is checked and its fields are filled; an equal value leaves the box off.
				if (mode != initial)
				{ initialDelayBox.setSelected(true);
				  setMillis(initialDelayFields, initial);
				} else
				  setMillis(initialDelayFields, 0);
				showDelayPanel();
				break;

			case MODE_DAILY:
				showDailyPanel();
				req = timer.getTime();
				// Splits seconds since midnight back into fields; 45015 gives 12 h, (45015 % 3600)
				// / 60 = 30 min and 45015 % 60 = 15 s.
				hoursField.applyValue(req / 3600);
				minutesField.applyValue((req % 3600) / 60);
				secondsField.applyValue(req % 60);
				break;

			case MODE_WEEKLY:
				showWeeklyPanel();
				req = timer.getTime();
				hoursField.applyValue(req / 3600);
				minutesField.applyValue((req % 3600) / 60);
				secondsField.applyValue(req % 60);
				req = timer.getWeekDays();
				// Only sets boxes whose bit is set; resetFields has already cleared the rest.
				for (int i = 0; i < dayBoxes.length; i++)
				{ int bit = 1 << i;
				  if ((req & bit) == bit)
				  	dayBoxes[i].setSelected(true);
				}
				break;
			}
			nameField.setText(timer.getName());
			repeatBox.setSelected(timer.testFlag(1));
			occurrencesField.applyValue(timer.getOcurrences());
			// This uses the mode field, which the show...Panel call above has just set to the
			// timer's mode, so the matching radio button is selected.
			modeButtons[mode].setSelected(true);
			// Runs after the repeat box and occurrences are restored, because the initial-delay
			// controls depend on both.
			updateEnabledState();
			nameField.requestFocus();
		}
	}

	/**
	 * The layout is rebuilt only when the mode actually changes, so repeated clicks on the same
	 * radio button keep the current content.
	 */
	private void showDelayPanel()
	{
		if (mode != MODE_DELAY)
		{	mode = MODE_DELAY;
			removeAllChildren(optionsPanel);
	
			optionsPanel.add(new JLabel(messages.getLabel("delay")), 
					new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE, 
							new Insets(5, 5, 0, 5), 0, 0));
	
			optionsPanel.add(delayFields[0], 
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 5, 0, 0), 0, 0));
			optionsPanel.add(new JLabel("HH"), 
					new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
	
			optionsPanel.add(delayFields[1], 
					new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			optionsPanel.add(new JLabel("MM"), 
					new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
	
			optionsPanel.add(delayFields[2], 
					new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			optionsPanel.add(new JLabel("SS"), 
					new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));

			optionsPanel.add(delayFields[3], 
					new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 5), 0, 0));
			optionsPanel.add(new JLabel("ms"), 
					new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
			// The initial-delay spinners are placed in their own sub-panel so that
			// updateEnabledState can enable or disable them as a group.
			initialDelayPanel.add(initialDelayFields[0], 
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			initialDelayPanel.add(new JLabel("HH"), 
					new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 5, 0, 0), 0, 0));
	
			initialDelayPanel.add(initialDelayFields[1], 
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			initialDelayPanel.add(new JLabel("MM"), 
					new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
	
			initialDelayPanel.add(initialDelayFields[2], 
					new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			initialDelayPanel.add(new JLabel("SS"), 
					new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
			initialDelayPanel.add(initialDelayFields[3], 
					new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
			initialDelayPanel.add(new JLabel("ms"), 
					new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, 
							new Insets(0, 0, 0, 0), 0, 0));
			optionsPanel.add(initialDelayBox, 
					new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE, 
							new Insets(5, 5, 0, 5), 0, 0));
			optionsPanel.add(initialDelayPanel, 
					new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 5, 5, 5), 0, 0));

			// Needed because the initial-delay controls have just been added and must reflect the
			// current repeat and occurrence settings.
			updateEnabledState();
			// The container's children changed after it was shown, so the layout must be redone
			// and repainted for the new fields to appear.
			optionsPanel.revalidate();
			optionsPanel.repaint();
		}
	}

	private void showDailyPanel()
	{
		if (mode != MODE_DAILY)
		{	mode = MODE_DAILY;
			removeAllChildren(optionsPanel);
			buildTimePanel();
			optionsPanel.revalidate();
			optionsPanel.repaint();
		}
	}

	/**
	 * Uses the same time fields as daily mode and adds a two-column grid of day checkboxes below
	 * them.
	 */
	private void showWeeklyPanel()
	{
		if (mode != MODE_WEEKLY)
		{	mode = MODE_WEEKLY;
			removeAllChildren(optionsPanel);
			buildTimePanel();
			JPanel buttons = new JPanel(new GridBagLayout());

			for (int i = 0; i < dayBoxes.length; i++)
			{ buttons.add(dayBoxes[i], 
						new GridBagConstraints(i % 2, i / 2, 1, 1, 1.0, 1.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, 
								new Insets(0, 0, 0, 0), 0, 0));
			}
			optionsPanel.add(buttons, 
					new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, 
							new Insets(0, 5, 0, 0), 0, 0));
			optionsPanel.revalidate();
			optionsPanel.repaint();
		}
	}

	/**
	 * The hour, minute and second spinners are shared fields, so a time entered in daily mode is
	 * still there after switching to weekly mode and back.
	 */
	private void buildTimePanel()
	{
		JPanel timePanel	= new JPanel(new GridBagLayout());
		timePanel.add(new JLabel("Time"), 
					new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 5, 0, 5), 0, 0));
		timePanel.add(hoursField, 
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 5, 0, 0), 0, 15));
		timePanel.add(new JLabel("Hour"), 
					new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 5, 0, 0), 0, 0));
		
		timePanel.add(minutesField, 
					new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 15));
		timePanel.add(new JLabel("Minute"), 
					new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 0), 0, 0));
		
		timePanel.add(secondsField, 
					new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 5), 0, 15));
		timePanel.add(new JLabel("Second"), 
					new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, 
							new Insets(0, 0, 0, 5), 0, 0));
		optionsPanel.add(timePanel, 
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.BOTH, 
							new Insets(5, 5, 0, 5), 0, 0));
	}

	/**
	 * When repeating, the occurrences panel is disabled and the initial-delay box is always
	 * available. When not repeating, a single occurrence disables the initial-delay controls,
	 * since buildTimer then ignores them. The initial-delay fields are editable only when the box
	 * is both enabled and checked.
	 */
	private void updateEnabledState()
	{
		if (repeatBox.isSelected())
		{ initialDelayBox.setEnabled(true);
		  setChildrenEnabled(repeatPanel, false);
		  setChildrenEnabled(initialDelayPanel, 
							 initialDelayBox.isSelected());
		} else
		{ setChildrenEnabled(repeatPanel, true);
		  if (occurrencesField.getValue() == 1)
		  { initialDelayBox.setEnabled(false);
		  	setChildrenEnabled(initialDelayPanel, false);
		  } else
		  { initialDelayBox.setEnabled(true);
		  	setChildrenEnabled(initialDelayPanel, 
							   initialDelayBox.isSelected());
		  }
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		Object source = evt.getSource();

		// The checkbox and spinner sources are matched before any command string, so their own
		// action commands never reach the command branches.
		if (source == repeatBox)
			updateEnabledState();
		else if (source == occurrencesField)
			updateEnabledState();
		else if (source == initialDelayBox)
			updateEnabledState();
		else if (cmd.equals("delay"))
			showDelayPanel();
		else if (cmd.equals("daily"))
			showDailyPanel();
		else if (cmd.equals("weekly"))
			showWeeklyPanel();
		else if (cmd.equals("new")) 
			resetFields();
		else if (cmd.equals("add")) 
			onAdd();
		else if (cmd.equals("insert")) 
			onInsert(source);
		else if (cmd.equals("update")) 
			onUpdate(source);
		else if (cmd.equals("edit")) 
			onEdit(source);
		else if (cmd.equals("clear")) 
			onRemove(source);
		else if (cmd.equals("remove")) 
			onRemove(source);
		else if (cmd.equals("cancel")) 
			onCancel();
		else if (cmd.equals("ok")) 
			onOk();
	}
}

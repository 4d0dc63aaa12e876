/*
 * Edits a list of GpioTimer entries in a dialog: the list editor on the left holds the timers, and
 * the form on the right builds one timer at a time. Every control reports to actionPerformed,
 * which dispatches by event source or action command to mode switching, enabling rules or list
 * operations. The mode field is shared state: the show*Mode methods swap the options panel's
 * contents and set it, buildTimer reads it to choose which fields go into a timer, and editTimer
 * reverses buildTimer to load a timer back into the form. Pressing ok writes the whole list back
 * to a block; cancel only hides the dialog.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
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

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ObjectTree;

public class TimerDialog extends ButtonDialog
{
    
    // mode constants need to match the order of entries in modeButtons
    private static final int MODE_DELAY = 0;
    private static final int MODE_DAILY = 1;
    private static final int MODE_WEEKLY = 2;
    private static final int MODE_UNUSED = 3;
    
    // fixed values
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MILLIS_PER_MINUTE = (60 * 1000);
    private static final int MILLIS_PER_HOUR = (60 * 60 * 1000);

    // limits
    private static final int MAX_OCCURRENCES = Integer.MAX_VALUE;
    
    /**
     * Supplies localized titles, labels, messages and icons; the day check boxes below read their
     * labels from it during field initialization, so it must be declared before them.
     */
    private MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

    private GpioProperties context = null;
    
    private ListEditor timerList = new ListEditor();
    private JTextField nameField = new JTextField();
    private JCheckBox repeatBox = new JCheckBox("", false);
    /**
     * Fires-count for non-repeating timers, from 1 up to MAX_OCCURRENCES; buildTimer ignores it
     * and stores 0 when Repeat is checked.
     */
    private GpioSpinBox occurrencesField = new GpioSpinBox(1, 1, MAX_OCCURRENCES);
    
    /**
     * Only meaningful in delay mode: when enabled and checked, intervalFields supply the timer's
     * initial delay instead of reusing the delay.
     */
    private JCheckBox initialDelayBox = new JCheckBox("Initial Delay", false);
    
    /**
     * Time-of-day fields shared by daily and weekly modes; buildTimeFields places the same
     * instances into each new time panel.
     */
    private GpioSpinBox hourField = new GpioSpinBox(12, 0, 23);
    private GpioSpinBox minuteField = new GpioSpinBox(0, 0, 59);
    private GpioSpinBox secondField = new GpioSpinBox(0, 0, 59);
    
    private JPanel optionsPanel = new JPanel(new GridBagLayout());
    private JPanel intervalPanel = new JPanel(new GridBagLayout());
    private JPanel occurrencesPanel = new JPanel(new GridBagLayout());
    
    /**
     * Index of the layout currently shown in optionsPanel; starts at -1 so the first showDelayMode
     * call passes its guard and builds the panel.
     */
    private int mode = -1;
    /**
     * Carries flag 2 of an edited timer through to the rebuilt timer; no control in this dialog
     * changes it, and resetFields clears it.
     */
    private boolean weekdaysFlag = false;
    
    /**
     * The constructor texts double as action commands; buildContent copies them into the commands
     * before swapping in localized labels.
     */
    private final JRadioButton[] modeButtons = { 
        new JRadioButton("delay"),
        new JRadioButton("daily"), 
        new JRadioButton("weekly")
    };

    /**
     * Hours, minutes, seconds and milliseconds of the delay, in the order toMillis and fromMillis
     * expect; buildContent sets the millisecond step to 50.
     */
    private final GpioSpinBox[] delayFields = {
        new GpioSpinBox(0, 0, 596),            // Hours       
        new GpioSpinBox(0, 0, 59),             // Minutes
        new GpioSpinBox(0, 0, 59),             // Seconds
        new GpioSpinBox(100, 0, 950)           // msec
    };
    
    /**
     * Same layout as delayFields, holding the separate initial delay used when initialDelayBox is
     * checked.
     */
    private final GpioSpinBox[] intervalFields = {
        new GpioSpinBox(0, 0, 596),            // Hours       
        new GpioSpinBox(0, 0, 59),             // Minutes
        new GpioSpinBox(0, 0, 59),             // Seconds
        new GpioSpinBox(100, 0, 950)           // msec
    };
    
    /**
     * Index i maps to bit (1 << i) of the weekday mask, so Monday is bit 0 and Sunday bit 6;
     * buildTimer and editTimer both rely on this order.
     */
    private final JCheckBox[] dayBoxes = {
        new JCheckBox(messages.getLabel("monday")),
        new JCheckBox(messages.getLabel("tuesday")),
        new JCheckBox(messages.getLabel("wednesday")),
        new JCheckBox(messages.getLabel("thursday")),
        new JCheckBox(messages.getLabel("friday")),
        new JCheckBox(messages.getLabel("saturday")),
        new JCheckBox(messages.getLabel("sunday")),
    };

    /**
     * Builds the form, loads the current timers into the list editor and shows the dialog; any
     * exception during this is caught and only its message printed, leaving the dialog as far as
     * it got.
     */
    public TimerDialog(JFrame f, GpioProperties context)
    {
        super(f);
        try
        {
            setTitle(messages.getTitle("defineTimers"));
            this.context = context;
            buildContent();
            // ButtonDialog(f) shows the ok and cancel buttons
            setDefaultButton2("add");
            // Seeds the list from the entity container with the same id that removeTimers passes
            // to usesGpioEntity.
            timerList.setListData(GpioProperties.getEntityContainer(7).toArray());
            setVisible(true);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Lays out the list editor beside an edit panel made of the Common frame, the Mode radio
     * buttons and the swappable Options frame, then resets the fields, which also fills
     * optionsPanel with the delay layout.
     */
    @Override
    public void buildContent() throws Exception
    {
        occurrencesPanel.add(new JLabel("Occurrences:"), new GridBagConstraints(0,
                0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));

        occurrencesPanel.add(occurrencesField, new GridBagConstraints(1, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        0, 0, 0), 0, 15));

        JPanel commonOptionsPanel = new JPanel(new GridBagLayout());
        commonOptionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Common"));
        
        commonOptionsPanel.add(new JLabel("Name:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,11), 0, 0));
        commonOptionsPanel.add(nameField, new GridBagConstraints(1, 0, 3, 1, 1.0, 0,  
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,0,5,5), 0, 0));
        commonOptionsPanel.add(new JLabel("Repeat:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        commonOptionsPanel.add(repeatBox, new GridBagConstraints(1,1,1,1,0,0, 
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),0,0));
        // The occurrences panel sits to the right of Repeat so updateEnabledState can grey it out
        // as one unit.
        commonOptionsPanel.add(occurrencesPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, 
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,0,5,5),0,0));
        
        // These three controls are matched by source identity in actionPerformed, all leading to
        // updateEnabledState.
        repeatBox.addActionListener(this);
        occurrencesField.addActionListener(this);
        initialDelayBox.addActionListener(this);
        
        // timer mode selection frame
        JPanel modePanel = new JPanel(new GridBagLayout());
        modePanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Mode"));
        
        ButtonGroup bg = new ButtonGroup();
        // For each mode button, the untranslated text becomes the action command before the text
        // is replaced by its localized label, so actionPerformed can match "delay", "daily" and
        // "weekly" in any language.
        for (int i = 0; i < modeButtons.length; i++)
        {
            modeButtons[i].addActionListener(this);
            modeButtons[i].setActionCommand(modeButtons[i].getText());
            modeButtons[i].setText(messages.getLabel(modeButtons[i].getText()));
            bg.add(modeButtons[i]);
            // Only the last button gets vertical weight, which pushes the leftover space below it
            // and keeps the buttons stacked at the top.
            modePanel.add(modeButtons[i], new GridBagConstraints(0, i, 1, 1, 1, i == modeButtons.length - 1 ? 1 : 0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        // options panel -- its contents switch between the Delay, Daily, and Weekly modes
        optionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Options"));
        
        // step size of the millisecond fields
        intervalFields[3].setIncrement(50);
        delayFields[3].setIncrement(50);
        
        // timer list frame 
        timerList.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Timer List"));
        // The list editor reports new, add, insert, update, edit, clear and remove through
        // actionPerformed.
        timerList.addActionListener(this);
        
        optionsPanel.setPreferredSize(new Dimension(200, 175));

        // Making the edit panel its own focus cycle root keeps Tab traversal inside the form
        // instead of wandering into the list.
        JPanel editPanel = new JPanel(new GridBagLayout()) {
            public boolean isFocusCycleRoot() { return true; }
        };
        
        editPanel.add(commonOptionsPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,5,5,0),0,0));
        editPanel.add(modePanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5),0,0));
        editPanel.add(optionsPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.add(timerList, new GridBagConstraints(0, 0, 1, 1, 0, 1, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
        mainPanel.add(editPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
        
        // Must run before the listener below is attached and before pack, so the initial delay
        // layout is in place when the dialog is sized.
        resetFields();
        
        addToMessagePanel(mainPanel, BorderLayout.EAST);
        // Registered after the first population of optionsPanel, so the listener only sees later
        // mode swaps.
        optionsPanel.addContainerListener(containerListener);
        this.pack();
    }
    
    /**
     * Lets the base class handle the event first, then moves focus to the name field once the
     * window first opens.
     */
    @Override
    public void processWindowEvent(WindowEvent event)
    {
        super.processWindowEvent(event);
        if (event.getID() == WindowEvent.WINDOW_OPENED)
        {
            nameField.requestFocus();
        }
    }

    /**
     * Creates a fresh GpioTimer from the form's current state, never modifying a timer already in
     * the list; update and insert rely on this to swap in a new object.
     */
    private GpioTimer buildTimer()
    {
        GpioTimer timer = new GpioTimer();
        
        if (weekdaysFlag)
        {
            timer.setFlag(2);
        }
        
        timer.setName(nameField.getText());
        
        // Flag 1 mirrors the Repeat check box; a repeating timer stores 0 occurrences, otherwise
        // the spinner's count is kept.
        if (repeatBox.isSelected())
        {
            timer.setFlag(1);
            timer.setOcurrences(0);
        }
        else
        {
            timer.clearFlag(1);
            timer.setOcurrences(occurrencesField.getValue());
        }
        timer.setMode(mode);
        // Only the fields of the current mode are written; for example, 13:45:30 in daily mode
        // becomes 13*3600 + 45*60 + 30 = 49530 seconds.
        switch (mode)
        {
        case MODE_DELAY:
            {
                // With Initial Delay unchecked or disabled, both values equal the delay, which
                // editTimer later uses to decide whether to tick the box again.
                int onTime = toMillis(delayFields);
                timer.setDelay(onTime);
                // the separate interval applies only while the initial delay box is enabled and checked
                timer.setIntitalDelay(initialDelayBox.isEnabled() && initialDelayBox.isSelected() ? toMillis(intervalFields) : onTime);
            }
            break;
        case MODE_WEEKLY:
            {
                int days = 0;
                // Sets one bit per checked day; Monday plus Wednesday gives 1 | 4 = 5.
                for (int i = 0; i < dayBoxes.length; i++)
                {
                    if (dayBoxes[i].isSelected())
                    {
                        days |= (1 << i);
                    }
                }
                timer.setWeekDays(days);
            }
            // fall-through                    
        case MODE_DAILY:
            // time of day in seconds
            timer.setTime(hourField.getValue() * 3600
                    + minuteField.getValue() * 60 
                    + secondField.getValue());
            break;
        }
        return timer;
    }
    
    /**
     * Returns false after showing an error for an empty name, a name already used by another list
     * entry, or a zero delay in delay mode; savTimer is the entry being replaced, or null when the
     * timer is new.
     */
    private boolean validateTimer(GpioTimer newTimer, GpioTimer savTimer)
    {
        String newTimerName = newTimer.getName();
        
        if (newTimerName.length() == 0)
        {
            JOptionPane.showMessageDialog(this, messages.getMessage("nameNotDefined"),
                    messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // disallow duplicate names, ignoring the timer being replaced
        Object[] items = timerList.getlistData();
        for (int i = 0; i < items.length; i++)
        {
            // Compares by identity so that updating a timer without renaming it does not match
            // itself; with savTimer null, every same-named entry is rejected.
            if ((GpioTimer)items[i] != savTimer && newTimerName.equals(((GpioTimer)items[i]).getName()))
            {
                JOptionPane.showMessageDialog(this, messages.getMessage("duplicateName"),
                    messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // zero delay not allowed
        if (mode == MODE_DELAY && newTimer.getDelay() == 0)
        {
            // Checks the dialog's mode field, which equals the timer's mode because buildTimer
            // copied it just before.
            JOptionPane.showMessageDialog(this, "No delay time specified.",
                    messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    /**
     * Commits the entire list as shown to block 6 and marks the dialog valid before hiding it.
     */
    private void acceptDialog()
    {
        ((EntityBlock)GpioProperties.getBlock(6)).setEntities(timerList.getlistData());
        valid = true;
        setVisible(false);
    }
    
    /**
     * Leaves the stored block untouched; only the valid flag and visibility change.
     */
    private void cancelDialog()
    {
        valid = false;
        setVisible(false);
    }
    
    /**
     * Returns every control to its default and switches to delay mode, so an edit or a new entry
     * starts from a known state.
     */
    private void resetFields()
    {
        // clear all the fields
        nameField.setText("");
        hourField.setValue(12);
        minuteField.setValue(0);
        secondField.setValue(0);
        repeatBox.setSelected(false);
        occurrencesField.setValue(1);
        fromMillis(delayFields, 0);
        fromMillis(intervalFields, 0);
        initialDelayBox.setSelected(false);
        // Only selects the radio button; the following showDelayMode call does the layout swap,
        // since setSelected does not fire an action event.
        modeButtons[0].setSelected(true);
        weekdaysFlag = false;
        for (int i = 0; i < dayBoxes.length; i++)
        {
            dayBoxes[i].setSelected(false);
        }
        showDelayMode();
    }

    /**
     * Appends the built timer only when it passes validation; on failure the form keeps its
     * contents for correction.
     */
    private void addTimer()
    {
        GpioTimer timer = buildTimer();
        if (validateTimer(timer,null))
        {
            timerList.addItem(timer);
        }
    }
    
    /**
     * Removes the selected timers except those still referenced elsewhere, which stay in the list
     * and are reported in an error tree; returns true when at least one was kept.
     */
    private boolean removeTimers(Object selection)
    {
        // The list editor delivers the selection as an Object array; its entries are overwritten
        // with null below, so the array is changed in place.
        Object[] gpioTimers = (Object[]) selection;
        
        EntryValidationStatus rootLogNode = new EntryValidationStatus(this, "Remove Log: " + messages.getMessage("objectInUse") + " timer(s).", messages.getIcon("gpioLog"));
        DefaultMutableTreeNode uses = new DefaultMutableTreeNode(rootLogNode); 
        
        Container dialogParent = this.getParent();
        // If the parent is not a GpioBase, no usage check runs and every selected timer is
        // removed.
        if (dialogParent instanceof GpioBase)
        {
            GpioBase panelDialog = (GpioBase)dialogParent;
            
            for (int i = 0; i < gpioTimers.length; i++)
            {
                GpioTimer timer = (GpioTimer)gpioTimers[i];
                
                EntryValidationStatus logNode = new EntryValidationStatus(this, timer.getInfo() + " used by:", timer.getIcon());
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(logNode);
                
                // The usage check fills node with the referencing entries; only timers found in
                // use are attached to the log tree.
                if (panelDialog.usesGpioEntity(7, timer.getId(), node))
                {
                    uses.add(node);
                    
                    // null out this entry so that it does not get removed from the list box
                    gpioTimers[i] = null;
                }
            }
        }
        
        // Only removes items that are not null
        timerList.removeItems(gpioTimers);
        
        // The error tree is shown once, after removal, listing each kept timer with its users.
        if (uses.getChildCount() > 0)
        {
            JScrollPane scrollPane = new JScrollPane(new ObjectTree(uses));
            JOptionPane.showMessageDialog(this, scrollPane, messages.getTitle("error") + " - Removing Timer(s)", JOptionPane.ERROR_MESSAGE);
        }
        
        return uses.getChildCount() > 0;
    }
    
    /**
     * value is not used; the new entry goes where the list editor inserts.
     */
    private void insertTimer(Object value)
    {
        // Validates with no timer to replace, so any existing entry with the same name blocks the
        // insert.
        GpioTimer newTimer = buildTimer();
        if (validateTimer(newTimer,null))
        {
            timerList.insertItem(newTimer);
        }
    }    

    /**
     * Rebuilds a timer from the form and lets the list editor swap it for the selected one;
     * oldTimer is excluded from the duplicate-name check.
     */
    private void updateTimer(Object oldTimer)
    {
        GpioTimer newTimer = buildTimer();
        if (validateTimer(newTimer, (GpioTimer)oldTimer))
        {
            timerList.updateItem(newTimer);
        }
    }
    
    /**
     * Sums hours, minutes, seconds and milliseconds; 1 h 2 m 3 s 50 ms gives 3600000 + 120000 +
     * 3000 + 50 = 3723050.
     */
    private int toMillis(GpioSpinBox[] fields)
    {
        return (fields[0].getValue() * (60 * 60 * 1000))
            +  (fields[1].getValue() * (60 * 1000))
            +  (fields[2].getValue() * (1000))
            +  fields[3].getValue();
    }
    /**
     * Splits milliseconds back by successive division and remainder; 3723050 yields 1 hour,
     * remainder 123050, then 2 minutes, remainder 3050, then 3 seconds and 50 ms.
     */
    private void fromMillis(GpioSpinBox[] fields, int millis)
    {
        fields[0].setValue(millis / (60 * 60 * 1000));
        millis %= (60 * 60 * 1000);
        
        fields[1].setValue(millis / (60 * 1000));
        millis %= (60 * 1000);
        
        fields[2].setValue(millis / 1000);
        millis %= 1000;
        
        fields[3].setValue(millis);
    }

    /**
     * Loads a timer into the form for editing, ignoring anything that is not a GpioTimer; the
     * order is reset, mode-specific fields, then common fields, then enabling rules.
     */
    private void editTimer(Object item)
    {
        if (item instanceof GpioTimer)
        {        
            GpioTimer timer = (GpioTimer)item;
            
            int onTime;
            // Reset already switches to delay mode, so the showDelayMode call in the delay case
            // finds the mode unchanged and does not rebuild the panel.
            resetFields();

            // Restored after the reset, which clears it, so buildTimer writes flag 2 back
            // unchanged.
            weekdaysFlag = timer.testFlag(2);
    
            switch (timer.getMode())
            {
            case MODE_DELAY:
            {
                // present millisecond information in HH:MM:SS:mmm format
                int onInterval = timer.getDelay();
                int offInterval = timer.getInitialDelay();
                fromMillis(delayFields, onInterval);
                // Differing values mean a separate initial delay was stored, so the box is ticked
                // and the interval fields show it; otherwise they are zeroed.
                if (onInterval != offInterval)
                {
                    initialDelayBox.setSelected(true);
                    fromMillis(intervalFields, offInterval);
                }
                else
                {
                    fromMillis(intervalFields, 0);
                }
                showDelayMode();                    
            }
            break;

            case MODE_DAILY:
                showDailyMode();
                // present on-time information in HH:MM:SS format
                onTime = timer.getTime();
                // Splits seconds of day back into fields; 49530 gives 13 hours, 2730 % 3600 / 60 =
                // 45 minutes and 30 seconds.
                hourField.setValue(onTime / 3600);
                minuteField.setValue(onTime % 3600 / 60);
                secondField.setValue(onTime % 60);
                break;

            case MODE_WEEKLY:
                showWeeklyMode();
                // present on-time information in HH:MM:SS format
                onTime = timer.getTime();
                hourField.setValue(onTime / 3600);
                minuteField.setValue(onTime % 3600 / 60);
                secondField.setValue(onTime % 60);

                int days = timer.getWeekDays();

                for (int i = 0; i < dayBoxes.length; i++)
                {
                    int n = 1 << i;
                    // Ticks every day whose bit is set in the mask, mirroring buildTimer; the
                    // boxes were all cleared by resetFields first.
                    if ((days & n) == n)
                    {
                        dayBoxes[i].setSelected(true);
                    }
                }
                break;
            default:
                break;
            }
    
            nameField.setText(timer.getName());
            repeatBox.setSelected(timer.testFlag(1));
            occurrencesField.setValue(timer.getOcurrences());
            // mode was set by the show*Mode call above, or left at delay by the reset for an
            // unknown mode, so the matching radio button is selected.
            modeButtons[mode].setSelected(true);

            // Runs after Repeat, occurrences and the initial delay box are restored, because the
            // enabling rules read all three.
            updateEnabledState();
            nameField.requestFocus();
        }
    }

    /**
     * Rebuilds optionsPanel as a delay row in HH, MM, SS, ms with unit labels beneath, followed by
     * the Initial Delay box and the interval panel; nothing happens if delay mode is already
     * shown.
     */
    private void showDelayMode()
    {
        if (mode != MODE_DELAY)
        {
            mode = MODE_DELAY;
            
            // Clears the previous mode's layout first; the spin boxes themselves persist, so their
            // values survive switching modes.
            removeAllChildren(optionsPanel);
            
            // Delay Panel
            JLabel delayLabel = new JLabel(messages.getLabel("delay"));
            optionsPanel.add(delayLabel, new GridBagConstraints(0,
                                            0, 4, 1, 1.0, 0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
           
            optionsPanel.add(delayFields[0], new GridBagConstraints(0, 
                    1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 5, 0, 0), 0, 0));
            
            optionsPanel.add(new JLabel("HH"), new GridBagConstraints(0, 
                    2, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            optionsPanel.add(delayFields[1], new GridBagConstraints(1, 
                    1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));

            optionsPanel.add(new JLabel("MM"), new GridBagConstraints(1, 
                    2, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            optionsPanel.add(delayFields[2], new GridBagConstraints(2, 
                    1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));
            
            optionsPanel.add(new JLabel("SS"), new GridBagConstraints(2, 
                    2, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            optionsPanel.add(delayFields[3], new GridBagConstraints(3, 
                    1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 5), 0, 0));

            optionsPanel.add(new JLabel("ms"), new GridBagConstraints(3, 
                    2, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));
            
             // Interval Panel
            intervalPanel.add(intervalFields[0], new GridBagConstraints(0, 
                    0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));
            
            intervalPanel.add(new JLabel("HH"), new GridBagConstraints(0, 
                    1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 5, 0, 0), 0, 0));

            intervalPanel.add(intervalFields[1], new GridBagConstraints(1, 
                    0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));

            intervalPanel.add(new JLabel("MM"), new GridBagConstraints(1, 
                    1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            intervalPanel.add(intervalFields[2], new GridBagConstraints(2, 
                    0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));
            
            intervalPanel.add(new JLabel("SS"), new GridBagConstraints(2, 
                    1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            intervalPanel.add(intervalFields[3], new GridBagConstraints(3, 
                    0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
                    new Insets(0, 0, 0, 0), 0, 0));

            intervalPanel.add(new JLabel("ms"), new GridBagConstraints(3, 
                    1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    new Insets(0, 0, 0, 0), 0, 0));

            // Add initial delay box and interval panel to option panel
            
            optionsPanel.add(initialDelayBox, new GridBagConstraints(0, 3, 4, 1, 1.0, 0, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));
            
            optionsPanel.add(intervalPanel, new GridBagConstraints(0, 4, 4, 1, 1, 1, 
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            
            // Applies the enabling rules to the newly added interval controls, then revalidate and
            // repaint make the swapped layout appear.
            updateEnabledState();
            optionsPanel.revalidate();
            optionsPanel.repaint();
        }
    }
        
    /**
     * Replaces optionsPanel's contents with the shared time fields only; skipped if daily mode is
     * already shown.
     */
    private void showDailyMode()
    {
        if (mode != MODE_DAILY)
        {
            mode = MODE_DAILY;
            removeAllChildren(optionsPanel);
            
            buildTimeFields();

            optionsPanel.revalidate();
            optionsPanel.repaint();
        }
    }
        
    /**
     * Shows the time fields with a grid of day check boxes below; skipped if weekly mode is
     * already shown.
     */
    private void showWeeklyMode()
    {
        if (mode != MODE_WEEKLY)
        {
            mode = MODE_WEEKLY;
            removeAllChildren(optionsPanel);
            
            buildTimeFields();

            JPanel daysPanel = new JPanel(new GridBagLayout());
            
            for (int i = 0; i < dayBoxes.length; i++)
            {
                // Two columns: even indices on the left, odd on the right, so Sunday (index 6)
                // lands alone at column 0, row 3.
                daysPanel.add(dayBoxes[i], new GridBagConstraints(i % 2, 
                        i / 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                        new Insets(0, 0, 0, 0), 0, 0));
            }
            
            optionsPanel.add(daysPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            
            optionsPanel.revalidate();
            optionsPanel.repaint();
        }
    }
    
    /**
     * Builds a fresh panel holding hour, minute and second spinners with labels beneath and adds
     * it at the top of optionsPanel; callers clear optionsPanel first.
     */
    private void buildTimeFields()
    {
        JPanel timePanel = new JPanel(new GridBagLayout());
        
        // Time Panel
        JLabel timeLabel = new JLabel("Time");
        timePanel.add(timeLabel, new GridBagConstraints(0,
                0, 3, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        timePanel.add(hourField, new GridBagConstraints(0,
                1, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 15));

        JLabel hLabel = new JLabel("Hour");
        timePanel.add(hLabel, new GridBagConstraints(0,
                2, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        timePanel.add(minuteField, new GridBagConstraints(1,
                1, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 15));

        JLabel mLabel = new JLabel("Minute");
        timePanel.add(mLabel, new GridBagConstraints(1,
                2, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        timePanel.add(secondField, new GridBagConstraints(2,
                1, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 15));

        JLabel sLabel = new JLabel("Second");
        timePanel.add(sLabel, new GridBagConstraints(2,
                2, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

        optionsPanel.add(timePanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    }
    
    /**
     * Keeps the form consistent: a repeating timer has no occurrence count, and a one-shot timer
     * has no separate initial delay, so the box and interval fields are disabled.
     */
    private void updateEnabledState()
    {
        if (repeatBox.isSelected())
        {
            initialDelayBox.setEnabled(true);
            setChildrenEnabled(occurrencesPanel, false);
            setChildrenEnabled(intervalPanel, initialDelayBox.isSelected());
        }
        else
        {
            setChildrenEnabled(occurrencesPanel, true);
            
            // With exactly one occurrence there is only one firing, so the initial delay option is
            // switched off.
            if (occurrencesField.getValue() == 1)
            {
                initialDelayBox.setEnabled(false);
                setChildrenEnabled(intervalPanel, false);
            }
            else
            {
                initialDelayBox.setEnabled(true);
                setChildrenEnabled(intervalPanel, initialDelayBox.isSelected());
            }
        }
    }

    /**
     * Source checks come first for the three enabling controls; everything else dispatches on the
     * action command from mode buttons, list editor or dialog buttons, passing the event source as
     * the item.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        Object value = e.getSource();

        if (value == repeatBox)
        {
            updateEnabledState();
        }
        else if (value == occurrencesField)
        {
            updateEnabledState();
        }
        else if (value == initialDelayBox)
        {
            updateEnabledState();
        }
        else if (cmd.equals("delay"))
        {
            showDelayMode();
        }
        else if (cmd.equals("daily"))
        {
            showDailyMode();
        }
        else if (cmd.equals("weekly"))
        {
            showWeeklyMode();
        }
        else if (cmd.equals("new"))
        {
            resetFields();                
        }
        else if (cmd.equals("add"))
        {
            addTimer();
        }
        else if (cmd.equals("insert"))
        {
            insertTimer(value);
        }
        else if (cmd.equals("update"))
        {
            updateTimer(value);
        }
        else if (cmd.equals("edit"))
        {
            editTimer(value);
        }
        else if (cmd.equals("clear"))
        {
            // Both clear and remove go through removeTimers, so timers in use are kept either way.
            removeTimers(value);
        }
        else if (cmd.equals("remove"))
        {
            removeTimers(value);
        }
        else if (cmd.equals("cancel"))
        {
            cancelDialog();
        }
        else if (cmd.equals("ok"))
        {
            acceptDialog();
        }
    }
}

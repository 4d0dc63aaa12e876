/*
 * Shows a modal month grid from which the user picks a date. showDialog selects the year and month
 * in the combo boxes. Each selection change fires itemStateChanged, and refreshDays then lays out
 * the days using the shared calendar, firstDayOffset and daysInMonth. Mouse clicks and arrow keys
 * move selectedLabel. setVisible blocks until the OK or Cancel button hides the dialog. Only OK
 * sets confirmed, and the result is then rebuilt from the boxes and the selected label.
 */
package com.dalvivik.pma.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DatePickerDialog extends JDialog
    implements ItemListener, MouseListener, FocusListener, KeyListener, ActionListener {

    /**
     * The panel reports itself focusable so the day grid can take keyboard focus and receive the
     * arrow keys handled by keyPressed.
     */
    private static class FocusablePanel extends JPanel {

        /**
         * Creates a JPanel instance that always accepts focus.
         */
        public FocusablePanel(LayoutManager manager) {
            super(manager);
        }

        /**
         * @see javax.swing.JComponent#isFocusable()
         */
        public boolean isFocusable() {
            return true;
        }
    }

    private static final String[]  monthNames      = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October", "November", "December" };
    private static final String[]  dayNames        = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
            "Sat" };

    private static final Color     headerColor     = Color.black;
    private static final Color     dayTextColor    = Color.blue;
    private static final Color     selectedTextColor = Color.white;
    private static final Color     dayBackground   = Color.blue;
    private static final Border    emptyBorder     = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static final Border    selectedBorder  = BorderFactory.createLineBorder(Color.yellow, 1);

    /**
     * Year box index equals year minus minYear. A date outside 1900–2100 gives an out-of-range
     * index, which setSelectedIndex in showDialog rejects.
     */
    private static final int       minYear         = 1900;
    private static final int       maxYear         = 2100;

    private GregorianCalendar      calendar;
    /**
     * Row 0 holds the weekday headers and rows 1–6 hold the days. Six rows are enough: the last
     * cell used is at most position 6+30=36, which is in row 6.
     */
    private JLabel[][]             dayLabels;
    private FocusablePanel         dayGrid;
    private JComboBox              monthBox;
    private JComboBox              yearBox;
    private JButton                okButton;
    private JButton                cancelButton;

    /**
     * Zero-based column of day 1, with Sunday as 0 to match dayNames.
     */
    private int                    firstDayOffset;
    private int                    daysInMonth;
    private JLabel                 selectedLabel;
    private boolean                confirmed;

    private void initComponents() {
        calendar = new GregorianCalendar();

        monthBox = new JComboBox(monthNames);
        monthBox.addItemListener(this);

        yearBox = new JComboBox();
        for (int i = minYear; i <= maxYear; ++i) {
            yearBox.addItem(Integer.toString(i));
        }
        yearBox.addItemListener(this);

        dayLabels = new JLabel[7][7];
        for (int j = 0; j < 7; ++j) {
            dayLabels[0][j] = new JLabel(dayNames[j], SwingConstants.RIGHT);
            dayLabels[0][j].setForeground(headerColor);
        }
        for (int i = 1; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                dayLabels[i][j] = new JLabel(" ", SwingConstants.RIGHT);
                dayLabels[i][j].setForeground(dayTextColor);
                dayLabels[i][j].setBackground(dayBackground);
                dayLabels[i][j].setBorder(emptyBorder);
                dayLabels[i][j].addMouseListener(this);
            }
        }

        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        JPanel monthPane = new JPanel();
        monthPane.add(monthBox);
        monthPane.add(yearBox);

        dayGrid = new FocusablePanel(new GridLayout(7, 7, 5, 0));
        dayGrid.addFocusListener(this);
        dayGrid.addKeyListener(this);

        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                dayGrid.add(dayLabels[i][j]);
            }
        }

        dayGrid.setBackground(Color.white);
        dayGrid.setBorder(BorderFactory.createLoweredBevelBorder());
        JPanel dayGridPane = new JPanel();
        dayGridPane.add(dayGrid);

        JPanel buttonPane = new JPanel();
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        Container contentPane = getContentPane();
        contentPane.add("North", monthPane);
        contentPane.add("Center", dayGridPane);
        contentPane.add("South", buttonPane);

        pack();

        setResizable(false);

        // This runs after pack, so getSize returns the packed size used for centering.
        centerOnScreen();
    }

    void centerOnScreen() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2,
                    (screenSize.height - dialogSize.height) / 2);
    }

    // Return the selected day number or (-1) if no label is selected.

    private int getSelectedDay() {
        // A blank cell holds " ", which parseInt rejects, so blank cells also yield -1.
        if (selectedLabel == null) {
            return -1;
        }

        try {
            return Integer.parseInt(selectedLabel.getText());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The previous label is restored first. The yellow border is drawn only while the grid has
     * focus, which the focus handlers rely on.
     */
    private void selectLabel(JLabel label) {
        if (selectedLabel != null) {
            selectedLabel.setForeground(dayTextColor);
            selectedLabel.setOpaque(false);
            selectedLabel.setBorder(emptyBorder);
        }

        selectedLabel = label;
        selectedLabel.setForeground(selectedTextColor);
        selectedLabel.setOpaque(true);
        if (dayGrid.hasFocus()) {
            selectedLabel.setBorder(selectedBorder);
        }
    }

    private void selectDay(int day) {
        // Example: if the month starts on Wednesday (offset 3), day 5 gives (5+3-1)=7, which maps
        // to row 2, column 0.
        selectLabel(dayLabels[(day + firstDayOffset - 1) / 7 + 1][(day + firstDayOffset - 1) % 7]);
    }

    private void refreshDays() {
        int selectedDay = getSelectedDay();

        // Only rows 1, 5 and 6 are cleared. With an offset of at most 6 and at least 28 days,
        // positions 7–27, which are rows 2–4, are always overwritten below.
        for (int j = 0; j < 7; ++j) {
            dayLabels[1][j].setText(" ");
            dayLabels[5][j].setText(" ");
            dayLabels[6][j].setText(" ");
        }

        // The day is set to 1 before the month so that a day such as 31 cannot roll the date into
        // the next month when the month changes.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthBox.getSelectedIndex() + Calendar.JANUARY);
        calendar.set(Calendar.YEAR, yearBox.getSelectedIndex() + minYear);

        // DAY_OF_WEEK runs from 1 for Sunday, so a month starting on Sunday gets offset 0.
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < daysInMonth; ++i) {
            dayLabels[(i + firstDayOffset) / 7 + 1][(i + firstDayOffset) % 7]
                .setText(String.valueOf(i + 1));
        }

        if (selectedDay != -1) {
            // A selected day past the new month's end is clamped. For example, January 31 becomes
            // February 28 in a non-leap year.
            if (selectedDay > daysInMonth) {
                selectedDay = daysInMonth;
            }
            selectDay(selectedDay);
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            confirmed = true;
        }
        // Both buttons hide the dialog, which returns control from the blocking setVisible call in
        // showDialog.
        setVisible(false);
    }

    /**
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
        // Re-selecting the same label adds or removes its border to match the grid's current focus
        // state.
        selectLabel(selectedLabel);
    }

    /**
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
        selectLabel(selectedLabel);
    }

    /**
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        refreshDays();
    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        int selectedDay = getSelectedDay();

        switch (e.getKeyCode()) {
        // Moves stay inside the month. For example, with 30 days, Down moves day 23 to 30 but does
        // nothing on day 24.
        case KeyEvent.VK_LEFT:
            if (selectedDay > 1) {
                selectDay(selectedDay - 1);
            }
            break;
        case KeyEvent.VK_RIGHT:
            if (selectedDay < daysInMonth) {
                selectDay(selectedDay + 1);
            }
            break;
        case KeyEvent.VK_UP:
            if (selectedDay > 7) {
                selectDay(selectedDay - 7);
            }
            break;
        case KeyEvent.VK_DOWN:
            if (selectedDay <= daysInMonth - 7) {
                selectDay(selectedDay + 7);
            }
            break;
        }
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        JLabel label = (JLabel)e.getSource();
        // Clicks on blank cells do not change the selection.
        if (!label.getText().equals(" ")) {
            selectLabel(label);
        }
        // Focus is requested so that the arrow keys work afterwards and the selected label gets
        // its border.
        dayGrid.requestFocus();
    }

    /**
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }

    public DatePickerDialog(Dialog owner) {
        super(owner, true);
        initComponents();
    }

    public DatePickerDialog(Dialog owner, String title) {
        super(owner, title, true);
        initComponents();
    }

    public DatePickerDialog(Frame owner) {
        super(owner, true);
        initComponents();
    }

    public DatePickerDialog(Frame owner, String title) {
        super(owner, title, true);
        initComponents();
    }

    public Date showDialog(Date dateToEdit) {
        // Only day, month and year are overwritten later, so the returned date keeps this input's
        // time of day.
        calendar.setTime(dateToEdit);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        yearBox.setSelectedIndex(year - minYear);
        monthBox.setSelectedIndex(month - Calendar.JANUARY);
        selectDay(day);

        // confirmed is reset before each showing. Closing the window hides the dialog without
        // setting confirmed, so it returns null like Cancel.
        confirmed = false;
        setVisible(true);
        if (!confirmed) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, getSelectedDay());
        calendar.set(Calendar.MONTH, monthBox.getSelectedIndex() + Calendar.JANUARY);
        calendar.set(Calendar.YEAR, yearBox.getSelectedIndex() + minYear);
        return calendar.getTime();
    }

    public Date showCurrentDate() {
        // Opens the picker on the current date and time.
        return showDialog(new Date());
    }
}

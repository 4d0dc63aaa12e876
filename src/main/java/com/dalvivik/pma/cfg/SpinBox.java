/*
 * Provides a numeric spin control: a text field beside up and down arrow buttons, with the value
 * held as a long in a range model and optionally shown as a decimal by dividing by a power of ten.
 * Button clicks, held buttons, arrow and page keys, typed characters and loss of focus all lead to
 * stepUp, stepDown or setValue. setValue writes the model, re-renders the text from the model's
 * stored value and notifies registered action listeners when that value changed. A shared repeat
 * timer and press counter let a held button or key speed up, and steps snap to a grid of the
 * increment counted from the range minimum.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.ExtendedRangeModel;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class SpinBox extends JPanel
        implements ActionListener {

    /**
     * Supplies the arrow icons, looked up by key in each ArrowButton constructor.
     */
    private MessageBundle resources =
            new MessageBundle('e', "com.dalvivik.pma.resources.PmaSpinBox");


    //===========================================================================
    // MEMBERS
    //===========================================================================
    private SpinTextField textField = new SpinTextField(this);
    /**
     * Both buttons report clicks to this panel's actionPerformed, and their mouse handling drives
     * repeatTimer and pressCount.
     */
    private ArrowButton upButton = new ArrowButton(this, ArrowButton.UP);
    private ArrowButton downButton = new ArrowButton(this, ArrowButton.DOWN);
    private int decimalPlaces = 0;
    /**
     * Copy-on-write list of ActionListeners; it is null until the first add and is not serialized.
     */
    private transient Vector listeners;
    private int increment = 1;
    private DecimalFormat format = null;
    /**
     * Fires actionPerformed every 100 ms while running; each mouse press sets its initial delay.
     */
    private Timer repeatTimer = new Timer(100, this);
    /**
     * Counts repeat steps in the current hold, shared by the buttons and the keyboard; it sets the
     * acceleration and is reset on mouse release or exit and on key release.
     */
    private int pressCount = 0;
    private ExtendedRangeModel model = new ExtendedRangeModel();
    private String actionCommand = "VALUE_CHANGED";


    /**
     * A click steps exactly once, because the timer's initial delay is 500 ms and release stops
     * it. Timer ticks step by the accelerated count only while an arrow is still pressed. tmpCount
     * is computed before pressCount rises: counts 0 to 4 give 1, 5 to 9 give 5, 10 to 14 give 10.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int tmpCount = Math.max(1, 5 * (pressCount / 5));
        if (source instanceof JButton) {
            if (source == downButton) {
                stepDown(1);
            } else {
                stepUp(1);
            }
        } else if (source == repeatTimer) {
            if (upButton.getModel().isPressed()) {
                stepUp(tmpCount);
                pressCount++;
            } else if (downButton.getModel().isPressed()) {
                stepDown(tmpCount);
                pressCount++;
            }
        }
    }

    /**
     * The preferred size always comes from the up-arrow icon, 9 pixels wider than it. The
     * direction argument picks the normal, pressed and rollover icons, and any value other than 1,
     * 2 or 3 falls back to the up icons.
     */
    private static class ArrowButton extends JButton {
        public static final int UP = 0;
        public static final int DOWN = 1;
        public static final int LEFT = 2;
        public static final int RIGHT = 3;
        private int state = UP;
        private final SpinBox spinBox;

        public ArrowButton(SpinBox spinBox, int direction) {
            this.spinBox = spinBox;
            state = UP;
            ImageIcon imageIcon = spinBox.resources.getIcon("upArrow");
            int anInt = imageIcon.getIconWidth();
            int i = imageIcon.getIconHeight();
            setPreferredSize(new Dimension(anInt + 9, i));
            setFocusPainted(false);
            ImageIcon imageIcon1;
            ImageIcon imageIcon2;
            ImageIcon imageIcon3;
            switch (direction) {
                case 1:
                    imageIcon1 = spinBox.resources.getIcon("downArrow");
                    imageIcon2 = spinBox.resources.getIcon("downArrowPress");
                    imageIcon3 = spinBox.resources.getIcon("downArrowRoll");
                    break;
                case 2:
                    imageIcon1 = spinBox.resources.getIcon("leftArrow");
                    imageIcon2 = spinBox.resources.getIcon("leftArrowPress");
                    imageIcon3 = spinBox.resources.getIcon("leftArrowRoll");
                    break;
                case 3:
                    imageIcon1 = spinBox.resources.getIcon("rightArrow");
                    imageIcon2 = spinBox.resources.getIcon("rightArrowPress");
                    imageIcon3 = spinBox.resources.getIcon("rightArrowRoll");
                    break;
                default:
                    imageIcon1 = spinBox.resources.getIcon("upArrow");
                    imageIcon2 = spinBox.resources.getIcon("upArrowPress");
                    imageIcon3 = spinBox.resources.getIcon("upArrowRoll");
                    break;
            }

            super.setIcon(imageIcon1);
            super.setPressedIcon(imageIcon2);
            super.setRolloverIcon(imageIcon3);
        }

        /**
         * IDs are the standard MouseEvent constants. A press (501) starts the repeat timer after a
         * 500 ms delay. Release (502) or exit (505) stops it and resets the acceleration.
         * Re-entering (504) while still pressed restarts it with no delay. Every event except
         * Ctrl+press still reaches the normal button handling, so clicks still fire actions.
         */
        public void processMouseEvent(MouseEvent event) {
            switch (event.getID()) {
                case 501:
                    if (event.isControlDown()) {
                        // Ctrl+click resets the value and swallows the event
                        spinBox.setValue(0L);
                        return;
                    } else {
                        spinBox.repeatTimer.setInitialDelay(500);
                        spinBox.repeatTimer.setRepeats(true);
                        spinBox.repeatTimer.start();
                    }
                    break;
                case 502:
                case 505:
                    spinBox.repeatTimer.stop();
                    spinBox.pressCount = 0;
                    break;
                case 504:
                    if (getModel().isPressed()) {
                        spinBox.repeatTimer.setInitialDelay(0);
                        spinBox.repeatTimer.start();
                    }
                    break;
            }
            super.processMouseEvent(event);
        }
    }


    /**
     * Lays the text field in column 0, which takes all extra width, and the button column beside
     * it with the up button above the down one. A 1-pixel gap separates the two buttons.
     */
    public SpinBox() {
        setLayout(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(upButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
        buttonPanel.add(downButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D,
                GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        upButton.addActionListener(this);
        downButton.addActionListener(this);
    }

    /**
     * The range is set before the value, so the value is stored against the new bounds.
     */
    public SpinBox(long value, long minimum, long maximum) {
        this();
        model.setRangeMinimum(minimum);
        model.setRangeMaximum(maximum);
        setValue(value);
    }

    /**
     * Width fits the maximum with a minus sign and two extra digits. For maximum 1000 it measures
     * "-100000", and the 20 extra pixels leave room for the buttons. Height is at least 25.
     * Calling this also resizes the text field.
     */
    public Dimension getPreferredSize() {
        FontMetrics fontMetrics = getFontMetrics(textField.getFont());
        int i = fontMetrics.stringWidth("-" + model.getRangeMaximum() + "00");
        int h = Math.max(fontMetrics.getHeight() + 4, 25);
        textField.setPreferredSize(new Dimension(i, h));
        return new Dimension(i + 20, h);
    }

    public void updateMaximumSize() {
        FontMetrics fontMetrics = getFontMetrics(textField.getFont());
        int i = fontMetrics.stringWidth("-" + model.getRangeMaximum() + "00");
        setMaximumSize(new Dimension(i * 2, fontMetrics.getHeight() + 4));
    }

    /**
     * Reads the model's int minimum, which is a different accessor from the long range minimum
     * returned by getMinimumLong.
     */
    public int getMinimum() {
        return model.getMinimum();
    }

    public void setMinimum(int i) {
        setMinimum((long) i);
    }

    public long getMinimumLong() {
        return model.getRangeMinimum();
    }

    /**
     * A value below the new minimum is raised before the range changes, and that can fire an
     * action event.
     */
    public void setMinimum(long l) {
        if (getValueLong() < l) {
            setValueLong(l);
        }
        model.setRangeMinimum(l);
    }

    public int getMaximum() {
        return model.getMaximum();
    }

    public long getMaximumLong() {
        return model.getRangeMaximum();
    }

    public void setMaximum(int i) {
        setMaximum((long) i);
    }

    /**
     * The stored maximum is cut to a multiple of the increment toward zero: 107 with increment 5
     * becomes 105. Because Java's remainder keeps the sign, -7 becomes -5. An increment of zero
     * makes this modulo throw ArithmeticException.
     */
    public void setMaximum(long l) {
        if (getValueLong() > l) {
            setValueLong(l);
        }
        model.setRangeMaximum(l - l % (long) increment);
    }

    public int getIncrement() {
        return increment;
    }

    /**
     * Not checked: the modulo in the stepping and rounding methods throws ArithmeticException if
     * this is zero.
     */
    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int getCurrentValue() {
        return getValue();
    }

    public int getValue() {
        return model.getValue();
    }

    public long getValueLong() {
        return model.getRangeValue();
    }

    public void setCurrentValue(int i) {
        setValueInt(i);
    }

    /**
     * The value stays a scaled integer: with 2 places a stored 1234 shows as "12.34". The
     * US-locale format without grouping is created once and reused, and the current value is then
     * re-rendered in the new form.
     */
    public void setDecimalPlaces(int i) {
        decimalPlaces = i;
        if (format == null) {
            format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            format.setGroupingUsed(false);
        }
        format.setMinimumFractionDigits(i);
        setValue(model.getRangeValue());
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        textField.setEnabled(b);
        upButton.setEnabled(b);
        downButton.setEnabled(b);
    }

    /**
     * Rounds to the nearest step from the range minimum, with ties going down. With minimum 0 and
     * increment 10, 14 gives 10, 15 gives 10 and 16 gives 20. A value below the minimum has a
     * negative remainder and moves toward the minimum: -14 gives -10.
     */
    private long roundToIncrement(long l) {
        long remainder = (l - model.getRangeMinimum()) % (long) increment;
        if (remainder > (long) (increment / 2)) {
            return (l + ((long) increment - remainder));
        }
        return (l - remainder);
    }

    /**
     * Starts from the text, so unconfirmed typing counts. It snaps down to the grid and then adds
     * i steps: with minimum 0, increment 10 and text "14", one step gives 20.
     */
    private void stepUp(int i) {
        long l = textField.parseValue();
        long stepped = l - (l - model.getRangeMinimum()) % (long) increment;
        stepped += i * increment;
        setValue(stepped);
    }

    /**
     * An off-grid value is first snapped up, so it lands on the next lower grid point. Text "14"
     * with increment 10 gives 20 - 10 = 10, and "20" gives 10.
     */
    private void stepDown(int i) {
        long l = textField.parseValue();
        long offset = l - model.getRangeMinimum();
        if (offset % (long) increment > 0L) {
            l += (long) increment - offset % (long) increment;
        }
        l -= i * increment;
        setValue(l);
    }

    public void setValueInt(int i) {
        setValue(i);
    }

    public void setIntValue(int i) {
        setValueInt(i);
    }

    public void setValueLong(long l) {
        setValue(l);
    }

    /**
     * The text shows the value read back from the model, not the argument. The event fires only
     * when the stored value changed, so setting the same value again is silent.
     */
    public void setValue(long l) {
        long oldValue = model.getRangeValue();
        model.setRangeValue(l);
        if (decimalPlaces == 0) {
            textField.setText((new StringBuffer()).append("").append(model.getRangeValue()).toString());
        } else {
            textField.setText(format.format((double) model.getRangeValue() / Math.pow(10D, decimalPlaces)));
        }
        if (oldValue != model.getRangeValue()) {
            fireActionEvent();
        }
    }

    /**
     * Replaces the list with a changed copy, so a notification loop already in progress keeps its
     * snapshot.
     */
    public synchronized void removeActionListener(ActionListener actionListener) {
        if (listeners != null && listeners.contains(actionListener)) {
            Vector vector = (Vector) listeners.clone();
            vector.removeElement(actionListener);
            listeners = vector;
        }
    }

    /**
     * A listener that is already present is ignored, so each one is notified at most once per
     * change.
     */
    public synchronized void addActionListener(ActionListener actionListener) {
        Vector vector = listeners == null ? new Vector(2) : (Vector) listeners.clone();
        if (!vector.contains(actionListener)) {
            vector.addElement(actionListener);
            listeners = vector;
        }
    }

    public void setActionCommand(String s) {
        actionCommand = s;
    }

    /**
     * Uses ID 1001 (ACTION_PERFORMED) and the current action command, which is "VALUE_CHANGED"
     * unless it has been replaced. The loop runs over the list reference it read, so adds or
     * removes made by listeners take effect from the next event.
     */
    protected void fireActionEvent() {
        ActionEvent event = new ActionEvent(this, 1001, actionCommand);
        if (listeners != null) {
            Vector vector = listeners;
            int i = vector.size();
            for (int j = 0; j < i; j++) {
                ((ActionListener) vector.elementAt(j)).actionPerformed(event);
            }
        }
    }

    static class SpinTextField extends JTextField {
        private final SpinBox spinBox;

        public SpinTextField(SpinBox spinBox) {
            this.spinBox = spinBox;
            setText("0");
        }

        /**
         * Typed characters (400) other than backspace never reach the normal handling, so
         * insertChar alone decides what is inserted. Presses (401) of Down, Up, PageUp and
         * PageDown (40, 38, 33, 34) step, and auto-repeat raises the count after it is read. Page
         * keys step ten times as far, and with Ctrl they jump to the range ends. Release (402)
         * resets the acceleration.
         */
        public void processKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getID() == 400) {
                char c = keyEvent.getKeyChar();
                if (c == '\b') {
                    super.processKeyEvent(keyEvent);
                } else {
                    insertChar(c);
                }
            } else if (keyEvent.getID() == 401) {
                int k = Math.max(1, 5 * (spinBox.pressCount++ / 5));
                switch (keyEvent.getKeyCode()) {
                    case 40:
                        spinBox.stepDown(k);
                        break;
                    case 38:
                        spinBox.stepUp(k);
                        break;
                    case 33:
                        if (keyEvent.isControlDown()) {
                            spinBox.setValue(spinBox.model.getRangeMaximum());
                        } else {
                            spinBox.stepUp(k * 10);
                        }
                        break;
                    case 34:
                        if (keyEvent.isControlDown()) {
                            spinBox.setValue(spinBox.model.getRangeMinimum());
                        } else {
                            spinBox.stepDown(k * 10);
                        }
                        break;
                    default:
                        super.processKeyEvent(keyEvent);
                        break;
                }
            } else {
                if (keyEvent.getID() == 402) {
                    spinBox.pressCount = 0;
                }
                super.processKeyEvent(keyEvent);
            }
        }

        private void insertChar(char c) {
            // Accepts digits, '-', and '.' only when decimal places are set, since && binds
            // tighter than ||.
            if (c == '-' || c == '.' && spinBox.decimalPlaces != 0 || c >= '0' && c <= '9') {
                String s = getText();
                String selection = getSelectedText();
                int currentPosition = getCaretPosition();
                // A point or a minus is allowed only if none is present yet, or if the selection
                // contains it and will replace it. A minus also needs the caret at position 0 and
                // a negative model minimum.
                boolean allowDecimal = spinBox.decimalPlaces > 0 &&
                        (s.indexOf('.') == -1 ||
                                selection != null && selection.indexOf('.') >= 0);
                boolean allowSign = spinBox.getMinimum() < 0 &&
                        currentPosition == 0 &&
                        (s.indexOf('-') == -1 ||
                                selection != null && selection.indexOf('-') >= 0);
                boolean rejectSign = false;
                boolean rejectDecimal = false;
                if (c == '-' && !allowSign) {
                    rejectSign = true;
                }
                if (c == '.' && !allowDecimal) {
                    rejectDecimal = true;
                }
                if (!rejectSign && !rejectDecimal) {
                    // The typed character replaces the whole selection and the caret moves just
                    // past it.
                    if (selection != null) {
                        int selectionLength = selection.length();
                        int j = spinBox.textField.getSelectionStart();
                        String beforeSelection = s.substring(0, j);
                        String afterSelection = s.substring(j + selectionLength);
                        setText((new StringBuffer()).append(beforeSelection).append(c).append(afterSelection).toString());
                        setCaretPosition(beforeSelection.length() + 1);
                    } else {
                        String beforeCaret = s.substring(0, currentPosition);
                        String afterCaret = s.substring(currentPosition);
                        setText((new StringBuffer()).append(beforeCaret).append(c).append(afterCaret).toString());
                        setCaretPosition(currentPosition + 1);
                    }
                }
                // Only a value above the maximum is corrected at once, by rounding to the
                // increment grid; values below the minimum wait for loss of focus.
                long l = parseValue();
                if (l > spinBox.getMaximumLong()) {
                    spinBox.setValue(spinBox.roundToIncrement(l));
                }
            }
        }

        public void processFocusEvent(FocusEvent focusEvent) {
            // On focus loss (1005) the typed text is committed, snapped to the increment grid.
            if (focusEvent.getID() == 1005) {
                spinBox.setValue(spinBox.roundToIncrement(parseValue()));
            }
            super.processFocusEvent(focusEvent);
        }

        private long parseValue() {
            long l = 0L;
            String text = getText();
            try {
                if (spinBox.decimalPlaces != 0) {
                    // The decimal text is scaled to the stored integer unit and rounded half away
                    // from zero. With 2 places, "1.235" becomes 124 or 123 depending on double
                    // precision.
                    double d = Double.valueOf(text).doubleValue() * Math.pow(10D, spinBox.decimalPlaces);
                    l = (long) (d + (d >= 0.0D ? 0.5D : -0.5D));
                } else {
                    l = Long.parseLong(text);
                }
            } catch (NumberFormatException _ex) {
                // Empty or malformed text such as "-" or "" counts as the range minimum, so
                // stepping from it starts at the bottom.
                l = spinBox.model.getRangeMinimum();
            }
            return l;
        }
    }

}

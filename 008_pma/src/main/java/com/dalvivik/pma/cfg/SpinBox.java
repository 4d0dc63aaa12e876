package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.LongRangeModel;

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

/**
 * <code>SpinBox</code> is a component that holds a fixed point value that is edited via a text
 * field and a pair of arrow buttons. If the mouse is held on a button for more than 0.5 seconds
 * the value keeps changing automatically.
 */

public class SpinBox extends JPanel implements ActionListener {
    /** Loads the arrow icons from the PmaSpinBox resources. */
    private ComponentLocator locator = new ComponentLocator('e',
            "com.dalvivik.pma.resources.PmaSpinBox");

    /** Textbox */
    private SpinTextField textField = new SpinTextField(this);

    /** Up arrow. */
    private ArrowButton upButton = new ArrowButton(this, ArrowButton.UP);

    /** down arrow. */
    private ArrowButton downButton = new ArrowButton(this, ArrowButton.DOWN);

    /** Number of digits to shift value by. */
    private int decimals = 0;

    /** Vector of action listeners. */
    private transient Vector listeners;

    /** Size of each incremental step. */
    private int step = 1;

    /** Formatter for the output. */
    private DecimalFormat format = null;

    /** Timer to change value at 10x second when arrow button pressed. */
    private Timer repeatTimer = new Timer(100, this);

    /**
     * Number of repeat ticks while a button or key is held. It grows the step size and is reset on
     * release.
     */
    private int repeatCount = 0;

    private LongRangeModel model = new LongRangeModel();

    private String changeCommand = "VALUE_CHANGED";

    /**
     * Constructs a <code>SpinBox</code> with a default model.
     */
    public SpinBox() {
        setLayout(new GridBagLayout());
        JPanel tempPanel = new JPanel(new GridBagLayout());

        tempPanel.add(upButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
        tempPanel.add(downButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(tempPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        upButton.addActionListener(this);
        downButton.addActionListener(this);
    }

    /**
     * Handles events from the arrow buttons. Note that the same handler is used for the
     * repeat timer because the same functionality is desired when up or down arrows are
     * depressed.
     * 
     * @param event
     *            The event from the arrow buttons.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Ticks 0 to 4 move one step each, then 5 steps, and from tick 10 on, 10 steps. For
        // example, repeatCount 12 gives 10.
        int increment = Math.max(1, 5 * (repeatCount / 5));

        // A click steps once. The timer handles continuous repeat only while a button's model
        // stays pressed.
        if (source instanceof JButton) {
            if (source == downButton) {
                stepDown(1);
            } else {
                stepUp(1);
            }
        } else if (source == repeatTimer) {
            if (upButton.getModel().isPressed()) {
                stepUp(increment);
                repeatCount++;
            } else if (downButton.getModel().isPressed()) {
                stepDown(increment);
                repeatCount++;
            }
        }
    }

    /**
     * Constructs a <code>SpinBox</code> with the intial, minimum, and maximum values specified.
     * 
     * @param initialValue
     *            The current value
     * @param minValue
     *            The minimum value
     * @param maxValue
     *            The maximum value
     */
    public SpinBox(long initialValue, long minValue, long maxValue) {
        this();
        model.setMinValue(minValue);
        model.setMaxValue(maxValue);
        updateValue(initialValue);
    }

    /**
     * @return returns the preferred size of the component. The height is a function of the font
     *         size, and the width is a function of the font size and the maximum value.
     */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(textField.getFont());
        // The width allows for a sign, the widest value and two spare digits.
        int width = fm.stringWidth("-" + model.getMaxValue() + "00");
        int height = Math.max(fm.getHeight() + 4, 25);
        textField.setPreferredSize(new Dimension(width, height));
        return new Dimension(width + 20, height);
    }

    /**
     * Updates the dimensions of the component to match the current maximum value. Useful when the
     * maximum value differs from its initial value.
     */
    public void updateMaximumSize() {
        FontMetrics fm = getFontMetrics(textField.getFont());
        int width = fm.stringWidth("-" + model.getMaxValue() + "00"); // double the field size
        setMaximumSize(new Dimension(width * 2, fm.getHeight() + 4));
    }

    /**
     * @return returns the minimum value that can be entered (in terms of fixed point).
     */
    public int getMinimum() {
        return model.getMinimum();
    }

    /**
     * Sets the minimum value that can be entered (in terms of fixed point).
     * 
     * @param min
     *            The new minimum value
     */
    public void setMinimum(int min) {
        setMinValue(min);
    }

    /**
     * @return returns the minimum value that can be entered (in terms of fixed point).
     */
    public long getMinValue() {
        return model.getMinValue();
    }

    public void setMinValue(long min) {
        // The value is clamped before the model bound changes, so a change notice fires with the
        // clamped value.
        if (getLongValue() < min) {
            setValue(min);
        }
        model.setMinValue(min);
    }

    /**
     * @return returns the maximum value that can be entered (in terms of fixed point).
     */
    public int getMaximum() {
        return model.getMaximum();
    }

    /**
     * @return returns the maximum value that can be entered (in terms of fixed point).
     */
    public long getMaxValue() {
        return model.getMaxValue();
    }

    /**
     * Sets the maximum value that can be entered (in terms of fixed point).
     * 
     * @param max
     *            The new maximum value
     */
    public void setMaximum(int max) {
        setMaxValue(max);
    }

    /**
     * Sets the maximum value that can be entered (in terms of fixed point).
     * 
     * @param max
     *            The new maximum value
     */
    public void setMaxValue(long max) {
        if (getLongValue() > max) {
            setValue(max);
        }
        // The stored maximum is rounded down to a multiple of step, so with step 5 a maximum of 62
        // becomes 60. The rounding is relative to zero, not to the minimum.
        model.setMaxValue(max - (max % step));
    }

    /**
     * @return returns the size of each incremental step.
     * @see #setStep
     */
    public int getStep() {
        return step;
    }

    /**
     * Sets the size of an incremental step.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * @return returns the current value (in fixed point terms).
     */
    public int getValue() {
        return getIntValue();
    }

    /**
     * @return returns the current value (in fixed point terms).
     */
    public int getIntValue() {
        return model.getValue();
    }

    public long getLongValue() {
        return model.getLongValue();
    }

    /**
     * Sets the current component value in fixed point terms.
     */
    public void setValue(int value) {
        applyValue(value);
    }

    /**
     * @param decimalPlaces
     *            specifies how many places to display to the right of the decimal point.
     */
    public void setDecimals(int decimalPlaces) {
        decimals = decimalPlaces;
        if (format == null) {
            format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            format.setGroupingUsed(false);
        }
        format.setMinimumFractionDigits(decimals);
        // Redisplays the current value with the new scaling, so 1234 with 2 decimals shows as
        // 12.34.
        updateValue(model.getLongValue());
    }

    /**
     * Enables or disables the component <I>and</I> its children.
     */
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        textField.setEnabled(state);
        upButton.setEnabled(state);
        downButton.setEnabled(state);
    }

    /**
     * @return returns the given number rounded to the nearest step.
     */
    private long roundToStep(long number) {
        // Rounding is relative to the minimum. With min 0 and step 10: 46 becomes 50 and 45
        // becomes 40, so exact halves round down.
        long mod = (number - model.getMinValue()) % step;
        if (mod > step / 2) {
            number += (step - mod);
        } else {
            number -= mod;
        }
        return number;
    }

    /**
     * Helper to increment the SpinBox.
     */
    private void stepUp(int count) {
        long value = getLongValue();
        long mod = value - model.getMinValue();
        // Snaps down to the step grid before adding, so the first step lands on the next grid
        // point.
        value -= (mod % step); // round down, so 61 already rounds to 60.
        mod = ((count * step));
        updateValue(value + mod);
    }

    /**
     * Helper to decrement the SpinBox.
     */
    private void stepDown(int count) {
        long value = getLongValue();
        long mod = value - model.getMinValue();
        // Snaps up to the grid first, so stepping down from an off-grid value lands on the grid.
        if (mod % step > 0) {
            value = value + (step - mod % step); // round up, so 59 already rounds to 60.
        }
        mod = ((count * step));
        updateValue(value - mod);
    }

    public void applyValue(int value) {
        updateValue(value);
    }

    public void setValue(long value) {
        updateValue(value);
    }

    /** Set the current value. */
    public void updateValue(long value) {
        long oldValue = model.getLongValue();
        // The model is assumed to clamp to its range. The text shows the value the model stored,
        // not the value that was requested.
        model.setLongValue(value);
        if (decimals == 0) {
            textField.setText(model.getLongValue() + "");
        } else {
            textField.setText(format.format((model.getLongValue()) / Math.pow(10, decimals)));
        }
        // Listeners are notified only on a real change, so reapplying the same value is silent.
        if (oldValue != model.getLongValue()) {
            fireActionPerformed();
        }
    }

    /** Remove an <code>ActionListener</code> from the set of listeners. */
    public synchronized void removeActionListener(ActionListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            // Copy-on-write means fireActionPerformed can iterate a snapshot while listeners
            // change.
            Vector v = (Vector) listeners.clone();
            v.removeElement(listener);
            listeners = v;
        }
    }

    /** Add an <code>ActionListener</code> to the set of listeners. */
    public synchronized void addActionListener(ActionListener listener) {
        Vector v = (listeners == null) ? new Vector(2) : (Vector) listeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            listeners = v;
        }
    }

    /**
     * Sets the command that the component will send when it fires its ActionListeners upon a value
     * update. The default is a value of "VALUE_CHANGED".
     * 
     * @param command
     */
    public void setChangeCommand(String command) {
        changeCommand = command;
    }

    /**
     * Pass the <code>ActionEvent</code> to all the <code>ActionListeners</code>.
     */
    protected void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, changeCommand);
        if (listeners != null) {
            // Takes a snapshot of the reference so that concurrent add or remove calls don't
            // affect this loop.
            Vector l = listeners;
            int cnt = l.size();
            for (int i = 0; i < cnt; i++) {
                ((ActionListener) l.elementAt(i)).actionPerformed(event);
            }
        }
    }

    /** Textfield with keyboard based controls and numeric placement. */
    static class SpinTextField extends JTextField {
        /** Reference to enclosing SpinBox. */
        private final SpinBox spinBox;

        /** Constructor for a SpinTextField. */
        public SpinTextField(SpinBox spinBox) {
            this.spinBox = spinBox;
            setText("0");
        }

        /** Process keyboard events. */
        public void processKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_TYPED) {
                char newCharacter = e.getKeyChar();
                if (newCharacter == KeyEvent.VK_BACK_SPACE) {
                    super.processKeyEvent(e);
                } else {
                    insertChar(newCharacter);
                }
            } else if (e.getID() == KeyEvent.KEY_PRESSED) {
                // Key auto-repeat grows the step like the mouse timer does. The counter is reset
                // on KEY_RELEASED.
                int increment = Math.max(1, ((5 * (spinBox.repeatCount++ / 5))));
                switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    spinBox.stepUp(increment);
                    break;
                case KeyEvent.VK_DOWN:
                    spinBox.stepDown(increment);
                    break;
                case KeyEvent.VK_PAGE_UP:
                    if (e.isControlDown()) {
                        spinBox.updateValue(spinBox.model.getMaxValue());
                    } else {
                        spinBox.stepUp(increment * 10);
                    }
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    if (e.isControlDown()) {
                        spinBox.updateValue(spinBox.model.getMinValue());
                    } else {
                        spinBox.stepDown(increment * 10);
                    }
                    break;
                default:
                    super.processKeyEvent(e);
                }
            } else {
                if (e.getID() == KeyEvent.KEY_RELEASED) {
                    spinBox.repeatCount = 0;
                }
                super.processKeyEvent(e);
            }
        }

        /**
         * Insert character into string.
         * 
         * @param charToEncode
         *            Character to insert.
         */
        private void insertChar(char charToEncode) {
            // Characters outside the filter are dropped. A '.' is accepted only when decimals are
            // shown.
            if ((charToEncode == '-') || (charToEncode == '.' && spinBox.decimals != 0) || ((charToEncode >= '0') && (charToEncode <= '9'))) {
                boolean invalidDecimal = true;
                boolean invalidMinus = true;

                String oldString = getText();
                String selText = getSelectedText();
                int cursorPos = getCaretPosition();

                if (spinBox.decimals > 0) // allow decimal only if not present or being replaced
                {
                    invalidDecimal = oldString.indexOf('.') != -1 && (selText == null || selText.indexOf('.') < 0);
                }

                // When the minimum is not below zero or the caret is not at the start,
                // invalidMinus stays true and '-' is refused.
                if (spinBox.getMinimum() < 0 && cursorPos == 0) // allow minus only at the start and if not present or being replaced
                {
                    invalidMinus = oldString.indexOf('-') != -1 && (selText == null || selText.indexOf('-') < 0);
                }

                if (!(charToEncode == '-' && invalidMinus) && !(charToEncode == '.' && invalidDecimal)) {
                    if (selText != null) // if a selection, replace the selected text
                    {
                        int startPos = spinBox.textField.getSelectionStart();
                        String start = oldString.substring(0, startPos);
                        String end = oldString.substring(startPos + selText.length());
                        setText(start + charToEncode + end);
                        setCaretPosition(start.length() + 1);
                    } else
                    {
                        String start = oldString.substring(0, cursorPos);
                        String end = oldString.substring(cursorPos);
                        setText(start + charToEncode + end);
                        setCaretPosition(++cursorPos);
                    }
                }

                long value = parseValue();

                // Only values over the maximum are committed while typing. Values under the
                // minimum wait for focus loss.
                if (value > spinBox.getMaxValue()) {
                    spinBox.updateValue(spinBox.roundToStep(value));
                }
            }
        }

        /** Handle {@link FocusEvent}s to apply the typed value when focus is lost. */
        public void processFocusEvent(FocusEvent e) {
            if (e.getID() == FocusEvent.FOCUS_LOST) {
                long value = parseValue();
                // Committing on focus loss snaps typed text to the step grid. The model is assumed
                // to clamp to range.
                spinBox.updateValue(spinBox.roundToStep(value));

            }
            super.processFocusEvent(e);
        }

        /** Parse the fixed point value from the text. */
        private long parseValue() {
            String inputString = getText();
            long value = 0;
            try {
                if (spinBox.decimals != 0) {
                    double value1 = Float.valueOf(inputString).floatValue();
                    double adder = Math.pow(10,spinBox.decimals);
                    value1 *= adder;
                    // Rounds half away from zero. "1.235" with 2 decimals becomes 124 or 123,
                    // depending on float precision.
                    value = (long) (value1 + (value1 >= 0 ? .5 : -.5));
                } else {
                    value = Long.parseLong(inputString);
                }
            } catch (NumberFormatException e1) {
                // Text that cannot be parsed, including an empty field, falls back to the minimum.
                value = spinBox.model.getMinValue();
            }
            return value;
        }
    }

    /**
     * Arrow button that steps the value of the enclosing <code>SpinBox</code> and repeats while
     * held down.
     */
    private static class ArrowButton extends JButton {
        /** Represents the up arrow direction */
        public static final int UP = 0;

        /** Represents the down arrow direction */
        public static final int DOWN = 1;

        /** Represents the left arrow direction */
        public static final int LEFT = 2;

        /** Represents the right arrow direction */
        public static final int RIGHT = 3;

        /** Holds the curent direction */
        private int direction = UP;

        /** Reference to enclosing SpinBox. */
        private final SpinBox spinBox;

        /**
         * Creates an arrow button with the icons for the given direction.
         */
        public ArrowButton(SpinBox spinBox, int direction) {
            this.spinBox = spinBox;
            // The direction field is always UP. Icon choice uses the parameter instead.
            this.direction = UP;
            ImageIcon smallUpIcon, smallUpPress, smallUpRoll;
            smallUpIcon = spinBox.locator.getIcon("upArrow");
            int iconWidth = smallUpIcon.getIconWidth();
            int iconHeight = smallUpIcon.getIconHeight();
            // Sized from the up icon, assuming all arrow icons share its dimensions.
            setPreferredSize(new Dimension(iconWidth + 9, iconHeight));
            setFocusPainted(false);

            switch (direction) {
            case DOWN:
                smallUpIcon = spinBox.locator.getIcon("downArrow");
                smallUpPress = spinBox.locator.getIcon("downArrowPress");
                smallUpRoll = spinBox.locator.getIcon("downArrowRoll");
                break;
            case LEFT:
                smallUpIcon = spinBox.locator.getIcon("leftArrow");
                smallUpPress = spinBox.locator.getIcon("leftArrowPress");
                smallUpRoll = spinBox.locator.getIcon("leftArrowRoll");
                break;
            case RIGHT:
                smallUpIcon = spinBox.locator.getIcon("rightArrow");
                smallUpPress = spinBox.locator.getIcon("rightArrowPress");
                smallUpRoll = spinBox.locator.getIcon("rightArrowRoll");
                break;
            default:
                smallUpIcon = spinBox.locator.getIcon("upArrow");
                smallUpPress = spinBox.locator.getIcon("upArrowPress");
                smallUpRoll = spinBox.locator.getIcon("upArrowRoll");
                break;
            }
            super.setIcon(smallUpIcon);
            super.setPressedIcon(smallUpPress);
            super.setRolloverIcon(smallUpRoll);
        }

        /**
         * Starts the repeat timer while the button is pressed and stops it on release or exit.
         * A control-click sets the value to zero.
         */
        public void processMouseEvent(MouseEvent e) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                if (e.isControlDown()) {
                    // Sets zero even when zero is outside the range, relying on the model to clamp
                    // it.
                    spinBox.updateValue(0);
                    return;
                }
                // The half-second delay before repeating lets a single click step once through the
                // button's own action.
                spinBox.repeatTimer.setInitialDelay(500);
                spinBox.repeatTimer.setRepeats(true);
                spinBox.repeatTimer.start();
                break;
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_EXITED:
                spinBox.repeatTimer.stop();
                spinBox.repeatCount = 0;
                break;
            case MouseEvent.MOUSE_ENTERED:
                if (getModel().isPressed()) {
                    spinBox.repeatTimer.setInitialDelay(0);// start immediately if rolled over while pressed
                    spinBox.repeatTimer.start();
                }
                break;
            default:
                break;
            }
            super.processMouseEvent(e);
        }
    }
}

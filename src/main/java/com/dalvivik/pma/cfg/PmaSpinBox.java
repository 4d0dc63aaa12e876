package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.LongBoundedRangeModel;
import com.dalvivik.pma.util.ResourceHandler;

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
import java.text.ParseException;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
* SpinBox is an extension of the JPanel class that combines a TextBox where the user enters numbers
* and a pair of buttons that allows the user to increment or decrement the value in the TextBox.
* In addition the following features are supported:
* <li> User may enter a Number into the TextField which must be between minValue and maxValue.
* <li> User may increment/decrement the value in the TextField with arrow keys
* <li> User may increment/decrement the value by lowering or raising it with the buttons
* <li> Buttons may be repeated using both the arrowkeys and buttons if the button is held
* <li> Holding buttons using arrowkeys or buttons will increase the step size automatically 
* <li> The step-size may be set above 1.
* <li> The highest/lowest value may be selecting using CTRL+Page Up/Page Down keys.
* 
* All numbers are stored internally in their real value without decimals.
* However, output values are adjusted for decimalPlaces.
*<p>
* SpinBox fires an ActionEvent whenever the user modifies the value in the TextField (holding the buttons counts).
*/
public class PmaSpinBox
    extends JPanel
 implements ActionListener {

    private ResourceHandler resources = 
        new ResourceHandler('e', "com.dalvivik.pma.resources.PmaSpinBox");
    private class ArrowButton
     extends JButton {
        private int direction = ArrowButton.ARROW_UP;
        public static final int ARROW_UP = 0;
        public static final int ARROW_DOWN = 1;
        public static final int ARROW_LEFT = 2;
        public static final int ARROW_RIGHT = 3;
        public ArrowButton(
        int direction) {
            ImageIcon ic;
            ImageIcon icPressed;
            ImageIcon icRollover;

            ic = resources.getImageIcon("upArrow"); //$NON-NLS-1$
            int w = ic.getIconWidth();
            int h = ic.getIconHeight();

            /* Lesson: To make an image based button smaller i.e. it still works just the appearance is squashed
             * handle the icon in getSize.
             * To make the button go beyond span in a direction, set preferred size.
             */
            this.setPreferredSize(new Dimension(w + 9, h));
            this.setFocusPainted(false);

            switch (direction) {
                case ARROW_UP :
                    ic = resources.getImageIcon("upArrow"); //$NON-NLS-1$
                    icPressed = resources.getImageIcon("upArrowPress"); //$NON-NLS-1$
                    icRollover = resources.getImageIcon("upArrowRoll"); //$NON-NLS-1$
                    break;
                case ARROW_DOWN :
                    ic = resources.getImageIcon("downArrow"); //$NON-NLS-1$
                    icPressed = resources.getImageIcon("downArrowPress"); //$NON-NLS-1$
                    icRollover = resources.getImageIcon("downArrowRoll"); //$NON-NLS-1$
                    break;
                case ARROW_LEFT :
                    ic = resources.getImageIcon("leftArrow"); //$NON-NLS-1$
                    icPressed = resources.getImageIcon("leftArrowPress"); //$NON-NLS-1$
                    icRollover = resources.getImageIcon("leftArrowRoll"); //$NON-NLS-1$
                    break;
                case ARROW_RIGHT :
                    ic = resources.getImageIcon("rightArrow"); //$NON-NLS-1$
                    icPressed = resources.getImageIcon("rightArrowPress"); //$NON-NLS-1$
                    icRollover = resources.getImageIcon("rightArrowRoll"); //$NON-NLS-1$
                    break;
                default :
                    ic = resources.getImageIcon("upArrow"); //$NON-NLS-1$
                    icPressed = resources.getImageIcon("upArrowPress"); //$NON-NLS-1$
                    icRollover = resources.getImageIcon("upArrowRoll"); //$NON-NLS-1$
                    break;
            }

            super.setIcon(ic);
            super.setPressedIcon(icPressed);
            super.setRolloverIcon(icRollover);
        }

        /**
         * Holding a button repeats through the shared timer; every path through here that starts
         * the timer is matched by a stop on release or exit.
         */
        public void processMouseEvent(MouseEvent me) {
            switch (me.getID()) {
                case MouseEvent.MOUSE_PRESSED :
                    // Ctrl+click sets the value to 0 and returns before the button sees the press,
                    // so no action event or repeat follows.
                    if (me.isControlDown()) {
                        setValue(0L);
                        return; // Don't add event to button 
                    } else {
                        // First repeat comes after 500 ms, then every 100 ms, the timer's
                        // construction delay.
                        timer.setInitialDelay(500);
                        timer.setRepeats(true);
                        timer.start();
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED :
                // Leaving the button stops repeating and resets the acceleration count, so
                // re-entering starts at step 1.
                case MouseEvent.MOUSE_EXITED :
                    timer.stop();
                    timerCount = 0;
                    break;
                case MouseEvent.MOUSE_ENTERED :
                    // Re-entering with the mouse still held resumes repeating at once, without the
                    // initial delay.
                    if (this.getModel().isPressed()) {
                        timer.setInitialDelay(0);
                        timer.start();
                    }
                    break;
            }
            super.processMouseEvent(me);
        }
    }

    // Basic initilisers
    private SpinTextField jTextField1 = new SpinTextField();
    private ArrowButton abUp = new ArrowButton(ArrowButton.ARROW_UP);
    private ArrowButton abDown = new ArrowButton(ArrowButton.ARROW_DOWN);
    private int decimals = 0;
    private transient Vector actionListeners;
    private int increment = 1;
    private DecimalFormat nf = null;
    /**
     * This panel listens to the timer, so each tick arrives in actionPerformed with the timer as
     * source.
     */
    private Timer timer = new Timer(100, this);
    private int timerCount = 0;

    private LongBoundedRangeModel spinBoxModel = new LongBoundedRangeModel();

    // Command reported by the event when fireActionPerformed is called.
    private String actionCommand = "VALUE_CHANGED"; //$NON-NLS-1$

    /**
     * Creates a PmaSpinBox
     */
    public PmaSpinBox() {
        // Frame Layout
        this.setLayout(new GridBagLayout());

        // Buttons Panel
        JPanel btnPanel = new JPanel(new GridBagLayout());
        btnPanel.add(
        abUp, 
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
        btnPanel.add(
        abDown, 
        new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Textfiled
        this.add(
        jTextField1, 
        new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(
        btnPanel, 
        new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Apply actionperformed listeners
        abUp.addActionListener(this);
        abDown.addActionListener(this);
    }

    /**
     * Method that over-rides actionPerformed to listen to timer events,
     * arrow keys and buttons
     */
    public void actionPerformed(ActionEvent ae) {
        Object src = ae.getSource();
        // Step grows in fives with held repeats: ticks 0 to 9 give 1 then 5, tick 10 gives 10,
        // tick 25 gives 25.
        int step = Math.max(1, 5 * (timerCount / 5));

        // Button Press
        if (src instanceof JButton) {
            // A single click always moves by one increment; acceleration only applies to timer
            // ticks.
            if (src == abDown) {
                decrement(1);
            } else {
                increment(1);
            }
        } else {
            if (src == timer) {
                //Increment / Decrement on timer events
                ButtonModel bm = abUp.getModel();
                // The timer serves both buttons, so the pressed model decides the direction.
                if (bm.isPressed()) {
                    increment(step);
                    timerCount++;
                } else {
                    bm = abDown.getModel();
                    if (bm.isPressed()) {
                        decrement(step);
                        timerCount++;
                    }
                }
            }
        }
    }

    // Calls the default constructor first, then applies the range and value.
    public PmaSpinBox(long i, long lowVal, long hiVal) {
        // The no-argument constructor must run first to build the field and buttons that setValue
        // updates.
        this();
        spinBoxModel.setLongMinimum(lowVal);
        spinBoxModel.setLongMaximum(hiVal);
        // Range is set before the value so the model can hold the value within it.
        this.setValue(i);
    }

    // Preferred sized based off minimum maximum.
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(jTextField1.getFont());
        // Width fits a minus sign, the maximum and two spare digits; the minimum's length is not
        // considered.
        int prefWidth = fm.stringWidth("-" + spinBoxModel.getLongMaximum() + "00"); //$NON-NLS-1$ //$NON-NLS-2$
        int prefHeight = Math.max(fm.getHeight() + 4, 25);
        jTextField1.setPreferredSize(new Dimension(prefWidth, prefHeight));
        // Add width of buttons
        return new Dimension(prefWidth + 20, prefHeight);
    }

    // Set the max preferred size...just twice as big as needed.
    public void setMaxSize() {
        FontMetrics fm = getFontMetrics(jTextField1.getFont());
        int prefWidth = fm.stringWidth("-" + spinBoxModel.getLongMaximum() + "00"); //$NON-NLS-1$ //$NON-NLS-2$
        Dimension d = new Dimension(prefWidth * 2, fm.getHeight() + 4);
        setMaximumSize(d);
    }
    
    /**
     * Gets the Minimum Value.
     * 
     * @return the minimumValue
     */
    public int getMinimum() {
        return spinBoxModel.getMinimum();
    }
    
    public void setMinimum(int i){
        setLongMinimum(i);
    }
    
    /**
     * Gets the minimum Long Value
     *
     * @return the minimumValue
     */
    public long getLongMinimum() {
        return spinBoxModel.getLongMinimum();
    }
    
    public void setLongMinimum(long i) {
        // The current value is pulled up into the new range before the bound moves.
        if(getLongValue() < i){
            setLongValue(i);    
        }

        spinBoxModel.setLongMinimum(i);
    }
    

    /**
     * Gets the Maximum Value.
     * 
     * @return the maximumValue
     */
    public int getMaximum() {

        return spinBoxModel.getMaximum();
    }
    
    /**
     * Gets the Maximum Long Value.
     * 
     * @return the maximumValue
     */
    public long getLongMaximum() {
        return spinBoxModel.getLongMaximum();
    }

    public void setMaximum(int i) {
        setLongMaximum(i);    
    }
    
    /**
     * Sets the Maximum Value of SpinBox.. rounded down to the nearest increment.
     * 
     * @param i The Maximum value allowed
     */
    public void setLongMaximum(long i) {
        if(getLongValue() > i){
            setLongValue(i);    
        }
        // Maximum is rounded down to a multiple of increment, counted from zero: with increment 5,
        // 23 becomes 20. The current value was clamped to the unrounded bound above.
        spinBoxModel.setLongMaximum(
        (i - (i % (long) increment)));
    }

    /**
     * Gets the increment used by arrow keys and buttons.
     * 
     * @return the increment value used by keys and buttons
     */
    public int getIncrement() {
        return increment;
    }

    /**
     * Sets the increment used by arrow keys and buttons.
     * 
     * @param i The Increment value to use.
     */
    public void setIncrement(int i) {
        // Has no effect on a maximum set earlier, which was rounded with the old increment.
        increment = i;
    }

    /**
     * Gets the value shown in the textbox field.
     * 
     * @return the value
     * @See getValue
     */
    public int getIntValue() {

        return getValue();
    }

    /**
     * Gets the value shown in the textbox field.
     * 
     * @return the value
     */
    public int getValue() {

        return spinBoxModel.getValue();
    }

    public long getLongValue() {

        return spinBoxModel.getLongValue();
    }
    
    /**
     * Set the position, keeping to the start value should an invalid value be
     * entered.
     * @Param the new position.
     * @See setPosition
     */
    public void setPosition(int i) {
        setIntValue(i);
    }

    /**
     * Sets the Decimal places shown in the TextBox. By default this is 0.
     *
     * @param the number of decimals places the user will supply.
     */
    public void setDecimalPlaces(int d) {
        decimals = d;
        // The formatter is only created once decimals are first set; setValue uses it only when
        // decimals is non-zero.
        if (nf == null) {
            nf = (DecimalFormat) NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
        }
        nf.setMinimumFractionDigits(d);

        // Set the current value to show decimals
        setValue(spinBoxModel.getLongValue());
    }

    /**
     * Method that over-rides JPanel setEnabled to enable/disable all features
     * of panel
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        jTextField1.setEnabled(b);
        abUp.setEnabled(b);
        abDown.setEnabled(b);
    }

    // Get the closest valid value the spinner could take.
    private long getClosestValidValue(long i) {
        // Calculate the closest valid value by setting
        // the new value...this will set a valid value.
        long iMod = (i - spinBoxModel.getLongMinimum()) % increment;
        if (iMod > (increment / 2)) { // If > half the increment use next up
            i = i + (increment - iMod);
        } else {
            i = i - iMod;
        }
        return i;
    }

    // Increment by i number of times
    private void increment(int i) {
        long currValue = jTextField1.getLongValue();
        long start = spinBoxModel.getLongMinimum();
        // First snaps down to a step boundary from the minimum, then adds i steps: minimum 0,
        // increment 5, value 7 with i 1 gives 5 then 10.
        currValue = currValue - ((currValue - start) % increment);
        currValue = currValue + (i * increment);
        setValue(currValue);
    }

    private void decrement(int i) {
        long currValue = jTextField1.getLongValue();
        long boundary = (currValue - spinBoxModel.getLongMinimum());
        // Off-boundary values snap up first, so one step down from 7 with increment 5 gives 10
        // then 5 rather than 2.
        if (boundary % increment > 0) {
            currValue += increment - (boundary % increment);
        }
        currValue -= (i * increment);

        setValue(currValue);
    }

    /**
     * Enters the new value.
     * @param The int value to set i.e. I want 5 in the textfield.
     * @See setValue
     */
    public void setIntValue(int newValue) {
        setValue((long) newValue);
    }

    public void setLongValue(long newValue) {
        setValue(newValue);
    }

    /**
     * Enters the new value.
     * @param The value to set i.e. I want 5 in the textfield.
     * @See setValue
     */
    public void setValue(long newValue) {
        long oldValue = spinBoxModel.getLongValue();
        // The model decides the stored value; the text shows what it kept, not newValue.
        spinBoxModel.setValue(newValue);
        if (decimals == 0) {
            jTextField1.setText("" + spinBoxModel.getLongValue()); //$NON-NLS-1$
        } else {
            // Stored value is an integer scaled by 10^decimals: 1234 with 2 decimals shows 12.34.
            jTextField1.setText(
            nf.format((spinBoxModel.getLongValue() / Math.pow(10, decimals))));
        }

        // Send an update action if the value changes.
        if (oldValue != spinBoxModel.getLongValue()) {
            fireActionPerformed();
        }
    }

    /**
     * Removes actionListner subscribing to the ActionListener.
     */
    public synchronized void removeActionListener(ActionListener l) {
        if ((actionListeners != null) && actionListeners.contains(l)) {
            // Listener lists are copied before change, so a fire loop keeps iterating its own
            // snapshot.
            Vector v = (Vector) actionListeners.clone();
            v.removeElement(l);
            actionListeners = v;
        }
    }

    /**
     * Adds an actionListner subscribing to the ActionListener.
     */
    public synchronized void addActionListener(ActionListener l) {
        Vector v =
            actionListeners == null ? 
                new Vector(2) : (Vector) actionListeners.clone();
        // Adding the same listener twice has no effect.
        if (!v.contains(l)) {
            v.addElement(l);
            actionListeners = v;
        }
    }
    
    class SpinTextField extends JTextField {
        public SpinTextField() {
            super();
            this.setText("0");
        }
        // Handle events for the TextField.
        public void processKeyEvent(KeyEvent ke) {
            
            // Rather than check if the text field is a valid number on keyReleased
            // In MSwindows when the user holds a key the keyReleased method is
            // only called once (and when released).
            if (ke.getID() == KeyEvent.KEY_TYPED) {
                char c = ke.getKeyChar();
                // Backspace goes to normal editing; every other typed character is filtered below.
                if (c == KeyEvent.VK_BACK_SPACE) {
                    super.processKeyEvent(ke);
                }
                else {
                    processKeyTyped(c);
                } 
            }
            else if (ke.getID() == KeyEvent.KEY_PRESSED) {
                // Holding an arrow key accelerates like the buttons, sharing timerCount, which
                // resets on key release.
                int step = Math.max(1, 5 * (timerCount++ / 5));

                switch (ke.getKeyCode()) {
                case KeyEvent.VK_UP :
                    increment(1 * step);
                    break;

                case KeyEvent.VK_DOWN :
                    decrement(1 * step);
                    break;

                // Page keys move ten steps; with Ctrl they jump to the bound.
                case KeyEvent.VK_PAGE_UP :
                    if (ke.isControlDown()) {
                        setValue(spinBoxModel.getLongMaximum());
                    } else {
                        increment(10 * step);
                    }
                    break;

                case KeyEvent.VK_PAGE_DOWN :
                    if (ke.isControlDown()) {
                        setValue(spinBoxModel.getLongMinimum());
                    } else {
                        decrement(10 * step);
                    }
                    break;

                default :
                    super.processKeyEvent(ke);
                }
            }
            else {
                if (ke.getID() == KeyEvent.KEY_RELEASED) {
                    timerCount = 0;
                }
                super.processKeyEvent(ke);
            }
        }
        private void processKeyTyped(char c) {
            //Display Only digits.
            if (c != KeyEvent.VK_MINUS
                 && (c != KeyEvent.VK_PERIOD || decimals == 0)
                 && (c < KeyEvent.VK_0 || c > KeyEvent.VK_9)) {
            }
            else {
                String s = getText();
                String select = getSelectedText();
                int caretPos = getCaretPosition();
    
                //Check decimal point or minus can be entered
                boolean dot = (decimals > 0
                                 && (s.indexOf('.') == -1
                                 || select != null
                                 && select.indexOf('.') >= 0));
                // A minus is allowed only at the start, only with a negative minimum, and only
                // once unless the selection replaces the existing one.
                boolean minus = getMinimum() < 0
                                 && caretPos == 0
                                 && (s.indexOf('-') == -1
                                 || select != null
                                 && select.indexOf('-') >= 0);
    
                // True means the character is a minus or period not allowed here, so it is
                // dropped.
                boolean decPointVisible = (c == KeyEvent.VK_MINUS && !minus)
                                 || (c == KeyEvent.VK_PERIOD && !dot);
                // Insert the character only when it is allowed here
                if (!decPointVisible) {
                    //replace the selected text
                    if (select != null) {
                        int selectLen = select.length();
                        int selectStart = jTextField1.getSelectionStart();
                        String before = s.substring(0, selectStart);
                        String after = s.substring(selectStart + selectLen);
                        this.setText(before + c + after);
                        this.setCaretPosition(before.length() + 1);
                    } else {
                        //insert at the caret when nothing is selected
                        String before = s.substring(0, caretPos);
                        String after = s.substring(caretPos);
                        this.setText(before + c + after);
                        this.setCaretPosition(caretPos + 1);
                    }
                }
                
                // Verify the size of the current text
                long tmpVal = getLongValue();
                // Only over-range values are corrected while typing, so partial entries below the
                // minimum can be finished; focus loss snaps them.
                if (tmpVal > getLongMaximum()) {
                    setValue(getClosestValidValue(tmpVal));
                }
            }
        }
        
        
        //Verify the value in the textfield conforms when unfocused.
        public void processFocusEvent(FocusEvent fe){
            if(fe.getID() == FocusEvent.FOCUS_LOST){
                //Calculate the closest valid value by setting
                //the new value...this will set a valid value.
                setValue(getClosestValidValue(getLongValue()));
            }
            super.processFocusEvent(fe);    
        }
        
        private long getLongValue() {
            long value = 0;
            double fVal;
    
            String s = getText();
            try {
                //If decimals print decimals
                if (decimals != 0) {
                    // Text is scaled to the stored integer: "1.25" with 2 decimals becomes 125;
                    // adding 0.5 away from zero rounds instead of truncating float error.
                    try {
                        fVal = Float.valueOf(s).floatValue();
                    } catch (NumberFormatException nfe) {
                        // Text as shown by the locale formatter, with separators.
                        try {
                            fVal = nf.parse(s).doubleValue();
                        } catch (ParseException pe) {
                            throw nfe;
                        }
                    }
                    fVal *= Math.pow(10, decimals);
                    // Round the result with precision.
                    fVal =
                        fVal + ((fVal >= 0f) ? 0.5 : -0.5);
                    
                    value = (long)fVal;
    
                } else {
                    value = Long.parseLong(s);
                }
            } catch (NumberFormatException ex) {
                // invalid text falls back to the minimum value.
                value = spinBoxModel.getLongMinimum();
            }
    
            return value;
        }
    }

    /**
     * Sets the command to set when the event is fired.
     *
     * @param actionCommand set to the actionCommand.
     */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Method that fires an action performed to those interested.
     */
    protected void fireActionPerformed() {
        // Iterates the list captured at call time, so listeners added or removed during the loop
        // take effect on the next fire.
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);

        if (actionListeners != null) {
            Vector listeners = actionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ActionListener) listeners.elementAt(i)).actionPerformed(ae);
            }
        }
    }
}

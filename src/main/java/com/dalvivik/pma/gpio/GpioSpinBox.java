package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.LongBoundedRangeModel;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Dimension;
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

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This class encapsulates a number input box with
 * a series of buttons for rolling the displayed value.
 */

public class GpioSpinBox extends JPanel implements ActionListener {
  private ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");

  private SpinTextField jTextField1 = new SpinTextField();
  private ArrowButton abUp = new ArrowButton(ArrowButton.ARROW_UP);
  private ArrowButton abDown = new ArrowButton(ArrowButton.ARROW_DOWN);

  private int decimals = 0;
  private transient Vector actionListeners;
  private int increment = 1;
  private DecimalFormat nf = null;
  private Timer timer = new Timer(100, this);
  private int timerCount = 0;

  private LongBoundedRangeModel spinBoxModel = new LongBoundedRangeModel();

  // The action command string for the action events fired on value changes
  private String actionCommand = "VALUE_CHANGED";

  // The inner class, which is a customized button.
  // This class just displays the different arrow buttons, and starts
  // the auto-repeat timer while pressed.
  private class ArrowButton extends JButton {
    public static final int ARROW_UP = 0;
    public static final int ARROW_DOWN = 1;
    public static final int ARROW_LEFT = 2;
    public static final int ARROW_RIGHT = 3;

    private int direction = ARROW_UP;

    public ArrowButton(int direction) {
      ImageIcon icon = resources.getImageIcon("upArrow");
      setPreferredSize(new Dimension(icon.getIconWidth() + 7, icon.getIconHeight()));
      setFocusPainted(false);

      ImageIcon iconPress;
      ImageIcon iconRoll;
      switch (direction) {
        case ARROW_DOWN:
          icon = resources.getImageIcon("downArrow");
          iconPress = resources.getImageIcon("downArrowPress");
          iconRoll = resources.getImageIcon("downArrowRoll");
          break;
        case ARROW_LEFT:
          icon = resources.getImageIcon("leftArrow");
          iconPress = resources.getImageIcon("leftArrowPress");
          iconRoll = resources.getImageIcon("leftArrowRoll");
          break;
        case ARROW_RIGHT:
          icon = resources.getImageIcon("rightArrow");
          iconPress = resources.getImageIcon("rightArrowPress");
          iconRoll = resources.getImageIcon("rightArrowRoll");
          break;
        case ARROW_UP:
        default:
          icon = resources.getImageIcon("upArrow");
          iconPress = resources.getImageIcon("upArrowPress");
          iconRoll = resources.getImageIcon("upArrowRoll");
          break;
      }
      super.setIcon(icon);
      super.setPressedIcon(iconPress);
      super.setRolloverIcon(iconRoll);
    }

    /**
     * Arrow buttons never take focus, so the text field keeps focus and its focus-lost snapping
     * only runs when the user leaves the whole box.
     */
    public boolean isFocusable() {
      return false;
    }

    /**
     * Ctrl+press resets the value to zero and never starts the auto-repeat timer.
     */
    public void processMouseEvent(MouseEvent me) {
      switch (me.getID()) {
        case MouseEvent.MOUSE_PRESSED:
          if(me.isControlDown()) {
            setValue(0);
            return;
          }

          // The first repeat waits 500 ms, then ticks every 100 ms while the button stays pressed.
          timer.setInitialDelay(500);
          timer.setRepeats(true);
          timer.start();

          break;
        case MouseEvent.MOUSE_RELEASED:
        // Leaving the button also stops repeating and resets the acceleration count, so dragging
        // off cancels the spin.
        case MouseEvent.MOUSE_EXITED:
          timer.stop();
          timerCount=0;

          break;
        case MouseEvent.MOUSE_ENTERED:
          // Re-entering while still held resumes repeating at once, without the initial delay.
          if ((getModel()).isPressed()) {
            timer.setInitialDelay(0);
            timer.start();
          }
          break;
      }
      super.processMouseEvent(me);
    }
  }


  public GpioSpinBox() {
    // The default range spans the full int range.
    this(0,-2147483648L,2147483647L);
  }

  /**
   * Order matters: the text field is sized from its dummy text before layout, and min and max are
   * set in the model before the first setValue so the value is clamped by the model.
   */
  public GpioSpinBox(long value, long min, long max) {
    // set the textfield actual size, based on the max value
    jTextField1.setText("-"+max+"00");//some extra spacing

    // set the layout Manager
    setLayout(new GridBagLayout());

    // add them one by one, with their constraints
    add(jTextField1, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
      , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    add(abUp, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));

    add(abDown, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

    // The panel should have the size of the textfield + the size of one button.
    Dimension tfD = jTextField1.getPreferredSize();
    // Both arrow buttons share the up-arrow icon size, so one button's size stands for either.
    Dimension buD = abUp.getPreferredSize();

    // Height is two buttons plus the one-pixel inset below the up button.
    setPreferredSize(new Dimension(tfD.width + buD.width, buD.height * 2 + 1));

    // now set the actual values in the model.
    spinBoxModel.setLongMinimum(min);
    spinBoxModel.setLongMaximum(max);
    setValue(value);

    // we are going to handle the button clicks
    abUp.addActionListener(this);
    abDown.addActionListener(this);
  }

  /**
   * Fired when user clicks a button or the auto-repeat timer ticks. We
   * increment or decrement the internal value by as much as the increment
   * value. If user just types in the text field we check to see if its
   * valid when the textfield loses focus.
   */
  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();
    // Auto-repeat speeds up in steps of five: ticks 0-9 move 1 step, 10-14 move 10, 15-19 move 15,
    // so holding a button accelerates.
    int posCount = Math.max(1, 5 * (timerCount / 5));
    // A direct click moves exactly one increment; the timer branch below uses the accelerated step
    // count instead.
    if (src instanceof JButton) {
      if (src == abDown) {
        decrement(1);
      }
      else {
        increment(1);
      }

    }
    else if (src == timer) {
      ButtonModel bm = abUp.getModel();

      // The timer is shared by both buttons, so the pressed button model decides the direction on
      // each tick.
      if (bm.isPressed()) {
        increment(posCount);
        timerCount++;
      }
      else {
        bm = abDown.getModel();
        if (bm.isPressed()) {
          decrement(posCount);
          timerCount++;
        }
      }
    }
  }

  public void setMaxSize() {
    setMaximumSize(getPreferredSize());
  }

  /**
   * Returns the minimum value available on this spin.
   * @return min the minimum value
   */
  public int getMinimum() {
    return spinBoxModel.getMinimum();
  }

  /**
   * Sets the minimum acceptable value for this spin box.
   */
  public void setMinimum(int minimum) {
    setLongMinimum(minimum);
  }

  /**
   * Returns the minimum value available on this spin.
   * @return min the minimum value
   */
  public long getLongMinimum() {
    return spinBoxModel.getLongMinimum();
  }

  /**
   * Sets the minimum acceptable value for this spin box.
   */
  public void setLongMinimum(long minimum) {
    // The value is adjusted before the bound is changed, and setLongValue fires an action event.
    if (getLongValue() < minimum) {
      setLongValue(minimum);
    }
    spinBoxModel.setLongMinimum(minimum);
  }

  /**
   * Returns the maximum acceptable in this spin box.
   * @return max the maximum value
   */
  public int getMaximum() {
    return spinBoxModel.getMaximum();
  }

  /**
   * Returns the maximum acceptable in this spin box.
   * @return max the maximum value
   */
  public long getLongMaximum() {
    return spinBoxModel.getLongMaximum();
  }

  /**
   * Sets the maximum value permissible for this spin box. If the current
   * value of the SpinBox is greater than the maximum, then the value will
   * be set to the maximum.
   */
  public void setMaximum(int maximum) {
    setLongMaximum(maximum);
  }

  /**
   * Sets the maximum value permissible for this spin box. If the current
   * value of the SpinBox is greater than the maximum, then the value will
   * be set to the maximum.
   */
  public void setLongMaximum(long maximum) {
    if (getLongValue() > maximum) {
      setLongValue(maximum);
    }
    // The stored maximum is rounded toward zero to a multiple of the increment, e.g. 107 with
    // increment 5 becomes 105; the current value may already have been set to the unrounded 107.
    // Increment must be non-zero here.
    spinBoxModel.setLongMaximum(maximum-maximum%increment);
  }

  /**
   * Returns the increment value. This is the distance by which the user has
   * to travel if he has to go from one acceptable value to another.
   * @return the increment value
   */
  public int getIncrement() {
    return increment;
  }

  /**
   * Sets the increment value.
   * @param newIncrement the new increment value
   */
  public void setIncrement(int newIncrement) {
    increment = newIncrement;
  }

  /**
   * Returns the current value contained in the spin box.
   * @return value, the current value.
   */
  public int getIntValue() {
    return getValue();
  }

  /**
   * Returns the current value contained in the spin box.
   * @return value, the current value.
   */
  public int getValue() {
    return spinBoxModel.getValue();
  }

  /**
   * Returns the current value contained in the spin box.
   * @return value, the current value.
   */
  public long getLongValue() {
    return spinBoxModel.getLongValue();
  }

  public void setPosition(int position) {
    setIntValue(position);
  }

  /**
   * The value is kept as a scaled integer; with 2 places a stored 1234 shows as 12.34.
   */
  public void setDecimalPlaces(int places) {
    decimals = places;
    if (nf == null) {
      nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
      nf.setGroupingUsed(false);
    }
    nf.setMinimumFractionDigits(places);
    // reset the textfield
    setValue(spinBoxModel.getLongValue());
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    jTextField1.setEnabled(enabled);
    abUp.setEnabled(enabled);
    abDown.setEnabled(enabled);
  }

  /**
   * Rounds to the nearest step counted from the minimum; with min 0 and increment 10, 17 becomes
   * 20 and 15 becomes 10 because a tie rounds down.
   */
  private long getClosestValidValue(long value) {
    long iMod = (value - spinBoxModel.getLongMinimum()) % increment;
    if (iMod > increment / 2) {
      value += increment - iMod;
    }
    else {
      value -= iMod;
    }
    return value;
  }

  /**
   * First drops the value onto the step grid below, then adds the steps; with min 0, increment 10
   * and value 17, one step gives 20.
   */
  private void increment(int steps) {
    long currValue = jTextField1.getLongValue();
    long min = spinBoxModel.getLongMinimum();
    currValue -= (currValue - min) % increment;
    currValue += steps * increment;
    setValue(currValue);
  }

  /**
   * First lifts the value onto the step grid above, then subtracts the steps; with min 0,
   * increment 10 and value 17, one step gives 10.
   */
  private void decrement(int steps) {
    long currValue = jTextField1.getLongValue();
    long boundary = currValue - spinBoxModel.getLongMinimum();
    if(boundary%increment>0) {
      currValue+=increment-boundary%increment;
    }
    currValue -= steps * increment;
    setValue(currValue);
  }

  /**
   * Sets the value of this SpinBox object.
   * @param newValue the new value for the SpinBox object
   */
  public void setIntValue(int newValue) {
    setValue(newValue);
  }

  /**
   * Sets the value of this SpinBox object.
   * @param newValue the new value for the SpinBox object
   */
  public void setLongValue(long newValue) {
    setValue(newValue);
  }

  /**
   * Sets the value of this SpinBox object, updates the text field
   * and notifies the registered listeners.
   * @param newValue the new value for the SpinBox
   */
  public void setValue(long newValue) {
    // The text always shows the model's value after the model has applied its own bounds, not the
    // raw argument.
    spinBoxModel.setValue(newValue);
    if (decimals == 0) {
      jTextField1.setText("" + spinBoxModel.getLongValue());
    }
    else {
      jTextField1.setText(nf.format(spinBoxModel.getLongValue() / Math.pow(10, decimals)));
    }
    // Listeners are notified on every set, including programmatic ones and the call made from the
    // constructor.
    fireActionPerformed();
  }

  /**
   * Removes an ActionListener from the spin box.
   *
   * @param l the listener to be removed
   */
  public synchronized void removeActionListener(ActionListener l) {
    // Listener vectors are replaced, never changed in place, so fireActionPerformed can iterate a
    // snapshot without locking.
    if (actionListeners != null && actionListeners.contains(l)) {
      Vector v = (Vector) actionListeners.clone();
      v.removeElement(l);
      actionListeners = v;
    }
  }

  /**
   * Adds an <code>ActionListener</code> to the spin box.
   *
   * @param l the <code>ActionListener</code> to be added
   */
  public synchronized void addActionListener(ActionListener l) {
    Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      actionListeners = v;
    }
  }

  // This class extends a textfield.
  class SpinTextField extends JTextField {
    public SpinTextField() {
      super();
      setText("0");
    }

    /**
     * Filters typed characters and handles the arrow and page keys
     * for rolling the value.
     */
    public void processKeyEvent(KeyEvent ke) {
      if (ke.getID() == KeyEvent.KEY_TYPED) {
        char c = ke.getKeyChar();
        // Backspace keeps the default editing; any other typed character is filtered here instead
        // of being inserted by the base class.
        if (c == KeyEvent.VK_BACK_SPACE) {
          super.processKeyEvent(ke);
        }
        else {
          processKeyTyped(c);
        }
      }
      else if (ke.getID() == KeyEvent.KEY_PRESSED) {
        // Holding an arrow key accelerates like the timer, since each key repeat raises timerCount
        // until the key is released.
        int posCount = Math.max(1, 5 * (timerCount++ / 5));

        switch (ke.getKeyCode()) {
          case KeyEvent.VK_UP:
            increment(posCount);
            break;
          case KeyEvent.VK_DOWN:
            decrement(posCount);
            break;


          case KeyEvent.VK_PAGE_UP:
            // Ctrl+PageUp and Ctrl+PageDown jump to the bounds; without Ctrl, paging moves ten
            // times the current step count.
            if(ke.isControlDown()) {
              setValue(spinBoxModel.getLongMaximum());
            }
            else {
              increment(posCount*10);
            }
            break;
          case KeyEvent.VK_PAGE_DOWN:
            if(ke.isControlDown()) {
              setValue(spinBoxModel.getLongMinimum());
            }
            else {
              decrement(posCount*10);
            }
            break;

          default:
            super.processKeyEvent(ke);
            break;
        }
      }
      else {
        if (ke.getID() == KeyEvent.KEY_RELEASED){
          timerCount=0;
        }
        super.processKeyEvent(ke);
      }
    }

    private void processKeyTyped(char c) {
      if ((c == '-') || ((c == '.') && (decimals != 0)) || ((c >= '0') && (c <= '9'))) {
        String s = getText();      //original stored string
        String select = getSelectedText();
        int caretPos = getCaretPosition();
        // A dot or minus already in the text is allowed again only when the selection being
        // replaced contains it; minus is also only allowed at the start and when negatives are
        // permitted.
        boolean dotAllowed = decimals > 0 &&
                             (s.indexOf('.') == -1 || (select != null && select.indexOf('.') >= 0));
        boolean minAllowed = getMinimum() < 0 && caretPos == 0 &&
                             (s.indexOf('-') == -1 || (select != null && select.indexOf('-') >= 0));
        boolean error = ((c == '-' && !minAllowed) || (c == '.' && !dotAllowed)) ? true : false;
        if (!error) {
          String before, after;
          if (select != null) {
            int selectLen = select.length();
            int selectStart = jTextField1.getSelectionStart();
            before = s.substring(0, selectStart);
            after = s.substring(selectStart + selectLen);
            setText(before + c + after);
            setCaretPosition(before.length() + 1);
          }
          else {
            before = s.substring(0, caretPos);
            after = s.substring(caretPos);
            setText(before + c + after);
            setCaretPosition(caretPos + 1);
          }
        }
        // Only values above the maximum are corrected while typing; too-low values wait for focus
        // loss so the user can finish typing.
        long tmpVal = getLongValue();
        if (tmpVal > getLongMaximum()) {
          setValue(getClosestValidValue(tmpVal));
        }
      }
    }

    /**
     * Snaps the typed value to the closest valid value when focus is lost.
     */
    public void processFocusEvent(FocusEvent fe) {
      if (fe.getID() == FocusEvent.FOCUS_LOST) {
        setValue(getClosestValidValue(getLongValue()));
      }
      super.processFocusEvent(fe);
    }

    /**
     * Unparseable text, such as an empty field or a lone minus, reads as the minimum. Decimal text
     * is scaled and rounded half away from zero.
     */
    private long getLongValue() {
      long value = 0;
      String s = getText();
      // Parse the text, scaled by the number of decimal places
      try {
        if (decimals != 0) {
          double fVal = (Double.valueOf(s).doubleValue()) * Math.pow(10, decimals);
          fVal += fVal >= 0 ? 0.5 : -0.5;
          value = (long) fVal;
        }
        else {
          value = Long.parseLong(s);
        }
      }
      catch (NumberFormatException ex) {
        value = spinBoxModel.getLongMinimum();
      }

      return value;
    }
  }

  /**
   * Sets the actionCommand string that is sent as part of the event
   * fired whenever the value is set.
   * @param actionCommand the string identifying the command for this action
   */
  public void setActionCommand(String actionCommand) {
    this.actionCommand = actionCommand;
  }

  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   */
  protected void fireActionPerformed() {
    ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
    if (actionListeners != null) {
      // The local reference fixes the snapshot used for this event.
      Vector listeners = actionListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ActionListener) listeners.elementAt(i)).actionPerformed(ae);
      }
    }
  }
}

/*
 * Integer spinner: a text field plus up and down arrow buttons that edit a long value held in an
 * ExtendedRangeModel between a minimum and a maximum, optionally shown as a decimal scaled by
 * 10^decimalDigits. Clicks, held buttons (via repeatTimer), and arrow and page keys move the value
 * along a grid of step-sized increments counted from the minimum, with larger jumps as repeatCount
 * grows. Typed text reaches the model only on focus loss, when it exceeds the maximum, or when a
 * step starts from it. Every applyValue call reformats the field and sends an ActionEvent carrying
 * changeCommand to the registered listeners.
 */
package com.dalvivik.pma.gpio;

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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import com.dalvivik.pma.util.ExtendedRangeModel;
import com.dalvivik.pma.util.MessageBundle;

public class NumberSpinner extends JPanel implements ActionListener {
   private MessageBundle resources;
   private ValueField valueField;
   private ArrowButton upButton;
   private ArrowButton downButton;
   /**
    * Number of implied fraction digits; 0 shows plain integers, and any other value needs format,
    * which only setDecimalDigits creates.
    */
   private int decimalDigits;
   /**
    * Replaced by a fresh copy on every change, so fireValueChanged can loop over a stable
    * snapshot.
    */
   private transient Vector listeners;
   /**
    * Grid spacing for stepping and snapping, measured from the range minimum; it must not be 0,
    * because the % operations would throw ArithmeticException.
    */
   private int step;
   private DecimalFormat format;
   /**
    * Calls actionPerformed every 100 ms while running; ArrowButton sets its initial delay and
    * starts and stops it.
    */
   private Timer repeatTimer;
   /**
    * Counts repeated steps in the current hold; each block of 5 raises the step multiplier, and
    * mouse release, mouse exit and key release reset it to 0.
    */
   private int repeatCount;
   private ExtendedRangeModel model;
   /**
    * Action command of every event that fireValueChanged sends.
    */
   private String changeCommand;

   public NumberSpinner() {
      // The default spinner covers the full int range and starts at 0.
      this(0L, -2147483648L, 2147483647L);
   }

   public NumberSpinner(long value, long minimum, long maximum) {
      this.resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
      this.valueField = new ValueField(this);
      this.upButton = new ArrowButton(this, 0);
      this.downButton = new ArrowButton(this, 1);
      this.decimalDigits = 0;
      this.step = 1;
      this.format = null;
      this.repeatTimer = new Timer(100, this);
      this.repeatCount = 0;
      this.model = new ExtendedRangeModel();
      this.changeCommand = "VALUE_CHANGED";
      // Wide sample text so the preferred size fits the largest value
      this.valueField.setText("-" + maximum + "00");
      // The field spans both rows on the left, and the buttons stack in the second column with a 1
      // px gap under the up button, which the preferred height below accounts for.
      this.setLayout(new GridBagLayout());
      this.add(this.valueField, new GridBagConstraints(0, 0, 1, 2, 1.0D, 1.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
      this.add(this.upButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 1.0D, 10, 3, new Insets(0, 0, 1, 0), 0, 0));
      this.add(this.downButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, 10, 3, new Insets(0, 0, 0, 0), 0, 0));
      Dimension d = this.valueField.getPreferredSize();
      Dimension db = this.upButton.getPreferredSize();
      this.setPreferredSize(new Dimension(d.width + db.width, db.height * 2 + 1));
      // The range is set before the first applyValue so the model has its limits when the initial
      // value arrives; that first change event reaches no listeners, since none can be registered
      // yet.
      this.model.setRangeMinimum(minimum);
      this.model.setRangeMaximum(maximum);
      this.applyValue(value);
      this.upButton.addActionListener(this);
      this.downButton.addActionListener(this);
   }

   /**
    * Two sources arrive here: a button's own click event steps by 1, and the repeat timer steps
    * the held button by n. Integer division makes n 1 for ticks 0 to 4, 5 for ticks 5 to 9, 10 for
    * ticks 10 to 14, and so on.
    */
   public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      int n = Math.max(1, 5 * (this.repeatCount / 5));
      if (source instanceof JButton) {
         if (source == this.downButton) {
            this.stepDown(1);
         } else {
            this.stepUp(1);
         }
      } else if (source == this.repeatTimer) {
         // The timer doesn't record which button started it, so it checks which one is pressed
         // now; if neither is, the tick does nothing.
         if (this.upButton.getModel().isPressed()) {
            this.stepUp(n);
            ++this.repeatCount;
         } else if (this.downButton.getModel().isPressed()) {
            this.stepDown(n);
            ++this.repeatCount;
         }
      }

   }

   /**
    * Caps the maximum size at the current preferred size so stretching layouts keep the spinner at
    * its natural size.
    */
   public void fixMaximumSize() {
      this.setMaximumSize(this.getPreferredSize());
   }

   public int getMinimum() {
      return this.model.getMinimum();
   }

   public void setMinimum(int minimum) {
      this.setMinimumValue(minimum);
   }

   public long getBase() {
      return this.model.getRangeMinimum();
   }

   public void setMinimumValue(long minimum) {
      // Pulls the current value up to the new minimum before the range changes.
      if (this.getValueLong() < minimum) {
         this.setValueLong(minimum);
      }

      this.model.setRangeMinimum(minimum);
   }

   public int getMaximum() {
      return this.model.getMaximum();
   }

   public long getMaxValue() {
      return this.model.getRangeMaximum();
   }

   public void setMaximum(int maximum) {
      this.setMaximumValue((long)maximum);
   }

   public void setMaximumValue(long maximum) {
      if (this.getValueLong() > maximum) {
         this.setValueLong(maximum);
      }

      // The stored maximum is rounded down to a multiple of step (not counted from the minimum);
      // for example, step 50 and maximum 1234 give 1200.
      this.model.setRangeMaximum(maximum - maximum % (long)this.step);
   }

   public int getStep() {
      return this.step;
   }

   /**
    * Neither the current value nor the maximum is re-snapped, so call this before setMaximumValue
    * if the maximum should follow the new step.
    */
   public void setStep(int step) {
      this.step = step;
   }

   public int getIntValue() {
      return this.getValue();
   }

   public int getValue() {
      return this.model.getValue();
   }

   public long getValueLong() {
      return this.model.getRangeValue();
   }

   public void setValueInt(int value) {
      this.setValue(value);
   }

   /**
    * The value stays an integer scaled by 10^digits; for example 1234 with 2 digits shows as
    * 12.34. The format is created on first use, with a dot separator and no grouping.
    */
   public void setDecimalDigits(int digits) {
      this.decimalDigits = digits;
      if (this.format == null) {
         this.format = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ROOT);
         this.format.setGroupingUsed(false);
      }

      this.format.setMinimumFractionDigits(digits);
      // Reapplies the stored scaled value so the field shows the new number of digits at once.
      this.applyValue(this.model.getRangeValue());
   }

   /**
    * Passes the state to the field and both buttons, which Swing doesn't do for a panel's children
    * on its own.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.valueField.setEnabled(enabled);
      this.upButton.setEnabled(enabled);
      this.downButton.setEnabled(enabled);
   }

   // Rounds the value to the nearest multiple of the step, counted from the minimum
   private long snapToStep(long value) {
      // Example with minimum 50 and step 50: 130 gives deviance 30 > 25, so 150, while 120 gives
      // 20, so 100. Below the minimum the remainder is negative and is subtracted, so 30 gives -20
      // and becomes 50.
      long deviance = (value - this.model.getRangeMinimum()) % (long)this.step;
      return deviance > (long)(this.step / 2) ? value + ((long)this.step - deviance) : value - deviance;
   }

   private void stepUp(int count) {
      // Starts from the field text rather than the model, so uncommitted typing is the base. The
      // value is floored to the grid, then raised by count steps; with minimum 50, step 50, text
      // 130 and count 1 the result is 130 - 30 + 50 = 150.
      long value = this.valueField.parseValue();
      this.applyValue(value - (value - this.model.getRangeMinimum()) % (long)this.step + count * this.step);
   }

   private void stepDown(int count) {
      // An off-grid value is first raised to the next grid point and then lowered, so 130 with
      // minimum 50 and step 50 becomes 150 and then 100.
      long value = this.valueField.parseValue();
      long diff = value - this.model.getRangeMinimum();
      if (diff % (long)this.step > 0L) {
         value += (long)this.step - diff % (long)this.step;
      }

      this.applyValue(value - count * this.step);
   }

   public void setValue(int value) {
      this.applyValue((long)value);
   }

   public void setValueLong(long value) {
      this.applyValue(value);
   }

   /**
    * The field shows whatever the model holds after the set, not the argument; with decimalDigits
    * 2 a stored 1234 shows as 12.34. Listeners are notified on every call, even when the value is
    * unchanged.
    */
   public void applyValue(long value) {
      this.model.setRangeValue(value);
      if (this.decimalDigits == 0) {
         this.valueField.setText("" + this.model.getRangeValue());
      } else {
         this.valueField.setText(this.format.format((double)this.model.getRangeValue() / Math.pow(10.0D, (double)this.decimalDigits)));
      }

      this.fireValueChanged();
   }

   /**
    * Copy-on-write: the list is replaced, never changed in place, so a fireValueChanged loop
    * already running keeps its old snapshot.
    */
   public synchronized void removeActionListener(ActionListener l) {
      if (this.listeners != null && this.listeners.contains(l)) {
         Vector v = (Vector)this.listeners.clone();
         v.removeElement(l);
         this.listeners = v;
      }

   }

   /**
    * A listener that is already registered is not added again; the first add creates the list.
    */
   public synchronized void addActionListener(ActionListener l) {
      Vector v = this.listeners == null ? new Vector(2) : (Vector)this.listeners.clone();
      if (!v.contains(l)) {
         v.addElement(l);
         this.listeners = v;
      }

   }

   public void setChangeCommand(String s) {
      this.changeCommand = s;
   }

   protected void fireValueChanged() {
      ActionEvent ae = new ActionEvent(this, 1001, this.changeCommand);
      if (this.listeners != null) {
         // The list reference is read once, so a listener that adds or removes listeners affects
         // only later events.
         Vector listeners = this.listeners;
         int n = listeners.size();

         for(int i = 0; i < n; ++i) {
            ((ActionListener)listeners.elementAt(i)).actionPerformed(ae);
         }
      }

   }

   /**
    * Text field that filters typed characters itself and turns arrow and page keys into spinner
    * steps, reading and writing the enclosing spinner's state directly.
    */
   static class ValueField extends JTextField {
      private final NumberSpinner spinner;

      public void processKeyEvent(KeyEvent e) {
         // 400 is KEY_TYPED: backspace takes the normal path, and every other typed character goes
         // to handleTypedChar and never reaches the default handler, so the field never inserts
         // text by itself.
         if (e.getID() == 400) {
            char c = e.getKeyChar();
            if (c == '\b') {
               super.processKeyEvent(e);
            } else {
               this.handleTypedChar(c);
            }

         } else if (e.getID() == 401) {
            // 401 is KEY_PRESSED. Post-incrementing repeatCount makes key auto-repeat speed up
            // like a held button: the first five presses step by 1 and the next five by 5. Page Up
            // and Page Down (33, 34) go ten times as far, or with Ctrl jump to the range maximum
            // or minimum; Up and Down (38, 40) step by n.
            int n = Math.max(1, 5 * (this.spinner.repeatCount++ / 5));
            switch(e.getKeyCode()) {
            case 33:
               if (e.isControlDown()) {
                  this.spinner.applyValue(this.spinner.model.getRangeMaximum());
               } else {
                  this.spinner.stepUp(n * 10);
               }
               break;
            case 34:
               if (e.isControlDown()) {
                  this.spinner.applyValue(this.spinner.model.getRangeMinimum());
               } else {
                  this.spinner.stepDown(n * 10);
               }
               break;
            case 38:
               this.spinner.stepUp(n);
               break;
            case 40:
               this.spinner.stepDown(n);
               break;
            default:
               super.processKeyEvent(e);
            }

         } else {
            // 402 is KEY_RELEASED, which ends the speed-up.
            if (e.getID() == 402) {
               this.spinner.repeatCount = 0;
            }

            super.processKeyEvent(e);
         }
      }

      private void handleTypedChar(char c) {
         // Only '-', digits and, when decimals are shown, '.' are considered; every other
         // character is dropped.
         if (c == '-' || c == '.' && this.spinner.decimalDigits != 0 || c >= '0' && c <= '9') {
            String t = this.getText();
            String selected = this.getSelectedText();
            int pos = this.getCaretPosition();
            boolean hasDecimalInfo = this.spinner.decimalDigits > 0;
            // A dot is allowed only if the text has none or the selection being replaced holds it;
            // a minus only when negatives are allowed, the caret is at the start, and any existing
            // minus lies in the selection.
            boolean canHaveDecimal = hasDecimalInfo && (t.indexOf(46) == -1 || selected != null && selected.indexOf(46) >= 0);
            boolean canHaveMinus = this.spinner.getMinimum() < 0 && pos == 0 && (t.indexOf(45) == -1 || selected != null && selected.indexOf(45) >= 0);
            boolean hasMinus = c == '-';
            boolean hasDot = c == '.';
            if (!hasMinus || canHaveMinus) {
               if (!hasDot || canHaveDecimal) {
                  String tail;
                  // A selection is replaced by the typed character, and the caret goes just after
                  // it.
                  if (selected != null) {
                     int len = selected.length();
                     int selectionStart = this.spinner.valueField.getSelectionStart();
                     String head = t.substring(0, selectionStart);
                     tail = t.substring(selectionStart + len);
                     this.setText(head + c + tail);
                     this.setCaretPosition(head.length() + 1);
                  } else {
                     String head = t.substring(0, pos);
                     tail = t.substring(pos);
                     this.setText(head + c + tail);
                     this.setCaretPosition(pos + 1);
                  }
               }
            }

            // Runs even when the character was rejected. Text above the maximum is snapped and
            // applied at once; any other text waits for focus loss.
            long val = this.parseValue();
            if (val > this.spinner.getMaxValue()) {
               this.spinner.applyValue(this.spinner.snapToStep(val));
            }

         }
      }

      public void processFocusEvent(FocusEvent fe) {
         // 1005 is FOCUS_LOST: the typed text is parsed, snapped to the step grid and committed,
         // which also fires a change event.
         if (fe.getID() == 1005) {
            this.spinner.applyValue(this.spinner.snapToStep(this.parseValue()));
         }

         super.processFocusEvent(fe);
      }

      private long parseValue() {
         long val = 0L;
         String t = this.getText();

         try {
            if (this.spinner.decimalDigits != 0) {
               // Scales the text to the stored integer and rounds half away from zero: "0.125"
               // with 2 digits gives 12.5 and then 13, and "-0.125" gives -13. Unparseable text,
               // such as an empty field or a lone "-", falls back to the range minimum.
               double scaled = Double.valueOf(t).doubleValue() * Math.pow(10.0D, (double)this.spinner.decimalDigits);
               val = (long)(scaled + (scaled >= 0.0D ? 0.5D : -0.5D));
            } else {
               val = Long.parseLong(t);
            }
         } catch (NumberFormatException e) {
            val = this.spinner.model.getRangeMinimum();
         }

         return val;
      }

      public ValueField(NumberSpinner spinner) {
         this.spinner = spinner;
         this.setText("0");
      }
   }

   /**
    * Arrow button that drives the spinner's repeat timer from its own mouse events, while a plain
    * click still steps by 1 through the normal ActionEvent.
    */
   private static class ArrowButton extends JButton {
      public static final int UP = 0;
      public static final int DOWN = 1;
      public static final int LEFT = 2;
      public static final int RIGHT = 3;
      private final NumberSpinner spinner;
      private int buttonState;

      /**
       * Never takes focus, so clicking leaves focus in the value field and doesn't trigger its
       * focus-lost commit.
       */
      public boolean isFocusable() {
         return false;
      }

      public void processMouseEvent(MouseEvent me) {
         switch(me.getID()) {
         // 501 is MOUSE_PRESSED. Ctrl+press sets the value to 0 and returns before the default
         // handling, so the button isn't pressed and no click step follows. A normal press starts
         // the timer, which first fires after 500 ms.
         case 501:
            if (me.isControlDown()) {
               this.spinner.applyValue(0L);
               return;
            }
            this.spinner.repeatTimer.setInitialDelay(500);
            this.spinner.repeatTimer.setRepeats(true);
            this.spinner.repeatTimer.start();
            break;
         // Release (502) or exit (505) stops repeating and resets the speed-up; entering again
         // (504) while the button is still pressed, for example after dragging back onto it,
         // restarts the timer with no delay.
         case 502:
         case 505:
            this.spinner.repeatTimer.stop();
            this.spinner.repeatCount = 0;
            break;
         case 504:
            if (this.getModel().isPressed()) {
               this.spinner.repeatTimer.setInitialDelay(0);
               this.spinner.repeatTimer.start();
            }
            break;
         default:
            break;
         }

         super.processMouseEvent(me);
      }

      public ArrowButton(NumberSpinner spinner, int orientation) {
         this.spinner = spinner;
         this.buttonState = 0;
         ImageIcon onicon = spinner.resources.getIcon("upArrow");
         // Every orientation takes its size from the up-arrow icon, made 7 px wider.
         this.setPreferredSize(new Dimension(onicon.getIconWidth() + 7, onicon.getIconHeight()));
         this.setFocusPainted(false);
         ImageIcon icon;
         ImageIcon ionicon;
         ImageIcon iroicon;
         switch(orientation) {
         case 0:
            icon = spinner.resources.getIcon("upArrow");
            ionicon = spinner.resources.getIcon("upArrowPress");
            iroicon = spinner.resources.getIcon("upArrowRoll");
            break;
         case 1:
            icon = spinner.resources.getIcon("downArrow");
            ionicon = spinner.resources.getIcon("downArrowPress");
            iroicon = spinner.resources.getIcon("downArrowRoll");
            break;
         case 2:
            icon = spinner.resources.getIcon("leftArrow");
            ionicon = spinner.resources.getIcon("leftArrowPress");
            iroicon = spinner.resources.getIcon("leftArrowRoll");
            break;
         case 3:
            icon = spinner.resources.getIcon("rightArrow");
            ionicon = spinner.resources.getIcon("rightArrowPress");
            iroicon = spinner.resources.getIcon("rightArrowRoll");
            break;
         default:
            icon = spinner.resources.getIcon("upArrow");
            ionicon = spinner.resources.getIcon("upArrowPress");
            iroicon = spinner.resources.getIcon("upArrowRoll");
         }

         super.setIcon(icon);
         super.setPressedIcon(ionicon);
         super.setRolloverIcon(iroicon);
      }
   }
}

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.LongRangeModel;
import com.dalvivik.pma.util.ResourceUiFactory;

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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Numeric field with up/down arrow buttons that holds a long value in a LongRangeModel. With
 * decimal places set, the stored long is the displayed value times 10^places. Listeners get an
 * ActionEvent with actionCommand only when the stored value changes.
 */
public class SpinBox extends JPanel implements ActionListener {
	private ResourceUiFactory resources = new ResourceUiFactory('e',
			"com.dalvivik.pma.resources.PmaSpinBox");

	private EditField field; // Text Field

	private ArrowButton upButton; // Up arrow

	private ArrowButton downButton; // Down arrow

	private int decimalPlaces = 0;

	private transient Vector listeners;

	private int increment = 1;

	private DecimalFormat format = null;

	/**
	 * One timer drives auto-repeat for both buttons. actionPerformed reads which button is still
	 * pressed to pick the direction.
	 */
	private Timer repeatTimer = new Timer(100, this); // To repeat the spinner buttons

	/**
	 * Shared by mouse auto-repeat and arrow-key repeat. It is reset to 0 on mouse release or exit
	 * and on key release.
	 */
	private int pressCount = 0; // Tracks count times pressed, to speedup event rate

	private LongRangeModel model;

	private String actionCommand;

	public SpinBox() {
		model = new LongRangeModel();
		field = new EditField();
		upButton = new ArrowButton(ArrowButton.UP);
		downButton = new ArrowButton(ArrowButton.DOWN);

		actionCommand = "VALUE_CHANGED";
		this.setLayout(new GridBagLayout());
		JPanel buttons = new JPanel(new GridBagLayout());
		buttons.add(upButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
						0, 0, 1, 0), 0, 0));
		buttons.add(downButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
		this.add(field, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
		this.add(buttons, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
		upButton.addActionListener(this);
		downButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {
		Object origin = event.getSource();
		// Step multiplier grows in blocks of five events. Counts 0-9 give 1 (4/5*5 is 0, so max
		// gives 1), counts 10-14 give 10, counts 15-19 give 15.
		int displacement = Math
				.max(1, pressCount / 5 * 5);
		// A direct click moves exactly one increment. Only timer ticks use the accelerated
		// displacement.
		if (origin instanceof JButton) {
			if (origin == downButton) {
				decrementBy(1);
			} else {
				incrementBy(1);
			}
		} else if (origin == repeatTimer) {
			// Increment or decrement depending on which button is pressed.
			if (upButton.getModel().isPressed()) {
				incrementBy(displacement);
				pressCount++;
			} else if (downButton.getModel().isPressed()) {
				decrementBy(displacement);
				pressCount++;
			}
		}

	}

	/**
	 * Sets the range before the value so the model can hold the value within the new bounds.
	 */
	public SpinBox(long value, long min, long max) {
		this();
		model.setLongMinimum(min);
		model.setLongMaximum(max);
		updateValue(value);
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(field.getFont());
		// Width is sized for the maximum with a sign and two extra digits. For max 255 the string
		// is "-25500". Negative minimums longer than the maximum are not covered.
		String max = "-" + model.getLongMaximum() + "00";
		int width = fm.stringWidth(max);
		int height = fm.getHeight();
		// Height is at least 25 pixels. The 20 extra pixels of width leave room for the arrow
		// column.
		height = Math.max(height + 4, 25);
		field.setPreferredSize(new Dimension(width, height));
		return new Dimension(width + 20, height);
	}

	public void updateMaximumSize() {
		FontMetrics fm = getFontMetrics(field.getFont());
		String max = "-" + model.getLongMaximum() + "00";
		int width = fm.stringWidth(max);
		int height = fm.getHeight();
		setMaximumSize(new Dimension(width * 2, height + 4));
	}

	public int getMinimum() {
		return model.getMinimum();
	}

	public void setMinimum(int minimum) {
		setMinimumValue(minimum);
	}

	/**
	 * @return Returns the min.
	 */
	public long getMinimumValue() {
		return model.getLongMinimum();
	}

	/**
	 * @param min
	 *            The min to set.
	 */
	public void setMinimumValue(long min) {
		// The current value is moved before the bound changes, so it fires a change event while
		// the old minimum is still in force.
		if (getLongValue() < min) {
			setCurrentValue(min);
		}
		model.setLongMinimum(min);
	}

	public int getMaximum() {
		return model.getMaximum();
	}

	/**
	 * @return Returns the max.
	 */
	public long getMaximumValue() {
		return model.getLongMaximum();
	}

	public void setMaximum(int maximum) {
		setMaximumValue(maximum);
	}

	/**
	 * @param max
	 *            The max to set.
	 */
	public void setMaximumValue(long max) {
		if (getLongValue() > max) {
			setCurrentValue(max);
		}
		// Clip max by increment amount
		max -= (max % increment);
		model.setLongMaximum(max);
	}

	/**
	 * @return Returns the increment.
	 */
	public int getIncrement() {
		return increment;
	}

	/**
	 * @param increment
	 *            The increment to set.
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

	public long getLongValue() {
		return model.getLongValue();
	}

	/**
	 * Sets or resets the value in the spin box.
	 * 
	 * @param value
	 *            The new value to be set to box.
	 */
	public void setValue(int value) {
		setIntValue(value);
	}

	public void setDecimalPlaces(int places) {
		decimalPlaces = places;
		if (format == null) {
			// The format is created lazily, so with places 0 the format stays null. updateValue
			// only formats when decimalPlaces is not 0.
			format = (DecimalFormat) NumberFormat.getNumberInstance();
			format.setGroupingUsed(false);
		}
		format.setMinimumFractionDigits(places);
		// Refreshes the text so it shows the new scaling without changing the stored long.
		updateValue(model.getLongValue());
	}

	/**
	 * Enables or disables the text field and both arrow buttons.
	 */
	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		field.setEnabled(state);
		upButton.setEnabled(state);
		downButton.setEnabled(state);
	}

	// Round a long value to the nearest increment based at the minValue
	private long roundToIncrement(long val) {
		// Round value to the nearest increment based on MinValue
		long rest = (val - model.getLongMinimum()) % increment;
		long newValue;
		if (rest > (increment / 2)) {
			newValue = val + (increment - rest);
		} else {
			newValue = val - rest;
		}
		return newValue;
	}

	// Increment value by the increment amount * 'multiple'.
	// Round value to the nearest increment based on MinValue
	private void incrementBy(int multiple) {
		long currentValue = getLongValue();
		// Drops the value to the grid point at or below it, then adds the steps. With min 0,
		// increment 5 and value 7, one step gives 5 + 5 = 10.
		long newValue = currentValue - ((currentValue - model.getLongMinimum()) % increment)
				+ (multiple * increment);
		updateValue(newValue);
	}

	// Decrement value by the increment amount * 'multiple'.
	// Round value to the nearest increment based on MinValue
	private void decrementBy(int multiple) {
		long currentValue = getLongValue();
		long rest = currentValue - model.getLongMinimum();
		// Lifts an off-grid value to the grid point above it before subtracting. With value 7 and
		// increment 5, it goes 10, then one step gives 5.
		if (rest % increment > 0) {
			currentValue += increment - (rest % increment);
		}
		long newValue = currentValue - (multiple * increment);
		updateValue(newValue);
	}

	public void setIntValue(int aValue) {
		updateValue(aValue);
	}

	public void setCurrentValue(long aValue) {
		updateValue(aValue);
	}

	public void updateValue(long aValue) {
		long oldVal = model.getLongValue();
		model.setLongValue(aValue);
		// With decimal places set, the long is shown divided by 10^places. For example, 1234 with
		// 2 places shows as 12.34.
		if (decimalPlaces == 0) {
			field.setText("" + model.getLongValue());
		} else {
			field.setText(format.format(model.getLongValue()
					/ Math.pow(10, (double) decimalPlaces)));
		}
		// don't fire an ActionEvent if the data didn't change
		if (oldVal != model.getLongValue()) {
			fireValueChanged();
		}
	}

	/**
	 * Removes an ActionListener. Passing in null does nothing. If the
	 * listenerList is null or does not contain the listener nothing is done.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		if ((listeners != null) && listeners.contains(listener)) {
			// Copy-on-write: the list is replaced, never changed in place. fireValueChanged can
			// then walk its snapshot without locking, even if listeners are added or removed
			// during dispatch.
			Vector v = (Vector) listeners.clone();
			v.removeElement(listener);
			listeners = v;
		}
	}

	/**
	 * Adds an ActionListener. If the listener is already registered, it won't
	 * be registered again.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public synchronized void addActionListener(ActionListener listener) {
		// A Vector is created only on the first add, and a duplicate add leaves the list
		// untouched.
		Vector v = listeners == null ? new Vector(2) : (Vector) listeners
				.clone();
		if (!v.contains(listener)) {
			v.addElement(listener);
			listeners = v;
		}
	}

	public void setActionCommand(String ac) {
		actionCommand = ac;
	}

	/** Call all the listeners telling them that a change has occurred */
	protected void fireValueChanged() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				actionCommand);
		if (listeners != null) {
			// Takes a local snapshot of the reference, because add and remove swap in a new Vector
			// rather than mutating it.
			Vector listenerList = listeners;
			int n = listenerList.size();
			for (int i = 0; i < n; i++) {
				ActionListener a = (ActionListener) listenerList.elementAt(i);
				a.actionPerformed(e);
			}
		}
	}

	// Non-public inner class.
	// Text field that displays and edits the value.
	class EditField extends JTextField {
		public EditField() {
			this.setText("0");
		}

		@Override
		public void processKeyEvent(KeyEvent e) {
			// All typed characters except backspace go through insertChar, which filters them. The
			// default insertion is never used for them.
			if (e.getID() == KeyEvent.KEY_TYPED) {
				char c = e.getKeyChar();
				if (c == KeyEvent.VK_BACK_SPACE) {
					super.processKeyEvent(e);
				} else {
					insertChar(c);
				}
			}
			// Handle arrow and page keys.
			else if (e.getID() == KeyEvent.KEY_PRESSED) {
				// Holding an arrow key reuses the mouse acceleration. Page keys move ten times as
				// far, and Ctrl+Page jumps to the limit.
				int displacement = Math.max(1, (pressCount++) / 5 * 5);
				switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
					incrementBy(displacement);
					break;
				case KeyEvent.VK_DOWN:
					decrementBy(displacement);
					break;
				case KeyEvent.VK_PAGE_UP:
					if (e.isControlDown()) {
						updateValue(model.getLongMaximum());
					} else {
						incrementBy(displacement * 10);
					}
					break;
				case KeyEvent.VK_PAGE_DOWN:
					if (e.isControlDown()) {
						updateValue(model.getLongMinimum());
					} else {
						decrementBy(displacement * 10);
					}
					break;
				default:
					super.processKeyEvent(e);
				}
			} else {
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					pressCount = 0;
				}
				super.processKeyEvent(e);
			}
		}

		private void insertChar(char c) {
			// A minus sign is always allowed here. A '.' is accepted only when decimal places are
			// set.
			boolean okKey = (c == '-' || (c == '.' && decimalPlaces != 0)
					|| (c >= '0' && c <= '9'));
			if (okKey) {
				String s = this.getText();
				String selectedText = this.getSelectedText();
				int pos = this.getCaretPosition();

				// Despite the names, these flags are true when the character may still be entered:
				// no '.' exists yet, or the selection being replaced contains one. A '-' is also
				// only allowed at position 0 when the minimum is negative.
				boolean decimalPresent = ((decimalPlaces > 0) && (s
						.indexOf('.') == -1 || ((selectedText != null) && (selectedText
						.indexOf('.') >= 0))));
				boolean minusPresent = ((getMinimum() < 0) && pos == 0 && (s
						.indexOf('-') == -1 || ((selectedText != null) && (selectedText
						.indexOf('-') >= 0))));

				boolean minusEntered = (c == '-' && !minusPresent);
				boolean decimalEntered = (c == '.' && !decimalPresent);

				if (!minusEntered && !decimalEntered) {
					// if selected text exists, replace it with
					// typed character
					if (selectedText != null) {
						final int selLen = selectedText.length();
						// Uses the outer field's selection start. It is the same component, since
						// this class is that field.
						int selStart = field.getSelectionStart();
						final String st1 = s.substring(0, selStart);
						final String st2 = s.substring(selStart + selLen);
						this.setText(st1 + c + st2);
						this.setCaretPosition(st1.length() + 1);
					}
					// otherwise, insert typed character into string
					else {
						final String st1 = s.substring(0, pos);
						final String st2 = s.substring(pos);
						this.setText(st1 + c + st2);
						this.setCaretPosition(pos + 1);
					}
				}

				// Keep field value from exceeding the max value.
				final long value = parseValue();
				if (value > getMaximumValue()) {
					updateValue(roundToIncrement(value));
				}
			}
		}

		@Override
		public void processFocusEvent(FocusEvent e) {
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				// Leaving the field commits the typed text, snapped to the increment grid, through
				// the model's clamping.
				updateValue(roundToIncrement(parseValue()));
			}
			super.processFocusEvent(e);
		}

		// Make sure that the entered value returns a valid integer value.
		private long parseValue() {
			long value = 0;
			String s = getText();
			try {
				if (decimalPlaces != 0) {
					// Text is parsed as a float and scaled to the stored long, rounding half away
					// from zero. For example, "1.25" with 2 places gives 125. Float precision can
					// be off for large values.
					float f = Float.valueOf(s).floatValue();
					double factor = Math.pow(10, decimalPlaces);
					// compute the corresponding integer value
					double dValue = f * factor
							+ (f >= 0 ? .5 : -.5);
					value = (long) dValue;
				} else {
					value = Long.parseLong(s);
				}
			} catch (NumberFormatException nfe) {
				// Text that cannot be parsed, including an empty field, falls back to the minimum.
				value = model.getLongMinimum();
			}
			return value;
		}
	}

	// Non-public inner class.
	// Arrow button used for up arrow or down arrow.
	private class ArrowButton extends JButton {
		public static final int UP = 0;

		public static final int DOWN = 1;

		public static final int LEFT = 2;

		public static final int RIGHT = 3;

		private int direction = UP;

		public ArrowButton(int dir) {
			// The size always comes from the up-arrow icon, so all directions are assumed to share
			// its dimensions.
			ImageIcon icon = resources.getIcon("upArrow");
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			this.setPreferredSize(new Dimension(w + 9, h));
			this.setFocusPainted(false);
			ImageIcon upIcon = null;
			ImageIcon downIcon = null;
			ImageIcon upRollIcon = null;

			switch (dir) {
			case UP:
				upIcon = resources.getIcon("upArrow");
				downIcon = resources.getIcon("upArrowPress");
				upRollIcon = resources.getIcon("upArrowRoll");
				break;
			case DOWN:
				upIcon = resources.getIcon("downArrow");
				downIcon = resources.getIcon("downArrowPress");
				upRollIcon = resources.getIcon("downArrowRoll");
				break;
			case LEFT:
				upIcon = resources.getIcon("leftArrow");
				downIcon = resources.getIcon("leftArrowPress");
				upRollIcon = resources.getIcon("leftArrowRoll");
				break;
			case RIGHT:
				upIcon = resources.getIcon("rightArrow");
				downIcon = resources.getIcon("rightArrowPress");
				upRollIcon = resources.getIcon("rightArrowRoll");
				break;
			default:
				upIcon = resources.getIcon("upArrow");
				downIcon = resources.getIcon("upArrowPress");
				upRollIcon = resources.getIcon("upArrowRoll");
				break;
			}
			super.setIcon(upIcon);
			super.setPressedIcon(downIcon);
			super.setRolloverIcon(upRollIcon);
		}

		@Override
		public void processMouseEvent(MouseEvent e) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (e.isControlDown()) {
					// Ctrl+click sets the value to 0, subject to the model's range, and does not
					// pass the press on to the button.
					updateValue(0);
					return;
				} else {
					// Start auto-increment/decrement in 500 ms
					repeatTimer.setInitialDelay(500);
					repeatTimer.setRepeats(true);
					repeatTimer.start();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
			case MouseEvent.MOUSE_EXITED:
				// Turn off auto increment/decrement
				repeatTimer.stop();
				pressCount = 0;
				break;
			case MouseEvent.MOUSE_ENTERED:
				if (getModel().isPressed()) {
					// Re-entering while still pressed resumes repeating at once, without the 500
					// ms start delay.
					repeatTimer.setInitialDelay(0); // Start immediately
					repeatTimer.start();
				}
				break;
			}
			super.processMouseEvent(e);
		}

	}
}

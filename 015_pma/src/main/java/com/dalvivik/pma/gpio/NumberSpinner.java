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
import java.text.ParsePosition;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.LongRangeModel;

public class NumberSpinner extends JPanel implements ActionListener
{
	private LocalizedStrings resources = new LocalizedStrings('e',
		"com.dalvivik.pma.resources.GpioConfigManager");

	private SpinnerField valueField = new SpinnerField(this);

	private ArrowButton upButton = new ArrowButton(this, ArrowButton.UP);

	private ArrowButton downButton = new ArrowButton(this, ArrowButton.DOWN);

	private int decimalPlaces = 0;

	private transient Vector listeners;

	private int step = 1;

	private DecimalFormat formatter = null;

	private Timer repeatTimer = new Timer(100, this);

	private int repeatCount = 0;

	private LongRangeModel model = new LongRangeModel();

	private String actionCommand = "VALUE_CHANGED";

	public NumberSpinner()
	{
		// Default range is the full int range, starting at 0.
		this(0, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public NumberSpinner(final long value, final long minimum, final long maximum)
	{
		// Size the text field for a wide value.
		valueField.setText("-" + maximum + "00");
		// Layout the actual spinner:
		setLayout(new GridBagLayout());
		add(valueField, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(upButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
		add(downButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// Set the size of the JPanel:
		Dimension dFrnt = valueField.getPreferredSize(), dBtn = upButton.getPreferredSize();
		// The width fits field plus button; the height fits two stacked buttons and a one-pixel
		// gap.
		setPreferredSize(new Dimension((int)(dFrnt.width + dBtn.width), dBtn.height * 2 + 1));

		// Set minimum, maximum, value.
		model.setMinimumLong(minimum);
		model.setMaximumLong(maximum);
		applyValue(value);

		upButton.addActionListener(this);
		downButton.addActionListener(this);
	}

	/**
	 * Handle button clicks and the auto-repeat timer.
	 */
	public void actionPerformed(final ActionEvent e)
	{
		Object source = e.getSource();
		// Acceleration: 1 step for the first 4 repeats, then 5, 10 and so on; for example
		// repeatCount 12 gives 10 steps.
		int steps = Math.max(1, 5 * (repeatCount / 5));
		if (source instanceof JButton)
		{
			if (source == downButton)
				stepDown(1);
			else
				stepUp(1);
		}
		// Handle timer events that result from held buttons:
		else if (source == repeatTimer)
		{
			// Timer ticks step only while a button is held down; repeatCount grows only on those
			// ticks.
			if (upButton.getModel().isPressed())
			{
				stepUp(steps);
				repeatCount++;
			}
			else if (downButton.getModel().isPressed())
			{
				stepDown(steps);
				repeatCount++;
			}
		}
	}

	public void lockSize()
	{
		setMaximumSize(this.getPreferredSize());
	}

	public int getMinimum()
	{
		return (int)model.getMinimum();
	}

	public void setMinimum(final int minimum)
	{
		setMinimumValue(minimum);
	}

	public long getMinimumValue()
	{
		return model.getMinimumLong();
	}

	public void setMinimumValue(final long minimumValue)
	{
		// If the current value will be out of bounds, correct it.
		if (getValueLong() < minimumValue)
			setValueLong(minimumValue);
		model.setMinimumLong(minimumValue);
	}

	public int getMaximum()
	{
		return (int)model.getMaximum();
	}

	public long getMaximumValue()
	{
		return model.getMaximumLong();
	}

	public void setMaximum(final int maximum)
	{
		setMaximumValue(maximum);
	}

	public void setMaximumValue(final long maximumValue)
	{
		// If the current value will be out of bounds, correct it.
		if (getValueLong() > maximumValue)
			setValueLong(maximumValue);
		// Truncate maximumValue to a multiple of step.
		model.setMaximumLong(maximumValue - maximumValue % step);
	}

	public int getStep()
	{
		return this.step;
	}

	public void setStep(final int step)
	{
		// A step of 0 makes the % operations in the step helpers throw ArithmeticException.
		this.step = step;
	}

	public int getValue()
	{
		return getIntValue();
	}

	public int getIntValue()
	{
		return model.getValue();
	}

	public long getValueLong()
	{
		return model.getLongValue();
	}

	public void setValue(final int value)
	{
		setValueInt(value);
	}

	public void setDecimalPlaces(final int places)
	{
		this.decimalPlaces = places;

		if (formatter == null)
			formatter = (DecimalFormat)NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(places);

		applyValue(model.getLongValue());
	}

	public void setEnabled(final boolean b)
	{
		super.setEnabled(b);
		this.valueField.setEnabled(b);
		this.upButton.setEnabled(b);
		this.downButton.setEnabled(b);
	}

	/**
	 * Increase or decrease value to nearest step.
	 */
	private long roundToStep(final long value)
	{
		// Calculate modulo of value.
		long step_up = (value - model.getMinimumLong()) % step;
		long step_down;
		// If the remainder is larger than half a step, the value is stepped up,
		// otherwise shifted down.
		if (step_up > (step / 2))
			step_down = value + (step - step_up);
		else
			// Otherwise lower to nearest.
			step_down = value - step_up;
		return step_down;
	}

	private void stepUp(final int factor)
	{
		// Cache current value.
		long tmp = getValueLong();
		// Round the value down to a step.
		tmp -= (tmp - model.getMinimumLong()) % step;
		tmp += (step * factor);
		applyValue(tmp);
	}

	private void stepDown(final int factor)
	{
		// Cache current value.
		long tmp = getValueLong();
		// Get modulo.
		long mod = tmp - model.getMinimumLong();
		// If the modulo is above zero, extend up to nearest step.
		if (((mod) % step) > 0)
			tmp += (step - (mod) % step);
		tmp -= (step * factor);
		applyValue(tmp);
	}

	public void setValueInt(final int value)
	{
		applyValue((long)value);
	}

	public void setValueLong(final long value)
	{
		applyValue(value);
	}

	public void applyValue(final long value)
	{
		// Displays the model's value after the model has stored it, then notifies listeners on
		// every set, including ones made while typing.
		model.setLongValue(value);
		if (this.decimalPlaces == 0)
			valueField.setText("" + model.getLongValue());
		else
			valueField.setText(formatter.format(model.getLongValue() / Math.pow(10.0,
				this.decimalPlaces)));

		fireActionPerformed();
	}

	/**
	 * Removes an <code>ActionListener</code>.
	 * 
	 * @param l the listener to remove
	 */
	public synchronized void removeActionListener(final ActionListener l)
	{
		// Listener lists are copied on change, so firing can iterate without locking.
		if (listeners != null && listeners.contains(l))
		{
			Vector v = (Vector)listeners.clone();
			v.removeElement(l);
			listeners = v;
		}
	}

	/**
	 * Adds an <code>ActionListener</code>. The <code>ActionListener</code>
	 * will receive an <code>ActionEvent</code> whenever the value is set.
	 * 
	 * @param l the <code>ActionListener</code> that will receive
	 *            <code>ActionEvent</code>s from the spinner
	 */
	public synchronized void addActionListener(final ActionListener l)
	{
		Vector v = listeners == null ? new Vector(2) : (Vector)listeners.clone();
		if (!v.contains(l))
		{
			v.addElement(l);
			listeners = v;
		}
	}

	/**
	 * Sets the action command for the <code>ActionEvents</code> sent to the
	 * action listeners.
	 * 
	 * @param command the string used to set the action command.
	 */
	public void setActionCommand(final String command)
	{
		actionCommand = command;
	}

	/**
	 * Notifies all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireActionPerformed()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
		if (listeners != null)
		{
			Vector targets = listeners;
			int size = targets.size();
			for (int i = 0; i < size; i++)
				((ActionListener)targets.elementAt(i)).actionPerformed(e);
		}
	}

	static class SpinnerField extends JTextField
	{
		private final NumberSpinner owner;

		public SpinnerField(final NumberSpinner owner)
		{
			this.owner = owner;
			this.setText("0");
		}

		public void processKeyEvent(final KeyEvent e)
		{
			if (e.getID() == KeyEvent.KEY_TYPED)
			{
				char c = e.getKeyChar();
				// Handle backspace events specially:
				if (c == KeyEvent.VK_BACK_SPACE)
				{
					super.processKeyEvent(e);
					return;
				}
				// Insert the appropriate character(s):
				insertChar(c);
			}
			else if (e.getID() == KeyEvent.KEY_PRESSED)
			{
				// The following lines will multiply the scrolling speed based
				// on how long an
				// arrow key has been held down.
				int steps = Math.max(1, 5 * (owner.repeatCount++ / 5));

				switch (e.getKeyCode())
				{
					case KeyEvent.VK_UP:
						owner.stepUp(steps);
						break;
					case KeyEvent.VK_DOWN:
						owner.stepDown(steps);
						break;
					case KeyEvent.VK_PAGE_UP:
						// If the control key was pressed, jump to the
						// highest available value:
						if (e.isControlDown())
							owner.applyValue(owner.model.getMaximumLong());
						else
							owner.stepUp(steps * 10);
						break;
					case KeyEvent.VK_PAGE_DOWN:
						// If the control key was pressed, lower down to the
						// lowest available value:
						if (e.isControlDown())
							owner.applyValue(owner.model.getMinimumLong());
						else
							owner.stepDown(steps * 10);
						break;
					default:
						super.processKeyEvent(e);
				}
			}
			else
			{
				// If the key was released, reset the acceleration value:
				if (e.getID() == KeyEvent.KEY_RELEASED)
					owner.repeatCount = 0;
				super.processKeyEvent(e);
			}
		}

		private void insertChar(final char c)
		{
			// Accepts only digits, '-' and, when decimal places are set, '.'; other typed keys are
			// consumed and dropped.
			if ((c == '-') || (c == '.' && owner.decimalPlaces != 0) || (c >= '0' && c <= '9'))
			{
				String s = getText(), sel = getSelectedText();
				int pos = getCaretPosition();
				boolean floatPossible = owner.decimalPlaces > 0 && (s.indexOf('.') == -1
					|| (sel != null && sel.indexOf('.') >= 0))
					? true
					: false;
				boolean signPossible = owner.getMinimum() < 0 && pos == 0
					&& (s.indexOf('-') == -1 || (sel != null && sel.indexOf('-') >= 0)) ? true
					: false;
				// After these two lines each flag is false only when the typed character is that
				// symbol and is not allowed here.
				signPossible = (c == '-' && !signPossible) ? false : true;
				floatPossible = (c == '.' && !floatPossible) ? false : true;
				// If this character is allowed here, insert it:
				if (signPossible && floatPossible)
					if (sel != null)
					{
						int selLen = sel.length();
						int beginText = owner.valueField.getSelectionStart();
						String temp1 = s.substring(0, beginText);
						String temp2 = s.substring(beginText + selLen);
						setText(temp1 + c + temp2);
						setCaretPosition(temp1.length() + 1);
					}
					else
					{
						String temp1 = s.substring(0, pos);
						String temp2 = s.substring(pos);
						setText(temp1 + c + temp2);
						setCaretPosition(pos + 1);
					}
				// Apply the typed value if it exceeds the maximum:
				long val = parseValue();
				// Only values over the maximum are applied at once; others wait for focus loss.
				if (val > owner.getMaximumValue())
				{
					val = owner.roundToStep(val);
					owner.applyValue(val);
				}
			}
		}

		public void processFocusEvent(final FocusEvent e)
		{
			if (e.getID() == FocusEvent.FOCUS_LOST)
			{
				// Apply the typed value, rounded to the
				// nearest step.
				long val = parseValue();
				// On leaving the field the typed text is parsed, rounded to a step and applied.
				val = owner.roundToStep(val);
				owner.applyValue(val);
			}
			super.processFocusEvent(e);
		}

		private long parseValue()
		{
			long val = 0L;
			String text = getText();

			try
			{
				if (owner.decimalPlaces != 0)
				{
					// Parsed as float, so long fixed-point values lose precision beyond about 7
					// digits.
					double dbl;
					try
					{
						dbl = Float.valueOf(text).floatValue();
					}
					catch (NumberFormatException nfe)
					{
						// Text shown by the formatter may carry locale separators.
						dbl = parseFormatted(text);
					}
					dbl *= Math.pow(10, owner.decimalPlaces);
					val = (long)(dbl + (dbl >= 0 ? 0.5 : -0.5));
				}
				else
					val = Long.parseLong(text);
			}
			catch (NumberFormatException exc)
			{
				// If a parse error occurred, use the minimum value.
				val = owner.model.getMinimumLong();
			}
			return val;
		}

		private double parseFormatted(final String text)
		{
			String t = text.trim();
			ParsePosition pp = new ParsePosition(0);
			Number n = owner.formatter.parse(t, pp);
			if (n == null || pp.getIndex() != t.length())
				throw new NumberFormatException(text);
			return n.doubleValue();
		}
	}

	private static class ArrowButton extends JButton
	{
		public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;

		private int direction;

		private final NumberSpinner owner;

		public ArrowButton(final NumberSpinner owner, final int direction)
		{
			this.owner = owner;
			// The direction field is always UP, while the icons follow the direction argument.
			this.direction = UP;

			ImageIcon img = owner.resources.getImageIcon("upArrow");
			// The size always comes from the up-arrow image, whatever the direction.
			setPreferredSize(new Dimension(img.getIconWidth() + 7, img.getIconHeight()));

			ImageIcon down, press, expose;
			// Set the appropriate image to the button:
			setFocusPainted(false);
			switch (direction)
			{
				case DOWN:
					down = owner.resources.getImageIcon("downArrow");
					press = owner.resources.getImageIcon("downArrowPress");
					expose = owner.resources.getImageIcon("downArrowRoll");
					break;
				case LEFT:
					down = owner.resources.getImageIcon("leftArrow");
					press = owner.resources.getImageIcon("leftArrowPress");
					expose = owner.resources.getImageIcon("leftArrowRoll");
					break;
				case RIGHT:
					down = owner.resources.getImageIcon("rightArrow");
					press = owner.resources.getImageIcon("rightArrowPress");
					expose = owner.resources.getImageIcon("rightArrowRoll");
					break;
				case UP:
				default:
					down = owner.resources.getImageIcon("upArrow");
					press = owner.resources.getImageIcon("upArrowPress");
					expose = owner.resources.getImageIcon("upArrowRoll");
					break;
			}
			super.setIcon(down);
			super.setPressedIcon(press);
			super.setRolloverIcon(expose);
		}

		public boolean isFocusTraversable()
		{
			// Buttons take no focus, so the text field keeps focus while the buttons are clicked.
			return false;
		}

		public void processMouseEvent(final MouseEvent e)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_PRESSED:
					// If the control key is down, jump to zero:
					if (e.isControlDown())
					{
						// Ctrl-click jumps to zero without starting the repeat timer.
						owner.applyValue(0L);
						return;
					}
					// Start the auto-repeat timer:
					owner.repeatTimer.setInitialDelay(500);
					owner.repeatTimer.setRepeats(true);
					owner.repeatTimer.start();
					break;
				case MouseEvent.MOUSE_RELEASED:
				case MouseEvent.MOUSE_EXITED:
					// Stop the spin on release:
					owner.repeatTimer.stop();
					owner.repeatCount = 0;
					break;
				case MouseEvent.MOUSE_ENTERED:
					if (getModel().isPressed())
					{
						// Resume repeating without delay:
						owner.repeatTimer.setInitialDelay(0);
						owner.repeatTimer.start();
					}
				default:
			}
			super.processMouseEvent(e);
		}
	}

}

/*
 * Edits an integer held in a DefaultBoundedRangeModel, which clamps it to minimum and maximum, and
 * shows it divided by 10 to the power of decimals, so with two decimals 1234 reads "12.34". Arrow
 * and page keys and the scroll bar move it by step, snapping to the grid of minimum plus multiples
 * of step. Typed text reaches the model only on a step or when focus is lost. Each setDisplayValue
 * notifies the listeners with "VALUE_CHANGED".
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * A spinner control used in a compact panel to edit a numeric value.
 */

@SuppressWarnings("serial")
public class NumberSpinner extends JPanel {

	private SpinScrollBar scrollBar = new SpinScrollBar(this);
	private SpinTextField textField = new SpinTextField(this);

	private int decimals = 0;
	/**
	 * Copy-on-write: add and remove swap in a modified clone, so fireValueChanged iterates the
	 * reference it read without locking.
	 */
	private transient Vector listeners;

	/**
	 * A new model has minimum 0, maximum 100 and value 0, so values clamp to 0..100 until the
	 * limits are set.
	 */
	private DefaultBoundedRangeModel rangeModel = new DefaultBoundedRangeModel();
	private int step = 1;
	private DecimalFormat format = null;

	public NumberSpinner(int value, int min, int max) {
		this();
		rangeModel.setMinimum(min);
		rangeModel.setMaximum(max);
		setDisplayValue(value);
	}

	public NumberSpinner() {
		super();
		setLayout(new BorderLayout());
		add(scrollBar, BorderLayout.EAST);
		add(textField, BorderLayout.CENTER);
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textField.getFont());
		// Room for a sign, the maximum and two more digits, e.g. "-10000" for a maximum of 100;
		// also sets the text field's preferred size.
		int w = fm.stringWidth("-" + rangeModel.getMaximum() + "00");
		int h = Math.max((fm.getHeight() + 4), 25);
		textField.setPreferredSize(new Dimension(w, h));
		w += scrollBar.getPreferredSize().width;
		return new Dimension(w, h);
	}

	public void updateMaximumSize() {
		FontMetrics fm = getFontMetrics(textField.getFont());
		int w = fm.stringWidth("-" + rangeModel.getMaximum() + "00");
		int h = fm.getHeight() + 4;
		Dimension dim = new Dimension((w * 2), h);
		setMaximumSize(dim);
	}

	public int getMinimum() {
		return rangeModel.getMinimum();
	}

	public void setMinimum(int min) {
		rangeModel.setMinimum(min);
	}

	public int getMaximum() {
		return rangeModel.getMaximum();
	}

	public void setMaximum(int max) {
		// Rounds toward zero to a multiple of the current step: 105 with step 10 gives 100, -15
		// gives -10. Set the step first; a step of 0 throws ArithmeticException.
		int roundMax = max - (max % step);
		rangeModel.setMaximum(roundMax);
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int readValue() {
		return getValue2();
	}

	public int getValue2() {
		return rangeModel.getValue();
	}

	public void setValueAlt(int value) {
		setValue2(value);
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
		if (format == null) {
			// Locale.ROOT keeps the separator '.', matching what the text field accepts and
			// Double.valueOf parses.
			format = (DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.ROOT);
			format.setGroupingUsed(false);
		}
		format.setMinimumFractionDigits(decimals);
		setDisplayValue(rangeModel.getValue());
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		scrollBar.setEnabled(enable);
		textField.setEnabled(enable);
	}

	private int roundToStep(int value) {
		// A remainder over half a step rounds up: with minimum 0 and step 5, 13 becomes 15, 12
		// becomes 10, and -3, below the minimum, becomes 0.
		int diff = value - rangeModel.getMinimum();
		int off = diff % step;
		if (off > (step / 2)) {
			value += step - off;
		} else {
			value -= off;
		}
		return value;
	}

	private void stepUp(int delta) {
		// Starts from the text, so uncommitted typing is the base: with minimum 0 and step 5, 13
		// drops to 10, then rises to 15.
		int value = textField.parseValue();
		int off = (value - rangeModel.getMinimum()) % step;
		value -= off;
		value += (step * delta);
		setDisplayValue(value);
	}

	private void stepDown(int delta) {
		int value = textField.parseValue();
		int off = (value - rangeModel.getMinimum()) % step;
		// Off-grid values are first raised, so 13 goes to 15 and then down to 10.
		if ((off % step) > 0) {
			value += step - (off % step);
		}
		value -= (step * delta);
		setDisplayValue(value);
	}

	public void setValue2(int value) {
		setDisplayValue(value);
	}

	public void setDisplayValue(int value) {
		// The text shows the clamped value, and listeners fire even when nothing changed.
		rangeModel.setValue(value);
		if (decimals == 0) {
			textField.setText("" + rangeModel.getValue());
		} else {
			double val = rangeModel.getValue();
			double divisor = Math.pow(10.0, decimals);
			textField.setText(format.format(val / divisor));
		}
		fireValueChanged();
	}

	public synchronized void removeActionListener(ActionListener l) {
		if ((listeners != null) && listeners.contains(l)) {
			@SuppressWarnings("unchecked")
			Vector<ActionListener> v = (Vector<ActionListener>) listeners
					.clone();
			v.removeElement(l);
			listeners = v;
		}
	}

	public synchronized void addActionListener(ActionListener l) {
		Vector<ActionListener> v = listeners == null ? new Vector<ActionListener>(
				2) : (Vector<ActionListener>) listeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			listeners = v;
		}
	}

	protected void fireValueChanged() {
		ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"VALUE_CHANGED");
		if (listeners != null) {
			Vector<ActionListener> v = listeners;
			int cnt = v.size();
			for (int i = 0; i < cnt; i++) {
				ActionListener l = v.elementAt(i);
				l.actionPerformed(ev);
			}
		}
	}

	static class SpinScrollBar extends JScrollBar {
		private final NumberSpinner owner;

		public SpinScrollBar(NumberSpinner owner) {
			super(JScrollBar.VERTICAL, 0, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
			this.owner = owner;
		}

		public void setValue(int value) {
			// For a vertical bar a smaller value means the up arrow; any other value, equal
			// included, steps down.
			if (value < getValue()) {
				owner.stepUp(1);
			} else {
				owner.stepDown(1);
			}
			if (value == Integer.MIN_VALUE || value == Integer.MAX_VALUE) {
				super.setValue(0);
			}
		}

	}

	static class SpinTextField extends JTextField {
		private final NumberSpinner owner;

		public SpinTextField(NumberSpinner owner) {
			this.owner = owner;
			setText("0");
		}

		public void processKeyEvent(KeyEvent ev) {
			if (ev.getID() == KeyEvent.KEY_TYPED) {

				char c = ev.getKeyChar();

				// Typed characters other than backspace are not passed on, so only acceptChar
				// inserts them.
				if (c != '\b') {
					acceptChar(c);
				} else {
					super.processKeyEvent(ev);
				}

			} else if (ev.getID() == KeyEvent.KEY_PRESSED) {

				int code = ev.getKeyCode();

				switch (code) {

				case KeyEvent.VK_UP:
					owner.stepUp(1);
					break;

				case KeyEvent.VK_DOWN:
					owner.stepDown(1);
					break;

				case KeyEvent.VK_PAGE_UP:
					if (ev.isControlDown()) {
						owner.setDisplayValue(owner.rangeModel.getMaximum());
					} else {
						owner.stepUp(10);
					}
					break;

				case KeyEvent.VK_PAGE_DOWN:
					if (ev.isControlDown()) {
						owner.setDisplayValue(owner.rangeModel.getMinimum());
					} else {
						owner.stepDown(10);
					}
					break;

				default:
					super.processKeyEvent(ev);
					break;
				}

			} else {
				super.processKeyEvent(ev);
			}
		}

		private void acceptChar(char keyChar) {
			/**
			 * 
			 * Carefully process typed characters, accepting only legal values
			 * for the control.
			 * 
			 */

			boolean accept = false;
			// '&&' binds tighter than '||', so '.' counts only with nonzero decimals.
			accept = (keyChar == '-' || keyChar == '.' && owner.decimals != 0
					|| keyChar >= '0' && keyChar <= '9');

			if (accept) {

				String s = getText();
				String highlightedText = getSelectedText();

				int caretPosition = getCaretPosition();

				boolean decimalAllowed = true;
				if (owner.decimals > 0) {
					int decimalPos = s.indexOf('.');
					if (decimalPos == -1)
						decimalAllowed = true;
					else if (highlightedText != null
							&& highlightedText.indexOf('.') >= 0)
						decimalAllowed = true;
					else
						decimalAllowed = false;
				} else {
					decimalAllowed = false;
				}

				boolean negativeAllowed = true;
				// '-' needs a negative minimum and the caret at 0; like '.', it must be absent or
				// inside the selection.
				if (owner.getMinimum() < 0 && caretPosition == 0) {
					int decimalPos = s.indexOf('-');
					if (decimalPos == -1)
						negativeAllowed = true;
					else if (highlightedText != null
							&& highlightedText.indexOf('-') >= 0)
						negativeAllowed = true;
					else
						negativeAllowed = false;
				} else {
					negativeAllowed = false;
				}

				// Allow `-' and `.' if it's not already there, or highlighted
				// by user. Otherwise they're rejected.

				if (keyChar == '-') {
					if (negativeAllowed)
						accept = true;
					else
						accept = false;
				}

				if (keyChar == '.') {
					if (decimalAllowed)
						accept = true;
					else
						accept = false;
				}

				if (accept) {

					// Type over the highlighted text.

					if (highlightedText != null) {

						int cursorPos2 = owner.textField.getSelectionStart();
						int len = highlightedText.length();
						String newText = "";

						String beforeSelection = s.substring(0, cursorPos2);
						String afterSelection = s.substring(cursorPos2 + len);
						newText = beforeSelection + keyChar + afterSelection;
						setText(newText);
						setCaretPosition(beforeSelection.length() + 1);

					} else {

						String beforeCaret = s.substring(0, caretPosition);
						String afterCaret = s.substring(caretPosition);
						String newText = beforeCaret + keyChar + afterCaret;
						setText(newText);
						setCaretPosition(caretPosition + 1);
					}
				}

			}
		}

		public void processFocusEvent(FocusEvent ev) {
			if (ev.getID() == FocusEvent.FOCUS_LOST) {
				// With one decimal, minimum 0 and step 5, "1.3" parses to 13, rounds to 15 and
				// redisplays as "1.5".
				int value = parseValue();
				owner.setDisplayValue(owner.roundToStep(value));
			}
			super.processFocusEvent(ev);
		}

		private int parseValue() {
			int result = 0;
			String s = getText();
			try {
				if (owner.decimals != 0) {
					double dbl = Double.valueOf(s).doubleValue();
					dbl *= Math.pow(10.0, owner.decimals);
					// Rounds half away from zero, so "-0.25" with one decimal becomes -3.
					result = (int) (dbl + (dbl >= 0.0 ? 0.5 : -0.5));
				} else {
					result = Integer.parseInt(s);
				}
			} catch (NumberFormatException nfe) {
				// Text such as "" or "-" falls back to the current model value.
				result = owner.rangeModel.getValue();
			}
			return result;
		}

	}
}

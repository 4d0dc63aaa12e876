/*
 * Holds an integer in a DefaultBoundedRangeModel and shows it in a text field beside a vertical
 * scroll bar that is used only for its arrows. Arrow clicks and the Up, Down and Page keys move
 * the value by the increment, aligned to steps counted from the minimum. Typed text is filtered to
 * digits, one minus and one dot, and is parsed, rounded to a step and applied when the field loses
 * focus. Every change goes through applyValue, which lets the model clamp the value to its range,
 * rewrites the text (scaled down by 10^decimalPlaces for display) and notifies the action
 * listeners.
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
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * Integer spinner made of a text field and an arrow scroll bar.<br>
 * Supports negative values, minimum/maximum limits, a step increment<br>
 * and display with a fixed number of decimal places.<br>
 */

public class IntSpinner extends JPanel {

	private SpinScrollBar scrollBar = new SpinScrollBar(this);
	private SpinTextField textField = new SpinTextField(this);
	private int decimalPlaces = 0;
	/**
	 * Copy-on-write list: add and remove replace the vector instead of editing it, so a dispatch
	 * already under way keeps iterating its own snapshot.
	 */
	private transient Vector listeners;
	private DefaultBoundedRangeModel model = new DefaultBoundedRangeModel();
	private int increment = 1;
	private DecimalFormat format = null;

	public IntSpinner() {
		super();
		setLayout(new BorderLayout());
		add(this.scrollBar, BorderLayout.EAST);
		add(this.textField, BorderLayout.CENTER);
	}


	public IntSpinner(int initialValue, int min, int max) {
		this();
		model.setMinimum(min);
		model.setMaximum(max);
		applyValue(initialValue);
	}


	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textField.getFont());
		// Width is measured on the maximum with a leading minus and two extra digits, such as
		// "-99900" for a maximum of 999. Height is at least 25 pixels.
		int w = fm.stringWidth("-"+Integer.toString(model.getMaximum())+"00");
		int h = Math.max(fm.getHeight() + 4, 25);
		textField.setPreferredSize(new Dimension(w, h));
		w += scrollBar.getPreferredSize().width;
		return new Dimension (w, h);
	}

	public void updateMaximumSize() {

		FontMetrics fm = getFontMetrics(textField.getFont());
		int w = fm.stringWidth("-"+Integer.toString(model.getMaximum())+"00");
		int h = fm.getHeight() + 4;
		setMaximumSize(new Dimension (2*w, h));
	}

	public int getMinimum() {
		return model.getMinimum();
	}


	public void setMinimum(int val) {
		// The raised value is applied first so that the text field and listeners see it; the model
		// on its own would adjust its value without updating the text.
		if (getModelValue() < val) applyValue(val);
		model.setMinimum(val);
	}


	public int getMaximum() {
		return model.getMaximum();
	}


	public void setMaximum(int val) {
		// Rounds down to a multiple of the increment in effect at the time of the call, so 97 with
		// increment 5 becomes 95.
		val = val - (val % increment);
		model.setMaximum(val);
	}


	public int getIncrement() {
		return increment;
	}


	public void setIncrement(int val) {
		increment = val;
	}


	public int getCurrent() {
		return getModelValue();
	}


	public int getModelValue() {
		return model.getValue();
	}


	public void assignValue(int val) {
		setCurrent(val);
	}


	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
		// Locale.ROOT fixes the dot as the decimal separator, which is what parseValue's
		// Double.valueOf expects back. Grouping is turned off so the text stays parseable.
		if (this.format == null) this.format = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ROOT);
		this.format.setGroupingUsed(false);
		this.format.setMinimumFractionDigits(decimalPlaces);
		applyValue(model.getValue());
	}


	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		scrollBar.setEnabled(enabled);
		textField.setEnabled(enabled);
	}


	/**
	 * Rounds to the nearest step counted from the minimum, with exact halves going down: with
	 * minimum 0 and increment 5, 13 gives 15 and 12 gives 10. Java's remainder keeps the sign of
	 * val minus the minimum, so below the minimum rem is negative and val moves up, and -3 gives
	 * 0.
	 */
	private int roundToStep(int val) {
		int rem = (val - model.getMinimum()) % increment;
		if (rem > increment/2) {
			val = val + (increment - rem);
		} else {
			val = val - rem;
		}
		return val;
	}

	/**
	 * Snaps down to the step at or below the typed value, then adds the units: 13 with minimum 0,
	 * increment 5 and one unit gives 10 + 5 = 15.
	 */
	private void stepUp(int units) {
		int val = this.textField.parseValue();
		int rem = (val - model.getMinimum()) % increment;
		val = val - rem + units * increment;
		applyValue(val);
	}

	/**
	 * Snaps up to the step at or above the typed value, then subtracts the units: 13 becomes 15
	 * and then 10, while 10 goes straight to 5.
	 */
	private void stepDown(int units) {
		int val = this.textField.parseValue();
		int rem = (val - model.getMinimum());
		if (rem % increment > 0) val += (increment-rem%increment);
		val = val - units * increment;
		applyValue(val);
	}


	public void setCurrent(int val) {
		applyValue(val);
	}

	public void applyValue(int val) {
		// The model forces the value between its minimum and maximum, so the text shows the
		// clamped value, which may differ from val. With two decimal places, 1234 is shown as
		// "12.34".
		model.setValue(val);
		if (decimalPlaces == 0) {
			textField.setText("" + model.getValue());
		} else {
			textField.setText(this.format.format(model.getValue()/Math.pow(10, decimalPlaces)));
		}
		fireValueChanged();
	}


	public synchronized void removeActionListener(ActionListener l) {
		if ((listeners != null) && listeners.contains(l)) {
			Vector v = (Vector)listeners.clone();
			v.removeElement(l);
			listeners = v;
		}
	}


	public synchronized void addActionListener(ActionListener l) {
		Vector v = listeners == null ? new Vector(2) : (Vector)listeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			listeners = v;
		}
	}


	protected void fireValueChanged() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_FIRST, "VALUE_CHANGED");
		if (listeners != null) {
			Vector targets = listeners;
			int cnt = targets.size();
			for (int i = 0; i < cnt; i++) {
				((ActionListener)targets.elementAt(i)).actionPerformed(e);
			}
		}
	}


	static class SpinScrollBar extends JScrollBar {

		private final IntSpinner spinner;

		public SpinScrollBar(IntSpinner s) {
			// Covers the full int range with value 0 and extent 1, so the arrows always have room
			// to move in either direction.
			super(JScrollBar.VERTICAL, 0, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
			this.spinner = s;
		}

		/**
		 * The bar's own value is never changed here except at the int limits, so it stays near 0
		 * and each call only signals a direction. On a vertical bar the up arrow lowers the value,
		 * so a smaller newValue means step up.
		 */
		public void setValue(int newValue) {
			if (newValue < getValue()) spinner.stepUp(1);
			else spinner.stepDown(1);
			if (newValue == Integer.MIN_VALUE || newValue == Integer.MAX_VALUE) {
				super.setValue(0);
			}
		}
	}


	static class SpinTextField extends JTextField {

		private final IntSpinner spinner;

		public SpinTextField(IntSpinner s) {
			super();
			this.spinner = s;
			this.setText("0");
		}


		public void processKeyEvent(KeyEvent e) {
			char ch;
			int keyCode;
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				keyCode = e.getKeyCode();
				switch (keyCode) {
					case KeyEvent.VK_UP:
						spinner.stepUp(1);
						break;
					case KeyEvent.VK_PAGE_UP:
						// Ctrl+Page Up and Ctrl+Page Down jump to the maximum and the minimum;
						// without Ctrl, the Page keys move ten steps.
						if (e.isControlDown()) spinner.applyValue(spinner.model.getMaximum());
						else spinner.stepUp(10);
						break;
					case KeyEvent.VK_DOWN:
						spinner.stepDown(1);
						break;
					case KeyEvent.VK_PAGE_DOWN:
						if (e.isControlDown()) spinner.applyValue(spinner.model.getMinimum());
						else spinner.stepDown(10);
						break;
					default:
						super.processKeyEvent(e);
						break;
				}
			} else if (e.getID() == KeyEvent.KEY_TYPED) {
					ch = e.getKeyChar();
					// Every typed character other than backspace goes to insertChar and is not
					// passed on, so characters that insertChar refuses never reach the field.
					if (ch == KeyEvent.VK_BACK_SPACE) {
						super.processKeyEvent(e);
					} else {
						insertChar(ch);
					}
				} else {
					super.processKeyEvent(e);
				}
		}


		private void insertChar(char ch) {
			if (((ch == '\u002D') && (true)) ||
			    ((ch == '\u002E') && (spinner.decimalPlaces != 0)) ||
			    ((ch >= '\u0030') && (ch <= '\u0039'))) {
				String text = getText();
				String selText = getSelectedText();
				int carPos = getCaretPosition();
				// A dot is allowed only when there are decimal places and the text has no dot, or
				// the selection being replaced contains it. A minus needs a negative minimum, the
				// caret at position 0 and no existing minus outside the selection.
				boolean dotOk = ((spinner.decimalPlaces > 0) &&
				                 ((text.indexOf('\u002E') == -1) ||
				                  (((selText != null) && (selText.indexOf('\u002E') >= 0)))));
				boolean minusOk = ((spinner.getMinimum() < 0) && (carPos == 0) &&
				                   ((text.indexOf('\u002D') == -1) ||
				                    (((selText != null) && (selText.indexOf('\u002D') >= 0)))));

				if ((((ch == '\u002D') && (!minusOk)) ||
				     ((ch == '\u002E') && (!dotOk)))) {
					// character rejected
				} else {

					// A selection is replaced by the character, and the caret lands just after it.
					if (selText != null) {
						int sLngth = selText.length();
						int selStart = spinner.textField.getSelectionStart();
						String first = text.substring(0, selStart);
						String second = text.substring(selStart + sLngth);
						setText(first + ch + second);
						setCaretPosition(first.length()+1);
					} else {
						String first = text.substring(0, carPos);
						String second = text.substring(carPos);
						setText(first + ch + second);
						setCaretPosition(carPos+1);
					}
				}
			}
		}


		public void processFocusEvent(FocusEvent e) {
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				int val = parseValue();
				// Typed text takes effect only here: it is parsed, rounded to a step, then clamped
				// by applyValue.
				spinner.applyValue(spinner.roundToStep(val));
			}
			super.processFocusEvent(e);
		}


		/**
		 * With decimal places the text is scaled and rounded half away from zero, so "1.25" with
		 * one place gives 12.5 + 0.5 = 13, and "-1.25" gives -13. Text that does not parse, such
		 * as an empty field, yields the current model value, so the field reverts.
		 */
		private int parseValue() {
			int rval = 0;
			String ts = getText();
			try {
				if (spinner.decimalPlaces != 0) {
					double temp = Double.valueOf(ts).doubleValue();
        				double factor = Math.pow(10.0, (double)spinner.decimalPlaces);
					double scaled = temp*factor;
        				if (scaled >= (double)0) scaled +=  0.5D;
         				else scaled += -0.5D;
         				rval = (int)scaled;
				} else {
					rval = Integer.parseInt(ts);
				}
			} catch (NumberFormatException e) {
				rval = spinner.model.getValue();
			}
			return rval;
		}
	}
}

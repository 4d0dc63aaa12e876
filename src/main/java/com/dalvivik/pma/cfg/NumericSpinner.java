/*
 * Integer spinner that pairs a text field with a vertical scroll bar. The scroll bar's value is
 * the stored value, and the text field shows it, divided by ten to the power of decimals when
 * decimals is set. Every change goes through SpinnerScrollBar.setValue. It reconciles any typed
 * text, wraps values that go out of range, notifies listeners only when the value actually
 * changes, and then rewrites the text. Typed text is parsed, snapped to the step and clamped by
 * getTextValue when the field loses focus.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class NumericSpinner extends JPanel {
	BorderLayout layout = new BorderLayout();
	/**
	 * Both arguments are this spinner: one is used to read and update the text, the other becomes
	 * the source of fired events.
	 */
	protected SpinnerScrollBar scrollBar = new SpinnerScrollBar(this, this);
	protected SpinnerTextField textField = new SpinnerTextField(this);
	protected int decimals = 0;
	/**
	 * Copy-on-write list: add and remove replace it with a modified clone, so fireActionPerformed
	 * can walk the current list without holding the lock.
	 */
	private transient Vector listeners;
	
	
	public NumericSpinner() {
		try {
			buildLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public NumericSpinner(int value, int min, int max) {
		this();
		this.setMinimum(min);
		this.setMaximum(max);
		scrollBar.setValue(value);
	}
	
	
	void buildLayout() throws Exception {
		this.setLayout(layout);
		this.add(scrollBar, BorderLayout.EAST);
		this.add(textField, BorderLayout.CENTER);
		updateSizes();
	}
	
	
	private void updateSizes() {
		FontMetrics fm = getFontMetrics(textField.getFont());
		// Sizes the field to fit a minus sign, the maximum and one extra digit; a maximum of 100
		// measures "-1000", and the height is the font height plus 4.
		int w = fm.stringWidth("-" + this.scrollBar.getMaximum() + "0");
		Dimension dim = new Dimension(w, fm.getHeight() + 4);
		textField.setPreferredSize(dim);
		textField.setMinimumSize(dim);
		revalidate();
	}
	
	
	public int getMinimum() {
		return scrollBar.getMinimum();
	}
	
	
	public void setMinimum(int min) {
		scrollBar.setMinimum(min);
	}
	
	
	public int getMaximum() {
		return this.scrollBar.getMaximum();
	}
	
	
	public void setMaximum(int max) {
		scrollBar.setMaximum(max);
		updateSizes();
	}
	
	
	public int getStep() {
		// The unit increment is stored negated, so the magnitude is the step; the default of -1
		// gives a step of 1.
		return Math.abs(this.scrollBar.getUnitIncrement());
	}
	
	
	public void setStep(int step) {
		// Negated so that the scroll bar's up arrow raises the value.
		this.scrollBar.setUnitIncrement(-step);
	}
	
	
	public int getValue() {
		return scrollBar.getValue();
	}
	
	
	/**
	 * The step must be non-zero, since it is the modulus divisor below.
	 */
	public int getTextValue() {
		// i is the positive step. It is used below as the divisor for
		// snapping.
		int i = getStep();
		String s = textField.getText();
		int value = 0;
		
		try {
			if (decimals != 0) {
				double f = Double.valueOf(s).doubleValue();
				for (int j = 0; j < decimals; j++) {
					f *= 10F;
				}
				// With decimals 2, the text "1.234" becomes 123.4 and rounds half away from zero
				// to 123; unparsable text keeps the current scroll value.
				value = (int) (f + (f < 0.0F ? -0.5D : 0.5D));
			} else {
				value = Integer.parseInt(s);
			}
		} catch (NumberFormatException e) {
			value = scrollBar.getValue();
		}
		
		// Snaps to the grid of min plus multiples of step; with min 0 and step 5, 13 gives k = 3
		// and rounds up to 15, while 12 gives k = 2 and rounds down to 10.
		int k = (value - getMinimum()) % i;
		if (k > i / 2) {
			value += i - k;
		} else {
			value -= k;
		}
		if (value < getMinimum()) {
			value = getMinimum();
		}
		if (value > getMaximum()) {
			value = getMaximum();
		}
		return value;
	}
	
	
	public void setValue(int value) {
		setScrollValue(value);
	}
	
	
	public void setDecimals(int decimal) {
		decimals = decimal;
		// Re-applies the current value so the text is redrawn at the new scale.
		setScrollValue(scrollBar.getValue());
	}
	
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		scrollBar.setEnabled(enabled);
		textField.setEnabled(enabled);
	}
	
	
	public void setScrollValue(int val) {
		this.scrollBar.setValue(val);
	}
	
	
	public synchronized void removeActionListener(ActionListener l) {
		if (listeners == null || !listeners.contains(l))
			return;
		Vector vector = (Vector) listeners.clone();
		vector.removeElement(l);
		listeners = vector;
	}
	
	
	public synchronized void addActionListener(ActionListener l) {
		// A listener that is already present is not added twice, and the list is left unchanged.
		Vector vector = listeners == null ? new Vector(2) : (Vector) listeners.clone();
		if (!vector.contains(l)) {
			vector.addElement(l);
			listeners = vector;
		}
	}
	
	
	protected void fireActionPerformed(ActionEvent ae) {
		if (listeners == null) {
			return;
		}
		Vector vector = listeners;
		int i = vector.size();
		for (int j = 0; j < i; j++) {
			((ActionListener) vector.elementAt(j)).actionPerformed(ae);
		}
	}
	
	static class SpinnerTextField extends JTextField {
		
		private final NumericSpinner spinner;
		
		
		public SpinnerTextField(NumericSpinner spinner) {
			this.spinner = spinner;
			this.setPreferredSize(new Dimension(30, 10));
			this.setMinimumSize(new Dimension(30, 10));
			this.setText("0");
		}
		
		
		public void processKeyEvent(KeyEvent e) {
			// Typed characters go to the filter. Up and down key presses move the value by one,
			// bypassing the step; all other events take the default path.
			if (e.getID() == 400) {
				handleKeyTyped(e);
			} else if (e.getID() == 401) {
				if (e.getKeyCode() == 38) { // up arrow
					spinner.scrollBar.setValue(spinner.scrollBar.getValue() + 1);
				} else if (e.getKeyCode() == 40) { // down arrow
					spinner.scrollBar.setValue(spinner.scrollBar.getValue() - 1);
				} else {
					super.processKeyEvent(e);
				}
			} else {
				super.processKeyEvent(e);
			}
		}
		
		
		private void handleKeyTyped(KeyEvent keyevent) {
			char c = keyevent.getKeyChar();
			// Only minus, digits and, when decimals is set, a dot get through, and typed events
			// are never passed on, so every other character is dropped.
			if (c == '-' || c == '.' && spinner.decimals != 0 || c >= '0' && c <= '9') {
				String s = getText();
				String selected = this.getSelectedText();
				int i = getCaretPosition();
				boolean dotAllowed = spinner.decimals > 0 &&
				(s.indexOf('.') == -1 || selected != null && selected.indexOf('.') >= 0);
				// A minus needs a negative minimum, the caret at position 0, and no minus already
				// present unless the selection contains it.
				boolean minusAllowed = spinner.getMinimum() < 0 && i == 0 && (s.indexOf('-') == -1 || selected != null && selected.indexOf('-') >= 0);
				boolean rejectMinus = c == '-' && !minusAllowed;
				boolean rejectDot = c == '.' && !dotAllowed;
				if (!rejectMinus && !rejectDot)
					if (selected != null) {
						int j = selected.length();
						int k = spinner.textField.getSelectionStart();
						String beforeSelection = s.substring(0, k);
						String afterSelection = s.substring(k + j);
						this.setText(beforeSelection + c + afterSelection);
						setCaretPosition(beforeSelection.length() + 1);
					} else {
						String beforeCaret = s.substring(0, i);
						String afterCaret = s.substring(i);
						this.setText(beforeCaret + c + afterCaret);
						setCaretPosition(i + 1);
					}
			}
		}
		
		
		public void processFocusEvent(FocusEvent e) {
			// On focus loss (AWT id 1005), the typed text is snapped, clamped and written back
			// through the scroll bar.
			if (e.getID() == 1005) {
				spinner.setScrollValue(spinner.getTextValue());
			}
			super.processFocusEvent(e);
		}
	}
	
	static class SpinnerScrollBar extends JScrollBar {
		
		NumericSpinner parent;
		private final NumericSpinner spinner;
		
		
		public SpinnerScrollBar(NumericSpinner spinner, NumericSpinner jp) {
			// A vertical bar with value 0, extent 0 and range 0 to 100 until the spinner sets its
			// limits.
			super(1, 0, 0, 0, 100);
			this.spinner = spinner;
			
			this.setMaximumSize(new Dimension(15, 25));
			this.setMinimumSize(new Dimension(15, 25));
			this.setPreferredSize(new Dimension(15, 25));
			this.setUnitIncrement(-1);
			parent = jp;
		}
		
		
		public void setValue(int value) {
			int j = 0;
			if (!spinner.textField.getText().trim().equals("")) {
				j = spinner.getTextValue();
			}
			int k;
			// If the text differs from the request by more than a step, the change is applied to
			// the typed value instead; with the bar at 10, text "50" and a request for 11, k = 50
			// + 1 = 51.
			if (Math.abs(j - value) > spinner.getStep()) {
				k = j + (value - spinner.getValue());
			} else {
				k = value;
			}

			// Out-of-range values wrap: with a range of 0 to 100, -1 becomes 100 and 101 becomes
			// 0.
			if (k < super.getMinimum()) {
				k = super.getMaximum();
			} else if (k > super.getMaximum()) {
				k = super.getMinimum();
			}
			
			// Listeners are notified only on a real change, but the text below is rewritten every
			// time so it matches the stored value.
			if (super.getValue() != k) {
				super.setValue(k);
				spinner.fireActionPerformed(new ActionEvent(parent, 1001, "VALUE_CHANGED"));
			}
			
			if (spinner.decimals == 0) {
				spinner.textField.setText("" + k);
			} else {
				spinner.textField.setText(""
					+ ((float) k / (float) Math.pow(10, spinner.decimals)));
			}
		}
	}
}

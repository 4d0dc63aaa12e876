package com.dalvivik.pma.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A number field with buttons that step the value by the increment (outer
 * buttons) or the slow increment (inner buttons), kept between minimum and maximum.
 */
public class ValueFieldPanel extends JPanel implements ActionListener {

  private int increment = 1;
  private int slowIncrement = 1;
  private int value = 0;
  private int minimum = Integer.MIN_VALUE;
  private int maximum = Integer.MAX_VALUE;
  private final JTextField field = new JTextField(6);
  private final JButton down = new JButton("<<");
  private final JButton slowDown = new JButton("<");
  private final JButton slowUp = new JButton(">");
  private final JButton up = new JButton(">>");

  public void setIncrement(int increment) {
    this.increment = increment;
  }

  public void setSlowIncrement(int slowIncrement) {
    this.slowIncrement = slowIncrement;
  }

  public void setValue(int value) {
    this.value = value;
    field.setText(Integer.toString(value));
  }

  public void setMaximum(int maximum) {
    this.maximum = maximum;
  }

  public void setMinimum(int minimum) {
    this.minimum = minimum;
  }

  /** The value shown; a typed value is kept within minimum and maximum. */
  public int getValue() {
    try {
      setValue(Math.max(minimum, Math.min(maximum, Integer.parseInt(field.getText().trim()))));
    } catch (NumberFormatException e) {
      setValue(value);
    }
    return value;
  }

  /** Lays out the buttons and the field; call after the settings. */
  public void build() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    field.setHorizontalAlignment(JTextField.RIGHT);
    field.setMaximumSize(field.getPreferredSize());
    JButton[] buttons = { down, slowDown, slowUp, up };
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].addActionListener(this);
    }
    add(down);
    add(slowDown);
    add(field);
    add(slowUp);
    add(up);
    setValue(Math.max(minimum, Math.min(maximum, value)));
    setMaximumSize(getPreferredSize());
  }

  public void actionPerformed(ActionEvent e) {
    Object s = e.getSource();
    int step = (s == down) ? -increment : (s == slowDown) ? -slowIncrement : (s == slowUp) ? slowIncrement : increment;
    setValue(Math.max(minimum, Math.min(maximum, getValue() + step)));
  }
}

package com.dalvivik.pma.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Button that shows a date; a click lets the user pick another one. A new
 * date is reported as property change "date".
 */
public class DateButton extends JButton implements ActionListener {

  private static DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private Date date;

  public DateButton() {
    this(new Date());
  }

  public DateButton(Date date) {
    super();
    addActionListener(this);
    setDate(date);
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date newDate) {
    Date old = date;
    date = newDate;
    setText(newDate == null ? "" : format.format(newDate));
    firePropertyChange("date", old, newDate);
  }

  public void actionPerformed(ActionEvent e) {
    SpinnerDateModel model = new SpinnerDateModel(date == null ? new Date() : date, null, null,
        java.util.Calendar.DAY_OF_MONTH);
    JSpinner spinner = new JSpinner(model);
    spinner.setEditor(new JSpinner.DateEditor(spinner, ((java.text.SimpleDateFormat) format).toPattern()));
    if (JOptionPane.showConfirmDialog(this, spinner, getToolTipText() == null ? "" : getToolTipText(),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      setDate(model.getDate());
    }
  }
}

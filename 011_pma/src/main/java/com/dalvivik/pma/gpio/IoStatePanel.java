/*
 * Set of radio buttons that together edit an int bitmask. Each button owns one bit, shifted by a
 * settable offset; clicking a button toggles its bit and fires IO_STATE_EVENT with the old and new
 * mask. The type argument picks the opto (0) or relay (1) icon set. setState and setBitOffset push
 * the mask back onto the buttons through updateSelection.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.dalvivik.pma.util.MessageBundle;

public class IoStatePanel
    extends javax.swing.JPanel {

  public static final String IO_STATE_EVENT = "IO_STATE_CHANGED";
  public static final int LAYOUT_ROW = 0;
  public static final int LAYOUT_COLUMN = 1;

  private static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
  private Icon optoIcon = resources.getIcon("optoicon", true);
  private Icon optoSelectedIcon = resources.getIcon("optosel", true);
  private Icon optoPressedIcon = resources.getIcon("optopres", true);
  private Icon optoRolloverIcon = resources.getIcon("optoroll", true);
  private Icon optoRolloverSelectedIcon = resources.getIcon("optorsel", true);
  private Icon relayIcon = resources.getIcon("relaicon", true);
  private Icon relaySelectedIcon = resources.getIcon("relaysel", true);
  private Icon relayPressedIcon = resources.getIcon("relapres", true);
  private Icon relayRolloverIcon = resources.getIcon("relayrol", true);
  private Icon relayRolloverSelectedIcon = resources.getIcon("relarsel", true);

  private Icon[] relayIcons = new Icon[] {
      relayIcon,
      relaySelectedIcon,
      relayPressedIcon,
      relayRolloverIcon,
      relayRolloverSelectedIcon};

  private Icon[] optoIcons = new Icon[] {
      optoIcon,
      optoSelectedIcon,
      optoPressedIcon,
      optoRolloverIcon,
      optoRolloverSelectedIcon};

  /**
   * Index 0 is the opto set and 1 the relay set, matching the type passed to the constructor.
   */
  private Icon[][] iconSets = new Icon[][] {optoIcons, relayIcons};

  private StateRadioButton[] buttons = null;
  private int state = 0;
  private int bitOffset = 0;

  private ActionListener selectionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      int before = state;
      StateRadioButton me = (StateRadioButton) e.getSource();
      if (me.isSelected()) {
        // The bit is the button's index plus bitOffset; index 2 with offset 8 sets bit 10, which
        // is 0x400.
        state |= 1 << (me.index + bitOffset);
      }
      else {
        state &= ~ (1 << (me.index + bitOffset));
      }
      // Only a real change is reported, so the old and new values always differ.
      if (before != state) {
        firePropertyChange(IoStatePanel.IO_STATE_EVENT, new Integer(before), new Integer(state));
      }
    }
  };

  public IoStatePanel(int type, int bits) {
    buttons = new StateRadioButton[bits];
    for (int i = 0; i < bits; i++) {
      // Buttons run from the highest bit on the left. With bits 4, columns 0 to 3 get indexes 3,
      // 2, 1, 0 and labels "4" down to "1".
      buttons[i] = new StateRadioButton(this, bits - i - 1, iconSets[type], (bits - i) + "");
      this.add(buttons[i], new GridBagConstraints(i, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      buttons[i].addActionListener(selectionListener);
    }
  }

  public void setBitOffset(int offset) {
    if (bitOffset != offset) {
      bitOffset = offset;
      for (int i = 0; i < buttons.length; i++) {
        StateRadioButton them = buttons[i];
        // Each label becomes index plus offset plus one, so with offset 8 the button for index 0
        // reads "9". The mask itself is not shifted; the buttons just show different bits of it.
        them.setText( (them.index + offset + 1) + "");
      }
      updateSelection();
    }
  }

  public int getState() {
    return state;
  }

  public void setState(int v) {
    if (state != v) {
      Integer oldValue = new Integer(state);
      state = v;
      // The event fires before the buttons are updated. setSelected does not produce action
      // events, so the selection listener is not re-entered.
      firePropertyChange(IoStatePanel.IO_STATE_EVENT, oldValue, new Integer(v));
      updateSelection();
    }
  }

  private void updateSelection() {
    if (buttons != null) {
      for (int i = 0; i < buttons.length; i++) {
        int thisBit = 1 << (i + bitOffset);
        // The loop variable i is the button's index, found at position length - i - 1 as the
        // constructor laid it out. Mask bits outside the buttons' range stay untouched.
        buttons[buttons.length - i - 1].setSelected( ( (state & thisBit) == thisBit));
      }
    }
  }

  static class StateRadioButton
      extends JRadioButton {

    public int index;
    private final IoStatePanel owner;

    public StateRadioButton(IoStatePanel owner, int index, Icon[] icons, String label) {
      // icons must hold at least five entries, in this order: normal, selected, pressed, rollover
      // and rollover-selected.
      super(label, icons[0], false);
      this.owner = owner;
      this.index = index;

      setVerticalTextPosition(JLabel.BOTTOM);
      setHorizontalTextPosition(JLabel.CENTER);
      setSelectedIcon(icons[1]);
      setFocusPainted(false);
      setPressedIcon(icons[2]);
      setRolloverIcon(icons[3]);
      setRolloverSelectedIcon(icons[4]);
    }
  }
}

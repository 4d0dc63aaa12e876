/*
 * Shows a row of toggle buttons, one per I/O line, that together edit an int bit mask. Each button
 * sets or clears one bit, and every real change fires a property change named IO_STATE_PROPERTY
 * with the old and new masks. Buttons run from the highest bit on the left down to the lowest on
 * the right. The offset moves the row onto a higher group of bits and renumbers the labels, so one
 * panel can show any group of lines. The type argument picks the icon set: 0 is opto and 1 is
 * relay.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import com.dalvivik.pma.util.ResourceUiFactory;

public class IoStatePanel extends JPanel {
	public static final String IO_STATE_PROPERTY = "IO_STATE_CHANGED";
	public static final int BASE_ZERO = 0;
	public static final int BASE_ONE = 1;
	private static ResourceUiFactory resources = new ResourceUiFactory(
			'e', "com.dalvivik.pma.resources.GpioConfigManager");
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

	/**
	 * The order matters because IoStateButton reads the icons by position: 0 normal, 1 selected, 2
	 * pressed, 3 rollover, 4 rollover-selected.
	 */
	private Icon relayIcons[] = new Icon[]{
		relayIcon,
		relaySelectedIcon,
		relayPressedIcon,
		relayRolloverIcon,
		relayRolloverSelectedIcon
	};

	private Icon optoIcons[] = new Icon[] {
		optoIcon,
		optoSelectedIcon,
		optoPressedIcon,
		optoRolloverIcon,
		optoRolloverSelectedIcon
	};

	/**
	 * Indexed by the constructor's type argument: BASE_ZERO chooses opto and BASE_ONE chooses
	 * relay. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	private Icon iconSets[][] = new Icon[][] {
		optoIcons,
		relayIcons
	};

	private IoStateButton[] radioButtons = null;
	/**
	 * state holds absolute bit positions. A button with bitIndex n stands for bit n + offset.
	 */
	private int state = BASE_ZERO;
	private int offset = BASE_ZERO;
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int oldState = state;
			IoStateButton button = (IoStateButton)e.getSource();
			if (button.isSelected()) {
				// For example, with offset 4 and bitIndex 2 the mask bit is 1 << 6 = 0x40.
				state |= (1 << (button.bitIndex + offset));
			} else {
				state &= ~(1 << (button.bitIndex + offset));
			}
			// Listeners are told only when the mask actually changed.
			if (oldState != state) {
				firePropertyChange(IO_STATE_PROPERTY, new Integer(oldState), new Integer(state));
			}
		}
	};

	public IoStatePanel(int type, int count) {
		super();
		radioButtons = new IoStateButton[count];
		for (int i = 0; i < count; i++) {
			// Button i gets bitIndex count-i-1 and label count-i. With count 4, left to right, the
			// labels are 4,3,2,1 and the bit indexes 3,2,1,0. These labels assume offset 0, and
			// setOffset relabels them.
			radioButtons[i] = new IoStateButton(count - i - 1, iconSets[type], "" + (count - i));
			add(radioButtons[i], new GridBagConstraints(i, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
			radioButtons[i].addActionListener(buttonListener);
		}
	}

	/**
	 * Does nothing when the offset is unchanged. Otherwise labels become bitIndex+offset+1, so
	 * offset 8 with count 4 gives 12,11,10,9. Selections are then synced again, because the same
	 * mask now maps onto different bits.
	 */
	public void setOffset(int offset) {
		if (this.offset != offset) {
			this.offset = offset;
			for (int i = 0; i < radioButtons.length; i++) {
				IoStateButton button = radioButtons[i];
				button.setText("" + (button.bitIndex + offset + 1));
			}
			updateSelection();
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		// Fires before the buttons are updated. The setSelected calls in updateSelection fire no
		// ActionEvent, so buttonListener does not run again.
		if (this.state != state) {
			Integer old = new Integer(this.state);
			this.state = state;
			firePropertyChange(IO_STATE_PROPERTY, old, new Integer(state));
			updateSelection();
		}
	}

	private void updateSelection() {
		if (radioButtons != null) {
			for (int i = 0; i < radioButtons.length; i++) {
				int comparisonBit = 1 << (i + offset);
				// Here i is the bit position relative to the offset. The array is reversed against
				// bit order, so element length-i-1 is the button whose bitIndex is i.
				radioButtons[radioButtons.length - i - 1].setSelected((state & comparisonBit) == comparisonBit);
			}
		}
	}

	class IoStateButton extends JRadioButton {
		public int bitIndex;

		public IoStateButton(int index, Icon[] icons, String labelText) {
			super(labelText, icons[0], false);
			bitIndex = index;
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setSelectedIcon(icons[1]);
			setFocusPainted(false);
			setPressedIcon(icons[2]);
			setRolloverIcon(icons[3]);
			setRolloverSelectedIcon(icons[4]);
		}
	}
}

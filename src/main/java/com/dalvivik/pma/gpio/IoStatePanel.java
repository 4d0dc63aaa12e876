package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import com.dalvivik.pma.util.MessageBundle;

/**
 * The <code>IoStatePanel</code> displays a radio button representation of a
 * multi-bit state.
 */

public class IoStatePanel extends JPanel {

	/**
	 * Property change string for state (<i>Integer</i>) change <b>STATE_CHANGED
	 * = "IO_STATE_CHANGED"</b>.
	 */
	public static final String STATE_CHANGED = "IO_STATE_CHANGED";

	/**
	 * Index of the opto icon set <b>NONE = 0</b>.
	 */
	public static final int NONE = 0;
	/**
	 * Index of the relay icon set <b>ONE = 1</b>.
	 */
	public static final int ONE = 1;

	private static MessageBundle resources = new MessageBundle('e',
			"com.dalvivik.pma.resources.GpioConfigManager");

	// Icons for radio button representation of the bit states.
	private Icon optoIcon = resources.getIcon("optoicon");
	private Icon optoSelectedIcon = resources.getIcon("optosel");
	private Icon optoPressedIcon = resources.getIcon("optopres");
	private Icon optoRolloverIcon = resources.getIcon("optoroll");
	private Icon optoRolloverSelectedIcon = resources.getIcon("optorsel");

	private Icon relayIcon = resources.getIcon("relaicon");
	private Icon relaySelectedIcon = resources.getIcon("relaysel");
	private Icon relayPressedIcon = resources.getIcon("relapres");
	private Icon relayRolloverIcon = resources.getIcon("relayrol");
	private Icon relayRolloverSelectedIcon = resources.getIcon("relarsel");

	private Icon[] relayIcons = new Icon[] { relayIcon, relaySelectedIcon,
			relayPressedIcon, relayRolloverIcon, relayRolloverSelectedIcon };
	private Icon[] optoIcons = new Icon[] { optoIcon, optoSelectedIcon,
			optoPressedIcon, optoRolloverIcon, optoRolloverSelectedIcon };
	private Icon[][] iconSets = new Icon[][] { optoIcons, relayIcons };

	// The bits of the state.
	private BitRadioButton[] bitButtons = null;
	// Current state.
	private int state = 0;
	// Offset of the starting bit.
	private int offset = 0;

	// State change listener.
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int oldstate = state;
			BitRadioButton source = (BitRadioButton) e.getSource();
			// The button's bit is relative; adding offset maps it to the absolute state bit, so
			// with offset 8 button bit 0 drives state bit 8.
			if (source.isSelected())
				state |= 1 << (source.bit + offset);
			else
				state &= ~(1 << (source.bit + offset));
			// Only a real change fires, so re-clicking a button already in step with the state
			// stays silent.
			if (oldstate != state)
				firePropertyChange(IoStatePanel.STATE_CHANGED, new Integer(
						oldstate), new Integer(state));
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param iosetid
	 *            type of icon set.
	 * @param bitCount
	 *            state width.
	 */
	public IoStatePanel(int iosetid, int bitCount) {

		bitButtons = new BitRadioButton[bitCount];

		for (int i = 0; i < bitCount; i++) {
			// Buttons are laid out most significant bit first: column 0 gets bit bitCount-1 and
			// the label "bitCount". An out-of-range iosetid throws here.
			bitButtons[i] = new BitRadioButton(this, bitCount - i - 1, iconSets[iosetid], "" + (bitCount - i));
			add(bitButtons[i], new GridBagConstraints(i, 0, 1, 1, 1, 1, 18, 0,
					new Insets(0, 0, 0, 0), 0, 0));
			bitButtons[i].addActionListener(buttonListener);
		}
	}

	/**
	 * Sets the bit offset used for the labels and the state bits.
	 * 
	 * @param offset
	 *            bit offset.
	 */
	public void setOffset(int offset) {
		if (this.offset != offset) {
			this.offset = offset;
			for (int i = 0; i < bitButtons.length; i++) {
				BitRadioButton button = bitButtons[i];
				// Labels are 1-based absolute bit numbers, so bit 0 at offset 8 shows "9".
				button.setText("" + (button.bit + offset + 1));
			}
			// Changing the offset moves which state bits are shown, so the selection is redrawn
			// from the unchanged state.
			updateSelection();
		}
	}

	/**
	 * Gets the current state.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the current state.
	 * 
	 * @param state
	 *            the state bits.
	 */
	public void setState(int state) {
		if (this.state != state) {
			Integer oldstate = new Integer(this.state);
			this.state = state;
			// The event fires before the buttons are redrawn, so listeners see the new state while
			// the buttons still show the old one.
			firePropertyChange(IoStatePanel.STATE_CHANGED, oldstate, new Integer(
					state));
			updateSelection();
		}

	}

	private void updateSelection() {
		if (bitButtons != null) {
			for (int i = 0; i < bitButtons.length; i++) {
				// Index i counts from the least significant shown bit; the button array is
				// reversed, hence length - i - 1 below.
				int val = 1 << (i + offset);
				bitButtons[bitButtons.length - i - 1].setSelected((state & val) == val);
			}
		}
	}

	// Custom radio button representation of the state bit.
	static class BitRadioButton extends JRadioButton {

		public int bit;

		private final IoStatePanel panel;

		/**
		 * Constructor.
		 * 
		 * @param panel
		 *            owning panel.
		 * @param bit
		 *            bit index.
		 * @param icons
		 *            radio button icon set.
		 * @param label
		 *            label for this bit.
		 */
		public BitRadioButton(final IoStatePanel panel, int bit, Icon[] icons,
				String label) {
			// The icon set must hold five icons in the order plain, selected, pressed, rollover,
			// rollover selected, matching the arrays built in the panel.
			super(label, icons[0], false);
			this.panel = panel;
			this.bit = bit;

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

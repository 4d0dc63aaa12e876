package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** Button with up to four labels placed around the core button and optional
up/down icons.
Null label strings are simply ignored.
*/
public class LabelledButton extends BaseButton {
	protected boolean textOnly = false;

	/** Creates button with labels in specified locations.
    @param o  top level owning panel
    @param spec  button specification
    @param cell  cell defining button appearance and location
	*/
	public LabelledButton(AbstractOpPanel o, MapString spec, StyledCell cell) {
		super(o, spec, cell);
		// Alignment 11 adds no labels at all, and 10 shows only labels[1] as the button's own
		// text; any other value places the labels around the button, but only while the cell is
		// visible.
		switch (cell.getLabelAlign()) {
			case 11:
				break;
			// these are text-only buttons
			case 10:
				setText(spec.label[1] == null ? "<NO LABEL!>" : spec.label[1]);
				textOnly = true;
				break;
			default:
				if (cell.isVisible()) {
					addLabels();
				}
		}
	}

	private void addLabels() {
		int i, xoff, yoff = 0;
		int w = layout.getLabelWidth();
		int h = layout.getLabelHeight();
		int labelAlign = layout.getLabelAlign();
		int x = layout.getX();
		int y = layout.getY();
		// Centres the label column over the button, e.g. a 60-wide label over a 40-wide button
		// starts 10 pixels to its left.
		xoff = -(w - width) / 2;
		if (labelAlign == JLabel.RIGHT) {
			xoff = width + 5;
		}
		for (i = 0; i < spec.label.length; i++) {
			if (spec.label[i] == null) {
				continue;
			}
			// Index picks the slot: 0 and 1 stack above the button, 2 and 3 below it.
			switch (i) {
				case 0:
					yoff = -h * 2;
					break;
				case 1:
					yoff = -h;
					break;
				case 2:
					yoff = height;
					break;
				case 3:
					yoff = height * 2;
					break;
			}
			// Right-aligned labels are moved down by half the button height plus one label height.
			yoff += (labelAlign == JLabel.RIGHT ? (height / 2 + h) : 0);
			if (spec.addOn[i] != null) {
				ImageIcon icon = null;
				// Compares by reference, so only the "up" and "down" string literals match; an
				// equal string built at run time gets no icon.
				if (spec.addOn[i] == "up") {
					icon = new ImageIcon(IconFactory.loadArrowImage(2,
						Color.black));
				} else if (spec.addOn[i] == "down") {
					icon = new ImageIcon(IconFactory.loadArrowImage(3,
						Color.black));
				}
				if (icon != null) {
					JLabel iLabel = new JLabel(icon);
					iLabel.setBounds(x + 30, y - 20, 21, 20);
					owner.getLayeredPane().add(iLabel);
				}
			}
			JLabel label = new JLabel(spec.label[i],
				labelAlign == JLabel.RIGHT ? JLabel.LEFT : labelAlign);
			label.setFont(new Font("Dialog", Font.PLAIN, 9));
			label.setForeground(Color.black);
			label.setBounds(x + xoff, y + yoff, w, h);
			// Sets the same bounds again, since the label's size is exactly what the line before
			// gave it.
			label.setBounds(x + xoff, y + yoff, label.getWidth(), label.getHeight());
			owner.getLayeredPane().add(label);
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		// Only text-only buttons use the normal button painting; the others paint just a flat
		// block, grey when disabled.
		if (textOnly) {
			super.paintComponent(g);
		} else {
			g.setColor(isEnabled() ? getBackground() : Color.gray);
			g.fillRect(0, 0, width, height);
		}
	}
}

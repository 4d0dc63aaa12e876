/*
 * Draws an indicator whose background shows its state, with a sunken bevel border. The background
 * is currentColor while the indicator is active and offColor otherwise. The constructor that takes
 * a spec also puts up to four small labels on the owner's layered pane, placed around the panel.
 * The constructor without a spec instead uses a lowered and raised compound bevel and starts with
 * offColor.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

public class BevelPanel extends IndicatorPanel {
	public BevelPanel(AbstractOpPanel o, MapString spec, GridCell cell) {
		super(o, spec, cell);
		int w = cell.getLabelWidth();
		int h = cell.getLabelHeight();
		int yoff = 0;
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		int labelAlign = cell.getLabelAlign();
		// Only indices 0 to 3 set an offset. With h = 12, label 0 sits 24 px above and label 1
		// sits 12 px above, while labels 2 and 3 sit 10 and 20 px below.
		for (int i = 0; i < spec.label.length; i++) {
			if (spec.label[i] != null) {
				JLabel label = new JLabel(spec.label[i], labelAlign);
				switch (i) {
					case 0:
						yoff = -h * 2;
						break;
					case 1:
						yoff = -h;
						break;
					case 2:
						yoff = 10;
						break;
					case 3:
						yoff = 20;
						break;
				}
				// Left-aligned labels move down by the panel height and sit 5 px to its right, and
				// all others sit 15 px to its left.
				yoff += (labelAlign == JLabel.LEFT ? getHeight() : 0);
				int xoff = (labelAlign == JLabel.LEFT ? getWidth() + 5 : -15);
				label.setFont(new Font("Dialog", Font.PLAIN, 9));
				label.setBounds(x + xoff, y + yoff, w, h);
				label.setForeground(Color.black);
				o.getLayeredPane().add(label);
			}
		}
	}

	public BevelPanel(AbstractOpPanel o, GridCell cell) {
		super(o, cell);
		setBackground(offColor);
		setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED),
			new BevelBorder(BevelBorder.RAISED)));
	}

	/**
	 * The background is set on every paint, so a change to the active state shows on the next
	 * repaint without any other call.
	 */
	@Override
	public void paint(Graphics g) {
		// The background shows the indicator's current color.
		setBackground(active ? currentColor : offColor);
		super.paint(g);
	}
}

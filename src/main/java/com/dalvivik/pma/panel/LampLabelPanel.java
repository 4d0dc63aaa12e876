package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A lamp panel that places its text labels as separate JLabels on the parent's layered pane,
 * outside its own bounds.
 */
public class LampLabelPanel extends StatefulPanel {

	public LampLabelPanel(ConfigDialog parent, ButtonSpec spec, ExtendedButtonLayout layout) {

		super(parent, spec, layout);

		int w = layout.getWidth();
		int h = layout.getHeight();

		// On panel type 1, the spec with encoded value 0x05 starts in the lit state.
		if ((parent.getPanelType() == 1) && (spec.encodedValue == 0x05)) {
			active = true;
		}

		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		int offset = 0;
		int alignment = layout.getGap();

		// The label index decides the vertical offset: 0 and 1 sit two and one lamp-heights above,
		// while 2 and 3 sit 10 and 20 pixels below. Null entries are skipped, but the index, and
		// so the position, is kept.
		for (int i = 0; i < spec.labels.length; i++) {

			if (spec.labels[i] != null) {

				JLabel label = new JLabel(spec.labels[i], alignment);

				switch (i) {
				case 0:
					offset = -h * 2;
					break;
				case 1:
					offset = -h;
					break;
				case 2:
					offset = 10;
					break;
				case 3:
					offset = 20;
					break;
				}
				// getWidth and getHeight are read while the panel is still being built; if it has
				// not been sized yet they return 0, so left-aligned labels would then sit at the
				// origin offsets.
				offset += (alignment == SwingConstants.LEFT) ? getHeight() : 0;
				int adjustment = (alignment == SwingConstants.LEFT) ? (getWidth() + 5) : -15;
				label.setFont(new Font("Dialog", Font.PLAIN, 9));
				label.setBounds(originX + adjustment, originY + offset, w, h);
				label.setForeground(Color.black);

				// The labels are added to the parent and not to this panel, so removing this panel
				// does not remove them.
				parent.getLayeredPane().add(label);
			}
		}
	}

	public LampLabelPanel(ConfigDialog parent, ExtendedButtonLayout layout) {

		super(parent, layout);

		setBackground(fillColor);
		setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new BevelBorder(BevelBorder.RAISED)));
	}

	@Override
	public void paint(Graphics g) {

		// The background is refreshed on every paint so that a change to active shows on the next
		// repaint.
		setBackground(active ? edgeColor : fillColor);

		super.paint(g);
	}
}

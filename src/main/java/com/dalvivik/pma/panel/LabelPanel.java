/*
 * Shows an indicator as a bevelled panel whose background follows its lit state. One constructor
 * also places the spec's text labels as small JLabels on the panel's layered pane, near the
 * indicator.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

public class LabelPanel extends Indicator
{
	public LabelPanel(OperatorPanel2 panel, ButtonSpec spec, ComponentSpec layout)
	{
		super(panel, spec, layout);

		int width = layout.getWidth();
		int height = layout.getHeight();

		JLabel lab;
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		int deltaY = 0;
		int align = layout.getGap();

		// Label index sets the vertical offset: 0 and 1 go two and one label heights above, 2 and
		// 3 go 10 and 20 pixels below. Other indices keep the previous offset. Example: index 1,
		// label height 12, LEFT alignment, component height 20 gives deltaY -12+20 = 8.
		for (int i=0; i < spec.labels.length; i++) {
			if (spec.labels[i] != null) {
				lab = new JLabel(spec.labels[i],align);
				
				switch (i) {
					case 0: 
						deltaY = -height * 2;
						break;
					case 1: 
						deltaY = -height;
						break;
					case 2: 
						deltaY = 10;
						break;
					case 3: 
						deltaY = 20;
						break;
					default:
						break;
				}

				deltaY += (align == SwingConstants.LEFT) ? getHeight() : 0;
				int deltaX = (align == SwingConstants.LEFT) ? (getWidth()+5) : -15;
				lab.setFont(new Font("Dialog", Font.PLAIN, 9));
				lab.setBounds(originX+deltaX, originY+deltaY, width, height);
				lab.setForeground(Color.black);
				panel.getLayeredPane().add(lab);
			}
		}

	}

	public LabelPanel(OperatorPanel2 panel, ComponentSpec layout)
	{
		super(panel, layout);
		setBackground(offColor);
		Border bev1 = new BevelBorder(BevelBorder.LOWERED);
		Border bev2 = new BevelBorder(BevelBorder.RAISED);
		Border comp = new CompoundBorder(bev1, bev2);
		setBorder(comp);
	}


	public void paint(Graphics g)
	{
		// The background is refreshed before each paint, so a change to lit appears on the next
		// repaint.
		setBackground(lit ? onColor : offColor);
		super.paint(g);

	}
}

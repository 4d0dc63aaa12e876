/*
 * Builds a sunken panel whose background shows the lit or unlit color, and in the model-based
 * constructor adds text labels around it on the layout's layered pane. Both constructors pass
 * layout and box to BaseWidget first, and paint reads lit on each repaint.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

/** A simple label panel, optionally with text labels placed beside it
 * on the layout's layered pane.
 */


public class LabelPanel extends BaseWidget {


    public LabelPanel(PanelLayoutBase layout, ItemModel model, ColoredBox info) {
        super(layout, model, info);

        int lw = info.getLabelWidth(); 
        int lh = info.getLabelHeight(); 
        // Only panel type 1 with a model of kind 5 starts lit; any other pair leaves lit as
        // BaseWidget set it.
        if ((layout.getPanelType() == 1) &&
            (model.kind == 5)) {
                lit = true;
            }

        setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        int labelOffsetX = 0;
        int labelOffsetY = 0;
        // left-aligned labels go to the right of the panel, others to its left
        int labelArg = info.getLabelAlign();
        // The index picks the vertical slot: 0 and 1 sit two and one label heights up, 2 and 3 sit
        // 10 and 20 pixels down, and null entries add nothing.
        for (int i = 0; i < model.labels.length; i++) { 
            if (model.labels[i] == null) continue;
            JLabel label = new JLabel(model.labels[i], labelArg);
            switch(i) {
                case 0:
                    labelOffsetY = -lh*2;
                    break;

                case 1:
                    labelOffsetY = -lh;
                    break;

                case 2:
                    labelOffsetY = 10;
                    break;

                case 3:
                    labelOffsetY = 20;
                    break;

                default:
                    break;
            }

            // Example: lh 15, LEFT label at index 0 on a 30 pixel tall panel gives y offset -30 +
            // 30 = 0 and x offset width + 5.
            labelOffsetY += (labelArg == SwingConstants.LEFT ? getHeight()
                : 0);
            labelOffsetX = (labelArg == SwingConstants.LEFT ? getWidth()+5
                : -15);

            label.setFont(new Font("Dialog", Font.PLAIN, 9));
            label.setBounds(x + labelOffsetX, y + labelOffsetY,
                lw, lh);
            label.setForeground(Color.black);
            // The label goes on the layered pane, not into this panel, so its bounds are in
            // layered-pane space.
            layout.getLayeredPane().add(label);
        }

    }

    /** Creates a label panel without text labels.
     */

    public LabelPanel (PanelLayoutBase layout, ColoredBox info) {
        super(layout, info);

        setBackground(unlitColor);
        setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED),
        new BevelBorder(BevelBorder.RAISED)));
    }

    /** Sets the background to the lit or unlit color before painting.
     */

    public void paint(Graphics g) {
        // Set here so a change to lit shows on the next repaint.
        setBackground(lit ? litColor : unlitColor);
        super.paint(g);
    }

}

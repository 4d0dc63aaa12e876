/*
 * A KeyPanel drawn as a bevel-bordered block whose background follows the inherited active flag,
 * edgeColor when active and fillColor otherwise, reset after each command. The layout constructor
 * also adds a JLabel for each non-null entry of layout.labels to the frame's layered pane, placed
 * relative to the panel's left and top.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

class LabeledPanel extends KeyPanel {

  protected JLabel label;

  public LabeledPanel(PanelFrame frame, KeySpec layout) {
    super(frame, layout);
    int labelWidth = keyInfo.getPadding();
    int labelHeight = keyInfo.getSpacing();
    if (frame.panelType == 1
        && layout.textWidth == 5) {
      setBackground(edgeColor);
    } else {
      setBackground(fillColor);
    }
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    int dy = 0;
    int border = keyInfo.getBorderWidth();
    for (int i = 0; i < layout.labels.length; i++) {
      if (layout.labels[i] != null) {
        // The second JLabel argument is horizontal alignment, so border width 2 gives
        // SwingConstants.LEFT.
        label = new JLabel(layout.labels[i], border);
        switch (i) {
          case 0:
            dy = -labelHeight * 2;
            break;
          case 1:
            dy = -labelHeight;
            break;
          case 2:
            dy = 10;
            break;
          case 3:
            dy = 20;
            break;
          default:
            break;
        }
        // Index 0 sits two label heights above the top, 1 one height above, 2 and 3 sit 10 and 20
        // below. Border width 2 then moves labels down by the panel height and right to width + 5;
        // otherwise they start 15 pixels left of the panel.
        dy += (border == 2) ? getHeight() : 0;
        int dx = (border == 2)
            ? getWidth() + 5
            : -15;
        label.setFont(new Font("Dialog", Font.PLAIN, 9));
        label.setBounds(this.left + dx, this.top + dy, labelWidth, labelHeight);
        label.setForeground(Color.black);
        frame.getLayeredPane().add(label);
      }
    }
  }

  public LabeledPanel(PanelFrame frame) {
    super(frame);
    setBackground(fillColor);
    setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED),
        new BevelBorder(BevelBorder.RAISED)));
  }

  @Override
  public void handleCommand(int command, int key, PanelFrame frame) {
    super.handleCommand(command, key, frame);
    setBackground(active
        ? this.edgeColor
        : this.fillColor);
  }
}

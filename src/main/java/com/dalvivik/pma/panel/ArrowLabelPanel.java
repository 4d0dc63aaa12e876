/*
 * Builds a repeat button whose labels and optional arrow icons are separate JLabels placed on the
 * dialog's layered pane around the button rather than inside it. The constructor positions each
 * non-null label by its index, and paintComponent either defers to the superclass or fills the
 * button rectangle.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A button that places its text labels, optionally with up or down arrow icons,
 * around itself on the panel's layered pane.
 */
public class ArrowLabelPanel extends RepeatButton {

  protected boolean opaque = false;

/*------------------------------------------------------------------------------*/
/* Constructors                                                          PUBLIC */
/*------------------------------------------------------------------------------*/
  public ArrowLabelPanel(ConfigDialog printer, ButtonSpec spec, ColoredButtonLayout layout) {
    super(printer, spec, layout);

    int base = 0; //base y spacing
    int space = layout.getArrowSize(); //label width
    int kind = layout.getShadow();    //label height
    int shape = layout.getGap();      //horizontal alignment
    int cornerX = layout.getLeft();
    int cornerY = layout.getTop();

    int baseSideX = -(space-width)/2;
    // With RIGHT alignment, labels start 5 pixels past the button's right edge; otherwise they are
    // centred on it, so space 60 and width 40 give -10.
    int sideX = shape == SwingConstants.RIGHT?width+5:-(space-width)/2;

    //Labels 0 and 1 go above the button, labels 2 and 3 below it
    for (int i=0; i<spec.labels.length; i++) {
      if (spec.labels[i] != null) {
        // The index picks the row: labels 0 and 1 sit two and one label heights above the top, and
        // labels 2 and 3 sit one and two button heights below it. With kind 12, label 0 gets -24.
        switch (i) {
          case 0:
            base = -2*kind;
            break;
          case 1:
            base = -1*kind;
            break;
          case 2:
            base = height;
            break;
          case 3:
            base = 2*height;
            break;
        }
        // RIGHT alignment shifts every row down by half the button height plus one label height.
        base += shape != SwingConstants.RIGHT?0:height/2 + kind;

        // Optional arrow icon
        if (spec.directions[i] != null) {
          ImageIcon pointer = null;
          if (spec.directions[i] == "up") {
            ArrowImages images = new ArrowImages();
            pointer = new ImageIcon(ArrowImages.loadArrow(2, Color.black));
          }else if(spec.directions[i] == "down") {
            ArrowImages images = new ArrowImages();
            pointer = new ImageIcon(ArrowImages.loadArrow(3, Color.black));
          }
          if (pointer != null) {
            JLabel upLabel = new JLabel(pointer);
            // The arrow icon lands at the same offset from the corner whatever the label index.
            upLabel.setBounds(cornerX+30, cornerY-20, 21, 20);
            printer.getLayeredPane().add(upLabel);
          }
        }

        // RIGHT is mapped to LEFT so the text begins right beside the button.
        JLabel label = new JLabel(spec.labels[i], shape == SwingConstants.RIGHT?SwingConstants.LEFT:shape);
        label.setFont(new Font("Dialog", Font.PLAIN, 9));
        label.setForeground(Color.black);
        label.setBounds(cornerX + sideX, cornerY + base, space, kind);
        label.setBounds(cornerX + sideX, cornerY + base, label.getWidth(), label.getHeight());

        printer.getLayeredPane().add(label);
      }
    }
  }

/*------------------------------------------------------------------------------*/
/* Methods                                                               PUBLIC */
/*------------------------------------------------------------------------------*/
  public void paintComponent (Graphics g) {
    // When not opaque, only a plain background rectangle is painted, and it is gray when the
    // button is disabled.
    if (opaque) { // paint normally
      super.paintComponent (g);
    } else { // paint background only
      g.setColor(isEnabled()?getBackground():Color.gray);
      g.fillRect(0, 0, width, height);
    }
  }

}

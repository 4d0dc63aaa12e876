package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A key whose labels are drawn as separate labels around it.
 *
 */
public class LabeledKey extends BaseKey {
    /**
     * Subclasses set this when the JButton should paint itself, for example with icons.
     */
    protected boolean customPaint = false;

    public LabeledKey(AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo layout)
    {
        super(parent,keyDef,layout);
        int vert_off;
        // Labels are separate components in the parent's layered pane, placed relative to the key.
        int label_width = layout.getLblWidth();
        int label_height = layout.getLblHeight();
        int alignment = layout.getLblAlign();
        int x_pos = layout.getX();
        int y_pos = layout.getY();
        
        // Horizontal offset that centers the label over the key.
        int horiz_off = -(label_width - this.width) / 2;
        
        // A right-aligned label is placed to the right of the key,
        // otherwise the horizontal offset is just half the difference
        // between the text width and key width.
        horiz_off = (alignment == JLabel.RIGHT) ? this.width + 5 : -(label_width - this.width) / 2;
        for (int i=0; i < keyDef.labels.length ; i++) {
            if (keyDef.labels[i] != null) {
                switch (i) {
                case 0: vert_off = -label_height * 2;   // two rows above the key
                        break;
                case 1: vert_off = -label_height;       // one row above the key
                        break;
                case 2: vert_off = this.height;         // below the key
                        break;
                case 3: vert_off = this.height * 2;
                        break;
                default: vert_off = 0;
                }
                // Right-aligned labels are also shifted down by half the key height plus one label
                // height.
                vert_off += (alignment == JLabel.RIGHT) ? (this.height / 2) + label_height : 0;
                if (keyDef.labelKinds[i] != null) {
                    ImageIcon icon = null;
                    // Reference comparison works because KeyDefinition assigns these same string
                    // literals.
                    if (keyDef.labelKinds[i] == "up") {
                        ArrowIconFactory aif = new ArrowIconFactory();
                        icon = new ImageIcon(ArrowIconFactory.createArrowImage(2,Color.black));
                    }
                    else if (keyDef.labelKinds[i] == "down") {
                        ArrowIconFactory aif = new ArrowIconFactory();
                        icon = new ImageIcon(ArrowIconFactory.createArrowImage(3,Color.black));
                    }
                    if (icon != null) {                        
                        JLabel label = new JLabel(icon);
                        // The arrow label uses a fixed offset from the key, whatever the label
                        // position.
                        label.setBounds(x_pos + 30, y_pos - 20, 21, 20);
                        parent.getLayeredPane().add(label);
                    } 
                }
                
                // A right-aligned layout places the label beside the key, so its text is
                // left-justified.
                JLabel label = new JLabel(keyDef.labels[i],(alignment == JLabel.RIGHT) ? JLabel.LEFT : alignment);
                label.setFont(new Font("Dialog" ,Font.PLAIN,9));
                label.setForeground(Color.black);
                // Set bounds to give width/alignment to the labels.
                label.setBounds(x_pos+horiz_off,y_pos+vert_off,label_width,label_height);
                // Set bounds to get the label size correctly.
                label.setBounds(x_pos+horiz_off,y_pos+vert_off,label.getWidth(),label.getHeight());
                parent.getLayeredPane().add(label);
            }
        }
    }

    public void paintComponent(Graphics g)
    {
        // With custom painting the button paints itself,
        // otherwise we just paint the default key background.
        if (customPaint) {
            super.paintComponent(g);
        }
        else {
            // When not custom painted, a disabled key is filled gray rather than with
            // disabledBackground.
            g.setColor(isEnabled()?getBackground():Color.gray);
            g.fillRect(0,0,width,height);
        }
    }
}

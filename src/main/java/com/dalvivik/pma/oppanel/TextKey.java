package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Key that draws its own text, wrapped to fit the key width, and optionally an arrow image.
 */
public class TextKey extends BaseKey {
    // Names of the arrow images. The order is important, the layout's
    // arrow index refers to a position in this array.
    final static String[] ARROW_NAMES = { "prevarrow", "nextarrow", "uparrow", "downarrow" }; 
    
    /**
     * At most five wrapped lines; a sixth line would throw ArrayIndexOutOfBoundsException.
     */
    private String[]        lines = new String[5];
    private String          text = "";
    private Image           arrowImage = null;
    private int             lineCount = 0;
    private FontMetrics     metrics;
    
    public TextKey(AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo layout)
    {
        super(parent,keyDef,layout);
        
        // Combine all the labels into one string.
        for (int i=0; i < keyDef.labels.length; i++) {
            if (keyDef.labels[i] != null) {
                // Reference comparison with the literal; this works only while text still holds
                // the initial "" literal.
                if (text != "")
                    text = text + " ";
                text = text + keyDef.labels[i];
            }
        }
        
        //
        // Wrap the label text onto multiple lines if necessary.
        //
        
        Font font = new Font("Dialog" ,Font.PLAIN,9);
        setFont(font);
        metrics = getFontMetrics(font);
        
        final int MARGIN = 2;       // The width will have a 2-pixel margin.
        int maxWidth = width - (MARGIN * 2);
        StringTokenizer st = new StringTokenizer(text);
        // If every label is null or blank the text has no tokens and gives one empty line.
        lines[lineCount] = st.hasMoreTokens() ? st.nextToken() : "";
        int lineWidth = metrics.stringWidth(lines[lineCount]);
        int spaceWidth = metrics.stringWidth(" ");  // use this to make sure we don't overlap words.

        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            int wordWidth = metrics.stringWidth(word);
            if (lineWidth + spaceWidth + wordWidth > maxWidth && lineCount < lines.length - 1) {
                // A word wider than maxWidth still gets a line of its own and is not split.
                lines[++lineCount] = word; 
                lineWidth = wordWidth;
            }
            else {
                lineWidth += (spaceWidth + wordWidth);
                lines[lineCount] = lines[lineCount] + " " + word; 
            }
        }
        // Turns the last index into a count; for example, lines 0 and 1 give a count of 2.
        lineCount = lineCount + 1;
        
        int arrowNumber = layout.getType();
        // Only the upper bound is checked, so a negative arrow index would fail on the array
        // access.
        if (arrowNumber < ARROW_NAMES.length) {
            arrowImage = AbstractOpPanel.resources.getIcon(ARROW_NAMES[arrowNumber]).getImage();
        }
        
    } // end constructor
    
    public void paintComponent(Graphics g)
    {
        g.setColor(isEnabled()?getBackground():disabledBackground);
        g.fillRect(0,0,width,height);
        
        int lineHeight = metrics.getHeight();
        // Get the horizontal center of the key.
        int hCenter = width / 2;
        // The lines are stacked upward from the bottom; with a height of 40, a line height of 12
        // and 2 lines, the first baseline is 40-6-12=22.
        int top = height - (lineHeight / 2) - (lineHeight * (lineCount-1));
        // draw the text centered on each line.
        g.setColor(isEnabled() ? Color.black : disabledText);
        for (int i=0; i < lineCount; i++) {
            if (lines[i] != null) {
                int wordHCenter = metrics.stringWidth(lines[i]) / 2;
                int topOfLine = top + (lineHeight * i);
                g.drawString(lines[i], hCenter - wordHCenter, topOfLine);
            }
        }
        
        // If we have an arrow image draw it on the key.
        if (arrowImage != null) {
            int imageWidth = arrowImage.getWidth(this);
            g.drawImage(arrowImage,hCenter - (imageWidth/2), 5,imageWidth,arrowImage.getHeight(this), this);
        }
        
    } // end paintComponent

} // end class

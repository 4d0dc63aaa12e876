/*
 * Paints one line of text at a fixed point, rotated by a whole number of quarter turns. The
 * constructor converts the row and column to pixels once and upper-cases the data when requested.
 * paintComponent then selects the font through FontSettings and measures the string. It sizes and
 * places the panel around the text for the chosen angle, and draws it after a translation and a
 * rotation. Among the options, roll, angle and upperCase change the drawing, and afStart selects
 * the font size.
 */
package com.dalvivik.pma.layout;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

class TextPanel extends JPanel {

    private boolean roll;
    private boolean bold;
    private int size;
    private boolean underlined;
    private boolean italic;
    private int angle;
    private boolean upperCase;
    private boolean shadowed;
    private boolean contoured;
    private int hexDumpSize;
    private boolean inhibited;
    private boolean hexSeq;
    private int x;
    private int y;
    private int afStart, afEnd;
    private String data;

    private int ascent;
    private int leading;
    private int width;
    private int height;

    TextPanel(
            int angle,
            int size,
            int hexDumpSize,
            int rowParam,
            int colParam,
            int afStart,
            int afEnd,
            boolean roll,
            boolean bold,
            boolean underlined,
            boolean italic,
            boolean upperCase,
            boolean contoured,
            boolean shadowed,
            boolean hexSeq,
            boolean inhibited,
            String data) {

        this.angle = angle;
        this.size = size;
        this.hexDumpSize = hexDumpSize;
        // The row becomes the vertical pixel position and the column the horizontal one, each
        // through its own Units factor.
        y = Units.toVerticalPixels(rowParam);
        x = Units.toHorizontalPixels((double) colParam);
        this.afStart = afStart;
        this.afEnd = afEnd;
        this.roll = roll;
        this.bold = bold;
        this.underlined = underlined;
        this.italic = italic;
        this.upperCase = upperCase;
        this.contoured = contoured;
        this.shadowed = shadowed;
        this.inhibited = inhibited;
        this.hexSeq = hexSeq;
        this.data = data;

        // convert a command's data to upper case
        if (this.upperCase) {
            this.data = data.toUpperCase();
        }

    } // constructor

    public void paintComponent(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        // roll text paints the panel background behind it
        if (roll) {
            // Only roll text has its background cleared by the superclass; for other text, nothing
            // behind the string is painted here.
            super.paintComponent(g2);
        }

        // select the font for this text object
        FontSettings.setFontSize(afStart);
        g2.setFont(FontSettings.font);

        // get the font metrics to determine the height and width
        FontMetrics fm = g2.getFontMetrics();

        width = fm.stringWidth(data);
        height = fm.getHeight();
        ascent = fm.getAscent();
        leading = fm.getLeading();

        // set origin and bounds of the text for each quarter turn
        AffineTransform at = new AffineTransform();

        // The angle counts clockwise quarter turns from 0 to 3, and the box swaps width and height
        // for turns 1 and 3. For example, a string 60 wide and 12 high at angle 1 gets bounds (x,
        // y, 12, 60). The translation by height puts the origin at the right edge so that the
        // rotated text stays inside the box. An angle outside 0 to 3 leaves the bounds unchanged.
        if (angle == 3) {
            at.setToTranslation(0, width);
            setBounds(x - height, y - width, height, width);

        } else if (angle == 2) {
            at.setToTranslation(width, height);
            setBounds(x - width, y, width, height);

        } else if (angle == 1) {
            at.setToTranslation(height, 0);
            setBounds(x, y, height, width);
        } else if (angle == 0) {
            // At angle 0 the box sits above y, so y marks the bottom edge of the text box.
            setBounds(x, y - height, width, height);
        }

        g2.transform(at);

        // For example, angle 1 gives PI/2 and angle 2 gives PI, each a clockwise turn in screen
        // coordinates.
        double xRadians = (double) angle * Math.PI / 2.0d;

        at.setToRotation(xRadians);
        // The translation is concatenated first and the rotation second, so the text turns about
        // the translated origin rather than the panel corner.
        g2.transform(at);

        // set text color - reversed if need be
        if (roll) {
            setBackground(Color.BLACK);

            setForeground(Color.WHITE);
        }

        // The baseline is placed ascent plus leading below the rotated origin, so the top of the
        // glyphs lands at the edge of the box.
        g2.drawString(data, 0.0f, ascent + leading);
    } // paintComponent()
}

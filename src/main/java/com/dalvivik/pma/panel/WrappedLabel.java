/*
 * Paints a button whose label words are joined with spaces and wrapped greedily into at most five
 * lines. Line breaks are measured in a 9-point Dialog font against the button width minus 4. The
 * constructor fixes the lines once. paintComponent fills the background, centres each line
 * horizontally with the last line's baseline half a line above the bottom, and draws an arrow
 * image near the top when the layout kind is below 4.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class WrappedLabel extends ActionButton {

    private String[] lines = new String[5];
    private String text = "";
    private Image icon = null;
    private int lineCount = 0;
    private FontMetrics metrics;

    static final String[] arrowImageNames = {
        "prevarrow", "nextarrow", "uparrow", "downarrow" };


    public WrappedLabel(OperatorPanel2  panel,
                        ButtonSpec       spec,
                        ColoredButtonLayout     config) {

        super (panel, spec, config);

        for (int i = 0; i < spec.labels.length; i++)
            if (spec.labels[i] != null) {
                if (text != "")
                    text += " ";
                text += spec.labels[i];
            }

        Font font = new Font("Dialog", Font.PLAIN, 9);
        setFont(font);
        metrics = getFontMetrics(font);

        int w = width - 4;

        StringTokenizer tok = new StringTokenizer(text);

        // A joined label text without tokens gives one empty line.
        lines[lineCount] = tok.hasMoreTokens() ? tok.nextToken() : "";
        int lineWidth  = metrics.stringWidth(lines[lineCount]);
        int spaceWidth = metrics.stringWidth(" ");

        while (tok.hasMoreTokens()) {
            String token  = tok.nextToken();
            int tokenWidth = metrics.stringWidth(token);
            // A token starts a new line only if it would overflow and a line slot is still free;
            // once five lines exist, every later token is appended to the fifth line even if it
            // overflows.
            if (lineWidth + spaceWidth + tokenWidth > w && lineCount < lines.length - 1) {
                lines[++lineCount] = token;
                lineWidth = tokenWidth;
            }
            else {
                lineWidth += spaceWidth + tokenWidth;
                lines[lineCount] = lines[lineCount] +  " " + token;
            }
        }

        // Turns the index of the last filled line into a count; for example, index 1 becomes 2
        // lines.
        lineCount++;
        int i = config.getKind();

        if (i < arrowImageNames.length)
            icon = OperatorPanel2.resources.getImageIcon(
                   arrowImageNames[i]).getImage();
    }



    public void paintComponent(Graphics g) {

        g.setColor(isEnabled()? getBackground() : disabledBackground);

        g.fillRect(0, 0, width, height);

        int cx = width /2;

        int lineHeight = metrics.getHeight();

        int y = height - lineHeight / 2 - lineHeight * (lineCount -1);

        g.setColor(isEnabled()? Color.black : disabledForeground);

        for (int i = 0; i < lineCount; i++)
            if (lines[i] != null){
                int w2 = metrics.stringWidth(lines[i]) / 2;
                g.drawString(lines[i], cx - w2, y + lineHeight * i);
            }
        if (icon != null) {
            int iw = icon.getWidth(this);
            // The arrow is centred horizontally, 5 pixels below the top, at its own size; it can
            // overlap text when there are many lines.
            g.drawImage(icon, cx - iw / 2, 5,
                        iw, icon.getHeight(this), this);
        }
    }

}

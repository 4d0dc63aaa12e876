package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Key that draws its labels as word-wrapped text centred in the key, with an optional arrow icon.
 */
public class TextLabelButton extends KeyButton {
   private String lines[] = new String[5];
   private String text = "";
   private Image icon = null;
   private int lineCount = 0;
   private FontMetrics metrics;
//----------------------------------------------------------------
   public TextLabelButton(PanelFrame panel, KeySpec def) {
      super(panel, def);

      for (int i = 0; i < def.labels.length; i++) {
         if (def.labels[i] != null) {
            // Joins all non-null labels with single spaces; a key with no labels leaves text empty
            // and gets a single empty line below.
            if (text != "")
               text = text + " ";
            text = text + def.labels[i];
         }
      }
      Font f = new Font("Dialog", Font.PLAIN, 9);
      setFont(f);
      metrics = getFontMetrics(f);
      // Leaves a 2 pixel margin on each side of the text.
      int cellWidth = width - 4;
      StringTokenizer words = new StringTokenizer(text);
      lines[lineCount] = words.hasMoreTokens() ? words.nextToken() : "";
      int stringWidth = metrics.stringWidth(lines[lineCount]);
      int spaceWidth = metrics.stringWidth(" ");
      while (words.hasMoreTokens()) {
         String w = words.nextToken();
         int wordWidth = metrics.stringWidth(w);
         // A word that would overflow starts a new line; at most 5 lines fit, so further words
         // stay on the last line.
         if (stringWidth + spaceWidth + wordWidth > cellWidth && lineCount < lines.length - 1) {
            lines[++lineCount] = w;
            stringWidth = wordWidth;
         } else {
            stringWidth += spaceWidth + wordWidth;
            lines[lineCount] = lines[lineCount] + " " + w;
         }
      }
      // Turns the last line index into a count of lines.
      lineCount++;
      icon = ArrowIcons.loadArrowIcon(layout.getLevel(), Color.black);
   }
//-------------------------------------------------------------
   public void paintComponent(Graphics g) {
      g.setColor((isEnabled() ? getBackground() : disabledBackground));

      g.fillRect(0, 0, width, height);

      //
      // Draw the text in the button
      //
      int center = width / 2;
      int spacing = metrics.getHeight();
      // Puts the last line near the bottom, so more lines push the first line upward.
      int top = height - (spacing / 2) - (spacing * (lineCount - 1));
      //
      // Draw the text in the button
      //
      g.setColor((isEnabled() ? Color.black : disabledColor));
      for (int i = 0; i < lineCount; i++)
         if (lines[i] != null) {
            int hOffset = metrics.stringWidth(lines[i]) / 2;
            g.drawString(lines[i], center - hOffset, top + (i * spacing));
         }
      //
      // Draw the optional icon
      //
      if (icon != null) {
         int iconWidth = icon.getWidth(this);
         g.drawImage(icon, center - (iconWidth / 2), 5, iconWidth, icon.getHeight(this), this);
      }
   }
}

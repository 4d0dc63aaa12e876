package com.dalvivik.pma.cell;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This simple table cell renderer will display the input bytes, the
 * description or the output bytes of the Command passed in via
 * getTableCellRendererComponent(), depending on the column.
 */
public class CommandCellRenderer
   extends DefaultTableCellRenderer {

   /** The data for this cell.
    */
   protected Command command = null;

   /**
    * The actual data to be displayed.
    */
   private byte[] bytes = null;

   /**
    * Selected flag.
    */
   private boolean selected = false;

   /** The FontMetrics for the current font for this component. */
   FontMetrics metrics = this.getFontMetrics(this.getFont());

   /**
    * What/how we display: input, description, output
    */
   private int displayMode = 0;

   /**
    * The position in the string to display the end mark.
    */
   private int markerIndex = -1;

   /**
    * The color to use for displaying errors.
    */
   private Color errorColor = Color.red;

   /**
    * The color to use for displaying normal text.
    */
   private Color textColor = Color.black;

   /**
    * Sets up the renderer for the cell value this cell.
    *
    * @param    table       the JTable that is asking the renderer
    * @param    value       the value of the cell to be rendered
    * @param    isSelected  true if the cell is to be rendered with
    *              the selection highlighted; otherwise false
    * @param    hasFocus    if true, render cell appropriately
    * @param    row         the row index of the cell being rendered
    * @param    column      the column index of the cell being rendered
    *
    * @return    The component used for drawing.
    */
   public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

      if (value instanceof Command) {
         this.command = (Command)value;
         this.displayMode = column;
         this.selected = isSelected;
      } else {
         this.command = new Command();
      }

    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }


  protected void paintComponent(Graphics g) {
    if( command != null) {
        // Error cells use blue for control names so they stand out against the red background
        // filled below. Other cells use red.
        errorColor = command.isError() ? Color.blue : Color.red;
        textColor =  command.isError() &&  selected ? Color.red : (command.isWarning() && selected ? Color.yellow : Color.black);

        // Unselected error rows fill red and warning rows fill yellow. Selected rows keep the
        // normal background and show their state through the text color instead.
        g.setColor(!selected ? (command.isError() ? Color.red : (command.isWarning() ? Color.yellow : getBackground())) : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

      // get ready for rendering
      metrics = this.getFontMetrics(this.getFont());

      // what should we render?
      switch (displayMode) {
         // The column index picks the view: 0 shows input bytes, 1 the description, and 2 the
         // output with the count header skipped.
         case 0:
            bytes = command.getInputBytes();

            this.drawBytes(g);

            break;

         case 1:
            g.setColor(textColor);
            g.drawString(command.describe(), 0, metrics.getAscent());

            break;

         case 2:
            // Only the input column draws the end marker. drawBytes sets endIndex to -1 for any
            // other mode.
            markerIndex = -1;
            bytes = command.getOutputBytes(true);
            this.drawBytes(g);

            break;

         default:
            break;
      }
   }
  }

   /**
    * Puts the contents of the bytearray into the given Graphic.
    *
    * @param   aGraphic  view the hex dump on this component.
    */
   private void drawBytes(Graphics aGraphic) {
      int width = this.getWidth();
      int currentPos = 2;
      int textPos = 2;
      int ascent = metrics.getAscent();
      int charCount = 0;
      int startIndex = 0;
      int index = 0;
      String theString;
      int i;

      // if the marker is displayed
      int endIndex;
      if (displayMode == 0) {
         endIndex = command.indexOfEnd();
      } else {
         endIndex = -1;
      }

      // stop as soon as there is no room available anymore
      while (index < bytes.length && currentPos < width) {
         i = bytes[index++] & 0xFF;

         // Bytes outside 32 to 127 are drawn as a control name or "." in errorColor. Any pending
         // printable run is flushed first so the order is kept.
         if ((i < 32) || (i > 127)) {
            // this character is not in our range of printable ascii
            if (charCount > 0) {
               // display text that has been collected so far
               aGraphic.setColor(textColor);
               // Drawn with the platform default charset. This is safe because the run holds only
               // bytes 32 to 127.
               aGraphic.drawString(new String(bytes, startIndex, charCount), textPos, ascent);
               charCount = 0;
               textPos = currentPos;
            }

            // get the descriptive name.
            theString = (i < 32) ? ControlCharNames.names[i] : ".";

            aGraphic.setColor(errorColor);
            aGraphic.drawString(theString, textPos, ascent);
            currentPos += metrics.stringWidth(theString);
            textPos = currentPos;
            startIndex = index;
         } else {
            // this in another character for printing
            charCount++;
            currentPos += metrics.charWidth((char)i);
         }

         // index has already been advanced, so the marker is drawn after the byte at indexOfEnd,
         // because that index is 0-based. The pending printable run is flushed first.
         if (index == endIndex) {
            // print the accumulated text
            if (charCount > 0) {
               aGraphic.setColor(textColor);
               aGraphic.drawString(new String(bytes, startIndex, charCount), textPos, ascent);
               charCount = 0;
            }

            // insert an end marker.
            int yStart = this.getHeight() / 2;

            aGraphic.setColor(Color.blue);
            aGraphic.fillOval(currentPos + 2, yStart - 3, 6, 6);
            currentPos += 10;
            textPos = currentPos;
            startIndex = index;
         }
      }

      // finally, any data accumulated lastly has to be printed
      if (charCount > 0) {
         aGraphic.setColor(textColor);
         aGraphic.drawString(new String(bytes, startIndex, charCount), textPos, ascent);
      }
   }
}

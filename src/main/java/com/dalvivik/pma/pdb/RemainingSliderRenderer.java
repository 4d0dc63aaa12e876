/*
 * Draws one table column as a bar showing the remaining minutes for each row, with a single
 * JSlider reused as the renderer for every cell. For each cell, getTableCellRendererComponent
 * reads that row's LedStatus from the shared rows vector, sets the slider's maximum and value, and
 * stores the minutes. RemainingSliderUI then paints only a filled track, a circle, the minutes
 * text and a red marker, reading the minutes back from its owner.
 */
package com.dalvivik.pma.pdb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

class RemainingSliderRenderer extends JSlider
                        implements TableCellRenderer 
{
  private MessageBundle palette = ProductFrame.resources;
  /**
   * The vector the table rows come from, indexed by row; each element must be a LedStatus.
   */
  private Vector rows;
  /**
   * Set for each cell just before painting and read by the UI, so the label shows the real minutes
   * even when the slider value is clamped.
   */
  private int remainingMinutes;

  public RemainingSliderRenderer(Vector rows) 
  {
    super();
    setPaintTrack(true);
    this.rows = rows;
  }

  /**
   * Ignores the UI it is given and always installs RemainingSliderUI, so look-and-feel changes,
   * and the updateUI call made while JSlider's constructor runs, keep the custom painting.
   */
  public void setUI(SliderUI sliderUI) {
    super.setUI(new RemainingSliderUI(this));
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                  boolean isSelected, boolean hasFocus, int row, int column) 
  {
    // Maximum is twice midLimit, with the major tick at midLimit; e.g. midLimit 30 gives a 0 to 60
    // scale, and lowLimit 90 sets the value to 60 while the label still reads 90m remaining.
    LedStatus ledStatus = (LedStatus)rows.elementAt(row);
    int max = ledStatus.midLimit.intValue() * 2;
    remainingMinutes = ledStatus.lowLimit;
    setMaximum(max);
    setMajorTickSpacing(max / 2);
    setValue(Math.min(max, remainingMinutes)); // This is not to have the thumb beyond the end of the slider.
    return this;

  }


  protected static class RemainingSliderUI extends BasicSliderUI 
  {
    private final RemainingSliderRenderer owner;

    public RemainingSliderUI(RemainingSliderRenderer levelSlider) 
    {
      super(null);
      owner =levelSlider;
    } 

    /**
     * Recomputes geometry from the current size and draws only the track, skipping ticks, labels,
     * focus and thumb.
     */
    public void paint(Graphics g, JComponent c) 
    {
      calculateGeometry();
      paintTrack(g);
    }

    public void paintTrack(Graphics g) 
    {
      // Screen y grows downward, so trackBottom lies 6 pixels above trackTop and the bar fills
      // that band. With a content rect at 0,0 sized 100 by 20: trackTop is 16, trackBottom 10,
      // inset 14, trackLeft 16 and trackRight 96.
      int trackTop = contentRect.y + contentRect.height - 4;
      int trackBottom = trackTop - 6; 
      int thumbTopAndBottomInset = contentRect.height - 6;
      int trackLeft = contentRect.x + 2 + thumbTopAndBottomInset;
      int trackRight = contentRect.x + (contentRect.width - 4);

      if (slider.isEnabled()) 
      {

        int trackLength = trackRight-trackLeft;
        int arrowHeight = 2 + thumbTopAndBottomInset/2;

        // Dividing by at least 1 keeps a zero maximum, from midLimit 0, from dividing by zero; in
        // the example, value 30 of 60 gives greenWidth 40 of the 80-pixel track and puts the red
        // line at x 36, the middle of the filled part.
        float thumbFraction = 
          ((float)slider.getValue()) / Math.max(1, slider.getMaximum());
        int greenWidth = (thumbFraction > 1f) ? trackLength : (int)(trackLength*thumbFraction);
        int thumbXPos = trackLeft + greenWidth/2; 

        /***********  Beautify the trough ***********************/ 

        // Fill the left end of the trough with Black...
        g.setColor(Color.black);
        // The fill from arrowHeight to trackLeft and the circle below use arrowHeight, 9 in the
        // example, as absolute coordinates rather than offsets from contentRect; the circle is
        // centred at 9,9 with diameter 14.
        g.fillRect(arrowHeight, trackBottom, 
                   trackLeft-arrowHeight,
                   trackTop-trackBottom);

        // Then fill the elapsed part of the track
        g.fillRect(trackLeft, trackBottom, 
                   greenWidth,
                   trackTop-trackBottom);
                   
        // Then fill the left circle
        g.fillOval(arrowHeight-thumbTopAndBottomInset/2, arrowHeight-thumbTopAndBottomInset/2, 
                   thumbTopAndBottomInset,
                   thumbTopAndBottomInset);
        
        //**** Write the remaining minutes.
        g.setColor(UIManager.getColor("Label.foreground")); 

        // Shows the stored minutes, not the clamped slider value.
        g.drawString(""+owner.remainingMinutes+"m remaining", trackLeft+4, trackBottom-2);

        // Bottom and right highlight (light silver)
        g.setColor(MetalLookAndFeel.getControlHighlight());
        g.drawLine(arrowHeight, trackTop, trackRight, trackTop);
        g.drawLine(trackRight, trackBottom, trackRight, trackTop);

        //Left circle highlight
        int circleSize = thumbTopAndBottomInset/2;
        // The highlight circle and the inner circle below share the outer circle's centre, at half
        // and 0.4 of its diameter.
        g.fillOval(arrowHeight-circleSize/2, arrowHeight-circleSize/2, 
                   circleSize,
                   circleSize);

        // Top shadow on trough
        g.setColor(MetalLookAndFeel.getControlShadow());
        g.drawLine(trackLeft, trackBottom, trackRight-2, trackBottom);

        //Inner left circle
        int innerSize = (int)(circleSize * 0.8);
        g.fillOval(arrowHeight-innerSize/2, arrowHeight-innerSize/2, 
                   innerSize,
                   innerSize);
        // Divider lines on the filled track
        g.drawLine(trackLeft + (int)(greenWidth * .25), trackBottom+1,
                   trackLeft + (int)(greenWidth * .25), trackTop-1);
        // Together with the line above, marks 1/4 and 3/4 of the filled length, not of the whole
        // track.
        g.drawLine(trackLeft + (int)(greenWidth * .75), trackBottom+1,
                   trackLeft + (int)(greenWidth * .75), trackTop-1);

        //Draw the leading line -a thin red line.
        g.setColor(Color.red);
        g.drawLine(thumbXPos, trackBottom-2, 
                   thumbXPos, trackTop+2);
      }  //End isEnabled()

      else  // In the case of disabled.
      {
        // A disabled slider shows only the outline of the track band.
        g.setColor(MetalLookAndFeel.getControlShadow());
        g.drawRect(trackLeft, trackBottom,
                   trackRight - trackLeft, trackTop - trackBottom);
      } // End of disabled
    }  //End paintTrack

    /**
     * Left empty; paint never calls it either, so no thumb appears.
     */
    public void paintThumb(Graphics g)
    {
      //Empty - no need to paint thumb
    }
  }
}

/*
 * Renders each table row's ribbon level as a read-only slider, taking that row's LedState from the
 * shared levels vector. The single slider component is reset and then configured per cell.
 * GradientSliderUI paints an enabled track with a gradient image and a disabled one as an outline.
 */
package com.dalvivik.pma.pdb;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalSliderUI;
import javax.swing.table.TableCellRenderer;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

class RibbonLevelRenderer extends JSlider implements TableCellRenderer {
  private MessageBundle messages = ProductFrame.resources;
  private Vector levels;

  protected GradientSliderUI ui = null;
  
  public RibbonLevelRenderer(Vector levels) {
    // Range is -100 to 100, starting at -100, the same value every cell is reset to.
    super(-100, 100,-100);
    this.levels = levels;
    setMajorTickSpacing(50);
    setMinorTickSpacing(25);
    setPaintLabels(true);
    setPaintTrack(true);
  }
  public void setUI(SliderUI ui) {
    // Ignores the argument and installs a GradientSliderUI only while the ui field is null, so
    // later calls change nothing.
    if (this.ui == null) {
      this.ui = new GradientSliderUI(this);
      super.setUI( this.ui );
    }
  }
  public Component getTableCellRendererComponent(JTable table, Object value,
     boolean isSelected, boolean hasFocus, int row, int column) {
     // A null value returns the component exactly as the previous cell left it.
     if (value == null) return this;
     LedState level = (LedState) levels.elementAt(row);
     // The one slider serves every row, so it is restored to disabled, unlabelled and minimum
     // before this row's state is applied.
     setEnabled(false);
     setPaintLabels(false);
     setValue(-100);
     switch(level.lastState) {
       case 0:
       case 1:
       case 2:
         // States 0 to 2 show a level only with offlineFlag set: a value of 40 puts the thumb at
         // 40 and ends the tooltip with "40%".
         if (level.offlineFlag) {
           int levelValue = ((Integer) value).intValue();
           setValue(levelValue);
           setEnabled(true);
           setPaintLabels(true);
           setToolTipText(level.printerName + ", " +
                          messages.getMessage("ribbonVal") + " " +
                          levelValue + "%");
           break;
         } // if
         // ribbonminder is disabled
         setToolTipText(level.printerName + ", " +
                        messages.getMessage("ribbonOff"));
         break;
       // Other states choose the tooltip text by whether the printer is connected.
       default:
         setToolTipText(level.printerName + ", " +
                        (level.connected ? messages.getMessage("ribbonNotreceived")
                                         : messages.getMessage("notConnected")));
         break;
     }
     return this;
  } 
  protected static class GradientSliderUI extends MetalSliderUI {
    ImageIcon gradientIcon;
    ImageObserver imageObserver;
    Image gradientImage;
    private final RibbonLevelRenderer renderer;

    protected GradientSliderUI(RibbonLevelRenderer renderer) {
      super();
      this.renderer = renderer;
      gradientIcon = new ImageIcon(getClass().getResource(
          "/com/dalvivik/pma/images/gradient.gif"));
      imageObserver = gradientIcon.getImageObserver();
      gradientImage = gradientIcon.getImage();
    }    

    public void paint(Graphics g, JComponent component) {
      // Rectangles are recomputed on every paint so they match the bounds the component has for
      // the cell being drawn.
      calculateGeometry();
      super.paint(g, component);
    }
    
    public void paintTrack( Graphics g )
    {
      g.translate( trackRect.x, trackRect.y );
      // The track sits above the thumb overhang and is getTrackWidth() plus 2 pixels tall,
      // relative to the translated origin.
      int trackBottom = trackRect.height - 1 - getThumbOverhang();
      int trackTop = trackBottom - ( getTrackWidth() + 2 );
      int trackRight = trackRect.width - 1;
      int trackLeft = 0;
      // The gradient is stretched into the track box and framed by highlight lines at bottom and
      // right and shadow lines at top and left.
      if ( slider.isEnabled())
      {
        // Draw the gradient
        g.drawImage( gradientImage, trackLeft, trackTop,
            trackRight - trackLeft - 1,
            trackBottom - trackTop - 1, imageObserver );
        g.setColor( MetalLookAndFeel.getControlHighlight() );
        g.drawLine( trackLeft + 1, trackBottom, trackRight, trackBottom );
        g.drawLine( trackRight, trackTop + 1, trackRight, trackBottom );
        g.setColor( MetalLookAndFeel.getControlShadow() );
        g.drawLine( trackLeft + 1, trackTop + 1, trackRight - 2, trackTop + 1 );
        g.drawLine( trackLeft + 1, trackTop + 1, trackLeft + 1, trackBottom - 2 );
      }// End if slider.isEnabled()
      else
      {
        g.setColor( MetalLookAndFeel.getControlShadow() );
        g.drawRect( trackLeft, trackTop, trackRight - trackLeft - 1,
            trackBottom - trackTop - 1 );
      }
      // Restores the origin for the painting that follows the track.
      g.translate( -trackRect.x, -trackRect.y );
    }
  }
}

/*
 * Renders a table cell as a horizontal slider from -100 to 100 that shows a ribbon value, taking
 * the row's LedStatus from a Vector by row index. One slider draws every cell. Each render resets
 * it to disabled, unlabelled and at -100. The LedStatus level and flag then decide whether the
 * cell's Integer value is shown and which tooltip is set. A nested Metal slider UI paints the
 * track with a gradient image when the slider is enabled and a plain outline when it is disabled,
 * recomputing geometry before each paint.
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

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

/**
 * This class implements a table cell renderer for ribbon protection slider
 * controls.
 */
class RibbonSlider
extends JSlider
implements TableCellRenderer {
  private MessageBundle strings=ProductFrame.resources;
  /**
   * Read by row index on every render, so element i must be the LedStatus for table row i.
   */
  private Vector rows;
  protected GradientSliderUI ui = null;

  public RibbonSlider(Vector rows) {
    // Range -100 to 100, with the knob starting at the minimum, the same value each render resets
    // to.
    super(-100, 100, -100);
    this.rows=rows;
    setMajorTickSpacing(50);
    setMinorTickSpacing(25);
    setPaintLabels(true);
    setPaintTrack(true);
  }

  /**
   * Replace the default UI of the slider with an instance of our extended
   * version.
   */
  public void setUI(SliderUI ui) {
    // Ignores the UI passed in and installs a GradientSliderUI whenever this field is null, so the
    // track keeps its gradient painting.
    if (this.ui == null) {
      this.ui = new GradientSliderUI(this);
      super.setUI(this.ui);
    }
  }

  /**
   * Method required by the TableCellRenderer interface.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row, int column) {
    // A null value leaves the slider as the previous render left it.
    if (value!=null) {
      LedStatus led=(LedStatus) rows.elementAt(row);
      // Reset first, because this one component draws every cell and would otherwise carry over
      // the last row's value, enabled state and labels.
      setEnabled(false);
      setPaintLabels(false);
      setValue(-100);

      switch (led.level) {
        case 0:
        case 1:
        case 2:
          // Example: level 1, flag true and value 40 give an enabled, labelled slider at 40, with
          // a tooltip of the label, the ribbonVal text and 40%.
          if (led.flag) {
            int intValue=((Integer)value).intValue();
            setValue(intValue);
            setEnabled(true);
            setPaintLabels(true);
            setToolTipText(led.label+", "+strings.getMessage("ribbonVal")+" "+ intValue+"%");
          }
          else
            setToolTipText(led.label+", "+strings.getMessage("ribbonOff"));
        break;

        default:
          // Levels outside 0 to 2 keep the disabled reset state; only the tooltip differs,
          // depending on led.enabled.
          setToolTipText(led.label+", "+ (led.enabled ? strings.getMessage("ribbonNotreceived") : strings.getMessage("notConnected")));
      }
    }
    return this;
  }

  /**
   * This class implements extensions to the default UI of the slider so as
   * to draw its track with a gradient image.
   */
  protected static class GradientSliderUI extends MetalSliderUI {
    ImageIcon gradientIcon;
    ImageObserver gradientObserver;
    Image gradientImage;
    private final RibbonSlider ribbonSlider;

    protected GradientSliderUI(RibbonSlider source) {
      ribbonSlider=source;
      gradientIcon =
        new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+
          "gradient.gif"));
      gradientObserver = gradientIcon.getImageObserver();
      gradientImage = gradientIcon.getImage();
    }

    public void paint(Graphics g, JComponent c) {
      // Recomputes the track and thumb rectangles from the current size and value before painting,
      // since the shared renderer changes both between cells.
      calculateGeometry();
      super.paint(g, c);
    }

    public void paintTrack(Graphics g) {
      g.translate(trackRect.x, trackRect.y);
      int left=0;
      // top is the larger y, the lower edge of the band, and bottom lies trackWidth+2 above it;
      // for example, height 20, overhang 4 and track width 7 give top 15 and bottom 6.
      int top=trackRect.height-1-getThumbOverhang();
      int bottom=top-(getTrackWidth()+2);
      int right=trackRect.width-1;

      if (slider.isEnabled()) {
        g.drawImage(gradientImage, left, bottom, right-left-1, top-bottom-1,
                    gradientObserver);
        g.setColor(MetalLookAndFeel.getControlHighlight());
        g.drawLine(left+1, top, right, top);
        g.drawLine(right, bottom+1, right, top);
        g.setColor(MetalLookAndFeel.getControlShadow());
        g.drawLine(left+1, bottom+1, right-2, bottom+1);
        g.drawLine(left+1, bottom+1, left+1, top-2);
      }
      else {
        g.setColor(MetalLookAndFeel.getControlShadow());
        g.drawRect(left, bottom, right-left-1, top-bottom-1);
      }
      // Undoes the translation so the thumb and labels painted afterwards use component
      // coordinates.
      g.translate(-trackRect.x, -trackRect.y);
    }
  }
}

/*
 * Draws one table cell per supply as a horizontal gauge instead of an interactive slider. For row
 * n, getTableCellRendererComponent reads the SupplyStatus at index n of the shared entries vector
 * and sets the slider range, value and displayed metres on this single reused instance. TrackUI
 * then paints only a custom track: a filled bar proportional to value over maximum, a marker at
 * the middle of the fill, and the "m remaining" text. No thumb, ticks or labels are drawn.
 * Painting reads the owner's remainingMeters, so it reflects whichever row was configured last.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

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

class RemainingSlider extends JSlider implements TableCellRenderer {
    private ResourceUiFactory strings = ProductFrame.messages;
    private Vector entries;
    /**
     * Holds the metres figure of the row most recently configured; TrackUI prints it when it
     * paints.
     */
    private int remainingMeters;

    public RemainingSlider(Vector entries) {
        super();
        setPaintTrack(true);
        this.entries = entries;
    }

    /**
     * Ignores the supplied UI and always installs a TrackUI, so a look-and-feel update keeps the
     * custom painting.
     */
    public void setUI(SliderUI ui) {
        super.setUI(new TrackUI(this));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        // The table row is used directly as an index into entries, so the table rows must follow
        // the vector's order.
        SupplyStatus supply = (SupplyStatus) entries.elementAt(row);
        // Example: warnLimit 50 gives a maximum of 100, with the major tick at 50 (the warn
        // limit). A minLimit of 30 then fills 30 % of the bar. Values above the maximum are
        // clamped to it.
        int maxMeters = supply.warnLimit.intValue() * 2;
        remainingMeters = supply.minLimit;
        setMaximum(maxMeters);
        setMajorTickSpacing(maxMeters / 2);
        setValue(Math.min(maxMeters, remainingMeters));
        return this;
    }

    protected static class TrackUI extends BasicSliderUI {
        private final RemainingSlider owner;

        public TrackUI(RemainingSlider owner) {
            super(null);
            this.owner = owner;
        }

        /**
         * Replaces the whole basic painting pass with geometry calculation and track painting
         * alone.
         */
        public void paint(Graphics g, JComponent c) {
            calculateGeometry();
            paintTrack(g);
        }

        public void paintThumb(Graphics g) {
        }

        public void paintTrack(Graphics g) {
            // With contentRect x 0, width 200 and height 20, the band runs from y 10 to y 16.
            // trackLeft is 14 and serves as the circle diameter, so the bar spans x 16 to x 196
            // and is 180 pixels wide.
            int trackTop = contentRect.y + contentRect.height - 4;
            int trackBottom = trackTop - 6;
            int trackLeft = contentRect.height - 6;
            int trackFromLeft = contentRect.x + 2 + trackLeft;
            int trackFromRight = contentRect.x + (contentRect.width - 4);

            if (slider.isEnabled()) {
                int fillWidth = trackFromRight - trackFromLeft;
                int lTrackBottom = 2 + trackLeft / 2;
                // Math.max(1, …) avoids dividing by zero when the maximum is 0. A ratio above 1 is
                // treated as a full bar.
                float val = ((float) slider.getValue()) / Math.max(1,
                        slider.getMaximum());
                int fillUp = (val > 1) ? fillWidth : (int) (val * fillWidth);
                // The red marker goes at the middle of the filled part, not at its end. For
                // example, a fill of 54 from x 16 puts it at x 43.
                int lMiddleOfThumb = trackFromLeft + fillUp / 2;

                g.setColor(Color.black);
                g.fillRect(lTrackBottom, trackBottom,
                    trackFromLeft - lTrackBottom, trackTop - trackBottom);
                g.fillRect(trackFromLeft, trackBottom, fillUp,
                    trackTop - trackBottom);
                // The black circle at the left of the bar is sized by trackLeft, so it grows with
                // the cell's height.
                g.fillOval(lTrackBottom - trackLeft / 2,
                    lTrackBottom - trackLeft / 2, trackLeft, trackLeft);
                g.setColor(UIManager.getColor("Label.foreground"));
                g.drawString(owner.remainingMeters + "m remaining",
                    trackFromLeft + 4, trackBottom - 2);
                g.setColor(MetalLookAndFeel.getControlHighlight());
                g.drawLine(lTrackBottom, trackTop, trackFromRight, trackTop);
                g.drawLine(trackFromRight, trackBottom, trackFromRight, trackTop);
                int temp = trackLeft / 2;
                g.fillOval(lTrackBottom - temp / 2,
                    lTrackBottom - (temp / 2), temp, temp);
                g.setColor(MetalLookAndFeel.getControlShadow());

                g.drawLine(trackFromLeft, trackBottom, trackFromRight - 2,
                    trackBottom);

                int ltemp = (int) (temp * 0.8);
                g.fillOval(lTrackBottom - (ltemp / 2),
                    lTrackBottom - (ltemp / 2), ltemp, ltemp);
                // The shadow marks at 25 % and 75 % of the filled length move with the fill, not
                // with the full track.
                g.drawLine(trackFromLeft + (int) (fillUp * 0.25),
                    trackBottom + 1, trackFromLeft + (int) (fillUp * 0.25),
                    trackTop - 1);

                g.drawLine(trackFromLeft + (int) (fillUp * 0.75),
                    trackBottom + 1, trackFromLeft + (int) (fillUp * 0.75),
                    trackTop - 1);

                g.setColor(Color.red);
                g.drawLine(lMiddleOfThumb, trackBottom - 2, lMiddleOfThumb,
                    trackTop + 2);
            } else {
                // When the slider is disabled, only the empty outline of the bar is drawn.
                g.setColor(MetalLookAndFeel.getControlShadow());
                g.drawRect(trackFromLeft, trackBottom,
                    (trackFromRight - trackFromLeft), (trackTop - trackBottom));
            }
        }
    }
}

/*
 * Renders the ribbon column of the printer table as a slider from -100 to 100 drawn over a
 * gradient image. One instance serves every cell, so each call to getTableCellRendererComponent
 * looks up the row's LedState in the shared Vector and resets the slider before setting it up. The
 * value and labels are shown only when lastState is 0, 1 or 2 and offlineFlag is set; in all other
 * cases the slider stays at -100 and a tooltip gives the reason. GradientSliderUI draws the track
 * as the gradient image while the slider is enabled and as a plain outline while it is disabled.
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

class RibbonSlider extends JSlider implements TableCellRenderer {
    private MessageBundle messages;
    private Vector ribbonLines;
    protected GradientSliderUI ui = null;

    /**
     * Starts at -100 with major ticks every 50 and minor ticks every 25, so the labels fall at
     * -100, -50, 0, 50 and 100.
     */
    public RibbonSlider(Vector lines) {
        super(-100, 100, -100);
        this.messages = ProductFrame.resources;
        this.ribbonLines = lines;
        setMajorTickSpacing(50);
        setMinorTickSpacing(25);
        setPaintLabels(true);
        setPaintTrack(true);
    }

    /**
     * Ignores the UI passed in and installs a GradientSliderUI, but only while the ui field is
     * null. Once the field is set, further calls leave the current UI in place.
     */
    @Override
    public void setUI(SliderUI sliderUI) {
        if (this.ui == null) {
            this.ui = new GradientSliderUI(this);
            super.setUI(this.ui);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value leaves the component exactly as the previous cell set it.
        if (value != null) {
            LedState ledState = (LedState)this.ribbonLines.elementAt(row);
            // Resets to a disabled, unlabelled -100 first, because the same component carries the
            // state of the cell drawn before.
            this.setEnabled(false);
            this.setPaintLabels(false);
            this.setValue(-100);
            switch (ledState.lastState) {
                case 0:
                case 1:
                case 2: {
                    if (ledState.offlineFlag) {
                        // Value is the ribbon column's Integer. For example, 40 puts the thumb at
                        // 40, and the tooltip reads the printer name, the ribbonVal message and
                        // 40%.
                        int percent = (Integer)value;
                        this.setValue(percent);
                        this.setEnabled(true);
                        this.setPaintLabels(true);
                        this.setToolTipText(new StringBuffer().append(ledState.printerName).append(", ").append(this.messages.getMessage("ribbonVal")).append(" ").append(percent).append("%").toString());
                        break;
                    }
                    this.setToolTipText(new StringBuffer().append(ledState.printerName).append(", ").append(this.messages.getMessage("ribbonOff")).toString());
                    break;
                }
                // Any other lastState, such as -1, gives ribbonNotreceived when the printer is
                // connected and notConnected otherwise.
                default: {
                    this.setToolTipText(new StringBuffer().append(ledState.printerName).append(", ").append(ledState.connected ? this.messages.getMessage("ribbonNotreceived") : this.messages.getMessage("notConnected")).toString());
                    break;
                }
            }
        }
        return this;
    }

    /**
     * Loads the gradient image from the classpath once per UI instance and paints it as the slider
     * track.
     */
    protected static class GradientSliderUI extends MetalSliderUI {
        ImageIcon gradientIcon;
        ImageObserver imageObserver;
        Image gradientImage;
        private final RibbonSlider ribbonSlider;

        protected GradientSliderUI(RibbonSlider ribbonSlider) {
            this.ribbonSlider = ribbonSlider;
            this.gradientIcon = new ImageIcon(this.getClass().getResource("/com/dalvivik/pma/images/gradient.gif"));
            this.imageObserver = this.gradientIcon.getImageObserver();
            this.gradientImage = this.gradientIcon.getImage();
        }

        @Override
        public void paint(Graphics graphics, JComponent jComponent) {
            // Recomputes trackRect and the other layout before each paint, so it matches the
            // component's current size.
            this.calculateGeometry();
            super.paint(graphics, jComponent);
        }

        @Override
        public void paintTrack(Graphics graphics) {
            graphics.translate(this.trackRect.x, this.trackRect.y);
            // Bottom sits above the thumb overhang, and the track is the track width plus 2 high.
            // For example, a trackRect 100 high with overhang 4 and track width 7 gives bottom 95
            // and top 86.
            int bottom = this.trackRect.height - 1 - this.getThumbOverhang();
            int top = bottom - (this.getTrackWidth() + 2);
            int right = this.trackRect.width - 1;
            int left = 0;
            if (this.slider.isEnabled()) {
                // The image is scaled into the track box, then edged with highlight on the bottom
                // and right and with shadow on the top and left.
                graphics.drawImage(this.gradientImage, left, top, right - left - 1, bottom - top - 1, this.imageObserver);
                graphics.setColor(MetalLookAndFeel.getControlHighlight());
                graphics.drawLine(left + 1, bottom, right, bottom);
                graphics.drawLine(right, top + 1, right, bottom);
                graphics.setColor(MetalLookAndFeel.getControlShadow());
                graphics.drawLine(left + 1, top + 1, right - 2, top + 1);
                graphics.drawLine(left + 1, top + 1, left + 1, bottom - 2);
            } else {
                graphics.setColor(MetalLookAndFeel.getControlShadow());
                graphics.drawRect(left, top, right - left - 1, bottom - top - 1);
            }
            // Undoes the translation so that later painting uses the component's own coordinates.
            graphics.translate(-this.trackRect.x, -this.trackRect.y);
        }
    }
}

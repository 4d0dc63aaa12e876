/*
 * A JSlider used as a table cell renderer that shows one supply's ribbon value between -100 and
 * 100 with a custom track. The entries vector holds a SupplyStatus per table row.
 * getTableCellRendererComponent sets value, enabled state, labels and tooltip from that entry and
 * returns the same slider for each cell. The nested RibbonSliderUI draws the track with a gradient
 * image when enabled and a plain outline when disabled.
 */
package com.dalvivik.pma.pdb;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalSliderUI;

import com.dalvivik.pma.products.ProductResources;
import com.dalvivik.pma.util.ResourceUiFactory;

class RibbonSlider extends javax.swing.JSlider implements javax.swing.table.TableCellRenderer {

    private ResourceUiFactory strings = ProductResources.resources;

    /**
     * Entries are looked up by table row index, so row n must correspond to element n of this
     * vector.
     */
    private java.util.Vector entries;
    protected RibbonSliderUI ui = null;

    /**
     * Creates a new instance of RibbonSlider
     */
    public RibbonSlider( java.util.Vector supplies) {
        // The range is -100 to 100, with the knob starting at -100, the same value a cell shows
        // when no reading applies.
        super( -100, 100, -100);

        this.entries = supplies;

        this.setMajorTickSpacing(50);
        this.setMinorTickSpacing(25);
        this.setPaintLabels(true);
        this.setPaintTrack(true);
    }

    /**
     * Installs the ribbon slider UI when none is set; the given UI is ignored.
     */
	public void setUI(javax.swing.plaf.SliderUI ui) {
		if (this.ui == null){
			this.ui = new RibbonSliderUI(this);
			super.setUI(this.ui);
		}

	}



	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // One slider instance paints every cell, so enabled state, labels and value are reset
        // before branching, keeping the previous row's look from carrying over. A null value
        // returns the slider exactly as the last call left it.
        if (value != null){
            SupplyStatus lpi = (SupplyStatus)entries.elementAt(row);
            this.setEnabled(false);
            this.setPaintLabels(false);
            this.setValue(-100);

            // Only levels NONE, GREEN and ORANGE with the supply present show the cell's value,
            // which must be an Integer. Any other level, including RED, OFF and the default -1,
            // leaves the slider disabled at -100 with a tooltip chosen by connected.
            switch (lpi.level) {
                case SupplyStatus.STATUS_NONE:
                case SupplyStatus.STATUS_GREEN:
                case SupplyStatus.STATUS_ORANGE:
                    if (lpi.present.booleanValue()) {
                        int ribbonValue = ((Integer)value).intValue();
                        this.setValue(ribbonValue);
                        this.setEnabled(true);
                        this.setPaintLabels(true);
                        this.setToolTipText(lpi.label + ", " +
                            strings.getString("ribbonVal") + " " +
                            ribbonValue + "%");
                    } else{
                        this.setToolTipText(lpi.label + ", " + strings.getString("ribbonOff"));
                    }
                    break;

                default:
                    this.setToolTipText(lpi.label + ", " +
                        ( lpi.connected ?
                            strings.getString("ribbonNotreceived") :
                            strings.getString("notConnected")));
                    break;
            }
		}

        return this;
    }

	protected static class RibbonSliderUI extends MetalSliderUI  {

		ImageIcon gradientIcon;
		ImageObserver gradientObserver;
		Image gradientImage;
		private final RibbonSlider ribbonSlider;



		protected RibbonSliderUI(RibbonSlider ribbonSlider ) {
			super();
			this.ribbonSlider = ribbonSlider;
			// The gradient image is loaded from the classpath once per UI instance.
			this.gradientIcon = new ImageIcon(this.getClass().getResource("/com/dalvivik/pma/images/gradient.gif"));
			this.gradientObserver = gradientIcon.getImageObserver();
			this.gradientImage = gradientIcon.getImage();
		}

		/**
		 * Geometry is recalculated on every paint so that trackRect and the thumb position match
		 * the slider's current bounds and value, which change from cell to cell.
		 */
		public void paint(Graphics g, JComponent c) {
			this.calculateGeometry();
			super.paint(g, c);
		}

		/**
		 * Drawing uses coordinates relative to trackRect, and the translation is undone at the
		 * end. Example: with trackRect 20 high, a thumb overhang of 4 and a track width of 7,
		 * trackBottom is 15 and trackTop is 6. When enabled, the gradient image is stretched over
		 * the track, with highlight lines on the bottom and right and shadow lines on the top and
		 * left. When disabled, only a shadow outline is drawn.
		 */
		public void paintTrack(Graphics g) {
			g.translate(trackRect.x, trackRect.y);

			int trackLeft = 0;
			int trackBottom = (trackRect.height - 1) - getThumbOverhang();
			int trackTop = trackBottom - (getTrackWidth() + 2);
			int trackRight = trackRect.width - 1;

			// Draw the track
			if ( slider.isEnabled() ) {
				// Gradient fill
				g.drawImage(gradientImage, trackLeft, trackTop, trackRight - trackLeft - 1, trackBottom - trackTop - 1, gradientObserver);

				g.setColor( MetalLookAndFeel.getControlHighlight() );
				g.drawLine(trackLeft + 1, trackBottom, trackRight, trackBottom);
				g.drawLine(trackRight, trackTop + 1, trackRight, trackBottom);

				g.setColor( MetalLookAndFeel.getControlShadow() );
				g.drawLine(trackLeft + 1, trackTop + 1, trackRight - 2, trackTop + 1);
				g.drawLine(trackLeft + 1, trackTop + 1, trackLeft + 1, trackBottom - 2);
			} else {
				g.setColor( MetalLookAndFeel.getControlShadow() );
				g.drawRect( trackLeft, trackTop, trackRight - trackLeft - 1, trackBottom - trackTop - 1);
			}

			g.translate(-trackRect.x, -trackRect.y);
		}

	}

}

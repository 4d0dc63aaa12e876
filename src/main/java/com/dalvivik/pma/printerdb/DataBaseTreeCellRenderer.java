/*
 * Draws printer-database tree nodes as one Swing cell holding an icon, a row of small hand-drawn
 * status gauges and a text label. getTreeCellRendererComponent copies the node's type,
 * PrinterConfig values and SupplyInfo into instance fields and sets a tooltip. paint,
 * paintComponent, getPreferredSize, getToolTipText and getSegmentAt then read those same fields,
 * so they only reflect the node most recently passed to it. paintComponent chains the paint*
 * helpers, each returning the x where the next item starts. getIndicatorsWidth, getPreferredSize
 * and getSegmentAt each rebuild widths for that same row from the has* flags, so a layout change
 * in paintComponent needs matching edits in all three.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * One instance serves every row of the tree, so each per-node field below holds the values of the
 * last node rendered until the next getTreeCellRendererComponent call overwrites it.
 */
public class DataBaseTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
    private PrinterDataBase      dataBase;
    private PrinterTree          currentNode = null;
    /**
     * Static, so all renderer instances share it; getInsets refills this object on each paint
     * instead of allocating a new Insets.
     */
    private static Insets        paddingInsets = new Insets(0,0,0,0);
    /**
     * Only the value 2 (a printer node) turns on the gauges, the printer tooltip and the extra
     * widths; any other type is laid out as icon plus text.
     */
    private int                  nodeType = 2;
    /**
     * For the percent and level fields, -1 means unknown; the gauges draw such values in gray, and
     * getToolTipText shows a "cannot read" text.
     */
    private int                  supplyPercent = -1;
    private int                  inkPercent = -1;
    private int                  transportPercent = -1;
    private int                  batteryPercent = -1;
    private float                batteryVoltage = -1;
    private float                batteryCurrent = -1;
    private float                batteryTimeRemaining = -1;
    private int                  antennaStrength = -1;
    /**
     * These thresholds are compared in paintRibbonGauge against the percent it is given to pick
     * the teardrop tip color.
     */
    private int                  ribbonHighThreshold = 0;
    private int                  ribbonLowThreshold = 0;
    /**
     * Static and flipped on every tooltip computation, so all instances share one alternation.
     */
    private static boolean       blinkToggle = false;
    private static final int     BAR_WIDTH = 12;
    private static final int     RIBBON_WIDTH = 24;
    /**
     * GAUGE_WIDTH equals BAR_WIDTH (12); CHECK_WIDTH is 15, the battery body width used by
     * getPreferredSize and getSegmentAt.
     */
    private static final int     GAUGE_WIDTH = BAR_WIDTH;
    private static final int     CHECK_WIDTH = GAUGE_WIDTH + 3;
    private static final int     ANTENNA_WIDTH = 11;
    private static final int     TRANSPORT_WIDTH = 26;
    /**
     * Every label below is looked up once, when the renderer is constructed; later changes to the
     * bundle's strings do not reach an existing renderer.
     */
    private ResourceUiFactory             bundle = ProductFrame.messages;
    /**
     * A trailing space is appended so the value concatenated after the label is separated from it.
     */
    private String               ribbonLabel = bundle.getString("ribbon") + " ";
    private String               ribbon75To100Text = bundle.getString("ribbonRem75to100");
    private String               ribbon50To75Text = bundle.getString("ribbonRem50to75");
    private String               ribbon25To50Text = bundle.getString("ribbonRem25to50");
    private String               ribbon0To25Text = bundle.getString("ribbonRem0to25");
    private String               batteryVoltageLabel = bundle.getString("batteryVoltage") + " ";
    private String               batteryCurrentLabel = bundle.getString("batteryCurrent") + " ";
    private String               batteryChargedLabel = bundle.getString("batteryCharged") + " ";
    private String               batteryTimeLabel = bundle.getString("batteryTimeRemaining") + " ";
    private String               antennaLabel = bundle.getString("antenna") + " ";
    private String               ethernetLabel = bundle.getString("ethernet");
    private String               cannotReadSuppliesText = bundle.getString("cannotReadSupplies");
    private String               cannotReadTonerText = bundle.getString("cannotReadTonerLevel");
    private String               cannotReadBatteryText = bundle.getString("cannotReadBatteryLevel");
    private String               cannotReadAntennaText = bundle.getString("cannotReadAntennaStrength");
    /**
     * These flags decide which gauges paintComponent draws and which widths the layout methods
     * add; they are reset only by the next printer node.
     */
    private boolean              hasBattery = false;
    private boolean              hasRibbon = false;
    private boolean              hasInk = false;
    private boolean              hasTransport = false;
    private boolean              hasAntenna = false;
    private boolean              useRibbonLevels = false;
    /**
     * Segment codes returned by getSegmentAt and switched on in getToolTipText; KIND_NONE means
     * the pixel is over no gauge.
     */
    private static final int     KIND_NONE  = 0;
    private static final int	 KIND_TONER  = 1;
    private static final int	 KIND_INK 	 = 2;
    private static final int	 KIND_TRANSPORT = 3;
    private static final int	 KIND_ANTENNA = 4;
    private static final int	 KIND_ETHERNET = 5;
    private static final int	 KIND_BATTERY = 6;
    /**
     * Cached metrics used for the text baseline in paintComponent; they must be refreshed whenever
     * the font changes, as the constructor and applyFont do.
     */
    private FontMetrics          fontMetrics;

//==============================================================================
    public DataBaseTreeCellRenderer(PrinterDataBase dataBase_) {
        dataBase = dataBase_;

        // Default font is plain Dialog at 12 points until applyFont replaces it.
        setFont( new Font("Dialog", Font.PLAIN, 12) );
        fontMetrics = getFontMetrics( getFont() );
    }

//==============================================================================
    public void applyFont(String name_, int size_) {
        // Only the font and cached metrics change here; the tree's row height is reset only when
        // ProductFrame.fontChanged is set and a row is next rendered.
        setFont(  new Font(name_, Font.PLAIN, size_) );
        fontMetrics = getFontMetrics( getFont() );
    }

//==============================================================================
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean selected_, boolean expanded_, boolean leaf_, int row_, boolean focus_ ) {
        try {
            // The tree's text for the value is fetched first so it can be used as the label or
            // appended after the owner e-mail.
            String txt = tree.convertValueToText(obj, selected_, expanded_, leaf_, row_, focus_);
                                                 // A value that is not a PrinterTree throws
                                                 // ClassCastException here; the outer catch logs it
                                                 // and the component is returned with fields left
                                                 // from the previous node.
                                                 currentNode = (PrinterTree) obj;
            if ( currentNode == null )           throw new Exception("treeNode " + currentNode.toString() + " is null");
            nodeType = currentNode.getType();

            // The icon depends on node type, active flag, expansion and node state, all looked up
            // in the database's image set.
            setIcon( dataBase.treeImages.getNodeIcon(nodeType, currentNode.active, expanded_, currentNode.state) );
            // hasFocus and selected are fields inherited from DefaultTreeCellRenderer that paint
            // reads to draw the focus border and selection background.
            hasFocus = focus_;

            // fontChanged is a global flag cleared right after use, so only the first row rendered
            // after a font change resets the tree's row height, using the font-based height from
            // getPreferredSize.
            if ( ProductFrame.fontChanged ) {
                tree.setRowHeight( getPreferredSize().height );
                ProductFrame.fontChanged = false;
            }
            setText( txt );
            selected = selected_;
            // Foreground follows the inherited selection colors so the label stays readable on the
            // selection background.
            setForeground(selected ? getTextSelectionColor() : getTextNonSelectionColor());
            setComponentOrientation(tree.getComponentOrientation());
            // The unselected background tracks the tree's own background, which paint uses for the
            // fill.
            setBackgroundNonSelectionColor(tree.getBackground());

            if ( nodeType == 2 ) {	// printer node
                SupplyInfo info = this.currentNode.getSupplyInfo();	// get the info
                       // The per-node values are reset before reading so a printer with no supply
                       // data does not show the previous row's levels.
                       supplyPercent = -1;
                       batteryPercent = -1;
                       inkPercent = -1;
                       transportPercent = -1;
                       antennaStrength = -1;
                       useRibbonLevels = false;
                PrinterConfig                      pp = currentNode.getPrinterProperties();
                // The thrown exception is caught at the end of the method, leaving the reset
                // values in place for this node.
                if ( pp == null )       throw new Exception("PrinterProperties for treeNode " + currentNode.toString() + " is null");
                // The owner e-mail is prefixed directly to the tree text with no separator.
                setText(pp.ownerEmail + txt );
                // Each flag and value is copied straight from a PrinterConfig getter; this fixed
                // mapping is what the paint helpers draw, e.g. antennaStrength feeds the ribbon
                // gauge and inkPercent and transportPercent feed the ink and transport gauges.
                hasRibbon = pp.isWirelessAntennaSide();
                hasInk = pp.isWirelessHardwiredSide();
                antennaStrength = pp.getSelectedIndex();
                hasBattery = pp.isWirelessActive();
                batteryPercent = pp.getBeaconPeriod();
                batteryVoltage = pp.getRtsThreshold();
                batteryCurrent = pp.getFragThreshold();
                batteryTimeRemaining = pp.getDurationHours();
                ribbonHighThreshold = pp.getScanInterval();
                ribbonLowThreshold = pp.getRetryDelay();
                // hasTransport and hasAntenna come from the same getter, so they are always equal;
                // the width methods add ANTENNA_WIDTH for one and TRANSPORT_WIDTH for the other,
                // which together match the ink and transport gauges drawn when hasTransport is
                // set.
                hasTransport = pp.getAutoDetect();
                inkPercent = pp.getMinChannel();
                hasAntenna = pp.getAutoDetect();
                transportPercent = pp.getMaxChannel();
                // alternate a trailing blank so each tooltip text differs from the previous one
                blinkToggle = !blinkToggle;
                String markOfDiscord = ( blinkToggle ) ? " " : "";
                // This default remains when info is null or its type is not 3, 7 or 13, or when
                // type 7 or 13 fails its own checks.
                setToolTipText( cannotReadSuppliesText + markOfDiscord );
                if ( info != null ) {
	                // Type 3 only changes the tooltip; type 7 computes a level/capacity ratio;
	                // type 13 is a ribbon reported either in meters or as a percentage.
	                switch ( info.type ) {
	                case 3:
	                	setToolTipText( cannotReadTonerText + markOfDiscord );
	                	break;
	                case 7:
	                    if ( info.unit == 7 && info.capacity >= 0 && info.level >= 0 ) {
	                        // The long multiplication keeps level*100 from overflowing int; e.g.
	                        // level 300 and capacity 1200 give 30000/1200 = 25 percent.
	                        supplyPercent = (int)((info.level * 100L) / info.capacity);
	                        setToolTipText(ribbonLabel + supplyPercent + "%" + markOfDiscord );
	                    }
	                	break;
	                case 13:
	                    if ( info.unit == 17 ) {	// length in meters
	                        useRibbonLevels = false;
	                        if ( info.level >= 0 ) {
	                            // The gauge is capped at 100 while the tooltip shows the raw
	                            // length, so a 250 m ribbon draws a full gauge and reads "250m".
	                            supplyPercent = Math.min(info.level, 100) ;
	                            setToolTipText(ribbonLabel + info.level + "m" + markOfDiscord );
	                        }
	                    } else if ( info.unit == 19 ) {	// Available Ribbon unit is set to PERCENTAGE!!
	                        // With this flag set, paintTonerGauge switches to the four quarter
	                        // bands that match the tooltip texts below.
	                        useRibbonLevels = true;
	                    	if ( info.level >= 0 ) {
		                    	supplyPercent = Math.min(info.level, 100);
		                        // Bands use inclusive lower bounds: e.g. a level of 60 falls in
		                        // the 50 to 75 text, and exactly 75 falls in the top band.
		                        if ( supplyPercent >= 75 )     {
		                            setToolTipText(ribbon75To100Text + markOfDiscord );
		                        } else if ( supplyPercent >= 50 ) {
		                            setToolTipText(ribbon50To75Text + markOfDiscord );
		                        } else if ( supplyPercent >= 25 ) {
		                            setToolTipText(ribbon25To50Text + markOfDiscord );
		                        } else {
		                            setToolTipText(ribbon0To25Text + markOfDiscord );
		                        }
	                    	}
	                    }
	                	break;
	                default:
	                	break;
                    }
                }

            } else {
                // Non-printer nodes show no tooltip.
                setToolTipText(null);
            }

        } catch ( Exception e) {
            // Any failure is only logged to standard output; the method still returns the
            // component so the tree keeps painting.
            System.out.println("DataBaseRenderer.getTreeCellRendererComponent: " + e.getMessage());
        }
        // The same shared component is returned for every row and is configured anew on each call.
        return this;
    }

    // Paint the selection background and focus border, then the cell itself.
    @Override
    public void paint(Graphics g) {
        Color bColor;

        // Unselected rows fall back to the component's own background when no non-selection color
        // is set.
        if ( selected ) {
            bColor = getBackgroundSelectionColor();
        } else {
            bColor = getBackgroundNonSelectionColor();
            if ( bColor == null ) {
                bColor = getBackground();
            }
        }
        // Offset stays -1 when no background color is found, which shifts the focus rectangle one
        // pixel left of the cell.
        int offset = -1;
        if ( bColor != null ) {
            // The fill starts after the icon and gauges, so only the label area shows the
            // selection or background color.
            offset = getIndicatorsWidth();
            g.setColor(bColor);
            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight());
        }

        if ( hasFocus ) {
            bColor = getBorderSelectionColor();
            if ( bColor != null ) {
                g.setColor(bColor);
                // The focus border shares the fill's left edge, so it also encloses only the label
                // area.
                g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            }
        }
        // Icon, gauges and text are drawn last, on top of the background and border.
        paintComponent(g);
    }

//==============================================================================
    private int getIndicatorsWidth() {
        // Returns the x where the label begins by adding the same widths, in the same order, that
        // paintComponent uses; e.g. icon 16 and gap 4 give deltaX 3, and a printer with a ribbon
        // and no transport gives 16+3+12+3 = 34, then 34+24+3 = 61.
        Icon icon = getIcon();
        int xxx = 0;				// The x coordinate where the text area begins
        int deltaX = Math.max(0, getIconTextGap() - 1);
        // With no icon or no text the label starts at 0 and the background covers the whole width.
        if (icon != null && getText() != null) {
            if ( nodeType == 2 ) {
                if ( hasTransport ) {
                    xxx = icon.getIconWidth() + deltaX;
                } else {
                    // Without a transport the toner gauge occupies the first slot after the icon.
                    xxx = icon.getIconWidth() + deltaX + GAUGE_WIDTH + deltaX;
                }
                if ( hasRibbon ) {
                    // The ribbon gauge and the ethernet icon share one slot, so at most one of
                    // these widths is added.
                    xxx = xxx + RIBBON_WIDTH + deltaX;
                } else if ( hasInk ) {
                    xxx = xxx + GAUGE_WIDTH + deltaX;
                }
                if ( hasBattery ) {
                    // Nineteen matches paintBatteryGauge, which advances x by its 15-pixel width
                    // plus 4.
                    xxx = xxx + 19 + deltaX;	// full width of the battery gauge
                }
                if ( hasTransport ) {
                    // ANTENNA_WIDTH is the width paintInkGauge uses, and TRANSPORT_WIDTH is the
                    // width paintTransportGauge uses.
                    xxx = xxx + ANTENNA_WIDTH + deltaX;
                }
                if ( hasAntenna ) {
                    xxx = xxx + TRANSPORT_WIDTH + deltaX;
                }
            } else {
                xxx = icon.getIconWidth() + deltaX;
            }
        }
        return xxx;
    }

//==============================================================================
    private int paintTonerGauge(Graphics g, int x) {
        // Draws a vertical bar gauge filled from the bottom in proportion to supplyPercent and
        // returns the x just past it.
        int topInset = 3;
        int bottomInset = topInset;
        int width = GAUGE_WIDTH;
        int startX = x;
        // Vertical placement is measured from the icon height, so the gauge lines up with the icon
        // rather than the text.
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        int height = startY - topInset;			   // full height of gauge

        // Tick spacing is a quarter of startY, so four ticks climb from the bottom of the gauge.
        int incr = startY / 4;
        // E.g. a height of 10 and supplyPercent 40 give a 4-pixel bar; anything under 2 pixels is
        // raised to 2 so a low level stays visible.
        int barHeight = (int)(height * ( (double)supplyPercent / 100));
        if ( barHeight < 2 )        barHeight = 2;
        // In ribbon-level mode the bands have inclusive lower bounds and anything under 25 draws a
        // full-height light-gray bar.
        if ( useRibbonLevels ) {
            if ( supplyPercent >= 75 ) {
                // fill 100% TO 75%
                g.setColor(Color.green);
            } else if ( supplyPercent >= 50 ) {
                // fill 75% TO 50%
                g.setColor(Color.yellow);
            } else if ( supplyPercent >= 25 ) {
                // fill 25% TO 50%
                g.setColor(Color.red);
            } else {
                // fill 25% TO 0%
                g.setColor(Color.lightGray);
                barHeight = height;
            }
        } else {
            // Otherwise above 50 is green, above 25 yellow and 0 to 25 red, while a negative
            // (unknown) value draws a full gray bar.
            if ( supplyPercent > 50 ) {
                // fill 100% TO 50%
                g.setColor(Color.green);
            }
            else if ( supplyPercent > 25 ) {
                // fill 50% TO 25%
                g.setColor(Color.yellow);
            } else if ( supplyPercent >= 0 ) {
                // fill 25% TO 0%
                g.setColor(Color.red);
            } else {
                // no supplies
                g.setColor(Color.lightGray);
                barHeight = height;
            }
        }
        g.fillRect(startX, startY-barHeight, GAUGE_WIDTH, barHeight);
        // The outline turns gray when the level is unknown.
        g.setColor(supplyPercent < 0 ? Color.gray : Color.black);
        //left and right side lines
        g.drawLine(startX, startY-height, startX, startY);
        g.drawLine(startX+GAUGE_WIDTH-1, startY-height, startX+GAUGE_WIDTH-1, startY);
        // Each pass draws a horizontal line and moves up by incr, giving the bottom line and the
        // quarter marks.
        for (int i=0; i < 4; i++) {
            //Lines separating 25-50-75 percentage points
            g.drawLine(startX, startY, startX+GAUGE_WIDTH-1, startY);
            startY = startY - incr;
        }
        // Returns the gauge's right edge; the caller adds the icon-text gap.
        return (startX+width);
    }

//==============================================================================
    private int paintRibbonGauge(Graphics g, int x, int percent) {
        // Draws a teardrop whose tip color encodes the level, followed by up to four stepped
        // lines; the level is the percent argument, which paintComponent takes from
        // antennaStrength.
        int topInset = 3;
        int bottomInset = topInset;
        int startX = x;
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        int width = RIBBON_WIDTH;

        int y1 = startY + 1;
        int y2 = topInset + 4;
        g.setColor( (percent < 0 ) ? Color.gray : Color.black);
        g.drawLine(x+5, y1, x+5, y2); //large line down center of teardrop
        g.drawLine(x+1, topInset, x+5, topInset+4); //left line of teardrop going down from left point
        g.drawLine(x+9, topInset, x+5, topInset+4); //right line of teardrop going down from right point
        g.drawLine(x+1, topInset, x+9, topInset); //line across top of teardrop

        // E.g. with a low threshold of 10 and a high one of 50, 10 is red, 30 yellow, 60 green and
        // 5 gray; a value equal to the low threshold is red even when it also equals the high one.
        if ( percent == ribbonLowThreshold ) {
            g.setColor(java.awt.Color.red);
        } else if ( percent > ribbonLowThreshold && percent <= ribbonHighThreshold) {
            g.setColor(java.awt.Color.yellow);
        } else if ( percent > ribbonHighThreshold ) {
            g.setColor(java.awt.Color.green);
        } else {
            g.setColor(Color.gray);
        }
        g.drawLine(x+3, topInset+1, x+7, topInset+1); //colored line at teardrop's point close to tip
        g.drawLine(x+4, topInset+2, x+6, topInset+2); //colored line at teardrop's point close to middle
        g.drawLine(x+5, topInset+3, x+5, topInset+3); //colored tip of teardrop
        g.setColor( (percent < 0 ) ? Color.gray : Color.black);
        // The steps start GAUGE_WIDTH to the right of the teardrop.
        x = x + GAUGE_WIDTH;
        // Each step is longer than the one below it, so 60 percent draws the bottom, 25 and 50
        // percent lines but not the 75 percent one.
        if ( percent > 0 )  g.drawLine(x, startY+1, x+3, startY+1); //bottom line
        if ( percent > 25 ) g.drawLine(x, startY-3, x+6, startY-3);//25% mark line
        if ( percent > 50 ) g.drawLine(x, startY-7, x+9, startY-7);//50% mark line
        if ( percent > 75 ) g.drawLine(x, startY-11, x+12, startY-11);//75% mark line
        // The width comes from startX, not the shifted x, so the ribbon gauge always takes
        // RIBBON_WIDTH.
        return (startX+width);
    }

//==============================================================================
    private int paintEthernetIcon(Graphics g, int x) {
        // Draws a fixed blue connector outline that ignores node state; its 12-pixel width equals
        // GAUGE_WIDTH, the width the layout methods reserve for this slot.
        int topInset = 3;
        int bottomInset = topInset;
        int startX = x;
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        int width = 12;
        int height = 10;
        g.setColor(java.awt.Color.blue);
        g.drawLine(x, startY-height, x+height, startY-height);//top line
        g.drawLine(x, startY-height, x, startY-height+5);//left line
        g.drawLine(x+height, startY-height, x+height, startY-height+5);//right line
        g.drawLine(x, startY-height+5, x+3, startY-height+5);//left bottom line
        g.drawLine(x+7, startY-height+5, x+height, startY-height+5);//right bottom line

        g.drawLine(x+3, startY-height+5, x+3, startY-height+7);//backport left bottom
        g.drawLine(x+7, startY-height+5, x+7, startY-height+7);//backport right bottom
        g.drawLine(x+3, startY-height+7, x+7, startY-height+7);//backport bottom
        g.drawRect(x+2, startY-height+1, 6, 3);        //blue connector center
        return (startX+width);
    }

//==============================================================================
    private int paintBatteryGauge(Graphics g, int x, int percent) {
        int topInset = 5;
        int bottomInset = 3;
        // The battery uses a larger top inset than the other gauges, making it shorter than they
        // are.
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        int width = BAR_WIDTH + 3;
        int percentLength = 0;

        // The passed level is also stored in batteryPercent, so later tooltips read the value that
        // was drawn.
        batteryPercent = percent;
        g.setColor((batteryPercent < 0) ? Color.gray : Color.black);
        g.drawLine(x, topInset + 1, x, startY - 1);//left vertical line
        g.drawLine(x, topInset + 1, x + BAR_WIDTH + 3, topInset + 1);//top line
        g.drawLine(x, startY - 1, x + BAR_WIDTH + 3, startY - 1);//bottom line
        g.drawLine(x + BAR_WIDTH + 3, topInset + 1, x + BAR_WIDTH + 3, startY - 1);//right vertical line
        // The body is filled with the outline color before the white inner area and charge bar are
        // drawn on top.
        g.fillRect(x, topInset + 1, BAR_WIDTH + 3, startY - (topInset + 1));//fill inside of battery

        g.drawLine(x + BAR_WIDTH + 3, topInset + 3, x + BAR_WIDTH + 5, topInset + 3);//top line connector
        g.drawLine(x + BAR_WIDTH + 3, startY - 3, x + BAR_WIDTH + 5, startY - 3);//bottom line connector
        g.drawLine(x + BAR_WIDTH + 5, topInset + 3, x + BAR_WIDTH + 5, startY - 3);//right line connector
        g.setColor(java.awt.Color.black);
        g.fillRect(x + BAR_WIDTH + 3, topInset + 3, 4, 5);//black box inside battery connector

        g.drawLine(x + 2, topInset + 3, x + 2, startY - 3);//left inner line
        g.drawLine(x + 2, topInset + 3, x + BAR_WIDTH, topInset + 3);//top inner line
        g.drawLine(x + 2, startY - 3, x + BAR_WIDTH, startY - 3);//bottom inner line
        g.drawLine(x + BAR_WIDTH + 1, topInset + 3, x + BAR_WIDTH, startY - 3);//right inner line
        g.setColor(java.awt.Color.white);
        g.fillRect(x + 2, topInset + 3, BAR_WIDTH, 4);//fill inner battery
        // Each band maps the level to a filled length out of 12 pixels: e.g. 75 gives 8 green
        // pixels, 45 gives 5 yellow, 15 gives 2 red, and a negative level fills all 12 in light
        // gray.
        if (batteryPercent == 100) {
            g.setColor(java.awt.Color.green);
            percentLength = 12;
        } else if (batteryPercent > 95) {
            g.setColor(java.awt.Color.green);
            percentLength = 11;
        } else if (batteryPercent > 90) {
            g.setColor(java.awt.Color.green);
            percentLength = 10;
        } else if (batteryPercent > 80) {
            g.setColor(java.awt.Color.green);
            percentLength = 9;
        } else if (batteryPercent > 70) {
            g.setColor(java.awt.Color.green);
            percentLength = 8;
        } else if (batteryPercent > 60) {
            g.setColor(java.awt.Color.green);
            percentLength = 7;
        } else if (batteryPercent > 50) {
            g.setColor(java.awt.Color.yellow);
            percentLength = 6;
        } else if (batteryPercent > 40) {
            g.setColor(java.awt.Color.yellow);
            percentLength = 5;
        } else if (batteryPercent > 30) {
            g.setColor(java.awt.Color.yellow);
            percentLength = 4;
        } else if (batteryPercent > 20) {
            g.setColor(java.awt.Color.yellow);
            percentLength = 3;
        } else if (batteryPercent > 10) {
            g.setColor(java.awt.Color.red);
            percentLength = 2;
        } else if (batteryPercent > 0) {
            g.setColor(java.awt.Color.red);
            percentLength = 1;
        } else if (batteryPercent == 0) {
            g.setColor(java.awt.Color.red);
            percentLength = 0;
        } else {
            g.setColor(java.awt.Color.lightGray);
            percentLength = 12;
        }
        g.fillRect(x + 2, topInset + 3, percentLength, 4);//fill inside of the battery to show the charge level

        // The separator marks the end of a partial charge only, so it is skipped when the battery
        // is empty, full or unknown.
        if (batteryPercent > 0 && batteryPercent < 100) {
            //separator at the end of the charge level
            g.setColor(java.awt.Color.lightGray);
            g.drawLine(x + 2 + percentLength, topInset + 3, x + 2 + percentLength, startY - 3);
        }
        // Returns x plus the 15-pixel body plus 4 for the terminal, matching the 19 used in
        // getIndicatorsWidth.
        x = x + width + 4;
        return (x);
    }

//==============================================================================
    private int paintInkGauge(Graphics g, int x, int percent) {
        int topInset = 3;
        int bottomInset = topInset;
        // The ink gauge's width is ANTENNA_WIDTH (11), the value the layout methods add for it.
        int width = ANTENNA_WIDTH;
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        int barHeight = 0;
        int pointHeight = 2;
        //============Spray Nozzle =========================================
        if (percent == 0) {
            g.setColor(java.awt.Color.red);
        } else {
            g.setColor((percent < 0) ? Color.gray : Color.blue);
        }
        g.drawRect(x + 1, topInset, width, 1);//top of nozzle
        g.drawLine(x + 2, topInset, x + 2, startY);//left of nozzle
        g.drawLine(x + width, topInset, x + width, startY);//right nozzle
        g.drawLine(x + 2, startY, x + 5, startY);//left nozzle
        g.drawLine(x + width, startY, (x + width) - 3, startY);//right nozzle
        g.drawLine(x + 5, startY, x + 5, startY + pointHeight);//left nozzle
        g.drawLine((x + width) - 3, startY, (x + width) - 3, startY + pointHeight);//right nozzle
        g.drawLine(x + 5, startY + pointHeight, (x + width) - 3, startY + pointHeight);//bottom
        g.fillRect(x + 5, startY, 3, pointHeight);//nozzle tip
        //============Spray Nozzle =========================================

        if (percent == 100) {
            g.setColor(java.awt.Color.green);
            barHeight = 9;
        } else if (percent >= 75) {
            g.setColor(java.awt.Color.green);
            barHeight = 7;
        } else if (percent >= 50) {
            g.setColor(java.awt.Color.green);
            barHeight = 5;
        } else if (percent > 25) {
            // fill 50% TO 25%
            g.setColor(java.awt.Color.green);
            barHeight = 5;
        } else if (percent > 0) {
            // fill 25% TO 0%
            g.setColor(java.awt.Color.yellow);
            barHeight = 3;
        } else if ( percent == 0 ) {
	        	g.setColor(java.awt.Color.red);
        } else {
            // no supplies
            g.setColor(java.awt.Color.lightGray);
            barHeight = 9;
        }
        // The colored bar is BAR_WIDTH - 4, i.e. 8 pixels wide, inside the nozzle walls.
        g.fillRect(x + 3, startY - barHeight, BAR_WIDTH - 4, barHeight);		//colored ink part
        g.setColor(java.awt.Color.gray);

        // A gray cap line sits just above the bar's top edge.
        g.drawLine(x + 3, startY - barHeight - 1, (x + width - 1), startY - barHeight - 1);//bottom top line
        x = x + width;
        return (x);

    }

//==============================================================================
    private int paintTransportGauge(Graphics g, int x, int percent) {
        int topInset = 3;
        int bottomInset = topInset;
        int width = TRANSPORT_WIDTH;
        int startY = getIcon().getIconHeight() - bottomInset; // put icon at bottom
        // Tick spacing for the level tube is a quarter of startY.
        int incr = startY / 4;
        int barHeight = 0;
        ImageIcon FILTER_ICON = null;
        
        g.setColor(java.awt.Color.black);
        try {
            // The image is picked from the bundle: above 5 green, 1 to 5 yellow, 0 red (also
            // turning the outline red) and negative gray.
            if (percent > 5) {
                FILTER_ICON = bundle.getImageIcon("transportGreen");
            } else if (percent > 0) {
                FILTER_ICON = bundle.getImageIcon("transportYellow");
            } else if (percent == 0) {
                g.setColor(java.awt.Color.red);
                FILTER_ICON = bundle.getImageIcon("transportRed");
            } else {
                g.setColor(Color.gray);
                FILTER_ICON = bundle.getImageIcon("transportGray");
            }
            // A missing image or drawing failure is caught and printed, so the level tube is still
            // drawn afterwards.
            g.drawImage(FILTER_ICON.getImage(), x + 1, topInset - 1, null);
        } catch (Exception ex) {
            System.out.println("EXCEPTION");
        }

        // The level tube sits 18 pixels right of x and is 8 pixels wide, to the right of the
        // image.
        g.drawRoundRect(x + 18, topInset - 1, 8, startY - 2, 2, 2);//outline
        // Heights: 100 gives 11, 75 to 99 gives 9, 50 to 74 gives 6, 6 to 49 gives 3, 1 to 5 gives
        // 1, 0 gives none, and unknown gives 9 in gray; e.g. 30 gives a 3-pixel yellow bar.
        if (percent == 100) {
            g.setColor(java.awt.Color.green);
            barHeight = 11;
        } else if (percent >= 75) {
            g.setColor(java.awt.Color.green);
            barHeight = 9;
        } else if (percent >= 50) {
            g.setColor(java.awt.Color.green);
            barHeight = 6;
        } else if (percent > 5) {
            g.setColor(java.awt.Color.yellow);
            barHeight = 3;
        } else if (percent > 0) {
            g.setColor(java.awt.Color.yellow);
            barHeight = 1;
        } else if (percent == 0) {
            g.setColor(java.awt.Color.red);
            barHeight = 0;
        } else {
            // no supplies
            g.setColor(java.awt.Color.lightGray);
            barHeight = 9;
        }
        g.fillRoundRect(x + 19, startY - barHeight, 7, barHeight, 2, 2);//colored level part

        // At exactly 0 the tick lines keep the red color set above instead of switching to gray.
        if (percent != 0) {
            g.setColor(java.awt.Color.gray);
        }

        //lines
        startY = startY - incr;
        for (int i = 0; i < 3; i++) {
            //Lines separating 25-50-75 percentage points
            g.drawLine(x + 18, startY, x + 18 + 8, startY);
            startY = startY - incr;
        }
        // Advances by TRANSPORT_WIDTH (26), the width the layout methods reserve for this gauge.
        x = x + width;
        return (x);

    }

//==============================================================================
    @Override
    public Dimension getPreferredSize() {
        // Starts from the inherited size, then adds the gauge widths using the full icon-text gap
        // rather than the reduced deltaX that paintComponent uses.
        Dimension                          d = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        int                          xxx = 0;
		char[] cc = getText().toCharArray();
		if ( nodeType == 2 ) {
	        if ( !hasTransport ) {
	            d.width = d.width + GAUGE_WIDTH + getIconTextGap();
	        }
	        if ( hasRibbon ) {
	            d.width = d.width + RIBBON_WIDTH + getIconTextGap();
	        } else if ( hasInk ) {
	            d.width = d.width + GAUGE_WIDTH + getIconTextGap();
	        }
	        if ( hasBattery ) {
	            // The battery is counted here as CHECK_WIDTH (15).
	            d.width = d.width + CHECK_WIDTH + getIconTextGap();
	        }
	        if ( hasTransport ) {
	            d.width = d.width + ANTENNA_WIDTH + getIconTextGap();
	        }
	        if ( hasAntenna ) {
	            d.width = d.width + TRANSPORT_WIDTH + getIconTextGap();
	        }
		}
		// The label width is the sum of each character's advance width in the current font.
		for ( int i=0; i<cc.length; i++) {
		    xxx = xxx + fm.charWidth(cc[i]);	// get width of text label
		}
        d.width += xxx;				// add that to icon width
        // The height is forced to the font height, ignoring the icon; getTreeCellRendererComponent
        // uses this value as the tree's row height after a font change.
        d.height = fm.getHeight();
        return d;

    }

//==============================================================================
    @Override
    public String getToolTipText(MouseEvent e) {
		// Swing's tooltip manager calls this with the mouse position, whose x is relative to this
		// cell component.
		int x =  e.getX();
        String markOfDiscord = "";
        // Toggling the shared flag changes the trailing blank on each call, so successive texts
        // differ.
        blinkToggle = !blinkToggle;
        if ( blinkToggle ) markOfDiscord = " ";

        if ( getIcon() != null ) {
	        // The icon width is passed as the left edge from which getSegmentAt lays out the gauge
	        // slots.
	        switch( getSegmentAt(getIcon().getIconWidth(), x) ) {
	        case KIND_TONER:
	        	// Over the toner gauge the tooltip set in getTreeCellRendererComponent is kept
	        	// unchanged.
	        	break;
	        case KIND_INK:
	                if ( inkPercent != -1 ) {
	                    // The ink and transport texts are fixed English strings and are not taken
	                    // from the bundle.
	                    setToolTipText("Ink Cartridge: " + inkPercent + "%");
	                } else {
	                    setToolTipText("Cannot Read Ink Cartridge");
	                }
	        	break;
	        case KIND_TRANSPORT:
	            if ( transportPercent != -1 ) {
	                setToolTipText("Transport: " + transportPercent + "%");
	            } else {
	                setToolTipText("Cannot Read Transport");
	            }
	        	break;
	        case KIND_ANTENNA:
	                // This segment is the ribbon slot, and antennaStrength is the value the ribbon
	                // gauge draws.
	                if ( antennaStrength != -1 ) {
	                    setToolTipText(antennaLabel + antennaStrength +"%" +  markOfDiscord );
	                } else {
	                    setToolTipText(cannotReadAntennaText + markOfDiscord );
	                }
	        	break;
	        case KIND_ETHERNET:
	            setToolTipText(ethernetLabel);
	        	break;
	        case KIND_BATTERY:
	                if ( batteryPercent != -1) {
	                    // Voltage and current are shown with at most one fraction digit and time
	                    // with two, formatted for the default locale; e.g. 12.46 becomes 12.5.
	                    NumberFormat voltageFormat = NumberFormat.getInstance();
	                    voltageFormat.setMaximumFractionDigits(1);
	                    NumberFormat chargeFormat = NumberFormat.getInstance();
	                    chargeFormat.setMaximumFractionDigits(2);
	                    setToolTipText("<html>" + batteryChargedLabel + batteryPercent + "%<br></br>" +
	                                   		batteryVoltageLabel + voltageFormat.format(batteryVoltage) + " Volts<br></br>" +
	                                   		batteryCurrentLabel + voltageFormat.format(batteryCurrent) + " Amps<br></br>" +
			                           		batteryTimeLabel + chargeFormat.format(batteryTimeRemaining)+ markOfDiscord + " Hours</html>");
	                } else {
	                    setToolTipText(cannotReadBatteryText + markOfDiscord );
	                }
	        	break;
	        default:
	            // Over the icon, the label or any gap between gauges no tooltip is shown.
	            return null;
	        }
	        // Returns the text that was just stored on the component.
	        return getToolTipText();
        }
        return null;
    }

//==============================================================================
    public int getSegmentAt(int x, int pixel) {
    		// x is the right edge of the icon and pixel the mouse x; slots begin at x+deltaX with
    		// a deltaX gap between them, in paintComponent's order, and bounds are inclusive at
    		// both ends.
    		int deltaX = Math.max(0, getIconTextGap() - 1);
        	int kind = KIND_NONE;
			// set gauge type: transport -or- inkCartridge
			if ( hasTransport ) {
				// See if pixel lies between left edge of gauge and right edge of icon
				if ( (pixel >= ((x + deltaX))
				   && (pixel <= ((x + deltaX) + ANTENNA_WIDTH))) ) 
				{
					// With a transport the first slot is the ink gauge and the second the
					// transport gauge; the ribbon or ethernet slot follows them, and no battery
					// slot is checked in this branch.
					kind = KIND_INK;
				} else if ( (pixel >= (((x + deltaX) + ANTENNA_WIDTH) + deltaX)
				   && (pixel <= ((((x + deltaX) + ANTENNA_WIDTH) + deltaX) + TRANSPORT_WIDTH))) ) 
				{
					kind = KIND_TRANSPORT;
				} else if ( hasRibbon && (pixel >= ((((((x + deltaX) + ANTENNA_WIDTH) + deltaX) + TRANSPORT_WIDTH) + deltaX)
				   && (pixel <= (((((x + deltaX) + ANTENNA_WIDTH) + deltaX) + TRANSPORT_WIDTH) + deltaX) + RIBBON_WIDTH))) ) 
				{
					kind = KIND_ANTENNA;
				} else if ( hasInk && (pixel >= ((((((x + deltaX) + ANTENNA_WIDTH) + deltaX) + TRANSPORT_WIDTH) + deltaX)
				   && (pixel <= (((((x + deltaX) + ANTENNA_WIDTH) + deltaX) + TRANSPORT_WIDTH) + deltaX) + GAUGE_WIDTH))) )
				{					
					kind = KIND_ETHERNET;
				}
				
			} else {
				// See if pixel lies between left edge of gauge and right edge of icon
				if ( (pixel >= ((x + deltaX))
				   && (pixel <= ((x + deltaX) + GAUGE_WIDTH))) ) 
				{
					// Without a transport the toner gauge is first; e.g. icon 16 and deltaX 3 put
					// the toner at 19 to 31, a ribbon at 34 to 58 and a battery after it at 61 to
					// 76.
					kind = KIND_TONER;
				} else if ( hasRibbon && (pixel >= (((x + deltaX) + GAUGE_WIDTH) + deltaX)
				   && (pixel <= ((((x + deltaX) + GAUGE_WIDTH) + deltaX) + RIBBON_WIDTH)))	) 
				{
					kind = KIND_ANTENNA;
				} else if ( hasInk && (pixel >= (((x + deltaX) + GAUGE_WIDTH) + deltaX)
				   && (pixel <= ((((x + deltaX) + GAUGE_WIDTH) + deltaX) + GAUGE_WIDTH)))	) 
				{
					// The ethernet slot occupies the same place as the ribbon slot but is only
					// GAUGE_WIDTH wide.
					kind = KIND_ETHERNET;
				} else if ( hasRibbon 
					&& hasBattery 
					&& ( pixel >= (((((x + deltaX) + GAUGE_WIDTH) + deltaX) + RIBBON_WIDTH) + deltaX)
				   && (pixel <= (((((x + deltaX) + GAUGE_WIDTH) + deltaX) + RIBBON_WIDTH) + deltaX) + CHECK_WIDTH )) )	
				{	
					// The battery slot starts after whichever of the ribbon or ethernet slots is
					// present and is CHECK_WIDTH wide.
					kind = KIND_BATTERY;
				} else if ( hasInk 
					&& hasBattery 
					&& ( pixel >= (((((x + deltaX) + GAUGE_WIDTH) + deltaX) + GAUGE_WIDTH) + deltaX)
				   && (pixel <= (((((x + deltaX) + GAUGE_WIDTH) + deltaX) + GAUGE_WIDTH) + deltaX) + CHECK_WIDTH )) )
				{	
					kind = KIND_BATTERY;
				}
		    }
			return kind;
}

//==============================================================================
    @Override
    public void paintComponent(Graphics g) {
        String s = getText();
        // A disabled component draws the disabled icon.
        Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
        int deltaX = Math.max(0, getIconTextGap() - 1);

        // With no icon and no text there is nothing to draw, so neither gauges nor label are
        // painted.
        if ( icon == null && s == null ) {
            // nothing to draw!
            return;
        }

        // getInsets fills the shared static Insets, which holds the padding used to place the
        // icon.
        paddingInsets =  getInsets(paddingInsets);
        int drawX = paddingInsets.left;	// x,y of leftside of display of node
        int drawY = paddingInsets.top;
        if ( icon != null ) {		// draw the icon
            icon.paintIcon(this, g, drawX, drawY);
            // Each step adds deltaX, one pixel less than the icon-text gap, as the spacing between
            // items.
            drawX = drawX + icon.getIconWidth() + deltaX;	// get x of next icon
        }

        // Gauges are drawn in a fixed order: toner or ink plus transport, then ribbon or ethernet,
        // then battery; getIndicatorsWidth and getSegmentAt assume the same order.
        if ( nodeType == 2 ) {
            if ( !hasTransport ) {
	            drawX = this.paintTonerGauge(g, drawX) + deltaX;
            }

            // ink cartridge followed by the transport gauge
            if (hasTransport) {
            	drawX = this.paintInkGauge(g, drawX, inkPercent) + deltaX;
            	drawX = this.paintTransportGauge(g, drawX, transportPercent) + deltaX;
            }
            if (hasRibbon) {
                // The ribbon gauge is given antennaStrength as its level.
                drawX = this.paintRibbonGauge(g, drawX, antennaStrength) + deltaX;
            } else { // the ethernet icon takes the same place when there is no ribbon gauge
                if (hasInk) {
                    drawX = this.paintEthernetIcon(g, drawX) + deltaX;
                }
            }
            if (hasBattery) {
                drawX = this.paintBatteryGauge(g, drawX, batteryPercent) + deltaX;
            }
        }

        if (s != null) {
            int                          xxx = 0;
			g.setFont(getFont());
			// The label starts one pixel right of the last gauge.
			xxx = drawX + 1;
			g.setColor(this.getForeground());
			// The baseline uses the cached fontMetrics, so the font must be changed through
			// applyFont for text placement to follow it.
			g.drawString(s, xxx, drawY + fontMetrics.getAscent());

        }
    }

}

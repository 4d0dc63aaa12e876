/*
 * Draws each printer tree row as an icon, a strip of small status gauges and the label, and
 * supplies a tooltip for each gauge. getTreeCellRendererComponent copies the node's
 * PrinterSettings and PrinterSupplyInfo values into instance fields. paint, paintComponent,
 * getPreferredSize and getToolTipText then read only those fields, so they reflect whichever node
 * was configured last. paintComponent lays the gauges out left to right after the icon, and
 * getLeadingWidth, getPreferredSize and hitTest each repeat that layout arithmetic, so a change to
 * gauge order or width must be made in all of them.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.pdb.PrinterSupplyInfo;
import com.dalvivik.pma.pdb.TreeImages;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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

public class DataBaseRenderer extends DefaultTreeCellRenderer implements
		TreeCellRenderer {

	private PrinterDataBase database;
	/**
	 * Node last passed to getTreeCellRendererComponent, read there for its type, settings and
	 * supply info.
	 */
	private PrinterTree treeNode = null;

	/**
	 * Shared by all instances and refilled by getInsets(insets) on each paint, so no new Insets is
	 * allocated per row.
	 */
	private static Insets insets = new Insets(0, 0, 0, 0);

	// node type 2 is a printer status node that shows the supply indicators
	private int nodeType = 2;
	/**
	 * -1 means unreadable: gauges draw grey or light grey and tooltips fall back to the
	 * cannot-read text.
	 */
	private int ribbonPercent = -1, inkPercent = -1, transportPercent = -1, batteryPercent = -1, antennaPercent = -1;
    private float batteryVoltage = -1, batteryCurrent = -1, batteryHours = -1;
    /**
     * Antenna colour bands: a signal equal to lowerThreshold is red, above it up to upperThreshold
     * yellow, above upperThreshold green, and below lowerThreshold grey.
     */
    private int upperThreshold = 0, lowerThreshold = 0;

    /**
     * Static, so all renderers flip the same flag; each flip adds or drops a trailing space so
     * that consecutive tooltip strings differ.
     */
    private static boolean toolTipToggle = false;
    
	/**
	 * Each gauge width is its drawn width plus one pixel; these are the x advances used by the
	 * draw methods, getLeadingWidth, getPreferredSize and hitTest.
	 */
	private static final int ribbonWidth = 11+1;
	private static final int antennaWidth = 23+1;
	private static final int ethernetWidth = 11+1;
	private static final int tonerWidth = 14+1;
	private static final int inkWidth = 10+1;
	private static final int transportWidth = 25+1;

	/**
	 * Field initialisers run before the constructor body, so ProductFrame.resources must already
	 * be set when a renderer is created, or the label lookups below fail.
	 */
	private MessageBundle resources = ProductFrame.resources;
	
    private String ribbonLabel = resources.getString("ribbon") + " ";
    private String ribbon100Text = resources.getString("ribbonRem75to100");
    private String ribbon75Text = resources.getString("ribbonRem50to75");
    private String ribbon50Text = resources.getString("ribbonRem25to50");
    private String ribbon0Text = resources.getString("ribbonRem0to25");
    
    private String voltageLabel = resources.getString("batteryVoltage") + " ";
    private String currentLabel = resources.getString("batteryCurrent") + " ";
    private String chargedLabel = resources.getString("batteryCharged") + " ";
    private String remainingLabel = resources.getString("batteryTimeRemaining") + " ";
    
    private String antennaLabel = resources.getString("antenna") + " ";
    private String ethernetText = resources.getString("ethernet");
    private String noSuppliesText = resources.getString("cannotReadSupplies");
    private String noInkText = resources.getString("cannotReadTonerLevel");
    private String noBatteryText = resources.getString("cannotReadBatteryLevel");
    private String noAntennaText = resources.getString("cannotReadAntennaStrength");
    
	

	/**
	 * Set per status node from PrinterSettings; they decide which gauges are drawn and in which x
	 * slots, and isLinearLevel picks the ribbon colour scheme in drawRibbon.
	 */
	private boolean hasToner = false, hasAntenna = false, hasEthernet = false, hasInk = false, hasTransport = false, isLinearLevel = false;

	/**
	 * 
	 * This class defines a tree renderer
	 */
	public DataBaseRenderer(PrinterDataBase database) {

		this.database = database;

	}

	/**
	 * Configures the renderer based on the passed in components. The value is
	 * set from messaging the tree with <code>convertValueToText</code>, which
	 * ultimately invokes <code>toString</code> on <code>value</code>. The
	 * foreground color is set based on the selection and the icon is set based
	 * on the node type, its state and whether it is expanded.
	 */
	public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		try {
			String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);

			// The cast assumes every tree value is a PrinterTree; any other type raises
			// ClassCastException, which the catch below logs.
			treeNode = (PrinterTree) value;
			if (treeNode == null) {
				throw new Exception("treeNode " + treeNode.toString() + " is null");
			}
			
			nodeType = treeNode.getType();
			
			// The icon depends on node type, active flag, expansion and state; its width and
			// height also fix the gauge origin and vertical extent.
			setIcon(TreeImages.getImageIcon(nodeType, treeNode.active, expanded, treeNode.state));
			this.hasFocus = hasFocus;
			setText(stringValue);
			selected = sel;
					
			setForeground(selected ? getTextSelectionColor()
					: getTextNonSelectionColor());
			setComponentOrientation(tree.getComponentOrientation());
			setBackgroundNonSelectionColor(tree.getBackground());
	
			// Only status nodes get gauges and supply tooltips; other node types clear the
			// tooltip.
			if (nodeType == 2) {
				PrinterSupplyInfo supplyInfo = treeNode.getSupplyInfo();
	
				// Reset so that values from the previous row never carry over; ribbonPercent stays
				// -1, an unknown grey bar, unless the supply info sets it below.
				ribbonPercent = -1;
				batteryPercent = -1;
				inkPercent = -1;
				transportPercent = -1;
				antennaPercent = -1;

				PrinterSettings printerProperties = treeNode.getPrinterProperties();
				if (printerProperties == null) {
					throw new Exception("PrinterProperties for treeNode " + treeNode.toString() + " is null");
				}
				// Gauge flags and levels come from these getters as they stand: antenna side,
				// hardwired side and channel index feed the antenna or ethernet slot; isWirelessOn
				// and the retry count, gain and idle values feed the battery gauge and its
				// tooltip; retry limit and max pending set the antenna thresholds.
				this.hasAntenna = printerProperties.getWirelessAntennaSide();
				this.hasEthernet = printerProperties.getWirelessHardwiredSide();
				antennaPercent = printerProperties.getChannelIndex();
	
				this.hasToner = printerProperties.isWirelessOn();
				batteryPercent = printerProperties.getRetryCount();
				batteryVoltage = printerProperties.getGainLow();
				batteryCurrent = printerProperties.getGainHigh();
				batteryHours = printerProperties.getIdleMinutes();
				upperThreshold = printerProperties.getRetryLimit();
				lowerThreshold = printerProperties.getMaxPending();
	
				// hasInk and hasTransport read the same isModified call, so the ink and transport
				// gauges always appear together and replace the ribbon gauge.
				this.hasInk = printerProperties.isModified();
				inkPercent = printerProperties.getMinLevel();
	
				this.hasTransport = printerProperties.isModified();
				transportPercent = printerProperties.getMaxLevel();
	
				// Flips the shared toggle so this tooltip differs by a trailing space from the one
				// set before it.
				toolTipToggle = !toolTipToggle;
				String spaceToggle = toolTipToggle?" ":"";
				
				// Default tooltip, replaced below only when the supply type and unit are
				// recognised and a level is readable.
				setToolTipText(noSuppliesText + spaceToggle);
				if (supplyInfo != null) {
					switch (supplyInfo.type) {
					// Type 3 only changes the tooltip; the ribbon gauge stays at -1.
					case 3:
						setToolTipText(noInkText + spaceToggle);
						break;
					case 7:
						if (supplyInfo.unit == 7) {
							if (supplyInfo.maxCapacity > 0 && supplyInfo.level >= 0) {
								// The level is scaled against maxLevel, e.g. level 30 of maxLevel
								// 120 gives 25. A maxLevel of 0 is skipped, leaving the default
								// tooltip and the unknown bar.
								ribbonPercent = (supplyInfo.level * 100)/supplyInfo.maxCapacity;
								setToolTipText(ribbonLabel + ribbonPercent+"%" + spaceToggle);
							}
						}
						break;
					case 13:
	
						// Unit 17 reports a length: the tooltip shows the raw level with "m" while
						// the gauge clamps it, so level 140 shows "140m" and a full bar.
						if (supplyInfo.unit == 17) {
	
							isLinearLevel = false;
	
							if (supplyInfo.level >= 0) {
								ribbonPercent = Math.min(supplyInfo.level, 100);
								setToolTipText(ribbonLabel + supplyInfo.level+"m" + spaceToggle);
							}
	
						} else if (supplyInfo.unit == 19) {
	
							// Unit 19 is treated as a percentage and drawn with the banded linear
							// colours.
							isLinearLevel = true;
	
							if (supplyInfo.level >= 0) {
								ribbonPercent = Math.min(supplyInfo.level, 100);
								
								// The tooltip bands mirror drawRibbon's linear colours: 75 to 100,
								// 50 to 74, 25 to 49 and below 25.
								if (ribbonPercent >= 75) {
									setToolTipText(ribbon100Text + spaceToggle);
								} else if (ribbonPercent >= 50) {
									setToolTipText(ribbon75Text + spaceToggle);
								} else if (ribbonPercent >= 25) {
									setToolTipText(ribbon50Text + spaceToggle);
								} else {
									setToolTipText(ribbon0Text + spaceToggle);
								}
							}
	
						}
	
						break;
					}
				}
	
			} else {
				setToolTipText(null);
			}

		} catch (Exception e) {
			// Errors are only logged; the renderer is still returned with whatever was set before
			// the failure.
			System.out.println("DataBaseRenderer.getTreeCellRendererComponent: " + e.getMessage());
		}
		
		return (this);
	}

	/**
	 * Paints the value. The background is filled based on selected.
	 */
	public void paint(Graphics g) {
		
		Color bColor;

		// Uses the selection colour when selected, otherwise the tree background set above,
		// falling back to the component's own background.
		if (selected) {
			bColor = getBackgroundSelectionColor();
		} else {
			bColor = getBackgroundNonSelectionColor();
			if (bColor == null) {
				bColor = getBackground();
			}
		}
		// Stays -1 only when no colour is found, and the focus rectangle then starts one pixel
		// left of the component.
		int iconOffset = -1;
		if (bColor != null) {
			// The fill starts after the icon and gauges, so only the label area takes the
			// selection colour and the gauges keep the tree background.
			iconOffset = getLeadingWidth();
			g.setColor(bColor);
			g.fillRect(iconOffset, 0, getWidth() - 1 - iconOffset, getHeight());
		}

		if (hasFocus) {
			Color bsColor = getBorderSelectionColor();

			if (bsColor != null) {
				g.setColor(bsColor);
				g.drawRect(iconOffset, 0, getWidth() - 1 - iconOffset,
						getHeight() - 1);
			}
		}

		// Draws the icon, gauges and text over the fill.
		paintComponent(g);
	}

	/**
	 * Returns the x where the label area begins by repeating paintComponent's advances. With a
	 * 16-wide icon, an icon-text gap of 4 (gap 3), ribbon, antenna and battery: 16+3 + 12+3 + 24+3
	 * + 15+4+3 = 83, the x paintComponent reaches before the text.
	 */
	private int getLeadingWidth() {

		int ret = 0;
		Icon myIcon = this.getIcon();
		int gap = Math.max(0, getIconTextGap() - 1);

		// Zero when there is no icon or text, so paint fills from the left edge.
		if (myIcon != null && this.getText() != null) {
			if (nodeType == 2) {
				if (hasInk) {
					ret = myIcon.getIconWidth() + gap;
					
				} else {
					ret = myIcon.getIconWidth() + gap + ribbonWidth + gap;
				}
				if (hasAntenna) {
					ret += antennaWidth + gap;
				} else if (hasEthernet) {
					ret += ethernetWidth + gap;
				}
				if (hasToner) {
					ret += tonerWidth + 4 + gap;
				}
				if (hasInk) {
					ret += inkWidth + gap;
				}
				if (hasTransport) {
					ret += transportWidth + gap;
				}
			} else {
				ret = myIcon.getIconWidth() + gap;
			}
		}
		return ret;
	}

	private int drawRibbon(Graphics spg, int xo) {

		// The gauge spans y1=3 to the icon height minus 3. For an icon height of 16: y2=13,
		// ytick=3, and 60 percent fills (13-3)*0.6 = 6 pixels, from y=7 down to 13.
		int y2 = getIcon().getIconHeight() - 3;
		int y1 = 3;
		int ytick = y2 / 4;
		int yp = (int) ((y2 - y1) * (ribbonPercent / 100.0));
		// make sure filled space of ribbon is visible
		if (yp < 2) {
			yp = 2;
		}

		// Linear scale: 75 and up green, 50-74 yellow, 25-49 red, below 25 a full light-grey bar.
		// The other scale: 51 and up green, 26-50 yellow, 0-25 red, negative a full light-grey
		// bar.
		if (isLinearLevel) {

			if (ribbonPercent >= 75) {
				spg.setColor(Color.green);
			} else if (ribbonPercent >= 50) {
				spg.setColor(Color.yellow);
			} else if (ribbonPercent >= 25) {
				spg.setColor(Color.red);
			} else {
				spg.setColor(Color.lightGray);
				yp = y2 - y1;
			}

		} else {

			if (ribbonPercent > 50) {
				spg.setColor(Color.green);
			} else if (ribbonPercent > 25) {
				spg.setColor(Color.yellow);
			} else if (ribbonPercent >= 0) {
				spg.setColor(Color.red);
			} else {
				spg.setColor(Color.lightGray);
				yp = y2 - y1;
			}

		}
		spg.fillRect(xo, y2 - yp, ribbonWidth, yp);

		// A grey outline marks an unknown level.
		spg.setColor(ribbonPercent < 0 ? Color.gray : Color.black);

		spg.drawLine(xo, y1, xo, y2);
		spg.drawLine(xo + ribbonWidth - 1, y1, xo + ribbonWidth - 1, y2);

		// Four horizontal ticks, one quarter apart from the bottom up, at y = 13, 10, 7 and 4 when
		// y2 is 13.
		for (int i = 0; i < 4; i++) {
			spg.drawLine(xo, y2, xo + ribbonWidth - 1, y2);
			y2 -= ytick;
		}

		xo += ribbonWidth;

		return xo;
	}

	/**
	 * sig is the antenna percentage. The mast goes grey when unknown, the small triangle follows
	 * the threshold bands, and bars are drawn for sig above 0, 25, 50 and 75, each longer than the
	 * last, so 60 draws three.
	 */
	private int drawAntenna(Graphics spg, int xo, int sig) {

		int y2 = getIcon().getIconHeight() - 3;
		int y1 = 3;
		int iw = 11+1;

		// antenna
		spg.setColor(sig < 0 ? Color.gray : Color.black);
		spg.drawLine(xo + 5, y2 + 1, xo + 5, y1 + 4);
		spg.drawLine(xo + 1, y1, xo + 5, y1 + 4);
		spg.drawLine(xo + 9, y1, xo + 5, y1 + 4);
		spg.drawLine(xo + 1, y1, xo + 9, y1);

		// signal strength
		if (sig == lowerThreshold) {
			spg.setColor(Color.red);
		} else if (sig > lowerThreshold && sig <= upperThreshold) {
			spg.setColor(Color.yellow);
		} else if (sig > upperThreshold) {
			spg.setColor(Color.green);
		} else {
			spg.setColor(Color.gray);
		}
		spg.drawLine(xo + 3, y1 + 1, xo + 7, y1 + 1);
		spg.drawLine(xo + 4, y1 + 2, xo + 6, y1 + 2);
		spg.drawLine(xo + 5, y1 + 3, xo + 5, y1 + 3);

		spg.setColor(sig < 0 ? Color.gray : Color.black);

		if (sig > 0) {
			spg.drawLine(xo + iw, y2+1, xo + 15, y2+1);
		}
		if (sig > 25) {
			spg.drawLine(xo + iw, y2 - 3, xo + 18, y2 - 3);
		}
		if (sig > 50) {
			spg.drawLine(xo + iw, y2 - 7, xo + 21, y2 - 7);
		}
		if (sig > 75) {
			spg.drawLine(xo + iw, y2 - 11, xo + 24, y2 - 11);
		}

		xo += antennaWidth;

		return xo;

	}

	/**
	 * A fixed blue glyph with no level, drawn in the antenna slot when only the hardwired side is
	 * set.
	 */
	private int drawEthernet(Graphics spg, int xo) {

		int y2 = getIcon().getIconHeight() - 3;
		
		spg.setColor(Color.blue);
		spg.drawLine(xo, y2 - 10, xo + 10, y2-10);
		spg.drawLine(xo, y2 - 10, xo, y2-5);
		spg.drawLine(xo + 10, y2 - 10, xo + 10, y2-5);
		spg.drawLine(xo, y2 - 5, xo+3, y2-5);
		spg.drawLine(xo + 7, y2 - 5, xo + 10, y2-5);
		spg.drawLine(xo + 3, y2 - 5, xo + 3, y2-3);
		spg.drawLine(xo + 7, y2 - 5, xo + 7, y2-3);
		spg.drawLine(xo + 3, y2 - 3, xo + 7, y2-3);
		spg.drawRect(xo+2, y2 - 9, 6, 3);
		xo += ethernetWidth;

		return xo;

	}

	/**
	 * lev is written back to batteryPercent before drawing. The body outline is filled solid, then
	 * a white 12-pixel track is overlaid and filled one step per band.
	 */
	private int drawBatteryCharge(Graphics spg, int xo, int lev) {

		int y2 = getIcon().getIconHeight() - 3;
		int y1 = 5;
		int yp = 0;

		batteryPercent = lev;
		int xpos1, xfill;

		spg.setColor(batteryPercent < 0 ? Color.gray : Color.black);

		spg.drawLine(xo, y1 + 1, xo, y2 - 1);
		spg.drawLine(xo, y1 + 1, xo + 15, y1 + 1);
		spg.drawLine(xo, y2 - 1, xo + 15, y2 - 1);
		spg.drawLine(xo + 15, y1 + 1, xo + 15, y2 - 1);

		// fill the battery body
		spg.fillRect(xo, y1 + 1, 15, y2 - y1 - 1);

		spg.drawLine(xo + 15, y1 + 3, xo + 15 + 2, y1 + 3);
		spg.drawLine(xo + 15, y2 - 3, xo + 15 + 2, y2 - 3);
		spg.drawLine(xo + 15 + 2, y1 + 3, xo + 15 + 2, y2 - 3);

		spg.setColor(Color.black);
		spg.fillRect(xo + 15, y1 + 3, 4, 5);

		spg.drawLine(xo + 2, y1 + 3, xo + 2, y2 - 3);
		spg.drawLine(xo + 2, y1 + 3, xo + 15 - 3, y1 + 3);
		spg.drawLine(xo + 2, y2 - 3, xo + 15 - 3, y2 - 3);
		spg.drawLine(xo + 15 - 2, y1 + 3, xo + 15 - 3, y2 - 3);

		xpos1 = xo + 2;
		spg.setColor(Color.white);
		spg.fillRect(xpos1, y1 + 3, 12, 4);

		// Roughly one pixel per ten percent: 65 falls in the above-60 band and fills 7 pixels
		// green, 0 fills nothing, and a negative level fills the whole track light grey.
		if (batteryPercent == 100) {
			spg.setColor(Color.green);
			xfill = 12;
		} else if (batteryPercent > 95) {
			spg.setColor(Color.green);
			xfill = 11;
		} else if (batteryPercent > 90) {
			spg.setColor(Color.green);
			xfill = 10;
		} else if (batteryPercent > 80) {
			spg.setColor(Color.green);
			xfill = 9;
		} else if (batteryPercent > 70) {
			spg.setColor(Color.green);
			xfill = 8;
		} else if (batteryPercent > 60) {
			spg.setColor(Color.green);
			xfill = 7;
		} else if (batteryPercent > 50) {
			spg.setColor(Color.yellow);
			xfill = 6;
		} else if (batteryPercent > 40) {
			spg.setColor(Color.yellow);
			xfill = 5;
		} else if (batteryPercent > 30) {
			spg.setColor(Color.yellow);
			xfill = 4;
		} else if (batteryPercent > 20) {
			spg.setColor(Color.yellow);
			xfill = 3;
		} else if (batteryPercent > 10) {
			spg.setColor(Color.red);
			xfill = 2;
		} else if (batteryPercent > 0) {
			spg.setColor(Color.red);
			xfill = 1;
		} else if (batteryPercent == 0) {
			spg.setColor(Color.red);
			xfill = 0;
		} else {
			spg.setColor(Color.lightGray);
			xfill = 12;
		}
		spg.fillRect(xpos1, y1 + 3, xfill, 4);

		// A light-grey divider marks the fill edge for partial charges.
		if (batteryPercent > 0 && batteryPercent < 100) {
			spg.setColor(Color.lightGray);
			spg.drawLine(xpos1 + xfill, y1 + 3, xpos1 + xfill, y2 - 3);
		}
		// Advances by tonerWidth+4, matching the extra 4 in getLeadingWidth.
		xo += tonerWidth+4;

		return xo;
	}

	/**
	 * Draws a cartridge outline (red when empty, grey when unknown, blue otherwise) and a fill
	 * whose height steps with lev: 60 fills 5 pixels green, 10 fills 3 yellow, and -1 fills 9
	 * light grey.
	 */
	private int drawInk(Graphics spg, int xo, int lev) {

		int y2 = getIcon().getIconHeight() - 3;
		int y1 = 3;
		int yp = 0;

		if (lev == 0) {
			spg.setColor(Color.red);
		} else {
			spg.setColor(lev < 0 ? Color.gray : Color.blue);
		}

		spg.drawRect(xo + 1, y1, 11, 1);
		spg.drawLine(xo + 2, y1, xo + 2, y2);
		spg.drawLine(xo + 11, y1, xo + 11, y2);

		spg.drawLine(xo + 2, y2, xo + 5, y2);
		spg.drawLine(xo + 11, y2, xo + 11 - 3, y2);
		spg.drawLine(xo + 5, y2, xo + 5, y2 + 2);
		spg.drawLine(xo + 11 - 3, y2, xo + 11 - 3, y2 + 2);
		spg.drawLine(xo + 5, y2 + 2, xo + 11 - 3, y2 + 2);

		spg.fillRect(xo + 5, y2, 3, 2);

		if (lev == 100) {
			spg.setColor(Color.green);
			yp = 9;
		} else if (lev >= 75) {
			spg.setColor(Color.green);
			yp = 7;
		} else if (lev >= 50) {
			spg.setColor(Color.green);
			yp = 5;
		} else if (lev > 25) {
			spg.setColor(Color.green);
			yp = 5;
		} else if (lev > 0) {
			spg.setColor(Color.yellow);
			yp = 3;
		} else if (lev == 0) {
			spg.setColor(Color.red);
			yp = 0;
		} else {
			spg.setColor(Color.lightGray);
			yp = 9;
		}
		spg.fillRect(xo + 3, y2 - yp, 8, yp);
		spg.setColor(Color.gray);
		// A grey line marks the top of the fill.
		spg.drawLine(xo + 3, y2 - yp - 1, xo + 11 - 1, y2 - yp - 1);

		xo += inkWidth;

		return xo;

	}
	
	/**
	 * Draws a transport picture chosen by lev from the resource bundle, then a rounded gauge at
	 * xo+18 whose fill steps with lev: 60 fills 6 pixels green and 3 fills 1 yellow.
	 */
	private int drawTransport(Graphics spg, int xo, int lev) {

		int y2 = getIcon().getIconHeight() - 3;
		int y1 = 3;
		int ytick = y2 / 4;
		int yp = 0;

		ImageIcon myIcon = null;

		spg.setColor(Color.black);

		// Image lookup failures are caught and logged so that the gauge still draws.
		try {

			if (lev > 5) {
				myIcon = resources.getImageIcon("transportGreen");
			} else if (lev > 0) {
				myIcon = resources.getImageIcon("transportYellow");
			} else if (lev == 0) {
				spg.setColor(Color.red);
				myIcon = resources.getImageIcon("transportRed");
			} else {
				spg.setColor(Color.gray);
				myIcon = resources.getImageIcon("transportGray");
			}

			spg.drawImage(myIcon.getImage(), xo + 1, y1 - 1, null);

		} catch (Exception e) {
			System.out.println("EXCEPTION");
		}

		spg.drawRoundRect(xo + 18, y1 - 1, 8, y2 - 2, 2, 2);

		if (lev == 100) {
			spg.setColor(Color.green);
			yp = 11;
		} else if (lev >= 75) {
			spg.setColor(Color.green);
			yp = 9;
		} else if (lev >= 50) {
			spg.setColor(Color.green);
			yp = 6;
		} else if (lev > 5) {
			spg.setColor(Color.yellow);
			yp = 3;
		} else if (lev > 0) {
			spg.setColor(Color.yellow);
			yp = 1;
		} else if (lev == 0) {
			spg.setColor(Color.red);
			yp = 0;
		} else {
			spg.setColor(Color.lightGray);
			yp = 9;
		}
		
		spg.fillRoundRect(xo + 19, y2 - yp, 7, yp, 2, 2);

		// At 0 the ticks stay red; otherwise they are grey.
		if (lev != 0) {
			spg.setColor(Color.gray);
		}

		// Three ticks at one, two and three quarters up from y2.
		int yl = y2 - ytick;
		for (int i = 0; i < 3; i++) {

			spg.drawLine(xo + 18, yl, xo + 26, yl);
			yl -= ytick;
		}
		
		
		xo += transportWidth;

		return xo;

	}

	/**
	 * Widens the default size by each shown gauge plus the full icon-text gap; with a gap of 4,
	 * ribbon, antenna and battery add 12+4 + 24+4 + 15+4 = 63 pixels. It reads the last configured
	 * node's fields, so getTreeCellRendererComponent must run first.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		
		
		if (nodeType == 2) {
 			if (!hasInk) {
				d.width += ribbonWidth + getIconTextGap();
			}
			if (hasAntenna) {
				d.width += antennaWidth + getIconTextGap();
			} else if (hasEthernet) {
				d.width += ethernetWidth + getIconTextGap();
			}
			if (hasToner) {
				d.width += tonerWidth + getIconTextGap();
			}
			if (hasInk) {
				d.width += inkWidth + getIconTextGap();
			}
			
			if (hasTransport) {
				d.width += transportWidth + getIconTextGap();
			}
			
		}
		return d;
	}
	
    /**
     * Sets the tooltip for the gauge under the mouse. Over the icon or label, hitTest returns 0
     * and no tooltip shows, while over the ribbon the text set in getTreeCellRendererComponent is
     * kept.
     */
    public String getToolTipText(MouseEvent event) {
        
        int xpos = event.getX();
        int rw = 0;
        toolTipToggle = !toolTipToggle;
		String spaceToggle = toolTipToggle?" ":"";
        
        // Without an icon there is no layout origin, so no tooltip is shown.
        if (getIcon() != null) {
        	rw = getIcon().getIconWidth();
        }
        else {
        	return null;
        }
        
        switch (hitTest(rw, xpos)) {
        case 1:
        	break;
        case 2:
        	if (inkPercent != -1) setToolTipText("Ink Cartridge: " + inkPercent + "%");
        	else setToolTipText("Cannot Read Ink Cartridge");
        	break;
        case 3:
        	if (transportPercent != -1) setToolTipText("Transport: " + transportPercent + "%");
        	else setToolTipText("Cannot Read Transport");
        	break;
        case 4:
        	if (antennaPercent != -1) setToolTipText(antennaLabel + antennaPercent + "%" + spaceToggle);
        	else setToolTipText(noAntennaText + spaceToggle);
        	break;
        case 5:
        	setToolTipText(ethernetText);
        	break;
        case 6:
        	// The battery tooltip is HTML with four lines: charge, then voltage and current to one
        	// decimal and hours to two, in the default locale's number format.
        	if (batteryPercent != -1) {
        	    NumberFormat form1Digit = NumberFormat.getInstance();
        	    form1Digit.setMaximumFractionDigits(1);
        	    NumberFormat form2Digits = NumberFormat.getInstance();
        	    form2Digits.setMaximumFractionDigits(2);      	
        	    setToolTipText("<html>" +chargedLabel + batteryPercent + "%<br></br>" +
        	    		voltageLabel + form1Digit.format(batteryVoltage) + " Volts<br></br>" + 
        	    		currentLabel + form1Digit.format(batteryCurrent) + " Amps<br></br>" + 
        	    		remainingLabel + form2Digits.format(batteryHours) + spaceToggle + " Hours</html>");
        	}
        	else setToolTipText(noBatteryText + spaceToggle);
        	break;
        default:
        	return null;
        }

		// Returns the text just set through setToolTipText.
		return getToolTipText();
        
	}
	
    /**
     * Maps an x position to the gauge under it: 0 none, 1 ribbon, 2 ink, 3 transport, 4 antenna, 5
     * ethernet, 6 battery. rw is the icon width, and the slots follow paintComponent's order with
     * inclusive bounds, antenna tested before ethernet. With rw 16, gap 3 and no ink: ribbon
     * 19-31, antenna 34-58, battery 61-76.
     */
    public int hitTest (int rw, int xpos) {
       	int origin = rw;
    	int gap = Math.max(0, getIconTextGap() - 1);
    	int nodeHit = 0;
    	
		//first look for the ribbon and/or ink level icon
		if (hasInk) {
			//look for ink level
			if (xpos >= origin+gap && xpos <= origin+gap+inkWidth) {
				nodeHit = 2;   //ink
			//now look for transport
			} else if (xpos >= origin+gap+inkWidth+gap && xpos <= origin+gap+inkWidth+gap+transportWidth) {
				nodeHit = 3;  //transport 
			//next look for the antenna icon		
			} else if (hasAntenna && xpos >= origin+gap+inkWidth+gap+transportWidth+gap && xpos <= origin+gap+inkWidth+gap+transportWidth+gap+antennaWidth) {
				nodeHit = 4;
			//next look for the ethernet icon instead of antenna
			} else if (hasEthernet && xpos >= origin+gap+inkWidth+gap+transportWidth+gap && xpos <= origin+gap+inkWidth+gap+transportWidth+gap+ethernetWidth) {
				nodeHit = 5;
			 
			}
		} else {
			//we know there is a ribbon level present
			if (xpos >= origin+gap && xpos <= origin+gap+ribbonWidth) {
				nodeHit = 1;
			//next look for the antenna icon		
			} else if (hasAntenna && xpos >= origin+gap+ribbonWidth+gap && xpos <= origin+gap+ribbonWidth+gap+antennaWidth) {
				nodeHit = 4;
			//next look for the ethernet icon instead of antenna		
			} else if (hasEthernet && xpos >= origin+gap+ribbonWidth+gap && xpos <= origin+gap+ribbonWidth+gap+ethernetWidth) {
				nodeHit = 5;
		   //next look for the battery charge icon after the antenna
			} else if (hasAntenna && hasToner && xpos >= origin+gap+ribbonWidth+gap+antennaWidth+gap && xpos <= origin+gap+ribbonWidth+gap+antennaWidth+gap+tonerWidth) {
				nodeHit = 6;
			} else if (hasEthernet && hasToner && xpos >= origin+gap+ribbonWidth+gap+ethernetWidth+gap && xpos <= origin+gap+ribbonWidth+gap+ethernetWidth+gap+tonerWidth) {
				nodeHit = 6;
			}
		}
		
		return nodeHit;
    }

	/**
	 * Lays out from the left inset: icon, then ribbon or ink plus transport, then antenna or
	 * ethernet, then battery, each followed by gap; the text starts one pixel after the last x.
	 * getLeadingWidth and hitTest depend on this order.
	 */
	public void paintComponent(Graphics g) {
		String str = getText();

		Icon currentI = isEnabled() ? getIcon() : getDisabledIcon();

		int gap = Math.max(0, getIconTextGap() - 1);

		if ((currentI != null) || (str != null)) {
			FontMetrics fm = g.getFontMetrics();

			// Reuses the shared insets object instead of allocating one.
			insets = getInsets(insets);

			int xo = insets.left;
			int yo = insets.top;

			if (currentI != null) {
				currentI.paintIcon(this, g, xo, yo);
				xo += (currentI.getIconWidth() + gap);
			}

			// draw the supply, network and battery indicators
			if (nodeType == 2) {
				if (!hasInk) {
				xo = drawRibbon(g, xo) + gap;
				}
				if (hasInk) {
					xo = drawInk(g, xo, inkPercent) + gap;
					xo = drawTransport(g, xo, transportPercent) + gap;
				}
				
				if (this.hasAntenna) {
					xo = drawAntenna(g, xo, this.antennaPercent) + gap;
				} else if (hasEthernet) {
					xo = drawEthernet(g, xo) + gap;
				}
				if (hasToner) {
					xo = drawBatteryCharge(g, xo, this.batteryPercent) + gap;
				}
			}

			if (str != null) {
				g.setColor(getForeground());
				// The baseline sits at the top inset plus the font ascent.
				g.drawString(str, xo + 1, yo
						+ fm.getAscent());
			}
		}
	}

}

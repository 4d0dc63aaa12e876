/*
 * Renders printer tree rows in a Swing JTree, drawing small status indicators (supply level, ink
 * and transport, antenna or Ethernet connector, battery) between each printer node's icon and its
 * label. getTreeCellRendererComponent copies one node's readings from its PrinterProperties and
 * supply info into fields. paintComponent, paint, getPreferredSize and getToolTipText then read
 * those fields, so they describe whichever node was configured last. getLabelStart and
 * getImageType retrace the x positions paintComponent draws at, so the background fill and the
 * hover regions line up with the drawn indicators.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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

public class DataBaseRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
  /**
   * Node most recently passed to getTreeCellRendererComponent; every later paint or tooltip call
   * describes this node.
   */
  private PrinterTree		treeNode			= null;
  /**
   * Type code of the configured node; only 2, the printer type, gets indicators, extra width and
   * supply tooltips.
   */
  private int				nodeType			= 2;
  /**
   * Percentages start at -1, meaning no reading; the paint helpers draw negative values gray and
   * getToolTipText shows a cannot-read text for -1.
   */
  private int				ribbonPercentage	= -1;
  private int 				inkPercentage		= -1;
  private int               transportPercentage = -1;
  private int				batteryPercentage	= -1;
  private float				batteryVoltage		= -1.0f;
  private float				batteryCurrent		= -1.0f;
  private float				batteryTimeRemaining=-1.0f;
  private int               antennaStrength     = -1;
  /**
   * Cut points for the antenna signal color in paintAntenna, copied from the printer's properties
   * on each configure.
   */
  private int               warningThreshold    = 0;
  private int               errorThreshold      = 0;
  /**
   * Static, so it is shared by every renderer instance and flips on each printer configure and
   * each tooltip query.
   */
  private static boolean    addSpace            = false; 
  
  /**
   * Pixel widths of the indicator slots, summed with the icon-text gap by getLabelStart,
   * getImageType and getPreferredSize to place each indicator.
   */
  private static final int SUPPLY_WIDTH = 12;
  private static final int ANTENNA_WIDTH = 24;
  private static final int CONNECTOR_WIDTH = 12;
  private static final int BATTERY_WIDTH = 15;  
  private static final int INK_WIDTH = 11;  
  private static final int TRANSPORT_WIDTH = 26;  
    
  
  /**
   * Tooltip texts are looked up once when the renderer is built; the ones ending in a space are
   * followed by a number or value.
   */
  private ResourceHandler		resources		  = ProductFrame.resources;
  private String				ribbon			  = resources.getTooltip("ribbon") + " ";
  private String				ribbon75to100	  = resources.getTooltip("ribbonRem75to100");
  private String				ribbon50to75	  = resources.getTooltip("ribbonRem50to75");
  private String				ribbon25to50	  = resources.getTooltip("ribbonRem25to50");
  private String				ribbon0to25		  = resources.getTooltip("ribbonRem0to25");
  private String                batteryVoltageStr= resources.getTooltip("batteryVoltage") + " ";
  private String                batteryCurrentStr= resources.getTooltip("batteryCurrent") + " ";
  private String                batteryPercentageStr= resources.getTooltip("batteryCharged") + " ";
  private String                batteryTimeRemainingStr=resources.getTooltip("batteryTimeRemaining") + " ";
  private String                antenna          = resources.getTooltip("antenna") + " ";
  private String                hardwired        = resources.getTooltip("ethernet");

  private String cannotReadSupplies = resources.getTooltip("cannotReadSupplies");
  private String cannotReadTonerLevel = resources.getTooltip("cannotReadTonerLevel");
  private String cannotReadBatteryLevel = resources.getTooltip("cannotReadBatteryLevel");
  private String cannotReadAntennaStrength = resources.getTooltip("cannotReadAntennaStrength");
	
  /**
   * Per-printer flags chosen from its properties; they decide which indicators are drawn, measured
   * and hit-tested.
   */
  private boolean           showBattery      = false;
  private boolean           showAntennaSide  = false;
  private boolean           showHardwiredSide= false;
  private boolean           showInkCartridge = false;
  private boolean           showTransport    = false;
  /**
   * True only for a supply of type 13 with unit 19; it switches paintSupplyContainer to the
   * percent color cut points.
   */
  private boolean			usePercent = false;
  
  /**
   * Region codes returned by getImageType and switched on in getToolTipText.
   */
  private static final int NO_IMAGE = 0, SUPPLY_CONTAINER = 1, INK_CARTRIDGE = 2,
  						   TRANSPORT = 3, ANTENNA = 4, ETHERNET = 5, BATTERY_CART = 6;
  
  /**
   * Static and reset on every configure, so an add-on icon set for one printer row does not carry
   * into the next row painted.
   */
  private static Icon addOnIcon = null;
  
  /**
   * Starts with a plain 12-point Dialog font; setFont(String, int) can replace it later.
   */
  public DataBaseRenderer(PrinterDataBase db) {
    super();
    setFont(new Font("Dialog", Font.PLAIN, 12));
  }

  /**
   * Sets the font of the tree.
   */
  public void setFont(String fontName, int fontSize) {
    setFont(new Font(fontName, Font.PLAIN, fontSize));
  }

  /**
   * Configures the renderer of the tree node's.
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Any exception below is caught and printed, and the renderer is still returned with whatever
    // was set before the failure.
    try {
      String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
      // Values that are not PrinterTree nodes get only their text, keeping the previous icon,
      // colors and tooltip.
      if (value instanceof PrinterTree == false) {
        setText(stringValue);
        return this;
      }
      addOnIcon = null; //reset to null
      treeNode = (PrinterTree)value;
      nodeType = treeNode.getType();
      setIcon(TreeImages.getImageIcon(nodeType, treeNode.active, expanded, treeNode.state));
      this.hasFocus = hasFocus;
      setText(stringValue);

      // selected and hasFocus are fields inherited from DefaultTreeCellRenderer; paint reads them
      // to choose the background and focus border.
      selected = sel;
      setForeground(selected ? getTextSelectionColor() : getTextNonSelectionColor());
      setComponentOrientation(tree.getComponentOrientation());
      setBackgroundNonSelectionColor(tree.getBackground());

      // Printer nodes show the supply, connection and battery indicators.
      if (nodeType == 2) {
        PrinterSupplyInfo info = treeNode.getSupplyInfo();
        // Readings are reset before loading so a value not supplied by this printer cannot leak in
        // from the row configured before it.
        ribbonPercentage = -1;
        batteryPercentage = -1;
        inkPercentage = -1;
        transportPercentage = -1;
        antennaStrength = -1;
        PrinterProperties pp = treeNode.getPrinterProperties();
        if (pp != null) {
        	setText(pp.modelName + stringValue);
        } else {
        	// With no properties the indicators cannot be set up; the throw skips everything below
        	// and lands in the catch at the end.
        	throw new Exception("PrinterProperties for treeNode " + treeNode.toString() + " is null");
        }
        
        showAntennaSide = pp.isWirelessAntennaSide();
        showHardwiredSide = pp.isWirelessHardwiredSide();
        antennaStrength = pp.getAntennaStrength();
        
        showBattery = pp.getShowBattery();
        batteryPercentage = pp.getBatteryPercentCharge();
        batteryVoltage = pp.getBatteryVoltage();
        batteryCurrent = pp.getBatteryCurrent();
        batteryTimeRemaining = pp.getBatteryTimeRemaining();
        warningThreshold = pp.getAntennaStrengthWarningThreshold();
        errorThreshold = pp.getAntennaStrengthErrorThreshold();
        
        showInkCartridge = pp.isCDP();
        inkPercentage = pp.getInkPercentage();
        // The transport indicator follows the same flag as the ink cartridge, so the two are
        // always shown together.
        showTransport = pp.isCDP() ? true : false;
        transportPercentage = pp.getTransportPercentage();
        
        // Access method 6 adds an extra icon, drawn after the indicators and counted in
        // getLabelStart and getPreferredSize.
        if (pp.getAccessMethod() == 6) {
        	addOnIcon = TreeImages.getImageIcon(15);
        }
        
        // Alternate a trailing space so the tooltip text always changes and gets refreshed.
        addSpace = !addSpace;
        String spc = addSpace ? " ":"";
        
        // Default tip for a missing supply info or an unhandled supply type; the cases below
        // replace it only when they can read a level.
        setToolTipText(cannotReadSupplies + spc);
        usePercent = false;
        if (info != null) {
          switch (info.type) {
            case 3:
              setToolTipText(cannotReadTonerLevel + spc);
              break;
            case 7:
              // This branch needs unit 7, a non-negative level and a positive capacity. A capacity
              // of 0 is skipped, leaving the default tip and the unknown bar.
              if (info.unit == 7 &&
                  info.maxCapacity > 0 && info.level >= 0) {
                // The level is widened to long before multiplying by 100 so large raw levels
                // cannot overflow int. For example level 350 of capacity 1400 gives 35000 / 1400 =
                // 25, shown as 25%.
                long levelPercentage = info.level;
                levelPercentage *= 100;
                ribbonPercentage = (int)(levelPercentage / info.maxCapacity);
                setToolTipText(ribbon  + ribbonPercentage + "%" + spc);
              }
              break;
            case 13:
              // For a meter level the bar uses the meter count itself capped at 100, so 240 m
              // draws a full bar while the tip still reads 240m.
              if (info.unit == 17) { // meters
                if (info.level >= 0) {
                  ribbonPercentage = Math.min(info.level, 100);
                  setToolTipText(ribbon + info.level + "m" + spc);
                }
              } else if (info.unit == 19) { // percent
            	// usePercent is set even when the level is negative, so an unknown percent level
            	// is colored by the percent rules in paintSupplyContainer.
            	usePercent = true;
            	if (info.level >= 0) {
                    ribbonPercentage = Math.min(info.level, 100);
                    // Each tooltip bucket names the level range it is shown for. For example,
                    // 80% shows the 75-100 text. The container colors in paintSupplyContainer use
                    // the same cut points.
                    if (ribbonPercentage >= 75) {
                      setToolTipText(ribbon75to100 + spc);
                    } else if (ribbonPercentage >= 50) {
                      setToolTipText(ribbon50to75 + spc);
                    } else if (ribbonPercentage >= 25) {
                      setToolTipText(ribbon25to50 + spc);
                    } else {
                      setToolTipText(ribbon0to25 + spc);
                    }
                }
              } 
              break;
            default:
              break;
          }
        }
      } else {
        setToolTipText(null);
      }
    } catch(Exception e) {
      // Errors are only printed; the tree keeps rendering the row rather than failing the whole
      // paint.
      System.out.println("DataBaseRenderer.getTreeCellRendererComponent: " + e.getMessage());
    }
    return this;
  }

  /**
   * Fills the selection or plain background only from getLabelStart onward, so the highlight
   * covers the label text and not the icon or indicators.
   */
  public void paint(Graphics g) {
	Color bColor;

    if(selected) {
      bColor = getBackgroundSelectionColor();
    } else {
      bColor = getBackgroundNonSelectionColor();
      if(bColor == null) {
        bColor = getBackground();
      }
    }
    // Stays -1 when there is no background color, which then offsets only the focus border.
    int imageOffset = -1;
    if(bColor != null) {
      imageOffset = getLabelStart();
      g.setColor(bColor);
      g.fillRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
    }

    if(hasFocus) {
      Color bsColor = getBorderSelectionColor();
      if (bsColor != null) {
        g.setColor(bsColor);
        g.drawRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() - 1);
      }
    }
    paintComponent(g);
  }

  /**
   * Computes where the label text begins by adding the same slot widths paintComponent advances
   * by. For example with a 16-pixel icon, gap 3, supply, antenna and battery: 16+3+12+3 = 34, plus
   * 24+3 = 61, plus 15+4+3 = 83.
   */
  private int getLabelStart() {
    Icon icon = getIcon();
    int imageOffset = 0;
    int gap = Math.max(0, getIconTextGap() - 1);
    if(icon != null && getText() != null) {
      if (nodeType == 2) {
        if (showInkCartridge) {
          imageOffset = icon.getIconWidth() + gap;
        } else {
          imageOffset = icon.getIconWidth() + gap + SUPPLY_WIDTH + gap;	
        }          
        
        if(addOnIcon != null) {
        	imageOffset += addOnIcon.getIconWidth() + gap;
        }
        if (showAntennaSide) {
          imageOffset += ANTENNA_WIDTH + gap;
        } else if (showHardwiredSide) {
          imageOffset += CONNECTOR_WIDTH + gap;
        }
        if (showBattery) { 
          // The extra 4 pixels cover the battery nipple, matching the width paintBattery returns.
          imageOffset += BATTERY_WIDTH + 4 + gap;
        }
        if (showInkCartridge) {
          imageOffset += INK_WIDTH + gap;
        }
        if (showTransport) {
          imageOffset += TRANSPORT_WIDTH + gap;
        }
      } else {
        imageOffset = icon.getIconWidth() + gap;
      }
    }
    return imageOffset;
  }
  
  /**
   * Draws the supply level as a banded container filled from the bottom and returns the x just
   * past it. With a 16-pixel icon, height is 13 and a 55% level fills (int)(10 * 0.55) = 5 pixels,
   * from y 8 to 13.
   */
  private int paintSupplyContainer(Graphics g, int x) {
	int height = getIcon().getIconHeight() - 3;
	
	// Start painting 3 pixels below the top of the icon.
	int topOffset = 3;
	int space = height / 4;
	int fillLevel = (int)((height - topOffset) * (ribbonPercentage / 100.0));
	
	// A level near zero still shows a 2-pixel sliver, so an empty but readable supply differs from
	// the full gray unknown fill.
	if(fillLevel < 2) {
		fillLevel = 2;
	}
	  	 	
	if(usePercent) {
		if(ribbonPercentage >= 75) {
			g.setColor(Color.green);
		}
		else if(ribbonPercentage >= 50) {
			g.setColor(Color.yellow);
		}
		else  if(ribbonPercentage >= 25) {
			g.setColor(Color.red);
		}
		else {
			g.setColor(Color.lightGray);
			fillLevel = height - topOffset;
		}
	}
	else {
		// Without percent units the cut points are >50 green, >25 yellow, >=0 red; a negative
		// level, meaning unknown, fills the container gray.
		if(ribbonPercentage > 50) {
			g.setColor(Color.green);
		}
		else if(ribbonPercentage > 25) {
			g.setColor(Color.yellow);
		}
		else if(ribbonPercentage >= 0) {
			g.setColor(Color.red);
		}
		else {
			g.setColor(Color.lightGray);
			fillLevel = height - topOffset;
		}
	}
	  	
	g.fillRect(x, height - fillLevel, SUPPLY_WIDTH, fillLevel);
	  
	// Draw the main sides of the supply container.
	g.setColor(ribbonPercentage < 0 ? Color.gray : Color.black);
	// Side lines run from topOffset down to the base; the bands below are drawn across them.
	g.drawLine(x, topOffset, x, height);
	g.drawLine(x + SUPPLY_WIDTH - 1, topOffset, x + SUPPLY_WIDTH - 1, height);
	
	// Draw the lines that make up the bands around the ribbon.
	for(int i = 0;i < 4; i++) {
		// Four horizontal bands step up by a quarter of the height; with height 13 and space 3
		// they sit at y 13, 10, 7 and 4.
		g.drawLine(x, height, x + SUPPLY_WIDTH - 1, height);
		height -= space;
	}
	
	// The += only changes the local copy; the caller gets the x after the container.
	return x += SUPPLY_WIDTH;
  }
  
  /**
   * Draws an antenna head colored by the signal thresholds plus up to four signal bars to its
   * right, filling the 24-pixel slot.
   */
  private int paintAntenna(Graphics g, int x, int signalStrength) {
	int height = getIcon().getIconHeight() - 3;
	int topOffset = 3;
	int antennaWidth = 12;
    
	// Draw the main body of the antena.
	g.setColor(signalStrength < 0 ? Color.gray : Color.black);
	  
	// Draw the base of the antenna.
	g.drawLine(x + antennaWidth/2 - 1, height + 1, x + antennaWidth/2 - 1, topOffset + 4);
	  
	// Draw the left and right sides of the antenna head.
	g.drawLine(x + 1, topOffset, x + antennaWidth/2 - 1, topOffset + 4);
	g.drawLine(x + antennaWidth - 3, topOffset, x + antennaWidth/2 - 1, topOffset + 4);
		
	// Draw the top of the antenna head.
	g.drawLine(x + 1, topOffset, x + antennaWidth - 3, topOffset);
	  
	    
	// Exactly the error threshold is red, above it up to the warning threshold is yellow, above
	// that green, and below the error threshold gray. With error 0 and warning 50, 0 is red, 30
	// yellow, 80 green and -1 gray.
	if(signalStrength == errorThreshold) {
		g.setColor(Color.red);
	}
	else if(signalStrength > errorThreshold && signalStrength <= warningThreshold) {
		g.setColor(Color.yellow);
	}
	else if(signalStrength > warningThreshold) {
		g.setColor(Color.green);
	}
	else {
		g.setColor(Color.gray);
	}
	
	// Draw the top row of the signal part of the antenna icon.
	g.drawLine(x + 3, topOffset + 1, x + antennaWidth/2 + 1, topOffset + 1);
	  
	// Draw the middle row of the signal part of the antenna icon.
	g.drawLine(x + 4, topOffset + 2, x + antennaWidth/2, topOffset + 2);
	  
	// Draw the center part of the signal part of the antenna icon.
	g.drawLine(x + antennaWidth/2 - 1, topOffset + 3, x + antennaWidth/2 - 1, topOffset + 3);
	  
	g.setColor(signalStrength < 0 ? Color.gray : Color.black);
	  
	// Draw the wireless signal.
	if(signalStrength > 0)
		g.drawLine(x + antennaWidth, height + 1, x + antennaWidth + 3, height + 1);
	
	// Each bar is 4 pixels higher and 3 pixels longer than the last; a strength of 60 passes the
	// >0, >25 and >50 tests and shows three bars, the longest ending at x+21.
	if(signalStrength > 25)
		g.drawLine(x + antennaWidth, height - 3, x + antennaWidth + 6, height - 3);
	
	if(signalStrength > 50)
		g.drawLine(x + antennaWidth, height - 7, x + antennaWidth + 9, height - 7);
	
	if(signalStrength > 75)
		g.drawLine(x + antennaWidth, height - 11, x + antennaWidth + 12, height - 11);
		  
	// The slot width is returned rather than the drawn extent so positions match getLabelStart and
	// getImageType.
	return x += ANTENNA_WIDTH;
  }
  
  /**
   * Draws a fixed blue Ethernet connector shape; it does not depend on any reading.
   */
  private int paintHardwiredSide(Graphics g, int x) {
	int height = getIcon().getIconHeight() - 3;
	
	g.setColor(Color.blue);
	  
	// Draw the top of the Ethernet connector icon.
	g.drawLine(x, height - 10, x + CONNECTOR_WIDTH - 2, height - 10);
		  
	// Draw the sides of the Ethernet connector icon.
	g.drawLine(x, height - 10, x, height - 5);
	g.drawLine(x + CONNECTOR_WIDTH - 2, height - 10, x + CONNECTOR_WIDTH - 2, height - 5);
	  
	// Draw the first tab on the Ethernet connector.
	g.drawLine(x, height - 5, x + 3, height - 5);
	g.drawLine(x + 7, height - 5, x +  CONNECTOR_WIDTH - 2, height - 5);
	g.drawLine(x + 3, height - 5, x + 3, height - 3);
	g.drawLine(x + 7, height - 5, x + 7, height - 3);
	g.drawLine(x + 3, height - 3, x + 7, height - 3);
	  
	// Draw the rectangle in the center of the Ethernet connector.
	g.drawRect(x + 2, height - 9, 6, 3);
	  
	return x + CONNECTOR_WIDTH;
  }
  
  /**
   * Draws a battery outline with a colored meter whose width steps with the charge, and returns
   * the x after the body and nipple.
   */
  private int paintBattery(Graphics g, int x, int batteryPercent) {
	int height = getIcon().getIconHeight() - 3;
	  
	// Draw the main body of the battery icon.
	int topOffset = 5;
	// Writes the passed value back into the field, which paintComponent supplies from the same
	// field.
	batteryPercentage = batteryPercent;
	int batteryFill = 0;
	  
	g.setColor(batteryPercentage < 0 ? Color.gray : Color.black);
	  
	// Draw the sides of the battery icon.
	g.drawLine(x, topOffset + 1, x, height - 1);
	  
	// Draw the top and base of the battery icon.
	g.drawLine(x, topOffset + 1, x + BATTERY_WIDTH, topOffset + 1);
	g.drawLine(x, height - 1, x + BATTERY_WIDTH, height - 1);
	g.drawLine(x + BATTERY_WIDTH, topOffset + 1, x +  BATTERY_WIDTH,height - 1);
	// The whole body is filled in the outline color before the meter track is cleared to white
	// inside it.
	g.fillRect(x, topOffset + 1, BATTERY_WIDTH, height - (topOffset + 1));
	  
    // Draw the nipple on the right-hand side of the battery icon.
    g.drawLine(x + BATTERY_WIDTH, topOffset + 3, x + BATTERY_WIDTH + 2, topOffset + 3);
    g.drawLine(x + BATTERY_WIDTH, height - 3, x + BATTERY_WIDTH + 2, height - 3);
    g.drawLine(x + BATTERY_WIDTH + 2, topOffset + 3, x + BATTERY_WIDTH + 2,height - 3);
    g.setColor(Color.black);
	g.fillRect(x + BATTERY_WIDTH, topOffset + 3, 4, 5);
        
    // Draw the outline around the battery meter of the icon.        
    g.drawLine(x + 2, topOffset + 3, x + 2, height - 3);
    g.drawLine(x + 2, topOffset + 3, x + BATTERY_WIDTH - 3, topOffset + 3);
    g.drawLine(x + 2, height - 3, x + BATTERY_WIDTH - 3, height - 3);
    g.drawLine(x + BATTERY_WIDTH - 2, topOffset + 3, x + BATTERY_WIDTH - 3, height - 3);
	  
    g.setColor(Color.white);
    g.fillRect(x + 2, topOffset + 3, 12, 4);
	    
    // Meter width in pixels steps down as the charge falls: 100 gives 12, above 95 gives 11, and
    // each lower band one less, down to 1 above 0 and 0 at 0. For example 85% lands in the
    // above-80 band and draws 9 green pixels. A negative charge shows a full gray meter.
    if(batteryPercentage == 100) {
    	g.setColor(Color.green);
    	batteryFill = 12;
    }
    else if(batteryPercentage > 95) {
    	g.setColor(Color.green);
    	batteryFill = BATTERY_WIDTH - 4;
    }
    else if(batteryPercentage > 90) {
    	g.setColor(Color.green);
    	batteryFill = BATTERY_WIDTH - 5;
    }
    else if(batteryPercentage > 80) {
    	g.setColor(Color.green);
    	batteryFill = BATTERY_WIDTH - 6;
    }
    else if(batteryPercentage > 70) {
    	g.setColor(Color.green);
    	batteryFill = BATTERY_WIDTH - 7;
    }
    else if(batteryPercentage > 60) {
    	g.setColor(Color.green);
    	batteryFill = BATTERY_WIDTH - 8;
    }
    else if(batteryPercentage > 50) {
    	g.setColor(Color.yellow);
    	batteryFill = BATTERY_WIDTH - 9;
    }
    else if(batteryPercentage > 40) {
    	g.setColor(Color.yellow);
    	batteryFill = BATTERY_WIDTH - 10;
    }
    else if(batteryPercentage > 30) {
    	g.setColor(Color.yellow);
    	batteryFill = BATTERY_WIDTH - 11;
    }
    else if(batteryPercentage > 20) {
    	g.setColor(Color.yellow);
    	batteryFill = BATTERY_WIDTH - 12;
    }
    else if(batteryPercentage > 10) {
    	g.setColor(Color.red);
    	batteryFill = BATTERY_WIDTH - 13;
    }
    else if(batteryPercentage > 0) {
    	g.setColor(Color.red);
    	batteryFill = BATTERY_WIDTH - 14;
    }
    else if(batteryPercentage == 0){
    	g.setColor(Color.red);
    	batteryFill = 0;
    }
    else {
    	g.setColor(Color.lightGray);
    	batteryFill = BATTERY_WIDTH - 3;
    }
    
    g.fillRect(x + 2, topOffset + 3, batteryFill, 4);
    
    // A gray divider marks the end of a partly filled meter; full and empty meters get none.
    if(batteryPercentage > 0 && batteryPercentage < 100) {
    	g.setColor(Color.lightGray);
    	g.drawLine(x + 2 + batteryFill, topOffset + 3, x + 2 + batteryFill, height - 3);
    }
      	
	// BATTERY_WIDTH + 4 covers the nipple, the same width getLabelStart adds.
	return x += BATTERY_WIDTH + 4;
  }
  
  /**
   * Draws an ink cartridge outline and fills it from the bottom according to the ink percentage.
   */
  private int paintInkCartridge(Graphics g, int x, int inkPercent) {
	int height = getIcon().getIconHeight() - 3;
	  
	// Draw the main body of the ink cartridge icon.
	int topOffset = 3;
	int inkFill = 0;
	  
	// The outline is red when empty, gray when unknown and blue otherwise.
	if(inkPercent == 0) {
		g.setColor(Color.red);
	}
	else {
		g.setColor(inkPercent < 0 ? Color.gray : Color.blue);
	}
	
	// Draw the top and base of the ink cartridge icon.
	g.drawRect(x + 1, topOffset, 11, 1);
	
	// Draw the sides of the ink cartridge icon.
	g.drawLine(x + 2, topOffset, x + 2, height);
	g.drawLine(x + 11, topOffset, x + 11, height);    
	g.drawLine(x + 2, height, x + 5, height);
	g.drawLine(x + 11, height, x + 11 - 3, height);
	g.drawLine(x + 5, height, x + 5, height + 2);
	g.drawLine(x + 11 - 3, height, x + 11 - 3, height + 2);
	g.drawLine(x + 5, height + 2, x + 11 - 3, height + 2);
	g.fillRect(x + 5, height, 3, 2);
	
	// Fill heights step 9, 7, 5, 5, 3 and 0 pixels down the bands; for example 60% falls in the
	// >=50 band and fills 5 green pixels. A negative value fills the full 9 pixels gray.
	if(inkPercent == 100) {
		g.setColor(Color.green);
		inkFill = 9; 	
	}
	else if(inkPercent >= 75) {
		g.setColor(Color.green);
		inkFill = 7; 	
	}
	else if(inkPercent >= 50 ) {
		g.setColor(Color.green);
		inkFill = 5;
	}
	else if(inkPercent > 25) {
		g.setColor(Color.green);
		inkFill = 5;
	}
	else if(inkPercent > 0) {
		g.setColor(Color.yellow);
		inkFill = 3;
	}
	else if(inkPercent == 0) {
		g.setColor(Color.red);
		inkFill = 0;
	}
	else {
		g.setColor(Color.lightGray);
		inkFill = 9;
	}
	g.fillRect(x + 3, height - inkFill, 8, inkFill);
	
	// Draw the shadow line for the meniscus of the ink.
    g.setColor(Color.gray);
    // The shadow line sits just above the fill, so it marks the ink surface even when the fill is
    // 0.
    g.drawLine(x + 3, height - inkFill - 1, x + 11 - 1, height - inkFill - 1);
    
	return x += INK_WIDTH;
  }
  
  /**
   * Draws a transport picture chosen by level and a rounded energy gauge beside it, returning x
   * plus the 26-pixel slot.
   */
  private int paintTransportIcon(Graphics g, int x, int transportPercent) {
	int height = getIcon().getIconHeight() - 3;
	  
	// Start painting 3 pixels below the top of the icon.
	int topOffset = 3;
	int space = height / 4;
	int transportFill = 0;
	ImageIcon image = null;
	  
	g.setColor(Color.black);
	  
	// Draw the transport image matching the transport level.
	try {
      // Above 5 uses the green picture, 1 to 5 yellow, 0 red and negatives gray.
      if(transportPercent > 5) {
    	image = resources.getImageIcon("transportGreen");
      }
      else if(transportPercent > 0) {
   	    image = resources.getImageIcon("transportYellow");
      }
      else if(transportPercent == 0 ){
    	g.setColor(Color.red);
    	image = resources.getImageIcon("transportRed");
      }
      else {
        g.setColor(Color.gray);
        image = resources.getImageIcon("transportGray");
      }
      // A failure loading or drawing the picture is only printed; the gauge below is still drawn.
      g.drawImage(image.getImage(),x + 1, topOffset - 1,null);
    } catch (Exception e) {
    	System.out.println("EXCEPTION");
    }
      
    // Draw the energy part of the transport icon.
    g.drawRoundRect(x + 18, topOffset - 1, 8, height - 2, 2, 2);
	  
    // Gauge fill heights are 11 at 100, 9 from 75, 6 from 50, 3 above 5, 1 above 0, 0 at 0, and 9
    // in gray when unknown.
    if(transportPercent == 100) {
    	g.setColor(Color.green);
    	transportFill = 11;
    }
    else if(transportPercent >= 75) {
    	g.setColor(Color.green);
    	transportFill = 9;
    }
    else if(transportPercent >= 50) {
    	g.setColor(Color.green);
    	transportFill = 6;
    }
    else if(transportPercent > 5) {
    	g.setColor(Color.yellow);
    	transportFill = 3;
    }
    else if(transportPercent > 0) {
    	g.setColor(Color.yellow);
    	transportFill = 1;
    }
    else if(transportPercent == 0){
    	g.setColor(Color.red);
    	transportFill = 0;
    }
    else {
    	g.setColor(Color.lightGray);
    	transportFill = 9;
    }
    
    g.fillRoundRect(x + 19, height - transportFill, 7, transportFill, 2, 2);
      
    // At 0 the scale lines keep the red of the empty fill; otherwise they are gray.
    if(transportPercent != 0) {
      g.setColor(Color.gray);
    }
    
    // The first step up skips the base, so with height 13 and space 3 the three scale lines fall
    // at y 10, 7 and 4.
    height -= space;
    
    // Draw the scale lines across the energy part of the transport icon.
    for (int i = 0; i < 3; i++) {
      g.drawLine(x + 18, height, x + 26, height);
      height -= space;
    }
	
	return x += TRANSPORT_WIDTH;
  }
  
  /**
   * Grows the label's preferred size so the row is at least as tall as the icon and wide enough
   * for the printer's indicators and add-on icon.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    Insets insets = getInsets();
    Icon icon = getIcon();

    if(icon != null) {
	  d.height = Math.max(d.height, icon.getIconHeight() +
	    insets.top + insets.bottom);
    }
    
    // Widths here add the full icon-text gap per indicator, while painting advances by one pixel
    // less per gap.
    if (nodeType == 2) {
       int gap = getIconTextGap();
       if (showInkCartridge) {
         d.width += INK_WIDTH + gap;
       } else {
         d.width += SUPPLY_WIDTH + gap;
       }       
       
       if (showAntennaSide) {
         d.width += ANTENNA_WIDTH + gap;
       } else if (showHardwiredSide) {
         d.width += CONNECTOR_WIDTH + gap;
       }
       
       if (showBattery) {
         d.width += BATTERY_WIDTH + gap;
       }
       
       if (showTransport) {
         d.width += TRANSPORT_WIDTH + gap;
       }
      
       if(addOnIcon != null) {
     	  d.width += addOnIcon.getIconWidth() + gap;
       }
    }          
    
    return d;
  }
  
  /**
   * Picks the tooltip for the indicator under the cursor by hit-testing its x against the
   * indicator slots. JTree configures the renderer for the hovered row before calling this, so the
   * fields describe that row.
   */
  public String getToolTipText(MouseEvent event) {
    int cursorPos = event.getX();
    String currentTip = null;
    addSpace = !addSpace;
    String spc = addSpace ? " ":"";
    
    if (getIcon() != null) {
      // Hit-testing starts at the icon's right edge, measured from the renderer's left edge.
      int xStart = getIcon().getIconWidth();
      switch (getImageType(xStart, cursorPos)) {
        // The supply region keeps the tip set while configuring the node.
        case SUPPLY_CONTAINER:
          break; // nothing
        case INK_CARTRIDGE:
          if (inkPercentage != -1) {
            setToolTipText("Ink Cartridge: " + inkPercentage + "%");
          } else {
            setToolTipText("Cannot Read Ink Cartridge");
          }
          break;
        case TRANSPORT:
          if (transportPercentage != -1) {
            setToolTipText("Transport: " + transportPercentage + "%");
          } else {
            setToolTipText("Cannot Read Transport");
          }
          break;
        case ANTENNA:
    	  if (antennaStrength != -1) {
    		setToolTipText(antenna + antennaStrength + "%" + spc);
          } else {
        	setToolTipText(cannotReadAntennaStrength + spc);
          }  
          break;
        case ETHERNET:
          setToolTipText(hardwired);
          break;
        case BATTERY_CART:
          if (batteryPercentage != -1) {
        	// Voltage and current show at most one decimal place and the remaining time at most
        	// two.
        	NumberFormat nf = NumberFormat.getInstance();
        	nf.setMaximumFractionDigits(1);
        	NumberFormat nf2 = NumberFormat.getInstance();
        	nf2.setMaximumFractionDigits(2);
            setToolTipText("<html>" + batteryPercentageStr + batteryPercentage + "%<br></br>" + 
            		       batteryVoltageStr + nf.format(batteryVoltage) + " Volts<br></br>" +  
            		       batteryCurrentStr + nf.format(batteryCurrent) + " Amps<br></br>" +
            		       batteryTimeRemainingStr + nf2.format(batteryTimeRemaining) + spc + " Hours</html>");
          } else {
        	setToolTipText(cannotReadBatteryLevel + spc);
          }
          break;
        // Over the label text or empty space no tooltip is shown.
        case NO_IMAGE: // fall through
        default:
          return null;
      }
      currentTip = getToolTipText();
      return currentTip;
    }
    return null;
  }
  
  /**
   * Maps an x position to the indicator under it by walking the slots in paint order, with
   * inclusive edges and the first matching test winning. With a 16-pixel icon and gap 3, the
   * supply spans 19 to 31, an antenna 34 to 58 and a battery 61 to 76.
   */
  public int getImageType(int startXPos, int cursorPos) {
    int imageType = NO_IMAGE;
    int gap = Math.max(0, getIconTextGap() - 1);
    
    // The ink layout has ink first, then transport, then the antenna or connector.
    if (showInkCartridge) {
      if (cursorPos >= startXPos + gap && cursorPos <= startXPos + gap + INK_WIDTH) {
        imageType = INK_CARTRIDGE;
      } else if (cursorPos >= startXPos + gap + INK_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + INK_WIDTH + gap + TRANSPORT_WIDTH) {
    	imageType = TRANSPORT;
      } else if (showAntennaSide && cursorPos >= startXPos + gap + INK_WIDTH + gap + TRANSPORT_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + INK_WIDTH + gap + TRANSPORT_WIDTH + gap + ANTENNA_WIDTH) {
        imageType = ANTENNA;
      } else if (showHardwiredSide && cursorPos >= startXPos + gap + INK_WIDTH + gap + TRANSPORT_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + INK_WIDTH + gap + TRANSPORT_WIDTH + gap + CONNECTOR_WIDTH) {
        imageType = ETHERNET;
      } else {
        imageType = NO_IMAGE;
      }
    } else {
      // The supply layout has the container first, then the antenna or connector, then the
      // battery, whose position depends on which of the two comes before it.
      if (cursorPos >= startXPos + gap && cursorPos <= startXPos + gap + SUPPLY_WIDTH) {
        imageType = SUPPLY_CONTAINER;
      } else if (showAntennaSide && cursorPos >= startXPos + gap + SUPPLY_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + SUPPLY_WIDTH + gap + ANTENNA_WIDTH) {
    	imageType = ANTENNA;
      } else if (showHardwiredSide && cursorPos >= startXPos + gap + SUPPLY_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + SUPPLY_WIDTH + gap + CONNECTOR_WIDTH) {
        imageType = ETHERNET;
      } else if (showAntennaSide && showBattery && cursorPos >= startXPos + gap + SUPPLY_WIDTH + gap + ANTENNA_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + SUPPLY_WIDTH + gap + ANTENNA_WIDTH + gap + BATTERY_WIDTH) {
    	imageType = BATTERY_CART;
      } else if (showHardwiredSide && showBattery && cursorPos >= startXPos + gap + SUPPLY_WIDTH + gap + CONNECTOR_WIDTH + gap && 
    		     cursorPos <= startXPos + gap + SUPPLY_WIDTH + gap + CONNECTOR_WIDTH + gap + BATTERY_WIDTH) {
    	imageType = BATTERY_CART;
      } else {
        imageType = NO_IMAGE;
      }
    }
    
    return imageType;
  }
  
  /**
   * Paints the icon, then each enabled indicator left to right, then the add-on icon and the label
   * text, each advancing x by its width plus the gap.
   */
  public void paintComponent(Graphics g) {
    String text = getText();
    Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
    g.getClipBounds();
    int gap = Math.max(0, getIconTextGap() - 1);

    if(icon == null && text == null) {
      return;
    }

    Insets paintViewInsets = getInsets(null);
    int x = paintViewInsets.left;
    int y = paintViewInsets.top;
    int h = getHeight();
    
    if(icon != null) {
      // The icon is centered vertically; the indicators are drawn relative to the same top offset.
      y = Math.max(paintViewInsets.top, (h - icon.getIconHeight()) / 2);
      icon.paintIcon(this, g, x, y);
      x += icon.getIconWidth() + gap;
    }
      
    // Shifting the origin to the icon's top lets the paint helpers use offsets from 0 rather than
    // from the row's top.
    g.translate(0, y);
    
    if (nodeType == 2) {
      if (showInkCartridge == false) {
        // Each helper returns the x just after its slot, and the gap is added before the next one
        // starts.
        x = paintSupplyContainer(g, x) + gap;
      } else {
        x = paintInkCartridge(g, x, inkPercentage) + gap;
        x = paintTransportIcon(g, x, transportPercentage) + gap;
      } 
      if (showAntennaSide) {
        x = paintAntenna(g, x, antennaStrength) + gap;
      } else if (showHardwiredSide) {
        x = paintHardwiredSide(g, x) + gap;
      }

      if (showBattery) {
        x = paintBattery(g, x, batteryPercentage) + gap;
      }
    }
      
    // The origin is restored so the add-on icon and text use row coordinates again.
    g.translate(0, -y);
    
    // The add-on icon is drawn at the icon's y after all indicators, just before the text.
    if(addOnIcon != null) {
      addOnIcon.paintIcon(this, g, x, y);
      x += addOnIcon.getIconWidth() + gap;
    }
      
    if(text != null) {
      Font font = getFont();
      FontMetrics fm = getFontMetrics(font);
      g.setFont(font);
      g.setColor(getForeground());
      // The text baseline is set from the bottom of the row, above the font descent and bottom
      // inset.
      g.drawString(text, x, h - fm.getDescent() - paintViewInsets.bottom);
    }
  }  
}

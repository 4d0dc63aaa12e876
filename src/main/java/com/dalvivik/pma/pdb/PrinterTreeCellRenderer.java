/*
 * Renders each printer tree node as its icon and label. For nodes of type 2 it also paints gauges
 * between icon and label: a supply bar, then optionally an antenna meter and a battery meter. One
 * renderer instance serves every row, so getTreeCellRendererComponent copies the node's values
 * into fields. Painting, width and tooltip code then read those fields. getLeadingWidth must add
 * the same widths that paintComponent advances past, so the selection background starts right
 * after the gauges.
 */
package com.dalvivik.pma.pdb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

public class PrinterTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
   
   private PrinterDataBase printerDataBase;

   private PrinterTree printerTree = null;
   
   private static Insets insets = new Insets(0,0,0,0);   // global insets object for returns instead of having to create a new one each time
   /**
    * Node type of the last configured row; 2 turns on the gauges in painting, leading width and
    * tooltips.
    */
   private int type      = 2;
   /**
    * Supply fill in percent, or -1 when unknown, which paints a full gray bar.
    */
   private int supplyPercent  = -1;
   private int batteryPercent = -1;
   private float batteryVoltage = -1.0F;
   private float batteryCurrent = -1.0F;
   private float batteryTimeRemaining = -1.0F;
   private int antennaStrength = -1;
   private int antennaWarningThreshold = 0;
   private int antennaErrorThreshold   = 0;
   /**
    * Static, so it flips on every tooltip computation in any instance. Each flip adds or omits a
    * trailing space, so consecutive texts built from the same values differ.
    */
   private static boolean tipToggle = false;
   
   private static final int barWidth     = 12;
   private static final int antennaWidth = 24;
   /**
    * Battery body width only; the drawing reaches 4 pixels further for the terminal, which is why
    * callers add 4.
    */
   private static final int batteryWidth = 15;
   
   private MessageBundle messages = ProductFrame.resources;
   
   private String ribbonLabel     = messages.getText("ribbon") + " ";
   private String batteryVoltageLabel = messages.getText("batteryVoltage") + " ";
   private String batteryCurrentLabel = messages.getText("batteryCurrent") + " ";
   private String batteryChargedLabel = messages.getText("batteryCharged") + " ";
   private String batteryTimeLabel    = messages.getText("batteryTimeRemaining") + " ";
   private String antennaLabel    = messages.getText("antenna") + " ";
   private String supplyErrorText = messages.getText("cannotReadSupplies");
   private String tonerErrorText  = messages.getText("cannotReadTonerLevel");
   private String batteryErrorText= messages.getText("cannotReadBatteryLevel");
   private String antennaErrorText= messages.getText("cannotReadAntennaStrength");
   
   private boolean showBattery = false;
   private boolean showAntenna = false;
   
   
   public PrinterTreeCellRenderer(PrinterDataBase printerDataBase) {
      super();
      this.printerDataBase = printerDataBase;
   }

   /**
    * Every node value must be a PrinterTree, since it is cast without a check. For type 2, the
    * antenna and battery readings and the antenna thresholds are copied from the node's
    * properties. The supply tooltip and percent are also derived here.
    */
   public Component getTreeCellRendererComponent(JTree tree,
                                                 Object value,
                                                 boolean sel,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row,
                                                 boolean hasFocus) {
      String stringValue = tree.convertValueToText(value, sel, expanded,leaf, row, hasFocus);
    
      printerTree = (PrinterTree) value;
      type = printerTree.getType();
    
      setIcon(TreeImages.getImageIcon(type, printerTree.active, expanded, printerTree.state));      
      this.hasFocus  = hasFocus;
      setText(stringValue);
      selected = sel;
      setForeground(selected ? getTextSelectionColor() : getTextNonSelectionColor());
      setComponentOrientation(tree.getComponentOrientation());
      setBackgroundNonSelectionColor(tree.getBackground());
      
      PrinterSupplyInfo supply = null;
      
      if (type == 2) {
         supply = printerTree.getSupplyInfo();
         // Reset per row so a node with no readable supply does not inherit the previous row's
         // percent.
         supplyPercent = -1;

         showAntenna = printerTree.getPrinterProperties().isWirelessAntennaSide();                  
         antennaStrength = printerTree.getPrinterProperties().getAntennaStrength();
         showBattery = printerTree.getPrinterProperties().getShowBattery();                  
         batteryPercent = printerTree.getPrinterProperties().getBatteryPercentCharge();
         batteryVoltage = printerTree.getPrinterProperties().getBatteryVoltage();
         batteryCurrent = printerTree.getPrinterProperties().getBatteryCurrent();
         batteryTimeRemaining = printerTree.getPrinterProperties().getBatteryTimeRemaining();
         antennaWarningThreshold = printerTree.getPrinterProperties().getAntennaStrengthWarningThreshold();
         antennaErrorThreshold   = printerTree.getPrinterProperties().getAntennaStrengthErrorThreshold();

         tipToggle = !tipToggle;
         String space = tipToggle ? " " : "";  
         // Default tooltip, replaced below only when the supply info is of a readable kind.
         setToolTipText(supplyErrorText + space);         
         if (supply != null) {
            switch (supply.type) {
               case 3:   setToolTipText(tonerErrorText + space);  break;
               // Percentage is channel over bank times 100; channel 30 and bank 60 give 50. A bank
               // of 0 is skipped, leaving the default tooltip and the unknown bar.
               case 7:   if (supply.unit == 7 && supply.maxCapacity > 0 && supply.level >= 0) {
                            supplyPercent = supply.level * 100 / supply.maxCapacity;
                            setToolTipText(ribbonLabel + supplyPercent+ "%" + space); 
                         }
                         break;
               // Here the bar clamps level to 100 while the tooltip shows the raw value, so level
               // 150 fills the bar and reads 150m.
               case 13:  if (supply.unit == 17 && supply.level >= 0) {
                            supplyPercent = Math.min(supply.level, 100);
                            setToolTipText(ribbonLabel + supply.level + "m" + space); 
                         }
                         break;
               default:  break;                                                    
            }
         }
      } else {
         // Rows of other types get no tooltip.
         setToolTipText(null);
      }
      return this;
   }

   /**
    * Selected rows use the selection color; others use the non-selection color, or the component
    * background when that is null. The fill and focus border start at the leading width, leaving
    * icon and gauges uncovered. paintComponent then draws over them.
    */
   @Override
   public void paint(Graphics g) {
      Color bColor;
        
      if (selected) {
         bColor = getBackgroundSelectionColor();
      } else
      {
         bColor = getBackgroundNonSelectionColor();
         if (bColor == null) {
            bColor = getBackground();
         }
      }    
        
      int vPos = -1;
      if (bColor != null) {
         vPos = getLeadingWidth();
         g.setColor(bColor);
         g.fillRect(vPos, 0, getWidth() - 1 - vPos, getHeight());
      }
    
      if (hasFocus) {
         Color bsColor = getBorderSelectionColor();
         if (bsColor != null) {
            g.setColor(bsColor);
            g.drawRect(vPos, 0, getWidth() - 1 - vPos, getHeight() - 1);
         }
      }
      paintComponent(g); 
   }
   
   /**
    * Reduces the icon-text gap by one, never below 0. For a 16-pixel icon and gap 4 (reduced to
    * 3), a printer row gives 16+3+12+3 = 34. The antenna adds 24+3 (61) and the battery 15+4+3
    * (83). Without icon or text the width is 0, so the background covers the whole cell.
    */
   private int getLeadingWidth() {
      Icon icon = getIcon();
      int leadingWidth = 0;
      int iconTextGap = Math.max(0, getIconTextGap()-1);
        
      if (icon != null && getText() != null) {
         if (type == 2) {
            leadingWidth = icon.getIconWidth() + iconTextGap + barWidth + iconTextGap;
            if (showAntenna) {
               leadingWidth += antennaWidth + iconTextGap;
            }
            if (showBattery) {
               leadingWidth += batteryWidth + 4 + iconTextGap;
            }
         }
         else {
            leadingWidth = icon.getIconWidth() + iconTextGap;
         }
      }
      return leadingWidth;
   }
   
   /**
    * Draws a 12-pixel-wide vertical gauge at left and returns the x just past it. A 16-pixel icon
    * gives height 13 and a fill area of 10 rows, so 50 percent gives h = 5, filled orange from y 8
    * to 12. Above 50 is green, above 25 orange and 0 to 25 red. h is at least 2, so an empty
    * supply still shows a red sliver.
    */
   private int drawSupplyBar(Graphics g, int left) {
      int height  = getIcon().getIconHeight() - 3;   // 3 pixel border
      int width   = barWidth;
      int x       = left;        // start at left
      int y       = 3;           // start below top border     
      int n       = 4;           // # of fuel are increments
      int v       = height / n;  // vertical distance between markers
      int h       = (int)((height-y) * (supplyPercent/100.0));      // size of fuel area
        
      if (h < 2) {
         h = 2;
      }
      
      if (supplyPercent > 50) {
         g.setColor(Color.green);
      } else if (supplyPercent > 25) {
         g.setColor(Color.orange);
      } else if (supplyPercent >= 0) {
         g.setColor(Color.red);
      } else {
         g.setColor(Color.lightGray);
         h = height - y;
      }
      g.fillRect(x, height-h, width, h);
    
      g.setColor(supplyPercent < 0 ? Color.gray : Color.black);
      g.drawLine(x, y, x, height);
      g.drawLine(x + width-1, y, x + width-1, height);
        
      // Four markers from the bottom upward, spaced by height/4; for height 13 they sit at 13, 10,
      // 7 and 4.
      for (int i=0; i< n; i++) {
         g.drawLine(x, height, x + width -1, height);
         height -= v;
      }
      left += width;
      return left;
   }
   /**
    * Draws a black mast with a triangle on top, then stepped bars starting 12 pixels right of
    * left. Returns left plus the 24-pixel antenna width.
    */
   private int drawAntenna(Graphics g, int left, int strength) {
      int height = getIcon().getIconHeight() - 3;   // 3 pixel border
      int x       = left;        // start at left
      int y       = 3;           // start below top border     
      int leadingEdge = left + 12;
      
      // Draw tower
      g.setColor(Color.black);
      g.drawLine(x+5, height+1, x+5, y+4);
      g.drawLine(x+1, y, x+5, y+4);
      g.drawLine(x+9, y, x+5, y+4);
      g.drawLine(x+1, y, x+9, y);

      // Draw transmission icon
      if (strength <= antennaErrorThreshold) {
         g.setColor(Color.red);
      } else if (strength > antennaErrorThreshold && strength <= antennaWarningThreshold) {
         g.setColor(Color.yellow);
      } else {
         g.setColor(Color.green);
      }
      g.drawLine(x+3, y+1, x+7, y+1);
      g.drawLine(x+4, y+2, x+6, y+2);
      g.drawLine(x+5, y+3, x+5, y+3);
      
      // Draw signal strength
      g.setColor(Color.black);
      // Each step passed adds a bar 4 pixels higher and 3 pixels longer. Strength 60 passes 0, 25
      // and 50 and draws three bars, while 0 draws none.
      if (strength > 0) {
         g.drawLine(leadingEdge, height+1, leadingEdge+3, height+1);
      }
      if (strength > 25) {
         g.drawLine(leadingEdge, height-3, leadingEdge+6, height-3);
      }
      if (strength > 50) {
         g.drawLine(leadingEdge, height-7, leadingEdge+9, height-7);
      }
      if (strength > 75) {
         g.drawLine(leadingEdge, height-11, leadingEdge+12, height-11);
      }
      
      left += antennaWidth;
      return left;
   }
   
   /**
    * Draws a battery with a 12-pixel level strip and returns left + 19: the 15-pixel body plus the
    * terminal. It also stores percent into batteryPercent, which paintComponent passes in from
    * that same field.
    */
   private int drawBattery(Graphics g, int left, int percent) {
      int height = getIcon().getIconHeight() - 3; // 3 pixel border
      int top = 5; // Top of battery
      int width = 15;
      int terminalWidth = 2;
      int innerTopOffset = 3;
      int batteryX2 = left + width;
      int batteryX3 = batteryX2 + terminalWidth;
      int levelWidth = 12;
      batteryPercent = percent;
      String percentString = "";
      int oldInnerWidth = 0;
      
      // Draw battery
      g.setColor(Color.black);
      g.drawLine(left, top + 1, left, height-1);
      g.drawLine(left, top + 1, left + width, top + 1);
      g.drawLine(left, height-1, left + width, height-1);
      g.drawLine(left + width, top + 1, left + width, height-1);
      // Fill battery icon with black
      g.fillRect(left, top + 1, width, height - (top + 1));
      
      g.drawLine(batteryX2, top + innerTopOffset, batteryX2 + terminalWidth, top + innerTopOffset);
      g.drawLine(batteryX2, height - innerTopOffset, batteryX2 + terminalWidth, height - innerTopOffset);
      g.drawLine(batteryX3, top + innerTopOffset, batteryX3, height - innerTopOffset);
      
      // Fill terminal with black
      g.setColor(Color.black);
      g.fillRect(batteryX2, top + innerTopOffset, terminalWidth + 2, 5);
      
      // Draw inside of battery
      g.drawLine(left + 2, top + innerTopOffset, left + 2, height - innerTopOffset);
      g.drawLine(left + 2, top + innerTopOffset, batteryX2 - innerTopOffset, top + innerTopOffset);
      g.drawLine(left + 2, height -innerTopOffset, batteryX2 - innerTopOffset, height - innerTopOffset);
      g.drawLine(batteryX2 - terminalWidth, top + innerTopOffset, batteryX2 - innerTopOffset, height - innerTopOffset);
      // Fill inside of batter with white background
      g.setColor(Color.white);
      g.fillRect(left + 2, top + innerTopOffset, levelWidth, 4);
      
      // Choose fill level and outline
      if (batteryPercent == 100) {
         g.setColor(Color.green);
         oldInnerWidth = 12;
      } else if (batteryPercent > 95) {
         g.setColor(Color.green);
         oldInnerWidth = 11;
      } else if (batteryPercent > 90) {
         g.setColor(Color.green);
         oldInnerWidth = 10;
      } else if (batteryPercent > 80) {
         g.setColor(Color.green);
         oldInnerWidth = 9;
      } else if (batteryPercent > 70) {
         g.setColor(Color.green);
         oldInnerWidth = 8;
      } else if (batteryPercent > 60) {
         g.setColor(Color.green);
         oldInnerWidth = 7;
      } else if (batteryPercent > 50) {
         g.setColor(Color.yellow);
         oldInnerWidth = 6;
      } else if (batteryPercent > 40) {
         g.setColor(Color.yellow);
         oldInnerWidth = 5;
      } else if (batteryPercent > 30) {
         g.setColor(Color.yellow);
         oldInnerWidth = 4;
      } else if (batteryPercent > 20) {
         g.setColor(Color.yellow);
         oldInnerWidth = 3;
      } else if (batteryPercent > 10) {
         g.setColor(Color.red);
         oldInnerWidth = 2;
      } else if (batteryPercent > 0) {
         g.setColor(Color.red);
         oldInnerWidth = 1;
      } else if (batteryPercent == 0) {
         g.setColor(Color.red);
         oldInnerWidth = 0;
      } else {
         g.setColor(Color.lightGray);
         oldInnerWidth = 12;
      }
      // Fill in battery level
      g.fillRect(left + 2, top + innerTopOffset, oldInnerWidth, 4);
      
      // Only partial levels get a light gray edge at the end of the fill.
      if (batteryPercent > 0 && batteryPercent < 100) {
         g.setColor(Color.lightGray);
         g.drawLine(left + 2 + oldInnerWidth, top + innerTopOffset, left + 2 + oldInnerWidth, height - 3);
      }
      
      left += 19;
      return left;
   }
   
   /**
    * Adds room for each enabled gauge to the label's own icon-and-text size, using the full
    * icon-text gap rather than the reduced one used when painting.
    */
   public Dimension getPreferredSize() {      
      Dimension dim = super.getPreferredSize();
      if (type == 2) {
         dim.width += barWidth + getIconTextGap();
      }
      if (showAntenna) {
         dim.width += antennaWidth + getIconTextGap();
      }
      if (showBattery) {
         dim.width += batteryWidth + getIconTextGap();
      }      
      return dim;
   }
   
   /**
    * JTree passes x relative to the cell. With a 16-pixel icon and gap 4 (reduced to 3), the
    * supply bar spans 16 to 28 and the antenna 31 to 55. The battery spans 31 to 50 without an
    * antenna, or 58 to 77 with one. Anywhere else, including over the text, null means no tooltip.
    */
   @Override
   public String getToolTipText(MouseEvent ev) {
      
      tipToggle = !tipToggle;
      String space = tipToggle ? " " : "";
      
      int iconTextGap = Math.max(0, getIconTextGap()-1);
      
      //If there is an icon...
      if (getIcon() != null) {
         int iconWidth = getIcon().getIconWidth();
         if (ev.getX() >= iconWidth && ev.getX() <= (iconWidth + barWidth)) { //Check for media
            // Returns the supply tooltip prepared in getTreeCellRendererComponent, which is null
            // for other row types.
            return getToolTipText();
         }
         if (showAntenna && ev.getX() >= (iconWidth + barWidth + iconTextGap) && ev.getX() <= (iconWidth + barWidth + iconTextGap + antennaWidth)) { //Check for antenna.
            // -1 means the strength could not be read.
            if (antennaStrength != -1) {
               setToolTipText(antennaLabel + antennaStrength + "%" + space);
            } else {
               setToolTipText(antennaErrorText + space);
            }
            return getToolTipText();
         }
         //We need to check for two different situations in order to get the position of the battery icon.
         if ((!showAntenna && ev.getX() >= (iconWidth + barWidth + iconTextGap) && ev.getX() <= (iconWidth + barWidth + iconTextGap + batteryWidth + 4)) || (showAntenna && ev.getX() >= (iconWidth + barWidth + iconTextGap + antennaWidth + iconTextGap) && ev.getX() <= (iconWidth + barWidth + iconTextGap + antennaWidth + iconTextGap + batteryWidth + 4))) { //Check for battery. The +4 is needed to get the mouse over the icon.
            // A hit on the battery area of a row without a battery clears the tooltip until the
            // row is configured again.
            if (showBattery) {
               if (batteryPercent != -1) {
                  // Voltage and current show at most one fraction digit and the time at most two,
                  // in the default locale. The HTML breaks put each reading on its own line.
                  NumberFormat dec1p = NumberFormat.getInstance();
                  dec1p.setMaximumFractionDigits(1); 
                  NumberFormat dec2p = NumberFormat.getInstance();
                  dec2p.setMaximumFractionDigits(2); 
                  setToolTipText("<html>"+batteryChargedLabel + batteryPercent+ "%<br></br>" +
                                          batteryVoltageLabel + dec1p.format(batteryVoltage) + " Volts<br></br>" +
                                          batteryCurrentLabel + dec1p.format(batteryCurrent) + " Amps<br></br>" +
                                          batteryTimeLabel + dec2p.format(batteryTimeRemaining) + space + " Hours</html>");
               } else {
                  setToolTipText(batteryErrorText + space);
               }
            } else {
               setToolTipText(null);
            }
            return getToolTipText();
         }
      }
      return null;
   }
   
   /**
    * Draws the icon at the inset corner. For type 2 it then draws the supply bar, antenna and
    * battery, each followed by the reduced gap. The text goes one pixel further right, on the
    * font's ascent baseline. The disabled icon is used when the component is disabled, and nothing
    * is drawn when there is neither icon nor text.
    */
   @Override
   public void paintComponent(Graphics g) {
      String str = getText();
      Icon icon  = isEnabled() ? getIcon() : getDisabledIcon();
      int iconTextGap = Math.max(0, getIconTextGap()-1);
        
      if (icon == null && str == null) {
         return;
      }
        
      FontMetrics fm = g.getFontMetrics();
        
      insets = getInsets(insets);
        
      int left = insets.left;
      int top  = insets.top;
        
      if (icon != null) {
         icon.paintIcon(this, g, left, top);
         left += icon.getIconWidth() + iconTextGap;
      }
        
      if (type == 2) {
         left = drawSupplyBar(g, left) + iconTextGap;
         if (showAntenna) {
            left = drawAntenna(g, left, antennaStrength) + iconTextGap;
         }
         if (showBattery) {
            left = drawBattery(g, left, batteryPercent) + iconTextGap;
         }
      }
      
      if (str != null) {         
         g.setColor(getForeground());
         g.drawString(str, left+1, top+fm.getAscent());
      }
   }    
}

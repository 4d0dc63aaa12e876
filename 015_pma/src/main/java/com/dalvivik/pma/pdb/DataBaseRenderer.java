/*
 * Draws each printer node of a JTree as its icon, then a row of small painted indicators, then its
 * label, and gives each indicator its own tooltip. getTreeCellRendererComponent copies one node's
 * state into instance fields. paint, paintComponent, getPreferredSize, getIndicatorsWidth and
 * zoneAt all read those fields back, so the renderer always reflects the cell configured last.
 * Only node type 2 gets indicators: ink or CDP plus transport, then antenna or wired, then
 * battery. The pixel widths and the left-to-right order must agree across paintComponent,
 * getIndicatorsWidth, getPreferredSize and zoneAt, or the tooltips and background fill will not
 * line up with what is drawn.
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
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * One instance serves as both the renderer and the component that gets painted. Its fields hold
 * the state of whichever node was configured last, not of a particular row.
 */
public class DataBaseRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
    /**
     * Supplies treeImages, which getTreeCellRendererComponent uses to pick each node's icon.
     */
    private PrinterDataBase dataBase;
    private PrinterTree treeNode = null;
    /**
     * Static and reused by paintComponent through getInsets(Insets), so every instance shares the
     * same object.
     */
    private static Insets        paintInsets = new Insets(0, 0, 0, 0);
    /**
     * Only the value 2 turns on indicator painting, indicator sizing and supply tooltips; any
     * other type gets the icon and text alone.
     */
    private int              nodeType = 2;      
    /**
     * Stays -1, meaning unknown, unless the node's supply key matches a handled case. paintInk
     * reads it to pick the bar height and colour.
     */
    private int              supplyLevel = -1;
    /**
     * A value of -1 here, as in the next two fields, means "could not read". getToolTipText tests
     * for exactly -1 before choosing between a value tooltip and a failure tooltip.
     */
    private int              inkPercentage = -1;
    private int              transportPercentage = -1;
    private int              batteryPercentCharge = -1;
    /**
     * These three floats appear only in the battery tooltip. They are not reset per node and are
     * overwritten only when PrinterProperties is present.
     */
    private float		batteryVoltage = -1;
    private float		batteryCurrent = -1;
    private float		batteryTimeRemaining = -1;
    /**
     * paintAntenna draws the mast gray when this is negative and draws one signal bar for each 25%
     * step passed.
     */
    private int              antennaStrength = -1;
    /**
     * paintAntenna compares strength against these two thresholds. A strength equal to the error
     * threshold is red, one above it and up to the warning threshold is yellow, one above the
     * warning threshold is green, and anything else is gray.
     */
    private int              antennaWarningThreshold = 0;
    private int antennaErrorThreshold = 0;
    /**
     * Static, so the flip is shared by every instance. Both getTreeCellRendererComponent and
     * getToolTipText toggle it.
     */
    private static boolean spaceToggle = false;
    
    /**
     * Pixel widths of each indicator, used for hit-testing and sizing. paintBattery and
     * getIndicatorsWidth advance by 19 for the battery, while zoneAt and getPreferredSize use
     * BATTERY_WIDTH.
     */
    private static final int INK_WIDTH = 12;
    private static final int ANTENNA_WIDTH = 24;
    private static final int HARDWIRED_WIDTH = 12;
    private static final int BATTERY_WIDTH = 15;
    private static final int CDP_WIDTH = 11;
    private static final int TRANSPORT_WIDTH = 26;
    
    /**
     * Read from MainFrame while fields initialise, so MainFrame.resources has to be set before any
     * renderer is constructed, or the lookups below fail.
     */
    private ResourceUiFactory  resources = MainFrame.resources;
    /**
     * Labels are looked up once per instance. The trailing space separates each label from the
     * value appended to it in tooltips.
     */
    private String ribbonLabel = resources.getString("ribbon") + " ";
    private String ribbonHighLabel = resources.getString("ribbonRem75to100");
    private String ribbonMidHighLabel =resources.getString("ribbonRem50to75");
    private String ribbonMidLowLabel =resources.getString("ribbonRem25to50");
    private String ribbonLowLabel =resources.getString("ribbonRem0to25");
 
    private String batteryVoltageLabel = resources.getString("batteryVoltage") + " ";
	private String batteryCurrentLabel = resources.getString("batteryCurrent") + " ";
	private String batteryChargedLabel = resources.getString("batteryCharged") + " ";
	private String batteryTimeLabel = resources.getString("batteryTimeRemaining") + " ";
    private String antennaLabel = resources.getString("antenna") + " ";
    private String ethernetLabel = resources.getString("ethernet");
	
    /**
     * Fallback tooltip texts, used whenever a reading is missing or comes back as -1.
     */
    private String cannotReadSuppliesText = resources.getString("cannotReadSupplies");
    private String cannotReadTonerText = resources.getString("cannotReadTonerLevel");
    private String cannotReadBatteryText = resources.getString("cannotReadBatteryLevel");
    private String cannotReadAntennaText = resources.getString("cannotReadAntennaStrength");
    
    /**
     * These layout flags decide which indicators get painted and measured. They are set only when
     * the node has PrinterProperties, so otherwise they keep the previous node's values.
     */
    private boolean showBattery = false;
    private boolean wirelessAntennaSide = false;
    private boolean wirelessHardwiredSide = false;
    private boolean cdpEnabled = true;
    private boolean cdpTransportShown = false;
    
    /**
     * Chooses paintInk's colour banding: true for the banded percent supply (pnlocId 19), false
     * for the metre supply (pnlocId 17). Only case 13 changes it.
     */
    private boolean ribbonPercentMode = false;

    /**
     * These numbers control the assumed location of which section/zone of the
     * JLabel that the mouse is when the getToolTipText() method is called.  
     */
    private final static int ZONE_NONE = 0;
    /**
     * ZONE_PRINTER makes getToolTipText keep whatever supply tooltip getTreeCellRendererComponent
     * already set.
     */
    private final static int ZONE_PRINTER = 1;
    private final static int ZONE_INK = 2;
    private final static int ZONE_TRANSPORT = 3;
    private final static int ZONE_ANTENNA = 4;
    private final static int ZONE_HARDWIRED = 5;
    private final static int ZONE_BATTERY = 6;
    Vector items = new Vector();
    
    /**
     * Keeps the database only to look up tree icons. All other state arrives per node.
     */
    public DataBaseRenderer(PrinterDataBase dataBase) {
        super();
       
        this.dataBase = dataBase;
    }

    /**
     * Configures this single component for one row. It sets text, icon, colours and focus, then,
     * for printer nodes, resets the readings, copies the flags and values from PrinterProperties,
     * and builds the supply tooltip from the node's supply key.
     */
    public Component getTreeCellRendererComponent(JTree tree, 
                Object value, boolean sel, boolean expanded, boolean isLeaf, int row, boolean hasFocus) {

        try {
            // The tree decides the label text, so the text comes from the node's toString through
            // JTree.
            String s = tree.convertValueToText(value, sel, expanded, isLeaf, row, hasFocus);
           
            // A value that is not a PrinterTree throws ClassCastException here. The catch below
            // absorbs it, and the component comes back with partly updated state.
            treeNode = (PrinterTree) value;
            if(treeNode == null)
            {
            	throw new Exception("treeNode " + treeNode.toString() + " is null");
            }
            
            nodeType = treeNode.getType();
            // The icon depends on node type, the active flag, expansion and node state, so it can
            // change as a folder opens or a printer's state changes.
            setIcon(dataBase.treeImages.getTreeIcon(nodeType, treeNode.active,
                    expanded, treeNode.state));
            // hasFocus and selected are protected fields inherited from DefaultTreeCellRenderer.
            // paint reads them to draw the selection background and the focus border.
            this.hasFocus = hasFocus;
            setText(s);
            this.selected = sel;
            setForeground(this.selected ? getTextSelectionColor()
                                        : getTextNonSelectionColor());
            setComponentOrientation(tree.getComponentOrientation());
            
            // Copying the tree's background makes unselected cells match the tree when paint fills
            // behind the text.
            setBackgroundNonSelectionColor(tree.getBackground());
                               
            // Non-printer nodes return before the readings are reset. That is harmless because
            // every painting and sizing method also checks nodeType == 2.
            if ( nodeType != 2 ) {
            	setToolTipText(null);
                return this;
            }

            // May be null, in which case the tooltip stays as the generic "cannot read supplies"
            // text.
            NodeKey key = treeNode.getSupplyInfo();

            // Resetting to -1 before each printer node ensures a node without data shows as
            // unknown instead of inheriting the previous row's values.
            supplyLevel = -1;
            batteryPercentCharge = -1;
            inkPercentage = -1;
            transportPercentage = -1;
            antennaStrength = -1; 
            
            // A null value throws below, and the catch leaves the readings at -1 with the flags
            // from the previous node.
            final PrinterProperties pp = treeNode.getPrinterProperties();
            if(pp != null)
            {
            	wirelessAntennaSide = pp.isWirelessAntennaSide();
            	wirelessHardwiredSide = pp.isWirelessHardwiredSide();  
            	antennaStrength = pp.getAntennaStrength();
	            showBattery = pp.getShowBattery();
	            batteryPercentCharge = pp.getBatteryPercentCharge();
	            batteryVoltage = pp.getBatteryVoltage();
	            batteryCurrent = pp.getBatteryCurrent();
	            batteryTimeRemaining = pp.getBatteryTimeRemaining();
	            antennaWarningThreshold = pp.getAntennaStrengthWarningThreshold();
	            antennaErrorThreshold = pp.getAntennaStrengthErrorThreshold();
	            // cdpEnabled and cdpTransportShown both come from isCDP, so CDP mode always shows
	            // the transport indicator as well.
	            cdpEnabled = pp.isCDP();
            
	            inkPercentage = pp.getInkPercentage();
	            cdpTransportShown = pp.isCDP();
	            transportPercentage = pp.getTransportPercentage();
	            
	            // Alternate a trailing space so the tooltip text differs on every call.
	            spaceToggle = spaceToggle?false:true;
	            String space = spaceToggle?" ":"";
	            // This generic tooltip is the default. The cases below replace it when the supply
	            // key identifies a readable supply.
	            this.setToolTipText(cannotReadSuppliesText + space);
	            
	            if ( key != null) {
	                         	
	                // typeId 3 only changes the tooltip. typeId 7 with pnlocId 7 computes a
	                // percentage. typeId 13 with pnlocId 17 or 19 sets supplyLevel for paintInk.
	                switch (key.typeId) {
	                    case 3:
	                        this.setToolTipText(cannotReadTonerText + space);
	                        break;
	                    case 7:   
	                        if (key.pnlocId == 7){
	                            if (key.pnptrsId >= 0 && key.folderId >= 0) {
	                            
	                                // TODO Need better way to tell if it's a ribbon vs transport ribbon
	                                this.supplyLevel = key.folderId * 100 / key.pnptrsId;
	                                this.setToolTipText(ribbonLabel + supplyLevel + "%" + space);
	                            } 
	                        } 
	    
	                        break;
	                    case 13:
	                        if ( key.pnlocId == 17 ) {
	                        	ribbonPercentMode = false;
	                            if ( key.folderId >= 0 ) {
	                                // Capped so the bar never overflows, while the tooltip shows
	                                // the raw value. A reading of 250 fills the bar and reads
	                                // "250m".
	                                this.supplyLevel = Math.min(key.folderId, 100);
	                               
	                                //TODO string file
	                                this.setToolTipText(ribbonLabel + key.folderId + "m" + space);
	                            }   
	                        }
	                        else if ( key.pnlocId == 19 ) {
	                        	// Percent mode makes paintInk use the 75/50/25 colour bands, which
	                        	// match the four tooltip labels chosen below.
	                        	ribbonPercentMode = true;
	                            if ( key.folderId >= 0 ) {
	                                // Worked example: a reported 100 or 80 maps to the 75-100
	                                // label, 60 to the 50-75 label, 30 to the 25-50 label, and
	                                // anything below 25 to the 0-25 label.
	                                this.supplyLevel = Math.min(key.folderId, 100);
	                              
	                                if ( this.supplyLevel >= 75 ) {
	                                	
	                                	this.setToolTipText(ribbonHighLabel + space);
	                            		
	                            	
	                                }
	                                else if ( this.supplyLevel >= 50 ) {
	                                	this.setToolTipText(ribbonMidHighLabel + space);
	                                }
	                                else if ( this.supplyLevel >= 25 ) {
	                                	this.setToolTipText(ribbonMidLowLabel + space);
	                                }
	                                else {
	                                	this.setToolTipText(ribbonLowLabel + space);
	                                }  
	                            }   
	                        }
	                        break;
	                }
	
	            }     
            }
            else
            {
            	 throw new Exception("PrinterProperties for treeNode " + treeNode.toString() + " is null");
            }
        }
        catch (Exception ex) {
        	
        	// Printing and falling through means a bad node never breaks painting of the whole
        	// tree; the renderer is still returned.
        	System.out.println("DataBaseRenderer.getTreeCellRendererComponent: e.getMessage()");
        
        }

        return this;
    }
    
    /**
     * Called with the mouse position in renderer coordinates. It picks a zone from the x position,
     * sets the tooltip for that indicator, and returns it. A null return shows no tooltip.
     */
    public String getToolTipText(MouseEvent e)
    {  
    	int x = e.getX();
    
    	// Alternate a trailing space so the tooltip text differs on every call.
        spaceToggle = spaceToggle?false:true;
        String space = spaceToggle?" ":"";
           
    	// Without an icon no zones can be measured, because every zone offset starts after the
    	// icon width.
    	if ( getIcon() != null ) {
    		
    		switch(zoneAt(getIcon().getIconWidth(), x) )
    		{		
    			// The printer zone keeps the supply tooltip set while rendering, which is why it
    			// breaks without changing the text.
    			case ZONE_PRINTER:
    				break;
    			case ZONE_INK:
    				if (inkPercentage != -1){
    					// The ink and transport texts are fixed English strings, unlike the
    					// resource-based antenna and battery texts.
    					this.setToolTipText("Ink Cartridge: " + inkPercentage + "%");
    				}
    				else{
    					this.setToolTipText("Cannot Read Ink Cartridge");
    				}
    				break;
    				
    			case ZONE_TRANSPORT:
    				if (transportPercentage != -1){
    					this.setToolTipText("Transport: " + transportPercentage + "%");
    				}
    				else{
    					this.setToolTipText("Cannot Read Transport");
    				}
    				break;
    				
    			case ZONE_ANTENNA:
    				if (antennaStrength != -1){
    					this.setToolTipText(antennaLabel + antennaStrength + "%" +  space);
    				}
    				else{
    					this.setToolTipText(cannotReadAntennaText + space);
    				}
    				break;
    			case ZONE_HARDWIRED:
    				// The wired zone always shows the same label; there is no reading to fail.
    				this.setToolTipText(ethernetLabel);
    				break;
    				
    			case ZONE_BATTERY:
    				if (batteryPercentCharge != -1){
    					// The voltage and current use at most one fraction digit, and the time
    					// remaining uses at most two, so 12.345 V shows as 12.3 and 1.234 hours as
    					// 1.23, with the locale's separators.
    					NumberFormat nf = NumberFormat.getInstance();
    				    nf.setMaximumFractionDigits(1);
    				    
    				    NumberFormat nf2 = NumberFormat.getInstance();
    				    nf2.setMaximumFractionDigits(2);
    				    
    					// The HTML wrapper lets the tooltip show four lines, one for each battery
    					// value.
    					this.setToolTipText("<html>" + batteryChargedLabel + batteryPercentCharge+ "%<br></br>" +
										 batteryVoltageLabel + nf.format(batteryVoltage)+ " Volts<br></br>" +
										 batteryCurrentLabel + nf.format(batteryCurrent)+ " Amps<br></br>" +
										 batteryTimeLabel + nf2.format(batteryTimeRemaining)+ space+ " Hours" +
										 "</html>");
    				}
    				else{
    					this.setToolTipText(cannotReadBatteryText + space);
    				}
    				break;
    			
    			//ZONE_NONE
    			default:
    				// The ZONE_NONE result lands here, and null suppresses the tooltip entirely
    				// over empty space and over the text.
    				return null;
    		}	
    		// Returns the text just set with setToolTipText, or the rendering-time text for the
    		// printer zone.
    		return this.getToolTipText();
    	}
  
    	return null;
    }
    
    /**
     * Given the current icon width and the x value for the location of the mouse, determine the 'zone' of the JLabel
     * that the x value is currently at.
     * @param - int iconWidth
     * @param - int mousePointerX
     * @return - int zone
     */
    public int zoneAt(int iconWidth, int mousePointerX){
    	
    	// Uses the same gap formula as paintComponent and getIndicatorsWidth, so the zone edges
    	// fall on the painted pixels.
    	final int spacer = Math.max(0, getIconTextGap() - 1);	
    	final int xEnd = 0;	
    	int zone = ZONE_NONE;
    	
    	// The order of these checks matters: the first matching zone wins.
		if (cdpEnabled){
			
			// In CDP mode the first slot is the CDP cartridge, reported as ZONE_INK. No battery
			// zone is tested in this branch, so the area past the antenna yields ZONE_NONE.
			if (mousePointerX >= (iconWidth + spacer) && mousePointerX <= (iconWidth + spacer) + CDP_WIDTH) {
				zone = ZONE_INK;
			}		
			else if (mousePointerX >= (iconWidth + spacer + CDP_WIDTH + spacer) 
					&& mousePointerX <= (iconWidth + spacer + CDP_WIDTH + spacer + TRANSPORT_WIDTH)) {
				zone = ZONE_TRANSPORT;
			}	
			else if (wirelessAntennaSide 
					&& mousePointerX >= (iconWidth + spacer + CDP_WIDTH + spacer + TRANSPORT_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + CDP_WIDTH + spacer + TRANSPORT_WIDTH + spacer + ANTENNA_WIDTH)){
				zone = ZONE_ANTENNA;
			}
			else if (wirelessHardwiredSide 
					&& mousePointerX >= (iconWidth + spacer + CDP_WIDTH + spacer + TRANSPORT_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + CDP_WIDTH + spacer + TRANSPORT_WIDTH + spacer + HARDWIRED_WIDTH)) {
				zone = ZONE_HARDWIRED;
			}
			
		}
		else{
						
			// Without CDP the first slot is the ink bar, reported as ZONE_PRINTER, so hovering it
			// shows the supply tooltip. With icon 16 and spacer 3 it covers 19 to 31.
			if (mousePointerX >= (iconWidth + spacer) && mousePointerX <= (iconWidth + spacer) + INK_WIDTH) {
				
				zone = ZONE_PRINTER;
			}
			
			else if (wirelessAntennaSide 
					&& mousePointerX >= (iconWidth + spacer + INK_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + INK_WIDTH + spacer + ANTENNA_WIDTH)) {
				zone = ZONE_ANTENNA;
			}
			else if (wirelessHardwiredSide 
					&& mousePointerX >= (iconWidth + spacer + INK_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + INK_WIDTH + spacer + HARDWIRED_WIDTH)) {
				zone = ZONE_HARDWIRED;
			}		
			else if (wirelessAntennaSide && showBattery 
					&& mousePointerX >= (iconWidth + spacer + INK_WIDTH + spacer + ANTENNA_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + INK_WIDTH + spacer + ANTENNA_WIDTH + spacer + BATTERY_WIDTH)) {
				zone = ZONE_BATTERY;
			}	
			else if (wirelessHardwiredSide && showBattery 
					&& mousePointerX >= (iconWidth + spacer + HARDWIRED_WIDTH + spacer + HARDWIRED_WIDTH + spacer) 
						&& mousePointerX <= (iconWidth + spacer + HARDWIRED_WIDTH + spacer + HARDWIRED_WIDTH + spacer + BATTERY_WIDTH)) {
				zone = ZONE_BATTERY;
			}	
		}
    	return zone;
    }
    
    /**
     * Fills the background and focus border only from the end of the indicators, leaving the icon
     * and gauges on the tree's own background. It then calls paintComponent to draw the content.
     */
    public void paint(Graphics g) {
        Color bColor;
        int offset = -1;

       
        if(this.selected) {
            bColor = getBackgroundSelectionColor();
        } 
        else {
            bColor = getBackgroundNonSelectionColor();
            if(bColor == null)
                bColor = getBackground();
        }
       
       
        if(bColor != null) {
            // The fill starts after the icon and indicators, so only the text area shows the
            // selection colour.
            offset = getIndicatorsWidth();
           
            g.setColor(bColor);
            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight());       
                	            	 
        }
       
      
        if ( hasFocus ) {
            Color bsColor = getBorderSelectionColor();

            if (bsColor != null) {
                g.setColor(bsColor);
                g.drawRect(offset, 0, getWidth()-1-offset, getHeight()-1);
            }
        }

        paintComponent(g);
    }

   
    /**
     * Sums the icon and each shown indicator, each followed by a gap, in the same pieces
     * paintComponent advances x by. With CDP, antenna and transport, icon 16 and gap 3: 19 + 27 +
     * 14 + 29 = 89, the x where paintComponent ends before the text.
     */
    private int getIndicatorsWidth() {
        Icon    currentI = getIcon();
        int     width = 0;
        // Uses getIconTextGap() minus one, floored at 0, the same as paintComponent and zoneAt, so
        // the offsets agree.
        int     gap = Math.max(0, getIconTextGap() - 1);

        if ( currentI != null && getText() != null) {
           
            if ( nodeType == 2 ) {
                
                if (cdpEnabled){
                    width += currentI.getIconWidth() + gap;
                }
                else{
                    //If cdp is off the ink indicator is shown
                    width += currentI.getIconWidth() + gap +
                    INK_WIDTH + gap;     
                }
               	
            
                if (wirelessAntennaSide){
                    width += ANTENNA_WIDTH + gap;
                }
                else if (wirelessHardwiredSide){
                    width += HARDWIRED_WIDTH + gap;
                }
             
                if (showBattery){
                    // Uses 19 to match paintBattery's advance rather than BATTERY_WIDTH.
                    width+=  19 + gap;     
                }
           
                if (cdpEnabled){
                    width += CDP_WIDTH + gap;           
                }
                
                if (cdpTransportShown){
                    width += TRANSPORT_WIDTH + gap; 
                
                }
                
            } 
            else {
                // Non-printer nodes reserve only the icon and one gap.
                width += currentI.getIconWidth() + gap;
            }
          
        }

        return width;
    }

    /**
     * Draws a 12 px wide vertical bar from y=3 down to 3 px above the icon's bottom. It fills a
     * share of that height equal to supplyLevel, at least 2 px, adds an outline and four tick
     * lines, and returns the x just past the bar.
     */
    private int paintInk(Graphics g, int initX) {
        int     initY = getIcon().getIconHeight() - 3;
        int     inkY = 3;
        int     inkX = initX;
        int     width = 12;
        int     inkHeight = initY - inkY;
        int     div = initY / 4;
       

        // With an icon height of 16, initY is 13 and the full height is 10, so a supplyLevel of 60
        // fills 6 px. An unknown -1 gives a negative height that the next step raises to 2.
        inkHeight = (int)(inkHeight * (supplyLevel / 100.0));
        if ( inkHeight < 2 ) {
            inkHeight = 2;
            
        }

        if(ribbonPercentMode){
        	// Percent mode uses 75/50/25 bands. Values below 25, including -1, paint a full
        	// light-gray bar.
        	if ( supplyLevel >= 75 ) {
                g.setColor(Color.green);
            }
            else if ( supplyLevel >= 50 ) {
                g.setColor(Color.yellow);
            }
            else if ( supplyLevel >= 25 ) {
                g.setColor(Color.red);
            } 
            else {
                g.setColor(Color.lightGray);
                inkHeight = initY - inkY;
            }     
        }
        else{
        	 // Metre mode uses strict > 50 and > 25 bands with red down to 0. Only a negative,
        	 // unknown level paints the full light-gray bar.
        	 if ( supplyLevel > 50 ) {
                 g.setColor(Color.green);
             }
             else if ( supplyLevel > 25 ) {
                 g.setColor(Color.yellow);
             }
             else if ( supplyLevel >= 0 ) {
                 g.setColor(Color.red);
             }
             else {
                 g.setColor(Color.lightGray);
                 inkHeight = initY - inkY;
             }
        }
        
          
        g.fillRect(inkX, initY - inkHeight, width, inkHeight);

        // The outline is gray for an unknown level so the empty bar reads as unavailable.
        g.setColor( supplyLevel < 0 ? Color.gray : Color.black);
        g.drawLine(inkX, inkY, inkX, initY);
        g.drawLine(inkX + width - 1, inkY, inkX + width - 1, initY);
        // Draws the bottom line plus three more, each div higher. With initY 13 and div 3 that
        // gives y = 13, 10, 7 and 4.
        for (int i = 0; i < 4; i++) {
            g.drawLine(inkX, initY, inkX + width - 1, initY);
            initY -= div;
        }
        
        inkX += width;

        return inkX;
    }
 
    /**
     * Draws a mast and an inverted triangle whose inner fill is coloured by the thresholds. It
     * then draws up to four horizontal bars right of the mast, one for each of strength > 0, > 25,
     * > 50 and > 75, each 4 px higher and 3 px longer. A strength of 60 gets three bars.
     */
    private int paintAntenna(Graphics g, int initX, int strength) {
        int     initY = getIcon().getIconHeight() - 3;
        int     x = initX;
        int     y = 3;
        int     width = 12;
        

        g.setColor( strength < 0 ? Color.gray : Color.black);
        g.drawLine(x + 5,initY + 1, x + 5, y + 4);
        g.drawLine(x + 1, y, x + 5, y + 4);
        g.drawLine(x + 9, y, x + 5, y + 4);       
        g.drawLine(x + 1, y, x + 9, y);
        
        // With thresholds both 0, a strength of 0 is red, any positive strength is green, and -1
        // falls through to gray.
        if(strength == antennaErrorThreshold){
        	 g.setColor(Color.red);
        }
        else if(strength > antennaErrorThreshold && strength <= antennaWarningThreshold){
        	 g.setColor(Color.yellow);
        }
        else if(strength > antennaWarningThreshold){
        	 g.setColor(Color.green);
        }
        else{
        	g.setColor(Color.gray);
        }
        
        g.drawLine(x + 3, y + 1, x + 7, y + 1);
        g.drawLine(x + 4, y + 2, x + 6, y + 2);
        g.drawLine(x + 5, y + 3, x + 5, y + 3);                

      
        g.setColor( strength < 0 ? Color.gray : Color.black);
        
        if (strength > 0)
        	g.drawLine(x + width, initY + 1, x + 15, initY + 1);
        if (strength > 25)
        	    g.drawLine(x + width, initY - 3, x + 18, initY - 3);
        if (strength > 50)
        	g.drawLine(x + width, initY - 7, x + 21, initY - 7);
        if (strength > 75)
        	g.drawLine(x + width, initY - 11, x + 24, initY - 11); 
       
        // Advances by the full ANTENNA_WIDTH of 24, which the longest bar (ending at x+24)
        // reaches.
        x += ANTENNA_WIDTH;

        return x;
    }
  
    /**
     * Draws a fixed blue line figure about 11 px wide, sitting 10 px above the baseline, and
     * advances by HARDWIRED_WIDTH with no reading involved.
     */
    private int paintHardwired(Graphics g, int initX) {
        int     initY = getIcon().getIconHeight() - 3;
        int     x = initX;
        int     y = initY - 10;

        g.setColor(Color.blue);
        
        g.drawLine(x, y, x + 2 + 8, y );
        
        g.drawLine(x, y, x, y + 5);
        g.drawLine(x + 2 + 8, y, x + 2 + 8	, y + 5);
        
        g.drawLine(x, y + 5, x   + 3, y + 5);
        g.drawLine(x   + 7, y + 5, x + 2 + 8, y + 5);
        
        g.drawLine(x + 3, y + 5, x + 3, y + 5 + 2);               
        g.drawLine(x + 7, y + 5, x + 7, y + 5 + 2);
        g.drawLine(x + 3, y + 5 + 2, x + 7, y + 5 + 2);
        
        g.drawRect(x + 2, y + 1, 6, 3);

        x += HARDWIRED_WIDTH;

        return x;
    }
    
    /**
     * Draws an outlined body with a terminal on the right, a white interior 12 px wide and 4 px
     * tall, and a coloured fill whose width is a band of the charge. It overwrites the
     * batteryPercentCharge field with the argument and returns x + 19.
     */
    private int paintBattery(Graphics g, int initX, int initPercentCharge) {
        int     initY = getIcon().getIconHeight() - 3;
        int     x = initX;
        int     y = 5;

        batteryPercentCharge = initPercentCharge;
        
        g.setColor( (batteryPercentCharge < 0) ? Color.gray : Color.black);

        //outline
        g.drawLine(x, y + 1, x, initY - 1);
        g.drawLine(x, y + 1, x + 15, y + 1);
        g.drawLine(x, initY - 1, x + 15, initY - 1);
        g.drawLine(x + 15, y + 1, x + 15, initY - 1);
        g.fillRect(x, y + 1, 15, initY - (y + 1));
    
        //nipple
        g.drawLine(x + 15, y + 3, x + 15 + 2, y + 3);
        g.drawLine(x + 15, initY - 3, x + 15 + 2, initY - 3);
        g.drawLine(x + 15 + 2, y + 3, x + 15 + 2, initY -3);
        g.setColor(Color.black );
        g.fillRect(x + 15, y + 3, 4, 5);
      
        //top and bottom under shadow
        g.drawLine(x + 2, y + 3, x + 2, initY - 3);
    
        g.drawLine(x + 2, y + 3, x + 15 - 3, y + 3);
        g.drawLine(x + 2, initY - 3, x + 15 - 3, initY - 3);
    
        g.drawLine(x + 15 - 2, y + 3, x + 15 - 3, initY - 3);
    
        //inside background white
        g.setColor(Color.white);
        g.fillRect(x + 2, y + 3, 12, 4);
    
        //energy level
        int currentLevel = 0;
        // A charge of 65 falls in the > 60 band, a 7 px green fill. A charge of 45 gives 5 px
        // yellow, 15 gives 2 px red, 0 gives no fill, and a negative unknown value gives a full 12
        // px light-gray fill.
        if(batteryPercentCharge == 100)
        {
        	g.setColor(Color.green);
              currentLevel = 12;
        }
        else if(batteryPercentCharge > 95)	
        {
        	g.setColor(Color.green);
            currentLevel = 11;
        }
        else if(batteryPercentCharge > 90)	
        {
        	g.setColor(Color.green);
            currentLevel = 10;
        }
        else if(batteryPercentCharge > 80)	
        {
        	g.setColor(Color.green);
            currentLevel = 9;
        }
        else if(batteryPercentCharge > 70)	
        {
        	g.setColor(Color.green);
            currentLevel = 8;
        }
        else if(batteryPercentCharge > 60)	
        {
        	g.setColor(Color.green);
            currentLevel = 7;
        }
        else if(batteryPercentCharge > 50)	
        {
        	g.setColor(Color.yellow);
            currentLevel = 6;
        }
        else if(batteryPercentCharge > 40)	
        {
        	g.setColor(Color.yellow);
            currentLevel = 5;
        }
        else if(batteryPercentCharge > 30)	
        {
        	g.setColor(Color.yellow);
            currentLevel = 4;
        }
        else if(batteryPercentCharge > 20)	
        {
        	g.setColor(Color.yellow);
            currentLevel = 3;
        }
        else if(batteryPercentCharge > 10)	
        {
        	g.setColor(Color.red);
            currentLevel = 2;
        }
        else if(batteryPercentCharge > 0)
        {
        	g.setColor(Color.red);
            currentLevel = 1;
        } 
        else if(batteryPercentCharge == 0)
        {
        	g.setColor(Color.red);
            currentLevel = 0;                
        }
        else
        {
        	g.setColor(Color.lightGray);
            currentLevel = 12;
        }     
    
        //draw the energy level
        g.fillRect(x + 2, y + 3, currentLevel, 4);		
	
        // The gray edge line is drawn only for a partial charge from 1 to 99, marking where the
        // fill ends.
        if (batteryPercentCharge > 0  && batteryPercentCharge < 100){
        	g.setColor(Color.lightGray);
        	//edge of the energy indicator
        	g.drawLine(x + 2 + currentLevel, y + 3, x + 2 + currentLevel, initY - 3);
        }
        x += 19;
    
        return x;
        
    }

    //cdp
    private int paintCdp(Graphics g, int initX, int initPercentInk) {
    
    	// Draws a cartridge outline, which is red at 0, gray when unknown and blue otherwise. It
    	// fills from the bottom by band and returns x + CDP_WIDTH.
    	int     initY = getIcon().getIconHeight() - 3;
        int     inkY = 3;
        int     inkX = initX;
        int     width = 12;

        //draw the cartridge base
        if(initPercentInk == 0)
        	g.setColor(Color.red);
        else
        	g.setColor( (initPercentInk < 0) ? Color.gray : Color.blue );
        
        //folded top
        g.drawRect(inkX + 1, inkY, width - 1, 1 );

        //left and right sides
        g.drawLine(inkX + 2, inkY , inkX + 2, initY );
        g.drawLine(inkX + width - 1, inkY , inkX + width - 1, initY );
        
        //bottom
        g.drawLine(inkX + 2, initY, inkX + 2 + 3, initY  );
        g.drawLine(inkX + width - 1,initY, inkX + width - 1 - 3, initY  );

        //post on bottom that ball drops into
        g.drawLine(inkX + 2 + 3, initY  , inkX + 2 + 3, initY  + 2 );
        g.drawLine(inkX + width - 1 - 3, initY , inkX + width - 1 -3, initY + 2  );
        g.drawLine(inkX + 2 + 3, initY + 2, inkX + width - 1 - 3, initY + 2  );
        g.fillRect(inkX + 2 + 3, initY  , 3, 2 );

        int currentLevel = 0;
        // The fill height bands are: 100 gives 9 px, 75 to 99 give 7, 26 to 74 give 5, 1 to 25
        // give 3 in yellow, 0 gives none, and a negative unknown value gives a full light-gray 9.
        if(initPercentInk == 100)
        {
        	g.setColor(Color.green);
            currentLevel = CDP_WIDTH - 2;
        }
        else if(initPercentInk >= 75)
        {
        	g.setColor(Color.green);
            currentLevel = 7;
        }
        else if(initPercentInk >= 50)
        {
        	g.setColor(Color.green);
            currentLevel = 5;
        }
        else if(initPercentInk > 25)
        {
        	g.setColor(Color.green);
            currentLevel = 5;
        }
        else if(initPercentInk > 0)
        {
        	g.setColor(Color.yellow);
            currentLevel = 3;
        }
        else if(initPercentInk == 0)
        {
        	g.setColor(Color.red);
            currentLevel = 0;
        }   
        else
        {
        	g.setColor(Color.lightGray);
            currentLevel = CDP_WIDTH - 2;
        }     
    
        //draw the cdp fill level
        g.fillRect(inkX + 2 + 1, initY  - currentLevel, width - 4, currentLevel );		
	
	
        // A gray line just above the fill marks the current level, even when the fill is empty.
        g.setColor(Color.gray);
        g.drawLine(inkX + 2 + 1, initY - currentLevel - 1 , inkX + width - 1 - 1, initY - currentLevel - 1);
        
        inkX += CDP_WIDTH;

        return inkX;
   
    }

    /**
     * Draws a status image chosen by percent, then a rounded tube 18 px to its right filled by
     * band, with three tick lines, and returns x + TRANSPORT_WIDTH. The image bands are: > 5
     * green, 1 to 5 yellow, 0 red, and anything negative gray.
     */
    private int paintTransport(Graphics g, int initX, int percentTransport) {
        int     initY = getIcon().getIconHeight() - 3;
        int     inkY = 3;
        int     inkX = initX;
        int     div = initY / 4;
        ImageIcon icon = null;

        //Draw transport
        g.setColor(Color.black);              
          
        try {
            if (percentTransport > 5) {
                icon = resources.getImageIcon("transportGreen");
            } else if (percentTransport > 0) {
                icon = resources.getImageIcon("transportYellow");
            } else if (percentTransport == 0) {
                g.setColor(Color.red);
                icon = resources.getImageIcon("transportRed");
            } else {
                g.setColor(Color.gray);
                icon = resources.getImageIcon("transportGray");
            }
            	
            // Any exception while fetching or drawing the image is caught, so the tube below still
            // draws.
            g.drawImage(icon.getImage(), inkX + 1, inkY - 1, null);

      } catch (Exception ex) {
          System.out.println("EXCEPTION");
      }
      
      
      //Draw transport level
      

      //draw the tube
      g.drawRoundRect(inkX + 18, inkY - 1, 8, initY - 2, 2, 2 );

      int transportHeight = 0;
      // Tube fill heights: 100 gives 11 px, 75 to 99 give 9, 50 to 74 give 6, 6 to 49 give 3, 1 to
      // 5 give 1, 0 gives none, and a negative unknown value gives 9 in light gray.
      if(percentTransport== 100)
      {
    	  g.setColor(Color.green);
    	  transportHeight = 11;
      }
      else if(percentTransport >= 75)
      {
    	  g.setColor(Color.green);
    	  transportHeight = 9;
      }
      else if(percentTransport >= 50)
      {
    	  g.setColor(Color.green);
    	  transportHeight = 6;
      }
      else if(percentTransport > 5)
      {
    	  g.setColor(Color.yellow);
    	  transportHeight = 3;
      }
      else if(percentTransport> 0)
      {
    	  g.setColor(Color.yellow);
    	  transportHeight = 1;
      }
      else if(percentTransport== 0)
      {
    	  g.setColor(Color.red);
    	  transportHeight = 0;
      }   
      else
      {
    	  g.setColor(Color.lightGray);
    	  transportHeight = 9;
      }     
    
      //draw the fill level
      g.fillRoundRect(inkX + 19, initY  - transportHeight, 7, transportHeight, 2, 2 );		
	
      // At exactly 0 the tick lines keep the red set for the empty fill; otherwise they are gray.
      if(percentTransport != 0)
    	  g.setColor(Color.gray);
     
      //draw the div lines.
      int transportY = initY - div;
      // Three ticks at initY - div, initY - 2*div and initY - 3*div. With initY 13 and div 3 they
      // sit at y = 10, 7 and 4.
      for (int i = 0; i < 3; i++) {
    	  g.drawLine( inkX + 18, transportY, inkX + 18 + 8, transportY);
    	  transportY -= div;
      }

      // Advances past the image and the tube; the tube's right edge reaches x + 26.
      inkX += TRANSPORT_WIDTH;

      return inkX;
    }

    /**
     * Widens the label's own preferred size by each shown indicator plus a full getIconTextGap().
     * With CDP, antenna and transport and a gap of 4, that adds 15 + 28 + 30 = 73 px so the tree
     * lays the row out wide enough.
     */
    public Dimension getPreferredSize() 
    {   
    	Dimension     dim = super.getPreferredSize();
    	    
	    if (nodeType == 2){  
	        if (!cdpEnabled){
	            dim.width += INK_WIDTH + getIconTextGap();           
	        }

	        if (wirelessAntennaSide){
	            dim.width += ANTENNA_WIDTH + getIconTextGap();
	        }
	        else if(wirelessHardwiredSide){
	            dim.width += HARDWIRED_WIDTH + getIconTextGap();
	        }
	        
	        if (showBattery){
	            dim.width += BATTERY_WIDTH + getIconTextGap();  	             
	        }

	        if (cdpEnabled){
	            dim.width += CDP_WIDTH + getIconTextGap();           
	        }

	        if (cdpTransportShown){
	            dim.width += TRANSPORT_WIDTH + getIconTextGap();            
	        }
	    }
      
       return dim;
    }
    
    /**
     * Paints the icon at the inset origin, then each indicator left to right, with every paint
     * helper returning its right edge and a gap added after it, and finally the text. The order
     * here is the one zoneAt and getIndicatorsWidth assume.
     */
    public void paintComponent(Graphics g) {
        String  text = getText();
        // A disabled component paints its disabled icon, so the indicator offsets follow that
        // icon's width.
        Icon    currentI = isEnabled() ? getIcon() : getDisabledIcon();
        FontMetrics     fm = g.getFontMetrics();
        int     gap = Math.max(0, getIconTextGap() - 1);

        // Nothing to draw, so the method returns before touching insets.
        if (currentI == null && text == null) {
            return;
        }
        
        // Reuses the static Insets object instead of allocating one on every paint.
        paintInsets = getInsets(paintInsets);
        int x = paintInsets.left;
        int y = paintInsets.top;

        if (currentI != null) {
            currentI.paintIcon(this, g, x, y);
            x += currentI.getIconWidth() + gap;
        }
        
        if ( nodeType == 2 ) {
        
            if (!cdpEnabled){
                // The ink bar and the CDP pair are mutually exclusive, since both checks test the
                // same flag.
                x = paintInk(g, x) + gap;
            }
            
            if (cdpEnabled){
                x = paintCdp(g, x, inkPercentage) + gap;
                x = paintTransport(g, x, transportPercentage) + gap;
            }
            
            // The antenna takes priority, so at most one of antenna or wired is drawn.
            if (wirelessAntennaSide){
                x = paintAntenna(g, x, antennaStrength) + gap;
            }
            else if (wirelessHardwiredSide){
                x = paintHardwired(g, x) + gap;
            }
        
            if (showBattery){
                x = paintBattery(g, x, batteryPercentCharge) + gap;   
            }           
        }
              
        if (text != null) {
            g.setColor(getForeground());
            // The text follows the last indicator, 1 px further right, on a baseline one font
            // ascent below the top inset.
            g.drawString(text, x + 1, y + fm.getAscent());
        }
    }
    
    /**
     * A value range with an associated value; the upper bound is stored
     * reduced by 5.
    */
    class ThresholdRange
    {
    	
    	/**
    	 * Set by isWithin. Nothing in this class clears it.
    	 */
    	boolean inRange 	= false;
    	int value   		= 1;
    	int min				= 0;
    	int max				= 0; 
    	String label			= "";
    
    	public ThresholdRange(int minRange, int maxRange, int val)
    	{
    		min = minRange;
			
    		// Given maxRange 50, this stores 45, so isWithin(48) is false while isWithin(45) is
    		// true.
    		max = maxRange - 5;
			
    		value = val;
    	}
    	
    	/**
    	 * Tests inclusive bounds and returns inRange. A false result for one value does not undo a
    	 * true result from an earlier call.
    	 */
    	boolean isWithin(int val)
    	{
    		if(val >= min && val <= max)
    		{    			
    			inRange = true; 
    		}
    		
    		return inRange;
    	}
    	
    	/**
    	 * Returns the value passed to the constructor, unaffected by isWithin.
    	 */
    	public int getValue()
    	{
    		return value;
    	}
    }
}

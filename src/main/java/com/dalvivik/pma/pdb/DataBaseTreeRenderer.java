/*
 * Draws each printer-database tree row as its node icon, then the node text; printer nodes also
 * get small status gauges in between: an ink bar, or a ribbon and transport, then an antenna or
 * wired plug, then a battery. getTreeCellRendererComponent copies one node's readings into shared
 * fields. getPreferredSize, paint, paintComponent and the draw helpers then read those fields, so
 * it has to run before a row is measured or painted. computeIconWidth, getPreferredSize and
 * hitTest each work out their own version of the layout that paintComponent draws, and
 * getToolTipText uses hitTest to find the gauge under the mouse.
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

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

/**
 * One renderer instance is reused for every row, so all per-row state lives in the fields below
 * and is overwritten on each getTreeCellRendererComponent call.
 */
public class DataBaseTreeRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

	private PrinterDataBase dataBase;
	private PrinterTree treeNode = null;
	/**
	 * Static, so every renderer shares one Insets object, which paintComponent refills through
	 * getInsets on each paint.
	 */
	private static Insets insets = new Insets(0, 0, 0, 0);
	/**
	 * Starts at 2, the same value as typePrinter, which is the only node type that gets gauges;
	 * the rest of the code compares against the literal 2.
	 */
	private int nodeType = 2;
	/**
	 * Readings start at -1, meaning "not read"; every draw helper paints a negative reading as a
	 * gray or light-gray gauge.
	 */
	private int inkPercent = -1;
	private int inkPercentage = -1;
	private int transportPercentage = -1;
	private int batteryPercent = -1;
	private float batteryVoltage = -1;
	private float batteryCurrent = -1;
	private float batteryTimeRemaining = -1;
	private int antennaStrength = -1;
	/**
	 * Antenna colour bands: a strength equal to the error threshold is red, above it up to the
	 * warning threshold is yellow, above the warning threshold is green.
	 */
	private int antennaWarningThreshold = 0;
	private int antennaErrorThreshold = 0;
	/**
	 * Static, so all instances flip the same flag; each flip adds or drops one trailing space on
	 * the next tooltip string, so consecutive tooltip strings differ even when the reading has not
	 * changed.
	 */
	private static boolean spaceToggle = false;
	
	/**
	 * Pixel widths of each gauge; computeIconWidth and getPreferredSize add them up, while hitTest
	 * repeats the same numbers as literals.
	 */
	private final static int inkWidth = 12;
	private final static int antennaWidth = 24;
	private final static int hardwiredWidth = 12;
	private final static int batteryWidth = 15;
	private final static int ribbonWidth = 11;
	private final static int transportWidth = 26;
	
	/**
	 * The labels are read from the shared message bundle once, when the renderer is built; those
	 * with a trailing space are followed by a value in the tooltip.
	 */
	private MessageBundle resources = ProductFrame.messages;
	private String ribbonLabel = new StringBuffer().append(resources.getString("ribbon")).append(" ").toString();
	private String voltageLabel = new StringBuffer().append(resources.getString("batteryVoltage")).append(" ").toString();
	private String currentLabel = new StringBuffer().append(resources.getString("batteryCurrent")).append(" ").toString();
	private String chargedLabel = new StringBuffer().append(resources.getString("batteryCharged")).append(" ").toString();
	private String timeRemainingLabel = new StringBuffer().append(resources.getString("batteryTimeRemaining")).append(" ").toString();
	private String antennaLabel = new StringBuffer().append(resources.getString("antenna")).append(" ").toString();
	private String ethernetLabel = new StringBuffer().append(resources.getString("ethernet")).toString();
	private String noSuppliesMessage = new StringBuffer().append(resources.getString("cannotReadSupplies")).toString();
	private String noTonerMessage = new StringBuffer().append(resources.getString("cannotReadTonerLevel")).toString();
	private String noBatteryMessage = new StringBuffer().append(resources.getString("cannotReadBatteryLevel")).toString();
	private String noAntennaMessage = new StringBuffer().append(resources.getString("cannotReadAntennaStrength")).toString();

	/**
	 * Layout flags for the current printer row, refreshed only when a printer node is rendered.
	 */
	private boolean showBattery = false;
	private boolean wirelessAntennaSide = false;
	private boolean wirelessHardwiredSide = false;
	private boolean showRibbon = true;
	private boolean showTransport = false;
	
	private final static int typeGroup           =0;
	private final static int typeSupplyGroup     =1;
	private final static int typePrinter         =2;
	private final static int typeRibbon          =3;
	private final static int typeTransport       =4;
	private final static int typeBattery         =5;
	private final static int typeAntenna         =6;	
	
	Vector nodes = new Vector();

	public DataBaseTreeRenderer(PrinterDataBase dataBase)  {
		this.dataBase = dataBase;
	}

	/**
	 * Fills this component for one row and returns it. Every node gets its icon (chosen by type,
	 * active flag, expanded state and node state), text, colours and orientation. A printer node
	 * also resets its readings to -1 and reloads them from its PrinterProperties, then builds a
	 * default tooltip from its supply info. Any exception is caught and printed, so the call never
	 * throws, and the component comes back with whatever state was set before the failure.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		try {
			String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
			// Any tree value that is not a PrinterTree throws ClassCastException here, which the
			// catch below logs.
			treeNode = (PrinterTree) value;
			if (treeNode == null) {
				throw (new Exception(new StringBuffer().append("treeNode ").append(treeNode.toString()).append(" is null").toString()));
			}
			nodeType = treeNode.getType();
			Icon treeIcon = dataBase.treeImages.getTreeIcon(nodeType, treeNode.active, expanded, treeNode.state);
			this.setIcon(treeIcon);
			this.hasFocus = hasFocus;
			this.setText(stringValue);
			this.selected = selected;
			this.setForeground(selected ? getTextSelectionColor() : getTextNonSelectionColor());
			this.setComponentOrientation(tree.getComponentOrientation());
			this.setBackgroundNonSelectionColor(tree.getBackground());						
			if (nodeType == 2) {
				PrinterSupplyInfo supplyInfo = treeNode.getSupplyInfo();
				// Readings are cleared before reloading so that values from the previous printer
				// row cannot leak into this one.
				inkPercent=-1;
				batteryPercent=-1;
				inkPercentage=-1;
				transportPercentage=-1;
				antennaStrength=-1;
				
				PrinterProperties printerProperties = treeNode.getPrinterProperties();
				// Without properties, the layout flags keep the values from the last printer row
				// and the method exits through the catch.
				if (printerProperties == null) {
					throw (new Exception(new StringBuffer().append("PrinterProperties for treeNode ").append(treeNode.toString()).append(" is null").toString()));
				}
				
				wirelessAntennaSide = printerProperties.isWirelessAntennaSide();
				wirelessHardwiredSide = printerProperties.isWirelessHardwiredSide();
				antennaStrength = printerProperties.getAntennaStrength();
				showBattery = printerProperties.getShowBattery();
				batteryPercent = printerProperties.getBatteryPercentCharge();
				batteryVoltage = printerProperties.getBatteryVoltage();
				batteryCurrent = printerProperties.getBatteryCurrent();
				batteryTimeRemaining = printerProperties.getBatteryTimeRemaining();
				antennaWarningThreshold = printerProperties.getAntennaStrengthWarningThreshold();
				antennaErrorThreshold = printerProperties.getAntennaStrengthErrorThreshold();
				showRibbon=printerProperties.isCDP();;
				inkPercentage = printerProperties.getInkPercentage();
				this.showTransport=printerProperties.isCDP();

				transportPercentage = printerProperties.getTransportPercentage();
				spaceToggle=!spaceToggle;
				String nullSpace = spaceToggle?" ":"";
				// Default tooltip when no supply type matches; the cases below replace it.
				setToolTipText(new StringBuffer().append(noSuppliesMessage).append(nullSpace).toString());
				if (supplyInfo!=null){
					switch (supplyInfo.type) {
						case 3:
							setToolTipText(new StringBuffer().append(noTonerMessage).append(nullSpace).toString());
							break;
						case 7:
							// Percent from level and capacity with integer division, e.g. level 30
							// of capacity 120 gives 3000/120 = 25.
							if ((supplyInfo.unit == 7) && supplyInfo.maxCapacity>=0 && supplyInfo.level >=0) {		
								inkPercent=((supplyInfo.level*100)/supplyInfo.maxCapacity);
								setToolTipText(new StringBuffer().append(ribbonLabel).append(inkPercent).append("%").append(nullSpace).toString());
							}
							break;
						case 13:
							if ((supplyInfo.unit == 17) && supplyInfo.level >=0) {
								// The level is shown in metres in the tooltip, but inkPercent is
								// capped at 100, e.g. level 140 keeps the text "140m" with
								// inkPercent 100.
								inkPercent=Math.min(supplyInfo.level, 100);
								setToolTipText(new StringBuffer().append(ribbonLabel).append(supplyInfo.level).append("m").append(nullSpace).toString());	
							}
							break;
					}
				}
			} else {
				// Non-printer rows carry no tooltip of their own.
				setToolTipText(null);
			}
		} catch (Exception e) {
			System.out.println("DataBaseRenderer.getTreeCellRendererComponent: " + e.getMessage());
		}
		return this;
	}

	/**
	 * Fills the selection or background colour only to the right of the icon and gauges, so those
	 * stay on the tree's own background, then draws the focus border over the same area and paints
	 * the content.
	 */
	public void paint(Graphics g) {
		Color bColor;
		if (selected) {
			bColor = getBackgroundSelectionColor();
		} else {
			bColor = getBackgroundNonSelectionColor();
			if (bColor == null) {
				bColor = getBackground();
			}
		}
		// Stays -1 when no background colour is found, so the focus rectangle then starts one
		// pixel left of the component.
		int imageOffset = -1;
		if (bColor != null) {
			imageOffset = computeIconWidth();
			g.setColor(bColor);
			g.fillRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
		}
		if (hasFocus) {
			Color bsColor = getBorderSelectionColor();
			if (bsColor != null) {
				g.setColor(bsColor);
				g.drawRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() - 1);
			}
		}
		paintComponent(g);
	}

	/**
	 * Returns the x offset where the text area starts, which paint uses to begin the background
	 * fill. Each element adds its width plus a gap of iconTextGap-1. For example, with a 16-pixel
	 * icon, a gap of 3, an antenna and a ribbon: 19 for the icon, 15 for ink, 27 for the antenna,
	 * 14 for the ribbon, total 75.
	 */
	private int computeIconWidth() {
		Icon currentI = getIcon();
		int iconWidth = 0;
		int gap = Math.max(0, getIconTextGap() - 1);
		if ((currentI != null) && (getText() != null)) {
			// want space for icons and gaps between ALL icons
			if (nodeType == 2) {
				// set icon width, plus gap between this and next icon, (icon+gap)
				iconWidth = gap + currentI.getIconWidth();
				// set ink width, plus gap between this and next icon, (icon+gap)
				iconWidth += (gap + inkWidth);
				// Antenna and plug share one slot, so it is reserved at the antenna width even
				// when only the plug is drawn.
				if (wirelessAntennaSide || wirelessHardwiredSide) {
					//set antennawidth, plus gap,
					iconWidth += (gap + antennaWidth);
				}
				if (showBattery) {
					//set battery width including its terminal, plus gap
					iconWidth += (gap + batteryWidth + 4);
				}
				if (showRibbon) {
					iconWidth+=(gap+ribbonWidth);
				}
				if (showTransport) {
					iconWidth+=(gap+transportWidth);
				}
			} else {
				iconWidth = gap + currentI.getIconWidth();
			}
		}
		return iconWidth;
	}
	
	/**
	 * Draws a vertical bar whose filled height scales with inkPercent, with four divider lines,
	 * and returns the x after the bar. With a 16-pixel icon, y1 is 13 and the range is 10, so 40%
	 * fills 4 pixels in yellow; any fill is at least 2 pixels high.
	 */
	private int drawInkBar(Graphics g, int xPos){
		int y1 = getIcon().getIconHeight()-3;
		int y2 = 3;
		int divY=(y1/4);
		int x1 = xPos;
		int inkHeight =(int) ((y1-y2)*(inkPercent/100.0));
		if (inkHeight<2)
			inkHeight=2;
		if (inkPercent>50)
			g.setColor(Color.green);
		else if (inkPercent>25)
			g.setColor(Color.yellow);
		else if (inkPercent>=0)
			g.setColor(Color.red);
		else {
			// An unread level fills the whole bar in light gray.
			g.setColor(Color.lightGray);
			inkHeight=y1-y2;
		}
		
		g.fillRect(x1, y1-inkHeight, inkWidth, inkHeight);
		g.setColor(inkPercent<0?Color.gray:Color.black);
		g.drawLine(x1, y2, x1, y1); //left
		g.drawLine(x1+inkWidth-1,y2,x1+inkWidth-1,y1); //right
		// Dividers start at the bottom edge and step up by y1/4; with y1 of 13 they fall at 13,
		// 10, 7 and 4.
		for (int i=0; i<4; i++){
			g.drawLine(x1,y1,x1+inkWidth-1,y1); //dividers
			y1-=divY;
		}
		xPos+=inkWidth;
		return xPos;
	}
	
	/**
	 * Draws an antenna mast with a coloured blob and up to four signal bars to its right. Bars
	 * appear above 0, 25, 50 and 75 percent, e.g. 60 shows three bars. Returns x advanced by 12 +
	 * 3*4 = 24, matching antennaWidth.
	 */
	private int drawAntenna(Graphics g, int xPos, int percentage){
		int y1 = getIcon().getIconHeight()-3;
		int y2 = 3;
		int x1 = xPos;
		int shift = inkWidth;
		int unitXSize = 3;
		int unitYSize = 4;

		g.setColor(percentage<0?Color.gray:Color.black);
		//antenna
		g.drawLine(x1+(unitXSize*2)-1, y1+1, x1+(unitXSize*2)-1, y2+unitYSize); //stem
		g.drawLine(x1+1, y2, x1+(unitXSize*2)-1, y2+unitYSize); //left;
		g.drawLine(x1+(unitXSize*2)+unitXSize, y2, x1+(unitXSize*2)-1, y2+unitYSize); //right;
		g.drawLine(x1+1, y2, x1+(unitXSize*2)+unitXSize, y2); //top;
		// The first test is an exact match, so only a strength equal to the error threshold is
		// red; anything at or below the threshold that is not equal to it, negatives included,
		// falls through to gray.
		if (percentage==antennaErrorThreshold)
			g.setColor(Color.red);
		else if ((percentage>antennaErrorThreshold) && (percentage<=antennaWarningThreshold))
			g.setColor(Color.yellow);
		else if (percentage>(antennaWarningThreshold))
			g.setColor(Color.green);
		else //this code includes percentage<0
			g.setColor(Color.gray);
		//antenna blob
		g.drawLine(x1+(unitXSize*2)-unitXSize, y2+1, x1+(unitXSize*2)+unitXSize-2, y2+1); //blob top;
		g.drawLine(x1+(unitXSize*2)-unitXSize+1, y2+2, x1+(unitXSize*2)+unitXSize-3, y2+2); //blob middle;
		g.drawLine(x1+(unitXSize*2)-unitXSize+2, y2+3, x1+(unitXSize*2)+unitXSize-4, y2+3); //blob lower;

		//signal bars on the right side
		g.setColor(percentage<0?Color.gray:Color.black);
		if (percentage>0){
		g.drawLine(x1+shift, y1+1, x1+shift+unitXSize, y1+1);  
		}
		if (percentage>25){
			g.drawLine(x1+shift, y1-unitYSize+1, x1+shift+(unitXSize*2), y1-unitYSize+1);
		}
		if (percentage>50){
			g.drawLine(x1+shift, y1-(unitYSize*2)+1, x1+shift+(unitXSize*3), y1-(unitYSize*2)+1);
		}
		if (percentage>75){
			g.drawLine(x1+shift, y1-(unitYSize*3)+1, x1+shift+(unitXSize*4), y1-(unitYSize*3)+1);
		}			

		xPos+=shift+(unitXSize*unitYSize);
		
		return xPos;
	}
	
	/**
	 * Draws a fixed blue plug outline with no reading, and advances x by 12 pixels, the same value
	 * as hardwiredWidth.
	 */
	private int drawHardwired(Graphics g, int xPos){
		// plug outline shown for a wired connection, drawn in the antenna's place
		int y1 = getIcon().getIconHeight()-3;
		int x1 = xPos;
		int shift = inkWidth;
		int unitXSize = 3;
		int unitYSize = 4;
		g.setColor(Color.blue);
		g.drawLine(x1,y1-(unitYSize*2)-2,x1+10,y1-(unitYSize*2)-2); 
		g.drawLine(x1,y1-(unitYSize*2)-2,x1,y1-unitYSize-1);
		g.drawLine(x1+10,y1-(unitYSize*2)-2,x1+10,y1-unitYSize-1);
		g.drawLine(x1,y1-unitYSize-1,x1+unitXSize,y1-unitYSize-1);
		g.drawLine(x1+10-unitXSize,y1-unitYSize-1,x1+10,y1-unitYSize-1);
		g.drawLine(x1+unitXSize,y1-unitYSize-1,x1+unitXSize,y1-unitYSize+1);
		g.drawLine(x1+10-unitXSize,y1-unitYSize-1,x1+10-unitXSize,y1-unitYSize+1);
		g.drawLine(x1+unitXSize,y1-unitYSize+1,x1+10-unitXSize,y1-unitYSize+1);
		g.drawRect(x1+2,y1-(unitYSize*2)-1,6,unitYSize-1);
						
		xPos+=shift;
		
		return xPos;
	}

	/**
	 * Draws a battery case and terminal, then a coloured charge strip of up to 12 pixels. Returns
	 * x advanced by 12+3+4 = 19, matching batteryWidth plus 4 in computeIconWidth. The percentage
	 * is also stored in batteryPercent, so getToolTipText reports what was last drawn.
	 */
	private int drawBattery(Graphics g, int xPos, int percentage){
		int y1 = getIcon().getIconHeight()-3;
		int y2 = 5;
		int x1 = xPos;
		int barHeight=(y1-(y2+1));
		int maxBar = 12;
		
		int width = 0;

		this.batteryPercent=percentage;

		g.setColor(this.batteryPercent<0?Color.gray:Color.black);
		g.drawLine(x1, y2+1, x1, y1-1); //left
		g.drawLine(x1, y2+1, x1+maxBar+3, y2+1); //upper
		g.drawLine(x1, y1-1, x1+maxBar+3, y1-1); //lower
		g.drawLine(x1+maxBar+3, y2+1, x1+maxBar+3, y1-1); //right
		// The case is filled solid first; the white strip at 346 and the charge fill drawn over it
		// form the visible level.
		g.fillRect(x1,y2+1,maxBar+3,barHeight);
				
		g.drawLine(x1+maxBar+3,y2+3,(x1+maxBar+3)+2,y2+3); //shaft
		g.drawLine(x1+maxBar+3,y1-3,(x1+maxBar+3)+2,y1-3); //bottom
		g.drawLine((x1+maxBar+3)+2,y2+3,(x1+maxBar+3)+2,y1-3); //right
		
		g.setColor(Color.black);
		g.fillRect(x1+maxBar+3,y2+3,4,5);		
		
		g.drawLine(x1+2, y2+3, x1+2, y1-3); //left
		g.drawLine(x1+2, y2+3, x1+maxBar, y2+3); //upper
		g.drawLine(x1+2, y1-3, x1+maxBar, y1-3); //lower
		g.drawLine(x1+maxBar+1, y2+3, x1+maxBar, y1-3); //right
		
		g.setColor(Color.white);
		g.fillRect(x1+2,y2+3, 12,4);
		
		int curBox=0;
		
		// Each band maps the percentage to a strip length in pixels, e.g. 65 falls under >60 and
		// gives 7 pixels in green, and 15 gives 2 pixels in red.
		if (this.batteryPercent==100){
			g.setColor(Color.green);
			curBox=12;
		}else if (this.batteryPercent>95) {
			g.setColor(Color.green);
			curBox=11;
		}else if (this.batteryPercent>90) {
			g.setColor(Color.green);
			curBox=10;
		}else if (this.batteryPercent>80) {
			g.setColor(Color.green);
			curBox=9;
		}else if (this.batteryPercent>70) {
			g.setColor(Color.green);
			curBox=8;
		}else if (this.batteryPercent>60) {
			g.setColor(Color.green);
			curBox=7;
		}else if (this.batteryPercent>50) {
			g.setColor(Color.yellow);
			curBox=6;
		}else if (this.batteryPercent>40) {
			g.setColor(Color.yellow);
			curBox=5;
		}else if (this.batteryPercent>30) {
			g.setColor(Color.yellow);
			curBox=4;
		}else if (this.batteryPercent>20) {
			g.setColor(Color.yellow);
			curBox=3;
		}else if (this.batteryPercent>10) {
			g.setColor(Color.red);
			curBox=2;
		}else if (this.batteryPercent>0) {
			g.setColor(Color.red);
			curBox=1;
		}else if (this.batteryPercent==0) {
			g.setColor(Color.red);
			curBox=0;
		}else{
			// if battery level is negative, flag we cannot read battery level and paint it gray
			g.setColor(Color.lightGray);
			// An unread level fills the whole 12-pixel strip in light gray.
			curBox=12;
		}
		g.fillRect(x1+2,y2+3, curBox,4);

		// The separator marks the end of the charge only when the strip is partly full.
		if ((this.batteryPercent>0) && (this.batteryPercent<100)){
			g.setColor(Color.lightGray);
			g.drawLine(x1+2+curBox,y2+3,x1+2+curBox,y1-3); //separator
		}
		
		xPos+=maxBar+3+4;  //borders then shaft

		return xPos;
	}

	/**
	 * Draws a ribbon spool outline in blue, red when empty or gray when unread, then fills it from
	 * the bottom by a band height. For example, 60 falls under >=50 and fills 5 pixels in green;
	 * 10 fills 3 in yellow. Returns x advanced by ribbonWidth.
	 */
	private int drawRibbon(Graphics g, int xPos, int percentage){
		int y1 = getIcon().getIconHeight()-3;
		int y2 = 3;
		int curBar = 0;
		if (percentage==0)
			g.setColor(Color.red);
		else
			g.setColor(percentage<0?Color.gray:Color.blue);
		
		g.drawRect(xPos+1, y2, 11, 1);
		
		g.drawLine(xPos+2, y2, xPos+2, y1);  //left
		g.drawLine(xPos+11, y2, xPos+11, y1); //right
		g.drawLine(xPos+2, y1, xPos+5, y1); //bottom left
		g.drawLine(xPos+11, y1, xPos+11-3, y1); //bottom right
		g.drawLine(xPos+5, y1, xPos+5, y1+2);	//left shaft
		g.drawLine(xPos+11-3, y1, xPos+11-3, y1+2); //right shaft		
		g.drawLine(xPos+5, y1+2, xPos+11-3, y1+2); //shaft
		g.fillRect(xPos+5, y1, 3, 2);
		
		if (percentage==100){
			g.setColor(Color.green);
			curBar=9;
		} else if (percentage>=75){
			g.setColor(Color.green);
			curBar=7;
		} else if (percentage>=50){
			g.setColor(Color.green);
			curBar=5;
		} else if (percentage>25){
			g.setColor(Color.green);
			curBar=5;
		} else if (percentage>0){
			g.setColor(Color.yellow);
			curBar=3;
		}else if (percentage==0){
			g.setColor(Color.red);
			curBar=0;
		}else{
			g.setColor(Color.lightGray);
			curBar=9;
		}	
		g.fillRect(xPos+3, y1-curBar, 8, curBar);
		
		g.setColor(Color.gray);		
		g.drawLine(xPos+3, y1-curBar-1, xPos+11-1, y1-curBar-1);
		
		xPos+=ribbonWidth;
	
		return xPos;
	}


	/**
	 * Draws a transport image picked by percentage, then a rounded gauge 18 pixels to its right,
	 * filled from the bottom. For example, 80 fills 9 pixels in green and 3 fills 1 in yellow.
	 * Returns x advanced by transportWidth.
	 */
	private int drawTransport(Graphics g, int xPos, int percentage){
		int y1 = getIcon().getIconHeight()-3;
		int y2 = 3;
		int yHeight=(y1/4);
		int width = 0;
		int curBar = 0;
		ImageIcon jamIcon = null;
		
		g.setColor(Color.black);
		
		// Any failure while loading or drawing the image is printed and skipped, so the gauge
		// beside it is still drawn.
		try {
			if (percentage>5){
				jamIcon = resources.getImageIcon("transportGreen");
			}else if (percentage>0){
				jamIcon = resources.getImageIcon("transportYellow");
			}else if (percentage==0){
				g.setColor(Color.red);
				jamIcon = resources.getImageIcon("transportRed");
			}else{
				g.setColor(Color.gray);
				jamIcon = resources.getImageIcon("transportGray");
			}
			
			g.drawImage(jamIcon.getImage(),xPos+1,y2-1,null);
		}catch (Exception e){
			System.out.println("EXCEPTION");
		}
		
		g.drawRoundRect(xPos+18, y2-1, 8, y1-2, 2, 2);
		
		if (percentage==100){
			g.setColor(Color.green);
			curBar=11;
		} else if (percentage>=75){
			g.setColor(Color.green);
			curBar=9;
		} else if (percentage>=50){
			g.setColor(Color.green);
			curBar=6;
		} else if (percentage>5){
			g.setColor(Color.yellow);
			curBar=3;
		} else if (percentage>0){
			g.setColor(Color.yellow);
			curBar=1;
		}else if (percentage==0){
			g.setColor(Color.red);
			curBar=0;
		}else{
			g.setColor(Color.lightGray);
			curBar=9;
		}	
		g.fillRoundRect(xPos+19, y1-curBar, 7, curBar, 2, 2);
		
		// An empty transport keeps the red colour set above for its dividers; otherwise they are
		// gray.
		if (percentage!=0)
			g.setColor(Color.gray);
		// Three dividers stepping up from the bottom by y1/4, e.g. 10, 7 and 4 when y1 is 13.
		int divider=y1-yHeight;
		for (int i=0; i<3; i++){

			g.drawLine(xPos+18, divider, xPos+18+8, divider);
			divider-=yHeight;
		}
		
		
		xPos+=transportWidth;
	
		return xPos;
	}

	
	/**
	 * Widens the label's own preferred size by each gauge's width plus the full iconTextGap, using
	 * the flags from the most recent getTreeCellRendererComponent call.
	 */
	public Dimension getPreferredSize() {
		Dimension retDimension = super.getPreferredSize();
		if (nodeType == 2) {
			retDimension.width += (inkWidth  + getIconTextGap());
		}
		if (wirelessAntennaSide || wirelessHardwiredSide){
			retDimension.width+=(antennaWidth + getIconTextGap());
		}
		if (showBattery) {
			retDimension.width += (batteryWidth + getIconTextGap());
		}
		if(showRibbon){
			retDimension.width+=(ribbonWidth + getIconTextGap());
		}
		if (showTransport){
			retDimension.width+=(transportWidth + getIconTextGap());
		}
		
		return retDimension;
	}
	
	/**
	 * Maps the mouse x to a gauge through hitTest and sets the matching tooltip. Codes 2 to 6
	 * overwrite the tooltip text; code 1 keeps the supply tooltip set while rendering; code 0
	 * returns null, so no tooltip shows.
	 */
	public String getToolTipText(MouseEvent event){
		int evtX=event.getX();
		spaceToggle=!spaceToggle;
		String nullSpace = spaceToggle?" ":"";
		if (getIcon()==null)
			return null;
		// Passes the icon width as the left edge of the gauges; insets are not added.
		int toolType=hitTest(getIcon().getIconWidth(),evtX);

		switch (toolType){
			case 1: // ink bar
				break;
			case 2: // ink cartridge
				if (inkPercentage!=-1)
					setToolTipText(new StringBuffer("Ink Cartridge: ").append(inkPercentage).append("%").toString());
				else
					setToolTipText("Cannot Read Ink Cartridge");
				break;
			case 3: // transport
				if (transportPercentage!=-1)
					setToolTipText(new StringBuffer("Transport: ").append(transportPercentage).append("%").toString());
				else
					setToolTipText("Cannot Read Transport");
				break;
			case 4: // antenna
				if (antennaStrength!=-1)
					setToolTipText(new StringBuffer().append(antennaLabel).append(antennaStrength).append("%").append(nullSpace).toString());
				else
					setToolTipText(new StringBuffer().append(noAntennaMessage).append(nullSpace).toString());
				break;
			case 5: // hardwired connection
				setToolTipText(ethernetLabel);
				break;
			case 6: // battery
				if (batteryPercent!=-1) {
					// Voltage and current are formatted with at most one decimal place and the
					// time remaining with at most two, e.g. 3.456 hours shows as 3.46.
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					NumberFormat nf2 = NumberFormat.getInstance();
					nf2.setMaximumFractionDigits(2);
					
					setToolTipText(new StringBuffer().append("<html>").
						append(chargedLabel).append(batteryPercent).append("%").append("<br></br>").
						append(voltageLabel).append(nf.format(batteryVoltage)).append(" Volts").append("<br></br>").
						append(currentLabel).append(nf.format(batteryCurrent)).append(" Amps").append("<br></br>").
						append(timeRemainingLabel).append(nf2.format(batteryTimeRemaining)).append(nullSpace).append(" Hours").append("</html>").toString());
				} else {
					setToolTipText(new StringBuffer().append(noBatteryMessage).append(nullSpace).toString());
				}
				break;
			default:
				return null;
		}
		return getToolTipText();
	}
	
	/**
	 * Returns which gauge lies under evtX: 1 ink bar, 2 ribbon, 3 transport, 4 antenna, 5 plug, 6
	 * battery, 0 none. The ranges follow the paintComponent order, stepping by gap plus each
	 * width. For example, with xPos 16 and a gap of 3, the ribbon covers 19 to 30 and the
	 * transport 33 to 59. Both ends of each range are inclusive.
	 */
	public int hitTest(int xPos, int evtX){
		int retval = 0;
		int x1 = xPos;
		int gap = Math.max(0, getIconTextGap() - 1);
		int shift=0;
		
		if (showRibbon){
			// ribbon, transport and connection icons are sensitive
			if (evtX>=x1+gap && evtX<=x1+gap+11)
				retval=2;
			else if (evtX>=(x1+gap+11+gap) && evtX<=(x1+gap+11+gap+26))
				retval=3;
			else 
				if (wirelessAntennaSide && (evtX>=(x1+gap+11+gap+26+gap) && evtX<=(x1+gap+11+gap+26+gap+24)))
					retval=4;
				else if (wirelessHardwiredSide && (evtX>=(x1+gap+11+gap+26+gap) && evtX<=(x1+gap+11+gap+26+gap+12)))
					retval=5;
				else
					retval=0;
		} else{
			// ink bar, connection and battery icons are sensitive
			if (evtX>=x1+gap && evtX<=x1+gap+12)
				retval=1;
			else if (wirelessAntennaSide && (evtX>=(x1+gap+12+gap) && evtX<=(x1+gap+12+gap+24)))
				retval=4;
			else if (wirelessHardwiredSide && (evtX>=(x1+gap+12+gap) && evtX<=(x1+gap+12+gap+12)))
				retval=5;
			else if (wirelessAntennaSide && showBattery && (evtX>=(x1+gap+12+gap+24+gap) && evtX<=(x1+gap+12+gap+24+gap+15)))
				retval=6;
			else if (wirelessHardwiredSide && showBattery && (evtX>=(x1+gap+12+gap+12+gap) && evtX<=(x1+gap+12+gap+12+gap+15)))
				retval=6;
			else
				retval=0;			
		}
		
		return retval;
	}

	
	/**
	 * Paints the icon at the inset origin, then the gauges left to right, each followed by the
	 * gap, then the text one pixel past the last gauge. The order here is the one hitTest assumes:
	 * ink bar or ribbon and transport, then antenna or plug, then battery.
	 */
	public void paintComponent(Graphics g) {
		String text = getText();

		Icon currentI = isEnabled() ? getIcon() : getDisabledIcon();
		//compute gap first- we need to consider this
		int gap = Math.max(0, getIconTextGap() - 1);
		int xPos=0;
		
		if ((currentI != null) || (text != null)) {
			FontMetrics fm = g.getFontMetrics();
			int iconWidth = 0;

			insets = getInsets(insets);
			int x = insets.left;
			int y = insets.top;
			xPos=x;

			if (currentI != null) {
				iconWidth = currentI.getIconWidth();
				currentI.paintIcon(this, g, x, y);
				xPos+=iconWidth+gap;
			}

			if (nodeType == 2) {
				// The ink bar and the ribbon with transport are alternatives: ribbon rows never
				// show the ink bar.
				if (!showRibbon)
					xPos=drawInkBar(g,xPos)+gap;
					
				if (showRibbon){
					xPos=drawRibbon(g,xPos,inkPercentage)+gap;
					xPos=drawTransport(g, xPos, transportPercentage)+gap;
				}
				// Antenna takes priority over the plug when both flags are set.
				if (wirelessAntennaSide) {
					xPos=drawAntenna(g,xPos,antennaStrength)+gap;
				} else if (wirelessHardwiredSide) {
					xPos=drawHardwired(g,xPos)+gap;
				}
				if (showBattery) {
					xPos=drawBattery(g,xPos,batteryPercent)+gap;
				}
			}
			if (text != null) {
				g.setColor(getForeground());
				g.drawString(text, xPos + 1, y + fm.getAscent());
			}
		}
	}
	/**
	 * A horizontal span from start to five pixels before the given end, with an id. contains sets
	 * matched once x falls inside, and matched never resets, so every later call returns true.
	 */
	class HitRange {
	
		boolean matched=false;
		int id=1;
		int start=0;
		int end=0;
		String label = "";
		public HitRange (int s, int e, int i){
			start=s;
			end=e-5;
			id=i;
		}
		
		boolean contains(int x){
			if (x>=start && x<=end)
				matched=true;
			return matched;
		}
		
		public int getId(){
			return id;
		}
	}

}

package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.JPanel;

/**
 * Graphing object for the RFID Profile. It uses a JPanel and draws the read and
 * write power line graphs, the power/tag position lines and the media profile.
 * This graph handles both cal data and profile data.
 */
public class RfidProfileGraph extends JPanel implements MouseMotionListener {

    private final List<RfidProfile.Coordinates> writePowers;
    private final List<RfidProfile.Coordinates> readPowers;
    private final RfidProfile.Coordinates[] mediaData;       //media profile data to display
    private final Printer rfidPrinter;
    private final boolean isThingMagic;                      //indicates a thing magic printer

    /**
     * Twice linePadding, so the plot area is the panel size minus 160, starting 80 pixels in on
     * each side.
     */
    private final int edgePadding = 160;            //how much space for the necessary hashes, labels etc
    private final int linePadding = 80;           //amount of space around the graph for the hashes and numbers

    //assign preset values of the panel:
    private final int hashLength = 5;                       //length of the hash marks on the graph

    //RFID Profile colors
    private final Color writeDotColor = new Color(51, 204, 255);
    private final Color darkGridColor = new Color(200, 200, 200, 200);
    private final Color lightGridColor = new Color(150, 150, 150, 200);
    private final Color writeLineColor = new Color(44, 102, 230, 180);
    private final Color readDotColor = new Color(205, 171, 252);
    private final Color readLineColor = new Color(135, 51, 255, 180);

    //power line, tag position and theme colors
    private static final Color READ_PWR_COLOR = Color.RED;
    private static final Color WRITE_PWR_COLOR = Color.GREEN;
    private static final Color TAG_POS_COLOR = Color.ORANGE;
    private static final Color DARK_THEME = Color.DARK_GRAY;
    private static final Color DARK_THEME_LINE = Color.WHITE;
    private static final Color LIGHT_THEME = new Color(235, 235, 235);
    private static final Color LIGHT_THEME_LINE = Color.BLACK;

    //Strokes
    private static final Stroke GRAPH_STROKE = new BasicStroke(2f);     //used for hash marks and main lines of the graph
    private static final Stroke PWR_STROKE = new BasicStroke(2.5f);
    private static final Stroke LEGEND_STROKE = new BasicStroke(3f);
    private static final Stroke GRID_STROKE = new BasicStroke(0.5f);
    private static final Stroke BASE_STROKE = new BasicStroke();        //will default to 1 pixel width with
                                                                        //no other outstanding attributes

    private final int pointWidth = 8;                       //size of the point that will be drawn for each of the data points
    private final int numberYDivisions = 10;
    /**
     * This is recomputed on every paint from the write data and the units.
     */
    private int numberXDivisions = 10;  //this will be dynamically created when it sees the size of the x axis in inches

    ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.RfidProfile");
    private final String Y_AXIS_LBL = resources.getLabel("yAxis");
    private final String Y_AXIS_LBL_2 = resources.getLabel("yAxis2");
    private final String Y_AXIS_LBL_3 = resources.getLabel("yAxis3");
    private final String X_AXIS_IN_LBL = resources.getLabel("xAxisIn");
    private final String X_AXIS_MM_LBL = resources.getLabel("xAxisMm");
    private final String PROFILE_TITLE_LBL = resources.getTitle("graphProfile");
    private final String CAL_TITLE_LBL = resources.getTitle("graphCal");
    private final String PWR_LEGEND_LBL = resources.getLabel("pwrLegend");
    private final String READ_PWR_LBL = resources.getLabel("readPower");
    private final String WRITE_PWR_LBL = resources.getLabel("writePower");
    private final String TAG_POS_LBL = resources.getLabel("tagPosition");
    private final String GAP_SENSE_LBL = resources.getLabel("sensedDistance");
    private int yDiff;                                    //used to show the different values of the y axis
    private int xDiff;

    protected float xMediaDiff, yMediaDiff, xLineDifference, yLineDifference;
    protected BigDecimal yPixelDiff, xPixelDiff;
    protected int mouseX, mouseY;
    protected BigDecimal scaledX, scaledY;        //actual x,y valued based on pixel position
    protected boolean isMouseMoved = false;
    /**
     * A horizontal pixel shift applied to the axes, labels and legend, and used as the left bound
     * for drawing data.
     */
    public int adjustValue = 0;

    private boolean isThemeLightMode;              //indicates if the theme is light or dark
    private boolean isDisplayReadData;             //indicates if it is in true/false state
    private boolean isDisplayWriteData;            //indicates if it is in true/false state

    private final boolean isInches;                 //indicates if inches or mm units

    private final RfidProfile.RfidParams params;
    private final boolean hideCalLines;             //indicates if the read/write power lines should be displayed

    /**
     * Constructor. Takes the read/write power coordinates and the media points
     * that will be drawn on the graph
     *
     * @param writePowerData
     * @param readPowerData
     * @param mediaPoints
     * @param ptr
     * @param numOfTagsRun
     * @param isTM
     * @param calData
     * @param isLight
     * @param isRead
     * @param isWrite
     * @param isInchUnit
     * @param hideCal hides the power lines, tag position lines and their legend
     */
    RfidProfileGraph(List<RfidProfile.Coordinates> writePowerData, List<RfidProfile.Coordinates> readPowerData, RfidProfile.Coordinates[] mediaPoints, final Printer ptr, final int numOfTagsRun,
            final boolean isTM, final RfidProfile.RfidParams calData, final boolean isLight, final boolean isRead,
            final boolean isWrite, final boolean isInchUnit, final boolean hideCal) {

        // Registered in the constructor so hover coordinates work as soon as the panel is shown.
        addMouseMotionListener(this);
        writePowers = writePowerData;
        readPowers = readPowerData;
        mediaData = mediaPoints;
        rfidPrinter = ptr;
        isThingMagic = isTM;
        params = calData;
        isThemeLightMode = isLight;
        isDisplayReadData = isRead;
        isDisplayWriteData = isWrite;
        isInches = isInchUnit;
        hideCalLines = hideCal;
    }

	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);

		/*
		 * This is the main method that will call all of the methods depending on
		 * the panel size
		 */
		thingMagicGraph(g);
	}

    /**
     * Get the max x value and return it
     *
     * @param graphCoords the array of coordinates
     * @return max x value
     */
    BigDecimal getXMax(List<RfidProfile.Coordinates> graphCoords) {
        BigDecimal xMax;

        // An empty list throws IndexOutOfBoundsException. compareTo returns only -1, 0 or 1, so ==
        // 1 means strictly greater, and the first maximum found is kept.
        xMax = graphCoords.get(0).x;

        for (int i = 1; i < graphCoords.size(); i++) {
            if (graphCoords.get(i).x.compareTo(xMax) == 1) {
                xMax = graphCoords.get(i).x;
            }
        }
        return xMax;
    }

    /**
     * Get the max y value and return that value of the coords
     *
     * @param graphPoints the array of coordinates
     * @return max y value
     */
    BigDecimal getYMax(RfidProfile.Coordinates[] graphPoints) {

        // Find max y value
        BigDecimal yMax = graphPoints[0].y;

        // An empty array throws ArrayIndexOutOfBoundsException. A null element throws
        // NullPointerException.
        for (RfidProfile.Coordinates graphPoint : graphPoints) {
            if (graphPoint.y.compareTo(yMax) == 1) {
                yMax = graphPoint.y;
            }
        }
        return yMax;
    }

    /**
     * get the max power value (int)
     *
     * @param graphPoints
     * @return max y value as an int
     */
    int getPowerMax(RfidProfile.Coordinates[] graphPoints) {
        // Find max power value
        BigDecimal yMax = graphPoints[0].y;

        for (RfidProfile.Coordinates graphPoint : graphPoints) {
            if (graphPoint.y.compareTo(yMax) == 1) {
                yMax = graphPoint.y;
            }
        }
        // intValue truncates the maximum toward zero, so a maximum of 26.9 returns 26.
        return yMax.intValue();
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        setMouseCoordinates(me);
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        setMouseCoordinates(me);
    }

    /**
     * Set the Mouse point coordinates. The pixel distances between the hash
     * marks are used to calculate the y and x. adjust values where x and y
     * start at 0.
     *
     * @param me
     */
    public void setMouseCoordinates(MouseEvent me) {

        mouseX = me.getX();
        mouseY = me.getY();
        BigDecimal xMouse = new BigDecimal(mouseX);
        BigDecimal yMouse = new BigDecimal(mouseY);

        /*
		 * Only paint if mouse is in graph.
         */
        if (((mouseX >= linePadding) && (mouseX <= getWidth() - linePadding))
            && ((mouseY >= linePadding) && (mouseY <= (getHeight() - linePadding)))) {

            if (isThingMagic) {
                // The ThingMagic path measures y down from the top padding, which matches
                // convertYVal, where power grows downward. It uses the pixel spacing and
                // xDiff/yDiff from the most recent paint.
                scaledX = new BigDecimal((xMouse.floatValue() - linePadding) / xPixelDiff.intValue() * xDiff);
                scaledY = new BigDecimal((yMouse.floatValue() - linePadding) / yPixelDiff.intValue() * yDiff);
            } else {
                scaledX = new BigDecimal((xMouse.floatValue() - linePadding) / xPixelDiff.intValue() * xLineDifference);
                scaledY = new BigDecimal(((getHeight() - linePadding) - yMouse.floatValue()) / yPixelDiff.intValue() * yLineDifference);
            }
            // The flag stays true after the first in-plot move, so coordinates keep being drawn
            // even after the cursor leaves the plot.
            isMouseMoved = true;
            repaint();
        }
    }

    /**
     * Display the TM RFID profile data
     *
     * @param g the graphics context
     */
    void thingMagicGraph(java.awt.Graphics g) {
        // Create the instance of the panel
        final Graphics2D g2 = (Graphics2D) g;

        int count = 0;
        int graphHeight = getHeight() - linePadding;    // All sizes will be base on the height of the panel so that it will resize properly
        int graphWidth = getWidth() - linePadding;
        BigDecimal graphShift = new BigDecimal(0);    //amount to shift the graph by, only set for profile data

        // Allows for smooth curves in the graph
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Set the background
        setBackground(isThemeLightMode ? LIGHT_THEME : DARK_THEME);

        //in the new graph paradigm, the x-axis numHashes changes with x values inches, mm change with round up of cm
        numberXDivisions = getXDivision();
        if (!isInches) {
            // The int is divided by 25, the millimetres per division, and the result is truncated.
            // Adding one rounds up to whole divisions. For example, a maximum x of 130 mm gives
            // a ceiling of 130, then 130 / 25 = 5, then 6 divisions. From here on, the division
            // count is in divisions of one inch or 25 mm.
            numberXDivisions /= 25;
            numberXDivisions++;
        }

        // Create the pixel diff of x and y
        yPixelDiff = new BigDecimal((getHeight() - edgePadding) / numberYDivisions);
        // Integer division happens before the BigDecimal is built, so the spacing is always whole
        // pixels. For example, a width of 1000 with 10 divisions gives (1000 - 160) / 10 = 84. Any
        // remainder is left as unused space at the right of the plot.
        xPixelDiff = new BigDecimal((getWidth() - edgePadding) / numberXDivisions);

        yDiff = 3;  //power units between each of the y lines
        xDiff = isInches ? 1 : 25;  //show the hashes every inch or every 25mm interval

        // Fill the inner panel with 1 of 2 colors, based on user's selected theme
        g2.setColor((isThemeLightMode ? LIGHT_THEME : DARK_THEME));

        // When the Y is 0 Java starts at top so we need to translate it to go from the bottom to the top.
        g2.fillRect(linePadding, linePadding, getWidth() - edgePadding, getHeight() - edgePadding);

        g2.setColor((isThemeLightMode ? LIGHT_THEME_LINE : DARK_THEME_LINE));
        g2.setStroke(GRAPH_STROKE);

        // Create axes
        g2.drawLine(linePadding + adjustValue, linePadding, linePadding + adjustValue, graphHeight); //Y-Axis
        g2.drawLine(linePadding + adjustValue, graphHeight, graphWidth + adjustValue, graphHeight); //X-Axis

        // Changing font sizes
        Font currentFont = g2.getFont();
        Font newFont = currentFont.deriveFont(currentFont.getSize() * 2.5F);
        g2.setFont(newFont);

        String graphTitle = params.modelName;
        // Only settings 0 and 1 get a suffix; any other value leaves just the model name.
        if (params.antennaSetting == 0) {
            graphTitle += " External";
        } else if (params.antennaSetting == 1) {
            graphTitle += " Internal";
        }

        if (params.isCalData) {
            graphTitle += " " + CAL_TITLE_LBL;
        } else {
            graphTitle += " " + PROFILE_TITLE_LBL;
        }
        // Place title at top of graph, center it
        int widthOfParent = getParent().getSize().width;
        // The title is positioned against the parent's width, not this panel's, so the panel must
        // already be added to a parent when it paints.
        g2.drawString(graphTitle, widthOfParent / 2 - linePadding + adjustValue, 40);

        String xAxisLabel;
        xAxisLabel = isInches ? X_AXIS_IN_LBL : X_AXIS_MM_LBL;
        g2.drawString(xAxisLabel, widthOfParent / 2 - linePadding + adjustValue, (graphHeight + 40) + 15);

        AffineTransform at = new AffineTransform();
        at.rotate(Math.toRadians(-90));
        Font rotatedFont = newFont.deriveFont(at);
        g2.setFont(rotatedFont);

        String yAxisLabel;
        if ((isDisplayWriteData) && (!isDisplayReadData)) {
            yAxisLabel = Y_AXIS_LBL_2;
        } else if ((isDisplayReadData) && (!isDisplayWriteData)) {
            yAxisLabel = Y_AXIS_LBL_3;
        } else {
            yAxisLabel = Y_AXIS_LBL;
        }
        // The y label uses the rotated font, so the string runs upward from this anchor.
        g2.drawString(yAxisLabel, (30 + adjustValue), ((getHeight() / 2) + 160) + 25);

        // The original font is restored so that later text is not rotated or enlarged.
        g2.setFont(currentFont);

        /*
		 * Start positions of the x axis hash marks
         */
        int y1 = graphHeight;
        int y2 = y1 - hashLength;

        int x1 = linePadding;
        int x2 = linePadding;

        // Create the font for numbers and resize the font
        g2.setFont(new Font("default", Font.BOLD, 19));

        Color hashFontColor;               //used for hash marks, fonts and border
        Color gridLineColor;           //used for grid lines

        if (isThemeLightMode) {
            hashFontColor = LIGHT_THEME_LINE;
            gridLineColor = lightGridColor;
        } else {
            hashFontColor = DARK_THEME_LINE;
            gridLineColor = darkGridColor;
        }

        // X hash and grid line and Number X
        for (int j = 0; j <= numberXDivisions; j++) {
            g2.setColor(hashFontColor);

            g2.setStroke(GRAPH_STROKE);
            // x1 starts at linePadding, so this is true only on the first pass when adjustValue >=
            // 0. In that case the zero hash is skipped. Hash x positions themselves are not
            // shifted by adjustValue.
            if (linePadding + adjustValue >= x1 && j == 0) {
                // nothing, will not show zero
            } else {
                g2.drawLine(x1, y1, x2, y2);
            }
            String xLbl = String.valueOf(count);

            FontMetrics metrics = g2.getFontMetrics();
            int widthLabel = metrics.stringWidth(xLbl);
            if (xLbl.length() == 1) {
                // Single-digit labels use double width, so that centring at x1 - width/2 moves
                // them a full character left of the hash.
                widthLabel *= 2;
            }

            if (linePadding + adjustValue >= x1 && j == 0) {
                // nothing, will not show zero
            } else {
                g2.drawString(xLbl, x1 - widthLabel / 2, graphHeight + 25);
            }

            // Draw grid lines
            g2.setColor(gridLineColor);
            g2.setStroke(GRID_STROKE);

            if (linePadding + adjustValue >= x1 && j == 0) {
                // nothing, will not show zero
            } else {
                g2.drawLine(x1, y1 - hashLength, x2, linePadding);
            }

            x1 += xPixelDiff.intValue();
            x2 = x1;

            count += isInches ? 1 : 25;
        }

        //reset the local vars after the hashes for the scale
        x1 = linePadding;
        x2 = x1 + hashLength;
        y1 = graphHeight;
        int yLbl = graphHeight;
        int yLabelValue = 30;

        // Y hash and grid line and Number Y
        for (int i = 0; i < numberYDivisions; i++) {
            // y1 steps up one division before the first hash is drawn, so hashes start one
            // division above the axis. Labels start at the axis itself (yLbl = graphHeight, value
            // 30) and fall by yDiff per step toward the top.
            y1 = y1 - ((getHeight() - edgePadding) / numberYDivisions);
            y2 = y1;
            g2.setColor(hashFontColor);

            g2.setStroke(GRAPH_STROKE);

            g2.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2); //adjustValue is for moving the graph left or right

            String yLbl2 = String.format("%d", yLabelValue);

            FontMetrics metrics = g2.getFontMetrics();
            int widthYLabel = metrics.stringWidth(yLbl2);

            g2.drawString(yLbl2, x1 - widthYLabel - hashLength + adjustValue, yLbl + hashLength);
            yLabelValue -= yDiff;
            yLbl -= (getHeight() - edgePadding) / numberYDivisions;

            // Draw grid lines
            g2.setColor(gridLineColor);
            g2.setStroke(GRID_STROKE);
            g2.drawLine(x2 + adjustValue, y1, graphWidth + adjustValue, y2);
        }

        // Only profile data is shifted by the RFID offset. Calibration data is plotted at its raw
        // x.
        if (!params.isCalData) {
            graphShift = new BigDecimal(params.rfidOffsetVal);  //shift the graph by the rfid offset
        }

        if (isDisplayWriteData) {
            Stroke oldStroke = g2.getStroke();

            g2.setColor(writeLineColor);
            g2.setStroke(GRAPH_STROKE);
            // Draw the line graphs of data from the graphPainter array
            for (int i = 0; i < writePowers.size() - 1; i++) {

                BigDecimal x1Data = convertXVal(writePowers.get(i).x, graphShift);
                BigDecimal y1Data = convertYVal(writePowers.get(i).y);
                BigDecimal x2Data = convertXVal(writePowers.get(i + 1).x, graphShift);
                BigDecimal y2Data = convertYVal(writePowers.get(i + 1).y);

                // Only the start point is range-checked, so the last segment drawn may run past
                // the right edge. The left bound includes adjustValue.
                if ((linePadding + adjustValue < x1Data.intValue())
                    && (getWidth() - linePadding > x1Data.intValue())) {
                    g2.drawLine(x1Data.intValue(), y1Data.intValue(), x2Data.intValue(), y2Data.intValue());
                }

            }
            // The stroke is restored so the dots and later drawing do not inherit the line stroke.
            g2.setStroke(oldStroke);

            int ovalHeight = pointWidth;
            int ovalWidth = pointWidth;

            // Draw the points at all data points
            g2.setColor(writeDotColor);

            for (int i = 0; i < writePowers.size(); i++) {
                BigDecimal xDot = convertXVal(writePowers.get(i).x, graphShift);
                BigDecimal yDot = convertYVal(writePowers.get(i).y);

                // The right bound is inclusive here, unlike the line check, so a dot exactly on
                // the edge still shows.
                if ((linePadding + adjustValue < xDot.intValue()) && (getWidth() - linePadding >= xDot.intValue())) {
                    g2.fillOval(xDot.intValue() - pointWidth / 2, yDot.intValue() - pointWidth / 2, ovalWidth, ovalHeight);
                }
            }
        }

        if (isDisplayReadData) {
            Stroke oldStroke = g2.getStroke();

            g2.setColor(readLineColor);
            g2.setStroke(GRAPH_STROKE);

            // Draw the line graphs of data from the graphPainter array
            for (int i = 0; i < readPowers.size() - 1; i++) {

                BigDecimal x1Data = convertXVal(readPowers.get(i).x, graphShift);
                BigDecimal y1Data = convertYVal(readPowers.get(i).y);
                BigDecimal x2Data = convertXVal(readPowers.get(i + 1).x, graphShift);
                BigDecimal y2Data = convertYVal(readPowers.get(i + 1).y);

                if ((linePadding + adjustValue < x1Data.intValue())
                    && (getWidth() - linePadding > x1Data.intValue())) {
                    g2.drawLine(x1Data.intValue(), y1Data.intValue(), x2Data.intValue(), y2Data.intValue());
                }
            }
            g2.setStroke(oldStroke);

            int ovalHeight = pointWidth;
            int ovalWidth = pointWidth;

            // Draw the points at all data points
            g2.setColor(readDotColor);

            for (int i = 0; i < readPowers.size(); i++) {
                BigDecimal xDot = convertXVal(readPowers.get(i).x, graphShift);
                BigDecimal yDot = convertYVal(readPowers.get(i).y);

                if ((linePadding + adjustValue < xDot.intValue()) && (getWidth() - linePadding >= xDot.intValue())) {
                    g2.fillOval(xDot.intValue() - pointWidth / 2, yDot.intValue() - pointWidth / 2, ovalWidth, ovalHeight);
                }
            }
        }

        // A tag position of 0 is treated as absent, and no tag line is drawn.
        if ((params.tofTagPosition != 0) && (!hideCalLines)) {
            drawTagPositionLine(params.tofTagPosition, params.gapSense, g2, params.antennaSetting, params.rfidOffsetVal);
        }

        // The media profile overlay is drawn only for profile data.
        if (!params.isCalData) {
            drawMediaProfile(g2);
        }

        if (!hideCalLines) {
            //power lines for both read and write power:
            drawPwrLine(g2, params.writePower, WRITE_PWR_COLOR);
            drawPwrLine(g2, params.readPower, READ_PWR_COLOR);
        }

        //legend
        drawPwrLegend(params, g2, hashFontColor);

        // Coordinates are drawn last so they stay on top of the data and the legend.
        drawMouseCoords(g2, hashFontColor);
    }

    /**
     * if mouse is moved, the coordinates ( inches, power) will be displayed 
     * next to it
     * 
     * @param g
     * @param hashColor 
     */
    void drawMouseCoords(Graphics2D g, Color hashColor) {
        g.setStroke(GRAPH_STROKE);

        if (isMouseMoved) {

            String xPoint;
            if (isInches) {
                xPoint = "Distance: " + String.format("%.2f", scaledX);
            } else {
                xPoint = "Distance: " + String.format("%.3f", scaledX);
            }

            // Power is shown as a whole number, rounded half up.
            String yPoint = "Power: " + scaledY.setScale(0, RoundingMode.HALF_UP);

            g.setColor(hashColor);
            int strWidth = g.getFontMetrics().stringWidth(xPoint);
            // A label that would cross the right plot edge is flipped to the left of the cursor
            // and nudged down. This change to mouseX persists until the next mouse event.
            if (mouseX + strWidth > getWidth() - linePadding) {
                mouseX -= strWidth;
                mouseY += 5;

            }
            g.drawString(xPoint, mouseX + 15, mouseY + 40);
            g.drawString(yPoint, mouseX + 15, mouseY + 61.538464F);
        }
    }

    int getXDivision() {
        // The x range always comes from the write data, even when only read data is displayed. It
        // is rounded up to whole units, so for example 4.2 gives 5.
        BigDecimal maxXValue = getXMax(writePowers);

        return (int) Math.ceil(maxXValue.floatValue());
    }

    /**
     * Display media profile over the RFID profile
     *
     * @param g
     */
    void drawMediaProfile(Graphics2D g) {
        BigDecimal xMax = getXMax(writePowers);
        // Media positions are in inches, so the mm offset and the mm maximum x are converted by
        // 25.4 before being compared with them.
        float offset = isInches ? params.mediaOffsetVal : params.mediaOffsetVal / 25.4f;
        float xMaxDist = isInches ? xMax.floatValue() : xMax.floatValue() / 25.4f;

        if (mediaData != null) {
            yMediaDiff = 255;           //use values 0-255

            // Media x is always in inches and numberXDivisions counts inches in both unit modes,
            // so one media unit is always one division here.
            xMediaDiff = isInches ? xDiff : 1;          //x units per division for the media data

            g.setColor(isThemeLightMode ? Color.BLACK : Color.WHITE);
            g.setStroke(BASE_STROKE);

            // The walk stops at the end of the array or at the first null successor, so trailing
            // null slots are tolerated. Points past the maximum x plus offset end the walk. Points
            // shifted below zero by the offset are skipped.
            for (int i = 0; (i < mediaData.length - 1) && (mediaData[i + 1] != null); i++) {

                //media dist is always in inches regardless of settings
                if (mediaData[i].x.floatValue() > xMaxDist + offset) {
                    break;
                }

                if (mediaData[i].x.floatValue() - offset < 0) {     //offset was off the chart, in the negative realm
                    continue;
                }

                BigDecimal x1 = new BigDecimal(linePadding + (mediaData[i].x.floatValue() - offset) / xMediaDiff * ((getWidth() - edgePadding) / numberXDivisions));
                // y.intValue() / 255f maps the 0–255 media values onto a quarter of the plot
                // height. For example, with a height of 560, a value of 255 gives 400 / 4 = 100,
                // so y = 480 - 100 = 380.
                BigDecimal y1 = new BigDecimal((getHeight() - linePadding) - ((mediaData[i].y).intValue() / yMediaDiff * ((getHeight() - edgePadding) / 4)));
                BigDecimal x2 = new BigDecimal(linePadding + ((mediaData[i + 1].x.floatValue() - offset) / xMediaDiff * ((getWidth() - edgePadding) / numberXDivisions)));
                BigDecimal y2 = new BigDecimal((getHeight() - linePadding) - ((mediaData[i + 1].y).intValue() / yMediaDiff * ((getHeight() - edgePadding) / 4)));

                if (linePadding + adjustValue < x1.intValue()) {
                    g.drawLine(x1.intValue(), y1.intValue(), x2.intValue(), y2.intValue());
                }
            }
        }
    }

    /**
     * Draw the Tag Position line, with each printhead retry, it will jump to a
     * new point
     *
     * @param tofTagPos Tag Position per printhead origin
     * @param sensedDist Tag Gap distance
     * @param g
     * @param antSetting
     * @param offsetVal
     */
    void drawTagPositionLine(float tofTagPos, float sensedDist, Graphics2D g, int antSetting, float offsetVal) {
        int x1, y1, x2, y2;
        float currTagPos;

        y1 = y2 = linePadding;

        if (antSetting == 0) {      //external data
            // For external antenna data, the offset is always subtracted as a magnitude, whatever
            // its sign. Other settings add the signed offset.
            currTagPos = tofTagPos - Math.abs(offsetVal);
        } else {
            currTagPos = tofTagPos + offsetVal;
        }

        g.setColor(Color.ORANGE);
        g.setStroke(BASE_STROKE);

        // 30 / yDiff is integer division and equals 10, the number of y divisions. The tag line
        // therefore spans the full plot height, from linePadding down to the axis.
        y2 += 30 / yDiff * ((getHeight() - edgePadding) / numberYDivisions);
        // currTagPos is in mm when not in inches, so the limit is scaled by 25 per division to
        // match.
        int xDiv = isInches ? numberXDivisions : numberXDivisions * 25;

        while (currTagPos <= xDiv) {          //draw the line until it hits the max x (H) value

            // The float division keeps fractional tag positions. The pixel spacing uses the same
            // integer division as convertXVal, so the line lines up with the plotted data.
            x1 = x2 = (int) (linePadding + (currTagPos / xDiff) * ((getWidth() - edgePadding) / numberXDivisions));

            if (linePadding + adjustValue < x1) {
                g.drawLine(x1, y1, x2, y2);
            }

            // a non-positive gap distance would never reach the max x value
            if (!(sensedDist > 0)) {
                // A zero, negative or NaN gap would never advance past the limit, so only a single
                // line is drawn in that case.
                break;
            }

            currTagPos += sensedDist;
        }
    }

    /**
     * Draw the read,write power line on the graph
     *
     * @param g
     * @param pwrVal
     * @param lineColor
     */
    void drawPwrLine(Graphics2D g, int pwrVal, Color lineColor) {
        int x1 = linePadding;
        int x2 = linePadding;
        int y1 = linePadding;
        int y2 = linePadding;

        g.setColor(lineColor);
        g.setStroke(BASE_STROKE);

        // The power value is mapped with the same formula as convertYVal, so the horizontal line
        // sits at that power on the inverted y scale.
        y1 += (int) ((float) pwrVal / yDiff * ((getHeight() - edgePadding) / numberYDivisions));
        x2 += getWidth() - edgePadding;
        y2 += (int) ((float) pwrVal / yDiff * ((getHeight() - edgePadding) / numberYDivisions));

        g.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
    }

    /**
     * Draw the legend for the graph
     *
     * @param rp
     * @param g
     * @param font
     */
    void drawPwrLegend(RfidProfile.RfidParams rp, Graphics2D g, Color font) {
        g.setStroke(LEGEND_STROKE);
        g.setColor(font);

        if (!hideCalLines) {
            //read/write pwr legend
            drawReadPower(rp.readPower, g);
            drawWritePower(rp.writePower, g);
            // The tag legend's x position depends on its own text width, so it shifts as the
            // value's digit count changes.
            drawTagPosition(rp.tagPosition, rp.gapSense, g, font);
        }
        // The gap-sense text is drawn even when the calibration lines are hidden.
        drawGapSenseDist(rp.gapSense, g, font);
        if (!params.isCalData) {
            drawReadWriteProfLegend(g);
        }
    }

    /**
     * Create the read power info
     *
     * @param readPwr
     * @param g2
     */
    void drawReadPower(int readPwr, Graphics2D g2) {
        //Read pwr
        String rdPwrStr = READ_PWR_LBL + " " + "(" + readPwr + ")";

        int x1 = 40;    //x1 of the title
        int x2 = x1 + 20;
        int y1 = 20;    //y title lbl
        int y2 = y1;

        g2.setColor(READ_PWR_COLOR);
        g2.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
        g2.drawString(rdPwrStr, x2 + 10 + adjustValue, y1 + 8);
    }

    /**
     * Create the write power info
     *
     * @param writePwr
     * @param g2
     */
    void drawWritePower(int writePwr, Graphics2D g2) {
        String wrPwrStr = WRITE_PWR_LBL + " " + "(" + writePwr + ")";

        int x1 = 40;    //x1 of the title
        int x2 = x1 + 20;
        int y1 = 47;    //y title lbl
        int y2 = y1;

        g2.setColor(WRITE_PWR_COLOR);
        g2.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
        g2.drawString(wrPwrStr, x2 + 10 + adjustValue, y1 + 8);
    }

    /**
     * Draw the Tag Position legend
     *
     * @param tagPos
     * @param senseDist
     * @param g2
     * @param font
     */
    void drawTagPosition(float tagPos, float senseDist, Graphics2D g2, Color font) {
        String tagPosStr = TAG_POS_LBL + " (" + tagPos + ")";

        FontMetrics metrics = g2.getFontMetrics();
        int widthTagPosStr = metrics.stringWidth(tagPosStr);

        int x1 = 40 + 5 + widthTagPosStr; //x title + tag pos str width
        int x2 = x1 + 20;
        int y1 = 20;    //y title lbl
        int y2 = y1;

        g2.setColor(TAG_POS_COLOR);
        g2.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
        g2.drawString(tagPosStr, x2 + 10 + adjustValue, y1 + 8);
    }

    /**
     * Draw the Gap sense distance
     *
     * @param gapSense
     * @param g2
     * @param font
     */
    void drawGapSenseDist(float gapSense, Graphics2D g2, Color font) {
        String gapSenseStr = GAP_SENSE_LBL + " (" + gapSense + ")";

        FontMetrics metrics = g2.getFontMetrics();
        int widthGapStr = metrics.stringWidth(gapSenseStr);
        int x1 = 40 + 5 + widthGapStr; //x title + gap sense str width

        int y1 = 55;    //y title lbl

        g2.setColor(font);
        g2.drawString(gapSenseStr, x1 + adjustValue, y1);
    }

    /**
     * Draw the legend for the read/write profile, if both of them are present
     * (checked) then the lines will be displayed accordingly
     *
     * @param g
     */
    void drawReadWriteProfLegend(Graphics2D g) {
        boolean isReadThere = false;
        String profStr = "Read Profile";
        int x1 = 430;
        int x2 = x1 + 20;
        int y1 = 20;    //y title lbl
        int y2 = y1;

        if (isDisplayReadData) {
            g.setColor(readDotColor);
            g.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
            g.drawString(profStr, x2 + 10 + adjustValue, y1 + 8);
            isReadThere = true;
        }

        if (isDisplayWriteData) {
            profStr = "Write Profile";
            // Write moves to the second row only when the read entry took the first row.
            if (isReadThere) {
                y1 = 47;
                y2 = y1;
            }
            g.setColor(writeDotColor);
            g.drawLine(x1 + adjustValue, y1, x2 + adjustValue, y2);
            g.drawString(profStr, x2 + 10 + adjustValue, y1 + 8);
        }
    }

    /**
     * Convert the x Value of the graph coordinates to a pixel value
     *
     * @param xValue x point on the graph
     * @param offset
     * @return x pixel value
     */
    BigDecimal convertXVal(BigDecimal xValue, BigDecimal offset) {

        BigDecimal x = new BigDecimal(0);
        BigDecimal lp = new BigDecimal(linePadding);
        BigDecimal xSeparation = new BigDecimal((getWidth() - edgePadding) / numberXDivisions);
        BigDecimal xDf = new BigDecimal(xDiff);

        x = x.add(xValue);
        x = x.add(offset);
        // divide() without a scale needs an exact quotient. xDiff is only ever 1 or 25, and
        // division by either always terminates, so no ArithmeticException is raised here. For
        // example, x = 2.5 in with no offset and 84 px spacing gives 2.5 / 1 * 84 + 80 = 290.
        x = x.divide(xDf);
        x = x.multiply(xSeparation);
        x = x.add(lp);

        return x;
    }

    /**
     * Convert the y Value of the graph coordinates to a pixel value
     *
     * @param yValue y point on the graph
     * @return y pixel value
     */
    BigDecimal convertYVal(BigDecimal yValue) {
        BigDecimal y = new BigDecimal(0);
        BigDecimal lp = new BigDecimal(linePadding);
        BigDecimal ySeparation = new BigDecimal((getHeight() - edgePadding) / numberYDivisions);
        BigDecimal yDf = new BigDecimal(yDiff);

        y = y.add(yValue);
        // The result is kept to two decimals with HALF_UP rounding, because power / 3 often does
        // not terminate. For example, y = 15 with 60 px spacing gives 5.00 * 60 + 80 = 380. Larger
        // power therefore lands lower on screen, measured from the top padding.
        y = y.divide(yDf, 2, RoundingMode.HALF_UP);
        y = y.multiply(ySeparation);
        y = y.add(lp);

        return y;
    }

    /**
     * Set the read/write profile graph's theme mode
     *
     * @param isLightTheme
     */
    public void setThemeMode(boolean isLightTheme) {
        this.isThemeLightMode = isLightTheme;
    }

    /**
     * set the read profile flag
     *
     * @param isVisible
     */
    public void setDisplayRead(boolean isVisible) {
        this.isDisplayReadData = isVisible;
    }

    /**
     * set the write profile flag
     *
     * @param isVisible
     */
    public void setDisplayWrite(boolean isVisible) {
        this.isDisplayWriteData = isVisible;
    }

}

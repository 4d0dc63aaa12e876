/*
 * Holds fixed tables that give each operator-panel button and LED its position, size, colors and
 * style. Three static lookups map an integer panel type, plus a variant that only type 0 uses, to
 * those tables. All three lookups use the same type and variant numbering, so one pair of values
 * selects a matching set of buttons, indicators and LEDs. Each lookup returns the static array
 * itself, so every caller shares one instance per table. A type or type-0 variant with no matching
 * case yields null, while some types map to zero-length arrays, so callers must handle null and
 * empty separately. Indicators take colors as packed RGB ints and buttons take them as Color
 * objects.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/**
 * Static layout tables for the operator panel buttons and LED indicators,
 * looked up by panel type and variant.
 */
public class PanelLayout implements SwingConstants
{

	/* Arrow directions */
	public final static int ARROW_RIGHT = 0;

	/**
	 * The arrow constants 0 to 3 and the style constants 4 and 5 are passed in the same KeyInfo
	 * argument, as either ARROW_* or STYLE_PLAIN. Their values must stay distinct from one
	 * another.
	 */
	public final static int ARROW_LEFT = 1;

	/**
	 * With ARROW_RIGHT at 0 and ARROW_LEFT at 1, the arrow values run 0 to 3. In
	 * compactButtonsTop, wideButtonsTop, keysBottomRow, roundKeysTop and arrowKeysLeft, up sits at
	 * index 4, left at 5, down at 8 and right at 9. keypadButtons and labelledKeys order their
	 * arrows differently, so an index does not identify an arrow across all tables.
	 */
	public final static int ARROW_UP = 2;

	/**
	 * Down is the highest arrow value, and STYLE_PLAIN follows at 4, so arrows and styles form one
	 * range from 0 to 5 with no value used twice.
	 */
	public final static int ARROW_DOWN = 3;

	// button style
	public final static int STYLE_PLAIN = 4;

	/**
	 * Last value of the shared arrow and style range: 0 to 3 are arrows, 4 and 5 are styles.
	 */
	public final static int STYLE_OTHER = 5;

	// LED colors
	public final static int GREEN_RGB = 0x00FF00;

	/**
	 * Packed as 0xRRGGBB with the top byte zero. 0x82 is 130, so this shade has about half the
	 * green of GREEN_RGB at 255. In the indicator tables the dark value goes in the first color
	 * slot and its bright partner in the second.
	 */
	public final static int DARK_GREEN_RGB = 0x008200;

	/**
	 * Full red plus full green (255, 255) with blue zero gives the bright yellow used as the
	 * second color of most indicator entries.
	 */
	public final static int YELLOW_RGB = 0xFFFF00;

	/**
	 * Red and green both at 130 (0x82), the same dimming step used by DARK_GREEN_RGB and
	 * DARK_RED_RGB.
	 */
	public final static int DARK_YELLOW_RGB = 0x828200;

	/**
	 * Full red only; the second color of the red LEDs in the type 1, 6, 9 and 10 tables.
	 */
	public final static int RED_RGB = 0xFF0000;

	/**
	 * The first color of type 1's fifth LED and of the three zero-sized LEDs at the start of
	 * indicatorsMixed.
	 */
	public final static int DARK_RED_RGB = 0x820000;

	/**
	 * Color.getRGB includes the alpha byte, so this value is 0xFF808080, which is negative as an
	 * int. Every other *_RGB constant has a zero top byte, so an int comparison between this and
	 * an alpha-free gray would not match.
	 */
	public final static int GRAY_RGB = Color.GRAY.getRGB();

	/**
	 * The Color(int) constructor reads only the low 24 bits and produces an opaque color, so GREEN
	 * and GREEN_RGB give the same shade in two forms.
	 */
	public final static Color GREEN = new Color(GREEN_RGB);

	/**
	 * Built from YELLOW_RGB the same way as GREEN. It marks one button in each of keysTopRow and
	 * keysMiddleRow.
	 */
	public final static Color YELLOW = new Color(YELLOW_RGB);

	/**
	 * Alias of Color.blue (0, 0, 255), the face color of most buttons in the older tables.
	 */
	public final static Color BLUE = Color.blue;

	/**
	 * Face color that picks out individual keys, such as the first three in menuButtons and most
	 * of labelledKeys.
	 */
	public final static Color BLACK = Color.black;

	/**
	 * The component constructor accepts 0 to 255 per channel. An out-of-range value here throws
	 * IllegalArgumentException during static initialisation, which makes the whole class unusable.
	 */
	public final static Color LIGHT_CYAN = new Color(233, 255, 255);

	/**
	 * This Color is (0, 190, 35) and differs from DARK_GREEN_RGB, which is (0, 130, 0), so the two
	 * similarly named constants cannot stand in for each other.
	 */
	public final static Color DARK_GREEN = new Color(0, 190, 35);

	/**
	 * Used by one key only, index 13 of keypadButtons.
	 */
	public final static Color AMBER = new Color(255, 216, 0);

	/**
	 * Default face color for keypadButtons and navigationKeys.
	 */
	public final static Color NAVY = new Color(0, 50, 172);

	/**
	 * Used only by the first entry of wideButtonsTop.
	 */
	public final static Color AQUA = new Color(115, 247, 202);

	// buttons for panel type 8, with key codes
	private static KeyInfo[] wideButtonsTop = {
		new KeyInfo(200, 130, 37, 22, AQUA, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_O),
		new KeyInfo(250, 130, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_F),
		new KeyInfo(300, 130, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_V),
		new KeyInfo(350, 130, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_ESCAPE),
		new KeyInfo(48, 61, 47, 25, BLUE, ARROW_UP, 35, 12, CENTER, false, KeyEvent.VK_UP),
		new KeyInfo(82, 73, 25, 47, BLUE, ARROW_LEFT, 35, 15, CENTER, true, KeyEvent.VK_RIGHT),
		new KeyInfo(130, 35, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_T),
		new KeyInfo(130, 70, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_C),
		new KeyInfo(48, 107, 47, 25, BLUE, ARROW_DOWN, 35, 15, CENTER, false, KeyEvent.VK_DOWN),
		new KeyInfo(36, 73, 25, 47, BLUE, ARROW_RIGHT, 35, 15, CENTER, true, KeyEvent.VK_LEFT),
		new KeyInfo(130, 140, 37, 22, BLACK, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_ENTER),
		new KeyInfo(130, 105, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false, KeyEvent.VK_J),
		new KeyInfo(0, 0, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false),
		new KeyInfo(0, 0, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false),
		new KeyInfo(0, 0, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false),
		new KeyInfo(0, 0, 37, 22, BLUE, STYLE_PLAIN, 60, 12, CENTER, false)
	};

	// buttons for panel type 0, variant 0
	private static KeyInfo[] compactButtonsTop = {
		new KeyInfo(380, 155, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(440, 155, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(500, 155, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(560, 155, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(48, 48, 24, 24, BLUE, ARROW_UP, 35, 15, CENTER, false),
		new KeyInfo(80, 90, 24, 24, BLUE, ARROW_LEFT, 35, 15, CENTER, true),
		new KeyInfo(130, 35, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(130, 75, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(48, 132, 24, 24, BLUE, ARROW_DOWN, 35, 15, CENTER, false),
		new KeyInfo(16, 90, 24, 24, BLUE, ARROW_RIGHT, 35, 15, CENTER, true),
		new KeyInfo(130, 155, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(130, 115, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false)
	};

	// indicators for panel type 8
	private static IndicatorInfo indicatorsRight[] = {
		new IndicatorInfo(400, 65, 45, 30, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(400, 105, 45, 30, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// indicators for panel type 0, variant 0
	private static IndicatorInfo indicatorsLarge[] = {
		new IndicatorInfo(380, 30, 45, 45, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(475, 30, 45, 45, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// LEDs for panel type 0, variant 0
	private static IndicatorInfo indicatorsRow[] = {
		new IndicatorInfo(205, 155, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(250, 155, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(295, 155, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(340, 155, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};
	// buttons for panel type 1, in two rows
	private static KeyInfo[] keysTopRow = {
		new KeyInfo(545, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(460, 120, 55, 15, GREEN, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(400, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(340, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(280, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(200, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(140, 120, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(80, 120, 55, 15, BLACK, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(545, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(460, 170, 55, 15, YELLOW, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(400, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(340, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(280, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(200, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(140, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false),
		new KeyInfo(80, 170, 55, 15, BLUE, STYLE_PLAIN, 53, 15, LEFT, false)
	};

	// no indicators for panel type 1
	private static IndicatorInfo[] emptyIndicatorsA = new IndicatorInfo[0];

	// LEDs for panel type 1; the last one takes an extra flag
	private static IndicatorInfo indicatorsLeftPanel[] = {
		new IndicatorInfo(15, 40, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15),
		new IndicatorInfo(15, 65, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15),
		new IndicatorInfo(0, 0, 20, 9, 0, 0, 50, 15),
		new IndicatorInfo(0, 0, 20, 9, 0, 0, 50, 15),
		new IndicatorInfo(15, 140, 20, 9, DARK_RED_RGB, RED_RGB, 50, 15),
		new IndicatorInfo(15, 15, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15, true),
	};

	// buttons for panel type 7
	private static KeyInfo[] keysMiddleRow = {
		new KeyInfo(305, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(410, 140, 37, 22, GREEN, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(215, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(125, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(0, 0, 0, 0, BLUE, STYLE_PLAIN, 0, 0, CENTER, false),
		new KeyInfo(60, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(60, 39, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(15, 39, 37, 22, BLACK, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(350, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(410, 90, 37, 22, YELLOW, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(260, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(170, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(15, 90, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(15, 140, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false),
		new KeyInfo(60, 90, 37, 22, BLUE, STYLE_PLAIN, 50, 12, CENTER, false)
	};

	// indicators for panel type 7, both at the same position
	private static IndicatorInfo[] indicatorsPair = {
		new IndicatorInfo(405, 25, 45, 30, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(405, 25, 45, 30, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// no LEDs for panel type 7
	private static IndicatorInfo[] emptyIndicatorsB = new IndicatorInfo[0];

	// buttons for panel type 2
	private static KeyInfo[] keysBottomRow = {
		new KeyInfo(50, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(120, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(190, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(380, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(490, 85, 25, 25, BLUE, ARROW_UP, 35, 15, CENTER, false),
		new KeyInfo(530, 120, 25, 25, BLUE, ARROW_LEFT, 35, 15, CENTER, true),
		new KeyInfo(380, 95, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(260, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(490, 155, 25, 25, BLUE, ARROW_DOWN, 35, 15, CENTER, false),
		new KeyInfo(450, 120, 25, 25, BLUE, ARROW_RIGHT, 35, 15, CENTER, true),
		new KeyInfo(325, 95, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(325, 150, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false),
		new KeyInfo(0, 0, 35, 15, BLUE, STYLE_PLAIN, 70, 15, CENTER, false)
	};

	// indicators for panel type 2
	private static IndicatorInfo indicatorsRound[] = {
		new IndicatorInfo(100, 20, 36, 36, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(60, 20, 36, 36, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// LEDs for panel type 2, top row
	private static IndicatorInfo indicatorsTopRow[] = {
		new IndicatorInfo(155, 15, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(210, 15, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(100, 15, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15),
		new IndicatorInfo(265, 15, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// buttons for panel type 0, variant 1
	private static KeyInfo[] roundKeysTop = {
		new KeyInfo(310, 132, 60, 55, LIGHT_CYAN, STYLE_PLAIN, 50, 15, CENTER, false),
		new KeyInfo(370, 132, 60, 55, LIGHT_CYAN, STYLE_PLAIN, 50, 15, CENTER, false),
		new KeyInfo(430, 132, 60, 55, LIGHT_CYAN, STYLE_PLAIN, 50, 15, CENTER, false),
		new KeyInfo(490, 132, 60, 55, LIGHT_CYAN, STYLE_PLAIN, 50, 15, CENTER, false),
		new KeyInfo(320, 35, 50, 50, LIGHT_CYAN, ARROW_UP, 40, 15, CENTER, false),
		new KeyInfo(270, 35, 50, 50, LIGHT_CYAN, ARROW_LEFT, 40, 15, CENTER, true),
		new KeyInfo(420, 35, 50, 50, LIGHT_CYAN, STYLE_PLAIN, 40, 15, CENTER, false),
		new KeyInfo(470, 35, 50, 50, LIGHT_CYAN, STYLE_PLAIN, 40, 15, CENTER, false),
		new KeyInfo(370, 35, 50, 50, LIGHT_CYAN, ARROW_DOWN, 40, 15, CENTER, false),
		new KeyInfo(220, 35, 50, 50, LIGHT_CYAN, ARROW_RIGHT, 40, 15, CENTER, true),
		new KeyInfo(570, 35, 50, 50, LIGHT_CYAN, STYLE_PLAIN, 40, 15, CENTER, false),
		new KeyInfo(520, 35, 50, 50, LIGHT_CYAN, STYLE_PLAIN, 40, 15, CENTER, false)
	};

	// indicator for panel type 0, variant 1
	private static IndicatorInfo indicatorSingle[] = {
		new IndicatorInfo(75, 150, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 50, 15)
	};

	// no LEDs for panel type 0, variant 1
	private static IndicatorInfo[] emptyIndicatorsC = new IndicatorInfo[0];

	// buttons for panel type 3
	private static KeyInfo[] arrowKeysLeft = {
		new KeyInfo(20, 100, 15, 35, BLUE, STYLE_PLAIN, 60, 10, RIGHT, false),
		new KeyInfo(20, 160, 15, 35, BLUE, STYLE_PLAIN, 60, 10, RIGHT, false),
		new KeyInfo(20, 220, 15, 35, BLUE, STYLE_PLAIN, 60, 10, RIGHT, false),
		new KeyInfo(20, 280, 15, 35, BLUE, STYLE_PLAIN, 60, 10, RIGHT, false),
		new KeyInfo(55, 375, 24, 24, BLUE, ARROW_UP, 35, 15, CENTER, false),
		new KeyInfo(90, 415, 24, 24, BLUE, ARROW_LEFT, 35, 15, CENTER, true),
		new KeyInfo(140, 360, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(140, 400, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(55, 450, 24, 24, BLUE, ARROW_DOWN, 35, 15, CENTER, false),
		new KeyInfo(20, 415, 24, 24, BLUE, ARROW_RIGHT, 35, 15, CENTER, true),
		new KeyInfo(140, 480, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(140, 440, 35, 15, BLUE, STYLE_PLAIN, 60, 15, CENTER, false)
	};

	// indicator for panel type 3
	private static IndicatorInfo indicatorWide[] = {
		new IndicatorInfo(110, 100, 60, 35, DARK_YELLOW_RGB, YELLOW_RGB, 50, 15)
	};

	// no LEDs for panel type 3
	private static IndicatorInfo[] emptyIndicatorsD = new IndicatorInfo[0];

	/**
	 * Base step of the spacing constants; the other two are multiples of it.
	 */
	public final static int SPACING_SMALL = 60;
	/**
	 * Twice SPACING_SMALL.
	 */
	public final static int SPACING_MEDIUM = 120;
	/**
	 * Three times SPACING_SMALL.
	 */
	public final static int SPACING_LARGE = 180;

	// buttons for panel type 4, with key codes and labels
	private static KeyInfo[] menuButtons = {
		new KeyInfo(39, 250, 42, 21, BLACK, STYLE_PLAIN, 0, 0, LEFT, false, KeyEvent.VK_F2, "Menu"),
		new KeyInfo(99, 250, 42, 21, BLACK, STYLE_PLAIN, 0, 0, LEFT, false, KeyEvent.VK_DOWN, "Cancel/Down"),
		new KeyInfo(159, 250, 42, 21, BLACK, STYLE_PLAIN, 0, 0, LEFT, false, KeyEvent.VK_ENTER, "Enter"),
		new KeyInfo(37, 180, 46, 23, BLUE, STYLE_PLAIN, 0, 0, LEFT, true, KeyEvent.VK_LEFT, "Minus/Previous"),
		new KeyInfo(157, 180, 46, 23, BLUE, STYLE_PLAIN, 0, 0, LEFT, true, KeyEvent.VK_RIGHT, "Plus/Next"),
		new KeyInfo(97, 180, 46, 23, BLUE, STYLE_PLAIN, 0, 0, LEFT, false, KeyEvent.VK_UP, "Up/Feed"),
		new KeyInfo(97, 18, 46, 23, BLUE, STYLE_PLAIN, 0, 0, LEFT, false, KeyEvent.VK_O, "Pause")
	};

	// indicator for panel type 4
	private static IndicatorInfo[] indicatorSingleTop = {
		new IndicatorInfo(200, 317, 20, 10, DARK_YELLOW_RGB, YELLOW_RGB, 0, 0)
	};

	// LED for panel type 4
	private static IndicatorInfo[] indicatorSmall = {
		new IndicatorInfo(55, 235, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 0, 0)
	};

	// buttons for panel type 5
	private static KeyInfo[] keypadButtons = {
		new KeyInfo(0, 0, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(460, 116, 40, 35, NAVY, ARROW_LEFT, 35, 15, CENTER, true),
		new KeyInfo(411, 155, 38, 40, NAVY, ARROW_DOWN, 35, 15, CENTER, false),
		new KeyInfo(411, 74, 38, 40, NAVY, ARROW_UP, 35, 15, CENTER, false),
		new KeyInfo(360, 116, 40, 35, NAVY, ARROW_RIGHT, 35, 15, CENTER, true),
		new KeyInfo(307, 155, 50, 35, DARK_GREEN, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(252, 155, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(252, 92, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(185, 155, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(130, 155, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(75, 155, 50, 35, AMBER,STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(20, 155, 50, 35, DARK_GREEN, STYLE_PLAIN, 60, 15, CENTER, false),
		new KeyInfo(0, 0, 50, 35, NAVY, STYLE_PLAIN, 60, 15, CENTER, false)
	};

	// no indicators for panel type 5
	private static IndicatorInfo[] emptyIndicatorsE = new IndicatorInfo[0];

	// LEDs for panel type 5: four in the top row, two below
	private static IndicatorInfo indicatorsGrid[] = {
		new IndicatorInfo(35, 35, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
		new IndicatorInfo(90, 35, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
		new IndicatorInfo(145, 35, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
		new IndicatorInfo(200, 35, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
		new IndicatorInfo(35, 120, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
		new IndicatorInfo(90, 120, 20, 9, DARK_YELLOW_RGB, YELLOW_RGB, 50, 12),
	};

	// mixed navigation buttons for panel type 6
	private static KeyInfo[] navigationKeys = {
		new KeyInfo(20, 175, 50, 40, NAVY, ARROW_RIGHT, 0, 0, LEFT, true),
		new KeyInfo(110, 120, 80, 40, NAVY, STYLE_PLAIN, 0, 0, NORTH, false),
		new KeyInfo(142, 170, 40, 50, NAVY, ARROW_DOWN, 0, 0, LEFT, false),
		new KeyInfo(200, 175, 50, 40, NAVY, ARROW_LEFT, 0, 0, LEFT, true),
		new KeyInfo(20, 120, 80, 40, NAVY, STYLE_PLAIN, 0, 0, NORTH, false),
		new KeyInfo(85, 170, 40, 50, NAVY, ARROW_UP, 0, 0, LEFT, false),
		new KeyInfo(200, 120, 50, 40, NAVY, STYLE_PLAIN, 0, 0, NORTH, false)
	};

	// no indicators for panel type 6
	private static IndicatorInfo[] emptyIndicatorsF = new IndicatorInfo[0];

	// LEDs for panel type 6
	private static IndicatorInfo[] indicatorsMixed = new IndicatorInfo[]{
		new IndicatorInfo(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new IndicatorInfo(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new IndicatorInfo(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new IndicatorInfo(65, 100, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10, LEFT),
		new IndicatorInfo(25, 125, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10),
		new IndicatorInfo(160, 100, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10, LEFT)
	};

	// two round LEDs for panel type 9
	private static IndicatorInfo indicatorsPairSmall[] = {
		new IndicatorInfo(56, 130, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 10, 10),
		new IndicatorInfo(115, 130, 10, 10, DARK_RED_RGB, RED_RGB, 10, 10)
	};

	// labelled buttons for panel type 9
	private static KeyInfo[] labelledKeys = {
		new KeyInfo(105, 169, 0, 0, BLUE, STYLE_PLAIN, 0, 0, LEFT, true, KeyEvent.VK_F, "Feed"),
		new KeyInfo(44, 169, 0, 0, GREEN, STYLE_PLAIN, 0, 0, NORTH, false, KeyEvent.VK_O, "Pause"),
		new KeyInfo(103, 224, 0, 0, BLACK, STYLE_PLAIN, 1, 0, LEFT, false, KeyEvent.VK_ENTER, "Enter"),
		new KeyInfo(137, 224, 0, 0, BLACK, STYLE_PLAIN, 1, 0, LEFT, true, KeyEvent.VK_ESCAPE, "Cancel"),
		new KeyInfo(74, 219, 0, 0, BLACK, ARROW_RIGHT, 0, 0, NORTH, false, KeyEvent.VK_RIGHT, "Right"),
		new KeyInfo(45, 219, 0, 0, BLACK, ARROW_LEFT, 0, 0, LEFT, false, KeyEvent.VK_LEFT, "Left"),
		new KeyInfo(55, 208, 0, 0, BLACK, ARROW_UP, 0, 0, LEFT, false, KeyEvent.VK_UP, "Up"),
		new KeyInfo(56, 237, 0, 0, BLACK, ARROW_DOWN, 0, 0, LEFT, false, KeyEvent.VK_DOWN, "Down"),
		new KeyInfo(10, 224, 0, 0, BLACK, STYLE_PLAIN, 1, 0, NORTH, false, KeyEvent.VK_F2, "Menu")
	};

	// indicator for panel type 10
	private static IndicatorInfo[] indicatorSingleGreen = {
		new IndicatorInfo(49, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10)
	};

	// LEDs for panel type 10, gray when off
	private static IndicatorInfo[] indicatorsBottomRow = {
		new IndicatorInfo(118, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new IndicatorInfo(83, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new IndicatorInfo(83, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10),
		new IndicatorInfo(151, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new IndicatorInfo(15, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10, true)
	};

	// labelled buttons for panel type 10
	private static KeyInfo[] functionKeys = {
		new KeyInfo(95, 176, 71, 22, LIGHT_CYAN, STYLE_PLAIN, 0, 0, 10, true, KeyEvent.VK_F, "Feed"),
		new KeyInfo(13, 176, 71, 22, LIGHT_CYAN, STYLE_PLAIN, 0, 0, 10, false, KeyEvent.VK_O, "Line"),
		new KeyInfo(106, 228, 22, 22, LIGHT_CYAN, STYLE_PLAIN, 0, 0, 11, false, KeyEvent.VK_ENTER, "Enter"),
		new KeyInfo(142, 228, 22, 22, LIGHT_CYAN, STYLE_PLAIN, 0, 0, 11, true, KeyEvent.VK_ESCAPE, "Cancel"),
		new KeyInfo(82, 230, 18, 18, LIGHT_CYAN,  ARROW_RIGHT, 0, 0, 11, false, KeyEvent.VK_RIGHT, "Right"),
		new KeyInfo(43, 230, 18, 18, LIGHT_CYAN,  ARROW_LEFT, 0, 0, 11, false, KeyEvent.VK_LEFT, "Left"),
		new KeyInfo(61, 212, 18, 18, LIGHT_CYAN,  ARROW_UP, 0, 0, 11, false, KeyEvent.VK_UP, "Up"),
		new KeyInfo(61, 250, 18, 18, LIGHT_CYAN,  ARROW_DOWN, 0, 0, 11, false, KeyEvent.VK_DOWN, "Down"),
		new KeyInfo(13, 228, 22, 22, LIGHT_CYAN,  STYLE_PLAIN, 0, 0, 11, false, KeyEvent.VK_F2, "Function")
	};

	/**
	 * Return the button array for the specified panel type
	 *
	 * @param type panel type
	 * @param variant variant of panel type 0
	 *
	 * @return array of KeyInfo objects, or null if not found
	 */
	public static KeyInfo[] getButtonInfos(int type, int variant)
	{
		// Starts as null, so any type without a case, or a type-0 variant other than 0 or 1, falls
		// through to a null return. For example, getButtonInfos(11, 0) and getButtonInfos(0, 2)
		// both return null.
		KeyInfo[] buttons = null;

		// Only case 0 reads variant, so for types 1 to 10 every variant value returns the same
		// table.
		switch (type) {
			case 0:
				// Variant 0 gives sixteen entries whose last four sit at position 0,0. Variant 1
				// gives twelve larger keys.
				if (variant == 0)
					buttons = compactButtonsTop;
				else if (variant == 1) buttons = roundKeysTop;
				// There is no final else, so type 0 with any variant other than 0 or 1 leaves
				// buttons null.
				break;
			case 1:
				// Sixteen keys in two rows, at y 120 and y 170. Within each row the entries are
				// ordered by falling x, from 545 down to 80, and every entry passes LEFT as the
				// ninth argument.
				buttons = keysTopRow;
				break;
			case 2:
				buttons = keysBottomRow;
				break;
			case 3:
				// The first four entries are tall, narrow keys (15 by 35) passing RIGHT, stacked
				// at x 20 with y rising by 60. The rest follow the arrow-cluster pattern of the
				// other tables.
				buttons = arrowKeysLeft;
				break;
			case 4:
				// One of four tables (with wideButtonsTop, labelledKeys and functionKeys) whose
				// entries pass a KeyEvent code. This one and the last two also pass a label
				// string.
				buttons = menuButtons;
				break;
			case 5:
				// Arrows sit at indices 3 to 6 here (left, down, up, right), not 4, 5, 8 and 9.
				// Five of the sixteen entries have position 0,0.
				buttons = keypadButtons;
				break;
			case 6:
				// Seven entries that mix arrow and plain keys. Each has zeros in the seventh and
				// eighth arguments, and the ninth is LEFT or NORTH.
				buttons = navigationKeys;
				break;
			case 7:
				// Fifteen entries, one fewer than the sixteen-entry tables. Index 4 has zero
				// position, size and label dimensions, which leaves the up-arrow slot of the
				// common pattern empty.
				buttons = keysMiddleRow;
				break;
			case 8:
				// The first twelve entries carry key codes; the last four, at position 0,0, pass
				// none.
				buttons = wideButtonsTop;
				break;
			case 9:
				// Every entry passes zero width and height.
				buttons = labelledKeys;
				break;
			case 10:
				// The ninth argument is the literal 10 or 11 rather than a named constant. These
				// equal SwingConstants.LEADING and TRAILING, where other tables pass CENTER, LEFT,
				// RIGHT or NORTH.
				buttons = functionKeys;
				break;
			} // case

		// Returns the shared static array, not a copy, so changing an element alters the layout
		// seen by every later call for this type.
		return buttons;
	}

	/**
	 * Return the indicator array for the specified panel type
	 *
	 * @param type panel type
	 * @param variant variant of panel type 0
	 * @return array of IndicatorInfo objects, or null if not found
	 */
	public static IndicatorInfo[] getIndicatorInfos(int type, int variant)
	{
		// Null default. Type 9 has no case here, so getIndicatorInfos(9, v) returns null, while
		// getLedInfos(9, v) returns two LEDs.
		IndicatorInfo[] infos = null;

		// Same shape as the button lookup: variant matters only under case 0.
		switch (type)
		{
			case 0:
				// Variant 0 gives two 45 by 45 indicators; variant 1 gives a single 10 by 10 one.
				if (variant == 0)
					infos = indicatorsLarge;
				else if (variant == 1)
					infos = indicatorSingle;
				// Any other type-0 variant leaves infos null.
				break;
			case 1:
				// Types 1, 5 and 6 map to zero-length arrays rather than null, so a loop over the
				// result runs zero times instead of failing.
				infos = emptyIndicatorsA;
				break;
			case 2:
				infos = indicatorsRound;
				break;
			case 3:
				// A single 60 by 35 indicator.
				infos = indicatorWide;
				break;
			case 4:
				// Its last two arguments are 0, 0, unlike most indicator entries, which pass 50,
				// 15.
				infos = indicatorSingleTop;
				break;
			case 5:
				infos = emptyIndicatorsE;
				break;
			case 6:
				infos = emptyIndicatorsF;
				break;
			case 7:
				infos = indicatorsPair;
				break;
			case 8:
				infos = indicatorsRight;
				break;
			case 10:
				// Its first color is GRAY_RGB, the only packed value here that carries an alpha
				// byte.
				infos = indicatorSingleGreen;
				break;
		}

		// The shared static array is returned as is, with the same sharing as the button lookup.
		return infos;
	}

	/**
	 * Return the LED array for the specified panel type
	 *
	 * @param type panel type
	 * @param variant variant of panel type 0
	 * @return array of IndicatorInfo objects, or null if not found
	 */
	public static IndicatorInfo[] getLedInfos(int type, int variant)
	{
		// Null default. Type 8 has no case here, so getLedInfos(8, v) returns null even though
		// types 8's buttons and indicators are defined.
		IndicatorInfo[] infos = null;

		switch (type) {
			case 0:
				// Variant 0 gives four LEDs in a row at y 155, with x rising by 45 from 205 to
				// 340.
				if (variant == 0)
					infos = indicatorsRow;
				else if (variant == 1)
					infos = emptyIndicatorsC;
				// Variant values other than 0 and 1 leave infos null.
				break;
			case 1:
				// Six entries. Indices 2 and 3 have zero position and zero colors, and only the
				// last passes the extra boolean.
				infos = indicatorsLeftPanel;
				break;
			case 2:
				// The four LEDs all sit at y 15, but the array order by x is 155, 210, 100, 265,
				// so index order is not left-to-right order.
				infos = indicatorsTopRow;
				break;
			case 3:
				// Zero-length, like types 1, 5 and 6 in the indicator lookup.
				infos = emptyIndicatorsD;
				break;
			case 4:
				// A single 10 by 10 LED with zero label dimensions.
				infos = indicatorSmall;
				break;
			case 5:
				// Six LEDs: four at y 35 with x rising by 55 from 35 to 200, then two at y 120
				// under the first two.
				infos = indicatorsGrid;
				break;
			case 6:
				// The first three entries are zero-sized with red colors. Indices 3 and 5 pass
				// LEFT as an extra argument and index 4 does not.
				infos = indicatorsMixed;
				break;
			case 7:
				// Zero-length array, not null.
				infos = emptyIndicatorsB;
				break;
			case 9:
				// Two LEDs at y 130: green at x 56, then red at x 115.
				infos = indicatorsPairSmall;
				break;
			case 10:
				// Five LEDs with GRAY_RGB as the first color. Indices 1 and 2 share position
				// 83,138, one with red and one with green as the second color, and the last entry
				// passes the extra boolean.
				infos = indicatorsBottomRow;
				break;
			} // case

		// Returns the shared static array, so edits to its elements persist across calls.
		return infos;
	}

}

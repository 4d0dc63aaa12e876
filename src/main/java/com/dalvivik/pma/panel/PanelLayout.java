/*
 * Holds fixed tables of button and lamp specifications for a set of panel layouts and hands them
 * out by panel type number. Each table is a static array built once at class load.
 * ColoredButtonLayout entries carry a color, either a DIR_ arrow code or a KIND_ code, and in some
 * tables a KeyEvent key code and a label; most ComponentSpec entries pair a dimmer RGB value with
 * a brighter one. getButtons, getLamps and getIndicators each switch on the panel type, and only
 * type 0 looks at the variant. Each returns the stored array itself, or null when nothing matches.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/**
 * PanelLayout provides the details of the location and appearance of buttons on
 * a panel image
 *
 */
public class PanelLayout implements SwingConstants {

	// button directions
	public static final int DIR_RIGHT = 0;
	/**
	 * Direction codes run 0 to 3. The tables pass them in the same constructor argument that
	 * otherwise takes KIND_LABEL, so they must stay distinct from the KIND_ values below.
	 */
	public static final int DIR_LEFT = 1;
	public static final int DIR_UP = 2;
	public static final int DIR_DOWN = 3;

	// component kinds
	public static final int KIND_LABEL = 4;
	/**
	 * Kind codes start at 4, just past the last direction code, so one int argument can hold
	 * either a direction or a kind without the two overlapping.
	 */
	public static final int KIND_SPECIAL = 5;

	// common RGB colors
	public static final int GREEN_RGB = 0xff00;
	/**
	 * Hex RGB with no alpha byte: 0x8200 sets only the green channel, to 0x82 (130), as the dim
	 * partner of GREEN_RGB's 0xff. The lamp tables pass such pairs with the dim value first.
	 */
	public static final int DARK_GREEN_RGB = 0x8200;
	public static final int YELLOW_RGB = 0xffff00;
	/**
	 * 0x828200 sets red and green to 0x82 each, the dim partner of YELLOW_RGB, which has 0xff in
	 * both, in the OLIVE/YELLOW lamp pairs.
	 */
	public static final int OLIVE_RGB = 0x828200;
	public static final int RED_RGB = 0xff0000;
	/**
	 * Shifting 0x82 left by 16 puts it in the red byte, giving 0x820000, the dim partner of
	 * RED_RGB's 0xff0000.
	 */
	public static final int DARK_RED_RGB = (0x82 << 16);
	/**
	 * Color.getRGB includes the alpha byte, so for opaque gray this value has 0xff in its top
	 * eight bits and is negative as an int, unlike the literal values above, whose top byte is
	 * zero. Compare these ints with that in mind.
	 */
	public static final int GRAY_RGB = Color.GRAY.getRGB();

	// common colors
	public static final Color PURE_GREEN_COLOR = new Color(GREEN_RGB);
	/**
	 * new Color(int) reads only the low 24 bits as red, green and blue and makes the color fully
	 * opaque.
	 */
	public static final Color YELLOW_COLOR = new Color(YELLOW_RGB);
	public static final Color BLUE_COLOR = Color.blue;
	public static final Color BLACK_COLOR = Color.black;
	public static final Color LIGHT_CYAN_COLOR = new Color(233, 255, 255);
	public static final Color BRIGHT_GREEN_COLOR = new Color(0, 190, 35);
	public static final Color AMBER_COLOR = new Color(255, 216, 0);
	public static final Color NAVY_COLOR = new Color(0, 50, 172);
	public static final Color AQUA_COLOR = new Color(115, 247, 202);


	/**
	 * Sixteen entries: four labels, then an arrow cluster at indexes 4 to 9 in the order DIR_UP,
	 * DIR_LEFT, label, label, DIR_DOWN, DIR_RIGHT, then two labels and four entries at 0,0. As the
	 * trailing comments show, the DIR_LEFT entry is the right arrow and carries VK_RIGHT, while
	 * DIR_RIGHT carries VK_LEFT. The first twelve entries carry key codes and the last four do
	 * not.
	 */
	private static ColoredButtonLayout[] MENU_BUTTONS = {
		// row x4
		new ColoredButtonLayout(200, 130, 37, 22, AQUA_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_O),
		new ColoredButtonLayout(250, 130, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_F),
		new ColoredButtonLayout(300, 130, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_V),
		new ColoredButtonLayout(350, 130, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_ESCAPE),

		// arrow cluster
		new ColoredButtonLayout(48, 61, 47, 25, BLUE_COLOR, DIR_UP, 35, 12, 0, false, KeyEvent.VK_UP),	// up arrow
		new ColoredButtonLayout(82, 73, 25, 47, BLUE_COLOR, DIR_LEFT, 35, 15, 0, true, KeyEvent.VK_RIGHT),	// right arrow
		new ColoredButtonLayout(130, 35, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_T),
		new ColoredButtonLayout(130, 70, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_C),
		new ColoredButtonLayout(48, 107, 47, 25, BLUE_COLOR, DIR_DOWN, 35, 15, 0, false, KeyEvent.VK_DOWN),   // down arrow
		new ColoredButtonLayout(36, 73, 25, 47, BLUE_COLOR, DIR_RIGHT, 35, 15, 0, true, KeyEvent.VK_LEFT),	// left arrow

		new ColoredButtonLayout(130, 140, 37, 22, BLACK_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_ENTER),
		new ColoredButtonLayout(130, 105, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false, KeyEvent.VK_J),

		new ColoredButtonLayout(0, 0, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false),
		new ColoredButtonLayout(0, 0, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false),
		new ColoredButtonLayout(0, 0, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false),
		new ColoredButtonLayout(0, 0, 37, 22, BLUE_COLOR, KIND_LABEL, 60, 12, 0, false)
	};


	/**
	 * Same sixteen-slot order as MENU_BUTTONS, with the cluster again at indexes 4 to 9 and four
	 * entries at 0,0 at the end. No entry has a key code, so all of them use the shorter
	 * constructor. getButtons(0, 0) returns this table.
	 */
	private static ColoredButtonLayout[] BYTE_BUTTONS = {
			// row x4
			new ColoredButtonLayout(380, 155, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(440, 155, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(500, 155, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(560, 155, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			// arrow cluster
			new ColoredButtonLayout(48, 48, 24, 24, BLUE_COLOR, DIR_UP, 35, 15, 0, false),
			new ColoredButtonLayout(80, 90, 24, 24, BLUE_COLOR, DIR_LEFT, 35, 15, 0, true),
			new ColoredButtonLayout(130, 35, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(130, 75, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(48, 132, 24, 24, BLUE_COLOR, DIR_DOWN, 35, 15, 0, false),
			new ColoredButtonLayout(16, 90, 24, 24, BLUE_COLOR, DIR_RIGHT, 35, 15, 0, true),
			// bottom x2
			new ColoredButtonLayout(130, 155, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(130, 115, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),

			new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false)
	};


	/**
	 * The two entries differ only in the second argument, 65 against 105. getLamps(8, v) returns
	 * this table for any v.
	 */
	private static ComponentSpec[] LONG_LAMPS = {
		new ComponentSpec(400, 65, 45, 30, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(400, 105, 45, 30, OLIVE_RGB, YELLOW_RGB, 50, 15),
	};

	/**
	 * Returned by getLamps(0, 0). The two entries differ only in the first argument, 380 against
	 * 475.
	 */
	private static ComponentSpec[] BIG_LAMPS = {
		new ComponentSpec(380, 30, 45, 45, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(475, 30, 45, 45, OLIVE_RGB, YELLOW_RGB, 50, 15),
	};

	/**
	 * Four entries spaced 45 apart in the first argument (205, 250, 295, 340). getIndicators(0, 0)
	 * returns them.
	 */
	private static ComponentSpec[] SMALL_LAMPS_A = {
		new ComponentSpec(205, 155, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(250, 155, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(295, 155, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(340, 155, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
	};

	/**
	 * Two rows of eight, the upper at second argument 120 and the lower at 170. Each row is listed
	 * from the largest first argument (545) down to the smallest (80). Index 1 is green, index 7
	 * black, index 9 yellow and all others blue. getButtons(1, v) returns this table for any v.
	 */
	private static ColoredButtonLayout[] TRY_BUTTONS = {
		// upper row x8
		new ColoredButtonLayout(545, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(460, 120, 55, 15, PURE_GREEN_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(400, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(340, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(280, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(200, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(140, 120, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(80, 120, 55, 15, BLACK_COLOR, KIND_LABEL, 53, 15, 2, false),

		// lower row x8
		new ColoredButtonLayout(545, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(460, 170, 55, 15, YELLOW_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(400, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(340, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(280, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(200, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(140, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false),
		new ColoredButtonLayout(80, 170, 55, 15, BLUE_COLOR, KIND_LABEL, 53, 15, 2, false)
	};


	/**
	 * A zero-length array rather than null, so callers of getLamps(1, v) can loop without a null
	 * check. getLamps still returns null for types it does not match.
	 */
	private static ComponentSpec[] EMPTY_LAMPS = {};


	/**
	 * Six entries returned by getIndicators(1, v). Indexes 2 and 3 sit at 0,0 with both colors 0
	 * and only hold those slots. Index 4 uses the red pair plus a trailing true. Index 5 has the
	 * smallest second argument (15) although it is listed last.
	 */
	private static ComponentSpec[] LEFT_LAMPS = {
		new ComponentSpec(15, 40, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15),
		new ComponentSpec(15, 65, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15),
		new ComponentSpec(0, 0, 20, 9, 0, 0, 50, 15),
		new ComponentSpec(0, 0, 20, 9, 0, 0, 50, 15),
		new ComponentSpec(15, 140, 20, 9, DARK_RED_RGB, RED_RGB, 50, 15, true),
		new ComponentSpec(15, 15, 20, 9, DARK_GREEN_RGB, GREEN_RGB, 50, 15),
	};


	/**
	 * Fifteen entries, not listed in order of position, and most share second argument 140. Index
	 * 4 is zero in all its numeric arguments, leaving that index as an empty slot. Index 1 is
	 * green, index 7 black and index 9 yellow. getButtons(7, v) returns this table.
	 */
	private static ColoredButtonLayout[] SCREEN_BUTTONS = {
			new ColoredButtonLayout(305, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(410, 140, 37, 22, PURE_GREEN_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(215, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(125, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(0, 0, 0, 0, BLUE_COLOR, KIND_LABEL, 0, 0, 0, false),
			new ColoredButtonLayout(60, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(60, 39, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(15, 39, 37, 22, BLACK_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(350, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(410, 90, 37, 22, YELLOW_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(260, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(170, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(15, 90, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(15, 140, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false),
			new ColoredButtonLayout(60, 90, 37, 22, BLUE_COLOR, KIND_LABEL, 50, 12, 0, false)

	};


	/**
	 * Both entries are identical, so the two lamp indexes share one spot and one color pair.
	 * getLamps(7, v) returns this table.
	 */
	private static ComponentSpec[] SELECT_LAMPS = {
		new ComponentSpec(405, 25, 45, 30, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(405, 25, 45, 30, OLIVE_RGB, YELLOW_RGB, 50, 15),
	};


	/**
	 * Four entries at second argument 35, then two at 120, with first arguments stepping by 55.
	 * The last argument is 12 here, not the 15 used by most lamp tables. getIndicators(5, v)
	 * returns this table.
	 */
	private static ComponentSpec[] SCREEN_LAMPS = {
		new ComponentSpec(35, 35, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
		new ComponentSpec(90, 35, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
		new ComponentSpec(145, 35, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
		new ComponentSpec(200, 35, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
		new ComponentSpec(35, 120, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
		new ComponentSpec(90, 120, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 12),
	};


	/**
	 * Empty indicator set for getIndicators(7, v), which is again different from the null returned
	 * for unmatched types.
	 */
	private static ComponentSpec[] EMPTY_INDICATORS = {};


	/**
	 * Sixteen entries in the same index order as MENU_BUTTONS. Four labels share second argument
	 * 150, and the arrow entries of the cluster at indexes 4 to 9 use first arguments 450 to 530.
	 * One label follows for each of the upper and lower rows, then four entries at 0,0. The
	 * seventh argument is 70 here rather than 60. getButtons(2, v) returns this table.
	 */
	private static ColoredButtonLayout[] OPERATOR_BUTTONS = {
		// row x4
		new ColoredButtonLayout(50, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(120, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(190, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(380, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		// right arrow cluster
		new ColoredButtonLayout(490, 85, 25, 25, BLUE_COLOR, DIR_UP, 35, 15, 0, false),	// up arrow
		new ColoredButtonLayout(530, 120, 25, 25, BLUE_COLOR, DIR_LEFT, 35, 15, 0, true),	// right arrow
		new ColoredButtonLayout(380, 95, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(260, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(490, 155, 25, 25, BLUE_COLOR, DIR_DOWN, 35, 15, 0, false),   // down arrow
		new ColoredButtonLayout(450, 120, 25, 25, BLUE_COLOR, DIR_RIGHT, 35, 15, 0, true),	// left arrow
		// upper row
		new ColoredButtonLayout(325, 95, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		// lower row
		new ColoredButtonLayout(325, 150, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),

		new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false),
		new ColoredButtonLayout(0, 0, 35, 15, BLUE_COLOR, KIND_LABEL, 70, 15, 0, false)

	};


	/**
	 * The first entry has the larger first argument (100) and the second has the smaller (60), so
	 * index order runs opposite to that value. getLamps(2, v) returns this table.
	 */
	private static ComponentSpec[] ROUND_LAMPS = {
		new ComponentSpec(100, 20, 36, 36, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(60, 20, 36, 36, OLIVE_RGB, YELLOW_RGB, 50, 15)
	};


	/**
	 * Four entries sharing second argument 15, with first arguments 155, 210, 100 and 265, so
	 * index order is not sorted by that value. getIndicators(2, v) returns this table.
	 */
	private static ComponentSpec[] TOP_LAMPS = {
		new ComponentSpec(155, 15, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(210, 15, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(100, 15, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15),
		new ComponentSpec(265, 15, 20, 9, OLIVE_RGB, YELLOW_RGB, 50, 15)
	};


	/**
	 * Twelve light cyan entries: four bottom labels 60 apart, then a top row. Indexes 4 to 9
	 * follow the DIR_UP, DIR_LEFT, label, label, DIR_DOWN, DIR_RIGHT order shared with
	 * MENU_BUTTONS, although their first arguments (320, 270, 420, 470, 370, 220) are unsorted.
	 * getButtons(0, 1) returns this table.
	 */
	private static ColoredButtonLayout[] CHART_BUTTONS = {
		// bottom row x4
		new ColoredButtonLayout(310, 132, 60, 55, LIGHT_CYAN_COLOR, KIND_LABEL, 50, 15, 0, false),
		new ColoredButtonLayout(370, 132, 60, 55, LIGHT_CYAN_COLOR, KIND_LABEL, 50, 15, 0, false),
		new ColoredButtonLayout(430, 132, 60, 55, LIGHT_CYAN_COLOR, KIND_LABEL, 50, 15, 0, false),
		new ColoredButtonLayout(490, 132, 60, 55, LIGHT_CYAN_COLOR, KIND_LABEL, 50, 15, 0, false),
		// top row
		new ColoredButtonLayout(320, 35, 50, 50, LIGHT_CYAN_COLOR, DIR_UP, 40, 15, 0, false),
		new ColoredButtonLayout(270, 35, 50, 50, LIGHT_CYAN_COLOR, DIR_LEFT, 40, 15, 0, true),
		new ColoredButtonLayout(420, 35, 50, 50, LIGHT_CYAN_COLOR, KIND_LABEL, 40, 15, 0, false),
		new ColoredButtonLayout(470, 35, 50, 50, LIGHT_CYAN_COLOR, KIND_LABEL, 40, 15, 0, false),
		new ColoredButtonLayout(370, 35, 50, 50, LIGHT_CYAN_COLOR, DIR_DOWN, 40, 15, 0, false),
		new ColoredButtonLayout(220, 35, 50, 50, LIGHT_CYAN_COLOR, DIR_RIGHT, 40, 15, 0, true),
		new ColoredButtonLayout(570, 35, 50, 50, LIGHT_CYAN_COLOR, KIND_LABEL, 40, 15, 0, false),
		new ColoredButtonLayout(520, 35, 50, 50, LIGHT_CYAN_COLOR, KIND_LABEL, 40, 15, 0, false)
	};


	/**
	 * getLamps(0, 1) returns this single-entry array.
	 */
	private static ComponentSpec[] SINGLE_LAMP = {
		new ComponentSpec(75, 150, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 50, 15)
	};


	/**
	 * getIndicators(0, 1) returns this empty array, so variant 1 of type 0 has no indicators but
	 * still gets a non-null result.
	 */
	private static ComponentSpec[] EMPTY_LAMPS_B = {};


	// vertical
	private static ColoredButtonLayout[] NAV_BUTTONS = {
		new ColoredButtonLayout(20, 100, 15, 35, BLUE_COLOR, KIND_LABEL, 60, 10, SwingConstants.RIGHT, false),
		new ColoredButtonLayout(20, 160, 15, 35, BLUE_COLOR, KIND_LABEL, 60, 10, SwingConstants.RIGHT, false),
		new ColoredButtonLayout(20, 220, 15, 35, BLUE_COLOR, KIND_LABEL, 60, 10, SwingConstants.RIGHT, false),
		new ColoredButtonLayout(20, 280, 15, 35, BLUE_COLOR, KIND_LABEL, 60, 10, SwingConstants.RIGHT, false),

		new ColoredButtonLayout(55, 375, 24, 24, BLUE_COLOR, DIR_UP, 35, 15, 0, false),
		new ColoredButtonLayout(90, 415, 24, 24, BLUE_COLOR, DIR_LEFT, 35, 15, 0, true),

		new ColoredButtonLayout(140, 360, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(140, 400, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),

		new ColoredButtonLayout(55, 450, 24, 24, BLUE_COLOR, DIR_DOWN, 35, 15, 0, false),
		new ColoredButtonLayout(20, 415, 24, 24, BLUE_COLOR, DIR_RIGHT, 35, 15, 0, true),
		new ColoredButtonLayout(140, 480, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(140, 440, 35, 15, BLUE_COLOR, KIND_LABEL, 60, 15, 0, false)
	};


	/**
	 * The only lamp for panel type 3, returned by getLamps(3, v).
	 */
	private static ComponentSpec[] WIDE_LAMP = {
		new ComponentSpec(110, 100, 60, 35, OLIVE_RGB, YELLOW_RGB, 50, 15)
	};

	/**
	 * Zero-length indicator list returned by getIndicators(3, v).
	 */
	private static ComponentSpec[] EMPTY_LAMPS_C = {};


	/**
	 * Three values stepping by 60: 60, 120 and 180.
	 */
	public static final int ROW_ONE_Y = 60;
	public static final int ROW_TWO_Y = 120;
	public static final int ROW_THREE_Y = 180;

	/**
	 * Seven entries, each with a key code and a display label, and each with seventh and eighth
	 * arguments 0. Every entry passes SwingConstants.LEFT as the ninth argument. Only the VK_LEFT
	 * and VK_RIGHT entries pass true. getButtons(4, v) returns this table.
	 */
	private static ColoredButtonLayout[] MENU_KEYS = {
			new ColoredButtonLayout(39, 250, 42, 21, BLACK_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, false, KeyEvent.VK_F2, "Menu"),
			new ColoredButtonLayout(99, 250, 42, 21, BLACK_COLOR, KIND_LABEL, 0, 0,  SwingConstants.LEFT, false, KeyEvent.VK_DOWN, "Cancel/Down"),
			new ColoredButtonLayout(159, 250, 42, 21, BLACK_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, false, KeyEvent.VK_ENTER, "Enter"),
			new ColoredButtonLayout(37, 180, 46, 23, BLUE_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, true, KeyEvent.VK_LEFT, "Minus/Previous"),
			new ColoredButtonLayout(157, 180, 46, 23, BLUE_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, true, KeyEvent.VK_RIGHT, "Plus/Next"),
			new ColoredButtonLayout(97, 180, 46, 23, BLUE_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, false, KeyEvent.VK_UP, "Up/Feed"),
			new ColoredButtonLayout(97, 18, 46, 23, BLUE_COLOR, KIND_LABEL, 0, 0, SwingConstants.LEFT, false, KeyEvent.VK_O, "Pause")
	};

	/**
	 * Returned by getLamps(4, v) whatever its name says. Its last two arguments are 0, where most
	 * lamp tables use 50 and 15.
	 */
	private static ComponentSpec[] STATUS_LAMP_UNUSED_PLACEHOLDER = {
		 new ComponentSpec(200, 317, 20, 10, OLIVE_RGB, YELLOW_RGB, 0, 0),
	};

	/**
	 * getIndicators(4, v) returns this one-entry array. Like the entry above, it ends in 0, 0.
	 */
	private static ComponentSpec[] SIDE_LAMP = {
		 new ComponentSpec(55, 235, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 0, 0),
	};


	/**
	 * Sixteen entries whose arrow entries sit at indexes 3 to 6 in the order DIR_LEFT, DIR_DOWN,
	 * DIR_UP, DIR_RIGHT, unlike the 4-to-9 cluster of MENU_BUTTONS. Indexes 0, 1, 2, 8 and 15 are
	 * at 0,0. Indexes 7 and 14 are bright green and index 13 is amber. getButtons(5, v) returns
	 * this table.
	 */
	private static ColoredButtonLayout[] ARROW_BUTTONS = {
		new ColoredButtonLayout(0, 0, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(0, 0, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(0, 0, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(460, 116, 40, 35, NAVY_COLOR, DIR_LEFT, 35, 15, 0, true),
		new ColoredButtonLayout(411, 155, 38, 40, NAVY_COLOR, DIR_DOWN, 35, 15, 0, false),	// down arrow
		new ColoredButtonLayout(411, 74, 38, 40, NAVY_COLOR, DIR_UP, 35, 15, 0, false),		// up arrow
		new ColoredButtonLayout(360, 116, 40, 35, NAVY_COLOR, DIR_RIGHT, 35, 15, 0, true),
		new ColoredButtonLayout(307, 155, 50, 35, BRIGHT_GREEN_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(0, 0, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(252, 155, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(252, 92, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(185, 155, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(130, 155, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(75, 155, 50, 35, AMBER_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(20, 155, 50, 35, BRIGHT_GREEN_COLOR, KIND_LABEL, 60, 15, 0, false),
		new ColoredButtonLayout(0, 0, 50, 35, NAVY_COLOR, KIND_LABEL, 60, 15, 0, false),
	};


	/**
	 * Empty lamp set for getLamps(5, v).
	 */
	private static ComponentSpec[] EMPTY_LAMPS_D = {};


	/**
	 * Seven navy entries with seventh and eighth arguments 0. The ninth argument is 2 for the four
	 * arrow entries and 1 for the three labels, and only DIR_RIGHT and DIR_LEFT pass true.
	 * getButtons(6, v) returns this table.
	 */
	private static ColoredButtonLayout[] MODE_BUTTONS = {
		new ColoredButtonLayout(20, 175, 50, 40, NAVY_COLOR, DIR_RIGHT, 0, 0, 2, true),
		new ColoredButtonLayout(110, 120, 80, 40, NAVY_COLOR, KIND_LABEL, 0, 0, 1, false),
		new ColoredButtonLayout(142, 170, 40, 50, NAVY_COLOR, DIR_DOWN, 0, 0, 2, false),
		new ColoredButtonLayout(200, 175, 50, 40, NAVY_COLOR, DIR_LEFT, 0, 0, 2, true),
		new ColoredButtonLayout(20, 120, 80, 40, NAVY_COLOR, KIND_LABEL, 0, 0, 1, false),
		new ColoredButtonLayout(85, 170, 40, 50, NAVY_COLOR, DIR_UP, 0, 0, 2, false),
		new ColoredButtonLayout(200, 120, 50, 40, NAVY_COLOR, KIND_LABEL, 0, 0, 1, false),
	};


	/**
	 * Empty lamp set for getLamps(6, v).
	 */
	private static ComponentSpec[] EMPTY_LAMPS_E = {};

	/**
	 * Indexes 0 to 2 are zero in every numeric argument except the red color pair, so they only
	 * hold those slots. Indexes 3 to 5 use the green pair; 3 and 5 add a trailing 2 that index 4
	 * leaves out. getIndicators(6, v) returns this table.
	 */
	private static ComponentSpec[] STATUS_LAMPS = {
		new ComponentSpec(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new ComponentSpec(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new ComponentSpec(0, 0, 0, 0, DARK_RED_RGB, RED_RGB, 0, 0),
		new ComponentSpec(65, 100, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10, 2),
		new ComponentSpec(25, 125, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10),
		new ComponentSpec(160, 100, 15, 10, DARK_GREEN_RGB, GREEN_RGB, 60, 10, 2)
	};


	/**
	 * getIndicators(9, v) returns these two entries. Their seventh and eighth arguments are 10 and
	 * 10.
	 */
	private static ComponentSpec[] DOT_LAMPS = {
		new ComponentSpec(56, 130, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 10, 10),
		new ComponentSpec(115, 130, 10, 10, DARK_GREEN_RGB, GREEN_RGB, 10, 10)
	};


	/**
	 * Nine entries with the same key codes in the same order as FUNCTION_BUTTONS (F, O, ENTER,
	 * ESCAPE, RIGHT, LEFT, UP, DOWN, F2), but with third and fourth arguments 0 and some different
	 * labels. Here DIR_RIGHT carries VK_RIGHT, so the crosswise pairing of MENU_BUTTONS does not
	 * hold. getButtons(9, v) returns this table.
	 */
	private static ColoredButtonLayout[] FEED_BUTTONS = {
		new ColoredButtonLayout(105, 169, 0, 0, BLUE_COLOR, KIND_LABEL, 0, 0, 2, true, KeyEvent.VK_F, "Feed"),
		new ColoredButtonLayout(44, 169, 0, 0, PURE_GREEN_COLOR, KIND_LABEL, 0, 0, 1, false, KeyEvent.VK_O, "Pause"),
		new ColoredButtonLayout(103, 224, 0, 0, BLACK_COLOR, KIND_LABEL, 1, 0, 2, false, KeyEvent.VK_ENTER, "Enter"),
		new ColoredButtonLayout(137, 224, 0, 0, BLACK_COLOR, KIND_LABEL, 1, 0, 2, true, KeyEvent.VK_ESCAPE, "Cancel"),
		new ColoredButtonLayout(74, 219, 0, 0, BLACK_COLOR, DIR_RIGHT, 0, 0, 1, false, KeyEvent.VK_RIGHT, "Right"),
		new ColoredButtonLayout(45, 219, 0, 0, BLACK_COLOR, DIR_LEFT, 0, 0, 2, false, KeyEvent.VK_LEFT, "Left"),
		new ColoredButtonLayout(55, 208, 0, 0, BLACK_COLOR, DIR_UP, 0, 0, 2, false, KeyEvent.VK_UP, "Up"),
		new ColoredButtonLayout(56, 237, 0, 0, BLACK_COLOR, DIR_DOWN, 0, 0, 2, false, KeyEvent.VK_DOWN, "Down"),
		new ColoredButtonLayout(10, 224, 0, 0, BLACK_COLOR, KIND_LABEL, 1, 0, 1, false, KeyEvent.VK_F2, "Menu")
	};


	/**
	 * Gray takes the first color slot, where the other tables use a dim shade, and GRAY_RGB
	 * carries the alpha byte. getLamps(10, v) returns this table.
	 */
	private static ComponentSpec[] SMALL_LAMP = {
		new ComponentSpec(49, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10)
	};


	/**
	 * Indexes 1 and 2 share the same position, one with the red pair and one with the green pair.
	 * Index 4 adds a trailing true. getIndicators(10, v) returns this table.
	 */
	private static ComponentSpec[] LED_LAMPS = {
		new ComponentSpec(118, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new ComponentSpec(83, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new ComponentSpec(83, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10),
		new ComponentSpec(151, 138, 10, 10, GRAY_RGB, RED_RGB, 10, 10),
		new ComponentSpec(15, 138, 10, 10, GRAY_RGB, GREEN_RGB, 10, 10, true)
	};


	/**
	 * Nine light cyan entries that match FEED_BUTTONS key for key. The ninth argument is 10 for
	 * the first two entries and 11 for the rest. getButtons(10, v) returns this table.
	 */
	private static ColoredButtonLayout[] FUNCTION_BUTTONS = {
		new ColoredButtonLayout(95, 176, 71, 22, LIGHT_CYAN_COLOR, KIND_LABEL, 0, 0, 10, true, KeyEvent.VK_F, "Feed"),
		new ColoredButtonLayout(13, 176, 71, 22, LIGHT_CYAN_COLOR, KIND_LABEL, 0, 0, 10, false, KeyEvent.VK_O, "Line"),
		new ColoredButtonLayout(106, 228, 22, 22, LIGHT_CYAN_COLOR, KIND_LABEL, 0, 0, 11, false, KeyEvent.VK_ENTER, "Enter"),
		new ColoredButtonLayout(142, 228, 22, 22, LIGHT_CYAN_COLOR, KIND_LABEL, 0, 0, 11, true, KeyEvent.VK_ESCAPE, "Cancel"),
		new ColoredButtonLayout(82, 230, 18, 18, LIGHT_CYAN_COLOR, DIR_RIGHT, 0, 0, 11, false, KeyEvent.VK_RIGHT, "Right"),
		new ColoredButtonLayout(43, 230, 18, 18, LIGHT_CYAN_COLOR, DIR_LEFT, 0, 0, 11, false, KeyEvent.VK_LEFT, "Left"),
		new ColoredButtonLayout(61, 212, 18, 18, LIGHT_CYAN_COLOR, DIR_UP, 0, 0, 11, false, KeyEvent.VK_UP, "Up"),
		new ColoredButtonLayout(61, 250, 18, 18, LIGHT_CYAN_COLOR, DIR_DOWN, 0, 0, 11, false, KeyEvent.VK_DOWN, "Down"),
		new ColoredButtonLayout(13, 228, 22, 22, LIGHT_CYAN_COLOR, KIND_LABEL, 0, 0, 11, false, KeyEvent.VK_F2, "Function"),
	};


	/**
	 * get the buttons specs for this panel type.
	 *
	 * @param panelType the panel type
	 * @param variant the panel variation
	 *
	 * @return array or null
	 */
	public static ColoredButtonLayout[] getButtons(int panelType, int variant) {

		// Stays null unless a case below assigns it. An unknown panel type, or type 0 with a
		// variant other than 0 or 1, therefore returns null.
		ColoredButtonLayout[] buttons = null;

		switch (panelType) {

		case 0:
			// Type 0 is the only type whose result depends on the variant: 0 gives BYTE_BUTTONS
			// and 1 gives CHART_BUTTONS. getButtons(0, 2), for example, fails both tests and
			// returns null.
			if (variant == 0) {
				buttons = BYTE_BUTTONS;
			} else if (variant == 1) {
				buttons = CHART_BUTTONS;
			}
			break;

		case 1:
			// From this case on the variant is ignored, so getButtons(1, 0) and getButtons(1, 5)
			// both return TRY_BUTTONS.
			buttons = TRY_BUTTONS;
			break;

		case 2:
			buttons = OPERATOR_BUTTONS;
			break;

		case 3:
			buttons = NAV_BUTTONS;
			break;

		case 4:
			buttons = MENU_KEYS;
			break;

		case 5:
			buttons = ARROW_BUTTONS;
			break;

		case 6:
			buttons = MODE_BUTTONS;
			break;

		case 7:
			buttons = SCREEN_BUTTONS;
			break;

		case 8:
			buttons = MENU_BUTTONS;
			break;

		case 9:
			buttons = FEED_BUTTONS;
			break;

		case 10:
			buttons = FUNCTION_BUTTONS;
			break;
		}

		// Returns the shared static array itself, not a copy. A caller that writes into it changes
		// what every later call returns for that type.
		return buttons;

	} // end method getButtons


	/**
	 * get the lamps specs for this panel type.
	 *
	 * @param panelType the panel type
	 * @param variant the panel variation
	 *
	 * @return array or null
	 */
	public static ComponentSpec[] getLamps(int panelType, int variant) {

		// Null by default. Types with no case below return null, including 9, which getButtons and
		// getIndicators do map. Types 1, 5 and 6 return zero-length arrays, so callers must handle
		// both null and empty.
		ComponentSpec[] lamps = null;

		switch (panelType) {

		case 0:
			// As in getButtons, only type 0 reads the variant. getLamps(0, 0) gives BIG_LAMPS,
			// getLamps(0, 1) gives SINGLE_LAMP, and any other variant gives null.
			if (variant == 0) {
				lamps = BIG_LAMPS;
			} else if (variant == 1) {
				lamps = SINGLE_LAMP;
			}
			break;

		case 1:
			lamps = EMPTY_LAMPS;
			break;

		case 2:
			lamps = ROUND_LAMPS;
			break;

		case 3:
			lamps = WIDE_LAMP;
			break;

		case 4:
			lamps = STATUS_LAMP_UNUSED_PLACEHOLDER;
			break;

		case 5:
			lamps = EMPTY_LAMPS_D;
			break;

		case 6:
			lamps = EMPTY_LAMPS_E;
			break;

		case 7:
			lamps = SELECT_LAMPS;
			break;

		case 8:
			lamps = LONG_LAMPS;
			break;

		case 10:
			lamps = SMALL_LAMP;
			break;
		}

		// The stored array is returned directly, so changes a caller makes to it persist for later
		// calls.
		return lamps;

	} // end method getLamps


	/**
	 * get the indicator specs for this panel type.
	 *
	 * @param panelType the panel type
	 * @param variant the panel variation
	 *
	 * @return array or null
	 */
	public static ComponentSpec[] getIndicators(int panelType, int variant) {

		// Null unless matched. There is no case 8, so getIndicators(8, v) returns null even though
		// getButtons and getLamps give type 8 arrays. Types 3 and 7 return empty arrays instead.
		ComponentSpec[] indicators = null;

		switch (panelType) {

		case 0:
			// getIndicators(0, 0) gives SMALL_LAMPS_A and getIndicators(0, 1) gives the empty
			// EMPTY_LAMPS_B. Other variants of type 0 return null.
			if (variant == 0) {
				indicators = SMALL_LAMPS_A;
			} else if (variant == 1) {
				indicators = EMPTY_LAMPS_B;
			}
			break;
		case 1:
			indicators = LEFT_LAMPS;
			break;
		case 2:
			indicators = TOP_LAMPS;
			break;
		case 3:
			indicators = EMPTY_LAMPS_C;
			break;
		case 4:
			indicators = SIDE_LAMP;
			break;
		case 5:
			indicators = SCREEN_LAMPS;
			break;
		case 6:
			indicators = STATUS_LAMPS;
			break;
		case 7:
			indicators = EMPTY_INDICATORS;
			break;
		case 9:
			indicators = DOT_LAMPS;
			break;
		case 10:
			indicators = LED_LAMPS;
			break;
		}

		// Like the other two lookups, this hands back the shared array rather than a copy.
		return indicators;

	} // end method getIndicators


} // end class PanelLayout

/*
 * Holds fixed, hand-placed layout tables for several control panels and hands them out by panel
 * type. Each type maps to up to three arrays: button layouts from getButtonDefs, lamp layouts from
 * getLampDefs and indicator layouts from getIndicatorDefs. The three switches share the same type
 * codes, KEY_MAIN to KEY_SCROLL and then the bare numbers 6, 7 and 8, and only KEY_MAIN looks at
 * the variant argument. Every array is built once when the class loads, and the getters return
 * those same array objects, so all callers share them. An unknown type code yields null rather
 * than an empty array.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.SwingConstants;

public class ControlLayouts implements SwingConstants {

	/**
	 * Panel type codes passed as the type argument of the getters below; the switches also handle
	 * the bare numbers 6, 7 and 8, which have no named constant.
	 */
	public static final int KEY_MAIN = 0;
	public static final int KEY_NEW = 1;
	public static final int KEY_ALT = 2;
	public static final int KEY_CODE = 3;
	public static final int KEY_TEXT = 4;
	public static final int KEY_SCROLL = 5;

	/**
	 * These are packed 0xRRGGBB values as read by java.awt.Color(int), so GREEN_RGB is red 0,
	 * green 255, blue 0. Each DIM_ value keeps the same hue with 0x82 (130) in every lit channel,
	 * and the lamp tables pass them as a dim value followed by its bright counterpart.
	 */
	public static final int GREEN_RGB = 0xff00;
	public static final int DIM_GREEN_RGB = 0x8200;

	public static final int YELLOW_RGB = 0xffff00;
	public static final int DIM_YELLOW_RGB = 0x828200;

	public static final int RED_RGB = 0xff0000;
	public static final int DIM_RED_RGB = 0x820000;

	/**
	 * Color objects built from the bright ints above, used as button colours in the tables.
	 */
	public static final Color GREEN = new Color(GREEN_RGB);
	public static final Color YELLOW = new Color(YELLOW_RGB);

	public static final Color BLUE = Color.blue;
	public static final Color BLACK = Color.black;
	/**
	 * The three-argument Color constructor takes red, green and blue from 0 to 255 each, so
	 * LIGHT_CYAN is 233, 255, 255.
	 */
	public static final Color LIGHT_CYAN = new Color(0xe9, 0xff, 0xff);
	public static final Color DARK_GREEN = new Color(0x00, 0xbe, 0x23);
	public static final Color GOLD = new Color(0xff, 0xd8, 0x00);
	public static final Color NAVY = new Color(0x00, 0x32, 0xac);
	public static final Color AQUAMARINE = new Color(0x73, 0xf7, 0xca);

	/**
	 * Button table for type 8. Entries are positional: inserting or removing one shifts the index
	 * of every later entry, and the last four at 0, 0 still hold their slots.
	 */
	private static ColoredButtonLayout[] MENU_BUTTONS = {
			new ColoredButtonLayout(200, 130, 37, 22, AQUAMARINE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(250, 130, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(300, 130, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(350, 130, 37, 22, BLUE, 4, 60, 12, 0, false),

			new ColoredButtonLayout(48, 61, 47, 25, BLUE, 2, 35, 12, 0, false),
			new ColoredButtonLayout(82, 73, 25, 47, BLUE, 1, 35, 15, 0, true),
			new ColoredButtonLayout(130, 35, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(130, 70, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(48, 107, 47, 25, BLUE, 3, 35, 15, 0, false),
			new ColoredButtonLayout(36, 73, 25, 47, BLUE, 0, 35, 15, 0, true),

			new ColoredButtonLayout(130, 140, 37, 22, BLACK, 4, 60, 12, 0, false),
			new ColoredButtonLayout(130, 105, 37, 22, BLUE, 4, 60, 12, 0, false),

			new ColoredButtonLayout(0, 0, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(0, 0, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(0, 0, 37, 22, BLUE, 4, 60, 12, 0, false),
			new ColoredButtonLayout(0, 0, 37, 22, BLUE, 4, 60, 12, 0, false),
	};

	/**
	 * Button table for KEY_MAIN variant 0, with sixteen entries in the same grouping as
	 * MENU_BUTTONS: four in a row, a block of six whose sixth argument runs 2, 1, 4, 4, 3, 0, two
	 * more, then four at 0, 0.
	 */
	private static ColoredButtonLayout[] SETUP_BUTTONS = {
			new ColoredButtonLayout(380, 155, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(440, 155, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(500, 155, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(560, 155, 35, 15, BLUE, 4, 60, 15, 0, false),

			new ColoredButtonLayout(48, 48, 24, 24, BLUE, 2, 35, 15, 0, false),
			new ColoredButtonLayout(80, 90, 24, 24, BLUE, 1, 35, 15, 0, true),
			new ColoredButtonLayout(130, 35, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(130, 75, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(48, 132, 24, 24, BLUE, 3, 35, 15, 0, false),
			new ColoredButtonLayout(16, 90, 24, 24, BLUE, 0, 35, 15, 0, true),

			new ColoredButtonLayout(130, 155, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(130, 115, 35, 15, BLUE, 4, 60, 15, 0, false),

			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 60, 15, 0, false)
	};

	/**
	 * Lamp table for type 8; each lamp passes a DIM_ value followed by its bright counterpart.
	 */
	private static ExtendedButtonLayout[] SHORTCUT_LAMPS = {

			new ExtendedButtonLayout(400, 65, 45, 30,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(400, 105, 45, 30,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Lamps for KEY_MAIN variant 0.
	 */
	private static ExtendedButtonLayout[] BIG_LAMPS = {
			new ExtendedButtonLayout(380, 30, 45, 45,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(475, 30, 45, 45,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Indicators for KEY_MAIN variant 0: four equal-size lamps at y 155, with x stepping by 45
	 * (205, 250, 295, 340).
	 */
	private static ExtendedButtonLayout[] SMALL_LAMPS_ROW = {
			new ExtendedButtonLayout(205, 155, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(250, 155, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(295, 155, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(340, 155, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Buttons for KEY_NEW in two rows of eight, at y 120 and y 170, each row listed right to left
	 * from x 545 down to 80. Every entry passes 2 as its ninth argument, where most other tables
	 * pass 0.
	 */
	private static ColoredButtonLayout[] NEW_BUTTONS = {
			new ColoredButtonLayout(545, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(460, 120, 55, 15, GREEN, 4, 53, 15, 2, false),
			new ColoredButtonLayout(400, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(340, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(280, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(200, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(140, 120, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(80, 120, 55, 15, BLACK, 4, 53, 15, 2, false),
			new ColoredButtonLayout(545, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(460, 170, 55, 15, YELLOW, 4, 53, 15, 2, false),
			new ColoredButtonLayout(400, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(340, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(280, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(200, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(140, 170, 55, 15, BLUE, 4, 53, 15, 2, false),
			new ColoredButtonLayout(80, 170, 55, 15, BLUE, 4, 53, 15, 2, false)
	};

	/**
	 * KEY_NEW has no lamps; an empty array instead of null lets a loop over the result run zero
	 * times.
	 */
	private static ExtendedButtonLayout[] EMPTY_LAMPS_A = {};

	/**
	 * Indicators for KEY_NEW. The third and fourth entries sit at 0, 0 and pass 0 for both colour
	 * values, the fifth uses the red pair, and the rest use the green pair.
	 */
	private static ExtendedButtonLayout[] STATUS_LAMPS = {
			new ExtendedButtonLayout(15, 40, 20, 9,
					DIM_GREEN_RGB, GREEN_RGB,
					50, 15),

			new ExtendedButtonLayout(15, 65, 20, 9,
					DIM_GREEN_RGB, GREEN_RGB,
					50, 15),

			new ExtendedButtonLayout(0, 0, 20, 9,
					0, 0,
					50, 15),

			new ExtendedButtonLayout(0, 0, 20, 9,
					0, 0,
					50, 15),

			new ExtendedButtonLayout(15, 140, 20, 9,
					DIM_RED_RGB, RED_RGB,
					50, 15),

			new ExtendedButtonLayout(15, 15, 20, 9,
					DIM_GREEN_RGB, GREEN_RGB,
					50, 15)
	};

	/**
	 * Buttons for type 7. The fifth entry has zero size and zeros for its seventh and eighth
	 * arguments, but it keeps its index, so later entries stay where they are.
	 */
	private static ColoredButtonLayout[] ARROW_BUTTONS = {
			new ColoredButtonLayout(305, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(410, 140, 37, 22, GREEN, 4, 50, 12, 0, false),
			new ColoredButtonLayout(215, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(125, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(0, 0, 0, 0, BLUE, 4, 0, 0, 0, false),
			new ColoredButtonLayout(60, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(60, 39, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(15, 39, 37, 22, BLACK, 4, 50, 12, 0, false),
			new ColoredButtonLayout(350, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(410, 90, 37, 22, YELLOW, 4, 50, 12, 0, false),
			new ColoredButtonLayout(260, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(170, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(15, 90, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(15, 140, 37, 22, BLUE, 4, 50, 12, 0, false),
			new ColoredButtonLayout(60, 90, 37, 22, BLUE, 4, 50, 12, 0, false)
	};

	/**
	 * Lamps for type 7.
	 */
	private static ExtendedButtonLayout[] ALT_LAMPS = {

			new ExtendedButtonLayout(405, 25, 45, 30,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(405, 25, 45, 30,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Type 7 has no indicators.
	 */
	private static ExtendedButtonLayout[] EMPTY_LAMPS_B = {};

	/**
	 * Buttons for KEY_ALT, in the same sixteen-slot grouping as SETUP_BUTTONS, ending with four
	 * entries at 0, 0.
	 */
	private static ColoredButtonLayout[] FUNCTION_BUTTONS = {
			new ColoredButtonLayout(50, 150, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(120, 150, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(190, 150, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(380, 150, 35, 15, BLUE, 4, 70, 15, 0, false),

			new ColoredButtonLayout(490, 85, 25, 25, BLUE, 2, 35, 15, 0, false),
			new ColoredButtonLayout(530, 120, 25, 25, BLUE, 1, 35, 15, 0, true),
			new ColoredButtonLayout(380, 95, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(260, 150, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(490, 155, 25, 25, BLUE, 3, 35, 15, 0, false),
			new ColoredButtonLayout(450, 120, 25, 25, BLUE, 0, 35, 15, 0, true),
			new ColoredButtonLayout(325, 95, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(325, 150, 35, 15, BLUE, 4, 70, 15, 0, false),

			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 70, 15, 0, false),
			new ColoredButtonLayout(0, 0, 35, 15, BLUE, 4, 70, 15, 0, false)
	};

	/**
	 * Lamps for KEY_ALT.
	 */
	private static ExtendedButtonLayout[] ROUND_LAMPS = {
			new ExtendedButtonLayout(100, 20, 36, 36,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(60, 20, 36, 36,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Indicators for KEY_ALT, all at y 15 but listed out of x order (155, 210, 100, 265), so array
	 * index and left-to-right position differ.
	 */
	private static ExtendedButtonLayout[] SPIN_LAMPS = {
			new ExtendedButtonLayout(155, 15, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(210, 15, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(100, 15, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15),

			new ExtendedButtonLayout(265, 15, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * Buttons for KEY_MAIN variant 1: twelve LIGHT_CYAN entries. The first four are 60 wide and
	 * spaced 60 apart at y 132, so they touch. The rest are 50x50 at y 35, spaced 50 apart, and
	 * keep the 2, 1, 4, 4, 3, 0 sixth-argument block.
	 */
	private static ColoredButtonLayout[] SCROLL_BUTTONS = {
			new ColoredButtonLayout(310, 132, 60, 55, LIGHT_CYAN, 4, 50, 15, 0, false),
			new ColoredButtonLayout(370, 132, 60, 55, LIGHT_CYAN, 4, 50, 15, 0, false),
			new ColoredButtonLayout(430, 132, 60, 55, LIGHT_CYAN, 4, 50, 15, 0, false),
			new ColoredButtonLayout(490, 132, 60, 55, LIGHT_CYAN, 4, 50, 15, 0, false),

			new ColoredButtonLayout(320, 35, 50, 50, LIGHT_CYAN, 2, 40, 15, 0, false),
			new ColoredButtonLayout(270, 35, 50, 50, LIGHT_CYAN, 1, 40, 15, 0, true),
			new ColoredButtonLayout(420, 35, 50, 50, LIGHT_CYAN, 4, 40, 15, 0, false),
			new ColoredButtonLayout(470, 35, 50, 50, LIGHT_CYAN, 4, 40, 15, 0, false),
			new ColoredButtonLayout(370, 35, 50, 50, LIGHT_CYAN, 3, 40, 15, 0, false),
			new ColoredButtonLayout(220, 35, 50, 50, LIGHT_CYAN, 0, 40, 15, 0, true),
			new ColoredButtonLayout(570, 35, 50, 50, LIGHT_CYAN, 4, 40, 15, 0, false),
			new ColoredButtonLayout(520, 35, 50, 50, LIGHT_CYAN, 4, 40, 15, 0, false)
	};

	/**
	 * The only lamp for KEY_MAIN variant 1.
	 */
	private static ExtendedButtonLayout[] SINGLE_LAMP = {
			new ExtendedButtonLayout(75, 150, 10, 10,
					DIM_GREEN_RGB, GREEN_RGB,
					50, 15)
	};

	/**
	 * KEY_MAIN variant 1 has no indicators.
	 */
	private static ExtendedButtonLayout[] HIDDEN_LAMPS = {};

	/**
	 * Buttons for KEY_CODE: twelve entries, without the four trailing 0, 0 slots that the
	 * sixteen-slot tables have. The first four are 15 wide and 35 tall, stacked from y 100 to 280
	 * in steps of 60, and pass 4 as the ninth argument.
	 */
	private static ColoredButtonLayout[] OPTION_BUTTONS = {
			new ColoredButtonLayout(20, 100, 15, 35, BLUE, 4, 60, 10, 4, false),
			new ColoredButtonLayout(20, 160, 15, 35, BLUE, 4, 60, 10, 4, false),
			new ColoredButtonLayout(20, 220, 15, 35, BLUE, 4, 60, 10, 4, false),
			new ColoredButtonLayout(20, 280, 15, 35, BLUE, 4, 60, 10, 4, false),

			new ColoredButtonLayout(55, 375, 24, 24, BLUE, 2, 35, 15, 0, false),
			new ColoredButtonLayout(90, 415, 24, 24, BLUE, 1, 35, 15, 0, true),
			new ColoredButtonLayout(140, 360, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(140, 400, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(55, 450, 24, 24, BLUE, 3, 35, 15, 0, false),
			new ColoredButtonLayout(20, 415, 24, 24, BLUE, 0, 35, 15, 0, true),
			new ColoredButtonLayout(140, 480, 35, 15, BLUE, 4, 60, 15, 0, false),
			new ColoredButtonLayout(140, 440, 35, 15, BLUE, 4, 60, 15, 0, false),

	};

	/**
	 * Lamp for KEY_CODE.
	 */
	private static ExtendedButtonLayout[] CENTER_LAMP = {
			new ExtendedButtonLayout(110, 100, 60, 35,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 15)
	};

	/**
	 * KEY_CODE has no indicators.
	 */
	private static ExtendedButtonLayout[] EMPTY_LAMPS_C = {};

	public static final int OFFSET_SMALL = 60;
	public static final int OFFSET_MEDIUM = 120;
	public static final int OFFSET_LARGE = 180;

	/**
	 * Buttons for KEY_TEXT: seven entries, each passing 0 for the seventh and eighth arguments and
	 * 2 for the ninth. The first three share y 250 and step by 60 in x.
	 */
	private static ColoredButtonLayout[] DIALOG_BUTTONS = {
			new ColoredButtonLayout(39, 250, 42, 21, BLACK, 4, 0, 0, 2, false),
			new ColoredButtonLayout(99, 250, 42, 21, BLACK, 4, 0, 0, 2, false),
			new ColoredButtonLayout(159, 250, 42, 21, BLACK, 4, 0, 0, 2, false),
			new ColoredButtonLayout(37, 180, 46, 23, BLUE, 4, 0, 0, 2, true),

			new ColoredButtonLayout(157, 180, 46, 23, BLUE, 4, 0, 0, 2, true),
			new ColoredButtonLayout(97, 180, 46, 23, BLUE, 4, 0, 0, 2, false),
			new ColoredButtonLayout(97, 18, 46, 23, BLUE, 4, 0, 0, 2, false)

	};

	/**
	 * Lamp for KEY_TEXT; it passes 0, 0 as its last two arguments where most lamps pass 50, 15.
	 */
	private static ExtendedButtonLayout[] FOOTER_LAMP = {
			new ExtendedButtonLayout(200, 317, 20, 10,
					DIM_YELLOW_RGB, YELLOW_RGB,
					0, 0)
	};

	/**
	 * Indicator for KEY_TEXT.
	 */
	private static ExtendedButtonLayout[] CORNER_LAMP = {
			new ExtendedButtonLayout(55, 235, 10, 10,
					DIM_GREEN_RGB, GREEN_RGB,
					0, 0)
	};

	/**
	 * Buttons for KEY_SCROLL, sixteen slots. The five at 0, 0 (indexes 0, 1, 2, 8 and 15) are
	 * interleaved with placed ones, so their positions in the array must be kept.
	 */
	private static ColoredButtonLayout[] KEYPAD_BUTTONS = {
			new ColoredButtonLayout(0, 0, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(460, 116, 40, 35, NAVY, 1, 35, 15, 0, true),
			new ColoredButtonLayout(411, 155, 38, 40, NAVY, 3, 35, 15, 0, false),
			new ColoredButtonLayout(411, 74, 38, 40, NAVY, 2, 35, 15, 0, false),
			new ColoredButtonLayout(360, 116, 40, 35, NAVY, 0, 35, 15, 0, true),
			new ColoredButtonLayout(307, 155, 50, 35, DARK_GREEN, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(252, 155, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(252, 92, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(185, 155, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(130, 155, 50, 35, NAVY, 4, 60, 15, 0, false),
			new ColoredButtonLayout(75, 155, 50, 35, GOLD, 4, 60, 15, 0, false),
			new ColoredButtonLayout(20, 155, 50, 35, DARK_GREEN, 4, 60, 15, 0, false),
			new ColoredButtonLayout(0, 0, 50, 35, NAVY, 4, 60, 15, 0, false)
	};

	/**
	 * KEY_SCROLL has no lamps.
	 */
	private static ExtendedButtonLayout[] EMPTY_LAMPS_D = {};

	/**
	 * Indicators for KEY_SCROLL: four at y 35 and two at y 120, with x stepping by 55 and 12
	 * rather than 15 as the last argument.
	 */
	private static ExtendedButtonLayout[] DIGIT_LAMPS = {
			new ExtendedButtonLayout(35, 35, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12),

			new ExtendedButtonLayout(90, 35, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12),

			new ExtendedButtonLayout(145, 35, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12),

			new ExtendedButtonLayout(200, 35, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12),

			new ExtendedButtonLayout(35, 120, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12),

			new ExtendedButtonLayout(90, 120, 20, 9,
					DIM_YELLOW_RGB, YELLOW_RGB,
					50, 12)
	};

	/**
	 * Buttons for type 6: seven NAVY entries with 0 for the seventh and eighth arguments and 1 or
	 * 2 for the ninth.
	 */
	private static ColoredButtonLayout[] ARROW_BUTTONS_ALT = {
			new ColoredButtonLayout(20, 175, 50, 40, NAVY, 0, 0, 0, 2, true),
			new ColoredButtonLayout(110, 120, 80, 40, NAVY, 4, 0, 0, 1, false),
			new ColoredButtonLayout(142, 170, 40, 50, NAVY, 3, 0, 0, 2, false),
			new ColoredButtonLayout(200, 175, 50, 40, NAVY, 1, 0, 0, 2, true),
			new ColoredButtonLayout(20, 120, 80, 40, NAVY, 4, 0, 0, 1, false),
			new ColoredButtonLayout(85, 170, 40, 50, NAVY, 2, 0, 0, 2, false),
			new ColoredButtonLayout(200, 120, 50, 40, NAVY, 4, 0, 0, 1, false)
	};

	/**
	 * Type 6 has no lamps.
	 */
	private static ExtendedButtonLayout[] EMPTY_LAMPS_E = {};

	/**
	 * Indicators for type 6. The first three have zero size at 0, 0 and use the red pair. The
	 * fourth and sixth use the nine-argument constructor with an extra 2, and the fifth uses the
	 * eight-argument one.
	 */
	private static ExtendedButtonLayout[] INDICATOR_LAMPS = {
			new ExtendedButtonLayout(0, 0, 0, 0,
					DIM_RED_RGB, RED_RGB,
					0, 0),

			new ExtendedButtonLayout(0, 0, 0, 0,
					DIM_RED_RGB, RED_RGB,
					0, 0),

			new ExtendedButtonLayout(0, 0, 0, 0,
					DIM_RED_RGB, RED_RGB,
					0, 0),

			new ExtendedButtonLayout(65, 100, 15, 10,
					DIM_GREEN_RGB, GREEN_RGB,
					60, 10, 2),

			new ExtendedButtonLayout(25, 125, 15, 10,
					DIM_GREEN_RGB, GREEN_RGB,
					60, 10),

			new ExtendedButtonLayout(160, 100, 15, 10,
					DIM_GREEN_RGB, GREEN_RGB,
					60, 10, 2)
	};

	/**
	 * Returns the shared button table for a panel type, and only KEY_MAIN looks at variant.
	 * (KEY_MAIN, 1) gives SCROLL_BUTTONS, (KEY_MAIN, 2) matches neither branch and gives null, and
	 * (9, 0) hits default and gives null. The array itself is returned, so a change one caller
	 * makes to it is seen by every later caller.
	 */
	public static ColoredButtonLayout[] getButtonDefs(int type, int variant) {

		ColoredButtonLayout[] buttons = null;

		switch (type) {

		case KEY_MAIN:
			if (variant == 0) {
				buttons = SETUP_BUTTONS;
			} else if (variant == 1) {
				buttons = SCROLL_BUTTONS;
			}
			break;

		case KEY_NEW:
			buttons = NEW_BUTTONS;
			break;

		case KEY_ALT:
			buttons = FUNCTION_BUTTONS;
			break;

		case KEY_CODE:
			buttons = OPTION_BUTTONS;
			break;

		case KEY_TEXT:
			buttons = DIALOG_BUTTONS;
			break;

		case KEY_SCROLL:
			buttons = KEYPAD_BUTTONS;
			break;

		// Types 6 to 8 have no named constant, so the bare number must be passed to reach these
		// tables.
		case 6:
			buttons = ARROW_BUTTONS_ALT;
			break;

		case 7:
			buttons = ARROW_BUTTONS;
			break;

		case 8:
			buttons = MENU_BUTTONS;
			break;

		default:

			break;
		}

		return buttons;
	}

	/**
	 * Returns the shared lamp table, using the same codes as getButtonDefs. A type with no lamps
	 * gets a zero-length array, while an unknown type, or a KEY_MAIN variant other than 0 or 1,
	 * gets null. For example, (8, 0) gives SHORTCUT_LAMPS.
	 */
	public static ExtendedButtonLayout[] getLampDefs(int type, int variant) {

		ExtendedButtonLayout[] lamps = null;

		switch (type) {

		case KEY_MAIN:
			if (variant == 0) {
				lamps = BIG_LAMPS;
			} else if (variant == 1) {
				lamps = SINGLE_LAMP;
			}
			break;

		case KEY_NEW:
			lamps = EMPTY_LAMPS_A;
			break;

		case KEY_ALT:
			lamps = ROUND_LAMPS;
			break;

		case KEY_CODE:
			lamps = CENTER_LAMP;
			break;

		case KEY_TEXT:
			lamps = FOOTER_LAMP;
			break;

		case KEY_SCROLL:
			lamps = EMPTY_LAMPS_D;
			break;

		case 6:
			lamps = EMPTY_LAMPS_E;
			break;

		case 7:
			lamps = ALT_LAMPS;
			break;

		case 8:
			lamps = SHORTCUT_LAMPS;
			break;

		default:

			break;
		}

		return lamps;
	}

	/**
	 * Returns the shared indicator table using the same codes, but it has no case 8. So (8, any)
	 * falls to default and returns null, even though the other two getters return arrays for type
	 * 8; a caller handling type 8 has to allow for this.
	 */
	public static ExtendedButtonLayout[] getIndicatorDefs(int type, int variant) {

		ExtendedButtonLayout[] indicators = null;

		switch (type) {

		case KEY_MAIN:
			if (variant == 0) {
				indicators = SMALL_LAMPS_ROW;
			} else if (variant == 1) {
				indicators = HIDDEN_LAMPS;
			}
			break;

		case KEY_NEW:
			indicators = STATUS_LAMPS;
			break;

		case KEY_ALT:
			indicators = SPIN_LAMPS;
			break;

		case KEY_CODE:
			indicators = EMPTY_LAMPS_C;
			break;

		case KEY_TEXT:
			indicators = CORNER_LAMP;
			break;

		case KEY_SCROLL:
			indicators = DIGIT_LAMPS;
			break;

		case 6:
			indicators = INDICATOR_LAMPS;
			break;

		case 7:
			indicators = EMPTY_LAMPS_B;
			break;

		default:
			break;
		}

		return indicators;
	}
}

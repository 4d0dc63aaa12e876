/*
 * Holds fixed tables of button and lamp geometry for panel types 0 to 6 and hands them out through
 * three static lookups keyed by panel type and variant. Each ButtonSpec or ColoredBox carries
 * position, size, label size and label alignment, plus fill color and kind for buttons, or
 * background and foreground RGB for boxes. The variant only matters for panel type 0, which has
 * two sets; the other types ignore it. The lookups return the shared static arrays themselves, so
 * writing into a returned array changes it for every later caller.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;

import javax.swing.SwingConstants;

// Panel layout definitions: button, lamp and indicator geometry per panel type.

public class PanelLayouts implements SwingConstants {


    // Button kinds
    public final static int MODE_IDLE = 0;
    /**
     * The tables below use kinds 0 to 4 only; MODE_SELECTED appears in none of them.
     */
    public final static int MODE_ACTIVE = 1;
    public final static int MODE_PRESSED = 2;
    public final static int MODE_DISABLED = 3;
    public final static int MODE_FOCUSED = 4;
    public final static int MODE_SELECTED = 5;

    // Lamp and indicator colors as RGB values
    public final static int GREEN = 0x00ff00;
    /**
     * In each colored pair below the 0x82 value is the box background and the 0xff value the
     * foreground, for example OLIVE with YELLOW.
     */
    public final static int DARK_GREEN = 0x008200;
    public final static int YELLOW = 0xffff00;
    public final static int OLIVE = 0x828200;
    public final static int RED = 0xff0000;
    public final static int DARK_RED = 0x820000;

    /**
     * Color(int) reads the low 24 bits as red, green and blue, so this is opaque pure green.
     */
    public final static Color GREEN_COLOR = new Color(GREEN);
    public final static Color YELLOW_COLOR = new Color(YELLOW);
    public final static Color BLUE_COLOR = Color.blue;
    public final static Color BLACK_COLOR = Color.black;

    /**
     * Built from separate 0-255 channels; used as button fills in the tool, menu and mode tables.
     */
    public final static Color LIGHT_CYAN = new Color(0xe9, 0xff, 0xff);
    public final static Color SIGNAL_GREEN = new Color(0x00, 0xbe, 0x23);
    public final static Color AMBER = new Color(0xff, 0xd8, 0x00);
    public final static Color NAVY_BLUE = new Color(0x00, 0x32, 0xac);

    // ButtonSpec arguments: x, y, width, height, fillColor, kind,
    // labelWidth, labelHeight, labelAlign, rounded
    private static ButtonSpec[] secondaryButtons = {
        new ButtonSpec(380, 155, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(440, 155, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(500, 155, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(560, 155, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(48, 48, 24, 24, BLUE_COLOR, MODE_PRESSED, 35, 15, 0,
            false),
        new ButtonSpec(80, 90, 24, 24, BLUE_COLOR, MODE_ACTIVE, 35, 15, 0,
            true),
        new ButtonSpec(130, 35, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(130, 75, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(48, 132, 24, 24, BLUE_COLOR, MODE_DISABLED, 35, 15,
            0, false),
        new ButtonSpec(16, 90, 24, 24, BLUE_COLOR, MODE_IDLE, 35, 15, 0,
            true),
        new ButtonSpec(130, 155, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(130, 115, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),

        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false)};


    /**
     * Follows the same sixteen-entry pattern as secondaryButtons with 30 pixel wide keys: indexes
     * 4, 5, 8 and 9 carry PRESSED, ACTIVE, DISABLED and IDLE, with 5 and 9 rounded, and all other
     * entries are FOCUSED. bottomButtons, toolButtons and sideButtons put the same kinds at the
     * same indexes.
     */
    private static ButtonSpec[] primaryButtons = {
        new ButtonSpec(200, 130, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(250, 130, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(300, 130, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(350, 130, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(48, 50, 24, 24, BLUE_COLOR, MODE_PRESSED, 35, 15, 0,
            false),
        new ButtonSpec(80, 85, 24, 24, BLUE_COLOR, MODE_ACTIVE, 35, 15, 0,
            true),
        new ButtonSpec(130, 35, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(130, 70, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(48, 120, 24, 24, BLUE_COLOR, MODE_DISABLED, 35,
            15, 0, false),
        new ButtonSpec(16, 85, 24, 24, BLUE_COLOR, MODE_IDLE, 35, 15, 0,
            true),
        new ButtonSpec(130, 140, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(130, 105, 30, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),

        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60, 15, 0,
            false)};

    // ColoredBox arguments: x, y, width, height, backgroundColor,
    // foregroundColor, labelWidth, labelHeight[, labelAlign]
    private static ColoredBox[] sideKeys = {
        new ColoredBox(400, 65, 45, 30, OLIVE, YELLOW, 50, 15),
        new ColoredBox(400, 105, 45, 30, OLIVE, YELLOW, 50, 15)};

    /**
     * Two 45 by 45 boxes 95 pixels apart; getLamps returns them for type 0, variant 0.
     */
    private static ColoredBox[] topKeys = {
        new ColoredBox(380, 30, 45, 45, OLIVE, YELLOW, 50, 15),
        new ColoredBox(475, 30, 45, 45, OLIVE, YELLOW, 50, 15)};

    /**
     * Four 20 by 9 boxes in one row at y 155, x stepping by 45 from 205; indicators for type 0,
     * variant 0.
     */
    private static ColoredBox[] ledStrip = {
        new ColoredBox(205, 155, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(250, 155, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(295, 155, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(340, 155, 20, 9, OLIVE, YELLOW, 50, 15)};

    /**
     * Two rows of eight 55 by 15 keys at y 120 and 170, listed right to left from x 545 to 80, all
     * with label alignment 2 (SwingConstants.LEFT). x steps by 60 except 85 after the first key
     * and 80 before x 200. The blue run breaks at index 1 (green), 7 (black) and 9 (yellow).
     * Returned for panel type 1.
     */
    private static ButtonSpec[] keyRowTop = {
        new ButtonSpec(545, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(460, 120, 55, 15, GREEN_COLOR, MODE_FOCUSED, 53,
            15, 2, false),
        new ButtonSpec(400, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(340, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(280, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(200, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(140, 120, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(80, 120, 55, 15, BLACK_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        // 2nd row
        new ButtonSpec(545, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(460, 170, 55, 15, YELLOW_COLOR, MODE_FOCUSED, 53,
            15, 2, false),
        new ButtonSpec(400, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(340, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(280, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(200, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(140, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false),
        new ButtonSpec(80, 170, 55, 15, BLUE_COLOR, MODE_FOCUSED, 53, 15,
            2, false)};

    /**
     * Empty rather than null, so type 1 yields zero lamps instead of the null used for unknown
     * types.
     */
    private static ColoredBox[] emptyLampsA = {};

    /**
     * Six indicators at x 15; entries 2 and 3 sit at the origin with both colors 0 (black), and
     * the last entry is the topmost at y 15. Returned for type 1.
     */
    private static ColoredBox[] indicators = {
        new ColoredBox(15, 40, 20, 9, DARK_GREEN, GREEN, 50, 15),
        new ColoredBox(15, 65, 20, 9, DARK_GREEN, GREEN, 50, 15),
        new ColoredBox(0, 0, 20, 9, 0, 0, 50, 15),
        new ColoredBox(0, 0, 20, 9, 0, 0, 50, 15),
        new ColoredBox(15, 140, 20, 9, DARK_RED, RED, 50, 15),
        new ColoredBox(15, 15, 20, 9, DARK_GREEN, GREEN, 50, 15)};

    /**
     * Type 2 buttons with 70 pixel label width; the last four entries sit at the origin.
     */
    private static ButtonSpec[] bottomButtons = {
        new ButtonSpec(50, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15,
            0, false),
        new ButtonSpec(120, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15,
            0, false),
        new ButtonSpec(190, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70,
            15, 0, false),
        new ButtonSpec(380, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70,
            15, 0, false),
        new ButtonSpec(490, 85, 25, 25, BLUE_COLOR, MODE_PRESSED, 35, 15,
            0, false),
        new ButtonSpec(530, 120, 25, 25, BLUE_COLOR, MODE_ACTIVE, 35, 15, 0,
            true),
        new ButtonSpec(380, 95, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15,
            0, false),
        new ButtonSpec(260, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15,
            0, false),
        new ButtonSpec(490, 155, 25, 25, BLUE_COLOR, MODE_DISABLED, 35,
            15, 0, false),
        new ButtonSpec(450, 120, 25, 25, BLUE_COLOR, MODE_IDLE, 35, 15,
            0, true),
        new ButtonSpec(325, 95, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15,
            0, false),
        new ButtonSpec(325, 150, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70,
            15, 0, false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15, 0,
            false),
        new ButtonSpec(0, 0, 35, 15, BLUE_COLOR, MODE_FOCUSED, 70, 15, 0,
            false)};

    /**
     * Two 36 by 36 lamps listed right one first, x 100 then 60.
     */
    private static ColoredBox[] cornerLamps = {
        new ColoredBox(100, 20, 36, 36, OLIVE, YELLOW, 50, 15),
        new ColoredBox(60, 20, 36, 36, OLIVE, YELLOW, 50, 15)};

    /**
     * Four LEDs at y 15 in x order 155, 210, 100, 265, so index does not follow left-to-right
     * position.
     */
    private static ColoredBox[] cornerLeds = {
        new ColoredBox(155, 15, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(210, 15, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(100, 15, 20, 9, OLIVE, YELLOW, 50, 15),
        new ColoredBox(265, 15, 20, 9, OLIVE, YELLOW, 50, 15)};

    /**
     * Variant 1 of type 0: twelve light cyan buttons, four 60 by 55 on a row at y 132 and eight 50
     * by 50 at y 35.
     */
    private static ButtonSpec[] toolButtons = {
        new ButtonSpec(310, 132, 60, 55, LIGHT_CYAN, MODE_FOCUSED, 50,
            15, 0, false),
        new ButtonSpec(370, 132, 60, 55, LIGHT_CYAN, MODE_FOCUSED, 50,
            15, 0, false),
        new ButtonSpec(430, 132, 60, 55, LIGHT_CYAN, MODE_FOCUSED, 50,
            15, 0, false),
        new ButtonSpec(490, 132, 60, 55, LIGHT_CYAN, MODE_FOCUSED, 50,
            15, 0, false),

        new ButtonSpec(320, 35, 50, 50, LIGHT_CYAN, MODE_PRESSED, 40, 15,
            0, false),
        new ButtonSpec(270, 35, 50, 50, LIGHT_CYAN, MODE_ACTIVE, 40, 15, 0,
            true),
        new ButtonSpec(420, 35, 50, 50, LIGHT_CYAN, MODE_FOCUSED, 40, 15,
            0, false),
        new ButtonSpec(470, 35, 50, 50, LIGHT_CYAN, MODE_FOCUSED, 40, 15,
            0, false),
        new ButtonSpec(370, 35, 50, 50, LIGHT_CYAN, MODE_DISABLED, 40,
            15, 0, false),
        new ButtonSpec(220, 35, 50, 50, LIGHT_CYAN, MODE_IDLE, 40, 15, 0,
            true),

        new ButtonSpec(570, 35, 50, 50, LIGHT_CYAN, MODE_FOCUSED, 40, 15,
            0, false),
        new ButtonSpec(520, 35, 50, 50, LIGHT_CYAN, MODE_FOCUSED, 40, 15,
            0, false)};

    /**
     * One 10 by 10 green lamp, the type 0 variant 1 lamp.
     */
    private static ColoredBox[] nullLamp = {
        new ColoredBox(75, 150, 10, 10, DARK_GREEN, GREEN, 50, 15)};

    /**
     * Empty, so type 0 variant 1 has no indicators rather than a null result.
     */
    private static ColoredBox[] noLamps = {};

    /**
     * Type 3: four tall 15 by 35 keys 60 pixels apart at x 20 with label height 10 and alignment 4
     * (SwingConstants.RIGHT), then eight more at y 360 and lower.
     */
    private static ButtonSpec[] sideButtons = {
        new ButtonSpec(20, 100, 15, 35, BLUE_COLOR, MODE_FOCUSED, 60, 10,
            4, false),
        new ButtonSpec(20, 160, 15, 35, BLUE_COLOR, MODE_FOCUSED, 60, 10,
            4, false),
        new ButtonSpec(20, 220, 15, 35, BLUE_COLOR, MODE_FOCUSED, 60, 10,
            4, false),
        new ButtonSpec(20, 280, 15, 35, BLUE_COLOR, MODE_FOCUSED, 60, 10,
            4, false),

        new ButtonSpec(55, 375, 24, 24, BLUE_COLOR, MODE_PRESSED, 35, 15,
            0, false),
        new ButtonSpec(90, 415, 24, 24, BLUE_COLOR, MODE_ACTIVE, 35, 15, 0,
            true),

        new ButtonSpec(140, 360, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(140, 400, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),

        new ButtonSpec(55, 450, 24, 24, BLUE_COLOR, MODE_DISABLED, 35, 15,
            0, false),
        new ButtonSpec(20, 415, 24, 24, BLUE_COLOR, MODE_IDLE, 35, 15, 0,
            true),

        new ButtonSpec(140, 480, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(140, 440, 35, 15, BLUE_COLOR, MODE_FOCUSED, 60,
            15, 0, false)};


    /**
     * One 60 by 35 lamp for type 3.
     */
    private static ColoredBox[] sideLamp = {
        new ColoredBox(110, 100, 60, 35, OLIVE, YELLOW, 50, 15)};

    /**
     * Empty indicator set for type 3.
     */
    private static ColoredBox[] emptyLampsB = {};

    /**
     * Type 4: seven buttons with zero label width and height; three black 42 by 21 keys at y 250,
     * three blue 46 by 23 at y 180 of which indexes 3 and 4 are rounded, and one at y 18.
     */
    private static ButtonSpec[] navButtons = {
        new ButtonSpec(39, 250, 42, 21, BLACK_COLOR, MODE_FOCUSED, 0, 0,
            2, false),
        new ButtonSpec(99, 250, 42, 21, BLACK_COLOR, MODE_FOCUSED, 0, 0,
            2, false),
        new ButtonSpec(159, 250, 42, 21, BLACK_COLOR, MODE_FOCUSED, 0, 0,
            2, false),
        new ButtonSpec(37, 180, 46, 23, BLUE_COLOR, MODE_FOCUSED, 0, 0, 2,
            true),
        new ButtonSpec(157, 180, 46, 23, BLUE_COLOR, MODE_FOCUSED, 0, 0,
            2, true),
        new ButtonSpec(97, 180, 46, 23, BLUE_COLOR, MODE_FOCUSED, 0, 0,
            2, false),
        new ButtonSpec(97, 18, 46, 23, BLUE_COLOR, MODE_FOCUSED, 0, 0,
            2, false)};

    /**
     * Lamp for type 4; its zero label size leaves no label area.
     */
    private static ColoredBox[] screenLamp = {
        new ColoredBox(200, 317, 20, 10, OLIVE, YELLOW, 0, 0)};

    /**
     * Indicator for type 4, also with zero label size.
     */
    private static ColoredBox[] smallLamp = {
        new ColoredBox(55, 235, 10, 10, DARK_GREEN, GREEN, 0, 0)};


    /**
     * Type 5: sixteen buttons, five of them (indexes 0, 1, 2, 8, 15) at the origin. Here ACTIVE,
     * DISABLED, PRESSED and IDLE sit at indexes 3 to 6, with 3 and 6 rounded; indexes 7 and 14 are
     * signal green and 13 amber.
     */
    private static ButtonSpec[] menuButtons = {
        new ButtonSpec(0, 0, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(0, 0, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(460, 116, 40, 35, NAVY_BLUE, MODE_ACTIVE, 35, 15, 0,
            true),
        new ButtonSpec(411, 155, 38, 40, NAVY_BLUE, MODE_DISABLED, 35, 15,
            0, false),
        new ButtonSpec(411, 74, 38, 40, NAVY_BLUE, MODE_PRESSED, 35, 15,
            0, false),
        new ButtonSpec(360, 116, 40, 35, NAVY_BLUE, MODE_IDLE, 35, 15, 0,
            true),
        new ButtonSpec(307, 155, 50, 35, SIGNAL_GREEN, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(0, 0, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(252, 155, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(252, 92, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(185, 155, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(130, 155, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15,
            0, false),
        new ButtonSpec(75, 155, 50, 35, AMBER, MODE_FOCUSED, 60, 15, 0,
            false),
        new ButtonSpec(20, 155, 50, 35, SIGNAL_GREEN, MODE_FOCUSED, 60,
            15, 0, false),
        new ButtonSpec(0, 0, 50, 35, NAVY_BLUE, MODE_FOCUSED, 60, 15, 0,
            false)};


    /**
     * Empty lamp set for type 5.
     */
    private static ColoredBox[] unusedLamps = {};

    /**
     * Six LEDs for type 5 with 12 pixel label height: four 55 apart at y 35, then two at y 120.
     */
    private static ColoredBox[] ledRow = {
        new ColoredBox(35, 35, 20, 9, OLIVE, YELLOW, 50, 12),
        new ColoredBox(90, 35, 20, 9, OLIVE, YELLOW, 50, 12),
        new ColoredBox(145, 35, 20, 9, OLIVE, YELLOW, 50, 12),
        new ColoredBox(200, 35, 20, 9, OLIVE, YELLOW, 50, 12),
        // 2nd set
        new ColoredBox(35, 120, 20, 9, OLIVE, YELLOW, 50, 12),
        new ColoredBox(90, 120, 20, 9, OLIVE, YELLOW, 50, 12)};

    /**
     * Type 6: seven navy buttons with no label area; indexes 1, 4 and 6 use label alignment 1
     * (SwingConstants.TOP), the rest 2, and the IDLE and ACTIVE entries are rounded.
     */
    private static ButtonSpec[] modeButtons = {
        new ButtonSpec(20, 175, 50, 40, NAVY_BLUE, MODE_IDLE, 0, 0, 2,
            true),
        new ButtonSpec(110, 120, 80, 40, NAVY_BLUE, MODE_FOCUSED, 0, 0, 1,
            false),
        new ButtonSpec(142, 170, 40, 50, NAVY_BLUE, MODE_DISABLED, 0, 0,
            2, false),
        new ButtonSpec(200, 175, 50, 40, NAVY_BLUE, MODE_ACTIVE, 0, 0, 2,
            true),
        new ButtonSpec(20, 120, 80, 40, NAVY_BLUE, MODE_FOCUSED, 0, 0, 1,
            false),
        new ButtonSpec(85, 170, 40, 50, NAVY_BLUE, MODE_PRESSED, 0, 0, 2,
            false),
        new ButtonSpec(200, 120, 50, 40, NAVY_BLUE, MODE_FOCUSED, 0, 0, 1,
            false)};

    /**
     * Empty lamp set for type 6.
     */
    private static ColoredBox[] unusedModeLamps = {};

    /**
     * Type 6 indicators: the first three are zero-sized at the origin; index 4 uses the
     * eight-argument constructor, so its alignment is 0 while 3 and 5 pass 2.
     */
    private static ColoredBox[] statusLamps = {
        new ColoredBox(0, 0, 0, 0, DARK_RED, RED, 0, 0),
        new ColoredBox(0, 0, 0, 0, DARK_RED, RED, 0, 0),
        new ColoredBox(0, 0, 0, 0, DARK_RED, RED, 0, 0),
        new ColoredBox(65, 100, 15, 10, DARK_GREEN, GREEN, 60, 10, 2),
        new ColoredBox(25, 125, 15, 10, DARK_GREEN, GREEN, 60, 10),
        new ColoredBox(160, 100, 15, 10, DARK_GREEN, GREEN, 60, 10, 2)};



    /**
     * One, two and three steps of 60 pixels.
     */
    public final static int SPACING_SMALL = 60;
    public final static int SPACING_MEDIUM = 120;
    public final static int SPACING_LARGE = 180;


    // Public accessors for panel definitions.
    // Each returns null for an unknown panel type or variant.

    public static ButtonSpec[] getButtons(int panel_type, int variant) {

        // Starts null with no default case, so a type outside 0 to 6, or type 0 with a variant
        // other than 0 or 1, returns null. Example: getButtons(0, 1) gives toolButtons and
        // getButtons(3, 7) gives sideButtons, since variant is ignored there.
        ButtonSpec[] result = null;
        switch (panel_type) {

            case 0:
                if (variant == 0)
                    result = secondaryButtons;
                else if (variant == 1)
                    result = toolButtons;
                break;

            case 1:
                result = keyRowTop;
                break;

            case 2:
                result = bottomButtons;
                break;

            case 3:
                result = sideButtons;
                break;

            case 4:
                result = navButtons;
                break;

            case 5:
                result = menuButtons;
                break;

            case 6:
                result = modeButtons;
                break;
        }

        return (result);

    }


    public static ColoredBox[] getLamps(int panel_type, int variant) {

        // Same selection rules as getButtons; types 1, 5 and 6 give empty arrays, so null only
        // means an unknown type or variant.
        ColoredBox[] result = null;
        switch (panel_type) {

            case 0:
                if (variant == 0)
                    result = topKeys;
                else if (variant == 1)
                    result = nullLamp;
                break;

            case 1:
                result = emptyLampsA;
                break;

            case 2:
                result = cornerLamps;
                break;

            case 3:
                result = sideLamp;
                break;

            case 4:
                result = screenLamp;
                break;

            case 5:
                result = unusedLamps;
                break;

            case 6:
                result = unusedModeLamps;
                break;
        }

        return (result);
    }


    public static ColoredBox[] getIndicators(int panel_type, int variant) {

        // Same rules again; type 3 and type 0 variant 1 give empty arrays, and type 6 includes its
        // three zero-sized entries.
        ColoredBox[] result = null;
        switch (panel_type) {

            case 0:
                if (variant == 0)
                    result = ledStrip;
                else if (variant == 1)
                    result = noLamps;
                break;

            case 1:
                result = indicators;
                break;

            case 2:
                result = cornerLeds;
                break;

            case 3:
                result = emptyLampsB;
                break;

            case 4:
                result = smallLamp;
                break;

            case 5:
                result = ledRow;
                break;

            case 6:
                result = statusLamps;
                break;
        }

        return (result);
    }

}

/*
 * Holds fixed geometry and colors for every panel variant as LampSpec and ColoredRect arrays, and
 * on construction hands one set to a PanelFrame. The tables are instance fields, so their
 * initializers run before the constructor body and are ready when the switch reads frame.panelType
 * (plus panelMode for type 0) and writes the frame's lamps, outlines, bars and lampCount. The
 * frame receives references to this instance's arrays, not copies.
 */
package com.dalvivik.pma.display;

import java.awt.Color;

import javax.swing.SwingConstants;

public class ButtonLayouts implements SwingConstants {

  /**
   * State codes 0 to 5. Most button entries below pass STATE_DISABLED (4) as their sixth argument;
   * the rest pass bare literals 0 to 3.
   */
  public static final int STATE_IDLE     = 0;
  public static final int STATE_ARMED    = 1;
  public static final int STATE_HOVER    = 2;
  public static final int STATE_PRESSED  = 3;
  public static final int STATE_DISABLED = 4;
  public static final int STATE_SELECTED = 5;

  // Common RGB button colors
  public static final int RGB_GREEN = 0x00FF00;
  /**
   * Colors packed as 0xRRGGBB ints; the ColoredRect tables take these raw values as fill and
   * border, for example RGB_DARK_GREEN is red 0, green 130, blue 0.
   */
  public static final int RGB_DARK_GREEN = 0x008200;
  public static final int RGB_YELLOW = 0xFFFF00;
  public static final int RGB_ORANGE = 0x828200;
  public static final int RGB_RED = 0xFF0000;
  public static final int RGB_DARK_RED = 0x820000;

  // Common color definitions
  public static final Color GREEN = new Color(RGB_GREEN);
  /**
   * Color objects for LampSpec entries; new Color(int) reads only the low 24 bits and is opaque,
   * so YELLOW equals new Color(255, 255, 0).
   */
  public static final Color YELLOW = new Color(RGB_YELLOW);
  public static final Color BLUE = Color.blue;
  public static final Color BLACK = Color.black;
  public static final Color LIGHT_CYAN = new Color(0xE9FFFF);
  public static final Color DARK_GREEN = new Color(0x00BE23);
  public static final Color AMBER = new Color(0xFFD800);
  /**
   * ShapeButton compares a key color's RGB with NAVY to choose white text; keys of any other color
   * get black.
   */
  public static final Color NAVY = new Color(0x0032AC);

  // Default layout for panel #0
  protected LampSpec[] topButtons = {
    // button 0
    new LampSpec(380, 155, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 1
    new LampSpec(440, 155, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 2
    new LampSpec(500, 155, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 3
    new LampSpec(560, 155, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 4
    new LampSpec(48, 48, 24, 24, BLUE, 2, 35, 15, 0),
    // button 5
    new LampSpec(80, 90, 24, 24, BLUE, 1, 35, 15, 0),
    // button 6
    new LampSpec(130, 35, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 7
    new LampSpec(130, 75, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 8
    new LampSpec(48, 132, 24, 24, BLUE, 3, 35, 15, 0),
    // button 9
    new LampSpec(16, 90, 24, 24, BLUE, 0, 35, 15, 0),
    // button 10
    new LampSpec(130, 155, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // button 11
    new LampSpec(130, 115, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    // blank buttons
    new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
    new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
  };

  /**
   * For panel 0 mode 0, topButtons above holds 16 entries but lampCount is set to 12, which leaves
   * out the four trailing blanks at the origin. Its four 24x24 keys form a cross on column x 48
   * and row y 90, passing 0 on the left, 1 right, 2 top and 3 bottom. These two 45x45 squares
   * become frame.outlines.
   */
  protected ColoredRect[] topDisplays = {
    new ColoredRect(380, 30, 45, 45, RGB_ORANGE, RGB_YELLOW, 50, 15),
    new ColoredRect(475, 30, 45, 45, RGB_ORANGE, RGB_YELLOW, 50, 15),
  };

  /**
   * Four 20x9 bars 45 pixels apart along y 155, assigned to frame.bars.
   */
  protected ColoredRect[] topLeds = {
    new ColoredRect(205, 155, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
    new ColoredRect(250, 155, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
    new ColoredRect(295, 155, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
    new ColoredRect(340, 155, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15)
  };

  // Layout for panel #1 (front panel)
  protected LampSpec[] frontButtons = {
      // button 0
      new LampSpec(545, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 1
      new LampSpec(460, 120, 55, 15, GREEN, STATE_DISABLED, 53, 15, 2),
      // button 2
      new LampSpec(400, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 3
      new LampSpec(340, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 4
      new LampSpec(280, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 5
      new LampSpec(200, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 6
      new LampSpec(140, 120, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 7
      new LampSpec(80, 120, 55, 15, BLACK, STATE_DISABLED, 53, 15, 2),
      // button 8
      new LampSpec(545, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 9
      new LampSpec(460, 170, 55, 15, YELLOW, STATE_DISABLED, 53, 15, 2),
      // button 10
      new LampSpec(400, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 11
      new LampSpec(340, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 12
      new LampSpec(280, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 13
      new LampSpec(200, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 14
      new LampSpec(140, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2),
      // button 15
      new LampSpec(80, 170, 55, 15, BLUE, STATE_DISABLED, 53, 15, 2)
  };

  /**
   * Front panel: frontButtons above is two rows of eight at y 120 and 170 with x falling from 545
   * to 80, so indices 0 and 8 are the rightmost keys; lampCount 16 covers them all. This empty
   * array becomes frame.outlines.
   */
  protected ColoredRect[] frontLeds = {};

  /**
   * Entries 2 and 3 sit at the origin with fill and border 0, yet still hold their indices, so the
   * red bar stays at index 4 and the topmost green bar (y 15) at index 5.
   */
  protected ColoredRect[] frontDisplays = {
      // LED 0
      new ColoredRect(15, 40, 20, 9, RGB_DARK_GREEN, RGB_GREEN, 50, 15),
      // LED 1
      new ColoredRect(15, 65, 20, 9, RGB_DARK_GREEN, RGB_GREEN, 50, 15),
      // LED 2
      new ColoredRect(0, 0, 20, 9, 0, 0, 50, 15),
      // LED 3
      new ColoredRect(0, 0, 20, 9, 0, 0, 50, 15),
      // LED 4
      new ColoredRect(15, 140, 20, 9, RGB_DARK_RED, RGB_RED, 50, 15),
      // LED 5
      new ColoredRect(15, 15, 20, 9, RGB_DARK_GREEN, RGB_GREEN, 50, 15) };

  // Layout for panel #2
  protected LampSpec[] paperButtons = {
      // button 0
      new LampSpec(50, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 1
      new LampSpec(120, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 2
      new LampSpec(190, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 3
      new LampSpec(380, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 4
      new LampSpec(490, 85, 25, 25, BLUE, 2, 35, 15, 0),
      // button 5
      new LampSpec(530, 120, 25, 25, BLUE, 1, 35, 15, 0),
      // button 6
      new LampSpec(380, 95, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 7
      new LampSpec(260, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 8
      new LampSpec(490, 155, 25, 25, BLUE, 3, 35, 15, 0),
      // button 9
      new LampSpec(450, 120, 25, 25, BLUE, 0, 35, 15, 0),
      // button 10
      new LampSpec(325, 95, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // button 11
      new LampSpec(325, 150, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      // blank buttons
      new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
      new LampSpec(0, 0, 35, 15, BLUE, STATE_DISABLED, 70, 15, 0),
  };

  /**
   * Panel type 2: paperButtons above follows panel 0's pattern, 16 entries with lampCount 12, and
   * its 25x25 cross sits on column x 490 and row y 120. Index 0 here is the right-hand square, at
   * x 100.
   */
  protected ColoredRect[] paperDisplays = {
      new ColoredRect(100, 20, 36, 36, RGB_ORANGE, RGB_YELLOW, 50, 15),
      new ColoredRect(60, 20, 36, 36, RGB_ORANGE, RGB_YELLOW, 50, 15),
  };

  /**
   * Listed out of x order (155, 210, 100, 265), so index order is not left to right.
   */
  protected ColoredRect[] paperLeds = {
      new ColoredRect(155, 15, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
      new ColoredRect(210, 15, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
      new ColoredRect(100, 15, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15),
      new ColoredRect(265, 15, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 15)
  };

  // Alternate layout for panel #0 (mode 1)
  protected LampSpec[] feederButtons = {
      // button 0
      new LampSpec(310, 132, 60, 55, LIGHT_CYAN, STATE_DISABLED, 50, 15, 0),
      // button 1
      new LampSpec(370, 132, 60, 55, LIGHT_CYAN, STATE_DISABLED, 50, 15, 0),
      // button 2
      new LampSpec(430, 132, 60, 55, LIGHT_CYAN, STATE_DISABLED, 50, 15, 0),
      // button 3
      new LampSpec(490, 132, 60, 55, LIGHT_CYAN, STATE_DISABLED, 50, 15, 0),
      // button 4
      new LampSpec(320, 35, 50, 50, LIGHT_CYAN, 2, 40, 15, 0),
      // button 5
      new LampSpec(270, 35, 50, 50, LIGHT_CYAN, 1, 40, 15, 0),
      // button 6
      new LampSpec(420, 35, 50, 50, LIGHT_CYAN, STATE_DISABLED, 40, 15, 0),
      // button 7
      new LampSpec(470, 35, 50, 50, LIGHT_CYAN, STATE_DISABLED, 40, 15, 0),
      // button 8
      new LampSpec(370, 35, 50, 50, LIGHT_CYAN, 3, 40, 15, 0),
      // button 9
      new LampSpec(220, 35, 50, 50, LIGHT_CYAN, 0, 40, 15, 0),
      // button 10
      new LampSpec(570, 35, 50, 50, LIGHT_CYAN, STATE_DISABLED, 40, 15, 0),
      // button 11
      new LampSpec(520, 35, 50, 50, LIGHT_CYAN, STATE_DISABLED, 40, 15, 0)
  };

  /**
   * Panel 0 mode 1 uses feederButtons above: four 60x55 keys at y 132 and eight 50x50 keys at y
   * 35, where the keys at x 220, 270, 320 and 370 pass 0, 1, 2 and 3. This single 10x10 square
   * becomes frame.outlines and the empty feederDisplays frame.bars.
   */
  protected ColoredRect[] feederLeds = {
      // LED 0
      new ColoredRect(75, 150, 10, 10, RGB_DARK_GREEN, RGB_GREEN, 50, 15) };

  protected ColoredRect[] feederDisplays = {};

  // Layout for panel #3
  protected LampSpec[] sideButtons = {
      // button 0
      new LampSpec(20, 100, 15, 35, BLUE, STATE_DISABLED, 60, 10, 4),
      // button 1
      new LampSpec(20, 160, 15, 35, BLUE, STATE_DISABLED, 60, 10, 4),
      // button 2
      new LampSpec(20, 220, 15, 35, BLUE, STATE_DISABLED, 60, 10, 4),
      // button 3
      new LampSpec(20, 280, 15, 35, BLUE, STATE_DISABLED, 60, 10, 4),
      // button 4
      new LampSpec(55, 375, 24, 24, BLUE, 2, 35, 15, 0),
      // button 5
      new LampSpec(90, 415, 24, 24, BLUE, 1, 35, 15, 0),
      // button 6
      new LampSpec(140, 360, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
      // button 7
      new LampSpec(140, 400, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
      // button 8
      new LampSpec(55, 450, 24, 24, BLUE, 3, 35, 15, 0),
      // button 9
      new LampSpec(20, 415, 24, 24, BLUE, 0, 35, 15, 0),
      // button 10
      new LampSpec(140, 480, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0),
      // button 11
      new LampSpec(140, 440, 35, 15, BLUE, STATE_DISABLED, 60, 15, 0) };

  /**
   * Panel type 3: sideButtons above runs four 15x35 keys down x 20 with a last argument of 4, then
   * a 24x24 cross on column x 55 and row y 415. This one 60x35 rectangle becomes frame.outlines.
   */
  protected ColoredRect[] sideLeds = {
      new ColoredRect(110, 100, 60, 35, RGB_ORANGE, RGB_YELLOW, 50, 15) };

  protected ColoredRect[] sideDisplays = {};

  // Shared layout information
  public static final int SPACING_SMALL = 60;
  /**
   * Spacings in steps of 60; panel type 4's bottom keys below are likewise 60 apart on x (39, 99,
   * 159).
   */
  public static final int SPACING_MEDIUM = 120;
  public static final int SPACING_LARGE = 180;

  // Layout for panel #4
  protected LampSpec[] panelButtons = {
      // button 0
      new LampSpec(39, 250, 42, 21, BLACK, STATE_DISABLED, 0, 0, 2),
      // button 1
      new LampSpec(99, 250, 42, 21, BLACK, STATE_DISABLED, 0, 0, 2),
      // button 2
      new LampSpec(159, 250, 42, 21, BLACK, STATE_DISABLED, 0, 0, 2),
      // button 3
      new LampSpec(37, 180, 46, 23, BLUE, STATE_DISABLED, 0, 0, 2),
      // button 4
      new LampSpec(157, 180, 46, 23, BLUE, STATE_DISABLED, 0, 0, 2),
      // button 5
      new LampSpec(97, 180, 46, 23, BLUE, STATE_DISABLED, 0, 0, 2),
      // button 6
      new LampSpec(97, 18, 46, 23, BLUE, STATE_DISABLED, 0, 0, 2) };

  /**
   * Panel type 4: all seven panelButtons pass 0, 0, 2 as their last three arguments and all count,
   * with lampCount 7. This bar and the square below use spacing and padding 0.
   */
  protected ColoredRect[] panelLeds = {
      new ColoredRect(200, 317, 20, 10, RGB_ORANGE, RGB_YELLOW, 0, 0) };

  protected ColoredRect[] panelDisplays = {
      new ColoredRect(55, 235, 10, 10, RGB_DARK_GREEN, RGB_GREEN, 0, 0) };

  // Layout for panel #5 (menu panel)
  protected LampSpec[] menuButtons = {
    // button 0
    new LampSpec(0, 0, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 1
    new LampSpec(0, 0, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 2
    new LampSpec(0, 0, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 3
    new LampSpec(460, 116, 40, 35, NAVY, 1, 35, 15, 0),
    // button 4
    new LampSpec(411, 155, 38, 40, NAVY, 3, 35, 15, 0),
    // button 5
    new LampSpec(411, 74, 38, 40, NAVY, 2, 35, 15, 0),
    // button 6
    new LampSpec(360, 116, 40, 35, NAVY, 0, 35, 15, 0),
    // button 7
    new LampSpec(307, 155, 50, 35, DARK_GREEN, STATE_DISABLED, 60, 15, 0),
    // button 8
    new LampSpec(0, 0, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 9
    new LampSpec(252, 155, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 10
    new LampSpec(252, 92, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 11
    new LampSpec(185, 155, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 12
    new LampSpec(130, 155, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0),
    // button 13
    new LampSpec(75, 155, 50, 35, AMBER, STATE_DISABLED, 60, 15, 0),
    // button 14
    new LampSpec(20, 155, 50, 35, DARK_GREEN, STATE_DISABLED, 60, 15, 0),
    // blank buttons
    new LampSpec(0, 0, 50, 35, NAVY, STATE_DISABLED, 60, 15, 0)
  };

  /**
   * Menu panel: menuButtons above has 16 entries and lampCount 15, so only the final blank lies
   * past the count while entries 0, 1, 2 and 8, also at the origin, lie within it. Entries 3 to 6
   * form a cross on column x 411 and row y 116. This empty array becomes frame.outlines.
   */
  protected ColoredRect[] menuLeds = {};

  /**
   * Two rows of 20x9 bars at y 35 and y 120, with padding 12 rather than 15.
   */
  protected ColoredRect[] menuDisplays = {
    new ColoredRect(35, 35, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
    new ColoredRect(90, 35, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
    new ColoredRect(145, 35, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
    new ColoredRect(200, 35, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
    new ColoredRect(35, 120, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
    new ColoredRect(90, 120, 20, 9, RGB_ORANGE, RGB_YELLOW, 50, 12),
  };

  // Layout for panel #6 (print menu panel)
  protected LampSpec[] printButtons = {
    // button 0
    new LampSpec(20, 175, 50, 40, NAVY, 0, 0, 0, 2),
    // button 1
    new LampSpec(110, 120, 80, 40, NAVY, STATE_DISABLED, 0, 0, 1),
    // button 2
    new LampSpec(142, 170, 40, 50, NAVY, 3, 0, 0, 2),
    // button 3
    new LampSpec(200, 175, 50, 40, NAVY, 1, 0, 0, 2),
    // button 4
    new LampSpec(20, 120, 80, 40, NAVY, STATE_DISABLED, 0, 0, 1),
    // button 5
    new LampSpec(85, 170, 40, 50, NAVY, 2, 0, 0, 2),
    // button 6
    new LampSpec(200, 120, 50, 40, NAVY, STATE_DISABLED, 0, 0, 1),
  };

  /**
   * Print menu: the three printButtons at y 120 pass STATE_DISABLED and a last argument of 1; the
   * four lower keys at x 20, 85, 142 and 200 pass 0, 2, 3 and 1 with a last argument of 2.
   */
  protected ColoredRect[] printLeds = {};

  /**
   * The first three bars are 0x0 at the origin. Entries 3 and 5 use the nine-argument ColoredRect
   * constructor with border width 2; entry 4 uses the eight-argument form, which passes 0.
   */
  protected ColoredRect[] printDisplays = {
    new ColoredRect(0, 0, 0, 0, RGB_DARK_RED, RGB_RED, 0, 0),
    new ColoredRect(0, 0, 0, 0, RGB_DARK_RED, RGB_RED, 0, 0),
    new ColoredRect(0, 0, 0, 0, RGB_DARK_RED, RGB_RED, 0, 0),
    new ColoredRect(65, 100, 15, 10, RGB_DARK_GREEN, RGB_GREEN, 60, 10, 2),
    new ColoredRect(25, 125, 15, 10, RGB_DARK_GREEN, RGB_GREEN, 60, 10),
    new ColoredRect(160, 100, 15, 10, RGB_DARK_GREEN, RGB_GREEN, 60, 10, 2)
  };

  ButtonLayouts(PanelFrame frame) {
    // lamps always receives the LampSpec table, but the ColoredRect tables are not routed by name:
    // topDisplays and paperDisplays go to outlines (type 0 mode 0, type 2), while in every other
    // case the ...Leds array does.
    switch (frame.panelType) {
      case 0: // Top panel
        // Only type 0 reads panelMode; a mode other than 0 or 1 reaches break without setting any
        // frame field.
        if (frame.panelMode == 0) {
          frame.lamps = topButtons;
          frame.outlines = topDisplays;
          frame.bars = topLeds;
          frame.lampCount = 12;
        } else if (frame.panelMode == 1) {
          frame.lamps = feederButtons;
          frame.outlines = feederLeds;
          frame.bars = feederDisplays;
          frame.lampCount = 12;
        }
        break;
      case 1: // Front panel
        frame.lamps = frontButtons;
        frame.outlines = frontLeds;
        frame.bars = frontDisplays;
        frame.lampCount = 16;
        break;
      case 2:
        frame.lamps = paperButtons;
        frame.outlines = paperDisplays;
        frame.bars = paperLeds;
        frame.lampCount = 12;
        break;
      case 3:
        frame.lamps = sideButtons;
        frame.outlines = sideLeds;
        frame.bars = sideDisplays;
        frame.lampCount = 12;
        break;
      case 4:
        frame.lamps = panelButtons;
        frame.outlines = panelLeds;
        frame.bars = panelDisplays;
        frame.lampCount = 7;
        break;
      case 5: // Menu panel
        frame.lamps = menuButtons;
        frame.outlines = menuLeds;
        frame.bars = menuDisplays;
        frame.lampCount = 15;
        break;
      case 6: // Print menu panel
        frame.lamps = printButtons;
        frame.outlines = printLeds;
        frame.bars = printDisplays;
        frame.lampCount = 7;
        break;
      // Types outside 0 to 6 leave lamps, outlines, bars and lampCount as the frame already had
      // them.
      default:
        break;
    }
  }
}

package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/**
 * PnlInfo holds static layout tables for the operator panel keys, lamps and LEDs of each panel
 * type and model, and the three getters hand out those tables by panel type code. It implements
 * SwingConstants so the direction constants are in scope without qualification.
 */
public class PnlInfo implements SwingConstants {

    /**
     * These offsets are the icon type codes passed to KeyInfo. The four arrow codes, STDKEY,
     * PDSKEY and IMAGEKEY must stay distinct because each one selects how a key is drawn.
     */
    public final static int PRVKEY = 0; // Prev Key offset
    public final static int NXTKEY = 1; // Next Key offset
    public final static int UPKEY = 2; // Up Key offset
    public final static int DNKEY = 3; // Down Key offset
    public final static int STDKEY = 4; //standard key offset
    public final static int PDSKEY = 5; //PDS key offset
    /**
     * IMAGEKEY entries use the longer KeyInfo form. It carries a key code, a label, the x and y
     * outline points and four image paths for the released, rollover, pressed and shift states.
     */
    public final static int IMAGEKEY = 6; //image key offset

    /**
     * These values are packed 0xRRGGBB colours with a zero alpha byte. Each _OFF value is a dimmer
     * shade of its _ON value, so GREEN_OFF has green 0x82 (130) against 0xFF (255) for GREEN_ON.
     */
    public final static int GREEN_ON = 0x0000FF00;
    public final static int GREEN_OFF = 0x00008200;
    public final static int YELLOW_ON = 0x00FFFF00;
    public final static int YELLOW_OFF = 0x00828200;
    public final static int RED_ON = 0x00FF0000;
    public final static int RED_OFF = 0x00820000;
    /**
     * getRGB() includes the alpha byte 0xFF, so this int is negative and does not share the
     * 0x00RRGGBB form of the other _ON and _OFF values.
     */
    public final static int NEUTRAL_OFF = Color.GRAY.getRGB();

    /**
     * new Color(int) reads only the low 24 bits as RGB and makes the colour opaque, so GREEN
     * matches GREEN_ON.
     */
    public final static Color GREEN = new Color(GREEN_ON);

    /**
     * YELLOW is built from YELLOW_ON, in the same way as GREEN, so the key colour and the lit lamp
     * colour match.
     */
    public final static Color YELLOW = new Color(YELLOW_ON);

    public final static Color BLUE = Color.blue;
    
    public final static Color BLACK = Color.black;

    /**
     * SILVER is the face colour of the PDS and SATO keys.
     */
    public final static Color SILVER = new Color(233, 255, 255);

    /**
     * DARKGREEN, DARKYELLOW and DARKBLUE are used by the L50 and L1x key tables.
     */
    public final static Color DARKGREEN = new Color(0, 190, 35);
    public final static Color DARKYELLOW = new Color(255, 216, 0);
    public final static Color DARKBLUE = new Color(0, 50, 172);
    
    /**
     * MINT marks the start/stop key in the standard and P8 layouts.
     */
    public final static Color MINT = new Color(115, 247, 202);
    
    /**
     * In stdKeyInfo, this is where the object data is kept so the two classes
     * KeyInfo and LampInfo can be treated equivalently. This data is obtained
     * by following through from the calls in pmpPanel to paint in the KeyInfo
     * and LampInfo Classes. 
     * PLEASE NOTE: The following order must be kept because of the bitwise AND
     * index value in Command.java must occur in this same order
     */
    private static KeyInfo[] stdKeyInfoNew = {
        // KeyInfo(int x, int y, int width, int height, Color keyColor,
        //         int icon type, int traxis, int traxisIn,
        //         int arrowIndex, boolean inv_arrow)
     
            new KeyInfo(200, 130, 37, 22, MINT, STDKEY, 60, 12, 0, false,79),//*
            new KeyInfo(250, 130, 37, 22, BLUE, STDKEY, 60, 12, 0, false,70),//*
            new KeyInfo(300, 130, 37, 22, BLUE, STDKEY, 60, 12, 0, false,86),//*
            new KeyInfo(350, 130, 37, 22, BLUE, STDKEY, 60, 12, 0, false,27),//* 
            
            new KeyInfo(48, 61, 47, 25, BLUE, IMAGEKEY, 35, 12, 0, false,
                    KeyEvent.VK_UP, 
                    null,
                    new int[] {1, 16, 30, 45, 32, 14 }, 
                    new int[] {10, 2, 2, 10, 23, 23},
                    new String[] {
                    "/com/dalvivik/pma/images/black_ctrl_up_released.gif",
                    "/com/dalvivik/pma/images/black_ctrl_up_rollover.gif",
                    "/com/dalvivik/pma/images/black_ctrl_up_pressed.gif",
                    "/com/dalvivik/pma/images/black_ctrl_up_shift.gif"}),
             new KeyInfo(82, 73, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
                    KeyEvent.VK_RIGHT, 
                    null,
                    new int[] {1, 14, 22, 22, 14, 1 }, 
                    new int[] {14, 1, 16, 30, 45, 32}, 
                    new String[] {
                    "/com/dalvivik/pma/images/black_ctrl_next_released.gif",
                    "/com/dalvivik/pma/images/black_ctrl_next_rollover.gif",
                    "/com/dalvivik/pma/images/black_ctrl_next_pressed.gif",
                    "/com/dalvivik/pma/images/black_ctrl_next_shift.gif"}),       
            new KeyInfo(130, 35, 37, 22, BLUE, STDKEY, 60, 12, 0, false,84),//*
            new KeyInfo(130, 70, 37, 22, BLUE, STDKEY, 60, 12, 0, false,67),//*
            new KeyInfo(48, 107, 47, 25, BLUE, IMAGEKEY, 35, 15, 0, false,
                    	KeyEvent.VK_DOWN, 
                    	null,
                    	new int[] { 14, 32, 45, 30,16, 1}, 
                    	new int[] {  1,  1, 14, 22, 22, 14 }, 
                    	new String[] {
                    	"/com/dalvivik/pma/images/black_ctrl_down_released.gif",
                    	"/com/dalvivik/pma/images/black_ctrl_down_rollover.gif",
                    	"/com/dalvivik/pma/images/black_ctrl_down_pressed.gif",
                    	"/com/dalvivik/pma/images/black_ctrl_down_shift.gif"}),
             new KeyInfo(36, 73, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
                    KeyEvent.VK_LEFT, 
                    null,
                    new int[] { 10, 23, 23, 10, 2, 2}, 
                    new int[] { 1, 13, 32, 45, 30,16 }, 
                    new String[] {
                    "/com/dalvivik/pma/images/black_ctrl_prev_released.gif",
                    "/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif",
                    "/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif",
                    "/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"}),          
            
            new KeyInfo(130, 140, 37, 22, BLACK, STDKEY, 60, 12, 0, false,10),//* 
            new KeyInfo(130, 105, 37, 22, BLUE, STDKEY, 60, 12, 0, false,74),//*                          
            new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),//unused
            new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),//unused
            new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),//unused
            new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),//unused
    };
    
    /**
     * Position in this array is the bit index that Command.java tests in the status mask, so
     * entries must not be reordered or removed. The four (0, 0) entries at the end fill the unused
     * bit positions so that the array stays 16 long.
     */
    private static KeyInfo[] stdKeyInfo = {

        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
                    
        new KeyInfo(380, 155, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//*                     
        new KeyInfo(440, 155, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//*                  
        new KeyInfo(500, 155, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//*        
        new KeyInfo(560, 155, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//*

        new KeyInfo( 48,  48, 24, 24, BLUE, UPKEY,  35, 15, 0, false),
        new KeyInfo( 80,  90, 24, 24, BLUE, NXTKEY, 35, 15, 0, true),                         
        new KeyInfo(130,  35, 35, 15, BLUE, STDKEY, 60, 15, 0, false),
        new KeyInfo(130,  75, 35, 15, BLUE, STDKEY, 60, 15, 0, false),                               
        new KeyInfo( 48, 132, 24, 24, BLUE, DNKEY,  35, 15, 0, false),
        new KeyInfo( 16,  90, 24, 24, BLUE, PRVKEY, 35, 15, 0, true),                               
        new KeyInfo(130, 155, 35, 15, BLUE, STDKEY, 60, 15, 0, false),                             
        new KeyInfo(130, 115, 35, 15, BLUE, STDKEY, 60, 15, 0, false),
        new KeyInfo( 0, 0, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//unused
        new KeyInfo( 0, 0, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//unused
        new KeyInfo( 0, 0, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//unused
        new KeyInfo( 0, 0, 35, 15, BLUE, STDKEY, 60, 15, 0, false),//unused

    };
    /**
     * Lamp tables are indexed in the same way as the lamp status bits, so their order is
     * significant.
     */
    private static IndicatorInfo[] stdLampInfoNew = { 
        new IndicatorInfo(400, 65, 45, 30, YELLOW_OFF, YELLOW_ON, 50, 15),
        new IndicatorInfo(400, 105, 45, 30, YELLOW_OFF, YELLOW_ON, 50, 15),                      
    };
    /**
     * The first entry is lamp index 0 and the second is lamp index 1, and both switch between
     * YELLOW_OFF and YELLOW_ON.
     */
    private static IndicatorInfo[] stdLampInfo = { 
        new IndicatorInfo(380, 30, 45, 45, YELLOW_OFF, YELLOW_ON, 50, 15),
        new IndicatorInfo(475, 30, 45, 45, YELLOW_OFF, YELLOW_ON, 50, 15),                      
    };
    /**
     * Four LEDs are spaced 45 pixels apart along y = 155, at x = 205, 250, 295 and 340.
     */
    private static IndicatorInfo[] stdLedInfo = { 
        new IndicatorInfo(205, 155, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),
        new IndicatorInfo(250, 155, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),
        new IndicatorInfo(295, 155, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),
        new IndicatorInfo(340, 155, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),                      
    };

    // Here are the Start/Stop and Arrow Keys for use with the IBM
    // Graphic printer. They are drawn with an xpprint image of IBM_ACTRL on 
    // scrInfo.ibmKeyString. 
    private static KeyInfo[] ibmKeyInfo = {
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
                                                        
        new KeyInfo(545, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Stop 
        new KeyInfo(460, 120, 55, 15, GREEN, STDKEY, 53, 15, 2, false),   // Start
        new KeyInfo(400, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Plus 
        new KeyInfo(340, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Minus
        new KeyInfo(280, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Down
        new KeyInfo(200, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Up
        new KeyInfo(140, 120, 55, 15, BLUE,  STDKEY, 53, 15, 2, false),   // Right
        new KeyInfo( 80, 120, 55, 15, BLACK, STDKEY, 53, 15, 2, false),   // Left

        new KeyInfo(545, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Stop
        new KeyInfo(460, 170, 55, 15, YELLOW, STDKEY, 53, 15, 2, false),   // Start
        new KeyInfo(400, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Plus 
        new KeyInfo(340, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Minus
        new KeyInfo(280, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Down
        new KeyInfo(200, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Up
        new KeyInfo(140, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Right
        new KeyInfo( 80, 170, 55, 15, BLUE,   STDKEY, 53, 15, 2, false),   // Left
    };

    /**
     * This array is empty rather than null, so panel 1 reports that it has no lamps instead of
     * reporting that it has no lamp table.
     */
    private static IndicatorInfo[] ibmLampInfo = {
    };   

    // Here are the LEDs for use with the IBM Graphics Printers
    // This would need to be a multi-dimensional array of ledInfo would be used.
    private static IndicatorInfo[] ibmLedInfo = {
        new IndicatorInfo( 15,  40, 20, 9,                      
                GREEN_OFF, GREEN_ON, 50, 15),                               // Code 1
        new IndicatorInfo( 15,  65, 20, 9,                               
                GREEN_OFF, GREEN_ON, 50, 15),                               // Code 2
        new IndicatorInfo( 0, 0, 20, 9,                               
                0, 0, 50, 15),                                              // unused
        new IndicatorInfo( 0, 0, 20, 9,                               
                0, 0, 50, 15),                                              // unused
        new IndicatorInfo( 15, 140, 20, 9,
                RED_OFF, RED_ON, 50, 15),                           // Paper Out
        new IndicatorInfo( 15, 15, 20, 9, 
                GREEN_OFF, GREEN_ON, 50, 15, true)                            // Ready
    };
    
    /**
     * The (0, 0, 0, 0) entry keeps its slot so that the keys after it stay on their bit positions.
     * This table has 15 entries and no padding at the end.
     */
    private static KeyInfo[] ibmKeyInfoNew = {
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        // Top row keys
        new KeyInfo(305, 140, 37, 22, BLUE,  STDKEY, 50, 12, 0, false),     // Stop
        new KeyInfo(410, 140, 37, 22, GREEN, STDKEY, 50, 12, 0, false),     // Start
        new KeyInfo(215, 140, 37, 22, BLUE,  STDKEY, 50, 12, 0, false),     // Plus
        new KeyInfo(125, 140, 37, 22, BLUE,  STDKEY, 50, 12, 0, false),     // Minus
        new KeyInfo(0, 0, 0, 0, BLUE,  STDKEY, 0, 0, 0, false),        // unused
        new KeyInfo( 60, 140, 37, 22, BLUE,  STDKEY, 50, 12, 0, false),     // Down
        new KeyInfo( 60, 39, 37, 22, BLUE,  STDKEY, 50, 12, 0, false),      // Up
        new KeyInfo( 15, 39, 37, 22, BLACK, STDKEY, 50, 12, 0, false),      // Right
        
        // Bottom row keys
        new KeyInfo(350, 140, 37, 22, BLUE,   STDKEY, 50, 12, 0, false),    // Offline
        new KeyInfo(410, 90, 37, 22, YELLOW, STDKEY, 50, 12, 0, false),     // Online
        new KeyInfo(260, 140, 37, 22, BLUE,   STDKEY, 50, 12, 0, false),    // Smart
        new KeyInfo(170, 140, 37, 22, BLUE,   STDKEY, 50, 12, 0, false),    // Resume
        new KeyInfo( 15,  90, 37, 22, BLUE,   STDKEY, 50, 12, 0, false),    // Pause
        new KeyInfo( 15, 140, 37, 22, BLUE,   STDKEY, 50, 12, 0, false),    // Cancel
        new KeyInfo( 60,  90, 37, 22, BLUE,   STDKEY, 50, 12, 0, false)     // Prev
   };
   
   // Here are the LAMPs for use with the IBM Graphics Printers
   private static IndicatorInfo[] ibmLampInfoNew = {
       // Stop/Start lamp                                          
       new IndicatorInfo(405,  25, 45, 30, 
               YELLOW_OFF, YELLOW_ON, 50, 15),                      
       new IndicatorInfo(405,  25, 45, 30,                     
               YELLOW_OFF, YELLOW_ON, 50, 15),                                                                           
   };
   
   /**
    * This array is empty rather than null, so panel 7 reports that it has no LEDs.
    */
   private static IndicatorInfo[] ibmLedInfoNew = {
        // no Leds used
   };
  
    //Here are the Start/Stop and Arrow Keys for use with the IBM
    // Graphic printer. They are drawn with an xpprint image of IBM_ACTRL on
    // scrInfo.ibmKeyString. 
    private static KeyInfo[] dsiKeyInfo = {
                                    
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        new KeyInfo( 50, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Stop
        new KeyInfo(120, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Start
        new KeyInfo(190, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Plus
        new KeyInfo(380, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Minus
        new KeyInfo(490,  85, 25, 25, BLUE, UPKEY,  35, 15, 0, false),       // Up
        new KeyInfo(530, 120, 25, 25, BLUE, NXTKEY, 35, 15, 0, true ),       // Down
        new KeyInfo(380,  95, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Right
        new KeyInfo(260, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Left
        new KeyInfo(490, 155, 25, 25, BLUE, DNKEY,  35, 15, 0, false),       // Paper-up
        new KeyInfo(450, 120, 25, 25, BLUE, PRVKEY, 35, 15, 0, true ),       // Paper-dn
        new KeyInfo(325,  95, 35, 15, BLUE, STDKEY, 70, 15, 0, false ),      // Burst
        new KeyInfo(325, 150, 35, 15, BLUE, STDKEY, 70, 15, 0, false),       // Tear
        new KeyInfo(0,   0, 35, 15, BLUE, STDKEY, 70, 15, 0, false),         // unused
        new KeyInfo(0,   0, 35, 15, BLUE, STDKEY, 70, 15, 0, false),         // unused
        new KeyInfo(0,   0, 35, 15, BLUE, STDKEY, 70, 15, 0, false),         // unused
        new KeyInfo(0,   0, 35, 15, BLUE, STDKEY, 70, 15, 0, false),         // unused
    };

    // Here are the Status indicator.
    private static IndicatorInfo[] dsiLampInfo = { 
        
        new IndicatorInfo(100, 20, 36, 36, YELLOW_OFF, YELLOW_ON, 50, 15), // Status lamp
        new IndicatorInfo(60,  20, 36, 36,  YELLOW_OFF, YELLOW_ON, 50, 15),  // On line lamp
    };   

    // Here are the LEDS for use with the DSI printers
    // This would need to be a multi-dimensional array of ledInfo would be used.
    private static IndicatorInfo[] dsiLedInfo = {
        new IndicatorInfo(155,  15, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),   // Paper out
        new IndicatorInfo(210,  15, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),   // Paper Up
        
        new IndicatorInfo(100,  15, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15),   // Paper Jam
        new IndicatorInfo(265,  15, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 15), // Fault
    };

    // Here are the Start/Stop and Arrow Keys for use with the IBM
    // Graphic printer. They are drawn with an xpprint image of IBM_ACTRL on
    // scrInfo.ibmKeyString. 
    private static KeyInfo[] pdsKeyInfo = {
                                    
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        new KeyInfo(310, 132, 60, 55, SILVER, STDKEY, 50, 15, 0, false),     // Stop
        new KeyInfo(370, 132, 60, 55, SILVER, STDKEY, 50, 15, 0, false),     // Start
        new KeyInfo(430, 132, 60, 55, SILVER, STDKEY, 50, 15, 0, false),     // Right
        new KeyInfo(490, 132, 60, 55, SILVER, STDKEY, 50, 15, 0, false),     // Up
        new KeyInfo(320,  35, 50, 50, SILVER, UPKEY,  40, 15, 0, false),     // Prev
        new KeyInfo(270,  35, 50, 50, SILVER, NXTKEY, 40, 15, 0, true ),     // Next
        new KeyInfo(420,  35, 50, 50, SILVER, STDKEY, 40, 15, 0, false ),    // Enter
        new KeyInfo(470,  35, 50, 50, SILVER, STDKEY, 40, 15, 0, false),     // ESC
        new KeyInfo(370,  35, 50, 50, SILVER, DNKEY,  40, 15, 0, false),     // Paper-up
        new KeyInfo(220,  35, 50, 50, SILVER, PRVKEY, 40, 15, 0, true ),    // Paper-dn
        new KeyInfo(570,  35, 50, 50, SILVER, STDKEY, 40, 15, 0, false),     // Next Menu
        new KeyInfo(520,  35, 50, 50, SILVER, STDKEY, 40, 15, 0, false)      // Prev Menu
    };

    /**
     * This is the only table declared final, so the reference cannot be reassigned, but its
     * element can still be changed.
     */
    private static final IndicatorInfo[] pdsLampInfo = { 
        new IndicatorInfo(75, 150, 10, 10, GREEN_OFF, GREEN_ON, 50, 15),  // Paper up
    };   

    // Here are the LEDS for use with the DSI printers
    // This would need to be a multi-dimensional array of ledInfo would be used.
    private static IndicatorInfo[] pdsLedInfo = {
    };  
    
    /*****************************************************************************/
    // P8 Keys
    private static KeyInfo[] p8KeyInfo = {
        new KeyInfo(460, 50, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
    			KeyEvent.VK_LEFT, 
                null,
                new int[] {15, 33, 26, 34, 16, 5, 1, 5, 15}, 
                new int[] {1, 19, 39, 65, 83, 66, 43, 18, 1},
                new String[] {"/com/dalvivik/pma/images/doradoLeft.gif",
                        "/com/dalvivik/pma/images/doradoLeftRoll.gif",
                        "/com/dalvivik/pma/images/doradoLeftPress.gif",
                        "/com/dalvivik/pma/images/doradoLeftPress.gif"}),                                        
         
         new KeyInfo(395, 80, 37, 22, BLUE, STDKEY, 60, 12, 0, false,74),       //Enter                     
         new KeyInfo(395, 130, 37, 22, BLUE, STDKEY, 60, 12, 0, false,27),     //Esc                                  
         new KeyInfo(395, 30, 37, 22, BLUE, STDKEY, 60, 12, 0, false,67),    //Feed    
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         
         new KeyInfo(494, 62, 59, 59, BLUE, IMAGEKEY, 60, 12, 0, false,
    			KeyEvent.VK_ENTER, 
                null,
                new int[] {0, 8, 29, 49, 57, 49, 29, 9, 0}, 
                new int[] {30, 10, 1, 9, 29, 49, 57, 50, 30},
                new String[] {"/com/dalvivik/pma/images/doradoEnter.gif",
                        "/com/dalvivik/pma/images/doradoEnterRoll.gif",
                        "/com/dalvivik/pma/images/doradoEnterPress.gif",
                        "/com/dalvivik/pma/images/doradoEnterPress.gif"}),     
    
         new KeyInfo(480, 118, 85, 36, BLUE, IMAGEKEY, 0, 0, 0, true,
        			KeyEvent.VK_DOWN, 
                    null,
                    new int[] {1, 19,43, 65, 83, 43, 1}, 
                    new int[] {19, 1, 9, 1, 19,34,19}, 
                    new String[] {"/com/dalvivik/pma/images/doradoDown.gif",
                            "/com/dalvivik/pma/images/doradoDownRoll.gif",
                            "/com/dalvivik/pma/images/doradoDownPress.gif",
                            "/com/dalvivik/pma/images/doradoDownPress.gif"}),
               
         new KeyInfo(335, 130, 37, 22, BLUE, STDKEY, 60, 12, 0, false,70),//Pause                    
         new KeyInfo(335, 80, 37, 22, BLUE, STDKEY, 60, 12, 0, false,86),//Online                              
         new KeyInfo(335, 30, 37, 22, BLUE, STDKEY, 60, 12, 0, false,84),       //Resume                            
         new KeyInfo(40,110, 50, 30, MINT, STDKEY, 60, 12, 0, false,79), // Start/Stop
             
         new KeyInfo(550, 50, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
        			KeyEvent.VK_RIGHT, 
                    null,
                    new int[] {19, 32, 34, 30, 19, 1, 9, 2, 19}, 
                    new int[] {1, 21,41,66,83,64,41,19,1}, 
                    new String[] {"/com/dalvivik/pma/images/doradoRight.gif",
                            "/com/dalvivik/pma/images/doradoRightRoll.gif",
                            "/com/dalvivik/pma/images/doradoRightPress.gif",
                            "/com/dalvivik/pma/images/doradoRightPress.gif"}),                                                
         new KeyInfo(480, 29, 85, 36, BLUE, IMAGEKEY, 35, 12, 0, true,
        			KeyEvent.VK_UP, 
                    null,
                    new int[] {0, 42, 84, 65, 42, 19, 0}, 
                    new int[] {16, 0, 16, 34, 25, 34, 16}, 
                    new String[] {"/com/dalvivik/pma/images/doradoUp.gif",
                            "/com/dalvivik/pma/images/doradoUpRoll.gif",
                            "/com/dalvivik/pma/images/doradoUpPress.gif",
                            "/com/dalvivik/pma/images/doradoUpPress.gif"}),   
      
    };

    // Here are the Status indicator.
    private static IndicatorInfo[] p8LampInfo = { 
        new IndicatorInfo(40, 50, 50, 30, YELLOW_OFF, YELLOW_ON, 50, 15), // Status lamp   
    };   
    
    // P8 Pedestal keys
    
    private static KeyInfo[] p8pedKeyInfo = {
        new KeyInfo(23, 285, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
    			KeyEvent.VK_LEFT, 
                null,
                new int[] {15, 33, 26, 34, 16, 5, 1, 5, 15}, 
                new int[] {1, 19, 39, 65, 83, 66, 43, 18, 1},
                new String[] {"/com/dalvivik/pma/images/doradoLeft.gif",
                        "/com/dalvivik/pma/images/doradoLeftRoll.gif",
                        "/com/dalvivik/pma/images/doradoLeftPress.gif",
                        "/com/dalvivik/pma/images/doradoLeftPress.gif"}),
                
         new KeyInfo(95, 220, 37, 22, BLUE, STDKEY, 60, 12, 0, false,74),       //Enter                     
         new KeyInfo(28, 220, 37, 22, BLUE, STDKEY, 60, 12, 0, false,27),     //Esc                                  
         new KeyInfo(164, 220, 37, 22, BLUE, STDKEY, 60, 12, 0, false,67),    //Feed                               
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         new KeyInfo(0, 0, 37, 22, BLUE, STDKEY, 60, 12, 0, false),      //Unused
         
         new KeyInfo(54, 297, 59, 59, BLUE, IMAGEKEY, 60, 12, 0, false,
        			KeyEvent.VK_ENTER, 
                    null,
                    new int[] {0, 8, 29, 49, 57, 49, 29, 9, 0}, 
                    new int[] {30, 10, 1, 9, 29, 49, 57, 50, 30},
                    new String[] {"/com/dalvivik/pma/images/doradoEnter.gif",
                            "/com/dalvivik/pma/images/doradoEnterRoll.gif",
                            "/com/dalvivik/pma/images/doradoEnterPress.gif",
                            "/com/dalvivik/pma/images/doradoEnterPress.gif"}),     
    
        new KeyInfo(40, 352, 85, 36, BLUE, IMAGEKEY, 0, 0, 0, true,
        			KeyEvent.VK_DOWN, 
        			null,
        			new int[] {1, 19,  43, 65, 83, 43, 1}, 
        			new int[] {19,  1,  9, 1, 19, 34,19}, 
        			new String[] {"/com/dalvivik/pma/images/doradoDown.gif",
        			        "/com/dalvivik/pma/images/doradoDownRoll.gif",
        			        "/com/dalvivik/pma/images/doradoDownPress.gif",
        			        "/com/dalvivik/pma/images/doradoDownPress.gif"}),

        new KeyInfo(28, 162, 37, 22, BLUE, STDKEY, 60, 12, 0, false,70),//Pause                    
        new KeyInfo(95, 162, 37, 22, BLUE, STDKEY, 60, 12, 0, false,86),//Online                              
        new KeyInfo(164, 162, 37, 22, BLUE, STDKEY, 60, 12, 0, false,84),       //Resume                            
        new KeyInfo(160,340, 50, 30, MINT, STDKEY, 60, 12, 0, false,79), // Start/Stop
        
        new KeyInfo(107, 284, 25, 47, BLUE, IMAGEKEY, 35, 15, 0, true,
				KeyEvent.VK_RIGHT, 
				null,
				new int[] { 19, 32, 34, 30,19, 1, 9, 2,  19}, 
				new int[] {  1, 21, 41, 66,83,64,41,19, 1}, 
				new String[] {"/com/dalvivik/pma/images/doradoRight.gif",
				        "/com/dalvivik/pma/images/doradoRightRoll.gif",
				        "/com/dalvivik/pma/images/doradoRightPress.gif",
				        "/com/dalvivik/pma/images/doradoRightPress.gif"}),                                                
        new KeyInfo(40, 267, 85, 36, BLUE, IMAGEKEY, 35, 12, 0, true,
				KeyEvent.VK_UP, 
				null,
				new int[] {0,  42, 84, 65, 42, 19, 0}, 
				new int[] {16,  0, 16, 34, 25, 34,16}, 
				new String[] {"/com/dalvivik/pma/images/doradoUp.gif",
				        "/com/dalvivik/pma/images/doradoUpRoll.gif",
				        "/com/dalvivik/pma/images/doradoUpPress.gif",
				        "/com/dalvivik/pma/images/doradoUpPress.gif"}),         
    };

    // Here are the Status indicator.
    private static IndicatorInfo[] p8pedLampInfo = { 
        new IndicatorInfo(155, 285, 50, 30, YELLOW_OFF, YELLOW_ON, 50, 15), // Status lamp              
    };
    
    
    //Here are the Start/Stop and Arrow Keys for use with the Tharostream
    // printer. They are drawn with an xpprint image of THR_CTRL on
    // scrInfo.ibmKeyString. 
    private static KeyInfo[] thrKeyInfo = {
                                    
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        new KeyInfo( 20,  100, 15, 35, BLUE, STDKEY, 60, 10, 4, false),            // Stop left   
        new KeyInfo( 20,  160, 15, 35, BLUE, STDKEY, 60, 10, 4, false),            // Stop right  
        new KeyInfo( 20,  220, 15, 35, BLUE, STDKEY, 60, 10, 4, false),            // Start left  
        new KeyInfo( 20,  280, 15, 35, BLUE, STDKEY, 60, 10, 4, false),            // Start right 
                                                                
        new KeyInfo(  55, 375, 24, 24, BLUE, UPKEY,  35, 15, 0, false),
        new KeyInfo(  90, 415, 24, 24, BLUE, NXTKEY, 35, 15, 0, true),                         
        new KeyInfo( 140, 360, 35, 15, BLUE, STDKEY, 60, 15, 0, false),            // Left
        new KeyInfo( 140, 400, 35, 15, BLUE, STDKEY, 60, 15, 0, false),            // Right                      
        new KeyInfo(  55, 450, 24, 24, BLUE, DNKEY,  35, 15, 0, false),            // Down
        new KeyInfo(  20, 415, 24, 24, BLUE, PRVKEY, 35, 15, 0, true),             // Prev                               
        new KeyInfo( 140, 480, 35, 15, BLUE, STDKEY, 60, 15, 0, false),            // Cancel
        new KeyInfo( 140, 440, 35, 15, BLUE, STDKEY, 60, 15, 0, false),            // Online
    };

    // Here is the status indicator.
    private static IndicatorInfo[] thrLampInfo = { 
        new IndicatorInfo(110, 100, 60, 35, YELLOW_OFF, YELLOW_ON, 50, 15),
    };   

    /**
     * This array is empty rather than null, so panel 3 reports that it has no LEDs.
     */
    private static IndicatorInfo[] thrLedInfo = {
    };

    
   // y axis midpoint of panel
   public static final int T5X_MID1    = 60;
   
   // y axis midpoint of panel
   public static final int T5X_MID2    = 120;
   
   // y axis midpoint of panel
   public static final int T5X_MID3    = 180;
   
    // Here are the Start/Stop and Arrow Keys for use with the Axiomx
    // printers. They are drawn with an xpprint string in 
    // scrInfo.t5xKeyString. 
    private static KeyInfo[] t5xKeyInfo = {
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex, 
        //            boolean traxisISRound, int KEYEVENTYPE)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        
        new KeyInfo( 39,  250, 42, 21, BLACK, STDKEY, 0, 0, 2, false, 113,"Menu"),             // Menu
        new KeyInfo( 99,  250, 42, 21, BLACK, STDKEY, 0, 0, 2, false,KeyEvent.VK_DOWN,"Cancel/Down"),       // Cancel/Down
        new KeyInfo( 159, 250, 42, 21, BLACK, STDKEY, 0, 0, 2, false,KeyEvent.VK_ENTER,"Enter"),         // Enter
                              
        new KeyInfo(  37, 180, 46, 23, BLUE, STDKEY, 0, 0, 2, true, KeyEvent.VK_LEFT,"Minus/Previous"),   // Previous/Minus 
        new KeyInfo( 157, 180, 46, 23, BLUE, STDKEY, 0, 0, 2, true, KeyEvent.VK_RIGHT,"Plus/Next"),       // Next/Plus   
        new KeyInfo(  97, 180, 46, 23, BLUE, STDKEY, 0, 0, 2,false, KeyEvent.VK_UP, "Up/Feed"),           // Up/Feed    
        new KeyInfo(  97, 18, 46, 23, BLUE, STDKEY, 0, 0, 2, false, 79, "Pause"),             // Pause    
    };

    // Here is the status indicator.
    private static IndicatorInfo[] t5xLampInfo = { 
        new IndicatorInfo(    200, 317, 20, 10, YELLOW_OFF, YELLOW_ON, 0, 0),  
    };

   /**
    * One LED for panel 4, with 0, 0 for the last two sizing arguments, as in t5xLampInfo.
    */
   private static IndicatorInfo[] t5xLedInfo = {
        new IndicatorInfo(    55, 235, 10, 10, GREEN_OFF, GREEN_ON, 0, 0),  
    };
   
    /**
     * L50 Indicators & Keys
     */
    private static KeyInfo[] l50KeyInfo = {

        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
                                           
        new KeyInfo( 0, 0, 50, 35, DARKBLUE, STDKEY, 60, 15, 0, false),              // Menu
        new KeyInfo( 0, 0, 50, 35, DARKBLUE, STDKEY, 60, 15, 0, false),              // Enter
        new KeyInfo( 0, 0, 50, 35, DARKBLUE, STDKEY, 60, 15, 0, false),              // ESC/-
        new KeyInfo( 460, 116, 40, 35, DARKBLUE, NXTKEY, 35, 15, 0, true),           // Feed left
        new KeyInfo( 411, 155, 38, 40, DARKBLUE, DNKEY, 35, 15, 0, false ),          // Feed up        
        new KeyInfo( 411,  74, 38, 40, DARKBLUE, UPKEY, 35, 15, 0, false ),          // Feed down
        new KeyInfo( 360, 116, 40, 35, DARKBLUE, PRVKEY, 35, 15, 0, true  ),         // Feed right
        new KeyInfo( 307, 155, 50, 35, DARKGREEN, STDKEY, 60, 15, 0, false ),        // Cut

        new KeyInfo( 0, 0, 50, 35, DARKBLUE, STDKEY, 60, 15, 0, false),              // unused
        new KeyInfo( 252, 155, 50,   35, DARKBLUE, STDKEY, 60, 15, 0, false),        // Left
        new KeyInfo( 252, 92, 50,   35, DARKBLUE, STDKEY, 60, 15, 0, false),         // Right
        new KeyInfo( 185, 155, 50,   35, DARKBLUE, STDKEY, 60, 15, 0, false),        // Pause
        new KeyInfo( 130, 155, 50,   35, DARKBLUE, STDKEY, 60, 15, 0, false),        // Burst mode
        new KeyInfo(  75, 155, 50,   35, DARKYELLOW, STDKEY, 60, 15, 0, false ),     // Online/offline
        new KeyInfo(  20, 155, 50,   35, DARKGREEN,  STDKEY, 60, 15, 0, false ),     // Pre-Print      
        new KeyInfo( 0, 0, 50, 35, DARKBLUE, STDKEY, 60, 15, 0, false),              // unused       
    };
    
    /**
     * This array is empty rather than null, so panel 5 has a lamp table with no entries.
     */
    private static IndicatorInfo[] l50LampInfo = {
    };
    
    /**
     * Six LEDs in two rows at y = 35 and y = 120, spaced 55 pixels apart in x. Their order must
     * follow the LED status bits.
     */
    private static IndicatorInfo[] l50LedInfo = {
        new IndicatorInfo( 35, 35, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12), // Ready
        new IndicatorInfo( 90, 35, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12), // Pause
        new IndicatorInfo( 145, 35, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12),  // Paper sense
        new IndicatorInfo( 200, 35, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12),  // Buffer full
        new IndicatorInfo( 35, 120, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12),  // interface
        new IndicatorInfo( 90, 120, 20, 9, YELLOW_OFF, YELLOW_ON, 50, 12)   // Spooler full    
    };
    

    // Here are the Start/Stop and Arrow Keys for use with the Tharostream
    // printer. They are drawn with an xpprint image of THR_CTRL on
    // scrInfo.ibmKeyString. 
    private static KeyInfo[] l1xKeyInfo = {
                                    
        // KeyInfo(int x, int y, int width, int height, java.awt.Color keyColor,
        //            int iconType, int traxis, int traxisIn, int arrowIndex)
        // PLEASE NOTE: The status bitwise AND index value in Command.java
        // must occur in this same order
        
        new KeyInfo( 20,  175, 50, 40, DARKBLUE, PRVKEY, 0, 0, 2, true),            // Adv Left   
        new KeyInfo( 110,  120, 80, 40, DARKBLUE, STDKEY, 0, 0, 1, false),            // Pause
        new KeyInfo( 142, 170, 40, 50, DARKBLUE, DNKEY, 0, 0, 2, false),      // Adv Right
        new KeyInfo( 200, 175, 50, 40, DARKBLUE, NXTKEY, 0, 0, 2, true),            // Manual
        new KeyInfo( 20, 120, 80, 40, DARKBLUE, STDKEY, 0, 0, 1, false),            // Clean
        new KeyInfo(  85, 170, 40, 50, DARKBLUE, UPKEY, 0, 0, 2, false),             // Online/offline  
        new KeyInfo( 200, 120, 50, 40, DARKBLUE, STDKEY, 0, 0, 1, false),             // Ribbon                      
    };
    
    // Here are the LAMPs for use with the Tharostream Printers
    private static IndicatorInfo[] l1xLampInfo = {
    };  

    /**
     * The first three LEDs have zero size at (0, 0) but keep their slots so that Left, Paper out
     * and Right stay at indexes 3, 4 and 5. The entries for indexes 3 and 5 pass an extra trailing
     * 2 to the constructor.
     */
    private static IndicatorInfo[] l1xLedInfo = {
        new IndicatorInfo( 0, 0, 0, 0, RED_OFF, RED_ON, 0, 0),  // Cover Open
        new IndicatorInfo( 0, 0, 0, 0, RED_OFF, RED_ON, 0, 0),  // Head Open        
        new IndicatorInfo( 0, 0, 0, 0, RED_OFF, RED_ON, 0, 0),  // Buffer full
        new IndicatorInfo( 65, 100, 15, 10, GREEN_OFF, GREEN_ON, 60, 10, 2 ),   // Left        
        new IndicatorInfo( 25, 125, 15, 10, GREEN_OFF, GREEN_ON, 60, 10),   // Paper out                 
        new IndicatorInfo( 160, 100, 15, 10, GREEN_OFF, GREEN_ON, 60, 10, 2 ),    // Right       
    };
    /**
    * Pegasus Indicators & Keys
    */
	private static IndicatorInfo[] pegasusLedInfo = {
	    new IndicatorInfo( 56, 130, 10, 10, GREEN_OFF, GREEN_ON, 10, 10),  // Paper out       	    
	    new IndicatorInfo( 115, 130, 10, 10, RED_OFF, RED_ON, 10, 10), // Fault indicator	    
	};

	// Pegasus Keys
	private static KeyInfo[] pegasusKeyInfo = {
	        new KeyInfo( 105, 169, 0, 0, BLUE, STDKEY, 0, 0, 2, true, 
	        		KeyEvent.VK_F, "Feed"),       // Feed                     
	        new KeyInfo( 44, 169, 0, 0, GREEN, STDKEY, 0, 0, 1, false, 
	        		79, "Pause"),     // Pause                               
	        new KeyInfo( 103, 224, 0, 0, BLACK, STDKEY, 1, 0, 2, false, 
	        		KeyEvent.VK_ENTER,"Enter"),
	        new KeyInfo( 137, 224, 0, 0, BLACK, STDKEY, 1, 0, 2, true, 
	        		KeyEvent.VK_ESCAPE,"Cancel"), 
	        new KeyInfo( 74, 219, 0, 0, BLACK, IMAGEKEY, 0, 0, 1, true,
	        		KeyEvent.VK_RIGHT, "Right",  // OnLine      
	        		new int[] {0, 15,22, 22, 15, 0}, 
	        		new int[] {15,0, 10,20, 30,15}, 
	        		new String[] {"/com/dalvivik/pma/images/grey_peg_right_released.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_right_roll.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_right_pressed.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_right_pressed.gif"}),        
	        new KeyInfo( 45, 219, 0, 0, BLACK, IMAGEKEY, 0, 0, 2, true,
	        		KeyEvent.VK_LEFT, "Left",  // Offline   
	        		new int[] {6, 21, 6, 0, 0, 6}, 
	        		new int[] {0,15,30, 20, 10, 0}, 
 
	        		new String[] {"/com/dalvivik/pma/images/grey_peg_left_released.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_left_roll.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_left_pressed.gif", 
	        				"/com/dalvivik/pma/images/grey_peg_left_pressed.gif"}),                  
	        new KeyInfo( 55, 208, 0, 0, BLACK, IMAGEKEY, 0, 0, 2, true, 
	        		KeyEvent.VK_UP, "Up", 
	        				// online button                          
	                new int[] {0, 10, 20, 30,   15, 0}, 
	                new int[] {6,  0, 0, 6,    21, 6},
	        		new String[] {"/com/dalvivik/pma/images/grey_peg_up_released.gif",
	        				"/com/dalvivik/pma/images/grey_peg_up_roll.gif",
	        				"/com/dalvivik/pma/images/grey_peg_up_pressed.gif",
	        				"/com/dalvivik/pma/images/grey_peg_up_pressed.gif"}),
	        		
	        new KeyInfo( 56, 237, 0, 0, BLACK, IMAGEKEY, 0, 0, 2, true, 
	        		KeyEvent.VK_DOWN, "Down",       // next page                  
	        		new int[] {15, 30,20, 10,      0, 15}, 
	        		new int[]  {0, 15,21, 21,   15,  0}, 
	        		new String[] {
	        			"/com/dalvivik/pma/images/grey_peg_down_released.gif", 
	        			"/com/dalvivik/pma/images/grey_peg_down_roll.gif", 
	        			"/com/dalvivik/pma/images/grey_peg_down_pressed.gif", 
	        			"/com/dalvivik/pma/images/grey_peg_down_pressed.gif"}),   
	        new KeyInfo( 10, 224, 0, 0, BLACK, STDKEY, 1, 0, 1, false, 113,  "Menu"),
	    };
	
	// Here is the status indicator.
	private static IndicatorInfo[] satoLampInfo = { 
	    new IndicatorInfo(49, 138, 10, 10, NEUTRAL_OFF, GREEN_ON, 10, 10),  
	};

	/**
	 * Error1 and Error2 share the position (83, 138) with different _ON colours, so whichever is
	 * drawn last shows on top. The last entry uses the constructor form with a trailing true.
	 */
	private static IndicatorInfo[] satoLedInfo = { 
	    new IndicatorInfo(118, 138, 10, 10, NEUTRAL_OFF, RED_ON, 10, 10), // Online LED	                            
	    new IndicatorInfo(83, 138, 10, 10, NEUTRAL_OFF, RED_ON, 10, 10),    // Error1LED
	    new IndicatorInfo(83, 138, 10, 10, NEUTRAL_OFF, GREEN_ON, 10, 10),    // Error2LED
	    new IndicatorInfo(151, 138, 10, 10, NEUTRAL_OFF, RED_ON, 10, 10),    // PaperOutLED
	    new IndicatorInfo(15, 138, 10, 10, NEUTRAL_OFF, GREEN_ON, 10, 10, true),
	};
	
	// each array element in order at 1-bit per
	private static KeyInfo[] satoKeyInfo = {
	                       
	    new KeyInfo( 95, 176, 71, 22, SILVER, STDKEY, 0, 0, 10, true, KeyEvent.VK_F, "Feed"),        // Feed                     
	    new KeyInfo( 13, 176, 71, 22, SILVER, STDKEY, 0, 0, 10, false, 79, "Line"),       // new line                        
	    new KeyInfo( 106, 228, 22, 22, SILVER, STDKEY, 0, 0, 11, false, KeyEvent.VK_ENTER,"Enter"),  // enter
	    new KeyInfo( 142, 228, 22, 22, SILVER, STDKEY, 0, 0, 11, true, KeyEvent.VK_ESCAPE,"Cancel"),  // Escape
	    
	
	    new KeyInfo( 82, 230, 18, 18, SILVER, IMAGEKEY, 0, 0, 11, 
	    		true, KeyEvent.VK_RIGHT, "Right",       // feed     
	            new int[] {12, 14, 14, 12, 0, 0,12}, 
	            new int[] {0,0,17,17,9,8,0}, 
	            new String[] {"/com/dalvivik/pma/images/sato_right_released.gif", 
	                        "/com/dalvivik/pma/images/sato_right_roll.gif", 
	                        "/com/dalvivik/pma/images/sato_right_pressed.gif", 
	                        "/com/dalvivik/pma/images/sato_right_pressed.gif"}),
	    
	                                
	    new KeyInfo( 43, 230, 18, 18, SILVER, IMAGEKEY, 0, 0, 11, 
	    		true, KeyEvent.VK_LEFT, "Left",
	            new int[] {0, 2, 14, 14, 2, 0,0}, 
	            new int[] {0,0,8,9,17,17,0}, 
	            new String[] {"/com/dalvivik/pma/images/sato_left_released.gif", 
	                        "/com/dalvivik/pma/images/sato_left_roll.gif", 
	                        "/com/dalvivik/pma/images/sato_left_pressed.gif", 
	                        "/com/dalvivik/pma/images/sato_left_pressed.gif"}),                  
	                                
	    // these simulate pressing the arrow buttons
	    new KeyInfo( 61, 212, 18, 18, SILVER, IMAGEKEY, 0, 0, 11, 
	    		true, KeyEvent.VK_UP, "Up",       // online button                          
	            new int[] {8, 9, 17, 17, 0, 0,8}, 
	            new int[] {0,0, 12,14, 14,12,0}, 
	            new String[] {"/com/dalvivik/pma/images/sato_up_released.gif", 
	                        "/com/dalvivik/pma/images/sato_up_roll.gif", 
	                        "/com/dalvivik/pma/images/sato_up_pressed.gif", 
	                        "/com/dalvivik/pma/images/sato_up_pressed.gif"}), 
	                                
	    new KeyInfo( 61, 250, 18, 18, SILVER, IMAGEKEY, 0, 0, 11, 
	    		true, KeyEvent.VK_DOWN, "Down",       // next page                  
	            new int[] {0, 17, 17, 9, 8, 0,0}, 
	            new int[] {0,0, 2, 14,   14,2, 0}, 
	            new String[] {"/com/dalvivik/pma/images/sato_down_released.gif", 
	                        "/com/dalvivik/pma/images/sato_down_roll.gif", 
	                        "/com/dalvivik/pma/images/sato_down_pressed.gif", 
	                        "/com/dalvivik/pma/images/sato_down_pressed.gif"}), 
	    
	    new KeyInfo( 13, 228, 22, 22, SILVER, STDKEY, 0, 0, 11, false, 113,  "Function"),
	};

	
    /**
     * Get the KeyInfo for this printer
     */
    public static KeyInfo[] getKeyInfo(final int panelType, final int printerModel) {
        // Starts as null and stays null for any panelType outside 0 to 11, and for panelType 0
        // when printerModel is neither 0 nor 1, so callers must handle a null result.
        KeyInfo[] keysInfo = null;
        
        // The case numbers are the panel type codes. The same number must pick matching key, lamp
        // and LED tables in all three getters, because callers combine their results.
        switch (panelType) {
            // Panel 0 depends on printerModel. Model 0 gives the standard keys, model 1 gives the
            // PDS keys, and any other model leaves the result null.
            case 0: {
                // A printerModel that is neither 0 nor 1 falls through both tests and leaves
                // keysInfo null.
                if (printerModel == 0) {
                    keysInfo = stdKeyInfo;
                } else if (printerModel == 1) {
                    keysInfo = pdsKeyInfo;
                }
                break;
            }
            case 1: {
                keysInfo = ibmKeyInfo;
                break;
            }
            case 2: {
                keysInfo = dsiKeyInfo;
                break;
            }
            case 3: { 
                keysInfo = thrKeyInfo;
                break;
            }
            case 4: { 
                keysInfo = t5xKeyInfo;
                break;
            }
            case 5: {
                keysInfo = l50KeyInfo;
                break;
            }
            case 6: {
                keysInfo = l1xKeyInfo;
                break;
            }
            case 7: {
                keysInfo = ibmKeyInfoNew;
                break;
            }
            
            case 8: { 
                keysInfo = stdKeyInfoNew;
                break;
            }
            case 9: {
                keysInfo = pegasusKeyInfo;
                break;
            }
            
            case 10:{
                keysInfo = satoKeyInfo;
                break;
            }
            // Panel 11 picks the pedestal layout only for printerModel 1, and every other model
            // falls back to the desktop P8 layout.
            case 11:{
            	// Only printerModel 1 gets the pedestal keys.
            	if(printerModel == 1){                   		
            		keysInfo = p8pedKeyInfo; 
            	}else{
            		keysInfo = p8KeyInfo;    	
            	}
            	break;
            }
        }
        
        // The array returned is the shared static table itself, not a copy, so a caller that
        // changes an element or a KeyInfo in it changes it for every later caller of the same
        // panel type.
        return keysInfo;
    }
    
    
    /**
     * Get the LAMPInfo Information for this printer
     */
    public static IndicatorInfo[] getLampInfo(final int panelType, final int printerModel) {
        // Stays null for panelType 9 and for any value outside the handled cases, so
        // getLampInfo(9, m) returns null even though getLedInfo(9, m) and getKeyInfo(9, m) return
        // arrays.
        IndicatorInfo[] lampInfo = null;
    
        // panelType selects the table family, and only panels 0 and 11 also look at printerModel.
        switch (panelType) {
            // For panel 0, model 0 selects the standard tables and model 1 selects the PDS tables.
            case 0: {
                // A printerModel that is neither 0 nor 1 leaves lampInfo null.
                if (printerModel == 0) {
                    lampInfo = stdLampInfo;
                } else if (printerModel == 1) {
                    lampInfo = pdsLampInfo;
                }
            
                break;
            }
            case 1: {
                lampInfo = ibmLampInfo;
                break;
            }
            case 2: {
                lampInfo = dsiLampInfo;
                break;
            }
            case 3: {
                lampInfo = thrLampInfo;
                break;
            }
            case 4: {
                lampInfo = t5xLampInfo;
                break;
            }
            case 5: {
                lampInfo = l50LampInfo;
                break;
            }
            case 6: {
                lampInfo = l1xLampInfo;
                break;
            }
            case 7: {
                lampInfo = ibmLampInfoNew;
                break;
            }
            
            case 8: {
                lampInfo = stdLampInfoNew;
                break;
            }
            case 10:{
                lampInfo = satoLampInfo;
                break;
            }
            // Panel 11 uses the pedestal lamp only for printerModel 1, and every other model gets
            // the plain P8 lamp.
            case 11:{     
                if(printerModel == 1){
                	lampInfo = p8pedLampInfo;   
                }else{              
                	lampInfo = p8LampInfo;  
                }
            }
        }
        
        // Callers must tell apart an empty table (for example panel 1, 5 or 6, which have no
        // lamps) from null (no table at all for this panel type).
        return lampInfo;
    }
    
    
    /**
     * Get the LEDInfo Information for this printer
     */
    public static IndicatorInfo[] getLedInfo(final int panelType, final int printerModel) {
        // Stays null for panelType 8 and 11 and for any value outside the handled cases, so those
        // panels return keys and lamps here but null for LEDs.
        IndicatorInfo[] ledInfo = null;
         
        // The case set here differs from the key and lamp switches: there is a case 9, but no case
        // 8 and no case 11.
        switch (panelType) {
            case 0: {
                // A printerModel that is neither 0 nor 1 leaves ledInfo null.
                if (printerModel == 0) {
                    ledInfo = stdLedInfo;
                } else if (printerModel == 1) {
                    ledInfo = pdsLedInfo;
                }
        
                break;
            }
            case 1: {
                ledInfo = ibmLedInfo;
                break;
            }
            case 2: {
                ledInfo = dsiLedInfo;
                break;
            }
            case 3: {
                ledInfo = thrLedInfo;
                break;
            }
            case 4: {
                ledInfo = t5xLedInfo;
                break;
            }
            case 5: {
                ledInfo = l50LedInfo;
                break;
            }
            case 6: {
                ledInfo = l1xLedInfo;
                break;
            }
            case 7: {
                ledInfo = ibmLedInfoNew;
                break;
            }
            // Panel 9 has LEDs but no lamp table in getLampInfo.
            case 9: {
                ledInfo = pegasusLedInfo;
                break;
            }
            
            // Panel 10 uses the SATO LED table together with the SATO lamp table.
            case 10:{
                ledInfo = satoLedInfo;
                break;
            }            
        }
    
        // Like the key and lamp tables, this is the shared static array, so changes made by a
        // caller are seen by all later callers.
        return ledInfo;
    }   
    
}

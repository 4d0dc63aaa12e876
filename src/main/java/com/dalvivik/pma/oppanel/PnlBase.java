/*
 * Builds a printer operator panel on a Swing root pane's layered pane from a keymap byte array:
 * the first two bytes pick a layout type and printer model, and the remaining bytes are split into
 * entries that become buttons, LEDs and lamps. After construction, init must run; it calls
 * createBasePanel to place the LCD and bevels, addCommonComponents to add the enable button, the
 * busy and disabled LEDs and optional overlay images and to set the root's preferred size, then
 * parseKeymap to build the keymap components. This object is the listener for both timers and the
 * enable button: flash-beep ticks toggle flashing indicators, the buzzer and the LCD cursor until
 * nothing flashes, and lock-out ticks beep and blink the disabled LED until enablePanel runs. Key
 * presses are OR-ed into one bitmask by addToKeyList and sent as a four-digit hex code through the
 * subclass's sendKeyPress.
 */
package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

/**
 * Base class for Operator Panels
 *
 *
 */
public abstract class PnlBase implements PrinterCommConstants, ActionListener {

    /**
     * Shared by every panel and loaded once in the static block; it stays null if the bundle is
     * missing, and all label and image lookups in this class go through it.
     */
    public static ResourceHandler resources = null;
    
    /**
     * Client property key that lets the overlay combo box find the label whose icon it replaces.
     */
    private static String PROP_OVERLAY_LABEL = "OVERLAY_LABEL";

    /**
     * Offsets into indArr: lamps are stored at their bit plus LAMP_OFFS, and updateToggleStatus
     * scans only the slots below BUZZER_OFFS, so slots 0 to 11 are the ones that can flash.
     */
    public final static int LAMP_OFFS = 8;
    public final static int BUZZER_OFFS = 12;
    public final static int DISABLE_OFFS = 13;
    public final static int BUSYSTATE_OFFS = 14;

    /**
     * Indicator and buzzer states; only FLASH_BEEP is acted on by the flash timer.
     */
    public final static int CONT_OFF = 0;

    public final static int CONT_ON = 1;

    public final static int FLASH_BEEP = 2;

    /**
     * Decorations added here sit below JLayeredPane.DEFAULT_LAYER, and enableButtons looks for
     * buttons only in DEFAULT_LAYER.
     */
    public Integer DRAW_LAYER = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);

    /**
     * Overlay images go above the default layer so they are drawn over the buttons.
     */
    public Integer OVERLAY_LAYER = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 10);

    /* panel dimensions */
    public final static int PANEL_WIDTH = 630;

    /**
     * Preferred size for the generic wide layout chosen in addCommonComponents.
     */
    public final static int PANEL_HEIGHT = 225;
    public final static int THERMAL_WIDTH = 205;

    public final static int THERMAL_HEIGHT = 580;

    /**
     * Sizes both indArr and panelBtnList.
     */
    public final static int MAX_STD_BUTTONS = 16;

    public final static int MAX_DIR_BUTTONS = 4;

    /**
     * Set by createBasePanel according to panelType and printerModel; layouts with no matching
     * branch leave it null, and updateToggleStatus calls it on every flash tick.
     */
    protected PnlLcd lcd = null;
    private JLayeredPane layeredPane = null;
    /**
     * From keymap[0] via Character.getNumericValue, so '8' gives 8 and 'A' gives 10.
     */
    private int panelType;
    /**
     * From keymap[1] as a digit, so '1' gives 1.
     */
    private int printerModel;
    public JButton enableButton;
    private JPanel enableLed = new JPanel();
    private JPanel busyLed = new JPanel();
    public boolean printerBusy = false;
    /**
     * Fires every 300 ms while locked out; its ticks reach the final branch of actionPerformed.
     */
    public Timer lockOutTimer = new Timer(300, this);
    /**
     * Fires every 500 ms while anything flashes; updateToggleStatus stops it when nothing does.
     */
    public Timer flashBeepTimer = new Timer(500, this);

    /**
     * Lock-out ticks since the last lockOut; the first four beep and its parity picks the disabled
     * LED colour.
     */
    private int enableEventCount = 0;

    /**
     * Beeps in the current flash run; while it is 1 the buzzer keeps going so a run that has
     * started always gives at least two beeps.
     */
    private int buzzCount = 0;

    /**
     * LEDs are stored by bit and lamps at bit plus LAMP_OFFS; entries may be null.
     */
    public PanelIndicator[] indArr = new PanelIndicator[MAX_STD_BUTTONS];
    /**
     * Phase of the flash cycle, flipped on each tick while something flashes.
     */
    private boolean flashBuzzNow = true;

    public int buzzerState = CONT_OFF;

    /**
     * Cleared for panel type 7, after which setBuzzerState has no effect.
     */
    private boolean hasBuzzer = true;
    /**
     * Buttons whose codes are in comboCmd, reset in reverse order by sendComboCmd.
     */
    private PanelButton[] panelBtnList = new PanelButton[MAX_STD_BUTTONS];

    private int panelBtnCount = 0;

    /**
     * OR of the key codes gathered since the last sendComboCmd; 0 means nothing is pending.
     */
    private int comboCmd = 0;

    protected RootPaneContainer root = null;
    
    private byte[] keymap = null;
    
    /**
     * Overlay images by name; addCommonComponents and parseKeymap read it during init, so it must
     * be filled before init to have any effect.
     */
    protected Hashtable<String, ImageIcon> overlays = null;
    
    /**
     * Charset choice used by both getKeymap and parseKeymap when decoding keymap bytes.
     */
    protected boolean useUTF8 = true;

    static {
        // Runs once per class load; a missing bundle is only printed, not rethrown.
        try {
            resources = new ResourceHandler('e', "com.dalvivik.pma.resources.OpPanel");
        } catch (java.util.MissingResourceException mre) {
            System.out.println("Resource file not found" + mre);
        }
    }

    /**
     * Constructor
     * 
     * @param root RootPaneContainer that will contain the panel
     * @param map keymap string
     */
    public PnlBase(RootPaneContainer root, String map) {
        // Converts with the platform default charset before delegating to the byte-array
        // constructor.
        this(root, map.getBytes());
    } 
    
    /**
     * Constructor
     * 
     * @param root RootPaneContainer that will contain the panel
     * @param map keymap byte array
     */
    public PnlBase(RootPaneContainer root, byte[] map) {
        // Only records state and decodes the first two keymap bytes; no components exist until
        // init, and the map needs at least two bytes.
        this.root = root;
        this.layeredPane = root.getLayeredPane();
        this.keymap = map;
        
        panelType = Character.getNumericValue((char) this.keymap[0]);
        printerModel = this.keymap[1] - '0';
    }

    /**
     * Two-phase initialization
     */
    public void init() {
        // createBasePanel sets lcd and hasBuzzer, addCommonComponents adds the shared controls and
        // reads overlays, and parseKeymap then adds the keymap components.
        createBasePanel();

        addCommonComponents();

        parseKeymap();
    } 

    /**
     * Retrieves the panel type defined by this instance.
     */
    public int getPanelType() {
        return this.panelType;
    } 

    /**
     * Retrieve keymap string.
     * 
     * @return the keymap decoded as UTF-8 or ISO-8859-1
     */
    public String getKeymap() {
        // Decodes with the same charset that parseKeymap uses; if that charset is unavailable it
        // logs and falls back to the platform default.
        try {
            return new String(this.keymap, (useUTF8)?"UTF-8":"ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PnlBase.class.getName()).log(Level.SEVERE, null, ex);
            return new String(this.keymap);
        }
    }
    
    /**
     * Retrieves the JLayeredPane definedby this instance.
     */
    public JLayeredPane getLayeredPane() {
        return this.layeredPane;
    } 

    /**
     * Ignored for panels without a buzzer, so buzzerState stays at its current value there.
     */
    public void setBuzzerState(int tone) {
        if (this.hasBuzzer) {
            this.buzzerState = tone;
        } 
    } 

    public int getBuzzerState() {
        return this.buzzerState;
    } 

    /**
     * Safe to call repeatedly; the timer is started only if it is not already running, and it
     * stops itself once nothing flashes.
     */
    public void startTimer() {
        if (!flashBeepTimer.isRunning()) {
            flashBeepTimer.start();
        } 
    } 

    public int getPrinterModel() {
        return this.printerModel;
    } 

    /**
     * Stops both timers so no further ticks reach actionPerformed.
     */
    public void close() {
        flashBeepTimer.stop();
        lockOutTimer.stop();
    } 
    
    /**
     * Sends a keypress from the panel to the device.
     * 
     * @param keyCode 
     */
    public abstract void sendKeyPress(String keyCode); 
    
    /**
     * Sets the top panel size.
     */
    public abstract void setPanelSize(java.awt.Dimension panelSize); 
    
    
    /**
     * Creates the base panel.
     */
    public void createBasePanel() {
        // Picks LCD size, position and mode plus bevels and separators for each panel type; type
        // 11 falls into the empty default branch.
        JSeparator[] sep = new JSeparator[4];

        switch (panelType) {
        case 0:
        case 8:
            // Types 0 and 8 handle only printer models 0 and 1; any other model adds nothing and
            // leaves lcd null.
            if (printerModel == 0) {
                if(this.panelType == 8) {
                    // Type 8 gets the same LCD placement and single raised bevel under either
                    // printer model.
                    lcd = new PnlLcd(this, new Rectangle(0, 0, 161, 42), 0);
                    lcd.setLocation(210, 45);
                    layeredPane.add(lcd);
                    
                    JPanel bBevel = new JPanel();
                    bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                    bBevel.setBounds(7, 10, 450, 160);
                    this.layeredPane.add(bBevel, DRAW_LAYER);
                } else {
                    lcd = new PnlLcd(this, new Rectangle(0, 0, 161, 42), 0);
                    lcd.setLocation(200, 30);
                    layeredPane.add(lcd);

                    JPanel bBevel = new JPanel();
                    bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
                    bBevel.setBounds(5, 10, 180, 177);
                    this.layeredPane.add(bBevel, DRAW_LAYER);

                    bBevel = new JPanel();
                    bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                    bBevel.setBounds(190, 10, 425, 177);
                    this.layeredPane.add(bBevel, DRAW_LAYER);
                }
            } else if (printerModel == 1) {
                if(this.panelType == 8) {
                    lcd = new PnlLcd(this, new Rectangle(0, 0, 161, 42), 0);
                    lcd.setLocation(210, 45);
                    layeredPane.add(lcd);
                    
                    JPanel bBevel = new JPanel();
                    bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                    bBevel.setBounds(7, 10, 450, 160);
                    this.layeredPane.add(bBevel, DRAW_LAYER);
                } else {
                    lcd = new PnlLcd(this, new Rectangle(0, 0, 161, 42), 0);
                    lcd.setLocation(25, 36);
                    layeredPane.add(lcd);

                    // Three separators framing the lower part of the model 1 layout; their
                    // orientations match the bounds set below.
                    int[] iOrientation = { SwingConstants.VERTICAL, SwingConstants.HORIZONTAL,
                                           SwingConstants.VERTICAL };

                    for (int i = 0; i < 3; i++) {
                        sep[i] = new JSeparator();
                        sep[i].setOrientation(iOrientation[i]);
                    } 

                    sep[0].setBounds(623, 116, 2, 20);
                    sep[1].setBounds(7, 115, 618, 2);
                    sep[2].setBounds(7, 97, 2, 20);

                    this.layeredPane.add(sep[0], DRAW_LAYER);
                    this.layeredPane.add(sep[1], DRAW_LAYER);
                    this.layeredPane.add(sep[2], DRAW_LAYER);

                    // Label colour is a dark brown built from RGB components.
                    JLabel jlblOnline = new JLabel(resources.getLabel("online"));
                    jlblOnline.setForeground(new Color(0x6E, 0x41, 0x00));
                    jlblOnline.setFont(new Font("Dialog", Font.BOLD, 12));
                    jlblOnline.setBounds(57, 165, 100, 14);
                    this.layeredPane.add(jlblOnline, DRAW_LAYER);
                } 
            } 

            break;

        case 1:
            // Wide LCD for type 1, created with mode 1 rather than 0.
            lcd = new PnlLcd(this, new Rectangle(0, 0, 476, 34), 1);

            lcd.setLocation(100, 20);

            layeredPane.add(lcd);

            {
                // Left edges of the eight raised bevels; each starts one pixel left of its offset
                // and is 57 wide, so the first spans x 79 to 135.
                int[] xOff = { 80, 140, 200, 280, 340, 400, 460, 545 };

                for (int j = 0; j < 8; j++) {
                    JPanel bBevel = new JPanel();
                    bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                    bBevel.setBounds(xOff[j] - 1, 85, 57, 101);
                    this.layeredPane.add(bBevel, DRAW_LAYER);
                } 
            } 

            break;

        case 2:   
            lcd = new PnlLcd(this, new Rectangle(0, 0, 162, 34), 0);

            lcd.setLocation(345, 15);

            this.layeredPane.add(lcd);

            break;

        case 3:
            {
                JPanel bBevel = new JPanel();

                bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                bBevel.setBounds(5, 80, 190, 250);
                this.layeredPane.add(bBevel, DRAW_LAYER);

                bBevel = new JPanel();

                bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
                bBevel.setBounds(5, 340, 190, 170);
                layeredPane.add(bBevel, DRAW_LAYER);

                lcd = new PnlLcd(this, new Rectangle(0, 0, 176, 36), 0);

                lcd.setLocation(10, 30);

                layeredPane.add(lcd);

               JLabel label = new JLabel(resources.getLabel("online_t"));
                label.setBounds(118, 140, 60, 17);
                label.setForeground(Color.black);
                this.layeredPane.add(label);
            } 

            break;

        case 4:
            lcd = new PnlLcd(this, new Rectangle(0, 0, 156, 36), 0);

            lcd.setLocation(40, 75);

            layeredPane.add(lcd);

            break;

        case 5:
            lcd = new PnlLcd(this, new Rectangle(0, 0, 162, 42), 0);

            lcd.setLocation(275, 20);

            layeredPane.add(lcd);

            break;

        case 6:
            lcd = new PnlLcd(this, new Rectangle(0, 0, 170, 42), 0);

            lcd.setLocation(50, 20);

            layeredPane.add(lcd);

            break;

        case 7:
            lcd = new PnlLcd(this, new Rectangle(0, 0, 230, 42), 2);

            lcd.setLocation(140, 35);

            layeredPane.add(lcd);

            {
                JPanel bBevel = new JPanel();

                bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                bBevel.setBounds(7, 10, 450, 160);
                this.layeredPane.add(bBevel, DRAW_LAYER);
            } 

            // Type 7 has no buzzer, so later setBuzzerState calls are ignored.
            this.hasBuzzer = false;

            break;

        case 9:

        case 10:
            // Types 9 and 10 share a graphic LCD at the same position.
            lcd = new GraphicLcd(this);
            lcd.setLocation(21, 31);
            layeredPane.add(lcd);

            break;

        case 11:

            // Type 11 uses a tall frame for printer model 1 and a wide frame otherwise, with the
            // same scaled graphic LCD.
            if (printerModel == 1) {
                JPanel bBevel = new JPanel();

                bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                bBevel.setBounds(7, 10, 228, 390);
                this.layeredPane.add(bBevel, DRAW_LAYER);   
                lcd = new GraphicLcd(this, 1, 1.5);
                lcd.setLocation(20, 20);
                layeredPane.add(lcd);

            } else {
                JPanel bBevel = new JPanel();

                bBevel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                bBevel.setBounds(7, 10, 615, 160);
                this.layeredPane.add(bBevel, DRAW_LAYER);   
                lcd = new GraphicLcd(this, 1, 1.5);
                lcd.setLocation(110, 38);
                layeredPane.add(lcd);
            } 
            
        // Types not listed, and type 11 after its block, add nothing more here.
        default:
            
        } 
    } 

    /**
     * Adds the controls every layout shares and sets the root pane's preferred size; the dim green
     * and dim red LED colours set here are brightened by setBusyState and the lock-out blink.
     */
    private void addCommonComponents() {
        JLabel jlblDisable = new JLabel(resources.getLabel("disabled"));
        JLabel jlblBusy = new JLabel(resources.getLabel("busy"));    
        JPanel jpnlEnable = new JPanel(new FlowLayout());
        
        Container c = root.getContentPane();
        busyLed.setBackground(new Color(0x8200));
        busyLed.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jlblBusy.setFont(new Font("Dialog", Font.PLAIN, 9));
        jlblBusy.setForeground(Color.black);
        enableLed.setBackground(new Color(0x820000));
        enableLed.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jlblDisable.setFont(new Font("Dialog", Font.PLAIN, 9));
        jlblDisable.setForeground(Color.black);
        enableButton = new JButton(resources.getLabel("enable"));
        enableButton.addActionListener(this);
        enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
        enableButton.setBackground(Color.lightGray);
        // Stays disabled until lockOut turns it on; enablePanel disables it again.
        enableButton.setEnabled(false);
        
        c.setFont(new Font("COURIER", Font.BOLD, 10));
        
        Dimension prefferedSize = new Dimension();
        ImageIcon overlay = null;
        JComboBox selectOverlay = null;
        // With overlays present the first key from the Hashtable enumeration supplies the initial
        // image, which is not necessarily the first key inserted; a selector is built only when
        // there is more than one overlay.
        if(overlays != null && overlays.size() > 0) {
           Enumeration<String> keys = overlays.keys();
           
           String imageKey = keys.nextElement();
           overlay = overlays.get(imageKey);
           
           if(overlays.size() > 1) {
               selectOverlay = new JComboBox<String>();
               selectOverlay.addItem(imageKey);
               
               while(keys.hasMoreElements()) {
                   selectOverlay.addItem(keys.nextElement());
               }
           }
        }

        // Types 3, 4, 6, 9 and 10 have their own layouts; type 5 adds its image and falls through
        // into default, which also serves every other type.
        switch (panelType) {
        case 3:
            {
                // With partSize 51 the busy LED is at x 143, the disabled LED at x 92 and the
                // enable panel at x 16.
                int partSize = 51;

                prefferedSize.width = 200;
                prefferedSize.height = 560;
                busyLed.setBounds(3 * partSize - 10, 535, 20, 10);
                jlblBusy.setBounds(3 * partSize - 10, 520, 24, 10);
                enableLed.setBounds(2 * partSize - 10, 535, 20, 10);
                jlblDisable.setBounds(2 * partSize - 15, 520, 37, 10);
                jpnlEnable.setBounds(partSize - 35, 525, 70, 30);

                layeredPane.add(busyLed);
                layeredPane.add(jlblBusy);
                layeredPane.add(enableLed);
                layeredPane.add(jlblDisable);
                jpnlEnable.add(enableButton);
                layeredPane.add(jpnlEnable);
                break;
            }

        case 4: /* thermal panel */
            {
                c.setBackground(Color.black);

                ImageIcon image = resources.getImageIcon("t5xxxpanel");
                JLabel jlblImage = new JLabel(image);
                jlblImage.setVerticalAlignment(SwingConstants.TOP);
                // Preferred size follows the background image, so a different image resizes the
                // window.
                prefferedSize.width = image.getIconWidth();
                prefferedSize.height = image.getIconHeight();
                jlblImage.setBounds(0, 0, prefferedSize.width, prefferedSize.height);
                this.layeredPane.add(jlblImage, DRAW_LAYER);

                busyLed.setBounds(140, 317, 20, 10);
                this.layeredPane.add(busyLed);
                enableLed.setBounds(80, 317, 20, 10);
                this.layeredPane.add(enableLed);
                // Text is cleared and the button is placed directly on the layered pane rather
                // than in jpnlEnable.
                enableButton.setText("");
                enableButton.setBounds(12, 314, 40, 16);
                
                layeredPane.add(enableButton);

                break;
            }

        case 5:

            JLabel jlblImage = new JLabel(resources.getImageIcon("l5xxxpanel"));
            jlblImage.setBounds(455, 20, 173, 79);
            this.layeredPane.add(jlblImage);

        default:

            // Types 7 and 8 use a compact layout; otherwise model 1 gets a tall layout and the
            // rest the full PANEL_WIDTH by PANEL_HEIGHT layout.
            if ((panelType == 8) || (panelType == 7)) {
                if(overlay != null) {
                    JLabel jlblOverlay = new JLabel(overlay);

                    jlblOverlay.setVerticalAlignment(SwingConstants.TOP);
                    jlblOverlay.setBounds(10, 10, overlay.getIconWidth(), overlay.getIconHeight());
                    // Placed in OVERLAY_LAYER so the image covers the buttons in the default
                    // layer.
                    this.layeredPane.add(jlblOverlay, OVERLAY_LAYER);
                    
                    if(selectOverlay != null) {
                        // The label is stored on the combo box so the shared listener can find it
                        // from the event source.
                        selectOverlay.putClientProperty(PROP_OVERLAY_LABEL, jlblOverlay);
                        
                        selectOverlay.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                JComboBox source = (JComboBox)e.getSource();
                                Object selection = source.getSelectedItem();
                                
                                // The selected key is looked up in overlays at selection time, so
                                // later map changes affect what is shown.
                                if(selection != null) {
                                    JLabel jlblOverlay = (JLabel)source.getClientProperty(PROP_OVERLAY_LABEL);
                                    jlblOverlay.setIcon(overlays.get(selection.toString()));
                                }
                            }
                        });
                        
                        JLabel oLabel = new JLabel(" Overlay");
                        oLabel.setOpaque(true);
                        oLabel.setBounds(150, 185, 50, 17);
                        selectOverlay.setBounds(200, 185, 80, 17);
                        
                        this.layeredPane.add(oLabel);
                        this.layeredPane.add(selectOverlay);
                    }
                }

                prefferedSize.width = 465;
                prefferedSize.height = 210;

                JSeparator jSep = new JSeparator();
                jSep.setBounds(7, 185, 450, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();
                jSep.setBounds(7, 193, 300, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();
                jSep.setBounds(437, 193, 20, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();
                jSep.setBounds(7, 201, 450, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                busyLed.setBounds(413, 190, 20, 9);
                jlblBusy.setBounds(383, 186, 26, 17);
                enableLed.setBounds(357, 190, 20, 9);
                jlblDisable.setBounds(310, 186, 40, 17);
                jpnlEnable.setBounds(45, 178, 70, 30);
            } else if(printerModel == 1) {
                prefferedSize.width = 243;
                prefferedSize.height = 445;
                busyLed.setBounds(210, 418, 20, 9);
                jlblBusy.setBounds(210, 428, 26, 17);
                enableLed.setBounds(160, 418, 20, 9);
                jlblDisable.setBounds(160, 428, 40, 17);
                jpnlEnable.setBounds(20, 408, 70, 30);
            } else {
                prefferedSize.width = PANEL_WIDTH;
                prefferedSize.height = PANEL_HEIGHT;

                // Four separators along the bottom edge of the full-width layout, leaving a gap
                // around the disabled and busy indicators.
                JSeparator jSep = new JSeparator();

                jSep.setBounds(7, 202, 615, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();

                jSep.setBounds(7, 210, 465, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();

                jSep.setBounds(602, 210, 20, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                jSep = new JSeparator();

                jSep.setBounds(7, 218, 615, 2);
                this.layeredPane.add(jSep, DRAW_LAYER);

                busyLed.setBounds(578, 207, 20, 9);
                jlblBusy.setBounds(548, 203, 26, 17);
                enableLed.setBounds(522, 207, 20, 9);
                jlblDisable.setBounds(475, 203, 40, 17);
                jpnlEnable.setBounds(45, 195, 70, 30);
            } 

            // Every layout reaching the default branch shares these additions; only their bounds
            // differ.
            this.layeredPane.add(busyLed);
            this.layeredPane.add(jlblBusy);
            this.layeredPane.add(enableLed);
            this.layeredPane.add(jlblDisable);
            jpnlEnable.add(enableButton);
            layeredPane.add(jpnlEnable);

            break;

        // Type 6 is a square 270 by 270 panel with the enable panel on the left and the indicators
        // on the right.
        case 6:
            prefferedSize.width = 270;
            prefferedSize.height = 270;

            JSeparator jSep = new JSeparator();

            jSep.setBounds(7, 242, 255, 2);
            this.layeredPane.add(jSep, DRAW_LAYER);

            jSep = new JSeparator();

            jSep.setBounds(7, 250, 116, 2);
            this.layeredPane.add(jSep, DRAW_LAYER);

            jSep = new JSeparator();

            jSep.setBounds(255, 250, 7, 2);
            this.layeredPane.add(jSep, DRAW_LAYER);

            jSep = new JSeparator();

            jSep.setBounds(7, 258, 255, 2);
            this.layeredPane.add(jSep, DRAW_LAYER);

            jpnlEnable.setBounds(20, 235, 70, 30);
            enableLed.setBounds(130, 247, 20, 9);
            jlblDisable.setBounds(155, 244, 40, 17);
            busyLed.setBounds(200, 247, 20, 9);
            jlblBusy.setBounds(225, 244, 26, 17);

            this.layeredPane.add(busyLed);
            this.layeredPane.add(jlblBusy);
            this.layeredPane.add(enableLed);
            this.layeredPane.add(jlblDisable);
            jpnlEnable.add(enableButton);
            this.layeredPane.add(jpnlEnable);

            break;

        case 9:
        case 10:
        {
            // Type 9 and type 10 differ only in background image; the enable button and LEDs sit
            // on top of it.
            ImageIcon image = 
                    resources.getImageIcon( (panelType == 9) ? "pegasusPanel" : "satoPanel");
            c.setBackground(Color.black);

            jlblImage = new JLabel(image);
            jlblImage.setVerticalAlignment(SwingConstants.TOP);
            prefferedSize.width = image.getIconWidth();
            prefferedSize.height = image.getIconHeight();
            jlblImage.setBounds(0, 0, prefferedSize.width, prefferedSize.height);
            this.layeredPane.add(jlblImage, DRAW_LAYER);
            enableButton.setText("");
            enableButton.setBounds(10, 320, 40, 16);
            this.layeredPane.add(enableButton);
            enableLed.setBounds(80, 322, 20, 10);
            this.layeredPane.add(enableLed);
            busyLed.setBounds(135, 322, 20, 10);
            layeredPane.add(busyLed);
            break;
        }
            
        } 

        // Every branch above sets both dimensions, so the root always gets a computed preferred
        // size.
        root.getRootPane().setPreferredSize(prefferedSize);
    } 

    /**
     * Walks the keymap from byte 2, cutting a segment at each byte 9 or 6, decoding it as a
     * MapString and creating a button (K), LED (L) or lamp (M) from it; bytes after the last
     * separator are never parsed.
     */
    public void parseKeymap() {
        // Per-type descriptions looked up by panel type and model; components are indexed into
        // them by the entry's last bit.
        KeyInfo[] keyInfo = PnlInfo.getKeyInfo(this.panelType, printerModel);
        IndicatorInfo[] lampInfo = PnlInfo.getLampInfo(this.panelType, printerModel);
        IndicatorInfo[] ledInfo = PnlInfo.getLedInfo(this.panelType, printerModel);
        MapString mapS = null;
        int offset = 2;
        
        for (int i = 2; i < this.keymap.length; i++) {
            if ((this.keymap[i] == 9) || (this.keymap[i] == 6)) {
                try {
                    mapS = (useUTF8) ? new MapString(new String(keymap, offset, i - offset, "UTF-8")) :
                                       new MapString(new String(keymap, offset, i - offset, "ISO-8859-1"));
                } catch (UnsupportedEncodingException ex) {
                    mapS = new MapString(new String(keymap, offset, i - offset));
                    Logger.getLogger(PnlBase.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Moves past the separator so the next segment starts after it; two separators in
                // a row give an empty segment.
                offset = i + 1;

                int idBitsSet = mapS.bitsSet;
                int idLastBit = mapS.lastBit;
                KeyInfo keyInfo1;

                switch (mapS.compType) {
                case 'K':
                    // Key description is chosen by the entry's last bit, so that bit must be
                    // within the keyInfo array.
                    keyInfo1 = keyInfo[idLastBit];

                    if (!mapS.hidden) {
                        // Type 6 keys become image buttons on every panel type, and are the only
                        // keys built when the entry is hidden.
                        if (keyInfo1.getType() == 6) {
                            new ImageButton(this, mapS, keyInfo1);
                            break;
                        }

                        if (this.panelType == 4) {
                            new ThermalButton(this, mapS, keyInfo1);
                        } else if (this.panelType == 9) {
                            new ThermalButton(this, mapS, keyInfo1);
                        } else if (this.panelType == 10) {
                            new PnlButton(this, mapS, keyInfo1);
                        } else if (this.panelType == 7) {
                            new PnlOvalButton(this, mapS, keyInfo1);
                        } else if (this.panelType == 11) {
                            new PnlOvalButton(this, mapS, keyInfo1);
                        } else if ((this.panelType == 5) || (this.panelType == 6)) {
                            new LaserButton(this, mapS, keyInfo1);
                        } else if (this.panelType == 1) {
                            if (keyInfo1.getType() == 4) {
                                new PnlButton(this, mapS, keyInfo1);
                            } else {
                                new PnlDirButton(this, mapS, keyInfo1);
                            } 
                        } else if ((printerModel == 1) && (this.panelType != 8)) {
                            new PnlPedestalButton(this, mapS, keyInfo1);
                        } else if(this.panelType == 8) {
                            // On type 8 key text is shown only when there are no overlays, and
                            // only type 4 keys get a button.
                            keyInfo1.setShowText((overlays == null));
                            if (keyInfo1.getType() == 4) {
                                new PnlOvalButton(this, mapS, keyInfo1);
                            }
                        } else {
                            if (keyInfo1.getType() == 4) {
                                new PnlButton(this, mapS, keyInfo1);
                            } else {
                                new PnlDirButton(this, mapS, keyInfo1);
                            }
                        }  
                    } else {
                        if (keyInfo1.getType() == 6) {
                            new ImageButton(this, mapS, keyInfo1);
                        } 
                    } 

                    break;

                case 'L':

                    // On type 10, bit 2 reuses the indicator already in slot 1 and sets its second
                    // colour, so the entry for bit 1 must come earlier in the keymap.
                    if (this.panelType == 10) {
                        if (idLastBit == 2) {
                            this.indArr[idLastBit] = this.indArr[1];                         	
                            this.indArr[idLastBit].setColor(idLastBit,
                                    new Color(ledInfo[idLastBit].colorOn));
                         
                        } else {
                            this.indArr[idLastBit] =
                                new LedIndicator(this, mapS, ledInfo[idLastBit]);
                        }
                    } else if (this.panelType == 9) {
                        // On type 9, bit 0 is stored in slot 8 and any other bit one slot lower;
                        // mapS.lastBit is decremented before the indicator is built, so for bit 3
                        // it goes into slot 2 with lastBit 2 while ledInfo[3] is still used.
                        if (idLastBit == 0) {
                            this.indArr[idLastBit + 8] = 
                                new LedIndicator(this, mapS, ledInfo[idLastBit]);
                        } else {
                            this.indArr[--mapS.lastBit] =
                                new LedIndicator(this, mapS, ledInfo[idLastBit]);
                        }
                    } else if (this.panelType == 4) {
                        this.indArr[idLastBit] = new LedIndicator(this, mapS, ledInfo[idLastBit]);
                    }else {
                        this.indArr[idLastBit] = 
                            new PnlIndicator(this, mapS, ledInfo[idLastBit]);
                    } 

                    break;

                // Lamps go into slot bit plus LAMP_OFFS, so bits 0 to 7 fit in indArr, and every
                // lamp uses the first lampInfo entry.
                case 'M':
                    if ((panelType == 4) || (panelType == 10 ) ) {
                        this.indArr[idLastBit + LAMP_OFFS] =
                            new LedIndicator(this, mapS, lampInfo[0]);
                    } else if (panelType == 11) {
                        this.indArr[idLastBit + LAMP_OFFS] = new PnlIndicator(this, lampInfo[0]);

                    } else if ((printerModel == 1) && (this.panelType != 8)) {
                        // Model 1 lamps become transparent LEDs with shape 1 and a grey border.
                        this.indArr[idLastBit + LAMP_OFFS] = new LedIndicator(this, lampInfo[0]);
                        ( (LedIndicator) this.indArr[idLastBit + LAMP_OFFS])
                            .setOpaque(false);
                        ( (LedIndicator) this.indArr[idLastBit + LAMP_OFFS])
                            .setShape(1);
                        ( (LedIndicator) this.indArr[idLastBit + LAMP_OFFS])
                            .setBorderColor(Color.gray);
                    } else {
                        if ( (indArr != null) && (lampInfo != null))
                            indArr[idLastBit + LAMP_OFFS] = 
                                new PnlIndicator(this, lampInfo[0]);
                    }

                    break;

                // Unknown component letters are reported and skipped.
                default:
                    System.out.println("Invalid component received");

                }
            } 
        } 
    } 

    /**
     * an action event was received
     */
    public void actionPerformed(ActionEvent ae) {
        // Separates three sources: the flash timer, the enable button, and everything else, which
        // is the lock-out timer.
        Object source = ae.getSource();

        if (source == this.flashBeepTimer) {
            updateToggleStatus();
        } else {
            if (source == this.enableButton) {
                enablePanel(true);
            } else {
                // Post-increment means counts 0 to 3 beep, giving four beeps; after that count 1
                // gives dim red, 2 bright red and so on, blinking every 300 ms.
                if ((enableEventCount++) < 4) {
                    Toolkit.getDefaultToolkit().beep();
                } 

                if ( (enableEventCount % 2) == 0) {
                    enableLed.setBackground(new Color(0xFF0000));
                } else {
                    enableLed.setBackground(new Color(0x820000));
                } 
            } 
        } 
    } 

    public void setBusyState(boolean isBusy) {
        // Bright green when busy, dim green otherwise.
        busyLed.setBackground(isBusy ? new Color(0xFF00) : new Color(0x8200));
        this.printerBusy = isBusy;
    } 

    /**
     * Ends lock-out: stops the blink timer, re-enables the buttons and restores the dim disabled
     * LED; with sendCodes true it also sends "FFFF" to the device.
     */
    public void enablePanel(boolean sendCodes) {
        lockOutTimer.stop();

        if (sendCodes) {
            sendKeyPress("FFFF");
        } 

        enableButtons(true);
        enableButton.setEnabled(false);
        enableLed.setBackground(new Color(0x820000));
    } 

    /**
     * Resetting the count makes each lock-out start with four beeps; the first tick comes 300 ms
     * after the timer starts.
     */
    public void lockOut() {
        enableEventCount = 0;

        enableButtons(false);
        enableButton.setEnabled(true);

        lockOutTimer.start();
    } 

    /**
     * Only PanelButton instances in DEFAULT_LAYER are changed; components in other layers are left
     * as they are.
     */
    protected void enableButtons(boolean state) {
        int layerInd = JLayeredPane.DEFAULT_LAYER.intValue();
        Component[] comp = layeredPane.getComponentsInLayer(layerInd);

        for (int i = 0; i < comp.length; i++) {
            if (comp[i] instanceof PanelButton) {
                comp[i].setEnabled(state);
            }
        } 
    } 

    /**
     * Runs on every flash tick: indicators in slots 0 to 11 in FLASH_BEEP state follow the phase,
     * the buzzer beeps on the on phase, and the LCD cursor blinks if enabled.
     */
    protected void updateToggleStatus() {
        boolean flashing = false;

        for (int j = 0; j < BUZZER_OFFS; j++) {
            if (indArr[j] != null) {
                if (indArr[j].getState() == FLASH_BEEP) {
                    indArr[j].setOn(flashBuzzNow);
                    flashing = true;
                }
            } 
        } 

        if ( (buzzerState == FLASH_BEEP) || (buzzCount == 1)) {
            if (flashBuzzNow) {
                Toolkit.getDefaultToolkit().beep();
                buzzCount++;
            } 

            flashing = true;
        } 

        if (lcd.isCursorFlashing()) {
            lcd.flashCursor(flashBuzzNow);
            flashing = true;
        } 
        // While anything flashes the phase flips; otherwise the timer stops and the phase and beep
        // count reset so the next run starts on the on phase.
        if (flashing) {
            flashBuzzNow = !flashBuzzNow;
        } else {
            flashBeepTimer.stop();
            flashBuzzNow = true;
            buzzCount = 0;
        } 
    } 

    /**
     * Parses the hex code and adds it only if some of its bits are new; with comboCmd 0x0001,
     * "0002" makes 0x0003 and records the button, while a later "0003" is ignored. At most
     * MAX_STD_BUTTONS buttons can be recorded between sends.
     */
    public void addToKeyList(PanelButton pb, String hex) {
        int keyCode = (new HexString(hex)).toInt();

        if ( (comboCmd & keyCode) != keyCode) {
            comboCmd |= keyCode;
            panelBtnList[panelBtnCount++] = pb;
        } 
    } 

    /**
     * Sends nothing when no key is pending; otherwise sends the mask, resets each recorded
     * button's colour and clears the mask.
     */
    public void sendComboCmd() {
        if (comboCmd != 0) {
            String sHex = (new Integer(0)).toHexString(comboCmd).toUpperCase();

            // Left-pads to four hex digits, so 0x3 becomes "0003"; larger values keep all their
            // digits.
            while (sHex.length() < 4) {
                sHex = '0' + sHex;
            } 

            sendKeyPress(sHex);

            while (panelBtnCount > 0) {
                panelBtnList[--panelBtnCount].resetColor();
            } 

            comboCmd = 0;
        } 
    } 

    /**
     * May return null for layouts that create no LCD.
     */
    public PnlLcd getLcd() {
        return this.lcd;
    } 
}

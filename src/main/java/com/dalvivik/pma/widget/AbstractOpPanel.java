/*
 * Builds a printer operator panel on a root container's layered pane from a configuration byte
 * array. The first byte gives the panel type, the second the variant, and the remaining bytes are
 * entries separated by 0x09 or 0x06. initialize lays out the status display, then the LEDs, enable
 * button and outer size, then the buttons and lights each entry describes, each created with this
 * panel as owner. At run time this class is the ActionListener for two Swing timers: one flashes
 * the busy LED and beeps, the other blinks indicators, the panel state and the status cursor.
 * enable and disable swap which of the panel buttons and the enable button accept input, and
 * registerItem collects hex flags from buttons until flushPending sends them through the
 * subclass's showMessage.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.Icon;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public abstract class AbstractOpPanel implements PrinterConstants, ActionListener {
   /**
    * Shared by every panel and filled once by the static initializer; it stays null if the
    * resource bundle cannot be loaded, and the layout methods call it directly for labels and
    * icons.
    */
   public static ResourceUiFactory resources = null;
   /**
    * Backgrounds, frames and separators go ten layers below DEFAULT_LAYER so they paint underneath
    * the controls added without a layer argument.
    */
   public Integer       lowerLayer      = new Integer(JLayeredPane.DEFAULT_LAYER.intValue()-10);
   /**
    * Ten layers above DEFAULT_LAYER; the overlay image is added here so it paints over the buttons
    * beneath it.
    */
   public Integer       upperLayer      = new Integer(JLayeredPane.DEFAULT_LAYER.intValue()+10);
   /**
    * Set only by layoutStatusLight, according to panel type and variant; combinations without a
    * case leave it null, so readers must check it.
    */
   protected LcdDisplay statusLight     = null;
   /** General type of panel, taken from the first configuration byte */
   private int          panelType       ;
   /** Flag to indicate one of the variations of a particular model */
   private int          panelVariant    ;
   /** Command Button for enabling/disabling printer */
   public  JButton      enableButton    ;

   /**
    * Taken once from the root container in the constructor; every widget is added to it with
    * absolute bounds rather than through a layout manager.
    */
   private JLayeredPane layeredPane     = null;
   private JPanel       busyLed         = new JPanel();
   private JPanel       disabledLed     = new JPanel();
   /**
    * Mirrors the last value passed to setOnlineLed.
    */
   public  boolean      online          = false;
   /**
    * Fires every 300 ms while the panel waits for the enable button; its events fall into the
    * busy-flash branch of actionPerformed.
    */
   public  Timer        busyTimer       = new Timer(300, this);
   /**
    * Fires every 500 ms while something needs to blink; blinkOverlay stops it once nothing is
    * left.
    */
   public  Timer        overlayTimer    = new Timer(500, this);
   /**
    * Counts busy-timer ticks since the last enable call; it limits the beeps and decides the LED
    * phase.
    */
   private int          busyFlashCount  = 0;
   /**
    * Counts beeps made for state 2; a value of 1 keeps the beep going for one more on-phase.
    */
   private int          overlayBlinkCount = 0;
   /**
    * Indicator lights indexed by slot; 'L' entries fill low slots, 'M' entries fill idx+8, and
    * blinkOverlay scans only slots 0 to 11.
    */
   public IndicatorPanel[]  components  = new IndicatorPanel[16];
   /**
    * Current blink phase, toggled on each overlay tick while anything still blinks.
    */
   private boolean          blinkOn     = true;
   /**
    * A value of 2 makes blinkOverlay beep on each on-phase.
    */
   public int               state       = 0;
   /**
    * Cleared for type 7 panels, after which setState ignores every call.
    */
   private boolean          stateEditable  = true;

   /**
    * Buttons queued by registerItem since the last flushPending; pendingCount is the next free
    * slot.
    */
   private BaseButton[] pendingItems    = new BaseButton[16];
   private int          pendingCount    = 0;
   /**
    * Bitwise OR of all hex values registered since the last flush; zero means nothing is pending.
    */
   private int          receivedFlags   = 0;
   protected RootPaneContainer rootContainer = null;
   /**
    * Kept as passed in; buildComponents parses it and getConfigString decodes it again.
    */
   private byte[]       configBytes     = null;
   /**
    * Maps overlay names to ImageIcon values; buildControls reads it only when it is non-null, and
    * type 8 buttons are hidden when it is present.
    */
   protected Hashtable  overlays        = null;
   /**
    * Client-property key under which the overlay combo box keeps the label whose icon it swaps.
    */
   private static String OVERLAY_KEY = "OVERLAY_LABEL";


   static {
      // Loads the operator-panel resource bundle once per class load; a missing bundle is only
      // printed, so resources stays null.
      try {
         resources = new ResourceUiFactory('e',"com.dalvivik.pma.resources.OpPanel");
      }
      catch (MissingResourceException ex) {
         System.out.println("Resource file not found"+ex);
      }
   }

   /**
    * Panel type codes as decoded from the first config byte; only TYPE_CODE_8 is referenced by
    * name in this class.
    */
   public static final int TYPE_CODE_8   = 8;
   public static final int TYPE_CODE_12  = 12;
   public static final int TYPE_CODE_13  = 13;
   public static final int TYPE_CODE_14  = 14;

   public static final int MODE_ZERO = 0;
   public static final int MODE_ONE  = 1;
   public static final int MODE_TWO  = 2;

   /**
    * FULL_WIDTH and FULL_HEIGHT size the large common layout in buildControls, 630 by 225 pixels.
    */
   public static final int FULL_WIDTH   = 630;
   public static final int FULL_HEIGHT  = 225;
   public static final int COMPACT_HEIGHT = 205;
   public static final int WIDE_WIDTH   = 580;

       /**
        * Matches the 16 slots of components and pendingItems; SEPARATOR_COUNT sizes the separator
        * arrays used by both layout methods.
        */
       public static final int MAX_COMPONENTS = 16;
       public static final int SEPARATOR_COUNT = 4;

    /**
     * Converts the string with the platform default charset, so config characters outside ASCII
     * may not map one byte per character.
     */
    public AbstractOpPanel(RootPaneContainer parent, String config) {
       this(parent,config.getBytes());
    }

    /**
     * Only decodes the header; no widgets exist until initialize runs. The config must hold at
     * least two bytes. Character.getNumericValue maps '8' to 8 and letters to 10 and up, so 'A'
     * gives type 10; the variant is the second byte minus '0', so '1' gives 1.
     */
    public AbstractOpPanel(RootPaneContainer parent, byte[] config) {

       rootContainer = parent;
       layeredPane = rootContainer.getLayeredPane();
       configBytes = config;
       panelType = Character.getNumericValue((char)configBytes[0]);
       panelVariant = configBytes[1] - '0';

    }

    /**
     * Must run once, after overlays is set if it is used: buildControls and buildComponents both
     * read overlays, and a second call would add every widget to the layered pane again.
     */
    public void initialize() {
       layoutStatusLight();
       buildControls(); //font,background,layout of outer page
       buildComponents();
    }

    public int getPanelType() {
       return panelType;
    }

    /**
     * Decodes the stored bytes with the platform default charset.
     */
    public String getConfigString() {
       return new String(configBytes);
    }

    public JLayeredPane getLayeredPane() {
        return layeredPane;
    }

    /**
     * Sets the panel state, unless the panel type keeps it fixed
     * @param newState - the new state value
     */
    public void setState(int newState) {
       // Type 7 panels clear stateEditable during layout, so the state stays fixed for them.
       if (stateEditable)
          state = newState;
    }

    public int getState() {
       return state;
    }

    /**
     * Starts the overlay blink timer if it is not already running
     */
    public void startOverlayBlink() {
       // The guard avoids restarting a running timer; blinkOverlay stops it again when nothing is
       // left to blink.
       if (! overlayTimer.isRunning()) overlayTimer.start();
    }

    public int getPanelVariant()
    {
        return panelVariant;
    }


    /**
     * Stops both timers without resetting LEDs or counters; disable resets the busy LED.
     */
    public void stopTimers() {
       overlayTimer.stop();
       busyTimer.stop();
    }

    /**
     * Receives "FFFF" from disable(true) and four-digit hex flag strings from flushPending.
     */
    public abstract void showMessage(String message);

    public abstract void setPanelSize(Dimension size);

    /**
     * Creates the status display for the panel type and variant and places it with fixed pixel
     * positions, together with any background frames, separators and labels that belong behind it.
     */
    public void layoutStatusLight() {
       JLabel onlineLabel = null;
       JSeparator[] line = new JSeparator[SEPARATOR_COUNT];
       // Types 0 and 8 share the variant switch. Any type with no case here, such as 11 and above,
       // leaves statusLight null, and blinkOverlay then skips the cursor blink.
       switch (panelType) {
          case 0:
          case TYPE_CODE_8: {
             // Variants other than 0 and 1 fall through both cases, so types 0 and 8 then get no
             // status display.
             switch (panelVariant) {
                case 0: {
                   // Type 8 gets the same display and raised frame in variants 0 and 1; only type
                   // 0 differs between them.
                   if (panelType == TYPE_CODE_8) {
                      statusLight = new LcdDisplay(this,new Rectangle(0,0,161,42),0);
                      statusLight.setLocation(210,45);
                      layeredPane.add(statusLight);
                      JPanel enablebg = new JPanel();
                      enablebg.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                      enablebg.setBounds(7,10,450,160);
                      layeredPane.add(enablebg,lowerLayer);
                   }
                   else {
                      statusLight = new LcdDisplay(this,new Rectangle(0,0,161,42),0);
                      statusLight.setLocation(200,30);
                      layeredPane.add(statusLight);
                      JPanel controlbg = new JPanel();
                      controlbg.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                      controlbg.setBounds(5,10,180,177);
                      layeredPane.add(controlbg,lowerLayer);
                      JPanel enablebg = new JPanel();
                      enablebg.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                      enablebg.setBounds(190,10,425,177);
                      layeredPane.add(enablebg,lowerLayer);
                   }
                   break;
                }
                case 1: {
                   if (panelType == TYPE_CODE_8) {
                      statusLight = new LcdDisplay(this,new Rectangle(0,0,161,42),0);
                      statusLight.setLocation(210,45);
                      layeredPane.add(statusLight);
                      JPanel enablebg = new JPanel();
                      enablebg.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                      enablebg.setBounds(7,10,450,160);
                      layeredPane.add(enablebg,lowerLayer);
                   }
                   else {
                      statusLight = new LcdDisplay(this,new Rectangle(0,0,161,42),0);
                      statusLight.setLocation(25,36);
                      layeredPane.add(statusLight);
                      // Only the first three separator slots are built here: vertical, horizontal,
                      // vertical, matching the three setBounds calls below.
                      int[] orient = new int[]{SwingConstants.VERTICAL, SwingConstants.HORIZONTAL, SwingConstants.VERTICAL};
                      for (int i=0; i<SEPARATOR_COUNT-1; i++) {
                         line[i] = new JSeparator();
                         line[i].setOrientation(orient[i]);
                      }
                      line[0].setBounds(623,116,2,20);
                      line[1].setBounds(7,115,618,2);
                      line[2].setBounds(7,97,2,20);
                      layeredPane.add(line[0],lowerLayer);
                      layeredPane.add(line[1],lowerLayer);
                      layeredPane.add(line[2],lowerLayer);
                      onlineLabel = new JLabel(resources.getLabel("online"));
                      onlineLabel.setForeground(new Color(110,65,00));
                      onlineLabel.setFont(new Font("Dialog",Font.BOLD,12));
                      onlineLabel.setBounds(57,165,100,14);
                      layeredPane.add(onlineLabel,lowerLayer);
                   }
                   break;
                }
             }
             break;
          }
          case 1: {
             // Type 1 uses a wide 476x34 display in mode 1, and the loop adds eight raised frames
             // below it.
             statusLight = new LcdDisplay(this,new Rectangle(0,0,476,34),1);
             statusLight.setLocation(100,20);
             layeredPane.add(statusLight);
             int xpos;
             int lineWidth = 57;
             int gap = 1;
             JPanel fiveLC = null;
             // Left edges of the eight frames; each is shifted left by gap, so the first spans x
             // 79 to 136 at width 57.
             int[] position = { 80,140,200,280,340,400,460,545 };
             for (int i=0;i<8;i++) {
                fiveLC = new JPanel();
                fiveLC.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                xpos = position[i];
                fiveLC.setBounds(xpos-gap,85,lineWidth,101);
                layeredPane.add(fiveLC,lowerLayer);
             }
             break;
          }
          case 2: {
             statusLight = new LcdDisplay(this,new Rectangle(0,0,162,34),0);
             statusLight.setLocation(345,15);
             layeredPane.add(statusLight);
             break;
          }
          case 3: {
             JPanel ctlBg = new JPanel();
             ctlBg.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
             ctlBg.setBounds(5,80,190,250);
             layeredPane.add(ctlBg,lowerLayer);
             JPanel scan = new JPanel();
             scan.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
             scan.setBounds(5,340,190,170);
             layeredPane.add(scan,lowerLayer);
             statusLight = new LcdDisplay(this,new Rectangle(0,0,176,36),0);
             statusLight.setLocation(10,30);
             layeredPane.add(statusLight);
             JLabel onlineB = new JLabel(resources.getLabel("online_t"));
             onlineB.setBounds(118,140,60,17);
             onlineB.setForeground(Color.black);
             layeredPane.add(onlineB);
             break;
          }
          case 4: {
             statusLight = new LcdDisplay(this,new Rectangle(0,0,156,36),0);
             statusLight.setLocation(40,75);
             layeredPane.add(statusLight);
             break;
          }
          case 5: {
             statusLight = new LcdDisplay(this,new Rectangle(0,0,162,42),0);
             statusLight.setLocation(275,20);
             layeredPane.add(statusLight);
             break;
           }
          case 6: {
             statusLight = new LcdDisplay(this,new Rectangle(0,0,170,42),0);
             statusLight.setLocation(50,20);
             layeredPane.add(statusLight);
             break;
          }
          case 7: {
             statusLight = new LcdDisplay(this,new Rectangle(0,0,230,42),2);
             statusLight.setLocation(140,35);
             layeredPane.add(statusLight);
             JPanel enablebg = new JPanel();
             enablebg.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
             enablebg.setBounds(7,10,450,160);
             layeredPane.add(enablebg,lowerLayer);
             // Type 7 is the only type that fixes the state; see setState.
             stateEditable = false;   //state can no longer be changed
             break;
          }
          case 9:
          case 10: {
             // Types 9 and 10 use CharImageDisplay instead of a plain LcdDisplay, with no explicit
             // size here.
             statusLight = new CharImageDisplay(this);
             statusLight.setLocation(21,31);
             layeredPane.add(statusLight);
             break;
          }
       }
    }

    /**
     * Creates the busy and disabled LEDs with their labels and the enable button, adds an overlay
     * image and chooser for small panels, places everything by panel type and sets the root pane's
     * preferred size from the chosen layout.
     */
    private void buildControls() {
       JLabel disabledLabel = new JLabel(resources.getLabel("disabled"));
       JLabel busyLabel = new JLabel(resources.getLabel("busy"));
       JPanel enablePanel = new JPanel(new FlowLayout());
       Container appearance = rootContainer.getContentPane();

       //Create Controls
       disabledLed.setBackground(new Color(0x8200));
       disabledLed.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
       busyLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
       busyLabel.setForeground(Color.black);

       busyLed.setBackground(new Color(0x820000));
       busyLed.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
       disabledLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
       disabledLabel.setForeground(Color.black);

       enableButton = new JButton(resources.getLabel("enable"));
       enableButton.addActionListener(this);
       enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
       enableButton.setBackground(Color.lightGray);
       // Starts disabled; enable() turns it on and disable() turns it off again.
       enableButton.setEnabled(false);
       appearance.setFont(new Font("COURIER",Font.BOLD,10));

       ImageIcon overlayIcon = null;
       JComboBox overlayList = null;
       Dimension buildSize = new Dimension();
       JSeparator[] line = new JSeparator[SEPARATOR_COUNT];

       // overlays must be null or non-empty, because nextElement is called without checking.
       // Hashtable enumeration order is not insertion order, so the initial icon is whichever key
       // enumerates first.
       if (overlays != null) {
          Enumeration keys = overlays.keys();
          String firstElement = (String)keys.nextElement();
          overlayIcon = (ImageIcon)overlays.get(firstElement);
          // A chooser is built only with two or more overlays; a single overlay is shown fixed.
          if (overlays.size() > 1) //more than one overlay to choose from
          {
             overlayList = new JComboBox<>();
             overlayList.addItem(firstElement);
             while (keys.hasMoreElements())
                overlayList.addItem(keys.nextElement());
          }
       }

       //add components to the Panel, adjusting based on their original position
       switch (panelType) {
          case 3: {
             // Positions step by 51 pixels: disabledLed sits at x 51*3-10 = 143 and busyLed at
             // 51*2-10 = 92.
             int spacing = 51;
             buildSize.width = 200;
             buildSize.height = 560;
             disabledLed.setBounds(spacing*3-10,535,20,10);
             busyLabel.setBounds(spacing*3-10,520,24,10);
             busyLed.setBounds(spacing*2-10,535,20,10);
             disabledLabel.setBounds(spacing*2-15,520,37,10);
             enablePanel.setBounds(spacing-35,525,70,30);
             layeredPane.add(disabledLed);
             layeredPane.add(busyLabel);
             layeredPane.add(busyLed);
             layeredPane.add(disabledLabel);
             enablePanel.add(enableButton);
             layeredPane.add(enablePanel);
             break;
          }
          case 4: {
             appearance.setBackground(Color.black);
             // Type 4 takes its size from the background image, which goes on lowerLayer behind
             // the LEDs and button.
             ImageIcon image = resources.getIcon("t5xxxpanel");
             JLabel largeGraphic = new JLabel(image);
             largeGraphic.setVerticalAlignment(JLabel.TOP);
             buildSize.width = image.getIconWidth();
             buildSize.height = image.getIconHeight();
             largeGraphic.setBounds(0,0,buildSize.width,buildSize.height);
             layeredPane.add(largeGraphic,lowerLayer);
             disabledLed.setBounds(140,317,20,10);
             layeredPane.add(disabledLed);
             busyLed.setBounds(80,317,20,10);
             layeredPane.add(busyLed);
             // The button shows no text on this type and is placed with fixed bounds instead of
             // inside enablePanel.
             enableButton.setText("");
             enableButton.setBounds(12,314,40,16);
             layeredPane.add(enableButton);
             break;
          }
          case 5: {
             JLabel panelGraphic = new JLabel(resources.getIcon("l5xxxpanel"));
             panelGraphic.setBounds(455,20,173,79);
             layeredPane.add(panelGraphic);
          }
          // falls through to the common layout
          default: {
             // Types 8 and 7 get the small 465x210 layout with an optional overlay; every other
             // type reaching here gets FULL_WIDTH by FULL_HEIGHT.
             if (panelType != TYPE_CODE_8 && panelType != 7) {
                 //large panel
                 buildSize.width = FULL_WIDTH;
                 buildSize.height = FULL_HEIGHT;
                 line[0] = new JSeparator();
                 line[0].setBounds(7,202,615,2);
                 layeredPane.add(line[0],lowerLayer);
                 line[1] = new JSeparator();
                 line[1].setBounds(7,210,465,2);
                 layeredPane.add(line[1],lowerLayer);
                 line[2] = new JSeparator();
                 line[2].setBounds(602,210,20,2);
                 layeredPane.add(line[2],lowerLayer);
                 line[3] = new JSeparator();
                 line[3].setBounds(7,218,615,2);
                 layeredPane.add(line[3],lowerLayer);
                 disabledLed.setBounds(578,207,20,9);
                 busyLabel.setBounds(548,203,26,17);
                 busyLed.setBounds(522,207,20,9);
                 disabledLabel.setBounds(475,203,40,17);
                 enablePanel.setBounds(45,195,70,30);
             }
             else {
                 //small panel, with optional overlay
                 if (overlayIcon != null) {
                    final JLabel overlayLabel = new JLabel(overlayIcon);
                    overlayLabel.setVerticalAlignment(JLabel.TOP);
                    overlayLabel.setBounds(10,10,overlayIcon.getIconWidth(),
                                                overlayIcon.getIconHeight());
                    layeredPane.add(overlayLabel,upperLayer);
                    if (overlayList != null) {
                       // The label is stored on the combo box itself, so the anonymous listener
                       // finds it from the event source without a captured reference.
                       overlayList.putClientProperty(OVERLAY_KEY, overlayLabel);
                       overlayList.addActionListener(new ActionListener() {
                          public void actionPerformed(ActionEvent e) {
                             JComboBox box = (JComboBox)e.getSource();
                             Object selection = box.getSelectedItem();
                             if (selection != null) {
                                JLabel overlay = (JLabel)box.getClientProperty(OVERLAY_KEY);
                                // The selected item's string is the key into overlays; its icon
                                // replaces the one shown.
                                Icon icon = (Icon)overlays.get(selection.toString());
                                overlay.setIcon(icon);
                             }
                          }
                       });
                       JLabel overlayText = new JLabel(" Overlay");
                       overlayText.setOpaque(true);
                       overlayText.setBounds(150,185,50,17);
                       overlayList.setBounds(200,185,80,17);
                       layeredPane.add(overlayText);
                       layeredPane.add(overlayList);
                    }
                 }
                 buildSize.width = 465;
                 buildSize.height = 210;
                 line[0] = new JSeparator();
                 line[0].setBounds(7,185,450,2);
                 layeredPane.add(line[0],lowerLayer);
                 line[1] = new JSeparator();
                 line[1].setBounds(7,193,300,2);
                 layeredPane.add(line[1],lowerLayer);
                 line[2] = new JSeparator();
                 line[2].setBounds(437,193,20,2);
                 layeredPane.add(line[2],lowerLayer);
                 line[3] = new JSeparator();
                 line[3].setBounds(7,201,450,2);
                 layeredPane.add(line[3],lowerLayer);
                 disabledLed.setBounds(413,190,20,9);
                 busyLabel.setBounds(383,186,26,17);
                 busyLed.setBounds(357,190,20,9);
                 disabledLabel.setBounds(310,186,40,17);
                 enablePanel.setBounds(45,178,70,30);
             }
             layeredPane.add(disabledLed);
             layeredPane.add(busyLabel);
             layeredPane.add(busyLed);
             layeredPane.add(disabledLabel);
             enablePanel.add(enableButton);
             layeredPane.add(enablePanel);
             break;
          }
          // Type 6 uses its own square 270x270 layout; a case label's position after default does
          // not change which case matches.
          case 6: {
             buildSize.width = 270;
             buildSize.height = 270;
             line[0] = new JSeparator();
             line[0].setBounds(7,242,255,2);
             layeredPane.add(line[0],lowerLayer);
             line[1] = new JSeparator();
             line[1].setBounds(7,250,116,2);
             layeredPane.add(line[1],lowerLayer);
             line[2] = new JSeparator();
             line[2].setBounds(255,250,7,2);
             layeredPane.add(line[2],lowerLayer);
             line[3] = new JSeparator();
             line[3].setBounds(7,258,255,2);
             layeredPane.add(line[3],lowerLayer);
             enablePanel.setBounds(20,235,70,30);
             busyLed.setBounds(130,247,20,9);
             disabledLabel.setBounds(155,244,40,17);
             disabledLed.setBounds(200,247,20,9);
             busyLabel.setBounds(225,244,26,17);
             layeredPane.add(disabledLed);
             layeredPane.add(busyLabel);
             layeredPane.add(busyLed);
             layeredPane.add(disabledLabel);
             enablePanel.add(enableButton);
             layeredPane.add(enablePanel);
             break;
          }
          case 9:
          case 10: {
             // Type 9 and type 10 differ here only in the background image loaded.
             ImageIcon image = resources.getIcon(panelType == 9 ? "pegasusPanel" : "satoPanel");
             appearance.setBackground(Color.black);
             ImageIcon largeImage = image;
             JLabel largeGraphic = new JLabel(largeImage);
             largeGraphic.setVerticalAlignment(JLabel.TOP);
             buildSize.width = largeImage.getIconWidth();
             buildSize.height = largeImage.getIconHeight();
             largeGraphic.setBounds(0,0,buildSize.width,buildSize.height);
             layeredPane.add(largeGraphic,lowerLayer);

             enableButton.setText("");
             enableButton.setBounds(10,320,40,16);
             layeredPane.add(enableButton);

             busyLed.setBounds(80,322,20,10);
             layeredPane.add(busyLed);

             disabledLed.setBounds(135,322,20,10);
             layeredPane.add(disabledLed);
             break;
          }
       }

       // Every layout branch sets buildSize, and the root pane reports it as its preferred size.
       rootContainer.getRootPane().setPreferredSize(buildSize);
    }


    /**
     * Walks the config after the two header bytes and turns each separated entry into a MapString.
     * For "81K..<0x09>L..<0x06>" the first pass collects bytes 2 up to the 0x09 and the next
     * starts just after it. Bytes after the last separator never form an entry. Each entry's
     * compType picks the widget kind, and lastBit indexes the cell arrays and components.
     */
    public void buildComponents() {
       StyledCell[] cells = ColorPalette.getStyledCells(panelType,panelVariant);
       GridCell[] gridCells = ColorPalette.getGridCells(panelType,panelVariant);
       GridCell[] placeCells = ColorPalette.getSpanCells(panelType,panelVariant);
       int start = 2; int end = 2;
       MapString pb;
       // entries are separated by 0x09 or 0x06 bytes, starting after the two header bytes
       while(end < (configBytes.length)){
          if ((configBytes[end] != 0x09) && (configBytes[end] != 0x06)) {
             end++; continue;
          }
          // Only bytes between start and the separator are decoded; the separator itself is
          // skipped when start moves to the byte after it.
          pb = new MapString(new String(configBytes,start,end-start));
          start = ++end;
          int location = pb.bitsSet;
          // Used unchecked as an index into the cell arrays and components, so it must be within
          // their bounds.
          int idx = pb.lastBit;
          switch (pb.compType) {
             case 'K': {  // create all control buttons
                // Type-specific branches are tested first; the variant-1 rule applies only to
                // types not already matched, and the last else covers the remaining types.
                StyledCell cell = cells[idx];
                // A pb.hidden entry creates an ActionButton only on types 9 and 10; on other
                // types it is dropped.
                boolean enableButton = !pb.hidden;
                if (enableButton) {
                   if (panelType == 4) {
                      new IconButton(this,pb,cell);
                   }
                   else if (panelType == 9) {
                      new IconButton(this,pb,cell);
                   }
                   else if (panelType == 10) {
                      new LabelledButton(this,pb,cell);
                   }
                   else if (panelType == 7) {
                      new OvalButton(this,pb,cell);
                   }
                   else if ((panelType == 5) ||
                            (panelType == 6)) {
                       new PolygonButton(this,pb,cell);
                   }
                   else if (panelType == 1) {
                      // On type 1 and in the final fallback, cell alignment 4 picks a labelled
                      // button and any other alignment a triangle.
                      if (cell.getAlign() == 4) {
                         new LabelledButton(this,pb,cell);
                      }
                      else {
                         new TriangleButton(this,pb,cell);
                      }
                   }
                   else if ((panelVariant == 1) && (panelType != TYPE_CODE_8)) {
                      new MultiLineLabel(this,pb,cell);
                   }
                   else if (panelType == TYPE_CODE_8) {
                      // Type 8 cells are hidden whenever overlays exist, so the overlay image
                      // stands in for the drawn buttons.
                      cell.setVisible(overlays==null);
                      if (cell.getAlign() == 4) {
                         new OvalButton(this,pb,cell);
                      }
                      else {
                         new ActionButton(this,pb,cell);
                      }
                   }
                   else {
                      if (cell.getAlign() == 4) {
                         new LabelledButton(this,pb,cell);
                      }
                      else {
                         new TriangleButton(this,pb,cell);
                      }
                   }
                }
                else if (panelType == 9) {
                   new ActionButton(this,pb,cell);
                }
                else if (panelType == 10) {
                         new ActionButton(this,pb,cell);
                }
                break;
             }
             case 'L': {
                if (panelType == 10) {
                   if (idx == 2) {
                      // Requires an entry for index 1 earlier in the config. The shared indicator
                      // gets a second colour for index 2, taken from placeCells[2].rowIndex.
                      components[idx] = components[1];   // shares the indicator at index 1
                      components[idx].setColor(idx, new Color(placeCells[idx].rowIndex));
                   }
                   else
                      components[idx] = new OvalPanel(this,pb,placeCells[idx]);
                }
                else if (panelType == 9) {
                   if (idx == 0) {
                      // On type 9, a light with index 0 goes to slot 8. Every other index n is
                      // stored at n-1, and pb.lastBit itself is decremented, so the object sees the
                      // shifted index.
                      components[idx+8] = new OvalPanel(this,pb,placeCells[idx]);
                   }
                   else {
                      // placeCells is still indexed by the original idx, even though the slot and
                      // pb.lastBit use the shifted one.
                      components[--pb.lastBit] = new OvalPanel(this,pb,placeCells[idx]);
                   }
                }
                else if (panelType == 4) {
                   components[idx] = new OvalPanel(this,pb,placeCells[idx]);
                }
                else {
                   components[idx] = new BevelPanel(this,pb,placeCells[idx]);
                }
                break;
             }
             // Every 'M' entry goes to slot idx+8 and uses gridCells[0], whatever its index.
             case 'M': {
                if ((panelType == 4) || 
                    (panelType == 10)) {
                   components[idx+8] = new OvalPanel(this,pb,gridCells[0]);
                }
                else if ((panelVariant == 1) && (panelType != TYPE_CODE_8)) {
                   // Variant-1 panels get a transparent oval in mode 1 with a gray border instead
                   // of a bevel panel.
                   components[idx+8] = new OvalPanel(this,gridCells[0]);
                   ((OvalPanel)components[idx+8]).setOpaque(false);
                   ((OvalPanel)components[idx+8]).setMode(1);
                   ((OvalPanel)components[idx+8]).setBorderColor(Color.gray);
                }
                else if (components != null && gridCells != null) {
                   components[idx+8] = new BevelPanel(this,gridCells[0]);
                }
                break;
             }
             default: {
                // An unknown entry type is only printed; parsing goes on with the next entry.
                System.out.println("Invalid component received");
             }
          }
       }
    }

    /**
     * Dispatches by event source; any source other than the overlay timer or the enable button
     * counts as a busy-timer tick.
     */
    public void actionPerformed(ActionEvent evt) {
       Object source = evt.getSource();

       if (source == overlayTimer) {
          blinkOverlay();
       }
       else if (source == enableButton) {
          // Pressing the enable button runs disable(true), which also sends "FFFF" through
          // showMessage.
          disable(true);
       }
       else {
          // busy LED flash
          if (busyFlashCount++ < 4) // make only 4 sounds
          {
             // Trace from enable(): tick 1 beeps and leaves the count at 1, odd, so the LED goes
             // dark; tick 2 beeps and makes it 2, bright. Beeps stop after tick 4, but the LED
             // keeps alternating.
             Toolkit.getDefaultToolkit().beep();
          }
          if (busyFlashCount % 2 == 0)
             busyLed.setBackground(new Color(0xff0000));
          else
             busyLed.setBackground(new Color(0x820000));
       }
    }

    /**
     * Lights the disabled LED bright green when running and dark green otherwise, and records the
     * flag in online.
     */
    public void setOnlineLed(boolean running)
    {
        disabledLed.setBackground(running ? new Color(0xff00) : new Color(0x8200));
        online = running;
    }

    /**
     * Returns the panel to normal input: stops the busy flash, re-enables the panel buttons,
     * disables the enable button and darkens the busy LED. Only a true argument sends "FFFF".
     */
    public void disable(boolean button) {
       busyTimer.stop();
       if (button)  {
          showMessage("FFFF");
       }
       setComponentsEnabled(true);
       enableButton.setEnabled(false);
       busyLed.setBackground(new Color(0x820000));
    }

    /**
     * Puts the panel into the waiting state: panel buttons are blocked and only the enable button
     * works, while the busy LED flashes. The count resets so each call gets four beeps again.
     */
    public void enable() {
       busyFlashCount = 0;
       setComponentsEnabled(false);
       enableButton.setEnabled(true);
       busyTimer.start();
    }

    /**
     * Reaches only BaseButton instances added directly to DEFAULT_LAYER; widgets in other layers
     * or nested inside panels keep their enabled state.
     */
    protected void setComponentsEnabled(boolean enabled) {
       int plane = JLayeredPane.DEFAULT_LAYER.intValue();
       Component[] components = layeredPane.getComponentsInLayer(plane);
       for (int i=0;i<components.length;i++) {
          if (components[i] instanceof BaseButton) {
             components[i].setEnabled(enabled);
          }
       }
    }

    /**
     * One overlay tick: blinks every indicator in state 2, beeps for panel state 2 and blinks the
     * status cursor. If none of these applied, it stops the timer.
     */
    protected void blinkOverlay() {
       IndicatorPanel indic;
       int repeat = 0;
       for (int i=0;i<12;i++) {
          indic = components[i];
          // Slots 12 to 15 are never scanned, so indicators stored there do not blink.
          if ((indic != null) && (indic.getState() == 2)) {
             indic.setActive(blinkOn);
             repeat = 1;
          }
       }
       // Trace: with state 2, the first on-phase beeps and the count becomes 1. If the state then
       // changes, the count of 1 still keeps this branch for one more on-phase, which beeps once
       // more, makes the count 2 and ends it.
       if ((state == 2) || (overlayBlinkCount == 1)) {
          if (blinkOn) {
             Toolkit.getDefaultToolkit().beep();
             overlayBlinkCount++;
          }
          repeat = 1;
       }
       if ((statusLight != null) && statusLight.hasCursor()) {
          statusLight.setCursorVisible(blinkOn);
          repeat = 1;
       }

       // Resetting blinkOn when stopping makes the next startOverlayBlink begin with the on-phase.
       if (repeat == 1)
          blinkOn = !blinkOn;
       else {
          overlayTimer.stop();
          blinkOn = true; //reset when we stop
          overlayBlinkCount = 0;
       }
    }

    /**
     * Parses value as a hex mask and queues the item only if the mask adds at least one bit. With
     * receivedFlags 0x0003, "0002" is ignored; "0006" adds bit 0x4, flags become 0x0007 and the
     * item is queued.
     */
    public void registerItem(BaseButton item,String value) {
       HexFormatter hex = new HexFormatter(value);
       int check = hex.parseHex();
       if ((receivedFlags & check) != check) {
          receivedFlags |= check;
          pendingItems[pendingCount++] = item;
       }
    }

    /**
     * Does nothing when no flags are pending. Otherwise sends the flags as upper-case hex padded
     * to four digits, resets each queued button from the last queued to the first, and clears the
     * flags.
     */
    public void flushPending() {
       if (receivedFlags != 0) {
          String msg = new Integer(0).toString();
          msg = Integer.toHexString(receivedFlags).toUpperCase();
          // Pads short values only: 0x2A becomes "002A", while masks above 0xFFFF keep all their
          // digits.
          while (msg.length() < 4)
             msg = '0'+msg;
          showMessage(msg);
          while (pendingCount > 0) {
             pendingItems[--pendingCount].reset();
          }
          receivedFlags = 0;
       }
    }

    /**
     * Null for panel types and variants that layoutStatusLight does not handle.
     */
    public LcdDisplay getStatusLight() {
        return statusLight;
    }

}

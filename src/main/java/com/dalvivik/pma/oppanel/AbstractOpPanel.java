/*
 * Builds and drives a Swing operator panel in a RootPaneContainer's layered pane, from a raw byte
 * description whose first two bytes give model and variant digits and whose remaining bytes hold
 * delimited key definitions. After construction, initialize() must run once. It adds the LCD and
 * background pieces, then the LED, label and enable-button row sized for the model, then the keys.
 * A single ActionListener serves the enable button and both timers: setReady disables the keys and
 * flashes the busy LED until the button is pressed, which calls setBusy(true). Keys queue bit
 * masks with queueComponent, and flushQueue sends their union to the host through the subclass's
 * sendText and resets the keys.
 */
package com.dalvivik.pma.oppanel;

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
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceStrings;
import com.dalvivik.pma.protocol.ProtocolConstants;

/**
* Base class for all operator panel versions.
*/

public abstract class AbstractOpPanel implements ProtocolConstants, ActionListener {

    /** Resource strings */
   public static ResourceStrings resources = null;
   static {
      // Loads the localized strings and icons once per class; on failure only a message is printed
      // and resources stays null, so the later getString and getIcon calls need this load to have
      // worked.
      try {
         resources = new ResourceStrings(
            'e',
            "com.dalvivik.pma.resources.OpPanel" );
      } catch ( MissingResourceException e ) {
         System.out.println( "Resource file not found" + e );
      }
   }

    /** Layer of the background panels and separators */
   public Integer panelLayer = new Integer( JLayeredPane.DEFAULT_LAYER.intValue() - 10 );

   /**
    * Model codes compared with the digit taken from the first raw byte; the switches also use bare
    * 3, 5, 6 and 7 for models that have no constant here.
    */
   public static final int MODE_8 = 8;
   public static final int MODE_12 = 12;
   public static final int MODE_13 = 13;
   public static final int MODE_14 = 14;
   public static final int MODE_0 = 0;
   public static final int MODE_1 = 1;
   public static final int MODE_2 = 2;

    /** Operator panel base sizes. */
   public static final int WIDTH_640 = 640;
   /**
    * Sizes passed to setPanelSize; model 3 uses HEIGHT_205 as its width and HEIGHT_580 as its
    * height.
    */
   public static final int HEIGHT_253 = 253;
   public static final int HEIGHT_205 = 205;
   public static final int HEIGHT_580 = 580;

   public static final int MODE_16 = 16;
   public static final int MODE_4 = 4;

    /** LCD text panel. */
   protected LcdPanel lcdText = null;

    /** Layered Pane reference */
   private JLayeredPane layeredPane = null;

    /** Operator Panel model */
   private int model;
    /** Operator Panel variant */
   private int variant;

   /**
    * Created in layoutControls and starts disabled; setReady enables it, and pressing it calls
    * setBusy(true), which disables it again.
    */
   public JButton enableButton;
   /**
    * Only the backgrounds change to show state: busyLed alternates dark and bright red while
    * busyTimer runs, and setLedOn sets readyLed.
    */
   private JPanel busyLed = new JPanel();
   private JPanel readyLed = new JPanel();

    /** 'true' indicates that the ready led is lit */
   public boolean ledOn = false;

   /**
    * Both timers report to actionPerformed on this object, which tells them apart by event source;
    * busyTimer ticks every 300 ms and blinkTimer every 500 ms.
    */
   public Timer busyTimer = new Timer( 300, this );
   public Timer blinkTimer = new Timer( 500, this );

   /**
    * busyCount counts busyTimer ticks since setReady, to limit beeps and pick the LED shade;
    * blinkCount limits the message beeps in onBlinkTick.
    */
   private int busyCount = 0;
   private int blinkCount = 0;

    /** Array of LED/Keypad */
   public ToggleKey[] keys = new ToggleKey[16];

    /** current state of the blinking components */
   private boolean blinkState = true;

    /** current state of the device */
   public int state = 0;
    /** Flash rate from the status word (bits 24-25) */
   public int flashRate = 0;
   /**
    * Cleared only for model 7, by layoutSubPanels, after which setState ignores every call.
    */
   private boolean stateChangeable = true;

    /** Components queued for sending their state to the host */
   private BaseKey[] pendingItems = new BaseKey[16];
   /**
    * pendingCount is the number of filled pendingItems slots; pendingMask is the OR of every
    * queued component's mask and is the value flushQueue sends.
    */
   private int pendingCount = 0;
   private int pendingMask = 0;

    /** Operator Panel container */
   private RootPaneContainer container = null;
    /** Raw panel description: model, variant and key definitions */
   private byte[] rawData = null;

    /**
     * Constructor
     */
   public AbstractOpPanel( RootPaneContainer container, byte[] rawData ) {
      // The layered pane is cached here; every component this class adds goes into it, except the
      // model 4 frame image, which goes into the content pane.
      this.container = container;
      layeredPane = container.getLayeredPane();
      this.rawData = rawData;
      // Model and variant are single ASCII digits, so a first byte '8' gives model 8 and a second
      // byte '1' gives variant 1; rawData needs at least two bytes.
      model = this.rawData[0] - '0';
      variant = this.rawData[1] - '0';
   }


    /**
     * Call this after operator panel formatting to layout gui components
     */
   public void initialize() {
      // layoutSubPanels must come first because it creates lcdText, which onBlinkTick reads;
      // layoutControls calls the subclass's setPanelSize, and createKeys parses rawData last.
      layoutSubPanels();
      layoutControls();
      createKeys();
   }


    /**
     * Return model type of the panel.
     */
   public int getModel() {
      return model;
   }


    /**
     * Return raw panel description.
     */
   public String getRawData() {
      // Decodes the stored bytes with the platform default charset.
      return new String( rawData );
   }


    /**
     * Return layers panel.
     */
   public JLayeredPane getLayeredPane() {
      return layeredPane;
   }


    /**
     * Set device's state.
     */
   public void setState( int state ) {
      // Model 7 panels keep their current state once layoutSubPanels has cleared stateChangeable.
      if ( stateChangeable ) {
         this.state = state;
      }
   }


    /**
     * Return device's state.
     */
   public int getState() {
      return state;
   }


    /**
     * Start blinking timer.
     */
   public void startBlinkTimer() {
      // Starts the timer only when it is idle; onBlinkTick stops it again once nothing blinks.
      if ( !blinkTimer.isRunning() ) {
         blinkTimer.start();
      }
   }


    /**
     * Return model variant of the panel.
     */
   public int getVariant() {
      return variant;
   }


    /**
     * Stops busy and blink timers
     */
   public void stopTimers() {
      blinkTimer.stop();
      busyTimer.stop();
   }


   /**
    * No-op here; ControlPanelAdapter overrides this method and removeLcdObserver to attach or
    * detach the LcdPanel on its text source.
    */
   public void addLcdObserver( LcdPanel lcdPanel ) {
   }


   public void removeLcdObserver( LcdPanel lcdPanel ) {
   }


   /**
    * Delivers text to the host; setBusy and flushQueue both send through it.
    */
   public abstract void sendText( String text );

   /**
    * Called by layoutControls with the panel size chosen for the model.
    */
   public abstract void setPanelSize( Dimension dim );


    /**
     * Fill out sub-panels by operator panel model.
     */
   public void layoutSubPanels() {
      JPanel panel;
      // Four slots exist, but the model 0 variant 1 branch fills only three, one for each
      // orientation entry.
      JSeparator rule[] = new JSeparator[4];
      int[] orientation = new int[] { JSeparator.VERTICAL,
                                      JSeparator.HORIZONTAL,
                                      JSeparator.VERTICAL};

      // Each model gets its own LCD size and position and its own background bevels; backgrounds
      // go to panelLayer, below DEFAULT_LAYER where the LCD sits, and a model with no case gets no
      // lcdText.
      switch ( model ) {
         case 0:
         case MODE_8:
            // Model 0 and model 8 share this case. For model 8, variants 0 and 1 build the same
            // layout. Model 0 variant 0 gets two bevels, and variant 1 gets rules and an online
            // label. Other variants add nothing.
            if ( variant == 0 ) {
               if ( model == MODE_8 ) {
                  lcdText = new LcdPanel( this, new Rectangle( 0, 0, 161, 42 ), 0 );
                  lcdText.setLocation( 210, 45 );
                  layeredPane.add( lcdText );
                  panel = new JPanel();
                  panel.setBorder( new SoftBevelBorder( 0 ) );
                  panel.setBounds( 7, 10, 450, 160 );
                  layeredPane.add( panel, panelLayer );
               }
               else {
                  lcdText = new LcdPanel( this, new Rectangle( 0, 0, 161, 42 ), 0 );
                  lcdText.setLocation( 200, 30 );
                  layeredPane.add( lcdText );
                  panel = new JPanel();
                  panel.setBorder( new SoftBevelBorder( 1 ) );
                  panel.setBounds( 5, 10, 180, 177 );
                  layeredPane.add( panel, panelLayer );
                  panel = new JPanel();
                  panel.setBorder( new SoftBevelBorder( 0 ) );
                  panel.setBounds( 190, 10, 425, 177 );
                  layeredPane.add( panel, panelLayer );
               }
               break;
            }

            if ( variant == 1 ) {
               if ( model == MODE_8 ) {
                  lcdText = new LcdPanel( this, new Rectangle( 0, 0, 161, 42 ), 0 );
                  lcdText.setLocation( 210, 45 );
                  layeredPane.add( lcdText );
                  panel = new JPanel();
                  panel.setBorder( new SoftBevelBorder( 0 ) );
                  panel.setBounds( 7, 10, 450, 160 );
                  layeredPane.add( panel, panelLayer );
               }
               else {
                  lcdText = new LcdPanel( this, new Rectangle( 0, 0, 161, 42 ), 0 );
                  lcdText.setLocation( 25, 36 );
                  layeredPane.add( lcdText );

                  for ( int i = 0; i < rule.length - 1; i++ ) {
                     rule[i] = new JSeparator();
                     rule[i].setOrientation( orientation[i] );
                  }
                  rule[0].setBounds( 623, 116, 2, 20 );
                  rule[1].setBounds( 7, 115, 618, 2 );
                  rule[2].setBounds( 7, 97, 2, 20 );
                  layeredPane.add( rule[0], panelLayer );
                  layeredPane.add( rule[1], panelLayer );
                  layeredPane.add( rule[2], panelLayer );

                  // Placed on panelLayer, so setComponentsEnabled, which scans only DEFAULT_LAYER,
                  // never reaches it.
                  JLabel label = new JLabel( resources.getString( "online" ) );
                  label.setForeground( new Color( 110, 65, 00 ) );
                  label.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
                  label.setBounds( 57, 165, 100, 14 );
                  layeredPane.add( label, panelLayer );
               }
            }
            break;

         case MODE_1:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 476, 34 ), 1 );
            lcdText.setLocation( 100, 20 );

            layeredPane.add( lcdText );
            // One bevel per x value, each 57 wide and starting one pixel left of its x; for x = 80
            // the bevel spans 79 to 136.
            int[] x = new int[] {80,140,200,280,340,400,460,545};
            for ( int i = 0; i < x.length; i++ ) {
               panel = new JPanel();
               panel.setBorder( new SoftBevelBorder( 0 ) );
               panel.setBounds( x[i] - 1, 85, 57, 101 );
               layeredPane.add( panel, panelLayer );
            }
            break;

         case MODE_2:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 162, 34 ), 0 );
            lcdText.setLocation( 345, 15 );
            layeredPane.add( lcdText );
            break;

         // MODE_0 + 3 is model 3, a tall panel whose two bevels are stacked vertically.
         case MODE_0 + 3:
            panel = new JPanel();
            panel.setBorder( new SoftBevelBorder( 0 ) );
            panel.setBounds( 5, 80, 190, 250 );
            layeredPane.add( panel, panelLayer );
            panel = new JPanel();
            panel.setBorder( new SoftBevelBorder( 1 ) );
            panel.setBounds( 5, 340, 190, 170 );
            layeredPane.add( panel, panelLayer );
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 176, 36 ), 0 );
            lcdText.setLocation( 10, 30 );
            layeredPane.add( lcdText );

            // Added at DEFAULT_LAYER but not a BaseKey, so it stays enabled when the keys are
            // disabled.
            JLabel lbOnline = new JLabel( resources.getString( "online_t" ) );
            lbOnline.setBounds( 118, 140, 60, 17 );
            lbOnline.setForeground( Color.black );
            layeredPane.add( lbOnline );
            break;

         case MODE_4:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 156, 36 ), 0 );
            lcdText.setLocation( 40, 75 );
            layeredPane.add( lcdText );
            break;

         case 5:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 162, 42 ), 0 );
            lcdText.setLocation( 275, 20 );
            layeredPane.add( lcdText );
            break;

         case 6:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 170, 42 ), 0 );
            lcdText.setLocation( 50, 20 );
            layeredPane.add( lcdText );
            break;


         case 7:
            lcdText = new LcdPanel( this, new Rectangle( 0, 0, 230, 42 ), 2 );
            lcdText.setLocation( 140, 35 );
            layeredPane.add( lcdText );

            panel = new JPanel();
            panel.setBorder( new SoftBevelBorder( 0 ) );
            panel.setBounds( 7, 10, 450, 160 );
            layeredPane.add( panel, panelLayer );

            // Freezes the state for model 7, so setState becomes a no-op from here on.
            stateChangeable = false;
            break;

         default:
            break;
      }
   }


    /**
     * Layout controls
     */
   private void layoutControls() {

      // The labels, LEDs and button are created for every model, but each branch decides which of
      // them are added; model 4 adds neither label.
      JLabel lbDisabled = new JLabel( resources.getString( "disabled" ) );
      JLabel lbBusy = new JLabel( resources.getString( "busy" ) );
      JPanel plEnableButton = new JPanel( new FlowLayout() );
      Container contentPane = container.getContentPane();

      // Ready
      readyLed.setBackground( new Color( 0x8200 ) );
      // Starts with the same dark green that setLedOn(false) uses.
      readyLed.setBorder( new SoftBevelBorder( 1 ) );
      // Busy Label
      lbBusy.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
      lbBusy.setForeground( Color.black );
      // Busy
      busyLed.setBackground( new Color( 0x820000 ) );  // dark red
      busyLed.setBorder( new SoftBevelBorder( 1 ) );
      // Disabled label
      lbDisabled.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
      lbDisabled.setForeground( Color.black );
      // Enable button
      enableButton = new JButton( resources.getString( "enable" ) );
      enableButton.addActionListener( this );
      enableButton.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
      enableButton.setBackground( Color.lightGray );
      enableButton.setEnabled( false );

      // Container font
      contentPane.setFont( new Font( "COURIER", Font.BOLD, 10 ) );

      // Places the status row and sizes the panel for each model; case 5 falls through into
      // default, and models 0, 1, 2 and unlisted ones also take default.
      switch ( model ) {
         case MODE_0 + 3:
            // Positions are multiples of gap: readyLed at 51 * 3 - 10 = 143, busyLed at 92 and the
            // button panel at 16.
            int gap = 51;

            // Model 3 is portrait, with width 205 and height 580.
            setPanelSize( new Dimension( HEIGHT_205, HEIGHT_580 ) );

            readyLed.setBounds( gap * 3 - 10, 535, 20, 10 );
            lbBusy.setBounds( gap * 3 - 10, 520, 24, 10 );
            busyLed.setBounds( gap * 2 - 10, 535, 20, 10 );
            lbDisabled.setBounds( gap * 2 - 15, 520, 37, 10 );
            plEnableButton.setBounds( gap - 35, 525, 70, 30 );

            layeredPane.add( readyLed );
            layeredPane.add( lbBusy );
            layeredPane.add( busyLed );
            layeredPane.add( lbDisabled );
            plEnableButton.add( enableButton );
            layeredPane.add( plEnableButton );
            break;


         case MODE_4:
            setPanelSize( new Dimension( 244, 360 ) );
            // Model 4 takes its whole frame from an image in the content pane, with the LEDs and a
            // bare button placed over it in the layered pane.
            contentPane.setBackground( Color.black );

            /* draw the frame */
            ImageIcon icon = resources.getIcon( "t5xxxpanel" );
            JLabel cylon = new JLabel( icon );
            cylon.setVerticalAlignment( JLabel.TOP );
            cylon.setBounds( 0, 0, icon.getIconWidth(), icon.getIconHeight() );
            contentPane.add( cylon );

            /* position the components */
            // the ready led
            readyLed.setBounds( 140, 317, 20, 10 );
            layeredPane.add( readyLed );

            // the busy led
            busyLed.setBounds( 80, 317, 20, 10 );
            layeredPane.add( busyLed );

            // the enable button
            enableButton.setText( "" ); // no label
            // Added directly rather than inside the FlowLayout panel, so these exact bounds apply
            // to the button.
            enableButton.setBounds( 12, 314, 40, 16 );
            layeredPane.add( enableButton );
            break;


         case 5:

            // the panel drawing
            JLabel draw = new JLabel(resources.getIcon("l5xxxpanel"));
            // Model 5 adds this drawing, then continues into default and gets the 640 x 253 layout
            // because it is neither 8 nor 7.
            draw.setBounds( 455,20,173,79 );
            layeredPane.add( draw );
            // the rest of the controls are set in the default block below
         default:
            // Models 8 and 7 use a narrower 470 x 236 panel and the rest use 640 x 253; in both,
            // four separators frame the status row, with a gap between the second and third rules
            // where the LEDs sit.
            if( ( model == MODE_8 ) || ( model == 7 ) ) {
               setPanelSize( new Dimension( 470, 236 ) );

               JSeparator p1 = new JSeparator();
               p1.setBounds( 7, 185, 450, 2 );
               layeredPane.add( p1, panelLayer );
               JSeparator p2 = new JSeparator();
               p2.setBounds( 7, 193, 300, 2 );
               layeredPane.add( p2, panelLayer );
               JSeparator p3 = new JSeparator();
               p3.setBounds( 437, 193, 20, 2 );
               layeredPane.add( p3, panelLayer );
               JSeparator p4 = new JSeparator();
               p4.setBounds( 7, 201, 450, 2 );
               layeredPane.add( p4, panelLayer );
               readyLed.setBounds( 413, 190, 20, 9 );
               lbBusy.setBounds( 383, 186, 26, 17 );
               busyLed.setBounds( 357, 190, 20, 9 );
               lbDisabled.setBounds( 310, 186, 40, 17 );
               plEnableButton.setBounds( 45, 178, 70, 30 );
            }
            else {
               setPanelSize( new Dimension( WIDTH_640, HEIGHT_253 ) );

               JSeparator p1 = new JSeparator();
               p1.setBounds( 7, 202, 615, 2 );
               layeredPane.add( p1, panelLayer );
               JSeparator p2 = new JSeparator();
               p2.setBounds( 7, 210, 465, 2 );
               layeredPane.add( p2, panelLayer );
               JSeparator p3 = new JSeparator();
               p3.setBounds( 602, 210, 20, 2 );
               layeredPane.add( p3, panelLayer );
               JSeparator p4 = new JSeparator();
               p4.setBounds( 7, 218, 615, 2 );
               layeredPane.add( p4, panelLayer );
               readyLed.setBounds( 578, 207, 20, 9 );
               lbBusy.setBounds( 548, 203, 26, 17 );
               busyLed.setBounds( 522, 207, 20, 9 );
               lbDisabled.setBounds( 475, 203, 40, 17 );
               plEnableButton.setBounds( 45, 195, 70, 30 );
            }

            // The button goes inside plEnableButton, whose FlowLayout positions it within the 70 x
            // 30 bounds.
            layeredPane.add( readyLed );
            layeredPane.add( lbBusy );
            layeredPane.add( busyLed );
            layeredPane.add( lbDisabled );
            plEnableButton.add( enableButton );
            layeredPane.add( plEnableButton );
            break;

         case 6:
            // Model 6 orders the row differently: button, busy LED, disabled label, ready LED and
            // busy label from left to right.
            setPanelSize( new Dimension( 275, 290 ) );

            // Horizontal rulers
            JSeparator p1 = new JSeparator();
            p1.setBounds( 7, 242, 255, 2 );
            layeredPane.add( p1, panelLayer );
            JSeparator p2 = new JSeparator();
            p2.setBounds( 7, 250, 116, 2 );
            layeredPane.add( p2, panelLayer );
            JSeparator p3 = new JSeparator();
            p3.setBounds( 255, 250, 7, 2 );
            layeredPane.add( p3, panelLayer );
            JSeparator p4 = new JSeparator();
            p4.setBounds( 7, 258, 255, 2 );
            layeredPane.add( p4, panelLayer );

            // Enable button, leds and labels
            plEnableButton.setBounds( 20, 235, 70, 30 );
            busyLed.setBounds( 130, 247, 20, 9 );
            lbDisabled.setBounds( 155, 244, 40, 17 );
            readyLed.setBounds( 200, 247, 20, 9 );
            lbBusy.setBounds( 225, 244, 26, 17 );
            layeredPane.add( readyLed );
            layeredPane.add( lbBusy );
            layeredPane.add( busyLed );
            layeredPane.add( lbDisabled );
            plEnableButton.add( enableButton );
            layeredPane.add( plEnableButton );

            break;
      }
   }


    /**
     * Creates text and graphics keys of the operator panel
     */
   public void createKeys() {
      // prev marks where the current definition starts; bytes 0 and 1 are model and variant, so
      // parsing starts at byte 2.
      int prev = 2;
      int type;
      IndicatorInfo[] iinfo;
      IndicatorInfo[] iinfo2;
      int id;
      // Tables chosen by model and variant: key info and LED info are indexed by the definition's
      // colSpan, and lamp info is only read at index 0.
      KeyInfo[] info = PnlInfo.getKeyInfo( model, variant );
      iinfo = PnlInfo.getLampInfo( model, variant );
      iinfo2 = PnlInfo.getLedInfo( model, variant );

      for ( int i = 2; i < rawData.length; i++ ) {
         // A tab or a byte of value 6 ends a definition, and the bytes from prev up to it become
         // one KeyDefinition; bytes after the last delimiter are never parsed.
         if ( ( rawData[i] == '\t' ) || ( rawData[i] == 6 ) ) {
            KeyDefinition keyDef = new KeyDefinition( new String( rawData, prev, ( (i - prev) ) ) );
            prev = i + 1;
            // colSpan serves as the index into keys and into the info tables.
            id = keyDef.rowSpan;
            type = keyDef.colSpan;

            switch ( keyDef.keyType ) {
               // 'L' entries fill keys[type], so type must be below 16; model 4 shows them as
               // labels, all other models as LEDs.
               case 'L':
                  if ( model == MODE_4 ) {
                     keys[type] = new IndicatorLabel( this, keyDef, iinfo2[type] );
                  }
                  else {
                     keys[type] = new IndicatorLed( this, keyDef, iinfo2[type] );
                  }
                  break;

               // 'M' entries go to keys[type + 8], so type must be below 8, and all of them use
               // lamp info 0; variant 1 outside model 8 gets a bold gray label in place of an LED.
               case 'M':
                  if ( model == MODE_4 ) {
                     keys[type + 8] = new IndicatorLabel( this, iinfo[0] );
                  }
                  else {
                     if ( ( variant == 1 ) && ( model != MODE_8 ) ) { // gray label
                        keys[type + 8] = new IndicatorLabel( this, iinfo[0] );
                        ((IndicatorLabel)keys[type + 8]).setOpaque( false );
                        ((IndicatorLabel)keys[type + 8]).setFontStyle(Font.BOLD);
                        ((IndicatorLabel)keys[type + 8]).setForegroundColor( Color.gray );
                     }
                     else { // the rest uses the led look
                        keys[type + 8] = new IndicatorLed( this, iinfo[0] );
                     }
                  }
                  break;

               // Only 'K' entries without a separator build a key, and these keys are not stored
               // in keys; the class depends on the model and, for most models, on whether the info
               // type is 4.
               case 'K':
                  if ( !keyDef.hasSeparator ) {
                     if ( model == MODE_4 ) {
                        new ImageKey( this, keyDef, info[type] );
                     }
                     else if ( model == 7 ) {
                        new OvalButton( this, keyDef, info[type] );
                     }
                     else if ( ( model == 5 ) || ( model == 6 ) ) {
                        new SpecialButton( this, keyDef, info[type] );
                     }
                     else if ( model == MODE_1 ) {
                        if ( info[type].getType() == 4 ) {
                           new LabeledKey( this, keyDef, info[type] );
                        }
                        else {
                           new CompactKey( this, keyDef, info[type] );
                        }
                     }
                     else {
                        // Any variant 1 panel other than model 8 that reaches this branch gets
                        // plain text keys.
                        if ( ( variant == 1 ) && ( model != MODE_8 ) ) {
                           new TextKey( this, keyDef, info[type] );
                        }
                        else {
                           if ( model == MODE_8 ) {
                              if ( info[type].getType() == 4 ) {
                                 new OvalButton( this, keyDef, info[type] );
                              }
                              else {
                                 new ArrowButton( this, keyDef, info[type] );
                              }
                           }
                           else {
                              if ( info[type].getType() == 4 ) {
                                 new LabeledKey( this, keyDef, info[type] );
                              }
                              else {
                                 new CompactKey( this, keyDef, info[type] );
                              }
                           }
                        }
                     }
                  }
                  break;

               default:

                  System.out.println( "Invalid component received" );
                  break;
            }
         }
      }
   }


   /**
    * Dispatches by source: blink ticks go to onBlinkTick and the button goes to setBusy(true); any
    * other event is treated as a busyTimer tick.
    */
   public void actionPerformed( ActionEvent ev ) {
      Object source = ev.getSource();
      if ( source == blinkTimer ) {
         onBlinkTick();
         return;
      }

      if ( source == enableButton ) {
         setBusy( true );
         return;
      }

      // busyCount is compared before it is incremented, so ticks 1 to 4 after setReady beep; after
      // the increment, odd counts show dark red and even counts bright red, one full flash every
      // 600 ms.
      if ( busyCount++ < 4 ) {
         Toolkit.getDefaultToolkit().beep();
      }

      if ( ( busyCount % 2 ) == 0 ) {
         busyLed.setBackground( new Color( 0xFF0000 ) );
      }
      else {
         busyLed.setBackground( new Color( 0x820000 ) );  // dark red
      }

   }


    /**
     * Turns the ready led on (bright green) or off (dark green).
     */
   public void setLedOn( boolean on ) {
      // Bright green 0x00FF00 when on, dark 0x008200 when off; ledOn mirrors the setting and feeds
      // ControlPanelAdapter.encodeState.
      readyLed.setBackground( on ? new Color( 0x00FF00 ) : new Color( 0x008200 ) );
      ledOn = on;
   }


    /**
     * Set busy status:
     *    busy led = dark red,
     *    button = disabled,
     *    components enabled,
     *    busy timer stopped,
     *    if true sends "FFFF" to the host
     */
   public void setBusy( boolean busy ) {
      // Stopping the timer first ends the flashing before the LED is set back to dark red below.
      busyTimer.stop();
      if ( busy ) {
         // A true busy flag tells the host with the reserved text "FFFF" before the keys are
         // re-enabled.
         sendText( "FFFF" );
      }
      // Keys are enabled before the button is disabled, which leaves the button as the only
      // disabled control.
      setComponentsEnabled( true );
      enableButton.setEnabled( false );
      busyLed.setBackground( new Color( 0x820000 ) );  // dark red
   }


    /**
     * Set ready status:
     *    button = enabled,
     *    components disabled,
     *    busy led flashing, driven by the busy timer
     */
   public void setReady() {
      // Resetting busyCount makes the next four busy ticks beep again.
      busyCount = 0;
      setComponentsEnabled( false );
      enableButton.setEnabled( true );
      busyTimer.start();
   }


    /**
     * Enable or disable all panel components except enable button.
     */
   protected void setComponentsEnabled( boolean enabled ) {
      // Only DEFAULT_LAYER is scanned, where components added without a layer land; panelLayer
      // backgrounds are skipped, and only BaseKey instances are changed.
      Component[] components = layeredPane.getComponentsInLayer( JLayeredPane.DEFAULT_LAYER.intValue() );
      for ( int i = 0; i < components.length; i++ ) {
         if ( components[i] instanceof BaseKey ) {
            components[i].setEnabled( enabled );
         }
      }
   }


    /**
     * Blink timer tick: toggles blinking keys, beeps for messages and
     * blinks the LCD cursor; stops the timer when nothing blinks.
     */
   protected void onBlinkTick() {
      boolean more = false;
      // Only slots 0 to 11 are checked; a key whose type is 2 follows the shared blink phase and
      // keeps the timer running.
      for ( int i = 0; i < 12; i++ ) {
         if ( keys[i] != null ) {
            if ( keys[i].getType() == 2 ) {
               keys[i].blink( blinkState );
               more = true;
            }
         }
      }
      // While state is 2, every on phase beeps and counts up; if state leaves 2 after exactly one
      // beep, blinkCount 1 still gives one more beep and keeps the timer running until then.
      if ( ( state == 2 ) || ( blinkCount == 1 ) ) {
         if ( blinkState ) {
            Toolkit.getDefaultToolkit().beep();
            ++blinkCount;
         }
         more = true;
      }

      // Needs the lcdText created by layoutSubPanels; an active cursor follows the blink phase.
      if ( lcdText.isCursorActive() ) {
         lcdText.setCursorVisible( blinkState );
         more = true;
      }

      // The phase toggles only while something blinks; otherwise the timer stops, and phase and
      // count are reset so the next start begins with an on phase.
      if ( more == true ) {
         blinkState = !blinkState;
      }
      else {
         blinkTimer.stop();
         blinkState = true;
         blinkCount = 0;
      }
   }


    /**
     * Add component into a pending items queue.
     */
   public void queueComponent( BaseKey comp, String bitMask ) {
      // bitMask is a hex string, and a component is queued only if its mask adds a bit that is not
      // yet pending. With pendingMask 0x0003, mask "0002" is skipped, while "0004" is added and
      // pendingMask becomes 0x0007.
      HexString parser = new HexString( bitMask );
      int compMask = parser.toInt();
      if ( ( pendingMask & compMask ) != compMask ) {
         pendingMask |= compMask;
         pendingItems[pendingCount++] = comp;
      }
   }


    /**
     * Send pending queue status to host and reset queue.
     */
   public void flushQueue() {
      // An empty queue sends nothing.
      if ( pendingMask != 0 ) {
         Integer intVal = new Integer( 0x0000 );
         // The mask is sent as uppercase hex left-padded to four digits, so 0x2A goes out as
         // "002A"; masks above 0xFFFF send more digits, unpadded.
         String value = Integer.toHexString( pendingMask ).toUpperCase();
         while ( value.length() < 4 ) {
            value = '0' + value;
         }
         sendText( value );

         // Queued keys reset their look in reverse order, and the count returns to zero.
         while ( pendingCount > 0 ) {
            pendingItems[--pendingCount].resetBackground();
         }
         pendingMask = 0;
      }
   }


   public LcdPanel getLcdText() {
      return lcdText;
   }

}

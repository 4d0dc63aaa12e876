/*
 * Builds a Swing operator panel on a frame's layered pane from a byte descriptor, then drives its
 * lamps, alarm light and flashing. The first two descriptor bytes pick a model and variant. build
 * then runs layoutComponents for the display and keypad frames, layoutIndicators for the status
 * and alarm lights, the enable button and the preferred size, and createComponents, which turns
 * the remaining records into buttons and lamps. Both Swing timers and the enable button report to
 * actionPerformed, which shares the state, flashState and beep counters with onFlashTick.
 * Subclasses supply sendCommand and resize; registerPending and flushPending merge queued button
 * command bits into one hex command.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.printer.PrinterListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

public abstract class OperatorPanel2
  implements PrinterListener, ActionListener {
  /**
   * Loaded once by the static initializer and read by layoutIndicators on every build; it stays
   * null when the bundle cannot be found.
   */
  public static MessageBundle resources = null;
  public static final int MODEL_8 = 8;
  public static final int MODEL_12 = 12;
  public static final int MODEL_13 = 13;
  public static final int MODEL_14 = 14;
  public static final int VARIANT_0 = 0;
  public static final int VARIANT_1 = 1;
  public static final int VARIANT_2 = 2;
  public static final int PANEL_WIDTH = 630;
  public static final int PANEL_HEIGHT = 225;
  public static final int PANEL_HEIGHT_SHORT = 205;
  public static final int PANEL_HEIGHT_TALL = 580;
  public static final int COMPONENT_SLOTS = 16;
  public static final int SEPARATOR_COUNT = 4;
  /**
   * DEFAULT_LAYER is 0, so this is -10: keypad frames and separators added with it sit behind the
   * display and buttons on layer 0, and setComponentsEnabled, which scans layer 0 only, never
   * touches them.
   */
  public Integer defaultLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);
  /**
   * Set by layoutComponents; it stays null for any model or variant that gets no display there,
   * e.g. model 12, or model 8 with variant 2.
   */
  protected LineDisplay display = null;
  private JLayeredPane layeredPane = null;
  private int model;
  private int variant;
  public JButton enableButton;
  private JPanel alarmPanel = new JPanel();
  private JPanel statusPanel = new JPanel();
  /**
   * Mirrors the last value passed to setReady.
   */
  public boolean ledOn = false;
  /**
   * Fires every 300 ms between activate and deactivate; its ticks reach the beep-and-blink branch
   * of actionPerformed.
   */
  public javax.swing.Timer retryTimer = new javax.swing.Timer(300, this);
  /**
   * Fires every 500 ms to run onFlashTick, which stops it again once nothing is left to flash.
   */
  public javax.swing.Timer flashTimer = new javax.swing.Timer(500, this);
  /**
   * Retry ticks since the last activate; the first four beep and its parity picks the alarm
   * colour.
   */
  private int beepCount = 0;
  /**
   * Beeps made by onFlashTick in the current flashing run; a value of exactly 1 keeps the run
   * going until one more beep.
   */
  private int alarmCount = 0;
  /**
   * Slots 0 to 7 hold 'L' indicators at their record value; slots 8 to 15 hold 'M' lamps at value
   * plus 8.
   */
  public Indicator[] components = new Indicator[16];
  /**
   * Flashing phase; true means the next tick lights flashing indicators and may beep.
   */
  private boolean flashState = true;
  public int state = 0;
  /**
   * Cleared by layoutComponents for model 7, after which setState leaves state unchanged.
   */
  private boolean stateChangeAllowed = true;
  /**
   * Buttons whose commands registerPending has queued; flushPending resets and empties them, and
   * there is room for 16.
   */
  private ActionButton[] pendingPanels = new ActionButton[16];
  private int pendingCount = 0;
  /**
   * Bitwise OR of every queued command value.
   */
  private int pendingFlags = 0;
  protected RootPaneContainer rootContainer = null;
  /**
   * Byte 0 is the model, byte 1 the variant, and from byte 2 on come records, each ended by byte 9
   * or byte 6.
   */
  private byte[] data = null;

  static {
    // A missing bundle is only reported on standard output, so class loading still succeeds with
    // resources left null.
    try {
      resources = new MessageBundle('e', "com.dalvivik.pma.resources.OpPanel");
    }
    catch (MissingResourceException e) {
      System.out.println("Resource file not found" + e);
    }
  }

  /**
   * The string becomes bytes in the platform default charset before the byte constructor parses
   * it.
   */
  public OperatorPanel2(RootPaneContainer frame, String data) {
    this(frame, data.getBytes());
  }

  /**
   * Keeps the caller's array itself, not a copy; it needs at least two bytes or the model and
   * variant reads throw ArrayIndexOutOfBoundsException.
   */
  public OperatorPanel2(RootPaneContainer frame, byte[] data) {
    this.rootContainer = frame;
    this.layeredPane = frame.getLayeredPane();

    this.data = data;

    // getNumericValue accepts digits and letters, so '8' gives 8 and 'a' or 'A' gives 10, while
    // the variant uses plain subtraction, so '1' gives 1.
    this.model = Character.getNumericValue((char) this.data[0]);
    this.variant = this.data[1] - '0';
  }

  /**
   * Each step adds new components to the layered pane, so a second call stacks another copy; the
   * display and the enable button exist only after this, and deactivate, activate and onFlashTick
   * rely on them.
   */
  public void build() {
    this.layoutComponents();
    this.layoutIndicators();
    this.createComponents();
  }

  public int getModel() {
    return this.model;
  }

  /**
   * Decodes with the platform default charset.
   */
  public String getDataString() {
    return new String(this.data);
  }

  public JLayeredPane getLayeredPane() {
    return this.layeredPane;
  }

  /**
   * Has no effect after layoutComponents has run for model 7; a state of 2 makes onFlashTick beep.
   */
  public void setState(int state) {
    if (this.stateChangeAllowed) {
      this.state = state;
    }
  }

  public int getState() {
    return this.state;
  }

  /**
   * Starts only a stopped timer, leaving a running one and its phase alone.
   */
  public void startFlashing() {
    if (!this.flashTimer.isRunning())
      this.flashTimer.start();
  }

  public int getVariant() {
    return this.variant;
  }

  /**
   * flashState and alarmCount keep their values, so a later start resumes from the phase where
   * this stopped.
   */
  public void stopTimers() {
    this.flashTimer.stop();
    this.retryTimer.stop();
  }

  /**
   * Empty hooks a subclass may override for the display's shown and hidden events.
   */
  public void onDisplayShown(LineDisplay display) {}

  public void onDisplayHidden(LineDisplay display) {}

  /**
   * Receives the padded hex string from flushPending and "FFFF" from deactivate.
   */
  public abstract void sendCommand(String command);

  public abstract void resize(Dimension size);

  /**
   * Models 8 and 0 split further by variant, and a variant other than 0 or 1 adds nothing for
   * them; a SoftBevelBorder type of 0 is raised and 1 lowered.
   */
  public void layoutComponents() {
    JSeparator[] separators = new JSeparator[4];

    switch (this.model) {
    case 8:
    case 0:
      switch (this.variant) {
      case 0:
        if (this.model == 8) {
          this.display = new LineDisplay(this, new Rectangle(0, 0, 161, 42), 0);
          this.display.setLocation(210, 45);
          this.layeredPane.add(this.display);

          JPanel userKP = new JPanel();
          userKP.setBorder(new SoftBevelBorder(0));
          userKP.setBounds(7, 10, 450, 160);
          this.layeredPane.add(userKP, this.defaultLayer);
        } else {
          this.display = new LineDisplay(this, new Rectangle(0, 0, 161, 42), 0);
          this.display.setLocation(200, 30);
          this.layeredPane.add(this.display);

          JPanel controlKP = new JPanel();
          controlKP.setBorder(new SoftBevelBorder(1));
          controlKP.setBounds(5, 10, 180, 177);
          this.layeredPane.add(controlKP, this.defaultLayer);

          JPanel userKP = new JPanel();
          userKP.setBorder(new SoftBevelBorder(0));
          userKP.setBounds(190, 10, 425, 177);
          this.layeredPane.add(userKP, this.defaultLayer);
        }
        break;
      case 1:
        if (this.model == 8) {
          this.display = new LineDisplay(this, new Rectangle(0, 0, 161, 42), 0);
          this.display.setLocation(210, 45);
          this.layeredPane.add(this.display);

          JPanel userKP = new JPanel();
          userKP.setBorder(new SoftBevelBorder(0));
          userKP.setBounds(7, 10, 450, 160);
          this.layeredPane.add(userKP, this.defaultLayer);
        } else {
          this.display = new LineDisplay(this, new Rectangle(0, 0, 161, 42), 0);
          this.display.setLocation(25, 36);
          this.layeredPane.add(this.display);

          // Orientation 1 is vertical and 0 horizontal, giving two short vertical ticks joined by
          // a horizontal line at y 115; only three of the four separators are used.
          int[] separatorTypes = {
            1, 0, 1
          };

          for (int i = 0; i < 3; i++) {
            separators[i] = new JSeparator();
            separators[i].setOrientation(separatorTypes[i]);
          }

          separators[0].setBounds(623, 116, 2, 20);
          separators[1].setBounds(7, 115, 618, 2);
          separators[2].setBounds(7, 97, 2, 20);

          this.layeredPane.add(separators[0], this.defaultLayer);
          this.layeredPane.add(separators[1], this.defaultLayer);
          this.layeredPane.add(separators[2], this.defaultLayer);

          JLabel onlineLabel = new JLabel(resources.getString("online"));
          onlineLabel.setForeground(new Color(110, 65, 0));
          onlineLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
          onlineLabel.setBounds(57, 165, 100, 14);
          this.layeredPane.add(onlineLabel, this.defaultLayer);
        }
        break;
      }

      break;
    case 1:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 476, 34), 1);
      this.display.setLocation(100, 20);
      this.layeredPane.add(this.display);

      // Eight keypad frames 57 pixels wide, each placed one pixel left of these x positions.
      int[] xCoords = {
        80, 140, 200, 280, 340, 400, 460, 545
      };

      for (int i = 0; i < 8; i++) {
        JPanel kp = new JPanel();
        kp.setBorder(new SoftBevelBorder(0));
        kp.setBounds(xCoords[i] - 1, 85, 57, 101);
        this.layeredPane.add(kp, this.defaultLayer);
      }

      break;
    case 2:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 162, 34), 0);
      this.display.setLocation(345, 15);
      this.layeredPane.add(this.display);

      break;
    case 3:
      JPanel slot1 = new JPanel();
      slot1.setBorder(new SoftBevelBorder(0));
      slot1.setBounds(5, 80, 190, 250);
      this.layeredPane.add(slot1, this.defaultLayer);

      JPanel slot2 = new JPanel();
      slot2.setBorder(new SoftBevelBorder(1));
      slot2.setBounds(5, 340, 190, 170);
      this.layeredPane.add(slot2, this.defaultLayer);

      this.display = new LineDisplay(this, new Rectangle(0, 0, 176, 36), 0);
      this.display.setLocation(10, 30);
      this.layeredPane.add(this.display);

      JLabel label1 = new JLabel(resources.getString("online_t"));
      label1.setBounds(118, 140, 60, 17);
      label1.setForeground(Color.black);
      this.layeredPane.add(label1);

      break;
    case 4:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 156, 36), 0);
      this.display.setLocation(40, 75);
      this.layeredPane.add(this.display);

      break;
    case 5:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 162, 42), 0);
      this.display.setLocation(275, 20);
      this.layeredPane.add(this.display);

      break;
    case 6:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 170, 42), 0);
      this.display.setLocation(50, 20);
      this.layeredPane.add(this.display);

      break;
    case 7:
      this.display = new LineDisplay(this, new Rectangle(0, 0, 230, 42), 2);
      this.display.setLocation(140, 35);
      this.layeredPane.add(this.display);

      JPanel userKP = new JPanel();
      userKP.setBorder(new SoftBevelBorder(0));
      userKP.setBounds(7, 10, 450, 160);
      this.layeredPane.add(userKP, this.defaultLayer);

      this.stateChangeAllowed = false;

      break;
    case 9:
    case 10:
      // Stored in the LineDisplay field, so PanelDisplay must be a LineDisplay subtype.
      this.display = new PanelDisplay(this);
      this.display.setLocation(21, 31);
      this.layeredPane.add(this.display);

      break;
    }
  }

  /**
   * The enable button starts disabled, and only activate turns it on; every model branch below
   * also sets newSize.
   */
  private void layoutIndicators() {
    JLabel disabledLb = new JLabel(resources.getString("disabled"));
    JLabel busyLb = new JLabel(resources.getString("busy"));
    JPanel buttonPanel = new JPanel(new FlowLayout());
    Container contentPane = this.rootContainer.getContentPane();

    // 0x8200 is dark green and 0x820000 dark red, the off shades; setReady and the alarm logic
    // swap in the bright ones.
    this.statusPanel.setBackground(new Color(0x8200));
    this.statusPanel.setBorder(new SoftBevelBorder(1));

    busyLb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    busyLb.setForeground(Color.black);

    this.alarmPanel.setBackground(new Color(0x820000));
    this.alarmPanel.setBorder(new SoftBevelBorder(1));

    disabledLb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    disabledLb.setForeground(Color.black);

    this.enableButton = new JButton(resources.getString("enable"));
    this.enableButton.addActionListener(this);
    this.enableButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    this.enableButton.setBackground(Color.lightGray);
    this.enableButton.setEnabled(false);

    contentPane.setFont(new java.awt.Font("COURIER", java.awt.Font.BOLD, 10));

    Dimension newSize = new Dimension();

    switch (this.model) {
    case 3:
      // With a gap of 51 the status light lands at x 143, the alarm light at x 92 and the button
      // panel at x 16.
      int gap_3 = 51;
      newSize.width = 200;
      newSize.height = 560;

      this.statusPanel.setBounds(gap_3 * 3 - 10, 535, 20, 10);
      busyLb.setBounds(gap_3 * 3 - 10, 520, 24, 10);
      this.alarmPanel.setBounds(gap_3 * 2 - 10, 535, 20, 10);
      disabledLb.setBounds(gap_3 * 2 - 15, 520, 37, 10);
      buttonPanel.setBounds(gap_3 - 35, 525, 70, 30);

      this.layeredPane.add(this.statusPanel);
      this.layeredPane.add(busyLb);
      this.layeredPane.add(this.alarmPanel);
      this.layeredPane.add(disabledLb);
      buttonPanel.add(this.enableButton);
      this.layeredPane.add(buttonPanel);

      break;
    case 4:
      contentPane.setBackground(Color.black);

      // Model 4 uses a background image on the content pane, the preferred size equals the icon
      // size, and the enable button loses its text to sit over the image.
      ImageIcon workIcon = resources.getIcon("t5xxxpanel");
      JLabel imageLabel_1 = new JLabel(workIcon);
      imageLabel_1.setVerticalAlignment(SwingConstants.TOP);
      newSize.width = workIcon.getIconWidth();
      newSize.height = workIcon.getIconHeight();
      contentPane.add(imageLabel_1);

      this.statusPanel.setBounds(140, 317, 20, 10);
      this.layeredPane.add(this.statusPanel);
      this.alarmPanel.setBounds(80, 317, 20, 10);
      this.layeredPane.add(this.alarmPanel);
      this.enableButton.setText("");
      this.enableButton.setBounds(12, 314, 40, 16);
      this.layeredPane.add(this.enableButton);

      break;
    case 5:
      // No break follows, so model 5 falls into default and gets this image plus the 630 by 225
      // layout.
      JLabel imageLabel_2 = new JLabel(resources.getIcon("l5xxxpanel"));
      imageLabel_2.setBounds(455, 20, 173, 79);
      this.layeredPane.add(imageLabel_2);

    default:
      // Models 7 and 8 get 465 by 210; all other models reaching default, such as 0, 1, 2, 5 and
      // those above 10, get PANEL_WIDTH by PANEL_HEIGHT.
      if (this.model == 8 || this.model == 7) {
        newSize.width = 465;
        newSize.height = 210;

        JSeparator horizontalLine = new JSeparator();
        horizontalLine.setBounds(7, 185, 450, 2);
        this.layeredPane.add(horizontalLine, this.defaultLayer);

        JSeparator horizontalSep_2 = new JSeparator();
        horizontalSep_2.setBounds(7, 193, 300, 2);
        this.layeredPane.add(horizontalSep_2, this.defaultLayer);

        JSeparator horizontalSep_3 = new JSeparator();
        horizontalSep_3.setBounds(437, 193, 20, 2);
        this.layeredPane.add(horizontalSep_3, this.defaultLayer);

        JSeparator horizontalSep_4 = new JSeparator();
        horizontalSep_4.setBounds(7, 201, 450, 2);
        this.layeredPane.add(horizontalSep_4, this.defaultLayer);

        this.statusPanel.setBounds(413, 190, 20, 9);
        busyLb.setBounds(383, 186, 26, 17);
        this.alarmPanel.setBounds(357, 190, 20, 9);
        disabledLb.setBounds(310, 186, 40, 17);
        buttonPanel.setBounds(45, 178, 70, 30);
      } else {
        newSize.width = PANEL_WIDTH;
        newSize.height = PANEL_HEIGHT;

        JSeparator horizontalLine = new JSeparator();
        horizontalLine.setBounds(7, 202, 615, 2);
        this.layeredPane.add(horizontalLine, this.defaultLayer);

        JSeparator horizontalSep_2 = new JSeparator();
        horizontalSep_2.setBounds(7, 210, 465, 2);
        this.layeredPane.add(horizontalSep_2, this.defaultLayer);

        JSeparator horizontalSep_3 = new JSeparator();
        horizontalSep_3.setBounds(602, 210, 20, 2);
        this.layeredPane.add(horizontalSep_3, this.defaultLayer);

        JSeparator horizontalSep_4 = new JSeparator();
        horizontalSep_4.setBounds(7, 218, 615, 2);
        this.layeredPane.add(horizontalSep_4, this.defaultLayer);

        this.statusPanel.setBounds(578, 207, 20, 9);
        busyLb.setBounds(548, 203, 26, 17);
        this.alarmPanel.setBounds(522, 207, 20, 9);
        disabledLb.setBounds(475, 203, 40, 17);
        buttonPanel.setBounds(45, 195, 70, 30);
      }

      this.layeredPane.add(this.statusPanel);
      this.layeredPane.add(busyLb);
      this.layeredPane.add(this.alarmPanel);
      this.layeredPane.add(disabledLb);
      buttonPanel.add(this.enableButton);
      this.layeredPane.add(buttonPanel);

      break;
    case 6:
      newSize.width = 270;
      newSize.height = 270;

      JSeparator horizontalLine = new JSeparator();
      horizontalLine.setBounds(7, 242, 255, 2);
      this.layeredPane.add(horizontalLine, this.defaultLayer);

      JSeparator horizontalSep_2 = new JSeparator();
      horizontalSep_2.setBounds(7, 250, 116, 2);
      this.layeredPane.add(horizontalSep_2, this.defaultLayer);

      JSeparator horizontalSep_3 = new JSeparator();
      horizontalSep_3.setBounds(255, 250, 7, 2);
      this.layeredPane.add(horizontalSep_3, this.defaultLayer);

      JSeparator horizontalSep_4 = new JSeparator();
      horizontalSep_4.setBounds(7, 258, 255, 2);
      this.layeredPane.add(horizontalSep_4, this.defaultLayer);

      buttonPanel.setBounds(20, 235, 70, 30);
      this.alarmPanel.setBounds(130, 247, 20, 9);
      disabledLb.setBounds(155, 244, 40, 17);
      this.statusPanel.setBounds(200, 247, 20, 9);
      busyLb.setBounds(225, 244, 26, 17);

      this.layeredPane.add(this.statusPanel);
      this.layeredPane.add(busyLb);
      this.layeredPane.add(this.alarmPanel);
      this.layeredPane.add(disabledLb);
      buttonPanel.add(this.enableButton);
      this.layeredPane.add(buttonPanel);

      break;
    case 9:
    case 10:
      String imageRes = (this.model == 9) ? "pegasusPanel" : "satoPanel";
      ImageIcon i = resources.getIcon(imageRes);
      contentPane.setBackground(Color.black);
      JLabel imageLabel_10 = new JLabel(i);
      imageLabel_10.setVerticalAlignment(SwingConstants.TOP);
      newSize.width = i.getIconWidth();
      newSize.height = i.getIconHeight();
      contentPane.add(imageLabel_10);

      this.enableButton.setText("");
      this.enableButton.setBounds(10, 320, 40, 16);
      this.layeredPane.add(this.enableButton);
      this.alarmPanel.setBounds(80, 322, 20, 10);
      this.layeredPane.add(this.alarmPanel);
      this.statusPanel.setBounds(135, 322, 20, 10);
      this.layeredPane.add(this.statusPanel);

      break;
    }

    // Every branch sets newSize, so the root pane always gets a preferred size here.
    this.rootContainer.getRootPane().setPreferredSize(newSize);
  }

  /**
   * Records start at byte 2 and end at byte 9 or 6; any bytes after the last terminator are never
   * parsed. For example "81" followed by "X", tab, "Y", tab yields records "X" and "Y". The record
   * kind chooses the branch: 'K' creates button widgets, 'L' indicators and 'M' lamps.
   */
  public void createComponents() {
    ColoredButtonLayout[] buttonLayouts = PanelLayout.getButtons(this.model, this.variant);
    ComponentSpec[] lamps = PanelLayout.getLamps(this.model, this.variant);
    ComponentSpec[] indicators = PanelLayout.getIndicators(this.model, this.variant);
    ButtonSpec btn;
    int col;
    int row;

    int start = 2;

    for (int i = 2; i < this.data.length; i++) {
      if ((this.data[i] == 9) || (this.data[i] == 6)) {
        // The record excludes its terminator and start moves past it, so two adjacent terminators
        // give an empty string to ButtonSpec.
        btn = new ButtonSpec(new String(this.data, start, i - start));
        start = i + 1;

        row = btn.encodedExtra;
        // encodedValue indexes the layout arrays and the component slots.
        col = btn.encodedValue;

        switch (btn.kind) {
        // Unmarked records choose the widget class by model, then by variant, and a layout kind of
        // 4 picks the label or oval form; marked records create a widget only on models 9 and 10.
        // The new widgets are not stored here.
        case 'K':
          if (!btn.isMarked) {
            if (this.model == 4) {
              new IconButton(this, btn, buttonLayouts[col]);
            } else if (this.model == 9) {
              new IconButton(this, btn, buttonLayouts[col]);
            } else if (this.model == 10) {
              new LabelWidget(this, btn, buttonLayouts[col]);
            } else if (this.model == 7) {
              new OvalButton(this, btn, buttonLayouts[col]);
            } else if (this.model == 5 || this.model == 6) {
              new PolygonButton(this, btn, buttonLayouts[col]);
            } else if (this.model == 1) {
              if (buttonLayouts[col].getKind() == 4) {
                new LabelWidget(this, btn, buttonLayouts[col]);
              } else {
                new ArrowWidget(this, btn, buttonLayouts[col]);
              }
            } else if (this.variant == 1 && this.model != 8) {
              new WrappedLabel(this, btn, buttonLayouts[col]);
            } else if (this.model == 8) {
              if (buttonLayouts[col].getKind() == 4) {
                new OvalButton(this, btn, buttonLayouts[col]);
              } else {
                new ArrowButton(this, btn, buttonLayouts[col]);
              }
            } else {
              if (buttonLayouts[col].getKind() == 4) {
                new LabelWidget(this, btn, buttonLayouts[col]);
              } else {
                new ArrowWidget(this, btn, buttonLayouts[col]);
              }
            }
          } else if (this.model == 9) {
            new ArrowButton(this, btn, buttonLayouts[col]);
          } else if (this.model == 10) {
            new ArrowButton(this, btn, buttonLayouts[col]);
          }

          break;
        case 'L':
          // Value 2 shares slot 1's object and adds a second level colour from
          // indicators[2].margin, so slot 1 must already be filled, meaning the record with value
          // 1 must come earlier.
          if (this.model == 10) {
            if (col == 2) {
              this.components[col] = this.components[1];
              this.components[col].setLevelColor(col, new Color(indicators[col].margin));
            } else {
              this.components[col] = new Lamp(this, btn, indicators[col]);
            }
          } else if ((this.model == 4) || (this.model == 9)) {
            this.components[col] = new Lamp(this, btn, indicators[col]);
          } else {
            this.components[col] = new LabelPanel(this, btn, indicators[col]);
          }

          break;
        case 'M':
          // Every 'M' record uses lamps[0]; its value must be 0 to 7 to stay within the 16 slots.
          if ((this.model == 4) || (this.model == 10)) {
            this.components[col + 8] = new Lamp(this, btn, lamps[0]);
          } else if (this.variant == 1 && this.model != 8) {
            this.components[col + 8] = new Lamp(this, lamps[0]);
            ((Lamp) this.components[col + 8]).setOpaque(false);
            ((Lamp) this.components[col + 8]).setMode(1);
            ((Lamp) this.components[col + 8]).setBorderColor(Color.gray);
          } else {
            if (this.components != null && lamps != null) {
              this.components[col + 8] = new LabelPanel(this, lamps[0]);
            }
          }

          break;
        default:
          System.out.println("Invalid component received");
        }
      }
    }
  }

  /**
   * Any source other than the flash timer or the enable button, such as the retry timer, falls to
   * the beep-and-blink branch.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == this.flashTimer)
      this.onFlashTick();
    else if (source == this.enableButton)
      this.deactivate(true);
    else {
      // Post-increment means the ticks seen with beepCount 0 to 3 beep, four beeps per activate.
      // Then tick 1 leaves the count odd and the light dark red, and tick 2 makes it even and
      // bright red, so the alarm blinks.
      if (beepCount++ < 4)
        Toolkit.getDefaultToolkit().beep();

      if (beepCount % 2 == 0) {
        this.alarmPanel.setBackground(new Color(0xFF0000));
      } else {
        this.alarmPanel.setBackground(new Color(0x820000));
      }
    }
  }

  /**
   * 0xFF00 is bright green for ready; 0x8200 is the dark off shade.
   */
  public void setReady(boolean ready) {
    this.statusPanel.setBackground(ready ? new Color(0xFF00) : new Color(0x8200));
    this.ledOn = ready;
  }

  /**
   * With op true the enable button's "FFFF" command is sent; false only restores the local
   * controls, re-enabling buttons and darkening the alarm light.
   */
  public void deactivate(boolean op) {
    this.retryTimer.stop();
    if (op) {
      this.sendCommand("FFFF");
    }

    this.setComponentsEnabled(true);
    this.enableButton.setEnabled(false);
    this.alarmPanel.setBackground(new Color(0x820000));
  }

  /**
   * Resetting beepCount lets the next retry run beep four times again.
   */
  public void activate() {
    this.beepCount = 0;
    this.setComponentsEnabled(false);
    this.enableButton.setEnabled(true);
    this.retryTimer.start();
  }

  /**
   * Affects only ActionButton instances on layer 0; frames on defaultLayer stay as they are.
   */
  protected void setComponentsEnabled(boolean state) {
    int layer = JLayeredPane.DEFAULT_LAYER.intValue();
    Component[] components = this.layeredPane.getComponentsInLayer(layer);

    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof ActionButton) {
        components[i].setEnabled(state);
      }
    }
  }

  /**
   * The phase toggles while anything still flashes: an indicator in slots 0 to 11 with state 2, a
   * panel state of 2 or one outstanding beep, or an active cursor.
   */
  protected void onFlashTick() {
    int alarms = 0;

    // Only slots 0 to 11 are scanned, so 'M' lamps in slots 12 to 15 never flash.
    for (int i = 0; i < 12; i++) {
      if (this.components[i] != null &&
          this.components[i].getState() == 2) {
        this.components[i].setLit(flashState);

        alarms = 1;
      }
    }

    // Trace: state 2 on tick 1 with flashState true beeps and sets alarmCount 1; if state then
    // drops, tick 2 is silent but continues, tick 3 beeps again and sets alarmCount 2, and tick 4
    // finds nothing and stops. So one tick in state 2 yields two beeps.
    if (this.state == 2 || this.alarmCount == 1) {
      if (this.flashState) {
        Toolkit.getDefaultToolkit().beep();
        this.alarmCount++;
      }

      alarms = 1;
    }

    // display is checked for null first. Only a model that layoutComponents gave a display
    // (models 3, 9 and 10 do, as do 0..8) can show a cursor. For other models it is null.
    if (this.display != null && this.display.isCursorActive()) {
      this.display.setCursorVisible(this.flashState);
      alarms = 1;
    }

    // With nothing left to flash the timer stops and the phase and beep count reset, so the next
    // run starts lit.
    if (alarms == 1) {
      this.flashState = !this.flashState;
    } else {
      this.flashTimer.stop();
      this.flashState = true;
      this.alarmCount = 0;
    }
  }

  public void registerPending(ActionButton btn, String cmd) {
    // HexCodec turns the command text into the bit value merged below.
    int commandBits = new HexCodec(cmd).toInt();

    // The button is recorded only when its value adds a bit: with flags 0x3, value 0x1 is ignored,
    // while value 0x4 is queued and makes the flags 0x7.
    if ((this.pendingFlags & commandBits) != commandBits) {
      this.pendingFlags |= commandBits;
      // More than 16 queued buttons before a flush throw ArrayIndexOutOfBoundsException.
      this.pendingPanels[this.pendingCount++] = btn;
    }
  }

  public void flushPending() {
    int bits = 0;

    if (this.pendingFlags != 0) {
      bits |= this.pendingFlags;

      // Uppercase hex padded to at least four digits: 0x7 becomes "0007" and 0x1A2B stays "1A2B";
      // values above 0xFFFF keep their longer form.
      String cmd = Integer.toHexString(bits).toUpperCase();

      while (cmd.length() < 4) {
        cmd = '0' + cmd;
      }

      this.sendCommand(cmd);

      // Buttons reset in reverse order of queueing, leaving the queue empty.
      while (this.pendingCount > 0) {
        this.pendingPanels[--this.pendingCount].resetAppearance();
      }

      // Clearing the flags makes further flushes do nothing until new registrations arrive.
      this.pendingFlags = 0;
    }
  }

  /**
   * Null when layoutComponents created no display for this model and variant.
   */
  public LineDisplay getDisplay() {
    return this.display;
  }
}

/*
 * Builds an operator panel's Swing widgets on a layered pane from key data bytes. The first two
 * bytes are ASCII digits giving the panel type and variant, and the remaining bytes are item
 * records ended by tab or '\06'. setupPanel must run first: buildLayout places the display,
 * buildControls sizes the frame and creates the enable button and indicators, and buildComponents
 * creates one widget per record. After setup, a 300 ms timer flashes the status indicator from
 * enablePanel until setReady, and a 500 ms timer drives toggleBlink while widgets, the status code
 * or the display still need blinking. Components awaiting echo are queued with hex masks and
 * flushed as one combined hex command through the subclass's sendCommand.
 */
package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.MessageBundle;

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

/**
 * One instance listens to its own two timers and to the enable button, and actionPerformed tells
 * them apart by event source.
 */
public abstract class PanelLayoutBase
    implements ActionListener {

    //
    // ATTRIBUTES: static resources
    //

    public static MessageBundle resources = null;
    static {
        // If the bundle is missing, the message is printed and resources stays null. The labels
        // and icons built in buildLayout and buildControls all read from it.
        try {
            resources = new MessageBundle('e',
                                          "com.dalvivik.pma.resources.OpPanel");
        } //try
        catch (MissingResourceException mre) {
            System.out.println("Resource file not found" + mre);
        } //catch
    } //static

    // ATTRIBUTES: panel modes and orientations
    public static final int PANEL_KIND_0 = 0;
    /**
     * These values are compared with panelType, which is the first key byte minus '0'; for
     * example, a leading '3' selects PANEL_KIND_3.
     */
    public static final int PANEL_KIND_1 = 1;
    public static final int PANEL_KIND_2 = 2;
    public static final int PANEL_KIND_3 = 3;
    public static final int PANEL_KIND_4 = 4;
    public static final int PANEL_KIND_5 = 5;
    public static final int PANEL_KIND_6 = 6;

    // ATTRIBUTE: available positions for component tables
    public static final int ROW_FIRST = 0;
    public static final int ROW_SECOND = 1;
    public static final int ROW_LENGTH = 8;
    /**
     * SLOT_LIMIT (12) bounds the slots scanned by toggleBlink and by the subclass state string.
     * 'M' items go to tableIndex + 8, so a tableIndex of 3 lands in slot 11.
     */
    public static final int SLOT_LIMIT = 12;
    /**
     * SLOT_AUX works out to 13 and SLOT_LAST to 14; SLOT_COUNT adds two more, sizing components
     * and pendingBlocks at 16 entries.
     */
    public static final int SLOT_AUX = SLOT_LIMIT + 1;
    public static final int SLOT_LAST = SLOT_LIMIT + 2;

    public static final int SIDE_LEFT = 0;
    public static final int SIDE_MIDDLE = 1;
    public static final int SIDE_RIGHT = 2;

    // ATTRIBUTES: panel sizes
    public static final int PANEL_WIDTH = 640;
    /**
     * This is the 640 x 253 frame size that buildControls gives the default branch, which includes
     * the fall-through from PANEL_KIND_5.
     */
    public static final int PANEL_HEIGHT = 253;

    /**
     * This 205 x 580 size is used only for the tall PANEL_KIND_3 layout.
     */
    public static final int NARROW_WIDTH = 205;
    public static final int NARROW_HEIGHT = 580;

    // ATTRIBUTE: limits of interior arrays
    public static final int SLOT_COUNT = SLOT_LAST + 2;
    /**
     * ROW_COUNT works out to 8 / 2 = 4.
     */
    public static final int ROW_COUNT = ROW_LENGTH / 2;

    // DEBUG: conditional compilation for boolean test
    public static final boolean FLAG_DISABLED = (1 == 0);

    /**
     * The default layer is 0, so this gives layer -10. Backdrop panels and separators added with
     * this constraint sit beneath the widgets, and setLayerEnabled, which walks only the default
     * layer, never touches them.
     */
    public Integer layerOffset = new Integer(JLayeredPane.DEFAULT_LAYER.
                                             intValue() - 10);
    /**
     * buildLayout assigns this according to panelType, and getDisplay exposes it to subclasses and
     * their owners.
     */
    protected PanelDisplay display = null;

    // DECODED PARAMETERS: extracted from incoming key data
    private JLayeredPane layeredPane = null;
    /**
     * These are decoded once in the constructor; for example, key data starting "41" gives type 4,
     * variant 1.
     */
    private int panelType, panelVariant;

    // ENCAPSULATED: decorator components for any panel type or style
    public JButton enableButton;
    /**
     * statusPanel alternates between two backgrounds while the panel awaits enabling, and setReady
     * returns it to the darker one; onlinePanel's color follows setOnline.
     */
    private JPanel statusPanel = new JPanel();
    private JPanel onlinePanel = new JPanel();
    /**
     * The subclass state string reads this flag as bit 28.
     */
    public boolean online = false;
    /**
     * blinkTimer ticks land in actionPerformed's final branch and flash statusPanel; busyTimer
     * ticks call toggleBlink.
     */
    public Timer blinkTimer = new Timer(300, this);
    public Timer busyTimer = new Timer(500, this);
    /**
     * blinkCount counts blinkTimer ticks since the last enablePanel call, and retryCount counts
     * the beeps toggleBlink makes for the retry case.
     */
    private int blinkCount = 0;
    private int retryCount = 0;

    // components with toggleable widgets: led's or labels
    public BaseWidget[] components = new BaseWidget[SLOT_COUNT];
    /**
     * This is the blink phase passed to each blinking widget; it flips after every busy tick that
     * still has something running.
     */
    private boolean toggleState = true;
    /**
     * A value of 2 keeps toggleBlink beeping and running. The subclass state string shifts this
     * value into bit 24.
     */
    public int statusCode = 0;

    //PRIVATE: components with pending echo verification
    private EnableableComponent[] pendingBlocks = new EnableableComponent[
        SLOT_COUNT];
    /**
     * pendingCount is the number of filled entries in pendingBlocks, and receivedMask is the OR of
     * the masks they contributed.
     */
    private int pendingCount = 0, receivedMask = 0;

    //PRIVATE: items for constructing the key layout
    private RootPaneContainer container = null;
    /**
     * These are the raw key bytes; getData returns them unchanged and buildComponents parses them
     * from offset 2.
     */
    private byte[] data = null;

    public PanelLayoutBase(RootPaneContainer container, byte[] data) {
        this.container = container;
        layeredPane = container.getLayeredPane();
        this.data = data;
        // The data array needs at least two bytes, and both are read as ASCII digits; a non-digit
        // byte gives a value outside the PANEL_KIND range, which no switch case matches.
        panelType = this.data[0] - '0';
        panelVariant = this.data[1] - '0';
    }

    //--------------------------------------------------------------------------
    // Method: setupPanel
    //
    // Description: Main entry method for setup of panel layout
    //--------------------------------------------------------------------------

    public void setupPanel() {
        // The order matters: buildLayout creates the display, and buildControls creates
        // enableButton and calls setPanelSize before buildComponents adds widgets. enablePanel,
        // setReady and actionPerformed all rely on enableButton existing.
        buildLayout();
        buildControls();
        buildComponents();
    }

    //--------------------------------------------------------------------------
    // Method: getPanelType
    //
    // Description: Get the panel type
    //--------------------------------------------------------------------------

    public int getPanelType() {
        return panelType;
    }

    //--------------------------------------------------------------------------
    // Method: getData
    //
    // Description: Get the panel key data
    //--------------------------------------------------------------------------

    public String getData() {
        // Decodes the whole key data, including the two type/variant digits, with the platform
        // default charset.
        return new String(data);
    }

    //--------------------------------------------------------------------------
    // Method: getLayeredPane
    //
    // Description: Get the layered pane
    //--------------------------------------------------------------------------

    public JLayeredPane getLayeredPane() {
        return layeredPane;
    }

    //--------------------------------------------------------------------------
    // Method: set/getStatusCode
    //
    // Description: Set the status code on busy evens
    //--------------------------------------------------------------------------

    public void setStatusCode(int code) {
        // toggleBlink reads this on every busy tick, so setting it to 2 while busyTimer runs keeps
        // the timer alive.
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    //--------------------------------------------------------------------------
    // Method: startBusyTimer
    //
    // Description: Start the timer to finish blinking the leds or widgets
    //--------------------------------------------------------------------------

    public void startBusyTimer() {
        // Only an idle timer is started. toggleBlink stops it once no widget, status code or
        // display is left blinking.
        if (!busyTimer.isRunning())
            busyTimer.start();
    }

    //--------------------------------------------------------------------------
    // Method: getPanelVariant
    //
    // Description: Selector for building the printer interface
    //--------------------------------------------------------------------------

    public int getPanelVariant() {
        return panelVariant;
    }

    //--------------------------------------------------------------------------
    // Method: stopTimers
    //
    // Description: Turn off all the timing attributes
    //--------------------------------------------------------------------------

    public void stopTimers() {
        // Stops both timers, so no further blink, beep or status flash fires.
        busyTimer.stop();
        blinkTimer.stop();
    }

    //--------------------------------------------------------------------------
    // Method: addObserver/removeObserver
    //
    // Description: Assign the display as an observer of printer status
    //--------------------------------------------------------------------------

    public void addObserver(PanelDisplay observer) {}

    /**
     * These are no-op defaults, and subclasses may override them to register the display with a
     * status model.
     */
    public void removeObserver(PanelDisplay observer) {}

    //--------------------------------------------------------------------------
    // Method: Abstract methods
    //
    // Description: Sending commands and sizing the panel are left to the owner
    //--------------------------------------------------------------------------

    public abstract void sendCommand(String command);

    /**
     * buildControls calls setPanelSize during setupPanel. setReady and flushPending send through
     * sendCommand, so both must work before setup finishes.
     */
    public abstract void setPanelSize(Dimension size);

    //--------------------------------------------------------------------------
    // Method: buildLayout
    //
    // Description: Procure the panel according to the type and variant.
    //--------------------------------------------------------------------------

    public void buildLayout() {

        JSeparator[] separators = new JSeparator[4];

        // Each type places a display of its own size and position on the default layer. Only
        // PANEL_KIND_0 also looks at panelVariant here.
        switch (panelType) {
            case PANEL_KIND_2:
                display = new PanelDisplay(this, new Rectangle(0, 0, 162, 34),
                                           0);
                display.setLocation(345, 15);
                layeredPane.add(display);
                break;

            case PANEL_KIND_5:
                display = new PanelDisplay(this, new Rectangle(0, 0, 162, 42),
                                           0);
                display.setLocation(275, 20);
                layeredPane.add(display);
                break;

            // The narrow vertical layout adds a raised and a lowered backdrop on the lower layer,
            // puts the display at the top, and adds an online caption.
            case PANEL_KIND_3:
                JPanel grayPanel = new JPanel();
                grayPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                grayPanel.setBounds(5, 80, 190, 250);
                layeredPane.add(grayPanel, layerOffset);

                JPanel blackPanel = new JPanel();
                blackPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.
                    LOWERED));
                blackPanel.setBounds(5, 340, 190, 170);
                layeredPane.add(blackPanel, layerOffset);

                // Create panel for Display
                display = new PanelDisplay(this, new Rectangle(0, 0, 176, 36),
                                           0);
                display.setLocation(10, 30);
                layeredPane.add(display);

                JLabel onlineLabel = new JLabel(resources.getString("online_t"));
                onlineLabel.setBounds(118, 140, 60, 17);
                onlineLabel.setForeground(Color.black);
                layeredPane.add(onlineLabel);
                break;

            case PANEL_KIND_6:
                display = new PanelDisplay(this, new Rectangle(0, 0, 170, 42),
                                           0);
                display.setLocation(50, 20);
                layeredPane.add(display);
                break;

            case PANEL_KIND_4:
                display = new PanelDisplay(this, new Rectangle(0, 0, 156, 36),
                                           0);
                display.setLocation(40, 75);
                layeredPane.add(display);
                break;

            case PANEL_KIND_1:
                display = new PanelDisplay(this, new Rectangle(0, 0, 476, 34),
                                           0);
                display.setLocation(100, 20);
                layeredPane.add(display);
                // Eight raised slider backdrops are offset one pixel left of these x positions;
                // for example, the first spans x 79 to 136, at y 85 with height 101.
                int[] pos = new int[] {
                    80, 140, 200, 280, 340, 400, 460, 545};
                for (int i = 0; i < 8; ++i) {
                    JPanel sliderPanel = new JPanel();
                    sliderPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.
                        RAISED));
                    sliderPanel.setBounds(pos[i] - 1, 85, 57, 101);
                    layeredPane.add(sliderPanel, layerOffset);
                }
                break;

            case PANEL_KIND_0:

                // A variant other than 0 or 1 adds nothing and leaves display null.
                if (panelVariant == 0) {

                    display = new PanelDisplay(this, new Rectangle(0, 0, 161, 42),
                                               0);
                    display.setLocation(200, 30);
                    layeredPane.add(display);

                    JPanel mode = new JPanel();
                    mode.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
                    mode.setBounds(5, 10, 180, 177);
                    layeredPane.add(mode, layerOffset);

                    JPanel tbd = new JPanel();
                    tbd.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                    tbd.setBounds(190, 10, 425, 177);
                    layeredPane.add(tbd, layerOffset);

                }
                else if (panelVariant == 1) {

                    display = new PanelDisplay(this, new Rectangle(0, 0, 161, 42),
                                               0);
                    display.setLocation(25, 36);
                    layeredPane.add(display);
                    // Separators 0 and 2 are vertical and separator 1 is horizontal; index 3 of
                    // the array stays empty.
                    int[] swing = new int[] {
                                   JSeparator.VERTICAL, JSeparator.HORIZONTAL, JSeparator.VERTICAL};
                    for (int index = 0; index < 3;
                         ++index) {
                        separators[index] = new JSeparator();
                        separators[index].setOrientation(swing[index]);
                    }

                    // The vertical pieces, 20 pixels tall, sit at x 623 and x 7, and the
                    // horizontal piece spans x 7 to 625 at y 115.
                    separators[0].setBounds(623, 116, 2, 20);
                    separators[1].setBounds(7, 115, 618, 2);
                    separators[2].setBounds(7, 97, 2, 20);

                    for (int index = 0; index < 3;
                         ++index)
                        layeredPane.add(separators[index], layerOffset);

                    JLabel onlineCaption = new JLabel(resources.getString("online"));

                    onlineCaption.setForeground(new Color(0x6e, 0x41, 0x00));
                    onlineCaption.setFont(new Font("Dialog", Font.BOLD, 12));
                    onlineCaption.setBounds(57, 165, 100, 14);
                    layeredPane.add(onlineCaption, layerOffset);
                }
                break;
        }

    }

    //--------------------------------------------------------------------------
    // Method: buildControls
    //
    // Description: Common controls on the panel
    //                1) operator activity: enables or disables panel
    //                2) console detection: echo of selector settings
    //--------------------------------------------------------------------------

    private void buildControls() {

        // The resources bundle must supply the keys "disabled", "busy" and "enable".
        JLabel disabledLabel = new JLabel(resources.getString("disabled"));
        JLabel busyLabel = new JLabel(resources.getString("busy"));
        JPanel enablePanel = new JPanel(new FlowLayout());

        Container pane = container.getContentPane();

        // These starting backgrounds are the "off" colors that setOnline and setReady restore.
        onlinePanel.setBackground(new Color(0x8200));
        onlinePanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        busyLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        busyLabel.setForeground(Color.black);

        statusPanel.setBackground(new Color(0x820000));
        statusPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        disabledLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        disabledLabel.setForeground(Color.black);

        enableButton = new JButton(resources.getString("enable"));
        enableButton.addActionListener(this);
        enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
        enableButton.setBackground(Color.lightGray);
        // The button starts disabled; enablePanel enables it and setReady disables it again.
        enableButton.setEnabled(false);

        pane.setFont(new Font("COURIER", Font.BOLD, 10));

        // Each branch sizes the frame and positions the indicators. PANEL_KIND_5 has no break, so
        // it continues into the default branch.
        switch (panelType) {
            case PANEL_KIND_3:

                // Positions derive from ledPos = 51: online x = 51*3-10 = 143, status x = 51*2-10
                // = 92, the busy label shares x 143, and the enable panel x = 51-35 = 16.
                int ledPos = 51;
                setPanelSize(new Dimension(NARROW_WIDTH, NARROW_HEIGHT));

                onlinePanel.setBounds(ledPos * 3 - 10, 535, 20, 10);
                busyLabel.setBounds(ledPos * 3 - 10, 520, 24, 10);
                statusPanel.setBounds(ledPos * 2 - 10, 535, 20, 10);
                disabledLabel.setBounds(ledPos * 2 - 15, 520, 37, 10);
                enablePanel.setBounds(ledPos - 35, 525, 70, 30);

                layeredPane.add(onlinePanel);
                layeredPane.add(busyLabel);
                layeredPane.add(statusPanel);
                layeredPane.add(disabledLabel);

                enablePanel.add(enableButton);
                layeredPane.add(enablePanel);

                break;

            case PANEL_KIND_4:

                // The background image goes on the content pane rather than the layered pane, and
                // this type adds no busy or disabled labels.
                setPanelSize(new Dimension(244, 360));
                pane.setBackground(Color.black);

                // Load T5xxx Image as the panel background
                ImageIcon panelIcon = resources.getIcon("t5xxxpanel");
                JLabel panelImage = new JLabel(panelIcon);
                panelImage.setVerticalAlignment(JLabel.TOP);
                // The label is sized to the icon's own dimensions, so a different image changes
                // the covered area without code changes.
                panelImage.setBounds(0, 0, panelIcon.getIconWidth(),
                                     panelIcon.getIconHeight());
                pane.add(panelImage);

                onlinePanel.setBounds(140, 317, 20, 10);
                layeredPane.add(onlinePanel);
                statusPanel.setBounds(80, 317, 20, 10);
                layeredPane.add(statusPanel);

                // Here the button is blank and is added to the layered pane directly rather than
                // through enablePanel.
                enableButton.setText("");
                enableButton.setBounds(12, 314, 40, 16);
                layeredPane.add(enableButton);
                break;

            case PANEL_KIND_6:

                // This is a 275 x 290 frame whose four separators and row of indicators sit near y
                // 250.
                setPanelSize(new Dimension(275, 290));

                // Add separator lines
                JSeparator separator1 = new JSeparator();
                separator1.setBounds(7, 242, 255, 2);
                layeredPane.add(separator1, layerOffset);
                JSeparator separator2 = new JSeparator();
                separator2.setBounds(7, 250, 116, 2);
                layeredPane.add(separator2, layerOffset);
                JSeparator separator5 = new JSeparator();
                separator5.setBounds(255, 250, 7, 2);
                layeredPane.add(separator5, layerOffset);
                JSeparator separator6 = new JSeparator();
                separator6.setBounds(7, 258, 255, 2);
                layeredPane.add(separator6, layerOffset);

                enablePanel.setBounds(20, 235, 70, 30);
                statusPanel.setBounds(130, 247, 20, 9);
                disabledLabel.setBounds(155, 244, 40, 17);
                onlinePanel.setBounds(200, 247, 20, 9);
                busyLabel.setBounds(225, 244, 26, 17);

                layeredPane.add(onlinePanel);
                layeredPane.add(busyLabel);
                layeredPane.add(statusPanel);
                layeredPane.add(disabledLabel);

                enablePanel.add(enableButton);
                layeredPane.add(enablePanel);
                break;

            case PANEL_KIND_5:
                // Load L5xxx Image
                JLabel labelPanel = new JLabel(resources.getIcon("l5xxxpanel"));
                // After the image is placed, execution continues into default, so this type also
                // gets the 640 x 253 size and the default separators.
                labelPanel.setBounds(455, 20, 173, 79);
                layeredPane.add(labelPanel);
                // fall through to default processing ...

            default:
                // Reached by PANEL_KIND_0, 1 and 2, by PANEL_KIND_5 through fall-through, and by
                // any unmatched type.
                setPanelSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));

                // Add separator lines
                JSeparator separator3 = new JSeparator();
                separator3.setBounds(7, 202, 615, 2);
                layeredPane.add(separator3, layerOffset);
                JSeparator separator4 = new JSeparator();
                separator4.setBounds(7, 210, 465, 2);
                layeredPane.add(separator4, layerOffset);
                JSeparator separator7 = new JSeparator();
                separator7.setBounds(602, 210, 20, 2);
                layeredPane.add(separator7, layerOffset);
                JSeparator separator8 = new JSeparator();
                separator8.setBounds(7, 218, 615, 2);
                layeredPane.add(separator8, layerOffset);

                onlinePanel.setBounds(578, 207, 20, 9);
                busyLabel.setBounds(548, 203, 26, 17);
                statusPanel.setBounds(522, 207, 20, 9);
                disabledLabel.setBounds(475, 203, 40, 17);
                enablePanel.setBounds(45, 195, 70, 30);

                layeredPane.add(onlinePanel);
                layeredPane.add(busyLabel);
                layeredPane.add(statusPanel);
                layeredPane.add(disabledLabel);

                enablePanel.add(enableButton);
                layeredPane.add(enablePanel);

        } //end switch

    }

    //--------------------------------------------------------------------------
    // Method: buildComponents
    //
    // Description: Create the components described by the key data, based on
    //              the panel type and variant
    //--------------------------------------------------------------------------

    public void buildComponents() {

        // These tables are indexed by each item's tableIndex; 'M' items always use the first lamp
        // entry.
        ButtonSpec[] column = PanelLayouts.getButtons(panelType, panelVariant);
        ColoredBox[] dots = PanelLayouts.getLamps(panelType, panelVariant);
        ColoredBox[] models = PanelLayouts.getIndicators(panelType,
            panelVariant);
        ItemModel item;

        // The scan starts at 2 to skip the type and variant digits, and each tab or '\06' closes a
        // record from scanFrom up to the delimiter. For example, "10AB\tCD\06" yields "AB" and
        // "CD"; bytes after the last delimiter are never parsed.
        int scanFrom = 2;
        for (int scanTo = 2; scanTo < data.length; ++scanTo) {
            // Look for separator = '\t' OR delimiter = char6
            if (data[scanTo] == '\t' || data[scanTo] == '\06') {
                item = new ItemModel(new String(data, scanFrom,
                                                scanTo - scanFrom));
                scanFrom = scanTo + 1;

                int count = item.digitCount;
                int make = item.tableIndex;

                // The item's classId picks the widget: 'M' is a lamp in slot make + 8, 'L' is a
                // widget in slot make, and 'K' is a key object that is constructed but not kept in
                // components.
                switch (item.classId) {
                    case 'M':
                        if (panelType == PANEL_KIND_4) {
                            components[make + 8] = new ToggleLamp(this,
                                dots[0]);
                        }
                        else if (panelVariant == 1) {
                            // For variant 1 the lamp is transparent, starts in mode 1 and is
                            // filled gray.
                            components[make + 8] = new ToggleLamp(this,
                                dots[0]);
                            ((ToggleLamp)components[make + 8]).
                                setOpaque(false);
                            ((ToggleLamp)components[make + 8]).
                                setMode(1);
                            ((ToggleLamp)components[make + 8]).
                                setFillColor(Color.gray);

                        }
                        else {
                            components[make + 8] = new LabelPanel(this,
                                dots[0]);
                        }
                        break;

                    case 'L':
                        if (panelType == PANEL_KIND_4) {
                            components[make] = new ToggleLamp(this, item,
                                models[make]);
                        }
                        else {
                            components[make] = new LabelPanel(this, item,
                                models[make]);
                        }
                        break;

                    case 'K':
                        // Persistent 'K' records are skipped without creating anything.
                        if (item.persistent)
                            break;
                        if (panelType == PANEL_KIND_4) {
                            new SegmentComponent(this, item, column[make]);
                        }
                        else
                            if (panelType == PANEL_KIND_5 ||
                                panelType == PANEL_KIND_6) {
                            new ShapedButton(this, item, column[make]);
                        }
                        else
                            if (panelType == PANEL_KIND_1
                                || panelVariant == 0) {
                            // A button spec of kind 4 gets side labels, and every other kind gets
                            // a triangle indicator.
                            if (column[make].getKind() == 4)
                                new SideLabels(this, item, column[make]);
                            else
                                new TriangleIndicator(this, item, column[make]);
                        }
                        else if (panelVariant == 1) {
                            // Any remaining combination, such as PANEL_KIND_2 with variant 2,
                            // creates no key.
                            new MddKeyPanel(this, item, column[make]);
                        }
                        break;

                    default:
                        // An unknown classId is only reported, and the scan carries on with the
                        // next record.
                        System.out.println("Invalid component received");

                }

            }
        }
    }

    //--------------------------------------------------------------------------
    // Method: actionPerformed
    //
    // Description: AWT event handler: See "implements" on class declaration
    //--------------------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {

        // Besides busyTimer and enableButton, the only other source this object registers with is
        // blinkTimer, which takes the final branch.
        Object source = event.getSource();

        if (source == busyTimer)
            toggleBlink();
        else if (source == enableButton)
            setReady(true);
        else {
            // The post-increment makes ticks 1 through 4 beep. Even counts then show the bright
            // background and odd counts the dark one; for example, tick 1 gives count 1 and the
            // dark background, and tick 2 gives count 2 and the bright one.
            if (blinkCount++ < 4) // beep only on the first few ticks
                Toolkit.getDefaultToolkit().beep();
            if (blinkCount % 2 == 0) {
                statusPanel.setBackground(new Color(0xff0000));
            }
            else {
                statusPanel.setBackground(new Color(0x820000));
            }
        }
    }

    //------------------------------------------------------------
    // Methods: setOnline / setReady / enablePanel
    //
    // Description: Manage the online indicator and the readiness
    //              of the panel components
    //------------------------------------------------------------

    public void setOnline(boolean on) {

        // online must change together with the color, because the subclass state string reports
        // it.
        onlinePanel.setBackground(on ? new Color(0xff00) : new Color(0x8200));
        online = on;

    }

    public void setReady(boolean ready) {

        // Stopping blinkTimer first means no pending flash tick can recolor statusPanel after the
        // reset below. Passing true also sends "FFFF" through sendCommand.
        blinkTimer.stop();

        if (ready)
            sendCommand("FFFF");

        // The widgets are re-enabled and the button is disabled again; the shown subclass override
        // then also re-enables the printer's panel display.
        setLayerEnabled(true);
        enableButton.setEnabled(false);
        statusPanel.setBackground(new Color(0x820000));
    }

    /**
     * Resetting blinkCount makes the next four flash ticks beep again. FLAG_DISABLED is false, so
     * the button is always enabled here.
     */
    public void enablePanel() {
        blinkCount = 0;
        setLayerEnabled(false);
        enableButton.setEnabled(!FLAG_DISABLED);
        blinkTimer.start();
    }

    //------------------------------------------------------------
    // Method: setLayerEnabled
    //
    // Description: Walks through the list of containment to catch
    //              those objects flagged as enableable.
    //------------------------------------------------------------

    protected void setLayerEnabled(boolean state) {
        // Only default-layer children that implement EnableableComponent change, so the
        // lower-layer backdrops and the plain labels are skipped.
        int layer = JLayeredPane.DEFAULT_LAYER;
        Component[] items = layeredPane.getComponentsInLayer(layer);
        for (int index = 0; index < items.length; ++index) {
            if (items[index] instanceof EnableableComponent) {
                ( (EnableableComponent)items[index]).setEnabled(state);
            }
        }
    }

    //------------------------------------------------------------
    // Method: toggleBlink
    //
    // Description: Blinks the dashed widgets and the display and
    //              stops the timer when nothing is left to blink
    //------------------------------------------------------------

    protected void toggleBlink() {
        // The busy timer keeps running as long as any of three sources needs it: slots below
        // SLOT_LIMIT in mode 2, the beep state from statusCode or retryCount, and a blinking
        // display.
        boolean running = false;

        for (int index = 0; index < SLOT_LIMIT; ++index) {
            if (components[index] != null &&
                components[index].getMode() == 2) {
                components[index].blink(toggleState);
                running = true;
            }
        }

        // With statusCode 2 this beeps on every true phase for as long as the code holds.
        // Otherwise, with retryCount at 1, the next true phase beeps once and raises it to 2,
        // after which this branch stops keeping the timer alive.
        if (statusCode == 2 || retryCount == 1) {
            if (toggleState) {
                Toolkit.getDefaultToolkit().beep();
                ++retryCount;
            }
            running = true;
        }

        if (display.isBlinking()) {
            display.blink(toggleState);
            running = true;
        }

        // When nothing is left to blink, the timer stops and the phase and retry count reset, so
        // the next busy period starts the same way.
        if (running == true)
            toggleState = !toggleState; // flip the phase for the next tick
        else { // no more busy devices
            busyTimer.stop();
            toggleState = true;
            retryCount = 0;
        }

    }

    //------------------------------------------------------------
    // Method: addPendingBlock/flushPending
    //
    // Description: Collects components waiting for acknowledgement
    //              together with their hex masks; flushing sends the
    //              combined mask and acknowledges the components
    //------------------------------------------------------------

    public void addPendingBlock(EnableableComponent target, String delay) {
        // The delay string is parsed as hex; a component is queued only if its mask adds at least
        // one new bit. For example, with receivedMask 0x3, a mask of 0x1 is dropped and a mask of
        // 0x6 is queued, making the mask 0x7.
        int mask = new HexUtil(delay).parseHex();
        if ( (receivedMask & mask) != mask) {
            receivedMask |= mask;
            pendingBlocks[pendingCount++] = target;
        }
    }

    public void flushPending() {
        // A zero mask means nothing was queued, because a zero or fully covered mask is never
        // added.
        if (receivedMask != 0) {
            // The mask is sent as uppercase hex padded to at least four digits; for example, 0x2A
            // becomes "002A", and longer values are not truncated.
            String address = Integer.toHexString(new Integer(receivedMask));
            address = address.toUpperCase();

            // prefix by leading zeroes if less than 4 digits
            while (address.length() < 4)
                address = '0' + address;
            this.sendCommand(address);

            // acknowledge the queued components
            while (pendingCount > 0)
                pendingBlocks[--pendingCount].acknowledge();
            receivedMask = 0;
        }
    }

    //------------------------------------------------------------
    // Method: getDisplay
    //
    // Description: Gives descendents access to the display created
    //              by the layout builder
    //------------------------------------------------------------

    public PanelDisplay getDisplay() {
        return display;
    }

}

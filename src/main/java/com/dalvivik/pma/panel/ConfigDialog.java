/*
 * Builds a printer operator panel in Swing on a root pane's layered pane, with the layout chosen
 * by the first two config bytes as panel type and variant digits. buildPanel lays out the
 * indicator area, then the status bar, then the buttons, lamps and indicators described by the
 * rest of the config. One shared actionPerformed serves the enable button and both timers:
 * pollTimer beeps and flashes the busy light while controls are disabled, and blinkTimer flashes
 * blinking items and the cursor. registerControl gathers control bits that flushPending sends
 * through the subclass's showCode as a four-digit hex code.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.HexCodec;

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
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Both timers and the enable button register this object as their listener, so actionPerformed
 * tells them apart by event source.
 */
public abstract class ConfigDialog implements PrinterConstants, ActionListener {
	/**
	 * Shared by every instance and filled once by the static block; if the resource bundle is
	 * missing, only a message is printed and the field stays null.
	 */
	public static MessageBundle bundle = null;

	static {
		try {
			bundle = new MessageBundle('e', "com.dalvivik.pma.resources.OpPanel");
		} catch (MissingResourceException ex) {
			System.out.println("Resource file not found" + ex);
		}
	}

	/**
	 * Panel type 8 shares layout branches with type 0 but gets the smaller 470x236 status bar.
	 */
	public static final int PANEL_KIND_8 = 8;

	public static final int SLOT_COUNT = 12;
	public static final int PANEL_KIND_13 = 13;
	public static final int PANEL_KIND_14 = 14;
	public static final int KIND_BASE = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	/**
	 * PANEL_WIDE x PANEL_TALL (640x253) is the size given to panel types that reach the common
	 * status bar, other than 7 and 8.
	 */
	public static final int PANEL_WIDE = 640;
	public static final int PANEL_TALL = 253;

	/**
	 * PANEL_NARROW x PANEL_HIGH (205x580) is used only by panel type 3.
	 */
	public static final int PANEL_NARROW = 205;
	public static final int PANEL_HIGH = 580;
	/**
	 * Sizes both the items and controls arrays; blinkTick scans only the first MAX_CONTROLS - 4
	 * (12) item slots.
	 */
	public static final int MAX_CONTROLS = 16;
	/**
	 * Compared against panelType, not variant: it selects the image-based layout of panel type 4.
	 */
	public static final int VARIANT_FOUR = 4;

	/**
	 * Taken from config[0] as a digit, so a config starting with '5' gives type 5.
	 */
	private int panelType;
	/**
	 * Taken from config[1] as a digit; layoutIndicators and buildComponents only branch on
	 * variants 0 and 1.
	 */
	private int variant;
	public JButton enableButton;
	private JPanel busyPanel = new JPanel();
	private JPanel disabledPanel = new JPanel();

	/**
	 * Written only by setOnline, together with the colour of the disabled light.
	 */
	public boolean online = false;
	/**
	 * Started by enablePanel and stopped by resetPanel; its ticks take the last branch of
	 * actionPerformed.
	 */
	public Timer pollTimer = new Timer(300, this);
	/**
	 * Started by startBlink; blinkTick stops it once nothing is left to flash.
	 */
	public Timer blinkTimer = new Timer(500, this);
	/**
	 * Reset to zero by enablePanel; limits beeps to four per enable cycle and its parity picks the
	 * busy light colour.
	 */
	private int beepCount = 0;
	/**
	 * Counts beeps from blinkTick while state is 2; a value of exactly 1 keeps one more beep going
	 * after state leaves 2.
	 */
	private int retryCount = 0;
	/**
	 * 'L' specs fill slot encodedValue and 'M' specs fill slot encodedValue + 8.
	 */
	public StatefulPanel items[] = new StatefulPanel[MAX_CONTROLS];
	/**
	 * Phase of the blink cycle; each busy tick flips it, and it returns to true when the blink
	 * timer stops.
	 */
	private boolean blinkState = true;

	/**
	 * A value of 2 makes blinkTick beep and keeps the blink timer running.
	 */
	public int state = 0;
	/**
	 * Cleared only for panel type 7, after which setState leaves state unchanged.
	 */
	private boolean interactive = true;

	protected LcdDisplay indicator = null;
	private JLayeredPane layeredPane = null;
	/**
	 * Ten below the default layer, so the decorative frames and separators added here stay behind
	 * the indicator and controls, which go in the default layer.
	 */
	public Integer overlayLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);

	/**
	 * Controls recorded by registerControl whose backgrounds flushPending resets; controlCount is
	 * the number filled.
	 */
	private RepeatButton controls[] = new RepeatButton[MAX_CONTROLS];
	private int controlCount = 0;
	/**
	 * Bitmask of pending control codes, sent and cleared by flushPending.
	 */
	private int flags = 0;

	private RootPaneContainer rootPane = null;
	/**
	 * Byte 0 is the panel type digit, byte 1 the variant digit, and the rest is a series of specs
	 * each ended by a tab or a 0x06 byte.
	 */
	private byte config[] = null;
	/** Owner of the oval, polygon and arrow buttons, whose built forms take an OperatorPanel2. */
	private OperatorPanel2 buttonOwner;

	/**
	 * config needs at least two bytes. The anonymous OperatorPanel2 forwards sendCommand to
	 * showCode and resize to setPanelSize, so buttons built on buttonOwner report through this
	 * dialog's subclass.
	 */
	public ConfigDialog(RootPaneContainer rootPane, byte config[]) {
		this.rootPane = rootPane;
		this.layeredPane = rootPane.getLayeredPane();
		this.config = config;
		this.panelType = this.config[0] - '0';
		this.variant = this.config[1] - '0';
		buttonOwner = new OperatorPanel2(rootPane, config) {
			public void sendCommand(String code) { showCode(code); }
			public void resize(Dimension size) { setPanelSize(size); }
		};
	}

	/**
	 * Order matters: layoutStatusBar adds the background image for type 4 after the indicator, and
	 * buildComponents relies on the layouts being in place.
	 */
	public void buildPanel() {
		layoutIndicators();
		layoutStatusBar();
		buildComponents();
	}

	public int getPanelType() {
		return panelType;
	}

	public String getConfig() {

		return new String(config);
	}

	public JLayeredPane getLayeredPane() {
		return this.layeredPane;
	}

	public void setState(int newState) {
		if (interactive) {

			this.state = newState;
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * The isRunning check keeps repeated calls from restarting the 500 ms cycle.
	 */
	public void startBlink() {
		if(!blinkTimer.isRunning()){
			blinkTimer.start();	
		}
	}

	public int getVariant() {
		return this.variant;
	}

	public void stopTimers() {
		blinkTimer.stop();
		pollTimer.stop();
	}

	/**
	 * Callback invoked with the indicator; default implementation does nothing.
	 */
	public void onIndicatorSet(LcdDisplay indicator) {
	}

	/**
	 * Set the indicator. Default implementation does nothing.
	 */
	public void setIndicator(LcdDisplay indicator) {
	}

	/**
	 * Receives the padded hex code from flushPending and "FFFF" when the enable button resets the
	 * panel.
	 */
	public abstract void showCode(String code);

	public abstract void setPanelSize(Dimension size);

	// Creates the LCD Display and decorative panels according to panel type
	public void layoutIndicators() {
		// Orientations for the three separators built in the type 0 variant 1 layout, in the same
		// order as seps.
		final int D[] = { SwingConstants.VERTICAL, SwingConstants.HORIZONTAL, SwingConstants.VERTICAL };
		JSeparator seps[] = new JSeparator[4];

		switch (panelType) {

			case KIND_BASE:
			case PANEL_KIND_8:
				// Types 0 and 8 are laid out only for variants 0 and 1; any other variant adds
				// nothing and leaves indicator unset.
				if (variant == 0) {
					if (panelType == PANEL_KIND_8) {
						indicator = new LcdDisplay(this, new Rectangle(0, 0, 161, 42), 0);
						indicator.setLocation(210, 45);
						layeredPane.add(indicator);

						JPanel textPanel = new JPanel();
						textPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
						textPanel.setBounds(7, 10, 450, 160);

						layeredPane.add(textPanel, overlayLayer);
					} else {
						indicator = new LcdDisplay(this, new Rectangle(0, 0, 161, 42), 0);
						indicator.setLocation(200, 30);
						layeredPane.add(indicator);

						JPanel controlPanel = new JPanel();
						controlPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
						controlPanel.setBounds(5, 10, 180, 177);
						layeredPane.add(controlPanel, overlayLayer);

						JPanel textPanel = new JPanel();
						textPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
						textPanel.setBounds(190, 10, 425, 177);
						layeredPane.add(textPanel, overlayLayer);
					}
				} else if (variant == 1) {
					if (panelType == PANEL_KIND_8) {
						indicator = new LcdDisplay(this, new Rectangle(0, 0, 161, 42), 0);
						indicator.setLocation(210, 45);
						layeredPane.add(indicator);

						JPanel textPanel = new JPanel();
						textPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
						textPanel.setBounds(7, 10, 450, 160);

						layeredPane.add(textPanel, overlayLayer);
					} else {
						indicator = new LcdDisplay(this, new Rectangle(0, 0, 161, 42), 0);
						indicator.setLocation(25, 36);
						layeredPane.add(indicator);

						// Creates three separators whose orientation comes from D: vertical,
						// horizontal, vertical.
						for (int i = 0; i < 3; ++i) {
							seps[i] = new JSeparator();
							seps[i].setOrientation(D[i]);
						}
						seps[0].setBounds(623, 116, 2, 20);
						seps[1].setBounds(7, 115, 618, 2);
						seps[2].setBounds(7, 97, 2, 20);

						layeredPane.add(seps[0], overlayLayer);
						layeredPane.add(seps[1], overlayLayer);
						layeredPane.add(seps[2], overlayLayer);

						JLabel lamp = new JLabel(bundle.getString("online"));
						lamp.setForeground(new Color(110, 65, 0));
						lamp.setFont(new Font("Dialog", Font.BOLD, 12));
						Rectangle spot = new Rectangle(57, 165, 100, 14);
						lamp.setBounds(spot);
						layeredPane.add(lamp, overlayLayer);
					}
				}
				break;

			case KIND_ONE:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 476, 34), 1);
				indicator.setLocation(100, 20);
				layeredPane.add(indicator);

				// Background panels behind the eight button columns
				int ONE_Y[] = { 80, 140, 200, 280, 340, 400, 460, 545 };
				// The ONE_Y values act as x positions, shifted left one pixel; each frame is
				// 57x101 at y 85, for eight button columns.
				JPanel overlap;
				for (int i = 0; i < 8; i++) {
					overlap = new JPanel();
					overlap.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
					Rectangle knot = new Rectangle(ONE_Y[i]-1, 85, 57, 101);
					overlap.setBounds(knot);
					layeredPane.add(overlap, overlayLayer);
				}
				break;

			case KIND_TWO:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 162, 34), 0);
				indicator.setLocation(345, 15);
				layeredPane.add(indicator);
				break;

			case 3:
				// Type 3 draws a raised frame for the buttons above a lowered frame for the lamps,
				// then places the indicator over both.
				JPanel up = new JPanel();
				up.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				Rectangle bgBounds = new Rectangle(5, 80, 190, 250);
				up.setBounds(bgBounds);
				layeredPane.add(up, overlayLayer);

				JPanel green = new JPanel();
				green.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
				Rectangle lcdBbBounds = new Rectangle(5, 340, 190, 170);
				green.setBounds(lcdBbBounds);
				layeredPane.add(green, overlayLayer);

				indicator = new LcdDisplay(this, new Rectangle(0, 0, 176, 36), 0);
				indicator.setLocation(10, 30);
				layeredPane.add(indicator);

				JLabel online = new JLabel(bundle.getString("online_t"));
				Rectangle knotBounds = new Rectangle(118, 140, 60, 17);
				online.setBounds(knotBounds);
				online.setForeground(Color.black);
				layeredPane.add(online);

				break;

			case VARIANT_FOUR:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 156, 36), 0);
				indicator.setLocation(40, 75);
				layeredPane.add(indicator);
				break;

			case 5:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 162, 42), 0);
				indicator.setLocation(275, 20);
				layeredPane.add(indicator);
				break;

			case 6:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 170, 42), 0);
				indicator.setLocation(50, 20);
				layeredPane.add(indicator);
				break;

			case 7:
				indicator = new LcdDisplay(this, new Rectangle(0, 0, 230, 42), 2);
				indicator.setLocation(140, 35);
				layeredPane.add(indicator);
				JPanel textPanel = new JPanel();
				textPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				textPanel.setBounds(7, 10, 450, 160);
				layeredPane.add(textPanel, overlayLayer);
				// this panel type ignores later state changes
				interactive = false;
				break;

			// Types with no case here create no indicator, so getIndicator returns null for them.
			default:
				break;
		}
	}

	private void layoutStatusBar() {
		// Labels, lights and the enable button are built the same way for every type; only their
		// bounds and which of them get added depend on the switch below.
		JLabel disabledLabel = new JLabel(bundle.getString("disabled"));
		JLabel busyLabel = new JLabel(bundle.getString("busy"));

		JPanel buttonPanel = new JPanel(new FlowLayout());

		Container content = rootPane.getContentPane();
		// Colour ints are packed 0xRRGGBB, so 130*256 is 0x008200, a dim green for the disabled
		// light turned off, and 130*256*256 is 0x820000, a dim red for the busy light.
		disabledPanel.setBackground(new Color(130 * 256));
		disabledPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		busyLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
		busyLabel.setForeground(Color.black);

		busyPanel.setBackground(new Color(130 * 256 * 256));
		busyPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		disabledLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
		disabledLabel.setForeground(Color.black);

		enableButton = new JButton(bundle.getString("enable"));
		enableButton.addActionListener(this);
		enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		enableButton.setBackground(Color.lightGray);
		// Stays disabled until enablePanel turns it on; resetPanel turns it off again.
		enableButton.setEnabled(false); // Disabled by default
		content.setFont(new Font("COURIER", Font.BOLD, 10));

		switch (panelType) {
			case 3:
				// Positions derive from xStart 51: the disabled light sits at x 143 and the busy
				// light at x 92, both at y 535.
				int xStart = 51;
				setPanelSize(new Dimension(PANEL_NARROW, PANEL_HIGH));
				disabledPanel.setBounds((xStart * 3) - 10, 535, 20, 10);
				busyLabel.setBounds((xStart * 3) - 10, 520, 24, 10);
				busyPanel.setBounds((xStart * 2) - 10, 535, 20, 10);
				disabledLabel.setBounds((xStart * 2) - 15, 520, 37, 10);

				buttonPanel.setBounds(xStart - 35, 525, 70, 30);

				layeredPane.add(disabledPanel);
				layeredPane.add(busyLabel);
				layeredPane.add(busyPanel);
				layeredPane.add(disabledLabel);

				buttonPanel.add(enableButton);
				layeredPane.add(buttonPanel);
				
				
				break;

			case VARIANT_FOUR:
				// Type 4 uses a background image from the bundle and places only the two lights
				// and the enable button on it, without the text labels.
				setPanelSize(new Dimension(244, 360));

				content.setBackground(Color.black);

				ImageIcon icon = bundle.getIcon("t5xxxpanel");
				JLabel fillerLabel = new JLabel(icon);
				fillerLabel.setVerticalAlignment(SwingConstants.TOP);
				Rectangle bgart = new Rectangle(0, 0, icon.getIconWidth(), icon.getIconHeight());
				fillerLabel.setBounds(bgart);
				content.add(fillerLabel);

				disabledPanel.setBounds(140, 317, 20, 10);
				layeredPane.add(disabledPanel);
				
				
				busyPanel.setBounds(80, 317, 20, 10);
				layeredPane.add(busyPanel);
				
				
				// The enable button has no text in this layout and is placed straight into the
				// layered pane at (12,314).
				enableButton.setText("");
				
				enableButton.setBounds(12, 314, 40, 16);
				layeredPane.add(enableButton);
				break;

			case 5:
				// Type 5 adds its side image, then continues into the default branch for the
				// common status bar.
				JLabel fillerLabel2 = new JLabel(bundle.getIcon("l5xxxpanel"));
				fillerLabel2.setBounds(455, 20, 173, 79);
				layeredPane.add(fillerLabel2);
				// falls through to the common status bar
			default:
				// The default branch serves every type without its own case; types 8 and 7 get the
				// smaller 470x236 bar and the rest get 640x253.
				if (panelType != PANEL_KIND_8 && panelType != 7) {

					setPanelSize(new Dimension(PANEL_WIDE, PANEL_TALL));

					JSeparator verticalSep = new JSeparator();
					verticalSep.setBounds(7, 202, 615, 2);
					layeredPane.add(verticalSep, overlayLayer);

					JSeparator horizontalSep = new JSeparator();
					horizontalSep.setBounds(7, 210, 465, 2);
					layeredPane.add(horizontalSep, overlayLayer);

					JSeparator singleSep = new JSeparator();
					Rectangle ics = new Rectangle(602, 210, 20, 2);
					singleSep.setBounds(ics);
					layeredPane.add(singleSep, overlayLayer);

					JSeparator dubVert = new JSeparator();
					dubVert.setBounds(7, 218, 615, 2);
					layeredPane.add(dubVert, overlayLayer);

					//disabled/busy lights
					disabledPanel.setBounds(578, 207, 20, 9);
					busyLabel.setBounds(548, 203, 26, 17);
					busyPanel.setBounds(522, 207, 20, 9);
					disabledLabel.setBounds(475, 203, 40, 17);
					buttonPanel.setBounds(45, 195, 70, 30);
				} else {
					setPanelSize(new Dimension(470, 236));

					JSeparator verticalSep = new JSeparator();
					verticalSep.setBounds(7, 185, 450, 2);
					layeredPane.add(verticalSep, overlayLayer);

					JSeparator horizontalSep = new JSeparator();
					horizontalSep.setBounds(7, 193, 300, 2);
					layeredPane.add(horizontalSep, overlayLayer);

					JSeparator singleSep = new JSeparator();
					Rectangle ics = new Rectangle(437, 193, 20, 2);
					singleSep.setBounds(ics);
					layeredPane.add(singleSep, overlayLayer);

					JSeparator dubVert = new JSeparator();
					dubVert.setBounds(7, 201, 450, 2);
					layeredPane.add(dubVert, overlayLayer);

					//disabled/busy lights
					disabledPanel.setBounds(413, 190, 20, 9);
					busyLabel.setBounds(383, 186, 26, 17);
					busyPanel.setBounds(357, 190, 20, 9);
					disabledLabel.setBounds(310, 186, 40, 17);
					buttonPanel.setBounds(45, 178, 70, 30);

				}
				layeredPane.add(disabledPanel);
				layeredPane.add(busyLabel);
				layeredPane.add(busyPanel);
				layeredPane.add(disabledLabel);

				buttonPanel.add(enableButton);
				layeredPane.add(buttonPanel);
				break;

			case 6:
				// Type 6 uses its own 275x290 bar with the busy light on the left and the disabled
				// light on the right.
				setPanelSize(new Dimension(275, 290));
				JSeparator verticalSep = new JSeparator();
				verticalSep.setBounds(7, 242, 255, 2);
				layeredPane.add(verticalSep, overlayLayer);

				JSeparator horizontalSep = new JSeparator();
				horizontalSep.setBounds(7, 250, 116, 2);
				layeredPane.add(horizontalSep, overlayLayer);

				JSeparator singleS = new JSeparator();
				Rectangle icons = new Rectangle(255, 250, 7, 2);
				singleS.setBounds(icons);
				layeredPane.add(singleS, overlayLayer);

				JSeparator doubleSep = new JSeparator();
				doubleSep.setBounds(7, 258, 255, 2);
				layeredPane.add(doubleSep, overlayLayer);

				buttonPanel.setBounds(20, 235, 70, 30);

				busyPanel.setBounds(130, 247, 20, 9);
				disabledLabel.setBounds(155, 244, 40, 17);
				disabledPanel.setBounds(200, 247, 20, 9);
				busyLabel.setBounds(225, 244, 26, 17);

				layeredPane.add(disabledPanel);
				layeredPane.add(busyLabel);
				layeredPane.add(busyPanel);
				layeredPane.add(disabledLabel);

				buttonPanel.add(enableButton);
				layeredPane.add(buttonPanel);
				break;
		}
	}

	public void buildComponents() {
		// Layout definitions for this type and variant, indexed by each spec's encodedValue.
		ColoredButtonLayout buttons[] = ControlLayouts.getButtonDefs(panelType, variant);
		ExtendedButtonLayout lamps[] = ControlLayouts.getLampDefs(panelType, variant);
		ExtendedButtonLayout items[] = ControlLayouts.getIndicatorDefs(panelType, variant);

		// nIndex marks where the current spec starts; when a tab or 0x06 byte is found at n, bytes
		// nIndex to n-1 form the spec and the next one starts at n+1. Bytes after the last
		// terminator are ignored.
		int nIndex = 2;
		for (int n = 2; n < config.length; n++) {
			if ((config[n] == '\011') || (config[n] == '\006')) {
				ButtonSpec bspec = new ButtonSpec(new String(config, nIndex, n - nIndex));
				nIndex = n + 1;
				switch (bspec.kind) {
					// Button constructors register themselves, so their results are not stored;
					// marked specs create no button.
					case 'K':
						// button constructors attach themselves to this panel
						if (!bspec.isMarked) {
							if (panelType == VARIANT_FOUR) {
								new ImageButton(this, bspec, buttons[bspec.encodedValue]);
							} else if (panelType == 7) {
								// Oval, polygon and arrow buttons take buttonOwner, so their
								// commands reach showCode through the forwarding methods.
								new OvalButton(buttonOwner, bspec, buttons[bspec.encodedValue]);
							} else if (panelType == 5 || panelType == 6) {
								new PolygonButton(buttonOwner, bspec, buttons[bspec.encodedValue]);
							} else if (panelType == KIND_ONE) {
								if (buttons[bspec.encodedValue].getKind() == 4) {
									new ArrowLabelPanel(this, bspec, buttons[bspec.encodedValue]);
								} else {
									new TrianglePanel(this, bspec, buttons[bspec.encodedValue]);
								}

							} else if (variant == 1 && (panelType != PANEL_KIND_8)) {
								new MultiLineLabel(this, bspec, buttons[bspec.encodedValue]);
							} else if (panelType == PANEL_KIND_8) {
								if (buttons[bspec.encodedValue].getKind() == 4) {
									new OvalButton(buttonOwner, bspec, buttons[bspec.encodedValue]);
								} else {
									new ArrowButton(buttonOwner, bspec, buttons[bspec.encodedValue]);
								}
							} else {
								if (buttons[bspec.encodedValue].getKind() == 4) {
									new ArrowLabelPanel(this, bspec, buttons[bspec.encodedValue]);
								} else {
									new TrianglePanel(this, bspec, buttons[bspec.encodedValue]);
								}
							}
						}
						break;

					// Indicators use per-spec layouts from items[encodedValue] and fill the same
					// slot in this.items, which blinkTick scans.
					case 'L':
						if (panelType == VARIANT_FOUR) {
							this.items[bspec.encodedValue] = new StylePanel(this, bspec, items[bspec.encodedValue]);
						} else {
							this.items[bspec.encodedValue] = new LampLabelPanel(this, bspec, items[bspec.encodedValue]);
						}
						break;

					case 'M':
						// Every 'M' lamp uses lamps[0] and lands at encodedValue + 8, so
						// encodedValue 2 fills items[10]; only values 0 to 3 fall inside the slots
						// blinkTick scans.
						if (panelType == VARIANT_FOUR) {
							this.items[bspec.encodedValue + 8] = new StylePanel(this, lamps[0]);
						} else if (variant == 1 && (panelType != PANEL_KIND_8)) {
							this.items[bspec.encodedValue + 8] = new StylePanel(this, lamps[0]);
							((StylePanel) this.items[bspec.encodedValue + 8]).setOpaque(false);
							((StylePanel) this.items[bspec.encodedValue + 8]).setStyle(1);
							((StylePanel) this.items[bspec.encodedValue + 8]).setBorderColor(Color.gray);
						} else {
							this.items[bspec.encodedValue + 8] = new LampLabelPanel(this, lamps[0]);
						}
						break;

					default:
						// Unknown spec kinds are only reported; parsing continues with the next
						// spec.
						System.out.println("Invalid component received");
						break;
				}
			}
		}
	}

	public void actionPerformed(ActionEvent ev) {
		Object src = ev.getSource();
		if (src == blinkTimer) {
			blinkTick();
		} else if (src == enableButton) {
			// Clicking the enable button resets the panel and sends "FFFF" through showCode.
			resetPanel(true);
		} else {
			// Handles pollTimer ticks: it beeps while beepCount goes from 0 to 3, then stays
			// silent. After the increment an odd count gives dim red and an even count bright red,
			// so the first tick is dim and the second bright.
			if (beepCount++ < 4) {
				Toolkit.getDefaultToolkit().beep();
			}
			if (beepCount % 2 == 0) {
				busyPanel.setBackground(new Color(255 * 256 * 256));
			} else {
				busyPanel.setBackground(new Color(130 * 256 * 256));
			}
		}
	}

	/**
	 * Bright green (255*256) when online, dim green (130*256) when not.
	 */
	public void setOnline(boolean unteam) {
		if (unteam) {
			disabledPanel.setBackground(new Color(255 * 256));
		} else {
			disabledPanel.setBackground(new Color(130 * 256));
		}
		online = unteam;
	}

	/**
	 * Undoes enablePanel: stops polling, re-enables the controls, disables the enable button and
	 * dims the busy light. Only a true flag sends "FFFF".
	 */
	public void resetPanel(boolean flagReset) {
		pollTimer.stop();
		if (flagReset) {
			showCode("FFFF");
		}
		setControlsEnabled(true);
		enableButton.setEnabled(false);
		busyPanel.setBackground(new Color(130 * 256 * 256));
	}

	/**
	 * Counterpart of resetPanel: beepCount starts at zero so the poll ticks beep again, controls
	 * are locked and only the enable button stays live.
	 */
	public void enablePanel() {
		beepCount = 0;
		setControlsEnabled(false);
		enableButton.setEnabled(true);
		pollTimer.start();
	}

	/**
	 * Only RepeatButton and ActionButton components in the default layer change state; decorations
	 * in overlayLayer and items in other layers are left as they are.
	 */
	protected void setControlsEnabled(boolean flagState) {
		Integer level = JLayeredPane.DEFAULT_LAYER;
		Component byComps[] = null;
		byComps = layeredPane.getComponentsInLayer(level.intValue());
		for (int i = 0; i < byComps.length; i++) {
			if (byComps[i] instanceof RepeatButton || byComps[i] instanceof ActionButton) {
				byComps[i].setEnabled(flagState);
			}
		}
	}

	/**
	 * flagBusy records whether anything still needs flashing. If nothing does, the timer stops and
	 * blinkState and retryCount are reset, so the next start begins in the on phase.
	 */
	protected void blinkTick() {
		boolean flagBusy = false;

		for (int i = 0; i < MAX_CONTROLS - 4; i++) {
			if (items[i] != null && items[i].getState() == 2) {
				items[i].setActive(blinkState);
				flagBusy = true;
			}
		}
		// A beep sounds only in the on phase. If state leaves 2 after exactly one beep, retryCount
		// is 1 and one more beep follows, raising it to 2 and ending the extra cycle.
		if (state == 2 || retryCount == 1) {
			if (blinkState) {
				Toolkit.getDefaultToolkit().beep();
				retryCount++;
			}
			flagBusy = true;
		}
		if (indicator.isCursorActive()) {
			indicator.setCursorVisible(blinkState);
			flagBusy = true;
		}

		if (flagBusy) {
			blinkState = !blinkState;
		} else {
			blinkTimer.stop();
			blinkState = true;
			retryCount = 0;
		}
	}

	/**
	 * hexID becomes a bitmask. A control whose bits are all already in flags is skipped: with
	 * flags 0x3, info 0x2 is ignored, while info 0x4 makes flags 0x7 and records the control.
	 */
	public void registerControl(RepeatButton source, String hexID) {
		HexCodec cvtr = new HexCodec(hexID);
		int info = cvtr.toInt();
		if ((flags & info) != info) {
			flags |= info;
			controls[controlCount++] = source;
		}
	}

	public void flushPending() {
		if (flags != 0) {
			Integer val = new Integer(0);
			// Padded with leading zeros to at least four uppercase digits, so flags 0x2A is sent
			// as "002A".
			String hexCode = Integer.toHexString(flags).toUpperCase();
			for (; hexCode.length() < 4; hexCode = '0' + hexCode) {
			}
			showCode(hexCode);
			// Resets the recorded controls' backgrounds from last to first and leaves controlCount
			// at zero.
			while (controlCount > 0) {
				controls[--controlCount].resetBackground();
			}
			flags = 0;
		}
	}

	/**
	 * Returns null for panel types and variants that layoutIndicators does not handle.
	 */
	public LcdDisplay getIndicator() {
		return this.indicator;
	}

}

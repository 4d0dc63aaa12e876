/*
 * Builds a Swing operator panel on a root container's layered pane from a byte description, then
 * drives its lamps and acknowledge cycle. The first byte picks the panel type, the second the
 * variant, and the rest is a list of words, each ending in byte 9 or 6, that create buttons, LEDs
 * and indicators in the shared segments array. buildLayout must run once before use: it places the
 * indicator, then the LEDs, separators and enable button, then the segments. Both timers report to
 * actionPerformed, which blinks segments and the indicator, or beeps and flashes the busy LED
 * until the enable button ends the acknowledge. Subclasses send commands; buttons registered by
 * group are merged into a bit mask and sent as a four-digit hex word.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public abstract class OperatorPanel implements com.dalvivik.pma.view.PanelView, ActionListener {
	/**
	 * Set once by the static block at the end and left null if the bundle is missing; addIndicator
	 * and buildControls read strings and icons from it.
	 */
	public static com.dalvivik.pma.util.ResourceLoader resources = null;
	/**
	 * Client property key under which the overlay combo box keeps the cover label that its
	 * listener updates.
	 */
	private static String overlayLabelKey = "OVERLAY_LABEL";

	// panel type constants
	public static final int TYPE_8 = 8;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;

	// variant numbers
	public static final int VARIANT_0 = 0;
	public static final int VARIANT_1 = 1;
	public static final int VARIANT_2 = 2;

	public static final int PANEL_WIDTH = 630;
	public static final int PANEL_HEIGHT = 225;

	/**
	 * Base y for the separator lines, LEDs and enable button in the layouts built by
	 * buildControls.
	 */
	public static final int ROW_OFFSET_A = 205;
	public static final int ROW_OFFSET_B = 580;

	/**
	 * segments has 16 slots; tickBlink scans only the first 16 - 4 = 12.
	 */
	public static final int SEGMENT_COUNT = 16;
	public static final int SEGMENT_GROUPS = 4;

	/**
	 * DEFAULT_LAYER is 0, so these are layers -10 and 10: frames and separators sit below the
	 * default layer and the cover image sits above it, while setLayerEnabled acts only on the
	 * default layer.
	 */
	public Integer lowerLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);
	public Integer upperLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 10);

	protected StatusIndicator indicator = null;
	private JLayeredPane layeredPane = null;
	private int panelType;
	private int variant;
	public JButton enableButton;
	private JPanel busyLed = new JPanel();
	private JPanel readyLed = new JPanel();
	public boolean connected = false;
	/**
	 * Both timers use this object as listener; actionPerformed tells them apart by event source,
	 * and the acknowledge timer takes its final else branch.
	 */
	public Timer acknowledgeTimer = new Timer(300, this);
	public Timer blinkTimer = new Timer(500, this);
	private int beepCount = 0;
	private int blinkCount = 0;
	/**
	 * 'K' and 'L' words fill slots by their index; 'M' words go to index + 8.
	 */
	public Segment segments[] = new Segment[SEGMENT_COUNT];
	private boolean blinkOn = true;
	public int state = 0;
	/**
	 * Cleared by addIndicator for panel type 7, after which setState has no effect.
	 */
	private boolean stateAllowed = true;
	/**
	 * Buttons queued by registerChild until flushRegistrations; pendingMask holds the union of
	 * their group bits.
	 */
	private BaseButton[] pending = new BaseButton[SEGMENT_COUNT];
	private int pendingCount = 0;
	private int pendingMask = 0;
	protected RootPaneContainer rootContainer = null;
	private byte[] data = null;
	protected Hashtable overlays = null;



	public OperatorPanel(RootPaneContainer container, String s) {
		// getBytes uses the platform default charset.
		this(container, s.getBytes());
	}



	public OperatorPanel(RootPaneContainer container, byte[] data) {
		rootContainer = container;
		layeredPane = rootContainer.getLayeredPane();
		this.data = data;
		// Character.getNumericValue maps '0'-'9' to 0-9 and letters to 10 and up, so '8' gives
		// type 8 and 'a' gives 10; the variant is a plain digit offset, so '1' gives 1.
		panelType = Character.getNumericValue((char)this.data[0]);
		variant = this.data[1] - '0';
	}



	/**
	 * Order matters: buildControls reads overlays and sets the preferred size, and buildSegments
	 * parses data into segments once the frames exist.
	 */
	public void buildLayout() {
		// some cover dependent
		addIndicator();

		// independent
		buildControls();

		// controls, bars, segments, lamps
		buildSegments();
	}



	public int getPanelType() {
		return panelType;
	}



	public String getData() {
		return new String(data);
	}



	public JLayeredPane getLayeredPane() {
		return layeredPane;
	}



	public void setState(int state) {
		if (stateAllowed) this.state = state;
	}



	public int getState() {
		return state;
	}



	public void startBlink() {
		// A running timer is not restarted; tickBlink stops it itself once nothing blinks.
		if (!blinkTimer.isRunning()) blinkTimer.start();
	}



	public int getVariant() {
		return variant;
	}



	public void stopTimers() {
		blinkTimer.stop();
		acknowledgeTimer.stop();
	}



	public abstract void sendCommand(String word);



	public abstract void applySize(Dimension layout);



	/**
	 * add status indicator, panel for this cover
	 */
	public void addIndicator() {
		JPanel panel;
		JSeparator separators[] = new JSeparator[4];
		switch (panelType) {
			case 0:
			case TYPE_8:
				// Variants other than 0 and 1 add nothing here and leave indicator null.
				if (variant == VARIANT_0) {
					// Type 0 shares this case with type 8, so this check splits their positions.
					if (panelType==8) {
						indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,161,42), 0);
						indicator.setLocation(210,45);
						layeredPane.add(indicator);

						// should come from a layer lower in the z order then
						// smallest graphic...

						panel = new JPanel();
						panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
						panel.setBounds(7,10,450,160);
						layeredPane.add(panel,lowerLayer);
					}
					else{
   					indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,161,42), 0);
   					indicator.setLocation(200,30);
   					layeredPane.add(indicator);

   					// should come from a layer lower in the z order then
   					// smallest graphic...

   					panel = new JPanel();
   					panel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
   					panel.setBounds(5,10,180,177);
   					layeredPane.add(panel,lowerLayer);

   					panel = new JPanel();
   					panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
   					panel.setBounds(190,10,425,177);
   					layeredPane.add(panel,lowerLayer);
					}
				} else if (variant == VARIANT_1) {
					if (panelType==8) {
						indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,161,42), 0);
						indicator.setLocation(210,45);
						layeredPane.add(indicator);

						// should come from a layer lower in the z order then
						// smallest graphic...

						panel = new JPanel();
						panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
						panel.setBounds(7,10,450,160);
						layeredPane.add(panel,lowerLayer);
					}
					else{
  					indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,161,42), 0);
  					indicator.setLocation(25,36);
  					layeredPane.add(indicator);

  					// Orientations for the three separators, in the same order as the bounds set
  					// below.
  					int nBindidation[] = new int[]{JSeparator.VERTICAL,
  							JSeparator.HORIZONTAL, JSeparator.VERTICAL};
  					for (int i = 0; i < 3; i++) {
  							separators[i] = new JSeparator();
  							separators[i].setOrientation(nBindidation[i]);
  					}
  					separators[0].setBounds(623,116,2,20);
  					separators[1].setBounds(7,115,618,2);
  					separators[2].setBounds(7,97,2,20);
  					layeredPane.add(separators[0],lowerLayer);
  					layeredPane.add(separators[1],lowerLayer);
  					layeredPane.add(separators[2],lowerLayer);

  					JLabel label = new JLabel(resources.getString("online"));
  					label.setForeground(new Color(110,65,0));
  					label.setFont(new Font("Dialog",Font.BOLD,12));
  					label.setBounds(57,165,100,14);
  					layeredPane.add(label,lowerLayer);
					}
				}
				break;

			case 1:
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,476,34), 1);
				indicator.setLocation(100,20);
				layeredPane.add(indicator);

				// locations of the large panels
				int N14Location[] = new int[]{80,140,200,280,340,400,460,545};

				// Eight raised frames, 57x101 at y 85, each one pixel left of its x in
				// N14Location.
				for (int i = 0; i < 8; i++) {
					panel = new JPanel();
					panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
					panel.setBounds((N14Location[i])-1,85,57,101);
					layeredPane.add(panel,lowerLayer);
				}
				break;

			case 2:
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,162,34), 0);
				indicator.setLocation(345,15);
				layeredPane.add(indicator);
				break;

			case 3:
				panel = new JPanel();
				panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				panel.setBounds(5,80,190,250);
				layeredPane.add(panel,lowerLayer);

				panel = new JPanel();
				panel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
				panel.setBounds(5,340,190,170);
				layeredPane.add(panel,lowerLayer);

				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,176,36), 0);
				indicator.setLocation(10,30);
				layeredPane.add(indicator);

				JLabel label = new JLabel(resources.getString("online_t"));
				label.setBounds(118,140,60,17);
				label.setForeground(Color.black);
				layeredPane.add(label);
				break;

			case 4 :
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,156,36), 0);
				indicator.setLocation(40,75);
				layeredPane.add(indicator);
				break;

			case 5:
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,162,42), 0);
				indicator.setLocation(275,20);
				layeredPane.add(indicator);
				break;

			case 6:
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,170,42), 0);
				indicator.setLocation(50,20);
				layeredPane.add(indicator);
				break;

			case 7 : // blink mode
				// should come from a layer lower in the z order then
				// smallest graphic...
				indicator = new StatusIndicator(this, new java.awt.Rectangle(0,0,230,42), 2);
				indicator.setLocation(140,35);
				layeredPane.add(indicator);

				panel = new JPanel();
				panel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				panel.setBounds(7,10,450,160);
				layeredPane.add(panel,lowerLayer);
				// Type 7 blinks on its own, so later setState calls are ignored.
				stateAllowed = false;
				break;

			case 9 :
			case 10 :
				// ExtendedPanel is stored as the indicator, so tickBlink and getIndicator treat it
				// like the others.
				indicator = new ExtendedPanel(this);
				indicator.setLocation(21,31);
				layeredPane.add(indicator);
				break;
		}
	}



	private void buildControls() {
		JLabel disabled = new JLabel(resources.getString("disabled"));
		JLabel busy = new JLabel(resources.getString("busy"));
		JPanel panel = new JPanel(new java.awt.FlowLayout());
		Container c = rootContainer.getContentPane();

		// ready and busy operator acknowledge
		readyLed.setBackground(new Color(0x8200)); // dark green in disabled
													// state
		readyLed.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		busy.setFont(new Font("Dialog",Font.PLAIN,9));
		busy.setForeground(Color.black);

		busyLed.setBackground(new Color(0x820000)); // dark red in
													// disabled
													// state
		busyLed.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		disabled.setFont(new Font("Dialog",Font.PLAIN,9));
		disabled.setForeground(Color.black);

		// acknowledge button
		enableButton = new JButton(resources.getString("enable"));
		enableButton.addActionListener(this);
		enableButton.setFont(new Font("Dialog",Font.PLAIN,9));
		enableButton.setBackground(Color.lightGray);
		enableButton.setEnabled(false);

		c.setFont(new Font("COURIER",Font.BOLD,10));

		Dimension layout = new Dimension();
		ImageIcon coverIcon = null;
		javax.swing.JComboBox overlayCombo = null;
		// Hashtable keys come in hash order, so the cover shown first is the first key enumerated,
		// not the first one added; the combo lists the keys in that same order.
		if (overlays != null) {
			Enumeration overlaysEnum = overlays.keys();
			String category = (String)overlaysEnum.nextElement();
			coverIcon = (ImageIcon)overlays.get(category);
			// The selector appears only with two or more overlays.
			if (overlays.size() > 1) {
				overlayCombo = new javax.swing.JComboBox();
				overlayCombo.addItem(category);
				while (overlaysEnum.hasMoreElements()) {
					overlayCombo.addItem(overlaysEnum.nextElement());
				}
			}
		}

		switch (panelType) {
			case 3 :
				// Used for x spacing here: 51*3-10 = 143 for the ready LED, 51*2-10 = 92 for the
				// busy LED, 51-35 = 16 for the button panel.
				int yOffset = 51; // used to space components evenly
				layout.width = 200;
				layout.height = 560;

				readyLed.setBounds(yOffset * 3 - 10,535,20,10); // y inset from
																// bottom
				busy.setBounds(yOffset * 3 - 10,520,24,10);
				busyLed.setBounds(yOffset * 2 - 10,535,20,10);
				disabled.setBounds(yOffset * 2 - 15,520,37,10);

				panel.setBounds(yOffset - 35,525,70,30);
				layeredPane.add(readyLed);
				layeredPane.add(busy);
				layeredPane.add(busyLed);
				layeredPane.add(disabled);
				// enable button
				panel.add(enableButton);
				layeredPane.add(panel);
				break;

			case 4 :
			{
				c.setBackground(Color.black);

				ImageIcon imageIcon = resources.getIcon("t5xxxpanel");
				javax.swing.JLabel panellbl = new JLabel(imageIcon);
				panellbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);

				// The window size follows the image so the whole panel picture fits.
				layout.width = imageIcon.getIconWidth();
				layout.height = imageIcon.getIconHeight();
				panellbl.setBounds(0,0,layout.width,layout.height);
				layeredPane.add(panellbl,lowerLayer);

				// ready and busy operator acknowledge
				readyLed.setBounds(140,317,20,10); // y inset from bottom
				layeredPane.add(readyLed);

				busyLed.setBounds(80,317,20,10);
				layeredPane.add(busyLed);

				// acknowledge button
				enableButton.setText("");
				enableButton.setBounds(12,314,40,16);
				layeredPane.add(enableButton);
				break;
			}

			// continues with the default layout
			case 5 :
			{
			  // No break: type 5 adds this image and then falls through into the default layout.
			  JLabel panellbl = new JLabel(resources.getIcon("l5xxxpanel"));
			  panellbl.setBounds(455,20,173,79);
			  layeredPane.add(panellbl);
			}

			default :
				// TYPE_8 - 1 is 7, so types 7 and 8 get the compact 465x210 layout with cover
				// overlays, and every other type reaching here gets 630x225.
				if ((panelType != TYPE_8) && (panelType != TYPE_8 - 1)) {
					layout.width = PANEL_WIDTH;
					layout.height = PANEL_HEIGHT;

					// border lines
					JSeparator bottom = new JSeparator();
					bottom.setBounds(7,ROW_OFFSET_A-3,615,2);
					layeredPane.add(bottom,lowerLayer);

					JSeparator topRight = new JSeparator();
					topRight.setBounds(7,ROW_OFFSET_A+5,465,2);
					layeredPane.add(topRight,lowerLayer);

					JSeparator right3 = new JSeparator();
					right3.setBounds(602,ROW_OFFSET_A+5,20,2);
					layeredPane.add(right3,lowerLayer);

					// bottommost
					JSeparator topLeft = new JSeparator();
					topLeft.setBounds(7,ROW_OFFSET_A+13,615,2);
					layeredPane.add(topLeft,lowerLayer);

					// disabled button bar
					readyLed.setBounds(578,ROW_OFFSET_A+2,20,9); // y inset from
																	// bottom
					busy.setBounds(548,ROW_OFFSET_A-2,26,17);

					busyLed.setBounds(522,ROW_OFFSET_A+2,20,9);
					disabled.setBounds(475,ROW_OFFSET_A-2,40,17);

					// enable button
					panel.setBounds(45,ROW_OFFSET_A-10,70,30);
				} else {
					if (coverIcon!=null) {
						javax.swing.JLabel coverlbl = new JLabel(coverIcon);
						coverlbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
						coverlbl.setBounds(10,10,coverIcon.getIconWidth(),coverIcon.getIconHeight());
						// In upperLayer the cover is drawn above the segments in the default
						// layer.
						layeredPane.add(coverlbl,upperLayer);

						if (overlayCombo != null) {
							// Storing the label on the combo lets the shared listener find it from
							// the event source alone.
							overlayCombo.putClientProperty(overlayLabelKey, coverlbl);
							overlayCombo.addActionListener(new ActionListener() {

								public void actionPerformed(ActionEvent evt) {
									javax.swing.JComboBox combo = (javax.swing.JComboBox)evt.getSource();
									Object o = combo.getSelectedItem();
									if (o != null) {
										javax.swing.JLabel lbl = (javax.swing.JLabel)combo.getClientProperty(overlayLabelKey);
										// The selected item is a key taken from overlays, so this
										// lookup returns its icon.
										lbl.setIcon((Icon)overlays.get(o.toString()));
									}
								}
							});

							JLabel overlayLabel = new JLabel(" Overlay");
							overlayLabel.setOpaque(true);
							overlayLabel.setBounds(150,ROW_OFFSET_A - 20,50,17);
							overlayCombo.setBounds(200,ROW_OFFSET_A - 20,80,17);

							layeredPane.add(overlayLabel);
							layeredPane.add(overlayCombo);
						}
					}
					layout.width = 465;
					layout.height = 210;

					// border lines
					JSeparator bottom = new JSeparator();
					bottom.setBounds(7,ROW_OFFSET_A-20,450,2);
					layeredPane.add(bottom,lowerLayer);

					JSeparator topRight = new JSeparator();
					topRight.setBounds(7,ROW_OFFSET_A-12,300,2);
					layeredPane.add(topRight,lowerLayer);

					JSeparator right3 = new JSeparator();
					right3.setBounds(437,ROW_OFFSET_A-12,20,2);
					layeredPane.add(right3,lowerLayer);

					// bottommost
					JSeparator topLeft = new JSeparator();
					topLeft.setBounds(7,ROW_OFFSET_A-4,450,2);
					layeredPane.add(topLeft,lowerLayer);

					// disabled button bar
					readyLed.setBounds(413,ROW_OFFSET_A-15,20,9); // y inset
																	// from
																	// bottom
					busy.setBounds(383,ROW_OFFSET_A-19,26,17);

					busyLed.setBounds(357,ROW_OFFSET_A-15,20,9);
					disabled.setBounds(310,ROW_OFFSET_A-19,40,17);

					// enable button
					panel.setBounds(45,ROW_OFFSET_A-27,70,30);
				}

				layeredPane.add(readyLed);
				layeredPane.add(busy);
				layeredPane.add(busyLed);
				layeredPane.add(disabled);
				// enable button
				panel.add(enableButton);
				layeredPane.add(panel);
				break;


			case 6 :
				layout.width = 270;
				// 225 * 6 / 5 = 270, exact in integer arithmetic.
				layout.height = PANEL_HEIGHT * 6 / 5;

				// border lines
				JSeparator bottom = new JSeparator();
				bottom.setBounds(7,242,255,2);
				layeredPane.add(bottom,lowerLayer);

				JSeparator topRight = new JSeparator();
				topRight.setBounds(7,250,116,2);
				layeredPane.add(topRight,lowerLayer);

				JSeparator right3 = new JSeparator();
				right3.setBounds(255,250,7,2);
				layeredPane.add(right3,lowerLayer);

				// bottommost
				JSeparator topLeft = new JSeparator();
				topLeft.setBounds(7,258,255,2);
				layeredPane.add(topLeft,lowerLayer);

				// disabled button bar
				panel.setBounds(20,ROW_OFFSET_A + 30,70,30);
				busy.setBounds(225,ROW_OFFSET_A + 39,26,17);
				busyLed.setBounds(130,ROW_OFFSET_A + 42,20,9); // y inset from
																// bottom
				disabled.setBounds(155,ROW_OFFSET_A + 39,40,17);

				readyLed.setBounds(200,ROW_OFFSET_A + 42,20,9);

				layeredPane.add(readyLed);
				layeredPane.add(busy);
				layeredPane.add(busyLed);
				layeredPane.add(disabled);
				// enable button
				panel.add(enableButton);
				layeredPane.add(panel);
				break;
				
			case 9 :// peg
			case 10 :// sato
				String panelName = panelType == 9? "pegasusPanel": "satoPanel";
				ImageIcon imageIcon = resources.getIcon(panelName);
				c.setBackground(Color.black);

				javax.swing.JLabel panellbl = new JLabel(imageIcon);
				panellbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);

				layout.width = imageIcon.getIconWidth();
				layout.height = imageIcon.getIconHeight();
				panellbl.setBounds(0,0,layout.width,layout.height);
				layeredPane.add(panellbl,lowerLayer);
				// acknowledge button
				enableButton.setText("");
				enableButton.setBounds(10,320,40,16);
				layeredPane.add(enableButton);

				busyLed.setBounds(80,322,20,10);
				layeredPane.add(busyLed);

				// ready and busy operator acknowledge
				readyLed.setBounds(135,322,20,10); // y inset from bottom

				layeredPane.add(readyLed);

				break;
		}

		// Every branch above sets layout, and the root pane asks for that size.
		rootContainer.getRootPane().setPreferredSize(layout);

	}



	public void buildSegments() {
		// buttons, leds, controls, and lamps are drawn here
		ButtonInfo bInfo[] = PanelLayout.getButtonInfos(panelType, variant);
		IndicatorInfo iInfo[] = PanelLayout.getIndicatorInfos(panelType, variant);
		IndicatorInfo ledInfo[] = PanelLayout.getLedInfos(panelType, variant);
		// Bytes 0 and 1 hold the type and variant, so words start at offset 2.
		int beg = 2;
		// A word is built only when a separator follows it, so bytes after the last 9 or 6 are not
		// parsed, and two separators in a row give an empty word.
		for (int i = 2; i < data.length; i++) {
			// words are separated by byte 9 or byte 6
			if (data[i] == 9 || data[i] == 6) {
				String word = new String(data, beg, i - beg);
				// ButtonListener splits the word into code, group, index and inverted flag, which
				// choose the component below.
				ButtonListener bi = new ButtonListener(word);
				beg = i + 1;
				int group = bi.group, index = bi.index;
				int offS = 8;
				switch (bi.code) {
					case 'K' :
						// bInfo is read by index before the inverted check, for both branches.
						ButtonInfo info = bInfo[index];
						if (!bi.inverted) {
							if (panelType==4) {
								// The new objects are not stored here; each gets this panel, the
								// parsed word and its layout info.
								new SevenSegment(this,bi,info);
							}
							else if (panelType==9) {//peg
                new SevenSegment(this,bi,info);
              }
							else if (panelType==10) {//sato
                new DotMatrix(this, bi, info);
              }
							else if (panelType==7) {
								new LampSegment(this,bi,info);
							}
							else  if ((panelType==5) || (panelType==6)) {
								new BarSegment(this,bi,info);
							}
							else  if (panelType==1) {
								if (info.getKind() == 4) {
									new DotMatrix(this, bi, info);
								} else {
		                new CharSegment(this,bi,info);
								}
							}
							else  if ((variant==1) && (panelType!=8))
								new BlinkSegment(this,bi,info);
							else  if (panelType==8) {
								// On type 8, segments are marked available only when no cover
								// overlays are loaded.
								info.setAvailable(overlays==null ? true:false);
								if (info.getKind()==4) {
									new LampSegment(this,bi,info);
								}else{
									new ArrowButton(this,bi,info);
								}
							}else if (info.getKind() == 4) {
		          	new DotMatrix(this, bi, info);
		          } else {
		            new CharSegment(this, bi, info);
		          }
						} else {
							// Inverted 'K' words create buttons only on types 9 and 10; other
							// types skip them.
							if (panelType==9) {//peg
								new ArrowButton(this,bi,info);
							}
							else if (panelType==10) {//sato
                new ArrowButton(this, bi, info);
              }
						}
						break;

					case 'L' :
						if (panelType==10) {//sato
							if (index==2) {
								int nI=1;// led 2 shares the segment of led 1
								// Both slots now hold one object, and setColor with index 2 gives
								// it the second color.
								segments[ index] = segments[nI];
								segments[ index].setColor( index, new Color(ledInfo[index].colorOn) );
							}
							else {
								segments[ index] = new ColorSegment(this, bi, ledInfo[index]);
							}
						}
						else if (panelType==9) {//peg
							if (index==0) {
								// Peg LED 0 goes to slot 8.
								segments[ index + offS] = new ColorSegment(this, bi, ledInfo[index]);
							}
							else {
								// Other peg LEDs shift down one slot, and bi.index is decremented
								// before the segment is built while ledInfo keeps the old index:
								// index 3 fills slot 2 using ledInfo[3].
								segments[ --bi.index] = new ColorSegment(this, bi, ledInfo[index]);
							}
						}
						else if (panelType==4)
							segments[ index] = new ColorSegment(this, bi, ledInfo[index]);
						else
							segments[ index] = new PlainSegment(this, bi, ledInfo[index]);
						break;

					case 'M' :
						if (panelType==4
								|| panelType==10//sato
								) {
							// Every 'M' word uses iInfo[0]; only the slot index + 8 differs.
							segments[ index + offS] = new ColorSegment(this, bi, iInfo[0]);
						}
						else if ( (variant==1) && (panelType!=8) ) {
							// In variant 1 the indicator is a transparent gray segment in blink
							// mode 1, built without the parsed word.
							segments[ index + offS] = new ColorSegment(this, iInfo[0]);
							((ColorSegment)segments[ index + offS]).setOpaque(false);
							((ColorSegment)segments[ index + offS]).setBlinkMode(1);
							((ColorSegment)segments[ index + offS]).setColor(Color.gray);
						}
						else {
							if(segments!=null && iInfo!=null)
								segments[ index + offS] = new PlainSegment(this, iInfo[0]);
						}
						break;

					default :
						System.out.println("Invalid component received");
				}
			}
		}
	}



	/**
	 * Handles the blink timer, the enable button and the acknowledge timer.
	 * Note timers depend on AWT EventQueue thread access.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == blinkTimer) {
			// timer for blinking components
			tickBlink();
		} else if (source == enableButton) {
			// The enable button ends the acknowledge and sends "FFFF" through resetBusy(true).
			resetBusy(true);
		} else {
			// acknowledge button timer
			// beep a number of times and blink the busy LED
			if (beepCount++ < 4) Toolkit.getDefaultToolkit().beep();
			if (beepCount % 2 == 0)
				busyLed.setBackground(new Color(0xFF0000)); // high red
			else
				busyLed.setBackground(new Color(0x820000)); // dark
															// red
		}

	}



	public void setConnected(boolean up) {
		// Bright green 0xFF00 when up, dark green 0x8200 when down.
		readyLed.setBackground((up ? new Color(0xFF00) : new Color(0x8200)));
		connected = up;
	}



	/**
	 * Set busy state to disabled. Stop acknowledge timer if it is running.
	 */
	public void resetBusy(boolean resetPanel) {
		acknowledgeTimer.stop();
		// "FFFF" goes out only when resetPanel is true; the LED and buttons are reset either way.
		if (resetPanel) sendCommand("FFFF");
		setLayerEnabled(true);
		enableButton.setEnabled(false);

		busyLed.setBackground(new Color(0x820000)); // dark red
	}



	public void enableAcknowledge() {
		// Reset so each acknowledge cycle beeps four times again.
		beepCount = 0;
		setLayerEnabled(false); // disable controls
		enableButton.setEnabled(true);
		acknowledgeTimer.start();
	}



	protected void setLayerEnabled(boolean e) {
		int layer = JLayeredPane.DEFAULT_LAYER.intValue();
		// Components added without a layer land in DEFAULT_LAYER, so buttons there are toggled
		// while those in lowerLayer or upperLayer are not.
		Component[] com = layeredPane.getComponentsInLayer(layer);
		for (int i = 0; i < com.length; i++)
			if (com[i] instanceof BaseButton) com[i].setEnabled(e);
	}



	protected void tickBlink() {
		boolean active = false;
		// Only segments of type 2 in slots 0-11 blink; slots 12-15 are skipped.
		for (int i = 0; i < SEGMENT_COUNT - SEGMENT_GROUPS; i++) {
			if (segments[i] != null && segments[i].getType()==2) {
					segments[i].setActive(blinkOn);
					active = true;
			}
		}

		// state of printer, force state application
		if (state == 2 || blinkCount == 1) {
			if (blinkOn) {
				Toolkit.getDefaultToolkit().beep();
				blinkCount++;
			}
			active = true;
		}

		// indicator must be set before the timer runs, since this is read on every tick.
		if (indicator.isBlinking()) {
			indicator.setBlink(blinkOn);
			active = true;
		}

		// The phase flips only while something blinks; otherwise the timer stops and resets so the
		// next start begins on the on-phase with a zero count.
		if (active) {
			blinkOn = !blinkOn;
		} else {
			blinkTimer.stop();
			blinkOn = true;
			blinkCount = 0;
		}
	}



	public void registerChild(BaseButton child, String group) {
		// The group's PanelWord value is used as a bit mask.
		int bit = new com.dalvivik.pma.util.PanelWord(group).value();
		// A child is queued only if it adds bits not yet in the mask, so a second child of the
		// same group is not queued and gets no onCommandSent.
		if ((pendingMask & bit) != bit) {
			pendingMask |= bit;
			pending[pendingCount++] = child;
		}
	}



	public void flushRegistrations() {
		if (pendingMask != 0) {
			// Padded to four digits: mask 0xA0 gives "A0" and then "00A0".
			String hex = Integer.toHexString(pendingMask).toUpperCase();
			while (hex.length() < 4)
				hex = '0' + hex;
			sendCommand(hex);

			// Children are told after the command goes out, in reverse order of registration.
			while (pendingCount > 0)
				pending[--pendingCount].onCommandSent();

			pendingMask = 0;
		}
	}



	public StatusIndicator getIndicator() {
		return indicator;
	}


	static {
		try {
			// Runs once at class load; on failure only a message is printed and resources stays
			// null.
			resources = new com.dalvivik.pma.util.ResourceLoader('e',"com.dalvivik.pma.resources.OpPanel");
		} catch (MissingResourceException mre) {
			System.out.println("Resource file not found" + mre);
		}
	}
}

/*
 * Builds a Swing operator panel in a window's layered pane from a byte descriptor. The first two
 * bytes pick the panel type and variant, and the remaining bytes list the components to create.
 * init must run after construction so that the frames, the shared lights and enable button, and
 * then the descriptor's components are added in that order. Two timers share actionPerformed: one
 * drives the blink cycle in updateBlink, and the other runs the alarm that enableControls starts
 * and reset stops. register and flushPending gather flag bits from controls into one four-digit
 * hex command, which is sent through the subclass's sendCommand.
 */
package com.dalvivik.pma.panel;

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
import javax.swing.border.SoftBevelBorder;

import com.dalvivik.pma.util.MessageBundle;

public abstract class BasePanel implements ActionListener {

	public static MessageBundle bundle;

	public final static int KIND_0 = 0;

	public final static int KIND_1 = 1;

	public final static int KIND_2 = 2;

	public final static int KIND_3 = 3;

	public final static int KIND_4 = 4;

	public final static int KIND_5 = 5;

	public final static int KIND_6 = 6;

	public final static int KIND_7 = 7;

	public final static int FLAG_0 = 0;

	public final static int FLAG_1 = 1;

	public final static int SLOT_BASE_8 = 8;

	public final static int SLOT_LIMIT_12 = 12;

	public final static int SLOT_13 = 13;

	public final static int SLOT_14 = 14;

	public final static int STATE_IDLE = 0;

	public final static int STATE_BLINK = 1;

	public final static int STATE_FAULT = 2;

	public final static int PANEL_WIDTH_WIDE = 640;

	public final static int PANEL_HEIGHT_WIDE = 253;

	public final static int PANEL_WIDTH_NARROW = 205;

	public final static int PANEL_HEIGHT_TALL = 580;

	public final static int COMPONENT_SLOTS = 16;

	public final static int CHANNELS = 4;

	public final static boolean LEGACY_MODE = false;

	/**
	 * DEFAULT_LAYER is 0, so this is layer -10. Frames and separators added here sit behind
	 * anything added without a layer, and components added without a layer land in DEFAULT_LAYER,
	 * which is the layer setPanelEnabled scans.
	 */
	public Integer componentLayer = new Integer(JLayeredPane.DEFAULT_LAYER
			.intValue() - 10);

	protected Indicator indicator = null;

	private JLayeredPane layers = null;

	private int panelType;

	private int panelVariant;

	public JButton enableButton;

	private JPanel redLight = new JPanel();

	private JPanel greenLight = new JPanel();

	public boolean online = false;

	/**
	 * Both timers notify this object, and actionPerformed tells them apart by event source. Any
	 * source other than the status timer or the enable button is treated as an alarm tick.
	 */
	public Timer alarmTimer = new Timer(300, this);

	public Timer statusTimer = new Timer(500, this);

	private int alarmCount = 0;

	private int beepCount = 0;

	/**
	 * Slots 0 to 7 hold status lights at their descriptor index, and message lights go at their
	 * index plus SLOT_BASE_8. updateBlink scans only slots below SLOT_LIMIT_12.
	 */
	public PanelLight[] components = new PanelLight[COMPONENT_SLOTS];

	private boolean blinkOn = true;

	public int state = STATE_IDLE;

	/**
	 * Cleared by the KIND_7 layout, after which setState has no effect.
	 */
	private boolean stateWritable = true;

	/**
	 * Controls waiting for commandSent after the next flushPending. It holds at most
	 * COMPONENT_SLOTS entries between flushes.
	 */
	private PanelControl[] pending = new PanelControl[COMPONENT_SLOTS];

	private int pendingCount = 0;

	/**
	 * OR of the masks of every control registered since the last flush. Zero means nothing is
	 * pending.
	 */
	private int flagMask = 0;

	private RootPaneContainer root = null;

	private byte[] descriptor = null;

	static {
		// If the resource lookup throws, the message is printed and the static bundle stays null.
		MessageBundle bundle = null;
		try {
			bundle = new MessageBundle('e',
					"com.dalvivik.pma.resources.OpPanel");
		} catch (MissingResourceException e) {
			System.out.println(new StringBuffer().append(
					"Resource file not found").append(e).toString());
		}
		BasePanel.bundle = bundle;
	}

	public BasePanel(RootPaneContainer parent, byte[] desc) {
		this.root = parent;
		this.layers = this.root.getLayeredPane();
		this.descriptor = desc;
		// Subtracting 48, the code of the character '0', turns an ASCII digit into its value, so a
		// descriptor starting with "31" gives type 3 and variant 1. The descriptor must have at
		// least two bytes, and the parent must be non-null because its layered pane is read first.
		this.panelType = this.descriptor[0] - 48;
		this.panelVariant = this.descriptor[1] - 48;
	}

	public void init() {
		// buildControls and buildComponents expect the layers and indicator from buildLayout, and
		// buildComponents hands this panel to controls that may look at what is already placed.
		buildLayout();
		buildControls();
		buildComponents();
	}

	public int getPanelType() {
		return this.panelType;
	}

	public String descriptorString() {
		return new String(this.descriptor);
	}

	public JLayeredPane getLayers() {
		return this.layers;
	}

	public void setState(int state) {
		// A silent no-op once stateWritable is false, which happens only for KIND_7 panels.
		if (this.stateWritable) {
			this.state = state;
		}
	}

	public int getState() {
		return this.state;
	}

	public void startBlink() {
		// A guard so that repeated calls while already blinking do not restart the timer's delay.
		if (!this.statusTimer.isRunning()) {
			this.statusTimer.start();
		}
	}

	public int getPanelVariant() {
		return this.panelVariant;
	}

	public void stopTimers() {
		this.statusTimer.stop();
		this.alarmTimer.stop();
	}

	public void attachIndicator(Indicator indicator) {

	}

	public void detachIndicator(Indicator indicator) {

	}

	public abstract void sendCommand(String command);

	public abstract void setPanelSize(Dimension dimension);

	public void buildLayout() {

		// ///////////////Build Panel/////////////////////
		switch (this.panelType) {
		case KIND_0:
			if (this.panelVariant == KIND_0) {
				this.indicator = new Indicator(this, new Rectangle(0, 0, 161, 42),
						KIND_0);
				this.indicator.setLocation(200, 30);
				this.layers.add(this.indicator);

				JPanel status = new JPanel();
				status.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
				status.setBounds(5, 10, 180, 177);
				this.layers.add(status, this.componentLayer);

				JPanel control = new JPanel();
				control.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
				control.setBounds(190, 10, 425, 177);
				this.layers.add(control, this.componentLayer);
			} else if (this.panelVariant == KIND_1) {

				this.indicator = new Indicator(this, new Rectangle(0, 0, 161, 42),
						KIND_0);

				this.indicator.setLocation(25, 36);
				this.layers.add(this.indicator);

				// The array has four slots, but only the first three are filled and used, as sized
				// by so.
				JSeparator sep[] = new JSeparator[4];
				// 0=HORZ 1=VERT
				int so[] = new int[] { SwingConstants.VERTICAL,
						SwingConstants.HORIZONTAL, SwingConstants.VERTICAL };
				for (int i = 0; i < so.length; i++) {
					sep[i] = new JSeparator();
					sep[i].setOrientation(so[i]);
				}

				sep[0].setBounds(623, 116, 2, 20);
				sep[1].setBounds(7, 115, 618, 2);
				sep[2].setBounds(7, 97, 2, 20);

				this.layers.add(sep[0], this.componentLayer);
				this.layers.add(sep[1], this.componentLayer);
				this.layers.add(sep[2], this.componentLayer);

				JLabel label = new JLabel(BasePanel.bundle.getString("online"));
				label.setForeground(new Color(110, 65, 0));
				label.setFont(new Font("Dialog", Font.BOLD, 12));
				label.setBounds(57, 165, 100, 14);
				this.layers.add(label, this.componentLayer);
			}
			break;
		case KIND_1:

			this.indicator = new Indicator(this, new Rectangle(0, 0, 476, 34), KIND_1);
			this.indicator.setLocation(100, 20);
			this.layers.add(this.indicator);

			// The frames are offset one pixel left of each x and are 57 pixels wide, so for
			// example x = 80 gives a frame spanning 79 to 135.
			int x[] = new int[] { 80, 140, 200, 280, 340, 400, 460, 545 };
			for (int i = 0; i < x.length; i++) {
				JPanel control = new JPanel();
				control.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
				control.setBounds((x[i] - 1), 85, 57, 101);
				this.layers.add(control, this.componentLayer);
			}
			break;
		case KIND_2:
			this.indicator = new Indicator(this, new Rectangle(0, 0, 162, 34), KIND_0);
			this.indicator.setLocation(345, 15);
			this.layers.add(this.indicator);
			break;
		case KIND_3:
			JPanel status = new JPanel();
			status.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			status.setBounds(5, 80, 190, 250);
			this.layers.add(status, this.componentLayer);

			JPanel control = new JPanel();
			control.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			control.setBounds(5, 340, 190, 170);
			this.layers.add(control, this.componentLayer);

			this.indicator = new Indicator(this, new Rectangle(0, 0, 176, 36), KIND_0);
			this.indicator.setLocation(10, 30);
			this.layers.add(this.indicator);

			JLabel label = new JLabel(BasePanel.bundle.getString("online_t"));
			label.setBounds(118, 140, 60, 17);
			label.setForeground(Color.black);
			this.layers.add(label);

			break;
		case KIND_4:
			this.indicator = new Indicator(this, new Rectangle(0, 0, 156, 36), KIND_0);
			this.indicator.setLocation(40, 75);
			this.layers.add(this.indicator);
			break;
		case KIND_5:
			this.indicator = new Indicator(this, new Rectangle(0, 0, 162, 42), KIND_0);
			this.indicator.setLocation(275, 20);
			this.layers.add(this.indicator);
			break;
		case KIND_6:
			this.indicator = new Indicator(this, new Rectangle(0, 0, 170, 42), KIND_0);
			this.indicator.setLocation(50, 20);
			this.layers.add(this.indicator);
			break;
		case KIND_7:
			this.indicator = new Indicator(this, new Rectangle(0, 0, 230, 42), KIND_2);
			this.indicator.setLocation(140, 35);
			this.layers.add(this.indicator);
			JPanel status2 = new JPanel();
			status2.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			status2.setBounds(7, 10, 450, 160);
			this.layers.add(status2, this.componentLayer);
			this.stateWritable = false;
			break;
		}
	}

	private void buildControls() {
		// ////////////Build Controls///////////////////////
		JLabel led_1 = new JLabel(BasePanel.bundle.getString("disabled"));
		JLabel led_2 = new JLabel(BasePanel.bundle.getString("busy"));
		JPanel flPanel = new JPanel(new FlowLayout());
		Container rpContentPane = this.root.getContentPane();
		this.greenLight.setBackground(new Color(0x8200));

		this.greenLight.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		led_2.setFont(new Font("Dialog", Font.PLAIN, 9));
		led_2.setForeground(Color.black);
		this.redLight.setBackground(new Color(0x820000));// disable
		this.redLight.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		led_1.setFont(new Font("Dialog", Font.PLAIN, 9));
		led_1.setForeground(Color.black);

		this.enableButton = new JButton(BasePanel.bundle.getString("enable"));
		this.enableButton.addActionListener(this);
		this.enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		this.enableButton.setBackground(Color.lightGray);
		this.enableButton.setEnabled(false);

		rpContentPane.setFont(new java.awt.Font("COURIER", 1, 10));
		switch (this.panelType) {
		// KIND_5 adds its image and then deliberately falls into default, which also serves types
		// 0, 1, 2, 7 and any value not listed.
		case KIND_5:
			JLabel label_5 = new JLabel(BasePanel.bundle.getIcon("l5xxxpanel"));
			label_5.setBounds(455, 20, 173, 79);
			this.layers.add(label_5);
			// falls through: type 5 also gets the default controls
		default:
			// KIND_7 uses a smaller 470 by 236 panel, and its separators and lights are shifted up
			// and left from the wide layout.
			if (this.panelType == KIND_7) {
				this.setPanelSize(new Dimension(470, 236));
				Component sep = new JSeparator();
				sep.setBounds(7, 185, 450, 2);
				this.layers.add(sep, this.componentLayer);
				Component sep1 = new JSeparator();
				sep1.setBounds(7, 193, 300, 2);
				this.layers.add(sep1, this.componentLayer);
				Component sep2 = new JSeparator();
				sep2.setBounds(437, 193, 20, 2);
				this.layers.add(sep2, this.componentLayer);
				Component sep3 = new JSeparator();
				sep3.setBounds(7, 201, 450, 2);
				this.layers.add(sep3, this.componentLayer);

				this.greenLight.setBounds(413, 190, 20, 9);
				led_2.setBounds(383, 186, 26, 17);
				this.redLight.setBounds(357, 190, 20, 9);
				led_1.setBounds(310, 186, 40, 17);
				flPanel.setBounds(45, 178, 70, 30);
			} else {
				this.setPanelSize(new Dimension(BasePanel.PANEL_WIDTH_WIDE,
						PANEL_HEIGHT_WIDE));
				Component sep = new JSeparator();
				sep.setBounds(7, 202, 615, 2);
				this.layers.add(sep, this.componentLayer);
				Component sep1 = new JSeparator();
				sep1.setBounds(7, 210, 465, 2);
				this.layers.add(sep1, this.componentLayer);
				Component sep2 = new JSeparator();
				sep2.setBounds(602, 210, 20, 2);
				this.layers.add(sep2, this.componentLayer);
				Component sep3 = new JSeparator();
				sep3.setBounds(7, 218, 615, 2);
				this.layers.add(sep3, this.componentLayer);

				this.greenLight.setBounds(578, 207, 20, 9);
				led_2.setBounds(548, 203, 26, 17);
				this.redLight.setBounds(522, 207, 20, 9);
				led_1.setBounds(475, 203, 40, 17);
				flPanel.setBounds(45, 195, 70, 30);
			}
			this.layers.add(this.greenLight);
			this.layers.add(led_2);
			this.layers.add(this.redLight);
			this.layers.add(led_1);

			flPanel.add(this.enableButton);
			this.layers.add(flPanel);
			break;
		case KIND_3:
			// Positions are multiples of shift, so the green light sits at x = 51*3-10 = 143, the
			// red light at 51*2-10 = 92, and the button panel at 51-35 = 16.
			int shift = 51;
			this.setPanelSize(new Dimension(BasePanel.PANEL_WIDTH_NARROW,
					BasePanel.PANEL_HEIGHT_TALL));

			this.greenLight.setBounds((shift * 3 - 10), 535, 20, 10);
			led_2.setBounds((shift * 3 - 10), 520, 24, 10);
			this.redLight.setBounds((shift * 2 - 10), 535, 20, 10);
			led_1.setBounds((shift * 2 - 15), 520, 37, 10);
			flPanel.setBounds((shift - 35), 525, 70, 30);

			this.layers.add(this.greenLight);
			this.layers.add(led_2);
			this.layers.add(this.redLight);
			this.layers.add(led_1);

			flPanel.add(this.enableButton);
			this.layers.add(flPanel);
			break;
		case KIND_6:
			this.setPanelSize(new Dimension(275, 290));
			Component tsep1 = new JSeparator();
			tsep1.setBounds(7, 242, 255, 2);
			this.layers.add(tsep1, this.componentLayer);
			Component tsep2 = new JSeparator();
			tsep2.setBounds(7, 250, 116, 2);
			this.layers.add(tsep2, this.componentLayer);
			Component tsep3 = new JSeparator();
			tsep3.setBounds(255, 250, 7, 2);
			this.layers.add(tsep3, this.componentLayer);
			Component tsep4 = new JSeparator();
			tsep4.setBounds(7, 258, 255, 2);
			this.layers.add(tsep4, this.componentLayer);

			flPanel.setBounds(20, 235, 70, 30);
			this.redLight.setBounds(130, 247, 20, 9);
			led_1.setBounds(155, 244, 40, 17);
			this.greenLight.setBounds(200, 247, 20, 9);
			led_2.setBounds(225, 244, 26, 17);

			this.layers.add(this.greenLight);
			this.layers.add(led_2);
			this.layers.add(this.redLight);
			this.layers.add(led_1);

			flPanel.add(this.enableButton);
			this.layers.add(flPanel);
			break;
		// This type draws a background image on the content pane and places the two lights and a
		// text-less enable button directly. No text labels or FlowLayout panel are added.
		case KIND_4:
			this.setPanelSize(new Dimension(244, 360));
			JLabel label_6;
			rpContentPane.setBackground(Color.black);
			ImageIcon img_1 = BasePanel.bundle.getIcon("t5xxxpanel");
			label_6 = new JLabel(img_1);
			label_6.setVerticalAlignment(SwingConstants.TOP);
			label_6.setBounds(0, 0, img_1.getIconWidth(), img_1.getIconHeight());

			rpContentPane.add(label_6);

			this.greenLight.setBounds(140, 317, 20, 10);
			this.layers.add(this.greenLight);

			this.redLight.setBounds(80, 317, 20, 10);
			this.layers.add(this.redLight);

			this.enableButton.setText("");// clear text
			this.enableButton.setBounds(12, 314, 40, 16);
			this.layers.add(this.enableButton);
			break;
		}
	}

	public void buildComponents() {
		ControlSpec[] keySpecs = PanelSpecs.getControls(this.panelType, this.panelVariant);
		LightSpec[] mySubComponents2 = PanelSpecs.getMessageLights(this.panelType,
				this.panelVariant);
		LightSpec[] lSub = PanelSpecs.getStatusLights(this.panelType, this.panelVariant);

		// offset marks the start of the current component text, and each separator byte (9 or 6)
		// ends it. For bytes "10" + "K..." + 9 + "L..." + 9, the loop yields "K..." and then
		// "L...". Bytes after the last separator are never parsed.
		int offset = 2;
		for (int b = 2; b < this.descriptor.length; b++) {// start at 2 to
															// skip type and variant
			if (this.descriptor[b] == 9 || (this.descriptor[b] == 6)) {
				ComponentDescriptor cd = new ComponentDescriptor(new String(this.descriptor, offset, b
						- offset));
				offset = b + 1;
				int irq = cd.irq;
				int var = cd.index;
				// cd.index chooses both the spec array entry and the components slot, so it must
				// be within those arrays' bounds.
				switch (cd.type) {
				case 'K':
					// Hidden key descriptions create no control at all. The constructed controls
					// are not stored in this class.
					if (!cd.hidden) {
						if (this.panelType == KIND_4) {
							new ImageControl(this, cd, keySpecs[var]);
						} else if (this.panelType == KIND_7) {
							new CompactControl(this, cd, keySpecs[var]);
						} else if ((this.panelType == KIND_5)
								|| (this.panelType == KIND_6)) {
							new SmallControl(this, cd, keySpecs[var]);
						} else if ((this.panelType == KIND_1)
								|| (this.panelVariant == KIND_0)) {
							if (keySpecs[var].getKind() == 4) {
								new LedControl(this, cd, keySpecs[var]);
							} else {
								new KeyControl(this, cd, keySpecs[var]);
							}
						} else if (this.panelVariant == KIND_1) {
							new FlatControl(this, cd, keySpecs[var]);
						}
					}
					break;
				// 77 is the character code of 'M'. Message lights always use the first
				// message-light spec whatever their index, and they are stored at index plus
				// SLOT_BASE_8, for example index 2 in slot 10.
				case 77:
					if (this.panelType == KIND_4) {
						this.components[var + SLOT_BASE_8] = new SimpleLight(
								this, mySubComponents2[KIND_0]);
					} else if (this.panelVariant == KIND_1) {
						this.components[var + SLOT_BASE_8] = new SimpleLight(this,
								mySubComponents2[KIND_0]);
						((SimpleLight) this.components[var + SLOT_BASE_8])
								.setOpaque(false);
						((SimpleLight) this.components[var + SLOT_BASE_8])
								.setStyle(1);
						((SimpleLight) this.components[var + SLOT_BASE_8])
								.setLightColor(Color.gray);
					} else {
						this.components[var + SLOT_BASE_8] = new StandardLight(
								this, mySubComponents2[KIND_0]);
					}
					break;
				case 'L':
					if (this.panelType == KIND_4) {
						this.components[var] = new SimpleLight(this, cd,
								lSub[var]);
					} else {
						this.components[var] = new StandardLight(this, cd,
								lSub[var]);
					}
					break;
				default:
					// Unknown type characters are reported and skipped, and the loop carries on
					// with the next description.
					System.out.println("Invalid component received");
					break;
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == this.statusTimer) {
			updateBlink();
		} else if (src == this.enableButton) {
			reset(true);
		} else {
			// The post-increment makes the first four alarm ticks beep (counts 0 to 3). After
			// that, the red light keeps toggling.
			if ((this.alarmCount++) < 4) {
				Toolkit.getDefaultToolkit().beep();
			}
			// The parity is read after the increment, so the first tick (count 1) shows dark red
			// and the second (count 2) shows bright red.
			if ((this.alarmCount % 2) == 0) {
				this.redLight.setBackground(new Color(0xff0000));
			} else {
				this.redLight.setBackground(new Color(0x820000));
			}
		}

	}

	public void setOnline(boolean online) {
		this.greenLight.setBackground(online ? new Color(0x00FF00) // online
				: new Color(0x8200));// offline
		this.online = online;
	}

	/**
	 * Stops the alarm and restores the state that enableControls changed: panel controls enabled
	 * again, enable button disabled, and red light dimmed. actionPerformed passes true, so
	 * clicking the button also sends "FFFF".
	 */
	public void reset(boolean sendReset) {
		this.alarmTimer.stop();
		if (sendReset) {
			this.sendCommand("FFFF");
		}
		setPanelEnabled(true);

		this.enableButton.setEnabled(false);
		this.redLight.setBackground(new Color(0x820000));
	}

	/**
	 * Despite its name, this disables every panel control and arms the enable button. It also
	 * starts the alarm, with alarmCount reset so the four beeps happen again.
	 */
	public void enableControls() {
		this.alarmCount = 0;
		setPanelEnabled(false);

		this.enableButton.setEnabled(true);
		this.alarmTimer.start();
	}

	protected void setPanelEnabled(boolean onOff) {
		int Layer = JLayeredPane.DEFAULT_LAYER;
		// Only components in DEFAULT_LAYER are checked, so anything added at componentLayer is
		// never toggled.
		Component[] comps = this.layers.getComponentsInLayer(Layer);
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof PanelControl) {
				comps[i].setEnabled(onOff);
			}
		}
	}

	protected void updateBlink() {
		boolean keepGoing = false;
		// Lights whose getMode() returns 2 are flipped to the current phase, and each one keeps
		// the timer running.
		for (int i = 0; i < SLOT_LIMIT_12; i++) {
			if ((this.components[i] != null)
					&& (this.components[i].getMode() == 2)) {
				this.components[i].setBlinkPhase(this.blinkOn);
				keepGoing = true;
			}
		}
		// beepCount reaches 1 only after a beep in the fault state. If the state then changes, the
		// next on-phase still beeps once more and sets the count to 2, which ends the beeping.
		if ((this.state == STATE_FAULT) || (this.beepCount == 1)) {
			if (this.blinkOn) {
				Toolkit.getDefaultToolkit().beep();
				this.beepCount++;
			}
			keepGoing = true;
		}
		if (this.indicator.isBlinking()) {
			this.indicator.setBlinkPhase(this.blinkOn);
			keepGoing = true;
		}
		// The phase flips only while something still needs it. Otherwise the timer stops, and
		// blinkOn and beepCount are reset so the next startBlink begins on an on-phase.
		if (keepGoing == true) {
			this.blinkOn = !this.blinkOn;
		} else {
			// turn off timer
			this.statusTimer.stop();
			this.blinkOn = true;// start blink on next time
			this.beepCount = 0;
		}
	}

	public void register(PanelControl control, String flag) {
		com.dalvivik.pma.util.FlagMask ml = new com.dalvivik.pma.util.FlagMask(
				flag);
		int f = ml.getMask();
		// A control whose bits are all already set is treated as a duplicate and is not queued. If
		// any new bit is present, the bits are added and the control is queued.
		if ((this.flagMask & f) != f) {
			this.flagMask |= f;
			this.pending[this.pendingCount++] = control;
		}
	}

	public void flushPending() {
		if (this.flagMask != 0) {
			Integer i = new Integer(0);
			String str = Integer.toHexString(this.flagMask).toUpperCase();
			// The hex text is left-padded to four characters, so a mask of 0x2A is sent as "002A".
			// Masks above 0xFFFF produce longer strings and are not cut.
			while (str.length() < 4) {
				str = new StringBuffer().append('0').append(str).toString();
			}
			this.sendCommand(str);
			// Controls are notified in reverse order of registration, and pendingCount returns to
			// 0. The mask is cleared afterwards, so an empty mask makes the next call a no-op.
			while (this.pendingCount > 0) {
				this.pending[--this.pendingCount].commandSent();
			}
			this.flagMask = 0;// reset
		}
	}

	public Indicator getIndicator() {
		return this.indicator;
	}

}

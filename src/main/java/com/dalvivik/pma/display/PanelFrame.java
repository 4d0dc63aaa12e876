package com.dalvivik.pma.display;

import com.dalvivik.pma.components.PrinterMonitor;
import com.dalvivik.pma.ctrlport.ProtocolReader;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.file.HexDigits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/***********
* A frame imitating a printer's control panel.
*/
public class PanelFrame extends JFrame implements ActionListener {
   protected PrinterController printer;
   protected PrinterMonitor status;
   protected ProtocolReader port;
   // components with pending blink updates
   protected BitMask flashState = new BitMask(13, 0);
   // alternates on each blink timer tick
   protected boolean flashOn = true;
   protected int flashCount = 0;
   protected int beepCount = 0;
   // array to hold handles to graphic components for each key
   protected KeyPanel[] components = new KeyPanel[16];
   // layout parameters read from the first two bytes of the key data
   protected int panelType;
   protected int panelMode;
   protected int lampCount;
   protected StatusDisplay indicator;
   protected Frame frame;
   protected LampSpec[] lamps;
   protected ColoredRect[] outlines;
   protected ColoredRect[] bars;
   protected CommandReader pllbThread;
   protected StatusPollThread cptThread;
   protected PollThread panelThread;
   protected static final int MAX_COMPONENTS = 16;
   protected static final int SLOT_COUNT = 4;
   // keys whose changes are waiting to be sent
   protected KeyButton[] listeners = new KeyButton[MAX_COMPONENTS];
   protected int listenerCount = 0;
   protected int changeMask = 0;

   public static final int MODE_OFF = 0;
   public static final int MODE_ON = 1;
   public static final int MODE_BLINK = 2;
   public static final int MODE_ALT = 3;
   public static final int MODE_FAST = 4;
   public static final int MODE_SLOW = 5;
   public static final int MODE_STEADY = 6;
   public static final int LAYOUT_NONE = 0;
   public static final int LAYOUT_SIMPLE = 1;
   public static final int LAYOUT_WIDE = 8;
   public static final int LAYOUT_TALL = 12;
   public static final int LAYOUT_COMPACT = 13;
   public static final int TYPE_NONE = 0;
   public static final int TYPE_A = 1;
   public static final int TYPE_B = 2;
   public static final int TYPE_C = 3;
   public static final int TYPE_D = 4;
   public static final int PANEL_WIDTH = 640;
   public static final int PANEL_HEIGHT = 253;
   public static final int PANEL_SMALL_H = 205;
   public static final int PANEL_LONG_W = 580;
   // layer for backdrops, below the default layer
   public Integer overlayLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);
    private JPanel blinkPanel = new JPanel();
    private JPanel statusPanel = new JPanel();
	private JButton enableButton;
	Timer blinkTimer = new Timer(500, this);
	private Timer flashTimer = new Timer(300, this);

	public PanelFrame() {
      try {
         initUi();
      } catch (Exception e) { e.printStackTrace(); }
	}

   void initUi() throws Exception {
      addNotify();
      addWindowListener(new WindowCloseListener(this));
	}

   /***********
   * Reads the key layout data sent by the printer.
   */
   protected static byte[] readKeyBytes(Object src, PrinterSession conn) {
      int byteCount = 0;
      ByteArrayOutputStream loadImage = new ByteArrayOutputStream(1024);
      byte[] fileBytes = null;

            conn.sessionWorker.writeStream(src, "INITKEYM");
            conn.sendByteWithTimeout((byte)3);
				if (conn.getSoftwareId() <= 3) {
					while ( conn.sessionWorker.availableBytes( src, "INITKEYM" ) != 0 ){
						fileBytes = conn.sessionWorker.readStreamBytes( src, "INITKEYM" );
						loadImage.write(fileBytes, 0, fileBytes.length);
						byteCount += fileBytes.length;
					}
				} else {
					while (true) {
						fileBytes = conn.sessionWorker.readStreamBytes( src, "INITKEYM" );
						loadImage.write(fileBytes, 0, fileBytes.length);
						byteCount += fileBytes.length;
						// the last packet ends with an ACK character
						if (fileBytes.length > 0 && fileBytes[fileBytes.length-1] == 6) {
							// the ACK is not part of the data
							byteCount -= 1;
							break;
						}
					}
				}
            conn.sessionWorker.removeStream(src, "INITKEYM");
            // copy into an array thats just large enough for the file
            fileBytes = new byte[byteCount];
            System.arraycopy(loadImage.toByteArray(), 0, fileBytes, 0, byteCount);

			loadImage = null;
      return fileBytes;
   }

   /*******
   * Returns the panel type and mode digits from the key layout data.
   */
   public static int[] readPanelDigits(Object src, PrinterSession conn) {
      // read the file into a byte array
      int[] digits = new int[2];
      byte[] bytes = readKeyBytes(src, conn);
      digits[0] = bytes[0] - 48;
      digits[1] = bytes[1] - 48;
      bytes = null;
      return digits;
   }

   public void setFrame(Frame newFrame) {
      frame = newFrame;
   }

   public Frame getFrame() {
      return frame;
   }

   public void setPrinter(PrinterController newPrinter) {
      printer = newPrinter;
      port = newPrinter.connection.sessionWorker;
   }
   
   public PrinterController getPrinter() {
      return printer;
   }
   
   public void setStatus(PrinterMonitor newStatus) {
      status = newStatus;
   }
   
   public PrinterMonitor getStatus() {
      return status;
   }
   
	public void buildPanel() {
      // read the file into a byte array
      byte[] bytes = null;
      bytes = readKeyBytes(this, printer.connection);

      // the record separator depends on the software id
      int size = printer.connection.getSoftwareId() > 3 ? 9 : 6;
      panelType = bytes[0] - 48;
      panelMode = bytes[1] - 48;
      PanelLayout layout = new PanelLayout(this);
      layoutComponents();
      ButtonLayouts keys = new ButtonLayouts(this);
      int count = 0;
      int index = 0;
      int position = 0;
	  // read the specs for each component until the file is exausted
      ByteArrayOutputStream sequence = new ByteArrayOutputStream(50);
      for (int i=2; i < bytes.length; i++) {
         if (bytes[i] != size) {
            sequence.write(bytes[i]);
            position++;
         } else {
            String nextComponent = new String(sequence.toByteArray(), 0, position);
            KeySpec keyVal = new KeySpec(nextComponent);
            int id = keyVal.textHeight;
            int column = keyVal.textWidth;
               switch (keyVal.type) {
                  case 'K': {
                     if (!keyVal.shifted) {
                        if (panelType == PanelFrame.TYPE_D) {
                           if (column < lampCount) {
                              new IconKeyButton(this, keyVal, lamps[column].getColor());
                           }
                           break;
                        } else if ((panelType == 5) || (panelType == 6)) {
                           new ShapeButton(this, keyVal, lamps[column].getColor());
                        } else {
                           if ((panelType == PanelFrame.TYPE_A)
                           || (panelMode == PanelFrame.LAYOUT_NONE)) {
                              if (lamps[column].getLevel() == 4) {
                                 new KeyLabels(this, keyVal);
                              } else {
                                 new TriangleKey(this, keyVal);
                              }
                           } else if (panelMode == PanelFrame.LAYOUT_SIMPLE) {
                              new TextLabelButton(this, keyVal);
                           }
                        }
                     }
                     break;
                  }
                  case 'M': {
                     // these components are stored after the first 8 slots
					    if (panelType == PanelFrame.TYPE_D) {
                        components[column + 8] = new ShadedPanel(this);
                     } else if (panelMode == PanelFrame.LAYOUT_SIMPLE) {
                        components[column + 8] = new ShadedPanel(this);
                        ((ShadedPanel)components[column + 8]).setOpaque(false);
                        ((ShadedPanel)components[column + 8]).setMode(1);
                        ((ShadedPanel)components[column + 8]).setShadowColor(Color.gray);
                     } else {
                        components[column + 8] = new LabeledPanel(this);
                     }
                     break;
                  }
                  case 'L': {
                     if (panelType == PanelFrame.TYPE_D) {
                        components[column] = new ShadedPanel(this, keyVal);
                     } else {
                        components[column] = new LabeledPanel(this, keyVal);
                     }
                     break;
                  }
                  default: {
                     System.out.println("Invalid component received");
                  }
               }
               position = 0;
               sequence.reset();
               index++;
         }
      }
      
      pllbThread = new CommandReader(this, "****PLLB");
      cptThread = new StatusPollThread(this, "CPTRPRNT");
      panelThread = new PollThread( this, "PANLGREY");
	  pllbThread.start();
      cptThread.start();
	  panelThread.start();
      printer.connection.sendByteWithTimeout((byte)2);
	}
     
	public synchronized void setVisible(boolean visible) {
        if (visible) {
			setLocation(50, 50);
            super.setVisible(visible);
		} else {
            super.setVisible(visible);
		}
	}
	
	/**********
	* Stops the reader threads and the timers.
	*/
	public void stopThreads() {
	  pllbThread.requestStop();
	  cptThread.requestStop();
	  panelThread.requestStop();
	  blinkTimer.stop();
	  flashTimer.stop();
  }
	   
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == blinkTimer) {
			onTimerTick();
		} else if (source == enableButton) {
			onEnableClicked(evt);
		} else {
			if (beepCount++ < 4) {
				System.out.print('\u0007');
			}
			if ((beepCount % 2) == 0) {
				blinkPanel.setBackground(new Color(16711680));
			} else {
				blinkPanel.setBackground(new Color(8519680));
			}
		}
	}

    
    /**********
    * Blinks the components with pending changes; stops the blink timer
    * once no change is pending.
    */
    protected void onTimerTick() {
        
        if (flashState.getCount() > 0) {
            int mode = flashOn ? 2 : 3;
            for (int i=0; i < 12; i++) {
                if (flashState.isSet(i)) {
                    components[i].handleCommand(mode, i, this);
                }
            }
            if (flashState.isSet(12)
            || ((flashCount == 1))) {
                if (flashOn) {
                    System.out.print('\u0007');
                    flashCount++;
                }
            }
            if (flashState.isSet(13)) {
                indicator.setCursorVisible(flashOn);
            }
            // flip the flash value always
            flashOn = !flashOn;
        } else {
            // if everything is reset, this flag has to be reset also
            blinkTimer.stop();
            flashOn = true;
            flashCount = 0;
		}
	}

   void onWindowClosing(WindowEvent e) {
		printer.runDeferred(this, 2);
	}

	/*********
	* Disables the keys and flashes the alert until the panel is enabled again.
	*/
	public void resetPanel() {
		
		beepCount = 0;
		
		setComponentsEnabled(false);
		enableButton.setEnabled(true);

		flashTimer.start();

	}
	
	protected void setComponentsEnabled(boolean enabled) {
		int level = JLayeredPane.DEFAULT_LAYER.intValue();
		Component[] components = getLayeredPane().getComponentsInLayer(level);
		for (int i=0; i < components.length; i++) {
			if (components[i] instanceof KeyButton) {
				components[i].setEnabled(enabled);
			}
		}
	}
	
	void onEnableClicked(ActionEvent e) {
		flashTimer.stop();
		printer.connection.sendWithTimeout(new String("\u000bFFFF").getBytes());
		setComponentsEnabled(true);
		enableButton.setEnabled(false);
		blinkPanel.setBackground(new Color(8519680));
	}
	
	public void registerComponent(KeyButton key, String code) {
		int mask = (new HexDigits(code)).getValue();
			if ((changeMask & mask) != mask) {
				changeMask |= mask;
				listeners[listenerCount++] = key;
			}
	}
	
	public void flushChanges() {
	   if (changeMask != 0) {
		int value = new Integer(0);
		String nextCode = Integer.toHexString(changeMask).toUpperCase();
		while (nextCode.length() < 4) {
			nextCode = new StringBuffer().append('0').append(nextCode).toString();
	    }
		printer.connection.sendWithTimeout(new String(new StringBuffer().append('\u000b').append(nextCode).toString()).getBytes());
		while (listenerCount > 0) {
			listeners[--listenerCount].resetColor();
		}
		// clear bitmask flags for next update
		changeMask = 0;
	  }
	}
	
	public void setReadyState(boolean ready) {
		statusPanel.setBackground(ready ? new Color(65280) : new Color(33280));
	}

    // Place the enable button and the status indicators for the panel type.
    private void layoutComponents() {
	JLabel disabledLabel = new JLabel(ProductFrame.resources.getText("disabled"));
	JLabel busyLabel = new JLabel(ProductFrame.resources.getText("busy"));
	
	JPanel buttonPanel = new JPanel(new FlowLayout());
        Container pane = getLayeredPane();
	
	statusPanel.setBackground(new Color(33280));
	statusPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	busyLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
	busyLabel.setForeground(Color.black);
        
	blinkPanel.setBackground(new Color(8519680));
	blinkPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	disabledLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
	disabledLabel.setForeground(Color.black);
        
	enableButton = new JButton(ProductFrame.resources.getText("enable"));
        enableButton.addActionListener(this);
	enableButton.setFont(new Font("Dialog", Font.PLAIN, 9));
	enableButton.setBackground(Color.lightGray);
	enableButton.setEnabled(false);
	
	setFont(new Font("COURIER", Font.BOLD, 10));
	switch (panelType) {

			case 3: {
				setSize(new Dimension(PANEL_SMALL_H, PANEL_LONG_W));

				int unit = 11 * 5 - 4;

				statusPanel.setBounds(unit * 3 - 10, 535, 20, 10);
				busyLabel.setBounds(unit * 3 - 10, 520, 24, 10);
				blinkPanel.setBounds(unit * 2 - 10, 535, 20, 10);
				disabledLabel.setBounds(unit * 2 - 15, 520, 37, 10);
				buttonPanel.setBounds(unit - 7 * 5, 525, 14 * 5, 6 * 5);
				pane.add(statusPanel);
				pane.add(busyLabel);
				pane.add(blinkPanel);
				pane.add(disabledLabel);
				buttonPanel.add(enableButton);
				pane.add(buttonPanel);
				break;
			}
			case 4: {
				setSize(244, 360);
				getContentPane().setBackground(Color.black);
				JLabel jLabel = new JLabel(ProductFrame.resources.getLabel("t5xxxpanel"));
				getContentPane().add(jLabel);

				statusPanel.setBounds(140, 317, 20, 10);
				pane.add(statusPanel);
				blinkPanel.setBounds(80, 317, 20, 10);
				pane.add(blinkPanel);
				enableButton.setText("");
				enableButton.setBounds(12, 314, 8 * 5, 16);
				pane.add(enableButton);
				break;
			}
			case 5: {
				JLabel jLabel = new JLabel(ProductFrame.resources.getLabel("l5xxxpanel"));
				jLabel.setBounds(455, 20, 173, 79);
				pane.add(jLabel);
			}
			default: {
				setSize(new Dimension(640, PANEL_HEIGHT));
				JSeparator sepTop = new JSeparator();
				sepTop.setBounds(7, 202 , 615, 2);
				pane.add(sepTop, overlayLayer);
				JSeparator sepLeft = new JSeparator();
				sepLeft.setBounds(7, 210, 465, 2);
				pane.add(sepLeft, overlayLayer);

				JSeparator sepRight = new JSeparator();
				sepRight.setBounds(602, 210, 20, 2);
				pane.add(sepRight, overlayLayer);

				JSeparator sepBottom = new JSeparator();
				sepBottom.setBounds(7, 218, 615, 2);
				pane.add(sepBottom, overlayLayer);

				statusPanel.setBounds(578, 207, 20, 9);
				busyLabel.setBounds(548, 203, 26, 17);
				blinkPanel.setBounds(522, 207, 20, 9);
				disabledLabel.setBounds(475, 203, 40, 17);
				buttonPanel.setBounds(45, 195, 14 * 5, 6 * 5);
				pane.add(statusPanel);
				pane.add(busyLabel);
				pane.add(blinkPanel);
				pane.add(disabledLabel);
				buttonPanel.add(enableButton);
				pane.add(buttonPanel);
				break;
			}
			case 6: {
				setSize(new Dimension(275, 290));

				JSeparator sepTop = new JSeparator();
				sepTop.setBounds(7, 242, 51 * 5, 2);
				pane.add(sepTop, overlayLayer);

				JSeparator sepLeft = new JSeparator();
				sepLeft.setBounds(7, 250, 23 * 5 + 1, 2);
				pane.add(sepLeft, overlayLayer);

				JSeparator sepRight = new JSeparator();
				sepRight.setBounds(51 * 5, 250, 7, 2);
				pane.add(sepRight, overlayLayer);

				JSeparator sepBottom = new JSeparator();
				sepBottom.setBounds(7, 258, 51 * 5, 2);
				pane.add(sepBottom, overlayLayer);

				buttonPanel.setBounds(20, 235, 7 * 10, 3 * 10);
				blinkPanel.setBounds(130, 247, 20, 9);
				disabledLabel.setBounds(155, 244, 40, 17);
				statusPanel.setBounds(200, 247, 20, 9);
				busyLabel.setBounds(225, 244, 26, 17);
				pane.add(statusPanel);
				pane.add(busyLabel);
				pane.add(blinkPanel);
				pane.add(disabledLabel);
				buttonPanel.add(enableButton);
				pane.add(buttonPanel);
			}
	}
	setResizable(false);
   }
}

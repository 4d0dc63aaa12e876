package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BinaryAscii;
import com.dalvivik.pma.util.BitArray;
import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

/**
 * Job Capture - captures the job stream, parallel, serial, ethernet, USB and twinaxial,
 * and coaxial data streams sent to the printer and displays them as text 
 * or hex dump.
 */
public class PmaJobCapture extends PrinterApplication 
                    implements Runnable, PrinterCommConstants  {
   /**
    * Type: parallel port
    */
   public static final int PARALLEL = 1;
   /**
    * Type: serial in port
    */
   public static final int SERIAL_IN = 2;
   /**
    * Type: serial out port
    */
   public static final int SERIAL_OUT = 4;
   /**
    * Type: twinaxial host port
    */
   public static final int TWINAX = 8;
   /**
    * Type: coaxial host port
    */
   public static final int COAX = 16;
   /**
    * Type: CTHI host port
    */
   public static final int CTHI = 32;
   /**
    * Type: Ethernet port.
    */
   public static final int ETHERNET = 64;
   /**
    * Type: USB port.
    */
   public static final int USB = 128;

   /**
    * Indexed by the bit position of a port constant, so the order must match PARALLEL (bit 0)
    * through USB (bit 7); ETHERNET = 64 is bit 6, giving "ethin".
    */
   String portKeys[] = { "parin", "serin", "serout",
                        "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin" };

   /**
    * Data Format: Text
    */
   public static final int TEXT = 0;
   /**
    * Data Format: Hex
    */
   public static final int HEX = 1;
   /**
    * Data Format: CapStone
    */
   public static final int CAPSTONE = 2;
   /**
    * Running
    */
   private static final int RUNNING = 0;
   /**
    * Normal Stop
    */
   private static final int NORMAL_STOP = 1;
   /**
    * Emergency Stop
    */
   private static final int EMERGENCY_STOP = 2;

   /**
    * Port selected.
    */
   protected int 				portSelected        = ETHERNET;
   /**
    * Display format.
    */
   protected int 				displayFormat       = TEXT;
   /**
    * Character View Type.
    */
   protected int 				viewType            = 0;
   /**
    * Text area that will be the job capture view port.
    */
   protected PpmEditorPane 			capturedData;

   /**
    * Stream reader.
    */
   protected DefaultReader 			streamReader;

   /** 
    * Transformer that takes the stream data and converts it to the required format. 
    */
   protected JobTransform 			jobTransform;

   /** 
    * Border layout.
    */
   BorderLayout 				borderLayout1      = new BorderLayout();

   /**
    * Boolean status flag for capturing.
    */
   boolean 					capturingData      = false;

   /**
    * Status panel.
    */
   JPanel 					pnlStatusBar       = new JPanel();

   /**
    * Job capture Frame.
    */
   JFrame 					jobCapFrame;

   //status fields
   private JLabel 				lblMisc1           = new JLabel();
   private JLabel 				lblMisc2           = new JLabel();
   private JLabel 				lblMisc3           = new JLabel();
   private JLabel 				lblCharacterInfo   = new JLabel();
   private JLabel 				lblEditmode        = new JLabel();

   //following is line 2 of the status line (bottom line)
   /**
    * Label for port statistics.
    */
   private JLabel 				lblPortData        = new JLabel();

   private JLabel 				lblCaptureData     = new JLabel();
   private JLabel 				lblReceivedData    = new JLabel();
   private JLabel 				lblSavedData       = new JLabel();

   /**
    * Trigger properties.
    */
   TriggerProperties 			trigProps          = new TriggerProperties();

   private int 				stateRequested     = RUNNING;
   private String 			title              = "";
   protected JMenuBar 			menuBar;
   private JToolBar 			toolBar;
   private File 				capFile            = null;
   
   private BinaryAscii streamBuffer = new BinaryAscii();
   
   private int idleTime = 0;

   /**
    * Project Capture Constructor.
    * @param pframe
    * @param printer
    */
   public PmaJobCapture(Frame pframe, Printer printer) {
      super(pframe, printer, "com.dalvivik.pma.resources.JobCapture");
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      jobCapFrame = this;
      title = resources.getTitle("");
      setTitle(title + " [" + printer.getName() + "]");
   }

   /**
    * Init method.
    * @see com.dalvivik.pma.components.PrinterApplication#init()
    */
   @Override
   public boolean init() {

      capturedData = new PpmEditorPane(this);
      jobTransform = new JobTransform(this);

      setForeground(java.awt.Color.black);

      setSize(new Dimension(657, 359));

      Container contentPane = getContentPane();

      contentPane.setLayout(borderLayout1);

      // create action resources
      String actionKeys[] = { "open", "save", "saveas", "clear", "quit",
       		"text", "hex", "capstone", "normal", "dots", "mnemonics",
       		"find", "findagain", "start", "stop",
      		"parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin",
      		"configure", "jcbdisableprinting" };

      // Each action is registered under its own name, so the menu and toolbar built next can find
      // it. Every key listed here must have a matching branch in JobCaptureAction.actionPerformed,
      // or the action falls through to the "No action defined" message.
      for (int i = 0; i < actionKeys.length; i++) {
         // If it is one of the twinax, coax, or ctbase commands and
         // the printer does NOT support the twinax module (e.g. Model 9 and 12) don't add these commands either.
         if (actionKeys[i].equals ("coaxhostdata") ||
        		 actionKeys[i].equals ("twhostdata") ||
        		 actionKeys[i].equals ("ctbase")) {
        	 // These checks must stay in step with the model checks in enableCommands; if an
        	 // action is registered here but skipped there, its menu item never changes its
        	 // enabled state.
        	 if (printer.getModel() == 12) continue;
        	 if (printer.getModel() == 13) continue;
        	 if (printer.getModel() == 11) continue;
        	 if (printer.getModel() == 9) continue;
         }
         
         JobCaptureAction command = new JobCaptureAction(actionKeys[i]);
         resources.putCommand(command.getValue("Name"), command);
      }

      // create menus from resources
      menuBar = resources.createMenubar();
      this.setJMenuBar(menuBar);

      toolBar = resources.createToolbar();
      contentPane.add(toolBar, java.awt.BorderLayout.NORTH);

      // add add capture display to content
      contentPane.add(new JScrollPane(capturedData), java.awt.BorderLayout.CENTER);

      // add and format status fields
      contentPane.add(pnlStatusBar, java.awt.BorderLayout.SOUTH);
      lblMisc1.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblMisc1.setPreferredSize(new Dimension(100, 20));
      lblMisc2.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblMisc2.setPreferredSize(new Dimension(75, 20));
      lblMisc3.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblMisc3.setPreferredSize(new Dimension(75, 20));
      lblCharacterInfo.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblCharacterInfo.setPreferredSize(new Dimension(100, 20));
      lblEditmode.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblEditmode.setPreferredSize(new Dimension(100, 20));

      //  2nd row - port data
      lblPortData.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblPortData.setPreferredSize(new Dimension(150, 20));
      lblCaptureData.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblCaptureData.setPreferredSize(new Dimension(100, 20));
      lblReceivedData.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      lblSavedData.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

      pnlStatusBar.setLayout(new GridBagLayout());
      pnlStatusBar.add(lblMisc1, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
       			0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblMisc2, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0,
       			0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblMisc3, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0,
       			0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblCharacterInfo, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0,
       			1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblEditmode, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0,
       			1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 5, 0, 2), 0, 0));
      pnlStatusBar.add(lblPortData, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0,
       			1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblCaptureData, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0,
       			1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblReceivedData, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0,
       			0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 2, 0, 2), 0, 0));
      pnlStatusBar.add(lblSavedData, new GridBagConstraintsCreator(4, 1, 1, 1, 0.0,
       			0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
       			new Insets(0, 5, 0, 2), 0, 0));

      contentPane.add(pnlStatusBar, java.awt.BorderLayout.SOUTH);
      
      resources.getAction("stop").setEnabled(false);
      resources.getAction("findagain").setEnabled(false);

      // Refresh the status line after key presses
      addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            updateStatus(null);
         }
      }); // end of addKeyListener()

      capturedData.addCaretListener(new CaretListener() {
         public void caretUpdate(CaretEvent e) {
            updateStatus(null);
         }
      });

      DialogManager.setApplicationGeometry(parentFrame, this);

      updateStatus(resources.getLabel("off"));
      setPort(ETHERNET);
      setVisible(true);
      // Turns the single-bit port value into an index into portKeys; ETHERNET (64) gives last bit
      // 6, which selects "ethin". This only works while every port constant has exactly one bit
      // set.
      BitArray bitSet = new BitArray(32, portSelected);
		ResourceHandler.getMenuItem(menuBar, portKeys[bitSet.getLastBit()]).setSelected(true);

      return true;
   }

	/* (non-Javadoc)
	 * @see com.dalvivik.pma.components.PrinterApplication#handleStreamData(java.lang.String, byte[])
	 */
	@Override
	public void handleStreamData(String streamName, byte[] data) {
		updateStatus(resources.getLabel("receiving"));
		// Resets the idle counter that run() increments every 500 ms, so the "idle" label only
		// shows after more than 3 polls (about 2 s) without data.
		idleTime = 0;

		for (int i = 0; i < data.length; i++)
			// 2: a complete block has been collected
			if (this.streamBuffer.putByte(data[i]) == 2) {
				this.jobTransform.fillBuffer(this.streamBuffer.getBuffer());
			}
	}   

   /* (non-Javadoc)
    * @see com.dalvivik.pma.components.PrinterApplication#getApplicationID()
    */
   @Override
   public int getApplicationID() {
      return 5;
   }
   
   /**
    * Returns the current port selected.
    * @return the selected port
    */
   public int getPort() {
      return portSelected;
   }
   
   /**
    * Returns the current display format.
    * @return the display format
    */
   public int getDisplayFormat() {
      return displayFormat;
   }
   
   /**
    * Set display format.
    * @param format
    */
   public void setDisplayFormat(int format) {
      validateDisplayFormat(format);
   }

   /**
    * If there is unsaved data in capture window, give user the option to save it, and maybe cancel
    * the operation in progress.
    * 
    * @param 	cancellable				cancel option if true
    * @return 	true 					if operation should be cancelled
    */
   protected boolean checkSave(boolean cancellable) {
      boolean cancelled = false;

      if (capturedData.getSaveNeeded()) {
         int option = JOptionPane.showConfirmDialog(this, 
         		resources.getMessage("datachanged"), 
         		title, 
         		(cancellable) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, 
         		JOptionPane.QUESTION_MESSAGE);
         
         switch (option) {
            case JOptionPane.YES_OPTION:
               save(true);
               // save() leaves saveNeeded set when the user cancels the file dialog or the write
               // fails. That outcome is treated as a cancel, so unsaved data is never silently
               // dropped.
               if (capturedData.getSaveNeeded()) cancelled = true;   // save canceled
               break;
            case JOptionPane.NO_OPTION:
               // Choosing No discards the data. Clearing the flag stops a later checkSave from
               // asking again.
               capturedData.setSaveNeeded(false);
               break;
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
               cancelled = true;
               break;
            default:
         }
      }

      return cancelled;
   } // checkSave()

   /**
    * Calls super cleanup method to clean up.
    * @see com.dalvivik.pma.components.PrinterApplication#dispose()
    */
   public void dispose() {
      // Only sets the request flag; the capture thread sees it within one 500 ms poll and then
      // clears capturingData.
      this.requestStop();  // shut down streamReader

      // Busy-waits until run() has called stopCapture, so the stream reader is disposed before the
      // frame is torn down. If no capture thread is running, capturingData is already false and
      // this returns at once.
      while (capturingData) {
    	 // wait for capture to stop
         PpmUtils.pause(50);
      }

      super.dispose();
   }

   /**
    * Handle Close action. Block if unsaved data.
    */
   protected void close_actionPerformed() {
      if (!checkSave(true)) {
         // if printing was disabled, re-enable it
         if ( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar, "jcbdisableprinting")).getState() == true) {
            this.enablePrinting(true); // re-enable printing
         }
         super.close();		// process normal close
      }
   }

   /**
    * Close the job capture application. Issue warning if data needs to be saved.
    * @see com.dalvivik.pma.components.PrinterApplication#close()
    * <br> Steps:
    * 1. If unsaved data warn, then close job capture. 
    */
   public void close() {
      // Not cancellable: the user can save or discard, but the close always goes ahead.
      checkSave(false);
      super.close();		// process normal close
   }

   /**
    * Called to stop capturing job data.
    */
   public void requestStop() {
      // Polled by run(). No other effect happens until the capture thread reaches its next check.
      stateRequested = NORMAL_STOP;
   }
   
   /**
    * Check for save and loop until stop (user or emergency) requested. 
    * Stop capture when request, wait for jobTransform to complete and display data.
    * @see java.lang.Runnable#run()
    */
   public void run() {
      if (checkSave(true) == false) {
         // Must be reset before the loop, because an earlier stop leaves NORMAL_STOP or
         // EMERGENCY_STOP set and the loop would exit at once.
         stateRequested = RUNNING;
         startCapture();
         // Set only after startCapture returns. A dispose() arriving before this point sees false
         // and does not wait.
         capturingData = true;
   
         while (stateRequested == RUNNING) {
            PpmUtils.pause(500);
            if(++idleTime > 3) updateStatus(resources.getLabel("idle"));
         }
   
         stopCapture();
         // Flushes whatever the transformer still holds into the view. It must come after
         // stopCapture so that no more stream data arrives.
         jobTransform.bufferComplete();
   
   		if (capturedData.length() > 0) {
   			capturedData.setSaveNeeded(true);
   			String startTrig = trigProps.getStartTrigger();
   			// An empty start trigger skips the search; otherwise the caret is moved to the first
   			// match in the captured text.
   			if (startTrig.length() > 0) {
   				capturedData.setSearchString (startTrig, trigProps.getStartTrigIgnoreCase(), false);
   				capturedData.findFirst ();
   			}
   		}
   
         capturingData = false;
      }
   }
   
   void startCapture() {
      enableCommands(false);
      // Starting a capture replaces the window contents. run() has already offered to save them
      // through checkSave.
      capturedData.setText("");
      capFile = null;
      setTitle(title + " [" + printer.getName() + "]");
      streamBuffer.reset();
      jobTransform.reset();
      updateStatus(resources.getLabel("on"));
   
      String streamName = "";
      switch (portSelected) {
         case PARALLEL:
            streamName = "PARLJOBP";
            break;
         case SERIAL_IN:
            streamName = "SERLJOBS";
            break;
         case SERIAL_OUT:
            streamName = "****OUTS";
            break;
         case TWINAX:
            streamName = "CTDRJOBT";
            break;
         case COAX:
            streamName = "CTDRJOBC";
            break;
         case CTHI:
            streamName = "CTHIJOBI";
            break;
         case ETHERNET:
   		    streamName = "ENETJOBP";
   			break;
         case USB:
   		  streamName = "USBTJOBP";
   		  break;
         default:
      }
   
      // If portSelected matches no case, streamName stays empty and the reader is still created
      // with "".
      streamReader = new DefaultReader(this, streamName);
      streamReader.start();
   
      jobTransform.initTrigger(trigProps);
   
      validateDisplayFormat();
   
	   // Command 9 starts capture for CTHI and command 8 for every other port. stopCapture sends
	   // 20 to end either one.
	   if (portSelected != CTHI)
   	   printer.sendCommand((byte) 8);
   	else // CTHI
   	   printer.sendCommand((byte) 9);
   }
   
   void stopCapture() {
      capturedData.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      updateStatus(resources.getLabel("ending"));

      // After an emergency stop, raised by a printer state change in update(), no stop command is
      // sent to the printer.
      if (stateRequested != EMERGENCY_STOP) {
         printer.sendCommand((byte) 20);
      }

      streamReader.dispose();
      // Cleared so the next startCapture creates a new reader; the disposed one is not reused.
      streamReader = null;
      enableCommands(true);

      capturedData.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      updateStatus(resources.getLabel("off"));
   }

   /**
    * Enables or disables commands depending on the value of enabled.
    * @param enabled
    */
   void enableCommands(boolean enabled) {
      resources.getAction("start").setEnabled(enabled);
      // Stop is always the inverse of Start, so only one of them can be used at a time.
      resources.getAction("stop").setEnabled(!enabled);
      resources.getAction("open").setEnabled(enabled);
      resources.getAction("save").setEnabled(enabled);
      ResourceHandler.setMenuEnabled(this.menuBar, resources.getLabel("options"), enabled);
      ResourceHandler.setMenuEnabled(this.menuBar, resources.getLabel("triggers"), enabled);
      ResourceHandler.setMenuEnabled(this.menuBar, resources.getLabel("file"), enabled);
      ResourceHandler.setMenuEnabled(this.menuBar, resources.getLabel("search"), enabled);
      
      String capturePorts[] = {"parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin" };
      for (int i = 0; i < capturePorts.length; i++) {
    	  
    	  // Serial in and out are left alone for models 12 and 13
    	  if( (capturePorts[i].equals("serin") 
    			  || capturePorts[i].equals("serout"))
    			  && (printer.getModel() == 12
    			  || printer.getModel() == 13))
    	  {
    		  continue;
    	  }
          // If it is one of the twinax, coax, or ctbase commands and e.g.
    	  // Model 9 and Model 12, continue and do NOT add or enable it.
          if (capturePorts[i].equals ("coaxhostdata") ||
        	  capturePorts[i].equals ("twhostdata") ||
        	  capturePorts[i].equals ("ctbase")) {
             if (printer.getModel() == 12) continue;
             if (printer.getModel() == 13) continue;
             if (printer.getModel() == 11) continue;
             if (printer.getModel() == 9) continue;
          }
    	  ResourceHandler.setMenuEnabled(this.menuBar, capturePorts[i], enabled);
      }
   }

   /**
    * Starts capture thread.
    */
   void start() {
      // Each Start runs capture on a new thread. Start is disabled while capturing, which keeps
      // two captures from running at once.
      new Thread(this).start();
   }

   /**
    * Clear job capture window.
    */
   void clearWindow() {
      if (checkSave(true) == false) {
         jobTransform.reset();
         capturedData.setText("");
         capturedData.setSaveNeeded(false);
         updateStatus(resources.getLabel("off"));
      }
   }

   /**
    * Update status line.
    * @param status
    */
   public void updateStatus(String status) {
      ResourceHandler res = ProductFrame.resources;
      Document doc = capturedData.getDocument();
      int length = doc.getLength();
      int cursorPos = capturedData.getCaretPosition();
      Point location = capturedData.getCurrentLocation();
      char ch;
      lblMisc1.setText(res.getLabel("length") + ": " + length);
      lblMisc2.setText(res.getLabel("row") + ": " + (location.y + 1));
      lblMisc3.setText(res.getLabel("column") + ": " + (location.x + 1));

      String tmp = "" + cursorPos + ": ";
      // When the caret sits at the end of the document there is no character under it, so "<EOF>"
      // is shown instead of a code.
      if (cursorPos < length) {
         ch = capturedData.getCharAtCursor();
         tmp += "0x" + HexString.toHex(ch & 0xff) + ", ";
   
         // Bit 0x100 marks a character from the PI set, shown by label instead of by glyph. Only
         // the low 8 bits are used for the hex value.
         if ((ch & 0x100) > 0) {
			 tmp += resources.getLabel("piset");
         } else if (Character.isISOControl((char)(ch & 0xff))) {
            ch &= 0xff;
            // Control characters below space use their mnemonic from ctrlCodes, for example 0x0D
            // gives its table entry; controls from 0x7F upward show ".".
            tmp += (ch < ' ' ? ConvertTables.ctrlCodes[ch] : ".");
         } else if (Character.isSpaceChar((char)(ch & 0xff))) {
            tmp += "<SPACE>";
         } else
            tmp += ch;
      } else {
         tmp += "<EOF>";
      }

      lblCharacterInfo.setText(tmp);
      lblEditmode.setText(capturedData.getEditModeDescription());

      // TCP/IPDS is reported only when parallel or Ethernet data was split into host buffers.
      boolean isTcpIpds = (portSelected == PARALLEL || portSelected == ETHERNET)
                       && jobTransform.getHostBuffers().size() > 0;
      lblPortData.setText(resources.getLabel("port") + ": " + 
                       getCurrentPortName() + 
                       (isTcpIpds ? " / " + resources.getLabel("tcpipds") : ""));

      if (status != null) {
         lblCaptureData.setText(resources.getLabel("capture") + ": " + status);
      }
      lblReceivedData.setText(resources.getLabel("received") + ": " + jobTransform.received);
      lblSavedData.setText(resources.getLabel("saved") + ": " + jobTransform.saved);
   }  // updateStatus()

   /**
    * Open a job capture file.
    */
   private void openFile( ) {
      
      if (!checkSave(true)) {
      
          FileHandler filer  = new FileHandler("cap;mon", ResourceHandler.getLabelText("jobcap") +
                                                          " " + ResourceHandler.getLabelText("file"));

          // 0: file approved
          if (filer.showOpenDialog(this) == 0) {
             File file = filer.getSelectedFile();
             // Loaded files are always treated as parallel input and shown as hex, whatever port
             // they were captured on.
             setPort(PARALLEL);        // must be parllel port input for file
             ResourceHandler.getMenuItem(this.menuBar, "parin").setSelected(true);
             try {
                capturedData.setBuffer(FileHandler.getFileData (file), HEX);
                capturedData.setSaveNeeded(false);
             } catch (IOException ioe) {
                System.out.println (ioe.toString());
             }
             // capFile and the title are set even when reading failed, so a later Save writes to
             // this file.
             capFile = file;
             setTitle (title + " - " + capFile.getName ());
          }
      }
   }

   /**
    * Save received job capture data to a file. Host buffers are saved in the
    * selected display format, other data is saved as captured.
    * @param saveAs
    */
   private void save(boolean saveAs) {
      File oldCapFile = capFile;
      boolean success = false;
      if (saveAs || capFile == null) {
         FileHandler filer = new FileHandler("cap", ResourceHandler.getLabelText("jobcap") + 
                                                    " "+ ResourceHandler.getLabelText("file"));
         // 0: file approved
         if (filer.showSaveDialog(this)== 0) capFile = filer.getSelectedFile(); 
         else capFile = null;
      }

      if (capFile != null) {
        switch (portSelected) {
           case PARALLEL:
           // Falls through into the plain-save cases when there are no host buffers, so the raw
           // captured bytes are written as they are.
           case ETHERNET:	// if TCP/IP data was separated into host buffers
              if(jobTransform.getHostBuffers().size() > 0) {
                 success = saveCtBuffers();
                 break;
              }
              // otherwise save the captured data as is
           case SERIAL_IN:
           case SERIAL_OUT:
           case CTHI:
           case USB:
              try {
                 success = FileHandler.saveFile(capFile, capturedData.getBuffer(), false);
              } catch (IOException ioe) {
                 System.out.println (ioe.toString ());
              }
              break;
           case TWINAX:
		   case COAX:
				// isSupported reads host buffer 0; with no host buffers the format counts as not
				// supported.
				if (isSupported()) success =  saveCtBuffers();
				else {					
                    JOptionPane.showMessageDialog (this, resources.getMessage("formatnotsupported"), getTitle (), JOptionPane.ERROR_MESSAGE);
	            }
	            break;
        }

        if (success) {
           setTitle (title + " - " + capFile.getName ());
           capturedData.setSaveNeeded (false);
        } else {
           // Restores the previous file after a failed or unsupported save, so the title and Save
           // target still refer to the last good file.
           capFile = oldCapFile;
        }
      } else {
          capFile = oldCapFile;
      }
   } // save()
   
   /**
    * Checks whether the first host buffer supports the current display format.
    */
   private boolean isSupported() {
		boolean supported = false;
		Vector buf = jobTransform.getHostBuffers();
		if (buf.size() == 0) return supported;
		switch (displayFormat) {
		   case TEXT:
   			if (((HostBuffer)buf.elementAt(0)) .isSupported(1)) supported = true;
			  break;
		   case HEX:
			  if (((HostBuffer)buf.elementAt(0)).isSupported(2)) supported = true;
			  break;
		   case CAPSTONE:
			   if (((HostBuffer)buf.elementAt(0)).isSupported(8)) supported = true;
			  break;
		}
		return supported;
	}

	/**
	 * Save host buffers in the current display format.
	 */
	private boolean saveCtBuffers() {
	  boolean success = false;

	  Vector buf = jobTransform.getHostBuffers ();
	  if (buf != null) {	 
	     switch (displayFormat)
	     {
	     case HEX:
	    	success = saveAsHexDump (buf);
	    	break;
	     case CAPSTONE:
	    	success = saveAsCapstone (buf);
	    	break;
	     // Text format has no host-buffer writer, so this returns false and save() keeps the old
	     // file.
	     default:
	    	break;
	     }
		}
	    return success;
	}

	/**
	 * Save host buffers as flat text
	 */
	private boolean saveAsHexDump (Vector buf) {
		boolean success = false;

		int size = buf.size ();
		StringBuffer buffer = new StringBuffer ("");
		for (int i=0; i<size; i++) {
			buffer.append( ((DisplayFormat)buf.elementAt (i)).toHexDump () );
		}

		try {
			success  = FileHandler.saveFile (capFile, buffer.toString().getBytes(), false);    
		}catch (IOException ioe) {
			System.out.println (ioe.toString ());                         
		}
		return success;
	}

	/**
	 * Save host buffers in capstone format
	 */
	private boolean saveAsCapstone (Vector buf) {
		boolean success = false;
		// Capstone output is produced only for twinax buffers; any other buffer type returns
		// false.
		if (buf.elementAt (0) instanceof TwinaxBuffer) {
			String fileName = FileHandler.getFileNameWithoutExtension(capFile);
			String currDir = FileHandler.getCurrentDirectory(false);
			String ofName = currDir+fileName;
			Vector strings = TwinaxBuffer.toCapstone (buf, fileName);
			int size = strings.size ();
			for (int i=0; i<size; i++) {
				try {
					// The first file is named <name>.mon. Each later one gets the next loop index
					// appended, so with three strings the files are <name>.mon, <name>0.mon and
					// <name>1.mon. success only reflects the last write.
					success = FileHandler.saveFile(new File(ofName+".mon"), ((String)strings.elementAt (i)).getBytes(), false);
					ofName = currDir+fileName+i;
				} catch (IOException ioe) {
					System.out.println (ioe.toString ());                         
					success = false;
				}
			}
		}
		return success;
	}

   /**
    * Return the tag name of the current port for window title.
    * @return the port name
    */
   public String getCurrentPortName() {
      return (portSelected == PARALLEL ? resources.getLabel("parin") :
             portSelected == SERIAL_IN ? resources.getLabel("serin") :
             portSelected == SERIAL_OUT ? resources.getLabel("serout") :
             portSelected == TWINAX ?  resources.getLabel("twhostdata") :
             portSelected == COAX ?  resources.getLabel("coaxhostdata") :
             portSelected == CTHI ?  resources.getLabel("ctbase") :
             portSelected == ETHERNET ?  resources.getLabel("ethin") :
             portSelected == USB ?  resources.getLabel("usbin") :
             resources.getLabel("unknownhost"));             
   }

   private void setPort(int port, boolean checkSave) {
      if (port != this.portSelected) {
         // Not cancellable, so the else branch runs only when a Yes-save was itself cancelled or the
         // prompt was closed; the menu then goes back to the previous port.
         if (!checkSave(false)) {
            capturedData.setText("");
            capturedData.setSaveNeeded(false);
            setTitle(title + " [" + printer.getName() + "]");
            setPort(port);
            updateStatus(resources.getLabel("off"));
         }
         else {
			 // operation cancelled. reset previous selected port
			 BitArray bitSet = new BitArray(32, portSelected);
			 ResourceHandler.getMenuItem(menuBar, portKeys[bitSet.getLastBit()]).setSelected(true);
         }
      }
   }

   private void setPort(int port) {
      jobTransform.reset();
      // Two bytes per data item is the default; only SERIAL_OUT falls through with 1.
      jobTransform.setBytesPerData (2);

      /* We must control availablity of capstone option pretty rigorously
      because:
      1. numerous checks are made for capstone elsewhere in this and other classes
      2. capstone option must be enabled when a valid context supports it
      */
      switch(port) {
         case TWINAX:

            ResourceHandler.getMenuItem(menuBar, "text").setEnabled(false);
            JMenuItem mi = ResourceHandler.getMenuItem(menuBar, "capstone");
            mi.setEnabled(true);
            mi.setSelected(true);
            // Twinax is the only port that allows capstone, and it is forced on here.
            displayFormat = CAPSTONE;			  // capstone
            capturedData.setEditable(false);
            break;

         case COAX:

            // capstone not valid for coax context
            ResourceHandler.getMenuItem(menuBar, "capstone").setEnabled(false);
            ResourceHandler.getMenuItem(menuBar, "text").setEnabled(false);
            mi = ResourceHandler.getMenuItem(menuBar, "hex");
            mi.setSelected(true);
            mi.setEnabled(true);
            displayFormat = HEX;                     // hex dump
            capturedData.setEditable(false);
            break;

         case SERIAL_OUT:
            // Falls through on purpose, so serial-out also gets the text setup below.
            jobTransform.setBytesPerData (1);
         case PARALLEL:
         case SERIAL_IN:
         case ETHERNET:  
         case USB:
         case CTHI:

           ResourceHandler.getMenuItem(menuBar, "capstone").setEnabled(false);
           mi = ResourceHandler.getMenuItem(menuBar, "text");
           mi.setSelected(true);
           mi.setEnabled(true);
           displayFormat = TEXT;
           capturedData.setEditable(true);
           break;
      }

      // Assigned after the switch, so the menu setup above runs while portSelected still holds the
      // old port.
      portSelected = port;
      capturedData.setViewType(viewType);
   }

   void configureTrigger() {
      TriggerDialog trgDlg = new TriggerDialog(this, resources.getTitle("configureTriggers"));
      trgDlg.setProperties(trigProps);
      trgDlg.setVisible(true);
      // Properties are only taken over when the dialog reports valid input; otherwise the earlier
      // triggers stay.
      if (trgDlg.isValid()) {
		  trigProps = trgDlg.getProperties();
      }
      trgDlg.dispose();

   }

   void search() {
		boolean hasSearchString = capturedData.findActionPerformed ();
		ResourceHandler.getMenuItem(menuBar, "findagain").setEnabled (hasSearchString);
   }
   
   void enablePrinting(boolean enable) {
	   if (enable)
		   printer.sendCommand(new String ("\fA"));
	   else
		   printer.sendCommand(new String ("\fB"));
   }
   
   /**
    * On window closing, asks for confirmation while a capture is running and
    * then closes the application.
    */
   @Override
   protected void processWindowEvent(WindowEvent e) {
	   // The default close operation is DO_NOTHING_ON_CLOSE, so closing is handled here. option
	   // starts at 0 (YES_OPTION), which means an idle window closes without asking.
	   super.processWindowEvent(e);
	   if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		   int option = 0;
		   if (capturingData) {
			   option = JOptionPane.showConfirmDialog(this, 
					   resources.getMessage("closedWhileActive"), 
					   title, 
					   JOptionPane.YES_NO_OPTION, 
					   JOptionPane.QUESTION_MESSAGE);
		   }
		   if (option == JOptionPane.YES_OPTION) {
			   close_actionPerformed();
		   }
	   }
   }
	   
   /**
    * Verify valid context.
    */
   public void validateDisplayFormat() {
	   
      if (portSelected == ETHERNET || portSelected == PARALLEL) {
         // Once host buffers exist, parallel and Ethernet data can only be shown as a hex dump, so
         // Text is disabled.
         if (jobTransform.getHostBuffers().size() > 0) { 		

			ResourceHandler.getMenuItem(menuBar, "text").setEnabled(false);
			ResourceHandler.getMenuItem(menuBar, "hex").setSelected(true);
			displayFormat = HEX;
			capturedData.setEditable(false);
            capturedData.setViewType(viewType);      
         } else {
            ResourceHandler.getMenuItem(menuBar, "text").setEnabled(true);
            capturedData.setEditable(true);
         }
      }
   }
   
   /**
    * Valid display mode based on context.
    * @param newDisplayFormat
    */
   private void validateDisplayFormat(int newDisplayFormat) {
      if (newDisplayFormat != displayFormat) {
         displayFormat = newDisplayFormat;

         switch(portSelected) {
            case TWINAX: 
               // Twinax redraws through the transformer instead of switching the view type.
               jobTransform.display(); 
               break;
            default:
			   // 3: hex view
			   if (displayFormat == HEX) capturedData.setViewType(3);
			   else capturedData.setViewType(viewType);
         }
      }
   }

   private void validateViewType(int newViewType) {
      if (viewType != newViewType) {
         viewType = newViewType;

         switch(portSelected) {
            case PARALLEL:
            case ETHERNET: 
               // Picking a character view leaves hex mode unless host buffers require it; twinax
               // and coax keep their fixed format.
               if(displayFormat == HEX) {
                  if(jobTransform.getHostBuffers().size() == 0) {
                    displayFormat = TEXT;
                    ResourceHandler.getMenuItem(menuBar, "text").setSelected(true);
                 }
               }
               break;
            case TWINAX: break;
            case COAX:
               break;
            default:
               if (displayFormat == HEX) {
						displayFormat = TEXT;
						ResourceHandler.getMenuItem(menuBar, "text").setSelected(true);
					}
					break;
         }

         capturedData.setViewType (viewType);
      }
   }	

   /**
    * Handles updates from the PrinterObservable. Stops a running capture on printer
    * state changes and suppresses printing if requested.
    * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
    */
   public void update(Observable o, Object arg) {
     PrinterObservable.Message message = (PrinterObservable.Message) arg;
      switch (message.id) {
         case 16:
         case 17:
         case 18:
         case 22:
         case 64:
            // These printer messages end a running capture without sending the stop command. They
            // do nothing when no capture is running.
            if (capturingData) stateRequested = EMERGENCY_STOP;
   			break;
      	case 21:
            // Message 21 re-applies print suppression while the Disable Printing item stays
            // checked.
            if ( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar, "jcbdisableprinting")).getState() == true) {
               enablePrinting(false);
            }
   			break;
         default:
      }
      
      super.update(o, arg);
   }

   /**
    * Job capture Action.
    */
   class JobCaptureAction extends AbstractAction {
      public JobCaptureAction(String text) {
         super(text);
      }

      public void actionPerformed(ActionEvent ae) {
         String act = getValue("Name").toString();

         if (act.equals("open")) {
			openFile();
	     } else if (act.equals("save")) {
    	    save(false);
         } else if (act.equals("saveas")) {
            save(true);
         } else if (act.equals("clear")) {
            clearWindow();
         } else if (act.equals("quit")) {
            close_actionPerformed();
         } else if (act.equals("find")) {
         	search();
         } else if (act.equals("findagain")) {
         	capturedData.findAgain();
         } else if (act.equals("start")) {
    	 	start();
         } else if (act.equals("stop")) {
            requestStop();
         } else if (act.equals("text")) {
            validateDisplayFormat(TEXT);
         } else if (act.equals("hex")) {
            validateDisplayFormat(HEX);
         } else if (act.equals("capstone")) {
            validateDisplayFormat(CAPSTONE);
         } else if (act.equals("normal")) {
            validateViewType(0);
         } else if (act.equals("dots")) {
            validateViewType(1);
         } else if (act.equals("mnemonics")) {
            validateViewType(2);
         } else if (act.equals("parin")) {
            setPort(PARALLEL, true);
         } else if (act.equals("serin")) {
            setPort(SERIAL_IN, true);
         } else if (act.equals("serout")) {
            setPort(SERIAL_OUT, true);
         } else if (act.equals("twhostdata")) {
            setPort(TWINAX, true);
         } else if (act.equals("coaxhostdata")) {
            setPort(COAX, true);
         } else if (act.equals("ctbase")) {
            setPort(CTHI, true);
         } else if (act.equals("ethin")) {
            setPort(ETHERNET, true);
         } else if (act.equals("usbin")) {
			setPort(USB, true);
		}  else if (act.equals("configure")) {
            configureTrigger();
         } else if (act.equals("jcbdisableprinting")) {
            if ( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar, "jcbdisableprinting")).getState() == true) {
               enablePrinting(false); // suppress printing
            } else {
               enablePrinting(true); // re-enable printing
            }
         }	else {
            JOptionPane.showMessageDialog(jobCapFrame, "No action defined yet for " + act, "Message", JOptionPane.INFORMATION_MESSAGE);
         }
      }
   }
}

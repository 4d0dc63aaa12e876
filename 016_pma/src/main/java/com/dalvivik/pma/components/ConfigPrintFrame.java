package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.pdb.PdbItem;
import com.dalvivik.pma.hexview.ConfigSupport;

public class ConfigPrintFrame extends ConfigFrameBase {
  // information output from printer
  protected OutputTextArea outputArea;
  // printer control port
  protected ControlPort pcfgPort = new ControlPort (this,"INITPCFG",true);
  // printer control port
  protected ControlPort elogPort = new ControlPort (this,"INITELOG",true);
  // menu bar
  protected JMenuBar   menuBar;
  // true if information has been modified
  public boolean modified = false;
  // This flag indicates that the next time a capture finishes
  // the user should be informed that the error log has been cleared.
  public boolean errorLogCleared = false;

  // buffer size for printer information
  private int bufferLimit;
  private CaptureWorker captureWorker = null;
  // Set to true when data has been received since the last
  // capture finished.
  private boolean hasPendingOutput = false;
  
  public ConfigPrintFrame (Frame owner_, PdbItem d) {
    super(owner_, d, "com.dalvivik.pma.resources.ConfigPrint");
    
    String t = msgs.getText("Title");

    this.setTitle (t + " [" + d.getDisplayName() + "]");
    try {
      bufferLimit = Integer.parseInt (System.getProperty ("INFOCAP_BUF_SIZE","200000"));
    }
    catch (NumberFormatException e) {
      bufferLimit = 200000;
    }
  }

  public boolean initialize () {
    outputArea = new OutputTextArea ();
    outputArea.setForeground (Color.blue);
    outputArea.setEditable (false);
    outputArea.setFont (new Font("Courier", 0, 14));
    getContentPane().add (new JScrollPane (outputArea));

    String[] menuItems = new String[] { 
      "saveas","print","clear","close",
      "current","factory","powerup","allconfigs","config1","config2","config3","config4", "config5", "config6", "config7", "config8",
      "allerrors","clearerrors","filesystem"
    };
    for (int i=0; i < menuItems.length; i++) {
      AbstractAction a = new MenuActionHandler (this, this, menuItems[i]);
      msgs.addAction (a.getValue ("Name"), a);
    }
    menuBar = msgs.createMenuBar ();
    this.setJMenuBar (menuBar);
    ConfigSupport.apply (frameSettings, this);
    pcfgPort.start ();
    elogPort.start ();
    this.setVisible (true);
    return true;
  }


  protected boolean confirmDiscard (boolean allowCancel) {
    boolean stayOpen = false;
    if (modified) {
      int opt = allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      switch (JOptionPane.showConfirmDialog (this,
          msgs.getMessage ("saveFirst"),
          msgs.getCaption ("question"), opt)) {
        case JOptionPane.YES_OPTION:
          saveOutput ();
          if (modified) { // something wrong when saving output
            stayOpen = true;
          }
          break;
        case JOptionPane.NO_OPTION:
          modified = false;
          break;
        default:
          stayOpen = true;
      }
    }
    return stayOpen;
  }

  public void dispose () {
    super.dispose ();
    pcfgPort.shutdown();
    pcfgPort = null;
    elogPort.shutdown();
    elogPort = null;
  }

  protected void confirmClose () {
    boolean stayOpen = confirmDiscard (true);
    if (!stayOpen) {
      super.close ();
    }
  }

  public void close () {
    confirmDiscard (false);
    super.close ();
  }

  protected void processWindowEvent (WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      confirmClose ();
    else super.processWindowEvent (e);
  }

  void saveOutput () {
    com.dalvivik.pma.util.FileChooser fc = new com.dalvivik.pma.util.FileChooser ("txt", "Information Capture File");
    fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
    int returnVal = fc.showSaveDialog (this);
    File file = fc.getSelectedFile ();
    if ((returnVal == JFileChooser.APPROVE_OPTION) && file != null) {
      try {
        FileOutputStream os = new FileOutputStream (file.getPath());
        os.write (outputArea.getText().getBytes ());
        os.close ();
        modified = false;
      }
      catch (IOException ioe) {
        System.out.println (ioe);
      }

    }
  }

  void clearErrorLog () {
    if (device.hasSupervisorAccess()) {
      if (JOptionPane.showConfirmDialog (this,
          msgs.getMessage ("sureToClearErrorLog"),
          msgs.getCaption ("question"),
          JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
        outputArea.setCursor (new Cursor (Cursor.WAIT_CURSOR));
        device.sendCommand  (new String ("\u0007B"), false);
        errorLogCleared = true;
      }
    }
    else {
      JOptionPane.showMessageDialog (this,
          msgs.getMessage ("supervisorAccessRequired"),
          msgs.getCaption ("error"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public void onCaptureFinished (String error) {
    if (!hasPendingOutput) {
      String msg;
      if (errorLogCleared) {
        msg = msgs.getMessage ("errorLogCleared");
        errorLogCleared = false;
      } else {
        msg = msgs.getMessage ("noDataCaptured");
      }
      JOptionPane.showMessageDialog (this, msg,
          msgs.getCaption ("information"), JOptionPane.INFORMATION_MESSAGE);
    }
    outputArea.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    if (captureWorker != null) {
      captureWorker.terminate ();
      captureWorker = null;
    }
    hasPendingOutput = false;
  }

  public void appendOutput (String suffix, byte[] buf) {
    if (buf.length > 0) {
      int available = bufferLimit - outputArea.getText().length ();
      if (available >= buf.length ) {
        // discard a leading newline when the output area is still empty
        if (outputArea.getText().length () == 0 && buf[0] == 10) {
          outputArea.append (new String (buf, 1, buf.length - 1));
        }
        else {
          outputArea.append (new String (buf));
        }
      }
      else {
        outputArea.append (new String (buf, 0, available));
      }
      // scroll down to end of text of textarea.
      outputArea.setCaretPosition (outputArea.getText().length());
      hasPendingOutput = true;
      modified = true;
      // if printer information is longer than maximum size
      // allowed, we ignore the rest of the printer information.
      if (outputArea.getText().length () >= bufferLimit) {
        // a CaptureWorker thread is started to deal with the rest.
        if (captureWorker == null) {
          captureWorker = new CaptureWorker ();
          captureWorker.setTarget (this);
          captureWorker.start ();
        }
      }
    }
  }

  public PdbItem getDevice () {
    return device;
  }
  public int getWindowKind () {
    return 4;
  }

  static class MenuActionHandler extends AbstractAction {
    JFrame frame;
    public MenuActionHandler (ConfigPrintFrame outer,
        JFrame frame, String str) {
      super (str);
      this.outer = outer;
      this.frame = frame;
    }

    public void actionPerformed (ActionEvent ev) {
      ev.getSource ();
      String name = getValue ("Name").toString();
      if (name.equals ("saveas")) {
        outer.saveOutput ();
      }
      else if (name.equals ("print")) {
        TextPrinter.print (frame, outer.outputArea.getText());
      }
      else if (name.equals ("clear")) {
        outer.outputArea.setText ("");
        outer.modified = false;
      }
      else if (name.equals ("close")) {
        outer.confirmClose ();
      }
      else if (name.equals ("clearerrors")) {
        outer.clearErrorLog ();
      }
      else {
        outer.outputArea.setCursor (new Cursor (Cursor.WAIT_CURSOR));
        if (name.equals ("current")) {
          outer.device.sendCommand ("\u0005A",false);
        }
        else if (name.equals ("factory")) {
          outer.device.sendCommand ("\u0005B",false);
        }
        else if (name.equals ("powerup")) {
          outer.device.sendCommand ("\u0005C",false);
        }
        else if (name.equals ("allconfigs")) {
          outer.device.sendCommand ("\u0005D",false);
        }
        else if (name.equals ("config1")) {
          outer.device.sendCommand ("\u0005E",false);
        }
        else if (name.equals ("config2")) {
          outer.device.sendCommand ("\u0005F",false);
        }
        else if (name.equals ("config3")) {

          outer.device.sendCommand ("\u0005G",false);
        }
        else if (name.equals ("config4")) {
          outer.device.sendCommand ("\u0005H",false);
        }
        else if (name.equals ("config5")) {
          outer.device.sendCommand ("\u0005I",false);
        }
        else if (name.equals ("config6")) {
          outer.device.sendCommand ("\u0005J",false);
        }
        else if (name.equals ("config7")) {
          outer.device.sendCommand ("\u0005K",false);
        }
        else if (name.equals ("config8")) {
          outer.device.sendCommand ("\u0005L",false);
        }
        else if (name.equals ("allerrors")) {
          outer.device.sendCommand ("\u0007A",false);
        }
        else if (name.equals ("filesystem")) {
          outer.device.sendCommand ("\u0012A",false);
        }
        else {
          JOptionPane.showMessageDialog (frame, "No action defined yet for " + name, "Message",
              JOptionPane.INFORMATION_MESSAGE);
        }
      }
    }

    ConfigPrintFrame outer;
  };
}

package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * <pre>
 * This class defines a dialog box that is used by the <code>ConfigEdit</code>
 * class while retrieving a configuration. An observer class must monitor
 * the state of this dialog. To properly display this dialog in a
 * <code>ProductFrame</code> environment, this class must be called within a
 * <code>Runnable</code> class. 
 * 
 */
public class ConfigUploadDialog extends JDialog implements Runnable
{
  // private data
  JLabel  headingLabel   = new JLabel();
  JLabel  statusTextPane = new JLabel();
  JPanel  mainPanel      = new JPanel();
  
  BorderLayout mainPanelLayout = new BorderLayout();
  Border       mainPanelBorder;
  String       dialogTitle = "Configuration Editor - Upload";
  
  private boolean windowClosingOverride = false;
  // set once the dialog is hidden or disposed, so that its thread does not show it afterwards
  private volatile boolean hidden = false;

  /**
   * Default constructor for this class.
   */
  public ConfigUploadDialog() {
    // This passes a null owner, so the constructor skips positioning the dialog over a parent
    // frame and still starts the thread that shows the dialog.
    this(null, null);
  }
  
  /**
   * Dialog specific constructor using owning <code>Frame</code> object.
   *
   * @param owner the parent <code>Frame</code> object
   */
  public ConfigUploadDialog(Frame owner) {
    this(owner, null);
  }
  
  /**
   * Dialog specific constructor using owning <code>Frame</code> object and a
   * title. The Frame is used as the parent object for this modal
   * dialog.
   *
   * @param owner the parent <code>Frame</code> object
   * @param title the title of the dialog
   */
  public ConfigUploadDialog(Frame owner, String title) {
    super(owner);
    if (title != null) {
      dialogTitle = title;
    }
    try {
      jbInit();
      pack();
      
      // don't allow resizing since it ruins the look
      //
      this.setResizable(false);
      
      // require a validate call to fix border refresh problem
      //
      this.validate();
      
      // position dialog over the parent frame
      //
      if (owner != null) {
      Point ownerLocation = owner.getLocationOnScreen();
      Dimension ownerSize = owner.getSize();
      Dimension dialogSize = getSize();
      // The dialog is centred using a size clamped to the owner, so a larger dialog is placed at
      // the owner's top-left corner.
      if (dialogSize.height > ownerSize.height) {
        dialogSize.height = ownerSize.height;
      }
      if (dialogSize.width > ownerSize.width) {
        dialogSize.width = ownerSize.width;
      }
      this.setLocation(ownerLocation.x + (ownerSize.width  - dialogSize.width)/2, 
                       ownerLocation.y + (ownerSize.height - dialogSize.height)/2);
      }
      
      // create a thread to display this dialog
      //
      Thread thread = new Thread(this);
      thread.start();

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Method used to create this dialog.
   */
  private void jbInit() throws Exception {
    // initialize labels
    //
    headingLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    headingLabel.setText("Retrieving Configuration...");
    
    // set layout
    //
    mainPanelLayout.setVgap(12);  // add some spacing between the vertical components
    mainPanel.setLayout(mainPanelLayout);
    
    // add an empty border around the edge of the panel
    //
    mainPanelBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    mainPanel.setBorder(mainPanelBorder);
    
    // add components to main panel
    mainPanel.add(statusTextPane, BorderLayout.SOUTH);
    mainPanel.add(headingLabel, BorderLayout.NORTH);
    
    // initialize the initial minimum size for the dialog
    //
    JLabel dummyLabel = new JLabel(dialogTitle);
    Dimension titleSize = dummyLabel.getPreferredSize();
    // Width is the title's width plus 100 pixels, so the title bar text is not truncated.
    mainPanel.setPreferredSize(new Dimension(titleSize.width + 100, 70));
    
    // add to the dialog container
    //
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setModal(true);
    this.setTitle(dialogTitle);
    Container contentPane = getContentPane();
    contentPane.add(mainPanel, BorderLayout.CENTER);
  }
  
  /**
   * Sets the informational text of this dialog.
   *
   * @param major the major informational text
   * @param minor the minor informational text
   */
  public void setText(String major, String minor) {
    // handle special cases for the null
    //
    if (major == null) {
      // A null major also clears the minor text.
      major = "";
      minor = "";
    }
    else if (minor == null) {
      minor = "";
    }
      
    // set the text
    //
    headingLabel.setText(major);
    statusTextPane.setText(minor);
  }
  
  /**
   * Processes window events occurring on this window.  Window closing
   * events are ignored unless the window closing override flag is set.
   * 
   * @param e The <code>WindowEvent</code> passed to the listener.
   */
  protected void processWindowEvent(WindowEvent e) {
    // Closing is ignored until setWindowClosingOverride is called, so the user cannot dismiss it
    // mid-upload.
    if (e.getID() != WindowEvent.WINDOW_CLOSING || windowClosingOverride) {
      super.processWindowEvent(e);
    }
    // hidden while its thread was still showing it: hide it again
    if (e.getID() == WindowEvent.WINDOW_OPENED && hidden) {
      this.setVisible(false);
    }
  }

  /**
   * Hiding and disposing both come here; the dialog is marked as hidden.
   */
  public void hide() {
    hidden = true;
    super.hide();
  }
  
  /**
   * Set the window closing override flag.  This flag is used to allow a window
   * to close.
   */
  public void setWindowClosingOverride() {
    windowClosingOverride = true;
  }
  
  /**
   * 
   * @return The window closing override status.
   */
  public boolean getWindowClosingOveride() {
    return windowClosingOverride;
  }
  
  /**
   * Method used to start the dialog.
   */
  public void run() {
    if (!hidden) {
      this.setVisible(true);
    }
  }
}

/*
 * Shows a non-modal dialog with an icon and a status text while a printer connection works, and
 * registers itself as an observer of that connection. The connection's messages arrive in update,
 * which either closes the dialog or rebuilds the panel through showMessages with a new icon, new
 * text and a new button label. After an error is shown, later messages are ignored, so the error
 * stays until the user presses the button. Pressing the button aborts the connection only while it
 * still reads the cancel label, and it always disposes the dialog, which removes the observer.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Non-modal dialog that shows the status messages of a printer connection.
 */
public class PrinterMessageDialog extends ButtonDialog implements java.util.Observer{

    protected PrinterConnection connection;
    JPanel panel = new JPanel(new GridBagLayout());
    /**
     * The entries are indexed by INFO, WARNING, ERROR and QUESTION (0 to 3), and showMessages uses
     * its type argument directly as the index, so the type must stay in that range.
     */
    JLabel[] icons = { new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT),
                       new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.LEFT),
                       new JLabel("", UIManager.getIcon("OptionPane.errorIcon"), SwingConstants.LEFT),
                       new JLabel("", UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT) };
    JLabel messageLabel = new JLabel("");
    ResourceUiFactory messages = ProductFrame.messages;

    private static int INFO = 0;
    private static int WARNING = 1;
    private static int ERROR = 2;
    private static int QUESTION = 3;

    /**
     * update reads this field to decide whether to react at all, so it must be set to ERROR
     * whenever an error is displayed.
     */
    private int iconType = INFO;

    /**
     * Constructs the dialog.
     * @param owner the frame that owns the dialog.
     * @param title The title.
     * @param text The message text.
     * @param cxn the connection.
     */
    public PrinterMessageDialog(JFrame owner, String title, String text, PrinterConnection cxn) {
        super(owner, title, new String[]{ "cancel" });
        // The constructor catches and drops any exception, so it never throws, even if
        // registering, building or showing the dialog fails.
        try {
            connection = cxn;
            cxn.addObserver(this);
            messageLabel.setText(text);
            // Being non-modal, setVisible returns at once, so the caller can go on working while
            // the dialog listens for messages.
            setModal(false);

            buildContent();
            DialogPlacer.center(owner, this);
            setVisible(true);
        } catch (Exception e) { ; }
    }

    /**
     * Creates the content of the dialog.
     * @exception Exception error creating components.
     */
    public void buildContent() throws Exception {
       setSize(300, 120);
       messageLabel.setForeground(Color.black);
       // The icon goes in column 0 and takes the vertical weight, while the label in column 1
       // takes all horizontal weight and stretches.
       panel.add( icons[INFO], 
                    new GridBagConstraintsCreator(0,0,1,1,
                                        0.0, 1.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(5,0,12,0),
                                        0, 0) );
       panel.add( messageLabel,
                    new GridBagConstraintsCreator(1,0,1,1,
                                        1.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(5,5,12,5),
                                        0, 0) );

        addToContentPanel(panel, BorderLayout.CENTER);
    }

    private void showMessages(String[] labelStrings, String buttonText, boolean resize, int type) {
      iconType = type;
      // The icon spans two rows whenever there is more than one line, so the two rebooting lines
      // give 2; three lines would still give only 2.
      int spanRows = (labelStrings.length > 1 ? 2 : 1);
      if (iconType == ERROR) setTitle(messages.getTitle("error"));
      // The old icon and labels are cleared first, so each call replaces the content instead of
      // adding to it.
      panel.removeAll();
      panel.add( icons[iconType],
                   new GridBagConstraintsCreator(0,0,1,spanRows,
                                       0.0, 1.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5,0,12,0),
                                       0, 0) );
      // Only the first line gets a top inset of 5 and later lines get 0, so the lines stack
      // tightly.
      int topInset=5;
      for (int i=0; i < labelStrings.length; i++) {
        // This local label hides the field of the same name, so the field built in buildContent is
        // left as it was.
        JLabel messageLabel = new JLabel(labelStrings[i]);
        messageLabel.setForeground(Color.black);
        panel.add( messageLabel,
                     new GridBagConstraintsCreator(1,i,1,1,
                                         1.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(topInset,5,5,0),
                                         0, 0) );
        topInset=0;
      } // for
      // Once the text is changed to ok, actionPerformed no longer matches the cancel label, so
      // pressing the button closes the dialog without aborting.
      getDefaultButton().setText(buttonText);
      // Only the detailed messages ask for a resize: the dialog is packed to fit the longer text
      // and centred again on its parent.
      if (resize == true) { pack(); DialogPlacer.center(this.getParent(), this); }
    }

    private void showMessage(String labelString, String buttonText, boolean resize, int type) {
      showMessages(new String[]{labelString}, buttonText, resize, type);
    }


    /**
     * Disposes this dialog.
     */
    public void dispose() {
        // The dialog stops observing here, so a disposed dialog gets no more updates; update and
        // actionPerformed both reach this method.
        connection.deleteObserver(this);
        super.dispose();
    }
   
    /**
     * Notifies the ButtonDialog that its button has been pressed. Cancels the
     * connection's operation if the cancel button was pressed, then closes the dialog.
     * @param evt Action event corresponding to the button pressed.
     */
    public void actionPerformed(ActionEvent evt) {
       JButton theButton = (JButton)evt.getSource();

       if ( theButton.getText().equals(messages.getButtonLabel("cancel")) ) {
          connection.abort();
       } //end if

       dispose(); 
    }

    /**
     * Notifies the observer that this object has received a StatusMessage
     */
    public void update(Observable o, Object arg) {
       // Once iconType is ERROR, every later message is skipped, so the error shown cannot be
       // replaced or closed by the connection.
       if (iconType != ERROR) {
         int code = ((MessageSource.Message)arg).code;

         // Code 11 closes the dialog; 15 and 63 show a short error without resizing; 52, 53 and 54
         // show detailed errors with a resize; 16 shows two info lines; any other code changes
         // nothing.
         switch(code) {
           case 11:
              dispose();
              break;
           case 15:
           case 63:
              showMessage(messages.getMessage("connectionFailed"), messages.getButtonLabel("ok"), false, ERROR);
              break;
           case 52:
              showMessage(messages.getDetailedMessage("securityViolation"), messages.getButtonLabel("ok"), true, ERROR);
              break;
           case 53:
              showMessage(messages.getDetailedMessage("printerSoftwareTooOld"), messages.getButtonLabel("ok"), true, ERROR);
              break;
           case 54:
              showMessage(messages.getDetailedMessage("managerSoftwareTooOld"), messages.getButtonLabel("ok"), true, ERROR);
              break;
           case 16:
              showMessages(new String[]{messages.getMessage("rebooting1"), messages.getMessage("rebooting2")}, messages.getButtonLabel("ok"), false, INFO);
              break;
           default:
              break;
         } // switch
      } // if (iconType != ERROR)
    } //end update()

}

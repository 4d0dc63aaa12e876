/*
 * A modal prompt that compares a typed password with an expected one and allows a set number of
 * tries. The expected value is trimmed and, when encrypt is set, first decrypted through
 * ChallengeVerifier. buildContent, run by ButtonDialog on the first show, lays out a label and the
 * password field. actionPerformed then either hides the dialog with valid set on a match, counts a
 * miss, or, after the last allowed miss, replaces the content with a failure message and starts
 * delayTimer, whose tick closes the dialog with valid still false.
 */
package com.dalvivik.pma.window;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * <p>File: PasswordDialog.java
 * <p>Description:  class used show the dialog box prompting user to
 *    enter password for accessing set of data (file, field(s), process(s), etc...)
 */
public class PasswordDialog extends ButtonDialog {
	
	/**
	 * A separate bundle from ButtonDialog's, used for titles and messages.
	 */
	private static ResourceUiFactory resources2 = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

    private int maxAttempts       = 3;
    /**
     * Counts from 1 and shows in the title as attempt/maxAttempts, for example 2/3.
     */
    private int attempt           = 1;
    private String expectedPassword = "";
    private JPasswordField passwordField = new JPasswordField();
    private String identity = null;
    private JFrame owner    = null;
      public PasswordDialog()
         {
         this(null, "", 3, false);
         }

                public PasswordDialog(String password)
   {
   this(null, password, 3, false);
   }

                public PasswordDialog(JFrame owner, String password, boolean encrypt)
      {
      this(owner, password, 3, encrypt);
      }

                public PasswordDialog(JFrame owner, String password)
      {
      this(owner, password, 3, false);
      }


                               public PasswordDialog(JFrame owner, String password, int maxTries,  boolean encrypt)
      {
      // super(owner) creates the ok and cancel buttons, with ok as the default and cancel on
      // Escape.
      super(owner);
      // The password must not be null, since it is trimmed.
      setExpectedPassword(password, encrypt) ;
      maxAttempts = maxTries;
      this.owner = owner;
   }

//                              Class Interface Methods

                     public void setIdentity(String id)
   {
   // Must be set before the first show to appear in the title, because buildContent runs only
   // once.
   identity = id;
   }

                     public void setPlainPassword(String password)
{setExpectedPassword(password, false);}

                     public void setExpectedPassword(String expectedPassword, boolean encrypt)
{
if (encrypt)
   {
   ChallengeVerifier.initialize();
   // The value is decrypted first and trimmed after, so whitespace around the decrypted text is
   // dropped.
   this.expectedPassword = ChallengeVerifier.decrypt(expectedPassword).trim();
   }
else
   this.expectedPassword = expectedPassword.trim();
}

   public void buildContent() throws Exception
{
// For identity L1 this gives the title, then " - [L1] - 1/3"; the retry titles set later leave the
// identity out.
setTitle(resources2.getTitle("authorizationRequired") + (identity != null ? " - [" + identity + "] - " : " - ") + attempt + "/" + maxAttempts);

JPanel panel = new JPanel(new GridBagLayout());

panel.add(new JLabel(resources2.getString("enterpassword1") + ": ", UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT),
         new GridBagConstraintsCreator(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(12, 12, 12, 0), 0, 0));
// The ipadx of 100 widens the field beyond its small default preferred size.
panel.add(passwordField,   new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets(12, 12, 12, 12), 100, 0));

panel.setBorder(BorderFactory.createEtchedBorder());

addToContentPanel(panel, BorderLayout.CENTER);
pack();
DialogPlacer.center(owner, this);
}

              public void actionPerformed(ActionEvent e)
{
// The source test comes first because the timer's event has no action command to compare. Escape
// reaches here as a click on cancel.
if (e.getSource() == delayTimer || e.getActionCommand().equals("cancel"))
   {
   setVisible(false);
   }
else
   {
   // Any other event is the ok button, so this is the only place the input is checked.
   String inputPassword = new String(passwordField.getPassword());
   if (expectedPassword.equals(inputPassword))
      {
      valid = true;
      setVisible(false);
   }
   else
      {
      attempt++;
      // With maxAttempts 3, the first and second misses make attempt 2 and 3 and update the title;
      // the third makes it 4, which is greater than 3, so the failure message is shown.
      if (attempt > maxAttempts)
         {
         setTitle(resources2.getTitle("error"));
         // This also removes ok and cancel, so from here the dialog is closed by the one-shot
         // delayTimer after 2000 ms.
         removeAll();
         addToContentPanel(new JLabel(resources2.getString("authorizationFailed"), UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT), BorderLayout.CENTER);
         pack();
         delayTimer.start();
         }
      else
         {
         setTitle(resources2.getTitle("authorizationRequired") + " - " + attempt + "/" + maxAttempts);
         passwordField.requestFocus();
         // Selecting the old input lets the next typing replace it.
         passwordField.selectAll();
   }}}}


}

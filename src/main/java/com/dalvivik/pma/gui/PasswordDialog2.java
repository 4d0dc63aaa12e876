/*
 * A modal-style password prompt built on ButtonDialog: a message with an icon, a label and a
 * password field. The text can be read back padded or cut to a fixed length, and can be passed
 * through BitScrambler on the way out or back in. buildContent must run before the dialog is
 * shown, and actionPerformed marks the result valid for any command other than cancel.
 */
package com.dalvivik.pma.gui;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

public class PasswordDialog2 extends ButtonDialog {

  private static MessageBundle resources = new MessageBundle( 'e', "com.dalvivik.pma.resources.Maint" );

  private JPasswordField passwordField;
  private JFrame parentFrame;
  private String message;
  private JLabel messageLabel;

  public PasswordDialog2() {
    this( null, "" );
  }

  public PasswordDialog2( JFrame parent ) {
    this( parent, "" );
  }

  public PasswordDialog2( JFrame parent, String msg ) {
    // Defaults to the resource title for authorizationRequired and the look-and-feel warning icon.
    this( parent, msg, resources.getTitle( "authorizationRequired" ), "OptionPane.warningIcon" );
  }

  public PasswordDialog2( JFrame parent, String msg, String title, String icon ) {
    super( parent, title );
    passwordField = new JPasswordField();
    parentFrame = null;
    message = "";
    messageLabel = new JLabel();
    parentFrame = parent;
    message = msg;
    messageLabel = new JLabel( msg, UIManager.getIcon( icon ), JLabel.LEFT );
  }

  /**
   * Forces the result to exactly i characters, padding with spaces or cutting off the rest. For
   * example, typed "abc" with i 5 gives "abc  ", and with i 2 gives "ab". When encode is set, the
   * scrambler's table index is reset first so that each encoding starts from the same table
   * position.
   */
  public String getPasswordText( boolean encode, int i ) {
    char typed[] = passwordField.getPassword();
    String s = "";
    char padded[] = new char[i];
    if( i != typed.length ) {
      for( int j = 0; j < i; j++ )
        padded[j] = j >= typed.length ? ' ' : typed[j];
    }
    else {
      padded = typed;
    }
    if( encode ) {
      BitScrambler.resetTableIndex();
      s = BitScrambler.encode( new String( padded ) );
    }
    else {
      s = new String( padded );
    }
    return s;
  }

  public String getPassword( boolean encode ) {
    // Uses the typed length, so no padding or cutting takes place.
    return getPasswordText( encode, passwordField.getPassword().length );
  }

  public String getPlainPassword() {
    return getPasswordText( false, passwordField.getPassword().length );
  }

  public void setPassword( String s, boolean encoded ) {
    if( encoded ) {
      // Resets the table index before decoding, as getPasswordText does before encoding, so both
      // start from the same position.
      BitScrambler.resetTableIndex();
      passwordField.setText( BitScrambler.decode( s ) );
    }
    else {
      passwordField.setText( s );
    }
  }

  public void setPlainPassword( String s ) {
    setPassword( s, false );
  }

  public void buildContent()
          throws Exception {
    JPanel contentPanel = new JPanel( new GridBagLayout() );
    JLabel promptLabel = new JLabel( resources.getLabel( "enterpassword1" ) + ": " );
    contentPanel.add( messageLabel, new GridBagConstraintsCreator( 0, 0, 2, 1, 0.0D, 1.0D, 10, 1, new Insets( 12, 12, 0, 12 ), 0, 0 ) );
    contentPanel.add( promptLabel, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0D, 1.0D, 10, 1, new Insets( 12, 12, 12, 0 ), 0, 0 ) );
    contentPanel.add( passwordField, new GridBagConstraintsCreator( 1, 1, 1, 1, 1.0D, 0.0D, 10, 2, new Insets( 12, 12, 12, 12 ), 100, 0 ) );
    contentPanel.setBorder( BorderFactory.createEtchedBorder() );
    addToMessagePanel( contentPanel, "Center" );
    // Packs before centring so the dialog's final size is known when it is placed over the parent
    // frame.
    pack();
    WindowLocator.centerOnFrame( parentFrame, this );
  }

  public void actionPerformed( ActionEvent event ) {
    if( event.getActionCommand().equals( "cancel" ) ) {
      setVisible( false );
    }
    else {
      // Any command other than cancel accepts the dialog. Cancel only hides it and leaves the
      // inherited valid flag unchanged.
      valid = true;
      setVisible( false );
    }
  }
}

/*
 * Non-modal status dialog that follows a PdbItem printer as an Observer. It opens with an
 * information icon and a message, then rewrites its contents as printer events arrive. update maps
 * selected event codes to error or information messages, or closes the dialog. The first error
 * shown freezes the contents, because later events are ignored. The observer registration made in
 * the constructor is undone in dispose.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PdbItem;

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
import javax.swing.UIManager;

public class PrinterStatusDialog extends com.dalvivik.pma.hexview.BaseDialog implements Observer {

   protected PdbItem printer;

   JPanel panel = new JPanel( new GridBagLayout( ) );

   /**
    * Array order matches the index constants below: information 0, warning 1, error 2, question 3.
    */
   JLabel[] iconLabels = { new JLabel( "", UIManager.getIcon( "OptionPane.informationIcon" ), 2 ), new JLabel( "", UIManager.getIcon( "OptionPane.warningIcon" ), 2 ), new JLabel( "", UIManager.getIcon( "OptionPane.errorIcon" ), 2 ), new JLabel( "", UIManager.getIcon( "OptionPane.questionIcon" ), 2 ) };

   JLabel messageLabel = new JLabel( "" );

   com.dalvivik.pma.util.MessageBundle messages = ProductFrame.messages;

   private static int infoIconIndex = 0;

   private static int warningIconIndex = 1;

   private static int ERROR = 2;

   private static int questionIconIndex = 3;

   /**
    * Once this becomes ERROR, update ignores every later event, so the first error stays on
    * screen.
    */
   private int iconIndex = infoIconIndex;

   public PrinterStatusDialog( JFrame owner, String title, String message, PdbItem printer ) {
      super( owner, title, new String[] { "cancel" } );
      try {
         this.printer = printer;
         // Registers before the dialog becomes visible, so no event after construction is missed;
         // dispose removes the registration.
         printer.addObserver( this );
         messageLabel.setText( message );

         setModal( false );
         buildLayout( );
         com.dalvivik.pma.hexview.ConfigSupport.centerOver( owner, this );
         setVisible( true );
      }
      catch( Exception e ) {
      }
   }

   public void buildLayout( ) throws Exception {
      setSize( 300, 120 );

      messageLabel.setForeground( Color.black );

      panel.add( iconLabels[infoIconIndex], new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 12, 0 ), 0, 0 ) );
      panel.add( messageLabel, new GridBagConstraintsCreator( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 12, 5 ), 0, 0 ) );

      addContent( panel, BorderLayout.CENTER );
   }

   private void showMessages( String[] messages, String button, boolean locate, int iconIndex ) {
      this.iconIndex = iconIndex;

      // Lets the icon span two grid rows whenever there is more than one message line. With three
      // lines it still spans only two rows.
      int height = messages.length > 1 ? 2 : 1;
      if( this.iconIndex == ERROR ) {
         setTitle( this.messages.getText( "error" ) );
      }

      // Clears the initial icon and label so the grid is rebuilt from row 0 with the new icon and
      // lines.
      panel.removeAll( );
      panel.add( iconLabels[this.iconIndex], new GridBagConstraintsCreator( 0, 0, 1, height, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 12, 0 ), 0, 0 ) );
      int top = 5;
      for( int n = 0; n < messages.length; n++ ) {
         JLabel l = new JLabel( messages[n] );
         l.setForeground( Color.black );
         panel.add( l, new GridBagConstraintsCreator( 1, n, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( top, 5, 5, 0 ), 0, 0 ) );
         // Only the first line gets the 5-pixel top inset, so later lines stack directly beneath
         // it.
         top = 0;
      }

      // Replacing the button text also changes what actionPerformed does: once it no longer equals
      // the localized cancel text, a click only closes the dialog.
      getButton( ).setText( button );

      // When locate is true, the dialog is resized to fit the new content and re-centred over its
      // parent; otherwise the size stays at the 300x120 set in buildLayout.
      if( locate ) {
         pack( );
         com.dalvivik.pma.hexview.ConfigSupport.centerOver( getParent( ), this );
      }
   }

   private void showMessage( String text, String button, boolean locate, int iconIndex ) {
      showMessages( new String[] { text }, button, locate, iconIndex );
   }

   public void dispose( ) {
      printer.deleteObserver( this );
      super.dispose( );
   }

   public void actionPerformed( ActionEvent evt ) {
      JButton b = (JButton)evt.getSource( );
      // Cancels the printer operation only while the button still shows the localized cancel text;
      // in every case the dialog is then disposed.
      if( b.getText( ).equals( messages.getButtonText( "cancel" ) ) ) {
         printer.cancel( );
      }
      dispose( );
   }

   public void update( Observable o, Object arg ) {

      if( iconIndex == ERROR ) {
         return;
      }

      // The event argument is cast to PrinterEvent with no type check. Codes not listed fall to
      // default and leave the dialog unchanged.
      switch( ( (com.dalvivik.pma.pdb.event.PrinterEvent)arg ).code ) {
         case 53:
            showMessage( messages.getErrorMessage( "printerSoftwareTooOld" ), messages.getButtonText( "ok" ), true, ERROR );
            break;
         case 54:
            showMessage( messages.getErrorMessage( "managerSoftwareTooOld" ), messages.getButtonText( "ok" ), true, ERROR );
            break;
         case 63:
            showMessage( messages.getMessage( "connectionFailed" ), messages.getButtonText( "ok" ), false, ERROR );
            break;
         case 15:
            showMessage( messages.getMessage( "connectionFailed" ), messages.getButtonText( "ok" ), false, ERROR );
            break;
         case 11:
            dispose( );
            break;
         case 16:
            // Shows two lines, with the printer's name put in front of the second message, and
            // keeps the information icon, so later events are still handled.
            showMessages( new String[] { messages.getMessage( "rebooting1" ), "" + printer.getName( ) + " " + messages.getMessage( "rebooting2" ) }, messages.getButtonText( "ok" ), false, infoIconIndex );
            break;
         case 52:
            showMessage( messages.getErrorMessage( "securityViolation" ), messages.getButtonText( "ok" ), true, ERROR );
            break;
         default:
            break;
      }
   }
}

package com.dalvivik.pma.oppanel;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.RootPaneContainer;

import com.dalvivik.pma.util.HexString;

class ControlPanelAdapter extends AbstractOpPanel {

   private final ControlPanel controlPanel;


   public ControlPanelAdapter( final ControlPanel controlPanel, final RootPaneContainer container, byte[] padValue ) {
      super( container, padValue );
      this.controlPanel = controlPanel;
   }


   public void sendText( String text ) {
      if ( controlPanel.isConnected() && !controlPanel.isSending() ) {
         String message = '\u000b' + text;
         controlPanel.getConnection().sendCommand( new String( message ), true );
      } else {
         Toolkit.getDefaultToolkit().beep();
      }
   }


   public void addLcdObserver( LcdPanel lcdPanel ) {
      controlPanel.getLcdText().addObserver( lcdPanel );
   }


   public void removeLcdObserver( LcdPanel lcdPanel ) {
      controlPanel.getLcdText().deleteObserver( lcdPanel );
   }


   public void setPanelSize( Dimension dim ) {
      controlPanel.setSize( dim );
   }


   public String getPanelSize() {
      Dimension dim = controlPanel.getSize();
      return "" + (int)dim.getWidth() + ";" + (int)(dim.getHeight() - 20);
   }


   public void setBusy( boolean b ) {
      super.setBusy( b );
      controlPanel.updateBusy( true );
   }



  /**
   * Encode device state into string
   */
   public String encodeState() {

      String encodedState;
      int keyState = 0;
      int keyType;

    //Displayed state
      for ( int i = 0; i < 12; i++ ) {
         if ( keys[i] != null ) {
            keyType = keys[i].getType();
            keyState |= (keyType << ( i * 2 ));
         }
      }

    //Operation Mode
      keyState |= (state << 24);

    //Enable Button state
      if ( enableButton.isEnabled() ) {
         keyState |= (0x1 << 26);
      }

    //LED state
      if ( ledOn ) {
        keyState |= (0x1 << 28);
      }

      encodedState = new String(HexString.decimalToHex( keyState, 8 ));

      keyState = lcdText.getCursorPosition();
      encodedState += new String(HexString.decimalToHex( keyState, 2 ));
      encodedState += lcdText.getText2();

      return encodedState;
   }


}

package com.dalvivik.pma.oppanel;

import javax.swing.JLabel;

/**
 * An indicator of the operator panel (LED or lamp) whose state comes from the
 * printer: 0 off, 1 on, 2 blinking (toggled by the blink timer).
 */
public abstract class ToggleKey extends JLabel {

   protected IndicatorInfo info;
   private int state = 0;

   public ToggleKey( AbstractOpPanel parent, IndicatorInfo info ) {
      this.info = info;
      setBounds( info.getX(), info.getY(), info.getWidth(), info.getHeight() );
      parent.getLayeredPane().add( this );
      state = info.isOn ? 1 : 0;
   }

   public void setState( int state ) {
      this.state = state;
      if ( state != 2 ) {
         showLit( state == 1 );
      }
   }

   /** Returns the state (0 off, 1 on, 2 blinking). */
   public int getType() {
      return state;
   }

   public void blink( boolean on ) {
      showLit( on );
   }

   protected abstract void showLit( boolean lit );

   /** Label text of a key definition: its labels joined by blanks. */
   static String labelText( KeyDefinition keyDef ) {
      String text = "";
      for ( int i = 0; i < keyDef.labels.length; i++ ) {
         if ( keyDef.labels[i] != null ) {
            text = text.length() == 0 ? keyDef.labels[i] : text + " " + keyDef.labels[i];
         }
      }
      return text;
   }
}

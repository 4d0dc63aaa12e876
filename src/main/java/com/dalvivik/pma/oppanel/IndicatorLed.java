package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.SoftBevelBorder;

/**
 * A LED of the operator panel, lit in its on color, with its label below it.
 */
public class IndicatorLed extends ToggleKey {

   public IndicatorLed( AbstractOpPanel parent, KeyDefinition keyDef, IndicatorInfo info ) {
      this( parent, info );
      String text = labelText( keyDef );
      if ( text.length() > 0 && info.getLblWidth() > 0 ) {
         JLabel label = new JLabel( text, info.getLblAlign() );
         label.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
         label.setForeground( Color.black );
         label.setBounds( info.getX() - ( info.getLblWidth() - info.getWidth() ) / 2, info.getY() + info.getHeight(),
                          info.getLblWidth(), info.getLblHeight() );
         parent.getLayeredPane().add( label );
      }
   }

   public IndicatorLed( AbstractOpPanel parent, IndicatorInfo info ) {
      super( parent, info );
      setOpaque( true );
      setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
      showLit( getType() == 1 );
   }

   protected void showLit( boolean lit ) {
      setBackground( new Color( lit ? info.colorOn : info.colorOff ) );
   }
}

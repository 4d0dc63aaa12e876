package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;

/**
 * An indicator shown as text: lit, its text (or, when opaque, its background)
 * takes the on color.
 */
public class IndicatorLabel extends ToggleKey {

   private Color offColor = Color.black;

   public IndicatorLabel( AbstractOpPanel parent, KeyDefinition keyDef, IndicatorInfo info ) {
      this( parent, info );
      setText( labelText( keyDef ) );
   }

   public IndicatorLabel( AbstractOpPanel parent, IndicatorInfo info ) {
      super( parent, info );
      setHorizontalAlignment( CENTER );
      setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
      setOpaque( true );
      showLit( getType() == 1 );
   }

   public void setFontStyle( int style ) {
      setFont( getFont().deriveFont( style ) );
   }

   public void setForegroundColor( Color color ) {
      offColor = color;
      showLit( getType() == 1 );
   }

   protected void showLit( boolean lit ) {
      if ( isOpaque() ) {
         setBackground( new Color( lit ? info.colorOn : info.colorOff ) );
         setForeground( offColor );
      } else {
         setForeground( lit ? new Color( info.colorOn ) : offColor );
      }
   }
}

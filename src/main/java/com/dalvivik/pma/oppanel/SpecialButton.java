package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * A key of the laser printer panels: its shape points to the side given by the
 * key's type (0 left, 1 right, 2 up, 3 down, else a plain rectangle) and its
 * labels are drawn inside it.
 */
public class SpecialButton extends BaseKey {

   private Polygon shape;
   private String text;

   public SpecialButton( AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo layout ) {
      super( parent, keyDef, layout );
      setContentAreaFilled( false );
      setBorderPainted( false );
      setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
      text = ToggleKey.labelText( keyDef );
      int w = width - 1, h = height - 1, cw = Math.min( w, h ) / 3;
      switch ( layout.getType() ) {
         case 0:
            shape = new Polygon( new int[] { 0, cw, w, w, cw }, new int[] { h / 2, 0, 0, h, h }, 5 );
            break;
         case 1:
            shape = new Polygon( new int[] { 0, w - cw, w, w - cw, 0 }, new int[] { 0, 0, h / 2, h, h }, 5 );
            break;
         case 2:
            shape = new Polygon( new int[] { 0, w / 2, w, w, 0 }, new int[] { cw, 0, cw, h, h }, 5 );
            break;
         case 3:
            shape = new Polygon( new int[] { 0, w, w, w / 2, 0 }, new int[] { 0, 0, h - cw, h, h - cw }, 5 );
            break;
         default:
            shape = new Polygon( new int[] { 0, w, w, 0 }, new int[] { 0, 0, h, h }, 4 );
      }
   }

   public void paintComponent( Graphics g ) {
      g.setColor( isEnabled() ? getBackground() : disabledBackground );
      g.fillPolygon( shape );
      g.setColor( Color.darkGray );
      g.drawPolygon( shape );
      g.setColor( isEnabled() ? Color.black : disabledText );
      FontMetrics fm = g.getFontMetrics();
      g.drawString( text, ( width - fm.stringWidth( text ) ) / 2, ( height + fm.getAscent() - fm.getDescent() ) / 2 );
   }
}

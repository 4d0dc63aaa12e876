package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * A small direction key: an arrow of the key's type (0 left, 1 right, 2 up,
 * 3 down), with its labels above and below it.
 */
public class CompactKey extends BaseKey {

   private int[][] arrow;

   public CompactKey( AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo layout ) {
      super( parent, keyDef, layout );
      int inset = Math.min( 7, Math.min( width, height ) / 2 );
      arrow = ArrowIconFactory.arrowPoints( layout.getType(), width, height, inset );
      int lblWidth = layout.getLblWidth();
      int lblX = layout.getX() - ( lblWidth - width ) / 2;
      for ( int i = 1; i <= 2; i++ ) {
         if ( keyDef.labels[i] != null ) {
            JLabel label = new JLabel( keyDef.labels[i], layout.getLblAlign() );
            label.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
            label.setForeground( Color.black );
            int y = ( i == 1 ) ? layout.getY() - layout.getLblHeight() : layout.getY() + height;
            label.setBounds( lblX, y, lblWidth, layout.getLblHeight() );
            parent.getLayeredPane().add( label );
         }
      }
   }

   public void paintComponent( Graphics g ) {
      g.setColor( isEnabled() ? getBackground() : disabledBackground );
      g.fillRect( 0, 0, width, height );
      g.setColor( SystemColor.control );
      g.fillPolygon( arrow[0], arrow[1], 3 );
   }
}

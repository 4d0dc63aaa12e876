/*
 * A borderless key that draws one of four arrow icon sets and accepts clicks only inside a
 * six-point polygon. info.getType() picks the set: 2 up, 3 down, 0 prev and any other value next.
 * Releasing it with shift held shows the shift icon, until resetBackground, which
 * AbstractOpPanel.flushQueue calls, restores the released and rollover icons.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ArrowButton extends BaseKey {

   /**
    * Slot order is 0 released, 1 pressed, 2 shift and 3 rollover; hitShape is in the button's own
    * coordinates.
    */
   ImageIcon[] icons;
   Shape hitShape;

   public ArrowButton( AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo info ) {
      super( parent, keyDef, info );

      icons = new ImageIcon[4];
      // With no border and no filled content area, only the icon shows, and the clickable area is
      // whatever contains allows.
      setBorder( null );
      setContentAreaFilled( false );
      int kind = info.getType();

      if ( kind == 2 ) {
         icons[0] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_up_released.gif" ) );
         icons[1] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_up_pressed.gif" ) );
         icons[2] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_up_shift.gif" ) );
         icons[3] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_up_rollover.gif" ) );
         // The up arrow outline spans x 1 to 45 and y 2 to 23; the other directions use their own
         // six points.
         hitShape = new Polygon( new int[] {1,16,30,45,32,14}, new int[] {10,2,2,10,23,23}, 6 );;
      }
      else if ( kind == 3 ) {
         icons[0] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_down_released.gif" ) );
         icons[1] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_down_pressed.gif" ) );
         icons[2] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_down_shift.gif" ) );
         icons[3] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_down_rollover.gif" ) );
            hitShape = new Polygon( new int[] {14,32,45,30,16,1}, new int[] {1,1,14,22,22,14}, 6 );;
      }
      else if ( kind == 0 ) {
         icons[0] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_prev_released.gif" ) );
         icons[1] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif" ) );
         icons[2] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_prev_shift.gif" ) );
         icons[3] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif" ) );
         hitShape = new Polygon( new int[] {10,23,23,10,2,2}, new int[] {1,13,32,45,30,16}, 6 );
      }
      else {
         icons[0] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_next_released.gif" ) );
         icons[1] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_next_pressed.gif" ) );
         icons[2] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_next_shift.gif" ) );
         icons[3] = new ImageIcon( getClass().getResource( "/com/dalvivik/pma/images/black_ctrl_next_rollover.gif" ) );
         hitShape = new Polygon( new int[] {1,14,22,22,14,1}, new int[] {14,1,16,30,45,32}, 6 );
      }

      setIcon( icons[0] );
      setPressedIcon( icons[1] );
      setRolloverIcon( icons[3] );
   }


   /**
    * Swing uses contains for hit testing, so presses and rollover register only inside the arrow
    * polygon.
    */
   public boolean contains( int x, int y ) {
      return hitShape.contains( x, y );
   }


   public void mouseReleased( MouseEvent me ) {
      super.mouseReleased( me );
      // After BaseKey's handling, an enabled key released with shift held shows the shift icon as
      // both normal and rollover icon, so hovering does not hide it.
      if ( isEnabled() && me.isShiftDown() ) {
         setIcon( icons[2] );
         setRolloverIcon( icons[2] );
      }
   }


  /**
   * Reset key.
   */
   public void resetBackground() {
      // Restores the released and rollover icons; the pressed icon never changes after
      // construction.
      setIcon( icons[0] );
      setRolloverIcon( icons[3] );
   }

}

package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws the arrow images of the panel keys: 0 left, 1 right, 2 up, 3 down.
 */
public class ArrowIconFactory {

   static final int WIDTH = 21;
   static final int HEIGHT = 20;

   public static Image createArrowImage( int direction, Color color ) {
      BufferedImage image = new BufferedImage( WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB );
      Graphics2D g = image.createGraphics();
      g.setColor( color );
      int[][] p = arrowPoints( direction, WIDTH, HEIGHT, 4 );
      g.fillPolygon( p[0], p[1], 3 );
      g.dispose();
      return image;
   }

   /** Triangle corners, x then y, inside a w x h box with the given inset. */
   static int[][] arrowPoints( int direction, int w, int h, int inset ) {
      switch ( direction ) {
         case 0:
            return new int[][] { { inset, w - inset, w - inset }, { h / 2, inset, h - inset } };
         case 2:
            return new int[][] { { inset, w / 2, w - inset }, { h - inset, inset, h - inset } };
         case 3:
            return new int[][] { { inset, w / 2, w - inset }, { inset, h - inset, inset } };
         default:
            return new int[][] { { inset, w - inset, inset }, { inset, h / 2, h - inset } };
      }
   }
}

/*
 * Defines an abstract lamp panel, added to the owner's layered pane, that tracks up to eight
 * levels as bits in stateMask and is lit while any bit is set. Callers pick a level with
 * setBitIndex, then setState turns that level off, on or blinking. On and blink also switch
 * onColor to that level's entry in levelColors. getState reports blinking first, then on if any
 * bit is set, else off. The class paints nothing itself; lit, onColor and offColor are protected
 * for subclasses.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class Indicator extends JPanel
{
   protected Color offColor;
   protected Color onColor;
   protected int originX;
   protected int originY;
   protected boolean lit = false;
   private int bitIndex = 0;
   private int stateMask = 0; // stores a bit for each level that is active
   /**
    * One on-color per level, indexed 0 to 7.
    */
   private Color levelColors[] = new Color[8];
   private boolean blinking = false;

   public Indicator(OperatorPanel2 owner, ButtonSpec specs, ComponentSpec config)
   {
      originX = config.getLeft();
      originY = config.getTop();
      // The config's spacing value becomes the off color's RGB and its margin the on color's.
      offColor = new Color(config.spacing);
      onColor = new Color(config.margin);
      lit = config.lit;
      // The spec's encoded value picks the starting level and must be 0 to 7 to index levelColors.
      bitIndex = specs.encodedValue;
      levelColors[bitIndex] = onColor;

      setBounds(originX, originY, config.getWidth(), config.getHeight());
      // Placed one layer above the default layer.
      owner.getLayeredPane().add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1));
   }

   public Indicator(OperatorPanel2 owner, ComponentSpec config)
   {
      onColor = new Color(config.margin);
      offColor = new Color(config.spacing);
      lit = config.lit;
      // This constructor keeps level 0 and leaves originX and originY at 0.
      levelColors[bitIndex] = onColor;

      setBounds(config.getLeft(), config.getTop(), config.getWidth(), config.getHeight());
      owner.getLayeredPane().add(this);
   }

   public void setLevelColor(int level, Color color)
   {
      // Levels of 8 or more are ignored.
      if (level < 8)
      {
         levelColors[level] = color;
      }
   }

   public void setBitIndex(int index)
   {
      if (index < 8)
      {
         bitIndex = index;
      }
   }

   /**
    * Returns 2 when blinking, 1 when on, 0 when off.
    */
   public int getState()
   {
      return blinking ? 2 : ((stateMask > 0) ? 1 : 0);
   }

   /**
    * With bit index 3, on sets mask bit 8; off later clears it, yet the indicator stays lit if bit
    * 0 is still set.
    */
   public final void setState(int state)
   {
      int saveMask = stateMask;

      switch (state)
      {
         case 0: // off
            stateMask &= ~(1 << bitIndex);
            break;
         case 1: // on
            blinking = false;
            stateMask |= (1 << bitIndex);
            onColor = levelColors[bitIndex];
            break;
         case 2: // blink
            stateMask |= (1 << bitIndex);
            onColor = levelColors[bitIndex];
            blinking = true;
            break;
         default:
            break;
      }
      // Clearing the last active level also ends blinking.
      if (stateMask > 0)
      {
         lit = true;
      }
      else
      {
         lit = false;
         blinking = false;
      }
      // Repaints only when the mask changes, so turning an already lit level from on to blink does
      // not repaint.
      if (saveMask != stateMask)
      {
         repaint();
      }
   }

   public void setLit(boolean lit)
   {
      this.lit = lit;
      repaint();
   }

}

/*
 * Base for panel lamps drawn on the panel's layered pane. Lamp state is a bit mask of up to eight
 * bits, each with its own on colour. setState sets or clears the active bit, the lamp is on while
 * any bit is set, and flashing is a separate flag cleared when all bits go off. Subclasses paint
 * from colorOn and isOn.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class PanelIndicator extends JPanel 
{
  protected Color colorOff;
  protected Color colorOn;
  protected int xpos, ypos;
  protected boolean isOn = false;
  private int activeBit = 0;
  /**
   * Bit n is set while source n keeps the lamp lit.
   */
  private int state = 0;
  /**
   * On colour per bit. Only the active bit's colour is filled at construction.
   */
  private Color[] fColors = new Color[8];
  private boolean isFlashing = false;
  
  public PanelIndicator(PnlBase op, MapString info, IndicatorInfo indInfo)
  {
    xpos = indInfo.getX();
    ypos = indInfo.getY();
    colorOff = new Color(indInfo.colorOff);
    colorOn = new Color(indInfo.colorOn);
    isOn = indInfo.isOn;

    activeBit = info.lastBit;
    fColors[activeBit] = colorOn;

    setBounds(xpos, ypos, indInfo.getWidth(), indInfo.getHeight());
    // One layer above the default, so the lamp draws over components on the default layer.
    op.getLayeredPane().add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue()+1));
  }

  public PanelIndicator(PnlBase op, IndicatorInfo indInfo)
  {
    colorOn = new Color(indInfo.colorOn);
    colorOff = new Color(indInfo.colorOff);
    isOn = indInfo.isOn;

    // This constructor leaves the active bit at 0.
    fColors[activeBit] = colorOn;

    setBounds(indInfo.getX(), indInfo.getY(), indInfo.getWidth(), indInfo.getHeight());
    op.getLayeredPane().add(this);
  }

  public void setColor(int bit, Color color)
  {
    // Bits 8 and above are ignored.
    if(bit < fColors.length)
    {
      fColors[bit] = color;
    }
  }

  public void setActiveBit(int bit)
  {
    if(bit < fColors.length)
    {
      activeBit = bit;
    }
  }

  public int getState()
  {
    // Reports 2 while flashing, 1 while any bit is set and 0 otherwise.
    return isFlashing ? 2 : (state > 0 ? 1:0); 
  }

  /**
   * Changes only the active bit. For example, with bit 2 set, setActiveBit(0) then setState(0)
   * leaves state 4 and the lamp stays on. Values other than 0, 1 and 2 change no bit.
   */
  public final void setState(int newState)
  {    
    int oldState = state;
    
    switch(newState)
    {
      case 0:
        state &= ~(1 << activeBit);
        break;
        
      case 1:
        isFlashing = false;
        state |= (1 << activeBit);
        colorOn = fColors[activeBit];
        break;
        
      case 2: 
        state |= (1 << activeBit);
        colorOn = fColors[activeBit];
        isFlashing = true;
        break;
    }

    if(state > 0)
    {
      isOn = true;
    }
    else
    {
      isOn = false;
      isFlashing = false;
    }
    
    // Repaints only when the mask changes, so switching the same bit from 1 to 2 updates
    // isFlashing without a repaint.
    if(oldState != state)
    {
      this.repaint();
    }
  }

  /**
   * Sets the lamp directly without touching the bit mask, so a later setState recomputes isOn from
   * the mask.
   */
  public void setOn(boolean b)
  {
    isOn = b;
    this.repaint();
  }
}

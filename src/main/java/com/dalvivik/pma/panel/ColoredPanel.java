package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Base for panel elements with a back and frame color that add themselves to the host's layered
 * pane on construction.
 */
public abstract class ColoredPanel extends JPanel {

   protected Color backColor;
   protected Color frameColor;
   
   protected int x;
   protected int y;
   
   /* the button selected/de-selected state */
   protected boolean selected = false;
   private int state = 0;
   
   public ColoredPanel(ConfigDialog host, ButtonSpec btnSpec, 
         ExtendedButtonLayout panelSpec) {
      
      x = panelSpec.getLeft();
      y = panelSpec.getTop();
      
      // creation colors from panel specific rgb settings
      backColor = new Color(panelSpec.spacing);
      frameColor = new Color(panelSpec.margin);
      
      // this frame size will establish the accurate button width and height
      setBounds(x, y, panelSpec.getWidth(), panelSpec.getHeight());
      
      // One layer above the default so these panels paint over items added with the two-argument
      // constructor.
      host.getLayeredPane().add(
            this, new Integer(JLayeredPane.DEFAULT_LAYER
                  .intValue() + 1));
   }

   public ColoredPanel(ConfigDialog host, ExtendedButtonLayout bounds) {
      // creation colors from panel specific rgb settings
      frameColor = new Color(bounds.margin);
      backColor = new Color(bounds.spacing);
      
      setBounds(bounds.getLeft(),
              bounds.getTop(),
              bounds.getWidth(),
              bounds.getHeight());
         
      host.getLayeredPane().add(this);
   }
   
   public int getState(){
      return state;
   }
   
   /**
    * State 0 deselects, 1 selects and any other value keeps the selection; a repaint only happens
    * when the state actually changes.
    */
   public void setState(int s){
      if (s != state){
         state = s;
         switch (state){
         case 0:
            selected = false;
            break;
         case 1:
            selected = true;
            break;
         default:
            // other states leave the selection unchanged
         }
         repaint();
      }
   }
   
   /*
    * Sets the variable that tracks toggled state.
    */
   public void setSelected(boolean bool){
      this.selected = bool;
      repaint();
   }

}

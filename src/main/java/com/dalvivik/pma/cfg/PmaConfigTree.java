package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

/**
 * This class extends a Jtree so that only rows provide a hit for their row.  It also extends 
 * it so that double-clicks in a row edits it or expands it.
 */
public class PmaConfigTree 
    extends JTree {
    
    //Reference to the parent frame.    
    private PmaCfgFrame parent;
    
    /** For getSelectedItemAt to request nothing to be selected */
    private static final int NO_SELECTION = 0;
    /** For getSelectedItemAt to request only the cell be selected */
    private static final int CELL = 1;
    /** For getSelectedItemAt to request any control be selected (node or toggle control) */
    private static final int CONTROL = 2;

    /**
     * Creates a PmaConfigTree
     */
    public PmaConfigTree() {
        
    }
    
    /**
     * Creates a PmaConfigTree
     * 
     * @param cfgFramePtr Pointer to the parent PmaCfgFrame for event re-direction 
     */
    public PmaConfigTree(PmaCfgFrame cfgFramePtr) {
        // Chains to the no-argument constructor, which leaves parent null; only this constructor
        // makes the key and mouse redirections usable.
        this();
        parent = cfgFramePtr;
    }
    
    /**
     * Method that over-rides of JTree processKeyEvent to redirect events to the GUI.
     */
    public void processKeyEvent(KeyEvent ke) {
        // Read before the switch so the KEY_RELEASED branch can skip Enter.
        int keyCode = ke.getKeyCode();
        switch (ke.getID()) {
            case KeyEvent.KEY_PRESSED:
                parent.menuTree_keyPressed(ke);
                break;
            case KeyEvent.KEY_RELEASED:
                // Enter is left out of the released event, so the parent sees one action per Enter
                // key press rather than two.
                if (keyCode != KeyEvent.VK_ENTER) {
                    parent.menuTree_keyReleased(ke);    // Don't double-dip
                }
                break;
            case KeyEvent.KEY_TYPED:
                break;
        }
        // The parent handler may consume the event; JTree's own key handling then runs only for
        // events it left untouched.
        if (!ke.isConsumed()) {
            super.processKeyEvent(ke);
        }
    }  

   /**
    * Returns an integer based off what the given location maps to.
    * 
    * @param lo  Point to test
    * @return int, one of NO_SELECTION, CELL, CONTROL.
    */
   private int getSelectedItemAt (
       Point lo) {
       int result = NO_SELECTION;

       TreeUI ui = getUI();
       // The closest path is returned even for points below the last row, so the bounds check that
       // follows is what rejects empty space.
       TreePath tp = ui.getClosestPathForLocation(this, lo.x , lo.y);

       if (tp != null) {
           Rectangle r = ui.getPathBounds(this, tp);
           // Points below the bottom of the nearest row map to nothing.
           if (lo.y <= r.y + r.height) {
               // Left of the row's cell is the indent area where the expand toggle sits, so it
               // counts as a control; right of the cell's width is nothing.
               if (lo.x > r.x) {
                   if (lo.x <= r.x + r.width) {
                       result = CELL;
                   }  
               } else {
                   result = CONTROL;
               }
           }
       }
       return result;
   }
    
     /**
     * Method that over-rides JTree processMouseEvent to redirect events to the GUI.
     */
    public void processMouseEvent(MouseEvent e) {
        // Classified before the focus request so clicks in empty space still take focus.
        int selected = getSelectedItemAt(e.getPoint());

        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            this.requestFocus();
        }
        if (selected == CELL) {
            // Selects the row under a popup click so the context menu acts on that row.
            if (e.isPopupTrigger()) { // For Windows this is the right up.
                this.setSelectionPath(this.getClosestPathForLocation(e.getX(), e.getY()));
            } else if (e.getClickCount() == 2) { // Double Click.
                // Click count is 2 on both press and release; acting only on the press edits once
                // per double click.
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    editNode(); // When the node is a leaf, then edit it, else expand it.
                }
            } else {  // Pass the event onwards
                super.processMouseEvent(e);
            }
        } else {  // Pass the event onwards
            // Clicks on toggles and in empty space keep normal JTree behaviour.
            super.processMouseEvent(e);
        }
    }
    
    /**
     * Edits the selected node or expands the row if there is only sub node.
     */
    public void editNode(){
        parent.editSelection();
    }
}

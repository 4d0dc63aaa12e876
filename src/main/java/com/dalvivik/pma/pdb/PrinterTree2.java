/*
 * A JTree that sends Enter, and double-clicks on a row label, to the parent database's
 * editSelection. It hands other key presses to the parent's frame and shows the parent's popup
 * menu for popup triggers on a label. Use the one-argument constructor or setParent before key
 * events arrive, since key presses read parent.frame.
 */
package com.dalvivik.pma.pdb;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

public class PrinterTree2 extends JTree implements Serializable
{
  static final long serialVersionUID = 3915314518191584009L;
  PrinterDataBase parent;
  private static final int ZONE_NONE = 0;
  private static final int ZONE_LABEL = 1;
  private static final int ZONE_EXPANDER = 2;

  public PrinterTree2()
  {
  }

  public PrinterTree2( PrinterDataBase aParent )
  {
    parent = aParent;
  }

  public void setParent( PrinterDataBase aParent )
  {
    parent = aParent;
  }

  /**
   * Bypasses the Enter and frame handling of processKeyEvent and goes straight to JTree's key
   * processing.
   */
  protected void dispatchKeyEvent( KeyEvent e )
  {
    super.processKeyEvent( e );
  }

  @Override
  public void processKeyEvent( KeyEvent e )
  {
    int kc = e.getKeyCode();

    if( e.getID() == KeyEvent.KEY_PRESSED )
    {
      if( kc == e.VK_ENTER )
      {
        editSelected();
      }
      else
      {
        parent.frame.handleKeyPressedEvent( e );
      }
    }

    // Enter press and release events never reach JTree; typed events carry no key code, so they
    // pass unless consumed.
    if( !e.isConsumed() && (kc != e.VK_ENTER) )
    {
      super.processKeyEvent( e );
    }
  }

  /**
   * Classifies the point against the nearest row's bounds, counting it only if it is not below
   * that row's bottom edge. For bounds x=40, width=60, x=30 falls in the expander zone, x=70 on
   * the label and x=120 in neither.
   */
  private int getHitZone( Point point )
  {
    int result = ZONE_NONE;
    TreeUI ui = this.getUI();
    TreePath tp = ui.getClosestPathForLocation( this, point.x, point.y );

    if( tp != null )
    {
      Rectangle pathBounds = ui.getPathBounds( this, tp );
      if( point.y <= pathBounds.y + pathBounds.height )
      {
        if( point.x <= pathBounds.x )
        {
          result = ZONE_EXPANDER;
        }
        else if( point.x <= pathBounds.x + pathBounds.width )
        {
          result = ZONE_LABEL;
        }
      }
    }
    return result;
  }

  protected void editSelected()
  {
    parent.editSelection();
  }

  @Override
  public void processMouseEvent( MouseEvent event )
  {
    int eventID = event.getID();
    Point pt = event.getPoint();
    int hitZone = getHitZone( pt );

    if( eventID == MouseEvent.MOUSE_CLICKED )
    {
      this.requestFocus();
    }

    if( hitZone == ZONE_LABEL )
    {
      if( event.isPopupTrigger() )
      {
        if( parent != null )
        {
          setSelectionPath( getClosestPathForLocation( event.getX(), event.getY() ) );
          parent.showPopUpMenu( event );
        }
      }
      else
      {
        // Double-click press and release events on a label are dropped; only the click event
        // starts editing.
        if( event.getClickCount() == 2 )
        {
          if( eventID == MouseEvent.MOUSE_CLICKED )
          {
            editSelected();
          }
        }
        else
          super.processMouseEvent( event );
      }
    }
    else
    {
      super.processMouseEvent( event );
    }
  }
}

/*
 * Shows the printer database as a draggable tree. Model inserts and removals run on the Swing
 * event thread, and the caller either waits for them or queues them. The class tracks the selected
 * node, checks drop targets, and forwards key, activation, mouse and drop-completion events to its
 * PrinterDataBase.
 */
package com.dalvivik.pma.printerdb;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import com.dalvivik.pma.util.DraggableTree;

public class PrinterTreeHandler extends DraggableTree
{
  /**
   * Stays null after the no-argument constructor until setDatabase is called. Only onMouse checks
   * it for null.
   */
  PrinterDataBase database;
	PrinterTree selectedNode = null;

  public PrinterTreeHandler( )
  {
  }
  
  public PrinterTreeHandler( PrinterDataBase database )
  {
    this.database = database;
  }

  public void setDatabase( PrinterDataBase database )
  {
    this.database = database;
  }
  
  public PrinterTree getSelectedNode()
  {
  	return( selectedNode );
  }

  public void removeNode( final MutableTreeNode node, boolean waitUntilAfterEventDispatch )
  {
    // DefaultTreeModel.removeNodeFromParent fires the removal event that updates the view.
    Runnable nodeRemover = new Runnable() 
    {
      public void run() 
      {
        ((DefaultTreeModel)getModel()).removeNodeFromParent( node );
      }
    };
    // Called from the event thread itself, invokeAndWait throws an Error. The Throwable catch
    // prints it and nothing is removed, while passing false queues the removal instead.
    if( waitUntilAfterEventDispatch )
    {
      try
      {
        SwingUtilities.invokeAndWait( nodeRemover );
      }
      catch( InterruptedException e )
      {
        // Failures are printed only, so the caller gets no sign that the change did not happen.
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( InvocationTargetException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( Throwable e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
    }
    else
      SwingUtilities.invokeLater( nodeRemover );
  }

  public void removeNodes( final PrinterTree[] nodes, boolean waitUntilAfterEventDispatch )
  {
    Runnable nodeRemover = new Runnable() 
    {
      public void run() 
      {
        // Nodes are removed in array order, and each removal fires its own event.
        for( int k=0; k<nodes.length; k++ )
          ((DefaultTreeModel)getModel()).removeNodeFromParent( nodes[k] );
      }
    };
    if( waitUntilAfterEventDispatch )
    {
      try
      {
        SwingUtilities.invokeAndWait( nodeRemover );
      }
      catch( InterruptedException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( InvocationTargetException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( Throwable e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
    }
    else
      SwingUtilities.invokeLater( nodeRemover );
  }

  public void insertNode( final MutableTreeNode node, final MutableTreeNode parent, boolean waitUntilAfterEventDispatch )
  {
    Runnable nodeInserter = new Runnable() 
    {
      public void run() 
      {
        // The child count is read when the task runs, so the node goes to the end as of that
        // moment. For example, a parent with 3 children gets the node at index 3.
        int nc = parent.getChildCount();
        ((DefaultTreeModel)getModel()).insertNodeInto( node, parent, nc );
      }
    };
    if( waitUntilAfterEventDispatch )
    {
      try
      {
        SwingUtilities.invokeAndWait( nodeInserter );
      }
      catch( InterruptedException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( InvocationTargetException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( Throwable e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
    }
    else
      SwingUtilities.invokeLater( nodeInserter );
  }

  public void insertNodes( final MutableTreeNode parent, final PrinterTree[] nodes, final int[] indexes, boolean waitUntilAfterEventDispatch )
  {
    Runnable nodeAdder = new Runnable() 
    {
      public void run() 
      {
        // indexes[k] goes with nodes[k] and must have at least as many entries. Inserts run in
        // order, so each index counts children that include the earlier inserts: indexes {0,1}
        // into an empty parent place both nodes in sequence.
        for( int k=0; k<nodes.length; k++ )
          ((DefaultTreeModel)getModel()).insertNodeInto( nodes[k], parent, indexes[k] );
      }
    };
    if( waitUntilAfterEventDispatch )
    {
      try
      {
        SwingUtilities.invokeAndWait( nodeAdder );
      }
      catch( InterruptedException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( InvocationTargetException e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
      catch( Throwable e )
      {
        System.out.println( "EventDispatchThread exception "+ e.getMessage() );
      }
    }
    else
      SwingUtilities.invokeLater( nodeAdder );
  }
  
  public String validateDrop( TreePath dropLoc, TreePath sourc )
  {
    // The checks run in order, and null means the drop is allowed. For example, dragging /Root/A
    // onto /Root/A/B fails the last check because the drop path lies under the source.
    if( dropLoc == null )
      return( "Invalid drop location." );
    if( !((PrinterTree)dropLoc.getLastPathComponent()).getAllowsChildren() )
      return( "This node does not allow children" );
    else if( dropLoc.equals( sourc ) )
      return( "Destination cannot be same as source" );
    else if( sourc != null && sourc.isDescendant( dropLoc ) )
      return( "Destination cannot be inside source" );
    return( null );
  }
  @Override
  public void valueChanged( TreeSelectionEvent e )
  {
	  // The lead selection path is null when the selection is cleared, and selectedNode then
	  // becomes null too.
	  selectedPath = e.getNewLeadSelectionPath();
      if (selectedPath == null) 
      {
		selectedNode = null;
		return;
	  }
      selectedNode = (PrinterTree)selectedPath.getLastPathComponent();
  }

  @Override
  public void onKey( KeyEvent event )
  {
    // Key handling goes to the database's frame.
    database.frame.handleKeyPressedEvent( event );
  }

  @Override
  public void onActivate()
  {
    database.editSelection();
  }

  @Override
  public void onMouse( MouseEvent event )
  {
    if( database != null )
      database.showPopUpMenu();
  }

  @Override
  public void onDropCompleted()
  {
    // After a completed drop the database is marked as changed.
    database.setChanged();
  }
}

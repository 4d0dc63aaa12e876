package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.DndJTree;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
  Controller class for the printer database tree. It passes
  tree events back to the data model.
**/
public class PrinterTreeController extends DndJTree
{
  /** Data model */
  PrinterDataBase database;
  /** Selected tree node */
  PrinterTree selectedNode = null;

  /**
    Class Constructor.
  */
   public PrinterTreeController(){
     super();
   }

  /**
    Class Constructor.
    @param database printer database model
  */
   public PrinterTreeController(PrinterDataBase database){
     super();
     this.database = database;

   }

  /**
    Modify model.
    @param newData printer database model
  */
   public void setDatabase( PrinterDataBase newData ){
     database = newData;
   }

   /**
     Returns the last selected node
   */
   public PrinterTree getSelectedNode(){ return ( selectedNode ); }

  /**
    Synchronously/Asynchronously remove the node from the model. 
    @param nodeToRemove       node to remove
    @param synchronously      if true remove synchronously, else asynchronously
  */
  public void removeNode( MutableTreeNode nodeToRemove, boolean synchronously )
  {
     // Tree model changes are run on the Swing event thread through invokeAndWait or invokeLater.
     Runnable remover = new Runnable() 
     {
        public void run() 
        {
           ((DefaultTreeModel)getModel()).removeNodeFromParent( nodeToRemove );
        }
     };

     if ( synchronously == true ) 
     {
        try 
        {
           // invokeAndWait throws an Error if called on the event thread itself, so there the
           // remover is run directly.
           if ( SwingUtilities.isEventDispatchThread() )
              remover.run();
           else
              SwingUtilities.invokeAndWait( remover );
        } 
        catch ( InterruptedException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( InvocationTargetException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( Throwable e ) 
        {
          System.out.println( "EventDispatchThread exception " + e.getMessage() );
        }
     } 
     else 
     {
        SwingUtilities.invokeLater( remover );
     }
  }


  /**
    Synchronously/Asynchronously remove the nodes from the model. 
    @param nodes       nodes to remove
    @param synchronously      if true remove synchronously, else asynchronously
  */
  public void removeNodes( PrinterTree nodes[], boolean synchronously )
  {
     Runnable remover = new Runnable() 
     {
        public void run() 
        {
           // Nodes are removed in array order. Each node must still be attached when its turn
           // comes, because removeNodeFromParent needs a parent.
           for ( int i = 0; i < nodes.length; i++ )
              ((DefaultTreeModel)getModel()).removeNodeFromParent( nodes[i] );
        }
     };

     if ( synchronously == true ) 
     {
        try 
        {
           if ( SwingUtilities.isEventDispatchThread() )
              remover.run();
           else
              SwingUtilities.invokeAndWait( remover );
        } 
        catch ( InterruptedException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( InvocationTargetException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( Throwable e ) 
        {
          System.out.println( "EventDispatchThread exception " + e.getMessage() );
        }
     } 
     else 
     {
        SwingUtilities.invokeLater( remover );
     }
  }

  /**
    Synchronously/Asynchronously insert the node into the model as last child. 
    @param nodeToInsert       node to insert
    @param parent             parent of this node
    @param synchronously      if true insert synchronously, else asynchronously
  */
  public void insertNode( MutableTreeNode nodeToInsert, MutableTreeNode parent, boolean synchronously ) 
  {
     Runnable inserter = new Runnable() 
     {
        public void run() {
           // The child count is read on the event thread, just before the insert, so the node
           // always goes in as the last child.
           int childCount = parent.getChildCount();
           ((DefaultTreeModel)getModel()).insertNodeInto( nodeToInsert, parent, childCount );
        }
     };

     if ( synchronously == true ) 
     {
        try 
        {
           if ( SwingUtilities.isEventDispatchThread() )
              inserter.run();
           else
              SwingUtilities.invokeAndWait( inserter );
        } 
        catch ( InterruptedException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( InvocationTargetException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( Throwable e )
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        }
     } else 
     {
        SwingUtilities.invokeLater( inserter );
     } 
  } 

  /**
    Synchronously/Asynchronously insert the nodes into the model. 
    @param parent           parent of these nodes
    @param nodesToInsert      nodes to insert
    @param index            indexes where the nodes are to be inserted as children
    @param synchronously      if true insert synchronously, else asynchronously
  */
  public void insertNodes( MutableTreeNode parent, PrinterTree nodesToInsert [], int index [], boolean synchronously ) 
  {
     Runnable inserter = new Runnable() 
     {
        public void run() 
        {
           // index must be at least as long as nodesToInsert. Each index applies after the earlier
           // inserts have happened, so give them in ascending order.
           for ( int i = 0; i < nodesToInsert.length; i++ )
             ((DefaultTreeModel)getModel()).insertNodeInto( nodesToInsert[i], parent, index[i] );
        }
     };

     if ( synchronously == true )
     {
        try 
        {
           SwingUtilities.invokeAndWait( inserter );
        } 
        catch ( InterruptedException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( InvocationTargetException e) 
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        } 
        catch ( Throwable e )
        {
           System.out.println( "EventDispatchThread exception " + e.getMessage() );
        }
     } else 
     {
        SwingUtilities.invokeLater( inserter );
     } 
  } 

  /**
    Validate the drop location.
    @param destPath         destination tree path
    @param droptPath        source tree path
    @return                 error found, or null
  */
  public String validateDrop( TreePath destPath, TreePath droptPath )
  {
     String errors = null;

     // no drop location
     if ( destPath == null )
        return "Invalid drop location.";

     // drop location does not support children
     Object node = destPath.getLastPathComponent();
     // The node is cast without checking, so a tree holding other node types throws
     // ClassCastException here.
     if ( !((PrinterTree)node).getAllowsChildren() )
        return "This node does not allow children";

     // cannot have source and destination same
     if ( destPath.equals( droptPath ) ) 
     {
        return "Destination cannot be same as source";
     }
     return errors;
  }


  /**
    Selection listener method.
    @param evt the event that characterized the change.
  */
  public void valueChanged( TreeSelectionEvent evt ){
    // selectedTreePath is inherited from DndJTree; it and selectedNode become null when the
    // selection is cleared.
    selectedTreePath = evt.getNewLeadSelectionPath( );
    if ( selectedTreePath == null ) {
      selectedNode = null;
      return;
    }
    selectedNode = (PrinterTree)selectedTreePath.getLastPathComponent( );
  }


  /**
  * Handle key events
  * @param e key event
  */
  public void handleKey(KeyEvent e)
  {
		// database must be set, or this throws a NullPointerException. Only handleMouse checks it
		// for null.
		database.frame.handleKeyPressedEvent( e );
  }

	public void editSelection()
	{
		database.editSelection();
	}


  /**
    Handle mouse events by showing the popup menu of the data model.
    @param  evt the mouse event that characterized the change.
  */
  public void handleMouse( MouseEvent evt )
  {
    if ( database != null ) 
      database.showPopUpMenu( evt );
  }

   public void markChanged() {
       database.setChanged();
   }
}

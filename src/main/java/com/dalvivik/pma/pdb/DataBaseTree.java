/*
 * Provides the printer database's drag-and-drop tree. It changes the tree model only on the Swing
 * event thread, records the selected node and decides which drops are allowed. Key, edit, popup
 * and drop events are passed on to the PrinterDataBase it holds. Each insert and remove method
 * wraps the model change in a Runnable and either waits for it or queues it. printerDataBase must
 * be set, by constructor or setter, before events that forward to it arrive.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.DndJTree;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class DataBaseTree extends DndJTree 
{
	PrinterDataBase printerDataBase;
	/**
	 * Kept current by valueChanged; null when nothing is selected.
	 */
	PrinterTree selectedNode = null;

	public DataBaseTree()
	{
		super();
	}
	
	public DataBaseTree(PrinterDataBase db)
	{
		super();
		printerDataBase=db;
	}
	
	public void setPrinterDataBase(PrinterDataBase db)
	{
		printerDataBase=db;
	}
	
	public PrinterTree getSelectedNode()
	{
		return selectedNode;
	}

	/**
	 * With wait true, the removal runs at once on the event thread, or through invokeAndWait from
	 * any other thread, because invokeAndWait cannot be called from the event thread. Any failure
	 * is printed and swallowed. With wait false the removal is queued and the method returns at
	 * once.
	 */
	public void removeNode (final MutableTreeNode node, boolean wait)
	{
			Runnable deleteNode = new Runnable()
			{
				public void run()
				{
					((DefaultTreeModel)getModel()).removeNodeFromParent(node);
				}
			};
			if (wait)
			{
				try
				{
					if (SwingUtilities.isEventDispatchThread())
						deleteNode.run();
					else
						SwingUtilities.invokeAndWait(deleteNode);
				}
				catch (InterruptedException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (InvocationTargetException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (Throwable e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
			}
			else
			{
				SwingUtilities.invokeLater(deleteNode);
			}
	}
	
	public void removeNodes (final PrinterTree[] nodeList, boolean wait)
	{
			Runnable deleteNode = new Runnable()
			{
				public void run()
				{
					// Nodes are removed one at a time in array order, each firing its own model
					// event.
					for (int i=0; i<nodeList.length; i++)
					{
						((DefaultTreeModel)getModel()).removeNodeFromParent(nodeList[i]);
					}					
				}
			};
			if (wait)
			{
				try
				{
					if (SwingUtilities.isEventDispatchThread())
						deleteNode.run();
					else
						SwingUtilities.invokeAndWait(deleteNode);
				}
				catch (InterruptedException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (InvocationTargetException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (Throwable e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
			}
			else
			{
				SwingUtilities.invokeLater(deleteNode);
			}
	}
	
	public void insertNode (final MutableTreeNode node, final MutableTreeNode parent, boolean wait)
	{
			Runnable addThisNode = new Runnable()
			{
				public void run()
				{
					// The child count is read when the Runnable runs, so the node is appended
					// after whatever children exist at that moment, including ones queued earlier.
					int index = parent.getChildCount();
					((DefaultTreeModel)getModel()).insertNodeInto(node, parent, index);
				}
			};
			if (wait)
			{
				try
				{
					if (SwingUtilities.isEventDispatchThread())
						addThisNode.run();
					else
						SwingUtilities.invokeAndWait(addThisNode);
				}
				catch (InterruptedException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (InvocationTargetException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (Throwable e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
			}
			else
			{
				SwingUtilities.invokeLater(addThisNode);
			}
	}
	
	/**
	 * listIndex needs an index for each node, and each index applies to the parent as changed by
	 * the inserts before it. For example, indexes 0 and 0 put the second node ahead of the first.
	 */
	public void insertNodes (final MutableTreeNode parent, final PrinterTree[] nodeList, final int[] listIndex, boolean wait)
	{
			Runnable addThisNode = new Runnable()
			{
				public void run()
				{
					for (int i=0;i<nodeList.length;i++)
					{
						((DefaultTreeModel)getModel()).insertNodeInto(nodeList[i],parent,listIndex[i]);
					}
				}
			};
			if (wait)
			{
				try
				{
					SwingUtilities.invokeAndWait(addThisNode);
				}
				catch (InterruptedException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (InvocationTargetException e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
				catch (Throwable e)
				{
					System.out.println("EventDispatchThread exception " + e.getMessage());
				}
			}
			else
			{
				SwingUtilities.invokeLater(addThisNode);
			}
	}
	
	/**
	 * Refuses only when both nodes are PrinterTree nodes of type 2. Every other pair is allowed,
	 * including nodes that are not PrinterTree.
	 */
	public boolean allowDrop(DefaultMutableTreeNode parent, DefaultMutableTreeNode target)
	{
		//Restrict dropping printer nodes on printer nodes
		if (parent instanceof PrinterTree)
		{
			PrinterTree par = (PrinterTree) parent;
			if (par.getType()==2)
			{
				if (target instanceof PrinterTree)
				{
					PrinterTree tar = (PrinterTree) target;
					if (tar.getType()==2)
					{
						return Boolean.FALSE;
					}
				}
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Returns null when the drop is allowed. Otherwise it returns a message: for no destination,
	 * for a destination that allows no children, or for a destination equal to the dragged path.
	 */
	public String testDropTarget(TreePath destination, TreePath dropper)
	{
		if(destination==null) return "Invalid drop location.";
		PrinterTree node = (PrinterTree)destination.getLastPathComponent();           
		if (node.getAllowsChildren() == Boolean.FALSE) 
			return "This node does not allow children";
		else if (destination.equals(dropper)) return "Destination cannot be same as source";
		return null;
	}
	
	
	/**
	 * Get called when the selection has changed.  This function
	 * will save the selected node's tree path and the selected node.
	 */
	public void valueChanged(TreeSelectionEvent evt)
	{
		// Only the lead path is tracked, so with several nodes selected, selectedNode is the lead
		// one.
		selectedTreePath = evt.getNewLeadSelectionPath();
		if (selectedTreePath == null)
		{
			selectedNode = null;
			return;
		}
		
		// get the db tree selected node
		selectedNode = (PrinterTree)selectedTreePath.getLastPathComponent();
	}
	
	/** handle key pressed event */
	public void handleKeyPressedEvent(KeyEvent ke)
	{
		// Forwards to the database's frame, so printerDataBase must be set.
		printerDataBase.frame.handleKeyPressedEvent(ke);
	}

	/** edit node */
	public void editNode()
	{
		printerDataBase.editSelection();
	}
	
	/** show PopUp Menu */
	public void showPopUpMenu(MouseEvent e)
	{
		if (printerDataBase!=null)
		{
			printerDataBase.showPopUpMenu(e);
		}
	}

	public void dropped() {
		// Just notify the printer database that something has changed.
		printerDataBase.setChanged();

	}
	
	/**
	 * Any expansion, and any collapse of a non-root node, passes to JTree unchanged.
	 */
	protected void setExpandedState(TreePath path, boolean state)
	{
		PrinterTree rootNode = (PrinterTree)getModel().getRoot();
		PrinterTree nodeToExpand = (PrinterTree)path.getLastPathComponent();

		// the root node is never collapsed
		if(state==Boolean.FALSE && rootNode == nodeToExpand)
			return;
		super.setExpandedState(path,state);
	}

}

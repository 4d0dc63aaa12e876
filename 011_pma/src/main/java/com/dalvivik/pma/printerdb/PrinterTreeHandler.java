package com.dalvivik.pma.printerdb;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import com.dalvivik.pma.util.DraggableTree;

/**
 * The PrinterTreeHandler class handles all the mouse and key events for the printer tree.
 */
public class PrinterTreeHandler extends DraggableTree {

   	/**
   	 * May be null after the no-argument constructor; only handlePopup checks for null.
   	 */
   	PrinterDataBase dataBase;
	PrinterTree selectedNode = null;

	/**
	 * Instantiates a new PrinterTreeHandler object.
	 */
	public PrinterTreeHandler() {
		super();
	}

	/**
	 * Instantiates a new PrinterTreeHandler object with its associated PrinterDataBase object.
	 *
	 * @param dataBase The parent data base.
	 */
	public PrinterTreeHandler(PrinterDataBase dataBase) {
		super();
		this.dataBase = dataBase;
	}

    /**
	 * Returns the node in the tree that is currently selected.
     */
 	public PrinterTree getSelectedNode() {
 		return selectedNode;
 	}
     
	/**
	 * Sets the PrinterDataBase associated with this tree.
     *
	 * @param dataBase the parent data base.
	 */
	public void setDataBase(PrinterDataBase dataBase) {
		this.dataBase = dataBase;
	}

    /**
    * Calling activate causes the editSelection() function to be called.
    */
   public void activate() {
        // Throws NullPointerException if no data base has been set.
        dataBase.editSelection();
   }

    /**
    * Brings up the DetailPopUpMenu.
    */
	public void handlePopup(MouseEvent me) {
		if (dataBase != null) {
			dataBase.showPopUpMenu();
		}
	}

	// Checks the relationship of the source and destination nodes.
	public String validateDrop(TreePath node, TreePath source) {
		if (node == null) {
			return "Invalid drop location.";
		}

		// node is the drop destination despite the variable name; the cast assumes every tree node
		// is a PrinterTree.
		Object sourceNode = ((PrinterTree) node.getLastPathComponent());
		if (!((PrinterTree) sourceNode).getAllowsChildren()) {
			return "This node does not allow children";
		} else if (node.equals(source)) {
			return "Destination cannot be same as source";
		} else if (source != null && source.isDescendant(node)) {
			return "Destination cannot be a descendant of source";
		} else {
			return null; // validate the move
		}

	}

	// notifies the parent that data has been changed.
	public void onNodeMoved() {
		dataBase.setChanged();
	}

	/**
	 * Sets selectedPath and the selected node from the new lead selection.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		selectedPath = e.getNewLeadSelectionPath();
		// A null lead path means the selection was cleared.
		if (selectedPath == null) {
			selectedNode = null;
			return;
		}
		selectedNode = (PrinterTree) selectedPath.getLastPathComponent();
	}

    /**
     * Passes the key event on to the frame.
     * @param ke KeyEvent pressed.
     */
	public void handleKey(KeyEvent ke) {
		dataBase.frame.handleKey(ke);
	}

}

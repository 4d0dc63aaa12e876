package com.dalvivik.pma.pdb;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

public class DataBaseTree extends JTree implements Serializable{
	static final long serialVersionUID = 3915314518191584009L;
	PrinterDataBase	parent;

	private static final int HIT_NONE = 0;
	private static final int HIT_ON_ROW = 1;
	private static final int HIT_ON_EDGE = 2;
	
	/**
	 * Default constructor
	 */
	public DataBaseTree() {
		super();
	}

	/**
	 * Constructor
	 * @param parent Host Printer database
	 */
	public DataBaseTree(PrinterDataBase parent) {
		super();
		this.parent=parent;
	}

	/**
	 * Set the printer database that handles edit and delete requests
	 * @param	parent = host printer database
	 */
	public void setParent(PrinterDataBase parent) {
		this.parent=parent;
	}

	/**
	 * Passes a key event to the base class for processing.
	 * 
	 * @param e the key event
	 */
	protected void dispatchKey(KeyEvent e) {
		super.processKeyEvent(e);
	}

	/**
	 * Processes key events occurring on this component. On a KeyEvent.KEY_PRESSED event,
	 * delete deletes the selection and enter edits it; other keys go to the base class.
	 * 
	 * @param e the key event
	 */
	public void processKeyEvent(KeyEvent e) {
		int key=e.getKeyCode();
		int id=e.getID();
		//
		//allow return to edit printer
		//allow delete to delete printer
		//all other keys are passed to the base class to drive
		//selection behavior
		//
		if (id==KeyEvent.KEY_PRESSED) {
			// Key code 127 is Delete and 10 is Enter; parent must be set before either is pressed.
			if (key==127) {
				parent.frame.deleteSelection();
			} else if (key==10) {
				editSelection();
			} else super.processKeyEvent(e);
		} else if (key!=10) super.processKeyEvent(e);
	}

	private int hitTest(Point p) {
		int retVal=HIT_NONE;
		Rectangle r;
		TreePath path;
		
		TreeUI ui=getUI();
		path=ui.getClosestPathForLocation(this,p.x,p.y);
		if (path!=null) {
			r=ui.getPathBounds(this,path);
			// A point below the closest row's bounds counts as no hit, so clicks in empty space
			// under the last row reach the base class.
			if(p.y <= r.y + r.height) {
				// Left of the row bounds is the expand handle area, treated as an edge so toggling
				// still works.
				if(p.x <= r.x) retVal=HIT_ON_EDGE;
				else if(p.x <= r.x + r.width) retVal=HIT_ON_ROW;
			}
		}
		return retVal;
	}
	
	protected void editSelection() {
		parent.editSelection();
	}
	
	public void processMouseEvent(MouseEvent e) {
		int id=e.getID();
		int hit=hitTest(e.getPoint());

	/**
	 * give focus to the data base component on a click
	 */
		if (id==MouseEvent.MOUSE_CLICKED) this.requestFocus();
	/**
	 * For single mouse clicks on a row, pass up the event for normal handling so that selection changes.
	 * Double clicks on a row do nothing but edit the selected printer.
	 * Clicks on an edge are always passed up.
	 */
		if (hit==HIT_NONE) {
			super.processMouseEvent(e);
		} else if (hit==HIT_ON_ROW) {
			// A double click on a row never reaches the base class, so it edits without also
			// changing selection or expanding the node.
			if (e.getClickCount()==2) {
				if (id==MouseEvent.MOUSE_CLICKED) editSelection();
			} else super.processMouseEvent(e);
		} else if (hit==HIT_ON_EDGE) super.processMouseEvent(e);
	}

}

package com.dalvivik.pma.pdb;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
	 * PrinterTreeCellRenderer renders a PrinterTree object as text and icon.
 */
public class PrinterTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

	PrinterDataBase database;		// database back reference
	
	// constructor takes a PrinterDataBase parameter
	public PrinterTreeCellRenderer(PrinterDataBase hdb) {
		database = hdb;				// set database back reference
	}
	
	// returns the component used to paint the node
	public Component getTreeCellRendererComponent(
		JTree tree,						// tree object
		Object value,					// cell object
		boolean sel,					// is selected flag
		boolean expanded,				// is expanded flag
		boolean leaf,					// is leaf node flag
		int row,						// row position
		boolean focus) {				// has focus flag
		
		// Must run first: it sets text and selection colours, and its default icon is then
		// replaced.
		super.getTreeCellRendererComponent(
			tree, value, sel, expanded, leaf, row, focus);
		// Each node must be a PrinterTree, else the cast fails; icon follows type, active flag,
		// expansion and state.
		setIcon(database.treeImages.getIcon(((PrinterTree)value).getType(),
			((PrinterTree)value).active, expanded, ((PrinterTree)value).state));
		setBackgroundNonSelectionColor(tree.getBackground());
		
		return this;
	}
	
}

package com.dalvivik.pma.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a list of IconSource entries. Each entry holds a unique slot id in 0..maxEntries-1,
 * tracked in slotUsed. Items of any other type are never added.
 */
public class ListEditor extends JPanel
{

	// String resources
	protected MessageBundle strings =
		new MessageBundle('e', "com.dalvivik.pma.resources.ListEditor");


	// Supported action commands
	public static final String NEW_COMMAND			= "new";
	public static final String ADD_COMMAND			= "add";
	public static final String EDIT_COMMAND		= "edit";
	public static final String INSERT_COMMAND		= "insert";
	public static final String REMOVE_COMMAND		= "remove";
	public static final String UPDATE_COMMAND		= "update";
	public static final String CLEAR_COMMAND		= "clear";
	public static final String MOVE_UP_COMMAND	= "moveUp";
	public static final String MOVE_DOWN_COMMAND	= "moveDown";
	public static final String SORT_COMMAND		= "sort";

	// Supported parameter names
	public static final String ITEM_ADDED_EVENT	= "itemAdded";
	public static final String ITEM_REMOVED_EVENT= "itemRemoved";


	private DefaultListModel listModel = new DefaultListModel();
	JList list = new JList(listModel);
	private Vector listeners = new Vector();
	private boolean[] slotUsed;	// Keeps track of "slots" used

	// list of names of supported action commands
	private String[] actionNames = 
	{
		NEW_COMMAND, 
		ADD_COMMAND, 
		EDIT_COMMAND, 
		INSERT_COMMAND, 
		UPDATE_COMMAND, 
		REMOVE_COMMAND, 
		CLEAR_COMMAND, 
		MOVE_UP_COMMAND, 
		MOVE_DOWN_COMMAND
	};


	public ListEditor()
	{
		this(null, 256, null);
	}


	public ListEditor(int maxEntries)
	{
		this(null, maxEntries, null);
	}


	public ListEditor(Object[] items, int maxEntries)
	{
		this(items, maxEntries, null);
	}


	/**
	 * maxEntries fixes the slot range. A negative value makes the array allocation fail, and that
	 * failure is rethrown unchecked. Buttons must exist before setItems, because it looks up the
	 * Clear action registered in buildLayout.
	 */
	public ListEditor(Object[] items, int maxEntries, String[] actions)
	{
		try {

			// Keeps track of "slots" used
			slotUsed = new boolean[maxEntries];

			if(null != actions && actions.length > 0) {
				actionNames = actions;
			}
			// prepare GUI
			buildLayout();

			// Have the list display entries using the EntryCellRenderer object
			list.setCellRenderer(new EntryCellRenderer());

			// Add items to the list model
			setItems(items);

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}


	/**
	 * Register an ActionListener to hear about ListEditor events 
	 *
	 * @param l	ActionListener that will receive events from this ListEditor
	 */
	public void addActionListener(ActionListener l)
	{
		listeners.addElement(l);
	}


	/**
	 * Remove an ActionListener from this ListEditor.
	 *
	 * @param l	The ActionListener to remove
	 */
	public void removeActionListener(ActionListener l)
	{
		listeners.removeElement(l);
	}


	/**
	 * Returns number of items currently in list
	 */
	public int getItemCount()
	{
		return(listModel.getSize());
	}


	public Object[] getItems()
	{
		return(listModel.toArray());
	}


	/**
	 * Set all items in the list editor
	 *
	 * @param items	:	An array of items to add to list
	 */
	public void setItems(Object[] items)
	{

		// Erase the current list of items
		removeItems(listModel.toArray());

		// Load items into list
		if(null != items && items.length > 0) {
			for(int i = 0; i < items.length; i++) {
				addItem(items[i]);
			}
		} else {
			// Should disable "Clear" button if no items in list
			strings.getAction(CLEAR_COMMAND).setEnabled(false);
		}
	}


	/**
	 * Add an item to the list editor
	 *
	 * @param item	:	Item to add
	 */
	public void addItem(Object item)
	{
		// Appends and selects the new entry.
		insertItemAt(item, listModel.getSize());
	}


	/**
	 * Insert an item before the item currently selected in the list editor.
	 * If nothing is selected, the item is not added.
	 *
	 * @param item	:	Item to insert
	 */
	public void insertItem(Object item)
	{
		int index = list.getSelectedIndex();

		// Nothing selected?
		if(index < 0) {
			// If nothing is selected, do not add the item anywhere
			return;
		}

		insertItemAt(item, index);
	}


	public int getSelectedIndex()
	{
		return(list.getSelectedIndex());
	}


	/**
	 * The new item takes the old one's slot id. The slot stays marked used throughout, so no other
	 * entry can take it. Listeners get a removal followed by an addition. Items that are not
	 * IconSource are ignored.
	 */
	public void replaceSelectedItem(Object newItem)
	{
		// Exit if nothing is selected
		int index = list.getSelectedIndex();
		if(index < 0) {
			return;
		}

		// Only IconSource objects can be replaced
		if(newItem instanceof IconSource) {

			// Get the object to remove
			Object oldItem = listModel.getElementAt(index);
			int oldId = ((IconSource)oldItem).getCurrentId();

			// Remove the old object from the list, but don't free its "slot"
			listModel.removeElementAt(index);
			fireAction(ITEM_REMOVED_EVENT, oldItem);

			// Add the new object
			((IconSource)newItem).setCurrentId(oldId);
			listModel.insertElementAt(newItem, index);
			fireAction(ITEM_ADDED_EVENT, newItem);

			// Keep the new object selected
			list.setSelectedIndex(index);
		}
	}


	public boolean isSlotUsed(int idx)
	{
		// Out-of-range ids report false rather than throwing.
		if(idx >= 0 && idx < slotUsed.length) {
			return(slotUsed[idx]);
		} else {
			return(false);
		}
	}


	/**
	 * An id of -1 asks for the lowest free slot. When none is free, the id remains -1 and the item
	 * is rejected by the range check.
	 */
	private void insertItemAt(Object item, int index)
	{
		if((item instanceof IconSource)) {

			int id = ((IconSource)item).getCurrentId();

			// If the ID wasn't already set, find a "free slot"
			// and reserve it by setting the entry's current ID.
			if(-1 == id) {
				((IconSource)item).setCurrentId(findFreeSlot());
				id = ((IconSource)item).getCurrentId();
			}

			// Exit if the new slot value is invalid or is already reserved
			if((id < 0 || id >= slotUsed.length) || slotUsed[id]) {
				return;
			}

			// Mark new slot as used and add entry to list
			slotUsed[id] = true;
			listModel.insertElementAt(item, index);
			list.setSelectedIndex(index);

			// Notify interested listeners that a new item has been added
			fireAction(ITEM_ADDED_EVENT, item);
		}
	}


	private int findFreeSlot()
	{
		// Scan the "slot[]" array for the first 
		// (index) position not occupied (false)
		for(int i = 0; i < slotUsed.length; i++) {
			if(slotUsed[i] == false) {
				return(i);
			}
		}

		// Signal that there are no "free" slots
		return(-1);
	}




	/**
	 * Configure GUI
	 */
	private void buildLayout() throws Exception
	{
		// Buttons sit in column 1, one row each. The list spans 9 rows in column 0, matching the
		// nine default actions.
		this.setLayout(new GridBagLayout());

		TitledBorder title;
		title = BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), strings.getTitle(""));
		Insets insets = title.getBorderInsets(this);
		this.setBorder(title);

		// add buttons
		for(int idx = 0; idx < actionNames.length; idx++) {

			AbstractAction ob = new ButtonAction(this, actionNames[idx]);
			// Keyed by the action's name, which is the command string, so getAction(COMMAND) finds
			// it later.
			strings.putAction(ob.getValue("Name"), ob);

			JButton button = new JButton(ob);
			button.setText(strings.getString(actionNames[idx]));
			// An Action doesn't set the button's action command
			button.setActionCommand(actionNames[idx]);
			GridBagConstraints gbc = new GridBagConstraints(1, idx + 0, 1, 1, 
																		 0.0, 0.0, 
																		 GridBagConstraints.NORTH, 
																		 GridBagConstraints.HORIZONTAL, 
																		 new Insets(0, 0, 5, 5), 0, 0);
			this.add(button, gbc);
		}

		add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 9, 
			1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
			new Insets(0, 5, 5, 5), 0, 0));

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev)
			{
				// Skips intermediate events while a selection is still being dragged.
				if(!ev.getValueIsAdjusting()) {
					updateButtonStates();
				}
			}
		});

		listModel.addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent ev)
			{
				// Do nothing
			}
			public void intervalAdded(ListDataEvent ev)
			{
				// Should enable "Clear" button
				strings.getAction(CLEAR_COMMAND).setEnabled(true);
			}
			public void intervalRemoved(ListDataEvent ev)
			{
				// Should disable "Clear" button if list is empty
				strings.getAction(CLEAR_COMMAND).setEnabled(listModel.size() > 0);
			}
		});

		list.addMouseListener(new MClosure3(this));

		list.addKeyListener(new MClosure4(this));

		updateButtonStates();
	}


	/**
	 * Without a selection the index array is empty. idx[0] is read only after the exactly-one
	 * check, which && evaluates first.
	 */
	private void updateButtonStates()
	{
		boolean enabled;

		int[] idx = list.getSelectedIndices();	// indices of all selected entries

		// are any items currently selected?
		enabled = (idx.length > 0);

		boolean flag = (idx.length == 1);

		// "Edit" button should be enabled only if one item is selected
		strings.getAction(EDIT_COMMAND).setEnabled(flag);

		// "Insert" button should be enabled only if one item is selected
		strings.getAction(INSERT_COMMAND).setEnabled(flag);

		// "Remove" button should be enabled as long as at least one item 
		// is selected
		strings.getAction(REMOVE_COMMAND).setEnabled(enabled);

		// "Update" button should be enabled as long as exactly one item 
		// is selected
		strings.getAction(UPDATE_COMMAND).setEnabled(
			idx.length == 1);

		// Update the "Move Up" & "Move Down" button as well
		strings.getAction(MOVE_UP_COMMAND).setEnabled(
			flag && idx[0] > 0);

		strings.getAction(MOVE_DOWN_COMMAND).setEnabled(
			flag && idx[0] < listModel.size() - 1);
	}


	/**
	 * Items not in the list are ignored. Those present must be IconSource. The selection moves to
	 * the same position, clamped to the new end: a saved index 4 with 3 entries left selects 2.
	 */
	public void removeItems(Object[] items)
	{
		// Ensure sane parameter
		if(null == items || 0 == items.length) {
			return;
		}

		// Remember the first selected index
		int savedSelectedIndex = list.getSelectedIndex();

		// Remove one or more objects from the list, starting with the "tail"
		// of the selection list
		for(int i = (items.length - 1); i >= 0; i--) {
			if(listModel.indexOf(items[i]) != -1) {
				// The item to remove must be an IconSource, so cast it...
				IconSource ob = (IconSource) items[i];
				listModel.removeElement(ob);

				// Mark the slot previously used by the object as free
				slotUsed[ob.getCurrentId()] = false;

				// Notify interested listeners that an item has been removed
				fireAction(ITEM_REMOVED_EVENT, ob);
			}
		}

		// Make the next line selected after the delete (if one exists)
		int numEntries = listModel.size();

		if(savedSelectedIndex != -1 && numEntries > 0) {
			list.setSelectedIndex(Math.min(savedSelectedIndex, 
				numEntries - 1));
		}
	}


	/**
	 * Reorders only: slot ids stay the same, and no item events are fired.
	 */
	final void moveSelectedUp()
	{
		// Ensure there is a selection to move up
		int idx = list.getSelectedIndex();
		if(idx <= 0) {
			// Nothing is selected or is already at the top position
			return;
		}

		// Get currently selected object and remove from list
		Object ob = listModel.getElementAt(idx);
		listModel.removeElementAt(idx);

		// Reinsert the element at a "lower" index and reselect it
		listModel.insertElementAt(ob, idx - 1);
		list.setSelectedIndex(idx - 1);
	}


	final void moveSelectedDown()
	{
		// Ensure there is an item selection to move down
		int idx = list.getSelectedIndex();
		if(idx == -1 || idx >= (listModel.size() - 1)) {
			// Nothing is selected or is already at the bottom position
			return;
		}

		// Get currently selected object and remove from list
		Object ob = listModel.getElementAt(idx);
		listModel.removeElementAt(idx);

		// Reinsert the element at a "higher" index and reselect it
		listModel.insertElementAt(ob, idx + 1);
		list.setSelectedIndex(idx + 1);
	}


	/*
	 * Notify all registered listeners of an event.
	 *
	 * @param	command	:	A String describing an event (i.e. "Add")
	 *	@param	ob			:	The Object that generated the event and needs 
	 *								to be set as the Event "source"
	 */
	private void fireAction(String command, Object ob)
	{
		// Create an event to fire off to listeners
		ActionEvent ae;
		if(ob == null) {
			ae = new ActionEvent((Object) this, 0, command);
		} else {
			ae = new ActionEvent((Object) ob, 0, command);
		}

		// Fire off the event to each listener in the list
		Object[] ol = listeners.toArray();
		for(int i = 0; i < ol.length; i++) {
			if(ol[i] instanceof ActionListener) {
				((ActionListener) ol[i]).actionPerformed(ae);
			}
		}
	}


	/**
	 * Action routine for main button panel. 
	 */
	static class ButtonAction extends AbstractAction
	{
		private final ListEditor editor;

		public ButtonAction(ListEditor ed, String cmd)
		{
			super(cmd);
			this.editor = ed;
		}

		/**
		 * Clear, Remove, Update and Edit only report to listeners; this action does not change the
		 * list for them. Only the move commands act directly.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			String name = getValue("Name").toString();

			if(name.equals(CLEAR_COMMAND)) {

				// Notify any registered listeners with all items in the list
				editor.fireAction(name, editor.listModel.toArray());

			} else if(name.equals(REMOVE_COMMAND)) {

				// Several items may be removed at once, so pass all selected values
				editor.fireAction(name, 
					editor.list.getSelectedValues());
			} else if(name.equals(UPDATE_COMMAND)) {

				// Pass the currently selected object
				editor.fireAction(name, editor.list.getSelectedValue());

			} else if(name.equals(MOVE_UP_COMMAND)) {
				editor.moveSelectedUp();
			} else if(name.equals(MOVE_DOWN_COMMAND)) {
				editor.moveSelectedDown();
			} else if(name.equals(EDIT_COMMAND)) {
				editor.fireAction(name, editor.list.getSelectedValue());
			} else {

				// Other commands use the editor itself as the event source
				editor.fireAction(name, (Object) null);
			}
		}
	}
}

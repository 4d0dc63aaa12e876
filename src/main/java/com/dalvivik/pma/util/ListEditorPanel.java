package com.dalvivik.pma.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * This is a list editor component consisting of a JList setup with some command
 * buttons suitable for editing the contents of a list such as adding new items,
 * editing, removing, etc.
 */
public class ListEditorPanel extends JPanel {

	protected ResourceUiFactory uiFactory;
	public static final String ACTION_NEW = "new";
	public static final String ACTION_ADD = "add";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_INSERT = "insert";
	public static final String ACTION_REMOVE = "remove";
	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_CLEAR = "clear";
	public static final String ACTION_MOVE_UP = "moveUp";
	public static final String ACTION_MOVE_DOWN = "moveDown";
	public static final String ACTION_SORT = "sort";
	public static final String EVENT_ITEM_ADDED = "itemAdded";
	public static final String EVENT_ITEM_REMOVED = "itemRemoved";
	public static final String EVENT_ITEM_REJECTED = "itemRejected";
	public static final String ERROR_LIST_FULL = "LIST_FULL";
	public static final String ERROR_ITEM_IN_USE = "ITEM_IN_USE";

	/**
	 * Backing model for the list. The ID slot table inUse is kept separately and must stay in step
	 * with it: every item held here has its ID marked in inUse.
	 */
	private DefaultListModel items = new DefaultListModel();
	private JList list = new JList(items);
	private Vector listeners = new Vector();
	/**
	 * Indexed by item ID. Its length is maxSize, so valid IDs run from 0 to maxSize - 1.
	 */
	private boolean inUse[];
	public String errorMessage = "";

	private String buttonNames[] = {
	    ACTION_NEW, ACTION_ADD, ACTION_EDIT, ACTION_INSERT,
		ACTION_UPDATE, ACTION_REMOVE, ACTION_CLEAR,
		ACTION_MOVE_UP, ACTION_MOVE_DOWN
		};

	//-------------------------------------------------------------------------

	public ListEditorPanel() {
		// Allows 256 ID slots and uses the default button set.
		this(null, 256, null);
	}

	public ListEditorPanel(int maxSize) {
		this(null, maxSize, null);
	}

	public ListEditorPanel(Object items[], int maxSize) {
		this(items, maxSize, null);
	}

	public ListEditorPanel(Object items[], int maxSize, String actionNames[]) {
		uiFactory = new ResourceUiFactory(
			'e', "com.dalvivik.pma.resources.ListEditor");
		// Any exception while building the panel is rethrown unchecked, so a failed setup is
		// reported to the caller.
		try {
			inUse = new boolean[maxSize];
			if (actionNames != null && actionNames.length > 0)
				buttonNames = actionNames;

			buildUi();
			list.setCellRenderer(new IconCellRenderer());
			// Runs after buildUi because setItems uses the CLEAR action, which buildUi registers
			// with uiFactory.
			setItems(items);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.removeElement(listener);
	}

	public int getItemCount() {
		return items.getSize();
	}

	public Object[] getItems() {
		return items.toArray();
	}

	public void setItems(Object items[]) {
		// Clears through removeItems so each old ID is freed and EVENT_ITEM_REMOVED fires for each
		// old item.
		removeItems(this.items.toArray());
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++)
				addItem(items[i]);
		} else {
			// An empty or null array adds nothing, so intervalAdded never fires and the CLEAR
			// button is switched off here instead.
			uiFactory.getAction(ACTION_CLEAR).setEnabled(false);
		}
	}

	public void addItem(Object item) {
		insertItem(item, this.items.getSize());
	}

	public void insertItemAtSelection(Object item) {
		// Does nothing when nothing is selected.
		int index = list.getSelectedIndex();
		if (index >= 0)
			insertItem(item, index);
	}

	/**
	 * Returns the index of the currently selected item.
	 */
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	/**
	 * Replaces sthe currently selected item with a new one, updating ID
	 * references and throwing all the right events. It's your responsibility to
	 * be editing only something that's actually there.
	 */
	public void replaceSelectedItem(Object item) {
		int index = list.getSelectedIndex();
		// Only IconSource items are accepted. Anything else is ignored silently, with no reject
		// event.
		if (index >= 0 && item instanceof IconSource) {
			// Get rid of old one and all its ID's
			IconSource old = (IconSource)items.getElementAt(index);
			// The old item's ID is kept and given to the new item, so the slot in inUse stays
			// marked and needs no update.
			int id = old.getId();
			items.removeElementAt(index);
			// Listeners see the removal before the insert, the same order that a remove followed
			// by an add would give.
			fireActionEvent(EVENT_ITEM_REMOVED, old);

			// Edit item
			((IconSource)item).setMaxId(id);

			// What hopefully goes in its place
			items.insertElementAt(item, index);
			fireActionEvent(EVENT_ITEM_ADDED, item);
			list.setSelectedIndex(index);
		}
	}

	public boolean isSlotInUse(int id) {
		// Out-of-range IDs, including -1, report as not in use instead of throwing.
		return (id >= 0 && id < inUse.length) ? inUse[id] : false;
	}

	//-------------------------------------------------------------------------

	/** Insert an item at the specified point */
	private void insertItem(Object item, int index) {
		// Adds a single item. Each rejection sets errorMessage and fires EVENT_ITEM_REJECTED
		// instead of throwing.
		if (item instanceof IconSource) {
			IconSource newItem = (IconSource) item;
			int id = newItem.getId();

			// No ID assigned yet, take the first free slot
			if (id == -1) {
				// findFreeSlot returns -1 when the table is full, so a full list falls through to
				// the range check below and is rejected as LIST_FULL.
				newItem.setMaxId(findFreeSlot());
				id = newItem.getId();
			}

			if (id < 0 || id >= inUse.length) {
				errorMessage = ERROR_LIST_FULL;
				fireActionEvent(EVENT_ITEM_REJECTED, item);
				return;
			}

			if (inUse[id]) {
				errorMessage = ERROR_ITEM_IN_USE;
				fireActionEvent(EVENT_ITEM_REJECTED, item);
				return;
			}

			// The slot is marked only after both checks pass, so a rejected item never takes up an
			// ID.
			inUse[id] = true;
			this.items.insertElementAt(item, index);
			// The selection is set before the added event fires, so listeners can read the new
			// selection.
			list.setSelectedIndex(index);
			fireActionEvent(EVENT_ITEM_ADDED, item);
		} else {
			errorMessage = "Item must be of type ListItemIdentifier.";
			fireActionEvent(EVENT_ITEM_REJECTED, item);
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * Locates a free slot for a new item to be added.
	 * @return The index of the free slot, or -1 if there are no more free
	 *      slots.
	 */
	private int findFreeSlot() {
		for (int i = 0; i < inUse.length; i++) {
			if (!inUse[i])
			   return i;
		}

		return -1;
	}

	//-------------------------------------------------------------------------

	private void buildUi() throws Exception {
		this.setLayout(new GridBagLayout());
        TitledBorder border = BorderFactory.createTitledBorder(
        	BorderFactory.createEtchedBorder(),
        	uiFactory.getTitle(""));
        // The return value is not used.
        border.getBorderInsets(this);
        this.setBorder(border);

        // Build the buttons
        for (int i = 0; i < buttonNames.length; i++) {
	        AbstractAction action = new ListAction(buttonNames[i]);
			// Registers each action under its command name. updateButtonStates and the data
			// listener look actions up by that name.
			uiFactory.putAction(action.getValue("Name"), action);
			JButton button = new JButton(action);
			button.setText(uiFactory.getLabel(buttonNames[i]));
			button.setActionCommand(buttonNames[i]);
			// Buttons stack down column 1, one row each. The list below spans rows 0 to 8, which
			// matches the nine default buttons.
			this.add(button, new GridBagConstraints(
				1, 0 + i, 1, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 5), 0, 0));
		}

		// Setup scrolling list
		this.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 9,
			1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	    	new Insets(0, 5, 5, 5), 0, 0));

        // Add listeners
        list.addListSelectionListener(new ListSelectionListener() {
	        public void valueChanged(ListSelectionEvent event) {
				// Skips the intermediate events of a drag-selection and updates only once the
				// selection settles.
				if (!event.getValueIsAdjusting())
	        		updateButtonStates();
			}
        });

        items.addListDataListener(new ListDataListener() {
	        public void contentsChanged(ListDataEvent event) {}
	    	public void intervalAdded(ListDataEvent event) {
				uiFactory.getAction(ACTION_CLEAR).setEnabled(true);
			}
			public void intervalRemoved(ListDataEvent event) {
				// CLEAR stays enabled while any item remains.
				uiFactory.getAction(ACTION_CLEAR).setEnabled(items.size() > 0);
			}
		});

		list.addMouseListener(new MouseAdapter() {
	    	public void mouseClicked(MouseEvent e) {
				int modifiers = e.getModifiers();
				// Counts only a left-button double-click as an edit request.
				boolean single = (modifiers & MouseEvent.BUTTON1_MASK) > 0;
				if (single && e.getClickCount() > 1) {
					fireActionEvent(ACTION_EDIT, list.getSelectedValue());
				}
			}
		});

		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Ctrl+Up and Ctrl+Down reorder the list directly. Enter and Delete only notify
				// listeners, and Enter is consumed so it does not reach the list's own bindings.
				if (e.isControlDown()) {
					switch(e.getKeyCode()) {
						case KeyEvent.VK_UP:
							moveSelectedUp();
							break;
						case KeyEvent.VK_DOWN:
							moveSelectedDown();
							break;
					}
				} else if (!e.isShiftDown() && !e.isAltDown()) {
					switch(e.getKeyCode()) {
						case KeyEvent.VK_ENTER:
							fireActionEvent(ACTION_EDIT, list.getSelectedValue());
							e.consume();
							break;
						case KeyEvent.VK_DELETE:
							fireActionEvent(ACTION_REMOVE, list.getSelectedValues());
							break;
					}
				}
			}
		});
        // Sets the starting button states, with nothing selected, before the panel is shown.
        updateButtonStates();
	}

	/** 
	 * Adjust button enabled states to reflect current selection from
	 * list box.
	 */
	private void updateButtonStates() {
		// EDIT, INSERT, UPDATE and the move actions need exactly one selected item. REMOVE works
		// on any non-empty selection.
		int selected[] = list.getSelectedIndices();
		boolean itemSelected = selected.length > 0;
		boolean oneSelected = selected.length == 1;
		uiFactory.getAction(ACTION_EDIT).setEnabled(oneSelected);
		uiFactory.getAction(ACTION_INSERT).setEnabled(oneSelected);
		uiFactory.getAction(ACTION_REMOVE).setEnabled(itemSelected);
		uiFactory.getAction(ACTION_UPDATE).setEnabled(selected.length == 1);
		uiFactory.getAction(ACTION_MOVE_UP).setEnabled(
			oneSelected && selected[0] > 0);
		uiFactory.getAction(ACTION_MOVE_DOWN).setEnabled(
			oneSelected && selected[0] < items.size() - 1);
	}

	/**
	 * Removes objects from the internal list, also frees up their IDs and
	 * fires the proper events up to the listeners.
	 */
	public void removeItems(Object selected[]) {
		// Items must be IconSource with an ID inside inUse; anything else throws here.
		if (selected == null || selected.length == 0)
			return;

		// This will restore a selection so the user can keep removing more
		// items quickly.
		int fallback = list.getSelectedIndex();

		// Objects not in the model are skipped. Each removed item frees its ID slot and fires
		// EVENT_ITEM_REMOVED.
		for (int i = selected.length - 1; i >= 0; i--) {
			if (items.indexOf(selected[i]) != -1) {
				IconSource item = (IconSource)selected[i];
				items.removeElement(item);
				inUse[item.getId()] = false;
				fireActionEvent(EVENT_ITEM_REMOVED, item);
			}
		}

		// Restore selection
		int count = items.size();
		if (fallback != -1 && count > 0) {
			// Clamped to the new end of the list. For example, a fallback of 4 with 3 items left
			// selects index 2.
			list.setSelectedIndex(Math.min(fallback, count - 1));
		}
	}

	/**
	 * Moves the selected item up one based on what's selected in the list.
	 */
	private void moveSelectedUp() {
		int selected = list.getSelectedIndex();
		if (selected > 0) {
			Object o = items.getElementAt(selected);
			// Done as remove then insert at the new position, so list data events fire for both
			// steps.
			items.removeElementAt(selected);
			items.insertElementAt(o, selected - 1);
			list.setSelectedIndex(selected - 1);
		}
	}

	/**
	 * Moves the selected item down one based on what's selected in the list.
	 */
	private void moveSelectedDown() {
		int selected = list.getSelectedIndex();
		if (selected != -1 && selected < items.size() - 1) {
			Object o = items.getElementAt(selected);
			items.removeElementAt(selected);
			items.insertElementAt(o, selected + 1);
			list.setSelectedIndex(selected + 1);
		}
	}

	/** Fire an action event up to all listeners */
	private void fireActionEvent(String command, Object data) {
		// When data is null the panel itself is the event source; otherwise the item, or the array
		// of items, is.
		ActionEvent event = new ActionEvent(data == null ? this : data,
			0, command);
		// Iterates over a snapshot, so listeners may add or remove listeners while an event is
		// being delivered.
		Object targets[] = listeners.toArray();
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] instanceof ActionListener)
				((ActionListener)targets[i]).actionPerformed(event);
		}
	}

	/**
	 * Handles any actions needed for the set of editor buttons, producing all
	 * the right events.
	 */
	class ListAction extends AbstractAction {
		public ListAction(String id) {
			super(id);
		}

		public void actionPerformed(ActionEvent event) {
			// The command is the action's Name, so a caller-supplied action name that matches none
			// of the cases is forwarded with no data.
			String command = this.getValue("Name").toString();
			if (command.equals(ACTION_CLEAR)) {
				// CLEAR and REMOVE only notify listeners. Listeners are expected to call setItems
				// or removeItems to actually change the list.
				fireActionEvent(command, items.toArray());
			} else if (command.equals(ACTION_UPDATE)) {
				fireActionEvent(command, list.getSelectedValue());
			} else if (command.equals(ACTION_REMOVE)) {
				fireActionEvent(command, list.getSelectedValues());
			} else if (command.equals(ACTION_MOVE_UP)) {
				moveSelectedUp();
			} else if (command.equals(ACTION_MOVE_DOWN)) {
				moveSelectedDown();
			} else if (command.equals(ACTION_EDIT)) {
				fireActionEvent(command, list.getSelectedValue());
			} else {
				fireActionEvent(command, null);
			}
		}
	}
}

package com.dalvivik.pma.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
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
 * Panel for adding, editing and removing <i>IconSource</i> objects, each of which
 * takes one of a fixed number of slots.                                  <p>
 */
public class ListEditor extends JPanel {

    /**
     * Button lookups through strings.getButton depend on each action being registered here under
     * its name in buildLayout.
     */
    protected MessageBundle strings = new MessageBundle('e', "com.dalvivik.pma.resources.ListEditor");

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

    /**
     * Event triggered whenever an item is added via any method. The generated
     * {@link ActionEvent} has the item added as its source. <p>
     */
    public static final String EVENT_ITEM_ADDED = "itemAdded";
    public static final String EVENT_ITEM_REMOVED = "itemRemoved";

    /**
     * Both the visible order and the slot bookkeeping are kept here, and usedSlots must stay in
     * step with it.
     */
    private DefaultListModel items = new DefaultListModel();
    JList list = new JList(items);

    private Vector listeners = new Vector();

    /**
     * One flag per slot id; an item's id indexes this array, so ids run from 0 to slots-1.
     */
    private boolean[] usedSlots;
    private String[] buttonNames = {
        ACTION_NEW, ACTION_ADD, ACTION_EDIT, ACTION_INSERT, ACTION_UPDATE,
        ACTION_REMOVE, ACTION_CLEAR, ACTION_MOVE_UP, ACTION_MOVE_DOWN
    };

    /** Creates an empty list with 256 slots and the standard button set */
    public ListEditor() {
        this(null, 256, null);
    }

    /** Creates an empty list with a given number of slots and the standard button set */
    public ListEditor(int maxSlots) {
        this(null, maxSlots, null);
    }

    /** Creates a list with *slots* number of slots containing the provided objects */
    public ListEditor(Object[] items, int slots) {
        this(items, slots, null);
    }

    /**
     * Creates a list with *slots* number of slots containing the provided objects.
     * <i>buttonNames</i> contains strings with valid {@link ActionEvent} commands
     * defined in this class (ACTION_*), allowing to prune and/or reorder the button
     * list. Passing a <i>null</i> or empty array will instantiate the default button
     * set.                                                     <p>
     */
    public ListEditor(Object[] items, int slots, String[] buttonNames) {
        try {
            // Allocated before setItems, which marks slots through this array; a negative slot
            // count throws and is swallowed below, leaving an empty panel.
            usedSlots = new boolean[slots];
            if ((buttonNames != null) && (buttonNames.length > 0))
                this.buttonNames = buttonNames;
            // Layout registers the buttons first, so setItems can reach the clear button through
            // strings.
            buildLayout();
            list.setCellRenderer( new ControlCharCellRenderer() );
            setItems(items);
        }
        catch(Exception e) {}
    }

    /** Adds a listener for receiving events from the list controls */
    public void addActionListener(ActionListener l) { listeners.addElement(l); }

    /** Removes a listener */
    public void removeActionListener(ActionListener l) { listeners.removeElement(l); }

    /** Returns the actual number of items in the list */
    public int getItemCount() { return items.getSize(); }

    /** Returns all items in the list as a <i>Object[]</i> array */
    public Object[] getItems() { return items.toArray(); }

    /** Removes all list items and populates it with the given array */
    public void setItems(Object[] array) {
        // Removing the old items first frees their slots, so the new items can reuse the same ids.
        removeItems( items.toArray() );
        if((array != null) && (array.length > 0)) {
            for( int i=0; i < array.length; i++ )
                addItem( array[i] );
        }
        else {
            // With no items added, no intervalAdded event arrives to set the clear button, so it
            // is disabled here.
            setButtonEnabled(ACTION_CLEAR, false);
        }
    }

    /** Adds one item at the end of the list, giving it the first free slot if it has none */
    public void addItem(Object item) { insertItemAt(item , items.getSize()); }

    /** Inserts one item in the position currently selected in the list */
    public void insertItemAtSelection(Object item) {
        // With no selection (-1) nothing is inserted and no event is fired.
        int selectedIndex = list.getSelectedIndex();
        if (selectedIndex >= 0) 
            insertItemAt(item , selectedIndex);
    }
    public int getSelectedIndex() {
    	return (list.getSelectedIndex());
    }
    
    /** Replaces one item in the position currently selected in the list */
    public void replaceSelectedItem(Object item) {
        int selectedIndex = list.getSelectedIndex();
        // Only an IconSource replacement is accepted; any other object is silently ignored.
        if (selectedIndex >= 0) {          	
        	if(item instanceof IconSource) {
        		IconSource itemOld = (IconSource)items.getElementAt(selectedIndex);
        		// The new item takes over the old slot id, so usedSlots stays unchanged and no
        		// slot is freed or claimed.
        		int preservedId = itemOld.getId();
        		items.removeElementAt(selectedIndex);
        		fireAction(ListEditor.EVENT_ITEM_REMOVED, itemOld);
        		((IconSource)item).setId(preservedId);
        		items.insertElementAt(item, selectedIndex);
        		fireAction(ListEditor.EVENT_ITEM_ADDED, item);
        		list.setSelectedIndex(selectedIndex);	        			
        	}        		
        } 
    }
    
    /** Checks if a given slot is used or not */
    public boolean isSlotUsed(int slot) {
        // Out-of-range slots report as free instead of throwing.
        return ((slot >= 0) && (slot < usedSlots.length)) ? usedSlots[slot] : false;
    }
    
    /**
     * Items that are not an IconSource, lack a free slot or ask for a taken or out-of-range id are
     * dropped without an event.
     */
    private void insertItemAt(Object item , int position) {
        if(item instanceof IconSource) {
            IconSource icon = (IconSource) item;
            int preferredId = icon.getId();
            // -1 marks an item without a slot yet
            if(preferredId == -1) {
                // When every slot is taken findFreeSlot returns -1, which then fails the range
                // check below.
                icon.setId( findFreeSlot() );
                preferredId = icon.getId();
            }
            if ((preferredId >= 0) && (preferredId < usedSlots.length) && (!usedSlots[preferredId])) {
                usedSlots[preferredId] = true;
                items.insertElementAt(item , position);
                list.setSelectedIndex(position);
                fireAction(EVENT_ITEM_ADDED, item);
            }
        }
    }

    /** Obtains the first empty slot in the list, wherever it may be */
    private int findFreeSlot() {
        // The first free slot is returned, so after removals ids are reused from the lowest free
        // one, e.g. with slots 0..3 used and slot 1 freed, the next item gets 1.
        int result = -1;
        for( int i=0; i < usedSlots.length; i++ )
            if (!usedSlots[i]) {
                result = i;
                break;
            }
        return result;
    }

    private void buildLayout() throws Exception {
        this.setLayout(new GridBagLayout());

        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder() , strings.getTitle(""));
        // The returned insets are not used.
        border.getBorderInsets(this);
        this.setBorder(border);

        for(int i=0; i < buttonNames.length; i++) {
            AbstractAction action = new ListEditorAction(this, buttonNames[i]);
            // Registration under the action name is what later makes strings.getButton(name)
            // return this button.
            strings.register(action.getValue(Action.NAME), action);
            JButton button = new JButton(action);
            button.setText( strings.getString(buttonNames[i]) );
            button.setActionCommand(buttonNames[i]);
            // Buttons stack in column 1, one row each, in buttonNames order.
            this.add(button,
                  new GridBagConstraints(1, 0+i, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                  new Insets(0, 0, 5, 5), 0, 0));
        }

        // The list spans rows 0 to 8 next to the nine default buttons and takes all spare space.
        this.add(new JScrollPane(list),
                new GridBagConstraints(0, 0, 1, 9, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        list.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection change updates the buttons, not each step of a drag.
                if (!e.getValueIsAdjusting()) updateButtonStates();
            }
        });

        items.addListDataListener( new ListDataListener() {
            public void contentsChanged(ListDataEvent e) {}
            // Any addition makes the list non-empty, so clear becomes available.
            public void intervalAdded(ListDataEvent e) {
                setButtonEnabled(ACTION_CLEAR, true);
            }
            public void intervalRemoved(ListDataEvent e) {
                setButtonEnabled(ACTION_CLEAR, items.size() > 0);
            }
        });

        list.addMouseListener( new ListEditorMouseAdapter(this) );
        list.addKeyListener( new ListEditorKeyAdapter(this) );

        // Sets the initial states while the list is still empty.
        updateButtonStates();
    }
    
    /**
     * Buttons left out of a pruned button set are skipped.
     */
    private void setButtonEnabled(String name, boolean enabled) {
        if (strings.getButton(name) != null)
            strings.getButton(name).setEnabled(enabled);
    }

    /**
     * Button names not registered in buildLayout are skipped.
     */
    private void updateButtonStates() {
        int[] selectedIndices = list.getSelectedIndices();
        boolean hasSelection = (selectedIndices.length > 0);
        boolean singleSelection = (selectedIndices.length == 1);

        setButtonEnabled(ACTION_EDIT, singleSelection);
        setButtonEnabled(ACTION_INSERT, singleSelection);
        setButtonEnabled(ACTION_REMOVE, hasSelection);
        setButtonEnabled(ACTION_UPDATE, selectedIndices.length == 1);
        // Both moves are short-circuited when the selection is not single, so selectedIndices[0]
        // is never read on an empty selection.
        setButtonEnabled(ACTION_MOVE_UP, singleSelection && (selectedIndices[0] > 0));
        setButtonEnabled(ACTION_MOVE_DOWN, singleSelection && (selectedIndices[0] < items.size()-1));
    }

    /**
     * Removes the given items from the list, and leaves its slot available.
     */
    public void removeItems(Object[] item) {
        // A null or empty array does nothing, and the selection stays as it was.
        if ((item == null) || (item.length == 0)) return;

        int preferredSelection = list.getSelectedIndex();
        // Items missing from the list are skipped, so duplicates or stale entries do not free
        // slots twice.
        for (int i = item.length-1; i >= 0; i--) {
            if (items.indexOf(item[i]) != -1) {
                // A non-IconSource item that is in the list makes this cast throw.
                IconSource removed = (IconSource) item[i];
                items.removeElement(removed);
                usedSlots [ removed.getId() ] = false;
                fireAction(EVENT_ITEM_REMOVED, removed);
            }
        }

        int listSize = items.size();
        // Keeps the selection near where it was, clamped to the last item; e.g. with index 4
        // selected and 3 items left, index 2 is selected.
        if ((preferredSelection != -1) && (listSize > 0))
            list.setSelectedIndex(Math.min(preferredSelection, listSize-1) );
    }

    /** Only for internal use by {@link ListEditorAction} and {@link ListEditorKeyAdapter} */
    final void moveSelectedUp() {
        // Moves change only the order; slot ids and usedSlots stay untouched and no event is
        // fired.
        int selectedIndex = list.getSelectedIndex();

        if (selectedIndex > 0) {
            Object selectedItem = (Object) items.getElementAt(selectedIndex);
            items.removeElementAt(selectedIndex);
            items.insertElementAt(selectedItem , selectedIndex - 1);
            list.setSelectedIndex(selectedIndex - 1);
        }
    }
    
    /** Only for internal use by {@link ListEditorAction} and {@link ListEditorKeyAdapter} */
    final void moveSelectedDown() {
        int selectedIndex = list.getSelectedIndex();

        // The last item and an empty selection are both left in place.
        if ((selectedIndex != -1) && (selectedIndex < items.size() - 1)) {
            Object selectedItem = (Object) items.getElementAt(selectedIndex);
            items.removeElementAt(selectedIndex);
            items.insertElementAt(selectedItem , selectedIndex + 1);
            list.setSelectedIndex(selectedIndex + 1);
        }
    }

    /** Packs the parameters in a <i>ActionEvent</i> and propagates it to all listeners */
    void fireAction(String command, Object param) {
        // With no item as the payload the editor itself is the source, as ActionEvent needs a
        // source.
        ActionEvent event = new ActionEvent((param == null) ? (Object)this : param , 0, command);
        // Listeners are iterated over a snapshot, so a listener may add or remove listeners during
        // delivery.
        Object[] samples = listeners.toArray();
        for(int i=0; i < samples.length; i++) {
            if (samples[i] instanceof ActionListener)
                ((ActionListener)samples[i]).actionPerformed(event);
        }
    }

    /**
     * Action processor class for the editor's buttons. Moving items up and down is done
     * here; all other commands are forwarded to the listeners, with the affected items
     * as the event source where there are any, else the ListEditor itself.
     */
     
    static class ListEditorAction extends AbstractAction {
       
        private final ListEditor editor;

        public ListEditorAction(ListEditor editor, String name) {
            super(name);
            this.editor = editor;
        }

        /**
         * The add, insert and editor commands only notify listeners; the changes themselves are
         * left to them.
         */
        public void actionPerformed(ActionEvent e) {
            String name = this.getValue(Action.NAME).toString();
            if (name.equals(ACTION_CLEAR)) {
                editor.fireAction(name, editor.items.toArray());
            }
            else if (name.equals(ACTION_UPDATE)) {
                editor.fireAction(name, editor.list.getSelectedValue());
            }
            else if (name.equals(ACTION_REMOVE)) {
                // Removal is only requested here; the listeners are expected to call removeItems.
                editor.fireAction(name, editor.list.getSelectedValues());
            }
            else if(name.equals(ACTION_MOVE_UP)) {
                editor.moveSelectedUp();
            }
            else if(name.equals(ACTION_MOVE_DOWN)) {
                editor.moveSelectedDown();
            }
            else if(name.equals(ACTION_EDIT)) {
                editor.fireAction(name, editor.list.getSelectedValue());
            }
            else
                editor.fireAction(name, null);
        }
    }
}

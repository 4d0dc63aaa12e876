/*
 * Swing panel that shows a list of ListItemIdentifier items beside a column of action buttons and
 * reports what the user asks for through ActionEvents. Most buttons, double-click, Enter and
 * Delete only notify the registered ActionListeners, with the action name as the command and the
 * affected item or items as the source. Callers then change the list through addItem, insertItem,
 * updateItem and removeItems. Those methods keep the idInUse table in step with the model, so each
 * stored item holds a distinct id below maxObjects. Moving an item up or down is done inside the
 * panel, and listeners installed in jbInit recompute which buttons are enabled from the selection
 * and the model size.
 */
package com.dalvivik.pma.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class ListEditor extends JPanel
{
   /**
    * Supplies the title, button labels and the action registry; setActionEnabled looks actions up
    * here by name.
    */
   protected ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.ListEditor");

   // list editor actions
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
    * The three ITEM_ actions are sent by the editor itself when the model changes or an insert is
    * refused, not by buttons.
    */
   public static final String ACTION_ITEM_ADDED = "itemAdded";
   public static final String ACTION_ITEM_REMOVED = "itemRemoved";
   public static final String ACTION_ITEM_REJECTED = "itemRejected";

   // list editor cause messages
   public static final String CAUSE_LIST_FULL = "LIST_FULL";
   /**
    * A CAUSE value is placed in message just before an ACTION_ITEM_REJECTED notification so
    * listeners can read why the item was refused.
    */
   public static final String CAUSE_ITEM_IN_USE = "ITEM_IN_USE";

   private DefaultListModel model = new DefaultListModel();
   JList itemList = new JList(model);
   private Vector actionListeners = new Vector();
   /**
    * Indexed by item id and true while an item with that id is in the model. Its length, set from
    * maxObjects, is the capacity of the list.
    */
   private boolean[] idInUse;
   /**
    * Holds the reason for the most recent rejection. It is not reset on success, so it is
    * meaningful only while handling ACTION_ITEM_REJECTED.
    */
   public String message = "";

   /**
    * Default buttons, one per key, laid out top to bottom in this order. A non-empty actions array
    * passed to the constructor replaces them.
    */
   private String[] actionKeys = {
      ACTION_NEW, ACTION_ADD, ACTION_EDIT, ACTION_INSERT, ACTION_UPDATE, ACTION_REMOVE, ACTION_CLEAR, ACTION_MOVE_UP, ACTION_MOVE_DOWN };


   public ListEditor()
   {
      // Default capacity of 256 ids, from 0 to 255.
      this(null, 256, null);
   }


   public ListEditor(int maxObjects)
   {
      this(null, maxObjects, null);
   }


   public ListEditor(Object[] listData, int maxObjects)
   {
      this(listData, maxObjects, null);
   }


   /**
    * actions must be assigned before jbInit, which builds the buttons from actionKeys. Any
    * exception thrown during setup is caught and ignored here.
    */
   public ListEditor(Object[] listData, int maxObjects, String[] actions)
   {
      try
      {
         idInUse = new boolean[maxObjects];
         if (actions != null && actions.length > 0)
         {
            actionKeys = actions;
         }
         jbInit();
         itemList.setCellRenderer(new ListItemCellRenderer());
         // Runs after jbInit so the model listeners already exist and the Clear action ends up
         // matching the data.
         setListData(listData);
      }
      catch (Exception e)
      {
      }
   }


   public void addActionListener(ActionListener actionListener)
   {
      actionListeners.addElement(actionListener);
   }


   public void removeActionListener(ActionListener actionListener)
   {
      actionListeners.removeElement(actionListener);
   }


   /**
    * Gets the number of items in the list
    * 
    * @return the number of items in the list
    */
   public int getItemCount()
   {
      return model.getSize();
   }


   /**
    * Gets the listData
    * 
    * @return listData as an array of Objects
    */
   public Object[] getlistData()
   {
      return model.toArray();
   }


   /**
    * Sets the listData
    * 
    * @param listData array of objects to be displayed in the list
    */
   public void setListData(Object[] listData)
   {
      // Removing the existing items first frees their ids, so the new data may reuse them.
      removeItems(model.toArray());
      if (listData != null && listData.length > 0)
      {
         for (int i = 0; i < listData.length; i++)
         {
            addItem(listData[i]);
         }
      }
      else
      {
         // With no data no intervalAdded event fires, so Clear is disabled explicitly.
         setActionEnabled(ACTION_CLEAR, false);
      }
   }


   /**
    * Adds the given object to the model
    * 
    * @param item object to be added to the model
    */
   public void addItem(Object item)
   {
      // Appends at the end. The item is still validated and may be rejected, in which case nothing
      // is added.
      insertItem(item, model.getSize());
   }


   /**
    * Inserts the given object to the model at the selected index
    * 
    * @param item object to be inserted to the model
    */
   public void insertItem(Object item)
   {
      // Inserts before the selected item and does nothing when there is no selection.
      int index = itemList.getSelectedIndex();
      if (index >= 0)
      {
         insertItem(item, index);
      }
   }


   /**
    * Returns the index of the selected item in the model
    * 
    * @return int index of the selected item in the model
    */
   public int getSelectedIndex()
   {
      return itemList.getSelectedIndex();
   }


   /**
    * Updates the selected item in the model
    * 
    * @param item object to replace the selected item in the model
    */
   public void updateItem(Object item)
   {
      int index = itemList.getSelectedIndex();
      // The new item takes the id of the item it replaces, so idInUse needs no change, and
      // listeners see a removal followed by an addition. Items that are not ListItemIdentifier are
      // ignored without notice.
      if (index >= 0 && item instanceof ListItemIdentifier)
      {
         ListItemIdentifier oldItem = (ListItemIdentifier) model.getElementAt(index);
         int oldId = oldItem.getId();
         model.removeElementAt(index);
         notifyActionListeners(ACTION_ITEM_REMOVED, oldItem);
         ((ListItemIdentifier) item).setId(oldId);
         model.insertElementAt(item, index);
         notifyActionListeners(ACTION_ITEM_ADDED, item);
         // Reselects the row, because removing and reinserting the element moves the selection.
         itemList.setSelectedIndex(index);
      }
   }


   /**
    * Searches the model for an object with the given id
    * 
    * @param id id of object to search for in the model
    * @return boolean to indicate if the given id is found in the model
    */
   public boolean hasItem(int id)
   {
      // Ids outside 0 to capacity-1 report false instead of throwing.
      return id >= 0 && id < idInUse.length ? idInUse[id] : false;
   }


   /**
    * Shared by addItem and the public insertItem; every item added this way is checked for type,
    * range and duplicate id.
    */
   private void insertItem(Object item, int index)
   {
      if (item instanceof ListItemIdentifier)
      {
         ListItemIdentifier itemId = (ListItemIdentifier) item;

         int id = itemId.getId();
         // if id is -1, this is a brand-new item. Get next id available.
         if (id == -1)
         {
            itemId.setId(getFreeId());
            id = itemId.getId();
         }

         // An explicit id outside the range is reported as list full too, for example id 300 in a
         // default editor with capacity 256.
         if (id < 0 || id >= idInUse.length)
         {
            message = CAUSE_LIST_FULL;
            notifyActionListeners(ACTION_ITEM_REJECTED, item);
            return;
         }
         // A duplicate id is rejected and the item is not inserted.
         if (idInUse[id])
         {
            message = CAUSE_ITEM_IN_USE;
            notifyActionListeners(ACTION_ITEM_REJECTED, item);
            return;
         }
         // The id is marked before insertion, so listeners reacting to the model change or to
         // ACTION_ITEM_ADDED see hasItem return true.
         idInUse[id] = true;

         model.insertElementAt(item, index);
         // Selecting the new item triggers validateSelectionActions through the selection
         // listener.
         itemList.setSelectedIndex(index);
         notifyActionListeners(ACTION_ITEM_ADDED, item);
      }
      else
      {
         message = "Item must be of type ListItemIdentifier.";
         notifyActionListeners(ACTION_ITEM_REJECTED, item);
      }
   }


   /**
    * Gets next free id for a new item.
    * 
    * @return int next free id, or -1 if none is left
    */
   private int getFreeId()
   {
      // The lowest unused id wins, so freed ids are reused: after id 1 is removed from 0, 1 and 2,
      // the next new item gets 1.
      for (int i = 0; i < idInUse.length; i++)
      {
         if (!idInUse[i])
         {
            return i;
         }
      }
      return -1; // list is full
   }


   private void jbInit() throws Exception
   {
      this.setLayout(new GridBagLayout());
      TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), resources.getTitle(""));
      tb.getBorderInsets(this);
      this.setBorder(tb);

      for (int i = 0; i < actionKeys.length; i++)
      {
         // Each action is registered under its name in resources so setActionEnabled can find it,
         // and the button carries the key as its action command.
         AbstractAction a = new ListEditorAction(actionKeys[i]);
         resources.putCommand(a.getValue(Action.NAME), a);
         JButton button = new JButton(a);
         button.setText(resources.getLabel(actionKeys[i]));
         button.setActionCommand(actionKeys[i]);
         // Buttons go in column 1, one row per action.
         this.add(button, new GridBagConstraints(1, 0 + i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
      }
      // The list spans column 0 over nine rows, matching the nine default actions, and takes all
      // the extra space.
      this.add(new JScrollPane(itemList), new GridBagConstraints(0, 0, 1, 9, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

      itemList.addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent lse)
         {
            // Skips the intermediate events of a drag, so enablement is recomputed once per
            // finished selection change.
            if (!lse.getValueIsAdjusting())
               validateSelectionActions();
         }
      });
      model.addListDataListener(new ListDataListener()
      {
         @Override
         public void contentsChanged(ListDataEvent lde)
         {
         }


         @Override
         public void intervalAdded(ListDataEvent e)
         {
            setActionEnabled(ACTION_CLEAR, true);
         }


         @Override
         public void intervalRemoved(ListDataEvent e)
         {
            // Clear stays enabled only while the model holds at least one item.
            setActionEnabled(ACTION_CLEAR, model.size() > 0);
         }
      });
      itemList.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent me)
         {
            // A double-click with the primary button requests an edit of the selected value.
            if (me.getClickCount() > 1 && (me.getModifiers() & InputEvent.BUTTON1_MASK) > 0)
            {
               notifyActionListeners(ACTION_EDIT, itemList.getSelectedValue());
            }
         }
      });
      itemList.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent ke)
         {
            // Ctrl+Up and Ctrl+Down reorder directly, while plain Enter and Delete only notify
            // listeners. Enter is consumed so it is not processed further.
            if (ke.isControlDown())
            {
               switch (ke.getKeyCode())
               {
               case KeyEvent.VK_UP:
                  moveUpActionPerformed();
                  break;
               case KeyEvent.VK_DOWN:
                  moveDownActionPerformed();
                  break;
               }
            }
            else if (!(ke.isShiftDown() || ke.isAltDown()))
            {
               switch (ke.getKeyCode())
               {
               case KeyEvent.VK_ENTER:
                  notifyActionListeners(ACTION_EDIT, itemList.getSelectedValue());
                  ke.consume();
                  break;
               case KeyEvent.VK_DELETE:
                  notifyActionListeners(ACTION_REMOVE, itemList.getSelectedValues());
                  break;
               }
            }
         }
      });
      // Sets the initial enabled state before any selection exists.
      validateSelectionActions();
   }


   /**
    * Actions left out of a pruned action set are skipped.
    */
   private void setActionEnabled(String name, boolean enabled)
   {
      if (resources.getAction(name) != null)
      {
         resources.getAction(name).setEnabled(enabled);
      }
   }


   private void validateSelectionActions()
   {
      // Edit, Insert and Update need exactly one selected row and Remove needs at least one. Move
      // Up is off at row 0 and Move Down at the last row; indices[0] is read only when one row is
      // selected, because && stops at the first false operand.
      int[] indices = itemList.getSelectedIndices();
      boolean hasSelection = indices.length > 0;
      boolean singleSelection = indices.length == 1;

      setActionEnabled(ACTION_EDIT, singleSelection);
      setActionEnabled(ACTION_INSERT, singleSelection);
      setActionEnabled(ACTION_REMOVE, hasSelection);
      setActionEnabled(ACTION_UPDATE, indices.length == 1);
      setActionEnabled(ACTION_MOVE_UP, singleSelection && indices[0] > 0);
      setActionEnabled(ACTION_MOVE_DOWN, singleSelection && indices[0] < (model.size() - 1));
   }


   /**
    * Removes the given items from the list
    */
   public void removeItems(Object[] objects)
   {
      // Walks the array from the end, removing each object found in the model and freeing its id;
      // each object found must be a ListItemIdentifier, since it is cast to read the id. The
      // earlier selection index is then clamped to the new size, so a selection at index 4 in a
      // list shrunk to 3 items becomes index 2.
      if (objects != null && objects.length != 0)
      {
         int index = itemList.getSelectedIndex();
         for (int i = objects.length - 1; i >= 0; i--)
         {
            int itemIndex = model.indexOf(objects[i]);
            if (itemIndex != -1)
            {
               ListItemIdentifier item = (ListItemIdentifier) objects[i];
               model.removeElement(item);
               idInUse[item.getId()] = false;
               notifyActionListeners(ACTION_ITEM_REMOVED, item);
            }
         }
         int newSize = model.size();
         if (index != -1 && newSize > 0)
         {
            itemList.setSelectedIndex(Math.min(index, newSize - 1));
         }
      }
   }


   /**
    * Swaps the selected item with the one above it and keeps it selected. No ActionListener is
    * notified of the move.
    */
   void moveUpActionPerformed()
   {
      int index = itemList.getSelectedIndex();
      if (index > 0)
      {
         Object item = model.getElementAt(index);
         model.removeElementAt(index);
         model.insertElementAt(item, index - 1);
         itemList.setSelectedIndex(index - 1);
      }
   }


   void moveDownActionPerformed()
   {
      int index = itemList.getSelectedIndex();
      if (index != -1 && index < (model.size() - 1))
      {
         Object item = model.getElementAt(index);
         model.removeElementAt(index);
         model.insertElementAt(item, index + 1);
         itemList.setSelectedIndex(index + 1);
      }
   }


   void notifyActionListeners(String action, Object userObject)
   {
      // With no user object the editor itself becomes the event source. The listeners are copied
      // to an array first, so a listener may add or remove listeners while being notified.
      ActionEvent ae = new ActionEvent((userObject == null ? this : userObject), 0, action);
      Object listeners[] = actionListeners.toArray();
      for (int i = 0; i < listeners.length; i++)
      {
         if ((listeners[i] instanceof ActionListener))
            ((ActionListener) listeners[i]).actionPerformed(ae);
      }
   }

   /**
    * Button action that turns a click into a notification carrying the data it concerns: all items
    * for Clear, the selected value for Update and Edit, every selected value for Remove, and the
    * editor itself for the others. Move Up and Move Down act directly instead.
    */
   class ListEditorAction extends AbstractAction
   {

      public ListEditorAction(String name)
      {
         super(name);
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         String act = getValue(Action.NAME).toString();
         if (act.equals(ACTION_CLEAR))
         {
            notifyActionListeners(act, model.toArray());
         }
         else if (act.equals(ACTION_UPDATE))
         {
            notifyActionListeners(act, itemList.getSelectedValue());
         }
         else if (act.equals(ACTION_REMOVE))
         {
            notifyActionListeners(act, itemList.getSelectedValues());
         }
         else if (act.equals(ACTION_MOVE_UP))
         {
            moveUpActionPerformed();
         }
         else if (act.equals(ACTION_MOVE_DOWN))
         {
            moveDownActionPerformed();
         }
         else if (act.equals(ACTION_EDIT))
         {
            notifyActionListeners(act, itemList.getSelectedValue());
         }
         else
         {
            notifyActionListeners(act, null);
         }
      }
   }
}

package app.util;

import app.error.AppException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A generic list class that contains ListItems and is capable of reading and
 * writing itself to to disk. To use this class one must implement another class
 * that extends this one, which allows it to contain user specific items and
 * provides access to those items.
 */
public abstract class PersistentList {

    /**
     * Base ListItem, which all items inserted into list must extend. Provides
     * index and match capabilities, which are needed for various list
     * operations.
     */
    public abstract static class ListItem implements Serializable {

        /**
         * Position of ListItem in list - index is updated when ListItem is
         * added/removed to/from the list. Index is used for several
         * maintenance operation on list so user should not try to modify
         * manually.
         */
        public int index = NOT_FOUND;

        /**
         * Compares the key parameter to the derived ListItem for equality and if
         * a match is found returns true.
         *
         * @param key Key used to compare to element in Vector.
         * @return Returns true if the information stored in the specified Object
         * matches the same type of information contained in the derived ListItem.
         */
        abstract public boolean matches(Object key);

        /**
         * Retrieves the best primary identifier that exists to identify this
         * ListItem.
         *
         * @return Primary identifying Object of derived ListItem.
         */
        abstract public Object getKey();
    }
    // End class ListItem
    /* Attributes */
    protected Vector items;
    /* Constants */
    private final static int NOT_FOUND = -1;

    /* Constructor */
    protected PersistentList(int initialCapacity, int capacityIncrement) {
        // The capacity increment is passed through, so the Vector grows by that fixed step rather
        // than by doubling.
        items = new Vector(initialCapacity, capacityIncrement);
    }

    /**
     * Retrieves all of the objects inside the list.
     *
     * @return vector of all items inside this list object
     */
    protected Vector getItems() {
        return items;
    }

    /**
     * Adds a ListItem to the list, and updates appropriate synchronization
     * attributes on the ListItem.
     *
     * @param item ListItem to add.
     */
    protected void addItem(ListItem item) {
        // Index is set under the same lock as the insert, so no other change can slip between them
        // and leave the stored index wrong.
        synchronized (items) {
            items.addElement(item);
            item.index = items.size() - 1;
        }
    }

    /**
     * Sets the specified ListItem into the Vector at the specified index, and
     * updates appropriate synchronization attributes on the ListItem.
     *
     * @param item ListItem to add.
     * @param index Position to set item.
     */
    protected void setItemAt(ListItem item, int index) {
        // Replaces, not inserts; the old item at this slot keeps its stale index value.
        synchronized (items) {
            items.setElementAt(item, index);
            item.index = index;
        }
    }

    /**
     * Removes the first item in the list that matches the specified key, then
     * fixes the list indexes based on the remaining items.
     *
     * @param key Item to match and remove.
     * @return Returns true if a match was found and removed, false if nothing
     * was found to match.
     */
    protected boolean removeKey(Object key) {
        // Lookup and removal take the lock separately, so another thread can shift the list in
        // between and make listItem.index stale.
        boolean removed = false;

        ListItem listItem = findItem(key);

        if (listItem != null) {
            synchronized (items) {
                // Every later item moves down one slot, so each of their stored indexes must be
                // rewritten by the loop below.
                items.removeElementAt(listItem.index);

                // Re-index all elements after the removed item.
                for (int id = listItem.index; id < items.size(); id++) {
                    ((ListItem) items.elementAt(id)).index = id;
                }
            }
            removed = true;
        }

        return removed;
    }

    /**
     * Removes the item, and fixes the list indexes based on the remaining
     * items.
     *
     * @param item Item to remove.
     * @return Returns true if item could be removed or false if it could not be
     * found.
     */
    protected boolean removeItem(ListItem item) {
        synchronized (items) {
            // The item is found again by its key, not by identity, so the first item whose
            // matches() accepts that key is removed, which may be a different object.
            return removeKey(item.getKey());
        }
    }

    /**
     * Removes the item at the specified index.
     *
     * @param index Index of the item to remove.
     */
    protected void removeAt(int index) {
        synchronized (items) {
            // Throws for an index outside 0..size-1; later items shift down and are re-indexed
            // below.
            items.removeElementAt(index);

            // Re-index all elements after the removed item.
            for (int id = index; id < items.size(); id++) {
                ((ListItem) items.elementAt(id)).index = id;
            }
        }
    }

    /**
     * Searches through the list for a ListItem that matches the specified key,
     * and returns the first match it finds.
     *
     * @param key Object/vaule to match to.
     * @return first ListItem that matches the specified key, or null if no item
     * was found.
     * @see ListItem#matches
     */
    protected ListItem findItem(Object key) {
        // Linear scan in list order, so with duplicate keys only the earliest match is ever
        // returned.
        ListItem foundItem = null;
        synchronized (items) {
            for (int id = 0; id < items.size(); id++) {
                ListItem listItem = (ListItem) items.elementAt(id);

                if (listItem.matches(key)) {
                    foundItem = listItem;
                    break;
                }
            }
        }

        return foundItem;
    }

    /**
     * Searches through the list for a ListItem that matches the specified key.
     *
     * @param key Object/vaule to match to.
     * @return true if match found, or false if not found.
     * @see ListItem#matches
     */
    protected boolean containsKey(Object key) {
        if (findItem(key) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the number of items stored in this list.
     *
     * @return number of items stored in this list.
     */
    public int size() {
        int listSize = 0;
        synchronized (items) {
            listSize = items.size();
        }
        return listSize;
    }

    /**
     * Retrieves the item at a specified index inside the Vector.
     *
     * @param index Position of item to get.
     * @return Object at specified index.
     */
    protected Object getItem(int index) {
        Object item = null;
        synchronized (items) {
            // Throws for an index outside 0..size-1, as Vector does.
            item = items.elementAt(index);
        }
        return item;

    }

    /**
     * Erases all items from the list.
     */
    public void clear() {
        synchronized (items) {
            // Item index fields are left unchanged; removed items keep their old positions.
            items.removeAllElements();
        }
    }

    /**
     * Writes the list to the specified file in a compressed format that can be
     * later read back in by calling the load method.
     *
     * @param fileName name of file to save list to.
     * @throws AppException thrown if error occurs during save.
     * @see #load
     */
    public void save(String fileName) throws AppException {
        // Only the Vector is written, gzip-compressed; subclass fields are not saved, and every
        // item must be serializable.
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            ObjectOutputStream out = new ObjectOutputStream(gzos);

            out.writeObject(items);
            out.flush();
            // Closing the object stream also finishes the gzip trailer; if a write throws, the
            // streams stay open.
            out.close();
        } catch (IOException exc) {
            throw new AppException(SAVE_ERROR_MSG + exc);
        }
    }

    /**
     * Reads in a list from a file previously saved by calling the save method
     * of this class.
     *
     * @param fileName name of file to load list from.
     * @throws AppException thrown if error occurs during load.
     * @see #save
     */
    public void load(String fileName) throws AppException {
        try {
            FileInputStream fis = new FileInputStream(fileName);
            GZIPInputStream gzis = new GZIPInputStream(fis);
            ObjectInputStream in = new ObjectInputStream(gzis);

            // The loaded Vector replaces the field outright, outside the lock, so code locked on
            // the old Vector does not guard the new one.
            items = (Vector) in.readObject();

            // Any failure, including a missing file or a bad class, becomes one AppException with
            // the cause text appended.
            in.close();
        } catch (Exception exc) {
            // Throw again with our exception class.
            throw new AppException(LOAD_ERROR_MSG + exc);
        }
    }
    // Static Constants
    private static final String SAVE_ERROR_MSG = "I/O error occured while saving current settings: ";
    /**
     * The cause's toString() follows this text.
     */
    private static final String LOAD_ERROR_MSG = "Error occured while loading previous settings: ";
}

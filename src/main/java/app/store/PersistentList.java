package app.store;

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
 * Base class for lists of IndexedItem held in a Vector, where each item stores its own position in
 * index. That lets an item found by key be removed directly, after which all following items are
 * renumbered. Changes synchronize on the vector. save and load write and read the whole vector as
 * a gzip-compressed Java serialization stream, and load replaces the vector object itself.
 */
public abstract class PersistentList
{
	protected Vector items;
	private static final int invalidIndex = -1;
	private static final String saveErrorMessage = "I/O error occured while saving current settings: ";
	private static final String loadErrorMessage = "Error occured while loading previous settings: ";

	public static abstract class IndexedItem implements Serializable
	{
		/**
		 * Stays -1 until the item is added or set into a list.
		 */
		public int index = invalidIndex;
		public abstract boolean matches(Object key);
		public abstract Object key();
	}

	protected PersistentList(int initialCapacity, int capacityIncrement)
	{
		items = new Vector(initialCapacity, capacityIncrement);
	}

	protected Vector getItems()
	{
		return items;
	}

	protected void addItem(IndexedItem item)
	{
		synchronized (items)
		{
			items.addElement(item);
			// The appended item's index is the last slot, so the third item added gets 2.
			item.index = items.size()-1;
		}
	}

	protected void setItem(IndexedItem item, int index)
	{
		synchronized (items)
		{
			// index must lie in 0..size-1; setElementAt does not grow the vector.
			items.setElementAt(item, index);
			item.index = index;
		}
	}

	protected boolean removeByKey(Object key)
	{
		IndexedItem item = findItem(key);
		if (item != null)
		{
			synchronized (items)
			{
				// Relies on item.index being accurate, which addItem, setItem and the renumbering
				// keep true.
				items.removeElementAt(item.index);
				//fix the index values up to the last
				for (int i=item.index; i<items.size(); i++)
					((IndexedItem) items.elementAt(i)).index = i;
			}
			return true;
		}

		return false;
	}

	protected boolean removeItem(IndexedItem item)
	{
		synchronized (items)
		{
			// Removes the first item whose key matches, which may be a different object that has
			// an equal key.
			return removeByKey(item.key());
		}
	}

	protected void removeAt(int index)
	{
		synchronized (items)
		{
			items.removeElementAt(index);
			//fix the index values up to the last
			for (int i=index; i<items.size(); i++)
				((IndexedItem) items.elementAt(i)).index = i;
		}
	}

	protected IndexedItem findItem(Object key)
	{
		synchronized (items)
		{
			// Linear scan that returns the first match, so with duplicate keys the earliest
			// position wins.
			for (int x=0; x<items.size(); x++)
			{
				IndexedItem item = (IndexedItem) items.elementAt(x);
				if (item.matches(key))
					return item;
			}

			return null;
		}
	}

	protected boolean contains(Object key)
	{
		if (findItem(key)!=null)
			return true;
		else return false;
	}

	public int size()
	{
		synchronized (items) { return items.size(); }
	}

	protected Object getItem(int index)
	{
		synchronized (items) { return items.elementAt(index); }
	}

	public void clear()
	{
		// Item index fields are left unchanged when the list is emptied.
		synchronized (items) { items.removeAllElements(); }
	}

	public void save(String filename) throws AppException
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(filename);
			GZIPOutputStream gos = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gos);
			oos.writeObject(items);
			oos.flush();
			// Closing the object stream also closes the gzip and file streams and finishes the
			// gzip trailer.
			oos.close();
		}
		catch (IOException ioe)
		{
			throw new AppException(saveErrorMessage + ioe);
		}
	}

	public void load(String filename) throws AppException
	{
		try
		{
			FileInputStream fis = new FileInputStream(filename);
			GZIPInputStream gis = new GZIPInputStream(fis);
			ObjectInputStream ois = new ObjectInputStream(gis);
			// Replaces items with the deserialized Vector, so any reference taken earlier from
			// getItems still points to the old list.
			items = (Vector) ois.readObject();
			ois.close();
		}
		catch (Exception e)
		{
			// Any failure, including a missing file or an unknown class, is wrapped into one
			// AppException.
			throw new AppException(loadErrorMessage + e);
		}
	}
}

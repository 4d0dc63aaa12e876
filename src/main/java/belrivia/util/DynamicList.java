package belrivia.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import belrivia.error.MicroplexException;

/** A growable list of keyed elements. Each element knows its own position
 *  (<code>index</code>) and whether it matches a search key.
 */
public class DynamicList
{
	/** An element of a DynamicList. */
	public static abstract class DynamicListElement implements Serializable
	{
		/** position of this element in its list */
		public int index = -1;

		/** @return true if this element is the one named by key */
		public abstract boolean matchesKey(Object key);

		/** @return the key this element is found by */
		public abstract Object getKey();
	}

	private static final String UNABLE_TO_SAVE = "Unable to save list to file: ";
	private static final String UNABLE_TO_LOAD = "Unable to load list from file: ";

	private DynamicListElement[] elements;
	private int numElements = 0;
	private int increment;

	public DynamicList(int initSize, int increment_)
	{
		elements = new DynamicListElement[Math.max(initSize, 1)];
		increment = Math.max(increment_, 1);
	}

	public synchronized int getNumElements()
	{
		return numElements;
	}

	public synchronized DynamicListElement getElement(int index)
	{
		if (index < 0 || index >= numElements)
			throw new ArrayIndexOutOfBoundsException(index);
		return elements[index];
	}

	/** Appends an element at the end of the list. */
	public synchronized void addElement(DynamicListElement element)
	{
		if (numElements == elements.length) {
			DynamicListElement[] grown = new DynamicListElement[elements.length + increment];
			System.arraycopy(elements, 0, grown, 0, numElements);
			elements = grown;
		}
		element.index = numElements;
		elements[numElements++] = element;
	}

	/** Replaces the element at the given position. */
	public synchronized void setElementAt(DynamicListElement element, int index)
	{
		if (index < 0 || index >= numElements)
			throw new ArrayIndexOutOfBoundsException(index);
		element.index = index;
		elements[index] = element;
	}

	/** @return the first element matching key, or null */
	public synchronized DynamicListElement searchList(Object key)
	{
		return find(key);
	}

	private DynamicListElement find(Object key)
	{
		for (int i = 0; i < numElements; i++) {
			if (elements[i].matchesKey(key))
				return elements[i];
		}
		return null;
	}

	/** Removes the element with the same key as the given one.
	 *  @return true if an element was removed */
	public synchronized boolean removeElement(DynamicListElement element)
	{
		return removeElement(element.getKey());
	}

	/** Removes the first element matching key.
	 *  @return true if an element was removed */
	public synchronized boolean removeElement(Object key)
	{
		DynamicListElement found = find(key);
		if (found == null)
			return false;
		int i = found.index;
		System.arraycopy(elements, i + 1, elements, i, numElements - i - 1);
		elements[--numElements] = null;
		for (; i < numElements; i++)
			elements[i].index = i;
		return true;
	}

	public synchronized void clearList()
	{
		for (int i = 0; i < numElements; i++)
			elements[i] = null;
		numElements = 0;
	}

	/** Writes the elements to a file. */
	public synchronized void save(String fileName) throws MicroplexException
	{
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
			try {
				out.writeInt(numElements);
				for (int i = 0; i < numElements; i++)
					out.writeObject(elements[i]);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new MicroplexException(UNABLE_TO_SAVE + fileName, e.getMessage());
		}
	}

	/** Replaces the list with the elements read from a file written by save. */
	public synchronized void load(String fileName) throws MicroplexException
	{
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
			try {
				int n = in.readInt();
				clearList();
				for (int i = 0; i < n; i++)
					addElement((DynamicListElement) in.readObject());
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new MicroplexException(UNABLE_TO_LOAD + fileName, e.getMessage());
		}
	}
}

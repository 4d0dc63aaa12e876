/*
 * Keeps an ordered Vector of Item entries and saves or loads the whole Vector as a gzip-compressed
 * Java serialization stream. Each entry's index field mirrors its position: adding sets it, and
 * every removal renumbers the entries after the removed slot. The mutating methods lock the Vector
 * itself. Key lookups scan from the front and return the first entry whose matches accepts the
 * key.
 */
package app.store;

import app.discovery.DiscoveryException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class PersistentList {
  // retains the list in ordered sequence using the sequence number of the item
  // acquires a lock before action is performed on the List
  // -1 means it can't be found in the list

  private final static int NO_INDEX = -1;
  private final static String SAVE_ERROR_PREFIX = "I/O error occured while saving current settings: ";
  private final static String LOAD_ERROR_PREFIX = "Error occured while loading previous settings: ";

  /**
   * Serves both as storage and as the lock object, and load replaces it with the deserialized
   * Vector.
   */
  protected Vector items = null;

  protected PersistentList(int capacity, int increment){
    items=new Vector(capacity, increment);
  }
  protected Vector getItems(){
    return items;
  }
  protected void addItem(Item entry){
    synchronized (items){
      items.addElement(entry);
      // The new entry is last, so its index is size minus one; for example, the third add gets
      // index 2.
      entry.index = items.size() - 1;
    }
  }

  protected void setItemAt(Item entry, int index){
    synchronized (items){
      items.setElementAt(entry, index);
      // The index must already exist (0 to size-1), since setElementAt replaces rather than
      // inserts.
      entry.index = index;
    }
  }

  protected boolean removeItem(Object key){
  // remove the entry and renumber the ones after it
    Item entry = findEntry(key);
    // An unknown key leaves the list untouched and returns false.
    if (entry != null){
      synchronized (items){
        items.removeElementAt(entry.index);
        // Removing index 1 from four entries shifts the old entries 2 and 3 down to 1 and 2, and
        // their index fields follow.
        for (int i = entry.index; i < items.size(); i++){
          entry = (Item)items.elementAt(i);
          entry.index = i;
        }
      }
      return (true);
    }
    return (false);
  }

  /**
   * Removes the first entry whose matches accepts this entry's key. Reentering the same monitor
   * inside removeItem is allowed in Java.
   */
  protected boolean removeEntry(Item entry){
    synchronized (items){
      return removeItem(entry.getKey());
    }
  }

  /**
   * Same renumbering as removeItem, but by position with no key lookup.
   */
  protected void removeAt(int index) {
    synchronized (items){
      items.removeElementAt(index);
      for (int i = index; i < items.size(); i++)
        ((Item)items.elementAt(i)).index = i;
    }
  }

  protected Item findEntry(Object keyValue){
    synchronized(items){
      Item result = null;
      for (int i = 0; i < items.size(); i++){
        result = (Item)items.elementAt(i);
        // Scanning stops at the first match, so with duplicate keys later entries are never
        // returned.
        if (result.matches(keyValue))
          return result;
      }
    }
    return null;
  }

  protected boolean containsItem(Object keyValue){
    if ( findEntry(keyValue) != null)
      return true;
    else 
      return false;
  }

  public int size(){
    synchronized (items){
      return items.size();
    }
  }

  protected Object getItem(int index){
    synchronized (items){
      return items.elementAt(index);
    }
  }

  public void clear(){
    synchronized(items){
      items.removeAllElements();
    }
  }

  /**
   * Closing the object stream also closes the gzip and file streams, which writes the gzip
   * trailer. Any IOException becomes a DiscoveryException whose message carries SAVE_ERROR_PREFIX.
   */
  public void save(String database)
    throws DiscoveryException 
  {
    try {
      ObjectOutputStream oos = null;
      FileOutputStream fos = new FileOutputStream(database);
      GZIPOutputStream gos = new GZIPOutputStream(fos);
      oos = new ObjectOutputStream( gos );
      oos.writeObject(items);
      oos.flush();
      oos.close();
    } catch (IOException e){
      throw new DiscoveryException(new StringBuffer(SAVE_ERROR_PREFIX).append(e).toString());
    }
  }

  /**
   * Every exception, including a missing class or a non-Vector object, is rethrown as a
   * DiscoveryException. Entries keep the index values they were saved with.
   */
  public void load(String database)
    throws DiscoveryException
  {
    try {
      ObjectInputStream ois = null;
      FileInputStream fis = new FileInputStream(database);
      GZIPInputStream gis = new GZIPInputStream(fis);
      ois = new ObjectInputStream ( gis );
      items = (Vector)ois.readObject();
      ois.close();
    } catch (Exception e){
      throw new DiscoveryException(new StringBuffer(LOAD_ERROR_PREFIX).append(e).toString());
    }
  }
  
  public static abstract class Item implements Serializable {
    /**
     * Stays NO_INDEX until the entry is added or set into a list.
     */
    public int index = NO_INDEX;
    public abstract boolean matches(Object keyValue);
    public abstract Object getKey();
    public Item() {}
  }
}

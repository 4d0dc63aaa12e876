package app.settings;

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
 *  Manages a list of persistent objects.
 */
public abstract class PersistentList
{
    
    private static final String SAVE_ERROR_MESSAGE = "I/O error occured while saving current settings: ";
    private static final String LOAD_ERROR_MESSAGE = "Error occured while loading previous settings: ";
    
    /**
     * Not read anywhere in this class.
     */
    private static final int NOT_FOUND = -1;
    protected Vector elements;
    
    /**
     * Constructs a persistent list.
     * @param initialCapacity The intial capacity.
     * @param increment The increment size.
     */
    protected PersistentList(int initialCapacity, int increment)
    {
        this.elements = new Vector(initialCapacity, increment);
    }
    
    protected Vector getElements() {
        return this.elements;
    }    
    
    /**
     * Adds the specified ListItem object to the list.
     * @param item The item to add.
     */
    protected void addItem(ListItem item) 
    {
        // Adding and setting the index happen under one lock so the stored index always equals the
        // position just appended.
        synchronized(this.elements)
        { 
            this.elements.addElement(item);
            // The item records its own position, which removeItem uses instead of searching again;
            // every method that moves elements must keep it in step.
            item.index =  this.elements.size() - 1;
        }        
    }
    
    /**
     * Sets the item at the specified index.
     * @param item The item to set.
     * @param index The index to set the item at.
     */
    protected void setItemAt(ListItem item, int index) 
    {
        synchronized(this.elements)
        { 
            // Throws ArrayIndexOutOfBoundsException when index is not below the current size; the
            // list never grows here.
            this.elements.setElementAt(item, index);
            item.index = index;
        }        
    }

    
    /**
     * Removes the item that matches the specified key.
     * @param key The key item used for lookup.      
     * @return Returns true if a match is found, otherwise false.
     */

    protected boolean removeItem(Object key) 
    {
        // The lookup takes and releases the lock before removal locks again, so another thread can
        // change the list between the two steps.
        ListItem item = this.findItem(key);
        
        if ( null != item ) {
            synchronized(this.elements){
	            this.elements.removeElementAt(item.index);
	                
	            // After removal, every element from the removed position onward has shifted down
	            // by one, so their stored indexes are rewritten; removing index 2 of 5 renumbers
	            // the old items 3 and 4 as 2 and 3.
	            int index = item.index;
	            int count = this.elements.size();
	            
	            while ( index < count ) {
	                ListItem nextItem = (ListItem)this.elements.elementAt(index);
	                nextItem.index = index;
	                index++;
	            }
	        }
	        return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Removes the item whose key matches the key of the specified item.
     * @param item The item whose key is used for lookup.      
     * @return Returns true if a match is found, otherwise false.
     */
    protected boolean removeEntry(ListItem item) {
        // Vector locks are reentrant, so holding the lock here lets findItem and removeItem lock
        // it again and keeps lookup and removal together.
        synchronized(this.elements){
            // Only the first item whose key matches is removed.
            return this.removeItem(item.key());
        }        
    }
    
    /**
     * Removes the item at the specified index.
     * @param index The index to remove the item at.     
     */
    protected void removeItemAt(int index) 
    {
  
        synchronized(this.elements)
        { 

            this.elements.removeElementAt(index);

            // keep the stored indexes of the following items in step
            for ( int x = index; x < this.elements.size(); ++x ) {
                ((ListItem)this.elements.elementAt(x)).index = x;
            }
        }        
    }

    /**
     * Finds the first element that has a key that matches the specified key.
     * @param key The key to use for the lookup.  
     */
    protected ListItem findItem(Object key)
    {
        synchronized(this.elements)
        { 
            // Returns the first match in list order, or null when nothing matches or the list is
            // empty.
            for ( int x = 0, count = this.elements.size(); x < count; ++x){
                ListItem item = (ListItem)this.elements.elementAt(x);
                
                if ( true == item.matches(key) ){
                    return item;
                }
            }
        }
        return null;
    }
    
    /**
     * Gets a value indicating if this list contains the specified item.
     */
    protected boolean contains(Object key) {
       if ( null !=  this.findItem(key) ){
           return true;
       }
       return false;
    }
    
    /**
     * Gets the number of elements in this list.
     * @return The number of elements in the list.
     */
    public int size()
    {
        int size = 0;
        synchronized(this.elements)
        { 
            size = this.elements.size();
        }      
        return size;
    }       
    
    /**
     * Gets the object from the list at the specified index.
     * @param idx The index used for lookup.
     * @return The object at the specified index.
     */
    protected Object getItem(int idx) {
        Object item = null;
        
        synchronized(this.elements)
        { 
            item = this.elements.elementAt(idx);
        }
        return item;
    }
    
    /**
     * Clears all entries in the list.
     */
    public void clear()
    {         
        synchronized(this.elements)
        { 
            // Stored indexes of the removed items are left as they were.
            this.elements.removeAllElements();
        }
    }
    
    /**
     * Saves this list to the specified filename.
     * @param fileName The name of the file to save this list to.
     * @exception AppException thrown if an I/O error occurs while saving.
     */
    public void save(String fileName) throws AppException
    {
        try
        {
            // Streams are closed only on success; after an I/O error the file handle stays open
            // until collected.
            FileOutputStream fos = new FileOutputStream( fileName );
            GZIPOutputStream gzOut = new GZIPOutputStream( fos );   
            ObjectOutputStream out = new ObjectOutputStream(gzOut);       
            // The whole Vector is written, so each element and its fields must be serializable.
            out.writeObject( this.elements );
            out.flush();
            out.close();
        }
        catch (IOException ex)
        {
            throw new AppException(SAVE_ERROR_MESSAGE + ex);
        }              
    }
    
    /**
     * Loads this list from the specified filename.
     * @param fileName The name of the file to read this list from.
     * @exception AppException thrown if an error occurs while loading.
     */
    public void load(String fileName) throws AppException
    {        
        try
        {
            FileInputStream fis = new FileInputStream(fileName);     
            GZIPInputStream gzIn = new GZIPInputStream(fis);
            ObjectInputStream in = new ObjectInputStream(gzIn);
            Object loaded = in.readObject();       
            // The loaded Vector replaces the field outright rather than being filled in, so locks
            // other threads hold on the old Vector no longer guard the new one.
            this.elements = (Vector)loaded;
            in.close();
        }
        catch (Exception ex)
        {            
            throw new AppException(LOAD_ERROR_MESSAGE + ex);
        }
    }
    
    public abstract static class ListItem implements Serializable 
    {
        /**
         * Minus one until the item is placed in a list.
         */
        public int index = -1;        
        
        public abstract boolean matches(Object key);   
        public abstract Object key();    
    }
}

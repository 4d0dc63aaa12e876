package app.devices;

import app.error.AppException;
import app.net.MacAddress;
import app.net.DeviceFilter;
import app.net.SubnetManager;
import app.servers.ServerStore;
import app.servers.filter.FilterFlags;
import app.servers.filter.FilterRule;
import app.settings.PersistentList;

import java.util.Vector;

/**
 *  Represents a persistent listing of devices.
 */
public class DeviceList extends PersistentList implements SubnetManager.SubnetListener
{    
    private static final String DEVICES_FILE = "devices.ser";       
        
    private static final String REMOVE_ERROR_MESSAGE = "Unable to remove device";
    private static final String NOT_FOUND_MESSAGE = "Could not find a device matching the specified ethernet address";
    private static final String ADD_ERROR_MESSAGE = "Unable to add device.";
       
    private static final int INITIAL_CAPACITY = 20;
    private static final int CAPACITY_INCREMENT = 10;

    private ServerStore store = null;
    
    private FilterRule filter = null;
    private FilterFlags addressMatcher = null;

    public DeviceList(ServerStore store)
    {
        super(INITIAL_CAPACITY, CAPACITY_INCREMENT);
        this.store = store;
    }    

    public void applyFilters(FilterRule filter, FilterFlags addressMatcher) 
    {
    	
     	this.filter = filter;
    	this.addressMatcher = addressMatcher;

    	boolean meetsFilter = false, addrMatch = false;
    	Device device = null;
    	
    	// Size is read again each pass, since the list can change between iterations.
    	for ( int x = 0; x < this.size(); ++x) 
    	{
    		device = this.getDevice(x);
    	
    		try 
    		{
    			// A null filter or address matcher lets every device through that test.
    			if ( null == this.filter ) 
    			{
    				meetsFilter = true;
    			}
    			else if ( true == this.filter.matches(device) ) 
    			{
    				meetsFilter = true;
    			}
    			else 
    			{
    				meetsFilter = false;
    			}
    		
    			if ( null == this.addressMatcher ) 
    			{
    				addrMatch = true;
    			}
    			else if ( true == this.addressMatcher.isAllowed(device.imageId) ) 
    			{
    				addrMatch = true;
    			}
    			else 
    			{
    				addrMatch = false;
    			}
    			
    			if ( true == addrMatch && true == meetsFilter ) 
    			{
    				// Devices passing both tests are removed from the store and marked cached;
    				// failing ones are written back to the store and unmarked. The flag stops
    				// repeating either step.
    				if ( false == device.imageCached && null != this.store ) 
    				{
    					this.store.remove(device);
    					device.imageCached = true;
    				}
    			}
    			else if ( true == device.imageCached ) 
    			{
    				this.store.update(device);
    				device.imageCached = false;
    			}
    		}
    		catch(AppException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    } 

    public void onRemove(DeviceFilter removed) 
    {
        int count = this.size();
        Device device = null;
        
        // Walks backward so removing an entry does not skip the next device.
        for ( int x = count - 1; x >= 0; --x) 
        {
            device = this.getDevice(x);
                
            if ( true == device.filter.subnets.contains(removed.subnets) ) 
            {
                // A cached device is written back to the store before it leaves the list.
                if ( device.imageCached )
                {
                    try
                    {
                        this.store.update(device);
                        device.imageCached = false;
                    }
                    catch(AppException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                this.removeEntry(device);
            }                        
        } 
    }            
     
    /**
     * Adds a device to the list.
     * @throws AppException Thrown if the add operation 
     * fails.
     */
    public void addDevice(Device item) throws AppException 
    {  
        try
        {            
        	// Devices are matched by ethernet address, so adding a known address replaces the old
        	// entry in place.
        	Device device = this.findDevice(item.address);
            
            if ( null != device ) 
            {
                super.setItemAt(item, device.index);
                
                // The cached flag is taken from the replaced device; when it is set the new item
                // is stored under its address text.
                if ( null != this.store && true == device.imageCached ) 
                {
                    this.store.add(item.address.toString(), item);
                    item.imageCached = true;
                }                    
            }
            else 
            {        
                super.addItem(item);
            
                if ( null != this.store ) 
                {
                    // Each branch covers one pairing of null and set filters; a new device passing
                    // all set tests is removed from the store and marked cached, otherwise it
                    // stays uncached.
                    if ( null == this.filter && null == this.addressMatcher ) 
                    {
                        this.store.remove(item);
                        item.imageCached = true;
                    }
                    else if ( null != this.filter && null == this.addressMatcher && 
                    	true == this.filter.matches(item) ) 
                    {
                        this.store.remove(item);
                        item.imageCached = true;
                    }
                    else if ( null != this.filter && null != this.addressMatcher && 
                         true == this.filter.matches(item) && 
                        true == this.addressMatcher.isAllowed(item.imageId) ) 
                    {
                        this.store.remove(item);
                        item.imageCached = true;
                    }
                    else if ( null == this.filter && null != this.addressMatcher && 
                        true == this.addressMatcher.isAllowed(item.imageId) ) 
                    {
                        this.store.remove(item);
                        item.imageCached = true;
                    }
                }
            }
        } 
        catch(AppException e)
        {
            // The message is added to the same exception, which is then rethrown.
            e.addMessage(ADD_ERROR_MESSAGE);
            throw e;
        }                              
    }   
    
    /**
     * Updates a device in persistent storage.
     * @param item The device to update.
     * @throws AppException Thrown if the update operation 
     * fails.
     */
    public void updateDevice(Device item) throws AppException
    {
        // Only cached devices are written; for others this does nothing.
        if ( null != this.store && true == item.imageCached ) 
        {
            this.store.add(item.address.toString(), item);
        }   
    }
    
    /**
     * Gets all devices that match the specified filters.
     * @param meetsFilters If true Apply the current filters, otherwise 
     * return all devices.
     * @param includeOk If true return all, otherwise return only non Ok devices.
     * @return The list of qualified devices.
     */
    public Device[] getDevices(boolean meetsFilters, boolean includeOk) 
    {
        int count = 0;
        Device device = null;
        Vector tempList = new Vector();
       
        for ( int x = 0; x < this.size(); ++x) 
        { 
            device = this.getDevice(x);
                        
            // Devices whose status is not OK are always considered; OK ones only when includeOk is
            // true.
            if ( false == device.status.isOk() || true == includeOk ) 
            {
                boolean present = false;
        
                // Only the filter rule applies here; the address matcher is ignored.
                if ( true == meetsFilters)
                {   
                    if ( null == this.filter )
                    {
                        present = true;
                    }
                    else if ( true == this.filter.matches(device) )
                    {
                        present = true;
                    }
                    else
                    {
                        present = false;
                    }
                }
                else
                {
                    present = true;
                }
                
                if ( true == present ) 
                {
                    tempList.addElement(device);
                }
            }
        }
         
        Device[] devices = new Device[tempList.size()];
      
        for ( int idx = 0; idx < tempList.size(); ++idx)  
        {
            devices[idx] = (Device)tempList.elementAt(idx);
        }
        return devices;
    }   
    
    /**
     * Gets the device that matches the specified MacAddress.
     * @param ethAddress The device address to match.
     * @return The matching device, or null if no match is found.     
     */
    public Device findDevice(MacAddress ethAddress) {
    	// Returns null when no device matches.
    	return (Device)super.findItem(ethAddress);
    }

    /**
     * Gets a value indicating if the device that matches the
     * specified MacAddress is present in this list. 
     * @param address The device address to match.
     * @return true if a matching device is found, otherwise false.     
     */
    public boolean hasDevice(MacAddress address) 
    {
        if ( null != this.findDevice(address) ) {
            return true;
        }
        return false;
    }

    /**
     * Gets the device at the specified index.
     * @param idx The index of the device to lookup.
     * @return The Device at the specified index.
     */
    
    public Device getDevice(int idx) {
        return (Device)super.getItem(idx);
    }
    
    /**
     * Clears all entries in the list.
     */
    public void clear() {
        // The list is emptied before the store, so a store failure leaves the list already
        // cleared.
        super.clear();

        if( null != this.store ) {
            this.store.clear();
        }
    }
    
    /**
     * Saves the device list to storage.
     * @throws AppException Thrown if an error occurs while 
     * saving the state.
     */
    public void save() throws AppException {
        // The file name is relative, so it resolves against the working directory.
        super.save(DEVICES_FILE);
    }
    
    /**
     * Loads the device list from storage.
     * @throws AppException Thrown if an error occurs while 
     * loading the state.
     */
    public void load() throws AppException {
        super.load(DEVICES_FILE);
    }
    
}

package app.model;

import app.error.AppException;
import app.net.DeviceFilter; // the subnet entry (Unit)
import app.net.MacAddress;
import app.net.subnet.SubnetManager.SubnetListener;
import app.store.PersistentList;
import app.table.TableView;
import app.table.filter.RowFilter;
import app.table.filter.StatusFilter;

import java.util.Vector;

/**
 * This class manages a list of discovered devices. It applies
 * filters/visiblities to devices and keeps the DeviceStore synced with the
 * current filter and visible settings, so that the store only contains
 * devices that have passed the filters/visibilities.
 */
public class DeviceList extends PersistentList implements SubnetListener {

  /**
   * A relative name, resolved against the working directory.
   */
  private static final String DEVICE_FILE = "devices.ser";
  private static final String REMOVE_ERROR_MSG = "Unable to remove device";
  private static final String NOT_FOUND_MSG =
      "Could not find a device matching the specified ethernet address";
  private static final String ADD_ERROR_MSG = "Unable to add device.";
  
  private static final int INITIAL_CAPACITY = 20;
  /**
   * The list grows by a fixed step of ten.
   */
  private static final int CAPACITY_INCREMENT = 10;
  // ************ Attributes

  /** Interface for storing objects that are being presented to the user. */
  private TableView store = null;

  /**
   * Text matching filter which prevents devices from being shown to the user if
   * they do not match this filter.
   */
  private RowFilter filter = null;

  /**
   * Image matching filter which prevents devices from being shown to the user
   * if they do not match this filter.
   */
  private StatusFilter visibility = null;

  /**
   * Constructor, which creates the list and sets the specified DeviceStore
   * for display objects.
   * 
   * @param targetStore DeviceStore to list objects in.
   */
  public DeviceList(TableView targetStore) {
    super(INITIAL_CAPACITY, CAPACITY_INCREMENT);
    store = targetStore;
  }

  /**
   * Applies the specified filters and visibilities to the contents of the list
   * and adds/removes filtered devices to/from the target DeviceStore. The text
   * filter and image filter are both AND-ed together.
   * 
   * @param newFilter text filter, or null for none.
   * @param newVisibility image filter, or null for none.
   */
  public void applyFilters(RowFilter newFilter,
      StatusFilter newVisibility) {
    // The filters are kept so later addDevice calls test new devices against the same rules.
    filter = newFilter;
    visibility = newVisibility;

    // Both flags are set on every loop pass before use, so these starting values never decide
    // anything.
    boolean visible = false;
    boolean filtered = false;
    Device item = null;

    // Add (or leave out) devices in the target store based on new filters.
    for (int i = 0; i < size(); i++) {
      item = getDevice(i);
        
      try
      {
      	// Determine if it matches filter or not.
         // Filter is optional, so if it does not exist it is equivalent to it
         // always matching (ie. NOT filtered)
         if(filter == null)
         	filtered = true;
         else // Check if filter out
            if(filter.accepts(item))
            	filtered = true;
            else
                filtered = false;
            
         // Visibility is optional, so if it does not exist it is equivalent to it
         // always matching (ie. NOT filtered)
         if(visibility == null)
         	visible = true;
         else // Check if filter out
            if(visibility.accepts(item.imageId))
            	visible = true;
            else
                visible = false;
            
        // A device must pass both tests to be shown; inStore keeps each device added to the store
        // at most once.
        if (visible && filtered) {

          // If item is not currently in table, add it.
          if(store != null && !item.shown) {
            // inStore is set only after the store call succeeds, so on error it still shows the
            // store's actual state.
            store.addRow(item);
            item.shown = true;
          }
        } else {
          // If item is currently in table, remove it.
        	if(item.shown) {
            // store is used without a null check here, unlike in addDevice.
            store.removeRow(item);
            item.shown = false;
          }
        }
      }
      catch(AppException e)
      {
      	// DeviceStore error - log message and continue processing other devices
      	e.printStackTrace();
      }
    }
  }

  /**
   * Removes all devices that belong to the specified subnet from the list and
   * from the target store.
   * 
   * @param info The subnet that has changed.
   */
  public void notifyChanged(DeviceFilter info) {

    // Scan backwards in list for matching subnet base-address.
    int i = size() - 1;
    // The scan runs backwards, because removing an item shifts only later entries down, and those
    // are already visited.
    Device device = null;

    for (; i >= 0; i--) {
      device = getDevice(i);

      // Subnet matched - remove device.
      if (device.info.gateway.isSameAs(info.gateway)) {
        // If viewable, remove from table.
        	if(device.shown) {
            // A store failure is logged only; the device is still removed from the list below.
            try {
              store.removeRow(device);
            	device.shown = false;
            } catch (AppException exc) {
              // Non-fatal logging error.
              exc.printStackTrace();
            }
          }

          // Remove from list - we wont care about devices on this Unit.
          removeItem(device);
        }
      }
 
    // The device is removed through its ethernet address key.
    device = null;
  }

  /**
   * Adds a device to the list and adds it to the target if it passes filters.
   * If a device with the same address is added, it overwrites the previous
   * item.
   * 
   * @param device Device to store and add to target.
   * @throws AppException Thrown if error occurs during add to target DeviceStore.
   */
  public void addDevice(Device device) throws AppException {
  	// Every AppException gets ADD_ERROR_MSG added and is rethrown, whichever step failed.
  	try
  	{
        // Add device or replace existing entry.
      Device existingDevice = findDevice(device.address);
      // Replacing keeps the device's old list position, so other indexes do not change.
      if (existingDevice != null) {
    	// The new object gets inStore only if the old one was shown; new filters are not
    	// re-checked here.
    	super.setItem(device, existingDevice.index);
    	  
        // Add new version to DeviceStore if old version existed.
        if(store != null && existingDevice.shown) {
          // The new object is put under the address text, so it replaces the old version shown in
          // the store.
          store.updateRow(device.address.toString(), device);
          device.shown = true;
        }
      } 
      else 
      {
      	// A new device is tested against the current filters: shown only if each filter that is
      	// set accepts it.
      	super.addItem(device);
          // With no store, the device is only listed and inStore stays false.
          if(store != null)
          {
              // Add if no filters used.
              if (filter == null && visibility == null)
              {
                store.addRow(device);
                device.shown = true;
              }
              else
                  // Add if column filter matches and no image filter.
                  if (filter != null && visibility == null && filter.accepts(device))
                  {
                    store.addRow(device);
                    device.shown = true;
                  }
                  else
                      // Add if both column filter and image filter match.
                      if (filter != null && visibility != null && filter.accepts(device) && visibility.accepts(device.imageId))
                      {
                        store.addRow(device);
                        device.shown = true;
                      }
                      else
                      	// Add if no column filter but image filter matches.
                      	if (filter == null && visibility != null  && visibility.accepts(device.imageId))
                      	{
                            store.addRow(device);
                            device.shown = true;
                          }
          }
        
      }
  	}
  	catch(AppException exc)
  	{
  		// The original exception is kept and rethrown with this text added.
  		exc.addMessage(ADD_ERROR_MSG);
  		throw exc;
  	}
  	
  }

  /**
   * Notification that a device in the list has changed. The store is only
   * updated if the device is currently shown there.
   * 
   * @param changedDevice Device that changed.
   * @throws AppException Thrown if error occurs during view update.
   */
  public void deviceChanged(Device changedDevice) throws AppException {
    // Hidden devices are not pushed to the store, so later filter changes add them through
    // applyFilters.
    if(store != null && changedDevice.shown)
    {
    	// Update store
    	store.updateRow(changedDevice.address.toString(), changedDevice);
    }
  }

  /**
   * Retrieves an array of the listed devices that have a non-zero IP address.
   * 
   * @param filtered true to only include devices that pass the text filter.
   * @return array of combined devices for the list.
   */
  public Device[] getVisibleDevices(boolean filtered) {
    boolean visible = false;
    Device item = null;

    Vector devicesFound = new Vector();
    for (int i = 0; i < size(); i++) {
      item = getDevice(i);
      // Devices with the zero IP are always left out, whether filtered or not; the visibility
      // filter is never used here.
      if (!item.ipAddress.isEmpty()) {
      	if(filtered)
      	{
         // Determine if it matches filter or not.
         // Filter is optional, so if it does not exist it is equivalent to it
         // always matching (ie. NOT filtered)
         if(filter == null)
         	visible = true;
         else // Check if filter out
            if(filter.accepts(item))
            	visible = true;
            else
                visible = false;
      	}
      	else
      		visible = true;
        if (visible) {
          devicesFound.addElement(item);
        }
      }
    }

    // Transfer vector to array.
    Device[] deviceArray = new Device[devicesFound.size()];
    // Items are copied in list order, so the array follows the unfiltered list.
    for (int i = 0; i < devicesFound.size(); i++) {
      deviceArray[i] = (Device) devicesFound.elementAt(i);
    }

    return deviceArray;
  }

  /**
   * Searches for a device in the current list that matches the specified
   * ethernet address and returns it.
   * 
   * @param address Address to match on.
   * @return List Device that matched or null if no match found.
   */

  public Device findDevice(MacAddress address) {
    // Passing an EthernetAddress makes Device.matches use the address comparison, not string text.
    return (Device)super.findItem(address);
  }

  /**
   * Searches for a device in the current list that matches the specified
   * ethernet address.
   * 
   * @param address Address to match on.
   * @return true if match found, or false if not found.
   */
  public boolean hasDevice(MacAddress address) {
    if (findDevice(address) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Retrieves the device at the specified index in the unfiltered list.
   * 
   * @param index Index of the device.
   * @return Device at the specified index.
   * 
   * @see DeviceFilter
   * @see DeviceVisibility
   */
  public Device getDevice(int index) {
    // The index is into the full list, including devices not in the store.
    return (Device)getItem(index);
  }

  /* Storage */

  /**
   * Erases all devices from the list and clears the store.
   */
   public void clear() {
     // The list and the store are cleared together so they stay in step.
     super.clear();

     if (store != null) {
       store.clear();
     }
   }

  /**
   * Saves the list to to the default device file.
   * 
   * @throws AppException Thrown if error occurs.
   */
  public void saveDevices() throws AppException {
    super.save(DEVICE_FILE);
  }

  /**
   * Loads the list from the default device file.
   * 
   * @throws AppException Thrown if error occurs.
   */
  public void loadDevices() throws AppException {
    // Loaded devices are not pushed to the store; applyFilters must run after loading to show
    // them.
    super.load(DEVICE_FILE);
  }
}

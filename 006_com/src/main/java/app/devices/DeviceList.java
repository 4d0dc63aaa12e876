package app.devices;

import app.store.PersistentList;
import app.error.DiscoveryException;
import app.net.EthernetAddress;
import app.net.ip.Subnet;
import app.net.ip.lookup.DeviceLookup;
import app.table.DeviceStore;
import app.table.filter.AddressFilter;
import app.table.filter.DeviceFilter;

import java.util.Vector;

/**
 * The collection of all <code>Device</code> instances discovered.
 * Persistent implementations coordinate with an internal reference to a
 * <code>DeviceStore</code> provided to the constructor.
 */
public class DeviceList extends PersistentList implements DeviceLookup {
    private static final String ERROR_NOT_FOUND = "Could not find a device matching the specified ethernet address";
    private static final String ERROR_ADD_DEVICE = "Unable to add device.";
    private static final String ERROR_REMOVE_DEVICE = "Unable to remove device";
    private static final String DEVICES_FILE = "devices.ser";
    private static final int INITIAL_CAPACITY = 20;
    private static final int GROW_BY = 10;
    private DeviceStore store;
    private DeviceFilter filter;
    private AddressFilter addressFilter;
    
    public DeviceList(DeviceStore store) {
        super(INITIAL_CAPACITY, GROW_BY);
        this.store = store;
    }

    /**
     * Sets new filters and checks each device against them: accepted
     * devices are persisted in the store, rejected ones are removed from it.
     * A missing filter accepts every device.
     */
    public void setFilters(DeviceFilter filter,
                           AddressFilter addressFilter) {
        Device current;
        boolean filterAccepted;
        boolean addressAccepted;
        this.filter = filter;
        this.addressFilter = addressFilter;
        // Devices already stored but now rejected are unpersisted, so the store always follows the
        // current filters after this loop.
        for (int loop = 0; loop < size(); loop++) {
            current = getDevice(loop);
            // A store failure on one device is printed and the loop goes on with the next, leaving
            // that device's stored flag unchanged.
            try {
                filterAccepted = (filter == null) ? true :
                   filter.accepts(current);
                // The address filter judges the device's image id, not its ethernet or IP address.
                addressAccepted = (addressFilter == null) ? true :
                    addressFilter.accepts(current.imageId);
                if (addressAccepted && filterAccepted) {
                    if (!current.stored && (store != null)) {
                        store.persist(current);
                        current.stored = true;
                    }
                } else if (current.stored) {
                    store.unpersist(current);
                    current.stored = false;
                }
            } catch (DiscoveryException exception) {
                exception.printStackTrace();
            } 
        }
    }

    public void removeMatching(Subnet target) {
        int length = size();
        Device current;
        // Walks backwards so removing an entry does not shift the indices still to be visited.
        for (int loop = length - 1; loop >= 0; loop--) {
            current = getDevice(loop);
            if (current.event.addresses.containsItem(target.addresses)) {
                // The device leaves the store before the list, so a failed unpersist is printed
                // but the entry is still removed from the list.
                if (current.stored) {
                    try {
                        store.unpersist(current);
                        current.stored = false;
                    } catch (DiscoveryException exception) {
                        exception.printStackTrace();
                    }
                }
                removeEntry(current);
            }
        }
    }

    /**
     * Add a device.
     * Note that the absence of a filter/addressFilter should be regarded
     * as an acceptance of the device.
     * A device with the same ethernet address is replaced; otherwise the
     * device is appended.
     */
    public void addDevice(Device device) throws DiscoveryException {
        try {
            Device current = findDevice(device.ethernet);
            if (current != null) {
                // Note that the index value for the device object is
                // assumed to be correct.
                super.setItemAt(device, current.index);
                // In the case of an update, we may have an existing and
                // stored item.
                if ((store != null) && current.stored) {
                    // Persisted under its ethernet string, so the stored copy of the replaced
                    // device is overwritten.
                    store.persist(device.ethernet.toString(), device);
                    device.stored = true;
                }
            } else {
                super.addItem(device);
                if (store != null) {
                    // The four branches cover every filter combination; a missing filter counts as
                    // accepting, so a new device is stored only when every present filter accepts
                    // it.
                    if ((filter == null) && (addressFilter == null)) {
                        store.persist(device);
                        device.stored = true;
                    } else if ((filter != null) && (addressFilter == null) &&
                       filter.accepts(device)) {
                        store.persist(device);
                        device.stored = true;
                    } else if ((filter != null) && (addressFilter != null) &&
                       filter.accepts(device) &&
                       addressFilter.accepts(device.imageId)) {
                        store.persist(device);
                        device.stored = true;
                    } else if ((filter == null) && (addressFilter != null) &&
                       addressFilter.accepts(device.imageId)) {
                        store.persist(device);
                        device.stored = true;
                    }
                }
            }
        } catch (DiscoveryException exception) {
            // Any store failure is rethrown with a generic message, after the device has already
            // been added to the list.
            exception.setMessage(ERROR_ADD_DEVICE);
            throw exception;
        }
    }

    /**
     * Only devices already stored are written again, so an update never brings a filtered-out
     * device into the store.
     */
    public void updateDevice(Device device) throws DiscoveryException {
        if ((store != null) && device.stored) {
            store.persist(device.ethernet.toString(), device);
        }
    }

    /**
     * Return all known entries that aren't filtered.
     * Unspecified devices are never regarded as matches.
     */
    public Device[] getDevices(boolean useFilter) {
        Vector matches = new Vector();
        Device[] devices;
        Device current;
        boolean matched;
        for (int loop = 0; loop < size(); loop++) {
            current = getDevice(loop);
            // Do not allow devices with an unspecified IP address.
            if (!current.ipAddress.isUnspecified()) {
                if (useFilter) {
                    if (filter == null) {
                        matched = true;
                    } else {
                        matched = filter.accepts(current);
                    }
                } else {
                    matched = true;
                }
                if (matched) {
                    matches.addElement(current);
                }
            }
        }
        // Copied into a typed array so callers get a snapshot that later list changes do not
        // alter.
        devices = new Device[matches.size()];
        for (int loop = 0; loop < matches.size(); loop++) {
            devices[loop] = (Device) matches.elementAt(loop);
        }
        return devices;
    }

    public Device findDevice(EthernetAddress ethernet) {
        return (Device) super.findEntry(ethernet);
    }

    public boolean containsDevice(EthernetAddress ethernet) {
        if (findDevice(ethernet) != null) {
            return true;
        } else {
            return false;
        }
    }

    public Device getDevice(int index) {
        return (Device) getItem(index);
    }


    /**
     * Clears the list and, if present, the device store.
     */
    public void clear() {
        super.clear();
        if (store != null) {
            store.clear();
        }
    }

    /**
     * Load the persistent state from the devices file.
     */
    public void load() throws DiscoveryException {
        super.load(DEVICES_FILE);
    }

    /**
     * Save the persistent state to the devices file.
     */
    public void save() throws DiscoveryException {
        super.save(DEVICES_FILE);
    }
}

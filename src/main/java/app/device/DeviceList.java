/*
 * Keeps Device objects in a persistent list that is gzip-serialized to devices.ser, and mirrors a
 * filtered subset of them into a TableView. Each device's shown flag records whether it is
 * currently a row in the store. applyFilters, addDevice, removeMatching and updateDevice read and
 * set that flag, so rows are added once and are removed or updated only when present. A null
 * filter accepts everything, and the status filter is tested against the device's imageId.
 * getDevices returns an array snapshot that skips devices with an empty IP unless asked to include
 * them.
 */
package app.device;

import app.error.AppException;
import app.net.MacAddress;
import app.net.address.Vendor;
import app.net.address.event.AddressListener;
import app.store.PersistentList;
import app.table.TableView;
import app.table.filter.RowFilter;
import app.table.filter.StatusFilter;

import java.util.Vector;

public class DeviceList extends PersistentList implements AddressListener
{
	private static final String devicesFile = "devices.ser";
	private static final String removeFailedMessage = "Unable to remove device";
	private static final String notFoundMessage = "Could not find a device matching the specified ethernet address";
	private static final String addFailedMessage = "Unable to add device.";
	private static final int initialCapacity = 20;
	private static final int capacityIncrement = 10;
	
	/**
	 * May be null, in which case only the list is changed and no rows are touched.
	 */
	private TableView store = null;
	private RowFilter filter = null;
	private StatusFilter secondFilter = null;

	public DeviceList(TableView store)
	{
		super(initialCapacity, capacityIncrement);
		this.store = store;
	}
	
	/**
	 * The filters are kept so that later addDevice calls apply the same criteria to new devices.
	 */
	public void applyFilters(RowFilter f, StatusFilter secondF)
	{
		filter = f;
		secondFilter = secondF;
		
		boolean firstCriteria, secondCriteria;
		for (int i=0; i<size(); i++)
		{
			Device temp = getDevice(i);
			
			try 
			{
				if (filter == null)
					firstCriteria = true;
				else if (filter.accepts(temp) == true)
					firstCriteria = true;
				else firstCriteria = false;
				
				if (secondFilter == null)
					secondCriteria = true;
				else if (secondFilter.accepts(temp.imageId) == true)
					secondCriteria = true;
				else secondCriteria = false;
				
				//if the device passes both filters but is not in the store yet, add it
				if (secondCriteria == true && firstCriteria == true)
				{	
					// The shown check stops a device that is already in the store from being added
					// as a second row.
					if (temp.shown == false && store != null)
					{
						store.addRow(temp);
						temp.shown = true;
					}
					
				}
				//it fails a filter but is in the store, remove it
				else if (temp.shown == true)
					{
						store.removeRow(temp);
						temp.shown = false;				
					}
			}
			catch (AppException ex)
				{
					ex.printStackTrace();
				}
		}
	}
	
	public void removeMatching(Vendor match)
	{
		Device temp = null;
		
		int total = size();
		// Walks backwards because removeItem shifts later items down by one; going forwards,
		// removing index 2 of 5 would move the old index 3 into slot 2 and skip it.
		for (int i=total-1; i>=0; i--)
		{
			temp = getDevice(i);
			if (temp.vendor.prefix.matches(match.prefix))
			{
				// The row is removed from the store before the device leaves the list, so no table
				// row is left without its device.
				if (temp.shown == true)
					try 
					{
						store.removeRow(temp);
						temp.shown = false;
					} 
					catch (AppException e) 
					{
						e.printStackTrace();
					}
				
				removeItem(temp);
			}
		}
	}
	
	public void addDevice(Device d) throws AppException
	{
		try
		{				
			// A device with the same MAC replaces the old entry in place at its index; otherwise
			// the device is appended.
			Device test = findDevice(d.macAddress);
			if (test != null)
			{
				// The new object takes the old position, and the store row is updated by MAC text
				// only if the old device was shown.
				super.setItem(d, test.index);
				if (store != null)
					if (test.shown == true) //only update store if it was originally stored
					{
						store.updateRow(d.macAddress.toString(), d);
						d.shown = true;
					}
			}
			else
			{
				super.addItem(d);
				if (store != null)
				{
				// Together the four branches cover every null/non-null combination: a new device
				// is shown only when each non-null filter accepts it, the same rule that
				// applyFilters uses.
				if (filter == null && secondFilter == null) 
				{ 
					store.addRow(d);
					d.shown = true;
				}
				else if (filter != null && secondFilter == null && filter.accepts(d) == true) 
				{
					store.addRow(d); 
					d.shown = true;
				}
				else if (filter != null && secondFilter != null && filter.accepts(d) == true && secondFilter.accepts(d.imageId) == true) 
				{ 
					store.addRow(d); 
					d.shown = true;
				}
				else if (filter == null && secondFilter != null && secondFilter.accepts(d.imageId) == true)
				{ 
					store.addRow(d);
					d.shown = true;
				}
				}
			}
		}
		catch (AppException cae)
			{
				// The failure keeps its original messages, gains this one and is rethrown to the
				// caller.
				cae.addMessage(addFailedMessage);
				throw cae;
			}
	}
	
	/**
	 * Only the table row is refreshed; a device that is not shown is left unchanged.
	 */
	public void updateDevice(Device d) throws AppException
	{
		if (store != null)
			if (d.shown == true)
				store.updateRow(d.macAddress.toString(), d);
	}
	
	/**
	 * Only the first filter is applied here; the status filter is not consulted.
	 */
	public Device[] getDevices(boolean applyFilter, boolean displayDeleted)
	{
		boolean canAdd = false;
		Vector matching = new Vector();
		
		//apply the filter here
		Device temp = null;
		for (int i=0; i<size(); i++)
		{
			temp = getDevice(i);
			// Devices with an empty IP count as deleted and are left out unless displayDeleted is
			// true.
			if ((temp.ipAddress.isEmpty()) && (!displayDeleted))
				continue; //skip deleted devices unless they are to be shown
			
			if (applyFilter)
			{
				if (filter==null)
					canAdd = true;
				else if (filter.accepts(temp) == true)
						canAdd = true;
				
			}
			else 
					canAdd = true;
			
										
			if (canAdd == true)
				matching.addElement(temp);
												
			// Reset so that one accepted device does not carry over to the next.
			canAdd = false;
		}
		
		Device[] all = new Device[matching.size()];
		for (int i=0; i<matching.size(); i++)
			all[i] = (Device) matching.elementAt(i);
		
		return all;
	}
		
	public Device findDevice(MacAddress mac)
	{
		return (Device) super.findItem(mac);
	}
	
	public boolean containsDevice(MacAddress mac)
	{
		if (findDevice(mac) != null)
			return true;
		else return false;
	}
	
	public Device getDevice(int index)
	{
		return (Device) super.getItem(index);
	}

	public void clear()
	{
		// Empties both the list and, when present, the table, so the two stay in step.
		super.clear();
		
		if (store!=null)
			store.clear();
	}
	
	public void saveDevices() throws AppException
	{
		// The file name is relative, so it resolves against the working directory.
		super.save(devicesFile);
	}

	public void loadDevices() throws AppException
	{
		super.load(devicesFile);
	}

}

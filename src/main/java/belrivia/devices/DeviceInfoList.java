package belrivia.devices;

import java.util.Vector;

import belrivia.awt.ListDisplayHandler;
import belrivia.awt.devices.DeviceInfoDisplayFilter;
import belrivia.awt.devices.DeviceStatusDisplayFilter;
import belrivia.error.MicroplexException;
import belrivia.net.EthernetAddress;
import belrivia.net.tcpip.SubnetInfo;
import belrivia.net.tcpip.SubnetInfoList;
import belrivia.util.DynamicList;

/** This class is used for storing and managing a list of
 *  of devices and the operations that can be used on them
 *  (e.g. delete, add, modify, search, filter, ...).
 */
public class DeviceInfoList 
	extends DynamicList 
	implements SubnetInfoList.SubnetEventListener
{
	/** file where serialized devices are saved */
	private static final String SERIALIZED_FILENAME = "devices.ser";

	/** Error message for removing a device from the user interface */
	private static final String UNABLE_TO_REMOVE_DEVICE 
		= "Unable to remove device";
		
	/** Error message for locating a device in the list */
	private static final String DEVICE_NOT_FOUND 
		= "Could not find a device matching the specified ethernet address";	

	/** Error message for adding a device to the list */
	private static final String UNABLE_TO_ADD_DEVICE 
		= "Unable to add device.";


	/** the default list size */
	private static final int INIT_LIST_SIZE = 20;
	
	/** the default number of elements to grow the array list by */
	private static final int LIST_SIZE_INCREMENT = 10;
	
	/** the user interface for the list */
	private ListDisplayHandler displayHandler = null;
	
	/** a filter that displays devices based on their values */
	private DeviceInfoDisplayFilter deviceDisplayFilter = null;
	
	/** a filter that displays devices based on their status */	
	private DeviceStatusDisplayFilter statusDisplayFilter = null;
	

	public DeviceInfoList(ListDisplayHandler displayHandler_)
	{
		super(INIT_LIST_SIZE, LIST_SIZE_INCREMENT);
		displayHandler = displayHandler_;
	}
	
	/** Sets the display filters and adds or removes every device
	 *  from the display depending on whether it passes them.
	 */
	public void setFilter(DeviceInfoDisplayFilter deviceDisplayFilter_,
	                      DeviceStatusDisplayFilter statusDisplayFilter_)
	{
		deviceDisplayFilter = deviceDisplayFilter_;
		statusDisplayFilter = statusDisplayFilter_;
		
		// check all the devices in the list
		boolean passedDeviceFilter = false;
		boolean passedStatusFilter = false;
		DeviceInfo device = null;
		// Only the display changes here; the stored list is not changed. A missing filter counts
		// as passing.
		for (int i=0; i<getNumElements(); i++)
		{
			device = getDevice(i);
			// check to see if the device matches the current device filter
			try
			{
				if (deviceDisplayFilter == null)
				{
					passedDeviceFilter = true;
				}
				else
				{
					if (deviceDisplayFilter.shouldDisplay(device) == true)
					{
						passedDeviceFilter = true;
					}
					else
					{
						passedDeviceFilter = false;
					}
				}

				if (statusDisplayFilter == null)
				{
					passedStatusFilter = true;
				}
				else
				{
					if (statusDisplayFilter.shouldDisplay(device.status) == true)
					{
						passedStatusFilter = true;
					}
					else
					{
						passedStatusFilter = false;
					}
				}
				
				if (passedStatusFilter && passedDeviceFilter)
				{
					// add the device to the user display
					if (device.isDisplayed == false && displayHandler != null)
					{
						displayHandler.addRow(device);
						device.isDisplayed = true;
					}
				}
				else
				{
					// remove the device from the user display
					if (device.isDisplayed == true)
					{
						displayHandler.removeRow(device);
						device.isDisplayed = false;
					}
				}
			}
			catch (belrivia.error.MicroplexException e)
			{
				// A failure is printed and the loop continues, so one bad row does not stop the
				// rest from being filtered.
				e.printStackTrace();
			}
		}
    }
    
	/** This is a call-back method that notifies all <B>SubnetEventListener</B>s
	 *  when a previously discovered subnet is deleted.  This method removes
	 *  the devices of that subnet from the list and the screen
	 *  @param subnet the previously discovered subnet that has just been deleted
	 */
	public void subnetDeleted(SubnetInfo subnet)
	{
		int numDevices = getNumElements();
		DeviceInfo device = null;
		// The loop runs backwards so removeElement does not shift the positions of devices still
		// to be visited.
		for (int i=numDevices-1; i >=0; i--)
		{
			device = getDevice(i);
			// Devices are matched to the subnet by default gateway, not by subnet index; each
			// device's subnetInfo and its gateway must be non-null.
			if (device.subnetInfo.defaultGateway.equals(subnet.defaultGateway))
			{
				if (device.isDisplayed)
				{
				   try
					{
						displayHandler.removeRow(device);
						device.isDisplayed = false;
					}
					catch (MicroplexException e)
					{
						e.printStackTrace();
					}
				}
				// The device is removed from the list even if removing it from the display failed.
				removeElement(device);
			}
		}
	}

	/** This method adds a device to the list, or replaces the
	 *  device with the same ethernet address, and updates the
	 *  devices in the GUI.
	 *  @param device the device to add to the list
     */
	public void addDevice(DeviceInfo device)
		throws MicroplexException
	{
		try
		{
			DeviceInfo oldDevice;
			// A replacement takes over the old device's list position, found through the old
			// device's index field.
			if ( (oldDevice = searchList(device.ethernetAddress)) != null)
			{
				// this is a modify
				super.setElementAt(device, oldDevice.index);
				// modify the display
				if (displayHandler != null)
				{
					// The replacement is shown only if the old device was shown; filters are not
					// re-checked on a modify, and a hidden device stays hidden.
					if (oldDevice.isDisplayed == true)
					{
					   displayHandler.modifyRow(device.ethernetAddress.toString(), device);
					   device.isDisplayed = true;
					}
				}
			}
			else
			{
				super.addElement(device);
				// add to the display
				if (displayHandler != null)
				{
					// The four branches cover all filter combinations; the result is the same as
					// treating each missing filter as passing, as setFilter does.
					if ( (deviceDisplayFilter == null) && (statusDisplayFilter == null))
					{
						displayHandler.addRow(device);
						device.isDisplayed = true;
					}
					// see if there is only a device filter
					else if ( (deviceDisplayFilter != null) && (statusDisplayFilter == null))
					{
						if (deviceDisplayFilter.shouldDisplay(device))
						{
							displayHandler.addRow(device);
							device.isDisplayed = true;
						}
					}
					// see if there are both filters
					else if ( (deviceDisplayFilter != null) && (statusDisplayFilter != null))
					{
						if (deviceDisplayFilter.shouldDisplay(device) 
						    && statusDisplayFilter.shouldDisplay(device.status))
						{
							displayHandler.addRow(device);
							device.isDisplayed = true;
						}
					}
					// see if there is only a status filter
					else if ( (deviceDisplayFilter == null) && (statusDisplayFilter != null))
					{
						if (statusDisplayFilter.shouldDisplay(device.status))
						{
							displayHandler.addRow(device);
							device.isDisplayed = true;
						}
					}			
				}
				
			}
		}
		catch (belrivia.error.MicroplexException e)
		{
			// If adding to the display fails, the device stays in the list, but isDisplayed
			// remains false for it.
			e.prependMoreDetails(UNABLE_TO_ADD_DEVICE);
			throw e;
		}
	}

	/** This method indicates that a previously existing device has been modified.
	 *  @param device the device whose information has been modified
	 */
    public void deviceModified(DeviceInfo device)
    	throws MicroplexException
    {
		// Neither filter is re-applied here, so a changed status does not show or hide the row
		// until setFilter is called again.
		if (displayHandler != null)
		{
			if (device.isDisplayed == true)
			{
			   displayHandler.modifyRow(device.ethernetAddress.toString(), device);
			}
		}    	
    }
	
	/** This method returns all devices that have been currently configured with
		an IP address.
		@param useDeviceFilter if true, only those devices that match the current
		       display filter should be returned.
		@param allowNullIp if true, then devices without IP addresses should be returned
	 */
	public DeviceInfo[] getConfiguredDevices(boolean useDeviceFilter, boolean allowNullIp)
	{
		boolean passedDeviceFilter = false;
		// go through the list
		Vector tempVector = new Vector();
		DeviceInfo device = null;
		for (int i=0; i<getNumElements(); i++)
		{
			device = getDevice(i);
			// check to see if the device has an IP address
			if (device.ipAddress.isNullAddr() == false || allowNullIp)
			{
				// check to see if the device matches the current device filter
				if (useDeviceFilter)
				{
					if (deviceDisplayFilter == null)
					{
						passedDeviceFilter = true;
					}
					else
					{
						if (deviceDisplayFilter.shouldDisplay(device) == true)
						{
							passedDeviceFilter = true;
						}
						else
						{
							passedDeviceFilter = false;
						}
					}
				}
				else
				{
					passedDeviceFilter = true;
				}
				if (passedDeviceFilter)
				{
					tempVector.addElement(device);
				}
			}
		}
		// convert the vector to an array
		DeviceInfo selectedDevices[] = new DeviceInfo[tempVector.size()];
		for (int i=0; i < tempVector.size(); i++)
		{
			selectedDevices[i] = (DeviceInfo) tempVector.elementAt(i);
		}
		return selectedDevices;
	}

	/** This method is used to search for a specific
	 *  device in the list by using the devices ethernet address.
	 *  @param addr the ethernet address to use in the search
	 *  @return the device with the specified ethernet address,
	 *          or null if the ethernet address does not exist.
	 */
	public DeviceInfo searchList(EthernetAddress addr)
	{
		return (DeviceInfo) super.searchList(addr);
	}

	/** This method is used to search for a specific
	 *  device in the list by using the devices ethernet address.
	 *  @param addr the ethernet address to use in the search
	 *  @return true the device with the specified ethernet address
	 *               is in the list.
	 *          false the ethernet address does not exist in the list.
	 */
    public boolean exists(EthernetAddress addr)
    {
    	if ( searchList(addr) != null)
    	{
    	   return true;
    	}
    	return false;
    }
    
	/** This method returns the device at the
	 *  specified position in the list of devices.
	 *  @param index the position to base the search from
	 *  @return the device located in the specific position
	 */
	public DeviceInfo getDevice(int index)
	{
		// The cast throws if a non-DeviceInfo element is ever stored in the list.
		return (DeviceInfo) getElement(index);
	}

	/** This clears the list and the user display.
	 */
	public void clearList()
	{
		// The list is emptied before the display is cleared; isDisplayed on the removed devices is
		// not reset.
		super.clearList();
		if (displayHandler != null)
		{
			displayHandler.clearList();
		}
	}

	/** This method saves the current devices in a file so that
	 *  they can be recovered later.
	 */
	public void save()
	throws MicroplexException
	{
		super.save(SERIALIZED_FILENAME);
	}

	/** This method is for loading the serialized list
	 *  of devices.
     */
    public void load()
		throws MicroplexException
	{
		// Loaded devices come back with isDisplayed false, and status rebuilt by the readObject
		// methods.
		super.load(SERIALIZED_FILENAME);
	}
}

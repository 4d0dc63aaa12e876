package belrivia.awt.devices;

import java.util.Vector;

import belrivia.devices.DeviceInfo;
import belrivia.net.tcpip.IPAddress;
import belrivia.net.tcpip.SubnetInfo;
import belrivia.util.DynamicList;

/** This class is used for displaying a subset of the devices 
 *  in a <i>belrivia.devices.DeviceInfoList</i> object depending 
 *  on a filter.
 */
public class DeviceInfoDisplayFilter 
	extends DynamicList.DynamicListElement
{
	/** Contains the index of the <i>ModelInfo</i> objects that should
	 *  be displayed.
	 */
   public int[] selectedModels = null;

	/** Contains the locations that should be displayed.
	 */
   public String[] selectedLocations = null;

	/** Contains the NetBIOS workgroup names that should be displayed.
	 */
   public String[] selectedWorkgroups = null;

	/** Contains the NetBIOS server names that should be displayed.
	 */
   public String[] selectedServerNames = null;

	/** Contains the indexes of the <i>SubnetInfo</i> objects that should be displayed.
	 */
   public int[] selectedSubnets = null;

	/** Contains the <i>IPAddress</i> objects that should be displayed.
	 */
   public IPAddress[] selectedIPAddresses = null;
   
	/** The name of the filter.
	 */
   public String filterName;
   
   /** Initializes the filter with the specified name.
    *  @param filterName_ A unique name for this filter.
    */
   public DeviceInfoDisplayFilter(String filterName_)
   {
		filterName = filterName_;
   }
    
    /** This method removes the index of the specified subnet
     *  from the subnets selected by this filter.
     *  @param subnet the subnet that has been deleted
     */
	public void removeSubnet(SubnetInfo subnet)
	{
		// if there are no subnets do nothing
		if (selectedSubnets == null)
		{
			return;
		}
		// get the indexes and remove the deleted one
		Vector tempVector = new Vector();
		for (int i=0; i<selectedSubnets.length; i++)
		{
			// Every entry equal to the deleted subnet's index is dropped, so duplicates of that
			// index are all removed.
			if (selectedSubnets[i] != subnet.index)
			{
				tempVector.addElement(new Integer(selectedSubnets[i]));
			}
		}
	
		// An empty selection is stored as null rather than a zero-length array, because
		// shouldDisplay treats null as "no subnet filter" but a zero-length array as "hide every
		// device".
		if (tempVector.size() == 0)
		{
			selectedSubnets = null;
		}
		else
		{
			selectedSubnets = new int[tempVector.size()];
		
			// add the remaining indexes to the new list
			for (int i=0; i<tempVector.size(); i++)
			{
				// Remaining indexes keep their original order; for example {2, 5, 2, 7} with
				// subnet index 2 becomes {5, 7}.
				selectedSubnets[i] = ((Integer) tempVector.elementAt(i)).intValue();
			}
		}
	}
    
    /** This method answers whether the specified device should
     *  be displayed based on the current filter.
     *  @param device the device to test
     *  @return true if the device should be displayed, false if
     *          it should be hidden.
     */
	public boolean shouldDisplay(DeviceInfo device)
   {
		// Each criterion is an AND with the others; within one criterion a device passes if it
		// matches any entry. A null array means that criterion is not applied.
		int index = 0;
		
		// make sure that the device uses a model that should be displayed
		if (selectedModels != null)
		{
			// The empty loop body is intended: the loop stops at the first match, so index
			// reaching the array length means no entry matched.
			for (index=0; (index < selectedModels.length)
			              && (selectedModels[index] != device.modelInfo.index); 
			     index++)
			{
			}
			if (index == selectedModels.length)
			{
				return false;
			}
		}
		
		// make sure that the device is in a selected location
		if (selectedLocations != null)
		{
			// Locations, workgroups and server names compare ignoring case; a null device field
			// never matches, because equalsIgnoreCase returns false for null.
			for (index=0; (index < selectedLocations.length)
			              && !selectedLocations[index].equalsIgnoreCase(device.location); 
			     index++)
			{
			}
			if (index == selectedLocations.length)
			{
				return false;
			}
		}

		// make sure that the device is in a selected workgroup
		if (selectedWorkgroups != null)
		{
			for (index=0; (index < selectedWorkgroups.length)
			              && !selectedWorkgroups[index].equalsIgnoreCase(device.smbWorkgroupName); 
			     index++)
			{
			}
			if (index == selectedWorkgroups.length)
			{
				return false;
			}
		}
		
		// make sure that the device has a selected NetBIOSServer name
		if (selectedServerNames != null)
		{
			for (index=0; (index < selectedServerNames.length)
			              && !selectedServerNames[index].equalsIgnoreCase(device.serverName);
			     index++)
			{
			}
			if (index == selectedServerNames.length)
			{
				return false;
			}
		}
		
		// make sure that the device is on a selected subnet
		if (selectedSubnets != null)
		{
			for (index=0; (index < selectedSubnets.length)
			              && (selectedSubnets[index] != device.subnetInfo.index); 
			     index++)
			{
			}
			if (index == selectedSubnets.length)
			{
				return false;
			}
		}
		
		// make sure that the device has a selected IP address
		if (selectedIPAddresses != null)
		{
			// IP addresses compare through IPAddress.equals with the selected entry as the
			// receiver, so a null device address does not throw here.
			for (index=0; (index < selectedIPAddresses.length)
			              && !selectedIPAddresses[index].equals(device.ipAddress); 
			     index++)
			{
			}
			if (index == selectedIPAddresses.length)
			{
				return false;
			}
		}
		
		return true;
   }
    
	/** Returns a string representation of the filter.
	 *  @return A string that is the same as as the filter name.
	 */
   public String toString()
   {
		return filterName;
   }

	/** This method answers whether this filter has the
	 *  specified key value.
	 *  @param key the string to test
	 *  @return true if this filter name matches the specified name.
	 *          false if this filter name does not match the specified name.
	 */ 
	public boolean matchesKey(Object key)
	{
		// The key must be a String, or the cast throws ClassCastException; the comparison is
		// case-sensitive, unlike the case-insensitive field matching in shouldDisplay.
		if ( ((String) key).compareTo(filterName) == 0)
		{
			return true;
		}
		return false;
	}
	
	/** This method returns the filter name as the key.
	 */
	public Object getKey()
	{
		return filterName;
	}
	
}

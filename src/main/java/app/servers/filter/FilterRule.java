/*
 * A named, persistable rule that selects devices. Each non-null array is one criterion, and
 * matches accepts a device only when it equals at least one entry in every such array. A null
 * array imposes nothing, while an empty array rejects every device.
 */
package app.servers.filter;

import app.devices.Device;
import app.net.DeviceFilter;
import app.net.address.IpAddress;
import app.settings.PersistentList;

import java.util.Vector;

public class FilterRule extends PersistentList.ListItem{
	public String name;
	public int[]     netIds	    = null;
	public String[] hostNames	= null;
	public String[] titles    = null;
	public String[] owners    = null;
	public int[]     types     = null;	
	public IpAddress[] subnets   = null;

	public FilterRule(String name){
		this.name = name;
	}
	/**
	 * Drops every type equal to the filter's index. If none remain, types becomes null, which
	 * lifts the type criterion so the rule then accepts any type.
	 */
	public void removeSubnet(DeviceFilter f) {
		Vector	types1;
		int		i;
		if (types == null)
			return;
		types1 = new Vector();
		for(i = 0; i < types.length; i++)
			if (types[i] != f.index)
				types1.addElement(new Integer(types[i]));
		if ( types1.size() == 0 )
			types = null;
		else {
			types = new int[types1.size()];
			for(i = 0; i < types1.size(); i++)
				types[i] = ((Integer)types1.elementAt(i)).intValue();
		}
	}
	public boolean matches(Device dev) {
		int		i;
		if (netIds != null){
			for(i = 0; i < netIds.length; i++)
				if (netIds[i] == dev.details.index)
					break;
			if (i == netIds.length)
				return false;
		}
		if (hostNames != null){
			// Text criteria compare ignoring case, so a device comment of "HOST" matches the entry
			// "host".
			for(i = 0; i < hostNames.length; i++)
				if (hostNames[i].equalsIgnoreCase(dev.comment))
					break;
			if (i == hostNames.length)
				return false;
		}
		if (titles != null){
			for(i = 0; i < titles.length; i++)
				if (titles[i].equalsIgnoreCase(dev.workgroup))
					break;
			if (i == titles.length)
				return false;
		}
		if (owners != null){
			for(i = 0; i < owners.length; i++)
				if (owners[i].equalsIgnoreCase(dev.machineId))
					break;
			if (i == owners.length)
				return false;		
		}
		if (types != null){
			for(i = 0; i < types.length; i++)
				if (types[i] == dev.filter.index)
					break;
			if (i == types.length)
				return false;		
		}
		if (subnets != null){
			for(i = 0; i < subnets.length; i++)
				if (subnets[i].isSameAs(dev.status))
					break;
			if (i == subnets.length)
				return false;
		}
		return true;
	}
	public String toString() {
		return name;
	}

	/**
	 * Casts the argument to String and compares it exactly, case included, unlike the case-blind
	 * device criteria.
	 */
	public boolean matches(Object o){
		if ( ((String)o).compareTo(name) == 0)
			return true;
		return false;
	}

	public Object key(){
		return name;
	}
}

package app.net.subnet;

import app.net.DeviceFilter; // the subnet entry (Unit)
import app.net.address.IpAddress;
import app.settings.PersistentList;
import app.error.AppException;
import java.util.Vector;

/**
 * Definition of a list of subnets. This class is essential the same as 
 * PersistentList, except it uses the Unit class as the objects in the
 * list. This class contains the code for adding and removing subnets as well
 * as methods for finding subnets, via the persistent list's findItem method 
 * combined with a special check for the unassigned "subnet".
 */
public class SubnetManager extends PersistentList
{
	/**
	 * Holds registered SubnetListener objects, not subnets; every removal path walks this vector
	 * to notify them.
	 */
	private Vector subnets = null;
	
	private static final String FILE_NAME     = "subnets.ser";
	private static final String REMOVE_ERROR  = "Unable to remove subnet";
	private static final String NOT_FOUND_ERROR = "Could not find a subnet matching the specified netid";
	private static final String ADD_ERROR     = "Unable to add subnet.";
	private static final String DUPLICATE_ERROR = "A subnet with the specified netid or gateway already exists.";
	
	private static final int DEFAULT_CAPACITY = 10;
	private static final int DEFAULT_LEVEL 	  = 1;
	
	public static final int NO_INDEX = -1;
	
	
	/**
	 * Capacity and level go to PersistentList; the listener vector starts empty, so removals
	 * before any addListener notify no one.
	 */
	public SubnetManager()
	{
		super(DEFAULT_CAPACITY, DEFAULT_LEVEL);
		
		subnets = new Vector();
	}
	
	/**
	 * Interface to allow other classes to be notified when changes occur to
	 * a subnet.
	 */
	public interface SubnetListener
	{
		public void notifyChanged(DeviceFilter subnet);
	}
	
	
	/**
	 * Adds a subnet listener to the list.
	 */
	public void addListener(SubnetListener listener)
	{
		subnets.addElement(listener);
	}

	
	/**
	 * Adds a new subnet to the list.
	 * 
	 * @param subnet Subnet object to add to the list
	 * @throws AppException If a subnet with the same id or gateway already exists
	 */
	public void addSubnet(DeviceFilter subnet) throws AppException
	{
		// A subnet is rejected if either its gateway or its toString name already matches, so two
		// entries never share a gateway or a name. A gateway of IpAddress.ZERO, or a name equal to
		// the unassigned one, always counts as a duplicate because the finders return
		// Unit.UNASSIGNED instead of null.
		if( this.findSubnet(subnet.gateway) == null && this.findSubnetByName(subnet.toString()) == null )
			super.addItem(subnet);
		else
			throw new AppException(ADD_ERROR, DUPLICATE_ERROR);
	}

	
	/**
	 * Adds a new subnet to the list using values from the specified IpAddress objects
	 * to create a new subnet structure.
	 *  
	 * @param id Subnet ID/network ID value
	 * @param subnetmask Subnet mask value
	 * @param gateway Subnet gateway value
	 * @throws AppException If a subnet with the same id or gateway already exists
	 */
	public void addNewSubnet(IpAddress id, IpAddress subnetmask, IpAddress gateway) throws AppException
	{
		DeviceFilter s = new DeviceFilter(id, subnetmask, gateway);
		
		// Same duplicate rule as addSubnet, checked on the freshly built Unit so its toString name
		// is what gets compared.
		if( this.findSubnet(gateway) == null && this.findSubnetByName(s.toString()) == null )
			super.addItem(s);
		else
			throw new AppException(ADD_ERROR, DUPLICATE_ERROR);
	}
	
	
	/**
	 * Removes a subnet that is currently in the list by finding it using the
	 * specified IP address object as the id. Listeners will be notified that the
	 * subnet is being removed.
	 * 
	 * @param id Subnet id to search/remove
	 * @throws AppException If the subnet could not be found
	 */
	public void removeSubnet(IpAddress id) throws AppException
	{
		// An id of IpAddress.ZERO returns Unit.UNASSIGNED, which is not in the list, so
		// removeSubnetObject then fails with NOT_FOUND_ERROR after listeners were already
		// notified.
		DeviceFilter target = findSubnet(id);
		
		if( target == null )
			throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
		
		// Notify all listeners that a subnet is changed
		for( int i = 0; i < subnets.size(); i++ )
			((SubnetListener)subnets.elementAt(i)).notifyChanged(target);
		
		if( super.removeEntry(target) == false )
			throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
	}

	
	/**
	 * Removes a subnet from the list based on its position in the list.
	 * Listeners will be notified prior to removing the item.
	 * 
	 * @param index Index in the list to remove
	 */
	public void removeSubnetAt(int index)
	{
		// Notify any listeners that a subnet is changed
		for( int i = 0; i < subnets.size(); i++ )
			((SubnetListener)subnets.elementAt(i)).notifyChanged(this.subnetAt(index));
		
		// Listeners are told about the subnet at this index once, before removal; passing NO_INDEX
		// notifies with Unit.UNASSIGNED before removeAt receives -1.
		super.removeItemAt(index);
	}
	
	/**
	 * Removes a subnet that is currently in the list by finding it using its
	 * human-friendly name. Listeners will be notified of this change.
	 * 
	 * @param name Name of the subnet to find/remove in the list
	 * @throws AppException If the subnet could not be found
	 */
	public void removeSubnetByName(String name) throws AppException
	{
		DeviceFilter target = findSubnetByName(name);
		
		if( target == null )
			throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
		
		for( int i = 0; i < subnets.size(); i++ )
			((SubnetListener)subnets.elementAt(i)).notifyChanged(target);
		
		if( super.removeEntry(target) == false )
			throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
	}

	
	/**
	 * Removes a subnet from the list using the specified object. Listeners will
	 * be notified after the subnet is removed.
	 * 
	 * @param subnet Unit object to remove (must exist in the list already)
	 * @throws AppException If the subnet could not be found / removed
	 */
	public void removeSubnetObject(DeviceFilter subnet) throws AppException
	{
		// Listeners are only notified when the item was actually removed; a failed removal throws
		// first.
		if( super.removeEntry(subnet) == false )
			throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
		
		for( int i = 0; i < subnets.size(); i++ )
			((SubnetListener)subnets.elementAt(i)).notifyChanged(subnet);
	}

	
	/**
	 * Dispatches a search on the list to locate a subnet that matches the specified
	 * id / network value. If the id specified is the "unassigned" ID then
	 * Unit.UNASSIGNED is returned without searching the list.
	 * 
	 * @param id id to search the list for
	 * @return Unit object that matched the specified id, or Unit.UNASSIGNED
	 * if the id specified was IpAddress.ZERO
	 */
	public DeviceFilter findSubnet(IpAddress id)
	{
		// Is the 'Unassigned' subnet being requested?
		if( id.isSameAs(IpAddress.EMPTY) == true )
			return DeviceFilter.DEFAULT;
		else
			// Find and return
			return (DeviceFilter)super.findItem(id);
	}
	

	/**
	 * Dispatches a search on the list to locate a subnet that matches the specified
	 * name. If the specified name is the name of the unassigned subnet (ignoring
	 * case), Unit.UNASSIGNED is returned without searching the list.
	 * 
	 * @param name Name to find matching subnet object for
	 * @return Unit object that matched the specified name, or 
	 * Unit.UNASSIGNED if the name specified was equivalent to the name
	 * that Unit.UNASSIGNED contains
	 */
	public DeviceFilter findSubnetByName(String name)
	{
		// Is the 'Unassigned' subnet being requested?
		if( name.equalsIgnoreCase(DeviceFilter.DEFAULT.toString()) == true )
			return DeviceFilter.DEFAULT;
		else
			return (DeviceFilter)super.findItem(name);
	}

	
	/**
	 * Determines if the subnet list holds a subnet at any index that has a
	 * network id matching the specified value.
	 * 
	 * @param id Subnet ID to search list for
	 * @return True if the subnet exists, False if not
	 */
	public boolean hasSubnet(IpAddress id)
	{
		// findSubnet can return null if an invalid id is searched for or can 
		// return a valid object if it is found. Check for null here to avoid
		// caller issues.
		DeviceFilter s = findSubnet(id);
		// Non-null also covers Unit.UNASSIGNED, so an id of IpAddress.ZERO always reports true
		// even though the list never holds it.
		if( s != null )
			return true;
		else
			return false;
	}
	
	
	/**
	 * Gets the Unit object located at the specified index in the list.
	 * If NO_INDEX is used, Unit.UNASSIGNED is returned.
	 * 
	 * @param index Index in the list to return
	 * @return Unit object found at the specified index, or 
	 * Unit.UNASSIGNED if NO_INDEX was specified.
	 */
	public DeviceFilter subnetAt(int index)
	{
		// NO_INDEX (-1) maps to Unit.UNASSIGNED; any other index goes straight to getItem.
		if( index == NO_INDEX )
			return DeviceFilter.DEFAULT;
		else
			return (DeviceFilter)getItem(index);
	}
	
	
	/**
	 * Saves the subnet list to persistent (disk) storage, using the file name
	 * FILE_NAME.
	 * 
	 * @throws AppException If an I/O error occurs serializing the list.
	 */
	public void save() throws AppException
	{
		super.save(FILE_NAME);
	}

	
	/**
	 * Loads a subnet list from disk, using the file name FILE_NAME.
	 * 
	 * @throws AppException If an error occurs deserializing the list.
	 */
	public void load() throws AppException
	{
		super.load(FILE_NAME);
	}
}

/*
 * Keeps the DeviceFilter subnets in a PersistentList saved to a fixed file, with lookups by
 * gateway address or by name. Adds reject any subnet whose gateway or name is already found. The
 * Vector named subnets holds SubnetListener objects registered by addListener, and the remove
 * methods notify them. DeviceFilter.DEFAULT answers for an empty address, the default name, and
 * index -1.
 */
package app.subnet;

import app.error.AppException;
import app.net.DeviceFilter;
import app.net.address.IpAddress;
import app.settings.PersistentList;

import java.util.Vector;

public class SubnetTable extends PersistentList
{

/**
 *    broadcast listeners
 *
 */
  public interface SubnetListener {

    void subnetRemoved(DeviceFilter subnet);

  }


/**
 *    members
 */
  private Vector subnets = new Vector();
  private final static String   SUBNET_FILE_NAME = "subnets.ser";
  private final static String   REMOVE_ERROR     = "Unable to remove subnet";
  private final static String   NOT_FOUND_ERROR  = "Could not find a subnet matching the specified netid";
  private final static String   ADD_ERROR        = "Unable to add subnet.";
  private final static String   DUPLICATE_ERROR  = "A subnet with the specified netid or gateway already exists.";
  private final static int      CAPACITY         = 10;
  private final static int      INCREMENT        = 1;
  public  final static int      NO_INDEX2        = -1;

/**
 *    constructor
 */
  public SubnetTable() { super(CAPACITY,INCREMENT); }


/**
 *    add listeners
 */

  public void addListener (SubnetListener listener) { subnets.addElement(listener); }


/**
 *    add/remove subnets
 */

  public void addSubnet (DeviceFilter subnet) throws AppException {

    // findSubnet returns DEFAULT for an empty gateway, and findSubnetByName does the same for the
    // default name, so such a subnet is always rejected as a duplicate.
    if (findSubnet(subnet.gateway) != null || findSubnetByName(subnet.toString()) != null)
      throw new AppException(ADD_ERROR, DUPLICATE_ERROR);
    super.addItem(subnet);

  }
  public void addSubnetFromParts (IpAddress netId, IpAddress netMask, IpAddress gateway) throws AppException {

    // Builds the filter from its parts first, because the name check needs its toString; the same
    // duplicate rule as addSubnet follows.
    DeviceFilter subnet = new DeviceFilter(netId, netMask, gateway);

    if (findSubnet(gateway) != null || findSubnetByName(subnet.toString()) != null)
      throw new AppException(ADD_ERROR, DUPLICATE_ERROR);
    super.addItem(subnet);

  }
  /**
   * The address is looked up through findSubnet, the gateway lookup. Listeners hear of the removal
   * before removeEntry runs, so they have already been told even when removeEntry returns false
   * and the exception is thrown.
   */
  public void removeSubnet (IpAddress netId) throws AppException {

    DeviceFilter subnet = findSubnet(netId);

    if (subnet == null)
      throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);
    for (int i=0;i<subnets.size();i++)
      ((SubnetListener) subnets.elementAt(i)).subnetRemoved(subnet);
    if (removeEntry(subnet) == false)
      throw new AppException(REMOVE_ERROR, NOT_FOUND_ERROR);

  }
  public void removeSubnetAt (int index) {

    // subnetAt is called once for each listener; an index of -1 hands them DEFAULT.
    for (int i=0;i<subnets.size();i++)
      ((SubnetListener) subnets.elementAt(i)).subnetRemoved(subnetAt(index));
    removeItemAt(index);

  }
  public void removeSubnetById (String id) throws AppException {

    // throws an exception if none found

    DeviceFilter subnet = findSubnetByName(id);

    if (subnet == null)
      throw new AppException(REMOVE_ERROR,NOT_FOUND_ERROR);

    for (int i=0;i<subnets.size();i++)
      ((SubnetListener) subnets.elementAt(i)).subnetRemoved(subnet);
    if (removeEntry(subnet) == false)
      throw new AppException(REMOVE_ERROR,NOT_FOUND_ERROR);

  }
  /**
   * Unlike the other removes, this removes first and notifies listeners only after removal
   * succeeds.
   */
  public void removeSubnetObject (DeviceFilter subnet) throws AppException {

    // throws an exception if none found

    boolean result = removeEntry(subnet);

    if (result == false)
      throw new AppException(REMOVE_ERROR,NOT_FOUND_ERROR);
    for (int i=0;i<subnets.size();i++)
      ((SubnetListener) subnets.elementAt(i)).subnetRemoved(subnet);

  }


/**
 *    lookup
 */

  public DeviceFilter findSubnet (IpAddress gateway) {

    // An empty address maps to DEFAULT without searching the list.
    if (gateway.isSameAs(IpAddress.EMPTY))
      return DeviceFilter.DEFAULT;
    return (DeviceFilter) super.findItem(gateway);

  }
  public DeviceFilter findSubnetByName (String name) {

    // Only the default name is compared case-insensitively here; any other name is matched by
    // findItem.
    if (name.equalsIgnoreCase(DeviceFilter.DEFAULT.toString()))
      return DeviceFilter.DEFAULT;
    return (DeviceFilter) super.findItem(name);

  }
  /**
   * Also true for an empty address, since findSubnet returns DEFAULT for it.
   */
  public boolean hasSubnet (IpAddress netId) {

  	DeviceFilter subnet = findSubnet(netId);

  	if (subnet == null)
  	  return false;
  	return true;

  }


/**
 *    access
 */

  public DeviceFilter subnetAt (int index) {

    // -1 stands for no subnet

    if (index == -1)
      return DeviceFilter.DEFAULT;
    // Any other index goes straight to getItem.
    return (DeviceFilter) getItem(index);

  }


/**
 *    persistance
 */

  public void loadSubnets() throws AppException { super.load(SUBNET_FILE_NAME); }
  public void saveSubnets() throws AppException { super.save(SUBNET_FILE_NAME); }


}

/*
 * Holds a named set of optional allow-lists and decides whether a device passes all of them. A
 * list that is null adds no constraint. A non-null list must contain an entry matching the related
 * device field. removeSubnet prunes one id from allowedIds. matches(Object) and key let the
 * persistent list find the filter by name.
 */
package app.filter;

import app.devices.Device;
import app.store.PersistentList;
import app.net.DeviceFilter;
import app.net.address.IpAddress;

import java.util.Vector;

public class SubnetFilter extends PersistentList.IndexedItem
{

  public String  name;
  public int[]   allowedNetIds;
  public String[] allowedHosts;
  public String[] allowedNames;
  public String[] allowedGateways;
  public int[]   allowedIds;
  public IpAddress[]   allowedRanges;

  public SubnetFilter (String name)
  {

    super();
    this.name = name;

  }

  /**
   * Rebuilds allowedIds without any entry equal to subnet.index, so duplicates all go; e.g.
   * {3,5,3} with index 3 becomes {5}. If nothing is left the array becomes null, which turns the
   * id check in matches off instead of rejecting every device.
   */
  public void removeSubnet (DeviceFilter subnet) {

    if (allowedIds == null)
      return;

    Vector temp = new Vector();

    for (int i=0;i<allowedIds.length;i++)
      if (allowedIds[i] != subnet.index)
        temp.addElement(new Integer(allowedIds[i]));

    if (temp.size() == 0)
    {
      allowedIds = null;
      return;
    }

    allowedIds = new int[temp.size()];

    for (int i=0;i<temp.size();i++)
      allowedIds[i] = ((Integer) temp.elementAt(i)).intValue();

  }

  public boolean matches (Device device)
  {

    int i = 0;

    // verify network id type

    if (allowedNetIds != null)
    {

      for (i=0;i<allowedNetIds.length;i++)
        if (allowedNetIds[i] == device.details.index)
          break;
      // The loop breaks on the first hit, so i reaches the length only when no entry matched; the
      // same test ends each check below.
      if (i == allowedNetIds.length)
        return false;

    }

    // verify host type

    if (allowedHosts != null)
    {

      for (i=0;i<allowedHosts.length;i++)
        if (allowedHosts[i].equalsIgnoreCase(device.comment))
          break;
      if (i == allowedHosts.length)
        return false;

    }

    // verify host name

    if (allowedNames != null)
    {

      for (i=0;i<allowedNames.length;i++)
        if (allowedNames[i].equalsIgnoreCase(device.workgroup))
          break;
      if (i == allowedNames.length)
        return false;

    }

    // verify gateway

    if (allowedGateways != null)
    {

      for (i=0;i<allowedGateways.length;i++)
        if (allowedGateways[i].equalsIgnoreCase(device.machineId))
          break;
      if (i == allowedGateways.length)
        return false;

    }

    // verify subnet ids

    if (allowedIds != null)
    {

      for (i=0;i<allowedIds.length;i++)
        if (allowedIds[i] == device.filter.index)
          break;
      if (i == allowedIds.length)
        return false;

    }

    // verify ip range

    if (allowedRanges != null)
    {
      for (i=0;i<allowedRanges.length;i++)
            if(allowedRanges[i].isSameAs(device.status))
              break;
      if(i == allowedRanges.length)
        return false;
    }


    return true;

  }

  public String toString () {

    return name;

  }


  // implement Item abstracts

  public boolean matches (Object nameObj) {

    // Casts the key to String and needs an exact, case-sensitive match, unlike the
    // case-insensitive checks in matches(Device).
    if (((String) nameObj).compareTo(name) == 0)
      return true;
    return false;

  }
  public Object  key   () { return name; }


}

/*
 * Keeps a persisted list of DeviceFilter subnets, inherited from PersistentList, and tells
 * registered SubnetListeners when one is removed. Lookups by address go through findSubnet and
 * lookups by name through findSubnetByName. Both answer the shared DeviceFilter.DEFAULT for the
 * empty address or its name before searching the list, so addSubnet and createSubnet also treat
 * those as taken. saveSubnets and loadSubnets write and read the entries through one fixed file
 * name.
 */
package app.net;

import app.error.AppException;
import app.net.address.IpAddress;
import app.settings.PersistentList;

import java.util.Vector;

public class SubnetManager extends PersistentList	{
	private static final String	subnetsFile					= "subnets.ser";
	/* registered SubnetListeners */
	private Vector subnets = null;
	private static final String unableToRemoveMessage = "Unable to remove subnet";
	private static final String notFoundMessage = "Could not find a subnet matching the specified netid";
	private static final String unableToAddMessage = "Unable to add subnet.";
	private static final String duplicateMessage = "A subnet with the specified netid or gateway already exists.";
	private static final int initialCapacity = 10;
	private static final int growthStep = 1;
	public static final int noIndex = -1;

	public SubnetManager() {
		super (initialCapacity, growthStep);
		subnets = new Vector();
	}
	public void addListener(SubnetListener l) {
		subnets.addElement(l);
	}
	/**
	 * Rejects a filter whose gateway or display name already resolves. Because findSubnet maps the
	 * empty address to DEFAULT, a filter with an empty gateway is always refused here.
	 */
	public void addSubnet(DeviceFilter ndf) throws AppException {
		if ((findSubnet(ndf.gateway) != null) || (findSubnetByName(ndf.toString()) != null))
			throw new AppException(unableToAddMessage, duplicateMessage);
		super.addItem(ndf);
	}
	public void createSubnet(IpAddress ndf, IpAddress msk, IpAddress gt)
		throws AppException {
		DeviceFilter subnet = new DeviceFilter(ndf, msk, gt);
		if ((findSubnet(gt) != null) || (findSubnetByName(subnet.toString()) != null))
			throw new AppException(unableToAddMessage, duplicateMessage);
		super.addItem(subnet);
	}
	public void removeSubnet(IpAddress id) throws AppException {
		DeviceFilter subnet = findSubnet(id);
		if (subnet == null)
			throw new AppException(unableToRemoveMessage, notFoundMessage);
		// Listeners hear of the removal before the entry is deleted.
		for (int i = 0; i < subnets.size(); i++)
			((SubnetListener) subnets.elementAt(i)).onRemove(subnet);
		// If removeEntry fails here, the listeners have already been notified, and the exception
		// is thrown without withdrawing that notice.
		if (!removeEntry(subnet))
			throw new AppException(unableToRemoveMessage, notFoundMessage);
	}
	/**
	 * Each listener gets the entry from getSubnetAt(i) before removeItemAt runs, so every listener
	 * sees the filter that is about to go.
	 */
	public void removeSubnetAt(int i) {
		for(int j = 0; j < subnets.size(); j++)
			((SubnetListener) subnets.elementAt(j)).onRemove(getSubnetAt(i));
		removeItemAt(i);
	}
	public void removeSubnetByName(String name) throws AppException {
		DeviceFilter ndf = findSubnetByName(name);
		if (ndf == null)
			throw new AppException(unableToRemoveMessage, notFoundMessage);
		for (int i = 0; i < subnets.size(); i++)
			((SubnetListener) subnets.elementAt(i)).onRemove(ndf);
		if (!removeEntry(ndf))
			throw new AppException(unableToRemoveMessage, notFoundMessage);
	}
	/**
	 * Unlike the other removals, the entry is deleted first, and listeners are told only when
	 * removeEntry succeeds.
	 */
	public void removeSubnetObject(DeviceFilter ndf) throws AppException{
		if (!removeEntry(ndf))
			throw new AppException(unableToRemoveMessage, notFoundMessage);
		for (int i = 0; i < subnets.size(); i++)
			((SubnetListener) subnets.elementAt(i)).onRemove(ndf);
	}
	public DeviceFilter findSubnet(IpAddress id) {
		if (id.isSameAs(IpAddress.EMPTY))
			return DeviceFilter.DEFAULT;
		return (DeviceFilter) super.findItem(id);
	}
	public DeviceFilter findSubnetByName(String name) {
		if (name.equalsIgnoreCase(DeviceFilter.DEFAULT.toString()))
			return DeviceFilter.DEFAULT;
		return (DeviceFilter) super.findItem(name);
	}
	/**
	 * Returns true for the empty address, since findSubnet answers DEFAULT for it.
	 */
	public boolean hasSubnet(IpAddress id) {
		if (findSubnet(id) == null)
			return false;
		return true;
	}
	public DeviceFilter getSubnetAt(int i) {
		if (i == noIndex)
			return DeviceFilter.DEFAULT;
		return (DeviceFilter) getItem(i);
	}
	public void loadSubnets() throws AppException {
		super.load(subnetsFile);
	}
	public void saveSubnets() throws AppException {
		super.save(subnetsFile);
	}

	public interface SubnetListener{
		void onRemove(DeviceFilter ndf);
	}
}

package app.net;

import app.net.address.IpAddress;
import app.settings.PersistentList;

/**
 * A subnet devices are sorted into: network id, mask and gateway. Found in a SubnetManager by its
 * network id or by its name.
 */
public class DeviceFilter extends PersistentList.ListItem {

	/** Stands for devices of no known subnet. */
	public static final DeviceFilter DEFAULT = new DeviceFilter(IpAddress.EMPTY, IpAddress.EMPTY, IpAddress.EMPTY);

	private static final String DEFAULT_NAME = "Unassigned";

	public IpAddress netId;
	public IpAddress mask;
	public IpAddress gateway;
	/** The subnet in "netid/mask" form. */
	public String subnets;

	public DeviceFilter(IpAddress netId, IpAddress mask, IpAddress gateway) {
		this.netId = netId;
		this.mask = mask;
		this.gateway = gateway;
		this.subnets = netId + "/" + mask;
	}

	/** A String key is compared with the name, any other key with the network id. */
	public boolean matches(Object key) {
		if (key instanceof String)
			return ((String) key).equalsIgnoreCase(toString());
		return netId.isSameAs((IpAddress) key);
	}

	public Object key() {
		return netId;
	}

	public String toString() {
		if (netId.isEmpty())
			return DEFAULT_NAME;
		return netId.toString();
	}
}

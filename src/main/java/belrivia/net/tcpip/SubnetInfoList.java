package belrivia.net.tcpip;

import belrivia.error.MicroplexException;
import belrivia.util.DynamicList;

/** The list of subnets that discovery is sent to. Subnets are keyed by their
 *  default gateway; a search for the zero gateway that no listed subnet
 *  matches finds SubnetInfo.localSubnet (all local subnets).
 */
public class SubnetInfoList extends DynamicList
{
	/** Told when a subnet is deleted from the list. */
	public interface SubnetEventListener
	{
		public void subnetDeleted(SubnetInfo subnet);
	}

	private static final String UNABLE_TO_ADD_SUBNET = "Unable to add subnet.";
	private static final String SUBNET_ALREADY_EXISTS = "A subnet already exists with this default gateway: ";
	private static final int INIT_LIST_SIZE = 10;
	private static final int LIST_SIZE_INCREMENT = 5;

	public SubnetInfoList()
	{
		super(INIT_LIST_SIZE, LIST_SIZE_INCREMENT);
	}

	/** Adds a subnet; its default gateway must not be in the list already. */
	public void addSubnet(SubnetInfo subnet) throws MicroplexException
	{
		if (super.searchList(subnet.getKey()) != null)
			throw new MicroplexException(UNABLE_TO_ADD_SUBNET, SUBNET_ALREADY_EXISTS + subnet.defaultGateway);
		super.addElement(subnet);
	}

	public SubnetInfo getSubnet(int index)
	{
		return (SubnetInfo) super.getElement(index);
	}

	/** @param key a default gateway (IPAddress) or the subnet's toString form */
	public SubnetInfo searchList(Object key)
	{
		SubnetInfo found = (SubnetInfo) super.searchList(key);
		if (found == null && SubnetInfo.localSubnet.matchesKey(key))
			found = SubnetInfo.localSubnet;
		return found;
	}
}

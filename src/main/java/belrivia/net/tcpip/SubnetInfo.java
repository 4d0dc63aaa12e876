package belrivia.net.tcpip;

import belrivia.util.DynamicList;

/**Extends DynamicListElement and represents a single subnet.
 * The list key is the default gateway.
 * 
 */
public
class SubnetInfo
    extends DynamicList.DynamicListElement
{
	/**Subnet id, and ip address.
	 * 
	 */
	//subnet id
	public IPAddress netid;

	/**Subnet mask.
	 * 
	 */
	//subnet mask
	public IPAddress mask;

	/**Subnets default gateway.
	 * 
	 */
	//default gateway
	public IPAddress defaultGateway;

	/**SubnetInfo representing all subnets.
	 * 
	 */
	//singleton used to represent all subnets
	public static final
	SubnetInfo localSubnet =
	    new SubnetInfo(IPAddress.broadcastAddress,
	                   IPAddress.zeroAddress, IPAddress.zeroAddress);

	/**Constructor.
	 * 
	 * @param netid_ network id
	 * @param mask_ network mask
	 * @param defaultGateway_ default gateway on this subnet
	 */
	public
	SubnetInfo(IPAddress netid_, IPAddress mask_,
	           IPAddress defaultGateway_
	           )
	{
		netid = netid_;
		mask = mask_;
		defaultGateway = defaultGateway_;
	}

	/**Return a representation of this SubnetInfo in string form.
	 * 
	 * @return a string representation of this subnet seperated by spaces
	 */
	@Override
	public
	String
	toString()
	{
		// Columns are padded to 16 and 32 characters so a dotted quad of up to 15 characters
		// always leaves at least one space; matchesKey compares against this exact string.
		StringBuffer tempString = new StringBuffer(netid.toString());
		//pad to 16 columns - assuming biggest number
		//will be 255.255.255.255
		for (int i = tempString.length(); i < 16; i++)
		{
			tempString.append(" ");
		}

		tempString.append(this.mask.toString());

		//pad to 32 columns - assuming biggest number
		//will be 255.255.255.255
		for (int i = tempString.length(); i < 32; i++)
		{
			tempString.append(" ");
		}

		tempString.append(this.defaultGateway.toString());

		return tempString.toString();
	}

	/**Report whether this subnet matches the given key.
	 * If key is a string whether toString() on this object returns a string that is equal to key is returned.
	 * If key is an IP address whether key equals defaultgateway is returned.
	 * 
	 * @param key the key to test against
	 * @return true if key matches this object; false otherwise
	 * @see belrivia.util.DynamicList
	 */
	@Override
	public
	boolean
	matchesKey(Object key)
	{
		// A String key must equal the full padded toString output; any other key is cast to
		// IPAddress, so a key of another type throws ClassCastException.
		if (key instanceof String)
		{
			if (this.toString().compareTo((String) key) == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Matching by default gateway means two subnets with the same gateway cannot be told
			// apart by an IPAddress lookup.
			if (((IPAddress) key).equals(defaultGateway))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**Return a representation of this SubnetInfo in form used as a DynamicListElement key.
	 * @return the default gate way of this SubnetInfo
	 * @see belrivia.util.DynamicList
	 */
	@Override
	public
	Object
	getKey()
	{
		return this.defaultGateway;
	}
}

package belrivia.devices;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

import belrivia.awt.ListRow;
import belrivia.awt.images.ImageHolder;
import belrivia.error.MicroplexException;
import belrivia.net.EthernetAddress;
import belrivia.net.MCPDataInterpreter;
import belrivia.net.tcpip.IPAddress;
import belrivia.net.tcpip.SubnetInfo;

/** An object of this class stores all the information about a device.
 */
public class DeviceInfo extends ListRow
{
   /** The bits of the <i>protocolSupport</i>
	 *  value which indicates whether the device supports HTML.
	 */
	public static final int HTML_PROTOCOL_SUPPORT_MASK = 0x0001;

	/** The name of the default NetBIOS workgroup for devices that don't specify one.
	 */
	public static final String DEFAULT_WORKGROUP = "WORKGROUP";

	// the number of currently supported Columns
	private static int NUM_COLUMNS = 9;

	/** The current device status, the value should be one of those defined in
	 *  <i>DeviceStatus</i>.
	 */
	public transient int status = DeviceStatus.STATUS_UNKNOWN_STATE;
 
	/** The ethernet address of the device.
	 */
    public EthernetAddress ethernetAddress = null;

	/** The IP address of the device.
	 */
    public IPAddress ipAddress = null;

	/** The subnet mask of the device.
	 */
	public IPAddress subnetMask = null;
	
	/** The default gateway address of the device.
	 */
    public IPAddress defaultGateway = null;

	/** The subnet containing the device.
	 */
	public SubnetInfo subnetInfo = null;
	
	/** The microplex control protocol port on the device.
	 */
    public int mcpPort = 0;

	/** The OP version used for communication with the device.
	 */
    public MCPDataInterpreter.MCPOpVersion opVersion = null;

	/** The NetBIOS server name of the device, the default is
	 *  'M_' + the last three bytes of the ethernet address.
	 */
	public String serverName = null;
	
	/** The name of the SMB(NetBIOS) workgroup that the device belongs to. 
	 *  The default is DEFAULT_WORKGROUP.
	 */
	public String smbWorkgroupName = null;

	/** The model info for the device.
     */
    public ModelInfo modelInfo = null;

	/** The location of the device.
	 */
    public String location = null;

	/** The firmware version of the device.
	 */
    public String firmwareVersion = null;

	/** The manufacturer's unique serial number for the device.
	 */
    public String serialNumber = null;

	/** The URL for the devices product page.
	 */
    public String productWebPage = null;

	/** A set of bit flags indicating which protocols are supported by the device.
	 */
    public int protocolSupport = 0;

	/** The URL for the devices main configuration HTML web page. 
	 */
    public String configurationHtmlPage = null;

	/** The URL for the devices status HTML web page.
	 */
    public String statusHtmlPage = null;

	/** The name of the device's vendor.
	 */
    public String vendorName = null;

    /** Describes whether this device supports HTML.
	 */    
    public boolean supportsHtml()
    {
    	// Only the bits set in the mask must be on; other protocolSupport bits do not matter.
    	if ( (protocolSupport & HTML_PROTOCOL_SUPPORT_MASK) == HTML_PROTOCOL_SUPPORT_MASK)
    	{
    	   return true;
    	}
    	return false;
    }
    
    /** This method sets the default values of the device <BR>
     *  <UL>
     *    <LI>ipaddress = 0.0.0.0
     *    <LI>subnetMask = 0.0.0.0
     *    <LI>location = &quot;&quot;
     *    <LI>smbWorkgroupName = WORKGROUP
     *    <LI>status = DeviceStatus.UNCONFIGURED_STATE
     *    <LI>servername = &quot;M_&quot; + <I>last three bytes of ethernet address</I>
     *  </UL>
     */
	public void setToDefaults()
	{
		location= "";
		smbWorkgroupName = DEFAULT_WORKGROUP;
		ipAddress = IPAddress.zeroAddress;
		subnetMask = IPAddress.zeroAddress;
		// This needs ethernetAddress to be set first, and its text to be at least 17 characters
		// long, because of the substrings that follow.
		String ethernetStr = ethernetAddress.toString();
		// server name contain address bits
		serverName =  "M_";
		// Characters 9-10, 12-13 and 15-16 are the last three byte pairs, assuming a
		// colon-separated form such as "00:11:22:33:44:55", which gives "M_334455".
		serverName += ethernetStr.substring(9, 11);
		serverName += ethernetStr.substring(12, 14);
		serverName += ethernetStr.substring(15, 17);
		// Status is set last, together with the zero address, so the unconfigured state matches
		// the address just assigned.
		status = DeviceStatus.UNCONFIGURED_STATE;
	}

	/** This method returns the image to used to display a column.
     *  @param imageHolder the object to use to get images from
     *  @param columnStartPosition the starting position of the column being displayed
     *  @return the image for this column.
     */
	public Image getColumnImage(ImageHolder imageHolder, int columnStartPosition)
	{
		if (columnStartPosition == 0)
		{
			return imageHolder.getImage(this);
		}
		return null;
	}

	/** This method returns the image ID of the image that
	 *  should be displayed for all devices.
	 *  @param columnStartPosition the starting position of the column being displayed
	 */
	public int getColumnImageId(int columnStartPosition)
	{
		// Column 0 is the only image column; its id is the status, so the id changes whenever the
		// status changes.
		if (columnStartPosition == 0)
		{
			return status;
		}
		else
		{
			new MicroplexException("Invalid column id used on getColumnImageId.").printStackTrace();
		}
		// For a non-zero column a stack trace is printed and -1 is returned, the same value as
		// STATUS_UNKNOWN_STATE.
		return -1;
	}
	
	/** This method answers whether the specified column contains an image.
     *  @param columnStartPosition the starting position of the column being displayed
     */
	public boolean columnHasImage(int columnStartPosition)
	{
		if (columnStartPosition == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** This method answers whether the specified column contains text.
	 *  @param columnStartPosition the starting position of the column being displayed
	 */
	public boolean columnHasText(int columnStartPosition)
	{
		// Every column except 0 is text, including positions past getNumColumns.
		if (columnStartPosition != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	/** This method returns the text to used to display a column.
	 *  The default columns are - status image, ethernet address, ip address,
	 *  model, serial number, firmware version, location, NetBIOS server name,
	 *  and the NetBIOS workgroup name
	 *  @param columnStartPosition the starting position of the column being displayed
     *  @return the text for this column.
	 */
	public String getColumnText(int columnStartPosition)
	{
		switch(columnStartPosition)
		{
			case 1:
			{
				if (ethernetAddress != null)
				{
				   return ethernetAddress.toString();
				}
				else
				{
					// A single space, rather than an empty string or null, is the placeholder for
					// any missing value.
					return " ";
				}
			}
			case 2:
			{
				if (ipAddress != null)
				{
					String ip = ipAddress.toString();
					// A zero address means the device is unconfigured, so it is shown as blank.
					if ( ip.compareTo("0.0.0.0") == 0)
					{
						return " ";
					}
					else
					{
						return ip;
					}
				}
				else
				{
					return " ";
				}
			}
			case 3:
			{
				// Both modelInfo and its model name are null-checked.
				if (modelInfo != null && modelInfo.getModelName() != null)
				{
				   return modelInfo.getModelName();
				}
				else
				{
					return " ";
				}
			}
			case 4:
			{
				if (serialNumber != null)
				{
				   return serialNumber;
				}
				else 
				{
				   return " ";
				}
			}
			case 5:
			{
				if (firmwareVersion != null)
				{
					return firmwareVersion;
				}
				else 
				{
					return " ";
				}
			}
			case 6:
			{
				if (location != null)
				{
					return location;
				}
				else
				{
					return " ";
				}
			}
			case 7:
			{
				if (serverName != null)
				{
					return serverName;	
				}
				else
				{
					return " ";
				}
			}
			case 8:
			{
				if (smbWorkgroupName != null)
				{
					return smbWorkgroupName;
				}
				else
				{
					return " ";
				}
			}
			default:
			{
				return " ";
			}
		}
	}

	/** This returns the string representation of the device. 
     * The toString() method contains the following components;
     * ethernet address, ip address, model name, 
     * serial number, firmware version,  location, 
     * netbios server name, and smb workgroup name.
     * @return the device info as a string
     */
    public String toString()
    {
		// Unlike getColumnText, this needs ethernetAddress, ipAddress and modelInfo to be
		// non-null. Location, server name and workgroup are appended with no separators between
		// them.
		StringBuffer tempString = new StringBuffer( ethernetAddress.toString() );
		tempString.append(" ");
		tempString.append(ipAddress.toString());
		tempString.append(" ");
		tempString.append(modelInfo.getModelName());
		tempString.append(" ");
		tempString.append(serialNumber);
		tempString.append(" ");
		tempString.append(firmwareVersion);
		tempString.append(" ");
		tempString.append(location);
		tempString.append(serverName);
		tempString.append(smbWorkgroupName);
		return tempString.toString();
    }
    
	/** This method returns the current number of columns 
	 *  for a row in the device.
	 */
	public int getNumColumns()
	{
		return NUM_COLUMNS;
	}
    
	/** This method lets calling methods see if this
	 *  device has the specified ethernet address.
	 *  @param key either a <B>String</B> containing a ethernet address string,
	 *             or an <B>EthernetAddress</B> object to use for the search object.
	 *  @return true if this device has the specified ethernet address.
	 *          false if this device does not have the specified ethernet address.
	 */
	public boolean matchesKey(Object key)
	{
		// A String key is compared with the address's toString form, so it must use the exact same
		// formatting; any other key type must be an EthernetAddress, or the cast throws.
		if (key instanceof String)
		{
			if ( ethernetAddress.toString().compareTo( (String) key ) == 0)
			{
	    	   return true;
			}
			return false;
		}
		else
		{
			if ( ((EthernetAddress) key).equals(ethernetAddress) )
			{
	    	   return true;
			}
			return false;
		}
	}

	/** This method returns the ethernet address
	 *  which is used as the element key.
	 *  @return the current ethernet address
	 */
	public Object getKey()
	{
		// The key is the EthernetAddress object; DeviceInfoList looks devices up with this type.
		return ethernetAddress;
	}

	/** Restores the status from the IP address after deserialization.
	 */
	private void readObject(ObjectInputStream in)
			                  throws IOException, ClassNotFoundException
	{
    	// Status is transient, so after loading it is rebuilt from the address: unconfigured if
    	// there is no address, otherwise configured with an unknown network state until it is
    	// polled. This needs ipAddress to be non-null in the stream.
    	in.defaultReadObject();
		if (ipAddress.isNullAddr())
		{
			status = DeviceStatus.UNCONFIGURED_STATE;
		}
		else
		{
			status = DeviceStatus.CONFIGURED_NET_UNKNOWN_STATE;
		}
	}
}

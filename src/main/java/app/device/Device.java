/*
 * Represents one network device as a table row keyed by its MAC address. Column 0 is an image
 * column chosen through imageId, and columns 1 to 8 are text columns showing MAC, IP, device type
 * name, model, host name, comment, short name and workgroup, with a single space in place of a
 * missing value. imageId is transient, so readObject rebuilds it after deserialization: 0 when the
 * IP address is empty and 1 otherwise. reset sets the IP and netmask to empty values and derives a
 * short name from the MAC.
 */
package app.device;

import app.error.AppException;
import app.net.MacAddress;
import app.net.address.IpAddress;
import app.net.address.Vendor;
import app.net.os.OsInfo;
import app.table.TableRow;
import app.table.image.ImageProvider;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

public class Device extends TableRow
{		
	/** Bit in flags that marks the device as enabled. */
	public static final int FLAG_ENABLED = 0x0001;
	public static final String DEFAULT_WORKGROUP = "WORKGROUP";
	/**
	 * One image column plus eight text columns, matching the ids handled by getColumnImage and
	 * getColumnText.
	 */
	private static int columnCount = 9;
 
	/**
	 * Not serialized; readObject recomputes it from ipAddress.
	 */
	public transient int imageId = -1;
	public MacAddress macAddress = null;
	public IpAddress ipAddress = null;
	public IpAddress netmask = null;
	public IpAddress broadcastAddress = null;
	public Vendor vendor = null;
	public int status = 0;
	public OsInfo osInfo = null;
	public String shortName = null;
	public String workgroup = null;
	public NamedItem deviceType = null;
	public String comment = null;
	public String hostName = null;
	public String model = null;
	public String location = null;
	public int flags = 0;
	public String sysDescr = null;
	public String uptime = null;
	public String displayName = null;
	
	public boolean isEnabled()
	{
		// True only when the enabled bit is set; other bits in flags do not affect the result.
		return  (flags & FLAG_ENABLED) == FLAG_ENABLED;
	}
	
	public void reset()
	{
		comment = "";
		workgroup = DEFAULT_WORKGROUP;
		ipAddress = IpAddress.EMPTY;
		netmask = IpAddress.EMPTY;
		
		// macAddress must be set and its text must be at least 17 characters long, or substring
		// throws.
		String mac = macAddress.toString();
		// With a colon-separated text such as 00:11:22:33:44:55, this takes characters 9–10, 12–13
		// and 15–16, giving M_334455.
		shortName = "M_" + mac.substring(9, 11) + mac.substring(12, 14) + mac.substring(15, 17);
		
		imageId = 0;
	}
	
	public Image getColumnImage(ImageProvider map, int id)
	{
		if (id == 0)
			return map.getImage(this);
		else return null;
	}
	
	public int getColumnImageId(int id)
	{
		if (id==0)
			return this.imageId;
		else 
		{
			// An unknown id does not throw; the stack trace is printed and -1 is returned.
			new AppException("Invalid column id used on getColumnImageId.").printStackTrace();
			return -1;
		}
	}
	
	public String getColumnText(int id)
	{
		switch (id)
		{
			default:
			{
				return " ";
			}
			case 1: 
			{
				if (macAddress != null) 
					return macAddress.toString();
				else return " ";
			}
			case 2:
			{
				if (ipAddress != null)
					if (ipAddress.toString().compareTo("0.0.0.0") == 0)
						return " "; 
					else return ipAddress.toString(); 
				else return " ";
			}
			case 3: 
			{
				// Only the name is checked for null, so deviceType must be set before this column
				// is read.
				if (deviceType.getName() != null) 
					return deviceType.getName();
				else return " ";
			}
			case 4:
			{
				if (model != null)
					return model; 
				else return " ";
			}
			case 5: 
			{
				if (hostName != null)
					return hostName; 
				else return " ";
			}
			case 6: 
			{
				if (comment != null)
					return comment; 
				else return " ";
			}
			case 7:
			{
				if (shortName != null)
					return shortName; 
				else return " ";
			}
			case 8:
			{
				if (workgroup != null)
					return workgroup; 
				else return " ";
			}
		}
	}
		
	public boolean isImageColumn(int id)
	{
		if (id == 0)
			return true;
		else return false;
	}
	
	public boolean isTextColumn(int id)
	{
		if (id != 0)
			return true;
		else return false;
	}
	
	public String toString()
	{
		// macAddress, ipAddress and deviceType must be non-null here; null text fields are
		// appended as "null".
		StringBuffer sb = new StringBuffer(macAddress.toString());
		sb.append(" ");
		sb.append(ipAddress.toString());
		sb.append(" ");
		sb.append(deviceType.getName());
		sb.append(" ");
		sb.append(model);
		sb.append(" ");
		sb.append(hostName);
		sb.append(" ");
		sb.append(comment);
		sb.append(shortName);
		sb.append(workgroup);
		
		return sb.toString();
	}
	
	public int getColumnCount()
	{
		return columnCount;
	}
	
	public boolean matches(Object key)
	{
		if (key instanceof String)
		{
			// A String key must equal the MAC text exactly.
			if (macAddress.toString().compareTo((String) key) == 0)
				return true;
			else return false;
		}
		else
		{
			// Any other key is cast to MacAddress, so a key of another type throws
			// ClassCastException.
			if (((MacAddress) key).matches(macAddress) == true)
				return true;
			else return false;
		}
	}
	
	public Object key()
	{
		return macAddress;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
	    in.defaultReadObject();
	 
	    // Runs after the default fields are restored, so ipAddress is available to pick the image.
	    if (ipAddress.isEmpty() == true)
	    	imageId = 0;
	    else imageId = 1;
	}
	
}

package app.devices;

import app.error.AppException;
import app.net.MacAddress;
import app.net.groups.DeviceGroup;
import app.net.DeviceFilter;
import app.net.address.IpAddress;
import app.servers.StatusIcon;
import app.servers.icons.ImageResolver;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class represents the state, status and filter settings 
 * for a device.
 */
public class Device extends StatusIcon
{
    public static final int FLAG_ACTIVE = 0x01;
    public static final String DEFAULT_WORKGROUP = "WORKGROUP";    
  
    /**
     * Returned by getCount as the number of columns; the labelled columns run from 0 to 8.
     */
    private static int BASE_INDEX = 9;    
    
    /**
     * Transient, so it returns to minus one after deserialization unless set again.
     */
    public transient int imageId = -1;
    
    public MacAddress address = null;
    public IpAddress status = null;
    public IpAddress lastStatus = null;
    public IpAddress secondaryStatus = null;
    public DeviceFilter filter = null;
    public int options = 0;
    public DeviceGroup location = null;
    public String machineId = null;
    public String workgroup = null;
    public DeviceDetails details = null;
    public String comment = null;
    public String model = null;
    public String hostname = null;
    public String alias = null;
    public int flagBits = 0;
    public String tag = null; // unspecified use tag
    public String label = null; // unspecified use label
    public String displayName = null;
        
    public boolean isEnabled() 
    {
        if ( (this.flagBits & FLAG_ACTIVE) == FLAG_ACTIVE ) 
        {
            return true;
        }
        return false;    
    }
        
    /**
     * Resets the properties of this object.
     */
    public void reset() 
    {
        this.comment = "";
        this.workgroup = DEFAULT_WORKGROUP;
        this.status = IpAddress.EMPTY;
        this.lastStatus = IpAddress.EMPTY;
        // generate device id from address.
        String temp = this.address.toString();
        // N.B. Assuming format e.g XX:XX:XX:XX:XX:XX
        this.machineId = new StringBuffer().append("M_").
                append(temp.substring(9,11)).
                append(temp.substring(12,14)).
                append(temp.substring(15,17)).toString();        
        this.imageId = DeviceIcons.STATE_OK;
    }
    
    /**
     * Gets the image for the specified column.
     * @param resolver The image resolver to resolve images from.  
     * @param colIndex The column to get the cell state for.
     * @return The device state image. 
     */
    public Image getImage( ImageResolver resolver, int colIndex ) 
    { 
        if (0 == colIndex) 
        {
            return resolver.resolve( this );
        }
        return null;       
    }
    
    /**
     * Gets the device state code for the specified column id.
     * The default is no state code.
     * @param columnId The column to get the cell state for.
     * @return The column state code or -1 for no state code.
     */
    public int getStateCode(int columnId) 
    {
        if ( 0 == columnId ) 
        {
            return this.imageId;
        }
        // The exception is only printed, never thrown.
        AppException e = new AppException("Invalid column id used on getColumnImageId.");
        e.printStackTrace();
        return -1;
    }
    
    /**
     * Gets the label for the specified column index.
     */
    public String getLabel( int colId ) 
    {
        switch ( colId ) 
        {
            case 1:
                // device address
                if ( null != this.address ) 
                {
                    return this.address.toString();
                }
                return " ";
            case 2:
                // device status
                if ( null != this.status ) {
                    String text = this.status.toString();
                    if ( text.compareTo("0.0.0.0") == 0 ) 
                    {
                        return " ";
                    }
                    else
                    {
                        return text;    
                    }
                }
                return " ";
            case 3:
                // device detail
                if ( null != this.details.getSummary() ) 
                {
                    return this.details.getSummary();
                }
                return " ";
            case 4:
                // hostname
                if ( null != this.hostname ) 
                {
                    return this.hostname;
                }            
                return " ";
            case 5:
                // model
                if ( null != this.model ) 
                {
                    return this.model;
                }
                return " ";
            case 6:
                // comment
                if ( null != this.comment )
                {
                    return this.comment;
                }
                return " ";
            case 7:
                // machine id
                if ( null != this.machineId ) 
                {
                    return this.machineId;
                }
                return " ";
            case 8:
                // workgroup
                if ( null != this.workgroup ) 
                {
                    return this.workgroup;
                }
                return " ";
            default:
                return " ";
        }    
    }

    /**
     * Gets a value indicating if the specified column is available.
     */
    public boolean isAvailable( int columnId ) 
    {
        if ( 0 == columnId ) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Gets a value indicating that the specified column is selectable.
     */
    public boolean isSelectable( int columnId ) 
    {
        if ( 0 != columnId ) 
        {
            return true;
        }
        return false;
    }    

    /**
     * Converts the (state, status, details and filters)
     * to a direct string form.
     * @return The string form of the entire object.
     */
    public String toString()
    {
        // Fails if address, status or details is null; the last three fields are joined with no
        // space between them.
        StringBuffer buf = new StringBuffer(this.address.toString());
        buf.append(" ");
        buf.append(this.status.toString());
        buf.append(" ");
        buf.append(details.getSummary());
        buf.append(" ");
        buf.append(this.hostname);
        buf.append(" ");
        buf.append(this.model);
        buf.append(" ");
        buf.append(this.comment);
        buf.append(this.machineId);
        buf.append(this.workgroup);    
        
        return buf.toString();    
    }
    
    /**
     * Gets the number of columns in a device.
     * @return The number of columns in a device.
     */
    public int getCount()
    {
        return BASE_INDEX;
    }                               
    
    /**
     * Gets a value indicating if this device matches the specified search key. 
     * @param key The string key or <code>MacAddress</code> 
     * to match device desination against.
     */
    public boolean matches(Object key)
    {
        boolean matches = false;
        MacAddress address = null;
        
        // String keys are compared against the address text; any other key is cast to
        // MacAddress and throws ClassCastException when it is not one.
        if ( key instanceof String )
        {
            address = this.address;
            if ( address.toString().compareTo((String)key) == 0 )
            {
                matches = true;
            }    
        }
        else
        {
            address = (MacAddress)key;
            if ( true == address.matches(this.address) )
            {
                matches = true;
            }
        }
        return matches;
    }
    
    /**
     * Gets the search key represented by 
     * this item.
     * @return The search key object.
     */
    public Object key()
    {
        return this.address;
    }

    /**
     * Java serialization calls only a method named readObject, so this is never invoked while
     * reading.
     */
    private void readObject2(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        if ( true == this.status.isOk() ) 
        {
            this.imageId = DeviceIcons.STATE_OK;
        }
     	else {
     		this.imageId = DeviceIcons.STATE_WARNING;
     	}           
    }      
    
}

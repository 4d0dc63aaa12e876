package belrivia.awt.devices;

import belrivia.devices.DeviceStatus;

/** This class is used to filter devices based on their status.
 */
public class DeviceStatusDisplayFilter
{
    private boolean bShowConfig=true;
    private boolean bShowUnconfig=true;
    private boolean bShowErrors=true;
    private boolean bShowNoErrors=true;
    
    public void setShowConfig(boolean value)
    {
        bShowConfig=value;
    }
    
    public void setShowUnconfig(boolean value)
    {
        bShowUnconfig=value;
    }
    
    public void setShowErrors(boolean value)
    {
        bShowErrors=value;
    }
    
    public void setShowNoErrors(boolean value)
    {
        bShowNoErrors=value;
    }

	/** This method answers whether the specified device should
	 *  be displayed based on the current filter.
	 *  @param status the status to test
	 *  @return true if the device should be displayed, false if
	 *          it should be hidden.
	 */    
	public boolean shouldDisplay(int status)
	{
	    // Determine if the configurated/unconfigurated status of
	    // this device matches the filter.
	    if ((!bShowConfig) && status != DeviceStatus.UNCONFIGURED_STATE)
	    {
	        return false;
	    }
	    if ((!bShowUnconfig) && status == DeviceStatus.UNCONFIGURED_STATE)
	    {
	        return false;
	    }
	    
	    // Determine if the error/noerror status of
	    // this device matches the filter.
	    if ((!bShowErrors) &&
	        (   status != DeviceStatus.CONFIGURED_NET_OK_STATE
	         && status != DeviceStatus.CONFIGURED_PORT_OK_STATE
	         && status != DeviceStatus.CONFIGURED_NET_UNKNOWN_STATE
	         && status != DeviceStatus.UNCONFIGURED_STATE))
	    {
	        return false;
	    }
	    // Clearing both the error and the no-error flag still leaves unconfigured devices visible,
	    // unless showing unconfigured devices is turned off too.
	    if ((!bShowNoErrors) &&
	        (   status == DeviceStatus.CONFIGURED_NET_OK_STATE
	         || status == DeviceStatus.CONFIGURED_PORT_OK_STATE
	         || status == DeviceStatus.CONFIGURED_NET_UNKNOWN_STATE))
	    {
	        return false;
	    }
	    
	    // they all match
		return true;		
	}
}

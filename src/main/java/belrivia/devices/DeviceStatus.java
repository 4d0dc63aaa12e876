package belrivia.devices;

import java.awt.Frame;
import java.awt.Image;

import belrivia.awt.ListRow;
import belrivia.awt.images.ImageHandler;
import belrivia.awt.images.ImageHolder;

/** This class is used for managing the different device icons.
 *  There are icons for print servers and frame servers in
 *  each of the device states.
 */
public class DeviceStatus implements ImageHolder
{

	/** A null status value used to determine if the status variable has been initialized */
	public static final int STATUS_UNKNOWN_STATE = -1;
	
	/** The total number of states */
	public static final int MAX_STATES = 6;

	/** Used for devices that have not been configured with an IP address */
	public static final int UNCONFIGURED_STATE = 0;
	
	/** Used for devices that have been configured with an IP address, however the network status is still unknown  */
	public static final int CONFIGURED_NET_UNKNOWN_STATE = 1;

	/** Used for devices that have been configured with an IP address, and the network status is ok  */
	public static final int CONFIGURED_NET_OK_STATE = 2;

	/** Used for devices that have been configured with an IP address, however there is a network error  */
	public static final int CONFIGURED_NET_ERROR_STATE = 3;
	
	/** Used for devices that have been configured with an IP address, and the data port's status is ok  */	
	public static final int CONFIGURED_PORT_OK_STATE = 4;
		 
	/** Used for devices that have been configured with an IP address, however the data port is in error  */
	public static final int CONFIGURED_PORT_ERROR_STATE = 5;

   private static final String PRINTSERVER_UNCONFIGURED_IMAGE_URL = "belrivia/awt/images/psunconfig.gif";
   private static final String PRINTSERVER_CONFIGURED_NET_UNKNOWN_IMAGE_URL = "belrivia/awt/images/psconfignetunknown.gif";
   private static final String PRINTSERVER_CONFIGURED_NET_OK_IMAGE_URL = "belrivia/awt/images/psconfignetok.gif";
   private static final String PRINTSERVER_CONFIGURED_NET_ERROR_IMAGE_URL = "belrivia/awt/images/psconfigneterr.gif";
   private static final String PRINTSERVER_CONFIGURED_PRINTER_OK_IMAGE_URL = "belrivia/awt/images/psconfigprnok.gif";
   private static final String PRINTSERVER_CONFIGURED_PRINTER_ERROR_IMAGE_URL = "belrivia/awt/images/psconfigprnerr.gif";

   private static final String FRAMESERVER_UNCONFIGURED_IMAGE_URL = "belrivia/awt/images/fsunconfig.gif";
   private static final String FRAMESERVER_CONFIGURED_NET_OK_IMAGE_URL = "belrivia/awt/images/fsconfignetok.gif";
   private static final String FRAMESERVER_CONFIGURED_NET_UNKNOWN_IMAGE_URL = "belrivia/awt/images/fsconfignetunknown.gif";
   private static final String FRAMESERVER_CONFIGURED_NET_ERROR_IMAGE_URL = "belrivia/awt/images/fsconfigneterr.gif";
   private static final String FRAMESERVER_CONFIGURED_CAMERA_OK_IMAGE_URL = "belrivia/awt/images/fsconfigcamok.gif";
   private static final String FRAMESERVER_CONFIGURED_CAMERA_ERROR_IMAGE_URL = "belrivia/awt/images/fsconfigcamerr.gif";

	// the different images
	private Image unconfiguredPSImage;
	private Image configuredNetOkPSImage;
	private Image configuredNetUnknownPSImage;
	private Image configuredNetErrorPSImage;
	private Image configuredPrinterOkPSImage;
	private Image configuredPrinterErrorPSImage;
	private Image unconfiguredFSImage;
	private Image configuredNetOkFSImage;
	private Image configuredNetUnknownFSImage;
	private Image configuredNetErrorFSImage;
	private Image configuredCameraOkFSImage;
	private Image configuredCameraErrorFSImage;
    
    

	/** This method creates a new status table 
		containing references to each image that is display in the
		list (GUI).
	 */
	public DeviceStatus(Frame parent)
    {
		// All twelve images are requested up front, resolved relative to the class of parent, so
		// later getImage calls only choose among them.
		unconfiguredPSImage = ImageHandler.getImage(parent, PRINTSERVER_UNCONFIGURED_IMAGE_URL);
		configuredNetOkPSImage = ImageHandler.getImage(parent, PRINTSERVER_CONFIGURED_NET_OK_IMAGE_URL);
		configuredNetUnknownPSImage = ImageHandler.getImage(parent, PRINTSERVER_CONFIGURED_NET_UNKNOWN_IMAGE_URL);
		configuredNetErrorPSImage = ImageHandler.getImage(parent, PRINTSERVER_CONFIGURED_NET_ERROR_IMAGE_URL);
		configuredPrinterOkPSImage = ImageHandler.getImage(parent, PRINTSERVER_CONFIGURED_PRINTER_OK_IMAGE_URL);
		configuredPrinterErrorPSImage = ImageHandler.getImage(parent, PRINTSERVER_CONFIGURED_PRINTER_ERROR_IMAGE_URL);

		unconfiguredFSImage = ImageHandler.getImage(parent, FRAMESERVER_UNCONFIGURED_IMAGE_URL);
		configuredNetOkFSImage = ImageHandler.getImage(parent, FRAMESERVER_CONFIGURED_NET_OK_IMAGE_URL);
		configuredNetUnknownFSImage = ImageHandler.getImage(parent, FRAMESERVER_CONFIGURED_NET_UNKNOWN_IMAGE_URL);
		configuredNetErrorFSImage = ImageHandler.getImage(parent, FRAMESERVER_CONFIGURED_NET_ERROR_IMAGE_URL);
		configuredCameraOkFSImage = ImageHandler.getImage(parent, FRAMESERVER_CONFIGURED_CAMERA_OK_IMAGE_URL);
		configuredCameraErrorFSImage = ImageHandler.getImage(parent, FRAMESERVER_CONFIGURED_CAMERA_ERROR_IMAGE_URL);
	}
	
	/** This method takes a status number and returns
		the correct image for the status number.
	 *  @param row a row whose status is to be checked
	 */
	public Image getImage(ListRow row)
	{
		// A row that is not a DeviceInfo throws ClassCastException; its modelInfo must be
		// non-null.
		DeviceInfo info = (DeviceInfo) row;
		// A device that is both a print server and a frame server gets no image here.
		if ( (info.modelInfo.isPrintServer() )
		     && (info.modelInfo.isFrameServer() ) )
		{
			return null;
		}
		// See if the device is a print server
		if (info.modelInfo.isPrintServer() )
		{
			// pick the image for the device status
			switch (info.status)
			{
				case UNCONFIGURED_STATE:
				{
					return unconfiguredPSImage;
				}
				case CONFIGURED_NET_UNKNOWN_STATE:
				{
					return configuredNetUnknownPSImage;
				}
				case CONFIGURED_NET_OK_STATE:
				{
					return configuredNetOkPSImage;
				}
				case CONFIGURED_NET_ERROR_STATE:
				{
					return configuredNetErrorPSImage;
				}
				case CONFIGURED_PORT_OK_STATE:
				{
					return configuredPrinterOkPSImage;
				}
				case CONFIGURED_PORT_ERROR_STATE:				
				{
					return configuredPrinterErrorPSImage;
				}			
			}
		}
		else if (info.modelInfo.isFrameServer() )
		{
			// pick the image for the device status
			switch (info.status)
			{
				case UNCONFIGURED_STATE:
				{
					return unconfiguredFSImage;
				}
				case CONFIGURED_NET_UNKNOWN_STATE:
				{
					return configuredNetUnknownFSImage;
				}
				case CONFIGURED_NET_OK_STATE:
				{
					return configuredNetOkFSImage;
				}
				case CONFIGURED_NET_ERROR_STATE:
				{
					return configuredNetErrorFSImage;
				}
				// For frame servers the port states mean the camera, so the camera images are
				// used.
				case CONFIGURED_PORT_OK_STATE:
				{
					return configuredCameraOkFSImage;
				}
				case CONFIGURED_PORT_ERROR_STATE:				
				{
					return configuredCameraErrorFSImage;
				}			
			}
		}
		return null;
	}
}

package belrivia.awt.images;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/** This class is used to get images for the graphical users interface.
 */
public class ImageHandler
{
	/** Image for printer servers */
	public static final String PRINTSERVER_IMAGE = "belrivia/awt/images/pserver.gif";
	
	/** Image for frame servers */
	public static final String FRAMESERVER_IMAGE = "belrivia/awt/images/fserver.gif";
	
	/** Image for devices that have both a printer and frame server */
	public static final String PRINTANDFRAMESERVER_IMAGE = "belrivia/awt/images/pfserver.gif";
	
	/** This method returns the image for an object by using the
	 *  class of the object.
	 *  @param owner the object whose class is to be used to look for the image
	 *  @param fileName a string containing the name of the image file
	 *  @return the image for the object
	 */
	public static Image getImage(Object owner, String fileName)
	{
		// The resource is resolved relative to the class of the given owner, so a path without a
		// leading slash is looked up first under that class's package, then from the root of the
		// class path. Loading through the AWT toolkit
		// is asynchronous, so the image may still be loading when this returns.
		URL url = owner.getClass().getResource(fileName);
		if (url == null)
			url = owner.getClass().getResource("/" + fileName);
		return Toolkit.getDefaultToolkit().getImage(url);
	}	
}

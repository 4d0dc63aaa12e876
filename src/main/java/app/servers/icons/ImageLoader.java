package app.servers.icons;

import java.awt.Image;
import java.awt.Toolkit;

/** ImageLoader loads an <code>Image</code> from a resource found through the
 * class of the object specified as parameter.
 */

public class ImageLoader {
	public static final String pserverIconPath = "belrivia/awt/images/pserver.gif";
	public static final String fserverIconPath = "belrivia/awt/images/fserver.gif";
	public static final String pfserverIconPath = "belrivia/awt/images/pfserver.gif";

	/**
	 * The name is looked up as a resource relative to the class of the given object, so a relative
	 * path depends on that class's package.
	 */
	public static Image loadImage(Object owner, String name){
		return Toolkit.getDefaultToolkit().getImage(owner.getClass().getResource(name));
	}

}

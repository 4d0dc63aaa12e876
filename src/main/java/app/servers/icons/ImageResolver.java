package app.servers.icons;

import app.servers.StatusIcon;

import java.awt.Image;

/** Supplies the image to display for a <code>StatusIcon</code>.
*/

public interface ImageResolver{
	/**
	 * Supplies the image for one StatusIcon.
	 */
	public Image resolve(StatusIcon comp);
}

package belrivia.awt.images;

import java.awt.Image;

import belrivia.awt.ListRow;

/** This interface should be implemented by any class that gives
 *  out images to other classes.
 */
public interface ImageHolder
{
	/** This method looks up the image to be displayed for the row.
	 *  @param row the row whose image is to be displayed
	 */
	public Image getImage(ListRow row);  
}

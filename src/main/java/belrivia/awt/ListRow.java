package belrivia.awt;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

import belrivia.awt.images.ImageHolder;
import belrivia.util.DynamicList;

/** An object of this class represents an element in the list
 *  of devices.
 */
public abstract class ListRow extends DynamicList.DynamicListElement 
{
	/** the display handler should set this value to true or
	 *  false to indicate whether the row is currently being
	 *  displayed in the GUI (user interface).  <I>This flag
	 *  is used to determine if the row should be added,
	 *  modified, or removed from the display when it's
	 *  device information changes.</I>
	 */
   public transient boolean isDisplayed = false;
   
   
    /** This method is used by the display handler class to
     *  get the image for every column in the row
     *  @param imageHolder the object to use to get images from
     *  @param columnStartPosition the starting position of the column being displayed
     *  @return the image for this column.
     */
	public abstract Image getColumnImage(ImageHolder imageHolder, 
	                                           int columnStartPosition);
		
	/** This method is used by the display handler class to
     *  get the id of the image for every column in the row
	 *  @param columnStartPosition the starting position of the column being displayed
	 */
	public abstract int getColumnImageId(int columnStartPosition);
	
	/** This method is used by the display handler class to
     *  get the text for every column in the row
     *  @param columnStartPosition the starting position of the column being displayed
     *  @return the text for this column.
     */
	public abstract String getColumnText(int columnStartPosition);
	
	/** This method is used by the display handler class to
	 *  check for an image in a column
	 *  @param columnStartPosition the starting position of the column being displayed
	 */
	public abstract boolean columnHasImage(int columnStartPosition);
	
	/** This method is used by the display handler class to
	 *  check for text in a column
	 *  @param columnStartPosition the starting position of the column being displayed
	 */
	public abstract boolean columnHasText(int columnStartPosition);
	
	/** This method is used by the display handler class to
	 *  determine how many columns need to be displayed for
	 *  this row.
	 */
	public abstract int getNumColumns();
	
	/** This method indicates that a row is not displayed
	 *  when it is deserialized.
	 *  @param in the current input stream
	 */
	private void readObject(ObjectInputStream in)
			                  throws IOException, ClassNotFoundException
	{
    	// The transient flag is skipped by default serialization; it is reset so a loaded row is
    	// treated as not yet shown and the list will add it to the display again.
    	in.defaultReadObject();
		// Without this reset a freshly loaded row could claim to be displayed, and the list would
		// modify or remove a GUI row that was never added.
		isDisplayed = false;
	}	
}

package belrivia.awt;

import belrivia.error.MicroplexException;

/** This interface should be implemented by any class that displays
 *  a list of <I>ListRow</I>s. It contains the methods that the
 *  <I>belrivia.devices.DeviceInfoList</I> object will call to modify
 *  the display of a list (GUI object).
 */
public interface ListDisplayHandler
{
	  /** This method is used to notify the display handler
       *  that an previous row in the list needs to be updated.
       *  @param key the key of the row that needs to be modified
       *  @param newRow the object containing the updated information
       *  @throws MicroplexException if an problems occur while 
       *          updating the display
       */
	public void modifyRow(String key, ListRow newRow)
		throws MicroplexException;
	
	/** This method is used to notify the display handler
	 *  that a row has been removed from the list and should
	 *  be removed from the display
	 *  @param elementData the element that needs to be removed
	 *  @throws MicroplexException if an problems occur while removing 
	 *          the row from the display
	 */
	public void removeRow(ListRow elementData)
		throws MicroplexException;
	
	/** This method is used to notify the display handler
	 *  that a new row has been added to the list and should
	 *  be added to the display.
	 *  @param elementData the element for the new row
	 *  @throws MicroplexException if an problems occur while adding
	 *          the row to the display
	 */
	public void addRow(ListRow elementData)
		throws MicroplexException;
		
	/** This method is used to notify the display handler
	 *  that it needs to remove all the rows from the display.
	 *  The handler should make the display look be a empty list.
	 */	
	public void clearList();
}

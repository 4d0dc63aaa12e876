package app.table;

import app.store.PersistentList;
import app.table.image.ImageProvider;

import java.awt.Image;

/**
 * One row of a TableView, kept in a PersistentList. shown tells whether the row is in the view
 * now; the view is not stored, so neither is shown.
 */
public abstract class TableRow extends PersistentList.IndexedItem {

	public transient boolean shown = false;

	public abstract int getColumnCount();

	public abstract boolean isImageColumn(int id);

	public abstract boolean isTextColumn(int id);

	public abstract String getColumnText(int id);

	public abstract int getColumnImageId(int id);

	public abstract Image getColumnImage(ImageProvider map, int id);
}

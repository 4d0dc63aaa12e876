package app.table.image;

import app.table.TableRow;

import java.awt.Image;

/**
 * Gives the image a table shows for a row.
 */
public interface ImageProvider {

	Image getImage(TableRow row);
}

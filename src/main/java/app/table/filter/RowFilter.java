package app.table.filter;

import app.table.TableRow;

/**
 * Decides which rows a table shows.
 */
public interface RowFilter {

	boolean accepts(TableRow row);
}

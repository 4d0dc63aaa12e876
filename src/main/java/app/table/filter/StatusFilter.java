package app.table.filter;

/**
 * Decides which rows a table shows by their status (the row's image id).
 */
public interface StatusFilter {

	boolean accepts(int status);
}

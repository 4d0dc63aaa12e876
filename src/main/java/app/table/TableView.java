package app.table;

import app.error.AppException;

/**
 * A table that shows rows; rows are found again by their key text.
 */
public interface TableView {

	void addRow(TableRow row) throws AppException;

	void removeRow(TableRow row) throws AppException;

	void updateRow(String key, TableRow row) throws AppException;

	void clear();
}

package app.servers;

import app.error.AppException;

public interface ServerStore {
	/**
	 * Implementations report a failed change with AppException.
	 */
	public void add(String serverName, StatusIcon icon) throws AppException;
	public void update(StatusIcon icon) throws AppException;
	public void remove(StatusIcon icon) throws AppException;
	public void clear();
}

package app.servers;

import app.error.AppException;

public interface ServerStore {
	/**
	 * Implementations report a failed change with AppException.
	 */
	public void add(String serverName, StatusIcon obj) throws AppException;
	public void update(StatusIcon obj) throws AppException;
	public void remove(StatusIcon obj) throws AppException;
	public void clear();
}

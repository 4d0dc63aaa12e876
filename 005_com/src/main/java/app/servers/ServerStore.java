package app.servers;

import app.errors.PersistenceException;

public interface ServerStore {
	/**
	 * Implementations report a failed change with PersistenceException.
	 */
	public void add(String serverName, StatusIcon obj) throws PersistenceException;
	public void update(StatusIcon obj) throws PersistenceException;
	public void remove(StatusIcon obj) throws PersistenceException;
	public void clear();
}

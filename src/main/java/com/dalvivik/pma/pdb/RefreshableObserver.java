/*
 * Observer that can also be told to refresh without an update call.
 */
package com.dalvivik.pma.pdb;

import java.util.Observer;

public interface RefreshableObserver extends Observer {

	public void refresh();
}

/*
 * Declares an interface extending RefreshListener that requires a no-argument refresh method.
 */
package com.dalvivik.pma.pdb;

import java.util.Observer;

public interface StatusObserver extends RefreshListener {
void refresh();
}

/*
 * Combines Observer with an extra refresh method that takes no arguments.
 */
package com.dalvivik.pma.pdb;

import java.util.Observer;

public abstract interface RefreshListener extends Observer {
    public abstract void refresh();
}

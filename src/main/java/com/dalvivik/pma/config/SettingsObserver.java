package com.dalvivik.pma.config;

import java.util.Observer;

/**
 * Observer that can refresh its state.
 */

public interface SettingsObserver extends Observer {

    /**
     * Refreshes the state of the observer.
     */
    public void refresh();
}

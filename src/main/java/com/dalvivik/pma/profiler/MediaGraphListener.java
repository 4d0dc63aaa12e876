package com.dalvivik.pma.profiler;

import java.util.EventListener;

/**
 * Listener interface used to receive profile related events.
 */
public interface MediaGraphListener extends EventListener {

    /**
     * Raised when profile data changes in some way.
     * @param event The type of occurrence to more accurately identify changes and update the renderer accordingly.
     */
    public void onChange( ProfileEvent event );

}

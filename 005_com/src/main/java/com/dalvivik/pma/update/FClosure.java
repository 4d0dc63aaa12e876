/*
 * Runs as a Task that shows the wait cursor (predefined cursor 3) while the owner loads its
 * resources, then restores the default cursor.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.util.Task;

import java.awt.Cursor;

class FClosure extends Task
{
    private final ResourceHolder owner;

    FClosure(ResourceHolder resourceholder)
    {
        super();
        owner = resourceholder;
    }

    public Object doWork()
    {
        owner.setCursor(Cursor.getPredefinedCursor(3));
        owner.loadResources();
        owner.setCursor(Cursor.getDefaultCursor());
        return null;
    }
}

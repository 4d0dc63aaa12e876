/*
 * Handles the window close request for a ResourceHolder. An unmodified owner closes at once. A
 * modified owner closes only when confirmClose returns true, so a refusal keeps the window open.
 */
package com.dalvivik.pma.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FClosure2 extends WindowAdapter
{
    private final ResourceHolder owner;

    FClosure2(ResourceHolder resourceholder)
    {
        super();
        owner = resourceholder;
    }

    public void windowClosing(WindowEvent windowevent)
    {
        if (owner.isModified())
        {
            if (owner.confirmClose())
            {
                owner.closeWindow();
            }
        }
        else
        {
            owner.closeWindow();
        }
    }
}

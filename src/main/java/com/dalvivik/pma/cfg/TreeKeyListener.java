/*
 * Forwards each key release, not key press or typed event, to the owner frame's onKeyTyped
 * handler.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TreeKeyListener extends KeyAdapter
{
    private final ConfigEditFrame owner;

    TreeKeyListener(ConfigEditFrame frame)
    {
        this.owner = frame;
    }

    public void keyReleased(KeyEvent event)
    {
        owner.onKeyTyped(event);
    }
}

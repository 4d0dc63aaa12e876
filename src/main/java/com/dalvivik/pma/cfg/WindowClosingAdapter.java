/*
 * Closing a window from its title bar calls close on the MenuEditor given at construction.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter
{
    MenuEditor target;

    WindowClosingAdapter(MenuEditor target)
    {
        this.target = target;
    }

    public void windowClosing(WindowEvent e)
    {
        target.close();
    }
}

/*
 * Forwards window-closing events to the ReportGeneratorFrame given at construction, whose own
 * windowClosing decides what closing does.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloser extends WindowAdapter
{

    public void windowClosing(WindowEvent windowevent)
    {
        owner.windowClosing(windowevent);
    }

    ReportGeneratorFrame owner;

    WindowCloser(ReportGeneratorFrame reportgeneratorframe)
    {
        owner = reportgeneratorframe;
    }
}

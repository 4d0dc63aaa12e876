/*
 * Builds the XML request for a printer's configuration printout: a ConfigPrintNode element
 * carrying the printer address, name and command, appended under the root element that the base
 * bean provides.
 */
package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

public class PpmCfgPrtBean extends PrinterBaseBean
{

    String configPrintoutType = "current";

    //
    // Only the current configuration printout is supported;
    // every type maps to command "A".
    //
    public void setConfigPrintoutType(String type)
    {

        configPrintoutType = type;
        if (type.equals("current"))
        {
            setCommand("A");
        }
        else
        {
            setCommand("A");
        }
    }

    @Override
    protected void addDomContent()
    {
        // The cmd attribute takes the value passed to setCommand, so setConfigPrintoutType should
        // run before this content is built.
        Element temp = doc.createElement("ConfigPrintNode");
        temp.setAttribute("ipAddress", printerAddr);
        temp.setAttribute("name", printerName);
        temp.setAttribute("cmd", command);
        root.appendChild(temp);
    }

}

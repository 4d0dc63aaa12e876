// Stands in for com.mortbay.HTML.Select of the Jetty 3 HTML library: a SELECT block of OPTIONs.
package com.mortbay.HTML;

public class Select extends Block
{
    public Select(String name, boolean multiple)
    {
        super("SELECT");
        attribute("NAME", name);
        if (multiple)
            attribute("MULTIPLE");
    }

    public Select add(Object o, boolean selected, String value)
    {
        add("<OPTION VALUE=\"" + value + "\"" + (selected ? " SELECTED" : "") + ">" + o + "\n");
        return this;
    }
}

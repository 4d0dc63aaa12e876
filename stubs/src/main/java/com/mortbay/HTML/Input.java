// Stands in for com.mortbay.HTML.Input of the Jetty 3 HTML library: an INPUT tag.
package com.mortbay.HTML;

public class Input extends Tag
{
    public Input(String type, String name)
    {
        super("INPUT");
        attribute("TYPE", type);
        attribute("NAME", name);
    }

    public Input(String type, String name, String value)
    {
        this(type, name);
        attribute("VALUE", value);
    }

    public Input setSize(int size)
    {
        attribute("SIZE", size);
        return this;
    }
}

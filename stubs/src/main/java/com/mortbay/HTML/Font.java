// Stands in for com.mortbay.HTML.Font of the Jetty 3 HTML library: a FONT block.
package com.mortbay.HTML;

public class Font extends Block
{
    public Font()
    {
        super("FONT");
    }

    public Font(int size)
    {
        this();
        attribute("SIZE", size);
    }

    public Font face(String face)
    {
        attribute("FACE", face);
        return this;
    }
}

// Stands in for com.mortbay.HTML.Image of the Jetty 3 HTML library: an IMG tag.
package com.mortbay.HTML;

public class Image extends Tag
{
    public Image(String src)
    {
        super("IMG");
        attribute("SRC", src);
    }

    public Image border(int border)
    {
        attribute("BORDER", border);
        return this;
    }
}

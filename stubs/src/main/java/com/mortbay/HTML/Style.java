// Stands in for com.mortbay.HTML.Style of the Jetty 3 HTML library: a STYLE block of CSS text.
package com.mortbay.HTML;

public class Style extends Block
{
    public Style(String style)
    {
        super("STYLE");
        attribute("TYPE", "text/css");
        add(style);
    }
}

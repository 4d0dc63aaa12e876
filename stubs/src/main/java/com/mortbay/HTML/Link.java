// Stands in for com.mortbay.HTML.Link of the Jetty 3 HTML library: an A block with an HREF.
package com.mortbay.HTML;

public class Link extends Block
{
    public Link(String href)
    {
        super("A");
        attribute("HREF", href);
    }

    public Link(String href, Object link)
    {
        this(href);
        add(link);
    }
}

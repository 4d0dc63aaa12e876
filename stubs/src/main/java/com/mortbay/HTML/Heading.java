// Stands in for com.mortbay.HTML.Heading of the Jetty 3 HTML library: an H1..H6 block.
package com.mortbay.HTML;

public class Heading extends Block
{
    public Heading(int level, Object heading)
    {
        super("H" + level);
        add(heading);
    }
}

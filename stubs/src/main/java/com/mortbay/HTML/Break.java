// Stands in for com.mortbay.HTML.Break of the Jetty 3 HTML library: <BR>, or another break tag such as <HR>.
package com.mortbay.HTML;

public class Break extends Tag
{
    public static final Break line = new Break("BR");

    public Break()
    {
        super("BR");
    }

    public Break(String tag)
    {
        super(tag);
    }
}

// Stands in for com.mortbay.HTML.Form of the Jetty 3 HTML library: a FORM block.
package com.mortbay.HTML;

public class Form extends Block
{
    public Form()
    {
        super("FORM");
    }

    public Form(String action)
    {
        super("FORM");
        attribute("ACTION", action);
    }
}

// Stands in for com.mortbay.HTML.Script of the Jetty 3 HTML library: a JavaScript SCRIPT block.
package com.mortbay.HTML;

public class Script extends Block
{
    public Script(String script)
    {
        super("SCRIPT");
        attribute("LANGUAGE", "JavaScript");
        add(script);
    }
}

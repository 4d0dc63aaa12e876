// Stands in for com.mortbay.HTML.Tag of the Jetty 3 HTML library: an element with a start tag only.
package com.mortbay.HTML;

import java.io.IOException;
import java.io.Writer;

public class Tag extends Element
{
    protected final String tag;

    public Tag(String tag)
    {
        this.tag = tag;
    }

    @Override
    public void write(Writer out) throws IOException
    {
        out.write("<" + tag + attributes() + ">");
    }
}

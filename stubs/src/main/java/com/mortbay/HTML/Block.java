// Stands in for com.mortbay.HTML.Block of the Jetty 3 HTML library: a composite between a start
// and an end tag.
package com.mortbay.HTML;

import java.io.IOException;
import java.io.Writer;

public class Block extends Composite
{
    protected final String tag;

    public Block(String tag)
    {
        this.tag = tag;
    }

    public Block(String tag, String attributes)
    {
        this.tag = tag;
        attribute(attributes);
    }

    @Override
    public void write(Writer out) throws IOException
    {
        out.write("<" + tag + attributes() + ">");
        writeContent(out);
        out.write("</" + tag + ">\n");
    }
}

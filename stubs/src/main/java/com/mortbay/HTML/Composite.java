// Stands in for com.mortbay.HTML.Composite of the Jetty 3 HTML library: an ordered list of
// elements and text, with nesting (add() goes into the innermost nested composite).
package com.mortbay.HTML;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Composite extends Element
{
    protected final List<Object> elements = new ArrayList<>();
    protected Composite nest;

    public Composite add(Object o)
    {
        if (nest != null)
            nest.add(o);
        else if (o != null)
            elements.add(o);
        return this;
    }

    /** Adds c and directs later add() calls into it. */
    public Composite nest(Composite c)
    {
        if (nest != null)
            nest.nest(c);
        else
        {
            add(c);
            nest = c;
        }
        return this;
    }

    public void unnest()
    {
        if (nest != null)
            nest.unnest();
        nest = null;
    }

    public int size()
    {
        return elements.size();
    }

    protected void writeContent(Writer out) throws IOException
    {
        for (Object o : elements)
        {
            if (o instanceof Element)
                ((Element) o).write(out);
            else
                out.write(String.valueOf(o));
        }
    }

    @Override
    public void write(Writer out) throws IOException
    {
        writeContent(out);
    }
}

// Stands in for com.mortbay.HTML.Page of the Jetty 3 HTML library: a whole HTML page; attributes go
// on the BODY tag, headers into HEAD.
package com.mortbay.HTML;

import java.io.IOException;
import java.io.Writer;

public class Page extends Composite
{
    private String title = "";
    private final Composite head = new Composite();

    public Page title(String title)
    {
        this.title = title;
        return this;
    }

    public Page setBackGroundColor(String color)
    {
        attribute("BGCOLOR", color);
        return this;
    }

    public Page addHeader(Object o)
    {
        head.add(o);
        return this;
    }

    @Override
    public void write(Writer out) throws IOException
    {
        out.write("<HTML>\n<HEAD>\n<TITLE>" + title + "</TITLE>\n");
        head.write(out);
        out.write("\n</HEAD>\n<BODY" + attributes() + ">\n");
        writeContent(out);
        out.write("\n</BODY>\n</HTML>\n");
        out.flush();
    }
}

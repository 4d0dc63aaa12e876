// Stands in for com.mortbay.HTML.Element of the Jetty 3 HTML library (not on Maven Central):
// an HTML element with attributes; toString() gives its HTML text.
package com.mortbay.HTML;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Element
{
    private String attributes = "";
    private final Map<String, Object> attributeMap = new LinkedHashMap<>();

    /** Adds raw attribute text such as "COLSPAN=2 ALIGN=CENTER". */
    public Element attribute(String attributes)
    {
        if (attributes != null && attributes.length() > 0)
            this.attributes += " " + attributes;
        return this;
    }

    public Element attribute(String name, Object value)
    {
        attributeMap.put(name, value);
        return this;
    }

    public Element attribute(String name, int value)
    {
        return attribute(name, Integer.toString(value));
    }

    public Element width(int w)
    {
        return attribute("WIDTH", w);
    }

    public Element width(String w)
    {
        return attribute("WIDTH", w);
    }

    public Element height(int h)
    {
        return attribute("HEIGHT", h);
    }

    public Element right()
    {
        return attribute("ALIGN", "RIGHT");
    }

    /** The attribute text of the start tag, with a leading space per attribute. */
    public String attributes()
    {
        StringBuilder sb = new StringBuilder(attributes);
        for (Map.Entry<String, Object> e : attributeMap.entrySet())
            sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        return sb.toString();
    }

    public abstract void write(Writer out) throws IOException;

    @Override
    public String toString()
    {
        StringWriter out = new StringWriter();
        try
        {
            write(out);
        }
        catch (IOException e)
        {
            // a StringWriter does not throw
        }
        return out.toString();
    }
}

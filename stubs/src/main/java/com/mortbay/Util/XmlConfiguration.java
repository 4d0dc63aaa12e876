// Stands in for com.mortbay.Util.XmlConfiguration of the Jetty 3 utility library: configures an
// object from a Jetty XML file (<Configure>, <Set>, <Call>, <New>, <Arg>) by reflection.
package com.mortbay.Util;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlConfiguration
{
    private final Element config;

    public XmlConfiguration(URL url) throws SAXException, java.io.IOException
    {
        try (InputStream in = url.openStream())
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            config = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (javax.xml.parsers.ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
        if (!"Configure".equals(config.getTagName()))
            throw new SAXException("Not a Configure element: " + config.getTagName());
    }

    public void configure(Object target)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException
    {
        String cls = config.getAttribute("class");
        if (cls.length() > 0 && !Class.forName(cls).isInstance(target))
            throw new IllegalArgumentException("Object is not a " + cls);
        configure(target, config);
    }

    private void configure(Object target, Element node)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException
    {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            String name = e.getAttribute("name");
            if (e.getTagName().equals("Set"))
                invoke(target, "set" + name, new Object[] { value(e) });
            else if (e.getTagName().equals("Call"))
            {
                Object result = invoke(target, name, args(e));
                if (result != null)
                    configure(result, e);
            }
        }
    }

    private Object[] args(Element node)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException
    {
        List<Object> args = new ArrayList<>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals("Arg"))
                args.add(value((Element) n));
        return args.toArray();
    }

    /** The value of a Set or Arg: a nested New, or the text (null if empty). */
    private Object value(Element node)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException
    {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if (e.getTagName().equals("New"))
            {
                Object[] args = args(e);
                for (Constructor<?> c : Class.forName(e.getAttribute("class")).getConstructors())
                {
                    Object[] converted = convert(c.getParameterTypes(), args);
                    if (converted != null)
                    {
                        try
                        {
                            Object instance = c.newInstance(converted);
                            configure(instance, e);
                            return instance;
                        }
                        catch (InstantiationException | IllegalAccessException ex)
                        {
                            throw new InvocationTargetException(ex);
                        }
                    }
                }
                throw new NoSuchMethodException("new " + e.getAttribute("class"));
            }
        }
        String text = node.getTextContent().trim();
        return text.length() == 0 ? null : text;
    }

    private Object invoke(Object target, String name, Object[] args)
        throws NoSuchMethodException, InvocationTargetException
    {
        for (Method m : target.getClass().getMethods())
        {
            if (!m.getName().equalsIgnoreCase(name))
                continue;
            Object[] converted = convert(m.getParameterTypes(), args);
            if (converted != null)
            {
                try
                {
                    return m.invoke(target, converted);
                }
                catch (IllegalAccessException e)
                {
                    throw new InvocationTargetException(e);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /** Converts text arguments to the parameter types, or null if they don't fit. */
    private static Object[] convert(Class<?>[] types, Object[] args)
    {
        if (types.length != args.length)
            return null;
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++)
        {
            Object a = args[i];
            Class<?> t = types[i];
            if (a == null || t.isInstance(a))
                out[i] = a;
            else if (!(a instanceof String))
                return null;
            else
            {
                String s = (String) a;
                try
                {
                    if (t == int.class || t == Integer.class)
                        out[i] = Integer.valueOf(s);
                    else if (t == long.class || t == Long.class)
                        out[i] = Long.valueOf(s);
                    else if (t == boolean.class || t == Boolean.class)
                        out[i] = Boolean.valueOf(s);
                    else
                        return null;
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
        }
        return out;
    }
}

package com.dalvivik.pma.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the printer request beans that name the request document and its
 * root "document" and "rootElement"; the exchange is PpmBaseBean's.
 */
public abstract class PrinterDataBean extends PpmBaseBean
{
    protected Document document;
    protected Element  rootElement;

    protected String ipAddress = "";
    protected String password  = "";
    protected String name      = "";

    public void setName(String s)
    {
        name = s;
    }

    public void setKeepOpen(boolean b)
    {
        setKeepAlive(b);
    }

    @Override
    protected void addDomContent()
    {
        document = doc;
        rootElement = root;
        buildRequest();
    }

    /** Adds the request node to rootElement. */
    protected abstract void buildRequest();
}

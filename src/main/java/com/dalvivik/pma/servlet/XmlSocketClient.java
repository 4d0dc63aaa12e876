package com.dalvivik.pma.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the request beans that build "document" with initDocument() and
 * send it with exchange(); the transport is PpmBaseBean's.
 */
public abstract class XmlSocketClient extends PpmBaseBean
{
    protected Document document;
    protected Element  rootElement;

    protected void initDocument()
    {
        buildDOM();
    }

    @Override
    protected void addDomContent()
    {
        document = doc;
        rootElement = root;
        buildRequest();
    }

    /** Sends the request; afterwards document and rootElement hold the reply. */
    protected boolean exchange()
    {
        boolean ok = getXmlData();
        document = doc;
        rootElement = root;
        return ok;
    }

    protected Element findElement(Element element, String tagName)
    {
        return getChild(element, tagName);
    }

    /** Adds the request node to rootElement. */
    protected abstract void buildRequest();
}

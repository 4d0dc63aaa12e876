package com.dalvivik.pma.servlet;

import org.w3c.dom.Element;

/**
 * A java bean to authenticate a login and to retrieve the login user's
 * privileges for using the remote printer manager.
 * 
 * 
 */
public class PpmLoginBean extends PpmBaseBean
{

    protected String name       = "";
    protected String password   = "";
    protected String ipAddress  = "";
    private Element request     = null;

    /**
     * Add dynamic content (name, password and ip address) to the DOM
     */
    @Override
    protected void addDomContent()
    {
        Element temp = doc.createElement("UserLogin");
        temp.setAttribute("name", name);
        temp.setAttribute("password", password);
        temp.setAttribute("ipAddress", ipAddress);
        root.appendChild(temp);
        request = temp;

    }

    /**
     * Set name of authorized user.
     * 
     * @param s
     *            user name string
     */
    public void setUserName(String s)
    {
        name = s;
    }

    /**
     * Set password of authorized user
     * 
     * @param s
     *            password
     */
    public void setUserPassword(String s)
    {
        password = s;
    }

    /**
     * IP address the login comes from.
     * 
     * @param s
     *            ipAddress
     */
    public void setIPaddress(String s)
    {
        ipAddress = s;
    }

    /**
     * Send the login request and get the user's privilege from the reply.
     * 
     * @param nodeId
     *            The xml tag expected as the reply's first child
     * @return the privilege text, or "0" if the login failed.
     */
    public String getXmlData(String nodeId)
    {

        String privilege = "0";
        buildDOM();
        getXmlData();
        try
        {
            Element firstChild = (Element) root.getFirstChild();
            String firstChildName = firstChild.getNodeName();
            if (firstChildName.equals(nodeId) && firstChild != request)
            {
                /*
                 * The text of the reply node is the privilege level.
                 */
                privilege = firstChild.getTextContent();
            }
            else
            {
                System.out.println("Login Error ");
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        System.out.println(" getXmlData   " + privilege);
        return privilege;
    }
}

/*
 * Adds a ConfigPrintNode element to the inherited rootElement, carrying the inherited ipAddress,
 * name and cmd values as attributes.
 */
package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * XML command Element
 */
public class PrinterConfigCommand extends ParamRequestBean
{
   String type = "current";
   public void setType(String type)
   {
      this.type = type;
      // Either branch sets cmd to "A", so every type value gives the same command; a null type
      // throws NullPointerException here.
      if(type.equals("current"))
         setCmd("A");
      else
         setCmd("A");
   }

   protected void buildRequest()
   {
      Element ConfigBeanNode = new Element("ConfigPrintNode");
      ConfigBeanNode.setAttribute(new Attribute("ipAddress", this.ipAddress));
      ConfigBeanNode.setAttribute(new Attribute("name", this.name));
      ConfigBeanNode.setAttribute(new Attribute("cmd", this.cmd));
      rootElement.addContent(ConfigBeanNode);
   }

 }

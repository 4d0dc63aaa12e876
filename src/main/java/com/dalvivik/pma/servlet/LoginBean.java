package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

//===============================================================================
// Class: LoginBean
//
// Description: This class is responsible for the validating the user.
//===============================================================================
public class LoginBean extends BaseBean
{
   protected String name = "";
   protected String password = "";
   protected String ipAddress = "";

   //===========================================================================
   // Description: Builds the request.
   // 
   // Parameters:
   // 
   // Return: Method has no return value.
   //============================================================================
   protected void buildRequest()
   {
      // Sends the name, password and ipAddress together in one UserLogin element.
      Element login = new Element("UserLogin");

      login.setAttribute(new Attribute("name", name));
      login.setAttribute(new Attribute("password", password));
      login.setAttribute(new Attribute("ipAddress", ipAddress));
      rootElement.addContent(login);
   }

   //===========================================================================
   // Description: This method sets the name of the user.
   // 
   // Parameters: str := The name of the user.
   //
   // Return: This method has no return value.
   //============================================================================
   public void setName(String str)
   {
      name = str;
   }

   //===========================================================================
   // Description: This method sets the password of the user.
   // 
   // Parameters: str := The password.
   //
   // Return: Method has no return type.
   //============================================================================	
   public void setPassword(String str)
   {
      password = str;
   }

   //===========================================================================
   // Description: This method sets the IP address of the host where the user
   //		 making the login request from.
   // 
   // Parameters: str := IP address of the user making the request.
   //
   // Return: Method has no return value.
   //============================================================================	
   public void setIpAddress(String str)
   {
      ipAddress = str;
   }

   //===========================================================================
   // Description: Reads the result of the login
   // 
   // Parameters: rootNode := The root node to look fir the information to determine
   //		if the user is valid or not.
   //
   // Return: The text of the result node, or "0" if none was read.
   //============================================================================		
   public String readLoginResult(String rootNode)
   {
      Element item;
      StringBuffer value = new StringBuffer(1024);
      // "0" is the result when the exchange fails, the reply is malformed, or the first node has a
      // different name.
      String result = "0";

      newDocument();

      exchange();

      try
      {
         //gets first result
         item = (Element) ((rootElement.getChildren()).get(0));
         if (item.getName().equals(rootNode))
         {
            // Returns the text content of the matching node as given by the host, without
            // interpreting it.
            result = item.getText();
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
      System.out.println(" getXmlData   " + result);
      return result;
   }
}

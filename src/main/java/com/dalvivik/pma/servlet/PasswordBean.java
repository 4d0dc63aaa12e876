package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

//===============================================================================
// Class: PasswordBean
//
// Description: This class is responsible for the changing the user password.
//===============================================================================
public class PasswordBean extends BaseBean
{
	protected String name = "";
	protected String password = "";
	protected String oldPassword = "";
	protected String ipAddress = "";
	private Element request = null;

	//===========================================================================
   	// Description: Resets the input to default values.
   	//
   	// Parameters:
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	public void reset()
	{

	}

	//===========================================================================
   	// Description: Builds the request to be send to the remote host.
   	//
   	// Parameters:
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	protected void buildRequest()
	{
		// Sends the name, the new password, the current password and ipAddress in one ChangePassword element.
		Element login = new Element("ChangePassword");

		login.setAttribute(new Attribute("name", name));
		login.setAttribute(new Attribute("password", password));
		login.setAttribute(new Attribute("oldPassword", oldPassword));
		login.setAttribute(new Attribute("ipAddress", ipAddress));
		rootElement.addContent(login);
		request = login;
	}

	//===========================================================================
   	// Description: Sets the name of the user
   	//
   	// Parameters: str := the name/user id of the user.
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	public void setName(String str)
	{
		name = str;
	}

	//===========================================================================
   	// Description: Sets the new password of the user.
   	//
   	// Parameters: str := Represents the user's password.
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	public void setPassword(String str)
	{
		password = str;
	}

	//===========================================================================
   	// Description: Sets the current password of the user, which the host checks.
   	//
   	// Parameters: str := Represents the user's current password.
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	public void setOldPassword(String str)
	{
		oldPassword = str;
	}

	//===========================================================================
   	// Description: Sets the IP address of the host the user makes the request from.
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
   	// Description: This method creates the XML document and obtains the 
   	//		results from the host.
   	//
   	// Parameters: rootNode := The top level root node to begin reading result.
   	//
   	// Return: The text of the result node, or "0" if none was read.
   	//============================================================================		
	public String readChangeResult(String rootNode)
	{
		Element item;
		StringBuffer value = new StringBuffer(1024);
		// "0" is returned when the exchange fails, the reply is malformed, or the first node has a
		// different name.
		String result = "0";
		
		newDocument();
		
		// Now exchange messages with the remote host		
        exchange();

		try
   		{
			//gets first result
	 		item = (Element)((rootElement.getChildren()).get(0));
	 		// Only the first child of the reply root is compared with rootNode.
	 		if ( item.getName().equals(rootNode) && item != request )
	 		{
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
		return result;
	}
}

package com.dalvivik.pma.servlet;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

//===============================================================================
// Class: SpeedKeysBean
//
// Description: This class is responsible for handling the menu of the PPM
//===============================================================================
public class SpeedKeysBean extends BaseBean
{
	protected String command = "";
	protected String name = "";
	protected String ipAddress = "";
	protected String menu = "";
	/**
	 * This field shares its name with the local StringBuffer in readSpeedKeysResponse, which hides
	 * it inside that method.
	 */
	protected String value = "";

	//===========================================================================
	// Description: Builds the request.
	//
	// Parameters:
	//
	// Return: Method has no return type.
	//============================================================================	
	protected void buildRequest()
	{
		Element item;
		// keepAlive sends a different element that carries no ipAddress or cmd.
		if (command.equals("keepAlive"))
		{
			item = new Element("KeepAlive");
			item.setAttribute(new Attribute("name", name));
			item.setAttribute(new Attribute("value", value));
		}
		else
		{
			item = new Element("SpeedKeysNode");
	
			item.setAttribute(new Attribute("name", name));
			item.setAttribute(new Attribute("ipAddress", ipAddress));
			item.setAttribute(new Attribute("cmd", command));
			// menu is sent for getMenu and setMenu; value is sent only for setMenu.
			if (command.equals("getMenu"))
	 		{
				item.setAttribute(new Attribute("menu", menu));
			}
			else if (command.equals("setMenu"))
	 		{
				item.setAttribute(new Attribute("menu", menu));
				item.setAttribute(new Attribute("value", value));		
			}
		}

		rootElement.addContent(item);
	}

	//===========================================================================
	// Description: Sets the name of the client initiating the request.
	//
	// Parameters: str := Name of the client 
	//
	// Return: Method has no return type.
	//============================================================================	
	public void setName(String str)
	{
		name = str;
	}

	//===========================================================================
	// Description: The command sent by the user to execute on the remote host.
	//
	// Parameters: str := The command to be executed on the remote host.
	//
	// Return: Method has no return type.
	//============================================================================	
	public void setCommand(String str)
	{
		command = str;
	}

	//===========================================================================
	// Description: Sets the IP address of the client initiating the request.
	//
	// Parameters: str := The IP address this request is initiated from.
	//
	// Return: Method has no return type.
	//============================================================================	
	public void setIpAddress(String str)
	{
		ipAddress = str;
	}

	//===========================================================================
	// Description: Sendings the index of the menu to be displayed.
	//
	// Parameters: str := index of the menu to be displayed.
	//
	// Return: Method has no return type.
	//============================================================================	
	public void setMenu(String str)
	{
		menu = str;
	}

	//===========================================================================
	// Description: Sets the value of the item to be set on the remote host.
	//
	// Parameters: str := The value to be set on the remote PPM item.
	//
	// Return:	Method has no return type.
	//============================================================================			
	public void setValue(String str)
	{
		value = str;
	}

	//===========================================================================
	// Description: Read the Keep Alive request from the remote host.
	//
	// Parameters: rootNode := The node where to start looking for the information
	//
	// Return: The result of the executes request
	//============================================================================			
	public String readKeepAliveResponse(String rootNode)
	{
		Element list;
		StringBuffer buffer = new StringBuffer(1024);
		String errorType = "";

		newDocument();

		// Now exchange messages with the remote host		
		exchange();

		try
		{
			// The first node at the top of the document should be named as follows
			list = (Element)((rootElement.getChildren()).get(0));
			if ( list.getName().equals(rootNode)  )
			{
				errorType = (list.getAttribute("error")).getValue();
				if ( errorType.equals("NoError") )
				{
				// Unlike readSpeedKeysResponse, any partial output is kept here, but only this
				// literal is ever appended before a throw.
				buffer.append("KeepAliveOk;");
				}
				else
				{
				  throw new Exception(errorType);
				}
			}
			else
			{
	 			System.out.println("Error; PpmSpeedKeysBean - Wrong Node Id");
	 			throw new Exception();
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: PpmSpeedKeysBean Processing Keep Alive " + e.toString());
			// The keep-alive reply becomes "Error;" plus the error type, which is empty when the
			// node name did not match.
			buffer.append("Error;");
                buffer.append(errorType + ";");
		}

		buffer.append("\n");

		return buffer.toString();
	}

	//===========================================================================
   	// Description: This method parsed the XML document and returns a list of
   	// 		the menu items.
   	//
   	// Parameters: rootNode := The location from where to start to parse the 
   	//		document.
   	//
   	//		delimitList := The delimiter used to separate the items in the
   	//		list.
   	//
   	//		delimiter := The delimiter used to separate the item from one to
   	//		another.
   	//
   	// Return: A string of options.
   	//============================================================================	
	public String readSpeedKeysResponse(String rootNode, char delimitList, char delimiter)
	{
	        Element speedKeysNode;
		StringBuffer value = new StringBuffer(1024);
		String errorType = "";

		newDocument();

		// Now exchange messages with the remote host		
		exchange();

		try
		{
			// The first node at the top of the document should be named as follows
			speedKeysNode = (Element)((rootElement.getChildren()).get(0));
			if ( speedKeysNode.getName().equals(rootNode)  )
			{
			        errorType = (speedKeysNode.getAttribute("error")).getValue();
			        if ( errorType.equals("NoError") )
				{
				        String cmd;

				        cmd = (speedKeysNode.getAttribute("cmd")).getValue();
				        if (cmd.equals("getMenusInfo"))
				        {
				                //get the list of menu items and added them to the string	
				                List menuListChildren = speedKeysNode.getChildren();
				                // Format: N, then for each menu its title, delimiter, child count,
				                // and per child "title;inches;mm" joined by delimitList, with
				                // delimitList after each menu.
				                value.append(Integer.toString(menuListChildren.size()));
				                value.append(delimitList);
		      		
				                for (int i = 0; i < menuListChildren.size(); i++)
				                {
					                value.append((((Element)menuListChildren.get(i)).getAttribute("title")).getValue());
					                value.append(delimiter);
					                List menuChildren = ((Element)menuListChildren.get(i)).getChildren();		     
					                value.append(Integer.toString(menuChildren.size()));
					                value.append(delimitList);			 	
					                for (int a = 0; a < menuChildren.size(); a++)
					                {
						                 value.append((((Element)menuChildren.get(a)).getAttribute("title")).getValue());
						                 value.append(delimiter);
		            					value.append((((Element)menuChildren.get(a)).getAttribute("inchesMenu")).getValue());
						                 value.append(delimiter);
		            					value.append((((Element)menuChildren.get(a)).getAttribute("mmMenu")).getValue());
		            					// No delimitList after the last child, but line 1191 adds
		            					// one, so each menu block ends with exactly one
		            					// delimitList.
		            					if ( a < menuChildren.size()-1 )
						                 value.append(delimitList);
			 	                         }
				                         value.append(delimitList);                 
					         }
				        }
					else if (cmd.equals("getMenu"))
					{
						Element menuNode;
						String menuType;

		         			menuNode = speedKeysNode.getChild("Menu");
						menuType = (menuNode.getAttribute("type")).getValue(); 
						// Type "0" is an enumerated menu: type, line1 and currentValue, then the
						// count and each name, each followed by delimiter.
						if ( menuType.equals("0") )
						{
						        value.append(menuType);
			 		                value.append(delimitList);
				
							value.append((menuNode.getAttribute("line1")).getValue());
							value.append(delimiter);
							value.append((menuNode.getAttribute("currentValue")).getValue());
							value.append(delimitList);				

							Element enumsNode = menuNode.getChild("Enums");
							List enumsChildren = enumsNode.getChildren();
							value.append(Integer.toString(enumsChildren.size()));
							value.append(delimiter);
						 
							for (int d = 0; d < enumsChildren.size(); d++)
			 	        		{
		       	        			value.append((((Element)enumsChildren.get(d)).getAttribute("name")).getValue());
								value.append(delimiter);
							}		
							value.append(delimitList);
						}
						else 
						if ( menuType.equals("1") )
						{
							value.append(menuType);
			 		                value.append(delimitList);

		         				value.append((menuNode.getAttribute("line1")).getValue());
							value.append(delimiter);
		         				value.append((menuNode.getAttribute("line2")).getValue());
							value.append(delimiter);
		         				value.append((menuNode.getAttribute("minValue")).getValue());
							value.append(delimiter);
                       					value.append((menuNode.getAttribute("maxValue")).getValue());
							value.append(delimiter);
                       					value.append((menuNode.getAttribute("decimalPlaces")).getValue());
							value.append(delimiter);
                       					value.append((menuNode.getAttribute("incrementValue")).getValue());
							value.append(delimiter);
                       					value.append((menuNode.getAttribute("currentValue")).getValue());
							value.append(delimitList);
						}
						else
						{	
						        value.append(menuType);
				 		        value.append(delimitList);

			   				value.append((menuNode.getAttribute("line1")).getValue());
							value.append(delimiter);
                      					value.append((menuNode.getAttribute("line2")).getValue());
							value.append(delimiter);
                     					value.append((menuNode.getAttribute("line3")).getValue());
							value.append(delimitList);
						}
	    	   			}
	    	   			else if (cmd.equals("setMenu"))
                     			{
                     			        // setMenu reports this fixed text without reading anything
                     			        // else from the reply.
                     			        value.append("Sent value to PPM");
                                	}
			        }
			        else
			        {
				        throw new Exception(errorType);
			        }
				}
			else
			{
	 			System.out.println("Error: PpmSpeedKeysBean - Wrong Node Id");
	 			throw new Exception();
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: PpmSpeedKeysBean Processing Speed Key Request " + e.toString());
			// Partial output is discarded so the caller can detect failure from the leading
			// "Error;".
			value = new StringBuffer(1024);
      			value.append("Error" + ";");
      			value.append(errorType + ";");
		}

		value.append("\n");

		return value.toString();
	}

}

package com.dalvivik.pma.servlet;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

//===============================================================================
// Class: DatabaseBean
//
// Description: This class provides a way of retrieving list of available
//		PPM in the system.
//===============================================================================
public class DatabaseBean extends BaseBean
{
	/**
	 * Sent as status "yes" or "no"; it defaults to "no" unless a subclass calls setAvailable
	 * first.
	 */
	private boolean available = false;
	
	//===========================================================================
   	// Description: Builds the XML document by create the nodes in the document.
   	//
   	// Parameters:
 	  //
   	// Return: Method has no return type.
   	//============================================================================	
	protected void buildRequest()
	{
		Element item = new Element("DatabaseNode");

		if ( available == true )
      	{
			item.setAttribute(new Attribute("status", "yes"));
		}
      else
      {
			item.setAttribute(new Attribute("status", "no"));
		}

		rootElement.addContent(item);
	}

	//===========================================================================
   	// Description: Sets the available flag.
   	//
   	// Parameters: v := boolean value 1 set, 0 not set
   	//
   	// Return: Method has no return value.
   	//============================================================================	
	protected void setAvailable(boolean v)
	{
		available = v;
	}

	//===========================================================================
   	// Description: Returns a list of PPM that can be operated on.
   	//
   	// Parameters: rootNode := The top level root node that contains the list of items
   	//		used in the reading.
   	//
   	// Return: A vector of database IDs.
   	//============================================================================
	public Vector listDatabases(String rootNode)
	{
		Element node;
		Element item;
      	Vector value = new Vector();
      	String id;
        String ip;
        String statusMessage;
        String procStateMessage;

      	newDocument();

      	// Build and exchange messages with remote host		
        exchange();

		try
		{
			// The first node at the top of the document should be named as follows
		 	node = (Element)((rootElement.getChildren()).get(0));
	 		if ( node.getName().equals(rootNode)  )
	 		{
 				List children = node.getChildren();
 				for(int wind=0; wind<children.size(); wind++)
	 			{
		 			item = (Element)children.get(wind);
		 			// ID, ipAddress, stateMsg and statusMsg must all be present; a missing one
		 			// throws and ends the loop there.
		 			id = (item.getAttribute("ID")).getValue();
                    ip = (item.getAttribute("ipAddress")).getValue();
                    statusMessage = (item.getAttribute("stateMsg")).getValue();
                    procStateMessage = (item.getAttribute("statusMsg")).getValue();
                    // Since the lines above would already have thrown on a missing attribute, the
                    // two-field form is never reached.
                    if ( null != statusMessage && null != procStateMessage)
                    {
                        value.addElement(id + "," + ip + "," + statusMessage + "," + procStateMessage);
                    }
                    else
                    {
                        value.addElement(id + "," + ip);
                    }
            }
	 		}
   			else
	 		{
   				System.out.println("Error");
	 		}
   		}
   		catch (Exception e)
   		{
   			System.out.println(e.toString());
   		}

      return value;
   }
}

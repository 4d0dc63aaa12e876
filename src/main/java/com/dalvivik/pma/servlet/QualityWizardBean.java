package com.dalvivik.pma.servlet;

import org.jdom.Attribute;
import org.jdom.Element;

//===============================================================================
// Class: QualityWizardBean
//
// Description: This class handles the requests for the ODV quality wizard, it
//		uses the XML document to request the information and receive the
//		information also.
//===============================================================================
public class QualityWizardBean extends BaseBean
{
   /**
    * All fields start as empty strings so buildRequest never passes a null attribute value.
    */
   protected String command = "";
   protected String name = "";
   protected String ipAddress = "";
   protected String intensity = "";
   protected String speed = "";

   //===========================================================================
   // Description: Builds the ODVQualityWizardNode request.
   //
   // Parameters:
   //
   // Return: Method has no return value.
   //============================================================================	
   protected void buildRequest()
	{
		Element item = new Element("ODVQualityWizardNode");
	
		item.setAttribute(new Attribute("name", name));
		item.setAttribute(new Attribute("ipAddress", ipAddress));
		item.setAttribute(new Attribute("cmd", command));
			
      // intensity and speed are sent only for testPrint and are ignored for every other command.
      if (command.equals("testPrint"))
      {
			item.setAttribute(new Attribute("intensity", intensity));
			item.setAttribute(new Attribute("speed", speed));		
		}

		// rootElement is the fresh ppmXML root from newDocument, which calls this method.
		rootElement.addContent(item);
	}

	//===========================================================================
	// Description: Sets the printer name.
	//
	// Parameters: str := Name of the printer.
	//
	// Return: Method has no return value
	//============================================================================	
	public void setName(String str)
	{
		name = str;
	}

	//===========================================================================
	// Description: Sets the command to execute on the remote host.
	//
	// Parameters: str := The command identifier to send to the remote host.
	//
	// Return: Method has no return value.
	//============================================================================	
	public void setCommand(String str)
	{
		command = str;
	}

	//===========================================================================
	// Description: Sets the TCP/IP address of remote host.
	//
	// Parameters: str := The IP address of the remote host.
	//
	// Return: Method has no return value.
	//============================================================================	
	public void setIpAddress(String str)
	{
		ipAddress = str;
	}

   //===========================================================================
   // Description: Sets the print intensity
   //
   // Parameters: str := The print intensity
   //
   // Return: Method has no return value.
   //============================================================================	
   public void setIntensity(String str)
   {
      intensity = str;
   }

   //===========================================================================
   // Description: Sets the print speed
   //
   // Parameters: str := The print speed
   //
   // Return: Method has no return value.
   //============================================================================	
   public void setSpeed(String str)
   {
      speed = str;
   }

	//===========================================================================
	// Description: Reads and processes the quality menu response messages from
   //    the remote host.
	//
	// Parameters: 
	//
	// Return: The delimited response values, or an error string.
	//============================================================================		
	public String readQualityResponse(String rootNode, char delimiter)
	{
	  Element qwNode;
      StringBuffer value = new StringBuffer(1024);
      String errorType = "";

      newDocument();

      // Now exchange messages with the remote host		
      exchange();

      try
      {
      	// The first node at the top of the document should be named as follows
         qwNode = (Element)((rootElement.getChildren()).get(0));
			// Only the first child of the reply root is inspected; later children are ignored.
			if ( qwNode.getName().equals(rootNode)  )
			{
				// A missing error attribute throws here and lands in the catch with errorType
				// still empty.
				errorType = qwNode.getAttribute("error").getValue();
				if ( errorType.equals("NoError") )
				{
               String cmd;

               cmd = qwNode.getAttribute("cmd").getValue();
               if (cmd.equals("getInfo"))
               {
                  // getInfo yields two fields without a trailing delimiter, for example "X;Y" with
                  // ';'.
                  value.append(qwNode.getChild("intensity_speedMenu").getAttribute("data").getValue());
                  value.append(delimiter);
                  value.append(qwNode.getChild("text").getAttribute("data").getValue());
               }
               else if (cmd.equals("getStatus"))
               {
                  // getStatus yields setting and status each followed by the delimiter, for
                  // example "S;T;".
                  value.append(qwNode.getAttribute("setting").getValue());
                  value.append(delimiter);
                  value.append(qwNode.getAttribute("status").getValue());
                  value.append(delimiter);
               }
               else
               {
                  // An unknown cmd with no error returns just "NoError" and the delimiter.
                  value.append(errorType);
                  value.append(delimiter);
               }
            }
            else
            {
			      throw new Exception(errorType);
				}
			}
			else
			{
   			System.out.println("Error: PpmODVQualityWizardBean - Wrong Node Id");
   			throw new Exception();
			}
      }
      catch (Exception e)
      {
			System.out.println("Error: PpmODVQualityWizardBean Processing Speed Key Request " + e.toString());
			// Discards any partial output so the caller sees only "Error;" and the error type, for
			// example "Error;Busy;\n".
			value = new StringBuffer(1024);
      			value.append("Error"+";");
      			value.append(errorType+";");
      }
      
      // Every return, success or error, ends with one newline.
      value.append("\n");

      return value.toString();
   }

}

package com.dalvivik.pma.servlet;

import java.util.List;

import org.jdom.Element;

//===============================================================================
// Class: DataListBean
//
// Description: This class is the based bean used throughout the program to look
//		like hash table, list, etc..
//===============================================================================
abstract public class DataListBean extends BaseBean
{
   /**
    * These four keys are stored for subclasses to place in their requests; this class does not
    * send them itself.
    */
   protected String primary = "";
   protected String secondary = "";
   protected String tertiary = "";
   protected String quaternary = "";

   //===========================================================================
   // Description: Sets the secondary name or key.
   //
   // Parameters: str := The secondary value to be used in the fetch.
   //
   // Return: Method has no return value.
   //============================================================================
   public void setSecondary(String str)
   {
      secondary = str;
   }

   //===========================================================================
   // Description: Sets the primary value.
   //
   // Parameters: str := The primary value to be used in the fetch.
   //
   // Return: Method has no return value
   //============================================================================
   public void setPrimary(String str)
   {
      primary = str;
   }

   //===========================================================================
   // Description: Sets the quaternary value.
   //
   // Parameters: str := The quaternary value to be used in the fetch.
   //
   // Return: Method has no return value.
   //============================================================================
   public void setQuaternary(String str)
   {
      quaternary = str;
   }

   //===========================================================================
   // Description: Sets the tertiary name or key.
   //
   // Parameters: str := The tertiary value to be used in the fetch.
   //
   // Return: Method has no return value.
   //============================================================================
   public void setTertiary(String str)
   {
      tertiary = str;
   }

   //===========================================================================
   // Description: Reads the lines from the document.
   //
   // Parameters: rootNode := The node to look for a set of lines that is
   //		going to be read. The line in the node are separate by ENDL.
   //
   // Return: A string of values
   //============================================================================
   public String readLines(String rootNode)
   {
      return readValuesWithSeparator(rootNode, '\n');
   }

   //===========================================================================
   // Description: Reads the serialized XML document and returns a delimited list
   //		of items, using the separator.
   //
   // Parameters: rootNode := The top level root node that contains the list of items
   //		 used in the reading.
   //
   //	separator := The character used to delimited between items.
   //
   // Return: The list of items delimited by the separator.
   //============================================================================
   public String readValuesWithSeparator(String rootNode, char separator)
   {
      Element node;
      Element item;
      StringBuffer value = new StringBuffer(1024);

      // Each call builds a fresh request through the subclass buildRequest, so the keys must be
      // set before calling.
      newDocument();

      // Build and exchange messages with remote host		
      exchange();


      try
      {
         // The first node at the top of the document should be named as follows
         node = (Element) ((rootElement.getChildren()).get(0));
         if (node.getName().equals(rootNode))
         {
            List children = node.getChildren();
            for (int wind = 0; wind < children.size(); wind++)
            {
               item = (Element) children.get(wind);
               // Every child must carry a Data attribute; a missing one throws and stops the list
               // at the items already appended.
               value.append((item.getAttribute("Data")).getValue());
               // A separator follows each item, including the last, so two items a and b give
               // "a,b,\n" with ','.
               value.append(separator);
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

      // add new line char
      value.append("\n");
      return value.toString();
   }
}

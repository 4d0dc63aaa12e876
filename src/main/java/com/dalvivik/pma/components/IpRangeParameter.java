/*
 * Holds one first/last IP address pair as a configuration row, validates each address as it is
 * set, and reads and writes lists of pairs as JDOM elements. getColumnNames and getColumnWidths
 * return fixed arrays, and getValues and setValues exchange the two addresses in that column
 * order. writeRanges puts a list under a polled_ranges element, and readRanges rebuilds objects
 * from range elements; both use the attributes first and last.
 */
package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class IpRangeParameter extends ConfigItem
{
   static final String[] labels = { "First IP Address", "Last IP Address" };
   /**
    * Returned as the column widths, one per label.
    */
   static final int[] fieldTypes = { 199, 198 };

   String firstIp = "";
   String lastIp = "";

   public IpRangeParameter()
   {
   }

   @Override
   public String[] getColumnNames()
   {
      return labels;
   }

   @Override
   public int[] getColumnWidths()
   {
      return fieldTypes;
   }

   @Override
   public Vector getValues()
   {
      Vector holder = new Vector();

      holder.addElement(firstIp);
      holder.addElement(lastIp);

      return holder;
   }

   /**
    * Empty strings leave the stored address unchanged. A value that fails validateValue throws
    * before it is stored, so the field keeps its old value.
    */
   @Override
   public void setValues(Vector values) throws ValidationException
   {
      String loadedIPaddr = "";

      String ip = (String) values.elementAt(0);
      if (ip.length() > 0)
      {
         validateValue(ip, 1);

         firstIp = ip;
      }

      // The last address is required once a first address is given.
      ip = (String) values.elementAt(1);

      if (ip.length() > 0)
      {
         validateValue(ip, 1);

         lastIp = ip;
      }
      else if (firstIp.length() > 0)
      {
         // The check uses the stored firstIp, so a first address set by an earlier call also makes
         // an empty last address fail.
         throw new ValidationException(5, ip);
      }
   }

   public static void writeRanges(Element debugElem, Vector ranges)
   {
      // No polled_ranges element is added for an empty list; every element must be an
      // IpRangeParameter.
      if (ranges.size() > 0)
      {
         Element rangesElem = new Element("polled_ranges");
         debugElem.addContent(rangesElem);

         for (int i = 0; i < ranges.size(); i++)
         {
            IpRangeParameter range = (IpRangeParameter) ranges.elementAt(i);
            Element rangeElem = new Element("range");
            rangesElem.addContent(rangeElem);

            rangeElem.setAttribute(new Attribute("first", range.firstIp));
            rangeElem.setAttribute(new Attribute("last", range.lastIp));
         }
      }
   }

   public static void readRanges(List ranges, Vector out)
   {
      for (int i = 0; i < ranges.size(); i++)
      {
         Element rangeElem = (Element) ranges.get(i);

         IpRangeParameter range = new IpRangeParameter();
         // Each range element must carry both attributes, since JDOM's getAttribute returns null
         // for a missing one.
         range.firstIp = rangeElem.getAttribute("first").getValue();
         range.lastIp = rangeElem.getAttribute("last").getValue();

         out.addElement(range);
      }
   }
}

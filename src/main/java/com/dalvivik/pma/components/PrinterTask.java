/*
 * Abstract base for tasks run against printers. Subclasses supply the selection names, the
 * selected indices and the entries, and populate themselves from entries. This class builds
 * placeholder vectors and the list of target choices from the printer database. The static
 * finishAll runs finish on every task and then empties the vector.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public abstract class PrinterTask
{
  public abstract String[] getSelectionNames();

  public abstract int[] getSelectedIndices();

  public void reset()
  {
  }

  /**
   * Returns one null element per selected index; for example, three selected indices give a vector
   * of three nulls.
   */
  public Vector createPlaceholders()
  {
    Vector placeholders = new Vector();

    int modelCount = getSelectedIndices().length;
    for (int i = 0; i < modelCount; i++)
    {
      placeholders.addElement(null);
    }

    return placeholders;
  }

  public void addTargets(Vector providerVec, boolean addDiscovery)
  {
    addFilteredTargets(providerVec, addDiscovery, false);
  }

  /**
   * Builds one String array of targets and appends it to providerVec as a single element. The
   * array has room for every folder and printer plus two. With three folders, two printers and
   * discovery, the seven slots hold root, Discovery, Range, folders 1 and 2, and both printers.
   * Without discovery, or when printers are filtered out, the trailing slots stay null.
   */
  public void addFilteredTargets(Vector providerVec, boolean addDiscovery, boolean limitPrinters)
  {
    Vector folders = ProductFrame.getPdb().getFolderNames(null);
    Vector printers = ProductFrame.getPdb().getPrinterNames(null);

    String[] items = new String[folders.size() + printers.size() + 2];
    int i = 0;
    items[(i++)] = "Folder: root";
    if (addDiscovery)
    {
      items[(i++)] = "Discovery:";
    }
    items[(i++)] = "Range:";
    // Starts at 1, so folder 0 gets no item beyond the fixed root entry.
    for (int fnIdx = 1; fnIdx < folders.size(); fnIdx++)
    {
      items[(i++)] = ("Folder: " + (String)folders.elementAt(fnIdx));
    }
    for (int pnIdx = 0; pnIdx < printers.size(); pnIdx++)
    {
      String name = (String)printers.elementAt(pnIdx);
      if ((limitPrinters) && (!ProductFrame.getPdb().isCompatibleByName(name, 3)))
      {
        continue;
      }
      items[(i++)] = ("Printer: " + name);
    }
    providerVec.addElement(items);
  }

  public void addTargetsDefault(Vector providerVec)
  {
    addTargets(providerVec, false);
  }

  public abstract Vector getEntries();

  public abstract void populate(Vector entries);

  public void finish()
  {
  }

  public static void finishAll(Vector taskVec)
  {
    // Calls finish on every task in order, then empties the vector, so the same tasks are not
    // finished twice by a later call.
    for (int i = 0; i < taskVec.size(); i++)
    {
      ((PrinterTask)taskVec.elementAt(i)).finish();
    }
    taskVec.removeAllElements();
  }

  public static void prepareAll(Vector taskVec)
  {
  }

  public static void readElements(Element top, Vector taskVec)
  {
  }

  public static void readList(List list, Vector taskVec)
  {
  }

  /**
   * Returns def when parsing fails, including for null or non-numeric input; for example, ("42",
   * 0) gives 42 and ("x", 7) gives 7.
   */
  public static int parseIntOrDefault(String s, int def)
  {
    int retval = def;
    try
    {
      retval = Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
    }
    return retval;
  }
}

/*
 * Holds one poller job row: a printer or folder name, an optional address range, an enable flag
 * and three timings. getValues and setValues move the fields to and from a vector of strings in
 * the order of columnNames, and saveXml and readXml store the same fields as attributes of job
 * elements. setSchedule keeps the handle the SNMP poller daemon uses, and close hands it back to
 * that daemon.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PollJob extends StatusJob
{
  /**
   * Column order here must match the element order used by getValues, setValues and
   * getColumnChoices.
   */
  static final String[] columnNames = {
    "Printer/Folder", "First IP", "Last IP",
    "Enable", "Initial Delay (S)", "Poll Interval (S)",
    "Response Wait (MS)"
  };

  static final int[] columnWidths = {
    100, 75, 75, 50, 120, 120, 140
  };

  String name = "";
  String first = "";
  String last = "";
  String enable = "true";
  int initialDelaySec = 10;
  int intervalSec = 60;
  int snmpWaitMs = 300;
  /**
   * Opaque handle from the poller daemon; null means the job was never scheduled, so close does
   * nothing.
   */
  Object schedule = null;

  public void close()
  {
    if (schedule != null)
      ProductFrame.snmpPollerDaemon.removeSchedule(schedule);
  }
  public Object getSchedule() { return schedule; }

  /**
   * Appends two jobs with an empty range and enable "true": "Discovery:" starting after 30 s and
   * repeating every 600 s, and "Folder: root" starting after 60 s and repeating every 60 s.
   */
  public static void setDefault(Vector vector)
  {
    PollJob job;

    job = new PollJob();
    job.name = "Discovery:";
    job.initialDelaySec = 30;
    job.intervalSec = 600;
    vector.addElement(job);

    job = new PollJob();
    job.name = "Folder: root";
    job.initialDelaySec = 60;
    job.intervalSec = 60;
    vector.addElement(job);
  }
  public void setSchedule(Object schedule)
  {
    this.schedule = schedule;
  }

  public String[] getColumnNames() { return columnNames; }
  public int[] getColumnWidths() { return columnWidths; }
  public Vector getColumnChoices()
  {
    Vector vector = new Vector();
    // Builds one entry per column (seven): device choices for column 0, a false/true list for
    // column 3, and null for every other column.
    int columns = getColumnWidths().length;
    for (int i = 0; i < columns; ++i)
    {
      switch (i)
      {
        case 0:
          addDeviceChoices(vector, true);
          break;
        case 3:
          vector.addElement(new String[]{ "false", "true" });
          break;
        default:
          vector.addElement(null);
          break;
      }
    }
    return vector;
  }
  public Vector getValues()
  {
    Vector vector = new Vector();

    vector.addElement(name);
    vector.addElement(first);
    vector.addElement(last);
    vector.addElement(enable);
    vector.addElement(String.valueOf(initialDelaySec));
    vector.addElement(String.valueOf(intervalSec));
    vector.addElement(String.valueOf(snmpWaitMs));

    return vector;  
  }
  public void setValues(Vector vector) throws StatusJobException
  {
    int index = 0;
    String tempStr = "";

    // An empty first or last address leaves the earlier value in place rather than clearing it.
    name = (String)vector.elementAt(index++);
    tempStr = (String)vector.elementAt(index++);
    if (tempStr.length() > 0)
    {
      checkAddress(tempStr, 1);
      first = tempStr;
    }
    tempStr = (String)vector.elementAt(index++);
    if (tempStr.length() > 0)
    {
      checkAddress(tempStr, 1);
      last = tempStr;
    }
    else if (first.length() > 0) 
      throw new StatusJobException(5, tempStr);

    enable = (String)vector.elementAt(index++);
    // Only a value equal to "true" ignoring case survives, so "TRUE" is kept as written and "yes"
    // becomes "false".
    if (!enable.toLowerCase().equals("true")) enable = "false";

    initialDelaySec = getIntElement(vector, index++, 10);
    intervalSec = getIntElement(vector, index++, 60);
    snmpWaitMs = getIntElement(vector, index++, 300);
  }
  /**
   * Falls back to dft when the text does not parse; for example "abc" with dft 10 gives 10, and a
   * null element also gives dft, because parseInt throws NumberFormatException for null.
   */
  static int getIntElement(Vector vector, int index, int dft)
  {
    int val = dft;
    try { val = Integer.parseInt((String)vector.elementAt(index)); }
    catch (NumberFormatException e) { }
    return val;
  }

  public static void saveXml(Element base, Vector vector)
  {
    for (int i = 0; i < vector.size(); ++i)
    {
      PollJob pollJob = (PollJob)vector.elementAt(i);

      Element jobElement = new Element("job");
      base.addContent(jobElement);

      jobElement.setAttribute(new Attribute("name", pollJob.name));
      jobElement.setAttribute(new Attribute("first", pollJob.first));
      jobElement.setAttribute(new Attribute("last", pollJob.last));
      jobElement.setAttribute(new Attribute("enable", pollJob.enable));
      PpmUtils.addIntAttribute(jobElement, "initial_delay_sec", pollJob.initialDelaySec);
      PpmUtils.addIntAttribute(jobElement, "interval_sec", pollJob.intervalSec);
      PpmUtils.addIntAttribute(jobElement, "snmp_wait_ms", pollJob.snmpWaitMs);
    }
  }
  /**
   * A missing enable attribute reads as "" and so becomes "false", while the numeric attributes
   * fall back to the field defaults 10, 60 and 300.
   */
  public static void readXml(List list, Vector vector)
  {
    for (int i = 0; i < list.size(); ++i)
    {
      Element job = (Element)list.get(i);
      PollJob pollJob = new PollJob();
      pollJob.name = PpmUtils.getStringAttribute(job, "name", "");
      pollJob.first = PpmUtils.getStringAttribute(job, "first", "");
      pollJob.last = PpmUtils.getStringAttribute(job, "last", "");
      pollJob.enable = PpmUtils.getStringAttribute(job, "enable", "");
      if (!pollJob.enable.toLowerCase().equals("true")) pollJob.enable = "false";
      pollJob.initialDelaySec = PpmUtils.getIntAttribute(job, "initial_delay_sec", 10);
      pollJob.intervalSec = PpmUtils.getIntAttribute(job, "interval_sec", 60);
      pollJob.snmpWaitMs = PpmUtils.getIntAttribute(job, "snmp_wait_ms", 300);
      vector.addElement(pollJob);
    }
  }
}

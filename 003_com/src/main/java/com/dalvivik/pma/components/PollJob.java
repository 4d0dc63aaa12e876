/*
 * Holds one polling job's settings as a seven-column table row and moves them between that row, a
 * job list and XML "job" elements. getValues and setValues use the column order of COLUMN_NAMES,
 * and writeJobs and readJobs use one attribute per field. A job can also carry a handle from the
 * trap server, which release hands back by removing the job there.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

class PollJob extends ConfigItem {
    String    jobName;          // the name of the job
    String    firstIp;          // the first IP address for this job
    String    lastIp;           // the last IP address for this job
    String    enabled;          // "true" or "false"
    int       initialDelaySec;  // number of seconds after start up before first poll
    int       intervalSec;      // number of seconds between polls
    int       snmpWaitMs;       // number of milliseconds to wait for an SNMP response

    Object    handle;           // handle released through the trap server

    /**
     * Both arrays are indexed by column and must stay the same length, because getColumnEditors
     * loops over the width array to build one editor entry per column.
     */
    static final String[] COLUMN_NAMES = {
      "Printer/Folder", "First IP", "Last IP", "Enable",
      "Initial Delay (S)", "Poll Interval (S)", "Response Wait (MS)" };
    static final int[] COLUMN_WIDTHS = {
      100, 75, 75, 50, 120, 120, 140 };


    PollJob() {
      jobName          = "";
      firstIp          = "";
      lastIp           = "";
      enabled          = "true";
      // These defaults (10 s, 60 s, 300 ms) match the fallbacks used in setValues and readJobs.
      initialDelaySec  = 10;
      intervalSec      = 60;
      snmpWaitMs       = 300;
      handle           = null;
    }


    public void release() {
      // Nothing is removed while no handle has been set through setHandle.
      if (handle != null)
        ProductFrame.snmpTrapServer.removeJob(handle);
    }

    public Object getHandle() {
      return handle;
    }

    /**
     * Appends a discovery job first polled 30 s after startup and then every 600 s, followed by a
     * root folder job polled at 60 s and every 60 s; both keep the other defaults, such as enabled
     * and a 300 ms wait.
     */
    public static void addDefaultJobs(Vector jobList) {
      PollJob job;

      job = new PollJob();                    // Discovery job
      job.jobName = "Discovery:";
      job.initialDelaySec = 30;
      job.intervalSec = 600;
      jobList.addElement(job);

      job = new PollJob();                    // First folder - Root
      job.jobName = "Folder: root";
      job.initialDelaySec = 60;
      job.intervalSec = 60;
      jobList.addElement(job);
    }

    public void setHandle(Object o) {
      handle = o;
    }

    @Override
    public String[] getColumnNames() {
      return COLUMN_NAMES;
    }

    @Override
    public int[] getColumnWidths() {
      return COLUMN_WIDTHS;
    }


    @Override
    public Vector getColumnEditors() {
      Vector editors = new Vector();
      int    numColumns = getColumnWidths().length;

      for (int i=0; i < numColumns; i++) {
        // Column 0 gets the folder editor and column 3 a choice of "false" or "true"; every other
        // column gets null, so the vector still has exactly one entry per column.
        switch (i) {
          case 0:
          {
            addFolderEditor(editors, true);
            break;
          }
          case 3:
          {
            editors.addElement(new String[]{"false", "true"});
            break;
          }
          default: {
            editors.addElement(null);
            break;
          }
        }
      }
      return editors;
    }


    @Override
    public Vector getValues() {
      Vector vals = new Vector();
      vals.addElement( jobName );
      vals.addElement( firstIp );
      vals.addElement( lastIp  );
      vals.addElement( enabled );
      vals.addElement( String.valueOf( initialDelaySec ) );
      vals.addElement( String.valueOf( intervalSec     ) );
      vals.addElement( String.valueOf( snmpWaitMs      ) );
      return vals;
    }


    @Override
    public void setValues(Vector vals) {
      // Expects at least seven elements, in the order getValues produces them.
      int i=0;
      jobName         = (String) vals.elementAt(i++);
      firstIp         = (String) vals.elementAt(i++);
      lastIp          = (String) vals.elementAt(i++);
      enabled         = (String) vals.elementAt(i++);
      // The check ignores case but keeps the text, so "TRUE" stays "TRUE", while "yes" or ""
      // becomes "false".
      if ( !enabled.toLowerCase().equals("true") )
          enabled = "false";
      initialDelaySec = parseIntAt( vals, i++, 10);
      intervalSec     = parseIntAt( vals, i++, 60);
      snmpWaitMs      = parseIntAt( vals, i++, 300);
    }

    /**
     * Falls back to defaultVal when the element is not a number, so "abc" or "" for the poll
     * interval gives 60; a null element falls back too, because Integer.parseInt throws
     * NumberFormatException for null.
     */
    static int parseIntAt( Vector vals, int i, int defaultVal) {
      int val = defaultVal;
      try { val = Integer.parseInt((String)vals.elementAt(i)); }
      catch ( NumberFormatException ignore ) {;}
      return val;
    }




    public static void writeJobs(Element action, Vector jobList) {
      Element job;

      // Each job becomes one "job" child of action, in list order, with its three numbers written
      // through addIntAttribute.
      for (int i=0; i < jobList.size(); i++) {
        PollJob pollJob = (PollJob) jobList.elementAt(i);

        job = new Element("job");
        action.addContent(job);

        job.setAttribute(new Attribute("name", pollJob.jobName));
        job.setAttribute(new Attribute("first", pollJob.firstIp));
        job.setAttribute(new Attribute("last", pollJob.lastIp));
        job.setAttribute(new Attribute("enable", pollJob.enabled));
        PpmUtils.addIntAttribute(job, "initial_delay_sec", pollJob.initialDelaySec);
        PpmUtils.addIntAttribute(job, "interval_sec", pollJob.intervalSec);
        PpmUtils.addIntAttribute(job, "snmp_wait_ms", pollJob.snmpWaitMs);
      }
    }

    /**
     * Appends to jobList rather than replacing it, so any jobs already in the list are kept.
     */
    public static void readJobs(List nodes, Vector jobList) {
      for (int i=0; i < nodes.size(); i++) {
        Element node = (Element)nodes.get(i);
        PollJob pollJob = new PollJob();
        pollJob.jobName = PpmUtils.getStringAttribute(node, "name", "");
        pollJob.firstIp = PpmUtils.getStringAttribute(node, "first", "");
        pollJob.lastIp = PpmUtils.getStringAttribute(node, "last", "");
        // A missing enable attribute reads as "", which becomes "false", so such a job loads
        // disabled even though a new PollJob starts enabled.
        pollJob.enabled = PpmUtils.getStringAttribute(node, "enable", "");
        if ( !pollJob.enabled.toLowerCase().equals("true") )
            pollJob.enabled = "false";
        pollJob.initialDelaySec = PpmUtils.getIntAttribute(node, "initial_delay_sec", 10);
        pollJob.intervalSec = PpmUtils.getIntAttribute(node, "interval_sec", 60);
        pollJob.snmpWaitMs = PpmUtils.getIntAttribute(node, "snmp_wait_ms", 300);
        jobList.addElement(pollJob);
      }
    }
}

package com.dalvivik.pma.components;

import java.util.Vector;

import org.jdom.Element;

/**
 * A PrintNet broadcast job (subnet, mask and return gateway) under the name the older status
 * settings use; the built PrintNetJob does the work.
 */
public class SubnetConfig extends PrintNetJob {

  /** Adds the default broadcast job. */
  public static void addNew(Vector printnetJobs) {
    setDefault(printnetJobs);
  }

  /** Writes the printnet element with its jobs and the response wait. */
  public static void writeXml(Element element, Vector printnetJobs, int responseWait) {
    saveXml(element, printnetJobs, responseWait);
  }
}

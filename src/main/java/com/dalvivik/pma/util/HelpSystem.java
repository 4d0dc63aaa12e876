package com.dalvivik.pma.util;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * The Help System manages JavaHelp API calls
 */
public class HelpSystem {

  // initializations
  static String helpHS = "help/PPMHelp.hs";
  /**
   * The help set and broker are built once and shared by all callers.
   */
  static HelpSet pmaHelpSet = null;
  static HelpBroker pmaHelpBroker = null;

  /**
   * Prepare the PPM Help system
   *
   * @exception Exception	specifies the Help System error
   */
  public static void prepareHelp()
      throws Exception {
    //	prepare the help set
    if (pmaHelpSet == null) {
      //	get a URL for the help set
      URL hsURL = HelpSet.findHelpSet(null, helpHS);
      // findHelpSet returns null when the help set resource is not on the class path, so
      // isHelpPresent reports false.
      if (hsURL == null) {
        throw new Exception("Error: Cannot locate help set.");
      }

      //	create the help set from the file it is in
      pmaHelpSet = new HelpSet(null, hsURL);
      if (pmaHelpSet == null) {
        throw new Exception("Error: Cannot create help set.");
      }
    }

    //	prepare the help broker
    if (pmaHelpBroker == null) {
      //	create a help broker from the help set
      pmaHelpBroker = pmaHelpSet.createHelpBroker();
      if (pmaHelpBroker == null) {
        throw new Exception("Error: Cannot create help broker.");
      }
    }
  }

  /**
   * Check if the help system is present.
   *
   * @return	true or false
   */
  public static boolean isHelpPresent() {
    // Presence is checked by building the help system, so a successful check also leaves it ready
    // for use.
    try {
      prepareHelp();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Shows the information help system.
   */
  public static void showHelp() {
    try {
      prepareHelp();
    } catch (Exception e) {
      System.out.println("The help system is not present:\n" + e.getMessage());
      return;
    }

    //	invoke help
    pmaHelpBroker.setDisplayed(true);
  }
}

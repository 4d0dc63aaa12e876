package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * Displays the PREVIOUS_PANEL_MSG message when the PREVIOUS_INSTALLATION
 * variable shows that a previous installation was found.
 */

public class PreviousPanel extends CustomCodePanel {

  boolean isSetup = false;


  /** Return the title to be displayed for this panel. */
  public String getTitle() {
    return "Previous Version Found!";
  }

  /** Show the panel only when a previous installation was found. */
  public boolean setupUI(CustomCodePanelProxy ccpp) {
    String x1="";
    String x2="";
    boolean gotoNext = false;

    x1 = ccpp.substitute("$PREVIOUS_INSTALLATION$");
    x2 = ccpp.substitute("$PREVIOUS_PANEL_MSG$");

    // An empty PREVIOUS_INSTALLATION means no previous installation, and returning false hides the
    // panel.
    if(x1.equals("")){
      //  no previous installation found
    }
    else
    {
      // A previous version of the software was found
      if(!(isSetup)){
        // The message text is captured when the panel is first built. Later changes to
        // PREVIOUS_PANEL_MSG are not shown when the panel is visited again.
        isSetup = true;
        this.setLayout(new BorderLayout());
        JTextArea textArea = new JTextArea(x2,20,130);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        Dimension ta = textArea.getMaximumSize();
        textArea.setBackground(Color.lightGray);
        textArea.setForeground(Color.black);
        this.add(textArea, BorderLayout.CENTER);
      }
      gotoNext=true;
    }

    return(gotoNext);
  }

  public void panelIsDisplayed(){
    // With Next disabled, the user can only go back from this panel.
    setNextButtonEnabled(false);
  }

}

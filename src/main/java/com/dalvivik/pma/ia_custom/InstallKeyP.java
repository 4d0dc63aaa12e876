/*
 * Warns the user when the installation code fails validation. setupUI reads three validation flags
 * from installer variables and builds a read-only message area the first time any of them is not
 * "true", returning true so the panel is shown. When the panel appears, the Next button is
 * disabled, so Previous is the only way forward.
 */
package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextArea;

public class InstallKeyP extends CustomCodePanel {

  /**
   * Keeps the layout and text area from being added again when setupUI runs more than once.
   */
  boolean isSetup = false;

  /** Return the title to be displayed for this panel. */
  public String getTitle() {
    return "Installation Code Incorrect";
  }

  /** Show the panel only when the installation code failed validation. */
  public boolean setupUI(CustomCodePanelProxy ccpp) {
    String x1="";
    String x2="";
    String x3="";
    boolean gotoNext = false;

    x1 = ccpp.substitute("$CK_DIGIT_VALID$");
    x2 = ccpp.substitute("$CRC_CODE_VALID$");
    x3 = ccpp.substitute("$KEY_VALID$");

    // Only the exact string "true" passes; any other value, including an empty one, leads to the
    // warning.
    if (x1.equals("true") && x2.equals("true") && x3.equals("true")) {
      //  everything ok
    }
    else {
      if(!(isSetup)){
        isSetup = true;
        this.setLayout(new BorderLayout());
        String message = "Your Installation code that you entered was not valid. Please press the Previous button and make any corrections to the code number that you received from your distributor.";
        JTextArea textArea = new JTextArea(message,20,130);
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
    // Disabling Next means the user must go back and re-enter the code.
    setNextButtonEnabled(false);
  }
}

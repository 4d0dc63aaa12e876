// Stand-in for the installer host's com.zerog.ia.api.pub.CustomCodePanel (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

import java.awt.Button;
import java.awt.Panel;

/** A panel the installer shows between its steps; the installer gives it the Next button. */
public abstract class CustomCodePanel extends Panel {

  Button nextButton;

  /** Returns true when the panel is to be shown. */
  public abstract boolean setupUI(CustomCodePanelProxy ccpp);

  public abstract String getTitle();

  public void panelIsDisplayed() {
  }

  public void setNextButtonEnabled(boolean enabled) {
    if (nextButton != null) {
      nextButton.setEnabled(enabled);
    }
  }
}

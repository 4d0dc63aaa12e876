package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;

/**
 * Filtered text entry used to enter a single character.
 */

class SingleCharField extends PpmTextField
{
  private final EventParametersDialog dialog;

  SingleCharField(EventParametersDialog dialog)
  {
    this.dialog = dialog;
  }

  public void replaceSelection(String content)
  {
    super.replaceSelection(content);

    String nowText = getText();
    // The text is cut to one character; with empty text, the value is kept.
    if (nowText.length() > 1) setText(nowText.substring(0, 1));
    if (nowText.length() > 0) dialog.valueField.setValue(nowText.charAt(0));
  }
}

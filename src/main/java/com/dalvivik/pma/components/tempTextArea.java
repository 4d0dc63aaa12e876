package com.dalvivik.pma.components;

import javax.swing.JTextArea;

/**
 * Text area that collects the configuration and error-log text of the
 * information capture window.
 */
public class tempTextArea extends JTextArea {

  public tempTextArea() {
    super();
  }
}

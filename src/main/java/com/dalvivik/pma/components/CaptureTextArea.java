package com.dalvivik.pma.components;

import javax.swing.JTextArea;

/**
 * The text area the capture windows append received printer text to.
 */
public class CaptureTextArea extends JTextArea {
}

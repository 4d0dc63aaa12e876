/*
 * An empty ProgressBarUI subclass that adds nothing to the inherited behavior.
 */
package com.dalvivik.pma.components;

import javax.swing.plaf.ProgressBarUI;

public class ProgressBarStyle extends ProgressBarUI {
}

/*
 * An empty ProgressBarUI subtype, the delegate type that VuMeter.setUI takes.
 */
package com.dalvivik.pma.components;

import javax.swing.plaf.ProgressBarUI;

public class VuMeterUI extends ProgressBarUI
{
}

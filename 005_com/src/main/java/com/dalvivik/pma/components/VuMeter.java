/*
 * A progress bar with a signed range of -99 to 99 that always installs BasicVuMeterUI. It also
 * carries an upper and a lower limit (default 50 and -50), which are only stored here and exposed
 * through getters.
 */
package com.dalvivik.pma.components;

import javax.swing.JProgressBar;

public class VuMeter
    extends JProgressBar
{
    int upperLimit = 50, lowerLimit = -50;


    public VuMeter()
    {
        super();
        setMinimum(-99);
        setMaximum(99);
    } //VuMeter()


    public void setUpperLimit(int value)
    {
        upperLimit = value;
    } //setUpperLimit()


    public void setLowerLimit(int value)
    {
        lowerLimit = value;
    } //setLowerLimit()


    public int getUpperLimit()
    {
        return upperLimit;
    } //getUpperLimit()


    public int getLowerLimit()
    {
        return lowerLimit;
    } //getLowerLimit()


    public void setUI(VuMeterUI ui)
    {
        super.setUI(ui);
    } //setUI()


    public void updateUI()
    {
        // A fresh BasicVuMeterUI is installed on every call, so a look-and-feel change does not
        // swap in another UI.
        BasicVuMeterUI ui = new BasicVuMeterUI();
        setUI(ui);
    } //updateUI()


    public String getUIClassID()
    {
        return "BasicVuMeterUI";
    } //getUIClassID()


} //VuMeter

/* End of VuMeter.java */

/*
 * Holds an integer deviation, zero when built without one, plus an optional companion object;
 * toString gives only the number, so the companion never shows in text.
 */
package com.dalvivik.pma.barcodeverify;

// Deviation value with an optional alternate view object
class BarcodeDeviation
{
    protected int value;
    protected Object alternateView = null;

    public BarcodeDeviation()
    {
        this(0);
    }

    public BarcodeDeviation(int v)
    {
        value = v;
    }

    public void setValue(int v)
    {
        value = v;
    }

    public void setAlternateView(Object o)
    {
        alternateView = o;
    }

    public int getValue()
    {
        return value;
    }

    public Object getAlternateView()
    {
        return alternateView;
    }

    public String toString()
    {
        return "" + value;
    }
}

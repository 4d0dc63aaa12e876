/*
 * Immutable holder pairing a numeric code and value with a display label, which toString returns
 * for list widgets.
 */
package com.dalvivik.pma.gpio;

class NamedOption
{
    final String label;
    final int code;
    final int value;
    
    public NamedOption(int code, String label, int value)
    {
        this.label = label;
        this.code = code;
        this.value = value;
    }
    
    public String toString()
    {
        return label;
    }
}

package com.dalvivik.pma.cfg;

/**
 *
 * The ConfigDataSource is an interface that specifies how integer and text data
 * is retrieved.
 * */
public interface ConfigDataSource
{
    /**
     * Looks up a menu by key.
     */
    public PmaCfgMenu getMenu( String key);
    /**
     * defaultValue is used when the key has no value.
     */
    public int getIntValue( String key, int defaultValue);
    public String getCurrentName();
}

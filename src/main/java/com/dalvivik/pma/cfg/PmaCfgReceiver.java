package com.dalvivik.pma.cfg;

/**
 * Receiver of configuration streams read from a printer, as used by
 * <code>Printer.getRawSettings</code>.
 */
public interface PmaCfgReceiver {

    /**
     * Returns the data received on the named stream (for example INITCFGV or INITCFGN), or null.
     */
    byte[] getConfigData(String streamName);

    /** True when the user canceled the read. */
    boolean isCanceled();

    /** Checks the raw settings built from the streams; false rejects them. */
    boolean testRawSetting(byte[] rawSettings);
}

package com.dalvivik.pma.gpio;

import java.io.IOException;

/**
 * An entity that can be loaded from raw bytes.
 */
public interface ByteLoadable {
    /**
     * Fills this entity from a byte array holding one serialized entity.
     */
    public void loadBytes(byte[] bytes) throws IOException;
}

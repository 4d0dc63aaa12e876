/*
 * Sets up events that are also byte-loadable: each constructor passes the category on with bit 1
 * set. The shorter forms default the level to 3 and the category to a fixed constant.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public class FlaggedEntity extends PrinterEvent implements ByteLoadable {
    public FlaggedEntity(String name, int group, int category, int level) {
        super(name, group, category | 1, level);
    }

    public FlaggedEntity(String name, int group, int category) {
        super(name, group, category | 1);
        setLevel(3);
    }

    public FlaggedEntity(String name, int group) {
        this(name, group, 458752);
    }

    @Override
    public void loadBytes(byte[] bytes) throws IOException {

    }
}

/*
 * Key listener overriding no methods, so every key event is ignored.
 */
package com.dalvivik.pma.cell;

import java.awt.event.KeyAdapter;

class GlassPaneKeyBlocker extends KeyAdapter {
    private final CstManager outer;

    GlassPaneKeyBlocker(CstManager manager) {
        outer = manager;
    }

}

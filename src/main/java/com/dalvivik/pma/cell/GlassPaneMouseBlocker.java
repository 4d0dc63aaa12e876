/*
 * Mouse listener overriding no methods, so every mouse event is ignored.
 */
package com.dalvivik.pma.cell;

import java.awt.event.MouseAdapter;

class GlassPaneMouseBlocker extends MouseAdapter {
    private final CstManager outer;

    GlassPaneMouseBlocker(CstManager manager) {
        outer = manager;
    }

}

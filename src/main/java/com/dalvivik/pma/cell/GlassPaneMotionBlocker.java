/*
 * Mouse-motion listener overriding no methods, so every motion event is ignored.
 */
package com.dalvivik.pma.cell;

import java.awt.event.MouseMotionAdapter;

class GlassPaneMotionBlocker extends MouseMotionAdapter {
    private final CstManager outer;

    GlassPaneMotionBlocker(CstManager manager) {
        outer = manager;
    }

}

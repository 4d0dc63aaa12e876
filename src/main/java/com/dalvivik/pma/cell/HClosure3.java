package com.dalvivik.pma.cell;

import java.awt.event.MouseMotionAdapter;

/**
 * Motion adapter holding a CstManager; it overrides no event methods.
 */
class HClosure3 extends MouseMotionAdapter {
    private final CstManager outer;

    HClosure3(CstManager manager) {
        outer = manager;
    }

}

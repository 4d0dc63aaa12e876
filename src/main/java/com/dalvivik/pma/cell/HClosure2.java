package com.dalvivik.pma.cell;

import java.awt.event.KeyAdapter;

/**
 * Key adapter holding a CstManager; it overrides no event methods.
 */
class HClosure2 extends KeyAdapter {
    private final CstManager outer;

    HClosure2(CstManager manager) {
        outer = manager;
    }

}

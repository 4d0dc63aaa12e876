package com.dalvivik.pma.cell;

import java.awt.event.MouseAdapter;

/**
 * Mouse adapter holding a CstManager; it overrides no event methods.
 */
class HClosure extends MouseAdapter {
    private final CstManager outer;

    HClosure(CstManager manager) {
        outer = manager;
    }

}

package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Ordering of printer database nodes (PrinterTree.compareTo): folders sort first. */
class Part013PrinterTreeTest {

    @Test
    void folderAndConfigCompareOppositeWays() {
        PrinterTree config = new PrinterTree();
        config.setType(0);
        config.setText("a.cfg");
        PrinterTree folder = new PrinterTree();
        folder.setType(1);
        folder.setText("Line 1");
        assertTrue(folder.compareTo(config) < 0);
        assertTrue(config.compareTo(folder) > 0);
    }
}

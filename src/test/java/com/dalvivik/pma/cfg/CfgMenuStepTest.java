package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Stepping a menu value forward and backward from the tree. */
class CfgMenuStepTest {

    @Test
    void enumerationWithEveryOptionDefeatedKeepsItsValue() {
        PmaCfgMenu menu = new PmaCfgMenu("emulation", null);
        menu.SetEnumeration();
        for (int i = 0; i < 3; i++) {
            PmaCfgMenu option = new PmaCfgMenu("option" + i, null);
            option.fFeature = true;
            menu.addTail(option);
        }
        menu.lValue[1] = 1;

        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            menu.menuNext(1, null);
            menu.menuPrev(1, null);
        });
        assertEquals(1, menu.lValue[1]);
    }

    @Test
    void integerStepsBackOnTheGridFromTheMinimum() {
        PmaCfgMenu menu = new PmaCfgMenu("width", null);
        menu.SetInteger();
        menu.lInc = 3;
        menu.lMin[1] = 1;
        menu.lMax[1] = 10;
        menu.lValue[1] = 7;

        menu.menuPrev(1, null);
        assertEquals(4, menu.lValue[1]);
        menu.menuNext(1, null);
        assertEquals(7, menu.lValue[1]);
    }
}

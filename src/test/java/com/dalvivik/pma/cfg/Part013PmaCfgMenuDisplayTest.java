package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Menu text whose values fill the display buffer still formats. */
class Part013PmaCfgMenuDisplayTest {

    @Test
    void tabAfterFullBufferEnds() {
        PmaCfgMenu menu = new PmaCfgMenu("lpi", null);
        menu.Mt = 3;
        menu.fGetString = true;
        menu.lValue[0] = -2000000000;
        String text = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> PmaCfgMenuDisplay.getString("%d%d\\tabcd".toCharArray(), menu));
        assertEquals(20, text.length());
    }
}

package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A menu is a user menu when one of its paths runs through the save menu. */
class CfgMenuStateTest {

    @Test
    void userMenuFollowsItsPaths() {
        PmaCfgMenu top = new PmaCfgMenu("top_level_menu", null);
        PmaCfgMenu save = new PmaCfgMenu("save_menu", null);
        PmaCfgMenu lpi = new PmaCfgMenu("lpi", null);
        assertFalse(lpi.isUserMenu());

        MenuState state = new MenuState(lpi);
        state.addToPath(save);
        state.addToPath(top);
        lpi.states.add(state);

        assertEquals("/top_level_menu/save_menu/lpi", state.buildPath(true, true, true));
        assertEquals(top, state.getGrandParent());
        assertTrue(lpi.isUserMenu());
    }
}

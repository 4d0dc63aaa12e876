package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.junit.jupiter.api.Test;

class Part003MessageBundleJoinTest {

    @Test
    void mainResourcesServeTheOlderBundleCallers() {
        ResourceHandler handler = new ResourceHandler('e', "com.dalvivik.pma.resources.Session");
        MessageBundle bundle = handler;
        assertNotNull(bundle.getLabel("unknownhost"));
        assertEquals(handler.getResourceString("unknownhostLabel"), bundle.getText("unknownhostLabel"));
        assertEquals(null, bundle.getString("noSuchKey"));

        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        bundle.putAction("reboot", action);
        assertSame(action, handler.getAction("reboot"));
    }
}

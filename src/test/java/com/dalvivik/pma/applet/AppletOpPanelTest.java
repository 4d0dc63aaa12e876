package com.dalvivik.pma.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The remote operator panel applet: shows the printer's panel text and sends a key press to it. */
class AppletOpPanelTest {

    @Test
    void showsPanelTextAndSendsKey() throws Exception {
        try (AppletPeer peer = new AppletPeer(r -> "<OpPanelNode>" + (r.getAttribute("cmd").equals("keymap")
                ? "<L Data=\"00K0001STOP\"/><L Data=\"K0010\"/><L Data=\"L01READY\"/>"
                : "<L Data=\"11000001FFPRINTER ONLINE  READY           \"/>") + "</OpPanelNode>")) {
            JApplet applet = (JApplet) peer.start("com.dalvivik.pma.applet.OpPanelApplet");
            // the panel's classes as the applet's loader has them from the archive
            Class<?> lcdPanel = applet.getClass().getClassLoader().loadClass("com.dalvivik.pma.oppanel.LcdPanel");
            Class<?> baseKey = applet.getClass().getClassLoader().loadClass("com.dalvivik.pma.oppanel.BaseKey");
            Component lcd = AppletPeer.find(applet.getLayeredPane(), lcdPanel::isInstance);
            Method text2 = lcdPanel.getMethod("getText2");
            for (int i = 0; i < 50 && !((String) text2.invoke(lcd)).startsWith("PRINTER ONLINE"); i++)
                Thread.sleep(100);
            assertEquals("PRINTER ONLINE  READY           ", text2.invoke(lcd));
            Component key = AppletPeer.find(applet.getLayeredPane(), c -> baseKey.isInstance(c) && c.getX() == 380);
            SwingUtilities.invokeAndWait(() -> {
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            });
            assertNotNull(peer.await("cmd", "0001", "name", "P1"));
        }
    }
}

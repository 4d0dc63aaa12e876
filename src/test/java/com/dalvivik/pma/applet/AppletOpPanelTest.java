package com.dalvivik.pma.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dalvivik.pma.oppanel.BaseKey;
import com.dalvivik.pma.oppanel.LcdPanel;

/** The remote operator panel applet: shows the printer's panel text and sends a key press to it. */
class AppletOpPanelTest {

    @Test
    void showsPanelTextAndSendsKey() throws Exception {
        try (AppletPeer peer = new AppletPeer(r -> "<OpPanelNode>" + (r.getAttribute("cmd").equals("keymap")
                ? "<L Data=\"00K0001STOP\"/><L Data=\"K0010\"/><L Data=\"L01READY\"/>"
                : "<L Data=\"11000001FFPRINTER ONLINE  READY           \"/>") + "</OpPanelNode>")) {
            JApplet applet = (JApplet) peer.start("com.dalvivik.pma.applet.OpPanelApplet");
            LcdPanel lcd = (LcdPanel) AppletPeer.find(applet.getLayeredPane(), c -> c instanceof LcdPanel);
            for (int i = 0; i < 50 && !lcd.getText2().startsWith("PRINTER ONLINE"); i++)
                Thread.sleep(100);
            assertEquals("PRINTER ONLINE  READY           ", lcd.getText2());
            Component key = AppletPeer.find(applet.getLayeredPane(), c -> c instanceof BaseKey && c.getX() == 380);
            SwingUtilities.invokeAndWait(() -> {
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            });
            assertNotNull(peer.await("cmd", "0001", "name", "P1"));
        }
    }
}

package com.dalvivik.pma.oppanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A repeatable panel key with a long-press code: a short click sends its normal code. */
class Part013PanelButtonTest {

    @Test
    void shortClickOnKeyWithLongCodeSendsTheCode() throws Exception {
        List<String> sent = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                PnlBase panel = new PnlBase(frame, "00") {
                    public void sendKeyPress(String keyCode) { sent.add(keyCode); }
                    public void setPanelSize(Dimension panelSize) {}
                };
                PnlButton key = new PnlButton(panel, new MapString("K0001@0002FEED"),
                        new KeyInfo(0, 0, 20, 20, Color.gray, 0, 0, 0, 11, true));
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            } finally {
                frame.dispose();
            }
        });
        assertEquals(List.of("0001"), sent);
    }
}

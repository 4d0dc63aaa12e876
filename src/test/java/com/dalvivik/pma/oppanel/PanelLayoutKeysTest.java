package com.dalvivik.pma.oppanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Operator panel keys built from the key data: a click sends the key code, shift-clicked keys go out as one mask. */
class PanelLayoutKeysTest {

    @Test
    void clickSendsCodeAndShiftQueueSendsOneMask() throws Exception {
        List<String> sent = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                PanelLayoutBase layout = new PanelLayoutBase(frame, "00K0001STOP\tK0002GO\tL01READY\t".getBytes()) {
                    public void sendCommand(String command) { sent.add(command); }
                    public void setPanelSize(Dimension size) {}
                };
                layout.setupPanel();
                EnableableComponent stop = key(layout, "0001"), go = key(layout, "0002");
                release(stop, 0);
                release(stop, InputEvent.SHIFT_DOWN_MASK);
                release(go, InputEvent.SHIFT_DOWN_MASK);
                release(stop, InputEvent.SHIFT_DOWN_MASK); // already queued: dropped
                layout.flushPending();
                layout.stopTimers();
            } finally {
                frame.dispose();
            }
        });
        assertEquals(List.of("0001", "0003"), sent);
    }

    private static EnableableComponent key(PanelLayoutBase layout, String code) {
        for (Component c : layout.getLayeredPane().getComponents())
            if (c instanceof EnableableComponent && ((EnableableComponent) c).model.code.equals(code))
                return (EnableableComponent) c;
        throw new AssertionError("no key " + code);
    }

    private static void release(Component key, int modifiers) {
        key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_RELEASED, 0, modifiers, 1, 1, 1, false));
    }
}

package com.dalvivik.pma.window;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import javax.swing.JPasswordField;
import org.junit.jupiter.api.Test;

/** The password check of PasswordDialog (3 tries). */
class Part015PasswordDialogTest {

    private static JPasswordField field(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JPasswordField) return (JPasswordField) k;
            if (k instanceof Container) {
                JPasswordField f = field((Container) k);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static PasswordDialog dialog(String stored, boolean encrypt) throws Exception {
        PasswordDialog d = new PasswordDialog(null, stored, 3, encrypt);
        d.buildContent();
        return d;
    }

    private static void enter(PasswordDialog d, String text) {
        field(d.getContentPane()).setText(text);
        d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "ok"));
    }

    @Test
    void rightPasswordIsAcceptedAfterAWrongOne() throws Exception {
        PasswordDialog d = dialog(" secret ", false);
        enter(d, "wrong");
        assertFalse(d.isValid());
        enter(d, "secret");
        assertTrue(d.isValid());
    }

    @Test
    void threeWrongEntriesLeaveTheDialogInvalid() throws Exception {
        PasswordDialog d = dialog("secret", false);
        enter(d, "wrong");
        enter(d, "wrong");
        enter(d, "wrong");
        assertFalse(d.isValid());
        d.dispose();
    }
}

package com.dalvivik.pma.hexview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Part016PasswordDialogTest {

    @Test
    void passwordIsPaddedOrCutToLength() {
        PasswordDialog dialog = new PasswordDialog();
        dialog.setPlainPassword("ab");
        assertEquals("ab  ", dialog.readPassword(false, 4));
        dialog.setPlainPassword("abcdef");
        assertEquals("abcd", dialog.readPassword(false, 4));
        assertEquals("abcdef", dialog.getPlainPassword());
    }
}

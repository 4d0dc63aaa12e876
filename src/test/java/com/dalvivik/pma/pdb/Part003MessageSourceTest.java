package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.scramble.DialTask;

import org.junit.jupiter.api.Test;

class Part003MessageSourceTest {

    @Test
    void codesPickTheStateErrorOrIoTable() {
        // below 28: state text with the printer name between its two halves
        assertEquals(DialTask.stateMessages[15][0] + " P1 - " + DialTask.stateMessages[15][1],
                MessageSource.formatMessage(15, "P1"));
        // 28 to 54: the session error table, no name
        assertEquals(DialTask.errorMessages[6][0] + " - " + DialTask.errorMessages[6][1],
                MessageSource.formatMessage(34, "P1"));
        // 55 and up: the port I/O error table
        assertEquals(DialTask.ioErrorMessages[6][0], MessageSource.getCodeName(61));
    }
}

package com.dalvivik.pma.ctrlport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A stream name of five to seven characters is found at the end of a buffer. */
class Part013PmaStreamNameTest {

    @Test
    void sixCharacterNameMatchesItsEncoding() {
        PmaStreamName name = new PmaStreamName("STAT01");
        byte[] b = {'x', 0x1, 'S', 'T', 'A', 'T'};
        assertTrue(name.equalsEnd(b, b.length));
    }
}

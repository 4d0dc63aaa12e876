package com.dalvivik.pma.ctrlport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Text of a UTF-8 printer collects whole characters across chunks. */
class Part013TextStreamConsumerTest {

    @Test
    void characterSplitAcrossChunksDecodes() {
        Printer printer = new Printer(new PrinterProperties()) {
            @Override
            public boolean isUTF8() {
                return true;
            }
        };
        TextStreamConsumer consumer = new TextStreamConsumer(printer);
        byte[] bytes = "Größe".getBytes(StandardCharsets.UTF_8);
        consumer.handleStreamData("INITPCFG", Arrays.copyOfRange(bytes, 0, 3));
        consumer.handleStreamData("INITPCFG", Arrays.copyOfRange(bytes, 3, bytes.length));
        consumer.complete("INITPCFG");
        assertEquals("Größe", consumer.getData());
    }
}

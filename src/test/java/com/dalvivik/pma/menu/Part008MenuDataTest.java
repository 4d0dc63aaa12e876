package com.dalvivik.pma.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;

import org.junit.jupiter.api.Test;

/** Reading one printer menu (stream INITMNUS): the request, then the choice-list and range replies. */
class Part008MenuDataTest {

    /** Answers the menu request "\u000bM" + 16-character id on INITMNUS, the reply ending in ACK. */
    static class MenuPrinter extends Printer {
        final String id;
        final String reply;
        byte[] pending = new byte[0];

        MenuPrinter(String id, String reply) {
            super(new PrinterProperties());
            this.id = id;
            this.reply = reply;
        }

        public boolean addStreamReader(Object obj, String streamName) {
            return true;
        }

        public void removeStreamReader(Object obj, String streamName) {
        }

        public void sendCommand(String command, boolean wait) {
            if (command.equals("\u000bM" + id))
                pending = (reply + "\u0006").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }

        public byte[] getBytes(Object obj, String streamName) {
            byte[] b = pending;
            pending = new byte[] {6};
            return b;
        }
    }

    @Test
    void choiceListWithEscapes() {
        MenuData m = new MenuData(new MenuPrinter("SPEED           ", "6\tSpeed\t0000000100000003Low\tMed\\xE9\tHigh"), "SPEED");
        assertEquals(0, m.menuType);
        assertEquals(1, m.defaultIndex);
        assertEquals("Speed ", m.title);
        assertArrayEquals(new String[] {"Low ", "Med\u00e9 ", "High "}, m.items);
    }

    @Test
    void rangeWithSignedValueAndDecimals() {
        MenuData m = new MenuData(new MenuPrinter("ADJ             ",
                "2\tAdjust %.1d%pdots\tFFFFFFF6FFFFFF9C0000006400000001"), "ADJ");
        assertEquals(1, m.menuType);
        assertEquals(-10, m.defaultIndex);
        assertEquals(-100, m.minimum);
        assertEquals(100, m.maximum);
        assertEquals("Adjust -1.0  ", m.title);
        assertEquals("dots ", m.valueLabel);
    }

    @Test
    void choiceListLongerThan1024Bytes() {
        StringBuilder reply = new StringBuilder("6\tMedia\t0000000000000096");
        for (int i = 0; i < 150; i++)
            reply.append(i == 0 ? "" : "\t").append("Media type ").append(i);
        MenuData m = new MenuData(new MenuPrinter("MEDIA           ", reply.toString()), "MEDIA");
        assertEquals(150, m.items.length);
        assertEquals("Media type 149 ", m.items[149]);
    }

    @Test
    void rangeWithLongNegativeValue() {
        MenuData m = new MenuData(new MenuPrinter("OFFSET          ",
                "2\t%d\tC4653600800000017FFFFFFF00000001"), "OFFSET");
        assertEquals(-1000000000, m.defaultIndex);
        assertEquals("-1000000000  ", m.title);
    }

    @Test
    void choiceListItemWithSeveralTabs() {
        MenuData m = new MenuData(new MenuPrinter("COLS            ", "6\tCols\t0000000000000001a\\tb\\tc"), "COLS");
        assertArrayEquals(new String[] {"a       b       c "}, m.items);
    }
}

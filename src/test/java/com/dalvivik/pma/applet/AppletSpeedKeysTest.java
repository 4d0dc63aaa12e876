package com.dalvivik.pma.applet;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The speed keys applet: reads the printer's menus and sets a changed value. */
class AppletSpeedKeysTest {

    static String reply(Element r) {
        if (r.getTagName().equals("KeepAlive"))
            return "<KeepAlive error=\"NoError\"/>";
        String head = "<SpeedKeysNode error=\"NoError\" cmd=\"" + r.getAttribute("cmd") + "\">";
        switch (r.getAttribute("cmd") + " " + r.getAttribute("menu")) {
        case "getMenusInfo ":
            return head + "<Panel title=\"Units\"><Button title=\"Inches\"/><Button title=\"Millimeters\"/></Panel>"
                + "<Panel title=\"Media\"><Button title=\"Width\" inchesMenu=\"eWidthIn\" mmMenu=\"eWidthMm\"/></Panel></SpeedKeysNode>";
        case "getMenu eFormSizeUnit":
            return head + "<Menu type=\"0\" line1=\"Units\" currentValue=\"1\"><Enums><Item name=\"Inches\"/><Item name=\"Millimeters\"/></Enums></Menu></SpeedKeysNode>";
        case "getMenu eWidthMm":
            return head + "<Menu type=\"1\" line1=\"Width\" line2=\"mm\" minValue=\"10\" maxValue=\"200\" decimalPlaces=\"0\" incrementValue=\"5\" currentValue=\"100\"/></SpeedKeysNode>";
        default:
            return head + "</SpeedKeysNode>";
        }
    }

    static void click(JApplet applet, String text) throws Exception {
        AbstractButton b = (AbstractButton) AppletPeer.find(applet.getContentPane(),
            c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    void readsMenusAndSetsValue() throws Exception {
        try (AppletPeer peer = new AppletPeer(AppletSpeedKeysTest::reply)) {
            JApplet applet = (JApplet) peer.start("com.dalvivik.pma.applet.SpeedKeysApplet");
            click(applet, "Width");
            click(applet, ">>");
            click(applet, "Ok");
            assertNotNull(peer.await("cmd", "setMenu", "menu", "eWidthMm", "value", "105"));
        }
    }
}

package com.dalvivik.pma.applet;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The ODV quality wizard applets (015's and 003's): show the printer's intensity and speed and send a test print
 * with them. */
class AppletQualityWizardTest {

    @ParameterizedTest
    @ValueSource(strings = {"ODVQualityWizardApplet", "QualityWizardApplet"})
    void testPrintSendsShownValues(String name) throws Exception {
        try (AppletPeer peer = new AppletPeer(r -> "<ODVQualityWizardNode error=\"NoError\" cmd=\"" + r.getAttribute("cmd") + "\">"
                + "<intensity_speedMenu data=\"Intensity,Print,0,10,0,1,5;Speed,ips,2,6,0,1,4\"/>"
                + "<text data=\"ODV Wizard,Save,Restore,Test Print,Settings,Status;\"/></ODVQualityWizardNode>")) {
            JApplet applet = (JApplet) peer.start("com.dalvivik.pma.applet." + name);
            AbstractButton b = (AbstractButton) AppletPeer.find(applet.getContentPane(),
                c -> c instanceof AbstractButton && "Test Print".equals(((AbstractButton) c).getText()));
            SwingUtilities.invokeAndWait(b::doClick);
            assertNotNull(peer.await("cmd", "testPrint", "intensity", "5", "speed", "4"));
        }
    }

    @Test
    void unreachableServletGivesAnErrorReply() throws Exception {
        String url;
        try (ServerSocket closed = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/servlet";
        }
        ODVQualityWizardApplet odv = new ODVQualityWizardApplet();
        QualityWizardApplet qw = new QualityWizardApplet();
        for (Object applet : new Object[] {odv, qw}) {
            Field f = applet.getClass().getDeclaredField("baseUrl");
            f.setAccessible(true);
            f.set(applet, url);
        }
        assertTrue(ODVQualityWizardApplet.isError(odv.sendCommand("getStatus", "", "")));
        assertTrue(QualityWizardApplet.isError(qw.sendCommand("getStatus", "", "")));
    }
}

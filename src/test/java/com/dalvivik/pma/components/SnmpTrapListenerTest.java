package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SMI;
import mellator.snmp.io.Varbind;

import org.junit.jupiter.api.Test;

/** Trap reception: a Printer-MIB alert trap sent to the trap port reaches the poller as a PpmTrap. */
class SnmpTrapListenerTest {

    static byte[] trap(int genericTrap, int alertCode, String description) {
        Vector vbs = new Vector();
        vbs.addElement(new Varbind(new OID("1.3.6.1.2.1.43.18.1.1.1.1.7"), new Asn1Value(7)));
        vbs.addElement(new Varbind(new OID("1.3.6.1.2.1.43.18.1.1.2.1.7"), new Asn1Value(PpmTrap.SEVERITY_LEVEL_CRITICAL)));
        vbs.addElement(new Varbind(new OID("1.3.6.1.2.1.43.18.1.1.7.1.7"), new Asn1Value(alertCode)));
        vbs.addElement(new Varbind(new OID("1.3.6.1.2.1.43.18.1.1.8.1.7"), new Asn1Value(description)));
        Vector seq = new Vector();
        for (Object v : vbs)
            seq.addElement(((Varbind) v).encode());
        Asn1Value[] pdu = {
            new Asn1Value(new OID("1.3.6.1.4.1.2.6.182")),
            new Asn1Value(SMI.IP_ADDRESS_ID, new byte[] { 127, 0, 0, 1 }),
            new Asn1Value(genericTrap),
            new Asn1Value(1),
            new Asn1Value(SMI.TIME_TICKS_ID, Long.valueOf(1234)),
            new Asn1Value(seq) };
        Asn1Value msg = new Asn1Value(new Asn1Value[] { new Asn1Value(0), new Asn1Value("public"),
            new Asn1Value(SMI.TRAP_ID, new Vector(java.util.Arrays.asList(pdu))) });
        return msg.encode();
    }

    @Test
    void alertTrapIsDecodedAndHandedToObservers() throws Exception {
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();

        PpmSnmpTrap listener = new PpmSnmpTrap();
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(4);
        listener.addObserver((o, arg) -> got.add(arg));
        listener.init(port);
        try (DatagramSocket printer = new DatagramSocket()) {
            byte[] data = trap(PpmTrap.GENTRAP_ENTSPEC, PpmTrap.ALERT_CODE_JAMMED, "Paper jam");
            printer.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            PpmTrap t = (PpmTrap) got.poll(5, TimeUnit.SECONDS);
            assertNotNull(t, "no trap reached the observer");
            assertEquals("127.0.0.1", t.getPrinterIpAdd());
            assertEquals(7, t.getindex());
            assertEquals(PpmTrap.ALERT_CODE_JAMMED, t.getAlertCode());
            assertEquals(PpmTrap.SEVERITY_LEVEL_CRITICAL, t.getSeverityLevel());
            assertEquals("Paper jam", t.getDescription());
            assertFalse(t.isColdStart());
        } finally {
            listener.dispose();
        }
    }
}

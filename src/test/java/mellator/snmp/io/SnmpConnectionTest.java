package mellator.snmp.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** SNMP v1 get and get-next (status poll, browser walk) against a small agent on 127.0.0.1. */
class SnmpConnectionTest {
    static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
    static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    static final String[][] MIB = { { SYS_DESCR, "Stand-in printer" }, { SYS_NAME, "ptr1" } };

    DatagramSocket agent;
    Thread agentThread;
    volatile String seenCommunity;
    volatile boolean lateReplyFirst;

    @BeforeEach
    void startAgent() throws Exception {
        agent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        agentThread = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    agent.receive(p);
                    SnmpMessage req = SnmpMessage.decode(Asn1Value.decode(new ByteArrayInputStream(p.getData(), 0, p.getLength())));
                    seenCommunity = req.community;
                    Vector out = new Vector();
                    int status = SnmpPdu.NO_ERROR;
                    for (Object o : req.pdu.varbinds) {
                        String name = ((OID) ((Varbind) o).name.content).toString();
                        String[] row = lookup(name, Asn1Value.identifierTag(req.pdu.id) == Asn1Value.identifierTag(SMI.GET_NEXT_REQUEST_ID));
                        if (row == null) { status = SnmpPdu.NO_SUCH_NAME; row = new String[] { name, "" }; }
                        out.addElement(new Varbind(new OID(row[0]), new Asn1Value(row[1])));
                    }
                    SnmpPdu resp = new SnmpPdu(SMI.GET_RESPONSE_ID, req.pdu.requestId, status, status == 0 ? 0 : 1, out);
                    if (lateReplyFirst) { // the reply to an earlier request, arriving late
                        Vector late = new Vector();
                        late.addElement(new Varbind(new OID(SYS_NAME), new Asn1Value("old")));
                        byte[] d = new SnmpMessage(req.community, new SnmpPdu(SMI.GET_RESPONSE_ID, req.pdu.requestId - 1, 0, 0, late)).encode().encode();
                        agent.send(new DatagramPacket(d, d.length, p.getAddress(), p.getPort()));
                    }
                    byte[] data = new SnmpMessage(req.community, resp).encode().encode();
                    agent.send(new DatagramPacket(data, data.length, p.getAddress(), p.getPort()));
                }
            } catch (Exception e) {
                // socket closed
            }
        });
        agentThread.start();
    }

    static String[] lookup(String name, boolean next) {
        for (int i = 0; i < MIB.length; i++)
            if (MIB[i][0].equals(name))
                return next ? (i + 1 < MIB.length ? MIB[i + 1] : null) : MIB[i];
        return next && name.compareTo(MIB[0][0]) < 0 ? MIB[0] : null;
    }

    @AfterEach
    void stopAgent() {
        agent.close();
    }

    SnmpConnection connect() throws Exception {
        SnmpPeer peer = new SnmpPeer("ptr1", InetAddress.getLoopbackAddress(), "public");
        peer.port = agent.getLocalPort();
        return new SnmpConnection(peer);
    }

    @Test
    void getReturnsTheAgentsValues() throws Exception {
        SnmpConnection c = connect();
        Vector oids = new Vector();
        oids.addElement(new OID(SYS_DESCR));
        oids.addElement(new OID(SYS_NAME));
        Varbind[] r = c.getRequest(oids);
        c.close();
        assertEquals("public", seenCommunity);
        assertEquals(2, r.length);
        assertEquals("Stand-in printer", r[0].value.getString());
        assertEquals("ptr1", r[1].value.getString());
    }

    @Test
    void aLateReplyToAnEarlierRequestIsSkipped() throws Exception {
        lateReplyFirst = true;
        SnmpConnection c = connect();
        Vector oids = new Vector();
        oids.addElement(new OID(SYS_NAME));
        Varbind[] r = c.getRequest(oids);
        c.close();
        assertNotNull(r);
        assertEquals("ptr1", r[0].value.getString());
    }

    @Test
    void getOfAnUnknownNameRaisesTheAgentsError() throws Exception {
        SnmpConnection c = connect();
        Vector oids = new Vector();
        oids.addElement(new OID("1.3.6.1.2.1.43.5.1.1.17.1"));
        SnmpResponseException e = assertThrows(SnmpResponseException.class, () -> c.getRequest(oids));
        c.close();
        assertEquals(SnmpPdu.NO_SUCH_NAME, e.errorStatus);
    }

    @Test
    void getNextWalksTheTreeInOrder() throws Exception {
        SnmpConnection c = connect();
        Vector walked = new Vector();
        String name = "1.3.6.1.2.1.1";
        while (true) {
            Vector oids = new Vector();
            oids.addElement(new OID(name));
            Varbind[] r;
            try {
                r = c.getNextRequest(oids);
            } catch (SnmpResponseException end) {
                break;
            }
            name = ((OID) r[0].name.content).toString();
            walked.addElement(name + "=" + r[0].value.getString());
        }
        c.close();
        assertEquals("[" + SYS_DESCR + "=Stand-in printer, " + SYS_NAME + "=ptr1]", walked.toString());
    }
}

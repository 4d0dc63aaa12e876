/*
 * Sends SNMP messages to one peer over a UDP socket and waits for replies. Each setPacket overload
 * encodes its argument into one stored datagram addressed to the peer. The no-argument send()
 * resends that stored datagram, so setPacket must run before it. Replies are read into a buffer
 * sized by the peer's mtu, then decoded first to an Asn1Value and then to an SnmpMessage. The
 * response methods build a PDU from a type and varbinds and send it once per entry of the peer's
 * timeout array until a reply arrives; a non-zero error status in the reply becomes an
 * SnmpResponseException.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

public class SnmpConnection {
    
    /**
     * Bound to an ephemeral local port by the constructor and kept open until close().
     */
    private DatagramSocket socket;
    protected SnmpPeer peer;
    /**
     * Reused by every receive, so a reply longer than peer.mtu bytes is cut short.
     */
    private byte[] buffer;
    /**
     * The last datagram built by setPacket; send() and the retry loop in response resend it.
     */
    private DatagramPacket packet;
    
    public SnmpConnection(SnmpPeer peer) throws SocketException {
        this.peer = peer;
        socket = new DatagramSocket();
        buffer = new byte[peer.mtu];
    }
    
    public void setPacket(SnmpPdu pdu) {
        // Wraps the PDU in a message carrying the peer's community before encoding.
        setPacket(new SnmpMessage(peer.community, pdu).encode());
    }
    
    public void setPacket(Asn1Value value) {
        setPacket(value.encode());
    }
    
    public void setPacket(byte[] bytes){
        packet = new DatagramPacket(bytes, bytes.length, peer.address, peer.port);
    }
    
    public void send() throws IOException {
        socket.send(packet);
    }
    
    public void send(SnmpPdu pdu) throws IOException {
        setPacket(pdu);
        send();
    }
    
    public void send(Asn1Value ans) throws IOException {
        setPacket(ans);
        send();
    }
    
    public void send(byte[] buf) throws IOException {
        setPacket(buf);
        send();
    }
    
    public void close() {
        socket.close();
    }
    
    public Asn1Value receiveAsn1(int timeout) throws IOException {
        DatagramPacket pkg = new DatagramPacket(buffer, buffer.length);
        // The timeout is in milliseconds and applies to this receive; zero waits without limit,
        // and expiry throws SocketTimeoutException, which is an IOException.
        socket.setSoTimeout(timeout);
        socket.receive(pkg);
        // Only the received length is decoded, not bytes left in the shared buffer by an earlier,
        // longer reply.
        ByteArrayInputStream bain = new ByteArrayInputStream(pkg.getData(), 0, pkg.getLength());
        return Asn1Value.decode(bain);
    }
    
    public SnmpMessage receiveMessage(int timeout) throws IOException, mellator.snmp.io.SnmpDecodeException {
        return SnmpMessage.decode(receiveAsn1(timeout));
    }
    
    public SnmpPdu response(SnmpPdu pdu) throws IOException, mellator.snmp.io.SnmpDecodeException {
        Asn1Value ans = new SnmpMessage(peer.community, pdu).encode();
        setPacket(ans.encode());
        // Retries with the next timeout only when receiving fails
        for (int i = 0; i < peer.timeout.length; i++) {
            // The same datagram is resent on each attempt, so every retry keeps the original
            // request id. With timeouts {1000, 2000, 2000}, a silent agent gets three sends over
            // up to five seconds before null is returned.
            send();
            SnmpMessage in;
            // Only IOException, timeouts included, moves on to the next timeout; an
            // SnmpDecodeException propagates to the caller.
            try {
                in = receiveMessage(peer.timeout[i]);
            } catch (IOException e) {
                 continue;
            }
            // A reply with a different request id ends the loop and null is returned; a matching
            // reply is returned at once.
            if (in.pdu.requestId != pdu.requestId) {
                break;
            } else {
                return in.pdu;
            }
        }
        return null;
    }
        
    public Varbind[] response(int type, Object varbinds) throws IOException, mellator.snmp.io.SnmpDecodeException, mellator.snmp.io.SnmpResponseException {
        SnmpPdu pdu = new SnmpPdu(type);
        pdu.addVarbinds(varbinds);
        pdu = response(pdu);
        // Null means every attempt failed to receive, or the reply carried another request id.
        if (pdu == null) {
            return null;
        } else if (pdu.errorStatus != 0) {
            throw new SnmpResponseException(pdu);
        } else {
            return pdu.getVarbindArray();
        }
    }
    
    public Varbind[] getRequest(Object varbinds) throws IOException, mellator.snmp.io.SnmpDecodeException, mellator.snmp.io.SnmpResponseException {
        // Each of these three builds a new PDU with a fresh request id; varbinds may be a Vector
        // or an Object array.
        return response(SMI.GET_REQUEST_ID, varbinds);
    }
    
    public Varbind[] setRequest(Object varbinds) throws IOException, mellator.snmp.io.SnmpDecodeException, mellator.snmp.io.SnmpResponseException {
        return response(SMI.SET_REQUEST_ID, varbinds);
    }
    
    public Varbind[] getNextRequest(Object varbinds) throws IOException, mellator.snmp.io.SnmpDecodeException, mellator.snmp.io.SnmpResponseException {
        return response(SMI.GET_NEXT_REQUEST_ID, varbinds);
    }
}

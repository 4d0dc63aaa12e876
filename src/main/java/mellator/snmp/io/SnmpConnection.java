/*
 * Sends SNMPv1 requests over UDP to one peer and reads the replies. Each connection owns one
 * socket and one receive buffer sized by peer.mtu. The packet stored by setPacket is what send()
 * transmits, so setPacket must come first. response wraps a PDU with the peer's community, resends
 * it once per entry in peer.timeout and matches replies by request id. getRequest, setRequest and
 * getNextRequest build on it, returning null when every try times out and throwing when the reply
 * carries an error status. close releases the socket.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

/**
 **   This class implements a connection to an SNMP agent.
 **/
public class SnmpConnection
{
    private DatagramSocket socket;
    protected SnmpPeer peer;
    /**
     * Reused for every receive; a datagram longer than peer.mtu is cut to the buffer length.
     */
    private byte[] buffer;

    /**
     * Holds the last packet set; it stays null until a setPacket call, which must precede send().
     */
    private DatagramPacket request = null;

    public SnmpConnection (SnmpPeer peer) throws SocketException
    {
        this.peer = peer;
        socket = new DatagramSocket();
        buffer = new byte [peer.mtu];
    }

    /**
     * Two encode steps: the message becomes an Asn1Value, then setPacket(Asn1Value) turns that
     * into bytes.
     */
    public void setPacket  (SnmpPdu pdu)
    {
        SnmpMessage msg = new SnmpMessage (peer.community, pdu);
        setPacket (msg.encode());
    }

    public void setPacket  (Asn1Value value) { setPacket (value.encode()); }

    public void setPacket  (byte[] data) { request = new DatagramPacket (data, data.length, peer.address, peer.port); }

    public void send()  throws IOException
    {
        socket.send (request);
    }

    public void send  (SnmpPdu pdu) throws IOException
    {
        setPacket (pdu);
        send ();
    }

    public void send  (Asn1Value value) throws IOException
    {
        setPacket (value);
        send ();
    }

    public void send  (byte[] data)  throws IOException
    {
        setPacket (data);
        send ();
    }

    public void close() { socket.close(); }

    /**
     * timeout is in milliseconds; if nothing arrives in time, receive throws
     * SocketTimeoutException, an IOException. Only the received length is decoded, not the whole
     * buffer.
     */
    public Asn1Value receiveAsn1 (int timeout) throws IOException
    {
        DatagramPacket response = new DatagramPacket (buffer, buffer.length);
        socket.setSoTimeout (timeout);
        socket.receive (response);
        ByteArrayInputStream in = new ByteArrayInputStream (response.getData(), 0, response.getLength());
        return Asn1Value.decode (in);
    }

    public SnmpMessage receiveMessage (int timeout) throws IOException, SnmpDecodeException
    {
        Asn1Value v = receiveAsn1 (timeout);
        return SnmpMessage.decode (v);
    }


    /**
     * Encodes once and resends the same bytes for each entry in peer.timeout, so the number of
     * tries equals its length. Returns null if every try times out; replies carrying another
     * request id are skipped.
     */
    public SnmpPdu response (SnmpPdu request) throws IOException, SnmpDecodeException
    {
        SnmpMessage requestMsg = new SnmpMessage (peer.community, request);
        // Encoded once, so every retry resends identical bytes with the same request id.
        byte[] data = requestMsg.encode().encode();
        setPacket (data);
        int i;
        // With timeout {1000, 2000} the request is sent at most twice, waiting 1 s and then 2 s;
        // each stale reply restarts the wait with the same timeout.
        for (i = 0; i < peer.timeout.length; i++) {
            send();
            try {
                SnmpMessage responseMsg = receiveMessage (peer.timeout[i]);
                // A reply with a different id is a stale one; it is dropped and the wait goes on
                // for the matching one.
                while (responseMsg.pdu.requestId != request.requestId)
                    responseMsg = receiveMessage (peer.timeout[i]);
                return responseMsg.pdu;
            }
            catch (IOException e) {
                // no answer in time: resend with the next timeout
            }
        }
        return null;
    }

    /**
     * varbinds must be a Vector or an Object array, otherwise addVarbinds throws
     * ClassCastException; SnmpPdu(tag) assigns a fresh request id.
     */
    public Varbind[] response (int tag, Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException
    {
        SnmpPdu request = new SnmpPdu (tag);
        request.addVarbinds (varbinds);
        SnmpPdu response = response (request);
        if (response == null) return null;
        // Any nonzero status becomes an exception carrying its status and index.
        if (response.errorStatus != 0) throw new SnmpResponseException (response);
        return response.getVarbindArray();
    }

    public Varbind[] getRequest (Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException  {
        return response (SMI.GET_REQUEST_ID, varbinds);
    }

    public Varbind[] setRequest (Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException 
    { return response (SMI.SET_REQUEST_ID, varbinds); }

    public Varbind[] getNextRequest (Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException 
    { return response (SMI.GET_NEXT_REQUEST_ID, varbinds); }

}

package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

/**
 * SNMP communication.
 */
public class SnmpConnection {
  private DatagramSocket socket;		// UDP socket
  protected SnmpPeer peer;			// default IP address and port
  private byte[] receiveBuffer;			// packet receive buffer
  private DatagramPacket packet=null;		// packet to send


  /**
   * Construct SNMP connection.
   * @param peer	SNMP peer to communicate with
   * @throws SocketException
   */
  public SnmpConnection(SnmpPeer peer) throws SocketException {
    this.peer = peer;
    socket = new DatagramSocket();
    receiveBuffer = new byte[peer.mtu];
  }

  
  /**
   * Set netwerk packet based on SNMP PDU
   * @param pdu		SNMP PDU
   */
  public void setPacket(SnmpPdu pdu) {
    setPacket(new SnmpMessage(peer.community, pdu).encode());
  }
  
  
  /**
   * Set netwerk packet based on ASN.1 value
   * @param value	ASN.1 value
   */
  public void setPacket(Asn1Value value) {
    setPacket(value.encode());
  }
  

  /**
   * Set packet based on payload
   * @param data	packet payload
   */
  public void setPacket(byte data[]) {
    packet = new DatagramPacket(data, data.length, peer.address, peer.port);
  }


  /**
   * Send packet to peer which has been set by {@link #setPacket(byte [])}
   * or {@link #setPacket(SnmpPdu)}.
   * 
   * @throws IOException
   */
  public void send() throws IOException {
    socket.send(packet);
  }


  /**
   * Send SNMP PDU to peer
   *
   * @param pdu		SNMP PDU
   * @throws IOException
   */
  public void send (SnmpPdu pdu) throws IOException {
    setPacket(pdu);
    send();
  }


  /**
   * Send SNMP message to peer
   * 
   * @param message	SNMP message
   * @throws IOException
   */
  public void send (Asn1Value message) throws IOException {
    setPacket(message);
    send();
  }
  
  
  /**
   * Send data to peer
   * 
   * @param data	data value
   * @throws IOException
   */
  public void send(byte data[]) throws IOException {
    setPacket(data);
    send();
  }
  
  
  /**
   * Close connection
   */
  public void close() {
    socket.close();
  }


  /**
   * Receive data from peer
   * @param timeout	time out of wait (in milliseconds)
   * @return data	data received
   * @throws IOException	also when no data is received within timeout
   */
  public Asn1Value receiveAsn1(int timeout
      ) throws IOException {
    
    // receive packet from peer
    DatagramPacket receivePacket =
      new DatagramPacket(receiveBuffer, receiveBuffer.length);
    socket.setSoTimeout(timeout);
    socket.receive(receivePacket);
  
    // Decode data into ASN.1 values
    ByteArrayInputStream bis =
      new ByteArrayInputStream(
          receivePacket.getData(), 0,
          receivePacket.getLength());
    return Asn1Value.decode(bis);
  }


  /**
   * Receive message from peer
   * @param timeout	time out of wait (in milliseconds)
   * @return message received
   * @throws IOException	also when no message is received within timeout
   * @throws SnmpDecodeException
   */
  public SnmpMessage receiveMessage(int timeout)
                                       throws IOException
                                            , SnmpDecodeException {
    return SnmpMessage.decode(receiveAsn1(timeout));
  }

  
  /**
   * Get PDU response from peer
   * @param pdu			SNMP PDU
   * @return			SNMP PDU response; null if no PDU response
   * @throws IOException	network exception
   * @throws SnmpDecodeException	SNMP decode exception
   */
  public SnmpPdu response (SnmpPdu pdu)
                     throws IOException
                          , SnmpDecodeException {
    setPacket(new SnmpMessage(peer.community, pdu).encode().encode());

    // retry upto timeouts
    int timeout=0;
    while (timeout < peer.timeout.length) {
      send();

      try {
        SnmpMessage responseMessage = receiveMessage(peer.timeout[timeout]);

        if (responseMessage.pdu.requestId == pdu.requestId) {
          return responseMessage.pdu;
        }
      }
      catch (IOException e) {
        timeout++;
        continue;
      }
      // response belongs to another request: give up
      break;
    }

    return null;
  }


  /**
   * Get varbind array response from peer
   * 
   * @param pduId	SNMP PDU identifier
   * @param request	varbind array request
   * @return		varbind array response; null if no response
   * @throws IOException
   * @throws SnmpDecodeException
   * @throws SnmpResponseException
   */
  public Varbind[] response(int pduId,  Object request)
      throws IOException
           , SnmpDecodeException
           , SnmpResponseException {
    SnmpPdu pdu = new SnmpPdu(pduId);
    pdu.addVarbinds(request);
    
    SnmpPdu responsePdu = response(pdu);

    if (responsePdu == null) {
      return null;
    } else if (responsePdu.errorStatus != 0) {
      throw new SnmpResponseException(responsePdu);
    } else {
      return responsePdu.getVarbindArray();
    }
  }
  

  /**
   * Get varbind array response from peer for SNMP GetRequest message.
   * 
   * @param request	varbind vector or array request
   * @return		varbind array response; null if no response
   * @throws IOException
   * @throws SnmpDecodeException
   * @throws SnmpResponseException
   */
  public Varbind[] getRequest(Object request)
      throws IOException
           , SnmpDecodeException
           , SnmpResponseException {
    return response(SMI.GET_REQUEST_ID, request);
  }

  
  /**
   * Get varbind array response from peer for SNMP SetRequest message.
   * 
   * @param request	varbind vector or array request
   * @return		varbind array response; null if no response
   * @throws IOException
   * @throws SnmpDecodeException
   * @throws SnmpResponseException
   */
  public Varbind[] setRequest(Object request)
      throws IOException
           , SnmpDecodeException
           , SnmpResponseException {
    return response(SMI.SET_REQUEST_ID, request);
  }

  
  /**
   * Get varbind array response from peer for SNMP GetNextRequest message.
   * 
   * @param request	varbind vector or array request
   * @return		varbind array response; null if no response
   * @throws IOException
   * @throws SnmpDecodeException
   * @throws SnmpResponseException
   */
  public Varbind[] getNextRequest(Object request)
      throws IOException
           , SnmpDecodeException
           , SnmpResponseException {
    return response(SMI.GET_NEXT_REQUEST_ID, request);
  }
}

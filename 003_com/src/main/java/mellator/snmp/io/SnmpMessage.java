package mellator.snmp.io;

import java.util.Vector;

import mellator.asn1.Asn1Value;

/**
 * Object representing SNMP message of version 1.
 */
public class SnmpMessage {
  public String community;
  public SnmpPdu pdu;

  public static final int VERSION_1 = 0;

  /**
   * One shared instance is placed in every encoded message.
   */
  public static Asn1Value ASN1_VERSION_1 = new Asn1Value(VERSION_1);


  /**
   * Construct SNMP message
   * 
   * @param community	SNMP community string
   * @param pdu		PDU representing message data
   */
  public SnmpMessage(String community, SnmpPdu pdu) {
    this.community = community;
    this.pdu = pdu;
  }


  /**
   * Encode SNMP message into ASN.1 value
   * 
   * @return ASN.1 value
   */
  public Asn1Value encode() {
    // Order is version, community, PDU; decode reads the same indices 0, 1 and 2.
    Asn1Value[] values = new Asn1Value[] {
        ASN1_VERSION_1
      , new Asn1Value(community)
      , pdu.encode()
    };

    return new Asn1Value(values);
  }

  
  /**
   * Decode SNMP message from encoded ASN.1 value.
   * 
   * @param asn1	encoded ASN.1 value
   * @return		SNMP message object
   * @throws SnmpDecodeException
   */
  public static SnmpMessage decode(Asn1Value asn1)
          throws SnmpDecodeException {

    // Received data must be a sequence
    if (!(asn1.content instanceof Vector)) {
      throw new SnmpDecodeException("message");
    }

    Vector sequence = (Vector)asn1.content;

    // get version
    Asn1Value version;
    try {
      // A short sequence makes elementAt throw; each missing field gets its own message.
      version = (Asn1Value)sequence.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpDecodeException("version");
    }
    // Only version 0, which is SNMPv1, is accepted.
    if (version.getInt() != 0) {
      throw new SnmpDecodeException("illegal version");
    }
    
    // get community
    Asn1Value community;
    try {
      community = (Asn1Value)sequence.elementAt(1);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpDecodeException("community");
    }
  
    // get PDU
    Asn1Value pdu;
    try {
      pdu = (Asn1Value)sequence.elementAt(2);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpDecodeException("pdu missing");
    }
  
    // The community is converted only once all three fields are known to be present.
    return new SnmpMessage(community.getString(), SnmpPdu.decode(pdu));
  }
}

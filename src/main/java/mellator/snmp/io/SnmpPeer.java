package mellator.snmp.io;

import java.net.InetAddress;

/**
 * SNMP Peer defines an agent in a netwerk.
 *
 */
public class SnmpPeer {
  /**
   * Default timeouts for SNMP request/reponse transactions;
   * if the response is not received within the timeout,
   * new request is send.
   */
  public int[] DEFAULT_TIMEOUT = new int[] {1000, 2000, 2000};

  /**
   * Default Maximum Transmission Unit;
   * net realistic limit for 16 bit value of UDP protocol header
   */
  public int DEFAULT_MTU      = 65536;

  
  /**
   * Peer name for example address host name or user defined. 
   */
  public String name = null;

  
  /**
   * Peer address for example: InetAddress.getByName("localhost")
   */
  public InetAddress address = null;  

  
  /**
   * SNMP port
   */
  public int port          = 161;		// SNMP port
  
  
  /**
   * SNMP response timeouts
   */
  public int[] timeout     = DEFAULT_TIMEOUT;


  /**
   * UDP/MTU
   */
  public int mtu           = DEFAULT_MTU;

  
  /**
   * SNMP community string
   */
  public String community  = "public";


  /**
   * Construct SNMP peer with default settings.
   */
  public SnmpPeer() {
  }
  
  
  /**
   * Construct SNMP peer.
   *
   * @param name address.hostname() or anything representing enterprise
   * @param address
   * @param port
   * @param timeout
   * @param community
   */
  public SnmpPeer(String name, InetAddress address, int port, int[] timeout, String community) {
    // This constructor leaves mtu at 65536.
    this.name           = name;
    this.address        = address;
    this.port           = port;
    // The array is kept, not copied; its length is the number of sends per request and each entry
    // a wait in milliseconds.
    this.timeout        = timeout;
    this.community      = community;
  }

  
  /**
   * Construct SNMP peer.
   *
   * @param name address.hostname() or anything representing enterprise
   * @param address
   * @param community
   */
  public SnmpPeer(String name, InetAddress address, String community) {
    // Port, timeouts and MTU keep their defaults: 161, waits of 1000, 2000 and 2000 ms, and 65536
    // bytes.
    this.name     = name;
    this.address  = address;
    this.community= community;
  }
}

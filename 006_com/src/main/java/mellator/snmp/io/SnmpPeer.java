/*
 * Describes one SNMP agent for SnmpConnection: address, port, community, receive buffer size and
 * per-attempt timeouts. Public fields are read directly; unset ones keep port 161, community
 * "public", mtu 65536 and timeouts {1000, 2000, 2000}.
 */
package mellator.snmp.io;

import java.net.InetAddress;

public class SnmpPeer {
    public int[] DEFAULT_TIMEOUT = {1000, 2000, 2000};
    public int DEFAULT_MTU = 65536;

    public String name;
    /**
     * Agent address
     */
    public InetAddress address;
    /**
     * UDP port
     */
    public int port = 161;

    /**
     * Refers to the DEFAULT_TIMEOUT array itself; its length sets how many sends are tried.
     */
    public int[] timeout = DEFAULT_TIMEOUT;

    public int mtu = DEFAULT_MTU;

    public String community = "public";

    public SnmpPeer() {
    }
    
    public SnmpPeer(String name,
                    InetAddress address,
                    int port,
                    int[] timeout,
                    String community) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.community = community;
    }

    public SnmpPeer(String name,
                    InetAddress address,
                    String community) {
        this.name = name;
        this.address = address;
        this.community = community;
    }
}

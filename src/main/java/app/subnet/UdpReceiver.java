/*
 * Runs a named background thread that receives datagrams on a socket bound to a given port or a
 * system-chosen one. Each datagram is counted and passed to a PacketHandler. Both constructors
 * start the thread themselves. send2 is a separate one-shot sender.
 */
package app.subnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpReceiver extends Thread
{

/**
 *    member data
 */

  private DatagramSocket socket;
  private byte[] buffer;
  private int          packetCount;
  private PacketHandler handler;

/**
 *    packet handler
 */

public interface PacketHandler {

  void handlePacket(DatagramPacket packet);

}


/**
 *    sends one datagram from a new socket
 */
  public static void send2(byte[] buf, int len, InetAddress address, int port) throws java.io.IOException
  {
    // Each call opens a socket on any free port, and the finally block closes it even when send
    // throws.
    DatagramSocket ds = new DatagramSocket();
    DatagramPacket packet_trace = new DatagramPacket(buf, len, address, port);
    try
    {
      ds.send(packet_trace);
    }
    finally
    {
      ds.close();
    }
  }



  public UdpReceiver(PacketHandler ph, int port, int bufferSize) throws SocketException
  {

    super("UDP Socket");
    socket = new DatagramSocket( port );
    buffer = new byte[bufferSize];
    handler = ph;
    // The thread starts inside the constructor, so the handler may run before the constructor has
    // returned to its caller.
    start();

  }
  public UdpReceiver(PacketHandler ph, int bufferSize) throws SocketException
  {

    super("UDP Socket");
    socket = new DatagramSocket();
    buffer = new byte[bufferSize];
    handler = ph;
    start();

  }

/**
 *    Packet Counter Methods
 */

  public void resetPacketCount() { packetCount = 0; }
  public int  getPacketCount()   { return packetCount; }

/**
 *    Access Methods
 */

  public int getLocalPort() { return socket.getLocalPort(); }

  public InetAddress getLocalAddress() { return socket.getLocalAddress(); }

/**
 *    Thread Begins Here
 */

  public void run()
  {

    while ( true )
    {

      try
      {

        // Every packet wraps the same buffer, so a handler must copy the data before returning;
        // the next receive overwrites it.
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        packetCount++;
        handler.handlePacket(packet);

      }
      catch ( IOException e )
      {

        // An IOException is only printed and the loop goes on; run has no exit condition.
        e.printStackTrace();

      }

    }
  }
}

package belrivia.net.tcpip;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/** A UDP socket on an ephemeral local port whose receive thread hands every
 *  datagram to a UDPPacketHandler until requestStop is called.
 */
public class UDPSocket implements Runnable
{
	/** Receives the datagrams that arrive on a UDPSocket. */
	public interface UDPPacketHandler
	{
		public void addPacket(DatagramPacket packet);
	}

	private final DatagramSocket socket;
	private final UDPPacketHandler handler;
	private final int mtu;
	private volatile boolean stopRequested = false;

	public UDPSocket(UDPPacketHandler handler_, int mtu_) throws SocketException
	{
		handler = handler_;
		mtu = mtu_;
		socket = new DatagramSocket();
		Thread t = new Thread(this, "UDPSocket " + socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getLocalPort()
	{
		return socket.getLocalPort();
	}

	/** Stops the receive thread and closes the socket. */
	public void requestStop()
	{
		stopRequested = true;
		socket.close();
	}

	public void run()
	{
		while (!stopRequested) {
			DatagramPacket packet = new DatagramPacket(new byte[mtu], mtu);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				if (!stopRequested)
					e.printStackTrace();
				break;
			}
			handler.addPacket(packet);
		}
	}

	/** Sends one datagram (broadcast allowed) from a short-lived socket. */
	public static void send(byte[] data, int length, InetAddress address, int port) throws IOException
	{
		DatagramSocket s = new DatagramSocket();
		try {
			s.setBroadcast(true);
			s.send(new DatagramPacket(data, length, address, port));
		} finally {
			s.close();
		}
	}
}

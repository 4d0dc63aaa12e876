/*
 * Receives UDP datagrams on its own thread, counts them and hands each one to a PacketListener. A
 * static helper sends a single datagram from a throwaway socket. Each constructor binds its socket
 * and then starts the thread, and requestStop ends the loop at the next receive timeout.
 */
package app.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpReceiver extends Thread{
	/**
	 * Opens a fresh unbound socket for each call and closes it in finally, even when send throws.
	 */
	public static void send2(byte data[], int count, InetAddress addr, int port) throws IOException {
		DatagramSocket	s = new DatagramSocket();
		try {
			s.send(new DatagramPacket(data, count,addr, port));
		} finally {
			s.close();
		}
	}

	private DatagramSocket	socket;
	private int				packetCount;
	private byte[]			buffer;
	private int				timeout = 5000;
	private PacketListener	listener;
	private volatile boolean	stopRequested = false;

	public UdpReceiver( PacketListener listener, int port, int	bufferSize ) throws SocketException{
		super("UDP Socket");
		this.socket = new DatagramSocket(port);
		this.buffer = new byte[bufferSize];
		this.listener = listener;
		this.start();
	}
	public UdpReceiver( PacketListener listener,    int	bufferSize ) throws SocketException{
		super("UDP Socket");
		this.socket = new DatagramSocket();
		this.buffer = new byte[bufferSize];
		this.listener = listener;
		this.start();
	}
	public void resetPacketCount() {
		packetCount=0;
	}
	public int getPacketCount() {
		return packetCount;
	}
	public  int getLocalPort() {
		return socket.getLocalPort();
	}
	public  void requestStop() {
		stopRequested = true;
	}
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}
	public void run(){
		DatagramPacket	dp;
		while (!stopRequested)
			try {
				// The packet wraps the one shared buffer, so the next receive overwrites the bytes
				// the listener was given. A listener must copy any data it wants to keep.
				dp = new DatagramPacket(buffer,buffer.length);
				socket.setSoTimeout(timeout);
				socket.receive(dp);
				packetCount ++;
				listener.onPacket(dp);
			}catch (InterruptedIOException e){
				/* caused by a timeout */
				if (stopRequested){
					return;
				}
			}catch (IOException e){
				e.printStackTrace();
			}
	}
	public interface PacketListener{
		void onPacket(DatagramPacket	packet);
	}

}

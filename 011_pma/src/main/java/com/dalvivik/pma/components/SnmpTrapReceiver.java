/*
 * Receives SNMP trap datagrams on a UDP port and passes each one, decoded, to registered
 * observers. listen must be called first: it opens the socket and starts a thread whose run loop
 * blocks on receive and hands each packet to handlePacket. The running flag and the socket are
 * shared with stop, which ends the loop.
 */
package com.dalvivik.pma.components;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Observable;

import mellator.snmp.io.SnmpException;

public class SnmpTrapReceiver extends Observable implements Runnable {

  private DatagramSocket socket;

  /**
   * Only used as the initial value, since listen overwrites it before the socket is opened.
   */
  private int port = 49152;

  private Thread listenerThread = null;

  /**
   * Datagrams longer than this are truncated by receive, so only the first 65536 bytes reach the
   * decoder.
   */
  public int bufferSize = 65536;
  private boolean running = true;

  protected void listen(int p) throws IOException {
    port = p;
    running = true;
    System.out.println("Creating PpmSnmpTrap server socket: " + port);
    socket = new DatagramSocket(port);
    (new Thread(this)).start();
  }

  public void run() {
    while (running) {
      byte[] buffer = new byte[bufferSize];
      DatagramPacket packet = new DatagramPacket(buffer, bufferSize);

      try {
        socket.receive(packet);
        handlePacket(packet);
      }
      catch (IOException e) {
        System.out.println("Exception while listening for connections: " + e);
      }
    }
    System.out.println("Stopped PpmSnmpTrap");
  }

  protected void handlePacket(DatagramPacket p) {
    try {
      SnmpTrapDecoder decoder = new SnmpTrapDecoder();
      // Bounded by the packet length so the decoder sees only received bytes, not the unused tail
      // of the 65536-byte buffer.
      ByteArrayInputStream bis = new ByteArrayInputStream(p.getData(), 0, p.getLength());
      int byteCount = p.getLength();

      // Notify listeners of this received trap message
      decoder.setText(p.getAddress().getHostAddress());
      // A decode failure is only logged; execution continues and observers still receive the
      // decoder as far as it got.
      try {
        decoder.decode(bis);
      }
      catch (SnmpException e) {
        System.out.println("PpmSnmpTrap: caught Exception, terminating.");
      }

      // Observable only delivers to observers after setChanged, so without it notifyObservers
      // would do nothing.
      setChanged();
      notifyObservers(decoder);
    }
    catch (IOException e) {
      System.out.println("Exception while listening for connections: " + e);
    }
  }

  public void closeSocket() {
    if (socket != null) {
      socket.close();
    }
  }

  /**
   * Clearing the flag alone would not wake the thread blocked in receive; closing the socket makes
   * receive throw, after which the loop sees running is false and exits.
   */
  public void stop() {
    running = false;
    closeSocket();
  }
}

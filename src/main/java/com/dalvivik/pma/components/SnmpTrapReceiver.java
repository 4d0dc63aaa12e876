/*
 * Receives UDP datagrams on a port, decodes each one as an SNMP trap, and hands the decoder to
 * Observable listeners. start2 binds the socket and starts a thread on run, which loops receive
 * then handlePacket until stop clears running and closes the socket.
 */
package com.dalvivik.pma.components;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Observable;

import mellator.snmp.io.SnmpException;

/**
 * Description:  Listens on a UDP port for SNMP traps and notifies its
 * observers with each decoded trap.
 *
 *
 */
public class SnmpTrapReceiver extends Observable implements Runnable {
    private DatagramSocket socket;

    private int port = 49152;

    private Thread listenerThread = null;

    /**
     * Read on every loop pass, so a change applies from the next receive; a longer datagram is cut
     * to this size.
     */
    public int bufferSize = 65536;

    private boolean running = true;


    protected void start2(int p) throws IOException {

        this.port = p;
        running = true;
        System.out.println("Creating PpmSnmpTrap server socket: " + port);
        // The port is bound before the thread starts, so a port already in use throws here and no
        // listener runs.
        socket = new DatagramSocket(port);
        Thread t = new Thread(this);
        t.start();
    }

  
    public void run() {
        byte[] buffer;

        while (running) {
            buffer = new byte[bufferSize];
            DatagramPacket p = new DatagramPacket(buffer, bufferSize);
            try {
                socket.receive(p);
                handlePacket(p);
            } catch (IOException e) {
                // After stop closes the socket, the blocked receive fails here; running is already
                // false, so the loop then ends.
                System.out.println("Exception while listening for connections: " + e);
            }
        }
        System.out.println("Stopped PpmSnmpTrap");
    }


    protected void handlePacket(DatagramPacket p) {

        try {

            SnmpTrapDecoder snmp = new SnmpTrapDecoder();
            ByteArrayInputStream in = new ByteArrayInputStream(p.getData(), 0, p.getLength());
            p.getLength();
            snmp.setCommunity(p.getAddress().getHostAddress());
            try {
                snmp.parseTrap(in);
            } catch (SnmpException se) {
                System.out.println("PpmSnmpTrap: caught Exception, terminating.");
            }
            // Without setChanged, notifyObservers sends nothing.
            setChanged();
            notifyObservers(snmp);

        } catch (IOException e) {
            System.out.println("Exception while listening for connections: " + e);
        }
    }


    public void closeSocket() {
        if (socket != null) {
            socket.close();
        }
    }

    public void stop() {
        running = false;
        closeSocket();
    }
}

package com.dalvivik.pma.components;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;

import mellator.snmp.io.SnmpException;

/**
 * The SNMP trap listener of the status monitor: the trap receiver on the trap port, handing each
 * trap to its observers (SnmpPoller) as a decoded PpmTrap.
 */
public class PpmSnmpTrap extends SnmpTrapReceiver {

    public void init(int port) throws IOException {
        start2(port);
    }

    public void dispose() {
        stop();
    }

    protected void handlePacket(DatagramPacket p) {
        PpmTrap trap = new PpmTrap();
        try {
            trap.service(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
        } catch (IOException | SnmpException | RuntimeException e) {
            System.out.println("PpmSnmpTrap: bad trap from " + p.getAddress().getHostAddress() + ": " + e);
            return;
        }
        trap.setIpAddress(p.getAddress().getHostAddress());
        System.out.println("PpmSnmpTrap: trap from " + trap.getPrinterIpAdd()
                + (trap.isColdStart() ? " (cold start)" : " alert " + trap.getAlertCode()));
        setChanged();
        notifyObservers(trap);
    }
}

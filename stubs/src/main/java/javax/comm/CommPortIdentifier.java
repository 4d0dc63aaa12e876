// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): names the ports of this machine. They come from the system property
// javax.comm.ports ("NAME=devicefile[,...]"; names starting with LPT are parallel ports),
// else from the serial (/dev/ttyS*, /dev/ttyUSB*) and parallel (/dev/lp*) device files.
package javax.comm;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

  public static final int PORT_SERIAL = 1;
  public static final int PORT_PARALLEL = 2;

  private static Vector<CommPortIdentifier> ports = null;

  private final String name;
  final File device;
  private final int type;
  private String owner = null;

  private CommPortIdentifier(String name, File device, int type) {
    this.name = name;
    this.device = device;
    this.type = type;
  }

  private static synchronized Vector<CommPortIdentifier> ports() {
    if (ports == null) {
      ports = new Vector<CommPortIdentifier>();
      String list = System.getProperty("javax.comm.ports");
      if (list != null) {
        for (String p : list.split(",")) {
          int eq = p.indexOf('=');
          if (eq > 0) {
            String n = p.substring(0, eq).trim();
            ports.add(new CommPortIdentifier(n, new File(p.substring(eq + 1).trim()),
                n.toUpperCase().startsWith("LPT") ? PORT_PARALLEL : PORT_SERIAL));
          }
        }
      }
      else {
        File[] devs = new File("/dev").listFiles();
        if (devs != null) {
          Arrays.sort(devs);
          for (File f : devs) {
            String n = f.getName();
            if (n.matches("ttyS\\d+|ttyUSB\\d+") && f.canWrite())
              ports.add(new CommPortIdentifier(f.getPath(), f, PORT_SERIAL));
            else if (n.matches("lp\\d+") && f.canWrite())
              ports.add(new CommPortIdentifier(f.getPath(), f, PORT_PARALLEL));
          }
        }
      }
    }
    return ports;
  }

  public static Enumeration getPortIdentifiers() {
    return ports().elements();
  }

  public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
    for (CommPortIdentifier cpi : ports())
      if (cpi.name.equals(portName))
        return cpi;
    throw new NoSuchPortException("No port " + portName);
  }

  public String getName() {
    return name;
  }

  public int getPortType() {
    return type;
  }

  public String getCurrentOwner() {
    return owner;
  }

  /**
   * Opens the port for the owner; fails if another owner has it open.
   */
  public synchronized CommPort open(String appName, int timeout) throws PortInUseException {
    if (owner != null)
      throw new PortInUseException(owner);
    owner = appName;
    return type == PORT_PARALLEL ? (CommPort) new ParallelPort(this) : new SerialPort(this);
  }

  synchronized void release() {
    owner = null;
  }
}

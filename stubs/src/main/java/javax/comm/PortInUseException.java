// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): thrown when a port is already open by another owner.
package javax.comm;

public class PortInUseException extends Exception {

  public String currentOwner;

  public PortInUseException(String currentOwner) {
    super("Port currently owned by " + currentOwner);
    this.currentOwner = currentOwner;
  }
}

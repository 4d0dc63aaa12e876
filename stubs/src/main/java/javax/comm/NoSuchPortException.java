// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): thrown when no port has the requested name.
package javax.comm;

public class NoSuchPortException extends Exception {

  public NoSuchPortException(String message) {
    super(message);
  }
}

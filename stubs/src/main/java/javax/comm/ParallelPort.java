// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): a parallel (printer) port.
package javax.comm;

public class ParallelPort extends CommPort {

  ParallelPort(CommPortIdentifier identifier) {
    super(identifier);
  }
}

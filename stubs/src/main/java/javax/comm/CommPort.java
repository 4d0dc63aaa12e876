// Stand-in for the Java Communications API javax.comm (serial and parallel ports; no jar on
// Maven Central): an open port. Its streams read and write the port's device file.
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

  protected String name;
  protected CommPortIdentifier identifier;
  private InputStream in = null;
  private OutputStream out = null;

  CommPort(CommPortIdentifier identifier) {
    this.identifier = identifier;
    this.name = identifier.getName();
  }

  public String getName() {
    return name;
  }

  public InputStream getInputStream() throws IOException {
    if (in == null)
      in = new FileInputStream(identifier.device);
    return in;
  }

  public OutputStream getOutputStream() throws IOException {
    if (out == null)
      out = new FileOutputStream(identifier.device);
    return out;
  }

  public void close() {
    try {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
    }
    catch (IOException e) {
      // already closed
    }
    in = null;
    out = null;
    identifier.release();
  }
}

// Stand-in for edu.stanford.cs.ejalbert.BrowserLauncher (BrowserLauncher 1.x, not on Maven Central): hands on to java.awt.Desktop.
package edu.stanford.cs.ejalbert;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {

  /** Opens the URL in the system's default browser. */
  public static void openURL(String url) throws IOException {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      throw new IOException("No default browser to open " + url);
    }
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (URISyntaxException e) {
      throw new IOException(e.getMessage());
    }
  }
}

// Stand-in for a browser's applet host (the part of a browser or appletviewer that runs applets): gives an applet
// its page parameters and code base, calls init and start, and shows it in a window.
package standin.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Usage: AppletHost CODEBASE-URL APPLET-CLASS [name=value ...]
 * for example: AppletHost http://127.0.0.1:8080/ com.dalvivik.pma.applet.OpPanelApplet printerName=P1 ipAddress=127.0.0.1
 */
public class AppletHost implements AppletStub, AppletContext {

  private final URL codeBase;
  private final Map<String, String> parameters;
  private final Map<String, InputStream> streams = new HashMap<>();
  private Applet applet;
  private JFrame frame;
  private boolean active;

  public AppletHost(URL codeBase, Map<String, String> parameters) {
    this.codeBase = codeBase;
    this.parameters = parameters;
  }

  /** Creates the applet, gives it this host as its stub, calls init and start and shows it. */
  public Applet start(String className) throws Exception {
    applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    frame = new JFrame(className.substring(className.lastIndexOf('.') + 1));
    frame.getContentPane().add(applet, BorderLayout.CENTER);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        stop();
      }
    });
    applet.init();
    Dimension size = applet.getSize();
    applet.setPreferredSize(size.width > 0 && size.height > 0 ? size : new Dimension(640, 400));
    frame.pack();
    frame.setVisible(true);
    active = true;
    applet.start();
    return applet;
  }

  /** Calls stop and destroy and closes the window, as a browser does when the page is left. */
  public void stop() {
    if (active) {
      active = false;
      applet.stop();
      applet.destroy();
      frame.dispose();
    }
  }

  // AppletStub

  public boolean isActive() {
    return active;
  }

  public URL getDocumentBase() {
    return codeBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    if (frame != null) {
      frame.pack();
    }
  }

  // AppletContext

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return name.equals(parameters.get("name")) ? applet : null;
  }

  public Enumeration<Applet> getApplets() {
    Vector<Applet> v = new Vector<>();
    if (applet != null) {
      v.add(applet);
    }
    return v.elements();
  }

  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " in " + target);
  }

  public void showStatus(String status) {
    if (frame != null) {
      frame.setTitle(status);
    }
  }

  public void setStream(String key, InputStream stream) {
    if (stream == null) {
      streams.remove(key);
    } else {
      streams.put(key, stream);
    }
  }

  public InputStream getStream(String key) {
    return streams.get(key);
  }

  public Iterator<String> getStreamKeys() {
    return Collections.unmodifiableSet(streams.keySet()).iterator();
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("Usage: AppletHost CODEBASE-URL APPLET-CLASS [name=value ...]");
      System.exit(2);
    }
    Map<String, String> params = new HashMap<>();
    for (int i = 2; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0) {
        params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      }
    }
    new AppletHost(new URL(args[0]), params).start(args[1]);
  }
}

// Stand-in for a browser's applet host (the part of a browser or appletviewer that runs applets): fetches the page,
// loads the applet it names from the page's archive, gives it its page parameters and code base, calls init and
// start, and shows it in a window.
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
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Usage: AppletHost PAGE-URL [COOKIE]
 * for example: AppletHost 'http://127.0.0.1:8080/opPanel?id=P1&addr=127.0.0.1' JSESSIONID=node0abc.node0
 * The cookie is that of a logged-in session, sent with the page request as a browser sends it.
 */
public class AppletHost implements AppletStub, AppletContext {

  private static final Pattern PARAM = Pattern.compile("<PARAM NAME\\s*=\\s*\"?(\\w+)\"?\\s+VALUE\\s*=\\s*\"([^\"]*)\"",
      Pattern.CASE_INSENSITIVE);
  private final URL documentBase;
  private final URL codeBase;
  private final Map<String, String> parameters;
  private final Map<String, InputStream> streams = new HashMap<>();
  private URLClassLoader loader;
  private Applet applet;
  private JFrame frame;
  private boolean active;

  /** The page's address and its parameters; its ARCHIVE, relative to the page's folder, holds the applet. */
  public AppletHost(URL documentBase, Map<String, String> parameters) throws java.net.MalformedURLException {
    this.documentBase = documentBase;
    this.codeBase = new URL(documentBase, ".");
    this.parameters = parameters;
  }

  /** Loads the applet from the archive, gives it this host as its stub, calls init and start and shows it. */
  public Applet start(String className) throws Exception {
    loader = new URLClassLoader(new URL[] {new URL(codeBase, parameters.get("ARCHIVE"))},
        ClassLoader.getPlatformClassLoader());
    applet = (Applet) loader.loadClass(className).getDeclaredConstructor().newInstance();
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
      try {
        loader.close();
      } catch (java.io.IOException e) {
        System.err.println(e);
      }
    }
  }

  // AppletStub

  public boolean isActive() {
    return active;
  }

  public URL getDocumentBase() {
    return documentBase;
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
    if (args.length < 1) {
      System.err.println("Usage: AppletHost PAGE-URL [COOKIE]");
      System.exit(2);
    }
    URL page = new URL(args[0]);
    URLConnection c = page.openConnection();
    if (args.length > 1) {
      c.setRequestProperty("Cookie", args[1]);
    }
    Map<String, String> params = new HashMap<>();
    Matcher m = PARAM.matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (m.find()) {
      params.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
          .replace("&#39;", "'").replace("&amp;", "&"));
    }
    String code = params.get("CODE");
    if (code == null) {
      System.err.println("No applet on " + page + " (log in and pass the session cookie)");
      System.exit(1);
    }
    new AppletHost(page, params).start(code.replaceAll("\\.class$", "").replace('/', '.'));
  }
}

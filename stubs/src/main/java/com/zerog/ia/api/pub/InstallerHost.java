// Stand-in for the installer runtime that loads custom code actions and panels (not on Maven Central):
// keeps the installer variables, gives each action its uninstall log and shows the panels with a Next button.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Usage: InstallerHost install|uninstall [NAME=value ...] class ...
 * install runs the actions and shows the panels in the order given; uninstall runs the actions' uninstall in
 * reverse order, reading the logs that install kept in $USER_INSTALL_DIR$/UninstallerData.
 */
public class InstallerHost {

  private final Map<String, Object> variables = new TreeMap<>();
  private final Button next = new Button("Next");
  private final BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(1);
  private Frame frame;

  public InstallerHost() {
    next.addActionListener(e -> answers.offer(Boolean.TRUE));
  }

  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }

  public String substitute(String text) {
    return InstallerProxy.substitute(variables, text);
  }

  public void install(CustomCodeAction action) throws InstallException {
    InstallerProxy proxy = new InstallerProxy(variables);
    action.install(proxy);
    if (proxy.log.size() > 0) {
      try {
        File f = logFile(action);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), proxy.log.toByteArray());
      } catch (IOException e) {
        throw new InstallException("Cannot keep the uninstall log: " + e.getMessage());
      }
    }
  }

  public void uninstall(CustomCodeAction action) throws InstallException {
    File f = logFile(action);
    byte[] log = new byte[0];
    try {
      if (f.isFile()) {
        log = Files.readAllBytes(f.toPath());
      }
    } catch (IOException e) {
      throw new InstallException("Cannot read the uninstall log: " + e.getMessage());
    }
    action.uninstall(new UninstallerProxy(log));
  }

  /** Shows the panel if its setupUI asks for it; returns whether it is shown. */
  public boolean display(CustomCodePanel panel) {
    if (!panel.setupUI(new CustomCodePanelProxy(variables))) {
      return false;
    }
    close();
    answers.clear();
    frame = new Frame(panel.getTitle());
    frame.add(panel, BorderLayout.CENTER);
    Panel buttons = new Panel();
    buttons.add(next);
    frame.add(buttons, BorderLayout.SOUTH);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        answers.offer(Boolean.FALSE);
      }
    });
    panel.nextButton = next;
    next.setEnabled(true);
    frame.setSize(640, 400);
    frame.setVisible(true);
    panel.panelIsDisplayed();
    return true;
  }

  public boolean isNextEnabled() {
    return next.isEnabled();
  }

  /** Waits for Next (true) or the window being closed (false). */
  boolean waitForNext() throws InterruptedException {
    return answers.take();
  }

  public void close() {
    if (frame != null) {
      frame.dispose();
      frame = null;
    }
  }

  private File logFile(CustomCodeAction action) {
    String dir = substitute("$USER_INSTALL_DIR$");
    return new File(new File(dir.isEmpty() ? "." : dir, "UninstallerData"), action.getClass().getName() + ".log");
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2 || !(args[0].equals("install") || args[0].equals("uninstall"))) {
      System.err.println("Usage: InstallerHost install|uninstall [NAME=value ...] class ...");
      System.exit(2);
    }
    boolean install = args[0].equals("install");
    InstallerHost host = new InstallerHost();
    List<String> classes = new ArrayList<>();
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0) {
        host.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
      } else {
        classes.add(args[i]);
      }
    }
    if (!install) {
      Collections.reverse(classes);
    }
    int rc = 0;
    for (String name : classes) {
      Object o = Class.forName(name).getDeclaredConstructor().newInstance();
      if (o instanceof CustomCodeAction) {
        CustomCodeAction a = (CustomCodeAction) o;
        System.out.println((install ? "install   " : "uninstall ") + name + " "
            + (install ? a.getInstallStatusMessage() : a.getUninstallStatusMessage()));
        if (install) {
          host.install(a);
        } else {
          host.uninstall(a);
        }
      } else if (install && o instanceof CustomCodePanel) {
        CustomCodePanel p = (CustomCodePanel) o;
        if (host.display(p)) {
          System.out.println("panel     " + name + " \"" + p.getTitle() + "\" Next "
              + (host.isNextEnabled() ? "enabled" : "disabled"));
          boolean ok = host.waitForNext();
          host.close();
          if (!ok) {
            System.out.println("Installation stopped at \"" + p.getTitle() + "\"");
            rc = 1;
            break;
          }
        } else {
          System.out.println("panel     " + name + " not shown");
        }
      }
    }
    for (Map.Entry<String, Object> e : host.variables.entrySet()) {
      System.out.println(e.getKey() + "=" + e.getValue());
    }
    System.exit(rc);
  }
}

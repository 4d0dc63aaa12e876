package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GpioConfigFrameTest {

  /** Yes at the save prompt, then a cancelled file chooser: the caller is stopped and the changes stay. */
  @Test
  void cancelledSaveAtPromptStopsTheCaller() throws Exception {
    GpioConfigFrame[] f = new GpioConfigFrame[1];
    SwingUtilities.invokeAndWait(() -> f[0] = new GpioConfigFrame());
    ((MappingTable) f[0].table.getModel()).addRow(new Mapping("m1", new GpioEvent("Printer Online", GpioEvent.PSA_ONLINE), new BeepAction()));
    f[0].setModified(true);
    Thread answer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing()) {
            JOptionPane pane = findPane((Dialog) w);
            // Yes to the prompt; the file chooser is closed
            EventQueue.invokeLater(() -> {
              if (pane != null) {
                pane.setValue(JOptionPane.YES_OPTION);
              } else {
                w.setVisible(false);
              }
            });
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    answer.setDaemon(true);
    answer.start();
    int[] ret = new int[1];
    try {
      SwingUtilities.invokeAndWait(() -> ret[0] = f[0].confirmDiscardChanges());
    } finally {
      answer.interrupt();
    }
    assertEquals(JOptionPane.CANCEL_OPTION, ret[0]);
    assertTrue(f[0].getTitle().endsWith("*")); // still modified
    SwingUtilities.invokeAndWait(f[0]::dispose);
  }

  /** The upload, run off the event thread as the Upload action runs it, asks about unsaved changes on the event thread. */
  @Test
  void uploadPromptsOnTheEventThread() throws Exception {
    boolean[] onEventThread = new boolean[1];
    GpioConfigFrame[] f = new GpioConfigFrame[1];
    SwingUtilities.invokeAndWait(() -> f[0] = new GpioConfigFrame() {
      protected int confirmDiscardChanges() {
        onEventThread[0] = SwingUtilities.isEventDispatchThread();
        return JOptionPane.CANCEL_OPTION;
      }
    });
    Thread upload = new Thread(f[0]::uploadFromPrinter);
    upload.start();
    upload.join();
    assertTrue(onEventThread[0], "the unsaved-changes prompt ran off the event thread");
    SwingUtilities.invokeAndWait(f[0]::dispose);
  }

  private static JOptionPane findPane(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JOptionPane) {
        return (JOptionPane) child;
      }
      if (child instanceof Container && findPane((Container) child) != null) {
        return findPane((Container) child);
      }
    }
    return null;
  }
}

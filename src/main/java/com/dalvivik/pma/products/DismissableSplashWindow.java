package com.dalvivik.pma.products;

import com.dalvivik.pma.gui.WindowLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Class DismissableSplashWindow provides a quick informational window to the
 * computer screen that dismisses itself after a delay or immediately upon any
 * mouse click into it or the Escape or Enter key.
 *
 * Extends {@link javax.swing.JWindow JWindow}.
 */
public class DismissableSplashWindow extends JWindow {

    final int displayMillis = 15000;

    MouseListener mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent evt) {
            setVisible(false);
            dispose();
            // Consuming the press keeps the click from reaching components behind the window.
            evt.consume();
        }
    };

    KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
            // Only Escape and Enter dismiss; every key is consumed either way.
            if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE) ||
                (evt.getKeyCode() == KeyEvent.VK_ENTER)) {
                setVisible(false);
                dispose();
            }
            evt.consume();
        }
    };

    public DismissableSplashWindow(Frame parent, ProductBase product) {

        super(parent);

        // first build the splash window
        Container contentPane = getContentPane();
        ImageIcon iconImage = new ImageIcon(Toolkit.
                getDefaultToolkit().getImage(getClass().
                getResource(product.getSplashPath())));
        contentPane.add(new JLabel(iconImage), BorderLayout.NORTH);

        JTextArea msg = new JTextArea();
        contentPane.add(msg, BorderLayout.SOUTH);
        msg.setForeground(Color.white);
        msg.setBackground(Color.black);
        msg.setFont(new Font("Dialog", Font.BOLD, 13));
        msg.setEditable(false);

        String[] labels = product.getInfoLines();
        msg.append("\n");
        for (int i = 0; i < labels.length; i++) {
            // Null info lines are skipped, so products may fill only some entries.
            if (labels[i] != null) {
                msg.append("   " + labels[i] + "\n");
            }
        }

        pack();

        // Centers on the parent when there is one, otherwise on the screen.
        if (parent != null) {
            WindowLocator.centerOnFrame(parent, this);
        } else {
            WindowLocator.centerOnScreen(this);
        }

        addKeyListener(keyListener);
        addMouseListener(mouseListener);
        // The listeners are added to the text area too, since it receives its own events rather
        // than the window's.
        msg.addKeyListener(keyListener);
        msg.addMouseListener(mouseListener);

        // setup for the waiting thread
        final Runnable closerRunner = new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            };
        };

        // waits for the display time, then closes the window on the event thread.
        Runnable waitRunner = new Runnable() {
            public void run() {
                try {
                    // this represents some delay
                    Thread.sleep(displayMillis);
                    // Now close the window
                    SwingUtilities.invokeAndWait(closerRunner);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // launch everything from the constructor.
        Thread splashThread = new Thread(waitRunner, "SplashThread");
        // The auto-close runs even after a manual dismiss; dispose on a disposed window does
        // nothing.
        splashThread.start();
    }
}

package com.dalvivik.pma.products;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Class TimedSplashWindow provides a quick informational splash window
 * centered on the computer screen, which closes itself after a delay.
 *
 * Extends {@link javax.swing.JWindow JWindow}.
 */
public class TimedSplashWindow extends JWindow {

	public TimedSplashWindow(Frame parent, ProductInfo product) {
		super(parent);
    	// first display the splash window
    	ImageIcon iconImage = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(product.getImagePath())));
    	getContentPane().add(new JLabel(iconImage), BorderLayout.NORTH);
    	JTextArea msg = new JTextArea();
    	getContentPane().add(msg, BorderLayout.SOUTH);
    	msg.setForeground(Color.white);
    	msg.setBackground(Color.black);
    	msg.setFont(new Font("Dialog", Font.BOLD, 13));
		String[] labels = product.getInfoLines();
		msg.append("\n");
		for (int i = 0; i < labels.length; i++) {
			msg.append("   " + labels[i] + "\n");
		}
		pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle win = getBounds();
        // Centers on the screen, e.g. a 400x300 window on a 1280x1024 screen is placed at (440,
        // 362).
        setLocation((screenSize.width - win.width) / 2, (screenSize.height - win.height) / 2);
		addMouseListener(new TimedSplashClickListener(this));
		setVisible(true);

	    // closes the splash window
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
					// Closes after 15 s unless dismissed earlier; calling dispose again is
					// harmless.
					Thread.sleep(displayMillis);
	    		    // The window is hidden on the event thread because Swing components must be
	    		    // touched there.
	    		    SwingUtilities.invokeAndWait(closerRunner);
	    		}
				catch (Exception e) {
	    		    e.printStackTrace();
				}
	    	}
    	};
    	// launch everything from the constructor.
    	Thread splashThread = new Thread(waitRunner, "SplashThread");
	    splashThread.start();
	}

	final int displayMillis = 15000;
	int unusedInt1, unusedInt2, unusedInt3, unusedInt4;
}

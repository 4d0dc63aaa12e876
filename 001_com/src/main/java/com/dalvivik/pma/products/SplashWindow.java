/*
 * Shows a splash window for a ProductModel at once. The image named by the model's getVersion goes
 * on top, and the model's product name lines appear as white-on-black text below, with the window
 * centred on the screen. A mouse press closes it early. Otherwise a background thread sleeps
 * displayMillis (15 seconds), then hides and disposes it on the event dispatch thread.
 */
package com.dalvivik.pma.products;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashWindow extends JWindow {

    int marginX, marginY, textWidth, textHeight;
    final int displayMillis = 15000;
    
    public SplashWindow(Frame parent, ProductModel model) {
	super(parent);

	ImageIcon image = 
	    new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(model.getVersion())));
	JLabel label = new JLabel(image);
	getContentPane().add(label, BorderLayout.NORTH);
	JTextArea text = new JTextArea();
	getContentPane().add(text, BorderLayout.SOUTH);
	text.setForeground(Color.white);
	text.setBackground(Color.black);
	text.setFont(new Font("Dialog", Font.BOLD, 13));
		
	String[] info = model.getProductNames();
	text.append("\n");
	// There is no null check here, so a null entry prints as the text "null".
	for(int i = 0; i < info.length; i++) 
	    text.append("   " + info[i] + "\n");

	pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Rectangle labelRect = getBounds();
	// Centres the window by halving the leftover space; a 400×300 window on a 1024×768 screen goes
	// to (312, 234).
	setLocation(
	    (screenSize.width  - labelRect.width )/2, 
	    (screenSize.height - labelRect.height)/2);

	// Let the user click to dismiss.
	addMouseListener
	    (new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
		    setVisible(false);
		    dispose();
		}
	    });
        
	final Runnable hideAction = 
	    new Runnable() {
		public void run() {setVisible(false); dispose();}
	    };
	// Hide it after displayMillis milliseconds.
	Runnable waitRunner = 
	    new Runnable() {
		public void run() {
		    try {
			Thread.sleep(displayMillis);
			SwingUtilities.invokeAndWait(hideAction);
		    } catch(Exception e) {
			e.printStackTrace();
		    }
		}
	    };
		
	setVisible(true);
	new Thread(waitRunner, "SplashThread").start();
    }
}

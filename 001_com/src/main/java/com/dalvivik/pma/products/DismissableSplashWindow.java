/*
 * Builds an undecorated splash window from a product node, with the splash image on top and the
 * node's non-null info lines as white-on-black text below. It is sized by pack, then placed over
 * the parent frame, or centred on screen when the parent is null. The constructor does not show
 * the window, so the caller must make it visible. It closes on any mouse press, on Escape or
 * Enter, or after displayMillis (15 seconds), when a background thread hands the hide step to the
 * event dispatch thread.
 */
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

public class DismissableSplashWindow extends JWindow {
    final int displayMillis = 15000;
    
    public DismissableSplashWindow(Frame parent, ProductNode productInfo) {
        super(parent);
        Container contentPane = getContentPane();

        ImageIcon image = 
            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(productInfo.getSplashPath())));
        JLabel imageLabel = new JLabel(image);
        contentPane.add(imageLabel, BorderLayout.NORTH);
        JTextArea text = new JTextArea();
        contentPane.add(text, BorderLayout.SOUTH);
        text.setForeground(Color.white);
        text.setBackground(Color.black);
        text.setFont(new Font("Dialog", Font.BOLD, 13));
	text.setEditable(false);
		
        String[] info = productInfo.getInfoLines();
        text.append("\n");
        // Null slots are skipped, so a node that fills only its first two info lines shows two
        // text lines.
        for(int i = 0; i < info.length; i++) {
            if (info[i] != null)
                text.append("   " + info[i] + "\n");
        }

        // pack must run first so that the window has its final size before it is positioned.
        pack();
        if (parent != null)
            WindowLocator.positionOver(parent, this);
        else
            WindowLocator.centerOnScreen(this);

        // Let the user click or press Escape/Enter to dismiss.
        addKeyListener(keyListener);
        addMouseListener(mouseListener);

        // The same listeners also go on the text area, because it covers the lower part of the
        // window and receives clicks and keys there itself.
        text.addKeyListener(keyListener);
        text.addMouseListener(mouseListener);
        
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
		
        new Thread(waitRunner, "SplashThread").start();
    }

    /**
     * Field initializers run before the constructor body, so both listener fields are already set
     * when the constructor registers them. Every key press is consumed, but only Escape and Enter
     * close the window.
     */
    KeyListener keyListener =
	new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
		    if ( (e.getKeyCode() ==KeyEvent.VK_ESCAPE) 
			 || (e.getKeyCode() == KeyEvent.VK_ENTER) ){
			setVisible(false);
			dispose();
		    }
		    e.consume();
		}	
		
	    };

    MouseListener mouseListener = 
	new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
		    setVisible(false);
		    dispose();
		    e.consume();
		}
	    };
}

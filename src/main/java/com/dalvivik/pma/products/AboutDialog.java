/*
 * Modal about box that loads the model's image and waits for it to load fully. It then paints the
 * image with the product name lines drawn in white over its lower right. The constructor works out
 * the text position once, and paint reuses it.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.gui.WindowLocator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
 * About box implementation for Pma.
 */
public class AboutDialog extends JDialog {
	Image splashImage;
	String[] lines;
	Font font;
	int textX, textY, lineCount, lineHeight, 
		width, height;
        
	/**
	 * AboutDialog constructor.
	 * @param parent GUI parent for this dialog.
	 * @param model - Product Model object with information. 
	 */
	public AboutDialog(Frame parent, ProductModel model) {
        MediaTracker tracker = new MediaTracker(this);
		
        splashImage =
		    Toolkit.getDefaultToolkit()
			.getImage(getClass().getResource(model.getVersion()));
		
		// The wait makes the image fully loaded before the dialog is shown; an interruption is
		// ignored and just ends the wait.
		tracker.addImage(splashImage, 0);
		try {
			tracker.waitForID(0);
		} catch(InterruptedException ie) {
		}
		width = 420;
		height = 300;
		setSize(width, height);
		WindowLocator.positionOver(parent, this);
		lines = model.getProductNames();
		lineCount = lines.length;
		font = new Font("Dialog", Font.BOLD, 13);
		FontMetrics fmetrics = getFontMetrics(font);
		int longestWidth=0;
		for(int i = 0; i < lineCount; i++) {
			if(fmetrics.stringWidth(lines[i]) > longestWidth)
				longestWidth = fmetrics.stringWidth(lines[i]);
		}
		lineHeight = fmetrics.getAscent() + fmetrics.getDescent();
		// Right-aligns the text block with a 10-pixel margin and stacks it against the bottom.
		// With 5 lines of height 16 and a widest line of 200, textX is 210 and textY is 220,
		// giving baselines from 220 to 284.
		textX = width - longestWidth - 10;
		textY = height - lineCount*lineHeight;
		
		// The dialog is made modal and shown last, so the constructor does not return until the
		// dialog is closed.
		setModal(true);
		setVisible(true);
	}
	@Override
	public void paint(Graphics g) {
        if(splashImage != null) {
			g.drawImage(splashImage, 0, 15, this);
			g.setFont(font);
			g.setColor(Color.white);
			for(int i = 0; i < lineCount; i++) {
				g.drawString(lines[i], textX, textY + i*lineHeight);
			}
		}
	}
}

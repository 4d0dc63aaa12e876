/*
 * Shows a modal dialog with a product's image and its info lines drawn in white bold text near the
 * bottom-right corner. The constructor loads the image and waits for it, sizes and centres the
 * window, and works out the text position from font metrics. paint then uses those stored fields.
 * Because the dialog is modal, the constructor does not return until the dialog is closed.
 */
package com.dalvivik.pma.products;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.JDialog;

import com.dalvivik.pma.layout.WindowLayout;

public class ImageMessageDialog extends JDialog {
    Image image;

    String[] lines;

    Font font;

    int textX, textY, lineHeight, lineCount;

    final static int WIDTH = 420;

    final static int HEIGHT = 300;

    /**
     * Constructor
     */
    public ImageMessageDialog(Frame parent, ProductInfo product) {
        super();

        MediaTracker tracker = new MediaTracker(this);

        image = Toolkit.getDefaultToolkit().getImage(getClass()
                .getResource(product.getImagePath()));
        tracker.addImage(image, 0);
        try {
            // Blocks until the image has loaded so the first paint has it; an interrupt is ignored
            // and the dialog still opens.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }

        setSize(WIDTH, HEIGHT);
        WindowLayout.centerOn(parent, this);

        lines = product.getInfoLines();
        lineCount = lines.length;
        font = new Font("Dialog", Font.BOLD, 13);
        FontMetrics metrics = getFontMetrics(font);
        int textWidth = 0;
        for (int i = 0; i < lineCount; i++) {
            if (metrics.stringWidth(lines[i]) > textWidth) {
                textWidth = metrics.stringWidth(lines[i]);
            }
        }
        lineHeight = metrics.getAscent() + metrics.getDescent();
        // Right-aligns the widest line with a 10-pixel margin, e.g. widest 200 gives textX = 420 -
        // 200 - 10 = 210.
        textX = WIDTH - textWidth - 10;
        // Baseline of the first line, e.g. 4 lines of height 16 give 300 - 64 = 236.
        textY = HEIGHT - lineCount * lineHeight;

        setModal(true);
        // Every field paint reads must already be set here, since this call blocks until the
        // dialog closes.
        setVisible(true);
    }

    public void paint(Graphics g) {
        // Text is drawn only when an image exists, so no image means an empty dialog.
        if (image != null) {
            g.drawImage(image, 0, 15, this);
            g.setFont(font);
            g.setColor(Color.white);
            for (int i = 0; i < lineCount; i++) {
                g.drawString(lines[i], textX, textY + i * lineHeight);
            }
        }
    }
}

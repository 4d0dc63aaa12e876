/*
 * Builds the viewer window from absolute bounds: a top row with two zoom buttons and a message
 * drop-down, and a white drawing panel below it. The drawing panel and the message list are
 * static, so other viewer classes can add panels to the one and report errors into the other. Both
 * are created before the parser runs, and the panel width is read from PglvCoordinates only after
 * it.
 */
package com.dalvivik.pma.viewer;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PGLViewer extends JFrame {

    ProductFrame parent = null;

    public static JPanel mainPanel;

    public static JComboBox sysMsgs;

    private JButton zoomInB, zoomOutB;

    private Box zoomBox;

    /**
     * Clicking either button puts that button's label at the top of the message list and selects
     * it.
     */
    ActionListener al = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final String name = ((JButton) e.getSource()).getText();
            sysMsgs.insertItemAt(name, 0);
            sysMsgs.setSelectedIndex(0);
        }
    };

    public PGLViewer(final ProductFrame parent) {

        final String inputfilename = "T5208HazMat.pgl";
        final int height = 9999;

        // main frame holder
        final Container cp = this.getContentPane();
        // With no layout manager, each component appears only where its setBounds call places it.
        cp.setLayout(null);

        // main PGL display area
        mainPanel = new JPanel();

        zoomInB = new JButton("Zoom In");
        zoomOutB = new JButton("Zoom Out");
        zoomInB.addActionListener(this.al);
        zoomOutB.addActionListener(this.al);
        zoomBox = Box.createHorizontalBox();
        zoomBox.add(this.zoomInB);
        zoomBox.add(Box.createHorizontalStrut(3));
        zoomBox.add(this.zoomOutB);
        zoomBox.setBounds(0, 0, 180, 25);

        // status/system message area
        sysMsgs = new JComboBox();
        sysMsgs.setBackground(new Color(200, 250, 200));
        // Starts at x 180, where the 180-pixel zoom box ends, so the top row is 752 pixels wide.
        sysMsgs.setBounds(180, 0, 572, 25);

        mainPanel.setBackground(Color.white);
        new PglvParser(inputfilename, height);

        // Sits at y 27, just under the 25-pixel top row; its width is the stored width plus 300,
        // plus 1.
        mainPanel.setBounds(0, 27, PglvCoordinates.getWidth() + 1, height);
        cp.add(zoomBox);
        cp.add(sysMsgs);
        cp.add(mainPanel);
        this.pack();

        this.setSize(800, 600);

        final Dimension frameSize = this.getSize();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 800 by 600 frame; on a 1920 by 1080 screen it lands at 560, 240.
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        this.setVisible(true);
        System.out.println("PGLViewer started");
    }

}

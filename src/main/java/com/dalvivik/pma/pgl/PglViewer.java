/*
 * Opens an 800 by 600 window, centered on the screen, that shows a parsed page. The window holds a
 * toolbar with two zoom buttons, a combo box and a white page panel, all placed by hand with
 * setBounds. Before parsing, the constructor publishes its panel and combo through static fields
 * of render.PglViewer, and PglParser, built with a fixed file name and page height, draws through
 * those fields, so the assignments must come before the parser. A zoom button click inserts that
 * button's label at the top of the combo and selects it.
 */
package com.dalvivik.pma.pgl;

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

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.render.PglParser;
import com.dalvivik.pma.render.UnitScale;

public class PglViewer extends JFrame {
	ProductFrame parent = null;
	/**
	 * Static, so opening a second viewer replaces the references held for the first one.
	 */
	public static JPanel pagePanel;
	public static JComboBox fileCombo;

	private JButton zoomInButton;
	private JButton zoomOutButton;

	private Box toolBar;

	ActionListener zoomListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			String arg = ((JButton) event.getSource()).getText();

			// Each click adds another entry at index 0, so the combo grows by one entry per click.
			fileCombo.insertItemAt(arg, 0);
			fileCombo.setSelectedIndex(0);
		}
	};

	public PglViewer(ProductFrame parentFrame) {
		String filename = "T5208HazMat.pgl";

		Container content = getContentPane();
		// With no layout manager, every child needs explicit bounds, which the setBounds calls
		// below supply.
		content.setLayout(null); // Manual layout

		final int pageHeight = 9999;
		pagePanel = new JPanel();
		zoomInButton = new JButton("Zoom In");
		zoomOutButton = new JButton("Zoom Out");
		zoomInButton.addActionListener(zoomListener);
		zoomOutButton.addActionListener(zoomListener);
		toolBar = Box.createHorizontalBox();
		toolBar.add(zoomInButton);
		toolBar.add(Box.createHorizontalStrut(3));
		toolBar.add(zoomOutButton);
		toolBar.setBounds(0, 0, 180, 25);
		fileCombo = new JComboBox();
		fileCombo.setBackground(new Color(200, 250, 200));
		fileCombo.setBounds(180, 0, 572, 25);
		pagePanel.setBackground(Color.white);
		// the parsers draw into render.PglViewer's static panel and combo: hand them this frame's
		com.dalvivik.pma.render.PglViewer.canvasPanel = pagePanel;
		com.dalvivik.pma.render.PglViewer.itemCombo = fileCombo;
		new PglParser(filename, pageHeight);

		// The panel starts at y 27, just below the 25-pixel toolbar row. Its width is the vertical
		// resolution from UnitScale plus one, and its height is the same pageHeight given to the
		// parser.
		pagePanel.setBounds(0, 0 + 27, UnitScale.getVerticalResolution() + 1, pageHeight);
		content.add(toolBar);
		content.add(fileCombo);
		content.add(pagePanel);
		pack();
		// Setting the size after pack fixes the window at 800 by 600, whatever size pack chose.
		setSize(800, 600);
		Dimension frameSize = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window on the screen; on a 1920 by 1080 screen it lands at (560, 240).
		setLocation(((screenSize.width - frameSize.width) / 2), ((screenSize.height - frameSize.height) / 2));
		setVisible(true);
		System.out.println("PGLViewer started");
	}

}

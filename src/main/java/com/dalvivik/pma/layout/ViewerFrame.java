/*
 * Builds the viewer window with absolute positioning. It holds a zoom toolbar, a combo box that
 * parsers and Units use as a message log by inserting at index 0, and a white preview panel that
 * parsed regions are added to.
 */
package com.dalvivik.pma.layout;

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

public class ViewerFrame extends JFrame 
{
	ProductFrame parent = null;
	public static JPanel previewPanel;
	public static JComboBox pageSelector;
	
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private	Box 		toolbar;
	
	public ViewerFrame( ProductFrame p ) 
	{
		String fName = "T5208HazMat.pgl";
		int hpixel = 9999;
		
	  Container contentPane = getContentPane();
	  contentPane.setLayout(null);

	  previewPanel = new JPanel();

		// Create the Zoom In and Zoom Out buttons
		zoomInButton = new JButton("Zoom In");
	  zoomOutButton = new JButton("Zoom Out");
		zoomInButton.addActionListener(zoomListener);
		zoomOutButton.addActionListener(zoomListener);
		
		// Create the toolbar.
		toolbar = Box.createHorizontalBox();
		
		toolbar.add(zoomInButton);
		toolbar.add(Box.createHorizontalStrut(3));
		toolbar.add(zoomOutButton);
		// adjust jcombo with zoom in height 25
		toolbar.setBounds(0,0,180,25);
		
		// Both static components exist before the CommandParser call, because parsing writes
		// regions and messages into them.
		pageSelector = new JComboBox();
		pageSelector.setBackground(new Color(200,250,200));
		pageSelector.setBounds(180,0,572,25);
		
		previewPanel.setBackground(Color.white);
		// Parsing runs to the end of input inside this constructor. It first passes hpixel to
		// Units.setDpi, which also reads the screen resolution. The panel width then comes from
		// Units.getPageWidth, which is orientation plus 300.
		new CommandParser(fName,hpixel);
		previewPanel.setBounds(0,27,Units.getPageWidth()+1,hpixel);
		
		contentPane.add(toolbar);
		contentPane.add(pageSelector);
		contentPane.add(previewPanel);

		pack();
    setSize(800,600);
    Dimension appletSize = this.getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the window: on a 1920 by 1080 screen, x is 560 and y is 240.
    int x = (screenSize.width - appletSize.width)/2;
    int y = (screenSize.height - appletSize.height)/2;
    setLocation(x, y);
    setVisible(true);
		
		System.out.println( "PGLViewer started" );
	}

  /**
   * This field is set before the constructor body runs, so it exists when the buttons register it.
   * A click only logs the button label at the top of the selector.
   */
  ActionListener zoomListener = new ActionListener() 
  {
  	public void actionPerformed(ActionEvent e) {
  		JButton b = (JButton)e.getSource();
  		String newValue = b.getText();
  		pageSelector.insertItemAt(newValue,0);
    	pageSelector.setSelectedIndex(0);
  	}
  };
	
}

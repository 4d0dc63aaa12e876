/*
 * Opens an 800 by 600 window centred on the screen, with a zoom button bar and a message combo box
 * along the top and a white canvas below, and fills the canvas by parsing a fixed file while the
 * window is being built.
 */
package com.dalvivik.pma.render;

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

public class PglViewer extends JFrame
{
	ProductFrame parent = null;
	
	public static JPanel canvasPanel;
	public static JComboBox itemCombo;
	
    private JButton zoomInButton;
    private JButton zoomOutButton;
	private Box zoomToolbar;

    /**
     * Both buttons only put their own label at the top of the combo box and select it.
     */
    ActionListener zoomListener = new ActionListener() 
    {
      	public void actionPerformed( ActionEvent ae)
      	{
			String message = ((JButton)ae.getSource() ).getText();
    		itemCombo.insertItemAt( message, 0  );
    		itemCombo.setSelectedIndex( 0 );
      	}
    };

	public PglViewer( ProductFrame parent)
	{
		String fileName = "T5208HazMat.pgl";
		int zoomFactor = 9999;
		
		Container c = this.getContentPane();

		// With no layout manager, each component is placed by its own setBounds call.
		c.setLayout(null);

        canvasPanel = new JPanel();

        zoomInButton = new JButton("Zoom In");          
        zoomOutButton = new JButton("Zoom Out");

        zoomInButton.addActionListener( zoomListener );
        zoomOutButton.addActionListener( zoomListener );

        zoomToolbar = Box.createHorizontalBox();

		zoomToolbar.add(zoomInButton );
		zoomToolbar.add(Box.createHorizontalStrut( 3));
		zoomToolbar.add(zoomOutButton );

    	zoomToolbar.setBounds( 0, 0, 180, 25 );
		
		itemCombo = new JComboBox<String>();
		itemCombo.setBackground( new Color( 200, 250 , 200));
		itemCombo.setBounds( 180, 0, 572, 25 );
		
		// By default we want the PGL drawn on a white background
        canvasPanel.setBackground( Color.white );
        
        // Runs after canvasPanel and itemCombo exist, because parsers add markers to the canvas
        // and report errors to the combo box.
        new PglParser( fileName, zoomFactor );
		
		c.add( zoomToolbar);
		c.add( itemCombo);

        // With the default display offset of 1 the canvas is 302 pixels wide (300 + 1 + 1) and
        // zoomFactor, 9999, pixels tall.
        canvasPanel.setBounds( 0, 27, UnitScale.getVerticalResolution()+1, zoomFactor);
		c.add( canvasPanel);
		
		this.pack();
		this.setSize( 800, 600 );
		Dimension d = this.getSize();
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension screen = t.getScreenSize();
		// On a 1920 by 1080 screen this gives ((1920 - 800) / 2, (1080 - 600) / 2) = (560, 240).
		this.setLocation((screen.width - d.width)/2,(screen.height - d.height)/2);// center frame
		this.setVisible( true );
		System.out.println( "PGLViewer started" );		
		
	}	

}

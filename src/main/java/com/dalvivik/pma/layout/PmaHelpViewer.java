package com.dalvivik.pma.layout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;

/**
 * This is a bare-bones HTML browser. It shows a single HTML file with scrollbars and "next" and "previous" buttons.
 * 
 */

public class PmaHelpViewer extends JFrame implements ActionListener
{

    JPanel mainPanel;
    BorderLayout mainPanelLayout = new BorderLayout( );
    JPanel buttonPanel = new JPanel( );
    JPanel eastButtonPanel = new JPanel( );
    JButton closeButton = new JButton( );
    JButton nextButton = new JButton( );
    JButton previousButton = new JButton( );
    BorderLayout buttonPanelLayout = new BorderLayout( );
    GridLayout gridLayout = new GridLayout( );
    Border border;
    JScrollPane scrollPane = new JScrollPane( );
    JTextPane textPanel = new JTextPane( );
    private int currentPage = 1;
    private static final int FIRSTPAGE = 1;
    /**
     * Must be set through setLastPage before init, because the button states and the Next clamp
     * are worked out from this value when each page is shown.
     */
    public int lastPage = 0;

    JFrame parent;
    String title;
    static final String helpDir = "/com/dalvivik/pma/resources/";
    String helpFileName;

    /**
     * Constructor for PmaHelpViewer with a parent frame, title, and name of help file to be used
     * 
     * @param parent
     */
    public PmaHelpViewer( JFrame parent, String title, String fileName )
    {
        // Window events are enabled here so that processWindowEvent receives WINDOW_CLOSING even
        // though no WindowListener is registered.
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
        this.parent = parent;
        this.title = title;
        helpFileName = fileName;
    }

    /**
     * Initializes the PmaHelpViewer window
     * 
     * @see PmaHelpViewer
     */
    public void init( )
    {
        try
        {
            jbInit( );
            // Geometry is applied after the components are built and before the frame is shown, so
            // it appears at its final position.
            DialogManager.setApplicationGeometry( parent, this );
            setVisible( true );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    private void jbInit( ) throws Exception
    {
        mainPanel = (JPanel) getContentPane( );
        textPanel.setText( "Cannot locate help file" );
        textPanel.setEditable( false );
        border = BorderFactory.createEmptyBorder( 4, 4, 4, 4 );
        mainPanelLayout.setHgap( 2 );
        mainPanelLayout.setVgap( 8 );
        mainPanel.setLayout( mainPanelLayout );
        setSize( new Dimension( 400, 300 ) );
        this.setTitle( title );
        closeButton.setText( "Close" );
        closeButton.addActionListener( this );
        nextButton.setText( "Next" );
        previousButton.setText( "Previous" );
        buttonPanel.setLayout( buttonPanelLayout );
        eastButtonPanel.setLayout( gridLayout );
        gridLayout.setHgap( 8 );
        mainPanel.setBorder( border );
        buttonPanel.setOpaque( false );
        eastButtonPanel.setOpaque( false );
        mainPanel.add( buttonPanel, BorderLayout.SOUTH );
        buttonPanel.add( eastButtonPanel, BorderLayout.EAST );
        eastButtonPanel.add( previousButton, null );
        eastButtonPanel.add( nextButton, null );
        eastButtonPanel.add( closeButton, null );
        mainPanel.add( scrollPane, BorderLayout.CENTER );
        scrollPane.getViewport( ).add( textPanel, null );
        // Loads the first page before the listeners are added; if no page resource is found, the
        // pane keeps the placeholder text.
        cyclePages( currentPage );
        previousButton.addActionListener( this );
        nextButton.addActionListener( this );
        closeButton.addActionListener( this );

    }

    protected void processWindowEvent( WindowEvent e )
    {
        // The superclass runs first so any registered window listeners still get the event before
        // the frame is hidden and disposed.
        super.processWindowEvent( e );
        if ( e.getID( ) == WindowEvent.WINDOW_CLOSING )
        {
            close( );
        }
    }

    /**
     * Checks to see if the current page is the first or last one, and enables/disables the previous and next buttons
     * accordingly. It then attempts to select the desired HTML file using the combination of the helpDir variable, the
     * helpFileName, and the page number. If the specified file is not found, an error is printed and the viewer keeps
     * its current content.
     * 
     * @param currentPage
     */
    private void cyclePages( int currentPage )
    {
        // Page files are found as resources named helpDir + helpFileName + page + ".html", so for
        // a file name "help" page 2 is looked up as "/com/dalvivik/pma/resources/help2.html".
        String pageLocation = helpDir + helpFileName + currentPage + ".html";
        URL helpURL = getClass( ).getResource( pageLocation );
        previousButton.setEnabled( currentPage != FIRSTPAGE );
        // Pages run from FIRSTPAGE up to lastPage - 1, so with lastPage 4 the Next button is
        // disabled on page 3.
        nextButton.setEnabled( currentPage != lastPage - 1 );
        if ( helpURL != null )
        {
            try
            {
                textPanel.setPage( helpURL );
            }
            catch ( IOException e )
            {
                // A page that cannot be read leaves the previous page on screen; only a message
                // goes to stderr.
                System.err.println( "Attempted to read a bad URL: " + helpURL );
            }
        }
        else
        {
            System.err.println( "Couldn't find file:" + helpFileName + currentPage + ".html" );
        }
    }

    private void close( )
    {
        this.setVisible( false );
        this.dispose( );
    }

    public void actionPerformed( ActionEvent e )
    {
        Object o = e.getSource( );
        if ( o instanceof JButton )
        {
            JButton button = (JButton) o;
            if ( button == closeButton )
            {
                close( );
            }
            else if ( button == previousButton )
            {
                currentPage--;
                // Stepping back from the first page stays on page 1 instead of reaching 0.
                if ( currentPage == 0 ) currentPage = 1;
                cyclePages( currentPage );
            }
            else if ( button == nextButton )
            {
                currentPage++;
                // Clamps to lastPage - 1, the highest page shown, so stepping past the end stays
                // on the last page.
                if ( currentPage == lastPage ) currentPage = lastPage - 1;
                cyclePages( currentPage );
            }

        }
    }

    public void setLastPage( int lastPage )
    {
        this.lastPage = lastPage;
    }

}

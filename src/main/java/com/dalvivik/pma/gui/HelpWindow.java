package com.dalvivik.pma.gui;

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

public class HelpWindow extends JFrame implements ActionListener {

  JPanel contentPanel;

  //Border for the main panel
  Border contentBorder;

  //Use a border layout for the main panel
  BorderLayout contentLayout = new BorderLayout();

  JPanel bottomPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton closeButton = new JButton();
  JButton nextButton = new JButton();
  JButton previousButton = new JButton();
  BorderLayout bottomLayout = new BorderLayout();
  JScrollPane scrollPane = new JScrollPane();
  JTextPane helpPane = new JTextPane();
  GridLayout buttonLayout = new GridLayout();
  /**
   * Page numbers start at 1, and the last page shown is pageCount - 1, so pageCount is one more
   * than the number of pages.
   */
  private int pageIndex = FIRST_PAGE;  // Start on page 1

  private static final int FIRST_PAGE = 1; // Set first page number to 1

  public int pageCount = 0; // Set page count
  JFrame parent;
  String title;
  static final String RESOURCE_PREFIX = "/com/dalvivik/pma/resources/";
  String pageBaseName;

  /**
   * Pages load from RESOURCE_PREFIX + pageBaseName + number + ".html"; setPageCount must be called
   * before showHelp for Next to stop at the right page.
   */
  public HelpWindow( JFrame parent, String title, String pageBaseName ) {
    //Constructor with 3 paramaters, the parent, the title and the base name of the files
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    this.parent = parent;
    this.title = title;
    this.pageBaseName = pageBaseName;
  }

  public void showHelp() {
    // Show help method that also initComponents and places the window
    try {
      initComponents();
      WindowLocator.placeWindow( parent, this );
      setVisible( true );
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    //set main Panel
    contentPanel = (JPanel) this.getContentPane();
    //set up Central panel
    helpPane.setText( "Cannot locate help file" );
    helpPane.setEditable( false );
    contentBorder = BorderFactory.createEmptyBorder( 4, 4, 4, 4 );

    contentLayout.setHgap( 2 );
    contentLayout.setVgap( 8 );
    contentPanel.setLayout( contentLayout );

    this.setSize( new Dimension( 400, 300 ) );
    this.setTitle( title );
    closeButton.setText( "Close" );
    // closeButton gets a second listener below, so a click runs close twice; dispose on a hidden
    // window is harmless.
    closeButton.addActionListener( this );
    nextButton.setText( "Next" );
    previousButton.setText( "Previous" );

    bottomPanel.setLayout( bottomLayout );
    buttonPanel.setLayout( buttonLayout );
    buttonLayout.setHgap( 8 );
    contentPanel.setBorder( contentBorder );
    bottomPanel.setOpaque( false );
    buttonPanel.setOpaque( false );
    contentPanel.add( bottomPanel, BorderLayout.SOUTH );
    bottomPanel.add( buttonPanel, BorderLayout.EAST );
    buttonPanel.add( previousButton, null );
    buttonPanel.add( nextButton, null );
    buttonPanel.add( closeButton, null );

    contentPanel.add( scrollPane, BorderLayout.CENTER );
    scrollPane.getViewport().add( helpPane, null );
    showPage( pageIndex );

    previousButton.addActionListener( this );
    nextButton.addActionListener( this );
    closeButton.addActionListener( this );

  }

  protected void processWindowEvent( WindowEvent e ) {

    //Overridden to process events of interest.
    super.processWindowEvent( e );
    // super runs first so default close handling happens before the window is disposed.
    if( e.getID() == WindowEvent.WINDOW_CLOSING ) {
      close();
    }
  }

  private void showPage( int currentPage ) {
    String url = RESOURCE_PREFIX + pageBaseName + currentPage + ".html";
    URL helpURL = getClass().getResource( url );
    //Check to see if we are on the first page:
    if( currentPage == FIRST_PAGE ) {
      previousButton.setEnabled( false );
      nextButton.setEnabled( true );
    }
    //Check to see if we are on the last page:
    else if( currentPage == pageCount - 1 ) {
      nextButton.setEnabled( false );
      previousButton.setEnabled( true );
    }
    //If neither the first or last page are being shown enable both buttons again
    else {
      previousButton.setEnabled( true );
      nextButton.setEnabled( true );
    }
    if( helpURL != null ) {
      try {
        helpPane.setPage( helpURL );
      }
      catch( IOException e ) {
        System.err.println( "Attempted to read a bad URL: " + helpURL );
      }
    } else {
      System.err.println( "Couldn't find file:" + pageBaseName + currentPage + ".html" );
    }
  }

  private void close() {
    this.setVisible( false );
    this.dispose();
  }

  public void actionPerformed( ActionEvent e ) {
    Object source = e.getSource();
    if( source instanceof JButton ) {
      JButton button = (JButton) source;
      if( button == closeButton ) {
        close();
      }
      else if( button == previousButton ) {
        // Clamps at page 1 instead of going to 0.
        if( --pageIndex == 0 )
          pageIndex = FIRST_PAGE;
        showPage( pageIndex );
      }
      else if( button == nextButton ) {
        // Clamps at pageCount - 1, the last page shown.
        if( ++pageIndex == pageCount )
          pageIndex = pageCount - 1;
        showPage( pageIndex );
      }
    } //end if -JButton
  }

  public void setPageCount( int pagecount ) {
    this.pageCount = pagecount;
  }

}

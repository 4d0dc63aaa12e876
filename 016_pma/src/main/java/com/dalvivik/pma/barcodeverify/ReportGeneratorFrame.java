package com.dalvivik.pma.barcodeverify;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

public class ReportGeneratorFrame extends JFrame
                                  implements ActionListener, Observer

{
  // Owner of the report settings.
  OdvPrintersFrame parent;
  
  // Contains internationalized strings.
  private MessageBundle resources = new MessageBundle( 'e', "com.dalvivik.pma.resources.BarcodeVfy" );

  // The arrows used to move items between the two lists.
  private JButton addButton = new JButton( "->" ),
                  addAllButton = new JButton( ">>" ),
                  removeButton = new JButton( "<-" ),
                  removeAllButton = new JButton( "<<" );

  // The generate and cancel buttons.
  private JButton createButton = new JButton( resources.getLabel( "create" ) ),
                  cancelButton = new JButton( resources.getLabel( "cancel" ) );


  // Displays status messages received from observed objects.  It is not
  // added to the layout.
  private JLabel statusLabel = new JLabel( "" );

  // Displays all the choices and all the selections, respectively.
  private JList choicesList = new JList( new DefaultListModel() ),
                chosenList = new JList( new DefaultListModel() );

  // Allows the user to control the content of the report.  
  JCheckBox excludeBarcodesBox = new JCheckBox( resources.getLabel( "excludebarcodes" ) ),
            excludeLabelsBox = new JCheckBox( resources.getLabel( "excludelabels" ) ),
            excludePassedBox = new JCheckBox( resources.getLabel( "excludepassed" ) ),
            excludeFailedBox = new JCheckBox( resources.getLabel( "excludefailed" ) );

  // The user must choose a filename for the new report file.
  private JTextField filenameField = new JTextField();
  private JLabel filenameLabel = new JLabel( resources.getLabel( "reportFilename" ) );
  private JButton browseButton = new JButton( resources.getLabel( "browse" ) );
        
  // The user must choose a report type.
  JComboBox reportTypeCombo = new JComboBox();
  private JLabel reportTypeLabel = new JLabel( resources.getLabel( "reportType" ) );
  
  // The report writers iterate over these collected files, writing their
  // contents to the report.
  Vector barcodeFiles;
  String currentFileName, currentFilePath;
        
  /**
   * Set when the lists or report type change; nothing shown here reads it.
   */
  boolean dirty = false;

  /****************************************************************************
  * Primary constructor; creates and configures all graphical components.
  */
  public ReportGeneratorFrame( OdvPrintersFrame parent, Vector barcodeFiles )
  {
    this.parent = parent;
    this.barcodeFiles = barcodeFiles;

    try 
    {
      setTitle( resources.getText( "reportGenerator" ) );

      // Only allow a single item to be selected at a time.
      choicesList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      chosenList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
      // Layout the components in the screen.
      buildLayout();
      
      // Handles the user closing the window.
      addWindowListener( new CloseListener( this ) );

      // Make the fields match the current settings.
      loadSettings();

      // Position the window relative to its parent.
      ConfigSupport.placeWindow( parent, this );

      // Bundle the siblings and display the window.
      pack();
      setVisible( true );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**************************************************************************
  * Save the current settings and destroy the window.
  */
  void saveAndClose( WindowEvent e )
  {
    // Settings are written back to the parent before disposal so they survive the next open.
    saveSettings();
    dispose();
  }
  
  /****************************************************************************
  * Builds a JPanel containing a rudimentary border consisting of a single
  * label at the top and a JList beneath it, then returns the panel.
  */
  private JPanel createListPanel( JList list, String label ) 
  {
    JComponent comp = new JScrollPane( list );
    comp.setPreferredSize( new Dimension( 200, 200 ) );
    comp.setMinimumSize( new Dimension( 200, 200 ) );
    comp.setAlignmentX( 0 );

    JPanel panel = new JPanel();
    panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
    panel.add( new JLabel( label ) );
    panel.add( Box.createRigidArea( new Dimension( 0, 10 ) ) );
    panel.add( comp );
    panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

    return panel;
  }

  /****************************************************************************
  * Adds the supplied button to the panel, fixing its size to 100x35 pixels,
  * then registers itself as an ActionListener.
  */
  private void addSizedButton( JPanel panel, JButton button )
  {
    Dimension buttonSize = new Dimension( 100, 35 );
    button.setPreferredSize( buttonSize );
    button.setMinimumSize( buttonSize );
    button.setMaximumSize( buttonSize );
    panel.add( button );
    button.addActionListener( this );
  }
  
  /****************************************************************************
  * Builds a JPanel containing left and right arrow buttons.
  */
  private JPanel createButtonPanel() 
  {
    JPanel panel = new JPanel();
    panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
    addSizedButton( panel, addButton );
    addSizedButton( panel, removeButton );
    panel.add( Box.createRigidArea( new Dimension( 0, 5 ) ) );
    addSizedButton( panel, addAllButton );
    addSizedButton( panel, removeAllButton );
    return panel;
  }
  
  /****************************************************************************
  * Creates and configures all the graphical widgets and lays them out within
  * the parent window.
  */
  private void buildLayout() throws Exception 
  {
    // Put the two lists and the arrow buttons into a single panel.
    JPanel listPanel = new JPanel();
    listPanel.setLayout( new BoxLayout( listPanel, BoxLayout.X_AXIS ) );
    listPanel.add( createListPanel( choicesList, "Choices" ) );
    listPanel.add( createButtonPanel() );
    listPanel.add( createListPanel( chosenList, "Chosen" ) );
    
    // Create a panel with the report content checkboxes.
    JPanel checkPanel = new JPanel();
    checkPanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
    checkPanel.setLayout( new BoxLayout( checkPanel, BoxLayout.X_AXIS ) );
    checkPanel.add( excludeBarcodesBox );
    checkPanel.add( excludeLabelsBox );
    checkPanel.add( excludePassedBox );
    checkPanel.add( excludeFailedBox );

    // Create a panel with a report type combobox -- XML vs. CSV.
    JPanel reportTypePanel = new JPanel();
    reportTypePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    reportTypePanel.setLayout( new BoxLayout( reportTypePanel, BoxLayout.X_AXIS ) );
    reportTypeCombo.addItem( resources.getLabel( "csvreport" ) );
    reportTypeCombo.addItem( resources.getLabel( "xmlreport" ) );
    reportTypeCombo.addActionListener( this );
    reportTypePanel.add( reportTypeLabel );
    reportTypePanel.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
    reportTypePanel.add( reportTypeCombo );
      
    // Create a panel with a filename textbox.
    JPanel filenamePanel = new JPanel();
    filenamePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    filenamePanel.setLayout( new BoxLayout( filenamePanel, BoxLayout.X_AXIS ) );
    filenamePanel.add( filenameLabel );
    filenamePanel.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
    filenamePanel.add( filenameField );
    filenamePanel.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
    addSizedButton( filenamePanel, browseButton );
    
    // Create a row of buttons at the bottom of the window.
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
    buttonPanel.add( Box.createHorizontalGlue() );
    addSizedButton( buttonPanel, createButton );
    buttonPanel.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
    addSizedButton( buttonPanel, cancelButton );
    
    // Put all the panels into the window.
    Container c = getContentPane();
    c.setLayout( new BoxLayout( c, BoxLayout.Y_AXIS ) );
    c.add( listPanel );
    c.add( checkPanel );
    c.add( reportTypePanel );
    c.add( filenamePanel );
    c.add( buttonPanel );
  }
  
  /****************************************************************************
  * Delete all data in the list model so that no items are selected.
  */
  private void clearList( JList list ) 
  {
    DefaultListModel dlm = (DefaultListModel) list.getModel();
    dlm.clear();
  }
  
  /****************************************************************************
  * Fill the supplied list with all allowable choices.
  */
  private void fillChoices( JList list ) 
  {
    DefaultListModel dlm = (DefaultListModel) list.getModel();
    // Column 1 of each fieldNames entry is the displayed label; column 0 is the XML attribute
    // name.
    for ( int i = 0; i < BarcodeRecord.fieldNames.length; i++ )
    {
      dlm.addElement( BarcodeRecord.fieldNames[i][1] );
    }    
  }
    
  /****************************************************************************
  * Remove the specified element from the supplied list, if present.
  */
  private void removeFromList( JList list, String element ) 
  {
    DefaultListModel model = (DefaultListModel) list.getModel();
    for ( int i = 0; i < model.size(); i++ ) 
    {
      // Once an element is removed the next one shifts into slot i and is skipped, so of two
      // adjacent duplicates only the first is removed.
      if ( ( (String )model.elementAt( i ) ).equals( element ) )
      {
        model.removeElementAt( i );
      }
    }
  }
  
  /****************************************************************************
  * Remove all elements from the supplied list.
  */
  void emptyList( JList list )
  {
    DefaultListModel model = (DefaultListModel) list.getModel();
    model.removeAllElements();
  }
      
  /****************************************************************************
  * Returns all elements of the supplied list as a Vector.
  */
  private Vector listItems( JList list )
  {
    Vector items = new Vector();
    DefaultListModel model = (DefaultListModel) list.getModel();
    int size = model.size();
    for ( int i = 0; i < model.size(); i++ )
    {
      items.addElement( model.elementAt( i ) );
    }
    return items;
  }
  
  /****************************************************************************
  * Destroy the UI component.
  */
  public void dispose()
  {
    super.dispose();
  }
  
  /****************************************************************************
  * The object observed may contain a message that should be displayed on this
  * dialog's status label.
  */
  public void update( Observable o, Object obj )
  {
    if ( obj instanceof String )
    {
      setStatus( (String) obj );
    }
  }
  
  /****************************************************************************
  * Displays a message on this dialog's status label.
  */
  public void setStatus( String msg )
  {
    statusLabel.setText( msg );
  }
  
  /****************************************************************************
  * Start listening for new messages, which we'll display on the status line.
  */
  private void observe( Observable o )
  {
    o.addObserver( this );
  }
  
  /****************************************************************************
  * Stop listening for new messages.
  */
  private void stopObserving( Observable o )
  {
    o.deleteObserver( this );
  }
  
  /****************************************************************************
  * Load the report settings from the parent frame and apply them to the
  * window and all of its components.
  */
  void loadSettings()
  {
    // Throws IllegalArgumentException if the saved index is not 0 or 1, and the constructor
    // catches it, leaving the rest of the settings unloaded. The filename is set after it, as
    // selecting the type puts the default filename in the field.
    reportTypeCombo.setSelectedIndex( parent.reportTypeIndex );
    filenameField.setText( parent.reportFilename );
    excludeBarcodesBox.setSelected( parent.reportExcludeBarcodes );
    excludeLabelsBox.setSelected( parent.reportExcludeLabels );
    excludePassedBox.setSelected( parent.reportExcludePassed );
    excludeFailedBox.setSelected( parent.reportExcludeFailed );
    
    // Put all the items into the 'choices' list.
    fillChoices( choicesList );
    
    // Remove all the items from the 'select' list.
    emptyList( chosenList );
    
    // Move each saved property from the choices to the chosen list.
    for ( int i = 0; i < parent.reportProperties.size(); i++ )
    {
      // Each saved label is moved out of the choices so it does not appear in both lists.
      String prop = (String) parent.reportProperties.elementAt( i );
      
      DefaultListModel choices = (DefaultListModel) chosenList.getModel();
      choices.addElement( prop );
      
      removeFromList( choicesList, prop );
    }
  }
  
  /****************************************************************************
  * Store the window's current state and save the parent frame's settings.
  */
  void saveSettings()
  {
    readSettingsFromUi();
    
    try
    {
      // A failed save is ignored; the report is still produced by the create button.
      parent.save();
    }
    catch ( IOException e )
    {
      /* nop */ 
    }
  }
  
  /****************************************************************************
  * Copy the current state of the window's components into the parent
  * frame's report settings.
  */
  void readSettingsFromUi()
  {
    parent.reportFilename = filenameField.getText();
    parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
    parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
    parent.reportExcludeLabels   = excludeLabelsBox.isSelected();
    parent.reportExcludePassed   = excludePassedBox.isSelected();
    parent.reportExcludeFailed   = excludeFailedBox.isSelected();
    parent.reportProperties      = listItems( chosenList );
  }
  
  /****************************************************************************
  * Write out a CSV or XML report, depending on the selected report type.
  */
  void generateReport()
  {
    JList choices = choicesList, chosen = chosenList;
    
    // Make an array showing the actual columns selected as output.  This way,
    // when we write field to the file, there will be no more looking up of
    // BarcodeRecord indexes.
    Vector properties = new Vector();
    DefaultListModel dlm = (DefaultListModel) chosenList.getModel();
    for ( int i = 0; i < dlm.getSize(); i++ )
    {
      String property = (String) dlm.getElementAt( i );
      Object row[] = new Object[2];

      // The index is looked up once per column so the write loops do not repeat it for every
      // record.
      row[0] = new Integer( BarcodeRecord.fieldIndexByLabel( property ) );
      row[1] = property;
      properties.add( row );
    }
    
    // Call the appropriate method depending on the report type.
    if ( reportTypeCombo.getSelectedIndex() == 0 )
    {
      writeCsv( properties, barcodeFiles );
    }
    if ( reportTypeCombo.getSelectedIndex() == 1 )
    {
      writeXml( properties, barcodeFiles );
    }
  }

  /****************************************************************************
  * If the user clicks on the left or right arrow button, move selected
  * items between lists. If the user clicks on either the addAll or removeAll
  * buttons, move all items between lists. If the user clicks the create
  * button, write the report.
  */
  public void actionPerformed( ActionEvent event )
  {
    JList choices = choicesList, chosen = chosenList;
    
    Object src = event.getSource();
    
    if ( src == createButton )
    {
      // Saving first makes the writers, which read exclusion flags from the parent, see the
      // current checkboxes.
      saveSettings();
      generateReport();
      return;
    }
      
    if ( src == browseButton )
    {
      String type = "csv";
      String description = resources.getText( "odvCsvFile" );
      if ( reportTypeCombo.getSelectedIndex() == 1 )
      {
        type = "xml";
        description = resources.getText( "odvXmlFile" );
      }
        
      FileChooser filechooser = new FileChooser( type, description );
    
      if ( filechooser.showSaveDialog( this ) == 0 )
      {
        // Only the file name is kept, not the chosen folder, so the report goes to the working
        // directory.
        filenameField.setText( filechooser.getSelectedFile().getName() );
      }
      
      return;
    }
      
    // If the user changed the report type, then adjust the filename accordingly.
    if ( src == reportTypeCombo )
    {
      // Changing the type replaces any filename the user typed with the default one for that type.
      String name = "odvreport.csv";
      if ( reportTypeCombo.getSelectedIndex() == 1 )
      {
        name = "odvreport.xml";
      }
      
      filenameField.setText( name );
      dirty = true;
    }
    
    // If the user clicks on the 'cancel' button, close the window.
    else if ( src == cancelButton )
    {
      dispose();
    }
    
    // If the user clicks either 'all' button, move every item into one list.
    else if ( src == addAllButton || src == removeAllButton )
    {
      // The all-buttons rebuild both lists from the full field list, so list order returns to
      // field order.
      clearList( choicesList );
      clearList( chosenList );
      if ( src == addAllButton )
        fillChoices( chosenList );
      else
        fillChoices( choicesList );
      dirty = true;
      return;
    }
  
    // If the user clicked on the left arrow button, then swap the source 
    // and target lists before finishing.
    else if ( src == addButton )
    {
      /* nop */
    }
    else if ( src == removeButton )
    {
      // Swapping the lists lets the shared move code below serve both arrow buttons.
      JList tmplist = choices;
      choices = chosen;
      chosen = tmplist;
    }
    else
    {
      return;
    }
    
    // Move an item from the <choices> list to the <chosen> list.
    int sel = choices.getSelectedIndex();
    if ( sel >= 0 ) 
    {
      DefaultListModel choiceModel = (DefaultListModel) choices.getModel();
      DefaultListModel selectModel = (DefaultListModel) chosen.getModel();
      selectModel.addElement( choices.getSelectedValue().toString() );
      choiceModel.remove( sel );
      dirty = true;
    }
  }
  
  /****************************************************************************
  * Returns true if the user has instructed us not to include the supplied
  * record in the report being generated.
  */
  boolean isExcluded( BarcodeRecord rec )
  {
    // If the user doesn't want barcodes, and this is a barcode, ignore it.
    if ( parent.reportExcludeBarcodes && rec.isBarcode() 
    
    // If the user doesn't want labels, and this is a label, ignore it.
    || parent.reportExcludeLabels && rec.isLabel() )
                                     
    {
      return true;
    }
     
    // If the user wants to exclude both passes and fails, then include
    // nothing in the report.  If the user wants all results, both passes
    // and fails, then there is nothing to limit.
    if ( parent.reportExcludePassed || parent.reportExcludeFailed )
    {
      // If the user wants to exclude passes yet this is a pass,
      // then ignore it.
      if ( parent.reportExcludePassed && rec.isPassed() )
      {
        return true;
      }
      
      // If the user wants to exclude fails yet this is a fail, 
      // then ignore it.
      if ( parent.reportExcludeFailed && !rec.isPassed() )
      {
        return true;
      }
    }
    
    // If the program hasn't yet returned control, then this row was not
    // excluded by previous rules.
    return false;
  }
  
  /****************************************************************************
  * Write out a comma-delimited file to the chosen filename.  This file may be
  * parsed by standard dbd or csv tools.
  */
  private void writeCsv( Vector properties, Vector files )
  {
    int nProps = properties.size();
    
    // Pick up the latest settings, including the report filename.
    readSettingsFromUi();
    try
    {
      // The file is overwritten. It is not closed if a write throws, and values are written
      // without quoting, so a comma in a field shifts the columns.
      FileWriter fw = new FileWriter( parent.reportFilename );
      
      // Write the column names.
      for ( int i = 0; i < nProps; i++ )
      {
        if ( i != 0 )
          fw.write( "," );
        Object[] row = (Object[]) properties.elementAt( i );
        fw.write( (String) row[1] );
      }
      fw.write( "\n" );

      // Read all the barcode files, write their contents to the report.
      for ( int i = 0; i < files.size(); i++ )
      {
        BarcodeMonitor monitor = (BarcodeMonitor) files.elementAt( i );
        for ( int row = 0; row < monitor.getRecordCount(); row++ )
        {
          BarcodeRecord rec = monitor.getRecord( row );
          
          if ( ! isExcluded( rec ) )
          {
            for ( int col = 0; col < nProps; col++ )
            {
              if ( col != 0 )
                fw.write( "," );
              Object obj[] = (Object[]) properties.elementAt( col );
              Integer intIdx = (Integer) obj[0];
              // Values come from getField() unchanged; a null value is written as the text "null".
              fw.write( rec.getField( intIdx.intValue() ) );
            }
            fw.write( "\n" );
          }
        }
      }
      
      // Close the report file.
      fw.flush();
      fw.close();
    }
    catch ( IOException e )
    {
      System.out.println( "Error writing '" + parent.reportFilename + "': " + e );
    }
  }
  
  /****************************************************************************
  * Write out a file to the chosen filename in XML format.  This format retains
  * field names, column names, and data, and is easily parsed by standard XML 
  * tools.
  * <p>
  * Arguments:
  *    properties = column names and indexes to write out.  Each entry is a
  *                 (column_index, column_name) pair.
  *    files      = objects representing each application (printer) whose data
  *                 will be included in this report.
  */
  private void writeXml( Vector properties, Vector files )
  {
    String dtd = "ptnx_dv1.dtd";
    String version = "1.0";

    
    // Pick up the latest settings, including the report filename.
    readSettingsFromUi();
    
    // Build the master structure
    Element xRoot = new Element( "DalvivikDataValidation" );
    Document doc = new Document( xRoot );

    // Configure the root element
    xRoot.setAttribute( "Version", version );
    xRoot.setAttribute( "SaveDate", BarcodeRecord.formatDate( new Date() ) );
        
    // Create and configure the data element
    Element xData = new Element( "Data" );
    xRoot.addContent( xData );
    
    // Read all the barcode files, write their contents to the report.
    for ( int i = 0; i < files.size(); i++ )
    {
      BarcodeMonitor bm = (BarcodeMonitor) files.elementAt( i );
      currentFileName = bm.getPrinterName();
      currentFilePath = bm.getPrinterAddress();

      
      // This vector collects barcode records between label packets.  
      // It works like an independent FIFO.
      Vector packet = new Vector();
      
      // Write all the packets in this file to the report.
      for ( int row = 0; row < bm.getRecordCount(); row++ )
      {
        BarcodeRecord rec = null;
        try {
          rec = bm.getRecord( row );
        }
        catch ( IOException e )
        {
          System.out.println( "Error reading raw barcode file" + e );
          continue;
        }

        // A label closes the current packet: the barcodes held since the previous label are nested
        // inside it.
        if ( ! parent.reportExcludeLabels && rec.isLabel() )
        {
          Element xLabel = new Element( "Label" );
          
          // If we have any barcodes saved up, write them before writing this label.
          if ( ! parent.reportExcludeBarcodes && packet.size() > 0 )
          {
            addBarcodeElements( xLabel, packet, properties );
          }
          
          // Write this label.  If the label will be empty after filtering out
          // excluded rows, and the label itself is excluded, then don't add 
          // any XML.
          if ( xLabel.getChildren().size() > 0 || ! isExcluded( rec ) )
          {
            xData.addContent( xLabel );
            addLabelElement( xLabel, rec, properties );
          }
          
          // Throw away any waiting barcodes -- either they were just written
          // or they were eliminated.
          packet.clear();
        }
        
        // Keep track of all unassociated barcode packets, to print them later.
        else if ( ! parent.reportExcludeBarcodes )
        {
          // With labels excluded there is nothing to group under, so each barcode is written
          // straight away.
          if ( parent.reportExcludeLabels )
          {
            // Write out all barcodes as soon as they appear, with no label.
            Vector barcodeOnly = new Vector();
            barcodeOnly.add( rec );
            addBarcodeElements( xData, barcodeOnly, properties );
          }
          else
          {
            // Hold the barcode until the next label arrives.
            packet.add( rec );
          }
        }
      }
      
      // Write any unassociated barcodes.
      if ( packet.size() > 0 )
      {
        // Barcodes after the last label in a file are written at the Data level, not inside a
        // label.
        addBarcodeElements( xData, packet, properties );
      }
    }
      
    try 
    {
      // Dump the newly-modified XML document formatted to a file;
      // then close the file.
      OutputStreamWriter writer = new OutputStreamWriter( 
          new FileOutputStream( parent.reportFilename ), "UTF-8" );
      // The outputter and the writer both use UTF-8, so the declared encoding matches the bytes
      // written.
      XMLOutputter outputter = new XMLOutputter( "  ", true, "UTF-8" );
      outputter.output( doc, writer );
      writer.close();
    } 
    catch( IOException e ) 
    {
      System.err.println( "IO Exception writing document:" + e );
    }
  }

  /****************************************************************************
  * Creates a <Barcode> element for each barcode record in the supplied 
  * vector.  Adds each new barcode element to the supplied parent element.
  */
  void addBarcodeElements( Element xParent, Vector bcRecords, Vector properties )
  {
    int colCount = properties.size();
    
    // Write all the barcodes waiting unassigned in the vector.
    for ( int b_rec = 0; b_rec < bcRecords.size(); b_rec++ )
    {
      Element xBarcode = new Element( "Barcode" );
      BarcodeRecord bc_rec = (BarcodeRecord) bcRecords.elementAt( b_rec );
      
      // Ignore the records the user doesn't want.
      if ( isExcluded( bc_rec) )
      {
        continue;
      }

      // Add all the requested contents.
      for ( int col = 0; col < colCount; col++ )
      {
        Object[] row = (Object[]) properties.elementAt( col );
        xBarcode.setAttribute( BarcodeRecord.fieldNames[ ((Integer)row[0]).intValue() ][0],
                               bc_rec.getField( ((Integer)row[0]).intValue() ) );
      }
      
      // Finish and write the element to the report.
      xParent.addContent( xBarcode );
    }
  }

  /****************************************************************************
  * Adds the data specified in the <properties> argument as attributes of
  * the supplied <Label> element.
  */
  void addLabelElement( Element xParent, BarcodeRecord LabelRec, Vector properties )
  {
    // First decide whether the user wants this record written.  If not,
    // return without adding any attributes.
    if ( isExcluded( LabelRec ) )
    {
      return;
    }
    
    // This is a label that should be written, so fill in the XML <Label>
    // element.
    int colCount = properties.size();

    for ( int i = 0; i < colCount; i++ )
    {
      Object[] row = (Object[]) properties.elementAt( i );
      String name = BarcodeRecord.fieldNames[ ((Integer)row[0]).intValue() ][0];
      // Null values are skipped because JDOM rejects a null attribute value.
      String value = LabelRec.getField( (Integer) row[0] );
      if ( null != value )
      {
        xParent.setAttribute( name, value );
      }
    }
  }
}

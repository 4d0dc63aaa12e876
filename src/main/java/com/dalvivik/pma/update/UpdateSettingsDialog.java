/*
 * Lets the user review and edit the update options held in an Updateable before a printer update:
 * the backup archive, the configuration to download, per-file flash destinations and which
 * configuration slots to download. The constructor builds the Swing layout, copies values from the
 * Updateable into the controls with loadValues, then renders an HTML summary. Every action event
 * and every focus loss on the backup path field rebuilds that summary from both the controls and
 * the Updateable. OK writes control values back through applyChanges, while Cancel only hides. The
 * two nested dialogs reach the same Updateable through their owner reference and write into it
 * when their own OK is pressed.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own listener for every button, the combo box, the check box and the backup
 * path field, and it branches on the action command string; focus events only come from the path
 * field.
 */
public class UpdateSettingsDialog extends JDialog implements ActionListener, FocusListener {

    //
    // command strings
    //
    private static final String OK_ACTION              = "OK";
    /**
     * buildUi assigns each of these strings to exactly one control, and actionPerformed branches
     * on the string it receives.
     */
    private static final String CANCEL_ACTION          = "CANCEL";
    private static final String ARCHIVE_FILE_ACTION    = "ARCHIVE_FILE";
    private static final String ARCHIVE_BROWSE_ACTION  = "ARCHIVE_BROWSE";
    private static final String ARCHIVE_ENABLE_ACTION  = "ARCHIVE_ENABLE";
    private static final String CONFIG_SETTINGS_ACTION = "CONFIG_SETTINGS";
    private static final String CONFIG_FILE_ACTION     = "CONFIG_FILE";
    private static final String USER_FILE_DEST_ACTION  = "USER_FILE_DEST";

    // content panel
    private JPanel       contentPanel = new JPanel();
    private Border       contentBorder;
    private BorderLayout contentLayout = new BorderLayout();

    // summary panel
    private JPanel       summaryPanel = new JPanel();
    private Border       summaryBorderEtched;
    private TitledBorder summaryBorder;
    private BorderLayout summaryLayout = new BorderLayout();

    // south panel
    private JPanel       southPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();

    // settings panel
    private JPanel       settingsPanel = new JPanel();
    private Border       settingsBorder;
    private TitledBorder settingsTitledBorder;
    private BorderLayout settingsLayout = new BorderLayout();

    // config panel
    private JPanel       configPanel = new JPanel();
    private BorderLayout configLayout = new BorderLayout();

    // user file downloads panel
    private JPanel       userFilesPanel       = new JPanel();
    private Border       userFilesBorder;
    private TitledBorder userFilesTitledBorder;
    private BorderLayout userFilesLayout      = new BorderLayout();

    // destination panel
    private JPanel       destinationPanel     = new JPanel();
    private BorderLayout destinationLayout    = new BorderLayout();

    // archive panel
    private JPanel       archivePanel      = new JPanel();
    private Border       archiveBorder;
    private BorderLayout archiveLayout     = new BorderLayout();

    // archive browse panel
    private JPanel       archiveBrowsePanel  = new JPanel();
    private BorderLayout archiveBrowseLayout = new BorderLayout();

    // archive path panel
    private JPanel       archivePathPanel = new JPanel();
    private BorderLayout archivePathLayout = new BorderLayout();

    // button bar panel
    private JPanel       buttonBarPanel = new JPanel();
    private Border       buttonBarBorder;
    private BorderLayout buttonBarLayout = new BorderLayout();


    // button panel
    private JPanel      buttonPanel   = new JPanel();
    /**
     * A default GridLayout has a single row, so the OK and Cancel buttons get equal widths side by
     * side.
     */
    private GridLayout  buttonLayout  = new GridLayout();


    //
    // scroll pane
    //
    private JScrollPane summaryScrollPane = new JScrollPane();

    //
    // summary editor
    //
    private JEditorPane summaryEditor  = new JEditorPane();

    //
    // combo boxes
    //
    private JComboBox   configCombo    = new JComboBox();

    //
    // buttons and fields
    //
    private JButton     settingsButton    = new JButton();
    private JButton     destinationButton = new JButton();
    /**
     * Read-only, borderless text fields that show two resource messages next to the Destination
     * button, so they look like labels.
     */
    private JTextField  destLine1Field = new JTextField();
    private JTextField  destLine2Field = new JTextField();
    /**
     * The check box state goes to updateable.saveBackup on OK and decides the Yes/No Backup line
     * of the summary.
     */
    private JCheckBox   backupCheckBox = new JCheckBox();
    /**
     * The typed or browsed path is copied to updateable.backup on OK, but only when
     * downloadProgramFile is set.
     */
    private JTextField  backupPathField = new JTextField();
    private JButton     archiveBrowseButton = new JButton();
    private JButton     okButton       = new JButton();
    private JButton     cancelButton   = new JButton();

    //
    // data
    //
    JFrame          parentFrame       = null;
    /**
     * Read by buildUi, loadValues and every summary rebuild, and written by applyChanges and by
     * both nested dialogs' save methods. buildSummaryHtml checks for null, but buildUi and
     * loadValues use it directly, so it must be non-null.
     */
    Updateable      updateable;

    /** flag that indicates backup is enabled */
    private boolean showArchive = false;
    /**
     * Configuration last opened with the Settings button. It starts empty, so the first press with
     * any non-empty selection counts as a change and clears updateable.readConfigSettings.
     */
    private String  lastConfigName = "";

    /**
     * Shows the archive panel and the Backup summary line by default.
     */
    public UpdateSettingsDialog( JFrame parent, Updateable u ) {
    	this( parent, u, true );
    }

    //
    // constructor
    //
    public UpdateSettingsDialog( JFrame parent, Updateable u, boolean showArchive ) {
    	// The showArchive parameter is stored in the field of the same name, which buildUi and
    	// buildSummaryHtml read.
    	super( parent );

        // These assignments must come before buildUi, which reads showArchive and updateable while
        // deciding which panels and buttons to enable or add.
        this.showArchive = showArchive;

        parentFrame = parent;

        updateable = u;

        // install gui
        try { buildUi( parent ); } catch ( Exception e ) { e.printStackTrace(); }

        // load input
        loadValues();

        // generate summary html
        refreshSummary();
    }

    //
    // install ui controls
    //
    private void buildUi( JFrame frame ) throws Exception {
        //
        // configure summary
        //
        String content = "<html><b>Backup: <font color=#0000CF>Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>Printer.bak</font></tt></b><br><b>Download Program File: <font color=#0000CF>Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>Program.prg</font></tt></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: <b><font color=#0000CF>Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: <b><font color=#0000CF>Yes</font></b><br><b>Download User Files: <font color=#0000CF>Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile1.xyz</font></tt></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile2.xyz</font></tt></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile3.xyz</font></tt></b><br><b>Download Configuration: <font color=#0000CF>Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>config.cfg</font></tt></b></html>";
        // With the content type set to HTML, the strings from buildSummaryHtml render as styled
        // text instead of showing their tags.
        summaryEditor.setContentType( "text/html" );
        summaryEditor.setEditable( false );
        // Starts empty; the constructor's refreshSummary call after loadValues fills in the real
        // summary.
        summaryEditor.setText( "" );
        // Keeps the preferred width but fixes the preferred height at 240 pixels, so the summary
        // area has a set height and longer summaries scroll.
        Dimension dim = summaryEditor.getPreferredSize();
        dim.height = 240;
        summaryEditor.setPreferredSize( dim );
        summaryScrollPane.getViewport().add( summaryEditor, null );
        // Every titled border in this dialog uses the same white highlight and grey shadow etched
        // edge.
        summaryBorderEtched = BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 ) );
        summaryBorder = new TitledBorder( summaryBorderEtched, "Summary" );
        summaryPanel.setBorder( summaryBorder );
        summaryPanel.setLayout( summaryLayout );
        summaryPanel.setOpaque( false );
        summaryPanel.add( summaryScrollPane, BorderLayout.CENTER );

        //
        // configure config combo box
        //
        configCombo.setActionCommand( CONFIG_FILE_ACTION );
        configCombo.addActionListener( this );
        configCombo.setToolTipText( "Select a configuration to download." );

        //
        // configure config panel
        //
        configPanel.setLayout( configLayout );
        configPanel.setOpaque( false );
        configPanel.add( configCombo, BorderLayout.NORTH );

        //
        // configure settings button
        //
        settingsButton.setText( "Settings" );
        settingsButton.setActionCommand( CONFIG_SETTINGS_ACTION );
        settingsButton.addActionListener( this );
        settingsButton.setToolTipText( "Customize the selection of configurations to download." );

        //
        // configure settings panel
        //
        settingsTitledBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 ) ), "Configuration Download" );
        // The titled etched edge is on the outside and 8 pixels of empty padding are on the
        // inside, keeping the controls off the border line.
        settingsBorder = BorderFactory.createCompoundBorder( settingsTitledBorder, BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
        settingsLayout.setHgap( 8 );
        settingsPanel.setBorder( settingsBorder );
        settingsPanel.setLayout( settingsLayout );
        settingsPanel.setOpaque( false );
        settingsPanel.add( settingsButton, BorderLayout.EAST );
        settingsPanel.add( configPanel, BorderLayout.CENTER );

        //
        // configure user files destination button
        //
        destinationButton.setText( "Destination" );
        destinationButton.setActionCommand( USER_FILE_DEST_ACTION );
        destinationButton.addActionListener( this );
        destinationButton.setToolTipText( "Customize the destination of user files to download." );
        // Checked only once while the dialog is built, so a later change to copyAdditionalFlash
        // does not enable or disable the button.
        if( !updateable.copyAdditionalFlash ) {
        	destinationButton.setEnabled( false );
        }
        
        // Both lines come from UpdatePrinterFrame.resources under the keys destBtnLine1 and
        // destBtnLine2.
        destLine1Field.setText( UpdatePrinterFrame.resources.getMessage( "destBtnLine1" ) );
        destLine1Field.setOpaque( false );
        destLine1Field.setEditable( false );
        destLine1Field.setBorder( BorderFactory.createEmptyBorder() );
        
        destLine2Field.setText( UpdatePrinterFrame.resources.getMessage( "destBtnLine2" ) );
        destLine2Field.setOpaque( false );
        destLine2Field.setEditable( false );
        destLine2Field.setBorder( BorderFactory.createEmptyBorder() );
        
        destinationPanel.setBorder( BorderFactory.createEmptyBorder() );
        destinationPanel.setLayout( destinationLayout );
        destinationPanel.setOpaque( false );
        destinationPanel.add( destLine1Field, BorderLayout.NORTH );
        destinationPanel.add( destLine2Field, BorderLayout.SOUTH );
        
        //
        // configure user files panel
        //
        userFilesTitledBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 ) ), "User Files" );
        userFilesBorder = BorderFactory.createCompoundBorder( userFilesTitledBorder, BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
        userFilesLayout.setHgap( 8 );
        userFilesPanel.setBorder( userFilesBorder );
        userFilesPanel.setLayout( userFilesLayout );
        userFilesPanel.setOpaque( false );
        // The button is in CENTER, so it takes whatever width the two text lines in EAST leave
        // over.
        userFilesPanel.add( destinationButton, BorderLayout.CENTER );
        userFilesPanel.add( destinationPanel, BorderLayout.EAST );

        //
        // configure backup check box
        //
        backupCheckBox.setText( "Backup Printer" );
        // The check box command has an empty branch; toggling only rebuilds the summary, and the
        // value is read again on OK.
        backupCheckBox.setActionCommand( ARCHIVE_ENABLE_ACTION );
        backupCheckBox.addActionListener( this );
        backupCheckBox.setToolTipText( "Select to backup the printer before performing a download." );

        //
        // configure backup path fields
        //
        backupPathField.setActionCommand( ARCHIVE_FILE_ACTION );
        backupPathField.addActionListener( this );
        backupPathField.addFocusListener( this );
        backupPathField.setToolTipText( "Select a file for backing up the printer." );

        //
        // configure archive path panel
        //
        archivePathPanel.setLayout( archivePathLayout );
        archivePathPanel.setOpaque( false );
        // Placed in NORTH so the field keeps its preferred height instead of stretching to the
        // height of the Browse button row.
        archivePathPanel.add( backupPathField, BorderLayout.NORTH );

        //
        // configure archive browse buttons
        //
        archiveBrowseButton.setText( "Browse" );
        archiveBrowseButton.setActionCommand( ARCHIVE_BROWSE_ACTION );
        archiveBrowseButton.addActionListener( this );
        archiveBrowseButton.setToolTipText( "Browse for a file for backing up the printer." );

        //
        // configure archive browse panel
        //
        archiveBrowseLayout.setHgap( 8 );
        archiveBrowsePanel.setLayout( archiveBrowseLayout );
        archiveBrowsePanel.setOpaque( false );
        archiveBrowsePanel.add( archiveBrowseButton, BorderLayout.EAST );
        archiveBrowsePanel.add( archivePathPanel, BorderLayout.CENTER );

        //
        // configure archive panel
        //
        Border titledBorder = new TitledBorder( BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 ) ), "Archive" );
        archiveBorder = BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(8, 8, 8, 8));
        archiveLayout.setVgap( 8 );
        archivePanel.setBorder( archiveBorder );
        archivePanel.setLayout( archiveLayout );
        archivePanel.setOpaque( false );
        archivePanel.add( backupCheckBox, BorderLayout.NORTH );
        archivePanel.add( archiveBrowsePanel, BorderLayout.CENTER );

        //
        // configure south panel
        //
        southLayout.setVgap( 8 );
        southPanel.setLayout( southLayout );
        southPanel.setOpaque( false );
        southPanel.add( settingsPanel, BorderLayout.NORTH );
        // Layout of the south group: the configuration panel is always in NORTH, the user files
        // panel is in WEST only when efcInstalled is set, and the archive panel is in CENTER only
        // when showArchive is set.
        if( updateable.printerProperties.efcInstalled ) {
        	southPanel.add( userFilesPanel, BorderLayout.WEST );
        }
        if( showArchive ) {
        	southPanel.add( archivePanel, BorderLayout.CENTER );
        }

        //
        // configure content panel
        //
        contentBorder = BorderFactory.createEmptyBorder( 8, 8, 8, 8 );
        contentLayout.setVgap( 8 );
        contentPanel.setBorder( contentBorder );
        contentPanel.setLayout( contentLayout );
        contentPanel.setOpaque( false );
        // The summary is in CENTER, so it absorbs any extra height while the option panels below
        // keep their preferred size.
        contentPanel.add( southPanel, BorderLayout.SOUTH );
        contentPanel.add( summaryPanel, BorderLayout.CENTER );

        //
        // configure ok and cancel buttons
        //
        okButton.setText( "OK" );
        okButton.setActionCommand( OK_ACTION );
        okButton.addActionListener( this );
        cancelButton.setText( "Cancel" );
        cancelButton.setActionCommand( CANCEL_ACTION );
        cancelButton.addActionListener( this );

        //
        // configure button panel
        //
        buttonLayout.setHgap( 8 );
        buttonPanel.setLayout( buttonLayout );
        buttonPanel.setOpaque( false );
        buttonPanel.add( okButton, null );
        buttonPanel.add( cancelButton, null );

        //
        // configure button bar panel
        //
        buttonBarBorder = BorderFactory.createEmptyBorder( 8, 8, 8, 8 );
        buttonBarPanel.setBorder( buttonBarBorder );
        buttonBarPanel.setLayout( buttonBarLayout );
        buttonBarPanel.setOpaque( false );
        // EAST pushes the OK/Cancel pair to the right edge of the button bar.
        buttonBarPanel.add( buttonPanel, BorderLayout.EAST );

        //
        // add panels to dialog
        //
        getContentPane().add( buttonBarPanel, BorderLayout.SOUTH );
        getContentPane().add( contentPanel, BorderLayout.CENTER );

        //
        // configure dialog
        //
        setTitle( "Update Properties for " + updateable.printerProperties.getName() );

        // pack computes the preferred height. The next step replaces the width with the parent
        // frame's width, so the parent frame must be non-null here.
        pack();

        // lock width to parent frame
        setSize( frame.getWidth(), getHeight() );

        //
        // center dialog
        //
        validate();
        // Clamping the size to the screen keeps the computed position at zero or more. For
        // example, a dialog 1200 high on a 1080-high screen gets y = 0 instead of -60, while an
        // 800x600 dialog on a 1920x1080 screen lands at (560, 240).
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dd = getSize();
        if( dd.height > sd.height ) { dd.height = sd.height; }
        if( dd.width > sd.width )   { dd.width = sd.width; }
        setLocation( ( sd.width - dd.width ) / 2, ( sd.height - dd.height ) / 2 );
    }


    //
    // handle actions
    //
    public void actionPerformed( ActionEvent ae ) {
        // Every branch falls through to refreshSummary at the end, including OK and Cancel after
        // the dialog is hidden.
        String command = ae.getActionCommand();

        // Only OK copies control values into updateable. Cancel leaves it as it was, except for
        // changes the nested dialogs have already saved into it directly.
        if( command.equals( OK_ACTION ) ) {
            applyChanges();

            setVisible( false );
        } else if( command.equals( CANCEL_ACTION ) ) {
            setVisible( false );
        } else if( command.equals( CONFIG_SETTINGS_ACTION ) ) {
            // get current selection
            String name = (String) configCombo.getModel().getSelectedItem();

            // Settings does nothing when the combo box has no selection or an empty one.
            if( name != null && name.length() > 0 ) {
                // For example, the first press with "A" selected clears readConfigSettings and
                // records "A". A second press with "A" still selected leaves the flag alone, and
                // switching to "B" clears it again.
                if( !lastConfigName.equals( name ) ) {
                    updateable.readConfigSettings = false;
                    lastConfigName = name;
                }

                // handled on its own thread
                new ConfigSettingsOpener( this, name ).start();
            }
        } else if( command.equals( USER_FILE_DEST_ACTION ) ) {
            // handled on its own thread
            new FlashDestinationsOpener( this ).start();
        } else if( command.equals( ARCHIVE_ENABLE_ACTION ) ) {

        } else if( command.equals( ARCHIVE_BROWSE_ACTION ) ) {
            // One filter with the "par" extension, in save mode, and the chosen path is written
            // into the backup path field.
            chooseFile(backupPathField,new String[][]{{"par","Printer Archive"}},true);
        } else if( command.equals( CONFIG_FILE_ACTION ) ) {

        } else {
            // Commands without a branch here, such as ARCHIVE_FILE_ACTION from the path field, are
            // printed, and they still reach the summary refresh below.
            System.out.println( "Unknown Command: " + command );
        }

        // regenerate summary html
        refreshSummary();
    }


    //
    // handle focus events
    //
    public void focusGained( FocusEvent fe ) { }

    /**
     * Picks up edits to the backup path that end by moving focus rather than pressing Enter.
     */
    public void focusLost( FocusEvent fe ) {
        refreshSummary();
    }

    //
    // install user selections from input properties
    //
    void loadValues() {
        // archive
        if( updateable.software != null ) {
            // The backup values are loaded only when updateable.software is non-null; saveBackup
            // itself does not decide this.
            backupCheckBox.setSelected( updateable.saveBackup );
            backupPathField.setText( updateable.backup );
        }

        // populate configuration list
        if( updateable.configuration != null ) {
            // configList is read only when configuration is non-null, so in that case configList
            // must also be non-null.
            for( int i = 0; i < updateable.configList.length; i++ ) {
                configCombo.addItem( updateable.configList[i].name );
            }
            // Makes the stored configuration the current selection, which buildSummaryHtml and
            // applyChanges later read back from the model.
            configCombo.getModel().setSelectedItem( updateable.configuration );
        }
    }


    //
    // apply changes to input properties
    //
    void applyChanges() {
        Object o = null;
        int index = 0;

        // archive
        updateable.saveBackup = backupCheckBox.isSelected();
        // When downloadProgramFile is false, updateable.backup keeps its previous value, even if
        // the field was edited.
        if( updateable.downloadProgramFile  && backupPathField.getText() != null ) {
            updateable.backup = backupPathField.getText();
        }

        // set config
        if( updateable.useNewSettings && configCombo.getModel().getSelectedItem() != null && ( (String) configCombo.getModel().getSelectedItem() ).length() > 0 ) {
            // The selected configuration is stored only when useNewSettings is set and the
            // selection is a non-empty string.
            updateable.configuration = (String) configCombo.getModel().getSelectedItem();
            // File type 4 sets configurationType to 1 and type 5 sets it to 2. Any other type
            // leaves configurationType unchanged. For example, a name that getFileType reports as
            // 5 gives 2.
            int type = com.dalvivik.pma.util.DownloadFileUtils.getFileType( updateable.configuration );
            if( type == 4 || type == 5 ) {
                updateable.configurationType = ( type == 4 ) ? 1 : 2;
            }
        }
    }


    //
    // update the summary html
    //
    void refreshSummary() {
        // Replaces the whole document on each call, so the summary always reflects the current
        // controls and Updateable fields together.
        summaryEditor.setText( buildSummaryHtml() );
    }

    //
    // use file dialog to choose a file
    //
    void chooseFile( JComponent comp, String[][] types, boolean save ) {
        // Writes the chosen path into comp according to its type: JComboBox gets it as the
        // selection, JList gets it appended, and JTextField gets it as text. Other component types
        // are left untouched.
        int rVal;
        FileChooser fc = null;

        // configure dialog for types
        if( types != null && types.length > 0 ) {
            // Each row of types is an {extension, description} pair. The first row goes to the
            // constructor and the rest are added as extra filters, so a single row such as {"par",
            // "Printer Archive"} skips the loop.
            fc = new FileChooser( types[0][0], types[0][1] );

            for( int i = 1; i < types.length; i++ ) {
                fc.addFileFilter(types[i][0], types[i][1]);
            }
        } else {
            // A null or empty types array gives a chooser without filters.
            fc = new FileChooser();
        }
        // files only
        fc.setFileSelectionMode( 0 );

        if( save ) {
            // Save mode uses a custom dialog whose approve button reads "Choose"; otherwise a
            // standard open dialog is shown.
            rVal = fc.showDialog( parentFrame, "Choose" );
            // custom dialog type
            fc.setDialogType( 2 );
        } else {
            rVal = fc.showOpenDialog( parentFrame );
        }

        // get chosen file
        File file = fc.getSelectedFile();
        // approved selection
        if( rVal == 0 ) {
            // The component changes only when the chooser returned 0 and a file is present.
            if( file != null && file.getName() != null ) {
                // set filename in the specified component
                if( comp instanceof JComboBox ) {
                    ( (JComboBox)comp ).getModel().setSelectedItem( file.getPath() );
                }

                // A JList target must use a DefaultListModel, because of the cast below.
                if( comp instanceof JList ) {
                    ( (DefaultListModel)( (JList)comp ).getModel() ).addElement( file.getPath() );
                }

                if( comp instanceof JTextField ) {
                    ( (JTextField)comp ).setText( file.getPath() );
                }
            }
        }
    }

    //
    // create html summary of update properties
    //
    String buildSummaryHtml() {
        // With no Updateable there is nothing to describe, so a one-line message replaces the
        // summary.
        if( updateable == null ) {
            return( "<html>Missing Update Properties.");
        }
        StringBuffer buf = new StringBuffer();

        buf.append( "<html>"  );

        // The Backup section appears only when the archive panel is shown, so the summary never
        // mentions backup for dialogs built with showArchive false.
        if( showArchive ) {
        	buf.append( "<b>Backup: </b>"  );
        	if( backupCheckBox.isSelected() ) {
        		buf.append( "<b><font color=#0000CF>Yes</font></b>" );

        		// add backup filename
        		String filename = backupPathField.getText();
        		// The file line is skipped when the path is blank or whitespace only.
        		if( filename != null && !filename.trim().equals( "" ) ) {
        			buf.append( "<br>"  );
        			buf.append( "&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>" );
        			buf.append( filename );
        			buf.append( "</font></tt></b>" );
        		}
        	} else {
        		buf.append( "<b><font color=#0000CF>No</font></b>" );
        	}
        	buf.append( "<br>"  );
        }

        // program file download
        buf.append( "<b>Download Program File: </b>"  );
        if( updateable.downloadProgramFile ) {
            buf.append( "<b><font color=#0000CF>Yes</font></b>" );
        } else {
            buf.append( "<b><font color=#0000CF>No</font></b>" );
        }
        buf.append( "<br>"  );

        // The software file line depends only on software being non-blank, not on
        // downloadProgramFile.
        if( updateable.software != null && !updateable.software.trim().equals( "" ) ) {
            buf.append( "&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>" );
            buf.append( updateable.software );
            buf.append( "</font></tt></b>" );
            buf.append( "<br>"  );
        }

        // get restore info
        if( updateable.downloadProgramFile ) {
            // The restore lines appear only when a program file download is selected.
            buf.append( "    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: "  );
            if( updateable.restoreFlashFiles ) {
                buf.append( "<b><font color=#0000CF>Yes</font></b>" );
            } else {
                buf.append( "<b><font color=#0000CF>No</font></b>" );
            }
            buf.append( "<br>"  );
            buf.append( "    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: "  );
            if( updateable.restoreConfigs ) {
                buf.append( "<b><font color=#0000CF>Yes</font></b>" );
            } else {
                buf.append( "<b><font color=#0000CF>No</font></b>" );
            }
            buf.append( "<br>"  );
        }

        // get user file list
        buf.append( "<b>Download User Files: </b>"  );
        if( updateable.copyAdditionalFlash ) {
            buf.append( "<b><font color=#0000CF>Yes</font></b>" );
        } else {
            buf.append( "<b><font color=#0000CF>No</font></b>" );
        }
        buf.append( "<br>"  );
        // Every flash URL is listed, numbered from 1, whatever the value of copyAdditionalFlash.
        // flashUrls must be non-null.
        for( int i = 0; i < updateable.flashUrls.length; i++ ) {
            buf.append( "&nbsp;&nbsp;&nbsp;&nbsp;" + (i + 1) );
            buf.append( ": <b><tt><font color=#0000CF>" );
            buf.append( updateable.flashUrls[i].toString() );
            buf.append( "</font></tt></b><br>" );

            // add destination names
            if( updateable.printerProperties.efcInstalled ) {
            	// flashFileDest is indexed like flashUrls, so it needs at least as many entries.
            	// Values 2, 3, 4 and 5 pick the labels emcName, multipleFilesToPF,
            	// multipleFilesToEMC and bothMemories, and any other value shows ptrFlash.
            	buf.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
            	buf.append( "Destination: <b><tt><font color=#0000CF>" );
            	if( updateable.flashFileDest[i] == 2 )
            		buf.append( UpdatePrinterFrame.resources.getLabel( "emcName" ) );
            	else if( updateable.flashFileDest[i] == 3 )
            		buf.append( UpdatePrinterFrame.resources.getLabel( "multipleFilesToPF" ) );
            	else if( updateable.flashFileDest[i] == 4 )
            		buf.append( UpdatePrinterFrame.resources.getLabel( "multipleFilesToEMC" ) );
            	else if( updateable.flashFileDest[i] == 5 )
            		buf.append( UpdatePrinterFrame.resources.getLabel( "bothMemories" ) );
            	else
            		buf.append( UpdatePrinterFrame.resources.getLabel( "ptrFlash" ) );
            	buf.append( "</font></tt></b><br>" );
            }
        }

        // add config mode
        buf.append( "<b>Download Configuration: </b>"  );
        // The Yes/No comes from updateable.useNewSettings, but the file line below comes from the
        // combo box, so it shows the current selection even when the answer is No.
        if( updateable.useNewSettings ) {
            buf.append( "<b><font color=#0000CF>Yes</font></b>" );
        } else {
            buf.append( "<b><font color=#0000CF>No</font></b>" );
        }
        buf.append( "<br>"  );

        // add new config filename
        Object nameObj = configCombo.getModel().getSelectedItem();
        String filename = null;
        if( nameObj != null ) {
        	filename = nameObj.toString();
        }
        if( filename != null && !filename.trim().equals( "" ) ) {
            buf.append( "&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>" );
            buf.append( filename );
            buf.append( "</font></tt></b>" );
            buf.append( "<br>"  );
        }

        // For example, with backup checked, a path of a.par and no program download, the summary
        // opens with "Backup: Yes", an indented "File: a.par" line and "Download Program File:
        // No".
        buf.append( "</html>");
        return( buf.toString() );
    }

    //
    // FlashDestinationsDialog
    //
    static class FlashDestinationsDialog extends com.dalvivik.pma.dialogs.BaseDialog implements ActionListener, ConfigConstants {
    	
        // OBJECTS //
        private com.dalvivik.pma.util.ResourceUiFactory messages;

        /**
         * GridBag grid: row 0 holds the explanatory text, row 1 the column headings, and row i + 2
         * the name and radios of file i.
         */
        private JPanel     gridPanel;

        /**
         * One entry per file name. firstRadios sit under the mainFlash heading and secondRadios
         * under extendedCart. forcedRadios are never added to the panel; selecting one leaves both
         * visible radios of that row unselected.
         */
        private JRadioButton[]	   firstRadios;
        private JRadioButton[]	   secondRadios;
        private JRadioButton[]	   forcedRadios;
        /**
         * One group per file, so each file has exactly one of its three radios selected.
         */
        private ButtonGroup[]      radioGroups;

        // DATA //
        private String[] flashNames;

    	/**
    	 * Gives access to the owner's updateable and refreshSummary, because the nested class is
    	 * static.
    	 */
    	private final UpdateSettingsDialog owner;
        
        // METHODS //
        
        //
        // constructor
        //
        public FlashDestinationsDialog( UpdateSettingsDialog owner, JFrame frame, String[] names ) {
            // The title and the "ok"/"cancel" button keys are passed to BaseDialog;
            // actionPerformed compares the button's action command against the same two strings.
            super( frame, ProductFrame.messages.getTitle( "flashDestinations" ), new String[] { "ok", "cancel" } );
            
            this.owner = owner;

            // assign resources
            messages = ProductFrame.messages;

            // setup panel
            gridPanel  = new JPanel( new GridBagLayout() );

            // setup gui data
            firstRadios = new JRadioButton[0];
            secondRadios = new JRadioButton[0];
            forcedRadios = new JRadioButton[0];
            radioGroups = new ButtonGroup[0];
            flashNames = names;
        }

        //
        // build contents of dialog
        //
        public void buildContent() {
            setResizable( false );

            JTextArea text = new JTextArea( messages.getMessage( "bundledFiles" ) );
            text.setOpaque( false );
            text.setEditable( false );

            // initialize bundle objects
            firstRadios = new JRadioButton[flashNames.length];
            secondRadios = new JRadioButton[flashNames.length];
            forcedRadios = new JRadioButton[flashNames.length];
            radioGroups = new ButtonGroup[flashNames.length];

            gridPanel.add( text, new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 0 ), 0, 0 ) );

            gridPanel.add( new JLabel( messages.getLabel( "name" ) + ":" ), new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 0 ), 0, 0 ) );
            gridPanel.add( new JLabel( messages.getLabel( "mainFlash" ) + ":" ), new GridBagConstraintsCreator( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 6, 0, 0 ), 0, 0 ) );
            gridPanel.add( new JLabel( messages.getLabel( "extendedCart" ) + ":" ), new GridBagConstraintsCreator( 2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 12 ), 0, 0 ) );
            
            // flashFileDest is indexed by the same i, so it needs at least flashNames.length
            // entries.
            for( int i = 0; i < flashNames.length; i++ ) {
            	this.firstRadios[i] = new JRadioButton();
            	this.secondRadios[i] = new JRadioButton();
            	this.forcedRadios[i] = new JRadioButton();
            	this.radioGroups[i] = new ButtonGroup();
            	this.radioGroups[i].add( this.firstRadios[i] );
            	this.radioGroups[i].add( this.secondRadios[i] );
            	this.radioGroups[i].add( this.forcedRadios[i] );
            	// A value of 2 selects the second column. Values 3, 4 and 5 disable both visible
            	// radios and select the hidden one. Any other value, such as 1, selects the first
            	// column.
            	if( owner.updateable.flashFileDest[i] == 2 )
            		this.secondRadios[i].setSelected( true );
            	else if( owner.updateable.flashFileDest[i] == 5 || 
            			owner.updateable.flashFileDest[i] == 3 || 
            			owner.updateable.flashFileDest[i] == 4 ) {
            		this.firstRadios[i].setEnabled( false );
            		this.secondRadios[i].setEnabled( false );
            		this.forcedRadios[i].setSelected( true );
            	} else
            		this.firstRadios[i].setSelected( true );
            	
            	JLabel label = new JLabel( this.flashNames[i] );
            	// Rows fixed by values 3, 4 or 5 get a light grey name to match their disabled
            	// radios.
            	if( owner.updateable.flashFileDest[i] == 5 || 
            			owner.updateable.flashFileDest[i] == 3 || 
            			owner.updateable.flashFileDest[i] == 4 )
                	label.setForeground( Color.lightGray );
            	else
                	label.setForeground( Color.black );

            	gridPanel.add( label, new GridBagConstraintsCreator( 0, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12 ), 0, 0 ) );
            	gridPanel.add( this.firstRadios[i], new GridBagConstraintsCreator( 1, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 24, 0, 12 ), 0, 0 ) );
            	gridPanel.add( this.secondRadios[i], new GridBagConstraintsCreator( 2, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12 ), 0, 0 ) );
            }
            
            gridPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(), messages.getLabel( "destinations" ) ) );
            // The grid goes into the BaseDialog content area, and pack sizes the dialog to the
            // number of file rows.
            addContent( gridPanel, BorderLayout.CENTER );
            pack();
        }

        //
        // hide and dispose dialog
        //
        void hideDialog() {
            // Called for both OK and Cancel; Cancel skips saveDestinations, so flashFileDest is
            // untouched.
            setVisible( false );
            dispose();
        }

        //
        // save values to properties
        //
        void saveDestinations() {
        	// Only rows with a visible radio selected are written, as 2 or 1, so rows fixed by
        	// values 3, 4 or 5 keep their value. For example, {1, 3} with row 0 switched to the
        	// second column becomes {2, 3}.
        	for( int i = 0; i < flashNames.length; i++ )
        		if( secondRadios[i].isSelected() )
        			owner.updateable.flashFileDest[i] = 2;
        		else if( this.firstRadios[i].isSelected() )
        			owner.updateable.flashFileDest[i] = 1;
        	// Refreshes the owner's summary right away so the new destination labels show up
        	// without another event.
        	owner.refreshSummary();
        	// Set on every OK, even when no radio was changed.
        	owner.updateable.flashDestModified = true;
        }

        //
        // handle action events
        //
        public void actionPerformed( ActionEvent ae ) {
            // Assumes every action source is a JButton.
            JButton button = (JButton)ae.getSource();

            if( button.getActionCommand().equals( "cancel" ) ) {
                hideDialog();
            } else if( button.getActionCommand().equals( "ok" ) ) {
            	saveDestinations();
                hideDialog();
            }
        }

    }

    //
    // ConfigSettingsDialog
    //
    static class ConfigSettingsDialog extends com.dalvivik.pma.dialogs.BaseDialog implements ActionListener, ConfigConstants {
    	
        // OBJECTS //
        private com.dalvivik.pma.util.ResourceUiFactory resources;

        /**
         * GridBag grid: row 0 holds the headings, and row i + 1 holds the name, download check box
         * and power-up radio of slot i.
         */
        private JPanel     gridPanel;
        /**
         * Nine slots: index 0 is the factory default, and indexes 1 to 8 map to configLoaded[i]
         * and cfgname[i - 1].
         */
        final JCheckBox[]	   checkBoxes;
        /**
         * Every radio is in the single radioGroup, so at most one slot is the power-up default.
         */
        final JRadioButton[]	   defaultRadios;
        private final ButtonGroup      radioGroup;

        // DATA //
        final boolean[]     selectedFlags;
        PmaCfgDataModel configInfo;
        /**
         * Set to true when OK is pressed with no check box selected; nothing in this class resets
         * it.
         */
        boolean         validationFailed;

    	private final UpdateSettingsDialog owner;

        // METHODS //

        //
        // constructor
        //
        public ConfigSettingsDialog( UpdateSettingsDialog owner, JFrame frame, PmaCfgDataModel configInfo ) {
            // Title and button keys are handed to BaseDialog, and actionPerformed matches the
            // "ok"/"cancel" commands.
            super( frame, ProductFrame.messages.getTitle( "configDownloadSettings" ), new String[] { "ok", "cancel" } );
            
            this.owner = owner;

            // assign resources
            resources = ProductFrame.messages;

            // setup panel
            gridPanel  = new JPanel( new GridBagLayout() );

            // setup gui data
            checkBoxes = new JCheckBox[9];
            defaultRadios = new JRadioButton[9];
            radioGroup = new ButtonGroup();
            selectedFlags = new boolean[9];
            validationFailed = false;
            this.configInfo = configInfo;
        }

        //
        // build contents of dialog
        //
        public void buildContent() {
            setResizable( false );

            // A value outside 0 to 8, such as -1 stored by saveSettings when no radio was chosen,
            // leaves every radio unselected and every selectedFlags entry false.
            int u = owner.updateable.selectedPwrUpNum;

            // One listener of each kind is shared by all rows; each control carries its row index
            // as its action command, for example "3".
            DefaultRadioListener rh = new DefaultRadioListener( this );
            DownloadCheckBoxListener ch = new DownloadCheckBoxListener( this );

            gridPanel.add( new JLabel( resources.getLabel( "name" ) + ":" ), new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 0 ), 0, 0 ) );
            gridPanel.add( new JLabel( resources.getLabel( "download" ) + ":" ), new GridBagConstraintsCreator( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 6, 0, 0 ), 0, 0 ) );
            gridPanel.add( new JLabel( resources.getLabel( "powerUp" ) + ":" ), new GridBagConstraintsCreator( 2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 12 ), 0, 0 ) );

            for( int i = 0; i < 9; i++ ) {
            	this.checkBoxes[i] = new JCheckBox();
            	this.checkBoxes[i].addActionListener( ch );
            	this.checkBoxes[i].setActionCommand("" + i);

            	this.defaultRadios[i] = new JRadioButton();
            	this.defaultRadios[i].addActionListener( rh );
            	this.defaultRadios[i].setActionCommand("" + i);

            	// clearFlags runs before the single flag is set, so at most one selectedFlags
            	// entry is true after the loop.
            	if( i == u ) {
            		this.defaultRadios[i].setSelected( true );
            		this.clearFlags();
            		this.selectedFlags[i] = true;
            	}

            	this.radioGroup.add( this.defaultRadios[i] );
        		JLabel label;
            	// The factory default row is always enabled and takes its checked state from
            	// configsToDownload[0].
            	if( i == 0 ) {
            		label = new JLabel( resources.getLabel( "factoryDefault" ) );
                	this.checkBoxes[i].setSelected( owner.updateable.configsToDownload[i] );
            	} else if( this.configInfo.configLoaded[i] ) {
            		// A loaded slot without a name shows its number padded with spaces, for
            		// example " 4 ".
            		if( this.configInfo.cfgname[i - 1] == null )
            			label = new JLabel( " " + i + " " );        	
            		else
            			label = new JLabel( this.configInfo.cfgname[i - 1] );

            		// Loaded slots keep the checked state stored in configsToDownload.
            		this.checkBoxes[i].setSelected( owner.updateable.configsToDownload[i] );
            	} else {
            		// A slot that is not loaded shows its name or number in brackets, for example
            		// "[3]". Its label and check box are disabled and unchecked, but its power-up
            		// radio stays enabled.
            		if( this.configInfo.cfgname[i - 1] == null )
            			label = new JLabel("[" + i + "]");        	
            		else
            			label = new JLabel( "[" + this.configInfo.cfgname[i - 1] + "]" );

            		label.setEnabled( false );
            		this.checkBoxes[i].setEnabled( false );
            		this.checkBoxes[i].setSelected(false);
            	}
                label.setForeground( Color.black );

            	// Rows start at i + 1 because row 0 holds the headings.
            	gridPanel.add( label, new GridBagConstraintsCreator( 0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12 ), 0, 0 ) );
            	gridPanel.add( this.checkBoxes[i], new GridBagConstraintsCreator( 1, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 24, 0, 12 ), 0, 0 ) );
            	gridPanel.add( this.defaultRadios[i], new GridBagConstraintsCreator( 2, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12 ), 0, 0 ) );
            }
            
            gridPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(), resources.getLabel( "configurations" ) ) );
            addContent( gridPanel, BorderLayout.CENTER );
            pack();
        }

        //
        // clear selected flags
        //
        protected void clearFlags() {
            // Resets all nine flags so that buildContent can mark only the current power-up slot.
            for( int i = 0; i < this.selectedFlags.length; i++ ) {
                this.selectedFlags[i] = false;
            }
        }

        //
        // hide and dispose dialog
        //
        void closeDialog() {
            setVisible( false );
            dispose();
        }

        //
        // validate settings
        //
        final boolean validateSelection() {
            // At least one of the nine check boxes must be checked. Disabled slots are always
            // unchecked, so they never satisfy this.
            boolean selMade = false;

            for( int i = 0; i < this.checkBoxes.length; i++ ) {
                if( this.checkBoxes[i].isSelected() ) {
                    selMade = true;
                    break;
                }
            }

            if( !selMade ) {
                // When nothing is selected, an error message is shown and the dialog stays open,
                // because actionPerformed closes it only when this returns true.
                JOptionPane.showMessageDialog( this, this.resources.getMessage( "noCfgFilesSelected" ), this.resources.getTitle( "selectionError" ), JOptionPane.ERROR_MESSAGE );
                this.validationFailed = true;
            }

            return( selMade );
        }

        //
        // save values to properties
        //
        void saveSettings() {
            // Stays -1 unless a radio is selected; otherwise it takes the selected row index as a
            // short.
            owner.updateable.selectedPwrUpNum = -1;
            for( int i = 0; i < 9; i++ ) {
            	// All nine entries are overwritten, so slots that are not loaded are stored as
            	// false.
            	owner.updateable.configsToDownload[i] = this.checkBoxes[i].isSelected();
            	if( this.defaultRadios[i].isSelected() )
            		owner.updateable.selectedPwrUpNum = ( short )i;
            }
            // Marks the settings as changed on every successful OK.
            owner.updateable.configSettingsModified = true;
        }

        //
        // handle action events
        //
        public void actionPerformed( ActionEvent ae ) {
            // Assumes every action source is a JButton.
            JButton button = (JButton)ae.getSource();

            if( button.getActionCommand().equals( "cancel" ) ) {
                closeDialog();
            } else if( button.getActionCommand().equals( "ok" ) ) {
                // Invalid input leaves the Updateable unchanged and the dialog open.
                if( validateSelection() ) {
                	saveSettings();
                    closeDialog();
                }
            }
        }

    }

}

/*
 * This dialog edits one macro's settings: either a macro string typed inline or a file picked with
 * the browse button, plus a short macro name and a repeat count. Callers load values with
 * setProperties, show the dialog, then read them back with getProperties. The fields
 * macroFileName, macroFileDir and repeatCount carry state between those calls. The dialog has no
 * control for repeatCount, so it is only passed through. The "use file" checkbox decides which
 * inputs are enabled, and pressing ok sets the inherited valid flag before hiding.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog used to manage macro properties.
 * 
 */
public class MacroDialog extends BaseDialog
{

    private ResourceHandler resources = MacroEditor.resources;

    private PpmTextField streditMacroString = new PpmTextField( );

    private JButton btnBrowse = new JButton( resources.getLabel( "browse" ) );

    private JLabel lblMacroName = new JLabel( resources.getLabel( "macroName" ) );

    private JCheckBox cbUseFile = new JCheckBox( resources.getLabel( "printFromFile" ) );

    private JTextField tfFileName = new JTextField( );

    private JTextField tfMacroName = new JTextField( );

    private String macroFileName = "";

    private String macroFileDir = "";

    private int repeatCount = 1;

    /**
     * Creates a new MacroDialog instance
     * 
     * @param frame parent frame
     */
    public MacroDialog( Frame frame )
    {
        // Only a JFrame parent becomes the owner; any other Frame gives the base dialog a null
        // owner, though centering still uses the original frame.
        super( frame instanceof JFrame ? (JFrame) frame : null );
        // Any failure while building the controls is only printed, so the constructor still
        // returns a dialog that may be partly built.
        try
        {
            this.setTitle( MacroEditor.resources.getTitle( "configureMacro" ) );
            init( );
            // Packing before centering gives the dialog its real size, so centerToParent has a
            // size to work with.
            this.pack( );

            DialogManager.centerToParent( frame, this );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    /**
     * Builds the dialog's controls and registers its listeners.
     * 
     * @exception Exception
     */
    public void init( ) throws Exception
    {

        tfMacroName.setColumns( 10 );
        tfFileName.setColumns( 10 );
        // The file name field only displays the chosen path; macroFileName changes only through
        // setProperties or the browse button.
        tfFileName.setEnabled( false );

        JPanel controlPanel = new JPanel( new GridBagLayout( ) );
        controlPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ),
                resources.getTitle( "macroString" ) ) );

        // The macro string spans all five columns of row 0; row 1 holds the checkbox, file field,
        // browse button, name label and name field in columns 0 to 4.
        controlPanel.add( streditMacroString, new GridBagConstraintsCreator( 0, 0, 5, 1, 0.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 12, 0,
                        12 ), 0, 0 ) );
        controlPanel.add( cbUseFile, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 11, 12, 5, 0 ), 0,
                0 ) );
        controlPanel.add( tfFileName, new GridBagConstraintsCreator( 1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 11, 12, 5, 0 ),
                0, 6 ) );
        controlPanel.add( btnBrowse, new GridBagConstraintsCreator( 2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 11, 12, 5, 0 ), 0,
                0 ) );
        controlPanel.add( lblMacroName, new GridBagConstraintsCreator( 3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 11, 12, 5, 0 ),
                0, 0 ) );
        controlPanel.add( tfMacroName, new GridBagConstraintsCreator( 4, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 11, 12, 5,
                        12 ), 0, 6 ) );

        this.addControl( controlPanel, BorderLayout.CENTER );
        // Browse clicks arrive in actionPerformed and are told apart from ok and cancel by their
        // event source, not their command.
        btnBrowse.addActionListener( this );
        cbUseFile.addItemListener( new ItemListener( )
        {
            public void itemStateChanged( ItemEvent e )
            {
                cbUseFile_itemStateChanged( e );
            }
        } );

        // Closing the window hides the dialog without setting valid, so it counts the same as
        // cancel.
        this.addWindowListener( new WindowAdapter( )
        {
            public void windowClosing( WindowEvent e )
            {
                MacroDialog.this.setVisible( false );
            }
        } );

    }

    public void setProperties( MacroProperties macroProps )
    {
        streditMacroString.setText( macroProps.getMacroString( ) );
        macroFileName = macroProps.getFileName( );
        macroFileDir = macroProps.getFileDir( );

        cbUseFile.setSelected( macroProps.getUseFile( ) );
        // Called directly after setting the checkbox, so the enabled state matches the loaded
        // value even when the checkbox state does not change and fires no item event.
        setMacroSource( );

        tfFileName.setText( macroFileName );
        tfMacroName.setText( macroProps.getMacroName( ) );
        repeatCount = macroProps.getRepeatCount( );
    }

    private void setMacroSource( )
    {
        boolean useFile = cbUseFile.isSelected( );
        // The inline string is editable exactly when no file is used, and browse is enabled only
        // when a file is used.
        DialogManager.setEnabled( streditMacroString, !useFile );
        this.btnBrowse.setEnabled( useFile );
    }

    public MacroProperties getProperties( )
    {
        // A new object is built on each call; file name and directory come from the stored fields,
        // not from the display text.
        MacroProperties mp = new MacroProperties( "" );
        mp.setMacroString( streditMacroString.getText( ) );
        mp.setUseFile( cbUseFile.isSelected( ) );
        mp.setFileName( macroFileName );
        mp.setFileDir( macroFileDir );
        mp.setMacroName( tfMacroName.getText( ) );
        mp.setRepeatCount( repeatCount );
        return mp;
    }

    /**
     * the event handler for button actions.
     * 
     * @param e ActionEvent
     */
    public void actionPerformed( ActionEvent e )
    {
        String cmd = e.getActionCommand( );
        if ( cmd.equals( "ok" ) )
        {
            // Only ok sets valid; this handler never clears it.
            valid = true;
            this.setVisible( false );
        }
        else if ( cmd.equals( "cancel" ) )
        {
            this.setVisible( false );
        }
        else if ( e.getSource( ) == this.btnBrowse )
        {
            FileHandler filer = new FileHandler( );
            filer.setFileSelectionMode( JFileChooser.FILES_ONLY );
            // When the directory is null, the chooser keeps its default starting directory.
            if ( macroFileDir != null )
            {
                filer.setCurrentDirectory( new File( macroFileDir ) );
            }
            int option = filer.showOpenDialog( this );
            File f = filer.getSelectedFile( );
            // A selection is taken only if it was approved, is non-null and exists on disk;
            // otherwise all fields stay unchanged.
            if ( (option == JFileChooser.APPROVE_OPTION) && (f != null) && f.exists( ) )
            {
                macroFileName = f.getPath( );
                macroFileDir = f.getParent( );
                tfFileName.setText( macroFileName );
                // The file name is cut to at most 16 characters; "weekly_report_macro.txt" becomes
                // "weekly_report_ma", while shorter names are kept whole by Math.min.
                tfMacroName.setText( f.getName( ).substring( 0,
                        Math.min( f.getName( ).length( ), 16 ) ) );
            }
        }
    }

    void cbUseFile_itemStateChanged( ItemEvent e )
    {
        setMacroSource( );
    }

}

/*
 * Shows one row per configuration slot, 0 to 8, for a single printer, each with a download
 * checkbox and a power-up radio button, and writes the choices back when OK is pressed.
 * buildContent must run before the buttons are used, since it creates the checkbox and radio
 * arrays that the listeners and saveSettings read. Download flags go into the PrinterSettings
 * object and the chosen power-up slot into the ConfigSaveObject. The owning ConfigDownloadDialog
 * is then asked to refresh this printer's row.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigSaveObject;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.cfg.ConfigTokens;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 *  Printer Configuration Dialog
 *
 *  <p>
 *
 *  Lets the user choose which configurations are downloaded
 *  and which one is selected at power-up.
 *
 */
class PrinterConfigDialog extends BaseDialog implements ActionListener, ConfigTokens
{
    private MessageBundle messages        = ProductFrame.resources;
    private JPanel        panel           = new JPanel( new GridBagLayout() );
    private PrinterSettings settings;
    private ConfigDownloadDialog owner;
    private int           printerIndex;
    /**
     * All three arrays are indexed by slot number 0 to 8, matching the loop bounds in buildContent
     * and saveSettings.
     */
    private final JCheckBox[] outputCheckBoxes = new JCheckBox[9];
    private final JRadioButton[] powerUpRadios = new JRadioButton[9];
    /**
     * Records which radio the radio listener last turned on, kept apart from the buttons' own
     * selected flags; all start false.
     */
    private final boolean[] outputStates = new boolean[9];
    private ConfigSaveObject saveObject;
    
    public PrinterConfigDialog( PrinterSettings settings, ConfigDownloadDialog owner, int printerIndex, ConfigSaveObject saveObj) {
        // actionPerformed compares button commands against these same two names.
        super( owner, ProductFrame.resources.getString("downloadSettings"), new String[] {"ok", "cancel" } );
        this.settings = settings;
        this.owner    = owner;
        this.printerIndex = printerIndex;
        this.saveObject = saveObj;
    }

    public void buildContent() {
	JRadioButton tmpButton = new JRadioButton();
        setResizable(false);
        // The slot stored as the power-up choice. A value of -1, which saveSettings writes when no
        // slot qualifies, matches no row, so no radio starts selected.
        short selectedPwrUpNum = this.saveObject.selectedPwrUpNum;
        
        // Create an ActionListener for the checkboxes.
        // This will be used to enable/disable the radio button
        // associated with each checkbox.
        ActionListener checkListener = new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                // The action command is the slot index as text, set in the loop below, so parsing
                // it recovers the row. For example, unchecking slot 3's download box disables
                // radio 3.
                int cfgNum = Integer.parseInt(evt.getActionCommand());
                powerUpRadios[cfgNum].setEnabled(outputCheckBoxes[cfgNum].isSelected());
            }
        };
        
        // Selecting a radio clears all others; clicking the selected one again clears it.
        ActionListener radioListener = new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		int cfgNum = Integer.parseInt(evt.getActionCommand());
        		// There is no ButtonGroup, so exclusivity is done by hand. The new state flips
        		// this listener's record for the slot, then every radio and flag is cleared before
        		// only that slot is set. At most one radio stays selected, and a second click on
        		// the same one turns it off.
        		boolean state = !outputStates[cfgNum];
        		for (int i=0; i<powerUpRadios.length; i++) {
        			powerUpRadios[i].setSelected(false);
        			outputStates[i] = false;
        		}
            	powerUpRadios[cfgNum].setSelected(state);
            	outputStates[cfgNum] = state;
        	}
        };
        
        panel.add( new JLabel( messages.getString("name") + ":" ), new GridBagConstraintsCreator( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 0), 0, 0 ));
        panel.add( new JLabel( messages.getString("download") + ":" ), new GridBagConstraintsCreator( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 6, 0, 0), 0, 0 ));
        panel.add( new JLabel( messages.getString("powerUp") + ":" ), new GridBagConstraintsCreator( 2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 6, 12, 0, 12), 0, 0 ));
        for (int i=0; i<9; i++) {
            // Checkboxes in the second column
            this.outputCheckBoxes[i] = new JCheckBox();
            this.outputCheckBoxes[i].addActionListener(checkListener);
            this.outputCheckBoxes[i].setActionCommand(""+i);
            // Radios to select in the third column
            this.powerUpRadios[i] = new JRadioButton();
            this.powerUpRadios[i].addActionListener(radioListener);
            this.powerUpRadios[i].setActionCommand(""+i);
            // The stored power-up radio is selected even if it ends up disabled below.
            if ( i == selectedPwrUpNum )
                this.powerUpRadios[i].setSelected(true);
            // Component to be added in the first column
            JComponent label;
            // Slot 0 is always labelled as the factory default and stays usable whatever fExists
            // reports for it.
            if ( i == 0 ) {
                label = new JLabel( messages.getString("factoryDefault") );
                this.outputCheckBoxes[i].setSelected( this.settings.getState(i) );
                this.powerUpRadios[i].setEnabled( this.outputCheckBoxes[i].isSelected() );
            } else if ( this.settings.fExists(i) ) {
            	// Falls back to the slot number when no name is stored for the slot.
            	if ( this.saveObject.cfgname[i] == null )
            		label = new JLabel( " " + i + " " );
                else
                    label = new JLabel( String.valueOf( this.saveObject.cfgname[i] ) );
                this.outputCheckBoxes[i].setSelected( this.settings.getState(i) );
                this.powerUpRadios[i].setEnabled( this.outputCheckBoxes[i].isSelected() );
            } else {
            	// Slots that do not exist are shown in brackets, with every control disabled and
            	// unchecked, so saveSettings writes false for them.
            	if ( this.saveObject.cfgname[i] == null )
            		label = new JLabel( "[" + i + "]" );
                else
                    label = new JLabel( "[" + String.valueOf( this.saveObject.cfgname[i] ) + "]" );
                label.setEnabled( false );
                this.outputCheckBoxes[i].setEnabled( false );
                this.outputCheckBoxes[i].setSelected( false );
                this.powerUpRadios[i].setEnabled( false );
            }
            label.setForeground( Color.black );
            
            // Add checkbox and label & radio
            panel.add( label, new GridBagConstraintsCreator( 0, i+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12), 0, 0 ));
            panel.add( this.outputCheckBoxes[i], new GridBagConstraintsCreator( 1, i+1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 24, 0, 12), 0, 0 ));
            panel.add( this.powerUpRadios[i], new GridBagConstraintsCreator( 2, i+1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 6, 12, 0, 12), 0, 0 ));
        }
        
        // Add the download and power-up config options panel
        panel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), messages.getString("configurations")));
        addContent(panel, "Center");
        pack();
    }

    void close() {
        setVisible( false );
        dispose();
    }
    
    void saveSettings() {
        // Reset first, so the result stays -1 unless a selected radio's slot is also marked for
        // download. Example: radio 4 on with box 4 off leaves -1.
        this.saveObject.selectedPwrUpNum = -1;
        for (int i=0; i<9; i++) {
            // Every slot's download flag is written, including the disabled ones.
            this.settings.setOutput( i, this.outputCheckBoxes[i].isSelected() );
            if ( this.powerUpRadios[i].isSelected() )
                if ( this.outputCheckBoxes[i].isSelected() )
                    this.saveObject.selectedPwrUpNum = (short) i;
        }
        // Lets the owner redraw this printer's row from the updated settings.
        this.owner.refreshRow( this.printerIndex );
    }

    public void actionPerformed( ActionEvent   event )
    {
        // Only the dialog's buttons are expected as sources; anything else fails the JButton cast.
        JButton button = (JButton) event.getSource();
        if ( button.getActionCommand().equals( "cancel" ))
        {
            // Cancel closes without writing anything, so settings and saveObject keep their
            // earlier values.
            close();
        }
        else if ( button.getActionCommand().equals( "ok" ))
        {
            saveSettings();
            close();
        }
    }

}

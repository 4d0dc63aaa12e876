/*
 * Dialog for listing and editing data fields, built around a ListEditor. Its commands, the type
 * combo's "typeChanged" and every other action command reach actionPerformed, which dispatches on
 * the command string. readForm turns the form into a new DataField. validateField refuses an empty
 * or duplicate name, and any non-volatile field that would push the running non-volatile total
 * past 128. Type changes and removals are first checked against the parent GpioBase with
 * usesGpioEntity, and fields found in use are reported in a tree and kept. OK stores the list in
 * block 3's entities and sets valid; cancel only clears valid.
 */
package com.dalvivik.pma.gpio;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ObjectTree;

/**
 * <p>Title: DataFieldsDialog </p>
 *
 * <H4>Data Fields Management</H4>
 */
public class DataFieldsDialog extends ButtonDialog {
    public static final int ID = 128;
    private MessageBundle messages10 = new MessageBundle('e',"com.dalvivik.pma.resources.GpioConfigManager" );

    private ListEditor  fieldTable = new ListEditor(255);
    private JTextField  nameField = new JTextField();   // the data name
    private JComboBox   typeCombo = new JComboBox (DataField.LONG_TYPE_DESCRIPTIONS); // the data type
    /**
     * The 0 to 255 range is replaced by onTypeChanged with the bounds for the selected type.
     */
    private NumberSpinner numericValue = new NumberSpinner(0L,0L,255L);
    private JTextField  stringValue = new JTextField();
    /**
     * Maps to flag bit 0 of a DataField, which marks the field as counting toward nonVolatileSize.
     */
    private JCheckBox   nonVolatileBox = new JCheckBox( "Non Volatile" );
    /**
     * Running total of getSize() over listed fields that have the novRamSelector bit. It is
     * kept in step by the itemAdded and itemRemoved events, and validateField caps it at 128.
     */
    private int         nonVolatileSize = 0;

    private GpioProperties manager = null;
    /**
    * Specify and edit the data field that can be used in the rules block.
    *
    */
    //--------------------------------
    public DataFieldsDialog
    //--------------------------------
        ( JFrame parent,
          GpioProperties manager
        )
    {
        super (parent);
        try {
            this.manager = manager;
            setTitle(messages10.getTitle("defineDataFields"));
            buildContent();
            // The list is loaded from entity container 0, while onOk saves it into block 3's
            // entities.
            fieldTable.setListData(GpioProperties.getEntityContainer(0).toArray());
            setDefaultButton2( "add" );
            setEnterMovesFocus( true );
            setVisible( true );
        } catch( Exception e ) {}
    }

    //-------------------------
    public void buildContent() throws Exception
    //-------------------------
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( BorderFactory.createEtchedBorder() );

        panel.add( new JLabel( "Name:" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 11 ), 0, 0 ) );
        panel.add( nameField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 5 ), 0, 0 ) );

        panel.add( new JLabel( "Type:" ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 11 ), 0, 0 ) );
        panel.add( typeCombo, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 5 ), 0, 0 ) );

        panel.add( new JLabel( "Initial Value" ), new GridBagConstraints( 2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        panel.add( numericValue, new GridBagConstraints( 2, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        // The text field shares the numeric spinner's cell. onTypeChanged shows only one of them,
        // and readForm takes the initial value from whichever is visible.
        panel.add( stringValue, new GridBagConstraints( 2, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        panel.add( nonVolatileBox, new GridBagConstraints( 1, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 0 ), 0, 0 ) );

        // The dialog listens to the list editor, so its commands such as "edit", "itemAdded" and
        // "remove" reach actionPerformed.
        fieldTable.addActionListener(this);
        stringValue.setVisible(false);
        // The distinct command keeps combo events apart from the list editor's commands.
        typeCombo.setActionCommand("typeChanged");
        typeCombo.addActionListener(this);

        addToMessagePanel(panel,"North");
        addToMessagePanel(fieldTable,"Center");
        pack();
        // The width is fixed at 450 while the packed height is kept.
        setSize(450,getHeight());
    }

    public Object[]  getFields()
    {
        return fieldTable.getlistData();
    }

    ////////////////////////////////////////////////////////////////////////
    //   F I E L D S   H A N D L I N G
    ////////////////////////////////////////////////////////////////////////
    private DataField readForm()
    {
        // Each call builds a fresh field, using the combo index as the type. Flag 0 is set only
        // when the box is checked; otherwise no flag is touched.
        DataField field = DataFieldFactory.getInstance( typeCombo.getSelectedIndex() );
        field.setName( nameField.getText() );
        if(stringValue.isVisible()) field.setInitialValue( stringValue.getText() );
        else field.setInitialValue( new Long(numericValue.getValueLong()) );
        if( nonVolatileBox.isSelected() ) field.setFlag( 0 );
        return field;
    }

    private void clearForm()
    {
        nameField.setText( "" );
        stringValue.setText( "" );
        typeCombo.setSelectedIndex( 0 );
        nonVolatileBox.setSelected( false );
    }

    private void onItemAdded( Object source )
    {
        DataField field = (DataField)source;
        // Only fields with flag 0 add their size to the running non-volatile total.
        if( field.testFlag(0) ) {
            nonVolatileSize += field.getSize();
        }
    }

    private void onAdd()
    {
        DataField field = readForm();
        // There is no origin here, so the name is compared against every listed field.
        if( validateField(field,null) ) {
             fieldTable.addItem( field );
        }
    }

    private boolean validateField( DataField field, DataField origin )
    {
        String name = field.getName();
        // Only an empty name is refused; a name made of spaces passes.
        if( name.length() == 0 ) {
                    javax.swing.JOptionPane.showMessageDialog(
                                this,
                                messages10.getMessage("nameNotDefined"),
                                messages10.getTitle("error"),
                                javax.swing.JOptionPane.ERROR_MESSAGE );
                    return false;
        }

        Object[] array = fieldTable.getlistData();
        for( int i=0; i<array.length ; i++ ) {
                // Identity comparison skips the field being edited, so an update may keep its own
                // name.
                if( (DataField)array[i] == origin ) continue;
                if( name.equals( ((DataField)array[i]).getName() ) ) {
                    javax.swing.JOptionPane.showMessageDialog(
                                this,
                                messages10.getMessage("duplicateName"),
                                messages10.getTitle("error"),
                                javax.swing.JOptionPane.ERROR_MESSAGE );
                    return false;
                }
        }

        if( field.testFlag(0) ) {
                // Example: a total of 120 and a new size of 12 replacing a non-volatile original
                // of size 4 gives 128, which is accepted. Only totals above 128 are refused.
                int size = nonVolatileSize + field.getSize();
                if( origin != null ) {
                    if( origin.testFlag(0) ) {
                        size -= origin.getSize();
                    }
                }
                if( size > 128 ) {
                    javax.swing.JOptionPane.showMessageDialog(
                                this,
                                "Non Volatile option not allowed for this field!\nThe size reserved for non volatile fields is exceeded.\n",
                                "Error",
                                javax.swing.JOptionPane.ERROR_MESSAGE
                            );
                    return false;
                }
        }
        return true;
    }

    private void onInsert()
    {
        // The field that is validated and the field that is inserted are two separate objects
        // built from the same form.
        if( validateField(readForm(),null) ) {
            fieldTable.insertItem( readForm() );
        }
    }

    private void onUpdate( Object source )
    {
        DataField field = readForm();
        DataField origin = (DataField)source;
        //
        // Check if it is used
        //
        if( origin.getType() != field.getType() )
        {
            EntryValidationStatus root = new EntryValidationStatus( this,
                    "Update Log: " + messages10.getMessage("objectInUse") + " data field.",
                    messages10.getIcon("gpioLog")
                );
            DefaultMutableTreeNode node = new DefaultMutableTreeNode( root );

            Container parent = getParent();
            // The usage check runs only when the parent is a GpioBase; otherwise the update
            // continues unchecked.
            if( parent instanceof GpioBase ) {
                GpioBase sourceDialog = (GpioBase)parent;
                EntryValidationStatus msg = new EntryValidationStatus( this,
                            origin.getInfo()+" used by:",
                            origin.getIcon()
                        );
                DefaultMutableTreeNode child = new DefaultMutableTreeNode( msg );
                // The child node is added to the report only when usesGpioEntity returns true.
                if( sourceDialog.usesGpioEntity( 0, origin.getId(), child ) ) {
                    node.add( child );
                }
            }
            if( node.getChildCount()> 0 ) {
                javax.swing.JOptionPane.showMessageDialog( this,
                            new JScrollPane (new ObjectTree (node)),
                            messages10.getTitle("error") + " - Updating DataField",
                            javax.swing.JOptionPane.ERROR_MESSAGE );
                // While the field is in use, the type change is refused and the list is left as it
                // was.
                return;
           }
        }
        if( validateField(field,origin) ) {
            fieldTable.updateItem( field );
        }
    }

    private void onEdit( Object source )
    {
        // Loads the chosen field into the form. A String value fills only the text field and a
        // Number fills only the spinner, so the other input keeps its old content.
        if( source instanceof DataField ) {
            DataField field = (DataField)source;
            nameField.setText( field.getName() );
            typeCombo.setSelectedIndex( field.getType() );
            Object value = field.getInitialValue();
            if( value instanceof Number ) {
                numericValue.setValueLong( ((Number)value).longValue() );
            } else if( value instanceof String ) {
                stringValue.setText( (String)value );
            }
            nonVolatileBox.setSelected( field.testFlag(0) );
        }
    }

    private void onItemRemoved( Object source )
    {
        // Mirrors onItemAdded, so the total stays in step when a non-volatile field leaves the
        // list.
        if( ((DataField)source).testFlag(0) ) {
            nonVolatileSize -= ((DataField)source).getSize();
        }
    }

    private boolean removeFields( Object source)
    {
        // The array from the event is changed in place: each field found in use is replaced by
        // null before the array goes to removeItems.
        Object[] interestedList = (Object[])source;
        //
        // check if item(s) are used by other objects
        //
        EntryValidationStatus root = new EntryValidationStatus( this,
                        "Remove Log: " + messages10.getMessage("objectInUse") + " data field(s).",
                        messages10.getIcon("gpioLog")
                );
        DefaultMutableTreeNode node = new DefaultMutableTreeNode( root );

        Container parent = getParent();
        if( parent instanceof GpioBase ) {
            GpioBase sourceDialog = (GpioBase)parent;
            for( int i=0; i<interestedList.length ; i++ ) {
                DataField field = (DataField)interestedList[i];
                EntryValidationStatus msg = new EntryValidationStatus( this,
                            field.getInfo()+" used by:",
                            field.getIcon()
                        );
                DefaultMutableTreeNode child = new DefaultMutableTreeNode( msg );
                if( sourceDialog.usesGpioEntity( 0, field.getId(), child ) ) {
                    node.add( child );
                    interestedList[i] = null;
                }
            }
        }
        fieldTable.removeItems( interestedList );
        if( node.getChildCount()> 0 ) {
            javax.swing.JOptionPane.showMessageDialog( this,
                            new JScrollPane (new ObjectTree (node)),
                            messages10.getTitle("error") + " - Removing DataField(s)",
                            javax.swing.JOptionPane.ERROR_MESSAGE );
        }
        // Returns true when at least one field was kept because it is in use.
        return (node.getChildCount()> 0);
    }

    private void onTypeChanged()
    {
        int type=typeCombo.getSelectedIndex();
        // The spinner bounds come from GpioField for the chosen type index.
        numericValue.setMinimumValue( GpioField.minValueOf(type) );
        numericValue.setMaximumValue( GpioField.maxValueOf(type) );
        // Type 6 takes a text value and cannot be non-volatile, so the box is cleared and
        // disabled.
        if( type == 6 ) {
            stringValue.setVisible(true);
            numericValue.setVisible(false);
            nonVolatileBox.setSelected(false);
            nonVolatileBox.setEnabled(false);
        } else {
            // Numeric types restart at 0 within the new bounds.
            numericValue.applyValue(0L);
            stringValue.setVisible(false);
            numericValue.setVisible(true);
            nonVolatileBox.setEnabled(true);
        }
    }

    private void onOk()
    {
        ((EntityBlock)GpioProperties.getBlock(3)).setEntities( fieldTable.getlistData() );
        valid = true;
        setVisible( false );
    }



    public void actionPerformed( ActionEvent e )
    {
        // The handlers cast the event source to a DataField for single-item commands, and to an
        // Object[] for "clear" and "remove". Unknown commands are ignored.
        String command  = e.getActionCommand();
        if( command.equals( "new" )) {
            clearForm();
        } else if( command.equals( "add" ) ) {
              onAdd();
        } else if( command.equals( "itemAdded" ) ) {
            onItemAdded( e.getSource() );
        } else if( command.equals( "insert" ) ) {
            onInsert();
        } else if( command.equals( "update" ) ) {
            onUpdate( e.getSource() );
        } else if( command.equals( "edit" ) ) {
            onEdit( e.getSource() );
        } else if( command.equals( "itemRemoved" ) ) {
            onItemRemoved( e.getSource() );
        } else if( command.equals( "clear" ) ) {
            removeFields( e.getSource() );
        } else if( command.equals( "remove" ) ) {
            removeFields( e.getSource() );
        } else if( command.equals( "typeChanged" ) ) {
            onTypeChanged();
        } else if( command.equals( "cancel" ) ) {
            // Hides the dialog without saving the list.
            valid = false;
            setVisible( false );
        } else if( command.equals( "ok" ) ) {
            onOk();
        }
    }

}

/*
 * Lets the user build and edit a list of status-response protocols, each with a name, an interface
 * code, an id and a list of conditions that pair a name and output text with a status bit mask.
 * setProtocols loads a filtered copy, the button, list, key and mouse handlers edit the working
 * vectors protocols and conditions, and getProtocols hands back a copy, while OK sets valid. A
 * condition's mask is either bit 31 alone for an unconditional entry or one bit per StatusBits
 * radio group, packed downward from bit 31 by createCondition and unpacked in the same order by
 * editConditionActionPerformed. The handlers share editedCondition, isDataChanged and usedIds, and
 * both Add buttons double as Update buttons, the action being chosen by the button's current
 * label.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.layout.PpmListCellRenderer;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * The dialog itself is the ActionListener for its buttons and the unconditional radio button, so
 * all of them end up in actionPerformed.
 */
public class DefineProtocolsDialog extends BaseDialog {
    /**
     * Shared by all instances; every label, title and message text in the dialog is looked up
     * through it by key.
     */
    private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");

    /**
     * Working list shown in jlstProtocols. setProtocols replaces the object and JList does not
     * watch a Vector, so the list is re-bound with setListData after each change.
     */
    private Vector protocols  = new Vector();
    /**
     * Conditions of the protocol being edited. editProtocolActionPerformed swaps in a clone of the
     * stored protocol's list and createProtocol stores a clone, so no stored protocol holds this
     * Vector object itself.
     */
    private Vector conditions = new Vector();
    private JList jlstProtocols   = new JList(protocols);
    private JList jlstConditions  = new JList(conditions);
    private JTextField jtfProtocolName  = new JTextField();
    private JTextField jtfCoditionName  = new JTextField();
    private PpmTextField ptfOutput      = new PpmTextField();
    /**
     * Belongs to no ButtonGroup, so each click toggles it; while selected, the condition is stored
     * with only bit 31 set and validateProtocolData disables the status-bit groups.
     */
    private JRadioButton jrbUnconditional = new JRadioButton(resources.getLabel("unconditional"), false);

    /**
     * Holds one StatusBits group per statusBits entry; being a MyPanel, disabling it disables
     * every radio button inside.
     */
    private JPanel jpnlStatusBits = new MyPanel();

    class MyPanel extends JPanel {
      /**
       * Passes the flag down the whole component tree, so setEnabled(false) greys out every nested
       * radio button.
       */
      public void setEnabled(boolean b) {
        enableChildren(this, b);
      }
      /**
       * Depth-first: sets each JComponent child and then recurses into it; plain AWT children and
       * their subtrees are skipped.
       */
      private void enableChildren(Container cont, boolean b) {
        Component[] comps = cont.getComponents();
        for(int i = 0; i < comps.length; i++) {
          if(comps[i] instanceof JComponent) {
            JComponent comp = (JComponent)comps[i];
            comp.setEnabled(b);
            enableChildren(comp, b);
          }
        }
      }
    }
    /**
     * Condition currently loaded into the condition fields; updateConditionActionPerformed finds
     * it in the list by identity, so it must be the same object that sits in conditions.
     */
    private StatusCondition   editedCondition = null;
    /**
     * Set by edits to the protocol name, the interface choice and condition add or update; cleared
     * when a protocol is started, added, updated or loaded. While set, hasDataChanged asks before
     * those edits are dropped.
     */
    private boolean isDataChanged = false;

    /**
     * Interface definitions
     */
    class Interface {
        /**
         * Code stored in the protocol. editProtocolActionPerformed selects the combo entry by
         * using this stored code as an index, so each value has to stay equal to its position in
         * interfaces.
         */
        public int    value;
        public String name;

        public Interface(String name, int value) {
            this.name   = name;
            this.value  = value;
        }
        public String toString() {
            return name;
        }
    }
    /**
     * Gives the combo box its display order; createProtocol maps the selected index back to value.
     */
    private Interface[] interfaces = {
        new Interface(resources.getLabel("active"),     0),
        new Interface(resources.getLabel("serial"),     1),
        new Interface(resources.getLabel("parallel"),   2),
        new Interface(resources.getLabel("adptback"),   3),
        new Interface(resources.getLabel("adptstat"),   4),
        new Interface(resources.getLabel("enetback"),   5),
        new Interface(resources.getLabel("enetstat"),   6)
    };

    /**
     * Combo box to select interface type
     *
     * @see interfaces
     */
    private JComboBox jcbInterface  = new JComboBox(interfaces);

    /**
     * Class to forward model changes on fixed radio buttons list to "NONE"
     */
    class StatusBits extends JComponent {
        /**
         * No selected radio button
         */
        private JRadioButton clear = new JRadioButton("", true);
        /**
         * Number of radio buttons
         */
        private int maskWidth = 1;

        /**
         * Definition of maskWidth bits 1s
         */
        private int stateMask = 0x01;

        /**
         *  List of radio buttons
         */
        Vector stateBits = new Vector();

        /**
         * A selected radio button normally cannot be turned off; this group turns a request to
         * deselect the current button into a selection of the hidden clear button, which is never
         * added to the panel, so the group can show no visible choice.
         */
        ButtonGroup group = new ButtonGroup() {
            public void setSelected(ButtonModel m, boolean b) {
                if(this.getSelection() == m && b == false) {
                    super.setSelected(clear.getModel(), true);   // current model and set to false ?
                                                                 // set the "NONE" model instead
                } else {
                    super.setSelected(m, b);                     // set current model to b
                }
            }
        };

        /**
         * Construct radio buttons and add them on panel
         *
         * @param bits  -  list of labels to radio buttons
         */
        public StatusBits(String[] bits) {
            // One column with as many rows as there are labels.
            this.setLayout(new GridLayout(0, 1));
            for(int i = 0; i < bits.length; i++) {
                JRadioButton jrb = new JRadioButton(bits[i], false);
                // Inserted at the front, so the vector holds the buttons in reverse label order:
                // with three labels the first label sits at index 2 and maps to the group's
                // highest bit.
                stateBits.insertElementAt(jrb, 0);
                stateMask |= (1 << i);     // set the bit for this button in the mask
                this.add(jrb);
                group.add(jrb);
            }
            // maskWidth ends as the label count, and stateMask, built in the loop, as that many
            // low one bits, e.g. 0x07 for three labels.
            maskWidth = bits.length;
            // Added after the loop and not to the panel, so it serves only as the invisible "none"
            // choice.
            group.add(clear);
        }

        /**
         * Width of buttons list
         *
         * @return number of buttons
         */
        public int getMaskWidth() {
            return maskWidth;
        }

        /**
         * Select the radio button whose bit is set in the given mask
         *
         * @param mask    -  status bits to display
         * @param offset  -  bit position just above this group's bits
         * @return new offset for next StatusBits
         */
        public int setState(int mask, int offset) {
            // Selecting the hidden button first clears any earlier choice, so the group shows
            // nothing when no bit of its range is set.
            clear.setSelected(true);
            // The group's bits lie just below the given offset: offset 31 with three buttons
            // covers bits 28 to 30 and returns 28 for the next group.
            offset -= maskWidth;
            int newState = (mask >> offset) & stateMask;
            int bitNr;
            // Finds the lowest set bit, so if several bits of the range are set only the lowest is
            // shown. Example: mask 0x20000000 with offset 31 gives (0x20000000 >> 28) & 0x07 = 2,
            // so bitNr 1 selects the middle button.
            for(bitNr = 0; bitNr < maskWidth; bitNr++) {
                if((newState & (1 << bitNr)) != 0) {
                    break;
                }
            }
            // bitNr equals maskWidth when no bit was set, and the group stays cleared.
            if(bitNr < maskWidth) {
                ((JRadioButton)stateBits.elementAt(bitNr)).setSelected(true);
            }
            return offset;
        }

        /**
         * Find selected radio button
         * @return bitmask defined by radio buttons layout
         */
        public int getBitMask() {
            int bitMask = 0;
            // Returns a one-hot value whose bit is the selected button's index in stateBits, or 0
            // when only the hidden button is selected; with three buttons the first label yields 1
            // << 2 = 4.
            for(int i = 0; i < maskWidth; i++) {
                JRadioButton jrb = (JRadioButton)stateBits.elementAt(i);
                if(jrb.isSelected()) {
                    bitMask |= (1 << i);
                    break;
                }
            }
            return bitMask;
        }
    }

    /**
     * Define types of status bits
     */
    private StatusBits[] statusBits = {
        new StatusBits(
            new String[]{
                resources.getLabel("jobInProcess"),
                resources.getLabel("jobComplete"),
                resources.getLabel("waitJobComplete")
            }
        )
    };

    /**
     * Create button new protocol
     */
    private JButton jbtnNewProtocol     = new JButton(resources.getLabel("new"));

    /**
     * Create button add / update protocol
     */
    private JButton jbtnAddProtocol     = new JButton(resources.getLabel("add"));

    /**
     * Create button edit protocol
     */
    private JButton jbtnEditProtocol    = new JButton(resources.getLabel("edit"));

    /**
     * Create button remove protocol
     */
    private JButton jbtnRemoveProtocol  = new JButton(resources.getLabel("remove"));

    /**
     * Create button add / update condition
     */
    private JButton jbtnAddCondition    = new JButton(resources.getLabel("add"));

    /**
     * Create button new condition
     */
    private JButton jbtnNewCondition    = new JButton(resources.getLabel("new"));

    /**
     * Create button remove condition
     */
    private JButton jbtnRemoveCondition = new JButton(resources.getLabel("remove"));

    /**
     * Create button edit condition
     */
    private JButton jbtnEditCondition   = new JButton(resources.getLabel("edit"));

    /**
     * Array to describe which protocol ids are already in use
     */
    private boolean[] usedIds = new boolean[255];

    /**
     * Construct dialog centered on the screen.
     */
    public DefineProtocolsDialog() {
        // A null owner makes the constructor below center the dialog on the screen.
        this(null);
    }

    /**
     * Construct dialog and put it relative to owner.
     *
     * @param owner
     */
    public DefineProtocolsDialog(JFrame owner) {
        super(owner, resources.getTitle("statusResponseGenerator"));

        try {
            // init must run before pack so the preferred size covers every control; the listener
            // fields it installs are already set, because field initializers run before this
            // constructor body.
            init();
            setResizable(false);
            jlstProtocols.setListData(protocols);
            pack();
            if (owner == null) {
                DialogManager.centerToScreen(this);
            }
            else {
                DialogManager.centerToParent(owner, this);
            }
        } catch (Exception ex) {
            // A failure while building the dialog is only printed, so construction still
            // completes.
            ex.printStackTrace();
        }
    }

    /**
     * Create controls on dialog panel
     *
     * @throws Exception
     */
    public void init() throws Exception {
        // Builds the condition editor on top and the protocol editor below, then wires the
        // listeners and disables the buttons that need a selection or input first.
        JPanel jpnlEditProtocol = new JPanel(new GridBagLayout());
        jpnlEditProtocol.setBorder(new TitledBorder(resources.getLabel("protocol")));

        JLabel jlblProtocolName = new JLabel(resources.getLabel("name"));
        JLabel jlblInterface    = new JLabel(resources.getLabel("interface"));

        JScrollPane jspProtocols = new JScrollPane(jlstProtocols);
        jspProtocols.setPreferredSize(new Dimension(150, 75));

        JPanel jpnlButtonProtocol = new JPanel(new GridBagLayout());
        jpnlButtonProtocol.add(jbtnNewProtocol, new GridBagConstraintsCreator(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        jpnlButtonProtocol.add(jbtnAddProtocol, new GridBagConstraintsCreator(
            0, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        jpnlButtonProtocol.add(jbtnEditProtocol, new GridBagConstraintsCreator(
            0, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        jpnlButtonProtocol.add(jbtnRemoveProtocol, new GridBagConstraintsCreator(
            0, 3, 1, 1, 1.0, 1.0, GridBagConstraintsCreator.NORTH,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        jpnlEditProtocol.add(jspProtocols, new GridBagConstraintsCreator(
            0, 0, 1, 4, 0.0, 1.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        jpnlEditProtocol.add(jpnlButtonProtocol, new GridBagConstraintsCreator(
                1, 0, 1, 4, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
                GridBagConstraintsCreator.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlEditProtocol.add(jlblProtocolName, new GridBagConstraintsCreator(
            2, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST,
            GridBagConstraintsCreator.NONE, new Insets(0, 0, 0, 5), 0, 0));
        jpnlEditProtocol.add(jtfProtocolName, new GridBagConstraintsCreator(
            2, 1, 1, 1, 1.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        jpnlEditProtocol.add(jlblInterface, new GridBagConstraintsCreator(
            2, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST,
            GridBagConstraintsCreator.NONE, new Insets(0, 0, 0, 5), 0, 0));
        jpnlEditProtocol.add(jcbInterface, new GridBagConstraintsCreator(
            2, 3, 1, 1, 1.0, 1.0, GridBagConstraintsCreator.NORTH,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        JPanel jpnlButtonCondition = new JPanel(new GridBagLayout());
        jpnlButtonCondition.add(jbtnNewCondition, new GridBagConstraintsCreator(
            0, 0, 2, 1, 0.0, 1.0, GridBagConstraintsCreator.SOUTH,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        jpnlButtonCondition.add(jbtnAddCondition, new GridBagConstraintsCreator(
            0, 1, 2, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        jpnlButtonCondition.add(jbtnRemoveCondition, new GridBagConstraintsCreator(
            0, 3, 1, 1, 1.0, 0.0, GridBagConstraintsCreator.SOUTH,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        jpnlButtonCondition.add(jbtnEditCondition, new GridBagConstraintsCreator(
            0, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The border is removed, and each StatusBits group gets its own row from gridy 1 on, in
        // statusBits order.
        jpnlStatusBits.setLayout(new GridBagLayout());
        jpnlStatusBits.setBorder(null);
        for(int i = 0; i < statusBits.length; i++) {
            double weightX = (i == statusBits.length - 1) ? 1.0 : 0.0;
            jpnlStatusBits.add(statusBits[i],  new GridBagConstraintsCreator(
                0, i + 1, 1, 1, 1.0, weightX, GridBagConstraintsCreator.NORTH,
                GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        }
        // Scrolls only vertically; the vertical unit increment is 10 pixels.
        JScrollPane jspStatusBits = new JScrollPane(jpnlStatusBits);
        jspStatusBits.setPreferredSize(new Dimension(150, 50));
        jspStatusBits.setBorder(null);
        jspStatusBits.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspStatusBits.getVerticalScrollBar().setUnitIncrement(10);

        JPanel jpnlBitsMain = new JPanel(new GridBagLayout());
        jpnlBitsMain.setBorder(new TitledBorder(resources.getTitleText("statusBits")));
        jpnlBitsMain.add(jrbUnconditional, new GridBagConstraintsCreator(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jpnlBitsMain.add(jspStatusBits, new GridBagConstraintsCreator(
            0, 1, 1, 1, 1.0, 1.0, GridBagConstraintsCreator.NORTH,
            GridBagConstraintsCreator.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        JScrollPane jspConditions = new JScrollPane(jlstConditions);
        jspConditions.setPreferredSize(new Dimension(150, 75));
        jspConditions.setMinimumSize(new Dimension(150, 75));

        JLabel jlblCoditionName       = new JLabel(resources.getLabel("name") + ":");
        JLabel jlblOutput   = new JLabel(resources.getLabel("output") + ":");

        JPanel jpnlCondition = new JPanel(new GridBagLayout());
        jpnlCondition.setBorder(new TitledBorder(resources.getTitleText("conditions")));
        jpnlCondition.add(jspConditions, new GridBagConstraintsCreator(
            0, 0, 1, 4, 0.0, 1.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        jpnlCondition.add(jlblCoditionName, new GridBagConstraintsCreator(
            1, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.EAST,
            GridBagConstraintsCreator.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jpnlCondition.add(jtfCoditionName, new GridBagConstraintsCreator(
            2, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        jpnlCondition.add(jlblOutput, new GridBagConstraintsCreator(
            1, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.EAST,
            GridBagConstraintsCreator.NONE, new Insets(0, 0, 0, 5), 0, 0));
        jpnlCondition.add(ptfOutput, new GridBagConstraintsCreator(
            2, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.NORTH,
            GridBagConstraintsCreator.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        jpnlCondition.add(jpnlButtonCondition, new GridBagConstraintsCreator(
            1, 2, 1, 2, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlCondition.add(jpnlBitsMain, new GridBagConstraintsCreator(
            2, 2, 1, 1, 1.0, 1.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        JPanel jpnlMain = new JPanel(new GridBagLayout());
        jpnlMain.add(jpnlCondition, new GridBagConstraintsCreator(
            0, 0, 1, 1, 1.0, 1.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpnlMain.add(jpnlEditProtocol, new GridBagConstraintsCreator(
            0, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.CENTER,
            GridBagConstraintsCreator.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        this.addControl(jpnlMain, "Center");
        // Every button reports to actionPerformed, which tells them apart by source.
        jbtnNewProtocol.addActionListener(this);
        jbtnAddProtocol.addActionListener(this);
        jbtnEditProtocol.addActionListener(this);
        jbtnRemoveProtocol.addActionListener(this);

        jbtnNewCondition.addActionListener(this);
        jbtnAddCondition.addActionListener(this);
        jbtnEditCondition.addActionListener(this);
        jbtnRemoveCondition.addActionListener(this);

        jrbUnconditional.addActionListener(this);

        // All three fields share one listener, which picks out the protocol name by its Document.
        jtfProtocolName.getDocument().addDocumentListener(documentListener);
        jtfCoditionName.getDocument().addDocumentListener(documentListener);
        ptfOutput.getDocument().addDocumentListener(documentListener);
        jlstProtocols.addListSelectionListener(listSelectionListener);
        jlstProtocols.addMouseListener(mouseAdapter);
        // Delete on either list does the same as that list's Remove button.
        jlstProtocols.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_DELETE) {
              removeProtocolActionPerformed();
            }
          }
        });

        jlstConditions.addListSelectionListener(listSelectionListener);
        jlstConditions.addMouseListener(mouseAdapter);
        jlstConditions.setCellRenderer(new PpmListCellRenderer());
        jlstConditions.addKeyListener(new KeyAdapter() {
              public void keyReleased(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_DELETE) {
                  removeConditionActionPerformed();
                }
              }
            });

        // Any item event marks the protocol as changed, including deselect events and those fired
        // by setSelectedIndex in code; the methods that load data reset the flag afterwards.
        jcbInterface.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                isDataChanged = true;
            }
        });

        // These start disabled; the selection listener and validateProtocolData enable them once a
        // selection or input exists.
        jbtnAddProtocol.setEnabled(false);
        jbtnEditProtocol.setEnabled(false);
        jbtnRemoveProtocol.setEnabled(false);
        jbtnAddCondition.setEnabled(false);
        jbtnEditCondition.setEnabled(false);
        jbtnRemoveCondition.setEnabled(false);
    }

    private ListSelectionListener listSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // Skips the interim events fired while a mouse drag is still changing the selection.
          if (!e.getValueIsAdjusting()) {
            if(e.getSource() == jlstProtocols) {
              // Edit and Remove follow whether anything is selected; index -1 means no selection.
              boolean hasSelection = (jlstProtocols.getSelectedIndex() >= 0);
              jbtnEditProtocol.setEnabled(hasSelection);
              jbtnRemoveProtocol.setEnabled(hasSelection);
            }
            else if(e.getSource() == jlstConditions) {
              boolean hasSelection = (jlstConditions.getSelectedIndex() >= 0);
              jbtnEditCondition.setEnabled(hasSelection);
              jbtnRemoveCondition.setEnabled(hasSelection);
            }
          }
        }
    };

    private DocumentListener documentListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e){
        Document doc = e.getDocument();
        // Only protocol name changes update the Add/Update label and set isDataChanged; condition
        // name and output edits only re-run validation.
        if(doc == jtfProtocolName.getDocument()) {
          determineAddProtocolButtonText();
          isDataChanged = true;
        }
        // Runs for all three fields, since the output length decides whether a condition can be
        // added.
        validateProtocolData();
      }
      public void removeUpdate(DocumentEvent e) {
        Document doc = e.getDocument();
        if(doc == jtfProtocolName.getDocument()) {
          determineAddProtocolButtonText();
          isDataChanged = true;
        }
        validateProtocolData();
      }
      // Plain text documents send only attribute changes here; the event is just printed.
      public void changedUpdate(DocumentEvent e) {
        System.out.println(e);
      }
    };

    MouseAdapter mouseAdapter = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click opens the clicked list's entry for editing, the same as its Edit button.
        if (e.getClickCount() > 1) {
          Object source = e.getSource();
          if(source == jlstProtocols) {
            editProtocolActionPerformed();
          }
          else if(source == jlstConditions) {
            editConditionActionPerformed();
          }
        }
      }
    };

    /**
     * Updete Status Response Protocols buffer
     *
     * @param v new Status Response buffer
     */
    public void setProtocols(Vector v) {
        // Empties the old Vector before the field is replaced with a clone of v; a null v leaves
        // an empty list.
        protocols.removeAllElements();
        if(v != null) {
            protocols = (Vector)v.clone();
            // Walks from the end so removing an element never shifts one not yet visited; each
            // kept protocol's id is marked taken in usedIds so addProtocolActionPerformed skips
            // it.
            for(int i = protocols.size() - 1; i >= 0; i--) {
                Object protocol = protocols.elementAt(i);
                if(protocol instanceof StatusProtocol) {
                    usedIds[((StatusProtocol)protocol).getId()] = true;
                } else {
                    protocols.removeElementAt(i);   // remove objects of other kind
                }
            }
        }
        // JList keeps no watch on the Vector, so the list is re-bound here; the same call follows
        // every list change below.
        jlstProtocols.setListData(protocols);
    }

    /**
     * Get the defined Status Response protocols
     *
     * @return copy of the protocols buffer
     */
    public Vector getProtocols() {
        // A shallow copy: callers get their own Vector but the same StatusProtocol objects.
        return (Vector)protocols.clone();
    }

    /**
     * Handle all actions from buttons
     *
     * @param ae actions from buttons
     */
    public void actionPerformed(ActionEvent ae) {
        // Buttons of this dialog are matched by identity; any other button is matched by its
        // action command, "ok" or "cancel". The only non-button source wired here is the
        // unconditional radio button.
        Object source = ae.getSource();
        String cmd = ae.getActionCommand();
        if(source instanceof JButton) {
            if(source == jbtnNewProtocol) {            // new protocol actions
                newProtocolActionPerformed();
            } else if(source == jbtnAddProtocol) {
                // The Add button doubles as Update, and its current label decides which;
                // determineAddProtocolButtonText and addProtocolActionPerformed set that label.
                String btnText = jbtnAddProtocol.getText();
                if(btnText.equals(resources.getLabel("add"))) {
                    addProtocolActionPerformed();
                } else {
                    updateProtocolActionPerformed();
                }
            } else if(source == jbtnEditProtocol) {
                editProtocolActionPerformed();
            } else if(source == jbtnRemoveProtocol) {
                removeProtocolActionPerformed();
            } else if(source == jbtnNewCondition) {     // new condition actions
                newConditionActionPerformed();
            } else if(source == jbtnAddCondition) {
                // The label becomes update in editConditionActionPerformed and returns to add in
                // newConditionActionPerformed or when the edited entry is removed.
                String btnText = jbtnAddCondition.getText();
                if(btnText.equals(resources.getLabel("add"))) {
                    addConditionActionPerformed();
                } else {
                    updateConditionActionPerformed();
                }
            } else if(source == jbtnEditCondition) {
                editConditionActionPerformed();
            } else if(source == jbtnRemoveCondition) {
                removeConditionActionPerformed();
            } else if(cmd.equals("ok")) {
                okActionPerformed();
            } else if(cmd.equals("cancel")) {
                // Cancel hides the dialog without setting valid and without asking about unsaved
                // edits.
                setVisible(false);
            }
        } else {
            // Toggling unconditional only needs the controls re-enabled; the condition itself is
            // built when Add or Update is pressed.
            if(source == jrbUnconditional) {
                validateProtocolData();
            }
        }
    }

    /**
     * Pull action for Ok button
     */
    private void okActionPerformed() {
        // valid, inherited from BaseDialog, is set only when no edits are pending or the user
        // agrees to drop them; pending edits are not saved into the protocol list.
        if(hasDataChanged() == JOptionPane.OK_OPTION) {
            valid = true;
            setVisible(false);
        }
    }

    /**
     * Validate protocol data and enable controls accordingly
     */
    private void validateProtocolData() {
        boolean isNameDefined = (jtfProtocolName.getDocument().getLength() > 0);
        boolean isConditional = !jrbUnconditional.isSelected();
        boolean isOutputDefined = (ptfOutput.getDocument().getLength() > 0);
        // Status bits are editable only while the condition is not unconditional.
        jpnlStatusBits.setEnabled(isConditional);
        // A protocol can be added or updated only with a name and at least one condition; this
        // overrides any earlier enabling of the button.
        jbtnAddProtocol.setEnabled((isNameDefined && (conditions.size() > 0)));
        // A condition needs an output; its name may be empty.
        jbtnAddCondition.setEnabled(isOutputDefined);
    }

    /**
     * Check if data changed
     *
     * @return OK_OPTION when unchanged or when the user confirms discarding the changes
     */
    private int hasDataChanged() {
      // Returns OK_OPTION at once when nothing changed; otherwise the user's answer, where Cancel
      // or closing the prompt gives a value other than OK_OPTION, which callers take as stop.
      int option = JOptionPane.OK_OPTION;
      if(isDataChanged) {
        option = JOptionPane.showConfirmDialog(this,
            resources.getMessage("protocolDataChanged"),
            resources.getTitle("warning"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);
      }
      return option;
    }

    /**
     * Action for button new on protocol
     */
    private void newProtocolActionPerformed() {
      if(hasDataChanged() == JOptionPane.OK_OPTION) {
        // Clears the condition fields first; the protocol fields are cleared next.
        newConditionActionPerformed();
        jtfProtocolName.setText("");
        ptfOutput.setText("");
        jrbUnconditional.setSelected(false);
        conditions.removeAllElements();
        jlstConditions.setListData(conditions);
        jcbInterface.setSelectedIndex(0);
        // Reset last, because clearing the name and setting the combo index above fire listeners
        // that can set the flag again.
        isDataChanged = false;
      }
    }

    /**
     * Action for button add on protocol
     */
    private void addProtocolActionPerformed() {
        int freeId;
        for(freeId = 0; freeId < 255; freeId++) { // find free id
            if(usedIds[freeId] == false) {
                break;
            }
        }
        // Takes the lowest free id: with ids 0, 1 and 3 in use the new protocol gets 2. When all
        // 255 ids are taken nothing is added and no message is shown.
        if(freeId < 255) {
            usedIds[freeId] = true;
            StatusProtocol newProtocol = createProtocol();
            newProtocol.setId(freeId);
            protocols.addElement(newProtocol);
            jlstProtocols.setListData(protocols);
            // The entry now exists, so further clicks update it instead of adding a copy.
            jbtnAddProtocol.setText(resources.getLabel("update"));
            isDataChanged = false;
        }
    }

    /**
     * Action for button update on protocol
     */
    private void updateProtocolActionPerformed() {
        // Finds the stored entry with equals against a protocol rebuilt from the fields; when none
        // matches, nothing is replaced.
        StatusProtocol newProtocol = createProtocol();
        int indx = protocols.indexOf(newProtocol);
        if(indx != -1) {
            // Keeps the stored entry's id so usedIds stays in step with the list.
            newProtocol.setId( ((StatusProtocol) protocols.elementAt(indx)).getId());
            // Removal and insertion at the same index keep the list order.
            protocols.removeElementAt(indx); // insert new
            protocols.insertElementAt(newProtocol, indx);
            jlstProtocols.setListData(protocols);
            isDataChanged = false;
        }
    }

    /**
     * Activated by double-click or button edit
     */
    private void editProtocolActionPerformed() {
        // Loading discards unsaved edits, so it asks first when isDataChanged is set.
        if(hasDataChanged() == JOptionPane.OK_OPTION) {
            int indx = jlstProtocols.getSelectedIndex();
            StatusProtocol sp = (StatusProtocol)protocols.elementAt(indx);
            jtfProtocolName.setText(sp.getName());
            // Works on a copy of the stored list; the stored protocol's list changes only through
            // Add or Update.
            conditions = (Vector)sp.getConditions().clone();
            StatusCondition sc = (StatusCondition)conditions.elementAt(0);
            jlstConditions.setListData(conditions);
            jlstConditions.setSelectedIndex(0);

            // Selects the combo entry by the stored interface value used as an index.
            jcbInterface.setSelectedIndex(sp.getInterface());
            newConditionActionPerformed();      // restore condition default
            // Setting the name and combo index fired listeners that set the flag, so the loaded
            // state is marked unchanged here; the name match has also turned the Add button label
            // to update.
            isDataChanged = false;
        }
    }

    /** Removes the selected protocol, as the Delete key on the list does. */
    public void deleteSelected() {
      removeProtocolActionPerformed();
    }

    /**
     * Action for button remove on protocol
     */
    private void removeProtocolActionPerformed() {
      // Asks once for the whole selection.
      int result = JOptionPane.showConfirmDialog(this,
                                         resources.getMessage("removePaaEntity"),
                                         resources.getTitle("warning"),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE);
      // Only an explicit "Yes" removes; "No" or closing the dialog cancels.
      if (result != JOptionPane.YES_OPTION) {
        return;
      }
      // getSelectedIndices is ascending, so removal runs from the last index down to keep the
      // lower indices valid; each removed protocol's id is freed for reuse.
      int[] indices = jlstProtocols.getSelectedIndices();
      for(int i = indices.length - 1; i >= 0; i--) {
        StatusProtocol sp = (StatusProtocol)protocols.elementAt(indices[i]);
        usedIds[sp.getId()] = false;
        protocols.removeElementAt(indices[i]);
      }
      jlstProtocols.setListData(protocols);
      // The name in the field may no longer match any protocol, so the Add/Update label is
      // recomputed.
      determineAddProtocolButtonText();
    }

    /**
     * Build a protocol from the name, interface and conditions on the panel
     *
     * @return StatusProtocol object
     */
    private StatusProtocol createProtocol() {
        StatusProtocol newProtocol = new StatusProtocol();
        newProtocol.setName(jtfProtocolName.getText());
        // getSelectedIndex is -1 when nothing is selected; then interface 0 is stored.
        int index = jcbInterface.getSelectedIndex();
        if(index >= 0 && index < interfaces.length) {
            newProtocol.setInterface(interfaces[index].value);
        } else {
            newProtocol.setInterface(0);
        }
        // Gets its own copy of the working list, so later additions or removals in the dialog
        // leave the stored protocol's list as it is.
        newProtocol.setConditions((Vector)conditions.clone());
        return newProtocol;
    }

    /**
     * Build a condition from the panel, find selected radio buttons
     *
     * @return StatusCondition object
     */
    private StatusCondition createCondition() {
        StatusCondition newCondition = new StatusCondition();
        newCondition.name    = jtfCoditionName.getText();
        newCondition.output = ptfOutput.getText();
        // Unconditional sets only bit 31; the status-bit buttons are ignored.
        if(jrbUnconditional.isSelected()) {
            newCondition.statusBits = 0x80000000;
        } else {
            // Groups are packed downward from bit 31, each just below the previous one, so bit 31
            // stays for unconditional. With the one three-button group the offset becomes 28: the
            // first label gives 4 << 28 = 0x40000000, the second 0x20000000, the third 0x10000000,
            // none 0.
            int offset = 31;
            for(int i = 0; i < statusBits.length; i++) {
                offset -= statusBits[i].getMaskWidth();
                newCondition.statusBits |= (statusBits[i].getBitMask() << offset);
            }
        }
        return newCondition;
    }

    /**
     * Action for button new on condition
     */
    private void newConditionActionPerformed() {
        // Resets the condition editor to an empty new entry and the condition button to add.
        jtfCoditionName.setText("");
        ptfOutput.setText("");
        jrbUnconditional.setSelected(false);
        for(int i = 0; i < statusBits.length; i++) {
            // With mask 0 no bit is found, so each group only selects its hidden button; the
            // offset plays no part here.
            statusBits[i].setState(0, 0);
        }
        jbtnAddCondition.setText(resources.getLabel("add"));
        validateProtocolData();
    }

    /**
     * Action for button add on condition
     */
    private void addConditionActionPerformed() {
        // Rejects a duplicate found with StatusCondition's equals; the message names the existing
        // entry.
        StatusCondition newCondition = createCondition();
        int indx = conditions.indexOf(newCondition);
        if(indx != -1) {
            StatusCondition sc = (StatusCondition)conditions.elementAt(indx);
            JOptionPane.showMessageDialog(this,
                                      resources.getMessage("conditionAlreadyDefined") + sc.name +"]",
                                      resources.getTitle("error"),
                                      JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Unconditional and conditional entries are not mixed: adding an unconditional one to a
        // non-empty list, or a conditional one to a list whose first entry is unconditional, asks
        // to clear the list first; Cancel keeps everything and adds nothing.
        if(jrbUnconditional.isSelected() && conditions.size() > 0) {
            int option = JOptionPane.showConfirmDialog(this,
                resources.getMessage("conditionalDataFoundError"),
                resources.getTitle("warning"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if(option != JOptionPane.OK_OPTION) {
                return;
            }
            conditions.removeAllElements();
        } else if(conditions.size() > 0) {
            StatusCondition sc = (StatusCondition)conditions.elementAt(0);
            if( (sc.statusBits & 0x80000000) != 0) {
                int option = JOptionPane.showConfirmDialog(this,
                    resources.getMessage("unconditionalDataFoundError"),
                    resources.getTitle("warning"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if(option != JOptionPane.OK_OPTION) {
                    return;
                }
                conditions.removeAllElements();
            }
        }
        conditions.addElement(newCondition);
        jlstConditions.setListData(conditions);
        // The added object becomes the edited one, but newConditionActionPerformed then clears the
        // fields and sets the label back to add, so the next click adds again.
        editedCondition = newCondition;
        isDataChanged = true;
        newConditionActionPerformed();
        validateProtocolData();
    }

    /**
     * Activated by double-click or button edit
     */
    private void editConditionActionPerformed() {
        // Loads the selected entry into the fields and keeps the object itself for
        // updateConditionActionPerformed.
        int indx = jlstConditions.getSelectedIndex();
        editedCondition = (StatusCondition)conditions.elementAt(indx);
        jtfCoditionName.setText(editedCondition.name);
        ptfOutput.setText(editedCondition.output);

        // Bit 31 marks unconditional; otherwise each group reads its own bits, walking down from
        // bit 31 just as createCondition packed them, so 0x20000000 selects the second label.
        if((editedCondition.statusBits & 0x80000000) == 0x80000000) {
            jrbUnconditional.setSelected(true);     // unconditional
        } else {
            jrbUnconditional.setSelected(false);    // conditional
            int offset = 31;
            for(int i = 0; i < statusBits.length; i++) {
                StatusBits sb = statusBits[i];
                offset = sb.setState(editedCondition.statusBits, offset);
            }
        }
        validateProtocolData();
        // From now on the condition button updates this entry.
        jbtnAddCondition.setText(resources.getLabel("update"));
    }

    /**
     * Action for button update on condition
     */
    private void updateConditionActionPerformed() {
        StatusCondition newCondition = createCondition();
        if(newCondition.statusBits != editedCondition.statusBits) {  // when selection changed - check for an existing condition
            int indx = conditions.indexOf(newCondition);
            if(indx != -1) {
                StatusCondition sc = (StatusCondition)conditions.elementAt(indx);
                JOptionPane.showMessageDialog(this,
                                          resources.getMessage("conditionAlreadyDefined") + sc.name +"]",
                                          resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Switching to unconditional while entries exist asks to drop the others; Cancel
            // leaves the list and fields as they are.
            if(jrbUnconditional.isSelected() && conditions.size() > 0) {
                int option = JOptionPane.showConfirmDialog(this,
                    resources.getMessage("conditionalDataFoundError"),
                    resources.getTitle("warning"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if(option != JOptionPane.OK_OPTION) {
                    return;
                }
                conditions.removeAllElements();
                // After clearing, the edited object is put back, so the replacement below lands
                // in a list that holds only it.
                conditions.add(editedCondition);
            }
        }
        // The edited object is replaced at its list position, not changed in place: the list is a
        // shallow clone, so the stored protocol shares it until the dialog is accepted.
        for(int i = 0; i < conditions.size(); i++) {
            // Matched by identity, so an equal but different entry is never overwritten.
            if(conditions.elementAt(i) == editedCondition) {
                conditions.setElementAt(newCondition, i);
            }
        }
        // The new object becomes the edited one so a further Update finds it in the list.
        editedCondition = newCondition;
        jlstConditions.setListData(conditions);
        isDataChanged = true;
    }

    /**
     * Action for button remove on condition
     */
    private void removeConditionActionPerformed() {
        // Runs from the last selected index down so earlier indices stay valid.
        int[] indices = jlstConditions.getSelectedIndices();
        for(int i = indices.length - 1; i >= 0; i--) {
            // If the entry being edited goes away, the button returns to add, since an update
            // would find nothing to replace.
            if(editedCondition == conditions.elementAt(indices[i])) {
                jbtnAddCondition.setText(resources.getLabel("add"));
            }
            conditions.removeElementAt(indices[i]);
        }
        jlstConditions.setListData(conditions);
        // Removing the last condition disables the protocol Add/Update button.
        validateProtocolData();
    }

    /**
     * Check if name for protocol is already defined
     */
    private void determineAddProtocolButtonText() {
        // Builds a throwaway protocol from the name alone and looks it up with equals; a match
        // means the button acts as Update. Runs on every insert or removal in the name field.
        StatusProtocol sp = new StatusProtocol(jtfProtocolName.getText());
        jbtnAddProtocol.setText(
            (protocols.indexOf(sp) == -1) ?
            resources.getLabel("add") :
            resources.getLabel("update")
        );
    }
}

/*
 * Shows a modal dialog that edits a copy of one GpioEvent's parameters and rebuilds its form each
 * time it opens, based on the copy's category. Call loadEventParameters before setVisible(true),
 * because rebuildPanels reads the stored copy's category and event code to pick a builder and
 * preselect its controls. Each builder fills the shared paramPanel and sets shared control fields.
 * onOk later reads those fields to encode a new event code into the copy, or to replace the copy
 * with a new entity. getEventParameters hands the result back as a clone.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.dalvivik.pma.util.CheckBoxList;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.SymbolListCellRenderer;

public class EventParameterDialog
  extends JDialog
{

  /**
   * Shared by every instance; it supplies button captions, titles, labels and the optocoupler
   * icons.
   */
  public static LocalizedStrings bundle = new LocalizedStrings('e', "com.dalvivik.pma.resources.GpioConfigManager");
  /**
   * MODE_FIXED and MODE_DATA_FIELD double as positions in typeCombo, so a selected index can be
   * stored directly as a DataFieldEntity value mode and restored the same way.
   */
  private static final int MODE_FIXED = 0;
  private static final int MODE_DATA_FIELD = 1;
  /**
   * Holds OptionItem choices in the error and ODV panels; onOk reads the selected item's value as
   * a base event code.
   */
  private javax.swing.JComboBox valueCombo;
  private JButton cancelButton = new JButton(bundle.getString("cancel"));
  private JButton okButton = new JButton(bundle.getString("ok"));
  private JPanel buttonPanel = new JPanel(new GridBagLayout());
  private JPanel paramPanel = new JPanel(new GridBagLayout());
  private String borderTitle = "";
  private JLabel label = null;
  private JRadioButton optoButton;
  /**
   * Meaning depends on the panel: in the error panel [0] is "set" and [1] is "cleared"; in the ODV
   * panel there are three choices. buttonListener and onOk address them by position, so the order
   * matters.
   */
  private JRadioButton[] radioButtons;
  private JCheckBox anyCheckBox;
  private NumberSpinner numberField;
  /**
   * Working copy owned by this dialog; it stays null until loadEventParameters succeeds, and onOk
   * either writes into it or replaces it.
   */
  private GpioEvent eventParams = null;
  private GpioManager context = null;
  private JComboBox targetCombo;
  private JComboBox sourceCombo;
  private JComboBox conditionCombo;
  private JComboBox typeCombo;
  private NumberSpinner targetField;
  private JTextField textValue;
  /**
   * Both options live in a field so refreshTargetCombo can remove and re-add the very same "Data
   * Field" object. OptionItem has no equals override, so removeItem matches by identity.
   */
  private OptionItem[] typeOptions =
    {
    new OptionItem("Fixed", MODE_FIXED), new OptionItem("Data Field", MODE_DATA_FIELD)
  };

  /**
   * Modal dialog; the OK and Cancel listeners are attached once here because the same two buttons
   * are reused by every rebuild.
   */
  public EventParameterDialog(Frame parent, GpioManager context)
  {
    super(parent, true);
    setTitle(this.bundle.getTitle("setEventParameters"));
    setResizable(false);
    getContentPane().setLayout(new BorderLayout());
    this.context = context;
    this.cancelButton.addActionListener(this.buttonListener);
    this.okButton.addActionListener(this.buttonListener);
  }

  /**
   * Showing always rebuilds first, so the form matches the current eventParams. If the rebuild
   * throws, only the message is printed and the dialog is not shown.
   */
  public void setVisible(boolean b)
  {
    if (b)
    {
      try
      {
        rebuildPanels();
        super.setVisible(true);
      }
      catch (Exception e)
      {
        System.out.println(e.getMessage());
      }
    }
    else
    {
      super.setVisible(false);
    }
  }

  /**
   * One listener serves OK, Cancel, the "any" checkbox and the radio buttons, telling them apart
   * by the event source.
   */
  private ActionListener buttonListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      Object src = e.getSource();

      if (src == cancelButton)
      {
        EventParameterDialog.this.onCancel(e);
      }
      else if (src == EventParameterDialog.this.okButton)
      {
        EventParameterDialog.this.onOk(e);
      }
      else if (src == EventParameterDialog.this.anyCheckBox)
      {
        // Ticking "any" greys out the specific choice, since an "any" event code carries no single
        // value.
        EventParameterDialog.this.valueCombo.setEnabled(!EventParameterDialog.this.anyCheckBox.isSelected());
      }
      else if ( (src instanceof JRadioButton) &&
               (EventParameterDialog.this.eventParams.category == -2147482368))
      {
        // ODV: the quality error choice enables the detail controls
        boolean enable = EventParameterDialog.this.radioButtons[1].isSelected();
        EventParameterDialog.this.anyCheckBox.setEnabled(enable);
        EventParameterDialog.this.valueCombo.setEnabled(enable && !EventParameterDialog.this.anyCheckBox.isSelected());
      }
    }
  };

  /**
   * If cloning or binding throws, the stack trace is printed and eventParams keeps its earlier
   * value, which may still be null.
   */
  public void loadEventParameters(GpioEvent params)
  {
    try
    {
      // Cloning comes first, so bind is called on the copy and not on the caller's object.
      this.eventParams = (GpioEvent) params.clone();
      this.eventParams.bind(this.context);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Binds the working copy to the context again, because onOk may have replaced it with a fresh
   * entity, then returns a clone rather than the working object itself.
   */
  public GpioEvent getEventParameters()
  {
    this.eventParams.bind(this.context);
    return (GpioEvent) this.eventParams.clone();
  }

  void rebuildPanels() throws Exception
  {
    Container ctr = getContentPane();
    // The content pane and paramPanel are emptied so each builder starts from a blank form;
    // otherwise controls from the previous category would remain.
    ctr.removeAll();
    this.paramPanel.removeAll();
    // Re-adding the same buttons on every rebuild is harmless, because AWT removes a component
    // from its current parent before adding it. OK takes the extra width, so both buttons sit to
    // the east.
    this.buttonPanel.add(this.okButton,
                         new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                                                GridBagConstraints.EAST, 0, new Insets(5, 5, 5, 5), 0, 0));
    this.buttonPanel.add(this.cancelButton,
                         new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D,
                                                GridBagConstraints.EAST, 0, new Insets(5, 0, 5, 5), 0, 0));

    // Picks a builder by category. The two adjacent categories share buildErrorPanel, which tells
    // them apart itself. An unknown category leaves paramPanel empty, and borderTitle keeps
    // whatever the last builder set.
    switch (this.eventParams.category)
    {
      case -2147482624:
        buildKeyPanel();
        break;
      case -2147482368:
        buildOdvPanel();
        break;
      case -2147483392:
        buildOptoPanel();
        break;
      case -2147482880:
      case -2147482879:
        buildErrorPanel();
        break;
      case -2147418112:
        buildPaaPanel();
        break;
      case -2147352576:
        buildDataPanel();
        break;
    }

    // The border is applied after the builder runs because each builder sets borderTitle.
    this.paramPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(134, 134, 134)), this.borderTitle));
    ctr.add(this.buttonPanel, "South");
    ctr.add(this.paramPanel, "North");

    pack();

  }

  /**
   * Builds a state toggle with custom icons and a 1..8 number spinner.
   */
  private void buildOptoPanel()
  {
    this.borderTitle = this.bundle.getTitle("optocouplerSettings");

    this.optoButton = new JRadioButton();
    this.optoButton.setIcon(this.bundle.getIcon("optoicon"));
    this.optoButton.setSelectedIcon(this.bundle.getIcon("optosel"));
    this.optoButton.setPressedIcon(this.bundle.getIcon("optopres"));
    this.optoButton.setRolloverIcon(this.bundle.getIcon("optoroll"));
    this.optoButton.setRolloverSelectedIcon(this.bundle.getIcon("optorsel"));

    this.numberField = new NumberSpinner(1L, 1L, 8L);

    this.label = new JLabel(bundle.getString("state"));
    this.paramPanel.add(this.label,
                        new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 5), 0, 0));
    this.paramPanel.add(this.optoButton,
                        new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 5), 0, 0));
    this.label = new JLabel(bundle.getString("number") + " (1..8)");
    this.paramPanel.add(this.label,
                        new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 5), 0, 0));
    this.numberField.setPreferredSize(new Dimension(50, 21));
    this.paramPanel.add(this.numberField,
                        new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 5, 0, 5), 0, 5));

    // codes from 264 up are the selected state, the low three bits hold the number
    this.optoButton.setSelected(this.eventParams.eventCode >= 264);
    // Worked example: code 266 is at least 264, so the toggle is selected, and 266 % 8 = 2 shows
    // as 3. onOk reverses this as 264 + 3 - 1 = 266; because 256 and 264 are both multiples of 8,
    // the round trip holds for either state.
    this.numberField.applyValue( (this.eventParams.eventCode % 8) + 1);
  }

  /**
   * Offers a list of specific errors or warnings plus an "any" checkbox and set/cleared radios,
   * then decodes the current event code into those controls. The lists depend on
   * context.getMode(), and the same label (for example paperJam) maps to a different base code in
   * each mode.
   */
  private void buildErrorPanel()
  {
    OptionItem[] errorList;
    if (this.eventParams.category == -2147482880)
    {
      this.borderTitle = this.bundle.getTitle("errorSettings");
      // When mode is 0, this is the first error list; any other mode gets the second list, whose
      // codes run 780 to 793.
      if (this.context.getMode() == 0)
      {
        errorList = new OptionItem[]
            {
            new OptionItem(this.bundle.getString("paperJam"), 786),
            new OptionItem(this.bundle.getString("paperOut"), 769),
            new OptionItem(this.bundle.getString("ribbonOut"), 770),
            new OptionItem(this.bundle.getString("tofDetectFault"), 776),
            new OptionItem(this.bundle.getString("printHeadOpen"), 779),
            new OptionItem(this.bundle.getString("rfidTagFailed"), 1536),
            new OptionItem(this.bundle.getString("rfidMaxRetry"), 1538)
        };
      }
      else
      {
        errorList = new OptionItem[]
            {
            new OptionItem(this.bundle.getString("platenOpen"), 780),
            new OptionItem(this.bundle.getString("paperJam"), 787),
            new OptionItem(this.bundle.getString("paperEmpty"), 788),
            new OptionItem(this.bundle.getString("ribbonStall"), 790),
            new OptionItem(this.bundle.getString("stackerFault"), 792),
            new OptionItem(this.bundle.getString("stackerFull"), 793)
        };
      }
      this.label = new JLabel(this.bundle.getString("error") + ":");
    }
    else
    {
      this.borderTitle = this.bundle.getTitle("warningSettings");
      // Both modes get the same single warning entry.
      if (this.context.getMode() == 0)
      {
        errorList = new OptionItem[]
            {
            new OptionItem(this.bundle.getString("ribbonLow"), 797)
        };
      }
      else
      {
        errorList = new OptionItem[]
            {
            new OptionItem(this.bundle.getString("ribbonLow"), 797)
        };
      }
      this.label = new JLabel(this.bundle.getString("warning") + ":");
    }

    // A JComboBox built from a non-empty array starts with its first item selected, which remains
    // the choice if decoding below finds no match.
    this.valueCombo = new JComboBox(errorList);

    this.paramPanel.add(this.label,
                        new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 11), 0, 0));
    this.anyCheckBox = new JCheckBox(this.bundle.getString("any"));
    this.anyCheckBox.addActionListener(this.buttonListener);
    this.paramPanel.add(this.anyCheckBox,
                        new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 5, 5), 0, 0));

    this.paramPanel.add(this.valueCombo,
                        new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 5, 11), 0, 0));
    this.label = new JLabel(this.bundle.getString("state") + ":");
    this.paramPanel.add(this.label,
                        new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 11), 0, 0));
    // Both radios join one ButtonGroup so exactly one state is chosen; their actions reach
    // buttonListener, which only reacts to radios in the ODV category.
    this.radioButtons = new JRadioButton[]
                        {
                        new JRadioButton(this.bundle.getString("set")), new JRadioButton(this.bundle.getString("cleared"))
    };
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < this.radioButtons.length; i++)
    {
      group.add(this.radioButtons[i]);
      this.radioButtons[i].addActionListener(this.buttonListener);
      this.paramPanel.add(this.radioButtons[i],
                          new GridBagConstraints(1, i + 1, 1, 1, 1.0D, 1.0D,
                                                 GridBagConstraints.WEST, 0, new Insets(0, 5, 5, 11), 0, 0));
    }

    // Codes below 848 are standard single errors: below 800 means "set", otherwise "cleared", and
    // a cleared code is the base value plus 32. Example: 818 is at least 800, so state 1; 786 + 32
    // = 818 matches paperJam in mode 0, so index 0 is selected and the method returns.
    if (this.eventParams.eventCode < 848)
    { // single error
      this.anyCheckBox.setSelected(false);
      this.valueCombo.setEnabled(true);
      int state = (this.eventParams.eventCode < 800 ? 0 : 1);
      this.radioButtons[state].setSelected(true);
      for (int i = 0; i < errorList.length; i++)
      {
        int event = (state == 0) ? errorList[i].value : errorList[i].value + 32;
        if (event == this.eventParams.eventCode)
        {
          this.valueCombo.setSelectedIndex(i);
          return;
        }
      }
    }
    else if (this.eventParams.eventCode >= 1536)
    { // single error
      this.anyCheckBox.setSelected(false);
      this.valueCombo.setEnabled(true);
      int state = (this.eventParams.eventCode == 1536 ||
                   this.eventParams.eventCode == 1538) ? 0 : 1;
      this.radioButtons[state].setSelected(true);
      for (int i = 0; i < errorList.length; i++)
      {
        if ( (this.eventParams.eventCode / 2) == (errorList[i].value / 2))
        {
          this.valueCombo.setSelectedIndex(i);
          return;
        }
      }
    }
    else
    { // any errors
      // The remaining range 848..1535 means "any": 848 and 850 are the set forms (error, warning),
      // and other codes in the range select "cleared".
      this.anyCheckBox.setSelected(true);
      this.valueCombo.setEnabled(false);
      if (this.eventParams.eventCode == 848 ||
          this.eventParams.eventCode == 850)
      {
        this.radioButtons[0].setSelected(true);
      }
      else
      {
        this.radioButtons[1].setSelected(true);
      }
    }
  }

  /**
   * Builds a checkbox list of panel keys from the key mask, choosing the plain or extended key
   * list by context mode. Toggle behaviour follows context.hasFlags(1), and the list is configured
   * to require a selection. eventParams must be a PanelKeyEntity for the cast below.
   */
  private void buildKeyPanel()
  {
    this.borderTitle = "Key Event Parameters";
    PanelKeyDef[] keyList;
    if (this.context.getMode() == 0)
    {
      keyList = PanelKeyEntity.PANEL_KEYS;
    }
    else
    {
      keyList = PanelKeyEntity.PANEL_KEYS_EXTENDED;
    }
    CheckBoxList cblist = new CheckBoxList(keyList);
    cblist.setToggleSelection(this.context.hasFlags(1));
    cblist.setRequireSelection(true);
    JScrollPane scrollPane = new JScrollPane(cblist);
    TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
        SystemColor.controlShadow, 1), "Key(s)");
    scrollPane.setBorder(tb);
    this.paramPanel.add(scrollPane,
                        new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                               new Insets(5, 5, 5, 5), 0, 0));
    // Loading treats bit i of the mask as item i, so item i is checked when (keyMask & (1 << i))
    // equals that bit.
    int keyMask = ( (PanelKeyEntity) this.eventParams).getKeyMask();
    for (int i = 0; i < keyList.length; i++)
    {
      int mask = 1 << i;
      cblist.setItemSelected( (keyMask & mask) == mask, i);
      cblist.getInsets();
    }
    // The listener writes the rebuilt mask straight into the working copy, OR-ing each checked
    // item's own mask field. That is why onOk has nothing to do for this category.
    cblist.addListSelectionListener(new ListSelectionListener()
    {
      PanelKeyEntity keyEntity = (PanelKeyEntity) EventParameterDialog.this.eventParams;

      public void valueChanged(ListSelectionEvent ev)
      {
        CheckBoxList list = (CheckBoxList) ev.getSource();
        int keyMask = 0;
        for (int i = 0, n = list.getModel().getSize(); i < n; i++)
        {
          PanelKeyDef key = (PanelKeyDef) list.getItem(i);
          boolean isChecked = list.isItemSelected(i);
          if (isChecked)
            keyMask |= key.mask;
        }
        this.keyEntity.setKeyMask(keyMask);
      }
    });
  }

  /**
   * Offers three mutually exclusive choices; only the middle one (quality error) uses the "any"
   * checkbox and the specific-value combo. The combo's codes run 1282..1291 without gaps, so a
   * code maps to index code - 1282.
   */
  private void buildOdvPanel()
  {
    this.borderTitle = "ODV Settings";
    this.valueCombo = new JComboBox(new OptionItem[]
                                    {
                                    new OptionItem(this.bundle.getString("decodability"),
                                                   1282),
                                    new OptionItem(this.bundle.getString("defects"),
                                                   1283),
                                    new OptionItem(this.bundle.getString("pctDecode"),
                                                   1284),
                                    new OptionItem(this.bundle.getString("sbContrast"),
                                                   1285),
                                    new OptionItem(this.bundle.getString("quietZones"),
                                                   1286),
                                    new OptionItem(this.bundle.getString("encode"),
                                                   1287),
                                    new OptionItem(this.bundle.getString("calibration"),
                                                   1288),
                                    new OptionItem(this.bundle.getString("signalClipping"),
                                                   1289),
                                    new OptionItem(this.bundle.getString("checksumFail"),
                                                   1290),
                                    new OptionItem(this.bundle.getString("dataInvalid"),
                                                   1291),
    });
    this.anyCheckBox = new JCheckBox(this.bundle.getString("any"));
    this.anyCheckBox.addActionListener(this.buttonListener);
    this.radioButtons = new JRadioButton[]
                        {
                        new JRadioButton(this.bundle.getString("missingBarcode")),
                        new JRadioButton(this.bundle.getString("qualityError")),
                        new JRadioButton(this.bundle.getString("allErrors") + " " +
                                         this.bundle.getString("cleared"))
    };

    this.paramPanel.add(this.radioButtons[0],
                        new GridBagConstraints(0, 0, 2, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 11), 0, 0));
    this.paramPanel.add(this.radioButtons[1],
                        new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 11), 0, 0));
    this.paramPanel.add(this.anyCheckBox,
                        new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 5), 0, 0));
    this.paramPanel.add(this.valueCombo,
                        new GridBagConstraints(0, 2, 2, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 11), 0, 0));
    this.paramPanel.add(this.radioButtons[2],
                        new GridBagConstraints(0, 3, 2, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 11), 0, 0));

    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < this.radioButtons.length; i++)
    {
      group.add(this.radioButtons[i]);
      this.radioButtons[i].addActionListener(this.buttonListener);
    }

    // Detail controls start disabled; only selecting the quality-error choice, here or through
    // buttonListener, enables them.
    this.valueCombo.setEnabled(false);
    this.anyCheckBox.setEnabled(false);
    this.anyCheckBox.setSelected(false);

    switch (this.eventParams.eventCode)
    {
      // Both 1280 and 1281 select the first choice, and onOk always writes it back as 1281.
      case 1280:
      case 1281:
        this.radioButtons[0].setSelected(true);
        break;
      case 1344:
        this.radioButtons[1].setSelected(true);
        this.anyCheckBox.setSelected(true);
        this.anyCheckBox.setEnabled(true);
        break;
      case 1345:
        this.radioButtons[2].setSelected(true);
        break;
      default:
        this.radioButtons[1].setSelected(true);
        this.anyCheckBox.setEnabled(true);
        // The checkbox was cleared above, so the combo ends up enabled. Example: code 1285 selects
        // index 1285 - 1282 = 3.
        this.valueCombo.setEnabled(!this.anyCheckBox.isSelected());
        this.valueCombo.setSelectedIndex(this.eventParams.eventCode - 1282);
        break;
    }
  }

  /**
   * Edits only the low 16 bits of the id in a spinner limited to 0..0xFFFF; onOk adds 0x10000
   * back, so a spinner value of 5 is saved as 65541.
   */
  private void buildPaaPanel()
  {
    this.borderTitle = "PAA Settings";

    this.label = new JLabel(this.bundle.getString("eventId") + ":");
    this.numberField = new NumberSpinner(this.eventParams.getId() &
                                         0x0000FFFF,
                                         0L, 0xFFFFL);
    this.paramPanel.add(this.label,
                        new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D,
                                               GridBagConstraints.EAST, 0, new Insets(0, 5, 0, 11), 0, 0));

    this.paramPanel.add(this.numberField,
                        new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 5, 0, 11), 0, 15));
  }

  /**
   * Picks the data sub-panel by event id; each case casts eventParams to its subclass, and an
   * unknown id adds no controls.
   */
  private void buildDataPanel()
  {
    switch (this.eventParams.getId())
    {
      case 131072:
        buildDataFieldPanel( (DataFieldEntity) this.eventParams);
        break;
      case 131073:
        buildTimerPanel( (TimerExpiredEvent) this.eventParams);
        break;
    }
  }

  /**
   * Builds source, condition, value and type controls for a data-field condition and loads them
   * from dfe. The number spinner, text field and target-field combo share grid cell (0,3), and
   * updateTypeControls keeps just one visible. Item listeners are attached last, so the
   * setSelectedIndex calls made while loading do not fire the change handlers.
   */
  private void buildDataFieldPanel(DataFieldEntity dfe)
  {
    this.borderTitle = "Data Field Changed Settings";
    GpioField[] sourceFields = GpioField.listAll(this.context);

    // source field
    this.sourceCombo = new JComboBox(sourceFields);
    this.sourceCombo.setRenderer(new SymbolListCellRenderer());
    JLabel label = new JLabel("Source");
    this.paramPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
        GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 5), 0, 0));
    this.paramPanel.add(this.sourceCombo,
                        new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 5, 5), 0, 0));

    // operator select
    this.conditionCombo = new JComboBox(DataFieldEntity.OPERATOR_SYMBOLS);
    label = new JLabel("Condition");
    this.paramPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
        GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 5), 0, 0));
    this.paramPanel.add(this.conditionCombo,
                        new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 5, 5), 0, 0));

    // target value
    label = new JLabel("Value");
    this.paramPanel.add(label, new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D,
        GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 5), 0, 0));
    this.targetCombo = new JComboBox();
    this.targetCombo.setRenderer(new SymbolListCellRenderer());
    this.paramPanel.add(this.targetCombo,
                        new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 5, 5), 0, 0));
    this.targetField = new NumberSpinner();
    this.paramPanel.add(this.targetField,
                        new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.BOTH,
                                               new Insets(5, 5, 5, 5), 0, 0));
    this.textValue = new JTextField("");
    this.paramPanel.add(this.textValue,
                        new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.BOTH,
                                               new Insets(5, 5, 5, 5), 0, 0));

    // value type
    label = new JLabel("Type");
    this.paramPanel.add(label, new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D,
        GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 5), 0, 0));
    this.typeCombo = new JComboBox(this.typeOptions);
    this.paramPanel.add(this.typeCombo,
                        new GridBagConstraints(1, 3, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               new Insets(5, 5, 5, 5), 0, 0));

    // With no stored source the first field is chosen. An id that matches no listed field leaves
    // the combo on its default first item.
    ModeSettingsBase sourceValue = dfe.getSource();
    if (sourceValue != null)
    {
      int id = sourceValue.getId();
      for (int i = 0; i < sourceFields.length; i++)
      {
        if (id == sourceFields[i].getId())
        {
          this.sourceCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    else
    {
      this.sourceCombo.setSelectedIndex(0);
    }
    // The stored value mode and operator are used directly as combo indexes. refreshTargetCombo
    // then fills the target list, may drop the "Data Field" option, and ends by calling
    // updateTypeControls.
    this.typeCombo.setSelectedIndex(dfe.getValueMode());
    this.conditionCombo.setSelectedIndex(dfe.getOperator());
    refreshTargetCombo();
    updateConditionControls();

    // A String value goes to the text field. A Number in data-field mode is an address looked up
    // with GpioField.fromAddress. Any other Number is cast to Long for the spinner, so it must be
    // stored as a Long.
    Object targetValue = dfe.getValue();
    if (targetValue instanceof String)
    {
      this.textValue.setText( (String) targetValue);
    }
    else if (targetValue instanceof Number)
    {
      if (dfe.getValueMode() == MODE_DATA_FIELD)
      {
        int id = ( (Number) targetValue).intValue();
        GpioField field = GpioField.fromAddress(this.context, id);
        this.targetCombo.setSelectedItem(field);
      }
      else
      {
        this.targetField.setValueLong( ( (Long) targetValue).longValue());
      }
    }

    // Reacts only to SELECTED events, so the deselect half of each change does no work. A change
    // of source refreshes the target list; any other source that is not typeCombo must be the
    // condition combo.
    ItemListener changeListener = new ItemListener()
    {
      public void itemStateChanged(ItemEvent event)
      {
        Object src = event.getSource();
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
          if (src == EventParameterDialog.this.sourceCombo)
          {
            refreshTargetCombo();
          }
          else if (src == EventParameterDialog.this.typeCombo)
          {
            // value type has changed, show the matching value field
            updateTypeControls();
          }
          else
          {
            updateConditionControls();
          }
        }
      }
    };
    this.sourceCombo.addItemListener(changeListener);
    this.typeCombo.addItemListener(changeListener);
    this.conditionCombo.addItemListener(changeListener);
  }

  /**
   * Example: type index 0 with a source of format 6 shows only the text field; index 1 shows only
   * the target combo whatever the format. pack runs because the visible widget, and so the
   * preferred size, changes.
   */
  private void updateTypeControls()
  {
    int valueMode = (this.typeCombo.getSelectedIndex() == 0) ? MODE_FIXED : MODE_DATA_FIELD;
    int format = ( (GpioField) this.sourceCombo.getSelectedItem()).getFormat();

    // format 6 takes a text value, the others a number
    this.targetCombo.setVisible(valueMode != MODE_FIXED);
    this.targetField.setVisible(valueMode == MODE_FIXED && format != 6);
    this.textValue.setVisible(valueMode == MODE_FIXED && format == 6);

    pack();
  }

  /**
   * Enables or disables the value and type controls together, depending on whether the operator
   * "NONE" is selected.
   */
  private void updateConditionControls()
  {
    Object operator = this.conditionCombo.getSelectedItem();
    if (operator == "NONE")
    {
      // no field or value
      this.targetCombo.setEnabled(false);
      this.targetField.setEnabled(false);
      this.textValue.setEnabled(false);
      this.typeCombo.setEnabled(false);
    }
    else
    {
      this.targetCombo.setEnabled(true);
      this.targetField.setEnabled(true);
      this.textValue.setEnabled(true);
      this.typeCombo.setEnabled(true);
    }
  }

  /**
   * Lists as targets every field with the source's format except the source itself. If none
   * qualify, "Data Field" is removed from the type choices; otherwise it is restored.
   */
  private void refreshTargetCombo()
  {
    GpioField sourceField = (GpioField) this.sourceCombo.getSelectedItem();
    DefaultComboBoxModel model = (DefaultComboBoxModel) this.targetCombo.getModel();
    model.removeAllElements();

    int srcFmt = sourceField.getFormat();
    int srcId = sourceField.getId();
    GpioField[] targetFields = GpioField.listAll(this.context);
    for (int i = 0; i < targetFields.length; i++)
    {
      if (srcFmt == targetFields[i].getFormat() && srcId != targetFields[i].getId())
      {
        model.addElement(targetFields[i]);
      }
    }
    if (model.getSize() > 0)
    {
      DefaultComboBoxModel typeModel = (DefaultComboBoxModel) this.typeCombo.getModel();
      if (typeModel.getSize() < 2)
      {
        // addElement appends, so "Data Field" returns at index 1 and the index-equals-mode rule
        // still holds.
        typeModel.addElement(typeOptions[1]);
      }
    }
    else
    {
      this.typeCombo.removeItem(this.typeOptions[1]);
    }

    // Format 6 is textual, so the spinner bounds are only taken from the source field for other
    // formats.
    if (sourceField.getFormat() != 6)
    {
      this.targetField.setMaximumValue(sourceField.getMaximum());
      this.targetField.setMinimumValue(sourceField.getMinimum());
    }

    // Runs last because the type choices, and so the selected type, may have just changed.
    updateTypeControls();
  }

  /**
   * Lists the context's timer entities (getEntities(7)) and selects the stored timer. A timer id
   * of -1 selects the first timer and writes its id into dfe at once, so the working copy has a
   * timer even if the user changes nothing.
   */
  private void buildTimerPanel(TimerExpiredEvent dfe)
  {
    Vector timerList = this.context.getEntities(7);
    this.sourceCombo = new JComboBox(timerList);
    this.borderTitle = "Timer Settings";

    JLabel label = new JLabel("Timer:");
    this.paramPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
        GridBagConstraints.WEST, 0, new Insets(0, 5, 0, 11), 0, 0));
    this.paramPanel.add(this.sourceCombo,
                        new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
                                               GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 0, 5, 5), 0, 0));

    int tid = dfe.getTimerId();
    if (tid != -1)
    {
      for (int i = 0; i < timerList.size(); i++)
      {
        TimerEntity te = (TimerEntity) timerList.elementAt(i);
        if (te.getId() == tid)
        {
          this.sourceCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    else
    {
      this.sourceCombo.setSelectedIndex(0);
      dfe.setTimerId( ( (TimerEntity) timerList.elementAt(0)).getId());
    }
  }

  /**
   * Pairs a display label, shown through toString, with the base event code that onOk reads.
   */
  private class OptionItem
  {
    String label = "";
    int value = 0;

    public OptionItem(String label, int val)
    {
      this.label = label;
      this.value = val;
    }

    public String toString()
    {
      return this.label;
    }
  }

  /**
   * Hides the dialog, then encodes the current controls into eventParams according to its
   * category.
   */
  void onOk(ActionEvent evt)
  {
    setVisible(false);

    if (this.eventParams.category == -2147483392)
    { // optocoupler
      this.eventParams.eventCode = this.optoButton.isSelected() ?
          264 : 256;
      // Example: toggle selected and number 3 gives 264 + 3 - 1 = 266.
      this.eventParams.eventCode += this.numberField.getIntValue() - 1;
    }
    else if (this.eventParams.category == -2147482880)
    { // printer error
      boolean isSingle = this.radioButtons[0].isSelected();
      if (this.anyCheckBox.isSelected())
      {
        // "Any" errors encode as 848 (set) or 849 (cleared); buildErrorPanel reads 848 as set and
        // every other code in 848..1535 as cleared.
        this.eventParams.eventCode = isSingle ?
                              848 : 849;
      }
      else
      {
        OptionItem option = (OptionItem) this.valueCombo.getSelectedItem();
        if (option.value >= 1536)
        { // rfid errors dont follow the standard scheme
          // Example: 1536 cleared becomes 1537, which matches the value / 2 pairing that
          // buildErrorPanel decodes.
          this.eventParams.eventCode = isSingle ? option.value : option.value + 1;
        }
        else
        {
          // Standard cleared codes sit 32 above their set code, for example 786 cleared becomes
          // 818.
          this.eventParams.eventCode = isSingle ? option.value :
              option.value + 32;
        }
      }
    }
    else if (this.eventParams.category == -2147482879)
    { // printer warning
      boolean isSingle = this.radioButtons[0].isSelected();
      if (this.anyCheckBox.isSelected())
      {
        // "Any" warnings encode as 850 (set) or 851 (cleared).
        this.eventParams.eventCode = isSingle ?
                              850 : 851;
      }
      else
      {
        OptionItem option = (OptionItem) this.valueCombo.getSelectedItem();
        // Example: the warning 797 cleared becomes 829.
        this.eventParams.eventCode = isSingle ? option.value :
            option.value + 32;
      }
    }
    else if (this.eventParams.category == -2147482624)
    {
      // key events are updated by the list listener
    }
    else if (this.eventParams.category == -2147482368)
    { // ODV
      // Writes 1281 for the first choice, 1344 for "any" quality error, the item's own code for a
      // specific one, and 1345 for the third choice.
      if (this.radioButtons[0].isSelected())
      {
        this.eventParams.eventCode = 1281;
      }
      else if (this.radioButtons[1].isSelected())
      {
        if (this.anyCheckBox.isSelected())
        {
          this.eventParams.eventCode = 1344;
        }
        else
        {
          this.eventParams.eventCode = ( (OptionItem) this.valueCombo.getSelectedItem()).value;
        }
      }
      else
      {
        this.eventParams.eventCode = 1345;
      }
    }
    else if (this.eventParams.category == -2147418112)
    { // PAA
      // Example: spinner value 5 is saved as 65541 (0x10005).
      this.eventParams.eventCode = 0x00010000 + this.numberField.getIntValue();
    }
    else if (this.eventParams.category == -2147352576)
    { // data
      // Uses the same two codes that buildDataPanel tests through getId(), and replaces the
      // working copy with a freshly built entity; getEventParameters binds it later.
      switch (this.eventParams.eventCode)
      {
        case 131072:
          DataFieldEntity field = createDataFieldParams();
          this.eventParams = field;
          break;
        case 131073:
          this.eventParams = createTimerParams();
          break;
      }
    }
  }

  /**
   * Builds a new DataFieldEntity from the controls: the source id, the operator index, and the
   * type index as the value mode. The value is a Long target id in data-field mode, the text for a
   * format-6 source, and otherwise the spinner's long value.
   */
  private DataFieldEntity createDataFieldParams()
  {
    GpioField source = ( (GpioField) this.sourceCombo.getSelectedItem());
    DataFieldEntity entity = new DataFieldEntity();

    entity.setEntityId(source.getId());
    entity.setOperator(this.conditionCombo.getSelectedIndex());
    int type = this.typeCombo.getSelectedIndex();
    entity.setValueMode(type);
    if (type == MODE_DATA_FIELD)
    {
      GpioField target = ( (GpioField) this.targetCombo.getSelectedItem());
      entity.setValue(new Long(target.getId()));
    }
    else
    {
      switch (source.getFormat())
      {
        case 6:
          entity.setValue(this.textValue.getText());
          break;
        default:
          entity.setValue(new Long(this.targetField.getValueLong()));
      }
    }
    return entity;
  }

  /**
   * Builds a new TimerExpiredEvent carrying only the selected timer's id.
   */
  private TimerExpiredEvent createTimerParams()
  {
    ModeSettingsBase source = (TimerEntity) this.sourceCombo.getSelectedItem();
    TimerExpiredEvent entity = new TimerExpiredEvent();
    entity.setTimerId(source.getId());
    return entity;
  }

  /**
   * Only hides the dialog. Changes already written into the working copy, such as key-mask edits
   * or a defaulted timer id, stay there.
   */
  void onCancel(ActionEvent evt)
  {
    setVisible(false);
  }

}

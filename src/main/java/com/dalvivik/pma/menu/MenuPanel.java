/*
 * Abstract Swing menu that fills a tabbed pane from SpeedKeysData and swaps it for a one-value
 * editor panel. buildMenu makes group 0 a tab of two unit radio buttons, and makes every other
 * group a tab of two-column OptionButtons, each holding an inches key and an mm key. Pressing an
 * OptionButton records the key for the selected unit and passes it to applyKey. A later
 * showMenuType call replaces the tabs with an editor plus Ok and Cancel, and on Ok actionPerformed
 * hands the chosen index to applySelection before restoring the tabs. setConnection must come
 * before buildMenu or queryValue, and the label, combo and SpinBox setters must come before
 * showMenuType.
 */
package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.speedkeys.SpeedKeysData;
import com.dalvivik.pma.util.MenuOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class MenuPanel implements java.awt.event.ActionListener
{
    /**
     * Null until setConnection is called; buildMenu reads the printer type from it and queryValue
     * sends its requests through it.
     */
    PrinterSession connection;

    /**
     * Sixteen spaces; queryValue takes a prefix of this string to pad keys to 16 characters.
     */
    protected static final String PADDING = "                ";

    protected JTabbedPane tabbedPane = new JTabbedPane();
    JRadioButton firstUnitButton = new JRadioButton();
    JRadioButton secondUnitButton = new JRadioButton();
    /**
     * Groups the two unit buttons so that selecting one clears the other; the first picks keys
     * from GetInchesMenu and the second picks keys from GetmmMenu.
     */
    ButtonGroup unitGroup = new ButtonGroup();
    protected JPanel menuPanel = new JPanel();

    protected JComboBox optionCombo = null;
    protected JLabel titleLabel = null;
    protected JLabel valueLabel = null;
    protected JLabel footerLabel = null;
    protected SpinBox config = null;

    protected String[] optionLabels;
    private JPanel[] groupPanels;
    private JScrollPane[] scrollPanes;
    /**
     * Shared: buildMenu uses it for each new button it creates, and actionPerformed overwrites it
     * with the button last pressed.
     */
    private OptionButton currentButton = null;
    private javax.swing.RootPaneContainer frame = null;
    private int selectedIndex = 0;
    private SpeedKeysData data = null;
    protected Container contentPane = null;
    /**
     * Set by showMenuType and read when Ok is pressed to decide where the index comes from.
     */
    protected int menuType = 0;
    /**
     * Key recorded on the last OptionButton press and passed to applySelection on Ok; null until a
     * button is pressed.
     */
    protected String selectedKey = null;

    /**
     * Only this constructor stores menu data, and buildMenu needs that data.
     */
    public MenuPanel(javax.swing.RootPaneContainer frame, SpeedKeysData menuData)
    {
        this.frame = frame;
        this.contentPane = frame.getContentPane();
        data = menuData;
    }

    public MenuPanel(javax.swing.RootPaneContainer frame)
    {
        this.frame = frame;
        this.contentPane = frame.getContentPane();
        // Leaves data null, so buildMenu cannot be used on a panel built this way; showMenuType
        // and showValueEditor do not read data.
        this.menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
    }

    // Builds one tab per menu group; the first tab holds the unit selectors.
    public void buildMenu(int unit) throws Exception
    {
        this.menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));

        // Group 0 is always the units tab, so at least one group is needed; with zero groups, the
        // write to groupPanels[0] throws ArrayIndexOutOfBoundsException.
        int maxGroups = data.getNumOfPanels();

        groupPanels = new JPanel[maxGroups];

        // Set-up our unit selector widgets.
        firstUnitButton.setText(data.GetButtonLabel(0, 0));
        // The unit button labels come from group 0, options 0 and 1.
        secondUnitButton.setText(data.GetButtonLabel(0, 1));
        firstUnitButton.setActionCommand("UnitsSelected");
        secondUnitButton.setActionCommand("UnitsSelected");

        // Any unit above 0 selects the second button; 0 or a negative value selects the first.
        if (unit > 0)
            secondUnitButton.setSelected(true);
        else
            firstUnitButton.setSelected(true);

        unitGroup.add(firstUnitButton);
        unitGroup.add(secondUnitButton);
        // Both buttons send UnitsSelected, which actionPerformed turns into applySelection with
        // eFormSizeUnit and 0 or 1.
        firstUnitButton.addActionListener(this);
        secondUnitButton.addActionListener(this);

        // Place the unit selectors into place.
        JPanel unitPanel = new JPanel(new GridLayout(2, 1));
        unitPanel.add(firstUnitButton);
        unitPanel.add(secondUnitButton);
        Box firstRow = new Box(BoxLayout.X_AXIS);
        firstRow.add(Box.createHorizontalGlue());
        firstRow.add(unitPanel);
        firstRow.add(Box.createHorizontalGlue());

        // The first tab also has the unit selectors.
        groupPanels[0] = new JPanel();
        groupPanels[0].setLayout(new BoxLayout(groupPanels[0], BoxLayout.Y_AXIS));
        groupPanels[0].add(Box.createVerticalGlue());
        groupPanels[0].add(firstRow);
        groupPanels[0].add(Box.createVerticalGlue());

        // Groups 1 through maxGroups - 1 hold the option buttons.
        for (int currentGroup = 1; currentGroup <= maxGroups - 1; currentGroup++)
        {
            groupPanels[currentGroup] = new JPanel();
            groupPanels[currentGroup].setLayout(new BoxLayout(groupPanels[currentGroup], BoxLayout.Y_AXIS));

            int maxOptions = data.GetNumOfButtons(currentGroup);

            groupPanels[currentGroup].add(Box.createVerticalGlue());

            // Size each button to fit the longest label in this group.
            int maxLabelLength = 0;
            for (int currentOption = 0; currentOption <= maxOptions - 1; currentOption++)
            {
                int labelLength = data.GetButtonLabel(currentGroup, currentOption).length();
                if (maxLabelLength < labelLength)
                    maxLabelLength = labelLength;
            }
            // A run of '%' characters as long as the group's longest label is measured with the
            // default JButton font, and 10 pixels are added, giving every button in the group the
            // same minimum width.
            char[] dummy = new char[maxLabelLength + 1];
            for (int index = 0; index < maxLabelLength; index++)
                dummy[index] = '%';
            String dummyString = new String(dummy);
            JButton sizeButton = new JButton();
            FontMetrics metrics = sizeButton.getFontMetrics(sizeButton.getFont());
            int strWidth = metrics.stringWidth(dummyString);
            int strHeight = metrics.getHeight();
            strWidth += 10;

            // Two buttons per row.
            int rows = 0;
            // Rows round up: 5 options give 3 rows, with one button in the last row, and 4 options
            // give 2 rows.
            if (maxOptions %2 == 0)
                rows = maxOptions / 2;
            else
                rows = maxOptions / 2 + 1;
            JPanel buttonsPanel = new JPanel(new GridLayout(rows, 2, 10, 5));
            for (int currentOption = 0; currentOption <= maxOptions - 1; currentOption++)
            {
                currentButton = new OptionButton(data.GetButtonLabel(currentGroup, currentOption));
                // Both the inches key and the mm key are stored; actionPerformed picks one
                // according to the unit selected at press time.
                currentButton.setKey(data.GetInchesMenu(currentGroup, currentOption));
                currentButton.setValue(data.GetmmMenu(currentGroup, currentOption));
                currentButton.setActionCommand("PPMJButtonPressed");
                currentButton.addActionListener(this);
                currentButton.setMinimumSize(new Dimension(strWidth, strHeight));
                buttonsPanel.add(currentButton);
            }

            // Caps the grid at two button widths across and strHeight times maxOptions down; for
            // example, 6 options with height 16 allow 96 pixels for 3 rows.
            buttonsPanel.setMaximumSize(new Dimension(strWidth * 2, strHeight * maxOptions));
            groupPanels[currentGroup].add(buttonsPanel);
            groupPanels[currentGroup].add(Box.createVerticalGlue());
        }

        // Printer type 9 gets no "Validator Settings" tab.
        for (int currentGroup = 0; currentGroup <= maxGroups - 1; currentGroup++)
        {
            // For printer type 9 the Validator Settings panel is still built but not added, so the
            // positions of later tabs shift down by one.
            if (connection.getPrinterType() == 9)
            {
                if (data.GetPanelName(currentGroup).equals("Validator Settings"))
                {
                    continue;
                }
            }
            tabbedPane.add(groupPanels[currentGroup], data.GetPanelName(currentGroup));
        }

        // The tabs go in the CENTER region of the frame's content pane.
        contentPane.add(tabbedPane, BorderLayout.CENTER);
    }

    public abstract void onAccept();

    // implement this method to do something when a selection is made in a menu selector.
    public abstract void applySelection(String key, int index);

    /**
     * Receives the inches or mm key of a pressed OptionButton, chosen by the unit selection.
     */
    public abstract void applyKey(String key);

    /**
     * Sets the PrinterSession object used by this menu.
     *
     */
    public void setConnection(PrinterSession conn)
    {
        connection = conn;
    }

    public void setOptionCombo(JComboBox combo)
    {
        optionCombo = combo;
    }

    public void setTitleLabel(JLabel label)
    {
        titleLabel = label;
    }

    public void setValueLabel(JLabel label)
    {
        valueLabel = label;
    }

    public void setFooterLabel(JLabel label)
    {
        footerLabel = label;
    }

    public void setConfig(SpinBox config)
    {
        this.config = config;
    }

    // Replaces the tabs with the editor panel for the given menu type.
    public void showMenuType(int menuType)
    {
        // menuPanel is emptied only when Ok or Cancel closes it, so this expects an empty panel,
        // and the widgets for the chosen type must already be set. Type 0 shows titleLabel and
        // optionCombo; type 1 shows titleLabel, valueLabel and the SpinBox; type 2 shows
        // titleLabel, valueLabel and footerLabel.
        this.menuType = menuType;

        switch (menuType)
        {
            case 0:
                menuPanel.add(Box.createGlue());
                menuPanel.add(titleLabel);
                menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                menuPanel.add(optionCombo);
                menuPanel.add(Box.createGlue());
                menuPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                break;

            case 1:
                menuPanel.add(Box.createGlue());
                menuPanel.add(titleLabel);
                menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                menuPanel.add(valueLabel);
                menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                menuPanel.add(config);
                menuPanel.add(Box.createGlue());
                menuPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                break;

            case 2:
                menuPanel.add(Box.createGlue());
                menuPanel.add(titleLabel);
                menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                menuPanel.add(valueLabel);
                menuPanel.add(Box.createRigidArea(new Dimension(0, 40)));
                menuPanel.add(footerLabel);
                menuPanel.add(Box.createGlue());
                menuPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                break;

            // An unknown type still gets Ok and Cancel and still replaces the tabs, showing an
            // editor with no fields.
            default:
                System.out.println("Menu type not supported");
                break;
        }

        JPanel buttonRow = new JPanel();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));

        JButton okButton = new JButton("Ok");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton("Cancel");
        // No action command is set, so the event carries the label Cancel and reaches the last
        // branch of actionPerformed, which closes without applying.
        cancelButton.addActionListener(this);
        buttonRow.add(okButton);
        buttonRow.add(cancelButton);
        menuPanel.add(buttonRow);

        // Hides and removes the tabs before adding menuPanel; validate then lays out the content
        // pane again.
        tabbedPane.setVisible(false);
        contentPane.remove(tabbedPane);
        menuPanel.setVisible(true);
        contentPane.add(menuPanel);
        contentPane.validate();
    }

    /**
     * Shows only the title and value, with no Ok or Cancel row, and unlike showMenuType it leaves
     * menuType unchanged.
     */
    public void showValueEditor()
    {
        menuPanel.add(Box.createGlue());
        menuPanel.add(titleLabel);
        menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        menuPanel.add(valueLabel);
        menuPanel.add(Box.createGlue());
        menuPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        if (tabbedPane != null)
        {
            tabbedPane.setVisible(false);
            contentPane.remove(tabbedPane);
        }
        menuPanel.setVisible(true);
        contentPane.add(menuPanel);
        contentPane.validate();
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onEnter()
    {
    }

    public void onLeave()
    {
    }

    /**
     * Dispatches on the action command: option buttons, unit buttons, Ok, and then any other
     * source except optionCombo.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
        if (evt.getActionCommand().equals("PPMJButtonPressed"))
        {
            currentButton = (OptionButton) evt.getSource();
            // The unit selected at press time decides between the button's key and value strings.
            if (firstUnitButton.isSelected())
            {
                selectedKey = currentButton.getKey();
                applyKey(currentButton.getKey());
            }
            else
            {
                selectedKey = currentButton.getValue();
                applyKey(currentButton.getValue());
            }
        }
        else if (evt.getActionCommand().equals("UnitsSelected"))
        {
            if (firstUnitButton.isSelected())
                applySelection("eFormSizeUnit", 0);
            else
                applySelection("eFormSizeUnit", 1);
        }
        else if (evt.getActionCommand().equals("ok"))
        {
            switch (menuType)
            {
                case 0:
                    // Menu type 0 expects the combo box items to be MenuOptions.MenuOption.
                    MenuOptions.MenuOption item = (MenuOptions.MenuOption) optionCombo.getSelectedItem();
                    applySelection(selectedKey, item.getIndex());
                    break;

                case 1:
                    // The SpinBox's current value becomes the index.
                    selectedIndex = config.getValue();
                    applySelection(selectedKey, selectedIndex);
                    break;

                case 2:
                    // Type 2 has no input widget, so its index is always 0.
                    selectedIndex = 0;
                    applySelection(selectedKey, selectedIndex);
                    break;

                default:
                    System.out.println("Button Action Error:Unknown menu type received.");
                    break;
            }

            menuPanel.setVisible(false);
            contentPane.remove(menuPanel);
            // removeAll empties menuPanel so that the next showMenuType starts from nothing.
            menuPanel.removeAll();
            tabbedPane.setVisible(true);
            contentPane.add(tabbedPane, BorderLayout.CENTER);
            contentPane.validate();
        }
        else if (evt.getSource() != optionCombo)
        {
            menuPanel.setVisible(false);
            contentPane.remove(menuPanel);
            menuPanel.removeAll();
            tabbedPane.setVisible(true);
            contentPane.add(tabbedPane, BorderLayout.CENTER);
            contentPane.validate();
        }
    }

    /**
     * Button carrying two strings, the key from GetInchesMenu and the value from GetmmMenu; both
     * default to empty.
     */
    class OptionButton extends JButton
    {
        String key = "";
        String value = "";

        public OptionButton(String buttonLabel)
        {
            super(buttonLabel);
        }

        public void setKey(String value)
        {
            key = value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }

    }

    /**
     * Returns eight upper-case hex digits, most significant first and zero-padded, with negative
     * values in two's complement. For example, toHex(255) is 000000FF and toHex(-1) is FFFFFFFF.
     */
    public static String toHex(int i)
    {
        final int NUM_BYTES = 4;
        long val;
        byte b;
        int k, idx = 0;

        val = 0x00000000ffffffff & i;

        byte[] buf = new byte[2 * NUM_BYTES];  // 2 ascii bytes per raw byte
        // n takes the values 24, 16, 8 and 0, picking one byte per pass from high to low.
        for (int n = (NUM_BYTES << 3) - 8; n >= 0; n -= 8)
        {
            b = (byte) ((val >> n)& 0x000000ff);
            // Masking with 0x0f drops the sign bits that shifting a negative byte brings in; for
            // byte 0xFF, b >> 4 is -1, and the mask gives 15, written as F.
            k = (b >> 4)& 0x0f;
            if (k <= 9)
                buf[idx++] = (byte) (k + '0');
            else
                buf[idx++] = (byte) (k + '7');  // add '7' to get upper-case hex letters
            k = b & 0x0f;
            if (k <= 9)
                buf[idx++] = (byte) (k + '0');
            else
                buf[idx++] = (byte) (k + '7');  // add '7' to get upper-case hex letters
        }
        return new String(buf);
    }

    // Asks the printer for the value of the given key; the reply is hex text ending in 0x06.
    protected int queryValue(String key)
    {
        // The reply is gathered here across reads; more than 1024 bytes in total makes arraycopy
        // throw.
        byte[] buffer = new byte[1024];
        byte[] temp = null;
        int length = 0;
        String str = "";
        // Keys must be at most 16 characters, since a longer key makes substring throw; a
        // 4-character key gets 12 spaces.
        String command = key + PADDING.substring(0, 16 - key.length());

        // startTransfer and finishTransfer bracket the exchange under the INIT_MENU_CMD tag, and
        // readBytes uses the same tag.
        connection.startTransfer(this, PrinterConstants.INIT_MENU_CMD);
        // The request is character 11, then the letter I, then the padded key.
        connection.sendText(new String(((char) 11) + "I" + command), true);
        // Reads until a chunk ends in 0x06; a zero-length chunk would make temp[temp.length - 1]
        // throw.
        do
        {
            temp = connection.readBytes(this, PrinterConstants.INIT_MENU_CMD);
            System.arraycopy(temp, 0, buffer, length, temp.length);
            length += temp.length;
        } while (temp[temp.length - 1] != (byte) 0x06);
        // Drops the trailing 0x06 so that only the hex digits are parsed.
        length--;
        connection.finishTransfer(this, PrinterConstants.INIT_MENU_CMD);
        byte[] stripBuffer = new byte[length];
        System.arraycopy(buffer, 0, stripBuffer, 0, length);
        str = new String(stripBuffer);

        // Parses the text as base 16, so "1F" gives 31; an empty reply, non-hex text or a value
        // above 7FFFFFFF throws NumberFormatException.
        return Integer.parseInt(str, 16);
    }

}

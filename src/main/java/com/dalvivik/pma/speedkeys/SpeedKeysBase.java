/*
 * Builds a Swing speed-key screen for a printer from the label data in SpeedKeysData: one tab of
 * inch/mm unit radio buttons, then tabs of two-column menu buttons. Pressing a menu button swaps
 * the tabs for a bordered pnlKey panel, which is built by buildDialogBox and filled by a
 * subclass's displayMenuDialog. Ok sends the chosen value through sendSelections and restores the
 * tabs; Cancel only restores them. The printer and the panel data must be set before init runs,
 * and the labels, combo box and spin box must be set before a dialog is built.
 */
package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.MenuOptions;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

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
import javax.swing.RootPaneContainer;

/**
 *  Base class for SpeedKeys support
 *
 */
public abstract class SpeedKeysBase implements ActionListener {

    /**
     * Must be set through setPrinter before init or getMenuValue, since both call it without a
     * null check.
     */
    Printer printer;
    
    /**
     * Sixteen blanks; getMenuValue pads menu names to a fixed 16-character field from this.
     */
    protected static final String blankString = "                ";

    
    
    // Define JButton specialization for JPPM
    class PPM_JButton extends JButton {

        /**
         * Menu name sent when inches are the selected unit; mmMenu is the one sent when
         * millimetres are selected.
         */
        String inchMenu = "";
        String mmMenu = "";

        public PPM_JButton(String Name) {
            super(Name);
        }

        public void setInchesMenu(String iM) {
            this.inchMenu = iM;
        }

        public void setmmMenu(String mmM) {
            this.mmMenu = mmM;
        }

        public String getInchesMenu() {
            return this.inchMenu;
        }

        public String getmmMenu() {
            return this.mmMenu;
        }
    }    
    
    
    // Define JTabbedPane
    protected JTabbedPane tpSpeedKey = new JTabbedPane();

    // Define JRadioButtons for Inches or mm PPM form size units
    JRadioButton btnInches = new JRadioButton();
    /**
     * Both unit buttons share bgUnits, so selecting one clears the other, and actionPerformed
     * reads btnInches alone to decide the unit.
     */
    JRadioButton btnMMs = new JRadioButton();
    ButtonGroup bgUnits = new ButtonGroup();

    // Define JPanel for JCombo Box
    protected JPanel pnlKey = new JPanel();

    // Declare Label for boxes
    protected JComboBox enumList = null;
    /**
     * Label fields are supplied by callers through the setMenuLine setters and are added to pnlKey
     * by buildDialogBox and buildErrorMessage.
     */
    protected JLabel menuLabel = null;
    protected JLabel menuLabel2 = null;
    protected JLabel menuLabel3 = null;

    // Declare spin box for int selection
    protected PmaSpinBox intList = null;

    // String of enumerated menu items
    protected String[] enumStr;

    // Define JPanels to be used in JTabbedPane
    private JPanel[] spdKeysPanels;

    /**
     * Declared but not assigned anywhere in this class.
     */
    private JScrollPane[] spdKeysScrollPanes;

    // Define an extension of JButton to hold the PPM menu safe commands
    private PPM_JButton aPPMButton = null;

    private RootPaneContainer root = null;

    private int selected = 0;

    /**
     * Stays null when the one-argument constructor is used, and init dereferences it.
     */
    private SpeedKeysData panelData = null;

    protected Container contentPane = null;

    /**
     * Set by buildDialogBox; the Ok handler uses it to choose whether to read the combo box, the
     * spin box or nothing.
     */
    protected int currentMenuType = 0;

    /**
     * Menu name of the last pressed speed key, passed as the setting name to sendSelections on Ok.
     */
    protected String currentMenu = null;

    public SpeedKeysBase(RootPaneContainer root, SpeedKeysData panelLabels) {
        this.root = root;
        this.contentPane = root.getContentPane();

        panelData = panelLabels;

    }

    /**
     * Leaves panelData null, so this form only supports the dialog and error-message paths, not
     * init.
     */
    public SpeedKeysBase(RootPaneContainer root) {
        this.root = root;
        this.contentPane = root.getContentPane();

        pnlKey.setLayout(new BoxLayout(pnlKey,BoxLayout.Y_AXIS));
    }

    
    /**
     * A units value greater than zero preselects millimetres; zero or less preselects inches.
     */
    public void init(int units) throws Exception {

        pnlKey.setLayout(new BoxLayout(pnlKey,BoxLayout.Y_AXIS));

        int numOfPanels = panelData.getNumOfPanels();

        spdKeysPanels = new JPanel[numOfPanels];

        // Row 0 of the panel data holds the two unit labels rather than menu buttons.
        btnInches.setText(panelData.GetButtonLabel(0, 0));
        btnMMs.setText(panelData.GetButtonLabel(0, 1));
        btnInches.setActionCommand("UnitsSelected");
        btnMMs.setActionCommand("UnitsSelected");
        if (units > 0)
            btnMMs.setSelected(true);
        else
            btnInches.setSelected(true);
        bgUnits.add(btnInches);
        bgUnits.add(btnMMs);
        btnInches.addActionListener(this);
        btnMMs.addActionListener(this);

        JPanel rbp = new JPanel(new GridLayout(2, 1));
        rbp.add(btnInches);
        rbp.add(btnMMs);

        Box rbbox = new Box(BoxLayout.X_AXIS);
        rbbox.add(Box.createHorizontalGlue());
        rbbox.add(rbp);
        rbbox.add(Box.createHorizontalGlue());

        spdKeysPanels[0] = new JPanel();
        spdKeysPanels[0].setLayout(new BoxLayout(spdKeysPanels[0],
                BoxLayout.Y_AXIS));

        spdKeysPanels[0].add(Box.createVerticalGlue());
        spdKeysPanels[0].add(rbbox);
        spdKeysPanels[0].add(Box.createVerticalGlue());

        // Panels 1 to numOfPanels-1 each hold button index 0 to GetNumOfButtons(i)-1 of that row.
        for (int i = 1; i <= numOfPanels - 1; i++) {

            spdKeysPanels[i] = new JPanel();
            spdKeysPanels[i].setLayout(new BoxLayout(spdKeysPanels[i],
                    BoxLayout.Y_AXIS));

            int numOfButtons = panelData.GetNumOfButtons(i);

            spdKeysPanels[i].add(Box.createVerticalGlue());

            // find widest label in each panel, for sizing buttons
            int maxTextLength = 0;
            for (int j = 0; j <= numOfButtons - 1; j++) {
                int textLength = panelData.GetButtonLabel(i, j).length();
                if (maxTextLength < textLength) {
                    maxTextLength = textLength;
                }
            }

            // create a String of that length, to use in calculating button width for that panel
            // add 1 char so minimum button size is slightly larger than the bordered 'text' area
            char[] textArray = new char[maxTextLength + 1];
            for (int k = 0; k < maxTextLength; k++) {
                textArray[k] = '%'; // widest character
            }
            String text = new String(textArray);

            // create a temp button so we can calc width of 'max char' string
            JButton jb = new JButton();
            // A throwaway button supplies the default button font, so the measured width matches
            // the real buttons.
            FontMetrics fm = jb.getFontMetrics(jb.getFont());
            int width = fm.stringWidth(text);
            // Adds 10 pixels of padding to the measured text width.
            width = width + 10;
            int height = fm.getHeight(); // all buttons are the same height
            
            // Under the simplified Chinese locale, panels 1, 2 and 3 get 85 extra pixels of width.
            if (ResourceHandler.getLocale() == Locale.SIMPLIFIED_CHINESE && 
                (i == 1 || i == 2 || i == 3)) {
                width = width + 85;
            } 


            // two columns of buttons; round the row count up
            int gridRows = 0;
            // With 5 buttons this gives 5/2+1 = 3 rows; with 4 buttons it gives 2.
            if (numOfButtons % 2 == 0) {
                gridRows = numOfButtons / 2;
            } else {
                gridRows = numOfButtons / 2 + 1;
            }

            // Gaps of 10 pixels between columns and 5 between rows.
            JPanel glp = new JPanel(new GridLayout(gridRows, 2, 10, 5));

            for (int j = 0; j <= numOfButtons - 1; j++) {

                // Each button carries both menu names, so the unit can change after the buttons
                // are built without rebuilding them.
                aPPMButton = new PPM_JButton(panelData.GetButtonLabel(i, j));
                aPPMButton.setInchesMenu(panelData.GetInchesMenu(i, j));
                aPPMButton.setmmMenu(panelData.GetmmMenu(i, j));

                aPPMButton.setActionCommand("PPMJButtonPressed");
                aPPMButton.addActionListener(this);
                
                
                // Every button on one panel gets the same minimum size, taken from that panel's
                // longest label.
                aPPMButton.setMinimumSize(new Dimension(width,height));
                glp.add(aPPMButton);

            }

            // use precalculated width and height to determine max size of buttons panel
            glp.setMaximumSize(new Dimension(width * 2, height * numOfButtons));

            spdKeysPanels[i].add(glp);
            spdKeysPanels[i].add(Box.createVerticalGlue());
        }

        // Panels are still built for every index; this loop only decides which ones become tabs.
        for (int i = 0; i <= numOfPanels - 1; i++) {

            // models 9, 14 and 15 leave out the Validator Settings panel and panel 3
            if (printer.getModel() == 9
                    || printer.getModel() == 14
                    || printer.getModel() == 15) {
                // Skipped panels leave no gap, so for these models tab positions no longer match
                // panel indexes.
                if (panelData.GetPanelName(i).equals("Validator Settings") || i == 3)
                    continue;
                else {
                    tpSpeedKey.add(spdKeysPanels[i], panelData.GetPanelName(i));
                }
            } else {
                tpSpeedKey.add(spdKeysPanels[i], panelData.GetPanelName(i));
            }
        }

        contentPane.add(tpSpeedKey, BorderLayout.CENTER);

    }

    public abstract void closeSpeed();

    public abstract void sendSelections(String setting, int value);

    public abstract void displayMenuDialog(String menuName);
    
    public void setPrinter(Printer printer){
        this.printer = printer;
    }
    
    public void setEnumList(JComboBox theList) {
        this.enumList = theList;
    }

    public void setMenuLine1(JLabel label1) {
        this.menuLabel = label1;
    }

    public void setMenuLine2(JLabel label2) {
        this.menuLabel2 = label2;
    }

    public void setMenuLine3(JLabel label3) {
        this.menuLabel3 = label3;
    }

    public void setintList(PmaSpinBox spin) {
        this.intList = spin;
    }

    /**
     * Type 0 shows a label and the enum combo box, type 1 shows two labels and the spin box, and
     * type 2 shows three labels only. Any other type adds only the Ok and Cancel row.
     */
    public void buildDialogBox(int menuType) {
        this.currentMenuType = menuType;

        switch (menuType) {
            case 0:

                pnlKey.add(Box.createGlue());
                // The label or list set through its setter must already be present; add throws on
                // a null component.
                pnlKey.add(menuLabel);
                pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
                pnlKey.add(enumList);
                pnlKey.add(Box.createGlue());

                pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
                break;
            case 1:
                pnlKey.add(Box.createGlue());
                pnlKey.add(menuLabel);
                pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
                pnlKey.add(menuLabel2);
                pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
                pnlKey.add(intList);
                pnlKey.add(Box.createGlue());

                pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
                break;
            case 2:
                pnlKey.add(Box.createGlue());
                pnlKey.add(menuLabel);
                pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
                pnlKey.add(menuLabel2);
                pnlKey.add(Box.createRigidArea(new Dimension(0, 40)));
                pnlKey.add(menuLabel3);
                pnlKey.add(Box.createGlue());

                pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
                break;

            default:
                System.out.println("Menu type not supported");
        }

        JPanel OKPanel = new JPanel();
        OKPanel.setLayout(new BoxLayout(OKPanel, BoxLayout.X_AXIS));

        JButton ok = new JButton("Ok");
        ok.setActionCommand("ok");
        ok.addActionListener(this);
        JButton cancel = new JButton("Cancel");
        // No action command is set, so the event carries the button text Cancel and reaches the
        // final branch of actionPerformed.
        cancel.addActionListener(this);

        OKPanel.add(ok);
        OKPanel.add(cancel);
        pnlKey.add(OKPanel);

        // Hides and removes the tabs so that pnlKey takes its place in the content pane; validate
        // then relays out the container.
        tpSpeedKey.setVisible(false);
        contentPane.remove(tpSpeedKey);
        pnlKey.setVisible(true);
        contentPane.add(pnlKey);
        contentPane.validate();

    }

    /**
     * Shows two labels with no Ok or Cancel row, so nothing in this class restores the tabs
     * afterward.
     */
    public void buildErrorMessage() {
        pnlKey.add(Box.createGlue());
        pnlKey.add(menuLabel);
        pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
        pnlKey.add(menuLabel2);
        pnlKey.add(Box.createGlue());

        pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));

        // The null check matters only if a subclass clears tpSpeedKey; its initializer always sets
        // it.
        if (tpSpeedKey != null) {
            tpSpeedKey.setVisible(false);
            contentPane.remove(tpSpeedKey);
        }
        pnlKey.setVisible(true);
        contentPane.add(pnlKey);
        contentPane.validate();
    }

    public void close() {
    }

    public void dispose() {
    }

    /**
     * Events are dispatched by action command: a speed key opens a menu dialog, a unit change
     * sends eFormSizeUnit, and Ok sends the value. Any other event not coming from enumList, such
     * as Cancel, just closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().equals("PPMJButtonPressed")) {
            // The source is cast to PPM_JButton, which holds because only those buttons use this
            // command.
            aPPMButton = (PPM_JButton) e.getSource();

            if (btnInches.isSelected()) {
                currentMenu = aPPMButton.getInchesMenu();
                displayMenuDialog(aPPMButton.getInchesMenu());
            } else {
                currentMenu = aPPMButton.getmmMenu();
                displayMenuDialog(aPPMButton.getmmMenu());
            }
        } else if (e.getActionCommand().equals("UnitsSelected")) {
            if (btnInches.isSelected()) {
                // Inches map to 0 and millimetres to 1, matching the units argument accepted by
                // init.
                sendSelections("eFormSizeUnit", 0);
            } else {
                sendSelections("eFormSizeUnit", 1);
            }
        } else if (e.getActionCommand().equals("ok")) {

            switch (currentMenuType) {
                case 0:
                    // The combo box items must be MenuOptions.MenuOption objects; the index of the
                    // selected option is what gets sent.
                    MenuOptions.MenuOption option = (MenuOptions.MenuOption) enumList.getSelectedItem();
                    sendSelections(currentMenu, option.getIndex());
                    break;
                case 1:
                    this.selected = intList.getValue();
                    sendSelections(currentMenu, selected);
                    break;

                case 2:
                    // Message-only dialogs send zero for the current menu.
                    this.selected = 0;
                    sendSelections(currentMenu, selected);
                    break;
                default:
                    System.out
                            .println("Button Action Error:Unknown menu type received.");
            }

            pnlKey.setVisible(false);
            contentPane.remove(pnlKey);
            // removeAll empties pnlKey, so the next buildDialogBox starts from an empty panel
            // instead of adding to old components.
            pnlKey.removeAll();

            tpSpeedKey.setVisible(true);
            contentPane.add(tpSpeedKey, BorderLayout.CENTER);
            contentPane.validate();

        } else if (e.getSource() != enumList) {

            pnlKey.setVisible(false);
            contentPane.remove(pnlKey);
            pnlKey.removeAll();

            tpSpeedKey.setVisible(true);
            contentPane.add(tpSpeedKey, BorderLayout.CENTER);
            contentPane.validate();
        }
    }

    /**
     * Returns the 32-bit value as 8 uppercase hex digits, most significant byte first: 255 gives
     * 000000FF and -1 gives FFFFFFFF.
     */
    public static String converthex(int idata) {
        int iShift, iValue, iUpper, iPos, iCount;
        long data = 0;
        int bytes = 4;
        byte output[] = new byte[8];

        data = idata;

        iPos = 0;
        // 4 bytes times 8 gives 32, so the shifts run 24, 16, 8 and 0.
        iCount = bytes << 3;
        for (iShift = iCount - 8; iShift >= 0; iShift -= 8) {
            iValue = (int) ((data >> iShift) & 0xFF);

            iUpper = (iValue >> 4) & 0xF;
            iValue &= 0x0F;

            if (iUpper <= 9) {
                output[iPos++] = (byte) (iUpper + '0');
            } else {
                // Adding the character '7' maps 10 to 'A' through 15 to 'F'.
                output[iPos++] = (byte) (iUpper + '7');
            }
            if (iValue <= 9) {
                output[iPos++] = (byte) (iValue + '0');
            } else {
                output[iPos++] = (byte) (iValue + '7');
            }
        }
        return new String(output);
    }

    /**
     * Sends the menu name to the printer and reads back its value as hex text. The name must be at
     * most 16 characters, or substring throws.
     */
    protected int getMenuValue(String menuString) {

        byte[] bfr = new byte[1024];
        byte[] tbuf = null;
        int bfrcnt = 0;

        String adjustedString = "";

        adjustedString = menuString
                + blankString.substring(0, 16 - menuString.length());
        // The reader is registered before the command is sent, so a reply that arrives right away
        // is still captured.
        printer.addStreamReader(this, "INITMNUI");
        printer.sendCommand(new String("\13I" + adjustedString), true);
        // Chunks are added until one ends in byte 6. The whole reply must fit in 1024 bytes, or
        // arraycopy throws.
        do {
            tbuf = printer.getBytes(this, "INITMNUI");
            System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
            bfrcnt += tbuf.length;
        } while (tbuf[tbuf.length - 1] != 6);

        // drop the trailing terminator byte (6) from the count
        bfrcnt--;

        // The reader is removed only after a complete reply; an exception inside the loop leaves
        // it registered.
        printer.removeStreamReader(this, "INITMNUI");

        byte[] value = new byte[bfrcnt];

        System.arraycopy(bfr, 0, value, 0, bfrcnt);

        String menuValue = new String(value);
        // A reply of "1A" followed by the terminator parses to 26; text that is not hex throws
        // NumberFormatException.
        return Integer.parseInt(menuValue, 16);
    }
}

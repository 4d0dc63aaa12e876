package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.MenuOptions;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

public class SpeedKeysDialog extends TermFrame {

    static PrinterDataBase printerDb = null;
    ProductFrame parent = null;
    private SpeedKeyEditor menuEditor = null;
    static final String INVALID_OPTION = "invalid_option";

    public SpeedKeysDialog(ProductFrame parent, PrinterSession printerInfo) {
        super(parent, printerInfo, "com.dalvivik.pma.resources.SpeedKeys");

        this.parent = parent;
        printerDb = ProductFrame.getDatabase();

        try {
            setTitle(resources.getString("SpeedKeys") + " [" + printerInfo.getPrinterName() + "]");
            setResizable(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            addNotify();

            addWindowListener(
                    new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeWindow();
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    } // SpeedKeysDialog()

    @Override
    public boolean startPorts() {

        // check if user has rights to this operation
        if (!session.getPrinterInfo().isSupported(3L)) {
            JOptionPane.showMessageDialog(parentFrame,
                    ProductFrame.messages.getMessage("operationNotAllowed"),
                    ProductFrame.messages.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!supportsSpeedKeys(session.getPrinterType())) {
            JOptionPane.showMessageDialog(parentFrame,
                    ProductFrame.messages.getMessage("operationNotSupported"),
                    ProductFrame.messages.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check if the session can send commands
        if (!session.canSend()) {
            JOptionPane.showMessageDialog(parentFrame,
                    ProductFrame.messages.getMessage("securityViolation"),
                    ProductFrame.messages.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        SpeedKeysConsoleData productBank = new SpeedKeysConsoleData();
        menuEditor = new SpeedKeyEditor(this, productBank);

        // build menu
        try {
            menuEditor.setConnection(session);
            int value = menuEditor.queryValue("eFormSizeUnit");
            menuEditor.buildMenu(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Dimension size = parentFrame.getSize();
        parentFrame.setSize(400, 400);
        pack();
        DialogPlacer.place(parentFrame, this);
        parentFrame.setSize(size);
        return true;
    }

    /**
     * checks if printer model supports speed keys
     */
    private boolean supportsSpeedKeys(int model) {

        boolean result = false;

        switch (model) { // speed keys supported only on these models
            case 3:
            case 6:
            case 9:
            case 10:
                result = session.hasStatus("SPDKYS");
                break;
            default:
                break;
        }

        return result;
    }

    static String translate(String translate) {
        return new ResourceUiFactory('e', "com.dalvivik.pma.resources.SpeedKeys").getLabel(translate);
    }

    @Override
    public void closeWindow() {
        session.deleteObserver(this);
    }

    @Override
    public int getTermType() {
        return 9;
    }

    class SpeedKeyEditor extends MenuPanel {

        public SpeedKeyEditor(RootPaneContainer rootPane, SpeedKeysConsoleData console) {
            super(rootPane, console);
            rootPane.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        }

        @Override
        public void onAccept() {
        }

        @Override
        public void applySelection(String key, int configVal) {

            String key16 = null;
            String space16 = "                ";

            if (key.length() < 16) {
                key16 = key + space16.substring(0, 16 - key.length());
            } else {
                key16 = key;
            }

            connection.sendText(new String("\u000bH" + key16 + toHex(configVal)), true); //<VT>H
            connection.sendText(new String("\u000bS1"), true);
        }

        @Override
        public void applyKey(String key) {
            MenuConfig item = null;

            if (key.equals("iTransPOThresh")) {
                item = new MenuConfig(connection, "mediasensor");
                if (item.selectedIndex == 1) { // reflective sensor
                    item = new MenuConfig(connection, "iPh3RePOThresh");
                    selectedKey = "iPh3RePOThresh";
                } else { // transmissive sensor
                    item = new MenuConfig(connection, "iPh3TrPOThresh");
                    selectedKey = "iPh3TrPOThresh";
                }
            } else {
                item = new MenuConfig(connection, key);
            }

            if (item.menuType == 0) { // list of options
                JLabel label = new JLabel(item.label);
                label.setAlignmentX(0.5f);
                setTitleLabel(label);

                MenuOptions options = new MenuOptions();
                int printerType = connection.getPrinterType();
                if ((printerType == 9 || printerType == 10)
                        && key.equals("mediasensor")) {
                    item.options[3] = SpeedKeysDialog.INVALID_OPTION;
                    item.options[4] = SpeedKeysDialog.INVALID_OPTION;
                }

                options.setOptions(item.options);
                JComboBox combo = new JComboBox(options.getOptions());
                combo.setSelectedIndex(options.getMenuIndex(item.options[item.selectedIndex]));
                combo.addActionListener(this);

                FontMetrics fm = SpeedKeysDialog.this.getFontMetrics(combo.getFont());
                int charWidth = fm.stringWidth("-0");
                combo.setMaximumSize(new Dimension(charWidth * 20, fm.getHeight() + 4));

                setOptionCombo(combo);
                showMenuType(item.menuType);
            } else if (item.menuType == 1) { // numeric value
                JLabel label = new JLabel(item.label);
                label.setAlignmentX(0.5f);
                setTitleLabel(label);

                JLabel label2 = new JLabel(item.secondLabel);
                label2.setAlignmentX(0.5f);
                setValueLabel(label2);

                SpinBox box = new SpinBox();
                box.setMinimum(item.minValue);
                box.setMaximum(item.maxValue);
                box.setDecimalPlaces(item.precision);
                box.setIncrement(item.stepValue);
                box.setIntValue(item.selectedIndex);
                box.updateMaximumSize();
                box.setAlignmentX(0.5f);

                setConfig(box);
                showMenuType(item.menuType);
            } else if (item.menuType == 2) { // action

                JLabel label = new JLabel(item.label);
                label.setAlignmentX(0.5f);
                setTitleLabel(label);

                JLabel label2 = new JLabel(item.secondLabel);
                label2.setAlignmentX(0.5f);
                setValueLabel(label2);

                JLabel label3 = new JLabel(SpeedKeysDialog.translate("executeMenu"));
                label3.setAlignmentX(0.5f);
                setFooterLabel(label3);
                showMenuType(item.menuType);
            } else {
                System.out.println("Menu type not supported");
            }
        }
    }
} // End of class SpeedKeysDialog

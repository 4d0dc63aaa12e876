package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.ArgumentParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
 * <p>Title: MenuPanel</p>
 * <p>Description: Top level class for doing menus in PPM</p>
 */
public abstract class MenuPanel implements ActionListener {


    ////////  MenuPanel Form Fields        ////////////////////////////////////////////////////////////

    PrinterSession controller;

    protected static final String PADDING = "                ";
    protected JTabbedPane tabbedPane =new JTabbedPane();

    JRadioButton inchesButton = new JRadioButton();
    JRadioButton metricButton = new JRadioButton();
    ButtonGroup unitGroup = new ButtonGroup();

    /**
     * contains a menu, so as to be displayed in place of the tab pane
     */
    protected JPanel panel = new JPanel();
    protected JComboBox comboBox = null;
    protected JLabel titleLabel = null;
    protected JLabel valueLabel  = null;
    protected JLabel infoLabel  = null;

    protected SpinBox valueField = null;
    protected String [] labels;

    private JPanel[] panels;
    private JScrollPane [] scrollPanes;
    private MenuButton currentButton= null;

    private RootPaneContainer rootPaneContainer = null;
    private int selectedValue = 0;
    private MenuParent menuParent = null;
    protected Container contentPane= null;

    protected int menuType = 0;
    protected String pendingKey = null;


    ////////   MenuPanel Constuctors       ////////////////////////////////////////////////////////////

    /**
     * creates a MenuPanel
     * @param content RootPaneContainer
     * @param parentDialog MenuParent
     */
    public MenuPanel(RootPaneContainer content, MenuParent parentDialog) {
        rootPaneContainer = content;
        contentPane = content.getContentPane();
        menuParent = parentDialog;
    }


    /**
     * creates a MenuPanel
     * @param content RootPaneContainer
     */
    public MenuPanel(RootPaneContainer content) {
        rootPaneContainer = content;
        contentPane = content.getContentPane();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    }


    ////////   MenuPanel Public Methods        ////////////////////////////////////////////////////////////
    /**
     * builds a menupanel
     * @param units int
     * @throws Exception
     */
    public void buildUi(int units) throws Exception {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        int tabCount = menuParent.getTabCount();
        panels = new JPanel[tabCount];

        inchesButton.setText(menuParent.getItemName(0,0));
        metricButton.setText(menuParent.getItemName(0,1));

        inchesButton.setActionCommand("UnitsSelected");
        metricButton.setActionCommand("UnitsSelected");

        if (units > 0) {
            metricButton.setSelected(true);
        } else {
            inchesButton.setSelected(true);
        }

        unitGroup.add(inchesButton);
        unitGroup.add(metricButton);

        inchesButton.addActionListener(this);
        metricButton.addActionListener(this);

        JPanel unitPanel = new JPanel(new GridLayout(2, 1));
        unitPanel.add(inchesButton);
        unitPanel.add(metricButton);

        Box unitBox = new Box(BoxLayout.X_AXIS);
        unitBox.add(Box.createHorizontalGlue());
        unitBox.add(unitPanel);
        unitBox.add(Box.createHorizontalGlue());

        panels[0] = new JPanel();
        panels[0].setLayout(new BoxLayout(panels[0], BoxLayout.Y_AXIS));
        panels[0].add(Box.createVerticalGlue());

        panels[0].add(unitBox);

        panels[0].add(Box.createVerticalGlue());

        for (int i=1; i<=tabCount-1; i++) {
            panels[i] = new JPanel();
            panels[i].setLayout(new BoxLayout(panels[i], BoxLayout.Y_AXIS));
            int buttonCount = menuParent.getItemCount(i);
            panels[i].add(Box.createVerticalGlue());

            int max = 0;
            for (int j=0; j<=buttonCount-1; j++) {
                int temp = menuParent.getItemName(i,j).length();
                if (max < temp) {
                    max = temp;
                }
            }
            char[] charArray = new char[max+1];
            for (int j=0; j<max; j++) {
                charArray[j] = '%';
            }
            String strPadding = new String(charArray);

            JButton tempButton = new JButton();
            FontMetrics fontMetrics = tempButton.getFontMetrics(tempButton.getFont());
            int bWidth = fontMetrics.stringWidth(strPadding);
            bWidth+=10;

            int bHeight = fontMetrics.getHeight();
            int rows = buttonCount/2;

            if (buttonCount%2!=0) {
                rows++;
            }

            JPanel buttonPanel = new JPanel(new GridLayout(rows, 2, 10, 5));
            for (int j=0; j<=buttonCount-1; j++) {
                currentButton = new MenuButton(MenuPanel.this, menuParent.getItemName(i,j));
                currentButton.setValue(menuParent.getItemValue(i,j));
                currentButton.setKey(menuParent.getItemKey(i,j));

                currentButton.setActionCommand("PPMJButtonPressed");
                currentButton.addActionListener(this);

                currentButton.setMinimumSize(new Dimension(bWidth, bHeight));
                buttonPanel.add(currentButton);
            }
            buttonPanel.setMaximumSize(new Dimension(bWidth*2, bHeight*buttonCount));
            panels[i].add(buttonPanel);

            panels[i].add(Box.createVerticalGlue());
        } // end for

        for (int i=0; i<=tabCount-1; i++) {
            tabbedPane.add(panels[i], menuParent.getTabTitle(i));
        }

        contentPane.add(tabbedPane, BorderLayout.CENTER);
    }

    public abstract void onConfirm();

    public abstract void apply(String key, int value);

    public abstract void applyText(String key);

    public void setController(PrinterSession controller) {
        this.controller = controller;
    }

    public void setComboBox(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    public void setTitleLabel(JLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    public void setValueLabel(JLabel valueLabel) {
        this.valueLabel = valueLabel;
    }

    public void setInfoLabel(JLabel infoLabel){
        this.infoLabel = infoLabel;
    }

    public void setValueField(SpinBox valueField) {
        this.valueField = valueField;
    }


    /**
     * sets the Menu Type
     * @param menuType int
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
        switch (menuType) {
        case 0: // comboBox menu

            panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0,5)));
            panel.add(comboBox);
            panel.add(Box.createGlue());
            panel.setBorder(BorderFactory.createLineBorder(Color.black));
            break;

        case 1: // valueField menu

            panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0,5)));
            panel.add(valueLabel);
            panel.add(Box.createRigidArea(new Dimension(0,5)));
            panel.add(valueField);
            panel.add(Box.createGlue());
            panel.setBorder(BorderFactory.createLineBorder(Color.black));
            break;

        case 2: // Confirm menu

            panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0,5)));
            panel.add(valueLabel);
            panel.add(Box.createRigidArea(new Dimension(0,40)));
            panel.add(infoLabel);
            panel.add(Box.createGlue());

            panel.setBorder(BorderFactory.createLineBorder(Color.black));


            break;

        default:
            System.out.println("Menu type not supported");
        } // end switch

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        JButton okButton = new JButton("Ok");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        panel.add(buttonPanel);

        tabbedPane.setVisible(false);
        contentPane.remove(tabbedPane);
        panel.setVisible(true);
        contentPane.add(panel);
        contentPane.validate();
    }

    /**
     * shows the title and value labels in place of the tab pane
     */
    public void showButtons() {
        panel.add(Box.createGlue());
        panel.add(titleLabel);
        panel.add(Box.createRigidArea(new Dimension(0,5)));
        panel.add(valueLabel);
        panel.add(Box.createGlue());
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        if (tabbedPane != null) {
            tabbedPane.setVisible(false);
            contentPane.remove(tabbedPane);
        }
        panel.setVisible(true);
        contentPane.add(panel);
        contentPane.validate();
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * performs actions on actions events
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("PPMJButtonPressed")) {
            currentButton = (MenuButton)e.getSource();

            if (inchesButton.isSelected()) {
                pendingKey = currentButton.getValue();
                applyText(currentButton.getValue());
            } else {
                pendingKey = currentButton.getKey();
                applyText(currentButton.getKey());
            }
        } else if (e.getActionCommand().equals("UnitsSelected")) {
            if (inchesButton.isSelected()) {
                apply("eFormSizeUnit", 0);
            } else {
                apply("eFormSizeUnit", 1);
            }
        } else if (e.getActionCommand().equals("ok")) {
            switch (menuType) {
            case 0: // Combobox Menu
                ArgumentParser.Argument label = (ArgumentParser.Argument)comboBox.getSelectedItem();
                int index = label.getIndex();
                apply(pendingKey, index);

                break;
            case 1: // Single Value Menu
                selectedValue = valueField.getValue();
                apply(pendingKey, selectedValue);
                break;
            case 2: // Confirm Menu
                selectedValue = 0;
                apply(pendingKey, selectedValue);
                break;

            default:

                System.out.println("Button Action Error:Unknown menu type received.");

            }

            panel.setVisible(false);
            contentPane.remove(panel);
            panel.removeAll();
            tabbedPane.setVisible(true);
            contentPane.add(tabbedPane, BorderLayout.CENTER);
            contentPane.validate();
        } else if (e.getSource() != this.comboBox) {
            panel.setVisible(false);
            contentPane.remove(panel);
            panel.removeAll();
            tabbedPane.setVisible(true);
            contentPane.add(tabbedPane, BorderLayout.CENTER);
            contentPane.validate();
        } else {
                return;
        }
     } // end actionPerformed


    public static String toHex(int byte2) {
        long bytes = byte2;
        int nBytes = 4;
        byte[] hb = new byte[8];
        int shift = (nBytes << 3) - 8;
        int i = 0;
        while(shift >= 0) {
            int k = (int)((bytes >> shift) & 0xff);
            int topnibble = k >> 4 & 0x0f;
            int bottomnibble = k & 0x0f;
            if (topnibble <= 9) {
                hb[i++] = (byte)(topnibble+0x30);
            } else {
                hb[i++] = (byte)(topnibble+ 0x37);
            }

            if (bottomnibble <= 9) {
                hb[i++] = (byte)(bottomnibble+0x30);
            } else {
                hb[i++] = (byte)(bottomnibble+ 0x37);
            }
            shift -= 8;
        }
        return new String(hb);
    }

    protected int readValue(String pendingKey)
    {
    int length = 0;


    int k = 0;
    byte[] tempStorage = null;
    byte[] value = new byte[1024];
    String readString = "";

    pendingKey += "                ".substring(0, 16 - pendingKey.length());

    controller.startTransfer(this, "INITMNUI");


    controller.sendStringRaw(new String("\u000bI" + pendingKey), true);

    // read until the block ending in 6 arrives
    do
    {
      tempStorage = controller.readTransfer(this, "INITMNUI");

      System.arraycopy(tempStorage, 0, value, length, tempStorage.length);

      length += tempStorage.length;

    }
    while (tempStorage[(tempStorage.length - 1)] != 6);

    length--;

    controller.finishTransfer(this, "INITMNUI");

    tempStorage = new byte[length];

    System.arraycopy(value, 0, tempStorage, 0, length);

    readString = new String(tempStorage);

    k = Integer.parseInt(readString, 16);

    return (k);
  }

    static class MenuButton extends JButton {
        String value;
        String key;
        private final MenuPanel owner;

        public MenuButton(MenuPanel menuPanel, String buttonName) {
            super(buttonName);
            owner = menuPanel;

            value = "";
            key = "";
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }

}

package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class MenuDialog extends ButtonDialog implements ActionListener {
    static MessageBundle speedKeysBundle = null;
    static String menuKey = "";
    protected JMenuBar menuBar = null;
    private byte[] menuData = null;
    private int selectedIndex = 0;
    JPanel panel = new JPanel();
    JComboBox comboBox = null;
    JLabel titleLabel = null;
    JLabel valueLabel = null;
    SpinBox slider = null;
    PrinterSession printer;
    PrinterMenu menu;

    public MenuDialog(PrinterSession printer, String title, String menuKey) {
        this.printer = printer;
        this.menuKey = menuKey;
        try {
            speedKeysBundle = new MessageBundle(
                    'e', "com.dalvivik.pma.resources.SpeedKeys");
        }
        catch(Exception e) {
            System.out.println (
                    "Exception in constructor SpeedKeys()," + "\n\n" + e.toString());
        }
        setTitle(title);
        try {
            buildContent();
            pack();
            centerWindow();
            setResizable(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            addNotify();

            //listen for window closing event
            this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void buildContent() throws Exception {
    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        menu = new PrinterMenu(printer, menuKey);

        if(menu.menuType == 0)
        {
            buildComboMenu();
            panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(comboBox);
            panel.add(Box.createGlue());
            panel.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        else if(menu.menuType == 1)
        {
            buildSliderMenu();
        	panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(valueLabel);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(slider);
            panel.add(Box.createGlue());
            panel.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        else if(menu.menuType == 2)
        {
            buildLabelMenu();
            panel.add(Box.createGlue());
            panel.add(titleLabel);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(valueLabel);
            panel.add(Box.createGlue());
            panel.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        else System.out.println("Menu type not supported");
        addContent(panel, BorderLayout.CENTER);
    }

    void centerWindow() {
       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
       setSize((screenSize.width * 1)/4, (screenSize.height * 1)/4);
       Dimension dimSize = getSize();
       setLocation((screenSize.width-dimSize.width)/2,
                (screenSize.height-dimSize.height)/2);
    }

    private void buildComboMenu(){
        titleLabel = new JLabel(menu.label);
        titleLabel.setAlignmentX(0.5f);
        comboBox = new JComboBox(menu.items);
        comboBox.setSelectedIndex(menu.selected);
        selectedIndex = comboBox.getSelectedIndex();
        comboBox.addActionListener(this);
    }

    private void buildSliderMenu(){
        titleLabel = new JLabel(menu.label);
        titleLabel.setAlignmentX(0.5f);
        valueLabel = new JLabel(menu.description);
        valueLabel.setAlignmentX(0.5f);
        slider = new SpinBox();
        slider.setMinimum (menu.minValue);
        slider.setMaximum (menu.maxValue);
        slider.setDecimalPlaces (menu.decimals);
        slider.setIncrement (menu.increment);
        slider.setValue (menu.selected);
        slider.updateMaximumSize();
        slider.setAlignmentX(0.5f);
    }

    private void buildLabelMenu(){
        titleLabel = new JLabel(menu.label);
        titleLabel.setAlignmentX(0.5f);
        valueLabel = new JLabel(menu.description);
        valueLabel.setAlignmentX(0.5f);
    }

    public void refresh(){}
    public void dispose(){}

    void submitSelection(){
        if(menu.menuType == 1)
            selectedIndex = slider.getValue();
        printer.sendStringRaw(new String("\u000bH"+menuKey + toHex8(selectedIndex)), true);
        printer.sendStringRaw(new String("\u000bS1"), true);
        setVisible(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("ok"))
            submitSelection();
        else
        if (e.getSource() == comboBox)
            selectedIndex = ((JComboBox)e.getSource()).getSelectedIndex();
        else setVisible(false);
    }
    public static String toHex8(int number){
        byte[] hexSource = new byte[8];
        int length = 4;
        int currentPos = 0;
        long n = number;
        for (int i = (length << 3) - 8; i >= 0; i -= 8) {
            int b = (int) ((n >> i) & 0xff);
            int high = (b >> 4) & 0x0f;
            int low = b & 0x0f;
            if (high <= 9) {
                hexSource[currentPos++] = (byte) (high + '0');
            } else {
                hexSource[currentPos++] = (byte) ((high - 10) + 'A');
            }
            if (low <= 9) {
                hexSource[currentPos++] = (byte) (low + '0');
            } else {
                hexSource[currentPos++] = (byte) ((low - 10) + 'A');
            }
        }
        return new String(hexSource);
    }

}

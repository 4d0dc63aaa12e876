package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

public class MenuDialog extends BaseDialog implements ActionListener{

    static ResourceUiFactory resources4 = null;

    static String menuKey = "";

    protected JMenuBar menuBar;
 
    private byte[] rawData = null;
    
    private int selectedValue = 0;
    
    JPanel contentPanel = new JPanel();
    
    JComboBox optionCombo = null;
    
    JLabel titleLabel = null;
    
    JLabel valueLabel = null;

    SpinBox slider = null;
    
    PrinterSession device;
    
    MenuConfig menuConfig;

	public MenuDialog(PrinterSession session, String title, String menuName) {
        device = session;

        menuKey = menuName;

		try {
			resources4 = new ResourceUiFactory('e', "com.dalvivik.pma.resources.SpeedKeys");
		} catch (Exception ex) {
			System.out.println("Exception in constructor SpeedKeys(),\n\n" 
					+ ex.toString());
		}
	
		 setTitle(title);
		 
		 try {
			 
			 populate();
             pack();

             sizeAndCenter();

             setResizable(true);

             setDefaultCloseOperation(DISPOSE_ON_CLOSE);

             addNotify();

             addWindowListener(new WindowAdapter() {
                 @Override
                 public void windowClosing(WindowEvent e) {
                 }
             });
 
		 } catch (Exception e) {
             e.printStackTrace();
         }
		
	}

	@Override
	public void populate() throws Exception {
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

		menuConfig = new MenuConfig(device, menuKey);
		if (menuConfig.menuType == 0) {
			buildComboMenu( );
			contentPanel.add(Box.createGlue());      
			contentPanel.add(titleLabel);
			contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
			contentPanel.add(optionCombo);
			contentPanel.add(Box.createGlue());      

			contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		} else
			if (menuConfig.menuType == 1) {
				buildSliderMenu();
				contentPanel.add(Box.createGlue());      
				contentPanel.add(titleLabel);
				contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
				contentPanel.add(valueLabel);
				contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
				contentPanel.add(slider);
				contentPanel.add(Box.createGlue());      
  
				contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
			} else
		if (menuConfig.menuType == 2) {
			buildLabelMenu( );                 
			contentPanel.add(Box.createGlue());      
			contentPanel.add(titleLabel);
			contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
			contentPanel.add(valueLabel);
			contentPanel.add(Box.createGlue());                    
			contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		}
		else {
			System.out.println("Menu type not supported");
		}

		this.addToCenter(contentPanel, BorderLayout.CENTER);

	}

	void sizeAndCenter() {

		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		int width = size.width * 1 / 4;
		int height = size.height * 1 / 4;

		setSize(width, height);

		Dimension dialogSize = getSize();
		setLocation((size.width - dialogSize.width) / 2,
				(size.height - dialogSize.height) / 2);
	}

	
	private void  buildComboMenu(){

		titleLabel = new JLabel( menuConfig.label );
		titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		optionCombo = new JComboBox(menuConfig.options);
		optionCombo.setSelectedIndex(menuConfig.selectedIndex);
		selectedValue = optionCombo.getSelectedIndex();
		optionCombo.addActionListener(this);
	
	}
    private void buildSliderMenu() {
     	titleLabel = new JLabel( menuConfig.label);
    	titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    	valueLabel = new JLabel(menuConfig.secondLabel);
    	valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    	slider = new SpinBox();
    	slider.setMaximum(menuConfig.maxValue);
    	slider.setMinimum(menuConfig.minValue);
    	slider.setDecimalPlaces(menuConfig.precision);
    	slider.setIncrement(menuConfig.stepValue);
    	slider.setIntValue(menuConfig.selectedIndex);	
    	slider.updateMaximumSize();
    	slider.setAlignmentX(Component.CENTER_ALIGNMENT);
       
	}
    private void buildLabelMenu(){
        
    	titleLabel = new JLabel(menuConfig.label);
       
    	titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        
    	valueLabel = new JLabel(menuConfig.secondLabel);
     
    	valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    }

	public void onOpen() {
		
	}

	@Override
	public void dispose() {
		super.dispose();
	}

    void applySelection(){
         if(menuConfig.menuType == 1) {
       	  selectedValue = slider.getValue();
         }
      	device.sendText(new String("\u000bH" + menuKey + toHex8(selectedValue)), true);
      	// save settings
      	device.sendText(new String("\u000bS1"), true);
      	setVisible(false);
      }

	@Override
	public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok"))
        {
          applySelection();
        }
        else if (e.getSource() == optionCombo)
        {
          selectedValue = ((JComboBox)e.getSource()).getSelectedIndex();
        }
        else
        {
          setVisible(false);
        }
 
	}
	public static String toHex8(int value)
    {
      int nbBytes = 4;
      long hexValue = 0L;
      int j = 0;
      int k = 0;

      byte[] hexChar = new byte[nbBytes*2];
      long mask = 255L;
      byte posval;
      for (j = nbBytes * 8 - 8; j >= 0; j -= 8)
      {
        posval = (byte)((value & (mask << j)) >> j);
        byte hi = (byte)(posval >> 4 & 0xF);
        byte lo = (byte)(posval & 0xF);
        if (hi <= 9) hexChar[(k++)] = (byte)(hi + 48); else
          hexChar[(k++)] = (byte)(hi + 55);
        if (lo <= 9) hexChar[(k++)] = (byte)(lo + 48); else
          hexChar[(k++)] = (byte)(lo + 55);
      }

      return new String(hexChar);
    }
}

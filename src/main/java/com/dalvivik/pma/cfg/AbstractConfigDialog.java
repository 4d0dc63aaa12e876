/*
 * Base window for editing one menu config across nine units, with slot 0 for Factory and slots 1-8
 * for Units 1-8. A subclass's load() must call buildUi, because buildUi creates the per-unit
 * panels and Hidden radio buttons the subclass fills. The Apply, OK and Cancel buttons all go
 * through actionPerformed. Saving calls the subclass's readValues, stores each editable unit's
 * Hidden state in config.fAccess, and pushes every such unit through the controller's link. A unit
 * counts as editable when its config is loaded and it is not Factory, unless Factory Edit is on;
 * that test recurs in several methods.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.util.ResourceHandler;

public abstract class AbstractConfigDialog extends JFrame implements ConfigConstants, ActionListener {
	/**
	 * Declared before the buttons because field initializers run in textual order, and the button
	 * labels below are looked up through this handler.
	 */
	private ResourceHandler strings = PmaCfgFrame.resources;
	
	public static final int FIRST_UNIT = 0;
	protected static final int PANEL_GAP = 20;
	protected static final int PREFERRED_WIDTH = 205;
	
	protected JButton 
		okButton = new JButton(strings.getString("ok")),
		cancelButton = new JButton(strings.getString("cancel")),
		hideAllButton = new JButton(strings.getString("hideAll")),
		applyButton = new JButton(strings.getString("apply")),
		copyButton = new JButton();
	
	/**
	 * Both arrays stay null until buildUi fills them, so updateRow, saveSettings and the Hide All
	 * handling must not run before it.
	 */
	protected JRadioButton[] radioButtons = new JRadioButton[9];
	protected JPanel[] unitPanels = new JPanel[9];
	
	protected PmaCfgFrame controller;
	protected PmaCfgMenu config;
	/**
	 * selectedUnit is written only by setSelectedUnit, while unitIndex keeps the unit number
	 * passed to the constructor.
	 */
	public int selectedUnit, unitIndex;
	public boolean factoryEdit = false;
	
	/**
	 * True while the next Hide All click should select every editable Hidden button; each click
	 * flips it and swaps the button label.
	 */
	private boolean allHidden = true;
	
	
	protected AbstractConfigDialog(PmaCfgFrame controller, PmaCfgMenu comp, int whichUnit, boolean fEdit) {
		this.controller = controller;
		this.config = comp;
		unitIndex = whichUnit;
		factoryEdit = fEdit;
	}
	
	/** Reads config values, prepares the user interface, and shows the window */
	public abstract void load();
	public abstract boolean canEdit();
	public abstract void refreshValues();
	public abstract void refreshUnitView(int whichUnit);
	public abstract void readValues();
	public abstract void copyTo(int src, int dest);
	
	/** Whether the specified unit can be edited.
	 *  For example, no config can be enabled in Factory while Factory Edit is turned off.
	 *  
	 *  @param i the unit number (0 for Factory; 1-8 for Unit x)
	 *  @return true if the units checkbox and other components should appear as enabled; false if disabled
	 */
	public boolean isUnitEnabled(int i) {
		// For example, i = 0 with factoryEdit false gives false even when Factory's config is
		// loaded, while i = 3 depends only on whether unit 3 is loaded.
		return controller.isConfigLoaded(i) && (i != 0 || this.factoryEdit);
	}
	
	public String toString() {
		return strings.getLabel("menuEditor") + " " + config.getName();
	}
	
	
	protected void buildUi(JLabel header) {
		
		this.setResizable(false);
		
		Container cp = this.getContentPane();
		cp.setLayout(new GridBagLayout());
		
		// The location is computed from the frame's size at this point, which is before pack()
		// runs near the end of this method.
		this.addWindowListener(new ConfigDialogCloser(this));
		this.setLocation(controller.getNewMenuLocation(this.getSize()));
		this.setTitle(toString());
		
		final String sHide = strings.getString("hidden");
		final String sCfg = strings.getLabel("configuration") + " ";

		
		// stuff the radiobuttons and panels
		for(int i=0; i <= 8; i++) {
			this.unitPanels[i] = new JPanel();
			this.radioButtons[i] = new JRadioButton();
			
			unitPanels[i].setEnabled(isUnitEnabled(i));
			
			// The Factory border shows whether Factory Edit is on; unit borders read the
			// configuration label plus the number, e.g. the label followed by " 3".
			if(i == 0) {
				if(factoryEdit) {
					unitPanels[0].setBorder(
						new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), strings.getLabel("factoryEditOn")));
				} else {
					unitPanels[0].setBorder(
						new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), strings.getLabel("factoryEditOff")));
				}
			} else {
				unitPanels[i].setBorder(
					new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED),
						sCfg + i));
			}
			radioButtons[i].setEnabled(isUnitEnabled(i));
			radioButtons[i].setText(sHide);
			
			this.unitPanels[i].setLayout(new BorderLayout());
			this.unitPanels[i].add(radioButtons[i], BorderLayout.SOUTH);
		}

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(new EtchedBorder());
		
		// Insets are top, left, bottom, right: the third column adds a 12-pixel right margin and
		// the last row an 11-pixel bottom margin, so the grid is framed on all sides.
		Insets gbInsets = new Insets(11, 12, 0, 0);
		Insets gbLast = new Insets(11, 12, 0, 12);
		Insets lowerLeft = new Insets(11, 12, 11, 0);
		Insets lowerRight = new Insets(11, 12, 11, 12);
		
		// The nine panels form a three-by-three grid read left to right, top to bottom: Factory
		// and Units 1-2, then Units 3-5, then Units 6-8.
		topPanel.add(unitPanels[0], new GridBagConstraintsCreator(
			0, 0, 1, 1,
			1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbInsets, 70, 25));
		topPanel.add(unitPanels[1], new GridBagConstraintsCreator(
			1, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbInsets, 70, 0));
		topPanel.add(unitPanels[2], new GridBagConstraintsCreator(
			2, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbLast, 70, 0));
		
		topPanel.add(unitPanels[3], new GridBagConstraintsCreator(
			0, 1, 1, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbInsets, 0, 25));
		topPanel.add(unitPanels[4], new GridBagConstraintsCreator(
			1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbInsets, 0, 0));
		topPanel.add(unitPanels[5], new GridBagConstraintsCreator(
			2, 1, 1, 1,
			0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			gbLast, 0, 0));
		
		topPanel.add(unitPanels[6], new GridBagConstraintsCreator(
			0, 2, 1, 1,
			0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			lowerLeft, 0, 25));
		topPanel.add(unitPanels[7], new GridBagConstraintsCreator(
			1, 2, 1, 1,
			0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			lowerLeft, 0, 0));
		topPanel.add(unitPanels[8], new GridBagConstraintsCreator(
			2, 2, 1, 1,
			0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			lowerRight, 0, 0));
		
		
		// GridLayout gives the five buttons equal widths, with a 5-pixel gap between them.
		JPanel bottomPanel = new JPanel(new GridLayout());
		((GridLayout) bottomPanel.getLayout()).setHgap(5);
		
		bottomPanel.add(hideAllButton, null);
		bottomPanel.add(copyButton, null);
		bottomPanel.add(okButton, null);
		bottomPanel.add(cancelButton, null);
		bottomPanel.add(applyButton, null);
		
		// The header is optional; when it is null, the grid and the buttons still take rows 1 and
		// 2.
		if(header != null) {
			cp.add(header, new GridBagConstraintsCreator(
				0, 0, 1, 1,
				0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 12, 0, 12), 0, 0));
		}
		
		cp.add(topPanel, new GridBagConstraintsCreator(
			0, 1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(5, 12, 0, 12), 0, 0));
		
		cp.add(bottomPanel, new GridBagConstraintsCreator(
			0, 2, 1, 1,
			0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(5, 12, 5, 12), 0, 0));
		
		pack();
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		hideAllButton.addActionListener(this);
		applyButton.addActionListener(this);
		copyButton.addActionListener(this);
		
		// Sets the copy button's label from the controller's current copy source.
		setSelectedUnit(controller.copyFrom);		
	}
	
	
	/**
	 * Ends the edit and drops the controller and config references, so no method that uses either
	 * may run on this dialog afterwards.
	 */
	void closeDialog() {
		config.endEdit();
		config = null;
		controller = null;
		setVisible(false);
		
		for(int i=0; i <= 8; i++)
			this.unitPanels[i].removeAll();
		removeAll();
		dispose();
	}
	
	void saveSettings() {
		readValues(); // copy the editors' values into the config
		
		for(int i=0; i <= 8; i++) {
			// store the hidden flag of each editable unit
			if(controller.isConfigLoaded(i) && (i != 0 || factoryEdit)) {
				// A selected Hidden button sets both 0x90 bits and a cleared one clears both;
				// units that are not editable keep their fAccess unchanged.
				if(radioButtons[i].isSelected())
					config.fAccess[i] |= 0x90;
				else
					config.fAccess[i] &= ~0x90;
				
				controller.dataModel.link.update(config, i);
			}
		}
		
		// Runs once, after every editable unit has been written, so the controller refreshes the
		// config in its final state.
		controller.refresh(config);
	}
	
	/** Copy source unit's values and Hidden checkbox status to all other editable units. */
	void copyFromSelected() {
		// The source is the controller's copyFrom rather than selectedUnit; the source unit itself
		// is skipped, and only editable targets receive its Hidden state and values.
		int i, u = controller.copyFrom;
		for(i=0; i <= 8; i++) {
			if (i == u)
				continue;
			if(controller.isConfigLoaded(i) && (i != 0 || factoryEdit)) {
				radioButtons[i].setSelected(radioButtons[u].isSelected());
				copyTo(u, i);
			}
		}
	}
	
	
	/** Respond to the dialog's buttons */
	public void actionPerformed(ActionEvent evt) {
		// Only JButton sources are handled; OK saves before closing because closing clears config
		// and controller.
		Object source = evt.getSource();
		if (source instanceof JButton) {
			JButton button = (JButton)source;
			
			if(button == cancelButton) 
				closeDialog();
			else if(button == okButton) {
				saveSettings();
				closeDialog();
			} else if(button == applyButton)
				saveSettings();
			else if(button == copyButton)
				copyFromSelected();
			else if(button == hideAllButton) {
				// Only editable units are changed, so disabled buttons keep the state loaded from
				// fAccess.
				if(allHidden) {
					for(int i=0; i <= 8; i++) {
						if(controller.isConfigLoaded(i) && (i != 0 || factoryEdit))
							radioButtons[i].setSelected(true);
					}
					hideAllButton.setText(strings.getString("unhideAll"));
					allHidden = false;
				} else {

					for(int i=0; i <= 8; i++) {
						if(controller.isConfigLoaded(i) && (i != 0 || factoryEdit))
							radioButtons[i].setSelected(false);
					}
					hideAllButton.setText(strings.getString("hideAll"));
					allHidden = true;
				}
			}
		}
	}
	
	
	///////////////////////////
	//  Unit-related methods //
	///////////////////////////
	
	/** Enable/disable the panel and radiobutton of a unit and show its hidden flag. */
	private void updateRow(int i) {
		// isFactory ends up true for Units 1-8, and for Factory only with Factory Edit on, so
		// isUnitActive matches isUnitEnabled.
		boolean isFactory = false;
		if(i != 0 || factoryEdit) isFactory = true;
		boolean isUnitActive = controller.isConfigLoaded(i) && isFactory;
		
		radioButtons[i].setEnabled(isUnitActive);
		
		unitPanels[i].setEnabled(isUnitActive);
		
		// Either of the 0x90 bits marks the unit as Hidden; e.g. fAccess 0x10 selects the button
		// even though saveSettings always writes both bits.
		if((config.fAccess[i] & 0x90) != 0)
			radioButtons[i].setSelected(true);
		else
			radioButtons[i].setSelected(false);
	}
	
	public void refreshAll() {
		for(int i=0; i <= 8; i++) {
			updateRow(i);
		}
		
		// Rows are updated before refreshValues, so the subclass can rely on the enabled states
		// being current.
		refreshValues();
	}
	
	public void refreshUnit(int i) {
		updateRow(i);
		refreshUnitView(i);
	}
	
	/**
	 * @param index index of the unit selected manually by user (0 = Factory, 1-8 = Units 1-8) 
	 */
	public void setSelectedUnit(int index) {
		this.selectedUnit = index;
		
		// Index 0 and indexes above 8 get fixed labels; 1-8 append the number, e.g. index 4 gives
		// the "copyNum" text followed by 4.
		if (index == 0) {
			copyButton.setText(strings.getString("copyFact"));
		} else if (index > 8) {
			copyButton.setText(strings.getString("copyBase"));
		} else {
			copyButton.setText(strings.getString("copyNum") + index);
		}
	}
	
}

/*
 * Shared base for the per-type value editor windows. Each is a frame with nine titled panels in a
 * 3×3 grid, one per configuration field 0 to 8, with a hidden radio button at the bottom of each
 * panel and room in the centre for the subclass's widget, plus a row of hide-all, copy, ok, cancel
 * and apply buttons. Subclasses call buildLayout, add their widgets, then call refreshAllBoxes,
 * which loads the hidden state here and the values through refreshAll. applyChanges writes values
 * through commitAll, then the hidden bits and store updates for each editable field. close ends
 * the menu's edit and disposes the window.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.MessageBundle;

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

public abstract class MenuEditor extends JFrame implements ConfigConstants, ActionListener {
	/**
	 * Must stay above the button fields: instance fields initialise in textual order, and the
	 * button labels read strings.
	 */
	private MessageBundle strings = ConfigEditFrame.resources;
	public static final int FIELD_NONE = 0;
	protected static final int PANEL_GAP = 20;
	protected static final int PANEL_WIDTH = 205;
	protected JButton okButton = new JButton(strings.getLabel("ok"));
	protected JButton cancelButton = new JButton(strings.getLabel("cancel"));
	protected JButton hideAllButton = new JButton(strings.getLabel("hideAll"));
	protected JButton applyButton = new JButton(strings.getLabel("apply"));
	protected JButton copyButton = new JButton();
	/**
	 * Index 0 of both arrays is field 0, which only factory editing may change.
	 */
	protected JRadioButton[] hiddenBoxes = new JRadioButton[9];
	protected JPanel[] panels = new JPanel[9];
	protected ConfigEditFrame configFrame;
	protected PmaCfgMenu menu;
	public int copyTarget;
	public int itemIndex;
	public boolean factoryEdit = false;
	/**
	 * True means the next hide-all press hides every editable field; each press flips this flag
	 * and the button's label.
	 */
	private boolean allHidden = true;

protected MenuEditor(ConfigEditFrame ce, PmaCfgMenu m, int idx, boolean factory) {
	super();
	configFrame = ce;
	menu = m;
	itemIndex = idx;
	factoryEdit = factory;
}
public abstract void showEditor();
/**
 * Answers whether a given menu type can be edited by this Editor
 */
public abstract boolean canEdit();
public abstract void refreshAll();
public abstract void refreshOne(int fld);
public abstract void commitAll();
public abstract void copyField (int srcField, int field);
public boolean canEditIndex (int field) {
	// A field is editable only when its configuration is enabled, and field 0 also needs factory
	// editing.
	return ((!configFrame.isConfigEnabled(field)) || (field == 0 && !factoryEdit)) ? false : true;
}
public String toString() {
	return strings.getText("menuEditor")+" "+menu.getName();
}
protected void buildLayout(JLabel rangeLabel) {
	Container c = getContentPane();
	c.setLayout(new GridBagLayout());
	addWindowListener(new WindowClosingAdapter(this));
	setLocation(configFrame.findFreeLocation(this.getSize()));
	setTitle(this.toString());

	// Create the panels and nested borders 
	String s = strings.getLabel("hidden");
	String condensed = strings.getText("configuration")+" ";
	for(int i = 0; i<=8; i++) {
		panels[i] = new JPanel();
		hiddenBoxes[i] = new JRadioButton();
		panels[i].setEnabled(canEditIndex(i));				
		if (i == 0) {
			if (factoryEdit) {
				panels[0].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),strings.getText("factoryEditOn")));
			} else {
				panels[0].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),strings.getText("factoryEditOff")));
			}
		} else {
			panels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),condensed + i));
		} 
		hiddenBoxes[i].setEnabled(canEditIndex(i));				
		hiddenBoxes[i].setText(s);
		panels[i].setLayout(new BorderLayout());
		panels[i].add(hiddenBoxes[i], BorderLayout.SOUTH);
	}

	JPanel outsidePanel = new JPanel(new GridBagLayout());
	outsidePanel.setBorder(new EtchedBorder());
	// Horizontal weight and 70-pixel width padding go on the first row, and vertical weight and
	// extra height padding on the first column. The other cells take their column widths and row
	// heights from these.
	outsidePanel.add(panels[0],new GridBagConstraintsCreator(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,0),70,PANEL_GAP+5));
	outsidePanel.add(panels[1],new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,0),70,0));
	outsidePanel.add(panels[2],new GridBagConstraintsCreator(2,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,PANEL_GAP-8),70,0));
	outsidePanel.add(panels[3],new GridBagConstraintsCreator(0,1,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,0),0,PANEL_GAP+5));
	outsidePanel.add(panels[4],new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,0),0,0));
	outsidePanel.add(panels[5],new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,0,PANEL_GAP-8),0,0));
	outsidePanel.add(panels[6],new GridBagConstraintsCreator(0,2,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,11,0),0,PANEL_GAP+5));
	outsidePanel.add(panels[7],new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,11,0),0,0));
	outsidePanel.add(panels[8],new GridBagConstraintsCreator(2,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(11,PANEL_GAP-8,11,PANEL_GAP-8),0,0));

	JPanel buttonPanel = new JPanel(new GridLayout());
	((GridLayout) buttonPanel.getLayout()).setHgap(5);
	buttonPanel.add(hideAllButton, null);
	buttonPanel.add(copyButton, null);
	buttonPanel.add(okButton, null);
	buttonPanel.add(cancelButton, null);
	buttonPanel.add(applyButton, null);

	if (rangeLabel != null) {
		// The optional label takes row 0; the grid and buttons sit in rows 1 and 2 either way, so
		// row 0 is empty when no label is given.
		c.add(rangeLabel,new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,PANEL_GAP-8,0,PANEL_GAP-8),0,0));
	}
	c.add(outsidePanel,new GridBagConstraintsCreator(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,PANEL_GAP-8,0,PANEL_GAP-8),0,0));
	c.add(buttonPanel,new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,PANEL_GAP-8,5,PANEL_GAP-8),0,0));
	pack();
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	hideAllButton.addActionListener(this);
	applyButton.addActionListener(this);
	copyButton.addActionListener(this);
	// Sets the copy button's text from the frame's current copy source.
	setCopyTarget(configFrame.copySource);
	this.setResizable(false);
}
void close() {
	// endEdit runs before menu is cleared; afterwards menu and configFrame are null, so nothing
	// that uses them may run on this editor again.
	menu.endEdit();
	menu = null;
	configFrame = null;
	setVisible(false);
	for (int i = 0; i<=8; i++) {
		panels[i].removeAll();
	}
	this.removeAll();
	dispose();
}
void applyChanges() {
	// Values are committed first and the hidden bits second, so each store update sees both for
	// its field.
	commitAll();
	for (int field = 0; field<=8; field++) {
		// Fields that cannot be edited keep their access bits and are not sent to the store.
		if (canEditIndex(field)) {
			// 0x90: the access bits set by the "hidden" selection
			if (hiddenBoxes[field].isSelected())
				menu.fAccess[field] |= 0x90;
			else
				menu.fAccess[field] &= ~0x90;
			configFrame.session.store.update(menu, field);
		}
	}
	configFrame.refreshTree();
}
/**
 * Copies the hidden selection and the value of the copy source configuration to every other editable configuration
 */
void copyToOthers() {
	for (int i = 0; i<=8; i++) {
		if (i != configFrame.copySource && canEditIndex(i)) {
			// Sources above 8 have no hidden button to read, so the hidden state is copied only
			// from fields 0 to 8.
			if (configFrame.copySource <= 8)
				hiddenBoxes[i].setSelected(hiddenBoxes[configFrame.copySource].isSelected());
			copyField(configFrame.copySource,i);
		}
	}
}
public void actionPerformed(ActionEvent e) {
	Object o = e.getSource();
	JButton button;
	if (o instanceof JButton) {
		button = (JButton)o;
		if (button == cancelButton) {
			close();
		} else if (button == okButton) {
			// OK is apply followed by close; apply alone leaves the window open.
			applyChanges();
			close();
		} else if (button == applyButton) {
			applyChanges();
		} else if (button == copyButton) {
			copyToOthers();
		} else if (button == hideAllButton) {
			// Only editable fields change; the others keep their current selection.
			if (allHidden) {
				for (int field = 0; field<=8; field++) {
					if (canEditIndex(field)) {
						hiddenBoxes[field].setSelected(true);
					}
				}
				hideAllButton.setText(strings.getLabel("unhideAll"));
				allHidden = false;
			} else {
				for (int field = 0; field<=8; field++) {
					if (canEditIndex(field)) {
						hiddenBoxes[field].setSelected(false);
					}
				}
				hideAllButton.setText(strings.getLabel("hideAll"));
				allHidden = true;
			}
		} 
	} else {
		return;
	}
}
private void updateCheckbox (int field) {
	boolean condition = canEditIndex(field);
	hiddenBoxes[field].setEnabled(condition);
	panels[field].setEnabled(condition);				
	// Either of the 0x90 bits marks the field as hidden, while applyChanges sets or clears both
	// together.
	if ((menu.fAccess[field] & 0x90) != 0) {
		hiddenBoxes[field].setSelected(true);
	} else {
		hiddenBoxes[field].setSelected(false);
	}
}
public void refreshAllBoxes() {
	for(int i=0; i<=8; i++) {
		updateCheckbox(i);
	}
	// Subclass values are refreshed after the hidden boxes, and both use the same per-field
	// editable test.
	refreshAll();
}
public void refreshIndex (int index) {
	updateCheckbox(index);
	refreshOne(index);
}
public void setCopyTarget(int tgt) {
	copyTarget = tgt;
	// For example, 0 gives the factory label, 9 or more gives the base label, and 3 gives the
	// numbered label followed by 3.
	if (copyTarget==0) {
		copyButton.setText(strings.getLabel("copyFact"));
	} else if (copyTarget > 8) {
		copyButton.setText(strings.getLabel("copyBase"));
	} else {
		copyButton.setText(strings.getLabel("copyNum") + copyTarget);
	}
}
}

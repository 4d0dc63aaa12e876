/*
 * Runs a modal dialog that edits a GpioAction through an editor panel chosen by the action's
 * numeric id, with OK and Cancel buttons below it. The caller must call setAction, then
 * buildContent, then show the dialog. Because the dialog is modal, showing it blocks the caller
 * until onOk or onCancel hides it. After that, getResult and getAction give the outcome. OK
 * replaces the stored action with the one the panel builds, while Cancel leaves the stored copy as
 * it was.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.dalvivik.pma.util.ResourceUiFactory;

public class ActionParametersDialog extends JDialog {
	public static ResourceUiFactory resources = new ResourceUiFactory('e',
			"com.dalvivik.pma.resources.GpioConfigManager");

	private GpioConfigPanel currentPanel = null;
	private GpioAction action = null;
	private JPanel buttonPanel = new JPanel(new GridBagLayout());
	private JPanel spacerPanel = new JPanel(new GridBagLayout());
	private JButton cancelButton = new JButton(resources.getLabel("cancel"));
	private JButton okButton = new JButton(resources.getLabel("ok"));
	private Frame parent;

	/**
	 * Only onOk and onCancel change this, so a read before either button is pressed reports OK.
	 */
	private int result = javax.swing.JOptionPane.OK_OPTION;

	/**
	 * Both buttons share this one listener, which routes the event by comparing its source with
	 * each button by identity.
	 */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			if (source == cancelButton) {
				onCancel(ae);
			} else if (source == okButton) {
				onOk(ae);
			}
		}
	};

	public ActionParametersDialog(Frame parent) {
		// Passing true makes the dialog modal, which is what lets the caller block on showing it
		// and then read the result.
		super(parent, true);
		this.parent = parent;
		setTitle(resources.getTitle("setActionParameters"));

		getContentPane().setLayout(new BorderLayout());

		cancelButton.addActionListener(buttonListener);
		okButton.addActionListener(buttonListener);

		setResizable(false);
	}

	public void setAction(GpioAction action) {
		// Stores the clone() result rather than the caller's reference, and getAction returns this
		// stored object. The argument must not be null.
		this.action = (GpioAction)action.clone();
	}

	public GpioAction getAction() {
		return action;
	}

	/**
	 * Reads action.getId(), so setAction must come first. Clearing the content pane lets the
	 * method run again for another action. Re-adding the buttons does not duplicate them, because
	 * Swing detaches a component from its old parent when it is added again.
	 */
	void buildContent() throws Exception {
		Container contentPane = getContentPane();
		contentPane.removeAll();
		spacerPanel.removeAll();
		// OK sits in column 0 with weight 1.0 and an EAST anchor, so it takes all the spare width
		// and pushes both buttons to the right edge. Cancel has no weight.
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		// Pick the editor panel matching the action's id
		switch (action.getId()) {
		case 18:
			currentPanel = new GpioOutputPanel();
			break;
		case 19:
			currentPanel = new PaaOutputPanel();
			break;
		case 240:
			currentPanel = new KeyHandlingPanel();
			break;
		case 257:
		case 258:
			currentPanel = new MovePaperPanel();
			break;
		case 519:
			currentPanel = new BlinkSettingsEditor();
			break;
		case 527:
			currentPanel = new SensorSettingsPanel();
			break;
		case 528:
			currentPanel = new TimerSettingsPanel();
			break;
		case 768:
			currentPanel = new DataFieldPanel();
			break;
		case 784:
		case 785:
			currentPanel = new WaitPanel();
			break;
		case 1280:
			// This editor also needs the table currently selected in the parent, so the parent is
			// cast to GpioEditorFrame. For this id, any other Frame type throws
			// ClassCastException.
			currentPanel = new SelectTableEditor();
			((SelectTableEditor)currentPanel).setTableIndex(((GpioEditorFrame)parent).getSelectedTableIndex());
			break;
		case 1281:
			currentPanel = new ReportSettingsPanel();
			break;
		case 1282:
			currentPanel = new ReplySettingsPanel();
			break;
		case 1283:
			currentPanel = new BeepSettingsPanel();
			break;
		default:
			break;
		}
		// The panel is loaded from the working action before layout, so its controls show the
		// current values.
		currentPanel.acceptsAction(action);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(currentPanel, BorderLayout.NORTH);
		// pack sizes the dialog to the panel and the buttons, which matters because the
		// constructor made the dialog non-resizable.
		this.pack();
	}

	public int getResult() {
		return result;
	}

	void onOk(ActionEvent e) {
		// The panel builds the action that is kept, and it replaces the clone stored by setAction.
		action = currentPanel.getAction();
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	void onCancel(ActionEvent e) {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
}

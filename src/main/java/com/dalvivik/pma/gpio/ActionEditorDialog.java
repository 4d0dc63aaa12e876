/*
 * Shows a modal dialog that edits a copy of a GpioAction in a parameter panel chosen by the
 * action's id. Callers call setAction, then layoutEditor, then show the dialog, and afterwards
 * read getResult and getAction. OK takes the panel's action as the result and records OK_OPTION.
 * Cancel records CANCEL_OPTION and leaves the copy untouched. Both buttons hide the dialog.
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

import com.dalvivik.pma.util.MessageBundle;

public class ActionEditorDialog extends JDialog {

	public static MessageBundle resources = new MessageBundle('e',
			"com.dalvivik.pma.resources.GpioConfigManager");

	private ParameterPanel editor = null;

	private GpioAction action = null;

	private JPanel buttonPanel = new JPanel(new GridBagLayout());

	private JPanel editorPanel = new JPanel(new GridBagLayout());

	private JButton cancelButton = new JButton(resources.getLabel("cancel"));

	private JButton okButton = new JButton(resources.getLabel("ok"));

	private GpioProperties context = null;

	private Frame parent;

	/**
	 * Starts as OK_OPTION and only the two buttons change it.
	 */
	private int result = JOptionPane.OK_OPTION;

	/**
	 * One listener serves both buttons and tells them apart by comparing the event source with
	 * each button.
	 */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == cancelButton)
				onCancel(e);
			else if (source == okButton)
				onOk(e);
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param c
	 *            GPIO config context.
	 */
	public ActionEditorDialog(Frame parent, final GpioProperties c) {
		// Being modal, setVisible(true) blocks the caller until onOk or onCancel hides the dialog.
		super(parent, true);
		this.parent = parent;
		context = c;
		setTitle(resources.getString("setActionParameters"));
	
		getContentPane().setLayout(new BorderLayout());

		cancelButton.addActionListener(buttonListener);
		okButton.addActionListener(buttonListener);
		
		setResizable(false);		
	}

	/**
	 * Sets the action object to edit.
	 * 
	 * @param a
	 *            the action; a copy of it is edited.
	 */
	public void setAction(GpioAction a) {
		// Cloning keeps the caller's object unchanged until it fetches the result with getAction;
		// a null argument throws a NullPointerException.
		action = (GpioAction) a.clone();
	}

	/**
	 * Gets the action object that was edited.
	 */
	public GpioAction getAction() {
		return action;
	}

	/**
	 * Rebuilds the whole content pane on each call. It must follow setAction, because it reads the
	 * action's id to choose the panel.
	 */
	void layoutEditor() throws Exception {

		Container content = getContentPane();
		content.removeAll();
		editorPanel.removeAll();

		// Anchor 13 is GridBagConstraints.EAST. Only the OK cell has weight 1, so the spare width
		// goes to it and both buttons sit to the right.
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, 13,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				13, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),
				0, 0));

		// Pick the editor for the action type.
		switch (action.getId()) {
		case 18: {
			editor = new BeepSettingsPanel();
			break;
		}
		case 19: {
			editor = new BlinkParameterPanel();
			break;
		}
		case 240: {
			editor = new ConsumePanel();
			break;
		}
		case 257:
		case 258: {
			editor = new OutputModePanel();
			break;
		}
		case 519: {
			editor = new MovePaperParameterPanel();
			break;
		}
		case 527: {
			editor = new SensorSettingsPanel();
			break;
		}
		case 768: {
			editor = new ReplyParameterPanel();
			break;
		}
		case 784:
		case 785: {
			editor = new WaitParamEditor();
			break;
		}
		case 1280:{
			// This case casts parent to GpioBase, so it needs the dialog to have been built with a
			// GpioBase frame, and it passes on the table selected there.
			editor = new ActionEditor();
			((ActionEditor)editor).setCurrentTable(((GpioBase)parent).getSelectedTableIndex());
			break;
		}
		case 1281:{
			editor = new DataFieldParameterPanel();
			break;
		}
		case 1282: {
			editor = new SendReportPanel();
			break;
		}
		case 1283: {
			editor = new TimerSettingsPanel();
			break;
		}
		// An unlisted id leaves editor as it was, which is null on a first layout, so the
		// init call below throws.
		default:
			break;
		}
		// The panel gets the cloned action before it is added, and pack then sizes the dialog to
		// fit the panel and the buttons.
		editor.init(action);
		content.add(buttonPanel, BorderLayout.SOUTH);
		content.add(editor, BorderLayout.NORTH);
		pack();
	}

	/**
	 * Gets the result of this dialog.
	 */
	public int getResult() {
		return result;
	}

	void onOk(ActionEvent e) {
		// The panel's action replaces the clone, so getAction returns whatever the panel produced.
		action = editor.getAction();
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	void onCancel(ActionEvent e) {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}



}

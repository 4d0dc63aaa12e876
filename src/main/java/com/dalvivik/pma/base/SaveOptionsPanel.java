/*
 * Builds the panel where the user chooses how a save changes a ProgramVersion: keep it, raise the
 * level, revision or version, or restart it as a new application under a changed name. The
 * constructor builds the controls, labels each option with the version it would produce, and
 * disables options already at their limit. Radio buttons record the choice in saveMode. A document
 * listener enables the new-application option only while the typed name differs from the original.
 * getUpdatedInfo then applies the recorded choice and the typed name.
 */
package com.dalvivik.pma.base;

import com.dalvivik.pma.cfg.LimitedTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SaveOptionsPanel extends JPanel {
	
	private ProgramVersion appInfo = null;
	/**
	 * Starts as CURRENT to match the radio selected in buildUi. It changes only through the
	 * on…Selected handlers.
	 */
	private int saveMode = SaveMode.CURRENT;
	private JLabel currentLabel;
	private JLabel levelLabel;
	private JLabel appNameLabel;
	private JLabel newAppLabel;
	private JLabel revisionLabel;
	private JLabel versionLabel;
	private JRadioButton newAppRadio;
	private JRadioButton currentRadio;
	private JRadioButton levelRadio;
	private JRadioButton revisionRadio;
	private JRadioButton versionRadio;
	private JTextField nameField;
	private ButtonGroup modeGroup;
	
	/**
	 * A non-empty testName rewords the four version options with that name and hides the
	 * new-application row.
	 */
	public SaveOptionsPanel(ProgramVersion info, String testName) {
		this(info);

		if (testName != null && testName.length() > 0) {
			currentRadio.setText(testName + " with current version.");
			levelRadio.setText(testName + " with new release level.");
			revisionRadio.setText(testName + " with new revision.");
			versionRadio.setText(testName + " with new version.");

			newAppRadio.setVisible(false);
			newAppLabel.setVisible(false);
		}
	}

	/**
	 * buildUi must run first, because every control used below is created there. A null info is
	 * replaced by a fresh ProgramVersion, so getUpdatedInfo then changes that new object, not
	 * anything the caller holds.
	 */
	public SaveOptionsPanel(ProgramVersion info) {
		buildUi();
		
		if (info == null) {
			appInfo	= new ProgramVersion();
		} else {
			appInfo = info;
		}

		currentRadio.setSelected(true);
		currentLabel.setText(" " + appInfo.formatVersion(SaveMode.CURRENT));

		// Each increase is offered only below its limit: level below MAX_LEVEL, revision below 99,
		// version below 9. With revision 99, for example, the revision radio and label are
		// disabled and the label reads N/A.
		if (appInfo.getLevel() < ProgramVersion.MAX_LEVEL) {
			levelLabel.setText(" " + appInfo.formatVersion(SaveMode.LEVEL));
		} else {
			levelRadio.setEnabled(false);
			levelLabel.setEnabled(false);
			levelLabel.setText(" N/A");
		}
		
		if (appInfo.getRevision() < 99) {
			revisionLabel.setText(" " + appInfo.formatVersion(SaveMode.REVISION));
		} else {
			revisionRadio.setEnabled(false);
			revisionLabel.setEnabled(false);
			revisionLabel.setText(" N/A");
		}
		
		if (appInfo.getVersion() < 9) {
			versionLabel.setText(" " + appInfo.formatVersion(SaveMode.VERSION));
		} else {
			versionLabel.setEnabled(false);
			versionRadio.setEnabled(false);
			versionLabel.setText(" N/A");
		}
		
		// Starts disabled, and refreshNameState toggles it afterwards. The listener is attached
		// after setText, so filling in the initial name does not trigger it.
		newAppRadio.setEnabled(false);
		newAppLabel.setEnabled(false);
		newAppLabel.setText(" " + appInfo.formatVersion(SaveMode.NEW_APP));
		nameField.setText(appInfo.getName());

		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				refreshNameState();
			}

			public void insertUpdate(DocumentEvent e) {
				refreshNameState();
			}

			public void removeUpdate(DocumentEvent e) {
				refreshNameState();
			}
		});
	}

	public SaveOptionsPanel() {
		this(new ProgramVersion());
	}
	
	/**
	 * One of CURRENT through NEW_APP, as last chosen; never NONE.
	 */
	public int getSaveMode() {
		return saveMode;
	}
	
	/**
	 * Changes appInfo in place and returns it. The recorded mode picks one increment or a reset,
	 * CURRENT changes nothing, and the typed name is set in every case. Each call applies the
	 * change again, so two calls in REVISION mode raise the revision by two.
	 */
	public ProgramVersion getUpdatedInfo() {
		switch (saveMode) {
			case SaveMode.LEVEL:    appInfo.incrementLevel();    break;
			case SaveMode.REVISION: appInfo.incrementRevision(); break;
			case SaveMode.VERSION:  appInfo.incrementVersion();  break;
			case SaveMode.NEW_APP:  appInfo.reset();             break;
		}
		
		appInfo.setName(nameField.getText());
		return appInfo;
	}
	
	/**
	 * Compares against appInfo's name as given, which stays fixed until getUpdatedInfo runs. If
	 * the text matches again while new application is selected, selection returns to current.
	 * onCurrentSelected is called directly because setSelected fires no action event, so saveMode
	 * would otherwise stay NEW_APP.
	 */
	private void refreshNameState() {
		String newName = nameField.getText();
		
		if (!appInfo.getName().equals(newName)) {
			newAppRadio.setEnabled(true);
			newAppLabel.setEnabled(true);
		} else {
			newAppRadio.setEnabled(false);
			newAppLabel.setEnabled(false);
			if (newAppRadio.isSelected()) {
				currentRadio.setSelected(true);
				onCurrentSelected(null);
			}
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void buildUi() {
		modeGroup = new ButtonGroup();
		appNameLabel = new JLabel();
		nameField = new LimitedTextField(16);
		currentRadio = new JRadioButton();
		levelRadio = new JRadioButton();
		revisionRadio = new JRadioButton();
		versionRadio = new JRadioButton();
		newAppRadio = new JRadioButton();
		currentLabel = new JLabel();
		levelLabel = new JLabel();
		revisionLabel = new JLabel();
		versionLabel = new JLabel();
		newAppLabel = new JLabel();

		// All radios share modeGroup, so selecting one clears the others, and each radio's
		// listener records its own mode.
		modeGroup.add(currentRadio);
		currentRadio.setSelected(true);
		currentRadio.setText("Save with current version");
		currentRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		currentRadio.setMargin(new Insets(0, 0, 0, 0));
		currentRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCurrentSelected(e);
			}
		});

		modeGroup.add(levelRadio);
		levelRadio.setText("Save with new release level");
		levelRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		levelRadio.setMargin(new Insets(0, 0, 0, 0));
		levelRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLevelSelected(e);
			}
		});

		modeGroup.add(revisionRadio);
		revisionRadio.setText("Save with new revision number");
		revisionRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		revisionRadio.setMargin(new Insets(0, 0, 0, 0));
		revisionRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRevisionSelected(e);
			}
		});

		modeGroup.add(versionRadio);
		versionRadio.setText("Save with new version number");
		versionRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		versionRadio.setMargin(new Insets(0, 0, 0, 0));
		versionRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onVersionSelected(e);
			}
		});

		modeGroup.add(newAppRadio);
		newAppRadio.setText("Save as new application");
		newAppRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		newAppRadio.setEnabled(false);
		newAppRadio.setMargin(new Insets(0, 0, 0, 0));
		newAppRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNewAppSelected(e);
			}
		});

		appNameLabel.setText("Application Name:");
		// These are placeholders: the constructor replaces every label from appInfo.formatVersion
		// or with N/A.
		currentLabel.setText(" V1.00B");
		levelLabel.setText(" V1.00C");
		revisionLabel.setText(" V1.01A");
		versionLabel.setText(" V2.00A");
		newAppLabel.setText(" V1.00A");
		newAppLabel.setEnabled(false);
		
		// Row 0 holds the name label and a field spanning columns 1 and 2. Rows 1 to 5 each hold a
		// radio spanning columns 0 and 1, with its version label in column 2.
		setLayout(new GridBagLayout());
		add(appNameLabel, new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 15, 11),
				0,
				0));
		add(nameField, new GridBagConstraints(1,
				0,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 15, 5),
				0,
				0));
		add(currentRadio, new GridBagConstraints(0,
				1,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 11),
				0,
				0));
		add(currentLabel, new GridBagConstraints(2,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5),
				0,
				0));
		add(levelRadio, new GridBagConstraints(0,
				2,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 11),
				0,
				0));
		add(levelLabel, new GridBagConstraints(2,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5),
				0,
				0));
		add(revisionRadio, new GridBagConstraints(0,
				3,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 11),
				0,
				0));
		add(revisionLabel, new GridBagConstraints(2,
				3,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5),
				0,
				0));
		add(versionRadio, new GridBagConstraints(0,
				4,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 11),
				0,
				0));
		add(versionLabel, new GridBagConstraints(2,
				4,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5),
				0,
				0));
		// Only this last row has vertical weight and NORTHWEST anchoring, so extra height collects
		// below the options instead of spreading them apart.
		add(newAppRadio, new GridBagConstraints(0,
				5,
				2,
				1,
				0.0,
				1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 11),
				0,
				0));
		add(newAppLabel, new GridBagConstraints(2,
				5,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5),
				0,
				0));
	}

	/**
	 * Each handler only records its mode and prints a trace line; no version change happens until
	 * getUpdatedInfo.
	 */
	private void onNewAppSelected(ActionEvent e) {
		System.out.println("FH: jrbNewApplicationActionPerformed");
		saveMode = SaveMode.NEW_APP;
	}

	private void onVersionSelected(ActionEvent e) {
		System.out.println("FH: jrbOptVersionActionPerformed");
		saveMode = SaveMode.VERSION;
	}
	
	private void onRevisionSelected(ActionEvent e) {
		System.out.println("FH: jrbOptRevisionActionPerformed");
		saveMode = SaveMode.REVISION;
	}
	
	private void onLevelSelected(ActionEvent e) {
		System.out.println("FH: jrbOptLevelActionPerformed");
		saveMode = SaveMode.LEVEL;
	}
	
	private void onCurrentSelected(ActionEvent e) {
		System.out.println("FH: jrbOptCurrentActionPerformed");
		saveMode = SaveMode.CURRENT;
	}
}

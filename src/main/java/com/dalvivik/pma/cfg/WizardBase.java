package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.table.AbstractTableModel;

/**
 * ODV quality wizard page: print intensity and speed spinners, a test print
 * button, a two-row status table and Ok (save) / Cancel (restore the start
 * values); or, after an error, a page of two messages.
 */
public abstract class WizardBase implements ActionListener {

	/** Two rows (settings, status): column 0 the caption, column 1 the printer's text. */
	public static class StatusTable extends AbstractTableModel {
		private final String[][] cells = { { "", "" }, { "", "" } };

		public int getRowCount() {
			return cells.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			return cells[row][col];
		}

		public void setStatus(String value, int row, int col) {
			cells[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	public StatusTable barcodeStatus = new StatusTable();
	protected Container container;
	protected ConfigProperties settings = null;
	protected NumberSpinner intensitySpinner = null;
	protected NumberSpinner speedSpinner = null;
	private int startIntensity;
	private int startSpeed;
	private JButton testPrintButton = null;
	private Component message = null;
	private Component secondMessage = null;

	public WizardBase(RootPaneContainer root, ConfigProperties settings) {
		this(root);
		this.settings = settings;
	}

	public WizardBase(RootPaneContainer root) {
		container = root.getContentPane();
	}

	/** Stops polling the printer. */
	public abstract void stopTimer();

	public abstract void applyTestPrint(int intensity, int speed);

	public abstract void saveSettings();

	public abstract void restoreTestPrint(int intensity, int speed);

	/** Builds the wizard page from the settings. */
	public void showFirstPage() {
		startIntensity = Integer.parseInt(settings.getIntensityCurrent());
		startSpeed = Integer.parseInt(settings.getSpeedCurrent());
		intensitySpinner = spinner(settings.getIntensityMinimum(), settings.getIntensityMaximum(),
				settings.getIntensityDecimals(), settings.getIntensityIncrement(), startIntensity);
		speedSpinner = spinner(settings.getSpeedMinimum(), settings.getSpeedMaximum(),
				settings.getSpeedDecimals(), settings.getSpeedIncrement(), startSpeed);
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		JLabel title = new JLabel(settings.getPanelTitle());
		title.setAlignmentX(Component.CENTER_ALIGNMENT);
		content.add(title);
		content.add(spinnerPanel(settings.getIntensityLine1(), settings.getIntensityLine2(), intensitySpinner));
		content.add(Box.createRigidArea(new Dimension(0, 5)));
		content.add(spinnerPanel(settings.getSpeedLine1(), settings.getSpeedLine2(), speedSpinner));
		content.add(Box.createRigidArea(new Dimension(0, 5)));
		testPrintButton = new JButton(settings.getTestPrintButton());
		testPrintButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		testPrintButton.addActionListener(this);
		content.add(testPrintButton);
		content.add(Box.createRigidArea(new Dimension(0, 5)));
		barcodeStatus.setStatus(settings.getBarcodeSettings(), 0, 0);
		barcodeStatus.setStatus(settings.getBarcodeStatus(), 1, 0);
		content.add(new JTable(barcodeStatus));
		JButton ok = new JButton(settings.getOkButton());
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton(settings.getCancelButton());
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		container.removeAll();
		container.setLayout(new BorderLayout());
		container.add(content, BorderLayout.CENTER);
		container.add(buttons, BorderLayout.SOUTH);
		container.validate();
	}

	private NumberSpinner spinner(String min, String max, String decimals, String step, int value) {
		NumberSpinner s = new NumberSpinner();
		s.setMinimum(Integer.parseInt(min));
		s.setMaximum(Integer.parseInt(max));
		s.setDecimals(Integer.parseInt(decimals));
		s.setStep(Integer.parseInt(step));
		s.setValue2(value);
		s.updateMaximumSize();
		s.setAlignmentX(Component.CENTER_ALIGNMENT);
		return s;
	}

	private JPanel spinnerPanel(String line1, String line2, NumberSpinner s) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		JLabel line1Label = new JLabel(line1);
		line1Label.setAlignmentX(Component.CENTER_ALIGNMENT);
		JLabel line2Label = new JLabel(line2);
		line2Label.setAlignmentX(Component.CENTER_ALIGNMENT);
		p.add(line1Label);
		p.add(line2Label);
		p.add(s);
		p.setBorder(BorderFactory.createLineBorder(Color.black));
		return p;
	}

	/** First line of the message page. */
	public void addComponent(Component c) {
		message = c;
	}

	/** Second line of the message page. */
	public void addSecondComponent(Component c) {
		secondMessage = c;
	}

	/** Shows the message page in place of the wizard. */
	public void finish() {
		JPanel page = new JPanel();
		page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
		page.add(Box.createGlue());
		if (message != null) {
			page.add(message);
		}
		page.add(Box.createRigidArea(new Dimension(0, 5)));
		if (secondMessage != null) {
			page.add(secondMessage);
		}
		page.add(Box.createGlue());
		container.removeAll();
		container.setLayout(new BorderLayout());
		container.add(page, BorderLayout.CENTER);
		container.validate();
		container.repaint();
	}

	/** Called when the wizard goes away. */
	public void close() {
		stopTimer();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == testPrintButton) {
			applyTestPrint(intensitySpinner.readValue(), speedSpinner.readValue());
		} else if ("ok".equals(e.getActionCommand())) {
			barcodeStatus.setStatus("Saving settings ...", 0, 1);
			barcodeStatus.setStatus("Saving settings ...", 1, 1);
			saveSettings();
			barcodeStatus.setStatus("Done", 0, 1);
			barcodeStatus.setStatus("Done", 1, 1);
		} else if ("cancel".equals(e.getActionCommand())) {
			intensitySpinner.setValue2(startIntensity);
			speedSpinner.setValue2(startSpeed);
			barcodeStatus.setStatus(" ", 0, 1);
			barcodeStatus.setStatus(" ", 1, 1);
			restoreTestPrint(startIntensity, startSpeed);
		}
	}
}

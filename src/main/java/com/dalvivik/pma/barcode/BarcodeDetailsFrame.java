package com.dalvivik.pma.barcode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows each property of one barcode report as a parameter and value row in its own frame
 * (the details window of BarcodeVerificationFrame).
 */
public class BarcodeDetailsFrame extends JFrame {
	BarcodeReport report;

	public BarcodeDetailsFrame(boolean rfidMode, BarcodeReport report) {
		super("Details");
		this.report = report;
		JTable table = new JTable(new AbstractTableModel() {
			String[] headers = { "Parameter", "Value" };

			public int getRowCount() {
				return BarcodeDetailsFrame.this.report.getColumnCount();
			}

			public int getColumnCount() {
				return headers.length;
			}

			public String getColumnName(int c) {
				return headers[c];
			}

			// displayType 0 gives the property's header text, 1 its value
			public Object getValueAt(int row, int column) {
				return BarcodeDetailsFrame.this.report.getPropertyValue(row, column);
			}
		});
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(screen.width * (rfidMode ? 2 : 1) / (rfidMode ? 3 : 2), screen.height / 3);
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}

package com.dalvivik.pma.art;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the steps of the current auto regression job, one a line, as AutoRegressionTestData
 * builds them. The test frame hands on a new job whenever the emulation selection changes.
 */
public class AutoRegressionTestJobView extends JFrame {

	/** Job step text */
	private JTextArea jobArea = new JTextArea(30, 60);

	public AutoRegressionTestJobView() {
		jobArea.setEditable(false);
		jobArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(jobArea), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Shows the given job steps. A null job (no test data loaded yet) leaves the view empty.
	 */
	public void setJobs(Collection job) {
		StringBuffer text = new StringBuffer();
		if (job != null) {
			for (Object o : job) {
				text.append(o).append('\n');
			}
		}
		jobArea.setText(text.toString());
		jobArea.setCaretPosition(0);
	}
}

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PrintTextFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * PmaCfgReportViewer is used to view text reports of configurations.
 */
public class PmaCfgReportViewer extends javax.swing.JFrame
{

	protected int textSize = 0;

	// report resource information
	public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.ReportViewer");

	// reader for the report file
	private InputStreamReader in;

	// create a window in order to view report
	protected JTextArea reportWin = new JTextArea();
	private File file;

	// set reportSaved flag false
	private boolean reportSaved = false;

	// reportMenuBar, the report menubar
	private JMenuBar reportMenuBar;

	private PmaCfgFrame parent;

	// the toolbar
	private JToolBar toolBar;

	private boolean waitToRun = true;

	/**
	 * PmaCfgReportViewer the constructor.
	 */
	public PmaCfgReportViewer(PmaCfgFrame parent, File file)
	{
		this.parent = parent;
		this.file = file;
		initFrame(); // draw the window
	}

	/**
	 * This method is called always by the constructor to initialize the frame and
	 * put the components on it.
	 */
	private void initFrame()
	{
		// *****************Create actions*******************//	
		String[] actionKeys = { "save", "print", "generate", "close" };

		//Create the menu and Toolbar items
		for (int i = 0; i < actionKeys.length; i++)
		{
			AbstractAction action = new ReportAction(actionKeys[i]);
			// Each action is registered under its NAME ("save", "print", "generate", "close")
			// before the menubar and toolbar are created from the resource file.
			resources.putCommand(((String) action.getValue(javax.swing.Action.NAME)), action);
		}

		// *****************Construct Frame*******************//
		// Get menubar and toolbar from resource file
		reportMenuBar = resources.createMenubar();
		toolBar = resources.createToolbar();
		// set menubar
		setJMenuBar(reportMenuBar);

		// set layout
		getContentPane().setLayout(new BorderLayout());

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// add toolbar
		contentPane.add(toolBar, BorderLayout.NORTH);

		// init report being displayed
		setTitle(resources.getResourceString("Title"));
		reportWin.setEditable(false);

		reportWin.setBackground(Color.white);
		reportWin.setForeground(Color.blue);
		reportWin.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));

		try
		{
			// The buffer is sized from the file's byte length, and one read fills at most that
			// many chars; the text shown is the whole buffer as a String.
			long fileLength = file.length();
			char[] buf = new char[(int) fileLength];
			in = new InputStreamReader(new FileInputStream(file));
			in.read(buf, 0, (int) fileLength);
			reportWin.append(new String(buf));
			// Moving the caret to 0 scrolls the view back to the top of the report after
			// appending.
			reportWin.setCaretPosition(0);
			in.close();
		} catch (IOException e)
		{
			// A failed read leaves the text area empty or partly filled, and the reader is closed
			// here if it was opened.
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException f)
				{
					f.printStackTrace();
				}
			}
		}
		JScrollPane reportScrollPane = new JScrollPane(reportWin);
		contentPane.add(reportScrollPane, BorderLayout.CENTER);
		// Size and position are set relative to the parent frame.
		DialogManager.setApplicationGeometry(parent, this);
	}

	/**
	 * ReportAction, an inner class to perform the report actions.
	 */
	class ReportAction extends AbstractAction
	{
		/**
		 * ReportAction the constructor.
		 */
		public ReportAction(String text)
		{
			super(text);
		}

		/**
		 * actionPerformed, handle actions
		 */
		public void actionPerformed(ActionEvent e)
		{
			String act = getValue(javax.swing.Action.NAME).toString();
			if (act.equals("save"))
			{
				saveReport();
			} else if (act.equals("print"))
			{
				// Printing uses the file on disk, not the text area, so it prints the last
				// generated report.
				new PrintTextFile(file.getPath());
			} else if (act.equals("generate"))
			{
				// The worker below polls every 25 ms while waitToRun is true; clearing it here
				// before start lets the thread go straight on to regeneration.
				waitToRun = false;
				Thread t = new Thread()
				{
					public void run()
					{
						try
						{
							while (waitToRun)
							{

								try
								{
									sleep(25);
								} catch (InterruptedException ie)
								{
								}
							}
							reportWin.setText("");
							reportWin.setText("Please wait ... Regenerating report with new "
									+ "properties.");
							// The parent rewrites the same file with the new properties, and the
							// file is then read again and replaces the wait message.
							parent.createReport(file);
							long fileLength = file.length();
							char[] buf = new char[(int) fileLength];
							in = new InputStreamReader(new FileInputStream(file));
							in.read(buf, 0, (int) fileLength);
							reportWin.setText("");
							reportWin.append(new String(buf));
							reportWin.setCaretPosition(0);
							in.close();
						} catch (IOException e)
						{
						}
					}
				};
				t.start();
			} else if (act.equals("close"))
			{
				close_actionPerformed();
			} else
			{
				System.out.println("No action defined yet for " + act);
			}
		}
	}//ReportAction

	/**
	 * SaveReport, allows the user to open a file dialog and save the text report
	 */
	private void saveReport()
	{
		FileHandler filer = new FileHandler("txt", "Text Files");
		if (filer.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION)
		{
			File usersFile = filer.getSelectedFile();
			String path = usersFile.getPath();
			File newFile = new File(path);
			long fileLength = file.length();
			// The save copies the report file on disk, not the text shown in the window.
			char[] buf = new char[(int) fileLength];
			try
			{
				in = new InputStreamReader(new FileInputStream(file));
				in.read(buf, 0, (int) fileLength);
				// The writer auto-flushes and is closed before the reader. reportSaved records
				// only the outcome of the last save attempt.
				PrintWriter pw = new PrintWriter(new FileOutputStream(newFile), true);
				pw.write(buf);
				pw.close();
				in.close();
				reportSaved = true;
			} catch (IOException e)
			{
				JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"),
						resources.getTitle("saveError"), JOptionPane.ERROR_MESSAGE);
				reportSaved = false;
			}
		}
	}

	/**
	 * close_actionPerformed, perform the actions to close the dialog. hides this
	 * frame.
	 */
	void close_actionPerformed()
	{
		// The frame is only hidden, not disposed, so the same viewer can be shown again with its
		// contents.
		this.setVisible(false);
	}//close_actionPerformed

	/**
	 * override processWindowEvent If window is being closed perform the action
	 * close in this class, else call default.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		// Window closing is routed to the close action so it also only hides, and the default
		// close handling is skipped.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close_actionPerformed();
		} else
		{
			super.processWindowEvent(e);
		}
	}//processWindowEvent

}//PmaCfgReportViewer

/*
 * Shows a report file read-only in a text area, inside a frame with a menu bar and toolbar built
 * from the ReportViewer resource bundle. Each verb (save, print, generate, close) is a
 * ViewerAction whose Name is the verb and which dispatches on it. Save copies the report file to a
 * chosen path, print hands the file path to ListingPrinter, generate rewrites the report through
 * the parent frame on a background thread and reloads it, and close hides the window. Closing the
 * window also only hides it, so the same viewer can be shown again.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.ListingPrinter;
import com.dalvivik.pma.util.MessageBundle;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class ReportViewer extends JFrame {
	protected int mode = 0;
	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.ReportViewer");
	/**
	 * Shared by the initial load, saveToFile and the generate thread, each of which opens it anew.
	 */
	InputStreamReader reader;
	protected JTextArea textArea = new JTextArea();
	File file;
	private boolean saved = false;
	private JMenuBar menuBar;
	ConfigEditFrame parent;
	private JToolBar toolBar;
	/**
	 * Cleared by generate before its thread starts; the thread polls until it is false.
	 */
	boolean ready = true;

	public ReportViewer(ConfigEditFrame p, File f) {
		super();
		parent = p;
		file = f;
		buildUi();
	}
	private void buildUi() {
		AbstractAction action;
		String[] verbs = {"save","print","generate","close"};
		
		for (int i = 0; i<verbs.length; i++) {
			action = new ViewerAction(this, verbs[i]);
			resources.putAction(action.getValue("Name"), action);
		}
		menuBar = resources.createMenuBar();
		toolBar = resources.createToolBar();
		setJMenuBar(menuBar);
		
		getContentPane().setLayout(new BorderLayout());
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(toolBar,"North");
		setTitle(resources.getString("Title"));
		
		textArea.setEditable(false);
		textArea.setBackground(Color.white);
		textArea.setForeground(Color.blue);
		textArea.setFont(new java.awt.Font("Courier",java.awt.Font.PLAIN,12));

		char[] buf;
		try {
			// The buffer is sized from the file length in bytes and filled with a single read. On
			// an I/O error the area stays empty, and the reader is closed if it was opened.
			int n = (int)file.length();
			buf = new char[n];
			reader = new InputStreamReader(new FileInputStream(file));
			reader.read(buf,0,n);
			textArea.append(new String(buf));
			textArea.setCaretPosition(0);
			reader.close();
		} catch (IOException e) {  
			if (reader != null) {
				try { reader.close(); } catch(IOException ex2) { ex2.printStackTrace(); }
			}
		}
		c.add(new JScrollPane(textArea), "Center");
		WindowLocator.placeWindow(parent, this);
	}
	private void saveToFile() {
		FileChooserDialog fileChooser = new FileChooserDialog("txt","Text Files");
		int returnVal = fileChooser.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String s = fileChooser.getSelectedFile().getPath();
			File f = new File(s);
			char[] buf; 
			try {
				// Copies the report file itself, not the text area, to the chosen file; a
				// cancelled dialog changes nothing, including saved.
				int n = (int)file.length();
				buf = new char[n];
				reader = new InputStreamReader(new FileInputStream(file));
				reader.read(buf,0,n);
				PrintWriter out = new PrintWriter(new FileOutputStream(f),true);				
				out.write(buf);
				out.close();
				reader.close();
				saved = true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"), resources.getText("saveError"), JOptionPane.ERROR_MESSAGE);
				saved = false;
			} 
		}
	}
	void hideViewer() {	
	    setVisible(false);
	}
	protected void processWindowEvent(WindowEvent e) {
	    // The frame is hidden, not disposed, so its contents remain for the next time it is shown.
	    if (e.getID()==WindowEvent.WINDOW_CLOSING) hideViewer();  
	    else super.processWindowEvent(e);
	}
	static class ViewerAction extends AbstractAction {
		final ReportViewer viewer;
	
		public ViewerAction(final ReportViewer viewer, String mCmd) {
			super(mCmd);
			this.viewer = viewer;
		}
		public void actionPerformed(ActionEvent e) {
			String menuCommand = getValue("Name").toString();
			if (menuCommand.equals("save")) {
				viewer.saveToFile();
			} else if (menuCommand.equals("print")) {
				// Constructing the printer with the file path is the whole print action.
				ListingPrinter l = new ListingPrinter(viewer.file.getPath());
			} else if (menuCommand.equals("generate")) {
				viewer.ready = false;
				// Regenerate the report on a background thread
			    new Thread() {
			        public void run() {
			        		// wait while the ready flag is set
				        while (viewer.ready) {
				            try {
						sleep(25);
					    } catch (InterruptedException e) { }
				        }
				        try {
				            viewer.textArea.setText("");
				            viewer.textArea.setText("Please wait ... Regenerating report with new properties.");
						// The parent rewrites the same file this viewer reads. Because the
						// exception is ignored, the placeholder text remains if rereading fails.
						viewer.parent.writeMigrationReport(viewer.file);

						char[] buf; 
						int n = (int)viewer.file.length();
						buf = new char[n];
						viewer.reader = new InputStreamReader(new FileInputStream(viewer.file));
						viewer.reader.read(buf,0,n);
						viewer.textArea.setText("");
						viewer.textArea.append(new String(buf));
						viewer.textArea.setCaretPosition(0);
						viewer.reader.close();
					} catch (IOException e) {}			            
			        }
			    }.start();

			} else if (menuCommand.equals("close")) {
				viewer.hideViewer();
			} else {
				// Any other Name only logs a line to standard output.
				System.out.println("No action defined yet for "+menuCommand);
			}
		}
	}	

}

/*
 * Shows how a printer's configuration slots differ, in a Swing table. The data comes either from a
 * live upload of up to nine slots or from a CSV file saved earlier. The "diff" action runs a
 * DiffThread, which uploads string tables, languages and configurations, applies the rules and
 * builds a tree of editable menus. buildRows and expandMenu then walk that tree into the shared
 * allRows and diffRows vectors, and packageTable hands one of them to a DiffTableModel drawn by
 * DiffCellRenderer. The "all" and "diffonly" actions swap between the two vectors, and saving
 * writes the shown rows as a UTF-8 CSV that loadCsv reads back. showLater must run first, because
 * initUi creates the table, menu bar and named actions that the rest of the code looks up.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.pattern.CstUploader;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.event.PrinterObserver;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

@SuppressWarnings("all")
public class ConfigDiffWindow extends JFrame implements ConfigConstants, PrinterObserver {
	
	/**
	 * Configuration set under comparison; each DiffThread run replaces it with a new instance and
	 * closeWindow disposes it. It stays null until the first diff, so code that reads it needs a
	 * completed upload.
	 */
	protected PrinterConfig config = null;
	/**
	 * Owning product frame; it selects the printer for uploads and keeps a reference to this
	 * window in cfgDiffFrame, which closeWindow clears.
	 */
	public ProductFrame     parent = null;

	/***************************************************************************
	 * Reporting class.
	 **************************************************************************/
	class CellValue { 
	   /**
	    * Every table cell is one of these. highlighted marks a value that differs from slot 0
	    * (bold on yellow), emphasized marks the name cell of a row with any difference (tinted in
	    * the full view), and header marks heading rows (bold). value holds a String or an Integer,
	    * the only two types the renderer and writeCsv print.
	    */
	   private boolean highlighted = false;
	   private Object  value = null;
	   private boolean emphasized = false;
	   private boolean header = false;
       public CellValue() {}
       public boolean isHighlighted() {return highlighted;}
       public Object getValue() {return value;}
       public void setHighlighted(boolean v) {highlighted = v;}
       public void setValue(Object v) {value = v;}
       public void setEmphasized(boolean v) {emphasized = v;}
       public boolean isEmphasized() {return emphasized;}
       public void setHeader(boolean v) {header = v;}
       public boolean isHeader() {return header;}
    }
	
	/**
	 * Builds nothing visible; showLater later builds the UI through initUi, so table, menuBar and
	 * the actions stay null until then. thisFrame gives inner threads and anonymous classes a
	 * parent for dialogs.
	 */
	public ConfigDiffWindow(ProductFrame f) {
		parent = f;
		thisFrame = this;
	}

	/**
	 * Does nothing until a diff or language load has created the status dialog. A single null line
	 * becomes an empty string so the dialog gets the other line alone, while two nulls pass
	 * through unchanged.
	 */
	void reportStatus(String name1, String name2) {
        if (statusDialog != null) {
        	if (name1 == null && name2 != null)
        		statusDialog.setMessages("", name2);
        	else if (name1 != null && name2 == null)
        		statusDialog.setMessages(name1, "");
        	else
        		statusDialog.setMessages(name1, name2);
        } 
	}
	
	/**
	 * Sets the action and menu states for three modes: 0 after a CSV was opened (no saving or view
	 * switching), 1 after a live upload (everything on), and any other value for a window with
	 * nothing loaded (print also off). It needs menuBar and the actions that initUi registers.
	 */
	private void enableActions(int type) {	
		switch (type) {
		case 0: // open
			messages.getAction("open").setEnabled(true);
			messages.getAction("save").setEnabled(false);
			messages.getAction("saveas").setEnabled(false);
			messages.getAction("print").setEnabled(true);
			messages.getAction("diff").setEnabled(true);
			ResourceUiFactory.findMenuItem(menuBar, "view").setEnabled(false);
			messages.getAction("all").setEnabled(false);
			messages.getAction("diffonly").setEnabled(false);
			break;
		case 1: // live	
			messages.getAction("open").setEnabled(true);
			messages.getAction("save").setEnabled(true);
			messages.getAction("saveas").setEnabled(true);
			messages.getAction("print").setEnabled(true);
			messages.getAction("diff").setEnabled(true);
		    ResourceUiFactory.findMenuItem(menuBar, "view").setEnabled(true);
			messages.getAction("all").setEnabled(true);
			messages.getAction("diffonly").setEnabled(true);
			break;
		default: // corresponds to two, new application, no config uploaded yet.
			messages.getAction("open").setEnabled(true);
			messages.getAction("save").setEnabled(false);
			messages.getAction("saveas").setEnabled(false);
			messages.getAction("print").setEnabled(false);
			messages.getAction("diff").setEnabled(true);
			ResourceUiFactory.findMenuItem(menuBar, "view").setEnabled(false);
			messages.getAction("all").setEnabled(false);
			messages.getAction("diffonly").setEnabled(false);
			break;
		}
	}	
	
	/*
	 * packageTable, builds the table headings and puts the rows into the table.
	 */
    private void packageTable(Vector columns,Vector rows,boolean ui) {
    	// Callers that rebuild after a live upload pass null, so a fresh header vector is built
    	// here from labels and slot names.
    	if (columns == null)
    		columns = new Vector();
		// In live mode the headers are the three labels plus config.getName(i-1) for each loaded
		// slot i from 1 to 8. With slots 0, 2 and 5 loaded that gives five headers, matching rows
		// of name, level and three value cells. Otherwise the CSV rows passed in become diffRows
		// after the old rows are emptied.
		if (liveMode && config != null) {
			columns.add(messages.getLabel("menuName"));
			columns.add(messages.getLabel("menuLevel"));
			columns.add(messages.getLabel("factory"));
			// Add the headers.
			for (int i = 1; i < 9; i++)
				if (config.configLoaded[i])
				   columns.add(config.getName(i-1));
		} else {
			clearRows();
			diffRows = rows;
		}
		// A new model is built on every call; ui true shows allRows, false shows diffRows.
		tableModel = new DiffTableModel(columns);
		if (ui)
			tableModel.setDataVector(allRows, columns);
		else
			tableModel.setDataVector(diffRows, columns);
		table.setModel(tableModel);
		// Widths are set again after setModel because the table rebuilds its columns from the new
		// model.
		resizeColumns();
		table.revalidate();
    }
    
	/**
	 * Walks a tree node's children depth-first and appends one row per non-defeated menu, with its
	 * descendants right after it. levels is shared with buildRows: it rises on entry and falls on
	 * exit, so a child of a top-level menu gets level 2 and its children level 3.
	 */
	private void expandMenu(MenuTreeNode treeNode) {
		// Set by any differing cell of the current row and cleared once that row is filed in
		// diffRows.
		boolean updateChecks = false;
		Vector row = null;
		Enumeration e = treeNode.children();	
		levels++;
		while (e.hasMoreElements()) {
			MenuTreeNode node = (MenuTreeNode)e.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();
			row = new Vector();
			// show menu name level here
			CellValue c = new CellValue();
			c.setValue(menu.getName(config.currentLanguage));
			row.addElement(c);
			c = new CellValue();
			c.setValue(new Integer(levels));
			row.addElement(c);
			
			// Show INC levels here
			for (int i = 0; i < 9; i++) {
				if (!config.configLoaded[i])
					continue;
				
				CellValue cell = new CellValue();
				// For types 3, 6, 8 and 9 the raw integers are compared and shown through
				// valueToString. For type 2 the values select children whose enum strings are
				// compared, so different values that name the same text are not marked. Other
				// types get a blank cell. Example: slot 0 holds 4 and slot 3 holds 7, so the slot
				// 3 cell is highlighted and the row is also filed in diffRows.
				switch(menu.Mt) {
				case 3:
				case 6:
					if(i != 0 && (menu.getValue(0) != menu.getValue(i))) {
						cell.setHighlighted(true);
						updateChecks = true;
					}
					cell.setValue(menu.valueToString(menu.getValue(i)));
					row.addElement(cell);
					break;
				case 2:
					int value = menu.getValue(i);
				    // Slot 0's enum text is the baseline that every other slot is compared
				    // against.
				    String str = menu.getChild(menu.getValue(0)).toEnumString();
				    String valueText = menu.getChild(value).toEnumString();
					if(i != 0 && !str.equals(valueText)) {
						cell.setHighlighted(true);
						updateChecks = true;
					}
					cell.setValue(valueText);
					row.addElement(cell);
					break;
				case 8:
				case 9:
					if(i != 0 && (menu.getValue(0) != menu.getValue(i))) {
						cell.setHighlighted(true);
						updateChecks = true;
					}
					cell.setValue(menu.valueToString(menu.getValue(i)));
					row.addElement(cell);
					break;
				default:
					// set string to the test string value
					cell.setValue(" ");
					row.addElement(cell);
				}	
			}	
			// A defeated menu is left out together with its whole subtree, since the recursion
			// below is skipped too.
			if(!menu.isDefeated()) {
				if(((CellValue)row.get(1)).getValue().equals(" ")) {
					((CellValue)row.get(0)).setHeader(true);
					diffRows.add(row);
				}
				// The name cell is emphasized so the full view can tint rows that contain
				// differences.
				if (updateChecks) {
					((CellValue)row.get(0)).setEmphasized(true);
					diffRows.add(row);
					updateChecks = false;
				}
				// Every shown menu lands in allRows in display order, parent before children.
				allRows.add(row);
				// Add any children.
				if (!node.isLeaf())
					expandMenu(node);
			}
		}
		levels--;
	}	
    
	
	/**
	 * Builds both row lists from the top-level children of the menu tree: each enabled top-level
	 * menu gives a bold heading row, then expandMenu appends its descendants. Rows are only
	 * appended, so callers run clearRows first, as LanguageLoader and DiffThread do. It needs
	 * myTreeModel from buildMenuTree and a loaded config.
	 */
	private void buildRows() {
		boolean updateChecks = false;
		Vector row = null;
		Enumeration e = (((MenuTreeNode)myTreeModel.getRoot()).children());
		while (e.hasMoreElements()) {
			 // Resetting levels for each top-level menu makes every subtree start at depth 1,
			 // whatever expandMenu left behind.
			 levels = 1;
			MenuTreeNode node = (MenuTreeNode)e.nextElement(); // Save Menu
			PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject(); //get the root menu
			
			row = new Vector();
			
			// Only process if the menu is enabled.
			if (menu.isDefeated())
				continue;
			
            CellValue c = new CellValue();
            c.setHeader(true);
			c.setValue(menu.getName(config.currentLanguage)); // menu name, root name
			row.addElement(c);
			c = new CellValue();
			c.setValue(new Integer(levels));
			row.addElement(c);
			switch(menu.Mt) {
			
			// A top-level type 2 menu is compared the same way expandMenu does it. If a slot
			// differs, the same row goes into both lists. Otherwise diffRows gets a second row
			// with blank value cells, so the heading still appears in the differences view without
			// values.
			case 2:
				// Display first menu name.
				for (int i = 0; i < 9; i++) {
					if (!config.configLoaded[i]) 
						continue;
					CellValue cell = new CellValue();
					int value = menu.getValue(i);
				    String str = menu.getChild(menu.getValue(0)).toEnumString();
					String valueText = menu.getChild(value).toEnumString();
					if(i != 0 && !str.equals(valueText)) {
						cell.setHighlighted(true);
						updateChecks = true;
					}
					cell.setValue(valueText);
					row.addElement(cell);
			   }
				allRows.add(row);
				if (updateChecks) {
					((CellValue)row.get(0)).setEmphasized(true);
					diffRows.add(row);
					updateChecks = false;
				} else {
				    // A separate vector is needed here because allRows already holds the first row
				    // with its values.
				    row = new Vector();
		            c = new CellValue();
		            c.setHeader(true);
					c.setValue(menu.getName(config.currentLanguage)); // menu name, root name
					row.addElement(c);
					c = new CellValue();
					c.setValue(new Integer(levels));
					row.addElement(c);
					for (int i = 0; i < 9; i++) {
						if (!config.configLoaded[i]) 
							continue;
						 CellValue cell = new CellValue();
						 cell.setValue(" ");
						 row.addElement(cell);
					}
					diffRows.add(row);
				}
				
			break;
				
			// Other top-level menus are plain headings with blank value cells, and both lists get
			// them so each group heading appears in either view.
			default:
				// Add factory and inc column.
				for (int i = 0; i < 9; i++) {
					if (!config.configLoaded[i])
						continue;
					CellValue cell = new CellValue();
					cell.setValue(" ");
					row.addElement(cell);
				}
				diffRows.add(row);
				allRows.add(row);
				break;
			}	// end switch by type
			
			// Add in child rows.
			expandMenu(node);
			
		}// end while says e has more elements
		
	}	
	
	/**
	 * Runs on an OpenThread. It proceeds only if confirmDiscard allows, then loads the chosen CSV
	 * and switches to file mode. liveMode false makes packageTable use the file's own headers, and
	 * enableActions(0) turns off saving and view switching. modified and saved are reset so a
	 * later close does not prompt.
	 */
	private void openFile() {
        if (confirmDiscard(false)) {
	    	ExtensionFileChooser chooser = new ExtensionFileChooser("csv", messages.getLabel("csvFormat"));
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			
			int status = chooser.showOpenDialog(this);
			File file = chooser.getSelectedFile();
			// A cancelled dialog or a missing selection changes nothing.
			if (status == JFileChooser.APPROVE_OPTION &&
					file != null && file.getName() != null) {
				// Displays the filename selected on the Menu Title. 
		        this.setTitle(messages.getString("Title") + "  [" + file.getName() + "]");
				currentFile = file;
				liveMode = false;
				loadCsv(file); 
				enableActions(0);
				modified = false;
				saved = false;
	        }	
        }
	}
	
	/**
	 * Decides whether the caller may drop the current comparison. It prompts only for live data
	 * that was modified and not saved. Yes tries to save, Cancel keeps everything, and closing the
	 * prompt gives neither YES nor CANCEL, so it is treated like No and the data is discarded.
	 * exiting only picks the wording.
	 */
	private boolean confirmDiscard(boolean exiting) {
		boolean saveFile = false;
		boolean saveWindow = true;
	    String bomMessage = "";
	    // If any modifications were made, offer to save.
	    if (liveMode && modified && !saved) {
	    	String message;
	    	if (exiting)
	    		message = messages.getMessage("notSavedExiting");
	    	else
	    		message = messages.getMessage("notSaved");
	    	int rc = JOptionPane.showConfirmDialog(thisFrame,message, messages.getTitle("saveQuestion"), JOptionPane.YES_NO_CANCEL_OPTION);
	    	if (rc == JOptionPane.YES_OPTION)
	    		saveFile = true;
	    	else if (rc == JOptionPane.CANCEL_OPTION) {
	    		saveFile = false;
	    		saveWindow = false;
	    	}
	    }
	    if (saveFile) {
			if (diffOnly) {
	    		chooseSaveFile();
	    		// writeCsv sets saved only when the write succeeds, so a cancelled dialog or a
	    		// failed write keeps the window open.
	    		if (!saved)
	    			saveWindow = false;
			} else {
	    		// From the full view the save is refused with a warning, because saving is allowed
	    		// only in the differences view.
	    		JOptionPane.showMessageDialog(thisFrame, messages.getMessage("saveDiffsOnly"), 
	    				messages.getTitle("diffsOnly"),
	    				JOptionPane.WARNING_MESSAGE);
	    		saveWindow = false;
			}	    		
	    }
	    // false means the caller must stop. That happens on Cancel, when a save was requested
	    // from the full view, or when the requested save did not complete.
	    return saveWindow;
	}
	
	/**
	 * Parses the layout writeCsv produces: a header line, one line per row, then a final line
	 * holding the language. Cells are split on commas by StringTokenizer, which skips empty fields
	 * between adjacent commas.
	 */
	private void loadCsv(File tempFile) {
		BufferedReader fileRdr=null;
		Vector columnLables = new Vector();
	    Vector data = new Vector();
	    String lastLanguage = null;
	    
		String line;
		boolean header = true;
		try {
			fileRdr = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(tempFile),"UTF-8"));
			while ((line = fileRdr.readLine()) != null) {
				Vector rowData = new Vector();
				
				StringTokenizer st = new StringTokenizer(line, ",");
				
				if (header) {
					while (st.hasMoreTokens()) { 
						columnLables.addElement(st.nextToken());  
						
					}
					header = false; 
					continue;
				} 

				// col advances only through the first three columns. prevString keeps the factory
				// (third) value, and every later cell is compared to it after trimming. Example:
				// factory "5 " against "7" is highlighted, while "5" against " 5" is not.
				int col = 0;
				String prevString = "";
				while(st.hasMoreTokens()) { 
					String str = st.nextToken();
					CellValue c = new CellValue();
					
					// column 1 Menu Name
					if(col == 0) 
					    col++;
					// column 2 Menu Level
					else if (col == 1)
						col++;
					// column 3 Factory
					else if (col == 2) { //column 3, factory value
						prevString = str;
						// writeCsv writes a blank cell as a single space, so a single-space
						// factory value marks a heading row and its name cell is drawn bold.
						if(prevString.equals(" "))
							((CellValue)rowData.get(0)).setHeader(true);
						col++;
					}
					else {
						if(!str.trim().equals(prevString.trim()))
							c.setHighlighted(true);
					}
					c.setValue(str);
					rowData.addElement(c);
					
				} //look for more tokens
				data.add(rowData);
	
			} // end while lines
			
			// The last line holds the language; put it in the combo box.
			lastLanguage = (String) ((CellValue) ((Vector) data.lastElement()).lastElement()).getValue();
            // The listener is detached while the combo is refilled, so the item changes do not
            // fire select_language and start a language load. The box then stays disabled, so file
            // data cannot change language.
            languageComboBox.removeActionListener(languageAction);
        	if(languageComboBox.getItemCount() > 0)
        		languageComboBox.removeAllItems();
        	languageComboBox.addItem(lastLanguage);
        	languageComboBox.setEnabled(false);
        	languageComboBox.addActionListener(languageAction);
        	// Take out the last row of data with language at the end.
        	data.removeElementAt(data.size()-1);
            fileRdr.close();
			
			// packageTable touches Swing components, so it is queued on the event thread; this
			// method runs on the OpenThread. The rows are passed without the language line.
			javax.swing.SwingUtilities.invokeLater(
				    new Runnable() {public void run() {packageTable(columnLables, data, false); thisFrame.repaint();} }
					);
		} //look at try statement
		catch(Exception e) {
			   // Any failure lands here, including an empty file, where lastElement throws. The
			   // table is then not rebuilt.
			   JOptionPane.showMessageDialog(
					   thisFrame,
					   messages.getMessage("openError"),
					   messages.getTitle("openingError"),
					   JOptionPane.ERROR_MESSAGE
					);
		   }
	}
	
	/**
	 * Saves whatever the table currently shows, and the chosen file becomes currentFile, which
	 * later "save" actions reuse. A cancel leaves saved unchanged, which is what confirmDiscard
	 * checks.
	 */
	private void chooseSaveFile() {
		ExtensionFileChooser chooser = new ExtensionFileChooser("csv", messages.getLabel("csvFormat"));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		int status = chooser.showSaveDialog(this);
		File file = chooser.getSelectedFile();
		if (status == JFileChooser.APPROVE_OPTION &&
				file != null && file.getName() != null) {
			currentFile = file;       	
			writeCsv(currentFile);
	    }	
	}   
    
    /***************************************************************************
     * populateLanguages() Depending on the state of loadState,
     * use only loaded languages, otherwise show all valid languages.
     **************************************************************************/
    public void populateLanguages(int unused) {
    	// The listener is detached so that refilling the list does not fire select_language and
    	// start a language load.
    	languageComboBox.removeActionListener(languageAction);
    	if(languageComboBox.getItemCount() > 0)
    		languageComboBox.removeAllItems();
	    String[] avail = config.computeDisplayLanguages();
	    for (int i=0; i<avail.length; i++) {
			// With loadState UPLOAD_FULL only languages already uploaded are offered. Otherwise every
			// display language is listed.
			if (config.loadState == PrinterConfig.UPLOAD_FULL) {
				if (config.loadedLanguages[i]) {
					languageComboBox.addItem(PrinterConfig.getLanguageForCode(avail[i]));
				}
			} else {
	    		languageComboBox.addItem(PrinterConfig.getLanguageForCode(avail[i]));
			}
		}
	    // The only call shown, in applyUploadedConfig, passes 0, so any non-empty list gets a
	    // selection.
	    if (languageComboBox.getItemCount() > unused) {
	  	    // avail is indexed by selectedLanguage. This assumes the combo box order and the avail
	  	    // order line up, which does not hold when loadState UPLOAD_FULL skips unloaded languages.
	  	    String currentLang = avail[config.currentLanguage];
	    	languageComboBox.setSelectedItem(PrinterConfig.getLanguageForCode(currentLang));
	    }
        languageComboBox.addActionListener(languageAction);
    }
    
    /**
     * Uploads into a separate PrinterConfig with mergeMode 2, which makes update() show the
     * language-verification status text. It then looks for the language's code among that config's
     * display languages. A failed upload counts as unsupported.
     */
    private boolean isLanguageSupported(PrinterSession generator, String language) {
    	boolean supported = false;
		PrinterConfig lg = new PrinterConfig(this);
		lg.mergeMode = 2;
		if (lg.uploadFromPrinter(generator)) {
			String[] langs = lg.computeDisplayLanguages();
		    for(int i=0; i<langs.length; i++) {
		    	if (langs[i].equals(PrinterConfig.getCodeForLanguage(language))) {
		    		supported = true;
		    		break;
		    	}
		    }
		}
		lg.mergeMode = 0;
    	return supported;
    }
    
	/**
	 * Loads one language into the shared config. The selection flags are a 17-entry array with the
	 * language's entry at 5 plus its index, so index 2 sets selected[7]. While loading, mergeMode
	 * 1 makes update() show the language-upload text. On failure the combo goes back to the
	 * current language.
	 */
	public void uploadLanguage(PrinterSession generator, String selectedLanguage) {
		int selectedIndex = config.indexOfLanguageName(selectedLanguage);
		boolean[] selected = new boolean[17];
		selected[5+selectedIndex]	= true;
		config.mergeMode = 1;
		if (config.loadFromPrinterLocked(generator,selected,true,true)) {
			// Callers run this inside LanguageLoader while loadingLanguage is true, so the action
			// fired by this selection change does not start another loader.
			languageComboBox.setSelectedItem(selectedLanguage);
    		config.currentLanguage = selectedIndex;
		} else {
			JOptionPane.showMessageDialog(thisFrame, messages.getMessage("uploadFailed"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			languageComboBox.setSelectedItem(PrinterConfig.getLanguageForCode(config.langTags[config.currentLanguage]));
		}
		config.mergeMode = 0;
	}

	/**
	 * Font events fired while initUi fills the combos, before the table exists, are ignored by the
	 * null check. The new row height is not set here; it is flagged, and the renderer applies it
	 * on the next paint.
	 */
	void applyFont() {
		if (table != null) {
			Font cellFont = new Font((String)fontComboBox.getSelectedItem(), Font.PLAIN, Integer.parseInt((String)fontSizeComboBox.getSelectedItem()));
			table.setFont(cellFont);
			rowHeightPending = true;
		}
    }  
	
	/**
	 * Returns the UTF-8 byte order mark. writeCsv decodes it to U+FEFF and writes it through the
	 * UTF-8 writer, so the file starts with these three bytes.
	 */
	private byte[] utf8Bom() {
		byte[] bom = new byte[3];
		bom[0] = (byte)(Integer.parseInt("EF", 16));
		bom[1] = (byte)(Integer.parseInt("BB", 16));
		bom[2] = (byte)(Integer.parseInt("BF", 16));
		return bom;
	}
	
	/**
	 * Writes the current model, so the file follows the view on screen. Every header and cell is
	 * followed by a comma, including the last, and after the rows comes the language line that
	 * loadCsv strips again. saved becomes true only after the whole write and close succeed.
	 */
	private void writeCsv(File file) {
		TableModel tm = table.getModel();
		OutputStreamWriter output = null;
		if(file != null) {
			try {
				output = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				output.write(new String(utf8Bom(), "UTF-8"));

				// Write the column names
				for (int j = 0; j < tm.getColumnCount(); j++) {
					output.write(tm.getColumnName(j) + ",");
				}
				output.write("\n");

				// Write the rows
				for (int i = 0; i < tm.getRowCount(); i++) {
					for (int j = 0; j < tm.getColumnCount(); j++) {
						CellValue tempCell = (CellValue) tm.getValueAt(i, j);
						// Level cells write their number, and blank cells write a single space,
						// which loadCsv uses to spot heading rows.
						if (tempCell != null && tempCell.getValue() instanceof Integer) {
							output.write(((Integer) tempCell.getValue()).toString() + ",");
						} else if (tempCell != null && tempCell.getValue() instanceof String) {
							output.write(tempCell.getValue().toString() + ",");
						}
					}
					output.write("\n");
				}
				
				// Write the language at the last row.
			    output.write((String) languageComboBox.getSelectedItem()+ ",");
			    output.write("\n");
			    output.close();
			    saved = true;
			}
			catch (IOException e) {
				// saved stays false after a failure, so confirmDiscard keeps the window open.
				JOptionPane.showMessageDialog(thisFrame, file.getName() + ": " + e.getLocalizedMessage(),
						messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				if (output != null) {
					try {
						output.close();
					} catch (IOException ex) {
						System.out.println(messages.getMessage("errorClosingFile") + file.getName());
					}
				}
			}
		}
	}  

	/**
	 * Runs on the DiffThread after the upload. markEditableMenus must come before buildMenuTree,
	 * because addTreeChildren skips menus that are not editable. Finally it fills and enables the
	 * language list.
	 */
	private void applyUploadedConfig() {
		markEditableMenus();
		for (int i = 0; i < config.configLoaded.length; i++) {
			if (config.configLoaded[i]) {
				config.applyAdvancedUser(config.getMenu("adv_user"), i);
				// setCaseIndex is called for each loaded slot in turn, so when the rules run it
				// holds the last loaded slot.
				config.rules.setCaseIndex(i);
			}
		}
		config.rules.applyRules(true);
		config.rules.applyRules(false);
		buildMenuTree();
        populateLanguages(0);
		languageComboBox.setEnabled(true);
	}
	
	/**
	 * The tree is rooted at the "save_menu" menu, which findMenu creates if it is missing because
	 * wantNonNull is true, and myTreeModel is replaced.
	 */
	private void buildMenuTree() {
		PmaCfgMenu t = findMenu("save_menu", true);
		MenuTreeNode rootNode = new MenuTreeNode(t);
		myTreeModel = new DefaultTreeModel(rootNode);
		addTreeChildren(rootNode);
	}

	/**
	 * Recursively copies the qualifying children of a menu into tree nodes, in order. level counts
	 * only the inserted children, so the indices stay contiguous: with children A, a skipped B and
	 * C, A goes to index 0 and C to index 1. Each node is also recorded on its parent menu through
	 * addNode.
	 */
	private void addTreeChildren(MenuTreeNode treeNode) {
		MenuTreeNode childNode;
		PmaCfgMenu t = (PmaCfgMenu) treeNode.getUserObject();
		if (t == null || t.children == null)
			return;
		int level = 0;
		PmaCfgMenu child;
		for (int i = 0; i < t.children.size(); i++) {
			child = (PmaCfgMenu) t.children.elementAt(i);
			// showHidden starts true and is not changed in this class, so the access-mask test
			// skips nothing unless it is set false.
			if(child == null                  || // hope this never occurs
			       child.fFeature             || // don't include features
				   !child.isEditableMenu()    ||  // Only editable Menus are shown in this tree.
				   child.getMessage(0) == null || // don't include text blocks
			       (!showHidden && (child.fAccess[child.getActiveCfg()] & 0x90) != 0)) // skip hidden menus
				continue;
			childNode = new MenuTreeNode(child);
			t.addNode(childNode);
			myTreeModel.insertNodeInto(childNode, treeNode, level++);
			if (child.hasChildren())
				addTreeChildren(childNode);
		}
	}

	/**
	 * Marks each menu listed in MENU_KEYS, and all of its descendants, as editable. Keys without a
	 * menu are skipped, since findMenu is asked not to create one.
	 */
	private void markEditableMenus() {
		for (int i = 0; i < MENU_KEYS.length; i++) {
			PmaCfgMenu t = findMenu(MENU_KEYS[i], false);
			if (t != null) {
				t.fEditable = true;
				markChildrenEditable(t);
			}
		}
	}

	/**
	 * Children are read by index until getChild returns null, so the first null child ends the
	 * walk at that level.
	 */
	private void markChildrenEditable(PmaCfgMenu t) {
		PmaCfgMenu child;
		int i = 0;
		while ((child = t.getChild(i++)) != null) {
			child.fEditable = true;
			if (child.hasChildren())
				markChildrenEditable(child);
		}
	}


	/***************************************************************************
	 *  findMenu
	 *
	 * @param nameOrCst . . Looks for a menu with a CST name.
	 * @param wantNonNull . If true, menu will be created if not found.
	 * @returns PmaCfgMenu
	 **********************************************************************/
	public PmaCfgMenu findMenu(String nameOrCst, boolean wantNonNull) {
		return PmaCfgMenu.getMenu(nameOrCst, config, wantNonNull);
	}

	/**
	 * Queues initUi on the event thread and returns true at once, so the window is built and shown
	 * later.
	 */
	public boolean showLater() {
		javax.swing.SwingUtilities.invokeLater(
			    new Runnable() {
			        public void run() {initUi();}
			    } );
		return true;
	}

/**
 * Called only after confirmDiscard allowed it (through confirmExit), so it does not prompt. It
 * empties the shared row lists, drops the table, disposes the config and stops observing the
 * printer session.
 */
public void closeWindow() {
	setVisible(false);
	clearRows();
	table = null;
	if(config != null)
		config.dispose();
	removeObserver();
	parent.cfgDiffFrame = null;
}

/**
 * Rows are emptied in place before the lists, so a row held by both lists, or by a model still
 * showing it, becomes empty as well. Callers refill the lists with buildRows or pass new rows to
 * packageTable.
 */
private void clearRows() {
	// this resets data
	if(allRows != null) {
		// Empty each row, then the list.
		for (int i = 0; i < allRows.size(); i++)
			((Vector)allRows.elementAt(i)).removeAllElements();
			allRows.removeAllElements();
	}
	if (diffRows != null) {
		// Empty each row, then the list.
		for (int i = 0; i < diffRows.size(); i++)
			((Vector)diffRows.elementAt(i)).removeAllElements();
		diffRows.removeAllElements();
	}	
}	
	
// WindowClosing window event
protected void processWindowEvent(WindowEvent ev) {
	// Closing goes through confirmExit so the save prompt applies, and JFrame does not see this
	// event, so its default close operation is not run. All other window events go to JFrame.
	if(ev.getID() == WindowEvent.WINDOW_CLOSING)
    	confirmExit();	
	else
		super.processWindowEvent(ev);
}

protected void confirmExit() {
	if (confirmDiscard(true)) {	
		closeWindow();
	}
}


public void releaseObserver() {removeObserver();}
/**
 * Detaches only if a diff has selected a printer session.
 */
public void removeObserver() {if (printer!= null) printer.deleteObserver(this);}
/**
 * Handles three kinds of source. PrinterConfig progress picks its status text from the observed
 * state's suffix and from mergeMode, and mergeMode 0 text is held back while a language load runs.
 * CstUploader events go to handleUploadEvent. Anything else is treated as an
 * AsyncObservable.Message from the printer session: types 12, 15 and 66 stop observing, 27 marks
 * this observer ready, 64 sends code mode 0, and 23 does so only while the session is busy.
 */
public void update (Observable x, Object arg) {
	if (x instanceof PrinterConfig) {
		PrinterConfig pc = (PrinterConfig) x;
		String state = pc.getObservedState();
		if (state.endsWith("msg"))
			reportStatus(pc.getObservedMsg(0), null);
	    else if (state.endsWith("both")) {
	    	String st = pc.getObservedCommand();
	    	if (st.equals("received")) {
		    	// uploadLanguage sets mergeMode 1 and isLanguageSupported sets 2; both set 0 again
		    	// when they finish.
		    	switch (pc.mergeMode) {
		    	case 0:
		    		if (!loadingLanguage)
		    		    reportStatus(messages.getLabel("uploadConfigs"), pc.getObservedMsg(0));
		    		break;
		    	case 1:
		    		reportStatus(messages.getLabel("uploadLang"), pc.getObservedMsg(0));
		    		break;
		    	case 2:
		    		reportStatus(messages.getLabel("verifyLangs"), pc.getObservedMsg(0));
		    		break;
		    	}
	    	} else if (st.equals("complete"))
	    		reportStatus(pc.getObservedMsg(0), null);
	    }
	} else if (x instanceof CstUploader) {
		handleUploadEvent((CstUploader.UploadEvent)arg);
	} else {
		AsyncObservable.Message msg = (AsyncObservable.Message) arg;
		switch (msg.type) {
		case 12:
	    case 15:
	    case 66:
		    printer.deleteObserver(this);
		    // Break here, we're finished looking at events.
		    break;
		case 23:
		    if (printer.isSessionBusy())
		        printer.sendCodeMode(0, false);
		    break;
		case 27:
	        printer.setSessionReady((PrinterObserver) this);
	        break;
	    case 64:
		    printer.sendCodeMode(0, false);
		    break;
		default:
		}
	}
}

	/**
	 * Codes 101 to 103 report the event's own message and then, after the switch, the generic
	 * uploading text. Codes below 100 report only the generic text, and any other code of 100 or
	 * more reports nothing.
	 */
	private void handleUploadEvent(CstUploader.UploadEvent e) {
		int eventCode = e.getCode();
		if( eventCode >= 100 ) {
			switch( eventCode ) {
			case 101:
			case 102:
			case 103:
				// tell the status dialog if it's been created
				reportStatus(e.getMessage(), null );
				break;
			default:
				return;
			}
		}
		reportStatus(messages.getMessage("uploadingCstInfo"),null );
	}
	
	
	/***************************************************************************
	 * I N I T U I
	 **************************************************************************/
	private void initUi() {
		
		// Each handler is registered with messages under its name, and enableActions later looks
		// the actions up by these names, so this loop must run before enableActions(2) below.
		String[] names = new String[]{"open","diff","save","saveas","print","all","diffonly","exit"};
		this.setTitle(messages.getString("Title"));

		// Setup Menubar Actions
		for (int i = 0; i < names.length; i++) {
			ActionHandler ah = new ActionHandler(names[i]);
		    messages.putAction((java.lang.String)ah.getValue(AbstractAction.NAME), ah);
		}
			    
		// Add in the font drop down box.
		ActionHandler ah = new ActionHandler("choose_font");
		messages.putAction((java.lang.String)ah.getValue(AbstractAction.NAME), ah);
		fontComboBox.addActionListener(ah); 
	    fontSizeComboBox.addActionListener(ah);
		
	    // Add the toolbar to the panel
		toolBar = messages.getToolBar();
		toolBar.add(Box.createHorizontalStrut(5));
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontList[] = graphicsEnvironment.getAvailableFontFamilyNames();
		for (int i = 0; i < fontList.length; i++)
			fontComboBox.addItem(fontList[i]);
		
		// Selects the first family whose first three characters occur anywhere in "Dialog", for
		// example "DialogInput"; "Arial" gives "Ari", which does not match.
		for(int i = 0; i < fontList.length; i++) {
			if(("Dialog").indexOf(fontList[i].substring(0,3)) >= 0) {
				fontComboBox.setSelectedIndex(i);
				break;
			}
		}
		
		toolBar.add(fontComboBox);
		// Index 2 of fontSizes is "12".
		fontSizeComboBox.setSelectedIndex(2);
		toolBar.add(fontSizeComboBox);
		
		JPanel toolBarPanel = new JPanel(new GridBagLayout());
		toolBarPanel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
		
		// Creates the menu and disables buttons
		menuBar = messages.getMenuBar();
		// Any value other than 0 or 1 selects the nothing-loaded state, with only open and diff
		// enabled.
		enableActions(2);
		this.setJMenuBar(menuBar);
		
		// Set the Table Model
		tableModel = new DiffTableModel();
		table = new JTable(tableModel);
		
		table.setPreferredScrollableViewportSize(new Dimension(500, 500));
		// With automatic resizing off, the widths from resizeColumns hold and a wide comparison
		// scrolls sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Add Custom renderer to table 
		table.setDefaultRenderer( CellValue.class, new DiffCellRenderer());
		
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false); // disable moving column headers
			
		// Selection is off, so the renderer always takes its non-selected branch, which applies
		// the highlight colours.
		table.setRowSelectionAllowed(false); 
		table.setColumnSelectionAllowed(false);
		// -----------------------------------------------------------------------------
		// 	Adjusts the column width when the program starts
		resizeColumns();
		
		// -----------------------------------------------------------------------------
		//    Put the table into scroll pane which will render everything visible.
		JScrollPane scrollPane = new JScrollPane(table);
        
		// Language panel
	    JPanel southPanel = new JPanel(new BorderLayout());
	    southPanel.setBorder(new TitledBorder(
	    		new EtchedBorder(EtchedBorder.LOWERED), messages.getTitle("languages")));
        // The box stays disabled until applyUploadedConfig fills and enables it.
        languageComboBox.setEnabled(false);
        southPanel.setPreferredSize(new Dimension(200,50));
        southPanel.setMinimumSize(new Dimension(200,50));
        southPanel.setMaximumSize(new Dimension(200,50));
        southPanel.add(languageComboBox);
        
        // The handler is kept in a field so that populateLanguages and loadCsv can detach and
        // reattach it.
        languageAction = new ActionHandler("select_language");
        messages.putAction((java.lang.String)languageAction.getValue(AbstractAction.NAME), languageAction);
        languageComboBox.addActionListener(languageAction);
        
	    JPanel southPanel2 = new JPanel();
	    southPanel2.setLayout(new BoxLayout(southPanel2, BoxLayout.X_AXIS));
	    southPanel2.add(southPanel);

	    southPanel2.add(Box.createHorizontalGlue());		
		
	    
		// Lay out the window
		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(toolBarPanel,BorderLayout.NORTH);
		c.add(scrollPane, BorderLayout.CENTER);
		c.add(southPanel2,BorderLayout.SOUTH);
		this.pack();	
		DialogPlacer.placeOn(parent,this);
		this.setVisible(true);		
	}

	/**
	 * The first three columns get fixed widths of 250, 75 and 100 pixels. Each further column gets
	 * the pixel width of its header in the selected font plus 10, so a header measuring 80 px gets
	 * both minimum and preferred width 90. The current model needs at least three columns.
	 */
	private void resizeColumns() {
		
		Font currentFont = new Font((String)fontComboBox.getSelectedItem(), Font.PLAIN, Integer.parseInt((String)fontSizeComboBox.getSelectedItem()));
		FontMetrics met = getFontMetrics(currentFont);
		int min_width = 250;
		int preferred_width = 250;
		
		table.getColumnModel().getColumn(0).setPreferredWidth(preferred_width);
		table.getColumnModel().getColumn(0).setMinWidth(min_width);	
		min_width = 75;
		preferred_width = 75;
		table.getColumnModel().getColumn(1).setPreferredWidth(preferred_width);
		table.getColumnModel().getColumn(1).setMinWidth(min_width);
		min_width = 100;
		preferred_width = 100;
		table.getColumnModel().getColumn(2).setPreferredWidth(preferred_width);
		table.getColumnModel().getColumn(2).setMinWidth(min_width);
		for (int i = 3; i < tableModel.getColumnCount(); i++) {
		    min_width = met.stringWidth( tableModel.getColumnName(i));
		    preferred_width = min_width + 10;
			table.getColumnModel().getColumn(i).setPreferredWidth(preferred_width);
			table.getColumnModel().getColumn(i).setMinWidth(min_width + 10);
		}	
	}	
	
	/***************************************************************************
	 * Data for dialog when connecting.
	 **************************************************************************/
	private UploadDialog statusDialog = null;
	private JComboBox fontComboBox          = new JComboBox();
	private JComboBox languageComboBox      = new JComboBox();
	/**
	 * Only numeric strings belong here, because applyFont and resizeColumns parse the selected
	 * item with Integer.parseInt.
	 */
	private final String[] fontSizes        = { "10", "11", "12", "14", "16", "18", "20", "22","24", "26", "28","36", "48", "72" };
	private JComboBox fontSizeComboBox      = new JComboBox(fontSizes);
	private DiffTableModel tableModel;
	private JTable table;
	private static final boolean DEBUG = false;
	
	
	/***************************************************************************
	 * TOOLBARS
	 **************************************************************************/
	private JMenuBar menuBar;
	private JToolBar toolBar;
	
	static boolean legacyFlag = false;
	/**
	 * Source of the labels, messages, titles, actions, menu bar and toolbar; it is static, so
	 * every window of this class uses the same one.
	 */
	public static ResourceUiFactory messages = new ResourceUiFactory('e',
			"com.dalvivik.pma.resources.ConfigDiff");
	
	/**
	 * Self reference that the inner threads and anonymous classes use as the parent of their
	 * dialogs.
	 */
	private ConfigDiffWindow thisFrame;
	
	private boolean showHidden = true;
	
	// Background for rows that differ
	public static final Color changedBackground = new Color(192, 192, 255);
	
	/**
	 * True while the differences view is shown; only then may save and save-as write, and only
	 * then does the renderer skip the emphasis tint.
	 */
	private boolean diffOnly = false;
	/**
	 * Both lists hold row Vectors of CellValue, and one row can sit in both. In file mode
	 * packageTable replaces diffRows with the rows read from the CSV.
	 */
	private Vector diffRows = new Vector(); 
	private Vector allRows = new Vector();
	private DefaultTreeModel myTreeModel = null;
	private File currentFile = null;
	/**
	 * A live upload sets modified, and a successful writeCsv sets saved; together with liveMode
	 * they decide whether confirmDiscard prompts.
	 */
	private boolean saved = false;
	private boolean modified = false;
	/**
	 * Only the first print shows the wait dialog.
	 */
	private boolean firstPrint = true;
	/**
	 * True for data from a printer upload and false after a CSV was opened; packageTable uses it
	 * to choose where the headers come from.
	 */
	private boolean liveMode = true;
	/**
	 * Printer session chosen by the last diff; it is also the Observable source in update() and
	 * the name shown in the print footer.
	 */
	private PrinterSession printer = null;
	/**
	 * Set while a LanguageLoader runs; it blocks a second loader and holds back the mergeMode 0
	 * status text.
	 */
	private boolean loadingLanguage = false;
	private ActionHandler languageAction;
	private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE,JOptionPane.DEFAULT_OPTION);
	private JDialog waitDialog;
	private int fetchedCount;
	/**
	 * Set by applyFont and cleared by the renderer once it has set the new row height.
	 */
	private boolean rowHeightPending = false;
	
	private static final int VIEW_ALL = 0;
	private static final int VIEW_CHANGED = 1;
	private static final int VIEW_LOADED = 2;
	/**
	 * Depth counter shared by buildRows and expandMenu.
	 */
	private int levels = 1;

	/**
	 * Read-only model whose rows are the CellValue Vectors built above. getValueAt reads the data
	 * vector directly, and setDataVector calls swap views while keeping the headers.
	 */
	class DiffTableModel extends DefaultTableModel {
		/**
		 * These fixed headers are used only by the no-argument model created in initUi.
		 */
		private String[] columnNames = { "Menu Name", "Menu Level","Factory", 
				"Configuration 1", "Configuration 2",
				"Configuration 3", "Configuration 4",
				"Configuration 5", "Configuration 6",
				"Configuration 7", "Configuration 8" };

		public DiffTableModel() {
			try { 
				setColumnIdentifiers(DefaultTableModel.convertToVector(columnNames)); 
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		public void clearRows() {
			if(dataVector != null) {
				for (int row = 0; row < getRowCount(); row++)
			    removeRow(row);
			}
		}
		
		public DiffTableModel (Vector columnHeaders) {
			try { 
				setColumnIdentifiers(columnHeaders); 
			}
			catch (Exception e) {e.printStackTrace(); }
		}

		public Object getValueAt(int parRow, int parCol) {
			return dataVector.elementAt(parRow).elementAt(parCol);
		}
		
		/**
		 * With CellValue cells this returns CellValue, so the table uses the DiffCellRenderer
		 * registered for that class.
		 */
		public Class getColumnClass(int columnIndex) {
            // Use the class of the first row's cell in this column.
            if (getValueAt(0,columnIndex) == null)
                return ( (new Object()).getClass());
            else
                return getValueAt(0,columnIndex).getClass();
        }
		
		/**
		 * The view-switch actions pass these identifiers back in, so the headers survive the
		 * switch.
		 */
		private Vector getColumns() {
			return columnIdentifiers;
		}
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
			dataVector.elementAt(row).setElementAt(value, col);
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * One class serves every action, and actionPerformed dispatches on the action's name. Diff,
	 * print, open and language loading run on new threads, so the event thread stays free while
	 * they wait on the printer or on dialogs.
	 */
	class ActionHandler extends AbstractAction {
		public ActionHandler(String name) { super(name); }

		public void actionPerformed(ActionEvent ev) {
			String name = this.getValue(NAME).toString();	
			
			if (name.equals("diff")) {
				boolean[] selectedFlags = new boolean[17];
				// Mark the first six sections to be selected.
				for (int i = 0; i < 6; i++)
					selectedFlags[i] = true;
				// Update the window
				DiffThread dt = new DiffThread(selectedFlags); 
				dt.start();
			} else if (name.equals("print")) {
			    PrintThread pt = new PrintThread(); 
				pt.start();
			} else if (name.equals("open"))  {
				OpenThread to = new OpenThread();
				to.start();
			} else if (name.equals("save"))  {
				// Later saves reuse currentFile once one is known. Opening a CSV also sets
				// currentFile, but enableActions(0) keeps save disabled in file mode.
				if (diffOnly) {
		    		if(currentFile == null)
		    			chooseSaveFile();
		    		else
		    			writeCsv(currentFile);
				} else {
		    		JOptionPane.showMessageDialog(thisFrame, messages.getMessage("saveDiffsOnly"), 
		    				messages.getTitle("diffsOnly"),
		    				JOptionPane.WARNING_MESSAGE);
				}
			}  else if (name.equals("saveas"))  {
				if (diffOnly) {
		    		chooseSaveFile();
				} else {
		    		JOptionPane.showMessageDialog(thisFrame, messages.getMessage("saveDiffsOnly"), 
		    				messages.getTitle("diffsOnly"),
		    				JOptionPane.WARNING_MESSAGE);
				}
			} else if (name.equals("all")) {
				// Switches the model to allRows and keeps the current headers.
				diffOnly = false;
				tableModel.setDataVector(allRows, tableModel.getColumns());
				resizeColumns();
				table.revalidate();
			} else if (name.equals("diffonly")) {
				diffOnly = true;
				tableModel.setDataVector(diffRows,tableModel.getColumns());
				resizeColumns();
				table.revalidate();
			} else if (name.equals("choose_font")) {
				applyFont();
			} else if (name.equals("select_language")) {
				// A loader starts only if none is running; selection changes made by a running
				// loader reach this check and are ignored.
				String selectedLanguage = (String)languageComboBox.getSelectedItem();
				int selectedIndex = config.indexOfLanguageName(selectedLanguage);
				if (!loadingLanguage) {
		            LanguageLoader ll = new LanguageLoader(selectedLanguage,selectedIndex); 
					ll.start();
				}
			} else if (name.equals("exit")) {
				confirmExit();
			}
		}
 	} // End Action Handler	
	
	/**
	 * Switches the displayed language. If the language is not loaded yet, it gets a printer,
	 * checks that the printer supports the language and uploads it; otherwise it just sets
	 * currentLanguage. In both cases the rows are rebuilt on the event thread so the menu names
	 * appear in the new language. loadingLanguage is true for the whole run.
	 */
	class LanguageLoader extends Thread {
		String languageName = "";
        int languageIndex = 0;
        public LanguageLoader(String str, int n) {
        	languageName = str;
        	languageIndex = n;
        }
        public void run() {
        	loadingLanguage = true;
        	try {
		        if (!config.loadedLanguages[languageIndex]) {
		        	PrinterSession printer = parent.selectPrinterIfNeeded(thisFrame);
		            statusDialog = new UploadDialog(thisFrame,messages.getTitle("loadLanguages"));
		        	// updates the status bar
		            if (isLanguageSupported(printer, (String)languageComboBox.getSelectedItem()))
		            	uploadLanguage(printer, (String)languageComboBox.getSelectedItem());
		            else {
		            	// No warning appears if the printer session reports it was cancelled.
		            	if (!printer.isCancelled())
		            		JOptionPane.showMessageDialog(thisFrame, messages.getMessage("langUnsupported"), 
		            				messages.getTitle("warning"),
		            				JOptionPane.WARNING_MESSAGE);
		                // This selection change fires the listener, but loadingLanguage is still
		                // true, so no new loader starts.
		                languageComboBox.setSelectedItem(PrinterConfig.getLanguageForCode(config.langTags[config.currentLanguage])); 
		            }
		            statusDialog.dispose();
		        } else {
		  		    languageComboBox.setSelectedItem(languageName);
				    config.currentLanguage = languageIndex;
		        }
		        // packageTable gets !diffOnly, so the rebuilt table stays in the view that was
		        // showing.
		        SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
		                clearRows();
		                buildRows();
		                packageTable(null, null,!diffOnly);
		            }
		        });
        	} catch (Exception e) {
        		statusDialog.setMessages("Error uploading the selected language", e.toString());
        		statusDialog.cancel();
        	}
	        loadingLanguage = false;
        }
     }
	
	class OpenThread extends Thread {
		public void run() {	
			openFile();
		}
	}
	
	/**
	 * Prints the table scaled to page width. The footer names the source: the printer if a diff
	 * selected one, otherwise the opened file, otherwise a generic text, with the current date as
	 * argument 0.
	 */
	class PrintThread extends Thread {
		public void run() {
			// The wait dialog is created on the event thread; this method runs on the print
			// thread.
			if (firstPrint) {
		        SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
		                showPrintWait();
		            }
		        });
				firstPrint = false;
			}
	        Object[] arguments = {
	        	      new Date(), null
	        	    };
			String footerMessage = messages.getMessage("footer3");
			if (printer != null) {
				arguments[1] = printer.getPrinterName();
				footerMessage = messages.getMessage("footer1");
			} else if (currentFile != null) {
				arguments[1] = currentFile.getName();
				footerMessage = messages.getMessage("footer2");
			}
		    // The source and date are filled in once here. The appended page text is left as a
		    // pattern for JTable.print to fill in the page number.
		    MessageFormat footer = new MessageFormat(
		    		MessageFormat.format(footerMessage, arguments) 
		    		+ messages.getMessage("page"));
	        MessageFormat header = new MessageFormat(messages.getMessage("printHeader"));
			try {
				table.print(JTable.PrintMode.FIT_WIDTH, header, footer);
			} catch (PrinterException e) {
				System.out.println(messages.getMessage("errorPrinting") + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * The constructor clears the loadedLanguages flags of the previous config. run checks
	 * confirmDiscard, creates a new config, selects a printer, loads the CST names, registers the
	 * paaSMTActive menu, uploads languages and then configurations, loads rules when needed and
	 * applies everything. Rows are rebuilt on the event thread. Failures are logged and reset the
	 * mode flags, and the status dialog is hidden and the cursor restored whether or not the
	 * upload succeeded.
	 */
	class DiffThread extends Thread {
		boolean[] diffFlags;

		public DiffThread(boolean[] diffFlags) {
			this.diffFlags = diffFlags;
			// These are the flags of the config from the previous diff; run then replaces config
			// with a new instance.
			if (config != null) {
				for (int i = 0; i < config.loadedLanguages.length; i++)
					config.loadedLanguages[i] = false;
			}
		}

		public void run() {
        	if (confirmDiscard(false)) {
        		try {
        			config = new PrinterConfig(thisFrame);
            	    printer = parent.selectPrinterIfNeeded(thisFrame);
        	        if (printer == null)
        	        	throw new Exception("No printer selected");
        	        thisFrame.setTitle(messages.getString("Title") + "  [" + printer.getPrinterName() + "]");
        	        statusDialog = new UploadDialog(thisFrame, messages.getTitle("diff"));
        	        config.setFeatureFiles(loadStrings(printer));
        	    	// Register the paaSMTActive advanced menu with the config
        	        PmaCfgMenu t = new PmaCfgMenu("paaSMTActive",config);
        	        t.SetEnumeration();
        	        t.lInc = 3;
        	        config.putMenu("paaSMTActive", t);
	           	    // begin the loader
        	        if (config.uploadLanguages(printer, diffFlags)) {
            	      	config.staticRulesLoaded = false;
            	      	config.setDirtyFlag(printer.supportsUtf8());
            	      	if(!config.loadFromPrinterLocked(printer,diffFlags,true,true)) {
		               	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // remove WAIT_CURSOR
		               	    throw new Exception("Configuration upload failure");
		                }
	                    // Load the restrict rules, if needed
		                if (!config.staticRulesLoaded) {
			      	        config.rules.setPlatform(config.getModelNames());
		       		        config.rules.loadDefaultRules(); // Setup the internal rules table.
		                }
		                MenuFactory.initChildren(config);
			            
		                applyUploadedConfig();
		                // The row lists and the model change on the event thread, while modified
		                // and enableActions(1) run on this thread right away.
		                SwingUtilities.invokeLater(new Runnable() {
		        			public void run() {
		        				liveMode = true;
		        				diffOnly = false;
		        				clearRows();
		                        buildRows();
		                        packageTable(null, null,true);
		        			}
		    			});
		                modified = true;
		             	enableActions(1);
	        	}
        		} catch (Exception e) {
        			System.out.println("Error uploading configurations for difference comparision");
        			System.out.println("Error detected => " + e.getLocalizedMessage());
	              	modified = false;
	            	liveMode = true;
	            	diffOnly = false;
        		}
        	}
        	if (statusDialog != null) {
        		statusDialog.setVisible(false);
        	}
        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // remove WAIT_CURSOR
		}		
	}  // end class DiffThread
	
	/**
	 * A single renderer instance paints every CellValue cell, so each call first resets colours
	 * and font and then applies the cell's flags. The highlight gives a bold font on yellow, the
	 * emphasis tint is applied after it in the full view, and header cells get a bold font. Column
	 * 0 is aligned left, column 1 centred and the value columns right.
	 */
	class DiffCellRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus,int row, int column) 
		{
			if(isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
				setFont(table.getFont().deriveFont(Font.PLAIN));
				if(value instanceof  CellValue) {
					if(((CellValue) value).isHighlighted()) {
						// set the font to bold and change the background to yellow
						setFont(table.getFont().deriveFont(Font.BOLD));
						setBackground(Color.yellow);
					}
					// Values may carry surrounding spaces.
					if (((CellValue)value).getValue() instanceof Integer) {
						setText(((Integer)((CellValue) value).getValue()).toString());
					} else if (((CellValue)value).getValue() instanceof String) {
						setText(((String)((CellValue) value).getValue()).trim());
					}

					// diffOnly is read at paint time, so switching views changes the tint without
					// rebuilding any rows.
					if(((CellValue)value).isEmphasized() && !diffOnly)
						setBackground(changedBackground);
					if(((CellValue)value).isHeader())
						setFont(table.getFont().deriveFont(Font.BOLD));
					if (column == 0)
						setHorizontalAlignment(SwingConstants.LEFT);
					else if (column == 1) 	
						setHorizontalAlignment(SwingConstants.CENTER); 
					else
						setHorizontalAlignment(SwingConstants.RIGHT); 		
				} else {
					setBackground(table.getBackground());
					setFont(table.getFont().deriveFont(Font.PLAIN));
				}
			}
			// The first cell painted after a font change sets the table's row height from this
			// renderer's preferred height and clears the flag.
			if (rowHeightPending) {
				table.setRowHeight(getPreferredSize().height);
				rowHeightPending = false;
			}
			return this;
		}
		
		/**
		 * Return preferred size for the width to fit the text
		 */
		@Override
		public Dimension getPreferredSize() {
			// Adds the summed widths of the text's characters to the label's own preferred width
			// and uses the font's line height as the height; in this class only the height is
			// read, for the row height.
			Dimension superSize = super.getPreferredSize();
			FontMetrics fontMetrics = getFontMetrics(getFont());
			char[] s = getText().toCharArray();
			int width = 0;
			for (int i = 0; i < s.length; i++) {
				width += fontMetrics.charWidth(s[i]);
			}
			superSize.width += width;
			superSize.height = fontMetrics.getHeight();
			return superSize;
		}
	} // end class table renderer
	
	/**
	 * The dialog is non-modal, so setVisible returns at once and printing goes ahead; WaitTimer
	 * hides it again.
	 */
	private void showPrintWait() {
		waitDialog = optionPane.createDialog(this, messages.getTitle("printWait"));
		waitDialog.setModal(false);
		String message = messages.getMessage("preparing");
		optionPane.setMessage(message);
			
		waitDialog.pack();
		DialogPlacer.placeDialog(this,waitDialog);
		WaitTimer wt = new WaitTimer(); 
		wt.start(); 
		waitDialog.setVisible(true); 
	}

	/**
	 * Calls the uploader's run directly and then waits until it is done, with this window
	 * registered as an observer for progress messages. The returned CST names go to
	 * config.setFeatureFiles.
	 */
	private String[] loadStrings(PrinterSession printer ) {
		CstUploader uploader = new CstUploader(this,printer,true);
		uploader.addObserver( this );
		uploader.run();
		uploader.waitUntilDone();
		fetchedCount = uploader.getUploadSource();
		return uploader.getCstNames();
	}
	
	/**
	 * waitCount takes the values 0, 10, …, 90, giving ten sleeps of one second each before the
	 * dialog is hidden; an interrupt leaves the dialog visible.
	 */
	class WaitTimer extends Thread {
		// Hides the wait dialog after about ten seconds
		public void run() {
			int waitCount = 0;
			try {
		     for (waitCount = 0; waitCount < 100; waitCount += 10) {
			    Thread.sleep(1000);
		     }
		     waitDialog.setVisible(false);
			}
			catch (InterruptedException ie) {}		
		}
	}
	
}	// end class

package com.dalvivik.pma.cfg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Generates either a configuration migration report or a configuration change
 * report depending upon the report flag read from the system properties.
 */
public class PmaCfgReport implements PmaCfgTokens {
	
	private PmaCfgMenu menu = null;
	
	private PmaCfgMenu previousMenu = null;
	
	private PmaCfgMenu child = null;

	/**
	 * A data outputstream to write text to.
	 */
	private DataOutputStream dos;
	
	/**
	 * Flag for adding a menu's path that uses tags for each menu rather than names.
	 */
	private static boolean tags = false;
	
	/**
	 * Flag to construct a migration report or change report.
	 * Default is a migration report.
	 */
	public static boolean userReport = true; 
	
	/**
	 * Names of the configurations.
	 */
	static final String [] configStrs = {"Factory", "1","2","3","4","5","6","7","8",};
	
	/**
	 * New configuration data model.
	 */
	private PmaCfgDataModel migratedDataModel;
	
	/**
	 * Maximum character wrap value.
	 */
	private int wrapValue = 63;
	
	/**
	 * The printer model names, indexed by the data model's printer model.
	 */
	private String [] printerModelNames = {"Dalvivik P5000 Series", "IBM 6400 Series", 
			"Dalvivik T4000 Series", "Dalvivik T5000 Series","Dalvivik L1024 Series"
			,"Dalvivik L5000 Series", "IBM 4400 Series" };
	
	/**
	 * Old configuration data model.
	 */
	private PmaCfgDataModel previousDataModel;
	
	/**
	 * Flag for printing info about new menus.
	 */
	public static boolean showNewMenus = false;
	
	/**
	 * Flag for printing info about a moved menu.
	 */
	public static boolean showMovedMenus = false;
	
	/**
	 * Flag for printing a warning for a removed menu.
	 */
	public static boolean showRemovedMenus = false;
	
	/**
	 * Flag for displaying info messages in the report.
	 */
	public static boolean showInfoMsgs = true;
	
	/**
	 * Flag for displaying warning messages in the report.
	 */
	public static boolean showWarningMsgs = true;
	
	/**
	 * Flag for displaying intervention messages in the report.
	 */
	public static boolean showInterventionMsgs = true;
	
	/**
	 * The menu depth level in the tree model.
	 */
	private int menuDepthLevel;
	
	/**
	 * Constructor.
	 * @param dos DataOutputStream to write text to.
	 * @param prevDm old configuration from previous printer.
	 * @param newDm the new printer's configuration.
	 */
	public PmaCfgReport(DataOutputStream dos, PmaCfgDataModel prevDm, PmaCfgDataModel newDm) {
		this.dos = dos;
		this.previousDataModel = prevDm;
		this.migratedDataModel = newDm;
		// Both flags are static and reread from system properties on every construction. The last
		// report built decides userReport for all instances.
		getTags();
		getUserReport();
	}

	/**
	 * Generates the configuration report by using the migrated data model
	 * to compare changes made to a new structure and writing
	 * formatted messages to the output stream.
	 * @throws IOException when a general IO exception occurs.
	 */
	public void generateReport() throws IOException {
		// Without a previous model there is nothing to compare. The report is only closed, so no
		// header is written.
		if (previousDataModel == null) {
			//close the report and leave.
			closeReport();
			return;
		}
		
		if (!userReport) {
			wrapText("CONFIGURATION CHANGE REPORT\n\n", wrapValue);
			wrapText("Bracketed { } menu names or menu paths indicate\n", wrapValue);
			wrapText("menus that are made available through feature\n", wrapValue);
			wrapText("files or through firmware control.\n\n", wrapValue);
			if (previousDataModel.createDate != null) {
				wrapText("Previous Configuration Creation Date - " + previousDataModel.createDate.toString() + "\n\n", wrapValue);
			}
			else {
				wrapText("Previous Configuration Creation Date - No Date Found\n\n", wrapValue);
			}
			if (migratedDataModel.createDate != null) {
				wrapText("New Configuration Creation Date - " + migratedDataModel.createDate.toString() + "\n\n", wrapValue);
			}
			else {
				wrapText("New Configuration Creation Date - No Date Found\n\n", wrapValue);
			}
			// A printer model of -1 prints as unknown. Any other value indexes printerModelNames
			// and must lie between 0 and 6.
			if (previousDataModel.printerModel == -1) {
				wrapText("Previous Configuration Printer Model - Unknown Model\n\n", wrapValue);
			}
			else {
				wrapText("Previous Configuration Printer Model - " + printerModelNames[previousDataModel.printerModel] + "\n\n", wrapValue);
			}
			if (migratedDataModel.printerModel == -1) {
				wrapText("New Configuration Printer Model - Unknown Model\n\n", wrapValue);
			}
			else {
				wrapText("New Configuration Printer Model - " + printerModelNames[migratedDataModel.printerModel] + "\n\n", wrapValue);
			}
		
			// The change report walks every root. The migration report below walks only the first
			// root.
			createMigrationTree(false);
		}
		else {
			wrapText("CONFIGURATION MIGRATION REPORT\n", wrapValue);
			wrapText("This report contains information about the menus that have been added, removed, changed in value, changed in selection or are out of a new range.\n", wrapValue);
			wrapText("Please review this carefully and make any necessary adjustments.\n\n", wrapValue);
			wrapText("Menu paths are shown as follows:\n", wrapValue);
			wrapText("/{Top menu}/{First level down}/{Second level down}/{... Nth level down}/\n", wrapValue);
			createMigrationTree(true);
		}

		//close the report
		closeReport();
	}
	
	/**
	 * Getter for flag that says to use tags or not in menu paths.
	 * @return true if tags should be used, false otherwise.
	 */
	public static boolean isTags() {
		// Rereads CFGRPT_TAGS on each call, so a property change takes effect on the next path
		// built.
		getTags();
		return tags;
	}
	
	/**
	 * Gets the flag that says to use tags or not in menu paths.
	 */
	private static void getTags() {
		// Only a case-insensitive "true" enables tags; a missing or other value disables them.
		String displayTags = System.getProperty("CFGRPT_TAGS", "false");
		if (displayTags.equalsIgnoreCase("true")) {
			tags = true;
		}
		else {
			tags = false;
		}
	}
	
	/**
	 * Gets the flag that decides whether or not the report is for
	 * customer usage or support use. The default is customer usage.
	 */
	private static void getUserReport() {
		// Any value other than a case-insensitive "true", including a value that is set but empty,
		// selects the change report.
		String summary = System.getProperty("CFGRPT_USER", "true");
		if (summary.equalsIgnoreCase("true")) {
			userReport = true;
		}
		else {
			userReport = false;
		}
	}
	
	/**
	 * Returns the menu path from the top level down to the menu.
	 * The first path whose depth fits the current tree depth level is
	 * returned, otherwise the last path found.
	 * @param menu the menu to start at and work up to the top level.
	 * @param tags true if tags should be used.
	 * @return complete menu path string.
	 */
	public String getPath(PmaCfgMenu menu, boolean tags, boolean userReport) {
		// Path lookup walks the menu's states in order. In a user report, only states whose tag
		// path passes through save_menu are considered. The first path whose segment count fits
		// menuDepthLevel is returned; otherwise the last candidate is. If no state qualifies, the
		// result is the empty string.
		String path = "";
		for (int i = 0; i < menu.states.size(); i++) {
			MenuState ms = (MenuState)menu.states.elementAt(i);
			String tagPath = ms.buildPath(userReport, true, true);
			if (userReport && tagPath.indexOf("save_menu") < 0) {
				//skip this since it doesn't point to the save menu.
				continue;
			}
			String namePath = ms.buildPath(userReport, false, true);
			// When the tag path contains top_level_menu after its first character, everything up
			// to and including that segment name is cut from the name path. The offset 14 is the
			// length of "top_level_menu".
			if (tagPath.indexOf("top_level_menu") > 0) {
				path = namePath.substring(namePath.indexOf("top_level_menu") + 14, namePath.length());
			}
			else {
				path = namePath;
			}
			//check for depth limit
			StringTokenizer stPath = new StringTokenizer(path, "/");
			int depthCount = stPath.countTokens();
			// Counts the path segments. Example: "/A/B/C/" gives 3 tokens, so it is accepted once
			// menuDepthLevel is 2 or more.
			if (menuDepthLevel >= depthCount - 1) {
				return path;
			}
		}
		return path;
	}
	
	/**
	 * Creates a tree model and proceeds to write new/removed menus to the log,
	 * formats menus with user selected state definitions into both printable text
	 * and to the viewer.
	 * @param userMenuOnly true for only User menus, false for all menus in configuration.
	 * @throws IOException when a general IO exception occurs.
	 */
	void createMigrationTree(boolean userMenuOnly) throws IOException {
		PmaCfgMenu parentMenu = null;
		int menuState = 0;
		Vector menus = new Vector();
		String [] rootsList = migratedDataModel.getRootsList();
		DefaultTreeModel treeModel = null;
		int numOfRoots = 0;
		// In a user report only rootsList[0] is scanned, so the roots list must not be empty.
		if (userMenuOnly) {
			numOfRoots = 1;
		}
		else {
			numOfRoots = rootsList.length;
		}
		//expand children underneath each main menu root.
		for (int i = 0; i < numOfRoots; i++) {

			// The new, removed and moved sections sit inside the root loop, so they repeat once
			// per scanned root.
			if (showNewMenus) {
				//write new menus.
				menuState = 7;
				menus = migratedDataModel.getMenusByState(menuState);
				if (menus.size() > 0) {
					migratedDataModel.setReportInfo("heading_added", "");
					wrapText("The following are new menus:\n", wrapValue);
					writeNewOrDeletedMenus(menus, true, userReport);
				}
				else {
					wrapText("There were no new menus.\n", wrapValue);
				}
			
			} //end display new menus.
			
			if (showRemovedMenus) {
				//write removed menus
				menuState = 2;
				Vector prevMenus = previousDataModel.getMenusByState(menuState);
				if (prevMenus.size() > 0) {
					migratedDataModel.setReportInfo("heading_removed", "");
					writeNewOrDeletedMenus(prevMenus, false, userReport);
				}
				else {
					wrapText("\n\nThere were no menus that were completely removed.\n", wrapValue);
				}
			
			}
			if (showMovedMenus) {
				writeMovedMenus(userReport);
			} //end display moved menus
			//generate tree info to scan for menu state changes and write info
			//based on the kind of menu.
			PmaCfgMenu menuRoot = PmaCfgDataModel.getMenu(migratedDataModel, rootsList[i]);
			PmaCfgNode nodeRoot = new PmaCfgNode(menuRoot);
			treeModel = new DefaultTreeModel(nodeRoot);
			migratedDataModel.buildTreeModel(treeModel, nodeRoot, false);
			Enumeration mainMenuNodes = ((PmaCfgNode) treeModel.getRoot()).children();
			migratedDataModel.setReportInfo("heading_changed", "");
			while (mainMenuNodes.hasMoreElements()) {
				PmaCfgNode node = (PmaCfgNode) mainMenuNodes.nextElement();
				// Depth restarts at 1 for every top-level child. expandSubNodes raises it on entry
				// and lowers it on exit, so getPath sees the current nesting.
				menuDepthLevel = 1;
				PmaCfgMenu childMenu = (PmaCfgMenu) node.getUserObject();
				PmaCfgNode parentNode = (PmaCfgNode) node.getParent();
				if (parentNode != null) {
					parentMenu = (PmaCfgMenu) parentNode.getUserObject();
				}
				writeCurrentNode(parentMenu, childMenu);
				// At the top level, defeated menus stop the descent only in a user report. Deeper
				// levels in expandSubNodes stop at defeated menus in both report kinds.
				if (userReport && (childMenu.isDefeated())) {
					//skip this level and its sublevels
				}
				else {
					//expand sub nodes for this menu node.
					expandSubNodes(node);
				}
			}
		}
		menuState = 5;
		menus = migratedDataModel.getMenusByState(menuState);
		
		// write intervention messages for replaced menus or failed printer migrations
		if (showInterventionMsgs) {
			writePrinterMigratedMenus();
		}
		
		// Now check for changed types and write message
		menuState = 10;
		menus = migratedDataModel.getMenusByState(menuState);
		
		// Changed types and text changes are written only in the change report, after the
		// intervention messages.
		if (!userReport) {
			writeChangedTypeMenus(menus);
		}
		
		if (!userReport) {
			//check for any text changes in menus and that go to the viewer
			migratedDataModel.setReportInfo("heading_text", "");
			checkTextMessages(migratedDataModel, previousDataModel);
		}
	}
	
	/**
	 * Write out the current node that describes the menu type.
	 * @param parentMenu parent to the current menu.
	 * @param childMenu current menu.
	 */
	private void writeCurrentNode(PmaCfgMenu parentMenu, PmaCfgMenu childMenu) {
		// Menu types not listed here are never reported. Types 2, 8 and 9 share the enumeration
		// writer, and types 3 and 6 share the integer writer.
		if (userReport && (childMenu.isDefeated())) {
			//skip this level and its sublevels
		}
		else {
			if (childMenu.Mt == 1) {
				if (isChangedMenu(parentMenu, childMenu)) {
					writeAlternationMenu(parentMenu, childMenu, userReport);
				}
			}
			else if (childMenu.Mt == 2) {
				if (isChangedMenu(parentMenu, childMenu)) {
					writeEnumerationMenu(parentMenu, childMenu, userReport);
				}
			}
			else if (childMenu.Mt == 3 || childMenu.Mt == 6) {
				if (isChangedMenu(parentMenu, childMenu)) {
					writeIntegerMenu(parentMenu, childMenu, userReport);
				}
			}
			else if (childMenu.Mt == 9 || childMenu.Mt == 8) {
				if (isChangedMenu(parentMenu, childMenu)) {
					writeEnumerationMenu(parentMenu, childMenu, userReport);
				}
			}
		}
	}
	
	/**
	 * Expand sub menu nodes on the menu tree model and write out information
	 * about the menu's state change.
	 * @param node parent node for which we get the children elements from.
	 * @throws IOException if writing error occurs.
	 */
	private void expandSubNodes(PmaCfgNode node) throws IOException {
		// parentMenu keeps its last value when a subnode has no parent node.
		PmaCfgMenu childMenu = null;
		PmaCfgNode parentNode = null;
		PmaCfgMenu parentMenu = null;
		//write info based on the kind of menu.
		menuDepthLevel++;
		if (node.getChildCount() > 0) {
			
			Enumeration subNodes = node.children();
			while (subNodes.hasMoreElements()) {
				PmaCfgNode subNode = (PmaCfgNode) subNodes.nextElement();
				if (subNode != null) {
					childMenu = (PmaCfgMenu) subNode.getUserObject();
					parentNode = (PmaCfgNode) subNode.getParent();
					if (parentNode != null) {
						parentMenu = (PmaCfgMenu) parentNode.getUserObject();
					}
					writeCurrentNode(parentMenu, childMenu);
					// A defeated child is still written by writeCurrentNode, but its subtree is
					// not visited.
					if (childMenu.isDefeated()) {
						continue;
					}
					if (!subNode.isLeaf()) {
						expandSubNodes(subNode);
					}
				}
			}
		}
		// Must stay paired with the increment above so sibling branches see the same depth.
		menuDepthLevel--;
	}
	
	/** 
	 * Determine if the menu has been changed in any way, either
	 * structurally, in content, or selection of an option.
	 * @param parent the parent of the menu.
	 * @param menu the menu
	 * @return true if the menu has been changed, false otherwise.
	 */
	private boolean isChangedMenu(PmaCfgMenu parent, PmaCfgMenu menu) {
		// A menu counts as changed when its state is nonzero in either model. The previous model
		// is consulted only when both the menu tag and the parent tag exist there.
		boolean newMenuChanged = false;
		boolean prevMenuChanged = false;

		int currentState = PmaCfgDataModel.getMenuState(parent, menu);
		if (currentState != 0) {
			newMenuChanged = true;
		}

		//check in previous data model
		PmaCfgMenu prevMenu = (PmaCfgMenu) previousDataModel.menus.get(menu.getTag());
		// parent must be non-null here because its tag is read directly.
		PmaCfgMenu prevParent = (PmaCfgMenu) previousDataModel.menus.get(parent.getTag());
		if (prevMenu == null || prevParent == null) {
			//Don't check state
		}
		else {
			int prevState = PmaCfgDataModel.getMenuState(prevParent, prevMenu);
			if (prevState != 0) {
				prevMenuChanged = true;
			}
		}
		return (prevMenuChanged || newMenuChanged);
	}
	
	/**
	 * Checks for menu name changes.
	 * @param dm the data model that is new.
	 * @param pdm the previous data model.
	 */
	private void checkTextMessages(PmaCfgDataModel dm, PmaCfgDataModel pdm) {
		//If the language has been loaded then show the text changes as a list
		//of changed menu names with the associated previous name.
		Vector [] textChanges = new Vector[pdm.langTags.length];
		for (int i = 0; i < textChanges.length; i++) {
			textChanges[i] = new Vector();
		}
		Enumeration enumList = pdm.menus.elements();
		while (enumList.hasMoreElements()) {
			PmaCfgMenu prevMenu = (PmaCfgMenu)enumList.nextElement();
			if (prevMenu != null) {
				
				PmaCfgMenu menu = PmaCfgMenu.getMenu(prevMenu.getTag(),dm, false);
				if (menu != null) {
					for (int i = 0; i < pdm.langTags.length; i++) {
						//check if this language is loaded
						if (pdm.loadedLanguages[i]) {
							// The name comparison is positional per language index, so both models
							// must use the same language order.
							if (!prevMenu.getName(i).equals(menu.getName(i))) {
								String [] diffText = new String[2];
								diffText[0] = prevMenu.getName(i);
								diffText[1] = menu.getName(i);
								textChanges[i].addElement(diffText);
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < textChanges.length; i++) {
			if (textChanges[i].size() > 0) {
				//write out info
				String currentLanguage = PmaCfgDataModel.getLanguageNameFromTag(pdm.langTags[i]);
				wrapText("\n************* Text Changes for " + currentLanguage + " text *****************.\n", wrapValue);
				for (int j = 0; j < textChanges[i].size(); j++) {
					String [] msgs = (String[])textChanges[i].get(j);
					wrapText("\n[" + currentLanguage +"] Previous Text => " + msgs[0] + "\n", wrapValue);
					wrapText("[" + currentLanguage + "] New Text => " + msgs[1] + "\n", wrapValue);
				}
			}
		}
	}
	
	/**
	 * Check certain conditions to see if the menu should be written to
	 * the report or not.
	 * @param menu menu to check.
	 * @param checkHidden true to check for hidden menus.
	 * @param checkUser true to check for non-user menus.
	 * @param checkEditable true to check for non-editable menus.
	 * @param override true to accept every menu without checking.
	 * @return true if the menu meets all criteria, false otherwise.
	 */
	private boolean checkCriteria(PmaCfgMenu menu, boolean checkHidden, boolean checkUser, boolean checkEditable, boolean override) {
		// With override set, every menu passes, including null. Otherwise a null menu or one
		// without a message at index 0 always fails, and each enabled check can only reject.
		boolean meetsCriteria = true;
		if (override) {
			//be inclusive of all menus
		}
		else {
			//check for specific menu attributes to avoid too much printer focused information
			if (menu != null) {
				if (menu.getMessage(0) == null) {
					meetsCriteria = false;
				}
				if (checkHidden && menu.isDefeated()) {
					meetsCriteria = false;
				}
				if (checkUser && !menu.isUserMenu()) {
					meetsCriteria = false;
				}
				if (checkEditable && !menu.isEditableMenu()) {
					meetsCriteria = false;
				}
			} //end if menu != null
			else {
				meetsCriteria = false;
			}
		}
		return meetsCriteria;
	}
	
	//------------------------------------------------------------
	/**
	 * Writes the text to the report wrapping text at the white space
	 * after a certain column position.
	 * @param text the string to write.
	 * 	@param wrapPosition column position of white space to wrap at.
	 */
	//------------------------------------------------------------
	private void wrapText(String text, int wrapPosition) {
		// Breaks text into lines near wrapPosition. Each line runs up to the first whitespace at
		// or after wrapPosition characters past the line start, and that whitespace character is
		// dropped. Example with wrapPosition 63 and a 100 character text: if index 63 is not
		// whitespace and the next whitespace is at 67, characters 0 to 66 go out as one line, and
		// the rest starts at 68.
		int nextWhiteSpace = wrapPosition;
		int charPos = 0;
		try {
			//start at wrapPosition
			if (text.length() > wrapPosition) {
				// Loops while more than wrapPosition characters remain past charPos. Whatever is
				// left after the loop is written without an added newline.
				while(charPos + wrapPosition < text.length()) {
					if (!Character.isWhitespace(text.charAt(charPos + wrapPosition))) {
						//find the next white space
						for (int i = charPos + wrapPosition + 1; i < text.length(); i++) {
							if (Character.isWhitespace(text.charAt(i))) {
								nextWhiteSpace = i;
								break;
							}
						}
					}
					else {
						//the wrap position is already a white space
						nextWhiteSpace = charPos + wrapPosition;
					}
					//write the line
					dos.writeBytes(text.substring(charPos, nextWhiteSpace) + "\n");
					//set character position to next white space for next 
					//line to be written.
					charPos = nextWhiteSpace + 1;
				}
				dos.writeBytes(text.substring(charPos, text.length()));
			} //end if text length
			else {
				// Text no longer than wrapPosition is written unchanged.
				dos.writeBytes(text);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Writes out the new menus in the vector.  Prints a warning
	 * if a menu was removed.
	 * @param menus vector of menus that are either new or removed
	 * from a configuration. 
	 * @param added true if menu added, false for removed menus.
	 */
	private void writeNewOrDeletedMenus(Vector menus, boolean added, boolean userReport) {
		String tempStr = "";
		if (!added) {
			if (menus.size() > 0) {
				wrapText("\nNote On Removed Menus:\n", wrapValue);
				wrapText("The following menus or options do not appear in the " +
						"new menu system. They have either been removed or the " +
						"menu definition has changed. If the menu definition changed, " +
						"the same menu name in this report may appear to be removed " +
						"and then added somewhere else. This is not an error and " +
						"the printer will handle it correctly.\n", wrapValue);
			}
		}
		for (int i = 0; i < menus.size(); i++) {
			menu = (PmaCfgMenu)menus.elementAt(i);
			// The final argument disables filtering in the change report, so support output
			// includes hidden and non-user menus.
			if (checkCriteria(menu, true, true, false, !userReport)) {
				
				migratedDataModel.setReportInfo("menu", menu.getName());
				tempStr = menu.getName();
				if (added) {
					if (showNewMenus) {
						// Only types 1, 2 and 3 get NEW or removal lines. Other types are passed
						// over silently even after passing the criteria.
						if (menu.Mt == 1 || menu.Mt == 2 || menu.Mt == 3) {
							//add information about this menu and how to get to it
							if (!userReport && menu.isDefeated()) {
								wrapText("\nNEW: Menu \"{" + tempStr + "}\"\n", wrapValue);
							}
							else {
								wrapText("\nNEW: Menu \"" + tempStr + "\"\n", wrapValue);
							}
							if (menu.states.size() >= 1) {
								writeMenuStates(menu, 7);
							}
						}
					}
				}
				else {
					//display warning of removed menu only for these menu types.
					if (menu.Mt == 1 || menu.Mt == 2 || menu.Mt == 3) {
						if (showWarningMsgs) {
							if (!userReport && menu.isDefeated()) {
								wrapText("\nWARNING: Menu \"{" + tempStr + "}\" was removed or the menu definition has changed.\n", wrapValue);
							}
							else {
								wrapText("\nWARNING: Menu \"" + tempStr + "\" was removed or the menu definition has changed.\n", wrapValue);
							}
							if (menu.states.size() >= 1) {
								writeMenuStates(menu, 2);
							}
						}
					}
				}
	
			} //end if check criteria
		}
	}
	
	/**
	 * Generates a report for moved menus in both the previous configuration
	 * and the new migrated configuration.  Any reports written here have
	 * to reference the appropriate data model.
	 * @param userReport true if it is a user report, false otherwise.
	 */
	private void writeMovedMenus(boolean userReport) {
		String tempStr = "";
		Vector movedMenus = new Vector(); 
		
		PmaCfgMenu movedMenu = null;
		
		//write info for both previous model and new data model since the
		//menu tags may create two different names.
		
		for (int i = 0; i < migratedDataModel.menusMoved.size(); i++) {
			movedMenus.addElement(migratedDataModel.menusMoved.elementAt(i));
		}
		
		for (int i = 0; i < previousDataModel.menusMoved.size(); i++) {
			movedMenus.addElement(previousDataModel.menusMoved.elementAt(i));
		}
			
		for (int i = 0; i < movedMenus.size(); i++) {
			try {
			movedMenu = (PmaCfgMenu)movedMenus.elementAt(i);
			if (checkCriteria(movedMenu, true, true, false, !userReport)) {
				
				migratedDataModel.setReportInfo("menu", movedMenu.getName());
				tempStr = movedMenu.getName();
				if (showInfoMsgs) {
							//add information about this menu and how to get to it
							if (!userReport && movedMenu.isDefeated()) {
								wrapText("\nINFO: Menu \"{" + tempStr + "}\" has moved locations.\n", wrapValue);
							}
							else {
								wrapText("\nINFO: Menu \"" + tempStr + "\" has moved locations.\n", wrapValue);
							}
							//get previous menu
							PmaCfgMenu prevMenu = previousDataModel.getMenu(movedMenu.getTag());
							if (prevMenu != null) {
								Vector paths = prevMenu.getPaths();
								if (paths != null) {
									wrapText("Previous location(s).\n", wrapValue);
									for (int j = 0; j < paths.size(); j++) {
										wrapText("This menu was at \"" + paths.elementAt(j) + "\".\n", wrapValue);
									}
								}
							}
							else {
								System.out.println("Missing menu " + movedMenu.getTag()+ " in previous data model.");
							}
							//get the menu in the new model and display that information also for the user
							PmaCfgMenu newMenu = migratedDataModel.getMenu(movedMenu.getTag());
							if (newMenu != null) {
								Vector paths = newMenu.getPaths();
								if (paths != null) {
									wrapText("New location(s).\n", wrapValue);
									for (int j = 0; j < paths.size(); j++) {
										wrapText("This menu is at \"" + paths.elementAt(j) + "\".\n", wrapValue);
									}
								}
							}
							else {
								System.out.println("Missing menu " + movedMenu.getTag()+ " in new data model.");
							}
						
				}
			 }
			}
			catch(Exception e) {
				wrapText("Error occured while generating report for menu => " + (movedMenu != null ? movedMenu.getName() : "") + "\n", wrapValue);
			}
		}
	}

	/**
	 * Writes intervention messages for the menus in the migration table
	 * that were replaced or could not be migrated.
	 */
	private void writePrinterMigratedMenus() {
		PmaCfgMenu oldMenu, newMenu, child;
		String oldMenuName, newMenuName;
		String newValue;
		
		for (int i = 0; i < migratedDataModel.migrationTable.length; i++) {
			oldMenuName = migratedDataModel.migrationTable[i][0].trim();
			newMenuName = migratedDataModel.migrationTable[i][1].trim();
			// get old print menu
			oldMenu = (PmaCfgMenu) previousDataModel.menus.get(oldMenuName);
			// get new print menu
			newMenu = (PmaCfgMenu) migratedDataModel.menus.get(newMenuName);
			if (oldMenu != null && newMenu != null) {
				migratedDataModel.setReportInfo("menu", newMenu.getName());
				if (checkCriteria(newMenu, true, true, false, !userReport)) {
					// A replaced menu takes precedence; the failed-migration message is written
					// only when the menu was not replaced.
					if (newMenu.menuReplaced) {
						wrapText("\nINTERVENTION:\n", wrapValue);
						wrapText("The following menus have changed in value or the menu or option definition has changed. " +
								"Therefore the menu name may be the same but the definition has changed. " +
								"Please review the replacement settings to insure correct operation of your printer.\n\n",  wrapValue);
						wrapText("(Previous Menu)  => " + PmaCfgMenu.getPath(oldMenu, false, userReport) + ".\n", wrapValue);
						wrapText("(Redefined Menu) => " + PmaCfgMenu.getPath(newMenu, false, userReport) + ".\n", wrapValue);
						// For types 1 and 2 the value is a child index shown by child name. Other
						// types print the raw number.
						if (newMenu.Mt == 1 || newMenu.Mt == 2) {
							child = 
								newMenu.getChild(newMenu.getValue(9));
							newValue = child.getName();
						}
						else {
							newValue =	Integer.toString(newMenu.getValue(9));
						}
						if (newValue != null && newValue.length() > 0) {
							wrapText("The value for the redefined menu \"" + newMenu.getName() + "\" " +
									"was set to \"" + newValue + "\"\n", wrapValue);
						}
					}
					else if (newMenu.printerMigrationFailed) {
						wrapText("\nINTERVENTION: " + PmaCfgMenu.getPath(oldMenu, false, userReport) + "\n" +
								"could not be migrated to " + PmaCfgMenu.getPath(newMenu, false, userReport) + ".\n",  wrapValue);
					}
				}
			}
		}
	}

	/**
	 * Checks for menus whose type changed and prints them out.
	 */
	private void writeChangedTypeMenus(Vector menus) {
		for (int i = 0; i < menus.size(); i++) {
			try {
				menu = (PmaCfgMenu) menus.elementAt(i);
				previousMenu = previousDataModel.getMenu(menu.getTag());
				if (menu != null) {
					// In a user report only user menus are listed. The previous menu's type
					// indexes the formal names table.
					if (!userReport || menu.isUserMenu()) {
						wrapText("\nINTERVENTION: " + "Menu \"" + PmaCfgMenu.getPath(menu, isTags(), userReport) +
								"\" type changed from \"\n" + PmaCfgTokens.menuTypeFormalNames[previousMenu.Mt] + "\" to \"" +
								PmaCfgTokens.menuTypeFormalNames[menu.Mt] + "\"\n", wrapValue);
					}
				}
			} catch (Exception e) {
				wrapText("Error occured while generating report for menu => " + menu.getName() + "\n", wrapValue);
			}
		}
	}
	
	/**
	 * Check if this menu has a different name than the previous configuration.
	 * @param menu the menu object to check.
	 */
	private void checkPreviousName(PmaCfgMenu menu) {
		String previousName = "";
		PmaCfgMenu prevMenu = (PmaCfgMenu) previousDataModel.menus.get(menu.getTag());
		if (prevMenu != null) {
			if (!prevMenu.getName().equals(menu.getName())) {
				previousName = prevMenu.getName();
			}
		}
		// An empty previousName means no rename or no previous menu, so nothing is written.
		if (previousName.length() > 0) {
			wrapText("Menu \"" + menu.getName() + "\" was previously named \"" + previousName + "\".\n", wrapValue);
		}
	}

	/**
	 * Writes out the changed alternation menu and submenus that have changed
	 * in some way.
	 * @param parentMenu parent to the current menu.
	 * @param menu the alternation menu to print out.
	 * @param userReport true for user level information, false for support.
	 */
	private void writeAlternationMenu(PmaCfgMenu parentMenu, PmaCfgMenu menu, boolean userReport) {
		String path = "";
		try {
		if (checkCriteria(menu, true, true, true, !userReport)) {
			migratedDataModel.setReportInfo("menu", menu.getName());
			path = getPath(menu, isTags(), userReport);
			boolean writeHeader = false;
			// The header is written only if at least one qualifying child has one of the listed
			// states and info messages are enabled.
			for (int i = 0; i < menu.getMenuIndexCount(); i++) {
				child = (PmaCfgMenu) menu.children.elementAt(i);
				if (checkCriteria(child, true, true, true, !userReport)) {
					int updateState = PmaCfgDataModel.getMenuState(menu,child);
					switch(updateState) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 9:
						if (showInfoMsgs) {
							writeHeader = true;
						}
						break;
					default:
						break;
					} //end switch
				}
			}
			if (writeHeader) {
				wrapText("\nMenu " + path + " has changed as follows:\n", wrapValue);
				checkPreviousName(menu);

				//now write out changes to sub menus
				writeAlternationMsgs(menu, false);
				//get previous state from previous model
				menu = (PmaCfgMenu)previousDataModel.menus.get(menu.getTag());
				if (menu != null) {
					writeAlternationMsgs(menu, true);
				}
			}
		} //end if checkCriteria menu
		}
		catch(Exception e) {
			wrapText("Error occured while generating report for menu => " + menu.getName() + "\n", wrapValue);
		}
	}
	
	/**
	 * Iterates through the children and writes out whether or not
	 * a sub menu has been added or removed.
	 * @param menu parent to use.
	 * @param usingPrevModel true if using previous data model to get menu.
	 */
	private void writeAlternationMsgs(PmaCfgMenu menu, boolean usingPrevModel) {
		String tempStr;
		for (int i = 0; i < menu.getMenuIndexCount(); i++) {
				child = (PmaCfgMenu) menu.children.elementAt(i);
				if (checkCriteria(child, true, true, true, !userReport)) {
					tempStr = isTags() ? child.getTag() : child.getName();
					if (!userReport && child.isDefeated()) {
						tempStr = "{" + tempStr + "}";
					}
					int updateState = PmaCfgDataModel.getMenuState(menu,child);
					// States 3 and 8 count only when read from the previous model. States 1, 7 and
					// 9 count only when read from the new model.
					if (usingPrevModel) {
						//only removals are reported from the previous model
						switch(updateState) {
						case 3:
							if (showWarningMsgs) {
								wrapText("WARNING: Submenu \"" + tempStr + "\" has been removed.\n", wrapValue);
							}
							break;
						case 8:
							if (showWarningMsgs) {
								wrapText("WARNING: Options have been removed from submenu \"" + tempStr + "\".\n", wrapValue);
							}
							break;
						default:
							break;
						} //end switch
					}
					else {
						//only additions are reported from the current model
						switch(updateState) {
						case 1:
							if (showInfoMsgs) {
								wrapText("INFO: Submenu \"" + tempStr + "\" has been added.\n", wrapValue);
							}
							break;
						case 7:
							if (showInfoMsgs) {
								wrapText("INFO: Submenu \"" + tempStr + "\" is a new menu.\n", wrapValue);
							}
							break;
						case 9:
							if (showInfoMsgs) {
								wrapText("INFO: Options have been added to submenu \"" + tempStr + "\".\n", wrapValue);
							}
							break;
						default:
							break;
						} //end switch
					}
				} //end if checkCriteria
		} //end for
	}

	/**
	 * Writes out the changed enumeration menu and submenus that have changed
	 * in some way.
	 * @param parentMenu parent to the current menu.
	 * @param menu the enumeration menu to print out.
	 * @param userReport true for user level information, false for support.
	 */
	private void writeEnumerationMenu(PmaCfgMenu parentMenu, PmaCfgMenu menu, boolean userReport) {
		String path = "";
		try {
		if (checkCriteria(menu, true, true, false, !userReport)) {
			migratedDataModel.setReportInfo("menu", menu.getName());
			path = getPath(menu, isTags(), userReport);
			// check the state of the current menu to determine if options added 
			// or will be removed
			boolean writeHeader = false;
			PmaCfgMenu prevMenu;
			PmaCfgMenu prevParent;
			// The header is triggered by state 9 with added options, by state 11, or by
			// previous-model state 8 with removed options.
			int updateState = PmaCfgDataModel.getMenuState(parentMenu, menu);
			switch(updateState) {
			case 9:
				if (menu.optionsAdded.size() > 0) {	
					writeHeader = true;
				}
				break;
			case 11:
				writeHeader = true;
				break;
			default:
				break;
			}
			//check state in the prevMenu's parent menu to see if the option is to
			//be removed
			prevMenu = (PmaCfgMenu)previousDataModel.menus.get(menu.getTag());
			// The previous-model lookups assume parentMenu is non-null.
			prevParent = (PmaCfgMenu)previousDataModel.menus.get(parentMenu.getTag());
			updateState = PmaCfgDataModel.getMenuState(prevParent, prevMenu);
			switch(updateState) {
			case 8:
				// only write the header if there are removed options to report.
				if (prevMenu.optionsRemoved.size() > 0) {
					writeHeader = true;
				}
                break;
			default:
				break;
			}
			String optionName = "";
			boolean newDefaultMsgShown;
			if (writeHeader) {
				wrapText("\nMenu " + path + " has changed as follows:\n", wrapValue);
				checkPreviousName(menu);
				if (showInfoMsgs) {
					for (int i = 0; i < menu.optionsAdded.size(); i++) {
						optionName = (String) menu.optionsAdded.elementAt(i);
						// Options of a defeated menu are listed only in the change report. A user
						// report also hides options whose child is defeated or has no message.
						if (!userReport || !menu.isDefeated()) {
							// in a user report only show options that are displayed
							if (userReport) {
								if (!displayOption(menu, optionName)) {
									continue;
								}
							}
							wrapText("INFO: Menu option \"" + optionName + "\" has been added.\n", wrapValue);
						}
					}
				}
				//and determine what to delete if anything
				if (showWarningMsgs) {
					for (int i = 0; i < prevMenu.optionsRemoved.size(); i++) {
						optionName = (String) prevMenu.optionsRemoved.elementAt(i);
						if (!userReport || !prevMenu.isDefeated()) {
							if (userReport) {
								if (!displayOption(prevMenu, optionName)) {
									continue;
								}
							}
							wrapText("WARNING: Menu option \"" + optionName + "\" has been removed.\n", wrapValue);
						}
					}
				}
				//write intervention messages since these are new defaults that might not be exactly
				//how the user configured his printer.
				newDefaultMsgShown = false;
				if (showInterventionMsgs) {
					for (int i = 0; i < menu.setToDefaultValue.length; i++) {
						// Before values are resolved as child indices of the previous menu, and
						// after values as child indices of the new menu.
						if (menu.setToDefaultValue[i].before != menu.setToDefaultValue[i].after) {
							//print out the message.
							newDefaultMsgShown = true;
							wrapText("INTERVENTION: Configuration " + " (" + PmaCfgTokens.configurationFormalNames[i] + ")" + 
									" was " + "\"" + prevMenu.getChild(menu.setToDefaultValue[i].before).getName() + "\" and has been set to the " + 
									"new default value of \"" + menu.getChild(menu.setToDefaultValue[i].after).getName() + "\".\n" , wrapValue);
						}
					}
				}
				//write any default change information.
				if (showInfoMsgs) {
					if (!newDefaultMsgShown) {
						if (menu.defaultValueChanged.before != menu.defaultValueChanged.after) {
							wrapText("INFO: Default value has changed from \"" + prevMenu.getChild(menu.defaultValueChanged.before).getName() + 
									"\" to \"" + menu.getChild(menu.defaultValueChanged.after).getName() + "\".\n" , wrapValue);
						}
					}
				}
			}
		} //end if check criteria
		}
		catch(Exception e) {
			wrapText("Error occured while generating report for menu => " + menu.getName() + "\n", wrapValue);
		}
	}
	
	/**
	 * Checks the menu to see if it is one of the hidden already
	 * or not.
	 * @param menu the menu who has the sub menu.
	 * @param optionName name of the sub menu to check for display.
	 * @return true if the displayed, false if the sub menu doesn't exist or is hidden. 
	 */
	private boolean displayOption(PmaCfgMenu menu, String optionName) {
		boolean okToDisplay = false;
		// Matches by display name, so the first non-defeated child with that name and a message at
		// index 0 allows display.
		for (int i = 0; i < menu.getMenuIndexCount(); i++) {
			child = (PmaCfgMenu) menu.children.elementAt(i);
			if (child.getName().equals(optionName)) {
				if (!child.isDefeated()) {
					if (child.getMessage(0) != null) {
						okToDisplay = true;
						break;
					}
				}
			}
		}
		return okToDisplay;
	}
	
	/**
	 * Writes out the menu states for the menu.
	 * @param menu the menu.
	 * @param state the state of this menu.
	 */
	private void writeMenuStates(PmaCfgMenu menu, int state) {
		String tagPath, namePath, path = "";
		//build rest of info
		for (int i = 0; i < menu.states.size(); i++) {
			MenuState ms = (MenuState)menu.states.elementAt(i);
			// Same save_menu filter and top_level_menu trimming as getPath. Here the third
			// buildPath argument is false, and only states equal to the requested state are
			// written.
			tagPath = ms.buildPath(userReport, true, false);
			if (userReport && tagPath.indexOf("save_menu") < 0) {
				//skip this since it doesn't point to the save menu.
				continue;
			}
			if (ms.getMenuState() == state) {
				namePath = ms.buildPath(userReport, false, false);
				if (tagPath.indexOf("top_level_menu") > 0) {
					path = namePath.substring(namePath.indexOf("top_level_menu") + 14, namePath.length());
				}
				else {
					path = namePath;
				}
				// Only states 2 and 7 produce a line. The state 2 line also depends on
				// showWarningMsgs; the state 7 line is always written.
				switch(state) {
				case 2:
					if (showWarningMsgs) {
						wrapText("This menu was removed from \"" + path + "\".\n", wrapValue);
					}
					break;
				case 7:
					wrapText("This menu was added to \"" + path + "\".\n", wrapValue);
					break;
				default:
					break;
				}
			} //end if
		} //end for
	}

	/**
	 * Writes out the changed integer menu that has changed
	 * in some way.
	 * @param parentMenu parent to the current menu.
	 * @param menu the integer menu to print out.
	 * @param userReport true for user level information, false for support.
	 */
	private void writeIntegerMenu(PmaCfgMenu parentMenu, PmaCfgMenu menu, boolean userReport) {
		String path = "";
		try {
		if (checkCriteria(menu, true, true, false, !userReport)) {
			migratedDataModel.setReportInfo("menu", menu.getName());

			int updateState = PmaCfgDataModel.getMenuState(parentMenu, menu);
			// A user report keeps only states 4 and 11. The change report writes every state that
			// reached here.
			if (userReport) {
				//skip these
				switch (updateState) {
				case 4:
				case 11:
					//OK
					break;
				default:
					//skip
					return;
				}
			} //else support view so go on to write all changes

			// Integer menu paths always use names, never tags.
			path = getPath(menu, false, userReport);	
					
			wrapText("\nMenu " + path + " has changed as follows:\n", wrapValue);			
			checkPreviousName(menu);
			
			if (showInterventionMsgs) {
				//print out any default intervened cases
				for (int i = 0; i < menu.intDefaultAboveMax.length; i++) {
					if (menu.intDefaultAboveMax[i].before != menu.intDefaultAboveMax[i].after) {
						//print out the message.
						wrapText("INTERVENTION: Configuration's " + "(" + PmaCfgTokens.configurationFormalNames[i] + ")" + 
								" saved value of " + menu.valueToString(menu.intDefaultAboveMax[i].before) + " has exceeded the new range.\n" +
								"Migrated configuration " + "(" + PmaCfgTokens.configurationFormalNames[i] + ") was set to the " + 
								"new default value of " + menu.valueToString(menu.intDefaultAboveMax[i].after) + "\n" , wrapValue);
					}
					else if (menu.intDefaultBelowMin[i].before != menu.intDefaultBelowMin[i].after) {
						//print out the message.
						wrapText("INTERVENTION: Configuration's " + "(" + PmaCfgTokens.configurationFormalNames[i] + ")" + 
								" saved value of " + menu.valueToString(menu.intDefaultBelowMin[i].before) + " was below the new range.\n" +
								"Migrated configuration " + "(" + PmaCfgTokens.configurationFormalNames[i] + ") was set to the " + 
								"new default value of " + menu.valueToString(menu.intDefaultBelowMin[i].after) + "\n" , wrapValue);
					}
				}
			}

			if (showInfoMsgs) {
				//print information for this menu
				if (menu.defaultValueChanged.before != menu.defaultValueChanged.after){
					wrapText("INFO: Default value has changed from " + menu.valueToString(menu.defaultValueChanged.before) + 
							" to " + menu.valueToString(menu.defaultValueChanged.after) + "\n", wrapValue);
				}
				if (menu.incrementChanged.before != menu.incrementChanged.after){
					wrapText("INFO: Menu increment value has changed from " + menu.valueToString(menu.incrementChanged.before) + 
							" to " + menu.valueToString(menu.incrementChanged.after) + "\n", wrapValue);
				}
			}
			
			if (showWarningMsgs) {
				if (menu.intMinDefaultChanged.before != menu.intMinDefaultChanged.after){
					wrapText("WARNING: Minimum value of the range has changed from " + menu.valueToString(menu.intMinDefaultChanged.before) + 
							" to " + menu.valueToString(menu.intMinDefaultChanged.after) + "\n", wrapValue);
				}
				if (menu.intMaxDefaultChanged.before != menu.intMaxDefaultChanged.after){
					wrapText("WARNING: Maximum value of the range has changed from " + menu.valueToString(menu.intMaxDefaultChanged.before) + 
							" to " + menu.valueToString(menu.intMaxDefaultChanged.after) + "\n", wrapValue);
				}
			}

		} //end if check criteria
		}
		catch(Exception e) {
			wrapText("Error occured while generating report for menu => " + menu.getName() + "\n", wrapValue);
		}
	}	
	
	/**
	 * Closes the report and displays 'Done' to the status then clearing the text.
	 */
	private void closeReport() {
		// Posts the done status first, then after a fixed pause clears it, so the done state stays
		// visible for about three seconds before the clear arrives.
		migratedDataModel.setReportInfo("heading_done", "");
		
		try {
			// The pause blocks the calling thread for 3000 ms. An interrupt only ends the pause
			// early; the clear is still sent.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		migratedDataModel.setReportInfo("clear", "");	
	}

} //end class

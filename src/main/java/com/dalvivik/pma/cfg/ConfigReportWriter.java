package com.dalvivik.pma.cfg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * 
 * This class takes the old list of menu definitions (ConfigModel object) and the
 * current list of menu definitions and outputs a report of the differences.
 */
public class ConfigReportWriter implements ConfigConstants {

	private PmaCfgMenu currentMenu = null;
	private PmaCfgMenu previousCounterpart = null;// previous version of a
													// menu for processing
													// type changes
	private PmaCfgMenu childMenu = null;
	private DataOutputStream out;
	/**
	 * Re-read from the CFGRPT_TAGS system property at construction and on every isTagMode call, so
	 * changes made at run time take effect.
	 */
	private static boolean tagMode = false;

	/**
	 * Static and overwritten from CFGRPT_USER by every new writer, so it is shared by all
	 * instances. It is true unless the property is set to something other than "true".
	 */
	public static boolean userMode = true;


	/** Configuration names. */
	static final String[] profileNames = { "Factory", "1", "2", "3", "4",
			"5", "6", "7", "8" };

	private PmaCfgDataModel newConfig;

	/**
	 * Target width for wrapped report lines. Longer words push a line past it.
	 */
	private int lineWidth = 63;

	/**
	 * Indexed by printerModel. -1 means unknown, and any other value must fall inside this array.
	 */
	private String[] modelNames = { "Dalvivik P5000 Series",
			"IBM 6400 Series", "Dalvivik T4000 Series",
			"Dalvivik T5000 Series", "Dalvivik L1024 Series",
			"Dalvivik L5000 Series", "IBM 4400 Series"};

	/**
	 * These static switches pick which sections and message levels appear. They are shared by all
	 * instances.
	 */
	public static boolean reportNewMenus = false;// new menu list

	public static boolean reportMoved = false;// moved menus
	public static boolean reportRemoved = false;// removed menus
	public static boolean reportInfo = true;// information messages
	public static boolean reportWarnings = true;// warning messages
	public static boolean reportInterventions = true;// interventions messages

	private int depth;// used when processing options under submenus

	private PmaCfgDataModel oldConfig;

	public ConfigReportWriter(DataOutputStream out, PmaCfgDataModel oldConfig,
			PmaCfgDataModel newConfig) {
		this.out = out;

		this.oldConfig = oldConfig;
		this.newConfig = newConfig;
		loadTagProperty();
		loadUserProperty();
	}

	/**
	 * Method to write report
	 */
	public void writeReport() throws java.io.IOException {
		// With no previous model nothing is compared, but finishReport still updates the status.
		if (oldConfig == null) {
			// do nothing
		} else if (!userMode) {
			writeWrapped(
					"CONFIGURATION CHANGE REPORT\n\n",
					lineWidth);

			writeWrapped(
					"Bracketed { } menu names or menu paths indicate\n",
					lineWidth);
			writeWrapped(
					"menus that are made available through feature\n",
					lineWidth);
			writeWrapped(
					"files or through firmware control.\n\n",
					lineWidth);

			if (oldConfig.createDate != null) {
				writeWrapped("Previous Configuration Creation Date - "
						+ oldConfig.createDate.toString() + "\n\n",
						lineWidth);
			} else {
				writeWrapped("Previous Configuration Creation Date - No "
						+ "Date Found\n\n", lineWidth);
			}
			if (newConfig.createDate != null) {
				writeWrapped("New Configuration Creation Date - "
						+ newConfig.createDate.toString() + "\n\n",
						lineWidth);
			} else {
				writeWrapped("New Configuration Creation Date - No "
						+ "Date Found\n\n", lineWidth);
			}
			// -1 is handled here, but any other out-of-range model value throws.
			if (oldConfig.printerModel == -1) {
				writeWrapped("Previous Configuration Printer "
						+ "Model - Unknown Model\n\n", lineWidth);
			} else {
				writeWrapped("Previous Configuration Printer "
						+ "Model - "
						+ modelNames[oldConfig.printerModel]
						+ "\n\n", lineWidth);
			}
			if (newConfig.printerModel == -1) {
				writeWrapped("New Configuration Printer Model - " + "Unknown Model\n\n", lineWidth);
			} else {
				writeWrapped("New Configuration Printer Model - "
						+ modelNames[newConfig.printerModel]
						+ "\n\n", lineWidth);
			}

			writeChanges(false);
		} else { // user try/feedback file
			writeWrapped(
					"CONFIGURATION MIGRATION REPORT\n",
					lineWidth);
			writeWrapped(
					"This report contains information about the menus that "
							+ "have been added, removed, changed in value, changed in "
							+ "selection or are out of a new range.\n",
					lineWidth);
			writeWrapped(
					"Please review this carefully and make any necessary "
							+ "adjustments.\n\n",
					lineWidth);
			writeWrapped("Menu paths are shown as follows:\n", lineWidth);
			writeWrapped(
					"/{Top menu}/{First level down}/{Second level "
							+ "down}/{... Nth level down}/\n",
					lineWidth);

			writeChanges(true);
		}

		finishReport();

	}

	// Used to toggle the tag output.
	public static boolean isTagMode() {
		loadTagProperty();
		return tagMode;
	}

	// Used to control whether the menu names should be shown or menu
	// identificiation tags instead.
	private static void loadTagProperty() {
		String prop = System.getProperty("CFGRPT_TAGS", "false");
		if (prop.equalsIgnoreCase("true")) {
			tagMode = true;
		} else {
			tagMode = false;
		}
	}

	// Used to control whether the report is limited to user menus.
	private static void loadUserProperty() {
		String prop = System.getProperty("CFGRPT_USER", "true");
		if (prop.equalsIgnoreCase("true")) {
			userMode = true;
		} else {
			userMode = false;
		}
	}

	public String getPathString(PmaCfgMenu menuItem, boolean tagsOnly, boolean userMenuOnly) {
		String path = "";
		// Returns "" when the menu has no states or no state passes the user filter. The tagsOnly
		// argument is not read here.
		for (int i = 0; i < menuItem.states.size(); i++) {
			MenuPath mp = (MenuPath) menuItem.states.elementAt(i);
			String shortPath = mp.buildPath(userMenuOnly, true, true);
			// In user mode only paths that pass through save_menu are considered. The others are
			// ignored and leave path unchanged.
			if (!userMenuOnly || shortPath.indexOf("save_menu") >= 0) {
				String text = mp.buildPath(userMenuOnly, false, true);
				if (shortPath.indexOf("top_level_menu") > 0) {
					// 14 is the length of "top_level_menu", so the path keeps only what follows
					// that marker.
					path = text.substring(text.indexOf("top_level_menu") + 14,
							text.length());
				} else {
					path = text;
				}
				// Stop at the first path that is deep enough for the
				// current depth
				StringTokenizer st = new StringTokenizer(path, "/");
				// depth counts levels from the top menu, starting at 1 for top children. A path
				// with n segments qualifies when depth >= n-1. For example, "/a/b/c" has 3 tokens
				// and is accepted at depth 2 or deeper. If no path qualifies, the last matching
				// path is kept.
				if (depth >= st.countTokens() - 1) {
					break;
				}
			}
		} // end path search

		return path;
	}

	/**
	 * Outputs configuration changes.
	 * 
	 * @param userTryout
	 *            Output format, false for verbose diff mode, true for user
	 *            feedback mode
	 */
	void writeChanges(boolean userTryout) throws java.io.IOException {
		Vector summaryList = new Vector();
		int loop = 0;
		int top = 0;
		PmaCfgMenu parent = null;

		String[] topMenuList = newConfig.getRootsList();
		if (userTryout) {
			// User feedback mode walks only the first top menu. Diff mode walks every top menu.
			// The summary sections inside the loop are therefore repeated once per top menu in
			// diff mode.
			loop = 1;
		} else {
			loop = topMenuList.length;
		}

		for (top = 0; top < loop; top++) {
			if( reportNewMenus ) {
				summaryList = newConfig.getMenusByState(7);
				if (summaryList.size() > 0) {
					newConfig.setReportInfo("heading_added", "");
					/* write list of new menus */
					writeWrapped("The following are new menus:\n", lineWidth);
					writeMenuList(summaryList, true, userMode);
				} else {
					writeWrapped("There were no new menus.\n", lineWidth);
				}
			}

			if( reportRemoved ) {
				summaryList = oldConfig.getMenusByState(2);
				if ( summaryList.size() > 0 ) {
					newConfig.setReportInfo("heading_removed", "");
					writeMenuList( summaryList, false, userMode );
				  } else {
					writeWrapped("\n\nThere were no menus that were completely removed.\n", lineWidth);
				  }
			}



			if( reportMoved ) {
				writeMovedMenus(userMode);
			}


			/* Build an inventory tree to search */
			PmaCfgMenu top_menu = PmaCfgDataModel.getMenu(this.newConfig,
					topMenuList[top]);
			PmaCfgNode top_node;
			top_node = new PmaCfgNode(top_menu);
			DefaultTreeModel topTree;
			topTree = new DefaultTreeModel(top_node);
			newConfig.buildTreeModel(topTree, top_node, false);
			PmaCfgNode topNode;
			topNode = (PmaCfgNode) topTree.getRoot();
			Enumeration topCat = topNode.children();
			newConfig.setReportInfo("heading_changed", "");
			// The status heading is set before the walk so that the per-menu "menu" updates appear
			// under it.
			while (topCat.hasMoreElements()) {

				PmaCfgNode iterate = (PmaCfgNode) topCat.nextElement();
				// depth is reset for every top-level child. processChildren then raises and lowers
				// it around each level, so getPathString sees the nesting level of the menu being
				// reported.
				depth = 1;
				// process the top-level child against its parent
				PmaCfgMenu node = (PmaCfgMenu) iterate.getUserObject();
				PmaCfgNode par = (PmaCfgNode) iterate.getParent();
				if (par != null) {
					parent = (PmaCfgMenu) par.getUserObject();
				}

				processMenu(parent, node);

				// processMenu is still called for defeated menus, but it returns early in user
				// mode. This check then also prevents descending into them.
				if (userMode && node.isDefeated()) {
					continue;
				}
				processChildren(iterate);
			}
		}

		// This summary list is fetched but not passed on. writeRedefinedMenus reads the migration
		// table directly.
		summaryList= newConfig.getMenusByState(5);
		if( reportInterventions ) {
			writeRedefinedMenus();
	    }

		// Summary list 10 holds the menus whose type changed. It is reported only outside user
		// mode.
		summaryList = newConfig.getMenusByState(10);
		if( !userMode ) {
			writeTypeChanges( summaryList );
		}

		if (!userMode) {
			newConfig.setReportInfo("heading_text", "");
			writeTextChanges(newConfig, oldConfig);
		}

	}

	/**
	 * This method processes each menu for changes.
	 *
	 */
	private void processMenu(PmaCfgMenu parent, PmaCfgMenu node) {
		// skip a defeated menu in user mode
		if (userMode && node.isDefeated()) {
			return;
		}

		if (node.Mt == 1) {
			if (hasChange(parent, node)) {
				writeSubmenuChanges(parent, node, userMode);
			}
		} else if (node.Mt == 2) {
			if (hasChange(parent, node)) {
				writeOptionChanges(parent, node, userMode);
			}
		} else if ((node.Mt == 3) || (node.Mt == 6)) {
			if (hasChange(parent, node)) {
				writeValueChanges(parent, node, userMode);
			}
		} else if ((node.Mt == 9) || (node.Mt == 8)) {
			if (hasChange(parent, node)) {
				writeOptionChanges(parent, node, userMode);
			}
		}
	}

	/**
	 * This method is used by "recursion" to process all of the children of
	 * parent-child per tree assembled above.
	 * 
	 */
	private void processChildren(PmaCfgNode tree_node) throws IOException {

		PmaCfgMenu parent = null;

		// The increment and decrement must stay paired, including when there are no children, or
		// later siblings would be reported at the wrong depth.
		depth++;
		if (tree_node.getChildCount() > 0) {
			Enumeration childMenu = tree_node.children();
			while (childMenu.hasMoreElements()) {
				PmaCfgNode iterate = (PmaCfgNode) childMenu
						.nextElement();
				if (iterate != null) {
					PmaCfgMenu node = (PmaCfgMenu) iterate
							.getUserObject();
					PmaCfgNode par = (PmaCfgNode) iterate.getParent();
					if (par != null) {
						parent = (PmaCfgMenu) par.getUserObject();
					}

					processMenu(parent, node);
					// Children of a defeated menu are skipped in both modes. Top-level children
					// are skipped only in user mode.
					if (!node.isDefeated()) {
						if (!iterate.isLeaf()) {

							/* process next level of children */
							processChildren(iterate);
						}
					}
				}
			}
		}
		depth--;
	}

	/**
	 * Method to determine if a menu changed at all
	 */
	private boolean hasChange(PmaCfgMenu parent, PmaCfgMenu child) {

		boolean hasPreviousChange = false;
		boolean hasCurrentChange = false;
		PmaCfgMenu previous = null;
		PmaCfgMenu previousParent = null;

		int currentState = PmaCfgDataModel
				.getMenuState(parent, child);
		if (currentState != 0) {
			hasCurrentChange = true;
		}
		previous = (PmaCfgMenu) oldConfig.menus.get(child
				.getTag());
		// parent may be null for a top node with no tree parent, and getTag would then throw.
		previousParent = (PmaCfgMenu) oldConfig.menus.get(parent
				.getTag());
		if (previous != null && previousParent != null) {
			int prevState = PmaCfgDataModel.getMenuState(
					previousParent, previous);
			if (prevState != 0) {
				hasPreviousChange = true;
			}
		}
		// A menu counts as changed if either the new pair or the old pair, looked up by tag, has a
		// nonzero state. This keeps removals that are visible only in the old model.
		return hasPreviousChange || hasCurrentChange;
	}

	/**
	 * Method to write the label changes to the report
	 */
	private void writeTextChanges(PmaCfgDataModel newConfig, PmaCfgDataModel oldConfig) {
		// One list of old/new name pairs is kept per display language of the old configuration.
		// Languages that were not loaded stay empty and produce no section.
		Vector<String[]>[] newPairs = new Vector[oldConfig.langTags.length];
		String[] texts = null;
		for (int j = 0; j < newPairs.length; j++) {
			newPairs[j] = new Vector<String[]>();
		}
		Enumeration e = oldConfig.menus.elements();
		PmaCfgMenu previous = null;
		PmaCfgMenu newItem;
		String tagNumber = "";

		while (e.hasMoreElements()) {
			previous = (PmaCfgMenu) e.nextElement();
			if (previous != null) {
				tagNumber = previous.getTag();
				// Only menus present in both models are compared. Added or removed menus have no
				// text change.
				newItem = PmaCfgMenu.getMenu(
						tagNumber, newConfig, false);
				if (newItem != null) {
					for (int i = 0; i < oldConfig.langTags.length; i++) {
						if (oldConfig.loadedLanguages[i]) {
							if (!previous.getName(i).equals(
									newItem.getName(i))) {
								texts = new String[2];
								texts[0] = previous.getName(i);
								texts[1] = newItem.getName(i);
								newPairs[i].addElement(texts);
								texts = null;
							}
						}
					}
				}
			}
		}
		// Now output the values
		for (int i = 0; i < newPairs.length; i++) {
			if (newPairs[i].size() > 0) {
				String language = PmaCfgDataModel
						.getLanguageNameFromTag(oldConfig.langTags[i]);
				writeWrapped("\n************* Text Changes for "
						+ language + " text *****************.\n",
						lineWidth);
				for (int j = 0; j < newPairs[i].size(); j++) {
					texts = newPairs[i]
							.get(j);
					writeWrapped("\n[" + language + "] Previous Text => "
							+ texts[0] + "\n", lineWidth);
					writeWrapped("[" + language + "] New Text => "
							+ texts[1] + "\n", lineWidth);
				}
			}
		}
	}

	/**
	 * Method to determine if the menuItem should be written out.
	 * 
	 * @param currentMenu
	 *            working object to handle
	 * @param removedOnly
	 *            specifies to leave out defeated menus
	 * @param userMenusOnly
	 *            specifies to only write out menus marked end user
	 * @param condMenus
	 *            specifies to only write out editable menus
	 * @param filterCheck
	 *            specifies to skip all checks and write out the menu
	 * @return boolean indicating if the currentMenu should be written out or not
	 */
	private boolean isReportable(PmaCfgMenu currentMenu, boolean removedOnly,
			boolean userMenusOnly, boolean condMenus, boolean filterCheck) {
		boolean returnVal = true;

		// filterCheck short-circuits every test, including the null check, so callers that pass
		// true may receive a null menu.
		if (filterCheck) {
			return returnVal;
		}

		if (currentMenu != null) {

			// Menus without a first message are never reported unless filterCheck forces them in.
			if (currentMenu.getMessage(0) == null) {
				returnVal = false;
			}

			if (removedOnly && currentMenu.isDefeated()) {
				returnVal = false;
			}
			if (userMenusOnly && !currentMenu.isUserMenu()) {
				returnVal = false;
			}
			if (condMenus && !currentMenu.isEditableMenu()) {
				returnVal = false;
			}

		} else {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Method to write out a line feed at lineWidth characters. The method must
	 * finish on a whole word. Note handling of Tab characters in String could
	 * have issues.
	 * 
	 * @param writeString
	 *            String to be written
	 * @param lineWidth
	 *            line width
	 */
	private void writeWrapped(String writeString, int lineWidth) {
		int startPosition = 0;
		int endPosition = lineWidth;
		try {
			if (writeString.length() > lineWidth) {
				// The loop runs while more than lineWidth characters remain from startPosition.
				// The last segment, which may be shorter, is written after the loop.
				while (startPosition + lineWidth < writeString.length()) {
					if (!Character.isWhitespace(writeString.charAt(startPosition
							+ lineWidth))) {
						// Extend to the next whitespace character
						for (int j = startPosition + lineWidth + 1; j < writeString
								.length(); j++) {
							if (Character.isWhitespace(writeString
									.charAt(j))) {
								endPosition = j;
								break;
							}
						}

					} else {
						endPosition = startPosition + lineWidth;
					}

					// writeBytes keeps only the low byte of each char, so text outside Latin-1 is
					// written garbled.
					out.writeBytes(writeString.substring(startPosition,
							endPosition)
							+ "\n");
					// This skips the whitespace character that ended the line, so it is dropped
					// from the output rather than starting the next line. For example, with width
					// 63 and a space at index 63, line one is characters 0-62 and line two starts
					// at index 64.
					startPosition = endPosition + 1;

				}
				// write the last line that may not need to be chopped...
				out.writeBytes(writeString.substring(startPosition,
						writeString.length()));
			} else {
				out.writeBytes(writeString);
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	/**
	 * Method to write the list of added or removed menus.
	 * 
	 * @param summaryList
	 *            Vector the list of menus to report
	 * @param added
	 *            boolean flag to indicate new or removedItem. True - indicates added
	 *            menus, false - indicates removedItem menus
	 * @param userMenuOnly
	 *            boolean flag to indicate that only user menu are in list
	 */
	private void writeMenuList(Vector summaryList, boolean added,
			boolean userMenuOnly) {
		String name = "";

		if (!added) {
			if (summaryList.size() > 0) {
				writeWrapped("\nNote On Removed Menus:\n", lineWidth);
				writeWrapped(
						"The following menus or options do not appear in "
								+ "the new menu system. They have either been removed or the menu definition has changed. "
								+ "If the menu definition changed, the same menu name in this report may appear to be "
								+ "removed and then added somewhere else. "
								+ "This is not an error and the printer will handle it correctly.\n",
						lineWidth);
			}
		}

		for (int i = 0; i < summaryList.size(); i++) {
			currentMenu = (PmaCfgMenu) summaryList.elementAt(i);

			if (isReportable(currentMenu, true, true, false,
					!userMenuOnly)) {
				newConfig.setReportInfo("menu", currentMenu.getName());
				name = currentMenu.getName();

				if (added) {
					if (reportNewMenus) {
						if (currentMenu.Mt == 1
								|| currentMenu.Mt == 2
								|| currentMenu.Mt == 3) {

							String message = "";
							if (!userMenuOnly && currentMenu.isDefeated()) {
								message += "\nNEW: " + "Menu \"{" + name + "}\"";
							} else {
								message += "\nNEW: " + "Menu \"" + name + "\"";
							}
							message += "\n";
							writeWrapped(message, lineWidth);
							if (currentMenu.states.size() >= 1) {
								writeStateChanges(currentMenu, 7);
							}
						}
					}
				} else {
					if (currentMenu.Mt == 1
							|| currentMenu.Mt == 2
							|| currentMenu.Mt == 3) {
						if( reportWarnings) {
						if (!userMenuOnly && currentMenu.isDefeated()) {
							writeWrapped("\nWARNING: " + "Menu \"{" + name + "}"
									+ "\" was removed or the menu definition "
									+ "has changed.\n", lineWidth);
						} else {
							writeWrapped("\nWARNING: " + "Menu \"" + name + "\" was "
									+ "removed or the menu definition has " + "changed.\n",
									lineWidth);
						}
						if (currentMenu.states.size() >= 1) {
							writeStateChanges(currentMenu, 2);
						}
					  }
					}
				}
			}
		}
	}


	/**
	 * Method to write the list of menus that have moved locations.
	 * 
	 * @param userMenuOnly
	 *            boolean flag to indicate that only user menu are in list
	 */
	private void writeMovedMenus(boolean userMenuOnly) {
		Vector changes = new Vector();
		String name = "";

		// Moves are recorded in both models' pending lists. A menu listed in both is reported
		// twice.
		for (int i = 0; i < newConfig.menusMoved.size(); i++) {
			changes.addElement(newConfig.menusMoved.elementAt(i));
		}
		for (int i = 0; i < oldConfig.menusMoved.size(); i++) {
			changes.addElement(oldConfig.menusMoved.elementAt(i));
		}

		for (int i = 0; i < changes.size(); i++) {

			PmaCfgMenu menu = null;
			try {

				menu = (PmaCfgMenu) changes.elementAt(i);

				if (isReportable(menu, true, true, false,
						!userMenuOnly)) {
					newConfig.setReportInfo("menu", menu.getName());
					name = menu.getName();

					if( reportInfo ) {
						if (!userMenuOnly && menu.isDefeated()) {
							writeWrapped("\nINFO: " + "Menu \"{" + name + "}"
									+ "\" has moved locations.\n", lineWidth);
						} else {
							writeWrapped("\nINFO: " + "Menu \"" + name + "\" has moved locations.\n",
									lineWidth);
						}

						// Previous and new locations are looked up by tag. A missing tag is logged
						// to the console instead of the report.
						PmaCfgMenu prev = oldConfig.getMenu(menu.getTag());
						if (prev != null) {
							Vector<String> paths = prev.getPaths();
							if( paths != null) {
								writeWrapped("Previous location(s).\n", lineWidth);
								for(int x=0;x<paths.size();x++) {
									writeWrapped("This menu was at \"" + paths.elementAt(x)+"\"" + ".\n", lineWidth);
								}
							}
						} else {
							System.out.println( "Missing menu " + menu.getTag() + " " +
									"in previous data model.");
						}

						PmaCfgMenu pmaCfgMenu = newConfig.getMenu(menu.getTag());
						if (pmaCfgMenu != null) {
							Vector<String> paths = pmaCfgMenu.getPaths();
							if( paths != null) {
								writeWrapped("New location(s).\n", lineWidth);
								for(int x=0;x<paths.size();x++) {
									writeWrapped("This menu is at \"" + paths.elementAt(x)+"\"" + ".\n", lineWidth);
								}
							}
						} else {
							System.out.println( "Missing menu " + menu.getTag() + " " +
									"in new data model.");
						}
					}
				}
			}  catch (Exception ex) {
				// if an exception occurs while writing a menu to the report, then
				// catch exception and inform user of issue and continue with the
				// next menu.
				writeWrapped("Error occured while generating report for menu => " +
							 (menu != null ? menu.getName() : "") + "\n", lineWidth);
			}


		}
	}


	/**
	 * Method to  build the list of redefinedItem  menus.
	 */
	private void writeRedefinedMenus() {
		String message = "";
		String oldMigrateTag = "";
		String newMigrateTag = "";

		PmaCfgMenu oldItem = null;
		PmaCfgMenu newItem = null;

		for (int i = 0; i < newConfig.migrationTable.length; i++) {

			// Each migration row is an old tag followed by a new tag. Both are trimmed before
			// lookup, and the row is skipped unless both models hold the tag.
			oldMigrateTag = newConfig.migrationTable[i][0].trim();
			newMigrateTag = newConfig.migrationTable[i][1].trim();

			oldItem = (PmaCfgMenu) oldConfig.menus.get(oldMigrateTag);
			newItem = (PmaCfgMenu) newConfig.menus.get(newMigrateTag);


			if (oldItem != null && newItem != null) {
				newConfig.setReportInfo("menu", newItem.getName());
				if (isReportable(newItem, true, true, false, !userMode)) {
					if (newItem.menuReplaced) {
						// output Replacement Text
						message = "\nINTERVENTION:\n";
						writeWrapped(message, lineWidth);

						message = "The following menus have changed in value or the menu or option definition has changed. "
								+ "Therefore the menu name may be the same but the definition has changed. Please "
								+ "review the replacement settings to insure correct operation of your printer.\n\n";
						writeWrapped(message, lineWidth);

						message = "(Previous Menu)  => "
								+ PmaCfgMenu.getPath(oldItem, false,
										userMode) + ".\n";
						writeWrapped(message, lineWidth);

						message = "(Redefined Menu) => "
								+ PmaCfgMenu.getPath(newItem, false,
										userMode) + ".\n";
						writeWrapped(message, lineWidth);

						String valueString;
						if (newItem.Mt == 1
								|| newItem.Mt == 2) {
							// For submenu and option types, value 9 is an index into the children,
							// so the child's name is shown. Other types show the number itself.
							int index = newItem
									.getValue(9);
							valueString = newItem.getChild(index)
									.getName();
						} else {
							valueString = Integer
									.toString(newItem
											.getValue(9));
						}

						if (valueString != null && valueString.length() > 0) {
							message = "The value for the redefined menu \""
									+ newItem.getName() + "\" "
									+ "was set to " + "\"" + valueString + "\"\n";
							writeWrapped(message, lineWidth);
						}
					} else if (newItem.printerMigrationFailed) {
						message = "\nINTERVENTION: "
								+ PmaCfgMenu.getPath(oldItem, false,
										userMode)
								+ "\ncould not be migrated to "
								+ PmaCfgMenu.getPath(newItem, false,
										userMode) + ".\n";
						writeWrapped(message, lineWidth);
					}
				}
			}
		}
	}


	/**
	 * Method to write the menus whose type has changed.
	 * 
	 * @param summaryList
	 */
	private void writeTypeChanges(Vector summaryList) {
		String message = "";

		for (int i = 0; i < summaryList.size(); i++) {
			try {
				currentMenu = (PmaCfgMenu) summaryList.elementAt(i);
				// previousCounterpart may be null. The TYPE_NAMES lookup then throws and the entry
				// falls into the error message.
				previousCounterpart = oldConfig.getMenu(currentMenu.getTag());

				if (currentMenu == null) {
					continue;
				}

				if (!userMode || currentMenu.isUserMenu()) {
					// message is reset after each write, so each entry is written on its own.
					message += "\nINTERVENTION: " + "Menu \""
							+ PmaCfgMenu.getPath(currentMenu, isTagMode(), userMode) + "\" type changed from \"\n"
							+ ITEM_TYPE_NAMES[previousCounterpart.Mt] + "\" to " + "\""
							+ ITEM_TYPE_NAMES[currentMenu.Mt] + "\"" + "\n";
					writeWrapped(message, lineWidth);
					message = "";
				}
			} catch (Exception ex) {
				// if an exception occurs while writing a menu to the report, then
				// catch exception and inform user of issue and continue with the
				// next menu.
				writeWrapped("Error occured while generating report for menu => " +
							 currentMenu.getName() + "\n", lineWidth);
			}
		}
	}

	/**
	 * Method to write out the name of the previous version of the menu if there
	 * is one...
	 */
	private void writePreviousName(PmaCfgMenu newItem) {
		PmaCfgMenu previousItem = null;
		String previousText = "";
		String message = null;

		previousItem = (PmaCfgMenu) oldConfig.menus.get(newItem
				.getTag());
		if (previousItem != null) {
			if (!previousItem.getName().equals(newItem.getName())) {
				previousText = previousItem.getName();
			}
		}

		if (previousText.length() > 0) {
			message = "Menu " + "\"" + newItem.getName() + "\"" + " was previously named "
					+ "\"" + previousText + "\"" + ".\n";
			writeWrapped(message, lineWidth);
			message = "";
			previousText = "";
		}
	}

	/**
	 * Method to build the submenu changes part of the report.
	 * 
	 */
	private void writeSubmenuChanges(PmaCfgMenu previous, PmaCfgMenu newItem,
			boolean userOption) {
		String message = "";
		int currentState = 0;

		try {
			if (isReportable(newItem, true, true, true, !userOption)) {
				newConfig.setReportInfo("menu", newItem.getName());
				String pathString = getPathString(newItem, isTagMode(), userOption);
				boolean hasChanges = false;
				for (int j = 0; j < newItem.getMenuIndexCount(); j++) {
					childMenu = (PmaCfgMenu) newItem.children.elementAt(j);
					if (isReportable(childMenu, true, true, true, !userOption)) {
						currentState = PmaCfgDataModel.getMenuState(
								newItem, childMenu);

						// Only these states mark the submenu as changed, and only when info
						// messages are on. Removal states 3 and 8 are printed only after one of
						// them has already set hasChanges.
						switch (currentState) {
						case 1:
						case 3:
						case 5:
						case 7:
						case 8:
						case 9: {
							if( reportInfo ) {
								hasChanges = true;
							}
							break;
						}
						}
					}
				} // Going through new list of submenus
				if (hasChanges) {
					message += "\nMenu " + pathString + " has changed as follows:\n";
					writeWrapped(message, lineWidth);
					message = "";

					writePreviousName(newItem);

					// Additions are read from the new menu's children, then removals from the old
					// menu's children. The same state codes carry different meanings in the two
					// calls.
					writeChildChanges(newItem, false);// report additions in the new menu

					// newItem is reassigned here, so the error message in the catch below refers
					// to the old menu from this point on.
					newItem = (PmaCfgMenu) oldConfig.menus.get(newItem.getTag()); // get "old"

					if (newItem != null) {
						writeChildChanges(newItem, true);// report removals from the old menu
					}
				}
			}
		}  catch (Exception ex) {
			// if an exception occurs while writing a menu to the report, then
			// catch exception and inform user of issue and continue with the
			// next menu.
			writeWrapped("Error occured while generating report for menu => " +
						 newItem.getName() + "\n", lineWidth);
		}
	}

	/**
	 * Method to build the submenu changes part of the report.
	 * 
	 */
	private void writeChildChanges(PmaCfgMenu newItem,
			boolean removedItem) {
		String message = "";
		int currentState = 0;

		for (int j = 0; j < newItem.getMenuIndexCount(); j++) {
			childMenu = (PmaCfgMenu) newItem.children.elementAt(j);
			if (isReportable(childMenu, true, true, true, !userMode)) {
				String name = "";
				if (isTagMode()) {
					name = childMenu.getTag();
				} else {
					name = childMenu.getName();
				}
				if (!userMode && childMenu.isDefeated()) {
					name = "{" + name + "}";
				}

				currentState = PmaCfgDataModel.getMenuState(newItem, childMenu);
				if (removedItem) {
					switch (currentState) {

					case 3: {
						if( reportWarnings ) {
							message += "WARNING: " + "Submenu " + "\"" + name + "\""
								+ " has been removed.\n";
							writeWrapped(message, lineWidth);
							message = ""; }
						break;
					}
					case 8: {
						if( reportWarnings ) {
							message += "WARNING: " + "Options have been removed from "
								+ "submenu " + "\"" + name + "\"" + ".\n";
							writeWrapped(message, lineWidth);
							message = ""; }
						break;
					}
					}
				} else {
					switch (currentState) {
					case 1: {
						if( reportInfo ) {
							message += "INFO: " + "Submenu " + "\"" + name + "\"" + " has been added.\n";
							writeWrapped(message, lineWidth);
							message = ""; }
						break;
					}
					case 3: {
						break;
					}
					case 9: {
						if( reportInfo ) {
							message += "INFO: " + "Options have been added to submenu " + "\"" + name
								+ "\"" + ".\n";
							writeWrapped(message, lineWidth);
							message = ""; }
						break;
					}
					case 7: {
						if( reportInfo ) {
							message += "INFO: " + "Submenu " + "\"" + name + "\"" + " is a new menu.\n";
							writeWrapped(message, lineWidth);
							message = ""; }
						break;
					}
					case 8: {
						break;
					}
					}

				}
			}

		} // Going through new list of submenus
	}

	/**
	 * Method to build the option changes part of the report.
	 * 
	 */
	private void writeOptionChanges(PmaCfgMenu previous, PmaCfgMenu newItem,
			boolean userOption) {
		String message = "";
		String additionMessage = null;
		String removalMessage = null;
		String name = "";
		int currentState = 0;
		String valueMessage = null;

		try {
			if (isReportable(newItem, true, true, false, !userOption)) {
				newConfig.setReportInfo("menu", newItem.getName());
				String pathString = getPathString(newItem, isTagMode(), userOption);

				boolean hasChanges = false;
				currentState = PmaCfgDataModel.getMenuState(previous, newItem);
				switch (currentState) {
				case 9: {
					if (newItem.optionsAdded.size() > 0) {
						hasChanges = true;
					}
					break;
				}
				case 11: {
					hasChanges = true;
					break;
				}
				}
				// The old parent and the old menu are both looked up by tag. If either is missing,
				// previous.optionsRemoved throws, and the menu is reported as an error.
				PmaCfgMenu prevParent = (PmaCfgMenu) oldConfig.menus
						.get(previous.getTag());
				previous = (PmaCfgMenu) oldConfig.menus.get(newItem
						.getTag());
				currentState = PmaCfgDataModel.getMenuState(prevParent, previous);
				switch (currentState) {
				case 8: {
					if (previous.optionsRemoved.size() > 0) {
						hasChanges = true;
					}
					break;
				}
				}
				valueMessage = "";

				if (hasChanges) {
					message += "\nMenu " + pathString + " has changed as follows:\n";
					writeWrapped(message, lineWidth);
					message = "";

					writePreviousName(newItem);

					if( reportInfo ) {
						for (int j = 0; j < newItem.optionsAdded.size(); j++) {
							name = (String) newItem.optionsAdded.elementAt(j);

							if (!(userOption && newItem.isDefeated())) {
								// In user mode an added option is shown only if it exists as a
								// visible child with a first message.
								if (!userOption || containsOption(newItem, name)) {
									additionMessage = "INFO: " + "Menu option " + "\"" + name + "\""
											+ " has been added.\n";
									writeWrapped(additionMessage, lineWidth);
								}
							}
							name = "";
						}
					}
					if( reportWarnings ) {
						for (int j = 0; j < previous.optionsRemoved.size(); j++) {
							name = (String) previous.optionsRemoved.elementAt(j);
							if (!(userOption && previous.isDefeated())) {
								if (!userOption || containsOption(previous, name)) {
									removalMessage = "WARNING: " + "Menu option " + "\"" + name + "\""
											+ " has been removed.\n";
									writeWrapped(removalMessage, lineWidth);
								}
							}

							name = "";
						}
					}
					boolean hasIntervention = false;
					if( reportInterventions ) {
						// One entry per configuration level, indexed the same way as LEVEL_NAMES.
						// A level counts only when old and new values differ.
						for (int i = 0; i < newItem.setToDefaultValue.length; i++) {
							if (newItem.setToDefaultValue[i].before != newItem.setToDefaultValue[i].after) {
								hasIntervention = true;
								// The old value indexes the old menu's children and the new value
								// indexes the new menu's children, because option lists may
								// differ.
								message = "INTERVENTION: " + "Configuration " + " (" + CONFIG_SLOT_NAMES[i] + ")"
										+ " was " + "\""
										+ previous.getChild(newItem.setToDefaultValue[i].before).getName() + "\""
										+ " and has been set to the new default value of " + "\""
										+ newItem.getChild(newItem.setToDefaultValue[i].after).getName()
										+ "\"" + ".\n";
								writeWrapped(message, lineWidth);
								message = "";
							}
						}
					}

					if( reportInfo ) {
						// The default-change note is suppressed when any level was reset, so the
						// same change is not shown twice.
						if( !hasIntervention ) {
							valueMessage = "";
							if (newItem.defaultValueChanged.before != newItem.defaultValueChanged.after) {
								valueMessage = "INFO: " + "Default value has changed from \""
										+ previous.getChild(newItem.defaultValueChanged.before).getName()
										+ "\"" + " to " + "\""
										+ newItem.getChild(newItem.defaultValueChanged.after).getName() + "\""
										+ ".\n";
								writeWrapped(valueMessage, lineWidth);
							}
						}

						valueMessage = null;
					}
				}
			}
		} catch (Exception ex) {
				// if an exception occurs while writing a menu to the report, then
				// catch exception and inform user of issue and continue with the
				// next menu.
				writeWrapped("Error occured while generating report for menu => " +
							 newItem.getName() + "\n", lineWidth);
		}
	}

	/**
	 * Tests whether the menu has a visible, displayable option with the given
	 * name.
	 * 
	 * @param mi
	 *            menu
	 * @param name
	 *            option name
	 * @return true if such an option exists, false otherwise
	 */
	private boolean containsOption(PmaCfgMenu mi, String name) {
		boolean returnVal = false;
		for (int i = 0; i < mi.getMenuIndexCount(); i++) {
			// The shared childMenu field is overwritten here, so callers that iterate over
			// childMenu must not call this in between.
			childMenu = (PmaCfgMenu) mi.children.elementAt(i);
			if (childMenu.getName().equals(name)) {
				if (!childMenu.isDefeated()) {
					if (childMenu.getMessage(0) != null) {
						returnVal = true;
						break;
					}
				}
			}
		}
		return returnVal;

	}

	/**
	 * Method to build the state changes for menus and submenus being removed or
	 * added.
	 * 
	 */
	private void writeStateChanges(PmaCfgMenu newItem, int state) {
		String text = "";
		String additionMessage = null;
		String removalMessage = null;
		String message = "";

		for (int j = 0; j < newItem.states.size(); j++) {
			MenuPath mp = (MenuPath) newItem.states.elementAt(j);
			String temp = mp.buildPath(userMode, true, false);
			if (!userMode || temp.indexOf("save_menu") >= 0) {
				// Only paths whose depth equals the requested state are printed, so 7 lists
				// additions and 2 lists removals.
				if (mp.getDepth() == state) {
					message = mp.buildPath(userMode, false, false);
					// The same marker-stripping as in getPathString. 14 is the length of
					// "top_level_menu".
					if (temp.indexOf("top_level_menu") > 0) {
						text = message.substring(message
								.indexOf("top_level_menu") + 14,
								message.length());
					} else {
						text = message;
					}
					switch (state) {
					case 7: // added
						additionMessage = "This menu was added to " + "\"" + text + "\""
								+ ".\n";
						writeWrapped(additionMessage, lineWidth);
						additionMessage = null;
						break;
					case 2: // removed
						if( reportWarnings ) {
							removalMessage = "This menu was removed from " + "\"" + text + "\""
								+ ".\n";
							writeWrapped(removalMessage, lineWidth);
							removalMessage = null; }
						break;
					}
				}
			}
		}
	}

	/**
	 * This method actually outputs the changes if there are any.
	 * 
	 */
	private void writeValueChanges(PmaCfgMenu previous, PmaCfgMenu newItem,
			boolean userOption) {
		String message = "";
		String pathString = "";
		String valueMessage = null;
		int currentState = 0;

		try {
			if (isReportable(newItem, true, true, false, !userOption)) {
				newConfig.setReportInfo("menu", newItem.getName());
				currentState = PmaCfgDataModel.getMenuState(previous, newItem);
				// In user mode only states 4 and 11 are reported. Outside user mode every menu
				// that reaches here is reported.
				if (!userOption || currentState == 4
						|| currentState == 11) {
					pathString = getPathString(newItem, false, userOption);
					message = "\nMenu " + pathString + " has changed as follows:\n";
					writeWrapped(message, lineWidth);
					message = "";

					writePreviousName(newItem);

					if( reportInterventions ) {
						// Above-max takes precedence: for each level, below-min is checked only
						// when above-max is unchanged.
						for (int i = 0; i < newItem.intDefaultAboveMax.length; i++) {
							if (newItem.intDefaultAboveMax[i].before != newItem.intDefaultAboveMax[i].after) {
								message = "INTERVENTION: " + "Configuration's" + " ("
										+ CONFIG_SLOT_NAMES[i] + ")" + " saved" + " value of "
										+ newItem.valueToString(newItem.intDefaultAboveMax[i].before)
										+ " has exceeded the new range." + "\n"
										+ "Migrated configuration" + " (" + CONFIG_SLOT_NAMES[i] + ")"
										+ " was set to the new default value of "
										+ newItem.valueToString(newItem.intDefaultAboveMax[i].after)
										+ "\n";
								writeWrapped(message, lineWidth);
								message = "";
							} else if (newItem.intDefaultBelowMin[i].before != newItem.intDefaultBelowMin[i].after) {
								message = "INTERVENTION: " + "Configuration's" + " ("
										+ CONFIG_SLOT_NAMES[i] + ")" + " saved" + " value of "
										+ newItem.valueToString(newItem.intDefaultBelowMin[i].before)
										+ " was below the new range." + "\n" + "Migrated configuration"
										+ " (" + CONFIG_SLOT_NAMES[i] + ")"
										+ " was set to the new default value of "
										+ newItem.valueToString(newItem.intDefaultBelowMin[i].after)
										+ "\n";
								writeWrapped(message, lineWidth);
								message = "";
							}
						}
					}
					if( reportInfo ) {
						if (newItem.defaultValueChanged.before != newItem.defaultValueChanged.after) {
							valueMessage = "INFO: " + "Default value has changed from "
									+ newItem.valueToString(newItem.defaultValueChanged.before)
									+ " to "
									+ newItem.valueToString(newItem.defaultValueChanged.after) + "\n";
							writeWrapped(valueMessage, lineWidth);
						}

						if (newItem.incrementChanged.before != newItem.incrementChanged.after) {
							valueMessage = "INFO: " + "Menu increment value has changed from "
									+ newItem.valueToString(newItem.incrementChanged.before)
									+ " to "
									+ newItem.valueToString(newItem.incrementChanged.after) + "\n";
							writeWrapped(valueMessage, lineWidth);
						}
					}

					if( reportWarnings ) {
						if (newItem.intMinDefaultChanged.before != newItem.intMinDefaultChanged.after) {
							valueMessage = "WARNING: " + "Minimum value of the range has changed from "
									+ newItem.valueToString(newItem.intMinDefaultChanged.before)
									+ " to "
									+ newItem.valueToString(newItem.intMinDefaultChanged.after) + "\n";
							writeWrapped(valueMessage, lineWidth);
						}

						if (newItem.intMaxDefaultChanged.before != newItem.intMaxDefaultChanged.after) {
							valueMessage = "WARNING: " + "Maximum value of the range has changed from "
									+ newItem.valueToString(newItem.intMaxDefaultChanged.before)
									+ " to "
									+ newItem.valueToString(newItem.intMaxDefaultChanged.after) + "\n";
							writeWrapped(valueMessage, lineWidth);
						}
					}
				}
			}
		} catch (Exception ex) {
			// if an exception occurs while writing a menu to the report, then
			// catch exception and inform user of issue and continue with the
			// next menu.
			writeWrapped("Error occured while generating report for menu => " +
						 newItem.getName() + "\n", lineWidth);
	    }
	}

	/*
	 * Signals the end of the report and clears the status after a short pause.
	 */
	private void finishReport() {
		newConfig.setReportInfo("heading_done", "");

		try {
			// The done heading stays visible for three seconds before the status is cleared. This
			// blocks the calling thread.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		newConfig.setReportInfo("clear", "");
	}
}

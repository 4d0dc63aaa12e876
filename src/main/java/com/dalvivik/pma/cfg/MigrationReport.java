/*
 * Writes a plain-text report of how a printer menu configuration changed between an old and a new
 * PrinterConfig, wrapped to a fixed width onto a DataOutputStream. writeReport picks a detailed
 * header or a user-facing header from the static userMode flag. writeChanges then builds a Swing
 * tree model of the new configuration under each chosen top-level tag and walks it depth first,
 * passing each node to reportMenuChange, which picks a writer by menu type. Static show flags and
 * system properties decide which message categories appear. Instance fields such as depth and
 * currentMenu are scratch state shared between the walk and the writers, and progress is pushed to
 * the new configuration through setReportInfo, ending with a done notice and a clear.
 */
package com.dalvivik.pma.cfg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

public class MigrationReport implements ConfigConstants {

	/**
	 * Scratch fields. currentMenu is the menu being written by the list writers and is also the
	 * menu their error messages name, previousMenu is its old-configuration counterpart in
	 * writeTypeChanges, and childMenu is the loop variable of child scans. Because they are
	 * fields, each holds whatever the last writer left in it.
	 */
	private PmaCfgMenu currentMenu = null;
	private PmaCfgMenu previousMenu = null;
	private PmaCfgMenu childMenu = null;
 
	/**
	 * Every report line goes through writeWrapped onto this stream.
	 */
	private DataOutputStream out;
	/**
	 * Static, so one value is shared by all instances; it is refreshed from the CFGRPT_TAGS system
	 * property by the constructor and by every isTagMode call.
	 */
	private static boolean tagMode = false;
	/**
	 * Public and static: loaded from CFGRPT_USER in the constructor, but other code can set it
	 * afterwards, and the writers read it, so changing it mid-report changes which menus are
	 * filtered. True gives the short migration report; false gives the detailed change report,
	 * with braces around defeated menus.
	 */
	public static boolean userMode = true;
	final static String[] profileNames = {"Factory", "1", "2", "3", "4", "5", "6", "7", "8"};
	private PrinterConfig newConfig;
	/**
	 * Column width passed to every writeWrapped call.
	 */
	private int lineWidth = 63;
	/**
	 * Indexed directly by PrinterConfig.printerModel in writeReport; -1 is handled separately, so
	 * any other value must lie in 0..6 to index these seven entries.
	 */
	private String [] printerModels = {
		"Dalvivik P5000 Series",
		"IBM 6400 Series",
		"Dalvivik T4000 Series",
		"Dalvivik T5000 Series",
		"Dalvivik L1024 Series",
		"Dalvivik L5000 Series",
		"IBM 4400 Series"
	};
	private PrinterConfig oldConfig;
	/**
	 * showNewMenus, showRemoved and showMoved add whole sections in writeChanges, while showInfo,
	 * showWarnings and showInterventions gate the INFO, WARNING and INTERVENTION lines inside the
	 * writers. showInfo also gates change detection in writeChildChanges, so with it off that
	 * writer prints nothing.
	 */
	public static boolean showNewMenus = false;
 	public static boolean showMoved = false;
	public static boolean showRemoved = false;
	public static boolean showInfo = true;
	public static boolean showWarnings = true;
	public static boolean showInterventions = true;

	/**
	 * Current tree level during the walk: writeChanges sets it to 1 for each top-level child, and
	 * reportChildren raises it on entry and lowers it on exit, so getMenuPath can pick the path
	 * that matches the node being reported.
	 */
	private int depth;

	/**
	 * Reloads both static mode flags from system properties, so a new report picks up property
	 * changes made since the last one and overrides any earlier direct assignment to userMode.
	 */
	public MigrationReport(DataOutputStream out, PrinterConfig oldConfig, PrinterConfig newConfig) {
		this.out = out;
		this.oldConfig = oldConfig;
		this.newConfig = newConfig;
		loadTagProperty();
		loadUserProperty();
	} // end of constructor

	/**
	 * With no old configuration nothing is compared and only finishReport runs. Otherwise the
	 * header depends on userMode, and writeChanges runs in compare mode exactly in the user-mode
	 * case; newConfig must be non-null whenever oldConfig is.
	 */
	public void writeReport() throws IOException {
		if (oldConfig != null) {
			if (!userMode) {
				writeWrapped("CONFIGURATION CHANGE REPORT\n\n", lineWidth);
				writeWrapped("Bracketed { } menu names or menu paths indicate\n",
					lineWidth);
				writeWrapped("menus that are made available through feature\n",
					lineWidth);
				writeWrapped("files or through firmware control.\n\n", lineWidth);
				// Missing creation dates print a fixed placeholder instead of failing.
				if (oldConfig.createDate != null)
					writeWrapped("Previous Configuration Creation Date - "
							 + oldConfig.createDate.toString() + "\n\n", lineWidth);
				else
					writeWrapped("Previous Configuration Creation Date - No Date Found\n\n",
						lineWidth);
				if (newConfig.createDate != null)
					writeWrapped("New Configuration Creation Date - "
						+ newConfig.createDate.toString() + "\n\n", lineWidth);
				else
					writeWrapped("New Configuration Creation Date - No Date Found\n\n"
						, lineWidth);

				// -1 marks an unknown model; any other value indexes printerModels.
				if (oldConfig.printerModel == -1)
					writeWrapped("Previous Configuration Printer Model - Unknown Model\n\n",
						lineWidth);
				else
					writeWrapped("Previous Configuration Printer Model - "
						+ printerModels[oldConfig.printerModel] + "\n\n", lineWidth);
				if (newConfig.printerModel == -1)
					writeWrapped("New Configuration Printer Model - Unknown Model\n\n"
						, lineWidth);
				else
					writeWrapped("New Configuration Printer Model - "
						+ printerModels[newConfig.printerModel] + "\n\n",
						lineWidth);

				// Detailed mode loops over every hidden top-level tag.
				writeChanges(false);
			} else {
				writeWrapped("CONFIGURATION MIGRATION REPORT\n", lineWidth);
				writeWrapped("This report contains information about the menus that have been added, removed, changed in value, changed in selection or are out of a new range.\n",
					lineWidth);
				writeWrapped("Please review this carefully and make any necessary adjustments.\n\n",
					lineWidth);
				writeWrapped("Menu paths are shown as follows:\n", lineWidth);
				writeWrapped("/{Top menu}/{First level down}/{Second level down}/{... Nth level down}/\n",
					lineWidth);

				// Compare mode walks only the first hidden tag.
				writeChanges(true);
			}
		}

		finishReport();
	} // end of writeReport

	/**
	 * Re-reads CFGRPT_TAGS on every call, so tag display follows the current system property
	 * rather than the value seen at construction.
	 */
	public static boolean isTagMode() {
		loadTagProperty();
		return tagMode;
	}

	/**
	 * An absent property or any value other than true, in any letter case, turns tag mode off.
	 */
	private static void loadTagProperty() {
		if (System.getProperty("CFGRPT_TAGS", "false").equalsIgnoreCase("true"))
			tagMode = true;
		else
			tagMode = false;
	}

	/**
	 * An absent property defaults to true; any value other than true, compared case-insensitively,
	 * switches to the detailed mode.
	 */
	private static void loadUserProperty() {
		if (System.getProperty("CFGRPT_USER", "true").equalsIgnoreCase("true"))
			userMode = true;
		else
			userMode = false;
	}

	/**
	 * Picks one of the menu's stored state paths to print. Each state's path is built once as a
	 * test string and once as the display string, and in user mode only states whose test path
	 * contains save_menu qualify. The first qualifying path with no more than depth+1 segments
	 * wins. Otherwise the last qualifying path is returned, or the empty string when none
	 * qualifies.
	 */
	public String getMenuPath(PmaCfgMenu pmaCfgMenu, boolean tagOnly, boolean userOnly) {
		boolean targetFound = false;
		MenuState state;
		String path = "";
		String test;
		String fullPath;
		int numDirs;
		for (int i = 0; i < pmaCfgMenu.states.size() && !targetFound; i++) {
			state = (MenuState) pmaCfgMenu.states.elementAt(i);
			test = state.buildPath(userOnly, true, true);
			if (!userOnly || test.indexOf("save_menu") >= 0) {
				fullPath = state.buildPath(userOnly, false, true);
				// Cuts off everything up to and including top_level_menu, which is 14 characters
				// long. Example: /a/top_level_menu/Paper/Size becomes /Paper/Size, which has two
				// tokens, so at depth 1 the loop stops. A marker at position 0 is not stripped
				// because the test is > 0.
				if (test.indexOf("top_level_menu") > 0) {
					path = fullPath.substring(fullPath.indexOf("top_level_menu") + 14,
						fullPath.length());
				} else {
					path = fullPath;
				}
				// stop at the first path that is not deeper than the current tree level
				numDirs = new StringTokenizer(path, "/").countTokens();
				if (depth >= numDirs - 1)
					targetFound = true;
			}
		}

		return path;
	}

	/**
	 * Writes the body of the report. For each selected hidden tag, the optional new, removed and
	 * moved sections are written; then the tag's menu is found in the new configuration, a tree is
	 * built under it, and every direct child is reported and descended into. After the loop come
	 * the interventions, the type changes and, outside user mode, the text changes.
	 */
	void writeChanges(boolean compare) throws IOException {
		PmaCfgMenu changedMenu = null, smc = null;
		// Top-level tags come from the new configuration; in compare mode menuTags must hold at
		// least one entry.
		String[] menuTags = newConfig.getHiddenMenuTags();
		Vector controlDirs = new Vector();
		DefaultTreeModel treeModel;
		int tagCount;

		// in compare mode only the first top level menu is reported
		if (compare)
			tagCount = 1;
		else
			tagCount = menuTags.length;

		for (int i = 0; i < tagCount; i++) {
				if (showNewMenus) {
					// New-configuration menus in state 7 are listed as added, and
					// old-configuration menus in state 2 as removed; writeMenuList and
					// writeStateChanges take the same numbers.
					Vector newMenus = newConfig.getMenusByState(7);

					if (newMenus.size() > 0) {
						newConfig.setReportInfo("heading_added", "");
						writeWrapped("The following are new menus:\n", lineWidth);
						writeMenuList(newMenus, true, userMode);
					} else {
						writeWrapped("There were no new menus.\n", lineWidth);
					}

				}

				if (showRemoved) {
					Vector removedMenus = oldConfig.getMenusByState(2);

					if (removedMenus.size() > 0) {
						newConfig.setReportInfo("heading_removed", "");
						writeMenuList(removedMenus, false, userMode);
					} else {
						writeWrapped("\n\nThere were no menus that were completely removed.\n",
							lineWidth);
					}
				}
				
				if (showMoved)
					writeMovedMenus(userMode);

				// The base menu becomes the tree root, and buildTreeModel fills in its descendants
				// from the new configuration.
				PmaCfgMenu mc = PrinterConfig.findMenu(newConfig, menuTags[i]);
				MenuTreeNode baseNode = new MenuTreeNode(mc);
				treeModel = new DefaultTreeModel(baseNode);
				newConfig.buildTreeModel(treeModel, baseNode, false);

				// Only the root's direct children are visited here; deeper levels go through
				// reportChildren.
				Enumeration children = ((MenuTreeNode) treeModel.getRoot()).children();
		 
					newConfig.setReportInfo("heading_changed", "");
					while (children.hasMoreElements()) {
						MenuTreeNode currentChild = (MenuTreeNode) children.
							nextElement();
						// Depth restarts at 1 for every top-level child because reportChildren
						// leaves it where it found it.
						depth = 1;
						changedMenu = (PmaCfgMenu) currentChild.getUserObject();
						// For these direct children the parent node is the root, so smc is the
						// base menu.
						MenuTreeNode parentNode = (MenuTreeNode) currentChild.getParent();
						if (parentNode != null) {
							smc = (PmaCfgMenu) parentNode.getUserObject();
						}
						reportMenuChange(smc, changedMenu);
						// Outside user mode, defeated top-level children are still descended into;
						// in user mode their subtree is skipped.
						if (!userMode || !changedMenu.isDefeated())
							reportChildren(currentChild);
					}
		} // end for

		newConfig.getMenusByState(5);

		// Interventions from the migration table are reported once, after all tags.
		if (showInterventions)
			writeReplacements();

			// State 10 menus are fetched in every mode but written only in the detailed mode.
			Vector typeChanges = newConfig.getMenusByState(10);
			if (!userMode)
				writeTypeChanges(typeChanges);

		// Text changes and their heading appear only in the detailed mode.
		if (!userMode) {
			newConfig.setReportInfo("heading_text", "");
			writeTextChanges(newConfig, oldConfig);
		}
	} // end of writeChanges

	/**
	 * Menus whose type matches none of the listed values produce no output. Each branch first asks
	 * hasPathChanged, so unchanged parent-child links write nothing; types 2, 8 and 9 share the
	 * option writer, and types 3 and 6 share the value writer.
	 */
	private void reportMenuChange(PmaCfgMenu parent, PmaCfgMenu child) {
		if (!userMode || !child.isDefeated()) {
			// the menu type decides which kind of change is reported
			if (child.Mt == 1) {
				if (hasPathChanged(parent, child))
					writeChildChanges(parent, child, userMode);
			} else if (child.Mt == 2) {
				if (hasPathChanged(parent,child))
					writeOptionChanges(parent, child, userMode);
			} else if (child.Mt == 3 || child.Mt == 6) {
				if (hasPathChanged(parent, child))
					writeValueChanges(parent, child, userMode);
			} else if (child.Mt == 9 || child.Mt == 8) {
				if (hasPathChanged(parent, child))
					writeOptionChanges(parent, child, userMode);
			}
		}
	} // reportMenuChange

	/**
	 * Recursive depth-first walk below one node that reports each child against its tree parent.
	 * Recursion stops at leaves and at defeated menus in every mode, unlike the top level in
	 * writeChanges. depth goes up on entry and down on exit, so sibling subtrees see the same
	 * level.
	 */
	private void reportChildren(MenuTreeNode changedMenu) throws IOException {
		MenuTreeNode currentNode;
		MenuTreeNode parentNode;
		PmaCfgMenu smc = null, subMenu = null;
		depth++;
		if (changedMenu.getChildCount() > 0) {
			Enumeration children = changedMenu.children();
			while (children.hasMoreElements()) {
				currentNode = (MenuTreeNode) children.nextElement();
				if (currentNode != null) {
					subMenu = (PmaCfgMenu) currentNode.getUserObject();
					parentNode = (MenuTreeNode) currentNode.getParent();
					if (parentNode != null) {
						smc = (PmaCfgMenu) parentNode.getUserObject();
					}
					reportMenuChange(smc, subMenu);

					if (!subMenu.isDefeated() && !currentNode.isLeaf()) {
						reportChildren(currentNode);
					}
				}
			}
		}

		depth--;
	} // reportChildren

	/**
	 * A link counts as changed when getStateType returns non-zero for it in the new configuration,
	 * or for the same tags in the old one. If either tag is missing from the old menus table, only
	 * the new-side result decides.
	 */
	private boolean hasPathChanged(PmaCfgMenu parent, PmaCfgMenu child) {
		boolean changedInNew = false;
		boolean changedInOld = false;

		if (PrinterConfig.getStateType(parent, child) != 0)
			changedInNew = true;

		PmaCfgMenu oldChild = (PmaCfgMenu) oldConfig.menus.get(child.getTag());
		PmaCfgMenu oldParent = (PmaCfgMenu) oldConfig.menus.get(parent.getTag());
		if (oldChild != null && oldParent != null) {
			int cType = PrinterConfig.getStateType(oldParent, oldChild);
			if (cType != 0)
				changedInOld = true;
		}

		return changedInOld || changedInNew;
	} // end of hasPathChanged

	/**
	 * Collects, per language index, the old and new display names of every menu that exists by tag
	 * in both configurations and whose name differs in a language loaded in the old configuration.
	 * The pairs are then printed under one banner per language, and languages with no differences
	 * print nothing.
	 */
	private void writeTextChanges(PrinterConfig newPrinterConfig, PrinterConfig
		oldPrinterConfig) {
		Vector[] textChanges = new Vector[oldPrinterConfig.
			languageNames.length];
		String[] changes;
		String targetTag;

		PmaCfgMenu scannedMenu;
		PmaCfgMenu scanMenu;

		for (int i = 0; i < textChanges.length; i++) {
			textChanges[i] = new Vector();
		}

		Enumeration allMenus = oldPrinterConfig.menus.elements();

		while (allMenus.hasMoreElements()) {
			scanMenu = (PmaCfgMenu) allMenus.nextElement();
			if (scanMenu != null) {
				targetTag = scanMenu.getTag();
				// Menus with no counterpart in the new configuration are not compared.
				scannedMenu = PmaCfgMenu.getMenu(targetTag, newPrinterConfig, false);
				if (scannedMenu != null) {
					for (int i = 0; i < oldPrinterConfig.langTags.length; i++) {
						if (oldPrinterConfig.loadedLanguages[i])
							if (!scanMenu.getName(i).equals(scannedMenu.getName(i))) {
								// Each change is stored as {old name, new name}.
								changes = new String[2];
								changes[0] = scanMenu.getName(i);
								changes[1] = scannedMenu.getName(i);
								textChanges[i].addElement(changes);
							}
					} // end for
				}
			}
		} // end while

		String currentLanguage;
		for (int i = 0; i < textChanges.length; i++) {
			if (textChanges[i].size() > 0) {
				currentLanguage = PrinterConfig.getLanguageNameFromTag(oldPrinterConfig.langTags[i]);
				writeWrapped("\n************* Text Changes for " + currentLanguage + " text *****************.\n", lineWidth);
				for (int j = 0; j < textChanges[i].size(); j++) {
					changes = (String[]) textChanges[i].get(j);
					writeWrapped("\n[" + currentLanguage + "] Previous Text => " + changes[0] + "\n", lineWidth);
					writeWrapped("[" + currentLanguage + "] New Text => " + changes[1] + "\n", lineWidth);
				}
			} // end if
		} // end for
	} // end of writeTextChanges

	/**
	 * Filter shared by the menu writers. With ignoreMode true it returns true without looking at
	 * the menu, which callers use for the detailed mode by passing !user. Otherwise it excludes a
	 * null menu, a menu with no first message and, when the matching flag is set, a defeated,
	 * non-user or non-editable menu. Example: user mode, excludeDefeated true and a defeated menu
	 * gives false.
	 */
	private boolean shouldReport(PmaCfgMenu mc, boolean excludeDefeated, boolean excludeHidden, boolean skipUserChecks, boolean ignoreMode) {
		boolean goAhead = true;

		if (!ignoreMode) {
			if (mc != null) {
				if (mc.pchMessage[0] == null)
					goAhead = false;
				if (excludeDefeated && mc.isDefeated())
					goAhead = false;
				if (excludeHidden && !mc.isUserMenu()) {
					goAhead = false;
				}

				if (skipUserChecks && !mc.isEditableMenu()) {
					goAhead = false;
				}
			} else {
				goAhead = false;
			}
		}

		return goAhead;
	} // end of shouldReport

	/**
	 * Breaks long text into lines of at least width characters. When the character at the width
	 * position is not whitespace, the line runs on to the next whitespace, and the whitespace
	 * character at each break is dropped. Example: width 63 on a 100-character string whose first
	 * whitespace after index 63 is at 67 writes characters 0 to 66, a newline, then the rest from
	 * 68. Width is counted from the last break made here, not from newlines already in the text.
	 */
	private void writeWrapped(String toWrap, int width) {
		int endIndex = width;
		int startIndex = 0;
		try {
			if (toWrap.length() > width) {
				while (startIndex + width < toWrap.length()) {
					if (!Character.isWhitespace(toWrap.charAt(startIndex + width))) {
						for (int i = startIndex + width + 1; i < toWrap.length(); i++) {
							if (Character.isWhitespace(toWrap.charAt(i))) {
								endIndex = i;
								break;
							}
						}
					} else {
						endIndex = startIndex + width;
					}
					// writeBytes keeps only the low byte of each character.
					out.writeBytes(toWrap.substring(startIndex, endIndex) + "\n");
					startIndex = endIndex + 1;
				}
				out.writeBytes(toWrap.substring(startIndex, toWrap.length()));
			} else {
				out.writeBytes(toWrap);
			}
		} catch (IOException ex) {
			// Write failures are printed rather than thrown, so callers carry on.
			ex.printStackTrace();
		}
	} // end of writeWrapped

	/**
	 * Writes one entry per reportable menu of type 1, 2 or 3 from an added or a removed list,
	 * followed by its matching state paths. A removed list gets an explanatory note first.
	 * currentMenu is left pointing at the last menu visited.
	 */
	private void writeMenuList(Vector menuList, boolean added, boolean user) {
		String currentProfile = "";
		if (!added && menuList.size() > 0) {
			writeWrapped("\nNote On Removed Menus:\n", lineWidth);
			writeWrapped(
				"The following menus or options do not appear in the new menu system. They have either been removed or the menu definition has changed. If the menu definition changed, the same menu name in this report may appear to be removed and then added somewhere else. This is not an error and the printer will handle it correctly.\n",
				lineWidth);
		}

		for (int i = 0; i < menuList.size(); i++) {
			currentMenu = (PmaCfgMenu) menuList.elementAt(i);
			// Defeated and non-user menus are dropped in user mode only, since ignoreMode is
			// !user.
			if (shouldReport(currentMenu, true, true, false, !user)) {
				newConfig.setReportInfo("menu", currentMenu.getName());
				String name = currentMenu.getName();

				if (added) {
					if (showNewMenus &&
						(currentMenu.Mt == 1
						 || currentMenu.Mt == 2
						 || currentMenu.Mt == 3)) {

						// Braces mark defeated menus, matching the legend printed by the detailed
						// header.
						if (!user && currentMenu.isDefeated()) {
							writeWrapped("\nNEW: Menu \"{" + name + "}\"\n", lineWidth);
						} else {
							writeWrapped("\nNEW: Menu \"" + name + "\"\n", lineWidth);
						}

						if (currentMenu.states.size() >= 1) {
							// The state number matches the list, 7 for added and 2 for removed, so
							// only paths in that state are printed.
							writeStateChanges(currentMenu, 7);
						}
					}
				} else if (currentMenu.Mt == 1
					||
						   currentMenu.Mt == 2
					||
						   currentMenu.Mt == 3) {
					if (showWarnings) {

						if (!user && currentMenu.isDefeated()) {
							writeWrapped("\nWARNING: Menu \"{" + name + "}\" was removed or the menu definition " +
										 "has changed.\n", lineWidth);
						} else {
							writeWrapped("\nWARNING: Menu \"" + name + "\" was removed or the menu definition " +
										 "has changed.\n", lineWidth);
						}

						if (currentMenu.states.size() >= 1) {
							writeStateChanges(currentMenu, 2);
						}
					}
				}
			} // end if menu not defeated
		} // end for
	} // end of writeMenuList

	/**
	 * Combines the moved-menu lists of both configurations. For each reportable entry it prints an
	 * INFO line, every old path taken from the old configuration and every new path taken from the
	 * new one. A tag missing on either side goes to standard output, not into the report.
	 */
	private void writeMovedMenus(boolean user) {
		String currentProfile = "";
		PmaCfgMenu moveCandidates = null;
		Vector toCheck = new Vector();
		for (int i = 0; i < newConfig.menusMoved.size(); i++)
			toCheck.addElement(newConfig.menusMoved.elementAt(i));

		for (int i = 0; i < oldConfig.menusMoved.size(); i++)
			toCheck.addElement(oldConfig.menusMoved.elementAt(i));

		for (int i = 0; i < toCheck.size(); i++) {
			try {
				moveCandidates = (PmaCfgMenu) toCheck.elementAt(i);
				if (shouldReport(moveCandidates, true, true, false, !user)) {
					newConfig.setReportInfo("menu", moveCandidates.getName());
					String name = moveCandidates.getName();
					if (showInfo) {
						if (!user && moveCandidates.isDefeated()) {
							writeWrapped("\nINFO: Menu \"{" + name + "}" +
										 "\" has moved locations.\n", lineWidth);
						} else {
							writeWrapped("\nINFO: Menu \"" + name + "\" has moved locations.\n", lineWidth);
						}
						PmaCfgMenu mcMenu = oldConfig.getMenu(moveCandidates.getTag());
						if (mcMenu != null) {
							Vector menuPaths = mcMenu.getPaths();
							if (menuPaths != null) {
								writeWrapped("Previous location(s).\n", lineWidth);
								for (int j = 0; j < menuPaths.size(); j++) {
									writeWrapped("This menu was at \"" + menuPaths.elementAt(j) + "\"" +
												 ".\n", lineWidth);
								}
							}
						} else {
							System.out.println("Missing menu " + moveCandidates.getTag() + " " +
											   "in previous data model.");
						}
						PmaCfgMenu newPmaCfgMenu = newConfig.getMenu(moveCandidates.getTag());
						if (newPmaCfgMenu != null) {
							Vector mcMenuPaths = newPmaCfgMenu.getPaths();
							if (mcMenuPaths != null) {
								writeWrapped("New location(s).\n", lineWidth);
								for (int j = 0; j < mcMenuPaths.size(); j++) {
									writeWrapped("This menu is at \"" + mcMenuPaths.elementAt(j) +
												 "\"" + ".\n", lineWidth);
								}
							}
						} else {
							System.out.println("Missing menu " + moveCandidates.getTag() +
											   " " + "in new data model.");
						}
					}

				} // end if menu not defeated

			} catch (Exception ex) {
				// An exception for one menu is reported in-line, and the loop continues with the
				// next.
				writeWrapped("Error occured while generating report for menu => " +
							 currentMenu.getName() + "\n", lineWidth);
			}
		}

	} // end of writeMovedMenus

	/**
	 * Walks the new configuration's migration table, whose rows pair an old tag with a new tag,
	 * both trimmed. Rows where either tag is missing from its configuration are skipped. A
	 * replaced menu gets a full INTERVENTION block with both paths and the value now set;
	 * otherwise a failed migration gets a one-line notice.
	 */
	private void writeReplacements() {
		String numPart;
		String currentProfile = "";
		for (int i = 0; i < newConfig.migrationTable.length; i++) {
			String oldTag = newConfig.migrationTable[i][0].trim();
			String newTag = newConfig.migrationTable[i][1].trim();
			PmaCfgMenu oldMenu = (PmaCfgMenu) oldConfig.menus.get(oldTag);
			PmaCfgMenu newMenu = (PmaCfgMenu) newConfig.menus.get(newTag);
			if (oldMenu != null && newMenu != null) {
				newConfig.setReportInfo("menu", newMenu.getName());
				// setReportInfo runs before this filter, so filtered menus are still announced as
				// progress.
				if (shouldReport(newMenu, true, true, false, !userMode)) {
					if (newMenu.menuReplaced) {
						writeWrapped("\nINTERVENTION:\n", lineWidth);
						writeWrapped(
							"The following menus have changed in value or the menu or option definition has changed. Therefore the menu name may be the same but the definition has changed. Please review the replacement settings to insure correct operation of your printer.\n\n",
							lineWidth);
						writeWrapped("(Previous Menu)  => " + PmaCfgMenu.getPath(oldMenu, false, userMode) +
									 ".\n", lineWidth);
						writeWrapped("(Redefined Menu) => " + PmaCfgMenu.getPath(newMenu, false, userMode) + ".\n",
									 lineWidth);
						// menus of type 1 and 2 hold the index of the selected child
						if (newMenu.Mt == 1 || newMenu.Mt == 2) {
							numPart = newMenu.getChild(newMenu.getValue(9)).getName();
						} else {
							// Other types print the raw value number.
							numPart = Integer.toString(newMenu.getValue(9));
						}

						if (numPart != null && numPart.length() > 0) {
							writeWrapped("The value for the redefined menu \"" + newMenu.getName() + "\" " +
										 "was set to " + "\"" + numPart + "\"\n", lineWidth);
						}
					} else if (newMenu.printerMigrationFailed) {
						writeWrapped("\nINTERVENTION: " + PmaCfgMenu.getPath(oldMenu, false, userMode) + "\ncould not be migrated to " +
									 PmaCfgMenu.getPath(newMenu, false, userMode) + ".\n", lineWidth);
					}
				} // end if menu not defeated
			}
		} // end for
	} // end of writeReplacements

	/**
	 * Prints the old and new type names of each listed menu, looking it up by tag in the old
	 * configuration and indexing ITEM_TYPE_NAMES by both types. Any exception, such as one caused
	 * by a missing old menu, becomes an in-line error line for that menu.
	 */
	private void writeTypeChanges(Vector typeMenus) {
		for (int i = 0; i < typeMenus.size(); i++) {
			try {
				currentMenu = (PmaCfgMenu) typeMenus.elementAt(i);
				previousMenu = oldConfig.getMenu(currentMenu.getTag());

				// In user mode only user menus are listed.
				if (currentMenu != null && (!userMode || currentMenu.isUserMenu())) {
					writeWrapped("\nINTERVENTION: Menu \"" +
								 PmaCfgMenu.getPath(currentMenu, isTagMode(), userMode) +
								 "\" type changed from \"\n" +
								 ITEM_TYPE_NAMES[previousMenu.Mt] +
								 "\" to \"" + ITEM_TYPE_NAMES[currentMenu.Mt] + "\"\n", lineWidth);
				}
			} catch (Exception ex) {
				writeWrapped("Error occured while generating report for menu => " +
							 currentMenu.getName() + "\n", lineWidth);
			}
		}
	} // end of writeTypeChanges

	/**
	 * Adds a rename line only when the old configuration has a menu with the same tag and a
	 * different name.
	 */
	private void writePreviousName(PmaCfgMenu current) {
		String previousName = "";
		PmaCfgMenu oldMenu = (PmaCfgMenu) oldConfig.menus.get(current.getTag());
		if (oldMenu != null && !oldMenu.getName().equals(current.getName()))
			previousName = oldMenu.getName();

		if (previousName.length() > 0)
			writeWrapped("Menu \"" + current.getName() + "\"" + " was previously named " + "\"" +
						 previousName + "\"" + ".\n", lineWidth);
	} // end of writePreviousName

	/**
	 * For a menu that holds submenus, first checks whether any reportable child link has one of
	 * the listed state types. If so, it prints the header, any rename, the additions found in the
	 * new configuration, and then the removals found under the same tag in the old one. The child
	 * parameter is reassigned to the old menu for the second pass.
	 */
	private void writeChildChanges(PmaCfgMenu parent, PmaCfgMenu child,
		boolean user) {
		String currentProfile = "";
		String parentName = "";
		try {
			if (shouldReport(child, true, true, true, !user)) {
				newConfig.setReportInfo("menu", child.getName());
				// The path is chosen at the current depth, so this must run during the tree walk.
				parentName = getMenuPath(child, isTagMode(), user);

				boolean changesDetected = false;
				int stateType;
				for (int i = 0; i < child.getMenuIndexCount(); i++) {
					childMenu = (PmaCfgMenu) child.children.elementAt(i);
					if (shouldReport(childMenu, true, true, true, !user)) {
						stateType = PrinterConfig.getStateType(child, childMenu);
						// state types that count as a reportable change
						switch (stateType) {
							case 1:
							case 3:
							case 5:
							case 7:
							case 8:
							case 9:
								if (showInfo)
									changesDetected = true;
								break;
							default:
								break;
						} // end switch
					}
				} // end for

				if (changesDetected) {
					writeWrapped("\nMenu " + parentName + " has changed as follows:\n", lineWidth);
					writePreviousName(child);
					writeChildDetails(child, false);
 
					// The second pass uses the old menu so that getStateType is evaluated against
					// the old parent-child links; it is skipped if the tag no longer exists there.
					child = (PmaCfgMenu) oldConfig.menus.get(child.getTag());
					if (child != null)
					 
						writeChildDetails(child, true);
				}
			} // end if menu not defeated
		} catch (Exception ex) {
			writeWrapped("Error occured while generating report for menu => " +
						 child.getName() + "\n", lineWidth);
		}

	} // end of writeChildChanges

	/**
	 * Prints one line per reportable child whose state type matches the pass: 3 and 8 as WARNING
	 * lines when removed is true, and 1, 7 and 9 as INFO lines otherwise. Children are shown by
	 * tag in tag mode and by name otherwise, with braces around defeated ones in the detailed
	 * mode.
	 */
	private void writeChildDetails(PmaCfgMenu parent, boolean removed) {
		String currentChild = "";
		int stateType;
		for (int i = 0; i < parent.getMenuIndexCount(); i++) {
			childMenu = (PmaCfgMenu) parent.children.elementAt(i);
			if (shouldReport(childMenu, true, true, true, !userMode)) {
				if (isTagMode())
					currentChild = childMenu.getTag();
				else
					currentChild = childMenu.getName();
				if (!userMode && childMenu.isDefeated())
					currentChild = "{" + currentChild + "}";
				stateType = PrinterConfig.getStateType(parent, childMenu);
				if (removed) {
					switch (stateType) {
						case 3:
							if (showWarnings)
								writeWrapped("WARNING: Submenu \"" + currentChild + "\"" +
											 " has been removed.\n", lineWidth);
							break;

						case 8:
							if (showWarnings) {
								writeWrapped("WARNING: Options have been removed from submenu \""
											 + currentChild + "\"" + ".\n", lineWidth);
							}
							break;

						default:
							break;
					}
				} else {
					switch (stateType) {
						case 1:
							if (showInfo) {
								writeWrapped("INFO: Submenu \"" + currentChild + "\"" +
											 " has been added.\n", lineWidth);
							}
							break;

						case 7:
							if (showInfo) {
								writeWrapped("INFO: Submenu \"" + currentChild + "\"" +
											 " is a new menu.\n", lineWidth);
							}
							break;

						case 9:
							if (showInfo)
								writeWrapped("INFO: Options have been added to submenu \"" +
											 currentChild + "\"" + ".\n", lineWidth);
							break;

						default:
							break;
					}
				}
			}
		} // end for
	} // end of writeChildDetails

	/**
	 * For option menus, marks a change when the new link has state 9 with options added or state
	 * 11, or when the old link has state 8 with options removed. It then lists added options from
	 * the new menu, removed options from the old one, per-slot resets to a new default and, only
	 * if no reset was printed, a changed default. Each option index is resolved against the menu
	 * of the configuration it belongs to.
	 */
	private void writeOptionChanges(PmaCfgMenu parent, PmaCfgMenu child,
		boolean user) {
		String currentProfile = "";
		String parentName = "";
		try {
			if (shouldReport(child, true, true, false, !user)) {
				newConfig.setReportInfo("menu", child.getName());
				parentName = getMenuPath(child, isTagMode(), user);

				boolean changesDetected = false;
				int stateType;
				stateType = PrinterConfig.getStateType(parent, child);
				switch (stateType) {
					case 9:
						if (child.optionsAdded.size() > 0)
							changesDetected = true;
						break;
					case 11:
						changesDetected = true;
						break;
					default:
						break;
				} // end switch

				PmaCfgMenu oldChild = (PmaCfgMenu) oldConfig.menus.get(child.getTag());
				PmaCfgMenu oldParent = (PmaCfgMenu) oldConfig.menus.get(parent.getTag());
				stateType = PrinterConfig.getStateType(oldParent, oldChild);
				switch (stateType) {
					case 8:
						if (oldChild.optionsRemoved.size() > 0)
							changesDetected = true;
						break;
					default:
						break;
				}

				String temp = "";
				if (changesDetected) {
					writeWrapped("\nMenu " + parentName + " has changed as follows:\n", lineWidth);
					writePreviousName(child);
					if (showInfo) {
						for (int i = 0; i < child.optionsAdded.size(); i++) {
							temp = (String) child.optionsAdded.elementAt(i);
							if (!user || !child.isDefeated()) {
								// In user mode an added option is listed only when a visible child
								// carries that name.
								if (!user || hasVisibleOption(child, temp)) {
									writeWrapped("INFO: Menu option \"" + temp + "\"" +
												 " has been added.\n", lineWidth);
								}
							}
						}
					}

					if (showWarnings) {
						for (int i = 0; i < oldChild.optionsRemoved.size(); i++) {
							temp = (String) oldChild.optionsRemoved.elementAt(i);
							if (!user || !oldChild.isDefeated()) {
								if (!user || hasVisibleOption(oldChild, temp)) {
									writeWrapped("WARNING: Menu option \"" + temp + "\"" +
												 " has been removed.\n", lineWidth);
								}
							}
						}
					}

					// Suppresses the default-change INFO line once any slot reset is printed,
					// since the reset line already names the new default.
					boolean defReported = false;
					if (showInterventions) {
						// One entry per configuration slot, named through CONFIG_SLOT_NAMES with
						// the same index; before and after are option indices and are equal when
						// the slot was left alone.
						for (int i = 0; i < child.setToDefaultValue.length; i++) {
							if (child.setToDefaultValue[i].before !=
								child.setToDefaultValue[i].after) {
								defReported = true;
								writeWrapped("INTERVENTION: Configuration  (" + CONFIG_SLOT_NAMES[i] +
											 ") was " + "\"" +
											 oldChild.getChild(child.setToDefaultValue[i].before).getName() +
											 "\"" + " and has been set to the new default value of " + "\"" +
											 child.getChild(child.setToDefaultValue[i].after).getName() +
											 "\"" + ".\n", lineWidth);
							}
						}
					}

					if (showInfo && !defReported) {
						if (child.defaultValueChanged.before !=
							child.defaultValueChanged.after) {
							writeWrapped("INFO: Default value has changed from " + "\"" +
										 oldChild.getChild(child.defaultValueChanged.before).getName() +
										 "\"" + " to " + "\"" +
										 child.getChild(child.defaultValueChanged.after).getName() +
										 "\"" + ".\n", lineWidth);
						}
					}
				}
			}
		} catch (Exception ex) {
			writeWrapped("Error occured while generating report for menu => " +
						 child.getName() + "\n", lineWidth);
		}

	} // end of writeOptionChanges

	/**
	 * Matches children by display name and returns true if any child with that name is not
	 * defeated and has a first message. Overwrites the childMenu field.
	 */
	private boolean hasVisibleOption(PmaCfgMenu pmaCfgMenu, String name) {
		boolean found = false;
		for (int i = 0; i < pmaCfgMenu.getMenuIndexCount(); i++) {
			childMenu = (PmaCfgMenu) pmaCfgMenu.children.elementAt(i);
			if (childMenu.getName().equals(name) && !childMenu.isDefeated()
				&&
				childMenu.pchMessage[0] != null) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Prints one path line for each stored state of the menu that equals the requested state. In
	 * user mode only paths containing save_menu count, and the prefix through top_level_menu is
	 * cut off as in getMenuPath. Only states 2 and 7 produce text, and the removed line also
	 * depends on showWarnings.
	 */
	private void writeStateChanges(PmaCfgMenu smc, int state) {
		String currentProfile = "";
		MenuState ms;
		String path1 = "";
		String path2 = "";

		for (int i = 0; i < smc.states.size(); i++) {
			ms = (MenuState) smc.states.elementAt(i);
			path1 = ms.buildPath(userMode, true, false);
			if (!userMode || path1.indexOf("save_menu") >= 0) {
				if (ms.getMenuState() == state) {
					path2 = ms.buildPath(userMode, false, false);
					if (path1.indexOf("top_level_menu") > 0) {
						path2 = path2.substring(path2.indexOf("top_level_menu")
											 +
											 14, path2.length());
					}

					switch (state) {
						case 2:
							if (showWarnings)
								writeWrapped("This menu was removed from \"" + path2 + "\"" + ".\n", lineWidth);
							break;
						case 7:
							writeWrapped("This menu was added to \"" + path2 + "\"" + ".\n", lineWidth);
							break;
						default:
							break;
					}
				}
			}
		} // end for
	} // end of writeStateChanges

	/**
	 * For numeric menus, prints in user mode only when the link's state type is 4 or 11, and
	 * always in the detailed mode. Per slot, an above-range reset is reported in preference to a
	 * below-range one. After that come default and increment changes as INFO and range-bound
	 * changes as WARNING, each only when its before and after values differ.
	 */
	private void writeValueChanges(PmaCfgMenu parent, PmaCfgMenu child, boolean
		user) {
		String currentProfile = "";
		String parentName = "";
		try {
			if (shouldReport(child, true, true, false, !user)) {
				newConfig.setReportInfo("menu", child.getName());
				int stateType = PrinterConfig.getStateType(parent, child);
				if ( !user || (stateType == 4 || stateType == 11)) {
					parentName = getMenuPath(child, false, user);
					writeWrapped("\nMenu " + parentName + " has changed as follows:\n", lineWidth);
					writePreviousName(child);
					if (showInterventions) {
						// intDefaultAboveMax and intDefaultBelowMin are read with the same index,
						// so they must cover the same slots.
						for (int i = 0; i < child.intDefaultAboveMax.length; i++) {
							if (child.intDefaultAboveMax[i].before !=
								child.intDefaultAboveMax[i].after) {
								writeWrapped("INTERVENTION: Configuration's (" + CONFIG_SLOT_NAMES[i] +
											 ") saved value of " +
											 child.valueToString(child.intDefaultAboveMax[i].before) +
											 " has exceeded the new range.\n" +
											 "Migrated configuration (" + CONFIG_SLOT_NAMES[i] +
											 ") was set to the new default value of " +
											 child.valueToString(child.intDefaultAboveMax[i].after) + "\n",
											 lineWidth);
							} else if (child.intDefaultBelowMin[i].before !=
								child.intDefaultBelowMin[i].after) {
								writeWrapped("INTERVENTION: Configuration's (" + CONFIG_SLOT_NAMES[i] +
											 ") saved value of " +
											 child.valueToString(child.intDefaultBelowMin[i].before) +
											 " was below the new range.\n" +
											 "Migrated configuration (" + CONFIG_SLOT_NAMES[i] +
											 ") was set to the new default value of " +
											 child.valueToString(child.intDefaultBelowMin[i].after) + "\n",
											 lineWidth);
							}
						}
					}

					if (showInfo) {
						if (child.defaultValueChanged.before != child.defaultValueChanged.after) {
							writeWrapped("INFO: Default value has changed from " +
										 child.valueToString(child.defaultValueChanged.before) + " to " +
										 child.valueToString(child.defaultValueChanged.after) +
										 "\n", lineWidth);
						}
						if (child.incrementChanged.before !=
							child.incrementChanged.after) {
							writeWrapped("INFO: Menu increment value has changed from " +
										 child.valueToString(child.incrementChanged.before) + " to " +
										 child.valueToString(child.incrementChanged.after) +
										 "\n", lineWidth);
						}
					}

					if (showWarnings) {
						if (child.intMinDefaultChanged.before !=
							child.intMinDefaultChanged.after) {
							writeWrapped("WARNING: Minimum value of the range has changed from " +
										 child.valueToString(child.intMinDefaultChanged.before) + " to " +
										 child.valueToString(child.intMinDefaultChanged.after) +
										 "\n", lineWidth);
						}

						if (child.intMaxDefaultChanged.before !=
							child.intMaxDefaultChanged.after) {
							writeWrapped("WARNING: Maximum value of the range has changed from " +
										 child.valueToString(child.intMaxDefaultChanged.before) + " to " +
										 child.valueToString(child.intMaxDefaultChanged.after) + "\n",
										 lineWidth);
						}
					}
				} // end if menu changed and in select mode
			}
		} catch (Exception ex) {
			writeWrapped("Error occured while generating report for menu => " +
						 child.getName() + "\n", lineWidth);
		}
	} // end writeValueChanges

	/**
	 * Signals completion, blocks the calling thread for 3000 ms, then clears the status; an
	 * interrupt ends the wait early with a stack trace.
	 */
	private void finishReport() {
		newConfig.setReportInfo("heading_done", "");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		newConfig.setReportInfo("clear", "");
	} // end of finishReport

}

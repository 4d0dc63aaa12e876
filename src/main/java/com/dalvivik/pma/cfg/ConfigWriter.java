package com.dalvivik.pma.cfg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/** This class takes a data model of the configuration and generates
 *  a report of changes made to that configuration. Changes are generated for
 *  changes to values, change in selections, menus added, menus removed and menus
 *  whose definitions have changed. The report is written to an output stream.
 */
public class ConfigWriter implements ConfigConstants {

    private PmaCfgMenu currentMenu  = null;	   //reference to the menu currently being processed.
    private PmaCfgMenu previousMenu = null;	   //reference to the previous model's copy of the menu being processed.
                                               
    /**
     * This field is reused by the child loops and by hasOption, so its value is only meaningful
     * inside the loop that last set it.
     */
    private PmaCfgMenu childMenu = null;       //reference to the child menu currently being checked.

    private DataOutputStream out;

    /** Flag that indicates whether to use menu tags (ID number) or names
     * in report text. By default use names, set to true to use the menu ID
     */
    private static boolean useTags = false;        //controls whether to use menu IDs in the report     
    /**
     * When true, the migration report is produced. When false, the driver change report is
     * produced.
     */
    public static boolean userMode = true;         //controls whether we are creating report or migration.	
    static final String[] profileNames = {"Factory", "1", "2", "3", "4", "5", "6", "7", "8"};

    private ConfigModel     newModel;

    /**
     * This is the maximum number of characters per line before wrapping. A single word longer than
     * this still stays on one line.
     */
    private int lineWidth = 63;                    //maximum character length before wrapping text.
   
    private String[] printerModels = {"Acme P5000 Series",
  								"Globex 6400 Series",
  								"Acme T4000 Series",
  								"Acme T5000 Series",
  								"Acme L1024 Series",
  								"Acme L5000 Series",
  								"Globex 4400 Series"};
	
    private ConfigModel oldModel;

    // Used to turn reports on and off.	
    public static boolean reportNewMenus = false;	
    public static boolean reportMovedMenus = false;
    public static boolean reportRemovedMenus = false;
    public static boolean reportInfo = true;
    public static boolean reportWarnings = true;
    public static boolean reportInterventions = true;

    /**
     * This holds the nesting level of the menu currently being reported and is compared against
     * path depth in findPath.
     */
    private int depth;                                // used to control how deep changes are reported.

   /** Creates a new ConfigWriter initialized with the 2 configurations to be compared.
    * @param out a data output stream to write the report to.
    * @param oldModel the original configuration loaded from a file or the printer.
    * @param newModel our copy of the original configuration from file or printer that 
    *	      is now updated with new menus, old menus removed etc...
    */
    public ConfigWriter(DataOutputStream out, ConfigModel oldModel, ConfigModel newModel) {
       this.out = out;
       this.oldModel = oldModel;
       this.newModel = newModel;
       
       // Both flags are static, so constructing a writer resets them for every instance.
       initUseTags();
       initUserMode();
    }
    
   /** Generates a report.
    */
    public void generateReport() throws IOException {

      // Header information
  
  	if (oldModel != null) {
  		if (!userMode) {
    			writeWrapped("CONFIGURATION CHANGE REPORT\n\n", lineWidth);
    			writeWrapped("Bracketed { } menu names or menu paths indicate\n", lineWidth);
    			writeWrapped("menus that are made available through feature\n", lineWidth);
    			writeWrapped("files or through firmware control.\n\n", lineWidth);
    			if (oldModel.lastModified != null)
    				writeWrapped("Previous Configuration Creation Date - " + oldModel.lastModified.toString()
        					+ "\n\n", lineWidth);
    			else writeWrapped("Previous Configuration Creation Date - No Date Found" 
    					+ "\n\n", lineWidth);
    			if (newModel.lastModified != null)
    				writeWrapped("New Configuration Creation Date - " + newModel.lastModified.toString() 
        					+ "\n\n", lineWidth);
    			else writeWrapped("New Configuration Creation Date - No Date Found" 
    					+ "\n\n", lineWidth);
    				
    			// -1 means the model is unknown. Any other value is used directly as an index into
    			// printerModels.
    			if (oldModel.printerModel == -1)
    				writeWrapped("Previous Configuration Printer Model - Unknown Model" + "\n\n", lineWidth);
    			else writeWrapped("Previous Configuration Printer Model - " + printerModels[oldModel.printerModel] + "\n\n", lineWidth);
    			if (newModel.printerModel == -1)
    				writeWrapped("New Configuration Printer Model - Unknown Model" + "\n\n", lineWidth);
    			else writeWrapped("New Configuration Printer Model - " + printerModels[newModel.printerModel] + "\n\n", lineWidth);
    			reportChanges(false);
  		}
  		else {
    			writeWrapped("CONFIGURATION MIGRATION REPORT" + "\n", lineWidth);
    			writeWrapped("This report contains information about the menus that have been added, removed, changed in value, changed in selection or are out of a new range.\n", lineWidth);
    			writeWrapped("Please review this carefully and make any necessary adjustments.\n\n", lineWidth);
    			writeWrapped("Menu paths are shown as follows:\n", lineWidth);
    			writeWrapped("/{Top menu}/{First level down}/{Second level down}/{... Nth level down}/\n", lineWidth);
    			reportChanges(true);
  		}
	}
      // This runs even when oldModel is null, so the status display is always closed out.
      finishReport();

    } 	

    /** accessor for the useTags flag.
     * @return boolean - true use menu tags (IDs), false use menu names.
     */
    public static boolean shouldUseTags() {
      initUseTags();

      return useTags;
    }
    /** Check to see if the global property CFGRPT_TAGS is set or not.
     * If it is true, use menu tags (IDs) otherwise use names.
     */
    private static void initUseTags(){

      // This is read again on every call, so a change to the system property takes effect for the
      // next path that is built.
      if (System.getProperty("CFGRPT_TAGS", "false").equalsIgnoreCase("true"))
        useTags = true;
      else useTags = false;
    }

    /** Check to see if the global property CFGRPT_USER is set or not.
     * If it is true, we are doing a user migration (prden is set) otherwise
     * doing a driver generated report.
     */
     private static void initUserMode(){

	// The default is true, so without the property set, the migration report is produced. This
	// flag is static and shared by every ConfigWriter.
	if (System.getProperty("CFGRPT_USER", "true").equalsIgnoreCase("true"))
        	userMode = true;
      	else userMode = false;
    }


   /** accepts a menu reference and builds a path for that menu
    *  from the top of the menu tree.
    *  @param menu the menu to make up a path string for.
    *  @param prden indicates whether we are doing a product derivative migration (true).
    *  @param Tag not used.
    *  @return string the path of the menu.
    */   
    public String findPath(PmaCfgMenu menu, boolean Tag, boolean prden) {

      String path = "";

      for (int i = 0; i < menu.states.size(); i++) {
        MenuPath state = (MenuPath)menu.states.elementAt(i);
        String fullPath = state.buildPath(prden, true, true);
	
	// In product derivative mode, only states whose full path passes through "save_menu" are
	// considered.
	if (prden && (fullPath.indexOf("save_menu") < 0)) 
		continue;  // driver mode shows all paths
			
        String rawPath = state.buildPath(prden, false, true);
        if (fullPath.indexOf("top_level_menu") > 0) {
           // "top_level_menu" is 14 characters long, so adding 14 keeps only the part of the path
           // after that marker.
           path = rawPath.substring(rawPath.indexOf("top_level_menu") + 14, rawPath.length());
        }
        else path = rawPath;

        // use the first path that is no deeper than the current report depth.

        StringTokenizer st = new StringTokenizer(path, "/");
        // Returns the first path whose depth is within the current report depth. For example,
        // "/A/B/C" has 3 tokens, so it is returned once depth is 2 or more. If no path qualifies,
        // the path from the last state examined is returned, or "" when there are none.
        if (depth >= st.countTokens() - 1) return path;
      }

      return path;
    }    

   /** reports top level menu changes. Since we now keep a copy of the new printer's
    *  model (newModel) this method walks the new tree and compares the menu nodes to 
    *  their counterpart in the reference data model (oldModel) to see if anything has
    *  changed in that menu. If a change has occured it starts there and moves down the tree
    *  to find out what changed below those changes.
    *  @param prden indicates whether we are doing a product derivative migration.
    */
    void reportChanges(boolean prden) throws IOException {

	PmaCfgMenu parentMenu = null;
	
      String[] menuNames = newModel.getMenuNames();        //array of all the top level menu names.

        // find menus that have been removed and display their paths as well.

	int cycles = 0;
	// A migration makes only one pass, over the first top level menu. A driver report makes one
	// pass per top level menu, and the new, removed and moved sections are repeated on every pass.
	if (prden) cycles = 1;

	else cycles = menuNames.length;

	for (int i = 0; i < cycles; i++) {  // all top level menus
	 if (reportNewMenus) {

	    Vector v = newModel.findMenusByState(7);
	    if (v.size() > 0) {
		newModel.reportStatus("heading_added", "");
	        writeWrapped("The following are new menus:\n", lineWidth);
		reportMenuList(v, true, userMode);
	     }

	     else writeWrapped("There were no new menus." + "\n", lineWidth);
	 }

	if (reportRemovedMenus) {

         // State 2 marks menus removed from the old model.
         Vector v = oldModel.findMenusByState(2);
         if (v.size() > 0)  {

		newModel.reportStatus("heading_removed", "");
		reportMenuList(v, false, userMode);
	}
        else writeWrapped("\n\nThere were no menus that were completely removed."
	+ "\n", lineWidth);
	}

	if (reportMovedMenus)
	    reportMovedMenus(userMode);

   	    // now go thru the top level menus and report changes 

 	    PmaCfgMenu menu = ConfigModel.findMenu(newModel, menuNames[i]);

            // create a new mutable tree node to go with the root of the tree. The root's 
    	    // user object is our menu node. This node is the top menu of the tree we are 
    	    // walking thru. The root children are the top level menus of the printer.

            ConfigTreeNode rootNode = new ConfigTreeNode(menu);
            DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    	    // The tree is rebuilt from the new model, so menus that exist only in the old model
    	    // are never visited here. Those are covered by the removed-menu list and by
    	    // reportSubmenuChanges(..., true).
    	    newModel.addNodesFiltered(treeModel, rootNode, false);

            ConfigTreeNode treeRoot = (ConfigTreeNode)treeModel.getRoot();
    	    Enumeration e = treeRoot.children();

            newModel.reportStatus("heading_changed", "");

          while (e.hasMoreElements()) {

            ConfigTreeNode node = (ConfigTreeNode)e.nextElement();

		// Depth restarts at 1 for each top level menu. reportSubtree increments it on entry and
		// decrements it on exit, so findPath always sees the nesting level of the menu being
		// reported.
		depth = 1;
    	        // get a reference to the top menu node
    	        PmaCfgMenu childMenu = (PmaCfgMenu)node.getUserObject();

    	        // get a reference to the parent menu node
    	        ConfigTreeNode parent = (ConfigTreeNode)node.getParent();
    	        if (parent != null) 
    		    parentMenu = (PmaCfgMenu)parent.getUserObject();
    	
    	        reportMenuChange(parentMenu, childMenu);

	        // During a migration, defeated menus and their whole subtree are left out.
	        // reportSubtree also stops descending at any defeated child.
	        if (userMode && childMenu.isDefeated()) {continue;}
	
	        reportSubtree(node);  // Report all the children.	    
          } 	       	
	}

    	// This call's result is not used. Any effect it has comes from the call itself.
    	newModel.findMenusByState(5);
    	if (reportInterventions)reportReplacedMenus();

    	// State 10 gives the list that is checked for type changes.
    	Vector defaultsMoved = newModel.findMenusByState(10);

        // report menus whose type has changed.

        if (!userMode) reportTypeChanges(defaultsMoved);

        if (!userMode) {
		newModel.reportStatus("heading_text", "");
		reportTextChanges(newModel, oldModel);
	}
    }

   private void reportMenuChange(PmaCfgMenu parentMenu, PmaCfgMenu childMenu) {
		
    	if (userMode && childMenu.isDefeated()) return;  //skip if we are migrating and defeated.

    	if (childMenu.Mt == 1) {

	    if (hasChanged(parentMenu, childMenu)) reportChildChanges(parentMenu, childMenu, userMode);
	}

	else if (childMenu.Mt == 2) {

	    if (hasChanged(parentMenu, childMenu)) reportOptionChanges(parentMenu, childMenu, userMode);
	}

  	else if ((childMenu.Mt == 3) || (childMenu.Mt == 6) ) {
  	
	    if (hasChanged(parentMenu, childMenu)) reportValueChanges(parentMenu, childMenu, userMode);
  	}
	
     	else if ((childMenu.Mt == 9)|| (childMenu.Mt == 8)) { 

	    if (hasChanged(parentMenu, childMenu)) reportOptionChanges(parentMenu, childMenu, userMode);
     	}

    }
	
   private void reportSubtree(ConfigTreeNode node) throws IOException {

	PmaCfgMenu parentMenu = null;
	PmaCfgMenu childMenu = null;

        depth++;

    	 // Run through the children of this node.

    	 if (node.getChildCount() > 0) {

    	     Enumeration e = node.children();

    	     while (e.hasMoreElements()) {  
    		
		ConfigTreeNode tempNode = (ConfigTreeNode)e.nextElement();

	    	if (tempNode != null) {

	                // get a reference to the menu
	                childMenu = (PmaCfgMenu)tempNode.getUserObject();
	
			// get a reference to the parent menu node
			ConfigTreeNode parent = (ConfigTreeNode)tempNode.getParent();

			if (parent != null) 
			    parentMenu = (PmaCfgMenu)parent.getUserObject();

			reportMenuChange(parentMenu, childMenu);
	
			if (childMenu.isDefeated()) continue;  // don't report abandoned branches.

			// recurse into nodes that have children.

			if (! tempNode.isLeaf()) {
			     reportSubtree(tempNode);
			}
       		 }    // end if tempNode != null
  	     }         // end while e.hasMoreElements()
         }             // end if node.getChildCount > 0

	// This must balance the increment at the start of reportSubtree, or later siblings would be
	// reported at the wrong depth.
	depth--;
   }

       /** checks to see if the configuration has changed from the previous data model.
    * @param parentMenu the parent menu of the menu to be reported.
    * @param currentOne the current menu being reported.
    * @return true if the menu or its added/removed options have changed, false if not.
    */
    private boolean hasChanged(PmaCfgMenu parentMenu, PmaCfgMenu currentOne) {
	
	int stateChanged = 0;
	int parentStateChanged = 0;
	

    	// A menu counts as changed if its state code is nonzero under its parent in the new model,
    	// or under the matching parent in the old model. This lets removals that only show up in
    	// the old tree still trigger a report.
    	if (ConfigModel.getStateCode(parentMenu, currentOne) != 0)
	    stateChanged = 1;

	PmaCfgMenu previous = (PmaCfgMenu)oldModel.menus.get(currentOne.getTag());
	// parentMenu must be non-null here, because its tag is used for the lookup.
	PmaCfgMenu previousParent = (PmaCfgMenu)oldModel.menus.get(parentMenu.getTag());

	if (previous != null && previousParent != null){
    	  if (ConfigModel.getStateCode(previousParent, previous) != 0)
	    parentStateChanged = 1;
	}	

	if ((parentStateChanged != 0) || (stateChanged != 0)) return true;

	else return false;
    }

   private void reportTextChanges(ConfigModel newConfig, ConfigModel oldConfig) {

	Vector[] textList = new Vector[oldConfig.languageTags.length];
	for (int i = 0; i < textList.length; i++) {
		textList[i] = new Vector();
	}

	// The loop walks the old model, so menus present only in the new model produce no text-change
	// entry.
	for (Enumeration e = oldConfig.menus.elements(); e.hasMoreElements();) {
	

		PmaCfgMenu tempMenuOld = (PmaCfgMenu)e.nextElement();
		if (tempMenuOld != null) {

			PmaCfgMenu tempMenuNew = PmaCfgMenu.getMenu(tempMenuOld.getTag(), newConfig, false);

    			if (tempMenuNew != null) {

				for (int i = 0; i < oldConfig.languageTags.length; i++) {
					// Only language sections loaded in the old configuration are compared. Each
					// entry records the old and new text for one menu.
					if (oldConfig.sectionLoaded[i]) {

						if (!tempMenuOld.getName(i).equals(tempMenuNew.getName(i)))
							textList[i].addElement(new String[]{tempMenuOld.getName(i), tempMenuNew.getName(i)});
					}
				}
			}
		}
	}

	for (int i = 0; i < textList.length; i++) {
		if (textList[i].size() > 0) {
			String languageName = ConfigModel.tagToDisplayName(oldConfig.languageTags[i]);
			writeWrapped("\n************* Text Changes for " + languageName + " text *****************." + "\n", lineWidth);
			for (int j = 0; j < textList[i].size(); j++) {
			    String[] sA = (String[])textList[i].get(j);
		           writeWrapped("\n[" + languageName + "] Previous Text => " + sA[0] + "\n", lineWidth);
		           writeWrapped("[" + languageName + "] New Text => " + sA[1] + "\n", lineWidth);
			}
		}
	}

    }

    /** This method evaluates a menu to determine if should be reported or not.
     * @param m the menu object to check.
     * @param filterDefeated indicates whether to filter menu based on 'defeated' state.
     * @param filterTypes indicates whether to report only user menus.
     * @param filterReported indicates whether to report only editable menus.
     * @param prden true when not migrating a printer; the menu is then always reported.
     * @return true - the menu should be reported, false it shouldn't be reported.
     */
    private boolean isReportable(PmaCfgMenu m, boolean filterDefeated, boolean filterTypes, boolean filterReported, boolean prden) {

      boolean reportIt = true;

	// In this method, a true prden means everything is reported. Callers pass the negation of
	// their migration flag, so filtering applies only while migrating.
	if (prden) return reportIt; // use everything for report generate

      if (m != null) {
        // A menu with no first message entry is never reported.
        if (m.pchMessage[0] == null) 
          reportIt = false;
        if (filterDefeated && m.isDefeated()) 
          reportIt = false;
        if (filterTypes && !m.isUserMenu()) 
          reportIt = false;
        if (filterReported && !m.isEditableMenu()) 
          reportIt = false;
      }
      else {
        reportIt = false;
      }

      return reportIt;
    }

   /** formats and adds white space to  a line that is > lineWidth  and adjusts the
    *  starting position of lines that are wrapped.
    *  @param text the information to be output to the report.
    *  @param lineWidth the maximum number of characters to allow in a single line before wrapping.
    */
   private void writeWrapped(String text, int lineWidth) {

      int lineEnd = lineWidth;
      int lineStart = 0;

      try {

        // Text no longer than lineWidth is written unchanged. Embedded newlines are not taken into
        // account when measuring, so lineWidth applies to the whole string rather than to each
        // line in it.
        if (text.length() > lineWidth) {

          while (lineStart + lineWidth < text.length()) {
      
           // When the character at the width limit is not whitespace, the break moves forward to
           // the next whitespace, so a line can run past lineWidth rather than split a word. For
           // example, with width 63 and a word spanning characters 60 to 70 followed by a space at
           // 71, the line is written as characters 0 to 70.
           if (Character.isWhitespace(text.charAt(lineStart + lineWidth)) != true) {
            for (int i = lineStart + lineWidth + 1; i < text.length(); i++) {
              if (Character.isWhitespace(text.charAt(i))) {

                lineEnd = i;
                break;
              }
            }
          }
          else lineEnd = lineStart + lineWidth;

          out.writeBytes(text.substring(lineStart, lineEnd) + "\n"); 
          // The whitespace character at the break is skipped, so the next line starts with the
          // following character. In the example above, the next line starts at 72.
          lineStart = lineEnd + 1;
        }

        // read off last segment of line 

          out.writeBytes(text.substring(lineStart, text.length())); 
        }
        else {
          out.writeBytes(text); 
        }

      }
      catch (IOException iox) {iox.printStackTrace();}
    
   } 

   /** writes new or removed menu/option info to the report file.
    *  @param v the vector of menus to use either removed or added.
    *  @param menuWasAdded true if we are doing new menus. false if we are doing removed ones.
    *  @param prden indicates whether migrating a printer.
    */
  private void reportMenuList(Vector v, boolean menuWasAdded, boolean prden) {

    // The explanatory note is written only for the removed-menu list, and only when that list is
    // non-empty.
    if ((menuWasAdded != true) && (v.size() > 0)) {
       writeWrapped("\nNote On Removed Menus:\n", lineWidth);
       writeWrapped("The following menus or options do not appear in the new menu system. They have either been removed or the menu definition has changed. If the menu definition changed, the same menu name in this report may appear to be removed and then added somewhere else. This is not an error and the printer will handle it correctly.\n", lineWidth);
    }

    for (int i = 0; i < v.size(); i++) { 

    currentMenu = (PmaCfgMenu)v.elementAt(i);

    if (isReportable(currentMenu, true, true, false, !prden)) {

	newModel.reportStatus("menu", currentMenu.getName());
    
      String menuName = currentMenu.getName();

      if (menuWasAdded == true) {  // new menu

        if (reportNewMenus)
	if ( (currentMenu.Mt == 1) ||
	     (currentMenu.Mt == 2) || 
             (currentMenu.Mt == 3)){

		if (! prden && currentMenu.isDefeated())
			writeWrapped("\nNEW: Menu \"{" + menuName + "}\"\n", lineWidth);
		else
			writeWrapped("\nNEW: Menu \"" + menuName + "\"\n", lineWidth);

              // State paths are listed only for menus that have at least one recorded state.
              if (currentMenu.states.size() >= 1) 
                reportStateChanges(currentMenu, 7);
              }
	}
      else {  // removed menu

        if  ( ( (currentMenu.Mt == 1) ||
               (currentMenu.Mt == 2) ||
               (currentMenu.Mt == 3) ) &&
		 reportWarnings) 
	    {
		if (! prden && currentMenu.isDefeated())
			writeWrapped("\nWARNING: Menu \"{" + menuName + "}\" was removed or the menu definition " 
				+ "has changed.\n", lineWidth);
		else
			writeWrapped("\nWARNING: Menu \"" + menuName + "\" was removed or the menu definition "
				+ "has changed.\n", lineWidth);
              if (currentMenu.states.size() >= 1) {
                reportStateChanges(currentMenu, 2);
              }
	}
      }
    } // checkReportable
  } // end for all menus

}
    /** reports on what portions of the tree a menu occupies.
     */
  private void reportMovedMenus(boolean prden) {

    // Menus from the new queue come first, then those from the old queue. Each entry is reported
    // on its own.
    Vector combinedVec = new Vector();
    PmaCfgMenu menu = null;

    for (int i = 0; i < newModel.menuQueue.size(); i++)
	combinedVec.addElement(newModel.menuQueue.elementAt(i));

    for (int i = 0; i < oldModel.menuQueue.size(); i++)
	combinedVec.addElement(oldModel.menuQueue.elementAt(i));

    for (int i = 0; i <  combinedVec.size(); i++) {

	try {

        	menu = (PmaCfgMenu)combinedVec.elementAt(i);

        	if (isReportable(menu, true, true, false, !prden)) {

			newModel.reportStatus("menu", menu.getName());
        	
			String menuName = menu.getName();

			if (reportInfo) {
				if ( !prden && menu.isDefeated())
					writeWrapped("\nINFO: Menu \"{" + menuName + "}" + "\" has moved locations.\n", lineWidth);
				else
					writeWrapped("\nINFO: Menu \"" + menuName + "\" has moved locations.\n", lineWidth);
	
        			Vector pathsOld = null;
        			PmaCfgMenu previous = oldModel.getMenu(menu.getTag());
				if (previous != null) {
        				pathsOld = previous.getPaths();
					if (pathsOld != null) {
						writeWrapped("Previous location(s).\n", lineWidth); 
                                         	for (int j = 0; j < pathsOld.size(); j++) { 
			       			   writeWrapped("This menu was at \"" + pathsOld.elementAt(j) + "\"" + ".\n", lineWidth); 
	                                	}
                                	} 
				 }
	                         else System.out.println("Missing menu " + menu.getTag() + " " + "in previous data model."); 

                                 Vector pathsNew = null;
                                 PmaCfgMenu current = newModel.getMenu(menu.getTag());
				 if (current != null) {
                                 	pathsNew = current.getPaths();
				 	if (pathsNew != null) {
						writeWrapped("New location(s).\n", lineWidth); 
					   	for (int j = 0; j < pathsNew.size(); j++) { 
	                                       	   writeWrapped("This menu is at \"" + pathsNew.elementAt(j) + "\"" + ".\n", lineWidth); 
                                	   	}
                             		}   
                                 }
                                 else System.out.println("Missing menu " + menu.getTag() + " " + "in new data model."); 

	       		}
        	} 
	}
	catch (Exception x) {
		// The error line names currentMenu, which is the menu last set by reportMenuList or
		// reportTypeChanges, not necessarily the menu being processed in this loop.
		writeWrapped("Error occured while generating report for menu => " 
		+ currentMenu.getName() + "\n", lineWidth);
	}
    } // end for
}


   /** reports on menus whose definitions have changed. These are identified as the preserved
    *  menus.
    */
  private void reportReplacedMenus() {

   for (int i = 0; i < newModel.migrationMap.length; i++) {

	String oldTag = newModel.migrationMap[i][0].trim();
	String newTag = newModel.migrationMap[i][1].trim();

	PmaCfgMenu old = (PmaCfgMenu)oldModel.menus.get(oldTag);
	PmaCfgMenu menu = (PmaCfgMenu)newModel.menus.get(newTag);

	// Migration map entries whose tag is missing from either model are skipped.
	if ((old == null) || (menu == null)) continue;

	newModel.reportStatus("menu", menu.getName());

        if (isReportable(menu, true, true, false, !userMode)) {
        	
		if (menu.menuReplaced) {

			writeWrapped("\nINTERVENTION:\n", lineWidth);

		     writeWrapped("The following menus have changed in value or the menu or option definition has changed. Therefore the menu name may be the same but the definition has changed. Please review the replacement settings to insure correct operation of your printer.\n\n", lineWidth);

	          writeWrapped("(Previous Menu)  => " + PmaCfgMenu.getPath(old, false, userMode)+ ".\n", lineWidth); 
	          writeWrapped("(Redefined Menu) => " + PmaCfgMenu.getPath(menu, false, userMode) + ".\n", lineWidth);
			
		  String lastValue;
        	  // For menus of type 1 and 2, the stored value is a child index and is shown as that
        	  // child's name. For other types, the number itself is shown.
        	  if ((menu.Mt == 1) || (menu.Mt == 2)){
                        lastValue = menu.getChild(menu.getValue(9)).getName();
          	  }		
        	  else {
			lastValue = Integer.toString(menu.getValue(9));
	  	  }

		  if (lastValue != null && lastValue.length() > 0) {
                      writeWrapped("The value for the redefined menu \"" +
                      menu.getName() + "\" " + "was set to " + "\"" + lastValue + "\"\n", lineWidth);
          	  }
		}	
		else if (menu.printerMigrationFailed)
			writeWrapped("\nINTERVENTION: " + PmaCfgMenu.getPath(old, false, userMode)+ "\n"+
			"could not be migrated to " + PmaCfgMenu.getPath(menu, false, userMode) + ".\n", lineWidth);
	  }
	} // end for
  }

   /** reports on menus whose type has changed between one data model and another.
     */
  private void reportTypeChanges(Vector v) {

    for (int i = 0; i < v.size(); i++) {

	try {

        	currentMenu = (PmaCfgMenu)v.elementAt(i);

       		previousMenu = oldModel.getMenu(currentMenu.getTag());

			// During a migration, only user menus are reported for a type change.
			if ((currentMenu == null) || (userMode && !currentMenu.isUserMenu())) continue;

			writeWrapped("\nINTERVENTION: Menu \"" + PmaCfgMenu.getPath(currentMenu, shouldUseTags(), userMode)
				+ "\" type changed from \"\n" + 
				PmaCfgTokens.menuTypeFormalNames[previousMenu.Mt] + "\" to \"" + PmaCfgTokens.menuTypeFormalNames[currentMenu.Mt] + "\"\n",lineWidth);
       
    	}	
	catch (Exception x) {
		writeWrapped("Error occured while generating report for menu => " + currentMenu.getName()+ "\n", lineWidth);
	}
   } 

 }

   /** reports on menus whose names have changed between one data model and another.
     */
  private void reportRename(PmaCfgMenu currentOne) {

	String previousName = "";		

	// check and see if the menu got renamed       
        PmaCfgMenu previous = (PmaCfgMenu)oldModel.menus.get(currentOne.getTag());

	// A rename is reported only when the old model holds a menu with the same tag under a
	// different name.
	if (previous != null && !previous.getName().equals(currentOne.getName()))
		previousName = previous.getName();	

	if (previousName.length() > 0) 
		writeWrapped("Menu \""	+ currentOne.getName() + "\"" 
                    + " was previously named " + "\"" + previousName + "\"" + ".\n", lineWidth);

  }

   /** reports on the state menus, submenus and list options of a non-list type currentOne.
    *  @param parentMenu the parent menu of the menu to be reported.
    *  @param currentOne the current menu being reported.
    */
 private void reportChildChanges(PmaCfgMenu parentMenu, PmaCfgMenu currentOne, boolean prden) {

	String path = "";

	try {

    	    if (isReportable(currentOne, true, true, true, !prden)) {

	    newModel.reportStatus("menu", currentOne.getName());

            path = findPath(currentOne, shouldUseTags(), prden);

	    boolean reportMenu = false;

    	    for (int i = 0; i < currentOne.getMenuIndexCount(); i++) {

    		childMenu = (PmaCfgMenu)currentOne.children.elementAt(i);  
    		if (isReportable(childMenu, true, true, true, !prden)) {
    	
			int stateCode = ConfigModel.getStateCode(currentOne, childMenu);        		
        		// These state codes mean additions, removals or new menus among the children. Any
        		// one of them causes the whole menu section to be written, provided INFO reporting
        		// is on.
        		switch (stateCode) {
        		   case 1:
        		   case 3:
        		   case 5:
        		   case 7:
        		   case 8:
        		   case 9:
				if (reportInfo) reportMenu = true;
				break;
			  }
		}
	    }
	   if (reportMenu) {
	    	    writeWrapped("\nMenu " + path + " has changed as follows:\n", lineWidth);
	
	            reportRename(currentOne);
		
		    reportSubmenuChanges(currentOne, false);

            	    // check the old version of the menu and see if any submenus
            	    // have been deleted.

            	    currentOne = (PmaCfgMenu)oldModel.menus.get(currentOne.getTag());
    	    	    if (currentOne != null) {
			    reportSubmenuChanges(currentOne, true);
            	    }
            }
	}
    }	
	catch (Exception x) {
		writeWrapped("Error occured while generating report for menu => " + currentOne.getName() + "\n", lineWidth);
	}
}

   /** reports on submenu changes to the state of the menu or the menu itself.
    *  @param currentOne the menu whose submenus are reported.
    *  @param removed true if looking for removed submenus, false if looking for added ones.
    */
  private void reportSubmenuChanges(PmaCfgMenu currentOne, boolean removed) {

    	    for (int i = 0; i < currentOne.getMenuIndexCount(); i++) {

        		childMenu = (PmaCfgMenu)currentOne.children.elementAt(i);

        		if (isReportable(childMenu, true, true, true, !userMode)) {

				String tempPath;
        			tempPath = shouldUseTags() ? childMenu.getTag() : childMenu.getName();
				    
				// Braces mark defeated menus in the driver report, as explained in the report
				// header.
				if (!userMode && childMenu.isDefeated())
					tempPath = "{" + tempPath + "}";

       					int stateCode = ConfigModel.getStateCode(currentOne, childMenu);        		


				// The removal pass reports codes 3 and 8 only. The addition pass reports codes 1,
				// 7 and 9 only.
				if (removed) {
        				switch (stateCode) {
        				   case 3:
				  	    if (reportWarnings) {
					    writeWrapped("WARNING: Submenu \"" + tempPath + "\""     
                                    		+ " has been removed.\n", lineWidth);
					    }
					    break;
        				   case 8:	   
					   if (reportWarnings) {
					    writeWrapped("WARNING: Options have been removed from submenu \"" 
					    + tempPath + "\"" + ".\n", lineWidth);
        				    }
					    break;
        				}
				}
				else {
				     switch (stateCode) {
				        case 1:
					if (reportInfo) {
					writeWrapped("INFO: Submenu \"" + tempPath + "\"" 
                                	+ " has been added.\n", lineWidth);
					}
					break;

				        case 7:
					if (reportInfo) {
					writeWrapped("INFO: Submenu \"" + tempPath + "\"" 
                                	+ " is a new menu.\n", lineWidth);
					}
					break;

				       case 9:
					if (reportInfo) {
					writeWrapped("INFO: Options have been added to submenu \"" + tempPath + "\"" 
				 	+ ".\n", lineWidth);
		   			}	
					break;
				     }
				   }
			}
	    }
   }



   /** report changes for changes in the value of list menus.
    *  @param parentMenu the parent menu of the list menu to be reported.
    *  @param currentOne the current list menu to be reported.
    */
   private void reportOptionChanges(PmaCfgMenu parentMenu, PmaCfgMenu currentOne, boolean prden) {

	String path = "";
	String lastValue = "";

	PmaCfgMenu previousMenu = null;

	try {

   	    if (isReportable(currentOne, true, true, false, !prden)) {

	    	newModel.reportStatus("menu", currentOne.getName());

	    path = findPath(currentOne, shouldUseTags(), prden);

	    boolean reportMenu = false;

	    int stateCode = ConfigModel.getStateCode(parentMenu, currentOne);        		
            switch (stateCode) {
			
        	   // Code 11 always causes a report. Code 9 causes one only when options were actually
        	   // recorded as added.
        	   case 11:
		   	reportMenu = true;
			break;
        	   case 9:
			if ((currentOne.optionsAdded.size() > 0))
				reportMenu = true;
       	 		break;
	    }

	    previousMenu = (PmaCfgMenu)oldModel.menus.get(currentOne.getTag());
	    // The old parent is looked up by tag, so removed options are found in the old model's
	    // state even when the new state code shows nothing.
	    int oldState = ConfigModel.getStateCode((PmaCfgMenu)oldModel.menus.get(parentMenu.getTag()),
		 previousMenu); 
	    switch (oldState) {

        	    case 8:	
			if (previousMenu.optionsRemoved.size() > 0)
			    reportMenu = true;	

		break;
    	    }

    	    if (reportMenu) {   

	     writeWrapped("\nMenu " + path + " has changed as follows:\n", lineWidth);
		
	     reportRename(currentOne);

        	if (reportInfo) {	 
		    for (int i = 0; i < currentOne.optionsAdded.size(); i++) {
			String option = (String)currentOne.optionsAdded.elementAt(i);	
			// During a migration, an added option is listed only if the menu is not defeated and a
			// visible, non-defeated child of that name exists.
			if ((!prden || !currentOne.isDefeated()) && (!prden || hasOption(currentOne, option))) {
			writeWrapped("INFO: Menu option \"" + option + "\"" 
                                 +  " has been added.\n", lineWidth);
			}	
    		    }
		}

		if (reportWarnings) {
			for (int i = 0; i < previousMenu.optionsRemoved.size(); i++) {
			String option = (String)previousMenu.optionsRemoved.elementAt(i);
			if ((!prden || !previousMenu.isDefeated()) && (!prden || hasOption(previousMenu, option))) {
			writeWrapped("WARNING: Menu option \"" + option + "\"" 
		 		+ " has been removed.\n", lineWidth);
			}
		}
	    }

            // new value no longer present so assign the new default

            boolean invalidValue = false;

            if (reportInterventions) {
	  	for (int i = 0; i < currentOne.setToDefaultValue.length; i++) {

			// Each pair holds the saved value in a and the value after migration in if_. A
			// difference means the saved choice no longer exists and was replaced by the default.
			// Index i selects the configuration slot label.
			if (currentOne.setToDefaultValue[i].before != currentOne.setToDefaultValue[i].after) {
				invalidValue = true;
				lastValue = previousMenu.getChild(currentOne.setToDefaultValue[i].before).getName();
				String newValue = currentOne.getChild(currentOne.setToDefaultValue[i].after).getName();
                        	writeWrapped("INTERVENTION: Configuration  (" + PmaCfgTokens.configurationFormalNames[i] + ") was " 
				+ "\"" + lastValue + "\"" + " and has been set to the new default value of "	
				+ "\"" + newValue + "\"" + ".\n", lineWidth);
			}	

		}	
	     }	

             // When a saved value was already forced to the default, the separate default-change
             // note is left out.
             if (reportInfo && !invalidValue) {

	     int oldDefault = currentOne.defaultValueChanged.before;
	     int newDefault = currentOne.defaultValueChanged.after;

             if (oldDefault != newDefault) {

                String oldDefaultValue = previousMenu.getChild(currentOne.defaultValueChanged.before).getName();
                String newDefaultValue = currentOne.getChild(currentOne.defaultValueChanged.after).getName();

                writeWrapped("INFO: Default value has changed from " + "\"" +
                oldDefaultValue + "\"" + " to " + "\"" + newDefaultValue
                + "\"" + ".\n", lineWidth);
	      }
             }
	    }
  	}
   	}	
	catch (Exception x) {
		writeWrapped("Error occured while generating report for menu => " 
		+ currentOne.getName() + "\n", lineWidth);


	}
}

    private boolean hasOption(PmaCfgMenu currentOne, String option)
    {
	boolean result = false;

    	for (int i = 0; i < currentOne.getMenuIndexCount(); i++) {

        		childMenu = (PmaCfgMenu)currentOne.children.elementAt(i);

			// An option counts as present only if it is named exactly, not defeated, and has a
			// message.
			if (childMenu.getName().equals(option) && (!childMenu.isDefeated()) && (!(childMenu.pchMessage[0] == null))) {
			result = true;
			break;
			}
	}
       return result;
    }

  /** reports on menus that have changed their location or have moved up or down
    *  in the tree structure.
    *  @param currentOne the current menu to be reported.
    *  @param state either added or removed; how the menu has changed.
    */
   private void reportStateChanges(PmaCfgMenu currentOne, int state) {

    String tempPath = "";

   for (int i = 0; i < currentOne.states.size(); i++) {

        MenuPath state2 = (MenuPath)currentOne.states.elementAt(i);
			
    	String fullPath = state2.buildPath(userMode, true, false);
    	// While migrating, only paths through "save_menu" are shown.
    	if (userMode && (fullPath.indexOf("save_menu") < 0)) 
		continue;  // driver mode shows all paths
	
    	// Only states whose position matches the requested kind are listed. The value 2 means
    	// removed and 7 means added, the same values used by findMenusByState for those lists.
    	if (state2.getDepth() == state) {

    	    String rawPath = state2.buildPath(userMode, false, false);
    	    if (fullPath.indexOf("top_level_menu") > 0) {
    		tempPath = rawPath.substring(rawPath.indexOf("top_level_menu") + 14, rawPath.length());
    	    }
    	    else tempPath = rawPath;
	
    	    switch (state) {

        	case 2:
		     if (reportWarnings)
		        writeWrapped("This menu was removed from \"" + tempPath + "\"" + ".\n", lineWidth);
		break;

        	case 7:
       		    writeWrapped("This menu was added to \"" + tempPath + "\"" + ".\n", lineWidth);
       		break;
    	    }
        }
       }
   }


   /** report changes for changes in the value of range menus or cartridge menus.
    *  @param parentMenu the parent menu of the range menu to be reported.
    *  @param currentOne the current range menu to be reported.
    */
private void reportValueChanges(PmaCfgMenu parentMenu, PmaCfgMenu currentOne, boolean prden) {

	String tempPath = "";

	try {

    	    if (isReportable(currentOne, true, true, false, !prden)) {

	    newModel.reportStatus("menu", currentOne.getName());

    	     int occurs = ConfigModel.getStateCode(parentMenu, currentOne);        		
	     // During a migration, only state codes 4 and 11 produce a range report. Other changes to
	     // range menus are not reported.
	     if (prden && (occurs != 4) && (occurs != 11)) return;

             tempPath = findPath(currentOne, false, prden);
   
	     writeWrapped("\nMenu " + tempPath + " has changed as follows:\n", lineWidth);
		
	     reportRename(currentOne);

 		if (reportInterventions) {
			// Above-max takes precedence: for a slot, below-min is reported only when the
			// above-max pair shows no change.
			for (int i = 0; i < currentOne.intDefaultAboveMax.length; i++) { 
			    if (currentOne.intDefaultAboveMax[i].before != currentOne.intDefaultAboveMax[i].after) {
				writeWrapped("INTERVENTION: Configuration's (" + PmaCfgTokens.configurationFormalNames[i] + ") saved value of " + 
					currentOne.valueToString(currentOne.intDefaultAboveMax[i].before) + " has exceeded the new range.\n" 
				+ "Migrated configuration (" + PmaCfgTokens.configurationFormalNames[i]+ ") was set to the new default value of " +
					currentOne.valueToString(currentOne.intDefaultAboveMax[i].after) + "\n", lineWidth);
			     }
			   else if (currentOne.intDefaultBelowMin[i].before != currentOne.intDefaultBelowMin[i].after){
				writeWrapped("INTERVENTION: Configuration's (" + PmaCfgTokens.configurationFormalNames[i] + ") saved value of " + 
					currentOne.valueToString(currentOne.intDefaultBelowMin[i].before) + " was below the new range.\n" 
				+ "Migrated configuration (" + PmaCfgTokens.configurationFormalNames[i]+ ") was set to the new default value of " +
					currentOne.valueToString(currentOne.intDefaultBelowMin[i].after) + "\n", lineWidth);
			   }
			}
 		  }

        	  if (reportInfo) {
		  	if (currentOne.defaultValueChanged.before != currentOne.defaultValueChanged.after) 
			writeWrapped("INFO: Default value has changed from " + currentOne.valueToString(currentOne.defaultValueChanged.before)
	        		+ " to " + currentOne.valueToString(currentOne.defaultValueChanged.after)
				+ "\n", lineWidth);

		  	if (currentOne.incrementChanged.before != currentOne.incrementChanged.after)
           	  	writeWrapped("INFO: Menu increment value has changed from " + currentOne.valueToString(currentOne.incrementChanged.before)
	    		    	+ " to " + currentOne.valueToString(currentOne.incrementChanged.after)
				+ "\n", lineWidth);

		   }

		  if (reportWarnings) {
		  	if (currentOne.intMinDefaultChanged.before != currentOne.intMinDefaultChanged.after)
           	  	writeWrapped("WARNING: Minimum value of the range has changed from " + currentOne.valueToString(currentOne.intMinDefaultChanged.before)
        	  	+ " to " + currentOne.valueToString(currentOne.intMinDefaultChanged.after) + "\n", lineWidth);

		  	if (currentOne.intMaxDefaultChanged.before != currentOne.intMaxDefaultChanged.after)
           	  	writeWrapped("WARNING: Maximum value of the range has changed from " + currentOne.valueToString(currentOne.intMaxDefaultChanged.before)
    		  	+ " to " + currentOne.valueToString(currentOne.intMaxDefaultChanged.after) + "\n", lineWidth);

 		   }

    	    	}
    	}	
	catch (Exception x) {
		writeWrapped("Error occured while generating report for menu => " + currentOne.getName() + "\n", lineWidth);

	}

   }


   /** cleans up when finished writing the report.
    */
   private void finishReport() {

      newModel.reportStatus("heading_done", "");
      try {
        // The done status stays visible for three seconds before it is cleared.
        Thread.sleep(3000);
      }
      catch (InterruptedException e) {e.printStackTrace();}

      // This runs even if the sleep is interrupted.
      newModel.reportStatus("clear", "");
   }

}

package com.dalvivik.pma.cfg;

import java.util.Vector;

/**
 * A MenuPath instance represents a track from the topmost PmaCfgMenu to the entity
 * instances.
 * 
 */
public class MenuPath implements ConfigConstants { 
  private String title = "";
  private int depth = 0;
  /** The stack of ancestral PmaCfgMenu instances, from outermost to innermost */ 
  public Vector menus = new Vector();
  private String hint = "";
  
  
  public MenuPath(PmaCfgMenu topMenu) {
    menus.add(topMenu); 
  }
  
  public int getDepth() {
    return(depth);
  }

  public void setDepth(int newDepth) {
    depth = newDepth;
  }

  public String getHint() {
    return (hint);
  }
   
  public void setHint(String hint) {
    this.hint = hint;
  }
   
  public String getTitle() {
    return(title);
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public void pushMenu(PmaCfgMenu menu) {
    menus.insertElementAt(menu, 0);  
  }
  
  /**
   * Creates a human-readable path including the menu-action path
   * from the outermost menu to the position in the tree of this path. 
   */
  public String buildPath(boolean showHidden, boolean rawNames, boolean noOp) {
    PmaCfgMenu m;
    String prefix = "";
    if (menus.size() > 0) {
      // Unless noOp is set, the innermost menu is left out of the path.
      int max = noOp ? menus.size() : menus.size()-1;  
      for (int i = 0; i < max; i ++) {
        m = (PmaCfgMenu)menus.elementAt(i);
        // In raw names, hidden menus are wrapped in braces unless showHidden is set.
        if (rawNames)
          if (!showHidden && m.isHidden(9))  
            prefix += "/{" + m.pchName + "}";
          else
            prefix += "/" + m.pchName;
        else {
          String displayName = "";
          /* --- if you ever need to change these, don't miss the Enumeration
                 Editor, which does the work of creating these items and labels
                 outside the context of these methods --- */
          if (m.pchAnnotated[0]  != null) 
            displayName = m.getName()+" ("+m.pchAnnotated[0]+") ";
          else
            displayName = m.getName();
          // Defeated menus with a name are shown in braces; the annotation format must match what
          // the Enumeration Editor builds.
          if (!showHidden && m.isDefeated() && (m.getName() != null))
            prefix += "/{"+displayName+"}";
          else   
            prefix += "/"+displayName;
        }
      }
    }
    return(prefix);
  }
  
  public PmaCfgMenu getParent() {
    PmaCfgMenu menu = null;
    // The innermost menu is last, so the parent is second from the end; null when the depth is
    // less than 2.
    if (menus.size()-2 >= 0 ) 
      menu = (PmaCfgMenu)menus.elementAt(menus.size()-2);
    return(menu);
  }
  
  public PmaCfgMenu getGrandparent() {
    PmaCfgMenu menu = null;
    if (menus.size()-3 >= 0)
      menu = (PmaCfgMenu)menus.elementAt(menus.size()-3);
    return(menu);
  }
}

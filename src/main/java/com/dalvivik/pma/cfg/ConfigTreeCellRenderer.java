package com.dalvivik.pma.cfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Implements a row element cell renderer for the main tree grid. See the
 * getTreeCellRendererComponent method for the actual data being painted into
 * the grid.
 *
 */
public class ConfigTreeCellRenderer extends DefaultTreeCellRenderer 
	implements TreeCellRenderer, ConfigConstants {

	// Text colors for normal and highlighted text, and for restricted fields
	Color textColor = Color.black;
	Color highlightColor = Color.blue;
	Color restrictedColor = new Color(0x7f, 0x7f, 0xff);
	Color defaultSelectionColor;

	// Local refs of font variables
	FontMetrics metrics;
	int baseline;
	PmaCfgMenu currentMenu;
	
	// Icons for the migration states
	public static Icon 
		iconCirclePlus = PmaCfgFrame.resources.getImageIcon( "circlePlus" ),
		iconCircleStar = PmaCfgFrame.resources.getImageIcon( "circleStar" ),
		iconReplacement = PmaCfgFrame.resources.getImageIcon( "replacement" ), 
		iconCircleMinus = PmaCfgFrame.resources.getImageIcon( "circleMinus" ),
		iconCircleX = PmaCfgFrame.resources.getImageIcon( "circleX" ),
		iconDeltaMinus = PmaCfgFrame.resources.getImageIcon( "deltaMinus" ),
		iconDeltaPlus = PmaCfgFrame.resources.getImageIcon( "deltaPlus" ),
		iconDelta = PmaCfgFrame.resources.getImageIcon( "delta" ),
		iconMigReport = PmaCfgFrame.resources.getImageIcon( "migReport" ); 	
	
	/**
	 * Construct an instance of this class. Sets the font and remembers the
	 * default selection background color.
	 */
	public ConfigTreeCellRenderer() {
		super();
		
		// Setting the font of this object sets the default font for all lines of the table
		setFont(new Font("Dialog", Font.PLAIN, 12));
		
		// Get metrics for new font
		metrics = getFontMetrics(getFont());
		
		baseline = metrics.getLeading() + metrics.getAscent();
		
		// Grab initial color for default selection color
		defaultSelectionColor = this.getBackgroundSelectionColor();
	}

	/**
	 * Update the text and selection colors based on the current value being
	 * rendered by the cell. Advanced fields disabled for the user and fields with
	 * restricted access are drawn greyed.
	 */
	protected void updateColors(Object value) {
		if (value instanceof ConfigTreeNode) {
			PmaCfgMenu cfg = (PmaCfgMenu)((ConfigTreeNode)value).getUserObject();
			if (cfg != null && ((cfg.isAdvanced(cfg.getActiveCfg()) && cfg.isAdvancedUserDisabled(cfg.getActiveCfg())) || (cfg.fAccess[cfg.getActiveCfg()] & FLAG_MASK_144) != 0)) {
				textColor = Color.gray;
				highlightColor = restrictedColor;
				this.setBackgroundSelectionColor(java.awt.Color.lightGray);					
			} else {
				textColor = Color.black;
				highlightColor = Color.blue;
				this.setBackgroundSelectionColor(defaultSelectionColor);
			}
		}
	}
	
	/**
	 * Widens the preferred size by the width of the text and sets the height
	 * to the font height.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
    	// Get the font for this component and width of character passed
		FontMetrics fontMetrics = getFontMetrics(this.getFont());
		char textArray[] = getText().toCharArray();
		
		int width = 0;
		for (int i=0; i< textArray.length; i++){
			// Get width of characters at i
			width = width + fontMetrics.charWidth(textArray[i]);
		}
		
		dim.width += (width); 
		
		dim.height = fontMetrics.getHeight();
		return dim;
	}

	/** 
	 * Prepares the renderer for a tree cell and, after a migration, sets the tool tip
	 * and the icon for the migration state of the menu item.
	 * 
	 * @see javax.swing.tree.DefaultTreeCellRenderer 
	 *
	 * @param tree 	The tree being rendered
	 * @param value the value of the tree cell
	 * @param sel whether the cell is selected
	 * @param expanded whether the node is expanded
	 * @param leaf whether the node is a leaf
	 * @param row the row being rendered
	 * @param hasFocus whether the cell has the focus
	 * @return returns a reference to this component
	 */
  public Component getTreeCellRendererComponent
      (JTree tree,
	   Object value,
	   boolean sel,
	   boolean expanded,
	   boolean leaf,
	   int row,
	   boolean hasFocus) {
	  
	  	PmaCfgMenu root = null;
	  	
	  	// Prepare render
	  	super.getTreeCellRendererComponent(tree, value, sel,
	                expanded, leaf, row,
	                hasFocus);
	
	    // Clear out any remaining icon
		setIcon(null);

	    // See if colors need updating based on the advanced state of the
	    // current configuration
	    updateColors(value);
	    
	    if (PmaCfgFrame.fontChanged) {
	    	 tree.setRowHeight(getPreferredSize().height);
	    	 PmaCfgFrame.fontChanged = false;
	    }

	    if (value instanceof ConfigTreeNode) {
	    	 currentMenu = (PmaCfgMenu)((ConfigTreeNode)value).getUserObject();
		 	 if ((ConfigTreeNode)((ConfigTreeNode)value).getParent() != null)
				   root = (PmaCfgMenu)((ConfigTreeNode)((ConfigTreeNode)value).getParent()).getUserObject();
		 	 // Look for state of migration
		 	 int state;
		 	 if (root != null) { // get state of child leaf
		 		state = PmaCfgDataModel.getMenuState(root, currentMenu);
		 	 } else { // get state of master node
		 		state = currentMenu.updateState;
		 	 }

		 	 if (PmaCfgFrame.showMenuChangeIcons) {
			 	 this.setToolTipText(PmaCfgDataModel.getMenuToolTip(root, currentMenu));
		 	   
			 	 switch (state) {
				 	case 2:
				 		this.setIcon(iconCircleX);
				 		break;
				 	case 1:
				 		this.setIcon(iconCirclePlus);
				 		break;
				 	case 3:
				 		this.setIcon(iconCircleMinus);
				 		break;
				 	case 4:
				 		this.setIcon(iconDelta);
				 		break;
				 	case 5:
				 		this.setIcon(iconReplacement);
				 		break;
				 	case 7:
				 		this.setIcon(iconCircleStar);
				 		break;
				 	case 11:
				 		this.setIcon(iconDelta);
				 		break;
				 	case 8:
				 		this.setIcon(iconDeltaMinus);
				 	 	break;
				 	case 9:
				 		this.setIcon(iconDeltaPlus);
				 	 	break;
				 	case 6:
				 		this.setIcon(iconMigReport);
				 	 	break;
			 	} // end switch
			 }
	    }
	
	    return this;
  }

  public void applyFont(String fontName, int fontSize) {

  	Font matchFont = new Font(fontName, Font.PLAIN, fontSize);

  	setFont(matchFont);

  	metrics = getFontMetrics(getFont());

  	baseline = metrics.getLeading() + metrics.getAscent();
  }
  
  // Common method to output a text chunk in the current color
  private int drawSegment(String segment, Graphics g, int x) {
    	// Draw the trimmed chunk
  		g.drawString(segment.trim(), x, baseline);
  		
  		// Return the width of the untrimmed chunk
  		return( metrics.stringWidth(segment) ); // Move right for next chunk
  }

  /**
   * Paints the icon and the text. The text may contain the control character
   * 0x06, which switches to the highlight color, and 0x15, which switches back
   * to the normal text color.
   * 
   * @param g		the Graphics instance
   */
  public void paintComponent (Graphics g) {
  		// Draw the icon first, if any, and start the text after it
  		int textStartX = 0;
  		Icon icon = getIcon();
  		
  		if (icon != null) {
  			textStartX = icon.getIconWidth() + getIconTextGap();
   			icon.paintIcon(this, g, 0, 0);
  		}
  		
  		int count = 0;
  		// Read and store the name of regular text string w/o special char
  		char charToken [] = getText().trim().toCharArray();
  		char name[] = new char[Math.max(80, charToken.length)]; // Large enough for the whole text

  		// Set color to default color
		g.setColor(selected ? getTextSelectionColor() : textColor);
		
  		for (int index = 0; index < charToken.length; index++) {

        	if (charToken[index] == '\u0006') {
  				// Display the characters up to the control char
  				if (count != 0) {
  					textStartX = textStartX + drawSegment(new String (name, 0, count), g, textStartX); // Draw up to but not incl. 0x6
  					count = 0; // Reset back to 0 to get newest string
  				}
  				
  				g.setColor(selected ? getTextSelectionColor() : highlightColor);
  			} else if (charToken[index] == '\u0015') {
  				// Use default color after the highlighted value
  				if (count != 0) {
  					textStartX = textStartX + drawSegment(new String (name, 0, count), g, textStartX); // Draw up to but not incl. 0x15
  					count = 0;
  				}
  				
  				g.setColor(selected ? getTextSelectionColor() : textColor);
  			} else {
  				name[count++] = charToken[index];
  			}
  		}
  		
		// Output the final chunk in a last pass
		if (count != 0) {
			textStartX = textStartX + drawSegment(new String (name,0,count), g, textStartX);
		}  		
  	}
}

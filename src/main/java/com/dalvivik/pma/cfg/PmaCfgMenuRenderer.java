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

/** Tree cell renderer */
public class PmaCfgMenuRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer, PmaCfgTokens {

    Color foregroundColor = Color.black;
    Color parameterColor = Color.blue;
    Color lightBlue = new Color(127, 127, 255);
    Color landfBackGroundColor;
    FontMetrics fm;
    int yOffset;
    PmaCfgMenu menu;

    public static Icon addedMenuIcon = PmaCfgFrame.resources.getImageIcon("circlePlus");  
    public static Icon newIcon = PmaCfgFrame.resources.getImageIcon("circleStar");  
    public static Icon replacementIcon = PmaCfgFrame.resources.getImageIcon("replacement");
    public static Icon removedMenuIcon = PmaCfgFrame.resources.getImageIcon("circleMinus");  
    public static Icon deletedMenuIcon = PmaCfgFrame.resources.getImageIcon("circleX");  
    public static Icon removedOptionIcon = PmaCfgFrame.resources.getImageIcon("deltaMinus");
    public static Icon addedOptionIcon = PmaCfgFrame.resources.getImageIcon("deltaPlus");
    public static Icon changedIcon = PmaCfgFrame.resources.getImageIcon("delta");
	public static Icon migrationReportIcon = PmaCfgFrame.resources.getImageIcon("migReport");
        
    public PmaCfgMenuRenderer() {
        super();
        setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
        fm = this.getFontMetrics(this.getFont());
        yOffset = fm.getLeading() + fm.getAscent();
        landfBackGroundColor = getBackgroundSelectionColor();
    }

    protected void getForeground(Object value) {
        if (value instanceof PmaCfgNode) {
            PmaCfgMenu cfgMenu = (PmaCfgMenu) ((PmaCfgNode)value).getUserObject();
            if (cfgMenu != null && ((cfgMenu.isAdvanced(cfgMenu.getActiveCfg())
                && cfgMenu.isAdvancedUserDisabled(cfgMenu.getActiveCfg()))
                || (cfgMenu.fAccess[cfgMenu.getActiveCfg()] & 0x90) != 0)) {
                foregroundColor = Color.gray;
                parameterColor = lightBlue;
                setBackgroundSelectionColor(Color.lightGray);
            } else {
                foregroundColor = Color.black;
                parameterColor = Color.blue;
                setBackgroundSelectionColor(landfBackGroundColor);
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

        FontMetrics fm = getFontMetrics(getFont());

        int w = 0;
        char[] chars = getText().toCharArray();

        for (int i=0; i<chars.length; i++) {
            w += fm.charWidth(chars[i]);
        }

        d.width += w;
        d.height = fm.getHeight();

        return d;
    }


    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
        PmaCfgMenu parentMenu = null;
        int updateState = 0;

        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setIcon(null);
        getForeground(value);

        if (PmaCfgFrame.fontChanged) {
            Dimension d = getPreferredSize();
            tree.setRowHeight(d.height);
            PmaCfgFrame.fontChanged = false;
        }

        if (value instanceof PmaCfgNode) {
            menu = (PmaCfgMenu) ((PmaCfgNode)value).getUserObject();
            if( (PmaCfgNode)((PmaCfgNode)value).getParent() != null ){
            	parentMenu = (PmaCfgMenu) ((PmaCfgNode)((PmaCfgNode)value).getParent()).getUserObject();
            }
            if( parentMenu != null ){
            	updateState = PmaCfgDataModel.getMenuState(parentMenu, menu);
            } else {
            	updateState = menu.updateState;
            }

            if (PmaCfgFrame.showMenuChangeIcons) {
            	
            	this.setToolTipText(PmaCfgDataModel.getMenuToolTip(parentMenu, menu));
            	
            	
            	switch(updateState ){
                	case 1:                	
                		setIcon(addedMenuIcon);
                		break;
                		
                	case 2:
                		setIcon(deletedMenuIcon);
                		break;
                		
                	case 3:                    	
                		setIcon(removedMenuIcon);
                		break;
                		
                	case 4:    
                		setIcon(changedIcon);
                		break;
                		
                	case 5:
                		setIcon(replacementIcon);
                		break;
                		
                	case 6:
                		setIcon(migrationReportIcon);
                		break;
                		
                	case 7:
                		setIcon(newIcon);
                		break;
                		
                	case 8:
                		setIcon(removedOptionIcon);
                		break;
                		
                	case 9:
                		setIcon(addedOptionIcon);
                		break;
                		
                	case 11:
                		setIcon(changedIcon);
                		break;
                		
                	default:
                		break;
            	}
            	
            }
        }

        return this;
    }

    public void setFont(String fontName, int fontSize) {
        setFont(new Font(fontName, Font.PLAIN, fontSize));
        fm = this.getFontMetrics(this.getFont());
        yOffset = fm.getLeading() + fm.getAscent();
    }

    private int drawText(String text, Graphics g, int xPoss) {
        g.drawString(text.trim(), xPoss, yOffset);
        return fm.stringWidth(text);
    }
    
    public void paintComponent(Graphics g) {
        int iIndex, iSize = 0, xPoss = 0;
        char[] disp = new char[this.getText().length()];

        Icon icon = getIcon();

        if (icon != null) {
            xPoss = icon.getIconWidth() + getIconTextGap();
            
            icon.paintIcon(this, g, 0, 0);
        }
        char[] data = this.getText().trim().toCharArray();
        
        g.setColor(selected ? this.getTextSelectionColor() : foregroundColor);
        
        // '\u0006' switches to the parameter color, '\u0015' back to the normal color
        for (iIndex = 0; iIndex < data.length; iIndex++) {
            if (data[iIndex] == '\u0006') {
                if (iSize != 0) {
                	
                    xPoss += drawText(String.valueOf(disp, 0, iSize), g, xPoss);
                    
                    iSize = 0;
                }
                g.setColor(selected ? this.getTextSelectionColor() : parameterColor);
                
            } else if (data[iIndex] == '\u0015') {
                if (iSize != 0) {
                	
                    xPoss += drawText(String.valueOf(disp, 0, iSize), g, xPoss);
                    
                    iSize = 0;
                }
                g.setColor(selected ? this.getTextSelectionColor() : foregroundColor);
                
            } else {
                disp[iSize++] = data[iIndex];
            }
        }
        
        if (iSize != 0) {
            xPoss += drawText(String.valueOf(disp, 0, iSize), g, xPoss);
        }
    }
}

package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.LcdText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class LcdPanel extends JPanel implements Observer {

    static final Color LCD_BACKGROUND = new Color(0xC0FFC0);
    
    // The owner is the operator panel.
    AbstractOpPanel owner = null;
    /**
     * Exactly two rows; setLine and update index this array without an upper bound check.
     */
    String[] lines = { "", "" };
    int cursorRow = 0;
    int cursorCol = 0;
    int lineHeight;   // half the panel height, one text row.
    int textWidth;         // text width based on screen width - left and right margins
    int charsPerLine;   	  	// pixel width available per character
    private int displayColumns;		// number of characters shown per line
    int baseline = 0;
    int charWidth = 0;
    Insets  insets; 
    boolean cursorVisible = false;
    boolean cursorEnabled = false;
    
    public LcdPanel(AbstractOpPanel parent, Rectangle bounds, int mode) {
        super();
        owner = parent;
        this.setBounds(bounds);
        SoftBevelBorder bevel = new SoftBevelBorder(SoftBevelBorder.LOWERED);
        this.setBorder(bevel);
        insets = bevel.getBorderInsets(this);
        lineHeight = bounds.height / 2;
        textWidth = bounds.width - (insets.left+insets.right);
        // Modes 0, 1 and 2 give 16, 40 and 24 columns; any other mode falls back to 16.
        switch (mode) {
	        case 0:	// 2 x 16 characters
	        		displayColumns = 16;
	        	break;
        	case 1:	// 2 x 40 characters
	        		displayColumns = 40;
        		break;
        	case 2:	// 2 x 24 characters
	        		displayColumns = 24;
	        	break;
	        default:	// default to small
	    			displayColumns = 16;
	    			break;
        }
	        // Pixel width per character cell; for example, 320 pixels of text width in mode 0
	        // gives 20.
	        charsPerLine = textWidth / displayColumns;
    } // end constructor
    
    public void addNotify() {
        super.addNotify();
        fitFont();
        // Registers with the owner only once the panel is displayable, and removeNotify undoes
        // this.
        owner.addLcdObserver(this);
    } // end addNotify

    public void removeNotify() {
        super.removeNotify();
        owner.removeLcdObserver(this);
    }

    // We initialize the font and background colors.
    void fitFont() {
        int fontSize = 16;
        Font font = new Font("monospaced", Font.BOLD, fontSize);
        FontMetrics fm = this.getFontMetrics(font);
        boolean sizeOK = false;
        
        // Shrinks the font one point at a time until a glyph fits the row height and is narrower
        // than a cell.
        while (! sizeOK) {
            // If it fits then stop checking.
            if (fm.getHeight() <= lineHeight && fm.charWidth('A') < charsPerLine) {
                sizeOK = true;
            }
            else {  // otherwise, decrease font size and check again.
                font = new Font("monospaced", Font.BOLD, --fontSize);
                fm = this.getFontMetrics(font);
            }
        }
        baseline = lineHeight - fm.getDescent();
        charWidth = fm.charWidth('A');
        this.setFont(font);
        setBackground(LCD_BACKGROUND);
    } // end fitFont

    public void setCursorVisible(boolean flag) {
        cursorVisible = flag;
        repaint();
    }
    
    /**
     * The cursor position is a single integer: row * 64 + column,
     * or -1 to disable the cursor.
     */
    public void setCursor(int offset) {
    		// Disabling also hides the cursor; enabling leaves visibility to setCursorVisible.
    		if (offset == -1) { // disable cursor
    			cursorEnabled = false;
    			cursorVisible = false;
    			repaint();
    		}
    		else {
		        // Packed as row*64+column; for example, an offset of 70 means row 1, column 6.
		        cursorRow = offset/64;
		        cursorCol = offset % 64;
		        cursorEnabled = true;
    		}
    } // end setCursor

    public int getCursorOffset() {
    		int offset = -1;
    		if (cursorEnabled ) {
    			offset = cursorRow*64 + cursorCol;
    		}
        return offset;
    }
    
    private void drawLine(Graphics g, String line, int row) {
        // Rows overlap by 2 pixels per row, so row 1 starts at lineHeight-2.
        int  top = row*(lineHeight-2);
        g.setColor(Color.black);
        lines[row] = line;
        if (line.length() > displayColumns) {
            g.drawString(line.substring(0,displayColumns), insets.left, top+baseline);
        }
        else {
            g.drawString(line, insets.left, top+baseline);
        }
        if (row == cursorRow && cursorVisible) {
            // Draw the character under the cursor inverted.
            int horiz_offset = insets.left + (cursorCol*charWidth);
            // A blank cell is shown if the cursor column is at or past the end of the line's text.
            String  cursor = cursorCol < lines[cursorRow].length()
                    ? lines[cursorRow].substring(cursorCol,cursorCol+1) : " ";
        		g.setColor(Color.black);
        		g.fillRect(horiz_offset, top, charWidth, top + lineHeight); 
            g.setColor(LCD_BACKGROUND);
            g.drawString(cursor,horiz_offset,top+baseline);
        }
    } // end drawLine

    public void paintComponent(Graphics g) {
        g.setColor(LCD_BACKGROUND);
        g.fillRect(0,0, getWidth(), getHeight());  // fill background with default color.
        drawLine(g,lines[0],0);
        drawLine(g,lines[1],1);
    }

    public void update(Observable arg0, Object obj) {
        int row = ((Integer)obj).intValue();
        if (row < 0) {  // negative rows are ignored
            return;
        }
        String line = ((LcdText)arg0).getText(row);    
        // Repaints only when the text actually changes, so identical updates cost nothing.
        if (line.compareTo(lines[row]) != 0) {
            lines[row] = line;
            repaint();
        }
    } // end update

    public void setLine(int row, String line)
    {
        if (row < 0) {  // negative rows are ignored
            return;
        }
        if (line.compareTo(lines[row]) != 0) {
            lines[row] = line;
            repaint();
        }
        
    }
    public String getText2()
    {
    	// The two rows are joined with no separator.
    	return new StringBuffer().append(lines[0]).append(lines[1]).toString();
    }

	public boolean isCursorEnabled() 
	{
		return cursorEnabled;
	}

	public int getDisplayColumns() 
	{
		return displayColumns;
	}

}  // end class LcdPanel

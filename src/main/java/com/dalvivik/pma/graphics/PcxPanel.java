/*
 * Holds an image placeholder sized from header bytes in the given buffer: the constructor reads
 * the bounds and registers the panel in the shared pages list, addToPage attaches it to the
 * preview panel, and paint converts the size through Units and fills a sunken rectangle.
 */
package com.dalvivik.pma.graphics;

import com.dalvivik.pma.layout.ViewerFrame;

import java.awt.Graphics;

//PCX Panel Class
public class PcxPanel extends PagePanel {
    private int index;
    private int imageWidth;
    private int imageHeight;
    
    public PcxPanel(String given_file_name, String given_buffer, int given_index) {
        System.out.println("PCXPanelConstructor");
        fileName = given_file_name;
        index = given_index;
        int left;
	    int top;
	    int right;
	    int bottom;
	    // Each bound is a 16-bit little-endian value from two characters, low first: characters of
	    // value 16 and 1 give 16 + 256 = 272.
	    left = given_buffer.charAt(4) + (given_buffer.charAt(5) * 256);
	    top = given_buffer.charAt(6) + (given_buffer.charAt(7) * 256);
	    right = given_buffer.charAt(8) + (given_buffer.charAt(9) * 256);
	    bottom = given_buffer.charAt(10) + (given_buffer.charAt(11) * 256);
	    // Bounds are inclusive, hence the +1: left 0 and right 99 give a width of 100.
	    imageWidth = right - left + 1;
	    imageHeight = bottom - top + 1;
        pages.addElement(this);
      } //end PcxPanel Constructor
    
    
    /**
     * Adds an instance of PCX Panel to The Page Container (ViewerFrame.previewPanel).
     */
    public void addToPage() {
            ViewerFrame.previewPanel.add(this);
            this.setVisible(true);
    }//end addToPage()
    
    public void paint(Graphics g){
    	int tempWidth = Units.toPixelsRound((double) imageWidth);
        int tempTop = Units.toPixels((double) imageHeight);
        // left and top here are the PagePanel fields; the header bounds were kept only in
        // constructor locals and feed just the size.
        this.setLocation(left,top);
        this.setSize(tempWidth, tempTop);
        g.fill3DRect(0,0,tempWidth,tempTop,false);
        this.setVisible(true);
    }
}//end PcxPanel Class

/*
 * Places a fixed-size filled box in the preview: the constructor registers the panel in the shared
 * pages list, addToPage attaches it to ViewerFrame.previewPanel, and paint sizes it through Units
 * and fills a sunken rectangle.
 */
package com.dalvivik.pma.graphics;

import com.dalvivik.pma.layout.ViewerFrame;

import java.awt.Graphics;

//TIFF Panel Class
public class TiffPanel extends PagePanel {
    private int imageWidth;
    private int imageHeight;
    private int pageNumber;
    
    public TiffPanel(String given_file_name, String given_buffer, int given_index) {
        System.out.println("TIFFPanelConstructor");
        fileName = given_file_name;
        pageNumber = given_index;
        // The size does not depend on the buffer; both sides are 40 before conversion in paint.
        imageWidth = 40;
        imageHeight = 40;
        pages.addElement(this);
      } //end TiffPanel Constructor
    
    public void addToPage() {
            ViewerFrame.previewPanel.add(this);
            this.setVisible(true);
    }//end addToPage()
    
    public void paint(Graphics g){
    	this.setSize(imageWidth + 1, imageHeight + 1);
    	int tempWidth = Units.toPixelsRound((double) imageWidth);
        int tempTop = Units.toPixels((double) imageHeight);
        // left and top are the PagePanel fields, not set in this class.
        this.setLocation(left,top);
        this.setSize(tempWidth, tempTop);
        g.fill3DRect(0,0,tempWidth,tempTop,false);
        this.setVisible(true);
    }
}

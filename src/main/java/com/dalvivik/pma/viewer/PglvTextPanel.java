package com.dalvivik.pma.viewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/*
A TextPanel is a panel which contains and has a method to display a string with specs.
*/

class PglvTextPanel extends JPanel
{
    private String text;
    private int rotation;
    private int compression;
    private int vexp;
    private int hexp;
    private int ascent;
    private int leading;
    private int height;
    private int width;
    private boolean reverse;
    private boolean elongate;
    private boolean ocrb;
    private boolean ocra;
    private boolean dark;
    private boolean uppercase;
    private boolean point;
    private boolean hs;
    private boolean hsd;
    private int hspacing;
    private int x;
    private int y;

   /**
    * Row and column are turned into pixel positions here, so the coordinate settings in force
    * while parsing apply, not those at paint time.
    */
   PglvTextPanel(int rotation, int compression,int hspacing,int srow, int scol,
		 int vexp, int hexp, boolean reverse, boolean elongate, 
                 boolean ocra, boolean ocrb,
		 boolean uppercase,boolean dark, boolean point, boolean hs,
		 boolean hsd, String text)
    {
        this.rotation=rotation;
        this.compression=compression;
        this.hspacing = hspacing;
        y = PglvCoordinates.getRow(srow);
        x = PglvCoordinates.getCol(scol);
        this.vexp = vexp;
        this.hexp = hexp; // not used right now
        this.reverse = reverse;
        this.elongate = elongate;
        this.ocra = ocra; 
        this.ocrb = ocrb; 
        this.uppercase = uppercase;
        this.dark=dark; 
        this.point=point; // not used
        this.hs=hs;
        this.hsd=hsd;
        this.text = text;
        // Uppercase conversion is applied once here, so width measurement at paint uses the
        // converted text.
        if(this.uppercase)
           this.text = text.toUpperCase();
    }

//////////////////
//         PAINT
//////////////////
/*
This method sets the text panel to the correct size and
location and then draws the string.

The string is always written about the zero origin with the
baseline of the first letter of the individual string being y=0
This way we will be able to simply rotate the font to give us
the desired rotation.

 rotation is an integer representation of
 the desired effect
 paper<0,left<1,flipped<2,right<3>
*/
    @Override
    public void paintComponent(Graphics g)
    {

	// Size, bounds and transform are recomputed on every paint from the current font, since width
	// and height depend on font metrics.
	Graphics2D g2D = (Graphics2D) g;
	// if in reverse video we will paint everything that
	// is to be erased
	if (reverse)
	    super.paintComponent(g2D); // fill in background
		

	//get font from library
	PglvCurrentFont.SetPoint(vexp);
	
	//just one time we would like to call fontmetrics
	g2D.setFont(PglvCurrentFont.currentfont);
        FontMetrics fm = g2D.getFontMetrics();
	
	// get string width, one leading in case of reverse
	width = fm.stringWidth(text);
	height = fm.getHeight();
	ascent = fm.getAscent();
	leading = fm.getLeading();

	// translate first, then rotate about the new origin
	AffineTransform aft = new AffineTransform();
	// Rotation 3 turns a quarter turn the other way; translating down by the text width keeps the
	// rotated text inside a panel of height by width placed above and left of the anchor.
	if (rotation == 3) {
	    aft.setToTranslation(0,width);
            setBounds(x - height, y - width , height, width);
	} else if (rotation == 2) {
	    // Rotation 2 turns the text upside down, so shifting by width and height brings it back
	    // into the panel.
	    aft.setToTranslation(width,height);
            setBounds(x - width, y , width, height);
	} else if (rotation == 1) {
	    // Rotation 1 turns a quarter turn; shifting right by the text height keeps the glyphs at
	    // positive x.
	    aft.setToTranslation(height,0);
            setBounds(x, y , height, width);
	} else if (rotation == 0) {
           // Unrotated text is placed so its bottom edge sits at the anchor row.
           setBounds(x, y - height , width, height);
        }
	g2D.transform(aft);
	// Rotation counts quarter turns: 1 gives pi/2 and 3 gives 3pi/2; values outside 0 to 3 leave
	// the bounds unchanged.
	aft.setToRotation(((double) rotation)*Math.PI/2.0);
	g2D.transform(aft);


	// if we are in reverse, foreground and backgrounds get switched
	if (reverse) {
	    setBackground(Color.black);
	    setForeground(Color.white);
	}

	//write string with the baseline offset
	g2D.drawString(text,(float) 0.0,ascent+leading);

    }

}

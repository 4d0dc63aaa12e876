/*
 * Shows a block of text as a vertical stack of AWT Labels, one per line, inside a Panel. setText
 * stores the text, clears the old labels and has performLayout split it, ending a line at either a
 * real newline or the two characters backslash and n. Each finished line is added with constraints
 * from gbc in column 0 on the next row. main is a small demonstration that builds a frame and then
 * swaps the text.
 */
package com.zerog.ia.customcode.util.miscutils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

public class MultilineLabel extends Panel
{
    private String labelsAsString = "";
	/**
	 * Each char here is its own delimiter for StringTokenizer: backslash, the letter n and
	 * newline, so a word containing n arrives split around it.
	 */
	private static final String DELIMITER = "\\n\n";


	public MultilineLabel (String text)
	{
        setLayout(new GridBagLayout());	
        setText(text);
	}

	/**
	 * Sets no GridBagLayout, so setText then adds labels to the Panel's default layout.
	 */
	public MultilineLabel ()
	{
	}

    public void setText(String text)
	{
        labelsAsString = text;
        // Old labels must be removed first, since performLayout only adds.
        removeAll();
        performLayout();
   	}

	private void performLayout()
	{
		// the delimiters are returned as tokens: '\\', 'n' and '\n'
		StringTokenizer st = new StringTokenizer(labelsAsString, DELIMITER, true);
		
		String newToken = null;
		String label = "";
        boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("win") > -1);
        int offset    = 0;
		boolean isBackSlash    = false;
		boolean makeLine       = false;
        boolean moreTokens     = st.hasMoreTokens();
        
		while (moreTokens)
		{
           if (st.hasMoreTokens())
           {
               newToken = st.nextToken();
      
               // The last token forces makeLine so the tail of the text becomes a label even
               // without a trailing break.
               if (!st.hasMoreTokens()) {
                  // run once more...
                  makeLine = true;
                  moreTokens = false;
                  // A backslash before this last token is added here, or dropped before 'n'.
                  label = label + (!isBackSlash ? newToken : newToken.equals("n") ? "" : "\\" + newToken);
               }
           }
		
               // A backslash is held back until the next token shows whether it starts a break.
               if (newToken.equals("\\") && !isBackSlash && !makeLine)
			   {
				   isBackSlash = true;
                   continue;
			   }
               // A held backslash not followed by n is put back into the text.
               if (isBackSlash && !newToken.equals("n") && !makeLine)
               {
                   isBackSlash = false;
                   label = label + "\\";
               }
			   // A lone n is ordinary text that the tokenizer split out of a word.
			   if (newToken.equals("n") && !isBackSlash && !makeLine) 
			   {
				   label = label + "n";
                   continue;
			   }
               else if (newToken.equals("n") && isBackSlash)
			   {
               	   isBackSlash = false;
				   makeLine = true;
			   }
               if (newToken.equals("\n"))
			   {
               	   isBackSlash = false;
				   makeLine = true;
			   }
               // For the text A, backslash, n, B, newline, C, the tokens yield three labels: A, B
               // and C.
               if (makeLine)
               {
				   makeLine = false;
			       // RELATIVE as gridy places each label below the previous one in column 0,
			       // anchored southwest, with offset as its top inset.
			       add(new Label(label), gbc(0, GridBagConstraints.RELATIVE, 0,1,0,GridBagConstraints.SOUTHWEST, 0, 0, 0,0,offset, 0,0,0));
                   // On Windows every label after the first gets a top inset of -6, pulling those
                   // rows 6 pixels closer.
                   if (isWindows && offset == 0) offset = -6; 
                   label = "";
                   continue;
			   }
               label = label + newToken;
		}
    }
    
    private GridBagConstraints gbc(int gridX, int gridY, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty, int ipadx, int ipady, int top, int left, int right, int bottom)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridX;  gbc.gridy = gridY;
        gbc.gridwidth = gridwidth;  gbc.gridheight = gridheight;
        gbc.fill = fill;  gbc.anchor = anchor;
        gbc.weightx = weightx;  gbc.weighty = weighty;
        gbc.ipadx = ipadx;  gbc.ipady = ipady;
        gbc.insets.top = top;
        gbc.insets.left = left;
        gbc.insets.right = right;
        gbc.insets.bottom = bottom;
        return gbc;
    }
    
    public static void main(String[] args)
    {
        Frame f = new Frame("Test Frame");
        f.setLayout(new BorderLayout());
        // Mixes an escaped backslash-n with real newlines; the lone space between two newlines
        // becomes its own row.
        MultilineLabel l = new MultilineLabel("Hello\\nWorld.\n \nThis is line 2! And it's cool, cause it's working the way I want!");
        f.add("Center", l);
        f.pack();
        f.show();
        try
        {
            Thread.sleep(1000);
        }
        catch(Exception e){}

        String fileSeparator = System.getProperty("file.separator");
        String logPath = "C:" + fileSeparator + "ExampleCorp"+ fileSeparator + "uninstall.txt";

        l.setText("This is your uninstall code number  0FG-CBN3" + '\n' + '\n' + "This number will be stored in " + logPath + '\n' +"Please write this path down before pressing the Ok button." +  '\n' + '\n' + "After the software is uninstalled, open this file with a " + '\n' + "standard text editor and follow the instructions.");
        // pack resizes the frame to fit the new set of labels.
        f.pack();
    }

}

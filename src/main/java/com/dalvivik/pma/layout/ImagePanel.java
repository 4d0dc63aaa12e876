/*
 * Keeps a static registry of image panels. updateByKey finds the first panel whose key matches,
 * sets its top from o and its left from a through Units, then calls refresh.
 */
package com.dalvivik.pma.layout;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * ImagePanel
 * Panel showing an image, registered by key so it can be repositioned.
 */
public class ImagePanel extends JPanel 
{
  public String key;
  
  public static Vector registry = new Vector();
  
  protected Image image;
  protected int top;
  protected int left;

  public void refresh() {};
  
  public static void updateByKey( String k, int o, int a) 
  {
  	for (int i=0; i<registry.size(); ++i) 
  	{
      ImagePanel f = (ImagePanel)registry.elementAt(i);
      if (k.equals(f.key)) 
      {
	    	f.left = Units.toHorizontalPixels( a );
			  f.top = Units.toVerticalPixels( o );
			  f.refresh();
      	break;
    	}
  	}
	}
}

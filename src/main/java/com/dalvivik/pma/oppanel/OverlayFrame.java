package com.dalvivik.pma.oppanel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * An OverlayFrame is the passive storage for a VFP command OverlayFrame
 */
public class OverlayFrame {
  /**
   * Fields other than size and selection are fixed at construction.
   */
  public final boolean transparent;
  public final byte[] data;
  public final int imageType;
  private final Hashtable images; // images by index
  private Dimension size=new Dimension(0,0); // size of the overlay
  /**
   * -1 means no overlay has been selected yet.
   */
  private int selected=-1;


  /**
   * Create a new overlayFrame
   */
  public OverlayFrame(boolean transparent, int imageType, byte[] data, Hashtable images) {
    this.transparent = transparent;
    this.imageType = imageType;
    this.data = data;
    this.images=images;
  }  

  /**
   * Return an image within this frame;
   */
  public BufferedImage getImage(int index) {
    // Images are looked up by Integer index; a missing index, or a null table, returns null.
    return images != null? (BufferedImage) images.get(Integer.valueOf(index)) : null;
  }

  /**
   * Return the size of the frame
   */
  public Dimension getSize() {
    return size;
  }

  /**
   * Set the size of the frame
   */
  public void setSize(Dimension value) {
    size=value;
  }
  
  /**
   * Get the currently selected overlay
   */
  public int getSelected() {
    return selected;
  }
  
  /**
   * Set the currently selected overlay
   */
  public void setSelected(int value) {
    selected=value;
  }
  
}

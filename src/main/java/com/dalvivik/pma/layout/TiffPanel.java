package com.dalvivik.pma.layout;

import java.awt.Graphics;

public class TiffPanel extends ImagePanel {
   private int width;
   private int height;
   private int panelIndex;

   public TiffPanel(String name, String key, int index) {
      System.out.println("TIFFPanelConstructor");
      this.key = name;
		panelIndex = index;
      width = 40;
      height = 40;
		// Registering in the constructor means every TiffPanel is tracked even if it is never
		// refreshed or painted.
		registry.addElement(this);
   }

   public void refresh() {
      ViewerFrame.previewPanel.add(this);
      this.setVisible(true);
   }
     
   public void paint(Graphics g) {
      // The first setSize is overridden by the second before drawing; only the converted pixel
      // size below takes effect.
      this.setSize(width + 1, height + 1);
      // Width goes through the horizontal converter and height through the vertical one, so
      // swapping these changes the drawn box shape on non-square units.
      int localWidth = Units.toHorizontalPixels(width);
      int localHeight = Units.toVerticalPixels((double) height);
      this.setLocation(this.left, this.top);
      this.setSize(localWidth, localHeight);
      g.fill3DRect(0, 0 , localWidth, localHeight, false);
      this.setVisible(true);
   }     
}

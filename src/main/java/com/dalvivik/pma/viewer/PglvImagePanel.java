package com.dalvivik.pma.viewer;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JPanel;

// Base class for PCX and BMP Panels

public class PglvImagePanel extends JPanel {

    public String imageName;

    /**
     * Shared registry of image panels, filled by subclass constructors and searched by name.
     */
    public static Vector list = new Vector();

    protected Image i;

    // location info
    protected int row, column;

    // this function exists in here so subclasses can override it
    public void AddToMainPanel() {
    }

    /**
     * The first name match wins and an unknown name does nothing. Position is set before
     * AddToMainPanel so the panel appears in place.
     */
    public static void SetDimensions(String name, int row1, int column1) {

        // Find the corresponding image by name
        for (int x = 0; x < list.size(); x++) {
            PglvImagePanel i = (PglvImagePanel) list.elementAt(x);

            if (name.equals(i.imageName)) {
                // Set the location
                i.column = PglvCoordinates.getCol(column1);
                i.row = PglvCoordinates.getRow(row1);
                i.AddToMainPanel();

                return;
            }
        }
    }
}

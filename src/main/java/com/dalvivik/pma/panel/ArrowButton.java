/*
 * Draws an operator-panel arrow button from GIF images and limits its clickable area to a polygon.
 * The constructor chooses the image set and polygon from two things: whether the panel's display
 * is a PanelDisplay, and the layout kind. highlight and resetAppearance then swap between the
 * stored icons.
 */
package com.dalvivik.pma.panel;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.ImageIcon;

/** Panel button drawn from images, with a polygonal responsive region */

public class ArrowButton extends ActionButton
{
	/**
	 * Icon slots: 0 is released, 1 is pressed, 2 is the highlight image and 3 is rollover. All
	 * four are filled on every constructor path.
	 */
	ImageIcon[] icons = new ImageIcon[4];
	Shape hitArea;	// Polygonal area that defines the button's responsive region

	/**
	 * Kind 2 loads the up images, kind 3 the down images, kind 0 right or previous, and any other
	 * kind left or next. This holds in both display branches.
	 */
	public ArrowButton(OperatorPanel2 panel, ButtonSpec btnSpec, ColoredButtonLayout layout) 
	{
		super(panel, btnSpec, layout);
		setBorder(null);
		setContentAreaFilled(false);

		// With a graphical display, the images come from a prefix chosen by panel model. The
		// button's bounds are set from the released icon's size, and only in this branch.
		if (panel.getDisplay() instanceof PanelDisplay) {
			int model = panel.getModel();
			// Model 10 selects the "sato_" images and 7-point polygons; every other model uses
			// "grey_peg_" and 6-point polygons.
			boolean satoP = (model == 10);
			String prefix = satoP ? "sato_" : "grey_peg_";
			if (layout.getKind() == 2) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"up_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"up_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"up_roll.gif"));
				// Polygon coordinates are in the button's own pixel space, matching the icon,
				// because contains receives component-relative points.
				hitArea = satoP ? (Shape)new Polygon(new int[]{8,9,17,17,0,0,8}, new int[]{0,0,12,14,14,12,0}, 7) :
					(Shape)new Polygon(new int[]{0,10,20,30,15,0},
						new int[]{6,0,0,6,21,6}, 6);
			}
			else if (layout.getKind() == 3) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"down_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"down_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"down_roll.gif"));
				hitArea = satoP ? (Shape)new Polygon(new int[]{0,17,17,9,8,0,0}, new int[]{0,0,2,14,14,2,0}, 7) :
					(Shape)new Polygon(new int[]{15,30,20,10,0,15},
						new int[]{0,15,21,21,15,0}, 6);
			}
			else if (layout.getKind() == 0) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"right_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"right_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"right_roll.gif"));
				hitArea = satoP ? (Shape)new Polygon(new int[]{12,14,14,12,0,0,12}, new int[]{0,0,17,17,9,8,0}, 7) :
					(Shape)new Polygon(new int[]{0,15,22,22,15,0},
						new int[]{15,0,10,20,30,15}, 6);
			}
			else {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"left_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"left_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/"+prefix+"left_roll.gif"));
				hitArea = satoP ? (Shape)new Polygon(new int[]{0,2,14,14,2,0,0}, new int[]{0,0,8,9,17,17,0}, 7) :
					(Shape)new Polygon(new int[]{6,21,6,0,0,6},
						new int[]{0,15,30,20,10,0}, 6);
			}
			// This image set has no separate highlight image, so a highlighted button shows its
			// pressed image.
			icons[2] = icons[1];

			// width and height are inherited fields, set here from the released icon so the bounds
			// below fit the image exactly.
			width = icons[0].getIconWidth();
			height = icons[0].getIconHeight();
			setBounds(layout.getLeft(), layout.getTop(), width, height);
		}
		else {
			// Panel without a graphical display
			if (layout.getKind() == 2) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
				// Panels without a graphical display supply a distinct "shift" image, which
				// highlight shows.
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));
				hitArea = new Polygon(new int[]{1,16,30,45,32,14},
					new int[]{10,2,2,10,23,23}, 6);
			}
			else if (layout.getKind() == 3) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));
				hitArea = new Polygon(new int[]{14,32,45,30,16,1},
					new int[]{1,1,14,22,22,14}, 6);	
			}
			else if (layout.getKind() == 0) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));
				hitArea = new Polygon(new int[]{10,23,23,10,2,2},
					new int[]{1,13,32,45,30,16}, 6);	
			}
			else {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));
				hitArea = new Polygon(new int[]{1,14,22,22,14,1},
					new int[]{14,1,16,30,45,32}, 6);	
			}
		}

		// Finalize image settings
		setIcon(icons[0]);
		// Swing switches to the pressed and rollover icons by itself as the mouse interacts with
		// the button.
		setPressedIcon(icons[1]);
		setRolloverIcon(icons[3]);
	}

	/**
	 * Swing calls contains for mouse hit testing, so presses and rollover only register inside
	 * hitArea, not across the whole rectangular bounds.
	 */
	public boolean contains(int mx, int my) 
	{
		return hitArea.contains(mx, my);
	}

	/** This type of button is highlighted by using the 3rd icon in the set */
	protected void highlight()
	{
		// The rollover icon is replaced as well; otherwise hovering would show icons[3] and hide
		// the highlight.
		setIcon(icons[2]);
		setRolloverIcon(icons[2]);
	}

	public void resetAppearance()
	{
		// Restores the released and rollover icons that the constructor installed.
		setIcon(icons[0]);
		setRolloverIcon(icons[3]);
	}

}// ArrowButton

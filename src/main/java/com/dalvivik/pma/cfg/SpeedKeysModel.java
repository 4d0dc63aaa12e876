/*
 * Models a printer type as a tree: panels, each holding buttons that name an inches menu and a
 * millimeter menu. Lookups index the root's panel Vector, then that panel's button Vector. As a
 * side effect they leave the last panel and button visited in the panel and button fields. menu
 * has no setter here, so a subclass must assign it before any lookup or printMenu call.
 */
package com.dalvivik.pma.cfg;

import java.util.Vector;

public abstract class SpeedKeysModel implements MenuData {
	/**
	 * Root of the tree; null until a subclass assigns it.
	 */
	protected PrinterTypeNode menu;
	/**
	 * Scratch fields overwritten by each lookup and by printMenu, so they cannot be relied on
	 * between calls.
	 */
	protected PanelNode panel;
	protected ButtonNode button;

	public SpeedKeysModel() {
	}

	/**
	 * An index out of range makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public String getPanelName( int whichPanel ) {
		panel = (SpeedKeysModel.PanelNode)menu.getPanels().get(whichPanel);
		return panel.name;
	}

	public int getPanelCount() {
		return menu.getPanels().size();
	}

	public int getButtonCount( int whichPanel ) {
		panel = (SpeedKeysModel.PanelNode)menu.getPanels().get(whichPanel);
		return panel.getButtons().size();
	}

	public String getInchesMenu( int whichPanel, int whichButton ) {
		panel = (SpeedKeysModel.PanelNode)menu.getPanels().get(whichPanel);
		button = (SpeedKeysModel.ButtonNode)panel.getButtons().get(whichButton);
		return button.getInchesMenu();
	}

	public String getMillimeterMenu( int whichPanel, int whichButton ) {
		panel = (SpeedKeysModel.PanelNode)menu.getPanels().get(whichPanel);
		button = (SpeedKeysModel.ButtonNode)panel.getButtons().get(whichButton);
		return button.getMillimeterMenu();
	}

	public String getButtonName( int whichPanel, int whichButton ) {
		panel = (SpeedKeysModel.PanelNode)menu.getPanels().get(whichPanel);
		button = (SpeedKeysModel.ButtonNode)panel.getButtons().get(whichButton);
		return button.getName();
	}


	public void printMenu()
	{
		Vector panels = menu.getPanels();
		for (int i=0; i < panels.size(); i++){
			panel = (PanelNode)panels.get(i);
			System.out.println("Panel Name = " + panel.getName() );
			Vector buttons = panel.getButtons();
			System.out.println("Number of Buttons = " + Integer.toString(buttons.size()));
			for (int j=0; j < buttons.size(); j++)
			{
				button = (ButtonNode)buttons.get(j);
				System.out.println("Button Name = " + button.getName());
				System.out.println("Inches Menu = " + button.getInchesMenu());
				System.out.println("Millimeter Menu = " + button.getMillimeterMenu());
			}
		}
	}


	/**
	 * The node classes are inner, not static, so creating one needs a model instance, as in
	 * model.new ButtonNode(name, in, mm).
	 */
	public class ButtonNode {
		String name = "";
		String inchesMenu = "";
		String millimeterMenu = "";

		public ButtonNode (String name, String inchesMenu, String millimeterMenu){
			this.name = name;
			this.inchesMenu = inchesMenu;
			this.millimeterMenu = millimeterMenu;
		}

		String getName(){
			 return this.name;
		}

		String getInchesMenu(){
			return this.inchesMenu;
		}

		String getMillimeterMenu(){
			return this.millimeterMenu;
		}
	}

	public class PanelNode {
		String name = "";
		Vector buttons = new Vector();

		public PanelNode(String name) {
			this.name = name;
		}

		public void addButton(SpeedKeysModel.ButtonNode button){
			buttons.add( button );
		}

		/**
		 * Returns the stored Vector itself, so changes made through it change the panel.
		 */
		public Vector getButtons (){
			return buttons;
		}

		public String getName(){
			return this.name;
		}

	}

	public class PrinterTypeNode {
		String name = "";
		Vector panels = new Vector();

		public PrinterTypeNode(String name) {
			this.name = name;
		}

		/**
		 * Leaves name as "".
		 */
		public PrinterTypeNode() {
		}

		public String getName(){
			return this.name;
		}

		public void addPanel(SpeedKeysModel.PanelNode panel){
			panels.add( panel );
		}

		public Vector getPanels (){
			return panels;
		}

	}

}

package com.dalvivik.pma.menu;

import java.util.Vector;

/**
 *  Implements the basics functions of a Menu Structure Tree.
 */

public abstract class MenuTree {

    /** the MenuRoot object */
    protected MenuRoot root;
    /** the current MenuPanel object */
    protected MenuPanel currentPanel;
    /** the current MenuButton object */
    protected MenuButton currentButton;

    /**
     * Get the name of the panel of the specified index
     * @param panelIndex the panel index to get the name of
     * @return String the name of the panel
     */
    public String getPanelName(int panelIndex) {
        // Side effect: this call, like the other index lookups below, overwrites currentPanel.
        // root must be assigned before any lookup, and an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        currentPanel = (MenuPanel) root.getPanels().elementAt(panelIndex);
        return currentPanel.name;
    }

    /**
     * Get the number of menu panels in this menu
     * @return int the number of panels
     */
    public int getPanelCount() {
        // This returns the live panel Vector's size, so it reflects any panel added later through
        // addPanel.
        return root.getPanels().size();
    }

    /**
     * Get the number of buttons on the specified panel
     * @param panelIndex the panel index
     * @return int the number of buttons on this panel
     */
    public int getButtonCount(int panelIndex) {
        // An empty panel is valid and gives 0. Only the panel index is checked here, and an
        // out-of-range index throws ArrayIndexOutOfBoundsException.
        currentPanel = (MenuPanel) root.getPanels().elementAt(panelIndex);
        return currentPanel.getButtons().size();
    }

    /**
     * Get the Inches version of the command to send to the printer if the button
     * is pressed
     * @param panelIndex the panel index
     * @param buttonIndex the button index
     * @return String the Inches command to send to the printer when the button is pressed
     */
    public String getInchesMenu(int panelIndex, int buttonIndex) {
        // This overwrites currentPanel and currentButton. Both indexes must be in range or
        // elementAt throws ArrayIndexOutOfBoundsException.
        currentPanel = (MenuPanel) root.getPanels().elementAt(panelIndex);
        currentButton = (MenuButton) currentPanel.getButtons().elementAt(buttonIndex);
        return currentButton.getInches();
    }

    /**
     * Get the Millimeter version of the command to send to the printer if the button
     * is pressed
     * @param panelIndex the panel index
     * @param buttonIndex the button index
     * @return String the Millimeter command to send to the printer when the button is pressed
     */
    public String getMillimeterMenu(int panelIndex, int buttonIndex) {
        currentPanel = (MenuPanel) root.getPanels().elementAt(panelIndex);
        currentButton = (MenuButton) currentPanel.getButtons().elementAt(buttonIndex);
        return currentButton.getMillimeter();
    }

    /**
     * Get the name of the button
     * @param panelIndex the panel index
     * @param buttonIndex the button index
     * @return String the name of the specified button
     */
    String getButtonName(int panelIndex, int buttonIndex) {
        currentPanel = (MenuPanel) root.getPanels().elementAt(panelIndex);
        currentButton = (MenuButton) currentPanel.getButtons().elementAt(buttonIndex);
        return currentButton.getName();
    }

    /**
     * Print the Menu Structure to the console
     */
    public void printMenu() {

        // These loop indexes only drive the dump. Like the getters, the loop leaves currentPanel
        // and currentButton set to the last items it visited.
        int currentPanelIndex = 0;
        int currentButtonIndex = 0;
        Vector panels = root.getPanels();

        for (currentPanelIndex = 0; currentPanelIndex < panels.size(); currentPanelIndex++) {
            // get the current panel
            currentPanel = (MenuPanel) panels.elementAt(currentPanelIndex);

            System.out.println("Panel Name = " + currentPanel.getName());

            Vector buttons = currentPanel.getButtons();

            System.out.println("Number of Buttons = " + Integer.toString(buttons.size()));

            // A panel with no buttons prints only its name and a count of 0.
            for (currentButtonIndex = 0; currentButtonIndex < buttons.size(); currentButtonIndex++) {
                currentButton = (MenuButton) buttons.elementAt(currentButtonIndex);
                System.out.println("Button Name = " + currentButton.getName());
                System.out.println("Inches Menu = " + currentButton.getInches());
                System.out.println("Millimeter Menu = " + currentButton.getMillimeter());
            }
        }
    }

    /*
     * Classes that represent the different parts of the Menu Structure
     */

    // MenuRoot -> Panels(MenuPanels) -> Buttons(MenuButtons)

    /**
     * MenuRoot
     * Represents the topmost level of the Menu Structure. Contains a list of MenuPanels.
     */
    protected class MenuRoot {
        String name = "";
        /**
         * The stored Vector is handed out as is by getPanels, so callers share and can change this
         * list.
         */
        Vector panels = new Vector();

        public MenuRoot(String name) {
            this.name = name;
        }

        public MenuRoot() {}

        public String getName() {
            return name;
        }

        public void addPanel(MenuPanel panel) {
            panels.add(panel);
        }

        public Vector getPanels() {
            return panels;
        }
    }

    /**
     * MenuPanel
     * Represents sections of buttons in the Menu Structure. Contains a list of MenuButtons.
     */
    protected class MenuPanel {
        String name = "";
        Vector buttons = new Vector();

        public MenuPanel(String name) {
            this.name = name;
        }

        public void addButton(MenuButton button) {
            buttons.add(button);
        }

        public Vector getButtons() {
            return buttons;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * MenuButton
     * Represents a button in the Menu Structure, contains the name of the
     * button and the commands associated with the button.
     */
    protected class MenuButton {
        String name = "";
        /**
         * The inches and millimeter commands start empty and are replaced only by the constructor
         * arguments.
         */
        String inches = "";
        String millimeter = "";

        public MenuButton(String name, String inches, String millimeter) {
            this.name = name;
            this.inches = inches;
            this.millimeter = millimeter;
        }

        String getName() {
            return name;
        }

        String getInches() {
            return inches;
        }

        String getMillimeter() {
            return millimeter;
        }

    }

}

package com.dalvivik.pma.ui;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Template base class for use in creating modal dialogs. The job of the
 * subclass is to implement the populate() method to add all necessary
 * controls and layout to the center panel ("BaseDialog.addToCenter()") as
 * well as handling all button clicks ("BaseDialog.actionPerformed
 * (ActionEvent)"). The content of the button area and the definition of the
 * button labels is declared in the subclass constructors that call this
 * constructor. The title of the dialog window is also declared there.
 */
public abstract class BaseDialog extends JDialog implements ActionListener {

	/**
	 * Loaded once per class and shared by every dialog; button labels and mnemonics are looked up
	 * here by their key.
	 */
	private static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Layout");

	/**
	 * Panels. The center panel holds the content, the button panel the buttons.
	 */
	private JPanel centerPanel = new JPanel( new BorderLayout(5, 5) );
	/**
	 * One row with any number of columns, so every button gets the same width and the panel grows
	 * sideways as buttons are added.
	 */
	private JPanel buttonPanel = new JPanel( new GridLayout(1, 0, 5, 5) );

	/**
	 * Default button, the left-most button unless set otherwise.
	 */
	private JButton defaultButton = null;

	/**
	 * Cancel button, clicked on ESC. If it is not set, ESC is ignored.
	 */
	private JButton cancelButton = null;

	/**
	 * Generic timer, for use by sub-classes.
	 */
	protected Timer timer = new Timer(2000, null);

	/**
	 * Set by sub-classes.
	 */
	protected boolean valid = false;

	/**
	 * Determines whether ENTER moves focus to other field.
	 */
	private boolean enterMovesFocus = false;

	/**
	 * If true use current focused button as default button.
	 */
	private boolean defaultOnFocus = false;

	/**
	 * KeyListener. ENTER is for the enter-key-moves-focus function, ESCAPE is
	 * for pressing the cancel button.
	 */
	protected KeyAdapter keyListener = new KeyAdapter() {

		// Runs for the dialog itself and for every text component that the container listener
		// reaches.
		public void keyPressed(KeyEvent e) {
			int keyCode = e.getKeyCode();
			Object source = e.getSource();
			if ( keyCode == KeyEvent.VK_ENTER ) {
				// ENTER is consumed only after it moves focus; otherwise it goes on to the root
				// pane's default button.
				if ( enterMovesFocus && (source instanceof JTextComponent) ) {
					FocusManager.getCurrentManager().focusNextComponent((JTextComponent) source);
					e.consume();
				}
			} else if ( keyCode == KeyEvent.VK_ESCAPE ) {
				// With no cancel button set, ESC does nothing.
				if ( cancelButton != null ) {
					cancelButton.doClick();
				}
			}
		}
	};

	/**
	 * FocusListener. Makes the focused button the default button.
	 */
	protected FocusListener focusListener = new FocusListener() {

		public void focusGained(FocusEvent e) {
			Object source = e.getSource();
			// Applies only when defaultOnFocus is set, so by default the default button stays
			// fixed.
			if ( source instanceof JButton && defaultOnFocus ) {
				JButton button = (JButton) source;
				if ( button.isFocusable() ) {
					button.setDefaultCapable(true);
					getRootPane().setDefaultButton(button);
				}
			}
		}

		// Any focus loss puts back the remembered default button, even when focus moves straight
		// to another button, which then takes over in its own focusGained.
		public void focusLost(FocusEvent e) {
			getRootPane().setDefaultButton(defaultButton);
		}
	};

	/**
	 * ContainerListener. Recursively adds key listeners to text components and
	 * focus listeners to buttons anywhere in the tree.
	 */
	protected ContainerListener containerListener = new ContainerListener() {

		public void componentAdded(ContainerEvent e) {
			Component component = e.getChild();
			if ( component instanceof JTextComponent ) {
				((JTextComponent) component).addKeyListener(keyListener);
			}
			// Components added later inside an already added container are not seen, because only
			// the content pane and the center panel carry this listener.
			if ( component instanceof Container ) {
				addKeyAndFocusListeners((Container) component);
			}
		}

		public void componentRemoved(ContainerEvent e) {
			Component component = e.getChild();
			if ( component instanceof JTextComponent ) {
				((JTextComponent) component).removeKeyListener(keyListener);
			}
			if ( component instanceof Container ) {
				removeKeyAndFocusListeners((Container) component);
			}
		}

		private void addKeyAndFocusListeners(Container container) {
			Component components[] = container.getComponents();
			for (int i = 0; i < components.length; i++) {
				// Buttons are matched by class name suffix, so a JButton subclass whose name ends
				// differently gets no focus listener.
				String componentClass = components[i].getClass().getName();
				if ( components[i] instanceof JTextComponent ) {
					((JTextComponent) components[i]).addKeyListener(keyListener);
				} else if ( componentClass.endsWith("JButton") ) {
					components[i].addFocusListener(focusListener);
				} else if ( components[i] instanceof Container ) {
					addKeyAndFocusListeners((Container) components[i]);
				}
			}
		}

		private void removeKeyAndFocusListeners(Container container) {
			Component components[] = container.getComponents();
			for (int i = 0; i < components.length; i++) {
				String componentClass = components[i].getClass().getName();
				if ( components[i] instanceof JTextComponent ) {
					((JTextComponent) components[i]).removeKeyListener(keyListener);
				} else if ( componentClass.endsWith("JButton") ) {
					components[i].removeFocusListener(focusListener);
				} else if ( components[i] instanceof Container ) {
					removeKeyAndFocusListeners((Container) components[i]);
				}
			}
		}
	};

	/**
	 * Builds a generic modal base dialog with "ok" and "cancel" buttons; "ok"
	 * is the default button.
	 */
	public BaseDialog() {

		// Null labels mean the default "ok"/"cancel" pair is used.
		this((JFrame) null, (String[]) null);
	}

	/**
	 * Builds a generic modal base dialog with "ok" and "cancel" buttons; "ok"
	 * is the default button.
	 */
	public BaseDialog(JFrame owner) {

		this(owner, (String[]) null);
	}

	/**
	 * Builds a generic modal base dialog with the title and "ok" and "cancel"
	 * buttons; "ok" is the default button.
	 */
	public BaseDialog(JFrame owner, String title) {

		this(owner, (String[]) null);

		// The title is set only after the delegated constructor finishes building the layout.
		setTitle(title);
	}

	/**
	 * Builds a generic base dialog with the title and the supplied buttons.
	 * Without buttons, "ok" and "cancel" are added and "ok" is the default.
	 */
	public BaseDialog(JFrame owner, String title, String buttonLabels[]) {

		this(owner, buttonLabels);

		setTitle(title);
	}

	/**
	 * Constructs a generic base dialog with the supplied buttons. Installs keys
	 * and focus listeners. Sets dialog to non-resizable and modal.
	 */
	public BaseDialog(JFrame owner, String buttonLabels[]) {

		// Modal from the start; setModal(true) further down repeats this.
		super(owner, true);

		try {

			// An empty or null array falls back to "ok" and "cancel", so index 0 and length-1
			// below are always valid.
			if ( buttonLabels == null || buttonLabels.length == 0 ) {

				buttonLabels = new String[] { "ok", "cancel" };
			}

			// make buttons
			for (int i = 0; i < buttonLabels.length; i++) {

				// Buttons must exist before buildLayout, which reads the button count to choose
				// the alignment.
				addButton(buttonLabels[i]);
			}

			// build layout
			buildLayout();

			// default button is left-most button, cancel is right-most button
			setDefaultButton2(buttonLabels[0]);
			// With a single label, that one button is both the default and the cancel button.
			setCancelButton(buttonLabels[buttonLabels.length - 1]);

			// add key listener to the dialog
			addKeyListener(keyListener);

			// no resize, modal
			setResizable(false);
			setModal(true);

		} catch ( Exception e ) {

			// Failures are only printed, which can leave a dialog that is partly built.
			e.printStackTrace();
		}
	}

	public static void setEnabledRecursive(Container target, boolean enabled) {
		setEnabledRecursive(target.getComponents(), enabled);
	}

	/**
	 * Sets the state on every component at every depth, including the containers themselves.
	 */
	public static void setEnabledRecursive(Component component[], boolean enabled) {
		for ( int i = 0; i < component.length; i++ ) {
			component[i].setEnabled(enabled);
			if ( component[i] instanceof Container ) {
				setEnabledRecursive(((Container) component[i]).getComponents(), enabled);
			}
		}
	}
	/**
	 * Removes all direct children of the container.
	 */
	public static void removeAllChildren(Container cont) {
		Component[] comps = cont.getComponents();
		for ( int i = 0; i < comps.length; i++ ) {
			// Works from a copied array so that removing children does not upset the loop.
			cont.remove(comps[i]);
		}
	}
	/**
	 * Adds both containers to content pane. Adds listeners. Configures and adds
	 * base GUI elements. If the button panel holds exactly one button it is
	 * centered, otherwise it is right-aligned.
	 */
	private void buildLayout() throws Exception {

		Container contentPane = getContentPane();

		contentPane.addContainerListener(containerListener);
		contentPane.setLayout( new GridBagLayout() );

		// add panels to content pane and build layout
		// y = 0
		contentPane.add(centerPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// y=1
		int positionCode = GridBagConstraints.CENTER;

		// A single button is centered; zero or several are placed at the east edge.
		if ( buttonPanel.getComponentCount() != 1 ) {

			positionCode = GridBagConstraints.EAST;
		}

		// GridBagConstraintsCreator here takes x, y, width, height in that order, so this puts the button
		// panel in row 1 under the center panel.
		contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, positionCode, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

		// make the timer fire once
		timer.addActionListener(this);
		// A subclass that starts the timer gets a single action event after 2000 ms, not a
		// repeating one.
		timer.setRepeats(false);

		// Registered last; the content pane listener has already handled the panels added above.
		centerPanel.addContainerListener(containerListener);
	}

	/**
	 * Adds a button to the button panel. Label and mnemonic come from the
	 * layout resources; the key is also the action command.
	 */
	protected void addButton(String buttonLabelKey) {

		// The key doubles as the action command, which is how findButton and the subclasses tell
		// buttons apart.
		JButton button = new JButton( resources.getLabel(buttonLabelKey) );

		// add action command, mnemonic, and action listener
		button.setActionCommand(buttonLabelKey);
		button.setMnemonic( resources.getMnemonic(buttonLabelKey) );
		button.addActionListener(this);

		buttonPanel.add(button);
	}

	/**
	 * Sets button enabled or disabled.
	 */
	public void setButtonEnabled(String buttonName, boolean enabled) {
		JButton button = findButton(buttonName);
		if ( button != null ) {
			button.setEnabled(enabled);
		}
	}

	public void setEnterMovesFocus(boolean doit) {
		enterMovesFocus = doit;
	}

	public void setDefaultOnFocus(boolean b) {
		defaultOnFocus = b;
	}

	public void setDefaultButton2(String actionCommand) {
		// Searches the whole dialog tree, not just the button panel.
		setDefaultButtonIn(getComponents(), actionCommand);
	}

	public void setDefaultButtonIn(Component components[], String actionCommand) {
		// An unknown command leaves the current default button in place.
		JButton button = findButton(components, actionCommand);
		if ( button != null ) {
			defaultButton = button;
			defaultButton.setDefaultCapable(true);
			getRootPane().setDefaultButton(defaultButton);
		}
	}

	public JButton getDefaultButton() {
		return defaultButton;
	}

	public void setCancelButton(String actionCommand) {
		JButton button = findButton(actionCommand);
		if ( button != null ) {
			cancelButton = button;
		}
	}

	public JButton getCancelButton() {
		return cancelButton;
	}
	/**
	 * Returns NULL if not found. Searches through buttons in button panel.
	 */
	public JButton findButton(String actionCommand) {
		return findButton(buttonPanel.getComponents(), actionCommand);
	}
	/**
	 * Returns NULL if not found. Searches through arbitrary components, recursively.
	 */
	public JButton findButton(Component components[], String actionCommand) {
		for (int i = 0; i < components.length; i++) {
			if ( components[i] instanceof JButton ) {
				JButton button = (JButton) components[i];
				// A button with a null action command would throw here.
				if ( button.getActionCommand().equals(actionCommand) ) {
					return button;
				}
			} else if ( components[i] instanceof JTabbedPane ) {
				// For tabbed panes only the selected tab is searched, so buttons on hidden tabs
				// are not found.
				Component currentComp = ((JTabbedPane) components[i]).getSelectedComponent();
				if ( currentComp instanceof Container ) {
					JButton button = findButton(((Container) currentComp).getComponents(), actionCommand);
					if ( button != null ) {
						return button;
					}
				}
			} else if ( components[i] instanceof Container ) {
				JButton button = findButton(((Container) components[i]).getComponents(), actionCommand);
				if ( button != null ) {
					return button;
				}
			}
		}
		return null;
	}
	/**
	 * Empties the center and button panels.
	 */
	public void removeAll() {

		// remove only things from center and button panel
		centerPanel.removeAll();
		// Overrides Container.removeAll and keeps both panels in the content pane, so the layout
		// stays in place.
		buttonPanel.removeAll();
	}

	/**
	 * Adds a component to the center panel with the given constraints.
	 */
	protected void addToCenter(JComponent comp, Object constraints) {

		centerPanel.add(comp, constraints);
	}

	/**
	 * Returns the validity flag set by sub-classes.
	 */
	public boolean isValid() {

		// This overrides Component.isValid, so Swing layout code that asks this dialog whether it
		// is valid gets the subclass's flag instead.
		return valid;
	}

	/**
	 * When shown, populates an empty center panel and places the dialog
	 * relative to its owner. The dialog can be reused by calling
	 * 'setVisible(true)' again.
	 */
	public void setVisible(boolean doit) {

		if ( doit ) {

			// populate center panel
			if ( centerPanel.getComponentCount() == 0 ) {
				// populate runs only while the center panel is empty, so showing the dialog again
				// does not add its content twice.
				try {
					populate();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if ( centerPanel.getComponentCount() == 0 ) {
					// A placeholder makes a populate that adds nothing, or fails, visible to the
					// user.
					centerPanel.add(new JLabel("Nothing to do, add controls!"), BorderLayout.CENTER);
				}
			}

			// place dialog relative to the owner Frame
			DialogPlacer.place(getOwner(), this);
		}

		// The call reaches here even when populate fails, so the dialog is still shown.
		super.setVisible(doit);
	}

	/**
	 * Sub-classes MUST implement this method to populate the dialog's center
	 * panel with content: Just construct and add sub-panels to center panel,
	 * for example addToCenter(new JLabel("meh..."), "Center");
	 */
	public abstract void populate() throws Exception;

	/**
	 * Sub-classes MUST implement this method to process button clicks. If the
	 * dialog is valid after data entry, set valid to true. Optionally call
	 * setVisible(false) to hide the dialog.
	 */
	public abstract void actionPerformed(ActionEvent e);
}

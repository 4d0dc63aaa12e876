package com.dalvivik.pma.gui;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.MessageBundle;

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
 * ButtonDialog provides a modal container with a button track. By default
 * the top panel is large (constrained by <code>messagePanel</code>)
 * and the bottom panel is small (constrained by <code>buttonPanel</code>)
 */
public abstract class ButtonDialog extends JDialog implements ActionListener {
	// static --------------------------------------------------------------
	private static MessageBundle messages = new MessageBundle('e',
			"com.dalvivik.pma.resources.Layout"); //$NON-NLS-1$

	// instance ------------------------------------------------------------
	private JPanel messagePanel = new JPanel(new BorderLayout(5, 5));
	private JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
	private JButton defaultButton = null;
	JButton cancelButton = null;
	protected Timer timer = new Timer(2000, null);
	protected boolean valid = false;
	boolean enterMovesFocus = false;
	private boolean defaultOnFocus = false;

	protected KeyAdapter keyListener = new ButtonKeyListener(this);
	protected FocusListener focusListener =
			new FocusListener() {

		// FocusListener methods --------------------------------------
		public void focusGained(FocusEvent e) {
			Object source = e.getSource();
			if (source instanceof JButton && defaultOnFocus) {
				JButton button = (JButton) source;
				if (button.isFocusable()) {
					button.setDefaultCapable(true);
					getRootPane().setDefaultButton(button);
				}
			}
		}

		public void focusLost(FocusEvent e) {
			getRootPane().setDefaultButton(defaultButton);
		}
	};

	protected ContainerListener containerListener = new ContainerListener() {

		// ContainerListener method ----------------------------------------
		public void componentAdded(ContainerEvent e) {
			Component comp = e.getChild();
			if (comp instanceof JTextComponent) {
				((JTextComponent) comp).addKeyListener(keyListener);
			}
			if (comp instanceof Container) {
				addListenersTo((Container) comp);
			}
		}

		public void componentRemoved(ContainerEvent e) {
			Component comp = e.getChild();
			if (comp instanceof JTextComponent) {
				((JTextComponent) comp).removeKeyListener(keyListener);
			}
			if (comp instanceof Container) {
				removeListenersFrom((Container) comp);
			}
		}

		private void addListenersTo(Container container) {
			String str;

			Component[] comps = container.getComponents();
			for (int i = 0; i < comps.length; i++) {
				str = comps[i].getClass().getName();
				if (comps[i] instanceof JTextComponent) {
					((JTextComponent) comps[i]).addKeyListener(keyListener);
				}
				else if (str.endsWith("JButton"))  {
					comps[i].addFocusListener(focusListener);
				}
				else {
					if (comps[i] instanceof Container)
					{ addListenersTo((Container) comps[i]); }
				}
			}
		}

		private void removeListenersFrom(Container container) {
			String str;

			Component[] comps = container.getComponents();
			for (int i = 0; i < comps.length; i++) {
				str = comps[i].getClass().getName();
				if (comps[i] instanceof JTextComponent) {
					((JTextComponent) comps[i]).removeKeyListener(keyListener);
				}
				else if (str.endsWith("JButton"))  {
					comps[i].removeFocusListener(focusListener);
				}
				else {
					if (comps[i] instanceof Container)
					{ removeListenersFrom((Container) comps[i]); }
				}
			}
		}
	};

	/** Constructs an instance. */
	public ButtonDialog() {
		this((JFrame) null, (String[]) null);
	}

	/**
	 * Constructs an instance.
	 * @param frame is the owner of this dialog.
	 */
	public ButtonDialog(JFrame frame) {
		this(frame, (String[]) null);
	}

	/**
	 * Constructs an instance.
	 * @param frame is the owner of this dialog.
	 * @param title is the text to be shown in the title bar.
	 */
	public ButtonDialog(JFrame frame, String title) {
		this(frame, (String[]) null);
		setTitle(title);
	}

	/**
	 * Constructs an instance.
	 * @param frame is the owner of this dialog.
	 * @param title is the text to be shown in the title bar.
	 * @param buttons are the names of the buttons to show.
	 */
	public ButtonDialog(JFrame frame, String title, String[] buttons) {
		this(frame, buttons);
		setTitle(title);
	}

	/**
	 * Constructs an instance creating a button for each button specified,
	 * where the labels are looked up by the names of the buttons. If the
	 * specified array is null or empty, then use new String[] { "ok", "cancel"}.
	 * @param frame is the owner of this dialog.
	 * @param buttons are the names of the buttons to show.
	 */
	public ButtonDialog(JFrame frame, String[] buttons) {
		super(frame, true); // modal
		try {
			if (buttons == null || buttons.length == 0) {
				buttons = new String[] { "ok", "cancel"};
			}
			for (int i = 0; i < buttons.length; i++) {
				addButton(buttons[i]);
			}
			buildLayout();
			setDefaultButton2(buttons[0]);
			setCancelButton(buttons[buttons.length - 1]);
			addKeyListener(keyListener);
			setResizable(false);
			setModal(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Overridden in dialogs to build their GUIs. */
	public abstract void buildContent() throws Exception;

	/**
	 * Enables / disables all of the specified parent's children.
	 * Recursive.
	 * @param parent
	 * @param enabled
	 */
	public static void setChildrenEnabled(Container parent, boolean enabled) {
		setAllEnabled(parent.getComponents(), enabled);
	}

	public static void setAllEnabled(Component[] children, boolean enabled) {
		for (int i = 0; i < children.length; i++) {
			children[i].setEnabled(enabled);
			if (children[i] instanceof Container) {
				setAllEnabled(((Container) children[i]).getComponents(),
						enabled);
			}
		}
	}

	public static void removeAllChildren(Container container) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			container.remove(children[i]);
		}
	}

	private void buildLayout() throws Exception {
		Container content = getContentPane();
		content.addContainerListener(containerListener);
		content.setLayout(new GridBagLayout());
		content.add(messagePanel,
				new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		int anchor = buttonPanel.getComponentCount() == 1
				? GridBagConstraints.CENTER : GridBagConstraints.EAST;
				content.add(buttonPanel,
						new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, anchor,
								GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
				timer.addActionListener(this);
				timer.setRepeats(false); // fires once unless started again
				messagePanel.addContainerListener(containerListener);
	}

	/**
	 * Add a button to the buttonPanel.
	 * @param label is the name and label of the button to add.
	 */
	protected void addButton(String label) {
		JButton btn = new JButton(messages.getLabel(label));
		btn.setActionCommand(label);
		btn.setMnemonic(messages.getMnemonic(label));
		btn.addActionListener(this);
		buttonPanel.add(btn);
	}

	/**
	 * Enables or disables this dialog's JButton named.
	 * @param label is the name of the button to disable.
	 * @param enabled
	 */
	public void setButtonEnabled(String label, boolean enabled) {
		JButton button = findButton(label);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * When true, ENTER keys in a text component move focus to the next
	 * component.
	 * @param enable
	 */
	public void setEnterMovesFocus(boolean enable) {
		enterMovesFocus = enable;
	}

	/**
	 * Turns on focus tracking for buttons. Use setDefaultButton2() to
	 * establish the initial default button.
	 */
	public void setDefaultOnFocus(boolean defaultOnFocus) {
		this.defaultOnFocus = defaultOnFocus;
	}

	/**
	 * Defines which button will be default at the beginning of this dialog.
	 * @param label is the name of the button to show default.
	 */
	public void setDefaultButton2(String label) {
		chooseDefaultButton(getComponents(), label);
	}

	/**
	 * Set the default button to the button with the name passed.
	 * Does a recursive search of the Components passed.
	 * @param comps are the comps to search
	 * @param name of the default button.
	 */
	public void chooseDefaultButton(Component[] comps, String name) {
		JButton button = findButtonIn(comps, name);
		if (button != null) {
			defaultButton = button;
			defaultButton.setDefaultCapable(true);
			getRootPane().setDefaultButton(defaultButton);
		}
	}

	/** @return getDefaultButton returns the current default button.*/
	public JButton getDefaultButton() {
		return defaultButton;
	}

	/**
	 * Defines which button will be performed when ^[ or ESC is pressed.
	 * @param label is the name of the button to activate.
	 */
	public void setCancelButton(String label) {
		JButton button = findButton(label);
		if (button != null) {
			cancelButton = button;
		}
	}

	/** @return getCancelButton returns the current cancel button.*/
	public JButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * Returns the button named or null. The Layout resource bundle
	 * should be used when constructing buttons for ButtonDialog.
	 * @param name is the name obtained from Layout resource bundle.
	 * @return JButton instance with name provided or null.
	 */
	public JButton findButton(String name) {
		return findButtonIn(buttonPanel.getComponents(), name);
	}

	/**
	 * Returns the button named or null.
	 * @param comps are the Comps to search
	 * @param name is the name to find.
	 * @return JButton instance with name provided or null.
	 */
	public JButton findButtonIn(Component[] comps, String name) {
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JButton) {
				JButton button = (JButton) comps[i];
				if (button.getActionCommand().equals(name)) {
					return button;
				}
			}
			else if (comps[i] instanceof JTabbedPane) {
				JTabbedPane current = (JTabbedPane) comps[i];
				Component comp = current.getSelectedComponent();
				if (comp instanceof Container) {
					JButton button = findButtonIn(((Container) comp).
							getComponents(), name);
					if (button != null) {
						return button;
					}
				}
			}
			else if (comps[i] instanceof Container) {
				JButton button = findButtonIn(((Container) comps[i]).
						getComponents(), name);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** Removes all components from the message and button panels. */
	public void removeAll() {
		messagePanel.removeAll();
		buttonPanel.removeAll();
	}

	/**
	 * Adds a component to the message panel.
	 * @param comp to be added.
	 * @param constraint for the comp.
	 */
	protected void addToMessagePanel(JComponent comp, Object constraint) {
		messagePanel.add(comp, constraint);
	}

	/**
	 * @return is true if this dialog has completed successfully.
	 */
	public boolean isValid() {
		return valid;
	}

	/** When set visible, builds the content if the message panel is empty. */
	public void setVisible(boolean visible) {
		if (visible) {
			if (messagePanel.getComponentCount() == 0) {
				try {
					buildContent();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (messagePanel.getComponentCount() == 0) {
					messagePanel.add(new JLabel("Nothing to do, add controls!"),
							BorderLayout.CENTER);
				}
			}
			WindowLocator.positionOver(this.getOwner(), this);
		}
		super.setVisible(visible);
	}

	public abstract void actionPerformed(ActionEvent ev);
}

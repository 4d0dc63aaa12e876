/*
 * A base class for modal dialogs that have a content area above a row of named buttons. Each
 * button's label and mnemonic come from a resource bundle keyed by the button's name. The first
 * name becomes the default button and the last becomes the cancel button that Escape clicks; if no
 * names are given, ok and cancel are used. Subclasses fill the content area in buildContent, which
 * setVisible(true) calls only while the content panel is empty, and they handle button presses and
 * the one-shot delayTimer in actionPerformed. A container listener attaches key and focus
 * listeners to text fields and buttons as they are added.
 */
package com.dalvivik.pma.window;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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

import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * ButtonDialog must be subclassed and the subclass must override:
 * <PRE>public void actionPerformed(ActionEvent e);</PRE>
 * and use:
 * <PRE>public void buildContent() throws Exception</PRE>
 */
public abstract class ButtonDialog extends JDialog implements ActionListener
{
	/**
	 * Static, so one bundle serves every dialog; button names are looked up in it.
	 */
	private static ResourceUiFactory			resources                = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Layout");

	private JPanel                      contentPanel             = new JPanel(new BorderLayout(5, 5));
	/**
	 * GridLayout(1, 0) gives a single row with one equal-width column per button, however many
	 * there are.
	 */
	private JPanel                      buttonPanel              = new JPanel(new GridLayout(1, 0, 5, 5));

	/**
	 * Set by findAndSetDefaultButton; focusLost puts it back as the root pane default.
	 */
	private JButton                     defaultButton            = null;
	/**
	 * Package-private; the Escape handling in keyListener clicks it.
	 */
	JButton                             cancelButton             = null;

	// action timmer used to cause dialog to close
	protected Timer                     delayTimer               = new Timer(2000, null);

	// used to determine the OK button hit.
	protected boolean                   valid                    = false;

	// Added to make return on any text field be treated as tab
	boolean                             enterMovesFocus          = false;
	/**
	 * Off by default, and setFocusSetsDefault turns it on. When it is on, a focused button becomes
	 * the default only for as long as it holds focus.
	 */
	private boolean                     focusSetsDefault         = false;

	protected KeyAdapter                keyListener              = new KeyAdapter()
	 {
     // Enter acts as Tab when enterMovesFocus is set, Escape clicks the cancel button
		 @Override
		public void keyPressed(KeyEvent e)
		 {
		 int keyCode = e.getKeyCode();
		 Object source = e.getSource();
		 if (keyCode == KeyEvent.VK_ENTER)
	       {
		    if (enterMovesFocus) // if this is true return is
		                         // tab, else is normal
		       {
             // Only text components move focus. When enterMovesFocus is false, Enter is not
             // consumed and keeps its normal Swing handling.
             if (source instanceof JTextComponent)
                {
	    		  FocusManager.getCurrentManager().focusNextComponent((JTextComponent) source);
	    		  e.consume();
                }
	       }
		 }
	      else if (keyCode == KeyEvent.VK_ESCAPE)
		       {
		       // Escape does nothing until a cancel button has been set.
		       if (cancelButton != null)
		          {
		          cancelButton.doClick();
                }
	       }}};

	// a focused button becomes the default button when focusSetsDefault is set
	protected FocusListener focusListener = new FocusListener()
							{
								// makes the focused button the default button
								public void focusGained(FocusEvent e)
							   {
							   Object source = e.getSource();
							   if (source instanceof JButton && focusSetsDefault)
							      {
								  JButton defBut = (JButton)source;
							      if (defBut.isFocusTraversable() == true)
							         {
								     defBut.setDefaultCapable(true);
							         getRootPane().setDefaultButton(defBut);
							      }}}

								// restores the dialog's default button
								public void focusLost(FocusEvent e)
								{
								// Runs even when focusSetsDefault is false. If defaultButton is
								// null, this clears the root pane's default.
								getRootPane().setDefaultButton(defaultButton); // resetDefault
								}};

	// attaches the key and focus listeners to components added to the dialog
	protected ContainerListener containerListener = new ContainerListener()
	  {
	  public void componentAdded(ContainerEvent e)
	       {
	       // add listeners
	       Component child = e.getChild();
	       // A JTextComponent is also a Container, so after getting the key listener it is walked
	       // by addListeners as well.
	       if (child instanceof JTextComponent)
              {
	          ((JTextComponent) child).addKeyListener(keyListener);
           }
	       if (child instanceof Container)
	          {
	          addListeners((Container) child);
          }}

	  // if the child is gone remove its listeners
	  public void componentRemoved(ContainerEvent e)
	  {
	  // remove listeners
	  Component child = e.getChild();
	  if (child instanceof JTextComponent)
	     {
	      ((JTextComponent) child).removeKeyListener(keyListener);
      }
	  if (child instanceof Container)
	     {
	     removeListeners((Container) child);
      }}

	  // Buttons are matched by a class name ending in JButton, so a subclass with another name
	  // gets no focus listener. The walk does not go below a text component or a button. For
	  // example, PasswordDialog's panel arrives with its password field already inside, so the
	  // field gets the key listener here.
	  private void addListeners(Container c)
	    {
	    // add all the listeners to all the containers in the window
	    Component[] components = c.getComponents();
	    for (int i = 0; i < components.length; i++)
          {
          String name = components[i].getClass().getName();
          if (components[i] instanceof JTextComponent)
	        {
	        ((JTextComponent) components[i]).addKeyListener(keyListener);
	      }
          else if (name.endsWith("JButton"))
	        {
	        components[i].addFocusListener(focusListener);
	      }
          else if (components[i] instanceof Container)
	        {
	        addListeners((Container) components[i]);
	     }}}

	  // Mirrors addListeners, so a removed subtree loses exactly the listeners its matching add
	  // gave it.
	  private void removeListeners(Container c)
	    {
	    // remove all the listeners from all the containers in the window
	    Component[] components = c.getComponents();
	    for (int i = 0; i < components.length; i++)
          {
          String name = components[i].getClass().getName();
          if (components[i] instanceof JTextComponent)
	        {
	        ((JTextComponent) components[i]).removeKeyListener(keyListener);
	      }
          else if (name.endsWith("JButton"))
	        {
	        components[i].removeFocusListener(focusListener);
	      }
          else if (components[i] instanceof Container)
	        {
	        removeListeners((Container) components[i]);
	     }}}};


	public ButtonDialog()
	  {
      // The cast selects ButtonDialog(JFrame, String[]) over ButtonDialog(JFrame, String), which a
      // bare null would make ambiguous.
      this(null, (String[])null);
	  }

	public ButtonDialog(JFrame f)
	  {
      this(f, (String[])null);
	  }

	public ButtonDialog(JFrame f, String title)
	  {
	  this(f, (String[])null);
	  setTitle(title);
	  }

	public ButtonDialog(JFrame f, String title, String[] buttonNames)
	  {
      this(f, buttonNames);
      setTitle(title);
      }

	public ButtonDialog(JFrame f, String[] buttonNames)
	  {
	  super(f, true);
      try
         {
      	 // An empty array is treated like null and gives the ok/cancel pair.
      	 if (buttonNames == null || buttonNames.length == 0)
            {
            buttonNames = new String[]{"ok", "cancel"};
         }
         for (int i = 0; i < buttonNames.length; i++)
         	{
            // The buttons must exist before layoutComponents counts them and before the default
            // and cancel lookups search for them.
            addButton(buttonNames[i]);
         }
         layoutComponents();
         // Searches from the dialog's own components down through the root pane to the button
         // panel, so the first button is found.
         setDefaultButton2(buttonNames[0]);
         // With a single name, the same button is both the default and the cancel button.
         setCancelButton(buttonNames[buttonNames.length - 1]);
         addKeyListener(keyListener);
         setResizable(false);
         setModal(true);
         }
      catch (Exception ex)
      {ex.printStackTrace();}
      }

	// enables or disables every component below the container
	public static void setEnabledRecursive(Container c, boolean b)
	    {
		// Walks only the children, so c itself keeps its enabled state.
		setEnabledRecursive(c.getComponents(), b);
    }

	/**
	 * Every component in comp and all of its descendants get the same enabled value.
	 */
	public static void setEnabledRecursive(Component[] comp, boolean b)
	    {
		for (int i = 0; i < comp.length; i++)
           {
           comp[i].setEnabled(b);
		   if (comp[i] instanceof Container)
              {
              setEnabledRecursive(((Container) comp[i]).getComponents(), b);
        }}}

	public static void removeChildren(Container c)
		{
		// The array is a snapshot, so removing children does not shift the items still to be
		// visited.
		Component[] compArray = c.getComponents();
		for (int i = 0; i < compArray.length; i++)
			{
			c.remove(compArray[i]);
        }}

//                                         GUI Build Methods Section

                     private void layoutComponents() throws Exception
	{
    Container cPane = getContentPane();

    // The listener is registered before anything is added, so the content and button panels added
    // below get their listeners through componentAdded.
    cPane.addContainerListener(containerListener);
    cPane.setLayout(new GridBagLayout());
    cPane.add(contentPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    int buttonPID = GridBagConstraints.EAST;
    // A lone button is centered; two or more, such as the default ok/cancel pair, are aligned
    // right.
    if (buttonPanel.getComponentCount() == 1)
       {
       buttonPID = GridBagConstraints.CENTER;
    }
    // Zero weights keep the button row at its preferred size, so the content row takes all extra
    // space.
    cPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, buttonPID, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

    delayTimer.addActionListener(this);
    // The timer fires once into actionPerformed; subclasses tell its event apart by the event
    // source.
    delayTimer.setRepeats(false);

    contentPanel.addContainerListener(containerListener);
    }

                     protected void addButton(String buttonName)
     {
     // The label and mnemonic are translated, but the action command keeps the raw name, so
     // findButton and actionPerformed match on the name.
     JButton button = new JButton(resources.getString(buttonName));
     button.setActionCommand(buttonName);
     button.setMnemonic(resources.getMnemonic(buttonName));
     button.addActionListener(this);
     buttonPanel.add(button);
     }

                  public void setButtonEnabled(String name, boolean enabled)
     {
     JButton button;
     // An unknown name is ignored.
     if ((button = findButton(name)) != null)   // get the button
        {
        button.setEnabled(enabled);
     }}

                         public void setEnterMovesFocus(boolean movesFocus)
	{
	enterMovesFocus = movesFocus;
	}

                         public void setFocusSetsDefault(boolean setsDefault)
	{
	focusSetsDefault = setsDefault;
	}

                         public void setDefaultButton2(String buttonName)
    {
    findAndSetDefaultButton(this.getComponents(), buttonName);
    }

 public void findAndSetDefaultButton(Component[] components, String buttonName)
    {
    // If no match is found, the current default button stays unchanged.
    JButton button = findButtonIn(components, buttonName);
    if (button != null)
       {
       defaultButton = button;
       defaultButton.setDefaultCapable(true);
       getRootPane().setDefaultButton(defaultButton);
    }}

                         public JButton getDefaultButton()
     {
     return defaultButton;
     }

                           public void setCancelButton(String buttonName)
     {
     JButton button;
     // Searches only the button panel, unlike the default-button search, which covers the whole
     // dialog.
     if ((button = findButton(buttonName)) != null)   // get the button
        {
        cancelButton = button;
     }}

                        public JButton getCancelButton()
     {
     return cancelButton;
     }

	public JButton findButton(String buttonName)
		{
		Component[] compArray = buttonPanel.getComponents();
		return findButtonIn(compArray, buttonName);
    }

     /**
      * Depth-first, returning the first button whose action command equals the name. A tabbed pane
      * is checked before the general container case, so only its selected tab is searched.
      */
     public JButton findButtonIn(Component[] compArray, String buttonName)
    {
    for (int i = 0; i < compArray.length; i++)
       {
       if (compArray[i] instanceof JButton)
          {
          JButton button = (JButton)compArray[i];
          if (button.getActionCommand().equals(buttonName))
             return button;
          }
       else if (compArray[i] instanceof JTabbedPane)
          {
          Component comp = ((JTabbedPane)compArray[i]).getSelectedComponent();
          if (comp instanceof Container)
             {
             JButton button = findButtonIn(((Container)comp).getComponents(), buttonName);
             if (button != null)
                return button;
             }
          }
       else if (compArray[i] instanceof Container)
          {
          JButton button = findButtonIn(((Container)compArray[i]).getComponents(), buttonName);
          if (button != null)
             return button;
    }}
       return null;
    }

                       /**
                        * Empties only the content and button panels and leaves both in place, so a
                        * subclass can refill the content and show a new message.
                        */
                       public void removeAll()
	{
	contentPanel.removeAll();
	buttonPanel.removeAll();
	}

             protected void addToContentPanel(JComponent comp, Object constraint)
	{
	contentPanel.add(comp, constraint);
	}

                         /**
                          * Returns true only after a subclass sets valid, as PasswordDialog does
                          * on a correct password.
                          */
                         public boolean isValid()
	    {
	    return valid;
        }

                       	  public abstract void buildContent() throws Exception;

                        public void setVisible(boolean visible)
      {
      if (visible == true)
         {
         // Content is built lazily, and only while the content panel is empty, so later shows
         // reuse what was built.
         if (contentPanel.getComponentCount() == 0)
            {
            try
                {
                buildContent();
                }
            catch (Exception ex)
                {
                ex.printStackTrace();
            }
            // If buildContent threw or added nothing, a placeholder label fills the area.
            if (contentPanel.getComponentCount() == 0)
               {
               contentPanel.add(new JLabel("Nothing to do, add controls!"), BorderLayout.CENTER);
            }}
         // Centers on the owner each time the dialog is shown.
         DialogPlacer.center(this.getOwner(), this);
      }
      super.setVisible(visible);
      }

                        public abstract void actionPerformed(ActionEvent e);
}

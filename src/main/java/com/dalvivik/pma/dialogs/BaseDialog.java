package com.dalvivik.pma.dialogs;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import com.dalvivik.pma.util.MessageBundle;

/**
 * Create a base class for dialog processing, so that we have an easy way to add buttons,
 * and set default buttons.  The content panel is filled by the subclass in
 * buildContent().
 */
public abstract class BaseDialog extends JDialog implements ActionListener {

    /**
     * Contain all non-Java string resources.
     */
    private static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    private JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
    private JPanel buttonRow = new JPanel(new GridLayout(1, 0, 5, 5));
    JButton defaultButton = null;
    JButton cancelButton = null;
    /**
     * Non-repeating 2 second timer that reports to this dialog.
     */
    protected Timer closeTimer = new Timer(2000, null);
    protected boolean valid = false;
    /**
     * When a key is pressed, pass the key to the default or to the cancel button if
     * specified.
     */
    protected KeyAdapter keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER && defaultButton != null) {
                if (defaultButton.isEnabled()) {
                    defaultButton.doClick();
                }
            } else if (keyCode == KeyEvent.VK_ESCAPE && cancelButton != null) {
                cancelButton.doClick();
            }
        }
    };

    public BaseDialog() {
        // The casts pick the (JFrame, String[]) constructor; a null array makes the buttons
        // default to ok and cancel.
        this(((JFrame) null), (String[]) null);
    }

    public BaseDialog(JFrame rootFrame) {
        this(rootFrame, (String[]) null);
    }

    public BaseDialog(JFrame rootFrame, String title) {
        this(rootFrame, (String[]) null);
        setTitle(title);
    }

    public BaseDialog(JFrame rootFrame, String title, String buttonNames[]) {
        this(rootFrame, buttonNames);
        setTitle(title);
    }

    public BaseDialog(JFrame rootFrame, String buttonNames[]) {
        // The dialog is always modal to rootFrame.
        super(rootFrame, true);
        try {
            // The first name becomes the default button for Enter and the last becomes the cancel
            // button for Escape. A single name serves as both.
            if (buttonNames == null || buttonNames.length == 0) {
                buttonNames = new String[]{"ok", "cancel"};
            }
            //create the buttons
            for (int i = 0; i < buttonNames.length; i++) {
                addButton(buttonNames[i]);
            }
            //the default button is the first button
            setDefaultButton2(buttonNames[0]);
            //the cancel button is the last button
            setCancelButton(buttonNames[buttonNames.length - 1]);
            // The key listener is on the dialog itself, so Enter and Escape reach it only when the
            // dialog holds focus.
            addKeyListener(keyListener);

            // Layout runs after the buttons are added, because alignment depends on how many
            // buttons there are.
            layoutContents();
        //will not allow window to change size dynamically
        setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void layoutContents() throws Exception {

        Container pane = this.getContentPane();
        pane.setLayout(new GridBagLayout());

        pane.add(contentPanel, new GridBagConstraintsCreator(
                 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                 new Insets(5, 12, 5, 12), 0, 0));
        //if only 1 button
        int alignment = GridBagConstraints.EAST;
        // A single button is centred; two or more buttons are right-aligned.
        if (buttonRow.getComponentCount() == 1) {
            alignment = GridBagConstraints.CENTER;
        }
        pane.add(buttonRow, new GridBagConstraintsCreator(
                 0, 1, 1, 1, 0.0, 0.0, alignment, GridBagConstraints.NONE,
                 new Insets(5, 12, 5, 12), 0, 0));

        closeTimer.addActionListener(this);
        // Without this the 2 second timer would keep repeating.
        closeTimer.setRepeats(false);
    }

    /**
     * Display a specific button, and inform the button it is on the self listener.
     */
    protected void addButton(String buttonName) {
        AbstractButton button = (AbstractButton) new JButton(resources.getString(buttonName));
        //button must send a string command to identify the use
        button.setActionCommand(buttonName);
        button.setMnemonic(resources.getMnemonic(buttonName));
        //remember that this window will decode the actual action
        button.addActionListener(this);
        buttonRow.add(button);
    }

    public void setButtonEnabled(String buttonName, boolean state) {
        AbstractButton button = findButton(buttonName);
        if (button != null) {
            button.setEnabled(state);
        }
    }

    public void setDefaultButton2(String buttonName) {
        JButton button = findButton(buttonName);
        if (button != null) {
            defaultButton = button;
            defaultButton.setDefaultCapable(true);
            getRootPane().setDefaultButton(defaultButton);
        }
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    /**
     * Assign the button to the Escape key response.
     * This button should already be visible to the user.
     */
    public void setCancelButton(String buttonName) {
        JButton button = findButton(buttonName);
        if (button != null) {
            cancelButton = button;
        }
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Return the JButton with that name.
     */
    public JButton findButton(String buttonName) {
        Component comps[] = buttonRow.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JButton) {
                JButton button = (JButton) comps[i];
                // Lookup is by action command; if two buttons share a name, the first one wins.
                if (button.getActionCommand().equals(buttonName)) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Clear all components, you will usually want to call this method every time a dialog
     * is reused under new conditions.  The setEnable tags will not be reset.
     */
    public void removeAll() {
        contentPanel.removeAll();
        // Buttons are removed too, and defaultButton and cancelButton still point at the removed
        // buttons.
        buttonRow.removeAll();
    }

    protected void addContent(JComponent c, Object constraints) {
        contentPanel.add(c, constraints);
    }

    /**
     * This overrides Component.isValid, which AWT uses for layout validity, so it returns the
     * dialog's own flag instead.
     */
    public boolean isValid() {
        return valid;
    }

    public void setVisible(boolean value) {
        //if turning on visibility
        if (value) {
            //generate the components the first time only
            if (contentPanel.getComponentCount() == 0) {
                try {
                    buildContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //placeholder if the subclass added nothing
                if (contentPanel.getComponentCount() == 0) {
                    contentPanel.add(new JLabel("Nothing to do, add controls!"), BorderLayout.CENTER);
                }
            }
            // With a null owner, JDialog supplies a shared hidden frame, so centring still has a
            // container to use.
            WindowLocator.centerOnContainer(getOwner(), this);
        }
        super.setVisible(value);
    }

    abstract public void buildContent() throws Exception;

    abstract public void actionPerformed(ActionEvent e);
}

package com.dalvivik.pma.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import com.dalvivik.pma.util.ResourceHandler;

/**
 * Modal dialog with a control area and a row of buttons. The button names are
 * Maint keys: each is the button's action command and its label key. The first
 * button is the default button (Enter), the last one answers Escape. Subclasses
 * add their panels with addControl, handle the buttons in actionPerformed and
 * set valid when the input was accepted.
 */
public abstract class BaseDialog extends JDialog implements ActionListener {

    private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");

    private JPanel controlPanel = new JPanel(new BorderLayout(5, 5));
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    private JButton defaultButton = null;
    private JButton cancelButton = null;
    private boolean cycleFocusOnEnter = false;
    private boolean cycleDefaultButton = false;

    protected boolean valid = false;

    /**
     * Key handling of the text fields: Enter moves the focus to the next field
     * when cycleFocusOnEnter is set, else presses the default button; Escape
     * presses the cancel button.
     */
    protected KeyAdapter keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (cycleFocusOnEnter && e.getSource() instanceof JTextComponent) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent((Component) e.getSource());
                    e.consume();
                } else if (defaultButton != null && defaultButton.isEnabled()) {
                    if (cycleDefaultButton && !defaultButton.isShowing()) {
                        // the default button of the now visible tab has the same command
                        setDefaultButton(defaultButton.getActionCommand());
                    }
                    defaultButton.doClick();
                    e.consume();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && cancelButton != null) {
                cancelButton.doClick();
                e.consume();
            }
        }
    };

    public BaseDialog() {
        this((JFrame) null, (String[]) null);
    }

    public BaseDialog(JFrame owner) {
        this(owner, (String[]) null);
    }

    public BaseDialog(JFrame owner, String title) {
        this(owner, (String[]) null);
        setTitle(title);
    }

    public BaseDialog(JFrame owner, String title, String[] buttonNames) {
        this(owner, buttonNames);
        setTitle(title);
    }

    public BaseDialog(JFrame owner, String[] buttonNames) {
        super(owner, true);
        if (buttonNames == null || buttonNames.length == 0) {
            buttonNames = new String[] { "ok", "cancel" };
        }
        for (int i = 0; i < buttonNames.length; i++) {
            JButton button = new JButton(resources.getLabel(buttonNames[i]));
            button.setActionCommand(buttonNames[i]);
            button.setMnemonic(resources.getMnemonic(buttonNames[i]));
            button.addActionListener(this);
            buttonPanel.add(button);
        }
        if (buttonNames.length == 1) {
            ((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.CENTER);
        }
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 5));
        pane.add(controlPanel, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultButton(buttonNames[0]);
        cancelButton = findButton(buttonPanel.getComponents(), buttonNames[buttonNames.length - 1]);

        // Escape presses the cancel button, closing the window hides the dialog
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cancelButton != null) {
                    cancelButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                addEnterListener(controlPanel);
            }
        });
    }

    /**
     * Adds a panel (or tabbed pane) to the control area.
     */
    public void addControl(Component comp, Object constraints) {
        controlPanel.add(comp, constraints);
    }

    /**
     * True once the subclass accepted the input.
     */
    public boolean isValid() {
        return valid;
    }

    public void setDefaultButton(String name) {
        setDefaultButton(getContentPane().getComponents(), name);
    }

    /**
     * Makes the button with this action command, searched in comps, the default button.
     */
    public void setDefaultButton(Component[] comps, String name) {
        JButton button = findButton(comps, name);
        if (button != null) {
            defaultButton = button;
            getRootPane().setDefaultButton(button);
        }
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    public void setCycleFocusOnEnter(boolean cycle) {
        cycleFocusOnEnter = cycle;
    }

    /**
     * With cycle set, Enter presses the button of the default button's command
     * on the visible tab.
     */
    public void setCycleDefaultButton(boolean cycle) {
        cycleDefaultButton = cycle;
    }

    public void enableButton(String name, boolean enabled) {
        JButton button = findButton(buttonPanel.getComponents(), name);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public void setEnabled(Component comp, boolean enabled) {
        DialogManager.setEnabled(comp, enabled);
    }

    public void setEnabled(Component[] comps, boolean enabled) {
        DialogManager.setEnabled(comps, enabled);
    }

    private JButton findButton(Component[] comps, String name) {
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JButton && name.equals(((JButton) comps[i]).getActionCommand())) {
                return (JButton) comps[i];
            }
            if (comps[i] instanceof JTabbedPane) {
                Component sel = ((JTabbedPane) comps[i]).getSelectedComponent();
                if (sel != null) {
                    JButton b = findButton(new Component[] { sel }, name);
                    if (b != null) {
                        return b;
                    }
                }
            } else if (comps[i] instanceof Container) {
                JButton b = findButton(((Container) comps[i]).getComponents(), name);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private void addEnterListener(Container c) {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JTextComponent) {
                comps[i].removeKeyListener(keyListener);
                comps[i].addKeyListener(keyListener);
            } else if (comps[i] instanceof Container) {
                addEnterListener((Container) comps[i]);
            }
        }
    }

    /**
     * Builds the controls; called on the first show when the subclass has not
     * added any yet.
     */
    public void init() throws Exception {
    }

    public void setVisible(boolean visible) {
        if (visible && controlPanel.getComponentCount() == 0) {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setVisible(visible);
    }

    public abstract void actionPerformed(ActionEvent e);
}

/*
 * Makes a Swing button that sends command strings to its operator panel, taking its position, size
 * and colour from the layout and its codes and labels from the spec. A mouse press starts one of
 * two timers. With a repeat code, a hold longer than 600 ms switches the release to send the
 * repeat command instead of the normal one. Without a repeat code, and with the layout enabled,
 * the command is sent at once and then every 300 ms until release. A shift-release marks the
 * button pending on the panel and highlights it, and releasing the Shift key asks the panel to
 * flush its pending buttons.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Operator panel button configured from a button layout and a button spec.
**/

public abstract class ActionButton extends JButton
                   implements ActionListener {

    protected int width;
    protected int height;

    protected OperatorPanel2  panel;
    protected ColoredButtonLayout    config;
    protected ButtonSpec      spec;

    protected Color disabledForeground = Color.gray;
    protected Color disabledBackground = Color.lightGray;

    private int keyCode;
    private int repeatCode;
    private String command;
    private String repeatCommand;

    private boolean repeating  = false;
    /**
     * Both timers report to actionPerformed, which tells them apart by event source. pressTimer
     * sets the held state; repeatTimer ticks fall through to the final branch, which sends the
     * command.
     */
    private Timer   pressTimer = new Timer(600, this);
    private Timer   repeatTimer= new Timer(300, this);



    public ActionButton(OperatorPanel2  panel,
                        ButtonSpec       spec,
                        ColoredButtonLayout     config) {

        this.panel  = panel;
        this.config = config;

        keyCode = spec.code;
	command = spec.key;

        this.spec = spec;

        // The repeat code and command are left unset unless altCode is positive, so repeatCode
        // greater than 0 is the test used elsewhere for "has a repeat action".
        if (spec.altCode > 0) {
            repeatCode = spec.altCode;
            repeatCommand = spec.altKey;
        }

        width  = config.getWidth();
        height = config.getHeight();

	addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		onPress(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		handleRelease(e);
	    }
	});

        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SHIFT)
                    releaseShift();
            }
        });

        setBackground(config.getColor());
        setBounds(config.getLeft(), config.getTop(),
                  width, height);

        panel.getLayeredPane().add(this);

        // pressTimer fires only once per press, and repeatTimer's first tick comes at once, so a
        // held repeating button sends the command immediately on press.
        pressTimer.setRepeats(false);

        repeatTimer.setInitialDelay(0);

	int kc = config.getKeyCode();

	if (kc != -1) {

	    String tip = config.getToolTip();

	    if (tip == null) {
		tip = "";
		for (int i = 0; i< spec.labels.length; i++)
		  if (spec.labels[i] != null)
		      tip = tip + spec.labels[i] +  " ";
	    }
	    setToolTipText(tip);

	    // Registers the layout's key code for release with and without Shift held; the event
	    // arrives with this button as its source, and the Shift modifier then decides between
	    // marking the button pending and sending.
	    registerKeyboardAction(this,
	       KeyStroke.getKeyStroke(kc,0,true), WHEN_IN_FOCUSED_WINDOW);

	    registerKeyboardAction(this,
	       KeyStroke.getKeyStroke(kc,KeyEvent.SHIFT_MASK,true),
	       WHEN_IN_FOCUSED_WINDOW);

	}

    }



    final void onPress(MouseEvent e) {
	if (isEnabled() && !e.isShiftDown()) {
	    if (repeatCode > 0)
		pressTimer.start();
	    else
		if (config.isEnabled())
		    repeatTimer.start();
	}
    }



    private void handleRelease(MouseEvent e) {
	
	if (!isEnabled())
	    return;

	if (e.isShiftDown()) {
	    pressTimer.stop();
	    repeatTimer.stop();
	    repeating = false;
            handleShiftAction();
	}
	else {
	    // For example, a repeat button released at 700 ms has already had repeating set by
	    // pressTimer, so it sends repeatCommand and restores its colour; released at 200 ms, it
	    // sends command instead. A button already sending on repeatTimer ticks sends nothing more
	    // on release.
	    if (repeatCode > 0)
		pressTimer.stop();
	    repeatTimer.stop();
	    if (repeating) {
		setBackground(config.getColor());
		panel.sendCommand(repeatCommand);
		repeating = false;
	    }
	    else
		if (repeatCode > 0 || !config.isEnabled())
		    panel.sendCommand(command);
	}
    }



    final void releaseShift() {

	panel.flushPending();
    }



    private void handleShiftAction() {

        panel.registerPending(this, command);
        highlight();
    }



    protected void highlight() {

        setBackground(Color.cyan);
    }



    public void resetAppearance() {

        setBackground(config.getColor());
    }



    public void actionPerformed(ActionEvent e) {

	Object source = e.getSource();

	if (source == pressTimer) {
	    repeating = true;
	    setBackground(Color.white);
	}
	else
	if (source == this) {
	    if (isEnabled()) {
                doClick();
		if ((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0)
                    handleShiftAction();
		else
		    panel.sendCommand(command);
	    }
	}
	else
            panel.sendCommand(command); 

    }

} // end of ActionButton

package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Base class for all front/operator panel buttons.  Sets up basic resources for a button.
 * Called by subclasses to adapt to specific button styles.
 */
public abstract class BaseButton extends JButton implements ActionListener {
	/** used when a button is disabled */
	protected Color disabledForeground = Color.gray;

	/** again, used when a button is disabled */
	protected Color disabledBackground = Color.lightGray;

	/** width of this button */
	protected int width;

	/** height of this button */
	protected int height;

	/** reference to the operator panel that this button is part of */
	protected AbstractOpPanel owner;

	/** reference to the layout entity that is the descriptor for this key */
	protected StyledCell layout;

	protected MapString spec;
	private int command;
	private int repeatCode;
	private String commandName;
	private String repeatCommand;

	private boolean holdFired = false;

	/**
	 * After 600 ms of holding, a button with a repeat code fires once and marks the hold.
	 */
	private Timer holdTimer = new Timer(600, this);
	/**
	 * Bold buttons send their command every 300 ms while pressed, starting at once because of the
	 * zero initial delay.
	 */
	private Timer repeatTimer = new Timer(300, this);

	/**
	 * Constructs a button for the owning front or operator panel using the provided layout descriptor
	 */
	public BaseButton(AbstractOpPanel owner, MapString spec, StyledCell layout) {
		super();

		// hold onto these
		this.owner = owner;
		this.layout = layout;
		this.command = spec.id;
		this.commandName = spec.cmd;

        this.spec = spec;

		// check for a hold action
		if (spec.longId > 0) {
			this.repeatCode = spec.longId;
			this.repeatCommand = spec.longCmd;
		}

		// what size/color?
		width = layout.getWidth();
		height = layout.getHeight();

		// add our listeners
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onMousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				onMouseReleased(e);
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SHIFT) onShiftReleased();
			}
		});

		// handle appearance
		setBackground(layout.getColor());
		setBounds(layout.getX(), layout.getY(), width, height);

		// put in the field
		owner.getLayeredPane().add(this);

		// set up hold and auto-repeat delays
		holdTimer.setRepeats(false);
		repeatTimer.setInitialDelay(0);

		// check for a keyboard accelerator
		int accelerator = layout.getIndex();
		if (accelerator != -1) {
			String toolTip = layout.getLabel();  // could contain overriding text

			if (toolTip == null) {
				toolTip = "";

                for (int i=0; i < spec.label.length; i++)
                   if (spec.label[i] != null)
        				toolTip += spec.label[i] + " ";
            }

			setToolTipText(toolTip);
			// Both unshifted and shifted releases of the accelerator key are registered, so
			// actionPerformed can tell them apart by the shift modifier.
			registerKeyboardAction(this, KeyStroke.getKeyStroke(accelerator, 0, true), WHEN_IN_FOCUSED_WINDOW);
			registerKeyboardAction(this, KeyStroke.getKeyStroke(accelerator, InputEvent.SHIFT_MASK, true), WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/**
	 * Fires when a mouse button is pressed.
	 */
	private void onMousePressed(MouseEvent e) {
		// Shift-press is left to the release handler, which starts a selection instead of hold or
		// repeat.
		if (isEnabled() && !e.isShiftDown()) {
			if (repeatCode > 0) {
				holdTimer.start();
			}
			else if (layout.isBold()) {
				// A button with a repeat code uses the hold timer and never auto-repeats, even if
				// bold.
				repeatTimer.start();
			}
		}
	}

	/**
	 * Fires when a mouse button is released
	 */
	private void onMouseReleased(MouseEvent e) {
		if (!isEnabled()) return;

		if (repeatCode > 0) {
			holdTimer.stop();
		}
		repeatTimer.stop();

		if (e.isShiftDown()) {
			holdFired = false;
			onShiftClick();
		}
		else {

			// A completed hold sends the repeat command instead of the normal one and restores the
			// color set on hold.
			if (holdFired) {
				setBackground(layout.getColor());
				owner.showMessage(repeatCommand);
				holdFired = false;
			}
			else if (repeatCode > 0 || !layout.isBold())
				owner.showMessage(commandName);
		}
	}

	/**
	 * Called when the shift key is released.  Clears a selection if there is one.
	 */
	private void onShiftReleased() {
		owner.flushPending();
	}

	/**
	 * Fires when the shift key is held and a a button is clicked.  Initializes a
	 * selection based on this key's ID.
	 */
	private void onShiftClick() {
		owner.registerItem(this, commandName);
		highlight();
	}

	/**
	 * Sets the look of a button when part of a selection
	 */
	protected void highlight() {
		setBackground(Color.cyan);
	}

	/**
	 * Removes the selected appearance
	 */
	public void reset() {
		setBackground(layout.getColor());
	}

	/**
	 * Event handler for hold and bold button response.  Determines the proper response for the type of
	 * button that timer expired, sends the resulting message to the panel's associated lower-level logic.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Three sources share this handler: the hold timer, the keyboard accelerator (source is
		// the button itself), and the repeat timer (the final branch).
		if (source == holdTimer) {
			holdFired = true;
			setBackground(Color.white);
		}
		else if (source == this) {
			if (isEnabled()) {
				doClick();
				if ((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0)
					onShiftClick();
				else
					owner.showMessage(commandName);
			}
		}
		else
			owner.showMessage(commandName);
	}
}

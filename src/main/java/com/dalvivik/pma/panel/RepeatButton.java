package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * Base class for the operator panel buttons. Depending on its spec and layout, a button
 * either repeats its command while held, or switches to an alternate command after
 * being held for a moment.
 */
public abstract class RepeatButton extends JButton
		implements MouseListener, ActionListener, KeyListener {

	/** Implementation variable that has the text color to display when the button is disabled.  */
	protected Color disabledForeground = Color.gray;
	
	/** Implementation variable that has the background color to display when the button is disabled.  */
	protected Color disabledBackground = Color.lightGray;
	
	/** Implementation variable that contains the pixel width of this instance */
	protected int width;
	
	/** Implementation variable that contains the pixel height of this instance */
	protected int height;

	private ColoredButtonLayout spec;
	private int code;
	private int holdCode;
	private ConfigDialog owner;
	private String command;
	private String holdCommand;
	private boolean holding = false;
	/**
	 * The hold timer fires once after 600 ms; the repeat timer fires right away and then every 300
	 * ms while the button is held.
	 */
	private Timer holdTimer = new Timer(600, this);
	private Timer repeatTimer = new Timer(300, this);

	/**
	 * Constructs a <code>RepeatButton</code> instance.
	 * @param owner the parent panel.
	 * @param def a ButtonSpec instance.
	 * @param spec a ColoredButtonLayout instance.
	 */
	public RepeatButton(ConfigDialog owner, ButtonSpec def, ColoredButtonLayout spec) {
		this.owner = owner;
		this.spec = spec;
		this.code = def.code;
		this.command = def.key;
		// Without an alternate code, holdCode stays 0 and the hold path is never used.
		if (def.altCode > 0) {
			this.holdCode = def.altCode;
			this.holdCommand = def.altKey;
		}

		this.width = spec.getWidth();
		this.height = spec.getHeight();

		this.addMouseListener(this);
		this.addKeyListener(this);

		this.setBackground(spec.getColor());
		this.setBounds(spec.getLeft(), spec.getTop(), width, height);
		owner.getLayeredPane().add(this);
		this.holdTimer.setRepeats(false);
		this.repeatTimer.setInitialDelay(0);
	}
	
	/**
	 * Called when a mouse key is pressed.  Tests the activeness of this instance,
	 * and if so, starts any necessary timers.
	 * @param ev a MouseEvent instance.
	 */
	@Override
	public void mousePressed(MouseEvent ev) {
		// A shifted press starts no timer, so it cannot repeat or turn into a hold and only leads
		// to registration on release.
		if (this.isEnabled() && !ev.isShiftDown()) {
			if (this.holdCode > 0) {
				this.holdTimer.start();
			} else {
				// The layout decides between repeating while held and sending once on release; the
				// two branches in mouseReleased depend on this.
				if (this.spec.isEnabled()) {
					this.repeatTimer.start();
				}
			}
		}
	}

	/**
	 * Called when a mouse key is released.  Tests the activeness of this instance,
	 * and if so, stops any necessary timers.  If the <i>hold</i> timer has expired,
	 * restores the color and issues the hold command; otherwise, issues
	 * this instance's default command unless the layout repeated it while held.
	 * <p>If the shift key is down when the mouse key is released, registers this
	 * instance's command with the owner, and sets the color to cyan.
	 * @param ev a MouseEvent instance.
	 */
	@Override
	public void mouseReleased(MouseEvent ev) {
		if (this.isEnabled()) {
			if (ev.isShiftDown()) {
				this.holdTimer.stop();
				this.repeatTimer.stop();
				this.holding = false;
				this.owner.registerControl(this, this.command);
				this.setBackground(Color.cyan);
			} else {
				if (this.holdCode > 0) {
					this.holdTimer.stop();
				}
				// Stopped on every unshifted release, even when it was never started, so no ticks
				// come after release.
				this.repeatTimer.stop();
				if (this.holding) {
					this.setBackground(this.spec.getColor());
					this.owner.showCode(this.holdCommand);
					this.holding = false;
				} else if (this.holdCode > 0 || !this.spec.isEnabled()) {
					this.owner.showCode(this.command);
				}
			}
		}
	}

	/** Interface method.  Does nothing */
	@Override
	public void mouseEntered(MouseEvent ev) {
	}

	/** Interface method.  Does nothing */
	@Override
	public void mouseExited(MouseEvent ev) {
	}

	/** Interface method.  Does nothing */
	@Override
	public void mouseClicked(MouseEvent ev) {
	}
	
	/**
	 * Interface method.  Does nothing.
	 */
	@Override
	public void keyTyped(KeyEvent ev) {
	}
	
	/**
	 * Interface method.  Does nothing.
	 */
	@Override
	public void keyPressed(KeyEvent ev) {
	}

	/**
	 * Interface method, that is called when the user releases a key on the keyboard.
	 * If the released key is SHIFT, the owner is asked to flush its pending input.
	 * @param ev a KeyEvent instance.
	 */
	@Override
	public void keyReleased(KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_SHIFT) {
			owner.flushPending();
		} 
	}


	/**
	 * Called to reset the button's background to its default color.
	 */
	public void resetBackground() {
		this.setBackground(this.spec.getColor());
	}

	/**
	 * Timer callback.  When the hold timer expires, the button enters the hold state and
	 * its background turns white; each tick of the repeat timer issues the default command.
	 * @param ev an ActionEvent instance.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The hold timer only marks the hold and turns the background white; the hold command is
		// sent on release.
		if (ev.getSource() == this.holdTimer) { // button held long enough
			this.holding = true;
			this.setBackground(Color.white);
		} else {
			this.owner.showCode(this.command);
		}
	}

}

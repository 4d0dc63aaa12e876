/*
 * Base for panel buttons that send command strings to an AbstractPanel in response to mouse
 * gestures and two Swing timers. With a positive alternate code, a press starts a one-shot 600 ms
 * timer: releasing before it fires sends the main command, and releasing after sends the alternate
 * command. Otherwise, on an enabled parent, a repeating timer sends the main command at once and
 * again every 300 ms until release. Shift-releases queue the command as pending, and releasing the
 * Shift key flushes the queue.
 */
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

//---------------------------------------------------------------------------------------------------------------------
public abstract class RepeatButton extends JButton implements MouseListener, ActionListener, KeyListener {

  protected Color pressedColor = Color.gray;
  protected Color disabledColor = Color.lightGray;

  /**
   * Taken from the bounds' right and bottom values and used as the width and height in
   * setBounds().
   */
  protected int width, height;
  private ColoredPanelBounds parent;
  private int shiftKind;
  /**
   * Holds the alternate code; only whether it is positive is tested.
   */
  private int repeatDelay;

  private AbstractPanel listener;
  private String command, altCommand;
  /**
   * Set when the one-shot timer has fired, so the next release sends the alternate command.
   */
  private boolean armed = false;

  private Timer repeatTimer;
  private Timer holdTimer;

  //-------------------------------------------------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------------------------------------------------
  public RepeatButton (AbstractPanel listener, ButtonSpec bspec, ColoredPanelBounds bounds) {

    // Both timers report to this object's actionPerformed(), which tells them apart by source.
    repeatTimer = new Timer (600, this);
    holdTimer = new Timer (300, this);
    this.listener = listener;
    parent = bounds;

    // button code and command
    shiftKind = bspec.code;
    command = bspec.codeText;

    // optional alternate code and command
    if (bspec.altCode > 0) {
      repeatDelay = bspec.altCode;
      altCommand = bspec.altCodeText;
    }

    width = bounds.getRight();
    height = bounds.getBottom();

    addMouseListener (this);
    addKeyListener (this);

    setBackground (bounds.getColor());
    setBounds (bounds.getLeft(), bounds.getTop(), width, height);
    // Registers with the panel's layer container, so constructing a button places it on the panel.
    listener.getLayers().add (this);

    // set up the timer events
    repeatTimer.setRepeats (false);
    // With no initial delay, the hold timer fires as soon as it starts and then every 300 ms.
    holdTimer.setInitialDelay (0);
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Handle the mouse pressed events
  //-------------------------------------------------------------------------------------------------------------------
  public void mousePressed (MouseEvent mie)  {
    // Shift-presses start no timer; they are handled only on release.
    if (isEnabled() && !mie.isShiftDown()) {

      if (repeatDelay > 0)
        repeatTimer.start();
      else if (parent.isEnabled())
        holdTimer.start();
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Handle the mouse released events
  //-------------------------------------------------------------------------------------------------------------------
  public void mouseReleased (MouseEvent mie)  {

    if (isEnabled()) {

      if (mie.isShiftDown())  {
        // The cyan background marks the button as queued.
        listener.addPending(this, command);
        setBackground (Color.cyan);
      }
      else  {

        if (repeatDelay > 0)
          repeatTimer.stop();
        // Stopping a timer that is not running has no effect, so both paths can stop whichever
        // timer was started.
        holdTimer.stop();

        if (armed) {
          // Undoes the white shown while armed.
          setBackground (parent.getColor());
          listener.sendCommand (altCommand);
          armed = false;
        }
        else if (repeatDelay > 0 || !parent.isEnabled())
          listener.sendCommand (command);
      }
    }
  }

  public void mouseEntered (MouseEvent mie)   { }
  public void mouseExited (MouseEvent mie)    { }
  public void mouseClicked (MouseEvent mie)   { }
  public void keyTyped (KeyEvent ke)          { }
  public void keyPressed (KeyEvent ke)        { }

  //-------------------------------------------------------------------------------------------------------------------
  // Handle Shift modifier key
  //-------------------------------------------------------------------------------------------------------------------
  public void keyReleased (KeyEvent ke)      {

    // Only the Shift key flushes the queue, and the button must have keyboard focus to receive the
    // event.
    if (ke.getKeyCode() == KeyEvent.VK_SHIFT)
      listener.flushPending();
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Restore background color at end of timing cycle
  //-------------------------------------------------------------------------------------------------------------------
  public void refreshBackground ()  {
    setBackground (parent.getColor());
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Handle the timer events; repeat-delay and hold
  //-------------------------------------------------------------------------------------------------------------------
  public void actionPerformed (ActionEvent ae)    {
    // Source equality separates the one-shot timer from the hold timer; every hold tick sends the
    // main command.
    if (ae.getSource() == repeatTimer)  {
      armed = true;
      // White shows that the button is armed for the alternate command.
      setBackground (Color.white);
    }
    else listener.sendCommand (command);
   }

}

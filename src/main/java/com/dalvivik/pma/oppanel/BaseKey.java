package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.Timer;

// The BaseKey implements common functions for key components, including mouse trapping and long press indicator.

public abstract class BaseKey extends JButton
    implements MouseListener, ActionListener, KeyListener
{
    protected Color disabledText = Color.gray;
    protected Color disabledBackground = Color.lightGray;
    protected int width;
    protected int height;
    private KeyInfo layout = null;
    private int keyId;
    private int holdId;
    private AbstractOpPanel panel = null;       // parent panel
    private String keyCode;                     // hex code of the key.
    private String holdCode;                    // hex code for long press.
    private boolean longPressed = false;        // Indicates that we received a long press event
    /**
     * After 600 ms of holding, this fires once and marks a long press.
     */
    private Timer holdTimer 
        = new Timer(600, this);         // Needed to generate long press events for certain keys.
    /**
     * Fires at once on press and then every 300 ms until release.
     */
    private Timer repeatTimer 
        = new Timer(300, this);         // Needed to generate repeated key presses.
    
    public BaseKey(AbstractOpPanel parent, KeyDefinition keyDef, KeyInfo layout) {
        super();
        
        this.panel = parent;
        this.layout = layout;
        keyId = keyDef.keyId;
        keyCode = keyDef.keyCodeText;
        // holdCode stays null when there is no hold ID; long press is never started in that case.
        if (keyDef.holdId > 0) {
            holdId = keyDef.holdId;
            holdCode = keyDef.holdCodeText;
        }

        width = layout.getWidth();
        height = layout.getHeight();
        addMouseListener(this);
        addKeyListener(this);
        setBackground(layout.getColor());
        setBounds(layout.getX(),layout.getY(),width,height );
        
        parent.getLayeredPane().add(this);
        // Set up the delay that will trigger a long press.
        // Use this timer only for long press keys
        holdTimer.setRepeats(false);
        
        // Set up the delay that will trigger a repeat.
        // Use this timer only for autorepeat keys.
        repeatTimer.setInitialDelay(0);
        
    }
        
    /**
     * Start whichever timer (long-press or auto-repeat) corresponds to the
     * function of the key that was pressed.
     */
    public void mousePressed(MouseEvent e) {
        if (isEnabled()) {
            // A shift press starts no timer; the release then queues the key instead of sending
            // it.
            if (!e.isShiftDown()) {      // If we have a long-press or autorepeat,
                                            // ignore the press if the shift key is down.
                //
                // Only allow long key press, or repeatable key, but not both.
                //
                if (holdId > 0) {
                    holdTimer.start();
                }
                else if (layout.isRepeatable())
                    repeatTimer.start();
            }
        }
    }
    
    /**
     * Turn off the timer (long-press or auto-repeat) for the current key.
     * If it wasn't on, just send the keystroke.
     */
    public void mouseReleased(MouseEvent e) {
        if (isEnabled()) {
            if (e.isShiftDown()) {
                // With shift held, keys are queued and marked cyan; the queue is sent when the
                // shift key is released.
                holdTimer.stop();
                repeatTimer.stop();
                longPressed = false;
                panel.queueComponent(this,keyCode);
                setBackground(Color.cyan);
                return;
            }
            if (holdId > 0) {
                holdTimer.stop();
            }
            // Stopped without a check because stopping a timer that is not running has no effect.
            repeatTimer.stop();
            
            // The long-press flag takes priority; on release only the hold code is sent, not the
            // normal key code.
            if (longPressed) {
                // If we had a long-press, send the long-press code.
                setBackground(layout.getColor());
                panel.sendText(holdCode);
                longPressed = false;
            }
            else if (holdId > 0 || !layout.isRepeatable()) {
                // Only do mouse click handling for non-repeating or long-press keys
                panel.sendText(keyCode);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
    
    public void mouseClicked(MouseEvent e) {
        // We handle key press/release for keyboard keys, so don't use this method.
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_SHIFT) {
            // Releasing shift sends every key queued while it was held.
            panel.flushQueue();
        }        
    }

    /**
     * Sets the background back to the key color.
      */
    public void resetBackground()
    {    
        setBackground(layout.getColor());
    }
    
    // Event handler for timers, handles repetition or long-press
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == holdTimer) {
            longPressed = true;
            // White gives visual feedback that the hold threshold has been reached; it is reset on
            // release.
            setBackground(Color.white);
        }
        else {  // All events from the repeat timer go here
            panel.sendText(keyCode);
        }
    }
    

}

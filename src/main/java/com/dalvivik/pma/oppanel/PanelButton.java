/*
 * Base for operator-panel keys. Each key places itself on the panel's layered pane from its
 * KeyInfo, builds a tooltip from its labels and turns mouse presses and bound keystrokes into
 * commands sent through PnlBase. A key with a long command flags a long press after 600 ms of
 * holding and sends that command on release instead of the normal one. A repeatable key sends its
 * command every 300 ms while held. A Shift-click adds the key to the panel's combination list,
 * which is sent when the Shift key is released.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public abstract class PanelButton extends JButton implements ActionListener
{
  protected Color disabledTextColor = Color.gray;
  protected Color disabledBackgroundColor = Color.lightGray;

  /**
   * Copied from keyInfo and used by subclasses for painting and layout.
   */
  protected int width, height;    
  protected PnlBase op;
  protected KeyInfo keyInfo;
  protected MapString info;
  /**
   * Set when longTimer fires. On release it selects longCmd over cmd.
   */
  private boolean pressedLong = false;
  /**
   * Zero means the key has no long command. It is only filled when info.longId is positive.
   */
  private int longId;
  private String cmd;     
  private String longCmd;

  /**
   * Both timers report to actionPerformed through this listener. longTimer fires once, and
   * reptTimer fires at once and then every 300 ms.
   */
  private Timer longTimer = new Timer(600, this);
  private Timer reptTimer = new Timer(300, this);

  /**
   * Default tooltip font, replaced below by the first installed font whose name contains Unicode,
   * if there is one.
   */
  private static String toolTipFont = (new JToolTip()).getFont().getFontName(); 

  static
  {
    Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

    for(int i=0;i<fonts.length;i++)
    {
      if(fonts[i].getFontName().contains("Unicode"))
      {
        toolTipFont = fonts[i].getFontName();
        break;
      }
    }
  }

  public PanelButton(PnlBase op, MapString info, KeyInfo keyInfo)
  {
    this.op = op;
    this.keyInfo = keyInfo;

    cmd = info.cmd;
    this.info = info;

    if(info.longId > 0)
    {
      longId = info.longId;
      longCmd = info.longCmd;
    }

    width = keyInfo.getWidth();
    height = keyInfo.getHeight();

    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        handleMousePressed(e);
      }

      public void mouseReleased(MouseEvent e)
      {
        handleMouseReleased(e);
      }
    });

    addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT)
        {
          proccesShiftKeyReleased();
        }
      }
    });

    setBackground(keyInfo.getColor());
    setBounds(keyInfo.getX(), keyInfo.getY(), width, height);

    // Construction adds the key to the panel, so creating a button already makes it visible there.
    op.getLayeredPane().add(this);

    longTimer.setRepeats(false);
    reptTimer.setInitialDelay(0);

    String toolTip = "";
    // Joins the non-null labels with spaces, e.g. {null, "Menu", "Up", null} gives "Menu Up".
    for(int i=0;i<info.label.length;i++)
    {
      if(info.label[i] != null)
      {
        toolTip = toolTip + info.label[i] + " ";
      }
    }

    toolTip = toolTip.trim();

    // if there is no label use the tooltip given by the keyInfo.
    if(toolTip.equals("") && keyInfo.getToolTip() != null)
    {
      toolTip = keyInfo.getToolTip();
    }

    if(!toolTip.equals(""))
    {
      // Wrapped in HTML so the chosen font face applies to the tooltip.
      setToolTipText("<html><p><font face=\"" + toolTipFont + "\">" + toolTip +"</font></p></html>");
    }

    int keyEvent = keyInfo.getKeyEvent();

    // -1 means no key binding. Both the plain and the Shift release of the key are bound, so
    // actionPerformed can send the Shift variant to the combination list.
    if(keyEvent != -1)
    {
      registerKeyboardAction(this, KeyStroke.getKeyStroke(keyEvent, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
      registerKeyboardAction(this, KeyStroke.getKeyStroke(keyEvent, ActionEvent.SHIFT_MASK, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
  }

  /**
   * Starts at most one timer. The long timer takes precedence over repeating, and Shift presses or
   * a disabled key start neither.
   */
  private void handleMousePressed(MouseEvent e)
  {
    if(isEnabled())
    {
      if(!e.isShiftDown())
      {
        if(longId > 0)
        {
          longTimer.start();
        }
        else if(keyInfo.isRepeatable())
        {
          reptTimer.start();
        }
      }
    }
  }

  /**
   * With Shift down it cancels any hold and adds the key to the combination. Otherwise it sends
   * longCmd if the long press fired, or cmd for non-repeating keys. Repeatable keys send nothing
   * here because reptTimer already did: held for one second, they send at 0, 300, 600 and 900 ms.
   */
  private void handleMouseReleased(MouseEvent e)
  {
    if(isEnabled())
    {
      if(e.isShiftDown())
      {
        longTimer.stop();
        reptTimer.stop();
        pressedLong = false;
        proccesShiftKeyPressed();
      }
      else
      {
        if(longId > 0)
        {
          longTimer.stop();
        }

        reptTimer.stop();

        if(pressedLong)
        {
          setBackground(keyInfo.getColor());
          op.sendKeyPress(longCmd);
          pressedLong = false;
        }
        else if(longId > 0 || !keyInfo.isRepeatable())
        {
          op.sendKeyPress(cmd);
        }
      }
    }
  }

  private void proccesShiftKeyReleased()
  {
    // Triggered only by the Shift key's release, which sends the gathered combination.
    op.sendComboCmd();
  }

  /**
   * Registers this key in the panel's list before highlighting it. resetColor undoes the
   * highlight.
   */
  private void proccesShiftKeyPressed()
  {
    op.addToKeyList(this, cmd);

    handleShiftKeyPressed();
  }

  protected void handleShiftKeyPressed()
  {
    setBackground(Color.cyan);
  }

  public void resetColor()
  {
    setBackground(keyInfo.getColor());
  }

  /**
   * Handles three sources: longTimer, this button through the registered keystrokes, and reptTimer
   * in the last branch. doClick gives the visible press for keyboard use.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();

    if(src == longTimer)
    {
      // Marks the press as long and turns the key white. The command itself is sent on release.
      pressedLong = true;
      setBackground(Color.white);
    }
    else if(src == this)
    {
      if(isEnabled())
      {
        this.doClick();
        if((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0)
        {
          proccesShiftKeyPressed();
        }
        else
        {
          op.sendKeyPress(cmd);
        }
      }
    }
    else
    {
      // Only reptTimer reaches here, sending cmd on every tick while the mouse is held.
      op.sendKeyPress(cmd);
    }
  }
}

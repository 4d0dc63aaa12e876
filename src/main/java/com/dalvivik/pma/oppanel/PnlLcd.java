/*
 * Keeps the text of up to eight display lines in strArr and renders each changed line into an
 * off-screen one-bit lcdImage, which is scaled onto the panel when painted. update stores text and
 * flags, updateLcd redraws one line band into the image, and paintComponent copies the image out.
 * While pleaseWait is set, a one-second timer repaints an animated wait message instead. insets,
 * lineHeight and maxCharWidth are set only by the lcdType constructor, and updateLcd and setMyFont
 * read them. The flashing cursor is kept as a line and column and drawn in inverse colors over one
 * character.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

/**
 * This class represents an LCD(Liquid Crystal Display) in a panel. All lines can be
 * updated. The color of a line can be reversed.
 *
 **/
public class PnlLcd
    extends JPanel {

  public static final int BACKGROUND_RGB = 0xC0FFC0;
  public static final int FORGROUND_RGB = 0;

  public static final Color BACKGROUND_COLOR = new Color(BACKGROUND_RGB);
  public static final Color FORGROUND_COLOR = new Color(FORGROUND_RGB);

  /**
   * Each model is a two-entry one-bit palette: the normal one has the background at index 0, and
   * the reverse one swaps the two entries.
   */
  protected static IndexColorModel normalColorModel = new IndexColorModel(1, 2, new int[] {BACKGROUND_RGB, FORGROUND_RGB}, 0,
      false, -1,
      0);
  protected static IndexColorModel reverseColorModel = new IndexColorModel(1, 2, new int[] {FORGROUND_RGB, BACKGROUND_RGB}, 0,
      false, -1,
      0);

  /**
   * There are eight line slots. Only the first two start as empty strings; the rest stay null,
   * which updateLcd treats as nothing to draw.
   */
  protected String[] strArr = { "", "", null, null, null, null, null, null };

  protected boolean[] reverseVideo = { false, false, false, false, false, false, false, false };

  protected int[] fontType = { 0, 0, 0, 0, 0, 0, 0, 0 };

  protected int lineHeight;
  protected int lineWidth;
  protected int maxCharWidth;
  protected int charsPerLine;
  protected int baseLine = 0;
  protected int charWidth = 0;

  protected Insets insets;

  int flashLineNum = 0;
  int flashCursorPos = 0;

  boolean cursorOn = false;
  boolean flashing = false;

  boolean pleaseWait = false;
  String waitMessage = null;

  protected BufferedImage lcdImage = null;

  private boolean isUpdating = false;

  private int waitloop = 0;

  // This scale factor makes it possible to stretch or shrink the panel.
  private double scaleFactor = 1.0;

  /**
   * Each tick advances waitloop, which sets how many dots follow the wait text, and then repaints.
   */
  Timer repaintTimer = new Timer(1000, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      waitloop++;
      repaint();
    }
  });

  public PnlLcd(PnlBase op, Rectangle rec) {
    this(op, rec, 1.0);
  }

  public PnlLcd(PnlBase op, Rectangle rec, double scale) {
    // The image keeps the unscaled size while the panel bounds are multiplied by scale. rec is
    // modified in place, so the caller's rectangle changes.
    lcdImage = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_BYTE_BINARY, reverseColorModel);
    rec.width *= scale;
    rec.height *= scale;
    setBounds(rec);
    clearLCD();
  }

  public void clearLCD() {
    // paint the entire image in the background color
    Graphics g = lcdImage.getGraphics();
    g.setColor(BACKGROUND_COLOR);
    g.fillRect(0, 0, lcdImage.getWidth(), lcdImage.getHeight());
  }

  public void setPleaseWait(boolean b, String message) {
    pleaseWait = b;
    waitMessage = message;

    if (pleaseWait) {
      // Resetting waitloop and using a zero initial delay makes the first frame show one dot at
      // once.
      waitloop = 0;
      repaintTimer.setRepeats(true);
      repaintTimer.setInitialDelay(0);
      repaintTimer.restart();
    }
    else {
      repaintTimer.stop();
    }
  }

  // This is a system dependent piece of logic
  public void handleFontTypeChanged(int newType) {

  }

  public PnlLcd(PnlBase op, Rectangle rec, int lcdType) {
    this(op, rec);
    SoftBevelBorder border = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    setBorder(border);

    insets = border.getBorderInsets(this);

    // The two lines share the height. For example, lcdType 1 with lineWidth 400 gives 40
    // characters and a maxCharWidth of 10 pixels.
    lineHeight = rec.height / 2;
    lineWidth = rec.width - (insets.left + insets.right);
    switch (lcdType) {
      case 1:
        charsPerLine = 40;
        break;
      case 2:
        charsPerLine = 24;
        break;
      default:
        charsPerLine = 16;
    }

    maxCharWidth = lineWidth / charsPerLine;
  } // end LCD constructor

  public void addNotify() {
    super.addNotify();
    setMyFont();
  } // end addNotify

  public void removeNotify() {
    super.removeNotify();
  }

  protected void setMyFont() {
    int size = 16;
    Font font = new Font("monospaced", Font.BOLD, size);
    FontMetrics fontMetrics = getFontMetrics(font);
    boolean fontFits = false;

    // shrink the font until it fits the line height and character width
    while (!fontFits) {
      // Starting at size 16, the size drops by one until a line fits vertically and a capital A is
      // strictly narrower than maxCharWidth.
      if ( (fontMetrics.getHeight() > lineHeight) || (fontMetrics.charWidth('A') >= maxCharWidth)) {
        font = new Font("monospaced", Font.BOLD, --size);
        fontMetrics = getFontMetrics(font);
      }
      else {
        fontFits = true;
      }
    } // eof:while

    // The baseline sits descent pixels above the bottom of the band so that descenders stay inside
    // it.
    baseLine = lineHeight - fontMetrics.getDescent();
    charWidth = fontMetrics.charWidth('A');

    setFont(font);
    setBackground(BACKGROUND_COLOR);
  } // end setMyFont

  public void flashCursor(boolean cursOn) {
    cursorOn = cursOn;
    updateLcd(flashLineNum);
  }

  public void setFlashInfo(int cursorPos) {
    if (cursorPos == -1) { // turn flash OFF
      flashing = false;
      cursorOn = false;
      // While an update batch is open, the closing event in handleLcdEvent repaints, so the
      // repaint is skipped here.
      if (!isUpdating) {
        repaint(); // repaint anyway
      }
    }
    else {
      flashLineNum = cursorPos / 0x40;
      flashCursorPos = cursorPos % 0x40;
      flashing = true;
    }
  }

  public int getFlashCursorPos() {
    int cursorPos = -1;
    if (flashing) {
      cursorPos = (flashLineNum * 0x40) + flashCursorPos;
    }
    return cursorPos;
  }

  protected void updateLcd(int lineNr) {
    String strText = strArr[lineNr];

    if (strText == null) {
      return;
    }

    if (strText.length() > charsPerLine) {
      strText = strText.substring(0, charsPerLine);
    }
    Graphics g = lcdImage.getGraphics();

    int yTop = lineNr * (lineHeight - 2) + insets.top;
    // Reversed lines fill the band with the foreground and draw the text in the background color.
    // The cursor is drawn only on non-reversed lines.
    if (reverseVideo[lineNr]) {
      g.setColor(FORGROUND_COLOR);
      g.fillRect(insets.left, yTop, lineWidth, lineHeight);
      g.setColor(BACKGROUND_COLOR);
      g.drawString(strText, insets.left, yTop + baseLine);
    }
    else {
      g.setColor(BACKGROUND_COLOR);
      g.fillRect(insets.left, yTop, lineWidth, lineHeight);
      g.setColor(FORGROUND_COLOR);
      g.drawString(strText, insets.left, yTop + baseLine);

      if (lineNr == flashLineNum && cursorOn) {
        // The cursor cell is one character wide. Column 3 with charWidth 8 and a left inset of 2
        // starts at x 26.
        int xLeft = (insets.left + (flashCursorPos * charWidth));
        // Past the end of the stored text the cursor covers a blank character.
        String charToFlash = flashCursorPos < strArr[flashLineNum].length()
            ? strArr[flashLineNum].substring(flashCursorPos, flashCursorPos + 1) : " ";
        g.setColor(FORGROUND_COLOR); // Cursor color
        g.fillRect(xLeft, yTop, charWidth, yTop + lineHeight);
        g.setColor(BACKGROUND_COLOR); // Cursor text color
        g.drawString(charToFlash, xLeft, yTop + baseLine);
      }

    }
  }

  public void paintComponent(Graphics g) {
    if (!pleaseWait) {
      // The image is rescaled on every paint to the panel size times scaleFactor.
      Image sImage = lcdImage.getScaledInstance( (int) (getWidth() * scaleFactor), (int) (getHeight() * scaleFactor),
                                                BufferedImage.SCALE_SMOOTH);
      g.drawImage(sImage, 0, 0, null);
    }
    else {
      g.setColor(BACKGROUND_COLOR);
      g.fillRect(0, 0, getWidth(), getHeight());

      g.setFont(new Font("monospaced", Font.BOLD, 12));
      FontMetrics fm = g.getFontMetrics();

      g.setColor(FORGROUND_COLOR);
      // waitloop modulo 5 gives one to five dots, cycling with each timer tick.
      g.drawString("Please Wait" + ".....".substring(0, 1 + (waitloop % 5)), 2, fm.getHeight());

      if (waitMessage != null) {
        g.drawString(waitMessage, 2, fm.getHeight() * 2);
      }
    } // eof:if
  } // eof:paint

  public void update(int lineNr, String newText, boolean isReverse, int type) {
    // Out-of-range lines are ignored. Unlike update(2), this redraws into the image even if the
    // text is unchanged and does not repaint. A null text is stored, so updateLcd leaves the old
    // pixels in place.
    if ( (lineNr < 0) || (lineNr >= strArr.length)) {
      return;
    }

    strArr[lineNr] = newText;
    reverseVideo[lineNr] = isReverse;
    fontType[lineNr] = type;

    updateLcd(lineNr);
    return;
  } // end update(4)

  /**
   * Event 0 opens an update batch and 1 closes it with a repaint. Event 2 clears the image, and 4
   * passes an Integer font type on. Other codes are ignored.
   */
  public void handleLcdEvent(int event, Object arg) {
    switch (event) {
      case 0:
        isUpdating = true;
        break;
      case 1:
        isUpdating = false;
        repaint(); // smart update
        break;
      case 2:
        clearLCD();
        break;
      case 4:
        handleFontTypeChanged( ( (Integer) arg).intValue());
      default:
    }
  }

  public void showMessage(String msg1, String msg2) {
    // update(2) redraws a line into the image and repaints only when its text differs from what is
    // stored.
    clearLCD();
    update(0, msg1);
    update(1, msg2);
  }

  public void update(int lineNr, String newText) {
    if ( (lineNr >= 0) && (lineNr < strArr.length)) {
      if (newText != null) {
        if (strArr[lineNr] == null || (newText.compareTo(strArr[lineNr]) != 0)) {
          // if new text is equal to old text, then no changes,
          // otherwise repaint twice and cause flashing
          strArr[lineNr] = newText;
          updateLcd(lineNr);
          repaint();
        }
      } // end if(newText !=null)
    } // end if (lineNr>=0&&...)
  } // End of update(2) method

  /**
   * The text of both lines.
   */
  public String getText() {
    return strArr[0] + strArr[1];
  }

  /**
   * Method isCursorFlashing.
   * @return boolean
   */
  public boolean isCursorFlashing() {
    return flashing;
  }

  /**
   * Method getCharsPerLine.
   * @return int
   */
  public int getCharsPerLine() {
    return charsPerLine;
  }

}

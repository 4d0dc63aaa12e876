package com.dalvivik.pma.components;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Text pane over a byte buffer (captured host data, CST test data). The
 * buffer is shown in one of four views: 0 the bytes as text, 1 control codes
 * by name, 2 control codes as dots, 3 a hex dump. Only view 0 edits the
 * buffer; the others show it.
 */
public class PpmEditorPane extends JTextArea {

  public static final int VIEW_TEXT = 0;
  public static final int VIEW_MNEMONIC = 1;
  public static final int VIEW_DOTS = 2;
  public static final int VIEW_HEX = 3;

  private byte[] buffer = new byte[0];
  private int viewType = VIEW_TEXT;
  private boolean saveNeeded = false;
  private boolean rendering = false;
  private String searchString = null;
  private boolean ignoreCase = false;
  private boolean backward = false;
  private Component owner;
  private JPopupMenu popup = null;

  public PpmEditorPane() {
    this(null);
  }

  public PpmEditorPane(Component owner) {
    super();
    this.owner = owner;
    setFont(new Font("Monospaced", Font.PLAIN, 12));
    getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        edited();
      }

      public void removeUpdate(DocumentEvent e) {
        edited();
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private void edited() {
    if (!rendering) {
      saveNeeded = true;
    }
  }

  /**
   * Replaces the buffer. bytesPerChar 2 takes the data as 16 bit characters
   * (high byte first) and keeps their low bytes.
   */
  public void setBuffer(byte[] data, int bytesPerChar) {
    if (data == null) {
      data = new byte[0];
    }
    if (bytesPerChar == 2) {
      byte[] tmp = new byte[data.length / 2];
      for (int i = 0; i < tmp.length; i++) {
        tmp[i] = data[2 * i + 1];
      }
      data = tmp;
    }
    buffer = data;
    render();
  }

  /**
   * The bytes of the pane: the edited text in view 0, the buffer otherwise.
   */
  public byte[] getBuffer() {
    if (viewType == VIEW_TEXT) {
      try {
        buffer = getText().getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
        buffer = getText().getBytes();
      }
    }
    return buffer;
  }

  public int length() {
    return getBuffer().length;
  }

  public void setText(String text) {
    try {
      buffer = (text == null ? "" : text).getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      buffer = new byte[0];
    }
    render();
  }

  public void setViewType(int type) {
    getBuffer();
    viewType = type;
    render();
  }

  public int getViewType() {
    return viewType;
  }

  private void render() {
    StringBuffer sb = new StringBuffer(buffer.length);
    if (viewType == VIEW_HEX) {
      for (int i = 0; i < buffer.length; i += 16) {
        String addr = Integer.toHexString(i).toUpperCase();
        sb.append("00000000".substring(addr.length())).append(addr).append("  ");
        for (int j = 0; j < 16; j++) {
          if (i + j < buffer.length) {
            int b = buffer[i + j] & 0xFF;
            sb.append((char) ConvertTables.asciiVal[b >> 4]).append((char) ConvertTables.asciiVal[b & 0x0F]).append(' ');
          } else {
            sb.append("   ");
          }
        }
        sb.append(' ');
        for (int j = 0; j < 16 && i + j < buffer.length; j++) {
          int b = buffer[i + j] & 0xFF;
          sb.append(b < 0x20 || b >= 0x7F ? '.' : (char) b);
        }
        sb.append('\n');
      }
    } else {
      for (int i = 0; i < buffer.length; i++) {
        int b = buffer[i] & 0xFF;
        if (b < 0x20 && b != 0x0A && viewType == VIEW_MNEMONIC) {
          sb.append(ConvertTables.ctrlCodes[b]);
        } else if (b < 0x20 && b != 0x0A && viewType == VIEW_DOTS) {
          sb.append('.');
        } else {
          sb.append((char) b);
        }
      }
    }
    boolean save = saveNeeded;
    rendering = true;
    super.setText(sb.toString());
    rendering = false;
    saveNeeded = save;
    setCaretPosition(0);
  }

  public boolean getSaveNeeded() {
    return saveNeeded;
  }

  public void setSaveNeeded(boolean needed) {
    saveNeeded = needed;
  }

  public void setSearchString(String text, boolean ignoreCase, boolean backward) {
    searchString = text;
    this.ignoreCase = ignoreCase;
    this.backward = backward;
  }

  /**
   * Asks for the text to find and finds its first occurrence.
   * @return whether there is a search string now
   */
  public boolean findActionPerformed() {
    String text = JOptionPane.showInputDialog(owner != null ? owner : this, "Find:", searchString);
    if (text != null && text.length() > 0) {
      setSearchString(text, ignoreCase, backward);
      findFirst();
    }
    return searchString != null && searchString.length() > 0;
  }

  public boolean findFirst() {
    return find(backward ? getDocument().getLength() : 0);
  }

  public boolean findAgain() {
    return find(backward ? getSelectionStart() - 1 : getSelectionEnd());
  }

  private boolean find(int from) {
    if (searchString == null || searchString.length() == 0) {
      return false;
    }
    String text = getText();
    String what = searchString;
    if (ignoreCase) {
      text = text.toLowerCase();
      what = what.toLowerCase();
    }
    int pos = backward ? text.lastIndexOf(what, from) : text.indexOf(what, Math.max(from, 0));
    if (pos < 0) {
      getToolkit().beep();
      return false;
    }
    select(pos, pos + what.length());
    return true;
  }

  /**
   * Column (x) and row (y) of the caret.
   */
  public Point getCurrentLocation() {
    try {
      int pos = getCaretPosition();
      int row = getLineOfOffset(pos);
      return new Point(pos - getLineStartOffset(row), row);
    } catch (BadLocationException e) {
      return new Point(0, 0);
    }
  }

  public char getCharAtCursor() {
    int pos = getCaretPosition();
    String text = getText();
    return pos < text.length() ? text.charAt(pos) : 0;
  }

  public String getEditModeDescription() {
    return isEditable() ? "Insert" : "Read only";
  }

  /**
   * Turns the cut/copy/paste popup menu on or off.
   */
  public void enablePopupMenu(boolean enable) {
    if (enable && popup == null) {
      popup = new JPopupMenu();
      popup.add(new AbstractAction("Cut") {
        public void actionPerformed(ActionEvent e) {
          cut();
        }
      });
      popup.add(new AbstractAction("Copy") {
        public void actionPerformed(ActionEvent e) {
          copy();
        }
      });
      popup.add(new AbstractAction("Paste") {
        public void actionPerformed(ActionEvent e) {
          paste();
        }
      });
      popup.add(new AbstractAction("Select all") {
        public void actionPerformed(ActionEvent e) {
          selectAll();
        }
      });
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          show(e);
        }

        public void mouseReleased(MouseEvent e) {
          show(e);
        }

        private void show(MouseEvent e) {
          if (popup != null && e.isPopupTrigger()) {
            popup.show(PpmEditorPane.this, e.getX(), e.getY());
          }
        }
      });
    } else if (!enable) {
      popup = null;
    }
  }

  /**
   * Status text: position, length and edit mode.
   */
  public String toString() {
    Point p = getCurrentLocation();
    return "Pos " + getCaretPosition() + " (" + (p.y + 1) + "," + (p.x + 1) + ")  Len " + buffer.length
        + "  " + getEditModeDescription();
  }
}

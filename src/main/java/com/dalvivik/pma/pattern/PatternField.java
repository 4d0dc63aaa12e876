package com.dalvivik.pma.pattern;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
   Text Field with some extra features to support setting specific character
   attributes.
 */
public class PatternField extends PpmTextField {

  //*** Instance Data
  private static ResourceHandler messages = PaaBase.resources;
  private Color background = new Color(200, 255, 200); // light green
  Vector characters = new Vector();

  //*** Constructors
  public PatternField(String value) {
    // Delegates first so the custom caret and UI are installed before the text is set and laid
    // out.
    this();
    setText(value);
  }
  public PatternField() {
    // install the custom caret and UI
    setCaret(new PatternCaret());
    // PatternFieldUI makes every cell a PatternView, which paints the attribute strip above each
    // character.
    setUI(new PatternFieldUI());

    ToolTipManager tipMgr = ToolTipManager.sharedInstance();
    // A component only gets tooltip queries after it is registered, so without this getToolTipText
    // is never called.
    tipMgr.registerComponent(this);
  }

  //*** Public Methods
  /**
     Provide a tooltip about the current cell the mouse is
     over.
   */
  public String getToolTipText(MouseEvent ev) {
    // Starts empty so any failure in the lookup below still returns an empty tip, not null.
    String tip = "";
    try {
      // A point past the last character maps to the document length, so getText fails there and
      // the exception handler leaves the tip empty.
      int pos = viewToModel(ev.getPoint());
      int selStart = this.getSelectionStart();
      int selEnd = this.getSelectionEnd();
      int selLen = Math.abs(selEnd - selStart);
      // Each document character is a packed cell; the character's code is decoded into its
      // attribute bits.
      CellAttribute ca = new CellAttribute(this.getDocument().getText(pos, 1).charAt(0));
      tip = "Pos("+pos+")";
      // The start and end are shown only when something is selected, so with no selection the text
      // reads "Sel(0)".
      tip += " - Sel("+((selLen > 0) ? selStart+","+selEnd+"," : "")+selLen+")";
      if (ca.isEnabled()) {
        // determine other dynamic portions of the tip
        PaaEntity entity = PaaBase.getPaaEntity(ca.getLowByte(), 1);
        if (entity != null) {
          tip += " - "+messages.getLabel("patternCharacter")+"["+entity+"]";
        } // end of if ()
      } // end of if ()
    } catch (Exception e) {
      // Errors are only printed, so a bad position degrades to a partial or empty tip.
      System.out.println(e);
    } // end of try-catch
    return tip;
  }

  /**
     Monitor for the popup menu.
   */
  public void processMouseEvent(MouseEvent evt) {
    // A popup trigger is handled here and never passed to the superclass, so it cannot also move
    // the caret or selection.
    if (evt.isPopupTrigger()) {
      Point screenPt = evt.getPoint();
      int strLoc = this.viewToModel(screenPt);
      // Clicking past the last character maps to the document length; no menu is built there
      // because there is no cell to edit.
      if (strLoc < this.getDocument().getLength()) {
        new PatternPopupMenu(this, screenPt, strLoc);
      } // end of if ()
    } else {
      super.processMouseEvent(evt);
    } // end of else
  }

  /**
     Replace the selection; a single character found in the list of valid
     characters is turned into a pattern character.
   */
  public void replaceSelection(String content) {
    // The selection start is read before the replace because afterwards the caret sits past the
    // inserted text, and pos is where that text begins.
    int pos = this.getSelectionStart();
    super.replaceSelection(content);
    // Only single-character input is converted; pastes of several characters are stored unchanged.
    if (content.length() == 1) {
      // block if overwrite enabled
      if (!this.hexEdit || nibble != 2) {
        try {
          // Reads back the character just inserted at pos, so it has to come after the superclass
          // replace.
          CellAttribute ca = new CellAttribute(this.getDocument().getText(pos, 1).charAt(0));
          PaaEntity c = PaaBase.getPaaEntity(ca.getLowByte(), characters);
          if (c != null) {
            // change type to character
            ca.setKind(1);
            // replace the typed character with the packed value
            String rep = ""+(char)ca.getPacked();
            // Selecting the one inserted character makes the next replace swap it for the packed
            // value, leaving the length the same.
            this.select(pos, pos + 1);
            super.replaceSelection(rep);
          } // end of if ()
        } catch (Exception e) {
        } // end of try-catch
      } // end of if ()
    } // end of if ()
  }

  /**
     Set the list of valid characters for use with this field.
     @param chars the list of <code>PaaEntity</code> to be used by this field.
   */
  public void setCharacters(Vector chars) {
    // The vector is stored by reference, so later changes to it affect lookups in this field.
    this.characters = chars;
  }

  //*** Class Definitions
  class PatternPopupMenu extends JPopupMenu implements ActionListener {
    //*** Instance Data
    CellAttribute charInfo = new CellAttribute('0');
    int position = 0;
    ButtonGroup group = new ButtonGroup();
    /**
     * These entries are indexed by the MODE_ constants below and by the cell type value, so their
     * order matters.
     */
    final JMenuItem items[] = {
      new JRadioButtonMenuItem(messages.getLabel("m"), true),
      new JRadioButtonMenuItem(messages.getLabel("dc"), false),
      new JRadioButtonMenuItem(messages.getLabel("dce"), false),
      new JRadioButtonMenuItem(messages.getLabel("ica"), false),
      new JRadioButtonMenuItem("Pattern Character", true)
    };

    final int MODE_M = 0;
    final int MODE_DC = 1;
    final int MODE_DCE = 2;
    final int MODE_ICA = 3;
    final int MODE_PATTERN = 4;

    //*** Constructor
    public PatternPopupMenu(Component comp, Point where, int pos) {
      try {
        position = pos;
        // The menu edits a copy of the cell at pos; nothing reaches the document until an item is
        // chosen.
        charInfo.setPacked(getDocument().getText(position, 1).charAt(0));
        for (int i = 0; i < items.length; i++) {
          this.add(items[i]);
          group.add(items[i]);
          items[i].addActionListener(this);
        } // end of for ()
        int type = charInfo.getType();
        // Type -1 marks a pattern character, which has no type entry of its own and selects the
        // last item instead.
        if (type == -1) {
          items[4].setSelected(true);
        } else {
          // remove pattern character if not valid
          PaaEntity c = PaaBase.getPaaEntity(charInfo.getLowByte(), characters);
          // The pattern item is offered only when the cell's low byte is in this field's valid
          // character list.
          if (c == null) {
            this.remove(items[4]);
          } // end of if ()
          // Type is used directly as an index, so only values 0 to 3 reach here without an
          // exception.
          items[type].setSelected(true);
        } // end of if ()
        // The menu shows itself, so callers only need to construct it.
        this.show(comp, (int)where.getX(), (int)where.getY());
      } catch (Exception e) {
        System.out.println("FH: "+e);
      } // end of try-catch
    }

    public void actionPerformed(ActionEvent evt) {
      Object src = evt.getSource();
      if (items[MODE_M] == src) {
        // Types 0 to 3 match the item order, so each choice maps straight to one type value.
        charInfo.setType(0);
      } else if (items[MODE_DC] == src) {
        charInfo.setType(1);
      } else if (items[MODE_DCE] == src) {
        charInfo.setType(2);
      } else if (items[MODE_ICA] == src) {
        charInfo.setType(3);
      } else if (items[MODE_PATTERN] == src) {
        charInfo.setKind(1);
      } // end of if-else
      // issue the change over to the field
      try {
        Document doc = getDocument();
        // Remove then insert replaces the one cell in place and keeps the document length
        // unchanged.
        doc.remove(position, 1);
        String str = ""+(char)charInfo.getPacked();
        doc.insertString(position, str, null);
      } catch (Exception e) {
      }

    }

  }

  // custom caret to use with the pattern editor
  class PatternCaret extends PpmFieldCaret {
      /**
       * Renders the caret as a simple vertical line.
       * @param g  the graphics context
       */
      public void paint(Graphics g) {
          Rectangle r = getCaretRectangle(g);
          if (isVisible()) {
            // Drawn from below the attribute strip, so the line sits beside the text and not in
            // the coloured header.
            r.y += fontHeight3;
            g.drawLine(r.x, r.y, r.x, r.y+r.height);
          }
      }
  }

  // Custom View which will paint the cell with the corresponding
  // color
  public class PatternView extends PpmFieldView {
    CellAttribute cell = new CellAttribute('0');

    public PatternView(Element elem) {
      super(elem);
    }

    @Override
    protected int drawCharacter(char ch, Graphics g, int x, int y, int sel_start,
                    boolean sel) {
      // One view object is reused for every cell, so the shared attribute is reloaded on each
      // call.
      cell.setPacked(ch);
      String str = "";
      Color c = Color.white;
      // set the correct font
      g.setFont(fonts[2]);
      int type = cell.getType();
      if (type == -1) {
        g.setColor(sel ? PatternField.this.getSelectionColor().darker() : background);
        // paint the second segment
        int v_gap = fontMetrics1.getLeading();
        // Fills from below the header down to the bottom of the field so pattern cells show a
        // distinct background.
        g.fillRect(x, y + (fontHeight3 + v_gap), charWidth - 1, PatternField.this.getHeight()- (fontHeight3 + v_gap));
        str = "pch";
      } else {
        // A non-pattern type indexes both colors and TYPE_NAMES, so both arrays need an entry for
        // each type 0 to 3.
        c = colorArray[type];
        str = CellAttribute.TYPE_NAMES[type];
      } // end of if-else
      // paint the upper rect
      g.setColor(sel ? PatternField.this.getSelectionColor().darker() : SystemColor.control);
      // The header band is ascent pixels tall, and the cell text is drawn below it by shifting y
      // by the same amount.
      g.fillRect(x, y, charWidth - 1, fontHeight3);
      g.setColor(c);
      g.drawString(str, x + 1, fontHeight3);
      // now continue with next block and return
      return super.drawCharacter(ch, g, x, y + fontHeight3, sel_start, sel);
    }
    /**
     * Determines the preferred span for this view along an
     * axis.
     *
     * @param axis may be either View.X_AXIS or View.Y_AXIS
     * @return   the span the view would like to be rendered into.
     *           Typically the view is told to render into the span
     *           that is returned, although there is no guarantee.
     *           The parent may choose to resize or break the view.
     */
    public float getPreferredSpan(int axis) {
      float span = super.getPreferredSpan(axis);
      // Adds ascent to the height to make room for the header strip drawn above each character.
      return (axis == View.Y_AXIS) ? span + fontHeight3 : span;
    }

  }


  // This is the UI component for pattern data.  It is used
  // to supply the proper coloring to the pattern text field.
  public class PatternFieldUI extends BasicTextFieldUI {
    /**
     * Creates a <code>PatternView</code> to draw each cell with
     * the correct color.
     * @param elem  the element to create a view for
     */
    public View create(Element elem) {
      return new PatternView(elem);
    }
  }

}

/*
 * Provides a text field for editing a pattern, where each document character carries a value plus
 * mode bits that CstCharacter decodes. The custom caret and view reserve a strip fontHeight3 high
 * above the text row. In that strip each character's match-mode mnemonic is drawn, and pattern
 * characters also get a green background. replaceSelection converts a single typed character into
 * pattern-character form when its value is found in patternCharacters. The right-click popup
 * changes a character's mode by replacing it in the document. Tooltips report the position, the
 * selection and any pattern character.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.PpmTextField;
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
 * PatternField is an extension of PpmTextField that shows the match mode
 * of each character above it and highlights pattern characters.
 */
public class PatternField
    extends PpmTextField {

  /* Manager resource handler */
  private static ResourceHandler resources = PaaBase.resources;


  /**
   * Background colour behind pattern characters that are not selected.
   */
  private Color patternColor = new Color(200, 255, 200);
  /**
   * Looked up by replaceSelection and by the popup. It starts empty and is replaced by reference
   * in setPatternCharacters.
   */
  Vector patternCharacters;

  /**
   * Constructor
   */
  public PatternField(String text) {
    this();
    this.setText(text);
  }

  /**
   * Constructor
   */
  public PatternField() {
    patternCharacters = new Vector();
    this.setCaret(new PatternFieldCaret());
    this.setUI(new PatternFieldUI());
    // Registering is what makes Swing call getToolTipText(MouseEvent) for this field.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public String getToolTipText(MouseEvent me) {
    String tooltip = "";
    try {
      // When the pointer is past the last character, getText throws before tooltip is set, so the
      // result is "". With a selection from 2 to 5 and the pointer at 3, the result is "Pos(3) -
      // Sel(2,5,3)".
      int pos = this.viewToModel(me.getPoint());
      int selS = this.getSelectionStart();
      int selE = this.getSelectionEnd();
      int selL = Math.abs(selE - selS);
      CstCharacter cstChar = new CstCharacter(
          this.getDocument().getText(pos, 1).charAt(0));
      tooltip = "Pos(" + pos + ")";
      tooltip += " - Sel(" + (selL > 0 ? (selS + "," + selE + ",") : "") +
          selL + ")";
      if (cstChar.hasExtendedMode()) {
        PaaEntity paaEntity = PaaBase.getPaaEntity(cstChar.getValue(), 1);
        if (paaEntity != null) {
          tooltip += (" - " + resources.getLabel("patternCharacter") + "[" +
                      paaEntity + "]");
        }
      }
    }
    catch (Exception e) {
      System.out.println(e);
    }
    return tooltip;
  }

  /**
   * Process mouse event
   */
  public void processMouseEvent(MouseEvent me) {
    // The popup trigger is consumed and not passed to super. The menu opens only over an existing
    // character.
    if (me.isPopupTrigger()) {
      Point p = me.getPoint();
      int pos = this.viewToModel(p);
      if (pos < this.getDocument().getLength()) {
        new AttrPopUpMenu(PatternField.this, p, pos);
      }
      return;
    }
    super.processMouseEvent(me);
  }

  public void replaceSelection(String content) {
    // Insert position is taken before the insert so the new character can be found afterwards.
    int pos = this.getSelectionStart();
    super.replaceSelection(content);
    // Only single-character inserts are converted; longer pasted text is left as inserted.
    if (content.length() == 1) {
      // When the inherited hexEdit flag is set and nibble equals 2, the character is kept as it
      // was inserted.
      if ( (hexEdit) && (nibble == 2)) {
        return;
      }
      try {
        CstCharacter ch = new CstCharacter(
            this.getDocument().getText(pos, 1).charAt(0));
        // On a match, the just-inserted character is selected and replaced by its extended-mode
        // form. Calling super here avoids running this conversion again.
        if (PaaBase.getPaaEntity(ch.getValue(), patternCharacters) != null) {
          ch.setExtendedMode(1);
          content = "" + (char) ch.getProperties();
          this.select(pos, pos + 1);
          super.replaceSelection(content);
        }
      }
      catch (Exception e) {
        // do nothing
      }
    }
  }

  /**
   * Set the pattern characters
   */
  public void setPatternCharacters(Vector v) {
    patternCharacters = v;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Inner class PatternFieldCaret
  ////////////////////////////////////////////////////////////////////////////
  //
  class PatternFieldCaret
      extends PpmFieldCaret {

    PatternFieldCaret() {
      super();
    }

    /**
     * The caret is shifted down by the strip height so it spans the text row rather than the
     * mnemonic strip.
     */
    public void paint(Graphics g) {
      Rectangle r = getCaretRectangle(g);
      if (isVisible()) {
        r.y += fontHeight3;
        g.drawLine(r.x, r.y, r.x, r.y + r.height);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Inner class PatternFieldUI
  ////////////////////////////////////////////////////////////////////////////
  //
  public class PatternFieldUI
      extends BasicTextFieldUI {
    /**
     * Every element is rendered by PatternView.
     */
    public View create(Element elem) {
      return new PatternView(elem);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Inner class PatternView
  ////////////////////////////////////////////////////////////////////////////
  //
  public class PatternView
      extends PpmFieldView {

    /**
     * Reused to decode each painted character; setProperties overwrites it on every call.
     */
    CstCharacter cstChar = new CstCharacter('0');

    public PatternView(Element elem) {
      super(elem);
    }

    protected int drawCharacter(char value, Graphics g, int x,
                                int y, int pos, boolean selected) {
      cstChar.setProperties(value);

      Color attrFgColor = Color.white;
      g.setFont(PpmTextField.fonts[2]);
      String mneMonic = "";
      int matchMode = cstChar.getMatchMode();
      // Match mode -1 marks a pattern character, and its text-row background below the strip is
      // filled.
      if (matchMode == -1) { // pattern character
        g.setColor(selected ? (getSelectionColor().darker()) : patternColor);
        int leading = fontMetrics1.getLeading();
        int y1 = y + fontHeight3 + leading;
        g.fillRect(x, y1, charWidth - 1,
                   getHeight() - (fontHeight3 + leading));
        mneMonic = "pch";
      }
      else {
        // Ordinary characters are labelled with the mnemonic and colour for their match mode.
        attrFgColor = PpmTextField.colorArray[matchMode];
        mneMonic = CstCharacter.mnemonics[matchMode];
      }
      g.setColor(selected ? (getSelectionColor().darker()) : SystemColor.control);
      g.fillRect(x, y, charWidth - 1, fontHeight3);
      g.setColor(attrFgColor);
      // The baseline is the fixed fontHeight3, not y + fontHeight3.
      g.drawString(mneMonic, x + 1, fontHeight3);
      // Moving y past the strip lets super draw the character itself in the text row.
      y += fontHeight3;
      return super.drawCharacter(value, g, x, y, pos, selected);
    }

    public float getPreferredSpan(int axis) {
      float result = super.getPreferredSpan(axis);
      // Adds the strip height to the vertical span so the field is tall enough for both rows.
      return (axis == View.Y_AXIS) ? (result + fontHeight3) : result;
    }

  }

  /**
   * Inner class AttrPopUpMenu, changes the match mode of a character
   */
  class AttrPopUpMenu
      extends JPopupMenu
      implements ActionListener {

    /**
     * Decoded from the clicked character when the menu is built; actionPerformed then changes it.
     */
    CstCharacter cstChar = new CstCharacter('0');
    int position = 0;
    ButtonGroup compareGroup = new ButtonGroup();

    /**
     * Positions match the MENU_ constants. Indices 0..3 also equal the match-mode values used by
     * setSelected(matchMode) and setMatchMode.
     */
    final JMenuItem[] menuItemArray = new JMenuItem[] {
        new JRadioButtonMenuItem(resources.getLabel("m"), true),
        new JRadioButtonMenuItem(resources.getLabel("dc"), false),
        new JRadioButtonMenuItem(resources.getLabel("dce"), false),
        new JRadioButtonMenuItem(resources.getLabel("ica"), false),
        new JRadioButtonMenuItem("Pattern Character", true)
    };

    final int MENU_MATCH = 0;
    final int MENU_DONT_CARE = 1;
    final int MENU_DONT_CARE_EXCEPT = 2;
    final int MENU_IGNORE_CASE = 3;
    final int MENU_PATTERN_CHARACTER = 4;

    public AttrPopUpMenu(Component invoker, Point p, int pos) {
      super();
      try {
        position = pos;
        // The constructor reads the character, builds the menu and shows it. Any exception is
        // printed and no menu appears.
        cstChar.setProperties(getDocument().getText(position, 1).charAt(0));
        // add menu items
        for (int i = 0; i < menuItemArray.length; i++) {
          add(menuItemArray[i]);
          compareGroup.add(menuItemArray[i]);
          menuItemArray[i].addActionListener(this);
        }
        // set selected item of menu
        int matchMode = cstChar.getMatchMode();
        if (matchMode == -1) {
          menuItemArray[MENU_PATTERN_CHARACTER].setSelected(true);
        }
        else {
          // The pattern-character item is removed when the value has no entry in
          // patternCharacters, so it can only be chosen where one exists.
          if (PaaBase.getPaaEntity(cstChar.getValue(), patternCharacters) ==
              null) {
            remove(menuItemArray[MENU_PATTERN_CHARACTER]);
          }
          menuItemArray[matchMode].setSelected(true);
        }
        show(invoker, (int) p.getX(), (int) p.getY());
      }
      catch (Exception e) {
        System.out.println("FH: " + e);
      }
    }

    public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      if (menuItemArray[MENU_MATCH] == source) {
        cstChar.setMatchMode(0);
      }
      else if (menuItemArray[MENU_DONT_CARE] == source) {
        cstChar.setMatchMode(1);
      }
      else if (menuItemArray[MENU_DONT_CARE_EXCEPT] == source) {
        cstChar.setMatchMode(2);
      }
      else if (menuItemArray[MENU_IGNORE_CASE] == source) {
        cstChar.setMatchMode(3);
      }
      else if (menuItemArray[MENU_PATTERN_CHARACTER] == source) {
        // The pattern character item sets the extended mode rather than a match mode.
        cstChar.setExtendedMode(1);
      }
      try {
        Document doc = getDocument();
        // The character is replaced directly in the Document, bypassing replaceSelection, so its
        // conversion logic does not run.
        doc.remove(position, 1);
        doc.insertString(position, "" + (char) cstChar.getProperties(), null);
      }
      catch (Exception e) {
        // do nothing
      }
    }
  }
}

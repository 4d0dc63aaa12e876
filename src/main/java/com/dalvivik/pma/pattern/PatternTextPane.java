package com.dalvivik.pma.pattern;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.paa.AttributeEvent;
import com.dalvivik.pma.paa.AttributeListener;
import com.dalvivik.pma.paa.FormattedPattern;
import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.paa.Pattern;
import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.View;

/**
 * Text field that edits pattern content, drawing feedback for each packed
 * character of the pattern document.
 */

public class PatternTextPane extends PpmTextField {

  private static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");
  private static ImageIcon protocolIcon = resources.getIcon("protocol");

  public static Color greenColor = new Color(175, 255, 175);
  public static Color lightGreenColor = new Color(225, 255, 225);
  public static Color cyanColor = new Color(200, 255, 255);
  public static Color yellowColor = new Color(255, 255, 200);
  public static Color pinkColor = new Color(255, 200, 200);
  public static Color orangeColor = new Color(255, 240, 210);

  public static final int PATTERN_MODE = 0;
  public static final int VARIABLE_MODE = 1;
  public static final int FORMATTED_MODE = 2;

  private int kind = 1;
  private int mode = PATTERN_MODE;

  private static Vector patternEntities = new Vector();
  private static Vector formattedEntities = new Vector();
  private Vector entityIndexes = new Vector();
  private static int patternCount = 0;
  private static int formattedCount = 0;

  private PatternContent content = null;

  private boolean popupOpen = false;

  /**
   * Construct the pattern text field using a custom content and default
   * view, caret, document, etc. Newlines are not filtered from inserted text.
   */
  public PatternTextPane(int mode) {
    super();

    this.mode = mode;

    content = new PatternContent();
    setDocument(new PatternDocument(content));
    setCaret(new PatternCaret());
    setUI(new PatternUI());

    getCaret();
    getDocument().putProperty("filterNewlines", new Boolean(false));

    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Constructor in pattern mode.
   */
  public PatternTextPane() {
    this(PATTERN_MODE);
  }

  /**
   * Handle a replace selection operation. In kind 12 each inserted character
   * gets the 0x400 bit set before it is packed.
   */
  public void replaceSelection(String str) {
    if (kind == 12) {
      // Variable mode rejects typed text in kind 12, so only menu insertions can add characters
      // there.
      if (mode == VARIABLE_MODE) {
        return;
      }

      char[] data = str.toCharArray();
      for (int i = 0; i < data.length; i++) {
        // Each character is marked by setting bit 0x400 and normalised through CellAttribute; the
        // result is kept within 16 bits so it fits in a char.
        data[i] = (char) (new CellAttribute((char) (data[i] | 0x400)).getPacked() & 0xffff);
      }
      super.replaceSelection(new String(data));
    }
    else {
      super.replaceSelection(str);
    }
  }

  /**
   * Returns the tool tip message associated with the specified mouse event.
   * The tool tip message shows the position, how many characters are
   * selected and a description of the character under the mouse.
   */
  public String getToolTipText(MouseEvent e) {
    int beg = getSelectionStart();
    int end = getSelectionEnd();
    int sel = end - beg;
    int pos = viewToModel(e.getPoint());

    String msg = "Pos(" + pos + ")";
    msg += " - Sel(" + (sel > 0 ? beg + "," + end + "," : "") + sel + ")";

    if (pos < getDocument().getLength()) {
      // Characters with a blank description add nothing, so the tooltip then shows only position
      // and selection.
      msg += (describeChar(content.charAt(pos)).trim().length() <= 0 ? "" : " - " + describeChar(content.charAt(pos)));
    }

    // Control characters in descriptions are converted to visible names before display.
    return ControlCharNames.toVisible(msg);
  }

  /**
   * Filter out key events while a pop-up menu is displayed.
   */
  public void processKeyEvent(KeyEvent e) {
    if (!popupOpen) {
      super.processKeyEvent(e);
    }
  }

  /**
   * Display a pop-up menu to handle the selection. The caret is also updated
   * to be placed at the mouse position.
   */
  public void processMouseEvent(MouseEvent e) {
    if (e.isPopupTrigger()) {
      Point pt = e.getPoint();
      int len = getDocument().getLength();
      // The clicked position is clamped to the document length so the caret and menu never point
      // past the end.
      int pos = Math.min(viewToModel(pt), len);

      int beg = getSelectionStart();
      int end = getSelectionEnd();
      int sel = end - beg;

      // A single character, a collapsed selection, or a click outside the selection is handled at
      // the caret; only a click inside a selection of two or more characters opens the selection
      // menu.
      if (beg == end || sel <= 1 || pos < beg || pos >= end) {
        getCaret().setDot(pos);
        new CaretPopup(PatternTextPane.this, pt, pos, len);
      }
      else {
        new SelectionPopup(PatternTextPane.this, pt, beg, end);
      }
    }
    else {
      super.processMouseEvent(e);
    }
  }

  /**
   * Returns the kind this text component is set to.
   */
  public int getKind() {
    return kind;
  }

  /**
   * Update the indices of entities according to the specified operation.
   */
  public void updateIndices(int op, int[] affected) {
    if (mode == VARIABLE_MODE) {
      // Only variable mode keeps stored values that refer to entity positions; affected[0] is the
      // index and affected[1] the code.
      content.shiftIndices(op, affected[0], affected[1]);
    }
  }

  /**
   * Set a pattern text of the specified kind and move the caret to the
   * start. The shared entity list of this mode is cleared first.
   */
  public void setPatternText(String txt, int kind) {
    if (mode == PATTERN_MODE) {
      // The static list for this mode is cleared before setText, because the replace triggered by
      // setText rebuilds it from the new text.
      patternEntities.removeAllElements();
    }
    else if (mode == FORMATTED_MODE) {
      formattedEntities.removeAllElements();
    }

    // The kind is set before the text so the index collection run during insertion already uses
    // the new kind.
    this.kind = kind;

    setText(txt);
    setCaretPosition(0);
  }

  /**
   * Set the kind of this content. When the kind changes in pattern mode,
   * the attributes of the content are cleared.
   */
  public void setKind(int kind) {
    if (kind != this.kind) {
      this.kind = kind;
      if (mode == PATTERN_MODE) {
        content.clearAttributes();
      }
    }
  }

  /**
   * Register an attribute listener that will be informed of changes in
   * this content.
   */
  public synchronized void addAttributeListener(AttributeListener listener) {
    listenerList.add(AttributeListener.class, listener);
  }

  /**
   * Remove an attribute listener registered to this content.
   */
  public synchronized void removeAttributeListener(AttributeListener listener) {
    listenerList.remove(AttributeListener.class, listener);
  }

  /**
   * Notify all listeners that this content has changed some attribute.
   */
  private void fireAttributesChanged(int type, Object source) {
    Object[] listeners = listenerList.getListenerList();
    AttributeEvent e = new AttributeEvent(this, type, source);
    // Listeners are walked from the end in pairs of class and instance, the standard
    // EventListenerList layout, so the most recently added is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == AttributeListener.class) {
        ((AttributeListener) listeners[i + 1]).attributesChanged(e);
      }
    }
  }

  /**
   * Insert a pattern character in the specified position.
   */
  private void insertPatternChar(int off, String index) {
    try {
      // Non-numeric or out-of-range ids throw and are ignored by the catch below, leaving the
      // content unchanged.
      int id = new Integer(index).intValue();
      CellAttribute cell = new CellAttribute();
      if (mode == VARIABLE_MODE) {
        // In variable mode pattern ids below 15 are stored one higher under code 0; larger ids go
        // under code 1 unchanged.
        if (id < 15) {
          cell.setPair(0, id + 1);
        }
        else {
          cell.setPair(1, id);
        }
      }
      else {
        cell.setValueIfKind(0, id);
      }
      content.insertString(off, "" + (char) cell.getPacked());
    }
    catch (Exception e) {
      // silently ignore wrong values
    }
  }

  /**
   * Insert a formatted pattern character in the specified position.
   */
  private void insertFormattedChar(int off, String index) {
    try {
      int id = new Integer(index).intValue();
      CellAttribute cell = new CellAttribute();
      if (mode == VARIABLE_MODE) {
        cell.setPair(2, id);
      }
      else {
        cell.setValueIfKind(2, id);
      }
      content.insertString(off, "" + (char) cell.getPacked());
    }
    catch (Exception e) {
      // silently ignore wrong values
    }
  }

  /**
   * Insert the specified protocol character in the specified position and
   * move the caret after it.
   */
  private void insertPtcChar(int off, String index) {
    try {
      int id = new Integer(index).intValue();
      CellAttribute cell = new CellAttribute();
      cell.setPair(8, id);
      content.insertString(off, "" + (char) cell.getPacked());
      // Only protocol insertion moves the caret past the new character and repaints.
      setCaretPosition(off + 1);
      repaint();
    }
    catch (Exception e) {
      // silently ignore wrong values
    }
  }

  /**
   * Insert a variable character in the specified position.
   */
  private void insertVariableChar(int off, String index) {
    try {
      int id = new Integer(index).intValue();
      CellAttribute cell = new CellAttribute();
      if (mode == VARIABLE_MODE) {
        cell.setPair(3, id);
      }
      else {
        cell.setValueIfKind(3, id);
      }
      content.insertString(off, "" + (char) cell.getPacked());
    }
    catch (Exception e) {
      // silently ignore wrong values
    }
  }

  /**
   * Generate a string to describe the specified character.
   */
  private String describeChar(int ch) {
    String msg = "";
    ResourceUiFactory bundle = PaaBase.cstResources;
    int index = -1;
    CellAttribute cell = new CellAttribute((char) ch);
    cell.getLowByte();

    if (mode == VARIABLE_MODE) {
      switch (cell.getTypeCode()) {
      case 8:
        msg += "PTC: ";
        index = 3;
        break;
      case 3:
        msg += "VAR: ";
        index = 4;
        break;
      default:
        return msg;
      }

      // Variable mode looks entities up by the stored value, while pattern mode below uses the low
      // byte.
      PaaEntity entity = PaaBase.findEntity(cell.getValue(), index);
      msg += (entity != null ? " [" + entity + "]" : " not found! ");
    }
    else { // normal pattern mode
      if (cell.isEnabled()) {
        switch (cell.getIndex()) {
        case 0:
          msg += "PAT: ";
          index = 0;
          break;
        case 1:
          msg += "PCH: ";
          index = 1;
          break;
        case 2:
          msg += "FPT: ";
          index = 2;
          break;
        case 3:
          msg += "VAR: ";
          index = 4;
          break;
        default:
          return msg;
        }

        PaaEntity entity = PaaBase.findEntity(cell.getLowByte(), index);
        msg += (entity != null ? " [" + entity + "]" : " not found! ");
      }
      else {
        // Two entries per flagged character, so more than two entries means more than one
        // character is flagged, and the tooltip then reports the conflict.
        boolean multi = entityIndexes.size() > 2 ? true : false;
        msg += bundle.getLabel("compareMode") + " = ";
        msg += CellAttribute.TYPE_LABELS[cell.getType()];

        if (cell.hasFlags()) {
          switch (kind) {
          case 0:
          case 1:
            msg += (cell.hasAnyFlag(2) ? " - " + bundle.getTooltip("prm") : "");
            break;
          case 2:
            msg += (cell.hasAnyFlag(2) ? " - " + bundle.getTooltip("inb") : cell.hasAnyFlag(4) ? " - " + bundle.getTooltip("ina") : "");
            break;
          case 3:
            msg += (multi == true ? " - " + bundle.getMessage("attributeAlreadySet1") : cell.hasAnyFlag(2) ? " - " + bundle.getTooltip("fls") : cell.hasAnyFlag(4) ? " - " + bundle.getTooltip("fle") : cell.hasAnyFlag(8) ? " - " + bundle.getTooltip("fln") : "");
            break;
          case 4:
            msg += (multi == true ? " - " + bundle.getMessage("attributeAlreadySet1") : cell.hasAnyFlag(2) ? " - " + bundle.getTooltip("tps") : cell.hasAnyFlag(4) ? " - " + bundle.getTooltip("tpe") : cell.hasAnyFlag(8) ? " - " + bundle.getTooltip("tpn") : "");
            break;
          case 5:
            msg += " - " + bundle.getTooltip("scst");
            break;
          case 6:
            msg += (multi == true ? " - " + bundle.getMessage("attributeAlreadySet1") : cell.hasAnyFlag(2) ? " - " + bundle.getTooltip("g08") : cell.hasAnyFlag(4) ? " - " + bundle.getTooltip("g16") : cell.hasAnyFlag(8) ? " - " + bundle.getTooltip("g24") : cell.hasAnyFlag(16) ? " - " + bundle.getTooltip("gpl") : "");
            break;
          case 10:
            msg += " - " + bundle.getTooltip("flushCharacter");
            break;
          default:
            break;
          }
        }
      }
    }

    return msg;
  }

  /**
   * Maintain the content of the pattern field. Each char is a packed cell
   * attribute describing how the pattern will be matched against data.
   */
  private class PatternContent extends GapContent {

    CellAttribute cell = new CellAttribute('0');
    private boolean initialized = false;

    /**
     * Construct the pattern content.
     */
    public PatternContent() {
      super();
      initialized = true;
    }

    /**
     * Notify listeners of removed and inserted entity characters, then
     * refresh the collected indexes of flagged characters and the entity
     * lists.
     */
    protected void replace(int off, int len, Object str, int newLen) {
      if (len > 0) {
        checkRange(off, off + len);
      }

      // The removed range is inspected before the base replace so the characters being deleted can
      // still be read and reported; after the call they are gone.
      super.replace(off, len, str, newLen);

      // The GapContent constructor may call replace before this subclass has set its fields, so
      // listeners, index collection and entity rebuilding are skipped until construction
      // completes.
      if (!initialized) {
        return; // content was not totally initialized
      }

      if (newLen > 0) {
        // The inserted data arrives as a char array, which is why the object is cast before
        // scanning the new characters.
        markInserted(off, (char[]) str);
      }

      // Both scans run after every edit, removal or insertion, so the flagged positions and the
      // shared entity lists always reflect the current content.
      collectIndexes();
      rebuildEntities();
    }

    /**
     * Verify if we are removing entities of some special kind and notify
     * the listeners if required.
     */
    private void checkRange(int beg, int end) {
      if (mode == VARIABLE_MODE) {
        return;
      }

      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();
      // Map the logical offsets to physical array slots: any position at or past the gap start is
      // shifted by the gap length so the loop reads stored characters only.
      beg += (beg >= gapStart ? gapEnd - gapStart : 0);
      end += (end >= gapStart ? gapEnd - gapStart : 0);

      for (int i = beg; i < end; i++) {
        // Walking the physical array, the gap slots hold no document text; jumping to the gap end
        // skips them, and if the gap reaches the range end there is nothing left to scan.
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= end) {
            break; // break if out of range
          }
        }
        cell.setPacked(array[i]);
        int index = cell.getIndex();
        if (index != -1) { // entity of special kind
          int amount = countMatchesIn(i, index, false);
          fireAttributesChanged(5, new int[] {
            amount,
            index
          });
        }
      }
    }

    /**
     * Verify the type of inserted characters and notify the listeners of
     * inserted entities if required.
     */
    private void markInserted(int beg, char[] array) {
      if (mode == VARIABLE_MODE) {
        return;
      }

      for (int i = 0; i < array.length; i++) {
        cell.setPacked(array[i]);
        int index = cell.getIndex();

        if (index != -1) { // entity of special kind
          int amount = countMatches(beg + i, index);
          fireAttributesChanged(6, new int[] {
            amount,
            index
          });
        }
      }
    }

    /**
     * Update the high byte of the character at the specified position.
     * Collect the indexes of characters containing flags that must be
     * highlighted on the panel.
     */
    private void updateCell(int packed, int index) {
      char[] array = (char[]) getArray();
      // Convert the logical index to a physical slot, as in the scanning loops; e.g. with a gap
      // from 4 to 10, logical index 5 is stored in slot 11.
      if (index >= getGapStart()) {
        index += getGapEnd() - getGapStart(); // adjust
      }

      cell.setPacked(array[index]);
      // Record whether flags were present before the high byte is overwritten, so the flagged
      // index list is refreshed both when flags are added and when they are removed.
      boolean clear = cell.hasFlags(); // see if flags were already set

      cell.setHighByte(packed); // put the converted attribute at the specified position
      // The array is written directly, bypassing replace, so no insert or remove notifications are
      // raised for an attribute-only change.
      array[index] = (char) cell.getPacked();

      if (clear || cell.hasFlags()) { // flags were set before or are set now
        collectIndexes(); // used flags must be updated
      }

      repaint();
    }

    /**
     * Update the vector of indexes holding the location of flagged entities in
     * the pattern context.
     */
    private void collectIndexes() {
      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      // Each flagged character adds two entries, its physical position and then its packed value,
      // so the vector size is always twice the number of flagged characters.
      entityIndexes.removeAllElements();
      for (int i = 0; i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        cell.setPacked(array[i]);
        if (cell.hasFlags()) { // if the character has flags
          entityIndexes.add(new Integer(i)); // collect each position that has flags
          entityIndexes.add(new Integer(array[i])); // collect the character value
        }
      }

      // For kinds 3, 4 and 6 listeners receive the packed value of the first flagged character, or
      // -1 when none is flagged.
      switch (kind) {
      case 3:
      case 4:
      case 6:
        Integer index = new Integer(-1);
        if (entityIndexes.size() > 0) {
          // Element 1 is the packed value of the first pair; element 0 is its position.
          index = (Integer) entityIndexes.elementAt(1); // value of the first flagged character
        }
        fireAttributesChanged(0, index);
        break;
      }
    }

    /**
     * Rebuild the shared list of pattern/formatted entities referenced by
     * this content.
     */
    private void rebuildEntities() {
      if (mode == VARIABLE_MODE) {
        return;
      }

      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      Vector runnings = null;

      if (mode == PATTERN_MODE) {
        // Pattern mode resets the shared counters that formatted mode later adds to its own
        // counts, so they match the latest pattern content.
        patternCount = 0;
        formattedCount = 0;
        runnings = patternEntities;
      }
      else {
        runnings = formattedEntities;
      }

      // The entity vectors are static and shared by every pane in the same mode, so a rebuild
      // replaces what any other pane of that mode stored.
      runnings.removeAllElements();
      int prec = 0;
      for (int i = 0; i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        cell.setPacked(array[i]);
        switch (cell.getIndex()) {
        case 0: {
          prec = 0;
          if (mode == PATTERN_MODE) {
            patternCount++;
          }
          break;
        }
        case 2: {
          prec = 2;
          if (mode == PATTERN_MODE) {
            formattedCount++;
          }
          break;
        }
        default: {
          // Only pattern and formatted references, index 0 and 2, enter the entity list; every
          // other character is skipped before the lookup.
          continue;
        }
        }

        PaaEntity entity = PaaBase.findEntity(cell.getLowByte(), prec);
        if (entity != null) {
          runnings.addElement(entity);
        }
      }
    }

    /**
     * Answer if this content contains any entity that has a specific type.
     */
    public boolean containsMatch(int code) {
      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      for (int i = 0; i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        if ((new CellAttribute(array[i])).matchesCode(code)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Count how many entities of the specified type occur up to the
     * position passed as parameter.
     */
    public int countMatches(int end, int code) {
      return countMatchesIn(end, code, true);
    }

    /**
     * Count how many entities of the specified type occur up to the
     * position passed as parameter. In the formatted mode, the counts
     * collected in the pattern mode are added.
     */
    private int countMatchesIn(int end, int code, boolean bias) {
      int count = 0;
      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      if (bias) {
        // The adjustment is skipped when the caller already passes a physical index, as checkRange
        // does from inside its own physical loop.
        end += (end >= gapStart ? gapEnd - gapStart : 0); // adjust the document end
      }

      // The bound is inclusive, so the character at end itself is counted; this gives a 1-based
      // ordinal for the character drawn at that offset.
      for (int i = 0; i <= end && i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        cell.setPacked(array[i]);
        if (cell.matchesIndex(code)) {
          count++;
        }
      }

      // Formatted mode continues the numbering begun in pattern mode by adding the static counts,
      // e.g. 3 patterns counted there plus 2 here gives 5.
      if (mode == FORMATTED_MODE) {
        if (code == 0) {
          count += patternCount;
        }
        else if (code == 2) {
          count += formattedCount;
        }
      }

      return count;
    }

    /**
     * Access the specified location in this content and return its packed
     * attribute as an integer value.
     */
    public int charAt(int pos) {
      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gl = getGapEnd() - gapStart;
      // Logical positions at or after the gap start are read past the gap; no bounds check is
      // made, so pos must be below the document length.
      return pos >= gapStart ? (int) array[pos + gl] : (int) array[pos];
    }

    /**
     * Answer all pattern entities that have different indexes contained in
     * the specified interval. Use a look-up table to avoid traversing the
     * entity list to find each required object.
     */
    public Vector getEntitiesIn(int beg, int end, int type) {
      Vector map = new Vector();
      Vector list = null;
      PaaEntity entity = null;

      switch (type) {
      case 0:
        list = PaaBase.getContainer(0);
        break;
      case 1:
        list = PaaBase.getContainer(1);
        break;
      case 2:
        list = PaaBase.getContainer(2);
        break;
      case 3:
        list = PaaBase.getContainer(4);
        break;
      default:
        return map;
      }

      int size = list.size();
      if (size > 0) {
        char[] array = (char[]) getArray();
        int gapStart = getGapStart();
        int gapEnd = getGapEnd();
        // Lookup table from entity id to list position; ids are used directly as indexes, so they
        // must be below 256.
        int[] set = new int[256];
        for (int i = 0; i < size; i++) {
          Object datum = list.elementAt(i);
          if (datum instanceof PaaEntity) {
            entity = (PaaEntity) datum;
            set[entity.getId()] = i;
          }
        }

        beg += (beg >= gapStart ? gapEnd - gapStart : 0); // start from position relative to gap content
        end += (end >= gapStart ? gapEnd - gapStart : 0); // end at position relative to gap content

        for (int i = beg; i < end; i++) {
          if (i >= gapStart && i < gapEnd) { // if out of bounds
            i = gapEnd; // skip to gap content
            if (gapEnd >= array.length) {
              break; // break if out of range
            }
          }
          cell.setPacked(array[i]);
          if (cell.matchesIndex(type)) {
            // Ids with no matching entity keep the default 0 and resolve to the first list
            // element.
            map.add(list.elementAt(set[cell.getLowByte()]));
          }
        }
      }

      return map;
    }

    /**
     * Update the specified indexes at the implied direction. Characters that
     * refer to a removed index are dropped from the content.
     */
    private void shiftIndices(int op, int index, int code) {
      CellAttribute attr = new CellAttribute();
      char[] array = (char[]) getArray();
      char[] data = new char[array.length];
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      boolean updated = false;
      int size = 0;

      // For non-zero codes the incoming index is one-based while stored values are zero-based, so
      // it is shifted down first.
      if (code != 0) {
        index--;
      }

      for (int i = 0; i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        attr.setPacked(array[i]);
        if (attr.matchesCode(code)) {
          int idx = attr.getValue();
          switch (op) {
          // Operation 6 is an insertion: stored values at or above the index move up by one to
          // make room.
          case 6: {
            if (idx >= index) {
              attr.setValue(idx + 1);
              array[i] = (char) attr.getPacked();
            }
            break;
          }
          // Operation 5 is a removal: characters that refer to the removed value are dropped and
          // higher values move down by one.
          case 5: {
            if (idx == index) { // drop the character of the removed index
              updated = true;
              continue;
            }
            else if (idx > index) {
              attr.setValue(idx - 1);
              array[i] = (char) attr.getPacked();
            }
            break;
          }
          }
        }
        // Characters are copied into the compacted buffer in logical order, leaving out the
        // dropped ones, so it can replace the whole content.
        data[size++] = array[i];
      }

      if (updated == true) {
        // The whole logical length, array length minus gap, is replaced through the base method,
        // which skips this class's notification and index logic for the rewrite.
        super.replace(0, array.length - (gapEnd - gapStart), data, size);
      }

      repaint();
    }

    /**
     * Clear all attributes in this document and notify the listeners.
     */
    public void clearAttributes() {
      CellAttribute attr = new CellAttribute();
      char[] array = (char[]) getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      for (int i = 0; i < array.length; i++) {
        if (i >= gapStart && i < gapEnd) { // if out of bounds
          i = gapEnd; // skip to gap content
          if (gapEnd >= array.length) {
            break; // break if out of range
          }
        }
        attr.setPacked(array[i]);

        // Enabled characters keep their type and lose only their flags; plain characters have
        // their whole high byte reset.
        if (attr.isEnabled()) { // clear the flagged attributes
          attr.clearAllFlags();
        }
        else { // clear common attributes
          attr.setHighByte(0x00);
        }
        array[i] = (char) attr.getPacked();
      }

      entityIndexes.removeAllElements();
      repaint();
      fireAttributesChanged(1, new Integer(-1));
    }

  }

  /**
   * Custom view for a char content.
   */
  private class PatternView extends PpmTextField.PpmFieldView {

    CellAttribute cell = new CellAttribute();

    public PatternView(Element e) {
      super(e);
    }

    /**
     * Paint the content, or a notice when the text field is disabled.
     */
    public void paint(Graphics g, Shape a) {
      if (PatternTextPane.this.isEnabled()) {
        super.paint(g, a);
      }
      else {
        g.setColor(SystemColor.inactiveCaptionBorder);
        Rectangle r = a.getBounds();
        g.fillRect(1, 1, r.width + 2, r.height + 2);
        g.setColor(SystemColor.inactiveCaption);
        g.drawString("Not applicable.", 4, r.height / 2);
      }
    }

    /**
     * Get the cell attribute and paint the specified character according to
     * the active mode.
     */
    protected int paintChar(char ch, Graphics g, int x, int y, int off, boolean sel) {
      cell.setPacked(ch);
      int width = 0;

      g.setFont(fonts[2]);

      if (mode != VARIABLE_MODE) {
        width = paintPattern(ch, g, x, y, off, sel);
      }
      else {
        width = paintFormatted(ch, g, x, y, off, sel);
      }

      return width;
    }

    /**
     * Paint the glyphs of a char in pattern mode, where some text feedback is
     * provided to understand what the bit combinations represent.
     */
    private int paintPattern(char ch, Graphics g, int x, int y, int off, boolean sel) {
      Color bg = SystemColor.control;
      Color fg = colorArray[0];
      String name = cell.describe(kind);
      String abr = "";
      int num = -1;
      Color halo = Color.white;

      switch (cell.getIndex()) {
      case 0:
      case 2: {
        halo = (cell.getIndex() == 0 ? greenColor : lightGreenColor);
        // The number drawn under a pattern or formatted character is its running ordinal up to
        // this offset, not its id.
        num = content.countMatches(off, cell.getIndex());
        abr = (cell.getIndex() == 0 ? "pat" : "fpt");
        break;
      }
      case 1: {
        fg = colorArray[1];
        bg = greenColor;
        abr = "";
        break;
      }
      case 3: {
        fg = colorArray[1];
        bg = cyanColor;
        // Variables are shown one-based, e.g. low byte 0 is drawn as 1.
        num = cell.getLowByte() + 1;
        abr = "var";
        break;
      }
      default: {
        fg = colorArray[cell.getType()];
        halo = (cell.hasFlags() ? orangeColor : halo);
        break;
      }
      }

      g.setColor(sel ? getSelectionColor().darker() : bg);
      g.fillRect(x, y, charWidth - 1, fontHeight1);
      g.setColor(fg);
      g.drawString(name, x + 1, fontHeight1);
      y += fontHeight1;

      g.setColor(sel ? getSelectionColor().darker() : highlightColor(halo));
      // The lower band below the glyph line is painted with the halo color, or yellow for
      // conflicting flags.
      g.fillRect(x, y, charWidth - 1, PatternTextPane.this.getHeight() - fontHeight1);
      if (num != -1) {
        y += (fontMetrics1.getAscent() - fontMetrics1.getDescent());

        // paint the repeat numbers
        g.setFont(fonts[0]);
        g.setColor(Color.red);
        g.drawString("" + num, x + 3, y);
        y += fontMetrics1.getAscent();

        // paint the type of pattern the repeat numbers refers to - start from result below
        g.setFont(fonts[1]);
        g.setColor(Color.blue);
        g.drawString(abr, x + 1, y);
        return x + charWidth;
      }
      else {
        return super.drawCharacter(ch, g, x, y, off, sel);
      }
    }

    /**
     * Paint the glyphs of a char in variable mode, where some text feedback
     * is provided to understand what the bit combinations represent.
     */
    private int paintFormatted(char ch, Graphics g, int x, int y, int off, boolean sel) {
      String abr = "";
      ImageIcon img = null;
      Color halo = greenColor;

      int num = cell.getValue();
      switch (cell.getTypeCode()) {
      case 1:
        // Code 1 adds one and falls through to also use the pattern abbreviation; code 0 shows its
        // value unchanged, matching how insertPatternChar stored ids.
        num++;
      case 0:
        abr = "pat";
        break;
      case 2:
        num++;
        abr = "fpt";
        halo = lightGreenColor;
        break;
      case 3:
        num++;
        abr = "var";
        halo = cyanColor;
        break;
      case 8:
        halo = orangeColor;
        img = protocolIcon;
        abr = "ptc";
        break;
      default:
        return super.drawCharacter(ch, g, x, y, off, sel);
      }

      g.setColor(sel ? getSelectionColor().darker() : halo);
      g.fillRect(x, y, charWidth - 1, PatternTextPane.this.getHeight());

      if (img != null) { // paint an icon in protocol mode
        img.paintIcon(getContainer(), g, x + 2, y + 2);
        y += (fontMetrics1.getAscent() - fontMetrics1.getDescent());
      }
      else {
        y += (fontMetrics1.getAscent() - fontMetrics1.getDescent());
        g.setFont(fonts[0]);
        g.setColor(Color.red);
        g.drawString("" + num, x + 3, y);
      }

      y += fontMetrics1.getAscent();

      // paint the type of pattern the repeat numbers refers to - start from result below
      g.setFont(fonts[1]);
      g.setColor(Color.blue);
      g.drawString(abr, x + 1, y);

      return x + charWidth;
    }

    /**
     * Answer the preferred length along the axis for an entry in this view.
     * Add the extra vertical space for one line of text outside the variable
     * mode.
     */
    public float getPreferredSpan(int axis) {
      float result = super.getPreferredSpan(axis);

      // The extra line makes room for the feedback band that paintPattern draws below the glyph.
      if (mode != VARIABLE_MODE && axis == Y_AXIS) { // add one line for the pattern feedback
        result += fontHeight1;
      }

      return result;
    }

    /**
     * Returns the highlighting background color for a flagged character,
     * according to the kind being edited.
     */
    private Color highlightColor(Color halo) {
      if (cell.hasFlags()) {
        switch (kind) {
        case 3:
        case 4:
        case 6:
          // Yellow marks a conflict: more than one flagged character in kinds where only one is
          // allowed.
          if (entityIndexes.size() / 2 > 1) {
            return yellowColor;
          }
          break;
        }
      }

      return halo;
    }

  }

  /**
   * Custom UI to generate our custom view.
   */
  private class PatternUI extends BasicTextFieldUI {

    /**
     * Create a view for any element. The view is an instance of our custom
     * view.
     */
    public View create(Element e) {
      return new PatternView(e);
    }

  }

  /**
   * Custom caret that is placed one line below each character position
   * outside the variable mode.
   */
  class PatternCaret extends PpmTextField.PpmFieldCaret {

    PatternCaret() {
      super();
    }

    /**
     * Update the rectangle that represents the caret, but make it drop down
     * one text line outside the variable mode.
     */
    public void paint(Graphics g) {
      Rectangle r = getCaretRectangle(g);

      if (mode != VARIABLE_MODE) {
        // The caret moves down one line so it sits beside the feedback band instead of the glyph
        // line.
        r.y += fontHeight1;
      }

      if (isVisible()) {
        g.setColor(getComponent().getCaretColor());
        g.fillRect(r.x, r.y, 1, r.height);
      }
    }

  }

  /**
   * Custom document that holds a custom content type.
   */
  class PatternDocument extends PlainDocument {

    /**
     * Construct the a document with a custom content type.
     */
    public PatternDocument(AbstractDocument.Content content) {
      super(content);
    }

  }

  /**
   * Pop-up menu for a selection in this pattern editor. The actions of
   * this pop-up menu affect the selected characters. The type of actions
   * available depends on the selection and the kind being edited.
   */
  class SelectionPopup extends BasePopup {

    // ============= instance fields

    CellAttribute cell = new CellAttribute('0');
    int beg = -1;
    int end = -1;

    // ============= constructors

    /**
     * Build a custom popup menu based on a selection.
     */
    public SelectionPopup(Component parent, Point pt, int beg, int end) {
      super();

      this.beg = beg;
      this.end = end;

      buildItems();
      show(parent, pt.x, pt.y);
    }

    private void buildItems() {
      if (mode == VARIABLE_MODE) {
        return;
      }

      addCharItems();
      addCstItems();
    }

    /**
     * Add items for the character types and, if any selected character
     * allows it, the pattern character item.
     */
    private void addCharItems() {
      JRadioButtonMenuItem menu = null;
      ButtonGroup group = new ButtonGroup();

      // add the character type radio buttons
      for (int i = 0; i < CellAttribute.TYPE_NAMES.length; i++) {
        menu = new JRadioButtonMenuItem(CellAttribute.TYPE_LABELS[i], false);
        menu.setActionCommand(CellAttribute.TYPE_NAMES[i]);
        group.add(menu);
        menu.setSelected(false);
        add(menu);
      }

      // scan each character for a PCH
      for (int i = beg; i < end; i++) {
        cell.setPacked(content.charAt(i));
        if (PaaBase.hasEntity(cell.getLowByte(), 1)) {
          menu = new JRadioButtonMenuItem(resources.getLabel("patternCharacter"), false);
          menu.setActionCommand("pch");
          group.add(menu);
          add(menu);
          break;
        }
      }
    }

    /**
     * Add menu items representing parameters to the character selection.
     */
    private void addCstItems() {
      if ((mode == PATTERN_MODE) &&
          (kind == 0 || kind == 2 || kind == 11 || kind == 12 || kind == 10)) {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        for (int i = 0; i < CstEntry.PARAM_NAMES[kind].length; i++) {
          String abv = CstEntry.PARAM_NAMES[kind][i];
          String name = resources.getLabel(abv);
          JMenuItem menu = new JMenuItem(name);
          menu.setActionCommand(abv);
          add(menu);
        }
      }
    }

    /**
     * Apply the selected action to each selected character.
     */
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      Object source = e.getSource();

      for (int i = beg; i < end; i++) {
        cell.setPacked(content.charAt(i));

        if (source instanceof JRadioButtonMenuItem) {
          // Enabled entity characters are left alone by type changes; pattern characters, index 1,
          // can still be retyped.
          if (cell.isEnabled() && cell.getIndex() != 1) {
            continue;
          }
          if (cmd.equals("pch")) { // edit a PCH character
            if (PaaBase.hasEntity(cell.getLowByte(), 1)) {
              cell.setValueIfKind(1, cell.getLowByte());
            }
          }
          else {
            if (cmd.equals("m")) {
              cell.setType(0);
            }
            else if (cmd.equals("dc")) {
              cell.setType(1);
            }
            else if (cmd.equals("dce")) {
              cell.setType(2);
            }
            else if (cmd.equals("ica")) {
              cell.setType(3);
            }
            if (kind == 0) {
              cell.clearFlags(2);
            }
          }
        }
        else if (cmd.equals("parameter")) {
          if (cell.isEnabled()) {
            continue;
          }
          if (cell.toggleFlags(2)) { // if enabling
            cell.setType(1);
          }
        }
        else if (cmd.equals("before")) {
          // clearFlags(-3) is given the complement of bit 2, so presumably every flag except bit 2
          // is cleared before bit 2 is toggled, keeping these choices exclusive; the same holds
          // for -5 with bit 4, -9 with bit 8 and -17 with bit 16.
          cell.clearFlags(-3);
          cell.toggleFlags(2);
        }
        else if (cmd.equals("after")) {
          cell.clearFlags(-5);
          cell.toggleFlags(4);
        }
        else if (cmd.equals("flush")) {
          cell.toggleFlags(2);
        }
        else if (cmd.equals("include")) {
          cell.toggleFlags(4);
        }

        // Only the high byte is written back, so the low byte holding the character or entity id
        // is never changed by menu actions.
        content.updateCell(cell.getHighByte(), i);
      }
    }

  }

  /**
   * Pop-up menu for a position in the specified text field. According to the
   * specified location, add entries to edit current entity selection or add
   * entities to the pattern.
   */
  class CaretPopup extends BasePopup {

    // ============= instance fields

    Vector items = new Vector();
    JMenu patternMenu = new JMenu("Insert Pattern");
    JMenu formattedMenu = new JMenu("Insert Formatted Pattern");

    CellAttribute cell = new CellAttribute('0');
    int offset = 0;
    Point location = null;

    // ============= constructors

    /**
     * Build a custom pop-up menu based on a caret location.
     */
    public CaretPopup(Component parent, Point pt, int pos, int len) {
      super();

      offset = pos;
      location = pt;
      if (offset < len) {
        cell.setPacked(content.charAt(offset));
        if (mode == PATTERN_MODE) {
          addCellItems();
        }
        else if (mode == FORMATTED_MODE) {
          addCellItems();
        }
      }

      if (mode == VARIABLE_MODE) {
        buildVariableMenus();
      }
      else {
        buildEntityMenus();
      }

      if (items.size() > 0) {
        int size = items.size();
        if (getComponentCount() > 0) {
          add(new JSeparator(SwingConstants.HORIZONTAL));
        }
        for (int i = 0; i < size; i++) {
          add((JMenuItem) items.elementAt(i));
        }
      }

      // An empty menu is never shown, so the key block set in setVisible is not left on with
      // nothing visible.
      if (getComponentCount() > 0) {
        show(parent, pt.x, pt.y);
      }
    }

    /**
     * Build menus for VARIABLE pattern editing.
     */
    private void buildVariableMenus() {
      JMenuItem menu = null;
      Vector list = null;

      if (kind == 12) {
        // In kind 12 variable mode the menu is offered only while the document is empty, so at
        // most one variable can be inserted.
        if (getDocument().getLength() > 0) {
          return;
        }
      }

      // build the variables submenu
      list = PaaBase.getContainer(4);
      if (list != null) {
        if (list.size() > 0) {
          JMenu varMenu = new JMenu("Insert Variable");
          items.addElement(varMenu);

          JMenu varSubMenu = varMenu;
          int size = list.size();
          for (int i = 0; i < size; i++) {
            // Lists longer than 16 are split into submenus of 16, e.g. 40 variables give "Var
            // 1..16", "Var 17..32" and "Var 33..40".
            if (size > 16 && (i % 16 == 0)) {
              varSubMenu = new JMenu("Var " + (i + 1) + ".." + Math.min(size, i + 16));
              varMenu.add(varSubMenu);
            }
            PaaEntity entity = (PaaEntity) list.elementAt(i);
            menu = new JMenuItem(entity.getName());
            menu.setActionCommand(entity.getAbreviation() + entity.getId());
            menu.addActionListener(this);
            varSubMenu.add(menu);
          }
        }
      }

      if (kind == 12) { // kind 12 offers only variables
        return;
      }

      addEntityItems(patternEntities);
      addEntityItems(formattedEntities);

      if (patternMenu.getItemCount() > 0) {
        items.addElement(patternMenu);
      }
      if (formattedMenu.getItemCount() > 0) {
        items.addElement(formattedMenu);
      }

      // build the protocol menu
      if ((kind == 10) && !content.containsMatch(8)) {
        list = PaaBase.getContainer(3);
        int size = list.size();
        if (list != null) {
          if (list.size() > 0) {
            JMenu miscMenu = new JMenu("Protocol");
            items.addElement(miscMenu);
            for (int i = 0; i < size; i++) {
              PaaEntity entity = (PaaEntity) list.elementAt(i);
              menu = new JMenuItem(entity.getName());
              menu.setActionCommand(entity.getAbreviation() + entity.getId());
              menu.addActionListener(this);
              miscMenu.add(menu);
            }
          }
        }
      }
    }

    /**
     * Use the specified vector to collect items to the specified menu.
     */
    public void addEntityItems(Vector list) {
      JMenuItem menu = null;
      JMenu ownerMenu = null;
      int size = list.size();

      for (int i = 0; i < size; i++) {
        PaaEntity datum = (PaaEntity) list.elementAt(i);
        if (datum instanceof Pattern) {
          ownerMenu = patternMenu;
        }
        else if (datum instanceof FormattedPattern) {
          ownerMenu = formattedMenu;
        }
        else {
          continue;
        }
        menu = new JMenuItem();
        // The action command carries the item's zero-based position in its menu, while the label
        // shows a one-based number, since the count is read again after the item is added.
        menu.setActionCommand(datum.getAbreviation() + ownerMenu.getItemCount());
        menu.addActionListener(this);
        ownerMenu.add(menu);
        menu.setText(ownerMenu.getItemCount() + " - " + datum.getName());
      }
    }

    /**
     * Build menus for patterns, formatted patterns and variables.
     */
    private void buildEntityMenus() {
      JMenuItem menu = null;
      JMenu parent = patternMenu;
      Vector list = PaaBase.getContainer(0);

      if (list != null && list.size() > 0) {
        items.addElement(patternMenu);
        int size = list.size();
        for (int i = 0; i < size; i++) {
          if (size > 16 && (i % 16 == 0)) {
            parent = new JMenu("Pat " + (i + 1) + ".." + Math.min(size, i + 16));
            patternMenu.add(parent);
          }
          PaaEntity entity = (PaaEntity) list.elementAt(i);
          menu = new JMenuItem(entity.getName());
          // The command suffix is the entity id, which insertPatternChar and insertFormattedChar
          // parse after the three-letter prefix.
          menu.setActionCommand(entity.getAbreviation() + (mode == VARIABLE_MODE ? i : entity.getId()));
          menu.addActionListener(this);
          parent.add(menu);
        }
      }

      parent = formattedMenu;
      list = PaaBase.getContainer(2);

      if (list != null && list.size() > 0) {
        items.addElement(formattedMenu);
        int size = list.size();
        for (int i = 0; i < size; i++) {
          if (size > 16 && (i % 16 == 0)) {
            parent = new JMenu("Pat " + (i + 1) + ".." + Math.min(size, i + 16));
            formattedMenu.add(parent);
          }
          PaaEntity entity = (PaaEntity) list.elementAt(i);
          menu = new JMenuItem(entity.getName());
          menu.setActionCommand(entity.getAbreviation() + (mode == VARIABLE_MODE ? i : entity.getId()));
          menu.addActionListener(this);
          parent.add(menu);
        }
      }

      if (kind == 12) { // no variables in kind 12
        return;
      }

      list = PaaBase.getContainer(4);
      if (list != null) {
        if (list.size() > 0) {
          parent = new JMenu("Insert Variable");
          items.addElement(parent);

          JMenu varMenu = parent;
          int size = list.size();
          for (int i = 0; i < size; i++) {
            if (size > 16 && (i % 16 == 0)) {
              varMenu = new JMenu("Var " + (i + 1) + ".." + Math.min(size, i + 16));
              parent.add(varMenu);
            }
            PaaEntity entity = (PaaEntity) list.elementAt(i);
            menu = new JMenuItem(entity.getName());
            menu.setActionCommand(entity.getAbreviation() + entity.getId());
            menu.addActionListener(this);
            varMenu.add(menu);
          }
        }
      }
    }

    /**
     * Add items to this menu according to the type of character selected.
     * Items allow type-setting and flag settings.
     */
    private void addCellItems() {
      switch (cell.getIndex()) {
      case 0:
      case 2:
      case 3: {
        if (kind != 0) {
          addFlagItems();
        }
        break;
      }
      default: {
        addTypeItems();
        addFlagItems();
        break;
      }
      }
    }

    /**
     * Add the character type radio buttons to the pattern menu, and the
     * pattern character item when the character allows it.
     */
    private void addTypeItems() {
      boolean hasType = cell.isEnabled();
      int active = cell.getType();

      JRadioButtonMenuItem menu = null;
      ButtonGroup group = new ButtonGroup();

      // add the character type radio buttons
      for (int i = 0; i < CellAttribute.TYPE_NAMES.length; i++) {
        menu = new JRadioButtonMenuItem(CellAttribute.TYPE_LABELS[i], true);
        menu.setActionCommand(CellAttribute.TYPE_NAMES[i]);
        group.add(menu);
        if (!hasType) { // select the current type of a plain character
          menu.setSelected(active == i);
        }
        add(menu);
      }

      // add the pattern character entry when applicable
      if (PaaBase.hasEntity(cell.getLowByte(), 1)) {
        menu = new JRadioButtonMenuItem(resources.getLabel("patternCharacter"), false);
        menu.setActionCommand("pch");
        group.add(menu);
        menu.setSelected(cell.matchesIndex(1));
        add(menu);
      }
    }

    /**
     * Add check box menu items representing the flags available for the
     * edited kind.
     */
    private void addFlagItems() {
      if (mode == FORMATTED_MODE) {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        JCheckBoxMenuItem menu = new JCheckBoxMenuItem(resources.getLabel("end"));
        menu.setActionCommand("end");
        menu.setSelected(cell.hasAnyFlag(4));
        add(menu);
      }
      else if (CstEntry.PARAM_NAMES[kind][0] != null) {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        for (int i = 0; i < CstEntry.PARAM_NAMES[kind].length; i++) {
          String abv = CstEntry.PARAM_NAMES[kind][i];
          String name = resources.getLabel(abv);
          JCheckBoxMenuItem menu = new JCheckBoxMenuItem(name);
          // Parameter i is tied to flag bit 1 << (i + 1): the first parameter to 2, the second to
          // 4, the third to 8.
          menu.setSelected(cell.hasAnyFlag(1 << (1 + i))); // flag bit of the i-th parameter
          menu.setActionCommand(abv);
          add(menu);
        }
      }
    }

    /**
     * Insert the corresponding character into the pattern field or update
     * the type and flags of the character at the caret.
     */
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      Object source = e.getSource();

      if (cmd.startsWith("PAT")) {
        insertPatternChar(offset, cmd.substring(3));
        return;
      }
      if (cmd.startsWith("FPT")) {
        insertFormattedChar(offset, cmd.substring(3));
        return;
      }
      if (cmd.startsWith("PTC")) {
        insertPtcChar(offset, cmd.substring(3));
        return;
      }
      if (cmd.startsWith("VAR")) {
        insertVariableChar(offset, cmd.substring(3));
        return;
      }

      if (source instanceof JCheckBoxMenuItem) {
        if (cmd.equals("parameter")) {
          cell.clearFlags(-3);
          if (cell.toggleFlags(2)) { // if enabling
            cell.setType(1);
          }
          else {
            cell.setType(0);
          }
        }
        else if (cmd.equals("before")) {
          cell.clearFlags(-3);
          cell.toggleFlags(2);
        }
        else if (cmd.equals("start")) {
          cell.clearFlags(-3);
          cell.toggleFlags(2);
        }
        else if (cmd.equals("g08")) {
          cell.clearFlags(-3);
          cell.toggleFlags(2);
        }
        else if (cmd.equals("after")) {
          cell.clearFlags(-5);
          cell.toggleFlags(4);
        }
        else if (cmd.equals("end")) {
          cell.clearFlags(-5);
          cell.toggleFlags(4);
        }
        else if (cmd.equals("g16")) {
          cell.clearFlags(-5);
          cell.toggleFlags(4);
        }
        else if (cmd.equals("count")) {
          cell.clearFlags(-9);
          cell.toggleFlags(8);
        }
        else if (cmd.equals("g24")) {
          cell.clearFlags(-9);
          cell.toggleFlags(8);
        }
        else if (cmd.equals("gpl")) {
          cell.clearFlags(-17);
          cell.toggleFlags(16);
        }
        else if (cmd.equals("flush")) {
          cell.toggleFlags(2);
        }
        else if (cmd.equals("include")) {
          cell.toggleFlags(4);
        }
      }
      else if (source instanceof JRadioButtonMenuItem) {
        if (cmd.equals("pch")) {
          cell.setValueIfKind(1, cell.getLowByte());
        }
        else if (cmd.equals("m")) {
          cell.setType(0);
        }
        else if (cmd.equals("dc")) {
          cell.setType(1);
        }
        else if (cmd.equals("dce")) {
          cell.setType(2);
        }
        else if (cmd.equals("ica")) {
          cell.setType(3);
        }
        // In kind 0, choosing any type other than "dc" clears flag 2, since the parameter flag
        // applies only to that type.
        if (kind == 0 && (!cmd.equals("dc"))) {
          cell.clearFlags(2);
        }
      }

      content.updateCell(cell.getHighByte(), offset);
    }
  }

  /**
   * Base class for all pop-up menus displayed in the pattern text field.
   * Every item added to the menu reports its actions to the menu itself.
   */
  abstract class BasePopup extends JPopupMenu implements ActionListener {
    // ========= constructors

    public BasePopup() {
      super();
    }

    public BasePopup(String label) {
      super(label);
    }

    /**
     * Set this pop-up menu visible and record the pop-up state, which
     * blocks key events on the text field while the menu is shown.
     */
    public void setVisible(boolean visible) {
      super.setVisible(visible);

      // This flag makes processKeyEvent drop keystrokes while the menu is shown; hiding it
      // repaints the text field to remove the menu's traces.
      popupOpen = visible;
      if (!visible) {
        getInvoker().repaint();
      }
    }

    /**
     * Override to add this pop-up menu as a menu action listener.
     */
    public JMenuItem add(JMenuItem item) {
      // Every added item reports to this menu, so the subclasses' actionPerformed receives all
      // commands; items that also add this listener themselves are notified twice.
      item.addActionListener(this);
      return super.add(item);
    }
  }

}

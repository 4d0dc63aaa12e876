/*
 * Provides a text field whose characters each pack a value together with attribute bits, decoded
 * through CstCharacter, so one line can mix plain characters with pattern, formatted-pattern,
 * variable and protocol markers. All edits pass through EntryContent.replace. That method reports
 * removed and added markers to AttributeListeners and recounts which characters carry mode
 * attributes. It also rebuilds the static lists of pattern entities that every instance shares.
 * The view paints each character as a small mnemonic band over a character cell, or as a numbered,
 * labelled block. Right-click menus insert markers or change attributes and write the result back
 * into the content. The input field resets the shared pattern counts and fills the start list, and
 * the end field numbers its patterns after those counts. The output field's menu offers the
 * entities in both lists.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.ResourceHandler;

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
* This class is an extension of the PpmTextField class that handles mixed content
* of ASCII and PAA pattern information.
* Where fieldType can be start, output or end field.
* fonts[0] is used for the index information
* fonts[1] is used for mnemonics
* fonts[2] is used for characters
*/
public class CstEntryField extends PpmTextField {

  /** Resource handler. */
  private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");
  
  /**
   * Loaded once for the class and painted in place of a number for output characters in output
   * mode 8.
   */
  private static ImageIcon protocolImage = resources.getImageIcon("protocol");

  /**
   * Background of pattern characters and of output pattern blocks; it is also the mnemonic band
   * colour for characters in extended mode 1.
   */
  public static Color patternColor = new Color(175,255,175); 
  public static Color formattedPatternColor = new Color(225,255,225); 

  /**
   * Background and mnemonic band for variable characters.
   */
  public static Color variableColor = new Color(200,255,255); 
  /**
   * Replaces a character's background in modes 3, 4 and 6 when more than one character in the
   * field carries mode attributes.
   */
  public static Color warningColor = new Color(255,255,200); 
  public static Color errorColor = new Color(255,200,200); 
  /**
   * Background of characters with mode attributes and of protocol blocks.
   */
  public static Color attributeColor = new Color(255,240,210); 

  /**
   * Selects the field's role: the input (start) field, the output field or the end field; many
   * branches below test it.
   */
  public final static int TYPE_INPUT_FIELD = 0;
  public final static int TYPE_OUTPUT_FIELD = 1;
  public final static int TYPE_END_FIELD = 2;

  /**
   * Row index into CstEntry.modeAttributes and the key for mnemonics, tooltip texts and menu
   * rules; modes 0, 3, 4, 6, 10 and 12 get special handling below.
   */
  private int mode = 1;
  private int fieldType = TYPE_INPUT_FIELD;
  /**
   * Static, so shared by every instance: updatePaaEntities in the input and end fields refills
   * them, and the output field's pattern menus read them.
   */
  private static Vector startPaaEntities = new Vector();
  private static Vector endPaaEntities = new Vector();

  /**
   * Filled by verifyAttributes with pairs (buffer index, raw char) for each character that has
   * mode attributes, so size()/2 is the number of such characters.
   */
  private Vector charsWithAttributes = new Vector();

  /**
   * Count of pattern and formatted-pattern characters in the input field; the end field adds these
   * counts to its own ordinals so its numbering follows on. Example: with two patterns in the
   * input field, the end field's first pattern shows 3.
   */
  private static int patternIndexOffset = 0;
  private static int formattedPatternIndexOffset = 0;

  private EntryContent content = null;

  /**
   * Set by CstFieldPopUpMenu.setVisible; processKeyEvent drops key events while it is true.
   */
  private boolean isPopUpVisible = false;
  public CstEntryField() {
    this(TYPE_INPUT_FIELD);
  }

  /**
   * The content is built first so the document wraps it and every edit reaches
   * EntryContent.replace. Newline filtering is turned off so newlines stay in the text.
   * Registering with the ToolTipManager makes Swing ask getToolTipText(MouseEvent) for each mouse
   * position.
   */
  public CstEntryField(int fieldType) {
    super();
    this.fieldType = fieldType;
    content = new EntryContent();

    setDocument(new EntryDocument(content));
    setCaret(new EntryFieldCaret());

    setUI(new CstEntryFieldUI());
    getCaret();
    getDocument().putProperty("filterNewlines", new Boolean(false));
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * In mode 12, output fields ignore typed text. Input and end fields set bit 0x400 on each typed
   * char, pass it through CstCharacter, and keep the low 16 bits of the resulting properties.
   * Other modes insert the text unchanged.
   */
  public void replaceSelection(String content) {
    if (mode == 12) {
      if (fieldType == TYPE_OUTPUT_FIELD) return;
      char[] chars = content.toCharArray();
      for (int i=0;i<chars.length;i++) {
        CstCharacter ch = new CstCharacter((char)(chars[i]|0x400));
        chars[i] = (char)(ch.getProperties()&0xffff);
      }
      super.replaceSelection(new String(chars));
    } else {
      super.replaceSelection(content);
    }
  }

  /**
  * return the position, selection and attribute info at the Mouse location
  */
  public String getToolTipText(MouseEvent e) {
    // Builds e.g. "Pos(5) - Sel(3,7,4)" for a selection from 3 to 7, or "Pos(5) - Sel(0)" with no
    // selection. The attribute description of the character under the mouse is appended only when
    // the position lies inside the text.
    int selS = getSelectionStart();
    int selE = getSelectionEnd();
    int selL = selE-selS;
    int pos = viewToModel(e.getPoint());

    String tooltip = "Pos(" + pos + ")";
    tooltip += " - Sel("+((selL>0)?(selS + "," + selE + ","):"")+selL + ")";

    if (pos < getDocument().getLength()) {
      String attrInfo = getAttributeInfo(content.getCharAt(pos));
      tooltip += (attrInfo.trim().length()>0?" - "+ attrInfo:"");
    }
    return ConvertTables.convertString(tooltip);
  }

  /**
   * Keys are swallowed while a popup is open, so typing cannot change the text under the menu.
   */
  public void processKeyEvent(KeyEvent ke) {
    if (isPopUpVisible) return;

    super.processKeyEvent(ke);
  }

  /**
   * The popup position is clamped to the text length. A selection of at least two characters that
   * contains the click opens the range menu. Otherwise the caret moves to the click and the
   * single-position menu opens, so a one-character selection at 4..5 still gets the single menu.
   */
  public void processMouseEvent(MouseEvent me) {
    if (me.isPopupTrigger()) {
      Point p = me.getPoint();
      int docLength = getDocument().getLength();
      int pos = viewToModel(p);
      pos = Math.min(pos, docLength);

      int sel0 = getSelectionStart();
      int sel1 = getSelectionEnd();
      if (sel0 != sel1 && sel1-sel0 > 1 && pos >= sel0 && pos < sel1)
        new SelectionAttrPopUpMenu(this, p, sel0, sel1);
      else {
        getCaret().setDot(pos);
        new AttrPopUpMenu(this, p, pos, docLength);
      }
    } else super.processMouseEvent(me);
  }

  public int getMode() {
    return mode;
  }

  /**
   * Only output fields react. params[0] carries the ordinal and params[1] the mode, as fired with
   * ids 5 (removed) and 6 (added) by the input or end field's content.
   */
  public void verifyPaaEntityLabels(int eventId, int[] params) {
    if (fieldType == TYPE_OUTPUT_FIELD) {
      content.verifyPaaEntityLabels(eventId, params[0], params[1]);
    }
  }


  /**
   * The shared list for this field's role is emptied and the mode is assigned before setText. The
   * content checks that setText triggers therefore run under the new mode and rebuild the list
   * from the new text.
   */
  public void setData(String text, int newMode) {
    if (fieldType == TYPE_INPUT_FIELD) {
      startPaaEntities.removeAllElements();
    } else if (fieldType == TYPE_END_FIELD) {
      endPaaEntities.removeAllElements();
    }
    mode = newMode;
    setText(text);
    setCaretPosition(0);
  }

  /**
   * Only a real change matters; input fields then clear the attribute bits of every character,
   * which also fires event 1 with -1.
   */
  public void setMode(int newMode) {
    if (newMode != mode) {
      mode = newMode;
      if (fieldType == TYPE_INPUT_FIELD) content.clearAttributtes();
    }
  }

  /**
   * Listeners live in JComponent's listenerList keyed by the AttributeListener class.
   */
  public synchronized void addAttributeListener(AttributeListener al) {
    listenerList.add(AttributeListener.class, al);
  }

  public synchronized void removeAttributeListener(AttributeListener al) {
    listenerList.remove(AttributeListener.class, al);
  }

  /**
   * The listener array holds class/listener pairs, hence the step of 2. Ids used in this class are
   * 0 (first attributed character), 1 (attributes cleared), 5 (marker removed) and 6 (marker
   * added).
   */
  private void fireAttributeChanged(int id, Object userObject) {
    Object[] listeners = listenerList.getListenerList();
    AttributeEvent e = new AttributeEvent(this, id, userObject);
      // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i] == AttributeListener.class) {
        ((AttributeListener)listeners[i+1]).attributesChanged(e);
      }
    }
  }

  /**
   * For output fields, ids below 15 become output mode 0 with id+1, and larger ids become output
   * mode 1 with the id unchanged. Example: id 3 stores (0, 4) and id 20 stores (1, 20). Other
   * fields use extended mode 0. A parse or any other exception inserts nothing.
   */
  private void insertPattern(int position, String idAsString) {
    try{
      int id = new Integer(idAsString).intValue();
      CstCharacter cstChar = new CstCharacter();
      if (fieldType == TYPE_OUTPUT_FIELD) {
        if (id < 15) {
          cstChar.setOutputMode(0, id+1);
        } else {
          cstChar.setOutputMode(1, id);
        }
      } else {
        cstChar.setExtendedMode(0, id);
      }
      content.insertString(position, "" + (char)cstChar.getProperties());
    } catch(Exception e) {}
  }

  /**
   * Same flow as insertPattern with mode 2 and the id stored as given.
   */
  private void insertFormattedPattern(int position, String idAsString) {
    try{
      int id = new Integer(idAsString).intValue();
      CstCharacter cstChar = new CstCharacter();
      if (fieldType == TYPE_OUTPUT_FIELD) {
        cstChar.setOutputMode(2, id);
      } else {
        cstChar.setExtendedMode(2, id);
      }
      content.insertString(position, "" + (char)cstChar.getProperties());
    } catch(Exception e) {}
  }

  /**
   * Always uses output mode 8, whatever the field type, then moves the caret past the new
   * character and repaints.
   */
  private void insertProtocol(int position, String idAsString) {
    try{
      int id = new Integer(idAsString).intValue();
      CstCharacter cstChar = new CstCharacter();
      cstChar.setOutputMode(8, id);
      content.insertString(position, "" + (char)cstChar.getProperties());
      setCaretPosition(position+1);
      repaint();
    } catch(Exception e) {}
  }

  /**
   * Same flow as insertPattern with mode 3 and the id stored as given.
   */
  private void insertVariable(int position, String idAsString) {
    try{
      int id = new Integer(idAsString).intValue();
      CstCharacter cstChar = new CstCharacter();
      if (fieldType == TYPE_OUTPUT_FIELD) {
        cstChar.setOutputMode(3, id);
      } else {
        cstChar.setExtendedMode(3, id);
      }
      content.insertString(position, "" + (char)cstChar.getProperties());
    } catch(Exception e) {}
  }

  /**
   * Base of both popups. Its add override makes the menu the listener of each item added directly
   * to it; items placed in submenus register the listener themselves.
   */
  abstract class CstFieldPopUpMenu extends JPopupMenu implements ActionListener {
    public CstFieldPopUpMenu() {
      super();
    }
    public CstFieldPopUpMenu(String label) {
      super(label);
    }
    /**
     * Keeps isPopUpVisible in step with the menu and repaints the field once the menu closes.
     */
    public void setVisible(boolean visible) {
      super.setVisible(visible);

      isPopUpVisible = visible;
      if (!visible) {
        getInvoker().repaint();
      }
    }
    public JMenuItem add(JMenuItem menuItem) {
      menuItem.addActionListener(this);
      return super.add(menuItem);
    }
  }

  /**
   * Menu for one position; cstChar holds that character's decoded properties, and actionPerformed
   * writes the edited attribute back at position.
   */
  class AttrPopUpMenu extends CstFieldPopUpMenu {
    Vector addedItems = new Vector();
    JMenu patternMenu = new JMenu("Insert Pattern");
    JMenu formattedPatternMenu = new JMenu("Insert Formatted Pattern");
    CstCharacter cstChar = new CstCharacter('0');
    int position = 0;
    Point point = null;

    /**
     * Attribute items are added only when pos is on an existing character and the field is not an
     * output field. The insert menus follow, and the menu is shown only if it has any items.
     */
    public AttrPopUpMenu(Component invoker, Point p, int pos, int length) {
      super();
      position = pos;
      point = p;
      if (pos < length) {
        cstChar.setProperties(content.getCharAt(pos));
        if (fieldType == TYPE_INPUT_FIELD) {
          initForInputField();
        } else if (fieldType == TYPE_END_FIELD) {
          initForInputField();
        }
      }
      if (fieldType == TYPE_OUTPUT_FIELD) {
        attachOutputInsertMenus();
      } else {
        attachInsertMenus();
      }
      if (addedItems.size() > 0) {
        int itemCount = addedItems.size();
        // The separator goes in only when attribute items already precede the insert menus.
        if (getComponentCount()>0) add(new JSeparator(SwingConstants.HORIZONTAL));
        for (int i=0;i<itemCount;i++) add((JMenuItem)(addedItems.elementAt(i)));
      }
      if (getComponentCount()>0) show(invoker, p.x, p.y);
    }

    /**
     * In mode 12, output fields with text get no menus; otherwise a variable submenu is added.
     * Mode 12 stops there; other modes add pattern menus built from the shared start and end
     * lists. In mode 10 a protocol submenu appears only while no protocol character exists, which
     * keeps the menu from offering a second one.
     */
    private void attachOutputInsertMenus() {
      JMenu subMenuGroup = null;

      // Don't allow pattern modification when we have text
      if (mode == 12 && getDocument().getLength() >0) return;

      Vector container = PaaBase.getEntityContainer(4);
      if (container != null && container.size() > 0) {
        JMenu item = new JMenu(ResourceHandler.getLabelText("insertVariable"));
        addedItems.addElement(item);

        subMenuGroup = item;

        int size = container.size();
        for (int i=0;i<size;i++) {
          // Containers of more than 16 entries are split into groups of 16; e.g. 40 variables give
          // "Var 1..16", "Var 17..32" and "Var 33..40". With 16 or fewer the items go straight
          // into the menu.
          if (size > 16 && (i%16 == 0)) {
            subMenuGroup = new JMenu("Var " + (i+1) + ".." + Math.min(size, i+16));
            item.add(subMenuGroup);
          }
          PaaEntity paaEntity = (PaaEntity)container.elementAt(i);
          JMenuItem subItem = new JMenuItem(paaEntity.getName());
          // actionPerformed dispatches on the first three characters (PAT, FPT, PTC, VAR) and
          // parses the rest as the id, so the abbreviation must be one of those prefixes.
          subItem.setActionCommand(paaEntity.getAbreviation()+paaEntity.getId());
          subItem.addActionListener(this);
          subMenuGroup.add(subItem);
        }
      }

      // Don't allow pattern modification when text
      if (mode == 12) return;

      addOutputEntityMenus(startPaaEntities);
      addOutputEntityMenus(endPaaEntities);

      if (patternMenu.getItemCount() > 0) addedItems.addElement(patternMenu);
      if (formattedPatternMenu.getItemCount() > 0) addedItems.addElement(formattedPatternMenu);

      if (mode == 10 && !content.hasOutputMode(8)) {
        container = PaaBase.getEntityContainer(3);
        int size = container.size();

        if (container != null && container.size()>0) {
          JMenu item = new JMenu("Protocol");
          addedItems.addElement(item);

          for (int i=0;i<size;i++) {
            PaaEntity paaEntity = (PaaEntity)container.elementAt(i);
            JMenuItem subItem = new JMenuItem(paaEntity.getName());
            subItem.setActionCommand(paaEntity.getAbreviation() + paaEntity.getId());
            subItem.addActionListener(this);
            item.add(subItem);
          }
        }
      }
    }

    /**
     * Each Pattern goes to patternMenu and each FormattedPattern to formattedPatternMenu; other
     * entities are skipped. The command uses the item count before adding (0-based) and the label
     * uses the count after (1-based). Because the start list is processed first, numbering
     * continues into the end list: two start patterns and one end pattern give PAT0..PAT2 labelled
     * 1 to 3.
     */
    public void addOutputEntityMenus(Vector entities) {
      JMenu menu = null;
      int size = entities.size();

      for (int i=0;i<size;i++) {
        PaaEntity paaEntity = (PaaEntity)entities.elementAt(i);
        if (paaEntity instanceof Pattern) {
          menu = patternMenu;
        } else if (paaEntity instanceof FormattedPattern) {
          menu = formattedPatternMenu;
        } else continue;

        JMenuItem subItem = new JMenuItem();
        subItem.setActionCommand(paaEntity.getAbreviation()+ menu.getItemCount());
        subItem.addActionListener(this);
        menu.add(subItem);
        subItem.setText(menu.getItemCount() + " - " + paaEntity.getName());
      }
    }

    /**
     * Builds pattern (container 0), formatted pattern (container 2) and, outside mode 12, variable
     * (container 4) menus, each grouped by 16 like the output variable menu.
     */
    private void attachInsertMenus() {
      JMenu subMenuGroup = patternMenu;

      Vector container = PaaBase.getEntityContainer(0);
      if (container != null && container.size()>0) {
        addedItems.addElement(patternMenu);

        int size = container.size();
        for (int i=0;i<size;i++) {
          if (size > 16 && (i%16 == 0)) {
            subMenuGroup = new JMenu("Pat " + (i+1) + ".." + Math.min(size, i+16));
            patternMenu.add(subMenuGroup);
          }
          PaaEntity paaEntity = (PaaEntity)container.elementAt(i);
          JMenuItem subItem = new JMenuItem(paaEntity.getName());
          subItem.setActionCommand(paaEntity.getAbreviation()+ (fieldType == TYPE_OUTPUT_FIELD?i:paaEntity.getId()));
          subItem.addActionListener(this);
          subMenuGroup.add(subItem);
        }
      }

      container = PaaBase.getEntityContainer(2);
      if (container != null && container.size()>0) {
        addedItems.addElement(formattedPatternMenu);

        subMenuGroup = formattedPatternMenu;
        int size = container.size();
        for (int i=0;i<size;i++) {
          if (size > 16 && (i%16 == 0)) {
            subMenuGroup = new JMenu("Pat " + (i+1) + ".." + Math.min(size, i+16));
            formattedPatternMenu.add(subMenuGroup);
          }
          PaaEntity paaEntity = (PaaEntity)container.elementAt(i);
          JMenuItem subItem = new JMenuItem(paaEntity.getName());
          subItem.setActionCommand(paaEntity.getAbreviation()+ (fieldType == TYPE_OUTPUT_FIELD?i:paaEntity.getId()));
          subItem.addActionListener(this);
          subMenuGroup.add(subItem);
        }
      }

      if (mode != 12) {
        container = PaaBase.getEntityContainer(4);
        if (container != null && container.size()>0) {
          JMenu item = new JMenu("Insert Variable");
          addedItems.addElement(item);

          subMenuGroup = item;
          int size = container.size();
          for (int i=0;i<size;i++) {
            if (size > 16 && (i%16 == 0)) {
              subMenuGroup = new JMenu("Var " + (i+1) + ".." + Math.min(size, i+16));
              item.add(subMenuGroup);
            }
            PaaEntity paaEntity = (PaaEntity)container.elementAt(i);
            JMenuItem subItem = new JMenuItem(paaEntity.getName());
            subItem.setActionCommand(paaEntity.getAbreviation() + paaEntity.getId());
            subItem.addActionListener(this);
            subMenuGroup.add(subItem);
          }
        }
      }
    }

    /**
     * Characters already in extended mode 0, 2 or 3 get only mode attribute items, and none in
     * mode 0. Every other character gets the match mode choices followed by the mode attribute
     * items.
     */
    private void initForInputField() {
      switch (cstChar.getExtendedMode()) {
      case 0:
      case 2:
      case 3:
        if (mode != 0) {
          addModeAttributteItems();
        }
        break;
      default:
          addMatchItems();
          addModeAttributteItems();
        break;
      }
    }

    /**
     * The current match mode is preselected only for characters without an extended mode. The
     * "pch" choice appears only when the value exists in entity container 1, and it is selected
     * when the character is already in extended mode 1.
     */
    private void addMatchItems() {
      boolean hasExtendedMode = cstChar.hasExtendedMode();
      int matchAttr = cstChar.getMatchMode();
      ButtonGroup compareGroup = new ButtonGroup();
      for(int i=0;i<CstCharacter.mnemonics.length;i++){
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(CstCharacter.descriptions[i], true);
        item.setActionCommand(CstCharacter.mnemonics[i]);
        compareGroup.add(item);
        if (!hasExtendedMode) {
          item.setSelected(matchAttr == i);
        }
        add(item);
      }

      if (PaaBase.hasPaaEntity(cstChar.getValue(), 1)) {
        JRadioButtonMenuItem pc = new JRadioButtonMenuItem(resources.getLabel("patternCharacter"), false);
        pc.setActionCommand("pch");
        compareGroup.add(pc);
        pc.setSelected(cstChar.isExtendedMode(1));
        add(pc);
      }
    }

    /**
     * The end field always shows a single "end" checkbox on bit 4. Other fields show one checkbox
     * per entry of CstEntry.modeAttributes[mode], where item i reflects bit 1<<(1+i): items 0 to 3
     * map to bits 2, 4, 8 and 16. A null first entry means the mode has no attribute items.
     */
    private void addModeAttributteItems() {
      if (fieldType == TYPE_END_FIELD) {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(resources.getLabel("end"));
        item.setActionCommand("end");
        item.setSelected(cstChar.hasModeAttribute(4));
        add(item);

      } else if (CstEntry.modeAttributes[mode][0] != null) {
        add(new JSeparator(SwingConstants.HORIZONTAL));

        for (int i=0;i<CstEntry.modeAttributes[mode].length;i++) {
          String actionCommand = CstEntry.modeAttributes[mode][i];
          String label = resources.getLabel(actionCommand);
          JCheckBoxMenuItem item = new JCheckBoxMenuItem(label);
          item.setSelected(cstChar.hasModeAttribute(1<<(1+i)));
          item.setActionCommand(actionCommand);
          add(item);
        }
      }
    }

    /**
     * Insert commands return before any write-back. Attribute commands edit cstChar and then store
     * its attribute at position.
     */
    public void actionPerformed(ActionEvent ae) {
      String actionCommand = ae.getActionCommand();
      Object source = ae.getSource();

      if (actionCommand.startsWith("PAT")) {
        insertPattern(position, actionCommand.substring(3));
        return;
      } else if (actionCommand.startsWith("FPT")) {
        insertFormattedPattern(position, actionCommand.substring(3));
        return;
      } else if (actionCommand.startsWith("PTC")) {
        insertProtocol(position, actionCommand.substring(3));
        return;
      } else if (actionCommand.startsWith("VAR")) {
        insertVariable(position, actionCommand.substring(3));
        return;
      } else if (source instanceof JCheckBoxMenuItem) {
        // The match mode follows the toggle result: 1 when bit 2 ends up set, 0 otherwise.
        if (actionCommand.equals("parameter")) {
          cstChar.clearModeAttributte(~2);
          if (cstChar.toggleModeAttributte(2)) {
            cstChar.setMatchMode(1);
          } else {
            cstChar.setMatchMode(0);
          }
        } else if (actionCommand.equals("before")) {
          // Each of these branches calls clearModeAttributte with the complement of its own bit
          // and then toggles that bit; "flush" and "include" only toggle.
          cstChar.clearModeAttributte(~2);
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("start")) {
          cstChar.clearModeAttributte(~2);
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("g08")) {
          cstChar.clearModeAttributte(~2);
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("after")) {
          cstChar.clearModeAttributte(~4);
          cstChar.toggleModeAttributte(4);
        } else if (actionCommand.equals("end")) {
          cstChar.clearModeAttributte(~4);
          cstChar.toggleModeAttributte(4);
        } else if (actionCommand.equals("g16")) {
          cstChar.clearModeAttributte(~4);
          cstChar.toggleModeAttributte(4);
        } else if (actionCommand.equals("count")) {
          cstChar.clearModeAttributte(~8);
          cstChar.toggleModeAttributte(8);
        } else if (actionCommand.equals("g24")) {
          cstChar.clearModeAttributte(~8);
          cstChar.toggleModeAttributte(8);
        } else if (actionCommand.equals("gpl")) {
          cstChar.clearModeAttributte(~16);
          cstChar.toggleModeAttributte(16);
        } else if (actionCommand.equals("flush")) {
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("include")) {
          cstChar.toggleModeAttributte(4);
        }
      } else if (source instanceof JRadioButtonMenuItem) {
        if (actionCommand.equals("pch")) {
          cstChar.setExtendedMode(1, cstChar.getValue());
        } else if (actionCommand.equals("m")) {
          cstChar.setMatchMode(0);
        } else if (actionCommand.equals("dc")) {
          cstChar.setMatchMode(1);
        } else if (actionCommand.equals("dce")) {
          cstChar.setMatchMode(2);
        } else if (actionCommand.equals("ica")) {
          cstChar.setMatchMode(3);
        }
        // In mode 0, picking any match mode other than "dc" (match mode 1) clears bit 2. So the
        // parameter bit only stays alongside match mode 1, the mode the "parameter" checkbox sets.
        if (mode == 0 && !actionCommand.equals("dc")) {
          cstChar.clearModeAttributte(2);
        }
      }

      content.setAttributte(cstChar.getAttribute(), position);
    }
  }

  /**
   * Applies attribute changes to every character from sel0 up to, but not including, sel1; output
   * fields get no items.
   */
  class SelectionAttrPopUpMenu extends CstFieldPopUpMenu {
    CstCharacter cstChar = new CstCharacter('0');
    int sel0 = -1;
    int sel1 = -1;
    public SelectionAttrPopUpMenu(Component invoker, Point p, int sel0, int sel1) {
      super();
      this.sel0 = sel0;
      this.sel1 = sel1;
      init();
      show(invoker, p.x, p.y);
    }

    private void init() {
      if (fieldType == TYPE_OUTPUT_FIELD) return;

      addMatchAttributeItems();
      addModeAttributeItems();
    }

    /**
     * No radio item is preselected because the range can hold differing modes. A single "pch" item
     * is added if any character in the range exists in entity container 1.
     */
    private void addMatchAttributeItems() {
      ButtonGroup compareGroup = new ButtonGroup();
      for(int i=0;i<CstCharacter.mnemonics.length;i++){
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(CstCharacter.descriptions[i], false);
        item.setActionCommand(CstCharacter.mnemonics[i]);
        compareGroup.add(item);
        item.setSelected(false);
        add(item);
      }

      for (int i=sel0;i<sel1;i++) {
        cstChar.setProperties(content.getCharAt(i));
        if (!PaaBase.hasPaaEntity(cstChar.getValue(), 1)) {
          continue;
        }
        JRadioButtonMenuItem pc = new JRadioButtonMenuItem(resources.getLabel("patternCharacter"), false);
        pc.setActionCommand("pch");
        compareGroup.add(pc);
        add(pc);
        break;
      }
    }

    /**
     * Only the input field in modes 0, 2, 10, 11 and 12 gets these items. They are plain menu
     * items, so each action toggles the bit per character rather than showing a state.
     */
    private void addModeAttributeItems() {
      if (fieldType != TYPE_INPUT_FIELD) return;
      if (mode != 0
        && mode != 2
        && mode != 11
        && mode != 12
        && mode != 10) {
        return;
      }

      add(new JSeparator(SwingConstants.HORIZONTAL));
      for (int i=0;i<CstEntry.modeAttributes[mode].length;i++) {
        String actionCommand = CstEntry.modeAttributes[mode][i];
        String label = resources.getLabel(actionCommand);
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(actionCommand);
        add(item);
      }
    }

    /**
     * Each character is decoded, edited and written back, even if unchanged. Match-mode changes
     * skip characters whose extended mode is set and differs from 1. "pch" applies only where the
     * value exists in container 1. "parameter" skips extended characters and sets match mode 1
     * when the bit turns on.
     */
    public void actionPerformed(ActionEvent ae) {
      String actionCommand = ae.getActionCommand();
      Object source = ae.getSource();

      for (int i=sel0;i<sel1;i++) {
        cstChar.setProperties(content.getCharAt(i));

        if (source instanceof JRadioButtonMenuItem) {
          if (cstChar.hasExtendedMode() && cstChar.getExtendedMode()!=1) {
            continue;
          }
          if (actionCommand.equals("pch")) {
            if (PaaBase.hasPaaEntity(cstChar.getValue(), 1)) {
              cstChar.setExtendedMode(1, cstChar.getValue());
            }
          } else {
            if (actionCommand.equals("m")) {
              cstChar.setMatchMode(0);
            } else if (actionCommand.equals("dc")) {
              cstChar.setMatchMode(1);
            } else if (actionCommand.equals("dce")) {
              cstChar.setMatchMode(2);
            } else if (actionCommand.equals("ica")) {
              cstChar.setMatchMode(3);
            }
            if (mode == 0) {
              cstChar.clearModeAttributte(2);
            }
          }
        } else if (actionCommand.equals("parameter")){
          if (cstChar.hasExtendedMode()) continue;
          if (cstChar.toggleModeAttributte(2)) {
            cstChar.setMatchMode(1);
          }
        } else if (actionCommand.equals("before")) {
          cstChar.clearModeAttributte(~2);
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("after")) {
          cstChar.clearModeAttributte(~4);
          cstChar.toggleModeAttributte(4);
        } else if (actionCommand.equals("flush")) {
          cstChar.toggleModeAttributte(2);
        } else if (actionCommand.equals("include")) {
          cstChar.toggleModeAttributte(4);
        }
        content.setAttributte(cstChar.getAttribute(), i);
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
//
// Document and caret classes
//
//////////////////////////////////////////////////////////////////////////
  class EntryDocument extends PlainDocument {
    public EntryDocument(AbstractDocument.Content content) {
      super(content);
    }
  }

  /**
   * Draws a 1-pixel bar; outside output fields it is shifted down by fontHeight3 so it sits in the
   * character area below the mnemonic band.
   */
  class EntryFieldCaret extends PpmTextField.PpmFieldCaret {

    EntryFieldCaret() {
      super();
    }

    public void paint(Graphics g) {
      Rectangle r = getCaretRectangle(g);
      if (fieldType!=TYPE_OUTPUT_FIELD) r.y += fontHeight3;

      if (isVisible()) {
        g.setColor(getComponent().getCaretColor());
        g.fillRect(r.x, r.y, 1, r.height);
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
//
// UI Classes
//
//////////////////////////////////////////////////////////////////////////
  private class CstEntryFieldUI extends BasicTextFieldUI {
    /**
     * Every element gets the custom view, so all painting goes through CstEntryFieldView.
     */
    public View create(Element elem) {
      return new CstEntryFieldView(elem);
    }
  }

  private class CstEntryFieldView extends PpmTextField.PpmFieldView {
    CstCharacter cstChar = new CstCharacter();

    public CstEntryFieldView(Element elem) {
      super(elem);
    }

    /**
     * A disabled field is filled with the inactive caption border colour and shows "Not
     * applicable." instead of its text.
     */
    public void paint(Graphics g, Shape shape) {
      if (isEnabled()) {
        super.paint(g, shape);
      } else {
        g.setColor(SystemColor.inactiveCaptionBorder);
        Rectangle rect = shape.getBounds();
        g.fillRect(1, 1,rect.width+2, rect.height+2);
        g.setColor(SystemColor.inactiveCaption);
        g.drawString(
          "Not applicable.",
          4,
          rect.height/2);
      }
    }

    /**
     * The value is decoded into the shared cstChar first; both drawing helpers and
     * getCharacterBackgroundColor read it rather than re-decoding.
     */
    protected int drawCharacter(char value, Graphics g, int x, int y, int pos, boolean selected) {
          // see if Character is part of an Entry

      cstChar.setProperties(value);
      g.setFont(fonts[2]);

      if (fieldType != TYPE_OUTPUT_FIELD) {
        x = drawAttributteCharacter(value, g, x, y, pos, selected);
      } else {
        x = drawOuputCharacter(value, g, x, y, pos, selected);
      }
      return x;
    }

    /**
     * Paints a band fontHeight3 tall with the mnemonic for the current mode, then the character
     * cell below it. Extended modes 0, 2 and 3 draw a red index and a blue label instead of the
     * glyph. Other characters fall back to the base glyph drawing at the shifted y. Ordinary
     * characters colour the mnemonic by match mode through colorArray.
     */
    private int drawAttributteCharacter(char value, Graphics g, int x, int y, int pos, boolean selected) {
      Color attrBgColor = SystemColor.control;
      Color attrFgColor = colorArray[0];
      String mneMonic = cstChar.getMneMonic(mode);
      String label = "";
      int index = -1;
      Color bg = Color.white;

      switch (cstChar.getExtendedMode()) {
        case 0:
          bg = patternColor;
          index = content.getIndexForMode(pos, 0);
          label = "pat";
          break;
        case 1:
          attrBgColor = patternColor;
          attrFgColor = colorArray[1];
          label = "";
          break;
        case 2:
          bg = formattedPatternColor;
          index = content.getIndexForMode(pos, 2);
          label = "fpt";
          break;
        case 3:
          attrBgColor = variableColor;
          attrFgColor = colorArray[1];
          // Variable values are 0-based, so the displayed index adds 1.
          index = cstChar.getValue()+1;
          label = "var";
          break;
        default:
          attrFgColor = colorArray[cstChar.getMatchMode()];
          bg = cstChar.hasModeAttributes()?attributeColor:bg;
          break;
      }

      // Draw mnemonics
      g.setColor(selected?getSelectionColor().darker():attrBgColor);
      g.fillRect(x, y, charWidth-1, fontHeight3);
      g.setColor(attrFgColor);
      g.drawString(mneMonic, x+1, fontHeight3);

      y += fontHeight3;
      // Draw character
      g.setColor(selected?getSelectionColor().darker():getCharacterBackgroundColor(bg));
      g.fillRect(x, y, charWidth-1, getHeight()-fontHeight3);

      if (index != -1) {
        
        // Draw character index
        y += fontHeight1 - fontMetrics1.getDescent();
        g.setFont(fonts[0]);
        g.setColor(Color.red);
        g.drawString(""+index, x+3, y);

        // Draw character label
        y += fontHeight1;
        g.setFont(fonts[1]);
        g.setColor(Color.blue);
        g.drawString(label, x+1, y);
        return x+charWidth;
      }
      return super.drawCharacter(value, g, x, y, pos, selected);
    }

    /**
     * Output markers fill the whole cell height with a number (or the protocol icon) over a
     * mnemonic. Mode 1 falls through to mode 0 after adding 1. Menu index 3 is stored as (0, 4)
     * and shows 4, and index 20 is stored as (1, 20) and shows 21. Either way the label equals the
     * menu's 1-based number. Unknown output modes draw the plain glyph.
     */
    private int drawOuputCharacter(char value, Graphics g, int x, int y, int pos, boolean selected) {
      String mnemonic = "";
      ImageIcon icon = null;
      Color bg = patternColor; 

      int id = cstChar.getOutputID();

      switch (cstChar.getOutputMode()) {
        case 1:
          id++;
        case 0:
          mnemonic = "pat";
          break;
        case 2:
          id++;
          mnemonic = "fpt";
          bg = formattedPatternColor;
          break;
        case 3:
          id++;
          mnemonic = "var";
          bg = variableColor;
          break;
        case 8:
          bg = attributeColor;
          icon = protocolImage;
          mnemonic = "ptc";
          break;
        default:
          return super.drawCharacter(value, g, x, y, pos, selected);
      }

      // Draw Background color
      g.setColor(selected?getSelectionColor().darker():bg);
      g.fillRect(x, y, charWidth - 1, getHeight());

      // Draw character index or icon
      if (icon != null) {
        icon.paintIcon(getContainer(),g, x+2, y+2);
        y += fontHeight1 - fontMetrics1.getDescent();
      } else {
        y += fontHeight1 - fontMetrics1.getDescent();
        g.setFont(fonts[0]);
        g.setColor(Color.red);
        g.drawString(""+id, x+3, y);
      }

      // Draw character type: pat, fpt, var, ptc
      y += fontHeight1;
      g.setFont(fonts[1]);
      g.setColor(Color.blue);
      g.drawString(mnemonic, x+1, y);
      return x+charWidth;
    }

    /**
     * Non-output fields are taller by fontHeight3 to make room for the mnemonic band.
     */
    public float getPreferredSpan(int axis) {
      float result =  super.getPreferredSpan(axis);
      if (fieldType != TYPE_OUTPUT_FIELD && axis == View.Y_AXIS) {
        return result+fontHeight3;
      } else {
        return result;
      }
    }


    /**
     * Returns warningColor only in modes 3, 4 and 6, for a character with mode attributes, when
     * more than one character holds such attributes.
     */
    private Color getCharacterBackgroundColor(Color defaultColor) {
      if (cstChar.hasModeAttributes()) {
        switch (mode) {
          case 3:
          case 4:
          case 6:
            if (charsWithAttributes.size()/2 > 1) {
              return warningColor;
            }
            break;
          default:
            break;
        }
      }
      return defaultColor;
    }
  }
//////////////////////////////////////////////////////////////////////////
//
// Content class
//
//////////////////////////////////////////////////////////////////////////
  private class EntryContent extends GapContent{
    /**
     * Scratch decoder reused by the scan methods; each reads what it needs from it before calling
     * another method that overwrites it.
     */
    CstCharacter ch = new CstCharacter('0');
    /**
     * GapContent's constructor already calls replace to insert its implied newline before this
     * class's fields such as ch are set. The flag stays false until then, so that call skips the
     * checks.
     */
    private boolean initialized = false;

    public EntryContent() {
      super();
      initialized = true;
    }

    /**
     * Removed characters are inspected before super.replace discards them, and added ones after
     * they are in place. Attribute bookkeeping and the shared entity lists are then rebuilt on
     * every change.
     */
    protected void replace(int position, int rmSize, Object addItems, int addSize) {
      if (rmSize> 0) {
        checkRemovedContent(position, position+rmSize);
      }
      super.replace(position, rmSize, addItems, addSize);

      if (!initialized) return;

      if (addSize > 0) {
        checkAddedContent(position, (char[])addItems);
      }

      verifyAttributes();
      updatePaaEntities();

    }

    /**
     * Logical positions at or after the gap are shifted by the gap length to become buffer
     * indices; e.g. with the gap at 3..10, removing 4..6 reads buffer 11..13. Each marker fires
     * event 5 with {ordinal, mode}, using the variant that expects a buffer index.
     */
    private void checkRemovedContent(int start, int end) {
      if (fieldType == TYPE_OUTPUT_FIELD) return;

      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      start += (start >= gapStart?gapEnd-gapStart:0);
      end   += (end >= gapStart?gapEnd-gapStart:0);

      for (int i=start;i<end;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= end) return;
        }
        ch.setProperties(buf[i]);

        int mode = ch.getExtendedMode();
        if (mode == -1) continue;
        int id = getIndexForMode(i, mode, false);

        fireAttributeChanged(5, new int[]{id, mode});
      }
    }

    /**
     * Runs after the insertion, so the ordinal counts the new marker itself; each marker fires
     * event 6 with {ordinal, mode}.
     */
    private void checkAddedContent(int position, char[] content) {
      if (fieldType == TYPE_OUTPUT_FIELD) return;

      for (int i=0;i<content.length;i++) {
        ch.setProperties(content[i]);

        int mode = ch.getExtendedMode();
        if (mode == -1) continue;
        int id = getIndexForMode(position+i, mode);

        fireAttributeChanged(6, new int[]{id, mode});
      }
    }

    /**
     * Rewrites one character in place, after mapping the logical index past the gap. The attribute
     * recount runs only when the character had, or now has, mode attributes.
     */
    private void setAttributte(int attribute, int index) {
      char[] buf = (char[])getArray();
      if (index>=getGapStart()) index += getGapEnd()-getGapStart();

      ch.setProperties(buf[index]);
      boolean hadModeAttributes = ch.hasModeAttributes();
      ch.setAttribute(attribute);
      buf[index] = (char)(ch.getProperties());

      if (hadModeAttributes || ch.hasModeAttributes()) verifyAttributes();
      repaint();
    }

    /**
     * Rebuilds charsWithAttributes from the whole buffer. In modes 3, 4 and 6 it then fires event
     * 0 with the raw char of the first attributed character, or -1 when none has attributes.
     */
    private void verifyAttributes() {
      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      charsWithAttributes.removeAllElements();
      for (int i=0;i<buf.length;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= buf.length) break;
        }
        ch.setProperties(buf[i]);
        if (ch.hasModeAttributes()) {
          charsWithAttributes.add(new Integer(i));
          charsWithAttributes.add(new Integer(buf[i]));
        }
      }

      switch (mode) {
      case 3:
      case 4:
      case 6:
        {
          Integer attr = new Integer(-1);
          if (charsWithAttributes.size() > 0) {
            attr = (Integer)charsWithAttributes.elementAt(1);
          }

          fireAttributeChanged(0, attr);
        }
        break;
      default:
        break;
      }
    }

    /**
     * The input field resets and recounts the shared offsets while refilling the start list; the
     * end field refills the end list only. Values not found in containers 0 or 2 are left out.
     */
    private void updatePaaEntities() {
      if (fieldType == TYPE_OUTPUT_FIELD) return;

      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      Vector paaEntities;
      if (fieldType == TYPE_INPUT_FIELD) {
        patternIndexOffset = 0;
        formattedPatternIndexOffset = 0;
        paaEntities = startPaaEntities;
      } else {
        paaEntities = endPaaEntities;
      }

      paaEntities.removeAllElements();

      int containerId = 0;
      for (int i=0;i<buf.length;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= buf.length) return;
        }
        ch.setProperties(buf[i]);

        switch (ch.getExtendedMode()) {
          case 0:
            containerId = 0;
            if (fieldType == TYPE_INPUT_FIELD) patternIndexOffset++;
            break;
          case 2:
            containerId = 2;
            if (fieldType == TYPE_INPUT_FIELD) formattedPatternIndexOffset++;
            break;
          default:
            continue;
        }
        PaaEntity entity = PaaBase.getPaaEntity(ch.getValue(), containerId);
        if (entity != null) paaEntities.addElement(entity);
      }
    }

    public boolean hasOutputMode(int mode) {
      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();
      for (int i=0;i<buf.length;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= buf.length) return false;
        }
        CstCharacter cstChar = new CstCharacter(buf[i]);
        if (cstChar.hasOutputMode(mode)) return true;
      }

      return false;
    }

    public int getIndexForMode(int position, int mode) {
      return getIndexForMode(position, mode, true);
    }

    /**
     * Counts characters in the given extended mode from the start through position inclusive, so
     * the ordinal is 1-based. Example: patterns at 0 and 2 give 2 for position 2. The end field
     * adds the input field's offsets, so with patternIndexOffset 3 the result is 5.
     */
    private int getIndexForMode(int position, int mode, boolean adjustForGap) {
      int index = 0;
      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      if (adjustForGap) {
        position = (position >= gapStart?position+(gapEnd-gapStart):position);
      }

      for (int i=0;i<=position && i < buf.length; i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= buf.length) break;
        }
        ch.setProperties(buf[i]);
        if (ch.isExtendedMode(mode)) index++;
      }

      if (fieldType != TYPE_END_FIELD) return index;

      switch (mode) {
      case 0:
        return index+patternIndexOffset;
      case 2:
        return index+formattedPatternIndexOffset;
      }
      return index;
    }

    /**
     * Maps a logical position across the gap and returns the raw packed char as an int.
     */
    public int getCharAt(int where) {
      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gap = getGapEnd()-gapStart;

      return (int)(where >= gapStart?buf[where+gap]:buf[where]);
    }

    /**
     * Maps mode 3 to container 4 and modes 0 to 2 to the containers of the same number. A table
     * maps entity id to container index, so ids must stay below 256. Ids absent from the container
     * resolve to element 0 because the table defaults to zero. Repeated markers add the entity
     * once per occurrence.
     */
    public Vector getModeInRange(int start, int end, int mode) {
      Vector found = new Vector();
      Vector src = null;

      switch(mode) {
        case 0:
          src = PaaBase.getEntityContainer(0);
          break;
        case 1:
          src = PaaBase.getEntityContainer(1);
          break;
        case 2:
          src = PaaBase.getEntityContainer(2);
          break;
        case 3:
          src = PaaBase.getEntityContainer(4);
          break;
        default:
          return found;
      }

      int count = src.size();

      if (count > 0) {
        char[] buf = (char[])getArray();
        int gapStart = getGapStart();
        int gapEnd = getGapEnd();
        int usedIds[] = new int[256];

        for (int i=0;i<count;i++) {
          Object element = src.elementAt(i);
          if (element instanceof PaaEntity) {
            usedIds[((PaaEntity)element).getId()] = i;
          }
        }

        start += (start >= gapStart?gapEnd-gapStart:0);
        end   += (end >= gapStart?gapEnd-gapStart:0);

        for (int i=start;i<end;i++) {
          if (i >= gapStart && i < gapEnd) {
            i = gapEnd;
            if (gapEnd >= buf.length) return found;
          }
          ch.setProperties(buf[i]);
          if (ch.isExtendedMode(mode)) {
            found.add(src.elementAt(usedIds[ch.getValue()]));
          }
        }
      }

      return found;
    }

    /**
     * Renumbers output markers of one mode after an input or end field change. Event 5 drops
     * markers with the removed id and lowers higher ids by one; event 6 raises ids at or above the
     * new one. Example: removing formatted id 1 turns ids 2 and 3 into 1 and 2.
     */
    private void verifyPaaEntityLabels(int eventId, int id, int mode) {
      CstCharacter cstChar = new CstCharacter();

      char[] buf = (char[])getArray();
      char[] newBuf = new char[buf.length];

      int gapStart = getGapStart();
      int gapEnd = getGapEnd();
      int index = 0;
      boolean sizeChanged = false;

      // Incoming ordinals are 1-based. Pattern markers in output mode 0 already store id+1, while
      // other modes store 0-based ids, so those are lowered by one first.
      if (mode != 0) id -= 1;

      for (int i=0;i<buf.length;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (i >= buf.length) break;
        }
        cstChar.setProperties(buf[i]);
        if (cstChar.hasOutputMode(mode)) {
          int outId = cstChar.getOutputID();

          switch (eventId) {
            case 5:
              if (outId==id) {
                sizeChanged = true;
                continue;
              } else if (outId > id) {
                cstChar.setOutputID(outId-1);
                buf[i] = (char)cstChar.getProperties();
              }
              break;
            case 6:
              if (outId >= id) {
                cstChar.setOutputID(outId+1);
                buf[i] = (char)cstChar.getProperties();
              }
              break;
          }
        }
        newBuf[index++] = buf[i];
      }
      if (sizeChanged) {
        // When markers were dropped, the whole text (buffer length minus gap) is swapped for the
        // compacted copy through GapContent's own replace, so this class's change checks do not
        // run again.
        super.replace(0, buf.length-(gapEnd-gapStart), newBuf, index);
      }
      repaint();
    }

    /**
     * Extended characters lose only their mode attributes; all other characters have the whole
     * attribute reset to 0. Listeners then get event 1 with -1.
     */
    public void clearAttributtes() {
      CstCharacter cstChar = new CstCharacter();
      char[] buf = (char[])getArray();
      int gapStart = getGapStart();
      int gapEnd = getGapEnd();

      for (int i=0;i<buf.length;i++) {
        if (i >= gapStart && i < gapEnd) {
          i = gapEnd;
          if (gapEnd >= buf.length) break;
        }
        cstChar.setProperties(buf[i]);
        if (cstChar.hasExtendedMode()) cstChar.clearAllModeAttributte();
        else cstChar.setAttribute(0);
        buf[i] = (char)cstChar.getProperties();
      }

      charsWithAttributes.removeAllElements();
      repaint();
      fireAttributeChanged(1, new Integer(-1));
    }
  }

  /**
   * Output fields describe only variable and protocol markers by looking up the entity. Other
   * fields describe extended characters the same way. Ordinary characters show their compare mode
   * plus a per-mode text for the set attribute bit.
   */
  private String getAttributeInfo(int ch) {
    ResourceHandler res = PaaBase.resources;

    String result = "";
    String action = "";

    CstCharacter cstChar = new CstCharacter((char)ch);
    cstChar.getValue();

    if (fieldType == TYPE_OUTPUT_FIELD) {
      int containerId = 4;

      switch (cstChar.getOutputMode()) {
      case 3:
        result += "VAR: ";
        containerId = 4;
        break;
      case 8:
        result += "PTC: ";
        containerId = 3;
        break;
      default:
        return result;
      }
      PaaEntity paaEntity = PaaBase.getPaaEntity(cstChar.getOutputID(), containerId);
      result += (paaEntity != null?" ["+paaEntity+"]":" not found! ");
    } else if (cstChar.hasExtendedMode()) {
      int containerId = 0;

      switch (cstChar.getExtendedMode()) {
      case 0:
        result += "PAT: ";
        break;
      case 1:
        result += "PCH: ";
        containerId = 1;
        break;
      case 2:
        result += "FPT: ";
        containerId = 2;
        break;
      case 3:
        result += "VAR: ";
        containerId = 4;
        break;
      default: 
        return result;
      }
      PaaEntity paaEntity = PaaBase.getPaaEntity(cstChar.getValue(), containerId);
      result += (paaEntity != null?" ["+paaEntity+"]":" not found! ");
    } else {
      // More than one (index, char) pair means more than one attributed character; modes 3, 4 and
      // 6 then show the already-set message instead of the bit description.
      boolean hasWarning = charsWithAttributes.size() > 2;

      result += res.getLabel("compareMode") + " = ";
      result += CstCharacter.descriptions[cstChar.getMatchMode()];

      if (cstChar.hasModeAttributes()) {
        switch (mode) {
        case 0:
        case 1:
          result += (cstChar.hasModeAttribute(2)?" - " + res.getTooltip("prm"):"");
          break;
        case 2:
          result += (cstChar.hasModeAttribute(2)?" - " + res.getTooltip("inb"):
                      (cstChar.hasModeAttribute(4)?" - " + res.getTooltip("ina"):""));
          break;
        case 3:
          result += (hasWarning?" - " + res.getMessage("attributeAlreadySet1"):
                (cstChar.hasModeAttribute(2)?" - " + res.getTooltip("fls"):
                (cstChar.hasModeAttribute(4)?" - " + res.getTooltip("fle"):
                (cstChar.hasModeAttribute(8)?" - " + res.getTooltip("fln"):""))));
          break;
        case 4:
          result += (hasWarning?" - " + res.getMessage("attributeAlreadySet1"):
                (cstChar.hasModeAttribute(2)?" - " + res.getTooltip("tps"):
                (cstChar.hasModeAttribute(4)?" - " + res.getTooltip("tpe"):
                (cstChar.hasModeAttribute(8)?" - " + res.getTooltip("tpn"):""))));
          break;
        case 5:
          result += " - " + res.getTooltip("scst");
          break;
        case 6:
          result += (hasWarning?" - " + res.getMessage("attributeAlreadySet1"):
                (cstChar.hasModeAttribute(2)?" - " + res.getTooltip("g08"):
                (cstChar.hasModeAttribute(4)?" - " + res.getTooltip("g16"):
                (cstChar.hasModeAttribute(8)?" - " + res.getTooltip("g24"):
                (cstChar.hasModeAttribute(16)?" - " + res.getTooltip("gpl"):"")))));
          break;
        case 10:
          result += " - " + res.getTooltip("flushCharacter");
          break;
        }
      }
    }
    return result;
  }
}

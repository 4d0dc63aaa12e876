/*
 * Shows a horizontally scrolling row of byte cells backed by a Vector of ByteCell entries, edited
 * by keyboard, mouse and a popup menu that sets per-cell mode and flag bits. The outer panel holds
 * the shared state: entries, cursor, shift anchor, visible window and the list of flagged cells.
 * The nested CommandRow receives key, mouse and focus events, changes that state, and rebuilds its
 * visible children from the scroll bar value. CommandPopupMenu exists only for panels whose scroll
 * bar is at the north; it edits the right-clicked cell and keeps selectedItems and the editor's
 * controls in step with the flag bits.
 */
package com.dalvivik.pma.cell;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;

import com.dalvivik.pma.file.MessageBundle;

/**
 * CommandListPanel implements the variable length input array.
 */

public class CommandListPanel extends JPanel implements AdjustmentListener {

   /**
    * Shared by every panel: set when a popup is shown so the click that follows it does not move
    * the cursor, then cleared by that click.
    */
   private static boolean suppressClick = false;
   private static MessageBundle strings = CstManager.resources;

   private JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
   private CommandPopupMenu popupMenu = null;
   private CommandRow rowPanel = new CommandRow(this);
   /**
    * The cell that was under the mouse when the popup was triggered; show() copies it into the
    * menu's target.
    */
   private ByteCell popupTarget = null;
   /**
    * Placeholder shown after the last entry so the cursor can sit at index getCount() to append;
    * itemAt returns it for any index past the end.
    */
   private ByteCell emptyItem = null;
   private EntryEditor profile = null;
   /**
    * Entries are held by reference: setEntries stores the caller's Vector, so edits here change
    * the caller's list.
    */
   private Vector entries = null;
   /**
    * Cells whose flag bits are non-zero, in the order they were flagged; the popup reads the first
    * one to decide which check boxes stay enabled.
    */
   private Vector selectedItems = new Vector(10);

   private boolean northScroll = true;
   private boolean readOnly = false;
   /**
    * Ranges from 0 to getCount(); the value getCount() addresses the empty placeholder slot.
    */
   private int cursor = 0;
   private int firstVisible = 0;
   private int lastVisible = 0;
   private int visibleCount = 0;
   /**
    * Index where shift was pressed, or -1 when no shifted range is in progress.
    */
   private int anchor = -1;
   private int rangeStart = -1;
   /**
    * Starts at -1 so that the first setMode call with any real mode passes the inequality test and
    * rebuilds the popup.
    */
   private int mode = -1;


   private CommandListPanel(boolean northScroll, boolean readOnly) {
      this.northScroll = northScroll;
      this.readOnly = readOnly;

      this.entries = new Vector();

      // North-scroll panels get the popup menu, and their placeholder has attributes 0. Other
      // panels get no popup, and their placeholder has attributes -1, which also keeps the tooltip
      // handler from describing it.
      if (northScroll) {
         popupMenu = new CommandPopupMenu(this);
         emptyItem = new ByteCell((short) -1, (short) 0);
      }
      else {
         emptyItem = new ByteCell((short) -1,
                                  (short) -1);
      }

      try {
         buildLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Any scroll bar movement, including one caused by setMaximum in refreshChildren, redraws
      // the row through adjustmentValueChanged.
      scrollBar.addAdjustmentListener(this);
   }


   public CommandListPanel(EntryEditor editor, boolean northScroll, boolean readOnly) {
      this(northScroll, readOnly);
      this.profile = editor;
   }


   public CommandListPanel(boolean northScroll) {
      this(northScroll, false);
   }


   private void buildLayout() throws Exception {
      this.setBorder(new EtchedBorder());
      this.setBackground(Color.white);
      this.setLayout(new BorderLayout());

      if (northScroll) {
         add(scrollBar, BorderLayout.NORTH);
      }
      else {
         add(scrollBar, BorderLayout.SOUTH);
      }
      add(rowPanel, BorderLayout.CENTER);
   }


   public void setFlagRange(int lbound, int ubound, int flags) {
      // Clamps lbound into 0..size and ubound into lbound..size, then overwrites the whole
      // attribute word of each cell in the half-open range. For example, with size 20, arguments
      // -3 and 50 cover indexes 0 through 19.
      lbound = (lbound <  0) ? 0 : (lbound > entries.size()) ? entries.size() : lbound;
      ubound = (ubound > entries.size()) ? entries.size() : (ubound < lbound) ? lbound : ubound;

      for (int i = lbound; i < ubound; i++) {
         ByteCell bc = (ByteCell) entries.elementAt(i);

         bc.setAttributes(flags);

      }
   }


   public void clearSelection() {
      for (int i = 0, n = selectedItems.size(); i < n; i++) {
         ByteCell bc = (ByteCell) selectedItems.elementAt(i);

         // Masking with 0xc0 keeps only bits 6 and 7, the mode values 64, 128 and 192 set by the
         // popup's radio items, and drops the lower flag bits. For example, 0x46 becomes 0x40.
         bc.setAttributes(bc.getAttributes() & 0xc0);
         bc.setChanged(false);
      }
      selectedItems.removeAllElements();
   }

   public void setMode(int mode) {
      // Skips all work when the mode is unchanged, because a rebuild would discard the current
      // check boxes.
      if (this.mode != mode) {
         this.mode = mode;

         if (popupMenu != null) {
            popupMenu.rebuildItems();
         }

         rowPanel.refreshChildren();
      }
   }


   public void setEntries(Vector newEntries) {
      entries = newEntries;
      // Resets the cursor and anchor because old positions may lie outside the new list.
      cursor = 0;
      anchor = -1;
      scrollBar.setValue(cursor);

      if (northScroll) {
         // Recomputes which cells are flagged, since selectedItems still refers to cells of the
         // previous list.
         updateSelection();
      }
      if (northScroll && !readOnly) {
         popupMenu.rebuildItems();
      }
      rowPanel.refreshChildren();
   }


   private void updateSelection() {

      // Collects every entry with any flag bit set. When more than one is found and the editor's
      // static mode is 3, 4 or 6, all of them are marked changed, matching what applyCheckState
      // does for cells flagged later through the popup.
      int max = entries.size();
      selectedItems.removeAllElements();
      for (int i = 0; i < max; ++i) {
         ByteCell entry = (ByteCell) entries.elementAt(i);
         int flgs = entry.getFlagBits();
         // Do not set start flag on read only pattern
         if (readOnly && i == 0) { // we need to mask the start
            // Bit 5 has value 32, the same code the popup uses for its fifth flag check box. It is
            // ignored on the first entry of a read-only list, so that cell alone does not count as
            // flagged.
            flgs = flgs & ~(1 << 5);  // code out the start bit
         }

         if (flgs > 0) {
            selectedItems.addElement(entry);
         }
      }

      max = selectedItems.size();
      if (max > 1) {
         switch (EntryEditor.mode) {
            case 3:
            case 4:
            case 6:
               for (int i = 0; i < max; ++i) {
                  ((ByteCell) selectedItems.elementAt(i)).setChanged(true);
               }
               break;
            default:
               break;
         }
      }
   }


   public void setEnabled(boolean enabled) {
      rowPanel.setEnabled(enabled);
      scrollBar.setEnabled(enabled);
      super.setEnabled(enabled);
   }


   public Vector copyEntries() {
      int max = entries.size();
      Vector copy = new Vector(max);

      for (int i = 0; i < max; ++i) {
         ByteCell bc = (ByteCell) entries.elementAt(i);
         // Builds new cells from value and attributes, so the caller can change the copies without
         // touching the cells shown here.
         copy.addElement(new ByteCell(bc.getValue(), bc.getAttributes()));
      }
      return copy;
   }


   public int getCount() {
      return entries.size();
   }


   public void insertText(String text) {
      rowPanel.insertText(text);
   }


   public CommandRow getRowPanel() {
      return rowPanel;
   }


   private void insertItem(ByteCell item, boolean advance) {
      int index = cursor;

      // Inserts only while the cursor is below 8170. Other keystroke insertions are dropped
      // silently, and insertText trims its text before calling here.
      if (index < 8170) {
         if (northScroll) {
            // North-scroll panels insert new cells with all attributes cleared, even if the cell
            // arrived with a mode.
            item.setAttributes(0);
         }
         entries.insertElementAt(item, index);
         rowPanel.refreshChildren();

         if (advance) {
            // Advancing moves the cursor past the new cell and selects whatever now follows it,
            // which is the placeholder when inserting at the end.
            item = itemAt(++cursor);
            item.setSelected(true);
         }
      }
   }


   private ByteCell itemAt(int index) {
      ByteCell result = null;

      if (index < entries.size()) {
         // A negative index is clamped to the first entry rather than rejected.
         result = (ByteCell) entries.elementAt((index < 0) ? 0 : index);
      }
      else {
         result = emptyItem;
      }
      return result;
   }


   private int indexAt(Point p) {
      // Converts a pixel x offset into an entry index by counting whole cell widths from the first
      // visible index. For example, scroll value 10, x 45 and width 20 give 12. The result is
      // capped at getCount(), the placeholder slot.
      int index = scrollBar.getValue() + (p.x / (ByteCell.width));

      if (index > getCount()) {
         index = getCount();
      }
      return index;
   }


   private void keepCursorVisible() {
      // Scrolls only when the cursor leaves the window. Moving left past the window puts the
      // cursor at its left edge. Moving right past it puts the cursor at the right edge: with
      // visibleCount 8 and the cursor at 18, the scroll value becomes 11 and cells 11 through 18
      // are shown.
      if (firstVisible > cursor) {
         scrollBar.setValue(cursor);
      }
      else if (lastVisible < cursor) {
         scrollBar.setValue(cursor - (visibleCount - 1));
      }
   }


   public void adjustmentValueChanged(AdjustmentEvent e) {
      rowPanel.refreshChildren();
   }


   static class CommandRow extends JComponent {
      private final CommandListPanel panel;

      public CommandRow(CommandListPanel panel) {
         this.panel = panel;
         try {
            configure();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         // Enabling these event masks routes key and mouse events to the process methods below,
         // even though no listeners are registered.
         enableEvents(AWTEvent.KEY_EVENT_MASK);
         enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      }


      private void configure() throws Exception {
         this.setBackground(Color.white);
         this.setOpaque(false);
         this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      }


      protected void processKeyEvent(KeyEvent e) {
         int code = e.getKeyCode();
         // The cursor is remembered so that, after any handler has run, a move can be detected and
         // the row redrawn once.
         int before = panel.cursor;
         int mask = e.getModifiers();
         switch (e.getID()) {
            case KeyEvent.KEY_TYPED:
               // only unmodified or shifted keys are typed into cells
               if (mask == 0 || (mask & KeyEvent.SHIFT_MASK) != 0) {
                  panel.handleKey(e);
               }
               break;
            case KeyEvent.KEY_PRESSED:
               if (code == KeyEvent.VK_SHIFT) {
                  // Pressing shift records the anchor, clamped to the placeholder index, and
                  // starts a new range.
                  panel.anchor = (panel.cursor >= panel.getCount()) ?
                                 panel.getCount() : panel.cursor;
                  panel.rangeStart = -1;
               }
               else if (!e.isActionKey()) {
                  panel.doNothing();
               }
               // Runs for every pressed key, shift included; keys that are not navigation or
               // deletion keys fall through without effect.
               panel.handleControlKey(code);
               break;
            case KeyEvent.KEY_RELEASED:
               // Releasing any key other than shift while shift is not held ends the shifted
               // range.
               if ((mask & KeyEvent.SHIFT_MASK) == 0 && code != KeyEvent.VK_SHIFT) {
                  panel.anchor = -1;
               }
               break;
         }

         if (before != panel.cursor) { //check for change
            ByteCell selection = panel.itemAt(panel.cursor);
            selection.setSelected(true);

            if (panel.anchor != -1) { // have anchor
               // Records the first cell of the range on the cursor side. For example, anchor 4 and
               // cursor 6 give rangeStart 5; anchor 6 and cursor 4 give rangeStart 4.
               panel.rangeStart = panel.anchor < panel.cursor ? panel.cursor - 1 : panel.cursor;
            }
            panel.keepCursorVisible();
            refreshChildren();
         }
      }


      public void insertText(String text) {
         // Leaves room so the list never exceeds 8192 minus 3 entries. For example, with 100
         // entries at most 8089 characters are inserted.
         int max = 8192 - (panel.entries.size() + 3);
         text = text.substring(0, Math.min(text.length(), max));


         // Each byte of the text, in the platform's default charset, becomes one cell inserted at
         // the cursor.
         byte[] array = text.getBytes();
         ByteCell item;
         int mode = panel.northScroll ? 0 : -1;

         for (int i = 0; i < array.length; i++) {
            item = new ByteCell((short) array[i], (short) mode);
            panel.insertItem(item, true);
         }
         panel.keepCursorVisible();
      }


      protected void processMouseMotionEvent(MouseEvent e) {
         int index = panel.indexAt(e.getPoint());
         ByteCell item = panel.itemAt(index);

         // Shows a tooltip with the cell's description and index only for real entries. It is
         // cleared over the placeholder or any cell whose attributes are -1.
         if (item.getAttributes() != -1 && item != panel.emptyItem) {
            StringBuffer buf = new StringBuffer();

            setToolTipText(buf.append(item.describe(panel.profile.mode)).append(", Index: ").append(index).toString());
         }
         else {
            setToolTipText(null);
         }
         super.processMouseMotionEvent(e);
      }


      public void processMouseEvent(MouseEvent e) {
         Point pos = e.getPoint();
         Component target = getComponentAt(pos);

         // A popup trigger is handled only on a real cell, and only when the panel has a popup
         // menu; the menu is then aimed at that cell.
         if (e.isPopupTrigger() && panel.popupMenu != null) {
            if (target instanceof ByteCell) {
               panel.popupTarget = (ByteCell) target;

               // do not show popup on empty items
               if (target != panel.emptyItem) {

                  panel.popupMenu.show(this, e.getX(), e.getY());
                  suppressClick = true;
               }
            }
         }
         else {
            switch (e.getID()) {
               case MouseEvent.MOUSE_CLICKED:
                  if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
                     // A left click moves the cursor to the clicked slot and ends any shift range,
                     // unless the click belongs to a popup that was just shown.
                     if (!suppressClick) {

                        requestFocus();
                        panel.cursor = panel.indexAt(pos);
                        ByteCell item = panel.itemAt(panel.cursor);
                        item.setSelected(true);
                        panel.anchor = -1;
                        refreshChildren();
                     }
                  }
                  // Cleared on every click, so only the first click after a popup is ignored.
                  suppressClick = false;
                  break;
               case MouseEvent.MOUSE_ENTERED:
               case MouseEvent.MOUSE_EXITED:
                  super.processMouseEvent(e);
                  break;
            }
         }
         // Consumed so the click does not also reach the cell components underneath.
         e.consume();
      }


      public void processFocusEvent(FocusEvent e) {
         switch (e.getID()) {
            case FocusEvent.FOCUS_GAINED:
               break;
            case FocusEvent.FOCUS_LOST:
               // Losing focus deselects whichever cell is globally selected, so no caret shows in
               // an unfocused row.
               ByteCell selection = ByteCell.getSelectedCell();
               selection.setSelected(false);
               break;
         }
      }


      public void paintChildren(Graphics g) {

         if (isEnabled()) {
            super.paintChildren(g);
         }
         else {
            // A disabled row hides its cells behind a light gray fill instead of painting them.
            g.setColor(Color.lightGray);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
         }
      }


      public void setBounds(int x, int y, int w, int h) {
         super.setBounds(x, y, w, h);

         // The number of whole cells that fit; for example, width 205 with cell width 20 gives 10.
         // It sets the scroll bar's thumb size before the cells are laid out again.
         panel.visibleCount = w / ByteCell.width;
         panel.scrollBar.setVisibleAmount(panel.visibleCount);
         refreshChildren();
      }


      private void refreshChildren() {
         // Counts one extra slot for the placeholder, so the scroll bar can reach the append
         // position.
         int full_length = panel.getCount() + 1;

         // When the maximum is out of date, only setMaximum is called. The scroll bar then reports
         // the model change through adjustmentValueChanged, which calls back here with matching
         // values to rebuild the row.
         if (full_length == panel.scrollBar.getMaximum()) {
            panel.firstVisible = panel.scrollBar.getValue();
            // Fills the window from the scroll value. Slots past the last entry resolve to the
            // placeholder through itemAt.
            panel.lastVisible = Math.min(full_length, panel.firstVisible + (panel.visibleCount - 1));
            removeAll();

            ByteCell item;
            for (int i = panel.firstVisible; i <= panel.lastVisible; i++) {
               item = panel.itemAt(i);
               this.add(item);
               // Highlighting is cleared on every cell that is shown each time the row is rebuilt.
               item.setHighlighted(false);
            }

            revalidate();
            repaint();
         }
         else {
            panel.scrollBar.setMaximum(full_length);
         }
      }
   }


   private void doNothing() {
   }


   private void handleKey(KeyEvent e) {
      final ByteCell selection = ByteCell.getSelectedCell();
      ByteCell item;

      // In insert mode, a selected cell at nibble index 1 takes the key itself and the cursor
      // advances once that cell reports completion. Otherwise a fresh cell takes the key. It is
      // inserted with advancing if handleKey returned true, inserted without advancing if the key
      // left it at nibble index 1, and discarded otherwise.
      if (CstManager.isInsertMode()) {
         if (selection.getNibbleIndex() == 1) {
            if (selection.handleKey(e)) {
               cursor++;
            }
         }
         else {
            item = new ByteCell();
            item.setSelected(true);

            if (item.handleKey(e)) {
               insertItem(item, true);
            }
            else if (item.getNibbleIndex() == 1) {
               insertItem(item, false);
            }
            else {
               selection.setSelected(true);
            }
         }
      }
      else if (selection == emptyItem) {
         /* then create a new cell */
         item = new ByteCell();
         item.setSelected(true);

         if (item.handleKey(e)) {
            insertItem(item, true);
         }
         else if (item.getNibbleIndex() == 1) {
            insertItem(item, false);
         }
         else {
            emptyItem.setSelected(true);
         }
      }
      else {
         if (selection.handleKey(e)) {
            // Overwriting an existing cell advances the cursor, capped at the placeholder slot.
            cursor = (cursor + 1) > getCount() ? getCount() : (cursor + 1);
         }
      }
   }


   private void handleControlKey(int code) {
      if (code == KeyEvent.VK_DOWN) {
         ByteCell selection = ByteCell.getSelectedCell();
         // Down and Up switch the selected cell between edit modes 1 and 0 without moving the
         // cursor.
         selection.setEditMode((byte) 1);
      }
      else if (code == KeyEvent.VK_UP) {
         ByteCell selection = ByteCell.getSelectedCell();
         selection.setEditMode((byte) 0);
      }
      else if (code == KeyEvent.VK_HOME) {
         cursor = 0;
      }
      else if (code == KeyEvent.VK_END) {
         cursor = getCount();
      }

      else if (code == KeyEvent.VK_PAGE_DOWN) {
         // Page Down moves the cursor a page toward index 0, and Page Up a page toward the end.
         // Both are clamped to the range 0..getCount().
         cursor = (cursor - visibleCount) > 0 ? cursor - visibleCount : 0;
      }
      else if (code == KeyEvent.VK_PAGE_UP) {
         cursor = (cursor + visibleCount) > getCount() ? getCount() : cursor + visibleCount;
      }
      else if (code == KeyEvent.VK_LEFT) {
         cursor = (cursor - 1) > 0 ? cursor - 1 : 0;
      }
      else if (code == KeyEvent.VK_RIGHT) {
         cursor = (cursor + 1) > getCount() ? getCount() : (cursor + 1);
      }
      else if (code == KeyEvent.VK_DELETE) {
         // Delete removes the cell under the cursor and has no effect on the placeholder. The
         // cursor stays put, so the next cell slides under it.
         if ((cursor + 1) <= getCount()) {
            ByteCell removed = itemAt(cursor);
            entries.removeElementAt(cursor);
            // When the removed cell was flagged, the popup's enabled state is refreshed. If
            // exactly one flagged cell remains, its changed mark is cleared, as also happens when
            // a flag is unchecked.
            if (selectedItems.removeElement(removed)) {
               popupMenu.updateEnabledState();
               if (selectedItems.size() == 1) {
                  ((ByteCell) selectedItems.elementAt(0)).setChanged(false);
               }
            }
            ByteCell selection = itemAt(cursor);
            selection.setSelected(true);
            rowPanel.refreshChildren();
         }
      }
      else if (code == KeyEvent.VK_BACK_SPACE) {
         // Backspace does nothing at the start of the list; otherwise it removes the cell before
         // the cursor and moves the cursor back onto its slot.
         if (cursor - 1 < 0) {
            return;
         }
         ByteCell removed = itemAt(cursor - 1);
         entries.removeElementAt(--cursor); // removes element from entries, decrements the cursor
         if (selectedItems.removeElement(removed)) {
            popupMenu.updateEnabledState();
            if (selectedItems.size() == 1) {
               ((ByteCell) selectedItems.elementAt(0)).setChanged(false);
            }
         }
         rowPanel.refreshChildren();
      }
   }


   public void processFocusEvent(FocusEvent e) {
      switch (e.getID()) {
         case FocusEvent.FOCUS_GAINED:
            // The outer panel passes focus to the row, which handles the keys, and selects the
            // cell under the cursor.
            rowPanel.requestFocus();
            ByteCell selection = itemAt(cursor);
            selection.setSelected(true);
            break;
         case FocusEvent.FOCUS_LOST:
      }
   }








   /**
    * Holds four radio items that set a cell's mode, followed, after a separator, by up to four
    * flag check boxes chosen by the panel's mode. Selections are applied to the cell captured in
    * show().
    */
   static class CommandPopupMenu extends JPopupMenu implements ActionListener {
      ByteCell target = null;
      ButtonGroup modeGroup = new ButtonGroup();
      JRadioButtonMenuItem optionM = new JRadioButtonMenuItem(strings.getLabel("m"), true);
      JRadioButtonMenuItem optionDc = new JRadioButtonMenuItem(strings.getLabel("dc"), true);
      JRadioButtonMenuItem optionDce = new JRadioButtonMenuItem(strings.getLabel("dce"), true);
      JRadioButtonMenuItem optionIca = new JRadioButtonMenuItem(strings.getLabel("ica"), true);
      /**
       * Items are added in this order, so their component indexes 0 to 3 match the first four
       * entries of itemCodes.
       */
      JMenuItem[] allItems = new JMenuItem[] {optionM, optionDc, optionDce, optionIca};
      /**
       * Holds up to five slots; rebuildItems fills them from index 0 without gaps, and later code
       * stops at the first null.
       */
      JMenuItem[] subItems = new JMenuItem[5];
      JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

      /**
       * Indexes 0 to 3 are mode values, one for each radio item. Indexes 4 to 8 are flag bits for
       * the check boxes.
       */
      int[] itemCodes = new int[] {0, 64, 128,
                                   192, 2, 4,
                                   8, 16, 32};

      private final CommandListPanel panel;

      public CommandPopupMenu(CommandListPanel panel) {
         this.panel = panel;
         modeGroup.add(optionM);
         modeGroup.add(optionDc);
         modeGroup.add(optionDce);
         modeGroup.add(optionIca);

         for (int i = 0; i < allItems.length; i++) {
            this.add(allItems[i]);
         }
      }


      public JMenuItem add(JMenuItem item) {
         super.add(item);
         // Every item added through this override notifies the menu, and removeItem undoes both
         // steps.
         item.addActionListener(this);
         return item;
      }


      public void removeItem(JMenuItem item) {
         super.remove(item);
         item.removeActionListener(this);
      }


      public void actionPerformed(ActionEvent e) {
         if (target != null) {
            JMenuItem item = (JMenuItem) e.getSource();
            // The separator takes component index 4, so check boxes start at index 5. For example,
            // index 5 maps to itemCodes[4] = 2, and index 7 maps to itemCodes[6] = 8.
            int index = getComponentIndex(item);

            // items after the mode radio buttons are flag check boxes
            if (index > 3) {
               boolean selected = item.isSelected();
               target.updateFlags(itemCodes[index - 1], selected, panel.mode);

               if (selected) {
                  // Checking a box adds the target to the flagged cells once. When several are now
                  // flagged and the mode calls for it, the first flagged cell is marked changed as
                  // well.
                  if (panel.selectedItems.indexOf(target) == -1) {
                     panel.selectedItems.addElement(target);
                  }
                  if (panel.selectedItems.size() > 1 && applyCheckState()) {
                     ((ByteCell) panel.selectedItems.elementAt(0)).setChanged(true);
                  }
               }
               else {
                  // Unchecking a box removes the target from the flagged cells and clears its
                  // mark. A single remaining flagged cell also loses its mark.
                  panel.selectedItems.removeElement(target);
                  target.setChanged(false);
                  if (panel.selectedItems.size() == 1) {
                     ((ByteCell) panel.selectedItems.elementAt(0)).setChanged(false);
                  }
               }
               updateEnabledState();
            }
            else {
               // A radio item replaces the target's mode bits with 0, 64, 128 or 192.
               target.setAttributeBits(itemCodes[index]);
            }
            panel.rowPanel.refreshChildren();
         }
      }


      private boolean applyCheckState() {
         boolean retVal = false;

         // Modes 3, 4 and 6 mark the target changed and report true. Every other listed mode
         // clears the mark. Unlisted modes leave it as it is and return false.
         switch (panel.mode) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
               target.setChanged(false);
               break;
            case 3:
            case 4:
            case 6:
               target.setChanged(true);
               retVal = true;
               break;
         }
         return retVal;
      }


      private void updateEnabledState() {
         // Read-only panels skip all of this, which matters because their mode 3 and 4 menus have
         // no third check box.
         if (!panel.readOnly) {
            int flags;
            switch (panel.mode) {
               case 0:
               case 1:
               case 2:
               case 5:
               case 6:
               case 7:
               case 8:
                  panel.profile.outputList.setVisible(false);
                  panel.profile.countSpinner.setEnabled(false);
                  break;
               case 3:
               case 4:
                  // The flags of the first flagged cell decide which single check box stays
                  // enabled. Value 2 enables only the first box and shows the output list. Value 8
                  // enables only the third box and the count spinner. Any other value enables all
                  // three.
                  flags = currentFlags();
                  panel.profile.countSpinner.setEnabled(flags == 8);
                  panel.profile.outputList.setVisible(flags == 2);
                  if (flags == 2) {
                     subItems[0].setEnabled(true);
                     subItems[1].setEnabled(false);
                     subItems[2].setEnabled(false);
                  }
                  else if (flags == 4) {
                     subItems[0].setEnabled(false);
                     subItems[1].setEnabled(true);
                     subItems[2].setEnabled(false);
                  }
                  else if (flags == 8) {
                     subItems[0].setEnabled(false);
                     subItems[1].setEnabled(false);
                     subItems[2].setEnabled(true);
                  }
                  else {
                     subItems[0].setEnabled(true);
                     subItems[1].setEnabled(true);
                     subItems[2].setEnabled(true);
                  }
                  break;
            }
         }
      }


      private int currentFlags() {
         return (panel.selectedItems.size() > 0) ?
                 ((ByteCell) panel.selectedItems.elementAt(0)).getFlagBits() : 0;
      }


      public void rebuildItems() {
         // The old separator and check boxes are removed and detached from this listener before
         // new ones are created for the panel's current mode.
         remove(separator);
         for (int i = 0; i < subItems.length; i++) {
            if (subItems[i] != null) { // remove all items from list
               removeItem(subItems[i]);
               subItems[i] = null;
            }
         }

         switch (panel.mode) {
            case 0:
               subItems[0] = new JCheckBoxMenuItem(strings.getLabel("parameter"));
               break;
            case 2:
               subItems[0] = new JCheckBoxMenuItem(strings.getLabel("before"));
               subItems[1] = new JCheckBoxMenuItem(strings.getLabel("after"));
               break;
            case 3:
            case 4:
               // Read-only panels get a disabled start box and an end box, and no count box.
               if (panel.readOnly) { // start must be set
                  subItems[0] = new JCheckBoxMenuItem(strings.getLabel("start"));
                  subItems[0].setEnabled(false);
                  subItems[1] = new JCheckBoxMenuItem(strings.getLabel("end"));
               }
               else {
                  subItems[0] = new JCheckBoxMenuItem(strings.getLabel("start"));
                  subItems[1] = new JCheckBoxMenuItem(strings.getLabel("end"));
                  subItems[2] = new JCheckBoxMenuItem(strings.getLabel("count"));
               }
               break;
            case 6:
               subItems[0] = new JCheckBoxMenuItem(strings.getLabel("g08"));
               subItems[1] = new JCheckBoxMenuItem(strings.getLabel("g16"));
               subItems[2] = new JCheckBoxMenuItem(strings.getLabel("g24"));
               subItems[3] = new JCheckBoxMenuItem(strings.getLabel("gpl"));
               break;
         }

         // The separator is added only when the mode has at least one check box; adding stops at
         // the first empty slot.
         if (subItems[0] != null) {
            add(separator);
            int i = 0;
            while (subItems[i] != null) {
               add(subItems[i++]);
            }
         }
         updateEnabledState();
      }


      public void show(Component invoker, int x, int y) {
         target = panel.popupTarget;
         // Selects the radio item at the target's mode index.
         allItems[target.getMode()].setSelected(true);
         // highestBit gives a 1-based position into the check boxes, with 0 meaning none. The
         // boxes are cleared first and then only that one is checked.
         int index = target.highestBit(panel.mode);
         for (int i = 0; subItems[i] != null && i < subItems.length; i++) {
            subItems[i].setSelected(false);
         }
         for (int i = 0; i < allItems.length; i++) {
            allItems[i].setEnabled(true);
         }

         if (index > 0 && subItems[index - 1] != null) {
            subItems[index - 1].setSelected(true);

            // In mode 0, a cell that has its parameter box checked may keep only the dc mode item
            // enabled.
            if (panel.mode == 0) { // disallow multiple mode changes on m subparameters
               optionM.setEnabled(false);
               optionDce.setEnabled(false);
               optionIca.setEnabled(false);
            }
         }
         super.show(invoker, x, y);
      }

   }


}

package com.dalvivik.pma.pattern;

import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.paa.PatternCharacter;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Runs a CST test on its own thread: the input area of the test frame is fed through the
 * bundle's CSTs as the printer would, and the data that reaches the printer goes to the output
 * area, followed by the replies, events and problems met on the way.
 */
class CstTestRunner extends Thread {
  private static final int NORMAL = 0, FLUSH = 1, TRANSPARENT = 2;

  private final PaaBase context;
  private final CstEditorFrame frame;
  private volatile boolean stopRequested = false;

  private final Vector models = new Vector();
  private boolean[] on;
  private int first;
  private int active;
  private int mode = NORMAL;
  private Vector endCells;
  private int count;
  private final Set usedOnce = new HashSet();
  private final StringBuffer log = new StringBuffer();

  public CstTestRunner(PaaBase context, CstEditorFrame frame) {
    this.context = context;
    this.frame = frame;
    for (int i = 0; i < context.entryTables.size(); i++)
      models.addElement(((JTable) context.entryTables.elementAt(i)).getModel());
  }

  /** Only asks the run to end; it stops before the next input character. */
  public void requestStop() {
    stopRequested = true;
  }

  public void run() {
    final int index = context.getSelectedEntryIndex();
    context.setEnabled(false);
    frame.setControlsEnabled(false);
    String result = "";
    try {
      first = Math.max(0, index);
      result = emulate(frame.getInputArea().getBytes2());
    } finally {
      final String text = result;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          frame.getOutputArea().setText(text);
          frame.setControlsEnabled(true);
          context.selectEntry(index);
          context.setEnabled(true);
        }
      });
    }
  }

  /**
   * Passes the data through the CSTs, starting with the selected one.
   * @return the data for the printer, then the test log
   */
  String emulate(byte[] in) {
    StringBuffer out = new StringBuffer();
    reset();
    int pos = 0;
    while (pos < in.length && !stopRequested) {
      if (mode != NORMAL) {
        pos = handleMode(in, pos, out);
        continue;
      }
      CstModel cst = (CstModel) models.elementAt(active);
      CstEntry best = null;
      int bestLen = 0;
      Vector entries = cst.getEntryList();
      for (int i = 0; i < entries.size(); i++) {
        CstEntry entry = (CstEntry) entries.elementAt(i);
        if (entry.hasFlag(CstEntry.FLAG_ERROR) || usedOnce.contains(entry))
          continue;
        if (!on[active] && entry.getType() != CstEntry.KIND_CST_ON)
          continue;
        int len = match(scanCells(entry), in, pos);
        if (len > bestLen) {
          best = entry;
          bestLen = len;
        }
      }
      if (best == null) {
        out.append((char) (in[pos] & 0xff));
        pos++;
        continue;
      }
      if (best.isOnce())
        usedOnce.add(best);
      apply(best, in, pos, bestLen, out);
      pos += bestLen;
    }
    if (stopRequested)
      log.append("Test stopped by the user.\n");
    if (mode == FLUSH)
      log.append("Warning: the data ended in flush mode.\n");
    else if (mode == TRANSPARENT)
      log.append("Warning: the data ended in transparent mode.\n");
    if (log.length() > 0)
      out.append("\n******************\n").append(log);
    return out.toString();
  }

  private void reset() {
    active = first < models.size() ? first : 0;
    on = new boolean[models.size()];
    for (int i = 0; i < on.length; i++) {
      // A CST with an ON entry starts switched off.
      on[i] = true;
      Vector entries = ((CstModel) models.elementAt(i)).getEntryList();
      for (int j = 0; j < entries.size(); j++)
        if (((CstEntry) entries.elementAt(j)).getType() == CstEntry.KIND_CST_ON)
          on[i] = false;
    }
    mode = NORMAL;
  }

  /** The cells to scan: a flush or transparent start/end pair scans its start part only. */
  private static Vector scanCells(CstEntry entry) {
    Vector cells = entry.getInputs();
    int end = entry.indexOfEndAttribute();
    if (end > 0 && isStart(entry))
      return new Vector(cells.subList(0, end));
    return cells;
  }

  private static boolean isStart(CstEntry entry) {
    CellAttribute first = entry.findFirstSet();
    return first != null && first.hasAnyFlag(CellAttribute.FLAG_BIT_2);
  }

  /** @return the number of bytes the cells match at pos, 0 for no match */
  static int match(Vector cells, byte[] in, int pos) {
    if (cells.size() == 0 || pos + cells.size() > in.length)
      return 0;
    for (int i = 0; i < cells.size(); i++)
      if (!matches((CellAttribute) cells.elementAt(i), in[pos + i] & 0xff))
        return 0;
    return cells.size();
  }

  static boolean matches(CellAttribute cell, int b) {
    switch (cell.getIndex()) {
      case CellAttribute.NONE:
        break;
      case PaaBase.PATTERN_CHAR_INDEX: {
        PaaEntity entity = PaaBase.findEntity(cell.getLowByte(), PaaBase.PATTERN_CHAR_INDEX);
        if (entity instanceof PatternCharacter) {
          byte[] range = ((PatternCharacter) entity).getRange();
          for (int i = 0; i < range.length; i++)
            if ((range[i] & 0xff) == b)
              return true;
        }
        return false;
      }
      default:
        // patterns, formatted patterns and variables are not emulated
        return false;
    }
    int v = cell.getLowByte();
    switch (cell.getType()) {
      case 1: // ? any character
        return true;
      case 2: // ! any other character
        return v != b;
      case 3: // + ignoring case
        return Character.toLowerCase((char) v) == Character.toLowerCase((char) b);
      default:
        return v == b;
    }
  }

  private void apply(CstEntry entry, byte[] in, int pos, int len, StringBuffer out) {
    Vector cells = entry.getInputs();
    switch (entry.getType()) {
      case CstEntry.KIND_PARAMETER:
        out.append(entry.getOutputChars(false, false));
        break;
      case CstEntry.KIND_BEFORE_AFTER:
        break;
      case CstEntry.KIND_INSERT: {
        String insert = new String(entry.getOutputChars(false, false));
        for (int i = 0; i < len; i++) {
          CellAttribute cell = (CellAttribute) cells.elementAt(i);
          if (cell.hasAnyFlag(CellAttribute.FLAG_BIT_2))
            out.append(insert);
          out.append((char) (in[pos + i] & 0xff));
          if (cell.hasAnyFlag(CellAttribute.FLAG_BIT_4))
            out.append(insert);
        }
        break;
      }
      case CstEntry.KIND_FLUSH:
      case CstEntry.KIND_TRANSPARENT: {
        CellAttribute attr = entry.findFirstSet();
        int next = entry.getType() == CstEntry.KIND_FLUSH ? FLUSH : TRANSPARENT;
        if (attr != null && attr.hasAnyFlag(CellAttribute.FLAG_BIT_8)) {
          String digits = new String(entry.getOutputBytes());
          count = 0;
          for (int i = 0; i < Math.min(6, digits.length()); i++)
            count = 10 * count + digits.charAt(i) - '0';
          endCells = null;
          mode = count > 0 ? next : NORMAL;
        } else if (attr != null && attr.hasAnyFlag(CellAttribute.FLAG_BIT_2)) {
          int end = entry.indexOfEndAttribute();
          endCells = end > 0 ? new Vector(cells.subList(end, cells.size())) : null;
          count = 0;
          mode = next;
        }
        break;
      }
      case CstEntry.KIND_SELECT_CST: {
        String name = entry.getOutputString(false);
        int found = -1;
        for (int i = 0; i < models.size() && found < 0; i++)
          if (name.equals(((CstModel) models.elementAt(i)).getName()))
            found = i;
        if (found < 0)
          log.append("Error: CST-SELECT '" + name + "': the CST does not exist.\n");
        else
          active = found;
        break;
      }
      case CstEntry.KIND_CST_ON:
        on[active] = true;
        break;
      case CstEntry.KIND_CST_OFF:
        on[active] = false;
        break;
      case CstEntry.KIND_RESET:
        reset();
        break;
      case CstEntry.KIND_REPLY:
        log.append("Reply to host: '" + new String(entry.getOutputChars(false, false)) + "'\n");
        break;
      case CstEntry.KIND_EVENT:
        log.append("Event: ID = "
                   + ((CellAttribute) entry.getOutputs().elementAt(0)).getPacked() + "\n");
        break;
      default:
        // skip graphics, variables: not emulated, the data passes unchanged
        log.append("Not emulated: " + entry.describeMode() + "\n");
        for (int i = 0; i < len; i++)
          out.append((char) (in[pos + i] & 0xff));
        break;
    }
  }

  /** One step in flush or transparent mode. @return the next input position */
  private int handleMode(byte[] in, int pos, StringBuffer out) {
    if (count > 0) {
      if (mode == TRANSPARENT)
        out.append((char) (in[pos] & 0xff));
      if (--count == 0)
        mode = NORMAL;
      return pos + 1;
    }
    int len = endCells != null ? match(endCells, in, pos) : endEntryMatch(in, pos);
    if (len > 0) {
      mode = NORMAL;
      return pos + len;
    }
    if (mode == TRANSPARENT)
      out.append((char) (in[pos] & 0xff));
    return pos + 1;
  }

  /** Length of an end entry of the active CST that matches at pos. */
  private int endEntryMatch(byte[] in, int pos) {
    Vector entries = ((CstModel) models.elementAt(active)).getEntryList();
    for (int i = 0; i < entries.size(); i++) {
      CstEntry entry = (CstEntry) entries.elementAt(i);
      CellAttribute attr = entry.findFirstSet();
      if ((entry.getType() == CstEntry.KIND_FLUSH || entry.getType() == CstEntry.KIND_TRANSPARENT)
          && attr != null && attr.hasAnyFlag(CellAttribute.FLAG_BIT_4)) {
        int len = match(entry.getInputs(), in, pos);
        if (len > 0)
          return len;
      }
    }
    return 0;
  }
}

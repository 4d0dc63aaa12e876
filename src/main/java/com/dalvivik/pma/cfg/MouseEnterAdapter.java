package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class is a custom <code>MouseListener</code> that responds
 * to enter events on the <code>IntegerEditor</code> class.
 */
class MouseEnterAdapter extends MouseAdapter {

  /** uses a <code>IntegerEditor</code> to do all the work. */
  IntegerEditor target;

  /**
   * Standard constructor.
   * @param source <code>IntegerEditor</code>.
   */
  MouseEnterAdapter(IntegerEditor source) {
    // The target editor must be non-null, because every enter event is forwarded to it.
    target = source;
  }

  /**
   * Passes the enter event to selectSpinner in the
   * <code>IntegerEditor</code>.
   * @param evt <code>MouseEvent</code>.
   */
  public void mouseEntered(MouseEvent evt) {
    // Only enter events are acted on. Other mouse events fall through to the empty MouseAdapter
    // methods.
    target.selectPanel(evt);
  }


}

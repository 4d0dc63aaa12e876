package com.dalvivik.pma.cfg;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * This KeyAdapter passes key released events on to the ConfigEditor.
 */
class CClosure2 extends KeyAdapter
{
  /**
   * Every key released is handed to this editor.
   */
  private final ConfigEditor editor;

  //------------------------------------------------------------------------
  /**
   * Constructor
   */

  CClosure2( ConfigEditor editor)
  {
    this.editor = editor;
  }
  //------------------------------------------------------------------------
  /**
   *
   * This method is to capture the key released event and act on the
   * KeyEvent as necessary.
   * @param event the KeyEvent to processs.
   */

  public void keyReleased(KeyEvent event)
  {
    // All handling happens in handleKey.
    editor.handleKey( event);
  }
}

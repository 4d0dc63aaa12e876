/*
 * Run as its own thread, it takes two messages from a ConfigDownloader, passes message 1 to the
 * editor's showMessage, and shows both messages in a warning dialog over the given frame.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * This thread shows the downloader's messages in the editor and
 * in a warning dialog.
 * 
 */
class CClosure extends Thread
{
  private final ConfigDownloader downloader;
  private final JFrame           parentFrame;
  private final ConfigEditor     editor;

  //------------------------------------------------------------------------
  /**
   *
   * Constructor
   */
  CClosure( ConfigEditor editor, ConfigDownloader downloader, JFrame parentFrame)
  {
    this.editor      = editor;
    this.downloader  = downloader;
    this.parentFrame = parentFrame;
  }
  //------------------------------------------------------------------------
  /**
   * Code executed in this thread.
   */
  public void run()
  {
    // Message 1 is both the editor text and the dialog's first line, and message 0 follows after a
    // blank line, so "A" and "B" give "A\n\nB".
    String title = downloader.getMessage( 1);
    editor.showMessage(title);
    String text  = title + "\n\n" + downloader.getMessage(0);
    JOptionPane.showMessageDialog( parentFrame, text,
            ConfigEditor.bundle.getTitle( "warning"), JOptionPane.WARNING_MESSAGE);
  }
}

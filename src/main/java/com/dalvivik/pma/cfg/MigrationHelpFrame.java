/*
 * Window that pages through HTML help pages loaded from class resources (migHelp1.html,
 * migHelp2.html and so on) in a read-only text pane. page holds the current number, and Previous
 * and Next change it within 1 to 6. showPage loads the page and enables or disables the buttons to
 * match. Close or the window's close box hides and disposes the frame.
 */
package com.dalvivik.pma.cfg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import com.dalvivik.pma.layout.DialogManager;

public class MigrationHelpFrame extends JFrame implements ActionListener {
  JPanel contentPanel;
  BorderLayout borderLayout = new BorderLayout();
  JPanel southPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton closeButton = new JButton();
  JButton nextButton = new JButton();
  JButton previousButton = new JButton();
  BorderLayout southLayout = new BorderLayout();
  GridLayout buttonLayout = new GridLayout();
  Border contentBorder;
  JScrollPane scrollPane = new JScrollPane();
  JTextPane helpPane = new JTextPane();

  /**
   * Current page; actionPerformed keeps it between 1 and 6.
   */
  private int page = 1;
  private static final int MIN_PAGE = 1;
  private static final int MAX_PAGE = 7;


  /**
   * Window events are enabled so that processWindowEvent sees the close request. If buildUi
   * throws, the stack trace is printed and the frame is neither centered nor shown.
   */
  public MigrationHelpFrame(JFrame parent) {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      buildUi();
      DialogManager.centerToParent(parent, this);
      setVisible(true);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    contentPanel = (JPanel)this.getContentPane();
    // Placeholder that stays in view if the page resource cannot be found.
    helpPane.setText("Cannot locate help file");
    helpPane.setEditable(false);
    contentBorder = BorderFactory.createEmptyBorder(4,4,4,4);
    borderLayout.setHgap(2);
    borderLayout.setVgap(8);
    contentPanel.setLayout(borderLayout);
    this.setSize(new Dimension(400, 300));
    this.setTitle("Migration Help");
    closeButton.setText("Close");
    closeButton.addActionListener(this);
    nextButton.setText("Next");
    previousButton.setText("Previous");
    southPanel.setLayout(southLayout);
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setHgap(8);
    contentPanel.setBorder(contentBorder);
    southPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    contentPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(previousButton, null);
    buttonPanel.add(nextButton, null);
    buttonPanel.add(closeButton, null);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(helpPane, null);
    // The first page is loaded while building, before the Previous and Next listeners are
    // attached.
    showPage(page);
    previousButton.addActionListener(this);
    nextButton.addActionListener(this);
    closeButton.addActionListener(this);
  }

  /* protected method overrides */
  protected void processWindowEvent(WindowEvent ev) {
   super.processWindowEvent(ev);
   if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
     close();
   }
  }

  /**
   * Page 1 disables Previous, page 6 disables Next, and any other page enables both. Reaching page
   * 1 or 6 by button always passes through a middle page, which has already enabled the other
   * button.
   */
  void showPage(int num) {
    String fname = "/com/dalvivik/pma/resources/migHelp"+num+".html";
    //Open the file
    URL url = getClass().getResource(fname);

    if(num == 1){
      previousButton.setEnabled(false);
    }
    else{
      if(num == 6){
        nextButton.setEnabled(false);
      }
      else{
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
      }
    }

    if(url != null) {
      try {
        // Loads the page into the pane; a read failure is only logged.
        helpPane.setPage(url);

      } catch (IOException ex) {
        System.err.println("Attempted to read a bad URL: " + url);
      }
    }
    else
      System.err.println("Couldn't find file: " + "migH"+num+".html");
  }

  /** Close this frame */
  void close() {
   setVisible(false);
   dispose();
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if(source instanceof JButton) {
      JButton button = (JButton)e.getSource();

      if(button == closeButton) {
        close();
      } else if(button == previousButton) {
        // Clamped at 1, so Previous on page 1 reloads page 1.
        page--;
        if(page == 0){
          page = 1;
        }
        showPage(page);
      } else if(button == nextButton) {
        // Clamped at 6, so Next on page 6 reloads page 6.
        page++;
        if(page == 7){
          page = 6;
        }
        showPage(page);
      }
    }
  }
}

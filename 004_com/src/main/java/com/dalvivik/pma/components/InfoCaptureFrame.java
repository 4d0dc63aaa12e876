package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ResponseCollector;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InfoCaptureFrame extends TermFrame
{

  protected InfoTextArea infoArea;
  protected ResponseCollector pcfgPort =
      new ResponseCollector(this, "INITPCFG", true);
  protected ResponseCollector elogPort =
      new ResponseCollector(this, "INITELOG", true);
  protected JMenuBar menuBar;
  public boolean dirty = false;
  public boolean errorLogCleared = false;
  private int bufferLimit;
  private BufferFlushDialog overflowWatcher = null;
  private boolean receivingData = false;
  private JComboBox fontNameBox = new JComboBox();
  private final String[] fontSizes =
  { "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
  private JComboBox fontSizeBox = new JComboBox(fontSizes);

  public InfoCaptureFrame(Frame frame, PrinterSession session)
  {

    super(frame, session, "com.dalvivik.pma.resources.ConfigPrint");

    String title = ResourceUtil.getString("Title");
    setTitle(title + " [" + session.getPrinterName() + "]");

    try
    {
      bufferLimit = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
    }
    catch (NumberFormatException e)
    {
      bufferLimit = 200000; // default value in case of error
    }

  }

  @Override
  public boolean startPorts()
  {

    infoArea = new InfoTextArea();
    infoArea.setForeground(Color.blue);
    infoArea.setEditable(false);
    infoArea.setFont(new Font("DialogInput", Font.PLAIN, 12));

    String[] printerActions =
    { "saveas", "print", "clear", "close", "current", "factory", "powerup", "allconfigs",
        "config1", "config2", "config3", "config4", "config5", "config6",
        "config7", "config8",
        "allerrors", "clearerrors",
        "filesystem" };
    String[] shortPrinterActions =
    { "saveas", "print", "clear", "close", "currentshort", "currentlong", "factory", "powerup",
        "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6",
        "config7", "config8",
        "allerrors", "clearerrors",
        "filesystem" };

    String[] actionKeys;

    if ((session.getPrinterType() == 8)
        || (session.getPrinterType() == 7))
    {
      actionKeys = shortPrinterActions;
    }
    else
    {
      actionKeys = printerActions;
    }

    for (int index = 0; index < actionKeys.length; index++)
    {
      AbstractAction action = new CommandAction(this, actionKeys[index]);
      ResourceUtil.registerAction(action.getValue(Action.NAME), action);
    }

    // add a few more pieces for font name & size
    AbstractAction action = new CommandAction(this, "choose_font");
    ResourceUtil.registerAction(action.getValue(Action.NAME), action);
    fontNameBox.addActionListener(action);
    fontSizeBox.addActionListener(action);

    if ((session.getPrinterType() == 8)
        || (session.getPrinterType() == 7))
    {
      menuBar = ResourceUtil.getMenuBar("menubar_p7");
    }
    else
    {
      menuBar = ResourceUtil.getDefaultMenuBar();
    }

    // the font boxes are left out for OEM type 5
    if (ProductFrame.oemType != 5)
    {
      String fontFamilyNames[] =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      for (int i = 0; i < fontFamilyNames.length; i++)
      {
        fontNameBox.addItem(fontFamilyNames[i]);
      }
      // provide a default font name that will be found in Java
      for (int i = 0; i < fontFamilyNames.length; i++)
      {
        if (fontFamilyNames[i].equals("DialogInput"))
        {
          fontNameBox.setSelectedIndex(i);
          break;
        }
      }
      JPanel font_panel = new JPanel(new GridBagLayout());
      font_panel.add(fontNameBox, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.EAST,
          GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
      fontSizeBox.setSelectedIndex(2);
      font_panel.add(fontSizeBox, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
      menuBar.add(font_panel); // add to the far east end of the current menubar
    }

    setJMenuBar(menuBar);
    Container container = getContentPane();
    container.setLayout(new BorderLayout());
    container.add(new JScrollPane(infoArea), "Center");
    DialogPlacer.placeFrame(parentFrame, this);
    pcfgPort.start();
    elogPort.start();
    this.setVisible(true);
    return true;
  }

  protected boolean confirmDiscard(boolean calledLocally)
  {

    boolean cancel = false;

    if (dirty)
    {
      int defaultOption = calledLocally ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION;
      int response = JOptionPane.showConfirmDialog(this, ResourceUtil
          .getMessage("saveFirst"), ResourceUtil.getTitle("question"),
          defaultOption);

      switch (response)
      {
        case JOptionPane.YES_OPTION:
          saveToFile();

          if (dirty)
          {
            cancel = true;
          }
          break;

        case JOptionPane.NO_OPTION:
          dirty = false;
          break;

        default:
          cancel = true;
      }
    }

    return cancel;
  }

  @Override
  public void dispose()
  {
    super.dispose();

    pcfgPort.finish();
    pcfgPort = null;
    elogPort.finish();
    elogPort = null;
  }

  protected void closeWindow2()
  {
    if (!confirmDiscard(true))
    {
      super.closeWindow();
    }
  }

  @Override
  public void closeWindow()
  {
    confirmDiscard(false);
    super.closeWindow();
  }

  @Override
  protected void processWindowEvent(WindowEvent event)
  {
    if (event.getID() == WindowEvent.WINDOW_CLOSING)
    {
      closeWindow2();
    }
    else
    {
      super.processWindowEvent(event);
    }
  }

  void saveToFile()
  {
    ExtensionFileChooser fileChooser =
        new ExtensionFileChooser("txt", "Information Capture File");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    int result = fileChooser.showSaveDialog(this);
    File file = fileChooser.getSelectedFile();

    if ((result == JFileChooser.APPROVE_OPTION) && (file != null))
    {
      try
      {
        FileOutputStream stream = new FileOutputStream(file.getPath());
        stream.write(infoArea.getText().getBytes("UTF-8"));
        stream.close();
        dirty = false;
      }
      catch (IOException e)
      {
        System.out.println(e);
      }
    }
  }

  void clearErrorLog()
  {

    if (session.canSend())
    {
      int answer = JOptionPane.showConfirmDialog(this, ResourceUtil
          .getMessage("sureToClearErrorLog"), ResourceUtil
          .getTitle("question"), JOptionPane.YES_NO_CANCEL_OPTION);

      if (answer == JOptionPane.YES_OPTION)
      {
        infoArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        session.sendText(new String("\u0007B"), false);
        errorLogCleared = true;
      }
    }
    else
    {
      JOptionPane.showMessageDialog(this, ResourceUtil
          .getMessage("supervisorAccessRequired"), ResourceUtil
          .getTitle("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  void applyFont()
  {
    infoArea.setFont(new Font((String) fontNameBox.getSelectedItem(), Font.PLAIN, Integer
        .parseInt((String) fontSizeBox.getSelectedItem())));
    repaint();
  }

  @Override
  public void markDone(String ackString)
  {

    if (!receivingData)
    {
      String infoMessage = null;

      if (errorLogCleared)
      {
        infoMessage = ResourceUtil.getMessage("errorLogCleared");
        errorLogCleared = false;
      }
      else
      {
        infoMessage = ResourceUtil.getMessage("noDataCaptured");
      }
      JOptionPane.showMessageDialog(this, infoMessage,
                                            ResourceUtil.getTitle("information"),
                                            JOptionPane.INFORMATION_MESSAGE);
    }

    infoArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    if (overflowWatcher != null)
    {
      overflowWatcher.showFlushComplete();
      overflowWatcher = null;
    }

    receivingData = false;
  }

  @Override
  public void receive(String portName, byte[] bytes)
  {

    boolean printerIsUsingUtf8 = session.supportsUtf8();

    if (bytes.length > 0)
    {
      int spaceAvailable = bufferLimit - infoArea.getText().length();

      try
      {
        if (spaceAvailable >= bytes.length)
        { // text okay
          if (infoArea.getText().length() == 0)
          {
            if (bytes[0] == '\n')
            {
              if (printerIsUsingUtf8)
              {
                infoArea.append(new String(bytes, 1, bytes.length - 1, "UTF-8"));
              }
              else
              {
                infoArea.append(new String(bytes, 1, bytes.length - 1));
              }
            }
            else
            {
              if (printerIsUsingUtf8)
              {
                infoArea.append(new String(bytes, "UTF-8"));
              }
              else
              {
                infoArea.append(new String(bytes));
              }
            }
          }
          else
          {
            if (printerIsUsingUtf8)
            {
              infoArea.append(new String(bytes, "UTF-8"));
            }
            else
            {
              infoArea.append(new String(bytes));
            }
          }
        }
        else
        { // handle buffer overflow
          if (printerIsUsingUtf8)
          {
            infoArea.append(new String(bytes, 0, spaceAvailable, "UTF-8"));
          }
          else
          {
            infoArea.append(new String(bytes, 0, spaceAvailable));
          }
        }
      }
      catch (UnsupportedEncodingException ueex)
      {
        System.out.println("UTF-8 Encoding Error");
      }

      infoArea.setCaretPosition(infoArea.getText().length());
      receivingData = true;
      dirty = true;

      // buffer is full: start the flush dialog once
      if ((infoArea.getText().length() >= bufferLimit) && (overflowWatcher == null))
      {
        overflowWatcher = new BufferFlushDialog();
        overflowWatcher.createDialog(this);
        overflowWatcher.start();
      }
    }
  }

  @Override
  public PrinterSession getHost()
  {
    return session;
  }

  @Override
  public int getTermType()
  {
    return 4;
  }

  class CommandAction extends AbstractAction
  {
    JFrame frame;

    public CommandAction(JFrame frame, String name)
    {
      super(name);
      this.frame = frame;
    }

    public void actionPerformed(ActionEvent event)
    {
      Object source = event.getSource();
      String command = this.getValue(Action.NAME).toString();

      if (command.equals("saveas"))
      {
        saveToFile();
      }
      else if (command.equals("print"))
      {
        PrintSender.printTextWithFont(frame, (String) fontNameBox.getSelectedItem(),
            infoArea.getText());
      }
      else if (command.equals("clear"))
      {
        infoArea.setText("");
        dirty = false;
      }
      else if (command.equals("close"))
      {
        closeWindow2();
      }
      else if (command.equals("clearerrors"))
      {
        clearErrorLog();
      }
      else if (command.equals("choose_font"))
      {
        applyFont();
      }
      else
      {
        infoArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        if ((session.getPrinterType() == 8)
            || (session.getPrinterType() == 7))
        {

          if (command.equals("currentshort"))
          {
            session.sendText("\u0005A", false);
          }
          else if (command.equals("currentlong"))
          {
            session.sendText("\u0005B", false);
          }
          else if (command.equals("factory"))
          {
            session.sendText("\u0005C", false);
          }
          else if (command.equals("powerup"))
          {
            session.sendText("\u0005D", false);
          }
          else if (command.equals("allconfigs"))
          {
            session.sendText("\u0005E", false);
          }
          else if (command.equals("config1"))
          {
            session.sendText("\u0005F", false);
          }
          else if (command.equals("config2"))
          {
            session.sendText("\u0005G", false);
          }
          else if (command.equals("config3"))
          {
            session.sendText("\u0005H", false);
          }
          else if (command.equals("config4"))
          {
            session.sendText("\u0005I", false);
          }
          else if (command.equals("config5"))
          {
            session.sendText("\u0005J", false);
          }
          else if (command.equals("config6"))
          {
            session.sendText("\u0005K", false);
          }
          else if (command.equals("config7"))
          {
            session.sendText("\u0005L", false);
          }
          else if (command.equals("config8"))
          {
            session.sendText("\u0005M", false);
          }
          else if (command.equals("allerrors"))
          {
            session.sendText("\u0007A", false);
          }
          else if (command.equals("filesystem"))
          {
            session.sendText("\u0012A", false);
          }
          else
          {
            JOptionPane.showMessageDialog(frame, "No action defined yet for " +
                command, "Message", JOptionPane.INFORMATION_MESSAGE);
          }
        }
        else
        {

          if (command.equals("current"))
          {
            session.sendText("\u0005A", false);
          }
          else if (command.equals("factory"))
          {
            session.sendText("\u0005B", false);
          }
          else if (command.equals("powerup"))
          {
            session.sendText("\u0005C", false);
          }
          else if (command.equals("allconfigs"))
          {
            session.sendText("\u0005D", false);
          }
          else if (command.equals("config1"))
          {
            session.sendText("\u0005E", false);
          }
          else if (command.equals("config2"))
          {
            session.sendText("\u0005F", false);
          }
          else if (command.equals("config3"))
          {
            session.sendText("\u0005G", false);
          }
          else if (command.equals("config4"))
          {
            session.sendText("\u0005H", false);
          }
          else if (command.equals("config5"))
          {
            session.sendText("\u0005I", false);
          }
          else if (command.equals("config6"))
          {
            session.sendText("\u0005J", false);
          }
          else if (command.equals("config7"))
          {
            session.sendText("\u0005K", false);
          }
          else if (command.equals("config8"))
          {
            session.sendText("\u0005L", false);
          }
          else if (command.equals("allerrors"))
          {
            session.sendText("\u0007A", false);
          }
          else if (command.equals("filesystem"))
          {
            session.sendText("\u0012A", false);
          }
          else
          {
            JOptionPane.showMessageDialog(frame, "No action defined yet for " +
                command, "Message", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    }
  }

}

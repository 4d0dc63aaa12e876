/*
 * Hosts ten macro slots in one window, with a File menu to start, open, save and close sets of
 * slot settings, and a status area that follows print jobs. Settings are stored as ten serialized
 * MacroProperties objects in a GZIP stream, written and read in slot order by writeFile and
 * loadFile. The dirty flag and the file field tie the menu actions together: confirmSave asks
 * before new, open or close discard unsaved changes, and saveFile reuses file or falls back to
 * saveFileAs. runMacro hands one macro's settings to a shared PrintJobTask, whose progress reaches
 * update through the Observer link.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrintJobTask;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

public class MacroEditFrame extends JFrame implements Observer, ActionListener {
   public static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.MacroEdit");
   /**
    * Each menu item gets its own instance; the action name set at construction selects the frame
    * method to call, so a name not listed here does nothing.
    */
   private static class MenuAction extends AbstractAction {
      private final MacroEditFrame editFrame;

      public MenuAction(MacroEditFrame editFrame, String name) {
         super(name);
         this.editFrame = editFrame;
      }

      @Override
	public void actionPerformed(ActionEvent event) {
         String name = getValue("Name").toString();

         if(name.equals("new")) {
            editFrame.resetSlots();
         } else if(name.equals("open")) {
            editFrame.openFile();
         } else if(name.equals("save")) {
            editFrame.saveFile();
         } else if(name.equals("saveas")) {
            editFrame.saveFileAs();
         } else if(name.equals("close")) {
            editFrame.close(true);
         }
      }

   }

   /**
    * The count of ten is repeated in buildUi, loadFile, writeFile and resetSlots, and the file
    * format depends on it matching in all of them.
    */
   private MacroSlotPanel[] slots = new MacroSlotPanel[10];
   private JMenuBar menuBar;
   /**
    * Cleared after a successful load or write, or when the user declines to save; confirmSave
    * reads it to decide whether to ask.
    */
   boolean dirty = false;
   private PrintJobTask printJob = new PrintJobTask();

   private Frame parent;
   private JPanel slotPanel = new JPanel();
   private JProgressBar progressBar = new JProgressBar();
   private JButton stopButton = new JButton(messages.getLabel("stop"));
   /**
    * Shows this fixed text until setPrinter or showNetworkPrinter replaces it.
    */
   private JLabel printerLabel = new JLabel("LPT1");
   private JLabel printToLabel = new JLabel(messages.getLabel("printTo"));
   private JLabel statusLabel = new JLabel(messages.getLabel("status"));
   private JLabel stateLabel = new JLabel(messages.getLabel("idle"));
   private JLabel macroNameLabel = new JLabel(messages.getLabel("macroName"));
   private JLabel copiesLabel = new JLabel(messages.getLabel("copies"));
   /**
    * Null means no file is chosen yet, so saveFile must ask for a location.
    */
   private File file = null;

   private String title = messages.getText("Title");

   //Construct the frame
   public MacroEditFrame(Frame parent) {
      this.parent = parent;

      try {
         setTitle(title);

         buildUi();

         pack();
         WindowLocator.centerOnFrame(parent, this);
         setResizable(false);

         loadDefaultFile();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   //Component initialization
   private void buildUi()
      throws Exception {
      //Add File menu
      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());

      ActionListener listener = null;
      String[] menuItems = new String[] {"new", "open", "save", "saveas", "close" };

      for(int i = 0; i < menuItems.length; i++) {
         listener = new MenuAction(this, menuItems[i]);

         AbstractAction action = (AbstractAction) listener;

         // Every action is registered with the bundle under its name before createMenuBar is
         // called.
         messages.addAction(action.getValue("Name"), action);
      }

      menuBar = messages.createMenuBar();

      // add the menu bar
      this.setJMenuBar(menuBar);

      // hookup listeners
      stopButton.addActionListener(this);

      // set properties
      progressBar.setBorder(new EtchedBorder());
      progressBar.setStringPainted(true);
      progressBar.setToolTipText(messages.getToolTip("progress"));

      // defaults
      stopButton.setEnabled(false);

      // populate the ten slots
      slotPanel.setLayout(new BoxLayout(slotPanel, BoxLayout.Y_AXIS));
      contentPane.add(macroNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 5, 0, 0), 0, 0));
      contentPane.add(copiesLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 25), 0, 0));
      contentPane.add(slotPanel, new GridBagConstraintsCreator(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      contentPane.add(printToLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
      contentPane.add(printerLabel, new GridBagConstraintsCreator(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
      contentPane.add(statusLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
      contentPane.add(stateLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
      contentPane.add(progressBar, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
      contentPane.add(stopButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));

      // observe print job
      printJob.addObserver(this);

      for(int i = 0; i < 10; i++) {
         // create a panel
         slots[i] = new MacroSlotPanel(this, i + 1 + "");

         // add panel
         slotPanel.add(slots[i]);
      }
   }

   /**
    * Returns true when the caller must stop: the user cancelled, closed the prompt, or chose yes
    * but left dirty set. With allowCancel false only yes and no are offered, but closing the
    * prompt still counts as cancel.
    */
   protected boolean confirmSave(boolean allowCancel) {
      boolean cancelled = false;

      if(dirty) {
         // does what we have need to be saved?
         int option = (allowCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;

         switch(JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"), messages.getTitle("question"), option, JOptionPane.QUESTION_MESSAGE)) {
            case JOptionPane.YES_OPTION:
               saveFileAs();

               // if still dirty, user cancelled save
               if(dirty) {
                  cancelled = true;
               }

               break;

            case JOptionPane.NO_OPTION:
               dirty = false;

               break;

            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
               cancelled = true;

               break;
         }
      }

      return cancelled;
   }

   protected void close(boolean allowCancel) {
      // The frame is hidden and disposed only when confirmSave did not cancel.
      if(!confirmSave(allowCancel)) {
         // the main window holds no reference to this frame: close it here
         setVisible(false);
         dispose();
      }
   }

   public void exit() {
      // No cancel button is offered here, but a closed prompt still keeps the frame open.
      close(false);
   }

   protected void loadFile(String path) {
      try {
         FileInputStream in = new FileInputStream(path);
         GZIPInputStream zipIn = new GZIPInputStream(in);
         ObjectInputStream objIn = new ObjectInputStream(zipIn);

         MacroProperties properties = null;
         // Reads exactly ten objects into slots 0 to 9; a shorter or foreign stream throws, slots
         // already filled keep their new values, and dirty is left unchanged.
         for (int i = 0; i < 10; i++) {
            properties = (MacroProperties) objIn.readObject();
            slots[i].setProperties(properties);
         }

         objIn.close();

         dirty = false;
      } catch(Exception e) {
         JOptionPane.showMessageDialog(this, messages.getMessage("invalidMacroFile"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   // prompt for a file name and load it
   void openFile() {
      // confirmSave runs first so unsaved slot changes can be kept before being overwritten.
      if(!confirmSave(true)) {
         FileChooser chooser = new FileChooser("mcf", messages.getLabel("mcfFiles"));
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         chooser.setDialogTitle(messages.getTitle("loadMacroConfigs"));

         switch(chooser.showOpenDialog(this)) {
            case JFileChooser.APPROVE_OPTION:
               file = chooser.getSelectedFile();

               if(file != null) {
                  loadFile(file.getPath());
                  setTitle(title + " - " + file.getName());
               } else {
                  JOptionPane.showMessageDialog(this, messages.getMessage("macroFileNotFound"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
               }

               break;
         }
      }
   }

   protected void loadDefaultFile() {
      // default to no file
      String path = ((ProductFrame) parent).getPreferences().macroConfigFile;
      File file = new File(path);

      if(file.exists()) {
         loadFile(path);
         this.file = file;
         setTitle(title + " - " + this.file.getName());
      }
   }

   void saveFile() {
      // do we have the file name and location already?
      if(file == null) {
         saveFileAs();
      } else {
         writeFile();
      }
   }

   void writeFile() {
      try {
         // The stream is opened from the current file, so saveFile and saveFileAs must set it
         // before calling here.
         FileOutputStream out = new FileOutputStream(file.getPath());
         GZIPOutputStream zipOut = new GZIPOutputStream(out);
         ObjectOutputStream objOut = new ObjectOutputStream(zipOut);

         // get the properties from the slots and write them
         for (int i = 0; i < 10; i++) {
            // Objects are written in slot order, the same order loadFile reads them back.
            objOut.writeObject(slots[i].getProperties());
         }

         // close the output stream
         objOut.flush();
         objOut.close();

         // clear dirty indicator
         dirty = false;
      } catch(IOException e) {
         // report the write failure
         JOptionPane.showMessageDialog(this, e, getTitle(), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Always asks for a location, even when file is already set, and changes file as soon as the
    * user approves a selection.
    */
   void saveFileAs() {
      FileChooser chooser = new FileChooser("mcf", messages.getLabel("mcfFiles"));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle(messages.getTitle("saveMacroConfigs"));

      switch(chooser.showSaveDialog(this)) {
         case JFileChooser.APPROVE_OPTION:
            file = chooser.getSelectedFile();

            if(file != null) {
               writeFile();
               setTitle(title + " - " + file.getName());
            } else {
               JOptionPane.showMessageDialog(this, messages.getMessage("macroFileNotFound"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            }

            break;
      }
   }

   @Override
   public void update(Observable observable, Object arg) {
      // assume print job
      PrintJobTask task = (PrintJobTask) observable;

      // get and display progress
      int progress = task.getProgress();

      progressBar.setValue(progress);
      stateLabel.setText(task.getStatus());

      // At 100 percent, the top of the progress bar's default range, the job counts as complete
      // and stop is disabled.
      if(progress == 100) { // complete
         stopButton.setEnabled(false);
      }
   }

   public void showNetworkPrinter(String address, String name) {
      // create a new properties object
      PrintModuleProperties properties = new PrintModuleProperties();
      // Type 2 is the value setPrinter treats as a network printer, showing the address rather
      // than a port name.
      properties.type = 2;
      properties.networkAddress = address;

      printJob.setPrinterProperties(properties);
      printerLabel.setText(name);
   }

   public void setPrinter(PrintModuleProperties properties) {
      printJob.setPrinterProperties(properties);

      if(properties.type == 2) {
         printerLabel.setText(properties.networkAddress);
      } else {
         printerLabel.setText(properties.portName);
      }
   }

   protected void runMacro(MacroProperties properties) {
      stopButton.setEnabled(true);
      // The repeat count becomes the number of copies; the true or false flag to setSource tells
      // whether the source is a file path or literal macro text.
      printJob.setCopies(properties.getRepeatCount());

      if(properties.getUseFile()) {
         if(!printJob.setSource(properties.getFileName(), true)) {
            JOptionPane.showMessageDialog(this, messages.getMessage("cannotOpenFile"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
         }
      } else {
         String macroString = properties.getMacroString();
         // Empty macro text with no file is reported and no source is set.
         if(macroString.length() > 0) {
            printJob.setSource(macroString, false);
         } else {
            JOptionPane.showMessageDialog(this, messages.getMessage("noTextOrFileSet"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   void stopMacro() {
      // cancel the print job
      printJob.cancelPrint();

      // disable the button
      stopButton.setEnabled(false);
   }

   void resetSlots() {
      if(!confirmSave(true)) {
         file = null;

         for (int i = 0; i < 10; i++) {
            // Each slot gets new properties labelled "1" to "10"; clearing file first means the
            // next save asks for a location.
            slots[i].setProperties(new MacroProperties(new Integer( i + 1 ).toString()));
         }
      }
   }

   // override this so we can handle the window close box
   @Override
   protected void processWindowEvent(WindowEvent event) {
      // Window closing is routed through close so the user can cancel; all other window events
      // keep their normal handling.
      if(event.getID() == WindowEvent.WINDOW_CLOSING) {
         // call our close method and allow a cancel
         close(true);
      } else {
         super.processWindowEvent(event);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Only the stop button is wired to this listener; menu items use MenuAction.
      if(event.getSource() == stopButton) {
         stopMacro();
      }
   }
}

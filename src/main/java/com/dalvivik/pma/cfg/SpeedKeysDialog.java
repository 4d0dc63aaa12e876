package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.DatabaseFrame;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.OptionList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

/* Dialog for viewing and changing the SpeedKeys of a printer.  The
 * data for each SpeedKey is read from the printer into a
 * <code>MenuInfo</code> object.
 */

public class SpeedKeysDialog extends DatabaseFrame {

  static PrinterDataBase pdb = null;
  ProductFrame parent = null;
  private SpeedKeysPanel editor = null;

  public SpeedKeysDialog(ProductFrame productFrame, PrinterConnection session) {
    super(productFrame, session, "com.dalvivik.pma.resources.SpeedKeys");
    parent = productFrame;

    pdb = ProductFrame.getPdb();

    try {
      setTitle(resources.getTitle("SpeedKeys")+" ["+session.getPrinterName()+"]");
      setResizable(true);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      addNotify();
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          closeWindow();
        }
      });
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  static String text(String msgstr) {
    return new MessageBundle('e', "com.dalvivik.pma.resources.SpeedKeys").getText(msgstr);
  }

  @Override
  public int getStatusCode() {
    return 9;
  }
  
  public boolean loadData() {
    if(!database.getProperties().isCompatible(3L)) {
      JOptionPane.showMessageDialog(super.parent,
        ProductFrame.resources.getMessage("operationNotAllowed"),
        ProductFrame.resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // if the mode is not 3 or 6, or the printer does not have the SPDKYS
    // feature, then don't allow the Speed Keys

    int currentMode = database.getMode();

    if(!((currentMode == 3 || currentMode == 6)
      && database.hasFeature("SPDKYS"))) {
      JOptionPane.showMessageDialog(super.parent,
        ProductFrame.resources.getMessage("operationNotSupported"),
        ProductFrame.resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Verify user security clearance
    if(!database.isSessionReady()) {
      JOptionPane.showMessageDialog(super.parent,
        ProductFrame.resources.getMessage("securityViolation"),
        ProductFrame.resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    SpeedKeysData m = new SpeedKeysData();
    editor = new SpeedKeysPanel(this, m);
    try {
      editor.setDataSource(database);

      // retrieve eform size units used to build the menu
      int size = editor.queryInt("eFormSizeUnit");

      editor.buildLayout(size);
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    pack();
    WindowLocator.placeWindow(super.parent, this);
    return true;
  }

  public void closeWindow() {
    database.deleteObserver(this);
  }


  class SpeedKeysPanel extends AbstractMenuEditor {

    public SpeedKeysPanel(RootPaneContainer paneContainer, SpeedKeysData primitiveTemplate) {
      super(paneContainer, primitiveTemplate);
      paneContainer.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void saveValue(String speedKey, int value) {
      String spaces = "                ";
      String cmdPattern = null;
      String modifiedSpeedKey;

      // pad the key name to 16 characters
      if(speedKey.length() < 16) {
        modifiedSpeedKey = speedKey + spaces.substring(0, 16 - speedKey.length());
      }
      else {
        modifiedSpeedKey = speedKey;
      }

      cmdPattern = new StringBuffer().append("\u000bH").append(modifiedSpeedKey).append(toHexString(value)).toString();

      dataSource.sendTextSync(new String(cmdPattern), true);

      dataSource.sendTextSync(new String("\u000bS1"), true);
    }

    @Override
    public void onValueChosen(String speedKey) {
      MenuInfo info = new MenuInfo(dataSource, speedKey);

      if(info.menuType == 0) {
        JLabel title = new JLabel(info.title);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        setTitleLabel(title);

        OptionList options = new OptionList();
        options.parse(info.itemNames);
        JComboBox box = new JComboBox(options.getOptions());
        box.setSelectedIndex(options.findIndex(info.itemNames[info.crc]));
        box.addActionListener(this);

        FontMetrics metrics = SpeedKeysDialog.this.getFontMetrics(box.getFont());
        int widest = metrics.stringWidth("-0");
        int height = metrics.getHeight() + 4;

        box.setMaximumSize(new Dimension(widest * 20, height));
        setChoiceCombo(box);

        setMenuType(info.menuType);
        return;
      }
      else if(info.menuType == 1) {
        JLabel title = new JLabel(info.title);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        setTitleLabel(title);

        JLabel subtitle = new JLabel(info.line2);
        subtitle.setAlignmentX(Component.CENTER_ALIGNMENT);
        setSubtitleLabel(subtitle);

        IntSpinner spinner = new IntSpinner();
        spinner.setMinimum(info.minimum);
        spinner.setMaximum(info.maximum);
        spinner.setDecimalPlaces(info.decimalPlaces);
        spinner.setIncrement(info.increment);
        spinner.setCurrent(info.crc);
        spinner.updateMaximumSize();
        spinner.setAlignmentX(Component.CENTER_ALIGNMENT);
        setValueSpinner(spinner);
        setMenuType(info.menuType);
        return;
      }
      else if(info.menuType == 2) {
        JLabel title = new JLabel(info.title);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        setTitleLabel(title);

        JLabel subtitle = new JLabel(info.line2);
        subtitle.setAlignmentX(Component.CENTER_ALIGNMENT);
        setSubtitleLabel(subtitle);

        JLabel execute = new JLabel(text("executeMenu"));
        execute.setAlignmentX(Component.CENTER_ALIGNMENT);
        setFooterLabel(execute);

        setMenuType(info.menuType);
        return;
      }

      System.out.println("Menu type not supported");
    }

  }
}

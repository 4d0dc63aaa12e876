package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.OptionList;

public abstract class AbstractMenuEditor
  implements ActionListener {

  PrinterConnection dataSource;
  protected static final String PADDING = "                "; //16 spaces

  protected JTabbedPane tabs = new JTabbedPane(); // Main tabbed container
  JRadioButton inchRadio = new JRadioButton(); // Units radio buttons
  JRadioButton metricRadio = new JRadioButton();
  ButtonGroup unitsGroup = new ButtonGroup();
  protected JPanel panel = new JPanel();
  protected JComboBox choiceCombo = null;
  protected JLabel titleLabel = null;
  protected JLabel subtitleLabel = null;
  protected JLabel footerLabel = null;
  protected IntSpinner valueSpinner = null;
  protected String labels[];
  private JPanel tabPanels[];
  private JScrollPane tabScrolls[];
  private MenuChoiceButton currentButton = null;
  private RootPaneContainer rootPane = null;
  private int chosenIndex = 0;
  private MenuData menuData = null;
  protected Container contentPane = null;
  protected int menuType = 0;
  protected String selectedKey = null;

  public AbstractMenuEditor(RootPaneContainer rootPane, MenuData data) {
    this.rootPane = rootPane;
    contentPane = rootPane.getContentPane();
    menuData = data;
  }

  public AbstractMenuEditor(RootPaneContainer rootPane) {
    this.rootPane = rootPane;
    contentPane = rootPane.getContentPane();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
  }

  /**
   * Builds the tabbed form layout.
   */
  public void buildLayout(int UnitsSetting) throws Exception {
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    int nGroups = menuData.getPanelCount();
    // Add the required number of tabs and panels to the tabbed container.
    tabPanels = new JPanel[nGroups];
    // Tab panel 0 is for the units radio button settings.
    // Tab panels for additional settings groups begin with index 1.
    // Newly created setting buttons will be added to their corresponding
    // tab panel.
    inchRadio.setText(menuData.getButtonName(0, 0));
    metricRadio.setText(menuData.getButtonName(0, 1));
    inchRadio.setActionCommand("UnitsSelected");
    metricRadio.setActionCommand("UnitsSelected");
    if (UnitsSetting > 0) {
      metricRadio.setSelected(true);
    } else {
      inchRadio.setSelected(true);
    }
    unitsGroup.add(inchRadio);
    unitsGroup.add(metricRadio);
    inchRadio.addActionListener(this);
    metricRadio.addActionListener(this);
    JPanel radioPanel = new JPanel(new GridLayout(2, 1));
    radioPanel.add(inchRadio);
    radioPanel.add(metricRadio);
    Box uBox = new Box(BoxLayout.X_AXIS);
    uBox.add(Box.createHorizontalGlue());
    uBox.add(radioPanel);
    uBox.add(Box.createHorizontalGlue());

    tabPanels[0] = new JPanel();
    tabPanels[0].setLayout(new BoxLayout(tabPanels[0], BoxLayout.Y_AXIS));
    tabPanels[0].add(Box.createVerticalGlue());
    tabPanels[0].add(uBox);
    tabPanels[0].add(Box.createVerticalGlue());

    int nButtons;
    int ButtonWidth = 0;
    int ButtonHeight = 0;
    int len;
    for (int g = 1; g <= (nGroups - 1); g++) {
      tabPanels[g] = new JPanel();
      tabPanels[g].setLayout(new BoxLayout(tabPanels[g], BoxLayout.Y_AXIS));
      nButtons = menuData.getButtonCount(g);
      tabPanels[g].add(Box.createVerticalGlue());

      // Get the width of the longest value string
      int strLen = 0;
      for (int b = 0; b <= (nButtons - 1); b++) {
        len = menuData.getButtonName(g, b).length();
        if (strLen < len) {
          strLen = len;
        }
      }

      // Set the button width just a bit larger than the longest
      // value string length.
      char[] arr = new char[strLen + 1];
      for (int a = 0; a < strLen; a++) {
        arr[a] = '%';
      }
      String longestString = new String(arr);
      JButton testButton = new JButton();
      FontMetrics fm = testButton.getFontMetrics(testButton.getFont());
      ButtonWidth = fm.stringWidth(longestString);
      ButtonWidth = ButtonWidth + 10;
      ButtonHeight = fm.getHeight();
      // This panel holds the buttons in two columns
      int nRows = 0;
      if (0 == nButtons % 2) {
        nRows = nButtons / 2;
      } else {
        nRows = (nButtons / 2) + 1;
      }
      JPanel buttonPanel = new JPanel(new GridLayout(nRows, 2, 10, 5));
      for (int b = 0; b <= (nButtons - 1); b++) {
        currentButton = new MenuChoiceButton(this, menuData.getButtonName(g, b));
        currentButton.setValue(menuData.getInchesMenu(g, b));
        currentButton.setLabelText(menuData.getMillimeterMenu(g, b));
        currentButton.setActionCommand("PPMJButtonPressed");
        currentButton.addActionListener(this);
        currentButton.setMinimumSize(new Dimension(ButtonWidth, ButtonHeight));

        buttonPanel.add(currentButton);
      }
      buttonPanel.setMaximumSize(new Dimension(ButtonWidth * 2, ButtonHeight * nButtons));
      tabPanels[g].add(buttonPanel);
      tabPanels[g].add(Box.createVerticalGlue());
    }

    for (int a = 0; a <= (nGroups - 1); a++) {
      tabs.add(tabPanels[a], menuData.getPanelName(a));
    }
    contentPane.add(tabs, BorderLayout.CENTER);
  }

  public abstract void onCancel();

  public abstract void saveValue(String key, int value);

  public abstract void onValueChosen(String choice);

  public void setDataSource(PrinterConnection ds) {
    dataSource = ds;
  }

  public void setChoiceCombo(JComboBox cb) {
    choiceCombo = cb;
  }

  public void setTitleLabel(JLabel tl) {
    titleLabel = tl;
  }

  public void setSubtitleLabel(JLabel sl) {
    subtitleLabel = sl;
  }

  public void setFooterLabel(JLabel sl) {
    footerLabel = sl;
  }

  public void setValueSpinner(IntSpinner vs) {
    valueSpinner = vs;
  }

  public void setMenuType(int type) {
    menuType = type;

    // Build the panel content
    switch (menuType) {
      case 0:
        panel.add(Box.createGlue());
        panel.add(titleLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(choiceCombo);
        panel.add(Box.createGlue());
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        break;

      case 1:
        panel.add(Box.createGlue());
        panel.add(titleLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(subtitleLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(valueSpinner);
        panel.add(Box.createGlue());
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        break;

      case 2:
        panel.add(Box.createGlue());
        panel.add(titleLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(subtitleLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 40)));
        panel.add(footerLabel);
        panel.add(Box.createGlue());
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        break;
      default:
        System.out.println("Menu type not supported");
        break;
    }

    //  Add ok and cancel buttons
    JPanel ceoPanel = new JPanel();
    ceoPanel.setLayout(new BoxLayout(ceoPanel, BoxLayout.X_AXIS));
    JButton btnOk = new JButton("Ok");
    btnOk.setActionCommand("ok");
    btnOk.addActionListener(this);
    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(this);
    ceoPanel.add(btnOk);
    ceoPanel.add(btnCancel);
    panel.add(ceoPanel);

    // Swap the tabbed container for the editing panel
    tabs.setVisible(false);
    contentPane.remove(tabs);
    panel.setVisible(true);
    contentPane.add(panel);
    contentPane.validate();
  }

  public void showTextMenu() {
    // Build the panel content
    panel.add(Box.createGlue());
    panel.add(titleLabel);
    panel.add(Box.createRigidArea(new Dimension(0, 5)));
    panel.add(subtitleLabel);
    panel.add(Box.createGlue());
    panel.setBorder(BorderFactory.createLineBorder(Color.black));

    // Swap the tabbed container for the editing panel
    if (tabs != null) {
      tabs.setVisible(false);
      contentPane.remove(tabs);
    }
    panel.setVisible(true);
    contentPane.add(panel);
    contentPane.validate();
  }

  public void onDisplay() {
  }

  public void onHide() {
  }

  public void actionPerformed(ActionEvent event) {
    // Handle user clicks on buttons
    if (event.getActionCommand().equals("PPMJButtonPressed")) {
      currentButton = (MenuChoiceButton) event.getSource();
      if (inchRadio.isSelected()) {
        selectedKey = currentButton.getValue();
        onValueChosen(currentButton.getValue());
      } else {
        selectedKey = currentButton.getLabelText();
        onValueChosen(currentButton.getLabelText());
      }
    } else if (event.getActionCommand().equals("UnitsSelected")) {
      if (inchRadio.isSelected()) {
        saveValue("eFormSizeUnit", 0);
      } else {
        saveValue("eFormSizeUnit", 1);
      }
    } else if (event.getActionCommand().equals("ok")) {
      // we're coming from a value prompt display
      switch (menuType) {
        case 0:
          OptionList.Option oe = (OptionList.Option) choiceCombo.getSelectedItem();
          saveValue(selectedKey, oe.getIndex());
          break;
        case 1:
          chosenIndex = valueSpinner.getCurrent();
          saveValue(selectedKey, chosenIndex);
          break;
        case 2:
          chosenIndex = 0;
          saveValue(selectedKey, chosenIndex);
          break;
        default:
          System.out.println("Button Action Error:Unknown menu type received.");
          break;
      }
      panel.setVisible(false);
      contentPane.remove(panel);
      panel.removeAll();
      tabs.setVisible(true);
      contentPane.add(tabs, BorderLayout.CENTER);
      contentPane.validate();
    } else if (event.getSource() != choiceCombo) {
      // If no other action, we're coming from a text display
      panel.setVisible(false);
      contentPane.remove(panel);
      panel.removeAll();
      tabs.setVisible(true);
      contentPane.add(tabs, BorderLayout.CENTER);
      contentPane.validate();
    }
  }

  public static String toHexString(int i) {
    int index = 0;
    int nibble = 0;
    int count = 0;
    int num = 4;
    int pos = 0;
    long temp = 0;
    byte[] buffer = new byte[8];

    // Widen the int to a long.
    temp = i;

    for (count = 8 * num - 8; count >= 0; count = count - 8) {
      // get next byte
      nibble = (int) ((temp >> count) & 0xFF);
      // get high nibble
      index = (nibble >> 4) & 0x000F;
      if (index <= 0x9) {
        buffer[pos++] = (byte) (index + 0x30);
      } else {
        buffer[pos++] = (byte) (index + 0x37);
      }

      // get low nibble
      index = nibble & 0x000F;
      if (index <= 0x9) {
        buffer[pos++] = (byte) (index + 0x30);
      } else {
        buffer[pos++] = (byte) (index + 0x37);
      }

    }
    return new String(buffer);
  }

  protected int queryInt(String item) {
    byte[] response = new byte[1024];
    byte[] response1;
    int responseSize = 0;
    String cmd = "";

    String padded = item + PADDING.substring(0, 16 - item.length());
    dataSource.beginTransfer(this, "INITMNUI");
    dataSource.sendTextSync(new String("\u000bI" + padded), true);

    while (true) {
      response1 = dataSource.readBlock(this, "INITMNUI");
      System.arraycopy(response1, 0, response, responseSize, response1.length);
      responseSize = responseSize + response1.length;

      // Stop once the data ends with an ACK (0x06)
      if (response1[response1.length - 1] == 6) {
        break;
      }
    }

    // Discard the trailing ACK.
    responseSize--;

    dataSource.endTransfer(this, "INITMNUI");

    // Parse the response as a hex number
    response1 = new byte[responseSize];
    System.arraycopy(response, 0, response1, 0, responseSize);
    return Integer.parseInt(new String(response1), 16);
  }

  ///////////// START CLASS  MenuChoiceButton /////////////
  static class MenuChoiceButton extends JButton {

    String value;
    String label;
    private final AbstractMenuEditor outer;

    public MenuChoiceButton(AbstractMenuEditor owner, String text) {
      super(text);
      outer = owner;
      value = "";
      label = "";
    }

    public void setValue(String val) {
      value = val;
    }

    public void setLabelText(String lab) {
      label = lab;
    }

    public String getValue() {
      return value;
    }

    public String getLabelText() {
      return label;
    }
  }
  ///////////// END CLASS  MenuChoiceButton /////////////
}

/*
 * Modal dialog that edits one GPIO event. The caller hands it an event with setProperties, calls
 * init to build the controls for that event's kind, shows the dialog, then reads the result with
 * getGpioEvent. init chooses a builder by the event's subclass first and otherwise by its groupID.
 * Each builder sets borderTitle, adds its widgets to jpnlComponents and loads them from the stored
 * event. Pressing OK runs the matching branch of jbtnOk_actionPerformed, which turns the widget
 * state back into an id, a key map or a new event object and replaces the stored event; Cancel
 * only hides the dialog. Widget fields are reused across init calls, so each builder recreates the
 * controls it needs, while fields belonging to other kinds keep their old values.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.CheckboxList;
import com.dalvivik.pma.util.ListItemCellRenderer;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SetEventParameters extends JDialog {

    /**
     * Shared lookup for the dialog's labels, titles and icons; it is static, so every instance
     * uses one handler.
     */
    public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");
    /**
     * Indices into setClearedState for the error and warning groups: slot 0 is the set radio
     * button and slot 1 is the cleared one.
     */
    private final static int STATE_SET = 0;
    private final static int STATE_CLEARED = 1;
    /**
     * The buttons and both panels live as long as the dialog. init empties and refills the panels
     * on each call, while the buttons keep the listeners added in the constructor.
     */
    private JButton jbtnCancel = new JButton(resources.getLabel("cancel"));
    private JButton jbtnOk = new JButton(resources.getLabel("ok"));
    private JPanel jpnlButtons = new JPanel(new GridBagLayout());
    private JPanel jpnlComponents = new JPanel(new GridBagLayout());
    /**
     * Written by whichever add method init calls and read when init builds the titled border, so
     * it must be set before that border is created.
     */
    private String borderTitle = "";
    /**
     * Scratch label reused for each caption; once a label is added to the panel, the field is
     * overwritten with the next one.
     */
    private JLabel jlblTemp = null;
    /**
     * Spin box reused by three kinds of event: it holds the 1-based optocoupler pin, the PAA event
     * id or the UCP value.
     */
    GpioSpinBox psbPinNumber;
    /**
     * Private clone of the event being edited. It is null until setProperties succeeds and is
     * replaced by a rebuilt event when OK is pressed.
     */
    private GpioEvent event = null;
    private JRadioButton jrbState;
    private JComboBox jcbEventInfo;
    private JCheckBox jckbAny;
    /**
     * Radio buttons kept in one ButtonGroup. Error and warning events get two entries (set,
     * cleared); ODV events get three (missing bar code, quality error, all cleared).
     */
    private JRadioButton[] setClearedState;
    /**
     * Data field and timer events both use this combo as their source list; each builder creates
     * its own instance.
     */
    private JComboBox jcbEventSource;
    private JComboBox jcbConditions;
    private JComboBox jcbCompareType;
    private JComboBox jcbCompareField;
    private JComboBox jcbCompareValue;
    private JCheckBox jcbEvaluateOnly;
    private GpioSpinBox sbCompareInteger;
    private JTextField jtfCompareText;
    /**
     * Value editor that matches the selected data field source, chosen in handleSourceChanged.
     * While the compare type is Fixed, selectCompareObjectForDataField shows only this one.
     */
    private JComponent compareComponent;
    /**
     * Holds the id of the last source field; -1 matches none, so the next handleSourceChanged
     * always rebuilds the compare and condition models.
     */
    private int oldDataFieldType = -1;
    /**
     * Choices for jcbCompareType. Each id equals its index, so index 0 means a fixed value and
     * index 1 means another data field, matching the compare type stored in the event.
     */
    private EventInfo dfcCompareTypes[] = {
        new EventInfo("Fixed", 0),
        new EventInfo("Data Field", 1)
    };
    /**
     * Bit mask of the checked keys for key events. Bit i is key i in the list, and this mask is
     * what OK writes back to the event.
     */
    private int keyMap = 0;

    /**
     * Pairs display text with an event id. toString returns the text, so a JComboBox of these
     * shows the description while the selected item still carries the id.
     */
    private class EventInfo {

        String description = "";
        int id = 0;

        public EventInfo(String s, int i) {
            description = s;
            id = i;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * One listener is shared by the two buttons, the any check box and the radio buttons; it tells
     * them apart by the event source.
     */
    private ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src == jbtnCancel) {
                jbtnCancel_actionPerformed(e);
            } else if (src == jbtnOk) {
                jbtnOk_actionPerformed(e);
            } else if (src == jckbAny) {
                // Selecting any means the event covers every entry, so the list of single entries
                // is greyed out.
                jcbEventInfo.setEnabled(!jckbAny.isSelected());
            } else if (src instanceof JRadioButton) {
                // ODV event group
                if (event.groupID == -2147482368) {
                    // For the ODV group only, the any box and the entry list are active only while
                    // quality error is chosen. Error and warning radios also reach this branch,
                    // but the group check ignores them.
                    boolean isQualityEvent = setClearedState[1].isSelected();
                    jckbAny.setEnabled(isQualityEvent);
                    jcbEventInfo.setEnabled(isQualityEvent ? !jckbAny.isSelected() : false);
                }
            }
        }
    };

    /**
     * The dialog is modal. Listeners go on the buttons only here, because init reuses the same
     * buttons and would otherwise stack duplicate listeners.
     */
    public SetEventParameters(Frame frame) {
        super(frame, true);
        setTitle(resources.getTitle("setEventParameters"));
        setResizable(false);
        Container c = this.getContentPane();
        c.setLayout(new BorderLayout());
        jbtnCancel.addActionListener(actionListener);
        jbtnOk.addActionListener(actionListener);
    }

    public void setProperties(GpioEvent event) {
        try {
            // Works on a clone so that edits never touch the caller's object. If cloning throws,
            // the trace is printed and the previous event stays in place.
            this.event = (GpioEvent) event.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public GpioEvent getGpioEvent() {
        // Returns a fresh copy on every call. After Cancel this is still the copy given to
        // setProperties; after OK it is the rebuilt event.
        return (GpioEvent) event.clone();
    }

    /**
     * Requires setProperties first, since every branch reads event. Clearing the content pane and
     * the components panel lets the same dialog be rebuilt for another event.
     */
    void init() throws Exception {
        Container c = this.getContentPane();
        c.removeAll();
        jpnlComponents.removeAll();
        jbtnOk.setEnabled(true);

        jpnlButtons.add(jbtnOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jpnlButtons.add(jbtnCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        // The subclass checks run before the groupID switch, so these four kinds are handled by
        // type whatever their group. A group missing from the switch gets an empty panel with the
        // border title left from the previous build.
        if (event instanceof LabelPrintingEvent) {
            addLabelPrintingComponents((LabelPrintingEvent) event);
        } else if (event instanceof LabelPrintedEvent) {
            addLabelPrintedComponents((LabelPrintedEvent) event);
        } else if (event instanceof OverstrikePendingEvent) {
            addOverstrikePendingComponents((OverstrikePendingEvent) event);
        } else if (event instanceof SensorEvent) {
            addSensorComponents((SensorEvent) event);
        } else {

            switch (event.groupID) {
                case -2147483392: // optocoupler
                    addOptoCouplerEventComponents();
                    break;
                case -2147482880: // error
                case -2147482879: // warning
                    addErrorWarningEventComponents();
                    break;
                case -2147482624: // key
                    addKeyEventComponents();
                    break;
                case -2147482368: // ODV
                    addOdvEventComponents();
                    break;
                case -2147418112: // PAA
                    addPaaEventComponents();
                    break;
                case -2147352576: // parameter
                    addParamEventComponents();
                    break;
                case -2147352320: // UCP
                    // Events in the UCP group are cast directly, so any event in that group must
                    // be a UcpDataEvent.
                    addUcpComponents((UcpDataEvent) event);
                    break;
            }
        }

        // Built after the builder has run, so borderTitle holds that builder's title.
        jpnlComponents.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white
                , new Color(134, 134, 134)), borderTitle));

        c.add(jpnlButtons, BorderLayout.SOUTH);
        c.add(jpnlComponents, BorderLayout.NORTH);
        // Sizes the dialog to the new components; this is needed because each kind of event has a
        // different layout.
        pack();
    }

    private void addOptoCouplerEventComponents() {
        borderTitle = resources.getTitle("optocouplerSettings");
        jrbState = new JRadioButton();
        jrbState.setIcon(resources.getImageIcon("optoicon"));
        jrbState.setSelectedIcon(resources.getImageIcon("optosel"));
        jrbState.setPressedIcon(resources.getImageIcon("optopres"));
        jrbState.setRolloverIcon(resources.getImageIcon("optoroll"));
        jrbState.setRolloverSelectedIcon(resources.getImageIcon("optorsel"));

        // Extended IO raises the pin range from 8 to 16, both in the spin box limit and in the
        // caption.
        ConfigurationBlock configBlock = (ConfigurationBlock) GpioProperties.getBlock(7);
        boolean useExtendedIO = configBlock.isExtendedIOEnabled();

        psbPinNumber = new GpioSpinBox(1L, 1L, useExtendedIO ? 16L : 8L);
        jlblTemp = new JLabel(resources.getLabel("state"));

        jpnlComponents.add(jlblTemp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jpnlComponents.add(jrbState, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jlblTemp = new JLabel(resources.getLabel("number") + (useExtendedIO ? " (1..16)" : " (1..8)"));
        jpnlComponents.add(jlblTemp, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        psbPinNumber.setPreferredSize(new Dimension(50, 21));
        jpnlComponents.add(psbPinNumber, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 5));
        // bit 3 holds the state, bits 4..7 the port
        jrbState.setSelected((event.id & 8) > 0);
        // Turns the id into a 1-based pin: the port from bits 4 to 7, times 8, plus the low three
        // bits, plus 1. Example: id 282 gives port 1 and low bits 2, so pin 11; bit 3 is set, so
        // the state button is selected.
        psbPinNumber.setValue((((event.id & 0xf0) >> 4) * 8) + (event.id % 8) + 1);
    }

    private void addErrorWarningEventComponents() {

        EventInfo tmpInfo[];

        // The error list depends on the printer model: model 1 gets its own set of errors. The
        // warning branch builds the same single entry either way.
        if (event.groupID == -2147482880) {
            borderTitle = resources.getTitle("errorSettings");
            if (GpioProperties.getPrinterModel() != 1) {
                tmpInfo = new EventInfo[]{
                    new EventInfo(resources.getLabel("cutterFault"), 786),
                    new EventInfo(resources.getLabel("paperOut"), 769),
                    new EventInfo(resources.getLabel("ribbonOut"), 770),
                    new EventInfo(resources.getLabel("tofDetectFault"), 776),
                    new EventInfo(resources.getLabel("printHeadOpen"), 779),
                    new EventInfo(resources.getLabel("rfidTagFailed"), 1540),
                    new EventInfo(resources.getLabel("rfidMaxRetry"), 1538),};
            } else {
                tmpInfo = new EventInfo[]{
                    new EventInfo(resources.getLabel("platenOpen"), 780),
                    new EventInfo(resources.getLabel("paperJam"), 787),
                    new EventInfo(resources.getLabel("paperEmpty"), 788),
                    new EventInfo(resources.getLabel("ribbonStall"), 790),
                    new EventInfo(resources.getLabel("stackerFault"), 792),
                    new EventInfo(resources.getLabel("stackerFull"), 793),};
            }
            jlblTemp = new JLabel(resources.getLabel("error") + ":");
        } else {
            borderTitle = resources.getTitle("warningSettings");

            if (GpioProperties.getPrinterModel() != 1) {
                tmpInfo = new EventInfo[]{
                    new EventInfo(resources.getLabel("ribbonLow"), 797),};
            } else {
                tmpInfo = new EventInfo[]{
                    new EventInfo(resources.getLabel("ribbonLow"), 797),};
            }
            jlblTemp = new JLabel(resources.getLabel("warning") + ":");
        }

        // Each entry holds only the set id; cleared ids are derived when loading and saving rather
        // than listed.
        jcbEventInfo = new JComboBox(tmpInfo);

        jpnlComponents.add(jlblTemp,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        // Wired to the shared listener so that checking it greys out the entry list.
        jckbAny = new JCheckBox(resources.getLabel("any"));
        jckbAny.addActionListener(actionListener);
        jpnlComponents.add(jckbAny,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        jpnlComponents.add(jcbEventInfo,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

        jlblTemp = new JLabel(resources.getLabel("state") + ":");
        jpnlComponents.add(jlblTemp,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

        setClearedState = new JRadioButton[]{
            new JRadioButton(resources.getLabel("set")),
            new JRadioButton(resources.getLabel("cleared")),};
        ButtonGroup buttonGroup1 = new ButtonGroup();

        for (int i = 0; i < setClearedState.length; i++) {
            buttonGroup1.add(setClearedState[i]);
            setClearedState[i].addActionListener(actionListener);
            jpnlComponents.add(setClearedState[i],
                    new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        }

        // Ids below 848 are single entries. Below 800 is the set form; otherwise it is the cleared
        // form, which is the set id plus 32. Example: 801 is cleared, so the loop looks for an
        // entry whose id plus 32 is 801 and selects the one holding 769.
        if (event.id < 848) {
            jckbAny.setSelected(false);
            jcbEventInfo.setEnabled(true);
            int state = event.id < 800 ? 0 : 1;
            setClearedState[state].setSelected(true);
            for (int i = 0; i < tmpInfo.length; i++) {
                int checkId = (state == STATE_SET ? tmpInfo[i].id : tmpInfo[i].id + 32);
                if (checkId == event.id) {
                    jcbEventInfo.setSelectedIndex(i);
                    break;
                }
            }
        } else if (event.id >= 1536) {
            jckbAny.setSelected(false);
            jcbEventInfo.setEnabled(true);

            int state = event.id == 1540 || event.id == 1538 ? 0 : 1;

            setClearedState[state].setSelected(true);
            for (int i = 0; i < tmpInfo.length; i++) {
                if ((event.id / 2) == (tmpInfo[i].id / 2)) {
                    jcbEventInfo.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            // Ids from 848 up to 1535 load as any: 848 and 850 select set, every other id selects
            // cleared, and no entry is selected.
            jckbAny.setSelected(true);
            jcbEventInfo.setEnabled(false);
            if (event.id == 848 || event.id == 850) {
                setClearedState[0].setSelected(true);
            } else {
                setClearedState[1].setSelected(true);
            }
        }
    }

    private void addKeyEventComponents() {

        borderTitle = "Key Event Parameters";
        // Each key's position in this array is its bit in keyMap when loading.
        Object keys[] = ModelProperties.GET_KEYS();
        CheckboxList checkboxList = new CheckboxList(keys);
        // Several keys may be checked at once only when GpioProperties reports option 1.
        checkboxList.setAllowMultipleSelection(GpioProperties.hasOption(1));
        JScrollPane keysPane = new JScrollPane(checkboxList);
        keysPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1), "Key(s)"));
        jpnlComponents.add(keysPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        GpioKeyEvent keyEvent = (GpioKeyEvent) event;
        // Copied into the field so that the listener below and the OK handler share one mask.
        keyMap = keyEvent.getKeyMap();

        for (int i = 0; i < keys.length; i++) {
            int keyBit = 1 << i;
            // Checks key i when bit 1 << i is set. For keyMap 5, keys 0 and 2 are checked.
            checkboxList.setChecked((keyMap & keyBit) == keyBit, i);
            checkboxList.getInsets();
        }

        checkboxList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Rebuilds the whole mask from the check boxes on every change, using each
                // KeyInfo's own bit rather than its list position.
                CheckboxList list = (CheckboxList) e.getSource();
                int last = list.getModel().getSize();
                keyMap = 0;
                for (int i = 0; i < last; i++) {
                    KeyInfo item = (KeyInfo) list.getItemAt(i);
                    if (list.getChecked(i)) {
                        keyMap = keyMap | (item.getBit());
                    }
                }
                // OK stays disabled until at least one key is checked, so a key event cannot be
                // saved with an empty mask.
                jbtnOk.setEnabled(keyMap != 0);
            }
        });
    }

    private void addOdvEventComponents() {

        borderTitle = "ODV Settings";

        // Entry ids run from 1282 to 1291 in list order, so index = id - 1282; the default case of
        // the switch below relies on this.
        jcbEventInfo = new JComboBox(new EventInfo[]{
            new EventInfo(resources.getLabel("decodability"), 1282),
            new EventInfo(resources.getLabel("defects"), 1283),
            new EventInfo(resources.getLabel("pctDecode"), 1284),
            new EventInfo(resources.getLabel("sbContrast"), 1285),
            new EventInfo(resources.getLabel("quietZones"), 1286),
            new EventInfo(resources.getLabel("encode"), 1287),
            new EventInfo(resources.getLabel("calibration"), 1288),
            new EventInfo(resources.getLabel("signalClipping"), 1289),
            new EventInfo(resources.getLabel("checksumFail"), 1290),
            new EventInfo(resources.getLabel("dataInvalid"), 1291),});

        jckbAny = new JCheckBox(resources.getLabel("any"));
        jckbAny.addActionListener(actionListener);
        setClearedState = new JRadioButton[]{
            new JRadioButton(resources.getLabel("missingBarcode")),
            new JRadioButton(resources.getLabel("qualityError")),
            new JRadioButton(resources.getLabel("allErrors") + " " + resources.getLabel("cleared")),};

        jpnlComponents.add(setClearedState[0], // missing bar code
                new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        jpnlComponents.add(setClearedState[1], // quality error
                new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        jpnlComponents.add(jckbAny,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jpnlComponents.add(jcbEventInfo,
                new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 11), 0, 0));
        jpnlComponents.add(setClearedState[2], //all cleared
                new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        ButtonGroup buttonGroup1 = new ButtonGroup();

        for (int i = 0; i < setClearedState.length; i++) {
            buttonGroup1.add(setClearedState[i]);
            setClearedState[i].addActionListener(actionListener);
        }

        // Both the entry list and the any box start disabled; only the quality error cases turn
        // them on.
        jcbEventInfo.setEnabled(false);
        jckbAny.setEnabled(false);
        jckbAny.setSelected(false);

        // 1280 and 1281 both load as missing bar code, but OK always saves 1281. 1344 is quality
        // error with any, 1345 is all cleared, and any other id is a single quality error.
        switch (event.id) {
            case 1280:
            case 1281: {
                setClearedState[0].setSelected(true);
                break;
            }
            case 1344: {
                setClearedState[1].setSelected(true);
                jckbAny.setSelected(true);
                jckbAny.setEnabled(true);
                break;
            }
            case 1345: {
                setClearedState[2].setSelected(true);
                break;
            }
            default: {
                setClearedState[1].setSelected(true);
                jckbAny.setEnabled(true);
                jcbEventInfo.setEnabled(!jckbAny.isSelected());
                // Any is still unselected at this point, so the list is enabled and selected by
                // offset; for id 1285 that is index 3.
                jcbEventInfo.setSelectedIndex(event.id - 1282);
                break;
            }
        }
    }

    private void addPaaEventComponents() {
        borderTitle = "PAA Settings";
        jlblTemp = new JLabel(resources.getLabel("eventId") + ":");
        // Only the low 16 bits of the id are edited; OK adds 65536 back.
        psbPinNumber = new GpioSpinBox(event.getId() & 0xFFFF, 0L, 0xFFFFL);

        jpnlComponents.add(jlblTemp,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        jpnlComponents.add(psbPinNumber,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 11), 0, 15));
    }

    private void addParamEventComponents() {
        // Ids other than these two leave the panel empty.
        switch (event.getId()) {
            case 131072: // data field changed
                addDataFieldChangedComponents((DataFieldChangedEvent) event);
                break;
            case 131073: // timer expired
                addTimerExpiredComponents((TimerEvent) event);
                break;
        }
    }

    /**
     * Lays out source and condition in the top rows, then evaluate-only, then a value row in which
     * four editors share one cell beside the compare type. It then loads them from the event in a
     * fixed order and attaches listeners last.
     */
    private void addDataFieldChangedComponents(DataFieldChangedEvent event) {

        borderTitle = "Data Field Changed Settings";

        // The source list comes from DataFieldFactory; handleSourceChanged reads the same list
        // again to fill the compare fields.
        DataField sourceFields[] = DataFieldFactory.getDataFields();

        jcbEventSource = new JComboBox(sourceFields);
        jcbEventSource.setRenderer(new ListItemCellRenderer());

        jpnlComponents.add(new JLabel("Source"),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jpnlComponents.add(jcbEventSource,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Starts with the full condition list; handleSourceChanged may cut it down for the chosen
        // source.
        jcbConditions = new JComboBox(DataFieldChangedEvent.conditionList);
        jpnlComponents.add(new JLabel("Condition"),
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jpnlComponents.add(jcbConditions,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Stored as flag 128 in the event. handleSourceChanged forces it on and disables it when
        // the source has flag 1.
        jcbEvaluateOnly = new JCheckBox("On Evaluate Only");
        jpnlComponents.add(jcbEvaluateOnly,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        jpnlComponents.add(new JLabel("Value"),
                new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // Created with its default DefaultComboBoxModel, which handleSourceChanged casts and
        // refills with fields of the same type as the source.
        jcbCompareField = new JComboBox();
        jcbCompareField.setRenderer(new ListItemCellRenderer());
        jpnlComponents.add(jcbCompareField,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // the compare editors share one cell; only the one matching the source type is shown
        jcbCompareValue = new JComboBox();
        jpnlComponents.add(jcbCompareValue,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        sbCompareInteger = new GpioSpinBox();
        jpnlComponents.add(sbCompareInteger,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        jtfCompareText = new JTextField("");
        jpnlComponents.add(jtfCompareText,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        jpnlComponents.add(new JLabel("Type"),
                new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jcbCompareType = new JComboBox(dfcCompareTypes);
        jpnlComponents.add(jcbCompareType,
                new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        DataField dataField = event.getSource();
        // If the stored source id is not found, the combo keeps its current selection; a missing
        // source selects the first field.
        if (dataField != null) {
            int id = dataField.getId();
            for (int i = 0; i < sourceFields.length; i++) {
                if (id == sourceFields[i].getId()) {
                    jcbEventSource.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            jcbEventSource.setSelectedIndex(0);
        }

        // Reset so handleSourceChanged below always rebuilds the models for the chosen source,
        // even if this dialog handled the same field before.
        oldDataFieldType = -1;

        // Set before handleSourceChanged, so that a source with no compare fields, or a PAA
        // control source, can force it back to Fixed.
        jcbCompareType.setSelectedIndex(event.getCompareType());
        handleSourceChanged();
        // Applied after handleSourceChanged has rebuilt the condition list, so the stored
        // condition wins over the rebuilt default.
        jcbConditions.setSelectedItem(event.getCondition());
        jcbEvaluateOnly.setSelected(event.testFlag(128));
        validateDataFieldCondition();

        // The kind of the stored compare value decides which editor is filled: a String goes to
        // the text field, a Number to the compare field, the control state or the spin box, and a
        // Boolean to the value combo (index 1 for true).
        Object compareObject = event.getCompareObject();

        if (compareObject instanceof String) {
            jtfCompareText.setText((String) compareObject);
        } else if (compareObject instanceof Number) {
            int value = ((Number) compareObject).intValue();
            // Compare type 1 stores another field's id, so the number is turned back into that
            // field.
            if (event.getCompareType() == 1) {
                dataField = DataFieldFactory.getDataField(value);
                jcbCompareField.setSelectedItem(dataField);
            } else {
                // Source field 4098 stores a control state, which is shown by its description.
                if (dataField != null && dataField.getId() == 4098) {
                    jcbCompareValue.setSelectedItem(PaaControlField.getControlDescription(value));
                } else {
                    sbCompareInteger.setLongValue((Long) compareObject);
                }
            }

        } else if (compareObject instanceof Boolean) {
            jcbCompareValue.setSelectedIndex(((Boolean) compareObject) ? 1 : 0);
        }

        // Listeners are added only after all loading, so the programmatic selections above trigger
        // no handlers. Only SELECTED events are acted on, which skips the paired DESELECTED event.
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Object src = e.getSource();

                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                if (src == jcbEventSource) {
                    handleSourceChanged();
                } else if (src == jcbCompareType) {
                    selectCompareObjectForDataField();
                } else {
                    validateDataFieldCondition();
                }
            }
        };

        jcbEventSource.addItemListener(itemListener);
        jcbCompareType.addItemListener(itemListener);
        jcbConditions.addItemListener(itemListener);
    }

    /**
     * Switches the value cell between the fixed-value editor and the compare field list to match
     * the compare type.
     */
    private void selectCompareObjectForDataField() {

        // Index 0 (Fixed) shows only the editor chosen for the source; index 1 shows the compare
        // field list and hides all value editors. Because they share one grid cell, at most one is
        // visible.
        if (jcbCompareType.getSelectedIndex() == 0) {
            jcbCompareField.setVisible(false);
            jcbCompareValue.setVisible(jcbCompareValue == compareComponent);
            sbCompareInteger.setVisible(sbCompareInteger == compareComponent);
            jtfCompareText.setVisible(jtfCompareText == compareComponent);
        } else {
            jcbCompareField.setVisible(true);
            jcbCompareValue.setVisible(false);
            sbCompareInteger.setVisible(false);
            jtfCompareText.setVisible(false);
        }
        validateDataFieldCondition();
        // Resizes the dialog after the visible editor changes.
        pack();
    }

    /**
     * Keeps enablement in line with the condition; it is called on load, on condition changes and
     * after each compare type switch.
     */
    private void validateDataFieldCondition() {
        // With the NONE condition there is nothing to compare, so the value editors and the
        // compare type are disabled.
        if (jcbConditions.getSelectedItem() == "NONE") {
            jcbCompareValue.setEnabled(false);
            sbCompareInteger.setEnabled(false);
            jtfCompareText.setEnabled(false);
            jcbCompareType.setEnabled(false);
        } else {
            jcbCompareValue.setEnabled(true);
            sbCompareInteger.setEnabled(true);
            jtfCompareText.setEnabled(true);
            // The compare type can be switched only while another field is available to compare
            // with.
            jcbCompareType.setEnabled(jcbCompareField.getModel().getSize() > 0);
        }
    }

    /**
     * Rebuilds the compare field list, condition list and value editor for the selected source. It
     * returns early when the same source is chosen again; the condition is kept across a rebuild.
     */
    private void handleSourceChanged() {

        // Called while the panel is built and again whenever the source combo selects a new item.
        DataField dataField = (DataField) jcbEventSource.getSelectedItem();

        int type = dataField.getType();

        int id = dataField.getId();
        // If the same source is chosen again, all current models and selections are kept.
        if (id == oldDataFieldType) {
            return;
        }

        oldDataFieldType = id;

        // Sources with flag 1 always use evaluate only.
        if (dataField.testFlag(1)) {
            jcbEvaluateOnly.setSelected(true);
            jcbEvaluateOnly.setEnabled(false);
        } else {
            jcbEvaluateOnly.setEnabled(true);
        }

        DefaultComboBoxModel fieldModel = (DefaultComboBoxModel) jcbCompareField.getModel();
        fieldModel.removeAllElements();

        DataField compareFields[] = DataFieldFactory.getDataFields();
        for (int i = 0; i < compareFields.length; i++) {
            // Candidates share the source's type and exclude the source itself. If none remain,
            // the compare type is locked to Fixed.
            if (type == compareFields[i].getType() && id != compareFields[i].getId()) {
                fieldModel.addElement(compareFields[i]);
            }
        }

        if (fieldModel.getSize() == 0) {
            jcbCompareType.setSelectedIndex(0);
            jcbCompareType.setEnabled(false);
        }

        int cStart = 0;
        int cLen = DataFieldChangedEvent.conditionList.length;
        jcbConditions.setEnabled(true);
        Object[] compareValues = null;

        // Boolean sources keep only conditions 1 and 2 of the full list and supply their own value
        // names. PAA control sources fix condition 1 and Fixed. Integer sources bound the spin box
        // by the field's limits.
        if (dataField instanceof BooleanField) {
            cStart = 1;
            cLen = 3;
            compareValues = BooleanField.getValues(((BooleanField) dataField).getBooleanType());
            compareComponent = jcbCompareValue;
        } else if (dataField instanceof PaaControlField) {
            compareComponent = jcbCompareValue;
            compareValues = PaaControlField.getControlStates();
            jcbConditions.setSelectedIndex(1);
            jcbConditions.setEnabled(false);
            jcbCompareType.setSelectedIndex(0);
            jcbCompareType.setEnabled(false);
        } else if (dataField instanceof IntegerField) {
            sbCompareInteger.setLongMaximum(((IntegerField) dataField).getMaxValue());
            sbCompareInteger.setLongMinimum(((IntegerField) dataField).getMinValue());
            compareComponent = sbCompareInteger;
        } else if (dataField instanceof StringDataField) {
            compareComponent = jtfCompareText;
        }

        // Keeps the current condition across the rebuild by shifting its index from the full list
        // into the shortened list. Example: index 2 in the full list becomes 1 in the Boolean
        // list. An index that no longer fits falls back to 0.
        int cIndex = jcbConditions.getSelectedIndex();
        if (cStart > 0 && cIndex >= cStart
                && jcbConditions.getItemCount() == DataFieldChangedEvent.conditionList.length) {
            cIndex -= cStart;
        }

        DefaultComboBoxModel conditionsModel = (DefaultComboBoxModel) jcbConditions.getModel();
        conditionsModel.removeAllElements();
        for (int i = cStart; i < cLen; i++) {
            conditionsModel.addElement(DataFieldChangedEvent.conditionList[i]);
        }

        if (cIndex >= jcbConditions.getItemCount()) {
            cIndex = 0;
        }

        jcbConditions.setSelectedIndex(cIndex);

        // The value combo is refilled only for sources that supply values. Other sources leave it
        // unchanged, but it stays hidden because compareComponent points elsewhere.
        if (compareValues != null) {
            DefaultComboBoxModel compareModel = (DefaultComboBoxModel) jcbCompareValue.getModel();
            compareModel.removeAllElements();
            for (int i = 0; i < compareValues.length; i++) {
                compareModel.addElement(compareValues[i]);
            }
        }
        // Updates which editor is visible, which also rechecks the condition and packs the dialog.
        selectCompareObjectForDataField();
    }

    /**
     * Fills the timer list from GpioProperties container 7 and selects the event's timer.
     */
    private void addTimerExpiredComponents(TimerEvent te) {

        Vector timers = GpioProperties.getEntityContainer(7);

        jcbEventSource = new JComboBox(timers);

        borderTitle = "Timer Settings";

        jpnlComponents.add(new JLabel("Timer:"),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        jpnlComponents.add(jcbEventSource,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

        int sourceId = te.getSourceId();
        // -1 means no timer is chosen yet: the first timer is selected and its id is written into
        // the edited event at once.
        if (sourceId != -1) {
            for (int i = 0; i < timers.size(); i++) {
                GpioTimer t = (GpioTimer) timers.elementAt(i);
                if (t.getId() == te.getSourceId()) {
                    jcbEventSource.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            jcbEventSource.setSelectedIndex(0);
            te.setSourceId(((GpioTimer) timers.elementAt(0)).getId());
        }
    }

    /**
     * Edits a single byte value, entered as one character whose code is the value.
     */
    public void addUcpComponents(UcpDataEvent ude) {
        borderTitle = ude.getName() + " - Settings";
        final JLabel jlbHumanReadable = new JLabel();

        jpnlComponents.add(new JLabel("Value:"),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        // This spin box is never added to the panel. It only holds the value, bounded from 0 to
        // 255, which OK copies into the event.
        psbPinNumber = new GpioSpinBox(ude.getValue(), 0L, 255L);

        PpmTextField ptfValue = new PpmTextField() {

            @Override
            public void replaceSelection(String content) {
                // The field inserts the text first. The first character's code is then stored in
                // the spin box; for example, typing A sets the value to 65.
                super.replaceSelection(content);
                String text = this.getText();
                // keep a single character
                if (text.length() > 1) {
                    setText(text.substring(0, 1));
                }
                if (text.length() > 0) psbPinNumber.setValue(text.charAt(0));
            }
        };
        // Shows the stored value as its character.
        ptfValue.setText("" + (char) psbPinNumber.getValue());
        jpnlComponents.add(ptfValue,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        jpnlComponents.add(jlbHumanReadable,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    }

    private void addLabelPrintingComponents(LabelPrintingEvent lpe) {
        borderTitle = "Label Printing Settings";
        jlblTemp = new JLabel("Label Type: ");
        // The combo index is the label type, both when loading and when OK saves; the next two
        // builders follow the same pattern.
        jcbEventInfo = new JComboBox(LabelPrintingEvent.LABEL_TYPES);

        jpnlComponents.add(jlblTemp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        jpnlComponents.add(jcbEventInfo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

        jcbEventInfo.setSelectedIndex(lpe.getLabelType());
    }

    private void addLabelPrintedComponents(LabelPrintedEvent lpe) {
        borderTitle = "Label Printed Settings";
        jlblTemp = new JLabel("Label Type: ");
        jcbEventInfo = new JComboBox(LabelPrintedEvent.LABEL_TYPES);

        jpnlComponents.add(jlblTemp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        jpnlComponents.add(jcbEventInfo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

        jcbEventInfo.setSelectedIndex(lpe.getLabelType());
    }

    private void addOverstrikePendingComponents(OverstrikePendingEvent ope) {
        borderTitle = "Overstrike Pending";
        jlblTemp = new JLabel("Type: ");
        jcbEventInfo = new JComboBox(OverstrikePendingEvent.LABEL_TYPES);

        jpnlComponents.add(jlblTemp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        jpnlComponents.add(jcbEventInfo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

        jcbEventInfo.setSelectedIndex(ope.getLabelType());
    }

    private void addSensorComponents(SensorEvent se) {
        borderTitle = "Sensor Event Settings";

        // Sensor types reuse the jcbCompareType field. Both combos are index-based and are read
        // back by OK.
        jcbCompareType = new JComboBox(SensorEvent.SENSOR_TYPES);
        jcbEventInfo = new JComboBox(SensorEvent.SENSOR_EVENTS);

        jpnlComponents.add(new JLabel("Sensor Type: "), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        jpnlComponents.add(jcbCompareType,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
        jpnlComponents.add(new JLabel("Event: "), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        jpnlComponents.add(jcbEventInfo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

        jcbCompareType.setSelectedIndex(se.getSensorType());
        jcbEventInfo.setSelectedIndex(se.getSensorEvent());
    }

    ////  ************* ok/cancel *************
    void jbtnOk_actionPerformed(ActionEvent e) {
        // Hides the dialog, then rebuilds event from the controls. The subclass cases create new
        // events from combo indices; the rest are matched by groupID, mirroring init.
        this.setVisible(false);
        if (event instanceof LabelPrintingEvent) {
            LabelPrintingEvent lpe = new LabelPrintingEvent();
            lpe.setPrintType(jcbEventInfo.getSelectedIndex());
            event = lpe;
        } else if (event instanceof LabelPrintedEvent) {
            LabelPrintedEvent lpe = new LabelPrintedEvent();
            lpe.setLabelType(jcbEventInfo.getSelectedIndex());
            event = lpe;
        } else if (event instanceof OverstrikePendingEvent) {
            OverstrikePendingEvent ope = new OverstrikePendingEvent();
            ope.setLabelType(jcbEventInfo.getSelectedIndex());
            event = ope;
        } else if (event instanceof SensorEvent) {
            SensorEvent se = new SensorEvent();
            se.setSensorType(jcbCompareType.getSelectedIndex());
            se.setSensorEvent(jcbEventInfo.getSelectedIndex());
            event = se;
        } else {
            if (event.groupID == -2147483392) {
                // Inverse of the load in addOptoCouplerEventComponents: the 0-based pin's low
                // three bits plus 256, the port in bits 4 to 7 and the state in bit 3. Example:
                // pin 11 with the state selected gives 256 + 2, then OR 16, then OR 8, which is
                // 282.
                int pin = psbPinNumber.getValue() - 1;
                event.id = 256 + pin % 8;
                event.id |= (pin / 8) << 4;
                event.id |= jrbState.isSelected() ? 8 : 0;
            } else if (event.groupID == -2147482880) {
                boolean isSet = setClearedState[0].isSelected();

                // Any saves 848 or 849. A single entry saves its set id; for cleared it saves the
                // id plus 1 for ids from 1536, otherwise the id plus 32.
                if (jckbAny.isSelected()) {
                    event.id = (isSet ? 848 : 849);
                } else {
                    EventInfo info = (EventInfo) jcbEventInfo.getSelectedItem();
                    if (info.id >= 1536) {
                        event.id = (isSet ? info.id : info.id + 1);
                    } else {
                        event.id = (isSet ? info.id : info.id + 32);
                    }
                }
            } else if (event.groupID == -2147482879) {
                // Warnings save 850 or 851 for any and always use the +32 rule for cleared.
                boolean isSet = setClearedState[0].isSelected();
                if (jckbAny.isSelected()) {
                    event.id = (isSet ? 850 : 851);
                } else {
                    EventInfo info = (EventInfo) jcbEventInfo.getSelectedItem();
                    event.id = (isSet ? info.id : info.id + 32);
                }
            } else if (event.groupID == -2147482624) {
                ((GpioKeyEvent) event).setKeyMap(keyMap);
            } else if (event.groupID == -2147482368) {
                // Missing bar code always saves 1281, even if the event was loaded as 1280.
                if (setClearedState[0].isSelected()) {
                    event.id = 1281;
                } else if (setClearedState[1].isSelected()) {
                    if (jckbAny.isSelected()) {
                        event.id = 1344;
                    } else {
                        event.id = ((EventInfo) jcbEventInfo.getSelectedItem()).id;
                    }
                } else {
                    event.id = 1345;
                }
            } else if (event.groupID == -2147418112) {
                // Example: a spin value of 5 saves 65541.
                event.id = 65536 + psbPinNumber.getValue();
            } else if (event.groupID == -2147352320) {
                // UCP edits the stored event in place rather than building a new one.
                event = getUcpDataEvent();
            } else if (event.groupID == -2147352576) {
                // For the parameter group the id chooses the builder; other ids leave event
                // unchanged.
                switch (event.id) {
                    case 131072:
                        event = getDataFieldChangedEvent();
                        break;
                    case 131073:
                        event = getTimerEvent();
                        break;
                }
            }
        }

    }

    private DataFieldChangedEvent getDataFieldChangedEvent() {
        // Builds a new event instead of changing the clone, so settings of the loaded event that
        // are not set below are not copied.
        DataField dataField = (DataField) jcbEventSource.getSelectedItem();

        DataFieldChangedEvent dfce = new DataFieldChangedEvent();

        dfce.setSourceId(dataField.getId());

        if (jcbEvaluateOnly.isSelected()) {
            dfce.setFlag(128);
        } else {
            dfce.clearFlag(128);
        }
        dfce.setCondition((DataFieldChangedCondition) jcbConditions.getSelectedItem());

        int compareType = jcbCompareType.getSelectedIndex();

        dfce.setCompareType(compareType);

        // Compare type 1 saves the other field's id and raises the level to the higher of the two
        // fields' levels.
        if (compareType == 1) {
            DataField cField = (DataField) jcbCompareField.getSelectedItem();
            dfce.setCompareObject(new Long(cField.getId()));
            dfce.setLevel(Math.max(dfce.getLevel(), cField.getLevel()));
        } else {
            // Fixed values are saved according to the source type: type 6 as the text, type 7 as 0
            // or 1 from the value combo index, field 4098 as a control state, and anything else
            // from the spin box. All numbers are stored as Long.
            switch (dataField.getType()) {
                case 6:
                    dfce.setCompareObject(jtfCompareText.getText());
                    break;
                case 7:
                    dfce.setCompareObject(new Long(jcbCompareValue.getSelectedIndex() == 0 ? 0L : 1L));
                    break;
                default:
                    if (dataField.getId() == 4098) {
                        dfce.setCompareObject(new Long(PaaControlField.getControlState(jcbCompareValue.getSelectedItem())));
                    } else {
                        dfce.setCompareObject(new Long(sbCompareInteger.getLongValue()));
                    }
                    break;
            }
        }

        // The event's level ends up at least the source field's level.
        dfce.setLevel(Math.max(dfce.getLevel(), dataField.getLevel()));
        return dfce;
    }

    private TimerEvent getTimerEvent() {
        // The new TimerEvent carries only the chosen timer's id.
        GpioTimer timer = (GpioTimer) jcbEventSource.getSelectedItem();

        TimerEvent te = new TimerEvent();
        te.setSourceId(timer.getId());
        return te;
    }

    private UcpDataEvent getUcpDataEvent() {
        UcpDataEvent ude = (UcpDataEvent) event;
        // Writes back the spin box value, which already holds the character code typed into the
        // field.
        ude.setValue(psbPinNumber.getValue());
        return ude;
    }

    void jbtnCancel_actionPerformed(ActionEvent e) {
        // Cancel only hides the dialog, so event keeps the copy made in setProperties.
        this.setVisible(false);
    }
}

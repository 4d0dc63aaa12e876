package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.profiler.DefaultMediaProfilerModel;
import com.dalvivik.pma.profiler.ProfileReader;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
* <p><strong>RfidProfile</strong> provides support for displaying and capturing
* a ThingMagic RFID Power Profile as well as dumping calibration data for the
* Auto-ID feature.
* </p>
*/

public class RfidProfile extends PrinterApplication  {

    private JToolBar toolb;
    private JMenuBar menuBar;
    private JScrollPane scrollPane;

    private TextReader cfgReader=new TextReader(this, "****RDPF", true);
    private TextReader rfidReader= new TextReader(this, "INITMNUI", true);
    private RfidProfileGraph profile=null;
    private JFrame graphFrame=null;
    private int buffer_size;
    private BufferFullThread bft=null;
    private boolean dataReceived =false;


    private List <Coordinates> writeDataPoints=new ArrayList <Coordinates> ();
    private List <Coordinates> readDataPoints=new ArrayList <Coordinates> ();
    private Coordinates [] mediaPoints;
    private Coordinates [] prevMediaPoints;

    private String rfidGetString="";
    private String intGetString="";
    private String rfidProfileFin="";

    private JTabbedPane tabsPane=new JTabbedPane();
    private JPanel pnlProfile=new JPanel(new GridBagLayout());
    private JPanel pnlRawData=new JPanel(new BorderLayout());

    // Raw panel components
    private JTextArea rawText;
    private JScrollPane scrollRaw;

    // Profile panel Components
    private JLabel lblStepSize;
    private JLabel lblTotalDistance; //Total length of RFID profile
    private JLabel lblSenseDistance; // Distance from Media Sense point to RFID capture point.
    private JLabel lblReadPwr;
    private JLabel lblWritePwr;
    private JLabel lblTagPos;
    private JLabel lblAntennaSetting;

    private JButton btnRunProfile;
    private JButton btnDumpData;
    private JButton btnReadValues;

    private JComboBox cmbStepSize;
    private JSpinner spinTotalDist;
    private SpinnerNumberModel totalDistSpinnerIn;
    private SpinnerNumberModel totalDistSpinnerMM;
    private JTextField txtSenseDist;
    private JTextField txtReadPwr;
    private JTextField txtWritePwr;
    private JTextField txtTagPos;
    private JTextField txtAntStng;
    private JCheckBox jcbRunMediaProf;

    private String [] arrStepSizeIn = {"0.05 inches","0.1 inches"};
    private String [] arrStepSizeMM = {"1.27 mm","2.54 mm"};

    private boolean isRunningProfile=false;
    private boolean isTimeoutOccur=false;
    private volatile boolean isReceivedAck=false;
    private boolean isRunMediaProfile=false;
    private boolean isProfileCancel=false;
    private boolean isPrinterOnline=false;
    private boolean isDumpingProfile=false;
    private boolean isThingMagicProfile=false;
    private boolean isGetRfidCommand=false;
    private boolean isGetIntMenu=false;
    private boolean isExistingProfile=false;
    private boolean isCalibrationData=false;
    private boolean isLightTheme=false;


    private RfidParams calParams;

    private JButton saveButton;
    private JButton clearButton;
    private JButton openProfileButton;
    private JButton buildProfButton;

    // variables for RFID parameters
    private int writePwr;
    private int readPwr;
    private float tagPos;
    private float tofTagPos;
    private float gapSenseDist;
    private int antennaSetting;
    private float totalDist;
    private int printSpeed;
    private String rfidFWVers;
    private String modelStr;
    private float formLength;
    private int tidUpper;
    private int tidLower;
    private int postProfileUpper;
    private int postProfileLower;

    // variables to preserve RFID parameters for existing profile
    // in case user calls for new capture
    private int prevWritePwr;
    private int prevReadPwr;
    private float prevTagPos;
    private float prevTofTagPos;
    private float prevGapSenseDist;
    private int prevAntennaSetting;
    private float prevMediaOffsetValue;
    private float prevRfidOffsetValue;
    private String prevModelStr;
    private boolean prevIsCalData;
    private float prevFormLength;
    private int prevTidUpper;
    private int prevTidLower;
    private int prevPostUpper;
    private int prevPostLower;

    /*-------------------------------*
    * Constants
    -------------------------------*/
    private static final int NUM_OF_PARAMS=11; // menu values without media units
    private static final int NUM_OF_PARAMS_2=12; // menu values with media units

    private int [] samples;
    private DefaultMediaProfilerModel model;
    private ProfileReader mediaProfile=null;

    // constants regarding frame size and layout
    private static final int FRAME_WIDTH=570;
    private static final int FRAME_HEIGHT=450;

    private Thread ProfileProgressUpdate;
    private Thread MediaUpdate;


    private final Object MEDIA_LOCK=new Object();
    private final Object RFID_LOCK=new Object();
    private final Object UPDATE_LOCK=new Object();

    private static final int PROF_TIMEOUT = 75; // timeout of 75 seconds
    private int timeoutCount;


    private static final float JUPITER_DIST_HEAD_TO_CENTER=0.80f;   // in inches
    private static final float EUROPA_DIST_HEAD_TO_CENTER=0.78f;    // in inches
    private static final float TITAN_DIST_HEAD_TO_CENTER_EXT=0.78f; // in inches
    private static final float TITAN_DIST_HEAD_TO_CENTER_INT=1.12f; // in inches
    private static final float SATURN_DIST_HEAD_TO_CENTER=1.12f;    // in inches

    private static final float TITAN_TRANS_SENSOR_TO_HEAD_DIST=2.41f;  // in inches
    private static final float TITAN_REFL_SENSOR_TO_HEAD_DIST=2.40f;   // in inches
    private static final float SATURN_TRANS_SENSOR_TO_HEAD_DIST=2.45f; // in inches
    private static final float SATURN_REFL_SENSOR_TO_HEAD_DIST=2.44f;  // in inches
    private static final float EUROPA_SENSOR_TO_HEAD_DIST=2.19f;       // in inches
    private static final float JUPITER_TRANS_SENSOR_TO_HEAD_DIST=3.09f; // in inches
    private static final float JUPITER_REFL_SENSOR_TO_HEAD_DIST=1.51f;  // in inches

    private float mediaOffsetValue=0.0f;
    private float rfidOffsetValue=0.0f;
    private static final int EXTERNAL_ANTENNA=0;
    private static final int INTERNAL_ANTENNA=1;



    ImageIcon pneIcon = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
    private static final String PROFILE_STR="profile";
    private static final String CAL_STR="calibration";
    private static final String TMAG_STR="TMag";
    private static final String AWID_STR="AWID";

    private static final int INCHES_VAL=0;
    private static final int MM_VAL=1;

    private int zoomPct=1;

    private static final int DISABLED=0;
    private static final int REFL_TYPE=1;
    private static final int TRANS_TYPE=2;
    private int sensorType=DISABLED;

    private boolean isDisplayRead=false;
    private boolean isDisplayWrite=false;
    private boolean isUnitsInches=true;

    private static final int INCHES=0;
    private static final int MILLIMETERS=1;

    private static final int DUMP_TIMEOUT=90;  // Timeout count for data dump;
    private static final String BLANK_STRING="                ";

    private static final String FORM_LENGTH="iRfidFormLength";
    private static final String TID_LOWER="iRfidTIDLower";
    private static final String TID_UPPER="iRfidTIDUpper";

    private static final int RFID_FORM_LEN=0;
    private static final int RFID_TID_LOW=1;
    private static final int RFID_TID_UP=2;
    private int rfidMenuVal;
    private boolean isHideCalLines=false;

    /*
     * Constructors
     */
    public RfidProfile(Frame parentFrame, Printer printerInfo) {
        super(parentFrame, printerInfo, "com.dalvivik.pma.resources.RfidProfile");
        String title = resources.getResourceString("Title");
        setTitle(title + " [" + printerInfo.getName() + "]");

        try {
            buffer_size = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
        } catch (NumberFormatException nfe) {
            buffer_size = 6000000;
        }
    }

    public RfidProfile (Frame parent){
        parentFrame =parent;
        resources=new ResourceHandler('e',"com.dalvivik.pma.resources.RfidProfile");
    }

    public class MediaRunnable implements Runnable{
        @Override
        public void run() {

            synchronized(MEDIA_LOCK){
                int mediaProfTime;
                int convertSpeed=printSpeed;
                if(!isUnitsInches){
                    convertSpeed=(int)(convertSpeed*25.4); // in mm/s
                }
                float timeToRun= ((totalDist*10)/(convertSpeed*10))+3.5f;
                mediaProfTime=(int)(timeToRun*1000);  // in milliseconds
                mediaProfile.startProfiler('3'); //Start 3" profile now
                PpmUtils.pause(mediaProfTime);  //Time elapsed for RFID profile capture
                mediaProfile.stopProfiler();
                isRunMediaProfile=false;
                PpmUtils.pause(2500);
                samples=model.getSamples();
                processMediaProfile(samples);
                if(!isProfileCancel){
                    printer.sendCommand("\"B",false);
                    isRunningProfile=true;
                }
                MEDIA_LOCK.notifyAll();
            }
        } //run()
    }


    public class ProgressRunnable implements Runnable{
        public boolean isMediaProfile=false;
        public JDialog jdp;
        public JLabel lblLoad;

        ProgressRunnable(boolean isMedia){
            isMediaProfile=isMedia;
        }

        @Override
        public void run() {
            String label;
            if(isMediaProfile){
                label ="    " + resources.getLabel("mediaProgress");
            }
            else{
                label ="    " + resources.getLabel("rfidProgress");
            }
            buildProgressDialog(label);
            updateProgress(label);
            if(!isProfileCancel){
                tabsPane.setSelectedIndex(1);
                isProfileCancel=false;
                lblLoad.setText("      " + resources.getLabel("dumpingprofile"));
                buildProf_actionPerformed();
            }
            if(isTimeoutOccur){
                isTimeoutOccur=false;
            }
            jdp.dispose();
        }

        void updateProgress(String labelString){
            int dotCounter=0;
            String loadString=labelString;
            String tempString=loadString;
            if(isMediaProfile){
                mediaWait(dotCounter,tempString,loadString);
            }
            synchronized(MEDIA_LOCK){
                dotCounter=0;
                loadString="    " + resources.getLabel("rfidProgress");
                tempString=loadString;
                rfidWait(dotCounter,tempString,loadString);
                MEDIA_LOCK.notifyAll();
            }

            setButtonsEnabled(true);

            if(!isProfileCancel){
                JOptionPane.showMessageDialog(null,resources.getMessage("profileDone"),resources.getLabel("alert"),JOptionPane.INFORMATION_MESSAGE);
                printer.sendCommand("\"E",false); //Disables profiler once profile done
            }
            else if(isTimeoutOccur){
                JOptionPane.showMessageDialog(null,resources.getMessage("timeout") + "\n" + resources.getMessage("timeout2"),resources.getLabel("error"),JOptionPane.ERROR_MESSAGE);
            }
            else{
                JOptionPane.showMessageDialog(null,resources.getMessage("profileCancel"),resources.getLabel("alert"),JOptionPane.INFORMATION_MESSAGE);
            }
        } // updateProgress(String label)

        void mediaWait(int counter, String temp, String load){
            lblLoad.setText(load);
            while(isRunMediaProfile){
                if((++counter) == 15){
                   counter = 0;
                   temp=load;
                }
                temp=temp+".";
                lblLoad.setText(temp);
            }
            lblLoad.setText(resources.getLabel("mediaComplete"));
        } // mediaWait(int counter, String temp, String load)

        void rfidWait(int counter, String temp, String load){
            timeoutCount=0;
            jdp.setTitle(resources.getTitle("rfidprofile"));
            lblLoad.setText(load);
            while(isRunningProfile){
                PpmUtils.pause(1000);
                if((++counter) == 15){
                    counter=0;
                    temp=load;
                }
                temp=temp+".";
                lblLoad.setText(temp);

                synchronized(RFID_LOCK){
                    if(isReceivedAck){
                      isReceivedAck=false;
                      timeoutCount=0;
                    }
                    else{
                      timeoutCount++;
                      if(timeoutCount==PROF_TIMEOUT){
                          System.out.println("RFID Profile Timeout (75 seconds): Profile Cancelled");
                          cancelRfidProfile();
                          isTimeoutOccur=true;
                      }
                    }
                    RFID_LOCK.notifyAll();
                }
            }
            lblLoad.setText(resources.getLabel("rfidComplete"));
        } // rfidWait(int counter, String temp, String load)

        void buildProgressDialog(String lbl){
            jdp=new JDialog();
            lblLoad =new JLabel(lbl);
            lblLoad.setFont(new Font("default", Font.BOLD, 16));
            if(isMediaProfile){
                jdp.setTitle(resources.getTitle("mediaprofile"));
            }
            else{
                jdp.setTitle(resources.getTitle("rfidprofile"));
            }

            jdp.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent we){
                    cancelRfidProfile();
                    jdp.dispose();
                }
            });

            jdp.add("Center",lblLoad);
            jdp.setIconImage(pneIcon.getImage());
            jdp.pack();
            jdp.setSize(300,100);
            jdp.setLocationRelativeTo(getContentPane());
            jdp.setVisible(true);
        } // buildProgressDialog(String lbl)
    } //Progress Runnable class

    void cancelRfidProfile() {
        printer.sendCommand("\"E",false); //Disables profiler
        setButtonsEnabled(true);
        isProfileCancel=true;
        isRunningProfile=false;
    }

    void setButtonsEnabled(boolean isEnabled){
        btnRunProfile.setEnabled(isEnabled);
        btnDumpData.setEnabled(isEnabled);
        btnReadValues.setEnabled(isEnabled);
    }

    /**
     * Method used to initialize the menubar and menu items
     * without printer present
     */
    public void initOffline() {
        isPrinterOnline=false;

        String[] actionKeys = { "clear", "buildgraph", "openProfile", "darkmode", "lightmode",
                                "zoom100pct", "zoom200pct", "zoom300pct", "zoom400pct",
                                "jcbwritePower", "jcbreadPower"};

        for (String actionKey: actionKeys) {
            AbstractAction actions = new RfidProfileAction(this, actionKey);
            resources.putCommand(actions.getValue(Action.NAME), actions);
        }

        Container c = getContentPane();
        buildRawPanel();
        initToolBar(false); //init toolbar without icons that require printer
        menuBar = resources.createMenubar("menubar");
        menuBar.add(toolb);

        setJMenuBar(menuBar);
        initPowerBoxes();

        c.add(pnlRawData);
        c.add(toolb,BorderLayout.NORTH);

        setIconImage(pneIcon.getImage());
        pack();
        setTitle(resources.getTitle("rfidprofile"));
        setSize(FRAME_WIDTH,FRAME_HEIGHT);
        setLocationRelativeTo(c);
        setVisible(true);
    }

    public boolean init() {
        int model = printer.getModel();
        if (model == 14 || model == 15 || model == 13) {
            isPrinterOnline=true;

            String[] actionKeys = { "saveas", "clear", "capture", "buildgraph", "openProfile",
                                    "darkmode", "lightmode",
                                    "zoom100pct", "zoom200pct", "zoom300pct", "zoom400pct",
                                    "jcbwritePower", "jcbreadPower"};

            for (String actionKey: actionKeys) {
                AbstractAction actions = new RfidProfileAction(this, actionKey);
                resources.putCommand(actions.getValue(Action.NAME), actions);
            }

            cfgReader.start();
            rfidReader.start();
            getMenuValues();

            buildRawPanel();
            buildProfilerPanel();
            initToolBar(true);  //init toolbar with icons that require printer
            menuBar = resources.createMenubar("menubar");
            menuBar.add(toolb);

            setJMenuBar(menuBar);
            initPowerBoxes();

            tabsPane.add(resources.getLabel("profilePnl"),pnlProfile);
            tabsPane.add(resources.getLabel("rawPnl"),pnlRawData);

            Container c = getContentPane();
            c.add(tabsPane,BorderLayout.CENTER);
            c.add(toolb,BorderLayout.NORTH);

            DialogManager.setApplicationGeometry(parentFrame, this);

            setMenuValues();

            // check the RFID reader firmware as well
            if(!isCompatiblePrinter()){
                JOptionPane.showMessageDialog(null,resources.getMessage("incompatible")+ "\n" + resources.getMessage("goingoffline") ,resources.getLabel("alert"),JOptionPane.ERROR_MESSAGE);
                close();
                initOffline();
                return true;
            }

            calculateOffsetValues();

            setIconImage(pneIcon.getImage());
            pack();
            setSize(FRAME_WIDTH,FRAME_HEIGHT);
            setLocationRelativeTo(c);
            setVisible(true);

            return true;
        }
        // unsupported printer model: continue offline
    close();
    initOffline();
        return true;
    } // init


    void initPowerBoxes(){
        JMenuItem jmi=resources.getMenuItem("jcbreadPower");
        jmi.setSelected(true);
        isDisplayRead=true;

        JMenuItem jmi2=resources.getMenuItem("jcbwritePower");
        jmi2.setSelected(true);
        isDisplayWrite=true;
    }

    void buildRawPanel() {
        rawText=new JTextArea();
        rawText.setLineWrap(true);
        rawText.setWrapStyleWord(true);
        rawText.setEditable(false);
        scrollRaw=new JScrollPane(rawText);
        pnlRawData.add(scrollRaw);
    }

    void buildProfilerPanel() {
        lblStepSize=new JLabel(resources.getLabel("stepsize"));
        lblTotalDistance=new JLabel(resources.getLabel("totaldist"));
        lblSenseDistance=new JLabel(resources.getLabel("snsdist"));
        lblReadPwr=new JLabel(resources.getLabel("readpwr"));
        lblWritePwr=new JLabel(resources.getLabel("writepwr"));
        lblTagPos=new JLabel(resources.getLabel("tagpos"));
        lblAntennaSetting=new JLabel(resources.getLabel("antenna"));

        btnRunProfile=new JButton(resources.getLabel("runprof"));
        btnDumpData=new JButton(resources.getLabel("buildprof"));
        btnReadValues=new JButton(resources.getLabel("readval"));

        btnRunProfile.setToolTipText(resources.getTooltip("executeProf"));
        btnDumpData.setToolTipText(resources.getTooltip("dumpProf"));
        btnReadValues.setToolTipText(resources.getTooltip("read"));

        cmbStepSize=new JComboBox(arrStepSizeIn);
        // start in inches, adjust in MM later
        totalDistSpinnerIn=new SpinnerNumberModel(0.5,0.5,50.0,.50);
        totalDistSpinnerMM=new SpinnerNumberModel(12.7,12.7,1270.0,12.7);

        spinTotalDist=new JSpinner(totalDistSpinnerIn);

        txtSenseDist=new JTextField("0.00 in.");
        txtSenseDist.setEditable(false);
        txtReadPwr=new JTextField("5");
        txtReadPwr.setEditable(false);
        txtWritePwr=new JTextField("6");
        txtWritePwr.setEditable(false);
        txtTagPos=new JTextField("0.00 in.");
        txtTagPos.setEditable(false);
        txtAntStng=new JTextField("External");
        txtAntStng.setEditable(false);
        jcbRunMediaProf=new JCheckBox(resources.getLabel("runmediaprof"));
        jcbRunMediaProf.setSelected(true);
        jcbRunMediaProf.setToolTipText(resources.getTooltip("runmedia"));

        btnRunProfile.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ae){
                    runProfile_actionPerformed();
                }
        });

        btnDumpData.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ae){
                    buildProf_actionPerformed();
                }
        });

        btnReadValues.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ae){
                    updateSettings_ActionPerformed();
                    updateSuccessMsg();
                }
        });

        pnlProfile.add(lblStepSize, new GridBagConstraintsCreator(0,0,1,1,0.5,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,10,0,0),0,0));
        pnlProfile.add(cmbStepSize, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,140,0,0),0,3));
        pnlProfile.add(lblTotalDistance, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));
        pnlProfile.add(spinTotalDist, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,140,5,0),0,0));
        pnlProfile.add(lblSenseDistance, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));
        pnlProfile.add(txtSenseDist, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,140,5,0),0,0));
        pnlProfile.add(jcbRunMediaProf, new GridBagConstraintsCreator(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));

        pnlProfile.add(lblReadPwr, new GridBagConstraintsCreator(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,0,0),0,0));
        pnlProfile.add(txtReadPwr, new GridBagConstraintsCreator(2,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,0,5),0,3));
        pnlProfile.add(lblWritePwr, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));
        pnlProfile.add(txtWritePwr, new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,5),0,3));
        pnlProfile.add(lblTagPos, new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));
        pnlProfile.add(txtTagPos, new GridBagConstraintsCreator(2,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,5),0,0));
        // antenna setting is only shown for model 13
        if(printer!=null && printer.getModel()==13){
            pnlProfile.add(lblAntennaSetting, new GridBagConstraintsCreator(1,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));
            pnlProfile.add(txtAntStng, new GridBagConstraintsCreator(2,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,5),0,0));
        }

        pnlProfile.add(btnRunProfile, new GridBagConstraintsCreator(1,5,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));

        pnlProfile.add(btnDumpData, new GridBagConstraintsCreator(2,5,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,new Insets(10,10,5,0),0,0));

        pnlProfile.add(btnReadValues, new GridBagConstraintsCreator(0,5,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,new Insets(10,10,5,10),0,0));

        pnlProfile.setBorder(BorderFactory.createTitledBorder(resources.getLabel("border")));

    }

    public class DumpProfThread extends Thread {
        public String action;

        public DumpProfThread(String act){
            action=act;
        }

        public void run(){
            if(action.equals("buildprof")){
                int timeOut=0;
                boolean isTimedOut=false;

                if(isRunningProfile){
                    return;
                }
                isDumpingProfile=true;
                // clear the raw text tab before the data is added to it
                if(rawText.getText().length()>0) {
                    rawText.setText("");
                }
                printer.sendCommand("\"C",false);
                while(isDumpingProfile){
                    PpmUtils.pause(1000);
                    ++timeOut;
                    if(timeOut==DUMP_TIMEOUT){ //check if timeout value has been reached
                        isTimedOut=true;
                        isDumpingProfile=false;
                        break;
                    }
                }
                if(!isTimedOut){
                    createGraph_actionPerformed();
                }
                else{
                    JOptionPane.showMessageDialog(null,resources.getMessage("nodump"),resources.getLabel("alert"),JOptionPane.ERROR_MESSAGE);
                }
            } //buildprof method
            else if(action.equals("runprof")){
                synchronized(UPDATE_LOCK){
                    sendMenuValues();
                    updateSettings_ActionPerformed();
                    postProfileLower=tidLower;
                    postProfileUpper=tidUpper;
                    PpmUtils.pause(1450);
                    UPDATE_LOCK.notifyAll();
                }
                if(isProfileCancel){
                    isProfileCancel=false;
                }
                if (formLength==0.0f || tidLower==0 || tidUpper==0){
                    JOptionPane.showMessageDialog(null, resources.getMessage("noCal") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("noCal"),JOptionPane.WARNING_MESSAGE);
                    isHideCalLines=true;
                } else if ((isUnitsInches && (Math.abs(formLength-gapSenseDist) >= 0.2)) ||
                    (!isUnitsInches && (Math.abs(formLength-gapSenseDist) >= 5.08))) {
                    JOptionPane.showMessageDialog(null, resources.getMessage("noRecal") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("needRecal"),JOptionPane.WARNING_MESSAGE);
                    isHideCalLines=true;
                }
                synchronized(UPDATE_LOCK){
                    mediaPoints=null;
                    mediaProfile=null;
                    if(jcbRunMediaProf.isSelected()){
                        runBothProfiles();
                    }
                    else{
                        mediaOffsetValue=0.0f;
                        rfidOffsetValue=0.0f;
                        runRfidProfile();
                    }
                    UPDATE_LOCK.notifyAll();
                }
            } //runprof
            else if(action.equals("updateparams")){
                isExistingProfile=false;
                getMenuValues();
                setMenuValues();
                // update the Media and RFID offset values based on parameters set above
                calculateOffsetValues();
                isHideCalLines=false;
            }
        } //run
    } //DumpProfThread in ActionPerformed methods


    void buildProf_actionPerformed() {

        if(!isDumpingProfile){
            tabsPane.setSelectedIndex(1);
            DumpProfThread dumpThread=new DumpProfThread("buildprof");
            dumpThread.start();
        }else {
            JOptionPane.showMessageDialog(null,resources.getLabel("dumpingprofile"),resources.getLabel("alert"),JOptionPane.ERROR_MESSAGE);
        }
    }


    void runProfile_actionPerformed() {
        DumpProfThread dumpThread=new DumpProfThread("runprof");
        dumpThread.start();
    }

    void updateSettings_ActionPerformed() {
        DumpProfThread dumpThread=new DumpProfThread("updateparams");
        dumpThread.start();
    }

    /**
    * Queries the form length and TID values one by one, then requests
    * the rest of the menu values from the printer.
    */
    void getMenuValues(){
        String [] rfidMenus = new String[3];
        rfidMenus[RFID_FORM_LEN]=FORM_LENGTH;
        rfidMenus[RFID_TID_LOW]=TID_LOWER;
        rfidMenus[RFID_TID_UP]=TID_UPPER;
        // Fetch Form Length, TIDLower, and TIDUpper parameter values
        // and parse values
        getMenuVal(rfidMenus,false);
        // send command to obtain rest of menu parameter values
        isGetRfidCommand=true;
        printer.sendCommand("\"A",false);
    }

    boolean isCompatiblePrinter(){
        // TMag readers are compatible; AWID readers only on model 13
        isThingMagicProfile=rfidFWVers.contains("TMag")||(rfidFWVers.contains("AWID")&&printer.getModel()==13);
        return isThingMagicProfile;
    }

    // send the profile distance and step size to the printer
    void sendMenuValues(){
        // TODO: convert to mm if necessary

    	String profileParams;
    	String profDist=String.valueOf(spinTotalDist.getValue());
    	totalDist=Float.valueOf(profDist);
    	profDist=String.valueOf((int)(Float.valueOf(profDist) * 10));
    	String stepSize=String.valueOf(cmbStepSize.getSelectedIndex());
        profileParams=profDist+","+stepSize;
        // pad with space chars till length is 11
        while(profileParams.length()!=11){
        	profileParams+=" ";
        }
        // terminate with null char
        profileParams+='\0';
    	printer.sendCommand("\"D"+profileParams,false);
    	PpmUtils.pause(350);
    }


    void updateSuccessMsg(){
        JOptionPane.showMessageDialog(this, resources.getMessage("updatevalues"),resources.getTitle("information"),JOptionPane.INFORMATION_MESSAGE);
    }

    void initToolBar(final boolean printerStatus) {
        toolb = new JToolBar();

        toolb.setFloatable(false);

        if(printerStatus){
            saveButton=new JButton();
            saveButton.setIcon(resources.getImageIcon("save"));
            saveButton.setToolTipText("Save As");
            saveButton.setActionCommand("saveas");
            toolb.add(saveButton);
        }

        buildProfButton=new JButton();
        buildProfButton.setIcon(resources.getImageIcon("graph"));
        buildProfButton.setToolTipText(resources.getTooltip("buildProfData"));
        buildProfButton.setActionCommand("buildgraph");
        toolb.add(buildProfButton);

        clearButton=new JButton();
        clearButton.setIcon(resources.getImageIcon("delete"));
        clearButton.setToolTipText(resources.getTooltip("clear"));
        clearButton.setActionCommand("clear");
        toolb.add(clearButton);

        openProfileButton=new JButton();
        openProfileButton.setIcon(resources.getImageIcon("folderOpen"));
        openProfileButton.setToolTipText(resources.getTooltip("openProf"));
        openProfileButton.setActionCommand("openProfile");
        toolb.add(openProfileButton);



        ActionListener iconActions = new ActionListener () {
            public void actionPerformed(ActionEvent ae) {
            if (isRunningProfile) return;

            String act=ae.getActionCommand();

            if(act.equals("saveas")){
                saveAs_actionPerformed();
            }
            else if (act.equals("capture")){
                runProfile_actionPerformed();
            }
            else if (act.equals("clear")){
                clear_actionPerformed();
            }
            else if (act.equals("buildgraph")){
                createGraph_actionPerformed();

            }
            else if(act.equals("openProfile")) {
                openProfile_actionPerformed(printerStatus);
            }
            }
        };
        if (printerStatus) saveButton.addActionListener (iconActions);
        buildProfButton.addActionListener (iconActions);
        clearButton.addActionListener (iconActions);
        openProfileButton.addActionListener(iconActions);

    }

    void runBothProfiles() {
        isRunMediaProfile=true;
        model=new DefaultMediaProfilerModel();

        mediaProfile=new ProfileReader(printer,model);
        if(!mediaProfile.waitUntilConnected()){
            System.out.println("Could not connect");
        }
        ProfileProgressUpdate = new Thread (new ProgressRunnable(true));
        ProfileProgressUpdate.start();
        MediaUpdate=new Thread (new MediaRunnable());
        MediaUpdate.start();
    }

    public void processMediaProfile(int[] sample){
        float distValue=0.0f;
        float totalDistance=(isUnitsInches)?totalDist:totalDist/25.4f;
        float offset=(isUnitsInches)?mediaOffsetValue:mediaOffsetValue/25.4f;
        BigDecimal xDist=new BigDecimal(0.0);

        BigDecimal incrVal=new BigDecimal(0.01);

        // The sample resolution determines how many samples share one
        // x position: 2 when it contains a '2', otherwise 3
        String dpiString=String.valueOf(model.getSampleResolution());
        mediaPoints=new Coordinates[model.getSampleCount()];
        if(dpiString.contains("2")){
            for(int i=0;i<mediaPoints.length-1;i++){
                BigDecimal xVal=new BigDecimal(distValue);
                BigDecimal yVal=new BigDecimal(sample[i]);
                mediaPoints[i]=new Coordinates(xVal,yVal);

                i++;

                xVal=new BigDecimal(distValue);
                yVal=new BigDecimal(sample[i]);
                mediaPoints[i]=new Coordinates(xVal,yVal);

                xDist=xDist.add(incrVal);
                distValue=xDist.setScale(2,RoundingMode.DOWN).floatValue();
                if(distValue>(totalDistance+offset)){
                    break;
                }
            }
        }
        else{
            for(int i=0;i<mediaPoints.length-2;i++){
                BigDecimal xVal=new BigDecimal(distValue);
                BigDecimal yVal=new BigDecimal(sample[i]);
                mediaPoints[i]=new Coordinates(xVal,yVal);

                i++;

                xVal=new BigDecimal(distValue);
                yVal=new BigDecimal(sample[i]);
                mediaPoints[i]=new Coordinates(xVal,yVal);

                i++;

                xVal=new BigDecimal(distValue);
                yVal=new BigDecimal(sample[i]);
                mediaPoints[i]=new Coordinates(xVal,yVal);


                xDist=xDist.add(incrVal);
                distValue=xDist.setScale(2,RoundingMode.DOWN).floatValue();
                if(distValue>(totalDistance+offset)){
                    break;
                }
            }
        }


    }

    public void runRfidProfile() {
        setButtonsEnabled(false);
        printer.sendCommand("\"B",false);
        isRunningProfile=true;
        try{
            ProfileProgressUpdate = new Thread (new ProgressRunnable(false));
            ProfileProgressUpdate.start();
        }
        catch(IllegalThreadStateException itse){
            System.out.println(itse);
        }
    }

    public void setMenuValues(){

        // delay to ensure rfidGetString is populated
        // by firmware initiated serial port burst
        while(true){
            if(isGetRfidCommand){
                PpmUtils.pause(200);
            }
            else{
                break;
            }
        }
        if(!rfidGetString.equals("")){
            String [] valueArray=rfidGetString.split(",");
            // 12 values include the media units
            if(valueArray.length==NUM_OF_PARAMS_2){
                setMediaUnits(valueArray[11]);
            }

            // The order of the values correspond to the order
            // of the menu items custom categories
            // TID_LOWER and TID_UPPER and FORM_LENGTH are read seperately
            setStepSizeMnu(valueArray[0]);
            setProfDistMnu(valueArray[1]);
            setWritePower(valueArray[2]);
            setReadPower(valueArray[3]);
            switch(valueArray.length){
                case NUM_OF_PARAMS:
                case NUM_OF_PARAMS_2:
                    setTagPosition(valueArray[4],false);
                    setDisplayTagPosition(valueArray[5],false);
                    setSensedDist(valueArray[6],false);
                    setPrintSpeed(valueArray[7]);
                    setAntennaSetting(valueArray[8]);
                    setSensorType(valueArray[9]);
                    setRfidReaderFWVers(valueArray[10]);
                    break;
                default:  // no separate tag position value
                    setTagPosition("0",false);
                    setDisplayTagPosition(valueArray[4],false);
                    setSensedDist(valueArray[5],false);
                    setPrintSpeed(valueArray[6]);
                    setAntennaSetting(valueArray[7]);
                    setSensorType(valueArray[8]);
                    setRfidReaderFWVers(valueArray[9]);
                    break;
            }
            setModelStr(printer.getPrinterInfo().model);
            rfidGetString="";
        } //if !rfidGetString
    }

    void setStepSizeMnu(String menuValue){
        // Adjust combobox selections by unit type
        int stepSize=0;
        if(!isUnitsInches){
            cmbStepSize.removeAllItems();
            for(String item : arrStepSizeMM){
                cmbStepSize.addItem(item);
            }
        }
        else{
            cmbStepSize.removeAllItems();
            for(String item : arrStepSizeIn){
                cmbStepSize.addItem(item);
            }
        }

        try{
            stepSize=Integer.parseInt(menuValue);
            cmbStepSize.setSelectedIndex(stepSize);
        }
        catch(NumberFormatException nfe){
            System.out.println("NFE Exception: setStepSizeMnu");
        }

    }

    void setProfDistMnu(String menuValue) {
        float totalDistFloat=Float.parseFloat(menuValue);

        if(!isUnitsInches){
            spinTotalDist.setModel(totalDistSpinnerMM); // Set MM model
        }
        else{
            spinTotalDist.setModel(totalDistSpinnerIn); // Set Inches model
        }
        totalDistFloat/=10;

        // update global total distance var
        totalDist=totalDistFloat;
        spinTotalDist.setValue(Double.valueOf(Float.toString(totalDistFloat)));
    }



    void setWritePower(String menuValue) {
        writePwr=Integer.valueOf(menuValue);
        if(isPrinterOnline) {
            txtWritePwr.setText("      " + writePwr);
        }
    }

    void setReadPower(String menuValue) {
        readPwr=Integer.valueOf(menuValue);
        if(isPrinterOnline) {
            txtReadPwr.setText("      " + readPwr);
        }
    }

    void setTagPosition(String menuValue, boolean isDecimal){
    	tofTagPos=Float.valueOf(menuValue);
    	if(!isDecimal){
    		if(isUnitsInches){
    			tofTagPos/=100;
    		}
    	}
    	System.out.println("tofTagPos set to " + tofTagPos);
    }

    void setDisplayTagPosition(String menuValue, boolean isDecimal) {
        tagPos=Float.valueOf(menuValue);
        if(!isDecimal){
            if(isUnitsInches){
                tagPos/=100;
            }
        }
        if(isPrinterOnline) {
            if(isUnitsInches){
                txtTagPos.setText("      " + tagPos + " in.");
            }
            else{
                txtTagPos.setText("      " + tagPos + " mm.");
            }
        }
        System.out.println("tagPos set to " + tagPos);
    }

    void setSensedDist(String menuValue, boolean isDecimal) {
        gapSenseDist=Float.valueOf(menuValue);
        if (!isDecimal){
           if(!isUnitsInches){
                gapSenseDist/=10;
            }
            else{
                gapSenseDist/=100;
            }
        }
        if(isPrinterOnline){
            if(!isUnitsInches){
                txtSenseDist.setText("      " + gapSenseDist + " mm.");
            }
            else{
                txtSenseDist.setText("      " + gapSenseDist + " in.");
            }
        }
    }

    void setPrintSpeed(String menuValue) {
        printSpeed=Integer.parseInt(menuValue);
        if(!isUnitsInches){
            ++printSpeed;
        }
    }

    void setAntennaSetting(String menuValue) {
        String temp=menuValue;
        if(temp.length()>1){
            temp=menuValue.substring(0,(menuValue.length() - 1));
        }
        antennaSetting=Integer.parseInt(temp);
        if(isPrinterOnline) {
            if(antennaSetting==EXTERNAL_ANTENNA) {
                txtAntStng.setText("External");
            }
            else {
                txtAntStng.setText("Internal");
            }
        }
    }

    void setSensorType(String menuValue){
        String temp=menuValue;
        if(temp.length()>1){
            temp=menuValue.substring(0,(menuValue.length() - 1));
        }
        sensorType=Integer.parseInt(temp);
    }

    void setRfidReaderFWVers(String menuValue){
        rfidFWVers =menuValue;
    }

    void setMediaOffsetValue(String str){
        mediaOffsetValue=Float.parseFloat(str);
    }

    void setRfidOffsetValue(String str){
        rfidOffsetValue=Float.parseFloat(str);
    }

    void calculateOffsetValues(){
        float headToSensorDistance;
        switch(printer.getModel()){
        	case 13:

                if(printer.getRequiredProgramFileHardwareType()==84 || printer.getPrinterInfo().model.contains("e")){
                    headToSensorDistance=(sensorType==TRANS_TYPE)?TITAN_TRANS_SENSOR_TO_HEAD_DIST:TITAN_REFL_SENSOR_TO_HEAD_DIST;
                    if(antennaSetting==EXTERNAL_ANTENNA){
                        mediaOffsetValue=-headToSensorDistance;
                        rfidOffsetValue=-TITAN_DIST_HEAD_TO_CENTER_EXT;
                    }
                    else if(antennaSetting == INTERNAL_ANTENNA){
                        mediaOffsetValue=-headToSensorDistance;
                        rfidOffsetValue=TITAN_DIST_HEAD_TO_CENTER_INT;
                    }
                }
                else{
                    headToSensorDistance=(sensorType==TRANS_TYPE)?SATURN_TRANS_SENSOR_TO_HEAD_DIST:SATURN_REFL_SENSOR_TO_HEAD_DIST;
                    mediaOffsetValue=-headToSensorDistance;
                    rfidOffsetValue=SATURN_DIST_HEAD_TO_CENTER;
                }
                break;
        	case 15:
                headToSensorDistance=EUROPA_SENSOR_TO_HEAD_DIST;
                mediaOffsetValue=-headToSensorDistance;
                rfidOffsetValue=-EUROPA_DIST_HEAD_TO_CENTER;
                break;
        	case 14:
                headToSensorDistance=(sensorType==TRANS_TYPE)?JUPITER_TRANS_SENSOR_TO_HEAD_DIST:JUPITER_REFL_SENSOR_TO_HEAD_DIST;
                mediaOffsetValue=-headToSensorDistance;
                rfidOffsetValue=JUPITER_DIST_HEAD_TO_CENTER;
                break;
            default:
                break;
    	}
        if(!isUnitsInches){
            mediaOffsetValue*=25.4f;
            rfidOffsetValue*=25.4f;
        }
    }

    void setModelStr(String model){
        modelStr=model;
    }

    void setDataType(String type){
        isCalibrationData=(type.equals(CAL_STR)) ? true : false;
    }

    void setRfidReader(String reader){
        isThingMagicProfile=(reader.equals(TMAG_STR))?true:false;
    }

    // a units value of '1' means millimeters
    void setMediaUnits(String units){
        isUnitsInches=(units.charAt(0)!='1');
    }

    void setFormLength(String len){
        formLength=Float.parseFloat(len);
    }

    void setTidUpper(String upper){
        tidUpper=Integer.parseInt(upper);
    }

    void setPostUpper(String pUpper){
        postProfileUpper=Integer.parseInt(pUpper);
    }

    void setTidLower(String lower){
        tidLower=Integer.parseInt(lower);
    }

    void setPostLower(String pLower){
        postProfileLower=Integer.parseInt(pLower);
    }

    void createGraph_actionPerformed() {
        buildGraph();
    }

    void openProfile_actionPerformed(boolean isOnline) {
        openFile(isOnline);
    }

    /**
    * Used to load previously collected RFID profile data/raw data
    */
    void openFile(boolean isOnline){

        if(isOnline && rawText.getText().length()>0){ // if current data exists in raw data tab
            int choice=JOptionPane.showConfirmDialog(null,resources.getMessage("requestSave"),resources.getLabel("warning"),JOptionPane.YES_NO_OPTION);
            if(choice==JOptionPane.YES_OPTION){
                saveAs_actionPerformed();
            }
            else if(choice==JOptionPane.CANCEL_OPTION){
                return;
            }
        }

        clear_actionPerformed();

        String rootDir=System.getProperty("user.dir");
        FileNameExtensionFilter filter= new FileNameExtensionFilter("*.txt", "txt");
        JFileChooser chooser=new JFileChooser(rootDir);
        chooser.setFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);


        int returnValue = chooser.showOpenDialog(this);

        if (returnValue == JFileChooser.APPROVE_OPTION){
            String fileName = chooser.getSelectedFile().toString();
            try{
                String line;
                // Ensure RFID params set back to original values in case user
                // aborts RFID Profile once loading raw data, so that offset and positioning
                // are correctly calculated between load method and Profile Run
                if(isPrinterOnline){
                  isExistingProfile=true;
                  preserveRfidParams();
                }

                BufferedReader br=new BufferedReader(new FileReader(fileName));
                line=br.readLine();
                rawText.append(line);  //raw samples
                rawText.append("\n");
                while(!line.equals("****")){
                    line=br.readLine();
                    rawText.append(line);
                    rawText.append("\n");
                }
                if(printer!=null || !isPrinterOnline){
                    processRfidParams(br);
                    processMediaProfile(br);
                }

                br.close();
            }
            catch(Exception e){
                System.out.println("openFile(): " + e);
            }
            JOptionPane.showMessageDialog(this,resources.getMessage("profileLoad"),resources.getTitle("information"),JOptionPane.INFORMATION_MESSAGE);
            checkErrorConditions();
        }
        if(isOnline){
            btnDumpData.setEnabled(true);
        }
    }

    void darkMode_actionPerformed(){
        isLightTheme=false;
        if(profile!=null){
            profile.setThemeMode(isLightTheme);
            profile.repaint();
        }
    }

    void lightMode_actionPerformed(){
        isLightTheme=true;
        if(profile!=null){
            profile.setThemeMode(isLightTheme);
            profile.repaint();
        }
    }

    void setZoomPercent_actionPerformed(String zoomCmd) {
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        if(zoomCmd.equals("zoom100pct")){
            zoomPct=1;
        }
        else if(zoomCmd.equals("zoom200pct")){
            zoomPct=2;
        }
        else if(zoomCmd.equals("zoom300pct")){
            zoomPct=3;
        }
        else if(zoomCmd.equals("zoom400pct")){
           zoomPct=4;
        }

        if(profile!=null && scrollPane!=null){
            profile.setPreferredSize(new Dimension((int) ((screenSize.getWidth()/1.400f)*zoomPct), 630));
            scrollPane.setViewportView(profile);
        }
    }

    void displayRead_actionPerformed() {

        isDisplayRead=!isDisplayRead;
        if(profile!=null){
            profile.setDisplayRead(isDisplayRead);
            profile.repaint();
        }
    }

    void displayWrite_actionPerformed() {
        isDisplayWrite=!isDisplayWrite;
        if(profile!=null){
            profile.setDisplayWrite(isDisplayWrite);
            profile.repaint();
        }
    }

    void displayPowers_actionPerformed(String display){
        if(display.equals("jcbReadPower")){
            isDisplayRead=!isDisplayRead;
        }
        else{
            isDisplayWrite=!isDisplayWrite;
        }
        profile.setDisplayRead(isDisplayRead);
        profile.setDisplayWrite(isDisplayWrite);
        profile.repaint();
    }

    /**
    * Keeps the current RFID parameters so they can be restored
    * after an existing profile has been loaded.
    */

    void preserveRfidParams(){
        prevReadPwr=readPwr;
        prevWritePwr=writePwr;
        prevTagPos=tagPos;
        prevTofTagPos=tofTagPos;
        prevGapSenseDist=gapSenseDist;
        prevAntennaSetting=antennaSetting;
        prevMediaOffsetValue=mediaOffsetValue;
        prevRfidOffsetValue=rfidOffsetValue;
        prevMediaPoints=mediaPoints;
        prevModelStr=modelStr;
        prevIsCalData=isCalibrationData;
        prevFormLength=formLength;
        prevTidLower=tidLower;
        prevTidUpper=tidUpper;
        prevPostLower=postProfileLower;
        prevPostUpper=postProfileUpper;
    }

    void processRfidParams(BufferedReader br) throws Exception{
        String line=br.readLine();  //should now check first line for rfid tag

        String calParam;
        if(line.equals("RFID Cal Params")){
            while(!(calParam=br.readLine()).equals("****")){
                setExistingRfidParam(calParam);
            }
        }
    }

    /** If there is discrepency between postProfileLower/Upper and tidLower/Upper;
     *  it is likely that the existing profile is for a different silicon so the power
     *  settings should be hidden.
     */
    void checkErrorConditions(){
        if (formLength==0.0f || tidLower==0 || tidUpper==0){ // No calibration
            JOptionPane.showMessageDialog(null, resources.getMessage("noCal") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("noCal"),JOptionPane.WARNING_MESSAGE);
            isHideCalLines=true;
        } else if ((isUnitsInches && (Math.abs(formLength-gapSenseDist) >= 0.2)) ||
            (!isUnitsInches && (Math.abs(formLength-gapSenseDist) >= 5.08))) { // Re-calibration necessary
            JOptionPane.showMessageDialog(null, resources.getMessage("noRecal") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("needRecal"),JOptionPane.WARNING_MESSAGE);
            isHideCalLines=true;
        } else if ((tidUpper!=postProfileUpper) || (tidLower!=postProfileLower)){
            // existing profile data not for current silicon
            JOptionPane.showMessageDialog(null, resources.getMessage("silicon") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("silicon"),JOptionPane.WARNING_MESSAGE);
            isHideCalLines=true;
        }
    }
/**
 * Sets one RFID parameter from a "name=value" line of a saved profile.
 */
    void setExistingRfidParam(String param){
        String [] tempArr=param.split("=");

        if(tempArr[0].equals("writePwr")){
            setWritePower(tempArr[1]);
        }
        else if(tempArr[0].equals("readPwr")){
            setReadPower(tempArr[1]);
        }
        else if(tempArr[0].equals("tofTagPos")){
            setTagPosition(tempArr[1],true);
        }
        else if(tempArr[0].equals("tagPos")){
            setDisplayTagPosition(tempArr[1],true);
        }
        else if(tempArr[0].equals("senseDist")){
          	setSensedDist(tempArr[1],true);
        }
        else if(tempArr[0].equals("antennaSetting")){
            setAntennaSetting(tempArr[1]);
        }
        else if(tempArr[0].equals("mediaOffsetVal")){
            setMediaOffsetValue(tempArr[1]);
        }
        else if(tempArr[0].equals("rfidOffsetVal")){
            setRfidOffsetValue(tempArr[1]);
        }
        else if(tempArr[0].equals("model")){
            setModelStr(tempArr[1]);
        }
        else if(tempArr[0].equals("dataType")){
            setDataType(tempArr[1]);
        }
        else if(tempArr[0].equals("rfidReader")){
            setRfidReader(tempArr[1]);
        }
        else if(tempArr[0].equals("mediaUnits")){
            setMediaUnits(tempArr[1]);
        }
        else if(tempArr[0].equals("formLen")){
            setFormLength(tempArr[1]);
        }
        else if(tempArr[0].equals("tidUpper")){
            setTidUpper(tempArr[1]);
        }
        else if(tempArr[0].equals("tidLower")){
            setTidLower(tempArr[1]);
        }
        else if(tempArr[0].equals("postUpper")){
            setPostUpper(tempArr[1]);
        }
        else if(tempArr[0].equals("postLower")){
            setPostLower(tempArr[1]);
        }
        return;
    }

    void processMediaProfile(BufferedReader br) throws Exception{
        String line;
        String mediaData="";
        int i=0;
        line=br.readLine(); // should now check first line for media profile id;

        if(line.equals("Position, Sample")){
            line=br.readLine();
            while(!line.equals("****")){
                mediaData+=line+"\n";
                line=br.readLine();
            }
            setExistingMediaPoints(mediaData);
        }
        return;
    }

    void setExistingMediaPoints(String mediaStr){
        int i=0;
        String [] mediaData=mediaStr.split("\n");
        mediaPoints=new Coordinates[mediaData.length];
        for(i=0;i<mediaData.length;i++){
            String [] tempArr=mediaData[i].split(",");
            BigDecimal xVal=new BigDecimal(tempArr[0]);
            BigDecimal yVal=new BigDecimal(tempArr[1]);
            mediaPoints[i]=new Coordinates(xVal,yVal);
        }
    }

    /**
     * check for data, rfid params, check if this needs rescaling
     * check silicon/params based on dumpProfile or loadProfile status
     */
    void buildGraph() {
        String [] rfidMenu;
        String profBuf=rawText.getText();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();

        if(profBuf.length() == 0) {
            JOptionPane.showMessageDialog(null,resources.getMessage("noData"),resources.getLabel("alert"),JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(isPrinterOnline && !isHideCalLines){
            if(!isExistingProfile){
                // dump case check Postlower/Upper against TidUpper/Lower
                rfidMenu=new String[]{TID_UPPER,TID_LOWER};
                // Fetch TIDUpper and TIDLower parameter values
                // and parse values
                getMenuVal(rfidMenu,true);
                if ((tidUpper!=postProfileUpper) || (tidLower!=postProfileLower)){
                    JOptionPane.showMessageDialog(null, resources.getMessage("silicon") + "\n" + resources.getMessage("hidePowers"),resources.getLabel("silicon"),JOptionPane.WARNING_MESSAGE);
                    isHideCalLines=true;

                }
            }
        }
        String [] lines=profBuf.split("\\r?\\n");
        if(isThingMagicProfile){
            parseProfCalData(lines);
        }
        calParams=new RfidParams(gapSenseDist,tagPos,
               tofTagPos,writePwr,readPwr,
               antennaSetting,mediaOffsetValue,modelStr,
               isCalibrationData,rfidOffsetValue,formLength,tidLower,tidUpper,postProfileLower,postProfileUpper);

        if(writeDataPoints.isEmpty()){
            JOptionPane.showMessageDialog(null,resources.getMessage("noData")+ "\n" + resources.getMessage("pleaseRun"),resources.getLabel("alert"),JOptionPane.ERROR_MESSAGE);
            return;
        }

        if(isThingMagicProfile){

               profile=new RfidProfileGraph(writeDataPoints,readDataPoints,mediaPoints,
               printer,0,isThingMagicProfile,
               calParams,isLightTheme,isDisplayRead,isDisplayWrite,isUnitsInches,isHideCalLines);

                // Proper sizing done by scroll pane
                profile.setPreferredSize(new Dimension((int) ((screenSize.getWidth()/1.400f)*zoomPct), 630));

                initScrollPane();

                graphFrame=new JFrame(resources.getTitle("rfidprofile"));
                graphFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                graphFrame.add(scrollPane);
                graphFrame.setIconImage(pneIcon.getImage());
                graphFrame.pack();
                graphFrame.setLocationRelativeTo(parentFrame);
                graphFrame.setVisible(true);
        }
    }

  void initScrollPane(){
    scrollPane = new JScrollPane(profile);

    scrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener(){

        public void adjustmentValueChanged(AdjustmentEvent ae){
            profile.adjustValue=ae.getValue();
            profile.repaint();
        }
    });
    scrollPane.getHorizontalScrollBar().setUnitIncrement(20);

    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

    /*---------------------------------------------------*
    *  Raw data parsing, retrieving and passing methods  *
    *----------------------------------------------------*/

    void parseProfCalData(String[] buffer){
        isCalibrationData=(buffer[0].equals("RFID Calibration Results"))?true:false;
        int readPowerIndex=findReadPwrIndex(buffer);
        isDisplayWrite=true;
        JMenuItem writeJmi=resources.getMenuItem("jcbwritePower");
        JMenuItem readJmi=resources.getMenuItem("jcbreadPower");
        writeJmi.setSelected(true);
        if(readPowerIndex==-1){ //no read points
            readDataPoints=null;
            writeDataPoints=parsePowerProfile(buffer,2,buffer.length);
            isDisplayRead=false;
        }
        else{
            writeDataPoints=parsePowerProfile(buffer,2,readPowerIndex);
            readDataPoints=parsePowerProfile(buffer,readPowerIndex,buffer.length);
            isDisplayRead=true;
        }
        readJmi.setSelected(isDisplayRead);
        readJmi.setEnabled(isDisplayRead);
    }


    List <Coordinates> parsePowerProfile(String [] buf,int start,int end){
        String [] tokens;
        BigDecimal xValue,yValue;
        List <Coordinates> tempPowerList=new ArrayList <Coordinates> ();

        for(int i=start;i<end;i++){
            if(containsDigit(buf[i])){
                tokens=buf[i].split(",");

                xValue=new BigDecimal(tokens[0]);

                if(tokens[1].equals("U")){
                    yValue=new BigDecimal(30); // a "U" power value is plotted as 30
                }
                else{
                    yValue=new BigDecimal(tokens[1]);
                }

                tempPowerList.add(new Coordinates(xValue,yValue));

            }

        }
        return tempPowerList;
    }


    int findReadPwrIndex(String[] buf){
        int i,readIndx=-1;
        for(i=0;i<buf.length;i++){
           if(buf[i].contains("Read")){
                readIndx=i;
                break;
            }
        }
        return readIndx;
    }

    int getNumberOfPositions(String[] buffer){
        int i,positions=0;
        for(i=5;i<buffer.length;i++){
            if(!containsDigit(buffer[i])){
                break;
            }
            else{
                ++positions;
            }
        }
        return positions;
    }

    int getNumberOfTagsRun(String[] buffer){
        int i,numberOfTagsRun=0;
        for(i=0;i<buffer.length;i++){
            if(buffer[i].contains("Tag ") && !buffer[i].contains("Tag Average")){
                ++numberOfTagsRun;
            }
        }
        return numberOfTagsRun;
    }

    int getMaxValue(String[] buffer, int positions){
        int i, maxValue=0;
        for(i=5;i<(5+(positions-1));i++){
            String [] tokens=buffer[i].split(",");
            int tempValue=Integer.parseInt(tokens[0]);
            if(tempValue>maxValue){
                maxValue=tempValue;
            }
        }
        return maxValue;
    }


    /**
     * Returns true if the line contains at least one digit.
     */
    public static boolean containsDigit(String line){
        for (char c : line.toCharArray()) {
         if (Character.isDigit(c)) {
          return true;
         }
        }
        return false;
    }



    void dumpProfile_actionPerformed() {
        if(rawText.getText().length()>0) {
            int savePrevious= JOptionPane.showConfirmDialog(null,resources.getMessage("requestSave"),resources.getLabel("confirm"),JOptionPane.YES_NO_OPTION);
            if(savePrevious== JOptionPane.YES_OPTION){
                saveAs_actionPerformed();
            }

            clear_actionPerformed();
        }

        printer.sendCommand("\"C",false);
    }

    void clear_actionPerformed() {
        if(rawText.getText().length()>0) {
            rawText.setText("");
            resetRfidParams();
        }
        isHideCalLines=false;
    }

    void saveAs_actionPerformed() {
        FileHandler filer=new FileHandler("txt",resources.getTitle("captureFile"));

        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = filer.showSaveDialog(this);
        File f = filer.getSelectedFile();

        if ((option == JFileChooser.APPROVE_OPTION) && (f != null)) {
            try {
                String fileContents;
                fileContents=rawText.getText()+"***"+'\n';
                calParams=new RfidParams(gapSenseDist,tagPos,
                       tofTagPos,writePwr,readPwr,
                       antennaSetting,mediaOffsetValue,modelStr,
                       isCalibrationData,rfidOffsetValue,formLength,tidLower,tidUpper,postProfileLower,postProfileUpper);
                fileContents+=getRfidCalParams();
                if(mediaPoints!=null){
                    fileContents+=getMediaProfileData();
                }
                FileOutputStream fos=new FileOutputStream(f.getPath());
                fos.write(fileContents.getBytes("UTF-8"));
                fos.close();
                saveNeeded=false;
            } catch (IOException ioe) {
                System.out.println(ioe);
                JOptionPane.showMessageDialog(this,ioe.getMessage(),resources.getLabel("error"),JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
    * Queries each of the given integer menus from the printer and stores
    * the parsed value in the form length or TID fields.
    */
    void getMenuVal(String [] menu,boolean isPostProfile){
        String modString;
        for(String rfidMenu : menu){
            modString=rfidMenu+BLANK_STRING.substring(0,16 - rfidMenu.length());
            isGetIntMenu=true;
            rfidMenuVal = rfidMenu.equals(FORM_LENGTH) ? RFID_FORM_LEN :
                          rfidMenu.equals(TID_UPPER) ? RFID_TID_UP :
                                                       RFID_TID_LOW;

            printer.sendCommand("\u000bI"+modString,true);
            // intGetString should now be set
            while(isGetIntMenu){
                PpmUtils.pause(50);
            }

            // parse value for intGetString
            int value=Integer.parseInt(intGetString,16);
            switch(rfidMenuVal){
                case RFID_FORM_LEN:
                    formLength=value/100.0f;
                    if(!isUnitsInches) { // convert formlength to millimeter
                        formLength=(float)((formLength*25.4));
                    }
                    break;
                case RFID_TID_LOW:
                    if(isPostProfile){
                        postProfileLower=value;
                    }
                    else{
                       tidLower=value;
                    }
                    break;
                case RFID_TID_UP:
                    if(isPostProfile){
                        postProfileUpper=value;
                    }
                    else{
                        tidUpper=value;
                    }
                    break;
                default:
                    break;
            }
            intGetString="";
            PpmUtils.pause(700);
        }
    }

    void resetRfidParams(){
        if(isExistingProfile){
            writePwr=prevWritePwr;
            readPwr=prevReadPwr;
            tagPos=prevTagPos;
            tofTagPos=prevTofTagPos;
            gapSenseDist=prevGapSenseDist;
            antennaSetting=prevAntennaSetting;
            mediaOffsetValue=prevMediaOffsetValue;
            rfidOffsetValue=prevRfidOffsetValue;
            mediaPoints=prevMediaPoints;
            modelStr=prevModelStr;
            isCalibrationData=prevIsCalData;
            isExistingProfile=false;
            formLength=prevFormLength;
            tidLower=prevTidLower;
            tidUpper=prevTidUpper;
            postProfileLower=prevPostLower;
            postProfileUpper=prevPostUpper;
        }
    }

    String getRfidCalParams(){
        String paramsStr="RFID Cal Params\n";

        System.out.println("calParams.tofTagPosition = " + calParams.tofTagPosition);
        System.out.println("tofTagPos = " + tofTagPos);

        paramsStr+="writePwr=" + calParams.writePower + "\n";
        paramsStr+="readPwr=" + calParams.readPower + "\n";
        paramsStr+="tagPos=" + calParams.tagPosition + "\n";
        paramsStr+="tofTagPos=" + calParams.tofTagPosition + "\n";
        paramsStr+="senseDist=" + calParams.gapSense + "\n";
        paramsStr+="antennaSetting=" + calParams.antennaSetting + "\n";
        paramsStr+="mediaOffsetVal=" + calParams.mediaOffsetVal + "\n";
        paramsStr+="rfidOffsetVal=" + calParams.rfidOffsetVal + "\n";
        paramsStr+="model=" + printer.getPrinterInfo().model + "\n";

        paramsStr+="formLen=" + calParams.rfFormLen + "\n";
        paramsStr+="tidUpper=" + calParams.rfTidUpper + "\n";
        paramsStr+="tidLower=" + calParams.rfTidLower+ "\n";

        paramsStr+="postUpper=" + calParams.postUpper + "\n";
        paramsStr+="postLower=" + calParams.postLower + "\n";

        if(isCalibrationData){
            paramsStr+="dataType="+CAL_STR+"\n";
        }
        else{
            paramsStr+="dataType="+PROFILE_STR+"\n";
        }
        if(isThingMagicProfile){
            paramsStr+="rfidReader="+TMAG_STR+"\n";
        }
        else{
            paramsStr+="rfidReader="+AWID_STR+"\n";
        }

        if(!isUnitsInches){
            paramsStr+="mediaUnits="+"1"+"\n";
        }
        else{
            paramsStr+="mediaUnits="+"0"+"\n";
        }
        // TODO: Make global const
        paramsStr+="****\n";
        return paramsStr;
    }

    String getMediaProfileData(){
        int i=0;
        String mediaSamples="Position, Sample\n";
        while(i<mediaPoints.length && mediaPoints[i]!=null){
            mediaSamples+=mediaPoints[i].x+","+mediaPoints[i].y+"\n";
            ++i;
        }
        // TODO: Make global const
        mediaSamples+="****\n";
        return mediaSamples;
    }

    /**
    * CallBack method
    */
    public void complete(String source) {
        if (!dataReceived) {
            String msg = resources.getMessage("noDataCaptured");
            JOptionPane.showMessageDialog(this, msg, resources.getTitle("information"),JOptionPane.INFORMATION_MESSAGE);
        }
        if (bft != null) {
            bft.flushComplete();
            bft = null;
        }
        dataReceived = false;
    }

    /**
    * CallBack method for data received from the printer
    */
    public void handleStreamData(String source, byte[] data) {
        boolean isEndOfDumpBlock=false;
        boolean isEndOfGetBlock=false;
        if(data.length>0){
            dataReceived=true;
            saveNeeded=true;
            if(isRunningProfile){
                String tempString=new String(data);
                rfidProfileFin+=tempString;
                // a trailing 0x11 byte ends a block from the printer
                if(rfidProfileFin.contains("RFID Profile Finished") && data[data.length-1]==17){
                    isRunningProfile=false;
                }
                else if(tempString.equals("PROF ACK")){
                    synchronized(RFID_LOCK){
                        isReceivedAck=true;
                        RFID_LOCK.notifyAll();
                    }
                    rfidProfileFin="";
                }
            }
            if(isGetIntMenu){
                for(int i=0;i<data.length;i++){
                    intGetString+=Character.toString((char)data[i]);
                }
                if(intGetString.length()>=8){
                    isEndOfGetBlock=true;
                }
                if(isEndOfGetBlock){
                    isGetIntMenu=false;
                }
            }
            if(isGetRfidCommand){
                if(data[data.length-1]==17){
                    data[data.length-1]=0;
                    isEndOfGetBlock=true;
                }
                for(int i=0;i<data.length;i++){
                    rfidGetString+=Character.toString((char)data[i]);
                }
                if(isEndOfGetBlock){
                    isGetRfidCommand=false;
                }
            }
            if(isDumpingProfile){
                if(data[data.length-1]==17){
                    isEndOfDumpBlock=true;
                    data[data.length-1]='*';
                }
                boolean supportsUTF8=printer.isUTF8();
                if(data.length>0){
                    int spaceLeft=buffer_size-rawText.getText().length();
                    try{
                        if(spaceLeft>=data.length){
                            // skip a leading line feed at the start of the dump
                            if(rawText.getText().length()==0 && data[0]==10){
                                if(supportsUTF8){
                                    rawText.append(new String(data,1,data.length-1,"UTF-8"));
                                }
                                else{
                                    rawText.append(new String(data,1,data.length-1));
                                }
                            }
                            else if(supportsUTF8){
                                rawText.append(new String(data,"UTF-8"));
                            }
                            else{
                                rawText.append(new String(data));
                            }
                        }
                        else if(supportsUTF8){
                            rawText.append(new String(data,0,spaceLeft,"UTF-8"));
                        }
                        else{
                            rawText.append(new String(data,0,spaceLeft));
                        }
                    }
                    catch(UnsupportedEncodingException e){
                        System.out.println("UTF-8 Encoding Error");
                    }
                    rawText.setCaretPosition(rawText.getText().length());
                    dataReceived=true;
                    saveNeeded=true;
                    if(rawText.getText().length()>=buffer_size && bft==null){
                        bft=new BufferFullThread();
                        bft.setParent(this);
                        bft.start();
                    }
                    if(isEndOfDumpBlock){
                        isDumpingProfile=false;
                    }
                }
            }
        }
    }

    class Coordinates{
        public BigDecimal x;
        public BigDecimal y;

        Coordinates(BigDecimal xVal,BigDecimal yVal){
            x=xVal;
            y=yVal;
        }
    }


    class RfidParams{
        public float gapSense;
        public float tagPosition;
        public float tofTagPosition;
        public int writePower;
        public int readPower;
        public int antennaSetting;
        public float mediaOffsetVal;
        public float rfidOffsetVal;
        public String modelName;
        public boolean isCalData;
        public float rfFormLen;
        public int rfTidLower;
        public int rfTidUpper;
        public int postLower;
        public int postUpper;

        RfidParams(){
            gapSense=0.0f;
            tagPosition=0.0f;
            tofTagPosition=0.0f;
            writePower=0;
            readPower=0;
            antennaSetting=0;
            modelName="";
            isCalData=false;
            rfFormLen=0;
            rfTidLower=0;
            rfTidUpper=0;
        }

        RfidParams(float gapSenseDist,float tagPos,float tofTagDist,
                   int writePwr,int readPwr,int antSetting,
                   float mediaOffset,String modelString,boolean isCal,float rfidOffset,float form,int lower,int upper,int pLower,int pUpper){
            gapSense=gapSenseDist;
            tagPosition=tagPos;
            tofTagPosition=tofTagDist;
            writePower=writePwr;
            readPower=readPwr;
            antennaSetting=antSetting;
            mediaOffsetVal=mediaOffset;
            modelName=modelString;
            isCalData=isCal;
            rfidOffsetVal=rfidOffset;
            rfFormLen=form;
            rfTidLower=lower;
            rfTidUpper=upper;
            postUpper=pUpper;
            postLower=pLower;
        }
    } // Params class


    class RfidProfileAction extends AbstractAction {
        JFrame parent;
        public RfidProfileAction(JFrame parent, String text) {
            super(text);
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String action = getValue(Action.NAME).toString();

            if (action.equals("saveas")) {
                saveAs_actionPerformed();
            }
            else if (action.equals("capture")){
                runProfile_actionPerformed();
            }
            else if (action.equals("clear")){
               clear_actionPerformed();
            }
            else if (action.equals("buildgraph")){
                createGraph_actionPerformed();
            }
            else if(action.equals("openProfile")) {
                openProfile_actionPerformed(isPrinterOnline);
            }
            else if(action.equals("darkmode")){
                darkMode_actionPerformed();
            }
            else if (action.equals("lightmode")){
                lightMode_actionPerformed();
            }
            else if(action.contains("zoom")){
                setZoomPercent_actionPerformed(action);
            }
            else if(action.contains("jcbreadPower")){
                displayRead_actionPerformed();
            }
            else if(action.contains("jcbwritePower")){
                displayWrite_actionPerformed();
            }
            else {
                System.out.println("Action not defined yet!");
            }
        }
    }

    public void closeOffline() {
        dispose();
    }

    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING){
            if (!isPrinterOnline) {
                closeOffline();
            } else {
                super.close();


                printer.dispose();
            }
        } else {
            super.processWindowEvent(e);
        }

    }

    public Printer getPrinter() {
         return printer;
     }

    public void close() {
        super.close();
    }

    public int getApplicationID() {
        return 13;
    }

    public void dispose(){
        super.dispose();
        if(rfidReader!=null){
            rfidReader.dispose();
        }
        if(cfgReader!=null){
            cfgReader.dispose();
        }
        if(graphFrame!=null){
            graphFrame.dispose();
        }
        cfgReader=null;
        rfidReader=null;
    }
} // RfidProfile Class

/*
 * Opens a dialog that announces two network terminal ports for a printer and starts a listener on
 * each. The constructor resolves the port (falling back to 9001), the title and the local address.
 * showLabels then lays out the two messages and creates TerminalListener objects on port and port
 * + 1. Closing the window goes through a Close/Cancel prompt, close turns the printer's extended
 * debug keep-alive back off, and dispose closes whichever listeners were created.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;

public class DebugTermDialog
    extends PrinterDialog
    implements PrinterListener
{
    /**
     * Listener on the base port; it stays null until showLabels runs, which is why dispose checks
     * it before closing.
     */
    private TerminalListener sydneyTerm;

    private TerminalListener miscTerm;

    /**
     * Base port; the misc listener and its label both use this value plus one.
     */
    private int port;

    private InetAddress localAddress;

    private String title = "";


    public DebugTermDialog(Frame parent, PrinterMaintenance printer, String port)
    {
        super(parent, printer, "com.dalvivik.pma.resources.DebugTerm");

        try
        {
            // A null or non-numeric argument makes parseInt throw NumberFormatException, so both
            // "abc" and a missing value end up as 9001.
            this.port = Integer.parseInt(port);
        }
        catch (NumberFormatException e)
        {
            this.port = 9001;
        }//endcatch

        try
        {
            // The three steps share one try, so a missing TitleExt resource skips both setTitle
            // and the local-host lookup, and localAddress stays null for the labels.
            this.title = resources.getString("TitleExt");
            setTitle(this.title + " [" + printer.getDisplayName() + "]");
            this.localAddress = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e)
        {
            // Failures are only printed, and construction carries on with whatever fields were
            // already set.
            System.out.println("Can't determine Local Host IP.");
        }//endtry
        catch (MissingResourceException mre)
        {
            System.out.println("Can't find resource file.");
        }//endcatch
    } //DebugTermDialog()


    public boolean showLabels()
    {
        JLabel debugMessageLabel = null, miscMessageLabel = null, iconLabel = null;

        if (System.getProperty("EXT_DBG_KEEPALIVE", "enabled") != "enabled")
        {
            printer.setExtendedDebugKeepAlive(true); // enable extended debug keep-alive
        }//endif
        iconLabel = new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT);

        String portLabel = " " + resources.getLabel("port") + " ";
        // InetAddress prints as host name and address joined by a slash, followed here by the port
        // label and the base port, e.g. 9001.
        debugMessageLabel = new JLabel(" " + resources.getLabel("debugAvailableOn") + " " + this.localAddress + portLabel + this.port + " ");
        // Same layout as the debug line but one port higher, e.g. 9002 when port is 9001.
        miscMessageLabel = new JLabel(" " + resources.getLabel("miscAvailableOn") + " " + this.localAddress + portLabel + (this.port + 1) + " ");

        debugMessageLabel.setForeground(Color.black);
        miscMessageLabel.setForeground(Color.black);

        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        setSize(500, 120);

        ActionRegistry.placeOver(parentFrame, this);

        // Grid placement: the icon goes in column 0 row 0, the debug text in column 1 row 0, and
        // the misc text below it in column 1 row 1.
        cp.add(iconLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        cp.add(debugMessageLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));
        cp.add(miscMessageLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0,
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));

        // start the Sydney and Misc Terminal listeners
        this.sydneyTerm = new TerminalListener(this.printer, ".SYD", this.port);
        // The misc listener takes port + 1, which matches the second label.
        this.miscTerm = new TerminalListener(this.printer, "MISC", (this.port + 1));

        return true;
    }


    public void close()
    {
        super.close();
        // The keep-alive is cleared after the parent close, undoing what showLabels may have
        // turned on.
        this.printer.setExtendedDebugKeepAlive(false);
    } //close()


    public int getMode()
    {
        return 3;
    } //getMode()


    void confirmClose()
    {
        // The options are Close at index 0 and Cancel at index 1, with Cancel as the initial
        // choice. The result is the chosen index, or -1 if the prompt is dismissed.
        int option =
            JOptionPane.showOptionDialog(this, resources.getMessage("closeWarning"),
                                         resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE, null,
                                         new Object[]{resources.getLabel("close"), resources.getLabel("cancel")},
                                         resources.getLabel("cancel"));

        // YES_OPTION is 0, so only the Close button matches; Cancel (1) or a dismissed prompt (-1)
        // leaves the dialog open.
        if (option == JOptionPane.YES_OPTION)
        {
            close();
        }//endif
    } //confirmClose()


    public void dispose()
    {
        // Each listener is closed only if showLabels created it, and this happens before the
        // window itself is released.
        if (this.sydneyTerm != null)
        {
            this.sydneyTerm.close();
        }//endif

        if (this.miscTerm != null)
        {
            this.miscTerm.close();
        }//endif

        super.dispose();
    } //dispose()


    protected void processWindowEvent(WindowEvent evt)
    {
        // Window-closing events are not passed to the superclass, so the title-bar close only asks
        // for confirmation instead of closing at once.
        if (evt.getID() == WindowEvent.WINDOW_CLOSING)
        {
            confirmClose();
        }
        else
        {
            super.processWindowEvent(evt);
        }//endif
    } //processWindowEvent()


} //DebugTermDialog

/* End of DebugTermDialog.java */

/*
 * Fills the interfaces array from the output of an lpstat command sent over a Telnet session, then
 * answers whether "download" is among the entries. loadInterfaces must run before
 * supportsDownload, which returns false while interfaces is null or empty.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Loads a list of printer interfaces from a remote printer.
 */
public class PrinterInterfaces
    extends Telnet
    implements Cloneable, Serializable
{
    public static final int ROLE_ANY = 0;
    public static final int ROLE_DOWNLOAD = 1;
    public static final int ROLE_PRINT = 2;

    /**
     * Null until a matching interface line is found. It stays unchanged when the command reports
     * an error or no such line exists.
     */
    public String[] interfaces = null;


    public Object clone()
    {
        PrinterInterfaces o = null;
        try
        {
            o = (PrinterInterfaces)super.clone();
        }
        catch (CloneNotSupportedException cne)
        {
            // A failed clone returns null instead of throwing.
            o = null;
        }
        return o;
    } //clone()


    public void loadInterfaces(String host, String queueName, String login)
    {
        if (login == null)
        {
            // A null login is passed on as an empty string.
            login = "";
        } //endif

        if (init(host, queueName, login))
        {
            String s = sendCommand("lpstat");

            // Any output containing "Error" ends the session and leaves interfaces unchanged.
            if (s.indexOf("Error") >= 0)
            {
                closeTelnetSession();
                return;
            } //endif

            // Rows are split on newlines and fields on colons. StringTokenizer drops empty fields,
            // so a row made only of colons has no fields.
            StringTokenizer tokRow = new StringTokenizer(s, "\n");
            int numRows = tokRow.countTokens();
            String[][] lines = new String[numRows][];

            for (int lineIdx = 0; lineIdx < numRows; lineIdx++)
            {
                String row = tokRow.nextToken();
                StringTokenizer tok = new StringTokenizer(row, ":");
                int numTokens = tok.countTokens();
                lines[lineIdx] = new String[numTokens];

                for (int tokIdx = 0; tokIdx < numTokens; tokIdx++)
                {
                    lines[lineIdx][tokIdx] = tok.nextToken();
                } //endfor
            } //endfor

            int i = 0;
            while (i < lines.length)
            {
                // A row is skipped when it has no fields, starts with "--" or "lpstat", or when
                // its first field does not end in "interface".
                if ((lines[i].length == 0) || lines[i][0].startsWith("--") || (lines[i][0].indexOf("lpstat") == 0) || !lines[i][0].endsWith("interface"))
                {
                    i++;
                }
                else
                {
                    // The second field is split on whitespace, e.g. "net interface: download
                    // print" gives ["download", "print"]. A row with no second field gives an
                    // empty array.
                    StringTokenizer tok = new StringTokenizer((lines[i].length > 1) ? lines[i][1] : "");
                    int numTokens = tok.countTokens();
                    interfaces = new String[numTokens];
                    for (int tokIdx = 0; tokIdx < numTokens; tokIdx++)
                    {
                        String iface = tok.nextToken();
                        interfaces[tokIdx] = iface;
                    } //endfor
                    break; // found the 1 and only 'interface' line, now bug out!
                } //endif
            } //endwhile

            closeTelnetSession();
        } //endif
    } //loadInterfaces()


    public boolean supportsDownload()
    {
        boolean yes = false;
        if ((interfaces != null) && (interfaces.length > 0))
        {
            for (int i = 0; i < interfaces.length; i++)
            {
                // A single "download" entry is enough to make the result true.
                if (interfaces[i].trim().equals("download"))
                {
                    yes = true;
                } //endif
            } //endfor
        } //endif
        return yes;
    } //supportsDownload()

} //PrinterInterfaces

/* End of PrinterInterfaces.java */

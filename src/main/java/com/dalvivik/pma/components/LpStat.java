package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class is used to execute an lpstat command on a printer and parse the returned output
 */
public class LpStat extends Telnet implements Cloneable, Serializable
{
    
   //the following member variables are providing info on the printer status per the
   //lpstat command.
   
    /** member array for holding the lpstat interface line */
    public String[] interfaceLine = null;
    /** static value for identifying the index of the online action string */
    public final static int ITF_ONLINE = 0;
    /** static value for identifying the index of the download action string */
    public final static int ITF_DOWNLOAD = 1;
    /** static value for identifying the index of the job number string */
    public final static int ITF_JOBNUM = 2;
    
    /** 
     * clones and returns a copy of this object.
     * @return LpStat newLpStat A clone of this object
     */
    public Object clone()  {
    	LpStat newLpStat;
    	try {
    		newLpStat = (LpStat)super.clone();
    	} catch ( CloneNotSupportedException cnse ) {
    		// can't be thrown if you're clonable
    		newLpStat = null;
    	}
        return newLpStat;
    }
    
    //**************************************************************
    
    /** 
     * Execute a Telnet session and get the results from an "lpstat" command on a remote printer. The printer MUST support a telnet interface.
     */
    public void read( String IPAddress, String login, String password ) 
    {
        
        String response;
        StringTokenizer lineTokenizer;
        StringTokenizer fieldTokenizer;
        StringTokenizer wordTokenizer;
        int lineCount;
        int fieldCount;
        int wordCount;
        String nextStr;
        
        /* The command we will send to the printer. */
        String cmdString ="lpstat";
        
        /* A two dimensional array to contain the data from the return string. */
        String[][] values;
        
        if ( password == null )
            password = "";
        
        // Nothing is parsed or changed when the telnet session cannot be opened, so interfaceLine
        // keeps its old value.
        if ( init( IPAddress, login, password ) ) {
            response = sendCommand( cmdString );
            
            // Any reply containing "Error" leaves interfaceLine unchanged.
            if (response.indexOf("Error")>=0) {
                 closeTelnetSession();
                 return;
            }
            
            /* The Telnet string will contain "lines" that we have to tokenize. */
            lineTokenizer = new StringTokenizer( response, "\n" );
            lineCount = lineTokenizer.countTokens();
            // Each line is split on ':' into fields, so values is a ragged array with one field
            // array per line.
            values = new String[lineCount][];
            
            for ( int i = 0; i < lineCount; i++ ) {
                nextStr = lineTokenizer.nextToken();
                
                /* Each "line" will contain "fields" delimited with a colon that we have to tokenize. */
                fieldTokenizer = new StringTokenizer( nextStr, ":" );
                fieldCount = fieldTokenizer.countTokens();
                values[i] = new String[fieldCount];
                
                for ( int j = 0; j < fieldCount; j++ )
                    values[i][j] = fieldTokenizer.nextToken(); // fields are put into a two dimensional array.
            }
            
            for ( int i = 0; i < values.length; i++ ) {
                // Skips empty lines, separator lines starting with "--" and the echoed "lpstat"
                // command.
                if ( values[i].length == 0 || values[i][0].startsWith("--") || values[i][0].indexOf("lpstat")==0 ) {
                    
                    continue;
                } else if ( values[i][0].endsWith( "interface" ) ) {
                    
                    // the second field in this "line", delimited by space, gives us the status of the printer.
                    wordTokenizer = new StringTokenizer( (values[i].length > 1) ? values[i][1] : "" );
                    wordCount = wordTokenizer.countTokens();
                    interfaceLine = new String[wordCount];
                    for ( int j = 0; j < wordCount; j++ ) {
                        nextStr = wordTokenizer.nextToken();
                        
                        this.interfaceLine[j] = nextStr;
                    }
                    break;
                }
            }
            closeTelnetSession();
        }
    }//end of read()
    
    /**
     * Method to connect to the printer and return the "lpstat" output.
     * @param ip IP address of printer
     * @param login if printer has security then the login to use
     * @param password if printer has security then the password to use
     * @return status the output of the "lpstat" command, or "no connection" if the session could not be opened.
     */
     public String getPrinterStatus( String ip, String login, String password ) {
       // "no connection" is returned as a plain string, so callers compare text to detect failure.
       String ptrStatus="no connection";
       if (init(ip,login,password)){
           ptrStatus=sendCommand("lpstat");
          closeTelnetSession();
       }
       return ptrStatus;
	}
     
    //****************************************************************
    
    /** 
     * method to check if printer is in download mode based on value in interfaceLine.
     * @return downloadMode Returns true if printer is in download mode, false otherwise.
     */
    public boolean isInDownloadMode() {
        boolean downloadMode = false;
        
        if( interfaceLine != null && interfaceLine.length > 0 ) {
            for ( int i = 0; i < interfaceLine.length; i++ ) {
                // Any word equal to "download" in the interface line sets download mode.
                if ( interfaceLine[i].trim().equals( "download" )) {
                    downloadMode = true;
                }
            }
        }
        return downloadMode;
    }
    
}

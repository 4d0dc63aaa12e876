/*
 * Logs in through the inherited Telnet methods, runs "list kerberos" and turns the output into a
 * table of key/value rows that getEntry searches. The output is split into lines of
 * whitespace-separated tokens. It is scanned once for error markers and the word "disabled", and
 * then mapped line by line: Principal lines for PS, AP and KDC, "name = value" lines, and a
 * CREDENTIALS block read from fixed positions in the following lines. A final KerberosActive row
 * records ACTIVE or INACTIVE.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

public class KerberosInfo extends Telnet implements Serializable {
  //Entry types
  public static final int ENTRY_NONE        = 0;
  public static final int ENTRY_PS          = 1;
  public static final int ENTRY_AP          = 2;
  public static final int ENTRY_KDC         = 3;
  public static final int ENTRY_CREDENTIALS = 4;

  //Keys for the supported parameters
  public static final String PRINCIPAL_KEY          = "Principal";
  public static final String CREDENTIALS_KEY        = "CREDENTIALS";
  public static final String SERVICE_PRINCIPAL_KEY  = "ServicePrincipal";
  public static final String CLOCK_SKEW_KEY         = "ClockSkew";
  public static final String CLOCK_SKEW_UNIT_KEY    = "ClockSkewUnit";
  public static final String TICKET_LIFETIME_KEY    = "TicketLifetime";
  public static final String TICKET_LIFETIME_UNIT_KEY    = "TicketLifetimeUnit";
  public static final String RENEWABLE_LIFETIME_KEY = "RenewableLifetime";
  public static final String RENEWABLE_LIFETIME_UNIT_KEY = "RenewableLifetimeUnit";
  public static final String SRV_PRIN_START_TIME_KEY = "SrvPrinStartTime";
  public static final String SRV_PRIN_START_DATE_KEY = "SrvPrinStartDate";
  public static final String SRV_PRIN_EXPIRE_TIME_KEY = "SrvPrinExpireTime";
  public static final String SRV_PRIN_EXPIRE_DATE_KEY = "SrvPrinExpireDate";
  public static final String PS_KEY                 = "PS";
  public static final String PS_NAME_KEY            = "PSName";
  public static final String AP_KEY                 = "AP";
  public static final String ACCESS_POINT_KEY       = "AccessPoint";
  public static final String KDC_KEY                = "KDC";
  public static final String KDC_NAME_KEY           = "KDCName";
  public static final String KDC_REALM_KEY          = "KDCRealm";
  public static final String KDC_PORT_KEY           = "KDCPort";
  public static final String KERBEROS_ACTIVE_KEY    = "KerberosActive";

  public static final String STATUS_KEY             = "Status";

  //Have to store time units returned from printer also
  public static final String SECOND_UNIT = "second(s)";
  public static final String MINUTE_UNIT = "minute(s)";
  public static final String HOUR_UNIT = "hour(s)";
  public static final String DAY_UNIT = "day(s)";

  /**
   * Each used row is a two-element array of key and value, and rows past the last one written stay
   * null. The array starts empty, so getEntry returns null before a successful load.
   */
  public String [][] entries;

  public KerberosInfo()
  {
    entries = new String[0][];
  }

  public boolean load(String ip, String userName, String password)
  {
    boolean status = true;
    String token;
    int    kerberosInactive = 0;

    // A null password is sent as an empty string.
    if(password == null) password = "";
    if(init(ip, userName, password))
    {
      token = sendCommand("list kerberos");
      // StringTokenizer skips consecutive newlines. A line holding only spaces or a carriage
      // return still becomes a row with zero tokens.
      StringTokenizer lines = new StringTokenizer(token, "\n");
      int totalLines = lines.countTokens();
      String [][] lineTokens = new String[totalLines][];
      for(int i = 0; i < totalLines; i++)
      {
        StringTokenizer values = new StringTokenizer(lines.nextToken());
        int totalTokens = values.countTokens();
        lineTokens[i] = new String[totalTokens];
        for(int j = 0; j < totalTokens; j++)
        {
          lineTokens[i][j] = values.nextToken();
        }
      }

      // Any token containing "Error:" or "error:" fails the whole load. Any token containing
      // "disabled" marks the whole output inactive.
      boolean connectionError = false;
      for(int i = 0; i < lineTokens.length; i++)
      {
        if(lineTokens[i].length != 0)
        {
          for(int j = 0; j < lineTokens[i].length; j++)
          {
            if(lineTokens[i][j].indexOf("Error:") >= 0 || lineTokens[i][j].indexOf("error:") >= 0)
            {
              connectionError = true;
            }

            if(lineTokens[i][j].indexOf("disabled") >= 0)
            {
              kerberosInactive = 1;
            }
          }
        }
      }
      if(!connectionError)
      {
        int row = 0;

        // Capacity of 20 rows plus room for up to 5 rows per parsed token, which covers every row
        // the output can produce and the final KerberosActive row.
        int total = 20;
        for(int i = 0; i < lineTokens.length; i++)
        {
          // For example, 3 lines of 4 tokens give 20 + 60 = 80 rows.
          total += 5 * lineTokens[i].length;
        }
        entries = new String[total][];

        //Create the dictionary of security details
        for(int i = 0; i < lineTokens.length; i++)
        {
          //Skip blank lines
          if(lineTokens[i].length == 0)
          {
            continue;
          }

          //Skip the line with all the dashes
          if(lineTokens[i][0].startsWith("----------"))
          continue;

          // row only advances when a value is stored. A line that yields nothing leaves this slot
          // for the next line to reallocate, or for the final KerberosActive row.
          entries[row] = new String[2];
          entries[row][0] = "";
          for(int col = 0; col < lineTokens[i].length; col++)
          {
            // The value is taken two tokens after the keyword. For tokens KDC, Principal, x, a@B
            // the name is a and the realm is B.
            if(lineTokens[i][col].equalsIgnoreCase("Principal"))
            {
              if(lineTokens[i][0].equals("PS"))
              {
                if(kerberosInactive == 0)
                {
                  StringTokenizer principalValues = new StringTokenizer(lineTokens[i][col+2], "@");
                  entries[row][0] = PS_NAME_KEY;
                  entries[row++][1] = principalValues.nextToken();
                }
                else
                {
                  entries[row][0] = PS_NAME_KEY;
                  entries[row++][1] = "";
                }
              }
              else if(lineTokens[i][0].equals("AP"))
              {
                if(kerberosInactive == 0)
                {
                  entries[row][0] = ACCESS_POINT_KEY;
                  entries[row++][1] = lineTokens[i][col+2];
                }
                else
                {
                  entries[row][0] = ACCESS_POINT_KEY;
                  entries[row++][1] = "";
                }
              }
              else if(lineTokens[i][0].equals("KDC"))
              {
                // Unlike PS and AP, this ignores the inactive flag. The value must contain "@", or
                // the second nextToken throws NoSuchElementException.
                StringTokenizer principalValues = new StringTokenizer(lineTokens[i][col+2], "@");
                entries[row][0] = KDC_NAME_KEY;
                entries[row][1] = principalValues.nextToken();
                entries[++row] = new String[2];
                entries[row][0] = KDC_REALM_KEY;
                entries[row++][1] = principalValues.nextToken();
              }
              // Setting col to the length ends the column loop, so only the first matching keyword
              // on a line is used.
              col = lineTokens[i].length;
            }
            else if(lineTokens[i][col].equals("="))
            {
              // For the tokens Clock, Skew, =, 5, minute(s) this stores ClockSkew=5. Because the
              // last token is a unit, it also stores ClockSkewUnit=minute(s).
              entries[row][0] = lineTokens[i][0] + lineTokens[i][1];
              entries[row++][1] = lineTokens[i][col+1];
              //Store the time units returned from the printer
              int tokenCount = lineTokens[i].length;
              String lastToken = lineTokens[i][tokenCount-1];
              if(lastToken.equalsIgnoreCase(SECOND_UNIT) || 
                  lastToken.equalsIgnoreCase(MINUTE_UNIT) || 
                  lastToken.equalsIgnoreCase(HOUR_UNIT) || 
                  lastToken.equalsIgnoreCase(DAY_UNIT))
              {
                entries[row] = new String[2];
                entries[row][0] = entries[row-1][0] + "Unit";
                entries[row++][1] = lastToken;
              }
              col = lineTokens[i].length;
            }
            else if(lineTokens[i][col].equalsIgnoreCase(CREDENTIALS_KEY))
            {
              //Add some entries for service principal cred info
              for(int j = 0; j < 5; j++)
              {
                entries[row+j] = new String[2];
              }
              entries[row][0] = SERVICE_PRINCIPAL_KEY;
              entries[row++][1] = lineTokens[i+3][1];
              entries[row][0] = SRV_PRIN_START_DATE_KEY;
              entries[row++][1] = lineTokens[i+4][0];
              entries[row][0] = SRV_PRIN_START_TIME_KEY;
              entries[row++][1] = lineTokens[i+4][1];
              entries[row][0] = SRV_PRIN_EXPIRE_DATE_KEY;
              entries[row++][1] = lineTokens[i+4][2];
              entries[row][0] = SRV_PRIN_EXPIRE_TIME_KEY;
              entries[row++][1] = lineTokens[i+4][3];
            }
          }
        }
        // The session is closed before the final row is written. The error branch closes it too,
        // so each successful init ends with one close.
        closeTelnetSession();
        entries[row] = new String[2];
        entries[row][0] = KERBEROS_ACTIVE_KEY;

        if(kerberosInactive != 0)
        {
          entries[row][1] = "INACTIVE";
        }
        else
        {
          entries[row][1] = "ACTIVE";
        }
      }
      else
      {
        // entries is only replaced on the success path, so after an error it still holds the
        // previous load's rows.
        closeTelnetSession();
        status = false;
      }
    } 
    else
    {
      // When init fails, no command is sent and entries is unchanged.
      status = false;
    }
    return status;
  }

  public String getEntry(String key)
  {
    // The scan is linear and case-insensitive and returns the first match. Null rows and rows with
    // an empty key are skipped, and null means no match.
    for(int i = 0; i < entries.length; i++)
    {
      if(entries[i] != null && !entries[i][0].equals(""))
        if(entries[i][0].equalsIgnoreCase(key))
          return entries[i][1];
    }
    return null;
  }
}

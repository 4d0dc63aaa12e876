/*
 * Reads a device's stored interface and wireless settings and keeps them as string tables.
 * parseWlanOutput runs one listing command after authenticate succeeds and splits the reply into
 * lines of whitespace tokens. Marker lines locate the interface table, which is copied into
 * interfaceRows, and the WLAN settings block, which becomes name/value pairs in keyRows.
 * hasWlanInterface and getSetting only read those tables, so they report false and null until a
 * parse has filled them.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

public class WlanConfig extends ConfigBase implements Cloneable, Serializable
{
   public WlanConfig ()
   {
   }

   /**
    * Returns the copy made by super.clone, or null if that call throws CloneNotSupportedException.
    */
   public Object clone ()
   {
      try
      {
         return super.clone ();
      }
      catch (CloneNotSupportedException e) { }
      return null;
   }

   public boolean getProfileFound ()
   {
      return profileFound;
   }

   /**
    * Does nothing when authenticate fails. If the reply contains "Error" anywhere, it disconnects
    * and returns, leaving the earlier tables unchanged. A null password is sent as an empty
    * string.
    */
   public void parseWlanOutput (String host, String username, String password)
   {
      String output;
      StringTokenizer st;
      int i, x, num;
      int numCards = 0, cardsStart = 0;
      int numSettings = 0, settingsStart = 0;
      boolean foundSettings = false;
      String [][] cardStrings;

      if (password == null)
         password = "";
      if (authenticate (host, username, password))
      {
         output = runCommand ("list stored ifc");
         if (output.indexOf ("Error") >= 0)
         {
            disconnect ();
            return;
         }
         st = new StringTokenizer (output, "\n");
         num = st.countTokens ();
         cardStrings = new String [num][];
         for (i = 0; i < num; i++)
         {
            String s = st.nextToken ();
            // Any line containing ssid becomes a two-entry row {"ssid", value} that keeps spaces
            // inside the value. The value starts two characters past the first '=' and drops the
            // last character, so ssid ="lab" yields lab.
            if (s.indexOf ("ssid") >= 0)
            {
               String ssid = s.substring (s.indexOf ('=') + 2, s.length () - 1);
               cardStrings [i] = new String [2];
               cardStrings [i][0] = "ssid";
               cardStrings [i][1] = ssid;
            }
            else
            {
               StringTokenizer cardTokens = new StringTokenizer (s);
               int count = cardTokens.countTokens ();
               cardStrings [i] = new String [count];
               for (int y = 0; y < count; y++)
                  cardStrings [i][y] = cardTokens.nextToken ();
            }
         }
         // This first pass only locates and counts. The row after an IFNUM ADDR header starts the
         // interface table, and the row after one whose first token contains WLAN: starts the
         // settings. Before the settings, rows whose second token has a colon count as interfaces;
         // every row after counts as a setting. Empty rows, rows starting with list and rows
         // starting with -- are ignored.
         for (i = 0; i < cardStrings.length; i++)
         {
            if (cardStrings [i].length == 0)
               continue;
            if (cardStrings [i][0].startsWith ("list"))
               continue;
            if (cardStrings [i][0].startsWith ("--"))
               continue;
            if (cardStrings [i][0].equals ("IFNUM") && 
                cardStrings [i][1].equals ("ADDR"))
            {
               cardsStart = i+1;
               continue;
            }
            if (cardStrings [i][0].indexOf ("WLAN:") >= 0)
            {
               foundSettings = true;
               settingsStart = i+1;
               continue;
            }
            if ((foundSettings == false) && (cardStrings [i][1].indexOf (":") >= 0))
            {
               numCards ++;
               continue;
            }
            if (foundSettings)
            {
               numSettings++;
               continue;
            }
         }
         // without WLAN settings only the first card is kept
         if ((numCards > 1) && !foundSettings)
            numCards = 1;

         // Interfaces are taken as consecutive rows starting at cardsStart, so numCards rows are
         // copied from there, token for token.
         interfaceRows = new String [numCards][];
         for (i = 0; i < numCards; i++)
         {
            interfaceRows [i] = new String [cardStrings [cardsStart+i].length];
            for (x = 0; x < cardStrings [cardsStart+i].length; x++)
               interfaceRows [i][x] = cardStrings [cardsStart+i][x];
         }
         // This second pass builds one two-slot row per settings line, walking the lines with q.
         // keyRows gets numSettings + 1 rows; a row left holding nulls when the lines run out is
         // skipped by getSetting.
         if (foundSettings && settingsStart > 0)
         {
            int q = 0;

            keyRows = new String [numSettings+1][];
            for (i = 0; i <= numSettings; i++)
            {
               x = 0;
               keyRows [i] = new String [2];
               for (int y = 0; q+settingsStart < cardStrings.length && y < cardStrings [q+settingsStart].length; y++)
               {
                  // Before a keyword matches, tokens containing = are skipped, except on the ssid
                  // row, whose value may itself contain =.
                  if ((cardStrings [q+settingsStart][y].indexOf ("=") >= 0) &&
                     (cardStrings [q+settingsStart][0].equalsIgnoreCase ("ssid") == false))
                     continue;
                  // A separator line produces no entry: i is stepped back so the next line fills
                  // the same keyRows slot.
                  if (cardStrings [q+settingsStart][y].startsWith ("--"))
                  {
                     i--;
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // Each keyword branch writes a name and a value, then ends the line by moving y
                  // past its end. pmm and defkey take the value two tokens later, skipping the
                  // token in between.
                  if (cardStrings [q+settingsStart][y].equals ("pmm"))
                  {
                     keyRows [i][x++] = cardStrings [q+settingsStart][y];
                     keyRows [i][x++] = cardStrings [q+settingsStart][y+2];
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // A defkey line with four or more tokens joins the third and fourth, so defkey =
                  // 1 x gives the value 1 x.
                  if (cardStrings [q+settingsStart][y].equals ("defkey"))
                  {
                     if (cardStrings [q+settingsStart].length < 4)
                     {
                        keyRows [i][x++] = cardStrings [q+settingsStart][y];
                        keyRows [i][x++] = cardStrings [q+settingsStart][y+2];
                     }
                     else
                     {
                        keyRows [i][x++] = cardStrings [q+settingsStart][y];
                        keyRows [i][x++] = cardStrings [q+settingsStart][y+2] + " " + cardStrings [q+settingsStart][y+3];
                     }
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  if (cardStrings [q+settingsStart][y].equals ("opts"))
                  {
                     // opts joins every token from the third on with commas, so opts = a b gives
                     // a,b; a two-token line gives an empty value.
                     num = cardStrings [q+settingsStart].length;
                     if (num == 2)
                     {
                        keyRows [i][x++] = cardStrings [q+settingsStart][y];
                        keyRows [i][x++] = "";
                     }
                     else if (num > 2)
                     {
                        keyRows [i][x++] = cardStrings [q+settingsStart][y];
                        String t = "";
                        for (int z = y+2; z < num; z++)
                           t = t + cardStrings [q+settingsStart][z] + ",";
                        keyRows [i][x++] = t.substring (0, t.length ()-1);
                     }
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // Status and profile values join the tokens from index 2, each followed by a
                  // space, so Status : up gives "up " with a trailing space.
                  if (cardStrings [q+settingsStart][y].equals ("Status"))
                  {
                     keyRows [i][x++] = cardStrings [q+settingsStart][y];
                     String t = "";
                     for (int z = 2; z < cardStrings [q+settingsStart].length; z++)
                        t = t + cardStrings [q+settingsStart][z] + " ";
                     keyRows [i][x++] = t;
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // A token starting with key is joined to the next token to form the name. For
                  // example, key 1 = abcd gives key1 with the value abcd,40; lines of nine or more
                  // tokens get ,128 instead.
                  if (cardStrings [q+settingsStart][y].indexOf ("key") == 0)
                  {
                     keyRows [i][x++] = cardStrings [q+settingsStart][y] + cardStrings [q+settingsStart][y+1];
                     if (cardStrings [q+settingsStart].length < 9)
                        keyRows [i][x++] = cardStrings [q+settingsStart][y+3] + ",40";
                     else
                        keyRows [i][x++] = cardStrings [q+settingsStart][y+3] + ",128";
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  if (cardStrings [q+settingsStart][y].indexOf ("profile") == 0)
                  {
                     profileFound = true;
                     keyRows [i][x++] = cardStrings [q+settingsStart][y];
                     String t = "";
                     for (int z = 2; z < cardStrings [q+settingsStart].length; z++)
                        t = t + cardStrings [q+settingsStart][z] + " ";
                     keyRows [i][x++] = t;
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // radio takes the token right after the first = token.
                  if (cardStrings [q+settingsStart][y].equals ("radio"))
                  {
                     keyRows [i][x++] = cardStrings [q+settingsStart][y];
                     for (int z = 1; z < cardStrings [q+settingsStart].length; z++)
                     {
                        if (cardStrings [q+settingsStart][z].equals ("="))
                        {
                           keyRows [i][x++] = cardStrings [q+settingsStart][z+1];
                           break;
                        }
                     }
                     y = cardStrings [q+settingsStart].length;
                     continue;
                  }
                  // Any other line contributes its leading tokens in order, so the ssid row {ssid,
                  // lab} becomes the name ssid with the value lab.
                  if (y < 3)
                     keyRows [i][x++] = cardStrings [q+settingsStart][y];
               }
               q++;
            }
         }
         disconnect ();
      }
   }

   public boolean hasWlanInterface ()
   {
      int i;

      // True when any interface row's third token is exactly wlan; before any parse the table is
      // empty, so the result is false.
      for (i = 0; i < interfaceRows.length; i++)
      {
         if (interfaceRows [i][2].equals ("wlan"))
            return true;
      }
      return false;
   }

   /**
    * Names match ignoring case and the first match wins. Rows with a null or empty name are
    * skipped, and an unknown name gives null.
    */
   public String getSetting (String key)
   {
      int i;
      
      for (i = 0; i < keyRows.length; i++)
      {
         if (keyRows [i][0] != null && !keyRows [i][0].equals ("") &&
            keyRows [i][0].equalsIgnoreCase (key))
         {
            return keyRows [i][1];
         }
      }
      return null;
   }

   public static final int MODE_OFF = 0;
   public static final int MODE_WEP = 1;
   public static final int MODE_WPA = 2;
   public static final int MODE_WPA2 = 3;
   public static final int MODE_OPEN = 4;

   /**
    * Set to true when a profile line is parsed.
    */
   private boolean profileFound = false;
   /**
    * Both tables start empty so the query methods work before any parse.
    */
   private String [][] interfaceRows = new String [0][];
   private String [][] keyRows = new String [0][];
}

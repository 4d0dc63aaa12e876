package com.dalvivik.pma.backup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Represents the details to be associated with the version specification for a file.
 * 
 */

public class VersionInfo 
{
   private static String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                      "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
   
   /**
    * Level letters A to Z; a level above 25 is shown as two letters.
    */
   private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   private static final char[] alphabetChars = ALPHABET.toCharArray();
   private static final int    alphabetSize  = alphabetChars.length;
   
   /*
    * Public limits of the version components
    */
   public final static int maxLevel    = alphabetSize * (alphabetSize + 1) - 1;
   public final static int maxRevision = 99;
   /**
    * A single digit is what parseHeader expects: the header keeps exactly one character for the
    * version number.
    */
   public final static int maxVersion  = 9;

   /*
    * Public properties for use in property change events.
    */
   public static final String NAME_PROPERTY = "NAME_PROPERTY";
   public static final String VERSION_PROPERTY = "VERSION_PROPERTY";
   public static final String REVISION_PROPERTY = "REVISION_PROPERTY";
   public static final String LEVEL_PROPERTY = "LEVEL_PROPERTY";
   public static final String DATE_PROPERTY = "DATE_PROPERTY";
   public static final String CHECKSUM_PROPERTY = "CHECKSUM_PROPERTY";
   
   /*
    * Private class constants
    */
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
   /**
    * The shared date format and calendar are static and mutable, so every instance uses the same
    * objects.
    */
   private static final Calendar  calendar = Calendar.getInstance(Locale.ENGLISH);
   
   /*
    * Private properties
    */
   private Date     date     = new Date(System.currentTimeMillis());
   private String   name     = "";
   private int      version  = 1;
   private int      revision = 0;
   private int      level    = 0;
   private long     checksum = 0L;
   
   private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );
   
   /**
    * Register a listener for property change events.
    * 
    * @param listener listener to add
    */
   public synchronized void addChangeListener( PropertyChangeListener listener )
   {
      changeSupport.addPropertyChangeListener(listener);
   }
   
   /**
    * Unregister a listener for property change events.
    * 
    * @param listener listener to remove
    */
   public synchronized void removeChangeListener( PropertyChangeListener listener )
   {
      changeSupport.removePropertyChangeListener(listener);
   }
   
   /*
    * Clears the name and restarts versioning at V1.00A
    */
   public void reset()
   {
      setName("");
      setVersion(1);
      setRevision(0);
      setLevel(0);
   }
   
   /*
    * Increments the version and zeroes revision and level
    */
   public void nextVersion( )
   {
      setVersion(Math.min(maxVersion, version + 1));
      setRevision(0);
      setLevel(0);
   }
   
   public void nextRevision( )
   {
      setRevision(Math.min(maxRevision, revision + 1));
      setLevel(0);
   }
   
   public void nextLevel( )
   {
      setLevel(level + 1);
   }
   
   public String formatDate( )
   {
      String dateStr = dateFormat.format(date);
      
      // dd-MMM-yy is normally 9 characters, for example "05-Mar-24". The manual rebuild below
      // keeps the fixed width the 44-character header needs.
      if( dateStr.length() != 9 )
      {
         calendar.setTime(date);
         
         int day = calendar.get(Calendar.DAY_OF_MONTH) % 32;
         int mon = calendar.get(Calendar.MONTH) % 12;
         int year = calendar.get(Calendar.YEAR) % 100;
         
         // Adding 100 and dropping the first digit zero-pads to two digits: day 5 gives 105, which
         // gives "05".
         dateStr = ("" + (day + 100)).substring(1, 3) + "-";
         dateStr += MONTHS[mon] + "-";
         dateStr += ("" + (year + 100)).substring(1, 3);
      }
      
      return dateStr;
   }
   
   public void setChecksum(long cSum )
   {
      checksum = cSum;
   }
   
   public long getChecksum( )
   {
      return checksum;
   }
   
   public String getChecksumHex( )
   {
      // OR-ing in bit 32 forces nine hex digits, so dropping the first one leaves exactly 8
      // zero-padded digits. For example 0xABC gives "100000abc", which becomes "00000ABC".
      return Long.toHexString(checksum | 0x100000000L).substring(1, 9).toUpperCase();
   }
   
   /**
    * Package the versin information into a string for persistence in a file.
    * 
    * @return String encoded version information
    */
   public String toHeaderString( ) 
   {
      // Layout, 44 chars: name padded to 16, NUL, "Vn.rrLL", space, 8 hex checksum, space, 9-char
      // date, NUL. This only holds while the version is one digit and the revision two.
      String vStr = name;
      int len = vStr.length();
     
      if( len < 16 )
         vStr += "                ".subSequence(0, 16-len);
      else if( len > 16 )
         vStr = vStr.substring(0, 16);
      
      vStr += (char)0;
     
      vStr += getVersionString() + " ";
      vStr += getChecksumHex() + " ";
      vStr += formatDate();

      vStr += (char)0;
      
      return vStr;
   }
   
   /**
    * Parses an encoded version string as written by the toHeaderString() method.
    * The new attributes of the <code>VersionInfo</code> are then set.
    * 
    * @param vString String encoded version information
    */
   public void parseHeader( String vString )
   {
      // Only the fixed 44 character encoding is accepted
      if( vString.length() == 44 )
      {
         // The reset comes first, so a parse error part way through leaves the fields changed so
         // far, on top of V1.00A and an empty name.
         reset();
         
         try
         {
            String nameStr =  vString.substring(0, 16);
            int majorVer  =   Integer.parseInt( vString.substring(18, 19) );
            int minorVer  =   Integer.parseInt( vString.substring(20, 22) );
            String lvlVer =   vString.substring(22, 24);
            long checkSum =   Long.parseLong( vString.substring(25, 33), 16 );
            String dateStr =  vString.substring(34, 43);
            
            setName(nameStr);
            setVersion(majorVer);
            setRevision(minorVer);
            
            int lvlValue = 0;
            // A single-letter level is stored as the letter and a space; the space is not in
            // ALPHABET, so only the first letter counts.
            if( ALPHABET.indexOf(lvlVer.charAt(0)) >= 0 )
               lvlValue = lvlVer.charAt(0) - 'A';
            
            // A second letter means the first one counts from one
            if( ALPHABET.indexOf(lvlVer.charAt(1)) >= 0 )
               lvlValue = (lvlValue + 1) * alphabetSize + (lvlVer.charAt(1) - 'A'); 
            
            setLevel(lvlValue);
            checksum = checkSum;
            
            date = dateFormat.parse(dateStr);
         }
         catch (Exception e) {}
      }
   }
   
   /**
    * Return the current version information as a formatted string.
    * 
    * @see formatVersion(int restart)
    * 
    * @return formatted string
    */
   public String getVersionString( ) 
   {
      return formatVersion(0);
   }
   
   /** 
    * Returns a formatted string of the nominated version components.
    * This is useful in different scenarios where different versions of the 
    * full version specification is needed without having to make any 
    * modifications to the component values.
    * 
    * Valid values for the <code>restart</code> parameter are:
    * 
    * 0    Return the full version string
    * 1    Up version the level component and format 
    * 2    Up version the revision component, zero level component, and then format 
    * 3    Up version the version component, zero the revision and level components
    * 4    Restart versioning at 1.00 a
    * Any other value is invalid and will return the full version string
    * 
    * Note that all up versioning is limited to its maximum setting, after which the 
    * component is fixed as opposed to rolling over to zero.
    * 
    * @param restart int version component to return
    * 
    * @return String containing the specified version
    */
   public String formatVersion( int restart ) 
   {
      int lVal = level;
      int rVal = revision;
      int vVal = version;
      
      switch( restart )
      {
         case 1:
            // The up-versioned values are clamped at their maximum rather than rolling over, and
            // the stored fields are never changed here.
            lVal = Math.min(maxLevel, level+1);
            break;
         case 2:
            lVal = 0;
            rVal = Math.min(maxRevision, revision+1);
            break;
         case 3:
            lVal = 0;
            rVal = 0;
            vVal = Math.min(maxVersion, version+1);
            break;
         case 4:
            lVal = 0;
            rVal = 0;
            vVal = 1;
            break;
      }
      
      // Revision code
      String revision = "";
      if( rVal < 10 )
         revision = "0" + rVal;
      else
         revision = ""+rVal;
      
      // Level code
      String level = "";
      // Levels 0..25 give one letter and a trailing space, so the level code is always two
      // characters wide.
      if( lVal < alphabetSize )
         level = ""+alphabetChars[lVal] + " ";
      else
         level = ""+alphabetChars[(lVal/alphabetSize)-1] + alphabetChars[lVal % alphabetSize];
         
      return "V" + vVal + "." + revision + level;
   }
   
   public String getName()  { return name; }
   public void   setName(String str)  
   {
      // Names are trimmed and cut to 16 characters, the width of the name field in the header.
      str = str.trim();
      if( str.length() > 16 ) str = str.substring(0, 16);
      // The event fires before the field is assigned, so listeners that read the getter still see
      // the old value.
      changeSupport.firePropertyChange(NAME_PROPERTY, name, str);
      name = str;
   }
   
   public int  getVersion()  { return version; }
   public void setVersion(int val) 
   { 
      changeSupport.firePropertyChange(VERSION_PROPERTY, version, val);
      version = val;
   }
   
   public int  getRevision()  { return revision; }
   public void setRevision(int val)
   {
      changeSupport.firePropertyChange(REVISION_PROPERTY, revision, val);
      revision = val;
   }
   
   public void setLevel(int val)
   {
      changeSupport.firePropertyChange(LEVEL_PROPERTY, level, val);
      level = val;
   }
   
   public int getLevel() { return level; }
   
   /**
    * Sets the version date of this <code>VersionInfo</code>.
    * 
    * @param newDate new version date
    */
   public void setDate( long newDate )
   {
      // date is modified in place rather than replaced, so any holder of this Date object sees the
      // change.
      changeSupport.firePropertyChange(DATE_PROPERTY, Long.valueOf(date.getTime()), Long.valueOf(newDate));
      date.setTime( newDate );
   }
   
   /**
    * Returns the version information date
    * 
    * @return version date
    */
   public long getDate() { return date.getTime(); }
   
   /**
    * Copies the version information of this <code>VersionInfo</code>
    * to the details of the given <code>VersionInfo</code>.
    *  
    * @param copyTo <code>VersionInfo</code> to be updated
    */
   public void copyTo( VersionInfo copyTo )
   {
      if( copyTo != null )
      {
    	 copyTo.setName(name);
    	 copyTo.setVersion(version);
    	 copyTo.setRevision(revision);
    	 copyTo.setLevel(level);
    	 // setChecksum fires no property change event, unlike the other setters used here.
    	 copyTo.setChecksum(checksum);
    	 copyTo.setDate(date.getTime());
      }
   }
}

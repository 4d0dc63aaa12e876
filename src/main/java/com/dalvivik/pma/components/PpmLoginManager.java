package com.dalvivik.pma.components;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.dalvivik.pma.products.ProductFrame;

/** 
 * checks user logins and client ip addresses against
 * the PpmLogin.xml login database
 */
public class PpmLoginManager 
{
	protected Element             root;
	private Document              document;
	private String                userId;
	private String               	password;
	// the calling ip address
	private String                ipAddress;

    final int levelNone 		= 0;
    final int levelBasic 		= 1;
    final int levelStandard 	= 10;
    final int levelSuper 		= 20;
    final int levelAdmin 		= 30;

	public PpmLoginManager (String userId, String password, String ipAddress)	{
    this.userId = userId;
		this.password = password;
		this.ipAddress = ipAddress;
  }


	public PpmLoginManager (){

  }



/** this is the one function you call, it looks at the
 *  user id and password and returns a level none, basic,
 *  standard, super or admin; a known user is then checked
 *  against security restrictions based on IP address
 */
public int getAccessLevel ()	{
    int level = levelNone;

	try    {
        int rc = 0;

	    loadDocument ();
    
        level  =  lookupPrivilege ();    
        if (level != levelNone)      {
            boolean ok = isIpAllowed ();
            if (!ok)           {
                level = levelBasic;
            }
        }
	} catch (Exception e)   {
		System.out.println (e.toString ());
	}

	return level;
}

/** read the loginfile and translate in to a JDOM document
 */
private void loadDocument ()
{
	try {
		String logfiledir = System.getProperty ("LOGINFILE_DIR", ProductFrame.ppmHome);
    	logfiledir = logfiledir 
			+ System.getProperty ("file.separator") 
			+ "PpmLogin.xml";

		File file = new File (logfiledir);
		SAXBuilder builder = new SAXBuilder();
		// external entities are not resolved
		builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		document = builder.build (file);
		root = document.getRootElement();
    } catch (Exception e) { 
		System.out.println (e.toString());
    }

}

/** given user id and password, do a lookup and return 
 *  the privilege of the entry.
 */
private int lookupPrivilege() {
	int rc = levelNone;

	try {
		root.getChildren();
		Element realm = root.getChild("LoginDatabase");

		Element userDatabase = realm.getChild("UserDatabase");
		List useridNodes = userDatabase.getChildren("userid");

		for (int i=0;i<useridNodes.size ();i++)   {
		    String name;

		    name = ((Element)useridNodes.get (i)).getText();
		    if(name.equals (this.userId)) {
    				Element e = (Element)useridNodes.get (i);
		        String s = e.getAttribute("password").getValue();
		        if(!LoginPassword.matches (s, this.password) && (s.length() != 0))  {
		            return rc;
		        }  else    {
                String t = e.getAttribute ("privilege").getValue();
                if(t.equals("admin")) {
                    return levelAdmin;
                }
                if(t.equals("super")) {
                    return levelSuper;
                }
                if(t.equals("standard")) {
                    return levelStandard;
                }
                return levelNone;
            }
          }
        }

    } catch (Exception e) {
		System.out.println (e.toString());
    }
    return rc;
}

/** this is the IP address checking method, it reads
 *  the database and looks for exclude or include records
 *  and returns true if the address is allowed
 */
private boolean isIpAllowed()  {
	boolean rc = false;

    try    {
        boolean ifound         = false;
        boolean efound         = false;
        boolean rangeOkInclude = false;
        boolean rangeOkExcept  = false;

	    Element realm        = root.getChild("LoginDatabase");
	    Element machineDb    = realm.getChild ("MachineDatabase");
        List includeNodes    = machineDb.getChildren("ipAddressIncluded");
        List excludeNodes    = machineDb.getChildren("ipAddressExcluded");

        // look for the address in the include and exclude lists
    
	    for (int i=0;i<includeNodes.size();i++)  {
		    String name = ((Element) (includeNodes.get(i))).getText();
		    if (name.equals (this.ipAddress)) {
                ifound = true;
                break;
		    } else {
                 ifound = false;
            }
	    }
               
	    for (int i=0;i<excludeNodes.size();i++)	{
		    String name = ((Element) (excludeNodes.get(i))).getText();
		    if (name.equals (this.ipAddress)) {
                efound = true;
                break;
		    } else {
                 efound = false;
            }
	    }
    
        // no need to go further if the address is already in either list
    
        if((!ifound) && (!efound))      {
    
            // ranges are more complicated to deal with so do that now

            // parse user supplied ip address at runtime into four separate octets
            // e.g. 172.16.3.200

            String ipqueryparts[] = new String[4];
            StringTokenizer fparser = new StringTokenizer(this.ipAddress, ".");
            if(fparser.countTokens() == 4) {
                int i = 0;
                while(fparser.hasMoreTokens()) {
                    ipqueryparts[i++] = fparser.nextToken();
                }
            } else {
                System.out.println("Not four octets in IP address range ");
            }

            // get all the include ranges up front

            List includeRanges = machineDb.getChildren("ipAddressIncludeRange");

            for(int i = 0; i < includeRanges.size(); i++) {
                String ipstartparts[] = new String[4];
                String ipendparts[] = new String[4];

                Element r = (Element)includeRanges.get(i);
                Attribute startip = r.getAttribute("start");
                Attribute endip = r.getAttribute("end");
                String s = startip.getValue();
                String e =  endip.getValue();
                // split both start and end of the range into octets

                StringTokenizer sparser = new StringTokenizer (s, ".");
                StringTokenizer eparser = new StringTokenizer (e, ".");

                if(sparser.countTokens() == 4 && eparser.countTokens() == 4) {
                    int i2 = 0;
                    while(sparser.hasMoreTokens()){
                        ipstartparts[i2] = sparser.nextToken();
                        ipendparts[i2] = eparser.nextToken();
                        i2++;
                    }
                } else {
                    System.out.println ("Not four octets in IP address range ");
                }

                // convert all ip address octets to numbers and test to see if target ip is in range

                int[] spicis = {0,0,0,0};
                int[] s1pis  = {0,0,0,0};
                int[] e1pis  = {0,0,0,0};

                for (int i3 = 0; i3 < 4; i3++) {
                    spicis[i3] = Integer.parseInt (ipqueryparts[i3]);
                    s1pis [i3] = Integer.parseInt (ipstartparts[i3]);
                    e1pis [i3] = Integer.parseInt (ipendparts[i3]);
                }
                rangeOkInclude = compareOctets (spicis, s1pis) >= 0 && compareOctets (spicis, e1pis) <= 0;
                // leave as soon as proven ok
                if(rangeOkInclude) {
                    break;
                }
        	}
             
            // confirm true then check if need to exclude for a denial

            if (rangeOkInclude) {
                List excludeRanges = machineDb.getChildren("ipAddressExcludeRange");

                for(int i = 0; i < excludeRanges.size(); i++) {
                    String ipstartparts[] = new String[4];
                    String ipendparts[] = new String[4];

                    Element r = (Element) (excludeRanges.get(i));
                    Attribute startip = r.getAttribute("start");
                    Attribute endip = r.getAttribute("end");
                    String s = startip.getValue();
                    String e =  endip.getValue();
                    // split both start and end of the range into octets

                    StringTokenizer sparser = new StringTokenizer (s, ".");
                    StringTokenizer eparser = new StringTokenizer (e, ".");

                    if(sparser.countTokens() == 4 && eparser.countTokens() == 4)  {
                        int i2 = 0;
                        while(sparser.hasMoreTokens())  {
                            ipstartparts[i2] = sparser.nextToken();
                            ipendparts[i2]   = eparser.nextToken();
                            i2++;
                        }
                    } else {
                        System.out.println ("Not four octets in IP address range ");
                    }

                    // convert all ip address octets to numbers and test to see if target ip is in range

                    int[] spicis = {0,0,0,0};
                    int[] s1pis  = {0,0,0,0};
                    int[] e1pis  = {0,0,0,0};

                    for (int i3 = 0; i3 < 4; i3++) {
                        spicis[i3] = Integer.parseInt(ipqueryparts[i3]);
                        s1pis[i3] = Integer.parseInt(ipstartparts[i3]);
                        e1pis[i3]   = Integer.parseInt(ipendparts[i3]);
                    }
                    rangeOkExcept = compareOctets (spicis, s1pis) >= 0 && compareOctets (spicis, e1pis) <= 0;
                    if(rangeOkExcept)   {
                        break;
                    }
                }  
            }
        }
     
        if(ifound) {
            // there is a match on that IP, no further evaluation needed, allow
            return true;
        }
        if(efound) {
            // the address is explicitly excluded
            return false;
        }
     
        // in the absent of matches of IPs allow only those inside ranges
     
        if((rangeOkInclude) && (! rangeOkExcept)) {
            return true;
        }

    } catch (Exception e)   {
			System.out.println (e.toString ());
    }

    return rc;
}



/** compares two four-octet addresses, most significant octet first
 */
private int compareOctets (int[] a, int[] b) {
    for (int i = 0; i < 4; i++) {
        if (a[i] != b[i]) {
            return a[i] < b[i] ? -1 : 1;
        }
    }
    return 0;
}

/** if the user ID exists, updates its password and
 *  writes the login file back
 */
public boolean updatePassword (String userId, String newPassword) {
	boolean rc = false;

	try {
        loadDocument();
		Element realm = root.getChild ("LoginDatabase");

		Element userDatabase = realm.getChild ("UserDatabase");
		List useridNodes = userDatabase.getChildren ("userid");

		for (int i=0;i<useridNodes.size ();i++)         {
			String name;

			name = ((Element) (useridNodes.get (i))).getText
			();
			if (name.equals (userId))             {
				((Element) (useridNodes.get (i))).getAttribute ("password").setValue (LoginPassword.hash (newPassword));
            }
        }
        
		String logfiledir = System.getProperty ("LOGINFILE_DIR", ProductFrame.ppmHome);
    	logfiledir = logfiledir + System.getProperty ("file.separator") + "PpmLogin.xml";      
        FileOutputStream os = new FileOutputStream(logfiledir);
        XMLOutputter out = new XMLOutputter("", false, "UTF-8");
        out.output(document, os);
        os.close();
        rc = true;   
    } catch (Exception e) {
		System.out.println (e.toString ());
    }
    return rc;
}

}

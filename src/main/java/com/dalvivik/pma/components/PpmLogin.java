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

public class PpmLogin {
  protected Element rootElement;
  private Document document;
  private String userId;
  private String password;
  private String clientAddress;
  final int LEVEL_NONE = 0;
  final int LEVEL_ONE = 1;
  final int LEVEL_STANDARD = 10;
  final int LEVEL_SUPER = 20;
  final int LEVEL_ADMIN = 30;

  public PpmLogin(String login, String passwd, String addr) {
    userId = login;
    password = passwd;
    clientAddress = addr;

  }

  public PpmLogin() {
  }

  //  Read the XML file and return its privilege level
  public int authenticate() {
    int privLevel = 0;

    try {
      privLevel = LEVEL_NONE;

      loadDocument();
      privLevel = findPrivilege();
      if (privLevel != LEVEL_NONE) {
        if (!isAddressAllowed()) {
          privLevel = LEVEL_ONE;
        }
      }

    } //end try

    catch (Exception e) {
      System.out.println(e.toString());
    }
    return privLevel;
  }

  private void loadDocument() {
    try {
      String fileName;
      // default the location of the file
      // must be found here
      String homeDir = ProductFrame.ppmHome;
      //if the "LOGINFILE_DIR" property is defined, then set the home
      // directory to that value
      // file is found here. a typical value (in Windows) might be: c:/files
      fileName = System.getProperty("LOGINFILE_DIR", homeDir);
      // append directory Separator to the home directory
      fileName = fileName + System.getProperty("file.separator");
      // append actual file name
      fileName = fileName + "PpmLogin.xml";

      File f = new File(fileName);
      //  Create a new SAXBuilder. This Builder will take care of building the
      // document
      SAXBuilder builder = new SAXBuilder();
      // Give the Builder the location of the XML file to read
      document = builder.build(f);
      rootElement = document.getRootElement();

    }
    catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  private int findPrivilege() {
    int privLevel = LEVEL_NONE;
    try {
      privLevel = LEVEL_NONE;
      // outter most Element contains all the other elements under it
      Element outtermostElem = rootElement;
      List userList = outtermostElem.getChildren();
      // child returns the only LoginDatabase Element
      Element userListElem = outtermostElem.getChild("LoginDatabase");
      // getChild returns the one UserDatabase Element under the
      // LoginDatabase Element
      Element userDBElem = userListElem.getChild("UserDatabase");
      // getChildren returns all the userid Elements under the UserDatabase
      // Element
      List aUser = userDBElem.getChildren("userid");

      // for each user
      for (int i = 0; i < aUser.size(); i++) {
        // Get the user id from the Element
        if (((Element) aUser.get(i)).getText().equals(userId)) {
          //  this is the correct userid entry so find the
          Element elem = (Element) aUser.get(i);
          // the proper password by using getAttribute
          Attribute xPassword = elem.getAttribute("password");
          String passWord = xPassword.getValue();
          // check if the password matches or no password is set
          if (LoginPassword.matches(passWord, password)
              || passWord.length() == 0) {
            // get another attribute, 'privilege'
            Attribute xPrivilege = elem.getAttribute("privilege");
            String privilege = xPrivilege.getValue();
            // check what level of privilege is set
            // for the user
            if (privilege.equals("admin")) {
              privLevel = LEVEL_ADMIN;
            }
            else if (privilege.equals("super")) {
              privLevel = LEVEL_SUPER;
            }
            else if (privilege.equals("standard")) {
              privLevel = LEVEL_STANDARD;
            }
            else {
              privLevel = LEVEL_NONE;
            }
          } // if password
          else {
            privLevel = LEVEL_NONE;
          }
          break; //found the user id already so break out of the for loop and
          // return the level of privilege
        } // if userid
      }// for each user
    } //end try

    catch (Exception e) {
      System.out.println(e.toString());
    }
    return privLevel;
  } //  End of findPrivilege

  //***************************************************************************
  //* Checks the client address against the included and excluded addresses
  //* and address ranges of the MachineDatabase.
  //***************************************************************************
  private boolean isAddressAllowed() {
    boolean isAllowed = false;
    boolean isIpAddress = false;
    boolean isIpAddressExcluded = false;
    boolean isIpAddressRange = false;
    boolean inExcludeRange = false;
    try {
      // outter most Element contains all the other elements under it
      Element outtermostElem = rootElement;
      // child returns the only LoginDatabase Element
      Element userListElem = outtermostElem.getChild("LoginDatabase");
      // getChild returns the one MachineDatabase Element under the
      // LoginDatabase Element
      Element userDBElem = userListElem.getChild("MachineDatabase");
      // getChildren returns the included and excluded IP address Elements
      // under the MachineDatabase Element
      List ipAddressElems = userDBElem.getChildren("ipAddressIncluded");
      List ipAddressExcludeElems = userDBElem.getChildren("ipAddressExcluded");

      // check for the ipAddress(s)
      // for each address
      for (int i = 0; i < ipAddressElems.size(); i++) {
        // Get the IP address from the Element
        if (((Element) ipAddressElems.get(i)).getText().equals(
            clientAddress)) {
          // this is the correct IP entry
          isIpAddress = true;
          break;
        }
        else {
          isIpAddress = false;
        }
      }

      for (int i = 0; i < ipAddressExcludeElems.size(); i++) {
        // Get the IP address from the Element
        if (((Element) ipAddressExcludeElems.get(i)).getText().equals(
            clientAddress)) {
          isIpAddressExcluded = true;
          break;
        }
        else

        {
          isIpAddressExcluded = false;
        }
      }

      // check for ipAddress not found in included or excluded
      if (!isIpAddress && !isIpAddressExcluded) {

        // check for the range only if its not a direct match
        StringTokenizer tkAddr = new StringTokenizer(clientAddress, ".");
        int addr[] = new int[4];
        String addrAsString[] = new String[4];
        int i;

        if (tkAddr.countTokens() != 4) {
          System.out.println("Not four octets in IP address range ");

        } //end if
        else {
          // get each address word
          for (i = 0; tkAddr.hasMoreTokens(); i++) {
            addrAsString[i] = tkAddr.nextToken();
          } // end for
        } // end else

        // get the range element from database
        List ipAddressRangeElems = userDBElem.getChildren("ipAddressIncludeRange");

        // compare addresses against the database from, to
        for (int l = 0; l < ipAddressRangeElems.size(); l++) {
          String addrFromAsString[] = new String[4];
          String addrToAsString[] = new String[4];
          int addrFrom[] = new int[4];
          int addrTo[] = new int[4];

          Element elem = (Element) ipAddressRangeElems.get(l);
          Attribute addrToElem = elem.getAttribute("start"); // get

          // first
          Attribute addrFromElem = elem.getAttribute("end"); // get

          // second
          String addrFromAddress = addrToElem.getValue();
          String addrToAddress = addrFromElem.getValue();

          // create and tokenize the range address
          StringTokenizer tkRangeFrom = new StringTokenizer(addrFromAddress, ".");
          StringTokenizer tkRangeTo = new StringTokenizer(addrToAddress, ".");

          // setup the arrays

          if (tkRangeFrom.countTokens() != 4 || tkRangeTo.countTokens() != 4) {
            System.out.println("Not four octets in IP address range ");

          } // end if
          else {
            // get and fill up the arrays of range address to and from
            for (i = 0; tkRangeFrom.hasMoreTokens(); i++) {
              addrFromAsString[i] = tkRangeFrom.nextToken();
              addrToAsString[i] = tkRangeTo.nextToken();
            } // end for
          } // end if
          // convert from string
          addr[0] = 0;
          addr[1] = 0;
          addr[2] = 0;
          addr[3] = 0;
          addrFrom[0] = 0;
          addrFrom[1] = 0;
          addrFrom[2] = 0;
          addrFrom[3] = 0;
          addrTo[0] = 0;
          addrTo[1] = 0;
          addrTo[2] = 0;
          addrTo[3] = 0;
          for (int k = 0; k < 4; k++) {
            addr[k] = Integer.parseInt(addrAsString[k]);
            addrFrom[k] = Integer.parseInt(addrFromAsString[k]);
            addrTo[k] = Integer.parseInt(addrToAsString[k]);
          } // end for
          isIpAddressRange = compareOctets(addr, addrFrom) >= 0 && compareOctets(addr, addrTo) <= 0;
          // if this ip is in range with this set of ip's, then break out from
          // outer loop
          if (isIpAddressRange) {
            break;
          }

        } // end for l= 0
        // check for the exclude range
        if (isIpAddressRange) {
          // get the excluded range element from database
          List ipAddressExcludeRangeElems = userDBElem.getChildren("ipAddressExcludeRange");

          // compare addresses against the database from, to
          for (int l = 0; l < ipAddressExcludeRangeElems.size(); l++) {
            String addrFromAsString[] = new String[4];
            String addrToAsString[] = new String[4];
            int addrFrom[] = new int[4];
            int addrTo[] = new int[4];

            Element elem = (Element) ipAddressExcludeRangeElems.get(l);
            Attribute addrToElem = elem.getAttribute("start"); // get

            // first
            Attribute addrFromElem = elem.getAttribute("end"); // get

            // second
            String addrFromAddress = addrToElem.getValue();
            String addrToAddress = addrFromElem.getValue();

            // create and tokenize the range address
            StringTokenizer tkRangeFrom = new StringTokenizer(addrFromAddress, ".");
            StringTokenizer tkRangeTo = new StringTokenizer(addrToAddress, ".");

            // setup the arrays

            if (tkRangeFrom.countTokens() != 4 || tkRangeTo.countTokens() != 4) {
              System.out.println("Not four octets in IP address range ");

            } // end if
            else {
              // get and fill up the arrays of range address to and from
              for (i = 0; tkRangeFrom.hasMoreTokens(); i++) {
                addrFromAsString[i] = tkRangeFrom.nextToken();
                addrToAsString[i] = tkRangeTo.nextToken();
              } // end for
            } // end if
            // convert from string
            addr[0] = 0;
            addr[1] = 0;
            addr[2] = 0;
            addr[3] = 0;
            addrFrom[0] = 0;
            addrFrom[1] = 0;
            addrFrom[2] = 0;
            addrFrom[3] = 0;
            addrTo[0] = 0;
            addrTo[1] = 0;
            addrTo[2] = 0;
            addrTo[3] = 0;
            for (int k = 0; k < 4; k++) {
              addr[k] = Integer.parseInt(addrAsString[k]);
              addrFrom[k] = Integer.parseInt(addrFromAsString[k]);
              addrTo[k] = Integer.parseInt(addrToAsString[k]);
            } // end for
            inExcludeRange = compareOctets(addr, addrFrom) >= 0 && compareOctets(addr, addrTo) <= 0;
            // if this ip is in range then break out from
            // outer loop
            if (inExcludeRange) {
              break;
            }
          } // end for l = 0;

        } // end if isIpAddressRange

      } // end if(!isIpAddress && !isIpAddressExclude)

      // OK. we got all the checks done. we have four flags and plus allowed
      // flag
      if (isIpAddress) {
        isAllowed = true;
      }
      else if (isIpAddressExcluded) {
        isAllowed = false;
      }
      else if (isIpAddressRange && !inExcludeRange) {
        isAllowed = true;
      }
      else {
        isAllowed = false;
      }

    }// end try
    catch (Exception e) {
      System.out.println(e.toString());
    }
    return isAllowed;
  } //end of isAddressAllowed

  public boolean changePassword(String login, String newPass) {

    try {
      loadDocument();
      Element outtermostElem = rootElement;
      Element userListElem = outtermostElem.getChild("LoginDatabase");
      Element userDBElem = userListElem.getChild("UserDatabase");
      List aUser = userDBElem.getChildren("userid");

      // for each user
      for (int i = 0; i < aUser.size(); i++) {
        // Get the user id from the Element
        if (((Element) aUser.get(i)).getText().equals(login)) {
          //  this is the correct userid entry so find the
          Element elem = (Element) aUser.get(i);
          // the proper password by using getAttribute
          Attribute xPassword = elem.getAttribute("password");
          xPassword.setValue(LoginPassword.hash(newPass));
        }
      }
      // Now save to file
      String fileName;
      // default the location of the file
      // must be found here
      String homeDir = ProductFrame.ppmHome;
      //if the "LOGINFILE_DIR" property is defined, then set the home
      // directory to that value
      // file is found here. a typical value (in Windows) might be: c:/files
      fileName = System.getProperty("LOGINFILE_DIR", homeDir);
      // append directory Separator to the home directory
      fileName = fileName + System.getProperty("file.separator");
      // append actual file name
      fileName = fileName + "PpmLogin.xml";

      FileOutputStream ostream = new FileOutputStream(fileName);
      XMLOutputter outputter = new XMLOutputter("", false, "UTF-8");
      outputter.output(document, ostream);
      ostream.close();

      return true;

    }

    catch (Exception e) {
      System.out.println(e.toString());
    }
    return false;
  }

  /** Compares two four-octet addresses, most significant octet first. */
  private static int compareOctets(int[] a, int[] b) {
    for (int i = 0; i < 4; i++) {
      if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
    }
    return 0;
  }

} // end of PpmLogin

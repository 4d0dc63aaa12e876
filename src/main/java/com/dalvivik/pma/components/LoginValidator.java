/*
 * Decides a user's privilege level from an XML login file, PpmLogin.xml, found in the
 * LOGINFILE_DIR system property or else in ProductFrame.ppmHome. authenticate() loads the file,
 * matches the user id and password to get a level from the privilege attribute, and then checks
 * the client IP against exact and ranged include and exclude entries. A valid user from a
 * disallowed address is lowered to LEVEL_LOGGED_IN. changePassword() reloads the file, stores a
 * LoginPassword hash for the user and writes the whole document back. Errors are printed and turn
 * into LEVEL_NONE, a denied address or false.
 */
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

public class LoginValidator {

    protected org.jdom.Element rootElement;
    private org.jdom.Document document;
    private String userId;
    private String password;
    private String ipAddress;
    /**
     * A higher number means more privilege, and authenticate() returns one of these values.
     */
    final int LEVEL_NONE = 0;
    final int LEVEL_LOGGED_IN = 1; // valid user, but ip address not allowed
    final int LEVEL_STANDARD = 10;
    final int LEVEL_SUPER = 20;
    final int LEVEL_ADMIN = 30;

    public LoginValidator(String userId, String password, String ipAddress) {
        this.userId = userId;
        this.password = password;
        this.ipAddress = ipAddress;
    }

    /**
     * Leaves the user id, password and address null, which suits changePassword(), since that
     * method takes its own arguments.
     */
    public LoginValidator() {
    }

    public int authenticate() {
        int privilegeLevel = LEVEL_NONE;

        try {
            boolean ipAddressOK = false;
            // loadDocument() catches its own errors, so a missing file leaves rootElement null,
            // and the lookup below then returns LEVEL_NONE.
            loadDocument();

            // first check the user id and get privilege level
            privilegeLevel = findPrivilegeLevel();

            // if password is not valid, no need to check ip address
            if (privilegeLevel != LEVEL_NONE) {
                // then see if ip address is OK
                ipAddressOK = isIpAllowed();

                // if ip address is not OK, drop to LEVEL_LOGGED_IN
                if (!ipAddressOK) {
                    // For example, a valid "super" user (20) from an address in no include entry
                    // gets 1 instead.
                    privilegeLevel = LEVEL_LOGGED_IN;
                }

            }


        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return privilegeLevel;
    }

    private void loadDocument() {
        // create xml document
        try {
            // read xml file
            String homeDirectory = ProductFrame.ppmHome;
            // The file separator goes between the directory and the name, so the directory value
            // must not end with one.
            String filepath = System.getProperty("LOGINFILE_DIR", homeDirectory) + System.getProperty("file.separator") + "PpmLogin.xml";
            File testfile = new File(filepath);
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = builder.build(testfile);
            rootElement = document.getRootElement();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    private int findPrivilegeLevel() {
        int privilege_level = LEVEL_NONE;
        Element loginElement; // the element in /root/loginDatabase

        try {

            List usersList;
            usersList = rootElement.getChildren();
            loginElement = rootElement.getChild("LoginDatabase");
            // isolate userdb elements
            Element userDatabase = loginElement.getChild("UserDatabase");
            // extract  users
            usersList = userDatabase.getChildren(("userid"));

            // Only the first userid element whose text equals the id is examined. The break
            // applies even when its password fails, so later duplicates are never tried.
            for (int i = 0; i < usersList.size(); i++) {
                // search for user id
                if (((Element) usersList.get(i)).getText().equals(userId)) {
                    Element idElement = (Element) usersList.get(i);
                    // now check password
                    String gotPassword = idElement.getAttribute("password").getValue();
                    // An empty stored password accepts any supplied password. A missing password
                    // or privilege attribute throws, and the catch returns the level held so far.
                    if (LoginPassword.matches(gotPassword, password) || gotPassword.length() == 0) {
                        String gotLevel = idElement.getAttribute("privilege").getValue();
                        // validate privilege attribute
                        if (gotLevel.equals("admin")) {
                            privilege_level = LEVEL_ADMIN;
                        } else if (gotLevel.equals("super")) {
                            privilege_level = LEVEL_SUPER;
                        } else if (gotLevel.equals("standard")) {
                            privilege_level = LEVEL_STANDARD;
                        } else {
                            // An unknown privilege value counts as no login, even when the
                            // password is correct.
                            privilege_level = LEVEL_NONE;
                            // system message, invalid privilege level
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }


        return privilege_level;
    }

    private boolean isIpAllowed() {
        boolean ip_allowed = false;

        boolean includeIPmatch = false;
        boolean excludeIPmatch = false;
        boolean includeIPrangeMatch = false;
        boolean excludeIPrangeMatch = false;


        try {

            List includedMachines;
            List excludedMachines;
            List includeRanges;
            List excludeRanges;

            // isolate ip address elements
            Element machineDatabase = rootElement.getChild("LoginDatabase").getChild("MachineDatabase");

            // extract included and excluded ip addresses

            includedMachines = machineDatabase.getChildren("ipAddressIncluded");
            excludedMachines = machineDatabase.getChildren("ipAddressExcluded");

            // now check if this ip address is included
            for (int i = 0; i < includedMachines.size(); i++) {
                if (((Element) includedMachines.get(i)).getText().equals(ipAddress)) {
                    includeIPmatch = true;
                    break;
                }
            }

            // now check if this ip address is excluded
            for (int i = 0; i < excludedMachines.size(); i++) {
                if (((Element) excludedMachines.get(i)).getText().equals(ipAddress)) {
                    excludeIPmatch = true;
                    break;
                }
            }

            // if there is no perfect match, then see if address in included range

            if (!includeIPmatch && !excludeIPmatch) {
                // The address is split into its four dotted parts only when it has no exact
                // include or exclude entry.
                String[] remoteaddr = new String[4];
                StringTokenizer st = new StringTokenizer(ipAddress, ".");
                int count = st.countTokens();
                if (count != 4) {
                    // not four octets
                    System.out.println("Not four octets in IP address range ");

                } else {
                    // extract the octets

                    int i = 0;
                    while (st.hasMoreTokens()) {
                        remoteaddr[i] = st.nextToken();
                        i++;
                    }
                }

                includeRanges = machineDatabase.getChildren("ipAddressIncludeRange");
                for (int i = 0; i < includeRanges.size(); i++) {
                    String[] startaddr = new String[4];
                    String[] endaddr = new String[4];

                    Element idElement = (Element) includeRanges.get(i);

                    // now get the range
                    Attribute st_attr = idElement.getAttribute("start");
                    Attribute en_attr = idElement.getAttribute("end");
                    String start_string = st_attr.getValue();
                    String end_string = en_attr.getValue();

                    // separate the octets
                    StringTokenizer st1 = new StringTokenizer(start_string, ".");
                    StringTokenizer st2 = new StringTokenizer(end_string, ".");
                    count = st1.countTokens();
                    int count2 = st2.countTokens();
                    if (count != 4 || count2 != 4) {
                        // not four octets
                        System.out.println("Not four octets in IP address range ");

                    } else {
                        // extract the octets

                        int j = 0;
                        while (st1.hasMoreTokens()) {
                            startaddr[j] = st1.nextToken();
                            endaddr[j] = st2.nextToken();
                            j++;
                        }
                    }
                    // Each part is parsed to an int so that octets compare numerically. Compared
                    // as text, "10" would sort before "9".
                    int[] remote = {0, 0, 0, 0};
                    int[] start = {0, 0, 0, 0};
                    int[] end = {0, 0, 0, 0};
                    for (int k = 0; k < 4; k++) {
                        remote[k] = Integer.parseInt(remoteaddr[k]);
                        start[k] = Integer.parseInt(startaddr[k]);
                        end[k] = Integer.parseInt(endaddr[k]);
                    }
                    includeIPrangeMatch = compareOctets(remote, start) >= 0 && compareOctets(remote, end) <= 0;

                    if (includeIPrangeMatch) {
                        break;
                    }
                }
                // if there is a match for included IPs
                // check for excluded IPs
                if (includeIPrangeMatch) {
                    // Exclude ranges are read only after an include range has matched, so they can
                    // carve holes out of included ranges.
                    excludeRanges = machineDatabase.getChildren("ipAddressExcludeRange");
                    for (int i = 0; i < excludeRanges.size(); i++) {
                        String[] startaddr = new String[4];
                        String[] endaddr = new String[4];

                        Element idElement = (Element) excludeRanges.get(i);

                        // now get the range
                        Attribute st_attr = idElement.getAttribute("start");
                        Attribute en_attr = idElement.getAttribute("end");
                        String start_string = st_attr.getValue();
                        String end_string = en_attr.getValue();

                        // separate the octets
                        StringTokenizer st1 = new StringTokenizer(start_string, ".");
                        StringTokenizer st2 = new StringTokenizer(end_string, ".");
                        count = st1.countTokens();
                        int count2 = st2.countTokens();
                        if (count != 4 || count2 != 4) {
                            // not four octets
                            System.out.println("Not four octets in IP address range ");

                        } else {
                            // extract the octets

                            int j = 0;
                            while (st1.hasMoreTokens()) {
                                startaddr[j] = st1.nextToken();
                                endaddr[j] = st2.nextToken();
                                j++;
                            }
                        }

                        int[] remote = {0, 0, 0, 0};
                        int[] start = {0, 0, 0, 0};
                        int[] end = {0, 0, 0, 0};
                        for (int k = 0; k < 4; k++) {
                            remote[k] = Integer.parseInt(remoteaddr[k]);
                            start[k] = Integer.parseInt(startaddr[k]);
                            end[k] = Integer.parseInt(endaddr[k]);
                        }
                        // check for exclusion of included IP addresses
                        excludeIPrangeMatch = compareOctets(remote, start) >= 0 && compareOctets(remote, end) <= 0;

                        if (excludeIPrangeMatch) {
                            break;
                        }
                    }
                }
            }


            // now do a logic set

            if (includeIPmatch) {
                // An exact include grants access even if the address is also listed as excluded.
                // An exact exclude denies access without regard to ranges. Otherwise access needs
                // an include range hit with no exclude range hit, and an address in no list is
                // denied.
                ip_allowed = true;
            } else if (excludeIPmatch) {
                ip_allowed = false;
            } else if (includeIPrangeMatch && !excludeIPrangeMatch) {
                ip_allowed = true;
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return ip_allowed;
    }

    public boolean changePassword(String userId, String password) {
        try {
            loadDocument();
            List usersList;

            // If no document has been loaded, rootElement is null here, and the catch returns
            // false.
            Element loginElement = rootElement.getChild("LoginDatabase");
            // isolate userdb elements
            Element userDatabase = loginElement.getChild("UserDatabase");
            // extract  users
            usersList = userDatabase.getChildren(("userid"));

            // Unlike the lookup in findPrivilegeLevel, there is no break, so every userid entry
            // with this text receives the new hash. An unknown id rewrites the file unchanged and
            // still returns true.
            for (int i = 0; i < usersList.size(); i++) {

                // search for user id
                if (((Element) usersList.get(i)).getText().equals(userId)) {
                    ((Element) usersList.get(i)).getAttribute("password").setValue(LoginPassword.hash(password));
                }
            }

            String homeDirectory = ProductFrame.ppmHome;
            String filepath = System.getProperty("LOGINFILE_DIR", homeDirectory) + System.getProperty("file.separator") + "PpmLogin.xml";
            // This overwrites the login file in place with the full in-memory document.
            FileOutputStream file_out = new FileOutputStream(filepath);
            // The output is written as UTF-8 with an empty indent.
            XMLOutputter serializer = new XMLOutputter("", false, "UTF-8");
            serializer.output(document, file_out);
            file_out.close();
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    /** Compares two four-octet addresses, most significant octet first. */
    private static int compareOctets(int[] a, int[] b) {
        for (int i = 0; i < 4; i++) {
            // The first differing octet decides. For example, {10,0,1,0} against {10,0,0,255}
            // returns 1 at the third octet.
            if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
        }
        return 0;
    }

}

/*
 * Checks a user's login against an XML login file and can rewrite a user's stored password in that
 * file. authenticate loads the file into the shared document and root fields, looks up the user's
 * privilege, and then checks the client address against the machine lists. A user who passes the
 * password check but comes from an address that is not allowed is downgraded to guest.
 * updatePassword reloads the same file, changes the matching password attributes and writes the
 * whole document back. Every failure is printed and turned into the weakest result rather than
 * thrown.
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

public class LoginChecker {

    /**
     * Set only by loadLoginFile. getPrivilegeLevel, isIpAllowed and updatePassword all read from
     * it, so the file must be loaded before any of them runs. If loading fails on a fresh instance
     * it stays null, and the lookups fail into their catch blocks.
     */
    protected Element root;
    private Document document;
    private String userId;
    private String password;
    private String clientIp;

    /**
     * Levels rise with access. getPrivilegeLevel only yields NONE, STANDARD, SUPER or ADMIN; GUEST
     * comes only from authenticate, when the address check fails.
     */
    final int PRIVILEGE_NONE = 0;
    final int PRIVILEGE_GUEST = 1;
    final int PRIVILEGE_STANDARD = 10;
    final int PRIVILEGE_SUPER = 20;
    final int PRIVILEGE_ADMIN = 30;

    /**
     * The password is passed to LoginPassword.matches against the stored value, and clientIp is
     * matched as dotted text, so it needs four dot-separated numbers for the range checks to work.
     */
    public LoginChecker(String _userId, String _password, String clientIp) {
        userId = _userId;
        password = _password;
        this.clientIp = clientIp;
    }

    /**
     * Leaves userId, password and clientIp null, which suits updatePassword. authenticate on such
     * an instance finds no user and returns PRIVILEGE_NONE.
     */
    public LoginChecker() {

    }

    /**
     * Returns 0 when the user is unknown, the password fails, the privilege text is unrecognised
     * or loading fails. A known user whose address is rejected gets PRIVILEGE_GUEST (1) instead of
     * their own level.
     */
    public int authenticate() {
        int privilege = PRIVILEGE_NONE;

        try {
            boolean isMachineAllowed = false;
            loadLoginFile();
            privilege = getPrivilegeLevel();

            // The address is checked only for users who already earned a level, so an unknown user
            // stays at NONE and is never raised to GUEST.
            if (privilege != PRIVILEGE_NONE) {
                isMachineAllowed = isIpAllowed();
                if (!isMachineAllowed) {
                    privilege = PRIVILEGE_GUEST;
                }

            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        return privilege;
    }

    private void loadLoginFile() {
        try {
            String filename;
            String temp = com.dalvivik.pma.products.ProductFrame.homeDir;
            // The LOGINFILE_DIR system property overrides ProductFrame.homeDir. With the property
            // unset and homeDir "/opt/pma" on a Unix system, this gives "/opt/pma/PpmLogin.xml".
            filename = System.getProperty("LOGINFILE_DIR", temp) + System.getProperty("file.separator") + "PpmLogin.xml";

            File loginFile = new File(filename);

            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities from the login file
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = builder.build(loginFile);
            root = document.getRootElement();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    private int getPrivilegeLevel() {
        int privilege = PRIVILEGE_NONE;

        try {
            List children = root.getChildren();
            // Expects LoginDatabase/UserDatabase under the root; each userid child holds the id as
            // text and carries password and privilege attributes.
            Element userLoginDb = root.getChild("LoginDatabase").getChild("UserDatabase");
            List userIdList = userLoginDb.getChildren("userid");
            for (int i = 0; i < userIdList.size(); i++) {
                Element userId = (Element) userIdList.get(i);
                // Only the first entry whose text equals the id is considered. The break below
                // ends the search whether or not the password matched, so a later duplicate entry
                // is never tried.
                if (userId.getText().equals(this.userId)) {
                    Element parent = (Element) userIdList.get(i);
                    Attribute pass = parent.getAttribute("password");
                    String storedPassword = pass.getValue();
                    if (LoginPassword.matches(storedPassword, this.password) || storedPassword.length() == 0) {
                        Attribute priv = parent.getAttribute("privilege");
                        String s = priv.getValue();
                        // The privilege attribute is matched case-sensitively, so "Admin" or any
                        // other value falls through to PRIVILEGE_NONE.
                        if (s.equals("admin")) {
                            privilege = PRIVILEGE_ADMIN;
                        } else if (s.equals("super")) {
                            privilege = PRIVILEGE_SUPER;
                        } else if (s.equals("standard")) {
                            privilege = PRIVILEGE_STANDARD;
                        } else {
                            privilege = PRIVILEGE_NONE;
                        }
                    }

                    break;
                }

            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return privilege;
    }

    /**
     * Precedence is: an exact ipAddressIncluded match allows, else an exact ipAddressExcluded
     * match denies, else the address must lie in some include range and in no exclude range. Any
     * exception, such as a missing attribute or a non-numeric octet, is caught and yields false.
     */
    private boolean isIpAllowed() {
        boolean isIPFound = false;
        boolean isSpecialFound = false;
        boolean isMachineFound = false;
        boolean isNotMachineFound = false;
        boolean retCode = false;

        try {
            Element temp1 = root.getChild("LoginDatabase").getChild("MachineDatabase");
            List ipAddressIncluded = temp1.getChildren("ipAddressIncluded");
            List ipAddressExcluded = temp1.getChildren("ipAddressExcluded");
            List ipAddressInclude = temp1.getChildren("ipAddressIncludeRange");
            List ipAddressExclude = temp1.getChildren("ipAddressExcludeRange");

            Element includeElement;
            Element excludeElement;
            Element includeInRangeElement;
            Element excludeInRangeElement;

            for (int i = 0; i < ipAddressIncluded.size(); i++) {
                includeElement = (Element) ipAddressIncluded.get(i);
                if (includeElement.getText().equals(this.clientIp)) {
                    isMachineFound = true;
                    break;
                } else {
                    isMachineFound = false;
                }
            }

            for (int i = 0; i < ipAddressExcluded.size(); i++) {
                excludeElement = (Element) ipAddressExcluded.get(i);

                if (excludeElement.getText().equals(this.clientIp)) {
                    isNotMachineFound = true;
                    break;
                } else {
                    isNotMachineFound = false;
                }
            }

            if (!isMachineFound && !isNotMachineFound) {

                // The client address is split into four octet strings once and reused for every
                // range below. If it does not have four parts, res stays null and the parse
                // further down throws into the outer catch, which returns false.
                StringTokenizer st1 = new StringTokenizer(this.clientIp, ".");
                String res[] = new String[4];

                if (st1.countTokens() != 4) {
                    System.out.println("Not four octets in IP address range ");
                } else {
                    int indx = 0;
                    while (st1.hasMoreTokens()) {
                        res[indx] = st1.nextToken();
                        indx++;
                    }

                }

                // The first include range that covers the address ends this loop with isIPFound
                // true.
                for (int i = 0; i < ipAddressInclude.size(); i++) {
                    StringTokenizer st;
                    String srcres[] = new String[4];
                    String dstres[] = new String[4];

                    includeInRangeElement = (Element) ipAddressInclude.get(i);
                    Attribute attr1 = includeInRangeElement.getAttribute("start");
                    Attribute attr2 = includeInRangeElement.getAttribute("end");
                    String startStr = attr1.getValue();
                    String endStr = attr2.getValue();

                    st = new StringTokenizer(startStr, ".");
                    StringTokenizer st2 = new StringTokenizer(endStr, ".");

                    // A range with a bad start or end is reported, but its octet arrays stay null,
                    // so the parse below throws and the whole check returns false.
                    if (st.countTokens() != 4 || st2.countTokens() != 4) {
                        System.out.println("Not four octets in IP address range ");
                    } else {
                        int indx = 0;
                        while (st.hasMoreTokens()) {
                            srcres[indx] = st.nextToken();
                            dstres[indx] = st2.nextToken();
                            indx++;
                        }
                    }

                    int srcint[] = {0, 0, 0, 0};
                    int tempint[] = {0, 0, 0, 0};
                    int desint[] = {0, 0, 0, 0};

                    for (int k = 0; k < 4; k++) {
                        tempint[k] = (Integer.parseInt(res[k]));
                        srcint[k] = (Integer.parseInt(srcres[k]));
                        desint[k] = (Integer.parseInt(dstres[k]));
                        if (tempint[k] < srcint[k] || tempint[k] > desint[k]) {
                            isIPFound = false;
                            break;
                        } else {
                            isIPFound = true;
                        }
                    }

                    if (isIPFound == true) {
                        break;
                    }
                }

                if (isIPFound) {
                    for (int i = 0; i < ipAddressExclude.size(); i++) {
                        StringTokenizer st;
                        String srcres[] = new String[4];
                        String dstres[] = new String[4];

                        excludeInRangeElement = (Element) ipAddressExclude.get(i);
                        Attribute attr1 = excludeInRangeElement.getAttribute("start");
                        Attribute attr2 = excludeInRangeElement.getAttribute("end");
                        String startStr = attr1.getValue();
                        String endStr = attr2.getValue();

                        st = new StringTokenizer(startStr, ".");
                        StringTokenizer st2 = new StringTokenizer(endStr, ".");

                        if (st.countTokens() != 4 || st2.countTokens() != 4) {
                            System.out.println("Not four octets in IP address range ");
                        } else {
                            int indx = 0;
                            while (st.hasMoreTokens()) {
                                srcres[indx] = st.nextToken();
                                dstres[indx] = st2.nextToken();
                                indx++;
                            }
                        }

                        int srcint[] = {0, 0, 0, 0};
                        int tempint[] = {0, 0, 0, 0};
                        int desint[] = {0, 0, 0, 0};

                        for (int k = 0; k < 4; k++) {
                            tempint[k] = (Integer.parseInt(res[k]));
                            srcint[k] = (Integer.parseInt(srcres[k]));
                            desint[k] = (Integer.parseInt(dstres[k]));
                            if (tempint[k] < srcint[k] || tempint[k] > desint[k]) {
                                isSpecialFound = false;
                                break;
                            } else {
                                isSpecialFound = true;
                            }
                        }
                        if (isSpecialFound == true) {
                            break;
                        }
                    }
                }
            }
            // When neither exact list matched and no include range matched, isIPFound is false and
            // the result is false, whatever the exclude ranges hold.
            if (isMachineFound == true) {
                retCode = true;
            } else if (isNotMachineFound == true) {
                retCode = false;
            } else {
                if (isIPFound == true && isSpecialFound == false) {
                    retCode = true;
                } else {
                    retCode = false;
                }

            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return retCode;
    }

    /**
     * Reloads the file first, so changes written by others since authenticate ran are kept.
     */
    public boolean updatePassword(String id, String newPassword) {
        boolean successFull = false;
        try {
            loadLoginFile();
            Element userLoginDb = root.getChild("LoginDatabase").getChild("UserDatabase");
            List userIdList = userLoginDb.getChildren("userid");
            for (int i = 0; i < userIdList.size(); i++) {
                Element userId = (Element) userIdList.get(i);
                // Unlike the login lookup, this loop does not stop at the first match, so every
                // entry with this id gets the new hashed password. If none matches, the unchanged
                // document is still written and true is returned.
                if (userId.getText().equals(id)) {
                    Element parent = (Element) userIdList.get(i);
                    Attribute pass = parent.getAttribute("password");
                    pass.setValue(LoginPassword.hash(newPassword));
                }
            }

            String filename;
            String temp = com.dalvivik.pma.products.ProductFrame.homeDir;
            // Same path rule as loadLoginFile, so the document is written back to the file it was
            // read from.
            filename = System.getProperty("LOGINFILE_DIR", temp) + System.getProperty("file.separator") + "PpmLogin.xml";

            FileOutputStream fos = new FileOutputStream(filename);
            // The whole document is rewritten in UTF-8. Any I/O error is caught and reported as
            // false.
            XMLOutputter outputter = new XMLOutputter("", false, "UTF-8");
            outputter.output(document, fos);
            fos.close();
            successFull = true;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            successFull = false;
        }

        return successFull;
    }

}

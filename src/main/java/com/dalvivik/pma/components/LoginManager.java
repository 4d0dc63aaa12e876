/*
 * Authenticates a user against an XML login file and returns a privilege level, and can rewrite a
 * user's password in that file. authenticate calls loadDocument to fill the shared document and
 * root fields, which findPrivilege and isIpAllowed then read. findPrivilege turns the user's
 * privilege attribute into a number; a nonzero result is lowered to restricted when isIpAllowed
 * rejects the caller's address. updatePassword reloads the file, hashes the new password into each
 * matching userid element and writes the document back to the same path. Exceptions are printed
 * and become a zero privilege, a false IP check or a false result.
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

public class LoginManager {

	/**
	 * Set only by loadDocument, so loadDocument must run before findPrivilege or isIpAllowed; if
	 * the first load fails it stays null, and the resulting exception leaves the privilege at
	 * noAccess.
	 */
	protected Element root;

	private Document document;
	private String userId;
	private String password;
	private String ipAddress;

	/**
	 * Levels that authenticate can return; restricted marks a valid user whose address was
	 * rejected.
	 */
	final int noAccess = 0;
	final int restricted = 1;
	final int standardLevel = 10;
	final int superLevel = 20;
	final int adminLevel = 30;

	public LoginManager(String user, String pswd, String ipAddr) {
		this.userId = user;
		this.password = pswd;
		this.ipAddress = ipAddr;
	}

	/**
	 * Leaves userId, password and ipAddress null, which suits updatePassword since it takes its
	 * own arguments.
	 */
	public LoginManager() {
	}

	public int authenticate() {

		int tmpPrivilege = 0; // final int noAccess
		try { // load the login file and check this user's password
			loadDocument();
			tmpPrivilege = findPrivilege();
			// Only users who already have some access get the address check, so noAccess is never
			// raised to restricted; a standard user (10) from a rejected address gets 1.
			if (tmpPrivilege != 0) // ip address restriction only if noAccess is
									   // false
			{
				if (isIpAllowed() == false) {
					tmpPrivilege = restricted;
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return tmpPrivilege;
	}

	private void loadDocument() {
		try {
			// The directory comes from the LOGINFILE_DIR system property, falling back to
			// ProductFrame.ppmHome, then the separator and PpmLogin.xml are appended;
			// updatePassword builds the same path so it writes the file it read.
			String fileName_str = ProductFrame.ppmHome;
			fileName_str = System.getProperty("LOGINFILE_DIR", fileName_str) + System.getProperty("file.separator")
					+ "PpmLogin.xml";
			File f = new File(fileName_str);

			SAXBuilder builder = new SAXBuilder();

			this.document = builder.build(f);
			this.root = this.document.getRootElement();

		} catch (Exception e) {
			// A failed load leaves document and root at their previous values.
			System.out.println(e.toString());
		}
	}

	/**
	 * Expects root > LoginDatabase > UserDatabase > userid elements whose text is the id and which
	 * carry password and privilege attributes.
	 */
	private int findPrivilege() {
		int tmpPrivilege = 0;
		try {
			tmpPrivilege = noAccess;

			List listChildren = root.getChildren();
			Element LoginDatabase = root.getChild("LoginDatabase");
			Element UserDatabase = LoginDatabase.getChild("UserDatabase");
			List userids_children = UserDatabase.getChildren("userid");

			for (int ndx = 0; ndx < userids_children.size(); ndx++) {
				// Only the first userid element with matching text is checked; a wrong password
				// returns noAccess without looking at later duplicates.
				if (((Element) userids_children.get(ndx)).getText().equals(this.userId)) {
					Element tmpElement = (Element) userids_children.get(ndx);
					String tmpPswd = tmpElement.getAttribute("password").getValue();
					if (LoginPassword.matches(tmpPswd, this.password) || tmpPswd.length() == 0) {
						String sPrivilege = tmpElement.getAttribute("privilege").getValue();

						// Any privilege string other than admin, super or standard maps to
						// noAccess; a missing attribute throws and is caught, also giving
						// noAccess.
						if (sPrivilege.equals("admin"))
							tmpPrivilege = adminLevel;
						else if (sPrivilege.equals("super"))
							tmpPrivilege = superLevel;
						else if (sPrivilege.equals("standard"))
							tmpPrivilege = standardLevel;
						else
							tmpPrivilege = noAccess;
						return tmpPrivilege;
					}
					// the first matching user has a different password
					return tmpPrivilege;
				}
			}// for loop

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return tmpPrivilege;

	}// find

	/**
	 * Decision order: an exact include match allows, otherwise an exact exclude match denies,
	 * otherwise the address must lie in some include range and in no exclude range. Any exception
	 * returns false.
	 */
	private boolean isIpAllowed() {
		boolean iApprove = false;

		int iApproveIncluded = 0;
		int iApproveIncRange = 0;
		int iApproveExcluded = 0;
		int iApproveExcRange = 0;

		try {
			Element LoginDatabase = root.getChild("LoginDatabase");
			Element MachineDatabase = LoginDatabase.getChild("MachineDatabase");
			List ipChildrenIncAllowed = MachineDatabase.getChildren("ipAddressIncluded");
			List ipChildrenExcAllowed = MachineDatabase.getChildren("ipAddressExcluded");

			for (int ndx = 0; ndx < ipChildrenIncAllowed.size(); ndx++) {
				if (((Element) ipChildrenIncAllowed.get(ndx)).getText().equals(ipAddress)) {
					iApproveIncluded = 1;
					break;
				} else
					iApproveIncluded = 0;
			}
			for (int ndx = 0; ndx < ipChildrenExcAllowed.size(); ndx++) {
				if (((Element) ipChildrenExcAllowed.get(ndx)).getText().equals(ipAddress)) {
					iApproveExcluded = 1;
					break;
				} else
					iApproveExcluded = 0;
			}

			// Ranges are only consulted when neither exact list named the address.
			if (iApproveIncluded == 0 && iApproveExcluded == 0) {

				String octet_str[] = new String[4];
				StringTokenizer stInc = new StringTokenizer(ipAddress, ".");

				// Get Octets of the ip address
				if (stInc.countTokens() == 4) {
					int i = 0;
					while (stInc.hasMoreTokens()) {
						octet_str[i] = stInc.nextToken();
						i++;
					}
				} else {
					// The octets stay null here, so the parseInt calls below throw and the method
					// returns false.
					System.out.println("Not four octets in IP address range ");
				}

				// for each include range, parse its start and end octets and
				// check whether every octet of the address lies within them;
				// stop at the first range that matches


				List ipChildrenIncRange = MachineDatabase.getChildren("ipAddressIncludeRange");

				for (int ndx = 0; ndx < ipChildrenIncRange.size(); ndx++) {

					String start_str[] = new String[4];
					String end_str[] = new String[4];
					Element tmpElement = (Element) ipChildrenIncRange.get(ndx);
					Attribute aIncStart = tmpElement.getAttribute("start");
					Attribute aIncEnd = tmpElement.getAttribute("end");
					String incStart_str = aIncStart.getValue();
					String incEnd_str = aIncEnd.getValue();

					StringTokenizer stAtrStart = new StringTokenizer(incStart_str, ".");
					StringTokenizer stAtrEnd = new StringTokenizer(incEnd_str, ".");

					// Get Octets for start and end of the include range
					if (stAtrStart.countTokens() == 4 && stAtrEnd.countTokens() == 4) {
						int i = 0;
						while (stAtrStart.hasMoreTokens()) {
							start_str[i] = stAtrStart.nextToken();
							end_str[i] = stAtrEnd.nextToken();
							i++;
						}
					} else {
						System.out.println("Not four octets in IP address range ");
					}

					int[] startnum_array = new int[] { 0, 0, 0, 0 };
					int[] endnum_array = new int[] { 0, 0, 0, 0 };

					int[] ipnum_array = new int[] { 0, 0, 0, 0 };

					// Octets are parsed to ints so they compare numerically; as strings "9" would
					// sort after "10".
					for (int count = 0; count < 4; count++) {
						int ipnum = Integer.parseInt(octet_str[count]);
						int startnnum = Integer.parseInt(start_str[count]);
						int endnum = Integer.parseInt(end_str[count]);

						ipnum_array[count] = ipnum;
						startnum_array[count] = startnnum;
						endnum_array[count] = endnum;
					}
					iApproveIncRange = (compareOctets(ipnum_array, startnum_array) >= 0 && compareOctets(ipnum_array, endnum_array) <= 0) ? 1 : 0;

					if (iApproveIncRange == 1)
						break;

				} // for loop - check inc range

				// Exclude ranges are checked only after an include range matched; they can then
				// only veto it.
				if (iApproveIncRange == 1) {
					// exclude Ip Address Range
					List ipChildrenExcRange = MachineDatabase.getChildren("ipAddressExcludeRange");

					// Each exclude range is parsed and tested exactly as the include ranges were,
					// stopping at the first hit.
					for (int ndx = 0; ndx < ipChildrenExcRange.size(); ndx++) {

						String start_str[] = new String[4];
						String end_str[] = new String[4];
						Element tmpElement = (Element) ipChildrenExcRange.get(ndx);
						Attribute aExcStart = tmpElement.getAttribute("start");
						Attribute aExcEnd = tmpElement.getAttribute("end");
						String excStart_str = aExcStart.getValue();
						String excEnd_str = aExcEnd.getValue();

						StringTokenizer stAtrStart = new StringTokenizer(excStart_str, ".");
						StringTokenizer stAtrEnd = new StringTokenizer(excEnd_str, ".");

						// Get Octets for start and end of the exclude range
						if (stAtrStart.countTokens() == 4 && stAtrEnd.countTokens() == 4) {
							int i = 0;
							while (stAtrStart.hasMoreTokens()) {
								start_str[i] = stAtrStart.nextToken();
								end_str[i] = stAtrEnd.nextToken();
								i++;
							}
						} else {
							System.out.println("Not four octets in IP address range ");
						}

						int[] startnum_array = new int[] { 0, 0, 0, 0 };
						int[] endnum_array = new int[] { 0, 0, 0, 0 };

						int[] ipnum_array = new int[] { 0, 0, 0, 0 };

						for (int count = 0; count < 4; count++) {
							int ipnum = Integer.parseInt(octet_str[count]);
							int startnnum = Integer.parseInt(start_str[count]);
							int endnum = Integer.parseInt(end_str[count]);

							ipnum_array[count] = ipnum;
							startnum_array[count] = startnnum;
							endnum_array[count] = endnum;
						}
						iApproveExcRange = (compareOctets(ipnum_array, startnum_array) >= 0 && compareOctets(ipnum_array, endnum_array) <= 0) ? 1 : 0;

						if (iApproveExcRange == 1)
							break;

					} // for loop exclude range
				}// if iApproveIncRange== 1, check exclude range of ips

			} // if iApprove== 0

			// With no exact match and no include range, the result is false, so an address
			// matching nothing is rejected.
			if (iApproveIncluded == 1)// send true
			{
				iApprove = true;
			} else if (iApproveExcluded == 1) // send false
			{
				iApprove = false;
			} else if (iApproveIncRange == 1 && iApproveExcRange == 0) {
				iApprove = true; // iApproveIncRange fail is default; iApproveExcRange pass default

			} else {
				iApprove = false;

			}

		} // try
		catch (Exception e) {
			System.out.println(e.toString());
		}
		return iApprove;
	}

	public boolean updatePassword(String iUserId, String iPassword) 
	{
		boolean result = true;
		try { // load the login file and set this user's password
			// Reloading makes the rewrite start from the file's current contents rather than an
			// older document.
			loadDocument();

			Element tmpElement = null;

			Element LoginDatabase = root.getChild("LoginDatabase");
			Element UserDatabase = LoginDatabase.getChild("UserDatabase");
			List userids_children = UserDatabase.getChildren("userid");

			// No break here, so every userid element with this text gets the new password; if none
			// match, the file is rewritten unchanged and true is returned.
			for (int ndx = 0; ndx < userids_children.size(); ndx++) {
				if (((Element) userids_children.get(ndx)).getText().equals(iUserId)) {
					tmpElement = (Element) userids_children.get(ndx);
					Attribute passwordAttr = tmpElement.getAttribute("password");
					// The hashed form is stored because findPrivilege checks logins through
					// LoginPassword.matches against this attribute.
					passwordAttr.setValue(LoginPassword.hash(iPassword));
				}
			}// for loop

			// write the doc object to the file that was read.
			XMLOutputter fmt = new XMLOutputter("", false, "UTF-8");
			String fileName_str = ProductFrame.ppmHome;
			fileName_str = System.getProperty("LOGINFILE_DIR", fileName_str) + System.getProperty("file.separator")
					+ "PpmLogin.xml";
			// Opening the stream truncates the existing file before the document is written.
			FileOutputStream fop = new FileOutputStream(fileName_str);

			fmt.output(document, fop);
			fop.close();

		} catch (Exception e) {
			System.out.println(e.toString());
			// Any failure to parse, find the elements or write reports false to the caller.
			result = false;
		}

		return result;
	}

	/** Compares two four-octet addresses, most significant octet first. */
	private static int compareOctets(int[] a, int[] b) {
		for (int i = 0; i < 4; i++) {
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		}
		return 0;
	}

}// class

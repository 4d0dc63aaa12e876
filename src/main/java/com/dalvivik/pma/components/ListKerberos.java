/*
 * Logs in over Telnet, runs "list kerberos" and flattens the reply into kerberosInfo, a table of
 * name/value pairs that getKerberosParameter searches by name. read tokenizes each line and scans
 * all tokens once for "Error:", "error:" and "disabled". It builds the table only when no error
 * was found, and the last entry it fills is KerberosActive. It returns false when login fails or
 * the reply holds an error, leaving the previous table in place.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

public class ListKerberos extends Telnet implements Serializable {

	public static final int IFC_IFNUM = 0;
	public static final int IFC_ADDR = 1;
	public static final int IFC_TYPE = 2;
	public static final int IFC_LINK = 3;
	public static final int IFC_OPTIONS = 4;

	public static final String PRINCIPAL = "Principal";
	public static final String CREDENTIALS = "CREDENTIALS";
	public static final String SERVICE_PRIN = "ServicePrincipal";
	public static final String CLOCKSKEW = "ClockSkew";
	public static final String CLOCKSKEW_UNIT = "ClockSkewUnit";
	public static final String TICKET = "TicketLifetime";
	public static final String TICKET_UNIT = "TicketLifetimeUnit";
	public static final String RENEWABLE = "RenewableLifetime";
	public static final String RENEWABLE_UNIT = "RenewableLifetimeUnit";
	public static final String START_TIME = "SrvPrinStartTime";
	public static final String START_DATE = "SrvPrinStartDate";
	public static final String EXPIRE_TIME = "SrvPrinExpireTime";
	public static final String EXPIRE_DATE = "SrvPrinExpireDate";
	public static final String PRINT_SERVER = "PS";
	public static final String PSERVER_NAME = "PSName";
	public static final String APOINT = "AP";
	public static final String ACCESS_POINT = "AccessPoint";
	public static final String KDC_SERVER = "KDC";
	public static final String KDC_NAME = "KDCName";
	public static final String KDC_REALM = "KDCRealm";
	public static final String KDC_Port = "KDCPort";
	public static final String KERBEROS_ACTIVE = "KerberosActive";
	public static final String KERBEROS_STATUS = "Status";

	public static final String SECONDS = "second(s)";
	public static final String MINUTES = "minute(s)";
	public static final String HOURS = "hour(s)";
	public static final String DAYS = "day(s)";

	public String[][] kerberosInfo = new String[0][];

	public ListKerberos() {
		super();
	}

	public boolean read(String IPAddress, String login, String password) {
		int i, j;

		final String commandStr = "list kerberos";
		StringTokenizer lineTokens, fieldTokens;
		int i1, fieldCount, lineCount;
		String tempStr;
		int index;

		index = 0;
		boolean kerberosRead = true;
		boolean errorFound = false;
		boolean kerberosDisabled = false;

		if (password == null) {
			password = "";
		}

		if (init(IPAddress, login, password)) {

			String response = sendCommand(commandStr);
			lineTokens = new StringTokenizer(response, "\n");
			lineCount = lineTokens.countTokens();
			String values[][] = new String[lineCount][];

			for (i1 = 0; i1 < lineCount; i1++) {

				fieldTokens = new StringTokenizer(lineTokens.nextToken());
				fieldCount = fieldTokens.countTokens();
				values[i1] = new String[fieldCount];
				for (j = 0; j < fieldCount; j++) {
					values[i1][j] = fieldTokens.nextToken();
				}
			}

			// The flags are found before parsing, so "disabled" anywhere in the reply changes how
			// every principal row is stored, including rows that come before it.
			for (i = 0; i < lineCount; i++) {
				if (values[i].length == 0) continue;

				for (j = 0; j < values[i].length; j++) {
					if ((values[i][j].indexOf("Error:") >= 0) || (values[i][j].indexOf("error:")) >= 0) {
						errorFound = true;
					}

					if (values[i][j].indexOf("disabled") >= 0) {
						kerberosDisabled = true;
					}
				}
			}

			if (errorFound == false) {
				int kbCount = 20;
				for (i = 0; i < lineCount; i++) {
					// For example, a reply of 3 lines with 4 tokens each gives 20 + 5*12 = 80
					// slots.
					kbCount += 5 * values[i].length;
				}

				// The table has 20 slots plus up to 5 per token, room for every entry the output
				// can give; unused slots stay null, which the lookup skips.
				kerberosInfo = new String[kbCount][];

				for (i = 0; i < values.length; i++) {
					if ((values[i].length != 0)
							&& (values[i][0].startsWith("----------") == false)) {
						// Every non-blank, non-dash row gets a slot with an empty name. index
						// advances only when an entry is filled, so the slot of a row that matched
						// nothing is reused by the next row or by the final KerberosActive entry.
						kerberosInfo[index] = new String[2];
						kerberosInfo[index][0] = "";

						for (j = 0; j < values[i].length; j++) {
							if (values[i][j].equalsIgnoreCase(PRINCIPAL)) {
								// The first token of the row picks the owner. PS stores the part
								// before '@' as PSName, and AP stores the whole principal as
								// AccessPoint; both are stored empty when disabled. KDC splits at
								// '@' into KDCName and KDCRealm whatever the flag, so "kdc1@REALM"
								// gives kdc1 and REALM.
								if (values[i][0].equals(PRINT_SERVER)) {
									if (kerberosDisabled == false) {
										StringTokenizer nameParts = new StringTokenizer(
												values[i][j + 2], "@");
										kerberosInfo[index][0] = PSERVER_NAME;
										kerberosInfo[index++][1] = nameParts
												.nextToken();
									} else {
										kerberosInfo[index][0] = PSERVER_NAME;
										kerberosInfo[index++][1] = "";
									}
								} else if (values[i][0].equals(APOINT)) {
									if (kerberosDisabled == false) {
										kerberosInfo[index][0] = ACCESS_POINT;
										kerberosInfo[index++][1] = values[i][j + 2];
									} else {
										kerberosInfo[index][0] = ACCESS_POINT;
										kerberosInfo[index++][1] = "";
									}
								} else if (values[i][0].equals(KDC_SERVER)) {
									StringTokenizer nameParts = new StringTokenizer(
											values[i][j + 2], "@");
									kerberosInfo[index][0] = KDC_NAME;
									kerberosInfo[index++][1] = nameParts.nextToken();

									kerberosInfo[index] = new String[2];
									kerberosInfo[index][0] = KDC_REALM;
									kerberosInfo[index++][1] = nameParts.nextToken();
								}
								j = values[i].length;
							} else if (values[i][j].equals("=")) {
								// An "=" row is named by joining its first two tokens, so "Clock
								// Skew = 300 second(s)" stores ClockSkew = 300. A trailing unit
								// word also stores ClockSkewUnit = second(s).
								kerberosInfo[index][0] = values[i][0]
										+ values[i][1];
								kerberosInfo[index++][1] = values[i][j + 1];

								tempStr = values[i][values[i].length - 1];

								if (tempStr.equalsIgnoreCase(SECONDS)
										|| tempStr.equalsIgnoreCase(MINUTES)
										|| tempStr.equalsIgnoreCase(HOURS)
										|| tempStr.equalsIgnoreCase(DAYS)) {
									kerberosInfo[index] = new String[2];
									kerberosInfo[index][0] = kerberosInfo[index - 1][0]
											+ "Unit";
									kerberosInfo[index++][1] = tempStr;
								}

								j = values[i].length;
							} else if (values[i][j].equalsIgnoreCase(CREDENTIALS)) {
								// CREDENTIALS reads fixed rows below it. The second token three
								// rows down is the service principal, and the row four down gives
								// start date, start time, expire date and expire time in token
								// order. Those rows are still scanned later as ordinary rows.
								for (int k = 0; k < 5; k++) {
									kerberosInfo[index + k] = new String[2];
								}

								kerberosInfo[index][0] = SERVICE_PRIN;
								kerberosInfo[index++][1] = values[i + 3][1];
								kerberosInfo[index][0] = START_DATE;
								kerberosInfo[index++][1] = values[i + 4][0];
								kerberosInfo[index][0] = START_TIME;
								kerberosInfo[index++][1] = values[i + 4][1];
								kerberosInfo[index][0] = EXPIRE_DATE;
								kerberosInfo[index++][1] = values[i + 4][2];
								kerberosInfo[index][0] = EXPIRE_TIME;
								kerberosInfo[index++][1] = values[i + 4][3];
							}
						}
					}
				}

				closeTelnetSession();

				// The session is already closed here. KerberosActive is written to the slot after
				// the last filled one, as INACTIVE when "disabled" appeared anywhere and ACTIVE
				// otherwise.
				kerberosInfo[index] = new String[2];
				kerberosInfo[index][0] = KERBEROS_ACTIVE;

				if (kerberosDisabled) {
					kerberosInfo[index][1] = "INACTIVE";
				} else {
					kerberosInfo[index][1] = "ACTIVE";
				}
			} else {
				closeTelnetSession();
				kerberosRead = false;
			}
		} else {
			kerberosRead = false;
		}
		return kerberosRead;
	}

	public String getKerberosParameter(String name) {
		for (int i = 0; i < kerberosInfo.length; i++) {
			// Null slots must be skipped because the table is oversized. The name is matched
			// ignoring case, the first match wins, and null means not found.
			if ((kerberosInfo[i] != null)
					&& (kerberosInfo[i][0].equals("") == false)
					&& (kerberosInfo[i][0].equalsIgnoreCase(name))) {
				return (kerberosInfo[i][1]);
			}
		}
		return null;
	}
}

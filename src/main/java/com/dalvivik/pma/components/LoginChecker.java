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

	protected Element root; 
	private Document document;
	private String userId;
	private String password;
	private String ipAddress;

	final int ACCESS_NONE = 0;
	final int ACCESS_MACHINE_DENIED = 1;

	final int ACCESS_STANDARD = 10;
	final int ACCESS_SUPER = 20; 
	final int ACCESS_ADMIN = 30; 
	
	public LoginChecker (String uid, String pw, String ip){
		userId = uid;
		password = pw;
		ipAddress = ip;
		
	}

	public LoginChecker(){
		
	}
	
	public int getAccessLevel(){
		//Return an integer for the access level: admin, super or standard
		//Will return 0 if the user/password is not validated or the privilege is unknown, 1 if the machine is not allowed
		int accessLevel = ACCESS_NONE;	
		try{
			boolean machinePermitted = true;
			loadDocument();
			accessLevel = getUserPrivilege();
			if (accessLevel != ACCESS_NONE){ 
				// user/password is valid, so check machine access
				machinePermitted = isMachineAllowed();
				if (!machinePermitted)
					accessLevel = ACCESS_MACHINE_DENIED; 
			}
		} catch (Exception e){
			System.out.println(e.toString());
		}
		return accessLevel;
	}

	private void loadDocument(){
		//Get the xml file, load it into memory and create document/root objects
		try{
			File xmlFile;
			String fileName;
        //Allow user to set directory but otherwise use the Ppm 'home' directory			
			fileName = com.dalvivik.pma.products.ProductFrame.ppmHome;
	        fileName = System.getProperty("LOGINFILE_DIR", fileName);
	        fileName += System.getProperty("file.separator");
	        fileName += "PpmLogin.xml";	        
	        xmlFile = new File(fileName);
			document = (new SAXBuilder()).build(xmlFile);
			root = document.getRootElement();	
 		} catch (Exception e){
			System.out.println(e.toString());
 		}
		return;	
	}
	
	private int getUserPrivilege(){
		//Given UID and PW, find a user element that matches.  Return an integer for the allowed access level
		int auth = ACCESS_NONE;
		try{	
			List<Element> userList ;
			auth = ACCESS_NONE;
			//From xml file, get all elements for users
			List<Element> userLevel = root.getChildren();
			userList = root.getChild("LoginDatabase").getChild("UserDatabase").getChildren("userid");
			for (int i = 0; i < userList.size(); i++){
				//For each item that we find, test for correct UID
				String thisUid = userList.get(i).getText();
				if (thisUid.equals (userId)){
					//For the first matching user, test the attribute for correct password
					Element userElement = userList.get(i);
					Attribute attribute = userElement.getAttribute("password");
					String value = attribute.getValue();
					if (LoginPassword.matches(value, password) || value.length() == 0 ){
						//Now UID/PW are OK, so get the access level
						userElement = userList.get(i);
						attribute = userElement.getAttribute("privilege");
						value = attribute.getValue();
						if (value.equals ("admin")) return ACCESS_ADMIN;
						else if (value.equals ("super")) return ACCESS_SUPER;
						else if (value.equals ("standard")) return ACCESS_STANDARD;
						else return ACCESS_NONE;
					}
					return auth;
				}
			}
		} catch (Exception e){
			System.out.println(e.toString());
		}
		return auth;
	}
	
	
	private boolean isMachineAllowed(){
		// check to see if the computer making the request is an allowed IP address
		// look in the xml for explicit include/exclude addresses and for include/exclude ranges
		boolean allowAccess = false;
		int includeMatch = 0;
		int excludeMatch = 0;
		int includeRangeResult = 0;
		int excludeRangeResult = 0;
		
		try{
			List<Element> ipAddressIncluded; 
			List<Element> ipAddressExcluded; 
			List<Element> ipAddressIncludeRange; 
			List<Element> ipAddressExcludeRange; 
		
			//IP Address may be given in one of two forms:
			//1) Hard coded
			//2) a start/end range, each of the four octets being checked against the range
			Element doc2 = root.getChild("LoginDatabase").getChild("MachineDatabase");
			//Check to see if it is in the hard-coded list
			ipAddressIncluded = doc2.getChildren("ipAddressIncluded");
			ipAddressExcluded = doc2.getChildren("ipAddressExcluded");
			
			for (int j = 0; j < ipAddressIncluded.size(); j++){
				//get each item from list; if it is the IP address in question, note successful match
				String thisIp = ipAddressIncluded.get(j).getText();
				if (thisIp.equals (ipAddress)){
					includeMatch = 1;
					break;
				} else {
					includeMatch = 0;
				}				
			} 
			for (int j = 0; j < ipAddressExcluded.size(); j++){
				//get each item from list; if it is the IP address in question, note successful match
				String thisExCluded = ipAddressExcluded.get(j).getText();
				if (thisExCluded.equals (ipAddress)){
					excludeMatch = 1;
					break;
				} else {
					excludeMatch = 0;
				}
			} 
			if (includeMatch == 0){
				if (excludeMatch == 0){
					StringTokenizer stringTokenizer = new StringTokenizer(ipAddress,".");
					//IP address is in a range only if each of its octets lies within the range's octets
					String thisOctets[] = new String[4];
					if (stringTokenizer.countTokens() == 4) {
						int i = 0;
						while (stringTokenizer.hasMoreTokens()) {
							thisOctets[i] = stringTokenizer.nextToken();
							i++;
						}
					} else {
						System.out.println("Not four octets in IP address range ");
					}
					//Note that here we are using getChildren (plural) which gets a list of elements that have the same name
					ipAddressIncludeRange = doc2.getChildren("ipAddressIncludeRange");
					for (int j = 0; j < ipAddressIncludeRange.size(); j++){ 
						String startOctets[] = new String[4];
						String endOctets[] = new String[4];
						Element ipRange = ipAddressIncludeRange.get(j);
						Attribute ipStart = ipRange.getAttribute("start");
						Attribute ipEnd = ipRange.getAttribute("end");
						String startString = ipStart.getValue();
						String endString = ipEnd.getValue();
						StringTokenizer stringTokenizerStart = new StringTokenizer(startString,".");
						StringTokenizer stringTokenizerEnd = new StringTokenizer(endString,".");
						if (stringTokenizerStart.countTokens() == 4 && stringTokenizerEnd.countTokens() == 4) {
							int i = 0;
							while (stringTokenizerStart.hasMoreTokens()) {
								startOctets[i] = stringTokenizerStart.nextToken();
								endOctets[i] = stringTokenizerEnd.nextToken();
								i++;
							}
						} else {
							System.out.println("Not four octets in IP address range ");
						}
						int[] defaultOctets = {0, 0, 0, 0};
						int[] startRangeOctets = {0, 0, 0, 0};
						int[] endRangeOctets = {0, 0, 0, 0};
						for (int i = 0; i < 4; i++){
							//convert from String to integer
							defaultOctets[i] = Integer.parseInt(thisOctets[i]);
							startRangeOctets[i] = Integer.parseInt(startOctets[i]);
							endRangeOctets[i] = Integer.parseInt(endOctets[i]);
						}
						includeRangeResult = (compareOctets(defaultOctets, startRangeOctets) >= 0 && compareOctets(defaultOctets, endRangeOctets) <= 0) ? 1 : 0;
						if (includeRangeResult == 1){
							//range in XML does match all four octets so no need to investigate additional ranges
							break;
						}
					}
				
					if (includeRangeResult == 1){
						ipAddressExcludeRange = doc2.getChildren("ipAddressExcludeRange");
						for (int j = 0; j < ipAddressExcludeRange.size(); j++){ 
							String startExcludeOctets[] = new String[4];
							String endExcludeOctets[] = new String[4];
							Element excludeIpRange = ipAddressExcludeRange.get(j);
							Attribute ipExcludeStart = excludeIpRange.getAttribute("start");
							Attribute ipExcludeEnd = excludeIpRange.getAttribute("end");
							String startExcludeString = ipExcludeStart.getValue();
							String endExcludeString = ipExcludeEnd.getValue();
							StringTokenizer stringTokenizerExcludeStart = new StringTokenizer(startExcludeString,".");
							StringTokenizer stringTokenizerExcludeEnd = new StringTokenizer(endExcludeString,".");
							if (stringTokenizerExcludeStart.countTokens() == 4 && stringTokenizerExcludeEnd.countTokens() == 4) {
								int i = 0;
								while (stringTokenizerExcludeStart.hasMoreTokens()) {
									startExcludeOctets[i] = stringTokenizerExcludeStart.nextToken();
									endExcludeOctets[i] = stringTokenizerExcludeEnd.nextToken();
									i++;
								}
							} else {
								System.out.println("Not four octets in IP address range ");
							}
							int[] defaultOctets = {0, 0, 0, 0};
							int[] startExcludeRangeOctets = {0, 0, 0, 0};
							int[] endExcludeRangeOctets = {0, 0, 0, 0};
							for (int i = 0; i < 4; i++){
								//convert from String to integer
								defaultOctets[i] = Integer.parseInt(thisOctets[i]);
								startExcludeRangeOctets[i] = Integer.parseInt(startExcludeOctets[i]);
								endExcludeRangeOctets[i] = Integer.parseInt(endExcludeOctets[i]);
							}
							excludeRangeResult = (compareOctets(defaultOctets, startExcludeRangeOctets) >= 0 && compareOctets(defaultOctets, endExcludeRangeOctets) <= 0) ? 1 : 0;
							if (excludeRangeResult == 1){
								//range in XML does match all four octets so no need to investigate additional ranges
								break;
							}
						}
					}
				}
			}

			//Set machine access based on the earlier tests:
			if (includeMatch == 1){
				//If an explicit include match, then allow access
				allowAccess = true;
			} else if (excludeMatch == 1){
				//If an explicit denial match, then prevent access
				allowAccess = false;
			} else if (includeRangeResult == 1 && excludeRangeResult == 0){
				allowAccess = true;
			} else if (includeRangeResult == 0 || excludeRangeResult == 1){
				allowAccess = false;
			} else {
				allowAccess = false;
			}		 
		} catch (Exception e){
			System.out.println(e.toString());
		}
		return allowAccess;

	}
	
	public boolean setPassword (String uid, String pw){
		//find uid and set password to new input argument
		boolean confirm = false;
		try{	
			loadDocument();
			
			List<Element> userList = root.getChild("LoginDatabase").getChild("UserDatabase").getChildren("userid");
			for (int i = 0; i < userList.size(); i++){
				String thisUid = userList.get(i).getText();
				if (thisUid.equals (uid)){
					Element userElement = userList.get(i);
					Attribute attribute = userElement.getAttribute("password");
					attribute.setValue(LoginPassword.hash(pw));
				}
			}

			String fileNameReWrite;

			//Allow user to set directory but otherwise use the Ppm 'home' directory			
			fileNameReWrite = com.dalvivik.pma.products.ProductFrame.ppmHome;
	        fileNameReWrite = System.getProperty("LOGINFILE_DIR", fileNameReWrite);
	        fileNameReWrite += System.getProperty("file.separator");
	        fileNameReWrite += "PpmLogin.xml";	        
			FileOutputStream out = new FileOutputStream(fileNameReWrite);					
			XMLOutputter fmt = new XMLOutputter("", false, "UTF-8");
			fmt.output(document, out);
			out.close();
			confirm = true;
		} catch (Exception e) {	
			System.out.println(e.toString());	
		}	
		
		// confirm password setting
		return confirm;
	}
	
	/** Compares two four-octet addresses, most significant octet first. */
	private static int compareOctets(int[] a, int[] b) {
		for (int i = 0; i < 4; i++) {
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		}
		return 0;
	}

}

package com.dalvivik.pma.components;

import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.util.PpmUtils;

import belrivia.devices.DeviceInfo;
import belrivia.devices.DeviceInfoList;
import belrivia.devices.ModelInfoList;
import belrivia.error.MicroplexException;
import belrivia.net.EthernetAddress;
import belrivia.net.tcpip.IPAddress;
import belrivia.net.tcpip.MDMPSocket;
import belrivia.net.tcpip.SubnetInfo;
import belrivia.net.tcpip.SubnetInfoList;
import belrivia.vendor.VendorInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Vector;

/**
 * A printer finder searches for printers available on the defined
 * network(s) and assigns network addresses to printers.
 */
public class PrinterFinder extends Observable {

	// members
	// =================================================================

	// private section, data ---------------------------
	private int[] modelIndexes = new int[] { 0 };

	private VendorInfo searchOptions = null;

	private SubnetInfoList routeTable = null;

	private ModelInfoList eventListener = null;

	private DeviceInfoList deviceTable = null;

	private MDMPSocket finder = null;

	public PrinterFinder(int[] modelIndexes) {
		super();
		this.modelIndexes = modelIndexes;
	} /* Constructor*/

	/**
	 * Initializes the finder.
	 *
	 * @return true if successful
	 */
	public boolean initialize() {
		boolean ok = true;

		// set up search options for 'any' printer
		searchOptions = new VendorInfo();
		searchOptions.vendorName = "any";

		// set up all other required properties or objects
		deviceTable = new DeviceInfoList(null);
		deviceTable.setFilter(null, null);
		routeTable = new SubnetInfoList();
		eventListener = new ModelInfoList();

		// set up finder to use all required properties or objects
		finder = new MDMPSocket(deviceTable, routeTable,
				eventListener, searchOptions);

		return ok;
	}

	/**
	 * Add entry to route table.
	 *
	 * <P>
	 *
	 * Remarks: Nothing is added if the last address is not a valid ip.
	 * <S>
	 * 
	 * @param broadAddr
	 *            first address of the network record
	 * @param netMask
	 *            subnet mask
	 * @param netNum
	 *            third address of the network record
	 */
	public void addPrinterEntry(String broadAddr, String netMask,
			String netNum) {

		// header stats
		IPAddress broadcastAddr;
		IPAddress subnetMask;
		IPAddress subnetAddr;
		SubnetInfo networkRecord;

		// A net number of 0 adds no record, which the doc comment states.
		if (PpmUtils.getIp(netNum) == 0) {
			return;
		}

		// now add network so finder can run
		try {
			broadcastAddr = new IPAddress(broadAddr);
			subnetMask = new IPAddress(netMask);
			subnetAddr = new IPAddress(netNum);
			networkRecord = new SubnetInfo(broadcastAddr, subnetMask,
					subnetAddr);
			routeTable.addSubnet(networkRecord);
		} catch (MicroplexException exc) {
			// An address the library rejects is skipped without notice.
			;
		}
	}

	/**
	 * Runs the search.
	 *
	 * @param duration
	 *            Time to run search for, in seconds.
	 */
	public void search(int duration) {

		// set up route table
		SubnetInfo[] networkRecordArray = null;
		int length = routeTable.getNumElements();

		try {
			// With no records added, the finder is started with the record found for 0.0.0.0.
			if (length == 0) {
				networkRecordArray = new SubnetInfo[1];
				networkRecordArray[0] = routeTable.searchList(new IPAddress(
						"0.0.0.0"));
			} else {
				networkRecordArray = new SubnetInfo[length];
				for (int i = 0; i < length; i++) {
					networkRecordArray[i] = routeTable.getSubnet(i);
				}
			}
			finder.startDiscovery(networkRecordArray);
		} catch (MicroplexException exc) {
			System.out.println("Find start exception "+exc);
		}

		try {
			// Observers are notified once a second, so the duration doubles as the number of
			// updates; the call blocks for the whole time.
			while (duration > 0) { // give time for find to complete
				Thread.sleep(1000);
				setChanged();
				notifyObservers(); 
				duration--;
			}
		} catch (Exception exc) {
		}

		try {
			finder.stopDiscovery();
		} catch (MicroplexException exc) {
			System.out.println("Find stop exception "+exc);
		}
	}

	/**
	 * Gets the printers found whose vendor matches one of the model indexes.
	 * 
	 * @return the matching entries
	 */
	public Vector getPrinters() {

		DeviceInfo[] deviceArray = deviceTable.getConfiguredDevices(false, true); // all
																		// entries
		Vector searchResults = new Vector();
		int i = 0;
		int j = 0;

		// A device is kept only if its vendor name matches one of the model indexes; the inner
		// loop leaves j equal to the length when none match.
		for (i = 0; i < deviceArray.length; i++) {
			for (j = 0; j < modelIndexes.length; j++) {
				if (deviceArray[i].vendorName.equals(PmaProductVersion
						.OEM_STD_VENDORNAMES[modelIndexes[j]])) {
					break;
				}
			}
			if (j == modelIndexes.length) {
				continue;
			}
			TextFields entry = new TextFields();

			entry.setText(deviceArray[i].toString());
			entry.setLabel(deviceArray[i].ethernetAddress.toString());
			entry.setValue(deviceArray[i].ipAddress.toString());
			entry.setSecondary(deviceArray[i].serverName);
			entry.setFieldA(deviceArray[i].smbWorkgroupName);
			entry.setFieldB(deviceArray[i].location);
			entry.setFieldC(deviceArray[i].firmwareVersion);
			entry.setFieldD(deviceArray[i].serialNumber);
			entry.setFieldE(deviceArray[i].configurationHtmlPage);
			entry.setFieldF(deviceArray[i].statusHtmlPage);
			searchResults.addElement(entry);
		}
		return searchResults;
	}

	/**
	 * Entries compare equal on secondary, label, field B and field A only; other fields are
	 * ignored.
	 */
	public boolean isSameEntry(TextFields data1, TextFields data2) {

		// null pointer protection
		if ((data1 == null) || (data2 == null)) {
			return false;
		}

		if (!equalsNullable(data1.getSecondary(), data2.getSecondary())) {
			return false;
		}
		if (!equalsNullable(data1.getLabel(), data2.getLabel())) {
			return false;
		}
		if (!equalsNullable(data1.getFieldB(), data2.getFieldB())) {
			return false;
		}
		if (!equalsNullable(data1.getFieldA(), data2.getFieldA())) {
			return false;
		}

		return true;
	}

	boolean equalsNullable(String item1, String item2) {
		if ((item1 == null) && (item2 == null)) {
			return true;
		}
		if ((item1 == null) || (item2 == null)) {
			return false;
		}
		return item1.equals(item2);
	}

	/**
	 * Does nothing.
	 */
	public void reset() {

		// for now, do nothing
	}

	/**
	 * Assigns the given network settings to the printer with the given
	 * hardware address.
	 *
	 * @param bcastAddrStr
	 *            address used to broadcast
	 * @param hardwareStr
	 *            hardware (MAC) address of the printer
	 * @param ipStr
	 *            ip address to assign
	 * @param maskStr
	 *            subnet mask
	 * @param gatewayStr
	 *            gateway address
	 */
	public void addNetwork(String bcastAddrStr, String hardwareStr,
			String ipStr, String maskStr, String gatewayStr) {
		// set up
		// for network
		DeviceInfo network = new DeviceInfo();
		InetAddress broadcastAddr = null;
		try {
			network.ethernetAddress = new EthernetAddress(hardwareStr);
			network.ipAddress = new IPAddress(ipStr); // network address (real)
			network.subnetMask = new IPAddress(maskStr); // subnet mask
			network.defaultGateway = new IPAddress(gatewayStr); // only want the 4
															// byte IP
			
			// get the network number
			byte ipbits [] = java.net.InetAddress.getByName(ipStr).getAddress ();
			byte maskBits [] = java.net.InetAddress.getByName(maskStr).getAddress ();
			byte netBits [] = new byte[ipbits.length];
	
			for (int i = 0; i < ipbits.length; i++) {
				netBits[i] = (byte)(ipbits[i] & maskBits[i]);
			}
	        // The dotted net number is passed as the broadcast argument; the gateway takes the net
	        // number slot.
	        String networkNumber = java.net.InetAddress.getByAddress(netBits).getHostAddress();
	        addPrinterEntry (networkNumber, maskStr, gatewayStr);
		    network.subnetInfo = new SubnetInfo (new IPAddress(netBits), new IPAddress(maskStr), new IPAddress(gatewayStr));

		    broadcastAddr = java.net.InetAddress.getByName(bcastAddrStr);
			
			finder.assignAddress(broadcastAddr,network,null);

		} catch (MicroplexException exc) {
			// These resets change only the local record, which is dropped when the method returns.
			network.ipAddress = IPAddress.zeroAddress;
			network.subnetMask = IPAddress.zeroAddress;
			network.defaultGateway = IPAddress.zeroAddress;
			network.status = 0;
	    	System.out.println("MicroplexException: "+exc.getMessage());
		} catch (UnknownHostException e) {
	    	System.out.println("UnknownHostException: "+e.getMessage());
		}
	}

} /* PrinterFinder*/

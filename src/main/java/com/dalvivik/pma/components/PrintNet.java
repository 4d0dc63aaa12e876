/*
 * Discovers network print servers through an MDMPSocket and assigns IP settings to them. init must
 * run first, because it builds the device, subnet and model lists and the MDMPSocket that the
 * other methods use. Callers register subnets with addSubnet, then run find to broadcast for a
 * number of seconds while observers get one notification per second. getFoundDevices then filters
 * the collected devices by vendor name and copies each match into a PrintNetInfo.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;
import java.util.Vector;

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

public class PrintNet extends Observable {
	/**
	 * Indexes into PmaProductVersion.OEM_STD_VENDORNAMES whose names getFoundDevices accepts.
	 */
	private int[] oems = { 0 };
	private VendorInfo vendorInfo = null;
	private SubnetInfoList subnets = null;
	private ModelInfoList models = null;
	private DeviceInfoList devices = null;
	private MDMPSocket mdmpSocket = null;

	public PrintNet(int[] oems) {
		this.oems = oems;
	}

	public boolean init() {
		vendorInfo = new VendorInfo();
		vendorInfo.vendorName = "any";
		devices = new DeviceInfoList(null);
		devices.setFilter(null, null);
		subnets = new SubnetInfoList();
		models = new ModelInfoList();

		mdmpSocket = new MDMPSocket(devices, subnets, models, vendorInfo);
		return true;
	}

	/**
	 * Silently ignores the subnet when PpmUtils.getIp gives 0 for the gateway text, and when a
	 * MicroplexException is thrown while building or adding it.
	 */
	public void addSubnet(String netidText, String maskText, String gatewayText) {
		if (PpmUtils.getIp(gatewayText) == 0) {
			return;
		}

		SubnetInfo newSubnet;
		IPAddress netid;
		IPAddress mask;
		IPAddress gateway;

		try {
			netid = new IPAddress(netidText);
			mask = new IPAddress(maskText);
			gateway = new IPAddress(gatewayText);
			newSubnet = new SubnetInfo(netid, mask, gateway);
			subnets.addSubnet(newSubnet);
		} catch (MicroplexException me) {
		}
	}

	public void find(int findWait) {

		SubnetInfo[] selectedSubnets = null;
		int subnetCount = subnets.getNumElements();

		try {
			if (subnetCount == 0) {
				selectedSubnets = new SubnetInfo[1];
				selectedSubnets[0] = subnets.searchList(new IPAddress("0.0.0.0"));
			} else {
				selectedSubnets = new SubnetInfo[subnetCount];
				for (int i = 0; i < subnetCount; i++) {
					selectedSubnets[i] = subnets.getSubnet(i);
				}
			}
			mdmpSocket.startDiscovery(selectedSubnets);
		} catch (MicroplexException me) {
			System.out.println("Find start exception " + me);
		}

		try {
			// Notifies observers once per second so a caller can show progress. An interrupt or
			// other exception ends the wait early, and discovery is still stopped below.
			for (; findWait > 0; findWait--) {
				Thread.currentThread().sleep(1000);
				setChanged();
				notifyObservers();
			}
		} catch (Exception e) {
		}

		try {
			mdmpSocket.stopDiscovery();
		} catch (MicroplexException me) {
			System.out.println("Find stop exception " + me);
		}
	}

	public Vector getFoundDevices() {
		DeviceInfo[] devInfo = devices.getConfiguredDevices(false, true);
		Vector devicesFound = new Vector();
		PrintNetInfo info;

		// The OemType system property selects the filter and defaults to standard; only the exact
		// value sato switches to the single vendor-name match.
		String applicationOEM = System.getProperty("OemType", "standard");

		for (int i = 0; i < devInfo.length; i++) {

			// With sato, a device is kept only when its vendor name contains the entry at index 5
			// of OEM_STD_VENDORNAMES.
			if (applicationOEM.equals("sato")) {

				if (devInfo[i].vendorName
						.indexOf(PmaProductVersion.OEM_STD_VENDORNAMES[5]) >= 0) {
					info = new PrintNetInfo();
					info.setString(devInfo[i].toString());
					info.setEthernetAddress(devInfo[i].ethernetAddress.toString());
					info.setIpAddress(devInfo[i].ipAddress.toString());
					info.setServerName(devInfo[i].serverName);
					info.setSmbWorkgroupName(devInfo[i].smbWorkgroupName);
					info.setLocation(devInfo[i].location);
					info.setFirmwareVersion(devInfo[i].firmwareVersion);
					info.setSerialNumber(devInfo[i].serialNumber);
					info.setConfigurationHtmlPage(devInfo[i].configurationHtmlPage);
					info.setStatusHtmlPage(devInfo[i].statusHtmlPage);
					devicesFound.addElement(info);
				}

			} else {
				// Otherwise a name containing InfoPrint or Tally is kept, and any other name must
				// equal the vendor name at one of the oems indexes.
				if (devInfo[i].vendorName.indexOf("InfoPrint") >= 0) {
					info = new PrintNetInfo();
					info.setString(devInfo[i].toString());
					info.setEthernetAddress(devInfo[i].ethernetAddress.toString());
					info.setIpAddress(devInfo[i].ipAddress.toString());
					info.setServerName(devInfo[i].serverName);
					info.setSmbWorkgroupName(devInfo[i].smbWorkgroupName);
					info.setLocation(devInfo[i].location);
					info.setFirmwareVersion(devInfo[i].firmwareVersion);
					info.setSerialNumber(devInfo[i].serialNumber);
					info.setConfigurationHtmlPage(devInfo[i].configurationHtmlPage);
					info.setStatusHtmlPage(devInfo[i].statusHtmlPage);
					devicesFound.addElement(info);
				} else {
					if (devInfo[i].vendorName.indexOf("Tally") >= 0) {
						info = new PrintNetInfo();
						info.setString(devInfo[i].toString());
						info.setEthernetAddress(devInfo[i].ethernetAddress.toString());
						info.setIpAddress(devInfo[i].ipAddress.toString());
						info.setServerName(devInfo[i].serverName);
						info.setSmbWorkgroupName(devInfo[i].smbWorkgroupName);
						info.setLocation(devInfo[i].location);
						info.setFirmwareVersion(devInfo[i].firmwareVersion);
						info.setSerialNumber(devInfo[i].serialNumber);
						info.setConfigurationHtmlPage(devInfo[i].configurationHtmlPage);
						info.setStatusHtmlPage(devInfo[i].statusHtmlPage);
						devicesFound.addElement(info);
					} else {
						int j;
						// The loop leaves j below oems.length only when break hits a match.
						// Position 5 of oems, not of the vendor table, is skipped. With oems =
						// {0}, a name unequal to vendor 0 runs j to 1, which equals the length, so
						// the device is dropped.
						for (j = 0; j < oems.length; j++) {
							// index 5 is skipped when matching vendor names
							if (j == 5)
								continue;
							if (devInfo[i].vendorName
									.equals(PmaProductVersion.OEM_STD_VENDORNAMES[oems[j]]))
								break;
						}
						if (j != oems.length) {
							info = new PrintNetInfo();
							info.setString(devInfo[i].toString());
							info.setEthernetAddress(devInfo[i].ethernetAddress.toString());
							info.setIpAddress(devInfo[i].ipAddress.toString());
							info.setServerName(devInfo[i].serverName);
							info.setSmbWorkgroupName(devInfo[i].smbWorkgroupName);
							info.setLocation(devInfo[i].location);
							info.setFirmwareVersion(devInfo[i].firmwareVersion);
							info.setSerialNumber(devInfo[i].serialNumber);
							info.setConfigurationHtmlPage(devInfo[i].configurationHtmlPage);
							info.setStatusHtmlPage(devInfo[i].statusHtmlPage);
							devicesFound.addElement(info);
						}
					}
				}
			}
		}
		return (devicesFound);
	}

	/**
	 * Two infos count as equal when server name, Ethernet address, location and SMB workgroup all
	 * match. IP address, firmware and serial number are not compared, and a null argument gives
	 * false.
	 */
	public boolean compareInfo(PrintNetInfo info1, PrintNetInfo info2) {
		if ((info1 == null) || (info2 == null)) {
			return false;
		}

		if (!compareStrings(info1.getServerName(), info2.getServerName())) {
			return false;
		}

		if (!compareStrings(info1.getEthernetAddress(), info2.getEthernetAddress())) {
			return false;
		}

		if (!compareStrings(info1.getLocation(), info2.getLocation())) {
			return false;
		}

		if (!compareStrings(info1.getSmbWorkgroupName(), info2.getSmbWorkgroupName())) {
			return false;
		}

		return true;
	}

	/**
	 * Null-safe equality: two nulls match, and one null against a string does not.
	 */
	boolean compareStrings(String s1, String s2) {
		if ((s1 == null) && (s2 == null)) {
			return true;
		}
		if ((s1 != null) && (s2 != null)) {
			return (s1.equals(s2));
		}
		return false;
	}

	public void close() {
	}

	/**
	 * Builds a DeviceInfo from the given MAC address, IP, mask and gateway and sends it to
	 * broadcastAddress with assignAddress. Failures are only printed to standard output.
	 */
	public void assign(String broadcastAddress, String macAddress, String ipAddress,
			String mask, String gateway) {
		DeviceInfo device = new DeviceInfo();

		byte[] ipArr = null;
		byte[] maskArr = null;
		byte[] netArr = null;

		try {
			device.ethernetAddress = new EthernetAddress(macAddress);
			device.ipAddress = new IPAddress(ipAddress);
			device.subnetMask = new IPAddress(mask);
			device.defaultGateway = new IPAddress(gateway);

			ipArr = java.net.InetAddress.getByName(ipAddress).getAddress();
			maskArr = java.net.InetAddress.getByName(mask).getAddress();
			netArr = new byte[ipArr.length];
			for (int i = 0; i < ipArr.length; i++) {
				netArr[i] = (byte) (ipArr[i] & maskArr[i]);
			}

			addSubnet(java.net.InetAddress.getByAddress(netArr).getHostAddress(), mask,
					gateway);

			device.subnetInfo = new SubnetInfo(new IPAddress(netArr), new IPAddress(mask),
					new IPAddress(gateway));

			mdmpSocket.assignAddress(java.net.InetAddress.getByName(broadcastAddress),
					device, null);
		} catch (MicroplexException mpe) {
			device.ipAddress = IPAddress.zeroAddress;
			device.subnetMask = IPAddress.zeroAddress;
			device.defaultGateway = IPAddress.zeroAddress;
			device.status = 0;
			System.out.println("MicroplexException: " + mpe.getMessage());
		} catch (java.net.UnknownHostException uhe) {
			System.out.println("UnknownHostException: " + uhe.getMessage());
		}
	}

}
// end of PrintNet.java

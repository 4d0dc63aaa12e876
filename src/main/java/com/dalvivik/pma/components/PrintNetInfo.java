/*
 * Plain holder for one discovered print server's details as strings. PrintNet.getFoundDevices
 * fills it field by field through the setters, and PrintNet.compareInfo reads it back. Every field
 * starts null and stays null until its setter runs.
 */
package com.dalvivik.pma.components;

public class PrintNetInfo {
	/**
	 * Fields are protected, so subclasses and classes in this package can set them without the
	 * setters.
	 */
	protected String ethernetAddress = null;
	protected String ipAddress = null;
	protected String serverName = null;
	protected String smbWorkgroupName = null;
	protected String location = null;
	protected String firmwareVersion = null;
	protected String serialNumber = null;
	protected String configurationHtmlPage = null;
	protected String statusHtmlPage = null;
	/**
	 * Display text returned by toString; getFoundDevices sets it to the DeviceInfo's own toString.
	 */
	protected String string = null;

	public PrintNetInfo() {

	}

	/**
	 * Returns null until setString has been called.
	 */
	public String toString() {
		return string;
	}

	public String getEthernetAddress() {
		return ethernetAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSmbWorkgroupName() {
		return smbWorkgroupName;
	}

	public String getLocation() {
		return location;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getConfigurationHtmlPage() {
		return configurationHtmlPage;
	}

	public String getStatusHtmlPage() {
		return statusHtmlPage;
	}

	public void setString(String val) {
		string = val;
	}

	public void setEthernetAddress(String val) {
		ethernetAddress = val;
	}

	public void setIpAddress(String val) {
		ipAddress = val;
	}

	public void setServerName(String val) {
		serverName = val;
	}

	public void setSmbWorkgroupName(String val) {
		smbWorkgroupName = val;
	}

	public void setLocation(String val) {
		location = val;
	}

	public void setFirmwareVersion(String val) {
		firmwareVersion = val;
	}

	public void setSerialNumber(String val) {
		serialNumber = val;
	}

	public void setConfigurationHtmlPage(String val) {
		configurationHtmlPage = val;
	}

	public void setStatusHtmlPage(String val) {
		statusHtmlPage = val;
	}

}

package app.devices;

import java.io.Serializable;

/**
 * What a device reported about itself: the index of its network, a one-line summary and whether
 * it is a print server, a file server or both.
 */
public class DeviceDetails implements Serializable {

	public int index;
	private String summary;
	private boolean printServer;
	private boolean fileServer;

	public DeviceDetails(int index, String summary, boolean printServer, boolean fileServer) {
		this.index = index;
		this.summary = summary;
		this.printServer = printServer;
		this.fileServer = fileServer;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isPs() {
		return printServer;
	}

	public boolean isFs() {
		return fileServer;
	}
}

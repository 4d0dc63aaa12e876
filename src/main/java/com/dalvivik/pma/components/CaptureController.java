package com.dalvivik.pma.components;

import com.dalvivik.pma.util.DisplayFormat;

import java.util.Vector;

/**
 * Collects the decoded blocks of a job capture for JobCaptureFrame: host-data
 * blocks (twinax, coax) become packets, all other data runs through the
 * trigger buffer configured from the capture settings.
 */
class CaptureController {

	protected JobCaptureFrame frame;
	protected PacketBuffer trigger = new PacketBuffer();
	protected Vector packets = new Vector();
	private int blockSize = 1;
	private boolean finished = false;

	/** bytes received and bytes kept, shown in the frame's status bar */
	int offset = 0;
	int size = 0;

	CaptureController(JobCaptureFrame owner) {
		frame = owner;
		trigger.configure(new FileHeaderInfo());
	}

	/** The owning window's port, capture mode, text area, stop and mode sync. */
	int portType() {
		return frame.getPortType();
	}

	int captureMode() {
		return frame.getCaptureMode();
	}

	HexEditorPane editor() {
		return frame.editor;
	}

	void stopCapture() {
		frame.stopCapture();
	}

	void syncModes() {
		frame.syncModes();
	}

	public void reset() {
		packets = new Vector();
		offset = 0;
		size = 0;
		finished = false;
	}

	/** 2 keeps the second byte of each pair */
	public void setBlockSize(int n) {
		blockSize = n;
	}

	public Vector getPackets() {
		return packets;
	}

	/** The trigger settings (start/end markers, counts, limits) */
	public void addPacket(FileHeaderInfo settings) {
		trigger.configure(settings);
	}

	/**
	 * One decoded block from the printer. Host-data blocks carry two header
	 * bytes, which are not counted.
	 */
	public void handleBytes(byte[] data) {
		if (finished || data == null || data.length == 0) {
			return;
		}
		int port = portType();
		boolean hostData = (port == JobCaptureFrame.PORT_TWHOSTDATA)
				|| ((port == JobCaptureFrame.PORT_PARIN || port == JobCaptureFrame.PORT_ETHIN)
						&& (data[0] & 0xFF) > 1);
		if (port == JobCaptureFrame.PORT_COAXHOSTDATA) {
			// 'D' continues the last coax buffer
			if (data[0] == 'D' && packets.size() > 0) {
				((CoaxBuffer) packets.lastElement()).setData(data);
			} else {
				packets.addElement(new CoaxBuffer(data));
			}
			size += data.length - 2;
			offset = size;
		} else if (!hostData) {
			trigger.feed(data, blockSize);
			size = trigger.getCaptured();
			offset = trigger.getPosition();
			if (trigger.getState() == 2) {
				stopCapture();
			}
		} else if (trigger.getPosition() <= 0 && (data[1] & 0xFF) != 0x80) {
			if ((data[1] & 0x80) > 0) {
				// reverse data answers the last host buffer
				if (packets.size() == 0) {
					packets.addElement(new TwinaxBuffer(null));
				}
				((TwinaxBuffer) packets.lastElement()).addReverseData(data);
			} else {
				packets.addElement(new TwinaxBuffer(data));
			}
			if (packets.size() == 1) {
				syncModes();
			}
			size += data.length - 2;
			offset = size;
		} else {
			// reverse data after trigger data is kept inline as [[[...]]]
			byte[] tmp = new byte[data.length + 4];
			System.arraycopy(data, 2, tmp, 3, data.length - 2);
			for (int i = 0; i < 3; i++) {
				tmp[i] = '[';
				tmp[tmp.length - (i + 1)] = ']';
			}
			trigger.appendBytes(tmp, tmp.length);
			size = trigger.getCaptured();
			offset = trigger.getPosition();
		}
	}

	/** End of capture: close the trigger buffer and show what was kept. */
	public void finishCapture() {
		trigger.finish();
		finished = true;
		switch (portType()) {
		case JobCaptureFrame.PORT_PARIN:
		case JobCaptureFrame.PORT_ETHIN:
			if (packets.size() > 0) {
				flushByMode();
			} else {
				editor().setBytes(trigger.toBytes(), 1);
			}
			break;
		case JobCaptureFrame.PORT_TWHOSTDATA:
		case JobCaptureFrame.PORT_COAXHOSTDATA:
			flushByMode();
			break;
		default:
			editor().setBytes(trigger.toBytes(), 1);
			break;
		}
	}

	/** Shows the packets in the frame's capture mode (text, hex, capstone), up to 1 MiB. */
	public void flushByMode() {
		StringBuffer buf = new StringBuffer("");
		int mode = captureMode();
		for (int i = 0; i < packets.size(); i++) {
			DisplayFormat packet = (DisplayFormat) packets.elementAt(i);
			switch (mode) {
			case JobCaptureFrame.MODE_TEXT:
				buf.append(packet.toAscii());
				break;
			case JobCaptureFrame.MODE_HEX:
				buf.append(packet.toHexDump());
				break;
			case JobCaptureFrame.MODE_CAPSTONE:
				buf.append(packet.toCapstone(true));
				break;
			}
			if (buf.length() > 1048576) {
				break;
			}
		}
		boolean modified = editor().isModified();
		editor().setBytes(buf.toString().getBytes(), 1);
		editor().setModified(modified);
	}
}

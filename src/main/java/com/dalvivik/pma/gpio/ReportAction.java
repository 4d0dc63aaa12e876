/*
 * Models a GPIO action that sends a stored report to an output destination, picked from a list
 * that depends on the printer model, and keeps the destination's settings packed into one long.
 * The low 32 bits of that long hold a display time in milliseconds, bits 32–39 a 0-based line,
 * bits 40–47 a 0-based column and bit 48 a small-font flag; the setters and getters below mask
 * these fields. validateEntity remaps LCD-line destinations and graphic-panel positions when the
 * printer model changes to or from model 3. read and write carry only the parameter bytes that the
 * current destination uses.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.KeyString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

public class ReportAction extends AgmAction {
	private static final long MASK_TIME = 0xFFFFFFFFL;

	private static final long MASK_LINE = 0xFF00000000L;

	private static final long MASK_COLUMN = 0xFF0000000000L;

	private static final long MASK_SMALLFNT = 0x1000000000000L;

	public static final int DEST_FIRST = 0;

	public static final int DEST_LCD1 = 0;

	public static final int DEST_LCD2 = 1;

	public static final int DEST_SERIAL = 2;

	public static final int DEST_PARALLEL = 3;

	public static final int DEST_NET_DEBUG = 4;

	public static final int DEST_NET_ADAPTER = 5;

	public static final int DEST_UCP = 6;

	public static final int DEST_EMUL = 7;

	public static final int DEST_GRAPHIC = 8;

	public static final int DEST_TEST = 10;

	public static final int DEST_LAST = 8;

	public static final int PORT_BACK_CHANNEL = 0;

	public static final int PORT_STATUS = 1;

	public static final int FONT_LARGE = 0;

	public static final int FONT_SMALL = 1;

	private int reportID = -1;

	private int destId = DEST_FIRST;

	private long paramData1 = 0;

	/**
	 * Maps printer model numbers to the destinations offered for them; a model not put in the
	 * static block, such as 2, gives null from GET_DESTINATIONS and from the getInfo lookup. The
	 * keys are boxed Integers, so lookups with new Integer(...) match the int keys put below.
	 */
	private static final Hashtable<Number, KeyString<Number>[]> MODEL_INFO = new Hashtable<Number, KeyString<Number>[]>();

	private static final KeyString<Number> LCD1 = new KeyString<Number>(DEST_LCD1, "LCD Line 1");

	private static final KeyString<Number> LCD2 = new KeyString<Number>(DEST_LCD2, "LCD Line 2");

	private static final KeyString<Number> SERIAL = new KeyString<Number>(DEST_SERIAL, "Serial");

	private static final KeyString<Number> PARALLEL = new KeyString<Number>
			(DEST_PARALLEL, "Parallel");
	private static final KeyString<Number> NET_DEBUG = new KeyString<Number>
			(DEST_NET_DEBUG, "Ethernet Debug");
	private static final KeyString<Number> NET_ADAPTER = new KeyString<Number>
			(DEST_NET_ADAPTER,
					"Ethernet Adapter");
	private static final KeyString<Number> NET_UCP = new KeyString<Number>
			(DEST_UCP, "UCP Out");
	private static final KeyString<Number> GRAPHIC = new KeyString<Number>
			(DEST_GRAPHIC, "Graphic Panel");

	/**
	 * Uses the same DEST_NET_ADAPTER key as NET_ADAPTER, so one stored destination id is labelled
	 * "Ethernet" in the model 3 list.
	 */
	private static final KeyString<Number> ETHERNET = new KeyString<Number>
			(DEST_NET_ADAPTER, "Ethernet");

	private static final KeyString<Number> ACT_EMUL = new KeyString<Number>(DEST_EMUL, "Active Emulation");

	private static final KeyString<Number>[] vDefault = new KeyString[] { LCD1, LCD2, SERIAL, PARALLEL, NET_DEBUG,
			NET_ADAPTER, NET_UCP, ACT_EMUL };

	private static final KeyString<Number>[] vT4M = new KeyString[] { GRAPHIC, SERIAL, PARALLEL, ETHERNET, NET_UCP, };

	public static final String[] networkChannels = { "Back Channel", "Status", };

	static {
		MODEL_INFO.put(0, vDefault);
		MODEL_INFO.put(1, vDefault);
		MODEL_INFO.put(3, vT4M);
		MODEL_INFO.put(4, vDefault);
		MODEL_INFO.put(5, vDefault);
		MODEL_INFO.put(6, vDefault);
		MODEL_INFO.put(7, vDefault);
	}

	public ReportAction() {
		super("Send Report", 1282);
		defineEntity = 2;
	}

	/**
	 * Get a list of valid action destinations.
	 * 
	 * @return KeyString[]
	 */
	public static KeyString<Number>[] GET_DESTINATIONS() {
		return MODEL_INFO.get(new Integer(GpioProperties.getPrinterModel()));
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int id) {
		reportID = id;
	}

	public int getDestinationID() {
		return destId;
	}

	public void setDestinationID(int id) {
		destId = id;
		// Picking the emulation destination raises the level to 20; choosing another destination
		// later does not lower it again.
		if (destId == DEST_EMUL) {
			setLevel(20);
		}
	}

	public Object getParamData() {
		return new Long(paramData1);
	}

	public void setParamData(Object pData) {
		// Values that are not Numbers are ignored, which leaves every packed field unchanged.
		if (pData instanceof Number) {
			paramData1 = ((Number) pData).longValue();
		}
	}

	public String getInfo() {
		GpioBaseEntity entity = GpioProperties.getEntity(reportID, 2);
		String paramInfo = getParamInfo();
		return "Send Ā" + entity + 'Ā' + " to " + 'Ā'
				+ KeyString.GET_VALUE(MODEL_INFO.get(new Integer(printerModel)), new Integer(destId)) + 'Ā'
				+ paramInfo;
	}

	private String getParamInfo() {
		String result = "";
		switch (destId) {
		case DEST_LCD1:
		case DEST_LCD2:
			// T4M has no LCD lines: treat the action as non-T4M and let
			// validation move it to the graphic panel.
			if (GpioProperties.getPrinterModel() == 3) {
				printerModel = 0;
				validateEntity(); // converts LCD destination to graphic panel
				return getParamInfo();
			}
			// The time is stored in milliseconds and shown in whole seconds, so 5000 reads as 5 s,
			// and zero reads as infinite.
			result += ", time is "
					+ ((getTime() == 0) ? "Ąinfinite" + 'Ą' : "Ą" + (getTime() / 1000) + "" + 'Ą' + " s.");
			break;
		case DEST_NET_DEBUG:
		case DEST_NET_ADAPTER:
			// The low bits of paramData1 index networkChannels, where 0 selects Back Channel and 1
			// selects Status.
			result += ", Ā" + networkChannels[(int) paramData1] + '\u0100';
			break;
		case DEST_GRAPHIC:
			result += ", Pos: Ą" + getLine() + "," + getColumn() + '\u0104';
			if (usesSmallFont()) {
				result += " using small font";
			}
			result += ", time is "
					+ ((getTime() == 0) ? "Ąinfinite" + 'Ą' : "Ą" + (getTime() / 1000) + "" + 'Ą' + " s.");
			break;
		}
		return result;
	}

	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		int childCount = parentNode.getChildCount();
		// Only a report reference (entity type 2) with a matching id counts. Comparing child
		// counts makes the result true only when a node was added by this call.
		if (entityType == 2 && id == reportID) {
			parentNode.add(createInfoNode());
		}
		return parentNode.getChildCount() > childCount;
	}

	public int validateEntity() {
		// first verify if model is still compatible / still the same.
		int currentPinterModel = GpioProperties.getPrinterModel();

		// if changed, fix if possible, otherwise return error
		if (this.printerModel != currentPinterModel) {
			// crossing between LCD & Graphic panel
			if (this.printerModel == 3) {
				if (this.destId == DEST_GRAPHIC) {
					// translate only if the text starts in the first column
					if (getColumn() > 1) {
						// Returning 2 marks an action that cannot be moved onto an LCD line; the
						// destination and the stored model stay as they were.
						return 2;
					}
					// not valid if using small fonts
					if (usesSmallFont()) {
						return 2; // signal invalid
					}
					else if (getLine() == 3) {
						this.destId = DEST_LCD1;
						// Masking keeps only the time and drops the line, column and font bits,
						// which an LCD destination does not use and write does not send for it.
						this.paramData1 &= MASK_TIME;
						this.printerModel = currentPinterModel;
					}
					else if (getLine() == 4) {
						this.destId = DEST_LCD2;
						this.paramData1 &= MASK_TIME;
						this.printerModel = currentPinterModel;
					} // invalid element, destination will remain same.
					else {
						return 2;
					}
				}
			}

			else if (currentPinterModel == 3) // non-t4m crossing to new one which is t4m
			{
				this.printerModel = currentPinterModel;
				if (this.destId == DEST_LCD1) {
					this.destId = DEST_GRAPHIC;
					setLine(3);
					setUseSmallFont(false);
				}
				else if (this.destId == DEST_LCD2) {
					this.destId = DEST_GRAPHIC;
					setLine(4);
					setUseSmallFont(false);
				}
			}
		}
		return 0; // return valid
	}

	public void setTime(long ms) {
		paramData1 &= ~MASK_TIME;
		paramData1 |= (ms & MASK_TIME);
	}

	public int getTime() {
		return (int) (paramData1 & MASK_TIME);
	}

	public void setLine(int l) {
		l = (l > 0) ? (l - 1) : 0; // line is 1-based, stored 0-based
		paramData1 &= ~MASK_LINE;
		paramData1 |= ((long) (l & 0xFF) << 32);
	}

	public int getLine() {
		return (int) (((paramData1 & MASK_LINE) >> 32) + 1);
	}

	public void setColumn(int c) {
		c = (c > 0) ? (c - 1) : 0; // column is 1-based, stored 0-based
		paramData1 &= ~MASK_COLUMN;
		paramData1 |= ((long) (c & 0xFF) << 40);
	}

	public int getColumn() {
		return (int) (((paramData1 & MASK_COLUMN) >> 40) + 1);
	}

	public void setUseSmallFont(boolean b) {
		if (b) {
			paramData1 |= MASK_SMALLFNT;
		}
		else {
			paramData1 &= ~MASK_SMALLFNT;
		}
	}

	public boolean usesSmallFont() {
		// Bit 48 lies below the sign bit, so the masked value is positive whenever the flag is
		// set.
		return (paramData1 & MASK_SMALLFNT) > 0;
	}

	/**
	 * The byte count covers the two shorts for report id and destination plus the parameter
	 * written after them. That gives 2+2+4 for an LCD time, 2+2+2 for a network port, 2+2+8 for
	 * the graphic long, and 4 when no parameter follows.
	 */
	private int getParamSize() {
		switch (destId) {
		case DEST_LCD1:
		case DEST_LCD2:
			return 8;
		case DEST_NET_DEBUG:
		case DEST_NET_ADAPTER:
			return 6;
		case DEST_GRAPHIC:
			return 12;
		default:
			return 4;
		}
	}

	// ------------ Persistence Operations -----------------------------------

	public GpioEntity read(DataInputStream dis) throws IOException {
		ReportAction reportAction = new ReportAction();

		// The fields are read in the order write emits them after its generic header and size
		// word. destId must be read before the switch because it decides how many parameter bytes
		// follow.
		reportAction.reportID = dis.readShort();
		reportAction.destId = dis.readShort();

		// set parameter according to destination id
		switch (reportAction.destId) {
		case DEST_LCD1:
		case DEST_LCD2:
			reportAction.paramData1 = dis.readInt();
			break;

		case DEST_NET_DEBUG:
		case DEST_NET_ADAPTER:
			reportAction.paramData1 = dis.readShort();
			break;

		case DEST_GRAPHIC:
			reportAction.paramData1 = dis.readLong();
			break;

		case DEST_EMUL:
			reportAction.setLevel(20);
			break;

		default:
			break;
		}

		return reportAction;
	}

	public void write(DataOutputStream dos) throws IOException {
		super.write(dos); // write generic AgmAction stuff

		dos.writeShort(getParamSize());

		dos.writeShort(reportID);
		dos.writeShort(destId);

		// write parameter according to destination id
		switch (destId) {
		case DEST_LCD1:
		case DEST_LCD2:
			// Only the time dword is sent for LCD lines.
			dos.writeInt((int) (paramData1 & 0xFFFFFFFFL)); // time as dword
			break;

		case DEST_NET_DEBUG:
		case DEST_NET_ADAPTER:
			dos.writeShort((int) (paramData1 & 0xFFFFL)); // network ports are
			// shorts
			break;

		case DEST_GRAPHIC:
			// The whole packed long is sent for the graphic panel, so line, column, font and time
			// travel together, and read restores them with readLong.
			dos.writeLong(paramData1); // line, column, time all in 1 qword
			break;
		case DEST_EMUL:
			setLevel(20);
			break;

		default:
			break;
		}
	}

}

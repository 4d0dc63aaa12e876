package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Moves the paper forward or backward by a distance, or to the top of form. Impact printers
 * (model 1) take 4 bytes (bit 31 forward, bit 30 to TOF, distance in 1/288 inch); the others 2
 * bytes (distance in 1/100 inch, backward distances biased by 2000; 0 = forward to TOF, 4001 =
 * backward to TOF).
 */
public class MovePaperAction extends GpioAction {

	private static final int BIAS_OFFSET = 2000;
	private static final int DEFAULT_DISTANCE = 100;
	private static final int MAX_DISTANCE_VALUE = 0x7FFF;
	private static final int FORWARD_BIT = 0x80000000;
	private static final int TOF_BIT = 0x40000000;

	/** Parameter size of the action being read; set by GpioAction.read. */
	static int paramSize = 2;

	private boolean toTof = false;
	private boolean forward = true;
	private int distance = DEFAULT_DISTANCE;

	public MovePaperAction() {
		super("Move Paper", ACTION_MOVE_PAPER);
		hasParameters = true;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public boolean isToTof() {
		return toTof;
	}

	public void setToTof(boolean toTof) {
		this.toTof = toTof;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * @return the largest distance the current printer model takes
	 */
	public static int getMaxDistance() {
		return GpioProperties.getPrinterModel() == 1 ? MAX_DISTANCE_VALUE : BIAS_OFFSET;
	}

	/**
	 * @return "100" or "288": the distance unit is 1/100 or 1/288 inch
	 */
	public static String getUnitLabel() {
		return GpioProperties.getPrinterModel() == 1 ? "288" : "100";
	}

	@Override
	public String getInfo() {
		String info = "Move paper " + '\u0100' + (forward ? "Forward" : "Backward") + '\u0100';
		return toTof ? info + " to TOF" : info + " over " + '\u0104' + distance + '\u0104' + "/" + getUnitLabel() + " inch";
	}

	@Override
	public int validateEntity() {
		int status = super.validateEntity();
		if (status == 0 && !toTof && distance > getMaxDistance()) {
			status = 2;
		}
		return status;
	}

	@Override
	public GpioEntity read(DataInputStream dis) throws IOException {
		MovePaperAction action = new MovePaperAction();
		if (paramSize == 4) {
			int value = dis.readInt();
			action.distance = value & MAX_DISTANCE_VALUE;
			action.toTof = (value & TOF_BIT) == TOF_BIT;
			action.forward = (value & FORWARD_BIT) == FORWARD_BIT;
		} else {
			int value = dis.readShort();
			if (value > BIAS_OFFSET) {
				action.toTof = (value == BIAS_OFFSET * 2 + 1);
				action.forward = false;
				action.distance = action.toTof ? DEFAULT_DISTANCE : value - BIAS_OFFSET;
			} else {
				action.toTof = (value == 0);
				action.forward = true;
				action.distance = action.toTof ? DEFAULT_DISTANCE : value;
			}
		}
		return action;
	}

	@Override
	protected void writeParameters(DataOutputStream dos) throws IOException {
		if (GpioProperties.getPrinterModel() == 1) {
			int value = toTof ? TOF_BIT : distance & MAX_DISTANCE_VALUE;
			if (forward) {
				value |= FORWARD_BIT;
			}
			dos.writeShort(4);
			dos.writeInt(value);
		} else {
			dos.writeShort(2);
			if (toTof) {
				dos.writeShort(forward ? 0 : 2 * BIAS_OFFSET + 1);
			} else {
				dos.writeShort(forward ? distance : distance + BIAS_OFFSET);
			}
		}
	}
}

package com.dalvivik.pma.widget;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.BitArray;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
 * Reads panel commands (buzzer, indicators, cursor) from the printer session and
 * applies them to the owning panel.
 */
class CommandThread extends Thread {

	protected AbstractOpPanel owner = null;
	protected PrinterSession reader = null;
	protected String prefix = "****PLLB";
	protected volatile boolean stopRequested = false;

	protected boolean buffered = false;
	byte []buffer = null;
	int bufferPos = 0;

	public CommandThread(AbstractOpPanel owner, PrinterSession reader) {
		this.owner = owner;
		this.reader = reader;

		start();
	}

	public void run() {
		byte cmdID;

		reader.startTransfer(this, prefix);

		while (!stopRequested) {
			// Leftover bytes from the last read are processed before waiting for more input.
			if (!buffered && reader.availableBytes(this, prefix) <= 0) {
				PpmUtils.pause(50);
			}
			else {
				cmdID = readByte();

				if (!stopRequested) {
					switch (cmdID) {
						case 'B':  // buzzer
							handleBuzzer();
							break;
						case 'D':  // down indicators
							handleIndicators(true);
							break;
						case 'P':  // up (power) indicators
							handleIndicators(false);
							break;
						case 'C':  // cursor on/off
							handleCursor();
							break;
                        default:
                            break;
					}
				}
			}

			// state 1 is the steady buzzer
			if (owner.getState() == 1)
				Toolkit.getDefaultToolkit().beep();
		}

		reader.finishTransfer(this, prefix);
	}

	public void requestStop() {
		stopRequested = true;
	}

	void handleBuzzer() {
		byte buzzString = readByte();

		if (!stopRequested) {
			switch (buzzString) {
				case 0x30:  // none
					owner.setState(0);
					break;
				case 0x31:  // buzzer
					owner.setState(2);
					owner.startOverlayBlink();
					break;
				case 0x32:  // steady
					owner.setState(1);
					break;
				default:
					System.out.println("Received invalid buzzer command");
					break;
			}
		}
	}

	void handleIndicators(boolean isDownLight) {
		byte stateCode = readByte();
		byte indLow = readByte();
		byte indHigh = readByte();

		if (!stopRequested) {
			// Two digit characters give high and low nibbles; '1' then '2' gives 0x12.
			int indBits = (Character.digit((char) indLow, 16) << 4) + Character.digit((char) indHigh, 16);

			// map to indicator states: 0 = off, 1 = on, 2 = blinking
			switch (stateCode) {
				case 'B':
					stateCode = 2;
					break;
				case 'F':
					stateCode = 0;
					break;
				case 'O':
					stateCode = 1;
					break;
			}

			// down lights use indicators 0-7, up lights use indicators 8-15
			int indicatorIndex = (isDownLight) ? 0 : 8;
			BitArray bits = new BitArray(8, indBits);

			if (bits.getBitsSet() > 0) {
				// for each set bit, turn on the mapped indicator with the specified code
				for (int i=0; i < 8; i++) {
					if (bits.testBit(i)) {
						// Down lights use slots 0-7 and up lights 8-15 of the component array.
						IndicatorPanel panel = owner.components[i + indicatorIndex];

						if (panel != null) {
							panel.setBit(i);   // tell panel which bit we control
							panel.setState(stateCode);

							// if set to blink, start the overlay blink
							if (stateCode == 2) owner.startOverlayBlink();
						}
					}
				}
			}
		}
	}

	void handleCursor() {
		byte cursorCmd = readByte();

		if (!stopRequested) {
			switch (cursorCmd) {
				case 'F':     // turn cursor off
					owner.statusLight.setCursorIndex(-1);
					break;
				case 'O':     // turn cursor on in location
					// read two bytes representing cursor location
					char highDigit = (char)readByte();
					char lowDigit = (char)readByte();

					if (!stopRequested) {
						HexFormatter hf = new HexFormatter(highDigit + "" + lowDigit);
						int location = hf.getValue();

						// set cursor on at the location given
						owner.statusLight.setCursorIndex(location);
						owner.startOverlayBlink();
					}
					break;
			}
		}
	}

	public byte readByte() {
		if (!buffered) {
			while (reader.availableBytes(this, prefix) == 0) {
				// Returns 0 on stop; callers check stopRequested before using the value.
				if (stopRequested)
					return 0;

				try {
					sleep(50);
				}
				catch (java.lang.InterruptedException ex) { }					
			}

			// read everything available and hand it out one byte at a time
			buffer = reader.readBytes(this, prefix);
			bufferPos = 0;
		}

		byte value = buffer[bufferPos++];
		// Stays buffered until every byte of the last read is handed out.
		buffered = (bufferPos != buffer.length);

		return value;
	}
}

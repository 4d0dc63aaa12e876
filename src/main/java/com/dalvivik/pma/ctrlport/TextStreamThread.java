/*
 * Reads blocks from the printer connection for one port and forwards them as text to the output
 * sink, passing bytes through ControlCharNames. Control bytes below 32 other than line feed are
 * dropped, with two exceptions. A form feed is kept or turned into a line feed. An ACK flushes
 * pending text and marks the port done. The loop runs until requestStop is called.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.io.ByteArrayOutputStream;

public class TextStreamThread extends PortReaderThread {

	ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
	boolean formFeedAsNewline = false;

	public TextStreamThread(OutputSink handler, String portName,
			boolean formFeedAsNewline) {
		super(handler, portName);
		this.formFeedAsNewline = formFeedAsNewline;
	}

	public TextStreamThread(OutputSink handler, String portName) {
		this(handler, portName, false);
	}

	@Override
	public void run() {
		PrinterConnection target = handler.getTarget();
		target.beginTransfer(this, portName);
		byte[] block;

		while (!stopRequested) {
			// Any non-zero status counts as data waiting.
			if (target.getTransferStatus(this, portName) != 0) {
				block = target.readBlock(this, portName);
				// The buffer is reset for each block so only that block's text is sent.
				buffer.reset();
				for (int i = 0; i < block.length; i++) {
					int c = block[i] & 0xFF;

					// 32 = space, 10 = LF
					if ((c < 32) && (c != 10)) {
						// Process control characters and write result to
						// buffer
						if (c == 12) // FF
							buffer.write(formFeedAsNewline ? 10
									: 12);
						else if (c == 6) { // ACK
							if (buffer.size() > 0) {
								handler.append2(portName, buffer.toByteArray());
								buffer.reset();
							}
							handler.markDone(portName);
						}
					} else {
						buffer.write(ControlCharNames.translate(c));
					}
				}
				// Write buffer to stream.
				if (!stopRequested && buffer.size() > 0)
					handler.append2(portName, buffer.toByteArray());
			} else {
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// markDone is not called when the loop stops; it is called only when an ACK arrives.
		target.endTransfer(this, portName);
	}
}

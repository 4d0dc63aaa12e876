/*
 * Holds one connected pipe pair: bytes written to output become readable from input by one
 * subscriber.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PipeStreamPair {
	protected PipedInputStream input = null;
	protected PipedOutputStream output = null;

	public PipeStreamPair() throws IOException {
		input = new PipedInputStream();
		output = new PipedOutputStream(input);
	}
}

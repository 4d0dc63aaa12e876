/*
 * Decodes compressed text one byte at a time. Each code comes from an adaptive Huffman tree and is
 * either a literal byte or a back-reference into a 4096-byte window. A source is attached once,
 * through a constructor or setSource, which reads a four-byte length header and resets the tree
 * and window. The Reader methods then pull codes through decodeCode, which walks the tree bit by
 * bit and reweights it after each symbol. Bytes from a back-reference are staged in pendingBytes
 * and handed out on later calls before a new code is read.
 */
package com.dalvivik.pma.compress;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reader that decodes text compressed with a sliding window and an
 * adaptive Huffman tree, read from a byte array or an input stream.
 */
public class ByteTextDecoder extends Reader implements LzhTables {
	private static final byte sourceNone = -1;
	private static final byte sourceBytes = 0;
	private static final byte sourceStream = 1;

	/**
	 * Decoded length taken from the header; reads stop once bytesRead reaches it.
	 */
	private int textSize;
	/**
	 * Only the low 4096 entries are addressed, because every window index is masked with 0xfff or
	 * stays below 4036.
	 */
	private byte window[] = new byte[4155];
	/**
	 * Node weights for the 623 tree nodes, kept in ascending order; slot 623 holds 0xffff so the
	 * upward scans in updateTree always stop there.
	 */
	private int frequencies[] = new int[624];
	/**
	 * Parent index per entry: indexes below 623 are tree nodes, and indexes 623 and up are the 312
	 * leaves offset by 623.
	 */
	private short links[] = new short[935];
	/**
	 * Child reference per node: a value of 623 or more marks a leaf for symbol value minus 623,
	 * otherwise it is the left child and the right child is the next index; node 622 is the root.
	 */
	private short nodeRefs[] = new short[623];
	/**
	 * Unread bits, left-aligned in the low 16 bits, with bitCount telling how many of them are
	 * valid.
	 */
	private int bitBuffer;
	private short bitCount;
	private byte[] byteSource = null;
	private InputStream inputStream = null;
	private byte sourceKind = sourceNone;

	/**
	 * Holds the bytes of the latest back-reference; pendingPos and pendingCount mark the slice not
	 * yet returned.
	 */
	private byte pendingBytes[] = new byte[4155];

	private int bytesRead, pendingCount, sourcePos, pendingPos, windowPos;

	private void reportSourceAlreadySet() {
		System.out.println(toString() + " Already has input source");
	}

	public void clearSource() {
		textSize = 0;
		sourceKind = sourceNone;
		byteSource = null;
		inputStream = null;
	}

	public ByteTextDecoder() {
	}

	public ByteTextDecoder(InputStream stream) {
		setSource(stream);
	}

	public ByteTextDecoder(byte[] bytes) {
		setSource(bytes);
	}

	/**
	 * Only the first source is taken; if the header is rejected the kind stays set, so later
	 * setSource calls are refused until clearSource runs.
	 */
	public void setSource(InputStream source) {
		if(sourceKind == sourceNone) {
			sourceKind = sourceStream;
			inputStream = source;
			if(!readHeader()) {
				reportSourceAlreadySet();
			}
		} else {
			reportSourceAlreadySet();
		}
	}

	/**
	 * Same rules as the stream overload: one source only, and a rejected header still leaves the
	 * kind set.
	 */
	public void setSource(byte[] bytes) {
		if(sourceKind == sourceNone) {
			sourceKind = sourceBytes;
			byteSource = bytes;
			if(!readHeader()) {
				reportSourceAlreadySet();
			}
		} else {
			reportSourceAlreadySet();
		}
	}

	/**
	 * Yields 0 past the end of the array, at stream end, on an IOException and with no source, so
	 * truncated input decodes as zero bits instead of failing.
	 */
	private int nextSourceByte() {
		if(sourceKind == sourceBytes) {
			if(sourcePos < byteSource.length) {
				return (int)byteSource[sourcePos++] & 0xff;
			} else {
				return 0;
			}
		} else if(sourceKind == sourceStream) {
			try {
				int b = inputStream.read();
				return b < 0 ? 0 : b;
			}
			catch(IOException ioe) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	private boolean readHeader() {
		textSize = 0;
		bitBuffer = 0;
		bitCount = 0;
		bytesRead = 0;
		pendingCount = 0;
		sourcePos = 0;
		pendingPos = 0;
		// The decoded length is stored as a big-endian 32-bit value
		for(int i = 0; i <= 3; i++) {
			// Example: bytes 00 00 01 00 give textSize 256.
			textSize = (textSize << 8) + nextSourceByte();
		}
		if(textSize == 0) {
			System.out.println("Error reading textsize");
			return false;
		} else if(textSize > 262144 || textSize < 0) {
			System.out.println("Error, unrealistic text size " +
											 textSize + " bytes.");
			return false;
		}
		System.out.println("Read " + textSize + " bytes.");
		initTree();
		// Positions 0 to 4035 are pre-filled with spaces, so back-references reaching before the
		// first decoded byte copy spaces; output is written from 4036 on.
		windowPos = 4036;
		for(int i = 0; i < windowPos; i++) {
			window[i] = ' ';
		}
		return true;
	}

	/**
	 * Builds the starting tree: the 312 leaves get weight 1 at nodes 0 to 311, and each internal
	 * node 312 to 622 joins the next two nodes in order, so weights start sorted. The root's
	 * parent is set to 0, which ends the climb in updateTree.
	 */
	private void initTree() {
		short i, j;
		for(i = 0; i < 312; i++) {
			frequencies[i] = 1;
			nodeRefs[i] = (short)(i + 623);
			links[i + 623] = i;
		}
		for(i = 0, j = (short) 312; j <= 622; i += 2, j++) {
			frequencies[j] = (frequencies[i] + frequencies[i + 1]) & 0xffff;
			nodeRefs[j] = i;
			links[i + 1] = links[i] = j;
		}
		frequencies[623] = 0xffff;
		links[622] = 0;
	}


	/**
	 * Runs once the root weight reaches 32768. Leaves are gathered into the front with weights
	 * halved rounding up (weight 3 becomes 2). Internal nodes 312 to 622 are then rebuilt by
	 * pairing entries in order, each sum shifted into its sorted slot. Finally every parent link
	 * is rewritten from the new layout.
	 */
	private void rebuildTree() {
		int i, j, l, m, pos, sum;
		short k;
		for(i = 0, j = 0; i < 623; i++) {
			k = nodeRefs[i];
			if(k >= 623) {
				frequencies[j] = ((frequencies[i] + 1) / 2) & 0xffff;
				nodeRefs[j] = k;
				j++;
			}
		}
		for(i = 0, j = 312; j < 623; i += 2, j++) {
			sum = frequencies[j] = (frequencies[i] + frequencies[i + 1]) & 0xffff;
			// Stops at the last node whose weight does not exceed the new sum, so the new node
			// goes after existing equal weights.
			for(pos = j - 1; sum < frequencies[pos]; pos--);
			pos++;
			l = j - pos;
			for(m = l - 1; m >= 0; m--) {
				frequencies[pos + 1 + m] = frequencies[pos + m];
				nodeRefs[pos + 1 + m] = nodeRefs[pos + m];
			}
			frequencies[pos] = sum & 0xffff;
			nodeRefs[pos] = (short)(i & 0xffff);
		}
		for(i = 0; i < 623; i++) {
			if((k = nodeRefs[i]) >= 623) {
				links[k] = (short)(i & 0xffff);
			} else {
				links[k + 1] = links[k] = (short)(i & 0xffff);
			}
		}
	}

	/**
	 * Adds one to the weight of the leaf for value and of each ancestor up to the root. When a
	 * node's new weight exceeds its right neighbour, it swaps with the last node still lighter
	 * than the new count, and both subtrees' parent links are repaired so the weights stay sorted.
	 */
	private void updateTree(short value) {
		short current, reference, newReference, count;
		if(frequencies[622] == 32768) {
			rebuildTree();
		}
		current = links[value + 623];
		do {
			count = (short)++frequencies[current];
			if(count > frequencies[current + 1]) {
				for(reference = (short)(current + 1); count > frequencies[reference]; reference++);
				reference--;
				frequencies[current] = frequencies[reference];
				frequencies[reference] = count & 0xffff;
				newReference = nodeRefs[current];
				links[newReference] = reference;
				// Internal children occupy two adjacent slots, so the sibling's parent link is set
				// too.
				if(newReference < 623) {
					links[newReference + 1] = reference;
				}
				value = nodeRefs[reference];
				nodeRefs[reference] = newReference;
				links[value] = current;
				if(value < 623) {
					links[value + 1] = current;
				}
				nodeRefs[current] = value;
				current = reference;
			}
			current = links[current];
		} while (current != 0);
	}

	/**
	 * Whenever 8 or fewer bits remain, each new byte is placed just below the valid bits; from an
	 * empty buffer two bytes load, the first into bits 15 to 8. Returns bit 15, which is set
	 * exactly when the 16-bit value read as a short is negative, then shifts it out.
	 */
	private short readBit() {
		short bitValue;
		while(bitCount <= 8) {
			short newByte = (short)nextSourceByte();
			bitBuffer |= (newByte << (8 - bitCount));
			bitBuffer &= 0xffff;
			bitCount += 8;
		}
		bitValue = (short)(bitBuffer & 0xffff);
		bitBuffer = (bitBuffer << 1) & 0xffff;
		bitCount--;
		return(bitValue < 0) ? (short)1 : (short)0;
	}

	/**
	 * Same refill as readBit, then returns the top 8 bits and drops them from the buffer.
	 */
	private short readByteBits() {
		short byteValue;
		while(bitCount <= 8) {
			short newByte = (short)nextSourceByte();
			bitBuffer |= (newByte << (8 - bitCount));
			bitBuffer &= 0xffff;
			bitCount += 8;
		}
		byteValue = (short)(bitBuffer & 0xffff);
		bitBuffer = (bitBuffer << 8) & 0xffff;
		bitCount -= 8;
		return(short) ((byteValue >> 8) & 0xff);
	}

	/**
	 * Reads a back-reference distance. The first 8 bits select the upper 6 bits from
	 * positionPrefix and a bit count from positionBitLengths. That count minus 2 further bits are
	 * shifted in, and the low 6 bits of the result form the lower part.
	 */
	private int readPosition() {
		int bits, code, bytecode;
		bytecode = (int)readByteBits();
		code = positionPrefix[bytecode] << 6;
		bits = positionBitLengths[bytecode];
		for(bits = bits - 2; bits != 0; bits--) {
			bytecode = (bytecode << 1) + (int)readBit();
		}
		return code | (bytecode & 0x3f);
	}

	private short decodeCode() {
		short current,value;
		// Starts at the root and follows the left or right child, one bit per step, until it
		// reaches a leaf reference of 623 or more.
		for(current = nodeRefs[622]; current < 623; current = nodeRefs[current + readBit()]);
		value = (short)(current - 623);
		// Reweighting after each symbol changes the codes used for the symbols that follow.
		updateTree(value);
		return value;
	}

	private int readChar() {
		short repeats, position;
		int i;
		byte pendingByte;
		if(pendingPos < pendingCount) {
			bytesRead++;
			return pendingBytes[pendingPos++] & 0xff;
		} else if(bytesRead >= textSize) {
			return -1;
		}
		short nodeCode = decodeCode();
		// Codes below 256 are literal bytes, the others copy a run from the window
		if(nodeCode < 256) {
			bytesRead++;
			window[windowPos++] = (byte)(nodeCode & 0xff);
			windowPos &= 0xfff;
			return nodeCode;
		}
		pendingPos = 0;
		pendingCount = 0;
		// The distance counts back from the byte before windowPos: with windowPos 2 and distance
		// 5, the copy starts at (2 - 5 - 1) & 0xfff = 4092.
		position = (short)((windowPos - readPosition() - 1) & 0xfff);
		// Codes 256 to 311 give runs of 5 to 60 bytes; for example, code 256 copies 256 - 255 + 4
		// = 5 bytes.
		repeats = (short)((nodeCode - 255 + 4));
		for(i = 0; i < repeats; i++) {
			// Each copied byte is appended to the window as the loop runs, so a run may overlap
			// its own output and repeat a short pattern.
			pendingByte = window[(position + i) & 0xfff];
			pendingBytes[pendingCount++] = pendingByte;
			window[windowPos++] = (byte)(pendingByte & 0xff);
			windowPos &= 0xfff;
		}
		// Only the returned first byte is counted here; the rest are counted as they are handed
		// out from pendingBytes.
		bytesRead++;
		return pendingBytes[pendingPos++] & 0xff;
	}

	public boolean ready() throws IOException {
		if(sourceKind == sourceNone) {
			throw new IOException();
		}
		if(bytesRead == textSize) {
			return false;
		} else {
			return true;
		}
	}

	public int read() throws IOException {
		if(sourceKind == sourceNone) {
			throw new IOException();
		}
		// At the stated length the source is dropped before -1 is returned, so a further read
		// throws IOException.
		if(bytesRead == textSize) {
			clearSource();
			return -1;
		}
		return readChar();
	}

	/**
	 * Decodes and discards up to n bytes and returns how many it decoded, stopping early at the
	 * stated length; with no source, textSize is 0 and nothing is skipped.
	 */
	public long skip(long n) {
		long skipped;
		for(skipped = 0; skipped < n; skipped++) {
			if(bytesRead < textSize) {
				readChar();
			} else {
				break;
			}
		}
		return skipped;
	}

	/**
	 * Fills at most len chars, one decoded byte per char with no charset conversion. Returns the
	 * count, which is 0 rather than -1 once all bytes are used, and in that case drops the source.
	 */
	public int read(char cbuf[], int off, int len) throws IOException {
		if(sourceKind == sourceNone) {
			throw new IOException();
		}
		int i = 0;
		while(i < len) {
			if(bytesRead < textSize) {
				cbuf[off + i] = (char)readChar();
				i++;
			} else {
				break;
			}
		}
		if(i == 0) {
			clearSource();
		}
		return i;
	}

	public int read(char cbuf[]) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}

	/**
	 * Drops every buffer and source reference; the input stream itself is not closed here.
	 */
	public void close() {
		window = null;
		frequencies = null;
		links = null;
		nodeRefs = null;
		pendingBytes = null;
		byteSource = null;
		inputStream = null;
	}

	public void release() {
		close();
	}

}

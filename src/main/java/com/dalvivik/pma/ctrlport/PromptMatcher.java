/*
 * Builds a framed byte pattern from a text pattern and tests whether that pattern ends at a given
 * position in a byte sequence. Byte 1 comes first, then the first four characters; an
 * eight-character pattern also adds byte 2 and its last four characters.
 */
package com.dalvivik.pma.ctrlport;

public class PromptMatcher {
	// identification fields
	public String pattern = null; // the attention pattern
	public byte[] patternBytes = null; // the encoded pattern bytes
	public int patternLength = 0; // length of the pattern

	public PromptMatcher(String pattern) {
		setPattern(pattern);
	}

	/**
	 * Index is one past the last byte compared; a 5-byte pattern with index 7 checks
	 * sequence[2..6].
	 */
	public boolean matchesAt(byte[] sequence, int index) {
		int i;

		if (index < patternLength)
			// Not enough bytes before index
			return false;
		else {
			for (i = 0; i < patternLength; i++)
				if (patternBytes[i] != sequence[index - patternLength + i])
					return false;
			return true;
		}
	}

	public void setPattern(String pattern) {
		int i;
		byte[] src;

		src = pattern.getBytes();
		this.pattern = pattern;
		// Starts as the character count, then grows by the framing bytes: 8 becomes 10, 4 becomes
		// 5.
		patternLength = pattern.length();
		// Terminator part follows <stx>.
		if (patternLength == 8) {
			patternBytes = new byte[10];
			patternBytes[5] = 2;
			for (i = 0; i < 4; i++)
				patternBytes[6 + i] = src[4 + i];
			patternLength += 2;
		} else {
			patternBytes = new byte[5];
			patternLength++;
		}
		// Command part follows <soh>.
		for (i = 0; i < 4; i++) {
			patternBytes[0] = 1;
			patternBytes[1 + i] = src[i];
		}
	}

	public void setSuffix(String suffix) {
		String prefix;

		// Keeps the four-character command part and rebuilds the framing with the new suffix.
		prefix = pattern.substring(0, 4);
		setPattern(prefix + suffix);
	}

	public boolean endsWithTerminator() {
		if (patternBytes[patternLength - 1] == '$')
			return true;
		else
			return false;
	}
}

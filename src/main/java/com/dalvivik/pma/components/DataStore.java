package com.dalvivik.pma.components;

import java.util.Arrays;

/**
 * The trigger store of CaptureReceiver: the built PacketBuffer, set up from a TextStyle (the
 * trigger fields of FileHeaderInfo, in the same order) and fed whole blocks of the style's width.
 * The kept data comes back in that width, each kept byte after a zero byte when two wide, as the
 * receiver shows and saves it.
 */
class DataStore extends PacketBuffer {
	private int multiplier = 1;

	DataStore() {
		configure(new FileHeaderInfo());
	}

	void setStyle(TextStyle style) {
		FileHeaderInfo header = new FileHeaderInfo();
		header.setFileName(style.getText(false));
		header.setPageCount(style.getWidth());
		header.setFileSize(style.getSpacing(false));
		header.setSelected(style.isBold());
		header.setDescription(style.getAltText(false));
		header.setCopyCount(style.getHeight());
		header.setRowCount(style.getOffset(false));
		header.setReadOnly(style.isItalic());
		header.setHidden(style.isUnderlined());
		header.setVersion(style.getScale(false));
		configure(header);
		multiplier = style.getMultiplier();
	}

	void append(byte[] data) {
		feed(data, multiplier);
	}

	void append(byte[] data, int offset, int length) {
		appendBytes(Arrays.copyOfRange(data, offset, offset + length), length);
	}

	/** bytes received */
	int getLength() {
		return getPosition();
	}

	/** bytes kept */
	int getTotalLength() {
		return getCaptured();
	}

	byte[] toByteArray() {
		byte[] kept = toBytes();
		if (multiplier == 1) {
			return kept;
		}
		byte[] wide = new byte[kept.length * multiplier];
		for (int i = 0; i < kept.length; i++) {
			wide[(i + 1) * multiplier - 1] = kept[i];
		}
		return wide;
	}
}

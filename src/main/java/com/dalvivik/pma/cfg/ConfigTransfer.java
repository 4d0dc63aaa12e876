package com.dalvivik.pma.cfg;

import com.dalvivik.pma.session.PrinterSession;

/**
 * The configuration link to a printer: reads the printer's downloadable configurations (the
 * settings records of INITCFGV and the eight names of INITCFGN) as one block and writes such a
 * block back (names with command 29, records between two parameter start/end commands 15).
 */
public class ConfigTransfer {
	private static final int CONFIG_COUNT = 8;
	private static final int NAME_LENGTH = 39;

	protected PrinterSession session;
	protected ResponseStream settingsStream = null;
	protected ResponseStream namesStream = null;

	public ConfigTransfer(PrinterSession session) {
		this.session = session;
	}

	/**
	 * Returns the settings records followed by the eight names, NAME_LENGTH bytes each, or null
	 * when the printer did not send them.
	 */
	public byte[] download() {
		settingsStream = new ResponseStream(session.sessionWorker, "INITCFGV", new byte[] {0x17}, 0x40000);
		namesStream = new ResponseStream(session.sessionWorker, "INITCFGN", null, CONFIG_COUNT * NAME_LENGTH + 1024);
		settingsStream.readResponse();
		namesStream.readResponse();
		if (!settingsStream.awaitCompletion() || !namesStream.awaitCompletion()) {
			return null;
		}
		byte[] records = settingsStream.getData();
		byte[] names = namesStream.getData();
		byte[] block = new byte[records.length + CONFIG_COUNT * NAME_LENGTH];
		java.util.Arrays.fill(block, records.length, block.length, (byte) ' ');
		System.arraycopy(records, 0, block, 0, records.length);
		System.arraycopy(names, 0, block, records.length, Math.min(names.length, CONFIG_COUNT * NAME_LENGTH));
		return block;
	}

	/**
	 * The configuration names (1 to 8) of a block given by download(), trimmed.
	 */
	public static String[] parseNames(byte[] settings) {
		String[] names = new String[CONFIG_COUNT];
		int base = settings.length - CONFIG_COUNT * NAME_LENGTH;
		for (int i = 0; i < CONFIG_COUNT; i++) {
			names[i] = new String(settings, base + i * NAME_LENGTH, NAME_LENGTH,
					java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		}
		return names;
	}

	/**
	 * Writes a block given by download() back to the printer. Returns false when the printer did
	 * not acknowledge a parameter start or end.
	 */
	public boolean upload(byte[] settings) {
		String[] names = parseNames(settings);
		for (int i = 0; i < CONFIG_COUNT; i++) {
			if (names[i].length() > 0) {
				byte[] cmd = new byte[42];
				java.util.Arrays.fill(cmd, (byte) ' ');
				cmd[0] = 0x1D;
				cmd[1] = (byte) ('A' + i);
				byte[] name = names[i].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				System.arraycopy(name, 0, cmd, 2, Math.min(name.length, 40));
				session.sendOptionalTimeout(cmd, false);
			}
		}
		int length = settings.length - CONFIG_COUNT * NAME_LENGTH;
		if (length <= 0) {
			return true;
		}
		if (!startOrEnd()) {
			return false;
		}
		byte[] records = new byte[length];
		System.arraycopy(settings, 0, records, 0, length);
		session.sessionWorker.write(records);
		return startOrEnd();
	}

	// sends a parameter start/end (15) and waits up to 45 s for the printer's '1' on INITCFGD
	private boolean startOrEnd() {
		session.sessionWorker.writeStream(this, "INITCFGD");
		try {
			session.sendByteOptionalTimeout((byte) 15, false);
			for (int wait = 0; wait < 180; wait++) {
				if (session.sessionWorker.availableBytes(this, "INITCFGD") != 0) {
					return session.sessionWorker.readStreamBytes(this, "INITCFGD")[0] == '1';
				}
				session.pause(250);
			}
			return false;
		} finally {
			session.sessionWorker.removeStream(this, "INITCFGD");
		}
	}

	/**
	 * Stops a read still waiting for the printer.
	 */
	public void close() {
		if (settingsStream != null) {
			settingsStream.cancel();
		}
		if (namesStream != null) {
			namesStream.cancel();
		}
	}
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Manager-only block holding the password that protects the document (short length and bytes);
 * nothing is written when no password is set.
 */
public class PasswordBlock extends GpioBlock {

	private static final String NAME = "Password Block";

	private String password = "";

	public PasswordBlock() {
		id = BLOCK_PASSWORD;
		name = NAME;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		String old = this.password;
		this.password = password == null ? "" : password;
		firePropertyChanged("PASSWORD", old, this.password);
	}

	@Override
	public void reset() {
		super.reset();
		password = "";
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		byte[] buf = new byte[dis.readShort()];
		dis.readFully(buf);
		password = new String(buf);
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		if (password.length() > 0) {
			byte[] buf = password.getBytes();
			dos.writeShort(buf.length);
			dos.write(buf);
		}
	}
}

package com.dalvivik.pma.macro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.components.PrintModuleProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class PanelMacroTest {

	/** A macro string run from the editor reaches the printer's raw port. */
	@Test
	void macroIsSentToRawPort() throws Exception {
		try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			printer.setSoTimeout(10000);
			MacroEditor editor = new MacroEditor(null);
			PrintModuleProperties pmp = new PrintModuleProperties();
			pmp.type = PrintModuleProperties.NETWORK;
			pmp.networkAddress = "127.0.0.1";
			pmp.networkPort = printer.getLocalPort();
			editor.setPrintProperties(pmp);
			MacroProperties macro = new MacroProperties("1");
			macro.setMacroString("~NORMAL~PRINT");
			macro.setRepeatCount(1);

			editor.executeMacro(macro);

			ByteArrayOutputStream received = new ByteArrayOutputStream();
			try (Socket job = printer.accept()) {
				job.setSoTimeout(10000);
				InputStream in = job.getInputStream();
				byte[] buf = new byte[256];
				int n;
				while (received.size() < 13 && (n = in.read(buf)) > 0) {
					received.write(buf, 0, n);
				}
			}
			assertTrue(received.toString("ISO-8859-1").contains("~NORMAL~PRINT"));
			editor.dispose();
		}
	}
}

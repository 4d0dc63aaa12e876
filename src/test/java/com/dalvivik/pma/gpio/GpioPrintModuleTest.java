package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class GpioPrintModuleTest {

	/** A landscape page saved with the manager's settings comes back as the same page. */
	@Test
	void landscapePageReadsBackAsSaved() {
		GpioPrintModule module = new GpioPrintModule(null);
		Element states = new Element("GpioManager");
		states.addContent(new Element("GpioPrintModule").setAttribute("orientation", "" + PageFormat.LANDSCAPE));
		module.extractProperties(states);
		PageFormat saved = module.getPageFormat(0);

		Element written = new Element("GpioManager");
		module.writeProperties(written);
		GpioPrintModule back = new GpioPrintModule(null);
		back.extractProperties(written);
		PageFormat read = back.getPageFormat(0);

		assertEquals(PageFormat.LANDSCAPE, read.getOrientation());
		assertEquals(saved.getWidth(), read.getWidth());
		assertEquals(saved.getHeight(), read.getHeight());
		assertEquals(saved.getImageableX(), read.getImageableX());
		assertEquals(saved.getImageableWidth(), read.getImageableWidth());
		module.dispose();
		back.dispose();
	}

	/** A description holding the character 0xFF is saved to the text file with a dot for it. */
	@Test
	void characterFFIsSavedAsDot() throws Exception {
		GpioPrintModule module = new GpioPrintModule(null);
		Method writeEntity = GpioPrintModule.class.getDeclaredMethod("writeEntity", DataOutputStream.class, GpioEntity.class);
		writeEntity.setAccessible(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GpioEvent event = new GpioEvent("", 0) {
			@Override
			public String getInfo() {
				return "A\u00FFB";
			}
		};
		writeEntity.invoke(module, new DataOutputStream(out), event);
		assertEquals("EVENT: A.B\n", out.toString("ISO-8859-1"));
		module.dispose();
	}

	/** The print dialog as the GPIO manager makes it (with itself as parent) holds its print options. */
	@Test
	void dialogMadeWithAParentHasItsOptions() {
		JFrame manager = new JFrame();
		try {
			assertTrue(holdsRadioButton(new GpioPrintModule(manager).getContentPane()));
		} finally {
			manager.dispose();
		}
	}

	private static boolean holdsRadioButton(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JRadioButton || (c instanceof Container && holdsRadioButton((Container) c))) {
				return true;
			}
		}
		return false;
	}
}

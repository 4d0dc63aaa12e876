package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.print.PageFormat;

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
}

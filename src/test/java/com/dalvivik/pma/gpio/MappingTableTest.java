package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MappingTableTest {

	/** The uninterrupted flag of a new mapping reaches only the mappings of the same sensor event. */
	@Test
	void uninterruptedFlagKeepsToTheSameSensorEvent() {
		MappingTable table = new MappingTable();
		table.addRow(new Mapping("on", new SensorEvent(0x800), new BeepAction()));
		Mapping off = new Mapping("off", new SensorEvent(0x802), new BeepAction());
		off.setFlag(2);
		table.addRow(off);

		assertFalse(table.getMapping(0).testFlag(2));
		assertTrue(table.getMapping(1).testFlag(2));
	}

	/** A mapping the user switched off stays off when the tables are checked again (as on a model change). */
	@Test
	void switchedOffMappingStaysOffWhenChecked() {
		MappingTable table = new MappingTable();
		table.addRow(new Mapping("m1", new GpioEvent("Printer Online", GpioEvent.PSA_ONLINE), new BeepAction()));
		table.setValueAt(Boolean.FALSE, 0, 0); // the enable box

		assertEquals(0, table.validateEntity());
		assertEquals(Boolean.FALSE, table.getValueAt(0, 0));
	}

	/** A gap sensor event (type 1, as a stored map holds it) is described, not refused. */
	@Test
	void gapSensorEventIsDescribed() {
		assertTrue(new SensorEvent(0x812).getInfo().startsWith("Gap Sensor"));
	}
}

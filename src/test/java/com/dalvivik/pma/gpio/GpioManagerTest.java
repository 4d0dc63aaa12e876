package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.pdb.PdbGpioManager;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GpioManagerTest {

	/** A map made in the manager (as the product frame opens it) reads back as it was written. */
	@Test
	void mapReadsBackAsWritten() throws Exception {
		PdbGpioManager manager = new PdbGpioManager(null, null);
		try {
			((VersionControlBlock) GpioProperties.getBlock(CommonConstants.BLOCK_VERSION_CONTROL))
					.getVersionControlBase().setApplicationName("test");
			MappingTableBlock tables = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
			BeepAction beep = new BeepAction();
			beep.setBeepCount(3);
			tables.getMappingTableAt(0).addRow(new Mapping("m1", new GpioEvent("Printer Online", GpioEvent.PSA_ONLINE), beep));
			GpioTimer timer = new GpioTimer();
			timer.setId(0);
			timer.setName("t0");
			((EntityBlock) GpioProperties.getBlock(CommonConstants.BLOCK_TIMERS)).setEntities(new Object[] { timer });

			byte[] sent = manager.getDownloadData();
			assertTrue(manager.parseGpioData(sent));

			MappingTable table = tables.getMappingTableAt(0);
			assertEquals(1, table.getRowCount());
			assertEquals(3, ((BeepAction) table.getMapping(0).getGpioAction()).getBeepCount());
			assertEquals("t0", GpioProperties.getEntity(0, CommonConstants.ENTITY_TIMER).getName());
			assertArrayEquals(sent, manager.getDownloadData());
		} finally {
			manager.dispose();
		}
	}

	/** Update, still enabled from a row chosen in one table, does nothing in a table with no row chosen. */
	@Test
	void updateInTableWithoutSelectionChangesNothing() throws Exception {
		PdbGpioManager manager = new PdbGpioManager(null, null);
		try {
			MappingTableBlock tables = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
			tables.getMappingTableAt(0).addRow(new Mapping("m1", new GpioEvent("Printer Online", GpioEvent.PSA_ONLINE), new BeepAction()));
			tables.addMappingTable(new MappingTable());
			assertTrue(manager.parseGpioData(manager.getDownloadData()));

			JTable first = manager.getSelectedTable();
			JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, first);
			first.setRowSelectionInterval(0, 0);
			((GpioBase) manager).editSelectedMapping(); // as a click on the row does
			tabs.setSelectedIndex(1);
			assertTrue(GpioBase.resources.getAction("updateMapping").isEnabled());
			GpioBase.resources.getAction("updateMapping").actionPerformed(new ActionEvent(manager, ActionEvent.ACTION_PERFORMED, "updateMapping"));

			tables = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
			assertEquals(0, tables.getMappingTableAt(1).getRowCount());
			assertEquals("m1", tables.getMappingTableAt(0).getMapping(0).getName());
		} finally {
			manager.dispose();
		}
	}

	/** A map whose data field event watches a timer that was then made daily (no field any more) still saves. */
	@Test
	void eventOnTimerMadeDailyStillSaves() throws Exception {
		PdbGpioManager manager = new PdbGpioManager(null, null);
		try {
			GpioTimer timer = new GpioTimer();
			timer.setId(0);
			timer.setName("t0");
			((EntityBlock) GpioProperties.getBlock(CommonConstants.BLOCK_TIMERS)).setEntities(new Object[] { timer });
			DataFieldChangedEvent event = new DataFieldChangedEvent();
			event.setSourceId(6144); // the field of timer 0
			MappingTableBlock tables = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
			tables.getMappingTableAt(0).removeAll();
			tables.getMappingTableAt(0).addRow(new Mapping("m1", event, new BeepAction()));
			timer.setMode(GpioTimer.MODE_DAILY);

			assertTrue(manager.parseGpioData(manager.getDownloadData()));
			assertEquals("m1", tables.getMappingTableAt(0).getMapping(0).getName());
		} finally {
			manager.dispose();
		}
	}

	/** User data fields come back with the class of their stored type and their initial value. */
	@Test
	void dataFieldReadsBackItsType() throws Exception {
		DataField field = DataFieldFactory.getInstance(DataFieldConstants.TYPE_S16);
		field.setId(5);
		field.setName("count");
		field.setInitialValue(new Long(-7));
		field.setFlag(DataFieldConstants.FLAG_NON_VOLATILE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		field.write(new DataOutputStream(bos));

		DataField back = (DataField) DataFieldFactory.DATAFIELD_READER.read(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertTrue(back instanceof IntegerField);
		assertEquals(5, back.getId());
		assertEquals("count", back.getName());
		assertEquals(-7L, ((Number) back.getInitialValue()).longValue());
		assertTrue(back.testFlag(DataFieldConstants.FLAG_NON_VOLATILE));
	}

	/** The mapping block (id 0) carries no length; the blocks after it are still found. */
	@Test
	void documentIsReadBlockByBlock() throws Exception {
		GpioProperties.reset();
		GpioProperties.setPrinterModel(CommonConstants.MODEL_T4M);
		((ConfigurationBlock) GpioProperties.getBlock(CommonConstants.BLOCK_CONFIGURATION)).setPowerUpTable(2);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GpioProperties.write(new DataOutputStream(bos));
		GpioProperties.reset();

		GpioBlock reader = new GpioBlock() {
			public void readProperties(DataInputStream in) {
			}

			public void writeProperties(DataOutputStream out) {
			}
		};
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		while (dis.available() > 0) {
			reader.read(dis);
		}
		assertEquals(CommonConstants.MODEL_T4M, GpioProperties.getPrinterModel());
		assertEquals(2, ((ConfigurationBlock) GpioProperties.getBlock(CommonConstants.BLOCK_CONFIGURATION)).getPowerUpTable());
		GpioProperties.reset();
	}

	/** A data field action read back takes the level of the field it reads ("Labels Pending", level 15). */
	@Test
	void dataFieldActionReadTakesItsFieldsLevel() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeShort(4096); // destination
		out.writeShort(DataFieldConstants.COMPARE_TYPE_DATAFIELD);
		out.writeShort(2);
		out.writeShort(8209); // source field
		out.writeShort(DataFieldAction.OPERATOR_COPY);

		GpioEntity action = new DataFieldAction().read(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(15, ((DataFieldAction) action).getLevel());
	}
}

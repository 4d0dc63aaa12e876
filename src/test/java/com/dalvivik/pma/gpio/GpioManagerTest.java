package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.pdb.PdbGpioManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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
}

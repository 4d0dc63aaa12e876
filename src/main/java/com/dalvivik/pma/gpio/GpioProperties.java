package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The GPIO document being edited: one block of each kind (CommonConstants.BLOCK_*), the entity
 * containers the blocks hold, and the product options of the running manager. The document is
 * written as its blocks in id order.
 */
public class GpioProperties implements CommonConstants {

	private static TreeMap<Integer, GpioBlock> blocks = null;

	/** Product options of the manager (OPTION_AGM for the advanced manager). */
	private static int options = OPTION_NONE;

	static {
		TreeMap<Integer, GpioBlock> map = new TreeMap<Integer, GpioBlock>();
		add(map, new MappingTableBlock());
		add(map, new VersionBlock());
		add(map, new PrinterModelBlock());
		add(map, new EntityBlock(BLOCK_DATA_FIELDS, new StringDataField()));
		add(map, new EntityBlock(BLOCK_REPORTS, new Report()));
		add(map, new EntityBlock(BLOCK_DATA_SECTIONS, new DataSection()));
		add(map, new EntityBlock(BLOCK_TIMERS, new GpioTimer()));
		add(map, new ConfigurationBlock());
		add(map, new DebounceBlock());
		add(map, new DocumentNameBlock());
		add(map, new PasswordBlock());
		add(map, new MappingTableBlock.TablePropertyBlock());
		add(map, new VersionControlBlock());
		add(map, new PropertyBlock());
		blocks = map;
	}

	private static void add(TreeMap<Integer, GpioBlock> map, GpioBlock block) {
		map.put(new Integer(block.getId()), block);
	}

	/**
	 * @param id block id
	 * @return the block with that id, or null
	 */
	public static GpioBlock getBlock(int id) {
		return blocks == null ? null : blocks.get(new Integer(id));
	}

	/**
	 * @param type entity type (ENTITY_DATA_FIELD, ENTITY_DATA_SECTION, ENTITY_REPORT, ENTITY_TABLE,
	 *            ENTITY_TIMER)
	 * @return the live container of that entity type; an empty one for types without a container
	 */
	public static Vector getEntityContainer(int type) {
		int blockId = -1;
		switch (type) {
		case ENTITY_DATA_FIELD:
			blockId = BLOCK_DATA_FIELDS;
			break;
		case ENTITY_DATA_SECTION:
			blockId = BLOCK_DATA_SECTIONS;
			break;
		case ENTITY_REPORT:
			blockId = BLOCK_REPORTS;
			break;
		case ENTITY_TIMER:
			blockId = BLOCK_TIMERS;
			break;
		case ENTITY_TABLE:
			return ((MappingTableBlock) getBlock(BLOCK_MAPPING_DATA)).getMappingTables();
		}
		GpioBlock block = getBlock(blockId);
		return block instanceof EntityBlock ? ((EntityBlock) block).getEntityContainer() : new Vector();
	}

	/**
	 * @return the entity of the given type with the given id, or null
	 */
	public static GpioBaseEntity getEntity(int id, int type) {
		return getEntity(id, getEntityContainer(type));
	}

	/**
	 * @return the entity in the container with the given id, or null
	 */
	public static GpioBaseEntity getEntity(int id, Vector container) {
		if (container != null) {
			Enumeration e = container.elements();
			while (e.hasMoreElements()) {
				Object entity = e.nextElement();
				if (entity instanceof GpioBaseEntity && ((GpioBaseEntity) entity).getId() == id) {
					return (GpioBaseEntity) entity;
				}
			}
		}
		return null;
	}

	/**
	 * @return an instance (reader) of the given entity type, or null for an unknown type
	 */
	public static GpioBaseEntity getEntityInstance(int type) {
		switch (type) {
		case ENTITY_DATA_FIELD:
			return ((EntityBlock) getBlock(BLOCK_DATA_FIELDS)).getEntityReader();
		case ENTITY_DATA_SECTION:
			return new DataSection();
		case ENTITY_REPORT:
			return new Report();
		case ENTITY_ACTION:
			return new GpioAction();
		case ENTITY_EVENT:
			return new GpioEvent();
		case ENTITY_MAPPING:
			return new Mapping();
		case ENTITY_TIMER:
			return new GpioTimer();
		case ENTITY_BLOCK:
			return getBlock(BLOCK_VERSION_ID);
		}
		return null;
	}

	/**
	 * The printer model the document is made for; 0 until the model block exists.
	 */
	public static int getPrinterModel() {
		GpioBlock block = getBlock(BLOCK_PRINTER_MODEL);
		return block == null ? MODEL_THERMAL : ((PrinterModelBlock) block).getModel();
	}

	public static void setPrinterModel(int model) {
		((PrinterModelBlock) getBlock(BLOCK_PRINTER_MODEL)).setModel(model);
	}

	public static String getDocumentName() {
		return ((DocumentNameBlock) getBlock(BLOCK_DOCUMENT_NAME)).getDocumentName();
	}

	public static void setDocumentName(String name) {
		((DocumentNameBlock) getBlock(BLOCK_DOCUMENT_NAME)).setDocumentName(name);
	}

	public static String getPassword() {
		return ((PasswordBlock) getBlock(BLOCK_PASSWORD)).getPassword();
	}

	public static void setPassword(String password) {
		((PasswordBlock) getBlock(BLOCK_PASSWORD)).setPassword(password);
	}

	/**
	 * @return true if all the given product option bits are set
	 */
	public static boolean hasOption(int option) {
		return (options & option) == option;
	}

	public static void setOption(int option) {
		options |= option;
	}

	/**
	 * Starts a new, empty document.
	 */
	public static void reset() {
		for (GpioBlock block : blocks.values()) {
			block.reset();
		}
	}

	/**
	 * Writes the document: each non-empty block in id order.
	 */
	public static void write(DataOutputStream dos) throws IOException {
		for (GpioBlock block : blocks.values()) {
			block.write(dos);
		}
	}
}

/*
 * Abstract base for GPIO fields. It holds a slot, a 16-bit flag mask and an id. The id decides the
 * icon and whether the field is read-only. The read method works as a factory: it reads id, type,
 * flags and name, creates the subclass through EntityRegistry, and lets that subclass read its own
 * value. The write method writes the same layout in the same order, with the slot in the type
 * position. Subclasses supply the value handling through the abstract methods.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

import com.dalvivik.pma.file.BitMask;

/**
 * Base class for GPIO field entities.
 */

abstract class FieldEntity extends GpioBaseEntity {

	/**
	 * Maximum id value. 0x100.
	 */
	public static final int MAX_ID = 256;

	protected int slot = -1;
	/**
	 * Sixteen bits, so the whole mask fits in the short written by write.
	 */
	private BitMask flags = new BitMask(16);

	protected FieldEntity() {
		this("", -1, -1);
	}

	protected FieldEntity(int slot) {
		this("", slot, -1);
	}

	protected FieldEntity(String name, int slot, int id){
		super();		
		this.name = name;
		this.slot = slot; 
		this.id = id; 
		// Each field starts at level 3 with option 1 set.
		setLevel(3);
		setOption(true, 1);
	}

	public int getMaxId(){
		return MAX_ID;
	}
	
	public String getEntityType(){
		return "Field";
	}

	/**
	 * The id range picks the icon. Below 4096 it is gpioField, or gpioNovRamField when flag 0 is
	 * set. From 4096 to 8191 it is gpioReadWriteField, and 8192 and up is gpioReadOnlyField. Any
	 * exception gives null.
	 */
	public ImageIcon getIcon() {
		try {
			String baseName = "gpio";
			String name = null;
			if (id < 4096){
				name = baseName + 
					(hasFlag(0) ? "NovRamField" : "Field");
			} else if (id < 8192){
				name = baseName + "ReadWriteField";				
			}
			else {
				name = baseName + "ReadOnlyField";				
			}

			return (GpioEntity2.resources.getImageIcon(name, true));

		} catch (Exception e) {
		}
		return (null);
	}

	public void setSlot(int val){
		// Values outside 0 to 7 are ignored, so the slot keeps -1 from the constructors until a
		// valid one is set.
		if (val>=0 && val <= 7) {
			slot = val;
		}
	}

	public int getSlot(){
		return slot;
	}

	public void setFlag(int flag){
		flags.set(flag);
	}

	public boolean hasFlag(int flag){
		return flags.isSet(flag);
	}

	public boolean equals(Object other){
		// Two fields are equal when their ids match, whatever their names, slots or values.
		return (other instanceof FieldEntity &&
				((FieldEntity)other).getId() == getId());	
	}

	public boolean supportsValue(){
		return true;
	}
	
	public boolean isReadOnly(){
		return id >= 8192;	
	}
	
	/**
	 * Returns a newly created entity and leaves this instance unchanged.
	 */
	public GpioEntity read(DataInputStream in) throws IOException {

		// read id
		short id = in.readShort();
		// the slot selects the field class
		short type = in.readShort();
		short flg = in.readShort();
		FieldEntity entity = EntityRegistry.createEntity(type);
		entity.id = id;
		entity.flags = new BitMask(16, flg);

		short sz = in.readShort();
		// A length of zero or less skips the name, so the entity keeps the name it was created
		// with.
		if (sz > 0){
			byte[] bytes = new byte[sz];
			// All sz bytes of the name are read, even when they arrive in several chunks.
			in.readFully(bytes);
			entity.setName(new String(bytes));	
		}
		entity.readValue(in);
		return entity;
	}		

	public void write(DataOutputStream out) throws IOException{	
		out.writeShort(getId());
		out.writeShort((short)slot);
		out.writeShort(flags.getFlags());
		// The name is trimmed and encoded with the platform default charset. The length written is
		// the byte count, not the character count.
		byte[] bytes = getName().trim().getBytes();
		out.writeShort(bytes.length);
		out.write(bytes);
		writeValue(out);
	}
	
	abstract void setValueObject(Object value);
	
	abstract Object getValueObject();
	
	abstract void readValue(DataInputStream in) throws IOException;	
	
	abstract void writeValue(DataOutputStream out) throws IOException;

	abstract int getValueType();
	
}

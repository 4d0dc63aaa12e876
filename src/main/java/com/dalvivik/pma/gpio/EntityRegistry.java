package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import com.dalvivik.pma.util.GlyphTable;

public class EntityRegistry
implements GlyphTable
{
	/**
	 * A pseudo {@link FieldEntity FieldEntity} that represents
	 * an undefined field.
	 */
	public static final FieldEntity NONE = new FieldEntity()
	{
		public void readValue(DataInputStream din)
		throws IOException
		{};

		public void writeValue(DataOutputStream dout)
		throws IOException
		{};

		public void setValueObject(Object valueObject)
		{};

		public Object getValueObject()
		{return null;}

		public int getValueType()
		{return 0;}
	};

	/**
	 * Filled lazily by getCachedEntity and never cleared, so one entity is shared per ID.
	 */
	private static HashMap cache = new HashMap();
	/**
	 * An output entity's ID is 4096 plus its index here, so changing the order changes stored IDs.
	 */
	static final FieldEntity[] OUTPUT_ENTITIES = {
		new NumericValue("Opto-out", 0, 4096),
		new NumericValue("Relay", 0, 4097),
		new NumericValue("", 4, 4098)
	};
	/**
	 * An input entity's ID is 8192 plus its index, for example "Opto-in - 3" is 8195.
	 */
	static final FieldEntity[] INPUT_ENTITIES = {
		new NumericValue("Opto-in", 0, 8192),
		new OptoInput("Opto-in - 1", 8193, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 2", 8194, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 3", 8195, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 4", 8196, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 5", 8197, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 6", 8198, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 7", 8199, OptoInput.MODE_ACTIVE),
		new OptoInput("Opto-in - 8", 8200, OptoInput.MODE_ACTIVE)
	};

	/**
	 * Returns the FieldEntity identified by the specified ID.
	 * IDs below 4096 are looked up in the specified
	 * {@link GpioProperties GpioProperties}, the others among
	 * the built-in output (from 4096) and input (from 8192) entities.
	 */
	public static FieldEntity getEntity(GpioProperties props, int id)
	{
		FieldEntity field = null;
		if (id < 4096)
		{
			// User IDs are looked up in props, so props must not be null for IDs below 4096.
			field = (FieldEntity)GpioProperties.getEntity(id, 0);
		}
		else if (id < 8192)
		{
			// IDs past the end of the built-in tables return null, not NONE.
			if (id < 4096 + OUTPUT_ENTITIES.length)
				field = OUTPUT_ENTITIES[id - 4096];
			else
				field = null;
		}
		else
		{
			if (id < 8192 + INPUT_ENTITIES.length)
				field = INPUT_ENTITIES[id - 8192];
			else
				field = null;
		}
		return field;
	}

	/**
	 * Returns all the {@link FieldEntity FieldEntity}
	 * objects from the specified
	 * {@link GpioProperties GpioProperties}, together
	 * with the "built-in" Field Entities.
	 * @param prop the properties in which to retrieve
	 * the user-defined Field Entities
	 * @return the array of Field Entities, both built-in
	 * and user-defined
	 * @see #getEntity(GpioProperties, int)
	 */
	public static FieldEntity[] getAllEntities(GpioProperties prop)
	{
		// A filter of -1 sets every bit: user, input and output entities.
		return getFilteredEntities(prop, -1);
	}

	/**
	 * Returns a combination of the user-defined and predefined
	 * {@link FieldEntity Field Entities}, filtered by the bits of
	 * the filter:<ul>
	 * <li>1: the user-defined entities</li>
	 * <li>4: the built-in output entities</li>
	 * <li>2: the built-in input entities</li>
	 * </ul>
	 * @param prop the properties in which to retrieve
	 * the user-defined Field Entities
	 * @param filter an integer whose bits determine the filtering to
	 * apply to the array of field entities
	 * @return the array
	 * @see #getEntity(GpioProperties, int)
	 * @see #getAllEntities(GpioProperties)
	 */
	public static FieldEntity[] getFilteredEntities(GpioProperties prop, int filter)
	{
		Vector fields = new Vector();
		// Result order: user entities first, then output, then input, whatever the filter bits.
		if ((filter & 1) == 1 && prop != null)
		{
			Vector entities = GpioProperties.getEntityContainer(0);
			int size = entities.size();
			for (int i = 0; i < size; i++)
				fields.addElement(entities.elementAt(i));
		}
		if ((filter & 4) == 4)
			for (int i = 0; i < OUTPUT_ENTITIES.length; i++)
				fields.addElement(OUTPUT_ENTITIES[i]);
		if ((filter & 2) == 2)
			for (int i = 0; i < INPUT_ENTITIES.length; i++)
				fields.addElement(INPUT_ENTITIES[i]);

		int size = fields.size();
		FieldEntity[] array = new FieldEntity[size];
		for (int i = 0; i < size; i++)
			array[i] = (FieldEntity)fields.elementAt(i);

		return array;
	}

	public static FieldEntity getCachedEntity(int id)
	{
		Integer key = new Integer(id);
		// A null from createEntity is cached as well, so unknown IDs are never retried.
		if (!cache.containsKey(key))
			cache.put(key, createEntity(id));
		return (FieldEntity)cache.get(key);
	}

	/**
	 * IDs 0 through 5 become NumericValues of that kind, 6 a StringField and 7 an OptoInput; any
	 * other ID gives null.
	 */
	public static FieldEntity createEntity(int id)
	{
		FieldEntity field = null;
		switch (id)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				field = new NumericValue(id);
				break;
			case 6:
				field = new StringField();
				break;
			case 7:
				field = new OptoInput();
				break;
			default:
				field = null;
				break;
		}
		return field;
	}
}

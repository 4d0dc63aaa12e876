package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Action event entity that fires when a printer panel key (or multiple keys) are pressed.
 */
public class PanelKeyEntity extends GpioEvent implements ByteArrayEntity {
	public static final int FLAG_NONE = 0x0000;
	public static final int FLAG_SINGLE = 0x0001;
	public static final int FLAG_MULTI = 0x0002;

	/**
	 * Each mask is a single bit, and the code maps the key to its event type; the array index
	 * equals the bit position.
	 */
	public static final PanelKeyDef[] PANEL_KEYS = {
		new PanelKeyDef( 0x0001, GpioEntity.resources.getString("keyPause"), 0x0400 ) /*Pause*/,
		new PanelKeyDef( 0x0002, GpioEntity.resources.getString("keyMenu"), 0x0401 ) /*Menu*/,
		new PanelKeyDef( 0x0004, GpioEntity.resources.getString("keyEnter"), 0x0402 ) /*Enter*/,
		new PanelKeyDef( 0x0008, GpioEntity.resources.getString("keyLeft"), 0x0403 ) /*Left*/,
		new PanelKeyDef( 0x0010, GpioEntity.resources.getString("keyRight"), 0x0404 ) /*Right*/,
		new PanelKeyDef( 0x0020, GpioEntity.resources.getString("keyUp"), 0x0405 ) /*Up*/,
		new PanelKeyDef( 0x0040, GpioEntity.resources.getString("keyDown"), 0x0406 ) /*Down*/
	};

	/**
	 * Extended panel keys, chosen whenever the manager mode is not 0; masks run from bit 0 through
	 * bit 11.
	 */
	public static final PanelKeyDef[] PANEL_KEYS_EXTENDED = {
		new PanelKeyDef( 0x0001, GpioEntity.resources.getString("keyOnlineClear"), 0x0400 ) /*Online/Clear*/,
		new PanelKeyDef( 0x0002, GpioEntity.resources.getString("keyPaperAdvance"), 0x0401 ) /*Paper Advance*/,
		new PanelKeyDef( 0x0004, GpioEntity.resources.getString("keyViewEject"), 0x0402 ) /*View/Eject*/,
		new PanelKeyDef( 0x0008, GpioEntity.resources.getString("keyCancel"), 0x0403 ) /*Cancel*/,
		new PanelKeyDef( 0x0010, GpioEntity.resources.getString("keySetTof"), 0x0404 ) /*Set TOF*/,
		new PanelKeyDef( 0x0020, GpioEntity.resources.getString("keyPrtConfig"), 0x0405 ) /*Print Config*/,
		new PanelKeyDef( 0x0040, GpioEntity.resources.getString("keyJobSelect"), 0x0406 ) /*Job Select*/,
		new PanelKeyDef( 0x0080, GpioEntity.resources.getString("keyEnter"), 0x0407 ) /*Enter*/,
		new PanelKeyDef( 0x0100, GpioEntity.resources.getString("keyUpImp"), 0x0408 ) /*Up (impact)*/,
		new PanelKeyDef( 0x0200, GpioEntity.resources.getString("keyNext"), 0x0409 ) /*Next*/,
		new PanelKeyDef( 0x0400, GpioEntity.resources.getString("keyDownImp"), 0x040A ) /*Down (impact)*/,
		new PanelKeyDef( 0x0800, GpioEntity.resources.getString("keyPrev"), 0x040B ) /*Prev*/
	};

	private int keyMask = PANEL_KEYS[0].mask;
	private int keyFlags = FLAG_NONE;

	/**
	 * Default constructor.
	 */
	public PanelKeyEntity() {
		super();
		// The category has its top bit set, so as an int it is negative.
		groupID = 0x80000400;
		hasParameters = true;
		name = "Panel Key";
		id = 0x00020002;
		setOption( true, 0x00070000 );
	}

	public PanelKeyEntity( GpioProperties manager, int keyCode ) {
		this();
		// If no key has this code, the key mask keeps its default of the first key.
		PanelKeyDef[] keys = (GpioProperties.getPrinterModel() == 0) ? PANEL_KEYS : PANEL_KEYS_EXTENDED;

		for( int i = 0; i < keys.length; i++ ) {
			if( keys[i].code == keyCode ) {
				keyMask = keys[i].mask;
				break;
			}
		}
	}

	/**
	 * @param keyMask   The mask of pressed keys.
	 */
	public void setKeyMask( int keyMask ) {
		this.keyMask = keyMask;
		// Pressed keys are recomputed from the new mask, so the flag and delay follow the
		// combination size.
		Object[] keys = getPressedKeys();
		setOption( (keys.length > 1), 1 );
		// Two or more keys at once set option bit 1 and a delay of 3; a single key clears both.
		setLevel( (keys.length > 1) ? 3 : 0 );
	}

	/**
	 * @return The mask of pressed keys.
	 */
	public int getKeyMask() {
		return keyMask;
	}

	/**
	 * @return Information about this entity's function.
	 */
	public String getInfo() {
		Object[] keys = getPressedKeys();
		String info = "Key ";
		PanelKeyDef k;

		for( int i = 0; i < keys.length; i++ ) {
			k = (PanelKeyDef)keys[i];
			if( i > 0 ) {
				info = info + " + ";
			}
			info = info + "\u0100" + k.label + "\u0100";
		}
		info = info + " pressed.";

		return info;
	}

	/**
	 * @return An array of the keys being pressed.
	 */
	private Object[] getPressedKeys() {
		Vector v = new Vector();
		PanelKeyDef[] keys = (GpioProperties.getPrinterModel() == 0) ? PANEL_KEYS : PANEL_KEYS_EXTENDED;
		
		for( int i = 0; i < keys.length; i++ ) {
			// A key counts as pressed only when all its mask bits are set; bits that match no key
			// are ignored.
			if( (keyMask & keys[i].mask) == keys[i].mask ) {
				v.addElement( keys[i] );
			}
		}

		return v.toArray();
	}

	/**
	 * @return The highest (0-based) bit position set in the key mask.
	 */
	private int findHighestKeyBit() {
		int mask;
		
		for( int bit = 31; bit >= 0; bit-- ) {
			mask = 0x1 << bit;
			if( (keyMask & mask) == mask ) {
				return bit;
			}
		}
		// A zero mask returns 0, the same as a mask with only bit 0 set.
		return 0; // invalid mask
	}

	/**
	 * @return 1 if this entity is valid; 2 if a key bit is beyond the keys of the default panel.
	 */
	public int validateEntity() {
		int errorCode = 1;
		int bitNum = findHighestKeyBit();
		// In mode 0 only bits 0..6 name keys; for example, a highest bit of 7 gives 2.
		if ((GpioProperties.getPrinterModel() == 0) && (bitNum >= PANEL_KEYS.length)) {
			errorCode = 2;
		}
		return errorCode;
	}

	/**
	 * Populates entity's field values given an array of bytes
	 * @param bytes
	 * @throws IOException
	 */
	public void loadBytes(byte[] bytes) throws IOException{
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		DataInputStream data_in = new DataInputStream(stream);
		
		setKeyMask(data_in.readInt());
		// Flags are read after setKeyMask, so setKeyMask's own flag updates cannot overwrite them.
		keyFlags = data_in.readShort();
	}

	/* Write an entity to an output stream */
	public void write( DataOutputStream out ) throws IOException {
		Object[] pressedKeys = getPressedKeys();
		PanelKeyDef keyDef;

		// The mask form writes 6 bytes, an int mask plus short flags, followed by the entity id.
		if( pressedKeys.length > 1 || keyFlags != FLAG_NONE ) { // key combinations and flags use the mask form
			out.writeShort( 6 );
			out.writeInt( keyMask );
			out.writeShort( keyFlags );
			out.writeInt( 0x00020002 );
		} else if( pressedKeys.length == 1 ) {
			out.writeShort( 0 );
			keyDef = (PanelKeyDef)pressedKeys[0];
			out.writeInt( keyDef.code );
		}
	}
}

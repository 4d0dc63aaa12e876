package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class GpioDevice implements CommonConstants {

	private static PrinterModelBlock scanCounter_ = new PrinterModelBlock();
	private static MappingTableBlock lookupTable_ = new MappingTableBlock();
	private static VersionBlock optionList_ = new VersionBlock();
	private static ConfigurationBlock header_ = new ConfigurationBlock();
	/**
	 * Positions in this array are the block numbers used by getBlock, getEntityList and saveAll;
	 * reordering changes them.
	 */
	private final static GpioBlock[] BLOCKS = {
			lookupTable_,
			optionList_,
			scanCounter_,
			new EntityBlock( 3, GpioRegistry.NULL_ENTITY ),
			new EntityBlock( 4, new Report() ),
			new EntityBlock( 5, new SectionEntity() ),
			new EntityBlock( 6, new GpioTimer() ),
			header_, new DebounceBlock(), };
	
	private static DocumentNameBlock stringStore_ = new DocumentNameBlock();
	private static PasswordBlock descriptionStore_ = new PasswordBlock();
	private static HardwareProperties runtimeConfig_ = HardwareProperties.getInstance();
	/** Extra blocks, addressed by block numbers starting at 32768. */
	private final static GpioBlock[] EXTRA_BLOCKS = {
			stringStore_,
			descriptionStore_,
			new MappingTableBlock.TablePropertyBlock(),
			new VersionControlBlock(),
			runtimeConfig_,
	};
	// an execution control object for managing multi-thread execution
	private static final Object LOCK = new Object();
	private static int featureFlags = 0;
	private static boolean running = false;

	private GpioDevice() {}

	/**
	 * Clear the data of all blocks. Returns at once when a clear is already
	 * running.
	 */
	public static void initializeAll() {
		synchronized ( LOCK ) {
			// The check and set happen under LOCK so only one caller clears the blocks; later
			// callers return without waiting.
			if ( running ) return;
			running = true;
		}
		try {

			GpioBlock[] all = getAllBlocks();
			for (int i = 0; i < all.length; i++) {
				all[ i ].reset();
			}

		} catch ( Exception e ) {
		    System.out.println(e);
		    return;
		} finally {
			// Reset outside the lock; the finally block runs even on the early return after an
			// exception.
			running = false;
		}
	}
	/** Get a vector of all entities in the specified entity list. */
	public static Vector getEntityList( int listId_ ) {
		// Unlisted ids yield null, so callers must check for it.
		Vector entities_ = null;

		// extract the vector from an entity block
		switch ( listId_ ) {
		case 0:
			entities_ = ((EntityBlock)BLOCKS[3]).getEntityContainer();
			break;
		case 1:
			entities_ = ((EntityBlock)BLOCKS[5]).getEntityContainer();
			break;
		case 2:
			entities_ = ((EntityBlock)BLOCKS[4]).getEntityContainer();
			break;
		case 6:
			entities_ = lookupTable_.getMappingTables();
			break;
		case 7:
			entities_ = ((EntityBlock)BLOCKS[6]).getEntityContainer();
			break;
		default:
			break;
		}
		return entities_;
	}
	/** Get the block with the specified offset. */
	public static GpioBlock getBlock( int blockId_ ) {
		if ( blockId_ >= 0 && blockId_ < BLOCKS.length ) {
			return BLOCKS[ blockId_ ];
		} else if ( blockId_ >= 32768 ) {
			blockId_ -= 32768;
			if ( blockId_ < EXTRA_BLOCKS.length ) {
				return EXTRA_BLOCKS[ blockId_ ];
			}
		}
		return null;
	}
	
	/** Set the printer model count associated with this configuration. */
	public static void setCounter( int count_ ) {
		scanCounter_.setModel( count_ );
	}
	
	/** Get the printer model count associated with this configuration. */
	public static int getCounter() {
		// The static field is always initialized, so the null branch never runs here.
		return scanCounter_ == null ? 0 : scanCounter_.getModel();
	}
	
    /** Get the category of the option block. */
	public static int getOptionCount() {
	    return optionList_.getLevel();
	}

	public void updateStatus( boolean state_, int flag_ ) {}
	
	/** Return true if the option block has the given flag set. */
	public static boolean isOptionSet( int bitPatt_ ) {
	    return optionList_.hasOption( bitPatt_ );
	}
	
	public static void setStoredName( String doc_ ) {
		stringStore_.setDocumentName( doc_ );
	}

	public static String getStoredName() {
		return stringStore_.getDocumentName();
	}

	public static void setDescription( String desc_ ) {
		descriptionStore_.setPassword( desc_ );
	}

	public static String getDescription() {
		return descriptionStore_.getPassword();
	}

	private static boolean isValidType( int type_ ) {
		return type_ >= 0 && type_ <= 8;
	}

	/**
	 * Get a reference to the first entity of the specified type in the
	 * system.
	 * <p>
	 * @return the required entity (or <b>null</b> if none was found)
	 */
	public static GpioBaseEntity getFirstEntity( int listType_ ) {
		GpioBaseEntity entity = null;
		Vector ents = getEntityList( listType_ );
		if ( ents != null && ents.size() > 0 ) {
			entity = (GpioBaseEntity)ents.elementAt( 0 );
		}
		return entity;
	}
	/**
	 * Get a reference to an entity of the type and id from the system.
	 * <p>
	 * @return the required entity (or <b>null</b> if none was found)
	 */
	public static GpioBaseEntity findEntityOfType( int entityId_, int ofType_ ) {
		return findInVector( entityId_, getEntityList( ofType_ ) );
	}
	/**
	 * Get a reference to an entity of the given id.
	 * <p>
	 * @return the required entity (or <b>null</b> if none was found)
	 */
	public static GpioBaseEntity findInVector( int entityId_, Vector entities_ ) {
		GpioBaseEntity found = null;
		if ( entities_ != null ) {
			Enumeration entries = entities_.elements();
			while ( entries.hasMoreElements() && found == null ) {
				Object entry = entries.nextElement();
				if ( entry instanceof GpioBaseEntity
						&& ( (GpioBaseEntity)entry ).getId() == entityId_ ) {
					found = (GpioBaseEntity)entry;
				}
			}
		}
		return found;
	}
	/**
	 * Obtain an object of the specified type.
	 * <p>
	 * @exception NoSuchElementException if the type has no entity template.
	 */
	public static GpioBaseEntity getEntityInstance( int ofType_ ) throws NoSuchElementException {

		GpioBaseEntity entity = null;

		// Types 3 to 6 and 8 pass this check but hit the default branch and throw; types outside 0
		// to 8 return null instead.
		if ( isValidType( ofType_ ) ) {

			// create an object based on it's type ID
			switch ( ofType_ ) {
			case 0:
				entity = ((EntityBlock)BLOCKS[3]).getEntityReader();
				break;
			case 1:
				entity = ((EntityBlock)BLOCKS[5]).getEntityReader();
				break;
			case 2:
				entity = ((EntityBlock)BLOCKS[4]).getEntityReader();
				break;
			case 7:
				entity = ((EntityBlock)BLOCKS[6]).getEntityReader();
				break;
			default:
				throw new NoSuchElementException(
					"GpioProperties.getEntityInstance() - Invalid entity type [" + ofType_ + "]" );
			}
		}
		return entity;
	}
	
	private static GpioBlock[] getAllBlocks() {
		GpioBlock[] all = new GpioBlock[ BLOCKS.length + EXTRA_BLOCKS.length ];
		int i = 0;
		for ( int j = 0; j < BLOCKS.length; ++j ) {
			all[ i++ ] = BLOCKS[ j ];
		}
		for ( int j = 0; j < EXTRA_BLOCKS.length; ++j ) {
			all[ i++ ] = EXTRA_BLOCKS[ j ];
		}
		return all;
	}
	
	public static void setFlag( int flags_ ) {
		featureFlags |= flags_;
	}
	
	public static boolean isFlagSet( int flags_ ) {
		// True only when all requested bits are set; a zero mask always returns true.
		return ( featureFlags & flags_ ) == flags_;
	}
	
	/** Write all <tt>GPIO</tt>-specific objects to the output stream
	 *  as one long big-endian byte array. The order of the objects is
	 *  fixed.
	 */
	static public void saveAll( DataOutputStream file_ )
		throws IOException {
		
		// build a set of output buffers
		ByteArrayOutputStream tableBytes = new ByteArrayOutputStream();
		DataOutputStream tableOut = new DataOutputStream( tableBytes );
	
		// block 7 is written first when its flag 1 is set; otherwise only its
		// initial input is kept
		ConfigurationBlock dataFieldBlock_ = (ConfigurationBlock)getBlock( 7 );

		// Block 7 is header_, so the cast holds as long as BLOCKS keeps that order.
		if ( dataFieldBlock_.hasOption( 1 ) ) {
			dataFieldBlock_.write( tableOut );
			// Writing block 7 clears the empty action's output state; otherwise that state takes
			// block 7's initial input.
			GpioAction.initialIoAction.inputStateBitMask = 0;
		} else {
			GpioAction.initialIoAction.inputStateBitMask = dataFieldBlock_.getInputState();
		}
	
		// the remaining blocks go to the buffer
		getBlock( 8 ).write( tableOut );
		
		getBlock( 3 ).write( tableOut );
		getBlock( 5 ).write( tableOut );
		getBlock( 4 ).write( tableOut );
		getBlock( 6 ).write( tableOut );

		getBlock( 32768 ).write( tableOut );
		getBlock( 32769 ).write( tableOut );
		// This write sequence fixes the file layout and must match the reading side.
		getBlock( 2 ).write( tableOut );
		getBlock( 0 ).write( tableOut );
		getBlock( 32770 ).write( tableOut );
		getBlock( 32771 ).write( tableOut );
		getBlock( 32772 ).write( tableOut );
		
		// block 1 goes straight to the output, ahead of the buffer
		getBlock( 1 ).write( file_ );
	
		file_.write( tableBytes.toByteArray() );
	}
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.MessageBundle;

/**
 * A mapping pairs one event with one action. Its file version is the higher of the two parts'
 * versions.
 */
public class Mapping extends DisplayItem implements Cloneable
{
	/** Entity resources */
	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager"); 

	/**
	 * These reader instances are shared by every mapping. read() sets their properties again
	 * before each use so they work with the current configuration.
	 */
	private static GpioEvent eventReader   = new GpioEvent();
	private static GpioAction2 actionReader = new GpioAction2();
	
	/** Verification flags */
	public static final int INFO_FLAGS = 0;
	/**
	 * The low bits hold state flags. Bits 16 to 19 record the outcome of validateEntity for the
	 * event and the action.
	 */
	public static final int FLAG_NONE   			= 0x00000000;
	public static final int FLAG_DISABLE  			= 0x00000001;
	public static final int FLAG_UNINTERRUPTED  	= 0x00000002;
	
	public static final int FLAG_EVENT_ERROR 		= 0x00010000; 
	public static final int FLAG_EVENT_WARNING 		= 0x00020000; 
	public static final int FLAG_ACTION_ERROR 		= 0x00040000; 
	public static final int FLAG_ACTION_WARNING 	= 0x00080000; 
	
	/** Event definition */
	private GpioEvent gpioEvent;
	
	/** Action definition */
	private GpioAction2 gpioAction;
	
	/** flags. */
	private int flags = FLAG_NONE;
	
	/**
	 * Constructor.
	 */
	public Mapping()
	{
		this("", new GpioEvent(), new GpioAction2());
	}
	
	/**
	 * Constructor.
	 */
	public Mapping(String name, GpioEvent gpioEvent, GpioAction2 gpioAction)
	{
		this(name, gpioEvent, gpioAction, null);		
	}
	
	/**
	 * Constructor.
	 */
	public Mapping(String name, GpioEvent gpioEvent, GpioAction2 gpioAction, GpioProperties properties)
	{
		super();
		
		// properties must be assigned before the setters below, because each setter passes it on
		// to the event or the action.
		this.name             = name;
		this.properties       = properties;
				
		this.setGpioEvent (gpioEvent);
		this.setGpioAction(gpioAction);
		
		// update file version
		setFileVersion( Math.max( gpioEvent.getFileVersion(), gpioAction.getFileVersion()) );
	}
	
	/**
	 * @return	Maximum id value that can be assigned to a GPIO entity instance 
	 * 			of this type.
	 */
	public int getMaxId()
	{
		return Integer.MAX_VALUE;
	}
	
	/**
	 * @return	Entity type.
	 */
	public String getEntityType()
	{
		return "Mapping";
	}
	
	/**
	 * This method sets the event associated with this Mapping.
	 * @param gpioEvent	The event.
	 */
	private void setGpioEvent(GpioEvent gpioEvent)
	{
		this.gpioEvent = gpioEvent;
		
		this.gpioEvent.setProperties(properties);	
		
		// update file version from event
		updateFileVersion(true, gpioEvent.getVersionInfo());
	}
	
	/**
	 * @return	The Mapping's associated GpioEvent.
	 */
	public GpioEvent getGpioEvent()
	{
		return gpioEvent;
	}
	
	/**
	 * This method sets the action to associate with this mapping.
	 * @param gpioAction		The mapping's action.
	 */
	private void setGpioAction(GpioAction2 gpioAction)
	{
		this.gpioAction = gpioAction;
		
		this.gpioAction.setProperties(properties);
		
		// update file version from action
		updateFileVersion(true, gpioAction.getVersionInfo());
	}
	
	/**
	 * @return	The Mapping's associated GpioAction
	 */
	public GpioAction2 getGpioAction()
	{
		return gpioAction;
	}
	
	/**
	 * This method checks whether the given feature flag is set or not.
	 * @param flag	The flag to check.
	 */
	public boolean testFlag(int flag)
	{
		// When a mask with several bits is given, the test passes if any one of those bits is set.
		return ((this.flags & flag) > 0);
	}
	
	/**
	 * This method sets the given feature flag.
	 * @param flag	The flag to set.
	 */
	public void setFlag(int flag)
	{
		this.flags |= flag;
	}
	
	/**
	 * This method clears the given feature flag.
	 * @param flag	The flag to clear.
	 */
	public void clearFlag(int flag)
	{
		this.flags &= ~flag;
	}
	
	/**
	 * This method resets all the flags to the default value.
	 */
	public void resetFlags()
	{
		this.flags = FLAG_NONE;
	}
	
	/**
	 * Overrides clone().
	 */
	public Object clone()
	{
		Mapping newObj = null;
		try
		{
			// super.clone copies fields shallowly. The event and action are cloned so the copy can
			// be edited on its own. properties stays shared.
			newObj = (Mapping) super.clone();
			newObj.name = new String(this.name);			
			newObj.gpioEvent = (GpioEvent) this.gpioEvent.clone();
			newObj.gpioAction = (GpioAction2) this.gpioAction.clone();
		}
		catch(CloneNotSupportedException e){}
		return newObj;
	}
	
	/*
	 * Overrides toString().
	 */
	public String toString()
	{
		return name + " - " + gpioEvent + " - " + gpioAction;
	}
	
	/**
	 * Checks whether this mapping uses the given GPIO entity and, if so, adds
	 * this mapping's node to the parent node.
	 * 
	 * @param type
	 * @param id
	 * @param parent
	 * @return	True, if the GPIO entity is in use, false otherwise.
	 */
	public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode parent)
	{
		// The child count is taken first, so the result reflects only the nodes this call adds.
		int childrenBefore = parent.getChildCount();

		//collect the nodes of event and action under this mapping's node
		DefaultMutableTreeNode ge = createTreeNode();

		//if db object uses  the gpio, add selected node
		gpioEvent.usesGpioEntity(type, id, ge);
		gpioAction.usesGpioEntity(type, id, ge);

		//only need to add as a parent if we have children
		if ( ge.getChildCount() > 0)
			parent.add(ge);

		return parent.getChildCount() > childrenBefore;
	}
	
	/**
	 * This method validates the given resource entity, verifying that its definition
	 * is consistent. As fallout from the validation process, it sets any needed flags 
	 * in the resource entity.
	 * 
	 * @return	A mask of error codes (1 = fatal error, 2 = warning).
	 */
	public int validateEntity()
	{
		int errorCode = 0;
		
		int errorCodeEvent = gpioEvent.validateEntity();
		// Result flags are cleared before any are set, so only this run's results remain. Note the
		// numbering: each child reports 2 for an error and 1 for a warning, but this method
		// returns 1 for an error and 2 for a warning.
		this.clearFlag(FLAG_EVENT_ERROR | FLAG_EVENT_WARNING | FLAG_ACTION_ERROR | FLAG_ACTION_WARNING);
		// An error from either part also disables the mapping. For example, an event warning plus
		// an action error returns 3.
		if (errorCodeEvent == 2)
		{
			setFlag(FLAG_DISABLE);
			setFlag(FLAG_EVENT_ERROR);
			errorCode |= 1;
		}
		else if (errorCodeEvent == 1)
		{
			setFlag(FLAG_EVENT_WARNING);
			errorCode |= 2;
		}
		
		int errorCodeAction = gpioAction.validateEntity();
		if (errorCodeAction == 2)
		{
			setFlag(FLAG_DISABLE);
			setFlag(FLAG_ACTION_ERROR);
			errorCode |= 1;
		}
		else if (errorCodeAction == 1)
		{
			setFlag(FLAG_ACTION_WARNING);
			errorCode |= 2;
		}
		
		return errorCode;
	}
	
	/**
	 * This method converts a Mapping object to a String.
	 * 
	 * @return 	The string representing the Mapping data in <MAPPING> XML
	 * 				ready to be output as part of the mapping section.
	 */
	public String mappingToString()
	{
		String s = "\n<MAPPING " + name + " >\n";
		s+=gpioEvent.eventToString();
		s+=gpioAction.toString();
		s+="</MAPPING>\n";
		return s;
	}
	
	/**
	 * This method reads a Mapping entity from the given data input stream.
	 * 
	 * @param dis		The input stream.
	 * @return Mapping	The mapping just read.
	 * @throws IOException
	 */
	public GpioEntity2 read(DataInputStream dis) throws IOException
	{
		// read builds a new Mapping and leaves this one unchanged. This instance only supplies the
		// properties.
		Mapping mapping = new Mapping();
		mapping.setProperties(properties);
		
		//
		// reading flags and name
		//
		short len = dis.readShort();
		
		// Block layout: token 0, then four flag bytes in big-endian order, then the name bytes up
		// to the end of the block. For example, the name "AB" gives a length of 7.
		if (len > 0) {
			byte[] data = new byte[len];
			dis.read(data);
			int cursor = 0;
			while(cursor < len) {
				switch(data[cursor]) {
				case 0: // flags token
					cursor++;
					mapping.flags |= data[cursor++] << 24;
					mapping.flags |= data[cursor++] << 16;
					mapping.flags |= data[cursor++] << 8;
					mapping.flags |= data[cursor++] << 0; 
					break;
				}
				
				// Whatever follows the flags token is taken as the name, so the loop runs only
				// once.
				mapping.name = new String(data, cursor, len - cursor);
				// the rest of the block is the name
				cursor = len;
			}
		}
		//
		// reading event
		//
		eventReader.setProperties(properties);
		GpioEvent event = (GpioEvent) eventReader.read(dis);
		
		mapping.setGpioEvent(event);
		
		//
		// reading action
		//
		actionReader.setProperties(properties);
		GpioAction2 action = (GpioAction2) actionReader.read(dis);
		
		mapping.setGpioAction(action);
		
		//
		// mapping successfully read
		//
		return mapping;
	}
	
	/**
	 * This method writes the Mapping entity to a data output stream.
	 * 
	 * @param out	The data output stream where to write.
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException
	{
		// The name is trimmed before its length is taken, so the stored name is the one that gets
		// written.
		name = name.trim();
		
		byte[] nameBytes = name.getBytes();
		int nameLen = nameBytes.length;
		
		// The 5 counts the token byte plus the four flag bytes.
		out.writeShort(nameLen + 5);
		// flags token
		out.write(0);
		out.writeInt(flags);
		
		if (nameLen > 0) {
			out.write(nameBytes);
		}
		//
		// writing event
		//
		gpioEvent.write(out);
		
		//
		// writing action
		//
		gpioAction.write(out);
	}
}

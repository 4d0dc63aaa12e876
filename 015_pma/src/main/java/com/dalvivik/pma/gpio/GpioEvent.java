package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GpioEvent extends OutputAction {

    /**
     * EVENT_NEG_2147483648 Constant Field
     */
    public static final int EVENT_NEG_2147483648 = 0x80000000;

    /**
     * EVENT_NEG_2147483648_B Constant Field
     */
    public static final int EVENT_NEG_2147483648_B = 0x80000000;

    /**
     * EVENT_NEG_2147483392 Constant Field
     */
    public static final int EVENT_NEG_2147483392 = 0x80000100;

    /**
     * EVENT_NEG_2147483136 Constant Field
     */
    public static final int EVENT_NEG_2147483136 = 0x80000200;

    /**
     * EVENT_NEG_2147482880 Constant Field
     */
    public static final int EVENT_NEG_2147482880 = 0x80000300;

    /**
     * EVENT_NEG_2147482879 Constant Field
     */
    public static final int EVENT_NEG_2147482879 = 0x80000301;

    /**
     * EVENT_NEG_2147482624 Constant Field
     */
    public static final int EVENT_NEG_2147482624 = 0x80000400;

    /**
     * EVENT_NEG_2147482368 Constant Field
     */
    public static final int EVENT_NEG_2147482368 = 0x80000500;

    /**
     * EVENT_NEG_2147418112 Constant Field
     */
    public static final int EVENT_NEG_2147418112 = 0x80010000;

    /**
     * EVENT_NEG_2147352576 Constant Field
     */
    public static final int EVENT_NEG_2147352576 = 0x80020000;

    /** 
     * EVENT_256 Constant Field 256 
     */
    public static final int EVENT_256 = 256;
    /** EVENT_256_B Constant Field 256 */
    public static final int EVENT_256_B = 0x0100;
    /** EVENT_264 Constant Field 264 */
    public static final int EVENT_264 = 0x0100 + 8;

    /** EVENT_512 Constant Field 512 */
    public static final int EVENT_512 = 512;
    /** EVENT_512_B Constant Field 512 */
    public static final int EVENT_512_B = 0x0200;
    /** EVENT_513 Constant Field 513 */
    public static final int EVENT_513 = 0x0200 + 1;
    /** EVENT_514 Constant Field 514 */
    public static final int EVENT_514 = 0x0200 + 2;
    /** EVENT_515 Constant Field 515 */
    public static final int EVENT_515 = 0x0200 + 3;
    /** EVENT_516 Constant Field 516 */
    public static final int EVENT_516 = 0x0200 + 4;
    /** EVENT_517 Constant Field 517 */
    public static final int EVENT_517 = 0x0200 + 5;
    /** EVENT_518 Constant Field 518 */
    public static final int EVENT_518 = 0x0200 + 6;
    /** EVENT_519 Constant Field 519 */
    public static final int EVENT_519 = 0x0200 + 7;
    /** EVENT_520 Constant Field 520 */
    public static final int EVENT_520 = 0x0200 + 8;
    /** EVENT_521 Constant Field 521 */
    public static final int EVENT_521 = 0x0200 + 9;
    /** EVENT_522 Constant Field 522 */
    public static final int EVENT_522 = 0x0200 + 10;
    /** EVENT_523 Constant Field 523 */
    public static final int EVENT_523 = 0x0200 + 11;
    /** EVENT_524 Constant Field 524 */
    public static final int EVENT_524 = 0x0200 + 12;
    /** EVENT_525 Constant Field 525 */
    public static final int EVENT_525 = 0x0200 + 13;
    /** EVENT_526 Constant Field 526 */
    public static final int EVENT_526 = 0x0200 + 14;
    /** EVENT_527 Constant Field 527 */
    public static final int EVENT_527 = 0x0200 + 15;

    /** EVENT_768 Constant Field 768 */
    public static final int EVENT_768 = 768;
    /** EVENT_800 Constant Field 800 */
    public static final int EVENT_800 = 800;
    /** EVENT_848 Constant Field 848 */
    public static final int EVENT_848 = 848;
    /** EVENT_849 Constant Field 849 */
    public static final int EVENT_849 = 849;

    /** EVENT_769 Constant Field 769 */
    public static final int EVENT_769 = 0x0300 + 1;
    /** EVENT_770 Constant Field 770 */
    public static final int EVENT_770 = 0x0300 + 2;
    /** EVENT_776 Constant Field 776 */
    public static final int EVENT_776 = 0x0300 + 8;
    /** EVENT_786 Constant Field 786 */
    public static final int EVENT_786 = 0x0300 + 18;
    /** EVENT_779 Constant Field 779 */
    public static final int EVENT_779 = 0x0300 + 11;
    /** EVENT_801 Constant Field 801 */
    public static final int EVENT_801 = 0x0300 + 33;
    /** EVENT_802 Constant Field 802 */
    public static final int EVENT_802 = 0x0300 + 34;
    /** EVENT_808 Constant Field 808 */
    public static final int EVENT_808 = 0x0300 + 40;
    /** EVENT_818 Constant Field 818 */
    public static final int EVENT_818 = 0x0300 + 50;
    /** EVENT_811 Constant Field 811 */
    public static final int EVENT_811 = 0x0300 + 43;

    /** EVENT_774 Constant Field 774 */
    public static final int EVENT_774 = 0x0300 + 6;
    /** EVENT_806 Constant Field 806 */
    public static final int EVENT_806 = 0x0300 + 38;
    /** EVENT_780 Constant Field 780 */
    public static final int EVENT_780 = 0x0300 + 12;
    /** EVENT_787 Constant Field 787 */
    public static final int EVENT_787 = 0x0300 + 19;
    /** EVENT_788 Constant Field 788 */
    public static final int EVENT_788 = 0x0300 + 20;
    /** EVENT_790 Constant Field 790 */
    public static final int EVENT_790 = 0x0300 + 22;
    /** EVENT_792 Constant Field 792 */
    public static final int EVENT_792 = 0x0300 + 24;
    /** EVENT_793 Constant Field 793 */
    public static final int EVENT_793 = 0x0300 + 25;
    /** EVENT_812 Constant Field 812 */
    public static final int EVENT_812 = 0x0300 + 44;
    /** EVENT_819 Constant Field 819 */
    public static final int EVENT_819 = 0x0300 + 51;
    /** EVENT_820 Constant Field 820 */
    public static final int EVENT_820 = 0x0300 + 52;
    /** EVENT_822 Constant Field 822 */
    public static final int EVENT_822 = 0x0300 + 54;
    /** EVENT_824 Constant Field 824 */
    public static final int EVENT_824 = 0x0300 + 56;
    /** EVENT_825 Constant Field 825 */
    public static final int EVENT_825 = 0x0300 + 57;

    /** EVENT_800_B Constant Field 800 */
    public static final int EVENT_800_B = 0x0300 + 32;
    /** EVENT_832 Constant Field 832 */
    public static final int EVENT_832 = 0x0300 + 64;

    /** EVENT_797 Constant Field 797 */
    public static final int EVENT_797 = 0x0300 + 29;

    /** EVENT_829 Constant Field 829 */
    public static final int EVENT_829 = 0x0300 + 61;
    /** EVENT_850 Constant Field 850 */
    public static final int EVENT_850 = 0x0300 + 82;
    /** EVENT_851 Constant Field 851 */
    public static final int EVENT_851 = 0x0300 + 83;

    /** 
     * EVENT_775 Constant Field 775
     */
    public static final int EVENT_775 = 0x0300 + 7;
    /** EVENT_807 Constant Field 807 */
    public static final int EVENT_807 = 0x0300 + 39;

    /** EVENT_1024 Constant Field 1024 */
    public static final int EVENT_1024 = 1024;
    /** EVENT_1280 Constant Field 1280 */
    public static final int EVENT_1280 = 1280;

    /** EVENT_1024_B Constant Field 1024 */
    public static final int EVENT_1024_B = 0x0400;
    /** EVENT_1025 Constant Field 1025 */
    public static final int EVENT_1025 = 0x0400 + 1;
    /** EVENT_1026 Constant Field 1026 */
    public static final int EVENT_1026 = 0x0400 + 2;
    /** EVENT_1027 Constant Field 1027 */
    public static final int EVENT_1027 = 0x0400 + 3;
    /** EVENT_1028 Constant Field 1028 */
    public static final int EVENT_1028 = 0x0400 + 4;
    /** EVENT_1029 Constant Field 1029 */
    public static final int EVENT_1029 = 0x0400 + 5;
    /** EVENT_1030 Constant Field 1030 */
    public static final int EVENT_1030 = 0x0400 + 6;
    /** EVENT_1024_C Constant Field 1024 */
    public static final int EVENT_1024_C = 0x0400;

    /** EVENT_1025_B Constant Field 1025 */
    public static final int EVENT_1025_B = 0x0400 + 1;
    /** EVENT_1026_B Constant Field 1026 */
    public static final int EVENT_1026_B = 0x0400 + 2;
    /** EVENT_1027_B Constant Field 1027 */
    public static final int EVENT_1027_B = 0x0400 + 3;
    /** EVENT_1028_B Constant Field 1028 */
    public static final int EVENT_1028_B = 0x0400 + 4;
    /** EVENT_1029_B Constant Field 1029 */
    public static final int EVENT_1029_B = 0x0400 + 5;
    /** EVENT_1030_B Constant Field 1030 */
    public static final int EVENT_1030_B = 0x0400 + 6;
    /** EVENT_1031 Constant Field 1031 */
    public static final int EVENT_1031 = 0x0400 + 7;
    /** EVENT_1032 Constant Field 1032 */
    public static final int EVENT_1032 = 0x0400 + 8;
    /** EVENT_1033 Constant Field 1033 */
    public static final int EVENT_1033 = 0x0400 + 9;
    /** EVENT_1034 Constant Field 1034 */
    public static final int EVENT_1034 = 0x0400 + 10;
    /** EVENT_1035 Constant Field 1035 */
    public static final int EVENT_1035 = 0x0400 + 11;

    /** EVENT_1280_B Constant Field 1280 */
    public static final int EVENT_1280_B = 0x0500;
    /** EVENT_1280_C Constant Field 1280 */
    public static final int EVENT_1280_C = 0x0500;

    /** EVENT_1281 Constant Field 1281 */
    public static final int EVENT_1281 = 0x0500 +1;
    /** EVENT_1282 Constant Field 1282 */
    public static final int EVENT_1282 = 0x0500 + 2;
    /** EVENT_1282_B Constant Field 1282 */
    public static final int EVENT_1282_B = 0x0500 + 2;
    /** EVENT_1283 Constant Field 1283 */
    public static final int EVENT_1283 = 0x0500 + 3;
    /** EVENT_1284 Constant Field 1284 */
    public static final int EVENT_1284 = 0x0500 + 4;
    /** EVENT_1285 Constant Field 1285 */
    public static final int EVENT_1285 = 0x0500 + 5;
    /** EVENT_1286 Constant Field 1286 */
    public static final int EVENT_1286 = 0x0500 + 6;
    /** EVENT_1287 Constant Field 1287 */
    public static final int EVENT_1287 = 0x0500 + 7;
    /** EVENT_1288 Constant Field 1288 */
    public static final int EVENT_1288 = 0x0500 + 8;
    /** EVENT_1289 Constant Field 1289 */
    public static final int EVENT_1289 = 0x0500 + 9;
    /** EVENT_1290 Constant Field 1290 */
    public static final int EVENT_1290 = 0x0500 + 10;
    /** EVENT_1291 Constant Field 1291 */
    public static final int EVENT_1291 = 0x0500 + 11;
    /** EVENT_1344 Constant Field 1344 */
    public static final int EVENT_1344 = 0x0500 + 64;
    /** EVENT_1345 Constant Field 1345 */
    public static final int EVENT_1345 = 0x0500 + 65;

    /** EVENT_1536 Constant Field 1536 */
    public static final int EVENT_1536 = 1536;
    /** EVENT_1536_B Constant Field 1536 */
    public static final int EVENT_1536_B = 1536;
    /** EVENT_1537 Constant Field 1537 */
    public static final int EVENT_1537 = 1537;
    /** EVENT_1538 Constant Field 1538 */
    public static final int EVENT_1538 = 1538;
    /** EVENT_1539 Constant Field 1539 */
    public static final int EVENT_1539 = 1539;

    /** EVENT_65536 Constant Field 65536 */
    public static final int EVENT_65536 = 0x10000;

    /** EVENT_131071 Constant Field 131071 */
    public static final int EVENT_131071 = 0x1ffff;
    /** EVENT_131072 Constant Field 131072 */
    public static final int EVENT_131072 = 0x20000;
    /** EVENT_196607 Constant Field 196607 */
    public static final int EVENT_196607 = 0x2ffff;

    /** EVENT_131072_B Constant Field 131072 */
    public static final int EVENT_131072_B = 0x20000;
    /** EVENT_131073 Constant Field 131073 */
    public static final int EVENT_131073 = 0x20000 + 1;
    /** EVENT_131074 Constant Field 131074 */
    public static final int EVENT_131074 = 0x20000 + 2;
    
    public static final int EVENT_2147483647 = 0x7fffffff;

    /**
     * Set from the id by setId; Integer.MIN_VALUE marks an id that falls in no category.
     */
    public int category;

    /** 
     * Constructor GpioEvent 
     */
    public GpioEvent(){
        // Defaults to the first input id of the 256 block, which setId places in the
        // EVENT_NEG_2147483392 category.
        this("Input Opto-coupler",EVENT_256); //$NON-NLS-1$
    }
    
    /**
     * Constructor GpioEvent 
     * @param entityName
     * @param id
     */
    public GpioEvent(final String entityName, final int id){
        // 458752 is 0x70000, which sets the 65536 and 131072 flags and so lists the event in both
        // print modes of filterEvents.
        this(entityName, id, 458752);
    }
    
    /**
     * Constructor GpioEvent
     *  
     * @param entityName  
     * @param id  
     * @param flags
     */
    public GpioEvent(final String entityName, final int id, final int flags){
    		super();
    		// Holds a value before setId runs, because setId leaves category unchanged for ids
    		// between 1024 and 1279 and for ids from 0x20000 up.
    		category = Integer.MIN_VALUE;
        name = entityName;
        
        // Runs before setId, so the flags are in place when setId derives the category and
        // settability.
        setFlag2(true, flags);
        // setId may rewrite the id and the name, so it must run after name is assigned.
        setId(id);
    }
    
    /** 
     * Method filterEvents 
     * @param printMode
     * @return Object[]
     */
    public static Object[] filterEvents(final int printMode) {
    	// Preserves the order of allEvents, including the header rows whose ids are 0xF0000000.
    	final Vector vector = new Vector();
    	
    	// Mode 0 keeps events with the 65536 flag and any other mode keeps those with 131072; an
    	// event with both flags shows in every mode.
    	if (printMode == 0) {
    		for (int i = 0; i < GpioEvent.allEvents.length; i++) {
    			if (GpioEvent.allEvents[i].hasFlag(65536))
    				vector.addElement(GpioEvent.allEvents[i]);
    		}
    	}
    	else
    	{
    		for (int i = 0; i < GpioEvent.allEvents.length; i++) {
    			if (GpioEvent.allEvents[i].hasFlag(131072))
    				vector.addElement(GpioEvent.allEvents[i]);
    		}
    	}
    	return vector.toArray();		
	}

    /** 
     * Method getEntityType 
     * @return String
     */
    public String getEntityType() {
    	return "Event"; //$NON-NLS-1$
    }
    
    /**
     * getName returns the display name of the event
     * 
     * @return String
     */
    public String getName(){
    	final String name = new String();
    	
    	// An input event has the same fixed name in every mode; its line number and state come
    	// from getDetails.
    	if (category == GpioEvent.EVENT_NEG_2147483392)
    		return "Input Opto-coupler"; //$NON-NLS-1$
    	
    	// mode 0 is the label mode, any other mode is the page mode
    	switch (id) {
    	// Mode 0 is the label mode and any other mode is the page mode, so the same id gets a
    	// different name in each.
    	case GpioEvent.EVENT_524:
    		return (manager.getMode() == 0) ? "Printer Paused" : "Printer Local"; //$NON-NLS-1$ //$NON-NLS-2$
    	case GpioEvent.EVENT_526:
    		return "Single " + ((manager.getMode() == 0) ? "Label" : "Page") + " Printing Invoked"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    	case GpioEvent.EVENT_527:
    		return "Continues " + ((manager.getMode() == 0) ? "Label" : "Page") + " Printing Invoked"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    	default:
    	}
    		
		// All other ids keep the name stored on the entity.
		return super.getName();
    }
    
    /**
     * getMaxId returns the highest allowed id
     * 
     * @return int
     */
    public int getMaxId(){
    	return Integer.MAX_VALUE;
    }
    
    /**
     * Method setId, also derives the category and settability from the id
     * @param id 
     */
    public void setId(final int id) {
	    // The ranges below are tested on this.id, so it is set first; ids 523 and 524 are then
	    // changed to 524.
	    this.id = id;
	
	    // Ids from 0x20000 up keep their category and settability; read builds subclasses for
	    // them.
	    if (this.id < 0x20000){
	        // Negative ids fall in this branch too; the header rows use 0xF0000000, which is
	        // negative as an int.
	        if (this.id < EVENT_256) {
	            category = EVENT_NEG_2147483648;
	            isSettable = false;
	        } else if (this.id < EVENT_512) {
	            category = EVENT_NEG_2147483392;
	            isSettable = true;
	        } else if (this.id < EVENT_768) {
	            // 523 and 524 share the name "Printer Local", so both are stored as 524.
	            if (this.id == EVENT_523 || this.id == EVENT_524) {
	                this.id = GpioEvent.EVENT_524;
	                name = "Printer Local"; //$NON-NLS-1$
	            } else if (this.id == EVENT_516) {
	                name = "Job Printed"; //$NON-NLS-1$
	            }
	
	            category = EVENT_NEG_2147483136;
	            isSettable = false;
	        } else if (this.id < EVENT_1024) {
	            switch (this.id) {
	            case GpioEvent.EVENT_769:
	            case GpioEvent.EVENT_770:
	            case GpioEvent.EVENT_776:
	            case GpioEvent.EVENT_786:
	            case GpioEvent.EVENT_779:
	            case GpioEvent.EVENT_801:
	            case GpioEvent.EVENT_802:
	            case GpioEvent.EVENT_808:
	            case GpioEvent.EVENT_818:
	            case GpioEvent.EVENT_811:
	            case GpioEvent.EVENT_774:
	            case GpioEvent.EVENT_806:
	            case GpioEvent.EVENT_780:
	            case GpioEvent.EVENT_787:
	            case GpioEvent.EVENT_788:
	            case GpioEvent.EVENT_790:
	            case GpioEvent.EVENT_792:
	            case GpioEvent.EVENT_793:
	            case GpioEvent.EVENT_812:
	            case GpioEvent.EVENT_819:
	            case GpioEvent.EVENT_820:
	            case GpioEvent.EVENT_822:
	            case GpioEvent.EVENT_824:
	            case GpioEvent.EVENT_825:
	            case GpioEvent.EVENT_848:
	            case GpioEvent.EVENT_849:
	                category = EVENT_NEG_2147482880;
	                isSettable = true;
	                break;
	            // These four give the category that getDetails spells out with the ribbon-low and
	            // any-warning texts.
	            case GpioEvent.EVENT_797:
	            case GpioEvent.EVENT_829:
	            case GpioEvent.EVENT_850:
	            case GpioEvent.EVENT_851:
	                category = EVENT_NEG_2147482879;
	                isSettable = true;
	                break;
	            default :
	                category = Integer.MIN_VALUE;
	                isSettable = false;
	                break;
	            }
	        } else if (this.id >= GpioEvent.EVENT_1280) {
	            if (this.id < EVENT_1536) {
	                category = EVENT_NEG_2147482368;
	                isSettable = true;
	            } else if (this.id < EVENT_65536) {
	            	category = EVENT_NEG_2147482880;
	                isSettable = true;
	            } else if (this.id <= EVENT_131071) {
	            	isSettable = true;
	                category = EVENT_NEG_2147418112;	            	
	            }
	        }
	    }
	}
    
    /** 
     * Method read 
     * @param dis 
     * @return GpioEntity
     * @throws IOException
     */
    public GpioEntity read(final DataInputStream dis) throws IOException {
    	
     	// This is the result unless the id calls for a subclass; the receiver acts only as a
     	// factory.
     	GpioEvent event = new GpioEvent();
		event.setManager(manager);
    	
        // The record has a 16-bit name length, the name bytes and then an int id, which is the
        // order write uses.
        final short nameLen = dis.readShort();
        final byte[] bytes = new byte[nameLen];
        // readFully blocks until every name byte has been read.
        if (bytes.length > 0)
			dis.readFully(bytes);
        
        final int id = dis.readInt();

        // Ids from 0x20000 up map to subclasses that load their data from the name bytes.
        if (id >= 0x20000) {
        	ByteArrayEntity entity = null;
            switch (id) {
            case GpioEvent.EVENT_131072:
            	entity = new DataFieldEntity();
                break;
            case GpioEvent.EVENT_131073:
            	entity = new TimerExpiredEvent();
            	break;
            case GpioEvent.EVENT_131074:
            	entity = new PanelKeyEntity();
                break;
            default:
                throw new IOException("GpioEvent with id [" + id + "] not supported.");  //$NON-NLS-1$
            }
            
            if (entity != null) {
            	entity.setManager(manager);
            	entity.loadBytes(bytes);
            	// The cast requires each of these subclasses to extend GpioEvent.
            	event = (GpioEvent)entity;
            }
        } else if (id >= 0x0400 && id < 0x0500) {
        	event = new PanelKeyEntity(manager, id);
        } else {
        	// setId runs before setName, so the name read from the stream replaces any default
        	// name setId sets.
        	event.setId(id);
        	event.setName(new String(bytes));
        	switch (id) {
	        // These ids keep only the flags set here, whatever flags the event had before.
	        case GpioEvent.EVENT_525:
				event.clearFlags();
				event.setFlag2(true, 65536);
	        	break;
        	case GpioEvent.EVENT_527:
        	case GpioEvent.EVENT_526:
				event.clearFlags();
				event.setFlag2(true, 65537);
        	// The 526 and 527 cases fall through into default, which does nothing.
        	default:
			}
        	
        }
        return event;
        
    }
    
    /** 
     * Method write 
     * @param dos 
     * @throws IOException
     */
    public void write(final DataOutputStream dos) throws IOException {
     	// The name is trimmed before writing, so read gets back a name with no leading or trailing
     	// spaces.
     	final byte[] bytes = name.trim().getBytes(); 
     	dos.writeShort(bytes.length);
     	if (bytes.length > 0)
     		dos.write(bytes);
     	dos.writeInt(id);
     }

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}
    
    /** 
     * Method toXmlString 
     * @return String
     */
    public String toXmlString() {
		// getDetails adds a leading space when it has text, so no separator is placed after the
		// name.
		return new StringBuffer("\n").append("<EVENT ").append(getName()).append(
				getDetails()).append(" ></EVENT>\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	/**
     * getInfo returns the name followed by the details of the event
     * 
     * @return String
     */
    public String getInfo(){

    	return new StringBuffer(getName()).append(getDetails()).toString();
    }
    
    /** 
     * Method getDetails 
     * @return String
     */
    private String getDetails() {
    	String str = ""; //$NON-NLS-1$
    
    	if (category == EVENT_NEG_2147483392) {
    		// The line number is (id % 8) + 1, so 256 and 264 both show as 1 and 263 and 271 both
    		// show as 8.
    		str = str + " \u0104" + ((id % 0x08) + 1) + '\u0104' + " "; //$NON-NLS-1$
    		// Ids 264 and above, up to 511, are the active variants.
    		str = str + (id >= EVENT_264 ? resources.b("active") : resources.b("inactive")); //$NON-NLS-1$ //$NON-NLS-2$
    	} else if (category == EVENT_NEG_2147483136) {
    	} else if (category == EVENT_NEG_2147482880) {
    		// Ids from 1536 use the RFID texts, which come out empty when the manager has the
    		// 131072 flag.
    		if (id >= EVENT_1536)
    			str = " " + getRfidText(); //$NON-NLS-1$
    		else 
    			str = " " + getStatusText(); //$NON-NLS-1$
    	} else if (category == EVENT_NEG_2147482879) {
    		str = str + " - \u0100"; //$NON-NLS-1$
			switch (id) {
				case EVENT_797:
					str = str + resources.b("ribbonLow") + " " + resources.b("set");		
					break;
				case EVENT_829:
					str = str + resources.b("ribbonLow") + " " + resources.b("cleared");
					break;
				case EVENT_850:
					str = str +  resources.b("any") + " " + resources.b("set");
					break;
				case EVENT_851:
					str = str + resources.b("any") + " " + resources.b("cleared");
					break;
			}
			str = str + '\u0100'; 
    	} else if (category == EVENT_NEG_2147482624) {
    	} else if (category == EVENT_NEG_2147482368) {
    		String info = " \u0100"; //$NON-NLS-1$
    		String status = " " + resources.b("set"); //$NON-NLS-1$ //$NON-NLS-2$
    		
			switch (id) {
				case (EVENT_1280):
					info = info +  resources.b("badBarcode");
					break;
				case (EVENT_1281):
					info = info +  resources.b("missingBarcode");
					break;
				case (EVENT_1282):
					info = info +  resources.b("decodability");
					break;
				case (EVENT_1283):
					info = info +  resources.b("defects");
					break;
				case (EVENT_1284):
					info = info +  resources.b("pctDecode");
					break;
				case (EVENT_1285):
					info = info +  resources.b("sbContrast");
					break;
				case (EVENT_1286):
					info = info +  resources.b("quietZones");
					break;
				case (EVENT_1287):
					info = info +  resources.b("encode");
					break;
				case (EVENT_1288):
					info = info +  resources.b("calibration");
					break;
				case (EVENT_1289):
					info = info +  resources.b("signalClipping");
					break;
				case (EVENT_1290):
					info = info +  resources.b("checksumFail");
					break;
				case (EVENT_1291):
					info = info +  resources.b("dataInvalid");
					break;
				case (EVENT_1344):
					info = info +  resources.b("any") + " " + resources.b("qualityError");
					break;
				case (EVENT_1345):
					info = info +  resources.b("allErrors");
					status = " " + resources.b("cleared");
					break;
			}
			str = str + info + '\u0100' + status; //$NON-NLS-1$ 
    	} else if (category == EVENT_NEG_2147418112) {
    		// Only the low 16 bits are shown, so 65536 shows as 0 and 65537 shows as 1.
    		str = str + ", id == " + '\u0104' + ('\uFFFF' & id) + '\u0104'; //$NON-NLS-1$
    	}

    	return str;
    }
    
    /** 
     * Method getStatusText 
     * @return String
     */
    private String getStatusText() {
    	int min;
	    String status, info;

	    // 848 and 849 do not follow the 32-offset rule, so they are handled first.
	    if(id == 848){
	    	final String str = '\u0100' + resources.b("any") + '\u0100' + " " + resources.b("set"); //$NON-NLS-1$
	    	return str;
	    }
	    else if(id == 849){
			final String str = '\u0100' + resources.b("any") + '\u0100' + " " + resources.b("cleared"); //$NON-NLS-1$
	    	return str;
	    } 

	    status = new String(""); //$NON-NLS-1$
	    info = new String(" "); //$NON-NLS-1$
	    // The low byte is tested; for 801, 801 & 0xff is 33, so it is read as cleared and becomes
	    // 769.
	    min = id;
	    
	    /** ids more than 32 above their block start are the cleared variants */
	    if ((min & 0xff) > 32){
	    	min = min - 32;
	    	info += resources.b("cleared");
	    }
	    else{
	    	info += resources.b("set");
	    }
	    
		// Ids with no case leave an empty status, so only the set or cleared text is shown.
		switch (min) {
	        case EVENT_769:
	        	status = status + resources.b("paperOut");    	    	
	  		    break;
	        case EVENT_770:
	        	status = status + resources.b("ribbonOut");
	   	        break;
	        case EVENT_776:
	        	status = status + resources.b("tofDetectFault");
	   	        break;
	        case EVENT_779:
	        	status = status + resources.b("printHeadOpen");
	   	        break;
	        case EVENT_780:
	        	status = status + resources.b("platenOpen");
	   	        break;
	        case EVENT_786:
	        	status = status + resources.b("paperJam");
	   	        break;
	        case EVENT_787:
	        	status = status + resources.b("paperJam");
	   	        break;
	        case EVENT_788:
	        	status = status + resources.b("paperEmpty");
	   	        break;
	        case EVENT_790:
	        	status = status + resources.b("ribbonStall");
	   	        break;
	        case EVENT_792:
	        	status = status + resources.b("stackerFault");
	   	        break;
	        case EVENT_793:
	        	status = status + resources.b("stackerFull");
	   	        break;
	       	}
	    status= '\u0100' + status + '\u0100' + info;
	    return status;
    }
    

    /** 
     * Method getRfidText 
     * @return String 
     */
    private String getRfidText() {
    	String info = "";
    	String status;
    	
    	// RFID text is left out altogether when the manager has the 131072 flag.
    	if (manager.hasFlags(131072))
    		return "";    		
    	
    	status = " ";    	

		switch (id) {
			case EVENT_1536:
		    	info = info + resources.b("rfidTagFailed");
		    	status = status + resources.b("set");
		    	break;
			case EVENT_1537:
				info = info + resources.b("rfidTagFailed");
				status = status + resources.b("cleared");
				break;
			case EVENT_1538:
		    	info = info + resources.b("rfidMaxRetry");
		    	status = status + resources.b("set");
		    	break;
			case EVENT_1539:
				info = info + resources.b("rfidMaxRetry");
				status = status + resources.b("cleared");
				break;
		}
		
    	status = '\u0100' + info + '\u0100' + status;		
	    return status;
    }
    
    /** 
     * Method validateEntity 
     * @return int 
     */
    public int validateEntity() {
    	// 0 means valid; 1 and 2 are the other results that callers get back.
    	int ret = 0;
    	int mode = manager.getMode();

    	switch ((id == GpioEvent.EVENT_774 || id == GpioEvent.EVENT_806) ? EVENT_NEG_2147483648 : category) {
    	case EVENT_NEG_2147483136:
    		// 522 always gives 1 in this category, whatever the mode.
    		if (id == GpioEvent.EVENT_522)
    			ret = 1;
    		else if (mode == 1)
    			if (id == GpioEvent.EVENT_525)
    				ret = 2;
    		break;
    	case EVENT_NEG_2147483648:
    		// swaps the power save ids between the label and the page mode variants
    		if (mode == 1) {
    			switch (id) {
    			case GpioEvent.EVENT_774:
    				id = GpioEvent.EVENT_800;
    				break;
    			case GpioEvent.EVENT_806:
    				id = GpioEvent.EVENT_832;
    				break;
    			case GpioEvent.EVENT_775:
    			case GpioEvent.EVENT_807:
    				ret = 1;
    				break;
    			}
    		} else if (mode == 0) {
    			switch (id) {
    			case GpioEvent.EVENT_800:
    				id = GpioEvent.EVENT_774;
    				break;
    			case GpioEvent.EVENT_832:
    				id = GpioEvent.EVENT_806;
    				break;
    			}
    		}
    		break;
    	case EVENT_NEG_2147482880:
    		if (id >= EVENT_1536) {
    			// RFID events give 2 in any mode but 0.
    			if (mode != 0)
    				ret = 2;
    		} else {
    			ret = getRequiredState();
    		}
    		break;
    	case EVENT_NEG_2147482368:
    	case EVENT_NEG_2147482879:
    		// Barcode quality and warning events give 1 in mode 1.
    		if (mode == 1)
    			ret = 1;
    		break;
    	default:
    		ret = super.validateEntity();
    	}
    	
    	return ret;
    }
    
    /** 
     * Method getRequiredState 
     * @return int 
     */
    private int getRequiredState() {
    	int state = 0;
    	int min;
    	int mode = manager.getMode();
    	
    	if (id == EVENT_848 || id == EVENT_849)
			return state;

    	min = id;
    	// Folds the cleared ids 32 down onto their set ids; for 801, 801 - 32 gives 769.
    	min = (min >= EVENT_800) ? min - 32 : min;    	    	

		switch (min) {
		case GpioEvent.EVENT_768: 
			break;
		case GpioEvent.EVENT_769: // PAPER OUT ERROR
		case GpioEvent.EVENT_770: // RIBBON OUT ERROR
		case GpioEvent.EVENT_776: 
		case GpioEvent.EVENT_779: //HEAD OPEN ERROR
		case GpioEvent.EVENT_786: //PAPER JAM ERROR
			// These ids are valid in mode 0 and give 2 in any other mode.
			state = (mode == 0) ? 0 : 2;
    		break;
		case GpioEvent.EVENT_780: //PLATEN OPEN ERROR
		case GpioEvent.EVENT_787: //PAPER JAM ERROR
		case GpioEvent.EVENT_790: 
		case GpioEvent.EVENT_792: //STACKER FAULT ERROR
		case GpioEvent.EVENT_793: //STACKER FULL ERROR
			// These ids are valid in mode 1 and give 2 in any other mode.
			state = (mode == 1) ? 0 : 2;
			break;
    	case GpioEvent.EVENT_788:  
    		// 788 gives 1 in every mode.
    		state = 1;
    		break;
    	case GpioEvent.EVENT_775:
    	}
    	
    	return state;
    }

    public boolean equals(Object obj) {
    	// Events with the same id are equal whatever their name, flags or category.
    	return obj instanceof GpioEvent ? obj == this || ((GpioEvent) obj).id == id : false;
    }

    public Object clone() {
    	GpioEvent event;
    	try {
    		event = (GpioEvent) super.clone();
    	} catch (CloneNotSupportedException e) {
    		// Returns null if the superclass refuses to clone.
    		event = null;
    	}
    	return event;
    }
    
    /** 
     * Field allEvents 
     */
    public static GpioEvent[] allEvents = {
    		new GpioEvent("",EVENT_256),
    		new GpioEvent(" -  Status Events", 0xF0000000),
    		new GpioEvent("Printer Powered Up", EVENT_512),
    		new GpioEvent("Printer Online", EVENT_514),
    		new GpioEvent("Printer Offline", EVENT_513),
    		new GpioEvent("", EVENT_524),
    		new GpioEvent("Power Save Mode Active", EVENT_774, 65536),
    		new GpioEvent("Power Save Mode Cleared", EVENT_806, 65536),
    		new GpioEvent("Power Save Mode Active", EVENT_800, 131072),
    		new GpioEvent("Power Save Mode Cleared", EVENT_832, 131072),
    		new GpioEvent(" -  Data Controller Events", 0xF0000000),
    		new GpioEvent("Start Data Processing", EVENT_519),
    		new GpioEvent("End Data Processing", EVENT_520),
    		new GpioEvent("Printer Buffers Empty", EVENT_521),
    		new GpioEvent(" -  Engine Controller Events", 0xF0000000),
    		new GpioSimpleEvent("", EVENT_526),
    		new GpioSimpleEvent("", EVENT_527),
    		new GpioEvent("Label Pending", EVENT_522, 65536),
    		new GpioEvent("Data Pending", EVENT_522, 131072),
    		new GpioEvent("Start Printing", EVENT_515),
    		new GpioEvent("Start Paper Move", EVENT_517),
    		new GpioEvent("Label Printed", EVENT_525, 65536),
    		new GpioEvent("Label Present", EVENT_775, 65536),
    		new GpioEvent("Label Taken", EVENT_807, 65536),
    		new GpioEvent("Job Printed", EVENT_516),
    		new GpioEvent("End Paper Move", EVENT_518),    		
    		new GpioEvent(" -  Error / Warning Events", 0xF0000000),
    		new GpioEvent("Printer Error", EVENT_848),
    		new GpioEvent("Printer Warning", EVENT_850, 65536),		
    		new GpioEvent(" -  Panel / ODV Events", 0xF0000000, 65536),
    		new GpioEvent(" -  Panel Events", 0xF0000000, 131072),
    		new PanelKeyEntity(), 
    		new GpioEvent("ODV", EVENT_1280, 65536), 
    		new GpioEvent(" -  Misc", 0xF0000000),
    		new GpioEvent("PAA", EVENT_65536), 
    		new DataFieldEntity(),
    		new TimerExpiredEvent()
    };
 }

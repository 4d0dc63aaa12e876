/*
 * Table event with two kinds, entered and exited, mapped to ids 1792 and 1793. The int constructor
 * and getEventId convert between id and kind, and getName, toString and getInfo all return the
 * same text.
 */
package com.dalvivik.pma.gpio;

public class TableEvent extends AgmEvent
{
    public static final int TABLE_SELECTED = 0;
    public static final int TABLE_DESELECTED = 1;

    private static final int FIRST_TYPE = 0;
    private static final int LAST_TYPE = 1;

    private int tableEventType = TABLE_SELECTED;

    public TableEvent()
    {
        super("Table Event", 1792);
        setLevel(4);
    }

    public TableEvent(int id)
    {
        this();
        // An id outside 1792..1793 is ignored by setType and leaves TABLE_SELECTED; for example,
        // 1800 gives an Entered event.
        setType(id - 1792);
    }

    public int getEventId()
    {
        return tableEventType + 1792;
    }

    public void setType(int eventType)
    {
        if ((eventType >= FIRST_TYPE) && (eventType <= LAST_TYPE))
        {
            tableEventType = eventType;
        }
    }

    public int getType()
    {
        return tableEventType;
    }

    public String getInfo()
    {
        String info = "Table ";
        return info + (tableEventType == TABLE_SELECTED ? "Entered" : "Exited");
    }
    
    @Override
    public String getName()
    {
        // Returning getInfo makes the displayed name follow the event kind instead of the fixed
        // constructor name.
        return getInfo();
    }
    
    @Override
    public String toString()
    {
    	return getInfo();
    }
    
    public boolean equals(Object other)
    {
        // Compares only the kind, so any two exited events are equal.
        return other instanceof TableEvent &&
               ((TableEvent)other).tableEventType == tableEventType;
    }
}

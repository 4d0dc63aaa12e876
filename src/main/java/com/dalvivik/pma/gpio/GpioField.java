package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;

import com.dalvivik.pma.util.BitFlags;

/**
* GpioField is a data entinty of GPIO mapping table.
* <p>
* Also it contains a list of fixed fields of GpioEvent and GpioAction .
* </b>
*/
public class GpioField extends AbstractGpioEntity 
{
    /**
     * Base address (ID) for output GPIO signals. It is used to distinguish
     * between data fields and output signals.
     */
    public final static int OPTO_OUT_BASE=0x1000, //4,096
                      DATA_FIELD_BASE =0x1000, //4,096
                      OPTO_IN_BASE    =0x2000, //8,192
                      ALL_TYPES=0xFFFFFFFF;
    /**
     * This mnemonic is used as a flag for a special case of listFields
     * method that creates a list of all fixed data fields.
     */
    public final static int LIST_FIXED=0x01,
                            LIST_OPTO_IN=0x02,
                            LIST_OPTO_OUT=0x04;
    /**
     * Types of the GPIO data fields.
     */
    public final static int 
      TYPE_U08      = 0x00,
      TYPE_S08      = 0x01,
      TYPE_U16      = 0x02,
      TYPE_S16      = 0x03,
      TYPE_U32      = 0x04,
      TYPE_S32      = 0x05,
      TYPE_STRING   = 0x06,
      TYPE_INVALID  = 0x07;
    
    /**
     * Type codes run 0..7; this base sits right after TYPE_INVALID.
     */
    public final static int CODE_OPTO_IN_BASE = 0x08; 
    /**
     * Nine slots, covering codes 0..8.
     */
    public final static int SLOT_LIMIT = CODE_OPTO_IN_BASE+1;
    public final static int CODE_ACTION_FIELD = 0x0100,
                      CODE_COUNTER = 0x0101,
                      CODE_COUNTER_ALT = 0x0102;
    /**
     *    <b>UNSET</b> is a default value for Value Type.
     */   
    public static final int
      UNSET=TYPE_U08,
      TYPE_MAX_FIXED=TYPE_STRING,
      MAX_ID=0x100;
    
    /**
     * NOV-RAM bit checked by getIcon.
     */
    public static int  novRamMode=0;
    
    /**
    * No flags AKA nothing is set.
    */
    public final static int 
      FLAG_NONE_A=0;
    public final static int FLAG_NONE_B=0;

    public final static int FLAG_ENABLED=1;
    public final static int FLAG_DISABLED=1;
    
    /**
    *
    * Kinds of <code>GpioField</code> objects.
    * 
    */
    public final static String[] KIND_NAMES=
    {
      "Fixed",
       //0
      "Data Field" 
       //1
    };

    /**
    *
    * Field value type descriptions, indexed by field value type.
    * 
    */
    public final static String[]  TYPE_RANGE_DESCRIPTIONS=
    {
     "U08: 0..255",                // 0 TYPE_U08     
     "S08: -128..127",             // 1 TYPE_S08     
     "U16: 0..65535",              // 2 TYPE_U16     
     "S16: -32768..32767",         // 3 TYPE_S16     
     "U32: 0..4294967295",         // 4 TYPE_U32     
     "S32: -2147483648..2147483647",// 5 TYPE_S32    
     "String"                      // 6 TYPE_STRING  
    };

    /**
     *
     * Value type names, indexed by field value type.
     * 
     */
    public final static String[]  TYPE_NAMES=
    {
     "U08",         // 0 TYPE_U08     
     "S08",         // 1 TYPE_S08     
     "U16",         // 2 TYPE_U16     
     "S16",         // 3 TYPE_S16     
     "U32",         // 4 TYPE_U32     
     "S32",         // 5 TYPE_S32    
     "STR"          // 6 TYPE_STRING  
    };

    /**
     * Output signals are fixed, shared instances at OPTO_OUT_BASE and OPTO_OUT_BASE+1, so
     * fromAddress returns these same objects.
     */
    public static final GpioField[] OPTO_OUT_FIELDS = 
    {
        new GpioField( "Opto-out",0,OPTO_OUT_BASE),
        new GpioField("Relay"  ,0,OPTO_OUT_BASE+1)
    };

    /**
     * Only one opto input, at OPTO_IN_BASE.
     */
    public static final GpioField[] OPTO_IN_FIELDS = 
    {
        new GpioField("Opto-in",0,OPTO_IN_BASE)
    };

     
   /**
    * A descriptive value
    */
   private int type=UNSET;
   private Object value= new Long(0);
   private BitFlags bits=new BitFlags(16);

   public GpioField()
   {
      // Each new field starts with delay 3 and option bit 1 set.
      setDelay(3);
      setFlag2(true,1);
   }
   /**
    * Used only for the fixed opto fields; the address becomes the id.
    */
   private GpioField(String _name,int _type,int _address)
   {
      this();
      name=_name;
      type=_type;
      id=_address;
   }
      
 
   /**
    * Highest id a field may take.
    */
   public int getMaxId()
   {
      return 0x100;
   }


   /**
    * Identifies this entity as a field.
    */
   public String getEntityType()
   {
      return "Field";
   }

public javax.swing.ImageIcon getIcon() 
{
   try {
      String identifier="gpio";
      // Data fields get an icon by their NOV-RAM bit; ids from OPTO_OUT_BASE up to OPTO_IN_BASE
      // are output signals and higher ids are inputs.
      identifier+=(id<OPTO_OUT_BASE)?
         (isNovRam(novRamMode)? "NovRamField": "Field" ):
         (id<OPTO_IN_BASE)? "ReadWriteField": "ReadOnlyField";
      // Any failure loading the icon gives null, not an exception.
      return GpioEntity.resources.getImageIcon(identifier,true);
   } catch (Exception e){ return null; }
}

/**
* Sets the type of the variable field.
* @param _type (index) of the field value type.
*/
public void setType(int _type)
{
   // Out-of-range types, including TYPE_INVALID, are ignored and the old type kept.
   if (_type>=0 && _type<=TYPE_MAX_FIXED) type=_type; 
}

/**
* Finds a field using a unifying address.
* 
* Opto-out fields service address space 0x1000..0x1FFF and opto-in has address range 0x2000..0x2FFF.
*/
public static GpioField fromAddress(GpioManager vFields,int address)
{
        GpioField res=null;
        // Below 0x1000 the lookup goes to the manager's entity list 0; above it only the fixed
        // opto arrays are consulted.
        if (address<OPTO_OUT_BASE) res= (GpioField)vFields.findEntityIn(address,0);
        else if (address<OPTO_IN_BASE){
                // Unknown addresses in either opto range give null, e.g. 0x1002 with two outputs.
                if (address<OPTO_OUT_BASE+OPTO_OUT_FIELDS.length) 
                        res=OPTO_OUT_FIELDS[ address-OPTO_OUT_BASE];
        } else if (address<OPTO_IN_BASE+OPTO_IN_FIELDS.length) 
                res=OPTO_IN_FIELDS[ address-OPTO_IN_BASE];
        return res;
}

/**
* Lists all available GPIO fields.
*/
public static GpioField[] listAll( GpioManager vFields)
{
        // ALL_TYPES has every bit set, so all three groups are listed.
        return listFields( vFields,ALL_TYPES);
}


public static GpioField[] listFields( GpioManager vFields,int Kind)
{
        Vector vMix=new Vector();
        // Data fields need a manager; with null only the opto groups are listed.
        if ((Kind & LIST_FIXED)==LIST_FIXED && vFields!=null){
                Vector vF=vFields.getEntities(0);
                int size=vF.size();
                for (int k=0;k<size;k++) vMix.addElement( vF.elementAt(k));
        }
        
        // optos inputs..
        if ((Kind & LIST_OPTO_IN)==LIST_OPTO_IN){
                for (int k=0;k<OPTO_IN_FIELDS.length;k++) 
                        vMix.addElement( OPTO_IN_FIELDS[k]);
        }
        
        if ((Kind & LIST_OPTO_OUT)==LIST_OPTO_OUT){
                for (int k=0;k<OPTO_OUT_FIELDS.length;k++) 
                        vMix.addElement( OPTO_OUT_FIELDS[k]);
        }
        
        // Order is data fields, then inputs, then outputs.
        int size=vMix.size();
        GpioField[] gff=new GpioField[size];
        
        for (int k=0;k<size;k++) 
                gff[k]=(GpioField)vMix.elementAt(k);
        return gff;
}

/**
 * Reurns GpioField type: <b>UNSET</b> (default), <b>TYPE_U08</b>, <b>TYPE_S08</b>,
 * <b>TYPE_U16</b>, <b>TYPE_S16</b>, <b>TYPE_U32</b>, <b>TYPE_S32</b>, <b>TYPE_STRING</b>.
 * @return value type.
 */
public int getType() { return type; }
public void setNovRam(int v){ bits.set(v); }
/**
 * The argument is a bit index into the 16-bit flag set.
 */
public boolean isNovRam(int v){ return bits.isSet(v);  }

/**
The value field is an Object because string variables hold a string, while others hold a long.
@param newValue contains initial value of the field.
*/
public void setValue(Object newValue){ value=newValue; }

/**
The value field is an Object because string variables hold a string, while others hold a long.
@return contained value.
*/
public Object getValue(){ return value; }

public static long minValueOf(int type){
        // Unsigned types and strings have minimum 0.
        return (type==TYPE_S08)? -128L: 
               (type==TYPE_S16)? -32768L:
               (type==TYPE_S32)? -2147483648L: 0;
}

/**
 * Returns minimum possible value of the current type for this field.
 * @return minimum value.
 */
public long getMinValue() 
{
   return minValueOf(type);
}

public static long maxValueOf(int type)
{
     // Strings and unknown types give 0 as maximum.
     return (type==TYPE_S08)? 127L: 
            (type==TYPE_U08)? 255L: 
            
            (type==TYPE_S16)? 32767L:
            (type==TYPE_U16)? 65535L:
            (type==TYPE_S32)? 2147483647L: 
            (type==TYPE_U32)? 4294967295L: 0;
               
}

public long getMaxValue() 
{
   return maxValueOf(type);
}

/**
 * <b>This function returns a size of the field value in bytes.</b>
 * 
 * @return field size in bytes, or -1 for types without a fixed size.
 */
public int getSize()
{
   // Strings and unknown types give -1.
   int size=-1;
   switch (type){
      case TYPE_S08:
      case TYPE_U08: size=1; break;
      case TYPE_S16: 
      case TYPE_U16: size=2; break;
      case TYPE_S32: 
      case TYPE_U32: size=4; break;
   }
   return size;
}

/**
*    Compares two objects: this field and another one. Two fields are 
* equal if their IDs are equal. Other fields of the object are ignored 
* for this operation.
* @param ob object to compare to.
* @return result of the comparison.
*/
public boolean equals(Object ob)
{
   // Only ids are compared; hashCode is not overridden here, so hash-based collections may not
   // match equal fields.
   return (ob instanceof GpioField) && (((GpioField)ob).getId()==getId()) ;
}
/*
*  Support for fetching and storing.
*/
public static Number readValue(DataInputStream instream,int type) throws IOException
{
      Number newValue=null;
      switch (type){
         case TYPE_S08: newValue=new Long((long)instream.readByte()); break;
         // read returns -1 at end of stream, which is stored as -1 and not reported as an error.
         case TYPE_U08: newValue=new Long((long)instream.read()); break;
         case TYPE_S16: newValue=new Long((long)instream.readShort());break;
         // Masking undoes sign extension, e.g. 0xFFFF reads as 65535.
         case TYPE_U16: newValue=new Long((long)instream.readShort()&0xFFFF);break;
         case TYPE_S32: newValue=new Long((long)instream.readInt()); break;
         // The long mask keeps 0xFFFFFFFF as 4294967295 rather than -1.
         case TYPE_U32: newValue=new Long(((long)instream.readInt())&0xFFFFFFFFL); break;
      }
      // Strings and unknown types yield null.
      return newValue;
}

public static void writeValue(DataOutputStream os,int type,Number value) throws IOException
{
        // Each numeric value is prefixed with its byte count; strings and unknown types write
        // nothing.
        switch (type){
                case TYPE_S08: 
                case TYPE_U08: os.writeShort(1); os.write(value.intValue()); break;
                case TYPE_S16: os.writeShort(2); os.writeShort(value.shortValue());break;
                case TYPE_U16: os.writeShort(2); os.writeShort(
                                                 (short)(value.longValue()&0xFFFF));break;
                case TYPE_S32: os.writeShort(4); os.writeInt(value.intValue());break;
                // The mask is an int literal equal to -1, so it keeps all bits of the long before
                // the cast to int.
                case TYPE_U32: os.writeShort(4); os.writeInt((int)(value.longValue()&0xFFFFFFFF)); break;
        }
}

public GpioEntity read(DataInputStream in) throws IOException
{
      GpioField ent=new GpioField();
      ent.setId( in.readShort() );
      // The type is read before the value so the value's encoding is known.
      ent.setType( in.readShort() );
      ent.bits.setFlags(in.readShort() );
      byte[] bytes;
      short nameSize=in.readShort();
      if (nameSize>0){
         bytes=new byte[nameSize];
         in.readFully(bytes);
         ent.setName(new String(bytes));
      }
      
      // This short is the value length; for numbers it is read here and the value bytes follow
      // without it.
      nameSize=in.readShort();
        if (ent.type==TYPE_STRING){
        if (nameSize>0){
                bytes=new byte[nameSize];
                in.readFully(bytes);
                // String values decode with the platform default charset.
                ent.value=new String(bytes);
        } else ent.value="";
        } else ent.value=readValue(in,ent.type);
      return ent;
}

/**
* Dumps a GpioField objects into a data stream.
*/
public void write(DataOutputStream os) throws IOException
{
        os.writeShort(getId());
        os.writeShort(type);
        os.writeShort(bits.getFlags());
        // The name is trimmed on write and encoded in the default charset.
        byte bytes[]=getName().trim().getBytes();
        os.writeShort(bytes.length);
        if (bytes.length>0) os.write(bytes);
        if (type==TYPE_STRING)
        {
           bytes=( (String)value).getBytes();
           os.writeShort(bytes.length);
           os.write(bytes);
        } else writeValue(os,type,(Long)value);
}
}

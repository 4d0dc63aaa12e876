package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

//---------------------------------------------------------------------
/**
* An event entity that tracks whether a data field has changed,
* optionally comparing its value with an operator.
*/

//---------------------------------------------------------------------
public class DataFieldChangedEntity extends EventBase
{
   /**
    * The displayable name of the event type.
    */
   public static String  FIELD_CHANGED_NAME = "Data Field Changed";

   /**
    * Indicates the condition where there is no operator to
    * evaluate the data field against a value.
    */
   public static final int   OP_NONE = 0;
   
   public static final int VALUE_MODE_ONE = 1;

   /**
    * Indicates the condition where the not equal operator is used to
    * evaluate the data field against a value.
    */
   public static final int   OP_TWO = 2;

   /**
    * Indicates the condition where the less than operator to
    * evaluate the data field against a value.
    */
   public static final int   OP_THREE = 3;

   /**
    * Indicates the condition where the less than or equal operator to
    * evaluate the data field against a value.
    */
   public static final int   OP_FOUR = 4;

   /**
    * Indicates the condition where the greater than operator to
    * evaluate the data field against a value.
    */
   public static final int   OP_FIVE = 5;

   /**
    * Indicates the condition where the greater than or equal operator to
    * evaluate the data field against a value.
    */
   public static final int   OP_SIX = 6;

   /**
    * The list of operator symbols, indexed by operator.
    */
   public static String[]  OPERATOR_SYMBOLS = new String[] {
      "NONE", " == ", " !=", " < ", " <= ", " > ", " >= "
   };

   //---------------------------------------------------------------------
   /**
    * The id of the data field to track changes for.
    */
   private int fieldId;

   /**
    * When VALUE_MODE_ONE, the value holds the id of another data field.
    */
   private int valueMode = 0;
   
   //---------------------------------------------------------------------
   /**
    * Indicates to evaluate the value of the field with the value field
    * and using this operator.
    */
   private int  operator;

   //---------------------------------------------------------------------
   /**
    * The value for which to evaluate the value of the field.
    */
   private Object value;

   //---------------------------------------------------------------------
   /**
    * Constructs a new DataFieldChangedEntity.
    */
   public DataFieldChangedEntity()
   {
      super(FIELD_CHANGED_NAME, 131072);

      // This flag value is given as a signed int, so the top bit is set.
      entityFlags = -2147352576;

      // Set our target flag for elements that target us.
      targetable = true;
      
      // fieldId -1 marks that no field has been chosen yet.
      fieldId = -1;
      // OP_NONE and VALUE_MODE_ONE are 0 and 1, so these two lines set the value mode to 0 and the
      // operator to 1; the names cross over.
      valueMode = OP_NONE;
      operator = VALUE_MODE_ONE;
      // The default value is a Long, the type write() expects when the value mode is 1.
      value = new Long(0);
   }

   //---------------------------------------------------------------------
   /**
    * Sets the fieldId for this of the field to watch for a change.
    *
    * @param fieldId the id to set
    */
   public void setFieldId(int fieldId)
   {
      this.fieldId = fieldId;
   }

   //---------------------------------------------------------------------
   /**
    * Gets the fieldId for this of the field to watch for a change.
    *
    * @return int
    */
   public int getFieldId()
   {
      return fieldId;
   }
   
   public DataField getField()
   {
      return DataField.findById(program,fieldId);
   }
   
   public void setValueMode(int valueMode)
   {
      // Anything other than 0 or 1 becomes 0.
      this.valueMode = valueMode >= 0  && valueMode <= VALUE_MODE_ONE ? valueMode : OP_NONE;
   }
   
   public int getValueMode()
   {
      return this.valueMode;
   }

   //---------------------------------------------------------------------
   /**
    * Sets the operator for this of the field to watch for a change.
    *
    * @param operator the operator to set
    */
   public void setOperator(int operator)
   {
      this.operator = operator;
   }

   //---------------------------------------------------------------------
   /**
    * Gets the operator for this of the field to watch for a change.
    *
    * @return int
    */
   public int getOperator()
   {
      return operator;
   }

   //---------------------------------------------------------------------
   /**
    * Sets the value for this of the field to watch for a change.
    *
    * @param value the value to set
    */
   public void setValue(Object value)
   {
      this.value = value;
   }

   //---------------------------------------------------------------------
   /**
    * Gets the value for this field to watch for a change.
    *
    * @return Object
    */
   public Object getValue()
   {
      return value;
   }

   /**
    * Get the name of this entity.
    * @return name of entity
    */
   public String getName()
   {
      return FIELD_CHANGED_NAME;
   }

   //---------------------------------------------------------------------
   /**
    * Determines if this event is equals to another event.
    *
    * @param  obj Object
    * @return   true if obj can be substituted for this DataFieldChangedEntity.
    */
   public boolean equals(Object obj)
   {
      boolean   equals = false;

      if (obj instanceof DataFieldChangedEntity)
      {
         DataFieldChangedEntity e = (DataFieldChangedEntity)obj;

         // value must not be null here, or equals throws.
         equals =
            (fieldId == e.fieldId) &&
            (valueMode == e.valueMode) &&
            (operator == e.operator) &&
            (value.equals(e.value));
      }

      return equals;
   }

   //---------------------------------------------------------------------
   /**
    * Returns true if this event uses the data field with the given id,
    * either as its field or as its compared field; a child node is added
    * for each use.
    *
    * @param target the entity type to check
    * @param id the id of the entity to check for
    * @param node the node that receives the child nodes
    * @return true if this entity uses the id and target
    */

   public boolean usesGpioEntity(int  target, int id, DefaultMutableTreeNode node)
   {
      // Only data-field references (target type 0) are checked.
      if(target != 0)
      {
    	  return false;
      }
      // The child count is recorded first so that the return tells whether this call added a node,
      // even when the same field is both the watched field and the compared field.
      int count = node.getChildCount();
      DataField field = getField();
      if(field != null &&
    	  field.getId() == id)
      {
    	  node.add(createTreeNode());
      } 
    	  
      if(getValueMode() == VALUE_MODE_ONE &&
    	  ((Number)value).intValue() == id)
      {
    	  node.add(createTreeNode());
      }
      return node.getChildCount() > count;
   }

   public String getLabel()
   {
      StringBuffer sb = new StringBuffer();
      
      // Check field.
      sb.append("Field ");
      DataField field = getField();
      if(field == null)
      {
         sb.append("\u0100Error Not Found\u0100");
         return sb.toString();
      }
      sb.append("\u0100").append(field.getName()).append("\u0100");
      sb.append(" changed");
       
      // Check operator.
      if(getOperator() == OP_NONE)
      {
         sb.append(".");
      }
      else
      {
         // The operator indexes OPERATOR_SYMBOLS, so it must be 0 to 6.
         sb.append(" and value ").append(
            DataFieldChangedEntity.OPERATOR_SYMBOLS[getOperator()]).append(" ");
      
         // Check value.
         if(getValueMode() == VALUE_MODE_ONE)
         {
            int fieldId = ((Number)value).intValue();
            DataField f = DataField.findById(program,fieldId);
            if(f == null)
            {
               sb.append("\u0100Not Found\u0100");
            }
            else
            {
               sb.append("\u0100").append(f.fieldName).append("\u0100");
            }
         }
         else
         {
            sb.append("\u0104").append(getValue().toString()).append("\u0104");
         }
      }
      return sb.toString(); 
   }

   //---------------------------------------------------------------------
   /**
    * Reads in and sets the fields for this event entity.
    *
    * @param bytes
    * @throws IOException
    *
    * @see java.io.DataInputStream#readShort()
    */
   public void fromBytes(byte[] bytes) throws IOException
   {
      DataInputStream	in;
      ByteArrayInputStream inbytes;
      int               size;
      DataField         field;

      inbytes = new ByteArrayInputStream(bytes);
      in = new DataInputStream(inbytes);

      fieldId = in.readShort();
      valueMode = in.readShort();
      // The size is read before the value and is used only for strings; for other types readValue
      // decides how many bytes to take.
      size = in.readShort();
      // The watched field must already be present in the program, since its data type decides how
      // a literal value is read; a null field throws below.
      field = getField();
      if(valueMode == VALUE_MODE_ONE)
      {
         // A field-id value is always stored as a Long so write() can cast it back.
         value = new Long(in.readShort());
      }
      else
      {
         int type = field.getDataType();

         if(type == 6)
         {
            byte[] bs = new byte[size];
            in.read(bs);
            value = new String(bs);
         }
         else
         {
            value = DataField.readValue(in, type);
         }
      }
      // The operator comes after the value, so the value bytes must be read in full for it to line
      // up.
      operator = in.readShort();
   }

   //---------------------------------------------------------------------
   /**
    * This writes this object out to the byte stream so it can be read out
    * later with <code>fromBytes</code>.
    *
    * @param dos DataOutputStream
    * @throws IOException if there is a problem with the stream
    *
    * @see java.io.DataOutputStream#writeShort
    */
   public void write(DataOutputStream dos) throws IOException
   {
      ByteArrayOutputStream   baos;
      DataOutputStream        out;
      int                     type;
      byte[]                  values;

      baos = new ByteArrayOutputStream();
      out  = new DataOutputStream(baos);

      out.writeShort(fieldId);
      out.writeShort(valueMode);
      
      if(valueMode == VALUE_MODE_ONE)
      {
         // The 2 fills the size slot that fromBytes reads before the value: the length of the one
         // short that follows.
         out.writeShort(2);
         out.writeShort(((Long)value).intValue());
      }
      else
      {
         type = getField().getDataType();
         if(type == 6)
         {
            byte[] bs = ((String)value).getBytes();
            out.writeShort(bs.length);
            out.write(bs);
         }
         else
         {
            // For types other than 6 no size short is written here, so DataField.writeValue is
            // assumed to write one, since fromBytes reads a size before every value.
            DataField.writeValue(out, type, (Number)value);
         }
      }
      out.writeShort(operator);

      values = baos.toByteArray();

      // The body is written to a buffer first so that its byte length can be put in front of it.
      dos.writeShort(values.length);
      dos.write(values);
      // The event code 131072 follows the body, the same code passed to the constructor.
      dos.writeInt(131072);
   }
  
}

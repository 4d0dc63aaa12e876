package com.dalvivik.pma.gpio;

/**
 * Class used to map Sensor Events to actions
 *
 */
public class SensorEvent extends BinaryEvent {

   public static final int FIRST_VALUE  = 0;
   public static final int SECOND_VALUE = 1;
   public final static int STATE_IGNORED_ON          = 0;
   public final static int STATE_IGNORED_ON_FAILED   = 1;
   public final static int STATE_IGNORED_OFF         = 2;
   public final static int STATE_IGNORED_OFF_FAILED  = 3;

   public final static String[] SENSOR_NAMES = {"Media"};
   public final static String[] STATE_NAMES = {"Ignored On",
                                               "Ignored On Failed",
                                               "Ignored Off",
                                               "Ignored Off Failed"
                                              };
   private int sensor = 0;
   private int state  = 0;

   /**
    * Constructor
    */
   public SensorEvent() {

      // Sensor event codes start at 2048.
      super("Sensor Event", 2048, 65536);
      setCategory(7);
      // This flag is set by the constructor, so every SensorEvent is created with inverted set to
      // true.
      inverted = true;
   }
   /**
    * Constructor
    */
   public SensorEvent(int code) {
      this();
      // The code is decoded as 2048 + sensor*16 + state. For example, 2050 gives sensor 0 and
      // state 2 ("Ignored Off").
      int offset = (code - 2048);
      setSensor(offset / 16);
      setState(offset % 16);
   }
   /**
    * Setter for the sensor
    */
   public void setSensor(int i) {

      if(i >= 0 && i < SENSOR_NAMES.length) {
         ;
      }
      // The value is stored whatever it is. describe() indexes SENSOR_NAMES with it, so a value
      // outside 0..0 makes describe throw.
      this.sensor = i;
   }
   /**
    * Getter for the sensor
    */
   public int getSensor() {
      return sensor;
   }
   /**
    * Setter for the state
    */
   public void setState(int i) {

      if(i < 0 && i < STATE_NAMES.length) {
         ;
      }
      // The value is stored unchanged. describe() needs it to be in 0..3.
      this.state = i;
   }
   /**
    * Getter for the state
    */
   public int getState() {
      return state;
   }
   /**
    * Converts from object to a code
    */
   public int encode() {
      // This is the inverse of the int constructor for states 0..15; for example, sensor 0 with
      // state 3 gives 2051.
      return (2048 + (sensor * 16) + state);
   }

   /**
    * Getter for the object description
    */
   public String describe() {

      StringBuffer sb = new StringBuffer();
      sb.append(SENSOR_NAMES[sensor]);
      sb.append(" Sensor ");
      sb.append('\u0104');
      sb.append(STATE_NAMES[state]);
      sb.append('\u0104');
      return sb.toString();
   }
   /**
    * Equal to any other SensorEvent with the same sensor and state.
    */
   public boolean equals(Object o) {
      // Two SensorEvents compare equal when their sensor and state match.
      return(o instanceof SensorEvent
             && ((SensorEvent) o).sensor == sensor
             && ((SensorEvent) o).state == state);
   }

   public int hashCode() {
      return encode();
   }

   /**
    * Validates this event; not supported for impact configurations.
    */
   public int validateEntity() {

      // Mode 1 (impact) returns 2, which is INVALID in GpioEntity. Any other mode returns 0, which
      // is VALID.
      if(properties.getMode() == 1) {
         return 2;
      } else {
         return 0;
      }
   }
}

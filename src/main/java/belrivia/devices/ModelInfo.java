package belrivia.devices;

import java.io.Serializable;

import belrivia.util.DynamicList;

/** A class for holding information about a server model.
 */
public class ModelInfo extends DynamicList.DynamicListElement {

    //flags used to tag the type of server this object describes
    public static final byte UNKNOWN_SERVER_FLAG = (byte) 0;
    public static final byte PRINT_SERVER_FLAG = (byte) 1;
    public static final byte FRAME_SERVER_FLAG = (byte) 2;
    private byte deviceType = UNKNOWN_SERVER_FLAG;

    //constructor
    public ModelInfo(String modelName, byte deviceType) {
        // Both flags may be set at once, so a model can be a print server and a frame server and
        // then carries both property sets; with neither flag set, both property fields stay null.
        this.modelName = modelName;
        this.deviceType = deviceType;
        // The property objects exist only when their flag bit is set, so callers must check
        // isPrintServer or isFrameServer before dereferencing them.
        if ((this.deviceType & PRINT_SERVER_FLAG) == PRINT_SERVER_FLAG) {
            this.printServerProperties = new PrintServerProperties();
        }
        if ((this.deviceType & FRAME_SERVER_FLAG) == FRAME_SERVER_FLAG) {
            this.frameServerProperties = new FrameServerProperties();
        }
    }

    public String toString() {
        return modelName;
    }

    //used for searching
    public boolean matchesKey(Object key) {
        // The key must be a String; any other type throws ClassCastException, and a null key
        // throws NullPointerException.
        if (((String) key).compareTo(modelName) == 0) {
            return true;
        }
        return false;
    }

    public Object getKey() {
        return modelName;
    }

    //is it a print server
    public boolean isPrintServer() {
        if ((deviceType & PRINT_SERVER_FLAG) == PRINT_SERVER_FLAG) {
            return true;
        }
        return false;
    }

    /**
     * Static form for testing a raw type byte before any ModelInfo exists, using the same bit test
     * as the instance method.
     */
    public static boolean isPrintServer(byte deviceType) {
        if ((deviceType & PRINT_SERVER_FLAG) == PRINT_SERVER_FLAG) {
            return true;
        }
        return false;
    }

    //is it a frame server
    public boolean isFrameServer() {
        if ((deviceType & FRAME_SERVER_FLAG) == FRAME_SERVER_FLAG) {
            return true;
        }
        return false;
    }

    public static boolean isFrameServer(byte deviceType) {
        if ((deviceType & FRAME_SERVER_FLAG) == FRAME_SERVER_FLAG) {
            return true;
        }
        return false;
    }

    //special feature set if it is a print server
    public static class PrintServerProperties implements Serializable {
        public long numDests = (long) 0;
        public long maxPServerEntries = (long) 0;
        public long maxRPrinterEntries = (long) 0;
        public long numPrnPorts = (long) 0;
        public long numComPorts = (long) 0;
    }
    public PrintServerProperties printServerProperties = null;

    //special feature set if it is a frame server
    public static class FrameServerProperties implements Serializable {
        public long numCameraInputPorts = (long) 0;
    }
    public FrameServerProperties frameServerProperties = null;

    //helpful information
    public String modelName;

    public String getModelName() {
        return this.modelName;
    }
}

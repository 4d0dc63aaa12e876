package belrivia.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import belrivia.error.MicroplexException;
import belrivia.util.DataScrambler;
import belrivia.util.TypeConversionUtils;

/**
 * A class used to interpret and create Microplex Control Protocol (MCP) data.
 * 
 */
public class MCPDataInterpreter {

    //MCP packet constants
    private static final int HEADER_LEN = 4;
    /**
     * A ping entry is an op code byte followed by a one-byte version length, then that many
     * version bytes.
     */
    private static final int PING_ENTRY_LEN = 2;
    /**
     * A unit info entry is a type byte followed by a 2-byte length, then that many value bytes.
     * Port sub-entries use the same layout.
     */
    private static final int UNITINFO_ENTRY_LEN = 3;
    
    //MCP OP codes
    /** MCP Invalid OP Code. */
    public static final byte OP_INVALID = 0x00;
    /** MCP Ping OP Code. */
    public static final byte OP_PING = 0x01;
    /** MCP Unit Info OP Code. */
    public static final byte OP_UNITINFO = 0x02;
    /** MCP Novel NPSH OP Code. */
    public static final byte OP_NPSH = 0x03;
    /** MCP SNMP OP Code. */
    public static final byte OP_SNMP = 0x04;
    /** MCP HTML OP Code. */
    public static final byte OP_HTML = 0x05;
    /** MCP Authentication OP Code. */
    public static final byte OP_AUTHENTICATION = 0x06;
    
    //MCP Unit Info Types
    /** The number of COM ports on the MCP unit queried. */
    public static final byte UNITINFO_NUMCOMPORTS = 1;
    /** The number of printer ports on the MCP unit queried. */
    public static final byte UNITINFO_NUMPRNPORTS = 2;
    /** The maximum number of novell print servers on the MCP unit queried. */
    public static final byte UNITINFO_MAXNOVELLPSERVERS = 3;
    /** The maximum number of novell remote printers on the MCP unit queried. */
    public static final byte UNITINFO_MAXNOVELLRPRINTERS = 4;
    /** The number of destinations on the MCP unit queried. */
    public static final byte UNITINFO_NUMDESTS = 5;
    /** The name of the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTNAME = 6;
    /** The type of the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTTYPE = 7;
    /** The webpage of the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTWEBPAGE = 8;
    /** The firmware version of the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTFIRMWAREVER = 9;
    /** The serial number of the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTSERIALNUMBER = 10;
    /** The location designated for the product behind the MCP unit queried. */
    public static final byte UNITINFO_PRODUCTLOCATION = 11;
    /** The name of the company who manufactured that product behind the MCP unit queried. */
    public static final byte UNITINFO_VENDORNAME = 12;
    /** The list of ports supported by the MCP unit queried. */
    public static final byte UNITINFO_PORT = 13;
    /** The list of available destinations on the MCP unit queried. */
    public static final byte UNITINFO_DEST = 14;
    /** The SMB workgroup name for the MCP unit queried. */
    public static final byte UNITINFO_SMBWORKGROUP = 15;
    /** The current server name for the MCP unit queried. */
    public static final byte UNITINFO_SERVERNAME = 16;
    /** The flags indicating the protocols supported by the MCP unit queried. */
    public static final byte UNITINFO_PROTOCOLSUPPORT = 17;
    /** The HTML configuration page for the MCP unit queried. */
    public static final byte UNITINFO_CONFIGPAGE = 18;
    /** The HTML status page for the MCP unit queried. */
    public static final byte UNITINFO_STATUSPAGE = 19;
    /** The number of possible Unit Info Types. */
    public static final int NUM_UNITINFO_SETTINGS = 19;
    
    //MCP port types
    private static final int PRN_PORT_TYPE = 0;
    private static final int COM_PORT_TYPE = 1;
    private static final int CAMERAINPUT_PORT_TYPE = 2;
    private static final int UNKNOWN_PORT_TYPE = 255;
    
    private static final byte EOP = 0;
    
    /**
     * Flag bits in the second header byte: bit 0 marks a request, bit 1 marks the last packet of a
     * group (EOD), and bit 3 marks a scrambled payload. The header is op (1), flags (1), then a
     * 2-byte payload length, which gives HEADER_LEN = 4.
     */
    private static final byte RESPONSE_FLAG = 0;
    private static final byte REQUEST_FLAG = 1;
    private static final byte EOD_FLAG = 2;
    private static final byte SCRAMBLE_FLAG = 8;
    
    private static final byte PACKETTYPE_FLAGMASK = 1;
    private static final byte REQUEST_FLAGMASK = 1;
    private static final byte RESPONSE_FLAGMASK = 0;
    private static final byte EOD_FLAGMASK = 2;
    
    private static final byte INVALIDUSER_FLAG = 1;
    private static final byte INVALIDPASSWORD_FLAG = 2;
    private static final byte PRIVILEGE_FLAG = 4;
    
    private static final byte ROOTUSER_TYPE = 0;
    private static final byte GUESTUSER_TYPE = 1;
    
    //Error Strings
    private static final String INVALID_MCP_DATA = "Invalid MCP data was parsed. Data appears to be truncated.";
    private static final String INVALID_OP_CODE = "OP code for MCP packet does not match the OP code requested.";
    private static final String INVALID_TYPE_FLAG = "An MCP packet was flagged as a request when a response was expected.";
    private static final String INVALID_PING_DATA = "Invalid MCP Ping data was parsed. Data appears to be truncated.";
    private static final String INVALID_UNITINFO_DATA = "Invalid MCP Unit Info data was parsed. Data appears to be truncated.";
    private static final String INVALID_UNITINFO_TYPE = "An Unknown MCP Unit Info type was parsed.";
    private static final String INVALID_UNITINFO_INFO_LEN = "An invalid info length was used in an MCP Unit Info packet.";
    private static final String INVALID_AUTHENTICATION_DATA = "Invalid MCP Authentication data was parsed. Data appears to be truncated.";
    private static final String INVALID_AUTHENTICATION_USER = "The user name you entered is invalid. Please try another.";
    private static final String INVALID_AUTHENTICATION_PASSWORD = "The password you entered is invalid. Please try another.";
    
    private static class MCPHeader
    {
        public byte op = OP_INVALID;
        public byte flags = RESPONSE_FLAG;
        public short len = 0;
    }
    
    /**
     * This class used to store MCP UnitInfo data from the MCP unit queried. 
     *
     */
    public static class MCPUnitInfo
    {
        /** The device type of the MCP unit queried. */
        public byte deviceType;
        /** The number of COM ports on the MCP unit queried. */
        public long numComPorts = 0;
        /** The number of printer ports on the MCP unit queried. */
        public long numPrnPorts = 0;
        /** The number of destinations on the MCP unit queried. */
        public long numDests = 0;
        /** The maximum number of novell print servers on the MCP unit queried. */
        public long maxNovellPServers = 0;
        /** The maximum number of novell remote printers on the MCP unit queried. */
        public long maxNovellRPrinters = 0;
        /** The name of the product behind the MCP unit queried. */
        public String productName = null;
        /** The firmware version of the product behind the MCP unit queried. */
        public String productFirmwareVersion = null;
        /** The serial number of the product behind the MCP unit queried. */
        public String productSerialNumber = null;
        /** The location designated for the product behind the MCP unit queried. */
        public String productLocation = null;
        /** The webpage of the product behind the MCP unit queried. */
        public String productWebPage = null;
        /** The name of the company who manufactured that product behind the MCP unit queried. */
        public String vendorName = null;
        /** The number of camera input ports on the MCP unit queried. */
        public long numCameraInputPorts = 0;
        /** The current server name of the MCP unit queried. */
        public String serverName = null;
        /** The SMB workgroup name for the MCP unit queried. */
        public String smbWorkgroupName = null;
        /** The flags indicating the protocols supported by the MCP unit queried. */
        public int protocolSupport = 0;
        /** The HTML configuration page for the MCP unit queried. */
        public String configurationHtmlPage = null;
        /** The HTML status page for the MCP unit queried. */
        public String statusHtmlPage = null;
    }
    
    /**
     * This class used to store an MCP OP Code and version string. 
     * 
     */
    public static class MCPOpVersion implements Serializable
    {
        /** The OP Code for this MCPOpVersion object. */
        public byte opType = OP_INVALID;
        /** The version string for this MCPOpVersion object. */
        public String opVersion = null;
    }
    
    /**
     * This class used to store an MCP OP Code and data.  
     * 
     */
    public static class MCPDataPacket
    {
        /** The OP Code for this MCPDataPacket object. */
        public byte opType = OP_INVALID;
        /** The data payload for this MCPDataPacket object. */
        public byte[] data = null;
    }
    
    
    //----------------------------------------------
    
    /**
     * Creates MCP Ping request data. 
     * 
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP Ping request data.
     */
    public static byte[] createPingRequest(boolean eod)
    {
        // The last two bytes are a zero payload length, so a ping request has a header only.
        // SCRAMBLE_FLAG is set even though there is no payload to scramble.
        if(eod)
            return new byte[] {OP_PING, REQUEST_FLAG | EOD_FLAG | SCRAMBLE_FLAG, EOP, EOP};
        else
            return new byte[] {OP_PING, REQUEST_FLAG | SCRAMBLE_FLAG, EOP, EOP};
    }
    
    /**
     * Parse MCPDataPacket object into an array of MCPOpVersion objects.
     * 
     * @param pingDataPacket the MCPDataPacket object to be parsed.
     * @return an array of MCPOpVersion objects if parsing was successful.
     * @throws MicroplexException if invalid data is passed.
     */
    public static MCPOpVersion[] parsePingReply(MCPDataPacket pingDataPacket) throws MicroplexException
    {
        if(pingDataPacket.opType != OP_PING)
            throw new MicroplexException(INVALID_OP_CODE);
        
        byte[] pingData = pingDataPacket.data;
        if(pingData == null)
            throw new MicroplexException(INVALID_PING_DATA);
        
        MCPOpVersion[] output = null;
        MCPOpVersion[] tempOutput = null;
        int numOpVersions = 0;
        
        int versionLength = 0;
        int dataParsed = 0;
        // Empty data, or data that starts with EOP, returns null rather than an empty array. The
        // result array is grown by one and copied for each entry.
        while(dataParsed < pingData.length) {
            //If at the end of the OpVersions then stop
            if(pingData[dataParsed] == EOP) 
                return output;
            
            //Determine if there is enough data left
            if((pingData.length - dataParsed) < PING_ENTRY_LEN)
                throw new MicroplexException(INVALID_PING_DATA);
            
            //Read in the MCP object
            numOpVersions++;
            tempOutput = output;
            output = new MCPOpVersion[numOpVersions];
            if(numOpVersions != 1)
                System.arraycopy(tempOutput, 0, output, 0, numOpVersions - 1);
            output[numOpVersions - 1] = new MCPOpVersion();
            output[numOpVersions - 1].opType = pingData[dataParsed++];
            versionLength = (byte)(pingData[dataParsed++] & 0xff);
            ByteArrayOutputStream versionBuffer = new ByteArrayOutputStream(versionLength);
            versionBuffer.write(pingData, dataParsed, versionLength);
            // The version bytes are decoded with the platform default charset.
            output[numOpVersions - 1].opVersion = versionBuffer.toString();
            
            dataParsed += versionLength;
        }
        
        return output;
    }
    
    //----------------------------------------------
    
    /**
     * Creates MCP UnitInfo request data. 
     * 
     * @param infoTypes the types of info that will be passed in the request.
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP UnitInfo request data.
     */
    public static byte[] createUnitInfoRequest(byte[] infoTypes, boolean eod)
    {
        // A null list asks for every type, codes 1 to NUM_UNITINFO_SETTINGS (19), in order.
        if(infoTypes == null) {
            infoTypes = new byte[NUM_UNITINFO_SETTINGS];
            for(int i = 0; i < NUM_UNITINFO_SETTINGS; i++) {
                infoTypes[i] = (byte)(i+1);
            }
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream(HEADER_LEN + infoTypes.length + 1);
        
        output.write(OP_UNITINFO);
        if(eod)
            output.write(REQUEST_FLAG | EOD_FLAG | SCRAMBLE_FLAG);
        else
            output.write(REQUEST_FLAG | SCRAMBLE_FLAG);
        // The length field counts the type codes plus the trailing EOP. For example, the default
        // 19 types give a length of 20 and a 24-byte packet.
        output.write(TypeConversionUtils.intToBytes(infoTypes.length+1, 2), 0, 2);
        
        for(int i = 0; i < infoTypes.length; i++) {
            output.write(infoTypes[i]);
        }
        output.write(EOP);

        byte[] byteOutput = output.toByteArray();
        // The header is left readable and only the payload after it is scrambled, to match the
        // SCRAMBLE_FLAG set above.
        DataScrambler.scrambleData(byteOutput, HEADER_LEN, byteOutput.length - HEADER_LEN);
        return byteOutput;
    }
    
    /**
     * Parse MCPDataPacket object into an an MCPUnitInfo object.
     * 
     * @param unitInfoDataPacket the MCPDataPacket object to be parsed.
     * @return an MCPUnitInfo object if parsing was successful.
     * @throws MicroplexException if invalid data is passed.
     */
    public static MCPUnitInfo parseUnitInfoReply(MCPDataPacket unitInfoDataPacket) throws MicroplexException
    {
        if(unitInfoDataPacket.opType != OP_UNITINFO)
            throw new MicroplexException(INVALID_OP_CODE);
        
        byte[] unitInfoData = unitInfoDataPacket.data;
        if(unitInfoData == null)
            throw new MicroplexException(INVALID_UNITINFO_DATA);
        
        int dataParsed = 0;
        MCPUnitInfo unitInfo = new MCPUnitInfo();
        ByteArrayOutputStream infoBuffer = null;
        byte infoType = OP_INVALID;
        int infoLength = 0;
        
        // A type byte of EOP ends the list early. Running out of data without an EOP also ends it
        // and returns what was read. An empty array gives an all-default MCPUnitInfo.
        while(dataParsed < unitInfoData.length) {
            //If at the end of the Unit Info then stop
            if(unitInfoData[dataParsed] == EOP) 
                return unitInfo;
            
            //Determine if there is enough data left
            if((unitInfoData.length - dataParsed) < UNITINFO_ENTRY_LEN)
                throw new MicroplexException(INVALID_UNITINFO_DATA);
            
            //Read in the info object
            infoType = unitInfoData[dataParsed++];
            infoLength = TypeConversionUtils.bytesToInt(unitInfoData, dataParsed, 2);
            dataParsed += 2;
            
            //If length is 0 then assume no data was sent and move on
            if(infoLength == 0)
                continue;
            
            if(infoType == UNITINFO_NUMCOMPORTS)
                unitInfo.numComPorts = readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_NUMPRNPORTS)
                unitInfo.numPrnPorts = readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_MAXNOVELLPSERVERS)
                unitInfo.maxNovellPServers = readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_MAXNOVELLRPRINTERS)
                unitInfo.maxNovellRPrinters = readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_NUMDESTS)
                unitInfo.numDests = readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PRODUCTNAME)
                unitInfo.productName = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PRODUCTTYPE)
                unitInfo.deviceType = unitInfoData[dataParsed];
            else if(infoType == UNITINFO_PRODUCTWEBPAGE)
                unitInfo.productWebPage = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PRODUCTFIRMWAREVER)
                unitInfo.productFirmwareVersion = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PRODUCTSERIALNUMBER)
                unitInfo.productSerialNumber = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PRODUCTLOCATION)
                unitInfo.productLocation = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_VENDORNAME)
                unitInfo.vendorName = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PORT) {
                // The value of a UNITINFO_PORT entry is itself a list of (port type, 2-byte count
                // length, count) records. Counts found here overwrite any earlier values from
                // UNITINFO_NUMCOMPORTS and UNITINFO_NUMPRNPORTS, and any later ones overwrite
                // these.
                int numPortsLength = 0;
                byte portType = (byte) UNKNOWN_PORT_TYPE;
                int portInfoParsed = 0;
                
                // A tail shorter than one record header is dropped without an error. Unknown port
                // types are skipped by their stated length.
                while(portInfoParsed < infoLength) {
                    //Determine if there is enough data left to continue parsing
                    if((infoLength - portInfoParsed) < UNITINFO_ENTRY_LEN)
                        break;

                    portType = unitInfoData[dataParsed + portInfoParsed++];
                    numPortsLength = TypeConversionUtils.bytesToInt(unitInfoData, dataParsed + portInfoParsed, 2);
                    portInfoParsed += 2;
                    
                    switch(portType) {
                        case PRN_PORT_TYPE:
                            unitInfo.numPrnPorts = readNumber(unitInfoData, dataParsed + portInfoParsed, numPortsLength);
                            break;
                        case COM_PORT_TYPE:
                            unitInfo.numComPorts = readNumber(unitInfoData, dataParsed + portInfoParsed, numPortsLength);
                            break;
                        case CAMERAINPUT_PORT_TYPE:
                            unitInfo.numCameraInputPorts = readNumber(unitInfoData, dataParsed + portInfoParsed, numPortsLength);
                            break;
                        default:
                            break;
                    }
                    
                    portInfoParsed += numPortsLength;
                }
            }
            else if(infoType == UNITINFO_DEST) { } //not implemented
            else if(infoType == UNITINFO_SMBWORKGROUP)
                unitInfo.smbWorkgroupName = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_SERVERNAME)
                unitInfo.serverName = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_PROTOCOLSUPPORT)
                unitInfo.protocolSupport = (int)readNumber(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_CONFIGPAGE)
                unitInfo.configurationHtmlPage = readString(unitInfoData, dataParsed, infoLength);
            else if(infoType == UNITINFO_STATUSPAGE)
                unitInfo.statusHtmlPage = readString(unitInfoData, dataParsed, infoLength);
            else
                //unknown UNITINFO type received
                throw new MicroplexException(INVALID_UNITINFO_TYPE);
            
            // Each entry is advanced by its declared length whatever its type, so UNITINFO_DEST
            // values and the unused bytes of UNITINFO_PRODUCTTYPE are skipped correctly.
            dataParsed += infoLength;
        }
        
        return unitInfo;
    }
    
    //----------------------------------------------
    
    /**
     * Creates MCP Authentication request data. 
     * 
     * @param user the user name for this authentication request.
     * @param password the password for this authentication request.
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP Authentication request data.
     */
    public static byte[] createAuthenticationRequest(String user, String password, boolean eod)
    {
        ByteArrayOutputStream outputData = new ByteArrayOutputStream(HEADER_LEN + (user == null ? 0 : user.length())
                + (password == null ? 0 : password.length()) + 4);
        outputData.write(OP_AUTHENTICATION);
        if(eod)
            outputData.write(REQUEST_FLAG | EOD_FLAG | SCRAMBLE_FLAG);
        else
            outputData.write(REQUEST_FLAG | SCRAMBLE_FLAG);
        
        byte[] userBytes = null;
        if(user == null)
            userBytes = new byte[0];
        else
            userBytes = user.getBytes();
        
        byte[] passwordBytes = null;
        if(password == null)
            passwordBytes = new byte[0];
        else
            passwordBytes = password.getBytes();
        
        // The payload is a 2-byte user length, the user bytes, a 2-byte password length, then the
        // password bytes. For example, user "ab" and password "xyz" give a length field of 2+2+3+2
        // = 9 and a 13-byte packet. A null user or password is sent as length 0.
        outputData.write(TypeConversionUtils.intToBytes(userBytes.length + 2 + passwordBytes.length + 2, 2), 0, 2);
        outputData.write(TypeConversionUtils.intToBytes(userBytes.length, 2), 0, 2);
        outputData.write(userBytes, 0, userBytes.length);
        outputData.write(TypeConversionUtils.intToBytes(passwordBytes.length, 2), 0, 2);
        outputData.write(passwordBytes, 0, passwordBytes.length);
        
        byte[] byteOutput = outputData.toByteArray();
        DataScrambler.scrambleData(byteOutput, HEADER_LEN, byteOutput.length - HEADER_LEN);
        return byteOutput;
    }
    
    /**
     * Parse MCPDataPacket object into a boolean value indicating the privilege of the authenticated user.
     * 
     * @param authenticationDataPacket the MCPDataPacket object to be parsed.
     * @return true if the privilege flag is not set, false otherwise.
     * @throws MicroplexException if invalid data is passed or the authentication failed.
     */
    public static boolean parseAuthenticationReply(MCPDataPacket authenticationDataPacket) throws MicroplexException
    {
        if(authenticationDataPacket.opType != OP_AUTHENTICATION)
            throw new MicroplexException(INVALID_OP_CODE);
        
        byte[] authenticationData = authenticationDataPacket.data;
        if(authenticationData == null)
            throw new MicroplexException(INVALID_AUTHENTICATION_DATA);
        
        // INVALIDUSER_FLAG is checked before INVALIDPASSWORD_FLAG, so when both are set the user
        // error is reported.
        if((authenticationData[0] & INVALIDUSER_FLAG) == INVALIDUSER_FLAG)
            throw new MicroplexException(INVALID_AUTHENTICATION_USER);
        else if((authenticationData[0] & INVALIDPASSWORD_FLAG) == INVALIDPASSWORD_FLAG)
            throw new MicroplexException(INVALID_AUTHENTICATION_PASSWORD);
        else if((authenticationData[0] & PRIVILEGE_FLAG) == 0)
            return true;
        else
            return false;
    }
    
    //----------------------------------------------
    
    /**
     * Creates MCP Data request data. 
     * 
     * @param opType the OP code for this Data request.
     * @param data the data to be sent in the Data request.
     * @param offset whether there is an offset within the data array that should be used when creating the packet.
     * @param dataLen the length of the data to be sent.
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP Data request data.
     */
    public static byte[] createDataRequest(byte opType, byte[] data, int offset, int dataLen, boolean eod)
    {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(dataLen + HEADER_LEN);
        outputBuffer.write(opType);
        if(eod)
            outputBuffer.write(REQUEST_FLAG | EOD_FLAG | SCRAMBLE_FLAG);
        else
            outputBuffer.write(REQUEST_FLAG | SCRAMBLE_FLAG);
        outputBuffer.write(TypeConversionUtils.intToBytes(dataLen, 2), 0, 2);
        // Scrambling is done in place on the caller's array before copying, so the bytes from
        // offset to offset+dataLen are changed when this returns. Only the payload is scrambled;
        // the 4-byte header stays readable.
        DataScrambler.scrambleData(data, offset, dataLen);
        outputBuffer.write(data, offset, dataLen);
        
        return outputBuffer.toByteArray();
    }
    
    /**
     * Creates MCP Data request data. 
     * 
     * @param opType the OP code for this Data request.
     * @param data the data array containing the bytes to be sent in the Data request.
     * @param offset whether there is an offset within the data array that should be used when creating the packet.
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP Data request data.
     */
    public static byte[] createDataRequest(byte opType, byte[][] data, int offset, boolean eod)
    {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        for(int i = offset; i < data.length; i++) {
            try {
                // When eod is true, only the last element gets EOD_FLAG; the packets before it are
                // sent without it.
                if(i == data.length - 1 && eod)
                    outputBuffer.write(createDataRequest(opType, data[i], 0, data[i].length, true));
                else
                    outputBuffer.write(createDataRequest(opType, data[i], 0, data[i].length, false));
            }
            catch(IOException e) { e.printStackTrace(); }
        }
        
        return outputBuffer.toByteArray();
    }
    
    /**
     * Creates an authenticated MCP request data. 
     * 
     * @param user the user name for this authentication request.
     * @param password the password for this authentication request.
     * @param opType the OP code for this Data request.
     * @param data the data array containing the bytes to be sent in the Data request.
     * @param offset whether there is an offset within the data array that should be used when creating the packet.
     * @param eod indicates whether this packet is the last packet in the group.
     * @return a byte array containing the MCP Data request data.
     */
    public static byte[] createAuthenticatedDataRequest(String user, String password, byte opType, byte[][] data, int offset, boolean eod)
    {
        // The authentication packet is never marked EOD, so the data packets that follow stay in
        // the same group. The reply is expected to start with the authentication result, which
        // parseAuthenticatedDataReply reads as packets[0].
        byte[] authenticationBytes = createAuthenticationRequest(user, password, false);
        byte[] dataBytes = createDataRequest(opType, data, offset, eod);
        byte[] output = new byte[authenticationBytes.length + dataBytes.length];
        System.arraycopy(authenticationBytes, 0, output, 0, authenticationBytes.length);
        System.arraycopy(dataBytes, 0, output, authenticationBytes.length, dataBytes.length);
        return output;
    }
    
    /**
     * Creates MCP fragmented Data request data. 
     * 
     * @param opType the OP code for this Data request.
     * @param data the data to be sent in the Data request.
     * @param dataLen the length of the data to be sent.
     * @param maxPacketSize the maximum size of a data packet (files that are larger have to be fragmented into several data packets).
     * @return a byte array containing the MCP fragmented Data request data.
     */
    public static byte[][] createFragmentedDataRequest(byte opType, byte[] data, int dataLen, int maxPacketSize)
    {
        int dataLeft = dataLen;
        byte[][] output = new byte[1][];
        int numFragments = 1;
        ByteArrayOutputStream currentBuffer;

        // A fragment is cut only while the rest plus a header would exceed maxPacketSize.
        // maxPacketSize must be greater than HEADER_LEN, or dataLeft never shrinks and the loop
        // never ends. Example: dataLen 1000, maxPacketSize 404 gives two 400-byte fragments, then
        // a final 200-byte fragment with EOD: three packets in all.
        while(dataLeft + HEADER_LEN > maxPacketSize) {
            //create a packet buffer
            currentBuffer = new ByteArrayOutputStream(maxPacketSize);
            currentBuffer.write(opType);
            currentBuffer.write(REQUEST_FLAG | SCRAMBLE_FLAG);
            currentBuffer.write(TypeConversionUtils.intToBytes(maxPacketSize - HEADER_LEN, 2), 0, 2);
            // The payload of each full fragment is scrambled in place in the caller's array, so
            // data must not be reused as plaintext afterwards. The literal 4 equals HEADER_LEN.
            DataScrambler.scrambleData(data, dataLen - dataLeft, maxPacketSize - 4);
            currentBuffer.write(data, dataLen - dataLeft, maxPacketSize - HEADER_LEN);
            
            //copy packet buffer into fragment array, keeping the last slot for the final packet
            numFragments++;
            byte[][] tempOutput = output;
            output = new byte[numFragments][];
            if(numFragments != 1)
                System.arraycopy(tempOutput, 0, output, 0, numFragments - 1);
            // The array is always one slot longer than the number of full fragments made so far,
            // so each full fragment goes into the second-to-last slot and the last slot stays free
            // for the EOD packet.
            output[numFragments - 2] = currentBuffer.toByteArray();
            
            dataLeft -= (maxPacketSize - HEADER_LEN);
        }
        
        //create a packet buffer (with EOD flag set)
        currentBuffer = new ByteArrayOutputStream(HEADER_LEN + dataLeft);
        currentBuffer.write(opType);
        // Only the final fragment carries EOD_FLAG. parseData rejects a non-EOD packet that is not
        // followed by more data.
        currentBuffer.write(REQUEST_FLAG | EOD_FLAG | SCRAMBLE_FLAG);
        currentBuffer.write(TypeConversionUtils.intToBytes(dataLeft, 2), 0, 2);
        DataScrambler.scrambleData(data, dataLen - dataLeft, dataLeft);
        currentBuffer.write(data, dataLen - dataLeft, dataLeft);
        
        //copy packet buffer into last fragment array
        output[numFragments - 1] = currentBuffer.toByteArray();
        
        return output;
    }
    
    //----------------------------------------------
    
    private static MCPDataPacket[] parseData(byte[] data, int offset, int dataLen, 
                                             byte packetType) throws MicroplexException
    {
        int totalDataParsed = 0;
        int mcpDataLen = 0;
        byte flags = EOP;
        MCPDataPacket[] output = new MCPDataPacket[0];
        MCPDataPacket[] tempOutput = null;
        int numMCPPackets = 0;
        ByteArrayOutputStream currentPacketData = null;
        
        while(totalDataParsed < dataLen) {
            //Determine if there is enough data left to continue parsing
            if(data == null || (dataLen - totalDataParsed < HEADER_LEN))
                throw new MicroplexException(INVALID_MCP_DATA);
            
            //initialize and prepare the next MCP packet object for data
            numMCPPackets++;
            tempOutput = output;
            output = new MCPDataPacket[numMCPPackets];
            if(numMCPPackets != 1)
                System.arraycopy(tempOutput, 0, output, 0, numMCPPackets - 1);
            output[numMCPPackets - 1] = new MCPDataPacket();
            
            //get the OP code of the packet
            output[numMCPPackets - 1].opType = data[totalDataParsed + offset];
            totalDataParsed += 1;
            
            //get flags
            flags = data[totalDataParsed + offset];
            // Only bit 0 of the flags is compared: 1 means request, 0 means response. This is why
            // REQUEST_FLAGMASK is 1 and RESPONSE_FLAGMASK is 0.
            if((flags & PACKETTYPE_FLAGMASK) != packetType)
                throw new MicroplexException(INVALID_TYPE_FLAG);
            totalDataParsed += 1;
            
            //get data length
            mcpDataLen = TypeConversionUtils.bytesToInt(data, totalDataParsed + offset, 2);
            totalDataParsed += 2;
            
            //Determine if there is enough data left for the MCP packet
            if((dataLen - totalDataParsed) < mcpDataLen)
                return null;
            
            //Determine if this packet is the end of the overall packet or not
            if((flags & EOD_FLAG) != EOD_FLAG) {
                // A packet without EOD_FLAG must be followed by at least one more byte. If it ends
                // the buffer exactly, the group is incomplete and null is returned, as for a short
                // buffer.
                if(mcpDataLen >= (dataLen - totalDataParsed))
                    return null;
            }
            
            //get data
            currentPacketData = new ByteArrayOutputStream(mcpDataLen);
            // The payload is copied before unscrambling, so the caller's buffer is left as
            // received.
            currentPacketData.write(data, totalDataParsed + offset, mcpDataLen);
            output[numMCPPackets - 1].data = currentPacketData.toByteArray();
            if((flags & SCRAMBLE_FLAG) == SCRAMBLE_FLAG)
                DataScrambler.unscrambleData(output[numMCPPackets - 1].data, 0, mcpDataLen);
            totalDataParsed += mcpDataLen;
            
            // Parsing stops at the first EOD packet, and any bytes after it in the buffer are
            // ignored. If no EOD is seen, every complete packet up to dataLen is returned. A
            // dataLen of 0 returns an empty array.
            if((flags & EOD_FLAG) == EOD_FLAG)
                return output;
        }
        
        return output;
    }
    
    /**
     * Parses data from an MCP request.
     * 
     * @param data the data array that contains the request data.
     * @param offset there is an offset within the data array.
     * @param dataLen the length of the data to be parsed.
     * @return an array of data packets within the data array.
     * @throws MicroplexException if invalid data is passed.
     */
    public static MCPDataPacket[] parseDataRequest(byte[] data, int offset, int dataLen) throws MicroplexException
    {
        return parseData(data, offset, dataLen, REQUEST_FLAGMASK);
    }
    
    /**
     * Parses data from an MCP reply.
     * 
     * @param data the data array that contains the reply data.
     * @param offset there is an offset within the data array.
     * @param dataLen the length of the data to be parsed.
     * @return an array of data packets within the data array.
     * @throws MicroplexException if invalid data is passed.
     */
    public static MCPDataPacket[] parseDataReply(byte[] data, int offset, int dataLen) throws MicroplexException
    {
        return parseData(data, offset, dataLen, RESPONSE_FLAGMASK);
    }
    
    /**
     * Parses data from an MCP reply.
     * 
     * @param opType the OP code for this Data reply.
     * @param data the data array that contains the reply data.
     * @param offset there is an offset within the data array.
     * @param dataLen the length of the data to be parsed.
     * @return an array of byte objects containing the data from the reply data.
     * @throws MicroplexException if invalid data is passed.
     */
    public static byte[][] parseDataReply(byte opType, byte[] data, int offset, int dataLen) 
                                                                        throws MicroplexException
    {
        MCPDataPacket[] packets = parseDataReply(data, offset, dataLen);
        // A null result (incomplete group) and an empty one (dataLen 0) are both reported as null.
        if(packets == null || packets.length == 0)
            return null;
        
        byte[][] output = new byte[packets.length][];
        
        for(int i = 0; i < packets.length; i++) {
            // Every packet in the group must carry the requested op code; a single mismatch
            // rejects the whole reply.
            if(packets[i].opType != opType)
                throw new MicroplexException(INVALID_OP_CODE);
            
            output[i] = packets[i].data;
        }
        
        return output;
    }
    
    /**
     * Parses authenticated data from an MCP reply.
     * 
     * @param opType the OP code for this Data reply.
     * @param data the data array that contains the reply data.
     * @param offset there is an offset within the data array.
     * @param dataLen the length of the data to be parsed.
     * @return an array of byte objects containing the data from the reply data.
     * @throws MicroplexException if invalid data is passed.
     */
    public static byte[][] parseAuthenticatedDataReply(byte opType, byte[] data, int offset, int dataLen) 
                                                                        throws MicroplexException
    {
        MCPDataPacket[] packets = parseDataReply(data, offset, dataLen);
        if(packets == null || packets.length == 0)
            return null;

        // A failed login throws here. The privilege result is not used, and only the packets after
        // the first are returned, so the result may be an empty array.
        parseAuthenticationReply(packets[0]);
        
        byte[][] output = new byte[packets.length - 1][];
        
        for(int i = 1; i < packets.length; i++) {
            if(packets[i].opType != opType)
                throw new MicroplexException(INVALID_OP_CODE);
            
            output[i - 1] = packets[i].data;
        }
        
        return output;
    }
    
    /**
     * Returns whether the user is a root user or not.
     * 
     * @param data the byte array containing the MCP data.
     * @param offset there is an offset within the data array.
     * @param dataLen the length of the data in the array.
     * @return true if the user is a root user and false if they are not.
     * @throws MicroplexException if invalid data is passed.
     */
    public static boolean isRootUser(byte[] data, int offset, int dataLen) throws MicroplexException
    {
        MCPDataPacket[] packets = parseDataReply(data, offset, dataLen);
        // Unlike the data parsers, an incomplete or empty reply throws here instead of returning
        // null, because a boolean cannot express "not yet".
        if(packets == null || packets.length == 0)
            throw new MicroplexException(INVALID_MCP_DATA);
        
        return parseAuthenticationReply(packets[0]);
    }

    //----------------------------------------------
    
    //helper methods
    private static long readNumber(byte[] dataBuffer, int offset, int length) throws MicroplexException
    {
        // Only 1-, 2- and 4-byte numbers are accepted; any other length throws. This also applies
        // to port counts inside UNITINFO_PORT.
        switch(length)
        {
            case 1:
                return (byte)(dataBuffer[offset] & 0xff);
            case 2:
                return TypeConversionUtils.bytesToInt(dataBuffer, offset, length);
            case 4:
                return TypeConversionUtils.bytesToLong(dataBuffer, offset, length);
            default:
                throw new MicroplexException(INVALID_UNITINFO_INFO_LEN);
        }
    }
   
    private static String readString(byte[] dataBuffer, int offset, int stringLength)
    {
        // Returns null for a zero length. Otherwise the bytes are decoded with the platform
        // default charset by ByteArrayOutputStream.toString().
        if(stringLength == 0)
            return null;
        
        ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream(stringLength);
        tempBuffer.write(dataBuffer, offset, stringLength);
        return tempBuffer.toString();
    }
    
}

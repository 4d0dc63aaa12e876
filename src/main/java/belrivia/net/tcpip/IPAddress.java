package belrivia.net.tcpip;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import belrivia.error.MicroplexException;

/**
 *     This class represents a 4 octet IP Address (V4)
 */

public class IPAddress implements Serializable
{

    public static final int CLASS_A_SUBNET_TYPE     = 0;
    public static final int CLASS_B_SUBNET_TYPE     = 1;
    public static final int CLASS_C_SUBNET_TYPE     = 2;
    public static final int CLASS_INVALID_SUBNET_TYPE = 3;
    public static final int CLASS_UNCONFIG_SUBNET_TYPE = 4;
    public static final int MAX_SIZE                   = 4;
    public static final byte CLASSA_MASK[]             = { (byte)0xff, 0, 0, 0};
    public static final byte CLASSB_MASK[]             = { (byte)0xff, (byte)0xff, 0, 0};
    public static final byte CLASSC_MASK[]             = { (byte)0xff, (byte)0xff, (byte)0xff, 0};
    public static final String NULL_IPADDR             = "0.0.0.0";
    public static final String IP_INVALID_FORMAT       = "IP Address being used is invalid";
    public static final IPAddress broadcastAddress     = new IPAddress ( new byte[]{
                                                                         (byte) 0xff,(byte)0xff,(byte)0xff,(byte)0xff});
    public static final IPAddress zeroAddress          = new IPAddress (new byte[]{
                                                                        (byte) 0x0,(byte)0x0,(byte)0x0,(byte)0x0});
        
    /**
     * Every constructor fills all MAX_SIZE octets, so the array always holds exactly four bytes.
     */
    private byte[] ipAddr = new byte[MAX_SIZE];

    /*------------------------------------------------------------------------------
     *      public IPAddress (byte[] address)
     *      Constructor to instantiate this object with byte[] passed to it.
     *
     *      Parameters:
     *              byte[] address  - IP Address path
     *
     *      Returns   : Nothing
     *----------------------------------------------------------------------------*/
    public IPAddress (byte[] address)
    {
        this (address, 0);
    }

    /*------------------------------------------------------------------------------
     *      public IPAddress (byte[] address, int offset)
     *      Constructor to instantiate this object with offset and byte[] passed to it.
     *
     *      Parameters:
     *              byte[] address  - IP Address path
     *              int offset      - Offset index to byte[].
     *
     *      Returns   : Nothing
     *----------------------------------------------------------------------------*/
    public IPAddress (byte[] address, int offset)
    {
        // Exactly MAX_SIZE bytes are copied starting at offset, so the array must hold at least
        // offset + 4 bytes, or indexing throws.
        for (int i = 0; i < MAX_SIZE; i++)
        {
            ipAddr [i] = address [i+offset];
        }
    }


    /*----------------------------------------------------------------------------------------
     *      public IPAddress (String address) throws MicroplexException
     *      Constructor to instantiate this object with String passed to it.
     *
     *      Parameters:
     *              String address - String representation of IP Address.
     *      Returns   : Nothing
     *--------------------------------------------------------------------------------------*/
    public IPAddress (String address) throws MicroplexException
    {
        String token = null;
        int substring = 0;
        StringTokenizer parsedStr = new StringTokenizer (address, ".");
        for (int i = 0; i < MAX_SIZE; i++)
        {
            // A short string pads the missing octets with 0, so "10.1" becomes 10.1.0.0. Tokens
            // beyond the fourth are ignored, and an empty string yields 0.0.0.0.
            if (parsedStr.hasMoreTokens())
            {
                token = parsedStr.nextToken ();
                try 
                {
                    substring = Integer.parseInt (token);
                } catch (NumberFormatException e)
                {
                    throw new MicroplexException (IPAddress.IP_INVALID_FORMAT);
                }
                if (substring > 255) 
                {
                    throw new MicroplexException (IPAddress.IP_INVALID_FORMAT);
                }
                // Only values above 255 are rejected here. A negative token such as "-1" passes
                // and the mask stores it as 0xff.
                ipAddr[i] = (byte)(substring & 0xff);
            } else
            {
                ipAddr[i] = 0;
            }
        }
    }

    /*----------------------------------------------------------------------------------------
     *      public byte[] getBytes()
     *      Method to get the byte array representation of the IP Address
     *      Parameters:
     *                      None.
     *      Returns   : byte[]
     *--------------------------------------------------------------------------------------*/
    public byte[] getBytes()
    {
        // This returns the internal array, not a copy. Writes through it change this address,
        // including the shared broadcastAddress and zeroAddress constants.
        return ipAddr;
    }

    /*---------------------------------------------------------------------------------------
     *      public String
     *              toString()
     *      Method to return String representation of IP address.
     *      Parameters:
     *                      None.
     *      Returns : IP Address String.
     *--------------------------------------------------------------------------------------*/
    public String toString()
    {
        // Note: Integer.toString((int)octet) is worse because the conversion
        // of the octet turns out to be a negative number.
        int substring = Integer.parseInt (String.valueOf (ipAddr[0]));
        substring &= 0xff;
        String strIP = new String (String.valueOf(substring));
        for (int i = 1; i < MAX_SIZE; i++)
        {
            strIP = strIP + ".";
            substring = Integer.parseInt (String.valueOf (ipAddr[i]));
            substring &= 0xff;
            strIP = strIP + String.valueOf(substring);
        }
        return strIP;
    }

    /**
     * Returns true if this IP address is the null address.
     *
     * @return boolean indicating if this is null address or not.
     */

    public boolean isNullAddr()
    {
        for (int i = 0; i < MAX_SIZE; i++)
            if ((ipAddr[i] & 0xff) != 0) return false;

        return true;
    }


    /**
     * Returns the directed broadcast address of this IP address for the
     * provided subnet mask.
     *
     * @return InetAddress of the directed broadcast address.
     * @exception UnknownHostException if the address cannot be resolved.
     */
    public InetAddress getDirectedBroadcastAddress(IPAddress mask)
                                        throws UnknownHostException
    {

        byte[] maskAddr = mask.getBytes();  
        byte[] tempAddr = new byte[MAX_SIZE];

        for (int i = 0; i < MAX_SIZE; i++)
        {
            tempAddr[i] = ipAddr[i];
            ipAddr[i] |= ~maskAddr[i];
        }

        // toString() reads the modified octets here, so the restore loop must run after this call.
        // If getByName throws, the restore is skipped and the object keeps the broadcast octets.
        InetAddress castAddr = InetAddress.getByName(this.toString());

        for (int i = 0; i < MAX_SIZE; i++)
            ipAddr [i] = tempAddr[i];

        return castAddr;

    }


    /**
     * Converts this object to InetAddress object. 
     *
     * @return InetAddress object for this IP address.
     * @exception UnknownHostException 
     */
    public InetAddress getInetAddress ()
                                        throws UnknownHostException
    {

        InetAddress castAddr = InetAddress.getByName(this.toString());

        return castAddr;

    }

    /*******
        getNetId() returns the network id of this IP address. A network id 
        is formed by masking out the host part of the address. To do this operation
        a subnetMask is provided. The converse of this function is setNetId which
        sets the network address part of this address to a passed value.
    ********/

    public IPAddress getNetId (IPAddress mask)
    {
        byte[] maskAddr = mask.getBytes();
        byte[] netid = new byte[MAX_SIZE];

        for (int i = 0; i < MAX_SIZE; i++)
        {
            netid[i] = (byte) (ipAddr[i] & maskAddr[i]);
        }

        return new IPAddress (netid);
    }
    
    /*******
        setNetId() sets the network address part of this IPAddress to the 
        the value of passed netid. For this operation to happen subnetMask is
        required.
    ********/
    
    public void setNetId (IPAddress netid, IPAddress mask)
    {
        // The passed netid is masked first, so any host bits it carries never leak into this
        // address.
        byte[] netFromPassedAddr = (netid.getNetId(mask)).getBytes();
        byte[] maskAddr = mask.getBytes();

        for (int i = 0; i < MAX_SIZE; i++)
        {
            ipAddr[i] = (byte) (ipAddr[i] & ~maskAddr[i]);
            ipAddr[i] = (byte) (ipAddr[i] | netFromPassedAddr[i]);
        }
    }

    public boolean isValidNetId (IPAddress netid, IPAddress mask)
    {
                /** if passed IP address give the directed broadcast IP the accept it as a valid
                     NET id. **/
                    
                if (netid.toString().compareTo("255.255.255.255") == 0)
                    return true;
                    
        byte[] passedNet =
            (netid.getNetId(mask)).getBytes();
        byte[] currentNet = getNetId(mask).getBytes();

        for (int i = 0; i < MAX_SIZE; i++)
        {
                    if (currentNet[i] != passedNet[i])
                        return false;
        }
                return true;
    }

        /****
                getDefaultMask() gets the default net mask associated with this IP Address
                (Based on Class).
        ****/       
    
        public byte[] getDefaultMask()
        {
                // The class is chosen by the leading bits of the first octet. 0xxxxxxx is A,
                // 10xxxxxx is B and 11xxxxxx is C.
                if ((ipAddr[0] & 0x80) == 0)
                        return IPAddress.CLASSA_MASK;

                if ((ipAddr[0] & 0xC0) ==0x80)
                        return IPAddress.CLASSB_MASK;

                // This test matches every first octet not matched above, so the all-ones fallback
                // below is never reached.
                if ((ipAddr[0] & 0xC0) ==0xC0)
                        return IPAddress.CLASSC_MASK;
                
                byte defaultMask[] = {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
                        return defaultMask;
        }
        
        /***
                isValidNetMask() checks to see if the passed value is a superset
                of default net mask.
        ***/
        
        public boolean isValidNetMask(IPAddress assignedIP)
        {
            byte[] defaultMsk = assignedIP.getDefaultMask();
            byte[] givenMsk  =  ipAddr;
            byte[] commonPart = new byte[MAX_SIZE];
            
            for (int i = 0; i < MAX_SIZE; i++)
            {
                commonPart[i] = (byte) (givenMsk[i] & defaultMsk[i]);
                if (commonPart[i] != defaultMsk[i])
                    return false;
            }
            
            return true;
        }

        // Compares two IPAddress objects octet by octet.
        
       
        public boolean equals (IPAddress matchingAddress)
        {
                byte[] passedAddr = matchingAddress.getBytes();
        
            for (int i = 0; i < MAX_SIZE; i++)
                if (passedAddr[i] != ipAddr[i])
                {
                    return false;           
                } 
            return true;
        }

}//End of IPAddress.

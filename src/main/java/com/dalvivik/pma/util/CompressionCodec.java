package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * This class provides a method of arbitrary byte compression and bi-directional encoding
 * using byte arrays and strings to contain the data and
 *  the corresponding byte[] -----> URL Encoded String [compressed] ------Decoded String--> byte[]
 *
 */
public class CompressionCodec {


    /**
     * Returns a  string representing the designated range of the  byte[].
     * The value of the byte range a <code>byte[].length</code> is assigned to a character according to the following
     * mapping:
      * <code>s.charAt(k)=b[i+k](&0xff)</code> where <code>k ranges from 0 to length-1</code>
     *
     * @param   b   a byte array.
     * @param   off   range offset.
     * @param   length   range length.
     * @return  a string representing the byte array.
     */
    public static String bytesToStringRange(byte[] b,int off,int length) {
        String s = "";
        // A null array or an out-of-range span gives "" rather than throwing; a negative length
        // still throws.
        if((b == null) || ((off < 0) || ((off+length) > b.length))){
            return s;
        }
        char[] buf = new char[length];
        for(int i=0;i<length;i++){
            buf[i] = (char)(b[i+off] & 0xFF);
        }
        return new String(buf);
    }


    /**
     * Returns a  string representing the byte[].
     * The value of the byte range a <code>byte[].length</code> is assigned to a character according to the following
     * mapping:
      * <code>s.charAt(k)=b[k](&0xff)</code> where <code>k ranges from 0 to length-1</code>
     * @param   bytes   a byte array.
     * @return  a string representing the byte array.
     */
    public static String bytesToString(byte[] bytes) {
        if(bytes == null)
            return "";
        else
            return bytesToStringRange(bytes,0,bytes.length);
    }

    /**
     * Returns a  byte array   representing the  string.
     * The value of the  byte[].length  is an array  byte[Str.length]
     * <code>b[k]=s.charAt(k)(&0xff)</code> where <code>k ranges from 0 to length-1</code>
     * 
     * @param   s   a  string
     * @return  a byte array
     */
    public static byte[] stringToBytes(String s) {
        if(s != null){
            byte[] b = new byte[s.length()];
            for(int i= 0;i< b.length;i++){
                // Keeps only the low 8 bits of each char, so this reverses bytesToString only for
                // chars up to 255.
                b[i] = (byte)(s.charAt(i) &0xff);
            }
            return b;
        }
        return new byte[0];
    }



    public static String compressAndEncode(byte[] image){
         String result ="";
         try {
            // The 0 to 255 chars are URL-encoded as UTF-8, so chars above 127 become two %XX
            // sequences each.
            String compExp   = URLEncoder.encode(bytesToString(deflate(image)),"UTF-8");  //NOI18N
            result = compExp;
        }
        catch (Exception ex) {
            //ignore
        }
        return result;
    }

    public static byte[]  decodeAndDecompress(String imageExp) {
        byte[] bytes = new byte[0];
        try {
           bytes =  inflate(stringToBytes(URLDecoder.decode(imageExp,"UTF-8")));  //NOI18N
        }
        catch (Exception ex) {
            System.out.println("FH: "+ex.getMessage());
        }
        return bytes;
    }

    /**
     * <p>Compresses the buffer with <b>java.util.zip.Deflater</b> at best compression.
     * 
     * @param bytes the data to compress.
     * @return byte[] The compressed data.
     */
    public static byte[] deflate(byte[]bytes) throws Exception {

                // This writer is not used in the result.
                java.io.StringWriter buffer = new java.io.StringWriter();
                buffer.write(1);
                byte[] zipBuffer = new byte[256];
                ByteArrayOutputStream encodedbuffer = new ByteArrayOutputStream();
                java.util.zip.Deflater compressor = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION);
                compressor.setInput(bytes);
                compressor.finish();

                int zerror = 1;
                // Loops until deflate returns 0; since finish was called first, that happens once
                // all output is drained.
                while(zerror > 0){
                    zerror = compressor.deflate(zipBuffer);
                    // Only the count returned is copied; the rest of the 256-byte buffer is
                    // leftover data.
                    encodedbuffer.write(zipBuffer,0,zerror);
                }
                return encodedbuffer.toByteArray();
    }

    /**
     * <p>Inflates the buffer, previously compressed.<br/>
     *For more info see how the class works <b>java.util.zip.Inflater</b>.<br/>

     *
     * @param compressed the compressed content.
     * @return byte[] : The inflated content.
     */
    public static byte[] inflate(byte[]compressed)throws Exception {

                ByteArrayOutputStream bufferdecoded = new ByteArrayOutputStream();
                java.util.zip.Inflater decompressor = new java.util.zip.Inflater();
                decompressor.setInput(compressed);
                byte[] unzipBuffer = new byte[256];

                int zerror = 1;
                // Stops on the first 0 return, which also happens on truncated input or when a
                // dictionary is needed, so partial output can be returned silently.
                while(zerror > 0){
                    zerror = decompressor.inflate(unzipBuffer);
                    bufferdecoded.write(unzipBuffer,0,zerror);
                }
                return bufferdecoded.toByteArray();
    }

}

package com.dalvivik.pma.util;

/**
 * Hex parsing and formatting helpers.
 */
public class HexCodec {
	protected String text;
	protected int length;
	protected char currentChar;
	protected int value=0;
	protected int reserved;
	
	
	public HexCodec(String text) {
		this.text = text;
		length = text.length() ;
	}
	
	/**
	 * Accumulates into value, which is not reset, so a second call continues from the first
	 * result.
	 */
	public int parseHex() {
		for (int i = 0; i < length; i++) {
			value <<= 4;
			currentChar = text.charAt(i);
			// Characters that are not hex digits still shift value by four bits, adding zero: "1x"
			// parses as 0x10.
			if (currentChar >= '0' && currentChar <= '9')
				value += currentChar-'0';
			else if (currentChar >= 'A' && currentChar <= 'F')
				value += currentChar-'A' + 10;
			else if (currentChar >= 'a' && currentChar <= 'f')
				value += currentChar-'a' + 10;
		}
		return value;
	}
		
		
	public static final byte[] HEX_DIGITS="0123456789ABCDEF".getBytes();
	
	/**
	 * Expects i in 0..255; "0" padding gives 10 -> "0A".
	 */
	public static String toHexByteString(int i)
	{	
		return "" + (char) HEX_DIGITS[i / 0x10] + (char) HEX_DIGITS[i % 0x10];
	}
	
	// returns an array of ASCII bytes specifying 
	//  number as a int in hex, like "0123 4567"
	
	public static byte[] toHexWords(long number)
	{	
		
		// Four digits, a space, then four digits, covering the low 32 bits: 0x1234ABCD -> "1234
		// ABCD".
		byte[] result=new byte[ 4+1+4 ];
		
		result[0]=HEX_DIGITS[(int) ((number>>28)&0xF)];
		result[1]=HEX_DIGITS[(int) ((number>>24)&0xF)];
		result[2]=HEX_DIGITS[(int) ((number>>20)&0xF)];
		result[3]=HEX_DIGITS[(int) ((number>>16)&0xF)];
		result[4]=' ';
		result[5]=HEX_DIGITS[(int) ((number>>12)&0xF)];
		result[6]=HEX_DIGITS[(int) ((number>>8)&0xF)];
		result[7]=HEX_DIGITS[(int) ((number>>4)&0xF)];
		result[8]=HEX_DIGITS[(int) ((number)&0xF)];
		return result;
	}
	
	
	// byte value for a hex digit code: '0'-'9', codes 96-105 (as 0-9)
	// and 'A'-'F'; returns -1 for anything else
	
	public static byte hexDigitValue( int b ){
		if( b>='0' && b <='9' ){
			b-='0';
		}else if( b>= 96 && b<= 105 ){
			b-=96;
		}else if( b>= 'A' && b<= 'F' ){
			b-='A';
			b+=10;
		}else{
			b=-1;
		}
		return (byte) b;
	}
	
	/**
	 * Unlike hexDigitValue this accepts lowercase letters; 65535 cast to byte gives -1 for invalid
	 * input.
	 */
	public static byte charToHexDigit( char b ){
		if( b>='0' && b <='9' ){
			b-='0';
		}else if( b>= 'a' && b<= 'f' ){
			b-='a';
			b+=10;
		}else if( b>= 'A' && b<= 'F' ){
			b-='A';
			b+=10;
		}else{
			b=65535;
		}
		return (byte) b;
	}
	
	// returns an array of "width" ASCII bytes specifying 
	//  number as a int in hex, like width=3, "0f4"
	public static byte[] toPaddedHex(long number, int width){
		byte[] b=new byte[width];
		// Fills from the right, so higher digits beyond width are dropped: 0x1F4 with width 2 ->
		// "F4".
		for(int c=(width-1);c>=0;c--){
			b[c]=HEX_DIGITS[((int) (number & 0xF))];
			number >>= 4;
		}
		return b;
	}
}

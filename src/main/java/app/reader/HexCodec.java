/*
 * Converts strings to and from lowercase hexadecimal text through one shared instance, created on
 * the first getInstance call.
 */
package app.reader;

import java.math.BigInteger;

class HexCodec {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private static HexCodec instance = null;

	/* private constructor only for singleton access */
	private HexCodec() {
	}

	public static HexCodec getInstance() {
		if( instance == null )
			instance = new HexCodec();
		return instance;
	}

	private String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two digits, high nibble first; the 0xF0 mask keeps negative bytes
			// in range, so byte 0x9A yields "9a".
			chars[i * 2] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	public String encodeHex(String utfString) {
		if (utfString == null) {
			throw new NullPointerException();
		}
		// Encodes with the platform default charset.
		return toHex(utfString.getBytes());
	}

	public String decodeHex(String hexString) {
		String originalString = null;
		try {
			byte tmpByte[] = new BigInteger(hexString, 16).toByteArray();
			String tmp = new String(tmpByte);
			originalString = new String(tmp.getBytes("UTF-8"), "UTF-8");

		} catch (Exception e) {
		}
		// Any failure, including null or non-hex input, leaves the result null.
		return originalString;
	}
	
}

package com.CalraRel.WDB;

public class Base64Coding {

	// All valid Base64 characters (+ padding '=')
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	// Inverse alphabet needed for decoding, automatically built in static block
	private static int[] toInt = new int[128];
	static {
		// Characters outside the alphabet, including '=', keep the value 0; a char of 128 or more
		// throws.
		for (int i = 0; i < ALPHABET.length; i++) {
			toInt[ALPHABET[i]] = i;
		}
	}

	// This method converts three bytes to four characters, appending = chars
	// if necessary
	public static String encode(byte[] buf) {
		int size = buf.length;
		// Every 3 input bytes, including a partial last group, become 4 characters, e.g. 4 bytes
		// give 8 characters.
		char[] ar = new char[((size + 2) / 3) * 4];
		int a = 0;
		int i = 0;
		while (i < size) {
			byte b0 = buf[i++];
			byte b1 = (i < size) ? buf[i++] : 0;
			byte b2 = (i < size) ? buf[i++] : 0;

			int mask = 0x3F;
			ar[a++] = ALPHABET[(b0 >> 2) & mask];
			// Masking with 0xFF stops the sign of a negative byte spreading into the shifted bits.
			ar[a++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
			ar[a++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
			ar[a++] = ALPHABET[b2 & mask];
		}
		// Fall-through is intended: one leftover byte needs two '=' and two leftover bytes need
		// one.
		switch (size % 3) {
		case 1:
			ar[--a] = '=';
		case 2:
			ar[--a] = '=';
		}
		return new String(ar);
	}

	// This method converts four characters back to three bytes
	public static String decode(String s) {

		// Check if padding is used
		boolean pad2 = s.endsWith("==");
		boolean pad1 = !pad2 && s.endsWith("=");
		int padlen = (pad2 ? 2 : (pad1 ? 1 : 0));

		// Allocate byte array of correct size
		byte[] buf = new byte[(s.length() * 3) / 4 - padlen];

		// Run through the whole string, converting as we go
		int c0, c1, c2, c3; // local variables, used for temp values
		int index = 0; // index for current position in buf array
		for (int i = 0; i < s.length(); i += 4) {
			c0 = toInt[s.charAt(i)];
			c1 = toInt[s.charAt(i + 1)];
			buf[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & 0xFF);
			// Returning here means the padding characters are never looked up.
			if (index >= buf.length) {
				return new String(buf);
			}
			c2 = toInt[s.charAt(i + 2)];
			buf[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & 0xFF);
			if (index >= buf.length) {
				return new String(buf);
			}
			c3 = toInt[s.charAt(i + 3)];
			buf[index++] = (byte) (((c2 << 6) | c3) & 0xFF);
		}
		return new String(buf);
	}
}

/*
 * Wraps an int holding a 16-bit value assembled low byte first from two bytes, with equality
 * tests, masking, single-bit tests and conversion back to two bytes.
 */
package de.quavinex.bluetooth1st.util;

public class WORD {
	public int word;
	@Override
	public String toString() {
		return "WORD [singleByte=" + word + "]";
	}

	public WORD(byte b0,byte b1) {
		// Each byte is masked to 0..255 before shifting, so (byte)0xFF and (byte)0x01 give 0x01FF
		// = 511.
		word= (b0 & 0xff) | ((b1 & 0xff)<<8);
	}


    public WORD(byte b0) {
        this(b0,(byte)0);
    }

	public WORD(int b) {
		word= b;
	}

	public boolean equals(int b) {
		return b==word;
	}

	public boolean equals(byte b) {
		// The byte is sign-extended, so (byte)0xFF compares as -1 and does not match a word built
		// from bytes, whose range is 0..65535.
		return b==word;
	}

	public boolean equals(long b) {
		return b==word;
	}

	public WORD and(int b) {
		return new WORD(b & word);
	}

    public boolean bit(int n) {
        return ((1<<n) & word)!=0;
    }
	
	public double asDouble() {
		return (double)(word);
	}

	public double asDoubleSigned() {
		// Treats the low 16 bits as two's complement: 0xFFFF gives -1.0.
		short sw=(short)word;
		return (double)(sw);
	}
	
	public byte[] asByteArr() { 
		return new byte[]{
				(byte)(word & 0xff),
				(byte)((word>>8) & 0xff)
		};
	}
}

/*
 * Holds a 32-bit unsigned value in a long field, built from four little-endian bytes or a raw
 * long, with comparisons, masking, bit tests and conversion back to four bytes.
 */
package de.quavinex.bluetooth1st.util;

/**
 * Поддержка типа "DWORD". Содержит 32-битное значение.
 */
public class DWORD {

	@Override
	public String toString() {
		return "DWORD [singleByte=" + dword + "]";
	}

	// Байты в порядке little-endian: b0 - младший
	public DWORD(byte b0, byte b1 ,byte b2, byte b3){
		// Masking each byte with 0xFF stops sign extension, so bytes FF FF FF FF give 4294967295
		// rather than -1.
		dword = (long)(b0 & 0xFF);
		dword |= (long)(b1 & 0xFF) << 8;
		dword |= (long)(b2 & 0xFF) << 16;
		dword |= (long)(b3 & 0xFF) << 24;
	}
	public DWORD(long bb){
		dword = bb;
	}

	public boolean equals(int b){
		return b == dword;
	}

	public boolean equals(byte b){
		return b == dword;
	}

	public boolean equals(long b){
		return b == dword;
	}

	public DWORD and(long bb){
		return new DWORD(bb & dword);
	}

	public boolean bit(int n){
		return (dword & (1 << n)) != 0;
	}

	public double asDouble(){
		return dword;
	}

	public byte[] asByteArr(){
		 return new byte [] {(byte)(dword & 0xFF), (byte)(dword >> 8 & 0xFF), (byte)(dword >> 16 & 0xFF), (byte)(dword >> 24 & 0xFF)};
	}

	public void setByteArr(byte[] arr){
		byte[] nb = asByteArr();
		// The four bytes are copied only when arr holds at least four; a shorter array is left
		// unchanged.
		if(arr.length >= nb.length)
			System.arraycopy(nb, 0, arr, 0, nb.length);
	}

	public long dword;
}

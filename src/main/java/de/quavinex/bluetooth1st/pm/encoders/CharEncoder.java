/*
 * Defines a per-byte character mapping that subclasses implement in both directions; fromByteArray
 * decodes a byte range into a String and, when asked, stops early at a zero byte.
 */
package de.quavinex.bluetooth1st.pm.encoders;

public abstract class CharEncoder {
    public abstract char fromByte(int b);
    
    public String fromByteArray(int offset, int length, byte[] arr, boolean nullTerminated) {
        StringBuilder out = new StringBuilder();
        for (int i = offset; i - offset < length; i++) {
            byte b = arr[i];
            // The zero byte itself is dropped, and no later bytes are read.
            if (nullTerminated && b == 0) {
                break;
            }
            out.append(fromByte(b));
        }
        return out.toString();
    }
    
    public String fromByteArray(byte[] arr, boolean nullTerminated) {
        return fromByteArray(0, arr.length, arr, nullTerminated);
    }
    
    public abstract byte fromChar(char b);
}

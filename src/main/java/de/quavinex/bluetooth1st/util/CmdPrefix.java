/*
 * Derives an 8-character command prefix for a Bluetooth device from its identification response.
 * The eight bytes after ", CC " are combined with a fixed "1070" and the last device serial number
 * from SafetyTestApplication, then hashed, and the first eight hex digits of the digest become the
 * prefix. Hashing uses a self-contained MD5 implementation: it pads the data, runs md5_transform
 * on each 64-byte block and renders the four state words as 32 hex digits. 32-bit unsigned
 * arithmetic is emulated through doubles in uwAdd and through bit loops in rotateLeftUnsigned and
 * uwJoin. If the marker is missing or hashing fails, the prefix stays "12345678".
 */
package de.quavinex.bluetooth1st.util;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CmdPrefix {
    /**
     * 2^32 as a double, used to move between signed int bit patterns and unsigned values in [0,
     * 2^32).
     */
    private final static double   OFFSET_4       = 0x0000000100000000L;
    /**
     * Largest non-negative int (2^31 - 1); unsigned values above it map to negative ints.
     */
    private final static double   MAXINT_4       = 0x07fffffff;
    /**
     * Left-rotation amounts, four per round: S1x for F steps, S2x for G, S3x for H, S4x for I.
     */
    static final int S11 = 7;
    static final int S12 = 12;
    static final int S13 = 17;
    static final int S14 = 22;
    static final int S21 = 5;
    static final int S22 = 9;
    static final int S23 = 14;
    static final int S24 = 20;
    static final int S31 = 4;
    static final int S32 = 11;
    static final int S33 = 16;
    static final int S34 = 23;
    static final int S41 = 6;
    static final int S42 = 10;
    static final int S43 = 15;
    static final int S44 = 21;
    static final int MD5_BLK_LEN      = 64;

    /**
     * Returns the default prefix "12345678" unless the IDN contains ", CC " after position 0
     * followed by at least 8 more bytes.
     */
    public static CmdPrefix.CmdPrefixInfo getCmdPrefix(byte[] bIdnName) {
        String s_Prefix = "12345678";
        String s_IdnStr = new String(bIdnName);
        String s_Tmp;
        // The search only runs when decoding yields as many chars as there are bytes, because the
        // char index from indexOf is then used directly as a byte offset into bIdnName.
        if (bIdnName.length == s_IdnStr.length()) {
            int i_ccPos = s_IdnStr.indexOf(", CC ");
            // The 13 covers the 5 chars of ", CC " plus 8 code bytes. Example: "X, CC ABCDEFGH"
            // has length 14, the marker is at 1, 1 + 13 = 14 <= 14, so bytes 6..13 ("ABCDEFGH")
            // are taken.
            if ((i_ccPos >= 1) && (i_ccPos + 13) <= s_IdnStr.length()) {
                //put data structure for the hashvalue calculation
                byte[] bData = null;
                bData = Util.appendByteArrayCP1250(bData, "1070");
                bData = Util.appendByteArrayCP1250(bData, SafetyTestApplication.getLastDeviceSN());
                // copyOfRange's end is exclusive, so exactly 8 bytes follow the serial number in
                // the hashed data.
                bData = Util.appendByteArray(bData, Arrays.copyOfRange(bIdnName, i_ccPos + 5, i_ccPos + 13));
                //calculate the hashvalue
                try {
                    s_Tmp = CmdPrefix.MD5_fromBytes(bData);
                    // The digest is 32 hex digits, so taking characters 0..7 is always in range.
                    s_Prefix = s_Tmp.toLowerCase().substring(0, 8);
                } catch (Exception e) {
                    // A hashing failure yields the same "12345678" prefix as the no-marker paths.
                    return new CmdPrefixInfo();
                }
            } else {
                LogDump.d("Bluetooth IDN cannot find CC");
            }
        } else {
            LogDump.d("Bluetooth IDN internal error1");
        }
        return new CmdPrefixInfo(s_Prefix);
    }

    /**
     * Carries the prefix string chosen by getCmdPrefix.
     */
    public static class CmdPrefixInfo {
        private String sPrefix = "";


        public CmdPrefixInfo(String _sPrefix) {
            this.sPrefix = _sPrefix;
        }

        /**
         * Fallback used when hashing throws; same value as getCmdPrefix's default.
         */
        public CmdPrefixInfo() {
            this.sPrefix = "12345678";
        }

        public String getsPrefixStr() {
            return sPrefix;
        }

    }

    /**
     * Hashes the string's US-ASCII bytes and returns null, after logging, if encoding or hashing
     * throws.
     */
    @Nullable
    private static String MD5_fromString(@Nonnull String sString) {
        //value to 1 byte each character, 7 bit ascii
        byte[] bData = null;
        try {
            bData = sString.getBytes("US-ASCII");
        } catch (Exception e) {
            LogDump.ex("CmdPref_string internal error1", e);
            return null;
        }

        try {
            return MD5_fromBytes(bData);
        } catch (Exception e) {
            LogDump.ex("CmdPref_string internal error2", e);
            return null;
        }
    }

    /**
     * Computes the MD5 digest of bData as 32 uppercase hex digits, emitted byte by byte from state
     * word 0 to 3, each least significant byte first.
     */
    @Nullable
    public static String MD5_fromBytes(@Nonnull byte[] bData) throws Exception {
        byte[] g_block = new byte[MD5_BLK_LEN];
        byte[] mywk = new byte[4];
        int[] digest;
        int i;
        int b_data_len = bData.length;
        // Capping the length keeps the bit count (length * 8) within a positive int, at most
        // 0x7FFFFFF8. Bytes 60..63 of the final block therefore stay zero.
        if (b_data_len >= 0x0FFFFFFF) {
            throw new Exception("length too big");
        }
        //MD5 algorithm  should apply even to length==0
        int nbr_blks = b_data_len / 64;
        // Whole 64-byte blocks are hashed in place from bData; only the remainder is copied into
        // g_block for padding. An empty input gives 0 blocks and remainder 0.
        int remainder = b_data_len % 64; // 0..63
        digest = new int[] { 0x67452301, 0xEFCDAB89, 0x98BADCFE,
                0x10325476
        };
        //transform the input to the final output
        int g_offset = 0;
        for (i = 0; i < nbr_blks; ++i) {
            md5_transform(digest, bData, g_offset);
            g_offset += 64;
        }
        // Copies the trailing partial block; example: 70 bytes give one full block and remainder
        // 6, copied from offsets 64..69.
        int g_offset2 = nbr_blks * 64;
        for (i = 0; i < remainder; ++i) {
            g_block[i] = bData[g_offset2 + i];
        }
        //Append block; 0x80 0x00 .. 0x00 *len
        g_block[remainder] = (byte) 0x80;
        // Needed if g_block were reused; it is fresh here, so these bytes are already zero.
        for (i = remainder + 1; i < 64; ++i) {
            g_block[i] = (byte) 0;
        }
        // With 56 or more remainder bytes the 0x80 marker leaves no room for the 8-byte length at
        // 56..63. That block is hashed as is and a zeroed block carries only the length. Example:
        // remainder 60 means two padding transforms.
        if ((remainder) >= 56) {
            md5_transform(digest, g_block, 0);
            for (i = 0; i < 64; ++i) {  //clear block
                g_block[i] = (byte) 0;
            }
        }
        // Bit length stored little-endian in bytes 56..59; example: "abc" is 24 bits, so
        // g_block[56] = 0x18 and the rest are 0.
        int b_data_len_bits = (b_data_len) * 8;
        g_block[56] = (byte) (b_data_len_bits & 0xff);
        g_block[57] = (byte) ((b_data_len_bits / 256) & 0xff);
        g_block[58] = (byte) ((b_data_len_bits / 65536) & 0xff);
        g_block[59] = (byte) ((b_data_len_bits / 16777216) & 0xff);
        md5_transform(digest, g_block, 0);
        String s_ret = "";
        // Each state word is split least significant byte first; example: 0x67452301 becomes bytes
        // 01 23 45 67.
        for (i = 0; i < 4; i++) {
            uwSplit(digest[i], mywk);
            for (int j = 0; j < 4; ++j) {
                // Formatter treats a negative byte as unsigned, so each byte gives exactly two
                // digits, e.g. (byte)0xEF gives "EF".
                String sTmp2 = String.format("%02X", mywk[j]);
                s_ret = s_ret + sTmp2;
            }
        }
        return s_ret;
    }

    /**
     * Hashes the 64 bytes at block[b_offset..b_offset+63] into state. The caller must leave 64
     * readable bytes from b_offset.
     */
    static private void md5_transform(@Nonnull int[] state, @Nonnull byte[] block, int b_offset)
            throws Exception {
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int i;
        int[] x = new int[16];
        for (i = 0; i < 16; i++) {
            // Reads 16 little-endian words: bytes 78 56 34 12 become 0x12345678.
            x[i] = uwJoin(block[b_offset + 3], block[b_offset + 2], block[b_offset + 1], block[b_offset + 0]);
            b_offset += 4;
        }
        //-------------------------------------------------------------------
        // rotate( A + F(B, C, D) + X[k] + T[i], s) [mod unsigned long Add]
        // rotate( A, s) [own procedure]
        //
        a = md5RoundF(a, b, c, d, x[0], S11, 0xd76aa478); /* 1 */
        // Each step replaces one working variable in the order a, d, c, b, so each call sees the
        // other three in rotated argument order.
        d = md5RoundF(d, a, b, c, x[1], S12, 0xe8c7b756); /* 2 */
        c = md5RoundF(c, d, a, b, x[2], S13, 0x242070db); /* 3 */
        b = md5RoundF(b, c, d, a, x[3], S14, 0xc1bdceee); /* 4 */
        a = md5RoundF(a, b, c, d, x[4], S11, 0xf57c0faf); /* 5 */
        d = md5RoundF(d, a, b, c, x[5], S12, 0x4787c62a); /* 6 */
        c = md5RoundF(c, d, a, b, x[6], S13, 0xa8304613); /* 7 */
        b = md5RoundF(b, c, d, a, x[7], S14, 0xfd469501); /* 8 */
        a = md5RoundF(a, b, c, d, x[8], S11, 0x698098d8); /* 9 */
        d = md5RoundF(d, a, b, c, x[9], S12, 0x8b44f7af); /* 10 */
        c = md5RoundF(c, d, a, b, x[10], S13, 0xffff5bb1); /* 11 */
        b = md5RoundF(b, c, d, a, x[11], S14, 0x895cd7be); /* 12 */
        a = md5RoundF(a, b, c, d, x[12], S11, 0x6b901122); /* 13 */
        d = md5RoundF(d, a, b, c, x[13], S12, 0xfd987193); /* 14 */
        c = md5RoundF(c, d, a, b, x[14], S13, 0xa679438e); /* 15 */
        b = md5RoundF(b, c, d, a, x[15], S14, 0x49b40821); /* 16 */
        a = md5RoundG(a, b, c, d, x[1], S21, 0xf61e2562); /* 17 */
        d = md5RoundG(d, a, b, c, x[6], S22, 0xc040b340); /* 18 */
        c = md5RoundG(c, d, a, b, x[11], S23, 0x265e5a51); /* 19 */
        b = md5RoundG(b, c, d, a, x[0], S24, 0xe9b6c7aa); /* 20 */
        a = md5RoundG(a, b, c, d, x[5], S21, 0xd62f105d); /* 21 */
        d = md5RoundG(d, a, b, c, x[10], S22, 0x2441453); /* 22 */
        c = md5RoundG(c, d, a, b, x[15], S23, 0xd8a1e681); /* 23 */
        b = md5RoundG(b, c, d, a, x[4], S24, 0xe7d3fbc8); /* 24 */
        a = md5RoundG(a, b, c, d, x[9], S21, 0x21e1cde6); /* 25 */
        d = md5RoundG(d, a, b, c, x[14], S22, 0xc33707d6); /* 26 */
        c = md5RoundG(c, d, a, b, x[3], S23, 0xf4d50d87); /* 27 */
        b = md5RoundG(b, c, d, a, x[8], S24, 0x455a14ed); /* 28 */
        a = md5RoundG(a, b, c, d, x[13], S21, 0xa9e3e905); /* 29 */
        d = md5RoundG(d, a, b, c, x[2], S22, 0xfcefa3f8); /* 30 */
        c = md5RoundG(c, d, a, b, x[7], S23, 0x676f02d9); /* 31 */
        b = md5RoundG(b, c, d, a, x[12], S24, 0x8d2a4c8a); /* 32 */
        a = md5RoundH(a, b, c, d, x[5], S31, 0xfffa3942); /* 33 */
        d = md5RoundH(d, a, b, c, x[8], S32, 0x8771f681); /* 34 */
        c = md5RoundH(c, d, a, b, x[11], S33, 0x6d9d6122); /* 35 */
        b = md5RoundH(b, c, d, a, x[14], S34, 0xfde5380c); /* 36 */
        a = md5RoundH(a, b, c, d, x[1], S31, 0xa4beea44); /* 37 */
        d = md5RoundH(d, a, b, c, x[4], S32, 0x4bdecfa9); /* 38 */
        c = md5RoundH(c, d, a, b, x[7], S33, 0xf6bb4b60); /* 39 */
        b = md5RoundH(b, c, d, a, x[10], S34, 0xbebfbc70); /* 40 */
        a = md5RoundH(a, b, c, d, x[13], S31, 0x289b7ec6); /* 41 */
        d = md5RoundH(d, a, b, c, x[0], S32, 0xeaa127fa); /* 42 */
        c = md5RoundH(c, d, a, b, x[3], S33, 0xd4ef3085); /* 43 */
        b = md5RoundH(b, c, d, a, x[6], S34, 0x4881d05); /* 44 */
        a = md5RoundH(a, b, c, d, x[9], S31, 0xd9d4d039); /* 45 */
        d = md5RoundH(d, a, b, c, x[12], S32, 0xe6db99e5); /* 46 */
        c = md5RoundH(c, d, a, b, x[15], S33, 0x1fa27cf8); /* 47 */
        b = md5RoundH(b, c, d, a, x[2], S34, 0xc4ac5665); /* 48 */
        a = md5RoundI(a, b, c, d, x[0], S41, 0xf4292244); /* 49 */
        d = md5RoundI(d, a, b, c, x[7], S42, 0x432aff97); /* 50 */
        c = md5RoundI(c, d, a, b, x[14], S43, 0xab9423a7); /* 51 */
        b = md5RoundI(b, c, d, a, x[5], S44, 0xfc93a039); /* 52 */
        a = md5RoundI(a, b, c, d, x[12], S41, 0x655b59c3); /* 53 */
        d = md5RoundI(d, a, b, c, x[3], S42, 0x8f0ccc92); /* 54 */
        c = md5RoundI(c, d, a, b, x[10], S43, 0xffeff47d); /* 55 */
        b = md5RoundI(b, c, d, a, x[1], S44, 0x85845dd1); /* 56 */
        a = md5RoundI(a, b, c, d, x[8], S41, 0x6fa87e4f); /* 57 */
        d = md5RoundI(d, a, b, c, x[15], S42, 0xfe2ce6e0); /* 58 */
        c = md5RoundI(c, d, a, b, x[6], S43, 0xa3014314); /* 59 */
        b = md5RoundI(b, c, d, a, x[13], S44, 0x4e0811a1); /* 60 */
        a = md5RoundI(a, b, c, d, x[4], S41, 0xf7537e82); /* 61 */
        d = md5RoundI(d, a, b, c, x[11], S42, 0xbd3af235); /* 62 */
        c = md5RoundI(c, d, a, b, x[2], S43, 0x2ad7d2bb); /* 63 */
        b = md5RoundI(b, c, d, a, x[9], S44, 0xeb86d391); /* 64 */
        //update the hash values
        state[0] = uwAdd(state[0], a);
        // Adds the block result into the running state mod 2^32, so successive blocks chain
        // through state.
        state[1] = uwAdd(state[1], b);
        state[2] = uwAdd(state[2], c);
        state[3] = uwAdd(state[3], d);
    }

    /**
     * Computes b + rotl(a + f + x + t, s), all additions mod 2^32 through uwAdd.
     */
    private static int AddRotAdd(int f, int a, int b, int x, int s, int t) throws Exception {
        return uwAdd(rotateLeftUnsigned(uwAdd(uwAdd(uwAdd(a, f), x), t), s), b);
    }

    // F(x,y,z) = (x & y) | ((~x) & z)
    private static int md5RoundF(int a, int b, int c, int d, int x, int s, int t) throws Exception {
        // The first argument is F applied to b, c and d.
        return AddRotAdd((c) & (b) | (d) & ~(b), a, b, x, s, t);
    }

    // G(x,y,z) = (x & z) | (y & (~z))
    private static int md5RoundG(int a, int b, int c, int d, int x, int s, int t) throws Exception {
        // The first argument is G applied to b, c and d: d selects between b and c.
        return AddRotAdd((b) & (d) | (c) & ~(d), a, b, x, s, t);
    }

    /**
     * H is the bitwise XOR of b, c and d.
     */
    private static int md5RoundH(int a, int b, int c, int d, int x, int s, int t) throws Exception {
        return AddRotAdd((b) ^ (c) ^ (d), a, b, x, s, t);
    }

    private static int md5RoundI(int a, int b, int c, int d, int x, int s, int t) throws Exception {
        return AddRotAdd((c) ^ ((b) | ~(d)), a, b, x, s, t);
    }

    // * Transform one 32 bit unsigned value into four unsigned bytes (4 bytes
    // * per element). The output buffer must be big enough to hold 4
    // * bytes. The first byte is the LSB.
    private static void uwSplit(int value, @Nonnull byte[] out ) {
        // Integer division of a negative masked value rounds toward zero and stays exact because
        // the low bits are zero; & 0xff then yields the unsigned byte. Example: 0x80000000 gives
        // -128, then 0x80.
        out[3] = (byte)((value & 0xFF000000) / 0x1000000 & 0xff);
        out[2] = (byte) ((value & 0x0FF0000) / 0x10000 & 0xff);
        out[1] = (byte) ((value & 0x0FF00) / 0x100 & 0xff);
        out[0] = (byte) (value & 0xff);
    }

    // * @return 32 bit unsigned value old + new (mod 2^32)
    private static int uwAdd(int wu1, int wu2) throws Exception {
        // Doubles hold the unsigned sum exactly, below 2^33, so one subtraction of 2^32 reduces it
        // mod 2^32. Example: 0xFFFFFFFF + 1 gives 4294967296, then 0.
        double d1, d2, d3;
        d1 = LongToUnsigned((int) wu1);
        d2 = LongToUnsigned((int) wu2);
        d3 = (d1 + d2);
        if (d3 >= OFFSET_4)
            d3 -= OFFSET_4;
        return UnsignedToLong(d3);
    }

    /**
     * Maps an unsigned value in [0, 2^32) back to the int with the same bit pattern and throws
     * outside that range. Example: 2147483648.0 becomes Integer.MIN_VALUE (0x80000000).
     */
    private static int UnsignedToLong(double d) throws Exception {
        if (d < 0 || d >= OFFSET_4)
            throw new Exception("unsigned too big");
        if (d <= MAXINT_4) {
            return (int) d;
        }
        return (int) (d - OFFSET_4);
    }

    /**
     * Reads an int's bits as unsigned; example: -1 becomes 4294967295.0.
     */
    private static double LongToUnsigned(int lg) {
        if (lg < 0)
            return lg + OFFSET_4;
        return (lg);
    }

    /**
     * @return a unsigned long containing
     *         (byB3<<24)|(byB2<<16)|(byB1<<8)|byLsb
     */
    private static int uwJoin(byte byB3, byte byB2, byte byB1, byte byLsb) {
        int value;
        // The top byte contributes only its low 7 bits so the sum stays non-negative. Bit 7 of
        // byB3 is then set separately as the sign bit.
        value = (byB3 & 0x7F) * 0x1000000 + (byB2 & 0xFF) * 0x10000 + (byB1 & 0xFF) * 0x100 + (byLsb & 0xFF);
        if ((byB3 & (byte) 0x80) != 0) {
            value |= 0x80000000;
        }
        return value;
    }

    /**
     * Rotates left one bit per iteration, x times, so x <= 0 returns wSrc unchanged.
     */
    private static int rotateLeftUnsigned(int wSrc, int x) {
        int i;
        int lTemp;
        // loop through and rotate
        for (i = 1; i <= x; i++) {
            // Bits 0..30 get shifted one left
            lTemp = (wSrc & 0x3fffffff) * 0x2;
            // The mask moves only bits 0..29 by multiplying, which avoids overflow. Bit 30 is
            // carried into bit 31 here, and bit 31 wraps into bit 0 below. Example: 0x80000001
            // rotated once gives 0x00000003.
            if ((wSrc & 0x40000000) != 0)
                lTemp |= 0x80000000;
            if ((wSrc & 0x80000000) != 0)
                wSrc = lTemp | 0x1;
            else
                wSrc = lTemp & 0xfffffffe;
        }
        return wSrc;
    }
}

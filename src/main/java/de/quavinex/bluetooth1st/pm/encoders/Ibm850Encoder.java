/*
 * Maps single bytes to chars and back for a one-byte character set: values 0..127 pass through
 * unchanged, and values 128..255 come from the 128-entry IBM850_MAP table. fromByte masks its
 * argument to 8 bits before choosing a branch, so signed bytes handed over by
 * CharEncoder.fromByteArray land in the upper half of the table. fromChar reverses the table with
 * a switch that yields signed Java bytes, and falls back to a space for any char it has no case
 * for. Its only field is a static final table, so every result depends on the argument alone.
 */
package de.quavinex.bluetooth1st.pm.encoders;

public class Ibm850Encoder extends CharEncoder {
    // Characters for the byte values 128..255
    private static final char[] IBM850_MAP = new char[]{
            '\u00c7', '\u00fc', '\u00e9', '\u00e2', '\u00e4', '\u00e0', '\u00e5', '\u00e7',
            '\u00ea', '\u00eb', '\u00e8', '\u00ef', '\u00ee', '\u00ec', '\u00c4', '\u00c5',
            '\u00c9', '\u00e6', '\u00c6', '\u00f4', '\u00f6', '\u00f2', '\u00fb', '\u00f9',
            '\u00ff', '\u00d6', '\u00dc', '\u00f8', '\u00a3', '\u00d8', '\u00d7', '\u0192',
            '\u00e1', '\u00ed', '\u00f3', '\u00fa', '\u00f1', '\u00d1', '\u00aa', '\u00ba',
            '\u00bf', '\u00ae', '\u00ac', '\u00bd', '\u00bc', '\u00a1', '\u00ab', '\u00bb',
            '\u2591', '\u2592', '\u2593', '\u2502', '\u2524', '\u00c1', '\u00c2', '\u00c0',
            '\u00a9', '\u2563', '\u2551', '\u2557', '\u255d', '\u00a2', '\u00a5', '\u2510',
            '\u2514', '\u2534', '\u252c', '\u251c', '\u2500', '\u253c', '\u00e3', '\u00c3',
            '\u255a', '\u2554', '\u2569', '\u2566', '\u2560', '\u2550', '\u256c', '\u00a4',
            '\u00f0', '\u00d0', '\u00ca', '\u00cb', '\u00c8', '\u0131', '\u00cd', '\u00ce',
            '\u00cf', '\u2518', '\u250c', '\u2588', '\u2584', '\u00a6', '\u00cc', '\u2580',
            '\u00d3', '\u00df', '\u00d4', '\u00d2', '\u00f5', '\u00d5', '\u00b5', '\u00fe',
            '\u00de', '\u00da', '\u00db', '\u00d9', '\u00fd', '\u00dd', '\u00af', '\u00b4',
            '\u00ad', '\u00b1', '\u2017', '\u00be', '\u00b6', '\u00a7', '\u00f7', '\u00b8',
            '\u00b0', '\u00a8', '\u00b7', '\u00b9', '\u00b3', '\u00b2', '\u25a0', '\u00a0'};

    @Override
    public char fromByte(int b) {
        // Masking must come first: a byte passed in as an int is sign-extended, so without it
        // values from 128 up would arrive negative. The table index b - 128 would then fall below
        // zero, e.g. -128 - 128 = -256.
        b &= 255;
        return b >= 0 && b <= 127 ? (char)b : IBM850_MAP[b - 128];
    }

    /**
     * Returns a signed byte, so a negative result r stands for the unsigned value r + 256. Chars
     * 0..127 come back as the same number. Every other char goes through the switch or the
     * fallback.
     */
    @Override
    public byte fromChar(char c) {
        // This is the identity branch that matches the one in fromByte, so chars in this range
        // survive a round trip through fromChar and fromByte unchanged.
        if (c >= 0 && c <= 127) {
            return (byte)c;
        } else {
            switch (c) {
                // -1 is 255 unsigned, which is the last table slot, IBM850_MAP[127].
                case '\u00a0':
                    return -1;
                case '\u00a1':
                    return -83;
                case '\u00a2':
                    return -67;
                case '\u00a3':
                    return -100;
                case '\u00a4':
                    return -49;
                case '\u00a5':
                    return -66;
                case '\u00a6':
                    return -35;
                case '\u00a7':
                    return -11;
                case '\u00a8':
                    return -7;
                case '\u00a9':
                    return -72;
                case '\u00aa':
                    return -90;
                case '\u00ab':
                    return -82;
                case '\u00ac':
                    return -86;
                case '\u00ad':
                    return -16;
                case '\u00ae':
                    return -87;
                case '\u00af':
                    return -18;
                case '\u00b0':
                    return -8;
                case '\u00b1':
                    return -15;
                case '\u00b2':
                    return -3;
                case '\u00b3':
                    return -4;
                case '\u00b4':
                    return -17;
                case '\u00b5':
                    return -26;
                case '\u00b6':
                    return -12;
                case '\u00b7':
                    return -6;
                case '\u00b8':
                    return -9;
                case '\u00b9':
                    return -5;
                case '\u00ba':
                    return -89;
                case '\u00bb':
                    return -81;
                case '\u00bc':
                    return -84;
                case '\u00bd':
                    return -85;
                case '\u00be':
                    return -13;
                case '\u00bf':
                    return -88;
                case '\u00c0':
                    return -73;
                case '\u00c1':
                    return -75;
                case '\u00c2':
                    return -74;
                case '\u00c3':
                    return -57;
                case '\u00c4':
                    return -114;
                case '\u00c5':
                    return -113;
                case '\u00c6':
                    return -110;
                case '\u00c7':
                    return -128;
                case '\u00c8':
                    return -44;
                case '\u00c9':
                    return -112;
                case '\u00ca':
                    return -46;
                case '\u00cb':
                    return -45;
                case '\u00cc':
                    return -34;
                case '\u00cd':
                    return -42;
                case '\u00ce':
                    return -41;
                case '\u00cf':
                    return -40;
                case '\u00d0':
                    return -47;
                case '\u00d1':
                    return -91;
                case '\u00d2':
                    return -29;
                case '\u00d3':
                    return -32;
                case '\u00d4':
                    return -30;
                case '\u00d5':
                    return -27;
                case '\u00d6':
                    return -103;
                case '\u00d7':
                    return -98;
                case '\u00d8':
                    return -99;
                case '\u00d9':
                    return -21;
                case '\u00da':
                    return -23;
                case '\u00db':
                    return -22;
                case '\u00dc':
                    return -102;
                case '\u00dd':
                    return -19;
                case '\u00de':
                    return -24;
                case '\u00df':
                    return -31;
                case '\u00e0':
                    return -123;
                case '\u00e1':
                    return -96;
                case '\u00e2':
                    return -125;
                case '\u00e3':
                    return -58;
                case '\u00e4':
                    return -124;
                case '\u00e5':
                    return -122;
                case '\u00e6':
                    return -111;
                case '\u00e7':
                    return -121;
                case '\u00e8':
                    return -118;
                case '\u00e9':
                    return -126;
                case '\u00ea':
                    return -120;
                case '\u00eb':
                    return -119;
                case '\u00ec':
                    return -115;
                case '\u00ed':
                    return -95;
                case '\u00ee':
                    return -116;
                case '\u00ef':
                    return -117;
                case '\u00f0':
                    return -48;
                case '\u00f1':
                    return -92;
                case '\u00f2':
                    return -107;
                case '\u00f3':
                    return -94;
                case '\u00f4':
                    return -109;
                case '\u00f5':
                    return -28;
                case '\u00f6':
                    return -108;
                case '\u00f7':
                    return -10;
                case '\u00f8':
                    return -101;
                case '\u00f9':
                    return -105;
                case '\u00fa':
                    return -93;
                case '\u00fb':
                    return -106;
                case '\u00fc':
                    return -127;
                case '\u00fd':
                    return -20;
                case '\u00fe':
                    return -25;
                case '\u00ff':
                    return -104;
                case '\u0131':
                    return -43;
                case '\u0192':
                    return -97;
                case '\u2017':
                    return -14;
                case '\u2500':
                    return -60;
                case '\u2502':
                    return -77;
                case '\u250c':
                    return -38;
                case '\u2510':
                    return -65;
                case '\u2514':
                    return -64;
                case '\u2518':
                    return -39;
                case '\u251c':
                    return -61;
                case '\u2524':
                    return -76;
                case '\u252c':
                    return -62;
                case '\u2534':
                    return -63;
                case '\u253c':
                    return -59;
                case '\u2550':
                    return -51;
                case '\u2551':
                    return -70;
                case '\u2554':
                    return -55;
                case '\u2557':
                    return -69;
                case '\u255a':
                    return -56;
                case '\u255d':
                    return -68;
                case '\u2560':
                    return -52;
                case '\u2563':
                    return -71;
                case '\u2566':
                    return -53;
                case '\u2569':
                    return -54;
                case '\u256c':
                    return -50;
                case '\u2580':
                    return -33;
                case '\u2584':
                    return -36;
                case '\u2588':
                    return -37;
                case '\u2591':
                    return -80;
                case '\u2592':
                    return -79;
                case '\u2593':
                    return -78;
                case '\u25a0':
                    return -2;
            }

            return 32;
        }
    }
}

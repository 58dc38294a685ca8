package de.quavinex.bluetooth1st.enumerate;

// Applied parts type
public enum AnwTeileType {
    // WARNING: if you modify this list , please also make sure that sFlagDB is not used twice
    ANW_TEILE_NONE(""),
    ANW_TEILE_B("B"),
    ANW_TEILE_BF("BF"),
    ANW_TEILE_CF("CF");

    /**
     * Value written to the database; the warning above requires it to be unique across constants.
     */
    public final String sFlagDB;

    AnwTeileType(final String sFlagDB) {
        this.sFlagDB = sFlagDB;
    }
}

/*
 * A BigDecimal that keeps a wrapped BigDecimal for its own arithmetic and prints with a comma as
 * the decimal separator. The superclass is initialized from the wrapped value's plain string, so
 * inherited methods see the same number. Only abs, setScale(int,int) and subtract return
 * BigDecimalMod; the other inherited operations return plain BigDecimal.
 */
package de.quavinex.bluetooth1st.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalMod extends BigDecimal {
    private BigDecimal bigDecimalValue;

    public BigDecimalMod(BigDecimal bigDecimal) {
        super(bigDecimal.toPlainString());
        this.bigDecimalValue = bigDecimal;
    }

    public BigDecimalMod(double value) {
        // The exact binary value of the double is rounded half-up to 3 decimals; for example, 0.1
        // becomes 0.100.
        this(new BigDecimal(value).setScale(3, RoundingMode.HALF_UP));
    }

    public BigDecimalMod(double value, int scale) {
        this(new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP));
    }

    public BigDecimalMod(String value) {
        // Accepts a comma as the decimal point; for example, "1,2345" becomes 1.2345, which rounds
        // to 1.235 and prints as "1,235".
        this(new BigDecimal(value.replace(",", ".")).setScale(3, RoundingMode.HALF_UP));
    }

    public BigDecimalMod(String value, int scale) {
        this(new BigDecimal(value.replace(",", ".")).setScale(scale, RoundingMode.HALF_UP));
    }

    public BigDecimalMod(char[] in, int offset, int len) {
        this(new BigDecimal(in, offset,len));
    }

    public static BigDecimalMod ZERO(int scale) {
        // setScale without a rounding mode is enough here, because zero needs no rounding at any
        // scale.
        return new BigDecimalMod(new BigDecimal(0).setScale(scale));
    }

    @Override
    public BigDecimalMod abs() {
        return new BigDecimalMod(this.bigDecimalValue.abs());
    }

    @Override
    public BigDecimalMod setScale(int precision, int roundingMode) {
        // roundingMode takes the legacy int constants of BigDecimal.
        return new BigDecimalMod(this.bigDecimalValue.setScale(precision, roundingMode ));
    }

    public BigDecimalMod subtract(BigDecimalMod subtrahend) {
        // Works on the wrapped values of both operands, so the result keeps full BigDecimal
        // subtraction precision and scale.
        return new BigDecimalMod(this.bigDecimalValue.subtract(subtrahend.bigDecimalValue ));
    }

    @Override
    public BigDecimalMod subtract(BigDecimal subtrahend) {
        return new BigDecimalMod(this.bigDecimalValue.subtract(subtrahend));
    }

    @Override
    public String toString() {
        // Only the first dot is possible in BigDecimal output, so replacing it gives, for example,
        // "1,235"; exponent forms such as "1E+3" are left unchanged.
        return this.bigDecimalValue.toString().replace(".", ",");
    }
}

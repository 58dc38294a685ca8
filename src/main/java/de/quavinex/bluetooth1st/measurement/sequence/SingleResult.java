package de.quavinex.bluetooth1st.measurement.sequence;

import java.math.BigDecimal;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.BigDecimalMod;

public class SingleResult {
	private BigDecimalMod result = null;
	private String unit;
	private BigDecimalMod maxOL;
	private boolean validatedOk;
	
	/**
	 * Builds a new BigDecimalMod from the old result but shares the maxOL reference.
	 */
	public SingleResult(SingleResult oldSingleResult) {
		if (oldSingleResult.getResult() == null)
			result = null;
		else
			result = new BigDecimalMod(oldSingleResult.getResult());
		this.unit = oldSingleResult.unit;
		this.validatedOk = oldSingleResult.validatedOk;
		this.maxOL = oldSingleResult.maxOL;
	}

	public SingleResult(String unit, BigDecimalMod maxOL) {
		this.unit = unit;
		this.maxOL = maxOL;
	}

	public BigDecimalMod getResult() {
		return result;
	}

	public void setResult(BigDecimalMod result, boolean validatedOk) {
		this.result = result;
		if (SafetyTestApplication.getInSingleMeasurement()) {
			// no validation needed in single test mode
			this.validatedOk = true;
		} else {
			this.validatedOk = validatedOk;
		}
	}

	public String getUnit() {
		return unit;
	}

	public String toString() {
		if (result == null) {
			return "---";
		} else {
			
			String resultBeauty;
			
			/* handle OL value */
			if ((maxOL != null) && (result.compareTo(maxOL) > 0)) {
				// A value above maxOL shows as "> " plus the limit at the result's scale, rounded
				// half-even; maxOL 20 with result 25.37 (scale 2) gives "> 20,00" followed by the
				// unit.
				resultBeauty = "> " + maxOL.setScale(result.scale(), BigDecimal.ROUND_HALF_EVEN);
			} else {
				resultBeauty = result.toString();
			}
			
			// The decimal point becomes a comma for display.
			return resultBeauty.replace(".", ",") + " " + unit;
		}
	}
	
	public Double toDouble() {
		
		if (result == null) {
			return null;
		} else {
			
			/* handle OL value */
			if ((maxOL != null) && (result.compareTo(maxOL) > 0)) {
				// Returns the same limit, at the result's scale, that toString shows for an
				// overload.
				return (maxOL.setScale(result.scale(), BigDecimal.ROUND_HALF_EVEN)).doubleValue();
			} else {
				return result.doubleValue();
			}
			
		}
		
	}

	public boolean isValidatedOk() {
		return validatedOk;
	}

	public boolean isValueMeasured() {
		return result != null;
	}

}

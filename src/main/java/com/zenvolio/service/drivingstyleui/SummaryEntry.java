/*
 * One scoring category holds its raw value, its score clamped to 0..100 and its key. The weight is
 * not stored: each getWeight call looks it up in DrivingStyleValues by key, so sorting and totals
 * follow the latest pushed weights.
 */
package com.zenvolio.service.drivingstyleui;

public class SummaryEntry implements Comparable {

	private int value;
	private int calculatedValue;
	private String key;

	public SummaryEntry(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Changing the key also changes which weight getWeight finds.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCalculatedValue() {
		return calculatedValue;
	}

	// clamped to 0..100
	public void setCalculatedValue(int calculatedValue) {
		if (calculatedValue < 0) {
			this.calculatedValue = 0;
		} else if (calculatedValue > 100) {
			this.calculatedValue = 100;
		} else {
			this.calculatedValue = calculatedValue;
		}
	}

	public float getWeight() {
		return DrivingStyleValues.getByName(key);
	}

	public String describe() {
		StringBuffer builder = new StringBuffer();

		builder.append(getWeight());
		builder.append(", ").append(getValue());

		return builder.toString();
	}

	@Override
	public String toString() {
		return "SummaryEntry [" + "calculatedValue=" + calculatedValue
				+ ", key=" + key + ", value=" + value + ", weight="
				+ getWeight() + "]";
	}

	// highest weight first
	@Override
	public int compareTo(Object o) {

		// Weights 28 and 12 give a difference of 16 and a result of -1, so the 28 entry sorts
		// first; equal weights give 0.
		float weightDiff = getWeight() - ((SummaryEntry) o).getWeight();

		if (weightDiff > 0) {
			return -1;
		} else if (weightDiff < 0) {
			return 1;
		} else {
			return 0;
		}
	}
}

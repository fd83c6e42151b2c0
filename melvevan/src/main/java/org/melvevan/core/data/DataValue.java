package org.melvevan.core.data;

/**
 * Values, one for each channel, taken at the given sample.
 */
public class DataValue extends DataEntry {

	private double[]	values;

	public DataValue(double[] values, DataDescription description,
			long samplestamp) {

		super(description, samplestamp);
		// The array is kept, not copied, with one value per channel.
		this.values = values;
	}

	public double[] getDataValue() {

		return values;
	}
}

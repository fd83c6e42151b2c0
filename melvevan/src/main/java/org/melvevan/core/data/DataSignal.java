package org.melvevan.core.data;

/**
 * One sample of a continuous signal, a value for each channel.
 */
public class DataSignal extends DataEntry {

	private double[]	values;

	public DataSignal(double[] values, DataDescription description) {

		// Signals always get samplestamp 0; they carry no sample number of their own.
		super(description, 0);
		this.values = values;
	}

	public double[] getDataValue() {

		return values;
	}
}

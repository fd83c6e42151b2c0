package org.melvevan.core.data;

/**
 * An event that occurred at the given sample.
 */
public class DataEvent extends DataEntry {

	/**
	 * An event carries no values, only its description and sample number.
	 */
	public DataEvent(DataDescription description, long samplestamp) {

		super(description, samplestamp);
	}
}

package org.melvevan.core.data;

/**
 * Base of every piece of data that components exchange: its description and
 * the number of the sample it belongs to.
 */
public abstract class DataEntry {

	private DataDescription	description;
	/**
	 * This is a sample number, not a time. Divide it by the description's sample rate for seconds;
	 * for example, 35 at 10 Hz is 3.5 s.
	 */
	private long			samplestamp;

	protected DataEntry(DataDescription description, long samplestamp) {

		this.description = description;
		this.samplestamp = samplestamp;
	}

	public DataDescription getDescription() {

		return description;
	}

	public long getSamplestamp() {

		return samplestamp;
	}
}

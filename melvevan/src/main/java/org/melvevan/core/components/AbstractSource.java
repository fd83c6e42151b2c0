package org.melvevan.core.components;

import java.util.HashMap;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;

/**
 * Base of components that bring data into the system, e.g. from a sensor.
 */
public abstract class AbstractSource extends AbstractComponent {

	public AbstractSource(LifeCycleManager lifeCycleManager,
			HashMap<String, String> configuration) {

		super(lifeCycleManager, configuration);
	}

	/**
	 * A source reads no input.
	 */
	@Override
	public DataDescription[] getInputDescription() {

		// This is an empty array rather than null, so callers can loop over it without a check.
		return new DataDescription[0];
	}

	/**
	 * Sources ignore any entry handed to them.
	 */
	@Override
	protected void processData(DataEntry data) {

	}

	/**
	 * @return descriptions of the data the source writes; entries may be null.
	 */
	public abstract DataDescription[] getOutputDescription();

	/**
	 * Writes an entry to every component that reads its content class.
	 * 
	 * @param data
	 */
	protected void writeOutput(DataEntry data) {

		// This takes the same path as SourceConnector.writeOutput: the manager does the delivery.
		getLifeCycleManager().deliver(data);
	}
}

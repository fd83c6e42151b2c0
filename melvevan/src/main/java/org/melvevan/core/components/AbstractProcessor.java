package org.melvevan.core.components;

import java.util.HashMap;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.data.DataDescription;

/**
 * Base of components that compute new data from the data they read. A
 * processor holds the system back from measuring until it enables measuring,
 * e.g. once its training is done.
 */
public abstract class AbstractProcessor extends AbstractComponent {

	private SourceConnector	sourceConnector;
	/**
	 * This starts false, so every new processor blocks measuring until it calls enableMeasuring.
	 */
	private boolean			measuringAllowed	= false;

	public AbstractProcessor(LifeCycleManager lifeCycleManager,
			HashMap<String, String> configuration) {

		super(lifeCycleManager, configuration);
		// Each processor gets its own connector, bound to the same manager as the component.
		sourceConnector = new SourceConnector(lifeCycleManager);
	}

	/**
	 * @return descriptions of the data the processor writes; entries may be
	 *         null.
	 */
	public abstract DataDescription[] getOutputDescription();

	protected SourceConnector getSourceConnector() {

		return sourceConnector;
	}

	@Override
	public boolean isMeasuringAllowed() {

		return measuringAllowed;
	}

	protected void enableMeasuring() {

		// The flag is set before the manager is told, so the update sees the new value if it reads
		// isMeasuringAllowed.
		measuringAllowed = true;
		getLifeCycleManager().updateAllowMeasuring();
	}

	protected void disableMeasuring() {

		measuringAllowed = false;
		getLifeCycleManager().updateAllowMeasuring();
	}
}

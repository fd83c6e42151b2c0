package org.melvevan.core.components;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.data.DataEntry;

/**
 * Output of a processor: what it writes reaches every component that reads
 * its content class.
 */
public class SourceConnector {

	private LifeCycleManager	lifeCycleManager;

	/**
	 * The constructor is package-private, so only classes of this package, such as
	 * AbstractProcessor, create connectors.
	 */
	SourceConnector(LifeCycleManager lifeCycleManager) {

		this.lifeCycleManager = lifeCycleManager;
	}

	public void writeOutput(DataEntry data) {

		lifeCycleManager.deliver(data);
	}
}

package org.melvevan.core.components;

import java.util.HashMap;

import org.melvevan.core.LifeCycleManager;

/**
 * Base of components that take data out of the system, e.g. to show it.
 */
public abstract class AbstractSink extends AbstractComponent {

	/**
	 * Sinks only read: they add no output description and keep measuring allowed unless they
	 * override it.
	 */
	public AbstractSink(LifeCycleManager lifeCycleManager,
			HashMap<String, String> configuration) {

		super(lifeCycleManager, configuration);
	}
}

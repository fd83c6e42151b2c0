package org.melvevan.control;

import org.melvevan.core.LifeCycleManager;

/**
 * Base of the frontends that let a user control the system through its life
 * cycle manager.
 */
public abstract class Control {

	private LifeCycleManager	lifeCycleManager;

	/**
	 * Subclasses reach the manager only through getLifeCycleManager().
	 */
	public Control(LifeCycleManager lifeCycleManager) {

		this.lifeCycleManager = lifeCycleManager;
	}

	public LifeCycleManager getLifeCycleManager() {

		return lifeCycleManager;
	}
}

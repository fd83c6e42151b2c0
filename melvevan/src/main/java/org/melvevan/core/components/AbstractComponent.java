package org.melvevan.core.components;

import java.util.HashMap;

import org.melvevan.core.LifeCycleManager;
import org.melvevan.core.common.State;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;

/**
 * Base of all components of a setup. The life cycle manager creates a
 * component with its configuration, passes the system's states on to it and
 * hands it the entries whose content class its input descriptions name.
 */
public abstract class AbstractComponent {

	private LifeCycleManager	lifeCycleManager;

	/**
	 * @param lifeCycleManager
	 *            manager the component reports to
	 * @param configuration
	 *            the component's configuration of the setup, read by the
	 *            component itself
	 */
	public AbstractComponent(LifeCycleManager lifeCycleManager,
			HashMap<String, String> configuration) {

		// The base class does not keep the configuration, so a subclass must read what it needs in
		// its own constructor.
		this.lifeCycleManager = lifeCycleManager;
	}

	public LifeCycleManager getLifeCycleManager() {

		return lifeCycleManager;
	}

	/**
	 * @return true if the component lets the system measure.
	 */
	public boolean isMeasuringAllowed() {

		// Sources and sinks keep this default unless they override it, so they never hold
		// measuring back.
		return true;
	}

	/**
	 * Lets the component do what the given state asks of it.
	 * 
	 * @param state
	 */
	public void changeState(State state) {

		// START and UNKNOWN do nothing. A null state throws NullPointerException from the switch.
		switch (state) {
		case CONFIG:
			configure();
			break;
		case TRAINING:
			train();
			break;
		case MEASURING:
			measure();
			break;
		case STOPPED:
			stop();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands an entry of the content classes the component reads to it.
	 * 
	 * @param data
	 */
	public void receive(DataEntry data) {

		// This does no filtering by content class and calls processData directly, on the caller's
		// thread.
		processData(data);
	}

	/**
	 * @return descriptions of the data the component reads; entries may be
	 *         null.
	 */
	public abstract DataDescription[] getInputDescription();

	protected abstract void processData(DataEntry data);

	protected abstract void configure();

	protected abstract void train();

	protected abstract void measure();

	protected abstract void stop();
}

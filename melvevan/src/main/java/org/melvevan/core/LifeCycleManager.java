package org.melvevan.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melvevan.config.Setup;
import org.melvevan.core.common.Error;
import org.melvevan.core.common.Error.ErrorLevel;
import org.melvevan.core.common.State;
import org.melvevan.core.components.AbstractComponent;
import org.melvevan.core.data.DataDescription;
import org.melvevan.core.data.DataEntry;

/**
 * Leads the system through its states for each subject: it creates the
 * components of a setup, passes the states on to them, routes the data they
 * write and tells its listeners about states, configuration progress and
 * whether the system may measure.
 */
public class LifeCycleManager {

	private static final String			STATE			= "state";
	private static final String			ALLOW_MEASURING	= "allowMeasuring";
	private static final String			CONFIG_STATUS	= "configStatus";

	/**
	 * PropertyChangeSupport does not fire when old and new are equal and non-null. A repeated
	 * state or an unchanged allowMeasuring is therefore not reported, while CONFIG_STATUS, fired
	 * with old null, always is.
	 */
	private PropertyChangeSupport		listeners		= new PropertyChangeSupport(
																this);
	private Logger						logger			= Logger.getLogger("org.melvevan");
	private volatile State				state			= State.UNKNOWN;
	/**
	 * Volatile, since the configuration thread writes these and other threads read them. The list
	 * is only ever replaced by a whole unmodifiable one, never edited in place.
	 */
	private volatile List<AbstractComponent>	components		= Collections
																.emptyList();
	private boolean						allowMeasuring;

	private String						subjectID;
	private String						sessionID;
	private String						institutionID;
	private String						studyID;

	/**
	 * Keeps the subject's data and starts a session.
	 */
	public void initiate(String subjectID, String sessionID,
			String institutionID, String studyID) {

		this.subjectID = subjectID;
		this.sessionID = sessionID;
		this.institutionID = institutionID;
		this.studyID = studyID;
		logger.log(Level.INFO, "Subject \"" + this.subjectID + "\", session \""
				+ this.sessionID + "\", institution \"" + this.institutionID
				+ "\", study \"" + this.studyID + "\".");
		// setState rather than changeState: components are not told of START.
		setState(State.START);
	}

	/**
	 * Creates and configures the components of a setup on a thread of its own
	 * and returns at once.
	 * 
	 * @param setup
	 * @param parameters
	 *            values of the setup's parameters
	 */
	public void configure(final Setup setup,
			final HashMap<String, String> parameters) {

		// Keeps the caller, e.g. the UI thread, free. Listeners fired from createComponents run on
		// this thread.
		new Thread(new Runnable() {

			public void run() {

				createComponents(setup, parameters);
			}
		}, "Configuration").start();
	}

	private void createComponents(Setup setup,
			HashMap<String, String> parameters) {

		List<String> classNames = setup.getComponents();
		List<AbstractComponent> created = new ArrayList<AbstractComponent>();

		for (int i = 0; i < classNames.size(); i++) {
			try {
				// Each class needs a public constructor taking (LifeCycleManager, HashMap). It
				// gets its own configuration with the parameters filled in.
				created.add((AbstractComponent) Class
						.forName(classNames.get(i))
						.getConstructor(LifeCycleManager.class, HashMap.class)
						.newInstance(this, setup.getConfiguration(i, parameters)));
			} catch (Exception e) {
				// Reports the constructor's own exception rather than the reflection wrapper.
				Throwable cause = e instanceof InvocationTargetException ? e
						.getCause() : e;
				onError(new Error(null, ErrorLevel.MODERATE, "Cannot create "
						+ classNames.get(i) + ": " + cause));
				// The first failure ends configuration. The components created so far are never
				// published, and STOPPED is reached without telling them.
				setState(State.STOPPED);
				return;
			}
			// Multiplying before dividing makes the last step exactly 100, e.g. 3 components give
			// 33, 66, 100. With no components there is no progress event and CONFIG follows at
			// once.
			listeners.firePropertyChange(CONFIG_STATUS, null, (i + 1) * 100
					/ classNames.size());
		}

		// Components are published only once all of them exist.
		components = Collections.unmodifiableList(created);
		changeState(State.CONFIG);
	}

	public void train() {

		changeState(State.TRAINING);
	}

	public void measure() {

		changeState(State.MEASURING);
	}

	public void stop() {

		changeState(State.STOPPED);
	}

	/**
	 * Drops the components so that the next subject can start.
	 */
	public void restart() {

		components = Collections.emptyList();
		allowMeasuring = false;
		setState(State.UNKNOWN);
	}

	/**
	 * Passes a state on to the components, then reaches it.
	 * 
	 * @param state
	 */
	private void changeState(State state) {

		// Components switch first, then the listeners hear of the new state.
		for (AbstractComponent component : components)
			component.changeState(state);
		setState(state);
	}

	private void setState(State state) {

		State old = this.state;
		this.state = state;
		listeners.firePropertyChange(STATE, old, state);
	}

	/**
	 * Hands an entry to every component whose input descriptions name its
	 * content class.
	 * 
	 * @param data
	 */
	public void deliver(DataEntry data) {

		String contentClass = data.getDescription().getContentClass();
		// The break hands an entry to each component at most once; null descriptions are skipped.
		for (AbstractComponent component : components)
			for (DataDescription description : component.getInputDescription())
				if (description != null
						&& contentClass.equals(description.getContentClass())) {
					component.receive(data);
					break;
				}
	}

	/**
	 * @return true while a component does not allow measuring yet.
	 */
	public boolean stillRequiresTraining() {

		// With no components this is false, so measuring is allowed.
		for (AbstractComponent component : components)
			if (!component.isMeasuringAllowed())
				return true;
		return false;
	}

	/**
	 * Tells the allow-measuring listeners when the components, all together,
	 * start or stop allowing measuring.
	 */
	public void updateAllowMeasuring() {

		boolean old = allowMeasuring;
		allowMeasuring = !stillRequiresTraining();
		listeners.firePropertyChange(ALLOW_MEASURING, old, allowMeasuring);
	}

	public void onError(Error error) {

		// Level WARNING logs as WARNING; every other level logs as SEVERE.
		logger.log(error.getLevel() == ErrorLevel.WARNING ? Level.WARNING
				: Level.SEVERE, (error.getComponent() == null ? ""
				: error.getComponent().getClass().getSimpleName() + ": ")
				+ error.getLevel() + ": " + error.getMessage());
	}

	public State getState() {

		return state;
	}

	public Logger getLogger() {

		return logger;
	}

	public void registerStatusChangedListener(PropertyChangeListener listener) {

		listeners.addPropertyChangeListener(STATE, listener);
	}

	public void registerAllowMeasuringChangedListener(
			PropertyChangeListener listener) {

		listeners.addPropertyChangeListener(ALLOW_MEASURING, listener);
	}

	public void registerConfigStatusChangedListener(
			PropertyChangeListener listener) {

		listeners.addPropertyChangeListener(CONFIG_STATUS, listener);
	}
}

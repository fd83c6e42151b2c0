package org.melvevan.core.common;

/**
 * States the system passes through for each subject.
 */
public enum State {

	/**
	 * UNKNOWN and START hit the default branch of AbstractComponent.changeState, so components do
	 * nothing for them.
	 */
	UNKNOWN, START, CONFIG, TRAINING, MEASURING, STOPPED
}

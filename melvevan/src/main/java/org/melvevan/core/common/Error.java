/*
 * Holds what a component reports: the component, a level and a message. The manager logs WARNING
 * as a warning and any other level as severe.
 */
package org.melvevan.core.common;

import org.melvevan.core.components.AbstractComponent;

/**
 * An error a component reports to the life cycle manager.
 */
public class Error {

	public enum ErrorLevel {
		WARNING, MODERATE
	}

	/**
	 * Null when the manager reports, as when a component can't be created; the log line then has
	 * no class-name prefix.
	 */
	private AbstractComponent	component;
	private ErrorLevel			level;
	private String				message;

	public Error(AbstractComponent component, ErrorLevel level, String message) {

		this.component = component;
		this.level = level;
		this.message = message;
	}

	public AbstractComponent getComponent() {

		return component;
	}

	public ErrorLevel getLevel() {

		return level;
	}

	public String getMessage() {

		return message;
	}
}

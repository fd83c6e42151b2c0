package org.melvevan.core.components;

/**
 * Thrown by a component that cannot be created from its configuration.
 */
public class InstantiationException extends Exception {

	private static final long	serialVersionUID	= 1L;

	/**
	 * This is a checked exception of this package, distinct from java.lang.InstantiationException.
	 */
	public InstantiationException(String message) {

		super(message);
	}
}

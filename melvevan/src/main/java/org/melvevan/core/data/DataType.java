package org.melvevan.core.data;

/**
 * Kind of data a description stands for.
 */
public enum DataType {

	/**
	 * The viewer test describes signals, events and values alike with ANY.
	 */
	ANY, SIGNAL
}

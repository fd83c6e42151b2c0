package org.melvevan.desktop.classloader;

import java.io.File;

/**
 * A file the class loader found. Resources that share a file name are
 * chained.
 */
public abstract class Resource {

	/**
	 * There is no setter here, so subclasses set the file themselves.
	 */
	protected File		file;
	/**
	 * Null at the end of the chain.
	 */
	private Resource	next;

	public File getFile() {

		return file;
	}

	/**
	 * @return the next resource of the same file name, or null.
	 */
	public Resource getNext() {

		return next;
	}

	/**
	 * Sets the next resource of the same file name.
	 * 
	 * @param resource
	 */
	public void setNext(Resource resource) {

		next = resource;
	}
}

package com.torvelio.tools.spacebrowser;

/**
 * This interface need for creation of remote space and operations with it.
 */

interface ICreateSpace {
	/**
	 * Constructs and initialize space.
	 */
	public void init() throws Exception;

	/**
	 * Stops remote space.
	 */
	public void cleanup();
}

/*
 * Contract for a component that runs a search for a given condition string.
 */
package com.cyvolio.appmarket.app.search;

public interface Searcher {
	public void performSearch(String condition);
}

// Stands in for the Baidu map SDK (com.baidu.mapapi.search.core.SearchResult), which no registry serves.
package com.baidu.mapapi.search.core;

/**
 * A search answer with its error code.
 */
public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}
}

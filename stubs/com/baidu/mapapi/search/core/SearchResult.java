/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.core.SearchResult), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.core;

/** Base of every search result: {@link #error} says whether it found anything. */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.poi.PoiDetailResult), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** A result type of the listener; this app starts no search that gives one. */
public class PoiDetailResult extends SearchResult {
}

/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.geocode.GeoCodeResult), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** The result of a forward geocode; this app starts none, so it is never delivered. */
public class GeoCodeResult extends SearchResult {
}

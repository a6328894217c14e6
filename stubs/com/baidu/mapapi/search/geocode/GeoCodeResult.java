// Stand-in for the Baidu search SDK (not served): a geocode (address to point) result; the app asks for none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}

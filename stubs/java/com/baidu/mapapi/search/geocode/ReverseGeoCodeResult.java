// Stand-in for the Baidu map search SDK's ReverseGeoCodeResult: never produced here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}

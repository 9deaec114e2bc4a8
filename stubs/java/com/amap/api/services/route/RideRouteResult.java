// Stand-in for the AMap services SDK: RideRouteResult, named by RouteSearch.OnRouteSearchListener.
// The stand-in plans drive routes only, so it never makes one.
package com.amap.api.services.route;

public class RideRouteResult {
}

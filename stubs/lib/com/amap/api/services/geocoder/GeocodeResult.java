// Stand-in for the AMap SDK: a forward geocoding result (never searched here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

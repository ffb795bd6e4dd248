// Stand-in for Google Play services maps: type of the indoor-listener parameter only; no indoor data exists here.
package com.google.android.gms.maps.model;

public final class IndoorBuilding {
}

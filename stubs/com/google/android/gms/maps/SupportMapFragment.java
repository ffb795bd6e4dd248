// Stand-in for Google Play services maps: an empty support Fragment (the app only casts to it).
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}

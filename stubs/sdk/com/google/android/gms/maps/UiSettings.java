// Stand-in for Google Maps (UiSettings): keeps the compass setting; the location button counts as enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return true;
    }
}

// Stand-in for Google Play services ads (AdSize): sizes of ads that are never shown.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

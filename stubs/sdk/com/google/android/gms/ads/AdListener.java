// Stand-in for Google Play services ads (AdListener): no ad loads, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
}

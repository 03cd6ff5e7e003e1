/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

/** Stand-in: the callbacks an ad view reports. */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

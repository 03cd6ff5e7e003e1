/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.common.api;

/** Stand-in: names a Play services API that a client is built for. */
public class Api {
}

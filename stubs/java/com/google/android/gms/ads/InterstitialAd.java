/*
 * Stand-in for Google Play services' InterstitialAd: the app only declares fields of this type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}

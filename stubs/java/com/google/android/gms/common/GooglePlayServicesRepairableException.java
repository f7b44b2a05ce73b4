/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services present
 * but in need of repair (never the case here, where they are absent).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

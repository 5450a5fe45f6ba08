/*
 * Stand-in for Google Play services' connection result (com.google.android.gms.common).
 */
package com.google.android.gms.common;

/**
 * Holds nothing here; the service's result carries an error code and can tell whether it has a
 * resolution.
 */
public final class ConnectionResult {
}

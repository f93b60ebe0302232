/*
 * Play services stand-in (the device's push service is not to be had here): the one result code
 * the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

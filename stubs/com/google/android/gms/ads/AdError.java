/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here). */
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {
    }
}

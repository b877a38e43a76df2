/*
 * Stand-in for Google Mobile Ads' ad event listener, which no registry here serves. The stand-in
 * ad view loads nothing, so nothing calls it but a test.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

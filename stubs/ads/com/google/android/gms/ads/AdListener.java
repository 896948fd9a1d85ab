/* Stand-in for Google Mobile Ads, which no registry here serves: an ad never loads and nothing is shown. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}

/* Stand-in for Google Mobile Ads, which no registry here serves: an ad never loads and nothing is shown. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/* Stand-in for Google Mobile Ads, which no registry here serves: an ad never loads and nothing is shown. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

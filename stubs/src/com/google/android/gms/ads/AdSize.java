// Stand-in for Google Mobile Ads' AdSize: the banner size in dp, which no stand-in reads.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}

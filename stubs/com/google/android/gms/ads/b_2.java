// Stand-in for the ad SDK's ad listener, which the ad view com.google.android.gms.ads.r.b_2 holds.
// The stand-in network serves no ad, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class b_2 {
}

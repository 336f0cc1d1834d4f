// Stand-in for the ad SDK's logger, which the ad view com.google.android.gms.ads.r.b_2 calls.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class d6 {
  private d6() {
  }

  /** Logs an error. */
  public static void b(String message, Throwable error) {
    Log.e("Ads", message, error);
  }
}

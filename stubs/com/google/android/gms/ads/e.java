// Stand-in for the ad SDK's ad size, as the ad view com.google.android.gms.ads.r.b_2 reads it:
// a width and height in dp, returned in pixels for a Context. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public final class e {
  private final int width;
  private final int height;

  public e(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** The height in pixels. */
  public int a(Context context) {
    return Math.round(height * context.getResources().getDisplayMetrics().density);
  }

  /** The width in pixels. */
  public int b(Context context) {
    return Math.round(width * context.getResources().getDisplayMetrics().density);
  }
}

// Stand-in for the ad SDK's ad manager behind the ad view com.google.android.gms.ads.r.b_2. It holds
// what the view sets and follows the view's lifecycle; it reaches no ad network and serves no ad.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.e;

public final class t9 {
  private b_2 listener;
  private e[] sizes;
  private String unitId;
  private boolean paused, destroyed;

  public void a(b_2 listener) {
    this.listener = listener;
  }

  public void a(e[] sizes) {
    this.sizes = sizes;
  }

  public void a(String unitId) {
    this.unitId = unitId;
  }

  public b_2 b() {
    return listener;
  }

  /** The first ad size; with none set, this throws NullPointerException, which the view logs. */
  public e c() {
    return sizes[0];
  }

  public String e() {
    return unitId;
  }

  public void pause() {
    paused = true;
  }

  public void resume() {
    paused = false;
  }

  public void destroy() {
    destroyed = true;
    listener = null;
  }
}

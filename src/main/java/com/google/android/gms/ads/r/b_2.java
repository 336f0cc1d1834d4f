/*
 * A ViewGroup that centres its first child and hands the ad listener, size, unit id and lifecycle
 * calls to a t9 created in the constructor. When that child is visible, measuring uses its
 * measured size. Otherwise it falls back to the size getAdSize reports for the current context.
 * Both paths are then raised to the suggested minimum and resolved against the parent's measure
 * specs, and layout places the child centred in the resulting bounds.
 */
package com.google.android.gms.ads.r;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.e;
import com.google.android.gms.internal.ads.d6;
import com.google.android.gms.internal.ads.t9;

public final class b_2 extends ViewGroup {
  private t9 a;

  public final com.google.android.gms.ads.b_2 getAdListener() {
    return a.b();
  }

  public final e getAdSize() {
    return a.c();
  }

  public final String getAdUnitId() {
    return a.e();
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    View view = getChildAt(0);
    if (view != null && view.getVisibility() != GONE) {
      int width = view.getMeasuredWidth();
      int height = view.getMeasuredHeight();
      // Bounds come in parent coordinates, so subtracting l and t gives the free space inside this
      // view; for example, a 320-wide child in a 480-wide group gets x = 80.
      int x = (r - l - width) / 2;
      int y = (b - t - height) / 2;
      view.layout(x, y, x + width, y + height);
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int height = 0;
    View view = getChildAt(0);
    if (view != null && view.getVisibility() != GONE) {
      measureChild(view, widthMeasureSpec, heightMeasureSpec);
      width = view.getMeasuredWidth();
      height = view.getMeasuredHeight();
    } else {
      e e = null;
      try {
        e = getAdSize();
      } catch (NullPointerException exception) {
        d6.b("Unable to retrieve ad size.", exception);
      }
      if (e != null) {
        Context context = getContext();
        width = e.b(context);
        height = e.a(context);
      }
    }
    width = Math.max(width, getSuggestedMinimumWidth());
    height = Math.max(height, getSuggestedMinimumHeight());
    setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
  }

  public final void setAdListener(com.google.android.gms.ads.b_2 listener) {
    a.a(listener);
  }

  public final void setAdSize(e adSize) {
    // A single size is wrapped in a one-element array for the t9 call.
    a.a(new e[]{adSize});
  }

  public final void setAdUnitId(String id) {
    a.a(id);
  }

  public b_2(Context context) {
    super(context);
    a = new t9();
  }

  public final void pause() {
    a.pause();
  }

  public final void resume() {
    a.resume();
  }

  public final void destroy() {
    a.destroy();
  }

}

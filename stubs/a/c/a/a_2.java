// Stand-in: the support library's DrawerLayout under the shortened name that AppActivity calls.
// It hands every call on to android.support.v4.widget.DrawerLayout (com.android.support 28.0.0).
package a.c.a;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class a_2 extends DrawerLayout {

  public a_2(Context context) {
    super(context);
  }

  /** closeDrawers() */
  public void b() {
    closeDrawers();
  }

  /** isDrawerOpen(gravity) */
  public boolean d(int gravity) {
    return isDrawerOpen(gravity);
  }

  /** openDrawer(gravity) */
  public void e(int gravity) {
    openDrawer(gravity);
  }

  /** DrawerListener: a(View, float) is onDrawerSlide, a(int) is onDrawerStateChanged. */
  public interface d extends DrawerLayout.DrawerListener {
    void a(View drawerView, float slideOffset);

    void a(int state);

    @Override
    default void onDrawerSlide(View drawerView, float slideOffset) {
      a(drawerView, slideOffset);
    }

    @Override
    default void onDrawerStateChanged(int state) {
      a(state);
    }
  }

  /** DrawerLayout.LayoutParams */
  public static class e extends DrawerLayout.LayoutParams {
    public e(int width, int height) {
      super(width, height);
    }

    public e(int width, int height, int gravity) {
      super(width, height, gravity);
    }
  }
}

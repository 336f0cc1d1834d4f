// Stand-in: the support library's PagerAdapter under the shortened names that PagerWidgetAdapter
// implements. It hands each call on from android.support.v4.view.PagerAdapter (28.0.0).
package a.d.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 extends PagerAdapter {

  /** getCount() */
  public abstract int a();

  /** instantiateItem(container, position) */
  public abstract Object a(ViewGroup container, int position);

  /** destroyItem(container, position, object) */
  public abstract void a(ViewGroup container, int position, Object object);

  /** isViewFromObject(view, object) */
  public abstract boolean a(View view, Object object);

  @Override
  public int getCount() {
    return a();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    return a(container, position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    a(container, position, object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return a(view, object);
  }
}

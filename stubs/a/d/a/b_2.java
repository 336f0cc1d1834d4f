// Stand-in: the support library's ViewPager under the shortened names that PagerWidget and
// PagerWidgetPageListener call. It hands each call on to android.support.v4.view.ViewPager (28.0.0).
package a.d.a;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class b_2 extends ViewPager {

  public b_2(Context context) {
    super(context);
  }

  /** onPageScrolled(position, offset, offsetPixels), which subclasses override as a(..) */
  protected void a(int position, float offset, int offsetPixels) {
    super.onPageScrolled(position, offset, offsetPixels);
  }

  @Override
  protected void onPageScrolled(int position, float offset, int offsetPixels) {
    a(position, offset, offsetPixels);
  }

  /** setCurrentItem(item, smoothScroll) */
  public void a(int item, boolean smoothScroll) {
    setCurrentItem(item, smoothScroll);
  }

  /** OnPageChangeListener: a(int) is onPageSelected, a(int, float, int) onPageScrolled, b(int)
   * onPageScrollStateChanged. */
  public interface g extends ViewPager.OnPageChangeListener {
    void a(int position);

    void a(int position, float offset, int offsetPixels);

    void b(int state);

    @Override
    default void onPageSelected(int position) {
      a(position);
    }

    @Override
    default void onPageScrolled(int position, float offset, int offsetPixels) {
      a(position, offset, offsetPixels);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
      b(state);
    }
  }
}
